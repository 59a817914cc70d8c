/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.transport;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.openspml.v2.msg.Marshallable;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.provider.SPMLExecutor;
import org.openspml.v2.util.Spml2Exception;
import org.openspml.v2.util.xml.ReflectiveXMLMarshaller;

/**
 * Receives SPML 2.0 requests posted over HTTP, in a SOAP 1.1 envelope or as plain XML, and
 * hands them to the executor named by the init parameter "SpmlExecutor"; the response goes back
 * in an envelope, a failure as a SOAP fault.
 */
public class RPCRouterServlet extends HttpServlet {

    private SPMLExecutor executor;

    public void init() throws ServletException {
        String name = getInitParameter("SpmlExecutor");
        try {
            executor = (SPMLExecutor) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new ServletException("Cannot create the SPML executor " + name, e);
        }
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String xml;
        try {
            Marshallable m = Soap.unwrap(req.getInputStream());
            if (!(m instanceof Request)) {
                throw new Spml2Exception("Not an SPML request.");
            }
            Response r = executor.execute((Request) m);
            if (r == null) {
                throw new Spml2Exception("No executor handles " + m.getClass().getName());
            }
            xml = Soap.wrap(r.toXML(new ReflectiveXMLMarshaller()));
        } catch (Spml2Exception e) {
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            xml = Soap.wrap("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                + String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;")
                + "</faultstring></soap:Fault>\n");
        }
        resp.setContentType("text/xml; charset=utf-8");
        resp.getOutputStream().write(xml.getBytes("UTF-8"));
    }
}
