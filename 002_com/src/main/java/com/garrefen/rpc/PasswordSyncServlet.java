package com.garrefen.rpc;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ResultItem;
import com.garrefen.object.GarrefenResult;
import com.garrefen.util.GarrefenException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for handling inbound PasswordSync requests.  This servlet
 * will send the request to either a JMS handler or a direct handler.
 */
public class PasswordSyncServlet extends HttpServlet
{
    public static final String code_id = "$Id: PasswordSyncServlet.java,v 1.5 2008/11/05 21:56:53 devuser Exp $";
            
    //--------------------------------------------------------------------------
    //
    // Fields
    //
    //--------------------------------------------------------------------------

    private GenericMessageHandler _handler = new GenericMessageHandler();

    /**
     * Name under which trace output from this servlet is logged.
     */
    private static final String CLASS = "com.garrefen.server.PasswordSyncServlet";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    /** Instance of a direct passwordSync helper, used to process
     *  passwordSync requests.
     */
    AbstractPasswordSync directSync = new DirectPasswordSync();
    
    /** Instance of a JMS passwordSync helper, useds to process
     *  JMS requests
     */
    AbstractPasswordSync jmsSync = null;                

    /**
     * Serialization identifier, since HttpServlet is Serializable.
     */
    private static final long serialVersionUID = -8327386575842146923L;
        
    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------    

    /**
     * Default constructor.  A instance of the JMSPasswordSync class will
     * also be instantiated, if that class can be loaded.
     */
    public PasswordSyncServlet() {
    	
    	final String METHOD = "PasswordSyncServlet";
    	
    	// Attempt to load the JMS class.  If an Error is thrown, then it 
    	// is safe to catch either Error or Throwable.
    	try {    			
    		// The JMS helper is loaded by name so this class links and runs without it. Any
    		// failure, including a missing class or jar, is caught below and leaves jmsSync null,
    		// and doGet then rejects each JMS request.
    		Class jmsClass = Class.forName("com.garrefen.rpc.JMSPasswordSync");
    		jmsSync = (AbstractPasswordSync) jmsClass.newInstance();    			
    	}
    	catch (Throwable e) {
    		TRACE.info(4L, 
                       METHOD, 
                       "Unable to load class JMSPasswordSync, " +
                       "so JMS PasswordSync will not be available");
    	} // pass through.  jmsSync will now be NULL        
    }
    
    //--------------------------------------------------------------------------
    //
    // Public Methods
    //
    //--------------------------------------------------------------------------
        
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException 
    {
    	final String METHOD = "doGet";    	
    	
        // The content type is set before getWriter is called, because the writer's character
        // encoding is fixed when it is obtained.
        res.setContentType("text/plain");
        PrintWriter out = res.getWriter();
        
        GenericObject parameterObject = new GenericObject();
        Map parameterMap = req.getParameterMap();
                        
        // parameterObject is never null here, so the else branch runs only when the container
        // returns no parameter map.
        if ( parameterObject != null && parameterMap != null )
        {          
            GarrefenResult result = null;      
            try
            {       
                // Copies every request parameter before the routing decision, so the direct flag
                // itself is passed on to the handler too.
                getParameters(parameterMap, parameterObject);

                // Boolean.valueOf returns the shared TRUE or FALSE instances, so == compares
                // correctly. Only a value equal to "true", ignoring case, selects direct sync. A
                // missing parameter or any other value goes to the JMS path.
                if ( Boolean.valueOf(parameterObject.getString("direct")) == Boolean.valueOf(true) ) {
                    
                    // Handle a request for direct attribute synchronization
                                                                                    
                    result = directSync.doPasswordSync(parameterObject);
                }
                else 
                {                    
                    // Handle a request for JMS attribute synchronization
                                        
                	if (jmsSync == null) {
                		
                		// Looks like someone tried to access JMS, but 
                		// the JMS class isn't available.  Assume no JMS 
                		// implementation is available - thrown a GarrefenException                		                                  
                		
                        TRACE.info(1L, 
                                   METHOD,
                                   "A JMS request arrived, but JMS PasswordSync is " + 
                                   "unavailable.  Is JMS jar file available?");                		
                		
                		// Caught below and sent back as a 400 response carrying the exception
                		// text.
                		throw new GarrefenException("A JMS request arrived, but JMS PasswordSync is " + 
                		                           "unavailable.  Is JMS jar file available?", 
                		                           Severity.ERROR);
                	}                	                	
                	                    
                    result = jmsSync.doPasswordSync(parameterObject);
                }
                                                
                // An error result becomes a 400 whose body is the item values joined with no
                // separator. For example, items "a" and "b" give "ab". A successful result leaves
                // the default status and an empty body.
                if ( result.isError() )
                {
                    List results = result.getResults();
                    Iterator resultIterator = results.iterator();
                    StringBuffer sb = new StringBuffer();
                    
                    while  ( resultIterator.hasNext() )
                    {
                        ResultItem resultItem = (ResultItem) resultIterator.next();                                                
                        sb.append(resultItem.getValue());
                    }                                                         
                    
                    res.setStatus(res.SC_BAD_REQUEST);
                    out.println(sb); 
                }                
            }
            catch (Exception e)
            {
                // Any exception from parameter copying or either handler, including the
                // unavailable-JMS case, is reported with the same status as an error result.
                res.setStatus(res.SC_BAD_REQUEST);
                out.println(e.toString());
            }
        }
        else {           
            res.setStatus(res.SC_BAD_REQUEST);
            out.println("Error decoding parameters");
        }
              
        // Closing the writer ends the response body on every path.
        out.close();
    }    
    
    /**
     * Writes the HTTP parameters in the specified HTTP request to the 
     * specified output stream.
     */    
    public void displayParameters(HttpServletRequest req, PrintWriter out)
    {        
       out.println();
       out.println("Parameters:");
       
       Map parameterMap = req.getParameterMap();
       // Keys are parameter names and values are String arrays, as the servlet API returns them.
       Iterator it = parameterMap.entrySet().iterator();
       
       while (it.hasNext())
       {
          Map.Entry parameterEntry = (Map.Entry) it.next();
          String name = (String) parameterEntry.getKey();
          String values[] = (String[]) parameterEntry.getValue();
          
          out.print("Parameter: '" + name + "'=");
          
          if (values.length==0) 
          {
              out.println();
          }
          else 
          {
              for (int i=0;i<values.length;i++) {
                 out.println("'" + values[i] + "'");
              }
          }
       }
    }
    
    /**
     * Copies the parameters specified in the HTTP request to a 
     * GenericObject.
     * 
     * @param parameterMap  A Map containing the HTTP parameters received
     *                      in the HTTP request
     * @param parameterObject A GenericObject into which the HTTP parameters
     *                        from the parameter Map will be copied
     * @throws GarrefenException
     */
    private void getParameters(Map parameterMap, GenericObject parameterObject) 
       throws GarrefenException
    {
        Iterator it = parameterMap.entrySet().iterator();                        
                        
        while (it.hasNext()) 
        {
              Map.Entry parameterEntry = (Map.Entry) it.next();
              String name = (String) parameterEntry.getKey();
              String values[] = (String[]) parameterEntry.getValue();
               
              // A single value is stored as a String. Zero or several values are stored as the
              // whole array, so handlers must accept both forms for the same name.
              if ( values.length == 1 ) {    
                 parameterObject.put(name, values[0]);
              }
              else {
                 parameterObject.put(name, values);
              }
        }   
    }

}
