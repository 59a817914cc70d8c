/*
 * Runs one SPML2 request as a background task. execute reads the request from the task's "request"
 * variable, either as XML to unmarshal or as a Request object. It waits an optional number of
 * seconds, runs the request synchronously through one shared executor, and stores the response XML
 * both as the "response" named result and as the "response" task variable. Termination is checked
 * before the first delay and after each second of either delay; when it is seen, a FAILURE
 * response is stored instead and the task is marked terminated. Any other failure is only added to
 * the task result, and no response is written.
 */
package com.sun.idm.rpc.spml2.async;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.UberExecutor;
import com.garrefen.msgcat.Message;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.GarrefenResult;
import com.garrefen.task.Executor;
import com.garrefen.task.TaskContext;
import com.garrefen.util.Util;

import java.io.Serializable;

import org.openspml.v2.msg.OpenContentAttr;
import org.openspml.v2.msg.XMLMarshaller;
import org.openspml.v2.msg.XMLUnmarshaller;
import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.ExecutionMode;
import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.provider.SPMLExecutor;
import org.openspml.v2.util.Spml2Exception;
import org.openspml.v2.util.xml.OperationalNameValuePair;
import org.openspml.v2.util.xml.ReflectiveDOMXMLUnmarshaller;
import org.openspml.v2.util.xml.ReflectiveXMLMarshaller;

/**
 * AsyncExecutorTask
 *
 */

public class AsyncExecutorTask extends Executor implements Serializable {

    private static final long serialVersionUID = 4318926009622485806L;

    public static final String code_id = "$Id: AsyncExecutorTask.java,v 1.8.8.2 2009/07/01 16:20:00 mjones Exp $";

    private final static String CLASS = "com.sun.idm.rpc.spml2.async.AsyncExecutorTask";

    private final static Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * The value is looked up first as a task variable and then on the request. A String value is
     * converted with Util.atoi and counts seconds to wait before the request runs; for example,
     * "3" gives three one-second sleeps.
     */
    public final static String IDM_BEFORE_ASYNC_DELAY_NAME = "preAsyncDelay";

    /**
     * The lookup is the same as for the pre-delay, but this wait happens after the response has
     * been stored, so a termination during it still finds that stored response.
     */
    public final static String IDM_AFTER_ASYNC_DELAY_NAME = "postAsyncDelay";

    /**
     * These classes should not be marked as serializable and are stored
     * away as transients for that reason.
     */
    transient private XMLMarshaller _marshaller = new ReflectiveXMLMarshaller();

    transient private XMLUnmarshaller _unmarshaller = new ReflectiveDOMXMLUnmarshaller();


    public AsyncExecutorTask() {
    }

    /**
     * Thrown to leave the run early once termination is requested; execute catches it in the inner
     * handler to store a canceled response.
     */
    public class TerminateRequestedException extends Spml2Exception {
        private static final long serialVersionUID = 4909312516406783017L;

    }

    /************************************************************
     ************************************************************
     ***
     *** Functions that implement Executor.java
     ***
     ************************************************************
     ************************************************************/
    /**
     * execute
     *
     * Garrefen hook to do work.
     *
     * See Executor.java
     */
    public void execute(TaskContext context, TaskInstance task) {

        final String METHOD = "execute";

        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD);
            TRACE.info2(METHOD, "context={0}", context);
            TRACE.info2(METHOD, "task={0}", task);
        }

        // Results and errors from the paths below are added to this object, including when the
        // outer catch returns early.
        GarrefenResult result = task.getResult();

        try {
            Object reqObject = task.getVariable("request");
            Request req = null;

            String requestXml = null;
            // A missing request, or a variable of any other type, leaves req null, so the task
            // ends without running anything or writing a response.
            if (reqObject == null) {
                req = null;
            } else if (reqObject instanceof String) {
                requestXml = (String) reqObject;
                // Unmarshalling errors propagate to the outer catch, which records them in the
                // result.
                req = (Request) _unmarshaller.unmarshall(requestXml);
            } else if (reqObject instanceof Request) {
                req = (Request) reqObject;
            }

            if (req != null) {

                try {
                    int preExecDelay = 0;
                    // The task variable takes precedence; the request's open content attribute or
                    // operational pair is consulted only when no variable is set.
                    Object preExecDelayObject = task.getVariable(IDM_BEFORE_ASYNC_DELAY_NAME);
                    if (preExecDelayObject == null) {
                        preExecDelayObject = findOperationalAttrOrElement(req, IDM_BEFORE_ASYNC_DELAY_NAME);
                    }
                    // Values that are not Strings are ignored and leave the delay at zero.
                    if (preExecDelayObject != null) {
                        if (preExecDelayObject instanceof String) {
                            preExecDelay = Util.atoi((String) preExecDelayObject);
                        }
                    }

                    int postExecDelay = 0;
                    Object postExecDelayObject = task.getVariable(IDM_AFTER_ASYNC_DELAY_NAME);
                    if (postExecDelayObject == null) {
                        postExecDelayObject = findOperationalAttrOrElement(req, IDM_AFTER_ASYNC_DELAY_NAME);
                    }
                    if (postExecDelayObject != null) {
                        if (postExecDelayObject instanceof String) {
                            postExecDelay = Util.atoi((String) postExecDelayObject);
                        }
                    }

                    checkDelay(req);

                    // Checked before any delay, so a task terminated while queued does not run the
                    // request.
                    if (isTerminateRequested()) {
                        Throwable t = new TerminateRequestedException();
                        TRACE.throwing1(METHOD, t);
                        // Although t is declared as Throwable, the object is a
                        // TerminateRequestedException, so the inner catch below handles it rather
                        // than the outer one.
                        throw t;
                    }

                    simpleDelay(preExecDelay);

                    SPMLExecutor e = getExecutor(req);

                    /*
                     * We have to set the process mode or inner executors
                     * will end up calling this routine for a second time...
                     */
                    req.setExecutionMode(ExecutionMode.SYNCHRONOUS);

                    Response res = e.execute(req);
                    String resultXml = res.toXML(_marshaller);

                    // The same XML string goes in both places; the task variable is what
                    // CancelRequestExecutor later reads back and unmarshals.
                    result.addNamedResult("response", resultXml);
                    task.setVariable("response", resultXml);

                    simpleDelay(postExecDelay);

                } catch (TerminateRequestedException tre) {

                    TRACE.caught1(METHOD, tre);

                    // A response stored before termination, such as one written just before the
                    // post-delay, is reused; otherwise an empty Response is built. Either way it
                    // is then set to FAILURE with NO_SUCH_REQUEST.
                    Object resObject = task.getVariable("response");
                    Response res = null;

                    String responseXml = null;
                    if (resObject instanceof String) {
                        responseXml = (String) resObject;
                        res = (Response) _unmarshaller.unmarshall(responseXml);
                    } else if (resObject instanceof Response) {
                        res = (Response) resObject;
                    } else {
                        res = new Response();
                    }

                    res.setStatus(StatusCode.FAILURE);
                    res.setError(ErrorCode.NO_SUCH_REQUEST);
                    String resultXml = res.toXML(_marshaller);

                    result.addNamedResult("response", resultXml);
                    task.setVariable("response", resultXml);
                    task.setTerminated(true);

                    result.addError(new Message("Request canceled"));
                }
            }

        } catch (Throwable t) {
            // The failure is attached to the result and execute returns normally, so the caller
            // sees it only through that result.
            TRACE.caught1(METHOD, t);
            result.add(t);
            return; // Do not try to create an error response here.
        } finally {
            TRACE.info2(METHOD, "result={0}", result);
            TRACE.exit1(METHOD);
        }
    }

    /**
     * One executor instance is created when the class loads and is shared by all tasks;
     * getExecutor returns it whatever the request is.
     */
    final private static SPMLExecutor _executor = new UberExecutor();

    private SPMLExecutor getExecutor(Request req) {
        return _executor;
    }

    /**
     * Any TerminateRequestedException raised while waiting here is swallowed; termination is then
     * picked up by the check that follows this call in execute.
     */
    private void checkDelay(Request req) {
        String delay = null;

        int idelay = Util.atoi(delay);

        try {
            simpleDelay(idelay);
        } catch (Throwable t) {
            // shouldn't happen anyway
        }
    }

    /**
     * Waits idelay seconds as that many one-second sleeps, checking for termination after each.
     * Zero or negative values return at once without checking, and an interrupt only cuts the
     * current sleep short.
     */
    private void simpleDelay(int idelay) throws TerminateRequestedException {
        for (int i = 0; i < idelay; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            if (isTerminateRequested()) {
                throw new TerminateRequestedException();
            }
        }
    }

    /**
     * Find an OpenContentAttr
     * 
     * @param e
     * @param name
     * @return First value of OpenContentAttr 'name'
     */
    protected final String findOpenContentAttr(Extensible e, String name) {
        // Returns the value of the first attribute whose name matches exactly. It returns null for
        // a null name or object, no attributes, or no match.
        if (name == null || e == null) {
            return null;
        }

        OpenContentAttr[] attrs = e.getOpenContentAttrs();
        if (attrs == null) {
            return null;
        }

        for (int k = 0; k < attrs.length; k++) {
            OpenContentAttr attr = attrs[k];
            if (name.equals(attr.getName())) { return attr.getValue(); }
        }

        return null;
    }

    /**
     * Finds the value of an operational attribute or element based upon the attribute name. If found, returns the value.
     * Otherwise, returns null.
     * 
     * <OperationalAttribute name="phoneNumber" values="..."/>
     * 
     * <field name="spmlUserPhoneNumber">
     * <value>
     * <SimpleValue>...</SimpleValue>
     * </value>
     * </field>
     */
    protected final String findOperationalAttrOrElement(Extensible extensible, String attrName) {

        String result = null;
        if (extensible != null) {

            // An open content attribute with this name wins over an operational name-value pair of
            // the same name.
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

}
