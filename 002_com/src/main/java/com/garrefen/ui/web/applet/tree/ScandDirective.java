package com.garrefen.ui.web.applet.tree;

import java.util.Hashtable;
import java.util.Vector;

//--------------------------------------------------------------------------- 
public class ScandDirective {

  public static final String code_id = "$Id: ScandDirective.java,v 1.3 2008/11/05 21:55:51 devuser Exp $";
  
  /** the single-record item-in-a-row separator */
  private static final String ITEM_SEPARATOR = "@";
  /**
   * Stands in for "@" inside column values so a value cannot split the row record. Columns and
   * menus both use "$$" but sit in separate "@" items.
   */
  private static final String ESCAPED_ITEM_SEPARATOR = "##at##";
  
  /** display-name -> request-command delimiter used in the menu strings */
  private static final String DISPLAY_NAME_DELIM = "~~";
  /** the tree-node-row column separator */
  private static final String COLUMN_SEPARATOR = "$$";

  /** the overall menu-command separator */
  private static final String MENU_SEPARATOR = "$$";
  /** menu-command delimiter used in the menu strings */
  private static final String COMMAND_DELIM = "!!";
  
  private static final String ERROR_MARKER = "ERROR"; 
  
  //--------------------------------------------------------------------------- 
  //
  // base code for packing/unpacking strings
  //
  //--------------------------------------------------------------------------- 
  
  protected static void packString(StringBuffer sb, String[] items, String separator) {
    // A null array appends nothing. Null entries become empty text, which unpacking returns as
    // null. For example, {"a", null, "b"} with "@" gives "a@@b".
    if ( items != null ) {
      for ( int i = 0; i < items.length; i++ ) {
        if ( i > 0 ) sb.append(separator);
        sb.append((items[i] != null) ? items[i] : "");
      }
    }
  }

  /**
   * separators[i-1] goes between items i-1 and i, so it needs at least items.length - 1 entries. A
   * null array falls back to "@".
   */
  protected static void packString(StringBuffer sb, String[] items, String[] separators) {
    
    if ( separators == null ) {
      
      packString(sb, items, ITEM_SEPARATOR);
      
    } else {
      
      if ( items != null ) {
        for ( int i = 0; i < items.length; i++ ) {
          if ( i > 0 ) sb.append(separators[i-1]);
          sb.append((items[i] != null) ? items[i] : "");
        }
      }
    
    }
    
  }

  public static String packString(String[] items, String separator) {
    
    StringBuffer sb = new StringBuffer();
    
    packString(sb, items, separator);
    
    return sb.toString();
    
  }
  
  public static String packString(String[] items, String[] separators) {
    
    StringBuffer sb = new StringBuffer();
    
    packString(sb, items, separators);
    
    return sb.toString();
    
  }
  
  public static String[] unpackString(String str, String separator) {
    
    Vector items = new Vector();
    
    int start = 0;
    
    while ( start >= 0 ) {
      
      int nextItem = -1;
      
      String item = null;
      
      if ( (nextItem = str.indexOf(separator, start)) >= 0 ) {
        item = str.substring(start, nextItem);
        start = nextItem + separator.length();
      } else {
        item = (start == 0) ? str : str.substring(start);
        start = -1;
      }
      
      // empty items are stored as null
      //
      items.addElement((item.length() > 0) ? item : null);
      
    }
    
    String[] result = null;
    
    if ( items.size() > 0 ) {
      result = new String[items.size()];
      items.copyInto(result);
    }
    
    return result;
    
  }
  
  
  /**
   * Splits once per separator, using them in order. The remainder fills the last slot, and slots
   * left over when the input runs out stay null. For example, "a!!b~~c" with {"!!", "~~"} gives
   * {"a", "b", "c"}.
   */
  public static String[] unpackString(String str, String[] separators) {
    
    String[] items = new String[separators.length+1];
    
    int start = 0;
    
    int item_num = 0;
    
    while ( (start >= 0) && (item_num < separators.length) ) {
      
      int nextItem = -1;
      
      String item = null;
      
      String separator = separators[item_num];
      
      if ( (nextItem = str.indexOf(separator, start)) >= 0 ) {
        item = str.substring(start, nextItem);
        start = nextItem + separator.length();
      } else {
        item = (start == 0) ? str : str.substring(start);
        start = -1;
      }
      
      // empty items are stored as null
      //
      items[item_num++] = ((item.length() > 0) ? item : null);
      
    }
    
    // add what's left as the last element.
    //
    if ( start >= 0 ) {
      // The remainder is kept as is, so an empty tail is "" here rather than null.
      items[item_num] = str.substring(start);
    }
    
    return items;
    
  }
    
  //--------------------------------------------------------------------------- 
  //
  // Directive-serialization utilities
  //
  //--------------------------------------------------------------------------- 
  
  private String replace(String input, String before, String after) {
    
    // Returns input itself when it is null or has no match. Matches are replaced left to right
    // without overlap.
    String result = input;
  
    // handle the (real) easy cases first!
    //
    if ( (input != null) &&
         (input.indexOf(before) != -1) ) {
      
      StringBuffer sb = new StringBuffer();
      
      int copyFrom = 0;
      int nextSub = input.indexOf(before);
      
      do {
        
        sb.append(input.substring(copyFrom, nextSub));
        sb.append(after);
        copyFrom = nextSub + before.length();
        nextSub = input.indexOf(before, copyFrom);
        
      } while ( nextSub != -1 );
      
      sb.append(input.substring(copyFrom));
      
      result = sb.toString();
      
    }
    
    return result;
    
  }
  
  private String formatColumnValues(Directive directive, String[] showColumns) {
    
    String[] items = new String[showColumns.length];
    
    for ( int columnNum = 0; columnNum < showColumns.length; columnNum++ ) {
      
      items[columnNum] = null;
      
      Object value = directive.getParameter(showColumns[columnNum]);
      
      if ( value != null ) {
        // replace any ITEM_SEPARATOR's with <at> before packing the item
        // into the serial string!
        //
        items[columnNum] = replace(value.toString(), ITEM_SEPARATOR, ESCAPED_ITEM_SEPARATOR);
      }
      
    }
    
    return packString(items, COLUMN_SEPARATOR);
    
  }
    
  /**
   * Eight "@" items: id, packed columns, script, expands flag, color, icon, altIcon, and the full
   * menu string. parseNode reads these positions back.
   */
  private String formatNode(Directive directive, String[] showColumns, 
                            Directive.ContextStack context, Hashtable menuDefinitions) {
    
    StringBuffer sb = new StringBuffer();
    
    // the row is encoded as 8 '@' delimited items;  unused elements are encoded as '""'
    //
    String[] items = new String[8];
    
    items[0] = (String) directive.getParameter("id");
    items[1] = formatColumnValues(directive, showColumns);
    items[2] = (String) context.getAttributeValue("script", directive);
    Boolean hasChildren = (Boolean) context.getAttributeValue("expands", directive);
    items[3] = Boolean.TRUE.equals(hasChildren) ? "1" : "0";
    items[4] = (String) context.getAttributeValue("color", directive);
    items[5] = (String) context.getAttributeValue("icon", directive);
    items[6] = (String) context.getAttributeValue("altIcon", directive);
    // pack the menu definition here and now!
    //
    if ( menuDefinitions != null ) {
      String menuName = (String) context.getAttributeValue("menu", directive);
      // An unknown menu name leaves item 7 empty.
      items[7] = (menuName != null) ? (String) menuDefinitions.get(menuName) : null;
    }
    
    packString(sb, items, ITEM_SEPARATOR);
    
    return sb.toString();
    
  }
    
  /**
   * Reads positions 0 through 6 and treats the menu as optional. Color is not read back.
   */
  private Directive parseNode(String[] items) {
    
    Directive directive = new Directive("node");
    
    String id = items[0];
    String script = items[2];
    // Anything other than "1", including null, means the node has no children.
    Boolean hasChildren = ("1".equals(items[3]) ? Boolean.TRUE : Boolean.FALSE);
    String icon = items[5];
    String altIcon = items[6];
    String menu = ((items.length > 7) ? items[7] : null);
    
    directive.setParameter("id", id);
    if ( script != null ) directive.setParameter("script", script);
    directive.setParameter("expands", hasChildren);
    directive.setParameter("icon", icon);
    if ( altIcon != null ) directive.setParameter("altIcon", altIcon);
    if ( menu != null ) directive.setParameter("menu", menu);
    
    // columns
    String[] columns = (items[1] != null) ? unpackString(items[1], COLUMN_SEPARATOR) : null;
    // replace the <at>'s with actual at-sign's before putting then into the
    // Directive as parameter data.
    //
    if ( columns != null ) {
      for ( int col = 0; col < columns.length; col++ ) {
        columns[col] = replace(columns[col], ESCAPED_ITEM_SEPARATOR, ITEM_SEPARATOR);
      }
      directive.setParameter("columns", columns);
    }
    
    return directive;
    
  }
  
  /**
   * The whole menu string doubles as the menu id, which is how already-seen menus are recognised.
   * Entries are split on "$$", each as "label!!command" or "label~~command", with "!!" checked
   * first. Empty entries are skipped.
   */
  static Directive parseMenu(String menuString) {
    
    Directive menuDirective = new Directive("menu");
    
    menuDirective.setParameter("id", menuString);

    String[] menuItems = unpackString(menuString, MENU_SEPARATOR);
    
    if ( menuItems != null ) {
      Vector items = new Vector();
      for ( int i = 0; i < menuItems.length; i++ ) {
        String menuItem = menuItems[i];
        String command = null;
        if (menuItem == null) {
          continue;
        } else {
          Hashtable item = new Hashtable();
          
          // first look for an explicit request-command delimiter.
          //
          int delim = -1;
          if ( (delim = menuItem.indexOf(COMMAND_DELIM)) > -1 ) {
            // The offset of 2 matches the length of both "!!" and "~~".
            command = menuItem.substring(delim+2);
            menuItem = menuItem.substring(0, delim);
          } else if ( (delim = menuItem.indexOf(DISPLAY_NAME_DELIM)) > -1 ) {
            command = menuItem.substring(delim+2);
            menuItem = menuItem.substring(0, delim);
          }
          item.put("label", menuItem);
          if ( command != null ) item.put("command", command);
          items.addElement(item);
        }
      }
      menuDirective.setParameter("items", items);
    }
    
    return menuDirective;
    
  }
  
  /**
   * Always writes "!!" between label and command. With no items, the result is null.
   */
  private String formatMenu(Directive menuDirective) { 
    
    String menuString = null;
    
    Vector items = (Vector) menuDirective.getParameter("items");
    
    if ( items != null ) {
      
      StringBuffer sb = new StringBuffer();
      
      for ( int i = 0; i < items.size(); i++ ) {
        Hashtable item = (Hashtable) items.elementAt(i);
        if ( i != 0 ) sb.append(MENU_SEPARATOR);
        String label = (String) item.get("label");
        sb.append(label);
        String command = (String) item.get("command");
        if ( command != null ) {
          sb.append(COMMAND_DELIM);
          sb.append(command);
        }
      }
      
      menuString = sb.toString();
      
    }
    
    return menuString;
    
  }
  
  /**
   * Produces "ERROR@ERROR@" followed by the message.
   */
  private String formatError(Directive directive) {
    
    String[] items = new String[3];
    
    items[0] = ERROR_MARKER;
    items[1] = ERROR_MARKER;
    items[2] = (String) directive.getParameter("message");
    
    return packString(items, ITEM_SEPARATOR);
    
  }
  
  private Directive parseError(String[] items) {
    
    Directive directive = new Directive("error");
    
    directive.setParameter("message", items[2]);
    
    return directive;
    
  }
  
  /**
   * Serialize the given directive and context stack to a text line.
   * 
   * @param directive the directive to serialize
   * 
   * @param showColumns the columns for which values should be retrieved for 
   * nodes of the given directive
   * 
   * @param context the context in which to resolve directive attributes.
   * 
   * @return the string representation of the given directive
   */
  public String serialize(Directive directive, String[] showColumns,
                          Directive.ContextStack context, Hashtable menuDefinitions) {
    
    String result = null;
    
    if ( directive.isType("node") ) {
      result = formatNode(directive, showColumns, context, menuDefinitions); 
    } else if ( directive.isType("menu") ) {
      result = formatMenu(directive);
    } else if ( directive.isType("error") ) {
      result = formatError(directive);
    }
    
    return result;
    
  }

  /**
   * Deserialize the given String representation of a directive into a directive.
   * 
   * @param input the input line
   * 
   * @return the Directive[].  If there are no errors, the returned array will
   * have exactly one element -- the parsed node or error directive.  If there
   * is a menu involved, the first element of the array will have the node/error
   * directive and the second directive will be the menu (if the menu is not
   * yet in the given menu map).
   */
  public Directive[] deserialize(String input, Hashtable menus) {

    Directive[] generated = null;
    
    if ( input == null ) {
      
      return null;
      
    }
    
    String[] items = unpackString(input, ITEM_SEPARATOR);
    
    // Fewer than two items is logged and returns null.
    if ( items == null || items.length < 2 ) {
      
      System.out.print("Bad format: "); System.out.println(input);
      
    }
    else {

      Directive menu = null;
      // Only a menu string not yet in menus is parsed, so each distinct menu is emitted once.
      if ( items.length > 7 && items[7] != null ) {
        if ( menus.get(items[7]) == null ) {
          menu = parseMenu(items[7]);
        }
      }
      
      int extra = ((menu != null) ? 1 : 0);
      
      generated = new Directive[1 + extra];
      
      // A record is an error only when both of the first two items are the marker.
      if ( ERROR_MARKER.equals(items[0]) && ERROR_MARKER.equals(items[1]) ) {
        generated[0] = parseError(items);
      } else {
        generated[0] = parseNode(items);
      }
      
      if ( menu != null ) generated[1] = menu;
      
    }
    
    return generated;
  
  }
  
}
