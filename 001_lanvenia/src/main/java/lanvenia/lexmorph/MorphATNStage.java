/*
 * Passes every document event on unchanged while feeding words and break markup to an
 * ATNPhraseExtractor, either pushing to a downstream stage or pulling from an input pipe into an
 * output pipe. Paragraph breaks, sentence breaks and document ends reach the extractor as marker
 * words, and each token is followed by a space marker. fileName, set by the file-start control
 * event, and sentenceStartFlag, set by a sentence break and cleared after the next token, carry
 * over between events.
 */
package lanvenia.lexmorph;

import lanvenia.document.DocumentDescription;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.Pipe;
import lanvenia.pipeline.Stage;

public class MorphATNStage extends Stage
{
	Lexicon lex;
	protected ATNPhraseExtractor atn;
	/**
	 * Marker words made once in init for end of file, the gap after a token, a paragraph break
	 * (the control character \020) and a sentence break.
	 */
	Lexicon.Word word_Eof,word_Space,word_CtlP,word_Dot;
	String fileName;
	boolean sentenceStartFlag;
	/**
	 * The extractor is initialized and the marker words created before the extractor is given the
	 * output pipe.
	 */
	public MorphATNStage(Pipe in, Pipe out, Lexicon lx)
	{	super(in,out);
		this.lex = lx;

		atn = new ATNPhraseExtractor(lex);
		atn.initializePhraseExtractor();

		init();
		atn.setPipe(out);
	}
	public MorphATNStage(Stage s,Lexicon lx)
	{	super(s);
		this.lex = lx;
		atn = new ATNPhraseExtractor(lex);
		atn.initializePhraseExtractor();
		init();
		atn.setStage(downstream);
	}
	protected void init()
	{	word_Eof = lex.makeWord("<endOfFile>");
		word_Space = lex.makeWord(" ");
		word_CtlP  = lex.makeWord("\020");
		word_Dot   = lex.makeWord(".");
	}


       /**
        * Push mode: the event goes downstream first, except that a document end reaches the
        * extractor before being forwarded. Tokens arrive as Lexicon.Word, with no capitalization
        * code.
        */
       public void processData(int type, int subType, int begin, int end, Object data)
	{
		switch (type) {
			case DocumentEvent.DE_MARKUP:
				// punctuation
				downstream.processData(type,subType,begin,end,data);
				switch (subType) {
				case DocumentEvent.MU_PARAGRAPHBREAK:
					atn.parsePunct(word_CtlP,fileName,end,false);
					break;
				case DocumentEvent.MU_CSENTENCEBREAK:
					atn.parsePunct(word_Dot,fileName,end,false);
					sentenceStartFlag = true;
					break;
				default:
					break;
				}
				break;
			case DocumentEvent.DE_TOKEN:
			{
				// word
				Lexicon.Word w = (Lexicon.Word)data;
				downstream.processData(type,subType,begin,end,data);

				atn.getATNWord(w,null,sentenceStartFlag,fileName,begin,end);
				atn.parsePunct(word_Space,fileName,end,false);
				sentenceStartFlag = false;

			}
				break;
			case DocumentEvent.DE_MARKUP_END:
				switch (subType) {
				case DocumentEvent.MU_DOCUMENT:
					atn.parsePunct(word_Eof,fileName,end,false);
					break;
				default:
					break;
				}
				downstream.processData(type,subType,begin,end,data);
				break;
			case DocumentEvent.DE_CONTROL:
				switch (subType) {
				case DocumentEvent.CO_INITFILE:
					fileName = ((DocumentDescription)data).getLocation();
					break;
				case DocumentEvent.CO_SHUTDOWN:
					// Sets the inherited finished flag; the event is still forwarded.
					finished = true;
					break;
				default:
					break;
				}
				downstream.processData(type,subType,begin,end,data);
				break;

			default:
				downstream.processData(type,subType,begin,end,data);
				break;
		}
	}

	/**
	 * Pull mode: token text arrives as a String, so the word and its capitalization code are
	 * looked up here, and the space marker sits one past the token's end, unlike the push path.
	 */
	public void processData()
	{
		DocumentEvent e = input.remove();
		switch (e.getType()) {
			case DocumentEvent.DE_MARKUP:
				// punctuation
				output.add(e);
				switch (e.getSubType()) {
				case DocumentEvent.MU_PARAGRAPHBREAK:
					atn.parsePunct(word_CtlP,fileName,e.getEnd(),false);
					break;
				case DocumentEvent.MU_CSENTENCEBREAK:
					atn.parsePunct(word_Dot,fileName,e.getEnd(),false);
					sentenceStartFlag = true;
					break;
				default:
					break;
				}
				break;
			case DocumentEvent.DE_TOKEN:
			{
				// word
				String s = (String)e.getEventData();
				Value cC = lex.makeCapcode(s);
				Lexicon.Word w = lex.getOrGuessWord(s);

				output.add(e);

				atn.getATNWord(w,cC,sentenceStartFlag,fileName,
						e.getBegin(),e.getEnd());
				atn.parsePunct(word_Space,fileName,e.getEnd()+1,false);
				sentenceStartFlag = false;
			}
				break;
			case DocumentEvent.DE_MARKUP_END:
				switch (e.getSubType()) {
				case DocumentEvent.MU_DOCUMENT:
					atn.parsePunct(word_Eof,fileName,e.getEnd(),false);
					break;
				default:
					break;
				}
				output.add(e);
				break;
			case DocumentEvent.DE_CONTROL:
				switch (e.getSubType()) {
				case DocumentEvent.CO_INITFILE:
					fileName = ((DocumentDescription)e.getEventData()).
							getLocation();
					break;
				case DocumentEvent.CO_SHUTDOWN:
					finished = true;
					break;
				default:
					break;
				}
				output.add(e);
				break;

			default:
				output.add(e);
				break;
		}

	}
}
