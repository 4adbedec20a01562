/*
 * Collects a new RDD plugin's display name, internal name and namespace, checks that none is
 * empty, and turns them into build script arguments. createControl builds a scrollable two-column
 * grid of fields, and every field change runs dialogChanged, which sets the error message and page
 * completion through updateStatus. getArguments reads the target and property names from
 * ScriptProperties under "buildnew"/"newrdd". onPerformFinish refuses a plugin name whose folder
 * already exists under content/dev/rdds and otherwise saves the namespace to its history.
 */
package com.raltarex.sentinel.sdk.wizards;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.sdkscriptsproperties.ScriptProperties;
import com.raltarex.sentinel.sdk.widgets.HistoryTextField;
import com.raltarex.sentinel.sdk.widgets.InfoWidget;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewSentinelRDDPluginPage extends WizardPage implements 
ISentinelSDKPage {
	private Text sentinelPluginName;
	private Text internalPluginName;
	private HistoryTextField namespace;
	/**
	 * Static, so every instance of this page passes the same key to HistoryTextField for the
	 * namespace field.
	 */
	private static String RDD_NAMESPACE_FIELDKEY="RDDNamespaceKey";

	private Composite container;

	/**
	 * Constructor for NewSentinelRDDPluginPage.
	 */
	public NewSentinelRDDPluginPage() {
		super(Messages.NewSentinelRDDPluginPage_PageName);
		setTitle(Messages.NewSentinelRDDPluginPage_Title);
		setDescription(Messages.NewSentinelRDDPluginPage_Description);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		//container is scrollable
		ScrolledComposite scrollComposite=new ScrolledComposite(parent,SWT.V_SCROLL|SWT.H_SCROLL);
		// FILL_BOTH with both grab flags lets the scrolled area take all the space the wizard page
		// offers.
		GridData scrollCompositeGridData=new GridData(GridData.GRAB_HORIZONTAL|GridData.GRAB_VERTICAL|GridData.FILL_BOTH);
		scrollComposite.setLayoutData(scrollCompositeGridData);
		// Expanding in both directions stretches the content to the visible area; with the minimum
		// size set at the end of createControl, scrollbars appear only when the area is smaller
		// than that minimum.
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setExpandVertical(true);
		
		container = new Composite(scrollComposite, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Set after setLayout but still used, because GridLayout reads numColumns each time it
		// lays out. Text fields and InfoWidgets take one column each, while labels span both.
		layout.numColumns = 2;
        
		Label label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelRDDPluginPage_RDD_Name);
		// Every full-width label on the page gets its own copy of this span data, since SWT keeps
		// each control's cached sizes in its GridData.
		GridData gdSpan = new GridData(GridData.FILL_HORIZONTAL);
		gdSpan.horizontalSpan=2;
		label.setLayoutData(gdSpan);
		
		sentinelPluginName = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		sentinelPluginName.setLayoutData(gd);
		sentinelPluginName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		new InfoWidget(container, 
				Messages.NewSentinelRDDPluginPage_RDD_NameTitle, 
				Messages.NewSentinelRDDPluginPage_RDD_NameTip);		
		label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelRDDPluginPage_RDD_NameExample);
		label.setLayoutData(GridDataFactory.copyData(gdSpan));
		
		addBuffer(container);
		
		label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelRDDPluginPage_Internal_Name);
		label.setLayoutData(GridDataFactory.copyData(gdSpan));
		
		internalPluginName = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		internalPluginName.setLayoutData(gd);
		internalPluginName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		new InfoWidget(container, 
				Messages.NewSentinelRDDPluginPage_Internal_NameTitle, 
				Messages.NewSentinelRDDPluginPage_Internal_NameTip);		
		label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelRDDPluginPage_Internal_NameExample);
		label.setLayoutData(GridDataFactory.copyData(gdSpan));
		
		addBuffer(container);
				
		label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelRDDPluginPage_Namespace);
		label.setLayoutData(GridDataFactory.copyData(gdSpan));
		
		namespace = new HistoryTextField(container, RDD_NAMESPACE_FIELDKEY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		namespace.setLayoutData(gd);
		namespace.selectFirstInList();
		namespace.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		namespace.getComboControl().addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				//Also revalidate on key presses in the combo
				dialogChanged();
			}
			public void keyReleased(KeyEvent e) {
			}
		});		
		new InfoWidget(container, 
				Messages.NewSentinelRDDPluginPage_NamespaceTitle, 
				Messages.NewSentinelRDDPluginPage_NamespaceTip);		
		label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelRDDPluginPage_NamespaceExample);
		label.setLayoutData(GridDataFactory.copyData(gdSpan));
		
		// getWizard() is already set when createControl runs, so initialize can reach the wizard
		// shell here.
		initialize();
		setErrorMessage(null);
		// The page starts incomplete but shows no error, even with every field empty; the first
		// edit runs dialogChanged and shows the first message.
		setPageComplete(false);
		
		scrollComposite.setContent(container);
		setControl(scrollComposite);
		
		//Set minimum size for this page
		//1.container height+20 for scrollcomposite
		Point p=container.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// For example, a container that computes to 400 pixels high gets a minimum height of 420,
		// so the vertical scrollbar appears once the visible area drops below 420.
		p.y+=20;
		scrollComposite.setMinSize(p);
	}
	
	//Set wizard shell minimum size
	private void initialize() {
		// The shell minimum becomes 960 wide and 20 pixels taller than the shell's current height.
		getWizard().getContainer().getShell().setMinimumSize(getPreferredSize());	
	}

	/**
	 * Checks run in field order and stop at the first empty one, so only one message shows at a
	 * time. Only length is checked, so a value of spaces passes.
	 */
	private void dialogChanged() {
		if (getSentinelPluginName().length() == 0) {
			updateStatus(Messages.NewSentinelRDDPluginPage_Name_Empty);
			return;
		}
		if(getSentinelInternalName().length() == 0) {
			updateStatus(Messages.NewSentinelRDDPluginPage_InternalName_Empty);
			return;
		}
		if(getNamespace().length() == 0){
			updateStatus(Messages.NewSentinelRDDPluginPage_Namespace_Empty);
			return;
		}

		updateStatus(null);		
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// The page is complete exactly when there is no error message.
		setPageComplete(message == null);
	}

	//Get plugin name
	public String getSentinelPluginName() {
		return sentinelPluginName.getText();
	}	
	
	public String getSentinelInternalName() {
		return internalPluginName.getText();
	}
	
	//GetNamespace
	public String getNamespace() {
		return namespace.getText();
	}

	/**
	 * Builds the build script arguments for creating a new RDD plugin.
	 */
	@Override
	public String getArguments() {
		String target=ScriptProperties.getTarget("buildnew","newrdd");
		Map<String,String> parameters=ScriptProperties.getParameters("buildnew","newrdd");
		return String.format("\""+target+"\" -D"+parameters.get("plugin")+"=\"%s\" -D"+parameters.get("internalname")+"=\"%s\" -D"+parameters.get("namespace")+"=\"%s\"", 
				this.getSentinelPluginName(),this.getSentinelInternalName(), this.getNamespace());
	}
	
	@Override
	public boolean onPerformFinish()
	{
		IPath sdkPath=SDKUtil.getSDKProject().getLocation();
		// Keeps all but the last two segments of the project location: /work/sdk/tools/proj
		// becomes /work/sdk, and the rdds path is built under that.
		sdkPath=sdkPath.uptoSegment(sdkPath.segmentCount()-2);
		String pathName=sdkPath.toOSString();
		pathName=pathName+File.separator+"content"+File.separator+"dev"+File.separator+"rdds";
		pathName=pathName+File.separator+this.getSentinelPluginName();
		File newActionDirectory=new File(pathName);
		// exists() is also true for a plain file at that path, so a file with the plugin's name
		// blocks the plugin too.
		if(newActionDirectory.exists())
		{
			MessageDialog.openError(getShell(), Messages.NewSentinelRDDPluginPage_Title, 
					NLS.bind(Messages.Plugin_Already_Exist, this.getSentinelPluginName()));
			// Moves focus back to the name field so a different name can be typed, then returns
			// false.
			sentinelPluginName.setFocus();
			return false;
		}
		namespace.saveToHistory();
		return true;
	}

	/* (non-Javadoc)
	 * @see com.raltarex.sentinel.sdk.wizards.ISentinelSDKPage#getPreferredSize()
	 */
	@Override
	public Point getPreferredSize() {
		// The width is fixed. The height depends on the shell's current size, so each call asks
		// for 20 pixels more than the shell has at that moment.
		return new Point(960,getWizard().getContainer().getShell().getSize().y+20);
	}
	
	/**
	 * Adds an empty label that spans both columns with a 7-pixel height hint, as a vertical gap
	 * between field groups.
	 */
	private void addBuffer(Composite parent) {
		GridData spaceData=new GridData();
		spaceData.grabExcessVerticalSpace=false;		
		spaceData.horizontalSpan=2;
		spaceData.heightHint=7;
		Label label=new Label(parent,SWT.NONE);
		label.setText("");
		label.setLayoutData(spaceData);
	}
}
