/*
 * Collects the settings for a new report plugin and turns them into a quoted argument string for a
 * build-script target: report name, category, tags, platform, data query type, report type and RDD
 * folder. createControl builds the form and calls initialize to fill in defaults. Every edit runs
 * dialogChanged, which checks the fields in a fixed order and marks the page complete only when
 * all of them pass. Choosing a platform refills the query combo through updateDataQueried, which
 * calls enableOrDisableRDD. That method asks PlatformQueryData whether the RDD folder is required
 * and whether the report type can be chosen. Category and RDD choices are read from folders under
 * the SDK project location, taken two segments up.
 */
package com.raltarex.sentinel.sdk.wizards;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.model.PlatformQueryData;
import com.raltarex.sentinel.sdk.sdkscriptsproperties.ScriptProperties;
import com.raltarex.sentinel.sdk.util.Log;
import com.raltarex.sentinel.sdk.widgets.HistoryTextField;
import com.raltarex.sentinel.sdk.widgets.InfoWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IMessageProvider;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewSentinelReportPluginPage extends WizardPage implements ISentinelSDKPage {

    private Text reportname;

    private HistoryTextField category;

    private Text tags;

    private Combo platforms;

    private Combo dataQueried;

    private Combo rdddir;

    private Combo eventReportType;

    private InfoWidget queryInfoWidget;

    private InfoWidget rddInfoWidget;

    /**
     * Maps each platform name shown in the combo to the value from
     * PlatformQueryData.getAntPlatform. getArguments uses this map to translate the selection. The
     * LinkedHashMap keeps the combo items in the same order as the message list.
     */
    private Map<String, String> platformsMap;

    /**
     * Kept as a field so enableOrDisableRDD can switch its text between the required and optional
     * wording.
     */
    private Label lblRDD;

    /**
     * Used to save the history of the last used text in the text field
     * widgets(comboboxes), this is used for the automatic selection of the last
     * used value (not changed by the user)
     */
    private static String NEW_SENTINEL_REPORT_PLUGIN_KEY = "NewSentinelReportPluginPageKey"; //$NON-NLS-1$;

    /**
     * The platform list is one semicolon-separated message string. A name that appears twice
     * becomes a single map entry, and it keeps the position where it first appeared.
     */
    public NewSentinelReportPluginPage() {
        super(Messages.NewSentinelReportPluginPage_PageName);
        setTitle(Messages.NewSentinelReportPluginPage_Title);
        setDescription(Messages.NewSentinelReportPluginPage_Description);
        platformsMap = new LinkedHashMap<String, String>();
        String[] platformsList = Messages.NewSentinelReportPluginPage_PlatformsList.split(";"); //$NON-NLS-1$
        int totlatCount = platformsList.length;
        for (int i = 0; i < totlatCount; i++) {
            platformsMap.put(platformsList[i], PlatformQueryData.getAntPlatform(platformsList[i]));
        }
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        // The form is tall, so it sits in a scrolled composite whose minimum size is set at the
        // end of createControl. Expanding both ways lets the content fill the visible area when
        // the shell is larger than the form.
        ScrolledComposite scrollComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        GridData scrollCompositeGridData = new GridData(GridData.FILL_BOTH);
        scrollComposite.setLayoutData(scrollCompositeGridData);
        scrollComposite.setExpandHorizontal(true);
        scrollComposite.setExpandVertical(true);

        Composite container = new Composite(scrollComposite, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // Each input goes in the first column and the widget created after it goes in the second.
        // Labels and spacers span both columns, so every row pair stays aligned.
        layout.numColumns = 2;
        Label label = new Label(container, SWT.NULL);
        label.setText(Messages.NewSentinelReportPluginPage_Report_Name);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);

        reportname = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        reportname.setLayoutData(gd);
        reportname.addModifyListener(new ModifyListener() {

            public void modifyText(final ModifyEvent e) {
                dialogChanged();
            }
        });

        new InfoWidget(container, Messages.NewSentinelReportPluginPage_ReportName,
                Messages.NewSentinelReportPluginPage_Report_NameInformation);

        label = new Label(container, SWT.NULL);
        label.setText(Messages.NewSentinelReportPluginPage_Report_NameExample);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);

        addBuffer(container);

        label = new Label(container, SWT.NULL);
        label.setText(Messages.NewSentinelReportPluginPage_Report_Category);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);

        // Seeded with the existing category folder names from loadCategoies. Its history is stored
        // under NEW_SENTINEL_REPORT_PLUGIN_KEY: initialize restores the last used text, and
        // onPerformFinish saves the current one.
        category = new HistoryTextField(container, loadCategoies(), NEW_SENTINEL_REPORT_PLUGIN_KEY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        category.setLayoutData(gd);
        category.addModifyListener(new ModifyListener() {

            public void modifyText(final ModifyEvent e) {
                dialogChanged();
            }
        });

        new InfoWidget(container, Messages.NewSentinelReportPluginPage_Report_CategoryName,
                Messages.NewSentinelReportPluginPage_Report_CategoryInformation);

        label = new Label(container, SWT.NULL);
        label.setText(Messages.NewSentinelReportPluginPage_Report_CategoryExample);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);

        addBuffer(container);

        label = new Label(container, SWT.NULL);
        label.setText(Messages.NewSentinelReportPluginPage_Report_Tag);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);

        tags = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        tags.setLayoutData(gd);
        tags.addModifyListener(new ModifyListener() {

            public void modifyText(final ModifyEvent e) {
                dialogChanged();
            }
        });

        new InfoWidget(container, Messages.NewSentinelReportPluginPage_Report_TagName,
                Messages.NewSentinelReportPluginPage_Report_TagInformation);

        label = new Label(container, SWT.NULL);
        label.setText(Messages.NewSentinelReportPluginPage_Report_TagExample);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);

        addBuffer(container);

        label = new Label(container, SWT.NULL);
        label.setText(Messages.NewSentinelReportPluginPage_Report_Platform);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);

        // The keys come out in insertion order, so the combo lists platforms in message-list
        // order.
        String[] platformsItems = platformsMap.keySet().toArray(new String[platformsMap.size()]);
        platforms = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);

        platforms.setItems(platformsItems);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        platforms.setLayoutData(gd);
        // A new platform changes which query types are allowed, so the query combo is refilled
        // before the form is validated.
        platforms.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                updateDataQueried();
                dialogChanged();
            }

        });

        platforms.addModifyListener(new ModifyListener() {

            public void modifyText(final ModifyEvent e) {
                dialogChanged();
            }
        });

        addBuffer(container);

        label = new Label(container, SWT.NULL);
        label.setText(Messages.NewSentinelReportPluginPage_Data_Query);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);

        dataQueried = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        dataQueried.setLayoutData(gd);
        dataQueried.addModifyListener(new ModifyListener() {

            public void modifyText(final ModifyEvent e) {
                dialogChanged();
            }
        });

        // Picking a different query type can change whether an RDD is required. enableOrDisableRDD
        // also re-runs validation.
        dataQueried.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                enableOrDisableRDD();

            }

        });

        queryInfoWidget = new InfoWidget(container, Messages.NewSentinelReportPluginPage_Data_QueryName,
                Messages.NewSentinelReportPluginPage_Data_QueryInformation);
        queryInfoWidget.setVerboseInfo(Messages.NewSentinelReportPluginPage_Data_QueryInformationVerbose);

        addBuffer(container);

        label = new Label(container, SWT.NULL);
        label.setText(Messages.NewSentinelReportPluginPage_Report_Type);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);

        // Fixed item list. initialize preselects the first entry by setting its exact text.
        String[] eventReportTypeItems = new String[] { "Top N Dashboard", "Detailed" };
        eventReportType = new Combo(container, SWT.READ_ONLY);
        eventReportType.setItems(eventReportTypeItems);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        eventReportType.setLayoutData(gd);
        eventReportType.addModifyListener(new ModifyListener() {

            public void modifyText(final ModifyEvent e) {
                dialogChanged();
            }
        });

        addBuffer(container);

        lblRDD = new Label(container, SWT.NULL);
        lblRDD.setText(Messages.NewSentinelReportPluginPage_RDDOptional);

        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        lblRDD.setLayoutData(gd);

        // Unlike the other combos this one is not read-only, so the user can type a folder name
        // that is not in the list.
        rdddir = new Combo(container, SWT.DROP_DOWN);

        // Keeps all but the last two segments of the SDK project location. For example, a location
        // of /w/dev/sdk/proj has four segments, so uptoSegment(2) gives /w/dev, and the RDDs are
        // read from /w/dev/content/dev/rdds.
        IPath sdkPath = SDKUtil.getSDKProject().getLocation();
        IPath devPath = sdkPath.uptoSegment(sdkPath.segmentCount() - 2);
        String pathName = devPath.toOSString();
        pathName += File.separator + "content" + File.separator + "dev" + File.separator + "rdds"; //$NON-NLS-1$ //$NON-NLS-2$

        // isValidPath only checks that the string is well formed as a path; whether the folder
        // exists is tested by isDirectory below.
        if (devPath.isValidPath(pathName)) {
            IPath rddsPath = devPath.append("content" + File.separator + "dev" + File.separator + "rdds");
            File rddsFile = rddsPath.toFile();
            try {
                if (rddsFile.isDirectory()) {
                    // Only visible subfolders are offered, and AA-common and .svn are skipped
                    // regardless of case. If anything throws, the error is logged and the combo
                    // keeps whatever entries were added before the failure.
                    for (File curFile : rddsFile.listFiles()) {
                        if (curFile.isDirectory() && !curFile.isHidden()) {
                            String curFolderName = curFile.getName();
                            if (!curFolderName.equalsIgnoreCase("AA-common") && //$NON-NLS-1$
                                    !curFolderName.equalsIgnoreCase(".svn"))//$NON-NLS-1$
                                rdddir.add(curFile.getName());
                        }
                    }
                }
            } catch (Exception e1) {
                Log.error(e1);
            }
        }

        gd = new GridData(GridData.FILL_HORIZONTAL);
        rdddir.setLayoutData(gd);
        rdddir.addModifyListener(new ModifyListener() {

            public void modifyText(final ModifyEvent e) {
                dialogChanged();
            }
        });

        rddInfoWidget = new InfoWidget(container, Messages.NewSentinelReportPluginPage_RDDName,
                Messages.NewSentinelReportPluginPage_RDDInformation);

        // initialize ends up calling dialogChanged, which can post an error. That error is cleared
        // so the page first appears without one, but it stays incomplete until the user edits a
        // field.
        initialize();
        setErrorMessage(null);
        setPageComplete(false);
        scrollComposite.setContent(container);
        setControl(scrollComposite);

        // The minimum scroll size is the content's natural size plus 20 pixels of height.
        // Scrollbars appear once the shell is smaller than that.
        Point p = container.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        p.y += 20;
        scrollComposite.setMinSize(p);
    }

    /**
     * The order matters here. The platform must be set before updateDataQueried reads it, and
     * enableOrDisableRDD runs last so it sees both the final platform and the final query type.
     */
    private void initialize() {
        category.useLastUsedText();
        platforms.setText(PlatformQueryData.getDefaultPlatform());
        updateDataQueried();
        eventReportType.setText("Top N Dashboard");
        enableOrDisableRDD();
    }

    /**
     * Validates the entered values and updates the page status.
     */

    private void dialogChanged() {

        // The checks run top to bottom and stop at the first failure, so only one error message is
        // shown at a time.
        if (reportname.getText().length() == 0) {
            updateStatus(Messages.NewSentinelReportPluginPage_Report_Name_Error);
            return;
        }

        if (category.getText().length() == 0) {
            updateStatus(Messages.NewSentinelReportPluginPage_Report_Category_Error);
            return;
        }

        if (platforms.getText().length() == 0) {
            updateStatus(Messages.NewSentinelReportPluginPage_Report_Platform_Error);
            return;
        }

        // The wording of the missing-query error depends on whether the platform text is exactly
        // IDM.
        if (dataQueried.getText().length() == 0) {
            if (platforms.getText().equals("IDM")) {
                updateStatus(Messages.NewSentinelReportPluginPage_Report_Query_Error);
                return;
            } else {
                updateStatus(Messages.NewSentinelReportPluginPage_Report_Query_Error_Ex);
                return;
            }
        }

        // The RDD directory is required when the selected query type supports RDDs
        if (rdddir.isEnabled() && rdddir.getText().length() == 0) {
            // Besides the error, an informational message with the same text is set on the page.
            updateStatus(Messages.NewSentinelReportPluginPage_Report_RDD_Error);
            setMessage(Messages.NewSentinelReportPluginPage_Report_RDD_Error, IMessageProvider.INFORMATION);
            return;
        }
        updateStatus(null);
    }

    /**
     * A null message means no error, and that alone is what makes the page complete.
     */
    private void updateStatus(final String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    /**
     * Builds the same base path as the RDD lookup but reads the reports folder, with the same
     * hidden, AA-common and .svn filtering. If the folder is missing, the result is an empty
     * array.
     */
    private String[] loadCategoies() {
        IPath sdkPath = SDKUtil.getSDKProject().getLocation();
        sdkPath = sdkPath.uptoSegment(sdkPath.segmentCount() - 2);
        String pathName = sdkPath.toOSString();
        pathName += File.separator + "content" + File.separator + "dev" + File.separator + "reports"; //$NON-NLS-1$ //$NON-NLS-2$
        File collectorsDirectory = new File(pathName);
        ArrayList<String> tempList = new ArrayList<String>();
        if (collectorsDirectory.isDirectory()) {
            for (File curFile : collectorsDirectory.listFiles()) {
                if (curFile.isDirectory() && !curFile.isHidden()) {
                    String curFolderName = curFile.getName();
                    if (!curFolderName.equalsIgnoreCase("AA-common") && //$NON-NLS-1$
                            !curFolderName.equalsIgnoreCase(".svn"))//$NON-NLS-1$
                        tempList.add(curFile.getName());
                }
            }
        }

        return tempList.toArray(new String[tempList.size()]);
    }

    @Override
    public String getArguments() {
        // The target name and the parameter names are looked up in the script properties under
        // buildnew and newreport, so the -D keys are not fixed in this class.
        String target = ScriptProperties.getTarget("buildnew", "newreport");
        Map<String, String> parameters = ScriptProperties.getParameters("buildnew", "newreport");

        String rddDirValue = rdddir.getText();
        // An empty RDD or tags value is replaced by a single space, so no quoted argument is ever
        // empty.
        if (rddDirValue.isEmpty()) {
            rddDirValue = " ";
        }
        String platform = platformsMap.get(platforms.getText());
        // Each value is quoted after -D followed by its parameter name and an equals sign. For
        // example, with target T and a reportname parameter named N, the output begins "T"
        // -DN="MyReport". The platform written out is the mapped value, not the name shown in the
        // combo.
        return String
                .format("\"" + target + "\" %s\"%s\" %s\"%s\" %s\"%s\" %s\"%s\" %s\"%s\" %s\"%s\" %s\"%s\"",
                        "-D" + parameters.get("reportname") + "=", reportname.getText(),
                        "-D" + parameters.get("category") + "=", category.getText(),
                        "-D" + parameters.get("tags") + "=", (tags.getText().length() == 0 ? " " : tags.getText()),
                        "-D" + parameters.get("platforms") + "=", platform,
                        "-D" + parameters.get("dataQueried") + "=", dataQueried.getText(),
                        "-D" + parameters.get("eventReportType") + "=", eventReportType.getText(),
                        "-D" + parameters.get("rdddir") + "=", rddDirValue);
    }

    @Override
    public boolean onPerformFinish() {
        // The target folder is base/content/dev/reports/category/reportname, using the same
        // two-segments-up base as the other lookups. If anything already exists there, an error
        // dialog is shown, focus returns to the name field and finishing is refused.
        IPath sdkPath = SDKUtil.getSDKProject().getLocation();
        sdkPath = sdkPath.uptoSegment(sdkPath.segmentCount() - 2);
        String pathName = sdkPath.toOSString();
        pathName += File.separator + "content" + File.separator + "dev" + File.separator + "reports"; //$NON-NLS-1$ //$NON-NLS-2$
        pathName += File.separator + category.getText() + File.separator + reportname.getText();
        File newActionDirectory = new File(pathName);
        if (newActionDirectory.exists()) {
            String newName = category.getText() + File.separator + reportname.getText();
            MessageDialog.openError(getShell(), Messages.NewSentinelReportPluginPage_Title, NLS.bind(
                    Messages.Plugin_Already_Exist, newName));
            reportname.setFocus();
            return false;
        }

        // The category reaches the history only after the existence check has passed.
        category.saveToHistory();
        return true;
    }

    @Override
    public Point getPreferredSize() {
        // The width is fixed at 800 pixels and the height follows the wizard shell's current
        // height.
        return new Point(800, getWizard().getContainer().getShell().getSize().y);
    }

    /**
     * Adds an empty label 7 pixels high across both columns to separate field groups.
     */
    private void addBuffer(final Composite parent) {
        GridData spaceData = new GridData();
        spaceData.grabExcessVerticalSpace = false;
        spaceData.horizontalSpan = 2;
        spaceData.heightHint = 7;
        Label label = new Label(parent, SWT.NULL);
        label.setText(""); //$NON-NLS-1$
        label.setLayoutData(spaceData);
    }

    /**
     * Clears the query list and disables the RDD and report type controls first. If the platform
     * has no query types, the combo stays empty and dialogChanged reports the missing query. With
     * exactly one type, that type is preselected and the combo is locked. The final RDD and report
     * type state is then set by enableOrDisableRDD.
     */
    private void updateDataQueried() {
        dataQueried.removeAll();
        rdddir.setEnabled(false);
        rddInfoWidget.setEnabled(false);
        eventReportType.setEnabled(false);
        ArrayList<String> queryDataTypes = PlatformQueryData.getSupportedQueryTypes(platforms.getText());

        if (queryDataTypes.size() > 0) {
            dataQueried.setItems(queryDataTypes.toArray(new String[0]));
            dataQueried.setText(queryDataTypes.get(0));
            if (queryDataTypes.size() <= 1) {
                dataQueried.setEnabled(false);
                queryInfoWidget.setEnabled(false);
            } else {
                dataQueried.setEnabled(true);
                queryInfoWidget.setEnabled(true);
            }
        }
        enableOrDisableRDD();

    }

    /**
     * The RDD combo is enabled or disabled before dialogChanged runs, because dialogChanged
     * requires an RDD folder only while that combo is enabled. The report type combo's enablement
     * is set after validation and does not affect it.
     */
    private void enableOrDisableRDD() {
        boolean rddEnabled = PlatformQueryData.getRddSupported(platforms.getText(), dataQueried.getText());

        if (rddEnabled) {
            lblRDD.setText(Messages.NewSentinelReportPLuginPage_RDDRequired);
        } else {
            lblRDD.setText(Messages.NewSentinelReportPluginPage_RDDOptional);
        }

        rdddir.setEnabled(rddEnabled);
        rddInfoWidget.setEnabled(rddEnabled);
        dialogChanged();

        boolean eventTypeEnabled = PlatformQueryData.getEventTypeSupported(platforms.getText(), dataQueried.getText());
        eventReportType.setEnabled(eventTypeEnabled);
    }

}
