/*
 * Runs a stored SPML request as a task step. The request comes from the task's "request" variable,
 * and an optional "delay" operational attribute waits before execution. The request is then
 * handled synchronously, using any proxy credentials it carries, and the response XML is stored as
 * the named result "response". If termination is requested during the delay, a canceled failure
 * response is stored instead and the task is marked terminated. Any throwable is added to the task
 * result rather than thrown, and a task without a request does nothing.
 */
package com.garrefen.rpc;

import com.garrefen.msgcat.Message;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.GarrefenResult;
import com.garrefen.task.Executor;
import com.garrefen.task.TaskContext;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;

import org.openspml.message.SpmlRequest;
import org.openspml.message.SpmlResponse;

public class SpmlExecutor extends Executor {
    public static final String code_id =
        "$Id: SpmlExecutor.java,v 1.3 2009/03/06 20:15:17 dev0001 Exp $";

    public SpmlExecutor() {
    }

    public void execute(TaskContext context, TaskInstance task) {
        GarrefenResult result = task.getResult();
        try {
            SpmlRequest req = (SpmlRequest)task.getVariable("request");
            if (req != null) {
                checkDelay(req);
                if (!isTerminateRequested()) {
                    SpmlHandler sh = getSpmlHandler(req);
                    // Cleared so the handler processes the request synchronously within this task.
                    req.setAsynchronous(false);
                    SpmlResponse res = sh.doRequest(req);

                    // The "session" attribute is stripped before serialization so it is not kept
                    // in the stored result.
                    res.removeOperationalAttribute("session");
                    result.addNamedResult("response", res.toXml());
                } else {
                    SpmlResponse res = req.createResponse();
                    res.setErrorMessage("Request canceled");
                    res.setResult("urn:oasis:names:tc:SPML:1:0#failure");
                    result.addNamedResult("response", res.toXml());
                    task.setTerminated(true);
                    result.addError(new Message("Request canceled"));
                }
            }
        } catch (Throwable t) {
            result.add(t);
        }
    }

    private SpmlHandler getSpmlHandler(SpmlRequest req) {
        // See if there are proxy credentials
        SpmlHandler sh = new SpmlHandler();
        String user = (String)req.getOperationalAttributeValue("proxyUser");
        if (user != null) {
            String pass = 
                (String)req.getOperationalAttributeValue("proxyPassword");
            // Without a password, authenticate with an empty one
            if (pass == null)
                pass = "";
            sh.setProxyUser(user, new EncryptedData(pass));
        }
        return sh;
    }

    /**
     * The delay is in whole seconds. For example, "3" gives up to three one-second sleeps and
     * stops early once termination is requested; values of zero or less skip the wait.
     */
    private void checkDelay(SpmlRequest req) {
        String delay = (String)req.getOperationalAttributeValue("delay");
        if (delay != null) {
            int idelay = Util.atoi(delay);
            if (idelay > 0) {
                // Break up the sleep so the user can cancel while we wait
                for (int i = 0; i < idelay; i++) {
                    try { Thread.sleep(1000); } catch (InterruptedException e) { /* eat it */ }
                    if (isTerminateRequested())
                        break;
                }
            }
        }
    }
}
