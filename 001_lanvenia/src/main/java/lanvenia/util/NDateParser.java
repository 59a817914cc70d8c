/*
 * Tries a fixed list of US-locale patterns in order and returns the first date that uses up the
 * whole trimmed string. Only if none does, it falls back to the default locale's short date
 * format.
 */
package lanvenia.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses a date given in any of the common forms (numeric with '/', '-' or
 * '.', ISO 8601, RFC 822, month names, with or without a time).
 */
public class NDateParser {

	protected static final String[] patterns = {
		"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
		"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd",
		"MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm", "MM/dd/yy", "MM/dd/yyyy",
		"MM-dd-yyyy", "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy",
		"EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm:ss Z",
		"EEE MMM dd HH:mm:ss zzz yyyy", "dd MMM yyyy HH:mm:ss", "dd MMM yyyy",
		"MMM dd, yyyy HH:mm:ss", "MMM dd, yyyy", "MMMM dd, yyyy", "dd-MMM-yyyy",
	};

	public static Date parse(String s) throws ParseException {
		if (s == null)
			throw new ParseException("null date", 0);
		String t = s.trim();
		for (int i = 0; i < patterns.length; i++) {
			// A new format is built for each pattern on each call, because SimpleDateFormat keeps
			// mutable state between parses.
			SimpleDateFormat f = new SimpleDateFormat(patterns[i], Locale.US);
			// Non-lenient, so an out-of-range field such as month 13 fails here instead of rolling
			// over into the next year.
			f.setLenient(false);
			ParsePosition pp = new ParsePosition(0);
			Date d = f.parse(t, pp);
			// A pattern that matches only a prefix is rejected: with a date followed by a time,
			// "yyyy-MM-dd" stops after ten chars, short of the length, and the loop goes on to a
			// pattern with a time.
			if (d != null && pp.getIndex() == t.length())
				return d;
		}
		try {
			return DateFormat.getDateInstance(DateFormat.SHORT).parse(t);
		} catch (ParseException pe) {
			// The message quotes the input as given, before trimming.
			throw new ParseException("Unparseable date: \"" + s + "\"", 0);
		}
	}
}
