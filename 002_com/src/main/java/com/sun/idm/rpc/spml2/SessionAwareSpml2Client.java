/*
 * SPML 2 client that carries a server session token across calls. Each outgoing request gets a
 * "session" operational name-value pair if a token is held. Each reply, including an error reply
 * carried inside an exception, can replace that token. login sends a ListTargetsRequest with
 * credentials; logout only forgets the token locally.
 */
package com.sun.idm.rpc.spml2;

import java.util.Random;

import org.openspml.v2.client.Spml2Client;
import org.openspml.v2.msg.spml.ExecutionMode;
import org.openspml.v2.msg.spml.ListTargetsRequest;
import org.openspml.v2.msg.spml.ListTargetsResponse;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.openspml.v2.util.Spml2Exception;
import org.openspml.v2.util.Spml2ExceptionWithResponse;
import org.openspml.v2.util.xml.ObjectFactory;
import org.openspml.v2.util.xml.OperationalNameValuePair;

public class SessionAwareSpml2Client extends Spml2Client {

    public static final String code_id =
        "$Id: SessionAwareSpml2Client.java,v 1.8 2008/11/05 21:56:41 devuser Exp $";

    /**
     * A single registrar instance is shared by all clients, but each constructor registers it
     * again with the shared ObjectFactory.
     */
    private static final ObjectFactory.ProfileRegistrar mDSMLRegistrar =
        new DSMLProfileRegistrar();

    /**
     * Null until a response carries a session value, and null again after logout. While it is
     * null, no session pair is sent.
     */
    private String _sessionToken;

    public SessionAwareSpml2Client(String url,
                            String httpUsername, String httpPassword) throws Spml2Exception {
        super(url, httpUsername, httpPassword);
        ObjectFactory.getInstance().register(mDSMLRegistrar);
    }

    /**
     * Builds a client without HTTP credentials.
     */
    public SessionAwareSpml2Client(String url) throws Spml2Exception {
        this(url,null,null);
    }

    protected void setSessionToken(Request req) {
        // Does nothing when no token is held.
        if (_sessionToken != null) {
            OperationalNameValuePair onvp = new OperationalNameValuePair("session", _sessionToken);
            req.addOpenContentElement(onvp);
        }
    }

    protected void refreshSessionToken(Response resp) {
        OperationalNameValuePair onvp = resp.findOperationalNVPByName("session");
        // If the response has no session pair, the token already held is kept.
        if (onvp != null) {
            _sessionToken = onvp.getValue();
        }
    }

    @Override
    public Response send(Request req) throws Spml2Exception, Spml2ExceptionWithResponse
    {
        // The token must be attached before sending, because the base class sends the request as
        // it is.
        setSessionToken(req);
        try {
            Response resp = super.send(req);
            refreshSessionToken(resp);
            return resp;
        } catch (Spml2ExceptionWithResponse e) {
            refreshSessionToken(e.getResponse());
            throw e;
        }
    }

    public ListTargetsResponse login(String username, String password)
        throws Spml2Exception, Spml2ExceptionWithResponse
    {
        // Builds a request id such as "rid[42]" from a random number between 0 and 9999, so two
        // calls can produce the same id.
        Random randomGenerator = new Random();
        int randomInteger = randomGenerator.nextInt(10000);
        String rid = "rid[" + randomInteger + "]";

        ListTargetsRequest ltr = new ListTargetsRequest(rid,
                                                        ExecutionMode.SYNCHRONOUS,
                                                        null);

        Util.addLoginInformation(ltr, username, password);

        Response resp = send(ltr);
        // Any other response type is turned into an exception that still carries the response.
        if (resp instanceof ListTargetsResponse) {
            return (ListTargetsResponse) resp;
        } else {
            throw new Spml2ExceptionWithResponse("Unexpected response type.", resp);
        }
    }

    /**
     * No request is sent to the server; later requests simply go out without a session pair.
     */
    public void logout() throws Spml2Exception, Spml2ExceptionWithResponse {
        _sessionToken = null;
    }    
}
