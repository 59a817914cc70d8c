/*
 * Splits text from a file, a string or a file named at the console into tokens and groups them
 * into phrases and sentences for an ATNPhraseExtractor. A StreamTokenizer set up by
 * fixUpTextTokenizer returns words, single punctuation characters, spaces, tabs and newlines.
 * indexFile loops over these tokens: whitespace goes to foundWhite, and everything else goes to
 * setFullWord, which merges hyphen, apostrophe, dot and number runs into one word and passes it to
 * the extractor's getATNWord or parsePunct. indexFile then either appends the word to the current
 * phrase or ends the phrase, and it records sentence boundaries after '.', '?' and '!'. Lookahead
 * is shared through the peek, nextInput, nextSval and haveNextInput fields, and lc tracks the
 * character position used for every reported span; a constructor must set the tokenizer before
 * indexFile runs.
 */
package lanvenia.lexmorph;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Vector;

// ============================================================================
//
// FileIndexer.java  - part of lanvenia text indexer package
//    
//    method for indexing text files, handling tables, abbreviations, names
//
// ============================================================================

public class FileIndexer {
  // =========================================================================
  //
  //    instance data  
  //
  // =========================================================================


   private ATNPhraseExtractor  myAtnPE;           // calling ATNPhraseExtractor

   /**
    * Lexicon taken from the calling extractor; every word set, fixed word, atom and category below
    * is built from it, and each token is looked up in it.
    */
   private Lexicon             myLex;
    
   /**
    * Tokenizer read by indexFile and by every lookahead helper; it is null after the file
    * constructor fails to open its file.
    */
   private StreamTokenizer     stokenizer;


   String                      fileName;                // input file
   /**
    * Reader layers over the opened file, kept so safeCloseBuffer can close them; all three stay
    * null when the text comes from a string.
    */
   private BufferedReader      bufReader       =null;
   private InputStreamReader   inStrmRdr       =null; 
   private FileInputStream     fileInStrm      =null;

   /**
    * Characters that wordIsNum accepts; because fixUpTextTokenizer makes '.' and '-' ordinary
    * characters, a word token never contains them, so in practice only all-digit words are
    * reclassified as numbers.
    */
   private static final String    numberString          = "0123456789.-";

// stokenizer variables
   private String              word            =null;
   /**
    * Lexicon entry for the current token, set by makeLexWord; tests such as lexWord == word_Dot
    * compare object identity.
    */
   private Lexicon.Word                lexWord         =null;

   /**
    * Entry of the token before the current one; makeLexWord shifts lexWord into it, indexFile sets
    * it again once a token is handled, and the sentence-end test checks it for abbreviations.
    */
   private Lexicon.Word                prevLexWord     =null;
   private String              prevWord        =null;
   
   /**
    * Words of the phrase being built, as Lexicon.Word objects; endPhrase hands it on and then
    * replaces it with a fresh Vector.
    */
   private Vector              phrase          = new Vector();
   /**
    * Character positions (taken from lc) and tokenizer line numbers of the phrase's first and last
    * word, set by addCurrentWordToPhrase and adjusted by endPhrase when it trims or carries a
    * word.
    */
   private int                 phraseStart     =0;
   private int                 phraseLineStart =0;
   private int                 phraseEnd       =0;
   private int                 phraseLineEnd   =0;
   
   private Vector              wordList        = new Vector();            // corresponding list of words in phrase

   private boolean             tableflag       =false;
   private String              indentation     =null;

   /**
    * getNextInput adds a word's length for each word token and 1 for every other token, spaces and
    * newlines included, so after a word lc is the position of its last character and lc - length +
    * 1 is its first.
    */
   private int                 lc;                 // character position counter
   
   private int                 input;              // 'input' is token returned by stokenizer.nextToken()
   /**
    * Text of the current token, copied from stokenizer.sval right after reading, because each
    * peekNextToken call overwrites stokenizer.sval; setFullWord widens it when it merges tokens.
    */
   private String              sval;
   private double              nval;
   
   private boolean             numberSoFar;
   /**
    * One-token buffer: when setFullWord reads past the current word, the token it read but did not
    * use is left in nextInput and nextSval with haveNextInput true, and indexFile takes it from
    * here instead of reading the tokenizer.
    */
   private int                 nextInput;
   private String              nextSval;
   private double              nextNval;
   private boolean             haveNextInput    =false;
   
   private int                 prevInput;
   private int                 prevPrevInput;
   private int                 peek;
   
   /**
    * Makes the first getNextInput call return TT_EOL without reading, so the input starts as if a
    * line had just ended.
    */
   private boolean             firstFlag        =true;
   /**
    * Set once the tokenizer reports end of input; from then on getNextInput returns TT_EOF, and
    * indexFile adds the current word and ends the phrase.
    */
   private boolean             finalFlag        =false;

   /**
    * Trailing modifier cut from a phrase by endPhrase; unless it is a breakword, it becomes the
    * first word of the next phrase.
    */
   private Lexicon.Word                saveLexWord;                 // trailing word removed from the phrase
   private Lexicon.Word                saveLexWordList;             // corresponding entry from wordList

   /**
    * Capitalisation code of the current word from the lexicon's makeCapcode, passed with the word
    * to getATNWord.
    */
   private Value               capcode;
   /**
    * Compared with lc by foundWhite when a newline arrives; while lc is below it, the newline ends
    * the phrase.
    */
   private int                 shortLineThreshold = 55;
   /**
    * True at the start and after each recorded sentence boundary; setFullWord passes it to
    * getATNWord before indexFile clears it, so it reaches only the first token after a boundary.
    */
   private boolean             sentenceStartFlag =true;
   private boolean             tracing         = false;
   
   // - - - - no-break chars - - - - -

   private char[] noBreakChars   = {'_','-','+','*','@','.','\'',':',';',',','/','&','#','~','"' };
    
// - - - - - - - - - - - - - - - - - - - - - - - 
   
   private static char[] breakChars = {'!','"','&','(',')','+',',','/','\'','\ufffd','\ufffd','.','_',':',';','<','>','?','^','$','#','*','=','~','`','[','\\',']','{','}','%','|' }; 
   
   private static char[] whiteSpace           = { ' ', '\t' };
   
// - - - - - - - - - - - - - - - - - - - - - - -

   private Lexicon.Word[]              extractAbbreviations;
   private Lexicon.Word[]              pureAdjectives;
   private Lexicon.Word[]              pureAdverbs;
   
   private Lexicon.Word[]              pastParticiples;
   
   /**
    * Fixed lexicon entries that indexFile and endPhrase compare by identity, or that are sent as
    * markers to the extractor's parsePunct.
    */
   Lexicon.Word          word_a;
   Lexicon.Word          word_of;
   Lexicon.Word          word_including;
   Lexicon.Word          word_Eof;
   Lexicon.Word          word_Space;
   Lexicon.Word          word_NewLine;
   Lexicon.Word          word_CarriageRet;
   Lexicon.Word          word_CtlP;
   Lexicon.Word          word_FormFeed;
   Lexicon.Word          word_Dash;
   Lexicon.Word          word_Dot;

   /**
    * Dictionary keys looked up with getdict: abbrev stops a following period from ending a
    * sentence, pastpart lets endPhrase trim a word from a phrase's end, and breakword decides in
    * endPhrase whether a word is processed, dropped or starts the next phrase.
    */
   Lexicon.Atom          atom_abbrev;
   Lexicon.Atom          atom_breakword;
   Lexicon.Atom          atom_pastpart;
   
   Lexicon.Category      cat_adv;          
   Lexicon.Category      cat_v;          
   Lexicon.Category      cat_npl;
   
   // =========================================================================
   //
   //    constructor methods
   //
   // =========================================================================
   
   
   // - - - - - - - - - - - - - - - - - - -
   
   public FileIndexer (ATNPhraseExtractor callingATNPE, String inText, boolean noFile)  {
           // Tokenizes inText directly; no file is opened, so fileName stays null in every call to
           // the extractor.
           myAtnPE  = callingATNPE;
           myLex = myAtnPE.lex;
           initAtnVars();
           
           stokenizer   =   indexStringStreamTokenizer(inText);
   }
   
   // = = = =
   
   
   public FileIndexer (ATNPhraseExtractor callingATNPE, String infile)  {

      myAtnPE  = callingATNPE;
      myLex = myAtnPE.lex;
      initAtnVars();
     
      StreamTokenizer filetokenizer;
      try {
            // indexFileStreamTokenizer reports a missing file itself and returns null, so after a
            // missing file stokenizer is null.
            filetokenizer = indexFileStreamTokenizer(infile);
            stokenizer = filetokenizer;
      } catch (FileNotFoundException fileerr ) {
         System.out.println("FileIndexer could not find file "+infile);
         return;
      }
   }
   
   
   // = = = =
   
   public FileIndexer (ATNPhraseExtractor callingATNPE) throws IOException {

      myAtnPE  = callingATNPE;
      myLex = myAtnPE.lex;
      initAtnVars();

      StreamTokenizer filetokenizer;
   //
   //  input file, bufReader and stokenizer
   //
      stokenizer = null;
      
      // Prompts until a name opens: a missing file makes indexFileStreamTokenizer return null, and
      // the loop asks again.
      while (stokenizer == null) {
         System.out.print ("File to index:  ");
         BufferedReader filenamein = new BufferedReader (new InputStreamReader (new DataInputStream (System.in))); 
         String infile = filenamein.readLine();

         try {
            filetokenizer = indexFileStreamTokenizer(infile);
            stokenizer = filetokenizer;
         } catch (FileNotFoundException fileerr ) {
            System.out.println ("FileIndexer couldn't find file"+infile);
            stokenizer = null;
         }
      }
   }
   
   
   
   // =========================================================================
   //
   //    input file methods
   //
   // =========================================================================

   
   public  void safeCloseBuffer()  {
         // Closes the buffered reader, the stream reader and the file stream in that order,
         // ignores close errors and nulls each field, so a repeated call does nothing; it runs
         // before a new source is opened and after indexFile.
         if (bufReader != null) {
            try {
               bufReader.close();
            } catch (IOException e){};
         }
         bufReader = null;
         if (inStrmRdr != null) {
            try {
               inStrmRdr.close();
            } catch (IOException e){};
         }
         inStrmRdr = null;
         if (fileInStrm != null) {
            try {
               fileInStrm.close();
            } catch (IOException e){};
         }
         fileInStrm = null;
   }
   
   
   /**
    * Returns the tokenizer that the constructor set up, or null if its file could not be opened.
    */
   public  StreamTokenizer streamTokenizer () {
         return stokenizer;
   }
   
   
   /**
    * Builds from the lexicon the word sets that indexFile and endPhrase test, plus the fixed
    * words, atoms and categories; each constructor calls it before any tokenizer exists.
    */
   void initAtnVars(){
            
            // most-used abbreviations
            extractAbbreviations =  myLex.makeWordSet
            ("mr/mrs/ms/dr/prof/univ");
            
            // words that can't be verbs but look like forms of verbs
            pureAdjectives =  myLex.makeWordSet
            ("able/actual/alike/big/bigger/biggest/careful/early/earlier/earliest/equal/even/far/farther/farthest/few/fewer/fewest/friendly/further/furthest/great/greater/greatest/large/larger/largest/late/later/latest/likely/little/littler/littlest/near/nearer/nearest/next/obligatory/optional/possible/previous/prior/probable/real/same/short/shorter/shortest/silly/similar/small/smaller/smallest/sure/tall/taller/tallest/ugly/unlikely/usual/wooly");
            pureAdverbs =  myLex.makeWordSet
            ("carefully/seldom");

            // list of words that can be used as verbs or adjectives
            // -- probably shouldn't be used as phrase breakers
            pastParticiples = myLex.makeWordSet
            ("broken/stolen/stopped/taken");
            
            // ====== Words =============================================================
            
              word_a                = myLex.makeWord("a");
              word_of               = myLex.makeWord("of");
              word_including        = myLex.makeWord("including");
              // Marker sent to parsePunct once indexFile's loop ends.
              word_Eof              = myLex.makeWord("<endOfFile>");
              word_Space            = myLex.makeWord(" ");
              word_NewLine          = myLex.makeWord("\n");
              word_CarriageRet      = myLex.makeWord("\r");
              // Marker sent to parsePunct by recordSentenceBoundary for each sentence boundary.
              word_CtlP             = myLex.makeWord("\u0010");
              word_FormFeed         = myLex.makeWord("\f");
              word_Dash             = myLex.makeWord("-");
              word_Dot              = myLex.makeWord(".");
            
            
            // ====== Atoms ==============================================================
            
              atom_abbrev           = myLex.makeAtom ("abbrev");
              atom_breakword        = myLex.makeAtom ("breakword");
              atom_pastpart         = myLex.makeAtom ("pastpart");
            
            // ====== Categories =========================================================
              cat_adv               = myLex.makeCategory ("adv");
              cat_v                 = myLex.makeCategory ("v");
              cat_npl               = myLex.makeCategory ("npl");
            
   }
           
 
   
   // - - - - - -   indexStringStreamTokenizer   
   
   StreamTokenizer indexStringStreamTokenizer(String txtIn) {
                 
        StreamTokenizer stknzr  = null;
        
        // Closes any file opened earlier before switching to the string.
        safeCloseBuffer();
        stknzr = txtStreamTokenizer(new StringReader(txtIn));
        return stknzr;     
 }
   
   // ------------------------------------------------------------------------------
   //
   //    open and close BufferedReaders and StreamTokenizers
   
   StreamTokenizer indexFileStreamTokenizer(String infile) throws FileNotFoundException {
      
      // Releases a previous file first, so no readers are left open when the tokenizer is
      // replaced.
      safeCloseBuffer();
      
      StreamTokenizer stknzr  = null;
      
      try {
         fileInStrm  = new FileInputStream(infile);
         
      } catch (FileNotFoundException e1) {
         System.out.println("in indexFileStreamTokenizer File "+infile+" not found");
         fileInStrm  = null;
      }

      // A missing file yields null here; the FileNotFoundException is caught above and not passed
      // on.
      if (fileInStrm == null) {
         System.out.println("invalid file name:  " + infile);
         return null;
      }

      // fileName is passed with every word and marker sent to the extractor.
      fileName    = infile;
      inStrmRdr   = new InputStreamReader(fileInStrm);
      bufReader   = new BufferedReader(inStrmRdr);

      // The tokenizer reads through bufReader, so closing bufReader ends its input.
      stknzr = txtStreamTokenizer(bufReader);
      
      debug ("done creating tokenizer for file " + infile);
      
      return stknzr;
      
   }
   
   // - - - - - -   txtStreamTokenizer   
   
   StreamTokenizer txtStreamTokenizer(InputStream txtInStream) {
          
      // Wraps the stream in reader layers that are not stored, so safeCloseBuffer cannot close
      // them.
      StreamTokenizer stknzr  = new StreamTokenizer(new BufferedReader(new InputStreamReader(txtInStream)));
      fixUpTextTokenizer(stknzr);            
      return stknzr;             
          
   }
   
   StreamTokenizer txtStreamTokenizer(Reader txtReader) {
      
      StreamTokenizer stknzr  = new StreamTokenizer(txtReader);
      fixUpTextTokenizer(stknzr);            
      return stknzr;            

   }   
   
   // - - - - - -   fixUpTextTokenizer   
   
   void fixUpTextTokenizer(StreamTokenizer stknzr) {
      
      // Makes each no-break character an ordinary single-character token; this also drops
      // StreamTokenizer's default roles for them: '/' as a comment start, the double and single
      // quote as quote characters, and '.' and '-' as parts of numbers.
      for (int i=0; i<noBreakChars.length; i++)
              stknzr.ordinaryChar(noBreakChars[i]);
            
          // Spaces and tabs become tokens instead of being skipped, so indexFile sees each one and
          // lc counts it.
          stknzr.ordinaryChar(' ');
          stknzr.ordinaryChar('\t');
          // '@' becomes a word character, so text joined by '@' stays one word token.
          stknzr.wordChars('@','@');
          // Clearing the digits first removes their numeric type; wordChars alone would keep it,
          // and the tokenizer would still parse numbers. Digits therefore come back as TT_WORD,
          // and getNextInput reclassifies all-digit words as TT_NUMBER.
          stknzr.ordinaryChars('0','9');
          stknzr.wordChars('0','9');
          
          // Newlines come back as TT_EOL, whose value is '\n', the character that indexFile and
          // foundWhite compare with.
          stknzr.eolIsSignificant (true);
  	    // Case is kept so that makeCapcode can see capitals.
  	    stknzr.lowerCaseMode (false);
      
   }            
   
   
   // =========================================================================
   //
   //    mainline  -- indexFile()     
   //
   // =========================================================================
   
   public void indexFile (boolean traceflag) throws IOException {

      tracing = false;
      if (traceflag) {
            tracing = true;
            System.out.println("indexing "+fileName);
      }
      
   //
   // input from tokenizer 
   //
      StreamTokenizer tokenizer = stokenizer;

      // The loop starts as if a newline had just been read, so the first word is treated as the
      // start of a line.
      prevInput = '\n';
      prevWord  = "\n";
      prevLexWord = word_NewLine;
     
      // Because of firstFlag this first call returns TT_EOL, so the loop begins by passing a
      // newline to foundWhite.
      input     = getNextInput();
      sval      = stokenizer.sval;
 
   //
   // - - - - - START  parsing loop - - - - - - - - - - - - - - 
   //
           
      while (input != StreamTokenizer.TT_EOF) {
         
         // Newlines and, in the next test, spaces and tabs go to foundWhite, which reports them to
         // the extractor and may end the phrase; the word and number codes are excluded before
         // input is cast to a char.
         if (input == '\n') {
               foundWhite(traceflag);
               
         } else

         if (input != StreamTokenizer.TT_WORD && input != StreamTokenizer.TT_NUMBER && Character.isWhitespace((char)input)) {
               foundWhite(traceflag);

         } else {
               
            // Reads the whole word, merging hyphen, apostrophe, dot and number runs, and reports
            // it to the extractor; it may read ahead and leave a token buffered.
            setFullWord();

         //
         //  set sentence start flag false
         //
               if (sentenceStartFlag) {
                  // Cleared only after setFullWord has passed the flag along with the first token
                  // of the sentence.
                  sentenceStartFlag = false;
               }
         
               if (traceflag)
                  System.out.println(" > "+word);
    
         // ---------------------------------------------------
         //      BREAKWORDS
         // 
            if (input != StreamTokenizer.TT_NUMBER && (myAtnPE.breakwordTest(lexWord) || noBreakCharCheck(input))
                  // specifically handle "of"
                  && (phrase.isEmpty() || lexWord.equals(word_of) == false)
                  && (prevLexWord != word_a || !".".equals(word))) {
                     // A breakword or a bare no-break punctuation token ends the phrase without
                     // joining it. Two cases fall through to the tests below instead: "of" inside
                     // a phrase, and a period right after "a". Numbers never break.
                     endPhrase(traceflag);
            } else
            if (finalFlag == true) {
                     // Once end of input has been seen, the current word is added and the phrase
                     // is closed at once.
                     addCurrentWordToPhrase(traceflag); 
                     endPhrase(traceflag);
            } else
         
         // ---------------------------------------------------
         //     unsure, lookahead for appended period
         //
               if (lexWord == word_Dot && whiteSpacePlusCheck(peek=peekNextToken())
                     && extractAbbreviationsCheck(lexWord) == false && lexWord.getdict(atom_abbrev) == null) {

                           // A lone period followed by a space, tab or break character ends the
                           // phrase, unless the period entry itself is in extractAbbreviations or
                           // is marked abbrev.
                           endPhrase(traceflag);
       
               } else
         // ---------------------------------------------------
         //      ENDING PUNCTUATION
         //
               if ((input == ':' || input == ';' || input == ',') && whiteSpacePlusCheck(peek=tokenizer.nextToken())) {
                        // ':', ';' or ',' followed by whitespace or a break character ends the
                        // phrase.
                        endPhrase(traceflag);
       
               // ---------------------------------------------------
               //     double dash, or dash before a bracket
               //
               } else
               if (input == '-' && ((peek=peekNextToken())==('-')||peek=='('||peek=='['||peek=='{')) {
                        // A dash before another dash or an opening bracket ends the phrase; a
                        // single dash between two words was already merged by setFullWord.
                        endPhrase(traceflag);
   
               // ---------------------------------------------------
               //     under_score
               //
               } else
               if (input == '_' && (peek=peekNextToken())==('_')) {
                        // Two underscores in a row end the phrase.
                        endPhrase(traceflag);  
         
               // ---------------------------------------------------
               //     single quotes
               //
               } else
               if (input == '\'' && (peek=peekNextToken())==('\'')) {
                        // Two single quotes in a row end the phrase.
                        endPhrase(traceflag);  
         
               //  ---------------------------------------------------
               //  PREPENDING PUNCTUATION
               //
               } else
               if (breakCharCheck(input) && !noBreakCharCheck(input) && (indentation!=null || whiteSpaceCheck(input)==false)) {
                  // A break character that is not a no-break character ends the phrase, except '@'
                  // and the backslash, which join it; this test runs only when indentation is set
                  // or the token is not a space or tab.
                  if (input == '@' || input == '\\') {
                     addCurrentWordToPhrase(traceflag);
                  } else {
                     endPhrase(traceflag);
                  }
     
            // ---------------------------------------------------
            //      ADD TO PHRASE
            //
               
               } else addCurrentWordToPhrase(traceflag);               
         
           //
           // end of loop test:
           //             period; EOF not necessary
           //
            if (input == '.' && whiteSpaceCheck(peekNextToken()) && prevWord.length() != 1 && extractAbbreviationsCheck(prevLexWord) == false && prevLexWord.getdict(atom_abbrev) == null) {
               
              // ---------------------------------------------------
              //   end of sentence !
              //
                  recordSentenceBoundary(traceflag);
                  // A period followed by a space or tab ends the sentence, unless the word before
                  // it has one character (like an initial), is in extractAbbreviations or carries
                  // the abbrev atom; a period before a newline does not end one here. For "left.
                  // Then", prevWord is "left", so the boundary is recorded, and the marker goes
                  // out before the phrase is closed.
                  endPhrase(traceflag);
                  
         //  
         // other sentence markers
         //
            } else if ((input == '?' || input == '!') && whiteSpaceCheck(peekNextToken())) {
               // '?' and '!' followed by a space or tab also end a sentence.
               recordSentenceBoundary(traceflag);
               endPhrase(traceflag);
            }
      
            // The handled token becomes the previous one, and word is cleared so that setFullWord
            // can tell whether its branches produced a word.
            prevWord = word;
         
            prevLexWord = lexWord; 
            word =null;
         }
         
         prevPrevInput=prevInput;
         prevInput=input;
         
         // Takes the token setFullWord left buffered, if any, otherwise reads a new one; sval
         // always follows input.
         if (haveNextInput == false) {
               input = getNextInput();
               sval  = stokenizer.sval;
         } else {
               input = nextInput;
               sval  = nextSval;
               haveNextInput = false;
         }
         
      
      } // end while
   
      // Tells the extractor that input has ended before the last phrase is flushed.
      myAtnPE.parsePunct(word_Eof,fileName,lc, finalFlag);
      
      
      //
      // see if we've ended within a phrase
      //
         if (phrase.isEmpty() == false) {
            // A phrase still open at end of input is closed here.
            endPhrase(traceflag);   
         } 
      
         debug ("done indexing file " + fileName);
         // Input is exhausted, so the readers are closed; firstFlag and finalFlag are not reset,
         // so a second indexFile call on this object ends at once.
         safeCloseBuffer();
  
   }        // end indexFile()
   
    
   // - - - - - - getNextInput - - - - - -
   //
   // calls stokenizer.nextToken(),   processes special cases;  
   // returns either
   //                a "word char"   or
   //                string token token
   // 
   
   private int getNextInput() throws IOException {
      
      int nextcurrentInput = 0;
      
      // The first call reads nothing and reports a line end.
      if (firstFlag == true) {
         firstFlag = false;
         return stokenizer.TT_EOL;
      } else {
   
         if (finalFlag != true) {  // rest of file
            // Reads through the tokenizer and counts the token into lc; numbers are reclassified
            // here, because with digits set as word characters the tokenizer never returns
            // TT_NUMBER itself.
            nextcurrentInput = stokenizer.nextToken();
            if (nextcurrentInput == StreamTokenizer.TT_EOF) {
                  // End of input is first reported as TT_EOL, so a last line end is handled; every
                  // later call returns TT_EOF.
                  finalFlag = true;
                  return stokenizer.TT_EOL;
            } else {
                  if (nextcurrentInput == StreamTokenizer.TT_WORD) {
                     // For example, lc 10 before "cat" becomes 13, the position of its last
                     // letter, so callers compute its start as 13 - 3 + 1 = 11.
                     lc += stokenizer.sval.length();
                     if (wordIsNum(stokenizer.sval) == true)
                        nextcurrentInput = StreamTokenizer.TT_NUMBER;
                  } else 
                  if (nextcurrentInput == StreamTokenizer.TT_EOL)
                     lc = lc +1;
                  else
                     lc = lc +1;
                     // Every other token, EOL included, adds one position; this return covers
                     // every token read before end of input.
                     return nextcurrentInput;
                 }
 
         } 
      }
      // Reached only once finalFlag is set.
      return stokenizer.TT_EOF;
         
   }


      
   /** peekNextToken - looks ahead to next token in stream during word processing 
            and pushes that token back **/

   
   private int peekNextToken() throws IOException {
      int i;
         // Reads one token and pushes it back, so the next nextToken returns it again. Unlike
         // getNextInput, it neither moves lc nor reclassifies numbers, so digits peek as TT_WORD.
         // It also overwrites stokenizer.sval, and peeking a newline already advances lineno().
         i = stokenizer.nextToken();
         stokenizer.pushBack();
         return i;
   }
   

   
   
   /** wordIsNum  returns true if word is a number (contains all numberString) **/


   private boolean wordIsNum(String wd) {
      // True only if every character is in numberString; an empty string would pass, but word
      // tokens are never empty.
      for (int i=0; i<(wd.length()); i++)
         if (numberString.indexOf(wd.charAt(i)) == -1)
            return false;
      return true;
   }

   // - - - -  setFullWord  - - - - - -

   private void setFullWord() throws IOException {

         // The peeked token decides which merge applies; the current token's text is kept in sval.
         peek=peekNextToken();

         // Word followed by '-': the dash is consumed into the buffer, and the token after it
         // decides between a hyphen split at a line end and a compound word.
         if (input == StreamTokenizer.TT_WORD && peek == '-') {
            nextInput = getNextInput();
            nextSval  = stokenizer.sval;
                    
            haveNextInput = true;
            peek=peekNextToken();

            if (peek == '\n') {
            
               // Line-end hyphen: skips the newline and reads the first token of the next line.
               getNextInput();
               nextInput   = getNextInput();
               if (nextInput == StreamTokenizer.TT_WORD) {
                              

                  // When getWord finds both halves, they stay two words: the first goes out with
                  // word_Dash and a dash marker, and the second is left buffered for the next
                  // pass.
                  if ((myLex.getWord(stokenizer.sval) != null) && (myLex.getWord(sval) != null)) {
                             
                        word           = sval;
                        makeLexWord();
                        myAtnPE.getATNWord(lexWord, capcode, sentenceStartFlag, fileName, lc - word.length()+1, lc, word_Dash);
                        myAtnPE.parsePunct(word_Dash, fileName, lc ,finalFlag);
                        nextSval    = stokenizer.sval;
                        haveNextInput = true;
                  } else {       
                        // Otherwise the halves join without the dash, so "infor" at a line end and
                        // "mation" on the next line yield "information".
                        word        = sval + stokenizer.sval; // may or may not be in dictionary
                        sval        = sval + stokenizer.sval;
                        makeLexWord();
                        myAtnPE.getATNWord(lexWord, capcode, sentenceStartFlag, fileName, lc - word.length()+1, lc);
                        haveNextInput = false;
      
                  }  
               } else {
                  // The next line does not start with a word: that token is pushed back and a line
                  // end is buffered, so only the first word goes out here and the dash is not
                  // kept.
                  nextInput   = StreamTokenizer.TT_EOL;
                  stokenizer.pushBack();

                  word           = sval;
                  makeLexWord();
                  myAtnPE.getATNWord(lexWord, capcode, sentenceStartFlag, fileName, lc - word.length()+1, lc);
                  haveNextInput  = true;
               }
              
            } else {
               
               // A word right after the dash makes a compound, so "well", '-', "known" yield
               // "well-known", and finishHyphen adds further dashed parts. When no word follows,
               // no branch sets word, and the fallback at the end continues with the buffered
               // dash.
               if (peek == StreamTokenizer.TT_WORD) {
               
                  nextInput         = getNextInput();
                  word              = sval + "-" + stokenizer.sval; // may or may not be in dictionary
                  sval              = sval + "-" + stokenizer.sval;
                  haveNextInput     = false;
                  finishHyphen();
                  makeLexWord();
                  myAtnPE.getATNWord(lexWord, capcode, sentenceStartFlag, fileName, lc - word.length()+1, lc);
             
            }
          
         }
       } else
       
       if (input == StreamTokenizer.TT_WORD && peek == '\'') {
         // Word followed by an apostrophe: the apostrophe is consumed into the buffer first.
         nextInput = getNextInput();
         nextSval  = stokenizer.sval;
                 
         haveNextInput = true;
         peek=peekNextToken();
         if (peek == StreamTokenizer.TT_WORD) {    
            nextInput = getNextInput();
            // A following "s", in any case, is split off: the word goes out alone, and a token
            // with input '\'' and text "'s" is buffered, which the "'s" branch below turns into
            // its own word, so "John's" gives "John" and "'s".
            if (stokenizer.sval.toLowerCase().intern() == "s"){
               word        = sval;
               nextInput   = '\'';
               nextSval    = "\'"+stokenizer.sval;
               haveNextInput = true;
            }
            else {
               // Any other following word joins, so "don", '\'', "t" yield "don't".
               word     = sval + "\'" + stokenizer.sval; // may or may not be in dictionary
               sval     = sval + "\'" + stokenizer.sval;
               haveNextInput = false;
            }
            makeLexWord();
            myAtnPE.getATNWord(lexWord, capcode, sentenceStartFlag, fileName, lc - word.length()+1, lc);
         } else {
            
            // No word after the apostrophe: the word goes out alone and the apostrophe stays
            // buffered.
            word           = sval;
            makeLexWord();
            myAtnPE.getATNWord(lexWord, capcode, sentenceStartFlag, fileName, lc - word.length()+1, lc);
         }
       } else
          
       if (input == StreamTokenizer.TT_WORD && peek == '.') {
         // Word followed by a period: the period is consumed into the buffer first.
         nextInput = getNextInput();
         nextSval  = stokenizer.sval;
                 
         haveNextInput = true;
         peek=peekNextToken();
         if (peek == StreamTokenizer.TT_WORD) {    
            nextInput         = getNextInput();
            // A word after the period starts a dotted name, and finishAcronym extends it, so
            // U.S.A. becomes one word.
            word              = sval + "." + stokenizer.sval; // may or may not be in dictionary
            sval              = sval + "." + stokenizer.sval;
            haveNextInput     = false;
            finishAcronym();
            makeLexWord();
            myAtnPE.getATNWord(lexWord, capcode, sentenceStartFlag, fileName, lc - word.length()+1, lc);          
         } else if (input == StreamTokenizer.TT_NUMBER && peek == StreamTokenizer.TT_NUMBER) {
            word              = sval + "." + stokenizer.sval; // may or may not be in dictionary
            sval              = sval + "." + stokenizer.sval;
            haveNextInput     = false;
            makeLexWord();
            myAtnPE.getATNWord(lexWord, capcode, sentenceStartFlag, fileName, lc - word.length()+1, lc);          
         } else {     
            // No word after the period: the word goes out alone, and the period stays buffered for
            // the sentence tests in indexFile.
            word           = sval;
            makeLexWord();
            myAtnPE.getATNWord(lexWord, capcode, sentenceStartFlag, fileName, lc - word.length()+1, lc);
       
         }
         
         
       } else
       if (input == StreamTokenizer.TT_WORD) {
              // Plain word with no joining punctuation after it.
              word           = sval;
              makeLexWord();
              myAtnPE.getATNWord(lexWord, capcode, sentenceStartFlag, fileName, lc - word.length()+1, lc);
       } else
       
       if (input == StreamTokenizer.TT_NUMBER &&  (peek == StreamTokenizer.TT_WORD || peek == '/' || peek == '-' || peek == ':')) { 
         // numbers joined with words, slashes, colons or dashes (dates, times, ranges)
         nextInput      = getNextInput();
         // Number followed by a word, '/', '-' or ':': the loop below keeps appending numbers,
         // words and those three characters, so 3, '-', 4 becomes "3-4", and 12, '/', 25 becomes
         // "12/25".
         haveNextInput  = true;
         nextSval       = stokenizer.sval;
         word           = sval;
    
         // Each pass appends the buffered token and reads the next one; the first token that
         // cannot join stays buffered, because haveNextInput is true on exit. End of input arrives
         // as TT_EOL and stops the loop.
         while (nextInput == StreamTokenizer.TT_NUMBER || nextInput == StreamTokenizer.TT_WORD || nextInput == '/' || nextInput == ':' || nextInput == '-') {
            haveNextInput = false;
      
            if (nextInput == StreamTokenizer.TT_WORD) {
               word        = word + stokenizer.sval; // may or may not be in dictionary
            } else if (nextInput == StreamTokenizer.TT_NUMBER) {
               word        = word + stokenizer.sval; // may or may not be in dictionary
            } else if (nextInput == '/') {
               word        = word + "/"; // may or may not be in dictionary
            } else if (nextInput == ':') {
               word        = word + ":"; // may or may not be in dictionary
            } else {
               word        = word + "-"; // may or may not be in dictionary
            }
            sval = word;
            nextInput   = getNextInput();
            nextSval    = stokenizer.sval;
         
            haveNextInput = true;
         }

         makeLexWord();
         myAtnPE.getATNWord(lexWord, capcode, sentenceStartFlag, fileName, lc - word.length()+1, lc);         
      } else
       
       if (input == StreamTokenizer.TT_NUMBER) { 
              word           = sval;
              makeLexWord();
              myAtnPE.getATNWord(lexWord, capcode, sentenceStartFlag, fileName, lc - word.length()+1, lc);
       } else                          
            
       if (input == '\'' && sval != null && sval.toLowerCase().intern() == "'s") {
              // Possessive token buffered by the apostrophe branch becomes its own word.
              word           = sval;
              makeLexWord();
              myAtnPE.getATNWord(lexWord, capcode, sentenceStartFlag, fileName, lc - word.length()+1, lc);
              haveNextInput = false;
              
       } else {
              // Any other token is a single punctuation character: it is looked up as a
              // one-character word and sent to parsePunct rather than getATNWord.
              char[] tempChars = {(char)input};
              word        = new String(tempChars);        
              makeLexWord();  
              myAtnPE.parsePunct(lexWord,fileName,lc,finalFlag);
      } 

   
      // No branch produced a word, as after a dash with no word behind it: the buffered or next
      // token becomes the input, and setFullWord runs again on it.
      if (word == null) {
            if (haveNextInput == false) {
               input = getNextInput();
               sval  = stokenizer.sval;
            } else {
               input = nextInput;
               sval  = nextSval;
               haveNextInput = false;
            }
            setFullWord();
      }  

}
  
  // - - - - - - - - STUFF and CHECKS - - - - - - - - -

   public void makeLexWord() {
      // Capitalisation is read from the raw text before the lookup.
      capcode = myLex.makeCapcode(word);
      // Shifts the current entry into prevLexWord before it is replaced.
      prevLexWord = lexWord;
      lexWord = myLex.getOrGuessWord(word);
   }
  
  
   private void finishHyphen() throws IOException {
         // Extends a hyphenated word while another dash follows: each dash is buffered, and a word
         // after it is appended and the buffer cleared; the loop ends with a dash still buffered
         // when neither a word nor another dash comes after it.
         while ((peek=peekNextToken()) == '-') {
            nextInput = getNextInput();
            nextSval  = stokenizer.sval;
            haveNextInput = true;
            peek=peekNextToken();
            if (peek == StreamTokenizer.TT_WORD) {    
                  nextInput = getNextInput();
                  word     = word + "-" + stokenizer.sval; // may or may not be in dictionary
                  sval     = sval + "-" + stokenizer.sval;
                  haveNextInput = false;
            }
         }
   } 
   
   private void finishAcronym() throws IOException {
      
      boolean          stopFlag = true;   
      // Keeps taking period-word pairs. A period followed by anything but a word is appended as
      // the final dot and ends the loop, so U.S.A. keeps its last period; a token other than a
      // period stops the loop with nothing consumed.
      while (stopFlag == true) {
         peek=peekNextToken();
         if (peek == '.') {
            nextInput = getNextInput();
            nextSval  = stokenizer.sval;
            haveNextInput = true;
            peek=peekNextToken();
            if (peek == StreamTokenizer.TT_WORD) {    
                  nextInput   = getNextInput();
                  word        = word + "." + stokenizer.sval; // may or may not be in dictionary
                  sval        = sval + "." + stokenizer.sval;
                  haveNextInput = false;
            } else {
                  word        = word + "."; // may or may not be in dictionary
                  sval        = sval + ".";
                  haveNextInput = false;
                  stopFlag=false;
                  
            }
         } else {
            stopFlag=false;
            }
      }
   }
  
  
  

   // ------------------------------------------------------------    
   //
   //  addCurrentWordToPhrase      
   //
   private void addCurrentWordToPhrase(boolean traceflag) throws IOException 
  {
   
   // PHRASE
      if (lexWord != null) {
      
         if (phrase.isEmpty()) {
            
            // For a phrase's first word the line is the tokenizer's, unless the next token,
            // buffered or peeked, is a newline; reading that newline has already advanced
            // lineno(), so the word's line is one less.
            if (haveNextInput == false && (peekNextToken() != '\n'))
               phraseLineStart   = stokenizer.lineno();
            else if (haveNextInput == true && (nextInput != '\n') && (peekNextToken() != '\n'))
               phraseLineStart   = stokenizer.lineno();
            else phraseLineStart   = stokenizer.lineno()-1;
            // Start position of the word's first character; for example, lc 27 with "phrase" gives
            // 22.
            phraseStart = lc - word.length() + 1; 
         }

         phrase.addElement(lexWord);
         
         // The same line correction is applied to the end line after every word, and phraseEnd
         // becomes lc, the word's last position.
         if (haveNextInput == false && (peekNextToken() != '\n'))
            phraseLineEnd   = stokenizer.lineno();
         else if (haveNextInput == true && (nextInput != '\n') && (peekNextToken() != '\n'))
            phraseLineEnd   = stokenizer.lineno();
         else phraseLineEnd   = stokenizer.lineno()-1;
         phraseEnd = lc;
         
         if (traceflag)
            System.out.println("         --> phrase is now:  "+printPhrase(phrase)); 
      
      // LIST OF WORDS  (necessary in case breakword is found)
      
         wordList.addElement(lexWord);
                  
         
      }

  }  

  // -------------------------------------------------------------
  //
  //   endPhrase
  //
  private void endPhrase (boolean traceflag) throws IOException {
  
         // Empty phrases skip straight to the final check at the bottom.
         if (phrase.isEmpty() == false) {
            Lexicon.Word lexWd; 
          
            // Only phrases of two or more words lose a trailing modifier, so trimming never
            // empties a phrase.
            if (phrase.size() > 1) {
               
             	lexWd = (Lexicon.Word) (phrase.lastElement());
               // Identity tests: a trailing "of" or "including" is left in place and processed
               // with the phrase.
               if ((lexWd == word_of) || (lexWd == word_including)) {
                  // keep "of" and "including" at the end of the phrase
               } else if ( pureAdverbCheck(lexWd) == true
                     || pureAdjectiveCheck(lexWd) == true
                     || pastParticipleCheck(lexWd) == true
                     || lexWd.getdict(atom_pastpart)!= null
                     || lexWd.isFormOfCat(cat_adv))  {
                     
               		      // A trailing adverb, listed adjective, listed past participle or
               		      // pastpart-marked word is removed from both phrase and wordList and
               		      // saved for the next phrase.
               		      saveLexWord    = (Lexicon.Word) (phrase.lastElement());
                        saveLexWordList   = (Lexicon.Word) (wordList.lastElement());
                        wordList.removeElementAt(wordList.size()-1);
                        lexWd = (Lexicon.Word) (phrase.lastElement());
                        // The end position drops by the word's length plus one separating
                        // character: phraseEnd 30 with "large" gives 24.
                        phraseEnd = phraseEnd - (lexWd.toString().length()) - 1;
                        phrase.removeElementAt(phrase.size()-1);
               			
         		} // end catA or cat B 
         	} // end phrase size > 1   

       	   if (phrase.isEmpty() == false) { 
       	      // A phrase is processed if it has two or more words or its single word is a
       	      // breakword; other single-word phrases are discarded.
       	      if ((phrase.size() > 1) || ((((Lexicon.Word) (phrase.elementAt(0))).getdict(atom_breakword) != null))) { 
                        processPhrase(phrase, traceflag, phraseStart, phraseEnd);
                  }
            }
         
            // Fresh Vectors are made, so the Vector handed to processPhrase is not reused.
            phrase    = new Vector();
            wordList  = new Vector();
           
            // A saved breakword is discarded; any other saved word opens the new phrase.
            if ((saveLexWord != null) && (saveLexWord.getdict(atom_breakword) != null)) {
               saveLexWord = null;
            } else if (saveLexWord != null) {
          
               phrase   = new Vector();
               phrase.addElement(saveLexWord);
               
               // Its start is taken back from lc by its length plus one, and both line numbers are
               // set to the tokenizer's current line.
               phraseStart = lc - saveLexWord.toString().length() - 1;
               phraseLineStart   = stokenizer.lineno();
               
               phraseEnd = lc;
               phraseLineEnd   = stokenizer.lineno();
               
               wordList    = new Vector();
               wordList.addElement(saveLexWordList);
        
               saveLexWord     = null;
         
               // lexWord and word now name the carried word, so the check below tests it rather
               // than the token that ended the phrase.
               lexWord = saveLexWordList;
               word = lexWord.toString();
               saveLexWordList = null;
         
               
            }
            
         
         }
         

         // A breakword that looks like a verb, and is not a newline, space or tab, starts the next
         // phrase instead of being left out.
         if ((input != '\n') && (whiteSpaceCheck(input) == false) && (lexWord.getdict(atom_breakword) != null) && (lexWord.looksLike(cat_v))) 
            addCurrentWordToPhrase(traceflag);
  } 

  // =========================================================================
  //  
  //  incidentals:  print phrase, process phrase, process file
  // 
  // =========================================================================

      private String printPhrase (Vector wordVec) { 
         // Renders a word list as "[ w1 w2 ]" for trace output.
         StringBuffer s = new StringBuffer("[");
            for (int i=0; i<wordVec.size(); i++)
               s.append(" " + wordVec.elementAt(i).toString());
            s.append(" ]");        
         return new String(s);
      }

      /**
       * Only prints the phrase and its character span, and only when tracing.
       */
      public void processPhrase (Vector wordVec, boolean traceflag, int start, int end) {
         
         if (traceflag)
            System.out.println("         =====>  processing phrase:  "+printPhrase(wordVec)+" spanning "+start+"-"+end);
      }

      
      
      
      private void recordSentenceBoundary(boolean traceflag) {
        // The next token is treated as a sentence start, and word_CtlP is sent to the extractor as
        // the boundary marker.
        sentenceStartFlag=true;
        if (traceflag) System.out.println("Found sentence/phrase end");
        myAtnPE.parsePunct(word_CtlP,fileName,lc,finalFlag);
      }
         
      private void foundWhite(boolean traceflag) throws IOException {
        // A newline peeks at the next line's first token; a space or tab there means the line is
        // indented.
        if (input == StreamTokenizer.TT_EOL) { 

           peek = peekNextToken();
           // begin check for table - sets indentation if found
           if (whiteSpaceCheck(peek)) {
              if (tableflag==false && indentation==null) {
               
                  indentation = testForTable();   
                  if (indentation == "table") {
                     indentation = null;
                     tableflag = true;
                  } else if (indentation == null) {
                     indentation = null;
                     tableflag= false;
                  } else {
                     indentation = null;
                     tableflag = true;
                  }
              }  
            } else {
               // A line that does not start with whitespace clears any indentation.
               indentation = null;
            }

           // Newlines are reported to the extractor as word_NewLine, and spaces and tabs as
           // word_Space.
           myAtnPE.parsePunct(word_NewLine,fileName,lc,finalFlag);
         
        } else {
           myAtnPE.parsePunct(word_Space,fileName,lc,finalFlag);
        }
      
        if (tableflag == true && input == StreamTokenizer.TT_EOL) {
           endPhrase(traceflag);
        } else if (tableflag == true && input == '\t') {
           endPhrase(traceflag);
         
        } else if (tableflag == true && word == " ") {
              
              if (whiteSpaceCheck(peek=peekNextToken()) == true) {
                  endPhrase(traceflag);
               } else if (peek == StreamTokenizer.TT_EOL) {
          
                  endPhrase(traceflag);
               }
        } else if (input == StreamTokenizer.TT_EOL) {
           // Outside a table, a newline ends the phrase before a blank line, before an indented
           // line while indentation is set, or while lc is under shortLineThreshold; otherwise the
           // phrase continues across the line break.
           peek = peekNextToken();
           if (peek == StreamTokenizer.TT_EOL) {
              endPhrase(traceflag);
           } else if (whiteSpaceCheck(peek) == true && indentation!=null) {
              endPhrase(traceflag);
           } else if (lc < shortLineThreshold) {
              endPhrase(traceflag);
           } 
        } 
        
  }
  
   
   private String testForTable() {
         // return an indentation flag if it's a table; currently always returns null
         return null;
   }

   // =========================================================================
   //
   // stokenizer  checks
   //
   // =========================================================================
   
   private boolean noBreakCharCheck(int i) {
      
      if (sval != null) return false;      // word and number tokens never count
      
      for (int j=0; j<noBreakChars.length; j++) {
         if (noBreakChars[j] == i) return true;
      }
      return false;
   }
   
   private boolean breakCharCheck(int i) {

      for (int j=0; j<breakChars.length; j++) {
         if (breakChars[j] == i) return true;
      }
      return false;
   }

   private boolean whiteSpaceCheck(int i) {
      // Only space and tab count; newlines do not, so the sentence tests in indexFile do not fire
      // before a line end.
      if ((i == ' ' ) )
         return true;
      else if (i == '\t' )
         return true;
      else return false;
   }

   /**
    * True for a space, a tab or any break character.
    */
   private boolean whiteSpacePlusCheck(int i) {
      if (whiteSpaceCheck(i) == true)
         return true;
      else
         if (breakCharCheck(i) == true)
            return true;
         else
            return false;
   }
   
   
   // =============================================================
   //
   //    dictionary checks
   //
   // =============================================================
   
   private boolean extractAbbreviationsCheck (Lexicon.Word lexW) {
      // Membership tests against the word sets built in initAtnVars.
      return lexW.isInArray(extractAbbreviations);
   }
   
   private boolean pureAdverbCheck (Lexicon.Word lexW) {
      return lexW.isInArray(pureAdverbs);
   }
   
   private boolean pureAdjectiveCheck (Lexicon.Word lexW) {
      return lexW.isInArray(pureAdjectives);
   }
      
   
   private boolean pastParticipleCheck (Lexicon.Word lexW) {
      return lexW.isInArray(pastParticiples);
   }
   
   
      
   // =========================================================================
   //
   //    BufferedReader/ input file / debugging methods
   //
   // =========================================================================
   
   private static boolean debugFlag = false;            // enables debug() messages
   
   public void printTrace(String str) {
      // Prints only when the extractor's scantrace flag is set.
      if (myAtnPE.scantrace)
         System.out.println(str);
   }
   
   public static void debug (String str) {

      // The flag is static, so startDebug and stopDebug switch the messages for every FileIndexer
      // at once.
      if (debugFlag)

         System.out.println("IndexFile.java:  " + str);

   }

   public static void startDebug() {

      debugFlag = true;

   }

   public static void stopDebug() {

      debugFlag = false;

   }

}     // end FileIndexer.java
