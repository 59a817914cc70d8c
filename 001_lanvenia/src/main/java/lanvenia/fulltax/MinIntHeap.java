/*
 * Keeps ints in the array h as a binary heap, with h[0..n) in use and each parent no larger than
 * its children at 2i+1 and 2i+2. insert moves the new value up from the end, doubling the array
 * when full. removeMin moves the last value down from the root, following the smaller child at
 * each step. min and removeMin expect a heap that is not empty.
 */
package lanvenia.fulltax;

/**
 * A binary min-heap of ints.
 */
public class MinIntHeap {

    public MinIntHeap() {
        h = new int[16];
        n = 0;
    }

    /** A heap holding values[0..count). */
    public MinIntHeap(int[] values, int count) {
        // The array holds at least count values, so building the heap never needs to grow it.
        h = new int[Math.max(16, count)];
        n = 0;
        for (int i = 0; i < count; i++)
            insert(values[i]);
    }

    public void insert(int v) {
        if (n == h.length) {
            int[] nh = new int[h.length * 2];
            System.arraycopy(h, 0, nh, 0, n);
            h = nh;
        }
        int i = n++;
        while (i > 0) {
            int p = (i - 1) / 2;
            if (h[p] <= v)
                break;
            h[i] = h[p];
            i = p;
        }
        h[i] = v;
    }

    public int min() {
        return h[0];
    }

    public int removeMin() {
        int ret = h[0];
        int v = h[--n];
        int i = 0;
        while (true) {
            int c = 2 * i + 1;
            if (c >= n)
                break;
            if (c + 1 < n && h[c + 1] < h[c])
                c++;
            if (v <= h[c])
                break;
            h[i] = h[c];
            i = c;
        }
        h[i] = v;
        return ret;
    }

    public boolean isEmpty() {
        return n == 0;
    }

    protected int[] h;
    protected int n;
}
