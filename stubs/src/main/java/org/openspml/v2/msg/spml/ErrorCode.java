/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */

package org.openspml.v2.msg.spml;

import org.openspml.v2.util.EnumeratedType;

/** Why a request failed. */
public class ErrorCode extends EnumeratedType {

    public static final ErrorCode MALFORMED_REQUEST = new ErrorCode("malformedRequest");
    public static final ErrorCode UNSUPPORTED_OPERATION = new ErrorCode("unsupportedOperation");
    public static final ErrorCode UNSUPPORTED_IDENTIFIER_TYPE = new ErrorCode("unsupportedIdentifierType");
    public static final ErrorCode NO_SUCH_IDENTIFIER = new ErrorCode("noSuchIdentifier");
    public static final ErrorCode CUSTOM_ERROR = new ErrorCode("customError");
    public static final ErrorCode NO_SUCH_REQUEST = new ErrorCode("noSuchRequest");
    public static final ErrorCode UNSUPPORTED_PROFILE = new ErrorCode("unsupportedProfile");
    public static final ErrorCode INVALID_IDENTIFIER = new ErrorCode("invalidIdentifier");
    public static final ErrorCode ALREADY_EXISTS = new ErrorCode("alreadyExists");

    private ErrorCode(String token) {
        super(token);
    }
}
