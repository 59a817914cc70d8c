/*
 * Turns one XML request element into one XML response string. dispatch reads the function name
 * from the name attribute, collects the other child elements into an argument map, restores a
 * pooled session from a signed session token, and then calls the public no-argument method of that
 * name by reflection. Those methods read their inputs through the typed getters over the shared
 * argument map, then build the reply with formatResponse or return null to get an empty success
 * reply. The buffer, session, method name and argument map are instance fields that are
 * overwritten on every dispatch, so one instance handles one request at a time. While a session is
 * held, each reply carries a freshly signed session token.
 */
package com.garrefen.rpc;

import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LockInfo;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.SignedString;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Processes and handles IDM Server XML messages.
 *
 */
public class MessageHandler {

    public static final String code_id =
        "$Id: MessageHandler.java,v 1.4 2009/03/06 20:15:17 jdoe Exp $";

    /**
     * Tag name used both for the incoming session token and for the token echoed in each response;
     * getArguments skips it so it never becomes an argument.
     */
    public static final String EL_SESSION = "session";
    
    /**
     * Shared output buffer; startResponse clears it, so only one response can be under
     * construction at a time.
     */
    StringBuffer _buf = new StringBuffer();
    /**
     * Session for the current request, set by getSession or by login, and returned to the pool and
     * cleared when dispatch finishes.
     */
    Session _s;
    String _method;
    /**
     * Argument map from getArguments, keyed by child tag name; it is null when the request has no
     * argument children, which every getter checks before reading.
     */
    Map _args;
    
    public MessageHandler()
        throws GarrefenException
    {
    }

    public String dispatch(Element msg)
        throws GarrefenException
    {
        String response = null;

        _buf.setLength(0);

        try {
            _method = XmlUtil.getAttribute(msg, "name");
            _args = getArguments(msg);

            if (_method == null)
                throw new GarrefenException("Missing function name");

            // Every function except login needs a session token, because login creates its own
            // session.
            if (!_method.equals("login"))
                _s = getSession(msg);

            if ( (_s == null) && (!_method.equals("login")) )
                throw new GarrefenException("Unable to establish session");

            // Looks up a public method with no parameters whose name equals the function, so
            // name='getView' runs getView(); an unknown name raises NoSuchMethodException, which
            // the catch below turns into an error response.
            Method m = getClass().getMethod(_method, null);
            // The cast requires the invoked method to return a String; a null result means success
            // with no data.
            response = (String)m.invoke(this, null);
		}
		catch (Throwable t) {
            // Reflection wraps exceptions thrown by the target method in
            // InvocationTargetException, so the cause is unwrapped to report the real error text.
            if (t instanceof InvocationTargetException && t.getCause() != null)
                t = t.getCause();
            // This is built before finally runs, so the error reply still carries the session
            // token when a session was established.
            response = formatError(t);
        }
        finally {
            if (_s != null) {
                // Runs on both success and failure; logout clears _s itself, so a logged-out
                // session is not put back in the pool.
                SessionFactory.poolSession(_s);
                _s = null;
            }
        }

        // This runs after finally has cleared _s, so a method returning null, such as unlockView,
        // yields an empty lighthouseResponse with no session element.
        if (response == null)
            response = formatResponse();

        return response;
    }

    /**
     * Resets the buffer, discarding any partial output, and signs the current session's subject
     * XML with the SOAP key; getSession decodes that same token on the next request.
     */
    private void startResponse() {
        _buf.setLength(0);
        _buf.append("<lighthouseResponse>\n");

        if (_s != null) {
            try {
                Subject subj = _s.getSubject();
                SignedString token =
                    new SignedString(subj.toXml(),
                                     SessionFactory.getSOAPKey());
                _buf.append("  <" + EL_SESSION + ">");
                _buf.append(token);
                _buf.append("</" + EL_SESSION + ">\n");
            }
            catch (Throwable t) {
                _buf.append("  <error>");
                _buf.append(t.toString());
                _buf.append("</error>\n");
            }
        }
    }

    private String endResponse() {
        _buf.append("</lighthouseResponse>\n");
        return _buf.toString();
    }

    /**
     * The message is XML-escaped before it is placed inside the error element.
     */
    private String formatError(String msg) {
        startResponse();
        _buf.append("  <error>");
        _buf.append(XmlUtil.escape(msg));
        _buf.append("</error>\n");
        return endResponse();
    }
    
    private String formatError(Throwable t) {
        return formatError(t.toString());
    }

    private String formatResponse() {
        return formatResponse(null, null);
    }

    private String formatResponse(String name, Object obj) {
        return formatResponse(name, obj, null, null);
    }

    /**
     * Writes up to two named sections; a section is written whenever its name is non-null, even
     * when its object is null. For example, name1='view' gives '  <view>', then the object
     * serialized at indent 4, then '  </view>'.
     */
    private String formatResponse(String name1, Object obj1,
                                  String name2, Object obj2) {
        startResponse();

        if (name1 != null) {
            _buf.append("  <"); _buf.append(name1); _buf.append(">\n");
            XmlObjectFactory.toXml(_buf, 4, obj1);
            _buf.append("  </"); _buf.append(name1); _buf.append(">\n");
        }

        if (name2 != null) {
            _buf.append("  <"); _buf.append(name2); _buf.append(">\n");
            XmlObjectFactory.toXml(_buf, 4, obj2);
            _buf.append("  </"); _buf.append(name2); _buf.append(">\n");
        }
        
        return endResponse();
    }

    
    //////////////////////////////////////////////////////////////////////
    //
    // Helpers
    //
    //////////////////////////////////////////////////////////////////////

    public static void println(String msg) {
        System.out.println(msg);
    }

    /**
     * These public overloads choose the section tag from the argument's static type: result, view
     * or object.
     */
    public String formatResponse(GarrefenResult res) {
        return formatResponse("result", res);
    }

    public String formatResponse(GenericObject obj) {
        return formatResponse("view", obj);
    }

    public String formatResponse(PersistentObject obj) {
        return formatResponse("object", obj);
    }

    /**
     * Returns null when there is no session element or it has no content, which dispatch then
     * reports as 'Unable to establish session'.
     */
    private Session getSession(Element msg)
        throws GarrefenException
    {
        Session s = null;
        
        Element se = XmlUtil.findElement(msg, EL_SESSION);
        if (se != null) {
            String token = XmlUtil.getContent(se);
            if (token != null)
                s = getSession(token);
        }

        return s;
    }

    private Session getSession(String sessionToken)
        throws GarrefenException
    {
        Session s = null;

        // Decodes with the same SOAP key that startResponse signs with; the recovered subject XML
        // rebuilds the Subject.
        SignedString ss = new SignedString(null, SessionFactory.getSOAPKey());

        String subjectXml = ss.fromString(sessionToken);
        Subject subject = new Subject(subjectXml);
        // Looks up a live session for that subject under Admin and the subject's recorded login
        // application; a null result is reported as an expired or invalid token.
        s = SessionFactory.getSession(subject, "Admin", subject.getLoginApplication());

        if (s == null)
            throw new GarrefenException("Session token expired or invalid.  Please login and try again.");

        return s;
    }

    /**
     * For example, children <id>abc</id> and <view><X/></view> give id='abc' and view=the object
     * XmlObjectFactory creates from <X/>. A repeated tag keeps only its last value, and null is
     * returned when there is no argument child.
     */
    private Map getArguments(Element msg)
        throws GarrefenException
    {
        Map args = null;

        for (Element child = XmlUtil.getChildElement(msg);
             child != null; child = XmlUtil.getNextElement(child)) {

            String tag = child.getTagName();
            if (!tag.equals(EL_SESSION)) {
                Object value = null;

                // Value can be the content directly or from a child element.
                Element e = XmlUtil.getChildElement(child);
                if (e == null)
                    value = XmlUtil.getContent(child);
                else
                    value = XmlObjectFactory.create(e);

                if (args == null)
                    args = new HashMap();
                args.put(tag, value);
            }
        }

        return args;
    }

    /**
     * A value that is present but not a String counts as missing, so required=true throws for it
     * as well.
     */
    private String getString(String name, boolean required)
        throws GarrefenException
    {
        String s = null;

        if (_args != null) {
            Object o = _args.get(name);
            if (o instanceof String)
                s = (String)o;
        }

        if ( (s == null) && required )
            throw new GarrefenException("Missing required parameter " + name);

        return s;
    }

    private String getString(String name)
        throws GarrefenException
    {
        return getString(name, true);
    }

    /**
     * Accepts a ready EncryptedData or builds one from a string. Unlike getString, an absent value
     * throws, but only when some arguments exist; a null argument map returns null.
     */
    private EncryptedData getEncrypted(String name)
        throws GarrefenException
    {
        EncryptedData ed = null;

        if (_args != null) {
            Object o = _args.get(name);
            if (o instanceof EncryptedData) {
                ed = (EncryptedData)o;
            }
            else if (o instanceof String) {
                ed = new EncryptedData((String)o);
            }
            else if (o != null) {
                throw new GarrefenException("Invalid value for argument: " + name);
            }
            else {
                throw new GarrefenException("Missing required argument: " + name);
            }
        }

        return ed;
    }

    /**
     * Follows the same rules as getEncrypted: a wrong type or absent value throws, and a null
     * argument map yields null.
     */
    private GenericObject getGenericObject(String name)
        throws GarrefenException
    {
        GenericObject geo = null;

        if (_args != null) {
            Object o = _args.get(name);
            if (o instanceof GenericObject)
                geo = (GenericObject)o;
            else if (o != null)
                throw new GarrefenException("Invalid value for argument: " + name);
            else
                throw new GarrefenException("Missing required argument: " + name);
        }

        return geo;
    }

    /**
     * Follows the same rules as getGenericObject, but checks for PersistentObject.
     */
    private PersistentObject getPersistentObject(String name)
        throws GarrefenException
    {
        PersistentObject po = null;

        if (_args != null) {
            Object o = _args.get(name);
            if (o instanceof PersistentObject)
                po = (PersistentObject)o;
            else if (o != null)
                throw new GarrefenException("Invalid value for argument: " + name);
            else
                throw new GarrefenException("Missing required argument: " + name);
        }

        return po;
    }

    /**
     * Optional argument: an absent value gives null, and a value of another type throws.
     */
    private Map getMap(String name)
        throws GarrefenException
    {
        Map map = null;

        if (_args != null) {
            Object o = _args.get(name);
            if (o instanceof Map) {
                map = (Map)o;
            }
            else if (o != null) {
                throw new GarrefenException("Invalid value for argument: " + name);
            }
        }

        return map;
    }

    /**
     * Optional like getMap, so getObjects and listObjects pass null conditions or sorts when the
     * argument is absent.
     */
    private List getList(String name)
        throws GarrefenException
    {
        List list = null;

        if (_args != null) {
            Object o = _args.get(name);
            if (o instanceof List)
                list = (List)o;
            else if (o != null)
                throw new GarrefenException("Invalid value for argument: " + name);
        }

        return list;
    }

    /**
     * Only the exact string 'true' or a Boolean true yields true; 'TRUE', 'yes' or an absent
     * argument all yield false.
     */
    private boolean getBoolean(String name)
        throws GarrefenException
    {
        boolean b = false;

        if (_args != null) {
            Object o = _args.get(name);
            if (o instanceof String)
                b = ((String)o).equals("true");
            else if (o instanceof Boolean)
                b = ((Boolean)o);
            else if (o != null)
                throw new GarrefenException("Invalid value for argument: " + name);
        }

        return b;
    }

    private Type getType()
        throws GarrefenException
    {
        return getType(true);
    }

    /**
     * Reads the 'type' argument and resolves it by name. With required false, an absent type
     * returns null, which getObjects and listObjects use to query without a type.
     */
    private Type getType(boolean required)
        throws GarrefenException
    {
        Type t = null;

        if (_args != null) {
            Object o = _args.get("type");
            if (o instanceof String)
                t = getType((String)o);
            else if (o != null)
                throw new GarrefenException("Invalid value for argument: type");
        }

        if ( (t == null) && required ) 
            throw new GarrefenException("Missing required argument: type");

        return t;
    }

    /**
     * Unknown names fail here with the name in the message, before any session call is made.
     */
    private Type getType(String name)
        throws GarrefenException
    {
        if (name == null)
            throw new GarrefenException("Missing type name");

        Type t = Type.findType(name);
        if (t == null)
            throw new GarrefenException("Invalid type name: " + name);

        return t;
    }

    private String getId()
        throws GarrefenException
    {
        return getString("id");
    }

    private GenericObject getViewArg()
        throws GarrefenException
    {
        return getGenericObject("view");
    }

    private Map getOptions()
        throws GarrefenException
    {
        return getMap("options");
    }

    private PersistentObject getPersistentObject()
        throws GarrefenException
    {
        return getPersistentObject("object");
    }
    
    
    //////////////////////////////////////////////////////////////////////
    //
    // Session Control
    //
    //////////////////////////////////////////////////////////////////////

    public String login()
        throws GarrefenException
    {
        // login runs with _s null; once getSession succeeds, the reply built below includes a
        // signed token for the new session, which the client sends back in its session element.
        String userName = getString("name");
        EncryptedData password = getEncrypted("password");
        _s = SessionFactory.getSession(userName, password);
        // The warning section is always written, because its name is non-null, whether or not a
        // warning message exists.
        String warning = SessionFactory.getLoginWarningMessage(_s);
        return formatResponse("warning", warning);
    }

    /**
     * Clearing _s keeps dispatch from pooling the ended session, and the empty reply then carries
     * no token.
     */
    public String logout()
        throws GarrefenException
    {
        _s.logout();
        _s = null;
        return null;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Commands
    //
    //////////////////////////////////////////////////////////////////////
    
    public String consoleCommand() {
        // Returns null, so the caller receives an empty success reply whatever arguments were
        // sent.
        return null;
    }
    

    //////////////////////////////////////////////////////////////////////
    //
    // Views
    //
    //////////////////////////////////////////////////////////////////////
    
    public String createView()
        throws GarrefenException
    {
        // The id argument is required, and options are optional; the resulting view is returned in
        // a view section.
        GenericObject obj = _s.createView(getId(), getOptions());
        return formatResponse(obj);
    }

    public String getView()
        throws GarrefenException
    {
        GenericObject obj = _s.getView(getId(), getOptions());
        return formatResponse(obj);
    }

    public String getViewForm()
        throws GarrefenException
    {
        // The view and formId arguments are both required; the form goes back in a form section.
        GenericObject view = getViewArg();
        String formId = getString("formId");
        Map options = getOptions();
        Form form = _s.getViewForm(view, formId, options);
        return formatResponse("form", form);
    }

    public String checkoutView()
        throws GarrefenException
    {
        GenericObject obj = _s.checkoutView(getId(), getOptions());
        return formatResponse(obj);
    }

    public String checkinView()
        throws GarrefenException
    {
        // Returns the check-in outcome in a result section rather than the updated view.
        GarrefenResult res = _s.checkinView(getViewArg(), getOptions());
        return formatResponse(res);
    }

    public String unlockView()
        throws GarrefenException
    {
        _s.unlockView(getViewArg(), getOptions());
        return null;
    }

    public String refreshView()
        throws GarrefenException
    {
        GenericObject view = _s.refreshView(getViewArg(), getOptions());
        return formatResponse(view);
    }

    //
    // Objects
    // 

    public String getObjectIfExists()
        throws GarrefenException
    {
        // The type and id arguments are both required; the object goes back in an object section.
        PersistentObject po = _s.getObjectIfExists(getType(), getId());
        return formatResponse(po);
    }

    public String checkoutObject()
        throws GarrefenException
    {
        PersistentObject po = _s.checkoutObject(getType(), getId());
        return formatResponse(po);
    }

    public String checkinObject()
        throws GarrefenException
    {
        GarrefenResult res = _s.checkinObject(getPersistentObject());
        return formatResponse(res);
    }

    public String renameObject()
        throws GarrefenException
    {
        Type t = getType();
        String id = getId();
        String newName = getString("newName");
        _s.renameObject(t, id, newName);
        return null;
    }
    
    public String lockObject()
        throws GarrefenException
    {
        LockInfo info = _s.lockObject(getType(), getId());
        // The lock is sent as its string form, and a null LockInfo produces a lock section holding
        // null.
        String ser = (info != null) ? info.toString() : null;
        return formatResponse("lock", ser);
    }

    public String getLockInfo()
        throws GarrefenException
    {
        LockInfo info = _s.getLockInfo(getType(), getId());
        String ser = (info != null) ? info.toString() : null;
        return formatResponse("lock", ser);
    }
    
    public String unlockObject()
        throws GarrefenException
    {
        // Like the other void operations here, success returns null, and dispatch then builds an
        // empty reply after the session has been pooled.
        _s.unlockObject(getType(), getId());
        return null;
    }

    public String breakLock()
        throws GarrefenException
    {
        _s.breakLock(getType(), getId());
        return null;
    }

    public String deleteObject()
        throws GarrefenException
    {
        _s.deleteObject(getType(), getId());
        return null;
    }

    public String getObjects()
        throws GarrefenException
    {
        // Type and conditions are both optional, and the whole returned list is serialized under
        // result.
        Type t = getType(false);
        List conds = getList("conditions");
        List list = _s.getObjects(t, conds);
        return formatResponse("result", list);
    }


    public String listObjects()
        throws GarrefenException
    {
        Type t = getType(false);
        List conds = getList("conditions");
        List sorts = getList("orderBy");
        // The bufferResult flag is passed straight through to listObjects, and an absent flag
        // means false.
        boolean buffer = getBoolean("bufferResult");
        RepositoryResult res = _s.listObjects(t, conds, sorts, buffer);
        return formatResponse("result", res);
    }


}
