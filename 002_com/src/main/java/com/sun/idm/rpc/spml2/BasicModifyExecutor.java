/*
 * Applies an SPML 2 modify to one object by turning its DSML modifications into a flat input map
 * and passing that map to the generic message handler's updateView. The PSO identifier is first
 * resolved to object class, type, id and form, and a lookup error ends the call before the handler
 * is reached. Each attribute's values become null, a single string or a list, depending on how
 * many there are. All outcomes are written into the caller's response object and returned: success
 * via assimilateResult, a missing object as NO_SUCH_IDENTIFIER, and any other throwable as a plain
 * failure.
 */
package com.sun.idm.rpc.spml2;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.object.GenericObject;
import com.garrefen.object.MetaView;
import com.garrefen.object.Type;
import com.garrefen.rpc.GenericMessageHandler;
import com.garrefen.session.Session;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.msg.spml.Modification;
import org.openspml.v2.msg.spml.ModificationMode;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.ReturnData;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.profiles.dsml.DSMLModification;
import org.openspml.v2.profiles.dsml.DSMLValue;
import org.openspml.v2.util.Spml2Exception;

/**
 * Shared modify handling for subclasses; the class declares only doModifications itself.
 */
public abstract class BasicModifyExecutor extends BasicSpml2Executor {

    public static final String code_id =
        "$Id: BasicModifyExecutor.java,v 1.11 2008/11/05 21:56:41 devuser Exp $";

    private static final String CLASS = "com.sun.idm.rpc.spml2.BasicModifyExecutor";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Returns the same response object it was given, with status, error code and messages set on
     * it rather than thrown.
     */
    protected Response doModifications(Request request, Response response,
                                       PSOIdentifier psoID, Modification[] mods,
                                       ReturnData returns,
                                       Spml2Configuration spml2Config,
                                       Session session)
        throws Spml2Exception
    {
        final String METHOD = "doModifications";
        TRACE.entry1(METHOD);
        // The display strings are built only when level-2 tracing is on, so the formatting cost is
        // avoided otherwise.
        if (TRACE.level2(METHOD)) {
            TRACE.info2(METHOD, "request={0}", request2DisplayString(request));
            TRACE.info2(METHOD, "response={0}", response2DisplayString(response));
            TRACE.info2(METHOD, "psoID={0}", psoId2DisplayString(psoID));
            TRACE.info2(METHOD, "spml2Config={0}", spml2Config.toString());
            TRACE.info2(METHOD, "session={0}", session.toString());
        }

        try {
            // The lookup error is checked before anything else, so a bad identifier never reaches
            // the handler.
            TypeInfo tinfo = getTypeInfoCheckingForRepoID(psoID, session);
            if (tinfo.isError()) {
                return failRequest(response, tinfo);
            }

            String objectClass = tinfo.getObjectClass();
            String type = tinfo.getType();
            String form = tinfo.getForm();

            GenericMessageHandler genericHandler = getGenericMessageHandler();

            try {
                GenericObject inputs = new GenericObject();

                addViewOptions(request, session, null, inputs);

                // The option is set to the string "true" or "false", depending on whether the meta
                // view is enabled for "spml"; if no such object exists, the option is left unset.
                MetaView mv = (MetaView)
                    session.getObjectIfExists(Type.META_VIEW,
                                              "#ID#MetaView:UserMetaView");
                if (null != mv) {
                    inputs.put("options.ApplyMetaView",
                        Boolean.valueOf(mv.isApplicationEnabled("spml")).toString());
                }

                // These keys tell updateView which object to change and how; the attribute changes
                // are added to the same map afterwards.
                inputs.put(INTERNAL_OBJECTCLASS_ATTR, objectClass);
                inputs.put("type", type);
                inputs.put("id", tinfo.getID());
                inputs.put("form", form);

                // Null entries in the array are skipped. Modifications are applied in array order
                // into one map.
                for (int i=0; i<mods.length; i++) {
                    Modification mod = mods[i];
                    if (mod != null) {
                        // The DSML modification is carried either directly on the
                        // Modification or inside its data element, possibly wrapped.
                        OpenContentElement[] modoces = mod.getOpenContentElements();
                        // If the Modification carries no open content directly, its data element
                        // is searched instead.
                        if (modoces == null || modoces.length == 0) {
                            Extensible data = mod.getData();
                            modoces = data.getOpenContentElements();
                        }
                        // Only the first open-content element is examined; any further elements
                        // are ignored.
                        if (modoces != null && modoces.length > 0) {
                            OpenContentElement modoce = modoces[0];
                            DSMLModification realModification = null;
                            // A wrapping Extensible is unwrapped one level, and its first inner
                            // element is taken as the DSML modification.
                            if (modoce != null && modoce instanceof Extensible) {
                                Extensible ext = (Extensible) modoce;
                                OpenContentElement[] inner_modoces =
                                    ext.getOpenContentElements();
                                if (inner_modoces != null && inner_modoces.length > 0) {
                                    realModification = (DSMLModification) inner_modoces[0];
                                }
                            } else if (modoce instanceof DSMLModification) {
                                realModification = (DSMLModification) modoce;
                            }

                            if (realModification != null) {
                                ModificationMode mode = realModification.getOperation();
                                String name = realModification.getName();
                                // A missing operation is treated like ADD or REPLACE, and both set
                                // the whole attribute value, so ADD does not append here. For
                                // example, values "a","b" give the list [a, b], a single "a" gives
                                // the string "a", and no values give null.
                                if (mode == null ||
                                    mode == ModificationMode.ADD ||
                                    mode == ModificationMode.REPLACE) {
                                    DSMLValue[] values = realModification.getValues();
                                    if (values.length == 0) {
                                        inputs.put(name, null);
                                    } else if (values.length == 1) {
                                        DSMLValue value = values[0];
                                        String vString = value.getValue();
                                        inputs.put(name, vString);
                                    } else {
                                        List finalList = new ArrayList();
                                        for (int j=0; j<values.length; j++) {
                                            DSMLValue value = values[j];
                                            finalList.add(value.getValue());
                                        }
                                        inputs.put(name,finalList);
                                    }
                                } else if (mode == ModificationMode.DELETE) {
                                    inputs.put(name, null);
                                }
                            }
                        }
                    }
                }

                StringBuffer displayBuffer = new StringBuffer();
                inputs.toDisplayString(displayBuffer, 4, true);
                GenericObject result = null;
                try {
                     result = genericHandler.updateView(session, inputs);
                } catch (ItemNotFound infe) {
                    TRACE.caught1(METHOD, infe);
                    String errmsg = infe.getMessage();
                    if (errmsg != null) {
                        response.addErrorMessage(errmsg);
                    }
                    response.setError(ErrorCode.NO_SUCH_IDENTIFIER);
                    response.setStatus(StatusCode.FAILURE);
                    return response;
                }

                // Only a successful update reaches this point, where the handler's result is
                // copied into the response.
                assimilateResult(response, result, true);

                return response;
            } catch (Throwable gmh) { // Failure
                TRACE.caught1(METHOD, gmh);
                String errmsg = gmh.getMessage();
                if (errmsg != null) {
                    response.addErrorMessage(errmsg);
                }
                response.setStatus(StatusCode.FAILURE);
                return response;
            }
        } catch (Throwable t) {
            TRACE.caught1(METHOD, t);
            String errmsg = t.getMessage();
            if (errmsg != null) {
                response.addErrorMessage(errmsg);
            }
            response.setStatus(StatusCode.FAILURE);
            return response;
        } finally {
            // This runs on every return path, including the early failRequest return, so the final
            // response is always traced.
            if (TRACE.level2(METHOD)) {
                TRACE.info2(METHOD, "resp={0}", response2DisplayString(response));
            }
            TRACE.exit1(METHOD);
        }
    }
}
