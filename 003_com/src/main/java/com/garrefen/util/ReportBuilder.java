/*
 * Builds a report as XML text by appending elements to one shared buffer. The constructor writes
 * the header and the opening Report tag, and the add and start/end methods append preamble,
 * section, table, row, column and paragraph markup in call order. getReport closes the root and
 * returns the text. No method checks nesting, so callers must pair each start call with its end
 * call.
 */
package com.garrefen.util;

import com.garrefen.msgcat.DateTime;

/**
 * This class is used to facilitate the construction of a Garrefen Report object.
 * A report is represented as a String containing an XML document.
 */
public class ReportBuilder {
    public static final String code_id = "$Id: ReportBuilder.java,v 1.4 2008/11/05 21:58:58 devuser Exp $";

    public static final String XML_HEADER = "<?xml version='1.0' encoding='UTF-8'?>\n" +
                "<!DOCTYPE Report PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n";

    /**
     * Holds all markup written so far; every method appends to it directly, so document order is
     * exactly call order.
     */
    StringBuffer _buf = new StringBuffer();
    /**
     * Set once the closing Report tag has been appended, so repeated getReport calls do not add it
     * twice.
     */
    boolean finished;

    public ReportBuilder() {
        _buf.append(XML_HEADER);
        _buf.append("<Report>\n");
        finished = false;
    }

    /**
     * The first call appends the closing tag; later calls return the same text, so two calls both
     * yield a single closing Report tag.
     */
    public String getReport() {
        if ( !finished ) {
            _buf.append("</Report>\n");
            finished = true;
        }
        return _buf.toString();
    }

    public Report getReportObject() {
        Report report = null;
        // Goes through getReport, so this also closes the root element before parsing.
        String xml = getReport();

        if ( xml != null ) {
            // parse the report into an object; on failure null is returned
            try {
                report = (Report)XmlObjectFactory.create(xml);
            }
            catch (GarrefenException e) {
            }
        }

        return report;
    }


    public void addPreamble(Object title, Object author, Object date) {
        _buf.append("<preamble>\n");
        // Each part is written only when non-null; with all three null, an empty preamble element
        // is still written.
        if ( title != null ) {
            _buf.append("<title>");
            XmlUtil.addContent(_buf, title);
            _buf.append("</title>\n");
        }
        if ( author != null ) {
            _buf.append("<author>");
            XmlUtil.addContent(_buf, author);
            _buf.append("</author>\n");
        }
        if ( date != null ) {
            _buf.append("<date>");
            XmlUtil.addContent(_buf, date);
            _buf.append("</date>\n");
        }
        _buf.append("</preamble>\n");
    }

    public void addPreamble(Object title, Object author) {
        // The date defaults to a new DateTime, which is passed to addContent like any other value.
        addPreamble(title, author, new DateTime());
    }

    public void addPreamble(Object title) {
        addPreamble(title, null, new DateTime());
    }


    public void addSection(ReportSection section) {
        if ( section != null ) {
            // The section writes its own markup into the shared buffer at the current position.
            section.toXml(_buf, 0);
        }
    }

    /**
     * The section stays open until endSection, so calling this again first nests one section
     * inside another.
     */
    public void startSection( Object title ) {
        if ( title == null ) {
            _buf.append("<section>\n");
        }
        else {
            _buf.append("<section><title>");
            XmlUtil.addContent(_buf, title);
            _buf.append("</title>\n");
        }
    }

    public void endSection() {
        _buf.append("</section>\n");
    }


    public void startTable(Object[] columns) {
        _buf.append("<table>\n");

        // With null columns an empty columns element is written, and rows may still follow.
        _buf.append("<columns>\n");
        if ( columns != null ) {
            for ( int i = 0; i < columns.length; i++ ) {
                _buf.append("<col>");
                XmlUtil.addContent(_buf, columns[i]);
                _buf.append("</col>\n");
            }
        }
        _buf.append("</columns>\n");

        // Rows stays open so addRow or startRow/addCol/endRow calls land inside it until endTable
        // closes both rows and table.
        _buf.append("<rows>\n");
    }

    public void endTable() {
        _buf.append("</rows>\n");
        _buf.append("</table>\n");
    }

    public void addRow(Object[] columns) {
        // Null yields a self-closing row, while an empty array yields an open and close row tag
        // with nothing between.
        if ( columns == null ) {
            _buf.append("<row/>\n");
        }
        else {
            _buf.append("<row>\n");
            for ( int i = 0; i < columns.length; i++ ) {
                _buf.append("<col>");
                XmlUtil.addContent(_buf, columns[i]);
                _buf.append("</col>\n");
            }
            _buf.append("</row>\n");
        }
    }

  /**
   *   Use startRow() when you need to generate each column individually.
   *
   */

  public void startRow() {
    _buf.append("<row>\n");
  }

    public void addCol(Object value) {
        // A null value becomes a self-closing col, unlike addRow, which passes null entries on to
        // addContent.
        if ( value == null ) {
            _buf.append("<col/>\n");
        }
        else {
            _buf.append("<col>");
            XmlUtil.addContent(_buf, value);
            _buf.append("</col>\n");
        }
    }

  /**
   * The endRow() method is used with the startRow()
   *
   */

  public void endRow() {
    _buf.append("</row>\n");
  }

    public void addPara(Object text ) {
        _buf.append("<p>");
        XmlUtil.addContent(_buf, text);
        _buf.append("</p>\n");
    }

    public void startPara() {
        _buf.append("<p>");
    }

  /**
   * The endPara () method is used with the startPara() call. It is used
   * when generating content in a piecemeal fashion.
   *
   */

  public void endPara() {
    _buf.append("</p>\n");
  }

  /**

      *  Use append() method to add content to current position in a para
      *
      */

  public void append(Object o) {
    // Adds no surrounding tag, so it belongs between startPara and endPara or inside another open
    // element.
    XmlUtil.addContent(_buf, o);
  }

    public void addHtml( String html ) {
        // The html string goes through addContent like other content rather than being appended
        // raw.
        _buf.append("<html>");
        XmlUtil.addContent(_buf, html);
        _buf.append("</html>\n");
    }


}
