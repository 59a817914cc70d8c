package com.garrefen.rpc;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ResultItem;
import com.garrefen.object.GarrefenResult;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;
import com.garrefen.util.jms.JmsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.jms.MapMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.servlet.ServletConfig;

import org.openspml.server.SOAPHandler;
import org.openspml.util.XmlElement;

/**
 * This class process requests sent from password synchronization to one of
 * the IDM methods that are included in the service.
 */
public class PasswordSyncHandler
    implements SOAPHandler
{
    public static final String code_id =
        "$Id: PasswordSyncHandler.java,v 1.4 2009/03/06 20:15:17 jdoe Exp $";

    //--------------------------------------------------------------------------
    //
    // Members
    //
    //--------------------------------------------------------------------------     
    private static final String CLASS = "com.garrefen.rpc.PasswordSyncHandler";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    //--------------------------------------------------------------------------
    //
    // Initialization
    //
    //--------------------------------------------------------------------------
    public void init(ServletConfig config) { /* Intentionally blank */ }

    
    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    /**
     * Handle a standard WSDL/SOAP request.  In general, subclasses can
     * override this method or doRequest(String,GenericObject) for more
     * control.
     */
    public String doRequest(XmlElement envelope, XmlElement message)
        throws GarrefenException
    {
        String xmlResponse = null;

        // Determine the function name and namespace and convert the
        // WSDL/SOAP message arguments to a map of objects.
        String namespace = message.getNamespaceURI();
        String function = message.getLocalName();

        // Build the args as a GenericObject so that we can add meta
        // information to them below.
        GenericObject args = new GenericObject();
        for (XmlElement arg = message.getChildElement();
             arg != null; arg = arg.getNextElement()) {
            args.put(arg.getLocalName(), arg.getContent());
        }

        boolean singleResult = args.getBoolean("singleResult");
        args.remove("singleResult");
        
        Map response = null;
        try {
            response = doRequest(function, args);
        }
        catch (Exception e) {
            response = new GenericObject();
            GarrefenResult result = new GarrefenResult();
            result.addException(e);
            assimilateResult(result, (GenericObject)response, null);
        }
        
        // Marshal the response into a WSDL/SOAP response using the
        // function name and return values.
        if (response != null)
            xmlResponse = formatResponse(namespace, function, response,
                                         singleResult);

        return xmlResponse;
    }

    /**
     * Route the request to the appropriate method based on the function
     * name.
     */
    public Map doRequest(String function, GenericObject args)
        throws GarrefenException
    {
        Map response = null;

        // Values equal to the token given as the 'null' argument are
        // turned into nulls.
        args = filterNulls(args);

        if ( function.equals("queuePasswordUpdate") ) {
            response = queuePasswordUpdate(args);
        }
        
        return response;
    }

    /**
     * If the specified GenericObject contains a 'null' entry, its value is
     * used as a token: every entry whose value equals the token is set to
     * null, and other null values are dropped.
     */
    private GenericObject filterNulls(GenericObject inputs)
    {
        GenericObject filtered = inputs;
        String nullToken = inputs.getString("null");

        if (nullToken != null) {
            inputs.remove("null");
            filtered = new GenericObject();
                    
            Map flat = inputs.toMap();
            for (Iterator it = flat.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                String key = (String)entry.getKey();
                Object value = entry.getValue();

                if ( nullToken.equals(value) ) {
                    filtered.put(key, null);
                }
                else if ( value != null ) { 
                    filtered.put(key, value);
                }
            }
        }

        return filtered;
    }
    
    /**
     * Format the specified response properties into a WSDL/SOAP response.
     * The single result flag specifies whether all of the response
     * values should be placed into the <return> element as a pipe delimited
     * string or if they should be placed into separately sibling elements.
     */
    private String formatResponse(String namespace, String function,
                                  Map response, boolean singleResult)
    {
        StringBuffer b = new StringBuffer();
        b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
        b.append("<SOAP-ENV:Envelope\n");
        b.append("  xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'\n");
        b.append("  xmlns:xsi='http://www.w3.org/1999/XMLSchema-instance'\n");
        b.append("  xmlns:xsd='http://www.w3.org/1999/XMLSchema'>\n");
        b.append("<SOAP-ENV:Body>\n");
        b.append("  <");
        if (namespace != null) {
            b.append("ns1:");
        }
        b.append(function);
        b.append("Response\n");
        if (namespace != null) {
            b.append("    xmlns:ns1='");
            b.append(namespace);
            b.append("'\n");
        }
        b.append("    SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");

        // Add the status and return values.
        if (response != null) {
            // Convert errors to a single error parameter.
            // Mark the request as OK if there are no errors.
            List errors = (List)response.get("errors");
            if (errors != null) {
                response.remove("errors");
                response.put("error", errors.toString());
            }
            else {
                response.put("status", "ok");
            }
        }

        if (response != null) {
            if (singleResult) {
                // Add a single return value which is the result of the operation.
                // The fields are joined together by pipe characters.
                b.append("      <return xsi:type='xsd:string'>");
                
                // First add session token
                b.append("noIDMSessionRequired");
                b.append("|");
                // Add status (if there is one)
                Object s = response.get("status");
                if (s != null)
                    XmlUtil.addContent(b, s);

                // Add errors (if there is one)
                b.append("|");
                s = response.get("error");
                if (s != null)
                    XmlUtil.addContent(b, s);

                // Everything else is a returnValueName:returnValue pair
                // that is separated by pipe characters.
                response.remove("sessionToken");
                response.remove("status");
                response.remove("error");
                for (Iterator i = response.entrySet().iterator();
                     i.hasNext(); ) {
                    Map.Entry entry = (Map.Entry)i.next();
                    String name = (String)entry.getKey();
                    Object value = entry.getValue();
                    b.append("|");
                    b.append(name);
                    b.append(":");
                    if (value != null) {
                        XmlUtil.addContent(b, value.toString());
                    }
                }

                b.append("</return>\n");
            }
            else {
                // Add all of the return values as sibling elements.
                for (Iterator i = response.entrySet().iterator();
                     i.hasNext(); ) {

                    Map.Entry entry = (Map.Entry)i.next();
                    String name = (String)entry.getKey();
                    Object value = entry.getValue();

                    b.append("      <");
                    b.append(name);
                    b.append(" xsi:type='xsd:string'>");
                    if (value != null) {
                        XmlUtil.addContent(b, value.toString());
                    }
                    b.append("</");
                    b.append(name);
                    b.append(">\n");
                }
            }
        }
        b.append("  </");
        if (namespace != null) {
            b.append("ns1:");
        }
        b.append(function);
        b.append("Response>\n");
        b.append("</SOAP-ENV:Body>\n");
        b.append("</SOAP-ENV:Envelope>\n");

        return b.toString();
    }


    //--------------------------------------------------------------------------
    //
    // RPC methods
    //
    //--------------------------------------------------------------------------
    /**
     * <p>
     * This is a Password Synchronization method that takes the passed properties and places then
     * on a JMS queue for processing.
     * </p>
     * 
     * @param inputs
     *        JMS properties:
     *          <UL>
     *            <LI> connectionFactory - jms connection factory
     *            <LI> queueName - String containing queue name
     *            <LI> sessionType - String containing the session type
     *            <LI> jmsUser - default jms user if required
     *            <LI> jmsPassword - password for jms user if required
     *          </UL>
     * @return Map:
     *              <UL>
     *                <LI> errors - list of errors
     *              </UL>
     */ 
    private GenericObject queuePasswordUpdate(GenericObject inputs)
        throws GarrefenException
    {
        final String METHOD = "queuePasswordUpdate";
        TRACE.entry2("queuePasswordUpdate");
        GenericObject response = new GenericObject();
        GarrefenResult result = new GarrefenResult();
        
        if ( TRACE.level4(METHOD) ) {           
            // Write out the inputs.
            StringBuffer sb = new StringBuffer("Inputs: ");
            if ( inputs != null ) {
                // don't write out the session token or jms password
                GenericObject traceInputs = new GenericObject(inputs);
                traceInputs.remove("sessionToken");
                traceInputs.remove("jmsPassword");
                sb.append("\n");
                sb.append("Inputs: " + traceInputs.toXml());
                sb.append("\n");
            }
            TRACE.info4(METHOD, sb.toString());
        }            
            
        String connectionFactory = inputs.getString("connectionFactory");
        assertEmpty( "connectionFactory", connectionFactory );
        
        String queueName = inputs.getString("queueName");
        assertEmpty( "queueName", queueName );

        String sessionType = inputs.getString("sessionType");
        assertEmpty( "sessionType", sessionType );

        String jmsUser = inputs.getString("jmsUser");    // optional        
        String jmsPassword = inputs.getString("jmsPassword");
        
        // JNDI Properties
        Map contextProps = new Hashtable();

        String JNDIProperties = inputs.getString("JNDIProperties");

        List properties = Util.stringToList(JNDIProperties, ";");
        if ( ( properties != null ) && ( properties.size() > 0 ) ) {

            // Add the properties to a map
            for ( int i = 0; i < properties.size(); i++ ) {

                String propertyString = (String)properties.get(i);
                int index = propertyString.indexOf("=");
                if ( index < 0 ) {
                    continue;
                }
                String name = propertyString.substring( 0, index );
                String value = propertyString.substring( index + 1 );
                if ( name != null && value != null ) {
                    
                    if ( TRACE.level4(METHOD) ) {           
                        // Write out the inputs.
                        StringBuffer sb = new StringBuffer("name: ");
                        sb.append(name);
                        sb.append(" value: ");
                        sb.append(value);
                        TRACE.info4(METHOD, sb.toString());
                    }            
                    contextProps.put(name, value);
                }
            }
        }
        
        QueueConnection queueConnection = null;
        try {
            // Get the initalcontext and connection and session and send a map message for the inputs
            
            // Create the InitialJNDIContext from the properties                        
            Context initialContext = JmsUtil.getInitialContext( contextProps );
            if ( initialContext == null ) {
                throw new GarrefenException( new Message("RPC_PWSYNC_UNABLE_TOFETCH_CONTEXT", JNDIProperties) );
            }

            // Create the connection
            queueConnection = JmsUtil.createQueueConnection( initialContext, connectionFactory, jmsUser, jmsPassword );
            if ( queueConnection == null ) {
                throw new GarrefenException( "RPC_PWSYNC_NO_QUEUE_CONNECTION" );
            }

            // Create the session
            QueueSession queueSession = JmsUtil.createQueueSession( queueConnection, sessionType );                        
            if ( queueSession == null ) {
                throw new GarrefenException( "RPC_PWSYNC_NO_QUEUE_SESSION" );
            }

            // Create the queue
            Queue queue = JmsUtil.createQueue( initialContext, queueName);
            if ( queue == null ) {
                throw new GarrefenException( "RPC_PWSYNC_NO_QUEUE" );
            }

            // Create the queue sender
            QueueSender sender = JmsUtil.createQueueSender( queueSession, queue );
            if ( sender == null ) {
                throw new GarrefenException( "RPC_PWSYNC_NO_QUEUE_SENDER" );
            }
            
            // Create the map message
            MapMessage msg = JmsUtil.createMapMessage( queueSession );
            if ( msg == null ) {
                throw new GarrefenException( "RPC_PWSYNC_UNABLE_TO_CREATE_MAP" );
            }

            // Set the message attributes, leaving out the jms password and the session token...
            for ( Iterator it = inputs.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                String name = (String)entry.getKey();
                if ( "jmsPassword".equals(name) || "sessionToken".equals(name) ) {
                    continue;
                }
                Object v = entry.getValue();
                String value = null;
                if ( v != null ) {
                    value = v.toString();
                }
                
                if ( TRACE.level4(METHOD) ) {           
                    // Write out the inputs.
                    StringBuffer sb = new StringBuffer("MessageAttribute: ");
                    sb.append(name);
                    TRACE.info4(METHOD, sb.toString());
                }            

                msg.setString(name, value);
            }
            
            msg.setLong("requestTimestamp", System.currentTimeMillis());                        
            
            Map sendOptions = new HashMap();            
            JmsUtil.send(sender, msg, sendOptions);
            JmsUtil.commitSession(queueSession);
            JmsUtil.closeConnection( queueConnection );                                    
            
        } catch (Exception e) {
            if ( queueConnection != null ) {
                try {
                    JmsUtil.closeConnection( queueConnection );
                } catch (Exception ce) {
                    // ignore, the original error is reported
                }
            }
            result.addException( new GarrefenException( e ) );            
        }
        
        assimilateResult(result, response, null);
        TRACE.exit2("queuePasswordUpdate");
        return response;
    }

    /**
     * Assimilate the results from the specified GarrefenResult into
     * the passed GenericObject.
     */
    private void assimilateResult(GarrefenResult result, GenericObject response,
                                  Locale locale)
    {
        List errors = result.getErrors(locale);
        if (errors != null)
            response.put("errors", errors);

        List messages = null;
        List items = result.getResults();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ResultItem item = (ResultItem)items.get(i);
                if (item.isMessage() && !item.isError()) {
                    if (messages == null)
                        messages = new ArrayList();
                    messages.add(item.getMessageText(locale));
                }
                else if ( item.getType() == null ||
                          item.getType().equals("data") ) {
                 
                    String name = item.getName();
                    Object value = item.getValue();
                    if ( ( name != null ) && ( value != null ) ) {
                        
                        if ( isReservedResponseName(name) ) {
                            name = "result" + name;
                        } 
                               
                        response.put(name, item.getValue());
                    }
                }
            }
        }

        if (messages != null)
            response.put("messages", messages);
    }

    /**
     * Return true to indicate the passed in name is a special parameter
     * to the response and should not be used for return values.
     */
    private boolean isReservedResponseName(String name)
    {
        return ( name.equals("session"  ) || name.equals("errors" )  ||
                 name.equals("messages" ) || name.equals("pending")    );
    }    
    
    private void assertEmpty( String attrName, String s )
            throws GarrefenException
    {
        if ( ( s == null ) || ( s.length() == 0 ) )
            throw new GarrefenException( new Message("RPC_PWSYNC_MISSING_JMS_ATTRIBUTE", attrName) );
    }
}
