/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */

package org.openspml.v2.msg.spml;

import org.openspml.v2.util.EnumeratedType;

/** How a modification applies its values. */
public class ModificationMode extends EnumeratedType {

    public static final ModificationMode ADD = new ModificationMode("add");
    public static final ModificationMode DELETE = new ModificationMode("delete");
    public static final ModificationMode REPLACE = new ModificationMode("replace");

    private ModificationMode(String token) {
        super(token);
    }
}
