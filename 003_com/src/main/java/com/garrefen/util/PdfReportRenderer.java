package com.garrefen.util;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AsianFontMapper;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.idm.chart.Chart;
import com.sun.idm.chart.JFreeChartProducer;
import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.Syslog;
import com.sun.idm.logging.syslog.SyslogManager;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.xml.XMLStreamUtils;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The PdfReportRenderer class serializes Reports as 
 * PDF streams
 */

public class PdfReportRenderer {

    public static final String code_id = "$Id: PdfReportRenderer.java,v 1.25 2008/12/09 19:51:46 devuser1 Exp $";
    
    /**
     * The Trace object for this class.
     */
    private static final String CLASS = "com.garrefen.util.PdfReportRenderer";
    private static final com.sun.idm.logging.trace.Trace TRACE = TraceManager.getTrace(CLASS);

    private static final Syslog SYSLOG = SyslogManager.getLogger(Component.SERVER);
    
    /**
     * Property indicating whether or not fonts should be embedded in the PDF output (boolean)
     */
    public static final String EMBED_FONT_PROP = "embedFont";
    
    /**
     * Property specifying the chart type (String)
     */
    public static final String CHART_TYPE_PROP = "chartType";
    
    /**
     * Property specifying the font name (String)
     */
    public static final String FONT_PROP = "font";
    
    /**
     * Property specifying the orientation of the PDF:  portrait or landscape
     */
    public static final String ORIENTATION_PROP = "orientation";
    
    /**
     * Property specifying the page size of the PDF:  Letter, Legal, etc.
     */
    public static final String PAGESIZE_PROP = "pageSize";
    
    /**
     * PDF PageSize constant for Letter
     */
    public static final String PAGESIZE_LETTER = "letter";
    
    /**
     * PDF PageSize constant for Legal
     */
    public static final String PAGESIZE_LEGAL = "legal";
    
    /**
     * PDF orienatation constant for portrait
     */
    public static final String ORIENTATION_PORTRAIT = "portrait";
    
    /**
     * PDF orientation constant for landscape
     */
    public static final String ORIENTATION_LANDSCAPE = "landscape";
    
    private static Object initFactory;
    
    /**
     * Registers the fonts directory once per JVM. The marker is set only after registration
     * succeeds, so a failure is logged and retried on the next call. Synchronized so that
     * concurrent first callers register only once.
     */
    private static synchronized void initFontFactory() {
               
        if (initFactory == null) {
            try {
                FontFactory.registerDirectory(Util.getFontsDir().getAbsolutePath());
                initFactory = new Object();
            } catch (Exception e) {
                if (SYSLOG != null) {
                    SYSLOG.error("PDFR00", e, "UI_REPTS_PDF_FONT_LOADING_ERROR");   
                }
            }
        }
    }
    
    /**
     * Returns a List of the installed fonts which may be used for PDF.
     * 
     * @return List of fonts
     */
    public static List getInstalledFonts() {
       
        initFontFactory();
        // TreeSet sorts the family names and drops duplicates before they are copied into a list.
        return new ArrayList(new TreeSet(FontFactory.getRegisteredFamilies()));
        
    }
    
    private static final int BOLD = Font.BOLD;
    
    private static final int NORMAL = Font.NORMAL;
    
    /**
     * Do not embed the font.
     */
    public static final boolean NOT_EMBEDDED = false;
    
    /*
     * The default font size.
     */
    private static final int DEFAULT_FONT_SIZE = 10;
    
    /*
     * Get the specified font, embedded into the PDF stream only if requested.
     */
    private static Font getFont(String fontName, boolean isEmbedded, int style, int size) {
        final String METHOD = "getFont";
        
        TRACE.entry2(METHOD, fontName, Boolean.valueOf(isEmbedded), new Integer(style), new Integer(size));
        
        initFontFactory();
        
        /*
         * Try IDENTITY-H first as it provides Unicode support based off the identity mapping table.
         * If this doesn't work, try WINANSI.  If this doesn't work, use Helvetica, not embedded,
         * with WINANSI encoding.
         */
        Font font = null;
        // Each attempt that throws falls through to the next one: Identity-H first, then Cp1252.
        try {                        
            font = FontFactory.getFont(fontName, "Identity-H", isEmbedded);
            TRACE.info4(METHOD, "Encoding: IDENTITY_H");
        } catch (Exception e) {  
            try {
                font = FontFactory.getFont(fontName, "Cp1252", isEmbedded);
                TRACE.info4(METHOD, "Encoding WINANSI");
            } catch (Exception e2) {                          
                TRACE.caught2(METHOD, e2);        
            }
        }
        
        // Reached when both attempts threw. This last call is outside any try block, so its
        // failure propagates to the caller.
        if (font == null) {
            font = FontFactory.getFont(FontFactory.HELVETICA, "Cp1252", NOT_EMBEDDED);
            TRACE.info4(METHOD, "using default font, Encoding WINANSI, not embedded");
        }
        
        // Style, size and color are applied after selection, so every fallback font gets the same
        // settings and is always black.
        font.setStyle(style);
        font.setSize(size);
        
        font.setColor(Color.black); 
        
        TRACE.exit2(METHOD, font);
        
        return font;
    }
    
    /**
     * Return Properties object containing the default values for formatting properties.  These
     * are the default font (Helvetica), whether this font should be embedded in the PDF,
     * the chart type, the orientation and the page size.
     * 
     * @return Properties object with default PDF formatting options
     */
    public static Properties getDefaultPdfProperties() {
        Properties props = new Properties();
        props.put(FONT_PROP, FontFactory.HELVETICA);
        props.put(CHART_TYPE_PROP, "");
        props.put(EMBED_FONT_PROP, Boolean.valueOf(NOT_EMBEDDED));
        props.put(ORIENTATION_PROP, ORIENTATION_PORTRAIT);
        props.put(PAGESIZE_PROP, PAGESIZE_LETTER);
        return props;
    }
    
    /**
     * Get the specified font in the default size.
     */
    private Font getFont(int style) {
        return getFont(style, DEFAULT_FONT_SIZE);
    }
    
    /*
     * Get the specified font using the current font name and embedding setting.
     */
    private Font getFont(int style, int size) {
        return getFont(getFontName(), isEmbedFont(), style, size);
    }
    
    /** 
     * Initialize the PDF document.
     */
    private void initDocument() throws GarrefenException {
        final String METHOD = "initDocument";
        TRACE.entry2(METHOD);
        
        try {
            // All PDF output goes to an in-memory buffer. The bytes are only complete after
            // finishDocument closes the document.
            _document = new Document();
            _os = new ByteArrayOutputStream();
            _writer = PdfWriter.getInstance(_document, _os);
            
        } catch (DocumentException ex) {
            throw new GarrefenException(ex);
        }
        
        TRACE.exit2(METHOD);
    }
    
    private void openDocument() {
        // Opening is skipped if already done, so both preamble and section handling can call this.
        if (!_document.isOpen()) {
            _document.open();
        }
    }
    
    private byte[] finishDocument() {
        final String METHOD = "finishDocument";
        TRACE.entry2(METHOD);
        
        // Only an open document is closed. For a document that was never opened, the buffer is
        // returned as it stands.
        if (_document.isOpen()) {
            _document.close();           
        }
        
        TRACE.exit2(METHOD);
        return _os.toByteArray();
    }
    
    private String getFontName() {
        // A null font name means Helvetica.
        return _font == null ? FontFactory.HELVETICA : _font;
    }
    
    private boolean isEmbedFont() {
        return _embedFont;
    }
    
    private Document _document = null;
    private PdfWriter _writer = null;
    private ByteArrayOutputStream _os = null;
    private final Locale _locale;
    private String _font;
    private boolean _embedFont;
    
    /**
     * Creates a PDF renderer with the default locale.
     */
    public PdfReportRenderer() {
        this(Locale.getDefault());
    }

    /**
     * Creates a PDF renderer with the given locale.
     * 
     * @param locale The locale used for rendering dates and messages.
     */
    public PdfReportRenderer(Locale locale) {
        // Checked only when assertions are enabled. Otherwise a null locale is stored and causes a
        // NullPointerException once a chart picks its font mapper.
        assert locale != null;
        _locale = locale;
    }
    
    /**
     * Builds an initial PDF table with the appropriate headers.
     */
    private PdfPTable initTable(int columns, List<String> headers) {
        
        PdfPTable table = new PdfPTable(columns);
        
        // Set the table to span the entire width of the page.
        table.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
        table.setWidthPercentage(100);

        
        PdfPCell header;
        if (headers != null && headers.size() > 0) {
            
            // Set the font to bold.  NB:  This should come from the document, not the style here.
            Font font = getFont(BOLD);
            
            // Each title line becomes a header row, so the titles repeat on every page the table
            // continues onto.
            table.setHeaderRows(headers.size());
            
            for (int i = 0; i < headers.size(); i++) {
                String title = headers.get(i);
                header = new PdfPCell(new Paragraph(title, font));
                header.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                // Each header spans all columns and takes a full row.
                header.setColspan(columns);

                table.addCell(header);
            }
        }
        return table;
        
    }
    
    /*
     * Process a Element list and append the results into a
     * StringBuffer using the given separator to tokenize
     * the list.
     */
    private String processMessages(Element e, String sep) {
        StringBuffer sb = new StringBuffer();
            
        Element nestedElement = XmlUtil.getChildElement(e);
        // With child elements, each child's content is one message and the messages are joined
        // with sep. Children without content are skipped and add no separator. For example,
        // children a, (none), b with "\n" give "a\nb".
        if (nestedElement != null) {
            /* This contains only nested messages */
            int num = 0;
            while (nestedElement != null) {
                Object o = XmlUtil.getContentObject(nestedElement);
                if (o != null) {
                    String value = Util.getLocalizedString(_locale, o);
                    if (num > 0) {
                        sb.append(sep);
                    }
                    sb.append(value);
                    num++;
                }
                nestedElement = XmlUtil.getNextElement(nestedElement);
            } 
        } else {
            /* Get the tokenized message. */
            Object o = XmlUtil.getContentObject(e);
            sb.append(Util.getLocalizedString(_locale, o));
        }
        
        return sb.toString();
    }
    
    /************************************
    *
    * Convenience methods for XML
    *
    ************************************/
    private Element getTitle(Node node) {
        return XmlUtil.findElement(node, "title");
    }
    
    /**
     * Render the Serialized report as PDF
     * 
     * @param xmlReport            The XML report object
     * @param fragment             Should we collect the output of the renderer or
     *                             should only the output of this renderer be considered
     * @param chartType The chart type to render
     * @param font the name of the font to use
     * @param isEmbedded whether or not the font should be embedded in the output
     * @return                     The PDf stream
     * @throws GarrefenException    Raised if a unexpected error occurs in the rendering engine
     * @deprecated Use render(Report, Properties, boolean)
     */
    @Deprecated
    public byte[] render(String xmlReport, boolean fragment, String chartType, String font, boolean isEmbedded) throws GarrefenException {
        byte[] pdfData = null;
        XmlUtil xu = XmlUtil.getDefault();
        Element el = null;
        try {
            el = xu.parseString(xmlReport).getDocumentElement();
        } catch (Exception e) {
            // Unparseable input still produces a PDF. It is a fresh document holding a notice
            // followed by the raw XML text, in whatever font settings this renderer already has.
            initDocument();
            openDocument();
            renderInvalid(xmlReport, fragment);
            pdfData = finishDocument();
        }
        
        if (el != null) {
            // A parsed report takes the normal path, which creates the document only if none
            // exists yet.
            pdfData = render(el, fragment, chartType, font, isEmbedded);
        }
        return pdfData;
    }
    
    /**
     * Render the Serialized report as PDF
     * 
     * @param xmlReport            The XML report object
     * @param fragment             Should we collect the output of the renderer or
     *                             should only the output of this renderer be considered
     * @param chartType The chart type to render
     * @return                     The PDf stream
     * @throws GarrefenException    Raised if a unexpected error occurs in the rendering engine
     * @deprecated Use render(Report, Properties, boolean)
     */
    @Deprecated
    public byte[] render(String xmlReport, boolean fragment, String chartType) throws GarrefenException {
        // A null font falls back to Helvetica, not embedded.
        return render(xmlReport, fragment, chartType, null, false);
    }
    
    /**
     * Render the Serialized report as PDF
     * 
     * @param report               The report object
     * @param fragment             Should we collect the output of the renderer or
     *                             should only the output of this renderer be considered
     * @param chartType The chart type to render
     * @param font the name of the font to use
     * @param isEmbedded whether or not the font should be embedded in the output
     * @return                     The PDf stream
     * @throws GarrefenException    Raised if a unexpected error occurs in the rendering engine
     * @deprecated Use render(Report, Properties, boolean)
     */
    @Deprecated
    public byte[] render(Report report, boolean fragment, String chartType, String font, boolean isEmbedded) 
                                                                        throws GarrefenException {
        byte[] pdfData = null;
        Element e = report.getReport();
        if (e != null) {
            pdfData = render(e, fragment, chartType, font, isEmbedded);
        }
        return pdfData;
    }
    
    /**
     * Render the Serialized report as PDF
     * 
     * @param report               The report object
     * @param fragment             Should we collect the output of the renderer or
     *                             should only the output of this renderer be considered
     * @param chartType The chart type to render
     * @return                     The PDf stream
     * @throws GarrefenException    Raised if a unexpected error occurs in the rendering engine
     * @deprecated Use render(Report, Properties, boolean)
     */
    @Deprecated
    public byte[] render(Report report, boolean fragment, String chartType) 
                                                                        throws GarrefenException {
        return render(report, fragment, chartType, null, false);
    }
    
    /**
     * Render the Serialized report as PDF
     * 
     * @param report               A serialized form of the report (Report XML)
     * @param properties           The Properties object with PDF formatting options.  The
     *                             supported properties are FONT_PROP, EMBED_FONT_PROP,
     *                             CHART_TYPE_PROP, ORIENTATION_PROP and PAGESIZE_PROP
     * @param os                   The OutputStream to write the PDF output
     * @param fragment             Should we collect the output of the renderer or
     *                             should only the output of this renderer be considered
     * @throws GarrefenException    Raised if a unexpected error occurs in the rendering engine
     */
    public void render(Report report, Properties properties, OutputStream os, boolean fragment) throws GarrefenException {
        Element e = report.getReport();
        if (e != null) {
            render(e, properties, os, fragment);
        }
    }
    
    /**
     * Render the Serialized report as PDF
     * 
     * @param report               A serialized form of the report (Report XML)
     * @param properties           The Properties object with PDF formatting options.  The
     *                             supported properties are FONT_PROP, EMBED_FONT_PROP,
     *                             CHART_TYPE_PROP, ORIENTATION_PROP and PAGESIZE_PROP
     * @param fragment             Should we collect the output of the renderer or
     *                             should only the output of this renderer be considered
     * @throws GarrefenException    Raised if a unexpected error occurs in the rendering engine
     */
    public byte[] render(Report report, Properties properties, boolean fragment) throws GarrefenException {
        
         ByteArrayOutputStream baos = null;
         Element e = report.getReport();
         if (e != null) {
             baos = new ByteArrayOutputStream();
             render(e, properties, baos, fragment);
         }
        
         // Null when the report has no XML element. In fragment mode the array is empty, because
         // nothing is written to baos.
         return baos == null ? null : baos.toByteArray();
    }
    
    /**
     * Render the Serialized report as PDF
     * 
     * @param report               A serialized form of the report (Report XML)
     * @param fragment             Should we collect the output of the renderer or
     *                             should only the output of this renderer be considered
     * @param chartType            The chart type to render
     * @param os                   The OutputStream to write the PDF output
     * @param font                 the name of the font to use
     * @param embedFont   whether or not the font should be embedded in the output
     * @throws GarrefenException    Raised if a unexpected error occurs in the rendering engine
     * @deprecated Use render(Report, Properties, boolean) and render(Report, Properties, OutputStream, boolean)
     */
    @Deprecated
    public void render(Report report, boolean fragment, String chartType, OutputStream os, String font, boolean embedFont)
                                                                                           throws GarrefenException {
        Element e = report.getReport();
        if (e != null) {
            render(e, fragment, chartType, os, font, embedFont);
        }
    }
    
    /**
     * Render the Serialized report as PDF
     * 
     * @param report               A serialized form of the report
     * @param fragment             Should we collect the output of the renderer or
     *                             should only the output of this renderer be considered
     * @param chartType            The chart type to render
     * @param os                   The OutputStream to write the PDF output
     * @throws GarrefenException    Raised if a unexpected error occurs in the rendering engine
     * @deprecated Use render(Report, Properties, OutputStream, boolean)
     */
    @Deprecated
    public void render(Report report, boolean fragment, String chartType, OutputStream os) throws GarrefenException {
        render(report, fragment, chartType, os, null, false);
    }
    
    private void renderInvalid(String report, boolean fragment) {
        Font dataFont = getFont(NORMAL);
        try {
            Font headerFont = getFont(BOLD);
            _document.add(new Paragraph("Invalid Report XML", headerFont));
            _document.add(new Paragraph(report, dataFont));
        } catch (DocumentException ex) {
            
        }
    }
    
    /**
     * Render the Serialized report as PDF
     * 
     * @param report               The report
     * @param fragment             Should we collect the output of the renderer or
     *                             should only the output of this renderer be considered
     * @param chartType The chart type to render
     * @param font the name of the font to use
     * @param embedFont   whether or not the font should be embedded in the output
     * @return                     The PDf stream
     * @throws GarrefenException    Raised if a unexpected error occurs in the rendering engine
     * @deprecated Use render(Report, Properties, boolean)
     */
    @Deprecated
    public byte[] render(Element report, boolean fragment, String chartType, String font, boolean embedFont)
                                                                                throws GarrefenException {
        // Starts from the defaults, so any argument passed as null keeps its default value.
        Properties props = getDefaultPdfProperties();
        if (chartType != null) {
            props.put(CHART_TYPE_PROP, chartType);
        }
        
        if (font != null) {
            props.put(FONT_PROP, font);
        }
        
        // Stored as a String so that getProperty can read it back
        props.put(EMBED_FONT_PROP, String.valueOf(embedFont));
        return render(report, props, fragment);
    }
    
    /**
     * Render the Serialized report as PDF
     * 
     * @param report               The report
     * @param props                The Properties object containing PDF formatting options
     * @param fragment             Should we collect the output of the renderer or
     *                             should only the output of this renderer be considered
     * @return                     The PDf stream
     * @throws GarrefenException    Raised if a unexpected error occurs in the rendering engine
     */
    public byte[] render(Element report, Properties props, boolean fragment)
                                                                                throws GarrefenException {
        final String METHOD = "render";
        TRACE.entry1(METHOD, report, props);
        
        // A missing FONT_PROP leaves _font null, which getFontName turns into Helvetica. With null
        // props the previous font stays in effect, or Helvetica if none was set.
        _font = props != null ? props.getProperty(FONT_PROP) : getFontName();
        // This value is read with getProperty, so only a String such as "true" takes effect. A
        // Boolean object stored under this key reads back as null.
        _embedFont = Util.getBoolean(props != null ? props.getProperty(EMBED_FONT_PROP) : Boolean.valueOf(NOT_EMBEDDED));
        
        // The document and its buffer are created once per renderer. Calls with fragment true
        // leave the document open, so several reports can be collected into one PDF. The last
        // call, with fragment false, closes it and returns all of them together.
        if (_document == null) {
            initDocument();
        }
        
        // A missing orientation ends up as portrait, because only a case-insensitive "landscape"
        // rotates the page.
        String orientation = props != null ? props.getProperty(ORIENTATION_PROP) : ORIENTATION_PORTRAIT;
        String pageSize = props != null ? props.getProperty(PAGESIZE_PROP, PAGESIZE_LETTER) : PAGESIZE_LETTER;
        
        Rectangle page = PageSize.getRectangle(pageSize);
        if (ORIENTATION_LANDSCAPE.equalsIgnoreCase(orientation)) {
            // rotate swaps width and height. For example, Letter at 612 by 792 points becomes 792
            // by 612.
            page = page.rotate();
        }
        // A new page size takes effect when the next page starts. It is therefore set before the
        // document opens or before newPage below. Setting it after either would only affect the
        // following page.
        _document.setPageSize(page);
                
        // Metadata such as the title can only be added before the document is opened. An open
        // document means an earlier fragment call already rendered into it, so this report starts
        // on a new page instead.
        if (!_document.isOpen()) {
            Element title = getTitle(report);
            // Multi-part titles are joined with line breaks.
            _document.addTitle(processMessages(title, "\n"));
        } else {
            try {
                _document.newPage();
            } catch (Exception ex) {
                TRACE.throwing1(METHOD, ex);
                throw new GarrefenException(ex);
            }
                               
        }
        
        Element e = XmlUtil.getChildElement(report);
        List<String> headers = null;
        /* Iterate down the tree. */
        while (e != null) {
            String tag = e.getTagName();
            if (tag.equals("preamble")) {
                
                TRACE.info4(METHOD, "Processing preamble:{0}", e);
                // The preamble is handled before openDocument so that its metadata and footer are
                // already in place when the first page is created.
                headers = processPreamble(e);
                          
                openDocument();
                
                /* Set the initial headers */
                Paragraph paragraph;
                Font headerFont;
                String header;
                try {
                    if (headers != null) {
                        for (int i = 0; i < headers.size(); i++) {
                            // Preamble headings are 12-point bold and centered, larger than the
                            // 10-point body text.
                            headerFont = getFont(BOLD, 12);
                            header = headers.get(i);
                            paragraph = new Paragraph(header, headerFont);
                            paragraph.setAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                            _document.add(paragraph);
                        }
                    }
                    
                } catch (DocumentException ex) {
                    TRACE.throwing1(METHOD, ex);
                    throw new GarrefenException(ex);
                }
                   
            } else if (tag.equals("section")) {
                
                TRACE.info4(METHOD, "Processing section:{0}", e);
                // A report without a preamble opens the document at its first section.
                openDocument();
                String chartType = props != null ? props.getProperty(CHART_TYPE_PROP) : "";
                processSection(e, 1, chartType);      
            }
            
            e = XmlUtil.getNextElement(e);
        }
        // In fragment mode nothing is returned and the document stays open for the next render
        // call.
        byte[] ret = fragment ? null : finishDocument();
        TRACE.exit1(METHOD);
        return ret;
    }
    
    /**
     * Render the Serialized report as PDF
     * 
     * @param report               The report
     * @param fragment             Should we collect the output of the renderer or
     *                             should only the output of this renderer be considered
     * @param chartType The chart type to render
     * @return                     The PDf stream
     * @throws GarrefenException    Raised if a unexpected error occurs in the rendering engine
     * @deprecated Use render(Element, Properties, boolean)
     */
    @Deprecated
    public byte[] render(Element report, boolean fragment, String chartType) throws GarrefenException {
        return render(report, fragment, chartType, null, false);
    }
    
    /**
     * Render the Serialized report as PDF
     * 
     * @param report               A serialized form of the report (Report XML)
     * @param properties           The Properties object with PDF formatting options.  The
     *                             supported properties are FONT_PROP, EMBED_FONT_PROP,
     *                             CHART_TYPE_PROP, ORIENTATION_PROP and PAGESIZE_PROP
     * @param os                   The OutputStream to write the PDF output
     * @param fragment             Should we collect the output of the renderer or
     *                             should only the output of this renderer be considered
     * @throws GarrefenException    Raised if a unexpected error occurs in the rendering engine
     */
    public void render(Element report, Properties properties, OutputStream os, boolean fragment) throws GarrefenException {
        
        // In fragment mode bytes is null and nothing is written to os; the output comes from a
        // later non-fragment call.
        byte[] bytes = render(report, properties, fragment);
        if (!fragment) {
            try {
                os.write(bytes);
                os.flush();
            } catch (java.io.IOException e) {
                // This IOException belongs to this package; java.io's is not imported.
                throw new IOException(e);
            }
        }
    }
    
    /**
     * Render the Serialized report as PDF
     * 
     * @param report               A serialized form of the report
     * @param fragment             Should we collect the output of the renderer or
     *                             should only the output of this renderer be considered
     * @param chartType            The chart type to render
     * @param os                   The OutputStream to write the PDF output
     * @param font                 the name of the font to use
     * @param embedFont   whether or not the font should be embedded in the output
     * @throws GarrefenException    Raised if a unexpected error occurs in the rendering engine
     * @deprecated Use render(Report, Properties, OutputStream, boolean)
     */
    @Deprecated
    public void render(Element report, boolean fragment, String chartType, OutputStream os, String font, boolean embedFont) throws GarrefenException {
        byte[] bytes = render(report, fragment, chartType, font, embedFont);
        if (!fragment) {
            try {
                os.write(bytes);
                os.flush();
            } catch (java.io.IOException e) {
                throw new IOException(e);
            }
        }
    }
    /**
     * Render the Serialized report as PDF
     * 
     * @param report               A serialized form of the report
     * @param fragment             Should we collect the output of the renderer or
     *                             should only the output of this renderer be considered
     * @param chartType            The chart type to render
     * @param os                   The OutputStream to write the PDF output
     * @throws GarrefenException    Raised if a unexpected error occurs in the rendering engine
     * @deprecated Use render(Element, Properties, OutputStream, boolean)
     */
    @Deprecated
    public void render(Element report, boolean fragment, String chartType, OutputStream os) throws GarrefenException {
        render(report, fragment, chartType, os, null, false);
    }
    
    /**
     * Walk through the section and try and build the data object.
     */
    private void processSection(Element section, int depth, String chartType) throws GarrefenException {
        final String METHOD = "processSection";

        TRACE.entry2(METHOD);

        Element e = XmlUtil.getChildElement(section);

        String tag;
        Paragraph paragraph;
        Font font;
        String title;
        while (e != null) {
            tag = e.getTagName();
            try {
                if (tag.equals("title")) {
    
                    title = processMessages(e, "\n");
                    font = getFont(BOLD);
    
                    /* Add a new paragraph. */
                    paragraph = new Paragraph(title, font);
                    paragraph.setAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                    _document.add(paragraph);
                } else if (tag.equals("table")) {
                    processTable(e, chartType);
                } else if (tag.equals("section")) {
                    /* Process a nested section */
                    processSection(e, depth + 1, chartType);
                } else if (tag.equals("chart")) {
                    processChart(e);
                }
            } catch (DocumentException de) {
                 // If adding an element fails, its tag name is written as invalid content and the
                 // walk continues with the next sibling instead of aborting the whole section.
                 renderInvalid(tag, true);
            }
            
            e = XmlUtil.getNextElement(e);
        }

        TRACE.exit2(METHOD);
    }
    
    /*
     * Render a chart on the PdfWriter content.
     */
    private void processChart(Element element) {
        final String METHOD = "processChart";
        TRACE.entry3(METHOD);
        
        if (element != null) {
            try {
                
                // Fixed chart size in PDF points. The template and the Graphics2D canvas use the
                // same size, so the chart is drawn at 1:1 scale.
                int width = 500;
                int height = 600;
                
                /* Initialize the chart */
                Chart chart = (Chart)XMLStreamUtils.dom2XMLStreamObject(new Chart(), element);
                chart.setWidth(width);
                chart.setHeight(height);
                
                /* Get a font mapper that deals with locale-specific font nuances */
                FontMapper mapper = newFontMapper(_locale);
                
                /* Create a template and get a 2D graphics object. */
                PdfContentByte cb = _writer.getDirectContent();
                PdfTemplate tp = cb.createTemplate(width, height);            
                Graphics2D g2 = tp.createGraphics(width, height, mapper); 
                           
                /* Draw the chart and add the template */            
                JFreeChartProducer.draw(chart, g2);
                // Disposing ends drawing into the template, so it has to come before the template
                // is added to the page.
                g2.dispose();
                // The chart is placed on the direct content at the page origin, the lower-left
                // corner, outside the text flow. Following paragraphs are not pushed down by it.
                cb.addTemplate(tp, 0, 0);
            } catch (XMLStreamException e) {
                // Squelch the exception and skip the chart
                TRACE.caught3(METHOD, e);
            }
        }
        
        TRACE.exit3(METHOD);
    }
    
    /*
     * Get a suitable font mapper for the locale.  The locale expected to be in
     * one of the Asian languages:  Korean, Japanese, or Chinese.  Else, just
     * return the Default Font Mapper.
     */
    private static FontMapper newFontMapper(Locale locale) {
        FontMapper mapper;
        // The language code is compared; the country part only separates the two Chinese variants.
        String lang = locale.getLanguage();
        if (Locale.KOREAN.getLanguage().equals(lang)) {
            mapper = new AsianFontMapper("HYGoThic-Medium", 
                                         "UniKS-UCS2-H");
        } else if (Locale.JAPANESE.getLanguage().equals(lang)) {
            mapper = new AsianFontMapper("HeiseiKakuGo-W5", 
                                         "UniJIS-UCS2-H");
        } else if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(lang)
                   && !Locale.TRADITIONAL_CHINESE.getCountry().equals(locale.getCountry())) {
            mapper = new AsianFontMapper("STSong-Light", 
                                         "UniGB-UCS2-H");
        } else if (Locale.TRADITIONAL_CHINESE.getLanguage().equals(lang)) {
            mapper = new AsianFontMapper("MSung-Light", 
                                         "UniCNS-UCS2-H");
        } else {
            // Every other language uses the default mapper.
            mapper = new DefaultFontMapper();
        }
        
        return mapper;
    }
    
    /**
     * Add a table to the Data section
     */
     private void processTable(Element table, String chartType) throws GarrefenException {
        final String METHOD = "processTable";

        // At most 10 columns per printed table, counting the repeated row-header column.
        final int maxCols = 10;

        TRACE.entry2(METHOD);

        Paragraph paragraph;
        PdfPTable datatable = null;
        List<String> columns = null;
        List<List<String>> rows = null;
        String title = null;

        int colCount = 0;
        
        /* No depth for parsing right now. */
        String tag;
        String rowHeader;
        TRACE.info4(METHOD, "Walking report section");
        Element e = XmlUtil.getChildElement(table);
        while (e != null) {

            tag = e.getTagName();
            // Child order does not matter; a later duplicate element replaces an earlier one.
            if (tag.equals("columns")) {
                columns = processColumns(e);
            } else if (tag.equals("rows")) {
                rows = processRows(e);
            } else if (tag.equals("title")) {
                title = processMessages(e, "\n");
            } 

            e = XmlUtil.getNextElement(e);
        }

        List<String> headers = null;
        // A table title becomes a single full-width header row, repeated with each slice.
        if (title != null) {
            headers = new ArrayList<String>(1);
            headers.add(title);
        }

        int numRows = 0;
        if (rows != null) {
            numRows = rows.size();
            List<String> col;

            /* Try to guess the column count */
            if (columns == null) {
                // Without a columns element, the width is taken from the first non-null row. Later
                // rows are not compared with it, which is why short rows are padded below.
                col = null;
                for (int i = 0; i < numRows; i++) {
                    col = (List)rows.get(i);
                    if (col != null) {
                        colCount = col.size();
                        break;
                    }
                }
            } else {
                colCount = columns.size();
            }
            
            TRACE.info4(METHOD, "Creating table: columns {0} rows {1}", new Integer(colCount), new Integer(numRows));

            // With no column names and no non-null row, colCount stays 0 and nothing is added for
            // this table.
            if (colCount > 0) {

                /* The table headers */
                PdfPCell cell = null;
                List<String> row;

                String cellString;
                // Text for the row-header column comes from the first column title. So index 0 of
                // columns names the row headers and is not repeated among the data headers.
                String column1 = columns != null ? columns.get(0) : null;

                Font headerFont = getFont(BOLD);
                Font dataFont = getFont(NORMAL);
                
                try {
                    boolean isFirst = true;
                    String data;
                    int j;
                    int colStart;
                    // Column 0 holds each row's header and is repeated in every slice, so the data
                    // columns are sliced starting from index 1. The counter i advances only inside
                    // the header loop or in the else branch, never in the for statement itself.
                    for (int i = 0; i < colCount; ) {

                        /* Skip the indices if they exist */
                        if (i == 0) {
                            i++;
                        }

                        // Width of one slice counts the row-header column plus up to maxCols - 1
                        // data columns. With 25 columns and maxCols 10, the slices hold data
                        // columns 1-9, 10-18 and 19-24. Each slice is printed as its own table,
                        // with the row-header column repeated in every one.
                        int colHeaderWidth = Math.min((colCount - i) + 1, maxCols);

                        /* Set the header */
                        datatable = initTable(colHeaderWidth, headers);

                        /* Create the cell for the first header */
                        if (column1 != null) {
                            cell = new PdfPCell(new Paragraph(column1, headerFont));
                            cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                            datatable.addCell(cell);
                        }

                        /* Add the columns headers if they exist */
                        int colEnd;
                        colStart = i; 
                        if (columns != null) {
                            for (j = 0; ((j < colHeaderWidth - 1) && (i < colCount)); i++, j++) {
                                String column = columns.get(j + colStart);
                                cell = new PdfPCell(new Paragraph(column, headerFont));
                                cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                                datatable.addCell(cell);
                            }
                            colEnd = i;
                        } else {
                            colEnd = colStart + colHeaderWidth - 1;
                            i = colEnd;
                        }

                        /* Add each row to the table */
                        for (j = 0; j < numRows; j++) {
                            row = (List)rows.get(j);
                            if (row == null) {
                                continue;
                            }

                            /* The first column is the header */
                            rowHeader = row.get(0);
                            cell = new PdfPCell(new Paragraph(rowHeader, dataFont));
                            cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                            datatable.addCell(cell);

                            /* Add each column */
                            for (int k = colStart; k < colEnd; k++) {
                                try {
                                    // A row shorter than the column count gets empty cells for the
                                    // missing positions. This keeps every table row exactly as
                                    // wide as its slice.
                                    data = row.get(k);
                                } catch (IndexOutOfBoundsException ex) {
                                    /* Not all rows are of the same cell count */
                                    data = "";
                                }
                                /* Show each element of a multi-valued attribute on a new line */
                                data = data.replace(',', '\n');
                                // Every comma has become a line break at this point, including
                                // commas that belong inside a single value.
                                cell = new PdfPCell(new Paragraph(data, dataFont));
                                cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                                datatable.addCell(cell);
                            }
                        }
                        // Every slice after the first starts on a new page, so a wide table prints
                        // as consecutive pages of column groups.
                        if (!isFirst) {
                            _document.newPage();  
                        } else {
                            isFirst = false;
                        }

                        /* Always make sure that the header row is included */
                        datatable.setHeaderRows(datatable.getHeaderRows() + 1);
                        
                        // A blank paragraph separates each slice from the content before it.
                        _document.add(new Paragraph(" "));
                        _document.add(datatable);

                        /* Reset a new table if needed */
                        if (i < colCount) {
                            // Trailing blank line only when more slices follow.
                            _document.add(new Paragraph(" "));
                        }
                    }
                } catch (DocumentException ex) {
                    // DocumentException is wrapped with its message at error severity.
                    throw new GarrefenException(new ErrorMessage(Severity.ERROR, ex.getMessage()) ,ex);
                }
            }
        }
    }

    /**
     * Process a list of columns in a table.
     */
    private List<String> processColumns(Element columns) {

        // Stays null when there are no col children, which makes processTable take the column
        // count from the rows instead.
        ArrayList<String> cols = null;

        String tag;
        Element e = XmlUtil.getChildElement(columns);
        while (e != null) {
            tag = e.getTagName();
            if (tag.equals("col")) {
                // Multi-part column titles are joined with spaces onto one line.
                String column = processMessages(e, " ");
                if (column != null) {
                    if (cols == null) {
                        cols = new ArrayList<String>();
                    }
                    cols.add(column);
                }
            }
            e = XmlUtil.getNextElement(e);
        }

        return cols;
    }

    /**
     * Process a list of rows in a table
     */
    private List<List<String>> processRows(Element rows) {

        ArrayList<List<String>> dataRows = new ArrayList<List<String>>();

        List<String> row;
        Element e = XmlUtil.getChildElement(rows);
        String tag;
        while (e != null) {
            tag = e.getTagName();
            if (tag.equals("row")) {
                row = processRow(e);
                // A row without col children is added as null; the column-count guess skips such
                // rows.
                dataRows.add(row);
            }
            e = XmlUtil.getNextElement(e);
        }

        return dataRows;
    }

    /**
     * Process a single row in a table
     */
    private List<String> processRow(Element row) {

        String data;
        // Null when the row has no col children.
        ArrayList<String> cells = null;
        Element e = XmlUtil.getChildElement(row);
        String tag;
        while (e != null) {
            tag = e.getTagName();
            if (tag.equals("col")) {
                // Multi-part cell values are joined with line breaks.
                data = processMessages(e, "\n");
                if (data != null) {
                    if (cells == null) {
                        cells = new ArrayList<String>();
                    }
                    cells.add(data);
                }
            }
            e = XmlUtil.getNextElement(e);
        }

        return cells;
    }

    /**
     * Process the preamble of the document
     */
    private List<String> processPreamble(Element preamble) {

        ArrayList<String> headers = null;
        String title = null;
        String author = null;
        String date = null;
        String footerText = null;
        
        // Document metadata can only be set before opening. When an earlier fragment has already
        // opened the document, the preamble still supplies headers and a footer but no metadata.
        boolean addToProperties = !_document.isOpen();
        
        String tag;
        Element e = XmlUtil.getChildElement(preamble);
        while (e != null) {
            tag = e.getTagName();
            if (tag.equals("title")) {
                title = processMessages(e, "\n");
                if (addToProperties) {
                    _document.addTitle(title);
                }
            } else if (tag.equals("author")) {
                // Several authors are joined with commas into one line.
                author = processMessages(e, ", ");
                if (addToProperties) {
                    _document.addAuthor(author);
                }
            } else if (tag.equals("date")) {
                date = processMessages(e, "\n");
                if (addToProperties) {
                    // Stored as a custom document information entry named "Date:", not as the
                    // creation date.
                    _document.addHeader("Date:", date);
                }
            } 
            
            e = XmlUtil.getNextElement(e);
        }

        // Headers come out in the order title, author, date, regardless of the order of the
        // elements.
        if (title != null) {
            if (headers == null) {
                headers = new ArrayList<String>();
            }
            footerText = title;
            headers.add(title);
        }

         if (author != null) {
            if (headers == null) {
                headers = new ArrayList<String>();
            }
            headers.add(author);
        }

        if (date != null) {
            if (headers == null) {
                headers = new ArrayList<String>();
            }
            
            if (footerText == null) {
                footerText = date;
            } else {
                // Footer combines title and date. For example, title "Audit" and date "D" give
                // "Audit,  D", with two spaces.
                footerText += ",  " + date;
            }
            
            headers.add(date);
        }
        
        if (footerText != null) {
            
            Font font = getFont(NORMAL, 8);
            
            // false turns off page numbering, so the footer shows only this text, in the 8-point
            // normal font.
            HeaderFooter footer = new HeaderFooter(new Phrase(footerText, font), false);
            footer.setBorder(Rectangle.NO_BORDER);
            // Set while the document is still closed, the footer applies from the first page. Set
            // later, it takes effect from the next page.
            _document.setFooter(footer);            
        }

        return headers;
    }
}
