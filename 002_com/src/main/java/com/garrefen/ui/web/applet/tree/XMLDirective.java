/*
 * Converts tree directives to and from the single XML elements exchanged with the servlet.
 * serialize picks a format method by directive type, and deserialize picks a parse method by the
 * element's opening tag. Row, Context, Icon, Menu and Error each have a format and parse pair that
 * must agree on tag and attribute names. Values written by formatAttribute are escaped by
 * appendEscaped and read back through getElementAttribute, which unescapes them. Row parsing also
 * takes a context stack, so attributes a Row omits can come from enclosing Context elements. The
 * class keeps no state beyond constants, so one instance can serve every line.
 */
package com.garrefen.ui.web.applet.tree;

import java.util.Hashtable;
import java.util.Vector;

public class XMLDirective {
    public static final String code_id =
        "$Id: XMLDirective.java,v 1.2 2008/11/05 21:55:51 devuser Exp $";

    /**
     * Attribute names are shared by the format and parse methods, so changing one changes the wire
     * format in both directions.
     */
    private static final String ID_ATTRIBUTE = "id";

    private static final String TYPE_ATTRIBUTE = "type";

    private static final String EXPANDABLE_ATTRIBUTE = "expands";

    private static final String ICON_ATTRIBUTE = "icon";

    private static final String ICON2_ATTRIBUTE = "icon2";

    private static final String ALTERNATE_ICON_ATTRIBUTE = "altIcon";

    private static final String MENU_ATTRIBUTE = "menu";

    private static final String NAME_ATTRIBUTE = "name";
    
    private static final String LABEL_ATTRIBUTE = "label";

    private static final String COMMAND_ATTRIBUTE = "command";
    
    private static final String DISABLE_ATTRIBUTE = "disabled";

    /**
     * Opening tags are left unterminated so they can carry attributes and so deserialize can match
     * them with startsWith; close tags are complete.
     */
    private static final String NODE_OPEN_TAG = "<Row";

    private static final String NODE_CLOSE_TAG = "</Row>";

    private static final String CONTEXT_OPEN_TAG = "<Context";

    private static final String CONTEXT_CLOSE_TAG = "</Context>";

    private static final String ATTRIBUTE_OPEN_TAG = "<Attr";

    private static final String ATTRIBUTE_CLOSE_TAG = "</Attr>";

    private static final String ICON_OPEN_TAG = "<Icon";

    private static final String ICON_CLOSE_TAG = "</Icon>";
    
    private static final String MENU_OPEN_TAG = "<Menu";
    
    private static final String MENU_CLOSE_TAG = "</Menu>";
    
    private static final String MENUITEM_OPEN_TAG = "<MenuItem";
    
    private static final String MENUITEM_CLOSE_TAG = "</MenuItem>";
    
    private static final String ERROR_OPEN_TAG = "<Error";
    
    private static final String ERROR_CLOSE_TAG = "</Error>";
    

    /**
     * Appends an escaped representation of >src< (if it is not null)
     * to the >buffer<.  Ampersands, less-than signs, newlines and carriage
     * returns are escaped. If >escapeQuotes< is >true< single- and
     * double-quote characters will be escaped as well.
     */
    private void appendEscaped(StringBuffer buffer, String src, boolean escapeQuotes) {
        // A null src appends nothing, so formatColumnValues turns a null parameter into empty
        // element text.
        if ( src != null ) {
            for (int i = 0; i < src.length(); i++) {
                char ch = src.charAt(i);

                // Literal ampersands must be encoded, or unescapeString would decode any text that
                // happens to look like a known '&...;' sequence; '>' is left as is.
                if ( ch == '&' ) {
                    buffer.append("&amp;");
                }
                else if ( ch == '<' ) {
                    buffer.append("&lt;");
                }
                else if ( ch == '\n' ) {
                    buffer.append("&#10;");
                }
                else if ( ch == '\r' ) {
                    buffer.append("&#13;");
                }
                // Quotes are only escaped when the caller asks for it.
                else if ( escapeQuotes && ( ch == '\'' ) ) {
                    buffer.append("&apos;");
                }
                else if ( escapeQuotes && ( ch == '"' ) ) {
                    buffer.append("&quot;");
                }
                else {
                    buffer.append(ch);
                }
            }
        }
    }

    /**
     * Reverses appendEscaped. For example, "a&lt;b&amp;c" becomes "a<b&c". A sequence it does not
     * recognise, such as "&gt;", is copied through unchanged.
     */
    private String unescapeString(String text) {
        // Text without an '&' that has a ';' somewhere after it is returned as the same object,
        // with nothing copied.
        String result = text;

        int escapedStart = text.indexOf("&");
        int escapedEnd = ( escapedStart >= 0 ) ?
                              text.indexOf(";", escapedStart + 1) : -1;

        if ( escapedEnd >= 0 ) {
            StringBuffer buffer = new StringBuffer();

            // Copies the plain text before the first sequence; each loop pass then decodes one
            // '&...;' run and copies the plain text after it, up to the next '&'.
            buffer.append(text.substring(0, escapedStart));

            do {
                String escapeSequence =
                    text.substring(escapedStart, escapedEnd + 1);

                if ( escapeSequence.equals("&amp;") ) {
                    buffer.append("&");
                }
                else if ( escapeSequence.equals("&lt;") ) {
                    buffer.append("<");
                }
                else if ( escapeSequence.equals("&#10;") ) {
                    buffer.append("\n");
                }
                else if ( escapeSequence.equals("&#13;") ) {
                    buffer.append("\r");
                }
                // Handle quotes too!
                else if ( escapeSequence.equals("&apos;") ) {
                    buffer.append("'");
                }
                else if ( escapeSequence.equals("&quot;") ) {
                    buffer.append("\"");
                }
                // Don't know what it is so just append it...
                else {
                    buffer.append(escapeSequence);
                }

                // Scanning resumes after the ';', so decoded output is never scanned again:
                // "&amp;lt;" yields "&" and then the copied "lt;", giving "&lt;".
                escapedStart = text.indexOf("&", escapedEnd + 1);

                if ( escapedStart >= 0 ) {
                    buffer.append(text.substring(escapedEnd + 1, escapedStart));

                    escapedEnd = text.indexOf(";", escapedStart + 1);
                }
                else {
                    buffer.append(text.substring(escapedEnd + 1));

                    escapedEnd = -1;
                }
            } while ( escapedEnd >= 0 );

            result = buffer.toString();
        }

        return result;
    }

    /**
     * Writes name='value' with a leading space, using value.toString(), so a Boolean becomes
     * 'true' or 'false'. A null value writes nothing, which parsing treats as an absent attribute.
     * For example, name id and value a'b give " id='a&apos;b'".
     */
    private void formatAttribute(StringBuffer buffer, String name, Object value) {
        if ( value != null ) {
            buffer.append(" ");
            buffer.append(name);
            buffer.append("='");

            appendEscaped(buffer, value.toString(), true);
            
            buffer.append("'");
        }
    }

    /**
     * Writes the six core attributes in a fixed order; the casts require expands to be stored as a
     * Boolean and the other five as Strings, or a ClassCastException is thrown.
     */
    private void formatCoreAttributes(StringBuffer buffer, Directive directive) {
        String id = (String)directive.getParameter(ID_ATTRIBUTE);
        formatAttribute(buffer, ID_ATTRIBUTE, id);
        Boolean expands = (Boolean)directive.getParameter(EXPANDABLE_ATTRIBUTE);
        formatAttribute(buffer, EXPANDABLE_ATTRIBUTE, expands);

        String icon = (String)directive.getParameter(ICON_ATTRIBUTE);
        formatAttribute(buffer, ICON_ATTRIBUTE, icon);
        String icon2 = (String)directive.getParameter(ICON2_ATTRIBUTE);
        formatAttribute(buffer, ICON2_ATTRIBUTE, icon2);
        String altIcon = (String)directive.getParameter(ALTERNATE_ICON_ATTRIBUTE);
        formatAttribute(buffer, ALTERNATE_ICON_ATTRIBUTE, altIcon);

        String menu = (String)directive.getParameter(MENU_ATTRIBUTE);
        formatAttribute(buffer, MENU_ATTRIBUTE, menu);
    }

    /**
     * Only attributes actually found are set, so a missing attribute leaves the directive without
     * that key rather than holding null. The id is read with no context stack, so it is never
     * inherited, while the other five fall back to values from enclosing Contexts.
     */
    private void parseCoreAttributes(String          element,
                                     Directive.ContextStack contexts,
                                     Directive           directive)
    {
        String id = getElementAttribute(element, ID_ATTRIBUTE, null);
        String expands = getElementAttribute(element, EXPANDABLE_ATTRIBUTE, contexts);
        String icon = getElementAttribute(element, ICON_ATTRIBUTE, contexts);
        String icon2 = getElementAttribute(element, ICON2_ATTRIBUTE, contexts);
        String altIcon = getElementAttribute(element, ALTERNATE_ICON_ATTRIBUTE, contexts);
        String menu = getElementAttribute(element, MENU_ATTRIBUTE, contexts);

        if ( id != null ) {
            directive.setParameter(ID_ATTRIBUTE, id);
        }

        if ( expands != null ) {
            // Boolean.valueOf gives TRUE only for "true" in any letter case; any other text, such
            // as "yes", becomes FALSE.
            directive.setParameter(EXPANDABLE_ATTRIBUTE, Boolean.valueOf(expands));
        }

        if ( icon != null ) {
            directive.setParameter(ICON_ATTRIBUTE, icon);
        }

        if ( icon2 != null ) {
            directive.setParameter(ICON2_ATTRIBUTE, icon2);
        }

        if ( altIcon != null ) {
            directive.setParameter(ALTERNATE_ICON_ATTRIBUTE, altIcon);
        }

        if ( menu != null ) {
            directive.setParameter(MENU_ATTRIBUTE, menu);
        }
    }

    /**
     * Every column is written, a null parameter as an empty Attr, because parseAttributeValues
     * ignores the name attribute and returns values by position.
     */
    private void formatColumnValues(StringBuffer buffer,
                                    Directive    directive,
                                    String[]     columns)
    {
        // A null columns array writes no Attr elements, and the Row then has empty content.
        if ( columns != null ) {
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                // Column parameters must be Strings; each is escaped without quote escaping
                // because it is element text, not an attribute value.
                String value = (String)directive.getParameter(column);

                buffer.append(ATTRIBUTE_OPEN_TAG);

                formatAttribute(buffer, NAME_ATTRIBUTE, column);

                buffer.append(">");

                appendEscaped(buffer, value, false);

                buffer.append(ATTRIBUTE_CLOSE_TAG);
            }
        }
    }

    /**
     * Walks the Attr elements in order, taking each one from its open tag to the next close tag.
     * For "<Attr name='a'>x</Attr><Attr name='b'>y</Attr>" it returns {"x", "y"}; with no close
     * tag at all it returns null, not an empty array.
     */
    private String[] parseAttributeValues(String attrElements) {
        Vector valueList = new Vector();

        int elementStart = 0;
        int elementEnd = attrElements.indexOf(ATTRIBUTE_CLOSE_TAG);
        while ( elementEnd != -1 ) {
            // Find the text between the open and close tags.
            String value = getElementContents(attrElements.substring(elementStart, elementEnd + ATTRIBUTE_CLOSE_TAG.length()));

            valueList.addElement(unescapeString(value));

            // The next element is searched for after the close tag just consumed; when none is
            // left, elementEnd becomes -1 and the loop ends.
            elementStart = attrElements.indexOf(ATTRIBUTE_OPEN_TAG, elementEnd + ATTRIBUTE_CLOSE_TAG.length());

            elementEnd = ( elementStart > 0 ) ?
                             attrElements.indexOf(ATTRIBUTE_CLOSE_TAG, elementStart + ATTRIBUTE_OPEN_TAG.length()) :
                             -1;
        }

        String[] values = null;

        if ( valueList.size() > 0 ) {
            values = new String[valueList.size()];
            valueList.copyInto(values);
        }

        return values;
    }

    /**
     * Produces a complete Row element, with the core attributes in the open tag and then one Attr
     * per column in the caller's order.
     */
    private String formatNode(Directive directive, String[] columns) {
        StringBuffer buffer = new StringBuffer();

        buffer.append(NODE_OPEN_TAG);
        formatCoreAttributes(buffer, directive);
        buffer.append(">");

        formatColumnValues(buffer, directive, columns);

        buffer.append(NODE_CLOSE_TAG);

        return buffer.toString();
    }

    /**
     * Stores the column values under "columns" as a String[] in document order, or null when the
     * Row has no Attr elements; the reader must know which column each position belongs to.
     */
    private Directive parseNode(String element, Directive.ContextStack contexts) {
        Directive directive = new Directive("node");

        parseCoreAttributes(element, contexts, directive);

        String attrElements = getElementContents(element);
        String[] values = parseAttributeValues(attrElements);

        directive.setParameter("columns", values);

        return directive;
    }

    /**
     * Writes only the opening Context tag; the matching "</Context>" comes from a separate close
     * directive, so a Context's rows are sent between two separate elements.
     */
    private String formatContext(Directive directive) {
        StringBuffer buffer = new StringBuffer();

        buffer.append(CONTEXT_OPEN_TAG);

        formatCoreAttributes(buffer, directive);

        buffer.append(">");

        return buffer.toString();
    }

    /**
     * A Context is parsed with no stack, so its attributes come only from its own element and
     * never from outer contexts.
     */
    private Directive parseContext(String element) {
        Directive directive = new Directive("open");

        parseCoreAttributes(element, null, directive);

        return directive;
    }

    /**
     * Writes the sourceURL parameter as element text without escaping, matching parseIcon, which
     * stores the contents without unescaping.
     */
    private String formatIcon(Directive directive) {
        StringBuffer buffer = new StringBuffer();

        String id = (String)directive.getParameter("id");

        buffer.append(ICON_OPEN_TAG);

        formatAttribute(buffer, ID_ATTRIBUTE, id);

        buffer.append(">");

        String url = (String)directive.getParameter("sourceURL");

        buffer.append(url);

        buffer.append(ICON_CLOSE_TAG);

        return buffer.toString();
    }

    private Directive parseIcon(String element) {
        Directive directive = new Directive("icon");

        String imageId = getElementAttribute(element, ID_ATTRIBUTE, null);

        directive.setParameter("id", imageId);

        String imageURL = getElementContents(element);

        directive.setParameter("sourceURL", imageURL);

        return directive;
    }
    
    private String formatMenu(Directive directive) {
        StringBuffer buffer = new StringBuffer();

        String id = (String)directive.getParameter("id");

        buffer.append(MENU_OPEN_TAG);

        formatAttribute(buffer, ID_ATTRIBUTE, id);

        buffer.append(">");

        // The items parameter is a Vector of Hashtables keyed label, menu, command and disabled;
        // when it is missing, the Menu element is written with no items.
        Vector items = (Vector)directive.getParameter("items");

        if ( items != null ) {
            for (int i = 0; i < items.size(); i++) {
                Hashtable item = (Hashtable)items.elementAt(i);

                buffer.append(MENUITEM_OPEN_TAG);

                String label = (String)item.get("label");
                String subMenuId = (String)item.get("menu");
                String command = (String)item.get("command");
                Boolean disabled = (Boolean)item.get("disabled");

                formatAttribute(buffer, LABEL_ATTRIBUTE, label);
                // An item names either a submenu or a command: a submenu id takes precedence, and
                // the command is then not written.
                if ( subMenuId != null ) {
                    formatAttribute(buffer, MENU_ATTRIBUTE, subMenuId);
                }
                else if ( command != null ) {
                    formatAttribute(buffer, COMMAND_ATTRIBUTE, command);
                }

                formatAttribute(buffer, DISABLE_ATTRIBUTE, disabled);

                // Items must be self-closing because parseMenu splits the menu contents at each
                // "/>".
                buffer.append("/>");
            }
        }

        buffer.append(MENU_CLOSE_TAG);

        return buffer.toString();
    }

    /**
     * Reads the four MenuItem attributes into one Hashtable per item, putting only the keys that
     * are found. For "<MenuItem label='Open' command='open'/><MenuItem label='More' menu='m2'/>"
     * it yields two items: the first with label and command, the second with label and menu.
     */
    private Directive parseMenu(String element) {
        Directive directive = new Directive("menu");

        String menuId = getElementAttribute(element, ID_ATTRIBUTE, null);

        directive.setParameter("id", menuId);

        String menuItemsElements = getElementContents(element);
        // Contents are null when the Menu close tag is missing, and then no items parameter is
        // set; contents that hold no items still set an empty Vector.
        if ( menuItemsElements != null ) {
            int elementStart = 0;
            int elementEnd = menuItemsElements.indexOf("/>");
    
            Vector items = new Vector();
            while ( elementEnd != -1 ) {
                // Moves past the "/>" so the item substring includes its closing characters and
                // the next search starts after it.
                elementEnd += 2;
    
                Hashtable item = new Hashtable();
    
                // Find the data between the open and close tags.
                String menuItem =
                    menuItemsElements.substring(elementStart, (elementEnd));

                String value = getElementAttribute(menuItem, LABEL_ATTRIBUTE, null);
                if (value != null ) {
                    item.put("label", value);
                }

                value = getElementAttribute(menuItem, COMMAND_ATTRIBUTE, null);
                if (value != null ) {
                    item.put("command", value);
                }

                value = getElementAttribute(menuItem, MENU_ATTRIBUTE, null);
                if (value != null ) {
                    item.put("menu", value);
                }

                value = getElementAttribute(menuItem, DISABLE_ATTRIBUTE, null);
                if (value != null ) {
                    item.put("disabled", Boolean.valueOf(value));
                }

                items.addElement(item);
    
                elementStart = menuItemsElements.indexOf(MENUITEM_OPEN_TAG, elementEnd);
    
                elementEnd = ( elementStart > 0 ) ?
                                 menuItemsElements.indexOf("/>",
                                                 elementStart + MENUITEM_OPEN_TAG.length()) :
                                 -1;
            }

            directive.setParameter("items", items);
        }

        return directive;
    }

    /**
     * Finds the first occurrence of attr followed by =' and takes the text up to the next single
     * quote, unescaped; in "<Row id='r1' icon='a'>", attr icon gives "a". When the element lacks
     * the attribute and a stack is given, the stack's value for the same name is used, converted
     * with toString.
     */
    private String getElementAttribute(String element,
                                       String  attr,
                                       Directive.ContextStack contexts)
    {
        String attrValue = null;

        int attrValStart = element.indexOf(attr + "='");
        if ( attrValStart != -1 ) {
            // Skips the name plus the two characters =' to reach the first character of the value.
            attrValStart += attr.length() + 2;

            int attrValEnd = element.indexOf("'", attrValStart);
            if ( attrValEnd != -1 ) {
                attrValue = unescapeString(element.substring(attrValStart, attrValEnd));
            }
        }

        if ( ( attrValue == null ) && ( contexts != null ) ) {
            Object value = contexts.getAttributeValue(attr);
            if ( value != null ) {
                attrValue = value.toString();
            }
        }

        return attrValue;
    }

    /**
     * Takes the element name from after '<' up to the first space, then returns the text between
     * the next '>' and the first "</name>". For "<Icon id='a'>u.png</Icon>" the name is Icon and
     * the result is "u.png"; with no matching close tag the result is null. The contents are
     * returned still escaped.
     */
    private String getElementContents(String element) {
        String contentValue = null;

        int nameEnd = element.indexOf(" ");
        String elementName = element.substring(1, nameEnd);

        int contentStart = element.indexOf(">", elementName.length());

        if ( contentStart != -1 ) {
            int contentEnd = element.indexOf("</" + elementName + ">");

            if ( contentEnd != -1 ) {
                contentValue = element.substring(contentStart + 1, contentEnd);
            }
        }

        return contentValue;
    }

    
    /**
     * The error type travels in the command attribute, which parseError maps back to the type
     * parameter.
     */
    private String formatError(Directive directive)
    {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append(ERROR_OPEN_TAG);
        
        buffer.append(" ");
        buffer.append(COMMAND_ATTRIBUTE);
        buffer.append("='");
        
        // Just get the type as it is, without escaped.
        buffer.append(directive.getParameter(TYPE_ATTRIBUTE));
        
        buffer.append("'>");
        
        // Now the message, escaped.
        appendEscaped(buffer, (String)directive.getParameter("message"), false);
        
        buffer.append(ERROR_CLOSE_TAG);
        
        return buffer.toString();
        
    }
    
    /**
     * The message must be unescaped here because getElementContents returns raw contents; the
     * command value is already unescaped by getElementAttribute.
     */
    private Directive parseError(String element)
    {
        Directive directive = new Directive("error");
        
        String action = getElementAttribute(element, COMMAND_ATTRIBUTE, null);
        String msg = unescapeString(getElementContents(element));

        directive.setParameter(TYPE_ATTRIBUTE, action);
        directive.setParameter("message", msg);
        
        return directive;
    }
    
    /**
     * Returns null for any directive type it does not handle. The columns array is used only for
     * node directives, and it fixes the order of their Attr values.
     */
    public String serialize(Directive directive, String[] columns) {
        String result = null;

        if ( directive.isType("node") ) {
            result = formatNode(directive, columns);
        }
        else if ( directive.isType("icon") ) {
            result = formatIcon(directive);
        }
        else if ( directive.isType("menu") ) {
            result = formatMenu(directive);
        }
        else if ( directive.isType("open") ) {
            result = formatContext(directive);
        }
        else if ( directive.isType("close") ) {
            // A close directive carries no data, so its element is the fixed close tag.
            result = CONTEXT_CLOSE_TAG;
        }
        else if ( directive.isType("error") ) {
            result = formatError(directive);
        }

        return result;
    }

    /**
     * Expects exactly one element per text, matched by its opening tag; unknown text yields null.
     * Only Row parsing reads the context stack, while pushing and popping it for open and close
     * directives is left to the caller, as XMLDirectiveIterator does.
     */
    public Directive deserialize(String           text,
                                 Directive.ContextStack contexts)
    {
        if ( text == null ) {
            return null;
        }

        Directive directive = null;

        if ( text.startsWith(NODE_OPEN_TAG) ) {
            directive = parseNode(text, contexts);
        }
        else if ( text.startsWith(CONTEXT_OPEN_TAG) ) {
            directive = parseContext(text);
        }
        else if ( text.equals(CONTEXT_CLOSE_TAG) ) {
            directive = new Directive("close");
        }
        else if ( text.startsWith(ICON_OPEN_TAG) ) {
            directive = parseIcon(text);
        }
        else if ( text.startsWith(MENU_OPEN_TAG) ) {
            directive = parseMenu(text);
        }
        else if ( text.startsWith(ERROR_OPEN_TAG) ) {
            directive = parseError(text);
        }

        return directive;
    }
}
