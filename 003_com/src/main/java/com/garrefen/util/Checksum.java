/*
 * Prints Util.checksum of each command-line argument, one line per argument, in argument order.
 */
package com.garrefen.util;

public class Checksum {
    public static final String code_id = "$Id: Checksum.java,v 1.3 2009/03/06 20:01:16 devuser1 Exp $";

    public static void main(String[] args) throws Exception {
        for (int j = 0; j < args.length; j++) {
            System.out.println(Util.checksum(args[j]));
        }
    }
}
