/*
 * Decodes URL-encoded text, turning '+' into a space and each run of consecutive %xy escapes into
 * bytes that are read as UTF-8. The bytes of a run are collected first and handed to makeString,
 * which feeds them through a ByteToCharUTF8 converter. That converter checks lead and continuation
 * bit patterns and builds one char per 1-3 byte sequence and a surrogate pair per 4-byte sequence.
 * It holds incomplete trailing bytes so that flush can report them. Malformed or truncated UTF-8
 * cuts the decoded run short without an error, whereas bad hex or an incomplete escape raises
 * IllegalArgumentException.
 */
package com.garrefen.util;

import java.io.CharConversionException;

public class URLUTF8Decoder
{
  public static final String code_id = "$Id: URLUTF8Decoder.java,v 1.6 2008/11/05 21:58:58 kd229373 Exp $";

  public URLUTF8Decoder()
  {
      super();
  }
  
  //Decodes a URL encoded string, treating %xy escapes as UTF-8 bytes
  public static String decode(String s)
  {
        // Records whether any '+' or '%' was seen; if none was, the original string object is
        // returned unchanged.
        boolean needToChange = false;
        StringBuffer sb = new StringBuffer();
        int numChars = s.length();
        int i = 0;

        while (i < numChars) {
            char c = s.charAt(i);
            switch (c) {
            case '+':
                sb.append(' ');
                i++;
                needToChange = true;
                break;
            case '%':
                /*
                 * Starting with this instance of %, process all consecutive
                 * substrings of the form %xy. Each substring %xy will yield a
                 * byte. Convert all consecutive bytes obtained this way to
                 * characters according to UTF-8.
                 */

                try {
                    // Sized for the most escapes that fit in the rest of the string, three
                    // characters each; for "%41%42" at i = 0 that is 6/3 = 2 bytes.
                    byte[] bytes = new byte[(numChars-i)/3];
                    int pos = 0;

                    // Consumes %xy triples while at least two characters follow the current one
                    // and it is still '%'. For "%41%42" the loop reads 0x41 then 0x42 and leaves i
                    // at 6, and makeString then yields "AB".
                    while (((i+2) < numChars) && (c=='%')) {
                        // parseInt reads the two characters as base 16; a non-hex pair throws
                        // NumberFormatException, which is rewrapped below as
                        // IllegalArgumentException.
                        bytes[pos++] = (byte)Integer.parseInt(s.substring(i+1,i+3),16);
                        i+= 3;
                        if (i < numChars)
                            c = s.charAt(i);
                    }

                    /*
                     * A trailing, incomplete byte encoding such as
                     * "%x" will cause an exception to be thrown
                     */

                    if ((i < numChars) && (c=='%'))
                            throw new IllegalArgumentException(
                             "URLDecoder: Incomplete trailing escape (%) pattern");

                    // Only the first pos bytes were filled, so only those are converted even
                    // though the array may be longer.
                    sb.append(makeString(bytes, 0, pos));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException(
                     "URLDecoder: Illegal hex characters in escape (%) pattern - "
                     + e.getMessage());
                }
                needToChange = true;
                break;
            default:
                sb.append(c);
                i++;
                break;
            }
        }

        return (needToChange? sb.toString() : s);
    }
    
    //Converts the UTF-8 bytes to a string; conversion stops at the
    //first malformed sequence
    private static String makeString(byte[] bytes, int offset, int length) 
    {
        if (length < 0) throw new StringIndexOutOfBoundsException("length must be >= 0");
        if (offset < 0) throw new StringIndexOutOfBoundsException("offset must be >= 0");
    
        ByteToCharUTF8 btc = new ByteToCharUTF8();
        // ByteToCharUTF8 keeps the base getMaxCharsPerByte of 1, so estCount equals the byte
        // count. That is enough, since an n-byte sequence yields at most n chars (4 bytes give 2).
        int estCount = btc.getMaxCharsPerByte() * length;
        char[] value = new char[estCount];
        int count = 0;
            
        try {
              count = btc.convert(bytes, offset, offset + length, value, 0, estCount);
              // flush adds no chars; if convert left a partial sequence saved, flush throws into
              // the catch below.
              count += btc.flush(value, btc.nextCharIndex(), estCount);
        } catch (CharConversionException x) {
              // On a malformed or truncated sequence, nextCharIndex counts the chars written
              // before it, because output started at index 0; only that prefix is kept.
              count = btc.nextCharIndex();
        }
        
        // Trims to the converted length so that the String carries no unused trailing zero chars.
        if (count < estCount) {
              char[] trimValue = new char[count];
              System.arraycopy(value, 0, trimValue, 0, count);
              value = trimValue;
        }
        
        return new String(value);
    }
    
    /**
     * Base for byte-to-char converters; subclasses advance charOff and byteOff as they convert so
     * callers can read progress, and set badInputLength before throwing.
     */
    public static abstract class ByteToCharConverter {
      public ByteToCharConverter() {
        subMode = true;
      }
      
      public abstract int convert(byte input[], int start, int end, char output[], int outStart, int outEnd)
        throws CharConversionException;
    
      public abstract int flush(char output[], int outStart, int outEnd)
        throws CharConversionException;
    
      public abstract void reset();
      
      public int getMaxCharsPerByte()
      {
        return 1;
      }
    
      public int getBadInputLength()
      {
        return badInputLength;
      }
    
      public int nextCharIndex()
      {
        return charOff;
      }
      
      public int nextByteIndex()
      {
        return byteOff;
      }
      
      public void setSubstitutionMode(boolean flag)
      {
        subMode = flag;
      }
      
      public void setSubstitutionChars(char chars[])
        throws IllegalArgumentException
      {
        // The array is copied, so later changes by the caller have no effect; more chars than
        // getMaxCharsPerByte, which is 1 here, are rejected.
        if(chars.length > getMaxCharsPerByte())
          throw new IllegalArgumentException();
        subChars = new char[chars.length];
        System.arraycopy(chars, 0, subChars, 0, chars.length);
      }
    
        protected char subChars[] = {65533};
        protected int charOff;
        protected int byteOff;
        protected int badInputLength;
        protected boolean subMode;
    }
    
      public static class ByteToCharUTF8 extends ByteToCharConverter
      {
    
        public ByteToCharUTF8()
        {
          savedSize = 0;
          // At most three bytes are ever saved: the lead byte plus up to two following bytes of a
          // four-byte sequence that is cut off by the end of input.
          savedBytes = new byte[5];
        }
    
        public int flush(char output[], int outStart, int outEnd)
          throws CharConversionException
        {
          // Saved bytes mean the input ended inside a multi-byte sequence; they are dropped and
          // reported as an error. Otherwise both offsets reset to 0.
          if(savedSize != 0)
          {
            savedSize = 0;
            badInputLength = 0;
            throw new CharConversionException();
          } else
          {
            charOff = 0;
            byteOff = 0;
            return 0;
          }
        }
    
        public int convert(byte input[], int start, int end, char output[], int outStart, int outEnd)
          throws CharConversionException
        {
          char chars[] = new char[2];
          byte bytes[] = input;
          int begin = start;
          int limit = end;
          int adjust = 0;
          // prepend bytes left over from an incomplete sequence
          if(savedSize != 0)
          {
            // Joins the saved bytes and the new input into one buffer. adjust = -savedSize shifts
            // byteOff back so it no longer counts the prepended bytes when reported.
            bytes = new byte[(end - start) + savedSize];
            for(int n = 0; n < savedSize; n++)
              bytes[n] = savedBytes[n];
    
            System.arraycopy(input, start, bytes, savedSize, end - start);
            begin = 0;
            limit = bytes.length;
            adjust = -savedSize;
            savedSize = 0;
          }
          charOff = outStart;
          byteOff = begin;
          while(byteOff < limit) 
          {
            int seqStart = byteOff;
            // Masking with 255 turns the signed byte into a value from 0 to 255 before the bit
            // tests.
            int b1 = 255 & bytes[byteOff++];
            int charCount;
            // The lead byte picks the length: 0xxxxxxx one byte, 110xxxxx two, 1110xxxx three,
            // 11110xxx four. Any other lead, including a stray 10xxxxxx continuation byte, falls
            // to the final else.
            if((b1 & 128) == 0)
            {
              chars[0] = (char)b1;
              charCount = 1;
            } else
            if((b1 & 224) == 192)
            {
              // A sequence that runs past limit has its bytes saved for the next convert call
              // instead of failing here.
              if(byteOff >= limit)
              {
                savedSize = 1;
                savedBytes[0] = (byte)b1;
                break;
              }
              int b2 = 255 & bytes[byteOff++];
              // A continuation byte must match 10xxxxxx, that is (b & 192) == 128.
              if((b2 & 192) != 128)
              {
                badInputLength = 2;
                byteOff += adjust;
                throw new CharConversionException();
              }
              // Example: bytes 0xC3 0xA9 give (3 << 6) | 0x29 = 0xE9, one char.
              chars[0] = (char)((31 & b1) << 6 | 63 & b2);
              charCount = 1;
            } else
            if((b1 & 240) == 224)
            {
              if(byteOff + 1 >= limit)
              {
                savedBytes[0] = (byte)b1;
                if(byteOff >= limit)
                {
                  savedSize = 1;
                  break;
                }
                savedSize = 2;
                savedBytes[1] = bytes[byteOff++];
                break;
              }
              int b2 = 255 & bytes[byteOff++];
              int b3 = 255 & bytes[byteOff++];
              if((b2 & 192) != 128 || (b3 & 192) != 128)
              {
                badInputLength = 3;
                byteOff += adjust;
                throw new CharConversionException();
              }
              // Example: bytes 0xE2 0x82 0xAC give (2 << 12) | (2 << 6) | 0x2C = 0x20AC.
              chars[0] = (char)((15 & b1) << 12 | (63 & b2) << 6 | 63 & b3);
              charCount = 1;
            } else
            if((b1 & 248) == 240)
            {
              if(byteOff + 2 >= limit)
              {
                savedBytes[0] = (byte)b1;
                if(byteOff >= limit)
                {
                  savedSize = 1;
                  break;
                }
                if(byteOff + 1 >= limit)
                {
                  savedSize = 2;
                  savedBytes[1] = bytes[byteOff++];
                  break;
                }
                savedSize = 3;
                savedBytes[1] = bytes[byteOff++];
                savedBytes[2] = bytes[byteOff++];
                break;
              }
              int b2 = 255 & bytes[byteOff++];
              int b3 = 255 & bytes[byteOff++];
              int b4 = 255 & bytes[byteOff++];
              if((b2 & 192) != 128 || (b3 & 192) != 128 || (b4 & 192) != 128)
              {
                badInputLength = 4;
                byteOff += adjust;
                throw new CharConversionException();
              }
              // split the supplementary code point into a surrogate pair
              int offset = ((0x1c0000 & b1 << 18) | (258048 & b2 << 12) | (4032 & b3 << 6) | 63 & b4) - 0x10000;
              // Example: 0xF0 0x9F 0x98 0x80 is code point 0x1F600, so offset is 0xF600 = 62976,
              // and the halves are 55296 + 61 and 56320 + 512.
              chars[0] = (char)(55296 + offset / 1024);
              chars[1] = (char)(56320 + offset % 1024);
              charCount = 2;
            } else
            {
              badInputLength = 1;
              byteOff += adjust;
              throw new CharConversionException();
            }
            // When the output lacks room for the whole sequence, byteOff is rewound to the start
            // of that sequence before throwing, so no partial character is written.
            if(charOff + charCount > outEnd)
            {
              byteOff = seqStart;
              byteOff += adjust;
              throw new CharConversionException();
            }
            for(int n = 0; n < charCount; n++)
              output[charOff + n] = chars[n];
    
            charOff += charCount;
          }
          byteOff += adjust;
          // Returns the number of chars written in this call; bytes saved from an unfinished
          // sequence produce none yet.
          return charOff - outStart;
        }
    
    public void reset()
    {
      // Clears both offsets and discards any saved partial sequence.
      charOff = 0;
      byteOff = 0;
      savedSize = 0;
    }
    
    private byte savedBytes[];
    private int savedSize;
  }
}
