/*
 * Supplies the plug-in's user-visible text as static String fields that Eclipse's NLS class fills
 * from a properties bundle. When the class is first initialised, its static block calls
 * NLS.initializeMessages with BUNDLE_NAME. That call loads the messages properties for the current
 * locale and gives each public static field the value stored under the key with the same name.
 * Other code then reads the fields directly, as in Messages.OK, so there is no lookup method and
 * no instance. Adding a string takes both a field here and a matching key in the bundle.
 */
package com.raltarex.sentinel.sdk;

import org.eclipse.osgi.util.NLS;

/**
 * The class has no methods of its own; all its state is in the static fields, which are set once
 * when the class is initialised.
 */
public class Messages extends NLS {
    
    /**
     * Dotted base name that the bundle loader turns into
     * com/raltarex/sentinel/sdk/messages.properties plus locale-suffixed variants such as
     * messages_de.properties, so those files must sit in this package on the classpath. Because it
     * is private and final, NLS does not treat this field as a message. The trailing marker tells
     * Eclipse's string-externalisation check that this literal is not text to translate.
     */
    private static final String BUNDLE_NAME = "com.raltarex.sentinel.sdk.messages"; //$NON-NLS-1$

    /**
     * Each field name is the exact, case-sensitive key looked up in the bundle, and no value is
     * written here. The fields stay non-final because NLS assigns them by reflection after
     * declaration, which a static final field would not allow.
     */
    public static String OK;
    public static String Cancel;
    public static String Default;
    public static String Yes;
    public static String No;

    /**
     * If the bundle has no key for a field, NLS does not leave the field null. It stores a
     * placeholder message naming the missing key, so a gap shows up as odd text in the UI rather
     * than as a NullPointerException.
     */
    public static String RunInBackGroundTip;
    
    public static String Preferences_Tooltip;
    
    /* Sentinel Action Plugin Page */
    public static String             NewSentinelActionPluginPage_Action_Name;
    /**
     * Names that differ only by an underscore, such as NewSentinelActionPluginPage_Action_Name and
     * NewSentinelActionPluginPage_ActionName, are separate keys. Each needs its own bundle entry,
     * and the two may hold different text.
     */
    public static String             NewSentinelActionPluginPage_ActionName;
    public static String             NewSentinelActionPluginPage_Action_NameInformation;
    public static String             NewSentinelActionPluginPage_Action_NameExample;
    public static String             NewSentinelActionPluginPage_Action_Name_Empty;
    public static String             NewSentinelActionPluginPage_Action_Type;
    public static String             NewSentinelActionPluginPage_ActionType;
    public static String             NewSentinelActionPluginPage_Action_TypeInformation;
    public static String             NewSentinelActionPluginPage_Action_TypeInformationVerbose;
    public static String             NewSentinelActionPluginPage_Batch_Mode;
    public static String             NewSentinelActionPluginPage_BatchMode;
    public static String             NewSentinelActionPluginPage_Batch_ModeInformation;
    public static String             NewSentinelActionPluginPage_Description;
    public static String             NewSentinelActionPluginPage_No;
    public static String             NewSentinelActionPluginPage_PageName;
    public static String             NewSentinelActionPluginPage_Title;
    public static String             NewSentinelActionPluginPage_Yes;
    
    /* Sentinel Collector Plugin Page */
    public static String             NewSentinelCollectorPluginPage_Category;
    /**
     * NLS looks up every public static non-final field by reflection, so the order and grouping of
     * these declarations has no effect on which text each field receives; the block comments are
     * for readers only.
     */
    public static String             NewSentinelCollectorPluginPage_Category_Error;
    public static String             NewSentinelCollectorPluginPage_Description;
    public static String             NewSentinelCollectorPluginPage_PageName;
    public static String             NewSentinelCollectorPluginPage_Product_Error;
    public static String             NewSentinelCollectorPluginPage_Product_Name;
    public static String             NewSentinelCollectorPluginPage_ProductName;
    public static String             NewSentinelCollectorPluginPage_Product_NameInformation;
    public static String             NewSentinelCollectorPluginPage_Product_NameExample;
    public static String             NewSentinelCollectorPluginPage_Title;
    public static String             NewSentinelCollectorPluginPage_Vendor_Error;
    public static String             NewSentinelCollectorPluginPage_Vendor_Name;
    public static String             NewSentinelCollectorPluginPage_VendorName;
    public static String             NewSentinelCollectorPluginPage_Vendor_NameInformation;
    public static String             NewSentinelCollectorPluginPage_Vendor_NameExample;
    
    /* Sentinel Report Plugin Page */
    public static String             NewSentinelReportPluginPage_Data_Query;
    public static String             NewSentinelReportPluginPage_Data_QueryName;
    public static String             NewSentinelReportPluginPage_Data_QueryInformation;
    public static String             NewSentinelReportPluginPage_Data_QueryInformationVerbose;
    public static String             NewSentinelReportPluginPage_Description;
    public static String             NewSentinelReportPluginPage_PageName;
    public static String             NewSentinelReportPluginPage_RDDOptional;
    /**
     * The capital L in PLugin is part of this key, so the bundle entry must be spelled the same
     * way. Renaming the field without renaming the key would leave the missing-message placeholder
     * in its place.
     */
    public static String             NewSentinelReportPLuginPage_RDDRequired;
    public static String             NewSentinelReportPluginPage_RDDName;
    public static String             NewSentinelReportPluginPage_RDDInformation;
    public static String             NewSentinelReportPluginPage_Report_Category;
    public static String             NewSentinelReportPluginPage_Report_CategoryName;
    public static String             NewSentinelReportPluginPage_Report_CategoryInformation;
    public static String             NewSentinelReportPluginPage_Report_CategoryExample;
    public static String             NewSentinelReportPluginPage_Report_Category_Error;
    public static String             NewSentinelReportPluginPage_Report_Name;
    public static String             NewSentinelReportPluginPage_ReportName;
    public static String             NewSentinelReportPluginPage_Report_NameInformation;
    public static String             NewSentinelReportPluginPage_Report_NameExample;
    public static String             NewSentinelReportPluginPage_Report_Name_Error;
    public static String             NewSentinelReportPluginPage_Report_Platform;
    public static String             NewSentinelReportPluginPage_Report_Platform_Error;
    public static String             NewSentinelReportPluginPage_Report_Query_Error;
    public static String             NewSentinelReportPluginPage_Report_Query_Error_Ex;
    public static String             NewSentinelReportPluginPage_Report_RDD_Error;
    public static String             NewSentinelReportPluginPage_Report_Tag;
    public static String             NewSentinelReportPluginPage_Report_TagExample;
    public static String             NewSentinelReportPluginPage_Report_TagName;
    public static String             NewSentinelReportPluginPage_Report_TagInformation;
    public static String             NewSentinelReportPluginPage_Report_Tag_Error;
    public static String             NewSentinelReportPluginPage_Report_Type;
    public static String             NewSentinelReportPluginPage_Title;
    public static String             NewSentinelReportPluginPage_PlatformsList;
    /* Sentinel RDD Plugin Page */
    public static String             NewSentinelRDDPluginPage_Title;
    public static String             NewSentinelRDDPluginPage_Description;
    public static String             NewSentinelRDDPluginPage_PageName;
    public static String             NewSentinelRDDPluginPage_RDD_Name;
    public static String             NewSentinelRDDPluginPage_RDD_NameTitle;
    public static String             NewSentinelRDDPluginPage_RDD_NameTip;
    public static String             NewSentinelRDDPluginPage_RDD_NameExample;
    public static String             NewSentinelRDDPluginPage_Internal_Name;
    public static String             NewSentinelRDDPluginPage_Internal_NameTitle;
    public static String             NewSentinelRDDPluginPage_Internal_NameTip;
    public static String             NewSentinelRDDPluginPage_Internal_NameExample;
    public static String             NewSentinelRDDPluginPage_Namespace;
    public static String             NewSentinelRDDPluginPage_NamespaceTitle;
    public static String             NewSentinelRDDPluginPage_NamespaceTip;
    public static String             NewSentinelRDDPluginPage_NamespaceExample;
    /**
     * A field name can be changed with an IDE rename, but the key in the properties file is a
     * plain string that such a rename may not reach, so both sides need checking after any rename
     * here.
     */
    public static String             NewSentinelRDDPluginPage_Name_Empty;
    public static String             NewSentinelRDDPluginPage_InternalName_Empty;
    public static String             NewSentinelRDDPluginPage_Namespace_Empty;
    /*Sentinel Solution Plugin Wizard Page */
    public static String             NewSentinelSolutionPluginPage_Title;
    public static String             NewSentinelSolutionPluginPage_Description;
    public static String             NewSentinelSolutionPluginPage_PageName;
    public static String             NewSentinelSolutionPluginPage_Name;
    public static String             NewSentinelSolutionPluginPage_NameTitle;
    public static String             NewSentinelSolutionPluginPage_NameExample;
    public static String             NewSentinelSolutionPluginPage_NameTip;
    public static String             NewSentinelSolutionPluginPage_Name_Empty;
    /** Convert Solution Pack Wizard */
    public static String             ConvertSolutionPackPage_Title;
    public static String             ConvertSolutionPackPage_Description;
    public static String             ConvertSolutionPackPage_PageName;

    public static String             ConvertSolutionPackPage_Version;
    public static String             ConvertSolutionPackPage_VersionTitle;
    public static String             ConvertSolutionPackPage_VersionExample;
    public static String             ConvertSolutionPackPage_VersionTip;
    public static String             ConvertSolutionPackPage_Version_Empty;
    /** Submit For Certification Wizard */
    public static String             SubmitForCertPage_Title;
    public static String             SubmitForCertPage_Description;
    public static String             SubmitForCertPage_PageName;
    
    /**
     * Because the fields are public and non-final, any code can assign a new value, and every
     * later reader in the same class loader sees that change.
     */
    public static String             SubmitForCertPage_SMTPServer;
    public static String             SubmitForCertPage_SMTPServer_Empty;
    public static String             SubmitForCertPage_SMTPServerTip;
    public static String             SubmitForCertPage_Username;
    public static String             SubmitForCertPage_UsernameTip;
    public static String             SubmitForCertPage_Username_Empty;
    public static String             SubmitForCertPage_Password;
    public static String             SubmitForCertPage_PasswordTip;
    public static String             SubmitForCertPage_FromAddress;
    public static String             SubmitForCertPage_FromAddressTip;
    public static String             SubmitForCertPage_FromAddress_Empty;
    
    /**
     * Fields read by several widgets share one value, so every place that reads the same field
     * shows the same text. Wording that must differ in one spot needs a new key rather than an
     * edit to the existing bundle value.
     */
    public static String SentinelSDK;
    public static String SentinelProject;
    
    public static String ImportProject_BrowseForSDK;
    public static String ImportProject_BrowseForContentProject;
    public static String ImportProject_SelectSDKDirectory;
    public static String ImportProject_SelectContentProjectDirectory;
    public static String ImportProject_ProjectAlreadyExists;
    public static String ImportProject_NotSDKProject;
    public static String ImportProject_NotContentProject;
    public static String ImportProject_ClickToImport;
    public static String ImportProject_ClickToImportContent;
    
    public static String Action_CreateNewPlugin;
    public static String Action_CreateNewPluginTip;
    
    public static String Action_BuildPlugin;
    public static String Action_BuildPluginTip;
    
    public static String Action_New;
    
    public static String Title_NewPlugin;
    public static String NewPlugin_InvalidSelectedObject;
    public static String NewPlugin_InvalidPluginType;
    public static String NewPlugin_NoBuildFile;
    public static String NewPlugin_MissingSDKProject;
    
    public static String Title_Build_Plugin;
    public static String Build_Successful;
    public static String Build_Failed;
    public static String Build_InvalidObject;
    
    public static String Title_EditReport;
    public static String Title_Convert2011;
    public static String Title_EditCollectorPack;
    public static String Title_EditSolutionPack;
    public static String Title_SolutionPackPlaceholder;
    public static String Title_SubmitForCertification;
    public static String Title_ConvertSolutionPack;
    
    /** CreateLuceneConnection Wizard */
    public static String             CreateLuceneConnection_PageName;
    public static String             CreateLuceneConnection_Title;
    public static String             CreateLuceneConnection_Description;
    
    public static String             CreateLuceneConnectionPage_ConnectionName;
    public static String             CreateLuceneConnectionPage_ConnectionNameTitle;
    public static String             CreateLuceneConnectionPage_ConnectionNameTip;
    public static String             CreateLuceneConnectionPage_OverwriteConnection;
    public static String             CreateLuceneConnectionPage_TargetPlatform;
    public static String             CreateLuceneConnectionPage_Sentinel701;
    public static String             CreateLuceneConnectionPage_Sentinel7;
    public static String             CreateLuceneConnectionPage_LogManager;
    public static String             CreateLuceneConnectionPage_SentinelRD;
    public static String             CreateLuceneConnectionPage_ServerIp;
    public static String             CreateLuceneConnectionPage_ServerConfig;
    public static String             CreateLuceneConnectionPage_ServerConfigTitle;
    public static String             CreateLuceneConnectionPage_ServerConfigTip;
    public static String             CreateLuceneConnectionPage_Username;
    public static String             CreateLuceneConnectionPage_UsernameTitle;
    public static String             CreateLuceneConnectionPage_UsernameTip;
    /**
     * CreateLuceneConnectionpage_UserPwd has a lowercase p in page, unlike its neighbours, and the
     * bundle key must use that exact spelling.
     */
    public static String             CreateLuceneConnectionpage_UserPwd;
    public static String             CreateLuceneConnectionPage_SentinelUser;
    public static String             CreateLuceneConnectionPage_SentinelUserTitle;
    public static String             CreateLuceneConnectionPage_SentinelUserTip;
    public static String             CreateLuceneConnectionPage_SentinelPwd;
    public static String             CreateLuceneConnectionPage_ConnectionError;
    public static String             CreateLuceneConnectionPage_ConnectionDuplicateError;
    public static String             CreateLuceneConnectionPage_ServerIPError;
    public static String             CreateLuceneConnectionPage_ConfigDirError;
    public static String             CreateLuceneConnectionPage_UserNameError;
    public static String             CreateLuceneConnectionPage_UserPwdError;
    public static String             CreateLuceneConnectionPage_SentinelUserError;
    public static String             CreateLuceneConnectionPage_SentinelPwdError;
    public static String             CreateLuceneConnectionPage_ServerLib;
    public static String             CreateLuceneConnectionPage_ServerLibTitle;
    public static String             CreateLuceneConnectionPage_ServerLibTip;
    public static String             CreateLuceneConnectionPage_UpdateJar;
    public static String             CreateLuceneConnection_NoBuildFile;
    public static String             CreateLuceneConnectionPage_AuthorLogin;
    public static String             CreateLuceneConnectionPage_ServerAuthLoginTitle;
    public static String             CreateLuceneConnectionPage_ServerAuthLoginTip;
    
    /**
     * The line starts with a tab rather than spaces, which has no effect on the key; NLS uses only
     * the field name.
     */
    public static String			 CreateLuceneConnectionPage_JDBC_Database_Name;
    public static String             CreateLuceneConnectionPage_JDBC_Database_IP;
    public static String             CreateLuceneConnectionPage_JDBC_Database_Port;
    public static String             CreateLuceneConnectionPage_JDBC_Database_User;
    public static String             CreateLuceneConnectionPage_JDBC_Database_Password;

    public static String             CreateLuceneConnectionPage_JDBC_Database_Title;
    public static String             CreateLuceneConnectionPage_JDBC_Database_Tip;
    public static String             CreateLuceneConnectionPage_JDBC_Database_User_Title;
    public static String             CreateLuceneConnectionPage_JDBC_Database_User_Tip;

    /**
     * The JDBCBatabase spelling in these four names is the key as stored in the bundle. Changing
     * it here alone would break the link to the text and bring back the placeholder.
     */
    public static String             CreateLuceneConnectionPage_JDBCBatabaseNameError;
    public static String             CreateLuceneConnectionPage_JDBCBatabaseIPError;
    public static String             CreateLuceneConnectionPage_JDBCBatabasePortError;
    public static String             CreateLuceneConnectionPage_JDBCBatabaseUserNameError;
    
    /**
     * The three numbered Line fields are separate keys rather than one multi-line value, so each
     * line is looked up and translated on its own.
     */
    public static String             CreateLuceneConnectionPage_AdvancedOptionsLine1;
    public static String             CreateLuceneConnectionPage_AdvancedOptionsLine2;
    public static String             CreateLuceneConnectionPage_AdvancedOptionsLine3;
    /**
     * The _text suffix and the lowercase lbl and btn prefixes are simply part of these keys; NLS
     * gives them no meaning.
     */
    public static String             CreateLuceneConnectionPage_btnShowAdvancedOptions_text;
    public static String             CreateLuceneConnectionPage_advgroup_text;
    public static String             CreateLuceneConnectionPage_lblCommuncationPort_text;
    
    public static String             EditReportPluginPage_PageName;
    public static String             EditReportPluginPage_Title;
    public static String             EditReportPluginPage_Description;
    public static String             EditReportPluginPage_Description1;
    public static String             EditReportPluginPage_Note;
    public static String             EditReportPluginPage_SelectConnection;
    
    public static String             EditSolutionPluginPage_PageName;
    public static String             EditSolutionPluginPage_Title;
    public static String             EditSolutionPluginPage_Description;
    public static String             EditSolutionPluginPage_Note;
    
    public static String             EditCollectorPluginPage_PageName;
    public static String             EditCollectorPluginPage_Title;
    public static String             EditCollectorPluginPage_Description;
    public static String             EditCollectorPluginPage_Note;
    
    /**
     * Messages for one page need not sit in that page's group; these two are looked up the same
     * way as the ones declared with the other EditReportPluginPage fields.
     */
    public static String             EditReportPluginPage_FailedConnection;
    public static String             EditReportPluginPage_InvalidConnectionMessage;
    
    public static String             CommonPropertiesPage_PageName;
    public static String             CommonPropertiesPage_Title;
    public static String             CommonPropertiesPage_Description;
    
    public static String             Preference_IReportHomeDir;
    public static String             Preference_IReportHomeDirTitle;
    public static String             Preference_IReportHomeDirExample;
    public static String             Preference_InvalidIReportPathWindows;
    public static String             Preference_InvalidIReportPathLinux;
    
    public static String             Preference_OpenOfficeHomeDir;
    public static String             Preference_OpenOfficeHomeDirTitle;
    public static String             Preference_OpenOfficeHomeDirExample;
    public static String             Preference_InvalidOpenOfficePath;
    
    public static String             Preference_Author;
    public static String             Preference_AuthorTitle;
    public static String             Preference_AuthorExample;
    
    /**
     * A key present in the bundle but with no field here is ignored at runtime, so removing a
     * field only stops that text from being loaded; it does not cause an error.
     */
    public static String             Preference_CreatingConnection;
    public static String             Preference_CreateConnectionFailed;
    public static String             Preference_TestingConnection;
    public static String             Preference_Name;
    public static String             Preference_Platform;
    public static String             Preference_Server;
    public static String             Preference_AddConnection;
    public static String             Preference_DeleteConnection;
    public static String             Preference_EditConnection;
    public static String             Preference_TestConnection;
    public static String             Preference_TestConnectionCreate;
    public static String             Preference_TestConnection_SentinelRD;
    public static String             Preference_ConnectionTestPassed;
    public static String             Preference_ConnectionTestFailed;
    public static String             Preference_ConnectionDescription;
    
    public static String             Preference_SMTPHost;
    public static String             Preference_SMTPHostColon;
    public static String             Preference_SMTPHostExample;
    public static String             Preference_SMTPUser;
    public static String             Preference_SMTPUserColon;
    public static String             Preference_SMTPUserExample;
    public static String             Preference_SMTPPassword;
    public static String             Preference_SMTPFrom;
    public static String             Preference_SMTPFromColon;
    public static String             Preference_SMTPFromExample;
    
    /**
     * A field whose key has an empty value in the bundle receives an empty string, not the
     * missing-message placeholder, since the key does exist.
     */
    public static String             Preference_HideEmptyPluginFolders;
    public static String             Preference_HideEmptyPluginFoldersInfo;
    public static String             Preference_HideEmptyPluginFoldersVerbose;
    
    public static String             Preference_ViewOptions;
    
    public static String Title_CreateSolutionPackStub;
    public static String Title_ExtractJasperParameters;
    
    public static String Browse;
    
    public static String HistoryTextField_ClearHistory;
    public static String HistoryTextField_PromptClear;
    
    /**
     * All values arrive as String, including any intended as numbers or flags, so callers must
     * parse them themselves.
     */
    public static String OpenSolutionDesigner;
    public static String Plugin_Already_Exist;
    public static String Ant_Target_Not_Defined;
    public static String Common_None;
    
    public static String Common_Create_Connection;
    
    public static String BuildRelease_UpdateVersion;
    
    /**
     * The space before the semicolon has no effect. Like every other field, this one is filled by
     * the static block below, which runs before any field is read because reading a static field
     * first triggers class initialisation.
     */
    public static String CreateLuceneConnectionPage_lbloptional_text ;

    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    /**
     * Private so that no instance can be created. The semicolon after the body is an empty member
     * declaration, which the language allows and which has no effect.
     */
    private Messages() {   
    };
}
