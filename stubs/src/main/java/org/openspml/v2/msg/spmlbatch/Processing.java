/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */

package org.openspml.v2.msg.spmlbatch;

import org.openspml.v2.util.EnumeratedType;

/** Whether a batch runs its requests in order or in parallel. */
public class Processing extends EnumeratedType {

    public static final Processing SEQUENTIAL = new Processing("sequential");
    public static final Processing PARALLEL = new Processing("parallel");

    private Processing(String token) {
        super(token);
    }
}
