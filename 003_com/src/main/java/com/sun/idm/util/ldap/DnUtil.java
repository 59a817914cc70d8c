package com.sun.idm.util.ldap;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

/**
 * Static helpers that check, normalize and escape DN strings. A DN is a list of type=value
 * components split by unescaped ',', ';' or '+'. Only space and tab count as whitespace.
 */
public class DnUtil {

    public static final String code_id = "$Id: DnUtil.java,v 1.4 2009/03/06 20:04:07 devuser Exp $";
    
    public static final String CLASS = "com.sun.idm.util.ldap.DnUtil";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * ';' is accepted as a component separator, but normalize writes it back as ','.
     */
    private static final char[] ATTRIBUTE_TYPE_AND_VALUE_SEPARATORS= new char[] { ',', ';', '+' };

    /**
     * This method validates a DN string.
     * @param dn the DN string to be validated.
     * @throws InvalidDnException if there is an error during validation.
      */
    public static void validate(String dn)
    throws InvalidDnException
    {
        parse(dn, false);
    }

    /**
     * This method normalizes a DN string.  For example, the string
     * "cn=test1 , uid= 1234;dc=changedomain,dc=com" is returned as
     * "cn=test1,uid=1234,dc=changedomain,dc=com"
     * @param dn the DN string to be normalized.
     * @return the normalized DN string.
     * @throws InvalidDnException if there is an error parsing the DN string.
     */
    public static String normalize(String dn)
    throws InvalidDnException
    {
        return parse(dn, true);
    }

    /**
     * This method normalizes the <tt>dn</tt> string and 
     * returns the normalized string.  If the <tt>dn</tt> string
     * is invalid, nonetheless it is returned unchanged. Note that
     * <tt>dn</tt> is converted to empty string "" if it is <tt>null</tt>.
     * @param dn The dn string to be normalized.
     * @return the normalized <tt>dn</tt> string if it is valid, otherwise
     * itself.
     */
    public static String normalizeDn(String dn) {

        String METHOD = "normalizeDn";

        // Null and empty input return "" without parsing, so they never reach the catch below.
        if (null == dn || 0 == dn.length()) {
            return "";
        }

        // Starting from the input means a DN that fails to parse comes back exactly as given.
        String normalizedDn = dn;

        try {
            normalizedDn = normalize(dn);
        } catch (InvalidDnException e) {
            // The log entry is purely debug trace, and the first parameter
            // is the id of the method, not a message id.
            TRACE.caught4(METHOD, e);
        }

        return normalizedDn;
    }

    /**
     * This method escapes a given DN component value by prepending a '\'
     * to every special, quote or escape char.  This method assumes that the
     * value that is passed is the value of a key=value component since '='
     * is escaped as well.
     *
     * @param value The DN component value to escape.
     *
     * @return The escaped value.
     */
    public static String escape(String value)
    {
        String result = "";

        // Null or empty input gives "". Example: "a,b=c" becomes "a\,b\=c".
        if ((null != value) && (0 != value.length()))
        {
            char[] valChars = new char[value.length()];
            value.getChars(0, value.length(), valChars, 0);

            StringBuffer buffer = null;
            // The extra capacity leaves room for escapes; the buffer still grows if a value needs
            // more.
            buffer = new StringBuffer(value.length() + 32);

            for (int pos=0; pos<valChars.length; pos++)
            {
                // Escape special, quote and escape chars by
                // prepending them with a '\'.
                if (!isSpecialOrQuoteOrEsc(valChars[pos]))
                    buffer.append(valChars[pos]);
                else
                {
                    buffer.append("\\");
                    buffer.append(valChars[pos]);
                }
            }

            result = buffer.toString();
        }

        return result;
    }

    // Parses the <tt>dn</tt> string to determine whether it is valid or
    // not. Whenever an error occurs, this method throws an exception.  If
    // <tt>normalize</tt> is false, the <tt>dn</tt> string is returned
    // unchanged. If <tt>normalize</tt> is true, the normalized dn string is
    // returned.
    private static String parse(String dn, boolean normalize)
    throws InvalidDnException
    {
        // Null or empty counts as valid and yields "" in both modes.
        if ((null == dn) || (0 == dn.length()))
            return "";

        char[] dnChars = new char[dn.length()];
        dn.getChars(0, dn.length(), dnChars, 0);

        StringBuffer buffer = null;
        if (normalize) {
            buffer = new StringBuffer(dn.length() + 16);
        }

        int atStart, atEnd, valStart, valEnd, equal;
        char firstChar;
        // Each pass reads one type=value component. At the end pos is set to the separator index
        // (or the length), and pos++ steps over it. For "cn=a,dc=b" the first pass ends with pos
        // at 4 and the next starts at 5.
        for (int pos=0; pos<dnChars.length; pos++) {
            atStart = getFirstNonWhiteSpaceIndex(dnChars, pos);
            // Only whitespace left after a separator, as in "cn=a, ", fails here.
            if (atStart == -1) {
                throw new InvalidDnException("DNUTIL_JAVA_INVALID_DN", pos);
            }

            equal = getFirstIndex(dnChars, atStart, '=');
            if (equal == -1) {
                throw new InvalidDnException("DNUTIL_JAVA_INVALID_DN", pos);
            }

            // Trims whitespace before '=', so "uid = 1" yields the type "uid".
            atEnd = getLastNonWhiteSpaceIndex(dnChars, equal-1);
            if (atEnd == -1) {
                throw new InvalidDnException("DNUTIL_JAVA_INVALID_DN", pos);
            }
            // The type must be a letter followed by letters, digits or '-', or a dotted numeric
            // OID, optionally after "oid." or "OID.".
            if(!isAttributeTypeValid(dnChars, atStart, atEnd)) {
                throw new InvalidDnException("DNUTIL_JAVA_INVALID_DN", pos);
            }

            if (normalize) {
                for(int i = atStart; i <= atEnd; i++) {
                    // The attribute type was validated above, so it
                    // holds only ASCII letters, digits, '-' and '.'.
                    buffer.append(Character.toLowerCase(dnChars[i]));
                }
                buffer.append('=');
            }

            // Step past '='. A DN ending in '=' has no value.
            pos = equal + 1;
            if (pos >= dnChars.length) {
                throw new InvalidDnException("DNUTIL_JAVA_MISSING_VALUE", pos);
            }

            // Leading whitespace of the value is skipped; a value of only whitespace counts as
            // missing.
            valStart = getFirstNonWhiteSpaceIndex(dnChars, pos);
            valEnd = -1;
            if (valStart == -1) {
                throw new InvalidDnException("DNUTIL_JAVA_MISSING_VALUE", pos);
            }

            firstChar = dnChars[valStart];
            // The first non-blank char picks the value form: quoted, '#' followed by hex, or a
            // plain string.
            if ('"' == firstChar) {
                if (valStart+1 >= dnChars.length) {
                    throw new InvalidDnException("DNUTIL_JAVA_UNESCAPED_ENDING_QUOTE");
                }
                // The first '"' not preceded by '\' closes the value, so "a\"b" stays one value.
                valEnd = getFirstUnescapedIndex(dnChars, valStart+1, '"');
                if (valEnd == -1) {
                    throw new InvalidDnException("DNUTIL_JAVA_MISSING_CLOSING_QUOTE", valStart);
                }
                if (!isQuotedValue(dnChars, valStart+1, valEnd-1)) {
                    throw new InvalidDnException("DNUTIL_JAVA_INVALID_QUOTED_VALUE", valStart+1);
                }

                // After the closing quote only whitespace may come before the next separator or
                // the end.
                int next = getFirstNonWhiteSpaceIndex(dnChars, valEnd+1);
                if (next != -1) {
                    char nextChar = dnChars[next];
                    if (!isAttributeValueSeparator(nextChar)) {
                        throw new InvalidDnException("DNUTIL_JAVA_UNEXPECTED_EXTRA_CHARS", valEnd+1);
                    }
                }

                if (normalize) {
                    // The enclosing DQUOTE chars are dropped and the
                    // special chars inside are escaped instead, so a
                    // quoted value normalizes like its escaped form.
                    appendToBuffer(buffer, dnChars, valStart+1, valEnd-1, true);
                }
            } else if ('#' == firstChar) {
                // A '#' as the last char of the DN leaves no hex digits.
                if (valStart+1 >= dnChars.length) {
                    throw new InvalidDnException("DNUTIL_JAVA_UNESCAPED_ENDING_POUND");
                }
                pos = getNextAttributeValueSeparatorIndex(dnChars, valStart+1);
                valEnd = getLastNonWhiteSpaceIndex(dnChars, pos-1);
                if (!isHexString(dnChars, valStart, valEnd)) {
                    throw new InvalidDnException("DNUTIL_JAVA_INVALID_HEX_STRING", valStart);
                }
                if (normalize) {
                    buffer.append(dnChars, valStart, valEnd-valStart  + 1);
                }
            } else {
                // A plain value ends just before the next unescaped separator; trailing blanks are
                // trimmed next.
                int rawValueEnd = getNextAttributeValueSeparatorIndex(dnChars, valStart+1) - 1;
                valEnd = getLastNonWhiteSpaceIndex(dnChars, rawValueEnd, false);

                // A space char at valEnd is always accepted.  Passing
                // false above makes an escaped space count as the end
                // of the value.
                if (-1 == valEnd || (' ' != dnChars[valEnd] && !isStringCharOrPair(dnChars, valStart, valEnd))){
                    throw new InvalidDnException("DNUTIL_JAVA_INVALID_DN", valStart);
                }
                if (normalize) {
                    // Plain values keep their escapes as written; only control chars are rewritten
                    // as hex escapes.
                    appendToBuffer(buffer, dnChars, valStart, valEnd, false);
                }
            }

            // Searching from valEnd finds the separator after the value (for a quoted value, after
            // the closing quote). When none is left, pos becomes the length and the loop ends.
            pos = getNextAttributeValueSeparatorIndex(dnChars, valEnd);

            // Only the type, '=', the value and the separator are copied, so blanks around
            // separators vanish: "cn=test1 , uid= 1234;dc=x" gives "cn=test1,uid=1234,dc=x". '+'
            // is kept, so multi-valued components stay joined.
            if (normalize && pos != dnChars.length) {
                char separator = dnChars[pos];
                if (';' == separator) {
                    buffer.append(',');
                } else {
                    buffer.append(separator);
                }
            }
        }
        if (normalize) {
            return buffer.toString();
        } else {
            // Validation returns the input itself, not a rebuilt string.
            return dn;
        }
    }

    // This method appends the chars to the buffer per the following rules:
    // (1) Chars in the range 0 <= x < space are escaped with their hex
    // value rather than a literal representation.
    // (2) If escapeSpecialChars is set, special chars (other than DQUOTE
    // and '\') are preceded with an escape '\'.
    // (3) Other chars are simply appended as is.
    private static void appendToBuffer(StringBuffer buffer, char[] array, int start, int end, boolean escapeSpecialChars)
    {
        assert(buffer != null && array != null && start >= 0 && end < array.length);

        char c = 0;
        for (int i=start; i<=end; i++) {
            c = array[i];
            if (c < ' ' && c >= 0) {
                buffer.append('\\');
                // Pads to two hex digits, so a tab (0x09) becomes "\09" and 0x1f becomes "\1f",
                // both lowercase.
                if (c < 0x10) {
                    buffer.append('0');
                }
                buffer.append(Integer.toHexString(c));
            } else if (escapeSpecialChars && isSpecialChar(c)) {
                buffer.append('\\');
                buffer.append(c);
            } else {
                buffer.append(c);
            }
        }
    }

    /**
     * True when the range holds no unescaped special, quote or '\' char, and every '\' is followed
     * by one of those or by two hex digits. "a\,b" and "a\2cb" pass; "a,b" fails.
     */
    private static boolean isStringCharOrPair(char[] array, int start, int end)
    {
        assert(array != null && start >= 0 && end < array.length);

        char c;
        int i = start;
        boolean stringCharOrPair = true;
        while (i<=end) {
            c = array[i++];
            if (c == '\\') {
                // A '\' as the last char of the range escapes nothing.
                if (i > end) {
                    stringCharOrPair = false;
                    break;
                } else {
                    c = array[i++];
                    if (isSpecialOrQuoteOrEsc(c)) {
                        continue;
                    }
                    // i-1 is the char just read, the first hex digit; i++ skips the second one.
                    if (isHexPair(array, i - 1)) {
                        i++;
                        continue;
                    }
                    stringCharOrPair = false;
                    break;
                }
            } else {
                if (isSpecialOrQuoteOrEsc(c)) {
                    stringCharOrPair = false;
                    break;
                }
            }
        }

        return stringCharOrPair;
    }

    private static boolean isHexString(char[] array, int start, int end)
    {
        assert(array != null && start >= 0 && end < array.length);

        boolean hexString = false;

        // Must be an odd number of chars: the leading '#' plus at least one hex pair.
        if (end > start && (end - start) % 2 == 0) {
            hexString = true;
            char c;
            for (int i=start+1; i<=end; i++) {
                c = array[i];
                if (!isHexChar(c)) {
                    hexString = false;
                    break;
                }
            }
        }

        return hexString;
    }

    private static boolean isQuotedValue(char[] array, int start, int end)
    {
        assert(array != null && start >= 0 && end < array.length);

        boolean quotedValueValid = true;
        char c;
        int i = start;
        // A '"' or '\' inside the quotes must be part of a pair: '\' followed by two hex digits or
        // by a special, quote or '\' char. A trailing lone '\' fails.
        while (i<=end && quotedValueValid) {
            c = array[i++];
            if (c == '\\') {
                if (i <= end) {
                    if (isHexPair(array, i)) {
                        i++;
                    } else {
                        c = array[i++];
                        quotedValueValid = isSpecialOrQuoteOrEsc(c);
                    }
                } else {
                    quotedValueValid = false;
                }
            } else if ('\\' == c || '"' == c) {
                quotedValueValid = false;
            }
        }

        return quotedValueValid;
    }

    // Gets the first index of an attribute type and value separator
    // char starting from position <tt>offset</tt> in the given char
    // array.  A separator preceded by an escape char '\' is not
    // counted.  If no such separator char is found before EOS, then
    // EOS is returned.
    private static int getNextAttributeValueSeparatorIndex(char[] array, int offset)
    {
        int nextAttributeValueSeparatorIndex = getFirstUnescapedIndex(array, offset, ATTRIBUTE_TYPE_AND_VALUE_SEPARATORS);
        return (-1 == nextAttributeValueSeparatorIndex) ? array.length : nextAttributeValueSeparatorIndex;
    }

    /**
     * A plain search with no escape handling; -1 when the char is absent.
     */
    private static int getFirstIndex(char[] array, int offset, char separator)
    {
        assert(array != null && offset >= 0 && offset < array.length);

        int i;
        for (i = offset; i < array.length && array[i] != separator; i++)
            ;
        if (i == array.length) {
            return -1;
        }

        return i;
    }

    private static int getFirstUnescapedIndex(char[] array, int offset, char separator)
    {
        return getFirstUnescapedIndex(array, offset, array.length, separator);
    }

    /**
     * end is exclusive. A match directly after '\' is skipped; -1 when nothing is found before
     * end.
     */
    private static int getFirstUnescapedIndex(char[] array, int start, int end, char separator)
    {
        assert(array != null && start >= 0 && end <= array.length);

        int i;
        for (i = start; i < end && (array[i] != separator || (i != 0 && '\\' == array[i-1])); i++)
            ;
        if (i == end) {
            return -1;
        }

        return i;
    }

    private static int getFirstUnescapedIndex(char[] array, int offset, char[] separators)
    {
        assert(array != null && offset >= 0 && offset < array.length && separators != null);

        int i = offset;
        separatorsLoop: while (i < array.length) {
            // See if we match any of the separators.
            for (int j = 0; j < separators.length; j++) {
                if (array[i] == separators[j]) {
                    // We matched a separator...see if it has been escaped.
                    if (0 != i && '\\' == array[i-1]) {
                        // We matched, but the separator is escaped...look
                        // for the next one.
                        i++;
                        continue separatorsLoop;
                    } else {
                        // We match a separator that has not been escaped,
                        // break out of the loop.
                        break separatorsLoop;
                    }
                }
            }

            // This char is not a separator...look at the next one.
            i++;
        }

        if (i == array.length) {
            return -1;
        }

        return i;
    }

    /**
     * Returns the first index at or after offset that is not a space or tab, or -1 if the rest is
     * blank.
     */
    private static int getFirstNonWhiteSpaceIndex(char[] array, int offset)
    {
        assert(array != null && offset >= 0 && offset < array.length);

        int i = offset;
        boolean nonWhiteSpaceCharFound = false;
        for (; i<array.length; i++ ) {
            char c = array[i];
            if (' ' != c && '\t' != c) {
                nonWhiteSpaceCharFound = true;
                break;
            }
        }
        if (!nonWhiteSpaceCharFound) {
            return -1;
        }

        return i;
    }

    /**
     * Scans backwards from offset inclusive; -1 if everything down to index 0 is blank.
     */
    private static int getLastNonWhiteSpaceIndex(char[] array, int offset)
    {
        assert(array != null && offset >= 0 && offset < array.length);

        int i = offset;
        boolean nonWhiteSpaceCharFound = false;
        for (; i>=0; i--) {
            char c = array[i];
            if (' ' != c && '\t' != c) {
                nonWhiteSpaceCharFound = true;
                break;
            }
        }
        if (!nonWhiteSpaceCharFound) {
            return -1;
        }

        return i;
    }

    /**
     * With ignoreEscapedSpace false, a space directly after '\' counts as content. For "a\ " from
     * offset 2 the result is 2, so the escaped space stays in the value.
     */
    private static int getLastNonWhiteSpaceIndex(char[] array, int offset, boolean ignoreEscapedSpace)
    {
        assert(array != null && offset >= 0 && offset < array.length);

        if (ignoreEscapedSpace) {
            return getLastNonWhiteSpaceIndex(array, offset);
        }

        int i = offset+1;
        boolean nonWhiteSpaceCharFound = false;
        while (i>0 && !nonWhiteSpaceCharFound) {
            i--;
            char c = array[i];
            if (' ' != c) {
                if ('\t' != c) {
                    nonWhiteSpaceCharFound = true;
                }
            } else {
                if ('\\' == array[i-1]) {
                    nonWhiteSpaceCharFound = true;
                }
            }
        }
        if (!nonWhiteSpaceCharFound) {
            char c = array[0];
            if (' ' != c && '\t' != c) {
                nonWhiteSpaceCharFound = true;
            }
        }
        if (!nonWhiteSpaceCharFound) {
            return -1;
        }

        return i;
    }

    private static boolean isAttributeValueSeparator(char c)
    {
        return (',' == c || ';' == c || '+' == c);
    }

    private static boolean isAttributeTypeValid(char[] array, int start, int end)
    {
        assert(array != null && start >= 0 && end < array.length);

        boolean isValid = false;
        int len = end-start+1;
        if (len > 0) {
            // "oid." or "OID." must be followed by a numeric OID; mixed case such as "Oid." takes
            // the keystring path instead.
            if (isOidPrefix(array, start)) {
                isValid = isOid(array, start+4, end);
            } else if(isAlpha(array[start])) {
                isValid = true;
                for(int i = start+1; i <= end; i++) {
                    if(!isKeyChar(array[i])) {
                        isValid = false;
                        break;
                    }
                }
            } else if(isDigit(array[start])) {
                isValid = isOid(array, start, end);
            }
        }

        return isValid;
    }

    private static boolean isOid(char[] array, int start, int end) {
        assert(array != null && start >= 0 && end < array.length);

	char c;
	boolean isOid = false;
	if(isDigit(array[start])) {
	    boolean lastCharDot = false;
	    isOid = true;
	    for(int i = start+1; i <= end; i++) {
		c = array[i];
		if(c == '.') {
		    if(lastCharDot) {
			isOid = false;
			break;
		    }
		    lastCharDot = true;
		} else {
		    lastCharDot = false;
		    if(!isDigit(c)) {
			isOid = false;
			break;
		    }
		}
	    }
	    if(lastCharDot) {
		isOid = false;
	    }
	}

	return isOid;
    }

    private static boolean isOidPrefix(char[] array, int start) {
        assert(array != null && array.length >= start+4);

	// At least one char must follow the four-char prefix.
	return (array.length > start+4 && array[start+3] == '.'
		&& ((array[start] == 'o' && array[start+1] == 'i'
		     && array[start+2] == 'd')
		    || (array[start] == 'O' && array[start+1] == 'I'
			&& array[start+2] == 'D')));
    }

    private static boolean isKeyChar(char ch) {
	return isAlpha(ch) || (ch == '-') || isDigit(ch);
    }

    private static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    private static boolean isAlpha(char ch) {
    	return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    private static boolean isHexPair(char[] cs, int offset) {
    	return (offset + 1 < cs.length)
    	           && isHexChar(cs[offset])
    	           && isHexChar(cs[offset+1]);
    }

    private static boolean isHexChar(char ch) {
        return isDigit(ch)
               || (ch >= 'a' && ch <= 'f')
               || (ch >= 'A' && ch <= 'F');
    }

    /**
     * The set escape() escapes, and that a plain value may hold only after a '\'.
     */
    private static boolean isSpecialOrQuoteOrEsc(char ch) {
        switch (ch)
        {
        case '\\': // ESC
        case '"':  // QUOTE
        case ',':  // SPECIAL
        case '+':  // SPECIAL
        case '<':  // SPECIAL
        case '>':  // SPECIAL
        case ';':  // SPECIAL
        case '=':  // SPECIAL
        case '#':  // SPECIAL
            return true;
        default:
            return false;
        }
    }

    /**
     * Same as isSpecialOrQuoteOrEsc but without '"' and '\', which appendToBuffer leaves as they
     * are when escaping quoted values.
     */
    private static boolean isSpecialChar(char ch) {
        switch (ch)
        {
        case ',':  // SPECIAL
        case '+':  // SPECIAL
        case '<':  // SPECIAL
        case '>':  // SPECIAL
        case ';':  // SPECIAL
        case '=':  // SPECIAL
        case '#':  // SPECIAL
            return true;
        default:
            return false;
        }
    }

}
