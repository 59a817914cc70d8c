/*
 * Builds text in fixed-size char blocks, so growing adds new blocks and never moves stored
 * characters, and exposes the result as a CharSequence. Position i lives in block i / _blksize at
 * offset i % _blksize. _count marks how many positions hold text, and capacity() is the block
 * count times the block size. Appends advance _count, grow the block array through expandCapacity
 * when needed, then copy in chunks that stop at block ends. substring and toString join the blocks
 * back into one contiguous String.
 */
package com.garrefen.util;

public class StringAppender implements CharSequence {

    public static final String code_id = "$Id: StringAppender.java,v 1.7 2008/11/05 21:58:58 jsmith Exp $";

    public static final int DEFAULT_CAPACITY = 0;
    public static final int DEFAULT_BLOCKSIZE = 1024;

    private int _count;   // The count is the number of characters used.
    private int _blksize;
    /**
     * Each block has exactly _blksize slots. The outer array stays null until the first
     * allocation, and capacity() reports 0 while it is null.
     */
    private char[][] _value; // The value is used for character storage.

    public StringAppender() {
        this(StringAppender.DEFAULT_CAPACITY, StringAppender.DEFAULT_BLOCKSIZE);
    }

    public StringAppender(int capacity) {
        // The capacity argument is passed on together with DEFAULT_BLOCKSIZE.
        this(capacity, StringAppender.DEFAULT_BLOCKSIZE);
    }

    public StringAppender(int capacity, int blocksize) {
        _count = 0;
        _blksize = 0;
        _value = null;

        if (capacity < 0) {
            throw new NegativeArraySizeException();
        }

        if (blocksize < 16) {
            throw new StringIndexOutOfBoundsException(blocksize);
        }
        _blksize = blocksize;

        // Capacity is rounded up to whole blocks: capacity 2500 with block size 1024 gives 2499 /
        // 1024 + 1 = 3 blocks, so capacity() reports 3072. A capacity of zero allocates nothing
        // here.
        if (capacity > 0) {
            _value = new char[(capacity - 1) / _blksize + 1][_blksize];
        }
    }

    public StringAppender(String str) {
        // With DEFAULT_CAPACITY at 0 the blocks are sized to fit str, so the append below does not
        // expand; a null str throws NullPointerException from length().
        this(str.length() + DEFAULT_CAPACITY);
        append(str);
    }

    public StringAppender(char[] str) {
        this(str.length + DEFAULT_CAPACITY);
        append(str);
    }

    public int capacity() {
        return (_value == null) ? 0 : _value.length * _blksize; 
    }

    public int blocksize() {
        return _blksize;
    }

    public void ensureCapacity(int minimumCapacity) {
        if (minimumCapacity > capacity()) {
            expandCapacity(minimumCapacity);
        }
    }
    
    /**
     * Allocates whole blocks for minimumCapacity and carries over the existing block arrays by
     * reference, so stored characters keep their positions. Every caller checks that
     * minimumCapacity exceeds capacity() first, so blks is never smaller than _value.length.
     */
    private void expandCapacity(int minimumCapacity) {
        // Calculate the number of blocks that we need
        int blks = ((minimumCapacity - 1) / _blksize + 1);
        if (_value == null) {
            _value = new char[blks][_blksize];
        } else {
            char[][] value = new char[blks][];
            for (int i = 0; i < _value.length; i++) {
                value[i] = _value[i];
            }
            for (int i = _value.length; i < blks; i++) {
                value[i] = new char[_blksize];
            }
            _value = value;
        }
    }
    
    public void setLength(int newLength) {
        if (newLength < 0) {
            throw new StringIndexOutOfBoundsException(newLength);
        }

        if (newLength > capacity()) {
            expandCapacity(newLength);
        }
        
        _count = newLength;
        // Writes a NUL at the new end only when that slot exists; when newLength equals capacity()
        // there is no slot. Characters past the new end otherwise stay in storage.
        if (_count < capacity()) {
            _value[_count / _blksize][_count % _blksize] = '\0';
        }
    }

    public void getChars(int srcBegin, int srcEnd, char dst[], int dstBegin) {
        if (srcBegin < 0) {
            throw new StringIndexOutOfBoundsException(srcBegin);
        } else if ((srcEnd < 0) || (srcEnd > _count)) {
            throw new StringIndexOutOfBoundsException(srcEnd);
        } else if (srcBegin > srcEnd) {
            throw new StringIndexOutOfBoundsException("srcBegin > srcEnd");
        }
        
        // Copies one char at a time across block boundaries. dst is checked only by the array
        // access, so a short dst throws after earlier characters were written.
        for (int i = srcBegin; i < srcEnd; i++) {
            dst[dstBegin + i - srcBegin] = _value[i / _blksize][i % _blksize];
        }
    }

    public void setCharAt(int index, char ch) {
        if ((index < 0) || (index >= _count)) {
            throw new StringIndexOutOfBoundsException(index);
        }
        _value[index / _blksize][index % _blksize] = ch;
    }

    public StringAppender append(Object o) {
        return append(String.valueOf(o));
    }

    public StringAppender append(String str) {
        int len = str.length();
        // Start block and offset come from the old _count, and storage grows to the new total
        // before any copy. Example with block size 16, _count 10, and 20 chars: 6 chars fill block
        // 0 offsets 10..15, idx wraps to 0 and cblk becomes 1, then 14 chars fill block 1 offsets
        // 0..13, leaving _count at 30.
        int idx = _count % _blksize;
        int cblk = _count / _blksize;
        _count += len;

        if (_count > capacity()) {
            expandCapacity(_count);
        }
        
        int clen;
        int sidx = 0;
        while (len > 0) {
            clen = _blksize - idx;
            if (clen > len) {
                clen = len;
            }
            str.getChars(sidx, sidx + clen, _value[cblk], idx);
            idx = (clen + idx) % _blksize;
            // Moves to the next block only when the chunk ended exactly at a block end.
            cblk += (idx == 0 ? 1 : 0);
            sidx += clen;
            len -= clen;
        }
        return this;
    }

    public StringAppender append(char[] str) {
        int len = str.length;
        int idx = _count % _blksize;
        int cblk = _count / _blksize;
        _count += len;

        if (_count > capacity()) {
            expandCapacity(_count);
        }
        
        int clen;
        int sidx = 0;
        while (len > 0) {
            clen = _blksize - idx;
            if (clen > len) {
                clen = len;
            }
            System.arraycopy(str, sidx, _value[cblk], idx, clen);
            idx = (clen + idx) % _blksize;
            cblk += (idx == 0 ? 1 : 0);
            sidx += clen;
            len -= clen;
        }
        return this;
    }

    public StringAppender append(char str[], int offset, int len) {
        // Copies the slice into a temporary array so the chunked append(char[]) can be reused; a
        // bad offset or len throws here, before _count changes.
        char cpy[] = new char[len];
        System.arraycopy(str, offset, cpy, 0, len);
        return append(cpy);
    }

    public StringAppender append(boolean b) {
        return append(String.valueOf(b));
    }

    public StringAppender append(char c) {
        int newcount = _count + 1;
        // One character needs at most one new block; _count is advanced only after the store.
        ensureCapacity(newcount);
        _value[_count / _blksize][_count % _blksize] = c;
        _count = newcount;
        return this;
    }

    public StringAppender append(int i) {
        return append(String.valueOf(i));
    }

    public StringAppender append(long l) {
        return append(String.valueOf(l));
    }

    public StringAppender append(float f) {
        return append(String.valueOf(f));
    }

    public StringAppender append(double d) {
        return append(String.valueOf(d));
    }

    public String substring(int start) {
        return substring(start, _count);
    }

    public String substring(int start, int end) {
        if (start < 0) {
            throw new StringIndexOutOfBoundsException(start);
        }
        if (end > _count) {
            throw new StringIndexOutOfBoundsException(end);
        }
        if (start > end) {
            throw new StringIndexOutOfBoundsException(end - start);
        }
        
        if ((_count == 0) || (_value == null) || (start == end)) {
            return "";
        }
        
        int len = end - start;
        char[] str = new char[len];
        int sblk = start / _blksize;
        // eblk and epos describe the exclusive end. When end falls on a block boundary, epos is 0
        // and eblk can be one past the last block, so the last block is read only when epos > 0.
        // Example with block size 16, start 10, end 40: 6 chars come from block 0, 16 from block
        // 1, then 8 from block 2.
        int eblk = end / _blksize;
        int spos = start % _blksize;
        int epos = end % _blksize;
        
        if (sblk == eblk) {
            System.arraycopy(_value[sblk], spos, str, 0, len);
        } else {
            // Copy characters from the first partial block
            int pos = 0;
            int cplen = _blksize - spos;
            System.arraycopy(_value[sblk], spos, str, 0, cplen);
            pos += cplen;
            
            // Copy characters from any middle blocks
            for (int i = ++sblk; i < eblk; i++) {
                System.arraycopy(_value[i], 0, str, pos, _blksize);
                pos += _blksize;
            }

            // Copy characters from the last partial block
            if (epos > 0) {
                System.arraycopy(_value[eblk], 0, str, pos, epos);
            }
        }

        return new String(str);
    }

    public int length() {
        return _count;
    }

    public char charAt(int index) {
        if ((index < 0) || (index >= _count)) {
            throw new StringIndexOutOfBoundsException(index);
        }
        return _value[index / _blksize][index % _blksize];
    }

    public CharSequence subSequence(int start, int end) {
        return substring(start, end);
    }

    public String toString() {
        return substring(0, _count);
    }

}
