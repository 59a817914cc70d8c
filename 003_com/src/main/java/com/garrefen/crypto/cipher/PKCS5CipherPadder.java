package com.garrefen.crypto.cipher;

/**
 * Padder for transformations that pad with PKCS#5 themselves (AES, PBE):
 * the data goes to the cipher unchanged, the output buffer has room for the
 * padding block, and unpadding keeps the bytes the cipher wrote.
 */
public class PKCS5CipherPadder implements ICipherPadder {

    public static final String code_id = "$Id: PKCS5CipherPadder.java,v 1.1 2026/12/17 devuser Exp $";

    private final int _blockSize;

    public PKCS5CipherPadder(int blockSize) {
        _blockSize = blockSize;
    }

    public byte[] getOutputBuffer(byte[] data) {
        int length = (data != null) ? data.length : 0;
        return new byte[(length / _blockSize + 1) * _blockSize];
    }

    public byte[] padData(byte[] data) {
        return data;
    }

    public byte[] unpadData(byte[] data, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, 0, out, 0, length);
        return out;
    }

    public String toString() {
        return "PKCS5CipherPadder(" + _blockSize + ")";
    }
}
