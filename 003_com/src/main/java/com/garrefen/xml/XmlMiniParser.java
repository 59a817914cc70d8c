package com.garrefen.xml;

import com.garrefen.util.Util;

//
//   A small non-validating XML parser that reports what it reads
//   to an XmlEventHandler.  Declarations inside a DOCTYPE are not
//   supported.
//
public
class XmlMiniParser {

static public final String code_id = "$Id: XmlMiniParser.java,v 1.3 2009/03/06 20:02:08 devuser Exp $";

public static final
int            ERR_XMLP_INTERNAL                   = 1 ;

public static final
int            ERR_XMLP_SYNTAX                     = 2 ;

boolean mPreserveCharent;
boolean mInlineEntref;
boolean mFilterComments;

XmlEventHandler  mHandler ;

char[]           mInputBuffer ;
int              mInputSize ;
int              mOffset ;
int              mLine ;
int              mColumn ;
boolean          mInDoctype ;
boolean          mInBody ;
boolean          mEof ;
boolean          mStarted ;

public
static final int           MAX_TOKEN     = 256 ;

char[]                     mToken = new char[MAX_TOKEN] ;

int              mTokenIndex ;

public
static final int           MAX_LOOKAHEAD = 16 ;

char[]                     mLookahead = new char[MAX_LOOKAHEAD] ;

int              mLookaheadIndex ;

StringBuffer
                           mDatabuf = new
StringBuffer
                            ( ) ;

String           mPubid ;

String           mSysid ;

public void close() { }

/**
 * Only the input is replaced. Position and flags stay as they are, so a fresh parse normally
 * follows reset().
 */
public void setString(String src) {
    int len = src.length();
    mInputBuffer = new char[len];
    src.getChars(0, len, mInputBuffer, 0);
    mInputSize = mInputBuffer.length;
}

/**
 * The input is dropped as well, so setString() must follow before parse(). The handler and the
 * option flags are kept.
 */
public void reset() {
    mInputBuffer = null;
    mInputSize = 0;
    mLine = 0;
    mColumn = 0;
    mOffset = 0;
    mInDoctype = false;
    mInBody = false;
    mEof = false;
    mTokenIndex = 0;
    mLookaheadIndex = 0;
    mPubid = null;
    mSysid = null;
    mDatabuf.setLength(0);
}

public void setHandler ( XmlEventHandler h ) {
    mHandler = h ;
}

private
void throwException(int code, String msg) throws XmlParserException {
    StringBuffer b = new
    StringBuffer
                ( ) ;
    boolean addPosition = true;
    switch ( code ) {
    case ERR_XMLP_INTERNAL:
        b.append("Internal error");
        break;
    case ERR_XMLP_SYNTAX:
        b.append("Syntax error");
        break;
    default:
        b.append("Unknown error ");
        b.append(Util.itoa(code));
        break;
    }
    if ( addPosition ) {
        b.append(" at line ");
        // Example: mLine 0 and mColumn 4 give "Syntax error at line 1 column 5."
        b.append(Util.itoa(mLine+1));
        b.append(" column ");
        b.append(Util.itoa(mColumn+1));
        b.append(".");
    }
    if (msg != null) {
        // Most informative things will be here.
        b.append(" ");
        b.append(msg);
    }
    throw new XmlParserException(code, b.toString());
}

//
//  Accessor
//
private
char nextChar ( ) throws XmlParserEof {
    if (mEof || mOffset >= mInputSize)
        throw new XmlParserEof();
    return mInputBuffer[mOffset];
}

//
//  Advance
//
private
char advance ( ) throws XmlParserException {
    // advance() moves first and then reads, while nextChar() only reads. Each parse routine leaves
    // mOffset on the first character it has not consumed. Stepping past the last character sets
    // mEof and throws XmlParserEof, which parse() treats as the normal end.
    if (mEof)
        throw new XmlParserEof();

    // Advance offset.
    ++mOffset;

    // Are we done?
    if (mOffset >= mInputSize) {
        mEof = true;
        throw new XmlParserEof();
    }

    // Get new character.
    char c = mInputBuffer[mOffset];

    // Update line and column; only \n starts a new line.
    ++mColumn;
    if (c == '\n') {
        ++mLine;
        mColumn = 0;
    }
    return c;
}

//
//  Ensure that we advance past whitespace to a valid character.
//
private
char advanceToChar ( ) throws XmlParserException {
    char ch = nextChar() ;
    while (Character.isWhitespace(ch))
        ch = advance() ;
    return ch ;
}

private
boolean isspace ( char ch ) {
    return Character.isWhitespace(ch);
}

//
//  Basic operations on the lookahead buffer.
//
private
void addLookahead ( ) throws XmlParserException {
    if (mLookaheadIndex >= MAX_LOOKAHEAD)
        throwException(ERR_XMLP_INTERNAL, "Lookahead overflow");
    mLookahead[mLookaheadIndex] = nextChar() ;
    ++mLookaheadIndex ;
}

//
//  Keep the last max characters in the lookahead; older
//  ones are shifted out to the data.
//
private
void shiftLookahead ( int max ) throws XmlParserException {
    // max must stay below MAX_LOOKAHEAD (16). Once the window is full, the oldest character goes
    // to the data and the rest shift down by one.
    if ( max >= MAX_LOOKAHEAD ) {
        throwException(ERR_XMLP_INTERNAL, "Lookahead overflow");
    }
    if ( mLookaheadIndex < max ) {
        mLookahead[mLookaheadIndex] = nextChar();
        ++mLookaheadIndex ;
    } else {
        // Shift the lookahead bytes and add the
        // next one.  Flush the first byte to
        // data because it is now known to be
        // useless.
        addData(mLookahead[0]);
        for ( int i = 0 ; i < mLookaheadIndex-1 ; ++i ) {
            mLookahead[i] = mLookahead[i+1];
        }
        mLookahead[mLookaheadIndex-1] = nextChar();
    }
}

private
boolean compareLookahead ( String pattern ) throws XmlParserException {
    int len = pattern.length();
    // Patterns must be shorter than MAX_LOOKAHEAD.
    if ( len >= MAX_LOOKAHEAD ) {
        throwException(ERR_XMLP_INTERNAL, "Lookahead overflow");
    }
    return compare(mLookahead, pattern, len);
}
//
//  Compare the first max characters of str1 with str2.
//
private
boolean compare ( char[] str1, String str2, int max ) {
    boolean equal = true ;
    if ( str1 == null ) {
        if ( str2 != null ) {
            equal = false ;
        }
    } else {
        if ( str2 == null ) {
            equal = false ;
        } else {
            // A pattern shorter than max never matches, even when its characters agree.
            if ( str2.length() >= max ) {
                for ( int i = 0 ; i < max ; ++i ) {
                    if ( str1[i] != str2.charAt(i) ) {
                        equal = false ;
                        break ;
                    }
                }
            } else {
                equal = false ;
            }
        }
    }
    return equal ;
}

private
void clearLookahead ( ) {
    mLookaheadIndex = 0 ;
}

private
void saveLookahead ( ) {
    for ( int i = 0 ; i < mLookaheadIndex ; ++i )
        addData(mLookahead[i]) ;
    mLookaheadIndex = 0 ;
}

//
//  Basic operations on the token.
//
private
void addToken ( char ch, String type ) throws XmlParserException {
    // The check allows indices 0 to 253 only, so a token holds at most 254 characters. Anything
    // longer is an internal error.
    if (mTokenIndex + 2 >= MAX_TOKEN) {
        throwException(ERR_XMLP_INTERNAL, type + " buffer overflow");
    }
    mToken[mTokenIndex] = ch;
    ++mTokenIndex ;
}

private
void clearToken ( ) {
    mTokenIndex = 0 ;
}

//
//  Compare a string to the token.
//
private
boolean tokenEquals ( String s ) {
    boolean equal = false ;
    int len = s.length() ;
    // Requires the same length, so a token that merely starts with s does not match.
    if (mTokenIndex == len) {
        equal = true ;
        for (int i = 0; i < len; ++i) {
            if (mToken[i] != s.charAt(i)) {
                equal = false;
                break;
            }
        }
    }
    return equal ;
}

public
String getToken ( ) {
    String s = null ;
    // Returns null for an empty token, never "".
    if (mTokenIndex > 0)
        s = new String(mToken, 0, mTokenIndex) ;
    return s ;
}

//
//  Append a string to the data.
//
private
void addData ( char ch ) {
    mDatabuf.append(ch);
}

private
void addData ( char[] chars, int max ) {
    for (int i = 0; i < max; ++i)
        mDatabuf.append(chars[i]);
}

private
void addData ( String str ) {
    mDatabuf.append(str);
}

//
//  Return the data from the buffer.  Return null if
//  there is no data in the buffer.
//
private
String getData ( ) {
    // Returns null rather than "" and always leaves the buffer empty.
    String data = null ;
    if (mDatabuf.length() > 0) {
        data = mDatabuf.toString() ;
        mDatabuf.setLength ( 0 ) ;
    }
    return data ;
}

//
//  Flush the data to the handler.
//
private
void finishData ( ) {
    // Data only goes to the body.
    String data = null ;
    // Data outside the body is dropped rather than kept for later.
    if (mHandler != null && mInBody) {
        data = getData() ;
        if (data != null)
            mHandler.pcdata ( this, data ) ;
    } else
        mDatabuf.setLength ( 0 ) ;
}

//
//  Flush the data buffer without passing the data to the
//  handler (somewhat useful in early stages of parsing).
//
private
void clearData ( ) {
    mDatabuf.setLength ( 0 ) ;
}

//
//  Syntax error
//
private
void syntaxError ( ) throws XmlParserException {
    throwException(ERR_XMLP_SYNTAX, null);
}

//
//  Stop the parse in an orderly way; parse() catches the halt.
//
private
void halt ( ) throws XmlParserException {
    throw new XmlParserHalt ( ) ;
}

//
//  Consume a keyword from the parser.  A whitespace character
//  in the keyword matches any single whitespace character.  The
//  comparisons are done in upper case.  The calling context
//  must handle the first character.
//
private
void consumeKeyword ( String expected ) throws XmlParserException {
    int len = expected.length();
    for (int psn = 0; psn < len; ++psn) {
        // Input is upper-cased before comparing, so keywords must be given in upper case and match
        // in any case. For example, "doctype" is accepted.
        char ch = Character.toUpperCase(advance());
        char ech = expected.charAt(psn);
        if (isspace(ech)) {
            if (!isspace(ch))
                syntaxError();
        } else {
            if (ech != ch)
                syntaxError();
        }
    }
}

//
//  Parse a tag:  it will be one of start, end, comment,
//  processing instruction or <!...>
//
private
void parseTagOpen ( ) throws XmlParserException {
    char ch ;
    finishData() ;
    ch = advance() ;
    if (ch == '?') {
        // Processing instruction
        parsePi() ;
    } else if (ch == '/') {
        // End of Tag
        parseEtag() ;
    } else if (ch == '!') {
        // Dtd or Comment
        ch = advance();
        ch = Character.toUpperCase(ch);
        if (ch == '-') {
            // The first '-' was read by the caller, and this consumes the second one of "<!--".
            consumeKeyword("-") ;
            parseComment() ;
        } else if (ch == '[') {
            // CDATA
            consumeKeyword("CDATA[") ;
            parseCdata() ;
        } else if (ch == '%') {
            // Conditional
            parseConditional() ;
        } else if (ch == 'D') {
            //  Doctype.  Verify that we aren't too far gone
            //  already.
            if (mInDoctype)
                syntaxError();
            // The trailing space in the keyword requires at least one whitespace character after
            // DOCTYPE. parseName skips any further whitespace.
            consumeKeyword("OCTYPE ");
            parseDoctype();
        } else if (ch == 'N') {
            // Notation
            if (!mInDoctype)
                syntaxError();
            consumeKeyword ( "OTATION ") ;
            parseNotation() ;
        } else if (ch == 'A') {
            // Attribute List
            if (!mInDoctype)
                syntaxError();
            consumeKeyword ( "TTLIST ") ;
            parseAttlist() ;
        } else if (ch == 'E') {
            if (!mInDoctype)
                syntaxError();
            // Element or Entity
            ch = Character.toUpperCase(advance());
            if (ch == 'L') {
                // Element
                consumeKeyword("EMENT ") ;
                parseElement() ;
            } else if (ch == 'N') {
                // Entity
                consumeKeyword("TITY ") ;
                parseEntity() ;
            } else
                syntaxError();
        } else
            syntaxError();
    } else {
        // Start tag
        parseStag() ;
    }
}

private
void parseCloseBracket ( ) throws XmlParserException {
    // A "]>" ends the internal subset of the doctype; any
    // other "]" is kept as data.
    char ch ;
    clearLookahead() ;
    // Holds the ']' in the lookahead so it can be written back as data when no '>' follows.
    addLookahead() ;
    ch = advance();
    if (ch != '>') {
        saveLookahead() ;
        addData(ch) ;
    } else {
        mInDoctype = false;
        finishData() ;
        if (mHandler != null)
            mHandler.closeDoctype(this);
    }
    ch = advance() ;
}

//
//  Read an entity name up to the terminating ';'.
//
private
void parseEntityName ( ) throws XmlParserException {
    char ch ;
    // Read the name part.
    clearToken() ;
    ch=nextChar() ;
    // Everything up to ';' belongs to the name, including whitespace and '<'.
    while ( ch != ';' ) {
        addToken(ch, "Entity name") ;
        ch=advance();
    }
    if (mTokenIndex == 0)
        syntaxError();
}

//
//  Parse an entity reference.  Depending on the options it is
//  replaced by its character, kept as written, or passed to the
//  handler.
//
private
void parseEntref ( ) throws XmlParserException {
    char ch ;
    ch = advance() ;
    if (ch == '#') {
        // Character entity
        ch = advance() ;
        // Read character range.
        parseEntityName() ;
        if (mPreserveCharent) {
            // Print out the entire reference
            addData("&#") ;
            addData(mToken,mTokenIndex) ;
            addData(";") ;
        } else {
            if (mTokenIndex > 0) {
                String s = getToken();
                // Digits are read as a decimal number. "&#65;" becomes 'A', and values above 255
                // are a syntax error.
                int ival = Util.atoi(s);
                if (ival > 255)
                    syntaxError();
                ch = (char) ival;
                addData(ch);
            }
        }
    } else {
        // Entity
        parseEntityName() ;
        if (tokenEquals("lt")) {
            if (mPreserveCharent)
                addData("&lt;");
            else
                addData("<");
        } else if (tokenEquals("amp")) {
            if (mPreserveCharent)
                addData("&amp;");
            else
                addData("&");
        } else if (tokenEquals("sq")) {
            if (mPreserveCharent)
                addData("&sq;");
            else
                addData("'");
        } else if (tokenEquals("dq")) {
            if (mPreserveCharent)
                addData("&dq;");
            else
                addData("\"");
        } else {
            // Only lt, amp, sq and dq are built in, so "&gt;" also lands here. The name is either
            // kept as written, or pending data is flushed before the handler's entref event so the
            // order of events follows the text.
            if (!mInlineEntref) {
                // Notify and decide what to do based on the handler.
                finishData() ;
                if ((mHandler != null) && (mTokenIndex > 0)) {
                    mHandler.entref(this, getToken()) ;
                }
            } else {
                // Insert the contents inline.
                addData("&");
                addData ( mToken, mTokenIndex ) ;
                addData(";");
            }
        }
    }
    // Steps past the ';' so the caller resumes on the next character.
    ch = advance() ;
}

//
//  Read a name after optional leading whitespace.  The name
//  ends at whitespace, '>', '[' or '/'.
//
private
void parseName ( ) throws XmlParserException {
    char ch ;
    clearToken() ;
    ch = nextChar() ;
    while (isspace(ch))
        ch = advance ( ) ;
    ch = nextChar() ;
    // Leaves mOffset on the character that ended the name.
    while (!Character.isWhitespace(ch) && ch != '>' && ch != '[' && ch != '/') {
        addToken(ch, "Name");
        ch = advance();
    }
    if (mTokenIndex == 0)
        syntaxError();
}

//
//  Parse a DOCTYPE declaration with optional PUBLIC and SYSTEM
//  ids.  A repeated id is a syntax error.
//
private
void parseDoctype ( ) throws XmlParserException {
    char ch ;
    parseName() ;
    while (true) {
        ch=advanceToChar();
        ch = Character.toUpperCase(ch);
        if (ch == 'P') {
            if (mPubid != null)
                syntaxError();
            consumeKeyword("UBLIC ");
            mPubid = parseString();
        } else if (ch == 'S') {
            if (mSysid != null)
                syntaxError();
            consumeKeyword("YSTEM ");
            mSysid = parseString();
        } else if (ch == '"' || ch == '\'') {
            // A bare quoted literal is taken as the system id only after a PUBLIC id and before
            // any SYSTEM id, as in PUBLIC "p" "s".
            if (mPubid == null || mSysid != null)
                syntaxError();
            mSysid = parseString();
        } else if (ch == '[' || ch == '>') {
            break;
        } else {
            syntaxError();
        }
    }
    if (mHandler != null)
        mHandler.openDoctype(this,getToken(),mPubid,mSysid);
    // For '[' the closeDoctype event is deferred until parseLoop finds the "]>" that ends the
    // internal subset.
    if (ch == '[') {
        // An internal subset follows; it ends at "]>".
        mInDoctype = true;
    } else if (mHandler != null)
        mHandler.closeDoctype(this);
    // Steps past the '[' or '>' that ended the loop.
    advance();
}

//
//  Entity declarations are not supported.
//
private
void parseEntity ( ) throws XmlParserException {
    syntaxError();
}

//
//  Notation declarations are not supported.
//
private
void parseNotation ( ) throws XmlParserException {
    syntaxError();
}

//
//  Element declarations are not supported.
//
private
void parseElement ( ) throws XmlParserException {
    syntaxError();
}

//
//  Attribute list declarations are not supported.
//
private
void parseAttlist ( ) throws XmlParserException {
    syntaxError();
}

private
void parseConditional ( ) throws XmlParserException {
    // Conditional sections are not supported.
    syntaxError();
}

//
//  Parse a comment.  Called after the "<!--" has been read.
//
private
void parseComment ( ) throws XmlParserException {
    char ch ;
    finishData() ;
    clearLookahead() ;
    do {
        ch = advance() ;
        // Keeps only the last three characters in the lookahead and moves older ones to the data,
        // so the closing "-->" never reaches the data. For "<!-- hi -->" the data is " hi " and
        // the lookahead ends as "-->".
        shiftLookahead(3) ;
    } while (ch != '>' || !compareLookahead("-->") ) ;
    if ((mHandler != null) && !mFilterComments) {
        mHandler.comment ( this, getData() ) ;
    } else {
        clearData() ;
    }
    ch = advance() ;
}

private
void parseCdata ( ) throws XmlParserException {
    char ch ;
    finishData() ;
    // NOTE:  the lookahead lets us skip the "]]>" at the end
    clearLookahead() ;
    do {
        ch = advance() ;
        shiftLookahead ( 3 ) ;
    } while ( ch != '>' || !compareLookahead("]]>") ) ;
    if (mHandler == null)
        clearData() ;
    else
        mHandler.cdata ( this, getData() ) ;
    ch = advance() ;
}

private
void parsePi ( ) throws XmlParserException {
    char ch ;
    finishData() ;
    clearLookahead() ;
    do {
        ch = advance() ;
        shiftLookahead(2) ;
    } while ( ch != '>' || !compareLookahead("?>") ) ;
    if (mHandler == null)
        clearData() ;
    else
        mHandler.pi ( this, getData() ) ;
    ch = advance() ;
}

private
void parseEtag ( ) throws XmlParserException {
    finishData() ;

    char ch = advance();
    parseName();
    ch = advanceToChar();
    if (ch != '>')
        syntaxError();
    if (mHandler != null)
        mHandler.endTag(this, getToken());
    // Read through next angle bracket.
    ch = advance();
}

//
//  Parse a start tag.  This fires off the handler for the
//  following steps:
//  openStartTag()                                         (1)
//  attribute()         (once per attribute)               (2)
//  closeStartTag()     (tells whether the tag is empty)   (3)
//
private
void parseStag ( ) throws XmlParserException {
    char ch ;
    finishData() ;
    // Data is passed to the handler from the first start tag on.
    mInBody = true;
    parseName() ;
    if (mHandler != null) {
        mHandler.openStartTag(this, getToken());
    }
    while (true) {
        ch = nextChar();
        if (ch == '/' || ch == '>')
            break;
        parseAttributeName();
        // An empty token means no name was read, and then no attribute event is sent.
        if (mTokenIndex > 0) {
            String attname = getToken();
            String attval = parseString();
            if ( attval == null ) {
                attval = "";
            }
            if (mHandler != null)
                mHandler.attribute(this, attname, attval);
        }
    }
    boolean empty = false;
    // "/>" reports the tag as empty. A '/' followed by anything other than '>' is a syntax error.
    if (ch == '/') {
        empty = true;
        ch = advance() ;
        if (ch != '>')
            syntaxError() ;
    }
    if (mHandler != null)
        mHandler.closeStartTag(this, empty);
    ch = advance();
}

private
void parseAttributeName ( ) throws XmlParserException {
    char ch ;
    clearToken() ;
    ch = nextChar() ;
    while (isspace(ch))
        ch = advance();
    ch = nextChar() ;
    while (!isspace(ch) && ch != '=' && ch != '>' && ch != '/') {
        addToken(ch, "Attribute name");
        ch = advance();
    }
    ch = nextChar();
    // Skips the whitespace between the name and an optional '='.
    while (isspace(ch) && ch != '=' && ch != '>' && ch != '/')
        ch = advance();
    if (nextChar() == '=')
        advance();
}

//
//  Read a quoted string, expanding entity references.  Returns
//  null for an empty string.
//
private
String parseString ( ) throws XmlParserException {
    char ch ;
    // Skip space
    ch = nextChar();
    while (isspace(ch))
        ch = advance ( ) ;
    if (ch != '\'' && ch != '"')
        syntaxError();
    char delim = ch;
    // Uses the shared data buffer and empties it first. Callers must have flushed any pending data
    // before calling this.
    clearData();
    ch = advance();
    // Entity references in the value go through parseEntref, so they follow the same
    // mPreserveCharent option as text; other entities are always kept inline.
    ch = nextChar();
    while (ch != delim) {
        if (ch == '&') {
            boolean inline = mInlineEntref ;
            mInlineEntref = true ;
            try {
                parseEntref();
            } finally {
                mInlineEntref = inline ;
            }
            ch = nextChar() ;
        } else {
            addData(ch) ;
            ch = advance() ;
        }
    }
    // Skip over the delimiter
    ch = advance();
    // getData() gives null for "" or ''. parseStag turns that into an empty attribute value.
    return getData();
}

//
//  Main loop.  Repeatedly check for the conditions on the input
//  and handle them until the end of input.
//
private
void parseLoop ( ) throws XmlParserException {
    char ch ;
    // Only whitespace may come before the first tag.
    mStarted = false;
    do {
        ch=nextChar() ;
        if (ch == '<') {
            // Any tag counts, including a processing instruction or DOCTYPE. Data reaches the
            // handler only after the first start tag has set mInBody.
            mStarted = true;
            parseTagOpen() ;
        } else {
            // It is an error to try to add data outside the body.
            if ( !mStarted && !isspace(ch)) {
                syntaxError();
            } else if (ch == '&') {
                parseEntref() ;
            } else if (ch == ']') {
              if (mInDoctype) {
                  parseCloseBracket() ;
              } else {
                  // Just another character.
                  addData(ch);
                  ch = advance();
              }
            } else {
                addData(ch) ;
                ch = advance();
            }
        }
    } while ( true ) ;
}

public void parse ( ) throws XmlParserException {
    try {
        // Text after the last tag is left in the data buffer when the input ends and is not
        // reported.
        parseLoop();
    } catch (XmlParserHalt e) {
        fixHaltPosition();
    } catch (XmlParserEof e) {
        // All is well.  
    }
}

//
// When halting we normally stop on the '>' closing char since, from
// the perspective of the last received handler event, that is the last
// thing parsed.  This isn't accurate from the perspective of the parser's
// internal state so we want to avoid possible re-parsing of that
// char or any immediately trailing line delimiters.
//
private void fixHaltPosition() {
    try {
        // If advance() runs past the end here, it throws XmlParserEof, which the catch below
        // absorbs.
        if ((mOffset < mInputSize) && (mInputBuffer[mOffset] == '>'))
            advance();
        while ((mOffset < mInputSize) &&
               ((mInputBuffer[mOffset] == '\n') ||
                (mInputBuffer[mOffset] == '\r'))) {
            advance();
        }
    } catch (XmlParserException e) {
        // Ignore.  Can only occur on EOF.
    }
}

}
