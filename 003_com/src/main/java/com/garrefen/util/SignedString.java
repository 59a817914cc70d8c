/*
 * Wraps a string with a keyed MAC so it can be passed as text and checked later. setKey must run
 * first to build the keyed Mac; setData encodes the text as UTF-8, compresses it with
 * Util.gzipCompress and signs the compressed bytes. toString packs three length fields, the
 * payload and the MAC into one string through Base64.encode, and fromString unpacks such a string,
 * verifies the MAC before decompressing, then stores the text through setData so the object ends
 * up signing the decoded value. The main method runs round trips of this class and of
 * EncryptedData.
 */
package com.garrefen.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs and verifies strings using a symmetric (HMAC) key.
 * Maintains the compressed payload, its MAC and the keyed MAC instance.
 */

public class SignedString
{
    /**
     * Compressed payload that the MAC covers; stays null until setData runs, and toString needs it
     * set.
     */
    byte[] _data;
    public static final String code_id =
        "$Id: SignedString.java,v 1.3 2009/03/06 20:01:16 devuser Exp $";
    byte[] _generatedMAC;
    Mac    _mac;
    /**
     * Byte length of the UTF-8 text before compression, written as the second header field.
     */
    int    _uncompressedLength;

    /**
     * HMAC constructor. The MAC is computed over the compressed user data.
     */
    public SignedString(String data, byte[] key)
        throws GarrefenException
    {
        try {
            // The key is set before the data because setData signs with _mac.
            setKey(key);
            if (data != null) {
                setData(data);
            }
        } catch (InvalidKeyException ek) {
            // Checked crypto and I/O failures become InternalError; only GarrefenException passes
            // through as declared.
            throw new InternalError(ek);
        } catch (NoSuchAlgorithmException en) {
            throw new InternalError(en);
        } catch (UnsupportedEncodingException eu) {
            throw new InternalError(eu);
        } catch (java.io.IOException ei) {
            throw new InternalError(ei);
        }
    }

    public void setKey(byte[] secretKey)
        throws InvalidKeyException,NoSuchAlgorithmException,GarrefenException
    {
        // Keys longer than 20 bytes are truncated to 20 bytes.
        SecretKeySpec sk;
        // A null key fails here on length. For example, a 32-byte key keeps bytes 0 to 19, while a
        // 16-byte key is used whole.
        if (secretKey.length > 20) {
            byte[] truncatedKey = new byte[20];
            System.arraycopy(secretKey, 0, truncatedKey, 0, truncatedKey.length);
            sk = CryptoUtil.getSecretKeySpec(truncatedKey);
        }
        else
            sk = CryptoUtil.getSecretKeySpec(secretKey);

        _mac = CryptoUtil.getMacInstance();
        // Initializing binds the key; each later doFinal call resets the Mac, so it can sign or
        // verify again.
        _mac.init(sk);
    }

    // _data holds the compressed payload; the serialized form is:
    // byte[0-3] = total length
    // byte[4-7] = uncompressed length
    // byte[8-11] = compressed payload length
    // byte[12...] = compressed payload
    // followed by the MAC

    // When reading, a compressed payload length of zero means the payload
    // is stored uncompressed with the uncompressed length.

    public void setData(String data)
         throws UnsupportedEncodingException, GarrefenException
    {
        // The length is taken from the encoded bytes, not the string, so a character encoded in
        // two UTF-8 bytes counts as two.
        byte[] unpackedData = data.getBytes("UTF8");
        _uncompressedLength = unpackedData.length;
        _data = Util.gzipCompress(unpackedData);
        // The MAC is computed over the compressed bytes, matching what fromString checks before it
        // decompresses.
        _generatedMAC = _mac.doFinal(_data);
    }

    public String toString()
    {
        // The 12 is the three four-byte int headers; a 24-byte payload with a 20-byte MAC gives 12
        // + 24 + 20 = 56, the count the first field holds.
        int totalLength = 12 + _data.length + _generatedMAC.length;

        ByteArrayOutputStream outBytes = new ByteArrayOutputStream(totalLength);
        DataOutputStream outStream = new DataOutputStream(outBytes);
        try {
            outStream.writeInt(totalLength);
            outStream.writeInt(_uncompressedLength);
            outStream.writeInt(_data.length);
            outStream.write(_data);
            outStream.write(_generatedMAC);
            outStream.flush();

            return Base64.encode(outBytes.toByteArray());
        } catch (java.io.IOException ex) {
            //Should never happen
            return null;
        }
    }

    public String fromString(String inString) throws GarrefenException
    {
        byte[] inBuf = Base64.decode(inString);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(inBuf));
        try {
            int totalLength = in.readInt();
            // The first field must equal the decoded byte count, so truncated or padded input is
            // rejected before any other field is used.
            if (totalLength != inBuf.length)
                throw new GarrefenException("Signed buffer length did not match");
            int uncompressedLength = in.readInt();
            int compressedLength = in.readInt();
            boolean isCompressed = true;
            if (compressedLength == 0) {
                // payload is stored uncompressed
                compressedLength = uncompressedLength;
                isCompressed = false;
            }
            // The payload must fit after the 12 header bytes, and whatever follows it is taken as
            // the MAC; with a total of 56 and a payload of 24, the MAC is 56 - 12 - 24 = 20 bytes.
            if (compressedLength < 0 || compressedLength > totalLength - 4 - 4 - 4)
                throw new GarrefenException("Signed buffer payload length did not match");
            byte[] data = new byte[compressedLength];
            byte[] mac = new byte[totalLength - 4 - 4 - 4 - compressedLength];
            in.readFully(data);
            in.readFully(mac);

            // MessageDigest.isEqual compares the full arrays, so a MAC of the wrong length also
            // fails; decompression happens only after this check passes.
            byte[] generatedMac = _mac.doFinal(data);
            if (!MessageDigest.isEqual(mac,generatedMac))
                throw new GarrefenException("Signed buffer MAC did not match");

            if (isCompressed)
                data = Util.gzipDecompress(data,uncompressedLength);
            // In the uncompressed case data already has that length, so this check only matters
            // after gzipDecompress.
            if (uncompressedLength != data.length)
                throw new GarrefenException("Uncompressed buffer length did not match");

            String userData = new String(data,"UTF8");
            // Re-signs the decoded text with this object's key, so a later toString yields the
            // compressed form even if the input was stored uncompressed.
            setData(userData);
            return userData;
        } catch (java.io.IOException ex) {
            // A buffer too short for its header values fails readFully and is reported as a
            // GarrefenException.
            throw new GarrefenException(ex);
        }
    }

    /** Test/example main */
    public static void main(String [] args)
        throws Exception
    {
        println("\n");
        println("First, try something loaded by the default class loader");
        println("that needs to use configured JCE providers....");
        println("\n");
        String testString = "test";
        // getBytes() here uses the platform default charset to form the key bytes.
        byte[] testKey = testString.getBytes();
        SignedString ss = new SignedString(testString,testKey);
        String s = ss.toString();
        // The decoded text is re-signed under the same key and the two encoded strings are
        // compared.
        SignedString ss2 = new SignedString(ss.fromString(s),testKey);
        String s2 = ss2.toString();

        if (!s.equals(s2)) {
            String msg = "First SignedString round-trip failed!  "+
                         "Input '" + s + "' does not match output '" + s2 + "'";
            throw new Exception(msg);
        }


        println("\n");
        println("Next, try EncryptedData, since the Cipher that it needs");
        println("will have to be loaded using a parentless class loader");
        println("and also needs to use configured JCE providers.....");
        println("\n");


        EncryptedData ed = new EncryptedData(testString);
        String eds = ed.toString();
        EncryptedData ed2 = new EncryptedData();
        ed2.fromString(eds);
        String eds2 = ed2.toString();

        if (!eds.equals(eds2)) {
            String msg = "EncryptedData round-trip failed!  "+
                         "Input '" + eds + "' does not match output '" + eds2 + "'";
            throw new Exception(msg);
        }


        println("\n");
        println("Next, try EncryptedData with an XML string");
        println("\n");


        String testXml = "<ServerRepository>\n <!--  name='LocalFiles'-->\n <DataStore name='/garrefen/home/jdoe/bug/garrefen/export/pipeline' createDate='1031588784630' class='com.garrefen.repository.LocalFiles' file='/garrefen/home/jdoe/bug/garrefen/export/pipeline'>\n <MemberObjectGroups>\n <ObjectRef type='ObjectGroup' id='#ID#Top' name='Top'/>\n </MemberObjectGroups>\n </DataStore>\n </ServerRepository>\n";
        EncryptedData edXml = new EncryptedData(testXml);
        String esXml = edXml.toString();

        println("esXml=" + esXml);

        EncryptedData edXml2 = new EncryptedData();
        edXml2.fromString(esXml);
        String esXml2 = edXml2.toString();

        if (!esXml.equals(esXml2)) {
            String msg = "EncryptedData round-trip failed!  "+
                         "Input '" + esXml + "' does not match output '" + esXml2 + "'";
            throw new Exception(msg);
        }


        String testXml2 = edXml2.decryptToString();

        println("testXml2=" + testXml2);

        if (!testXml.equals(testXml2)) {
            String msg = "EncryptedData round-trip failed!  "+
                         "Input '" + testXml + "' does not match output '" + testXml2 + "'";
            throw new Exception(msg);
        }


        // Writes edXml's string form to bootstrap.xml in the working directory and reads it back
        // through a file URL, checking that the string survives a file round trip.
        File f = new File("bootstrap.xml");
        Util.writeFile(f, edXml.toString());
        byte[] b64Bytes = Util.readURLBytes(f.toURL());
        String b64Xml = new String(b64Bytes);

        EncryptedData edXml3 = new EncryptedData();
        edXml3.fromString(b64Xml);
        String testXml3 = edXml3.decryptToString();

        println("testXml3=" + testXml3);

        if (!testXml.equals(testXml3)) {
            String msg = "EncryptedData round-trip failed!  "+
                         "Input '" + testXml + "' does not match output '" + testXml3 + "'";
            throw new Exception(msg);
        }


        println("\n");
        println("Finally, try the first thing again to make sure ");
        println("that it can still use configured JCE providers.");
        println("(It'll probably need to re-insert the JCE providers");
        println("in order to overcome class incompatibility problems.)");
        println("\n");


        SignedString ss3 = new SignedString(testString,testKey);
        String s3 = ss3.toString();
        // Decoding uses the earlier ss object, which was keyed with the same bytes, so the MAC
        // check passes.
        SignedString ss4 = new SignedString(ss.fromString(s3),testKey);
        String s4 = ss4.toString();

        if (!s3.equals(s4)) {
            String msg = "Second SignedString round-trip failed!  "+
                         "Input '" + s3 + "' does not match output '" + s4 + "'";
            throw new Exception(msg);
        }
    }

    public static void println(Object o)
    {
        Util.println(o);
    }

}
