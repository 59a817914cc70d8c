package lanvenia.util;

/**
 * Min-heap stored 1-based: the parent of i is i >>> 1 and the children are 2i and 2i+1, so the
 * smallest element sits at index 1.
 */
public class MinHeap extends Heap {
   public MinHeap() {
      super();
   }

   public MinHeap(int maxSize) {
      super(maxSize);
   }

   /**
    * Put element on heap at index i in proper place under the (partial) order
    */
   public void upheap(int i) {
      Object  v = heap[i];
      Object  n;
      // Moves v toward the root while it is strictly smaller than its parent; a null parent ends
      // the walk.
      for(n = heap[i >>> 1]; (n != null && ((Comparable)v).compareTo(n) < 0); n = heap[i >>> 1]) {
         heap[i] = heap[i >>> 1];
         i >>>= 1;
      }
      if (n == null) i = 1;
      heap[i] = v;
   }

   /**
    * Put element on heap at index i in proper place under the (partial) order
    */
   public void downheap(int i) {
      Comparable v = (Comparable) heap[i];
      Object c1,c2;
      int j;
      while (i <= N >>> 1) {
         j = i << 1;
         c1 = heap[j];
         c2 = heap[j+1];
         // A right child exists only when j < N; take the smaller child so that the parent stays
         // no greater than both.
         if (j < N && ((Comparable)c1).compareTo(c2) > 0) {
            c1 = c2; j++;
         }
         // Stops only when v is strictly smaller, so a child equal to v still moves up.
         if (v.compareTo(c1) < 0) break;
         heap[i] = c1;
         i = j;
      }
      heap[i] = v;
   }
}
