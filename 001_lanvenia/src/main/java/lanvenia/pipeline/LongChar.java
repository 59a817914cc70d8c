package lanvenia.pipeline;

//---------------------------------------------------------------------
// LongChar
// A long character e.g. &ACUTE;
//---------------------------------------------------------------------

public class LongChar {

    // Constructor
    public LongChar(char c, int l) {
        // Both fields are public and may be changed after construction.
        this.c = c;
        this.len  = l;
    }

    // Character followed by its length
    public String toString() {
        // For example, new LongChar('x', 3) prints as "x 3".
        return c+" "+len;
    }
  
    // Member variables    
    public char c;
    public int  len;
}
