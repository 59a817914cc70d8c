package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.util.Date;

/**
 * A convenience class that allows you to use a StringBuffer that is optimized
 * for XML generation. When creating an XML string, it is very common to combine
 * with it a set of helper methods that avoid the overhead of creating Elements
 * and importing them in a Document, so this class provides that functionality.
 * Unfortunately, XmlBuffer cannot inherit from StringBuffer, so we must wrap
 * it instead.
 * 
 * Indent is an integer that describes how the contents of the buffer that can
 * be indented. It is not useful when streaming the file; however, it is useful
 * for buffering up chunks of xml that will eventually be output with a more
 * streaming method.
 */
public class XmlBuffer
    extends StringBufferWrapper
{
    //--------------------------------------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------------------------------------

    public static final String code_id =
        "$Id: XmlBuffer.java,v 1.4 2008/11/05 21:58:58 devuser Exp $";

    /**
     * The name of this class.
     */
    private static final String CLASS = "com.garrefen.util.XmlBuffer";

    /**
     * The Trace object to use for output.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Constant useful to pass into setPreferredDelimiter.
     */
    public static final char SINGLE_QUOTE = '\'';

    /**
     * Constant useful to pass into setPreferredDelimiter.
     */
    public static final char DOUBLE_QUOTE = '\"';

    public static boolean INDENT = true;

    //--------------------------------------------------------------------------
    //
    // Members
    //
    //--------------------------------------------------------------------------

    /**
     * The current indentation. It is used by the tag methods of this class
     * and is also available to callers, e.g. to pass into addIndent.
     */
    int _indent;

    /**
     * Accessor to indentation.  See _indent.
     */
    public int getIndent() {
        return _indent;
    }

    /**
     * Setter for indentation.  See _indent.
     */
    public void setIndent(int indent) {
        // No clamping here: a negative value is stored as given, and addIndent writes no spaces
        // for it until it rises above zero.
        this._indent = indent;
    }

    /**
     * The encoding that is used for content. The default is UTF-8, which is the
     * default for XML.
     */
    String _encoding = "UTF-8";

    /**
     * Sets the encoding to use for the content. You must encode the content
     * yourself, but setting this field will allow you to getEncoding, which can
     * determine the encoding that isdeclared in the XML header.
     * 
     * @param encoding The name of the encoding to use.
     * 
     * @throws InvalidArgument If the character set is not supported.
     * 
     * @see Encoding#encode
     */
    public void setEncoding(String encoding)
        throws InvalidArgument
    {
        // Run a test string through the routine to verify that the string
        // contains a valid encoding name.  If it is not the following call
        // will result in an InvalidArguement being thrown.
        Encoding.encode("test", encoding);

        // Assigned only after the test encode succeeds, so an unsupported name throws and the
        // previous encoding stays in place.
        _encoding = encoding;
    }

    /**
     * Gets the encoding to use for the content.
     * 
     * @return The encoding.
     */
    public String getEncoding()
    {
        return _encoding;
    }

    /**
     * When adding an attribute or element, which quote is preferred
     */
    char _preferredDelimiter = SINGLE_QUOTE;

    /**
     * When adding an attribute or element, this is the character that we will
     * generate in the attribute if we can. Useful if you want to make all quotes
     * either single or double for readability.
     */
    public char getPreferredDelimiter()
    {
        return _preferredDelimiter;
    }

    /**
     * Set the quote character to generate when adding an attribute or element if
     * possible. We always escape, so you could force the delimiter character to
     * appear with an escape.
     * 
     * @param c The character desired.
     * 
     * @throws IllegalArgumentException If the character is not a valid quote
     *                                  character.
     */
    public void setPreferredDelimiter(char c)
    {
        // Any other character throws, and the current delimiter stays unchanged.
        if ( (c != SINGLE_QUOTE) && (c != DOUBLE_QUOTE) ) {
            throw new IllegalArgumentException();
        }

        _preferredDelimiter = c;
    }

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public XmlBuffer() {
        super();
    }

    public XmlBuffer(int length) {
        super(length);
    }

    public XmlBuffer(String initial) {
        super(initial);
    }

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    /**
     * Increments the indent value by the specified value. If 2 is passed in, we
     * will indent by 2.
     */
    public void incIndent(int indent) {
        // Unlike decIndent, nothing clamps here, so a negative argument can take the indent below
        // zero.
        _indent += indent;
    }

    /**
     * Increments the indent value by _indentIncrement.
     */
    public void incIndent() {
        _indent += _indentIncrement;
    }

    /**
     * Decrements the indent value by the specified value. If 2 is passed in, we
     * will indent by 2 less.
     */
    public void decIndent(int indent) {
        // decrement and don't let it go below zero
        _indent -= indent;
        // Clamping loses the difference. From 2, decIndent(4) gives 0, and a later incIndent(4)
        // then gives 4 rather than 2, so increments and decrements should be paired with equal
        // amounts.
        if (_indent < 0) _indent = 0;
    }

    /**
     * Decrements the indent value by _indentIncrement.
     */
    public void decIndent() {
        // decrement and don't let it go below zero
        _indent -= _indentIncrement;
        // Same clamp as decIndent(int): from 0 the indent stays 0.
        if (_indent < 0) _indent = 0;
    }
    
    /**
     * Add an attribute to the buffer.
     * 
     * @param name The name of the attribute.
     * @param value The value of the attribute.
     */
    public void addAttribute(String name, String value)
    {
        final String METHOD = "addAttribute";
        boolean trace = TRACE.level2(METHOD);
        if (trace) TRACE.entry2(METHOD, "name=" + name + ", value=" + value);

        // The length is taken before appending, so the level-4 trace shows only the text this call
        // adds.
        int bufLen = length();
        // Because an empty value drops the whole attribute, this overload can never write name=''.
        if (Util.length(value) > 0) {
            // If the length of the value is 0, do nothing
            append(" ");
            append(name);
            append("=");

            // This is a bit more sophisticated in order to produce nicer xml.
            // Originally, we just looked at the characters to replace and
            // replaced them. Sometimes you will get nested quotes, such as
            // <Text> shouldn't it? </Text>
            // Replacing quotes with their entity repesentation makes this
            // unreadable. So, prefer to use quoted quotes instead.
            // Additionally, if the preferred quote appears more often than
            // the other one, use the other one as the delimiter, then escape
            // any occurrences of the delimiter.
            int doubles = 0;
            int singles = 0;
            char delim = _preferredDelimiter;
            int max = value.length();
            for (int i = 0; i < max; i++) {
                char ch = value.charAt(i);
                if (ch == DOUBLE_QUOTE) {
                    doubles++;
                }
                else if (ch == SINGLE_QUOTE) {
                    singles++;
                }
            }

            // Ties keep the preferred quote. With single preferred, don't has singles 1 and
            // doubles 0, so it is written as name="don't" with nothing escaped. it's "x" has 1 and
            // 2, so it keeps the single quote and writes name='it&#39;s "x"'.
            if ( (SINGLE_QUOTE == delim) && (singles > doubles) ) {
                delim = DOUBLE_QUOTE;
            }
            else if ( (DOUBLE_QUOTE == delim) && (doubles > singles) ) {
                delim = SINGLE_QUOTE;
            }

            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "preferred delim=" +
                                    _preferredDelimiter +
                                    ", singles=" +
                                    singles +
                                    ", doubles=" +
                                    doubles +
                                    ", delim=" +
                                    delim);
            }

            // Always use the indicated delimiter
            append(delim);

            // do the escaping
            for (int i = 0; i < max; i++) {
                char ch = value.charAt(i);
                if (ch == '&') {
                    append("&amp;");
                }
                else if (ch == '<') {
                    append("&lt;");
                }
                else if (ch >= 32) {
                    if ((int) ch != delim) {
                        append(ch);
                    }
                    else {
                        // Escape the delimiter used
                        if (delim == SINGLE_QUOTE)
                            append("&#39;");
                        else if (delim == DOUBLE_QUOTE) append("&#34;");
                    }
                }
            }

            // Always use the indicated delimiter
            append(delim);
        }
        
        if (TRACE.level4(METHOD)) TRACE.info4(METHOD, "appended xml='"+substring(bufLen)+"'");
        TRACE.exit2(METHOD);
    }

    /**
     * Add an attribute to the buffer with an Object. This uses the object's
     * toString() method to make the string.
     * 
     * @param name The name of the attribute.
     * @param obj The Object to place in the attribute.
     */
    public void addAttribute(String name, Object obj)
    {
        // Util.toString supplies the text, and the String overload then applies the empty-value
        // rule and the escaping.
        addAttribute(name, Util.toString(obj));
    }

    /**
     * Add an attribute with a boolean value to the buffer. The attribute is
     * only added, with the word 'true', when the value is true.
     * 
     * @param name The name of the attribute.
     * @param value The boolean value.
     */
    public void addAttribute(String name, boolean value)
    {
        // False writes nothing, so an absent attribute means false. Unlike the String overload,
        // the preferred delimiter is always used here.
        if (value) {
            b.append(" ");        
            b.append(name);    
            b.append("=");        
            b.append(_preferredDelimiter);
            b.append("true");    
            b.append(_preferredDelimiter);
        }
    }

    /**
     * Add an attribute with an integer value to the buffer.
     * 
     * @param name The name of the attribute.
     * @param value The integer value.
     */
    public void addAttribute(String name, int value)
    {
        // Always written, including 0 and negative values, with the preferred delimiter.
        b.append(" ");        
        b.append(name);    
        b.append("=");        
        b.append(_preferredDelimiter);
        b.append(value);    
        b.append(_preferredDelimiter);
    }

    /**
     * Add an attribute to the buffer.  Lookup the string in the specified
     * array for this value; if found use the string; if not found (or the
     * array is null) create an integer string.
     * 
     * @param name The name of the attribute.
     * @param map  The list of strings to use in the lookup
     * @param value The index into the list.
     */
    public void addAttribute(String name, String [] map, int value)
    {
        b.append(" ");
        b.append(name);
        // This overload always uses single quotes, whatever the preferred delimiter is.
        b.append("='");
        // A null map or an out-of-range index writes the number itself. With map {"a","b"}, value
        // 1 gives 'b' and value 5 gives '5'.
        if ((null == map) || (value < 0) || (value >= map.length))
            b.append(Util.itoa(value));
        else
            b.append(map[value]);
        b.append("'");
    }

    /**
     * Add an attribute with a date value to the buffer. This method will
     * generate canonical dates.
     * 
     * @param name The name of the attribute.
     * @param value The date value.
     * @see com.garrefen.util.Util#getCanonicalDateString(Date)
     */
    public void addAttribute(String name, java.util.Date value)
    {
        // A null date writes nothing, so the attribute is omitted.
        if (value != null) {
            String s = Util.getCanonicalDateString(value);
            b.append(" ");        
            b.append(name);    
            b.append("=");        
            b.append(_preferredDelimiter);
            b.append(s);    
            b.append(_preferredDelimiter);
        }
    }

    /**
     * Adds the specified content to the buffer string. This will escape the
     * content, but will not add quotes around it. This does not check to see if
     * there is a string value. This assumes the caller wants to just add the
     * string as content.
     * 
     * @param s The string to add as content.
     */
    public void addContent(String s)
    {
        // need to escape certain characters
        int max = s.length();
        // Only & and < are escaped. Quotes, > and control characters are copied as they are,
        // because no delimiter surrounds content. s must not be null, since s.length() would throw
        // NullPointerException.
        for (int i = 0; i < max; i++) {
            char ch = s.charAt(i);
            if (ch == '&') {
                b.append("&amp;");
            }
            else if (ch == '<') {
                b.append("&lt;");
            }
            else {
                b.append(ch);
            }
        }
    }

    /**
     * Adds the appropriate number of spaces for the desired indent level. Most
     * applications just call this before doing startTag and endTag, however, you
     * may choose to do the indentation manually.
     */
    public void addIndent(int indent)
    {
        // A zero or negative indent writes nothing.
        if (indent > 0) {
            for (int i = 0; i < indent; i++) { b.append(" "); }
        }
    }

    /*
     * The following methods are intended to facilitate the
     * building of XML documents.  These methods will generate
     * either an element or a start tag depending on what they
     * are passed.
     */

    /**
     * Open a start tag at the current indent without closing it. This allows
     * you to add the attributes in separate calls to addAttribute.
     * 
     * <ul>
     * <li>Add an empty element with attributes:
     *   <ol>
     *     <li><code>openStartTag</code></li>
     *     <li><code>addAttribute</code> for each attribute</li>
     *     <li><code>closeEmptyTag</code></li>
     *   </ol>
     * </li>
     * <li>Add an element enclosing other data:
     *   <ol>
     *     <li><code>openStartTag</code></li>
     *     <li><code>addAttribute</code> for each attribute</li>
     *     <li><code>closeTag</code></li>
     *     <li>adding contained data</li>
     *     <li><code>endTag</code></li>
     *   </ol>
     * </li>
     * </ul>
     * 
     * @param element The name of the element to start.
     */
    public void openStartTag(String element) {
        // The indent is written before the tag, so the caller should be at the start of a line,
        // for example after the line feed of closeTag or endTag.
        addIndent(_indent);
        append("<");
        append(element);
    }

    /**
     * Same as openStartTag.
     * 
     * @param element The name of the element to start.
     */
    public void addOpenStartTag(String element) {
        openStartTag(element);
    }

    /**
     * Closes a start tag opened with openStartTag, followed by a line feed.
     */
    public void closeTag() {
        // Attributes must be added before this call. After the > they would become content.
        append(">\n");
    }

    /**
     * Closes a start tag opened with openStartTag as an empty element,
     * followed by a line feed.
     */
    public void closeEmptyTag() {
        append("/>\n");
    }
    
    /**
     * Adds a start tag. Note, that these calls must be closed with an endTag
     * call or else you have a very malformed xml document. This call assumes you
     * want the open tag on a new line. This method is called startTag, rather
     * than openTag as the OpenGroup documentation (which is the base of the XML
     * spec) refers to "start tag" as the thing that starts the contents of an
     * element.
     * 
     * @param element The name of the element to start.
     */
    public void startTag(String element)
    {
        // Pair this with endTag at the same _indent so the two tags line up. The line feed means
        // contained data starts on the next line.
        addIndent(_indent);
        append("<");
        append(element);
        append(">\n");
    }

    /**
     * Adds the open tag, but does not append a line feed. This is useful if you
     * want to add the open tag, get the string and append it to some other string
     * in a more complex sequence. This method is called startTagHanging, rather 
     * than openTagHanging as the OpenGroup documentation (which is the base
     * of the XML spec) refers to "start tag" as the thing that starts the
     * contents of an element.
     * 
     * @param element The name of the element to start.
     */
    public void startTagHanging(String element)
    {
        addIndent(_indent);
        append("<");
        append(element);
        // No line feed here, so content follows on the same line, and endTagHanging closes it
        // without indenting.
        append(">");
    }

    /**
     * Adds a start tag, either with startTag or startTagHanging.
     * 
     * @param element The name of the element to start.
     * @param newline If true, a line feed follows the start tag; otherwise
     * the start tag is left hanging.
     */
    public void addStartTag(String element, boolean newline)
    {
        if (newline)
            startTag(element);
        else
            startTagHanging(element);
    }

    /**
     * Adds an end tag for the specified string. The equivalent start tag is
     * assumed to be at the same indentation level. This method is called endTag,
     * rather than closeTag as the specification refers to a "end tag" rather than
     * a "close tag".
     * 
     * @param element The name of the element to end.
     */
    public void endTag(String element)
    {
        // Indented by the current _indent. If the indent was raised after the matching startTag,
        // lower it again before calling this.
        addIndent(_indent);
        append("</");
        append(element);
        append(">\n");
    }

    /**
     * Appends the end tag, but does not append a line feed before the end tag. It
     * still adds one after the end tag. If you call this method, the line will
     * not be indented. This allows you to use addContent or addObject to complete
     * the element.
     * 
     * @param element The name of the element to end.
     */
    public void endTagHanging(String element)
    {
        // No indent is written here, so this must follow content on the same line as
        // startTagHanging.
        append("</");
        append(element);
        append(">\n");
    }

    /**
     * Add the end tag.
     * 
     * @param e The element to add.
     */
    public void addEndTag(String e) { endTag(e); }

    /**
     * Add element to this string. This method is different than some of the other
     * methods in this utility class. In the above methods, certain defaults are
     * used, such as adding a newline character. This method takes the position
     * that if you do not specify the text to be placed in the element, we will
     * assume you want no element included. If you pass in content to this method,
     * it will be added.
     * 
     * The generated XML is of the form:
     * 
     * <pre>
     *     &lt;name&gt;value&lt;/name&gt;
     * </pre>    
     * 
     * No newlines are added between the start tag and the end tag and the start
     * tag will be on the same line as the contents of the element.
     * 
     * @param element The name of the element.
     * @param content The contents of the element.
     */
    public void addElement(String element, String content)
    {
        // Null content writes nothing, but an empty string writes an empty element: <name></name>.
        if (content != null) {
            startTagHanging(element);
            addContent(content);
            endTagHanging(element);
        }
    }

    /**
     * Add an element that contains an XmlObject.
     * 
     * @param wrapper The wrapper or outer element to add.
     * @param obj The object to add.
     */
    public void addObject(String wrapper, XmlObject obj)
    {
        // A null obj writes nothing, not even the wrapper tags.
        if (obj != null) {
            startTag(wrapper);
            incIndent();
            obj.toXml(getBuffer(), 0);
            decIndent();
            endTag(wrapper);
        }
    }

    /**
     * Construct an XML header with the specified DOCTYPE name.
     * @param doctypeName name for the doctype 
     */
    public void addHeader(String doctypeName)
    {
        // Uses _encoding, so call setEncoding before addHeader if the declared encoding must match
        // it.
        XmlUtil.addXmlHeader(getBuffer(), doctypeName, _encoding);
    }
    
    //--------------------------------------------------------------------------
    //
    // Main
    //
    //--------------------------------------------------------------------------
    
    static public void main(String[] args) throws Exception
    {
    }
}
