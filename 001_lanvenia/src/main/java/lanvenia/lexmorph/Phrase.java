package lanvenia.lexmorph;

/**
 * A phrase found by the ATNPhraseExtractor. Its string is the words it spans, joined by single
 * spaces; begin and end are the character offsets of its first and last word in the document.
 */
public class Phrase extends Value
{
	public int begin;
	public int end;

	public Phrase(String text, int begin, int end)
	{	super(text);
		this.begin = begin;
		this.end = end;
	}

	/** Returns the kind of phrase and its text, e.g. "NounPhrase[the red car]". */
	public String toString()
	{	String n = getClass().getName();
		return n.substring(n.lastIndexOf('$') + 1) + "[" + getWordString() + "]";
	}
}
