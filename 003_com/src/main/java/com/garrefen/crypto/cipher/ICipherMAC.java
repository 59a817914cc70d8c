package com.garrefen.crypto.cipher;

/**
 * A message authentication code (digest) over byte arrays.
 */
public interface ICipherMAC {

    /** length of the code in bytes */
    public int getLength();

    public void reset();

    public void update(byte[] input, int offset, int length);

    public byte[] doFinal();

    public byte[] doFinal(byte[] input, int offset, int length);

    /**
     * True when mac is the code of input.
     */
    public boolean equals(byte[] input, byte[] mac);
}
