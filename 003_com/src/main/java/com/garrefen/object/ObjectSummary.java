package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <p>
 * ObjectSummary serializes attributes into a summary text string and parses
 * them back.
 * </p>
 * 
 * Format:
 * 
 * <pre>
 *    &lt;!-- name1=&quot;value1|value2|...&quot; name2=&quot;value3&quot; ... --&gt;
 *    &lt;UserForm ...&gt;
 * </pre>
 */
public class ObjectSummary {
    public static final String code_id = "$Id: ObjectSummary.java,v 1.10 2008/11/05 21:58:49 devuser2 Exp $";

    private static final String CLASS = "com.garrefen.object.ObjectSummary";
	private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Unpack a summary and create it as a collection of attributes. Summary is
     * of the form:
     * 
     * <pre>
     *    name1=&quot;value1|value2|value3&quot; name2=&quot;value1a|value2a&quot;
     * </pre>
     */
    public static WSAttributes unpack(String summary) {
        WSAttributes atts = null;
        if (summary != null) {
            StringBuffer name = new StringBuffer();
            StringBuffer value = new StringBuffer();
            int len = summary.length();
            // The loop has no increment step. Each pass moves i forward because the name loop
            // always consumes at least one character, so any input, even malformed input, ends the
            // loop.
            for (int i = 0; i < len;) {
                /* Heads an attribute, zero out for new one */
                char ch = '\0';
                name.setLength(0);
                value.setLength(0);
                /* Skip white space */
                for (; i < len; i++) {
                    ch = summary.charAt(i);
                    if (Character.isWhitespace(ch)) {
                        continue;
                    }
                    break;
                }
                /* Read the name up to the equals sign */
                while (i < len) {
                    ch = summary.charAt(i++);
                    if (ch == '=') {
                        break;
                    }
                    name.append(ch);
                }
                if (name.length() > 0) {
                    /* Skip the opening quote */
                    i++;
                    if (atts == null) {
                        atts = new WSAttributes();
                    }
                    String nameStr = name.toString().intern();
                    /* Values of these attributes are interned */
                    boolean internValue = false;
                    // Values of these five attributes are interned, so repeated values across many
                    // unpacked summaries share one String instance. Other values are new strings
                    // each time.
                    if (nameStr.equals(Attribute.MEMBER_OBJECT_GROUPS.toString())
                            || nameStr.equals(Attribute.SUMMARY_PROVISIONING_LEVEL.toString())
                            || nameStr.equals(Attribute.SUMMARY_RESOURCES.toString())
                            || nameStr.equals(Attribute.ROLE.toString())
                            || nameStr.equals(Attribute.SUMMARY_DISABLED.toString())) {
                        
                        internValue = true;
                        
                    }
                    WSAttribute att = new WSAttribute(nameStr);
                    // The attribute is stored before any values are read, so a name with no values
                    // is still kept. For example, "foo", "foo=" and name="" each produce an
                    // attribute that has no values.
                    atts.put(att);

                    /* Add any escaped or separated values */
                    boolean escape = false;

                    while (i < len) {
                        ch = summary.charAt(i++);
                        // A backslash makes the next character literal. This lets a value carry
                        // '"', '|', '\' and the '-' of an escaped "--", so packValue("a--b")
                        // writes a\-\-b and this loop reads it back as a--b.
                        if (escape) {
                            value.append(ch);
                            escape = false;
                            continue;
                        }
                        if (ch == '\\') {
                            escape = true;
                            continue;
                        }
                        if (ch == '"') {
                            break;
                        }
                        // Empty segments are dropped here, so "a||b" gives the two values a and b,
                        // and a lone "|" gives none. unpackAttr keeps such empty strings instead.
                        if (ch == '|') {
                            if (value.length() > 0) {
                                if (internValue) {
                                    att.add(value.toString().intern());
                                } else {
                                    att.add(value.toString());
                                }
                                value.setLength(0);
                            }
                            continue;
                        }
                        value.append(ch);
                    }
                    // This flushes the last value. It also runs when the closing quote is missing
                    // and the input simply ends.
                    if (value.length() > 0) {
                        if (internValue) {
                            att.add(value.toString().intern());
                        } else {
                            att.add(value.toString());
                        }
                        value.setLength(0);
                    }
                }
            }
        }
        // The result is null only when summary is null or holds no name at all, for example "" or
        // "=". Callers must handle null as well as attributes that have no values.
        return atts;
    }

    /**
     * Get the summary from the XML and unpack it as a bunch of attributes
     * 
     * @param xml the object, which has the summary embedded at the front
     * @return the unpacked attributes
     */
    public static WSAttributes unpackSummaryFromObject(String xml) {
        WSAttributes atts = null;

        String summary = findSummaryText(xml);
        if (summary != null) {
            atts = unpack(summary);
        }

        return atts;
    }

    /**
     * Pack 'message' as described by a MSGID and list of parameter message
     * keys.
     * 
     * @param message The Message object to pack.
     * 
     * @return A String object containing the packed Message.
     */
    public static String packMessage(Message message) {
        String packedMessage = null;
        if (message != null) {
            StringBuffer sb = new StringBuffer();
            // pack "id" attribute
            packAttr(sb, "id", message.getId());
            // pack "params" attribute
            Object[] params = message.getParameters();
            // Empty parameters are left out, so an unpacked message gets no setParameters call
            // rather than an empty array.
            if (params != null && params.length > 0) {
                packAttr(sb, "params", Arrays.asList(params));
            }
            packedMessage = sb.toString();
        }
        return packedMessage;
    }

    /**
     * Unpack a message packed by packMessage.
     * 
     * @param packedMessage a packed message generated by packMessage
     * 
     * @return A Message object or null
     */
    public static Message unpackMessage(String packedMessage) {
        Message msg = null;
        String msgId = null;
        Object[] msgParms = null;

        WSAttributes wsattrs = unpack(packedMessage);

        // Get the message string from WSAttributes object.
        if (wsattrs != null) {
            // message id
            msgId = wsattrs.getValueAsString("id");
        }

        if (msgId != null) {
            msg = new Message(msgId);

            // params attribute
            WSAttribute attrParm = wsattrs.get("params");
            if (attrParm != null) {
                // A parameter list may come back as a List or as a single value, and both are
                // turned into an array.
                Object stdValue = attrParm.getStandardValue();
                if (stdValue instanceof List) {
                    List listParms = (List) stdValue;
                    msgParms = new Object[listParms.size()];
                    listParms.toArray(msgParms);
                } else {
                    msgParms = new Object[] { stdValue };
                }
                if (msgParms != null) {
                    msg.setParameters(msgParms);
                }
            }

        }
        return msg;
    }
    
    /**
     * Look for the summary text in the XML
     * @param xml XML containing, perhaps text
     * @return String summary text or null if no summary is returned
     */
    public static String findSummaryText(String xml) {
		String METHOD = "findSummaryText";
		TRACE.entry1(METHOD);

        String summary = null;
    	TRACE.variable3(METHOD, "xml", xml);
        int len = Util.length(xml);
    	TRACE.variable3(METHOD, "len", len);

        final String XML_COMMENT_START = "<!--";
        final String XML_COMMENT_STOP = "-->";

        if (len > 0) {
        	/*  
        	 * This code is only looking at the first comment block
        	 */
            int posFirstComment = xml.indexOf(XML_COMMENT_START);
        	TRACE.variable3(METHOD, "posFirstComment", posFirstComment);
            if (posFirstComment > -1) {
                // The search for "-->" starts after the opening marker, so an earlier "-->" cannot
                // end the summary. "<!-- a=\"1\" --><X/>" yields " a=\"1\" ", whose surrounding
                // spaces unpack skips. A comment that is never closed yields null.
                int posCloseComment = xml.indexOf(XML_COMMENT_STOP, posFirstComment + XML_COMMENT_START.length());
                if (posCloseComment > -1) {
                    int posTextStart = posFirstComment + XML_COMMENT_START.length();
                    summary = xml.substring(posTextStart, posCloseComment);
                    // copy so it does not share the backing array of xml
                    summary = new String(summary);
                }
            } else {
                // no comment: use the text only if it has no closing tag </ or quick-close tag />
                final String XML_ELEMENT_CLOSE_TAG_START = "</";
                final String XML_ELEMENT_QUICK_CLOSE_TAG = "/>";
                // Without a comment, the whole text counts as a summary only if it has neither
                // "</" nor "/>". This accepts a bare packed string such as packMessage output, and
                // it returns null for ordinary XML.
                int posCloseTagStart = xml.indexOf(XML_ELEMENT_CLOSE_TAG_START);
                int posQuickCloseTag = xml.indexOf(XML_ELEMENT_QUICK_CLOSE_TAG);
            	TRACE.variable3(METHOD, "posCloseTagStart", posCloseTagStart);
            	TRACE.variable3(METHOD, "posQuickCloseTag", posQuickCloseTag);
                if ( posCloseTagStart < 0 &&
                     posQuickCloseTag < 0  ) {
                    // pure text
                    summary = xml;
                }
            }
        }
        TRACE.exit1(METHOD, summary);               
        
        return summary;
    }

    // --------------------------------------------------------------------
    //
    // Utility methods for packing attributes into a string
    //
    // --------------------------------------------------------------------
    public static void packValue(StringBuffer sb, String value) {
        if (value != null) {
            int len = value.length();
            // protect quote, slash, pipe and comment marks
            char lastSeen = '\0';
            for (int i = 0; i < len; i++) {
                char ch = value.charAt(i);

                // '"', '|' and '\' are always escaped. '-' is escaped only when it sits next to
                // another '-', so "a-b" passes through unchanged but "a--b" becomes a\-\-b. This
                // keeps "--" and "-->", which XML forbids inside a comment, out of the packed
                // text.
                if ((ch == '"' || ch == '|' || ch == '\\')
                        || (ch == '-' && ((lastSeen == '-') || (i + 1 < len && value.charAt(i + 1) == '-')))) {

                    sb.append('\\');
                }
                sb.append(ch);
                // lastSeen holds the raw character, not the escaped output, so in "---" every dash
                // is escaped.
                lastSeen = ch;
            }
        }
    }

    public static String unpackValue(String value) {
        StringBuffer sb = new StringBuffer();
        if (value != null) {
            int len = value.length();
            for (int i = 0; i < len; i++) {
                char ch = value.charAt(i);
                // A backslash is removed only before one of the four characters that packValue
                // escapes. Any other backslash, including a trailing one, is kept as is, and a
                // null value gives "".
                if (ch == '\\') {
                    if (i + 1 < len) {
                        char next = value.charAt(i + 1);
                        if (next == '"' || next == '|' || next == '\\' || next == '-') {
                            ch = next;
                            i++;
                        }
                    }
                }
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public static void packAttr(StringBuffer sb, WSAttribute attr) {
        String name = attr.getName();
        // An attribute with no name or no values writes nothing, so it disappears from a pack and
        // unpack round trip.
        if (Util.length(name) > 0) {
            AttributeValues val = attr.getAttrValues();
            if (val != null && val.size() >= 1) {
                sb.append(" ");
                sb.append(name);
                sb.append("=\"");
                packValue(sb, val.getAsString(0));
                for (int i = 1; i < val.size(); i++) {
                    sb.append("|");
                    packValue(sb, val.getAsString(i));
                }
                sb.append("\"");
            }
        }
    }

    /**
     * Separates the attribute name from the quoted value.
     */
    private static Pattern EQUALS_PATTERN = Pattern.compile("=\"");

    /**
     * Unpack the string back into a WSAttribute. This method assumes that the
     * input String is structured in the following manner:
     * 
     * <pre>
     *    attributeName="att|val|ues"
     *    attributeName="attributeValue"
     * </pre>
     * 
     * and similar.
     * 
     * @param packed reversal of packAttr
     * @return the filled in WSAttribute
     */
    public static WSAttribute unpackAttr(CharSequence packed) {
        WSAttribute result = null;

        // split the String into the name and the value.

        String[] fields = EQUALS_PATTERN.split(packed);
        String attrName = null;
        String valueString = null;

        if (fields != null && fields.length == 2) {
            // The name is taken as it stands, including any leading space that packAttr writes
            // before it.
            attrName = fields[0];
            valueString = fields[1];

            // Take the closing quotation mark off.
            if (valueString != null && valueString.length() > 0) {
                // The last character is removed without checking it, on the assumption that it is
                // the closing quote.
                valueString = valueString.substring(0, valueString.length() - 1);
            }

            // Break up the values into the plural string list.
            List<String> valueList = new ArrayList<String>();

            // Split the value string at each pipe symbol that is not
            // backslash escaped. The rest of the value string after the
            // last such pipe is the last value.

            if (valueString != null) {

                // fromIndex and pipeIndex are indexes into the value string.
                int fromIndex = 0;
                int pipeIndex = valueString.indexOf("|", fromIndex);

                while (pipeIndex >= 0) {

                    // Unlike unpack, empty values are kept here: "|a" gives "" and a, and "a|"
                    // gives a and "".
                    if (pipeIndex == 0) {
                        // the pipe is at the head of the value string
                        valueList.add("");
                        valueString = valueString.substring(pipeIndex + 1);
                        fromIndex = 0;
                    } else {
                        int slashes = 0;
                        while (pipeIndex - slashes > 0 && valueString.charAt(pipeIndex - slashes - 1) == '\\') {
                            slashes++;
                        }
                        if (slashes % 2 == 0) {
                            // this is NOT an escaped pipe, so take all
                            // characters up to the pipe index as a new
                            // list item.
                            valueList.add(valueString.substring(0, pipeIndex));
                            // Now remove those values from the string.
                            valueString = valueString.substring(pipeIndex + 1);
                            fromIndex = 0;
                        } else {
                            // this is an escaped pipe. Move forward
                            fromIndex = pipeIndex + 1;
                        }
                    }

                    // After a cut, the search starts again at 0 in the shortened string. After an
                    // escaped pipe, it continues just past that pipe.
                    pipeIndex = valueString.indexOf("|", fromIndex);
                }

                // Also add the leftovers to the list. These could be empty
                // strings if the input string ended in pipes, etc . . .
                valueList.add(valueString);
            }

            // Now un-escape the values in the list.
            for (int i = 0; i < valueList.size(); i++) {
                // Unescaping happens only after splitting, so b\|c stays a single value b|c rather
                // than being split at its pipe.
                valueList.set(i, unpackValue(valueList.get(i)));
            }

            result = new WSAttribute(attrName, valueList);
        }

        return result;
    }

    public static void packAttr(StringBuffer sb, String name, Object val) {
        // An empty name or a null value writes nothing. An empty list writes name="", which unpack
        // reads back as an attribute with no values.
        if (Util.length(name) > 0 && val != null) {
            sb.append(" ");
            sb.append(name);
            sb.append("=\"");

            if (val instanceof List) {
                List list = (List) val;
                if (list.size() > 0) {
                    // List elements and non-list values are written with toString(), so only their
                    // text survives, and a null element throws NullPointerException.
                    packValue(sb, list.get(0).toString());
                }
                for (int i = 1; i < list.size(); i++) {
                    sb.append("|");
                    packValue(sb, (list.get(i)).toString());
                }
                sb.append("\"");
            } else {
                packValue(sb, val.toString());
                sb.append("\"");
            }
        }
    }

    public static void pack(StringBuffer sb, WSAttributes atts, boolean comment) {
        // A null set writes nothing, not even the comment markers, so unpackSummaryFromObject on
        // the result gives null.
        if (atts == null) {
            return;
        }

        if (comment) {
            // Each packed attribute starts with its own space, so one attribute packs as <!--
            // role="x"-->\n, and findSummaryText returns the text between the markers.
            sb.append("<!-- ");
        }

        int len = sb.length();
        WSAttribute[] attr = atts.getAll();
        if (attr != null) {
            for (int i = 0; i < attr.length; i++) {
                WSAttribute att = attr[i];
                if (att != null) {
                    packAttr(sb, att);
                }
            }
        }
        if (comment) {
            sb.append("-->\n");
        }
    }

    public static void pack(StringBuffer sb, WSAttributes atts) {
        pack(sb, atts, true);
    }

    private static final String[] TEST_STRINGS = {
            "role=\"marketing\" locked=\"true\"",
            "role=\"jelly role (note spaces)\" locked=\"true\"",
            "cars=\"lexus|porche|yugo\"",
            "this=\"o--ne\" name=\"ha--rder--13\"" };

    private static final String[] ERROR_STRINGS = { null, "", "foo", "foo=", "=\"foo\"" };

    private static final String[] SUMMARY_STRINGS = {
            "<!-- this=\"is\" an=\"easy\" string=\"to parse\"-->",
            "<!-- this=\"one\" is=\"harder\" --><Test name='name' id='id'>",
            "<!-- this=\"one\" is=\"harder\" -->\n\n<Noname id='id'>",
            "<!-- this=\"one\" name=\"harder\" -->\n\n<Name name=\"name\" id='id with spaces that is about as long as a typical id' >",
            "<!-- this=\"one\" name=\"harder\" -->\n\n<NothingHere bogus=\"name\" silly='id'>",
            "<!-- this=\"one\" name=\"harder\" -->\n\n<NothingHere name=\"&amp;ampersands&amp;\" id='&lt;'>",
            "<!-- this=\"one\" name=\"harder\" -->\n\n<NothingHere name=\"&34;quoted&34;\" id='&39;singlequoted&39;'>" };

    public static void main(String[] args) {
        /*
         * Round-trip the test strings, including values that contain spaces.
         */
        for (int i = 0; i < TEST_STRINGS.length; i++) {
            String src = TEST_STRINGS[i];
            WSAttributes atts = unpack(src);
            StringBuffer sb = new StringBuffer();
            pack(sb, atts);
            String xml = sb.toString();
            println(src + ":");
            println(xml);
        }
        for (int i = 0; i < TEST_STRINGS.length; i++) {
            String src = TEST_STRINGS[i];
            WSAttributes atts = unpack(src);
            WSAttribute att = atts.get("role");
            if (att != null) {
                // A value that contains '|' is escaped by packValue, so it should unpack as one
                // value rather than two.
                att.setValue("role|role");
                atts.put(att);
            }
            WSAttribute attr = atts.get("cars");
            if (attr != null) {
                // These values put pipes and quotes at the start, middle and end of values to test
                // escaping in both directions.
                String[] vals = { "lex|", "|us", "lex|us", "lex\"", "\"lex", "lex\"us" };
                attr.setValues(vals);
            }

            StringBuffer sb = new StringBuffer();
            pack(sb, atts);
            String xml = sb.toString();
            println(src + ":");
            println(xml);
            // pack wraps the attributes in a comment, so the summary has to be found before it is
            // unpacked.
            atts = unpackSummaryFromObject(sb.toString());
            xml = atts.toXml();
            println("toXml:");
            println(xml);
        }

        /*
         * Malformed input must not throw
         */
        for (int i = 0; i < ERROR_STRINGS.length; i++) {
            String src = ERROR_STRINGS[i];

            WSAttributes atts = unpack(src);
            if (atts == null) {
                println(src + " unpacked to a null attribute object");
            } else {
                StringBuffer sb = new StringBuffer();
                pack(sb, atts);
                String xml = sb.toString();
                println(src + ":");
                println(xml);
            }
        }

        for (int i = 0; i < SUMMARY_STRINGS.length; i++) {
            System.out.println("comment string:" + SUMMARY_STRINGS[i]);
            System.out.println(findSummaryText(SUMMARY_STRINGS[i]));
        }

        /*
         * Unpack a summary many times, pausing around the loop
         */
        int TEST_SIZE = 5000;
        if (TEST_SIZE > 0) {
            WSAttributes[] ats = new WSAttributes[TEST_SIZE];
            System.out.println("Allocated attrs");
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
            }

            System.out.println("Looping on elements");
            for (int i = 0; i < TEST_SIZE; i++) {
                ats[i] = unpack(SUMMARY_STRINGS[3]);
            }
            System.out.println("Done looping");
            try {
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
            }
        }

        System.gc();
        TEST_SIZE = 0;
        if (TEST_SIZE > 0) {
            System.out.println("Creating users: " + TEST_SIZE);
            System.out.println("With summaries: " + SUMMARY_STRINGS[3]);
            try {
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
            }
            makeFakeUsers(TEST_SIZE, SUMMARY_STRINGS[3]);
            System.out.println("Done");
            try {
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
            }
        }
    }

    // used in testing in the default main
    public static RepositoryResult makeFakeUsers(int howMany, String summary) {
        RepositoryResult list = new RepositoryResult();
        long start;

        start = System.currentTimeMillis();
        for (int i = 0; i < howMany; i++) {
            WSUser user = new WSUser();
            user.setName("User " + Integer.toString(i));
            RepositoryResult.Row r = new RepositoryResult.Row(user);
            r.setAttributes(unpack(summary));
            list.add(r);
        }

        return list;
    }

    public static void println(String msg) {
        System.out.println(msg);
    }

    //////////
    //
    // Everything below here may not be used
    //
    //////////
    private static int copyValue(String in, StringBuffer out, int offset, String name, char quoteChar) {

        out.append(" ");
        out.append(name);
        out.append("=\"");
        int len = in.length();
        int i = offset;
        char ch = in.charAt(i);
        while (ch != quoteChar && i < len) {
            if (ch == '&') {
                // decode the entity reference that follows
                i++;
                i += unquote(in, i, out);
                ch = in.charAt(i);
                continue;
            }
            if (ch == '"' || ch == '|') {
                out.append('\\');
            }
            out.append(ch);
            i++;
            ch = in.charAt(i);
        }
        out.append("\"");
        i++;
        return i - offset;
    }

    private static int unquote(String in, int offset, StringBuffer out) {
        String sub = in.substring(offset, offset + 3);
        if (sub.equalsIgnoreCase("amp")) {
            out.append('&');
            return "amp".length() + 1;
        }
        if (sub.equalsIgnoreCase("39;")) {
            out.append('\'');
            return "39;".length();
        }
        if (sub.equalsIgnoreCase("34;")) {
            out.append("\\\"");
            return "34;".length();
        }
        if (sub.equalsIgnoreCase("lt;")) {
            out.append('<');
            return "lt;".length();
        }
        return in.indexOf(offset, ';') + 1;
    }

}
