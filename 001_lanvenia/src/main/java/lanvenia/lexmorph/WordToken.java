package lanvenia.lexmorph;

/**
 * A word as found by a tokenizer: the data of a token event (type 5) on its way
 * down an indexing pipeline.  A morphology stage may attach the lexicon word.
 */
public class WordToken
{
	public WordToken(String token)
	{	this.token = token;
	}

	/** Returns the token as it appeared in the text. */
	public String getToken()
	{	return token;
	}

	/** Returns the lower case form of the token. */
	public String getLCToken()
	{	if (lcToken == null)
			lcToken = token.toLowerCase();
		return lcToken;
	}

	/** True if the token is already in lower case. */
	public boolean isEqual()
	{	return getLCToken().equals(token);
	}

	/** True if the token has no letter in it (numbers, punctuation), so it needs no morphology. */
	public boolean isIgnoreable()
	{	for (int i = 0; i < token.length(); i++)
			if (Character.isLetter(token.charAt(i)))
				return false;
		return true;
	}

	/** Returns the lexicon word attached by morphology, or null. */
	public Lexicon.Word getWord()
	{	return word;
	}

	public void setWord(Lexicon.Word w)
	{	word = w;
	}

	public String toString()
	{	return token;
	}

	protected String token;
	protected String lcToken;
	protected Lexicon.Word word;
}
