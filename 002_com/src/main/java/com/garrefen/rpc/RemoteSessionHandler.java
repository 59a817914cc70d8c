/*
 * Exposes session operations as string-in, string-out calls for remote clients: each public method
 * resolves a Session from a token, decodes any XML arguments into objects with XmlObjectFactory,
 * calls the matching Session method, and encodes the outcome as an XML document built by
 * ReturnString. Every successful response starts with a sessionToken element read back from the
 * session, followed by one named result element. Clients must call a login method first to obtain
 * that token and pass it to later calls. Most operations return the session to the pool with
 * SessionFactory.poolSession in a finally block, and most catch Throwable so failures come back as
 * an error element rather than an exception.
 */
package com.garrefen.rpc;

import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LockInfo;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultAdapter;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.session.GarrefenConsole;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Locales;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Handles remote session calls by converting server-side objects to and from XML.
 */
public class RemoteSessionHandler
{
    public static final String code_id = "$Id: RemoteSessionHandler.java,v 1.9 2008/11/05 21:56:53 devuser Exp $";
    
    /**
     * Builds one response document. Every response is rooted at GarrefenElement. The closing tag is
     * added only in toString, so the buffer stays open for more elements.
     */
    private class ReturnString
    {
        /**
         * Holds the open document. It is never closed in place, so more elements can be appended
         * after construction.
         */
        StringBuffer sb;

        /**
         * Opens the root element with no children.
         */
        public ReturnString()
        {
            sb = new StringBuffer();
            sb.append("<GarrefenElement>\n");
        }

        /**
         * At every call site in this class the first child is either sessionToken or error, so a
         * client can tell success from failure by looking at the first element.
         */
        public ReturnString(String key, String value)
        {
            sb = new StringBuffer();
            sb.append("<GarrefenElement>\n");
            XmlUtil.addElement(sb, 0, key, value);
        }

        public void addValue(String key, String value)
        {
            XmlUtil.addElement(sb, 0, key, value);
        }

        /**
         * The value is appended verbatim between the tags, so it must already be XML. getResponse
         * feeds it the output of XmlObjectFactory.toXml.
         */
        public void addXml(String key, String value)
        {
            XmlUtil.addStartTag(sb, 0, key, true);
            sb.append(value);
            XmlUtil.addEndTag(sb, 0, key);
        }

        /**
         * Used only for console output, which is placed in a CDATA section through
         * XmlUtil.addCdata instead of being written as a plain element value.
         */
        public void addCdata(String name, String value)
        {
            XmlUtil.addStartTag(sb, 0, name, false);
            XmlUtil.addCdata(sb, 0, value, true);
            XmlUtil.addEndTag(sb, 0, name);
        }

        /**
         * The closing tag is concatenated onto a copy of the buffer, so repeated calls return the
         * same text. For example, a logout-free unlockView response becomes the opening root tag,
         * one sessionToken element, then the closing root tag.
         */
        public String toString()
        {
            return sb.toString() + "</GarrefenElement>";
        }
    }

    /**
     * Gets the session with the specified token string.
     *
     * @throws GarrefenException on failure
     */
    private Session getSession(String sessionToken)
        throws GarrefenException
    {
        // If the token cannot be resolved, a GarrefenException propagates to the public method.
        // That method's local s is still null at that point, so its finally block pools nothing.
        return GenericMessageHandler.getSession(sessionToken);
    }

    /**
     * Constructs an object from an XML string.
     * @throws GarrefenException if the conversion fails.
     */
    private Object getObject(String xml)
        throws GarrefenException
    {
        Object obj = null;
        // A null or empty string yields null without parsing, so optional option arguments can be
        // omitted. The null is passed on unchanged to the Session call.
        if (xml != null && xml.length() > 0) {
            obj = XmlObjectFactory.create(xml, false);
        }
        return obj;
    }

    /**
     * Constructs a Map from an XML string.
     * @throws GarrefenException if the conversion fails.
     */
    private Map getMap(String xml)
        throws GarrefenException
    {
        // If the XML describes something other than a Map, the cast throws ClassCastException. The
        // public methods catch this as a Throwable and report it as an error response.
        return (Map)getObject(xml);
    }
    
    /**
     * Constructs a GenericObject from an XML string.
     * @throws GarrefenException if the conversion fails.
     */
    private GenericObject getView(String xml)
        throws GarrefenException
    {
        // Casts in the same way as getMap, so XML for a non-GenericObject ends up as an error
        // response.
        return (GenericObject)getObject(xml);
    }
    
    /**
     * Constructs an XML return string.
     */
    private String getResponse(Session s, String name, Object value)
        throws GarrefenException
    {
        // The token is read back from the session rather than echoing the caller's argument, and
        // it always comes first in the document.
        String token = GenericMessageHandler.getToken(s);
        ReturnString sr = new ReturnString("sessionToken", token);
        // When either name or value is null, the response holds only the token. This covers
        // unlock, rename, delete and breakLock, as well as a lockObject call whose lock info is
        // null.
        if (name != null && value != null) {
            // Strings become a plain element. Anything else, for example the Long from
            // getCacheConsistencyNumber or a List of objects, is serialized by XmlObjectFactory
            // and embedded as raw XML through addXml.
            if (value instanceof String) {
                sr.addValue(name, (String)value);
            }
            else {
                StringBuffer b = new StringBuffer();
                XmlObjectFactory.toXml(b,0,value);
                sr.addXml(name, b.toString());
            }
        }
        return sr.toString();
    }
    
    /**
     * Constructs an XML error return string (please excuse the hackiness).
     */
    private String getResponse(Session s, Throwable t)
    {
        String response;
        // The normal builder is tried first so the error still carries the session token when one
        // can be obtained.
        try {
            response = getResponse(s, "error", t.toString());
        }
        catch (Throwable t2) {
            // Reached when building the normal error response throws, including from getToken.
            // This fallback has no sessionToken element, so an error in the error path still
            // produces a document.
            response = "<GarrefenElement><error> " + t.toString() + "</error></GarrefenElement>";
        }
        return response;
    }
    
    /**
     * Establish a session.
     *
     * @param userName User Name
     * @param password Encrypted password string
     */
    public String login(String userName, String password)
    {
        ReturnString sr;

        try {
            // This overload hands the raw password string to the EncryptedData constructor and
            // uses getUserSession. The five-argument overload instead parses the string with
            // fromString and calls getSession.
            Session sess = SessionFactory.getUserSession(
                    userName, new EncryptedData(password));

            String token = GenericMessageHandler.getToken(sess);

            sr = new ReturnString("sessionToken", token);
            String loginMessage = SessionFactory.getLoginWarningMessage(sess);
            if (loginMessage != null)
                sr.addValue("loginMessage", loginMessage);

            // The session is pooled only on success, after its token has been taken. Later calls
            // recover it through that token in getSession.
            SessionFactory.poolSession(sess);
        } catch (GarrefenException ex) {
            // Only GarrefenException is caught here. Any other throwable propagates to the caller,
            // unlike the five-argument login, which catches Throwable.
            sr = new ReturnString("error", ex.toString());
        }
        return sr.toString();
    }

    public static void println(String msg)
    {
        System.out.println(msg);
    }

    /**
     * Establish a session.  This call requires that the user being connected
     * to is an admin.
     *
     * @param userName User Name
     * @param password Encrypted password string
     */
    public String loginAdministrator(String userName, String password)
    {
        // Delegates with a fixed application name and type, and passes a null locale string on to
        // Locales.parse.
        return login(userName, password, "Command Line Interface", "Admin", null);
    }

    /**
     * Establish a session.
     *
     * @param userName User Name
     * @param password Encrypted password string
     * @param appName Application Name
     * @param appType Application Type
     * @param localeStr String containing the locale of the client.
     */
    public String login(String userName, String password,
            String appName, String appType, String localeStr)
    {
        ReturnString sr;

        try {
            EncryptedData ed = new EncryptedData();
            ed.fromString(password);

            // The cast on the null argument fixes its static type for overload resolution.
            Session sess = SessionFactory.getSession(
                    userName, ed, appName, appType, 
                    (ObjectRef)null, Locales.parse(localeStr));

            String token = GenericMessageHandler.getToken(sess);

            sr = new ReturnString("sessionToken", token);
            String loginMessage = SessionFactory.getLoginWarningMessage(sess);
            if (loginMessage != null)
                sr.addValue("loginMessage", loginMessage);

            SessionFactory.poolSession(sess);
        } catch (Throwable t) {
            // Catches Throwable, so failures in password parsing, locale parsing or session
            // creation all come back as an error element.
            sr = new ReturnString("error", t.toString());
        }
        return sr.toString();
    }

    public void logout(String sessionToken)
    {
        // No response is produced. Any failure in lookup or logout is discarded, and the session
        // is not pooled afterwards.
        try {
            Session s = getSession(sessionToken);
            s.logout();
        } catch (Throwable t) {

        }
    }

    /**
     * Perform the console command.
     *
     * @param command Command and arguments.
     */
    public String consoleCommand(String sessionToken, String command)
    {
        ReturnString sr;

        Session sess = null;
        try {
            sess = getSession(sessionToken);
            // A new console is created for each command, bound to the caller's session.
            GarrefenConsole con = new GarrefenConsole(sess);
            String result = con.doCommand(command);

            String token = GenericMessageHandler.getToken(sess);
            sr = new ReturnString("sessionToken", token);
            sr.addCdata("commandOutput", result);
        } catch (GarrefenException ex) {
            // Only GarrefenException is caught. Other throwables propagate after the finally block
            // has still pooled the session.
            sr = new ReturnString("error", ex.toString());
        } finally {
            // The session is pooled whether the command succeeded or threw.
            if (sess != null)
                SessionFactory.poolSession(sess);
        }

        return sr.toString();
    }
    
    /**
     * Sets the pattern that the session operations below follow. s starts null so the finally
     * block pools only a session that was actually obtained. Any Throwable, whether from a bad
     * token, an XML parse, a cast or the Session call itself, becomes an error response built by
     * getResponse(s, t).
     */
    public String createView(String token, String id, String options)
    {
    	String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // A null or empty options string reaches createView as a null Map.
            GenericObject obj = s.createView(id, getMap(options));
            response = getResponse(s, "view", obj);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String deleteView(String token, String id, String options)
    {
    	String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // The GarrefenResult is serialized under the result element.
            GarrefenResult res = s.deleteView(id, getMap(options));
            response = getResponse(s, "result", res);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String getView(String token, String id, String options)
    {
    	String response = null;
        Session s = null;
        try {
            s = getSession(token);
            GenericObject obj = s.getView(id, getMap(options));
            response = getResponse(s, "view", obj);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String getForm(String token, String view, String options)
    {
    	String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // Here the view argument is the XML of a GenericObject, decoded by getView, whereas
            // createView, getView and checkoutView take a plain id string.
            Form form = s.getForm(getView(view), getMap(options));
            response = getResponse(s, "form", form);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String checkoutView(String token, String id, String options)
    {
    	String response = null;
        Session s = null;
        try {
            s = getSession(token);
            GenericObject obj = s.checkoutView(id, getMap(options));
            response = getResponse(s, "view", obj);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String checkinView(String token, String view, String options)
    {
    	String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // The view being checked in arrives as XML and is rebuilt into a GenericObject before
            // the session sees it.
            GarrefenResult res = s.checkinView(getView(view), getMap(options));
            response = getResponse(s, "result", res);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String unlockView(String token, String view, String options)
    {
    	String response = null;
        Session s = null;
        try {
            s = getSession(token);
            s.unlockView(getView(view), getMap(options));
            // Success is signalled by a response that holds only the token.
            response = getResponse(s, null, null);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String refreshView(String token, String view, String options)
    {
    	String response = null;
        Session s = null;
        try {
            s = getSession(token);
            GenericObject obj = s.refreshView(getView(view), getMap(options));
            response = getResponse(s, "view", obj);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    //
    // Session Methods
    //
    ///////////////////////////////////////////////////////////////////////////////
    
    /**
     * Constructs a PersistentObject from an XML string.
     * @throws GarrefenException if the conversion fails.
     */
    private PersistentObject getPersistentObject(String xml)
        throws GarrefenException
    {
        // Same empty-input rule as getObject, but the result is cast to PersistentObject. Any
        // other decoded type causes a ClassCastException, which is reported as an error.
        PersistentObject obj = null;
        if (xml != null && xml.length() > 0) {
            obj = (PersistentObject)XmlObjectFactory.create(xml, false);
        }
        return obj;
    }
    
    private Type getType(String name)
        throws GarrefenException
    {
        // Checked before calling findType, so a missing name gets its own message.
        if (name == null) {
            // Missing and unknown names are rejected here, so callers get a GarrefenException
            // message instead of passing a null Type on.
            throw new GarrefenException("Missing type name");
        }
        Type t = Type.findType(name);
        if (t == null) {
            throw new GarrefenException("Invalid type name: " + name);
        }
        return t;
    }
    
    /**
     * Retrieve the object With the specified name, if it exists
     *
     * @param id Name or ID of the object to retrieve.
     * @param type Object type
     */
    public String getObjectIfExists(String token, String type, String id)
    {
    	String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // If no object exists, obj is null and getResponse leaves out the object element, so
            // the client receives only the token.
            PersistentObject obj = s.getObjectIfExists(getType(type), id);
            response = getResponse(s, "object", obj);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }

    /**
     *  Retrieve the object from the repository.
     *
     * @param id Name or ID of object to load
     * @param type Type of object
     */
    public String loadObject(String token, String type, String id, String tolerateMissing, String tolerateAuthFailure)
    {
        // Delegates with null options, which reaches loadObject as a null Map.
        return loadObject(token, type, id, tolerateMissing, tolerateAuthFailure, (String)null);
    }

    public String loadObject(String token, String type, String id, String tolerateMissing, String tolerateAuthFailure, String options)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // Boolean.valueOf(String) is true only for "true" in any letter case. For example,
            // "TRUE" gives true, while "yes" or null gives false.
            PersistentObject obj = s.loadObject(getType(type), id, Boolean.valueOf(tolerateMissing), Boolean.valueOf(tolerateAuthFailure), getMap(options));
            response = getResponse(s, "object", obj);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }

    public String getCacheConsistencyNumber(String token, String type)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // A null type name is passed to the session as a null Type without calling getType,
            // which would reject it. The primitive result is boxed into a Long so getResponse
            // serializes it through XmlObjectFactory.
            Long rv = new Long(s.getCacheConsistencyNumber((type == null) ? null : getType(type)));
            response = getResponse(s, "object", rv);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }

    public String checkoutObject(String token, String type, String id)
    {
        // Delegates with null options.
        return checkoutObject(token, type, id, (String)null);
    }
    
    public String checkoutObject(String token, String type, String id, String options)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            PersistentObject obj = s.checkoutObject(getType(type), id, getMap(options));
            response = getResponse(s, "object", obj);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }

    public String checkinObject(String token, String object)
    {
        return checkinObject(token, object, (String)null);
    }
    
    public String checkinObject(String token, String object, String options)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // The object argument is the full XML of a PersistentObject, not an id.
            GarrefenResult res = s.checkinObject(getPersistentObject(object), getMap(options));
            response = getResponse(s, "result", res);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }

    public String renameObject(String token, String type, String id, String newName)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            s.renameObject(getType(type), id, newName);
            response = getResponse(s, null, null);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String lockObject(String token, String type, String id)
    {
    	return lockObject(token, type, id, (String)null);
    }
    
    public String lockObject(String token, String type, String id, String options)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            LockInfo info = s.lockObject(getType(type), id, getMap(options));
            // The lock is sent as its toString text through addValue, not as serialized XML. A
            // null LockInfo leaves the lock element out.
            String ser = (info != null) ? info.toString() : null;
            response = getResponse(s, "lock", ser);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String getLockInfo(String token, String type, String id)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            LockInfo info = s.getLockInfo(getType(type), id);
            // Encodes the lock in the same way as lockObject.
            String ser = (info != null) ? info.toString() : null;
            response = getResponse(s, "lock", ser);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String unlockObject(String token, String type, String id)
    {
    	return unlockObject(token, type, id, (String)null);
    }
    
    public String unlockObject(String token, String type, String id, String options)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            s.unlockObject(getType(type), id, getMap(options));
            response = getResponse(s, null, null);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String breakLock(String token, String type, String id)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // Unlike unlockObject, this call has no options overload and passes only the type and
            // id.
            s.breakLock(getType(type), id);
            response = getResponse(s, null, null);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String deleteObject(String token, String type, String id, String forceOrOptions)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // The last argument has two meanings. Exactly "true" or "false", with case
            // significant, selects the boolean overload. Anything else, including "TRUE" or null,
            // is handed to getMap as XML, and null becomes a null Map.
            if ("true".equals(forceOrOptions) || "false".equals(forceOrOptions)) {
                boolean bforce = "true".equals(forceOrOptions);
                s.deleteObject(getType(type), id, bforce);
            }
            else {
                s.deleteObject(getType(type), id, getMap(forceOrOptions));
            }
            response = getResponse(s, null, null);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String importXml(String token, String xml)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // buf is passed into importXml, and afterwards its getMethodInvocations() result is
            // serialized under bulkMonitor.
            BulkMonitorBuffer buf = new BulkMonitorBuffer();
            s.importXml(xml, buf);
            response = getResponse(s, "bulkMonitor", buf.getMethodInvocations());
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String getResourceObjects(String token, String objectType, String resourceId, String options)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // The options XML is decoded with getObject and cast, which behaves the same as
            // getMap.
            List list = s.getResourceObjects(objectType, resourceId, (Map)getObject(options));
            response = getResponse(s, "objects", list);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String listResourceObjects2(String token, String objectType, String resourceList, String options)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // resourceList is the XML of a List. A null or empty string becomes a null List.
            List list = s.listResourceObjects(objectType, (List)getObject(resourceList), (Map)getObject(options));
            response = getResponse(s, "objects", list);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String getObjects(String token, String type, String conditions)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // A null type name is allowed here and becomes a null Type, because getType would
            // throw on null.
            Type t = (type != null) ? getType(type) : null;
            Object conds = getObject(conditions);
            List list;
            // Decoded conditions may be a List or a Map. A null decode is not an instance of List,
            // so it takes the Map branch as a null Map, whose QueryResult is converted with
            // toList().
            if (conds instanceof List)
                list = s.getObjects(t, (List)conds);
            else
                list = s.getObjects(t, (Map)conds).toList();
            response = getResponse(s, "objects", list);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String loadObjects(String token, String type, String conditions)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            Type t = (type != null) ? getType(type) : null;
            List conds = (List)getObject(conditions);
            AttributeCondition[] attrConds = null;
            if (conds != null) {
                // Copying into a typed array throws ArrayStoreException if any element is not an
                // AttributeCondition, which becomes an error response. Null conditions stay a null
                // array.
                attrConds = (AttributeCondition[])conds.toArray(new AttributeCondition[conds.size()]);
            }
            ArrayList list = s.loadObjects(t, attrConds);
            response = getResponse(s, "objects", list);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String listObjects(String token, String type, String conditions, String sorts, String bufferResults)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            Type t = (type != null) ? getType(type) : null;
            List conds = (List)getObject(conditions);
            List orderBy = (List)getObject(sorts);
            // Only the exact string "true" enables buffering. Unlike the Boolean.valueOf used in
            // loadObject, "TRUE" gives false here.
            boolean bbuffer = "true".equals(bufferResults);
            RepositoryResult res = s.listObjects(t, conds, orderBy, bbuffer);
            response = getResponse(s, "result", res);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String listObjects(String token, String type, String options)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            Type t = (type != null) ? getType(type) : null;
            Map optionsMap = (Map)getObject(options);
            QueryResult qr = s.listObjects(t, optionsMap);
            RepositoryResult res = null;
            if (qr != null) {
                // The cast assumes the session returned a QueryResultAdapter, since only that type
                // exposes the RepositoryResult that is serialized. A null QueryResult leaves the
                // result element out.
                res = ((QueryResultAdapter)qr).getRepositoryResult();
            }
            response = getResponse(s, "result", res);
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String getLoginConfig(String token)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            // The login configuration is serialized under the result element.
            response = getResponse(s, "result", s.getLoginConfig());
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
    
    public String listControlledApprovers(String token)
    {
        String response = null;
        Session s = null;
        try {
            s = getSession(token);
            String[] controlled = s.listControlledApprovers();
            // The array is wrapped in an ArrayList, so the value serialized is a List. A null
            // array leaves the result element out.
            response = getResponse(s, "result", (controlled == null) ? null : new ArrayList(Arrays.asList(controlled)));
        }
        catch (Throwable t) {
            response = getResponse(s, t);
        }
        finally {
            if (s != null) SessionFactory.poolSession(s);
        }
        return response;
    }
}
