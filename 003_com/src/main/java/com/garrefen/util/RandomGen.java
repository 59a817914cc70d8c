/*
 * Wraps one shared java.util.Random in static methods that return boxed values, so every caller in
 * the process draws from the same sequence.
 */
package com.garrefen.util;

import java.util.Random;

/**
 * A class that provides static access to a random number generator.
 */
public class RandomGen {
    //--------------------------------------------------------------------
    //
    // SYMBOLIC CONSTANTS
    //
    //--------------------------------------------------------------------
    
    public static final String code_id =
        "$Id: RandomGen.java,v 1.5 2008/11/05 21:58:58 dev0001 Exp $"; //$NON-NLS-1$

    
    //--------------------------------------------------------------------
    //
    // FIELDS
    //
    //--------------------------------------------------------------------

    private static Random _r = new Random();
    
    
    //--------------------------------------------------------------------
    //
    // METHODS
    //
    //--------------------------------------------------------------------
    
    static public Boolean nextBoolean() {
        
        return _r.nextBoolean();
    }
    
    /**
     * Fills the caller's array in place, replacing every byte it holds; a zero-length array is
     * left unchanged.
     */
    static public void nextBytes( byte[] bytes ) {
        
        _r.nextBytes(bytes);
    }
    
    static public Double nextDouble() {
        
        // The value lies in the range 0.0 inclusive to 1.0 exclusive.
        return new Double(_r.nextDouble());
    }
    
    static public Float nextFloat() {
        
        return new Float(_r.nextFloat());
    }
    
    static public Double nextGaussian() {
        
        // Values follow a normal distribution with mean 0 and standard deviation 1.
        return new Double(_r.nextGaussian());
    }
    
    static public Integer nextInt() {
        
        return new Integer(_r.nextInt());
    }
    
    static public Integer nextInt( Integer n ) {
        
        // The result lies from 0 to n minus 1, so n of 6 gives 0 through 5; n must be positive or
        // Random throws IllegalArgumentException.
        return new Integer(_r.nextInt(n.intValue()));
    }
    
    static public Long nextLong() {
        
        return new Long(_r.nextLong());
    }
    
    static public void setSeed( Long seed ) {
        
        // Reseeding the shared generator changes the sequence for every caller; the same seed then
        // repeats the same values.
        _r.setSeed(seed.longValue());
    }
    
}
