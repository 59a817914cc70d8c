package com.garrefen.util;

/**
 * A Power subclass that computes integer powers.
 * 
 */
class IntPower
    extends Power
{
    /**
     * Returns the product of two Integer objects.
     *
     * @param left      One of the factors.
     * @param right     The other factor.
     *
     * @return The product of two integers.
     */
    public Object multiply( Object left,
                            Object right )
    {
        // Both arguments must be Integer or a ClassCastException is thrown. The product wraps
        // silently on overflow, so 65536 * 65536 gives 0.
        int l = ((Integer) left).intValue();
        int r = ((Integer) right).intValue();
        return new Integer( l * r );
    }
    
    /**
     * Returns an integer with value of 1.
     *
     * @param base
     *    The base to power.
     *
     * @return The identity element for multiplication.
     */
    public Object identity(    Object base )
    {
        // base is ignored. The result is always 1.
        return new Integer(1);
    }
}
