/*
 * Executes SPML2 modify requests and renders modify requests, responses and modifications as
 * indented text for tracing. validateRequest accepts only a ModifyRequest, and createResponse
 * starts a ModifyResponse as SUCCESS with the request's ID. executeRequest checks the identifier
 * and the modification list, then hands the work to the inherited doModifications. If no error
 * code results, it attaches a PSO chosen by the requested ReturnData. executeRequest casts the
 * incoming response to ModifyResponse, so it must receive the kind of response createResponse
 * builds. The display-string helpers append sections under headings, each nested level four spaces
 * deeper than its parent.
 */
package com.sun.idm.rpc.spml2.core;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicModifyExecutor;
import com.sun.idm.rpc.spml2.Spml2Configuration;
import com.garrefen.session.Session;

import org.openspml.v2.msg.spml.CapabilityData;
import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.msg.spml.Modification;
import org.openspml.v2.msg.spml.ModificationMode;
import org.openspml.v2.msg.spml.ModifyRequest;
import org.openspml.v2.msg.spml.ModifyResponse;
import org.openspml.v2.msg.spml.PSO;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.ReturnData;
import org.openspml.v2.msg.spml.Selection;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.profiles.dsml.DSMLModification;
import org.openspml.v2.profiles.dsml.DSMLValue;
import org.openspml.v2.util.Spml2Exception;

/**
 * The ModifyRequestExecutor executes SPML2 ModifyRequest objects.
 *
 */
public class ModifyRequestExecutor extends BasicModifyExecutor {

    public static final String code_id = 
        "$Id: ModifyRequestExecutor.java,v 1.21 2008/12/17 22:18:16 devuser Exp $";
    
    private static final String CLASS = 
        "com.sun.idm.rpc.spml2.core.ModifyRequestExecutor";
    
    /**
     * Tracer keyed by the CLASS name; every entry, exit and level 2 info call in executeRequest
     * goes through it.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    @Override
    protected void validateRequest(Request request, Response response) 
    throws Spml2Exception {
        // Only the request type is checked here; the identifier and the modifications are checked
        // later in executeRequest, where a gap yields MALFORMED_REQUEST instead.
        if ( !(request instanceof ModifyRequest) ) {
            failRequest(response, "Expected a ModifyRequest.");
        }
    }
    
    @Override
    protected Response createResponse(Request request) 
    throws Spml2Exception {
        // The response starts as SUCCESS and echoes the request ID; its PSO stays null until
        // executeRequest sets one after the modifications are applied.
        return new ModifyResponse(null, StatusCode.SUCCESS, request
                .getRequestID(), null, null );
    }
    
    /**
     * Internal method which applies the modifications of a ModifyRequest and,
     * depending on the requested return data, populates a SPML PSO.
     * 
     * @param request
     * @param response
     * @param session
     * @return response on success, otherwise an error response
     */
    @Override
    protected Response executeRequest( Request request, Response response,
                                       Session session )
    throws Spml2Exception { 
        final String METHOD = "executeRequest";
        TRACE.entry1( METHOD );
        // The display strings walk the whole request and response, so they are built only when
        // level 2 tracing is on for this method.
        if ( TRACE.level2( METHOD ) ) {
            TRACE.info2( METHOD, "request={0}",
                         request2DisplayString( request ) );
            TRACE.info2( METHOD, "response={0}",
                         response2DisplayString( response ) );
            TRACE.info2( METHOD, "session={0}", session );
        }
        try {
            final Spml2Configuration spml2Config = getSpml2Config( session );
            // This cast holds because validateRequest only lets a ModifyRequest through.
            final ModifyRequest req = (ModifyRequest)request;
            
            /* First get the object identifier */
            final PSOIdentifier psoID = req.getPsoID();
            // An identifier counts as missing if the object, its ID or the ID text is absent; an
            // ID of "" fails here before any modification is tried.
            if ( psoID==null || psoID.getID()==null ||
                 psoID.getID().length()<=0 ) {
                return failRequest( response, ErrorCode.MALFORMED_REQUEST,
                                    "Missing object identifier" );
            }
            
            /* Second, get the modifications array . . . */
            final Modification[] mods = req.getModifications();
            // A null array and an empty array are treated alike: the response is marked
            // MALFORMED_REQUEST and returned with no change made to the object.
            if ( mods==null || mods.length==0 ) {
                failRequest( response, ErrorCode.MALFORMED_REQUEST,
                             "at least 1 Modification must be specified" );
                return response;
            }
            
            /* Third, get the requested return data. */
            final ReturnData returns = req.getReturnData();
            
            /* Fourth, do the modifications. */
            response = doModifications( req, response, psoID, mods, returns,
                                        spml2Config, session );
            
            /* Fifth, handle "everything" or "data" return options. */
            if ( response.getError()==null ) {
                // Reached only when doModifications, whose returned response replaced the local
                // one, left no error code. For a ReturnData other than the three checked below,
                // pso stays null and the response carries none.
                PSO pso = null;
                // EVERYTHING and DATA both read the object back through doGetView after the
                // modifications. IDENTIFIER only echoes the request's identifier without a lookup.
                if ( returns.equals(ReturnData.EVERYTHING) ||
                     returns.equals(ReturnData.DATA) )
                {
                    pso = doGetView( request, response, psoID, spml2Config, session );
                }
                else if ( returns.equals(ReturnData.IDENTIFIER) ) {
                    pso = new PSO();
                    pso.setPsoID(psoID);
                }
                
                ((ModifyResponse)response).setPso(pso);
            }
        }
        catch(Throwable t) {
            // Any Throwable, including one from doModifications or doGetView, becomes status
            // FAILURE plus the message if there is one; no error code is set on this path.
            TRACE.caught1( METHOD, t );
            t.printStackTrace();
            final String errmsg = t.getMessage();
            if ( errmsg!=null ) {
                response.addErrorMessage( errmsg );
            }
            response.setStatus( StatusCode.FAILURE );
        }
        finally {
            // Runs on every exit, including the early MALFORMED_REQUEST returns, so the final
            // response is always traced when level 2 is on.
            if ( TRACE.level2( METHOD ) ) {
                TRACE.info2( METHOD, "resp={0}",
                             response2DisplayString( response ) );
            }
            TRACE.exit1( METHOD );
        }
        
        return response;
    }
    
    
    public String modifyResponse2DisplayString( final ModifyResponse resp ) {
        return modifyResponse2DisplayString( resp, 0 );
    }
    
    
    public String modifyResponse2DisplayString( final ModifyResponse resp,
                                                final int indent )
    {
        // The prefix is cut from a 50-space literal, so indent must lie between 0 and 50; an
        // indent of 4 gives four spaces, and each nested section adds 4.
        final String in = "                                                  ".substring( 0, indent );
        String displayString = response2DisplayString( resp, indent );
        
        /* PSO */
        displayString += in + "PSO:\n";
        displayString += pso2DisplayString( resp.getPso(), indent+4 );
        
        return displayString;
    }
    
    
    public String modifyRequest2DisplayString( final ModifyRequest req ) {
        return modifyRequest2DisplayString( req, 0 );
    }
    
    
    public String modifyRequest2DisplayString( final ModifyRequest req,
                                               final int indent )
    {
        final String in = "                                                  ".substring( 0, indent );
        // Starts with the shared request text, then appends the PsoID, ReturnData and modification
        // sections, skipping any that are absent.
        String displayString = request2DisplayString( req, indent );
        
        /* PsoID */
        final PSOIdentifier reqpsoid = req.getPsoID();
        if ( reqpsoid!=null ) {
            displayString += in + "PsoID:\n";
            displayString += psoId2DisplayString( reqpsoid, indent+4 );
        }
        
        /* Modify request's ReturnData */
        final ReturnData modrd = req.getReturnData();
        if ( modrd!=null ) {
            displayString += in + "ReturnData = ";
            // A ReturnData matching none of the three known values prints "ReturnData = " followed
            // only by the newline.
            if ( modrd.equals( ReturnData.IDENTIFIER ) ) {
                displayString += "\"identifier\"";
            }
            else if ( modrd.equals( ReturnData.DATA ) ) {
                displayString += "\"data\"";
            }
            else if ( modrd.equals( ReturnData.EVERYTHING ) )
            {
                displayString += "\"everything\"";
            }
            
            displayString += "\n";
        }
        
        /* Modifications */
        final Modification[] mods = req.getModifications();
        if ( mods!=null && mods.length>0 ) {
            displayString += in + "Modifications:\n";
            // Each modification is rendered four spaces deeper by the static helper, which ends
            // every one with its own "eoModification." line.
            for ( int i=0; i<mods.length; i++ ) {
                displayString += modification2DisplayString( mods[i], indent+4 );
            }
        }
        
        return displayString;
    }
    
    /* * * * * * * * * * * * * * * Public Statics * * * * * * * * * * * * * */
    
    public static String modification2DisplayString( final Modification mod,
                                                     final int indent )
    {
        /* Validate input */
        if ( mod == null ) {
            // A null modification contributes nothing, so callers can append the result without
            // checking.
            return "";
        }
        
        final String in = "                                                  ".substring( 0, indent );
        String displayString = "";
        
        /* Capability data*/
        final CapabilityData[] modcd = mod.getCapabilityData();
        if ( modcd!=null && modcd.length>0 ) {
            displayString += in + "CapabilityData:\n";
            for ( int i=0; i<modcd.length; i++ ) {
                displayString += capabilityData2DisplayString( modcd[i],
                        indent + 4 );
            }
        }
        
        /* Component */
        final Selection sel = mod.getComponent();
        if ( sel != null ) {
            displayString = displayString + in + "Component:" + "\n";
            displayString += selection2DisplayString( sel, indent+4 );
        }
        
        /* Modification Mode */
        final ModificationMode mmode = mod.getModificationMode();
        if ( mmode != null ) {
            displayString += in + "Modification mode = \"";
            // An unrecognised mode prints as empty quotes, whereas dsmlModification2DisplayString
            // prints the mode's own text in that case.
            if ( mmode.equals( ModificationMode.ADD ) ) {
                displayString += "add";
            }
            else if ( mmode.equals( ModificationMode.REPLACE ) ) {
                displayString += "replace";
            }
            else if ( mmode.equals( ModificationMode.DELETE ) ) {
                displayString += "delete";
            }
            
            displayString += "\"\n";
        }
        
        /* Data */
        final Extensible data = mod.getData();
        if ( data != null ) {
            displayString = displayString + in + "Data:" + "\n";
            displayString += extensible2DisplayString( data, indent+4 );
        }
        
        /* Modification extensibles */
        displayString += extensible2DisplayString( mod, indent );
        
        /* Final modification line */
        displayString = displayString + in + "eoModification." + "\n";
        
        return displayString;
    }
    
    /**
     * Write a DSMLModification to a display string.
     * 
     * @param mod The DSMLModification to convert.
     * @param indent The number of spaces to indent the string.
     * @return the formated string
     */
    public String dsmlModification2DisplayString(DSMLModification mod,
            int indent) {
        /* Validate input */
        if (mod == null) {
            // A null modification gives the empty string; otherwise the output lists the name, the
            // mode, one line per value, then an "eoDSMLModification." terminator.
            return "";
        }

        final String in = "                                                  ".substring(0, indent);
        String displayString = "";
        
        /* Get the modification name */
        String name = mod.getName();
        if (name != null) {
            displayString += in + "Modification name = \"";
            displayString += name;
            displayString += "\"\n";
        }

        /* Modification Mode */
        final ModificationMode mmode = mod.getOperation();
        if (mmode != null) {
            displayString += in + "Modification mode = \"";
            if (mmode.equals(ModificationMode.ADD)) {
                displayString += "add";
            }
            else if (mmode.equals(ModificationMode.REPLACE)) {
                displayString += "replace";
            }
            else if (mmode.equals(ModificationMode.DELETE)) {
                displayString += "delete";
            } else {
                // Fallback prints the operation's own string form, so an operation outside the
                // three known ones still shows up.
                displayString += mmode;
            }

            displayString += "\"\n";
        }

        /* The modification values */
        DSMLValue[] values = mod.getValues();
        if (values != null) {
            // Values print one per line in array order; an empty array adds no lines.
            for (int ii = 0; ii < values.length; ++ii) {
                DSMLValue value = values[ii];
                String sValue = value.getValue();
                displayString = displayString.concat(in + "Modification value = \"");
                displayString = displayString.concat(sValue);
                displayString = displayString.concat("\"\n");
            }
        }

        /* Final modification line */
        displayString = displayString + in + "eoDSMLModification." + "\n";

        return displayString;
    }
}
