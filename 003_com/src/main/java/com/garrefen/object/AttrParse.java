/*
 * Turns text into a map of named values. It does this by running an ordered list of tokens,
 * configured from XML, over a ParseStringCharacterIterator. Each token consumes characters and may
 * store values through addValue or appendValue; on a mismatch it throws GarrefenException, and
 * AttrParse.parse, OptionalToken and MultiLineToken rewind the iterator when the failing token is
 * optional. The opt, multiLine and loop tokens each own a nested AttrParse built from their XML,
 * which is how branching and repetition are expressed. The CSV tokens share state through the
 * pending header, delimiter and id/name fields of the AttrParse instance that created them, so
 * collectCsvHeader must run before skipLinesUntil or collectCsvLines can use a header. Tokens can
 * also write themselves back to XML, and isTokenPresent searches the token tree by name and,
 * optionally, value type.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.ParseStringCharacterIterator;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * A class the parses a source and puts the values in a map.
 * 
 */
public class AttrParse extends PersistentObject {

    public static final String code_id = "$Id: AttrParse.java,v 1.15 2009/08/28 19:57:07 devuser Exp $";

    /** The name of this class. */
    public static final String CLASS = "com.garrefen.object.AttrParse";

    /** The name of the XML element for this class. */
    protected static final String EL_ATTRPARSE = "AttrParse";

    /**
     * Element tag names that createToken maps to token classes, one class per tag, and that the
     * tokens' toXml methods write back; a child element whose tag is not listed here is silently
     * ignored by parseSubclassElements because createToken returns null for it.
     */
    protected static final String EL_TEXT = "t";
    protected static final String EL_INT = "int";
    protected static final String EL_STR = "str";
    protected static final String EL_DATE = "apDate";
    protected static final String EL_DATETIME = "apDateTime";
    protected static final String EL_EOL = "eol";
    protected static final String EL_MULTILINE = "multiLine";
    protected static final String EL_OPT = "opt";
    protected static final String EL_SKIP = "skip";
    protected static final String EL_SKIP_TO_EOL = "skipToEol";
    protected static final String EL_SKIP_WHITESPACE = "skipWhitespace";
    protected static final String EL_FLAG = "flag";
    protected static final String EL_SKIP_LINES_UNTIL = "skipLinesUntil";
    protected static final String EL_COLLECT_CSV_HEADER = "collectCsvHeader";
    protected static final String EL_COLLECT_CSV_LINES = "collectCsvLines";
    protected static final String EL_LOOP = "loop";
    
    /**
     * Attribute holding the map key for value-producing tokens, also read as the AttrParse's own
     * _name in parseSubclassElements.
     */
    private static final String AT_NAME = "name";

    static final int minDelimCount = 2;

    /**
     * Fixed keys that CollectCsvLinesToken writes into every row map: identity always holds the
     * row key, name holds the name-header value or falls back to the key; either overwrites a CSV
     * column with the same header text.
     */
    static final String nameAttribute = "name";
    static final String identityAttribute = "identity";

    ////////////////////////////////////////////////////////////////////////////
    //
    // Inner classes
    //
    ////////////////////////////////////////////////////////////////////////////

    /*
     * Base class for parsing tokens.
     */
    protected abstract class AToken {
        /**
         * Contract shared by all tokens: parseXml loads settings from the token's element, toXml
         * writes them back, and parse consumes characters from the iterator and records results in
         * the map, signalling a mismatch by throwing GarrefenException rather than by a return
         * value.
         */
        public abstract void parseXml(Element e)
            throws GarrefenException;
        public abstract void toXml(StringBuffer b, int indent);
        /**
         * Serialises at indent 0 into a fresh buffer; AttrParse.parse uses this form to name the
         * token in its end-of-data error.
         */
        public String toXml() {
            StringBuffer b = new StringBuffer();
            toXml(b, 0);
            return b.toString();
        }
        /**
         * Implementations do not rewind on failure themselves; the caller that catches the
         * exception decides whether to restore the index it saved before the call.
         */
        public abstract void parse(ParseStringCharacterIterator cIter,
                                   Map map)
            throws GarrefenException;
    }

    /**
     * Basic token: matches an end of line, or skips past the next end of line.
     */
    protected class BasicToken extends AToken {

        private static final String CLASS = "com.garrefen.object.AttrParse.BasicToken";
        private final Trace TRACE = TraceManager.getTrace(AttrParse.BasicToken.CLASS);

        /**
         * Holds either EL_EOL or EL_SKIP_TO_EOL as passed by createToken; parse acts only on those
         * two values and succeeds without consuming anything for any other.
         */
        public String _type;

        @SuppressWarnings("unused")
        public BasicToken(String type) {
            _type = type;
        }

        /**
         * The element's tag name becomes the type, so an element named eol gives end-of-line
         * matching and skipToEol gives skipping.
         */
        public void parseXml(Element e)
            throws GarrefenException {
            // token name is tag name
            _type = e.getTagName();
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<" + _type + "/>");
        }

        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {
            
            final String METHOD = "parse";
            TRACE.entry1(METHOD, cIter, map);
            
            // The start index is kept only for the error text; the iterator is not restored here,
            // that is left to the caller.
            int start = cIter.getIndex();
            // eol must find the _eol text at the current position; a false return from bypassOpt
            // is turned into a failure so that an enclosing optional construct can rewind.
            if (EL_EOL.equals(_type)) {
                if (!cIter.bypassOpt(_eol)) {
                    throw new GarrefenException("Expected end of line at index " + start);
                }
            } else if (EL_SKIP_TO_EOL.equals(_type)) {
                // skipToEol discards everything up to and through the next _eol; it fails only
                // when no end of line remains in the data.
                if (!cIter.skipPast(_eol)) {
                    throw new GarrefenException("No end of line found after index " + start);
                }
            }
        }
    }

    /*
     * Skip a specific number of characters.
     */
    protected class SkipToken extends AToken {

        private static final String CLASS = "com.garrefen.object.AttrParse.SkipToken";
        private static final String AT_LENGTH = "len";

        /**
         * A missing len attribute leaves 0, so the token then advances by no characters.
         */
        public int _length = 0;

        public SkipToken(Element e)
            throws GarrefenException {
            parseXml(e);
        }

        public void parseXml(Element e)
            throws GarrefenException {
            String s;

            // get length
            s = XmlUtil.getAttribute(e, AT_LENGTH);
            if (s != null) {
                _length = Util.atoi(s);
            }
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<skip");
            XmlUtil.addAttribute(b, AT_LENGTH, _length);
            b.append("/>");
        }

        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {
            // Advances blindly by _length characters without checking their content and stores
            // nothing in the map.
            cIter.bypass(_length);
        }
    }

    /*
     * Skip any whitespace.
     */
    protected class SkipWhitespaceToken extends AToken {

        @SuppressWarnings("unused")
        private static final String CLASS = "com.garrefen.object.AttrParse.SkipWhitespaceToken";

        public SkipWhitespaceToken(Element e)
            throws GarrefenException {
            parseXml(e);
        }

        public void parseXml(Element e)
            throws GarrefenException {
            // No attributes
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<skipWhitespace/>");
        }

        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {
            // Adds no failure of its own; it simply moves the iterator over whatever whitespace is
            // at the current position.
            cIter.bypassWhitespace();
        }
    }
    
    /**
     * Token to match text.
     */
    protected class TextToken extends AToken {

        @SuppressWarnings("unused")
        private static final String CLASS = "com.garrefen.object.AttrParse.TextToken";
        protected static final String AT_OFFSET = "offset";
        protected static final String AT_TERMTOKEN = "termToken";

        /**
         * The literal to match; when _offset is positive it is not consulted by parse, although
         * toXml still writes it.
         */
        public String _text;
        /**
         * Selects the matching mode in parse: positive skips that many characters, negative
         * searches forward for _text, and zero requires _text at the current index.
         */
        protected int _offset = 0;
        /**
         * Passed to the iterator alongside _text in the forward-search mode only; the other two
         * modes ignore it.
         */
        public String _termToken;
        
        protected TextToken() {
            // Constructor for subclasses
        }

        public TextToken(String text) {
            _text = text;
        }

        public TextToken(Element e)
            throws GarrefenException {
            parseXml(e);
        }

        public void parseXml(Element e)
            throws GarrefenException {
            String s;

            // offset (optional)
            s = XmlUtil.getAttribute(e, AT_OFFSET);
            if (s != null) {
                _offset = Util.atoi(s);
            }
            // token (optional)
            _termToken = XmlUtil.getAttribute(e, AT_TERMTOKEN);
            
            // text value is element content
            _text = XmlUtil.getContent(e);
        }

        /**
         * Offset and termToken are written only when they differ from their defaults, so a round
         * trip reproduces just the attributes that were set.
         */
        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<" + EL_TEXT);
            if (_offset != 0) {
                XmlUtil.addAttribute(b, AT_OFFSET, _offset);
            }
            if (_termToken != null) {
                XmlUtil.addAttribute(b, AT_TERMTOKEN, _termToken);
            }
            b.append(">");
            XmlUtil.addContent(b, _text);
            b.append("</" + EL_TEXT + ">");
        }

        /**
         * Worked case: with offset -1 and text "Name:", the iterator is moved on past the next
         * "Name:" in the data; with offset 0 the same text must start exactly at the current index
         * or the token fails with that index in the message.
         */
        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {

            int start = cIter.getIndex();
            if (_offset > 0) {
                cIter.bypass(_offset);
            } else if (_offset < 0) {
                boolean found = cIter.skipPast(_text, _termToken);
                if (!found) {
                    throw new GarrefenException("'" + _text + "' not found past " +
                                               "index " + start);
                }
            } else if (!cIter.bypassOpt(_text)) {
                throw new GarrefenException("'" + _text + "' not found at " +
                                           "index " + start);
            }
        }
        
    }

    /**
     * Matches text exactly as TextToken does and, on success only, records Boolean.TRUE under its
     * name; a mismatch leaves the map untouched, so the absence of the key means the text was not
     * found.
     */
    protected class FlagToken extends TextToken {

        @SuppressWarnings("unused")
        private static final String CLASS = "com.garrefen.object.AttrParse.FlagToken";

        /**
         * Separate from AttrToken._name because this class extends TextToken; getTokenName reads
         * it through its own branch.
         */
        public String _name;
        
        public FlagToken(String s) {
            super(s);
        }

        public FlagToken(Element e)
            throws GarrefenException {
            parseXml(e);
        }

        /**
         * Repeats TextToken's attribute reading rather than calling it, adding only the name
         * attribute, so a change to TextToken.parseXml does not carry over here.
         */
        public void parseXml(Element e)
            throws GarrefenException {
            String s;

            // offset (optional)
            s = XmlUtil.getAttribute(e, TextToken.AT_OFFSET);
            if (s != null) {
                _offset = Util.atoi(s);
            }
            // name
            _name = XmlUtil.getAttribute(e, AT_NAME);
            // token (optional)
            _termToken = XmlUtil.getAttribute(e, TextToken.AT_TERMTOKEN);
            
            // match value is element content
            _text = XmlUtil.getContent(e);
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<" + EL_FLAG);
            if (_offset != 0) {
                XmlUtil.addAttribute(b, TextToken.AT_OFFSET, _offset);
            }
            if (_name != null) {
                XmlUtil.addAttribute(b, AT_NAME, _name);
            }
            if (_termToken != null) {
                XmlUtil.addAttribute(b, TextToken.AT_TERMTOKEN, _termToken);
            }
            b.append(">");
            XmlUtil.addContent(b, _text);
            b.append("</" + EL_FLAG + ">");
        }

        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {

            // Any match failure propagates unchanged, so the addValue call below is reached only
            // after the text has been consumed.
            try {
                super.parse(cIter, map);
            } catch (GarrefenException we) {
                throw we;
            }

            // A flag matched twice under the same name, for example inside a multiLine, becomes a
            // list of TRUE values through addValue.
            addValue(map, _name, Boolean.TRUE);
        }
        
    }

    /**
     * Abstract the common elements between token types.
     */
    protected abstract class AttrToken extends AToken {
        
        private static final String CLASS = "com.garrefen.object.AttrParse.AttrToken";
        /**
         * Key under which the token's parsed value is stored in the result map.
         */
        public String _name;
                
        protected AttrToken() {
            // Constructor for subclasses
        }

        public void parseXml(Element e)
            throws GarrefenException {
            _name = XmlUtil.getAttribute(e, AT_NAME);
        }
        
        /**
         * Subclasses call this right after writing their element name, so the name attribute
         * always comes first in their XML.
         */
        public void addXmlAttr(StringBuffer b) {
            XmlUtil.addAttribute(b, AT_NAME, _name);
        }
    }

    /**
     * Token that represents an integer value.
     */
    protected class IntToken extends AttrToken {

        @SuppressWarnings("unused")
        private static final String CLASS = "com.garrefen.object.AttrParse.IntToken";
        private static final String AT_LENGTH = "len";
        private static final String AT_NOVALUE = "noval";

        /**
         * -1 means no fixed width: parse then reads a run of digits instead of a fixed slice.
         */
        public int _length = -1;
        /**
         * Text that stands for "no value"; when it is found the token consumes it and stores
         * nothing.
         */
        public String _noValue;

        public IntToken(Element e)
            throws GarrefenException {
            parseXml(e);
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<" + EL_INT);
            super.addXmlAttr(b);
            // length (optional)
            if (_length != -1) {
                XmlUtil.addAttribute(b, AT_LENGTH, _length);
            }
            // noValue
            XmlUtil.addAttribute(b, AT_NOVALUE, _noValue);
            b.append("/>");
        }

        public void parseXml(Element e)
            throws GarrefenException {
            String s;

            super.parseXml(e);
            // length (optional)
            s = XmlUtil.getAttribute(e, AT_LENGTH);
            if (s != null) {
                _length = Util.atoi(s);
            }
            // no value
            _noValue = XmlUtil.getAttribute(e, AT_NOVALUE);
        }

        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {
            
            // Is there a length property?
            if (_length != -1) {
                // Fixed width: exactly _length characters are taken and trimmed. With len 5 and
                // input "  42 x", the slice "  42 " becomes 42. A blank slice, or one that is not
                // a number, fails with the index where the field began, since the iterator has
                // already moved past it.
                int startIndex = cIter.getIndex();
                String s = cIter.get(_length);
                s = s.trim();
                // When _noValue is null the comparison is always false, so every slice is parsed
                // as a number.
                if (!s.equals(_noValue)) {
                    Integer value = null;
                    try {
                        value = new Integer(s);
                    } catch (NumberFormatException e) {
                        throw new GarrefenException("Expecting integer at index " + startIndex + "; got '" + s + "' instead");
                    }

                    addValue(map, _name, value);
                }
            }
            
            // No length attribute so try to read an integer otherwise
            // fail the parse if we don't see a noValue string
            else {
                boolean foundNoValue = false;
                // An empty or missing noval is never tried, so in that case a digit is required.
                if (_noValue != null && _noValue.length() > 0) {
                    int start =  cIter.getIndex();
                    foundNoValue = cIter.bypassOpt(_noValue);
                        
                    if (!foundNoValue) {
                        // Put iterator back where we started if we
                        // didn't find the no value string
                        cIter.setIndex(start);
                    }
                }
                
                if (!foundNoValue) {
                    StringBuffer b = new StringBuffer();
                    // Unlike the fixed-width path, only digits are accepted here, so a leading
                    // sign fails; previous() undoes the failed read so the reported index and the
                    // caller's rewind point at the offending character.
                    char c = cIter.next();
                    if (!Character.isDigit(c)) {
                        cIter.previous();
                        throw new GarrefenException("Expecting integer at index " + cIter.getIndex());
                    } else {
                        // Digits are collected until the first non-digit, then previous() steps
                        // back so that character is left for the next token; for 1, 2, 3 followed
                        // by 'a', 123 is stored and 'a' remains unread.
                        do {
                            b.append(c);
                            c = cIter.next();
                        } while (Character.isDigit(c) && c != CharacterIterator.DONE);
                        cIter.previous();
                        // A digit run longer than an int can hold makes new Integer throw
                        // NumberFormatException. That is not a GarrefenException, so optional
                        // handling does not absorb it.
                        addValue(map, _name, new Integer(b.toString()));
                    }
                }
            }
        }
    }

    /**
     * Reads a string field, either up to the end of line, up to a terminator text or token, or for
     * a fixed length, optionally spanning lines, and stores it as one value or, with multi, as
     * several.
     */
    protected class StringToken extends AttrToken {

        @SuppressWarnings("unused")
        private static final String CLASS = "com.garrefen.object.AttrParse.StringToken";
        /**
         * Indent attribute value that makes each continuation line of a multi-line field skip as
         * many characters as the field's starting column.
         */
        public static final String INDENT_MAINTAIN = "MAINTAIN";
        private static final String AT_LENGTH = "len";
        private static final String AT_MULTI = "multi";
        private static final String AT_MULTILINE = "multiLine";
        private static final String AT_DELIM = "delim";
        private static final String AT_INDENT = "indent";
        private static final String AT_NOVALUE = "noval";
        private static final String AT_APPEND = "append";
        private static final String AT_TRIM = "trim";
        private static final String AT_TERM = "term";
        private static final String AT_TERMTOKEN = "termToken";
        private static final String AT_APPENDSEPARATOR = "appendSeparator";
    
        /**
         * -1 means no fixed length; the field is then delimited by end of line, _term or
         * _termToken.
         */
        public int _length = -1;
        /**
         * When set, the extracted text is split with a StringTokenizer on _delim (a space by
         * default) and each piece is stored separately.
         */
        public boolean _multi = false;
        public boolean _multiLine = false;
        /**
         * When set, pieces are concatenated onto an existing string through appendValue, joined by
         * _appendSeparator, instead of building a list.
         */
        public boolean _append = false;
        public boolean _trim = false;
        public String _delim;
        public String _indent;
        public String _noValue;

        public String _term;
        public String _termToken;
        public String _appendSeparator;
    
        public StringToken(Element e)
            throws GarrefenException {
            parseXml(e);
        }

        public void parseXml(Element e)
            throws GarrefenException {
            String s;

            super.parseXml(e);
            // length (optional)
            s = XmlUtil.getAttribute(e, AT_LENGTH);
            if (s != null) {
                _length = Util.atoi(s);
            }
            // multi (optional)
            s = XmlUtil.getAttribute(e, AT_MULTI);
            // Boolean.valueOf yields true only for the text "true" in any case, so an absent
            // attribute (null) leaves the flag false; the same holds for multiLine, append and
            // trim.
            _multi = Boolean.valueOf(s).booleanValue();
            // multi-line (optional)
            s = XmlUtil.getAttribute(e, AT_MULTILINE);
            _multiLine = Boolean.valueOf(s).booleanValue();
            // delimiter (optional)
            _delim = XmlUtil.getAttribute(e, AT_DELIM);
            // indent (optional)
            _indent = XmlUtil.getAttribute(e, AT_INDENT);
            // no value (optional)
            _noValue = XmlUtil.getAttribute(e, AT_NOVALUE);
            // append (optional)
            s = XmlUtil.getAttribute(e, AT_APPEND);
            _append = Boolean.valueOf(s).booleanValue();
            // trim (optional)
            s = XmlUtil.getAttribute(e, AT_TRIM);
            _trim = Boolean.valueOf(s).booleanValue();
            // term (optional)
            _term = XmlUtil.getAttribute(e, AT_TERM);
            _termToken = XmlUtil.getAttribute(e, AT_TERMTOKEN);
            _appendSeparator = XmlUtil.getAttribute(e, AT_APPENDSEPARATOR);
        }
    
        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<" + EL_STR);
            super.addXmlAttr(b);
            // length (optional)
            if (_length != -1) {
                XmlUtil.addAttribute(b, AT_LENGTH, Util.itoa(_length));
            }
            // multi (optional)
            if (_multi) {
                XmlUtil.addAttribute(b, AT_MULTI, Boolean.valueOf(_multi).toString());
            }
            // multi-line (optional)
            if (_multiLine) {
                XmlUtil.addAttribute(b, AT_MULTILINE, Boolean.valueOf(_multiLine).toString());
            }
            // delimiter (optional)
            XmlUtil.addAttribute(b, AT_DELIM, _delim);
            // indent (optional)
            XmlUtil.addAttribute(b, AT_INDENT, _indent);
            // no value (optional)
            XmlUtil.addAttribute(b, AT_NOVALUE, _noValue);
            // append (optional)
            if (_append) {
                XmlUtil.addAttribute(b, AT_APPEND, Boolean.valueOf(_append).toString());
            }
            // trim (optional)
            if (_trim) {
                XmlUtil.addAttribute(b, AT_TRIM, Boolean.valueOf(_trim).toString());
            }
            // term (optional)
            XmlUtil.addAttribute(b, AT_TERM, _term);
            XmlUtil.addAttribute(b, AT_TERMTOKEN, _termToken);
            
            XmlUtil.addAttribute(b, AT_APPENDSEPARATOR, _appendSeparator);
            
            b.append("/>");
        }
    
        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {

            String s = null;
            // Without a length, exactly one of three readers is used: to end of line when neither
            // terminator is set, otherwise up to _term, which takes priority over _termToken when
            // both are given.
            if (_length == -1) {
                // multi-line without a length not yet supported
                if (_multiLine) {
                    throw new GarrefenException("multiLine str with no len not supported");
                }
                // Grab everything to the end of line
                if (_term == null && _termToken == null) {
                    s = cIter.getToEol();
                } else if (_term != null) {
                    s = cIter.get(_term);
                } else {
                    s = cIter.getToToken(_termToken);
                }
            } else {
                // A length defined.
                if (_termToken != null) {
                    // The length and termToken combination is rejected only when parsing runs, not
                    // when the XML is loaded.
                    throw new GarrefenException("termToken with len not supported");
                }

                // multi-line is more complicated
                if (_multiLine) {
                    // If maintain indentation, figure out how far in
                    // the string is.
                    int indent = 0;
                    // The indent is the distance from the previous end of line to the current
                    // index; if that distance is 10, each later line has 10 characters bypassed
                    // before reading.
                    if (INDENT_MAINTAIN.equals(_indent)) {
                        int start = cIter.getPreviousEolIndex();
                        indent = cIter.getIndex() - start;
                    }

                    // Grab lines until we've gotten the needed length.
                    int length = _length;
                    StringBuffer b = new StringBuffer();
                    int start = cIter.getIndex();
                    boolean first = true;
                    while (length > 0) {
                        if (!first) {
                            // If maintain indentation, bypass the
                            // first few characters of the string
                            cIter.bypass(indent);
                        }
                        s = cIter.getToEol(length);
                        // A null read, or an empty read at the end of the data, means the length
                        // cannot be reached and aborts the token.
                        if (s == null || (s.length() == 0 && !cIter.hasNext())) {
                            throw new GarrefenException("Unexpected end of data: " +
                                                       "expected " + length + "characters after index " +
                                                       start);
                        }
                        b.append(s);
                        length -= s.length();
                        if (first) {
                            first = false;
                        }
                    }
                    s = b.toString();
                } else {
                    if (_term == null) {
                        // Fixed width on a single line: either exactly _length characters, or the
                        // iterator's terminator read bounded by _length when _term is also set.
                        s = cIter.get(_length);
                    } else {
                        s = cIter.get(_term, _length);
                    }
                }

            }

            // If the multi property is set, multiple values will
            // be found.
            if (s != null) {
                if (_multi) {
                    String delim = _delim;
                    if (delim == null) {
                        delim = " ";
                    }
                    // StringTokenizer treats every character of delim as a separator and drops
                    // empty pieces, so "a  b" with the default space yields just "a" and "b".
                    StringTokenizer tokenizer = new StringTokenizer(s, delim);
                    while (tokenizer.hasMoreElements()) {
                        String value = tokenizer.nextToken();
                        addOrAppendValue(map, value);
                    }
                } else {
                    addOrAppendValue(map, s);
                }
            }
        }

        /**
         * Trimming happens first, so with trim enabled a whitespace-only value becomes empty;
         * empty values and values equal to _noValue are dropped without error, without trim as
         * well.
         */
        private void addOrAppendValue(Map map, String value)
            throws GarrefenException {

            if (_trim) {
                value = value.trim();
            }
            if ((value.length() > 0) && (!value.equals(_noValue))) {
                // Append mode joins to an existing string under the same name; the default mode
                // lets addValue turn repeats into a list.
                if(_append) {
                    appendValue(map, _name, value, _appendSeparator);
                } else {
                    addValue(map, _name, value);
                }
            }
        }
    }

    /**
     * Date token.
     */
    protected class DateToken extends AttrToken {

        @SuppressWarnings("unused")
        private static final String CLASS = "com.garrefen.object.AttrParse.DateToken";
        private static final String AT_FORMAT = "fmt";
        private static final String AT_NOVALUE = "noval";

        public String _format;
        public String _noValue;

        /**
         * Also runs implicitly before DateTimeToken's Element constructor, which then calls the
         * overridden parseXml itself.
         */
        public DateToken() {
            // for subclass.
        }

        public DateToken(Element e)
            throws GarrefenException {
            parseXml(e);
        }

        public void parseXml(Element e)
            throws GarrefenException {
            super.parseXml(e);
            // format (optional)
            _format = XmlUtil.getAttribute(e, AT_FORMAT);
            // no value
            _noValue = XmlUtil.getAttribute(e, AT_NOVALUE);
        }

        public void toXml(StringBuffer b, int indent) {
            toXml(b, EL_DATE, indent);
        }

        /**
         * Shared writer that takes the element name so DateTimeToken can emit its own tag with the
         * same attributes.
         */
        public void toXml(StringBuffer b, String elemName, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<" + elemName);
            super.addXmlAttr(b);
            XmlUtil.addAttribute(b, AT_FORMAT, _format);
            XmlUtil.addAttribute(b, AT_NOVALUE, _noValue);
            b.append("/>");
        }

        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {
            throw new GarrefenException("apDateToken not supported");
        }
    }

    /**
     * Date/time token.
     */
    protected class DateTimeToken extends DateToken {

        @SuppressWarnings("unused")
        private static final String CLASS = "com.garrefen.object.AttrParse.DateTimeToken";

        public DateTimeToken(Element e)
            throws GarrefenException {
            parseXml(e);
        }

        public void toXml(StringBuffer b, int indent) {
            super.toXml(b, EL_DATETIME, indent);
        }

        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {
            throw new GarrefenException("apDateTimeToken not supported");
        }
    }

    /**
     * Multi-line token.  Tokens nested in this element will be parsed repeatedly
     * until an exception occurs (one or more found if optional is false).
     */
    protected class MultiLineToken extends AttrToken {

        @SuppressWarnings("unused")
        private static final String CLASS = "com.garrefen.object.AttrParse.MultiLineToken";
        private static final String AT_OPT = "opt";
        
        /**
         * Built from the same element, so the element's children become the tokens repeated on
         * each pass.
         */
        AttrParse _attrParse;
        /**
         * When true, zero passes are acceptable; when false, the first pass must succeed or its
         * exception propagates.
         */
        boolean _opt = false;
        
        public MultiLineToken() {
        }

        public MultiLineToken(Element e)
            throws GarrefenException {
            parseXml(e);
        }

        public void parseXml(Element e)
            throws GarrefenException {
            String s = XmlUtil.getAttribute(e, AT_OPT);
            _opt = Boolean.valueOf(s).booleanValue();

            super.parseXml(e);
            
            _attrParse = new AttrParse(e);
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<" + EL_MULTILINE);
            if (_opt) {
                XmlUtil.addAttribute(b, AT_OPT, Boolean.valueOf(_opt).toString());
            }
            b.append(">\n");

            // Nested tokens are written at indent 2 by addSubclassElements, whatever the indent of
            // this element.
            _attrParse.addSubclassElements(b);
            
            XmlUtil.addIndent(b, indent);
            b.append("</" + EL_MULTILINE + ">");
        }

        /**
         * Repeats the nested parse until it throws. Each pass saves its start index, and on the
         * ending failure the iterator goes back there, so a partly matched pass leaves no consumed
         * characters; values that pass already added stay in the map. Example: three matching
         * lines then a fourth that fails give three passes, with the iterator at the start of the
         * fourth line.
         */
        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {
            boolean first = true;
            boolean match = true;

            int index = cIter.getIndex();
            while (match) {
                try {
                    index = cIter.getIndex();
                    _attrParse.parse(cIter, map);
                    if (first) {
                        first = false;
                    }
                } catch (GarrefenException we) {
                    // After at least one success, or when optional, the failure simply ends the
                    // loop; only a first-pass failure of a required multiLine is rethrown.
                    if (!first || _opt) {
                        match = false;
                        cIter.setIndex(index);
                    } else {
                        throw we;
                    }
                }
            }
        }
        
    }

    /**
     * Used to signify an optional match.
     */
    protected class OptionalToken extends AToken {

        private static final String CLASS = "com.garrefen.object.AttrParse.OptionalToken";
        private static final String EL_MATCH = "apMatch";

        /**
         * Tokens to run after the match token has succeeded; may stay null, in which case the
         * match alone is the whole construct.
         */
        AttrParse _attrParse;
        AToken _matchToken;

        public OptionalToken() {
        }

        public OptionalToken(Element e)
            throws GarrefenException {
            parseXml(e);
        }

        /**
         * The first child element inside apMatch becomes the match token through the enclosing
         * AttrParse's createToken; an AttrParse child becomes the nested parser. Other tags are
         * ignored, and a repeated tag replaces the earlier result.
         */
        public void parseXml(Element e)
            throws GarrefenException {
            
            // The match token is the child of an apMatch element; the tokens
            // parsed after a match are in an AttrParse element
            for (Element elem = XmlUtil.getChildElement(e);
                 elem != null;
                 elem = XmlUtil.getNextElement(elem)) {
                String tag = elem.getTagName();
                if (EL_MATCH.equals(tag)) {
                    
                    Element tokenElem = XmlUtil.getChildElement(elem);
                    if (tokenElem == null) {
                        throw new GarrefenException("Missing match element in opt contents.");    
                    }
                    String tokenTag = tokenElem.getTagName();
                    
                    _matchToken = createToken(tokenTag, tokenElem);
                    if (_matchToken == null) {
                        throw new GarrefenException("Unknown token '" + tokenTag + "' in match contents.");
                    }
                }

                else if (EL_ATTRPARSE.equals(tag)) {
                    _attrParse = new AttrParse(elem);
                }
            }
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<" + EL_OPT + ">\n");
            
            if (_matchToken != null) {
                b.append("<" + EL_MATCH + ">");
                _matchToken.toXml(b, 0);
                b.append("</" + EL_MATCH + ">");
            }
            
            if (_attrParse != null) {
                b.append("<" + EL_ATTRPARSE + ">");
                _attrParse.addSubclassElements(b);
                b.append("</" + EL_ATTRPARSE + ">");
            }
            
            XmlUtil.addIndent(b, indent);
            b.append("</" + EL_OPT + ">");
        }

        /**
         * Only the match token's failure is absorbed here. A failure in the nested parse
         * propagates, but AttrParse.parse treats every OptionalToken as optional and rewinds to
         * the index before the opt, so the construct as a whole rolls back its consumed
         * characters.
         */
        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {
            
            int start = cIter.getIndex();
            try {
                _matchToken.parse(cIter, map);
            } catch (GarrefenException we) {
                cIter.setIndex(start);
                return; // this is an optional token, keep on going.
            }

            // the match was fine - try to parse the data following
            if (_attrParse != null) {
                _attrParse.parse(cIter, map);
            }
        }
    }

    /**
     * Used to loop until the end of the data is reached.
     */
    protected class LoopToken extends AToken {

        private static final String CLASS = "com.garrefen.object.AttrParse.LoopToken";

        AttrParse _attrParse;

        public LoopToken() {
        }

        public LoopToken(Element e)
            throws GarrefenException {
            parseXml(e);
        }

        public void parseXml(Element e)
            throws GarrefenException {
            
            for (Element elem = XmlUtil.getChildElement(e);
                 elem != null;
                 elem = XmlUtil.getNextElement(elem)) {
                String tag = elem.getTagName();

                if (EL_ATTRPARSE.equals(tag)) {
                    _attrParse = new AttrParse(elem);
                }
            }
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<" + EL_LOOP + ">\n");

            if (_attrParse != null) {
                b.append("<" + EL_ATTRPARSE + ">");
                _attrParse.addSubclassElements(b);
                b.append("</" + EL_ATTRPARSE + ">");
            }

            XmlUtil.addIndent(b, indent);
            b.append("</" + EL_LOOP + ">");
        }

        // Process the whole file.
        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {
            
            // Each pass runs the nested tokens in optional mode, so their failures and the end of
            // data are absorbed, then steps over the line break that follows.
            while (cIter.hasNext()) {
                int prevIndex = cIter.getIndex();
                
                if (_attrParse != null) {
                    // Parse the nested tokens, tolerating the end of data
                    _attrParse.parse(cIter, map, true);
                    
                    // Find the EOL and skip over it
                    reallySkipEol(cIter);
                }
    
                // Avoid an infinite loop.  If we didn't move forward, at least swallow the remainder of this line.
                if (prevIndex >= cIter.getIndex()) {
                    cIter.getToEol();
                    reallySkipEol(cIter);    
                }
            }
        }

    }

    /**
     * Skips lines until a line contains at least the minimum count of
     * delimiter tokens.  If no minimum count is specified, the csvHeader
     * size minus 1 is used (typical for CSV files).
     */
    protected class SkipLinesUntilToken extends AToken {

        private static final String CLASS = "com.garrefen.object.AttrParse.SkipLinesUntilToken";
        private final Trace TRACE = TraceManager.getTrace(SkipLinesUntilToken.CLASS);

        private static final String AT_TOKEN = "token";
        private static final String AT_PATTERN = "pattern";
        private static final String AT_MINCOUNT = "minCount";

        /**
         * Delimiter to count; when null it is filled from delimPending on the first parse and then
         * kept, so a later change of delimiter does not reach this token and toXml will write the
         * copied value.
         */
        public String _token = null;
        public String _regex = null;
        public String _minCountString = null;
        /**
         * Recomputed on every parse: from minCount when given, otherwise from the pending CSV
         * header.
         */
        public int _minCount = 0;
        
        public SkipLinesUntilToken() {
        }

        public SkipLinesUntilToken(Element e)
            throws GarrefenException {
            parseXml(e);
        }

        public void parseXml(Element e)
            throws GarrefenException {
            
            _token = XmlUtil.getAttribute(e, AT_TOKEN);
            _regex = XmlUtil.getAttribute(e, AT_PATTERN);
            
            _minCountString = XmlUtil.getAttribute(e, AT_MINCOUNT);
            if (_minCountString != null) {
                _minCount = Util.atoi(_minCountString);
            }
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<" + EL_SKIP_LINES_UNTIL);

            if ( _token != null ) {
                XmlUtil.addAttribute(b, AT_TOKEN, _token);
            }
            
            if (_regex != null) {
                XmlUtil.addAttribute(b, AT_PATTERN, _regex);
            }
            
            if (_minCountString != null) {
                XmlUtil.addAttribute(b, AT_MINCOUNT, _minCountString);
            }
            
            b.append("/>");
        }

        /**
         * A line matches when it holds at least _minCount delimiters: with "," and a minimum of 3,
         * "a,b,c,d" matches (3 commas) but "a,b" does not.
         */
        public boolean isMatchLine(String line) {
            return (delimCount(line, _token) >= _minCount);
        }
        
        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {
            
            final String METHOD = "parse";
            TRACE.entry4(METHOD, cIter, map);
            
            // If we don't have a token, use the pending delimiter ("," by default)
            if (_token == null) {
                _token = delimPending;
            }
            
            // DEFAULT:  If specified, use it.
            if (_minCountString == null) {
                // If we are a CSV file, we will use header - 1
                if (csvHeaderPending == null || csvHeaderPending.size() == 0) {
                    _minCount = 1;
                } else
                    _minCount = csvHeaderPending.size() - 1;
            } else {
                // Use what is specified
                _minCount = Util.atoi(_minCountString);
            }
            
            try {
                
                String line = null;
                int start = cIter.getIndex();
                // getToEol moves the iterator, so start records the beginning of each line; after
                // a match setIndex(start) puts the iterator back to the start of that line for the
                // next token. If no line matches, every line is consumed and the iterator rests at
                // the end.
                while (cIter.getIndex() < cIter.getEndIndex() && ((line = cIter.getToEol()) != null) && (!isMatchLine(line))) {
                    reallySkipEol(cIter);
                    start = cIter.getIndex();
                }
                
                cIter.setIndex(start);
                
            } catch (Exception e) {
                TRACE.throwing4(METHOD, e);
                throw new GarrefenException(e);
            }
            
            TRACE.exit4(METHOD);
        }

    }
    
    /**
     * This is a condenser wrapper for parsed values.  It strips a single
     * trailing CR or LF character, then optionally trims and unquotes.
     */
    static String condense(String item, String trim, String unQuote) {

        // Here to strip out the carriage returns at the end from super parser
        if (item.length() > 0) {

            // Only one trailing character is removed: "x\r\n" becomes "x\r", and stripping happens
            // before trimming.
            char lastChar = item.charAt(item.length() - 1);
            if (lastChar == '\r' || lastChar == '\n') {
                item = item.substring(0, item.length() - 1);
            }
        }

        // Now deal with the trim, if any
        if (trim != null && trim.trim().equalsIgnoreCase("true")) {
            item = item.trim();
        }

        // Now deal with the unQuote, if any
        if (unQuote != null && item.length() > 1) {
            if (item.charAt(0) == '\'' && item.charAt(item.length() - 1) == '\'') {
                item = item.substring(1, item.length() - 1);
            } else if (item.charAt(0) == '"' && item.charAt(item.length() - 1) == '"') {
                item = item.substring(1, item.length() - 1);
            } else if (item.charAt(0) == '`' && item.charAt(item.length() - 1) == '\'') {
                item = item.substring(1, item.length() - 1);
            } else if (item.charAt(0) == '`' && item.charAt(item.length() - 1) == '`') {
                item = item.substring(1, item.length() - 1);
            }
        }

        return item;
    }

    /**
     * A special collector that memorize the header or field names from a CSV file
     *
     */
    protected class CollectCsvHeaderToken extends AToken {
        private static final String CLASS = "com.garrefen.object.AttrParse.CollectCsvHeaderToken";
        private final Trace TRACE = TraceManager.getTrace(CollectCsvHeaderToken.CLASS);
        
        protected static final String AT_ID_HEADER = "idHeader";
        protected static final String AT_NAME_HEADER = "nameHeader";
        protected static final String AT_DELIM = "delim";
        protected static final String AT_MINCOUNT = "minCount";
        protected static final String AT_TRIM = "trim";
        protected static final String AT_UNQUOTE = "unQuote";
        protected static final String AT_LINE = "line";

        /**
         * Header names whose columns supply each row's key and name; copied into the pending
         * fields on parse.
         */
        public String _idAttribute = null, _nameAttribute = null;
        public String _delim = null;
        public String _minCountString = null;
        public int _minCount = 0;
        public String _trim = null;
        public String _unQuote = null;
        /**
         * Fixed header text used instead of reading a header line from the input.
         */
        public String _line = null;

        public CollectCsvHeaderToken() {
        }

        public CollectCsvHeaderToken(Element e) throws GarrefenException {
            parseXml(e);
        }

        public void parseXml(Element e) throws GarrefenException {

            _idAttribute = XmlUtil.getAttribute(e, AT_ID_HEADER);
            _nameAttribute = XmlUtil.getAttribute(e, AT_NAME_HEADER);
            _delim = XmlUtil.getAttribute(e, AT_DELIM);

            _minCountString = XmlUtil.getAttribute(e, AT_MINCOUNT);
            if (_minCountString != null) {
                _minCount = Util.atoi(this._minCountString);
            }
            
            _trim = XmlUtil.getAttribute(e, AT_TRIM);
            _unQuote = XmlUtil.getAttribute(e, AT_UNQUOTE);
            _line = XmlUtil.getAttribute(e, AT_LINE);
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<" + AttrParse.EL_COLLECT_CSV_HEADER);

            if (_idAttribute != null) {
                XmlUtil.addAttribute(b, AT_ID_HEADER, _idAttribute);
            }

            if (_nameAttribute != null) {
                XmlUtil.addAttribute(b, AT_NAME_HEADER, _nameAttribute);
            }

            if (_delim != null) {
                XmlUtil.addAttribute(b, AT_DELIM, _delim);
            }

            if (_trim != null) {
                XmlUtil.addAttribute(b, AT_TRIM, _trim);
            }

            if (_unQuote != null) {
                XmlUtil.addAttribute(b, AT_UNQUOTE, _unQuote);
            }

            if (_line != null) {
                XmlUtil.addAttribute(b, AT_LINE, _line);
            }

            b.append("/>");
        }

        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {
            final String METHOD = "parse";
            TRACE.entry4(METHOD, cIter, map);

            try {

                // Copies settings into the enclosing AttrParse's pending fields so later CSV
                // tokens of the same instance use them; absent attributes keep earlier values, and
                // the delimiter stays "," unless set.
                if (_nameAttribute != null) {
                    nameAttributePending = _nameAttribute;
                }

                if (_idAttribute != null) {
                    idAttributePending = _idAttribute;
                }

                if (_delim != null) {
                    delimPending = _delim;
                }

                // The header list is replaced on every run; if the line turns out empty it stays
                // empty and collectCsvLines then does nothing.
                csvHeaderPending = new ArrayList();
                String line = null;
                
                if ( _line != null ) {
                    line = _line;
                } else {
                    line = cIter.getToEol();
                }
                
                if (line != null && line.length() > 0) {
                    String item = null;
                    String rest = line;
                    int i = 0;
                    // Splitting is a plain search for the delimiter text, so quotes do not protect
                    // a delimiter inside a field. For "id,name,mail" the loop yields "id" and
                    // "name", and the remainder "mail" is added after the loop.
                    while ((i = rest.indexOf(delimPending)) > -1) {
                        item = rest.substring(0, i);
                        csvHeaderPending.add(condense(item, _trim, _unQuote));
                        rest = rest.substring(i + delimPending.length());
                    }
                    
                    // Be sure to add the last one for single token or last value in a line
                    csvHeaderPending.add(condense(rest, _trim, _unQuote));

                    // Steps over the line break only when one is at the current position; with a
                    // fixed _line the input was not read, so this usually consumes nothing.
                    reallySkipEol(cIter);
                }

            } catch (Exception e) {
                TRACE.throwing4(METHOD, e);
                throw new GarrefenException(e);
            }

            TRACE.exit4(METHOD);
        }
    }

    /**
     * Returns the number of delimiters found in the line.
     */
    static int delimCount(String s, String delim) {
        // Counts occurrences by restarting the search one character after each match start, so
        // overlapping matches count: "a,b,c" with "," gives 2, and ",,," with ",," also gives 2. A
        // null or empty line gives 0.
        if (s != null && s.length() > 0) {
            int count = 0;
            int i = 0;
            int j = 0;
            while ((j = s.substring(i).indexOf(delim)) > -1) {
                i += j + 1;  // Make sure we always advance!
                count++;
            }

            return count;
        } else {
            return 0;
        }
    }

    /**
     * A special collector that memorize the data lines from a CSV file and store them
     * in the map, keyed by the value of the id header (or a generated id).
     *
     */
    protected class CollectCsvLinesToken extends AToken {

        private static final String CLASS = "com.garrefen.object.AttrParse.CollectCsvLinesToken";

        private final Trace TRACE = TraceManager.getTrace(CollectCsvLinesToken.CLASS);

        protected static final String AT_TRIM = "trim";
        protected static final String AT_UNQUOTE = "unQuote";

        public String _trim = null;
        public String _unQuote = null;

        public CollectCsvLinesToken() {
        }

        public CollectCsvLinesToken(Element e) throws GarrefenException {
            parseXml(e);
        }

        public void parseXml(Element e) throws GarrefenException {

            _trim = XmlUtil.getAttribute(e, AT_TRIM);
            _unQuote = XmlUtil.getAttribute(e, AT_UNQUOTE);
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<" + AttrParse.EL_COLLECT_CSV_LINES);

            if (_trim != null) {
                XmlUtil.addAttribute(b, AT_TRIM, _trim);
            }

            if (_unQuote != null) {
                XmlUtil.addAttribute(b, AT_UNQUOTE, _unQuote);
            }

            b.append("/>");
        }

        public void parse(ParseStringCharacterIterator cIter, Map map)
            throws GarrefenException {

            final String METHOD = "parse";
            TRACE.entry4(METHOD, cIter, map);

            try {

                // Without the csv header, I cannot do anything
                if (csvHeaderPending == null || csvHeaderPending.size() == 0) {
                    return;
                }
                
                String line = null;
                // A line counts as data only when its delimiter count plus one equals the header
                // size; with a 3-field header a line needs exactly 2 delimiters. The loop stops at
                // the first line that does not fit, without calling reallySkipEol, so that line's
                // break is left for the next token.
                while (cIter.getIndex() < cIter.getEndIndex() && ((line = cIter.getToEol()) != null)) {

                    // Now the right number of delimiters means another data line
                    if (delimCount(line, delimPending) + 1 == csvHeaderPending.size()) {

                        // We process the data line right away
                        List lineItems = new ArrayList();

                        String item = null;
                        String rest = line;
                        int i;
                        while ((i = rest.indexOf(delimPending)) > -1) {
                            item = rest.substring(0, i);
                            lineItems.add(condense(item, _trim, _unQuote));
                            rest = rest.substring(i + delimPending.length());
                        }

                        // Be sure to add the last one for single token or last value in a line
                        lineItems.add(condense(rest, _trim, _unQuote));

                        // Usually, the lineItem size has to be equal to the header
                        // but, in real world, they may not be the case.
                        // We may have more in the lineItem than the header or vice versa
                        if (csvHeaderPending.size() != lineItems.size()) {
                            // Guards against a split whose field count differs from delimCount's
                            // count, which overlapping multi-character delimiters can cause; the
                            // loop then ends without storing the line.
                            break;
                        }
                        
                        int attributeCount = Math.min(csvHeaderPending.size(), lineItems.size());

                        // Map each header name to the value in this line
                        Map attrs = new HashMap();
                        for (int k = 0; k < attributeCount; k++) {
                            // Header names become keys of the row map; when two columns share a
                            // header name, the later column's value wins.
                            attrs.put(csvHeaderPending.get(k), lineItems.get(k));
                        }

                        // With no id header configured the lookup key is null, which a HashMap
                        // simply answers with null, so a key is generated.
                        String key = (String) attrs.get(idAttributePending);
                        String name = (String) attrs.get(nameAttributePending);

                        // Without the id, we must make one
                        if (key == null) {
                            // The generated key is "id" plus the current time in milliseconds,
                            // bumped by one until unused in the result map: if "id1000" is taken,
                            // "id1001" is tried next.
                            long stamp = System.currentTimeMillis();
                            key = "id" + (new Long(stamp)).toString();
                            while (map.containsKey(key)) {
                                key = "id" + (new Long(++stamp)).toString();
                            }
                        }

                        // Internal id is an identity
                        attrs.put(identityAttribute, key);

                        // In case the CVS file does not have a name, defaulting to identity
                        if (name == null) {
                            name = key;
                        }

                        // name is hard coded
                        attrs.put(nameAttribute, name);
                        // Rows are stored directly under their key rather than through addValue,
                        // so a later row with the same id replaces an earlier one.
                        map.put(key, attrs);

                        reallySkipEol(cIter);

                    } else {
                        break;
                    }
                }

            } catch (Exception e) {
                TRACE.throwing4(METHOD, e);
                // Every exception is rewrapped as a GarrefenException. An enclosing opt, an
                // optional multiLine or an optional-mode parse therefore treats it as an ordinary
                // token failure and rewinds.
                throw new GarrefenException(e);
            }

            TRACE.exit4(METHOD);
        }
    }

    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Data Members
    //
    ////////////////////////////////////////////////////////////////////////////

    private ArrayList _tokens = new ArrayList();

    /**
     * CSV state shared by this instance's tokens; it persists across parse calls, so a later parse
     * reuses the last header unless collectCsvHeader runs again.
     */
    List csvHeaderPending = null;
    String nameAttributePending = null;
    String idAttributePending = null;
    String delimPending = ",";

    /**
     * End-of-line text used by the eol and skipToEol tokens.
     */
    private String _eol = "\n";


    ////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    ////////////////////////////////////////////////////////////////////////////

    public AttrParse() {
        // No object class is passed to the base class; the String and Element constructors below
        // then load the token list from XML.
        super((IDMObjectClass) null);
    }

    public AttrParse(String xml)
        throws GarrefenException {
        super((IDMObjectClass) null);
        parseXml(xml);
    }

    public AttrParse(Element e)
        throws GarrefenException {
        super((IDMObjectClass) null);
        parseXml(e);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // PersistentObject Interface
    //
    ////////////////////////////////////////////////////////////////////////////


    public Type getType() {
        return Type.ATTR_PARSE;
    }


    /**
     * Reads the parser's name, then turns each child element into a token in order; a null element
     * leaves the list empty.
     */
    protected void parseSubclassElements(Element e)
        throws GarrefenException {

        if (e != null) {
            _name = XmlUtil.getAttribute(e, AT_NAME);

            for (Element elem = XmlUtil.getChildElement(e);
                 elem != null;
                 elem = XmlUtil.getNextElement(elem)) {
                String tag = elem.getTagName();
                AToken token = createToken(tag, elem);
                if (token != null) {
                    _tokens.add(token);
                }
            }
        }
    }

    /**
     * eol and skipToEol get the String constructor, so attributes on those elements are not read;
     * an unknown tag returns null, which callers use to skip the element or report an error.
     */
    protected AToken createToken(String tag, Element elem)
        throws GarrefenException {

        AToken token = null;

        if (EL_TEXT.equals(tag)) {
            token = new TextToken(elem);
        } else if (EL_INT.equals(tag)) {
            token = new IntToken(elem);
        } else if (EL_STR.equals(tag)) {
            token = new StringToken(elem);
        } else if (EL_DATE.equals(tag)) {
            token = new DateToken(elem);
        } else if (EL_DATETIME.equals(tag)) {
            token = new DateTimeToken(elem);
        } else if (EL_EOL.equals(tag)) {
            token = new BasicToken(EL_EOL);
        } else if (EL_MULTILINE.equals(tag)) {
            token = new MultiLineToken(elem);
        } else if (EL_OPT.equals(tag)) {
            token = new OptionalToken(elem);
        } else if (EL_SKIP_TO_EOL.equals(tag)) {
            token = new BasicToken(EL_SKIP_TO_EOL);
        } else if (EL_SKIP.equals(tag)) {
            token = new SkipToken(elem);
        } else if (EL_SKIP_WHITESPACE.equals(tag)) {
            token = new SkipWhitespaceToken(elem);
        } else if (EL_FLAG.equals(tag)) {
            token = new FlagToken(elem);
        } else if (EL_SKIP_LINES_UNTIL.equals(tag)) {
            token = new SkipLinesUntilToken(elem);
        } else if (EL_COLLECT_CSV_HEADER.equals(tag)) {
            token = new CollectCsvHeaderToken(elem);
        } else if (EL_COLLECT_CSV_LINES.equals(tag)) {
            token = new CollectCsvLinesToken(elem);
        } else if (EL_LOOP.equals(tag)) {
            token = new LoopToken(elem);
        }

        return token;
    }
        
    /**
     * Writes each token at indent 2 on its own line; container tokens reuse this for their
     * children.
     */
    public void addSubclassElements(StringBuffer b) {
        Iterator iter = _tokens.iterator();
        while (iter.hasNext()) {
            AToken token = (AToken) iter.next();
            token.toXml(b, 2);
            b.append("\n");
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Parse methods
    //
    ////////////////////////////////////////////////////////////////////////////

    public Map parse(String str)
        throws GarrefenException {
        // A TreeMap keeps result keys sorted in natural order.
        ParseStringCharacterIterator cIter = new ParseStringCharacterIterator(str);
        Map map = new TreeMap();
        parse(cIter, map);
        return map;
    }

    /**
     * Fills the caller's map, so values for keys already present are merged through addValue into
     * lists rather than replaced.
     */
    public void parse(String str, Map map)
        throws GarrefenException {

        ParseStringCharacterIterator cIter = new ParseStringCharacterIterator(str);
        parse(cIter, map);
    }

    public void parse(ParseStringCharacterIterator cIter, Map map)
        throws GarrefenException {
        // By default, all tokens are required.
        parse(cIter, map, false);
    }

    /**
     * index always holds the position after the last successful token, so a failed optional token
     * is undone back to that point. In optional mode every token is treated as optional, which is
     * how LoopToken tolerates lines that do not fully match.
     */
    public void parse(ParseStringCharacterIterator cIter, Map map, boolean optional)
        throws GarrefenException {
        Iterator iter = _tokens.iterator();
        int j = 1;
        int index = cIter.getIndex();
        while (iter.hasNext()) {
            AToken token = (AToken) iter.next();

            // A failure of an optional token is ignored.
            boolean optionalToken = optional || (token instanceof OptionalToken ||
                                                 (token instanceof MultiLineToken &&
                                                  ((MultiLineToken) token)._opt));
            
            // Once the data is exhausted a required token fails with an end-of-data error, an
            // optional token is skipped, and in optional mode the remaining tokens are abandoned
            // altogether.
            if (cIter.hasNext()) {
                try {
                    token.parse(cIter, map);
                    index = cIter.getIndex();
                } catch (GarrefenException e) {
                    if (optionalToken) {
                        cIter.setIndex(index);
                    } else {
                        throw e;
                    }
                }
            } else {
                if (!optionalToken) {
                    throw new GarrefenException("Unexpected end of data preparing to parse token number " + j + "(" + token.toXml() + ")");
                }
                if (optional) {
                    break;
                }
            }

        }
    }

    /**
     * The first value is stored as is; a second one turns the entry into an ArrayList holding
     * both, and later values are appended. For "group": "a", then ["a","b"], and adding an Integer
     * then fails. The class check runs only against an existing list, so the second value is not
     * compared with the first.
     */
    public static void addValue(Map map, String name, Object value)
        throws GarrefenException {

        Object previous = map.get(name);
        if (previous != null) {
            // There was a previous value.  Convert it into an
            // array for this attribute.
            if (previous instanceof ArrayList) {
                // already the right type
                ArrayList list = (ArrayList) previous;
                if (!(list.get(0).getClass().equals(value.getClass()))) {
                    throw new GarrefenException("Conflicting types for attribute '" +
                                               name +
                                               "': " +
                                               list.get(0).getClass() +
                                               " and " +
                                               value.getClass());
                }
                list.add(value);
            } else {
                ArrayList list = new ArrayList();
                list.add(previous);
                list.add(value);
                map.put(name, list);
            }
                
        } else {
            map.put(name, value);
        }
    }
    
    /**
     * Concatenates onto an existing string: "a" with separator ";" and value "b" gives "a;b", a
     * null separator joins them directly, and a list or non-string entry is rejected.
     */
    public static void appendValue(Map map, String name, String value, String separator)
        throws GarrefenException {

        Object previous = map.get(name);
        if (previous != null) {
            if (!(previous instanceof String)) {
                throw new GarrefenException("Attempting to append to non-string or multi-valued attribute '" +
                                           name + "'");
            }
            String s = (String) previous;
            if (separator != null) {
                s = s + separator + value;
            } else {
                s = s + value;
            }
            map.put(name, s);
                
        } else {
            map.put(name, value);
        }
    }

    /**
     * Without a type only names are compared, so the type map is not needed.
     */
    public boolean isTokenPresent(String name) {
        return isTokenPresent(_tokens, name, null);
    }

    /**
     * Lazily built on the first typed lookup; a token class not listed, such as DateToken or
     * MultiLineToken, maps to null and so never passes a type check.
     */
    private static Map _sTokenTypeMap = null;

    private static void initializeTokenTypeMap() {
        _sTokenTypeMap = new HashMap();
        _sTokenTypeMap.put(IntToken.class, Syntax.INT);
        _sTokenTypeMap.put(StringToken.class, Syntax.STRING);
        _sTokenTypeMap.put(FlagToken.class, Syntax.BOOLEAN);
    }

    public boolean isTokenPresent(String name, Syntax type) {
        if (_sTokenTypeMap == null) {
            initializeTokenTypeMap();
        }

        return isTokenPresent(_tokens, name, type);
    }

    /**
     * Returns true if a token with the specified name (and optional type) is
     * found in the specified list, or subordinate AttrParse objects.
     */
    private static boolean isTokenPresent(List list, String name, Syntax type) {
        // Stops at the first hit. A MultiLineToken's own name is compared first, then its nested
        // tokens. For an OptionalToken the match token's name is compared, and its nested parse is
        // searched only when that name differs; a null match token has a null name, so only the
        // nested parse is searched. FlagToken needs its own test because it is not an AttrToken.
        boolean found = false;

        if (list != null && name != null) {
            Iterator it = list.iterator();
            while (!found && it.hasNext()) {
                AToken token = (AToken)it.next();

                if (token instanceof AttrToken || token instanceof FlagToken) {
                    // Check this name first...
                    found = name.equals(getTokenName(token));
                    if (found && type != null) {
                        // If we're doing a type check, make sure we pass it.
                        found = type.equals(_sTokenTypeMap.get(token.getClass()));
                    }

                    if (!found && (token instanceof MultiLineToken)) {
                        MultiLineToken mlt = (MultiLineToken)token;
                        if (mlt._attrParse != null) {
                            found = isTokenPresent(mlt._attrParse._tokens, name, type);
                        }
                    }
                }
                else if (token instanceof OptionalToken) {
                    // Check the match token if there is one
                    OptionalToken ot = (OptionalToken)token;
                    if (name.equals(getTokenName(ot._matchToken))) {
                        found = true;
                        if (found && type != null) {
                            // If we're doing a type check, make sure we pass it.
                            found = type.equals(_sTokenTypeMap.get(ot._matchToken.getClass()));
                        }
                    }
                    else {
                        if (ot._attrParse != null) {
                            found = isTokenPresent(ot._attrParse._tokens, name, type);
                        }
                    }
                }
            }
        }

        return found;
    }

    /**
     * Returns null for tokens that carry no name, which never equals the non-null name being
     * searched.
     */
    private static String getTokenName(AToken token) {
        String result = null;

        if (token instanceof AttrToken) {
            AttrToken attrToken = (AttrToken)token;
            result = attrToken._name;
        }
        else if (token instanceof FlagToken) {
            FlagToken flagToken = (FlagToken)token;
            result = flagToken._name;
        }

        return result;
    }
    
    /**
     * Consumes one line break in either order, and the second check can take one more: "\r\n"
     * consumes two characters, while "\r\n\n" consumes three, swallowing a following blank line.
     * At the end of data current() returns DONE, so nothing moves.
     */
    private static void reallySkipEol(ParseStringCharacterIterator cIter) {
        if (cIter.current() == '\r') {
            cIter.next();
            if (cIter.current() == '\n') {
                cIter.next();
            }
        }
        if (cIter.current() == '\n') {
            cIter.next();
            if (cIter.current() == '\r') {
                cIter.next();
            }
        }
    }


    public static void main(String[] args) {

    }
}
