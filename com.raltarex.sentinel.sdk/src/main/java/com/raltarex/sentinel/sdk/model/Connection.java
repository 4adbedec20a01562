/*
 * Holds the settings of one server connection as strings and flags set by callers, and
 * getArguments turns them into one line of -Dkey=value pairs after a build target name. The keys
 * come from the parameter map of BuildType.CREATE_CONNECTION, looked up by fixed lookup names. The
 * values are the fields as they stand at the call, so the needed setters must run first, and an
 * unset string field prints as null. The target platform chooses between two layouts, and the
 * overwrite file and the target name each add pairs at the end.
 */
package com.raltarex.sentinel.sdk.model;

import com.raltarex.sentinel.sdk.SDKConstants;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.actions.BuildType;

import java.io.File;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * Class that contains connection data.
 */
public class Connection {
    /**
     * Written twice by getArguments, under both the connectionchoices and the selectedconnection
     * keys.
     */
    private String m_connectionChoices;
    private String m_connectionName;
    private String m_serverIP;
    private String m_libDir;
    private String m_configDir;
    /**
     * Sent under serverusername, and m_userPwd under serverpassword, in both layouts.
     */
    private String m_userName;
    private String m_userPwd;
    private String m_sentinelUser;
    private String m_sentinelPwd;
    /**
     * Must be set before getArguments, which calls equalsIgnoreCase on it to choose the layout; a
     * null value throws NullPointerException there.
     */
    private String m_targetPlatform;
    /**
     * Sent as Yes or No under the getupdatedjars key.
     */
    private boolean m_updateJars;
    /**
     * Read and written through getServerAuthFile and setServerAuthFile, and sent under the
     * serverauthfile key.
     */
    private String m_authLogin;
    private String m_JDBC_Database;
    private String m_JDBC_Database_IP;
    private String m_JDBC_Database_Port;
    private String m_JDBC_Database_User;
    /**
     * Must be non-null when getArguments runs, because it calls isEmpty on this value.
     */
    private String m_JDBC_Database_Password;
    private String m_communicationPort;
    /**
     * getArguments only tests this for null; it does not open the file.
     */
    private File m_connectionToOverwrite;

    public String getConnectionChoices() {
        return m_connectionChoices;
    }

    public void setConnectionChoices(String arg) {
        m_connectionChoices = arg;
    }

    public String getConnectionName() {
        return m_connectionName;
    }

    public void setConnectionName(String arg) {
        m_connectionName = arg;
    }

    public String getServerIP() {
        return m_serverIP;
    }

    public void setServerIP(String arg) {
        m_serverIP = arg;
    }

    public String getCommunicationPort() {
        return m_communicationPort;
    }

    public void setCommunicationPort(String arg) {
        m_communicationPort = arg;
    }

    public String getTargetLibDir() {
        return m_libDir;
    }

    public void setTargetLibDir(String arg) {
        m_libDir = arg;
    }

    public String getTargetConfigDir() {
        return m_configDir;
    }

    public void setTargetConfigDir(String arg) {
        m_configDir = arg;
    }

    public String getServerAuthFile() {
        return m_authLogin;
    }

    public void setServerAuthFile(String arg) {
        m_authLogin = arg;
    }

    public String getTargetUserName() {
        return m_userName;
    }

    public void setTargetUserName(String arg) {
        m_userName = arg;
    }

    public String getTargetPassword() {
        return m_userPwd;
    }

    public void setTargetPassword(String arg) {
        m_userPwd = arg;
    }

    public String getSentinelUser() {
        return m_sentinelUser;
    }

    public void setSentinelUser(String arg) {
        m_sentinelUser = arg;
    }

    public String getSentinelPassword() {
        return m_sentinelPwd;
    }

    public void setSentinelPassword(String arg) {
        m_sentinelPwd = arg;
    }

    public String getTargetPlatform() {
        return m_targetPlatform;
    }

    public void setTargetPlatform(String arg) {
        m_targetPlatform = arg;
    }

    public boolean isUpateJars() {
        return m_updateJars;
    }

    public void setUpateJars(boolean arg) {
        m_updateJars = arg;
    }

    public File getConnectionToOverwrite() {
        return m_connectionToOverwrite;
    }

    public void setConnectionToOverwrite(File dir) {
        this.m_connectionToOverwrite = dir;
    }

    public String getJDBCDatabase() {
        return m_JDBC_Database;
    }

    public void setJDBCDatabase(String m_JDBC_Database) {
        this.m_JDBC_Database = m_JDBC_Database;
    }

    public String getJDBCDatabaseIP() {
        return m_JDBC_Database_IP;
    }

    public void setJDBCDatabaseIP(String m_JDBC_Database_IP) {
        this.m_JDBC_Database_IP = m_JDBC_Database_IP;
    }

    public String getJDBCDatabasePort() {
        return m_JDBC_Database_Port;
    }

    public void setJDBCDatabasePort(String m_JDBC_Database_Port) {
        this.m_JDBC_Database_Port = m_JDBC_Database_Port;
    }

    public String getJDBCDatabaseUser() {
        return m_JDBC_Database_User;
    }

    public void setJDBCDatabaseUser(String m_JDBC_Database_User) {
        this.m_JDBC_Database_User = m_JDBC_Database_User;
    }

    public String getJDBCDatabasePassword() {
        return m_JDBC_Database_Password;
    }

    public void setJDBCDatabasePassword(String m_JDBC_Database_Password) {
        this.m_JDBC_Database_Password = m_JDBC_Database_Password;
    }

    /**
     * Builds the arguments for target from the fields in this order: target first, then quoted
     * pairs in a fixed order, then confirmcreation=Yes and showprompt=true unquoted, then the
     * optional overwrite, sdkroot and tmpltver pairs.
     */
    public String getArguments(String target) {
        // Only the key names come from this map; a lookup name missing from it puts -Dnull=...
        // into the result.
        Map<String, String> parameters = BuildType.CREATE_CONNECTION
                .getParameters();
        String args;
        String databasePassword = m_JDBC_Database_Password;
        // An empty password is replaced by one space, so the pair reads -Dkey=" " rather than
        // -Dkey=""; every other value, empty or not, passes through unchanged.
        if (databasePassword.isEmpty()) {
            databasePassword = " ";
        }
        // A platform equal, ignoring case, to neither SDKConstants.SENTINEL_PLATFORM nor
        // SENTINEL7_PLATFORM gets 19 pairs. One equal to either gets 21 pairs, and the extra two
        // carry m_sentinelUser and m_sentinelPwd under reportusername and reportpassword.
        if (!m_targetPlatform.equalsIgnoreCase(SDKConstants.SENTINEL_PLATFORM)
                && !m_targetPlatform
                        .equalsIgnoreCase(SDKConstants.SENTINEL7_PLATFORM)) {
            // Each -D%s pair in the format takes a key and then a value from the list below, in
            // that order. Adding or dropping a pair means changing both the format and the list;
            // otherwise values shift to the wrong keys, or format throws
            // MissingFormatArgumentException when arguments run short.
            args = String
                    .format(
                            "%s "
                                    + "-D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" " //$NON-NLS-1$
                                    + "-D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" " //$NON-NLS-1$
                                    + "-D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" " //$NON-NLS-1$
                                    + "-D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" " //$NON-NLS-1$
                                    + "-D%s=\"%s\" -D%s=%s -D%s=%s", //$NON-NLS-1$
                            target, parameters.get("connectionchoices"), //$NON-NLS-1$
                            m_connectionChoices, parameters
                                    .get("selectedconnection"), //$NON-NLS-1$
                            m_connectionChoices, parameters
                                    .get("connectionname"), m_connectionName, //$NON-NLS-1$
                            parameters.get("platform"), m_targetPlatform, parameters.get("serverip"), m_serverIP, //$NON-NLS-1$ //$NON-NLS-2$
                            parameters.get("communicationport"), m_communicationPort, //$NON-NLS-1$
                            parameters.get("serverlibdir"), m_libDir, parameters.get("serverconfigdir"), m_configDir, //$NON-NLS-1$  //$NON-NLS-2$
                            parameters.get("serverauthfile"), m_authLogin, //$NON-NLS-1$
                            parameters.get("getupdatedjars"), //$NON-NLS-1$
                            this.isUpateJars() ? "Yes" : "No", parameters.get("serverusername"), m_userName, //$NON-NLS-1$ //$NON-NLS-2$
                            parameters.get("serverpassword"), m_userPwd, //$NON-NLS-1$
                            parameters.get("databasename"), m_JDBC_Database, parameters.get("databaseip"), m_JDBC_Database_IP, //$NON-NLS-1$ //$NON-NLS-2$
                            parameters.get("databaseport"), m_JDBC_Database_Port, parameters.get("databaseusername"), //$NON-NLS-1$ //$NON-NLS-2$
                            m_JDBC_Database_User, parameters.get("databasepassword"), databasePassword, //$NON-NLS-1$
                            parameters.get("confirmcreation"), "Yes", //$NON-NLS-1$ //$NON-NLS-2$
                            parameters.get("showprompt"), "true"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            // Same order as above, with reportusername and reportpassword inserted right after
            // serverpassword, so nineteen quoted pairs come before the two unquoted ones.
            args = String
                    .format(
                            "%s "
                                    + "-D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" " //$NON-NLS-1$
                                    + "-D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" " //$NON-NLS-1$
                                    + "-D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" " //$NON-NLS-1$
                                    + "-D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" " //$NON-NLS-1$
                                    + "-D%s=\"%s\" -D%s=\"%s\" -D%s=\"%s\" -D%s=%s -D%s=%s", //$NON-NLS-1$
                            target, parameters.get("connectionchoices"), //$NON-NLS-1$
                            m_connectionChoices, parameters
                                    .get("selectedconnection"), //$NON-NLS-1$
                            m_connectionChoices, parameters
                                    .get("connectionname"), //$NON-NLS-1$
                            m_connectionName, parameters.get("platform"), m_targetPlatform, parameters.get("serverip"), m_serverIP, //$NON-NLS-1$ //$NON-NLS-2$
                            parameters.get("communicationport"), m_communicationPort, //$NON-NLS-1$
                            parameters.get("serverlibdir"), m_libDir, parameters.get("serverconfigdir"), m_configDir, //$NON-NLS-1$  //$NON-NLS-2$
                            parameters.get("serverauthfile"), m_authLogin, //$NON-NLS-1$
                            parameters.get("getupdatedjars"), //$NON-NLS-1$
                            this.isUpateJars() ? "Yes" : "No", parameters.get("serverusername"), m_userName, //$NON-NLS-1$ //$NON-NLS-2$
                            parameters.get("serverpassword"), m_userPwd, //$NON-NLS-1$
                            parameters.get("reportusername"), m_sentinelUser, //$NON-NLS-1$
                            parameters.get("reportpassword"), m_sentinelPwd, //$NON-NLS-1$
                            parameters.get("databasename"), m_JDBC_Database, parameters.get("databaseip"), m_JDBC_Database_IP, //$NON-NLS-1$ //$NON-NLS-2$
                            parameters.get("databaseport"), m_JDBC_Database_Port, parameters.get("databaseusername"), //$NON-NLS-1$ //$NON-NLS-2$
                            m_JDBC_Database_User, parameters.get("databasepassword"), databasePassword, //$NON-NLS-1$
                            parameters.get("confirmcreation"), "Yes", //$NON-NLS-1$ //$NON-NLS-2$
                            parameters.get("showprompt"), "true"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Any non-null file adds -D<confirmoverwrite key>=Yes; which file it is does not matter
        // here.
        if (m_connectionToOverwrite != null) {
            args += " -D" + parameters.get("confirmoverwrite") + "=Yes"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Only the CREATE_CONNECTION target itself gets sdkroot and tmpltver. Any other target
        // gets the same pairs, still built with the CREATE_CONNECTION key names, but without these
        // two.
        if (target.equals(BuildType.CREATE_CONNECTION.getTarget())) {
            IProject sentinelSDKProj = SDKUtil.getSDKProject();
            // An IProject's project-relative path is empty, so sdkRoot is just .. plus the
            // separator, for example ../ on Linux.
            String sdkRoot = sentinelSDKProj.getProjectRelativePath()
                    + ".." + File.separator; //$NON-NLS-1$
            // A fixed path one level up, made of .. plus the separator plus a fixed folder name;
            // it does not depend on any field.
            String tmpltver = ".." + File.separator + "2011.1"; //$NON-NLS-1$ //$NON-NLS-2$
            // Appended unquoted, after the confirmoverwrite pair when there is one.
            args = String.format("%s -D%s=%s -D%s=%s", args, parameters //$NON-NLS-1$
                    .get("sdkroot"), sdkRoot, parameters.get("tmpltver"), //$NON-NLS-1$ //$NON-NLS-2$
                    tmpltver);
        }
        // The result is one line with single spaces between pairs and no trailing space.
        return args;
    }
}
