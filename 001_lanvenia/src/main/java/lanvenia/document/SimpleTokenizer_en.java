/*
 * Breaks character input into tokens made only of letters and digits and sends each as a DE_TOKEN
 * event holding a WordToken. Any other character ends the token and, when sendPunct is on, goes
 * out as its own DE_PUNCT event. handleText and handleEvent feed characters to addChar, which
 * tracks positions in start, end and nullPos. flush, or any event that is not a long character,
 * emits the pending token.
 */
package lanvenia.document;

import lanvenia.lexmorph.WordToken;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.LongChar;
import lanvenia.pipeline.Stage;
import lanvenia.util.Util;

public class SimpleTokenizer_en extends Tokenizer {
   

   /** Create a Stage to do simple tokenization.   
     * 
     * @param s The downstream Stage.
    */
    public SimpleTokenizer_en(Stage s) {
     super(s);
     makeTokens=true;
     sendPunct=false;
   }
   
   public SimpleTokenizer_en(Stage s,boolean sp) {
     super(s,sp);
     makeTokens=true;
   }
   
   public Tokenizer getTokenizer(Stage s,boolean sp) {
     return new SimpleTokenizer_en(s,sp);
   }
   
    /**
     * NUL characters count as part of a token but are not stored; for "ab\0\0" at position 5, the
     * first NUL sets nullPos to 6, and the emitted "ab" is trimmed to the range 5..6.
     */
    protected  void addChar(char c, int len) {
       // If the character is alphanumeric or a null, put it into the token;
       // otherwise, flush.
       if (!Character.isLetterOrDigit(c) && c != 0) {
         if (tokLen > 0) {
            if (nullPos >= 0) {
               end = nullPos;
            }
            downstream.processData(DocumentEvent.DE_TOKEN, 0, start, 
                                   end, new WordToken(new String(token, 0, tokLen)));
                tokLen=0;
         }
         if (sendPunct) {
                  downstream.processData(DocumentEvent.DE_PUNCT,0,pos,pos+len-1,String.valueOf(c));        
         } 
         nullPos=-1;
           }
           else {
         if (token.length <= tokLen) {
             token = Util.expandChar(token,tokLen+32);
         }
        if (tokLen == 0) { 
           start=pos;
           end = pos + len - 1;
       }
       else {
           end +=len;
        }
        if (c == 0) {
                  if (nullPos < 0) {
                     nullPos=end-len;
                  }
           }
           else {
          nullPos=-1;
           token[tokLen++]=c;   
                  }
        // A token that reaches maxTokLen is emitted at once, and the following characters start a
        // new token.
        if (tokLen >= maxTokLen) {
                  if (nullPos >= 0) {
                     end = nullPos;
               }
                 downstream.processData(DocumentEvent.DE_TOKEN, 0, start, 
                                    end, new WordToken(new String(token, 0, tokLen)));
         tokLen=0;
        } 
     }
   }
   
    public void handleText(char[] text,int begin,int limit,int newPos) {
       handleFieldData(text,begin,limit);
       // With makeTokens off, the raw text is only appended to the buffer and nothing is emitted;
       // flush later discards it.
       if (!makeTokens) {
          int newLen=tokLen + limit - begin;
          if (newLen >= token.length) {
             token = Util.expandChar(token,newLen+32);
          }
          System.arraycopy(text,begin,token,tokLen,limit-begin);
          tokLen=newLen;
          return;
       }
       // An open token's end is set to newPos-1, so later characters extend it from this chunk's
       // first position.
       if (tokLen > 0) {
          end=newPos-1;
       }
       pos=newPos;
     for (int i = begin;  i < limit; i++) {
        char c=text[i];  
        addChar(c,1);
        pos++;
     } 
   }
    public void handleEvent(int type, int subType, int begin, int end, Object data) {
         if (type == DocumentEvent.DE_MARKUP && subType == DocumentEvent.MU_LONGCHAR) {   // long character
           LongChar lc = (LongChar) data; 
           addChar(lc.c,lc.len);
         }
         else { 
            // Other events end the pending token first and are forwarded only when handleField
            // returns true.
            flush();
            if (handleField(type,subType,data)) {
               downstream.processData(type,subType,begin,end,data);
            }
        }
    }
    /** Flush the tokenizer. */
   public void flush() {   
       if (tokLen > 0 && makeTokens) {
             if (nullPos >= 0) {
                end = nullPos;
             }
             downstream.processData(DocumentEvent.DE_TOKEN, 0, start, 
                                   end, new WordToken(new String(token, 0, tokLen)));
          
      }
          // tokLen and nullPos are cleared even with makeTokens off, which drops any raw text
          // collected.
          tokLen=0;
          nullPos=-1;
   }

   public int getPos() {
      return pos;
   }

   char[] token = new char[16];
   int tokLen=0;
   int start=0;
   int end=0;
   int nullPos=-1;    // Token end before a run of null characters, or -1
}
