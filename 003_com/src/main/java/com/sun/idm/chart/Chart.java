/*
 * Holds the settings and data sets of one chart and converts them to and from a single XML "chart"
 * element using StAX. clear() sets the defaults that both the constructor and fromXMLStream start
 * from. toXMLStream omits optional attributes that are null or still at those defaults, relying on
 * the reader starting from the same defaults. Setters guard the ranges the other methods rely on:
 * positive sizes, a non-blank id, non-null enums through the enum overloads, and 0 ≤ low ≤ high ≤
 * 1. The String overloads parse attribute text for fromXMLStream, and equals and hashCode compare
 * fields through one shared builder.
 */
package com.sun.idm.chart;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.util.ColorUtil;
import com.sun.idm.util.EqualsHashCodeBuilder;
import com.sun.idm.util.FontUtil;
import com.sun.idm.xml.XMLStreamObject;
import com.garrefen.util.StringUtil;
import com.garrefen.util.Util;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public final class Chart implements XMLStreamObject {
    public static final String code_id = "$Id: Chart.java,v 1.6 2008/11/05 21:57:58 devuser Exp $";

    private static final Trace TRACE = TraceManager.getTrace(Chart.class.getName());

    String id;
    Type type;
    Font font;
    SubType subType;
    int width;
    int height;
    int timescale;
    /**
     * Fractions in [0, 1] with low ≤ high, enforced by their setters; the defaults 0 and 1 are
     * never written to XML.
     */
    float low;
    float high;
    /**
     * Null means no locale attributes are written; fromXMLStream builds a locale only when a
     * language attribute is present.
     */
    Locale locale;
    String header;
    String footer;
    String yaxisLabel;
    String xaxisLabel;
    Color background;
    /**
     * Null until set; setColorTable keeps the caller's array itself, so later changes to that
     * array show through getColorTable.
     */
    Color[] colorTable;
    RangeScale rangeScale;
    Orientation orientation;
    boolean visibleGridLines;
    /**
     * Insertion-ordered set: a data set equal to one already held is not added again, and
     * getDataSets and toXMLStream see the data sets in the order they were added.
     */
    final Set<DataSet> dataSets = new LinkedHashSet<DataSet>();

    ////////////////////////////////////////////////////////////////////////////
    //
    // XMLStreamObject
    //
    ////////////////////////////////////////////////////////////////////////////
    private static final String ELEMENT = "chart";
    /**
     * Attribute names of the chart element; LANGUAGE, COUNTRY and VARIANT are read separately and
     * combined into one Locale after all attributes are seen.
     */
    private static final String ID = "id";
    private static final String LOW = "low";
    private static final String HIGH = "high";
    private static final String TYPE = "type";
    private static final String FONT = "font";
    private static final String HEADER = "header";
    private static final String FOOTER = "footer";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String XLABEL = "xlabel";
    private static final String YLABEL = "ylabel";
    private static final String SUBTYPE = "subtype";
    private static final String GRIDLINES = "gridlines";
    private static final String COLORTABLE = "colortable";
    private static final String BACKGROUND = "background";
    private static final String RANGESCALE = "rangescale";
    private static final String ORIENTATION = "orientation";
    private static final String LANGUAGE = "lang";
    private static final String COUNTRY = "cntry";
    private static final String VARIANT = "variant";

    public static enum Type {
        BAR,
        PIE,
        LINE
    }

    public static enum SubType {
        GROUPS,
        STACKS,
        TIME,
        XY
    }

    public static enum Orientation {
        VERTICAL,
        HORIZONTAL
    }

    public static enum RangeScale {
        LINEAR,
        LOGARITHMIC
    }

    /**
     * Starts from the defaults of clear(): a 650 by 350 vertical, linear bar chart with a white
     * background, grid lines on and no data sets.
     */
    public Chart() {
        clear();
    }

    public Locale getLocale() {
        return this.locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color color) {
        this.background = color;
    }

    /**
     * Parses the text with ColorUtil; a NumberFormatException is traced and the background falls
     * back to white instead of reaching the caller. The blank check is an assertion, so it runs
     * only when assertions are enabled.
     */
    public void setBackground(String color) {
        final String METHOD = "setBackground";
        assert StringUtil.isNotBlank(color);
        try {
            background = ColorUtil.stringToColor(color);
        } catch(NumberFormatException e) {
            TRACE.caught4(METHOD, e);
            background = Color.WHITE;
        }
    }

    public void setGridLines(boolean value) {
        visibleGridLines = value;
    }

    public boolean hasGridLines() {
        return visibleGridLines;
    }

    /**
     * Returns a read-only snapshot copied from the set, so later additions do not appear in it and
     * callers cannot add through it; addDataSet is the way to add.
     */
    public List<DataSet> getDataSets() {
        return Collections.unmodifiableList(new ArrayList<DataSet>(dataSets));
    }

    /**
     * Null is rejected with a traced NullPointerException; a data set equal to one already present
     * is ignored by the set.
     */
    public void addDataSet(DataSet value) {
        final String METHOD = "addDataSet";
        if(value == null) {
            RuntimeException rte = new NullPointerException();
            TRACE.throwing1(METHOD, rte);
            throw rte;
        }
        dataSets.add(value);
    }

    public float getLowPercentage() {
        return low;
    }

    /**
     * Accepts only 0 ≤ low ≤ current high, so with high at 0.8 a low of 0.9 throws; NaN fails both
     * comparisons and is rejected too. When raising both limits, set high first.
     */
    public void setLowPercentage(float low) {
        if(!(low <= high && low >= 0)) {
            throw new IllegalArgumentException("Invalid value: " + low);
        }
        this.low = low;
    }

    public float getHighPercentage() {
        return high;
    }

    /**
     * Accepts only current low ≤ high ≤ 1; with low at 0.2, setHighPercentage(0.1) throws.
     * Starting from the defaults 0 and 1, any valid pair can be applied in either order.
     */
    public void setHighPercentage(float high) {
        if(!(high >= low && high <= 1)) {
            throw new IllegalArgumentException("Invalid value: " + high);
        }

        this.high = high;
    }

    public String getFooter() {
        return footer;
    }

    /**
     * Blank text is stored as null, which toXMLStream treats as absent; setHeader and the axis
     * label setters follow the same rule.
     */
    public void setFooter(String value) {
        this.footer = StringUtil.isBlank(value) ? null : value;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String value) {
        this.header = StringUtil.isBlank(value) ? null : value;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Zero or negative heights throw IllegalArgumentException; fromXMLStream parses the attribute
     * with Integer.valueOf, so non-numeric text fails with NumberFormatException before this
     * check.
     */
    public void setHeight(int value) throws IllegalArgumentException {
        final String ERROR = "Value must be greater than zero!";
        if(value <= 0) {
            throw new IllegalArgumentException(ERROR);
        }
        this.height = value;
    }

    public Type getType() {
        return this.type;
    }

    public void setType(Type value) {
        final String METHOD = "setType";
        if(value == null) {
            RuntimeException rte = new NullPointerException();
            TRACE.throwing1(METHOD, rte);
            throw rte;
        }
        this.type = value;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int value) throws IllegalArgumentException {
        final String ERROR = "Value must be greater than zero!";
        if(value <= 0) {
            throw new IllegalArgumentException(ERROR);
        }
        this.width = value;
    }

    /**
     * Text form used by fromXMLStream: "650" becomes 650, non-numeric text throws
     * NumberFormatException, and values of zero or less fail in setWidth(int).
     */
    void setWidth(String value) {
        setWidth(Integer.valueOf(value));
    }

    public String getId() {
        return id;
    }

    /**
     * toXMLStream always writes the id, so it must stay non-blank; clear() resets it to a
     * non-blank default.
     */
    public void setId(String id) throws IllegalArgumentException {
        final String ERROR = "Id must not be blank!";
        if(StringUtil.isBlank(id)) {
            throw new IllegalArgumentException(ERROR);
        }
        this.id = id;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation value) {
        final String METHOD = "setOrientation";
        if(value == null) {
            RuntimeException rte = new NullPointerException();
            TRACE.throwing1(METHOD, rte);
            throw rte;
        }
        this.orientation = value;

    }

    /**
     * Upper-cases before the enum lookup, so "horizontal" is accepted, but surrounding spaces are
     * not trimmed and unknown names throw IllegalArgumentException. A null value throws
     * NullPointerException at toUpperCase.
     */
    void setOrientation(String value) {
        orientation = Orientation.valueOf(value.toUpperCase());
    }

    public SubType getSubType() {
        return this.subType;
    }

    public void setSubType(SubType value) {
        final String METHOD = "setSubType";
        if(value == null) {
            RuntimeException rte = new NullPointerException();
            TRACE.throwing1(METHOD, rte);
            throw rte;
        }
        this.subType = value;
    }

    /**
     * Trims and upper-cases, then tries the enum name; if that fails, the singular forms map to
     * the plural constants, e.g. " group " becomes "GROUP" and then GROUPS. Any other unknown name
     * rethrows the original IllegalArgumentException.
     */
    void setSubType(String value) {
        final String testValue = value.toUpperCase().trim();
        try {

            this.subType = SubType.valueOf(testValue);
        } catch(IllegalArgumentException e) {
            // accept the singular forms as well
            if("GROUP".equals(testValue)) {
                subType = SubType.GROUPS;
            } else if("STACK".equals(testValue)) {
                subType = SubType.STACKS;
            } else {
                throw e;
            }
        }
    }

    public RangeScale getRangeScale() {
        return rangeScale;
    }

    public void setRangeScale(RangeScale value) {
        final String METHOD = "setRangeScale";
        if(value == null) {
            RuntimeException rte = new NullPointerException();
            TRACE.throwing1(METHOD, rte);
            throw rte;
        }
        rangeScale = value;
    }

    /**
     * Upper-cases before the lookup, so "logarithmic" gives LOGARITHMIC; unknown names throw
     * IllegalArgumentException. Unlike the enum overload it has no traced null check.
     */
    public void setRangeScale(String value) {
        this.rangeScale = RangeScale.valueOf(value.toUpperCase());
    }

    public String getYAxisLabel() {
        return this.yaxisLabel;
    }

    public void setYAxisLabel(String value) {
        this.yaxisLabel = StringUtil.isBlank(value) ? null : value;
    }

    public String getXAxisLabel() {
        return this.xaxisLabel;
    }

    public void setXAxisLabel(String value) {
        xaxisLabel = StringUtil.isBlank(value) ? null : value;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Color[] getColorTable() {
        return colorTable;
    }

    /**
     * Rejects an empty table, or one with any null entry, with IllegalArgumentException; a null
     * table throws NullPointerException at the length check. The array is stored as given, not
     * copied.
     */
    public void setColorTable(Color[] table) {
        if(table.length == 0) {
            throw new IllegalArgumentException();
        }
        for(Color c : table) {
            if(c == null) {
                throw new IllegalArgumentException();
            }
        }

        this.colorTable = table;
    }

    /**
     * Builds the value list that both equals and hashCode use, which keeps the two consistent; a
     * field that should take part in comparison must be appended here. The data sets go in as a
     * fresh list in insertion order.
     */
    EqualsHashCodeBuilder getEqHcBuilder() {
        final EqualsHashCodeBuilder bld = new EqualsHashCodeBuilder();
        bld.append(getId());
        bld.append(getSubType());
        bld.append(getBackground());
        bld.append(getFooter());
        bld.append(getHeader());
        bld.append(getType());
        bld.append(getWidth());
        bld.append(getHeight());
        bld.append(getOrientation());
        bld.append(getRangeScale());
        bld.append(getDataSets());
        bld.append(getXAxisLabel());
        bld.append(getYAxisLabel());
        bld.append(getFont());
        bld.append(getColorTable());
        bld.append(getLowPercentage());
        bld.append(getHighPercentage());
        bld.append(hasGridLines());
        bld.append(this.getLocale());
        return bld;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        // Only another Chart can be equal; null fails the instanceof test and yields false.
        if(obj instanceof Chart) {
            Chart chart = (Chart)obj;
            ret = getEqHcBuilder().equals(chart.getEqHcBuilder());
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return getEqHcBuilder().hashCode();
    }

    /**
     * Resets the fields to their defaults; fromXMLStream calls it first so a reused Chart keeps
     * nothing, data sets included, from an earlier read.
     */
    private void clear() {
        dataSets.clear();
        locale = null;
        timescale = 13;
        this.id = "sun.chart";
        type = Type.BAR;
        subType = null;
        width = 650;
        height = 350;
        font = null;
        header = null;
        footer = null;
        low = 0;
        high = 1;
        yaxisLabel = null;
        xaxisLabel = null;
        visibleGridLines = true;
        background = Color.WHITE;
        rangeScale = RangeScale.LINEAR;
        orientation = Orientation.VERTICAL;
    }

    /**
     * Reads from the reader's current event onward. The first "chart" start element supplies the
     * attributes, and each later "dataset" start element is parsed by a new DataSet. The method
     * returns at the chart's end element or at the end of the document, and events before the
     * chart element are skipped.
     */
    public void fromXMLStream(XMLStreamReader xrdr) throws XMLStreamException {
        clear();
        // Only the first chart element is taken as this chart; a later chart start tag is neither
        // read again nor treated as a data set.
        boolean found = false;
        while(true) {
            final int tag = xrdr.getEventType();
            if(XMLStreamConstants.START_ELEMENT == tag) {
                String name = xrdr.getLocalName();
                if(!found && ELEMENT.equals(name)) {
                    found = true;
                    String lang = null;
                    String cntry = null;
                    String variant = null;
                    final int count = xrdr.getAttributeCount();
                    for(int x = 0; x < count; x++) {
                        name = xrdr.getAttributeLocalName(x);
                        final String value = xrdr.getAttributeValue(x);
                        // Blank attribute values are skipped, so the default from clear() stays in
                        // force for them.
                        if(!StringUtil.isBlank(value)) {
                            if(ID.equals(name)) {
                                setId(value);
                            } else if(BACKGROUND.equals(name)) {
                                setBackground(value);
                            } else if(HEADER.equals(name)) {
                                setHeader(value);
                            } else if(FOOTER.equals(name)) {
                                setFooter(value);
                            } else if(TYPE.equals(name)) {
                                // No case conversion happens here, so the type must match a
                                // constant name exactly, such as "BAR"; "bar" throws
                                // IllegalArgumentException.
                                setType(Type.valueOf(value));
                            } else if(SUBTYPE.equals(name)) {
                                setSubType(value);
                            } else if(WIDTH.equals(name)) {
                                setWidth(value);
                            } else if(HEIGHT.equals(name)) {
                                setHeight(Integer.valueOf(value));
                            } else if(ORIENTATION.equals(name)) {
                                setOrientation(value);
                            } else if(RANGESCALE.equals(name)) {
                                setRangeScale(value);
                            } else if(XLABEL.equals(name)) {
                                setXAxisLabel(value);
                            } else if(YLABEL.equals(name)) {
                                setYAxisLabel(value);
                            } else if(FONT.equals(name)) {
                                setFont(FontUtil.decode(value));
                            } else if(COLORTABLE.equals(name)) {
                                setColorTable(ColorUtil.stringToColorTable(value));
                            } else if(LOW.equals(name)) {
                                setLowPercentage(Float.valueOf(value));
                            } else if(HIGH.equals(name)) {
                                setHighPercentage(Float.valueOf(value));
                            } else if(GRIDLINES.equals(name)) {
                                // Boolean.valueOf yields true only for "true", ignoring case; any
                                // other text turns grid lines off.
                                setGridLines(Boolean.valueOf(value));
                            } else if(LANGUAGE.equals(name)) {
                                // Locale parts are only collected here, because the Locale can be
                                // built only after all attributes are seen.
                                lang = value;
                            } else if(COUNTRY.equals(name)) {
                                cntry = value;
                            } else if(VARIANT.equals(name)) {
                                variant = value;
                            }
                        }
                    }
                    // Builds the most specific Locale the parts allow: lang "en" with cntry "US"
                    // gives en_US. A variant without a country, or a country without a language,
                    // is dropped, and with no language the locale stays null.
                    if(StringUtil.isNotBlank(lang) && StringUtil.isNotBlank(cntry)
                            && StringUtil.isNotBlank(variant)) {
                        setLocale(new Locale(lang, cntry, variant));
                    } else if(StringUtil.isNotBlank(lang)
                            && StringUtil.isNotBlank(cntry)) {
                        setLocale(new Locale(lang, cntry));
                    } else if(StringUtil.isNotBlank(lang)) {
                        setLocale(new Locale(lang));
                    }
                } else if(found && "dataset".equals(name)) {
                    // Data sets are read only after the chart element has been found; each is
                    // added to the insertion-ordered set, where one equal to an earlier data set
                    // is dropped.
                    final DataSet ds = new DataSet();
                    ds.fromXMLStream(xrdr);

                    dataSets.add(ds);
                }
            } else if(found && XMLStreamConstants.END_ELEMENT == tag && ELEMENT.equals(xrdr.getLocalName())) {
                // Only the end tag of a chart element, reached after the start tag was found, ends
                // the read; the reader is left on that end element.
                return;
            }
            // The reader advances after each event; reaching the end of the document also ends the
            // read, leaving the defaults from clear() if no chart element was found.
            if(xrdr.next() == XMLStreamConstants.END_DOCUMENT) {
                return;
            }
        }
    }

    /**
     * Writes one chart element whose attribute names match those fromXMLStream reads, followed by
     * one child per data set. Id, type, width, height, range scale, orientation, background and
     * grid lines are always written; the others only when set.
     */
    public void toXMLStream(XMLStreamWriter xwrt) throws XMLStreamException {
        xwrt.writeStartElement(ELEMENT);
        xwrt.writeAttribute(ID, this.getId());
        xwrt.writeAttribute(TYPE, this.getType().toString());

        // Optional attributes are left out when null, and the reader then gets null again from
        // clear().
        if(this.getSubType() != null) {
            xwrt.writeAttribute(SUBTYPE, this.getSubType().toString());
        }

        if(this.getHeader() != null) {
            xwrt.writeAttribute(HEADER, this.getHeader());
        }

        if(this.getFooter() != null) {
            xwrt.writeAttribute(FOOTER, this.getFooter());
        }

        if(this.getXAxisLabel() != null) {
            xwrt.writeAttribute(XLABEL, this.getXAxisLabel());
        }

        if(this.getYAxisLabel() != null) {
            xwrt.writeAttribute(YLABEL, this.getYAxisLabel());
        }

        if(this.getFont() != null) {
            xwrt.writeAttribute(FONT, FontUtil.encode(this.getFont()));
        }

        if(this.getColorTable() != null
                && this.getColorTable().length != 0) {
            final String str = ColorUtil.colorTableToString(this
                    .getColorTable());
            xwrt.writeAttribute(COLORTABLE, str);
        }

        // Low and high are written only when they differ from the defaults 0 and 1 set by clear();
        // a chart with low 0 and high 0.75 gets only a "high" attribute.
        if(this.getLowPercentage() != 0) {
            xwrt.writeAttribute(LOW, Util.ftoa(this.getLowPercentage()));
        }

        if(this.getHighPercentage() != 1) {
            xwrt.writeAttribute(HIGH, Util.ftoa(this.getHighPercentage()));
        }

        // Each non-blank part of the locale becomes its own attribute, matching the three
        // attributes that fromXMLStream recombines.
        if(this.getLocale() != null) {
            final Locale locale = this.getLocale();
            if(StringUtil.isNotBlank(locale.getLanguage())) {
                xwrt.writeAttribute(LANGUAGE, locale.getLanguage());
            }

            if(StringUtil.isNotBlank(locale.getCountry())) {
                xwrt.writeAttribute(COUNTRY, locale.getCountry());
            }

            if(StringUtil.isNotBlank(locale.getVariant())) {
                xwrt.writeAttribute(VARIANT, locale.getVariant());
            }
        }

        xwrt.writeAttribute(WIDTH, Util.itoa(this.getWidth()));
        xwrt.writeAttribute(HEIGHT, Util.itoa(this.getHeight()));
        xwrt.writeAttribute(RANGESCALE, this.getRangeScale().toString());
        xwrt.writeAttribute(ORIENTATION, this.getOrientation().toString());

        xwrt.writeAttribute(BACKGROUND, ColorUtil.colorToString(this.getBackground()));
        xwrt.writeAttribute(GRIDLINES, Boolean.toString(this.hasGridLines()));
        // Each data set writes its own child element, in insertion order, before the chart element
        // is closed.
        for(DataSet ds : getDataSets()) {
            ds.toXMLStream(xwrt);
        }
        xwrt.writeEndElement();
    }
}
