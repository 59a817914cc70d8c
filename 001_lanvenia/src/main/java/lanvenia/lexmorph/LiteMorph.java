package lanvenia.lexmorph;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Light, rule-driven morphology: finds the inflected variants of a word, for
 * expanding query terms.  The rules are read from a text resource:
 * <pre>
 *   $name = a|e|i         a letter class, usable in patterns as $name
 *   :setname              starts a named rule set ("top" is tried first)
 *   pattern -> exp,exp    a rule (see LiteMorphRule for the syntax)
 *   # ...                 a comment (a '#' followed by a space at line start)
 * </pre>
 * Every rule of a set whose pattern matches contributes its forms.
 */
public abstract class LiteMorph
{
	/** Letter classes: "$name" to the characters of the class. */
	public Hashtable rulesTable = new Hashtable();

	/** Rule sets: name to List of LiteMorphRule. */
	protected Hashtable ruleSets = new Hashtable();

	/** The deepest nesting of rule sets calling each other. */
	protected static final int MAX_DEPTH = 4;

	/**
	 * Reads the rules from a resource next to the class.
	 */
	protected void loadRules(String resource) throws IOException
	{	InputStream in = getClass().getResourceAsStream(resource);
		if (in == null)
			throw new IOException("Missing morphology rules: " + resource);
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try
		{	String set = "top";
			String line;
			while ((line = r.readLine()) != null)
			{	line = line.trim();
				if (line.length() == 0 || line.startsWith("# "))
					continue;
				if (line.startsWith(":"))
					set = line.substring(1).trim();
				else if (line.startsWith("$") && line.indexOf('=') > 0)
				{	int eq = line.indexOf('=');
					rulesTable.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
				else
				{	List rules = (List)ruleSets.get(set);
					if (rules == null)
						ruleSets.put(set, rules = new ArrayList());
					rules.add(new LiteMorphRule(line, set, this));
				}
			}
		}
		finally
		{	r.close();
		}
	}

	/**
	 * Applies the named rule set to a form.
	 * @return the forms built by the matching rules, or null if none matched
	 */
	public String[] computeMorph(String form, String ruleName, int depth, String p, String c)
	{	Vector out = new Vector();
		if (!applyRules(form, ruleName, depth, out))
			return null;
		String[] ret = new String[out.size()];
		out.copyInto(ret);
		return ret;
	}

	/**
	 * Appends to out the variants of a form given by a rule set (the top set
	 * if ruleFilter is null), skipping those already in out.
	 */
	public void morphWord(String form, int depth, String ruleFilter, Vector out)
	{	applyRules(form, ruleFilter == null ? "top" : ruleFilter, depth, out);
	}

	protected boolean applyRules(String form, String set, int depth, Vector out)
	{	if (depth > MAX_DEPTH)
			return false;
		List rules = (List)ruleSets.get(set);
		if (rules == null)
			return false;
		boolean any = false;
		for (int i = 0; i < rules.size(); i++)
		{	Vector r;
			LiteMorphRule rule = (LiteMorphRule)rules.get(i);
			synchronized (rule)
			{	r = rule.match(form, depth, 0);
			}
			if (r == null)
				continue;
			any = true;
			for (int j = 0; j < r.size(); j++)
				if (!out.contains(r.elementAt(j)))
					out.addElement(r.elementAt(j));
		}
		return any;
	}
}
