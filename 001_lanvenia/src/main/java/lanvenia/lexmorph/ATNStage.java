package lanvenia.lexmorph;

import lanvenia.document.DocumentDescription;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.Pipe;
import lanvenia.pipeline.Stage;

/**
 * Passes every event through and feeds the words and the punctuation to an ATNPhraseExtractor,
 * which sends the phrases it finds (DE_PHRASE events) to the same downstream. A word token that
 * a MorphStage gave its lexicon word uses it; any other is looked up (or guessed) here.
 * The phrases of a field or document reach downstream before its end event.
 */
public class ATNStage extends Stage
{
	protected Lexicon lex;
	protected ATNPhraseExtractor atn;
	protected Lexicon.Word word_Eof, word_Space, word_CtlP, word_Dot, word_Comma;
	protected String fileName;
	protected boolean sentenceStartFlag;

	public ATNStage(Stage s, Lexicon lx)
	{	super(s);
		init(lx);
		atn.setStage(downstream);
	}

	public ATNStage(Pipe in, Pipe out, Lexicon lx)
	{	super(in, out);
		init(lx);
		atn.setPipe(out);
	}

	protected void init(Lexicon lx)
	{	lex = lx;
		atn = new ATNPhraseExtractor(lex);
		word_Eof = lex.makeWord("<endOfFile>");
		word_Space = lex.makeWord(" ");
		word_CtlP = lex.makeWord("\020");
		word_Dot = lex.makeWord(".");
		word_Comma = lex.makeWord(",");
	}

	/** Push mode: the event goes downstream, except that phrases ending a field or document go first. */
	public void processData(int type, int subType, int begin, int end, Object data)
	{	boolean before = type == DocumentEvent.DE_MARKUP_END || type == DocumentEvent.DE_CONTROL;
		if (before)
			feed(type, subType, begin, end, data);
		downstream.processData(type, subType, begin, end, data);
		if (!before)
			feed(type, subType, begin, end, data);
	}

	/** Pull mode: takes one event from input and adds it (and any phrases) to output. */
	public void processData()
	{	DocumentEvent e = input.remove();
		int type = e.getType(), subType = e.getSubType();
		boolean before = type == DocumentEvent.DE_MARKUP_END || type == DocumentEvent.DE_CONTROL;
		if (before)
			feed(type, subType, e.getBegin(), e.getEnd(), e.getEventData());
		output.add(e);
		if (!before)
			feed(type, subType, e.getBegin(), e.getEnd(), e.getEventData());
	}

	protected void feed(int type, int subType, int begin, int end, Object data)
	{	switch (type)
		{
		case DocumentEvent.DE_MARKUP:
			if (subType == DocumentEvent.MU_PARAGRAPHBREAK)
				atn.parsePunct(word_CtlP, fileName, end, false);
			else if (subType == DocumentEvent.MU_PSENTENCEBREAK || subType == DocumentEvent.MU_CSENTENCEBREAK)
			{	atn.parsePunct(word_Dot, fileName, end, false);
				sentenceStartFlag = true;
			}
			break;
		case DocumentEvent.DE_PUNCT:
			if (data instanceof String && subType != 1)
			{	String p = ((String)data).trim();
				if (p.equals(","))
					atn.parsePunct(word_Comma, fileName, begin, false);
				else if (p.length() > 0)
					atn.parsePunct(lex.makeWord(p), fileName, begin, false);
			}
			break;
		case DocumentEvent.DE_TOKEN:
			if (subType != DocumentEvent.TK_SAVEDATA && data instanceof WordToken)
			{	WordToken t = (WordToken)data;
				Lexicon.Word w = t.getWord();
				Value cC = lex.makeCapcode(t.getToken());
				if (w == null)
					w = lex.getOrGuessWord(t.getToken());
				atn.getATNWord(w, cC, sentenceStartFlag, fileName, begin, end);
				atn.parsePunct(word_Space, fileName, end, false);
				sentenceStartFlag = false;
			}
			break;
		case DocumentEvent.DE_MARKUP_BEGIN:
			if (subType == DocumentEvent.MU_FIELD)
				atn.parsePunct(word_CtlP, fileName, begin, false);
			break;
		case DocumentEvent.DE_MARKUP_END:
			if (subType == DocumentEvent.MU_DOCUMENT)
			{	atn.parsePunct(word_Eof, fileName, end, true);
				sentenceStartFlag = false;
			}
			else if (subType == DocumentEvent.MU_FIELD)
				atn.parsePunct(word_CtlP, fileName, end, false);
			break;
		case DocumentEvent.DE_CONTROL:
			if (subType == DocumentEvent.CO_INITFILE && data instanceof DocumentDescription)
				fileName = ((DocumentDescription)data).getLocation();
			else if (subType == DocumentEvent.CO_SHUTDOWN)
			{	atn.parsePunct(word_Eof, fileName, end, true);
				finished = true;
			}
			break;
		default:
			break;
		}
	}
}
