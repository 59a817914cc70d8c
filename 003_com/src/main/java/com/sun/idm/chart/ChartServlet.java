/*
 * Serves a Chart as a PNG image through the generic ContentServlet. Its overrides supply the
 * servlet mapping path, create new Chart instances with default settings, and render a Chart by
 * handing it to JFreeChartProducer. buildScriptTag passes this servlet's mapping to the
 * three-argument buildScriptTag available from ContentServlet.
 */
package com.sun.idm.chart;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.servlet.ContentServlet;
import com.sun.idm.xml.XMLStreamObject;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLStreamException;

public class ChartServlet extends ContentServlet<Chart> {
    public static final String code_id = "$Id: ChartServlet.java,v 1.5 2008/11/05 21:57:58 devuser Exp $";

    private static final Trace TRACE = TraceManager.getTrace(ChartServlet.class.getName());

    private static final long serialVersionUID = 564179946926647008L;
    public static final String SERVLET_MAPPING = "servlet/chartproducer";

    public static void buildScriptTag(XMLStreamObject content, Writer wrt) throws XMLStreamException {
        buildScriptTag(content, SERVLET_MAPPING, wrt);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Overrides
    //
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public String getServletMapping() {
        return SERVLET_MAPPING;
    }

    @Override
    public Chart newInstance() {
        return new Chart();
    }

    @Override
    public void render(Chart content, HttpServletResponse response, String uri) throws ServletException, IOException {
        final String METHOD = "render";
        TRACE.entry1(METHOD);

        // The content type is set before anything is written to the output stream, because headers
        // can no longer change once the response is committed.
        response.setContentType("image/png");
        JFreeChartProducer.writePngChart(content, response.getOutputStream());

        TRACE.exit1(METHOD);
    }
}
