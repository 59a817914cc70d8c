package com.sun.idm.servlet;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.xml.XMLStreamFactory;
import com.sun.idm.xml.XMLStreamObject;
import com.garrefen.util.StringUtil;
import com.garrefen.util.URLBuilder;
import com.garrefen.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.ref.SoftReference;
import java.rmi.dgc.VMID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * An abstract implementation of a <code>HttpServlet</code> whose
 * purpose is to take an asynchronously-posted JSON-encoded
 * instance of XMLStreamObject, serve up a page that "contains"
 * the data, invoke subclass-supplied code to render the object,
 * and respond to a request for the page plus graph by finding
 * the object in its session cache and invoking the rendering
 * code supplied by its subclass.
 */

public abstract class ContentServlet<T extends XMLStreamObject>
	extends HttpServlet
{
    //----------------------------------
	// CONSTANTS

	public static final String code_id = "$Id: ContentServlet.java,v 1.6.8.1 2009/11/03 23:12:39 devuser1 Exp $";

    /**
     * Trace output for this servlet and its subclasses is filed under ContentServlet's class name.
     */
    private static final Trace TRACE =
        TraceManager.getTrace( ContentServlet.class.getName() );

    //----------------------------------
    // REQUEST PARAMETERS

    private static final String PARAM_ID = "id";

    //----------------------------------
    // DATA

    private static final long serialVersionUID = 564179947926647008L;

    //----------------------------------
    // ABSTRACT METHODS

    /**
     * Render the supplied object, which is the cached content object
     * for a given ID, and do whatever is necessary, such as writing
     * HTML, writing JSON, writing a JPEG graph, or delegating to
     * another servlet or JSP to generate graphical output. After
     * rendering, the <code>doGet()</code> implementation here puts
     * the content object back in the session under its ID.
     */

    public abstract void render( T content,
                                 HttpServletResponse resp,
                                 String requestUri )
      throws ServletException, IOException;

    /**
     * Create a new instance of the object to be rendered. This is
     * invoked by the <code>doPost()</code> implementation, which
     * fills it from the posted data and stores it in the session.
     * A URL to the servlet corresponding to this class's mapping,
     * with the content object's ID as its request parameter, is
     * then written to the client. When that ID is passed to this
     * servlet it will find the preserved content object and pass
     * it to the <code>render()</code> method.
     */

    public abstract T newInstance();

    /**
     * Return the servlet-mapping portion of the servlet's URL
     * without any leading or trailing slashes. E.g., "content"
     * if the mapping is defined as "/content/*".
     */

    public abstract String getServletMapping();

    //----------------------------------
    // SERVLET METHODS

    @Override
    protected void doGet( HttpServletRequest req,
                          HttpServletResponse resp )
      throws ServletException, IOException
    {
        final String METHOD = "doGet";
        TRACE.entry1( METHOD );
        String guid = req.getParameter( PARAM_ID );
        // A missing or blank id is rejected with a ServletException rather than rendering nothing.
        if ( StringUtil.isNotBlank( guid ))
        {
            T content = null;
            HttpSession session = req.getSession();
            Object obj = session.getAttribute( guid );
            if ( null != obj ) {
                // The attribute is a strong reference right after doPost and a SoftReference after
                // the first render. If the garbage collector has cleared the soft reference, get()
                // yields null and the request fails below.
                content = ( obj instanceof SoftReference )
                        ? (T)(( SoftReference ) obj ).get()
                        : (T) obj;
            }
            if ( null == content ) {
                final String MSG = "Content not found in session!";
                ServletException se = new ServletException( MSG );
                TRACE.throwing1( METHOD, se );
                throw se;
            }
            render( content, resp, getRequestURI( req ));
            // After the first render the content is held only softly. The garbage collector may
            // reclaim it under memory pressure, and a later GET for the same id would then fail
            // with "Content not found".
            session.setAttribute( guid, new SoftReference<T>( content ));
            TRACE.exit1( METHOD );
        }
        else {
            final String MSG = "Content 'id' parameter blank or not found!";
            ServletException se = new ServletException( MSG );
            TRACE.throwing1( METHOD, se );
            throw se;
        }
    }

    private String getRequestURI( HttpServletRequest req )
    {
        StringBuffer buf = req.getRequestURL();
        buf.setLength( buf.indexOf( req.getServletPath() ));
        return buf.toString();
    }

    @Override
    protected void doPost( HttpServletRequest req,
                           HttpServletResponse resp )
      throws IOException, ServletException
    {
        final String METHOD = "doPost";
        TRACE.entry2( METHOD );
        try {
            T content = newInstance();
            Reader rdr = req.getReader();
            // The request body is parsed as JSON into the fresh instance. A parse failure reaches
            // the client as a ServletException.
            content.fromXMLStream( XMLStreamFactory.getJSONStreamReader( rdr ));
            String guid = Util.generateGUID();
            // The content is stored strongly under a new GUID, so the first GET for this id always
            // finds it. doGet weakens the reference only after rendering.
            req.getSession().setAttribute( guid, content );
            StringBuilder base = new StringBuilder();
            // Builds a context-relative base. For context "/app" and mapping "content" this is
            // "/app/content", and the GUID is then added as the "id" parameter.
            base.append( req.getContextPath()).append( '/' );
            base.append( getServletMapping() );

            URLBuilder bld = new URLBuilder();
            bld.setBase( base.toString() );
            bld.put( PARAM_ID, guid );
            String uri = bld.toString();

            PrintWriter wrt = resp.getWriter();
            // The response is an img tag, so the browser issues the GET that reaches doGet.
            // render() must therefore answer with something an img element can show.
            wrt.print( "<img src='" );
            wrt.print( uri );
            wrt.println( "'/>" );
            // The plain URL is echoed only when trace level 4 is on for this method.
            if ( TRACE.level4( METHOD )) {
                wrt.println( "<br>" );
                wrt.println( "Image URL: " + uri + "<br>" );
            }
        }
        catch ( XMLStreamException e ) {
            throw new ServletException( e );
        }
        TRACE.exit2( METHOD );
    }
    
    //----------------------------------
    // PUBLIC METHODS

    /**
     * Write a &lt;script&gt; tag that uses prototype to post
     * the supplied content object and put the response into a
     * &lt;div&gt; tag. The posted operation is wrapped inside
     * an Ajax.Updater.
     *
     * @param content the content object to render
     * @param servletMapping the the portion of the ContentServlet's URL
     *        excluding any leading or trailing slash (e.g., "content"
     *        if the mapping is "/content/*")
     */

    public static void buildScriptTag( XMLStreamObject content,
                                       String servletMapping,
                                       Writer wrt )
      throws XMLStreamException
    {
        final String METHOD = "buildScriptTag";
        // VMID makes the div id unique, so several script tags on one page do not update each
        // other's containers.
        VMID id = new VMID();
        final String[] BEFORE_DATA = {
                "<script src='includes/prototype.js' type='text/javascript'></script>",
                "<script type='text/javascript'>",
                "  Event.observe(window, 'load', postContent, false);",
                "  function postContent() {",
                "    var data = "
            };
        final String[] AFTER_DATA = {
                "    new Ajax.Updater(",
                "      'content.container" + id + "',",
                "      '" + servletMapping + "',",
                "      { ",
                "         method:'post', ",
                "         postBody: Object.toJSON(data) ",
                "      }",
                "    );",
                "  }",
                "</script>",
                "<div id='content.container" + id + "'>(rendered content)</div>"
            };
        TRACE.entry1( METHOD );
        PrintWriter pwrt = new PrintWriter( wrt );
        for ( String line : BEFORE_DATA ) {
            pwrt.println( line );
        }
        // The JSON writer writes straight to the caller's writer, between the two line groups. The
        // serialized object becomes the value assigned to "var data = ".
        XMLStreamWriter xwrt = XMLStreamFactory.getJSONStreamWriter( wrt );
        xwrt.writeStartDocument();
        content.toXMLStream( xwrt );
        xwrt.writeEndDocument();
        // Terminates the JavaScript assignment that the JSON value completes.
        pwrt.println( ';' );
        for ( String line : AFTER_DATA ) {
            pwrt.println( line );
        }
        TRACE.exit1( METHOD );
    }

}
