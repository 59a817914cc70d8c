/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.dsml;

import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.spml.QueryClause;
import org.openspml.v2.util.Spml2Exception;
import org.openspml.v2.util.xml.ReflectiveXMLMarshaller;

/** A DSML filter: one item, which may combine others. */
public class Filter extends QueryClause implements OpenContentElement {

    private FilterItem item;

    protected Filter() {
    }

    public FilterItem getItem() {
        return item;
    }

    /** Whether an object with these attributes passes the filter. */
    public boolean matches(DSMLAttr[] attrs) throws DSMLProfileException {
        if (item == null) {
            throw new DSMLProfileException("The filter is empty.");
        }
        return item.matches(attrs);
    }

    /** The XML of the filter, as a dsml:filter element. */
    public String toXML(int indent) throws Spml2Exception {
        return new ReflectiveXMLMarshaller().marshall(this, indent);
    }
}
