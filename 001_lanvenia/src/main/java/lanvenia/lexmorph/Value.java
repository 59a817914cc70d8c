package lanvenia.lexmorph;

/**
 * Common supertype of everything the lexicon and the phrase extractor hand out: lexicon words,
 * atoms and categories, and the phrases built from them. A Value is also a WordToken, so words
 * and phrases can travel down an indexing pipeline in place of plain tokens; its token is the
 * string it stands for.
 */
public class Value extends WordToken
{
	public Value(String s)
	{	super(s);
	}

	/** Returns the string this value stands for. */
	public String getWordString()
	{	return getToken();
	}

	public String toString()
	{	return getWordString();
	}
}
