/*
 * Builds a one-table report of every repository object of a chosen type from task variables. It
 * writes the report as an XML string, with a preamble holding title and date and one section whose
 * columns are the chosen attributes. It then turns that string into a Report object. The same
 * report is stored twice, as an extended result of the context and as the task's own "report"
 * result. The static PDF getters read the task's PDF variables and fall back to renderer defaults.
 */
package com.garrefen.report;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.task.Executor;
import com.garrefen.task.TaskContext;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.PdfReportRenderer;
import com.garrefen.util.Report;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * A report task: a table of the repository objects of one type, one
 * row per object, one column per attribute. The report is the task's
 * "report" result and its extended result, which ReportServlet sends
 * as CSV or PDF with the PDF options of the task.
 *
 * Task variables: objectType (a type name), attributes (names, a list
 * or comma separated; the object name when none), title, and the PDF
 * options pdfFontName, pdfOrientation, pdfPageSize, pdfFontEmbedded.
 */
public class BaseReportTask extends Executor {

    public static final String code_id =
        "$Id: BaseReportTask.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String VAR_OBJECT_TYPE = "objectType";
    public static final String VAR_ATTRIBUTES = "attributes";
    public static final String VAR_TITLE = "title";
    public static final String VAR_PDF_FONT = "pdfFontName";
    public static final String VAR_PDF_ORIENTATION = "pdfOrientation";
    public static final String VAR_PDF_PAGESIZE = "pdfPageSize";
    public static final String VAR_PDF_EMBED = "pdfFontEmbedded";

    /** Name of the attribute that is the object name. */
    static final String NAME = "name";

    public void execute(TaskContext context, TaskInstance task) throws GarrefenException {
        // Without a known object type the task fails before any output is built.
        Type type = Type.findType(Util.toString(task.getVariable(VAR_OBJECT_TYPE)));
        if (type == null)
            throw new GarrefenException(new Message("Report task " + task.getName() + " names no object type"));
        List attrs = getAttributes(task);
        String title = Util.toString(task.getVariable(VAR_TITLE));
        if (title == null)
            title = task.getName();

        StringBuffer b = new StringBuffer();
        b.append("<Report>\n<preamble>\n");
        XmlUtil.addElement(b, 1, "title", title);
        XmlUtil.addElement(b, 1, "date", Util.getCanonicalDateString(new Date()));
        b.append("</preamble>\n<section>\n");
        XmlUtil.addElement(b, 1, "title", type.getName());
        b.append("<table>\n<columns>\n");
        for (int i = 0; i < attrs.size(); i++)
            XmlUtil.addElement(b, 2, "col", (String)attrs.get(i));
        b.append("</columns>\n<rows>\n");
        // No filter is passed, so every object of the type is read.
        QueryResult qr = context.getLighthouseContext().getObjects(type, null);
        int count = 0;
        // A terminate request ends the loop early. The report is still built and saved with the
        // rows read so far.
        while (qr != null && qr.hasNext() && !isTerminateRequested()) {
            QueryResultRow row = qr.next();
            b.append("<row>\n");
            for (int i = 0; i < attrs.size(); i++) {
                String attr = (String)attrs.get(i);
                // The "name" column comes from the row's name, not from an attribute lookup.
                Object value = NAME.equals(attr) ? row.getName() : getValue(row, attr);
                // Missing values become empty cells, so each row keeps as many cols as there are
                // columns.
                XmlUtil.addElement(b, 2, "col", (value != null) ? Util.toString(value) : "");
            }
            b.append("</row>\n");
            count++;
        }
        b.append("</rows>\n</table>\n</section>\n</Report>\n");

        // The XML text is parsed back through the object factory to get a Report instance.
        Report report = (Report)XmlObjectFactory.create(b.toString());
        GarrefenResult res = new GarrefenResult();
        res.addResult("report", report);
        context.addExtendedResult(res);
        task.getResult().addResult("report", report);
        // For example, 12 rows of a type named User give "12 User objects reported".
        task.getResult().addMessage(new Message(count + " " + type.getName() + " objects reported"));
    }

    static List getAttributes(TaskInstance task) {
        // A list value is copied as given. Any other value is split on commas, trimmed, and blank
        // names are dropped, so " a, ,b" gives [a, b].
        Object o = task.getVariable(VAR_ATTRIBUTES);
        List attrs = new ArrayList();
        if (o instanceof List)
            attrs.addAll((List)o);
        else if (o != null) {
            String[] names = o.toString().split(",");
            for (int i = 0; i < names.length; i++)
                if (names[i].trim().length() > 0)
                    attrs.add(names[i].trim());
        }
        // With no usable names, the report has the single column "name".
        if (attrs.size() == 0)
            attrs.add(NAME);
        return attrs;
    }

    /** A summary attribute of the object of the row, else of the row. */
    static Object getValue(QueryResultRow row, String attr) throws GarrefenException {
        Object value = null;
        // Summary attributes of the row's object take priority, and the row's own attribute is
        // used only when that gives null.
        if (row.getObject() != null && row.getObject().getSummaryAttributes() != null)
            value = row.getObject().getSummaryAttributes().getValue(attr);
        if (value == null)
            value = row.getAttribute(attr);
        return value;
    }

    static Properties getDefaults() {
        return PdfReportRenderer.getDefaultPdfProperties();
    }

    /**
     * Each PDF getter uses the task variable when set. Otherwise it falls back to the renderer's
     * default font, portrait orientation or letter page size.
     */
    public static String getPdfFontName(TaskInstance task) {
        Object o = task.getVariable(VAR_PDF_FONT);
        return (o != null) ? o.toString() : getDefaults().getProperty(PdfReportRenderer.FONT_PROP);
    }

    public static String getPdfOrientation(TaskInstance task) {
        Object o = task.getVariable(VAR_PDF_ORIENTATION);
        return (o != null) ? o.toString() : PdfReportRenderer.ORIENTATION_PORTRAIT;
    }

    public static String getPdfPageSize(TaskInstance task) {
        Object o = task.getVariable(VAR_PDF_PAGESIZE);
        return (o != null) ? o.toString() : PdfReportRenderer.PAGESIZE_LETTER;
    }

    public static Boolean getPdfFontIsEmbedded(TaskInstance task) {
        // Embedding is whatever Util.getBoolean makes of the variable, including when it is unset.
        return Boolean.valueOf(Util.getBoolean(task.getVariable(VAR_PDF_EMBED)));
    }
}
