/*
 * Runs SPML2 requests through one fixed lifecycle that subclasses fill in. execute() logs the
 * request, has the subclass build a prototype Response marked SUCCESS, runs the validateRequest
 * hook and the permission check, then either calls executeRequest or starts the "SPML2Request"
 * task definition and answers PENDING. Afterwards it sets the request ID, attaches a session
 * token, runs afterExecute on success, logs, and returns the session to the pool. The
 * configuration, the logger, the generic message handler, the ID counter and the test delays are
 * static and shared by every executor. Helper methods resolve PSO identifiers into TypeInfo
 * records, and static display methods format SPML objects for trace output.
 */
package com.sun.idm.rpc.spml2;

import com.sun.idm.logging.spml2.SpmlLogger;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.Attribute;
import com.garrefen.object.GenericObject;
import com.garrefen.object.IDFactory;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.MetaView;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskState;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSAttributes;
import com.garrefen.object.GarrefenResult;
import com.garrefen.rpc.GenericMessageHandler;
import com.garrefen.server.InternalSession;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.openspml.v2.msg.OpenContentAttr;
import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.PrefixAndNamespaceTuple;
import org.openspml.v2.msg.XMLMarshaller;
import org.openspml.v2.msg.XMLUnmarshaller;
import org.openspml.v2.msg.spml.CapabilityData;
import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.ExecutionMode;
import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.msg.spml.NamespacePrefixMapping;
import org.openspml.v2.msg.spml.PSO;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.Selection;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.openspml.v2.profiles.dsml.DSMLAttr;
import org.openspml.v2.profiles.dsml.DSMLProfileException;
import org.openspml.v2.profiles.dsml.DSMLValue;
import org.openspml.v2.provider.SPMLExecutor;
import org.openspml.v2.util.Spml2Exception;
import org.openspml.v2.util.xml.ObjectFactory;
import org.openspml.v2.util.xml.OperationalNameValuePair;
import org.openspml.v2.util.xml.ReflectiveDOMXMLUnmarshaller;
import org.openspml.v2.util.xml.ReflectiveXMLMarshaller;

/**
 * Abstract superclass of SPML2 request executors.
 * 
 */
public abstract class BasicSpml2Executor implements SPMLExecutor {

    private static final String CLASS = "com.sun.idm.rpc.spml2.BasicSpml2Executor";
    /**
     * Trace channel for this class; the level checks before each info call keep the display
     * strings from being built when tracing is off.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Created once by getLogHelper and shared by every executor instance and subclass.
     */
    private static SpmlLogger _logger;

    /**
     * Name of the internal attribute that holds an object's SPML2 object class. addDataAttribute
     * reads it whenever the external "objectclass" data attribute is asked for.
     */
    public final static String INTERNAL_OBJECTCLASS_ATTR = Attribute.SPML2_OBJECT_CLASS
            .getName();

    /**
     * External object class name. It is looked up on PSO identifiers and data either as an open
     * content attribute or as an operational name/value pair.
     */
    public final static String EXTERNAL_OBJECTCLASS_ATTR = "objectclass";

    /**
     * Operational attribute on a PSOIdentifier that getTypeInfoByPsoID uses for the form when the
     * configuration supplies none.
     */
    protected final static String IDM_FORM_ATTR = "idmForm";

    /**
     * Repository type used by getTypeInfoByPsoID when neither the named nor the default object
     * class entry gives a type.
     */
    protected final static String DEFAULT_REPO_TYPE = "User";

    /**
     * When an ID contains this infix, the code keeps the text from one character after the infix
     * starts. For "User:#ID#abc" the infix starts at 4, so the result is "#ID#abc".
     */
    protected final static String ID_INFIX = ":#ID#";

    /**
     * Created lazily and used only by getSpml2Config when it is given no context.
     */
    private LighthouseContext _context;

    /**
     * Loaded once under the class lock and then returned to every caller, whatever context that
     * caller passes.
     */
    private static Spml2Configuration _spml2Config;

    /**
     * Constructor
     */
    protected BasicSpml2Executor() {
        // Registers the DSML profile with the shared OpenSPML ObjectFactory so that DSMLAttr data
        // can be marshalled and unmarshalled. This runs again for every new instance.
        ObjectFactory.getInstance().register(new DSMLProfileRegistrar());
    }

    /**
     * Not synchronized on its own; its only caller, getSpml2Config, invokes it while holding the
     * class lock.
     */
    private LighthouseContext getIDMContext() throws GarrefenException {
        if (_context == null) {
            _context = new InternalSession();
        }
        return _context;
    }

    /**
     * Determine if a request is a valid SPML2 request to be executed.
     * 
     * @param request
     *            Request object to examine
     */
    protected void validateRequest(Request request, Response response)
            throws Spml2Exception {
        // default is no-op
    }

    /**
     * @return true iff the status is success
     */
    protected final boolean isSuccessful(Response response) {
        // A null response counts as successful, so execute's later checks still run when
        // createResponse returned null.
        if (response == null) {
            return true;
        }
        // Only SUCCESS passes this test, so PENDING asynchronous responses and FAILURE responses
        // are both treated as unsuccessful.
        return response.getStatus().equals(StatusCode.SUCCESS);
    }

    /**
     * Modifies the Response to add a session token, if we're managing the
     * session for the user.
     * 
     * This does nothing, if the session is null, or if it's auto authenticated.
     */
    private void refreshSession(Response response, Session s) {
        // Only sessions that were not auto-authenticated get a token, so callers authenticated by
        // other means receive no session element.
        if (s != null && !GenericMessageHandler.isAutoAuthenticated(s)) {
            try {
                // get rid of pre-existing session set by someone else
                OpenContentElement[] els = response.getOpenContentElements();
                if (els != null) {
                    for (int k = 0; k < els.length; k++) {
                        OpenContentElement el = els[k];
                        if (el instanceof OperationalNameValuePair) {
                            OperationalNameValuePair nvp = (OperationalNameValuePair) el;
                            if (nvp.getName().equals("session")) {
                                response.removeOpenContentElement(el);
                            }
                        }
                    }
                }

                // The client can send this token back on later requests so the same session is
                // used again.
                String token = GenericMessageHandler.getToken(s);
                OperationalNameValuePair onvp = new OperationalNameValuePair("session", token);
                response.addOpenContentElement(onvp);
            } catch (Throwable t) {
                response.addErrorMessage(t.getMessage());
                // continue processing
            }
        }
    }

    /**
     * Counter for generated request IDs. It starts at 7777, is shared by all executors and is only
     * incremented while holding the class lock.
     */
    private static long nextGeneratedID = 7777;

    /**
     * Method for generating a URID that can be used as the RequestID for
     * Requests if one is not assigned to the Request.
     */
    public String generateURID() {
        // The ID combines the next counter value with the current time. For example, counter 7777
        // at time 1000 gives "Gen7777-1000". The counter keeps IDs distinct within one running
        // process.
        long currentTime = System.currentTimeMillis();
        long id;
        synchronized (BasicSpml2Executor.class) {
            id = nextGeneratedID++;
        }
        return "Gen" + Long.toString(id) + "-"
                + Long.toString(currentTime);
    }

    /**
     * Checked and runtime exceptions from any step, including the subclass hooks, are wrapped in a
     * new Spml2Exception. Errors pass through unwrapped. The session is returned to the pool in
     * every case where it is still held.
     */
    public Response execute(Request request) throws Spml2Exception {
        final String METHOD = "execute";
        TRACE.entry1(METHOD);

        if (TRACE.level2(METHOD)) {
            TRACE.info2(METHOD, "request={0}", request2DisplayString(request));
        }

        Session session = null;
        Response response = null;

        Date startTime = new Date();

        try {
            // A null request fails at once with a configuration error, before any session is
            // looked up.
            if (request == null) {
                Spml2Exception s2e =
                        new Spml2Exception(
                                "Configuration Error, this handler ("
                                        + getClass().getName()
                                        + ") is not correctly configured to handle "
                                        + "objects like: " + null);
                TRACE.throwing1(METHOD, s2e);
                throw s2e;
            }

            // get the session or user name from the request
            session = Util.getSession(request);

            // The configuration has to be loaded before getLogHelper runs, because the shared
            // logger is built from the cached configuration the first time it is requested.
            Spml2Configuration config = getSpml2Config(session);
            getLogHelper(session).log(request);

            // If the subclass cannot build a Response, a generic failure response gets the message
            // and the request ID, is logged, and is returned at once. No permission check, session
            // refresh or afterExecute runs on that path.
            try {
                response = createResponse(request);
                if (response != null) {
                    // The prototype starts as SUCCESS, so any later isSuccessful test reflects
                    // only what validation and execution changed.
                    response.setStatus(StatusCode.SUCCESS);
                }
            } catch (Throwable th) {
                TRACE.caught1(METHOD, th);
                if (response == null) {
                    response = createFailureResponse();
                }
                failRequest(response, th.getMessage());
                response.setRequestID(request.getRequestID());
                getLogHelper(session).log(response,
                        (new Date()).getTime() - startTime.getTime());
                return response;
            }

            if (response != null) {
                // Validation reports problems by failing the response or by throwing. A failed
                // response skips the permission check and execution.
                validateRequest(request, response); // throws Spml2Exception
            }

            if (isSuccessful(response)) {
                try {
                    // The permission check runs only on a response that is still successful.
                    config.checkPermissionToDoSPML2(session);
                } catch (GarrefenException e) {
                    failRequest(response, ErrorCode.CUSTOM_ERROR, e.getMessage());
                    // Clearing the session on a denied permission skips execution and token
                    // refresh, and it also keeps the finally block from pooling this session.
                    session = null;
                }

                if (session != null) {
                    ExecutionMode mode = request.getExecutionMode();
                    // A request with no execution mode is run synchronously.
                    if (mode == null || mode.equals(ExecutionMode.SYNCHRONOUS)) {
                        response = executeRequest(request, response, session);
                    } else if (mode.equals(ExecutionMode.ASYNCHRONOUS)) {
                        response = initiateAsyncRequest(request, response, session);
                    } else {
                        // Any mode other than synchronous or asynchronous fails the response with
                        // a custom error.
                        failRequest(response, "Unknown ExecutionMode.");
                    }
                }
            }

            // The caller's request ID is echoed back; when it is absent, a generated one is used
            // so every response carries an ID.
            if (request.getRequestID() != null) {
                response.setRequestID(request.getRequestID());
            } else {
                response.setRequestID(generateURID());
            }

            refreshSession(response, session);

            // afterExecute runs only on SUCCESS. PENDING asynchronous responses and failures skip
            // it.
            if (isSuccessful(response)) {
                response = afterExecute(request, response);
            }
            getLogHelper(session).log(response,
                    (new Date()).getTime() - startTime.getTime());

            TRACE.info2(METHOD, "response={0}",
                    response2DisplayString(response));

            return response;
        } catch (Exception e) {
            TRACE.caught1(METHOD, e);
            Spml2Exception s2e = new Spml2Exception(e);
            TRACE.throwing1(METHOD, s2e);
            throw s2e;
        } finally {
            // The session goes back to the pool here even when a step above threw.
            if (session != null) {
                GenericMessageHandler.poolSession(session);
            }
            TRACE.exit1(METHOD);
        }
    }

    /**
     * Test-only delay, kept as a string and copied into the asynchronous task's variables as
     * "preAsyncDelay" whenever it is set.
     */
    private static String preASyncExecutionDelay = null;

    /**
     * This is used strictly for testing.
     */
    public static void setPreASyncExecutionDelay(String delay) {
        preASyncExecutionDelay = delay;
    }

    /**
     * Stores the delay as its decimal string; for example, 5 becomes "5".
     */
    public static void setPreASyncExecutionDelay(int delay) {
        setPreASyncExecutionDelay("" + delay);
    }

    public static String getPreASyncExecutionDelay() {
        return preASyncExecutionDelay;
    }

    /**
     * Test-only delay, copied into the asynchronous task's variables as "postAsyncDelay" whenever
     * it is set.
     */
    private static String postASyncExecutionDelay = null;

    /**
     * This is used strictly for testing.
     */
    public static void setPostASyncExecutionDelay(String delay) {
        postASyncExecutionDelay = delay;
    }

    /**
     * Stores the delay as its decimal string.
     */
    public static void setPostASyncExecutionDelay(int delay) {
        setPostASyncExecutionDelay("" + delay);
    }

    public static String getPostASyncExecutionDelay() {
        return postASyncExecutionDelay;
    }

    /**
     * Turns XML back into a Response object.
     */
    private XMLUnmarshaller _unmarshaller = new ReflectiveDOMXMLUnmarshaller();

    /**
     * Serializes the request and response into XML strings for the asynchronous task's variables.
     */
    private XMLMarshaller _marshaller = new ReflectiveXMLMarshaller();

    /**
     * Starts the "SPML2Request" task definition with the request XML, the response XML and the
     * request ID as variables, and returns a response marked PENDING. Any failure is wrapped in
     * Spml2Exception.
     */
    public Response initiateAsyncRequest(Request request, Response response,
            Session session) throws Spml2Exception {
        final String METHOD = "initiateAsyncRequest";
        TRACE.entry1(METHOD);

        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "request={0}", request2DisplayString(request));
            TRACE.info3(METHOD, "response={0}", response2DisplayString(response));
            // The session must not be null here; execute calls this method only with a non-null
            // session.
            TRACE.info3(METHOD, "session={0}", session.toString());
        }

        try {
            TaskDefinition def = (TaskDefinition) session.getObject(
                Type.TASK_DEFINITION, "SPML2Request");
            Map vars = new HashMap();
            String requestXml = request.toXML(_marshaller);
            vars.put("request", requestXml);

            String responseXml = null;
            // When no prototype is given, a fresh one from createResponse is serialized, so the
            // task always receives a response.
            if (response != null) {
                responseXml = response.toXML(_marshaller);
            } else {
                responseXml = createResponse(request).toXML(_marshaller);
            }

            vars.put("response", responseXml);
            vars.put("requestId", request.getRequestID());

            // Both delays start as null, so the static test values are always consulted; each is
            // added to the variables only when it is set.
            String preDelay = null;
            String postDelay = null;

            // Testing override
            if (preDelay == null) {
                preDelay = getPreASyncExecutionDelay();
            }
            if (postDelay == null) {
                postDelay = getPostASyncExecutionDelay();
            }

            if (preDelay != null) {
                vars.put("preAsyncDelay", preDelay);
            }
            if (postDelay != null) {
                vars.put("postAsyncDelay", postDelay);
            }

            // The request ID is passed to runTask together with the definition and the variables.
            TaskInstance task =
                    session.runTask(def, vars, request.getRequestID(), null, null);

            boolean deterministic = false; // for debugging

            if (deterministic) {
                int idelay =
                        Integer.parseInt(getPreASyncExecutionDelay())
                                + Integer.parseInt(getPostASyncExecutionDelay()) + 5;
                if (idelay > 0) {
                    for (int i = 0; i < idelay; i++) {
                        try {
                            Thread.sleep(1000);
                            if (task.getState().equals(TaskState.FINISHED)) {
                                break;
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }

                GarrefenResult result = task.getResult();
                String xmlResponse = (String) result.getNamedResultValue("response");
                response = (Response) _unmarshaller.unmarshall(xmlResponse);
            } else {
                // The returned response only reports PENDING; the work itself is carried out by
                // the started task.
                if (response == null) {
                    response = createResponse(request);
                }
                response.setStatus(StatusCode.PENDING);
            }
        } catch (Exception je) {
            // Any failure while building the variables or starting the task is wrapped in
            // Spml2Exception after tracing.
            TRACE.caught1(METHOD, je);
            Spml2Exception s2e = new Spml2Exception(je);
            TRACE.throwing1(METHOD, s2e);
            throw s2e;
        } finally {
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "response={0}", response2DisplayString(response));
            }
            TRACE.exit1(METHOD);
        }

        return response;
    }

    /**
     * The first caller loads the configuration under the class lock, using the internal context if
     * it passes none. The field is assigned only after load succeeds, so a failed load leaves it
     * null and the next call tries again.
     */
    protected final Spml2Configuration getSpml2Config(LighthouseContext s)
            throws GarrefenException {
        synchronized (BasicSpml2Executor.class) {
            if (_spml2Config == null) {
                Spml2Configuration config = new Spml2Configuration(true);
                if (s == null) {
                    s = getIDMContext();
                }
                config.load(s);
                _spml2Config = config;
            }
            return _spml2Config;
        }
    }

    /**
     * The logger is built from whatever configuration is cached at its first call. That is why
     * execute loads the configuration before logging anything.
     */
    protected SpmlLogger getLogHelper(LighthouseContext s) {
        synchronized (BasicSpml2Executor.class) {
            if (_logger == null) {
                _logger = new SpmlLogger(_spml2Config);
            }
        }
        return _logger;
    }

    /**
     * Creates a generic Response with a failure status.
     * 
     * @throws Spml2Exception
     */
    protected Response createFailureResponse() throws Spml2Exception {
        // Used when the subclass could not produce a Response of its own type.
        return new Response(StatusCode.FAILURE);
    }

    /**
     * Creates a Response object of the appropriate, subclass-specific type.
     * 
     * If the Request is not valid the Response returned should have any error
     * information included.
     * 
     * @param request
     *            Request whose type should match the desired type of Response
     * @throws Spml2Exception
     *             if not a valid Request
     */
    protected abstract Response createResponse(Request request)
            throws Spml2Exception;

    /**
     * Builds the subclass-specific response through createResponse and marks it PENDING.
     */
    protected Response createAsyncPendingResponse(Request request)
            throws Spml2Exception {
        Response response = createResponse(request);
        response.setStatus(StatusCode.PENDING);
        return response;
    }

    /**
     * Performs subclass-specific logic on a Request prior to execution.
     * 
     * @param request
     *            Request to perform
     * @param response
     *            Response prototype corresponding to the Request
     * @return response achieved
     * @throws Spml2Exception
     */
    protected abstract Response executeRequest(Request request, Response response,
            Session session) throws Spml2Exception;

    /**
     * Performs subclass-specific logic on a Request after execution.
     * 
     * Default is to do nothing.
     * 
     * @param request
     *            Request to perform
     * @param response
     *            Response achieved
     * @return response modified
     * @throws Spml2Exception
     */
    protected Response afterExecute(Request request, Response response)
            throws Spml2Exception {
        return response;
    }

    /**
     * Every failRequest overload ends up here. It sets FAILURE, uses CUSTOM_ERROR when no code is
     * given, and appends the message only when it is non-null. It changes and returns the same
     * response, which must not be null.
     */
    protected Response failRequest(Response response, ErrorCode err, String msg)
            throws Spml2Exception {
        response.setStatus(StatusCode.FAILURE);
        err = (err != null) ? err : ErrorCode.CUSTOM_ERROR;
        response.setError(err);
        if (msg != null) {
            response.addErrorMessage(msg);
        }
        return response;
    }

    protected Response failRequest(Response response, TypeInfo info)
            throws Spml2Exception {
        // A TypeInfo without a message fails the response with its error code alone and no error
        // text.
        Message m = info.getErrorMessage();
        String msgString = (m != null) ? m.getMessage() : null;
        return failRequest(response, info.getErrorCode(), msgString);
    }

    protected Response failRequest(Response response, String errMsg)
            throws Spml2Exception {
        // Fails the response with CUSTOM_ERROR and the given text.
        return failRequest(response, null, errMsg);
    }

    protected Response failRequest(Response response, ErrorCode err)
            throws Spml2Exception {
        // Fails the response with the given code and no message.
        return failRequest(response, err, null);
    }

    /**
     * Returns a new empty map and ignores requestData.
     */
    protected Map getMapFromMessage(List requestData) {
        return new HashMap();
    }

    protected void populateViewFromMap(GenericObject view, Map map) {
        // Copies every entry of the map into the view.
        view.putAll(map);
    }

    /**
     * Shared by all executors and created on first use through getGenericMessageHandler.
     */
    private static GenericMessageHandler _genericMessageHandler = null;

    public static GenericMessageHandler getGenericMessageHandler() {
        if (_genericMessageHandler == null) {
            _genericMessageHandler = new GenericMessageHandler();
        }
        return _genericMessageHandler;
    }

    /**
     * The display methods take their indentation from the start of this string. Each nesting level
     * adds 4, and an indent longer than the string throws StringIndexOutOfBoundsException.
     */
    protected final static String BLANKS = "                                                  ";

    protected Map assimilateResult(Response response, GenericObject result,
            boolean returnAttributes) {
        Map returns = null;
        // Every entry in the result's "errors" list is added to the response as a text error
        // message.
        List errors = result.getList("errors");
        if (errors != null) {
            Iterator it = errors.iterator();
            while (it.hasNext()) {
                response.addErrorMessage(it.next().toString());
            }
        }
        String pending = result.getString("pending");
        // Any non-null "pending" value, not only "true", switches the response to PENDING.
        if (pending != null) {
            response.setStatus(StatusCode.PENDING);
            if (!pending.equals("true")) {
            }
        }

        // Returned attributes leave out "errors" and "pending". Strings, lists and GarrefenResults
        // are kept as they are. Maps and repository objects are dropped. Other non-null values are
        // turned into strings, and nulls are skipped.
        if (returnAttributes) {
            returns = new HashMap();
            Map resmap = result.toMap();
            for (Iterator it = resmap.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String name = (String) entry.getKey();
                if (name.equals("errors") || name.equals("pending")) {
                    continue;
                }

                Object value = entry.getValue();
                if (value instanceof String) {
                    returns.put(name, value);
                } else if (value instanceof List) {
                    returns.put(name, value);
                } else if (value instanceof Map || value instanceof PersistentObject) {
                    // maps and repository objects are not returned
                } else if (value instanceof GarrefenResult) {
                    returns.put(name, value);
                } else {
                    if (value != null) {
                        returns.put(name, value.toString());
                    }
                }
            }
            // When nothing qualifies, null is returned instead of an empty map. For example,
            // {errors:[x], name:"bob", count:3, m:{}} adds error x and returns {name:"bob",
            // count:"3"}.
            if (returns.size() == 0) {
                returns = null;
            }
        }
        return returns;
    } // assimilateResult

    /** Locate a value in the Extensible open content attributes. */
    protected final String findOpenContentAttr(Extensible e, String name) {
        // A null name or null extensible gives null. Otherwise the first attribute whose name
        // matches exactly, with case significant, supplies the value.
        if ((name == null) || (e == null)) {
            return null;
        }
        OpenContentAttr[] attrs = e.getOpenContentAttrs();
        if (attrs == null) {
            return null;
        }
        for (int k = 0; k < attrs.length; k++) {
            OpenContentAttr attr = attrs[k];
            if (name.equals(attr.getName())) {
                return attr.getValue();
            }
        }
        return null;
    }

    /**
     * Extract the internal object class from the data NVPs returned by OpenSPML
     * 
     * @param data
     *            Extensible containing data NVPs
     */
    protected String getObjectclassOperationalNVP(Extensible data) {
        // Looks for "objectclass" on the data.
        return findOperationalAttrOrElement(data, EXTERNAL_OBJECTCLASS_ATTR);
    }

    protected final String findOperationalAttrOrElement(
            Extensible extensible, String attrName) {
        // An open content attribute takes precedence; the operational name/value pair of the same
        // name is checked only when no attribute is found.
        String result = null;
        if (extensible != null) {
            result = findOpenContentAttr(extensible, attrName);
            if (result == null) {
                OperationalNameValuePair nvp = extensible.findOperationalNVPByName(attrName);
                if (nvp != null) {
                    result = nvp.getValue();
                }
            }
        }
        return result;
    }

    /**
     * Get internal objectclass from external objectclass (aka identifier type)
     * that is embedded in the PSOIdentifier
     * 
     * @param psoID
     *            PSOIdentifier containing: {ID=examplerepotype:exampleid,
     *            objectClass=examplerepotype} or { ID=examplerepotype:exampleid
     *            }
     */
    protected String getObjectclassFromPsoID(PSOIdentifier psoID) {
        // An explicit "objectclass" attribute or pair wins. Otherwise the ID prefix is used, so
        // "User:jdoe" gives "User" and "jdoe" gives null.
        String result = null;
        if (psoID != null) {
            result = findOperationalAttrOrElement(psoID, EXTERNAL_OBJECTCLASS_ATTR);
            if (result == null) {
                String[] tuple = getPrefixAndIDTuple(psoID.getID());
                result = tuple[0];
            }
        }
        return result;
    }

    /**
     * Set objectclass in PSOIdentifier
     * 
     * @param psoID
     *            PSOIdentifier from provisioner
     * @param objectclass
     *            String containing external object class
     */
    protected void setObjectclassOnPsoID(PSOIdentifier psoID, String objectclass) {
        // Adds a new pair on each call and does not remove pairs already present.
        if (psoID != null) {
            psoID.addOpenContentElement(new OperationalNameValuePair(
                    EXTERNAL_OBJECTCLASS_ATTR, objectclass));
        }
    }

    /**
     * Break PSO ID up into its constituent parts.
     * 
     * @return array of Strings, first is objectclass, second is id
     * @param psoIDString
     *            String representing ID
     */
    protected String[] getPrefixAndIDTuple(String psoIDString) {
        // Splits at the first colon. "User:jdoe" gives {"User","jdoe"}, "a:b:c" gives {"a","b:c"},
        // "jdoe" gives {null,"jdoe"}, ":x" gives {null,"x"}, "a:" gives {"a",null}, and "" or null
        // gives {null,null}.
        if (psoIDString != null) {
            int idx = psoIDString.indexOf(":");
            if (idx < 0) {
                if (psoIDString.length() == 0) {
                    psoIDString = null;
                }
                return new String[] { null, psoIDString };
            } else {
                String prefix = psoIDString.substring(0, idx);
                if (prefix == null || prefix.length() == 0) {
                    prefix = null;
                }
                String id = psoIDString.substring(idx + 1);
                if (id == null || id.length() == 0) {
                    id = null;
                }
                return new String[] { prefix, id };
            }
        }
        return new String[] { null, null };
    }

    /**
     * Given a PSOIdentifier, extract the id string. The string may or may not
     * contain an object type (e.g., User) infix.
     */
    protected String getPsoIDString(PSOIdentifier psoID) {
        if (psoID != null) {
            String id = psoID.getID();
            // An ID that is already a valid repository ID is returned whole. Any other ID loses
            // everything up to and including its first colon.
            if (IDFactory.isValidID(id)) {
                return id;
            }
            String[] tuple = getPrefixAndIDTuple(id);
            if (tuple != null) {
                return tuple[1];
            }
        }
        return null;
    }

    /**
     * Holds either the resolved repository type, form, id and object class, or an error code and
     * message. Only the error constructors set an error code, and isError depends on it alone.
     */
    protected final static class TypeInfo {
        private String _repoType;
        private String _form;
        private String _objectclass;
        private String _id;
        private ErrorCode _error = null;
        private Message _message = null;

        public TypeInfo(ErrorCode code) {
            _error = code;
        }

        public TypeInfo(ErrorCode code, String message) {
            _error = code;
            _message = new Message(message);
        }

        public TypeInfo(ErrorCode code, Message message) {
            _error = code;
            _message = message;
        }

        /**
         * Success form; the error code and message stay null.
         */
        public TypeInfo(String repoType, String form, String id, String objectclass) {
            _repoType = repoType;
            _form = form;
            _id = id;
            _objectclass = objectclass;
        }

        public String getType() {
            return _repoType;
        }

        public String getID() {
            return _id;
        }

        /**
         * Joins type and id, so "User" and "abc" give "User:abc".
         */
        public String getRepoID() {
            return _repoType + ":" + _id;
        }

        public String getForm() {
            return _form;
        }

        public String getObjectClass() {
            return _objectclass;
        }

        public boolean isError() {
            return (_error != null);
        }

        public ErrorCode getErrorCode() {
            return _error;
        }

        public Message getErrorMessage() {
            return _message;
        }
    }

    /**
     * Retrieves the objectclass information from the configuration data
     */
    protected final TypeInfo getTypeInfo(String objectclass, String id,
            LighthouseContext s) throws GarrefenException {
        // An object class missing from the configuration becomes an UNSUPPORTED_IDENTIFIER_TYPE
        // result that can be reported in the response. An entry that lacks a type or a form throws
        // a fatal exception instead.
        Spml2Configuration spml2Config = getSpml2Config(s);
        GenericObject ocinfo = spml2Config.getObjectClassInfo(objectclass);
        if (ocinfo == null) {
            Message msg = new Message("SPML2_UNKNOWN_OBJECTCLASS", objectclass);
            return new TypeInfo(ErrorCode.UNSUPPORTED_IDENTIFIER_TYPE, msg);
        }
        String type = ocinfo.getString("type");
        String form = ocinfo.getString("form");
        if (type == null || form == null) {
            throw new com.garrefen.util.GarrefenException(
                    new com.garrefen.msgcat.ErrorMessage(
                            com.garrefen.msgcat.Severity.FATAL,
                        "SPML2_INVALID_OC_DEF", objectclass));
        }
        return new TypeInfo(type, form, id, objectclass);
    }

    /**
     * The identifier and its ID must not be null. After any infix handling, an ID accepted by
     * IDFactory is looked up as a User: its stored object class is used if set, otherwise the
     * default User class. A missing object gives NO_SUCH_IDENTIFIER. Any other ID is resolved by
     * getTypeInfoByPsoID.
     */
    protected final TypeInfo getTypeInfoCheckingForRepoID(PSOIdentifier id,
            LighthouseContext s) throws GarrefenException {

        String idStr = id.getID();
        if (idStr.contains(ID_INFIX)) {
            idStr = idStr.substring(idStr.indexOf(ID_INFIX) + 1);
        }
        if (IDFactory.isValidID(idStr)) {
            // This path looks IDs up as Users only.
            Type type = Type.USER;
            PersistentObject obj = s.getObjectIfExists(type, idStr);
            if (obj != null) {
                String oc = obj.getAttribute(INTERNAL_OBJECTCLASS_ATTR);
                if (oc != null) {
                    return getTypeInfo(oc, idStr, s);
                }
                return getDefaultTypeInfo(type, idStr, getSpml2Config(s));
            } else {
                return new TypeInfo(ErrorCode.NO_SUCH_IDENTIFIER,
                        new Message("SPML2_NO_SUCH_PSOID", idStr));
            }
        }
        return getTypeInfoByPsoID(id, s);
    }

    /**
     * Uses the default object class configured for the given type. The object class name comes
     * from the configuration entry's name. A missing default gives an UNSUPPORTED_IDENTIFIER_TYPE
     * result, and an entry without a type or form throws.
     */
    private TypeInfo getDefaultTypeInfo(Type type, String repoId,
            Spml2Configuration cfg) throws GarrefenException {
        // try to get default object class info
        GenericObject obj = cfg.getDefaultObjectClassInfo(type.toString());
        if (obj != null) {
            String repoType = obj.getString("type");
            String form = obj.getString("form");
            String objectclass = obj.getName();
            if (repoType == null || form == null) {
                throw new com.garrefen.util.GarrefenException(
                        new com.garrefen.msgcat.ErrorMessage(
                                com.garrefen.msgcat.Severity.FATAL,
                            "SPML2_INVALID_OC_DEF", objectclass));
            }
            return new TypeInfo(repoType, form, repoId, objectclass);
        }
        return new TypeInfo(ErrorCode.UNSUPPORTED_IDENTIFIER_TYPE, new Message(
            "SPML2_NO_OBJECTCLASS", type.toString()));
    }
    
    /**
     * Returns INVALID_IDENTIFIER when no id can be extracted. Otherwise it falls back step by
     * step: the named class, then the default User class, then the idmForm attribute for the form
     * and "User" for the type. For example, "Emp:jdoe" with no matching configuration gives type
     * "User", id "jdoe" and object class "Emp".
     */
    private TypeInfo getTypeInfoByPsoID(PSOIdentifier psoID,
            LighthouseContext s) throws GarrefenException {
        String id = getPsoIDString(psoID);
    
        if ((psoID != null) && (id != null)) {
            // first look for the objectclass embedded in the PSOIdentifier
            String objectClass = getObjectclassFromPsoID(psoID);
    
            Spml2Configuration spml2Config = getSpml2Config(s);
            GenericObject ocinfo = spml2Config.getObjectClassInfo(objectClass);
            if (ocinfo == null) {
                // Set it to the default object class if it was configured and
                // a specific name was not found.
                ocinfo = spml2Config.getDefaultObjectClassInfo("User");
            }
    
            String type = null;
            String form = null;
    
            if (ocinfo != null) {
                type = ocinfo.getString("type");
                form = ocinfo.getString("form");
                // When a configuration entry is found, its own name replaces the object class
                // taken from the identifier.
                objectClass = ocinfo.getName();
            }
    
            // Check for embedded form information
            if (form == null) {
                form = findOperationalAttrOrElement(psoID, IDM_FORM_ATTR);
            }
            if (type == null) {
                type = DEFAULT_REPO_TYPE;
            }
    
            return new TypeInfo(type, form, id, objectClass);
        } else {
            return new TypeInfo(ErrorCode.INVALID_IDENTIFIER);
        }
    }

    protected static void addViewOptions(Request r, Session session,
            GenericObject classinfo, GenericObject inputs)
            throws GarrefenException {
        // When the User meta view exists, its "spml" application flag is passed on as a string
        // option.
        MetaView mv =
                (MetaView) session.getObjectIfExists(Type.META_VIEW,
                        "#ID#MetaView:UserMetaView");
        if (null != mv) {
            inputs.put("options.ApplyMetaView",
                    Boolean.valueOf(mv.isApplicationEnabled("spml")).toString());
        }

        if (classinfo != null) {
            GenericObject defaultOptions = classinfo.getObject("viewOptions");
            if (defaultOptions != null) {
                GenericObject options = inputs.getObject("options");
                if (options == null) {
                    inputs.put("options", defaultOptions);
                } else {
                    // Options already present in the inputs are assimilated into a copy of the
                    // class defaults, so the configured defaults object itself is not changed.
                    GenericObject merge = new GenericObject(defaultOptions);
                    merge.assimilate(options);
                    inputs.put("options", merge);
                }
            }

            Object targets = classinfo.get("targetResources");
            if (targets != null) {
                inputs.put("options.TargetResources", targets);
            }

            String viewForm = classinfo.getString("viewForm");
            if (viewForm != null) {
                inputs.put("options.Form", viewForm);
            }
        }
        // Request pairs are applied after the class settings, so a request's targetResources or
        // viewForm replaces the configured value. The pair object itself is stored, not only its
        // value.
        Object o = r.findOperationalNVPByName("targetResources");
        if (o != null) {
            inputs.put("options.TargetResources", o);
        }

        o = r.findOperationalNVPByName("viewForm");
        if (o != null) {
            inputs.put("options.Form", o);
        }

        o = r.findOperationalNVPByName("returnGarrefenResult");
        if (o != null) {
            inputs.put("returnGarrefenResult", o);
        }

        o = r.findOperationalNVPByName("trace");
        if (o != null) {
            inputs.put("trace", o);
        }
    }

    /**
     * Produce human-readable string describing a PrefixAndNamespaceTuple array.
     * 
     * This method depends on Request and Response objects being specified
     * properly. The structure of these should be validated, and a
     * Spml2Exception thrown if these are not as expected.
     * 
     * @param pants
     *            PrefixAndNamespaceTuple array.
     */
    public static String prefixAndNamespaceTuples2DisplayString(
            PrefixAndNamespaceTuple[] pants) {
        return prefixAndNamespaceTuples2DisplayString(pants, 0);
    }

    public static String prefixAndNamespaceTuples2DisplayString(
            PrefixAndNamespaceTuple[] pants, int indent) {

        // A null array gives an empty string; every other case gives one indented line per tuple.
        if (pants == null) {
            return "";
        }

        String in = BLANKS.substring(0, indent);

        StringBuffer displayString = new StringBuffer();
        if (pants != null && pants.length > 0) {
            for (int i = 0; i < pants.length; i++) {
                displayString.append(in + "prefix = \"" + pants[i].prefix + "\", "
                        + "namespaceURI = \"" + pants[i].namespaceURI + "\""
                        + "\n");
            }
        }

        return displayString.toString();
    }

    /**
     * Produce human-readable string describing a OpenContentAttr array.
     * 
     * This method depends on Request and Response objects being specified
     * properly. The structure of these should be validated, and a
     * Spml2Exception thrown if these are not as expected.
     * 
     * @param ocas
     *            OpenContentAttr array.
     */
    public static String openContentAttrs2DisplayString(
            OpenContentAttr[] ocas) {
        return openContentAttrs2DisplayString(ocas, 0);
    }

    /**
     * A null array gives an empty string. Each attribute prints on its own indented line with its
     * name and value in quotes.
     */
    public static String openContentAttrs2DisplayString(
            OpenContentAttr[] ocas, int indent) {

        if (ocas == null) {
            return "";
        }

        String in = BLANKS.substring(0, indent);
        StringBuffer displayString = new StringBuffer();

        if (ocas != null && ocas.length > 0) {
            for (int i = 0; i < ocas.length; i++) {

                displayString.append(in + "name is \"" + ocas[i].getName() + "\" "
                        + "value is \"" + ocas[i].getValue() + "\" +"
                        + "\n");
            }
        }

        return displayString.toString();
    }

    /**
     * Produce human-readable string describing a OpenContentElement array.
     * 
     * This method depends on Request and Response objects being specified
     * properly. The structure of these should be validated, and a
     * Spml2Exception thrown if these are not as expected.
     * 
     * @param oces
     *            OpenContentElement array.
     */
    public static String openContentElements2DisplayString(
            OpenContentElement[] oces) {
        return openContentElements2DisplayString(oces, 0);
    }

    public static String openContentElements2DisplayString(
            OpenContentElement[] oces, int indent) {

        if (oces == null) {
            return "";
        }

        String in = BLANKS.substring(0, indent);
        StringBuffer displayString = new StringBuffer();

        if (oces != null && oces.length > 0) {
            for (int i = 0; i < oces.length; i++) {
                Object e = oces[i];
                // Only the first value of a DSML attribute is shown, and "missing" is shown when
                // it has none.
                if (e instanceof DSMLAttr) {
                    DSMLAttr attr = (DSMLAttr) e;
                    DSMLValue[] values = attr.getValues();

                    displayString.append(in);
                    displayString.append("DSMLAttr: ");
                    displayString.append("name is \"" + attr.getName()
                            + "\", ");

                    if (values != null && values.length > 0) {
                        DSMLValue value = values[0];
                        displayString.append("value is \"" + value.getValue()
                                + "\"\n");
                    } else {
                        displayString.append("value is missing\n");
                    }
                } else {
                    displayString.append(in);
                    // Any other element is shown by its toString, with no line break appended.
                    displayString.append(e.toString());
                }
            }
        }

        return displayString.toString();
    }

    /**
     * This method produces a human-readable representation of a PSOIdentifier
     * object.
     */
    public static String psoId2DisplayString(PSOIdentifier psoId) {
        return psoId2DisplayString(psoId, 0);
    }

    /**
     * Each part is printed only when present and non-empty. A container ID is printed recursively,
     * 4 columns deeper.
     */
    public static String psoId2DisplayString(PSOIdentifier psoId, int indent) {

        if (psoId == null) {
            return "";
        }

        String in = BLANKS.substring(0, indent);

        StringBuffer displayString = new StringBuffer();

        String id = psoId.getID();
        if (id != null && id.length() > 0) {
            displayString.append(in + "id = \"");
            displayString.append(id + "\" ");
            displayString.append("\n");
        }

        PSOIdentifier cpsoId = psoId.getContainerID();
        if (cpsoId != null) {
            displayString.append(in + "Container Id:\n");
            displayString.append(psoId2DisplayString(cpsoId, indent + 4));
        }

        String tid = psoId.getTargetID();
        if (tid != null && tid.length() > 0) {
            displayString.append(in + "Target Id = \"" + tid + "\"");
            displayString.append("\n");
        }

        PrefixAndNamespaceTuple[] rspni = psoId.getNamespacesInfo();
        if (rspni != null && rspni.length > 0) {
            displayString.append(in + "NamespacesInfo:\n");
            displayString.append(prefixAndNamespaceTuples2DisplayString(rspni,
                    indent + 4));
        }

        OpenContentAttr[] rspocas = psoId.getOpenContentAttrs();
        if (rspocas != null && rspocas.length > 0) {
            displayString.append(in + "OpenContentAttrs:" + "\n");
            displayString.append(openContentAttrs2DisplayString(rspocas,
                    indent + 4));
        }

        OpenContentElement[] rspoces = psoId.getOpenContentElements();
        if (rspoces != null && rspoces.length > 0) {
            displayString.append(in + "OpenContentElements:" + "\n");
            displayString.append(openContentElements2DisplayString(rspoces,
                    indent + 4));
        }

        return displayString.toString();
    }

    /**
     * This method produces a human-readable representation of a PSO object.
     */
    public static String pso2DisplayString(PSO pso) {
        return pso2DisplayString(pso, 0);
    }

    /**
     * The CapabilityData heading is always printed, even when there is no capability data. The
     * PSO's own open content follows at the same indent.
     */
    public static String pso2DisplayString(PSO pso, int indent) {

        if (pso == null) {
            return "";
        }

        String in = BLANKS.substring(0, indent);

        StringBuffer displayString = new StringBuffer();

        PSOIdentifier psoId = pso.getPsoID();
        if (psoId != null) {
            displayString.append(in + "PSO ID:\n");
            displayString.append(psoId2DisplayString(psoId, indent + 4));
        }

        Extensible data = pso.getData();
        if (data != null) {
            displayString.append(in + "Data:\n");
            displayString.append(extensible2DisplayString(data, indent + 4));
        }

        CapabilityData[] psocd = pso.getCapabilityData();
        displayString.append(in + "CapabilityData:\n");
        if (psocd != null && psocd.length > 0) {
            for (int i = 0; i < psocd.length; i++) {
                displayString
                        .append(capabilityData2DisplayString(psocd[i], indent + 4));
            }
        }

        displayString.append(extensible2DisplayString(pso, indent));

        return displayString.toString();
    }

    /**
     * This method produces a human-readable representation of a CapabilityData
     * object.
     */
    public static String capabilityData2DisplayString(CapabilityData cd,
            int indent) {
        // A null capability gives an empty string. Otherwise its URI and mustUnderstand flag go on
        // one line, with its open content 4 columns deeper.
        if (cd == null) {
            return "";
        }

        String in = BLANKS.substring(0, indent);
        StringBuffer displayString = new StringBuffer();

        displayString.append(in);
        displayString.append("CapabilityURI: " + cd.getCapabilityURI() + " ");
        displayString.append("MustUnderstand: " + cd.isMustUnderstand());
        displayString.append("\n");
        displayString.append(extensible2DisplayString(cd, indent + 4));

        return displayString.toString();
    }

    /**
     * This method produces a human-readable representation of a Request object.
     */
    public static String request2DisplayString(Request req) {
        return request2DisplayString(req, 0);
    }

    public static String request2DisplayString(Request req, int indent) {

        if (req == null) {
            return "";
        }

        String in = BLANKS.substring(0, indent);
        StringBuffer displayString = new StringBuffer();

        displayString.append(in + "RequestID is " + req.getRequestID() + "\n");
        displayString.append(extensible2DisplayString(req, indent));

        // The modes are compared by identity. An unset mode leaves just the trailing line break.
        if (req.getExecutionMode() == ExecutionMode.SYNCHRONOUS) {
            displayString.append(in + "ExecutionMode = "
                    + "\"synchronous\"");
        } else if (req.getExecutionMode() == ExecutionMode.ASYNCHRONOUS) {
            displayString.append(in + "ExecutionMode = "
                    + "\"asynchronous\"");
        }

        displayString.append("\n");

        return displayString.toString();
    }

    /**
     * This method produces a human-readable representation of a Response.
     */
    public static String response2DisplayString(Response resp) {
        return response2DisplayString(resp, 0);
    }

    /**
     * A null response gives an empty string. Otherwise the request ID, the status, the error code
     * when set and every error message each get a line, followed by the open content.
     */
    public static String response2DisplayString(Response resp, int indent) {

        if (resp == null) {
            return "";
        }

        String in = BLANKS.substring(0, indent);
        StringBuffer displayString = new StringBuffer();
        int i;

        displayString.append(in + "RequestID is " + resp.getRequestID() + "\n");
        displayString.append(in + "Status is " + resp.getStatus() + "\n");

        ErrorCode code = resp.getError();
        if (code != null) {
            displayString.append(in + "Error is " + code + "\n");
        }

        String[] messages = resp.getErrorMessages();
        if (messages != null && messages.length > 0) {
            for (i = 0; i < messages.length; i++) {
                displayString.append(in + "ErrorMessage is \"" + messages[i]
                        + "\"\n");
            }
        }
        displayString.append(extensible2DisplayString(resp, indent));

        return displayString.toString();
    }

    /**
     * This method produces a human-readable representation of an Extensible
     * object.
     */
    public static String extensible2DisplayString(Extensible ex,
            int indent) {
        if (ex == null) {
            return "";
        }

        String in = BLANKS.substring(0, indent);
        StringBuffer displayString = new StringBuffer();

        // Always shows whether the object is valid, then its attributes and elements only when
        // non-empty.
        displayString.append(in + "isValid is " + ex.isValid() + "\n");

        OpenContentAttr[] rspocas = ex.getOpenContentAttrs();
        if (rspocas != null && rspocas.length > 0) {
            displayString.append(in + "OpenContentAttrs: " + "\n");
            displayString.append(openContentAttrs2DisplayString(rspocas,
                    indent + 4));
        }

        OpenContentElement[] rspoces = ex.getOpenContentElements();
        if (rspoces != null && rspoces.length > 0) {
            displayString.append(in + "OpenContentElements: " + "\n");
            displayString.append(openContentElements2DisplayString(rspoces,
                    indent + 4));
        }

        return displayString.toString();
    }

    /**
     * This method produces a human-readable representation of a Selection
     * object.
     * 
     * @param sel
     */
    public static String selection2DisplayString(Selection sel) {
        return selection2DisplayString(sel, 0);
    }

    /**
     * Every field line is indented 4 columns past indent, and the nested open content is indented
     * by the same amount.
     */
    public static String selection2DisplayString(Selection sel, int indent) {

        if (sel == null) {
            return "";
        }

        String in = BLANKS.substring(0, indent);

        String displayString = "";

        String path = sel.getPath();
        if (path != null) {
            displayString = displayString + in + "    path=\"" + path + "\"\n";
        }

        String nuri = sel.getNamespaceURI();
        if (nuri != null) {
            displayString = displayString + in + "    NamespaceURI=\"" + nuri
                    + "\"\n";
        }

        NamespacePrefixMapping[] npm = sel.getNamespacePrefixMaps();
        if (npm != null && npm.length > 0) {
            displayString = displayString + in + "    NamespacePrefixMaps:"
                    + "\n";
            for (int i = 0; i < npm.length; i++) {
                displayString = displayString.concat(in + "    " + "    ");
                displayString =
                        displayString.concat("Prefix=\"" + npm[i].getPrefix()
                                + "\",\t");
                displayString =
                        displayString.concat("Namespace=\""
                                + npm[i].getNamespace() + "\"");
                displayString = displayString.concat("\n");
            }
        }

        displayString = displayString + extensible2DisplayString(sel, indent + 4);
        return displayString;
    }

    /**
     * Method responsible for returning the data views corresponding to the
     * requested people.
     */
    public PSO doGetView(Request request, Response response,
            PSOIdentifier psoID, Spml2Configuration spml2Config, Session s)
            throws Spml2Exception, GarrefenException {

        final String METHOD = "doGetView";
        TRACE.entry1(METHOD);

        if (TRACE.level2(METHOD)) {
            TRACE.info2(METHOD, "request={0}", request2DisplayString(request));
            TRACE.info2(METHOD, "psoID={0}", psoId2DisplayString(psoID));
            TRACE.info2(METHOD, "spml2Config={0}", spml2Config.toString());
            TRACE.info2(METHOD, "session={0}", s.toString());
        }

        // Created before the try, so the finally block can trace it even when the lookup fails.
        PSO pso = new PSO();

        try {

            TypeInfo tfi = getTypeInfoCheckingForRepoID(psoID, s);
            if (tfi.isError()) {
                // An unresolvable identifier propagates to the caller as ItemNotFound, carrying
                // the TypeInfo's message.
                throw new ItemNotFound(tfi.getErrorMessage());
            }

            GenericObject inputs = new GenericObject();
            String objectClass = tfi.getObjectClass();
            inputs.put(INTERNAL_OBJECTCLASS_ATTR, tfi.getObjectClass());
            inputs.put("type", tfi.getType());
            inputs.put("id", tfi.getID());
            inputs.put("form", tfi.getForm());

            try {
                GenericMessageHandler genericHandler = getGenericMessageHandler();
                GenericObject result = genericHandler.getView(s, inputs);

                // general assimilation stuff
                assimilateResult(response, result, true);

                // Now the SPML specified stuff

                WSAttributes attributes = new WSAttributes();

                String name = psoID.getID();
                // Uses the same infix handling as getTypeInfoCheckingForRepoID, so the name
                // searched matches the ID used for the view.
                if (name.contains(ID_INFIX)) {
                    name = name.substring(name.indexOf(ID_INFIX) + 1);
                }
                attributes.put(new WSAttribute(Attribute.NAME, name));

                // look the object up by name first, then by id
                RepositoryResult repoResult = s.listObjects(Type.USER, attributes);

                // The search by ID runs only when the search by name returns null; an empty result
                // from the name search does not trigger it.
                if (repoResult == null) {
                    attributes = new WSAttributes();
                    attributes.put(new WSAttribute(Attribute.ID, name));

                    repoResult = s.listObjects(Type.USER, attributes);

                }
                if (repoResult != null && repoResult.hasNext()) {
                    RepositoryResult.Row row = repoResult.next();
                    // The caller's psoID is changed in place. Object class "Person" and row id
                    // "abc" give "Person:abc", while a null object class leaves just "abc".
                    String prefix =
                            (tfi.getObjectClass() == null) ? "" : tfi.getObjectClass()
                                    + ":";
                    psoID.setID(prefix + row.getId());
                }
                pso.setPsoID(psoID);

                // now the data

                pso.setData(new Extensible());
                Extensible data = pso.getData();

                // Only the attributes listed in the configuration for this target and object class
                // appear in the data, in the list's order.
                List list =
                        spml2Config.getAttributeNamesForDSMLTarget(psoID.getTargetID(),
                                objectClass);

                for (int k = 0; k < list.size(); k++) {
                    String attrName = (String) list.get(k);
                    addDataAttribute(attrName, result, data);
                }
                return pso;
            } catch (ItemNotFound inf) {
                // Only ItemNotFound is traced here before being rethrown; other exceptions
                // propagate without it.
                TRACE.caught1(METHOD, inf);
                TRACE.throwing1(METHOD, inf);
                throw inf;
            }
        } finally {
            // The PSO is traced even when the method fails, so the output may show it only partly
            // filled.
            if (TRACE.level2(METHOD)) {
                TRACE.info2(METHOD, "pso={0}", pso2DisplayString(pso));
            }
            TRACE.exit1(METHOD);
        }
    }

    /**
     * Method responsible for removing the data views corresponding to the
     * requested people.
     */
    public Response doDelete(Request request, Response resp,
            PSOIdentifier reqpsoid, Session s) throws Spml2Exception {

        final String METHOD = "doDelete";
        TRACE.entry1(METHOD);

        try {
            // A missing or empty ID fails with MALFORMED_REQUEST before any lookup.
            if (reqpsoid == null || reqpsoid.getID() == null
                    || reqpsoid.getID().length() <= 0) {
                resp.setStatus(StatusCode.FAILURE);
                resp.setError(ErrorCode.MALFORMED_REQUEST);
                resp.addErrorMessage("Missing object identifier");
                return resp;
            }

            TypeInfo tfi = getTypeInfoCheckingForRepoID(reqpsoid, s);
            if (tfi.isError()) {
                return failRequest(resp, tfi);
            }

            GenericObject inputs = new GenericObject();
            inputs.put("type", tfi.getType());
            inputs.put("id", tfi.getID());
            inputs.put("form", tfi.getForm());

            GenericMessageHandler genericHandler = getGenericMessageHandler();
            GenericObject result = genericHandler.deleteView(s, inputs);

            // Only the string "true" marks the object as absent; that case gives
            // NO_SUCH_IDENTIFIER.
            if ("true".equals(result.get("objectNotFound"))) {
                resp.setStatus(StatusCode.FAILURE);
                resp.setError(ErrorCode.NO_SUCH_IDENTIFIER);
                resp.addErrorMessage("Object Not Found");
                return resp;
            }

            assimilateResult(resp, result, false);

            // SUCCESS is set after assimilateResult, so a "pending" value in the result does not
            // stay in the returned status.
            resp.setStatus(StatusCode.SUCCESS);
            return resp;
        } catch (Throwable t) {
            TRACE.caught1(METHOD, t);
            // Any Throwable, including errors from the handler, becomes CUSTOM_ERROR with its
            // message.
            resp.setStatus(StatusCode.FAILURE);
            resp.setError(ErrorCode.CUSTOM_ERROR);
            resp.addErrorMessage(t.getMessage());
            return resp;
        } finally {
            if (TRACE.level2(METHOD)) {
                TRACE.info2(METHOD, "resp={0}", response2DisplayString(resp));
            }
            TRACE.exit1(METHOD);
        }
    }

    /**
     * Adds nothing when the value is null or an empty list. A list becomes a multi-valued DSML
     * attribute and must hold only Strings, or the toArray copy fails. For example, "title" set to
     * "Engineer" gives one value, and [g1,g2] gives two.
     */
    protected void addDataAttribute(String name, GenericObject result, Extensible data)
            throws DSMLProfileException {
        String value = null;
        String values[] = null;

        // "objectclass" is the external name of the internal object class
        // attribute, so data attributes with that name are read from the
        // internal attribute.
        if (name.equalsIgnoreCase(EXTERNAL_OBJECTCLASS_ATTR)) {
            value = result.getString(INTERNAL_OBJECTCLASS_ATTR);
        } else {
            Object oValue = result.get(name);
            if (oValue instanceof List) {
                List lValue = (List) oValue;
                if (lValue.size() > 0) {
                    values = (String[]) lValue.toArray(new String[lValue.size()]);
                }
            } else {
                value = result.getString(name);
            }

        }

        if (value != null) {
            // The single value is checked first, so a name that produced both kinds of value
            // yields the single one.
            DSMLAttr attr = new DSMLAttr(name, value);
            data.addOpenContentElement(attr);
        } else if (values != null) {
            DSMLValue[] dsmlValues = new DSMLValue[values.length];
            for (int x = 0; x < values.length; x++) {
                dsmlValues[x] = new DSMLValue(values[x]);
            }
            DSMLAttr attr = new DSMLAttr(name, dsmlValues);
            data.addOpenContentElement(attr);
        }

    }

    // -------------------------------------------------------------------
    //
    // METHODS FOR SPML2_EXECUTOR INTERFACE
    //
    // -------------------------------------------------------------------

    /**
     * called explicitly by the configurator framework.
     */
    public void init(Map params) throws Spml2Exception {
        // no impl
    }

    /**
     * called explicitly by the configurator framework.
     */
    public String getUniqueName() {
        // Fixed name returned for this class and for every subclass that does not override it.
        return "BasicSPML2";
    }

} // BasicSpml2Executor
