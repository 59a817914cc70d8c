package lanvenia.pipeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import lanvenia.lexmorph.WordToken;

//---------------------------------------------------------------------
// TokenCollectorStage
// Terminal stage that collects the tokens of a document.  Words are
// numbered from 1 as the indexer numbers them, so ranges of word
// positions found at query time (passages) can be given their text.
//---------------------------------------------------------------------

public class TokenCollectorStage extends Stage {

    /** The text of a range of word positions, with the place of each word in it. */
    public static class Range {
        public int start;
        public int end;
        public boolean wholeField;
        /** The text of the range, words and what lies between them. */
        public StringBuffer text = new StringBuffer();
        /** Per word, in order: word position, offsets in the document and in text. */
        public int[] words = new int[16];
        public int[] docStarts = new int[16];
        public int[] docEnds = new int[16];
        public int[] textStarts = new int[16];
        public int[] textEnds = new int[16];
        public int nWords;
        /** True while punctuation belongs to the range (between two of its words). */
        protected boolean open;

        public Range(int start, int end, boolean wholeField) {
            this.start = start;
            this.end = end;
            this.wholeField = wholeField;
        }

        protected void addWord(int pos, int b, int e, String tok) {
            if (nWords == words.length) {
                int n = nWords * 2;
                words = Arrays.copyOf(words, n);
                docStarts = Arrays.copyOf(docStarts, n);
                docEnds = Arrays.copyOf(docEnds, n);
                textStarts = Arrays.copyOf(textStarts, n);
                textEnds = Arrays.copyOf(textEnds, n);
            }
            // Words with nothing between them are kept apart by a space.
            if (nWords > 0 && text.length() == textEnds[nWords - 1])
                text.append(' ');
            words[nWords] = pos;
            docStarts[nWords] = b;
            docEnds[nWords] = e;
            textStarts[nWords] = text.length();
            text.append(tok);
            textEnds[nWords] = text.length();
            nWords++;
        }

        /** The index of the word at a position, -1 if it is not in the range. */
        public int indexOf(int pos) {
            for (int i = 0; i < nWords; i++)
                if (words[i] == pos)
                    return i;
            return -1;
        }
    }

    public TokenCollectorStage() {
        super();
    }

    /** Forgets the collected tokens; all tokens are collected, without ranges. */
    public void reset() {
        tokens.clear();
        ranges = null;
        word = 0;
    }

    /** Forgets the collected tokens and collects the text of the given ranges of word positions. */
    public void reset(int[] starts, int[] ends, boolean[] wholeField) {
        reset();
        ranges = new Range[starts.length];
        for (int i = 0; i < starts.length; i++)
            ranges[i] = new Range(starts[i], ends[i], wholeField != null && wholeField[i]);
    }

    public Range[] getRanges() {
        return ranges;
    }

    public String[] getTokens() {
        return (String[]) tokens.toArray(new String[tokens.size()]);
    }

    /** Iterates over the collected tokens (Strings). */
    public Iterator iterator() {
        return tokens.iterator();
    }

    public void processData() {
    }

    public void processData(int type, int subType, int begin, int end, Object data) {
        switch (type) {
        case DocumentEvent.DE_MARKUP_BEGIN:
            // a new document restarts the word count
            if (subType == DocumentEvent.MU_DOCUMENT)
                word = 0;
            break;
        case DocumentEvent.DE_TOKEN:
            if (subType == DocumentEvent.TK_SAVEDATA)
                break;
            word++;
            String tok = (data instanceof WordToken) ? ((WordToken) data).getToken()
                : String.valueOf(data);
            tokens.add(tok);
            if (ranges != null) {
                for (int i = 0; i < ranges.length; i++) {
                    Range r = ranges[i];
                    if (word >= r.start && word <= r.end) {
                        r.addWord(word, begin, end, tok);
                        r.open = word < r.end;
                    } else
                        r.open = false;
                }
            }
            break;
        case DocumentEvent.DE_PUNCT:
            if (ranges != null && data instanceof String) {
                for (int i = 0; i < ranges.length; i++)
                    if (ranges[i].open)
                        ranges[i].text.append((String) data);
            }
            break;
        }
    }

    protected List tokens = new ArrayList();
    protected Range[] ranges;
    protected int word;
}
