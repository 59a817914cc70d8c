package lanvenia.util;

/**
 * Binary heap container with the largest element at the top. Elements are
 * always kept in an ordering where all elements of index [k>>>1] are >= the
 * elements of [k]. Elements must implement Comparable.
 * 
 */
public class MaxHeap extends Heap {

	public MaxHeap() {
		super();
	}

	public MaxHeap(int n) {
		super(n);
	}

	/**
	 * Move elements up starting at i while the element is larger than its
	 * parent.
	 * 
	 * @param i
	 */
	public void upheap(int i) {
		// heap[0] is always null, so reading the parent of item 1 stops the loop at the root.
		Object n, v = heap[i];

		// keep moving up the heap until either this is the head or
		// it is not larger than its parent.
		for (n = heap[i >>> 1]; n != null 
		&& ((Comparable) v).compareTo(n) > 0; n = heap[i >>> 1]) {
			// Move the parent down
			heap[i] = heap[i >>> 1];
			i >>>= 1;
		}
		if (n == null)
			i = 1;// at the root

		heap[i] = v;// final position
	}

	/**
	 * Move elements down starting at i until the heap property is restored.
	 * 
	 * @param i
	 */
	public void downheap(int i) {
		Comparable v = (Comparable) heap[i];
		// Runs while i has at least a left child; with N = 5, the loop stops after i = 2.
		for (; i <= N >>> 1;) {
			int j = i << 1;
			Object c1 = heap[j];
			// heap[j + 1] is only compared when j < N, meaning the right child is inside the heap.
			Object c2 = heap[j + 1];
			// compare children
			if (j < N // c2 is within the heap
			&& ((Comparable) c1).compareTo(c2) < 0) {
				// Left is less than right
				c1 = c2; // select larger child
				j++;
			}
			// Equal values keep sinking; only a strictly larger value stops here.
			if (v.compareTo(c1) > 0){
				break;
			}
			heap[i] = c1; // move child up
			i = j;
		}
		heap[i] = v;
	}

}
