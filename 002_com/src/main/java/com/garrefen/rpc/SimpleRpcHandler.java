/*
 * Answers SOAP requests by turning the message's child elements into a flat argument object,
 * passing it to GenericMessageHandler, and writing the result map back as a SOAP envelope. The
 * two-argument doRequest does the shared work: it strips the noXml flag, replaces null-token
 * values and rewrites some arguments (answers XML into answer objects, loginUser's username into
 * accountId). It also routes listUsers through a searchObjects query and reshapes some results
 * into XML strings. formatResponse then turns the errors list into an "error" string, or adds
 * status "ok", and writes either one pipe-joined return string or one element per entry.
 */
package com.garrefen.rpc;

import com.garrefen.object.GenericObject;
import com.garrefen.object.QueryOptions;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;

import org.openspml.server.SOAPHandler;
import org.openspml.util.XmlElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A handler for incoming SOAP requests.  The request is
 *  run through the generic GenericMessageHandler handler for processing,
 *  but then additional adjustments are made to the arguments and results.
 *  In particular, the loginUser method passes the username as the account id.
 **/

public class SimpleRpcHandler implements SOAPHandler
{
    public static final String code_id = "$Id: SimpleRpcHandler.java,v 1.7 2008/11/05 21:56:53 user2 Exp $";

    /**
     * The only state held; every request on this object goes through this one handler.
     */
    GenericMessageHandler _handler = new GenericMessageHandler();

    //--------------------------------------------------------------------------
    //
    // SOAPHandler methods
    //
    //--------------------------------------------------------------------------

    public void init(ServletConfig config)
    {
    }

    public String doRequest(XmlElement envelope, XmlElement message) throws GarrefenException
    {
        String xmlResponse = null;

        // The message element's local name selects the function, and its namespace is reused for
        // the response element.
        String namespace = message.getNamespaceURI();
        String function = message.getLocalName();

        GenericObject args = new GenericObject();

        // Each child element becomes one argument, keyed by its local name, with its text content
        // as the value.
        XmlElement arg = message.getChildElement();
        while (arg != null) {
            args.put(arg.getLocalName(), arg.getContent());
            arg = arg.getNextElement();
        }

        // singleResult is removed before processing so it never reaches the handler. It only
        // chooses the response layout in formatResponse.
        boolean singleResult = args.getBoolean("singleResult");
        args.remove("singleResult");

        Map response = doRequest(function, args);

        // A null response map gives a null XML response.
        if (response != null)
            xmlResponse = formatResponse(namespace, function, response, singleResult);

        return xmlResponse;
    }

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    public Map doRequest(String function, GenericObject args) throws GarrefenException
    {
        Map response = null;

        // noXml is removed for the same reason; it only stops getUser results from being reshaped
        // into XML.
        boolean noXml = args.getBoolean("noXml");
        args.remove("noXml");

        // Turn values matching the null token into real nulls.
        args = filterNulls(args);

        // Nulls are filtered first, so the argument rewriting sees real nulls instead of the
        // token.
        kludgeArguments(function, args);

        if (function.equals("listUsers")) {
            response = listUsersRequest(args);
        }
        else {
            response = _handler.request(function, args);
        }

        if (response != null)
            response = kludgeResults(function, response, noXml);

        return response;
    }



    // Handle listUsers as a special case by translating it into
    // a searchObjects request and formatting the rows as XML.

    private Map listUsersRequest(GenericObject inputs) throws GarrefenException
    {
        Map response = null;

        // Turn this into a searchObjects request
        inputs.put("type", "User");

        String org = inputs.getString("organization");
        if (org != null) {
            QueryOptions ops = new QueryOptions();
            ops.addCondition("memberObjectGroup", org);
            inputs.put("conditions", ops);
        }

        // Request the role attribute

        List attributes = new ArrayList();
        // Only the role attribute is requested; the name is read from each result row below.
        attributes.add("role");
        inputs.put("attributes", attributes);

        // Run the search
        response = _handler.request("searchObjects", inputs);

        // Reformat results

        List result = (List)response.get("result");
        // The result list of maps is replaced by one XML string. A row named jdoe with role Admin
        // becomes <Row name='jdoe' role='Admin'/>, the role attribute is left out when the role is
        // null, and a missing name prints as "null".
        if (result != null) {
            StringBuffer b = new StringBuffer();
            b.append("<ListResult>\n");
            Iterator it = result.iterator();
            while (it.hasNext()) {
                Map obj = (Map)it.next();
                b.append("<Row name='");
                XmlUtil.escape(b, String.valueOf(obj.get("name")), '\'');
                b.append("'");
                Object role = obj.get("role");
                if (role != null) {
                    b.append(" role='");
                    XmlUtil.escape(b, role.toString(), '\'');
                    b.append("'");
                }
                b.append("/>\n");
            }
            b.append("</ListResult>\n");
            response.put("result", b.toString());
        }

        return response;
    }

    private GenericObject filterNulls(GenericObject inputs)
    {
        GenericObject filtered = inputs;

        // The "null" argument names the token, and any argument equal to it becomes a real null.
        // For example, null="#N" with email="#N" sets email to null. In the rebuilt object, values
        // that were already null are dropped, and without a "null" argument the inputs come back
        // unchanged.
        String nullToken = inputs.getString("null");
        if (nullToken != null) {

            inputs.remove("null");

            filtered = new GenericObject();
            Map flat = inputs.toMap();
            Iterator it = flat.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                String key = (String)entry.getKey();
                Object value = entry.getValue();
                if (nullToken.equals(value)) {
                    filtered.put(key, null);
                }
                else if (value != null) {
                    filtered.put(key, value);
                }
            }
        }
        return filtered;
    }

    private void kludgeArguments(String function, GenericObject args)
        throws GarrefenException
    {
        // Convert the XML answers parameter into a list of answer objects
        Object xml = args.getString("answers");
        // Answers are converted only for loginUser, createUser and updateUser. The raw string is
        // removed first, so if no valid answer elements are found, no answers argument remains.
        if (xml instanceof String &&
            (function.equals("loginUser") ||
             function.equals("createUser") ||
             function.equals("updateUser"))) {
            args.remove("answers");
            List answers = getAuthenticationAnswers((String)xml);
            if (answers != null)
                args.put("answers", answers);
        }

        if (function.equals("loginUser")) {
            // loginUser takes its account id from username; when username is missing the arguments
            // are left as they are.
            String username = (String)args.get("username");
            if (username != null) {
                args.remove("username");
                args.put("accountId", username);
            }
        }
    }

    private List getAuthenticationAnswers(String src) throws GarrefenException
    {
        List answers = null;
        if (src != null) {
            XmlUtil xu = XmlUtil.getDefault();
            // Each child of the root that has both an id attribute and text content becomes an
            // {id, answer} object. For example, <answers><answer id='q1'>blue</answer></answers>
            // yields one answer, and no valid children yields null.
            Document d = xu.parseString(src, false);
            Element root = d.getDocumentElement();
            for (Element e = XmlUtil.getChildElement(root); e != null; e= XmlUtil.getNextElement(e)) {
                String id = XmlUtil.getAttribute(e, "id");
                String text = XmlUtil.getContent(e);
                if (id != null && text != null) {
                    if (answers == null)
                        answers = new ArrayList();
                    GenericObject answer = new GenericObject();
                    answers.add(answer);
                    answer.put("id", id);
                    answer.put("answer", text);
                }
            }
        }
        return answers;
    }

    private Map kludgeResults(String function, Map results, boolean noXml)
    {
        Map actual = results;

        // The questions list is replaced in the same map by a single XML string.
        if (function.equals("getAuthenticationQuestions")) {

            // Replace the handler result for questions with a single
            // string containing the questions in XML format.
                
            List list = (List)results.get("questions");
            if (list != null) {
                results.remove("questions");
                String xml = getAuthenticationQuestions(list);
                if (xml != null)
                    results.put("questions", xml);
            }
        }
        else if (function.equals("getUser") && !noXml) {

            // Create a new results map with string values.
            actual = new HashMap();
            actual.put("sessionToken", results.remove("sessionToken"));

            Object o = results.get("errors");
            if (o != null) {
                actual.put("errors", o);
                results.remove("errors");
            }

            StringBuffer b = new StringBuffer();
            b.append("<User>\n");
            Iterator it = results.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                String name = (String)entry.getKey();
                Object value = entry.getValue();
                b.append("  <");
                b.append(name);
                b.append(">");
                if (value != null)
                    XmlUtil.addContent(b, value.toString());
                b.append("</");
                b.append(name);
                b.append(">\n");
            }
            b.append("</User>\n");

            actual.put("result", b.toString());
        }
        return actual;
    }

    private String getAuthenticationQuestions(List list)
    {
        String xml = null;
        if (list != null) {

            StringBuffer qbuf = new StringBuffer();
            qbuf.append("<questions>\n");

            // Entries that lack an id or a question are skipped; question text is added through
            // XmlUtil.addContent.
            for (int i = 0 ; i < list.size() ; i++ ) {
                GenericObject geo = (GenericObject)list.get(i);
                String id = geo.getString("id");
                String q = geo.getString("question");

                if (id != null && q != null) {
                    qbuf.append("<question id='");
                    qbuf.append(id);
                    qbuf.append("'>");
                    XmlUtil.addContent(qbuf, q);
                    qbuf.append("</question>\n");
                }
            }
            qbuf.append("</questions>\n");
            xml = qbuf.toString();
        }
        return xml;
    }

    private String formatResponse(String namespace, String function, Map response, boolean singleResult)
    {
        StringBuffer b = new StringBuffer();
        // When a namespace is present, the response element gets the ns1 prefix and declaration,
        // so getUser gives <ns1:getUserResponse ...>.
        b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
        b.append("<SOAP-ENV:Envelope\n");
        b.append("  xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'\n");
        b.append("  xmlns:xsi='http://www.w3.org/1999/XMLSchema-instance'\n");
        b.append("  xmlns:xsd='http://www.w3.org/1999/XMLSchema'>\n");
        b.append("<SOAP-ENV:Body>\n");
        b.append("  <");
        if (namespace != null)
            b.append("ns1:");
        b.append(function);
        b.append("Response\n");
        if (namespace != null) {
            b.append("    xmlns:ns1='");
            b.append(namespace);
            b.append("'\n");
        }
        b.append("    SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");

        // Replace the error list with a string, or mark the status as ok.

        if (response != null) {
            // This changes the caller's map: an errors list becomes an "error" string via
            // List.toString, and otherwise "status" is set to "ok".
            List errors = (List)response.get("errors");
            if (errors != null) {
                response.remove("errors");
                response.put("error", errors.toString());
            }
            else {
                response.put("status", "ok");
            }
        }

        if (response != null) {

            if (singleResult) {
                // Pack values into one string
                b.append("      <return xsi:type='xsd:string'>");
                // The packed form is sessionToken|status|error followed by |name:value for each
                // remaining entry. For example, {sessionToken:T, status:ok, result:X} gives
                // "T|ok||result:X", and missing values leave empty fields.
                Object s = response.get("sessionToken");
                if (s != null) b.append(s);
                b.append("|");
                s = response.get("status");
                if (s != null) b.append(s);
                b.append("|");
                s = response.get("error");
                if (s != null)
                    XmlUtil.addContent(b, s.toString());

                response.remove("sessionToken");
                response.remove("status");
                response.remove("error");
                Iterator it = response.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry)it.next();
                    String name = (String)entry.getKey();
                    Object value = entry.getValue();
                    b.append("|");
                    b.append(name);
                    b.append(":");
                    if (value != null)
                        XmlUtil.addContent(b, value.toString());
                }
                b.append("</return>\n");
            }
            else {
                // Otherwise every entry becomes its own element typed xsd:string, and a null value
                // leaves the element empty.
                Iterator it = response.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry)it.next();
                    String name = (String)entry.getKey();
                    Object value = entry.getValue();
                    b.append("      <");
                    b.append(name);
                    b.append(" xsi:type='xsd:string'>");
                    if (value != null)
                        XmlUtil.addContent(b, value.toString());
                    b.append("</");
                    b.append(name);
                    b.append(">\n");
                }
            }
        }
        b.append("  </");
        if (namespace != null)
            b.append("ns1:");
        b.append(function);
        b.append("Response>\n");
        b.append("</SOAP-ENV:Body>\n");
        b.append("</SOAP-ENV:Envelope>\n");
        return b.toString();
    }

}
