package com.garrefen.rpc;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GenericObject;
import com.garrefen.object.GarrefenResult;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.util.List;

/**
 * Implements password sync by issuing the login, password sync
 * and logout requests directly.
 *
 */

public class DirectPasswordSync extends AbstractPasswordSync
{
    public static final String code_id =
            "$Id: DirectPasswordSync.java,v 1.7 2008/11/05 21:56:53 jdoe Exp $";

    private GenericMessageHandler _handler = new GenericMessageHandler();

    public DirectPasswordSync() {
    }

    /**
     * Runs login, password sync and logout in that order. The errors of all three responses are
     * added to one result.
     */
    @Override
    public GarrefenResult doPasswordSync(GenericObject parameterObject) throws GarrefenException {

        // Build a GarrefenResult for this operation.
        GarrefenResult result = new GarrefenResult();

        // Decrypt the password.
        decryptParameter(parameterObject, "password");

        // Try to log in.

        GenericObject response = _handler.request("loginUser", parameterObject);

        // A missing token ends the sync after only the login outcome is recorded.
        Object sessionToken = response.get("sessionToken");

        // Assimilate results
        addErrors(result, response);

        if (sessionToken == null) {
            // Assume login failed.
            return result;
        }

        // Actually set the password.
        parameterObject.put("sessionToken", sessionToken);

        // Handle Windows-style encryption.
        if (parameterObject.containsKey("resourcePasswordLength")) {
            // Applies only when a resourcePasswordLength parameter is present.
            fixWindowsEncryption(parameterObject, "resourcePassword");
        }

        // Adapt encrypted variable.
        Object encryptedObject = parameterObject.get("resourcePassword");
        String encodedData = null;
        if (encryptedObject != null) {
            if (encryptedObject instanceof EncryptedData) {
                encodedData = ((EncryptedData)encryptedObject).toString();
            }
            if (encryptedObject instanceof String) {
                encodedData = (String)encryptedObject;
            }
        }
        // Overwrites the decrypted login password with the resource password for the sync request.
        // It becomes an empty string when the resource password is absent or of another type.
        parameterObject.put("password", (encodedData != null) ? encodedData : new String());

        response = _handler.request("syncUserPassword", parameterObject);

        // Assimilate results
        addErrors(result, response);

        // Log out.
        response = _handler.request("logoutUser", parameterObject);

        // Assimilate results
        addErrors(result, response);

        // Return the result object.
        return result;

    }

    /**
     * Adds the errors of a handler response to the result.
     */
    private void addErrors(GarrefenResult result, GenericObject response) {
        List errors = response.getList("errors");
        if (errors != null) {
            for (int i = 0; i < errors.size(); i++)
                result.addError(new Message(errors.get(i).toString()));
        }
    }

}
