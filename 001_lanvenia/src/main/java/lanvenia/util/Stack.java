package lanvenia.util;

/**
 * A stack whose peek on an empty stack gives null (java.util.Stack throws).
 */
public class Stack extends java.util.Stack {

	public synchronized Object peek() {
		return empty() ? null : super.peek();
	}
}
