package com.garrefen.crypto.cipher;

/**
 * Pads data before a cipher encrypts it and removes the padding after it
 * decrypts.
 */
public interface ICipherPadder {

    /**
     * A buffer large enough for the encrypted form of the data.
     */
    public byte[] getOutputBuffer(byte[] data);

    /**
     * The data as it is handed to the cipher.
     */
    public byte[] padData(byte[] data);

    /**
     * The plain data of a decrypted buffer.
     *
     * @param data the decrypted buffer
     * @param length the number of bytes the cipher wrote into it
     */
    public byte[] unpadData(byte[] data, int length);
}
