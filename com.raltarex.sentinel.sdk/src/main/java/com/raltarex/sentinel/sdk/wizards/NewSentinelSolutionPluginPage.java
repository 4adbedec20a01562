/*
 * Asks for a single solution plugin name, checks on every edit that it is not empty, and builds a
 * quoted argument string for a build-script target from it. onPerformFinish refuses a name whose
 * folder already exists under content/dev/solutions, below the SDK project location taken two
 * segments up. Until the user types, the page shows no error but stays incomplete.
 */
package com.raltarex.sentinel.sdk.wizards;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.sdkscriptsproperties.ScriptProperties;
import com.raltarex.sentinel.sdk.widgets.InfoWidget;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewSentinelSolutionPluginPage extends WizardPage implements ISentinelSDKPage {

    private Text sentinelPluginName;

    public NewSentinelSolutionPluginPage() {
        super(Messages.NewSentinelSolutionPluginPage_PageName);
        setTitle(Messages.NewSentinelSolutionPluginPage_Title);
        setDescription(Messages.NewSentinelSolutionPluginPage_Description);
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 2;
        Label label = new Label(container, SWT.NULL);
        label.setText(Messages.NewSentinelSolutionPluginPage_Name);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);

        sentinelPluginName = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        sentinelPluginName.setLayoutData(gd);
        sentinelPluginName.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        new InfoWidget(container, Messages.NewSentinelSolutionPluginPage_NameTitle,
                Messages.NewSentinelSolutionPluginPage_NameTip);

        label = new Label(container, SWT.NULL);
        label.setText(Messages.NewSentinelSolutionPluginPage_NameExample);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);

        initialize();
        setErrorMessage(null);
        setPageComplete(false);
        setControl(container);
    }

    private void initialize() {

    }

    /**
     * Ensures that the plugin name is set.
     */

    private void dialogChanged() {

        // Only the length is checked, so a name made only of spaces still passes.
        if (getSentinelPluginName().length() == 0) {
            updateStatus(Messages.NewSentinelSolutionPluginPage_Name_Empty);
            return;
        }
        updateStatus(null);
    }

    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    public String getSentinelPluginName() {
        return sentinelPluginName.getText();
    }

    @Override
    public String getArguments() {

        // The target and the name of the plugin parameter are looked up in the script properties
        // under buildnew and newsolution. For a target T and a parameter P, the result is "T"
        // -DP="name".
        String target = ScriptProperties.getTarget("buildnew", "newsolution");
        Map<String, String> parameters = ScriptProperties.getParameters("buildnew", "newsolution");

        return String.format("\"" + target + "\" -D" + parameters.get("plugin") + "=\"%s\"", getSentinelPluginName());
    }

    @Override
    public boolean onPerformFinish() {
        // Builds base/content/dev/solutions/name. If anything already exists at that path, an
        // error dialog naming it is shown, focus returns to the name field and finishing is
        // refused.
        IPath sdkPath = SDKUtil.getSDKProject().getLocation();
        sdkPath = sdkPath.uptoSegment(sdkPath.segmentCount() - 2);
        String pathName = sdkPath.toOSString();
        pathName += File.separator + "content" + File.separator + "dev" + File.separator + "solutions"; //$NON-NLS-1$ //$NON-NLS-2$
        pathName += File.separator + getSentinelPluginName();
        File newActionDirectory = new File(pathName);

        if (newActionDirectory.exists()) {
            MessageDialog.openError(getShell(), Messages.NewSentinelSolutionPluginPage_Title, NLS.bind(
                    Messages.Plugin_Already_Exist, getSentinelPluginName()));
            sentinelPluginName.setFocus();
            return false;
        }
        return true;
    }

    @Override
    public Point getPreferredSize() {
        // The width is fixed at 800 pixels and the height follows the wizard shell's current
        // height.
        return new Point(800, getWizard().getContainer().getShell().getSize().y);
    }

}
