package lanvenia.util;

import java.util.AbstractMap;

/**
 * A key/value pair handed out by the dictionary and field store iterators.
 */
public class PairEntry extends AbstractMap.SimpleEntry {
	public PairEntry(String key, Object value) {
		super(key, value);
	}
}
