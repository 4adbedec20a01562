/*
 * Builds a wizard page that asks for a version string and turns it into an argument line for the
 * build script's convertSolutionPack target. The page starts with a default version and stays
 * complete only while the field is non-empty. The wizard reads the result through the
 * ISentinelSDKPage methods onPerformFinish and getArguments, and sizes its dialog from
 * getPreferredSize.
 */
package com.raltarex.sentinel.sdk.wizards;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.sdkscriptsproperties.ScriptProperties;
import com.raltarex.sentinel.sdk.widgets.InfoWidget;

import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConvertSolutionPackPage extends WizardPage implements
		ISentinelSDKPage {
	private Text newVersion;

	public ConvertSolutionPackPage() {
		super(Messages.ConvertSolutionPackPage_PageName);
		this.setTitle(Messages.ConvertSolutionPackPage_Title);
		this.setDescription(Messages.ConvertSolutionPackPage_Description);

	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Two columns: the label rows span both, while the text field takes the first column and
		// the InfoWidget sits in the cell beside it.
		layout.numColumns = 2;

		// version
		Label label = new Label(container, SWT.NULL);
		label.setText(Messages.ConvertSolutionPackPage_Version);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		newVersion = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		newVersion.setLayoutData(gd);
		newVersion.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		new InfoWidget(container, Messages.ConvertSolutionPackPage_VersionTitle, Messages.ConvertSolutionPackPage_VersionTip);

		label = new Label(container, SWT.NULL);
		label.setText(Messages.ConvertSolutionPackPage_VersionExample);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		initialize();
		this.setErrorMessage(null);
		// The page is marked incomplete before the default value is set, and the dialogChanged
		// call that follows the default makes it complete again.
		this.setPageComplete(false);
		setControl(container);

		//Default version
		newVersion.setText("2011.1");
		// Validates the prefilled default so the page opens complete, without waiting for a user
		// edit.
		dialogChanged();
	}

	private void initialize() {
	}

	/**
	 * Ensures that the version field is set.
	 */
	private void dialogChanged() {
		if (getVersion().length() == 0) {
			updateStatus(Messages.ConvertSolutionPackPage_Version_Empty);
			return;
		}
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	/**
	 * @return the version entered on the page
	 */
	public String getVersion() {
		// Returned untrimmed, so a value of only spaces counts as a non-empty version.
		return newVersion.getText();
	}

	public String getArguments() {
		String Target = ScriptProperties.getTarget("build", "convertSolutionPack");
		Map<String, String> Parameters = ScriptProperties.getParameters("build", "convertSolutionPack");
		// The target and parameter name come from the script properties for
		// build/convertSolutionPack. For target T, parameter name V and version 2011.1, the result
		// is "T" -DV="2011.1", with the quotes included.
		return String.format("\"" + Target + "\" -D" + Parameters.get("version") + "=\"%s\"", this.getVersion());
	}

	@Override
	public boolean onPerformFinish() {
		return true;
	}

	@Override
	public Point getPreferredSize() {
		// The width is fixed at 800 and the height is kept at the dialog shell's current height.
		// This needs the page to be attached to a wizard whose container already has a shell.
		return new Point(800, this.getWizard().getContainer().getShell()
				.getSize().y);
	}

}
