/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles;

import org.openspml.v2.util.xml.ObjectFactory;

/** Adds the DSML profile's elements (attributes, modifications, filters, schema) to the registry. */
public class DSMLProfileRegistrar implements ObjectFactory.ProfileRegistrar {

    public void registerTypes(ObjectFactory factory) {
        String[] dsml = {
            "DSMLAttr", "DSMLModification", "Filter", "And", "Or", "Not", "EqualityMatch",
            "Substrings", "GreaterOrEqual", "LessOrEqual", "Present", "ApproxMatch"
        };
        for (String name : dsml) {
            factory.add("org.openspml.v2.profiles.dsml." + name);
        }
        factory.add("org.openspml.v2.profiles.spmldsml.DSMLSchema");
    }
}
