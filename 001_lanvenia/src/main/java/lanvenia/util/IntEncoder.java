/*
 * Lets callers drive either encoding buffer through one type: move its position with tell, seek,
 * skip and reset, encode or decode values, and move its contents to and from a data stream.
 */
package lanvenia.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The operations shared by the integer encoding buffers (BitBuffer, BABuffer).
 */
public interface IntEncoder
{
  public int length();
  public void clear();
  public int tell();
  public void seek(int pos);
  public void skip(int n);
  public void reset();
  public int directEncode(int n, int nBits);
  public int directDecode(int nBits);
  public int byteEncode(int n);
  public void write(DataOutput o) throws IOException;
  public void write(DataOutput o, boolean writeLength) throws IOException;
  public void read(DataInput in) throws IOException;
}
