package com.garrefen.crypto.cipher;

/**
 * The padder of the first password-based DES encryption: the data is
 * filled up to a whole block with spaces, but Cipher hands the cipher only
 * the caller's length, so the PBE transformation adds its own PKCS#5
 * padding; unpadding keeps the bytes the cipher wrote.
 */
public class OldPBEDESCipherPadder implements ICipherPadder {

    public static final String code_id = "$Id: OldPBEDESCipherPadder.java,v 1.1 2026/12/17 devuser Exp $";

    private static final byte PAD_CHAR = (byte) ' ';

    private final int _blockSize;

    public OldPBEDESCipherPadder(int blockSize) {
        _blockSize = blockSize;
    }

    public byte[] getOutputBuffer(byte[] data) {
        int length = (data != null) ? data.length : 0;
        return new byte[(length / _blockSize + 1) * _blockSize];
    }

    public byte[] padData(byte[] data) {
        int length = (data != null) ? data.length : 0;
        int padded = ((length + _blockSize - 1) / _blockSize) * _blockSize;
        byte[] out = new byte[padded];
        if (length > 0) {
            System.arraycopy(data, 0, out, 0, length);
        }
        for (int i = length; i < padded; i++) {
            out[i] = PAD_CHAR;
        }
        return out;
    }

    public byte[] unpadData(byte[] data, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, 0, out, 0, length);
        return out;
    }
}
