/*
 * Base class for the markup analyzers: each holds a DocumentDescription and the Tokenizer it
 * feeds, and the shorter analyzeDoc overloads default shift_and_optional_words to false and
 * doBeginEnd to true.
 */
package lanvenia.document;

public abstract class MarkUpAnalyzer {
    public MarkUpAnalyzer (DocumentDescription d, Tokenizer t) {
        desc = d;
        tok = t;
    }
    
    public void analyzeDoc() {
        analyzeDoc(false,true);
    }
    
    public void analyzeDoc(boolean shift_and_optional_words) {
        analyzeDoc(shift_and_optional_words,true);
    }   
    
    public abstract void analyzeDoc(boolean shift_and_optional_words,boolean doBeginEnd);
    
    public abstract void analyzeChars(char[] text, int start, int length);    
    
    public int getPos() {
        return pos;
    }
    
    /**
     * Only chars above 255 fall back to Character.isWhitespace; below that, only space, 9 to 13, 0
     * and 3 count as white.
     */
    static final boolean isWhitespace(char ch) {
        if (ch == ' ' || (ch <= 13 && ch >= 9) || ch == 0 || ch == 3)
            return true;
        else if (ch > 255)
            return Character.isWhitespace(ch);
        else
            return false;
    }
    
    int pos = 0;
    protected DocumentDescription desc = null;
    protected Tokenizer tok = null;

}
