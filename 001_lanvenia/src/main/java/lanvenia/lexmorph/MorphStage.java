package lanvenia.lexmorph;

import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.Pipe;
import lanvenia.pipeline.Stage;

/**
 * Attaches to every word token its lexicon word (Lexicon.getOrGuessWord, so unknown words get a
 * morphological or guessed entry) and passes all events on unchanged.
 */
public class MorphStage extends Stage
{
	protected Lexicon lex;

	public MorphStage(Stage s, Lexicon lx)
	{	super(s);
		lex = lx;
	}

	public MorphStage(Pipe in, Pipe out, Lexicon lx)
	{	super(in, out);
		lex = lx;
	}

	/** Push mode: the event goes downstream once its token has its word. */
	public void processData(int type, int subType, int begin, int end, Object data)
	{	attach(type, subType, data);
		downstream.processData(type, subType, begin, end, data);
	}

	/** Pull mode: takes one event from input and adds it to output. */
	public void processData()
	{	DocumentEvent e = input.remove();
		attach(e.getType(), e.getSubType(), e.getEventData());
		if (e.getType() == DocumentEvent.DE_CONTROL && e.getSubType() == DocumentEvent.CO_SHUTDOWN)
			finished = true;
		output.add(e);
	}

	protected void attach(int type, int subType, Object data)
	{	if (type != DocumentEvent.DE_TOKEN || subType == DocumentEvent.TK_SAVEDATA
		    || !(data instanceof WordToken) || data instanceof Value)
			return;
		WordToken t = (WordToken)data;
		if (t.getWord() == null && t.getToken().length() > 0)
			t.setWord(lex.getOrGuessWord(t.getToken()));
	}
}
