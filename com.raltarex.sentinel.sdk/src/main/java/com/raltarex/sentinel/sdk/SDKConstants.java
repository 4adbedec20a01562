/*
 * Holds shared string constants: a system property key, preference keys, platform names and two
 * groups of connector-type labels. The class has no methods; other code reads the fields directly.
 */
package com.raltarex.sentinel.sdk;

public final class SDKConstants {
    /**
     * user.home is the standard Java system property name for the current user's home directory.
     * The fields from here through SENTINELRD_PLATFORM are not final, so any code may reassign
     * them at runtime.
     */
    public static String USER_HOME = "user.home";

    public static String PREF_PLUGIN_AUTHOR = "author";
    public static String PREF_IREPORT_PATH = "iReport.path.value";
    public static String PREF_OPENOFFICE_PATH = "soffice.path.value";

    public static String PREF_CONNECTION_TARGET = "sentinel.sdk.targettype";
    public static String PREF_CONNECTION_IP = "activemq.ip.server";
    
    public static String PREF_HIDE_EMPTY_PLUGIN_FOLDERS = "hideEmptyPluginFilders";
    
    public static String PREF_SMTPHOST = "smtphost";
    public static String PREF_SMTPUSER = "smtpuser";
    public static String PREF_SMTPPASS = "smtppass";
    public static String PREF_SMTPFROM = "smtpfrom";

    public static String SENTINEL_PLATFORM = "Sentinel";
    public static String SENTINEL7_PLATFORM = "Sentinel 7.0.0";
    public static String LOG_MANAGER_PLATFORM = "Sentinel Log Manager";
    public static String SENTINELRD_PLATFORM = "Sentinel RD";
    
    /**
     * From here on the fields are static final literals, which the compiler copies into each class
     * that uses them. After one of them changes, the classes that read it must be recompiled or
     * they keep the old text.
     */
    public static final String FILE = "FILE";
    public static final String SYSLOG = "SYSLOG";
    public static final String SNMP = "SNMP";
    public static final String WMI = "Windows Event (WMI)";
    public static final String WMS = "WMS";
    public static final String DB = "DATABASE";
    public static final String PROCESS = "PROCESS";
    public static final String LEA = "LEA";
    public static final String SDEE = "SDEE";
    public static final String AUDIT = "AUDIT";
    
    public static final String FILELINE = "File:Line Output";
    public static final String FILEREPLAY = "File:Connector Dump";
    public static final String SYSLOGUNI = "Syslog:Map Output (universal)";
    public static final String SYSLOGAPPID = "Syslog:Map Output (appid)";
    public static final String SYSLOGRULE = "Syslog:Map Output (rule)";
    public static final String SYSLOGLINE = "Syslog:Line Output";
    public static final String SNMPPACKET = "SNMP:Packet Output";
    public static final String WMIALL = "WMSall";
    public static final String WMISYS = "WMSsys";
    public static final String WMISEC = "WMSsec";
    public static final String WMIAPP = "WMSapp";
    public static final String DBMAP = "Database:Map Output";
    public static final String PROCESSLINE = "Process:Line Output";
    public static final String LEALINE = "Checkpoint LEA:Line Output";
    public static final String SDEEXML = "SDEE:XML Output";
    public static final String AUDITMAP = "Audit:Map Output";
}
