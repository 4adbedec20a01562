/*
 * Wizard page for a new Sentinel action plugin: the user enters a name, picks a required object
 * type read from build/RequiredObjects.xml, and chooses batch mode. createControl builds the
 * fields and calls loadTypes, which fills the type combo and a display-to-value map. initialize
 * then selects No and the default type. The page stays incomplete until dialogChanged sees a
 * non-empty name. getArguments turns the three values into build arguments, and onPerformFinish
 * refuses a name whose action directory already exists.
 */
package com.raltarex.sentinel.sdk.wizards;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.XMLFileReader;
import com.raltarex.sentinel.sdk.sdkscriptsproperties.ScriptProperties;
import com.raltarex.sentinel.sdk.util.Log;
import com.raltarex.sentinel.sdk.widgets.InfoWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewSentinelActionPluginPage extends WizardPage implements ISentinelSDKPage
{
	private Text sentinelPluginName;
	private Button buttonYes;
	private Button buttonNo;
	private Combo sentinelPluginType;
	/**
	 * Maps each type shown in the combo to the value passed to the build.
	 */
	private Map<String, String> typeMap;

	// Default to None
	private String defaultType;

	/**
	 * Construct a new NewSentinelActionPluginPage
	 */
	public NewSentinelActionPluginPage()
	{
		super(Messages.NewSentinelActionPluginPage_PageName);

		setTitle(Messages.NewSentinelActionPluginPage_Title);
		setDescription(Messages.NewSentinelActionPluginPage_Description);
	}

	
	public void createControl(Composite parent)
	{
		// Create a scrolled composite so that when the window height is
		// too small to show the entire composite, we can see everything by
		// scrolling.
		ScrolledComposite scrollComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		GridData scrollCompositeGridData = new GridData(GridData.FILL_BOTH);
		scrollComposite.setLayoutData(scrollCompositeGridData);
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setExpandVertical(true);
		
		// Create the controls as we used to
		Composite container = new Composite(scrollComposite, SWT.NULL);
		Composite newContainer;
		GridLayout layout = new GridLayout();
		FormData data;
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		
		container.setLayout(layout);
		layout.numColumns = 1;
		Label label;

		label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelActionPluginPage_Action_Name);

		newContainer = new Composite(container, SWT.NULL);

		newContainer.setLayoutData(gd);
		newContainer.setLayout(new FormLayout());
		
		sentinelPluginName = new Text(newContainer, SWT.BORDER | SWT.SINGLE);
		sentinelPluginName.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0,0);
		// The text stretches from the left edge to 30 pixels short of the right edge.
		data.right = new FormAttachment(100,-30);

		sentinelPluginName.setLayoutData(data);

		InfoWidget info = new InfoWidget(newContainer, sentinelPluginName, Messages.NewSentinelActionPluginPage_ActionName, Messages.NewSentinelActionPluginPage_Action_NameInformation);
		
		label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelActionPluginPage_Action_NameExample);

		addBuffer(container);
		
		label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelActionPluginPage_Action_Type); 
		
		GridData gdBoth = new GridData(GridData.FILL_BOTH);
		newContainer = new Composite(container, SWT.NULL);
		newContainer.setLayoutData(gdBoth);
		newContainer.setLayout(new FormLayout());

		sentinelPluginType = new Combo(newContainer, SWT.READ_ONLY);

		sentinelPluginType.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,-30);

		sentinelPluginType.setLayoutData(data);
		
		// Must run before initialize, which selects defaultType among the items loaded here.
		loadTypes();
		info = new InfoWidget(newContainer, sentinelPluginType, Messages.NewSentinelActionPluginPage_ActionType, Messages.NewSentinelActionPluginPage_Action_TypeInformation);
		info.setVerboseInfo(Messages.NewSentinelActionPluginPage_Action_TypeInformationVerbose);

			
		label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelActionPluginPage_Batch_Mode);

		newContainer = new Composite(container, SWT.NULL);
		GridData gdVert = new GridData(GridData.FILL_VERTICAL);
		newContainer.setLayoutData(gdVert);
		newContainer.setLayout(new FormLayout());

		buttonYes = new Button(newContainer, SWT.RADIO);
		buttonYes.setText(Messages.NewSentinelActionPluginPage_Yes);
		buttonYes.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				dialogChanged();
			}
		});
		data = new FormData();
		data.top = new FormAttachment(0, 3);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(20, 0);
		
		buttonYes.setLayoutData(data);

		buttonNo = new Button(newContainer, SWT.RADIO);
		buttonNo.setText(Messages.NewSentinelActionPluginPage_No);
		buttonNo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				dialogChanged();
			}
		});
		data = new FormData();
		data.top = new FormAttachment(0, 3);
		data.left = new FormAttachment(buttonYes, 3);
		buttonNo.setLayoutData(data);

		info = new InfoWidget(newContainer, buttonNo, Messages.NewSentinelActionPluginPage_BatchMode, Messages.NewSentinelActionPluginPage_Batch_ModeInformation);

		// Starts with no error shown but incomplete, since the name is still empty and the user
		// has not typed yet.
		initialize();
		setErrorMessage(null);
		setPageComplete(false);

		scrollComposite.setContent(container);
		
		setControl(scrollComposite);

		// Compute the preferred size of the content composite (so we can set minSize)
		Point p = container.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		p.y += 20;  // TODO calculate the width of the vertical scrollbar
		scrollComposite.setMinSize(p);
	}

	private void initialize()
	{
		// Batch mode defaults to No, so getSentinelBatchMode returns "n" until Yes is picked.
		buttonNo.setSelection(true);
		sentinelPluginType.setText(defaultType);
	}

	/**
	 * Only the name is checked; changes to the type and to batch mode re-run this check without
	 * adding conditions.
	 */
	private void dialogChanged()
	{
		if (getSentinelPluginName().length() == 0)
		{
			updateStatus(Messages.NewSentinelActionPluginPage_Action_Name_Empty);
			return;
		}

		updateStatus(null);
	}

	private void updateStatus(String message)
	{
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public String getSentinelPluginName()
	{
		return sentinelPluginName.getText();
	}
	
	public String getSentinelBatchMode()
	{
		// Yes and No share a parent, so SWT keeps the two radio buttons exclusive and the build
		// gets either y or n.
		return buttonYes.getSelection() ? "y" : "n";
	}

	public String getSentinelPluginType()
	{
		// Translates the display text back through typeMap; the result is null if nothing matches,
		// as when loading failed.
		return typeMap.get(sentinelPluginType.getText());
	}

	/**
	 * Pairs the two XPath node lists by position, so the i-th Display goes with the i-th Value.
	 * Duplicate display names keep the last value, and if several values equal NONE ignoring case,
	 * the last one becomes the default. The combo items are the map keys sorted alphabetically, so
	 * their order can differ from the file. On an XPath error, the error is logged and the combo
	 * and map stay empty.
	 */
	private void loadTypes()
	{
		typeMap = new HashMap<String, String>();
		XMLFileReader xmlReader = new XMLFileReader("build", "RequiredObjects.xml");
		try
		{
			ArrayList<String> displayList = xmlReader.getNodeList("//Objects/Display/text()");
			ArrayList<String> valueList = xmlReader.getNodeList("//Objects/Value/text()");
			for ( int i=0; i<displayList.size(); i++ )
			{
				String tag = valueList.get(i);
				typeMap.put(displayList.get(i), tag);
				if (tag.equalsIgnoreCase("NONE"))
					defaultType = displayList.get(i);
			}
			
			String[] categoryItems = typeMap.keySet().toArray(new String[typeMap.size()]);
			Arrays.sort(categoryItems);
			sentinelPluginType.setItems(categoryItems);
		}
		catch (XPathExpressionException e)
		{
			Log.error(e);
		}

	}
	
	/**
	 * Example: name MyAction, batch No and type value NONE give "<target>" -D<plugin>="MyAction"
	 * -D<usebatch>="n" -D<requiredobjects>="NONE". The bracketed names are the values that
	 * buildnew/newaction maps those keys to.
	 */
	public String getArguments()
	{
		String Target = ScriptProperties.getTarget( "buildnew", "newaction" );
		Map<String, String> Parameters = ScriptProperties.getParameters("buildnew", "newaction");

		return String.format("\"" + Target + "\" -D" 
				+ Parameters.get("plugin") + "=\"%s\" -D" 
				+ Parameters.get("usebatch") + "=\"%s\" -D" 
				+ Parameters.get("requiredobjects") + "=\"%s\"", 
							getSentinelPluginName(), getSentinelBatchMode(), getSentinelPluginType());
	}

	public boolean onPerformFinish()
	{
		// Check for existing directory with the same plugin name
		IPath sdkPath = SDKUtil.getSDKProject().getLocation();
		// Drops the last two segments of the SDK project location, so /a/b/c/d becomes /a/b, and
		// then appends content/dev/actions/<name>.
		sdkPath = sdkPath.uptoSegment(sdkPath.segmentCount()-2);
		String pathName = sdkPath.toOSString();
		pathName += File.separator+"content"+File.separator+"dev"+File.separator+"actions";
		pathName += File.separator+getSentinelPluginName();
		File newActionDirectory = new File(pathName);
		
		// If the directory exists, the method shows an error, moves focus back to the name field
		// and returns false.
		if ( newActionDirectory.exists() )
		{
			MessageDialog.openError(getShell(), Messages.NewSentinelActionPluginPage_Title, NLS.bind(Messages.Plugin_Already_Exist, getSentinelPluginName()));
			sentinelPluginName.setFocus();
			return false;
		}
		
		return true;
	}

	
	public Point getPreferredSize()
	{
  	  	// 800 pixels wide at the shell's current height.
  	  	return new Point( 800, getWizard().getContainer().getShell().getSize().y );
	}


	/**
	 * Adds an empty label with a 7-pixel height hint as vertical spacing between sections.
	 */
	private void addBuffer(Composite parent)
	{
		GridData spaceData = new GridData();
		spaceData.grabExcessVerticalSpace = false;
		spaceData.horizontalSpan = 2;
		spaceData.heightHint = 7;
		Label label = new Label(parent, SWT.NULL);
		label.setText(""); 
		label.setLayoutData(spaceData);
	}

}
