package lanvenia.util;

/**
 * POSIX-style command line option parser.  The option string lists the option
 * letters; a letter followed by ':' takes an argument ("d:e:i:").  Parsing
 * stops at the first argument that is not an option, or after "--".
 */
public class Getopt {

	public Getopt(String[] args, String optString) {
		this.args = args;
		this.optString = optString;
	}

	/**
	 * @return the next option letter, '?' for an unknown option or a missing
	 * argument, -1 when there are no more options (optInd is then the index
	 * of the first non-option argument).
	 */
	public int getopt() {
		optArg = null;
		if (charPos == 0) {
			if (optInd >= args.length || args[optInd].length() < 2
			    || args[optInd].charAt(0) != '-')
				return -1;
			if (args[optInd].equals("--")) {
				optInd++;
				return -1;
			}
			charPos = 1;
		}
		String arg = args[optInd];
		char c = arg.charAt(charPos++);
		int p = optString.indexOf(c);
		boolean last = charPos >= arg.length();
		if (p < 0 || c == ':') {
			if (last) { optInd++; charPos = 0; }
			return '?';
		}
		if (p + 1 < optString.length() && optString.charAt(p + 1) == ':') {
			if (!last)
				optArg = arg.substring(charPos);
			else if (optInd + 1 < args.length)
				optArg = args[++optInd];
			else {
				optInd++; charPos = 0;
				return '?';
			}
			optInd++; charPos = 0;
			return c;
		}
		if (last) { optInd++; charPos = 0; }
		return c;
	}

	/** The argument of the current option. */
	public String optArg;
	/** Index of the next argument to parse. */
	public int optInd = 0;

	protected String[] args;
	protected String optString;
	protected int charPos = 0;
}
