/*
 * Holds the settings of one report request as strings, with start and end dates kept as decimal
 * millisecond strings, and writes every setting as an XML attribute that parseSubclassAttributes
 * reads back under the same names. getTaskArgs converts the settings into a map of task argument
 * names, turning the date strings back into Date objects.
 */
package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Instance associated with a particular report request
 * 
 */
public class UsageReport extends PersistentObject {

    public static final String code_id = "$Id: UsageReport.java,v 1.6 2008/11/05 21:58:49 devuser Exp $";

    private String _objectType = null;
    private String _objectAction = null;

    private String _status = null;

    private String _timeLine = null;
    private String _reportType = null;
    private String _startDateString = null;
    private String _endDateString = null;

    private String _resultUnit = null;

    public UsageReport() {
        super(( IDMObjectClass ) null);
    }

    public UsageReport(String name) {
        super((IDMObjectClass)null, name);
    }

    public UsageReport(Element e) throws GarrefenException {
        super(( IDMObjectClass ) null);
        parseXml(e);
    }

    public Type getType() {
        return Type.USAGE_REPORT;
    }

    /**
     * The name is always put, even when null; dates, time line, report type and result unit are
     * put only when non-null. For example a start string "1000" becomes new Date(1000) under
     * "fromDate".
     */
    public HashMap getTaskArgs() {
        HashMap taskArgs = new HashMap();

        // Task argument names
        String FIELD_NAME = "chartName";
        String FIELD_FIXED = "fixedInterval";
        String FIELD_START_DATE = "fromDate";
        String FIELD_END_DATE = "toDate";
        String FIELD_CHART_TYPE = "type";
        String FIELD_RESULT_INTERVAL = "resultInterval";
        String FIELD_MASK = "eventMask";

        taskArgs.put(FIELD_NAME, getName());

        Date startDate = null;
        startDate = getStartDate();
        if (startDate != null) taskArgs.put(FIELD_START_DATE, startDate);

        Date endDate = null;
        endDate = getEndDate();
        if (endDate != null) taskArgs.put(FIELD_END_DATE, endDate);

        String timeLine = null;
        timeLine = getTimeLine();
        if (timeLine != null) taskArgs.put(FIELD_FIXED, timeLine);

        String reportType = null;
        reportType = getReportType();
        if (reportType != null) taskArgs.put(FIELD_CHART_TYPE, reportType);

        String resultUnit = null;
        resultUnit = getResultUnit();
        if (resultUnit != null) taskArgs.put(FIELD_RESULT_INTERVAL, resultUnit);

        // The event mask is always sent as Long 0, whatever the object type, action or status.
        long mask = 0;

        taskArgs.put(FIELD_MASK, new Long(mask));

        return taskArgs;
    }

    public String getObjectType() {
        return _objectType;
    }

    public String getAction() {
        return _objectAction;
    }

    public String getStatus() {
        return _status;
    }

    public String getReportType() {
        return _reportType;
    }

    public String getTimeLine() {
        return _timeLine;
    }

    public String getStartDateString() {
        return _startDateString;
    }

    public String getEndDateString() {
        return _endDateString;
    }

    public String getResultUnit() {
        return _resultUnit;
    }

    public void setReportType(String reportType) {
        _reportType = reportType;
    }

    public void setObjectType(String object) {
        _objectType = object;
    }

    public void setAction(String action) {
        _objectAction = action;
    }

    public void setStatus(String status) {
        _status = status;
    }

    public void setTimeLine(String tl) {
        _timeLine = tl;
    }

    public void setStartDate(Date startDate) {
        // Stores epoch milliseconds as a decimal string, for example a Date at 1000 ms becomes
        // "1000"; a null date throws NullPointerException.
        _startDateString = Long.toString(startDate.getTime());
    }

    /**
     * These private setters keep parsed strings verbatim; conversion to Date happens only when
     * getStartDate or getEndDate is called.
     */
    private void setStartDateString(String date) {
        _startDateString = date;
    }

    private void setEndDateString(String date) {
        _endDateString = date;
    }

    public Date getStartDate() {
        Date startDate = null;
        if (_startDateString != null) {
            // Throws NumberFormatException if the stored string is not a decimal long.
            Long lg = new Long(_startDateString);
            startDate = new Date(lg.longValue());
        }

        return startDate;
    }

    public void setEndDate(Date endDate) {
        _endDateString = Long.toString(endDate.getTime());

    }

    public Date getEndDate() {
        Date endDate = null;

        if (_endDateString != null) {
            Long lg = new Long(_endDateString);
            endDate = new Date(lg.longValue());
        }

        return endDate;
    }

    public void setResultUnit(String result) {
        _resultUnit = result;
    }

    // The report settings are serialized as XML attributes.
    protected void addSubclassAttributes(StringBuffer b) {

        // The XML names "Type" and "Action" hold the object type and action; every name here must
        // match the one parseSubclassAttributes reads.
        XmlUtil.addAttribute(b, "reportType",getReportType());
        XmlUtil.addAttribute(b, "Type",getObjectType());
        XmlUtil.addAttribute(b, "Action",getAction());
        XmlUtil.addAttribute(b, "Status",getStatus());
        XmlUtil.addAttribute(b, "timeLine",getTimeLine());
        XmlUtil.addAttribute(b, "startDateString",getStartDateString());
        XmlUtil.addAttribute(b, "endDateString",getEndDateString());
        XmlUtil.addAttribute(b, "resultUnit",getResultUnit());

    }

    protected void parseSubclassAttributes(Element e) throws GarrefenException {
        // A null element is ignored; otherwise each of the eight settings is read, and the common
        // elements are parsed from this same method.
        if (e != null) {
            setReportType(XmlUtil.getAttribute(e, "reportType"));
            setObjectType(XmlUtil.getAttribute(e, "Type"));
            setAction(XmlUtil.getAttribute(e, "Action"));
            setStatus(XmlUtil.getAttribute(e, "Status"));
            setTimeLine(XmlUtil.getAttribute(e, "timeLine"));
            setStartDateString(XmlUtil.getAttribute(e, "startDateString"));
            setEndDateString(XmlUtil.getAttribute(e, "endDateString"));
            setResultUnit(XmlUtil.getAttribute(e, "resultUnit"));
            parseCommonElements(e);

        }
    }
}
