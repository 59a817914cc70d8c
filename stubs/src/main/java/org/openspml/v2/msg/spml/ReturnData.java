/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */

package org.openspml.v2.msg.spml;

import org.openspml.v2.util.EnumeratedType;

/** How much of an object a response returns. */
public class ReturnData extends EnumeratedType {

    public static final ReturnData IDENTIFIER = new ReturnData("identifier");
    public static final ReturnData DATA = new ReturnData("data");
    public static final ReturnData EVERYTHING = new ReturnData("everything");

    private ReturnData(String token) {
        super(token);
    }
}
