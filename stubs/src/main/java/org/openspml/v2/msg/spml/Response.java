/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

import org.openspml.v2.msg.XMLMarshaller;
import org.openspml.v2.util.Spml2Exception;

/** An SPML response: status, requestID, error and its error messages. */
public class Response extends Extensible {

    private StatusCode status;
    private String requestID;
    private ErrorCode error;
    private String[] errorMessage = new String[0];

    public Response() {
    }

    public Response(StatusCode status) {
        this.status = status;
    }

    public Response(String[] errorMessages, StatusCode status, String requestID, ErrorCode error) {
        this.status = status;
        this.requestID = requestID;
        this.error = error;
        if (errorMessages != null) {
            this.errorMessage = errorMessages.clone();
        }
    }

    public StatusCode getStatus() {
        return status;
    }

    public void setStatus(StatusCode status) {
        this.status = status;
    }

    public ErrorCode getError() {
        return error;
    }

    public void setError(ErrorCode error) {
        this.error = error;
    }

    public void addErrorMessage(String message) {
        String[] messages = new String[errorMessage.length + 1];
        System.arraycopy(errorMessage, 0, messages, 0, errorMessage.length);
        messages[errorMessage.length] = message;
        errorMessage = messages;
    }

    public String[] getErrorMessages() {
        return errorMessage.clone();
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String toXML(XMLMarshaller m) throws Spml2Exception {
        return m.marshall(this);
    }
}
