/*
 * Presents a tree as a grid. Rows are linked through parent, child, sibling and last-child
 * references, and the inherited rows vector holds only the visible ones in display order.
 * Inserting, deleting, opening, closing and sorting each edit the links first. They then either
 * rebuild rows from root with getAllExpandedChildren or splice a row's visible descendants in or
 * out at its index. When a GET_DOC parameter is given, opening a row asks a servlet client for its
 * children, and the reply also registers icons and popup menus in shared maps that rows and
 * showMenu use later. Checkbox, id navigation and bold-marking helpers find rows by id through a
 * full depth-first walk, and JavaScript functions named in fields report opens, closes, checkbox
 * clicks and fetch errors.
 */
package com.garrefen.ui.web.applet.tree;

import java.applet.Applet;
import java.awt.Cursor;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

class JTreeGrid extends JGrid {

    /**
     * Head of the top-level sibling chain; every walk over the whole tree starts here, and it is
     * null when the tree is empty.
     */
    public transient JTreeRow root;
    public String req_param;
    /**
     * Maps a menu id to a Vector of item Hashtables read by constructMenu; the first definition of
     * an id is kept.
     */
    public Hashtable menuMap;
    /**
     * Maps an icon id to its index in icons, stored as a decimal string that openNode parses back
     * to an int.
     */
    public Hashtable iconMap;
    /**
     * Images in load order; the index of an image here is the value iconMap stores for its id.
     */
    public Vector icons;
    public Vector menu_strings;
    /**
     * These three hold names of JavaScript functions called after a row opens, after it closes,
     * and when fetching children fails.
     */
    public String js_onOpen;
    public String js_onClose;
    public String js_onGetDocErr;
    /**
     * When set, collapsed rows with a bold descendant are shown bold, updated when the grid is
     * filled and when a row opens or closes.
     */
    public boolean auto_bold_control;

    int treelines;
    /**
     * Gates isChecked, getCheckedItemIds and setChecked; while false they report nothing and
     * change nothing.
     */
    boolean chk_enable;
    /**
     * Name of the JavaScript function called with a row id when that row's checkbox is pressed.
     */
    String on_checkbox;
    private Applet applet;
    /**
     * Chosen once in the second constructor from DOC_FORMAT; openNode reads child rows through it.
     */
    transient ServletClient servletClient;
    /**
     * Value of the GET_DOC applet parameter; when null, opening a row never contacts the servlet
     * and closing keeps its children linked.
     */
    private String get_doc;
    /**
     * Id of the menu last built into the popup, so showMenu rebuilds the menu only when the id
     * changes.
     */
    String currentMenu;

    /**
     * Builds a grid without a host applet, so get_doc and servletClient stay null and rows open
     * only onto children already linked.
     */
    public JTreeGrid(String headers[], boolean fTypeSelect)
    {
        super(headers, fTypeSelect);
        req_param = "";
        chk_enable = false;
        auto_bold_control = false;
        menuMap = new Hashtable();
        iconMap = new Hashtable();
        icons = new Vector();
        menu_strings = new Vector();
        currentMenu = null;
    }

    /**
     * Reads GET_DOC and DOC_FORMAT from the host applet; "XML" in any letter case selects the XML
     * client, and any other value, or none, selects the ScandServletClient.
     */
    public JTreeGrid(String headers[], Applet hostApplet, boolean fTypeSelect)
    {
        super(headers, fTypeSelect);
        req_param = "";
        chk_enable = false;
        auto_bold_control = false;
        menuMap = new Hashtable();
        iconMap = new Hashtable();
        icons = new Vector();
        menu_strings = new Vector();
        currentMenu = null;
        applet = hostApplet;
        get_doc = applet.getParameter("GET_DOC");

        String docFormat = applet.getParameter("DOC_FORMAT");
        if ("XML".equalsIgnoreCase(docFormat))
        {
            servletClient = new XMLServletClient(applet, get_doc);
        } else
        {
            servletClient = new ScandServletClient(applet, get_doc);
        }
    }

    /**
     * Sets the type of every row under firstRow from its links: top-level 3 or 0, nested 1 or 2,
     * depending on whether it has a child. A row marked has_children always gets type 1, even at
     * top level.
     */
    public void fillGrid(JTreeRow firstRow, boolean expandFirst)
    {
        // An empty tree leaves the grid unchanged.
        if(firstRow == null)
            return;
        if(expandFirst)
            firstRow.setStatus(true);

        // Types are assigned over all rows, hidden ones included, before rows is rebuilt from
        // firstRow to hold only the visible ones.
        Vector allRows = new Vector();
        getAllChildren(firstRow, allRows);
        for(int i = 0; i < allRows.size(); i++)
        {
            JTreeRow row = (JTreeRow)allRows.elementAt(i);
            if(row.i_parent == null)
            {
                if(row.i_child != null)
                {
                    // Rows that already have linked children are marked opened, so openNode will
                    // not fetch their children again.
                    row.opened = true;
                    row.setType(JTreeCell.ROOT_ORDINAL);
                } else
                {
                    row.setType(JTreeCell.ROOT_TERMINAL);
                }
            } else
            if(row.i_child != null)
            {
                row.opened = true;
                row.setType(JTreeCell.ORDINAL);
            } else
            {
                row.setType(JTreeCell.TERMINAL);
            }
            if(row.has_children)
                row.setType(JTreeCell.ORDINAL);
        }

        rows.removeAllElements();
        getAllExpandedChildren(firstRow, rows);
        if(auto_bold_control)
        {
            for(int j = 0; j < rows.size(); j++)
                setBoldStatus((JTreeRow)rows.elementAt(j));

        }
    }

    public void insertNewChild(String parentId, String id, String text, String script, int im1, int im2)
    {
        // parentId is the parent id. id is the new id and script its script, matching the
        // argument order used in openNode.
        JTreeRow parent = (JTreeRow)getRow(parentId);
        // Marks each collapsed ancestor expanded, so the new child is visible once rows is rebuilt
        // from root below.
        expandToFirstExpandedParent(parent);
        JTreeRow newrow = new JTreeRow("", script, id, parent, JTreeRow.CHILD, this, parent.getLevel() + 1);
        // The parent now has a child, so it gets a folder type: ordinal when nested, root ordinal
        // at top level.
        if(parent.i_parent != null)
            parent.setType(JTreeCell.ORDINAL);
        else
            parent.setType(JTreeCell.ROOT_ORDINAL);
        // The parent itself is expanded so the new child appears under it.
        parent.setStatus(true);

        rows.removeAllElements();
        getAllExpandedChildren(root, rows);

        newrow.setValues(JGridApplet.parseParameter(text));
        newrow.setIcons(im1, im2);

        setSelectedRow(newrow);

        gim = null;
        repaint();
    }

    public void insertNewNext(String prevId, String id, String text, String script, int im1, int im2)
    {
        JTreeRow prev = (JTreeRow)getRow(prevId);
        // An unknown id or a top-level prev inserts nothing.
        if(prev == null)
            return;
        if(prev.i_parent == null)
            return;
        // Collapsing and then re-expanding the parent takes its old visible descendants out of
        // rows and puts them back with the new sibling in place; the parent ends expanded.
        if(!prev.i_parent.expanded)
            expand(prev.i_parent, true);
        expand(prev.i_parent, false);

        JTreeRow newrow = new JTreeRow("", script, id, prev, JTreeRow.ONELEVEL, this, prev.getLevel());

        newrow.setValues(JGridApplet.parseParameter(text));
        newrow.setIcons(im1, im2);
        expand(prev.i_parent, true);

        setSelectedRow(newrow);

        gim = null;
        repaint();
    }

    public void insertRoot(String id, String text, String script, int im1, int im2)
    {
        JTreeRow newrow;
        // The first row becomes root; later ones are built with root as their ONELEVEL relative
        // after root is collapsed.
        if(root == null)
        {
            newrow = new JTreeRow("", script, id, null, JTreeRow.ONELEVEL, this, 0);
            root = newrow;
        } else
        {
            expand(root, false);

            newrow = new JTreeRow("", script, id, root, JTreeRow.ONELEVEL, this, 0);
        }
        newrow.setStatus(true);
        newrow.setValues(JGridApplet.parseParameter(text));
        newrow.setIcons(im1, im2);
        // A new top-level row starts expanded and typed as a leaf; insertNewChild changes it to a
        // root folder when a child is added under it.
        newrow.setType(JTreeCell.ROOT_TERMINAL);
        // rows is rebuilt from root so the new row's place in the visible list follows its links.
        rows.removeAllElements();
        getAllExpandedChildren(root, rows);

        setSelectedRow(newrow);

        gim = null;
        repaint();
    }

    public void deleteSelectedItem()
    {
        // With nothing selected, nothing is deleted.
        if(selected_row == null)
            return;
        deleteRow((JTreeRow)selected_row);

        gim = null;
        repaint();
    }

    /**
     * Unlinks row from its sibling chain and fixes its parent's first and last child references;
     * the row's subtree stays attached to it but leaves the selection.
     */
    public void deleteRow(JTreeRow row)
    {
        if(row == null)
            return;
        JTreeRow parent = row.i_parent;
        JTreeRow prev = row.i_prev;
        boolean wasExpanded = false;
        if(parent != null)
        {
            // The parent is collapsed while links change, so its old visible descendants leave
            // rows; it is re-expanded below to insert the new set.
            if(parent.expanded)
            {
                expand(parent, false);

                wasExpanded = true;
            }
            // Example: deleting B from A, B, C sets A.i_next to C and C.i_prev to A; deleting C
            // instead sets B.i_next to null and the parent's i_last_child to B.
            if(parent.i_child == row)
            {
                parent.i_child = row.i_next;
                if(row.i_next != null)
                    row.i_next.i_prev = prev;
                else
                    parent.i_last_child = prev;
            } else
            {
                prev.i_next = row.i_next;
                if(row.i_next != null)
                    row.i_next.i_prev = prev;
                else
                    parent.i_last_child = prev;
            }
            // Only a nested parent left without children becomes a leaf; a top-level parent keeps
            // its type.
            if(parent.i_child == null && parent.i_parent != null)
                parent.setType(JTreeCell.TERMINAL);
        } else
        {
            // At top level the whole visible list is collapsed from root and rebuilt from the new
            // root at the end.
            expand(root, false);

            // Removing the first top-level row makes its next sibling the root and clears that
            // sibling's back links.
            if(row == root)
            {
                root = row.i_next;
                if(row.i_next != null)
                {
                    row.i_next.i_prev = null;
                    row.i_next.i_parent = null;
                }
            } else
            {
                prev.i_next = row.i_next;
                if(row.i_next != null)
                    row.i_next.i_prev = prev;
            }
        }
        if(parent != null)
        {
            if(wasExpanded)
                expand(parent, true);
        } else
        {
            rows.removeAllElements();
            getAllExpandedChildren(root, rows);
        }

        // The row and, through deleteAllChildren, each of its descendants leave the selection
        // list.
        deleteFromSelectedList(row);

        deleteAllChildren(row.i_child);
        row = null;
    }

    /**
     * Removes every row in the sibling chain starting at row, and all their descendants, from the
     * selection list; links are not changed.
     */
    public void deleteAllChildren(JTreeRow row)
    {
        for(; row != null; row = row.i_next)
        {
            deleteFromSelectedList(row);
            deleteAllChildren(row.i_child);
        }

        row = null;
    }

    /**
     * Marks each collapsed ancestor of row expanded, going up until one is already expanded, and
     * returns that ancestor; if the walk reaches the top, the top-level row is marked expanded and
     * returned. Example: for C under collapsed B under collapsed top-level A, B and A are marked
     * and A is returned. Only the flags change; rows is not updated here.
     */
    JTreeRow expandToFirstExpandedParent(JTreeRow row)
    {
        JTreeRow parent = null;
        JTreeRow current;
        for(current = row; current != null; current = parent)
        {
            parent = current.i_parent;
            if(parent == null)
                break;
            if(parent.expanded)
                break;
            parent.expanded = true;
        }

        if(parent == null)
        {
            current.expanded = true;
            return current;
        } else
        {
            return parent;
        }
    }

    /**
     * Walks the sibling chain from row and descends only into expanded rows. This gives
     * display order, so starting at root lists every visible row.
     */
    public void getAllExpandedChildren(JTreeRow row, Vector result)
    {
        for(; row != null; row = row.i_next)
        {
            result.addElement(row);
            if(row.expanded)
                getAllExpandedChildren(row.i_child, result);
        }

    }

    /**
     * Inserts the sibling chain from row, with the visible descendants of each, into rows just
     * after index i in display order, and returns the index of the last row inserted. Example:
     * children X and Y of a row at index 4, with X expanded over one child Z, put X at 5, Z at 6
     * and Y at 7, and 7 is returned.
     */
    public int addAllExpandedChildren(JTreeRow row, int i)
    {
        for(; row != null; row = row.i_next)
        {
            rows.insertElementAt(row, ++i);
            if(row.expanded)
                i = addAllExpandedChildren(row.i_child, i);
        }

        gim = null;
        computeVScroll();

        return i;
    }

    /**
     * Breaks the links of the top-level rows and their direct children, then clears the selection,
     * the visible list and root. It starts from rows.firstElement, which throws
     * NoSuchElementException when rows is empty, so it needs at least one visible row.
     */
    public void deleteAllRows()
    {
        JTreeRow row = (JTreeRow)rows.firstElement();
        JTreeRow next;
        for(; row != null; row = next)
        {
            if(row.i_child != null)
            {
                JTreeRow child = row.i_child;
                JTreeRow nextChild;
                for(; child != null; child = nextChild)
                {
                    nextChild = child.i_next;
                    child.i_child = null;
                    child.i_last_child = null;
                    child.i_parent = null;
                    child.i_prev = null;
                    child.i_next = null;
                    child.contents = null;
                }

                row.i_child = null;
                row.i_last_child = null;
            }
            // The next sibling is read before this row's links are cleared; otherwise the walk
            // would stop after the first row.
            next = row.i_next;
            row.i_child = null;
            row.i_last_child = null;
            row.i_parent = null;
            row.i_prev = null;
            row.i_next = null;
        }

        selected_rows = new Hashtable();
        selected_row = null;

        rows.removeAllElements();
        root = null;
    }

    /**
     * Collects expanded rows in display order, descending only into expanded rows, so a collapsed
     * row and everything under it are left out.
     */
    public void getAllExpandedFolders(JTreeRow row, Vector result)
    {
        for(; row != null; row = row.i_next)
            if(row.expanded)
            {
                result.addElement(row);
                getAllExpandedFolders(row.i_child, result);
            }

    }

    /**
     * Collects row, its later siblings and all their descendants in depth-first pre-order, whether
     * expanded or not.
     */
    public void getAllChildren(JTreeRow row, Vector result)
    {
        for(; row != null; row = row.i_next)
        {
            result.addElement(row);
            getAllChildren(row.i_child, result);
        }

    }

    /**
     * With deep set, adds the row and all its descendants depth-first. Without it, adds the row
     * and its direct children. The row itself is always included when not null.
     */
    void getChildren(JTreeRow row, Vector result, boolean deep)
    {
        if(row != null)
        {
            result.addElement(row);
            row = row.i_child;
        }
        for(; row != null; row = row.i_next)
            if(deep)
                getChildren(row, result, deep);
            else
                result.addElement(row);

    }

    /**
     * Finds a row by walking the whole tree from root and passing each row's equals the id's bytes
     * in the platform charset; returns the first match, or null.
     */
    JRow getRow(String id)
    {
        Vector allRows = new Vector();
        getAllChildren(root, allRows);
        byte idBytes[] = id.getBytes();
        for(int i = 0; i < allRows.size(); i++)
        {
            JTreeRow row = (JTreeRow)allRows.elementAt(i);
            if(row.equals(idBytes))
                return row;
        }

        return null;
    }

    /**
     * Only opens: a row that is already expanded is left as it is.
     */
    public void openRow(String id)
    {
        JTreeRow row = (JTreeRow)getRow(id);
        if(row != null)
            if(!row.expanded)
                rowOpenClose(row);
    }

    /**
     * Selects the row without the inner call scrolling, then, when show is set, scrolls to the
     * row's index in the visible list.
     */
    public void setSelectedRow(String id, boolean ctrlSelection, boolean show)
    {
        JTreeRow row = (JTreeRow)getRow(id);
        if(row != null)
        {
            setSelectedRow(row, ctrlSelection, false);
            if(show)
            {
                int i = rows.indexOf(row);
                showSelected(i);
            }
        }
    }

    /**
     * Joins, with delim between them, the ids of expanded rows whose object_count is above zero.
     * Example: expanded A with 2 objects, B with 0 and C with 5 give "A,C" for delim ",". The 50
     * per folder is only the buffer's starting capacity.
     */
    public String getAllExpandedChildren(String delim)
    {
        Vector folders = new Vector();
        getAllExpandedFolders(root, folders);
        StringBuffer ids = new StringBuffer(folders.size() * 50);
        boolean appended = false;
        for(int i = 0; i < folders.size(); i++)
        {
            JTreeRow row = (JTreeRow)folders.elementAt(i);
            if(row.object_count > 0)
            {
                if(appended)
                    ids.append(delim);
                ids.append(new String(row.row_id));
                appended = true;
            }
        }

        return ids.toString();
    }

    /**
     * Joins the ids of all rows, hidden ones included, in depth-first order with separator_str
     * between them; an empty tree gives an empty string.
     */
    public String getAllItemIds(String separator_str)
    {
        Vector allRows = new Vector();
        String ids = "";
        getAllChildren(root, allRows);
        for(int i = 0; i < allRows.size(); i++)
        {
            ids = ids.concat(new String(((JTreeRow)allRows.elementAt(i)).row_id));
            if(i != allRows.size() - 1)
                ids = ids.concat(separator_str);
        }

        return ids;
    }

    public boolean isItemExists(String id)
    {
        return getRow(id) != null;
    }

    /**
     * Sorts every sibling list by column col under a wait cursor, then rebuilds rows, because only
     * the links were reordered.
     */
    void sortRowsBy(int col, boolean accending)
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        quickSort(root, col, accending);
        rows.removeAllElements();
        getAllExpandedChildren(root, rows);
        repaint();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Sorts every sibling list bottom-up, sorting children before their own level. qsortS permutes
     * the index array ptr by column col, and the chain is then relinked in that order. Example:
     * ptr = {2,0,1} puts the third sibling first.
     */
    void quickSort(JTreeRow row, int col, boolean accending)
    {
        if(row == null)
            return;
        Vector siblings = new Vector();
        for(; row != null; row = row.i_next)
        {
            if(row.i_child != null)
                quickSort(row.i_child, col, accending);
            siblings.addElement(row);
        }

        int count = siblings.size();
        // Fewer than two siblings need no sort, and the relinking below reads ptr[1].
        if(count < 2)
            return;
        int ptr[] = new int[count];
        for(int k = 0; k < ptr.length; k++)
            ptr[k] = k;

        JRow siblingRows[] = new JRow[count];
        for(int l = 0; l < siblingRows.length; l++)
            siblingRows[l] = (JRow)siblings.elementAt(l);

        qsortS(ptr, siblingRows, accending, col);
        // The loop links only the middle positions; the first and last are linked after it, which
        // also covers two siblings, where the loop does not run.
        for(int i1 = 1; i1 < count - 1; i1++)
        {
            row = (JTreeRow)siblings.elementAt(ptr[i1]);
            row.i_prev = (JTreeRow)siblings.elementAt(ptr[i1 - 1]);
            row.i_next = (JTreeRow)siblings.elementAt(ptr[i1 + 1]);
        }

        row = (JTreeRow)siblings.elementAt(ptr[0]);
        row.i_prev = null;
        row.i_next = (JTreeRow)siblings.elementAt(ptr[1]);
        row = (JTreeRow)siblings.elementAt(ptr[count - 1]);
        row.i_prev = (JTreeRow)siblings.elementAt(ptr[count - 2]);
        row.i_next = null;
        // The last sibling's parent is the parent of them all; at top level the first sorted row
        // becomes root instead.
        row = row.i_parent;
        if(row != null)
        {
            row.i_child = (JTreeRow)siblings.elementAt(ptr[0]);
            row.i_last_child = (JTreeRow)siblings.elementAt(ptr[count - 1]);
        } else
        {
            root = (JTreeRow)siblings.elementAt(ptr[0]);
        }
    }

    /**
     * Toggles a row: opening fetches its children when configured and splices its visible
     * descendants into rows after it, closing removes them, and either way the matching JavaScript
     * function gets the row id.
     */
    void rowOpenClose(JTreeRow row)
    {
        Vector descendants = new Vector();
        if(!row.expanded)
        {
            if(get_doc != null)
                openNode(row);
            // Children linked by openNode are in place by now, so they are inserted as well.
            addAllExpandedChildren(row.i_child, rows.indexOf(row));
            row.setStatus(true);
            callJScript(js_onOpen, new String(row.row_id));
        } else
        {
            // Closing removes the visible descendants from rows. When GET_DOC was given, it then
            // unlinks and drops all children, and opened is reset so the next open fetches them
            // again.
            getAllExpandedChildren(row.i_child, descendants);
            removeRowsAt(descendants.size(), rows.indexOf(row) + 1);
            row.setStatus(false);
            row.opened = false;
            if(get_doc != null)
            {
                JTreeRow child = row.i_child;
                JTreeRow next;
                for(; child != null; child = next)
                {
                    next = child.i_next;
                    child.i_child = null;
                    child.i_last_child = null;
                    child.i_parent = null;
                    child.i_prev = null;
                    child.i_next = null;
                    child.contents = null;
                }

                row.i_child = null;
                row.i_last_child = null;
                System.gc();
            }
            callJScript(js_onClose, new String(row.row_id));
        }
        // descendants is filled only on close, so on open only the row's own bold state is
        // updated.
        if(auto_bold_control)
        {
            setBoldStatus(row);
            for(int i = 0; i < descendants.size(); i++)
                setBoldStatus((JTreeRow)descendants.elementAt(i));

        }
        // An editor text field that is open during the toggle is hidden.
        if(is_editable && edit_cell != null)
            if(tf != null)
                tf.setVisible(false);
        repaint();
    }

    /**
     * Fetches a row's children through servletClient and handles each directive of the reply in
     * arrival order.
     */
    public void openNode(JTreeRow row)
    {
        // A row already fetched, or flagged as having no children, causes no request.
        if(row.opened || !row.has_children)
            return;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        boolean servletErrorReceived = false;
        try {
            int rowsAdded = 0;

            DirectiveIterator it = servletClient.expandNode(new String(row.row_id));
            if (it != null) {
                while (it.hasNext()) {
                    Directive part = it.next();

                    // Each node directive adds one child of row, one level deeper. Icon ids are
                    // looked up when the node is read, so an icon directive must come before the
                    // nodes that use it, or those nodes get -1.
                    if (part.isType("node")) {
                        String id = (String)part.getParameter("id");
                        String script = (String)part.getParameter("script");
                        Boolean expands = (Boolean)part.getParameter("expands");
                        String icon_id = (String)part.getParameter("icon");
                        String icon2_id = (String)part.getParameter("icon2");
                        String altIcon_id = (String)part.getParameter("altIcon");
                        String menuString = (String)part.getParameter("menu");
                        String[] columns_data = (String[])part.getParameter("columns");

                        JTreeRow newrow = new JTreeRow(null, script, id, row, JTreeRow.CHILD, this, row.getLevel() + 1);
                        newrow.setHorAligns(hor_aligns);
                        newrow.has_children = expands.booleanValue();
                        newrow.setType(newrow.has_children ? JTreeCell.ORDINAL : JTreeCell.TERMINAL);

                        icon_id = lookupIcon(icon_id);
                        // Icon slots 0, 1 and 2 take icon, altIcon and icon2; an absent or unknown
                        // id gives -1.
                        newrow.setIcon(0, icon_id != null ? Integer.parseInt(icon_id) : -1);
                        altIcon_id = lookupIcon(altIcon_id);
                        newrow.setIcon(1, altIcon_id != null ? Integer.parseInt(altIcon_id) : -1);
                        icon2_id = lookupIcon(icon2_id);
                        newrow.setIcon(2, icon2_id != null ? Integer.parseInt(icon2_id) : -1);

                        if (menuString != null) {
                            newrow.setMenuString(menuString);
                        }

                        if (columns_data != null) {
                            newrow.setValues(columns_data);
                        }
                        rowsAdded++;
                    } else if (part.isType("icon")) {
                        String iconId = (String)part.getParameter("id");
                        String iconURL = (String)part.getParameter("sourceURL");

                        loadIcon(iconId, iconURL);
                    } else if (part.isType("menu")) {
                        String menuId = (String)part.getParameter("id");
                        Vector menu = (Vector)part.getParameter("items");

                        defineMenu(menuId, menu);
                    } else if (part.isType("error")) {
                        String errType = (String)part.getParameter("type");
                        String errMsg = (String)part.getParameter("message");

                        if (errType == null) {
                            throw new Exception(errMsg);
                        }
                        Object[] args = new Object[2];
                        args[0] = errType;
                        args[1] = ((errMsg != null) ? errMsg : "");

                        servletErrorReceived = true;
                        System.out.println("Servlet sent error (action='" + errType + "'): '" + errMsg + "'");
                        callJScript(js_onGetDocErr, args);
                        break;
                    }
                }
            }

            // After a servlet error opened stays false, so the next open asks the servlet again;
            // children this reply already added stay linked.
            if (!servletErrorReceived) {
                row.opened = true;

                // When children arrive they are sorted by the grid's current sort column and
                // direction; when none arrive the row becomes a leaf, so presses on it no longer
                // toggle it.
                if (rowsAdded > 0) {
                    // Only a nested row's type changes; a top-level row keeps its type.
                    if (row.i_parent != null) {
                        row.setType(JTreeCell.ORDINAL);
                    }
                    row.setObjectCount(rowsAdded);
                    quickSort(row.i_child, pressed_col, accending);
                } else {
                    row.has_children = false;
                    row.setType(JTreeCell.TERMINAL);
                }
            }
        } catch(Exception exception) {
            // Any exception, including one from a typeless error directive, reports its message,
            // or a single space when it has none, to js_onGetDocErr.
            String errMsg = exception.getMessage();
            callJScript(js_onGetDocErr, errMsg != null ? errMsg : " ");
            String msg = exception.toString();
            System.out.println("\" Applet appended this" + msg + "\"");
            exception.printStackTrace();
        } finally {
            // The wait cursor is reset on every path, failures included.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * On the open point of a row that has or may have children, a press toggles the row; on its
     * checkbox it refreshes the row and fires on_checkbox. Both skip the grid's own handling, and
     * every other press goes to the grid.
     */
    public void mousePressed(MouseEvent evt)
    {
        // The header takes the first DEFHEIGHT pixels and each row one more DEFHEIGHT, so with
        // three rows a press counts only for y above DEFHEIGHT and below 4 * DEFHEIGHT.
        if(evt.getY() > JCell.DEFHEIGHT && evt.getY() < JCell.DEFHEIGHT * (rows.size() + 1))
        {
            JTreeRow row = (JTreeRow)getRowAt(evt.getY());
            if(row == null)
                return;
            if((row.i_child != null || row.has_children)
                    && row.isOpenPoint(evt.getX(), evt.getY()))
            {
                rowOpenClose(row);
                return;
            }
            if(row.isCheckBox(evt.getX(), evt.getY()))
            {
                row.refresh();
                onCheckbox(row);
                return;
            }
        }
        super.mousePressed(evt);
    }

    /**
     * Lets the grid handle the click first, then toggles a row with children on a double click and
     * takes keyboard focus; a click inside the row band that finds no row returns before
     * requesting focus.
     */
    public void mouseClicked(MouseEvent evt)
    {
        super.mouseClicked(evt);
        if(evt.getY() > JCell.DEFHEIGHT && evt.getY() < JCell.DEFHEIGHT * (rows.size() + 1))
        {
            JTreeRow row = (JTreeRow)getRowAt(evt.getY());
            if(row == null)
                return;
            if((row.i_child != null || row.has_children) && evt.getClickCount() == 2)
                rowOpenClose(row);
        }
        requestFocus();
    }

    /**
     * Shows or hides row's visible descendants in rows and sets its expanded state; asking for the
     * state it already has does nothing.
     */
    private void expand(JTreeRow row, boolean expanding)
    {
        if (row.expanded && expanding || !row.expanded && !expanding)
        {
            return;
        }
        else
        {
            Vector v = new Vector();
            // The descendants are gathered before the state changes, so closing removes, and
            // opening inserts, exactly the rows visible under it.
            getAllExpandedChildren(row.i_child, v);

            if (expanding)
            {
                row.setStatus(true);
                insertRowsAt(v, rows.indexOf(row));
                return;
            }
            else
            {
                removeRowsAt(v.size(), rows.indexOf(row) + 1);
                row.setStatus(false);
                return;
            }
        }
    }

    public void setRequestParam(String name)
    {
        req_param = name;
    }

    /**
     * Skips rows without linked children and rows already bold. A non-bold expanded row is set to
     * normal text, and a non-bold collapsed row becomes bold when any descendant at any depth is
     * bold. Example: collapsed A, not bold, whose grandchild is bold becomes bold.
     */
    void setBoldStatus(JTreeRow row)
    {
        if(row.i_child == null)
            return;
        if(row.isRowBold())
            return;
        if(row.expanded)
        {
            row.setTextNormal();
            return;
        }
        Vector descendants = new Vector();
        getAllChildren(row.i_child, descendants);
        for(int i = 0; i < descendants.size(); i++)
            if(((JTreeRow)descendants.elementAt(i)).isRowBold())
            {
                row.setTextBold();
                return;
            }

    }

    /**
     * An unknown id reports not bold.
     */
    boolean isRowBold(String id)
    {
        JTreeRow row = (JTreeRow)getRow(id);
        if(row != null)
            return row.isRowBold();
        else
            return false;
    }

    /**
     * An unknown id changes nothing.
     */
    public void setRowIcons(String id, int im0, int im1)
    {
        JTreeRow row = (JTreeRow)getRow(id);
        if(row == null)
            return;
        row.setIcons(im0, im1);
        gim = null;
        repaint();
    }

    void onCheckbox(JTreeRow row)
    {
        callJScript(on_checkbox, new String(row.row_id));
    }

    /**
     * Reads as false while checkboxes are disabled or the id is unknown.
     */
    boolean isChecked(String id)
    {
        JTreeRow row = (JTreeRow)getRow(id);
        return chk_enable && row != null && row.isChecked();
    }

    String getCheckedItemIds(String delim)
    {
        return getCheckedItemIds(delim, root, true);
    }

    String getCheckedItemIds(String delim, String id, boolean deep)
    {
        return getCheckedItemIds(delim, (JTreeRow)getRow(id), deep);
    }

    String getCheckedItemIds(String delim, JTreeRow row, boolean deep)
    {
        String ids = "";
        // Disabled checkboxes or a missing row give an empty string.
        if(!chk_enable || row == null)
            return ids;
        Vector candidates = new Vector();
        // From root with deep set, the whole tree is searched, every top-level row included.
        // Otherwise only the given row and its descendants (deep) or direct children are searched.
        // The separator goes before every id but the first.
        if(deep && row == root)
            getAllChildren(row, candidates);
        else
            getChildren(row, candidates, deep);
        int i = 0;
        for(int j = 0; j < candidates.size(); j++)
        {
            JTreeRow candidate = (JTreeRow)candidates.elementAt(j);
            if(candidate.isChecked())
                ids = ids.concat(i++ != 0 ? delim : "") + new String(candidate.row_id);
        }

        return ids;
    }

    /**
     * Checks or unchecks only the row itself.
     */
    void setChecked(String id, boolean checked)
    {
        setChecked(id, checked, 0);
    }

    /**
     * recursive selects the scope: 0 for the row only, 1 for the row and all descendants, 2 for the
     * row and direct children. Other values check nothing, but the grid is still invalidated.
     */
    void setChecked(String id, boolean checked, int recursive)
    {
        JTreeRow row = (JTreeRow)getRow(id);
        if(!chk_enable || row == null)
            return;
        Vector result = new Vector();
        if(recursive == 0)
            result.addElement(row);
        else
        if(recursive == 1)
            getChildren(row, result, true);
        else
        if(recursive == 2)
            getChildren(row, result, false);
        for(int j = 0; j < result.size(); j++)
            ((JTreeRow)result.elementAt(j)).setChecked(checked);

        invalidateAll();
    }

    /**
     * This and the next three lookups return the id of the named relative, or null when the id is
     * unknown or the relative is absent.
     */
    String getParentId(String id)
    {
        JTreeRow row = (JTreeRow)getRow(id);
        if(row != null)
            row = row.i_parent;
        return row != null ? new String(row.row_id) : null;
    }

    String getChildId(String id)
    {
        JTreeRow row = (JTreeRow)getRow(id);
        if(row != null)
            row = row.i_child;
        return row != null ? new String(row.row_id) : null;
    }

    String getPrevId(String id)
    {
        JTreeRow row = (JTreeRow)getRow(id);
        if(row != null)
            row = row.i_prev;
        return row != null ? new String(row.row_id) : null;
    }

    String getNextId(String id)
    {
        JTreeRow row = (JTreeRow)getRow(id);
        if(row != null)
            row = row.i_next;
        return row != null ? new String(row.row_id) : null;
    }

    /**
     * Pops up the grid's menu at x, y and records the column and row id under the pointer. When
     * menu_init names a JavaScript function, that function gets the row id and column and the menu
     * is not rebuilt here. Otherwise the row's own menu id is used, or "_icon_menu" followed by
     * its im0 value.
     */
    void showMenu(int x, int y)
    {
        // Without a menu there is no popup.
        if(menu == null)
            return;
        JRow row = getRowAt(y);
        menu_c = getColumnAt(x);
        menu_r = row != null ? new String(row.row_id) : null;
        if(menu_init != null)
        {
            Object args[] = new Object[2];
            args[0] = menu_r;
            args[1] = new Integer(menu_c);
            callJScript(menu_init, args);
        } else
        {
            String menuId = null;
            if(row != null)
            {
                if(row != null && (row instanceof JTreeRow))
                    menuId = ((JTreeRow)row).getMenuString();
                if(menuId == null)
                    menuId = "_icon_menu" + row.im0;
            }
            // The menu is rebuilt only when its id changes. Off a row, menuId is null and the menu
            // is emptied.
            if(currentMenu == null || !currentMenu.equals(menuId))
            {
                currentMenu = menuId;
                constructMenu(menu, menuId);
            }
        }
        menu.show(this, x, y);
    }

    /**
     * Returns the icons index stored for id as a string, or null for a null or unknown id.
     */
    String lookupIcon(String id)
    {
        String index = null;
        if(id != null)
            index = (String)iconMap.get(id);
        return index;
    }

    /**
     * Loads the image at url relative to the applet code base and maps id to its index in icons,
     * so the first icon gets "0" and the second "1"; an id already mapped is ignored and keeps its
     * first image.
     */
    void loadIcon(String id, String url)
    {
        if(lookupIcon(id) == null)
        {
            icons.addElement(applet.getImage(applet.getCodeBase(), url));
            iconMap.put(id, Integer.toString(icons.size() - 1));
        }
    }

    /**
     * Returns the items for a menu id, or null for a null or undefined id.
     */
    Vector lookupMenu(String id)
    {
        Vector items = null;
        if(id != null)
            items = (Vector)menuMap.get(id);
        return items;
    }

    /**
     * Refills targetMenu from the item list stored for id; an unknown id leaves it empty. Each
     * item is a Hashtable: one with a menu key becomes a submenu filled recursively from that id,
     * any other becomes a plain item with its command, and a disabled value sets its enabled
     * state.
     */
    void constructMenu(Menu targetMenu, String id)
    {
        Vector items = lookupMenu(id);
        targetMenu.removeAll();
        if(items != null)
        {
            for(int i = 0; i < items.size(); i++)
            {
                MenuItem menuitem = null;
                Hashtable item = (Hashtable)items.elementAt(i);
                String label = (String)item.get("label");
                String command = (String)item.get("command");
                String submenuId = (String)item.get("menu");
                Boolean disabled = (Boolean)item.get("disabled");
                if(submenuId != null)
                {
                    Menu submenu = new Menu(label);
                    submenu.setEnabled(true);
                    submenu.addActionListener(this);
                    constructMenu(submenu, submenuId);
                    menuitem = submenu;
                } else
                {
                    menuitem = new MenuItem(label);
                    // Without a command set, AWT uses the item's label as its action command.
                    if(command != null)
                        menuitem.setActionCommand(command);
                }
                if(disabled != null)
                    menuitem.setEnabled(!disabled.booleanValue());
                targetMenu.add(menuitem);
            }

        }
    }

    /**
     * The first definition of an id wins; later ones are ignored.
     */
    void defineMenu(String id, Vector items)
    {
        if(lookupMenu(id) == null)
            menuMap.put(id, items);
    }

    /**
     * Parses the string form of a menu with ScandDirective.parseMenu and stores its items; as with
     * the Vector form, an id already defined is kept, and a parse without items stores nothing.
     */
    void defineMenu(String id, String menuString)
    {
        if(lookupMenu(id) == null)
        {
            Directive directive = ScandDirective.parseMenu(menuString);
            Vector items = (Vector)directive.getParameter("items");
            if(items != null)
                menuMap.put(id, items);
        }
    }
}
