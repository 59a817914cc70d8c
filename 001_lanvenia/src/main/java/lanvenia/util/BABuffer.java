package lanvenia.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class BABuffer implements Cloneable, IntEncoder
{
  /**
   * True for any multiple of 8, including 0.
   */
  protected static final boolean zeroMod8(int n)
  {
    return ( ( n & 7)==0 );
  }

  public BABuffer()
  {
    this(64); // default of 64 units
  }

  public BABuffer(int nUnits)
  {
    if (nUnits < 0)
      throw new NegativeArraySizeException(Integer.toString(nUnits));
    // One extra unit beyond nUnits is allocated.
    this.units = new byte[nUnits + 1];
  }

  public BABuffer(DataInput di) throws IOException
  {
    read(di);
  }

  public Object clone()
  {
    BABuffer result = null;
    try
    {
      result = (BABuffer)super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError();
    }
    // Deep copy, so writes to the clone do not reach the original.
    result.units = units.clone();
    return result;
  }

  // Construct a buffer that references (not copy) the same data as the
  // input buffer.
  // Note that if the input b is appended to, the new buffer will not confuse
  // them. But if the new buffer is appended to, it will happily reference (and
  // overwrite) the shared buffer!!!
  public static BABuffer share(BABuffer shared)
  {
    BABuffer b = new BABuffer(1);
    b.units = shared.units;
    b.currUnit = shared.currUnit;
    b.headUnit = shared.headUnit;
    return b;
  }

  /**
   * After this call units.length is greater than unitsRequired. Example: length 65 and 100
   * required grow to 130.
   */
  protected void ensureCapacity(int unitsRequired)
  {
    if (this.units.length <= unitsRequired)
    {
      // Grow to the larger of double the current size or the required
      // size plus one.
      int request = Math.max(2 * this.units.length, unitsRequired + 1);
      byte[] newUnits = new byte[request];
      System.arraycopy(this.units, 0, newUnits, 0, this.units.length);
      this.units = newUnits;
    }
  }

  // return number of encoded units (not bytes!) for the current doc (or the 
  // length of data contained in the buffer before clear is called)
  public int getUnitIndex()
  {
    return this.currUnit;
  }
  public int length()
  {
    return this.currUnit * 8;
  }


  /**
   * Only the positions reset; the bytes are left in place.
   */
  public final void clear()
  {
    this.headUnit = 0;
    this.currUnit = 0;
  }

  // Skip n units on the read side.
  public void skip(int n) throws UnsupportedOperationException
  {
    this.headUnit += n;
  }

  public void seek(int i)
  {
    this.headUnit = i;
  }
  public int tell()
  {
    return this.headUnit;
  }
  public void reset()
  {
    this.headUnit = 0;
  }

  /**
   * Big-endian, written at currUnit with no capacity check, so the caller must ensure room.
   * Example: 0x01020304 with 32 bits writes 01 02 03 04. Sizes not listed write nothing but still
   * return nBits.
   */
  public final int directEncode(int n, int nBits) throws UnsupportedOperationException
  {
    if (!this.zeroMod8(nBits))
      throw new UnsupportedOperationException("nBits must be 0 mod 8: " + nBits);
    switch(nBits)
    {
      case 8:
        this.units[this.currUnit++] = (byte)(n & 0xff);
        break;
      case 16:
        this.units[this.currUnit++] = (byte)((n >>> 8) & 0xff);
        this.units[this.currUnit++] = (byte)(n         & 0xff);
        break;
      case 24:
        this.units[this.currUnit++] = (byte)((n >>> 16) & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 8)  & 0xff);
        this.units[this.currUnit++] = (byte)( n         & 0xff);
        break;
      case 32:
        this.units[this.currUnit++] = (byte)((n >>> 24)  & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 16) & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 8) & 0xff);
        this.units[this.currUnit++] = (byte)( n & 0xff);
        break;
    }
    return nBits;
  }

  // Same version as above, but for longs
  public int directEncode(long n, int nBits) throws UnsupportedOperationException
  {
    if (!this.zeroMod8(nBits))
      throw new UnsupportedOperationException("nBits must be 0 mod 8: " + nBits);
    switch(nBits)
    {
      case 8:
        this.units[this.currUnit++] = (byte)(n & 0xff);
        break;
      case 16:
        this.units[this.currUnit++] = (byte)((n >>> 8)  & 0xff);
        this.units[this.currUnit++] = (byte)( n         & 0xff);
        break;
      case 24:
        this.units[this.currUnit++] = (byte)((n >>> 16) & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 8)  & 0xff);
        this.units[this.currUnit++] = (byte)( n         & 0xff);
        break;
      case 32:
        this.units[this.currUnit++] = (byte)((n >>> 24)  & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 16) & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 8) & 0xff);
        this.units[this.currUnit++] = (byte)( n & 0xff);
        break;
      case 40:
        this.units[this.currUnit++] = (byte)((n >>> 32)  & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 24)  & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 16) & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 8) & 0xff);
        this.units[this.currUnit++] = (byte)(n & 0xff);
        break;
      case 48:
        this.units[this.currUnit++] = (byte)((n >>> 40) & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 32)  & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 24)  & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 16) & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 8) & 0xff);
        this.units[this.currUnit++] = (byte)(n & 0xff);
        break;
      case 56:
        this.units[this.currUnit++] = (byte)((n >>> 48) & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 40) & 0xff);
        this.units[this.currUnit++] = (byte)(((n >>> 32) & 0xff));
        this.units[this.currUnit++] = (byte)((n >>> 24)  & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 16) & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 8) & 0xff);
        this.units[this.currUnit++] = (byte)(n & 0xff);
        break;
      case 64:
        this.units[this.currUnit++] = (byte)((n >>> 56) & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 48) & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 40) & 0xff);
        this.units[this.currUnit++] = (byte)(((n >>> 32) & 0xff));
        this.units[this.currUnit++] = (byte)((n >>> 24) & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 16) & 0xff);
        this.units[this.currUnit++] = (byte)((n >>> 8) & 0xff);
        this.units[this.currUnit++] = (byte)(n & 0xff);
        break;
    }
    return nBits;
  }



  /**
   * Reads at currUnit and advances it, not headUnit. Bytes are masked so they do not sign-extend;
   * a 32-bit value can come back negative.
   */
  public final int directDecode(int nBits)
  {
    if (!this.zeroMod8(nBits))
      throw new UnsupportedOperationException("nBits must be 0 mod 8: " + nBits);
    int ret = 0;
    switch(nBits)
    {
      case 8:
        ret = this.units[this.currUnit++] & 0xff;
        break;
      case 16:
        ret = ( ( (this.units[this.currUnit++] & 0xff) << 8 ) |
                ( (this.units[this.currUnit++] & 0xff)      ) );
        break;
      case 24:
        ret = ( ( (this.units[this.currUnit++] & 0xff) << 16 ) |
                ( (this.units[this.currUnit++] & 0xff) << 8 )  |
                ( (this.units[this.currUnit++] & 0xff)      ) );
        break;
      case 32:
        ret = ( ( (this.units[this.currUnit++] & 0xff) << 24 ) |
                ( (this.units[this.currUnit++] & 0xff) << 16 ) |
                ( (this.units[this.currUnit++] & 0xff) << 8 )  |
                ( (this.units[this.currUnit++] & 0xff)      ) );
        break;
    }
    return ret;
  }


  // Use 7 of 8 bits for an integer. The 8th bit of a byte indicates whether
  // there is more to be decoded.
  public final int byteEncode(int n)
  {
    int nBits = 0;

    // Enough to encode len, and maybe end delimiter
    ensureCapacity(this.currUnit + 5);
    do
    {
      byte curr = (byte)(n & 127);
      if (n > 127)
        curr = (byte)(curr | 128);
      this.units[this.currUnit++] = curr;
      n = n >>> 7;
      nBits += 8;
    } while (n > 0);
    return nBits;
  }
  /**
   * Reads at headUnit, the inverse of byteEncode.
   */
  public final int byteDecode()
  {
    byte curr = (byte)128; // only so the while{} test is true
    int res = 0;
    int shift = 0;
    while ((curr & 128) != 0)
    {
      curr = this.units[headUnit++];
      res |= (curr & 127) << shift;
      shift += 7;
    }
    return res;
  }


  // Append already coded data from b to this buffer
  public final void append(BABuffer b)
  {
    // Copies the unread range [headUnit, currUnit) of b without advancing b's headUnit.
    int n = b.currUnit - b.headUnit;
    ensureCapacity(this.currUnit + n);
    System.arraycopy(b.units, b.headUnit, this.units, this.currUnit, n);
    this.currUnit += n;
  }

  // Same as above, but only copies n bits (must be 0 mod 8)
  public void copyNBitsFrom(BABuffer b, int n)
  {
    // Unlike copyNBytesFrom, b's headUnit is not advanced. Example: n 24 copies 3 bytes.
    if (!this.zeroMod8(n))
      throw new UnsupportedOperationException("n must be 0 mod 8: " + n);
    n = n / 8;
    ensureCapacity(this.currUnit + n);
    System.arraycopy(b.units, b.headUnit, this.units, this.currUnit, n);
    this.currUnit += n;
  }

  // Same as above, but takes bytes instead of bits
  public final void copyNBytesFrom(BABuffer b, int n)
  {
    ensureCapacity(this.currUnit + n);
    System.arraycopy(b.units, b.headUnit, this.units, this.currUnit, n);
    b.headUnit += n; // for chaining reads
    this.currUnit += n;
  }

  public int getNBytes()
  {
    // Rounds up to a multiple of 4. Example: 5 units give 8, and 0 gives 0.
    int n = this.currUnit % 4;
    if (n == 0)
      return this.currUnit;
    else
      return (this.currUnit + 4 - n);
  }

  public void write(BitBuffer b)
  {
    // copy data from this over to b, packing 4 bytes per int
    // first write the last bit available
    int nWrite = getNBytes();
    // If this = 0, this is -1
    int lastBitIndex = (this.currUnit * 8) - 1;
    ensureCapacity(nWrite);
    b.ensureCapacity(b.currUnit + 1 + (nWrite / 4));

    b.bits[b.currUnit] = 0;
    b.directEncode(lastBitIndex, 32);

    if (lastBitIndex == -1) return;

    // Packs four bytes per int, big-endian; ensureCapacity(nWrite) above keeps the padded reads
    // inside units.
    for (int i = 0; i < nWrite; )
    {
      b.bits[b.currUnit++] =
        (((int)this.units[i++] & 255) << 24) |
        (((int)this.units[i++] & 255) << 16) |
        (((int)this.units[i++] & 255) <<  8) |
         ((int)this.units[i++] & 255);
    }
  }



  public void write(DataOutput dout) throws IOException
  {
    write(dout, true);
  }

  /**
   * Layout is an int header of currUnit * 8 - 1, then the units padded to whole ints. Data written
   * without the header cannot be read back by read(DataInput).
   */
  public void write(DataOutput dout, boolean writeLength) throws IOException
  {
    // The length prefix may be omitted when the caller records it elsewhere.
    int lastBitIndex = (this.currUnit * 8) - 1;
    if (writeLength)
      dout.writeInt(lastBitIndex); // note: not maxidx + 1
    if (lastBitIndex == -1) return;
    int nWrite = getNBytes();
    ensureCapacity(nWrite);
    dout.write(this.units, 0, nWrite);
    return;
  }

  public void read(DataInput din) throws IOException
  {
    // Example: a header of 39 gives 5 units, read as 8 padded bytes. A header of -1 reads no data.
    int lastBit = din.readInt() + 1;
    int nBytes  = lastBit / 8;
    int nOver   = nBytes  % 4;
    this.currUnit = nBytes;
    this.headUnit = 0;
    if (nOver != 0)
      nBytes += (4 - nOver); // data on disk is padded to whole ints

    // An existing array is reused when large enough; currUnit counts only the unpadded units.
    if (this.units == null || this.units.length < nBytes)
      this.units = new byte[nBytes];
    if (lastBit == 0) return;
    din.readFully(this.units, 0, nBytes);
  }

  /**
   * Example: 0x85 gives "1000|0101 (5)".
   */
  protected static String byteToBinaryString(byte n)
  {
    byte save = n;
    StringBuffer b = new StringBuffer(8);
    for (int i = 0; i < 8; i++)
    {
      if (i == 4) b.append("|");
      int isSign = n & 0x80;
      if (isSign != 0)
        b.append("1");
      else
        b.append("0");
      n <<= 1;
    }
    b.append(" (" + (save & 0x7f) + ")");
    return b.toString();
  }
  public String toActualString()
  {
    StringBuffer b = new StringBuffer(this.currUnit * 8);
    for (int i = 0; i < this.currUnit; i++)
    {
      if (i > 0)
        b.append('\n');
      if (i < 10)
        b.append("   ");
      else if (i < 100)
        b.append("  ");
      else if (i < 1000)
        b.append(" ");
      // One line per written unit, with the index right-aligned to width 4 below 1000.
      b.append(i + " " + byteToBinaryString(this.units[i]));
    }
    return b.toString();
  }


  protected byte[] units;
  /**
   * End of written data; directDecode also reads from here.
   */
  protected int currUnit = 0;
  protected int headUnit = 0; // for reading from this
}
