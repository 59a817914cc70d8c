/*
 * A TrackedEvent pairs a TrackedEventDescription with a read-only map from each of that
 * description's dimension names to a value. The main constructor checks that the map's keys match
 * the description's dimension names exactly. Equality and hashing are both built from the
 * description and the value map through one EqualsHashCodeBuilder, so two events with the same
 * description and values are interchangeable as map keys. toXml writes a name attribute and one
 * Dim child per dimension, and the Element constructor reads that shape back, resolving the
 * description by name through Registry.getThreadLocal().
 */
package com.sun.idm.stat;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.util.EqualsHashCodeBuilder;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.AssertUtil;
import com.garrefen.util.ListUtil;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A TrackedEvent is a tracked event description together with a value for each of its dimensions.
 *
 */
public final class TrackedEvent extends AbstractXmlObject {
	// For CVS.
	public static final String code_id = "$Id: TrackedEvent.java,v 1.12 2008/11/05 21:58:28 devuser Exp $";

	// For tracing.
    public static final String CLASS = "com.sun.idm.stat.TrackedEvent";
	private static final Trace TRACE = TraceManager.getTrace(CLASS);

	/**
	 * Description of the tracked event.
	 */
	private final TrackedEventDescription _description;

	/**
	 * A map from dimensions to their values.
	 */
	private final Map<String,String> _dimensionValues;

	// package
	TrackedEvent(final TrackedEventDescription description, Map<String, String> dimensionValues) {
		final String METHOD = "TrackedEvent";
		TRACE.info3(METHOD, "Creating a TrackedEvent", description, dimensionValues);

		_description = description;

		// Values are optional if the description defines zero dimensions.
		dimensionValues = ListUtil.nullAsEmpty(dimensionValues);

		// Make sure there is a value from the description for each dimension.
		AssertUtil.assertEqualContents(_description.getDimensionsNames(), dimensionValues.keySet());

		_dimensionValues = Collections.unmodifiableMap(dimensionValues);

		TRACE.info3(METHOD, "Created a TrackedEvent", description, dimensionValues);
	}

	// package
	TrackedEvent(final TrackedEventDescription description) {
		this(description, null);
	}

	public TrackedEvent(Element e) throws GarrefenException {
		// Java evaluates arguments left to right, so the description is resolved before any Dim
		// child is read, and an unknown name stops construction before dimensions are parsed.
		this(parseDescription(e), parseDimensions(e));
	}

	public TrackedEventData newData() {
		return new TrackedEventData(this);
		
	}

	public TrackedEventDescription getTrackedEventDescription() {
		return _description;
	}

	public Map<String, String> getDimensionValues() {
		return _dimensionValues;
	}

	EqualsHashCodeBuilder getEqualsHashCodeBuilder() {
		EqualsHashCodeBuilder bld = new EqualsHashCodeBuilder();
		bld.append(getTrackedEventDescription());
		bld.append(getDimensionValues());
		return bld;
	}
	/**
	 * Casting a non-TrackedEvent throws ClassCastException, and a null argument throws
	 * NullPointerException at the builder call; both are caught and yield false.
	 */
	public boolean equals(final Object obj) {
		boolean ret = false;
		try {
			TrackedEvent event = (TrackedEvent)obj;
			EqualsHashCodeBuilder eq = event.getEqualsHashCodeBuilder();
			ret = getEqualsHashCodeBuilder().equals(eq);
		} catch (final RuntimeException e) {
		}
		return ret;
	}

	/**
	 * Uses the same builder contents as equals, so equal events always produce equal hash codes.
	 */
	public int hashCode() {
		return getEqualsHashCodeBuilder().hashCode();
	}

	public String toString() {
		return _description.toString() + ":" + _dimensionValues.toString();
	}

	public String getElementName() {
		return ELEMENT;
	}

	private void dimensionToXml(StringBuffer b, String dimName, String dimValue) {
		XmlUtil.addOpenStartTag(b, 0, EL_DIMENSION);
		XmlUtil.addAttribute(b, ATT_DIMENSION_NAME, dimName);
		XmlUtil.addAttribute(b, ATT_DIMENSION_VALUE, dimValue);
		b.append("/>\n");

	}
	// Implement XmlObject.
	public void toXml(StringBuffer b, int indent) {
		XmlUtil.addOpenStartTag(b, 0, getElementName());
		XmlUtil.addAttribute(b, ATT_NAME, _description);

		// With no dimensions the element is closed inline; otherwise each dimension becomes a Dim
		// child followed by an end tag.
		if ((_dimensionValues == null) || (_dimensionValues.isEmpty())) {
			b.append("/>\n");
		} else {
			b.append(">\n");
			Map<String,String> values = ListUtil.nullAsEmpty(_dimensionValues);
			for (Map.Entry<String,String> entry: values.entrySet()) {
				String dimName = entry.getKey();
				String dimValue = entry.getValue();

				dimensionToXml(b, dimName, dimValue);
			}
			XmlUtil.addEndTag(b, 0, getElementName());
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// Static Parsing.
	//

    /**
     * XML element name for a TrackedEvent.
     */
    public static final String ELEMENT = "TrackedEvent";
    public static final String ATT_NAME = "name";


	/**
	 * XML element name for a dimension.
	 */
	public static final String EL_DIMENSION = "Dim";
	/**
	 * XML attribute name for a dimension's name.
	 */
	public static final String ATT_DIMENSION_NAME = "n";
	/**
	 * XML attribute name for a dimension's value.
	 */
	public static final String ATT_DIMENSION_VALUE = "v";



	private static TrackedEventDescription parseDescription(final Element e) {
		final Registry registry = Registry.getThreadLocal();
		String name = XmlUtil.getAttribute(e, ATT_NAME);
		final TrackedEventDescription description = registry.getTrackedEventDescription(name);
		// An unregistered name ends parsing with a RuntimeException naming it, not with the
		// declared GarrefenException.
		if (description == null) {
			throw new RuntimeException("Could not find a description for " + name);
		}
		return description;
	}

	private static void addDimension(Map<String,String> dimensions, final Element e) {
		String name = e.getAttribute(ATT_DIMENSION_NAME);
		String value = e.getAttribute(ATT_DIMENSION_VALUE);
		AssertUtil.assertNonNull(name);
		AssertUtil.assertNonNull(value);

		dimensions.put(name, value);
	}
	/**
	 * Every child element must be a Dim element; if two carry the same name, the later value
	 * replaces the earlier one in the map.
	 */
	private static Map<String,String> parseDimensions(final Element e) {
		Map<String,String> dimensions = new HashMap<String,String>();

		Element child = XmlUtil.getChildElement(e);
		while (child != null) {
			AssertUtil.assertEqual(child.getTagName(), EL_DIMENSION);
			addDimension(dimensions, child);
			child = XmlUtil.getNextElement(child);
		}
		return dimensions;
	}
}
