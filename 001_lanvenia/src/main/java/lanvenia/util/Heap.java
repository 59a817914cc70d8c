package lanvenia.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * A collection that always has the property that the next Object removed
 * from the collection is either >=, or <= all of the rest of the objects.
 */
public abstract class Heap {
	/** The physical collection. */
	protected Object[] heap = null;
	/** Number of elements. */
	protected int N = 0;

	public Heap() {
		init(10);
	}

	public Heap(int n) {
		init(n);
	}

	/**
	 * Each item goes through insert, so the subclass's upheap runs once per element.
	 */
	public Heap(Collection c) {
		init(10);
		Iterator i = c.iterator();
		while (i.hasNext()) {
			insert(i.next());
		}
	}

	private void init(int n) {
		heap = new Object[n];
		N = 0;
	}

	/**
	 * Increase the collection capacity to accommodate n items. Items are
	 * indexed from 1 to N, where N is the current heap size. Therefore the
	 * additional +1 to the capacity.
	 * 
	 * @param n
	 */
	protected void ensureCapacity(int n) {
		// Slot 0 stays null, so n items need n + 1 slots. With 10 slots and 8 items, the next
		// insert asks for 10 and the array grows to 20.
		n++;// there is no heap[0]
		if (n < heap.length)
			return;
		int newCap = Math.max(heap.length << 1, n);
		Object[] temp = new Object[newCap];
		// Copies slot 0 and the live items 1..N; the remaining slots are empty anyway.
		System.arraycopy(heap, 0, temp, 0, N + 1);
		heap = temp;
	}

	/**
	 * Adds an element to the heap. This method only adds elements to the
	 * physical array, it is up to the subclass method to maintain the heap
	 * property.
	 * 
	 * @param o
	 *            The object to be added.
	 */

	public void insert(Object o) {
		ensureCapacity(N + 1); // ensure length is N+1 for up heap
		// There is no heap[0]
		N++;
		heap[N] = o;
		upheap(N);
	}

	/**
	 * Return the top element of the heap.
	 * 
	 * @return Object
	 */

	public Object peek() {
		// Item 1 is the top; slot 0 is never used.
		return (N == 0) ? null : heap[1];
	}

	/**
	 * Remove the object at the top, restore the heap and return it.
	 * 
	 * @return Object returned.
	 */
	public Object remove() {
		if (N == 0)
			return null;
		Object v = heap[1];// save the topmost
		// The last item fills the gap at the top so positions 1..N stay contiguous; downheap then
		// sinks it to its place.
		heap[1] = heap[N]; // move the last insert to the top
		heap[N] = null;// gc help
		N--;// reduce the size
		downheap(1);// push the top to where it belongs
		return v;
	}

	/**
	 * Find and remove the given object, compared by identity. This
	 * operation runs linearly, use with care.
	 * 
	 * @return Object returned.
	 */
	public Object remove(Object o) {
		if (N == 0)
			return null;
		// Run linear to find the object
		for (int i = 0; i < heap.length; i++) {
			// Test for a match
			if (o == heap[i]) {
				Object v = heap[i];// save the match
				// Same refill as remove(): the last item takes the freed slot and is sunk from
				// there, or lifted if it belongs higher.
				heap[i] = heap[N]; // move the last insert into its place
				heap[N] = null;// gc help
				N--;// reduce the size
				downheap(i);// push it to where it belongs
				if (i <= N)
					upheap(i);// or lift it toward the top
				return v;
			}
		}
		return null;
	}

	/**
	 * Return current number of elements in the heap.
	 * 
	 * @return int
	 */

	public int size() {
		return N;
	}
	public void clear() {
		// Nulls every slot, not just 1..N, so no references are held after clearing.
		for (int i = 0; i < heap.length; i++)
			heap[i] = null;
		N = 0;
	}
	/**
	 * Return true if the Heap contains no elements.
	 * 
	 * @return boolean
	 */

	public boolean empty() {
		return N == 0;
	}

	/**
	 * Restore the heap property from position i up to the current top.
	 * 
	 * @param i
	 */
	public abstract void upheap(int i);

	/**
	 * Restore the heap property from position i down to the current last.
	 * 
	 * @param i
	 */
	public abstract void downheap(int i);

	public String toString() {
		StringBuffer b = new StringBuffer();
		for (int i = 1; i <= N; i++) {
			// Every item, including the last, is followed by ", ".
			b.append(heap[i].toString());
			b.append(", ");
		}
		return b.toString();
	}
}
