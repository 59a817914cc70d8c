package com.garrefen.ui.web.resources.wizard;

import java.util.ArrayList;

/**
 * Static table of supported database types, looked up by label without regard to case. Each URL
 * template marks host, port and database with %h, %p and %d, which substituteUrl fills in.
 */
public class DBTypes {

    public static final String code_id = "$Id: DBTypes.java,v 1.5 2008/11/05 21:57:45 devuser Exp $";

    private static class DBType {

        public String label;
        public String className;
        public String urlTemplate;
        public String defaultPort;

        public DBType(String inpLabel, String inpClassName, String inpUrlTemplate, String inpDefaultPort) {
            label = inpLabel;
            className = inpClassName;
            urlTemplate = inpUrlTemplate;
            defaultPort = inpDefaultPort;
        }
    }

    /**
     * Filled once by the static initializer below and not changed afterwards. Its order is the
     * order getTypes returns.
     */
    private static DBType[] dbTypeList = null;

    static {
        // Labels must stay distinct ignoring case, because every lookup returns the first match
        // and a later duplicate could never be reached.
        ArrayList dbTypes = new ArrayList();
        dbTypes.add(new DBType("Oracle",
                "oracle.jdbc.driver.OracleDriver",
                "jdbc:oracle:thin:@%h:%p:%d",
                "1521"));
        dbTypes.add(new DBType("MySQL",
                "org.gjt.mm.mysql.Driver",
                "jdbc:mysql://%h:%p/%d",
                "3306"));
        dbTypes.add(new DBType("Sybase",
                "com.sybase.jdbc2.jdbc.SybDriver",
                "jdbc:sybase:Tds:%h:%p/%d",
                "2638"));
        dbTypes.add(new DBType("DB2",
                "COM.ibm.db2.jdbc.net.DB2Driver",
                "jdbc:db2://%h:%p/%d",
                "6789"));
        dbTypes.add(new DBType("SQL Server",
                "com.microsoft.sqlserver.jdbc.SQLServerDriver",
                "jdbc:sqlserver://%h:%p;DatabaseName=%d",
                "1433"));

        dbTypeList = (DBType[]) dbTypes.toArray(new DBType[dbTypes.size()]);
    }

    // returns the list of database type names
    public static ArrayList getTypes() {
        ArrayList labels = new ArrayList();
        for (int i = 0; i < dbTypeList.length; i++) {
            labels.add(dbTypeList[i].label);
        }
        return labels;
    }

    // returns the urlTemplate for the specified database type
    public static String getUrlTemplate(String label) {
        if (label == null) {
            return null;
        }
        for (int i = 0; i < dbTypeList.length; i++) {
            if (dbTypeList[i].label.equalsIgnoreCase(label)) {
                return dbTypeList[i].urlTemplate;
            }
        }
        return null;
    }

    // returns the port number for the specified database type
    public static String getDefaultPort(String label) {
        if (label == null) {
            return null;
        }
        for (int i = 0; i < dbTypeList.length; i++) {
            if (dbTypeList[i].label.equalsIgnoreCase(label)) {
                return dbTypeList[i].defaultPort;
            }
        }
        return null;
    }

    // returns the class name for the specified database type
    public static String getClass(String label) {
        if (label == null) {
            return null;
        }
        for (int i = 0; i < dbTypeList.length; i++) {
            if (dbTypeList[i].label.equalsIgnoreCase(label)) {
                return dbTypeList[i].className;
            }
        }
        return null;
    }

    // loads the class for the specified database type
    public static void registerDriver(String label) {
        // if neither a label or a driver name has been specified, don't do anything
        if (label == null) {
            return;
        }

        // Try to load the specified value as the driver class name
        // or try to load it as the label
        boolean loaded = true;
        // Accepts either a driver class name or a type label. The argument is first tried as a
        // class name, and only if that fails is it matched against the labels. A driver class that
        // cannot be found is ignored, so nothing is reported here.
        try {
            Class.forName(label);
        } catch (ClassNotFoundException cnfe) {
            loaded = false;
        }
        if (loaded) {
            return;
        }
        for (int i = 0; i < dbTypeList.length; i++) {
            if (dbTypeList[i].label.equalsIgnoreCase(label)) {
                try {
                    Class.forName(dbTypeList[i].className);
                } catch (ClassNotFoundException cnfe) {
                }
                return;
            }
        }
    }

    // substitutes the field values for the placeholders in the jdbc url
    public static String substituteUrl(String url, String host, String port, String db) {
        if (url == null) {
            return null;
        }

        // If there are any null values, default them to blank
        if (host == null) {
            host = "";
        }
        if (port == null) {
            port = "";
        }
        if (db == null) {
            db = "";
        }

        StringBuffer urlBuf = new StringBuffer();
        int len = url.length();
        for (int i = 0; i < len; i++) {
            char ch = url.charAt(i);
            if (ch != '%') {
                urlBuf.append(ch);
            } else if (i + 1 < len) {
                i++;
                ch = url.charAt(i);
                if (ch == '%') {
                    urlBuf.append(ch);
                } else if (ch == 'h') {
                    urlBuf.append(host);
                } else if (ch == 'p') {
                    urlBuf.append(port);
                } else if (ch == 'd') {
                    urlBuf.append(db);
                }
            }
        }

        return urlBuf.toString();
    }
}
