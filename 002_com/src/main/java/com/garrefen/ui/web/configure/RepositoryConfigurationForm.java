/*
 * Builds and handles an administration page that shows repository configuration settings and saves
 * changes to them. generate() loads the RepositoryConfiguration view through the session, checks
 * the configuration-modify permission, and lays out a four-column table plus a Save button. The
 * columns are setting label, default value, current value and an editable new value. process()
 * runs the superclass processing first. On the Save command it reads each new-value request
 * parameter, writes the nonnegative ones into the same cached view and checks that view back in.
 * The lock timeout is entered as a number plus a unit and stored in milliseconds.
 */
package com.garrefen.ui.web.configure;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.Panel;
import com.garrefen.ui.util.html.Select;
import com.garrefen.ui.util.html.SimpleTable;
import com.garrefen.ui.util.html.Text;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Relies on PageProcessor for the request state, page state and command detection; generate and
 * process both work on the view cached in _rcView.
 */
public class RepositoryConfigurationForm
    extends PageProcessor
{
    public static final String code_id =
        "$Id: RepositoryConfigurationForm.java,v 1.5 2008/11/05 21:57:34 devuser Exp $";

    /**
     * Used only as the name under which the trace object is obtained.
     */
    private static final String CLASS =
        "com.garrefen.ui.web.configure.RepositoryConfigurationForm";

    /** Trace object for debugging **/
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Each constant is both a request parameter name (the new-value field) and an attribute key in
     * the repository configuration view; the matching *_DEFAULT key reads that setting's default
     * from the same view.
     */
    private static interface Field {
        /**
         * Suffix appended to a setting key to form its default key, so blockRowsList becomes
         * blockRowsListDefault.
         */
        public static final String DEFAULT = "Default";

        public static final String BLOCK_ROWS_LIST = "blockRowsList";
        public static final String BLOCK_ROWS_LIST_DEFAULT = "blockRowsList" + DEFAULT;

        public static final String BLOCK_ROWS_GET = "blockRowsGet";
        public static final String BLOCK_ROWS_GET_DEFAULT = "blockRowsGet" + DEFAULT;

        public static final String LOCK_TIMEOUT_MILLIS = "lockTimeoutMillis";
        public static final String LOCK_TIMEOUT_MILLIS_DEFAULT = "lockTimeoutMillis" + DEFAULT;
        /**
         * These two are form parameter names only; process combines them into the single
         * LOCK_TIMEOUT_MILLIS value and never reads a lockTimeoutMillis parameter.
         */
        public static final String LOCK_TIMEOUT_NUMBER = "lockTimeoutNumber";
        public static final String LOCK_TIMEOUT_UNIT = "lockTimeoutUnit";

        public static final String MAX_CONCURRENT_CONNECTIONS = "maxConcurrentConnections";
        public static final String MAX_CONCURRENT_CONNECTIONS_DEFAULT = "maxConcurrentConnections" + DEFAULT;

        public static final String MAX_LOG_ACCTATTRCHANGES_LENGTH = "maxLogAcctAttrChangesLength";
        public static final String MAX_LOG_ACCTATTRCHANGES_LENGTH_DEFAULT = "maxLogAcctAttrChangesLength" + DEFAULT;

        public static final String MAX_LOG_MESSAGE_LENGTH = "maxLogMessageLength";
        public static final String MAX_LOG_MESSAGE_LENGTH_DEFAULT = "maxLogMessageLength" + DEFAULT;

        public static final String MAX_LOG_XML_LENGTH = "maxLogXmlLength";
        public static final String MAX_LOG_XML_LENGTH_DEFAULT = "maxLogXmlLength" + DEFAULT;

        public static final String MAX_LOG_ACCT_ATTR_VALUE_LENGTH = "maxLogAcctAttrLength";
        public static final String MAX_LOG_ACCT_ATTR_VALUE_LENGTH_DEFAULT = "maxLogAcctAttrLength" + DEFAULT;

        public static final String MAX_LOG_PARM_VALUE_LENGTH = "maxLogParmValueLength";
        public static final String MAX_LOG_PARM_VALUE_LENGTH_DEFAULT = "maxLogParmValueLength" + DEFAULT;

        public static final String MAX_XML_LENGTH = "maxXmlLength";
        public static final String MAX_XML_LENGTH_DEFAULT = "maxXmlLength" + DEFAULT;

        public static final String MAX_SUMMARY_LENGTH = "maxSummaryLength";
        public static final String MAX_SUMMARY_LENGTH_DEFAULT = "maxSummaryLength" + DEFAULT;

        public static final String OPTIMIZE_REPLACE_ATTRIBUTES = "optimizeReplaceAttributes";
        public static final String OPTIMIZE_REPLACE_ATTRIBUTES_DEFAULT = "optimizeReplaceAttributes" + DEFAULT;

        public static final String MAX_INLIST = "maxInList";
        public static final String MAX_INLIST_DEFAULT = "maxInList" + DEFAULT;

        public static final String MAX_DELSET = "maxDelSet";
        public static final String MAX_DELSET_DEFAULT = "maxDelSet" + DEFAULT;

        public static final String MC_DB_CALL = "mcDBCall";
        public static final String MC_DB_CALL_DEFAULT = "mcDBCall" + DEFAULT;

        public static final String MC_DELETE_ATTRVAL = "mcDeleteAttrval";
        public static final String MC_DELETE_ATTRVAL_DEFAULT = "mcDeleteAttrval" + DEFAULT;

        public static final String MC_INSERT_ATTRVAL = "mcInsertAttrval";
        public static final String MC_INSERT_ATTRVAL_DEFAULT = "mcInsertAttrval" + DEFAULT;

        public static final String MC_UPDATE_ATTRVAL = "mcUpdateAttrval";
        public static final String MC_UPDATE_ATTRVAL_DEFAULT = "mcUpdateAttrval" + DEFAULT;
    }

    /**
     * Unit keys given to the lock timeout unit select; the same four strings are compared in
     * process to choose the millisecond multiplier, so the two places must stay in step.
     */
    private static final List DURATION_UNIT_CHOICES;

    static {
        DURATION_UNIT_CHOICES = new ArrayList();
        DURATION_UNIT_CHOICES.add("UI_DURATION_UNIT_HOURS");
        DURATION_UNIT_CHOICES.add("UI_DURATION_UNIT_HOURS");
        DURATION_UNIT_CHOICES.add("UI_DURATION_UNIT_MINUTES");
        DURATION_UNIT_CHOICES.add("UI_DURATION_UNIT_MINUTES");
        DURATION_UNIT_CHOICES.add("UI_DURATION_UNIT_SECONDS");
        DURATION_UNIT_CHOICES.add("UI_DURATION_UNIT_SECONDS");
        DURATION_UNIT_CHOICES.add("UI_DURATION_UNIT_MILLISECONDS");
        DURATION_UNIT_CHOICES.add("UI_DURATION_UNIT_MILLISECONDS");
    }

    /**
     * Holds the fetched configuration view; null until getRepositoryConfiguration first runs, and
     * formatMaxConnections reads it directly, so it must be loaded before that method is called.
     */
    GenericObject _rcView;

    GenericObject getRepositoryConfiguration(Session session)
        throws GarrefenException
    {
        String METHOD = "getRepositoryConfiguration";
        if (TRACE.level2(METHOD)) {
            TRACE.entry(0, METHOD, "session=" + session);
            TRACE.variable3(METHOD, "_rcView=", _rcView);
        }

        // The view is fetched once with null options and then reused for the life of this object,
        // so later calls return the same instance even if the stored configuration changed
        // meanwhile.
        if (_rcView == null) {
            _rcView = session.getView("RepositoryConfiguration", (Map)null);
        }

        TRACE.exit2(METHOD, _rcView);
        return _rcView;
    }

    public HtmlPage generate()
        throws GarrefenException
    {
        String METHOD = "generate";
        TRACE.entry1(METHOD);

        RequestState req = getRequestState();
        Session session = req.getGarrefenSession();

        // Loading the view here also fills _rcView, which formatMaxConnections needs further down.
        GenericObject rcv = getRepositoryConfiguration(session);
        // The page is only built once this permission check has returned.
        session.checkPermission(Type.CONFIGURATION, Right.MODIFY);

        HtmlPage page = new HtmlPage();
        transferPageState(page);

        EditForm form = new EditForm();
        page.add(form);

        // The column order must match the cell order produced by getSettingRow: name, default,
        // current, new.
        SimpleTable settings = new SimpleTable();
        settings.addColumn(new Label("UI_CONFIGURE_REPOSITORY_SETTING_NAME"));
        settings.addColumn(new Label("UI_CONFIGURE_REPOSITORY_SETTING_DEFAULT"));
        settings.addColumn(new Label("UI_CONFIGURE_REPOSITORY_SETTING_CURRENT"));
        settings.addColumn(new Label("UI_CONFIGURE_REPOSITORY_SETTING_NEW"));
        form.add(settings);

        // Default and current lock timeouts are stored as long milliseconds and shown through
        // Util.formatTimeInterval rather than as raw numbers.
        List lockTimeoutRow = getSettingRow(Field.LOCK_TIMEOUT_MILLIS,
                                            "UI_CONFIGURE_REPOSITORY_LOCK_TIMEOUT_MILLIS",
                                            "UI_CONFIGURE_REPOSITORY_LOCK_TIMEOUT_MILLIS_HELP",
                                            Util.formatTimeInterval(rcv.getLong(Field.LOCK_TIMEOUT_MILLIS_DEFAULT)),
                                            Util.formatTimeInterval(rcv.getLong(Field.LOCK_TIMEOUT_MILLIS)));

        Text newValue = new Text();
        newValue.setName(Field.LOCK_TIMEOUT_NUMBER);
        // Only the count goes here; the unit comes from the select beside it.
        newValue.setSize(2);

        Select newUnit = new Select();
        newUnit.setName(Field.LOCK_TIMEOUT_UNIT);
        // When the page is redisplayed after a submit, the unit chosen by the user stays selected;
        // otherwise minutes is preselected.
        String newUnitValue = req.getParameter(Field.LOCK_TIMEOUT_UNIT);
        if (newUnitValue == null) {
            newUnitValue = "UI_DURATION_UNIT_MINUTES";
        }
        newUnit.setValue(newUnitValue);
        newUnit.setValueMap(DURATION_UNIT_CHOICES);

        Panel newLockTimeout = new Panel();
        newLockTimeout.setHorizontal(true);
        newLockTimeout.add(newValue);
        newLockTimeout.add(newUnit);

        // Replaces the fourth cell (index size-1, which is 3), the plain Text named
        // lockTimeoutMillis, with the number-plus-unit panel, so the browser submits
        // lockTimeoutNumber and lockTimeoutUnit instead.
        lockTimeoutRow.set(lockTimeoutRow.size() - 1, newLockTimeout);
        settings.add(lockTimeoutRow);

        addSettingRow(settings,
                      Field.BLOCK_ROWS_LIST,
                      "UI_CONFIGURE_REPOSITORY_BLOCK_ROWS_LIST",
                      "UI_CONFIGURE_REPOSITORY_BLOCK_ROWS_LIST_HELP",
                      Util.toString(rcv.getInt(Field.BLOCK_ROWS_LIST_DEFAULT)),
                      Util.toString(rcv.getInt(Field.BLOCK_ROWS_LIST)));

        addSettingRow(settings,
                      Field.BLOCK_ROWS_GET,
                      "UI_CONFIGURE_REPOSITORY_BLOCK_ROWS_GET",
                      "UI_CONFIGURE_REPOSITORY_BLOCK_ROWS_GET_HELP",
                      Util.toString(rcv.getInt(Field.BLOCK_ROWS_GET_DEFAULT)),
                      Util.toString(rcv.getInt(Field.BLOCK_ROWS_GET)));

        // Both cells go through formatMaxConnections, so the default cell always gets the no-limit
        // suffix, and the current cell gets it only when it equals the default. For example, with
        // a default of 0 and a current value of 10, the cells read "0 <suffix>" and "10".
        List maxConnectionsRow = getSettingRow(Field.MAX_CONCURRENT_CONNECTIONS,
                                               "UI_CONFIGURE_REPOSITORY_MAX_CONCURRENT_CONNECTIONS",
                                               "UI_CONFIGURE_REPOSITORY_MAX_CONCURRENT_CONNECTIONS_HELP",
                                               formatMaxConnections(rcv.getInt(Field.MAX_CONCURRENT_CONNECTIONS_DEFAULT), req),
                                               formatMaxConnections(rcv.getInt(Field.MAX_CONCURRENT_CONNECTIONS), req));
        settings.add(maxConnectionsRow);

        addSettingRow(settings,
                      Field.MAX_XML_LENGTH,
                      "UI_CONFIGURE_REPOSITORY_MAX_XML_LENGTH",
                      "UI_CONFIGURE_REPOSITORY_MAX_XML_LENGTH_HELP",
                      Util.toString(rcv.getInt(Field.MAX_XML_LENGTH_DEFAULT)),
                      Util.toString(rcv.getInt(Field.MAX_XML_LENGTH)));

        addSettingRow(settings,
                      Field.MAX_SUMMARY_LENGTH,
                      "UI_CONFIGURE_REPOSITORY_MAX_SUMMARY_LENGTH",
                      "UI_CONFIGURE_REPOSITORY_MAX_SUMMARY_LENGTH_HELP",
                      Util.toString(rcv.getInt(Field.MAX_SUMMARY_LENGTH_DEFAULT)),
                      Util.toString(rcv.getInt(Field.MAX_SUMMARY_LENGTH)));

		// Read with getInt and shown as a number, so the new value is typed as an integer like the
		// other settings.
		addSettingRow(settings,
		              Field.OPTIMIZE_REPLACE_ATTRIBUTES,
		              "UI_CONFIGURE_REPOSITORY_OPTIMIZE_REPLACE_ATTRIBUTES",
		              "UI_CONFIGURE_REPOSITORY_OPTIMIZE_REPLACE_ATTRIBUTES_HELP",
		              Util.toString(rcv.getInt(Field.OPTIMIZE_REPLACE_ATTRIBUTES_DEFAULT)),
		              Util.toString(rcv.getInt(Field.OPTIMIZE_REPLACE_ATTRIBUTES)));
        
		addSettingRow(settings,
		              Field.MAX_INLIST,
		              "UI_CONFIGURE_REPOSITORY_MAX_INLIST",
		              "UI_CONFIGURE_REPOSITORY_MAX_INLIST_HELP",
		              Util.toString(rcv.getInt(Field.MAX_INLIST_DEFAULT)),
		              Util.toString(rcv.getInt(Field.MAX_INLIST)));

		addSettingRow(settings,
		              Field.MAX_DELSET,
		              "UI_CONFIGURE_REPOSITORY_MAX_DELSET",
		              "UI_CONFIGURE_REPOSITORY_MAX_DELSET_HELP",
		              Util.toString(rcv.getInt(Field.MAX_DELSET_DEFAULT)),
		              Util.toString(rcv.getInt(Field.MAX_DELSET)));
		        
    	// The remaining rows follow the same pattern: default and current ints are read from the
    	// view, and the editable field is named after the setting key that process reads back.
    	addSettingRow(settings,
    	              Field.MC_DB_CALL,
    	              "UI_CONFIGURE_REPOSITORY_MC_DB_CALL",
    	              "UI_CONFIGURE_REPOSITORY_MC_DB_CALL_HELP",
    	              Util.toString(rcv.getInt(Field.MC_DB_CALL_DEFAULT)),
    	              Util.toString(rcv.getInt(Field.MC_DB_CALL)));

    	addSettingRow(settings,
              Field.MC_DELETE_ATTRVAL,
              "UI_CONFIGURE_REPOSITORY_MC_DELETE_ATTRVAL",
              "UI_CONFIGURE_REPOSITORY_MC_DELETE_ATTRVAL_HELP",
              Util.toString(rcv.getInt(Field.MC_DELETE_ATTRVAL_DEFAULT)),
              Util.toString(rcv.getInt(Field.MC_DELETE_ATTRVAL)));

    	addSettingRow(settings,
              Field.MC_INSERT_ATTRVAL,
              "UI_CONFIGURE_REPOSITORY_MC_INSERT_ATTRVAL",
              "UI_CONFIGURE_REPOSITORY_MC_INSERT_ATTRVAL_HELP",
              Util.toString(rcv.getInt(Field.MC_INSERT_ATTRVAL_DEFAULT)),
              Util.toString(rcv.getInt(Field.MC_INSERT_ATTRVAL)));

    	addSettingRow(settings,
              Field.MC_UPDATE_ATTRVAL,
              "UI_CONFIGURE_REPOSITORY_MC_UPDATE_ATTRVAL",
              "UI_CONFIGURE_REPOSITORY_MC_UPDATE_ATTRVAL_HELP",
              Util.toString(rcv.getInt(Field.MC_UPDATE_ATTRVAL_DEFAULT)),
              Util.toString(rcv.getInt(Field.MC_UPDATE_ATTRVAL)));

        // The button name must match the isCommand("Save") test in process, or submissions will
        // not be saved.
        form.addButton(new Button("Save", "UI_SAVE_LABEL"));

        TRACE.exit1(METHOD);
        return page;
    }

    /**
     * Formats a connection count as text and appends the localized no-limit label when the value
     * equals the default held in _rcView. It reads _rcView without loading it, so callers must
     * have called getRepositoryConfiguration first.
     */
    private String formatMaxConnections(int max, RequestState req)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(Util.toString(max));
        if (max == _rcView.getInt(Field.MAX_CONCURRENT_CONNECTIONS_DEFAULT)) {
            sb.append(" ");
            sb.append(req.getLocalizedString("UI_CONFIGURE_REPOSITORY_MAX_CONCURRENT_CONNECTIONS_NO_LIMIT"));
        }
        return sb.toString();
    }

    /**
     * Convenience wrapper that builds a row with getSettingRow and appends it to the table
     * directly; used when no cell needs replacing.
     */
    private void addSettingRow(SimpleTable settings,
                               String settingName,
                               String settingMsgKey,
                               String settingHelpKey,
                               String defaultValue,
                               String currentValue)
        throws GarrefenException
    {
        settings.add(getSettingRow(settingName, settingMsgKey, settingHelpKey, defaultValue, currentValue));
    }

    /**
     * Returns a mutable list of four cells: a label with help text, two read-only text fields for
     * the default and current values, and an empty editable field. Only the last cell is given a
     * name, so it is the only one whose value comes back as a request parameter. Callers may swap
     * that last cell, as generate does for the lock timeout.
     */
    private List getSettingRow(String settingName,
                               String settingMsgKey,
                               String settingHelpKey,
                               String defaultValue,
                               String currentValue)
        throws GarrefenException
    {
        List settingRow = new ArrayList();

        Label labelName = new Label(settingMsgKey);
        labelName.setHelp(settingHelpKey);
        labelName.setPad(0);
        settingRow.add(labelName);

        Text textDefault = new Text();
        textDefault.setSize(8);
        textDefault.setReadOnly(true);
        textDefault.setValue(defaultValue);
        settingRow.add(textDefault);

        Text textCurrent = new Text();
        textCurrent.setSize(8);
        textCurrent.setReadOnly(true);
        textCurrent.setValue(currentValue);
        settingRow.add(textCurrent);

        Text textNew = new Text();
        textNew.setName(settingName);
        textNew.setSize(8);
        settingRow.add(textNew);

        return settingRow;
    }

    /**
     * Handles the form submission and returns the next URL from the superclass unchanged. Settings
     * are written only when the Save command was issued.
     */
    public String process(RequestState req)
        throws GarrefenException
    {
        String METHOD = "process";
        TRACE.entry1(METHOD);

        // The superclass runs first, since the isCommand check below depends on state it sets up
        // from the request.
        String nextUrl = super.process(req);

        Session session = req.getGarrefenSession();

        if (isCommand("Save")) {
            try {
                // Reuses the view cached by generate when this object already loaded it; otherwise
                // fetches it now.
                GenericObject rcv = getRepositoryConfiguration(session);

                // -1 marks "no new value"; it stays -1 unless a number and a recognized unit are
                // both present.
                long newLockTimeoutMillis = -1L;
                String value = req.getParameter(Field.LOCK_TIMEOUT_NUMBER);
                long number = Util.atol(value, -1);
                String unit = req.getParameter(Field.LOCK_TIMEOUT_UNIT);

                // A count of 0 is accepted, because the test is greater than -1. A missing or
                // unparsable number falls back to -1 and is skipped, as is an empty unit.
                if ((number > -1L) && (Util.length(unit) > 0)) {
                    // For example, number 5 with minutes gives 5 * 60 * 1000 = 300000 ms, and with
                    // hours 5 * 3600000 = 18000000 ms.
                    if ("UI_DURATION_UNIT_HOURS".equals(unit)) {
                        newLockTimeoutMillis = number * 60L * 60L * 1000L;
                    }
                    else if ("UI_DURATION_UNIT_MINUTES".equals(unit)) {
                        newLockTimeoutMillis = number * 60L * 1000L;
                    }
                    else if ("UI_DURATION_UNIT_SECONDS".equals(unit)) {
                        newLockTimeoutMillis = number * 1000L;
                    }
                    else if ("UI_DURATION_UNIT_MILLISECONDS".equals(unit)) {
                        newLockTimeoutMillis = number;
                    }
                    // An unrecognized unit string matches no branch and leaves -1, so the stored
                    // timeout is kept.
                    if (newLockTimeoutMillis > -1L) {
                        rcv.put(Field.LOCK_TIMEOUT_MILLIS, newLockTimeoutMillis);
                    }
                }
                if (TRACE.level3(METHOD)) {
                    TRACE.info(0, METHOD,
                               Field.LOCK_TIMEOUT_MILLIS + " value=" + value + ", " +
                               Field.LOCK_TIMEOUT_MILLIS + " number=" + number + ", " +
                               Field.LOCK_TIMEOUT_MILLIS + " unit=" + unit + ", " +
                               "newLockTimeoutMillis=" + newLockTimeoutMillis);
                }

                // Each setting below uses the same rule: the parameter is parsed with a -1
                // fallback, and only values of 0 or more are written. A blank field therefore
                // leaves the current setting unchanged rather than clearing it.
                value = req.getParameter(Field.BLOCK_ROWS_GET);
                int newBlockRowsGet = Util.atoi(value, -1);
                if (newBlockRowsGet > -1) {
                    rcv.put(Field.BLOCK_ROWS_GET, newBlockRowsGet);
                }
                if (TRACE.level3(METHOD)) {
                    TRACE.info(0, METHOD, Field.BLOCK_ROWS_GET + " value=" + value + ", " +
                               "newBlockRowsGet=" + newBlockRowsGet);
                }

                value = req.getParameter(Field.BLOCK_ROWS_LIST);
                int newBlockRowsList = Util.atoi(value, -1);
                if (newBlockRowsList > -1) {
                    rcv.put(Field.BLOCK_ROWS_LIST, newBlockRowsList);
                }
                if (TRACE.level3(METHOD)) {
                    TRACE.info(0, METHOD, Field.BLOCK_ROWS_LIST + " value=" + value + ", " +
                               "newBlockRowsList=" + newBlockRowsList);
                }

                value = req.getParameter(Field.MAX_CONCURRENT_CONNECTIONS);
                int newMaxConcurrentConnections = Util.atoi(value, -1);
                if (newMaxConcurrentConnections > -1) {
                    rcv.put(Field.MAX_CONCURRENT_CONNECTIONS, newMaxConcurrentConnections);
                }
                if (TRACE.level3(METHOD)) {
                    TRACE.info(0, METHOD, Field.MAX_CONCURRENT_CONNECTIONS + " value=" + value + ", " +
                            "newMaxConcurrentConnections=" + newMaxConcurrentConnections);
                }

                value = req.getParameter(Field.MAX_XML_LENGTH);
                int newMaxXmlLength = Util.atoi(value, -1);
                if (newMaxXmlLength > -1) {
                    rcv.put(Field.MAX_XML_LENGTH, newMaxXmlLength);
                }
                if (TRACE.level3(METHOD)) {
                    TRACE.info(0, METHOD, Field.MAX_XML_LENGTH + " value=" + value + ", " +
                               "newMaxXmlLength=" + newMaxXmlLength);
                }

                value = req.getParameter(Field.MAX_SUMMARY_LENGTH);
                int newMaxSummaryLength = Util.atoi(value, -1);
                if (newMaxSummaryLength > -1) {
                    rcv.put(Field.MAX_SUMMARY_LENGTH, newMaxSummaryLength);
                }
                if (TRACE.level3(METHOD)) {
                    TRACE.info(0, METHOD, Field.MAX_SUMMARY_LENGTH + " value=" + value + ", " +
                               "newMaxSummaryLength=" + newMaxSummaryLength);
                }

                // No range check is applied here beyond nonnegativity; any value of 0 or more is
                // stored as typed.
                value = req.getParameter(Field.OPTIMIZE_REPLACE_ATTRIBUTES);
                int newOptimizeReplaceAttributes = Util.atoi(value, -1);
                if (newOptimizeReplaceAttributes > -1) {
                    rcv.put(Field.OPTIMIZE_REPLACE_ATTRIBUTES, newOptimizeReplaceAttributes);
                }

                value = req.getParameter(Field.MAX_INLIST);
                int newMaxInList = Util.atoi(value, -1);
                if (newMaxInList > -1) {
                    rcv.put(Field.MAX_INLIST, newMaxInList);
                }

                value = req.getParameter(Field.MAX_DELSET);
                int newMaxDelSet = Util.atoi(value, -1);
                if (newMaxDelSet > -1) {
                    rcv.put(Field.MAX_DELSET, newMaxDelSet);
                }

                // Parameter names here are the same keys used for the editable fields in generate,
                // so renaming a Field constant changes both ends at once.
                value = req.getParameter(Field.MC_DB_CALL);
                int newMCDBCall = Util.atoi(value, -1);
                if (newMCDBCall > -1) {
                    rcv.put(Field.MC_DB_CALL, newMCDBCall);
                }
                if (TRACE.level3(METHOD)) {
                    TRACE.info(0, METHOD, Field.MC_DB_CALL + " value=" + value + ", " +
                               "newMCDBCall=" + newMCDBCall);
                }

                value = req.getParameter(Field.MC_DELETE_ATTRVAL);
                int newMCDeleteAttrVal = Util.atoi(value, -1);
                if (newMCDeleteAttrVal > -1) {
                    rcv.put(Field.MC_DELETE_ATTRVAL, newMCDeleteAttrVal);
                }
                if (TRACE.level3(METHOD)) {
                    TRACE.info(0, METHOD, Field.MC_DELETE_ATTRVAL + " value=" + value + ", " +
                               "newMCDeleteAttrVal=" + newMCDeleteAttrVal);
                }

                value = req.getParameter(Field.MC_INSERT_ATTRVAL);
                int newMCInsertAttrVal = Util.atoi(value, -1);
                if (newMCInsertAttrVal > -1) {
                    rcv.put(Field.MC_INSERT_ATTRVAL, newMCInsertAttrVal);
                }
                if (TRACE.level3(METHOD)) {
                    TRACE.info(0, METHOD, Field.MC_INSERT_ATTRVAL + " value=" + value + ", " +
                               "newMCInsertAttrVal=" + newMCInsertAttrVal);
                }

                value = req.getParameter(Field.MC_UPDATE_ATTRVAL);
                int newMCUpdateAttrVal = Util.atoi(value, -1);
                if (newMCUpdateAttrVal > -1) {
                    rcv.put(Field.MC_UPDATE_ATTRVAL, newMCUpdateAttrVal);
                }
                if (TRACE.level3(METHOD)) {
                    TRACE.info(0, METHOD, Field.MC_UPDATE_ATTRVAL + " value=" + value + ", " +
                               "newMCUpdateAttrVal=" + newMCUpdateAttrVal);
                }

                // All changes are checked in together in one call after every parameter is
                // applied. If anything above throws, nothing is checked in.
                session.checkinView(rcv, (Map)null);
            }
            catch (Throwable th) {
                // Application and runtime exceptions are rethrown unchanged. Any other Throwable,
                // such as an Error, is wrapped in InternalError so the method can still declare
                // only GarrefenException.
                TRACE.caught1(METHOD, th);
                if (th instanceof GarrefenException) {
                    throw (GarrefenException)th;
                }
                else if (th instanceof RuntimeException) {
                    throw (RuntimeException)th;
                }
                else {
                    throw new com.garrefen.util.InternalError(th);
                }
            }
        }

        TRACE.exit1(METHOD, nextUrl);
        return nextUrl;
    }
}
