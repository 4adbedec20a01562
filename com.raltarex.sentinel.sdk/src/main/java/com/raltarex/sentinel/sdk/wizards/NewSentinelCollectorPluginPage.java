/*
 * Builds the wizard page that collects a vendor, a product and a category for a new collector
 * plugin, then turns them into build-script arguments. createControl lays out the fields in a
 * scrolled two-column grid. It fills the vendor history from folder names under the SDK's
 * content/dev/collectors directory and fills the category combo from ObserverCategory.xml. Every
 * edit runs dialogChanged, which keeps the page incomplete until all three fields hold text.
 * onPerformFinish rejects a vendor/product folder that already exists, and getArguments maps the
 * chosen category name to its tag for the command line.
 */
package com.raltarex.sentinel.sdk.wizards;

import com.raltarex.sentinel.sdk.Activator;
import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKConstants;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.XMLFileReader;
import com.raltarex.sentinel.sdk.sdkscriptsproperties.ScriptProperties;
import com.raltarex.sentinel.sdk.util.Log;
import com.raltarex.sentinel.sdk.widgets.HistoryTextField;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewSentinelCollectorPluginPage extends WizardPage implements ISentinelSDKPage {
	private HistoryTextField vendor;
	private Text product;
	private Combo pcat;

	/**
	 * Maps each category display name to its tag; built by loadCategories and read by getArguments
	 * to turn the combo's text into a tag.
	 */
	private Map<String, String> categoryMap;
	/**
	 * Name of the last category whose tag equals OS ignoring case; initialize preselects it in the
	 * combo.
	 */
	private String defaultOS;
	/**
	 * Identifies this page's vendor history to HistoryTextField.
	 */
	private static String NEW_SENTINEL_COLLECTOR_PLUGIN_KEY = "NewSentinelCollectorPluginPageKey"; //$NON-NLS-1$

	public NewSentinelCollectorPluginPage() {
		super(Messages.NewSentinelCollectorPluginPage_PageName);
		setTitle(Messages.NewSentinelCollectorPluginPage_Title);
		setDescription(Messages.NewSentinelCollectorPluginPage_Description);
	}

	/**
	 * loadCategories must run before initialize, because initialize selects defaultOS, which only
	 * loadCategories sets.
	 */
	public void createControl(Composite parent) {

		ScrolledComposite scrollComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData scrollCompositeGridData = new GridData(GridData.FILL_BOTH);
		scrollComposite.setLayoutData(scrollCompositeGridData);
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setExpandVertical(true);

		Composite container = new Composite(scrollComposite, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 2;
		Label label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelCollectorPluginPage_Vendor_Name);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		// The vendor suggestions are the existing collector vendor folders, and each edit re-runs
		// validation.
		vendor = new HistoryTextField(container, loadVendoes(), NEW_SENTINEL_COLLECTOR_PLUGIN_KEY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		vendor.setLayoutData(gd);
		vendor.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		new InfoWidget(container, Messages.NewSentinelCollectorPluginPage_VendorName,
				Messages.NewSentinelCollectorPluginPage_Vendor_NameInformation);

		label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelCollectorPluginPage_Vendor_NameExample);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		addBuffer(container);

		label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelCollectorPluginPage_Product_Name);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		product = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		product.setLayoutData(gd);
		product.setLayoutData(gd);

		product.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		new InfoWidget(container, Messages.NewSentinelCollectorPluginPage_ProductName,
				Messages.NewSentinelCollectorPluginPage_Product_NameInformation);

		label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelCollectorPluginPage_Product_NameExample);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		addBuffer(container);

		label = new Label(container, SWT.NULL);
		label.setText(Messages.NewSentinelCollectorPluginPage_Category);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		// Read-only, so its text can only be one of the items set by loadCategories.
		pcat = new Combo(container, SWT.READ_ONLY);
		pcat.setLayoutData(gd);
		pcat.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		loadCategories();
		initialize();
		// initialize may set the vendor text, which fires the modify listener; clearing the error
		// and marking the page incomplete here discards that early validation so no error shows
		// before the user edits.
		setErrorMessage(null);
		setPageComplete(false);
		scrollComposite.setContent(container);
		setControl(scrollComposite);
		// The minimum size is the container's natural size plus 20 pixels of height, so scrollbars
		// appear once the shell is smaller than that.
		Point p = container.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		p.y += 20;
		scrollComposite.setMinSize(p);
	}

	/**
	 * Restores the last used vendor; if that is empty, it falls back to the plugin author
	 * preference. Focus moves to product when a vendor was filled from the preference, otherwise
	 * to vendor.
	 */
	private void initialize() {

		pcat.setText(defaultOS);
		vendor.useLastUsedText();
		String venderName = vendor.getText();
		// A non-empty last used vendor returns early so the preference never overrides it.
		if (!(venderName.length() < 1)) {
			return;
		}
		venderName = Activator.getDefault().getPreferenceStore().getString(SDKConstants.PREF_PLUGIN_AUTHOR);
		if (venderName.length() > 0) {
			vendor.setText(venderName);
			product.setFocus();
		} else {
			vendor.setFocus();
		}
	}

	/**
	 * Checks vendor, product and category in that order and reports only the first empty one. For
	 * example, vendor "Acme" with an empty product shows the product error and leaves the page
	 * incomplete.
	 */
	private void dialogChanged() {
		if (vendor.getText().length() == 0) {
			updateStatus(Messages.NewSentinelCollectorPluginPage_Vendor_Error);
			return;
		}
		if (product.getText().length() == 0) {
			updateStatus(Messages.NewSentinelCollectorPluginPage_Product_Error);
			return;
		}
		if (pcat.getText().length() == 0) {
			updateStatus(Messages.NewSentinelCollectorPluginPage_Category_Error);
			return;
		}
		updateStatus(null);
	}

	/**
	 * A null message means the page is valid: the error is cleared and the page is marked complete
	 * in the same step.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	/**
	 * Lists vendor folder names under the collectors directory. Hidden entries, plain files, and
	 * AA-common or .svn in any case are skipped. A missing directory gives an empty array.
	 */
	private String[] loadVendoes() {

		IPath sdkPath = SDKUtil.getSDKProject().getLocation();
		// uptoSegment keeps the first segmentCount-2 segments, dropping the last two; for example
		// /a/b/c/d becomes /a/b, and content/dev/collectors is appended to that.
		sdkPath = sdkPath.uptoSegment(sdkPath.segmentCount() - 2);
		String pathName = sdkPath.toOSString();
		pathName += File.separator + "content" + File.separator + "dev" + File.separator + "collectors"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File collectorsDirectory = new File(pathName);
		final ArrayList<String> tempList = new ArrayList<String>();
		if (collectorsDirectory.isDirectory()) {
			for (File curFile : collectorsDirectory.listFiles()) {
				if (curFile.isDirectory() && !curFile.isHidden()) {
					String curFolderName = curFile.getName();
					if (curFolderName.equalsIgnoreCase("AA-common") || curFolderName.equalsIgnoreCase(".svn")) { //$NON-NLS-1$ //$NON-NLS-2$
						continue;
					}
					tempList.add(curFile.getName());
				}
			}
		}

		return tempList.toArray(new String[tempList.size()]);
	}

	/**
	 * Names and tags are paired by their position in the two XPath results, so the Nth Name goes
	 * with the Nth Tag. A repeated name keeps the tag that comes later. If the XPath fails, the
	 * error is logged and the combo stays empty.
	 */
	private void loadCategories() {
		categoryMap = new HashMap<String, String>();
		XMLFileReader xmlReader = new XMLFileReader("build", "ObserverCategory.xml"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			ArrayList<String> categoryNameList = xmlReader.getNodeList("//Category/Name/text()"); //$NON-NLS-1$
			ArrayList<String> categoryTagList = xmlReader.getNodeList("//Category/Tag/text()"); //$NON-NLS-1$
			for (int i = 0; i < categoryNameList.size(); i++) {
				String tag = categoryTagList.get(i);
				categoryMap.put(categoryNameList.get(i), tag);
				if (tag.equalsIgnoreCase("OS")) //$NON-NLS-1$
					defaultOS = categoryNameList.get(i);
			}
			// Items are shown in alphabetical order, not in file order.
			String[] categoryItems = categoryMap.keySet().toArray(new String[categoryMap.size()]);
			Arrays.sort(categoryItems);
			pcat.setItems(categoryItems);
		} catch (XPathExpressionException e) {
			Log.error(e);
		}

	}

	/**
	 * The target and the -D property names come from the buildnew/newcollector script properties,
	 * and the type is always NA. For example, target T with each key mapped to itself, vendor
	 * Acme, product Box and a category tagged OS gives "T" -Dvendor="Acme" -Dproduct="Box"
	 * -Dpcat="OS" -Dtype="NA".
	 */
	public String getArguments() {
		String Target = ScriptProperties.getTarget("buildnew", "newcollector"); //$NON-NLS-1$//$NON-NLS-2$
		Map<String, String> Parameters = ScriptProperties.getParameters("buildnew", "newcollector"); //$NON-NLS-1$ //$NON-NLS-2$

		String category = categoryMap.get(pcat.getText());
		return String.format("\"" + Target + "\" -D" + Parameters.get("vendor") + "=\"%s\" -D" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Parameters.get("product") + "=\"%s\" -D" + Parameters.get("pcat") + "=\"%s\" -D" + Parameters.get("type") + "=\"%s\"", vendor.getText(), //$NON-NLS-1$//$NON-NLS-2$
				product.getText(), category, "NA"); //$NON-NLS-1$

	}

	/**
	 * Rejects the finish when collectors/<vendor>/<product> already exists under the same base
	 * path as loadVendoes. It shows an error, puts focus on product and returns false. The vendor
	 * is saved to history only when the check passes.
	 */
	public boolean onPerformFinish() {
		IPath sdkPath = SDKUtil.getSDKProject().getLocation();
		sdkPath = sdkPath.uptoSegment(sdkPath.segmentCount() - 2);
		String pathName = sdkPath.toOSString();
		pathName += File.separator + "content" + File.separator + "dev" + File.separator + "collectors"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		pathName += File.separator + vendor.getText() + File.separator + product.getText();
		File newActionDirectory = new File(pathName);
		if (newActionDirectory.exists()) {
			String newName = vendor.getText() + File.separator + product.getText();
			MessageDialog.openError(getShell(), Messages.NewSentinelCollectorPluginPage_Title, NLS.bind(
					Messages.Plugin_Already_Exist, newName));
			product.setFocus();
			return false;
		}
		vendor.saveToHistory();
		return true;
	}

	/**
	 * Width is fixed at 860 pixels and height follows the wizard shell's current height.
	 */
	@Override
	public Point getPreferredSize() {
		return new Point(860, this.getWizard().getContainer().getShell().getSize().y);
	}

	/**
	 * Adds an empty label that spans both columns with a 7-pixel height hint, used as vertical
	 * spacing between field groups.
	 */
	private void addBuffer(Composite parent) {
		GridData spaceData = new GridData();
		spaceData.grabExcessVerticalSpace = false;
		spaceData.horizontalSpan = 2;
		spaceData.heightHint = 7;
		Label label = new Label(parent, SWT.NULL);
		label.setText(""); //$NON-NLS-1$
		label.setLayoutData(spaceData);
	}

}
