/*
 * Handles an SPML v2 add request by turning its DSML attribute data into an inputs map for the
 * generic message handler's createView. It then builds an AddResponse that carries the new
 * object's identifier. executeRequest checks the request in a fixed order: data must be present,
 * open content elements must be present, no psoID may be set, and a single-valued objectclass
 * attribute must map to a configured type. Each of these failures is recorded on the response
 * through failRequest and returned at once. After the view is created, getRepoIdFromView turns the
 * view's user value into a repository id, which is joined with the objectclass to form the
 * returned PSO identifier. The display-string methods render requests and responses as indented
 * text.
 */
package com.sun.idm.rpc.spml2.core;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicSpml2Executor;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.rpc.GenericMessageHandler;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.msg.OpenContentAttr;
import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.spml.AddRequest;
import org.openspml.v2.msg.spml.AddResponse;
import org.openspml.v2.msg.spml.CapabilityData;
import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.msg.spml.PSO;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.ReturnData;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.profiles.dsml.DSMLAttr;
import org.openspml.v2.profiles.dsml.DSMLValue;
import org.openspml.v2.util.Spml2Exception;

public class AddRequestExecutor extends BasicSpml2Executor
{
    public static final String code_id = "$Id: AddRequestExecutor.java,v 1.29 2008/12/17 22:18:16 dev1 Exp $";

    private static final String CLASS =
            "com.sun.idm.rpc.spml2.core.AddRequestExecutor";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Marks the given response as failed through failRequest when the request is not an
     * AddRequest; the method itself returns normally either way.
     */
    protected void validateRequest(Request request, Response response)
    throws Spml2Exception {
        if (!(request instanceof AddRequest)) {
            failRequest(response, "Expected a AddRequest.");
        }
    }

    /**
     * Works on the response object it was given, cast to AddResponse, and returns it on every
     * path, with status and error set on each failure. Only a GarrefenException raised outside the
     * inner try is rethrown, wrapped in a Spml2Exception.
     */
    protected Response executeRequest(Request request,
                                      Response response,
                                      Session s)
            throws Spml2Exception {
        final String METHOD = "executeRequest";
        TRACE.entry1(METHOD);
        try {
            AddRequest req = (AddRequest) request;
// Get the capabilities and data controls
            CapabilityData[] reqcd = req.getCapabilityData();
// The data SHOULD be non-null.
// However, I am marking this as a MALFORMED_REQUEST if it is null.
            Extensible reqdata = req.getData();
            if (null == reqdata) {
                failRequest(response, ErrorCode.MALFORMED_REQUEST,
                        "request data may not be null");
                return response;
            }
            OpenContentAttr[] data_reqocas = reqdata.getOpenContentAttrs();
            OpenContentElement[] data_reqoces = reqdata.getOpenContentElements();
            // The open content elements carry the DSML attributes, including objectclass, so a
            // request without them cannot name a type.
            if (null == data_reqoces) {
                failRequest(response, ErrorCode.MALFORMED_REQUEST,
                        "open content elements may not be null");
                return response;
            }
// The PsoId SHOULD NOT be set; any request that sets it is rejected.
            PSOIdentifier reqpsoid = req.getPsoID();
            if (null != reqpsoid) {
                String id = reqpsoid.getID();
                if (null != id) {
                    // Only the error code differs: an id that names an existing user gives
                    // ALREADY_EXISTS, and any other set psoID, even one with a null id, falls
                    // through to INVALID_IDENTIFIER.
                    if (null != s.getObjectIfExists(Type.USER, id)) {
                        failRequest(response, ErrorCode.ALREADY_EXISTS,
                                "The psoID SHOULD NOT be set in an AddRequest; "
                                + "and this one already exists.");
                        return response;
                    }
                }
                failRequest(response, ErrorCode.INVALID_IDENTIFIER,
                        "psoID cannot be set in an AddRequest.");
                return response;
            }
            String objectclass;
            objectclass = null;         // An error if it is still null below.
            // Looks for the first DSMLAttr named exactly objectclass, compared case-sensitively.
            // The loop stops at that attribute even when it has zero or several values, so
            // objectclass stays null and the request fails below. For example, objectclass with
            // the two values person and account is rejected.
            for (int k = 0; k < data_reqoces.length; k++) {
                OpenContentElement data_reqoce = data_reqoces[k];
                if (data_reqoce instanceof DSMLAttr) {
                    DSMLAttr attr = (DSMLAttr) data_reqoce;
                    String name = attr.getName();
                    if (name.equals("objectclass")) {
                        DSMLValue[] values;
                        values = attr.getValues();
                        if ((null != values) && (1 == values.length)) {
                            objectclass = values[0].getValue();
                        }
                        break;
                    }
                }
            }
            if (null == objectclass) {
                failRequest(response, ErrorCode.MALFORMED_REQUEST,
                        "You MUST specify an objectclass attribute "
                        + "with a single value.");
                return response;
            }
            if (null != reqpsoid) {
                String reqId = reqpsoid.getID();
            }
// Map the objectclass to the object type,
// and stop if there is no mapping.
            TypeInfo tfi;
            tfi = getTypeInfo(objectclass, null, s);
			if (tfi == null) {
				failRequest(response, ErrorCode.MALFORMED_REQUEST, "The objectclass, " + objectclass +
					", is not defined in the Spml2Configuration.");
				return response;
			}
// Set up the inputs to pass to the generic handler.
            GenericObject inputs = new GenericObject();
            // The resolved objectclass, type and form tell the handler which view to create. The
            // request attributes are copied into this same map below, each keyed by its own name.
            inputs.put(INTERNAL_OBJECTCLASS_ATTR, tfi.getObjectClass());
            inputs.put("type", tfi.getType());
            inputs.put("form", tfi.getForm());
// If return data was specified, add it.
            ReturnData returns = req.getReturnData();
            if (null != returns) {
                inputs.put("returns", returns);
            }
// Make the call.
            GenericMessageHandler genericHandler = getGenericMessageHandler();
            AddResponse resp = (AddResponse) response;
            try {
                // XML attributes on the data element are copied in as plain name/value pairs.
                if (null != data_reqocas) {
                    for (int i = 0; i < data_reqocas.length; i++ ) {
                        inputs.put(data_reqocas[i].getName(), data_reqocas[i].getValue());
                    }
                }
                if (null != data_reqoces) {
                    // Each DSML attribute becomes one input. With more than one value it becomes a
                    // list of its non-null values; otherwise it becomes its first value alone. For
                    // example, mail with the values a, null and b gives the list [a, b], while cn
                    // with the single value x gives the string x.
                    for (int i = 0; i < data_reqoces.length; i++ ) {
                        Object e= data_reqoces[i];
                        DSMLAttr attr = (DSMLAttr) e;
                        Object finalValue = null;
                        if (attr.numValues() > 1) {
                            List aValues = new ArrayList();
                            DSMLValue[] values = attr.getValues();
                            for (int x = 0; x < values.length; x++) {
                                Object oValue = values[x].getValue();
                                if (null != oValue) {
                                    aValues.add(oValue);
                                }
                            }
                            finalValue = aValues;
                        } else {
                            DSMLValue value = attr.getValues()[0];
                            finalValue = value.getValue();
                        }
                        inputs.put(attr.getName(), finalValue);
                    }
                }
                GenericObject result;
                try {
                    result = genericHandler.createView(s, inputs);
                } catch (GarrefenException we) {
                    resp.setStatus(StatusCode.FAILURE);
                    String wmsg = we.getMessage();
                    resp.addErrorMessage(null != wmsg ? wmsg : we.toString());
                    if (null != wmsg && wmsg.indexOf("already exists") >= 0) {
                        resp.setError(ErrorCode.ALREADY_EXISTS);
                        return resp;
                    }
                    resp.setError(ErrorCode.CUSTOM_ERROR);
                    return resp;
                }
                assimilateResult(resp, result, true);

                StringBuffer b = new StringBuffer();
                result.toDisplayString(b, 4, true);
                String id = getRepoIdFromView(result, s);
                if (null != id) {
                    ReturnData rd = req.getReturnData();
                    // Without requested return data, the PSO holds only the identifier.
                    if (null == rd) {
                        rd = ReturnData.IDENTIFIER;
                    }
                    // The new psoID has the form objectclass:id and carries the request's target
                    // id. For example, objectclass user and id 42 give user:42.
                    PSOIdentifier newPsoId =
                        new PSOIdentifier((objectclass + ":" + id),
                                          null,
                                          req.getTargetId());
                    PSO respPso = new PSO(newPsoId, null, null);

                    // DATA echoes the request's own data, not data read back from the view;
                    // EVERYTHING also echoes each capability data entry from the request.
                    if (rd == ReturnData.DATA) {
                        respPso.setData(reqdata);
                    } else if (rd == ReturnData.EVERYTHING) {
                        respPso.setData(reqdata);
                        for (int k = 0; k < reqcd.length; k++) {
                            CapabilityData capabilityData = reqcd[k];
                            respPso.addCapabilityData(capabilityData);
                        }
                    }
                    resp.setPso(respPso);
                    return resp;
                }
// The view is expected to always have an id.
                else {
                    // A view without a usable id is treated as a failure. This exception is caught
                    // by the Throwable handler below and reported as FAILURE with its message.
                    throw new Spml2Exception("The createView did not return an id for the psoID.");
                }
            } catch (Throwable t) {
                String errmsg = t.getMessage();
                if (null != errmsg) {
                    resp.addErrorMessage(errmsg);
                }
                resp.setStatus(StatusCode.FAILURE);
                return resp;
            }

        } catch (GarrefenException we) {
            throw new Spml2Exception(we);
        }
    }

    /**
     * Reads the view's user value and keeps the part after the first colon. If a user with that id
     * exists in the given context, the id is replaced by that user's own id; otherwise the
     * stripped value is returned. For example, user:abc becomes abc, and then the stored user's id
     * when abc is found. Returns null when the view has no user value.
     */
    private String getRepoIdFromView(GenericObject result, LighthouseContext c) throws GarrefenException {
        String id = result.getString("user");
        if (id != null) {
            int idx = id.indexOf(":");
            if (idx >= 0) {
                id = id.substring(idx + 1);
            }
			if (id != null) {
				WSUser user = (WSUser)c.getObjectIfExists(Type.USER, id);
				if (user != null) {
					id = user.getId();
				}
			}
            return id;
        }
        return null;
    }

    /**
     * Starts as SUCCESS with the request's id; executeRequest changes the status only on failure
     * paths.
     */
    protected Response createResponse(Request request) throws Spml2Exception {
        return new AddResponse(null, StatusCode.SUCCESS, request.getRequestID(),
                               null, null);
    }

    public String addResponse2DisplayString(AddResponse resp) {
        return addResponse2DisplayString(resp, 0);
    }

    /**
     * indent may not exceed the length of BLANKS, or substring throws.
     */
    public String addResponse2DisplayString(AddResponse resp, int indent) {
        final String BLANKS =
                "                                                  ";
        String in = BLANKS.substring(0, indent);
        String displayString = response2DisplayString(resp, indent);
        displayString += in + "Pso() is " + resp.getPso() + "\n";
        return displayString;
    }

    public String addRequest2DisplayString(AddRequest req) {
        return addRequest2DisplayString(req, 0);
    }

    /**
     * Appends the psoID when present, indented four more, then the return-data kind. A null return
     * data shows as default, and a kind matching none of the three leaves the value empty after
     * "ReturnData is ".
     */
    public String addRequest2DisplayString(AddRequest req, int indent) {
        final String BLANKS =
                "                                                  ";
        String in = BLANKS.substring(0, indent);
        String displayString = request2DisplayString(req, indent);
        PSOIdentifier reqpsoid = req.getPsoID();
        if (null != reqpsoid) {
            displayString += in + "PsoID:\n";
            displayString += psoId2DisplayString(reqpsoid, indent+4);
        }
        ReturnData reqrd = req.getReturnData();
        displayString += in + "ReturnData is ";
        if (null == reqrd) {
            displayString += "\"default\"";
        } else if (reqrd.equals(ReturnData.IDENTIFIER)) {
            displayString += "\"identifier\"";
        } else if (reqrd.equals(ReturnData.DATA)) {
            displayString += "\"data\"";
        } else if (reqrd.equals(ReturnData.EVERYTHING)) {
            displayString += "\"everything\"";
        }
        displayString += "\n";
        return displayString;
    }
}
