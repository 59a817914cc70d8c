/*
 * Describes how the editor connects, either over SOAP to a URL or locally, and each variant
 * serializes to its own XML element. Equality follows the connection target. Two SOAP variants are
 * equal when their URLs match, and every local variant equals every other. That lets them act as
 * keys in hash-based sets and maps, and each hashCode agrees with its equals.
 */
package com.garrefen.ui.editor.lighthouse;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

public abstract class ConnectionInfo extends AbstractXmlObject {
	public static final class SOAPConnectionInfo extends ConnectionInfo {
		public static final String ELEMENT = "SOAPConnectionInfo";
		
		private static final String ATT_URL = "url";

		private String _url;

		public SOAPConnectionInfo(String url) {
			_url = url;
		}

		public SOAPConnectionInfo(Element element) throws GarrefenException {
			parseXml(element);
		}

		public String getURL() {
			return _url;
		}

		public void setURL(String url) {
			_url = url;
		}

		//----------------------------------------------------------------------
		//
		// Object methods
		//
		//----------------------------------------------------------------------

		public int hashCode() {
			// hashCode, equals and toString all dereference or return _url, so they expect a
			// non-null URL.
			return _url.hashCode();
		}

		public boolean equals(Object o) {
			if (o instanceof SOAPConnectionInfo) {
				SOAPConnectionInfo other = (SOAPConnectionInfo) o;
				return _url.equals(other._url);
			} else {
				return false;
			}
		}

		public String toString() {
			return _url;
		}
		
		//----------------------------------------------------------------------
		//
		// XmlSerializable methods
		//
		//----------------------------------------------------------------------
		
		private void parseXml(Element element) throws GarrefenException {
			// The URL is taken only from the "url" attribute; child content is not read.
			_url = XmlUtil.getAttribute(element, ATT_URL);
		}

		/**
		 * Writes the start tag with the url attribute, closes it with ">" and a newline, then
		 * writes the end tag at the same indent. The element therefore has no children, which
		 * matches what parseXml reads.
		 */
		public void toXml(StringBuffer b, int indent) {
			XmlUtil.addOpenStartTag(b, indent, getElementName());
			XmlUtil.addAttribute(b, ATT_URL, _url);
			b.append(">\n");
			XmlUtil.addEndTag(b, indent, getElementName());
		}
		
		public String getElementName() {
			return ELEMENT;
		}
	}

	public static final class LocalConnectionInfo extends ConnectionInfo {
		public static final String ELEMENT = "LocalConnectionInfo";
		
		public LocalConnectionInfo() {
		}

		public LocalConnectionInfo(Element element) throws GarrefenException {
			parseXml(element);
		}

		//----------------------------------------------------------------------
		//
		// Object methods
		//
		//----------------------------------------------------------------------

		public int hashCode() {
			// A constant hash agrees with equals, which treats every LocalConnectionInfo as equal.
			return 0;
		}

		public boolean equals(Object o) {
			return o instanceof LocalConnectionInfo;
		}

		public String toString() {
			return "local";
		}
		
		//----------------------------------------------------------------------
		//
		// XmlSerializable methods
		//
		//----------------------------------------------------------------------
		
		private void parseXml(Element element) throws GarrefenException {}

		/**
		 * Same shape as the SOAP variant but without attributes, since the local variant carries
		 * no data.
		 */
		public void toXml(StringBuffer b, int indent) {
			XmlUtil.addOpenStartTag(b, indent, getElementName());
			b.append(">\n");
			XmlUtil.addEndTag(b, indent, getElementName());
		}
		
		public String getElementName() {
			return ELEMENT;
		}
	}
}
