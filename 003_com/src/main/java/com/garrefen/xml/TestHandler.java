package com.garrefen.xml;

/**
 * A test sax-like handler that prints out the events.
 * 
 * <xmp>
 * static void
 * foo() {
 *   XmlMiniParser p = new XmlMiniParser();
 *   TestHandler h = new TestHandler();
 *   p.setHandler(h);
 *   p.setString(<some-xml-string>);
 *   p.parse();
 * }
 * </xmp>
 * 
 *
 */
public class TestHandler
	implements XmlEventHandler {

	public static final String code_id =
		"$Id: TestHandler.java,v 1.3 2009/03/06 20:02:08 devuser Exp $";

	/**
	 * Each parser event is printed to standard output as one line with a tag prefix. TestParser
	 * uses this handler for -echo.
	 */
	public void
	println(String msg) {
		System.out.println(msg);
	}

	public void
	openDoctype(XmlMiniParser p, String name, String pubid, String sysid) {
		// Concatenation prints a missing public or system id as "null".
		println("DOCTYPE: " + name + " PUBID " + pubid + " SYSID " + sysid);
	}

	public void
	closeDoctype(XmlMiniParser p) {
		println("DOCTYPE: close");
	}

	public void
	openStartTag(XmlMiniParser p, String name) {
		println("STAG: " + name);
	}

	public void
	attribute(XmlMiniParser p, String name, String value) {
		println("ATT: " + name + "=" + value);
	}

	public void
	closeStartTag(XmlMiniParser p, boolean empty) {
		// The line printed depends on whether the element is empty.
		println(empty ? "STAG: empty" : "STAG: close");
	}

	public void
	endTag(XmlMiniParser p, String name) {
		println("ETAG: " + name);
	}

	public void
	comment(XmlMiniParser p, String text) {
		println("COMMENT: " + text);
	}

	public void
	pi(XmlMiniParser p, String text) {
		println("PI: " + text);
	}

	public void
	pcdata(XmlMiniParser p, String text) {
		println("PCDATA: " + text);
	}

	public void
	entref(XmlMiniParser p, String name) {
		println("ENTREF: " + name);
	}

	public void
	cdata(XmlMiniParser p, String text) {
		println("CDATA: " + text);
	}

}
