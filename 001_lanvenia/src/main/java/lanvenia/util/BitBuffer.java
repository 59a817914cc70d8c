package lanvenia.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A growable buffer of bits, the encoding used for postings, dictionaries and
 * field stores.  Bits are packed into 32-bit units, the first bit written being
 * the most significant bit of unit 0.  Writing always happens at the end of the
 * data; reading has its own position (in bits) set with seek/reset/skip.
 *
 * The serialised form (write/read) is an int header holding the number of bits
 * minus one (-1 for an empty buffer), then the units, padded to a whole unit.
 * Elias gamma and delta codes cannot hold 0, so writers store value + 1.
 */
public class BitBuffer implements Cloneable, IntEncoder
{
  public BitBuffer()
  {
    this(256);
  }

  /**
   * @param nBits initial capacity in bits
   */
  public BitBuffer(int nBits)
  {
    if (nBits < 0)
      throw new NegativeArraySizeException(Integer.toString(nBits));
    this.bits = new int[(nBits >>> 5) + 2];
  }

  /**
   * Reads one serialised buffer at the current position of the input.
   */
  public BitBuffer(DataInput di) throws IOException
  {
    read(di);
  }

  public Object clone()
  {
    BitBuffer result = null;
    try
    {
      result = (BitBuffer)super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError();
    }
    // Deep copy, so writes to the clone do not reach the original.
    result.bits = bits.clone();
    return result;
  }

  /**
   * A buffer that references (not copies) the data of the given one, with its
   * own read position at 0.  Appending to the new buffer overwrites the shared data.
   */
  public static BitBuffer share(BitBuffer shared)
  {
    BitBuffer b = new BitBuffer(0);
    b.bits = shared.bits;
    b.currUnit = shared.currUnit;
    b.currBit = shared.currBit;
    b.head = 0;
    return b;
  }

  /**
   * After this call bits.length is greater than unitsRequired.
   */
  void ensureCapacity(int unitsRequired)
  {
    if (this.bits.length <= unitsRequired)
    {
      int request = Math.max(2 * this.bits.length, unitsRequired + 1);
      int[] newBits = new int[request];
      System.arraycopy(this.bits, 0, newBits, 0, this.bits.length);
      this.bits = newBits;
    }
  }

  /**
   * Number of bits not yet read: the bits written less the read position, so
   * popping bits shortens the buffer until reset().
   */
  public int length()
  {
    return size() - this.head;
  }

  /** Number of bits written. */
  protected final int size()
  {
    return (this.currUnit << 5) + this.currBit;
  }

  /** Empties the buffer; the storage is kept. */
  public final void clear()
  {
    this.currUnit = 0;
    this.currBit = 0;
    this.head = 0;
  }

  /** Skips n bits on the read side. */
  public void skip(int n)
  {
    this.head += n;
  }

  public void seek(int i)
  {
    this.head = i;
  }

  public int tell()
  {
    return this.head;
  }

  public void reset()
  {
    this.head = 0;
  }

  /**
   * floor(log2 n), -1 for 0.
   */
  public static int flLog2(int n)
  {
    return 31 - Integer.numberOfLeadingZeros(n);
  }

  public static int flLog2(long n)
  {
    return 63 - Long.numberOfLeadingZeros(n);
  }

  // ---------------------------------------------------------------- write side

  /**
   * Appends the low nBits (at most 32) of n, most significant first.
   */
  protected final void putBits(int n, int nBits)
  {
    ensureCapacity(this.currUnit + 2);
    while (nBits > 0)
    {
      if (this.currBit == 0)
        this.bits[this.currUnit] = 0;
      int avail = 32 - this.currBit;
      int take = Math.min(avail, nBits);
      int chunk = (n >>> (nBits - take));
      if (take < 32)
        chunk &= (1 << take) - 1;
      this.bits[this.currUnit] |= chunk << (avail - take);
      this.currBit += take;
      nBits -= take;
      if (this.currBit == 32)
      {
        this.currUnit++;
        this.currBit = 0;
      }
    }
  }

  public final int directEncode(int n, int nBits)
  {
    putBits(n, nBits);
    return nBits;
  }

  public final int directEncode(long n, int nBits)
  {
    if (nBits > 32)
    {
      putBits((int)(n >>> 32), nBits - 32);
      putBits((int)n, 32);
    }
    else
      putBits((int)n, nBits);
    return nBits;
  }

  public final int encodeInt(int n)
  {
    return directEncode(n, 32);
  }

  public final int encodeLong(long n)
  {
    return directEncode(n, 64);
  }

  /** n - 1 zero bits then a one bit; n must be at least 1. */
  public final int unaryEncode(int n)
  {
    for (int i = n - 1; i > 0; i -= 31)
      putBits(0, Math.min(31, i));
    putBits(1, 1);
    return n;
  }

  /** Elias gamma code; n must be at least 1. */
  public final int gammaEncode(int n)
  {
    int nb = flLog2(n);
    putBits(0, nb);
    putBits(n, nb + 1);
    return 2 * nb + 1;
  }

  public final int gammaEncode(long n)
  {
    int nb = flLog2(n);
    for (int i = nb; i > 0; i -= 31)
      putBits(0, Math.min(31, i));
    directEncode(n, nb + 1);
    return 2 * nb + 1;
  }

  /** Elias delta code; n must be at least 1. */
  public final int deltaEncode(int n)
  {
    int nb = flLog2(n);
    int ret = gammaEncode(nb + 1);
    putBits(n, nb);
    return ret + nb;
  }

  public final int deltaEncode(long n)
  {
    int nb = flLog2(n);
    int ret = gammaEncode(nb + 1);
    directEncode(n, nb);
    return ret + nb;
  }

  /**
   * 7 bits per byte, least significant group first; the 8th bit says whether
   * more bytes follow.
   */
  public final int byteEncode(int n)
  {
    int nBits = 0;
    do
    {
      int curr = n & 127;
      if ((n >>> 7) != 0)
        curr |= 128;
      putBits(curr, 8);
      n = n >>> 7;
      nBits += 8;
    } while (n != 0);
    return nBits;
  }

  public final void push(boolean b)
  {
    putBits(b ? 1 : 0, 1);
  }

  /**
   * Sets the given bit, growing the buffer (with zeros) when it lies beyond the end.
   */
  public final void set(int bit)
  {
    int len = size();
    if (bit >= len)
    {
      ensureCapacity((bit >>> 5) + 2);
      // Zero the units between the end of the data and the new end.
      if (this.currBit == 0)
        this.bits[this.currUnit] = 0;
      for (int u = this.currUnit + 1; u <= (bit >>> 5); u++)
        this.bits[u] = 0;
      this.currUnit = (bit + 1) >>> 5;
      this.currBit = (bit + 1) & 31;
      if (this.currBit == 0)
        this.bits[this.currUnit] = 0;
    }
    this.bits[bit >>> 5] |= 1 << (31 - (bit & 31));
  }

  /**
   * The 16-bit-free length prefix of encoded chars: the number of UTF bytes that follow.
   */
  public final int encodeUTFLen(int utfLen)
  {
    return directEncode(utfLen, 32);
  }

  /**
   * Appends chars a[start..end) as modified UTF-8 to dest.
   * @return the number of UTF bytes written
   */
  public static int encodeChars(char[] a, int start, int end, BitBuffer dest)
  {
    int n = 0;
    for (int i = start; i < end; i++)
    {
      char c = a[i];
      if (c >= 0x0001 && c <= 0x007f)
      {
        dest.putBits(c, 8);
        n++;
      }
      else if (c > 0x07ff)
      {
        dest.putBits(0xe0 | ((c >> 12) & 0x0f), 8);
        dest.putBits(0x80 | ((c >> 6) & 0x3f), 8);
        dest.putBits(0x80 | (c & 0x3f), 8);
        n += 3;
      }
      else
      {
        dest.putBits(0xc0 | ((c >> 6) & 0x1f), 8);
        dest.putBits(0x80 | (c & 0x3f), 8);
        n += 2;
      }
    }
    return n;
  }

  protected static int utfLength(char[] a, int start, int end)
  {
    int n = 0;
    for (int i = start; i < end; i++)
    {
      char c = a[i];
      if (c >= 0x0001 && c <= 0x007f)
        n++;
      else if (c > 0x07ff)
        n += 3;
      else
        n += 2;
    }
    return n;
  }

  /**
   * Appends the UTF length and then the chars.
   * @return the number of bits written
   */
  public final int encodeChars(char[] a)
  {
    int before = size();
    encodeUTFLen(utfLength(a, 0, a.length));
    encodeChars(a, 0, a.length, this);
    return size() - before;
  }

  public final int encodeUTF(String s)
  {
    return encodeChars(s.toCharArray());
  }

  /**
   * Appends the unread bits of b; b's read position does not move.
   */
  public final void append(BitBuffer b)
  {
    int save = b.head;
    copyNBitsFrom(b, b.length());
    b.head = save;
  }

  /**
   * Copies n bits from src's read position, advancing it.
   */
  public void copyNBitsFrom(BitBuffer src, int n)
  {
    ensureCapacity(this.currUnit + (n >>> 5) + 2);
    while (n >= 32)
    {
      putBits(src.getBits(32), 32);
      n -= 32;
    }
    if (n > 0)
      putBits(src.getBits(n), n);
  }

  /**
   * ORs b into this buffer, which grows to b's length if shorter.
   */
  public void or(BitBuffer b)
  {
    int bl = b.size();
    if (bl > size())
    {
      int last = bl - 1;
      set(last);
      if (!b.test(last))
        this.bits[last >>> 5] &= ~(1 << (31 - (last & 31)));
    }
    int nUnits = (bl + 31) >>> 5;
    for (int i = 0; i < nUnits; i++)
      this.bits[i] |= b.bits[i];
  }

  /** Number of bits in the data that have the given value. */
  public int countBits(boolean value)
  {
    int n = 0;
    for (int i = 0; i < this.currUnit; i++)
      n += Integer.bitCount(this.bits[i]);
    if (this.currBit > 0)
      n += Integer.bitCount(this.bits[this.currUnit] >>> (32 - this.currBit));
    return value ? n : size() - n;
  }

  // ----------------------------------------------------------------- read side

  /**
   * Reads nBits (at most 32) at the read position.
   */
  protected final int getBits(int nBits)
  {
    int result = 0;
    while (nBits > 0)
    {
      int off = this.head & 31;
      int avail = 32 - off;
      int take = Math.min(avail, nBits);
      int chunk = (this.bits[this.head >>> 5] << off) >>> (32 - take);
      result = (take == 32) ? chunk : ((result << take) | chunk);
      this.head += take;
      nBits -= take;
    }
    return result;
  }

  public final int directDecode(int nBits)
  {
    return getBits(nBits);
  }

  public final long directDecodeLong(int nBits)
  {
    if (nBits > 32)
    {
      long hi = getBits(nBits - 32) & 0xffffffffL;
      long lo = getBits(32) & 0xffffffffL;
      return (hi << 32) | lo;
    }
    return getBits(nBits) & 0xffffffffL;
  }

  public final int decodeInt()
  {
    return getBits(32);
  }

  public final long decodeLong()
  {
    return directDecodeLong(64);
  }

  public final boolean pop()
  {
    return getBits(1) != 0;
  }

  public final boolean test(int bit)
  {
    if (bit < 0 || bit >= size())
      return false;
    return (this.bits[bit >>> 5] & (1 << (31 - (bit & 31)))) != 0;
  }

  public final int unaryDecode()
  {
    int n = 1;
    while (getBits(1) == 0)
      n++;
    return n;
  }

  public final int gammaDecode()
  {
    int nb = 0;
    while (getBits(1) == 0)
      nb++;
    if (nb == 0)
      return 1;
    return (1 << nb) | getBits(nb);
  }

  public final int deltaDecode()
  {
    int nb = gammaDecode() - 1;
    if (nb == 0)
      return 1;
    return (1 << nb) | getBits(nb);
  }

  public final int byteDecode()
  {
    int res = 0;
    int shift = 0;
    int curr;
    do
    {
      curr = getBits(8);
      res |= (curr & 127) << shift;
      shift += 7;
    } while ((curr & 128) != 0);
    return res;
  }

  /**
   * Reads utfLen bytes of modified UTF-8 into the container.
   */
  public void decodeChars(int utfLen, CACont into)
  {
    into.ensureCapacity(utfLen);
    char[] a = into.a;
    int n = 0;
    for (int i = 0; i < utfLen; )
    {
      int c = getBits(8);
      i++;
      if ((c & 0x80) == 0)
        a[n++] = (char)c;
      else if ((c & 0xe0) == 0xc0)
      {
        int c2 = getBits(8);
        i++;
        a[n++] = (char)(((c & 0x1f) << 6) | (c2 & 0x3f));
      }
      else
      {
        int c2 = getBits(8);
        int c3 = getBits(8);
        i += 2;
        a[n++] = (char)(((c & 0x0f) << 12) | ((c2 & 0x3f) << 6) | (c3 & 0x3f));
      }
    }
    into.len = n;
  }

  public char[] decodeChars(int utfLen)
  {
    CACont c = new CACont(utfLen + 1);
    decodeChars(utfLen, c);
    char[] ret = new char[c.len];
    System.arraycopy(c.a, 0, ret, 0, c.len);
    return ret;
  }

  /** Reads a UTF length and then the chars (the inverse of encodeChars(char[])). */
  public char[] decodeChars()
  {
    return decodeChars(getBits(32));
  }

  public String decodeUTF()
  {
    return new String(decodeChars());
  }

  // ---------------------------------------------------------------------- I/O

  /** Bytes taken by the serialised form, header included. */
  public int getWBytes()
  {
    return 4 + 4 * ((size() + 31) >>> 5);
  }

  /**
   * Appends the serialised form (header and padded units) to dest.
   */
  public void write(BitBuffer dest)
  {
    int len = size();
    dest.putBits(len - 1, 32);
    int nUnits = (len + 31) >>> 5;
    dest.ensureCapacity(dest.currUnit + nUnits + 2);
    for (int i = 0; i < nUnits; i++)
    {
      int u = this.bits[i];
      if (i == this.currUnit && this.currBit > 0)
        u &= -1 << (32 - this.currBit);
      dest.putBits(u, 32);
    }
  }

  public void write(DataOutput dout) throws IOException
  {
    write(dout, true);
  }

  /**
   * Layout is an int header of length() - 1, then the units padded to whole ints.
   * Data written without the header cannot be read back by read(DataInput).
   */
  public void write(DataOutput dout, boolean writeLength) throws IOException
  {
    int len = size();
    if (writeLength)
      dout.writeInt(len - 1);
    int nUnits = (len + 31) >>> 5;
    byte[] out = new byte[nUnits * 4];
    for (int i = 0, j = 0; i < nUnits; i++)
    {
      int u = this.bits[i];
      if (i == this.currUnit && this.currBit > 0)
        u &= -1 << (32 - this.currBit);
      out[j++] = (byte)(u >>> 24);
      out[j++] = (byte)(u >>> 16);
      out[j++] = (byte)(u >>> 8);
      out[j++] = (byte)u;
    }
    dout.write(out, 0, out.length);
  }

  public void read(DataInput din) throws IOException
  {
    int len = din.readInt() + 1;
    int nUnits = (len + 31) >>> 5;
    if (this.bits == null || this.bits.length < nUnits + 2)
      this.bits = new int[nUnits + 2];
    byte[] in = new byte[nUnits * 4];
    din.readFully(in, 0, in.length);
    for (int i = 0, j = 0; i < nUnits; i++)
      this.bits[i] = ((in[j++] & 0xff) << 24) | ((in[j++] & 0xff) << 16)
        | ((in[j++] & 0xff) << 8) | (in[j++] & 0xff);
    this.currUnit = len >>> 5;
    this.currBit = len & 31;
    this.head = 0;
  }

  public String toString()
  {
    StringBuffer b = new StringBuffer(size());
    for (int i = 0; i < size(); i++)
      b.append(test(i) ? '1' : '0');
    return b.toString();
  }

  /** The data, 32 bits a unit, most significant bit first. */
  int[] bits;
  /** Index of the unit being written. */
  int currUnit = 0;
  /** Number of bits used in the unit being written. */
  int currBit = 0;
  /** Read position, in bits. */
  protected int head = 0;
}
