/*
 * Serves generated edit forms through the embedded HTTP server, leaving subclasses to supply the
 * request filter, simulated servlet objects, context, post URL and view source. For each request
 * it checks isHandled first, then the one-time auth token, then obtains a simulator. It then
 * processes and renders the form, or redirects when processing names a next URL. Each rendered
 * form posts back to a URL carrying a freshly generated token, so its next submission can pass
 * authorization. endRequest is called for every simulator that was obtained.
 */
package com.garrefen.ui.editor.lighthouse;

import com.garrefen.object.LighthouseContext;
import com.garrefen.ui.PageInformation;
import com.garrefen.ui.editor.util.HttpServer;
import com.garrefen.ui.editor.util.J2EESimulator;
import com.garrefen.ui.editor.util.OneTimePassword;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.HtmlFooter;
import com.garrefen.ui.util.html.HtmlHeader;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.URLBuilder;

import javax.servlet.http.HttpServletRequest;

public abstract class BaseHttpFormHandler implements HttpServer.Handler {
    public static final String code_id = "$Id: BaseHttpFormHandler.java,v 1.13 2008/11/05 21:57:12 jdoe Exp $";

	/**
	 * Preview flag copied into both the page header and footer when a form is rendered; it is
	 * shared by all requests this handler serves.
	 */
	boolean _preview;
	
	public static final String
		AUTH_TOKEN_PARAMETER = "authToken";
	
	/**
	 * Appends a newly generated one-time password as the authToken query parameter. Each call
	 * produces a new token, which authorize later validates.
	 */
	public static String addAuthToken(String baseURL) {
		URLBuilder builder = new URLBuilder(baseURL);
		builder.put(AUTH_TOKEN_PARAMETER, OneTimePassword.getInstance().getNewPassword());
		return builder.toString();
	}
	
    /**
     * This method is a short cut for System.out.println(Object) method.
     * @param o Object to print.
     */
    public static void println(Object o) {
        System.out.println(o);
    }
    
    public void setPreview(boolean b) {
    	_preview = b;
    }
    
    public boolean isPreview() {
    	return _preview;
    }

    protected abstract boolean isHandled(HttpServer.Request req);
    
    protected abstract J2EESimulator getJ2EESimulator(HttpServer.Request request);
    
    protected abstract void endRequest(HttpServletRequest request);
    
    protected abstract String getPostUrl(HttpServletRequest request);
    
    protected abstract LighthouseContext getLighthouseContext(HttpServletRequest request);
    
    protected abstract ViewSource getViewSource(RequestState state);
    
    /**
     * Default error handling prints the stack trace and returns the message as the page body.
     * Subclasses may override it; a null return makes generateResponse return null.
     */
    protected String handleException(Throwable t) {
    	t.printStackTrace();
        return "Error rendering form: " + t.toString();
    }

    /**
     * Returns null when the request is not handled here, when no simulator is available, or when
     * generateResponse yields null. An authorization failure instead returns the HTML error text
     * with the connection closed.
     */
    public HttpServer.Response httpRequest(HttpServer.Request req) {
        HttpServer.Response response = null;
        if (isHandled(req)) {
        	String authErr = authorize(req);
	        if (authErr == null) {
		        J2EESimulator sim = null;
		        try {
		                sim = getJ2EESimulator(req);
		                if (sim != null) {
		                    response = generateResponse(req, sim);
		                }
		        } finally {
		            // This runs even if generateResponse throws, but only once a simulator was
		            // obtained; if getJ2EESimulator itself throws, sim is still null and nothing
		            // is ended.
		            if (sim != null) {
		                endRequest(sim.getRequest());
		            }
		        }
	        } else {
	        	response = new HttpServer.Response(HttpServer.MimeType.HTML, authErr.getBytes());
	        	response.setCloseConnection(true);
	        }
        }
        
        return response;
    }
    
    /**
     * Returns null on success, otherwise an HTML error message. Parameters map names to String
     * arrays, and only the first authToken value is checked.
     */
    private String authorize(HttpServer.Request req) {
    	String[] authToken = (String[]) req.getParameters().get(AUTH_TOKEN_PARAMETER); 
    	if (authToken == null || authToken.length == 0) {
    		return "<html><body><b>No auth token specified</b></body></html>"; 
    	}
    	
    	try {
    		OneTimePassword.getInstance().validatePassword(authToken[0]);
    		return null;
    	} catch (OneTimePassword.ExpiredPasswordException e) {
    		return "<html><body><b>Auth token expired</b></body></html>";
    	} catch (OneTimePassword.InvalidPasswordException e) {
    		return "<html><body><b>Auth token invalid</b></body></html>";
    	}
    }

    private HttpServer.Response makeRedirect(HttpServer.Request httpreq,
                                             String nextUrl) {
        String host = (String) httpreq.getHeaders().get("Host");
        HttpServer.Response rv = new HttpServer.Response(HttpServer.MimeType.HTML,
                new byte[0]);
        if (host != null) {
            rv.setRedirectLocation("http://" + host + nextUrl);
        } else {
            rv.setRedirectLocation(nextUrl);
        }
        rv.setCloseConnection(true);
        return rv;
    }

    /**
     * Returns null when no context or view source is available. Any Throwable during processing or
     * rendering is turned into an error page through handleException.
     */
    private HttpServer.Response generateResponse(HttpServer.Request httpreq, J2EESimulator sim) {
        String html = null;
        boolean preview = isPreview();

        try {
            LighthouseContext context = getLighthouseContext(sim.getRequest());
            if (context == null) {
                return null;
            }
            
            // The request state is built with no page information.
            PageInformation pi = null;

            RequestState req = new RequestState(sim.getSession(), sim.getRequest(), sim
                    .getResponse(), context, pi);

            ViewSource vs = getViewSource(req);

            if (vs == null) {
                return null;
            }

            GenericEditForm gen = new GenericEditForm();
            gen.setViewSource(vs);
            // One token is generated per rendering and shared by the post, cancel and next URLs.
            String url = addAuthToken(getPostUrl(sim.getRequest()));
            
            gen.setPostURL(url);
            gen.setCancelURL(url);
            gen.setNextURL(url);

            // If the form is performing a processing action and is
            // redirecting to some other url, then we need to handle the
            // redirection.
            String nextUrl = gen.process(req);

            if (nextUrl != null) {
                return makeRedirect(httpreq, nextUrl);
            }

            HtmlPage page = gen.generate();
            HtmlHeader header = new HtmlHeader();
            header.setHeaderImagePath("images/BusinessProcessEditor.gif");
            header.setHeaderImageAlt("Business Process Editor");
            header.setPreview(preview);

            // Falls back to a fixed title when the generated page has none.
            Object title = page.getTitle();
            if (title != null) {
                header.setTitle(title.toString());
            } else {
                header.setTitle("Form Preview");
            }
            page.setHeader(header);

            HtmlFooter footer = new HtmlFooter();
            footer.setPreview(preview);
            page.setFooter(footer);

            html = page.toHTML(req);
        } catch (Throwable t) {
            html = handleException(t);
        }

        // html stays null only when an overriding handleException returns null; no response is
        // produced in that case.
        if (html != null) {
            HttpServer.Response rv = new HttpServer.Response(HttpServer.MimeType.HTML,
                    html.getBytes());
            rv.setCloseConnection(true);

            return rv;
        }

        return null;
    }
}
