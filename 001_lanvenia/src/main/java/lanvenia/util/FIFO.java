package lanvenia.util;

/**
 * FIFO collection of Objects.
 */

public class FIFO {

	/**
	 * Items live in fifo[head..tail-1] and N always equals tail - head; slots before head are not
	 * reused until the queue empties.
	 */
	protected int N = 0;
	protected int head = 0;
	protected int tail = 0;
	protected Object[] fifo = null;

	public FIFO() {
		fifo = new Object[16];
	}

	public FIFO(int n) {
		fifo = new Object[n];
	}
	/**
	 * Copy constructor.
	 * @param other
	 */

	public FIFO(FIFO other) {
		fifo = new Object[other.fifo.length];
		N = other.N;
		head = other.head;
		tail = other.tail;
		// Copies references only, so both queues share the stored objects.
		System.arraycopy(other.fifo, 0, fifo, 0, other.fifo.length);
	}

	/**
	 * Increase the container size to accomodate at least n items.
	 * @param n
	 */
	protected void ensureCapacity(int n) {
		// Growth at least doubles: with 16 slots and tail at 15, an insert asks for 16 and the
		// array grows to 32.
		if (n < fifo.length)
			return;
		int newCap = Math.max(fifo.length << 1, n);
		Object[] temp = new Object[newCap];
		System.arraycopy(fifo, 0, temp, 0, fifo.length);
		fifo = temp;
	}
	/**
	 * Returns true if the collection is empty.
	 * @return
	 */

	public boolean empty() {
		return N == 0;
	}
	/**
	 * Return the number of elements in the collection.
	 * @return
	 */
	public int size() {
		return N;
	}
	/**
	 * Insert object into the collection.
	 * @param o Object
	 */
	public void insert(Object o) {
		ensureCapacity(tail + 1);// Increase the size if we are at max capacity
		fifo[tail++] = o;
		N++;
	}
	/**
	 * Return the first item in the collection without removing from
	 * it. If the collection is empty return null.
	 * @return Object
	 */

	public Object peek() {
		if (N > 0)
			return fifo[head];
		return null;
	}
	/**
	 * Return the first item in the collection and remove if from it.
	 * @return Object or null if empty.
	 */
	public Object remove() {
		if (N > 0) {
			Object temp = fifo[head];
			fifo[head] = null;// Help gc
			head++;
			N--;
			// Only an empty queue moves the indices back, which is when the slots before head
			// become usable again.
			if (N == 0) {
				// Reset head and tail so that they wrap around
				head = 0;
				tail = 0;
			}
			return temp;
		}
		return null;
	}
	public void clear() {
		N = 0;
		head = 0;
		tail = 0;
	}
	/**
	 * Return collection contents separated by ', '
	 * @return String
	 */

	public String toString() {
		StringBuffer foo = new StringBuffer();

		// Only live slots between head and tail are listed.
		for (int i = head; i < tail; i++) {
			foo.append(fifo[i]);
			if (i < tail - 1)
				foo.append(", ");
		}
		return foo.toString();
	}

}
