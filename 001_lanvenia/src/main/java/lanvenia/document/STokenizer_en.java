/*
 * Splits English character input into tokens and punctuation and sends them downstream as DE_TOKEN
 * and DE_PUNCT events, each with its inclusive start and end input positions. handleText and
 * handleEvent feed characters one at a time through a small state machine (INITIAL, COLLECTING,
 * WHITESPACE). The state machine appends each character, with its input length, to the parallel
 * token and lengths buffers. Whitespace, breaking events and flush hand the buffered run to
 * tokStrip, which peels off leading and trailing punctuation, keeps abbreviation periods, emits up
 * to three events and may add a sentence-break event. The fields start, end, pos and pc carry
 * positions and the previous character across calls, so text chunks must arrive in input order.
 */
package lanvenia.document;

import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.LongChar;
import lanvenia.pipeline.Stage;

public class STokenizer_en extends Tokenizer {
   private static final boolean separateBreakFlag = false;
  

   public STokenizer_en(Stage s) {
      super(s);
      // token and lengths are parallel buffers of the same size: lengths[k] is the number of input
      // positions token[k] covers, 1 for ordinary text and the LongChar length for long
      // characters.
      lengths = new int[128];
      state = INITIAL;
      breakCharFlag = false;
      pc=0;
   }
  
   public Tokenizer getTokenizer(Stage s,boolean sp) {
      return null;
   }
  
    /**
     * Appends c and its input length, doubling both buffers together when token is full so their
     * indices stay aligned; with 128-slot buffers the 129th character grows both to 256.
     */
    protected   void addChar(char c, int len) {
       if (token.length <= tokLen) {
          int newCap = Math.max(token.length*2,tokLen);
          char[] t1 = new char[newCap];
          int[] t2 = new int[newCap];
           
          System.arraycopy(token,0,t1,0,token.length);
          System.arraycopy(lengths,0,t2,0,lengths.length);
          
          token = t1;
          lengths = t2;
       }
       lengths[tokLen]=len;
       token[tokLen++]=c;
    }

    /**
     * Scans text[begin..limit), whose first character lies at input position newPos, advancing pos
     * by one per character while starting or extending the pending run.
     */
    public void handleText(char[] text,int begin,int limit,int newPos) {
       // An open run gets end = newPos - 1 so that the first end++ below lands exactly on newPos,
       // even if positions were skipped between chunks.
       if (state == COLLECTING) {
          end = newPos - 1;
          pos = newPos;
       }
       else {
          pos = newPos;
       }
     for (int i = begin;  i < limit;  i++) {
        c=text[i];  
        // ASCII letters and digits start a run at pos when none is open, otherwise they extend end
        // by one.
        if (c <= 'z' && c >= 'a') {   // lower case
                switch(state) {
                   case INITIAL:
                  case WHITESPACE:
                         start = pos;
                        end = pos;
                  break;
                  default:
                        end ++;
               } 
                addChar(c,1);
                state=COLLECTING;
        }
        else if (c == ' ') {
           // A space ends the open run, which tokStrip splits; breakCharFlag is cleared because
           // the next run has not yet seen any punctuation.
           switch(state) {
                   case COLLECTING:
                        if (tokLen > 0) {
                          tokStrip();
                     }
                     break;
                   default:
               } 
               breakCharFlag=false;
               state=WHITESPACE;
        } 
        else if (c <= 'Z' && c >= 'A' || c <= '9' && c >= '0') {
                switch(state) {
                  case INITIAL:
                  case WHITESPACE:
                          start = pos;
                     end = pos;
                 break;
                  default:
                        end ++;
              } 
                addChar(c,1);
                state=COLLECTING;
        }
        else if (!(c == '-' || c == ':' || c <= ',' && c >= '*' || c == '.' || c == '/' || c == '\'' ||
            c == '_' || c == '@' || c == '&' || c == '#' ||
            c == '\\' || c == '$' || c == '\u00a0'
            )) {
            // Characters outside the punctuation set land here: tab through carriage return, NUL,
            // code 3 and whitespace above code 255 act like a space.
            if ((c <= '\r' && c >= '\t') ||  c==0 || c == 3
              || c > 255 && Character.isWhitespace(c))  {
              switch(state) {
                 case COLLECTING:
                           if (tokLen > 0) {
                           tokStrip();
                        }
                        break; 
               default:
             }   
            breakCharFlag=false;
              state=WHITESPACE;
            }   
          // These characters are treated as single-character tokens even if they are adjacent to
          // alphanumeric characters.
          else if (c <= '`' && c >= 0 || c=='\u00d2' || c=='\u00d3' || c >= '{' && c <= '}')  {
              // If the preceding character was alphanumeric or punctuation, emit the token so far.
              switch(state) {
                   case INITIAL:
                   case WHITESPACE:
                          start = pos;
                         end = pos;
                     break; 
                  case COLLECTING:
                     // Inside a run, the buffered characters are emitted first only when the
                     // previous character was a letter, digit or one of the listed marks, so this
                     // character is split off from them.
                     if ((isAlphanum(pc) || "-:*+,./'_ @&#\\".indexOf(pc) > -1)  && tokLen > 0) {
                              tokStrip();
                        }
                            end++;
                     break;
                  default:
               }
             addChar(c,1);
             state = COLLECTING;
             breakCharFlag=true;
        }
        else if (isAlphanum(c)) {
                switch(state) {
                   case INITIAL:
                   case WHITESPACE:
                           start = pos;
                     end = pos;
                  break; 
                default:
                     end ++;
              } 
              addChar(c,1);
              state = COLLECTING;
        }   
        else {  
          // Unrecognized character. Emit the token preceding this one, if any,
          //  then treat this as a token itself. 
              switch(state) {
                  case INITIAL:
                  case WHITESPACE:
                           start = pos;
                      end = pos;
                   break; 
                  case COLLECTING:
                     // Unrecognized characters follow the same splitting rule as the
                     // single-character set above and also set breakCharFlag.
                     if ((isAlphanum(pc) || "-:*+,./'_ @&#\\".indexOf(pc) > -1)  && tokLen > 0) {
                              tokStrip();
                        }
                            end++;
                     break;
                 default:    
              } 
              addChar(c,1);  
           breakCharFlag=true; 
           state=COLLECTING;
        } 
      } 
      else {
         // Characters in the punctuation set open a run with breakCharFlag set, or join the open
         // run unless one of the three special cases below applies.
         switch(state) {
            case INITIAL:
            case WHITESPACE:
                  start = pos;
                  end = pos;
                  addChar(c,1);
                  state=COLLECTING;
                  breakCharFlag=true;
                  break;
            default:
   // A doubled -, ., ', _ or * is split from the text before it; for "a--b" the first '-' is
   // popped, "a" is emitted, that '-' is re-added at its own position with its saved length, and
   // the second '-' extends the run to "--".
   if (c == pc && "-.'_*".indexOf(c) > -1) { // repeated characters used for grouping
                      if (tokLen > 1 && c != token[tokLen-2] && pc == token[tokLen-1]) {
                           tokLen--;
                           int saveLength=lengths[tokLen];
                           pos--;
                           end-=saveLength;
                           tokStrip();
                           start = pos;
                           end = pos;
                           addChar(pc,saveLength);
                           pos++;
                        }
                         end ++;
                         addChar(c,1);
                     breakCharFlag=true;
                         state=COLLECTING;
                break;
                   }      
   // For "3.x" the period after 3 is split off: "3" is emitted, then "." is emitted alone because
   // 'x' is alphanumeric; otherwise the period stays buffered so following punctuation joins it.
   // "3.5", or a period at the chunk's end, takes the general case.
   if (c == '.' && pc <= '9' && pc >= '0'  && i + 1 < limit && !isDigit(text[i+1])) {
               // a period after a digit and not before one is split off
                   if (tokLen > 0) {
                            tokStrip();
                         }
                   start=pos;
                   end=pos;
                   addChar(c,1);   
                   breakCharFlag=true;
                   if (isAlphanum(text[i+1])) { // emit the period on its own
                    tokStrip();
                      state=WHITESPACE;   
                   }
                   else {
                    state = COLLECTING;
                   }
            }  
              // break at currency symbol when preceding or succeeding character is numeric
   else if (c=='$' && (i+1 < limit && isDigit(text[i+1]) || isDigit(pc)) ) {
                   // A dollar sign next to a digit, as in "5$" or "a$5", closes the open run and,
                   // unless it is the chunk's last character, is emitted at once; tokStrip turns
                   // the lone "$" into a DE_PUNCT event.
                   if (tokLen > 0) {
                            tokStrip();
                         }
                   start=pos;
                   end=pos;
                   addChar(c,1);
                   breakCharFlag=true;
                   if (i+1 < limit) { // emit the currency symbol on its own
                      tokStrip();
                      state=WHITESPACE;
                      }
                   else {
                    state = COLLECTING;
                   }
            }
             else {             
                   end ++;
                   addChar(c,1);
                    breakCharFlag=true;
                state=COLLECTING;
             }
         }
        }
       // pos and pc advance for every character, including those that only ended a run.
       pos++;
       pc=c;   
    }
   }

    public void handleEvent(int type, int subType, int begin, int finish, Object data) {
         // Long characters arrive as MU_LONGCHAR markup carrying a LongChar; every other event
         // ends the open run before it is passed downstream.
         if (type == DocumentEvent.DE_MARKUP && subType == DocumentEvent.MU_LONGCHAR) {   // long character
           LongChar lc = (LongChar) data;
          c=lc.c;
           // A whitespace long character ends the run and sets WHITESPACE only when a token is
           // pending; unlike handleText, this path leaves pos unchanged.
           if (lc.c==' ' || c <= 13 && c >= 9 || c==0 || c==3 
            || c > 255 && Character.isWhitespace(c))  {
                  if (tokLen > 0) {
                    tokStrip();
                    state=WHITESPACE;
                     }
           }
           else {
            addChar(lc.c,lc.len);
            // The first buffered character takes its range from the event's begin and finish;
            // later characters extend end by their own length.
            if (tokLen == 1) {
               start=begin;
               end=finish;
               state=COLLECTING;
            }
            else {
               end+=lc.len;
            }
           }
           pc=c;
         }
         else { 
            // Here isBreakingEvent returns true, so each such event flushes the run, resets the
            // state to INITIAL and clears pc; the plain forwarding branch runs only when
            // isBreakingEvent returns false.
            if (isBreakingEvent(type,subType)) {
               if (tokLen > 0) {
                  tokStrip(); 
               }
              downstream.processData(type,subType,begin,finish,data);
              state=INITIAL;
              pc=0;
            }
            else {
               downstream.processData(type,subType,begin,finish,data);
            }
        }
    }
    
   /**
    * Emits any pending run; call it once input ends, since handleText leaves the last run
    * buffered.
    */
   public void flush() {
    if (tokLen > 0) {
               tokStrip();
            }
        }
    protected  boolean isBreakingEvent(int type, int subType) {
       return true;
    }
    /**
     * Splits the buffered run at i (first kept index) and j (last kept index), then emits leading
     * punctuation, the token and trailing punctuation in that order. For "'hello'." at positions
     * 10 to 17 it sends DE_PUNCT "'" 10..10, DE_TOKEN "hello" 11..15 and DE_PUNCT "'." 16..17,
     * followed by a sentence break. A run made only of punctuation leaves i at tokLen and comes
     * out as one DE_PUNCT.
     */
    protected void tokStrip( ) {
         int i = 0;
         int j = tokLen-1;
         int preStart = start;
         int preEnd = start;
         int postStart = end;
         int postEnd = end;
         // Without breakCharFlag nothing is stripped, and j stays at tokLen-1.
         if (breakCharFlag) {
            while (i < tokLen && !isAlphanum(token[i]))  {
                  // A first character accepted by checkInitialPunc and followed by a letter or
                  // digit stays with the token, so "$5", "-3", ".5" and "@name" come out whole.
                  if ((i == 0) && (i < j) && checkInitialPunc(token[i]) && isAlphanum(token[i+1])) {
                     break;
                  }
                  start+=lengths[i];
                  preEnd+=lengths[i];
               i++;
               }
               
         if (i < tokLen) { 
         while (j >= i && !isAlphanum(token[j])) {
                  // Likewise a final '/' or '$' right after a letter or digit is kept, as in
                  // "km/".
                  if ((j == tokLen-1) && (j > i) &&   checkTrailingPunc(token[j]) && isAlphanum(token[j-1])) {
                     break;
                  }
                  end-=lengths[j];
                  postStart-=lengths[j];
               j--;
            }
         }
         }
         // keep the period of an abbreviation such as "U.S."
         if ((j < tokLen-1) && (j > 1) && token[j+1]=='.' && token[j-1]=='.' && Character.isUpperCase(token[j])) {
            // For "U.S." stripping leaves j on 'S' with the last '.' cut off; since token[j-1] is
            // also '.', 'S' is upper case and j is above 1, that period moves back into the token
            // and end grows by its length.
            end+=lengths[j+1];
            postStart+=lengths[j+1];
            j++;
         }

         if (i > 0) {   // leading punctuation
            // Leading punctuation spans preStart through preEnd-1, the positions start moved past;
            // trailing punctuation spans postStart+1 through the run's original end.
            downstream.processData(DocumentEvent.DE_PUNCT,0,preStart,preEnd-1, new String(token,0,i)); 
         }            
         if ( i < tokLen && j >= i  ) {   // the token itself
            downstream.processData(DocumentEvent.DE_TOKEN, 0, start, 
                                   end,
                              new String(token, i, j-i+1));           
         }           
          
         if (j < tokLen-1) {   // trailing punctuation
          downstream.processData(DocumentEvent.DE_PUNCT,0,postStart+1,postEnd, 
                                 new String(token, j+1, tokLen-(j+1)));
              // Only runs that had trailing punctuation split off are checked for a sentence end.
              checkSentenceEnd(j);
         }

         // Clearing tokLen and breakCharFlag readies the buffers for the next run; the callers set
         // start and end again.
         tokLen=0;
         breakCharFlag=false;
      }
      
   /**
    * Trailing characters that may stay attached when they directly follow a letter or digit.
    */
   protected boolean checkTrailingPunc(char c) {
      switch (c) {
         case '/':
          case '$':
               return true;
          default:
         break;
      }
      return false;
   }
   /**
    * Leading characters that may stay attached when a letter or digit follows them.
    */
   protected boolean checkInitialPunc(char c) {
      switch (c) {
         case '!':
         case '$':  // leading dollar signs are not stripped, but informative
         case '-':
         case '.':
         case '/':
         case '@':
         case '?':
            return true;
         default:
      }
      return false;
   }
    /**
     * For "end.'" j is 2, pEnd skips the final '\'' to index 3, finds '.', and sends
     * MU_PSENTENCEBREAK at pos. If the skipped '"', '\'' or code 211 was the only trailing
     * character, pEnd falls to j and nothing is sent.
     */
    protected void checkSentenceEnd(int j) {
         int pEnd = tokLen-1;
         switch (token[pEnd]) {
            case '"':
            case '\'':
            case 211:
                  pEnd--;
                  break;
             default:
         }
         if (pEnd <= j) {
            return;
         }
         switch (token[pEnd]) {
            case '!':
            case '.':
             case '?':
                 // signal the end of a sentence
                 downstream.processData(DocumentEvent.DE_MARKUP,DocumentEvent.MU_PSENTENCEBREAK,pos,pos,null);
                   break;
             }
       }
   
   static final   boolean isAlphanum(char c) {
      if ((c <= 'z' && c >= 'a') || (c <= 'Z' && c >= 'A') || 
          (c <= '9' && c >= '0'))  {
         return true;
        }
        else if (c > '`'  && c!='\u00d2'  && c!='\u00d3' && ! (c >= '{' && c <= 127)) {
           return (Character.isLetterOrDigit(c));           
        }
        return false;
    }
   
   /**
    * ASCII digits, or Unicode digits above code 255; other Latin-1 characters never count.
    */
   static final boolean isDigit(char c) {
      if (c <= '9' && c >= '0') {
         return true;
      }
      else if (c>255) {
         return Character.isDigit(c);
      }
      else return false;
   }
   

   static final int INITIAL=0;
   static final int COLLECTING=1;
   static final int WHITESPACE=2;
   int start=0;
   int end=0;
   char[] token = new char[128];
   int[] lengths;
   int tokLen=0;
   StringBuffer preToken;
   StringBuffer postToken;
   /**
    * Set once punctuation or a single-character token enters the run; tokStrip strips punctuation
    * only when it is set.
    */
   boolean breakCharFlag;
   /**
    * One of INITIAL, COLLECTING or WHITESPACE; INITIAL is restored after every breaking event.
    */
   int state;
   char c;                       // The current input character
   char pc;                      // The input character preceding the current one
}
