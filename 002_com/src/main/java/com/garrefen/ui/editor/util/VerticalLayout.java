/*
 * Every constructor passes 1 as the first LinearLayout argument and the int argument, 0 when none
 * is given, as the second; the boolean constructors also set fill.
 */
package com.garrefen.ui.editor.util;

/**
 * Vertical linear layout.
 *
 */
public class VerticalLayout extends LinearLayout {

  public static final String code_id = "$Id: VerticalLayout.java,v 1.2 2008/11/05 21:57:19 builder Exp $";

  public VerticalLayout() {
    super(1, 0);
  }

  public VerticalLayout(int anInt) {
    super(1, anInt); 
  }

  public VerticalLayout(int anInt, boolean aBool) {
    super(1, anInt); 
    this.setFill(aBool);
  }

  public VerticalLayout(boolean aBool) {
    super(1, 0); 
    this.setFill(aBool);
  }


  
}
