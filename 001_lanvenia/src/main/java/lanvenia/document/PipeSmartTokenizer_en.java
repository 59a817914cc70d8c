/*
 * Tokenizes English text and writes each result as a DocumentEvent into the Pipe given at
 * construction, not to a downstream stage. Characters arrive through handleEvent as MU_LONGCHAR
 * markups and go to handleChar. Any other breaking event first flushes the pending token, is then
 * added to the pipe, and resets the char state. Non-breaking events pass straight into the pipe.
 * tokStrip emits each stripped word as one whole DE_TOKEN event rather than as n-grams.
 */
package lanvenia.document;

import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.LongChar;
import lanvenia.pipeline.Pipe;
import lanvenia.pipeline.Stage;

/** An English language tokenizer that writes its output as
 * DocumentEvents into a Pipe.
 *
 */

public class PipeSmartTokenizer_en extends SmartTokenizer_en {
    /**
     * Passes no stage and nulls downstream, so the pipe is the only output; the buffers and the
     * char state start empty.
     */
    public PipeSmartTokenizer_en(Pipe p) {
        super(null);
        output = p;
        downstream = null;
        token = new char[128];
        tokLen = 0;
        lengths = new int[128];
        state = 0;
        breakCharFlag = false;
        pc = 0;
        pcl = 0;
    }

    public Tokenizer getTokenizer(Stage s, boolean sp) {
        return null;
    }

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
                end = e;
            }
            handleChar();
        } else if (isBreakingEvent(type, subType)) {
            // handle it still collecting
            if (tokLen > 0) {
                // The pending token's events go into the pipe ahead of the event that broke it.
                tokStrip();
            }
            output.add(new DocumentEvent(type, subType, b, e, data));
            state = 0;
            pc = 0;
            pcl = 0;
        } else {
            output.add(new DocumentEvent(type, subType, b, e, data));
        }
    }

    /**
     * With breakCharFlag set, i skips leading chars that fail isLetterOrDigit, unless
     * checkInitialPunc keeps a first char that comes before a letter or digit. j skips trailing
     * ones, unless checkTrailingPunc keeps a final char that comes after one. A trailing '.' as in
     * 'U.S.' is restored. With tokLen 0 none of the events are added.
     */
    protected void tokStrip() {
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
            final int increment = lengths[j + 1];
            end += increment;
            postStart += increment;
            j++;
        }
        if (i > 0) {
            output.add(new DocumentEvent(DocumentEvent.DE_PUNCT,
                                                0, preStart, preEnd - 1,
                                                new String(token, 0, i)));
        }
        if (i < tokLen && j >= i) {
            // The word spans start to end inclusive after stripping.
            output.add(new DocumentEvent(DocumentEvent.DE_TOKEN, 0, start, end, new String(token, i, j - i + 1)));
        }
        if (j + 1 < tokLen) {
            output.add(new DocumentEvent(DocumentEvent.DE_PUNCT, 0, postStart + 1, postEnd, new String(token, j + 1, tokLen - (j + 1))));
            checkSentenceEnd(j);
        }
        tokLen = 0;
        breakCharFlag = false;
    } //tokStrip


    /**
     * Adds a MU_PSENTENCEBREAK markup at pos to the pipe when the trailing punctuation after j
     * ends in '.', '?' or '!'. One closing single quote, double quote or 0xd3 after that mark is
     * ignored.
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
            output.add(new DocumentEvent(DocumentEvent.DE_MARKUP, DocumentEvent.MU_PSENTENCEBREAK, pos, pos, null));
            break;
        default:
            break;
        }
    } //CheckSentenceEnd

}
