package lanvenia.lexmorph;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.Pipe;
import lanvenia.pipeline.Stage;

/**
 * Finds phrases in a stream of lexicon words. Words are collected up to the next break (a
 * sentence or paragraph end, the end of the file, or any punctuation other than space, newline,
 * dash and comma); the collected run is then parsed left to right by a small transition network
 * per phrase kind, using the categories of the lexicon (det, adj, adv, n, npl, v, prep, conj,
 * pro, month, weekday, daytime, timezone, title, firstname, lastname, namesuffix, city, state,
 * country, place, name, number, poss).
 * <p>
 * Every phrase of two or more words found is emitted as a DocumentEvent.DE_PHRASE event to the
 * Stage or Pipe set with setStage / setPipe; a preposition or verb phrase is emitted after the
 * noun phrase it holds. With scantrace on, or when neither is set, phrases are printed to
 * scantraceFile.
 */
public class ATNPhraseExtractor
{
	public Lexicon lex;

	public boolean scantrace = false;
	public PrintStream scantraceFile = System.out;

	/** Capitalized words the lexicon did not know that were taken as names. */
	public Vector guessedNames;
	/** Known first names and last names seen in name phrases. */
	public Vector goodFirstNames;
	public Vector goodLastNames;

	/** The words already in goodFirstNames, and those in goodLastNames or guessedNames. */
	protected HashSet firstSeen = new HashSet(), lastSeen = new HashSet();

	protected Pipe pipe;
	protected Stage stage;

	protected ArrayList tokens = new ArrayList();
	/** Collects the phrases emitted while parseInput runs, else null. */
	protected ArrayList found = null;
	/** The phrase emitted last. */
	protected Phrase lastEmitted;
	protected String currentFile;

	Lexicon.Category cat_det, cat_adj, cat_adv, cat_n, cat_npl, cat_v, cat_prep, cat_conj, cat_pro,
		cat_month, cat_weekday, cat_daytime, cat_timezone, cat_title, cat_firstname,
		cat_lastname, cat_namesuffix, cat_city, cat_state, cat_country, cat_place, cat_name,
		cat_number, cat_poss;
	Lexicon.Atom atom_breakword, atom_author;
	Lexicon.Word word_comma, word_space, word_newline, word_cr, word_dash, word_of;

	/** One word met, with its position. */
	protected static class Tok
	{	Lexicon.Word w;
		Value capcode;
		boolean sentenceStart;
		int begin, end;

		Tok(Lexicon.Word w, Value capcode, boolean sentenceStart, int begin, int end)
		{	this.w = w;
			this.capcode = capcode;
			this.sentenceStart = sentenceStart;
			this.begin = begin;
			this.end = end;
		}
	}

	// ------------------------------------------------------------------ phrase classes

	public static class DatePhrase extends Phrase
	{	public Lexicon.Word weekday;
		public Value month;
		public int day;
		public int year;

		public DatePhrase(String s, int b, int e)
		{	super(s, b, e);
		}
	}

	public static class TimePhrase extends Phrase
	{	public Lexicon.Word hour, dayTime, timezone;

		public TimePhrase(String s, int b, int e)
		{	super(s, b, e);
		}
	}

	public static class NamePhrase extends Phrase
	{	public Value firstname;
		public Value[] lastname;
		public Value prefixtitle;
		public Value[] initials;
		public Value[] namesuffix;

		public NamePhrase(String s, int b, int e)
		{	super(s, b, e);
		}
	}

	public static class NounPhrase extends Phrase
	{	public Value noun, determiner;
		public Value[] modifiers, postmods;

		public NounPhrase(String s, int b, int e)
		{	super(s, b, e);
		}
	}

	public static class CityPhrase extends Phrase
	{	public Value city, country, postalCode, statename;

		public CityPhrase(String s, int b, int e)
		{	super(s, b, e);
		}
	}

	public static class PrepPhrase extends Phrase
	{	public Value preposition, object;

		public PrepPhrase(String s, int b, int e)
		{	super(s, b, e);
		}
	}

	public static class PlaceNamePhrase extends Phrase
	{	public Value pname, statename, country;

		public PlaceNamePhrase(String s, int b, int e)
		{	super(s, b, e);
		}
	}

	public static class VerbPhrase extends Phrase
	{	public Value verb, object;

		public VerbPhrase(String s, int b, int e)
		{	super(s, b, e);
		}
	}

	public static class AdvPhrase extends Phrase
	{	public Value headadv;
		public Value[] qualifadvs;

		public AdvPhrase(String s, int b, int e)
		{	super(s, b, e);
		}
	}

	public static class AdjPhrase extends Phrase
	{	public Value adjective;
		public Value[] advs;

		public AdjPhrase(String s, int b, int e)
		{	super(s, b, e);
		}
	}

	public static class PossPhrase extends Phrase
	{	public Value object;

		public PossPhrase(String s, int b, int e)
		{	super(s, b, e);
		}
	}

	// ------------------------------------------------------------------ set up

	public ATNPhraseExtractor(Lexicon lex)
	{	this.lex = lex;
		initializePhraseExtractor();
	}

	/** Cold start: makes the categories and words used and forgets all state, names included. */
	public void initializePhraseExtractor()
	{	cat_det = lex.makeCategory("det");
		cat_adj = lex.makeCategory("adj");
		cat_adv = lex.makeCategory("adv");
		cat_n = lex.makeCategory("n");
		cat_npl = lex.makeCategory("npl");
		cat_v = lex.makeCategory("v");
		cat_prep = lex.makeCategory("prep");
		cat_conj = lex.makeCategory("conj");
		cat_pro = lex.makeCategory("pro");
		cat_month = lex.makeCategory("month");
		cat_weekday = lex.makeCategory("weekday");
		cat_daytime = lex.makeCategory("daytime");
		cat_timezone = lex.makeCategory("timezone");
		cat_title = lex.makeCategory("title");
		cat_firstname = lex.makeCategory("firstname");
		cat_lastname = lex.makeCategory("lastname");
		cat_namesuffix = lex.makeCategory("namesuffix");
		cat_city = lex.makeCategory("city");
		cat_state = lex.makeCategory("state");
		cat_country = lex.makeCategory("country");
		cat_place = lex.makeCategory("place");
		cat_name = lex.makeCategory("name");
		cat_number = lex.makeCategory("number");
		cat_poss = lex.makeCategory("poss");
		atom_breakword = lex.makeAtom("breakword");
		atom_author = lex.makeAtom("author");
		word_comma = lex.makeWord(",");
		word_space = lex.makeWord(" ");
		word_newline = lex.makeWord("\n");
		word_cr = lex.makeWord("\r");
		word_dash = lex.makeWord("-");
		word_of = lex.makeWord("of");
		guessedNames = new Vector();
		goodFirstNames = new Vector();
		goodLastNames = new Vector();
		firstSeen.clear();
		lastSeen.clear();
		warmStartIndexVars();
	}

	/** Warm start: drops the words collected so far but keeps the names seen. */
	public void warmStartIndexVars()
	{	tokens.clear();
		currentFile = null;
	}

	public void setPipe(Pipe p)
	{	pipe = p;
	}

	public void setStage(Stage s)
	{	stage = s;
	}

	// ------------------------------------------------------------------ input

	public void getATNWord(Lexicon.Word w, Value capcode, boolean sentenceStart, String fileName,
			       int begin, int end)
	{	if (w == null)
			return;
		if (fileName != currentFile && (fileName == null || !fileName.equals(currentFile)))
		{	parseCollected();
			currentFile = fileName;
		}
		if (sentenceStart)
			parseCollected();
		if (breakwordTest(w) && !w.looksLike(cat_prep) && !isA(w, cat_det))
		{	// a conjunction, pronoun or marked breakword ends the run and starts no phrase
			parseCollected();
			return;
		}
		tokens.add(new Tok(w, capcode, sentenceStart, begin, end));
	}

	/** As above; nextWord is the word that follows when the caller already knows it. */
	public void getATNWord(Lexicon.Word w, Value capcode, boolean sentenceStart, String fileName,
			       int begin, int end, Lexicon.Word nextWord)
	{	getATNWord(w, capcode, sentenceStart, fileName, begin, end);
	}

	/**
	 * Handles punctuation: space, newline and dash separate words, a comma is kept for dates and
	 * places, and anything else ends the run of words, which is then parsed. finalFlag also
	 * forgets the file.
	 */
	public void parsePunct(Lexicon.Word punct, String fileName, int pos, boolean finalFlag)
	{	if (punct == word_space || punct == word_newline || punct == word_cr || punct == word_dash)
			;
		else if (punct == word_comma)
			tokens.add(new Tok(punct, null, false, pos, pos));
		else
			parseCollected();
		if (finalFlag)
		{	parseCollected();
			currentFile = null;
		}
	}

	/**
	 * True for words that cannot be inside a noun phrase: words with the breakword property,
	 * prepositions, conjunctions, pronouns and determiners.
	 */
	public boolean breakwordTest(Lexicon.Word w)
	{	if (w == null)
			return true;
		return w.getdict(atom_breakword) != null || w.isFormOfCat(cat_prep)
			|| w.isFormOfCat(cat_conj) || w.isFormOfCat(cat_pro) || w.isFormOfCat(cat_det);
	}

	/**
	 * Parses a sentence given as text and returns the phrases found in it (null when none). The
	 * words are split at white space and at the punctuation . , ; : ! ? and control characters.
	 */
	public Value[] parseInput(String sentence, boolean verbose)
	{	warmStartIndexVars();
		ArrayList result = new ArrayList();
		ArrayList before = found;
		found = result;
		Pipe p = pipe;
		Stage s = stage;
		pipe = null;
		stage = null;
		boolean t = scantrace;
		scantrace = verbose;
		try
		{	StringTokenizer st = new StringTokenizer(sentence, " \t\n\r\f.,;:!?\u0010", true);
			int pos = 0;
			boolean start = true;
			while (st.hasMoreTokens())
			{	String x = st.nextToken();
				int b = sentence.indexOf(x, pos);
				pos = b + x.length();
				char c = x.charAt(0);
				if (x.length() == 1 && " \t\n\r\f".indexOf(c) >= 0)
					continue;
				if (x.length() == 1 && ".,;:!?\u0010".indexOf(c) >= 0)
				{	parsePunct(c == ',' ? word_comma : lex.makeWord(x), null, b, false);
					start = (c != ',');
					continue;
				}
				getATNWord(lex.getOrGuessWord(x), lex.makeCapcode(x), start, null, b, pos - 1);
				start = false;
			}
			parsePunct(lex.makeWord("<endOfFile>"), null, pos, true);
		}
		finally
		{	found = before;
			pipe = p;
			stage = s;
			scantrace = t;
		}
		if (result.size() == 0)
			return null;
		Value[] a = new Value[result.size()];
		result.toArray(a);
		return a;
	}

	// ------------------------------------------------------------------ the networks

	/** A word with categories of its own has those; one without any takes its roots'. */
	protected boolean isA(Lexicon.Word w, Lexicon.Category c)
	{	if (w == null)
			return false;
		return (w.categories.size() > 0) ? w.isFormOfCat(c) : w.looksLike(c);
	}

	protected boolean isNumber(Lexicon.Word w)
	{	String s = w.getWordString();
		if (s.length() == 0 || s.length() > 9)
			return false;
		for (int i = 0; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i)))
				return false;
		return true;
	}

	protected boolean isCapitalized(Tok t)
	{	String s = t.w.getWordString();
		if (t.capcode != null)
		{	String c = t.capcode.getWordString();
			return c.equals("ic") || c.equals("uc");
		}
		return s.length() > 0 && Character.isUpperCase(s.charAt(0));
	}

	protected boolean isNoun(Lexicon.Word w)
	{	return isA(w, cat_n) || isA(w, cat_npl) || isA(w, cat_name) || isA(w, cat_city)
			|| isA(w, cat_country) || isA(w, cat_place);
	}

	protected Tok tok(int i)
	{	return (i < tokens.size()) ? (Tok)tokens.get(i) : null;
	}

	protected Lexicon.Word word(int i)
	{	Tok t = tok(i);
		return (t == null) ? null : t.w;
	}

	/** Parses the words collected and forgets them. */
	protected void parseCollected()
	{	int i = 0;
		while (i < tokens.size())
		{	int n = parseAt(i);
			i += (n > 0) ? n : 1;
		}
		tokens.clear();
	}

	/** Tries each network at position i; returns the number of words used, 0 for none. */
	protected int parseAt(int i)
	{	Lexicon.Word w = word(i);
		if (w == word_comma)
			return 1;
		int n;
		if ((n = parseSpecial(i)) > 0)
			return n;
		if (isA(w, cat_prep))
			return parsePrep(i);
		if (isA(w, cat_v) && !isA(w, cat_det) && !isA(w, cat_adj) && !isA(w, cat_adv)
		    && (!isNoun(w) || isA(word(i + 1), cat_det)))
			return parseVerb(i);
		if ((n = parseAdv(i)) > 0)
			return n;
		return parseNoun(i, true);
	}

	protected String text(int from, int to)
	{	StringBuffer b = new StringBuffer();
		for (int i = from; i < to; i++)
		{	Lexicon.Word w = word(i);
			if (w == word_comma)
				b.append(',');
			else
			{	if (b.length() > 0)
					b.append(' ');
				b.append(w.getWordString());
			}
		}
		return b.toString();
	}

	protected int begin(int i)
	{	return tok(i).begin;
	}

	protected int end(int i)
	{	return tok(i).end;
	}

	protected void emit(Phrase p)
	{	lastEmitted = p;
		if (found != null)
			found.add(p);
		if (scantrace || (stage == null && pipe == null && found == null))
			scantraceFile.println("phrase " + p + " " + p.begin + "," + p.end
					      + (currentFile != null ? " in " + currentFile : ""));
		if (stage != null)
			stage.processData(DocumentEvent.DE_PHRASE, 0, p.begin, p.end, p);
		else if (pipe != null)
			pipe.add(new DocumentEvent(DocumentEvent.DE_PHRASE, 0, p.begin, p.end, p));
	}

	static Value[] values(ArrayList l)
	{	if (l.size() == 0)
			return null;
		Value[] a = new Value[l.size()];
		l.toArray(a);
		return a;
	}

	/** weekday [,] month day [,] [year] | month day [,] year | day month year | month year */
	protected int parseDate(int i)
	{	int j = i;
		Lexicon.Word weekday = null, month = null;
		int day = 0, year = 0;
		if (isA(word(j), cat_weekday))
		{	weekday = word(j++);
			if (word(j) == word_comma)
				j++;
		}
		if (isA(word(j), cat_month))
		{	month = word(j++);
			if (word(j) != null && isNumber(word(j)) && num(j) >= 1 && num(j) <= 31)
			{	day = num(j++);
				int k = (word(j) == word_comma) ? j + 1 : j;
				if (word(k) != null && isNumber(word(k)) && num(k) > 31)
				{	year = num(k);
					j = k + 1;
				}
			}
			else if (word(j) != null && isNumber(word(j)) && num(j) > 31)
				year = num(j++);
		}
		else if (word(j) != null && isNumber(word(j)) && num(j) >= 1 && num(j) <= 31
			 && isA(word(j + 1), cat_month))
		{	day = num(j);
			month = word(j + 1);
			j += 2;
			if (word(j) != null && isNumber(word(j)) && num(j) > 31)
				year = num(j++);
		}
		if (month == null || (day == 0 && year == 0 && weekday == null))
			return 0;
		DatePhrase p = new DatePhrase(text(i, j), begin(i), end(j - 1));
		p.weekday = weekday;
		p.month = month;
		p.day = day;
		p.year = year;
		emit(p);
		return j - i;
	}

	protected int num(int i)
	{	return Integer.parseInt(word(i).getWordString());
	}

	/** hour daytime [timezone] | hour timezone, the hour a number 1..24 or an hour word */
	protected int parseTime(int i)
	{	Lexicon.Word h = word(i);
		if (h == null || !((isNumber(h) && num(i) >= 1 && num(i) <= 24) || h.isFormOfCat(lex.makeCategory("hour"))))
			return 0;
		int j = i + 1;
		Lexicon.Word dt = null, tz = null;
		if (isA(word(j), cat_daytime))
			dt = word(j++);
		if (isA(word(j), cat_timezone))
			tz = word(j++);
		if (dt == null && tz == null)
			return 0;
		TimePhrase p = new TimePhrase(text(i, j), begin(i), end(j - 1));
		p.hour = h;
		p.dayTime = dt;
		p.timezone = tz;
		emit(p);
		return j - i;
	}

	/**
	 * [title] firstname {initial} lastname... [namesuffix], or title followed by capitalized
	 * words. Capitalized words the lexicon only guessed count as last names.
	 */
	protected int parseName(int i)
	{	int j = i;
		Lexicon.Word title = null, first = null;
		ArrayList last = new ArrayList(), inits = new ArrayList(), suffix = new ArrayList();
		if (isA(word(j), cat_title) && tok(j + 1) != null && isCapitalized(tok(j + 1)))
			title = word(j++);
		if (tok(j) != null && isA(word(j), cat_firstname) && isCapitalized(tok(j)))
			first = word(j++);
		if (title == null && first == null)
			return 0;
		while (tok(j) != null && isCapitalized(tok(j)) && word(j).getWordString().length() == 1)
			inits.add(word(j++));
		while (tok(j) != null && isCapitalized(tok(j)) && !isA(word(j), cat_namesuffix)
		       && (isA(word(j), cat_lastname) || isA(word(j), cat_name) || isA(word(j), cat_firstname)))
		{	Lexicon.Word l = word(j++);
			last.add(l);
			if (lastSeen.add(l))
			{	if (isA(l, cat_lastname))
					goodLastNames.addElement(l);
				else
					guessedNames.addElement(l);
			}
		}
		while (tok(j) != null && isA(word(j), cat_namesuffix))
			suffix.add(word(j++));
		if (last.size() == 0 && (title == null || first == null))
			return 0;
		if (first != null && firstSeen.add(first))
			goodFirstNames.addElement(first);
		NamePhrase p = new NamePhrase(text(i, j), begin(i), end(j - 1));
		p.prefixtitle = title;
		p.firstname = first;
		p.lastname = values(last);
		p.initials = values(inits);
		p.namesuffix = values(suffix);
		emit(p);
		return j - i;
	}

	/**
	 * city [,] state|country [,] [country] [postal code] gives a CityPhrase; place [,]
	 * state|country gives a PlaceNamePhrase.
	 */
	protected int parsePlace(int i)
	{	Lexicon.Word w = word(i);
		boolean city = isA(w, cat_city), place = isA(w, cat_place);
		if (!city && !place)
			return 0;
		int j = i + 1;
		if (word(j) == word_comma)
			j++;
		Lexicon.Word state = null, country = null, postal = null;
		if (isA(word(j), cat_state))
		{	state = word(j++);
			int k = (word(j) == word_comma) ? j + 1 : j;
			if (isA(word(k), cat_country))
			{	country = word(k);
				j = k + 1;
			}
		}
		else if (isA(word(j), cat_country))
			country = word(j++);
		if (city && word(j) != null && isNumber(word(j)) && word(j).getWordString().length() == 5)
			postal = word(j++);
		if (state == null && country == null)
			return 0;
		if (city)
		{	CityPhrase p = new CityPhrase(text(i, j), begin(i), end(j - 1));
			p.city = w;
			p.statename = state;
			p.country = country;
			p.postalCode = postal;
			emit(p);
		}
		else
		{	PlaceNamePhrase p = new PlaceNamePhrase(text(i, j), begin(i), end(j - 1));
			p.pname = w;
			p.statename = state;
			p.country = country;
			emit(p);
		}
		return j - i;
	}

	/** A date, time, name or place phrase at i, or 0; its phrase is then lastEmitted. */
	protected int parseSpecial(int i)
	{	int n;
		if ((n = parseDate(i)) > 0 || (n = parseTime(i)) > 0 || (n = parseName(i)) > 0
		    || (n = parsePlace(i)) > 0)
			return n;
		return 0;
	}

	/** prep (noun-phrase | date | time | name | place) */
	protected int parsePrep(int i)
	{	int n = parseSpecial(i + 1);
		if (n > 0)
		{	PrepPhrase p = new PrepPhrase(text(i, i + 1 + n), begin(i), end(i + n));
			p.preposition = word(i);
			p.object = lastEmitted;
			emit(p);
			return 1 + n;
		}
		n = parseNoun(i + 1, false);
		if (n == 0)
			return 1;
		Value obj = (n == 1 && lastNoun == null) ? (Value)word(i + 1) : lastNoun;
		if (obj == null)
			obj = word(i + n);
		emitNoun();
		PrepPhrase p = new PrepPhrase(text(i, i + 1 + n), begin(i), end(i + n));
		p.preposition = word(i);
		p.object = obj;
		emit(p);
		return 1 + n;
	}

	/** verb noun-phrase */
	protected int parseVerb(int i)
	{	int n = parseNoun(i + 1, false);
		if (n == 0)
			return 1;
		Value obj = (lastNoun != null) ? (Value)lastNoun : word(i + n);
		emitNoun();
		VerbPhrase p = new VerbPhrase(text(i, i + 1 + n), begin(i), end(i + n));
		p.verb = word(i);
		p.object = obj;
		emit(p);
		return 1 + n;
	}

	/** adv adv... [adj] (not followed by a noun) */
	protected int parseAdv(int i)
	{	int j = i;
		ArrayList advs = new ArrayList();
		while (isA(word(j), cat_adv) && !isA(word(j), cat_adj) && !isNoun(word(j)))
			advs.add(word(j++));
		if (advs.size() == 0)
			return 0;
		if (isA(word(j), cat_adj) && !isNoun(word(j + 1)) && !isA(word(j + 1), cat_adj))
		{	AdjPhrase p = new AdjPhrase(text(i, j + 1), begin(i), end(j));
			p.adjective = word(j);
			p.advs = values(advs);
			emit(p);
			return j + 1 - i;
		}
		if (advs.size() < 2)
			return 0;
		AdvPhrase p = new AdvPhrase(text(i, j), begin(i), end(j - 1));
		p.headadv = (Value)advs.remove(advs.size() - 1);
		p.qualifadvs = values(advs);
		emit(p);
		return j - i;
	}

	/** The noun phrase last parsed by parseNoun when not yet emitted, else null. */
	protected NounPhrase lastNoun;

	protected void emitNoun()
	{	if (lastNoun != null)
			emit(lastNoun);
		lastNoun = null;
	}

	/**
	 * [det] {adv} {adj|noun} noun [of noun-phrase] ['s]; returns the words used. A phrase of
	 * two words or more is emitted at once when emitNow, else kept in lastNoun.
	 */
	protected int parseNoun(int i, boolean emitNow)
	{	lastNoun = null;
		int j = i;
		Lexicon.Word det = null;
		if (isA(word(j), cat_det))
			det = word(j++);
		int modStart = j;
		while (word(j) != null && word(j) != word_comma && !breakwordTest(word(j))
		       && (isA(word(j), cat_adj) || isA(word(j), cat_adv) || isNoun(word(j)) || isNumber(word(j)))
		       && !(isA(word(j), cat_v) && !isNoun(word(j)) && !isA(word(j), cat_adj)))
			j++;
		// the head is the last noun of the run
		int head = j - 1;
		while (head >= modStart && !isNoun(word(head)))
			head--;
		if (head < modStart)
			return 0;
		j = head + 1;
		ArrayList mods = new ArrayList();
		for (int k = modStart; k < head; k++)
			mods.add(word(k));
		ArrayList post = new ArrayList();
		if (word(j) == word_of && isNoun(word(j + 1)))
		{	int k = j + 1;
			while (word(k) != null && isNoun(word(k)) && !breakwordTest(word(k)))
				post.add(word(k++));
			j = k;
		}
		if (isA(word(head), cat_poss))
		{	Lexicon.Word[] r = word(head).getDirectRoots();
			PossPhrase pp = new PossPhrase(text(i, j), begin(i), end(j - 1));
			pp.object = (r != null) ? r[0] : word(head);
			if (j - i > 1)
				emit(pp);
			return j - i;
		}
		if (j - i < 2)
			return j - i;
		NounPhrase p = new NounPhrase(text(i, j), begin(i), end(j - 1));
		p.determiner = det;
		p.noun = word(head);
		p.modifiers = values(mods);
		p.postmods = values(post);
		lastNoun = p;
		if (emitNow)
			emitNoun();
		return j - i;
	}
}
