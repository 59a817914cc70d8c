/*
 * An AWT applet showing two lists: list1 on the left holds available items and list2 on the right
 * holds chosen ones, with buttons, double-click and Enter moving items between them. jbInit reads
 * applet parameters to fill the lists and set the titles, colour, trace level and JavaScript
 * hooks, then lays everything out with a GridBagLayout. Button clicks and synthetic events all
 * pass through actionPerformed, which calls moveSomeItems, moveAllItems, moveUp or moveDown. When
 * something moved, it evaluates the configured scripts in the page through JSObject. mousePressed
 * stores modifier keys and the prior selection in shared fields, and itemStateChanged reads them
 * to extend selections. keyTyped provides type-to-select with a buffer that resets after three
 * seconds.
 */
package com.garrefen.ui.web.applet;

import com.garrefen.util.URLUTF8Decoder;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.UnsupportedEncodingException;

import netscape.javascript.JSObject;

//--------------------------------------------------------------------------------
// Applet with two lists between which items can be moved.
//--------------------------------------------------------------------------------
public class multiselect extends Applet implements ActionListener, KeyListener,
    AppletStub, ItemListener, MouseListener
{
  //----------------------------------------
  // Variables
  //----------------------------------------

    private static final String CLASS = "com.garrefen.ui.web.applet.multiselect";

    public static final String code_id = "$Id: multiselect.java,v 1.4 2008/11/05 21:55:46 devuser Exp $";

    /**
     * When true, getParameter(key, def) reads System properties instead of applet parameters.
     */
    boolean isStandalone = false;

    /**
     * list1 is the left, unselected list and list2 the right, selected list; the move, join and
     * order methods pick one of them by reference.
     */
    MultiList list1 = new MultiList();
    MultiList list2 = new MultiList();
  
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * The '>' and '>>' buttons move items from list1 to list2, and '<' and '<<' move them back;
     * actionPerformed compares each button's action command with the event's.
     */
    Button moveOneSelected = new Button();
    Button moveOneUnselected = new Button();
    
    Button moveAllSelected = new Button();
    Button moveAllUnselected = new Button();

    Button moveUp = new Button();
    Button moveDown = new Button();

    Label selectedTitle = new Label();
    Label unselectedTitle = new Label();

    /**
     * Characters typed into a list for type-to-select; emptied by escape or when more than 3000 ms
     * pass between keys.
     */
    StringBuffer _typeSelectBuffer = new StringBuffer();

    /**
     * Time in ms of the last key event that reached the end of keyTyped.
     */
    long _lastKeyEvent = 0;
    /**
     * Row picked by the last type-to-select.
     */
    int _lastRowSelected = 0;

    /**
     * Selection snapshot taken by mousePressed and read by itemStateChanged; set to null after a
     * plain click.
     */
    int _selectedIndexes[] = null;
    /**
     * mousePressed sets at most one of these three flags, checking shift first, then control, then
     * meta.
     */
    boolean _metaSelect = false;
    boolean _controlSelect = false;
    boolean _shiftSelect = false;

    /** If true then the 'move up' and 'move down' buttons are visible. */
    boolean hasOrderButtons = false;
    
    /** Debug trace level; values above 1 print debugging information. */
    int _trace = 0;

    /** Name of JavaScript function to call on move any items */
    String onAnyMoveJavaScript = null;

    
    /** Name of JavaScript function to call on move selected items */
    String onMoveSelectedJavaScript = null;
    
    /** Name of JavaScript function to call on move unselected items */
    String onMoveUnSelectedJavaScript = null;
    
    /** Name of JavaScript function to call on move up */
    String onMoveUpJavaScript = null;
    
    /** Name of JavaScript function to call on move down */
    String onMoveDownJavaScript = null;
    
    
  //----------------------------------------
  //Get a parameter value
  //----------------------------------------
    public String getParameter(String key, String def)
    {
      // Example: with no 'bgcolor' parameter, getParameter("bgcolor", "#ffffff") returns
      // "#ffffff"; the same fallback applies in standalone mode through System.getProperty.
      return isStandalone ? System.getProperty(key, def) :
        (getParameter(key) != null ? getParameter(key) : def);
    }

 //----------------------------------------
 //Construct the applet
 //----------------------------------------
    public multiselect()
    {
    }
  
 //----------------------------------------
 //Initialize the applet
 //----------------------------------------
    public void init()
    {
      try  {
        // Any exception during setup is printed, and the applet keeps whatever components were
        // built up to that point.
        jbInit();
      }
      catch(Exception e) {
        e.printStackTrace();
      }
    }

 //----------------------------------------
 //Component initialization
 //----------------------------------------
    private void jbInit() throws Exception
    {
        // White is the default; a valid bgcolor parameter further down replaces it on the applet
        // and on both lists.
        setBackground(Color.white);
        
        list1.setBackground(Color.white);
        list2.setBackground(Color.white);
        
        moveOneSelected.setActionCommand("moveOneSelected");
        moveOneSelected.setLabel(">");
        moveOneSelected.addActionListener(this);

        moveOneUnselected.setActionCommand("moveOneUnselected");
        moveOneUnselected.setLabel("<");
        moveOneUnselected.addActionListener(this);
        
        moveAllSelected.setActionCommand("moveAllSelected");
        moveAllSelected.setLabel(">>");
        moveAllSelected.addActionListener(this);
        
        // moveAllUnselected, moveUp and moveDown get no explicit command, so AWT's
        // Button.getActionCommand returns their labels '<<', '+' and '-', and actionPerformed
        // compares those.
        moveAllUnselected.setLabel("<<");
        moveAllUnselected.addActionListener(this);

        moveUp.setLabel("+");
        moveUp.addActionListener(this);
        
        moveDown.setLabel("-");
        moveDown.addActionListener(this);
        
        // Multiple mode lets a click toggle rows; the key, item, action and mouse listeners of
        // both lists all route back to this applet.
        list1.setMultipleMode(true);
        list1.addKeyListener(this);
        list1.addItemListener(this);
        list1.addActionListener(this);
        list1.addMouseListener(this);

        
        list2.addKeyListener(this);
        list2.setMultipleMode(true);
        list2.addActionListener(this);
        list2.addItemListener(this);
        list2.addMouseListener(this);
        
        
        String item;
        
        // Reads unselectedoption0, unselectedoption1, and so on until the first missing index; an
        // empty value is skipped without ending the loop. Example: if options 0 and 2 are set but
        // 1 is missing, only option 0 is loaded.
        for (int i = 0; (item = getParameter("unselectedoption" + Integer.toString(i))) != null; i++)
        {
          if (item != null && item.length() > 0)
            list1.add(URLUTF8Decoder.decode(item));
        }
        
        
                
        // Same numbering rule as above, filling list2 from selectedoption0 upward.
        for (int i = 0; (item = getParameter("selectedoption" + Integer.toString(i))) != null; i++)
        {          
          if (item != null && item.length() > 0)
            list2.add(URLUTF8Decoder.decode(item));
        }

        item = getParameter("bgcolor");
        
        if (item != null && item.length() > 0)
        {
          try
          {
            // Color.decode accepts decimal, 0x, # or leading-zero octal integer text; a value it
            // cannot parse is reported and the white default stays.
            Color c = Color.decode(item);
        
            setBackground(c);
            list1.setBackground(c);
            list2.setBackground(c);
          }
          catch (NumberFormatException ex)
          {
            System.out.println("Error parsing param bgcolor");
            ex.printStackTrace();
          }
        }

        // If DEBUG_ADD_FAKE_ITEMS is present, whatever its value, seven fixed items and 5000
        // numbered ones are appended to list1.
        if (getParameter("DEBUG_ADD_FAKE_ITEMS") != null)
        {
          list1.add("Bob");
          list1.add("C-item-with-dashes");
          list1.add("C item with spaces");
          list1.add("d item with spaces");
          list1.add("e item with spaces");
          list1.add("f item with spaces");
          list1.add("last item");

          for (int i = 0; i < 5000; i++)
          {
            list1.add("Item n where n is " + i);
          }
        }

        // A title parameter that is present but empty is used as it is and gives a blank label;
        // only a missing one gets the default.
        item = getParameter("selectedtitle");

        if (item != null)
          selectedTitle.setText(item);
        else
          selectedTitle.setText("Selected");
        
        item = getParameter("unselectedtitle");

        if (item != null)
          unselectedTitle.setText(item);
        else
          unselectedTitle.setText("Unselected");

        // Only presence matters: any value of ListOrderControls adds the '+' and '-' buttons and
        // makes list2 keep insertion order (see findInsertIndex).
        hasOrderButtons = (getParameter("ListOrderControls") != null);
        
        // A non-numeric TRACE leaves _trace at 0; only values above 1 turn on the console output.
        String trace = getParameter("TRACE");
        if (trace != null)
        {
          try
          {
            _trace = Integer.parseInt(trace);
          }
          catch (NumberFormatException ex)
          {
          }
        }
        
        // Each hook is stored as given and later evaluated as a whole script by
        // callJScript(String); a missing parameter leaves it null, which disables that hook.
        onAnyMoveJavaScript = getParameter("OnAnyMoveJavaScript");
        if (_trace > 1 && onAnyMoveJavaScript != null)
          System.out.println("onAnyMoveJavaScript: " + onAnyMoveJavaScript);
        
        onMoveSelectedJavaScript = getParameter("OnMoveSelectedJavaScript");
        if (_trace > 1 && onMoveSelectedJavaScript != null)
          System.out.println("onMoveSelectedJavaScript: " + onMoveSelectedJavaScript);
        
        onMoveUnSelectedJavaScript = getParameter("OnMoveUnSelectedJavaScript");
        if (_trace > 1 && onMoveUnSelectedJavaScript != null)
          System.out.println("onMoveUnSelectedJavaScript: " + onMoveUnSelectedJavaScript);
        
        onMoveUpJavaScript = getParameter("onMoveUpJavaScript");
        if (_trace > 1 && onMoveUpJavaScript != null)
          System.out.println("onMoveUpJavaScript: " + onMoveUpJavaScript);
        
        onMoveDownJavaScript = getParameter("OnMoveDownJavaScript");
        if (_trace > 1 && onMoveDownJavaScript != null)
          System.out.println("onMoveDownJavaScript: " + onMoveDownJavaScript);
        
        // The layout has three columns. The list1 and list2 panels sit in columns 0 and 2, each
        // spanning rows 0 to 1 and taking all extra space, with a 20-pixel top inset. The buttons
        // sit in column 1, row 1, at their natural size.
        this.setLayout(gridBagLayout1);
        
        // Putting each list in a 1x1 GridLayout panel makes the list fill the whole panel.
        Panel unselectedPanel = new Panel(new GridLayout(1, 1));
        
        unselectedPanel.add(list1);
        
        this.add(unselectedPanel, createGridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
                   GridBagConstraints.CENTER,
                   GridBagConstraints.BOTH, new Insets(20, 0, 0, 0), 0, 0));

        // The grid has one row per move button: four rows, or six when the order buttons are
        // shown.
        Panel moveButtonsPanel = new Panel(new GridLayout((hasOrderButtons ? 6 : 4), 1));
        
        moveButtonsPanel.add(moveOneSelected);
        moveButtonsPanel.add(moveOneUnselected);
        moveButtonsPanel.add(moveAllSelected);
        moveButtonsPanel.add(moveAllUnselected);
        
        if (hasOrderButtons)
        {
          moveButtonsPanel.add(moveUp);
          moveButtonsPanel.add(moveDown);
        }
        
        this.add(moveButtonsPanel, createGridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        Panel selectedPanel = new Panel(new GridLayout(1, 1));        
        selectedPanel.add(list2);
        
        this.add(selectedPanel, createGridBagConstraints(2, 0, 1, 2, 1.0, 1.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH, new Insets(20, 0, 0, 0), 0, 0));

        // The titles go into the same (0,0) and (2,0) cells as the list panels, anchored west.
        this.add(unselectedTitle, createGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE, null, 0, 0));

        this.add(selectedTitle, createGridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE, null, 0, 0));
    }
    
  //----------------------------------------
  //String contents of decoder value and ensure the string is correctly
  // decoded as UTF-8.
  //----------------------------------------
    private static boolean _useOldLiteralForUTF8 = false;
    
    /**
     * Treats each char as one byte by keeping its low 8 bits, then decodes those bytes as UTF-8.
     * Example: chars U+00C3 U+00A9 become bytes C3 A9 and decode to 'é'. A null input returns null
     * and an empty string returns "".
     */
    private String decodePseudoUTF8(String pseudoUTF8)
    {
      final String METHOD = "decodePseudoUTF8";
      
      String decoded = null;
      
      if (pseudoUTF8 != null)
      {
        int length = pseudoUTF8.length();
        
        if (length > 0)
        {
          byte[] byteArray = new byte[length];
        
          for (int i = 0; i < length; i++)
            byteArray[i] = (byte)pseudoUTF8.charAt(i);
            
          try
          {
            // The static flag remembers that only the older 'UTF8' charset name worked, so later
            // calls use it at once; if neither name is supported an IllegalStateException is
            // thrown.
            String utf8Literal = (_useOldLiteralForUTF8 ? "UTF8" : "UTF-8");
            decoded = new String(byteArray, utf8Literal);
          }
          catch (UnsupportedEncodingException ex)
          {
            try
            {
              decoded = new String(byteArray, "UTF8");
              _useOldLiteralForUTF8 = true;
            }
            catch (UnsupportedEncodingException ex2)
            {
              throw new IllegalStateException(ex2.getMessage());
            } 
          }
        }
        else
          decoded = "";
      }

      return decoded;
    }

 //----------------------------------------
 //Start the applet
 //----------------------------------------
 public void start()
 {
 }

 //----------------------------------------
 //Stop the applet
 //----------------------------------------
    public void stop()
    {
    }

 //----------------------------------------
 //Destroy the applet
 //----------------------------------------
    public void destroy()
    {
    }

 //----------------------------------------
 //Get Applet information
 //----------------------------------------
    public String getAppletInfo()    
    {
      return "Applet Information";
    }
  
 //----------------------------------------
 //Get parameter info
 //----------------------------------------
    public String[][] getParameterInfo()
    {
      return null;
    }

    //== === Initialisation
    private void wsInit() 
    {                             
    }       
        
    
  //----------------------------------------
  // Find the insert point into a list based on case-insensitive string comparison.
  //----------------------------------------
  public int findInsertIndex(List to, String item, int start,
                             boolean insertAfter)
  {
    // Returns the index, at or after start, where item fits in a list sorted by compareIgnoreCase.
    // With insertAfter true it stops at the first entry that is strictly greater, so equal items
    // go after existing ones. With insertAfter false it stops at the first entry greater or equal,
    // which type-to-select uses to find the first match. Example: ['apple','Cherry'] with 'banana'
    // gives 1.
    if (to == null)
      return 0;
    
    String[] items = to.getItems();
    
    if (items == null)
      return 0;

    // With order buttons shown, the user sets the order of list2, so new items are always appended
    // there.
    if (to == list2 && hasOrderButtons)
      return items.length;
    
    for (int i = start; i < items.length; i++)
    {
      // A null entry ends the search at its own index.
      if (items[i] == null)
        return i;
      
      if (insertAfter)
      {
        if (compareIgnoreCase(items[i], item) > 0)
          return i;
      }
      else
      {
        if (compareIgnoreCase(items[i], item) >= 0)
          return i;
      }
    }

    // item sorts after every entry from start onward, so it is appended.
    return items.length;
  }

  //----------------------------------------
  // Move all items in from into list pointed to by to.
  //----------------------------------------    
  private boolean moveAllItems(MultiList from, MultiList to)
  {
    // Each search starts at the previous insert point, so moved items keep their source order.
    // Example: moving ['b','d'] into ['a','c','e'] finds 1 for 'b', then searches from 1 and finds
    // 3 for 'd'.
    String[] items = from.getItems();
    
    if (items != null && items.length > 0)
    {
      int lastInserted = 0;
      
      // Painting of the target is turned off for the batch; the value that inhibitPainting(true)
      // returned is passed back just before the last add.
      boolean inhibit = to.inhibitPainting(true);
    
      for (int i = 0; i < items.length; i++)
      {
        String item = from.getItem(i);
        lastInserted = findInsertIndex(to, item, lastInserted, true);
      
        if (i >= items.length - 1)
          to.inhibitPainting(inhibit);
      
        to.add(item, lastInserted);
      }

      // The source is emptied only after every item has been copied; when from is empty the method
      // returns false and changes nothing.
      from.removeAll();

      return true;
    }
    else
      return false;
  }

  //----------------------------------------
  // Move the items at the given indexes in from into list pointed to by to.
  //----------------------------------------    
  private boolean moveSomeItems(List from, List to, int[] indexes)
  {
    // All items are added before any are removed, so the indexes still refer to the unchanged
    // source list during the copy.
    if (indexes != null && indexes.length != 0)
    {
      for (int i = 0; i < indexes.length; i++)
      {
        to.add(from.getItem(indexes[i]),
               findInsertIndex(to, from.getItem(indexes[i]), 0, true));
      }
    
      // Removing from the highest index down keeps the lower indexes valid for ascending index
      // arrays such as those from getSelectedIndexes. Example: [1,3] removes row 3 first, then row
      // 1.
      for (int i = indexes.length - 1; i >= 0; i--)
        from.remove(indexes[i]);

      return true;
    }
    else
      return false;
  }

  
  //----------------------------------------
  // Move the selected items of the list up by one position.
  //----------------------------------------    
  public boolean moveUp(List list)
  {
    // Each selected row, in ascending order, trades places with the row above it: that row is
    // removed and put back at the selected index, so the selected block shifts up by one. Example:
    // a b C D e with [2,3] becomes a C D b e. Nothing moves if row 0 is selected.
    int[] selected = list.getSelectedIndexes();
    
    if (selected != null && selected.length > 0)
    {
      if (selected[0] == 0) // cannot move up any
        return false;
      
      for (int i = 0; i < selected.length; i++)
      {
        String item = list.getItem(selected[i] - 1);
        
        list.remove(selected[i] - 1);
        list.add(item, selected[i]);
      }

      return true;
    }
    else
      return false;
  }
  
  //----------------------------------------
  // Move the selected items of the list down by one position.
  //----------------------------------------    
  public boolean moveDown(List list)
  {
    int[] selected = list.getSelectedIndexes();
    
    if (selected != null && selected.length > 0)
    {
      if (selected[selected.length - 1] == list.getItemCount() - 1)
        return false; // can't move down any
      
      // Descending order is the mirror of moveUp, so each swap works on an item that is still
      // below the rest of the selection. It returns false when nothing is selected.
      for (int i = selected.length - 1; i >= 0; i--)
      {
        // Example: a B C d e with [1,2] becomes a d B C e, since 'd' is moved above C and then
        // above B.
        String item = list.getItem(selected[i] + 1);
        
        list.remove(selected[i] + 1);
        list.add(item, selected[i]);
      }

      return true;
    }
    else
      return false;
  }

  
  //----------------------------------------
  // ActionListener implementation
  //----------------------------------------    
  public void actionPerformed(ActionEvent e)
  {
    // The commands are tested one after another rather than exclusively. A match performs its
    // move, and only if something moved does it fire the matching JavaScript hooks. keyTyped and
    // mouseClicked also call this method with events they build themselves.
    String command = e.getActionCommand();

    if (e.getSource() == list1 && _trace > 1)
      System.out.println("Action Event: " + e.toString());
    
    if (command != null &&
        command.equals(moveOneSelected.getActionCommand()))
    {
      if (moveSomeItems(list1, list2, list1.getSelectedIndexes()))
        this.callMoveSelectedJavaScript();
    }

    if (command != null &&
        command.equals(moveAllSelected.getActionCommand()))
    {
      if (this.moveAllItems(list1, list2))        
        this.callMoveSelectedJavaScript();
    }

    if (command != null &&
        command.equals(moveOneUnselected.getActionCommand()))
    {
      if (moveSomeItems(list2, list1, list2.getSelectedIndexes()))
        this.callMoveUnSelectedJavaScript();
    }

    if (command != null &&
        command.equals(moveAllUnselected.getActionCommand()))
    {
      if (this.moveAllItems(list2, list1))
        this.callMoveUnSelectedJavaScript();
    }

    // Up and down act only on list2, the only list whose order the user can set.
    if (command != null &&
        command.equals(moveUp.getActionCommand()))
    {
      if (this.moveUp(list2))
        this.callMoveUpJavaScript();
    }

    if (command != null &&
        command.equals(moveDown.getActionCommand()))
    {
      if (this.moveDown(list2))
        this.callMoveDownJavaScript();
    }
  }

  //----------------------------------------
  // Determines whether or not the passed in index is currently selected.
  // This is meant to be called from within another loop to determine if
  // your have to select or deselect an item.
  //----------------------------------------
  public boolean isSelected(List list, int row)
  {
    // Scans the ascending selected indexes and stops at the first one beyond row. Example: with
    // [1,4,7] selected and row 5, it returns false on reaching 7.
    int[] selectedRows = list.getSelectedIndexes();
    
    if (selectedRows == null || selectedRows.length == 0)
      return false;
    else
    {
      for (int i = 0; i < selectedRows.length; i++)
      {
        if (selectedRows[i] > row)
          return false; // Since the list is sorted the we can return false here!
        else
          if (selectedRows[i] == row)
            return true;
      }

      return false;
    }
  }

  //----------------------------------------
  // Make sure 'row' is selected.
  //----------------------------------------
  public void selectItem(List list, int row)
  {
    // Checking first avoids calling select on a row that is already selected.
    if (!isSelected(list, row))
      list.select(row);
  }
    
  //----------------------------------------
  // KeyListener implementation
  //----------------------------------------
  public void keyPressed(KeyEvent ev)
  {
  }
  
  public void keyReleased(KeyEvent ev)
  {
  }
  
  public void keyTyped(KeyEvent ev)
  {
    // Type-to-select: typed characters build a prefix, and the first row comparing greater than or
    // equal to it is selected; some control keys edit the buffer and Enter triggers a move.
    List list = null;

    if (ev.getComponent().equals(list1))
      list = list1;
    else
      if (ev.getComponent().equals(list2))
        list = list2;
      else
        return;

    // getWhen is in milliseconds, so a pause of more than 3 s starts a new prefix.
    if (ev.getWhen() - _lastKeyEvent > 3000) // Greater then 3 seconds apart
      _typeSelectBuffer.setLength(0);
    
    // Backspace drops one character and escape empties the buffer; both still fall through to
    // reselect, and an empty buffer selects row 0 because "" sorts at or before every item.
    if (ev.getKeyChar() == '\b' && _typeSelectBuffer.length() > 0)
      _typeSelectBuffer.setLength(_typeSelectBuffer.length() - 1);
    else
      if (ev.getKeyChar() == '\033') // escape
        _typeSelectBuffer.setLength(0);
      else
        if (_typeSelectBuffer.length() == 0 && ev.getKeyChar() == ' ')
          return; // Don't wan't any thing else to happen.
        else if (ev.getKeyChar() == '\t') // tab
          return; // Don't wan't any thing else to happen.
        else if (ev.getKeyChar() == '\n' || ev.getKeyChar() == '\r') // cr or lf
        {
          // Enter moves the selected items to the other list by the same path as the '>' and '<'
          // buttons.
          String command = null;
          
          if (list.equals(list1))
            command = moveOneSelected.getActionCommand();
          else
            command = moveOneUnselected.getActionCommand();

          ActionEvent ae = new ActionEvent(list, 0, command);
          actionPerformed(ae);
          return;
        }
        else
          _typeSelectBuffer.append(ev.getKeyChar());
    
    // Example: in ['Apple','banana','Cherry'], the buffer 'b' gives row 1, since 'Apple' compares
    // below 'b' and 'banana' compares above it by length.
    int row = findInsertIndex(list, _typeSelectBuffer.toString(), 0, false);
    
    if (row < 0)
      row = 0;
    
    // A prefix that sorts after every item picks the last row; an empty list gives -1, and then
    // nothing is selected.
    if (row >= list.getItemCount())
      row = list.getItemCount() - 1;

    if (row >= 0)
    {
      // The whole selection is cleared first, so only the matched row stays selected and is
      // scrolled into view.
      int[] selected = list.getSelectedIndexes();
      
      if (selected != null && selected.length > 0)
      {
        for (int i = 0; i < selected.length; i++)
          list.deselect(selected[i]);
      }

      selectItem(list, row);
      list.makeVisible(row);
      _lastRowSelected = row;
    }
    
    _lastKeyEvent = ev.getWhen();
  }

  //----------------------------------------
  // Calls getSelectedItems(String sep) with default sep string.
  //----------------------------------------
  public String getSelectedItems()
  {
    if (_trace > 1)
      System.out.println("getSelectedItems()");
    
    // The default separator '||sEP||' joins the items of list2 in display order.
    return getSelectedItemsSep("||sEP||");
  }
  
  //----------------------------------------
  // Returns a String containing the items in the selected list.
  // The items are seperated by the sep string.
  // Note: that one must make sure that the sep string is not contained
  // within any of the string elements in the selected list.
  //----------------------------------------
  public String getSelectedItems(String sep)
  {
    if (_trace > 1)
      System.out.println("getSelectedItems()");
    
    return getSelectedItemsSep(sep);
  }
  
  //----------------------------------------
  // Returns a String containing the items in the selected list.
  // The items are seperated by the sep string.
  // Note: that one must make sure that the sep string is not contained
  // within any of the string elements in the selected list.
  //----------------------------------------
  public String getSelectedItemsSep(String sep)
  {
    if (_trace > 1)
      System.out.println("getSelectedItems(" + sep + ")");
    
    // The capacity allows 40 chars per item. A null or empty sep joins items with nothing between
    // them, and no separator follows the last item. Example: ['a','b'] with ',' gives 'a,b'; an
    // empty list gives "".
    StringBuffer sb = new StringBuffer(list2.getItemCount() * 40);

    for (int i = 0; i < list2.getItemCount(); i++)
    {
      sb.append(list2.getItem(i));
      
      if (sep != null && sep.length() > 0 && i < list2.getItemCount() - 1)
        sb.append(sep);
    }
    
    return sb.toString();
  }
  
  //----------------------------------------
  // Returns a String containing the items in the available list.
  // The items are seperated by the sep string.
  // Note: that one must make sure that the sep string is not contained
  // within any of the string elements in the available list.
  //----------------------------------------
  public String getAvailableItems()
  {
    return getAvailableItems("||sEP||");
  }
  
  //----------------------------------------
  // Returns a String containing the items in the available list.
  // The items are seperated by the sep string.
  // Note: that one must make sure that the sep string is not contained
  // within any of the string elements in the available list.
  //----------------------------------------
  public String getAvailableItems(String sep)
  {
    // Same join as getSelectedItemsSep, but over list1.
    StringBuffer sb = new StringBuffer(list1.getItemCount() * 40);

    for (int i = 0; i < list1.getItemCount(); i++)
    {
      sb.append(list1.getItem(i));
      
      if (sep != null && sep.length() > 0 && i < list1.getItemCount() - 1)
        sb.append(sep);
    }
    
    return sb.toString();
  }
  
 /**
   * Generate <code>GridBagConstraints</code>.
   */
  protected static GridBagConstraints createGridBagConstraints(int gridx, int gridy, int gridwidth,
              int gridheight, double weightx, double weighty, int anchor, int fill,
              Insets insets, int ipadx, int ipady)
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = gridx;
    gbc.gridy = gridy;
    gbc.gridwidth = gridwidth;
    gbc.gridheight = gridheight;
    gbc.weightx = weightx;
    gbc.weighty = weighty;
    gbc.anchor = anchor;
    gbc.fill = fill;

    // A null insets keeps the GridBagConstraints default, which has no inset.
    if (insets != null)
      gbc.insets = insets;

    gbc.ipadx = ipadx;
    gbc.ipady = ipady;

    return gbc;
  }

  //----------------------------------------
  // Compares two strings ignoring their case. Handles nulls (null sorts
  // first) and uses its own method for case conversion.
  //
  // This algorithm compares characters at the same index in order to determine
  // lexical ordering.  It returns the difference of the first two characters
  // which do not match, otherwise the difference of the string lengths.
  //----------------------------------------
  public int compareIgnoreCase(String s1, String s2)
  {
    // null sorts before any string, and two nulls count as equal.
    if (s1 == null)
    {
      if (s2 == null)
        return 0;
      else
        return -1;
    }
    else
      if (s2 == null)
        return 1;

    int n1 = s1.length();
    int n2 = s2.length();

    // Chars that differ are compared again after uppercasing, then after lowercasing, and only a
    // difference that survives both decides the result. Example: 'abc' vs 'ABD' gives 'c' - 'd' =
    // -1; 'ab' vs 'AB' gives 0; 'ab' vs 'abc' gives -1 from the lengths.
    for (int i1 = 0, i2 = 0; i1 < n1 && i2 < n2; i1++, i2++)
    {
      char c1 = s1.charAt(i1);
      char c2 = s2.charAt(i2);
      
      if (c1 != c2)
      {
        c1 = Character.toUpperCase(c1);
        c2 = Character.toUpperCase(c2);
        
        if (c1 != c2)
        {
          c1 = Character.toLowerCase(c1);
          c2 = Character.toLowerCase(c2);
          
          if (c1 != c2)
            return c1 - c2; // No overflow (because of widening conversion)
        }
      }
    }

    return n1 - n2; // No overflow (because of widening conversion)
  }

    //----------------------------------------
    // Resizes the applet to the given size.
    //----------------------------------------
    public void appletResize(int width, int height)
    {
        // AppletStub method; it passes the size straight to resize.
        resize(width, height);
    }            

    public void callJScript(String command, String params)
    {
    // Builds 'command(params)' and evaluates it in the page window through JSObject; a null
    // command does nothing, and any exception is ignored.
    if (command != null)
    {
      try
      {
            if (params == null)
                params = "";
        else
        {
          StringBuffer sb = new StringBuffer(params);
          
          // A single argument in double quotes has its inner double quotes turned into single
          // quotes, so the string literal stays closed; the first and last chars are left as they
          // are. Example: "say "hi"" becomes "say 'hi'".
          if (params.indexOf(',') < 0 && sb.charAt(0) == '\"')
          {
            for (int i = 0; i < sb.length() - 1; i++)
            {
              if (i > 0 && sb.charAt(i) == '\"')
                sb.setCharAt(i, '\'');
            }
            
            params = sb.toString();
          }
        }
            JSObject.getWindow(this).eval(command + "(" + params + ")");
      }
      catch (Exception ex)
      {
      }
    }
    }

    public void callJScript(String command)
    {
        if (command != null)
      {
        try
        {
          if (_trace > 1)
            System.out.println("Calling jscript: " + command);
          
              // The hook text is evaluated as given, with no parentheses added, so a hook that
              // calls a function must include its own argument list; failures are ignored.
              JSObject.getWindow(this).eval(command);
        }
        catch (Exception ex)
        {
        }
      }
    }
    
    public void callMoveSelectedJavaScript()
    {
      // The hook for this direction runs first, then the shared any-move hook; either one may be
      // absent.
      if (onMoveSelectedJavaScript != null)
        this.callJScript(onMoveSelectedJavaScript);
      
      if (onAnyMoveJavaScript != null)
        this.callJScript(onAnyMoveJavaScript);      
    }

    public void callMoveUnSelectedJavaScript()
    {
      if (onMoveUnSelectedJavaScript != null)
        this.callJScript(onMoveUnSelectedJavaScript);
      
      if (onAnyMoveJavaScript != null)
        this.callJScript(onAnyMoveJavaScript);      
    }

    public void callMoveUpJavaScript()
    {
      if (onMoveUpJavaScript != null)
        this.callJScript(onMoveUpJavaScript);
      
      if (onAnyMoveJavaScript != null)
        this.callJScript(onAnyMoveJavaScript);      
    }
    
    public void callMoveDownJavaScript()
    {
      if (onMoveDownJavaScript != null)
        this.callJScript(onMoveDownJavaScript);
      
      if (onAnyMoveJavaScript != null)
        this.callJScript(onAnyMoveJavaScript);      
    }

  //----------------------------------------
  // ItemListener implementation
  //----------------------------------------    
    public void itemStateChanged(ItemEvent evt)
    {
      // For an AWT List the event item is the Integer index of the row, which is why it is parsed
      // as an int below.
      if (evt.getStateChange() == ItemEvent.SELECTED)
      {
        if (_trace > 1)
          System.out.println("State change: SELECTED :" + evt.getItem());
        
        List list = (List)evt.getItemSelectable();
        
        int cur = Integer.parseInt(evt.getItem().toString());
        
        // When mousePressed has saved an earlier selection, the modifier flags decide how that
        // selection is extended; otherwise the clicked row is simply selected.
        if (_selectedIndexes != null && _selectedIndexes.length > 0)
        {
          // Lists in single mode drop the old selection on a click, so the old rows are selected
          // again, and for control or meta the new row is added as well.
          if (!list.isMultipleMode()) // Need to implement Ctl/Alt for lists which are in SINGLE MODE
          {
            for (int i = 0; i < _selectedIndexes.length; i++)
              list.select(_selectedIndexes[i]);
            
            if (_controlSelect || _metaSelect)
            {
              list.select(cur);
              
              if (_trace > 1)
                System.out.println("SELECTED ITEM " + cur);
            }
          }
          
          // Shift fills the rows between the saved selection and the clicked row. Example: saved
          // [2] and a click on 5 selects 2, 3 and 4, while the list itself has already selected 5;
          // saved [4,6] and a click on 1 selects 3 and 2.
          if (_shiftSelect)
          {
            if (cur > _selectedIndexes[_selectedIndexes.length - 1])
            {
              for (int i = _selectedIndexes[_selectedIndexes.length - 1]; i < cur; i++)
              {
                list.select(i);
                
                if (_trace > 1)
                  System.out.println("SELECTED ITEM " + i);
              }
            }
            else
              if (cur < _selectedIndexes[0])
              {
                for (int i = _selectedIndexes[0] - 1; i > cur; i--)
                {
                  list.select(i);
                  if (_trace > 1)                
                    System.out.println("SELECTED ITEM " + i);
                }
              }
          }
        }
        else
        {
          list.select(cur);
          
          if (_trace > 1)
            System.out.println("SELECTED ITEM " + cur);
        }
      }
      else
        if (evt.getStateChange() == ItemEvent.DESELECTED)
        {
          if (_trace > 1)
            System.out.println("State change: DESELECTED :" + evt.getItem());
        }
        else
          if (_trace > 1)
            System.out.println("State change: ? :" + evt.getStateChange());
    }

  //----------------------------------------
  // MouseListener implementation
  //----------------------------------------
  public void mouseClicked(MouseEvent e)
  {
    // A double click moves the selected items to the other list, as '>' does from list1 and '<'
    // from list2.
    if (e.getClickCount() == 2)
    {
      List list = null;
      Object component = e.getComponent();

      if (component instanceof List)
        list = (List)component;
      
      if (list != null)
      {
        if (list.equals(list1))
        {
          ActionEvent ae = new ActionEvent(list, 0, moveOneSelected.getActionCommand());
          actionPerformed(ae);
        }
        else
          if (list.equals(list2))
          {
            ActionEvent ae = new ActionEvent(list, 0, moveOneUnselected.getActionCommand());
            actionPerformed(ae);
          }
      }
    }
  }

  public void mousePressed(MouseEvent e)
  {
    // Saves the selection and the first modifier held, checked in the order shift, control, meta,
    // before itemStateChanged handles the selection change that follows.
    if (e.isShiftDown())
    {
      if (_trace > 1)
        System.out.println("Mouse press: SHIFT ");
      
      _selectedIndexes = ((List)e.getComponent()).getSelectedIndexes();
      _shiftSelect = true;
      _controlSelect = false;
      _metaSelect = false;
    }
    else
      if (e.isControlDown())
      {
        if (_trace > 1)
          System.out.println("Mouse press: CONTROL");
        
        _selectedIndexes = ((List)e.getComponent()).getSelectedIndexes();
        _controlSelect = true;
        _shiftSelect = false;
        _metaSelect = false;
      }
      else
        if (e.isMetaDown())
        {
          if (_trace > 1)
            System.out.println("Mouse press: META");
          
          _selectedIndexes = ((List)e.getComponent()).getSelectedIndexes();
          _metaSelect = true;
          _controlSelect = false;
          _shiftSelect = false;
        }
        else
        {
          // A plain click deselects every selected row and resets the saved state, so
          // itemStateChanged treats the click as a fresh single selection.
          _selectedIndexes = ((List)e.getComponent()).getSelectedIndexes();
          
          if (_selectedIndexes != null)
          {
            for (int i = 0; i < _selectedIndexes.length; i++)
              ((List)e.getComponent()).deselect(_selectedIndexes[i]);
          }
          
          _selectedIndexes = null;
          _metaSelect = false;
          _shiftSelect = false;
          _controlSelect = false;
        }
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }
}
