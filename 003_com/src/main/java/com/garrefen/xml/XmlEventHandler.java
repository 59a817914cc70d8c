package com.garrefen.xml;

/** The XML parser uses this callback interface for events.
 * Essentially we pass references to the node and attribute names, 
 * the caller can do whatever it wants with them.
 * 
 *
 */
public interface XmlEventHandler {

	/**
	 * Every callback receives the parser that raised it, so one handler can serve several parsers.
	 * For each start tag, openStartTag is followed by zero or more attribute calls and then
	 * closeStartTag. XmlEventAdapter gives empty versions of all these methods.
	 */
	public static final String code_id =
		"$Id: XmlEventHandler.java,v 1.5 2008/11/05 21:59:07 devuser Exp $";

	/** Recognized the initial <!DOCTYPE Format SYSTEM "format.dtd"> tag.*/
	public void openDoctype(XmlMiniParser p, String name, String pubid, String sysid);

	/** End of the doctype tag.*/
	public void closeDoctype(XmlMiniParser p);

	/** Recognized the opening angle bracket of an open tag.*/
	public void openStartTag(XmlMiniParser p, String name);

	/** Called after openStartTag if attributes are found. May be called more than once.
	 * @param p the parser
	 * @param name the attribute name
	 * @param value the attribute value
	 */ 
	public void attribute(XmlMiniParser p, String name, String value);

	/** Recognized the closing angle bracket of an open tag.*/
	public void closeStartTag(XmlMiniParser p, boolean empty);

	/** Recognized the atomic end tag </xxx> tag.*/
	public void endTag(XmlMiniParser p, String name);

	/** Recognized an XML comment token, e.g., <!-- text -->.*/
	public void comment(XmlMiniParser p, String text);

	/** Recognized an XML pi token, e.g., <? text ?>.*/
	public void pi(XmlMiniParser p, String text);

	/** Recognized an XML content token i.e., not markup.*/
	public void pcdata(XmlMiniParser p, String text);

	/** Recognized an XML entity reference &ent; token.*/
	public void entref(XmlMiniParser p, String name);

	/** Recognized an XML cdata section token, e.g., <![CDATA[ text ]]>.*/
	public void cdata(XmlMiniParser p, String text);

}
