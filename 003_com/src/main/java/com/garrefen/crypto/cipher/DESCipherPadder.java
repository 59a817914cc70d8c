package com.garrefen.crypto.cipher;

/**
 * Padder for the DES and triple DES transformations, which do no padding
 * of their own: the data is padded to a whole number of blocks with 1 to
 * blockSize bytes, each holding the number of bytes added (the PKCS#5
 * scheme), and unpadding removes as many bytes as the last one tells.
 */
public class DESCipherPadder implements ICipherPadder {

    public static final String code_id = "$Id: DESCipherPadder.java,v 1.1 2026/12/17 devuser Exp $";

    private final int _blockSize;

    public DESCipherPadder(int blockSize) {
        _blockSize = blockSize;
    }

    public byte[] getOutputBuffer(byte[] data) {
        return new byte[paddedLength(data)];
    }

    public byte[] padData(byte[] data) {
        int length = (data != null) ? data.length : 0;
        byte[] padded = new byte[paddedLength(data)];
        if (length > 0) {
            System.arraycopy(data, 0, padded, 0, length);
        }
        byte pad = (byte) (padded.length - length);
        for (int i = length; i < padded.length; i++) {
            padded[i] = pad;
        }
        return padded;
    }

    /**
     * Removes the padding; data whose last byte is no valid pad count is
     * returned with its length unchanged.
     */
    public byte[] unpadData(byte[] data, int length) {
        int pad = (length > 0) ? (data[length - 1] & 0xff) : 0;
        int plain = (pad >= 1 && pad <= _blockSize && pad <= length) ? length - pad : length;
        byte[] out = new byte[plain];
        System.arraycopy(data, 0, out, 0, plain);
        return out;
    }

    private int paddedLength(byte[] data) {
        int length = (data != null) ? data.length : 0;
        return (length / _blockSize + 1) * _blockSize;
    }

    public String toString() {
        return "DESCipherPadder(" + _blockSize + ")";
    }
}
