package com.garrefen.util;

/**
 * Abstract class to define power function implementation.
 *
 */
public abstract class Power
{
    public static final String code_id = "$Id: Power.java,v 1.5 2008/11/05 21:58:58 builder Exp $" ;

    /** Define what multiplication is in templated class. */
    public abstract Object multiply( Object left, Object right ) ;

    /** Define what identity is in templated class. */
    public abstract Object identity( Object value ) ;
    
    /** Compute power function through recursion.
     *  Uses abstract functions for multiply and identity from
     *  templated class.
     */
    public Object power( Object b, int n )
    {
        // base case
        if ( n==0 ) return identity(b);

        
        /*
         * apply formula: b^n = b^n/2 * b^n/2 for n even
         *                b^n = b^n/2 * b^n/2 * b, 
         *                where n/2 means integer division (n-1)/2
         */
        Object c = power(b,n/2);
        // Squaring the half power keeps the recursion depth near log2(n). For example, power(b,5)
        // is computed as (b^2)^2 * b.
        c = multiply(c,c);
        if ( n%2==0 ) return c;
        // Odd n needs one extra factor of b. identity(b) receives the base so that an
        // implementation can build a unit of the same type.
        return multiply(c, b);
    }

    /** Power function for integers. */
    public static int power( int i, int n )
    {
        // base case
        if ( n==0 ) return 1;
 
        /*
         * apply formula: b^n = b^n/2 * b^n/2 for n even
         *                b^n = b^n/2 * b^n/2 * b, 
         *                where n/2 means integer division (n-1)/2
         */
        int c = power(i,n/2);
        // The result wraps on overflow without any error. For example power(2,31) gives
        // Integer.MIN_VALUE and power(2,32) gives 0. A negative n acts like |n|, so power(2,-3)
        // gives 8.
        c = c*c;
        if ( n%2==0 ) return c;
        return c*i;
    }
 
    /** Power function for longs. */
    public static long power( long l, int n )
    {
        // base case
        if ( n==0 ) return 1;

        /*
         * apply formula: b^n = b^n/2 * b^n/2 for n even
         *                b^n = b^n/2 * b^n/2 * b, 
         *                where n/2 means integer division (n-1)/2
         */
        long c = power(l,n/2);
        // Same wrap-around as the int version, at the 64-bit limit.
        c = c*c;
        if ( n%2==0 ) return c;
        return c*l;
    }

}
