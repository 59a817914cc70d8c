/*
 * Splits English input into tokens and punctuation through a four-state machine (INITIAL,
 * COLLECTING, WHITESPACE, DOLLAR). It sends DE_TOKEN events holding WordToken objects and DE_PUNCT
 * events, each with an inclusive input range. handleText and handleEvent load the current
 * character and its input length into the fields c and cl and call handleChar. handleChar
 * classifies the character, updates start and end, and appends it through addChar to the parallel
 * token and lengths buffers. Whitespace, breaking events and flush pass the run to tokStrip, which
 * peels off punctuation, keeps abbreviation periods and may signal a sentence break.
 */
package lanvenia.document;

import lanvenia.lexmorph.WordToken;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.LongChar;
import lanvenia.pipeline.Stage;

public class SmartTokenizer_en extends Tokenizer {
   private static final boolean separateBreakFlag = false;
  

   public SmartTokenizer_en(Stage s) {
      super(s);
      lengths = new int[128];
      state = INITIAL;
      breakCharFlag = false;
      makeTokens=true;
      sendPunct=true;
      pc=0;
      pcl=0;
   }
  
   public Tokenizer getTokenizer(Stage s,boolean sp) {
      return null;
   }
  
   public void handleText(char[] text,int begin,int limit,int newPos) {
      // With makeTokens off, the text is copied raw into token, growing the buffer to twice the
      // needed length, and it is not tokenized.
      if (!makeTokens) {
        int newLen=tokLen + limit - begin;
        if (newLen >= token.length) {
          char[] temp= new char[newLen*2];
          System.arraycopy(token,0,temp,0,tokLen);
          token=temp;
        }
        System.arraycopy(text,begin,token,tokLen,limit - begin);
        tokLen=newLen;
        return;
      }
      // An open run gets end = newPos-1 so that the first end += cl lands on newPos; every text
      // character has length 1.
      if (state == COLLECTING) {
          end = newPos - 1;
          pos = newPos;
       }
       else {
          pos = newPos;
       }
       cl=1;
     for (int i = begin;  i < limit;  i++) {
        c=text[i]; 
        handleChar(); 
        pos++;
     }
   }
   
    /**
     * A long character is placed at begin with length lc.len and goes through handleChar like a
     * text character.
     */
    public void handleEvent(int type, int subType, int begin, int finish, Object data) {
         if (type == DocumentEvent.DE_MARKUP && subType == DocumentEvent.MU_LONGCHAR) {   // long character
           LongChar lc = (LongChar) data;
          c=lc.c;
          cl=lc.len;
          pos=begin;
          // With a run open, end is set to finish-cl so that handleChar's end += cl brings it to
          // finish; an empty buffer takes begin and finish directly.
          if (tokLen == 0) {
               start=begin;
               end=finish;
           }
           else {
               end=finish-cl;
          }
          handleChar();
           return;
         }
         
         // isBreakingEvent returns true here, so every other event ends the run and resets the
         // state and previous character before handleField sees the event and it is forwarded.
         if (isBreakingEvent(type,subType)) {
            tokStrip();
            state=INITIAL;
            pc=0;
            pcl=0;
          }
          handleField(type,subType,data);
          downstream.processData(type,subType,begin,finish,data);
         
    }
    /**
     * Classifies c by range and applies it to the run with cl as its input length; each branch
     * then records c and cl as pc and pcl. A NUL character matches no branch, so the buffers,
     * state and pc stay unchanged.
     */
    protected void handleChar() { 
             if (c <= 'z' && c >= 'a') {   // lower case
                  switch(state) {
                     case INITIAL:
                     case WHITESPACE:
                           start = pos;
                          end = pos + cl - 1;
                  break;
                     default:
                            end+=cl;
                 } 
                    addChar();
                   state=COLLECTING;
                   pc=c;
                   pcl=cl;
            }
      else if (c == ' ') {
              // A space ends a COLLECTING or DOLLAR run; tokStrip ignores an empty buffer.
              switch(state) {
                 case COLLECTING:
                 case DOLLAR:
                              tokStrip();
                         break; 
             default:
               } 
                 breakCharFlag=false;
                 state=WHITESPACE;
                 pc=c;
                   pcl=cl;
            } 
            else if (c <= 'Z' && c >= 'A') {
                  switch(state) {
                     case INITIAL:
                     case WHITESPACE:
                               start = pos;
                          end = pos + cl - 1;
                       break; 
                    default:
                            end += cl;
                 } 
                   addChar();
                   state=COLLECTING;
                   pc=c;
                   pcl=cl;
            }
                  else if ((c <= '9' && c >= '0') || (c > 255 && Character.isDigit(c))) {
                  // Digits start a run or extend one, and after a pending '$' they split it off.
                  // For "ab$5", "ab" is emitted, the '$' is popped and re-added at its own
                  // position and emitted alone as DE_PUNCT, and "5" begins a new run; for "$5"
                  // only the last two steps apply.
                  switch(state) {
                     case INITIAL:
                     case WHITESPACE:
                               start = pos;
                          end = pos + cl - 1;
                       break; 
                     case DOLLAR:
                        if (tokLen > 1) {
                              tokLen--;
                              pos-=pcl;
                              end-=pcl;
                           tokStrip();
                           start = pos;
                           end = pos + pcl - 1;
                           // addChar reads the fields c and cl, so the digit is parked in dc and
                           // dcl while the '$' is re-added.
                           char dc = c;
                           int dcl = cl;
                           c = pc;
                           cl = pcl;
                           addChar();
                           c = dc;
                           cl = dcl;
                           pos+=pcl;
                        }
                // With breakCharFlag set, the lone '$' is stripped as leading punctuation, because
                // checkInitialPunc keeps it only when a letter or digit follows in the same run.
                breakCharFlag=true;
                    tokStrip();
                        start = pos;
                           end = pos + cl - 1;
                       break; 
                    default:
                            end += cl;
                 } 
                  addChar();
                     state=COLLECTING;
                      pc=c;
                       pcl=cl;
            }
            else if ((c == '.' || c == '-' || c == '\'' || c == '_' ||
                c <= ',' && c >= '*' || c == ':' || c == '/' || c == '@' || c == '&' || c == '#' ||
               c == '\\' || c == '$' || c == '\u00a0'
               )) {        
          // Punctuation opens a run with breakCharFlag set; a '$' that opens a run enters DOLLAR.
          switch(state) {
             case INITIAL:
             case WHITESPACE:
                start = pos;
                   end = pos + cl - 1;
                  addChar();
                   if (c == '$') {
                   state=DOLLAR;
                   }
                   else {
                       state=COLLECTING;
                   }
                   breakCharFlag=true;
                       break;
               default:
                  // A doubled -, ., ', _ or * is split from the text before it; for "a--" the
                  // first '-' is popped, "a" is emitted, that '-' is re-added at its own position
                  // and the second '-' joins it, so "--" stays one run.
                  if (c == pc && "-.'_*".indexOf(c) > -1) { // repeated characters used for grouping
                               if (tokLen > 1 && c != token[tokLen-2] && pc == token[tokLen-1]) {
                                    tokLen--;
                                    pos-=pcl;
                                    end-=pcl;
                                   tokStrip();
                                 start = pos;
                                end = pos + pcl - 1;
                                   addChar();
                                pos+=pcl;
                              }
                            end += cl;
                              addChar();
                          breakCharFlag=true;
                                  state=COLLECTING;
                         break;
                        }
                        // break at a currency symbol that follows a digit
                        if (c == '$' && isDigit(pc)) {                        
                          // A '$' right after a digit, as in "5$", ends the run and is emitted
                          // alone, leaving the tokenizer in WHITESPACE.
                          tokStrip();
                           start=pos;
                               end=pos+cl-1;
                              addChar();
                              breakCharFlag=true;
                          tokStrip();
                          state=WHITESPACE;
                          break;   
                        }
                        
                        end += cl;
                        addChar();
                breakCharFlag=true;     
                // A '$' after anything but another '$' enters DOLLAR, so that a digit next can
                // split it off; "$$" stays COLLECTING.
                if (c == '$' && pc != '$') {             
                   state=DOLLAR;
                }
                else {
                       state=COLLECTING;
                   }
                      
            }
                 pc=c;
                   pcl=cl;
            }
            else if (c != 0) {
               // Tab through carriage return, code 3 and whitespace above code 255 end the run
               // like a space.
               if ((c <= '\r' && c >= '\t') || c == 3 || (c > 255 && Character.isWhitespace(c))) {
                  switch(state) {
                     case COLLECTING:
                     case DOLLAR:
                        tokStrip();
                        break;
                     default:
                  }
                  breakCharFlag=false;
                  state=WHITESPACE;
                  pc=c;
                  pcl=cl;
               }
               else if ((c <= '`' && c >= 0) || c=='\u00d2' || c=='\u00d3' || c >= '{' && c <= '}')  {
                     switch(state) {
                        case INITIAL:
                        case WHITESPACE:
                                  start = pos;
                          end = pos + cl - 1;
                          break; 
                        case COLLECTING:
                        case DOLLAR:
                            // Single-character and unrecognized characters first split off the
                            // buffered run when the previous character was a letter, digit or
                            // listed mark.
                            if ((isLetterOrDigit(pc) || "-:*+,./'_ @&#\\".indexOf(pc) > -1) && tokLen > 0) {
                                     tokStrip();
                              }
                                  end += cl;
                          break;
                       default:
                     }  
                      addChar();
                   state=COLLECTING;
                   breakCharFlag=true;
                    pc=c;
                      pcl=cl;
                    }  
               else if (isLetterOrDigit(c)) { 
                 switch(state) {
                    case INITIAL:
                    case WHITESPACE:
                            start = pos;
                          end = pos + cl - 1;
                       break; 
                    default:
                         end += cl;
                    } 
                    addChar();
                    state = COLLECTING;
                     pc=c;
                    pcl=cl;
                    }   
                  else {  
                         // Unrecognized character. Emit the token preceding this one, if any,
                         //  then treat this as a token itself. 
                        switch(state) {
                           case INITIAL:
                           case WHITESPACE:
                                 start = pos;
                                  end = pos + cl - 1;
                            break; 
                          case COLLECTING:
                          case DOLLAR:
                            if ((isLetterOrDigit(pc) || "-:*+,./'_ @&#\\".indexOf(pc) > -1) && tokLen > 0) {
                                     tokStrip();
                               }
                                 end += cl;
                            break;
                          default:    
                          } 
                        addChar();
                      breakCharFlag=true; 
                    state=COLLECTING;
                    pc=c;
                    pcl=cl;
                 }
            } 
         }
      
   /**
    * Appends the fields c and cl, doubling token and lengths together when full so their indices
    * stay aligned.
    */
   protected void addChar() {
       if (token.length <= tokLen) {
          int newCap = Math.max(token.length*2,tokLen);
          char[] t1 = new char[newCap];
          int[] t2 = new int[newCap];
           
          System.arraycopy(token,0,t1,0,token.length);
          System.arraycopy(lengths,0,t2,0,lengths.length);
          
          token = t1;
          lengths = t2;
       }
       lengths[tokLen]=cl;
       token[tokLen++]=c;
    }
    /** Flush the tokenizer. */
   public void flush() {   
       // Emits any pending run; the input's last run stays buffered until this call or a breaking
       // event.
       tokStrip();
   }
    protected  boolean isBreakingEvent(int type, int subType) {
       return true;
    }
    /**
     * Splits the run at i (first kept index) and j (last kept index) into leading punctuation,
     * token and trailing punctuation. For "'hello'." at 10..17 it sends DE_PUNCT "'" 10..10,
     * DE_TOKEN "hello" 11..15 and DE_PUNCT "'." 16..17. Stripping happens only when breakCharFlag
     * is set, and a run made only of punctuation is sent as one DE_PUNCT.
     */
    protected void tokStrip( ) {
       if (tokLen <= 0) {
           return;
       }
         int i = 0;
         int j = tokLen-1;
         int preStart = start;
         int preEnd = start;
         int postStart = end;
         int postEnd = end;
         if (breakCharFlag) {
            while (i < tokLen && !isLetterOrDigit(token[i]))  {
                  // A leading '!', '@', '$', '-', '.', '/' or '?' directly before a letter or
                  // digit stays with the token, as in "-3" or "@name".
                  if ((i == 0) && (i < j) && checkInitialPunc(token[i])  && isLetterOrDigit(token[i+1])) {
                     break;
                  }
                  int increment=lengths[i];
                 start+=increment;
                 preEnd+=increment;
               i++;
               }
               
         if (i < tokLen) { 
         while (j >= i && !isLetterOrDigit(token[j])) {
                  if ((j == tokLen-1) && (j > i) &&   checkTrailingPunc(token[j]) && isLetterOrDigit(token[j-1])) {
                     break;
                  }
                  int increment=lengths[j];
                   end-=increment;
                   postStart-=increment;
               j--;
            }
         }
         }
         // keep the period of an abbreviation such as "U.S."
         if (((j + 1) < tokLen) && (j > 1) && token[j+1]=='.' && token[j-1]=='.' && Character.isUpperCase(token[j])) {
         // For "U.S." the last period, cut off by stripping, returns to the token because the
         // character before 'S' is also a period and 'S' is upper case.
         int increment=lengths[j+1];
          end+=increment;
            postStart+=increment;
            j++;
         }

         if (i > 0) {   // leading punctuation
            downstream.processData(DocumentEvent.DE_PUNCT,0,preStart,preEnd-1, new String(token,0,i)); 
         }            
         // The token goes out as a WordToken, while punctuation goes out as a plain String.
         if ( i < tokLen && j >= i  ) {   // the token itself
            downstream.processData(DocumentEvent.DE_TOKEN, 0, start, 
                                   end,
                              new WordToken(new String(token, i, j-i+1)));           
         }           
          
         if ((j + 1) < tokLen) {   // trailing punctuation
          downstream.processData(DocumentEvent.DE_PUNCT,0,postStart+1,postEnd, 
                                 new String(token, j+1, tokLen-(j+1)));
              // checkSentenceEnd runs only when trailing punctuation was split off, and it reports
              // at pos, the current input position, not at the run's end.
              checkSentenceEnd(j);
         }

         tokLen=0;
         breakCharFlag=false;
      }
      
   /**
    * Trailing characters kept when they directly follow a letter or digit.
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
   protected boolean checkInitialPunc(char c) {
      switch (c) {
         case '!':
         case '@':
         case '$':  // leading dollar sign is not stripped, but treated independently
         case '-':
         case '.':
         case '/':
         case '?':
            return true;
         default:
      }
      return false;
   }
    /**
     * For "end.'" j is 2, pEnd skips the final '\'' to index 3, finds '.', and sends
     * MU_PSENTENCEBREAK; a run whose only trailing mark is a quote sends nothing.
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
   
   public static final   boolean isLetterOrDigit(char c) {
      if ((c <= 'z' && c >= 'a') || (c <= 'Z' && c >= 'A') || 
          (c <= '9' && c >= '0')) { 
        return true;
        }
        else if (c > '`' && c!='\u00d2' && c!='\u00d3' && !(c >= '{' && c <= 127)) {
           return (Character.isLetterOrDigit(c)); 
        }
        return false;
    }
    
   /**
    * ASCII digits, or Unicode digits above code 255; other Latin-1 characters return false.
    */
   public static final boolean isDigit(char c) {
      if (c <= '9' && c >= '0') {
         return true;
      }
      else if (c>255) {
         return Character.isDigit(c);
      }
      else {
           return false;
       }
   }
   
   public static final boolean isWhitespace(char c) {
      if (c==' ' || (c <= '\r' && c >= '\t') || c==0 || c==3 ) {
         return true;
      }
      else if (c > 255 ) {
         return Character.isWhitespace(c);
      }
      else {
           return false;
       }
   }
   

   static final int INITIAL=0;
   static final int COLLECTING=1;
   static final int WHITESPACE=2;
   /**
    * Set when a '$' opens a run or follows a character other than '$' or a digit, so that a
    * following digit splits the '$' off.
    */
   static final int DOLLAR=3;
   int start=0;
   int end=0;
   char[] token = new char[128];
   int[] lengths;
   int tokLen=0;
   boolean breakCharFlag;
   boolean makeTokens;   // whether to add characters to tokens 
   int state;
   char c;                       // The current input character
   char pc;                      // The input character preceding the current one
   int cl;                       // The current input char length
   /**
    * Input length of pc, used to move pos and end back when the previous character is popped and
    * re-added.
    */
   int pcl;
   int pos;
}
