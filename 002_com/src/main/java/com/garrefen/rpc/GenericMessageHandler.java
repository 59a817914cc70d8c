package com.garrefen.rpc;

import com.sun.idm.logging.audit.AuditLog;
import com.sun.idm.logging.audit.AuditManager;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.FormValidation;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.FormState;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LogRecord;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultAdapter;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceInfo;
import com.garrefen.object.ResultItem;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttributes;
import com.garrefen.object.WSUser;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.WorkItem;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.session.SessionUtil;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.SignedString;
import com.garrefen.util.StringUtil;
import com.garrefen.util.Util;
import com.garrefen.util.WSFailedLoginException;
import com.garrefen.util.WSLoginException;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Servlet-independent handler for SOAP style requests.
 * 
 */

public class GenericMessageHandler {

    // CVS ID
    public static final String code_id = "$Id: GenericMessageHandler.java,v 1.9.8.2 2009/11/04 03:05:32 dev001 Exp $";

    private final static String CLASS = "com.garrefen.rpc.GenericMessageHandler";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public static final String TYPE_NONE = "none";

    public static final String VIEW_FORM_NAME = "view";

    public static final String VIEW_ATT_NAME = "view";

    /**
     * Marker that stands for an explicit null in form inputs, because form processing is told to
     * treat this string as null.
     */
    public static final String ALT_NULL_VALUE = "*null*";

    /**
     * The single local pool slot for an implicitly authenticated session.
     */
    private static Session _session;

    private static int _processCounter = 0;

    private static Map _userSummaryAttributes;

    private static Map _methods;

    /**
     * Every name must match a declared method taking (Session, GenericObject). Names that do not
     * match are left out of the map with a warning.
     */
    private static final String[] METHOD_NAMES = {
        "loginUser", "logoutUser",          //login/logout
        "getAuthenticationQuestions",       //get question
        "searchObjects",                    //generic find operations
        "createView", "getView",            //generic object operations
        "updateView",
        "unlockView",
        "deleteView",
        "createUser",                       //legacy create user op
        "getUser", "updateUser",            //legacy generic user opterations
        "deleteUser",
        "disableUser", "enableUser",        //legacy user operations
        "unlockUser", "resetUserPassword",
        "changeUserPassword", "syncUserPassword",
        "launchProcess",                    //misc operations
        "listResourceObjects", 
        "runForm", 
        "auditlog"
    };

    /**
     * Subject option set on sessions built from proxy credentials.
     */
    public static final String OP_IMPLICIT_AUTHENTICATION = "implicitAuthentication";

    // proxy authentication
    static String _proxyUser;

    static EncryptedData _proxyPassword;

    /**
     * An empty Form named "view", compared by identity to mean "use the raw view".
     */
    Form _viewForm;

    
    //--------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------
       
    public GenericMessageHandler() {
        // Built once and shared by all instances. A race here only builds the same map twice.
        if (_methods == null) {
            _methods = buildMethodMap();
        }
        _viewForm = new Form();
        _viewForm.setName(VIEW_FORM_NAME);
    }

    private Map buildMethodMap() {
        Map methods = new HashMap();
        Class c = GenericMessageHandler.class;
        // All handlers share this signature, which is what request passes to invoke.
        Class[] paramTypes = { Session.class, GenericObject.class };
        for (int i = 0 ; i < METHOD_NAMES.length ; i++) {
            String name = METHOD_NAMES[i];
            try {
                Method m = c.getDeclaredMethod(name, paramTypes);
                methods.put(name, m);
            } catch (Throwable t) {
                println("WARNING: GenericMessageHandler invalid method " +
                        METHOD_NAMES[i]);
            }
        }
        return methods;
    }
    
    public void setProxyUser(String s, EncryptedData pass) {
        _proxyUser = s;
        _proxyPassword = pass;
    }

    
    //--------------------------------------------------------
    //
    // Request 
    //
    //--------------------------------------------------------
    
    public static void println(String msg) {
    	System.out.println(msg);
    }
    
    /**
     * Process a request and return a GenericObject response object that
     * contains the result, or a list of errors if the request failed.
     * Returns null if the function is unknown.
     */
    public GenericObject request(String function, GenericObject inputs) {
        GenericObject response = null;

        // Look up the handler by name. A function that is not in the map falls through and the
        // method returns null, not an error response.
        Method m = (Method)_methods.get(function);
        if (m != null) {
            Session s = null;
            try {
                s = getSession(function, inputs);
                Object[] args = { s, inputs };
                try {
                    // The handlers are mostly private. The reflective call still succeeds because
                    // it is made from inside this class, so no setAccessible is needed.
                    Object ret = m.invoke(this, args);
                    if (ret instanceof GenericObject) {
                        response = (GenericObject)ret;
                    } else if (ret != null) {
                        // This InternalError is caught by the outer catch below and turned into an
                        // ordinary errors response.
                        throw new InternalError("Invalid response from: " +
                                                m.getName());
                    } else {
                        throw new InternalError("No response from: " +
                                                m.getName());
                    }
                } catch (InvocationTargetException te) {
                    // Unwrap the reflection wrapper so the errors list carries the handler's own
                    // exception text, not InvocationTargetException.
                    response = getResponse(te.getTargetException());                
                }
            } catch(Throwable t) {
                response = getResponse(t);
            } finally {
                // After logoutUser the session has been logged out, so it must get neither a fresh
                // token nor a return to any pool.
                if ((s != null) && !function.equals("logoutUser")) {
                    if (response != null) {
                        // Refresh the token before pooling so it is built from the session's
                        // subject while this request still holds the session. Error responses get
                        // a token too.
                        refreshToken(s, response);
                    }
                    // Hands the session back to the single local slot if it was implicitly
                    // authenticated, otherwise to the SessionFactory pool.
                    poolSession(s);
                }
            }
        }
        
        return response;
    }

    /**
     * Process a request using an already established session.
     */
    public GenericObject request(Session s, String function, GenericObject inputs) {
        // The caller owns this session. Unlike the other request method, no token is refreshed and
        // nothing is pooled here.
        GenericObject response = null;

        Method m = (Method)_methods.get(function);
        if (m != null) {
            try {
                Object[] args = { s, inputs };
                try {
                    Object ret = m.invoke(this, args);
                    if (ret instanceof GenericObject) {
                        response = (GenericObject)ret;
                    } else if (ret != null) {
                        throw new InternalError("Invalid response from: " +
                                                m.getName());
                    } else {
                        throw new InternalError("No response from: " +
                                                m.getName());
                    }
                } catch (InvocationTargetException te) {
                    response = getResponse(te.getTargetException());                
                }
            } catch(Throwable t) {
                response = getResponse(t);
            } 
        }
        return response;
    }

    /**
     * Get the existing session from the session token if supplied or from
     * the proxy authentication configuration. Throws an exception if
     * no session can be established.
     */
    private Session getSession(String function, GenericObject inputs) throws GarrefenException {

        Session s = null;

        // These two functions run before any session exists and build their own, so they receive a
        // null session.
        if (!function.equals("loginUser") 
            && !function.equals("getAuthenticationQuestions")) {

            String sessionToken  = inputs.getString("sessionToken"); 

            s = getSession(sessionToken);
        }
        return s;
    }

    public static Session getSession(String sessionToken) throws GarrefenException {
        Session s = null;
        // A supplied token always takes precedence. The proxy credentials are only consulted when
        // no token is sent.
        if (sessionToken != null) {
            Subject subject = null;
            try {
                // The token is verified with the same SOAP key getToken signs with. Only the array
                // index failure is mapped to a readable message; any other decoding failure
                // propagates as thrown.
                SignedString ss = new SignedString(null, SessionFactory.getSOAPKey());
                String subjectXml = ss.fromString(sessionToken);
                subject = new Subject(subjectXml);
            }
            catch(ArrayIndexOutOfBoundsException e) {
                throw new GarrefenException("Invalid session token");
            }
                                                                                                                                  
            //We will always use Admin as the process name so that
            //Admins may leverage their assigned capabilities 
            //to use this API.
            s = SessionFactory.getSession(subject, "Admin", subject.getLoginApplication());
                                                                                                                                  
            // A verified token can still name a subject whose session is no longer available.
            if (s == null) {
                throw new GarrefenException("Session token expired or invalid.  Please login and try again.");
            }
        } else {
            // try to get the session from the pool
            String user = _proxyUser;
            // Credentials set through setProxyUser override the soap.username and soap.password
            // properties; each one is read from the properties only when its field is null.
            EncryptedData pass = _proxyPassword;

            // try to get the login info from the configuration
            if (user == null) {
                user = GarrefenProperties.getString("soap.username");
            }

            // get password suppied or an encypted one- decrypt
            if (pass == null) {
                // A plain soap.password is preferred. soap.epassword is only read when it is
                // absent and holds the serialized encrypted form.
                String p = GarrefenProperties.getString("soap.password");
                if (p != null) {
                    pass = new EncryptedData(p);
                } else {
                    p = GarrefenProperties.getString("soap.epassword");
                    if (p != null) {
                        pass = new EncryptedData();
                        pass.fromString(p);
                    }
                }
            }

            // With neither a user nor a password there is nothing to fall back on, so this is
            // reported as a missing token rather than as bad credentials.
            if ((user == null) && (pass == null)) {
                throw new GarrefenException("Missing session token");
            }

            // Exactly one of the two was found.
            if ((user == null) || (pass == null)) {
                throw new GarrefenException("Insufficient SOAP credentials");
            }

            // try to get a session from the pool. this is an optimization
            // of the auto authenticated sessions
            s = getCachedSession(user);
            
            // Only a pool miss costs a full login against the SessionFactory.
            if (s == null) {
                s = SessionFactory.getUserSession(user, pass);
                if (s == null) {
                    throw new GarrefenException("Unable to establish session");
                }
            }

            // mark the session as implicitly authenticated so it is kept
            // in the local pool instead of the session factory pool
            Subject subject = s.getSubject();
            // This option is what isAutoAuthenticated checks. It keeps the session in the local
            // one-slot pool and stops refreshToken from returning a token for it.
            subject.setOption(OP_IMPLICIT_AUTHENTICATION, "true");
        }           

        return s;
    }
    
    /**
     * The local pool holds at most one session. Taking it empties the slot, so two concurrent
     * requests can never be handed the same session. Synchronized with poolSession on the class.
     */
    private static synchronized Session getCachedSession(String name) {
        Session s = null;
        if (_session != null) {
            // A pooled session for a different user is left in place and the caller logs in
            // afresh.
            if (name.equals(_session.getUser())) {
                Subject subject = _session.getSubject();
                try {
                    // this checks for an expired subject
                    subject.checkSubjectTimeout();
                    // Hand the session out only if its subject has not timed out.
                    s = _session;
                    _session = null;
                } catch (Throwable t) {
                    // this session is tapped so remove it, won't ever work
                    _session = null;
                }
            }
        }
        return s;
    }


    /**
     * True only for sessions marked in getSession. A null session counts as not auto
     * authenticated.
     */
    public static boolean isAutoAuthenticated(Session s) {
        boolean auto = false;
        if (s != null) {
            Subject subject = s.getSubject();
            Object op = subject.getOption(OP_IMPLICIT_AUTHENTICATION);
            auto = ("true".equals(op));
        }

        return auto;
    }

    // -- Pool the Session in a static to increase the SOAP performance
    public static synchronized void poolSession(Session s) {
        if (s != null) {
            // Implicit sessions stay in the local slot. Sessions from explicit logins go back to
            // the SessionFactory pool.
            if (isAutoAuthenticated(s)) {
                // force one session to be in the cache at all times
                if (_session == null) {
                    _session = s;
                }  else if (_session == s) {
                    System.out.println("WARNING: pooling session already in the pool");
                } else {
                    // if a different session has been pooled, logout this one
                    try {
                        // The slot keeps only the newest session. The one being displaced is
                        // logged out so it is not left open, and logout failures are ignored.
                        _session.logout();
                    } catch (Throwable t) {
                    }
                    _session = s;
                }
            } else {
                // Explicitly authenticated sessions are pooled by the SessionFactory, where their
                // tokens can find them again.
                SessionFactory.poolSession(s);
            }
        }
    }

    public static void refreshToken(Session s, Map response) {
        if ((response != null) && (s != null)) {
            // implicitly authenticated sessions don't use a session token
            if (!isAutoAuthenticated(s)) {
                try {
                    response.put("sessionToken", getToken(s));
                } catch(Throwable t) {
                    // A failure to sign the token is added to the response's errors instead of
                    // replacing the handler's result. The errors entry, if present, must be a
                    // List.
                    List errors = (List)response.get("errors");

                    if (errors == null) {
                        errors = new ArrayList(); 
                        response.put("errors", errors);
                    }

                    errors.add(t.toString());
                }
            }
        }
    }

    /**
     * Inverse of getSession(String): the subject's XML is signed with the SOAP key, and the signed
     * string is the token. Returns null for a null session.
     */
    public static String getToken(Session s) throws GarrefenException {
        String token = null;

        if (s != null) {
            byte[] key = SessionFactory.getSOAPKey();
            Subject subject = s.getSubject();
            SignedString signed = new SignedString(subject.toXml(), key);
            token = signed.toString();
        }

        return token;
    }
    
    /**
     * Create a response GenericObject that holds a single key value pair.
     * If the name is null an empty GenericObject is returned.
     */
    private GenericObject getResponse(String name, Object value) {
        GenericObject response = new GenericObject();
        // A null value also yields an empty object, not a key mapped to null.
        if ((name != null) && (value != null)) {
            response.put(name, value);
        }
        
        return response;
    }

    /**
     * Create a response object from an exception. The returned GenericObject
     * consists of a list of error strings.
     */
    private GenericObject getResponse(Throwable t) {
        // Only the exception's toString is reported. The stack trace is not part of the response.
        List errors = new ArrayList();
        errors.add(t.toString());
        return getResponse("errors", errors);
    }
    
    
    //--------------------------------------------------------
    //
    // Authentication
    //
    //--------------------------------------------------------
    
    /*********************************************
    - Request handler.
    -  No session will be passed
    -
    ********************************************/
    private GenericObject loginUser(Session ignore, GenericObject inputs)
            throws GarrefenException
    {
        // The Session argument is always null here because getSession skips loginUser.
        GenericObject response = null;
        
        String accountId = inputs.getString("accountId");
        if (accountId == null)
            throw new GarrefenException("Missing Account ID");

        String password = inputs.getString("password");
        // With no password the login falls back to the question answers, which must be sent as an
        // "answers" list.
        if (password == null) {
            //Do question authentication
            response = loginWithAnswers(accountId, inputs);
        } else {
            EncryptedData ep = new EncryptedData(password);
            // The plain password is wrapped in EncryptedData before it is handed to the
            // SessionFactory.
            Session s = SessionFactory.getSession(accountId, ep);

            response = getLoginResponse(s);
        }

        return response;
    }

    private GenericObject getLoginResponse(Session s) throws GarrefenException {
        GenericObject response = new GenericObject();

        //Handle sessionToken for SOAP only
            // Generate the signed SOAP limited session
            Subject subject = s.getSubject();

            // The token is the signed subject XML, the same format getToken produces.
            byte[] key = SessionFactory.getSOAPKey();
            SignedString signed = new SignedString(subject.toXml(), key);
        response.put("sessionToken", signed.toString());


        // - Return login warning message if there is one.
        String loginMessage = SessionFactory.getLoginWarningMessage(s);
        // The loginMessage key is only added when the SessionFactory supplies a warning.
        if ( loginMessage != null ) {
                response.put("loginMessage", loginMessage);
        }

        // The session goes to the SessionFactory pool rather than the local slot, so later
        // requests can find it through the returned token.
        SessionFactory.poolSession(s);
        return response;
    }

    /**********************************************************
    - Question Login
    -  Authenticates with the question answers in the inputs.
    -  Throws an exception if no answers are supplied.
    *********************************************************/
    private GenericObject loginWithAnswers(String accountId, GenericObject inputs)
            throws GarrefenException {


        Session s = getLoginSessionUsingAnswers(accountId, inputs);

        return getLoginResponse(s);
    }

    static Session getLoginSessionUsingAnswers(String accountId, GenericObject inputs)
            throws GarrefenException {

        // No usable id and answer pair in the inputs means no login is attempted.
        Map credentials = getAuthenticationAnswers(inputs);
        if (credentials == null) {
            throw new GarrefenException("No credentials");
        }

        // Identify this login as originating from the user interface.
        credentials.put("appName", "User Interface");

        Session s = null;
        try {
            Locale locale = null;
            // Answers are keyed by question id, plus the appName entry added above.
            s = SessionFactory.getUserSession(accountId, credentials);
        } catch (GarrefenException e) {
            if ((e instanceof WSLoginException) ||
                (e instanceof WSFailedLoginException)) {
                // Do nothing, rethrown below
            }
            // Every GarrefenException, login failure or not, reaches the caller unchanged.
            throw e;
        }

        return s;
    }

    /**
     * Returns null rather than an empty map when no answer is usable. Entries without both an id
     * and an answer are skipped, and a repeated id keeps the last answer.
     */
    private static Map getAuthenticationAnswers(GenericObject inputs) throws GarrefenException {
        Map credentials = null;

        Object o = inputs.get("answers");
        if (o instanceof List) {
            List answers = (List)o;
            for (int i = 0 ; i < answers.size(); i++) {
                o = answers.get(i);
                if (o instanceof GenericObject) {
                    GenericObject answer = (GenericObject)o;
                    String id = answer.getString("id");
                    String text = answer.getString("answer");
                    if ((id != null) && (text != null)) {
                        // answers are compared in upper case
                        EncryptedData ed = new EncryptedData(text.toUpperCase());
                        if (credentials == null) {
                            credentials = new HashMap();
                        }
                        credentials.put(id, ed);
                    }
                }
            }
        }
        return credentials;
    }

    /** -----------------------------------
    -  Used to get the questions from the Lighthouse Server.  
    -  There can be two methods ways to do so 
    -   1. Use a sessionToken or role
    -     1.a If using a session token, a special user view
    -         will be checked out and the questions
    -         will be pulled from the user.
    -
    -   2. Use "accountId",
    -        This second method does NOT require a prior  session
    -       to be established.  This is why we use a generic session
    -
    -
    ----------------------------------------- **/
    private GenericObject getAuthenticationQuestions(Session ignore, GenericObject inputs)
            throws GarrefenException
    {
        GenericObject response = null;
        String token = inputs.getString("sessionToken");
        String role = inputs.getString("role");

        // A role without a token still goes through getSession(null), which falls back to the
        // proxy credentials.
        if ((token != null) || (role != null)) {
            // passed sessionToken, use it to get full set of questions
            Session s = getSession(token);
            try {
                // The session is returned to a pool even when fetching the questions throws.
                response = getAllQuestions(s, inputs);
            } finally {
                // add the session to the pool
                poolSession(s);
            }
        }
        else {
            //Need to do a login with a generic session
            // We do not need the locale for encryption here
            response = new GenericObject();
            Locale locale = null;
            String accountId = inputs.getString("accountId");
            if (accountId == null) 
                throw new GarrefenException("Missing Account ID");
    
            //Create a generic session.
            Session session = null ;
            try 
            {
                // The reset session lets questions be read for an account before anyone has logged
                // in.
                session = SessionFactory.getResetSession();
            } 
            catch (Throwable th) 
            {
                throw new GarrefenException("Unable to establish session");
            }
    
            GenericObject view = null;
            try {
                // The QuestionLogin view exposes only the account's questions.
                view = session.getView("QuestionLogin:" + accountId, null);
            } catch (ItemNotFound e){
                // An unknown account is reported as an invalid account ID rather than as a
                // not-found error.
                throw new GarrefenException("Invalid account ID");
            } catch (GarrefenException e){
                // Other view failures are rethrown with their message only.
                throw new GarrefenException(e.getMessage());
            }

            // Without questions the response is an empty object with no questions key.
            List questions = view.getList("questions");
    
            if (questions != null) {
                List ql = getQuestionList(questions);
                if (ql != null) {
                    response.put("questions", ql);
                }
            }
        }
    
        return response;
    }

    /**
     * Get the list of questions that have both an id and question text.
     */
    private List getQuestionList(List src) {
        List qlist = null;
        if (src != null) {
            qlist = new ArrayList();
            for (int i = 0 ; i < src.size(); i++) {
                GenericObject geo = (GenericObject)src.get(i);
                String id = geo.getString("id");
                String text = geo.getString("question");
                if ((id != null) && (text != null)) {
                    qlist.add(geo);
                }
            }
        }
        return qlist;
    }

    private GenericObject getAllQuestions(Session s, GenericObject inputs)
            throws GarrefenException
    {
        GenericObject response = new GenericObject();
        GenericObject view=null;

        //If there is an accountId specified lets try to use that
        //instead
        String accountId=inputs.getString("accountId");

        // An account id wins over role and roles, and the questions come from that user's existing
        // view.
        if (accountId!=null){
            view = s.getView("User:" +accountId , null);
        }else{
            view=s.createView("User", null);

            // if there is a role provided, put it into the view.
            String role = inputs.getString("role");
            String roles = inputs.getString("roles");
            // When both are given, the comma-separated roles string wins over the single role.
            if ((role != null) || (roles != null)) {
                if (roles != null) {
                    // Get this comma-delimited string into a list.
                    view.put("garrefen.roles", Util.decodeCommaString(roles));
                } else {
                    view.put("garrefen.role", role);
                }

                // refresh the view
                view = s.refreshView(view, null);
            }
        }

        // get the question list from the view
        List qlist = getQuestionList(view.getList("garrefen.questions"));

        if (qlist != null) {
            response.put("questions", qlist);
        }

        return response;
    }

    //--------------------------------------------------------
    //
    // Logout
    //
    //--------------------------------------------------------
    

    private GenericObject logoutUser(Session s, GenericObject input) {
        // Logout clears the local slot first, so the session being logged out is never handed out
        // again from there.
        try {
            // clear the session cache if this session is the one that
            // is cached. currently, this pool has a maximum size of 1
            synchronized (GenericMessageHandler.class) {
                if (_session == s) {
                    _session = null;
                }
            }
            s.logout();
        } catch (Throwable th) {
            // logout failures are ignored
        }
        // Always an empty response, even when logout failed.
        return new GenericObject();
    }
    
    
    //--------------------------------------------------------
    //
    // Generic Operations
    //
    //--------------------------------------------------------
    
    
    /**
     * Method for creating a generic object with a set of values.
     *
     * Required inputs are the object type and an identifier. In addition,
     * either the object modifications must be supplied with suitable form,
     * or defaults must be provided in a user form for user create operations.
     */
    public GenericObject createView(Session s, GenericObject inputs)
        throws GarrefenException
    {
        // required object type for all create operations
        String type = inputs.getString("type");
        // The type is required. The id is not, except for users, where createUser supplies it.
        if (type == null) {
            throw new GarrefenException("Missing object type");
        }

        // optional object identifier - always required for
        // user create operations
        String id = inputs.getString("id");

        // optional transform form name
        Form form = getForm(s, inputs);

        // optional view options
        GenericObject options = getOptions(inputs);

        // optional results of the operation
        List returns = getListArgument(inputs, "returns");

        // create a new view of thie specified type
        GenericObject view = s.createView(type, options);

        // add optional name
        if (id != null) {
            // For users the id goes to garrefen.accountId so assimilation rules see it. Other types
            // use it as the object name.
            if (type.equals("User")) {
                // so assimilation rules get account ID
                view.put("garrefen.accountId", id);
            } else {
                view.put("name", id);
            }
        } else {
            // for backward compatibility
            id = inputs.getString("accountId");
        }

        // create the user view	
        assimilateRequest(s, view, inputs, form);
        // assimilateRequest removes "id" and the other control arguments from the inputs, which is
        // why the id is put back below before auditing.
        GenericObject response = doCheckin(s, view, options, inputs, returns);

        // put back the ID for assimilation to the audit log
        if (id != null) {
            // The id is restored here because addAuditEvent reads accountId and then id from the
            // inputs.
            inputs.put("id",id);
        }

        // The event is logged as a failure when the checkin reported errors.
        addAuditEvent(s, inputs,
                      Right.CREATE.toString(), response.getList("errors"));

        return response;
    }

    /**
     * Get the view options from the inputs. The ScriptFilterHandler doesn't
     * put single items in a list and view options values are expected to be
     * lists.
     */
    private GenericObject getOptions(GenericObject inputs) {
        // process optional view options
        GenericObject options = inputs.getObject("options");

        // ScriptFilterHandler doesn't put single elements in lists
        // 
        // TODO: Determine what other view options should be
        // forced to be a list.
        if (options != null) {
            // Only TargetResources is wrapped. For example, the string "R1" becomes the
            // one-element list ["R1"]. The options object in the inputs is changed in place.
            String op = "TargetResources";
            Object o = options.get(op);
            if (o instanceof String) {
                List l = new ArrayList();
                l.add(o);
                options.put(op, l);
            }
        }
        return options;
    }
	// assimilate the request into the view
    private void assimilateRequest(Session s, GenericObject view, 
                                   GenericObject inputs, Form form)
        throws GarrefenException
    {
    	// The trace flag only turns on console output of the chosen branch.
    	boolean trace = inputs.getBoolean("trace");
        String type = inputs.getString("type");
        if (type == null) {
            throw new GarrefenException("Missing object type");
        }

        // remove the arguments from the inputs not
        // part of the assimilation
        inputs.remove("sessionToken");
        // These control arguments are removed so they are not assimilated as attributes in the
        // branches below.
        inputs.remove("type");
        inputs.remove("id");
        inputs.remove("form");
        inputs.remove("options");
        inputs.remove("returns");

        // kept aside so it is not assimilated, restored below for the audit log
        Object reqID = inputs.remove("spmlRequestID");

        // For users the question answers go straight into the view and are removed from the
        // inputs, so no transform branch sees them.
        if (type.equals("User")) {
            // when transforming user create or modify with form
            // install the question answers directly in the view
            Map answers = getAuthenticationAnswers(inputs);
            if (answers != null) {
                installAnswers(view, answers);
                inputs.remove("answers");
            }
        }

        // apply the form transformation if it exists otherwise attempt
        // to do defualt handling
        if( (form == _viewForm) || (form == null && !type.equals("User")) ){
            // pass through all attributes for non user types with no form
        	if (trace) {
        		println("GenericMessageHandler.assimilateRequest: pass through");
        	}

        	// TODO: only put in non-argument attributes
            Map flat = inputs.toMap(1);
            // Pass-through branch: the raw "view" form, or a non-user type with no form. Every
            // remaining input is applied directly to the view.
            view.assimilateModifications(flat);

        } else {
            // Default user transform: the well-known arguments are moved into their garrefen paths
            // and the rest become global attributes.
            if ((form == null) && type.equals("User")) {
            	if (trace) {
            		println("GenericMessageHandler.assimilateRequest: default transformation");
            	}

                // put the account ID in the view if it is in the inputs
                String accountId = inputs.getString("accountId");
                // accountId is removed either way. It only fills garrefen.accountId when createView
                // did not already set it from the id.
                if (accountId != null) {
                    // remove to prevent confusion with the global change
                    inputs.remove("accountId");

                    // put into the view where it does belong
                    if (view.getString("garrefen.accountId") == null) {
                        view.put("garrefen.accountId", accountId);
                    }
                }
    
                // this is a default form transform, remove well known arguments
                // and don't do a global change if password is not set.
                String password = inputs.getString("password");
                // Without a password in the inputs the view's password is left untouched.
                if (password != null) {
                    // put the password in the view for form transform
                    view.put("password.password", password);
                    // password.selectAll is set together with the password on every default user
                    // transform.
                    view.put("password.selectAll", "true");
    
                    // remove so they are not a part of the global changes
                    inputs.remove("password");
                }
    
                // containsKey rather than a null check. A role key sent with a null value still
                // writes null into garrefen.role.
                if (inputs.containsKey("role")) {
                    String role = inputs.getString("role");
                    view.put("garrefen.role", role);
                    inputs.remove("role");
                }
    
                if (inputs.containsKey("organization")) {
                    String org = inputs.getString("organization");
                    view.put("garrefen.organization", org);
                    inputs.remove("organization");
                }

                // The resources argument may be a list or a comma string. getListArgument turns
                // "R1,R2" into [R1, R2].
                if (inputs.containsKey("resources")) {
                    List resources = getListArgument(inputs, "resources");
                    view.put("garrefen.resources", resources);
                    inputs.remove("resources");
                }
    
                // Whatever is left after the removals above is applied to the view's global
                // attributes, and global is created if the view lacks it.
                GenericObject atts= view.getObject("global");
                if (atts == null) {
                    atts = new GenericObject();
                    view.put("global",atts);
                }

                atts.assimilateModifications(inputs);
            } else {
            	if (trace) {
            		println("GenericMessageHandler.assimilateRequest: processing form" + form.getName());
            	}

                // transform the user inputs with a process form
                HashMap outputs = new HashMap();
                // Nulls are replaced by ALT_NULL_VALUE, the same marker passed to setNullValue
                // below.
                Map flatInputs = fixNullValues(inputs);
    
                // TODO: remove setNullValue 
                FormState fs = new FormState(form, s.getCache());
                fs.setInputs(flatInputs);
                fs.setOutputs(outputs);
                fs.setNullValue(ALT_NULL_VALUE);
                // Only the form's outputs reach the view. The raw inputs are not copied through.
                fs.setIncludeInputs(false);
                // expand maps the form's inputs onto the outputs. getView runs derive instead,
                // which maps the other way.
                fs.expand();
    
                // put the mapped outputs into the view
                view.assimilateModifications(outputs);
            }
        }

        // put back this argument for auditlog
        if (reqID != null) {
            // Restored so addAuditEvent can record the SPML request ID. It was kept out of the
            // view assimilation above.
            inputs.put("spmlRequestID",reqID);
        }

    }

    /**
     * Flatten the inputs, replacing null values with the alternate
     * null value marker.
     */
    private Map fixNullValues(GenericObject inputs) {
        // shallow copy of inputs
        Map flat = inputs.toMap(1);

        //flip the null value to this value
        Iterator it = flat.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            if (entry.getValue() == null) {
                // entry.setValue replaces the value in the copy while it is being iterated,
                // without a structural change.
                entry.setValue(ALT_NULL_VALUE);
            }
        }
        return flat;
    }
    
    /**
     * Install question answers directly in the view. This does not go through
     * a form transfer.
     */
    private void installAnswers(GenericObject view, Map answers) {
        if (answers != null) {
            // some questions were supplied in the inputs
            Iterator it = answers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                String qid = (String)entry.getKey();
                Object answer = entry.getValue();
                if (answer instanceof EncryptedData) {
                    answer = ((EncryptedData)answer).decryptToString();
                }
                view.put("garrefen.questions[Q" + qid + "].answer", answer);
            }
        }
    }

    /**
     * The form argument is resolved in this order: the literal "view" gives the raw view form,
     * then a soap.form.<name> entry, then a form.<name> entry in the system configuration, and
     * finally the name as given.
     */
    private Form getForm(Session s, GenericObject inputs)
        throws GarrefenException {
        Form form = null;
        String formName = (String)inputs.get("form");

        if (formName != null) {
			if (formName.equals(VIEW_FORM_NAME)) {
				form=_viewForm;
			} else {
				// For example, form "x" is first looked up as system configuration key
				// soap.form.x.
				String path = "soap.form." + formName;
				String mapName = SystemConfiguration.get(s.getCache(), path);
				if (mapName != null) {
					formName = mapName;
				} else {
					path = "form." + formName;
					mapName = SystemConfiguration.get(s.getCache(), path);
					if (mapName != null) {
						formName = mapName;
					}
				}
				// A name that no mapping and no object matches yields null. Callers treat that as
				// "no form".
				form = getForm(s, formName);
			}
		}

        return form;
    }

    /**
     * Get a form object by name. The form name is first matched as a
     * user form then it is matched as a general configuration. If no form
     * is found null is return.
     */
    private Form getForm(Session s, String name) throws GarrefenException {
        // A user form wins over a general configuration with the same name.
        Form form = null;
        if (name != null) {
            if (name.equals(VIEW_FORM_NAME)) {
                form = _viewForm;
            } else {
                Configuration config =
                        (Configuration)s.getObjectIfExists(Type.USER_FORM, name);
                if (config == null) {
                    // failed to find as a user form, look for a form in the
                    // general configurations
                    config =
                            (Configuration)s.getObject(Type.CONFIGURATION, name);
                }

                if (config != null) {
                    Object ext = config.getExtension();
                    // A configuration whose extension is not a Form gives null.
                    if (ext instanceof Form) {
                        form = (Form)ext;
                    }
                }
            }
        }
        return form;
    }

    private GenericObject doCheckin(Session s, GenericObject view,
                                    Map options, GenericObject inputs,
                                    List returns)
        throws GarrefenException
    {
        GenericObject response = null;
        List errors = null;
        // only used for startGlobalChanges
        String pending = null;
        GarrefenResult res = null;

        try {
            boolean trace = inputs.getBoolean("trace");


            // by default, disable password expiration on create and update
             // since we are probably setting the password on behalf of the user
             // and not changing the password themselves
             if (view.getId().startsWith("User")) {
               // Password expiry is switched off only for view ids beginning with "User".
               view.put("password.noAutoExpire", "true");
             }


            // Trace is passed to the checkin as a view option, creating the options map if none
            // was given.
            if (trace) {
                if (options == null) {
                    options = new HashMap();
                }
                options.put("trace", "true");
            }

            // add the SPML request ID to the view
            String reqID = inputs.getString("spmlRequestID"); 
            // The SPML request ID travels with the view only when it is non-empty.
            if (StringUtil.isNotEmpty(reqID)) {
                view.put("spmlRequestID", reqID);
            }

            res = s.checkinView(view, options);
            if (trace) {
                println("View checkin result:");
                println(res.toXml());
            }

            // do a wf call_subprocess equivalent to support pending
            // for startGlobalChanges only
            ResultItem resItem = res.getResultByName("WF_WORK_ITEMS");

            // A WF_WORK_ITEMS result means the checkin's process stopped at a work item. The
            // response then reports "pending".
            if ( resItem != null) {
                ArrayList<ArrayList<String>> wfWorkItemList = (ArrayList<ArrayList<String>>)resItem.getValue();
                
                // Only the first work item in the first list is used.
                String workItemID=wfWorkItemList.get(0).get(0);
                
                WorkItem wi = (WorkItem)s.getObjectIfExists(Type.WORK_ITEM, workItemID);
                if (wi != null) {
                    // pending holds the work item's task id or name. When the work item cannot be
                    // found it is the string "true".
                    pending = wi.getTaskRef().getIdOrName();
                } else {
                    // should never happen but if a new process pauses on this
                    // subprocess, return something non-null
                    pending = "true";
                }

            }
        } catch (FormValidation e) {
            // collect any errors put in the view
            errors = view.getList("display.errors");
            // A FormValidation with no display.errors list in the view is reported as a plain
            // GarrefenException.
            if (errors == null) {
                // the FormValidation should be acompanies by some list of
                // errors in the view
                throw new GarrefenException("Form validation errors");
            }
            // A header line is inserted at index 0, ahead of the view's own messages, in the list
            // taken from the view.
            errors.add(0, "Form validation errors");
        }

        // After a FormValidation res stays null, so the view's errors are the only errors in the
        // response.
        response = new GenericObject();

        if (errors != null) {
            response.put("errors", errors);
        }

        if (res != null) {
            // Result errors, messages and data items are copied into the response.
            assimilateResult(res, response, null);
        }

        // The raw result is included only on request and may be null after a FormValidation.
        if (inputs.getBoolean("returnGarrefenResult")) {
            response.put("GarrefenResult", res);
        }

        if (pending != null) {
           response.put("pending", pending);
        }

        // put any additional return from the view into the response
        // this is needed becuase garrefen results only return a fixed
        // set of well known views.
        if (returns != null) {
            // Extra values are copied from the checked-in view. Paths with null values are left
            // out.
            for (int i = 0 ; i < returns.size() ; i++) {
                String name = (String)returns.get(i);
                Object value = view.get(name);
                if (value != null) {
                    response.put(name, value);
                }
            }
        }

        return response;
    }

    /**
     * Convert a GarrefenResult to a response GenericObject. The GarrefenResult
     * contain a list of ResultItems, which include GarrefenResult type special
     * values, scalars and an arbituary depth structure of maps.
     */
    private void assimilateResult(GarrefenResult result, GenericObject response, Locale locale) {
        // The errors list replaces any "errors" entry already in the response.
        List errors = result.getErrors(locale);
        if (errors != null) {
            response.put("errors",errors);
        }

        List messages = null;
        List items = result.getResults();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ResultItem item = (ResultItem)items.get(i);
                // Messages that are not errors are collected under "messages". Errors were already
                // taken above.
                if (item.isMessage() && !item.isError()) {
                    if (messages == null) {
                        messages = new ArrayList();
                    }
                    messages.add(item.getMessageText(locale));
                } else {
                    // messages and errors explicitely fetched above
                    if (item.getType() == null ||
                            item.getType().equals("data")) {
                        // Only items with no type or type "data", and with both a name and a
                        // value, become response entries.
                        String name = item.getName();
                        Object value = item.getValue();
                        if ((name != null) && (value != null)) {
                            // patch up reserved names
                            if (isReservedResponseName(name)) {
                                // Reserved keys are prefixed so result data cannot overwrite them.
                                // For example, a result named "errors" becomes "resulterrors".
                                name = "result" + name;
                            }
                            response.put(name, item.getValue());
                        }
                    }
                }
            }
        }
        if (messages != null) {
            response.put("messages", messages);
        }
    }

    /**
     * These names are kept for the response's own entries.
     */
    private boolean isReservedResponseName(String name) {
        return ((name.equals("session")) || (name.equals("errors")) ||
                (name.equals("messages")) || (name.equals("pending")));
    }

    /**
     * Get a generic object. The object is only locked if the optional
     * lock argument is set.
     */
    public GenericObject getView(Session s, GenericObject inputs)
        throws GarrefenException
    {
        GenericObject response = null;

        String type = inputs.getString("type");
        if (type == null) {
            throw new GarrefenException("Missing object type");
        }

        String id = inputs.getString("id");
        if (id == null) {
            throw new GarrefenException("Missing object identifier");
        }

        // optional boolean to lock the object for checkout
        boolean lock = inputs.getBoolean("lock");

	    // optional transform form name
        Form form = getForm(s, inputs);

        // optional view options
        GenericObject options = getOptions(inputs);

        // fetch the raw view according to the arguments
        response = getView(s, type, id, options, form, lock, true);

        return response;
    }

    /**
     * Fetch and assimilate a raw view of a user. If a form is suppied, the
     * account attributes tranformed.
     */
    private GenericObject getView(Session s, String type, String id,
                                Map options, Form form, boolean lock, boolean filter) throws GarrefenException {

        GenericObject result = null;

        // View ids are built as type, colon, id. For example, User and a1 give "User:a1".
        String vid = type + ":" + id;
        GenericObject view = null;
        // A locked fetch checks the view out. unlockView is the way to release it without an
        // update.
        if (lock) {
            // checkout the view for update
            view = s.checkoutView(vid, options);
        } else {
            // read the view without the lock
            view = s.getView(vid, options);
        }

        // Identity check against this handler's raw-view marker form.
        if (form == _viewForm ) {
            // the raw view is returned, optionally filtered
            if (filter) {
                filterView(type,view);
            }
            result = view;

        } else if (form == null) {
            // these are the values to return for backward compatbility
            if (!type.equals("User")) {
                // don't hide or transform anything for non-user views
                result = view;
            } else {
                // Default user shape: the global attributes flattened to the top level, plus the
                // four values moved out of global.
                result = new GenericObject();

                // put in all the global values
                GenericObject global = view.getObject("global");
                if (global != null) {
                    result.assimilate(global);
                }

                // put in hte four well known values moved out of global
                result.put("role", view.getString("garrefen.role"));
                result.put("organization", view.getString("garrefen.organization"));
                // resources is read with getString, so a list is returned in string form here.
                result.put("resources", view.getString("garrefen.resources"));
                result.put("disabled", view.getString("garrefen.disabled"));
            }

        } else {
            // With a form, derive maps the view into a fresh object. The raw view is not returned.
            result = new GenericObject();

            FormState fs = new FormState(form, s.getCache());
            fs.setInputs(view);
            fs.setOutputs(result);
            fs.derive();
        }

        return result;
    }

    /**
     * Filter the less obvious attributes from the raw views. These attributes
     * are hidden by the default raw views so we need to hide them here also.
     */
    private void filterView(String type, GenericObject view) {
        // Only user views are filtered. Other types come back unchanged.
        if (type.equals("User")) {
            view.remove("accountInfo");
            view.remove("garrefen.loginInterfaces");
            view.remove("display");
            view.remove("admin");
            view.remove("update");
        }
    }

    /**
     * Generic unlock operation on a view required type and identifier
     * arguments.
     */
    public GenericObject unlockView(Session s, GenericObject inputs)
            throws GarrefenException {

        GenericObject response = null;

        // required object type
        String type = inputs.getString("type");
        if (type == null) {
            throw new GarrefenException("Missing object type");
        }

        // required object identifier
        String id = inputs.getString("id");
        if (id == null) {
            throw new GarrefenException("Missing object identifier");
        }

        // The type must be one of the known types, unlike createView and getView, which pass the
        // string through.
        Type t = Type.findType(type);
        if (t == null) {
            throw new GarrefenException("Invalid type " + type);
        }

        s.unlockObject(t, id);

        return new GenericObject();
    }

    /**
     * Generic method for applying a set of attributes to an object. 
     * The type and ID arguments are required to identify the object to
     * to update.
     */
    public GenericObject updateView(Session s, GenericObject inputs)
            throws GarrefenException
    {
        // required object type
        String type = inputs.getString("type");
        if (type == null) {
            throw new GarrefenException("Missing object type");
        }

        // required object identifier
        String id = inputs.getString("id");
        if (id == null) {
            throw new GarrefenException("Missing object identifier");
        }

        Form form = getForm(s, inputs);

        // optional view options
        GenericObject options = getOptions(inputs);

        // optional results of the operation
        List returns = getListArgument(inputs, "returns");

        // Checkout locks the view for the update that doCheckin completes.
        String vid = type + ":" + id;

        // checkout the view for update
        GenericObject view = s.checkoutView(vid, options);

        // the checked out view is always the one named by the 'id'
        // argument; 'accountId' is only used as a fallback for the audit log
        if (id == null) {
            id = inputs.getString("accountId");
        }
        // create the user view
        assimilateRequest(s, view, inputs, form);

        // The errors response from doCheckin also feeds the audit event below.
        GenericObject response = doCheckin(s, view, options, inputs, returns);

        // put back the ID for assimilation to the audit log
        if (id != null) {
            // Restored because assimilateRequest removed "id".
            inputs.put("id",id);
        }

        addAuditEvent(s, inputs,
                      Right.MODIFY.toString(), response.getList("errors"));

        return response;
    }

    public GenericObject deleteView(Session s, GenericObject inputs)
            throws GarrefenException
    {
        GenericObject response = null;

        // required object type
        String type = inputs.getString("type");
        if (type == null) {
            throw new GarrefenException("Missing object type");
        }

        // required object identifier
        String id = inputs.getString("id");
        if (id == null) {
            throw new GarrefenException("Missing object identifier");
        }

        Type t = Type.findType(type);
        if (t == null) {
            throw new GarrefenException("Invalid type " + type);
        }

        PersistentObject obj = s.getObjectIfExists(t, id);
        // Deleting something that does not exist is not an error. The response carries
        // objectNotFound "true" instead.
        if (obj == null) {
            // flag that there was nothing to delete
            response = getResponse("objectNotFound", "true");
        } else {
            // Users go through deprovisioning, which reads the account ID from the inputs, so the
            // id is copied there.
            if (type.equals("User")) {
                inputs.put("accountId", id);
                response = deleteUser(s, inputs);
            } else {
                s.deleteObject(t, id);
                response = new GenericObject();
            }
        }

        return response;
    }
    
    
    //--------------------------------------------------------
    //
    // Legacy User Operations
    //
    //--------------------------------------------------------
    
    
    private GenericObject createUser(Session s, GenericObject inputs) throws GarrefenException {
        // get the identifier for the create
        String accountId = inputs.getString("accountId");
        // accountId is preferred, with garrefen.accountId as the fallback.
        if (accountId == null) {
            accountId = inputs.getString("garrefen.accountId");
            if (accountId == null) {
                throw new GarrefenException("Missing account ID");
            }
        }

        // Routes the legacy call through createView, which needs type and id.
        inputs.put("type", "User");
        inputs.put("id", accountId);
        return createView(s, inputs);
    }
    
    private GenericObject getUser(Session s, GenericObject inputs) throws GarrefenException {
        // the account ID is required
        String accountId = inputs.getString("accountId");
        if (accountId == null) {
            throw new GarrefenException("Missing accountId");
        }

        inputs.put("type", "User");
        inputs.put("id", accountId);
        GenericObject response = getView(s, inputs);
        // The account ID is added back because the default user result holds only global
        // attributes and the four well-known values.
        response.put("accountId",accountId);
        return response;
    }

    private GenericObject unlockUser(Session s, GenericObject inputs) throws GarrefenException {
        // the account ID is required
        String accountId = inputs.getString("accountId");
        if (accountId == null) {
            throw new GarrefenException("Missing accountId");
        }

        inputs.put("type", "User");
        inputs.put("id", accountId);
        return unlockView(s, inputs);
    }

    private GenericObject updateUser(Session s, GenericObject inputs) throws GarrefenException {
        // account ID is required for user update
        String accountId = inputs.getString("accountId");
        if (accountId == null) {
            throw new GarrefenException("Missing accountId");
        }

        inputs.put("type", "User");
        inputs.put("id", accountId);

        return updateView(s, inputs);
    }
    
    /**
     * type is a view prefix that ends in a colon, for example "DisableViewer:", so the view id
     * becomes "DisableViewer:a1".
     */
    private GenericObject getAccountView(Session s, String type, GenericObject inputs) throws GarrefenException{
        GenericObject view=null;

        // this method is used by the account operations, not get/update user
        String accountId = inputs.getString("accountId");
        if (accountId == null) {
            throw new GarrefenException("Missing accountId");
        }

        // optional list of resources to speficy argument- not treated the same
        // way as the view options TargetResources argument.
        List targets = getListArgument(inputs, "accounts");

        // optional view options
        GenericObject options = getOptions(inputs);
        // An options object is always created because it is stored in the view below.
        if (options == null) {
            options = new GenericObject();
        }

        // An empty accounts list sets no target resources.
        if ((targets != null) && (targets.size() > 0)) {
            options.put("TargetResources", targets);
        }

        // Checks the view out, so every caller must either check it in or unlock it.
        view = s.checkoutView(type + accountId, options);

        // without explicit targets, select all resource accounts
        if (targets == null) {
            // Only a missing accounts argument selects all resource accounts. An empty list passed
            // as a list selects nothing here.
            view.put("resourceAccounts.selectAll", "true");
        }

        // The options are also kept in the view under viewOptions.
        view.put("viewOptions", options);

        return view;
    }
    
    /**
     * Return a list argument from the inputs. A non-list value is treated
     * as a comma separated string, converted to a list and put back in the
     * inputs. An empty list is returned as null.
     */
    private List getListArgument(GenericObject inputs, String name) {
        List list = null;

        Object value = inputs.get(name);

        // A List value is returned as is, even when empty.
        if (value instanceof List) {
            list = (List)value;

        } else if (value != null) {
            // tokenize the list into a real list
            list = Util.decodeCommaString(value.toString());

            // an empty list is treated as not specified
            if ((list != null) && (list.size() == 0)) {
                // An empty split result is stored and returned as null.
                list = null;
            }

            // return the list in the arguments
            inputs.put(name, list);
        }

        return list;
    }

    private GenericObject doView(Session s, String type,
                                 GenericObject inputs)
            throws GarrefenException {
        // get the view type
        GenericObject view = getAccountView(s, type, inputs);

        // No view options and no extra returns for these account operations.
        return doCheckin(s, view, null, inputs, null);
    }
    
    private GenericObject deleteUser(Session s, GenericObject inputs)
            throws GarrefenException {
        // get the view
        GenericObject view = getAccountView(s, "DeprovisionViewer:", inputs);

        // get the unlink list
        List unlinks = getListArgument(inputs, "unlink");

        // Each name in the unlink list marks that current resource account for unlinking. For
        // example, R1 gives resourceAccounts.currentResourceAccounts[R1].unlink.
        if (unlinks != null) {
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < unlinks.size() ; i++) {
                // The buffer is reused, so it is cleared for each path.
                b.setLength(0);
                b.append("resourceAccounts.currentResourceAccounts[");
                b.append(unlinks.get(i));
                b.append("].unlink");
                view.put(b.toString(), "true");
            }
        }

        GenericObject response = doCheckin(s, view, null, inputs, null);
        addAuditEvent(s, inputs, 
                      Right.DEPROVISION.toString(),
                      response.getList("errors"));
        return response;
    }
    
    private GenericObject disableUser(Session s, GenericObject inputs)
            throws GarrefenException {
        // Accounts are checked before the view is checked out, so a missing account fails without
        // leaving a checkout behind.
        checkAccounts(s, inputs);
        GenericObject response = doView(s, "DisableViewer:", inputs);
        addAuditEvent(s, inputs, 
                      Right.DISABLE.toString(), response.getList("errors"));
        return response;
    }

    private GenericObject enableUser(Session s, GenericObject inputs)
            throws GarrefenException {
        checkAccounts(s, inputs);
        GenericObject response = doView(s, "EnableViewer:", inputs);
        addAuditEvent(s, inputs, 
                      Right.ENABLE.toString(), response.getList("errors"));
        return response;
    }

    private GenericObject resetUserPassword(Session s, GenericObject inputs)
            throws GarrefenException {
        checkAccounts(s, inputs);
        GenericObject response = doView(s, "ResetUserPassword:", inputs);
        addAuditEvent(s, inputs, 
                      Right.RESET_PASSWORD.toString(), response.getList("errors"));
        return response;
    }

    private GenericObject changeUserPassword(Session s, GenericObject inputs)
            throws GarrefenException {

        // get the password
        String password = inputs.getString("password");
        // The password is checked before checkout for the same reason.
        if (password == null) {
            throw new GarrefenException("Missing password");
        }

        checkAccounts(s, inputs);

        // get the view
        GenericObject view = getAccountView(s, "ChangeUserPassword:", inputs);

        // update the whole selected list
        view.put("resourceAccounts.password", password);

        GenericObject response = doCheckin(s, view, null, inputs, null);
        addAuditEvent(s, inputs, 
                      Right.CHANGE_PASSWORD.toString(), response.getList("errors"));
        return response;
    }

    private GenericObject auditlog(Session s, GenericObject inputs)
            throws GarrefenException {

        final String METHOD = "auditlog";

        // Get the SPML request Id.  It is required.
        String requestId = inputs.getString("requestId");

        if ( StringUtil.isBlank(requestId) ) {
            throw new GarrefenException("Missing requestId");
        }


        // setup the response
        GenericObject response = new GenericObject();
        // setup query

        QueryResult results = null;
        QueryOptions options = new QueryOptions();

        // Audit records store the SPML request ID as parameter 2, with the label used by
        // addAuditEvent.
        options.addCondition(Attribute.EVENT_PARM_LABEL2,
                       AttributeCondition.Operator.EQUALS,
             "SPML Request ID");
        options.addCondition(Attribute.EVENT_PARM_VALUE2,
                                   AttributeCondition.Operator.EQUALS, requestId);
    
        // No matching record gives an empty response.
        results  = s.listObjects(Type.LOG, options);

        if (results != null) {
            if(results.hasNext()) {
            boolean found = false;
            while (results.hasNext()) {

                QueryResultRow row=results.next();

                LogRecord logRecord =(LogRecord) s.getObject(Type.LOG, row.getId()) ;
                // A second match returns at once. The response keeps the first record's fields and
                // adds multipleLogEntries "true".
                if ( found ) {
                    String msg = "Multiple audit log entries found for SPML requestId: {0}";
                    TRACE.info(4L, METHOD, msg, requestId);
                    response.put("multipleLogEntries","true");
                    return response;
                }
                found = true;

                String timeStamp = logRecord.getEventDateTime();

                response.put("timestamp", timeStamp);

                String startedBy = logRecord.getSubjectName();
                response.put("startedBy", startedBy);

                String userId = logRecord.getObjectName();
                if ( StringUtil.isNotBlank(userId) ) {
                   response.put("userid", userId);
                }

                // The logged action key is mapped back to a right name.
                String operation = Right.findRightByLogDbKey(logRecord.getActionDbKey()).getName();
                if ( StringUtil.isNotBlank(operation) ) {
                   response.put("operation", operation);
                }
 
                String taskName = logRecord.getObjectTypeDbKey();
                if ( StringUtil.isNotBlank(taskName) ) {
                   response.put("taskName", taskName);
                }

                response.put("requestId", requestId);

               }
          }
        }
        return response;
    }

    /**
     * Writes nothing unless the soap.auditlog property is "true", ignoring case.
     */
    private void addAuditEvent(Session s, GenericObject inputs,
                               String action, List<String> errors)
    {
        // generate audit events for these operations if specified
        String addEvents = GarrefenProperties.getString("soap.auditlog");
        if ((addEvents != null) && addEvents.equalsIgnoreCase("true"))
        {
            AuditEvent ev = new AuditEvent();
            Subject subject = s.getSubject();
            ev.setSubjectInfo(subject);

	        // this is an internal only argument
            String reqID = inputs.getString("spmlRequestID");
            if (StringUtil.isNotBlank(reqID)) {
                ev.addParameter("SPML Request ID", reqID);
            }

            // We need to find the name of the object and null check it.
            String id = inputs.getString("accountId"); // User

            // accountId is preferred, with id as the fallback.
            if (StringUtil.isBlank(id)) {
                id = inputs.getString("id");
            }
            ev.setAccountId(id);
            ev.setObjectName(id);

	          ev.setAction(action);

            ev.setResourceName("Lighthouse");

            ev.setObjectType("LighthouseAccount"); // User
            
            // Non-null errors are joined with a trailing space each. For example, ["a", "b"] gives
            // "a b ".
            if ((errors != null) && (errors.size() != 0)) {
                StringBuffer sb = null;
                for (int i = 0 ; i < errors.size(); i++) {
                    String err = errors.get(i);
                    if (err != null) {
                        if (sb == null) {
                            sb = new StringBuffer();
                        }
                        sb.append(err);
                        sb.append(" ");
                    }
                }
                if (sb != null) {
                    ev.setErrorString(sb.toString());
                }
                // A non-empty errors list marks failure even when every entry was null and no
                // error string was set.
                ev.setStatus("Failure");
            }

            AuditLog logger = AuditManager.getLogger();
            logger.logEvent(ev);
        }
    }

    private void checkAccounts(Session s, GenericObject inputs)
            throws GarrefenException {
        // optionally check if the account exists
        if (inputs.getBoolean("checkExists")) {
            // The check runs only when checkExists is true and at least one account is named.
            List targets = getListArgument(inputs, "accounts");
            if ((targets != null) && (targets.size() > 0)) {
                String accountId = inputs.getString("accountId");
                String viewId = "User:" + accountId;
                Map options = new HashMap();
                options.put("TargetResources", targets);
                // Reading the user view restricted to the named resources fills
                // accountInfo.accounts.
                GenericObject view = s.getView(viewId, options);
                List accounts = view.getList("accountInfo.accounts");
                for (int i = 0; i < targets.size(); i++) {
                    String name = (String)targets.get(i);
                    GenericObject info = GenericObject.findObject(accounts, name);
                    // A target that is missing or not yet created fails the whole operation before
                    // any change is made.
                    if ((info == null) || !info.getBoolean("created")) {
                        throw new GarrefenException("Account on resource " +
                                                   name + " does not exist.");
                    }
                }
            }
        }
    }

    private GenericObject syncUserPassword(Session s, GenericObject inputs)
                        throws GarrefenException
    {
        final String METHOD = "syncUserPassword";
        TRACE.entry2(METHOD);

        if (TRACE.level4(METHOD)) {
        	StringBuffer sb = new StringBuffer("Inputs: ");
        	if (inputs != null) {
        	        // The trace copy drops the session token and the password so neither is
        	        // written to the trace.
        	        GenericObject traceInputs = new GenericObject(inputs);
        		traceInputs.remove("sessionToken");
        		traceInputs.remove("password");
        		sb.append("\n");
        		sb.append("Inputs: " + traceInputs.toXml());
        		sb.append("\n");
        	}
        	TRACE.info4(METHOD, sb.toString());
        }

        // Captured once so every account is measured against the same instant in the threshold
        // check.
        long timeStamp = System.currentTimeMillis();

        //  ----------------------------------
        //  validate or process the inputs
        //  ----------------------------------
        String accountId     = inputs.getString("resourceAccountId");
        String accountGUID   = inputs.getString("resourceAccountGUID");
        // At least one account identifier is needed to find the user who started the change.
        if ( (accountId == null) && (accountGUID == null) ) {
              GarrefenException e = new GarrefenException("Either  resourceAccountId or resourceAccountGUID must be  specified.");
              if (TRACE.level2(METHOD)) {
                  TRACE.caught2(METHOD, e);
              }
            throw e;
        }
        // get the password
        String password = inputs.getString("password");
        if (password == null) {
              GarrefenException e = new GarrefenException("Missing password");
              if (TRACE.level2(METHOD)) {
                  TRACE.caught2(METHOD, e);
              }
            throw e;
        }
        EncryptedData encryptedPassword = null;
        // passwordNotEncrypted means the password is plain text. Otherwise it is read as a
        // serialized EncryptedData string.
        boolean notEncrypted = inputs.getBoolean("passwordNotEncrypted");
        if (notEncrypted) {
           encryptedPassword = new EncryptedData(password);
        } else {
           encryptedPassword = new EncryptedData();
           encryptedPassword.fromString(password);
        }
        String resourceHost = inputs.getString("clientEndpoint");
        String sourceResource = inputs.getString("resourcename");
        String resourceType   = inputs.getString("resourcetype");
        String resourceId = null;
        // resourceId stays null when the named resource is not found. It is resolved again below
        // from the detected source.
        if (sourceResource != null) {
           Resource resource = (Resource) s.getObjectIfExists(Type.RESOURCE, sourceResource);
           if (resource != null ) {
              resourceId = resource.getId();
           }
        }

        //  ----------------------------------
        //  find the user and its source
        //  ----------------------------------

        WSUser user        = null;
        QueryResult results = null;
        // A GUID search runs first. The account id search below is used only if it finds no source
        // user.
        if (accountGUID != null ) {
           String fixedGUID = accountGUID;
           // Windows Active Directory, Windows NT, Domino Gateway use the
           // braces.  Should this test use the resource type, or the
           // resource type's base type?
           if (resourceType != null
               && ("Windows Active Directory".compareTo(resourceType) == 0
                   ||
                   "Windows NT".compareTo(resourceType) == 0
                   ||
                   "Domino Gateway".compareTo(resourceType) == 0)
            ) {
              // These resource types store GUIDs in braces. For example, GUID abc is searched as
              // <GUID=abc>.
              fixedGUID = "<GUID=" + accountGUID + ">";
           }
           QueryOptions options = new QueryOptions();

           // STARTS_WITH matches because the resource account ids attribute can hold several ids
           // in one value.
           options.addCondition(Attribute.RESOURCE_ACCOUNT_IDS,
                                AttributeCondition.Operator.STARTS_WITH,
                                fixedGUID);
           results  = s.listObjects(Type.USER, options);

           if (results != null && results.hasNext()) {
              if (TRACE.level2(METHOD)) { 
                  TRACE.info2(METHOD, "Found using GUID: " + fixedGUID);
              }
              while (results.hasNext()) {
                  QueryResultRow row=results.next();
                  String userId = row.getId();
                  user = (WSUser)s.getObjectIfExists(Type.USER, userId);
                  if (user != null) {
                     // verify that this user started the password change
                     sourceResource = findSourceResource(user, fixedGUID);
                     // A prefix hit is only accepted when the user really has this GUID or account
                     // id, which findSourceResource also uses to name the source resource.
                     if( sourceResource != null) {
                         // found user
                         break;
                     } else {
                         // not source user, keep looking.
                         user = null;
                     }
                  }
              }
           }
        }
        // The account id search uses the resource found above, which may be null.
        if ( user == null ) {
           results = SessionUtil.getUsersWithResourceAccountId(s, 
                                                               s.getSubject(),
                                                               resourceId,
                                                               accountId);
           if (results != null && results.hasNext()) {
              if (TRACE.level2(METHOD)) {
                  TRACE.info2(METHOD, "Found using accountId: " + accountId);
              }
              while (results.hasNext()) {
                  QueryResultRow row=results.next();
                  String userId = row.getId();
                  user = (WSUser)s.getObjectIfExists(Type.USER, userId);
                  if (user != null) {
                     // verify that this user started the password change,
                     // we may have a string of resource accountIds
                     sourceResource = findSourceResource( user, accountId);
                     if( sourceResource != null) {
                         // found user
                         break;
                     } else {
                         // not source user, keep looking.
                         user = null;
                     }
                  }
              }
           }
        }

        if ( user == null ) {
              GarrefenException e = new GarrefenException(
                   "User not found in lighthouse.accountId :"
                     + accountId + " GUID: " + accountGUID);
              if (TRACE.level2(METHOD)) {
                  TRACE.caught2(METHOD, e);
              }
            throw e;
        }

        //  ----------------------------------
        //  get server configuration
        //  ----------------------------------

        if (resourceId==null && sourceResource!=null){
            Resource resource = (Resource) s.getObjectIfExists(Type.RESOURCE, sourceResource);
            if ( resource != null) {
               resourceId = resource.getId();
            }
        }
        // Default to 30 seconds
        long threshold = 30;
        // The sync threshold, in seconds, comes from PasswordSyncThreshold in the system
        // configuration, defaulting to 30.
        GenericObject config = s.getSystemConfiguration();
        if (config != null) {
           String obj = config.getString("PasswordSyncThreshold");
           if (obj != null) {
            threshold = Util.atoi(obj);
           }
        }

        //  ----------------------------------
        //  set the user's selected accounts
        //  ----------------------------------

        // get the view
        inputs.put("accountId",   user.getName());
        // The user's name replaces the resource account id because getAccountView reads accountId.
        GenericObject view = getAccountView(s, "ChangeUserPassword:", inputs);
        // Selection is then done account by account in the loop below.
        view.put("resourceAccounts.selectAll", "false");

        // get the user's accounts
        List currentAccounts = view.getList("resourceAccounts.currentResourceAccounts");
        if ( currentAccounts == null ) {
            // The view checked out above is unlocked before failing.
            s.unlockView(view, null);
            GarrefenException e = new GarrefenException(
                   "User does not have any accountsaccountId :"
                     + accountId + " GUID: " + accountGUID);
            if (TRACE.level2(METHOD)) {
                TRACE.caught2(METHOD, e);
            }
            throw e;
        }

        String exclude = (config != null) ? config.getString("PasswordSyncResourceExcludeList") : null;
        // Default to the empty list if there's no exclude list.
        List excludeList = new ArrayList();
        // If there is an exclude list, split it into pieces.
        if ( exclude != null ) {
                // Tokenize the exclude string into a List.
                excludeList = Util.stringToList(exclude, ",");
        }

        // loop through the accounts
        int targets = 0;
        GenericObject returnObject = null;
        // Each account is excluded when its resource is on the exclude list, when it is the source
        // account, or when it changed within the threshold.
        for (int i = 0; i < currentAccounts.size() ;i++) {
            GenericObject account = (GenericObject) currentAccounts.get(i);
            String resName   = account.getString("resource");
            String acctId   = account.getString("accountId");
            // This is the number of milliseconds since 1970.
            long   lastPWUpdate = account.getLong("lastPasswordUpdate");

            // check if this resource is on the exclude list. If so, do not
            //  select this resource for reset.
            if (excludeList.contains(resName)) {
                account.put("selected","false");
                if (TRACE.level4(METHOD)) {
                        TRACE.info4(METHOD, "NOT selecting excluded resource:"
                                + resName
                                + " acctid: "
                                + acctId);
                }
            } else {
               //if resource name mathces sourceResource  ignore it
                // check for exact match on accountID
                if (resName.compareToIgnoreCase(sourceResource)==0 && (accountId == null || compareAccountIds( accountId, acctId))) {
                    // don't set this guy, its the source. It could be locked.
                    account.put("selected","false");
                    // The source account already has the new password and is never selected.
                    if (TRACE.level4(METHOD)) {
                        TRACE.info4(METHOD, "NOT selecting SOURCE resource:"
                            + sourceResource
                            + " acctid: "
                            + acctId);
                    }
                } else {
                    //
                    // Check against the threshold.
                    //
                    // The account is skipped when its last password update
                    // happened within the threshold, which keeps sync
                    // operations that are close together from bouncing
                    // the same change back and forth between resources.
                    //
                    if (lastPWUpdate>0) {
                        // convert last password update time to second
                        long numSeconds = ((timeStamp-lastPWUpdate)/1000L);
                        // For example, an update 20,000 ms ago gives 20 seconds, which with a 30
                        // second threshold leaves the account unselected.
                        if (numSeconds <= threshold) {
                            if (TRACE.level4(METHOD)) {
                                 TRACE.info4(METHOD, "Threshold for: "
                                 + resName
                                 + " was met. "
                                 + numSeconds 
                                 + " seconds. Threshold: "
                                 + threshold);
                            }
                           // discard this resource, we met the threshold
                           account.put("selected","false");
                           continue;
                        }
                    }
                    if (TRACE.level4(METHOD)) {
                           TRACE.info4(METHOD, "Selecting resource:"  +
                          resName + " accountID: "+ acctId);
                    }
                    account.put("selected","true");
                    // Synced passwords are set without forcing expiry on the target accounts.
                    account.put("expirePassword","false");
                    // Counts selected accounts. With zero the view is unlocked and the call fails.
                    targets++;
                }
            }
        }

        //if targets == 0, then abort the operation.
        if ( targets > 0 ) {
            if (TRACE.level4(METHOD)) {
                   TRACE.info4(METHOD, "view :" + view.toXml());
            }
            // update the whole selected list
            view.put("resourceAccounts.password", encryptedPassword);

            // add additional data needed for the password sync process
            GenericObject processOptions =  new GenericObject();
            // These process inputs tell the checkin that this is a password sync and where it came
            // from.
            processOptions.put("passwordSync.isSync", "true");
            if (sourceResource != null ) {
               processOptions.put("passwordSync.sourceResourceName", sourceResource);
            }
            if (resourceId != null) {
               processOptions.put("passwordSync.sourceResourceId", resourceId);
            }
            if (resourceType != null) {
               processOptions.put("passwordSync.sourceResourceType", resourceType);
            }
            if (resourceHost != null) {
               processOptions.put("passwordSync.sourceResourceHost", resourceHost);
            }
            view.put("processInputs", processOptions);

            try {
              returnObject = doCheckin(s, view, null, inputs, null);
            } catch ( GarrefenException e ) {
              if (TRACE.level2(METHOD)) {
                   TRACE.caught4(METHOD, e);
              }
              throw e;
            }
            if (TRACE.level4(METHOD)) {
                 TRACE.info4(METHOD, returnObject.toXml());
            }
            TRACE.exit2(METHOD);
            return returnObject;
        }

        // No resources are on the list to change passwords on, kill view
        s.unlockView(view, null);
        // The view was unlocked just above, so an aborted sync leaves no checkout behind.
        GarrefenException e = new GarrefenException(
               "No other resource accounts to sync.");
        if (TRACE.level2(METHOD)) {
            TRACE.caught2(METHOD, e);
        }
        throw e;
    }
    
    //--------------------------------------------------------
    //
    // Generic Search
    //
    //--------------------------------------------------------
    
    /**
     * Get search options and return a list of objects matching the
     * type and search expression. If an id is provided without search
     * conditions the object is fetched directly.
     *
     * A list of attribute can also be specified which results in fetching
     * the object for returning these attributes. Otherwise, the object is
     * constructed from the summary attributes.
     *
     * Another optimization is to specify the "statistics" argument that
     * when coupled with a list of attributes or a form it indicates if the
     * View was used to generate the result value.
     */
    public GenericObject searchObjects(Session s, GenericObject inputs)
            throws GarrefenException {

        GenericObject response = null;
        List result = null;

        // required object type for all search operations
        String stype = inputs.getString("type");
        if (stype == null) {
            throw new GarrefenException("Missing object type");
        }

        // The "none" type runs a form instead of a search. Its single result object is wrapped in
        // a list.
        if (stype.equals(TYPE_NONE)) {
            // kludgy support for running generic forms that aggregate
            // results from various object types
            return runSearchForm(s, inputs);
        }

        Type type = Type.findType(stype);
        if (type == null) {
            throw new GarrefenException("Invalid type " + stype);
        }

        // optional object name to search for
        String id = inputs.getString("id");

        // optional transform form name
        String formName = inputs.getString("form");
        Form form = null;
        if (formName != null) {
            // This looks the form up by name without the soap.form mapping that getForm(Session,
            // GenericObject) applies.
            form = getForm(s, formName);
        }

        // boolean to set the statistics attribute in return
        boolean statistics = inputs.getBoolean("statistics");

        // optional search condition list
        QueryOptions ops = null;
        Object o = inputs.get("conditions");
        // Conditions may arrive as QueryOptions or as a map to build them from.
        if (o instanceof QueryOptions) {
            ops = (QueryOptions)o;
        } else if (o instanceof Map) {
            ops = new QueryOptions((Map)o);
        }

        // optional list attributes to put in the search result
        List attributes = null;
        o = inputs.get("attributes");
        if (o instanceof List) {
            attributes = (List)o;
        }

        // optional view options
        GenericObject options = getOptions(inputs);

        // build attribute map from the form if it is supplied
        AttributeMap attmap = null;
        // Only the raw view form skips the attribute map. A null form still asks AttributeMap for
        // one.
        if (form != _viewForm) {
            // always optimize the fetch to use summary attributes when
            // a form is specified. The view optimization uses specific
            // summary attribute knowledge to determine if a view check out
            // is required to fetch the attirbute.
            attmap = AttributeMap.getMap(formName, form);
        }

        // map external attribute names in the search conditions
        if (attmap != null && ops != null) {
            // Condition attribute names given in the external form names are rewritten to summary
            // attribute names.
            adjustConditionAttributes(ops, attmap);
        }

        //TODO: use personid, not just accountid here
        if (id != null) {
             // An id combined with conditions becomes a name condition, so the search path runs
             // instead of a direct fetch.
             if(ops != null && ops.normalizeConditions() != null){
                 ops.addCondition("name", id);
                 id = null;
             }
        }

        if (id != null) {
            // obtain summary attributes map for this object
            PersistentObject po = s.getObject(type, id);
            Map summaryAttributes = null;
            WSAttributes atts = po.getSummaryAttributes();
            if (atts != null) {
                summaryAttributes = atts.toMap();
            }

            GenericObject obj = getSearchResult(s, type, id, 
                                                options, form, attmap, 
                                                attributes, summaryAttributes,
                                                statistics);
            // if we got a result, we know we can put in a statistic
            // about the direct lookup
            if (obj != null) {
                result = new ArrayList();
                result.add(obj);

                // Direct lookups are marked "direct", followed by any fetch statistic. For
                // example, "direct, fetched".
                if (statistics) {
                    StringBuffer b = new StringBuffer();
                    b.append("direct");
                    String stats = obj.getString("statistics");
                    if (stats != null) {
                        b.append(", ");
                        b.append(stats);
                    }

                    obj.put("statistics", b.toString());
                }
            }
        } else {
            // conduct a search using the search expression
            QueryResult qr = listObjects(s, type, ops);
            // A null query result leaves out the result key. An empty one gives an empty list.
            if (qr != null) {
                result = new ArrayList();
                while (qr.hasNext()) {
                    QueryResultRow row = qr.next();
                    GenericObject obj =
                        getSearchResult(s, type, row.getName(), 
                                        options,
                                        form, attmap, 
                                        attributes, 
                                        row.getAttributes(),
                                        statistics);
                    if (obj != null) {
                        result.add(obj);
                    }
                }
            }
        }

        response = new GenericObject();
        if (result != null) {
            response.put("result", result);
        }

        return response;
    }

    /**
     * Fetch the attributes for a search result. The summary attributes map
     * is keyed by internal names. This method creates an entry in the
     * result in the external name space.
     */
    private GenericObject getSearchResult(Session s, Type type, String id,
                                          Map options,
                                          Form form, AttributeMap attmap, 
                                          List attributes, 
                                          Map summaryAttributes,
                                          boolean statistics)
            throws GarrefenException {

        GenericObject obj = null;
        // Without requested attributes, the result holds only the summary attributes, renamed
        // through the attribute map when there is one.
        if (attributes == null) {
            // simplest case where search result only requires summary attributes
            obj = new GenericObject();

            // this may be null if the form has not established a usable mapping
            if (summaryAttributes != null) {
                Iterator it = summaryAttributes.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry)it.next();
                    String internal = (String)entry.getKey();
                    String external = internal;
                    if (attmap != null) {
                        external = attmap.getExternalName(internal);
                    }

                    // Summary attributes with no external name are dropped.
                    if (external != null) {
                        obj.put(external, entry.getValue());
                    }
                }
            }
        } else if (attributes.contains(VIEW_ATT_NAME)) {
            // Asking for the "view" attribute returns the whole filtered view, not single
            // attributes.
            obj = getView(s, type.getName(), id, options, form, false, true);
        } else {
            obj = new GenericObject();

            GenericObject view = null;
            for (int i = 0 ; i < attributes.size(); i++) {
                String external = (String)attributes.get(i);

                // get the summary attribute name for the external name
                Object value = null;
                String sumname = null;
                if (attmap != null) {
                    sumname = attmap.getSummaryAttribute(external);
                } else {
                    sumname = external;
                }

                // Each requested attribute is first read from the summary attributes, via its
                // mapped summary name.
                if (sumname != null && summaryAttributes != null) {
                    value = summaryAttributes.get(sumname);
                }

                if (value == null) {
                    // list of summary attribute for the object OR list of
                    // known summary attribute for this object
                    if ((sumname != null) && isSummaryAttribute(type, sumname)) {
                        // this is a summary attribute so just don't bother
                        // fetching the view. by not fetching the view here,
                        // we save if for other summary attribute if
                        // they are requested
                    } else {
                        // The view is fetched at most once, unfiltered, and only when a value is
                        // not a known summary attribute.
                        if (view == null) {
                            // assume only null values if fetch via the view
                            view = getView(s, type.getName(), id, options,
                                    form, false, false);

                            if (statistics) {
                                obj.put("statistics", "fetched");
                            }
                        }

                        // the external name is used as the path in the view
                        String vpath = external;

                        // The external name is used directly as the view path.
                        value = view.get(vpath);
                    }
                }

                // add the attribute in either case
                obj.put(external, value);
            }
        }

        // name is always set to the id last, overwriting any attribute with that name.
        obj.put("name", id);
        return obj;
    }
    private boolean isSummaryAttribute(Type type, String attname) {

        boolean isSummary = false;
        // Only users have a known summary attribute set. Every other type answers false.
        if (type == Type.USER) {
            // Built lazily once and shared by all instances.
            if (_userSummaryAttributes == null) {
                // initialize the set of known user summary attributes
                Map m = new HashMap();
                addSummaryAttribute(m, Attribute.ROLE);
                addSummaryAttribute(m, Attribute.SUMMARY_DISABLED);
                addSummaryAttribute(m, Attribute.SUMMARY_RESOURCES);
                addSummaryAttribute(m, Attribute.SUMMARY_DISABLED);
                addSummaryAttribute(m, Attribute.MEMBER_OBJECT_GROUPS);
                addSummaryAttribute(m, "firstname");
                addSummaryAttribute(m, "lastname");

                _userSummaryAttributes = m;
            }

            isSummary = _userSummaryAttributes.get(attname) != null;
        }
        return isSummary;
    }
    
    private void addSummaryAttribute(Map map, Object o) {
        // Keyed by the attribute's string form, so constants and plain names match alike.
        map.put(o.toString(), o.toString());
    }

    /**
    * Traverses the list of attributeCondition and replaces any matching externalized name
    * for it's internal value.
    *
    * @param ops query options holding the conditions
    */
    private void adjustConditionAttributes(QueryOptions ops, AttributeMap attmap){
         // normalize the conditions and store them back, but
        // adjust for external to internal conversions
        List conds = ops.normalizeConditions();
        if (conds != null) {
            for (int i = 0 ; i < conds.size(); i++) {
                AttributeCondition ac =  (AttributeCondition)conds.get(i);
                // A condition may name its attribute by string or by an Attribute object.
                String name = ac.getAttrName();
                if (name == null) {
                  Attribute a = ac.getAttribute();
                  if (a != null) {
                        name = a.getName();
                  }
                }
                // Only conditions whose name has a summary mapping are replaced. Operator and
                // operand are kept.
                String actual = attmap.getSummaryAttribute(name);
                if (actual != null) {
                    ac =
                        new AttributeCondition(actual,
                                               ac.getOperator(),
                                               ac.getOperand());
                    conds.set(i, ac);
                }
            }
        }
    }

    private GenericObject runSearchForm(Session s, GenericObject inputs)
        throws GarrefenException {

        GenericObject result = null;

        // run the form and package up the results into the search expected
        // form
        GenericObject obj = runForm(s, inputs);
        // A missing form gives a null response.
        if (obj != null) {
            result = new GenericObject();

            List reslist = new ArrayList();
            reslist.add(obj);
            result.put("result", reslist);
        }

        return result;
    }

   public GenericObject runForm(Session s, GenericObject inputs)
        throws GarrefenException {

        GenericObject result = null;

        String formName = inputs.getString("form");
        Form form = null;
        if (formName != null) {
            // Looked up by name without the soap.form mapping.
            form = getForm(s, formName);
        }

        if (form != null) {
            result = new GenericObject();

            // allow the form values to be specified a search 
            // options argument
            GenericObject formInputs = inputs.getObject("formInputs");
            // formInputs, when given, replaces the request inputs as the form's input.
            if (formInputs == null) {
                formInputs = inputs;
            }
            // The session is put into the form inputs under display.session, changing the caller's
            // object.
            formInputs.put("display.session", s);

            FormState fs = new FormState(form, s.getCache());
            fs.setInputs(formInputs);
            fs.setOutputs(result);
            // Null values are shown to the form as ALT_NULL_VALUE, as in assimilateRequest.
            fs.setNullValue(ALT_NULL_VALUE);
            fs.derive();
        }

        return result;
    }

    
    //--------------------------------------------------------
    //
    // Launch Process
    //
    //--------------------------------------------------------
    
    
    private GenericObject launchProcess(Session s, GenericObject inputs)
            throws GarrefenException
    {
        GenericObject response = null;

        String process = inputs.getString("process");
        if (process == null) {
            throw new GarrefenException("Missing process name argument");
        }

        // always use the process viewer for processes
        GenericObject view = new GenericObject();
        // Every process is launched through the ProcessViewer view.
        view.setId("ProcessViewer");

        // put in the process name
        view.put("task.process", process);

        // use the supplied task name or generate one
        String taskName = inputs.getString("taskName");
        if (taskName == null) {
            // Generated names count up per class: "SOAP launchProcess 1", then "SOAP launchProcess
            // 2".
            synchronized (GenericMessageHandler.class) {
                taskName = "SOAP launchProcess " + Util.itoa(++_processCounter);
            }
        }
        view.put("task.taskName", taskName);

        // remove from the inputs to prevent use in the assimilation
        inputs.remove("process");
        // These are removed so they are not assimilated into the view a second time.
        inputs.remove("taskName");

        // optional transform form
        Form form = getForm(s, inputs);

        if (form == null) {
            // Without a form, every remaining input is copied into the view.
            view.assimilate(inputs);
        } else {
            // transform the user request with a process form
            FormState fs = new FormState(form, s.getCache());
            fs.setInputs(inputs);
            fs.setOutputs(view);
            fs.derive();
            // derive and then expand both run against the process view.
            fs.expand();
        }

        // check in the process view to launch the process
        return doCheckin(s, view, null, inputs, null);
    }
    
    
    //--------------------------------------------------------
    //
    // Internal Search Helpers
    //
    //--------------------------------------------------------
    
    private QueryResult listObjects(Session s, Type type, Map options) throws GarrefenException {
        QueryResult qr=null;
        AttributeCondition[] conditions=QueryOptions.getConditions(options);
		Attribute[] orderBy=QueryOptions.getOrderBy(options);
		QueryOptions.isBuffered(options);
		QueryOptions.getBlockSize(options);

        // Only the conditions and ordering from the options are passed to the repository.
        RepositoryResult rr=s.listObjects(type, conditions, orderBy);
        if(rr!=null){
            qr=new QueryResultAdapter(rr);
        }
        return qr;
    }
    

    //--------------------------------------------------------
    //
    // Miscellaneous
    //
    //--------------------------------------------------------
    
    /**
     * List the names of objects of the given type on a single resource.
     */
    private GenericObject listResourceObjects(Session s, GenericObject inputs)
            throws GarrefenException {

        GenericObject response = null;

        // required resource name to search
        String resource = inputs.getString("resource");
        if (resource == null) {
            throw new GarrefenException("listResourceObjects: " +
                                       "Missing resource name");
        }
        // The session call takes a list of resources, so the single resource is wrapped.
        List reslist = new ArrayList();
        reslist.add(resource);

        // required object type for all search operations
        String type = inputs.getString("type");
        if (type == null) {
            throw new GarrefenException("listResourceObjects: " +
                                       "Missing object type");
        }

        // various control flags
        boolean cacheList = inputs.getBoolean("cacheList");
        boolean clearCache = inputs.getBoolean("clearCache");
        int cacheTimeout    = inputs.getInt("cacheTimeout");

        // identify list requester
        String subject = s.getSubject().getName();

        // options passed to the adapter
        GenericObject options = getOptions(inputs);

        List names =
            s.listResourceObjects(type, (ArrayList)reslist, options, subject,
                                  cacheList, cacheTimeout, clearCache);

        response = new GenericObject();
        if (names != null) {
            response.put("result", names);
        }

        return response;
    }

    /**
     * Returns the first resource whose account GUID matches, ignoring case, or else whose account
     * id matches. Null means this user did not start the change.
     */
    private String findSourceResource(WSUser user, String acctId) {
        String sourceResource = null;
        // needs to get all the account strings and compare to the next
        ResourceInfo[] infos = user.getResourceInfo();
        if (infos != null) {
            for (int i = 0; i < infos.length; i++) {
                ResourceInfo info = infos[i];
                String resGUID = info.getAccountGUID();
                if ((resGUID != null) && (resGUID.compareToIgnoreCase(acctId) == 0 )) {
                 // exact GUID match
                 sourceResource = info.getResourceName();
                 break;
                }
                // No GUID, test targetIDs
                String resAcctId = info.getAccountId();
                // Account ids are compared with the domain-aware comparison below.
                if (compareAccountIds( resAcctId, acctId)) {
                    sourceResource = info.getResourceName();
                break;
                }
            }
        }
        return sourceResource;
    }

    // Determines if the two account's Ids are the same user.
    // checks for NT style name (DOMAIN\\USERNAME)
    private boolean compareAccountIds(String acctId, String acctId2)
    {
       boolean same = false;
       // Null ids never match.
       if( (acctId != null) && (acctId2 != null)) {
         // normalizes string to /
         String norm1 = Util.normalizeString(acctId);
         String norm2 = Util.normalizeString(acctId2);

         // The normalized forms are compared first, then the raw strings. Both comparisons ignore
         // case.
         if( norm1.compareToIgnoreCase(norm2) == 0) {
             same = true;
         } else if (acctId.compareToIgnoreCase(acctId2) == 0) {
             // one more compare just in case
             same = true;
         }
       }
       return same;
    }


    //--------------------------------------------------------
    //
    // Tests
    //
    //--------------------------------------------------------
    
    public static void main(String[] args) {
        // Constructing a handler builds the method map and prints a warning for any name in
        // METHOD_NAMES without a matching handler.
        new GenericMessageHandler();
    }
}
