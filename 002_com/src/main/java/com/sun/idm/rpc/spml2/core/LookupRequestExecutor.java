/*
 * Answers an SPML v2 lookup request by loading a fresh SPML configuration for the session and
 * fetching the requested object's view as a PSO through doGetView. A missing or empty psoID id
 * fails as MALFORMED_REQUEST, an ItemNotFound becomes NO_SUCH_IDENTIFIER, and any other error
 * during the fetch is a FAILURE carrying its message. Only a GarrefenException from outside the
 * fetch escapes, such as one from loading the configuration, and it is wrapped in a
 * Spml2Exception. The display-string methods render requests and responses as indented text.
 */
package com.sun.idm.rpc.spml2.core;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicSpml2Executor;
import com.sun.idm.rpc.spml2.Spml2Configuration;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.LookupRequest;
import org.openspml.v2.msg.spml.LookupResponse;
import org.openspml.v2.msg.spml.PSO;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.ReturnData;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.util.Spml2Exception;

public class LookupRequestExecutor extends BasicSpml2Executor
{
    public static final String code_id = "$Id: LookupRequestExecutor.java,v 1.23 2008/12/17 22:18:16 dev1 Exp $";

    private static final String CLASS =
            "com.sun.idm.rpc.spml2.core.LookupRequestExecutor";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    protected void validateRequest(Request request, Response response)
	    throws Spml2Exception {
	if (!(request instanceof LookupRequest)) {
	    failRequest(response, "Expected a LookupRequest.");
	}
    }

    protected Response createResponse(Request request) throws Spml2Exception {
	return new LookupResponse(null, StatusCode.SUCCESS, request.getRequestID(), null, null);
    }

    protected Response executeRequest(Request request, Response response, Session s) 
            throws Spml2Exception {
        final String METHOD = "executeRequest";
        TRACE.entry1(METHOD);

        try {
            LookupRequest req = (LookupRequest) request;
            PSOIdentifier psoID = req.getPsoID();
            // An empty id is treated the same as a null psoID or a null id.
            if (null == psoID ||
                    psoID.getID() == null ||
                    psoID.getID().length() <= 0 )
                return failRequest(response, ErrorCode.MALFORMED_REQUEST, "Missing object identifier");

            LookupResponse resp = (LookupResponse) response;
            // The configuration is built and loaded for each request here, rather than obtained
            // through getSpml2Config.
            Spml2Configuration spml2Config = new Spml2Configuration();
            spml2Config.load(s);

            try {
                // The PSO is set only when doGetView returns normally; on failure this call sets
                // no PSO on the response.
                PSO pso = doGetView(request, resp, psoID, spml2Config, s);
                resp.setPso(pso);
            } catch (ItemNotFound inf) {
                String errmsg = inf.getMessage();
                if (null != errmsg) {
                    resp.addErrorMessage(errmsg);
                }
                resp.setError(ErrorCode.NO_SUCH_IDENTIFIER);
                resp.setStatus(StatusCode.FAILURE);
                return resp;
            } catch (Throwable t) {
                String errmsg = t.getMessage();
                if (null != errmsg) {
                    resp.addErrorMessage(errmsg);
                }
	        resp.setStatus(StatusCode.FAILURE);
		return resp;
            }
            // Status is set explicitly here in case the response arrived with another status.
            resp.setStatus(StatusCode.SUCCESS);
            return resp;
                        
        }  catch (GarrefenException we) {
            throw new Spml2Exception(we);
	} finally {
           // Runs on every exit, including early returns and the rethrow.
           TRACE.exit1(METHOD);
        }
    }

    public String lookupResponse2DisplayString(LookupResponse resp) {
        return lookupResponse2DisplayString(resp, 0);
    }

    /**
     * Appends the PSO below the common response text, indented four more; indent must not exceed
     * the blank string's length or substring throws.
     */
    public String lookupResponse2DisplayString(LookupResponse resp, int indent) {
        String in = "                                                  ".substring(0, indent);
        String displayString = response2DisplayString(resp, indent);
        displayString += in + "PSO:\n";
        displayString += pso2DisplayString(resp.getPso(), indent+4);        
        return displayString;
    }

    public String lookupRequest2DisplayString(LookupRequest req) {
        return lookupRequest2DisplayString(req, 0);
    }

    /**
     * Each return-data kind is tested in turn, so a kind matching none of the three leaves the
     * value empty after "ReturnData = ".
     */
    public String lookupRequest2DisplayString(LookupRequest req, int indent) {
        String in = "                                                  ".substring(0, indent);
        String displayString = request2DisplayString(req, indent);
        PSOIdentifier reqpsoid = req.getPsoID();
        ReturnData reqrd = req.getReturnData();
        displayString += in + "PsoID:\n" +
                psoId2DisplayString(reqpsoid, indent+4) + "\n";
        displayString += in + "ReturnData = ";
        if (reqrd.equals(ReturnData.IDENTIFIER)) {
            displayString += "\"identifier\"";
        }
        if (reqrd.equals(ReturnData.DATA)) {
            displayString += "\"data\"";
        }
        if (reqrd.equals(ReturnData.EVERYTHING)) {
            displayString += "\"everything\"";
        }
        displayString += "\n";
        return displayString;
    }
}
