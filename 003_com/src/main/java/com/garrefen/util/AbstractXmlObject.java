package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Abstract Base class for most objects that implement the XmlObject interface.
 * 
 */
public abstract class AbstractXmlObject implements XmlObject, Referenceable {

    public static final String code_id =
        "$Id: AbstractXmlObject.java,v 1.6 2008/11/05 21:58:58 dev0001 Exp $";

    private static final com.sun.idm.logging.trace.Trace TRACE =
        TraceManager.getTrace(AbstractXmlObject.class.getName());

    protected boolean _trace;

    public static void addXmlHeader(StringBuffer b, String doctypeName) {

        b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
        b.append("<!DOCTYPE ");
        b.append(doctypeName);
        // The doctype name given here must be the name of the root element that follows.
        b.append(" PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n");
    }

    public static String toXml(XmlObject obj) {

        String doctypeName = obj.getElementName();
        String wrapper = null;

        // An object with no element name is wrapped in a "Garrefen" root element. The document then
        // still has a single root whose name matches the doctype.
        if (null == doctypeName) {
            doctypeName = "Garrefen";
            wrapper = doctypeName;
        }

        StringBuffer b = new StringBuffer();
        addXmlHeader(b, doctypeName);

        if (null != wrapper) {
            XmlUtil.addStartTag(b, 0, wrapper, true);
        }

        // The object is written at indent 0 even when it sits inside the wrapper.
        obj.toXml(b, 0);

        if (null != wrapper) {
            XmlUtil.addEndTag(b, 0, wrapper);
        }

        return b.toString();
    }

    /** Called by subclasses to do the Xml-based clone operation */
    public Object cloneObject() throws GarrefenException {

        MethodTimer mt =
            new MethodTimer("cloneObject( " + getElementName() + " )", getClass());

        String METHOD = "cloneObject";
        TRACE.entryMsg2(METHOD, "{0}", getElementName());

        Object clone = null;

        //1. Write this object to Xml
        StringBuffer b = new StringBuffer();
        // The clone is a full serialize-and-parse round trip. It shares no state with this object,
        // and each call pays the cost of writing and parsing the XML.
        toXml(b, 0);
        String xml = b.toString();

        //2. Parse as XML and generate the clone using XmlObjectFactory
        XmlUtil xu = XmlUtil.getDefault();

        Document doc = xu.parseString(xml);
        Element e = doc.getDocumentElement();

        // If the parsed document has no root element, null is returned instead of a clone.
        if (e != null)
            clone = XmlObjectFactory.create(e);

        mt.exit(false);

        TRACE.exit2(METHOD);

        return clone;
    }

    public void dump() {

        println(toXml());
    }

    public void dumpFile(String file) {

        String xml = toXml();
        try {
            Util.writeFile(file, xml);
        } catch (Throwable t) {
            // Write failures are printed, not thrown, so callers cannot tell that the file was not
            // written.
            println(t);
        }
    }

    public void setTrace(boolean b) {

        _trace = b;
    }

    protected static void println(Object o) {

        Util.println(o);
    }

    //
    // Concrete implementations for the XmlObject Interface
    //

    @Override
    public abstract String getElementName();

    @Override
    public abstract void toXml(StringBuffer b, int indent);

    @Override
    public String toXml() {

        return toXml(this);
    }

    public void toXml(StringBuffer b) {

        toXml(b, 0);
    }

    //
    // Concrete implementation for the JNDI Referenceable Interface
    //

    @Override
    public Reference getReference() throws NamingException {

        return XmlObjectFactory.getReference(this);
    }

    public String toVerboseString() {
    	return toVerboseString("");
	}
    
    public String toIdentityString() {
    	// identityHashCode is used so the string does not depend on an overridden hashCode.
    	return getClass().getName() + "@" + System.identityHashCode(this);
	}
    
    /**
     * Returns a "friendly" verbose string for the object
     * <code>
     * com.garrefen.dna.Instance@123456:
     *   id: 1
     *   name: instance1
     *   ------ more props -----
     * </code>
     * 
     * @param indent the prefix for the first line; its length is the XML indent
     * @return the verbose string
     */
	public String toVerboseString(String indent) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(indent).append(toIdentityString()).append(":\n");
		// The length of the prefix is used as the XML indent. For example, a prefix of "  "
		// indents the XML by 2.
		toXml(buffer, indent.length());
		return buffer.toString();
	}
}
