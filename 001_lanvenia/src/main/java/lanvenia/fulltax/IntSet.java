/*
 * Keeps distinct ints in insertion order in the public array l, of which only the first count
 * entries are in use. add ignores duplicates and doubles the array when it is full; remove shifts
 * later entries left, so the order is kept. Membership is a linear scan, so add and remove take
 * time proportional to count.
 */
package lanvenia.fulltax;

/**
 * A growable set of ints, kept in the order they were added.  The elements are
 * l[0..count).
 */
public class IntSet {

    public IntSet() {
        l = new int[8];
        count = 0;
    }

    public void add(int v) {
        if (contains(v))
            return;
        if (count == l.length) {
            int[] n = new int[l.length * 2];
            System.arraycopy(l, 0, n, 0, count);
            l = n;
        }
        l[count++] = v;
    }

    public void addAll(IntSet s) {
        for (int i = 0; i < s.count; i++)
            add(s.l[i]);
    }

    public void remove(int v) {
        for (int i = 0; i < count; i++) {
            if (l[i] == v) {
                System.arraycopy(l, i + 1, l, i, count - i - 1);
                count--;
                return;
            }
        }
    }

    public void removeAll(IntSet s) {
        for (int i = 0; i < s.count; i++)
            remove(s.l[i]);
    }

    public void removeAll(int[] a) {
        for (int i = 0; i < a.length; i++)
            remove(a[i]);
    }

    public boolean contains(int v) {
        for (int i = 0; i < count; i++)
            if (l[i] == v)
                return true;
        return false;
    }

    public int[] l;
    public int count;
}
