package lanvenia.util;

/**
 * Exception thrown if a file cannot be locked when it should be 
 * or has a stale lock but that cannot be reclaimed when it should be.
 */

public class FileLockException extends Exception {
	/**
	 * Holds the same text that is passed to the superclass message.
	 */
	public String msg = null;
	public FileLockException(String m) {
		super(m);
		this.msg = m;
	}
}
