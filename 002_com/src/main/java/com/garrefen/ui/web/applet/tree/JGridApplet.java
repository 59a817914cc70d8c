/*
 * Hosts a JGrid in a browser applet, building its header, rows, popup menu, colours, alignment and
 * sort state from applet parameters during init, and exposes public methods that page scripts call
 * to add, read, change, select and move rows. Multi-value parameters are split on "$$" by
 * parseParameter, and each field then has every "##at##" turned back into '@' by decodeString. The
 * script methods call through the grid field, which init creates and destroy clears, so init must
 * have run first. The applet also serves as the stub for at most one child applet, which
 * showApplet loads by class name and places inside the grid.
 */
package com.garrefen.ui.web.applet.tree;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.regex.Pattern;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class JGridApplet extends Applet implements AppletStub {
    static public final String code_id = "$Id: JGridApplet.java,v 1.4 2008/11/05 21:55:51 devuser Exp $";

    public static final String COMMAND_DELIM  = "\041\041";

    public static final String DISPLAY_NAME_DELIM  = "\176\176";

    /**
     * Separator between the fields of a multi-value parameter; it is matched literally, so a
     * single '$' stays inside a field.
     */
    public static final String PARAMETER_DELIM = "$$";

    /**
     * Created anew by advancedInit on each init and set to null by destroy.
     */
    JGrid grid;
    
    /**
     * The applet loaded by showApplet, or null when none is shown; it uses this applet as its stub
     * and is started, stopped and destroyed along with it.
     */
    private Applet child_applet;
    
    public void init() {
        super.init();

        try {
            String browser = System.getProperty("java.vendor");
            if (browser.indexOf("Netscape") != -1) {
            }
        } catch (Throwable e) { /* ignore */}

        // delete old rows, to avoid event processing
        if (grid != null && grid.rows != null) {
            // Reached only when init runs again while a grid from an earlier init is still held.
            // Failures are printed and not rethrown, so init carries on and builds a fresh grid.
            try {
                grid.removeRowsAt(grid.getRowsNum()-1,0);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }

        // The old grid is dropped here and advancedInit builds a new one, so every setting that
        // follows applies to the new instance.
        grid = null;

        setLayout(new BorderLayout());
        
        // Must come before the parameter reads below, because each of them reads or writes grid.
        advancedInit();

        String value = null;

        grid.link_func = getParameter("LINK_FUNC");

        grid.link_frame = getParameter("LINK_FRAME");

        // MENU_ITEMS is split on "$$"; when it is absent, null is passed as the item list.
        grid.initMenu(getParameter("MENU_ACTION"), getParameter("MENU_INIT"),
                  parseParameter(getParameter("MENU_ITEMS")));

        value = getParameter("SORT_UP");

        if (value != null) {
            // The sort arrow images are static on JHeaderCell, so every header cell of every grid
            // loaded by the same class loader shares them.
            JHeaderCell.up = getImage(getCodeBase(), value);
        }

        value = getParameter("SORT_DOWN");

        if (value != null) {
            JHeaderCell.down = getImage(getCodeBase(), value);
        }

        value = getParameter("SEL_BGCOLOR");

        if (value != null) {
            // Color.decode accepts forms such as "#FF0000" or "0xFF0000"; any other text throws
            // NumberFormatException and stops init. The selection colours are static on JCell and
            // are shared in the same way.
            JCell.hlBgColor = Color.decode(value);
        }

        value = getParameter("SEL_TEXTCOLOR");

        if (value != null) {
            JCell.hlTextColor = Color.decode(value);
        }

        String[] widths = parseParameter(getParameter("INITWIDTHS"));

        if (widths != null) {
            grid.setInitWidthsPerc(widths);
        }

        grid.js_func = getParameter("EVAL");

        grid.onDoubleClick = getParameter("ONDOUBLECLICK");

        grid.onNewDoubleClick = getParameter("ONNEWDOUBLECLICK");

        grid.on_start = getParameter("ONSTART");

        grid.on_stop = getParameter("ONSTOP");

        value = getParameter("NOSORT");

        // For NOSORT, EDITABLE and ONLY_ONE_SELECTION only presence matters; any value, even an
        // empty one, flips the flag.
        if (value != null) {
            grid.is_sortable = false;
        }

        value = getParameter("EDITABLE");

        if (value != null) {
            grid.is_editable = true;
        }

        value = getParameter("ONLY_ONE_SELECTION");

        if (value != null) {
            grid.single_selection_only = true;
        }

        String[] aligns = parseParameter(getParameter("HOR_ALIGNS"));

        if (aligns != null) {
            grid.setHorAligns(aligns);
        }

        // mark the sort column (SORTCOLUMN, default 0) as sorted ascending
        if (grid.is_sortable) {
            // SORTCOLUMN must be a valid header index because it goes straight to elementAt; text
            // that does not parse leaves column 0.
            value = getParameter("SORTCOLUMN");
            
            int col = 0;
            
            if (value != null) {
                try {
                    col = Integer.parseInt(value);
                } catch (java.lang.NumberFormatException ex) {}
            }

            // The chosen header cell and the grid are put in the same ascending state, so the
            // first paint draws the up image in that column. For example, SORTCOLUMN="2" marks the
            // third column.
            JHeaderCell jheadercell = (JHeaderCell) grid.hrow.cells.
                                      elementAt(col);

            jheadercell.pressed = false;
            jheadercell.sorted = true;
            jheadercell.accending = true;
            grid.accending = true;
            grid.sorted = jheadercell;
            grid.pressed_col = col;
        }

        add("Center", grid);
    }

    // creates the grid with its header and rows from the applet parameters
    void advancedInit() {

        String[] names = parseParameter(getParameter("HEADER"));

        String value = getParameter("TYPE_SELECT_DISABLED");
        boolean typeSelectEnabled = true;

        // Only the text "true", in any letter case, turns type selection off; any other value, or
        // no value, leaves it on.
        if (value != null && value.toLowerCase().equals("true")) {
            typeSelectEnabled = false;
        }

        grid = new JGrid(names, (typeSelectEnabled));

        value = getParameter("HEADER_FONT");

        if (value != null) {
            String[] fnames = parseParameter(value);

            if (fnames != null) {
                grid.hrow.setCellsFont(fnames);
            }
        }

        value = getParameter("HEADER_TEXTCOLOR");

        if (value != null) {
            String[] colvals = parseParameter(value);

            if (colvals != null) {
                grid.hrow.setCellsTextColor(colvals);
            }
        }

        String record;
        // Rows are read from ITEM0, ITEM1 and so on, and the loop stops at the first missing
        // index, so ITEM0 and ITEM2 without ITEM1 load only one row. Each index i pairs with
        // ACTIONi, TEXTi, BGCOLORi, TEXTCOLORi, BOLDi and FONTi.
        for (int i = 0; (record = getParameter("ITEM" + i)) != null; i++) {

            String action = getParameter("ACTION" + i);

            getParameter("SELECT" + i);

            if (record.equals("")) {
                // An empty ITEMi falls back to the index as the row id, so ITEM3="" gives the id
                // "3".
                record = String.valueOf(i);
            }

            JRow row = new JRow(record, grid, action);

            String vals = getParameter("TEXT" + i);

            if (vals != null) {
                String[] arrvals = parseParameter(vals);

                if (arrvals != null) {
                    row.setValues(arrvals);
                }
            }

            value = getParameter("BGCOLOR" + i);

            if (value != null) {
                String[] bgcolors = parseParameter(value);

                if (bgcolors != null) {
                    row.setCellsBgColor(bgcolors);
                }
            }

            value = getParameter("TEXTCOLOR" + i);

            if (value != null) {
                String[] colors = parseParameter(value);

                if (colors != null) {
                    row.setCellsTextColor(colors);
                }
            }

            // BOLDi works by presence alone, and JRow.setTextBold changes the font held by the
            // grid, not only the font of this row.
            if (getParameter("BOLD" + i) != null) {
                row.setTextBold();              
            }

            value = getParameter("FONT" + i);

            if (value != null) {
                String[] fnames = parseParameter(value);

                if (fnames != null) {
                    row.setCellsFont(fnames);
                }
            }

            grid.addRow(row);
        }
    }

    public void start() {
        // Runs the ONSTART script through the grid with an empty argument, then starts the child
        // applet if one is shown.
        if (grid != null)
            grid.callJScript(grid.on_start,"");
        if (child_applet != null)
            child_applet.start();
    }
    /**
     * The stop script runs and any child applet is stopped. The grid and its rows are kept, so a
     * later start without init finds them in place.
     */
    public void stop() {
        try {
            if (grid != null)
                grid.callJScript(grid.on_stop,"");

            if (child_applet != null)
                child_applet.stop();
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            if (child_applet != null)
                child_applet.destroy();

            // The child applet is destroyed first, then the rows are released: a JTreeGrid through
            // deleteAllRows, any other grid through removeRowsAt. Exceptions are printed, so grid
            // is still set to null afterwards.
            if (grid != null && grid.rows != null && grid.rows.size() > 0) {
                // free resources
                if (grid instanceof JTreeGrid)
                    ((JTreeGrid)grid).deleteAllRows();
                else
                    grid.removeRowsAt(grid.getRowsNum(),0);
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        grid = null;
    }

    public static final String magicString = "##at##";

    /**
     * Replaces every "##at##" with '@' in a single pass, copying the text between matches. For
     * example, "a##at##b##at##" gives "a@b@": the match at 1 copies "a" and lastValidChar becomes
     * 7, the match at 8 copies "b" and lastValidChar becomes 14, which equals the length, so no
     * tail is appended. Null gives null, and text without the marker is returned as the same
     * object.
     */
    public static String decodeString(String src) {
        if (src == null) return null;
        
        int index = src.indexOf(magicString);
        if (index >= 0){
            StringBuffer sb = new StringBuffer(src.length());
            int magicStringLength = magicString.length();
            int lastValidChar = 0;
        
            while (index >= 0) {
                // skip if nothing between
                if (index - lastValidChar > 0){
                    // add all the characters until @
                    sb.append(src.substring(lastValidChar, index));
                }
                // add the actual character
                sb.append('@');
                // update last valid character index
                lastValidChar = index + magicStringLength;
                // recalculate index if src still has characters left
                if (lastValidChar < src.length()){
                    index = src.indexOf(magicString, lastValidChar);
                } else {
                    // terminate loop
                    index = -1;
                }
            }
                
            // append the final substring if it is not empty
            if (lastValidChar < src.length()){
                sb.append( src.substring(lastValidChar) );
            }
            
            return new String(sb);
        } else {
            // If this string contains no magic return the original
            return src;
        }

    }

    /**
     * Splits slist on "$$" into exactly num_of_cols slots. Slots after the last field stay null
     * and are not decoded, so callers can tell a missing column from an empty one. num_of_cols
     * must be at least the number of fields, because each field is stored by index. For example,
     * ("x$$y", 3) gives {"x","y",null}. Fields are not trimmed here.
     */
    public static String[] parseParameter(String slist, int num_of_cols) {
        if (slist == null)
            return null;
        String[] result = new String[num_of_cols];
        int index = 0;
        int end = 0, start = 0, delim_len = PARAMETER_DELIM.length();
        end = slist.indexOf(PARAMETER_DELIM);
        // Each pass stores the text before the next delimiter and moves start past it; the text
        // after the last delimiter is stored once the loop ends.
        for (; end >= 0; index++) {
            result[index] = slist.substring(start, end);
            start = end + delim_len;
            end = slist.indexOf(PARAMETER_DELIM, start);
        }
        result[index] = slist.substring(start);
        
        //browser uses "##at##" to replace "@" in the string
        int length = result.length;
        
        for(int i = 0; i < length; i++){
            String str = result[i];
            
            if (str != null){
                // decode only if the string is treated as valid, otherwise
                // null is an indication of incorrect input
                result[i] = decodeString(str);
            }
        }
        
        return result;
    }

    /**
     * Splits on the exact "$$" and keeps empty fields but drops trailing ones. So "a$$$$b" gives
     * {"a","","b"}, "a$b" gives {"a$b"}, "$$" gives an empty array and "" gives {""}. Fields are
     * trimmed before decoding.
     */
    public static String[] parseParameter(String slist) {
        if (slist == null)
            return null;

        Vector<String> stemp = new Vector<String>();
        // Pattern.quote is needed because split takes a regex, and in a regex '$' is an
        // end-of-input anchor.
        String[] fields = slist.split(Pattern.quote(PARAMETER_DELIM));
        for(int i = 0; i < fields.length; i++) stemp.addElement(fields[i]);

        String[] result = new String[stemp.size()];
        for(int i = 0; i < stemp.size(); i++){
            result[i] = decodeString(stemp.elementAt(i).trim());
        }

        return result;
    }

    // jscript function
    public void addRow(String id, String Text, String program) {
        // Text is split into cell values on "$$", the same way as the TEXTi parameters.
        grid.addRow(id, parseParameter(Text), program);
    }

    // jscript funciton
    public void deleteRow(String id) {
        grid.deleteRow(id);
    }

    // jscript funciton
    public String cells(String id, int column) {
        return grid.cells(id, column);
    }

    // jscript funciton
    public String getCellValue(String id, int column) {
        // Same lookup as cells, under a second name that scripts can call.
        return grid.cells(id, column);
    }

    // jscript funciton
    public void setCellValue(String id, int column, String value) {
        grid.setCellValue(id,column,value);
    }

    // jscript funciton
    public String getSelectedId() {
        return new String(grid.getSelectedId());
    }

    // jscript funciton
    public String getSelectedItemIds(String nestTypes) {
        return grid.getSelectedItemIds(nestTypes);
    }
    public Dimension getMinimumSize() {
        // A fixed 400 by 300, whatever the content.
        return new Dimension(400,300);
    }

    // jscript funciton
    public void deleteSelectedItem() {
        grid.deleteSelectedItem();
    }

    // jscript funciton
    // set one row if id specified bold
    public void setRowTextBold(String id) {
        grid.setRowTextBold(id);
    }

    public void setRowTextNormal(String id) {
        grid.setRowTextNormal(id);
    }

    // jscript funciton
    public boolean isItemExists(String id) {
        return grid.isItemExists(id);
    }

    // jscript funciton
    public String getAllItemIds(String nestTypes) {
        return grid.getAllItemIds(nestTypes);
    }

    // jscript funciton
    public int getRowsNum() {
        return grid.getRowsNum();
    }

//===========================================================
    // used by JScript
    public void moveRowUp(String targetRowId) {
        grid.moveRowUp(targetRowId);
    }

    // used by JScript
    public void moveRowDown(String targetRowId) {
        grid.moveRowDown(targetRowId);
    }


//===========================================================
    public void appletResize(int w, int h) {
        // AppletStub callback from the child applet; it goes through resize so that the scroll
        // adjustment below runs too.
        resize(w,h);
    }

    public void resize(int w, int h) {
        super.resize(w,h);
        // The null checks cover calls that come before advancedInit has built the grid or after
        // destroy has cleared it. For example, a page size of 20 gives a block increment of 21.
        if (this.grid != null && this.grid.vscroll != null) {
            if (this.grid.vscroll.getBlockIncrement() != this.grid.pageSize()) {
                // block increment is one more than the page size
                this.grid.vscroll.setBlockIncrement(this.grid.pageSize() +  1);
            }
        }
    }

    public void showApplet(String appName, int x, int y, int width, int height)
    throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException, JSException {
        if (child_applet != null) hideApplet();

        // The class must be a public Applet subclass with a public no-argument constructor and a
        // public jsObject field that can hold a JSObject, because the browser window object is
        // written into that field before init. Any child already shown is hidden first, and
        // reflection errors go back to the calling script.
        Class childClass = Class.forName(appName);
        child_applet = (Applet)(childClass.newInstance());
        // The child's parameter, code base and resize requests come back to this applet.
        child_applet.setStub(this);
        child_applet.setBounds(new Rectangle(x,y,width,height));

        Field field = childClass.getField("jsObject");
        field.set(child_applet,JSObject.getWindow(this));

        child_applet.init();
        child_applet.start();
        grid.add(child_applet);
    }

    public void hideApplet() {
        // Does nothing when no child is shown; otherwise it stops the child, removes it from the
        // grid and repaints.
        if (child_applet != null) {
            child_applet.stop();
            grid.remove(child_applet);
            child_applet = null;
            repaint();
        }
    }

    public Applet getChildApplet() {
        return child_applet;
    }

    public PopupMenu menu() {
        return grid.menu;
    }

    public void addToMenu(String name) {
        // Adds a plain text item to the grid's popup menu.
        grid.menu.add(name);
    }

}
