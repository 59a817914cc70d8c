/*
 * Turns a report held as a DOM tree into HTML, plain text or quoted delimited lines, and hands PDF
 * output to PdfReportRenderer. The tree has a root whose preamble and section children hold
 * titles, paragraphs, tables, charts and nested sections. Each output format has its own group of
 * private process methods. They walk child elements with XmlUtil.getChildElement and
 * XmlUtil.getNextElement, skip tags they do not handle, and append to one StringBuffer passed down
 * the calls. Display text is resolved through Util.getLocalizedString with the locale fixed at
 * construction. The only mutable state is _pdfrr, which the streaming PDF methods keep across
 * calls while fragment is true and drop after a call with fragment false.
 */
package com.garrefen.util;

import com.sun.idm.chart.Chart;
import com.sun.idm.chart.ChartServlet;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.xml.XMLStreamUtils;

import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Properties;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Report renderer. Renders a report as HTML, PDF, plain text or
 * delimited text.
 */

public class ReportRenderer {

    public static final String code_id = "$Id: ReportRenderer.java,v 1.20 2008/12/09 19:51:46 builder Exp $";
    private static final String CLASS = "com.garrefen.util.ReportRenderer";
    /**
     * Keyed by CLASS; every public render method logs entry and exit through it, and the walkers
     * log each preamble or section they handle.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    /**
     * Joins the values of a multi-valued element in HTML output, and is also appended once after
     * each rendered preamble.
     */
    private static final String BR = "<br>";

    /**
     * Set once in the constructor; used for every localized string and passed to each
     * PdfReportRenderer this class creates.
     */
    private final Locale _locale;

    /**
     * The CSS class names here must match the ones the HTML walkers emit: title1 and title2 in
     * processPreamble, sec1 to sec4 in processSection, tablehdr and tablehdrtxt in processColumns,
     * tablebody and tablebodytxtwrap in processRow. Renaming a class on only one side silently
     * drops its styling. addTemplate writes these lines with a newline after each; getStyleSheet
     * joins them with none.
     */
    private static final String[] STYLE_SHEET = {
                              "<style type=\"text/css\">",
                              "<!-- ",
                              ".title1 {",
                              "font: bold 16pt helvetica, sans-serif;",
                              "}",
                              ".title2 {",
                              "font: bold 16pt helvetica, sans-serif;",
                              "}",
                              ".sec1 {",
                              "font: bold 14pt helvetica, sans-serif;",
                              "}",
                              ".sec2 {",
                              "font: bold 12pt helvetica, sans-serif;",
                              "}",
                              ".sec3 {",
                              "font: bold 10pt helvetica, sans-serif;",
                              "}",
                              ".sec4 {",
                              "font: bold 8pt helvetica, sans-serif;",
                              "}",
                              ".computer {",
                              "font: 12pt fixedsys, sans-serif;",
                              "}",
                              "P {",
                              "text-align: justify;",
                              "}",
                              ".tablehdr {",
                              "background-color: #333366;",
                              "}",
                              ".tablehdrtxt {",
                              "font-family: arial, sans-serif;",
                              "font-size: 9pt;",
                              "font-weight: bold;",
                              "color: #ffffff;",
                              "text-decoration: none;",
                              "white-space: nowrap;",
                              "}",
                              ".tablesorthdr {",
                              "background-color: #cccc99;",
                              "}",
                              ".tablesorthdrtxt {",
                              "font-family: arial, sans-serif;",
                              "font-size: 9pt;",
                              "font-weight: bold;",
                              "color: #003366;",
                              "text-decoration: none;",
                              "white-space: nowrap;",
                              "}",
                              ".tablebody {",
                              "background-color: #eeeecc;",
                              "}",
                              ".tablebodytxt {",
                              "font-family: arial, sans-serif;",
                              "font-size: 9pt;",
                              "color: #000000;",
                              "text-decoration: none;",
                              "white-space: nowrap;",
                              "}",
                              ".tablebodytxtwrap {",
                              "font-family: arial, sans-serif;",
                              "font-size: 9pt;",
                              "color: #000000;",
                              "text-decoration: none;",
                              "white-space: normal;",
                              "}",
                              "-->",
                              "</style>\n"};

    /**
     * Key names for callers that build the Properties passed to renderToPdf; no code in this class
     * reads them.
     */
    public static final String CHART_TYPE_PROP = "chartType";
    public static final String FONT_PROP = "font";
    public static final String EMBED_FONT_PROP = "embedFont";

    /**
     * Holds the streaming PDF renderer between calls; it is null when no streamed report is in
     * progress.
     */
    private PdfReportRenderer _pdfrr;

    /**
     * Empty constructor defaults to default locale.
     */
    public ReportRenderer() {
        // Uses the JVM default locale at construction time; later changes to the default do not
        // affect this instance.
        this(Locale.getDefault());
    }
    /**
     * Non-empty constructor.
     *
     * @param locale locale for localized messages
     */
    public ReportRenderer(Locale locale) {
        // The check runs only when assertions are enabled; otherwise a null locale is stored as
        // is.
        assert locale != null;

        _locale = locale;
    }

    /**
     * Unquoted form, used by the plain text renderer.
     */
    private void processMessages(StringBuffer sb, Element e, String sep) {
        processMessages(sb, e, sep, false);
    }

    /**
     * If e has child elements, each child with a non-null content object is localized, and the
     * results are joined with sep. Otherwise e's own content is localized. With escape set, the
     * whole result is wrapped in double quotes and inner quotes are doubled. Example: children a
     * and say "hi" with sep "," give "a,say ""hi""".
     */
    private void processMessages(StringBuffer sb, Element e, String sep, boolean escape) {
        Element nestedElement = XmlUtil.getChildElement(e);
        //check for nested messages (joined with the separator)
        if (nestedElement != null) {
            // num counts only the items actually appended. This keeps sep between items and never
            // before the first one, even when leading children have null content.
            int num = 0;
            StringBuffer listBuffer = new StringBuffer();
            while (nestedElement != null) {
                Object o = XmlUtil.getContentObject(nestedElement);
                if (o != null) {
                    if (num > 0) {
                        listBuffer.append(sep);
                    }
                    listBuffer.append(Util.getLocalizedString(_locale, o));
                    num++;
                }
                nestedElement = XmlUtil.getNextElement(nestedElement);
            }
            // Quoting wraps the joined list as one field, so a separator inside it stays part of a
            // single delimited value.
            if (escape) {
                sb.append("\"");
                sb.append(escapedQuotes(listBuffer.toString()));
                sb.append("\"");
            }
            else {
                sb.append(listBuffer.toString());
            }
            
        }
        else {
            Object o = XmlUtil.getContentObject(e);
            String s = Util.getLocalizedString(_locale, o);
            if (escape) {
                sb.append("\"");
                sb.append(escapedQuotes(s));
                sb.append("\"");
            }
            else {
                sb.append(s);
            }
        }
    }

    /**
     * Joins items like processMessages but escapes each localized item on its own and appends sep
     * unescaped. That lets a separator such as BR remain real markup while the text cannot inject
     * tags. There is no quoting mode.
     */
    private void processHtmlMessages(StringBuffer sb, Element e, String sep) {
        Element nestedElement = XmlUtil.getChildElement(e);
        if (nestedElement == null) {
            sb.append(escapeHtml(Util.getLocalizedString(_locale, XmlUtil.getContentObject(e))));
            return;
        }
        int num = 0;
        for (; nestedElement != null; nestedElement = XmlUtil.getNextElement(nestedElement)) {
            Object o = XmlUtil.getContentObject(nestedElement);
            if (o != null) {
                // The post-increment means the first appended item sees 0 and gets no separator;
                // skipped null items do not advance num.
                if (num++ > 0) {
                    sb.append(sep);
                }
                sb.append(escapeHtml(Util.getLocalizedString(_locale, o)));
            }
        }
    }

    /**
     * Replaces the five characters that are special in HTML text and attributes with entities, and
     * returns null for null. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String in) {
        if (in == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(in.length());
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Builds an img tag from the element's img and alt attributes, escaping both so that quotes
     * cannot end the attribute early.
     */
    private void processImage(StringBuffer sb, Element e, String sep) {
        String img = e.getAttribute("img");
        String alt = e.getAttribute("alt");
        sb.append("<img class='tablehdrimg' src=\"");
        sb.append(escapeHtml(img));
        sb.append("\"");
        if (alt != null) {
            sb.append(" alt=\"");
            sb.append(escapeHtml(alt));
            sb.append("\"");
        }
        else {
            sb.append(" alt=\"\"");
        }
        sb.append("/>");
    }

    /*
     * Doubles each double quote, as in CSV quoting.
     */
    private String escapedQuotes(String in) {
        // in must not be null, because in.length() is called on it directly. Example: He said "x"
        // becomes He said ""x"".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c == '"') {
                sb.append('"');
                sb.append('"');
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

   

    /**
     * Helper method to pull the title element out of the document. 
     */
    private Element getTitle(Node node) {
        Element e;
        // The element found here supplies the HTML window title and the text-mode heading.
        e = XmlUtil.findElement(node, "title");
        return e;
    }

    /**
     * Helper method to push a template onto the document (currently
     * just the stylesheet).
     */
    private void addTemplate(StringBuffer b, String[] template) {
        // A null template appends nothing; each entry gets a trailing newline so the style block
        // stays readable in the page source.
        if (template != null) {
            for (int i = 0; i < template.length; i++) {
                b.append(template[i]);
                b.append("\n");
            }
        }
    }

    /**
     * Helper method to get the content of an element safely.
     */
    private String getContent(Element e) {
        // Maps null to an empty string, because StringBuffer.append(String) would otherwise write
        // the four characters null into the output.
        String content = XmlUtil.getContent(e);
        if (content == null) {
            content = "";
        }
        return content;
    }

    /**
     * Returns the style sheet.
     * 
     * @return the style sheet
     */
    public String getStyleSheet() {
        // Entries are concatenated without newlines; CSS ignores the line breaks, so this styles
        // the same as the block addTemplate writes.
        StringBuffer sheet = new StringBuffer();
        for (int i = 0; i < STYLE_SHEET.length; i++) {
            sheet.append(STYLE_SHEET[i]);
        }
        return sheet.toString();
    }

    /**
     * Renders an XML report as an HTML document.
     * 
     * @param xmlReport
     *            The XML report
     * @param fragment
     *            Whether to render the <html ...><body> tags or not
     * 
     * @return The HTML document
     */
    public String render(String xmlReport, boolean fragment)
    throws GarrefenException {
        // Returns null when the parsed document has no root element.
        String html = null;
        
		XmlUtil xu = XmlUtil.getDefault();
		// Parse errors, and any exception thrown while rendering the parsed tree, fall back to
		// renderInvalid, so callers get a page showing the raw input instead of an exception.
		try {
			Document doc = xu.parseString(xmlReport);
			Element e = doc.getDocumentElement();
			if (e != null) {
				html = render(e, fragment);
			}
		} catch (Exception e) {
			html = renderInvalid(xmlReport, fragment);
		}

        return html;
    }

    /**
     * Renders a Report object as an HTML document.
     * 
     * @param report
     *            The Report object
     * @param fragment
     *            Whether to render the <html ...><body> tags or not
     * 
     * @return The HTML document
     */
    public String render(Report report, boolean fragment)
    throws GarrefenException {
        String html = null;
        
        // A Report with no report element yields null rather than an empty page.
        Element e = report.getReport();
        if (e != null) {
            html = render(e, fragment);
        }
        return html;
    }

    /**
     * Render an invalid XML document as HTML.
     * 
     * @param fragment
     *            Whether to render the <html ...><body> tags or not
     *            
     * @return The invalid document as an HTML document.
     */
    private String renderInvalid(String report, boolean fragment) {
        // Uses the same page shell and stylesheet as render, so the fallback page looks consistent
        // with normal output.
        StringBuffer b = new StringBuffer();

        if (!fragment) {
            b.append("<html>\n");
            b.append("<head>\n");
            b.append("<title>Invalid Report XML</title>\n");
            addTemplate(b, STYLE_SHEET);
            b.append("</head>\n");
            b.append("<body>\n");
        }

        b.append("<p>");
        // The unparsed input goes into a single paragraph through XmlUtil.addContent instead of
        // being appended directly.
        XmlUtil.addContent(b, report);
        b.append("</p>");

        if (!fragment) {
            b.append("</body>\n");
            b.append("</html>\n");
        }

        return b.toString();
    }

    /** 
     * Render a Report as an HTML document. 
     */
    public String render(Element report, boolean fragment) {
        // Only preamble and section children of the root are rendered; anything else at the top
        // level is ignored. fragment omits the html, head and body wrapper so the result can be
        // embedded in another page.
        StringBuffer b = new StringBuffer();
        final String METHOD = "render";

        TRACE.entry1(METHOD, report, fragment);

        if (!fragment) {
            // Title values are joined with spaces rather than BR, because the HTML title element
            // holds plain text only.
            Element title = getTitle(report);

            b.append("<html>\n");
            b.append("<head>\n");
            b.append("<title>");
            /**
             * The front cover title can be blank, but it's used as the window
             * title of the report displayed in the browser.
             */
            processHtmlMessages(b, title, " ");
            b.append("</title>\n");
            addTemplate(b, STYLE_SHEET);
            b.append("</head>\n");
            b.append("<body>\n");
        }

        for (Element e = XmlUtil.getChildElement(report);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("preamble")) {
                TRACE.info4(METHOD, "Processing preamble: {0}", e);
                processPreamble(b, e);
            }
            else if (tag.equals("section")) {
                TRACE.info4(METHOD, "Processing section: {0}", e);
                // Top-level sections start at depth 1, so their titles become h1 with class sec1.
                processSection(b, e, 1);
            }
        }

        if (!fragment) {
            b.append("</body>\n");
            b.append("</html>\n");
        }

        TRACE.exit1(METHOD);

        return b.toString();
    }

    /** 
     * Process an element assumed to be preamble. 
     */
    private void processPreamble(StringBuffer b, Element preamble) {
        // The title becomes h1 class title1; author and date both become h2 class title2.
        // Multi-valued entries are split by BR, and one BR always follows the preamble.
        for (Element e = XmlUtil.getChildElement(preamble);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("title")) {
                b.append("<h1 class=title1>");
                processHtmlMessages(b, e, BR);
                b.append("</h1>\n");
            }
            else if (tag.equals("author")) {
                b.append("<h2 class=title2>");
                processHtmlMessages(b, e, BR);
                b.append("</h2>\n");
            }
            else if (tag.equals("date")) {
                b.append("<h2 class=title2>");
                processHtmlMessages(b, e, BR);
                b.append("</h2>\n");
            }
        }
        b.append(BR);
        b.append("\n");
    }

    /**
     * Process an element assumed to be report section. 
     */
    private void processSection(StringBuffer b, Element section, int depth) {
        // Handles title, p, pre, chart, html, table and nested section tags in document order. p
        // and pre content is placed inside its tag as getContent returns it. Content of an html
        // element is inserted with no wrapper.
        for (Element e = XmlUtil.getChildElement(section);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("title")) {
                // Headings are capped at level 4 because the stylesheet defines sec1 to sec4 only.
                // Example: a section nested six deep gets depth 6, which becomes h4 with class
                // sec4.
                int hdepth = Math.min(depth, 4);
                b.append("<h" + hdepth + " class=sec" + hdepth + ">");
                processHtmlMessages(b, e, BR);
                b.append("</h" + hdepth + ">\n");
            }
            else if (tag.equals("p")) {
                b.append("<p>");
                b.append(getContent(e));
                b.append("</p>\n");
            }
            else if (tag.equals("pre")) {
                b.append("<pre>");
                b.append(getContent(e));
                b.append("</pre>\n");
            }
            else if (tag.equals("chart")) {
            	processChart(b, e);
            }
            else if (tag.equals("html")) {
                b.append(getContent(e));
            }
            else if (tag.equals("table")) {
                processTable(b, e);
            }
            else if (tag.equals("section")) {
            	// Each nested level adds one to depth, which moves its title one heading level
            	// down until the cap.
            	processSection(b, e, depth + 1);
            }
        }
    }
    
    /**
     * Binds the chart element into a Chart object through XMLStreamUtils. ChartServlet then writes
     * the script tag into a StringWriter. The output is appended only after both steps succeed, so
     * an XMLStreamException is traced and leaves the chart out without writing a partial tag.
     */
    private void processChart(StringBuffer b, Element element) {
    	final String METHOD = "processChart";
    	TRACE.entry3(METHOD);
    	if (element != null) {
    	    try {
    	        Chart chart = (Chart)XMLStreamUtils.dom2XMLStreamObject(new Chart(), element);
				StringWriter wrt = new StringWriter();
				ChartServlet.buildScriptTag(chart, wrt);
	        	b.append(wrt.toString());
			} catch (XMLStreamException e) {
				TRACE.caught3(METHOD, e);
			}
    	}
    	TRACE.exit3(METHOD);
    }

    /** 
     * Process an element assumed to be table. 
     */
    private void processTable(StringBuffer b, Element table) {
        // The table spans the full width. columns and rows children are processed in document
        // order, so the header row appears wherever the columns element sits.
        b.append("<table border='0' cellpadding='5' cellspacing='1'");
        b.append(" width='100%'>\n");
        for (Element e = XmlUtil.getChildElement(table);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("columns")) {
                processColumns(b, e);
            }
            else if (tag.equals("rows")) {
                processRows(b, e);
            }
        }
        b.append("</table>\n");
    }

    /** 
     * Process an element assumed to be columns. 
     */
    private void processColumns(StringBuffer b, Element columns) {
        // Headings.
        b.append("<tr>\n");
        // Each col child becomes one header cell. A non-blank img attribute makes an image header;
        // otherwise the localized text is shown, with multiple values split by BR.
        for (Element e = XmlUtil.getChildElement(columns); 
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("col")) {
                String img = e.getAttribute("img");
                if (StringUtil.isNotBlank(img)) {
                    b.append("<th class='tablehdr' nowrap='nowrap' scope='col'>\n");
                    processImage(b, e, BR);
                    b.append("</th>\n");
                }
                else {
                    b.append("<th class='tablehdr' nowrap='nowrap' scope='col'>\n");
                    b.append("<font class='tablehdrtxt'>");
                    processHtmlMessages(b, e, BR);
                    b.append("</font>\n");
                    b.append("</th>\n");
                }
            }
        }
        b.append("</tr>\n");
    }

    /** 
     * Process an element assumed to be rows. 
     */
    private void processRows(StringBuffer b, Element rows) {
        // Only row children are rendered; other tags inside rows are ignored.
        for (Element e = XmlUtil.getChildElement(rows);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("row")) {
                processRow(b, e);
            }
        }
    }

    /** 
     * Process an element assumed to be row. 
     */
    private void processRow(StringBuffer b, Element row) {
        // first marks the leading col cell with scope='row' so it serves as that row's header. A
        // non-blank urlkey attribute on a col wraps its text in a link whose target is
        // HTML-escaped.
        boolean first = true;
        b.append("<tr>\n");
        for (Element e = XmlUtil.getChildElement(row);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            String href = e.getAttribute("urlkey");
        	if (tag.equals("col")) {
                b.append("<td class='tablebody' nowrap='nowrap'");
                if (first) {
                    b.append(" scope='row'");
                    first = false;
                }
                b.append(">\n");
                b.append("<font class='tablebodytxtwrap'>");
                if (StringUtil.isNotBlank(href)) {
                    b.append("<a href='" + escapeHtml(href) + "'>");
                }
                processHtmlMessages(b, e, BR);
                if (StringUtil.isNotBlank(href)) {
                    b.append("</a>");
                }
                b.append("</font>\n");
                b.append("</td>\n");
            }
        }
        b.append("</tr>\n");
    }

    /** 
     * Render a Report as a PDF document [DEPRECATED].
     */
    @Deprecated
    public byte[] renderToPdf(Report report, boolean fragment, String chartType, String font, boolean embedFont) throws GarrefenException {
        // Creates a new PdfReportRenderer on each call, so it shares no state with _pdfrr or with
        // streamed output.
        final String METHOD = "renderToPdf";
        TRACE.entry1(METHOD, "no stream");
        byte[] ba = new PdfReportRenderer(_locale).render(report, fragment, chartType, font, embedFont);
        TRACE.exit1(METHOD);
        return ba;
    }
    /** 
     * Render a Report as a PDF document [DEPRECATED]. 
     */
    @Deprecated
    public byte[] renderToPdf(Report report, boolean fragment, String chartType) throws GarrefenException {
        // Defaults to no font and no font embedding.
        return this.renderToPdf(report, fragment, chartType, null, false);
    }
    
    public byte[] renderToPdf(Report report, Properties properties) throws GarrefenException {
        final String METHOD = "renderToPdf";
        TRACE.entry1(METHOD, properties);
        byte[] pdfData = null;
        
        // Like the deprecated byte-array forms, this uses a new renderer per call, independent of
        // _pdfrr.
        pdfData = new PdfReportRenderer(_locale).render(report, properties, false);
        
        TRACE.exit1(METHOD);
        return pdfData;
    }
    
    /**
     * Render a Report as a PDF document to a stream. The PDF renderer is
     * kept across calls while fragment is true and released once a call
     * is made with fragment false, which ends the report.
     */
    public void renderToPdf(Report report, Properties properties, OutputStream os, boolean fragment) throws GarrefenException {
        final String METHOD = "renderToPdf";
        TRACE.entry1(METHOD, "streamed");
        // Created on the first call of a streamed report and reused by later fragment calls so
        // that they write into the same document. If render throws, the reset below is not reached
        // and the next call continues with the same renderer.
        if (this._pdfrr == null) {
            this._pdfrr = new PdfReportRenderer(_locale);
        }
        // fragment false is the signal that this call finishes the report.
        this._pdfrr.render(report, properties, os, fragment);
        if (!fragment && this._pdfrr != null) {
            this._pdfrr = null;
        }
        TRACE.exit1(METHOD);
    }
    

    /** 
     * Render a Report as a PDF document to a stream [DEPRECATED]. 
     *  
     */
    @Deprecated
    public void renderToPdf(Report report, boolean fragment, String chartType, OutputStream os, String font, boolean embedFont)
    throws GarrefenException {
        final String METHOD = "renderToPdf";
        TRACE.entry1(METHOD, "streamed");
        // Shares _pdfrr with the Properties-based streaming method, so calls to the two forms
        // during one report reach the same renderer.
        if (this._pdfrr == null) {
            this._pdfrr = new PdfReportRenderer(_locale);
        }
        this._pdfrr.render(report, fragment, chartType, os, font, embedFont);
        if (!fragment && this._pdfrr != null) {
            this._pdfrr = null;
        }
        TRACE.exit1(METHOD);
    }

    /** 
     * Render a Report as a PDF document to a stream [DEPRECATED]. 
     */
    @Deprecated
    public void renderToPdf(Report report, boolean fragment, String chartType, OutputStream os)
    throws GarrefenException {
        // Defaults to no font and no font embedding, like the byte-array form.
        this.renderToPdf(report, fragment, chartType, os, null, false);
    }


    /**
     * Repeats string num times; zero or a negative num gives an empty string. Example: ("*", 60)
     * gives a line of sixty asterisks.
     */
    private static String getSeparatorString(String string, int num) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < num; i++) {
            sb.append(string);
        }
        return sb.toString();
    }

    /** 
     * Render a Report as a plain text document. 
     */
    public String renderToText(Element report, boolean fragment) {
        // Unless fragment is set, a heading is written first: the title indented by two tabs, with
        // multiple values on separate lines. Only preamble and section children of the root are
        // rendered.
        final String METHOD = "renderToText";
        TRACE.entry1(METHOD, report, fragment);
        StringBuffer b = new StringBuffer();

        if (!fragment) {
            Element title = getTitle(report);

            b.append("\t\t");
            processMessages(b, title, "\n");
            b.append("\n");
        }

        for (Element e = XmlUtil.getChildElement(report);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("preamble")) {
                processPreambleToText(b, e);
            }
            else if (tag.equals("section")) {
                TRACE.info4(METHOD, "Processing section:"
                                           + "{0}", e);
                processSectionToText(b, e);
            }
        }
        TRACE.exit1(METHOD);

        return b.toString();
    }

    /**
     * Renders an XML report as plain text document.
     * 
     * @param xmlReport
     *            The XML report
     * @param fragment
     *            Whether to omit the report title or not
     * 
     * @return The plain text document
     */
    public String renderToText(String xmlReport, boolean fragment)
    throws GarrefenException {
        // On any exception, whether from parsing or rendering, the raw input string is returned
        // unchanged. A document with no root element gives null.
        String text = null;
        
		XmlUtil xu = XmlUtil.getDefault();
		try {
			Document doc = xu.parseString(xmlReport);
			Element e = doc.getDocumentElement();
			if (e != null) {
				text = renderToText(e, fragment);
			}
		} catch (Exception e) {
			text = xmlReport;
		}

        return text;
    }

    /**
     * Renders an a Report object as a plain text document.
     * 
     * @param report
     *            The Report object
     * @param fragment
     *            Whether to omit the report title or not
     * 
     * @return The plain text document
     */
    public String renderToText(Report report, boolean fragment)
    throws GarrefenException {
        String text = null;
        
        // A Report with no report element yields null.
        Element e = report.getReport();
        if (e != null) {
            text = renderToText(e, fragment);
        }

        return text;
    }

    /** 
     * Process an element assumed to be preamble. 
     */
    private void processPreambleToText(StringBuffer b, Element preamble) {
        // Title, author and date each go on their own line, indented by two tabs; a blank line
        // ends the preamble.
        for (Element e = XmlUtil.getChildElement(preamble);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("title")) {
                b.append("\t\t");
                processMessages(b, e, "\n");
                b.append("\n");
            }
            else if (tag.equals("author")) {
                b.append("\t\t");
                processMessages(b, e, "\n");
                b.append("\n");
            }
            else if (tag.equals("date")) {
                b.append("\t\t");
                processMessages(b, e, "\n");
                b.append("\n");
            }
        }
        b.append("\n");
    }

    /** 
     * Process an element assumed to be report section. 
     */
    private void processSectionToText(StringBuffer b, Element section) {
        // Titles are framed above and below by lines of sixty asterisks. Nested sections recurse
        // with no depth marker, so every level looks the same. p and pre content is appended with
        // no line break added after it. Chart and html elements produce no text.
        for (Element e = XmlUtil.getChildElement(section);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("title")) {
                b.append(getSeparatorString("*", 60));
                b.append("\n");
                processMessages(b, e, "\n");
                b.append("\n");
                b.append(getSeparatorString("*", 60));
                b.append("\n");
            }
            else if (tag.equals("section")) {
                processSectionToText(b, e);
            }
            else if (tag.equals("p")) {
                b.append(getContent(e));
            }
            else if (tag.equals("pre")) {
                b.append(getContent(e));
            }
            else if (tag.equals("table")) {
                processTableToText(b, e);
            }
        }
    }

    /** 
     * Process an element assumed to be table. 
     */
    private void processTableToText(StringBuffer b, Element table) {
        // Writes the heading line and then one line per row, followed by a blank line after the
        // table.
        for (Element e = XmlUtil.getChildElement(table);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();

            if (tag.equals("columns")) {
                processColumnsToText(b, e);
            }
            else if (tag.equals("rows")) {
                processRowsToText(b, e);
            }
        }
        b.append("\n");
    }

    /** 
     * Process an element assumed to be columns. 
     */
    private void processColumnsToText(StringBuffer b, Element columns) {
        // Headings.
        for (Element e = XmlUtil.getChildElement(columns);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            // An image header falls back to its alt attribute. Every heading, including the last,
            // is followed by two tabs.
            String tag = e.getTagName();
            String img = e.getAttribute("img");
            if (tag.equals("col")) {
                if (StringUtil.isNotBlank(img)) {
                    b.append(e.getAttribute("alt"));
                }
                else {
                    processMessages(b, e, "\n");
                }
                b.append("\t\t");
            }
        }
        b.append("\n");
    }

    /** 
     * Process an element assumed to be rows. 
     */
    private void processRowsToText(StringBuffer b, Element rows) {
        // Each row ends with a newline written here, since processRowToText writes only
        // tab-terminated cells.
        for (Element e = XmlUtil.getChildElement(rows);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("row")) {
                processRowToText(b, e);
                b.append("\n");
            }
        }
    }

    /** 
     * Process an element assumed to be row. 
     */
    private void processRowToText(StringBuffer b, Element row) {
        // Each cell is followed by a tab. Multiple values inside one cell are joined with commas.
        for (Element e = XmlUtil.getChildElement(row);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("col")) {
                processMessages(b, e, ",");
                b.append("\t");
            }
        }
    }


    /** 
     *  Render a Report as a series of delimited lines.  
     */
    public void renderToSeparatedText(Report report, StringBuffer sb, String sep) {
        // Appends to the caller's buffer, so output can accumulate across several reports. No
        // report title heading is written. Every field is double-quoted with inner quotes doubled,
        // so sep "," produces CSV. A report with no report element appends nothing.
        final String METHOD = "renderToSeparatedText";
        TRACE.entry1(METHOD, report, sb, sep);
        Element reportElement = report.getReport();
        if (reportElement != null) {
            for (Element e = XmlUtil.getChildElement(reportElement);
                 e != null;
                 e = XmlUtil.getNextElement(e)) {
                String tag = e.getTagName();
                if (tag.equals("preamble")) {
                    TRACE.info4(METHOD, "Processing preamble:{0}", e);
                    processPreamble(sb, e, sep);
                }
                else if (tag.equals("section")) {
                    TRACE.info4(METHOD, "Processing section:{0}", e);
                    processSection(sb, e, sep);
                }
            }
        }
        TRACE.exit1(METHOD);
    }

    /** 
     *  Process an element assumed to be preamble.  
     */
    private void processPreamble(StringBuffer b, Element preamble, String sep) {
        // Author values are joined with spaces; title and date values are joined with newlines,
        // which stay inside the quoted field. A blank line ends the preamble block.
        for (Element e = XmlUtil.getChildElement(preamble);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("title")) {
                processMessages(b, e, "\n", true);
                b.append("\n");
            }
            else if (tag.equals("author")) {
                processMessages(b, e, " ", true);
                b.append("\n");
            }
            else if (tag.equals("date")) {
                processMessages(b, e, "\n", true);
                b.append("\n");
            }
        }
        b.append("\n");
    }

    /** 
     *  Process an element assumed to be report section.  
     */
    private void processSection(StringBuffer sb, Element section, String sep) {
        // The three tests are independent ifs, but a tag matches at most one of them. p, pre,
        // chart and html content is not written in this format, and a blank line follows each
        // table.
        for (Element e = XmlUtil.getChildElement(section);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("title")) {
                processMessages(sb, e, "\n", true);
                sb.append("\n");
            }
            if (tag.equals("section")) {
                processSection(sb, e, sep);
            }
            if (tag.equals("table")) {
                processTable(sb, e, sep);
                sb.append("\n");
            }
        }
    }

    /** 
     * Process an element assumed to be table.
     */
    private void processTable(StringBuffer sb, Element table, String sep) {
        // Writes the heading line and row lines in the order their elements appear.
        for (Element e = XmlUtil.getChildElement(table);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();

            if (tag.equals("columns")) {
                processColumns(sb, e, sep);
            }
            else if (tag.equals("rows")) {
                processRows(sb, e, sep);
            }
        }
    }

    /** 
     * Process an element assumed to be columns.
     */
    private void processColumns(StringBuffer sb, Element columns, String sep) {
        // sep goes before every heading but the first. Each heading comes from its localized text,
        // even when an img attribute is set. Example: headings a, b and c with sep "," give
        // "a","b","c".
        int col = 0;
        for (Element e = XmlUtil.getChildElement(columns);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("col")) {
                if (col++ > 0) {
                    sb.append(sep);
                }
                processMessages(sb, e, " ", true);
            }
        }
        sb.append("\n");
    }

    /** 
     *  Process an element assumed to be rows. 
     */
    private void processRows(StringBuffer sb, Element rows, String sep) {
        // Only row children are written; each becomes one line.
        for (Element e = XmlUtil.getChildElement(rows);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("row")) {
                processRow(sb, e, sep);
            }
        }
    }

    /**
     *  Process an element assumed to be row. 
     */
    private void processRow(StringBuffer sb, Element row, String sep) {

        // Fields are separated the same way as headings. Multiple values inside one cell are
        // joined with commas inside the quotes. Example: a cell with values x and y, followed by a
        // cell z, with sep ";" gives "x,y";"z".
        int col = 0;
        for (Element e = XmlUtil.getChildElement(row);
             e != null;
             e = XmlUtil.getNextElement(e)) {
            String tag = e.getTagName();
            if (tag.equals("col")) {
                if (col++ > 0) {
                    sb.append(sep);
                }
                processMessages(sb, e, ",", true);
            }
        }
        sb.append("\n");
    }




    //Main method used for testing.


    public static void main(String[] args) {
        // With no arguments, only the usage line is printed.
        if (args.length < 1) {
            String usage = "args: <filename> [ -fragment ] [ <outputfile> ]";
            System.out.println(usage);
        }
        else {
            try {
                String infile = args[0];
                boolean fragment = false;
                String outfile = null;

                // -fragment may appear anywhere after the input file name. Any other argument is
                // taken as the output file, and the last one wins.
                for (int i = 1; i < args.length; i++) {
                    if (args[i].equals("-fragment")) {
                        fragment = true;
                    }
                    else {
                        outfile = args[i];
                    }
                }

                String xml = Util.readFile(infile);
                ReportRenderer r = new ReportRenderer();
                // Uses the default locale. Unparseable XML produces the invalid-report page rather
                // than an error.
                String html = r.render(xml, fragment);

                if (outfile == null) {
                    System.out.println(html);
                }
                else {
                    Util.writeFile(outfile, html);
                }
            }
            catch (Exception e) {
                // Any failure, such as an unreadable input file, is printed to standard output
                // rather than thrown.
                System.out.println(e.toString());
            }
        }
    }

}
