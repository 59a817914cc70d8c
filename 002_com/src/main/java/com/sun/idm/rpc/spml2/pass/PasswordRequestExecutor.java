/*
 * Executes four SPML2 password operations — expire, reset, set and validate — against a user
 * resolved from the request's PSO identifier. validateRequest rejects any other request type, and
 * also any expire request with more than one remaining login. createResponse builds the response
 * class matching the request, starting at SUCCESS. executeRequest pulls the identifier, resolves
 * it to a TypeInfo through the session, and passes it to one private method per operation.
 * executeRequest casts the response to the class createResponse pairs with each request type, so
 * the two must agree. Each operation method maps its own failures to a status, an error code and
 * messages.
 */
package com.sun.idm.rpc.spml2.pass;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicSpml2Executor;
import com.garrefen.exception.PolicyViolation;
import com.garrefen.msgcat.Message;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Policy;
import com.garrefen.object.ResultItem;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.object.GarrefenResult;
import com.garrefen.policy.PolicyImplementation;
import com.garrefen.policy.PolicyManager;
import com.garrefen.session.Session;
import com.garrefen.session.SessionUtil;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.util.List;

import org.openspml.v2.msg.pass.ExpirePasswordRequest;
import org.openspml.v2.msg.pass.ExpirePasswordResponse;
import org.openspml.v2.msg.pass.ResetPasswordRequest;
import org.openspml.v2.msg.pass.ResetPasswordResponse;
import org.openspml.v2.msg.pass.SetPasswordRequest;
import org.openspml.v2.msg.pass.SetPasswordResponse;
import org.openspml.v2.msg.pass.ValidatePasswordRequest;
import org.openspml.v2.msg.pass.ValidatePasswordResponse;
import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.util.Spml2Exception;

/**
 * The PasswordRequestExecutor executes SPML2 password request objects:
 * 
 * 1. ExpirePasswordRequest 
 * 2. ResetPasswordRequest
 * 3. SetPasswordRequest 
 * 4. ValidatePasswordRequest
 * 
 */
public class PasswordRequestExecutor extends BasicSpml2Executor {

    public static final String code_id = 
        "$Id: PasswordRequestExecutor.java,v 1.16 2008/12/17 22:18:18 devuser Exp $";
    
    private static final String CLASS = 
        "com.sun.idm.rpc.spml2.pass.PasswordRequestExecutor";
    
    /**
     * Tracer keyed by the CLASS name; each method brackets its work with entry and exit calls on
     * it.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    @Override
    protected void validateRequest( Request request, Response response ) 
    throws Spml2Exception {
        // Request types other than the four password requests are failed here with a generic
        // message.
        if ( !(request instanceof ExpirePasswordRequest) &&
             !(request instanceof ResetPasswordRequest) &&
             !(request instanceof SetPasswordRequest) &&
             !(request instanceof ValidatePasswordRequest) )
        {
            failRequest(response, "Expected a " +
                    "[Expire|Reset|Set|Validate]" +
                    "PasswordRequest.");
        }
        
        if ( request instanceof ExpirePasswordRequest ) {
            ExpirePasswordRequest req = (ExpirePasswordRequest)request;
            // Only values above 1 are rejected, so 0 or 1 passes; a request asking for 3 remaining
            // logins fails with UNSUPPORTED_OPERATION.
            if ( req.getRemainingLogins() > 1 ) {
                failRequest(response, ErrorCode.UNSUPPORTED_OPERATION,
                        "ExpirePasswordRequest does not support " +
                        "'remainingLogins' - use the default.");
            }
        }
    }

    
    @Override
    protected Response createResponse( Request request )
    throws Spml2Exception {
        // Each request class gets its matching response class, so the casts in executeRequest
        // hold. Every response starts at SUCCESS and is changed only on failure paths.
        if ( request instanceof ExpirePasswordRequest ) {
            return new ExpirePasswordResponse( null, StatusCode.SUCCESS, 
                    null, null );
        }
        else if ( request instanceof ResetPasswordRequest ) {
            return new ResetPasswordResponse( null, StatusCode.SUCCESS, 
                    null, null, null );
        }
        else if ( request instanceof SetPasswordRequest ) {
            return new SetPasswordResponse( null, StatusCode.SUCCESS, 
                    null, null );
        }
        else if ( request instanceof ValidatePasswordRequest ) {
            return new ValidatePasswordResponse( null, StatusCode.SUCCESS, 
                    null, null, null );
        }
        
        // Any other request type gets no response object here; validateRequest has already failed
        // such requests.
        return null;
    }
    
    
    @Override
    protected Response executeRequest( Request request, Response response,
            Session session ) throws Spml2Exception {
        final String METHOD = "executeRequest";
        TRACE.entry1(METHOD);
        
        try {
            PSOIdentifier psoID;
            // The four request classes are cast one by one to reach their identifier. The final
            // branch assumes a ValidatePasswordRequest because validateRequest rejected every
            // other type.
            if ( request instanceof ExpirePasswordRequest ) {
                psoID = ((ExpirePasswordRequest)request).getPsoID();
            }
            else if ( request instanceof ResetPasswordRequest ) {
                psoID = ((ResetPasswordRequest)request).getPsoID();
            }
            else if ( request instanceof SetPasswordRequest ) {
                psoID = ((SetPasswordRequest)request).getPsoID();
            }
            else {
                psoID = ((ValidatePasswordRequest)request).getPsoID();
            }
            
            // The same emptiness rule as for modify requests: a null identifier, null ID or empty
            // ID returns MALFORMED_REQUEST before any lookup.
            if ( psoID==null || psoID.getID()==null ||
                    psoID.getID().length()<=0 ) {
                return failRequest(response, ErrorCode.MALFORMED_REQUEST,
                        "Missing object identifier");
            }
            
            /* Validate the type info. */
            final TypeInfo tuple;
            try {
                // Resolves the identifier into a type and an account ID. A GarrefenException here
                // is wrapped and thrown rather than written into the response, while a TypeInfo
                // that reports an error is turned into a failed response.
                tuple = getTypeInfoCheckingForRepoID( psoID, session );
            }
            catch(GarrefenException e) {
                throw new Spml2Exception(e);
            }
            if ( tuple.isError() ) {
                return failRequest(response, tuple);
            }
            
            // Each branch returns the response its operation method filled in, so no further work
            // happens in this method after dispatch.
            if ( request instanceof ExpirePasswordRequest ) {
                return execExpirePassword( (ExpirePasswordRequest)request,
                        (ExpirePasswordResponse)response, tuple, session );
            }
            else if ( request instanceof ResetPasswordRequest ) {
                return execResetPassword( (ResetPasswordRequest)request,
                        (ResetPasswordResponse)response, tuple, session );
            }
            else if ( request instanceof SetPasswordRequest ) {
                return execSetPassword( (SetPasswordRequest)request,
                        (SetPasswordResponse)response, tuple, session );
            }
            else if ( request instanceof ValidatePasswordRequest ) {
                return execValidatePassword( (ValidatePasswordRequest)
                        request, (ValidatePasswordResponse)response,
                        tuple, session ); 
            }
            // Not reached for requests that passed validateRequest, since the four branches above
            // cover every accepted type.
            return null;
        }
        finally {
            TRACE.exit1(METHOD);
        }
    }
    
    
    /**
     * Expires the password of the selected user.
     * 
     * @param request
     * @param response
     * @param tuple
     * @param session
     * @return the updated response
     */
    private ExpirePasswordResponse execExpirePassword(
            ExpirePasswordRequest request, ExpirePasswordResponse response, 
            TypeInfo tuple, Session session )
    throws Spml2Exception {
        final String METHOD = "execExpirePassword";
        TRACE.entry1(METHOD);
        
        try {
            // A null account ID is thrown as a GarrefenException, which the catch below reports as
            // MALFORMED_REQUEST.
            final String accountId = tuple.getID();
            if ( accountId == null ) 
                throw( new GarrefenException() );
            else {
                response.setStatus( StatusCode.SUCCESS );
                
                /* 
                 * 3. Checkout the object, go ahead and set the status in
                 * the response.
                 */
                PersistentObject obj =
                        session.getObjectIfExists(tuple.getType(), accountId);
                // The read-only lookup decides the branch: only a WSUser is checked out as
                // Type.USER for change. A missing object gives NO_SUCH_IDENTIFIER, and any other
                // object type gives UNSUPPORTED_OPERATION naming the type.
                if ( obj instanceof WSUser ) {
                    final WSUser user = (WSUser)
                            session.checkoutObject(Type.USER, accountId);
                    
                    /* 
                     * 4. Expire the user and check the user back in using
                     * the session object.
                     */
                    user.expirePassword();
                    // Check-in stores the expiry. A null result counts as success; an error result
                    // sets FAILURE without an error code or message.
                    final GarrefenResult wr = session.checkinObject(user);
                    if ( wr!=null && wr.isError() )
                        response.setStatus( StatusCode.FAILURE );
                }
                else if ( obj == null ) {
                    failRequest(response, ErrorCode.NO_SUCH_IDENTIFIER);
                }
                else {
                    failRequest(response, ErrorCode.UNSUPPORTED_OPERATION,
                        "ExpirePasswordRequest is not supported for repoType, " +
                        tuple.getType()+".");
                }
            }
        }
        catch(GarrefenException we) {
            // Every GarrefenException in this method, including a null ID, is reported as
            // MALFORMED_REQUEST.
            response.setStatus( StatusCode.FAILURE );
            response.setError( ErrorCode.MALFORMED_REQUEST );
            final String errmsg = we.getMessage();
            if ( errmsg!=null ) {
                response.addErrorMessage( errmsg );
            }
            return response;
        }
        finally {
            TRACE.exit1(METHOD);
        }
        
        return response;
    }
    
    
    /**
     * Secret method used to reset (randomize) the selected user's password.
     * 
     * @param request
     * @param response
     * @param tuple
     * @param session
     * @return the updated response
     */
    private ResetPasswordResponse execResetPassword(
            ResetPasswordRequest request, ResetPasswordResponse response,
            TypeInfo tuple, Session session ) throws Spml2Exception {
        final String METHOD = "execResetPassword";
        TRACE.entry1(METHOD);
        
        try {
            try {
                /* Try to reset the password. */
                final GarrefenResult wr =
                    SessionUtil.resetPassword( session, tuple.getID() );
                
                // On success the new password is taken from the result item named "Lighthouse"; if
                // that item or its value is missing, the response fails with CUSTOM_ERROR despite
                // the reset.
                if ( !wr.isError() ) {
                    response.setStatus( StatusCode.SUCCESS );
                    final ResultItem it = wr.getResultByName("Lighthouse");
                    final Object tmp = it != null ? it.getValue() : null;
                    if ( tmp==null ) {
                        failRequest(response, ErrorCode.CUSTOM_ERROR,
                            "Cannot find result for resetPassword.  Bad targets?");
                    }
                    else {
                        // The password goes back to the caller as the value's string form.
                        response.setPassword( tmp.toString() );
                    }
                }
                else {
                    response.setStatus( StatusCode.FAILURE );
                    
                    // On an error result every message is copied in order, each cast to String;
                    // only the status becomes FAILURE, with no error code set.
                    final List msgs = wr.getErrorMessages();
                    for (int k = 0; k < msgs.size(); k++) {
                        final String msg = (String)msgs.get(k);
                        response.addErrorMessage( msg );
                    }
                }
                return response;
            }
            catch(GarrefenException we) {
                // A GarrefenException is reported as CUSTOM_ERROR, carrying its message when one
                // exists.
                response.setStatus( StatusCode.FAILURE );
                response.setError( ErrorCode.CUSTOM_ERROR );
                final String errmsg = we.getMessage();
                if ( errmsg!=null ) {
                    response.addErrorMessage( errmsg );
                }
                return response;
            }
        }
        finally {
            TRACE.exit1(METHOD);
        }
    }
    
    /**
     * Secret method used to set the selected user's password.
     * 
     * @param request
     * @param response
     * @param tuple
     * @param session
     * @return the updated response
     */
    private Response execSetPassword( SetPasswordRequest request,
            SetPasswordResponse response, TypeInfo tuple, Session session )
    throws Spml2Exception {
        final String METHOD = "execSetPassword";
        TRACE.entry1(METHOD);
        
        try {
            try {
                /* Get the required params. */
                final String password = request.getPassword();
                // Only a null password is rejected here, as MALFORMED_REQUEST, before the session
                // is touched; an empty string passes on to changePassword.
                if ( password == null ) {
                    failRequest(response, ErrorCode.MALFORMED_REQUEST,
                            "a password must be specified");
                    return response;
                }
                
                /* Encrypt the password. */
                final EncryptedData pwd = new EncryptedData(password);
                
                /* Attempt to change the password. */
                final GarrefenResult wr =
                    SessionUtil.changePassword( session, tuple.getID(), pwd );
                
                /* Handle the response. */
                if ( !wr.isError() ) {
                    // The password was wrapped in EncryptedData before changePassword; success
                    // needs no payload, so only the status is set.
                    response.setStatus( StatusCode.SUCCESS );
                }
                else {
                    // An error result gives FAILURE with CUSTOM_ERROR, and each entry of the error
                    // list is read as a Message whose text is added.
                    response.setStatus( StatusCode.FAILURE );
                    response.setError( ErrorCode.CUSTOM_ERROR );
                    final List errors = wr.getErrorMessages();
                    for (int k = 0; k < errors.size(); k++) {
                        final Message msg = (Message)errors.get(k);
                        response.addErrorMessage( msg.getMessage() );
                    }
                }
                
                return response;
            }
            catch(GarrefenException we) {
                // A GarrefenException from changePassword or the wrapping step becomes
                // CUSTOM_ERROR, carrying its message when one exists.
                response.setStatus( StatusCode.FAILURE );
                response.setError( ErrorCode.CUSTOM_ERROR );
                final String errmsg = we.getMessage();
                if ( errmsg!=null ) {
                    response.addErrorMessage( errmsg );
                }
                return response;
            }
        }
        finally {
            TRACE.exit1(METHOD);
        }
    }
    
    
    /**
     * Secret method used to test the selected user's selected password and 
     * determine whether or not it will satisfy policy.
     * 
     * @param request
     * @param response
     * @param tuple
     * @param session
     * @return the updated response
     */
    private ValidatePasswordResponse execValidatePassword(
            ValidatePasswordRequest request, ValidatePasswordResponse response,
            TypeInfo tuple, Session session )
    throws Spml2Exception {
        final String METHOD = "execValidatePassword";
        TRACE.entry1(METHOD);
        
        try {
            try {
                
                /* Get required vals. */
                final String password = request.getPassword();
                // A null password fails the request with the text of MALFORMED_REQUEST as its
                // message, before any lookup.
                if ( password == null ) {
                    failRequest(response, ErrorCode.MALFORMED_REQUEST.toString());
                    return response;
                }
        
                /* 
                 * 3. Look up the object, go ahead and set the status in the
                 * response.
                 */
                final String accountId = tuple.getID();
                // A null account ID is thrown and ends up as NO_SUCH_IDENTIFIER in the catch
                // below.
                if ( accountId == null ) 
                    throw( new GarrefenException() );
                else {
                    response.setStatus( StatusCode.SUCCESS );
        
                    final PersistentObject obj =
                            session.getObjectIfExists(tuple.getType(), accountId);
                    if ( obj instanceof WSUser ) {
                        // failed stays true unless all three lookups succeed: the effective policy
                        // for the "Lighthouse account", its "passwordPolicy" value, and a stored
                        // policy object of that name.
                        boolean failed = true;
                                
                        /* 
                         * 4. Look up the password policy that governs the
                         * user's Lighthouse account and validate the password
                         * against it.  Only the Lighthouse account and
                         * Lighthouse password are checked.
                         */
                        final WSUser user = (WSUser)obj;
                        
                        final PolicyManager pmgr = new PolicyManager( session );
                        
                        /* Get the effective policy for the Lighthouse account. */
                        final Policy lhPolicy = pmgr.getEffectivePolicy(
                                user, "Lighthouse account" );
                        if ( lhPolicy != null ) {
                            final String name = (String) pmgr.getPolicyValue( lhPolicy,
                                    user, "passwordPolicy" );
                            if ( name != null ) {
                                final Policy p = (Policy)
                                    session.getObjectIfExists( Type.POLICY, name );
                                if ( p != null ) {
                                    try {
                                        // Cleared before the check, so a PolicyViolation still
                                        // counts as having found a policy: the response keeps
                                        // SUCCESS and reports valid as false.
                                        failed = false;
                        
                                        /* Get the policy implementation */
                                        final PolicyImplementation pi =
                                                pmgr.getImplementation(p);
                        
                                        /* Check the password. */
                                        pi.check(
                                                p, password, user.toHashMap(false),
                                                user.getPasswordHistory(),
                                                "Lighthouse" );
                                        // valid is true only when check returns without throwing a
                                        // PolicyViolation.
                                        response.setValid( true );
                                    }
                                    catch (PolicyViolation pv) {
                                        response.setValid( false );
                                    }
                                }
                            }
                        }
                        
                        /* Make sure we found a policy. */
                        if ( failed ) {
                            // For example, an effective policy with no passwordPolicy value ends
                            // here with FAILURE, CUSTOM_ERROR and this message.
                            response.setStatus( StatusCode.FAILURE );
                            response.setError( ErrorCode.CUSTOM_ERROR );
                            response.addErrorMessage( "Could not find a policy for "+
                                    "either the account or the password." );
                        }
                    }
                    else {
                        // Reached both for non-user objects and for a missing object, since null
                        // is not a WSUser; both report UNSUPPORTED_IDENTIFIER_TYPE.
                        response.setStatus( StatusCode.FAILURE );
                        response.setError( ErrorCode.UNSUPPORTED_IDENTIFIER_TYPE );
                    }
                }
        
                return response;
            }
            catch(GarrefenException we) {
                response.setStatus( StatusCode.FAILURE );
                // Every GarrefenException in this block, including a null ID, is reported as
                // NO_SUCH_IDENTIFIER.
                response.setError( ErrorCode.NO_SUCH_IDENTIFIER );
                final String errmsg = we.getMessage();
                if ( errmsg!=null ) {
                    response.addErrorMessage( errmsg );
                }
                return response;
            }
        }
        finally {
            // Traces the exit on every return path, including the early failure returns inside the
            // nested try.
            TRACE.exit1(METHOD);
        }
    }
}
