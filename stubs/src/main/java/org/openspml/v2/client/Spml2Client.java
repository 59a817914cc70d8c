/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.openspml.v2.msg.Marshallable;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.transport.Soap;
import org.openspml.v2.util.Spml2Exception;
import org.openspml.v2.util.Spml2ExceptionWithResponse;
import org.openspml.v2.util.xml.ReflectiveXMLMarshaller;

/** Sends SPML 2.0 requests to a provider over SOAP 1.1 and HTTP. */
public class Spml2Client {

    private final URL url;
    private final String user;
    private final String password;

    public Spml2Client(String url, String user, String password) throws Spml2Exception {
        try {
            this.url = new URL(url);
        } catch (IOException e) {
            throw new Spml2Exception("Bad provider URL " + url, e);
        }
        this.user = user;
        this.password = password;
    }

    /** Sends the request and returns the provider's response; a failed one is thrown with it. */
    public Response send(Request request) throws Spml2Exception {
        byte[] body = Soap.wrap(request.toXML(new ReflectiveXMLMarshaller())).getBytes(StandardCharsets.UTF_8);
        Marshallable answer;
        try {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            c.setRequestProperty("SOAPAction", "\"\"");
            if (user != null) {
                String auth = user + ":" + (password != null ? password : "");
                c.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
            }
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            if (in == null) {
                throw new Spml2Exception("HTTP " + c.getResponseCode() + " from " + url);
            }
            try {
                answer = Soap.unwrap(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new Spml2Exception("Cannot reach " + url, e);
        }
        if (!(answer instanceof Response)) {
            throw new Spml2Exception("The provider did not answer with a response.");
        }
        Response response = (Response) answer;
        if (response.getStatus() == StatusCode.FAILURE) {
            String[] messages = response.getErrorMessages();
            throw new Spml2ExceptionWithResponse(messages.length > 0 ? messages[0] : String.valueOf(response.getError()), response);
        }
        return response;
    }
}
