/*
 * Reads response lines and turns each one into directives through the scand deserializer. It
 * records the id of each menu the first time it appears. Later lines with the same menu string
 * then give back only their node or error directive.
 */
package com.garrefen.ui.web.applet.tree;

import java.io.BufferedReader;
import java.util.Hashtable;

//--------------------------------------------------------------------------- 
class ScandDirectiveIterator extends DirectiveIterator {
  
  //------------------------------------------------------------------------- 
  //
  // LIFECYCLE
  //
  //------------------------------------------------------------------------- 
  
  ScandDirectiveIterator(BufferedReader input) {
    super(input);
  }
  
  
  //------------------------------------------------------------------------- 
  //
  // Directive generation implementation
  //
  //------------------------------------------------------------------------- 
  
  private Hashtable _menuMap = new Hashtable();
  /**
   * There is one deserializer and one menu map per iterator, so menus are deduplicated only within
   * one response stream.
   */
  private ScandDirective _parser = new ScandDirective();
  
  protected Directive[] parseInputLine(String input) {
    
    Directive[] directives = null;
    
    // directive[0] is *always* the directive that is to be followed by its children
    //
    directives = _parser.deserialize(input, _menuMap);
    
    // register newly seen menus
    //
    if ( directives != null && directives.length > 1 ) {
      // A menu directive's id is its whole raw menu string, which is the same key the deserializer
      // checks.
      String id = (String) directives[1].getParameter("id");
      _menuMap.put(id, Boolean.TRUE);
    }
    
    return directives;
    
  }

}
