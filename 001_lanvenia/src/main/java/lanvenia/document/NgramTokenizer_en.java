/*
 * Splits text into character n-grams. handleText and handleEvent feed characters one at a time to
 * handleChar, a small state machine (INITIAL, COLLECTING, WHITESPACE, DOLLAR). It groups letters,
 * digits and punctuation into the token buffer and decides where a token breaks. At each break
 * tokStrip trims punctuation from the token's ends and sends it downstream as DE_PUNCT events. It
 * then slides a window over the remaining word and sends DE_TOKEN events holding n-grams, padded
 * at the word's edges with nullString characters. start, end, pos and lengths carry source offsets
 * across calls, so characters must arrive in document order; a breaking event or flush emits the
 * last pending token.
 */
package lanvenia.document;

import lanvenia.lexmorph.WordToken;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.LongChar;
import lanvenia.pipeline.Stage;

/** Tokenizes a piece of text into n-grams.
 *
 */

public class NgramTokenizer_en extends Tokenizer {

    /**
     * Sets up a tokenizer for n-grams of length n with inclusiveFlag and asianFlag off. nullString
     * holds n padding characters, which covers the widest padding tokenSubstring ever slices on
     * either side.
     */
    public NgramTokenizer_en(Stage s, int n) {
        super(s);
        lengths = new int[128];
        state = INITIAL;
        breakCharFlag = false;
        inclusiveFlag = false;
        asianFlag = false;
        makeTokens = true;
        pc = 0;
        pcl = 0;
        ngramLength = n;
        nullString = new char[n];
        for (int i = 0; i < n; i++) {
            nullString[i] = 0;
        }
    }

    /**
     * Same setup, but inclusive makes tokStrip emit every gram length from 1 to n instead of only
     * length n, and asian makes handleChar drop line-break characters.
     */
    public NgramTokenizer_en(Stage s, int n, boolean inclusive, boolean asian) {
        super(s);
        lengths = new int[128];
        state = INITIAL;
        breakCharFlag = false;
        inclusiveFlag = inclusive;
        asianFlag = asian;
        makeTokens = true;
        pc = 0;
        pcl = 0;
        ngramLength = n;
        nullString = new char[n];
        for (int i = 0; i < n; i++) {
            nullString[i] = 0;
        }
    }

    /**
     * Builds a fresh bigram tokenizer on stage s with default flags; sp is not used.
     */
    public Tokenizer getTokenizer(Stage s, boolean sp) {
        return new NgramTokenizer_en(s, 2);
    }

    public boolean inclusiveFlag = false;
    public boolean asianFlag = false;
    private final static boolean separateBreakFlag = false;

    /**
     * Feeds text[b, e) to handleChar one char at a time, starting at offset p. When makeTokens is
     * false the text is instead appended raw to token, which doubles its size as needed, and
     * nothing is tokenized.
     */
    public void handleText(char[] text, int b, int e, int p) {
        if (!makeTokens) {
            int newLen = tokLen + e - b;
            if (newLen >= token.length) {
                char[] temp = new char[newLen * 2];
                System.arraycopy(token, 0, temp, 0, tokLen);
                token = temp;
            }
            System.arraycopy(text, b, token, tokLen, e - b);
            tokLen = newLen;
            return;
        } else if (state == COLLECTING) {
            // previous state was COLLECTING
            end = p - 1;
            pos = p;
        } else {
            // any other previous state
            pos = p;
        }
        // Each char of a plain array covers one offset. A token still collecting from an earlier
        // call had end set to p - 1, so the next end += cl lands on p.
        cl = 1;
        for (int i = b; i < e; i++) {
            c = text[i];
            handleChar();
            pos++;
        }
    }

    /**
     * A MU_LONGCHAR markup carries one character that spans several source offsets and goes to
     * handleChar like text. isBreakingEvent always returns true here, so any other event first
     * emits the pending token and resets the state machine. The event then goes to handleField and
     * downstream, which puts the token's events ahead of the event that ended it.
     */
    public void handleEvent(int type, int subType, int b, int e, Object data) {
        if (type == DocumentEvent.DE_MARKUP &&
                subType == DocumentEvent.MU_LONGCHAR) {
            LongChar lc = (LongChar) data;
            c = lc.c;
            cl = lc.len;
            pos = b;
            if (tokLen == 0) {
                start = b;
                end = e;
            } else {
                // For a token in progress, end is set cl short of e so that handleChar's end += cl
                // brings it to e.
                end = e - cl;
            }
            handleChar();
            return;
        }
        if (isBreakingEvent(type, subType)) {
            // handle it still collecting
            tokStrip();
            state = INITIAL;
            pc = 0;
            pcl = 0;
        }
        handleField(type, subType, data);
        downstream.processData(type, subType, b, e, data);
    }

    /**
     * Classifies c (source length cl at pos) and appends it to the token, breaks the token around
     * it, or drops it. Each branch except the ignored one stores c and cl as pc and pcl for the
     * next call. In every switch INITIAL falls through to WHITESPACE, so both start a new token at
     * pos with end = pos + cl - 1.
     */
    protected void handleChar() {
        if ((c <= 'z' && c >= 'a')) {
            switch (state) {
            case INITIAL:
                start = pos;
                end = pos + cl - 1;
            case WHITESPACE:
                start = pos;
                end = pos + cl - 1;
                break;
            default:
                end += cl;
                break;
            }
            addChar();
            state = COLLECTING;
            pc = c;
            pcl = cl;
            return;
        } else if (c == ' ') {
            switch (state) {
            case COLLECTING:
            case DOLLAR:
                tokStrip();
                break;
            default:
                break;
            }
            breakCharFlag = false;
            state = WHITESPACE;
            pc = c;
            pcl = cl;
            return;
        } else if ((c <= 'Z' && c >= 'A')) {
            switch (state) {
            case INITIAL:
                start = pos;
                end = pos + cl - 1;
            case WHITESPACE:
                start = pos;
                end = pos + cl - 1;
                break;
            default:
                end += cl;
                break;
            }
            addChar();
            state = COLLECTING;
            pc = c;
            pcl = cl;
            return;
        } else if (((c <= '9' && c >= '0')) || c > 255 && isDigit(c)) {
            switch (state) {
            case INITIAL:
                start = pos;
                end = pos + cl - 1;
            case WHITESPACE:
                start = pos;
                end = pos + cl - 1;
                break;
            // Example: for '$5' the '$' is sent alone as a DE_PUNCT event and '5' starts a new
            // token. For '*$5' the '*' is emitted first, then the '$'. pos is stepped back by pcl
            // so that the rebuilt '$' token starts at the '$' offset.
            case DOLLAR:
                // split off a '$' that ended a punctuation string
                if (tokLen > 1) {
                    tokLen--;
                    pos -= pcl;
                    end -= pcl;
                    tokStrip();
                    start = pos;
                    end = pos + pcl - 1;
                    token[0] = pc;
                    lengths[0] = pcl;
                    tokLen = 1;
                    pos += pcl;
                }
                breakCharFlag = true;
                tokStrip();
                start = pos;
                end = pos + cl - 1;
                break;
            default:
                end += cl;
                break;
            }
            addChar();
            state = COLLECTING;
            pc = c;
            pcl = cl;
            return;
        } else if (c == '.' || c == '-' ||
                   c == '\'' || c == '_' ||
                   (c <= ',' && c >= '*') ||
                   c == ':' || c == '/' || c == '@' ||
                   c == '&' || c == '#' ||
                   c == '\\' || c == '$'  || c == '\u00a0') {
            // Punctuation such as '.', '-', '/', '@' and no-break space stays inside the token but
            // sets breakCharFlag, so tokStrip later trims it from the ends. '$' enters DOLLAR so
            // that a following digit can split it off.
            switch (state) {
            case INITIAL:
                start = pos;
                end = pos + cl - 1;
            case WHITESPACE:
                start = pos;
                end = pos + cl - 1;
                addChar();
                if (c == '$') {
                    state = DOLLAR;
                } else {
                    state = COLLECTING;
                }
                breakCharFlag = true;
                break;
            default:
                if (c == pc &&
                    ("-.'_*".indexOf(c) > -1)) {
                    // a run of repeated punctuation is kept together
                    if (tokLen > 1 && c != token[tokLen - 2] &&
                        pc == token[tokLen - 1]) {
                        // When pc is the first char of the run and a different char preceded it,
                        // pc is taken off and the text before it is emitted. A new token then
                        // starts with pc, so 'ab--' yields 'ab' and then '--'.
                        tokLen--;
                        pos -= pcl;
                        end -= pcl;
                        tokStrip();
                        start = pos;
                        end = pos + pcl - 1;
                        addChar();
                        pos += pcl;
                    }
                    end += cl;
                    addChar();
                    breakCharFlag = true;
                    state = COLLECTING;
                } else if (c == '$' && isDigit(pc)) {
                    tokStrip();
                    start = pos;
                    end = pos + cl - 1;
                    addChar();
                    breakCharFlag = true;
                    tokStrip();
                    state = WHITESPACE;
                } else {
                    end += cl;
                    addChar();
                    breakCharFlag = true;
                    // Only the first '$' of a run enters DOLLAR; a second '$' leaves the state
                    // COLLECTING.
                    if (c == '$' && pc != '$') {
                        state = DOLLAR;
                    } else {
                        state = COLLECTING;
                    }
                }
                break;
            }
            pc = c;
            pcl = cl;
            return;
        } else if ((c <= '\r' && c >= '\n' && asianFlag) || c == 0) {
            // line breaks in asian text and NUL characters are ignored
            return;
        } else if ((c == '\r' || (c <= '\f' && c >= '\t') ||
                    c == 0x03 || (c > 255 && isWhitespace(c)))) {
            // Tab through carriage return (unless dropped above for asian text), 0x03 and
            // non-Latin-1 whitespace end the token the way a space does.
            switch (state) {
            case COLLECTING:
            case DOLLAR:
                tokStrip();
                break;
            default:
                break;
            }
            breakCharFlag = false;
            state = WHITESPACE;
            pc = c;
            pcl = cl;
            return;
        } else if ((c <= '`' && c >= 0) || c == 0xd2 || c == 0xd3 ||
                   (c >= '{' && c <= '}')) {
            // Remaining ASCII symbols up to '`' (brackets, quotes, '!', '?', ';', '%' and the
            // like), 0xd2, 0xd3 and '{', '|', '}' break away from a preceding letter, digit or
            // listed punctuation mark, which is emitted first. A run of these symbols, such as
            // '((', is collected together.
            switch (state) {
            case INITIAL:
                start = pos;
                end = pos + cl - 1;
            case WHITESPACE:
                start = pos;
                end = pos + cl - 1;
                break;
            case COLLECTING:
            case DOLLAR:
                if (isLetterOrDigit(pc) ||
                    "-:*+,./'_ @&#\\".indexOf(pc) > -1) {
                    tokStrip();
                }
                end += cl;
                break;
            }
            addChar();
            state = COLLECTING;
            breakCharFlag = true;
            pc = c;
            pcl = cl;
            return;
        } else if (isLetterOrDigit(c)) {
            switch (state) {
            case INITIAL:
                start = pos;
                end = pos + cl - 1;
            case WHITESPACE:
                start = pos;
                end = pos + cl - 1;
                break;
            default:
                end += cl;
                break;
            }
            addChar();
            state = COLLECTING;
            pc = c;
            pcl = cl;
            return;
        } else {
            switch (state) {
            case INITIAL:
                start = pos;
                end = pos + cl - 1;
            case WHITESPACE:
                start = pos;
                end = pos + cl - 1;
                break;
            case COLLECTING:
            case DOLLAR:
                if (isLetterOrDigit(pc) ||
                    "-:*+,./'_ @&#\\".indexOf(pc) > -1) {
                    tokStrip();
                }
                end += cl;
                break;
            }
            addChar();
            breakCharFlag = true;
            state = COLLECTING;
            pc = c;
            pcl = cl;
            return;
        }

    }

    /**
     * Appends c to token and cl to lengths at the same index. When token is full, both arrays grow
     * to at least twice token's size; tokStrip relies on the two arrays staying index-aligned.
     */
    protected void addChar() {
        if (token.length <= tokLen) {
            int newCap = Math.max(token.length * 2, tokLen);
            char[] t1 = new char[newCap];
            int[] t2 = new int[newCap];
            System.arraycopy(token, 0, t1, 0, token.length);
            System.arraycopy(lengths, 0, t2, 0, lengths.length);
            token = t1;
            lengths = t2;
        }
        lengths[tokLen] = cl;
        token[tokLen++] = c;
    }

    /**
     * Emits the pending token and empties the buffer without resetting state or pc.
     */
    public void flush() {
        tokStrip();
    }


    /**
     * Every event counts as breaking, so handleEvent emits the pending token before any event that
     * is not a character.
     */
    protected boolean isBreakingEvent(int type, int subType) {
        return true;
    }

    protected void tokStrip() {
        if (tokLen <= 0) {
            return;
        }
        int i = 0, j = tokLen - 1;
        int preStart = start;
        int preEnd = start;
        int postStart = end;
        int postEnd = end;
        if (breakCharFlag) {
            for (i = 0;
                 i < tokLen &&
                    !isLetterOrDigit(token[i]) &&
                    !(i == 0 && i < j && checkInitialPunc(token[i]) &&
                      isLetterOrDigit(token[i + 1])); i++) {
                final int increment = lengths[i];
                start += increment;
                preEnd += increment;
            }
            if (i < tokLen) {
                for (j = tokLen - 1;
                     j >= i &&
                         !isLetterOrDigit(token[j]) &&
                         !(j == tokLen - 1 && j > i &&
                           checkTrailingPunc(token[j]) &&
                           isLetterOrDigit(token[j - 1]));
                     j--) {
                    final int increment = lengths[j];
                    end -= increment;
                    postStart -= increment;
                }
            }
        }

        // Keep the trailing period of an initial like "U.S." in the token.
        if ((j + 1 < tokLen && j > 1 &&
             token[j + 1] == '.' && token[j - 1] == '.' &&
             Character.isUpperCase(token[j]))) {
            // Example: for 'U.S.' trailing stripping stops at j = 2 on 'S'. token[3] and token[1]
            // are '.', so j moves to 3 and the word keeps all four chars.
            final int increment = lengths[j + 1];
            end += increment;
            postStart += increment;
            j++;
        }
        if (i > 0) {
            // Leading punctuation spans preStart to preEnd - 1, ending just before the word's
            // first offset.
            downstream.processData(DocumentEvent.DE_PUNCT,
                                   0, preStart, preEnd - 1,
                                   new String(token, 0, i));
        }
        if (i < tokLen && j >= i) {
            // k runs from 0 through tokenLength, one step past the last char with charLength 0,
            // and position tracks char k's source offset. even == 1 gives grams of even length n +
            // 1 centred on the gap before char k; even == 0 gives odd-length grams centred on char
            // k. Example, ngramLength 2 and not inclusive, word 'cat': only n = 1 passes. k = 0..3
            // gives pad+'c', 'ca', 'at' and 't'+pad.
            tokenLength = j - i + 1;
            tokenString = new String(token, i, tokenLength);
            int position = start;
            for (int k = 0; k <= tokenLength; k++) {
                int charLength;
                if (k < tokenLength) {
                    charLength = lengths[i + k];
                } else {
                    charLength = 0;
                }
                for (int even = 1; even >= 0; even--) {
                    for (int n = even; n < ngramLength; n += 2) {
                        if (even == 0) {
                            int left = k - (n / 2);
                            int right = left + n + 1;
                            String ngramString = tokenSubstring(left, right);
                            int rp;
                            // Odd-length grams longer than one char end at position; single chars
                            // end at position + charLength.
                            if (n > 1) {
                                rp = position;
                            } else {
                                rp = position + charLength;
                            }
                            // redundant, set by the tokenSubstring call just above, drops grams
                            // padded by two or more chars on both sides; this happens only when
                            // the gram is at least four chars longer than the word. Without
                            // inclusiveFlag only grams of exactly ngramLength chars are sent.
                            if ((k < tokenLength || even == 1) &&
                                !redundant && (inclusiveFlag ||
                                               n + 1 == ngramLength)) {
                                downstream.processData(DocumentEvent.DE_TOKEN,
                                                       0, position, rp, new WordToken(ngramString));
                            }
                        } else {
                            int left = k - ((n + 1) / 2);
                            int right = left + n + 1;
                            String ngramString = tokenSubstring(left, right);
                            int rp;
                            // Even-length grams end at position when inclusive, else at position +
                            // charLength.
                            if (inclusiveFlag) {
                                rp = position;
                            } else {
                                rp = position + charLength;
                            }
                            if ((k < tokenLength || even == 1) &&
                                !redundant && (inclusiveFlag ||
                                               n + 1 == ngramLength)) {
                                downstream.processData(DocumentEvent.DE_TOKEN,
                                                       0, position, rp, new WordToken(ngramString));
                            }
                        }
                    }
                }
                position += charLength;
            }
        }
        // Trailing punctuation runs from postStart + 1 to postEnd and is then checked for a
        // sentence end.
        if (j + 1 < tokLen) {
            downstream.processData(DocumentEvent.DE_PUNCT,
                                   0, postStart + 1, postEnd,
                                   new String(token, j + 1, tokLen - (j + 1)));
            checkSentenceEnd(j);
        }
        tokLen = 0;
        breakCharFlag = false;
    } //tokStrip

    protected boolean redundant = false;
    /**
     * States of handleChar; DOLLAR means the token ends in a '$' that a following digit will split
     * off.
     */
    static final int INITIAL = 0;
    static final int COLLECTING = 1;
    static final int WHITESPACE = 2;
    static final int DOLLAR = 3;

    int state;

    /**
     * Returns tokenString[left, right), with positions outside the word filled by nullString
     * chars. For example, left = -1 and right = 1 on 'cat' give one pad char plus 'c'. Each call
     * resets redundant, and sets it when at least two pad chars are needed on each side.
     */
    protected String tokenSubstring(int left, int right) {
        int lp = left;
        int rp = right;
        String ls = "";
        String rs = "";
        redundant = false;
        if (left < 0) {
            lp = 0;
            ls = new String(nullString, 0, -left);
        }
        if (right > tokenLength) {
            rp = tokenLength;
            rs = new String(nullString, 0, right - tokenLength);
            if (left < -1 && right > tokenLength + 1) {
                redundant = true;
            }
        }
        String substring = tokenString.substring(lp, rp);
        if (left < 0 || right > tokenLength) {
            substring = new StringBuffer().append(ls).append(substring).append(rs).toString();
        }
        return substring;
    }

    /**
     * Decides which final char may stay attached after a letter or digit: only '/' and '$'.
     */
    protected boolean checkTrailingPunc(char c) {
        if (c == '/' || c == '$') {
            return true;
        }
        return false;
    }

    /**
     * Leading '-', '.', '/', '@', '!', '$' or '?' stays in the word when a letter or digit
     * follows.
     */
    protected boolean checkInitialPunc(char c) {
        if ((c <= '/' && c >= '-') || c == '@' || c == '!' ||
            c == '$' || c == '?') {
            return true;
        }
        return false;
    }

    /**
     * Only the trailing punctuation after j is examined, and it must run before tokStrip clears
     * tokLen. Example: for 'end."' j = 2, the closing quote is skipped and '.' at index 3 > j
     * sends a MU_PSENTENCEBREAK markup at pos.
     */
    protected void checkSentenceEnd(int j) {
        // See if the next to last char is a sentence end.
        // Let's see if we need to trim a quote.
        int pEnd = tokLen - 1;
        switch (token[pEnd]) {
        case (char) 0x27:
        case (char) 0x22:
        case (char) 0xd3:
            pEnd--;
            break;
        default:
            break;
        }
        if (pEnd <= j) {
            return;
        }
        switch (token[pEnd]) {
        case '.':
        case '?':
        case '!':
            downstream.processData(DocumentEvent.DE_MARKUP, DocumentEvent.MU_PSENTENCEBREAK, pos, pos, null);
            break;
        default:
            break;
        }
    } //CheckSentenceEnd

    /**
     * ASCII letters and digits pass at once. Other chars up to '`', '{' through 127, 0xd2 and 0xd3
     * are never letters here. All other chars defer to Character.isLetterOrDigit.
     */
    public final static boolean isLetterOrDigit(char c) {
        if ((c <= 'z' && c >= 'a'
              ) || (c <= 'Z' && c >= 'A')
            || (c <= '9' && c >= '0')) {
            return true;
        }
        if (c > (int)'`' && (c != 0xd2) && (c != 0xd3) &&
            (c < (int)'{' || c > 127)) {
            return Character.isLetterOrDigit(c);
        }
        return false;
    }

    /**
     * Below 256 only ASCII digits count; above that Character.isDigit decides.
     */
    public final static boolean isDigit(char c) {
        if (c <= '9' && c >= '0') {
            return true;
        }
        if (((int) c) <= 255) {
            return false;
        }
        return Character.isDigit(c);
    }

    /**
     * Space, tab through carriage return, 0 and 0x03 count as whitespace. Other Latin-1 chars do
     * not, including no-break space 0xa0. Above 255 Character.isWhitespace decides.
     */
    public final static boolean isWhitespace(char c) {
        if (c == ' ' ||
            (c <= '\r' && c >= '\t') || c == 0 || c == 0x03) {
            return true;
        }
        if (((int) c) <= 255) {
            return false;
        }
        return Character.isWhitespace(c);
    }


    /**
     * Source offsets of the token's first and last char, end inclusive; tokStrip moves them inward
     * as it strips punctuation.
     */
    int start = 0;
    int end = 0;
    char[] token = new char[128];
    /**
     * Source length of each buffered char, aligned by index with token.
     */
    int[] lengths;
    int tokLen = 0;

    /**
     * Set once any punctuation or symbol joins the token; only then does tokStrip trim the token's
     * ends.
     */
    boolean breakCharFlag;
    boolean makeTokens;

    /**
     * Current and previous char; cl and pcl are their source lengths and pos is the current char's
     * offset.
     */
    char c;
    char pc;
    int cl;
    int pcl;
    int pos;
    protected int tokenLength;


    /**
     * ngramLength is the largest gram size; tokenString and tokenLength hold the stripped word
     * that tokenSubstring slices.
     */
    protected int ngramLength;
    protected char[] nullString;
    protected String tokenString;

}
