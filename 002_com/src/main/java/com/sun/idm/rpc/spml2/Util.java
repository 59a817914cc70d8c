package com.sun.idm.rpc.spml2;

import com.garrefen.rpc.GenericMessageHandler;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.openspml.message.SpmlResponse;
import org.openspml.util.SpmlException;
import org.openspml.util.XmlElement;
import org.openspml.util.XmlParser;
import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.msg.spml.ListTargetsRequest;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.profiles.dsml.DSMLValue;
import org.openspml.v2.util.xml.OperationalNameValuePair;
import org.w3c.dom.Document;

/**
* Util.java
*
* Collection of utilities and helper methods for the RPC package.
*
*/

public class Util {
    /**
     * Version-control identifier string; nothing in this class reads it.
     */
    public static final String code_id = "$Id: Util.java,v 1.11 2008/11/05 21:56:41 jsmith Exp $";
    /**
     * Operational attribute names read by getSession and written by addLoginInformation; they must
     * stay in step.
     */
    public static final String NVP_SESSION_TOKEN = "session";
    public static final String NVP_ACCOUNT = "accountId";
    public static final String NVP_PASSWORD = "password";
    public static final String NVP_OBJECTCLASS = "objectclass";

    /**
     * Remove every line containing an XML declaration and join the rest.
     */
    public static String removeXmlHeader(String xml) {
        // Empty lines are skipped and the kept lines are joined with no separator, so all newlines
        // are lost. Any line containing "<?xml" is dropped whole, along with anything else on that
        // line.
        StringTokenizer st = new StringTokenizer(xml, "\n");
        StringBuffer result = new StringBuffer();
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            if (line.indexOf("<?xml") == -1)
                result.append(line);
        }
        return result.toString();
    }

    /**
     * Parse the XML data in a SOAP Body element and create
     * a SpmlResponse object.
     */
    public static SpmlResponse parseResponse(String xml) throws SpmlException {
        SpmlResponse response = null;
        Document d = XmlParser.parse(xml, false);
        XmlElement envelope = new XmlElement(d.getDocumentElement());
        XmlElement re = null;
        // A root that is not a SOAP Envelope is taken as the bare SPML response itself.
        if (!envelope.getLocalName().equals("Envelope"))
            re = envelope;
        else {

            XmlElement body = envelope.getChildElement("Body");
            // An Envelope without a Body leaves re null, so the method returns null instead of
            // throwing.
            if (body != null) {
                // Only the first child element of Body is parsed; any further children are
                // ignored.
                re = body.getChildElement();

                // human-readable error via soap
                String tag = re.getLocalName();
                // A SOAP fault becomes an SpmlException. Its faultstring is preferred, then its
                // faultcode, then a fixed message.
                if (tag.equals("Fault")) {
                    XmlElement fs = re.getChildElement("faultstring");
                    if (fs != null)
                        throw new SpmlException(fs.getContent());

                    fs = re.getChildElement("faultcode");
                    if (fs != null)
                        throw new SpmlException(fs.getContent());

                    throw new SpmlException("<soap:Fault> received");
                }
            }
        }

        if (re != null)
            response = SpmlResponse.parseResponse(re);

        return response;
    }

    /**
     * Retrieve a session that will be used to service the Request.
     *
     * A valid session will be one of the following -
     *
     *     1) session NVP element in Request OperationalAttributes
     *
     *     2) accountId and password NVPs in ListTargetRequest
     *        OperationalAttributes
     *
     *     3) the default session from GenericMessageHandler
     *
     */
    public static Session getSession(Request req) throws GarrefenException {
        Session s = null;

        // A session token, when present, decides alone: its lookup result is returned even if
        // null, with no fallback to credentials or the default session.
        String value = getOperationalNVPValue(req, NVP_SESSION_TOKEN);
        if (value != null) {

            s = GenericMessageHandler.getSession(value);

        } else {

            if (req instanceof ListTargetsRequest) {
                ListTargetsRequest ltr = (ListTargetsRequest) req;

                String accountId = getOperationalNVPValue(ltr, NVP_ACCOUNT);
                String password = getOperationalNVPValue(ltr, NVP_PASSWORD);

                // Both accountId and password are required; either one alone is ignored and the
                // default session is used.
                if ((accountId != null) && (password != null)) {
                    EncryptedData ep = new EncryptedData(password);
                    s = SessionFactory.getSession(accountId, ep);
                }
            }

            // Also reached when the credential lookup returns null, so a failed login falls
            // through to the default session.
            if (s == null) {
                s = GenericMessageHandler.getSession(null);
            }
        }

        return s;
    }

    /**
     * @param req The request to examine
     * @param attrName The name of the attribute to find
     * @return The value of the OperationalAttribute, as a string.
     */
    public static String getOperationalNVPValue(Request req, String attrName) {
        OperationalNameValuePair onvp = req.findOperationalNVPByName(attrName);
        String value = null;
        // Returns null when no pair has this name.
        if (onvp != null)
            value = onvp.getValue();
        return value;
    }

    /**
     * Retrieve all OperationalNameValue pairs from data.
     * @param data The object from which to extract the data.
     * @param regex The regex expression to use for matching names
     * (null to match all)
     * @return a a map of name=value from the OperationalNameValue pairs of data.
     */
    public static Map getMapFromOperationalNVPs(Extensible data, String regex) {

            // Null data yields an empty map, never null. Pairs with the same name overwrite in
            // order, so the last one wins.
            Map result = new HashMap();
            if (data == null)
                    return result;

                OpenContentElement els[] = data.getOpenContentElements();
                if (els != null) {
                    for (int k = 0; k < els.length; k++) {
                            OpenContentElement el = els[k];
                            if (el instanceof OperationalNameValuePair) {
                                OperationalNameValuePair nvp = (OperationalNameValuePair) el;
                                String name = nvp.getName();
                                if (regex == null) {
                                    result.put(name, nvp.getValue());
                                } else if (name.matches(regex)) {
                                    result.put(name, nvp.getValue());
                            }
                        }
                    }
                }
                return result;
    }

    /**
     * Retrieve all OperationalNameValuePairs from data whose name
     * begins with prefix.
     *                <OperationalAttributes>
                        <OperationalAttribute name="accountAttribute:__NAME__"
                                values="..." />
                          ...
                     </OperationAttributes>
                     In this example, the prefix would be: "accountAttribute:"
                     
     *           
     * @param data The object from which to extract the data
     * @param prefix The prefix to match
     * 
     * @param replacePrefix Remove the prefix from the return attributes
     * 
     * @return a map of name=value from all OperationalNameValuePairs
     * of data
     */
    public static Map getPrefixedMapFromOperationalNVPs(Extensible data, String prefix, boolean replacePrefix) {

        Map result = new HashMap();
        if (data == null)
            return result;

        OpenContentElement els[] = data.getOpenContentElements();
        if (els != null) {
            // With a null prefix every pair is returned under its full name, and replacePrefix has
            // no effect.
            int prefixLen = (prefix != null) ? prefix.length() : 0;
            for (int k = 0; k < els.length; k++) {
                OpenContentElement el = els[k];
                if (el instanceof OperationalNameValuePair) {
                    OperationalNameValuePair nvp = (OperationalNameValuePair) el;
                    String name = nvp.getName();
                    if (prefix == null) {
                        result.put(name, nvp.getValue());
                    } else if (name.startsWith(prefix)) {
                        if (replacePrefix) {
                            // For example, "accountAttribute:__NAME__" with prefix
                            // "accountAttribute:" is stored as "__NAME__".
                            name = name.substring(prefixLen);
                        }
                        result.put(name, nvp.getValue());
                    }
                }
            }
        }

        return result;
    }
    
    /**
     * Strips the prefix by default.
     */
    public static Map getPrefixedMapFromOperationalNVPs(Extensible data, String prefix) {
        return getPrefixedMapFromOperationalNVPs(data, prefix, true);
    }

    
    /**
     * Retrieve all OperationalNameValuePairs from data.
     * @param data The object from which to extract the data.
     * @return a map of name=value from all OperationalNameValuePairs
     * of data
     */
    public static Map getMapFromOperationalNVPs(Extensible data) {
        
        
        return getMapFromOperationalNVPs(data, null);
    }

    /**
         * Retrieve all OperationalNameValuePairs from data.
         * @param extensible The object from which to extract the data.
         * @return a list of the values of each OperationalNameValuePairs
         * of data
     */
    public static List getListOfValuesFromOperationalNVPs(Extensible extensible, String regex) {
        Map map = getMapFromOperationalNVPs(extensible, regex);

        // Values come back in HashMap order, not document order; same-named pairs have already
        // collapsed to the last value.
        return new ArrayList(map.values());
    }

    /**
     * Adds an OperationalNameValuePair to an Extensible object
     * @param ext The object to add the OperationalNameValue pair to.
     * @param name The name to add
     * @param value The value of the name
     */
    public static void addOperationalNVP(Extensible ext, String name, String value) {

        OperationalNameValuePair nvp = new OperationalNameValuePair(name, value);
        ext.addOpenContentElement(nvp);
    }

    /**
     * Adds login information to a Request
     * @param req The request to add operational data to
     * @param accountId The accountId to use
     * @param password The password to use
     */
    public static void addLoginInformation(Request req, String accountId, String password) {
        // Uses the same names getSession reads from a ListTargetsRequest.
        addOperationalNVP(req, Util.NVP_ACCOUNT, accountId);
        addOperationalNVP(req, Util.NVP_PASSWORD, password);
    }

    /**
     * Keeps list order; an empty list gives an empty array. Every element must be a String, or the
     * cast throws.
     */
    public static DSMLValue[] createDSMLValueArrayFromList(List listOfStringValues) {
        List listOfDSMLValues = new ArrayList();

        for (int k = 0; k < listOfStringValues.size(); k++) {
            String s = (String) listOfStringValues.get(k);
            listOfDSMLValues.add(new DSMLValue(s));
        }

        return (DSMLValue[]) listOfDSMLValues.toArray(new DSMLValue[listOfDSMLValues.size()]);
    }

}
