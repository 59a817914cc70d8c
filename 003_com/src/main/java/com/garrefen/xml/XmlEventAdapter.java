/*
 * No-op implementations of every XmlEventHandler callback, so a subclass overrides only the events
 * it cares about and silently ignores the rest. The class is abstract although it declares no
 * abstract methods, so it can only be used through a subclass.
 */
package com.garrefen.xml;

/** An adapter for the XmlEventHandler interface.
 * 
 *
 */
public abstract class XmlEventAdapter
	implements XmlEventHandler
{

	public static final String code_id =
		"$Id: XmlEventAdapter.java,v 1.5 2008/11/05 21:59:07 devuser Exp $";

	public void openDoctype(XmlMiniParser p, String name, String pubid, String sysid) {
	}

	public void closeDoctype(XmlMiniParser p) {
	}

	public void openStartTag(XmlMiniParser p, String name) {
	}

	public void attribute(XmlMiniParser p, String name, String value) {
	}

	public void closeStartTag(XmlMiniParser p, boolean empty) {
	}

	public void endTag(XmlMiniParser p, String name) {
	}

	public void comment(XmlMiniParser p, String text) {
	}

	public void pi(XmlMiniParser p, String text) {
	}

	public void pcdata(XmlMiniParser p, String text) {
	}

	public void entref(XmlMiniParser p, String name) {
	}

	public void cdata(XmlMiniParser p, String text) {
	}
}
