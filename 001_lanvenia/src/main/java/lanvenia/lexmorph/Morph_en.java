package lanvenia.lexmorph;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * English inflectional morphology over a Lexicon. The suffix rules are read from the resource
 * <code>morph_en.txt</code> beside this class: a form that is not in the lexicon but ends in a
 * rule's suffix gets an entry (author "morph") whose root is the known word the rule leads to.
 */
public class Morph_en
{
	protected Lexicon lex;
	protected ArrayList rules = new ArrayList();
	protected Lexicon.Atom atom_author;

	/** One rule: suffix, replacement, category of the form, category the root must have. */
	protected static class Rule
	{	String suffix, replacement, formCat, rootCat;
	}

	public Morph_en()
	{
	}

	/** Binds the morphology to a lexicon and reads the rules. */
	public void initialize(Lexicon lex)
	{	this.lex = lex;
		atom_author = lex.makeAtom("author");
		rules.clear();
		InputStream in = Morph_en.class.getResourceAsStream("morph_en.txt");
		if (in == null)
		{	System.err.println("Morph_en: rules morph_en.txt not found");
			return;
		}
		try
		{	BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = r.readLine()) != null)
			{	line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				StringTokenizer t = new StringTokenizer(line);
				if (t.countTokens() < 3)
					continue;
				Rule rule = new Rule();
				rule.suffix = t.nextToken();
				rule.replacement = t.nextToken();
				if (rule.replacement.equals("-"))
					rule.replacement = "";
				rule.formCat = t.nextToken();
				rule.rootCat = t.hasMoreTokens() ? t.nextToken() : null;
				rules.add(rule);
			}
			r.close();
		}
		catch (IOException e)
		{	System.err.println("Morph_en: could not read rules: " + e.getMessage());
		}
	}

	/**
	 * Attaches the lexicon word of the token: its entry if the lexicon has one, else an entry
	 * made from a known root. A token whose form has no known root keeps no word.
	 */
	public void morph(WordToken tok)
	{	Lexicon.Word w = lex.getWord(tok);
		if (w == null || !w.hasWordEntry())
			w = guess(tok.getLCToken());
		if (w != null)
			tok.setWord(w);
	}

	/**
	 * Returns the word for an unknown lower case form with an entry made from the first rule
	 * that leads to a known root, or null.
	 */
	public Lexicon.Word guess(String form)
	{	Lexicon.Word found = null;
		for (int i = 0; i < rules.size(); i++)
		{	Rule r = (Rule)rules.get(i);
			int stem = form.length() - r.suffix.length();
			// the root keeps at least two letters
			if (stem < 2 || !form.endsWith(r.suffix))
				continue;
			String root = form.substring(0, stem) + r.replacement;
			Lexicon.Word rw = lex.getWord(root);
			if (rw == null || !rw.hasWordEntry() || rw.getWordString().equals(form))
				continue;
			if (r.rootCat != null && !rw.isFormOfCat(lex.makeCategory(r.rootCat)))
				continue;
			if (found == null)
			{	found = lex.makeWord(form);
				found.hasEntry = true;
				found.props.put(atom_author, new Value("morph"));
				lex.madeWordEntries++;
			}
			Lexicon.addNew(found.roots, rw);
			Lexicon.addNew(found.categories, lex.makeCategory(r.formCat));
		}
		if (found != null)
			lex.dribble(found);
		return found;
	}
}
