/*
 * Builds an LDIF file from request parameters and sends it to the browser as a download. doPost
 * sets the response headers, then calls four print helpers in a fixed order: delete the existing
 * plugin entries, add an attribute type to the schema, add the plugin registration entry with a
 * path built from the request, and add its configuration entry with key, iv and object classes.
 * Each helper ends its record with a blank line, which LDIF uses to separate records. The writer
 * is flushed and closed only after all four have written.
 */
package com.garrefen.ui.web.configure;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is used to send the generated ldif down to 
 * the client for saving to the directory machine.
 */
public class PluginLDIFDownloadServlet extends HttpServlet
{
    public static final String code_id = "$Id: PluginLDIFDownloadServlet.java,v 1.6 2008/11/18 15:53:44 user01 Exp $";
    public static final String CLASS = "com.garrefen.ui.web.configure.PluginLDIFDownloadServlet";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    /**
     * The child config entry is deleted before its parent, because LDAP does not delete an entry
     * that still has children.
     */
    private static final String CLEANUP_LDIF = 
        "dn: cn=config,cn=idm,cn=plugins,cn=config\r\n" +
        "changetype: delete\r\n" +
        "\r\n" +
        "dn: cn=idm,cn=plugins,cn=config\r\n" +
        "changetype: delete";
    
    /**
     * The attributeTypes value is folded over three lines. In LDIF, a line starting with a single
     * space continues the previous line, so readers see one logical value.
     */
    private static final String SCHEMA_CHANGE_LDIF = 
        "dn: cn=schema\r\n" +
        "changetype: modify\r\n" +
        "add: attributeTypes\r\n" +
        "attributeTypes: ( idmpasswd-oid NAME 'idmpasswd' DESC 'IdM Password' SYNTAX 1.\r\n" +
        " 3.6.1.4.1.1466.115.121.1.40{128} USAGE directoryOperation X-ORIGIN 'Identity \r\n" +
        " Manager' )";
    
    /**
     * There is no trailing line break and no plugin path line here. printPluginRegistrationLDIF
     * prints the nsslapd-pluginPath line straight after this text so that it joins the same
     * record.
     */
    private static final String PLUGIN_REG_LDIF = 
        "dn: cn=idm,cn=plugins,cn=config\r\n" +
        "changetype: add\r\n" +
        "objectClass: top\r\n" +
        "objectClass: nsSlapdPlugin\r\n" +
        "objectClass: extensibleObject\r\n" +
        "cn: idm\r\n" +
        "nsslapd-pluginInitfunc: idm_init\r\n" +
        "nsslapd-pluginType: preoperation\r\n" +
        "nsslapd-pluginEnabled: on\r\n" +
        "nsslapd-pluginId: Sun Identity Manager\r\n" +
        "nsslapd-pluginVersion: 1 2005Q1\r\n" +
        "nsslapd-pluginVendor: Sun Microsystems, Inc.\r\n" +
        "nsslapd-pluginDescription: Password Capture Plugin";
    
    /**
     * The idm-key, idm-iv and idm-objectclass lines are appended by printPluginConfigurationLDIF
     * to finish this record.
     */
    private static final String PLUGIN_CONFIG_LDIF = 
        "dn: cn=config,cn=idm,cn=plugins,cn=config\r\n" +
        "changetype: add\r\n" +
        "objectClass: top\r\n" +
        "objectClass: extensibleObject\r\n" +
        "cn: config\r\n" +
        "idm-attribute: idmpasswd\r\n" +
        "idm-loglevel: INFO";
    
    private static final String ATTR_PATH = "nsslapd-pluginPath";
    private static final String ATTR_KEY = "idm-key";
    private static final String ATTR_IV = "idm-iv";
    private static final String ATTR_OBJECTCLASS = "idm-objectclass";
    private static final String PLUGIN_FILENAME = "idm-plugin";
    /**
     * Used only when directoryVersion is exactly "52p5"; every other value gets PLUGIN_FILENAME.
     */
    private static final String PLUGIN_FILENAME_52P5 = "wpsync-plugin";
    
    /**
     * Handles a POST request.
     */
    protected void doPost(HttpServletRequest request, 
                          HttpServletResponse response)
        throws ServletException, IOException 
    {
        String METHOD = "doPost";
        TRACE.entry1(METHOD);
        
        // A missing parameter becomes the text "null" through String.valueOf. For example, a
        // request with no resourceName downloads as null-plugin.ldif.
        String resourceName = request.getParameter("resourceName");
        // keep quotes and line breaks out of the header value
        String fileName = String.valueOf(resourceName).replaceAll("[\"\\r\\n]", "");
        
        response.setDateHeader("Last-Modified", System.currentTimeMillis());
        response.addHeader("Content-Disposition", "inline; filename=\"" +  fileName + "-plugin.ldif\"");
        response.setContentType("application/force-download; charset=iso-8859-1");
        PrintWriter writer = response.getWriter();
        
        // The registration entry must be added before the config entry, which lies under it in the
        // tree.
        printCleanupLDIF(writer);
        printSchemaLDIF(writer);
        printPluginRegistrationLDIF(request, writer);
        printPluginConfigurationLDIF(request, writer);
        
        writer.flush();
        writer.close();
        
        TRACE.exit1(METHOD);
    }
    
    private void printCleanupLDIF(PrintWriter writer)
    {
        writer.println(CLEANUP_LDIF);
        writer.println();
    }
    
    private void printSchemaLDIF(PrintWriter writer)
    {
        writer.println(SCHEMA_CHANGE_LDIF);
        writer.println();
    }
    
    private void printPluginRegistrationLDIF(HttpServletRequest request, PrintWriter writer)
    {
        String osType = request.getParameter("osType");
        String pluginPath = request.getParameter("syncEnabled");
        String dirVersion = request.getParameter("directoryVersion");
        
        StringBuffer pluginPathAttr = new StringBuffer(ATTR_PATH);
        // A null path becomes empty, and backslashes become slashes. For example, C:\ds\lib
        // becomes C:/ds/lib/idm-plugin.dll.
        pluginPathAttr.append(": ")
                      .append(stripLineBreaks(pluginPath == null ? "" : pluginPath).replace('\\', '/'));
        // The buffer is never empty because it holds at least "nsslapd-pluginPath: ". With an
        // empty path the last character is that space, so a slash is added, giving
        // "nsslapd-pluginPath: /idm-plugin.so".
        if ('/' != pluginPathAttr.charAt(pluginPathAttr.length() - 1))
            pluginPathAttr.append('/');
        
        
        if ( "52".equals(dirVersion) ) {
        	pluginPathAttr.append(PLUGIN_FILENAME);
        } else if ("52p5".equals(dirVersion)) {
        	pluginPathAttr.append(PLUGIN_FILENAME_52P5);
        } else {
        	pluginPathAttr.append(PLUGIN_FILENAME);
        }
        
        // Only the exact value UNIX selects .so. A null or any other osType gives .dll.
        if ("UNIX".equals(osType))
            pluginPathAttr.append(".so");
        else
            pluginPathAttr.append(".dll");
        
        writer.println(PLUGIN_REG_LDIF);
        writer.println(pluginPathAttr.toString());
        writer.println();
    }
    
    private void printPluginConfigurationLDIF(HttpServletRequest request, PrintWriter writer)
    {
        // Line breaks are removed so a value cannot start a new attribute or record. A missing
        // parameter stays null and prints as "idm-key:: null". The double colon marks a base64
        // value in LDIF.
        String key = stripLineBreaks(request.getParameter("key"));
        String iv = stripLineBreaks(request.getParameter("iv"));
        String oc = stripLineBreaks(request.getParameter("objectClasses"));
        
        writer.println(PLUGIN_CONFIG_LDIF);
        writer.println(ATTR_KEY + ":: " + key);
        writer.println(ATTR_IV + ":: " + iv);
        
        if (oc != null && oc.length() > 0)
        {
            // StringTokenizer skips empty tokens and does not trim them. "a,,b" gives two lines,
            // and "a, b" gives a second value with a leading space.
            StringTokenizer tokenizer = new StringTokenizer(oc, ",");
            while (tokenizer.hasMoreElements())
            {
                String objectClass = (String) tokenizer.nextElement();
                writer.println(ATTR_OBJECTCLASS + ": " + objectClass);
            }
        }
        
        writer.println();
    }
    
    /**
     * Removes every CR and LF but keeps null as null, so callers must handle a missing parameter
     * themselves.
     */
    private static String stripLineBreaks(String value)
    {
        return (value == null) ? null : value.replaceAll("[\\r\\n]", "");
    }
}
