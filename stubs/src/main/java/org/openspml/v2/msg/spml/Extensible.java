/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.msg.Marshallable;
import org.openspml.v2.msg.OpenContentAttr;
import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.util.xml.OperationalNameValuePair;

/**
 * Base of every SPML object: holds the open content (elements and attributes that the
 * object's schema does not name) in document order. Written as {@code <data>} where it stands
 * alone, as a PSO's data.
 */
public class Extensible implements Marshallable {

    private final List<OpenContentElement> openContent = new ArrayList<OpenContentElement>();
    private final List<OpenContentAttr> openContentAttrs = new ArrayList<OpenContentAttr>();

    public Extensible() {
    }

    public OpenContentElement[] getOpenContentElements() {
        return openContent.toArray(new OpenContentElement[openContent.size()]);
    }

    /** The open-content elements that are instances of the class. */
    public List getOpenContentElements(Class c) {
        List result = new ArrayList();
        for (OpenContentElement e : openContent) {
            if (c.isInstance(e)) {
                result.add(e);
            }
        }
        return result;
    }

    public void addOpenContentElement(OpenContentElement e) {
        openContent.add(e);
    }

    public boolean removeOpenContentElement(OpenContentElement e) {
        return openContent.remove(e);
    }

    public OpenContentAttr[] getOpenContentAttrs() {
        return openContentAttrs.toArray(new OpenContentAttr[openContentAttrs.size()]);
    }

    public void addOpenContentAttr(String name, String value) {
        openContentAttrs.add(new OpenContentAttr(name, value));
    }

    /** The first operational name-value pair of that name, or null. */
    public OperationalNameValuePair findOperationalNVPByName(String name) {
        for (OpenContentElement e : openContent) {
            if (e instanceof OperationalNameValuePair
                && name.equals(((OperationalNameValuePair) e).getName())) {
                return (OperationalNameValuePair) e;
            }
        }
        return null;
    }

    public boolean isValid() {
        return true;
    }
}
