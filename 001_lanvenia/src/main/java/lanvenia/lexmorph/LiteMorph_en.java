package lanvenia.lexmorph;

import java.io.IOException;

/**
 * English light morphology: plural and verb inflections (rules in
 * LiteMorph_en.rules beside this class).
 */
public class LiteMorph_en extends LiteMorph
{
	protected LiteMorph_en() throws IOException
	{	loadRules("LiteMorph_en.rules");
	}

	/** Returns the English morphology, loading its rules on first use. */
	public static synchronized LiteMorph getMorph()
	{	if (morph == null)
		{	try
			{	morph = new LiteMorph_en();
			}
			catch (IOException ioe)
			{	throw new IllegalStateException(ioe.getMessage());
			}
		}
		return morph;
	}

	protected static LiteMorph_en morph;
}
