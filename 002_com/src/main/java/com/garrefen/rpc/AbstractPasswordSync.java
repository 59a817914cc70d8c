/*
 * Abstract base for password-sync handlers: subclasses implement doPasswordSync, and the protected
 * helpers rewrite named entries of a GenericObject in place. The helpers switch a value between
 * EncryptedData and clear text, and can trim a value to a companion length entry. assimilateResult
 * copies the errors, messages and data items of a GarrefenResult into a response object under
 * fixed keys.
 */
package com.garrefen.rpc;

import com.garrefen.object.GenericObject;
import com.garrefen.object.ResultItem;
import com.garrefen.object.GarrefenResult;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractPasswordSync
{
    public static final String code_id = "$Id: AbstractPasswordSync.java,v 1.8 2008/11/05 21:56:53 devuser Exp $";

    public abstract GarrefenResult doPasswordSync(GenericObject params)
        throws GarrefenException;

    /**
     * Replaces the named entry with its clear text. A String value is first parsed into
     * EncryptedData and an EncryptedData value is used as is. A value of any other type is left
     * unchanged. Decryption failures propagate as GarrefenException.
     */
    protected void decryptParameter(GenericObject parameterObject, String parameterName)
        throws GarrefenException
    {
        Object encryptedObject = parameterObject.get(parameterName);
        EncryptedData encryptedData = null;
        if (encryptedObject == null) { // fall back to the string form of the parameter
            String encodedString = parameterObject.getString(parameterName);
            encryptedData = new EncryptedData();
            encryptedData.fromString(encodedString);
        } else if (encryptedObject instanceof String) {
            encryptedData = new EncryptedData();
            encryptedData.fromString((String)encryptedObject);
        } else if (encryptedObject instanceof EncryptedData) {
            encryptedData = (EncryptedData)encryptedObject;
        }
        if (encryptedData != null) {
            String clrtxtParam = encryptedData.decryptToString();
            parameterObject.put(parameterName, clrtxtParam);
        }
    }

    /**
     * Inverse of decryptParameter: the clear-text string is wrapped in a new EncryptedData under
     * the same name, and a missing value leaves the object untouched.
     */
    protected void encryptParameter(GenericObject parameterObject, String parameterName)
    {
        String clrtextPassword = parameterObject.getString(parameterName);
        if (clrtextPassword != null) {
            EncryptedData enParam = new EncryptedData(clrtextPassword);
            parameterObject.put(parameterName, enParam);
        }
    }

    /**
     * After decrypting, trims the value to the byte count in the companion entry named
     * parameterName plus "Length". For example, "passwordLength" = "8" keeps the first 8 bytes of
     * the default-charset encoding and then drops the length entry. A non-numeric length makes
     * Integer.parseInt throw NumberFormatException.
     */
    protected void decryptWindowsParameter(GenericObject parameterObject, String parameterName)
        throws GarrefenException
    {
        decryptParameter(parameterObject, parameterName);
        String parameterLengthName = parameterName + "Length";
        String plntxtWinParameter = parameterObject.getString(parameterName);
        String winParameterLength = parameterObject.getString(parameterLengthName);
        if (plntxtWinParameter != null) {
            if (winParameterLength != null) {
                String plntxtJavaParameter = new String (plntxtWinParameter.getBytes(), 0, Integer.parseInt(winParameterLength));
                if (plntxtJavaParameter != null) {
                    parameterObject.put(parameterName, plntxtJavaParameter);
                    parameterObject.remove(parameterLengthName);
                }
            } else
                parameterObject.put(parameterName, plntxtWinParameter);
        }
    }

    /**
     * The order matters: the value must be clear text and trimmed before encryptParameter rewraps
     * it, so the entry ends as EncryptedData.
     */
    protected void fixWindowsEncryption(GenericObject parameterObject, String parameterName)
        throws GarrefenException
    {
        decryptWindowsParameter(parameterObject, parameterName);
        encryptParameter(parameterObject, parameterName);
    }

    /**
     * Non-error messages are gathered into one list under "messages". Items whose type is null or
     * "data" are copied under their own name, but only when both name and value are non-null.
     */
    protected void assimilateResult(GarrefenResult result, GenericObject response, Locale locale)
    {
        List errors = result.getErrors(locale);
        if (errors != null)
            response.put("errors", errors);
        List messages = null;
        List items = result.getResults();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ResultItem item = (ResultItem)items.get(i);
                if ((item.isMessage()) && (!item.isError())) {
                    if (messages == null)
                        messages = new ArrayList();
                    messages.add(item.getMessageText(locale));
                } else if ((item.getType() == null) || (item.getType().equals("data"))) {
                    String name = item.getName();
                    Object value = item.getValue();
                    if ((name != null) && (value != null)) {
                        // Prefixing keeps a data item from overwriting a reserved key; for
                        // example, an item named "errors" is stored as "resulterrors".
                        if (isReservedResponseName(name))
                            name = "result" + name;
                        response.put(name, item.getValue());
                    }
                }
            }
        }
        if (messages != null)
            response.put("messages", messages);
    }

    private boolean isReservedResponseName(String name)
    {
        return ((name.equals("session")) ||
            (name.equals("errors")) || 
            (name.equals("messages")) || 
            (name.equals("pending")));
    }
}
