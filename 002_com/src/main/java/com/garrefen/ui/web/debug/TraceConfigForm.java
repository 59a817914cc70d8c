/*
 * Builds and handles an edit form for trace settings kept inside the extension of the system
 * configuration object. generate reads a TraceConfig built from that extension, lets any values
 * already posted in the request override the stored ones, and lays out an enable checkbox, a
 * ten-row table of traced names with level and subcall selects, destination and mode radios, and
 * Save, Test and Cancel buttons. process acts on the posted command: it redisplays the form,
 * cancels and unlocks, tests names by class loading, or checks out the configuration, rewrites the
 * trace settings and checks it back in. The table rows use indexed fields named levelName.N,
 * levelValue.N and levelSticky.N, which buildMethodMap and validateTracedMethods read back for N
 * from 0 to 9.
 */
package com.garrefen.ui.web.debug;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.logging.trace.TraceConfig;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.EditForm;
import com.garrefen.ui.PageRouter;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class TraceConfigForm extends EditForm {

    public static final String code_id = "$Id: TraceConfigForm.java,v 1.18 2009/01/29 20:16:17 jsmith Exp $";

    private static final String CLASS = "com.garrefen.ui.web.debug.TraceConfigForm";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Shared start of all three row field names, so process can skip every row field with one
     * startsWith test when it copies the other parameters.
     */
    private static final String LEVEL_PREFIX = "level";
    private static final String LEVEL_NAME = "levelName";
    private static final String LEVEL_VALUE = "levelValue";
    private static final String STICKY_VALUE = "levelSticky";

    /**
     * Choices for the row selects; the subcall list adds "none", which buildLevelSetting drops
     * rather than storing.
     */
    private static final String TRACE_LEVELS[] = { "0", "1", "2", "3", "4" };
    private static final String STICKY_LEVELS[] = { "none", "0", "1", "2", "3", "4" };

    /**
     * Tokens that can appear in a stored level string such as "3,subcalls=2". The form shows only
     * subcalls; stack, noargs and noretval are dropped when the string is read.
     */
    private static final String SETTING_STICKY = "subcalls";
    private static final String SETTING_STACK = "stack";
    private static final String SETTING_NOARGS = "noargs";
    private static final String SETTING_NORETVAL = "noretval";

    public static final String CMD_TEST = "Test";

    /**
     * Name of the configuration object that holds the trace settings; TraceConfigTable reads the
     * same object through this constant.
     */
    static final String SYS_ID = "System Configuration";

    /**
     * Lists "Global" first, then the XML-escaped name of each server object, as the choices for
     * the id select shown when a new entry is created.
     */
    private Object[] getServerList(Session s) throws GarrefenException {
        Object[] ret = null;
        ArrayList list = new ArrayList();
        list.add("Global");
        RepositoryResult rr = s.listObjects(Type.SERVER);
        while ( rr.hasNext() ) {
            String name = rr.next().getName();
            String xml = XmlUtil.escape(name);
            list.add(xml);
        }
        ret = list.toArray();
        return ret;
    }

    /**
     * Splits a stored setting such as "3,subcalls=2" into a map with levelValue "3" and
     * levelSticky "2". The subcalls token counts only when "=" directly follows the word, so
     * "subcallsX=1" is dropped and not taken as a level. If several bare tokens occur, the last
     * one is kept. The result is empty when stringToList gives null.
     */
    private Map parseTraceSettings(String value) {
        Map settings = new HashMap();

        List values = Util.stringToList(value, ",");
        if (values != null) {
            Iterator iter = values.iterator();
            while (iter.hasNext()) {
                String setting = (String) iter.next();
                if (setting.startsWith(SETTING_STICKY)) {
                    int levelStart = setting.indexOf("=", SETTING_STICKY.length());
                    if (levelStart == SETTING_STICKY.length()) {
                        settings.put(STICKY_VALUE, setting.substring(levelStart + 1));
                    }
                }
                else if (setting.startsWith(SETTING_STACK)) {
                    // Ignore
                }
                else if (setting.equals(SETTING_NOARGS)) {
                    // Ignore
                }
                else if (setting.equals(SETTING_NORETVAL)) {
                    // Ignore
                }
                else {
                    // The base trace level
                    settings.put(LEVEL_VALUE, setting);
                }
            }
        }

        return settings;
    }

    /**
     * For each field, a posted request parameter takes precedence over the stored value, so a
     * redisplay, such as one after the destination changes, keeps what the user entered.
     */
    public void generate(HttpSession hs, HttpServletRequest req, Session s) throws GarrefenException {
        String id = getParameter(req, "id");
        String command = getParameter(req, "command");
        EditForm.Item itm = null;
        TraceConfig config = null;
        Configuration sysConfig = null;

        // The configuration is only read here, without checkout; the TraceConfig is built over its
        // extension.
        sysConfig = (Configuration) s.getObject(Type.CONFIGURATION, SYS_ID);
        GenericObject ext = (GenericObject)sysConfig.getExtension();
        config = new TraceConfig(ext);

        // With an id, the TraceConfig is scoped to that name space; without one, the label shows
        // "Global" and no name space is set.
        if ( id != null ) {
            config.setNameSpace(id);
        }
        else {
            id = "Global";
        }
        ArrayList items = new ArrayList();

        String value = null;
        String lbl = "Trace Configuration:";

        // "New" shows a select of Global and the server names instead of a fixed label, so the
        // user picks which entry to create.
        if ( "New".equals(command) ) {
            itm = new Select(lbl, "id", null, getServerList(s));
        }
        else {
            itm = new Label(lbl, id);
        }
        items.add(itm);

        value = null;
        // An unchecked checkbox posts nothing, so null falls back to the stored value. A checked
        // box posts its value "isLogging", which is mapped to "true" because Boolean.valueOf would
        // give false for it.
        value = getParameter(req, "isLogging");
        if ( value == null ) {
            value = config.getIsLogging();
        } else if( "isLogging".equals(value) ){
            //if checkbox was checked in previous generation, change value from isLogging to true
            value = "true";
        }

        boolean isLogging = Boolean.valueOf(value).booleanValue();
        LeftCheckbox enabled = null;
        enabled = new LeftCheckbox("Trace Enabled","isLogging","isLogging",isLogging);
        items.add(enabled);

        // Set up text to display to users
        StringBuffer sb = new StringBuffer("Enter the name of any ");
        sb.append("classes/packages or specific methods you would like to ");
        sb.append("trace.<br> Examples:<br>");
        sb.append("enter <i> com.garrefen </i> to trace all classes in ");
        sb.append(" the garrefen package<br>");
        sb.append("enter <i> com.garrefen.repository.AbstractDataStore </i>");
        sb.append(" trace only the AbstractDataStore class<br>");
        sb.append("enter <i> com.garrefen.repository.AbstractDataStore#list");
        sb.append("</i> to trace only the list method in the class ");
        sb.append(" AbstractDataStore<br>");

        Label l = new Label("Specifying Method/Class", sb.toString());
        l.setNoWrap(true);
        items.add(l);

        // Html table of methods.
        ArrayList columns = new ArrayList();
        columns.add(new Label(null, "Method/Class"));
        columns.add(new Label("Trace/Method Levels","Level"));
        columns.add(new Label(null, "Subcall Tracing"));
        FormTable table = new FormTable(" ", "Method Table", columns);

        value = null;
        // Posted rows take precedence over stored ones. buildMethodMap returns null when no posted
        // row has both a name and a level, as on the first display.
        Map methodMap = buildMethodMap(req);
        if (methodMap == null) {
            methodMap = config.getMethodTraceLevels();
        }

        Set entries = null;
        Iterator iter = null;
        if (methodMap != null) {
            entries = methodMap.entrySet();
        }
        if (entries != null) {
            iter = entries.iterator();
        }

        int numRows = 0;
        int i = 0;
        // Each map entry fills one row with its name and with the level and subcall values parsed
        // from its setting string. i supplies the field suffix that is read back on submit.
        while ((iter != null) && (iter.hasNext())) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            String keyValue = (String)entry.getValue();
            Map settings = parseTraceSettings(keyValue);

            ArrayList row = new ArrayList();
            Text methodName = new Text(null, LEVEL_NAME + "." + i, key, 64, 128);
            Select methodLevel = new Select(null, LEVEL_VALUE + "." + i,
                    (String) settings.get(LEVEL_VALUE), TRACE_LEVELS);
            Select stickyLevel = new Select(null, STICKY_VALUE + "." + i,
                    (String) settings.get(STICKY_VALUE), STICKY_LEVELS);
            row.add(methodName);
            row.add(methodLevel);
            row.add(stickyLevel);
            table.addRow(row);
            i++;
            numRows++;
        }
        // Pad the table to 10 rows so new trace methods can be entered
        for (int i1=numRows; i1 < 10; i1++) {
            ArrayList row = new ArrayList();
            Text methodName = new Text(null, LEVEL_NAME + "." + i1, value,
                                       64, 128);
            Select methodLevel = new Select(null, LEVEL_VALUE + "." + i1,
                                            null, TRACE_LEVELS);
            Select stickyLevel = new Select(null, STICKY_VALUE + "." + i1,
                                            null, STICKY_LEVELS);
            row.add(methodName);
            row.add(methodLevel);
            row.add(stickyLevel);
            table.addRow(row);
        }
        items.add(table);

        // TRACE DESTINATION
        value = null;
        // The destination is shown as stdout (index 1) unless the value is "file". Only for file
        // are the file name, file count and file size fields added. The radio is given the command
        // destchanged, which process treats as a redisplay.
        value = getParameter(req, "destination");
        if (value == null) {
            value = config.getDestination();
        }

        String[] labels = { "file", "stdout" };
        ActionRadio radio = new ActionRadio("Destination:", "destination",
                                            labels, "destchanged");
        radio.setChecked(1, true);
        radio.setChecked(0, false);

        items.add(radio);
        if ("file".equals(value)) {
            radio.setChecked(0, true);
            radio.setChecked(1, false);

            value = null;
            value = getParameter(req, "traceFile");
            if (value == null) {
                value = config.getTraceFileName();
            }
            Text text = new Text("Trace File", "traceFile", value, 64, 128);

            items.add(text);
            value = null;
            value = getParameter(req, "maxFiles");
            if (value == null) {
                value = config.getMaxFiles();
            }
            text = new Text("Max number of trace files", "maxFiles",
		    value, 2, 5);

            items.add(text);
            value = null;
            value = getParameter(req, "maxFileSizeKB");
            if (value == null) {
                value = config.getMaxFileSize();
            }
            text = new Text("Max size of each file (KB)", "maxFileSizeKB",
		    value, 5, 10);
            items.add(text);
        }

        // TRACE MODE
        String[] lb = { "asynchronous", "synchronous" };
        // Any mode other than "synchronous", null included, checks asynchronous.
        Radio r = new Radio("Mode:", "mode", lb);
        value = null;
        value = getParameter(req, "mode");
        if (value == null) {
            value = config.getMode();
        }
        if ("synchronous".equals(value)) {
            r.setChecked(0,false);
            r.setChecked(1,true);
        }
        else {
            r.setChecked(0,true);
            r.setChecked(1,false);
        }
        items.add(r);
        setItems(items);

        ArrayList buttons = new ArrayList();
        buttons.add(new Button("Save", "Save"));
        buttons.add(new Button(CMD_TEST, CMD_TEST));
        buttons.add(new Button("Cancel", "Cancel"));
        setButtons(buttons);
    }

    /**
     * Returns the next URL, or null to redisplay this form with whatever message or error was set.
     * returnTo comes from the PageRouter, with debug/session.jsp as its default.
     */
    public String process(HttpSession hs, HttpServletRequest req, Session s) throws GarrefenException {
        String nextUrl = null;
        PageRouter pr = new PageRouter(hs, "reports/Show_Trace.jsp",
                                       "routeShowTrace");
        String returnTo = pr.getReturnURL("debug/session.jsp");
        String command = getParameter(req, "command");
        String id = getParameter(req, "id");
        // These commands only redisplay the form; the validation runs so that unknown names get
        // logged.
        if (command == null || "destchanged".equals(command) ||
            "New".equals(command)) {
            validateTracedMethods(req);
            nextUrl = null;
        }
        else if ( "Cancel".equals(command) ) {
            // A present id is taken to mean the configuration may be locked, so Cancel releases
            // the lock.
            if (id != null) {   // unlock configuration if it was "checked-out"
                s.unlockObject(Type.CONFIGURATION, SYS_ID);
            }
            nextUrl = returnTo;
        }
        else if (CMD_TEST.equalsIgnoreCase(command)) {
            // Test reports unknown names without saving anything. The first pass of the loop
            // writes only the header and does not advance the iterator, so each name is then
            // escaped and listed on its own line.
            List invalidMethods = validateTracedMethods(req);
            if (invalidMethods != null) {
                Iterator iter = invalidMethods.iterator();
                StringBuffer buf = new StringBuffer();
                while (iter.hasNext()) {
                    if (buf.length() == 0) {
                        buf.append("The following could not be found. ");
                        buf.append("(This could be because the class has ");
                        buf.append("not been loaded yet)<br>");
                    }
                    else {
                        buf.append(XmlUtil.escape((String) iter.next()));
                        buf.append("<br>");
                    }
                }
                setError(buf.toString());
            }
            else {
                setMessage("Test found no unknown package/class/method.");
            }
            // Remain on the same page.
            nextUrl = null;
        }
        else if ( "Delete".equals(command) || "Save".equals(command)) {

            // Checkout takes the configuration for update. Every path in this branch, including
            // the error case, reaches checkinObject below.
            Configuration config = (Configuration)s.checkoutObject(Type.CONFIGURATION, SYS_ID);
            GenericObject ext = (GenericObject)config.getExtension();
            TraceConfig newConfig = new TraceConfig(ext);
            nextUrl = returnTo;
            if ( "Delete".equals(command) ) {
                // DELETE
                String[] names = req.getParameterValues("select");
                if ( names != null ) {
                    for (int i=0;i<names.length; i++) {
                        String name = names[i];
                        newConfig.remove(name);
                    }
                }
            }
            else if ("Save".equals(command)) {

                // Save

                if ( id != null ) {
                    newConfig.setNameSpace(id);
                }

                // Any isLogging parameter, whatever its value, means the checkbox was checked.
                String isLogging = getParameter(req, "isLogging");
                String value = "false";
                if( isLogging!=null ) {
                    value = "true";
                }
                newConfig.setIsLogging(value);

                // Log any invalid methods
                validateTracedMethods(req);
                // Replaces the traced-name map with the posted rows; the map is null when no row
                // has both a name and a level.
                newConfig.setMethodTraceLevels(buildMethodMap(req));

                // Each other parameter is copied into the configuration as it was posted, for
                // example destination, traceFile, maxFiles, maxFileSizeKB and mode. Row fields and
                // the names in _ignoreList are skipped.
                Enumeration names = req.getParameterNames();
                while( names.hasMoreElements() ) {
                    String attrName = (String)names.nextElement();
                    if ( attrName != null ) {
                        if ( _ignoreList.contains(attrName) ||
                             attrName.startsWith(LEVEL_PREFIX) ) {
                            // Skip
                        }
                        else {
                            String attrValue = req.getParameter(attrName);
                            newConfig.put(attrName,attrValue);
                        }
                    }
                }
            }
            else { // should never get here
                    setError("Should never get here in TraceConfigForm.process(): " + command );
                    nextUrl = null;
            }
            // Store the updated trace configuration in the system configuration
            GenericObject sysConfigGo = (GenericObject)config.getExtension();
            sysConfigGo.put("traceConfig", new GenericObject(newConfig));
            config.setExtension(sysConfigGo);
            s.checkinObject(config);
        }
        else { // should never get here
            setError("Unknown command in TraceConfigForm.process(): " + command );
            nextUrl = null;
        }
        return nextUrl;
    }

    /**
     * Parameters that process handles itself, so they are not copied as configuration attributes.
     */
    private static ArrayList _ignoreList = new ArrayList();
    static {
        _ignoreList.add("isLogging");
        _ignoreList.add("id");
        _ignoreList.add("command");
    }

    /**
     * Joins a level and a subcall choice: "3" with "2" gives "3,subcalls=2", while null, empty or
     * "none" gives "3". parseTraceSettings splits this format back apart.
     */
    private String buildLevelSetting(String level, String stickyLevel) {
        String result = level;

        if ((stickyLevel != null) && (stickyLevel.length() > 0)
                && (!stickyLevel.equals("none")))
        {
            result += "," + SETTING_STICKY + "=" + stickyLevel;
        }

        return result;
    }

    /**
     * Keeps each row from 0 to 9 that has a non-empty name and a non-empty level, mapping the name
     * to its setting string. A repeated name keeps the later row. Returns null rather than an
     * empty map when no row qualifies; generate relies on this to fall back to the stored values.
     */
    private Map buildMethodMap(HttpServletRequest req) {
        HashMap map = null;
        for (int i=0;i < 10; i++) {

            String stickyLevel = req.getParameter(STICKY_VALUE + "." + i);

            String n = LEVEL_VALUE + "." + i;
            String level = req.getParameter(n);

            String m = LEVEL_NAME + "." + i;
            String method = req.getParameter(m);
            if (method != null && method.length() > 0
                    && level != null && level.length() > 0)
            {
                if (map == null) {
                    map = new HashMap();
                }
                map.put(method, buildLevelSetting(level, stickyLevel));
            }
        }
        return map;
    }

    /**
     * Uses the same row filter as buildMethodMap and checks each name with validate. It logs the
     * unknown names as one comma-separated line and returns them, or returns null when every name
     * is found.
     */
    private List validateTracedMethods(HttpServletRequest req) {

        final String METHOD = "validateTracedMethods";
        TRACE.entry2(METHOD);

        ArrayList invalidMethods = null;

        for (int i=0;i < 10; i++) {
            String n = LEVEL_VALUE + "." + i;
            String level = req.getParameter(n);
            String m = LEVEL_NAME + "." + i;
            String method = req.getParameter(m);

            // Validate if value has been entered
            boolean trace = (method != null && method.length() > 0
                         && level != null && level.length() > 0);
            if ( trace ) {
                // test if method specified is valid
                if ( !validate(method) ) {
                    if (invalidMethods == null) {
                        invalidMethods = new ArrayList();
                    }
                    invalidMethods.add(method);
                }
            }
        }
        if (invalidMethods != null) {
            Iterator iter = invalidMethods.iterator();
            StringBuffer buf = new StringBuffer();
            while (iter.hasNext()) {
                if (buf.length() == 0) {
                    buf.append("Unknown package/class/method name: ");
                }
                else {
                    buf.append(", ");
                }
                buf.append(iter.next());
            }

           TRACE.info1(METHOD, buf.toString());
        }

        TRACE.exit2(METHOD);
        return invalidMethods;
    }

    /**
     * Validate class/method is loadable
     * @param name classname#methodname or className
     * @return boolean true if found, false otherwise
     */
    private static boolean validate(String name) {

        // The three checks run in order; each runs only if the earlier ones failed, and a failure
        // in one does not stop the next.
        final String METHOD = "validate";

        if ( TRACE.level2(METHOD) ) {
            TRACE.entry(0,METHOD, "name=" + name);
        }

        boolean ret = false;

        // 1. Test if class contains a method
        try {
            if ( !ret ) {
                int idx = 0;
                // A name with "#" matches if the class before the "#" declares a method with
                // exactly that name. Inherited methods are not in getDeclaredMethods, and
                // overloads are not told apart.
                if ( (idx=name.indexOf('#')) != -1 ) {
                    String cls = name.substring(0,idx);
                    String mth = name.substring(idx+1);
                    if ( TRACE.level3(METHOD)) {
                        TRACE.info(0,METHOD, "cls=" + cls);
                        TRACE.info(0,METHOD, "mth=" + mth);
                    }

                    // Any Throwable from loading or reflection, linkage errors included, counts as
                    // not found.
                    Class cl = Class.forName(cls);
                    Method[] mths = cl.getDeclaredMethods();
                    for (int i=0;mths!=null&&!ret&&i<mths.length; i++) {
                        String foundMethodName = mths[i].getName();
                        if ( TRACE.level4(METHOD) ) {
                            TRACE.info(0,METHOD,"mths["+i+"]=" + foundMethodName);
                        }
                        if ( mth.equals(foundMethodName) ) {
                            ret = true;
                        }
                    }
                }
            }
        }
        catch(Throwable t) {
            // Assume Not found
            TRACE.info1(METHOD, t.toString());
        }

        // 2. Check if class
        try {
            // The whole name is then tried as a class; a "Cls#m" form always fails here.
            if ( !ret ) {
                if ( Class.forName(name) != null ) {
                    ret = true;
                }
            }
        }
        catch(Throwable t) {
            // Assume Not found
            TRACE.info1(METHOD, t.toString());
        }

        // 3. Check if package
        try {
            if ( !ret ) {
                // Package.getPackage knows only packages defined by the caller's class loader,
                // which in practice means one of their classes was already loaded. The Test
                // message therefore mentions classes not loaded yet.
                if ( Package.getPackage(name) != null ) {
                    ret = true;
                }
            }
        }
        catch(Throwable t) {
            // Assume Not found
            TRACE.info1(METHOD, t.toString());
        }

        TRACE.exit2(METHOD,ret);
        return ret;
    }
}
