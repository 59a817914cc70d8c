/*
 * Builds a tree grid from applet parameters and, optionally, from directives fetched through the
 * grid's servlet client, then exposes public methods that forward to that grid. advancedInit does
 * the construction. It creates the JTreeGrid, applies header and display settings and reads
 * servlet directives when asked. It then turns the numbered ITEM parameters into rows linked by
 * level, sorts, loads icons and menus, and finally fills the grid from its root. init, after
 * super.init(), opens and selects rows named by further parameters. Numbered parameter series are
 * read from 0 upward and stop at the first missing index, so OPEN0 and OPEN2 without OPEN1 opens
 * only the first.
 */
package com.garrefen.ui.web.applet.tree;

import java.util.Hashtable;
import java.util.Vector;

//
// --------------------
//  Applet containing a JGrid.
// --------------------
public class JTreeGridApplet extends JGridApplet
{
    public static final String code_id = "$Id: JTreeGridApplet.java,v 1.2 2008/11/05 21:55:51 devuser Exp $";
    //
    //----- Applet initialization
    //
    public void init()
    {
        // The loops below call into grid, so it must already be set when super.init() returns.
        super.init();
        String open, select;
        //--- Opened items
        for(int i = 0; true; ++i)
        {
            open = getParameter("OPEN"+i);
            if (open == null) break;
            ((JTreeGrid)grid).openRow(open);
        }
        //--- Selected items
        for(int i = 0; true; ++i)
        {
            select = getParameter("SELECTITEM"+i);
            if (select == null) break;
            // Only the first selected item passes true as the last argument; every later one
            // passes false.
            if (i == 0) ((JTreeGrid)grid).setSelectedRow(select, true, true);
            else ((JTreeGrid)grid).setSelectedRow(select, true, false);
        }
    }

    void advancedInit()
    {
        String docParam = null;
        // Header
        String header = getParameter("HEADER");
        // Arrays of header
        String[] header_arr = parseParameter(header);

        // Only presence matters: with GET_DOC the grid is built with a reference to this applet.
        docParam = getParameter("GET_DOC");

        Hashtable messages = JTreeRow.getMessageMap();
        // Labels come from parameters only when JTreeRow has no message map yet; an existing
        // non-empty map is kept.
        if (null == messages || messages.isEmpty())
        {
            messages = new Hashtable();
            messages.put("UI_TABLE_LABEL_OBJECT", getParameter("UI_TABLE_LABEL_OBJECT"));
            messages.put("UI_TABLE_LABEL_OBJECTS", getParameter("UI_TABLE_LABEL_OBJECTS"));
            JTreeRow.setMessageMap(messages);
        }

        String typeSelectDisabled = getParameter("TYPE_SELECT_DISABLED");
        boolean typeSelectEnabled = true;
        // Compared case-insensitively, so "TRUE" also disables type selection; any other value
        // leaves it enabled.
        if (null != typeSelectDisabled &&
            typeSelectDisabled.toLowerCase().equals("true"))
        {
            typeSelectEnabled = false;
        }
        if (docParam == null)
        {
            grid = new JTreeGrid(header_arr, typeSelectEnabled);
        }
        else
        {
            grid = new JTreeGrid(header_arr, this, typeSelectEnabled);
        }

        String header_font = getParameter("HEADER_FONT");
        if (header_font != null)
        {
            String[] hf_arr = parseParameter(header_font);
            if (hf_arr != null) grid.hrow.setCellsFont(hf_arr);
        }
        String header_textcolor = getParameter("HEADER_TEXTCOLOR");
        if (header_textcolor != null)
        {
            String[] ht_arr = parseParameter(header_textcolor);
            if (ht_arr != null) grid.hrow.setCellsTextColor(ht_arr);
        }

        // Preload checkbox icons
        String checkboxes = getParameter("CHECKBOXES");
        // Presence of CHECKBOXES enables checkboxes whatever its value; ONCHECKBOX names the
        // callback.
        if (checkboxes != null)
        {
            loadCheckboxIcons( getParameter("ICONCHK0"),
                               getParameter("ICONCHK1") );

            ((JTreeGrid)grid).chk_enable = true;
            ((JTreeGrid)grid).on_checkbox = getParameter("ONCHECKBOX");
        }

        // Tree line style: 1 = dashed, 2 = solid
        String treelines = getParameter("TREELINES");
        if (treelines != null)
        {
            int treeType = 1;
            try
            {
                // Values other than 1 or 2, including text that isn't a number, fall back to 1
                // (dashed); when TREELINES is absent the grid keeps its own setting.
                treeType = Integer.parseInt(treelines);
                if (treeType != 1 &&
                    treeType != 2)
                {
                    treeType = 1;
                }
            } catch (Exception e) { }
            ((JTreeGrid)grid).treelines = treeType;
        }

        // Rows
        JTreeRow[] row_arr = new JTreeRow[10];

        for(int i = 0; i < 10; ++i) row_arr[i] = null;

        String value; // parameter
        String item;
        int item_level;
        String text;
            String[] arr;
        String bgcolor;
            String[] bgcolor_arr;
        String textcolor;
            String[] textcolor_arr;
        String link;
            String[] link_arr;

        String form_value = "";
        String action;

        ((JTreeGrid)grid).js_onOpen = getParameter("ONOPENNODE");
        ((JTreeGrid)grid).js_onClose = getParameter("ONCLOSENODE");
        ((JTreeGrid)grid).js_onGetDocErr = getParameter("ONGETDOCERROR");
        // AUTOBOLDCONTROL acts on presence alone.
        value = getParameter("AUTOBOLDCONTROL");
        if (value != null)
        {
            ((JTreeGrid)grid).auto_bold_control = true;
        }

        //
        // Are we initializing from a servlet?
        //
        if (null != getParameter("INIT_USE_GET_DOC"))
        {
            JTreeGrid newTree = (JTreeGrid)grid;
            // Use getDoc instead of parameters.
            try
            {
                // Directives are handled in the order received; node, icon, menu and error are the
                // only types acted on.
                DirectiveIterator i = newTree.servletClient.initialize();
                while (i.hasNext())
                {
                    Directive d = i.next();
                    if (d.isType("node")) // current node
                    {
                        String id = (String)d.getParameter("id");
                        String script = (String)d.getParameter("script");
                        Boolean expands = (Boolean)d.getParameter("expands");
                        String iconId = (String)d.getParameter("icon");
                        String iconNext = (String)d.getParameter("icon2");
                        String iconExp = (String)d.getParameter("altIcon");
                        // name of menu
                        String menuParam = (String)d.getParameter("menu");
                        // Create the node row
                        JTreeRow root = new JTreeRow("", script, id, row_arr[0], JTreeRow.ONELEVEL, grid, 0);
                        root.has_children = expands;
                        root.setType(root.has_children ? JTreeCell.ORDINAL :
                                                         JTreeCell.TERMINAL);

                        // Set image
                        String iconIdRet = newTree.lookupIcon(iconId);
                        root.setIcon(0, iconIdRet != null ? Integer.parseInt(iconIdRet) : -1);
                        iconIdRet = newTree.lookupIcon(iconExp);
                        root.setIcon(1, iconIdRet != null ? Integer.parseInt(iconIdRet) : -1);
                        iconIdRet = newTree.lookupIcon(iconNext);
                        root.setIcon(2, iconIdRet != null ? Integer.parseInt(iconIdRet) : -1);

                        if (menuParam != null)
                        {
                            root.setMenuString(menuParam);
                        }

                        // Set item's table values
                        String[] row = (String[])d.getParameter("columns");
                        if (row != null)
                        {
                            root.setValues(row);
                        }
                        // Set the new root!
                        if (newTree.root == null)
                        {
                            newTree.root = root;
                        }
                        row_arr[0] = root;
                    }
                    else if (d.isType("icon"))
                    {
                        String id = (String)d.getParameter("id");
                        String url = (String)d.getParameter("sourceURL");
                        // Give it to loadIcon
                        newTree.loadIcon(id, url);
                    }
                    else if (d.isType("menu"))
                    {
                        String id = (String)d.getParameter("id");
                        Vector items = (Vector)d.getParameter("items");
                        // Define the menu
                        newTree.defineMenu(id, items);
                    }
                    else if (d.isType("error"))
                    {
                        String type = (String)d.getParameter("type");
                        String msg = (String)d.getParameter("message");
                        // An untyped error is thrown into the catch below. A typed error goes to
                        // the ONGETDOCERROR callback with its type and message, a single space
                        // when the message is null, and stops reading further directives.
                        if (type == null)
                        {
                            throw new Exception(msg);
                        }
                        else
                        {
                            Object[] args = new Object[2];
                            args[0] = type;
                            args[1] = (msg != null ? msg : " ");
                            System.out.println("Servlet sent error (action='" + type + "'): '" + msg + "'");
                            newTree.callJScript(newTree.js_onGetDocErr, args);
                            break;
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // The callback gets a single space instead of a null message.
                String msg = ex.getMessage();
                if (null == msg)
                {
                    msg = " " ;
                }
                newTree.callJScript(newTree.js_onGetDocErr, msg);
                String error = ex.toString();
                System.out.println("\" Applet appended this" + error + "\"");
                ex.printStackTrace();
            }
        }

        // -- Items
        for(int i = 0; true; ++i)
        {
            item =  getParameter("ITEM"+String.valueOf(i));
            if (item == null) break;

            action = getParameter("ACTION"+String.valueOf(i));

            // LEVELn must exist and be numeric for every ITEMn; otherwise parseInt throws and the
            // exception leaves this method.
            item_level = Integer.parseInt(
                getParameter("LEVEL"+String.valueOf(i)));

            value = getParameter("SELECT"+String.valueOf(i));

            // Calculate parent
            int parent_level = item_level-1;
            while(parent_level >= 0 && row_arr[parent_level] == null) parent_level--;

            // invalidate lower levels
            for(int level = item_level + 1; level < 10; ++level)
                row_arr[level] = null;

            // The parent is the nearest shallower level holding a row, and deeper levels were just
            // cleared. After A(0), B(1), C(0), an item at level 2 finds level 1 empty and attaches
            // to C, not B.
            if (parent_level >= 0)
            {
                row_arr[item_level] = new JTreeRow("", action,
                    item, row_arr[parent_level], JTreeRow.CHILD,
                    grid, item_level);
            }
            else
            {
                // With no parent, the row is built like a servlet node, with row_arr[0] and
                // ONELEVEL.
                row_arr[item_level] = new JTreeRow("", action,
                    item, row_arr[0], JTreeRow.ONELEVEL,
                    grid, item_level);
            }

            // The remaining parameters for index i all decorate this row, and each one is
            // optional.
            JTreeRow row = row_arr[item_level];

            // -- Text cells
            text = getParameter("TEXT"+String.valueOf(i));
            if (text != null)
            {
                arr = parseParameter(text);
                if (arr != null) { row.setValues(arr); }
            }

            // -- Links into cells
            link = getParameter("LINK"+String.valueOf(i));
            if (link != null)
            {
                link_arr = parseParameter(link);
                if (link_arr != null) { row.setLinks(link_arr); }
            }

            // -- Background colors
            bgcolor = getParameter("BGCOLOR"+String.valueOf(i));
            if (bgcolor != null)
            {
                bgcolor_arr = parseParameter(bgcolor);
                if (bgcolor_arr != null) { row.setCellsBgColor(bgcolor_arr); }
            }

            // -- Text colors
            textcolor = getParameter("TEXTCOLOR"+String.valueOf(i));
            if (textcolor != null)
            {
                textcolor_arr = parseParameter(textcolor);
                if (textcolor_arr != null) { row.setCellsTextColor(textcolor_arr); }
            }

            // -- Font styles (bold)
            value = getParameter("BOLD"+i);
            // BOLDn, like CHILDn below, acts on presence alone.
            if (value != null) { row.setRowBold(); }

            // -- Fonts for cells
            String font = getParameter("FONT"+String.valueOf(i));
            if (font != null)
            {
                String[] f_arr = parseParameter(font);
                if (f_arr != null) { row.setCellsFont(f_arr); }
            }

            // -- open closed
            value = getParameter("CHILD"+String.valueOf(i));
            if (value != null)
            {
                row.has_children = true;
            }

            // -- init checkbox
            value = getParameter("CHECK"+String.valueOf(i));
            // A CHECKn value that isn't a number is ignored, and the row keeps its default state.
            if (value != null)
            {
                try
                {
                    int check_state = Integer.parseInt(value);
                    row.setCheckState(check_state);
                }
               catch (Exception e) {}
            }

            // Load both icons, identified by position.
            try
            {
                // Both indexes share one try, so an unparsable IM0 also skips IM1.
                value = getParameter("IM0"+String.valueOf(i));
                if(value != null)
                {
                    row.setIcon(0, Integer.parseInt(value));
                }

                value = getParameter("IM1"+String.valueOf(i));
                if(value != null)
                {
                    row.setIcon(1, Integer.parseInt(value));
                }
            }
            catch (Exception e) { }

            // The first ITEM row becomes the root only when the servlet directives set none.
            if (((JTreeGrid)grid).root == null)
            {
                ((JTreeGrid)grid).root = row;
            }
        }

        // Sort rows
        String sortParam = getParameter("SORTCOLUMN");
        // Column 0 is used when SORTCOLUMN is absent or not a number; sorting always runs.
        int sortColumn = 0;
        if (sortParam != null)
        {
            try
            {
                sortColumn = Integer.parseInt(sortParam);
            }
            catch (NumberFormatException nfe) { }
        }
        grid.sortRowsBy(sortColumn, true);


        // Icons
        int xi = 0;
        // ICONn is registered under the id string of n, so ICON0 becomes id "0".
        while (null != (value = getParameter("ICON" + xi)))
        {
            ((JTreeGrid)grid).loadIcon(Integer.toString(xi), value);
            xi++;
        }

        // Icon menus
        xi = 0;
        // Each ICON_MENUn becomes a menu named "_icon_menu" followed by n.
        while (null != (value = getParameter("ICON_MENU" + xi)))
        {
            ((JTreeGrid)grid).defineMenu("_icon_menu" + xi, value);
            xi++;
        }

        value = getParameter("REQ_PARAM");
        if (null != value)
            setRequestParam(value);

        value = getParameter("NOROWSELECT");
        // Presence alone turns off row selection.
        if (null != value)
            grid.may_select_row = false;

        // JTreeGrid specific stuff
        value = getParameter("EXPANDROOT");
        boolean expandRoot = false;
        // Filling runs last, after every row, icon and menu is defined; EXPANDROOT presence
        // becomes the expand flag.
        if (null != value) expandRoot = true;

        ((JTreeGrid)grid).fillGrid( ((JTreeGrid)grid).root, expandRoot );
    }

    //
    // JTreeGrid calls
    //

    //
    // Essential
    //
    public void insertNewChild(String parent, String id, String text, String icon)
    {
        ((JTreeGrid)grid).insertNewChild(parent, id, text, icon, -1, -1);
    }

    /**
     * The four-argument insert methods pass -1 for both extra icon indexes, while the six-argument
     * overloads forward the caller's values.
     */
    public void insertNewNext(String prev, String id, String text, String icon)
    {
        ((JTreeGrid)grid).insertNewNext(prev, id, text, icon, -1, -1);
    }

    public void insertRoot(String id, String text, String icon)
    {
        ((JTreeGrid)grid).insertRoot(id, text, icon, -1, -1);
    }

    public void insertNewChild(String parent, String id, String text, String icon, int im1, int im2)
    {
        ((JTreeGrid)grid).insertNewChild(parent, id, text, icon, im1, im2);
    }

    public void insertNewNext(String prev, String id, String text, String icon, int im1, int im2)
    {
        ((JTreeGrid)grid).insertNewNext(prev, id, text, icon, im1, im2);
    }

    public void insertRoot(String id, String text, String icon, int im1, int im2)
    {
        ((JTreeGrid)grid).insertRoot(id, text, icon, im1, im2);
    }

    public boolean isRowBold(String id)
    {
        return ((JTreeGrid)grid).isRowBold(id);
    }

    public void openRow(String id)
    {
        ((JTreeGrid)grid).openRow(id);
    }

    public String getAllItemIds(String delim)
    {
        return grid.getAllItemIds(delim);
    }

    public String getAllExpandedItems(String delim)
    {
        // Answered by the grid's getAllExpandedChildren.
        return ((JTreeGrid)grid).getAllExpandedChildren(delim);
    }

    public void setRequestParam(String name)
    {
        ((JTreeGrid)grid).setRequestParam(name);
    }

    //
    // Java-specific stuff
    //
    public void setRowIcons(String id, int im0, int im1)
    {
        ((JTreeGrid)grid).setRowIcons(id, im0, im1);
    }

    void loadCheckboxIcons(String checked, String unchecked)
    {
    }

    public String getCheckedItemIds(String delim)
    {
        return ((JTreeGrid)grid).getCheckedItemIds(delim);
    }

    public String getCheckedItemIds(String delim_inter, String id, boolean include_leaves)
    {
        return ((JTreeGrid)grid).getCheckedItemIds(delim_inter, id, include_leaves);
    }

    public void setChecked(String id, boolean checked)
    {
        ((JTreeGrid)grid).setChecked(id, checked);
    }

    public void setChecked(String id, boolean checked, int recursive)
    {
        ((JTreeGrid)grid).setChecked(id, checked, recursive);
    }

    public boolean isChecked(String id)
    {
        return ((JTreeGrid)grid).isChecked(id);
    }

    public String getParentId(String id)
    {
        return ((JTreeGrid)grid).getParentId(id);
    }

    public String getChildId(String id)
    {
        return ((JTreeGrid)grid).getChildId(id);
    }

    public String getPrevId(String id)
    {
        return ((JTreeGrid)grid).getPrevId(id);
    }

    public String getNextId(String id)
    {
        return ((JTreeGrid)grid).getNextId(id);
    }
}
