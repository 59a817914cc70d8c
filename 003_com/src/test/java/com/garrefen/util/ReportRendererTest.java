/*
 * Builds a small XML report with ReportBuilder and renders it to HTML with ReportRenderer and to
 * PDF bytes with PdfReportRenderer, checking each output looks like its format. It also covers a
 * headerless table holding a null row, and input that is not well-formed XML.
 */
package com.garrefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;

public class ReportRendererTest {

    /**
     * The calls nest as the report does, with rows inside a table and the table inside a section;
     * getReport then returns the XML string that both renderers take.
     */
    private static String report() {
        ReportBuilder rb = new ReportBuilder();
        rb.addPreamble("Quarterly Review", "Auditor");
        rb.startSection("Accounts");
        rb.startTable(new Object[] { "Name", "Role" });
        rb.addRow(new Object[] { "jdoe", "Approver" });
        rb.endTable();
        rb.endSection();
        return rb.getReport();
    }

    @Test
    public void aReportBecomesHtmlAndPdf() throws Exception {
        String xml = report();
        String html = new ReportRenderer(Locale.US).render(xml, false);
        assertTrue(html, html.startsWith("<html>"));
        assertTrue(html, html.contains("Quarterly Review"));
        assertTrue(html, html.contains("jdoe"));

        byte[] pdf = new PdfReportRenderer(Locale.US).render(xml, false, null);
        // A PDF file begins with the ASCII bytes "%PDF", so its first four bytes identify the
        // format.
        assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));
    }

    @Test
    public void aTableWithoutColumnNamesAndWithAnEmptyRowIsPrintedOnce() throws Exception {
        ReportBuilder rb = new ReportBuilder();
        rb.startSection("Accounts");
        rb.startTable(null);
        rb.addRow(new Object[] { "jdoe", "Approver", "Finance" });
        rb.addRow(null);
        rb.endTable();
        rb.endSection();
        byte[] pdf = new PdfReportRenderer(Locale.US).render(rb.getReport(), false, null);
        // Exactly one page is expected: the missing column names and the null row must not make
        // the table print twice.
        assertEquals(1, new PdfReader(pdf).getNumberOfPages());
    }

    @Test
    public void brokenXmlIsShownAsText() throws Exception {
        String html = new ReportRenderer(Locale.US).render("<Report><section>", true);
        // Input that cannot be parsed comes back as its raw text, escaped and wrapped in one
        // paragraph, rather than as an exception.
        assertEquals("<p>&lt;Report&gt;&lt;section&gt;</p>", html);
    }
}
