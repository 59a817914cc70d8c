/*
 * Draws and runs an AWT table widget: a JHeaderRow of column titles above a vertically and
 * horizontally scrollable list of JRow objects kept in the rows vector. Mouse, key and scrollbar
 * events update shared state (cur_row, hShift, colWidths, the selection table, sort flags), set
 * the cached images gim and him to null, and call repaint. paint then rebuilds any missing image,
 * first calling initialize when the bounds have changed. Sorting, row selection, column resizing,
 * a popup menu and type-to-select are handled here. Double-clicks, menu actions and links are
 * forwarded to browser JavaScript through JSObject, using the parent component as the Applet.
 */
package com.garrefen.ui.web.applet.tree;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Menu;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * The panel is its own listener for its scrollbars, the mouse, keys, focus, the edit text field
 * and popup menu actions, so each listener method below tells these sources apart only by event
 * type or by the scrollbar that is the source.
 */
class JGrid extends Panel implements AdjustmentListener, MouseListener, MouseMotionListener, TextListener, ActionListener, KeyListener, FocusListener {

    /**
     * Static, so a single text field is shared by every JGrid in the JVM; initialize creates and
     * adds it only when the grid is editable and no field exists yet.
     */
    public static TextField tf = null;

    Choice tfc;

    //all rows are saved in vector
    Vector rows = new Vector();
    String js_func;
    /**
     * callLink uses link_func when it is set, and otherwise opens the URL in the frame named by
     * link_frame.
     */
    String link_func;
    String link_frame;
    /**
     * mouseClicked passes this function name to callJScript on a row double-click; a non-empty
     * onNewDoubleClick makes it send the row's type byte instead of its type name.
     */
    String onDoubleClick;
    String onNewDoubleClick;
    /**
     * menu_init is called before the popup is shown, and menu_action after an item is chosen (see
     * showMenu and actionPerformed).
     */
    String menu_init;
    String menu_action;
    String on_start;
    String on_stop;

    /**
     * When is_sortable is false, header presses still toggle the direction but mouseReleased does
     * not reorder the rows; is_editable controls whether initialize creates the shared text field.
     */
    boolean is_sortable = true, is_editable = false;
    /**
     * When false, clicks in the row area leave the selection unchanged, although a popup menu can
     * still open.
     */
    boolean may_select_row = true;
    
    //guaranty the only one item was selected
    boolean single_selection_only = false;

    /**
     * Pixel width of each column; their sum is what getWidth returns and what sets the width of
     * both cached images.
     */
    int colWidths[];
    /**
     * Optional percentages of the panel width, set through setInitWidthsPerc; when present,
     * initialize uses them in place of the even or default widths.
     */
    int initcwperc[];
    String[] hor_aligns;
    int col_num;

    transient JHeaderRow hrow; //the top row
    transient JRow selected_row; //current selected row
    transient JCell edit_cell;
    
    /**
     * Maps a row's row_id byte array to its JRow. Java arrays hash by identity, so a lookup only
     * hits when it uses the same array instance that the row holds.
     */
    Hashtable selected_rows = new Hashtable(1019, 1);
    
    PopupMenu menu; // pop up menu
    /**
     * menu_r is the id of the row under the pointer, or null, and menu_c is the column from
     * getColumnAt, where -1 means a gap or no column; both are captured by showMenu and sent back
     * by actionPerformed.
     */
    String menu_r;  // id of row where menu is called
    int menu_c = -1; // column where menu is called

    Scrollbar vscroll = new Scrollbar(Scrollbar.VERTICAL);
    Scrollbar hscroll = new Scrollbar(Scrollbar.HORIZONTAL);

    //cur_row & hShift have opposite direction
    //plus cur_row is row number and hShift is graphical shift
    int cur_row;
    /**
     * Equals minus the horizontal scrollbar value: each change adds old minus new, so a value of
     * 60 gives -60 and the header and grid images are drawn 60 pixels to the left.
     */
    int hShift;
    //last scrollbar values
    int v_old_scroll_pos, h_old_scroll_pos;
    /**
     * Thickness in pixels used both to place the scrollbars and to take their space from the
     * height when the horizontal bar is visible.
     */
    int sb_width = 15; //scroll bar width
    //x-off-screen image
    protected transient Image gim; //grid image
    private transient Image him; //header image (to be painted when horizontal scrolled)
    /**
     * Set to false by setBounds, so the next paint runs initialize and recomputes column widths
     * and scrollbars for the new size.
     */
    boolean initialized = false;

    //are columns draggable
    boolean draggable = false;
    //sorted accending
    boolean accending = true;
    //column being resized
    int draggable_col;
    //pre-drag x
    int x_pos;
    /**
     * Header column that was pressed last, -1 before any press; it is also the column that
     * keyTyped searches.
     */
    int pressed_col = -1;

    transient JHeaderCell pressed;
    transient JHeaderCell sorted; //currently sorted column header cell

    /**
     * Extra row taken away in pageSize beyond the header row.
     */
    int hrowShift = 1;

    private static final String empty = "";

    public final static int FOLDER_TYPE = 1;
    public final static int ADMIN_ICON_ID = 10;
    public final static int ADMIN_ICON_ID2 = 12;

    /**
     * getClosestRowNumberByName only considers rows whose im0 equals USER_ICON_ID.
     */
    public final static int USER_ICON_ID = 4;
    public final static int USER_ICON_ID2 = 11;
    public final static int GROUP_ICON_ID = ADMIN_ICON_ID;

    public static final int DEFAULT_COL_WIDTH = 200;
    public FontMetrics fm;
    public transient Graphics cg;
    public int hor_align;
    public int ver_align;
    public Font font = JCell.defaultFont;
    public Color bgColor = JCell.defaultBgColor;
    public final static Color textColor = JCell.defaultTextColor;
    public Color borderColor;
    public Color lineColor;
    public Color plusColor;

    /**
     * Characters typed for type-to-select; keyTyped empties it after a pause of more than 3000 ms
     * between keys.
     */
    protected StringBuffer _typeSelectBuffer = new StringBuffer();
    protected long lastKeyEvent = 0;
    
    /**
     * Current nesting depth in makeMenuItem, which gives up on items more than 10 levels deep.
     */
    int menuRecursionDepth = 0;

    // Sort group for each icon id; rows of a higher group sort first
    private static final int[] sort_order_from_icon_id =  {
        0, // 0
        0, // 1
        0, // 2
        1, // 3
        2, // 4
        0, // 5
        0, // 6
        0, // 7
        0, // 8
        0, // 9
        2, // 10
        2, // 11
        2  // 12
    };

    /**
     * Builds the scrollbars and the header row from the titles, and sets colors and centered
     * alignment as defaults. Column widths are only assigned later by initialize, once the panel
     * has a size.
     */
    public JGrid(String[] headers, boolean fTypeSelect) {
        super();
        // A null layout means the scrollbars keep the positions set by hand in computeVScroll and
        // computeHScroll.
        setLayout(null);

        //add scroll bars
        add(vscroll);
        add(hscroll);
        vscroll.addAdjustmentListener(this);
        hscroll.addAdjustmentListener(this);
        hscroll.setUnitIncrement(20);
        hscroll.setBlockIncrement(20 * 3);
        vscroll.setUnitIncrement(1); //+ and - move 1 row
        // The panel has no size yet at this point, so pageSize is normally negative here and the
        // block increment falls back to 20 rows.
        if (pageSize() > 20 ) {
            vscroll.setBlockIncrement(pageSize());
        } else {
            vscroll.setBlockIncrement(20);
        }

        // One width slot per header; col_num is fixed for the life of the grid.
        colWidths = new int[headers.length];
        //headers show in the top of grid
        hrow = new JHeaderRow(this, headers);
        col_num = headers.length;

        //handle mouse
        addMouseListener(this);
        addMouseMotionListener(this);
        // Keyboard paging and type-to-select are wired only when fTypeSelect is set.
        if (fTypeSelect) {
            addKeyListener(this);
            enableEvents(AWTEvent.KEY_EVENT_MASK);
        }

        addFocusListener(this);
        requestFocus();
        //set defaults
        setBackground(JCell.defaultBgColor);
        hor_align = JCell.ALIGN_CENTER;
        ver_align = JCell.ALIGN_CENTER;
        borderColor = Color.gray;
        lineColor = Color.decode("#808080");
        plusColor = Color.decode("#000000");
    }

    /**
     * Every add drops the grid image and recomputes the vertical scrollbar range before
     * repainting, so the new row count is reflected at once.
     */
    public void addRow(String row[]) {
        JRow newRow = new JRow(this, row);
        rows.addElement(newRow);
        gim = null;
        computeVScroll();
        repaint();
    }

    public void addRow(JRow row) {
        rows.addElement(row);
        gim = null;
        computeVScroll();
        repaint();
    }

    /**
     * Builds a row with an explicit id and info string, then goes through addRow(JRow) for
     * invalidation and repaint.
     */
    public void addRow(String id, String[] contents, String info) {
        JRow newRow = new JRow(id, this, info);
        newRow.setValues(contents);
        addRow(newRow);
    }

    /**
     * Rows go in right after pos; for example pos 3 with two new rows places them at indices 4 and
     * 5. Each element must be a JTreeRow, and no repaint is requested here.
     */
    public void insertRowsAt(Vector _new_rows, int pos) {
        pos++; //insert after selected
        for (int k = 0; k < _new_rows.size(); k++) {
            JTreeRow nrow = (JTreeRow) _new_rows.elementAt(k);
            rows.insertElementAt(nrow, pos + k);
        }
        //nullify off screen image
        gim = null;
        computeVScroll();
    }

    /**
     * Removes count rows starting at offset, working from the highest index down so earlier
     * removals do not shift the ones still to go; for example count 2 and offset 4 removes index 5
     * and then index 4. No repaint is requested.
     */
    public void removeRowsAt(int count, int offset) {
        for (int k = offset + count - 1; k >= offset; k--) {
            rows.removeElementAt(k);
        }
        gim = null;
        computeVScroll();
    }

    /**
     * A resize drops both images only once initialization has happened, and always marks the grid
     * uninitialized so paint recomputes the layout.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        if (initialized) {
            gim = null;
            him = null;
        }
        initialized = false;
        repaint();
    }

    /**
     * Overrides Component.getWidth: it returns the total width of the columns, not the panel
     * width, and paint and computeHScroll depend on that meaning.
     */
    public int getWidth() {
        int length = 0;
        for (int i = 0; i < col_num; i++) length += colWidths[i];
        return length;
    }

    public Dimension getPreferredSize() {
        return new Dimension(400,300);
    }

    public Dimension getMinimumSize() {
        return new Dimension(400,300);
    }

    /**
     * Spreads the columns across the current panel width, resets both scrollbars and the scroll
     * state to the top left, and then sizes the scrollbars.
     */
    public void initialize() {
        Dimension dim = getSize();

        if (initcwperc == null) {

            // With no percentages, narrow panels divide their width evenly and wide ones use 200
            // px per column; for example 3 columns give 166 px each at 500 px wide and 200 px each
            // at 700 px wide.
            if (dim.width <= col_num * DEFAULT_COL_WIDTH) {
                for (int i = 0, avr_width = dim.width / col_num; i < col_num; i++) {
                    colWidths[i] = avr_width;
                }
            } else {
                for (int i = 0; i < col_num; i++) {
                    colWidths[i] = DEFAULT_COL_WIDTH;
                }
            }
        } else {
            for (int i = 0; i < col_num; i++) {
                // Percent of the panel width; for example 25 on an 800 px panel gives 200 px.
                // initcwperc needs at least col_num entries.
                colWidths[i] = (int) ((dim.width / 100.) * initcwperc[i]);
            }
        }

        // The text field is added to this panel once, and its text changes flow to
        // textValueChanged.
        if (is_editable && tf == null) {
            tf = new TextField();
            add(tf);
            tf.addTextListener(this);
        }
        vscroll.setValue(0);
        hscroll.setValue(0);

        v_old_scroll_pos = 0;
        h_old_scroll_pos = 0;
        cur_row = 0;
        hShift = 0;

        // Runs after the values are reset, so cur_row and hShift start in step with the
        // scrollbars.
        computeVScroll();
        computeHScroll();
        initialized = true;
    }

    /**
     * Calls paint directly, skipping the background clear that Component.update performs; the
     * painted images cover the area instead.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Rebuilds the header image and the grid image only when they are null, then copies them to
     * the screen offset by hShift, with the grid starting one row height below the top.
     */
    public void paint(Graphics g) {
        if (!initialized) {
            initialize();
        }
        Dimension dim = getSize();

        int width = getWidth();
        int height = dim.height - JCell.DEFHEIGHT;
        Graphics himg;

        //static image for header
        if (him == null && width > 0) {
            // The header image is as wide as all the columns together. If it cannot be created,
            // the header is drawn straight onto the screen through a graphics context shifted by
            // hShift.
            try {
                him = createImage(width, JCell.DEFHEIGHT);
            } catch (Throwable e) {
                him = null;
                System.out.println("OutOfMemory trying to createImage(" + width+", " + JCell.DEFHEIGHT + ")");
            }
            if (him != null) {
                himg = him.getGraphics();
            } else {
                himg = getGraphics().create(hShift, 0, width, JCell.DEFHEIGHT);
            }

            himg.setClip(0, 0, width, JCell.DEFHEIGHT);
            hrow.draw(himg, this);
            himg.dispose();
        }

        // A zero or negative size ends painting early, because no image can be created for it.
        if (height <= 0 || width <= 0) {
            return; //cannot create image for such dimensions
        }

        //!gim static image  with grid
        boolean oscreen_paint = (rows.size() < 20000);
        //refresh is grid was modified
        if (gim == null) {
            // The grid is buffered off-screen only below 20000 rows; above that it is drawn
            // straight to the screen on each rebuild.
            if (oscreen_paint) {
                try {
                    gim = createImage(width, height);
                    himg = gim.getGraphics();
                } catch (Throwable e) {
                    //cannot create off-screen image
                    System.out.print("OutOfMemory trying to createImage(" + width+", " + height + ")");
                    // If creating the image fails, drawing falls back to a shifted on-screen
                    // context; gim stays null, so the grid is drawn again on the next paint.
                    himg = getGraphics().create(hShift, JCell.DEFHEIGHT, width, height);
                    himg.setColor(JCell.defaultBgColor);
                    himg.clearRect(0, 0, width, height);
                    //! so oscreen_paint == true but on-screen image was created
                }
            } else {
                himg = getGraphics().create(hShift, JCell.DEFHEIGHT, width, height);
            }
            himg.setColor(JCell.defaultBgColor);
            //refresh background
            if (!oscreen_paint) {
                himg.clearRect(0, 0, width, height);
            }

            // Integer division happens first: the panel height divided by the row height, plus
            // one, so a partly visible last row is drawn too.
            int _jcell_height = dim.height / JCell.DEFHEIGHT+1;
            //paint only those rows which are on the screen
            for (int j = cur_row; j < rows.size() && (j - cur_row <= _jcell_height); j++) {
                // Each visible row gets its own band, offset from cur_row, and its draw call is
                // clipped to that band.
                himg.setClip(0, JCell.DEFHEIGHT * (j - cur_row), width,
                        JCell.DEFHEIGHT);
                ( (JRow) rows.elementAt(j)).draw(himg, this);
            }
            himg.dispose();
        }

        ///fill bottom right corner with background color

        //------- cross panel background
        if (dim.width > width + hShift) {

            // When the columns end before the panel's right edge, the leftover header strip gets
            // an empty header cell and the area under it is filled with the background color.
            g.setColor(JCell.defaultBgColor);
            JHeaderCell fillerCell = new JHeaderCell(null);
            Graphics fg = g.create(width + hShift, 0,
                              dim.width - (width + hShift), JCell.DEFHEIGHT);
            fillerCell.draw(fg, this);
            fg.dispose();

            g.fillRect(width + hShift, JCell.DEFHEIGHT, dim.width -
                       (width + hShift), height + JCell.DEFHEIGHT);
        }

        // A null him means the header was already drawn directly on screen.
        if (him != null) {
            //------ header -----
            g.drawImage(him, hShift, 0, this);
        }

        //------ cells  ------
        g.setClip(0, JCell.DEFHEIGHT, dim.width, dim.height);
        // Clipping keeps the grid below the header row.
        if (gim != null) {
            g.drawImage(gim, hShift, JCell.DEFHEIGHT, this);
        }
    }

    /**
     * Drops both cached images so the next paint redraws everything.
     */
    public void invalidateAll() {
        him = null;
        gim = null;
        repaint();
    }

    /**
     * Indexes outside the rows are ignored; otherwise this acts as a plain click, clearing other
     * selections.
     */
    public void setSelectedRow(int row) {
        if (row >= 0 && row < rows.size()) {
            setSelectedRow((JRow)rows.elementAt(row), false, false);
        }
    }

    public void setSelectedRow(JRow row) {
        setSelectedRow(row, false, false);
    }

    // For a plain selection, the number of selected rows decides whether
    // to deselect by walking all rows or only the selected ones

    public void setSelectedRow(JRow row,
                               boolean ctrlSelection,
                               boolean shiftSelection) {
        // rowId is the key used in selected_rows.
        if (row == null) return;
        byte[] rowId = row.row_id;

        // Control-click toggles one row in or out of the set, and a row that gets added becomes
        // the anchor, selected_row.
        if (ctrlSelection && !single_selection_only) {

            if (selected_rows.containsKey(rowId)) {
                selected_rows.remove(rowId);
                if (selected_row != null && selected_row.equals(rowId)) selected_row = null;
                row.setSelect(false);
            } else {
                selected_rows.put(rowId, row);
                selected_row = row;
                row.setSelect(true);
            }
        } else if (shiftSelection && !single_selection_only) {
            // Shift-click with no anchor selects just this row. Otherwise every row between the
            // clicked row and the anchor, both ends included, is added without clearing earlier
            // selections, and the clicked row becomes the new anchor.
            if (selected_row == null) {
                selected_rows.put(rowId, row);
                selected_row = row;
                row.setSelect(true);
            } else {
                // Iterate over the from and add to row set
                int from = rows.indexOf(row);
                // If either row is no longer in rows, indexOf returns -1 and nothing changes.
                int to = rows.indexOf(selected_row);

                if (from < 0 || to < 0) {
                } else {
                    if (from > to) {
                        int tmp = from;
                        from = to;
                        to = tmp;
                    }

                    // Select them
                    JRow r;
                    for (int k = from; k <= to; k++) {
                        r = (JRow)rows.elementAt(k);
                        if (r != null) {
                            selected_rows.put(r.row_id, r);
                            r.setSelect(true, k);
                        }
                    }
                    selected_row = row;
                }
            }
        } else {
            // A plain click clears the whole selection first.
            if (!selected_rows.isEmpty()) {
                int cnt = 0;
                int num_to_select = selected_rows.size();
            
                // For example, with 100 rows and 30 selected, 30 >= 25, so the rows are walked in
                // order, stopping once 30 selected rows have been seen; with 10 selected, only the
                // selection table is enumerated.
                if (num_to_select >= rows.size() / 4) { // Where it is best to iterate over whole thing instead of subset of ones
                    for (int idx1 = 0; idx1 < rows.size(); idx1++) {
                        JRow _row = (JRow)rows.elementAt(idx1);
                        if (_row != null) {
                            if (_row.selected) cnt++;
                            _row.setSelect(false, idx1);
                        }
                            
                        if (cnt >= num_to_select) break;
                    }
                } else {
                    Enumeration _enum = selected_rows.keys();
                    while (_enum.hasMoreElements()) {
                        JRow _row = (JRow)selected_rows.get(_enum.nextElement());
                        if (_row != null) _row.setSelect(false);
                    }
                }

                selected_rows.clear();
            }
            
            // After clearing, the clicked row is the only selected row and the anchor.
            selected_rows.put(rowId, row);

            row.setSelect(true);
            selected_row = row;
        }
    }

    public int[] getColWidths() {
        return colWidths;
    }

    /**
     * Linear search comparing each row to the id's bytes in the platform default charset through
     * JRow.equals; returns null when nothing matches.
     */
    JRow getRow(String id) {
        byte _row_id[] = id.getBytes();
        for (int i = 0; i < rows.size(); i++) {
            JRow _row = (JRow)rows.elementAt(i);
            if (_row.equals(_row_id)) {
                return _row;
            }
        }
        return null;
    }

    /**
     * Same search as getRow, but returns the index, or -1.
     */
    int getRowNumber(String id) {
        byte _row_id[] = id.getBytes();
        for (int i = 0; i < rows.size(); i++) {
            JRow _row = (JRow)rows.elementAt(i);
            if (_row.equals(_row_id)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Searches from start_pos for the first user row whose text in start_col is at or past name in
     * case-insensitive order, reading the order in the current direction. Ascending needs the
     * value to be >= name and descending needs <= name. rows.size() is returned when no row
     * qualifies.
     */
    int getClosestRowNumberByName(String name, int start_pos, int start_col) {
        int last_user = 0;
        for (int i = start_pos; i < rows.size(); i++) {
            JRow _row = (JRow) rows.elementAt(i);
            String v = null;
            // Rows of any other icon id, or with a null cell, never match.
            if (_row.im0 == JGrid.USER_ICON_ID && _row.contents[start_col] != null) {
                last_user = i;
                v = _row.contents[start_col];
            }
            if (accending) {
                if (v!=null && compareIgnoreCase(v, name) >= 0) {
                    return i;
                }
            } else {
                if (v!=null && compareIgnoreCase(v, name) <= 0) {
                    return i;
                }
            }
        }
        return rows.size();
    }


    public void setColumnNumeric(int col, boolean is_num) {
    }

    /**
     * Any scroll ends cell editing. A vertical change makes its value the first visible row, and a
     * horizontal change moves hShift by the opposite amount.
     */
    public void adjustmentValueChanged(AdjustmentEvent evt) {
        if (is_editable && edit_cell != null) {
            edit_cell = null;
            tf.setVisible(false);
            gim = null;
        }

        //process vertical scroll only
        if (evt.getAdjustable() == vscroll) {
            int v = evt.getValue();
            // Values below -1 are moved back into range by adding 65535, and the bar is set to the
            // corrected value.
            if (v < -1) v += 65535;
            //reset to avoid 65635<>0 values problem
            if (vscroll.getValue() != v) vscroll.setValue(v);

            // The value is clamped to the row indexes 0 to rows.size()-1.
            cur_row = v;
            if (cur_row < 0) cur_row = 0;
            else if (cur_row >= rows.size()) cur_row = rows.size()-1;

            gim = null;
            repaint();
            return;
        }
        hscroll.setValue(evt.getValue());
        // For example, a scroll from 20 to 60 subtracts 40 from hShift, moving the drawing left.
        hShift += h_old_scroll_pos - evt.getValue();
        repaint();
        h_old_scroll_pos = evt.getValue();
    }

    /**
     * Sizes the vertical scrollbar to the rows that fit below the header and places it along the
     * right edge; it does nothing while not even one row fits.
     */
    void computeVScroll() {
        Dimension dim = getSize();
        int height = dim.height;
        if (hscroll.isVisible()) height -= sb_width;
        // The header takes one row; for example a 300 px height with a row height of 20 gives
        // 300/20-1 = 14 visible rows.
        int visibleRows = height / JCell.DEFHEIGHT-1;
        if (visibleRows <= 0) return;
        // The range is 0 to the row count, with the visible amount as the bar's visible amount;
        // cur_row is then reset to whatever value the scrollbar keeps.
        vscroll.setValues(vscroll.getValue(), visibleRows, 0, rows.size());
        if (vscroll.getValue() != cur_row) {
            //synchronize cur_row and possible new vscroll value
            cur_row = vscroll.getValue();
        }
        vscroll.setVisible(true);
        int _h = height - JCell.DEFHEIGHT;
        vscroll.setBounds(dim.width-sb_width, JCell.DEFHEIGHT, sb_width, _h);
        validate();
    }

    /**
     * Shows the horizontal scrollbar only when the columns are wider than the panel, and shortens
     * the vertical bar to match.
     */
    void computeHScroll() {
        int width = getSize().width;
        if (width <= 0) {
            //not displayed yet
            return;
        }
        Dimension dim = getSize();
        boolean was_visible = hscroll.isVisible();

        int columnsWidth = getWidth();
        int panelWidth = width;

        if (columnsWidth > panelWidth) {
            // 50 px beyond the total column width is added to the maximum as slack.
            hscroll.setValues(hscroll.getValue(), panelWidth, 0, columnsWidth + 50);
            hscroll.setVisible(true);
            hscroll.setBounds(0, dim.height - sb_width, dim.width, sb_width);
            vscroll.setSize(sb_width, dim.height - JCell.DEFHEIGHT - sb_width);
            validate();
        } else {
            hscroll.setVisible(false);
            hscroll.setValue(0);
            h_old_scroll_pos = 0;
            hShift = 0;
            vscroll.setSize(sb_width, dim.height - JCell.DEFHEIGHT);
            validate();
        }
        // Showing or hiding the horizontal bar changes the usable height, so the vertical bar is
        // sized again.
        if (was_visible != hscroll.isVisible()) {
            computeVScroll();
        }
    }

    public int getHShift() {
        return hShift;
    }

    //sort methods #####################

    void sortRowsBy(int col, boolean accending) {
        // Sorts a copy of the rows together with an array of their original indexes, then writes
        // the rows back in index order. The parameter accending hides the field of the same name.
        Vector newRows = (Vector)rows.clone();

        int count = newRows.size();
        if (count < 2) return;

        int nums[] = new int[count];
        for (int i = 0; i < nums.length; i++) nums[i] = i;
        JRow not_ready_rows[] = new JRow[count];
        for (int i = 0; i < not_ready_rows.length; i++) {
            not_ready_rows[i] = (JRow) newRows.elementAt(i);
        }

        // qsortS reorders not_ready_rows and nums together, so nums[i] ends up as the original
        // position of the row that belongs at i.
        qsortS(nums, not_ready_rows, accending, col);

        for (int i = 0; i < nums.length; i++) {
            rows.setElementAt(newRows.elementAt(nums[i]), i);
        }

        newRows = null;
    }

    //sort any vector
    void qsortD(int ptr[], double fd[], boolean direction) {
        // Sorts the doubles in fd and applies the same swaps to ptr; direction true gives
        // ascending order.
        qsortDi(ptr, direction, fd, 0, fd.length - 1);
    }

    //quicksort of not ready array
    void qsortDi(int ptr[], boolean direction, double fd[], int I, int J) {
        // Hoare-style quicksort on the range I..J using the middle element as the pivot; every
        // swap in fd is repeated in ptr so the two stay paired.
        int i, j;
        double x, y;
        int t;

        i = I;
        j = J;
        if (J > I) {
            x = fd[ (I + J) / 2];
            while (i <= j) {
                if (direction)
                    while (i < J && fd[i] < x) i++;
                else
                    while (i < J && fd[i] > x) i++;
                if (direction)
                    while (j > I && fd[j] > x) j--;
                else
                    while (j > I && fd[j] < x) j--;
                if (i <= j) {
                    y = fd[i];
                    fd[i] = fd[j];
                    fd[j] = y;
                    t = ptr[i];
                    ptr[i] = ptr[j];
                    ptr[j] = t;

                    i++;
                    j--;
                }
            }
            // Each side is sorted recursively only when it holds more than one element.
            if (I < j) qsortDi(ptr, direction, fd, I, j);
            if (i < J) qsortDi(ptr, direction, fd, i, J);
        }
    }

    void qsortS(int ptr[], JRow s[], boolean direction, int col) {
        // Sorts the whole JRow array by column col, applying the same swaps to ptr.
        qsortSi(ptr, direction, s, 0, s.length - 1, col);
    }

    /**
     * Null sorts below any string. Otherwise characters are compared after upper-casing and then
     * lower-casing; for example "abc" against "ABD" gives 'c'-'d' = -1, and when one string is a
     * prefix of the other, as with "ab" and "abc", the length difference -1 is returned.
     */
    public int compareIgnoreCase(String s1, String s2) {
        if (s1 == null) {
            if (s2 == null) return 0;
            return -1;
        } else if (s2 == null) {
            return 1;
        }
        int n1 = s1.length();
        int n2 = s2.length();

        int i1 = 0;
	for (int i2 = 0 ; i1 < n1 && i2 < n2; i1++, i2++) {
            char c1 = s1.charAt(i1);
            char c2 = s2.charAt(i2);
            // Only characters that still differ after both case foldings decide the result.
            if (c1 != c2) {
                c1 = Character.toUpperCase(c1);
                c2 = Character.toUpperCase(c2);
                if (c1 != c2) {
                    c1 = Character.toLowerCase(c1);
                    c2 = Character.toLowerCase(c2);
                    if (c1 != c2) {
                        return (int)c1 - (int)c2;
                    }
                }
            }
	}
	return n1 - n2;
    }

    /**
     * A positive result places one before two in qsortSi. Group order from sort_order_from_icon_id
     * is checked first and is not affected by the direction: a row whose group number is lower
     * goes first either way.
     */
    int qCompareTo(JRow one, JRow two, int column, boolean sortAccending) {
        int direction = ((sortAccending) ? -1 : 1);
        int one_sort_order = 0;
        int two_sort_order = 0;

        if ((one.im0 >= 0) && (one.im0 < sort_order_from_icon_id.length))
            one_sort_order = sort_order_from_icon_id[one.im0];

        if ((two.im0 >= 0) && (two.im0 < sort_order_from_icon_id.length))
            two_sort_order = sort_order_from_icon_id[two.im0];

        // For example, icon 0 (group 0) against icon 4 (group 2) gives 2, so the icon-0 row goes
        // first.
        if (one_sort_order != two_sort_order) {
            return two_sort_order - one_sort_order;
        }

        // first check for nulls.
        if ((one.contents.length > column) &&
            (one.contents[column] != null)) {
            if ((two.contents.length > column) &&
                (two.contents[column] != null)) {
                int compare =
                    compareIgnoreCase(one.contents[column],
                                             two.contents[column]);
                // Equal text falls through to the next column; if every column is equal, the
                // result is 0.
                if (compare == 0) {
                    if (column < one.contents.length - 1) {
                        return qCompareTo(one, two, column + 1,
                                           sortAccending);
                    } else {
                        return(compare * direction);
                    }
                } else {
                    return(compare * direction);
                }
            } else {
                // Only one has a value here. In ascending order the result is -1, so rows with an
                // empty or missing cell come first when ascending and last when descending.
                return 1 * direction;
            }
        } else {
            if ((two.contents.length > column) &&
                (two.contents[column] != null)) {
                return -1 * direction;
            } else {
                // both are null.  return zero.
                return 0;
            }
        }
    }

    /**
     * Hoare partition using qCompareTo: elements that compare positive to the pivot stay on the
     * left, and every swap is repeated in ptr.
     */
    void qsortSi(int ptr[], boolean direction, JRow s[], int i, int j, int col) {
        int i1, j1;
        JRow x, y;
        int t;

        i1 = i;
        j1 = j;
        if (j > i) {
            x = s[ (i + j) / 2];
            while (i1 <= j1) {
		// Each scan stops at the range bounds i and j, so it cannot run past the range.
		while (i1 < j && qCompareTo(s[i1], x, col, direction) > 0) {
                    i1++;
                }
		while (j1 > i && qCompareTo(s[j1], x, col, direction) < 0) {
                    j1--;
                }
                if (i1 <= j1) {
                    y = s[i1];
                    s[i1] = s[j1];
                    s[j1] = y;
                    t = ptr[i1];
                    ptr[i1] = ptr[j1];
                    ptr[j1] = t;

                    i1++;
                    j1--;
                }
            }
            // The two sides are then sorted recursively.
            if (i < j1) qsortSi(ptr, direction, s, i, j1, col);
            if (i1 < j) qsortSi(ptr, direction, s, i1, j, col);
        }
    }
    //---------- SORT DONE---------

    // row under the given y position, or null
    JRow getRowAt(int y) {
        try {
            // The index subtracts one for the header row and adds cur_row for scrolling; any
            // out-of-range index, including a negative one, is caught and gives null.
            return (JRow)rows.elementAt(y/JCell.DEFHEIGHT+cur_row-1);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A 2 px band at each column edge, shifted by hShift, counts as no column. For example, with
     * widths {100,100} and no shift, x=50 gives 0, x=101 gives -1 and x=150 gives 1.
     */
    int getColumnAt(int x) {
        int col, border = 2;
        int len_sum = 0;
        for (col = 0; col < hrow.contents.length; col++) {
            if (x > len_sum + border + hShift && x < len_sum + colWidths[col] - border + hShift) {
                return col;
            }
            len_sum += colWidths[col];
        }
        return -1;
    }

    /**
     * In the header, a press marks the column as pressed and sorted and sets the direction; the
     * sort itself happens in mouseReleased. In the row area, a press opens the menu or changes the
     * selection. The local col_num hides the field.
     */
    public void mousePressed(MouseEvent evt) {
        JRow c_row = getRowAt(evt.getY());
        int col_num = getColumnAt(evt.getX());
        if (evt.getY() < JCell.DEFHEIGHT) { //top row
            //pre-drag x
            x_pos = evt.getX();
            if (col_num < 0) return;

            JHeaderCell c = (JHeaderCell)hrow.cells.elementAt(col_num);
            c.pressed = true;
            if (is_sortable) {
                c.sorted = true;
            }

            // Pressing the same column again flips the direction; pressing a new one clears the
            // old sorted marker and starts ascending.
            if (col_num == pressed_col) {
                accending = !accending;
                sorted.accending = accending;
            } else {
                if (sorted != null) {
                    sorted.sorted = false;
                    sorted.accending = true;
                }
                accending = true;
            }
            him = null;
            repaint(0, 0, getSize().width, JCell.DEFHEIGHT);
            pressed = c;
            sorted = c;
            pressed_col = col_num;

            //count x pos after pressed column
            x_pos = 0;
            // x_pos ends as the left edge of the pressed column.
            for (int i = 0; i < col_num; i++) {
                x_pos += colWidths[i];
            }
        } else if (c_row != null && evt.getY() > JCell.DEFHEIGHT && evt.getY() < JCell.DEFHEIGHT * (rows.size() + 1-cur_row)) {
            //!premodifiers available only for mouse/key press, not clicked!
            if ( (evt.getModifiers() & MouseEvent.META_MASK) != 0) {
                // The META modifier is checked here in the press, since, as the existing note
                // says, it is only available on press events.
                showMenu(evt.getX(), evt.getY());
                return;
            }

            if (is_editable) {
                //press on the selected cell stops edit
                if (edit_cell != null) {
                    edit_cell = null;
                    tf.setVisible(false);
                }
            }
            // The selection mode follows the control and shift keys.
            if (may_select_row) {
                setSelectedRow(c_row, evt.isControlDown(), evt.isShiftDown());
                gim = null;
                repaint();
            }
        }
    }


    /**
     * Finishes a header press by sorting on pressed_col in the current direction, then redraws
     * everything.
     */
    public void mouseReleased(MouseEvent evt) {
        if (pressed != null) {
            pressed.pressed = false;
            if (is_sortable) {
                sortRowsBy(pressed_col, accending);
            }
            him = null;
            gim = null;
            repaint();
            pressed = null;
        }
        JHeaderCell c = (JHeaderCell)hrow.cells.elementAt( 0);
    }

    /**
     * In the header, the pointer within 2 px of a column's right edge (shifted by hShift) arms
     * resizing of that column, and the last column that matches wins. Outside the header the
     * status text is set to empty.
     */
    public void mouseMoved(MouseEvent evt) {
        boolean allow_drag = false;
        String ststr = null;
        Cursor hand_cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
        if (evt.getY() < JCell.DEFHEIGHT) { //top row
            int col_sum = 0;
            int x = evt.getX();
            for (int i = 0; i < hrow.contents.length; i++) {
                col_sum += colWidths[i];
                // For example, with widths {100,100} and no shift, x from 98 to 102 arms column 0.
                if (x >= col_sum - 2 + hShift && x <= col_sum + 2 + hShift) {
                    allow_drag = true;
                    draggable = true;
                    draggable_col = i;
                }
            }
        } else {
            int col = evt.getX();
            ststr = empty;
        }
        if (allow_drag) {
            setCursor(hand_cursor);
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            draggable = false;
        }

        // ststr is set only outside the header, so only those moves update the browser status.
        if(ststr != null) setStatus(ststr);
    }

    /**
     * Resizes the armed column by the horizontal distance moved since the last event, then
     * recomputes the horizontal scrollbar.
     */
    public void mouseDragged(MouseEvent evt) {
        if (draggable) {
            Dimension dim = getSize();
            // Dragging right makes dx negative, which widens the column.
            int dx = x_pos - evt.getX();
            x_pos = evt.getX();
            if (x_pos > dim.width) dx = 0;
            //reisize current column
            int cwidth = colWidths[draggable_col] - dx;
            // A change that would leave the column 10 px or narrower is dropped, and x_pos has
            // already moved on.
            if (cwidth <= 10) return;
            colWidths[draggable_col] = cwidth;
            gim = null;
            him = null;
            computeHScroll();
            int x0 = x_pos - colWidths[draggable_col] - 2;
            repaint(x0, 0, dim.width, dim.height);
        }
    }

    /**
     * A double-click on a column edge fits that column to its content; a double-click on a row
     * calls the onDoubleClick script.
     */
    public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            if (draggable) {
                //change size of column to max possible width
                boolean draged = false;
                // The new width is the largest preferred width of the header cell and every row's
                // cell in the column.
                colWidths[draggable_col] = hrow.getPreferredWidth(draggable_col);
                for (int j = 0; j < rows.size(); j++) {
                    int new_width = ((JRow)rows.elementAt(j)).getPreferredWidth(draggable_col);
                    if (new_width > colWidths[draggable_col]) {
                        colWidths[draggable_col] = new_width;
                    }
                }
                computeHScroll();
                him = null;
                gim = null;
                repaint();
                return;
            }
            // Only the area from below the header down to the bottom of the row count is accepted,
            // and only when at least one double-click function name is set.
            if (evt.getY() > JCell.DEFHEIGHT && evt.getY() < JCell.DEFHEIGHT * (rows.size() + 1) && (onDoubleClick != null || onNewDoubleClick != null)) {
                JRow row = getRowAt(evt.getY());
                if (row != null) {
                    // A null onDoubleClick makes callJScript do nothing.
                    callJScript(onDoubleClick,
                             new Object[] { new String(row.row_id),
                                     ((onNewDoubleClick != null) && (onNewDoubleClick.length() > 0)) ? new Byte(row.type) : row.getTypeName()
                     });
                }
            }
        }

    }


    public void mouseEntered(MouseEvent evt) {}

    /**
     * Wraps the text in double quotes unless it already begins with one.
     */
    public static String quotify(String in) {
        if (in.startsWith("\"")) {
            return in;
        } else {
            return "\"" + in + "\"";
        }
    }

    public void mouseExited(MouseEvent evt) {}

    /**
     * Once an image reports ALLBITS, the cached images are dropped so it gets drawn; returning
     * true keeps the updates coming.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        if ( (infoflags & ALLBITS) != 0) {
            invalidateAll();
        }
        return true;
    }

    public int getRowsNum() {
        return rows.size();
    }

    /**
     * With no anchor row, an empty array is returned instead of null.
     */
    public byte[] getSelectedId() {

        if (selected_row != null) {
            return selected_row.row_id;
        } else {
            return new byte[0];
        }
    }

    /**
     * Looks up the row through getRow and reads one of its cells by column index.
     */
    public String cells(String row_id, int col) {
        return (getRow(row_id)).contents[col];
    }

    public void setCellValue(String row_id, int col, String val) {
        (getRow(row_id)).contents[col] = val;
    }

    /**
     * Unselects the row only if it was in the selection table; if it was the anchor, the anchor
     * moves to whichever selected row the Hashtable enumerates first, or to null.
     */
    void deleteFromSelectedList(JRow row) {
        if (row == null) return;
        if (selected_rows.remove(row.row_id) != null) {
            row.setSelect(false);
            if (selected_row != null && selected_row.equals(row.row_id)) {
                selected_row = (selected_rows.isEmpty()) ? null : (JRow)selected_rows.elements().nextElement();
            }
        }
    }

    /**
     * Clears the row from the selection before removing it from rows, then redraws everything.
     */
    void deleteRow(JRow row) {
        if (row == null) return;

        deleteFromSelectedList(row);
        rows.removeElement(row);
        invalidateAll();
    }

    public void deleteRow(String rowid) {
        deleteRow(getRow(rowid));
    }

    public void deleteSelectedItem() {
        deleteRow(selected_row);
    }

    public boolean isItemExists(String id) {
        return false;
    }

    // Get the item ids as a string, joined by separator_str

    public String getAllItemIds(String separator_str) {
        // Ids in row order joined by the separator; for example ids a and b with ";" give "a;b",
        // and no rows give "".
        String ids = "";
        for (int i = 0; i < rows.size(); i++) {
            if (i != 0) ids = ids.concat(separator_str);
            ids = ids.concat(new String(((JRow)rows.elementAt(i)).row_id));
        }
        return ids;
    }

    /**
     * Follows the Hashtable's enumeration order, not the row order; the bytes are decoded with the
     * platform default charset.
     */
    public String getSelectedItemIds(String separator_str) {
        StringBuffer ids = new StringBuffer();
        int cnt = 0;

        if (!selected_rows.isEmpty()) {
            for (Enumeration _enum = selected_rows.keys(); _enum.hasMoreElements(); ) {
                if (cnt++ != 0) ids.append(separator_str);
                ids.append(new String(((byte[])_enum.nextElement())));
            }
        }

        return ids.toString();
    }


    //JScript stuffs

    public void setRowTextBold(String id) {
        // Unknown ids are ignored; otherwise the row's text style changes and the grid is redrawn.
        JRow row = getRow(id);
        if (row == null) return;
        row.setRowBold();
        gim = null;
        repaint();
    }

    public void setRowTextNormal(String id) {
        JRow row = getRow(id);
        if (row == null) return;
        row.setRowNormal();
        gim = null;
        repaint();
    }

    /**
     * Entries that fail to parse stay 0. The percentages only take effect at the next initialize.
     */
    public void setInitWidthsPerc(String[] percs) {
        initcwperc = new int[percs.length];
        for (int k = 0; k < percs.length; k++) {
            try {
                initcwperc[k] = Integer.parseInt(percs[k]);
            } catch (Exception e) {}
        }
    }


    /**
     * Passes the same array to every current row, then redraws.
     */
    public void setHorAligns(String[] ha) {
        hor_aligns = ha;
        for (int i = 0; i < rows.size(); i++) {
            ((JRow)rows.elementAt(i)).setHorAligns(hor_aligns);
        }
        gim = null;
        repaint();
    }

    /**
     * Turns one argument into JavaScript source text: numbers as they are, null as the word null,
     * and anything else quoted.
     */
    public String escapeJScriptArg(Object arg) {
        String result = null;
        if (arg != null) {
            //Numbers as they are, everything else as a quoted string
            if ((arg instanceof Number)) {
                result = arg.toString();
            } else {
                StringBuffer arg_b = new StringBuffer();
                arg_b.append("\"");
                arg_b.append(arg);
                // Starts at 1 to skip the opening quote that was just appended.
                for (int j = 1; j < arg_b.length(); j++) {
                    // A newline becomes two backslashes followed by n, and j skips the inserted
                    // characters; for example x, newline, y yields "x\\ny" within the quotes.
                    if (arg_b.charAt(j) == '\n') {
                        arg_b.setCharAt(j, 'n');
                        arg_b.insert(j, "\\\\");
                        j += 2;
                    } else if (arg_b.charAt(j) == '\r') {
                        arg_b.setCharAt(j, 'r');
                        arg_b.insert(j, "\\\\");
                        j += 2;
                    } else if (arg_b.charAt(j) == '\"' || arg_b.charAt(j) == '\\') {
                        arg_b.insert(j, "\\");
                        j += 1;
                    }
                }
                arg_b.append("\"");
                result = arg_b.toString();
            }
        } else {
            result = "null";
        }
        return result;
    }
        

    public void callJScript(String func, Vector params) {
        callJScript(func, (params != null) ? params.toArray() : null);
    }

    /**
     * Builds func(arg1,arg2,...) with each argument escaped and evaluates it in the browser
     * window; a null function name does nothing.
     */
    public void callJScript(String func, Object[] params) {
        if (func != null) {
            StringBuffer params_str_b = new StringBuffer();
            if ((params != null) && (params.length > 0)) {
                for (int k = 0; k < params.length; k++) {
                    if (k > 0) params_str_b.append(",");
                    Object p = params[k];

                    params_str_b.append(escapeJScriptArg(p));
                }
            }
            
            String params_str = params_str_b.toString();
            try {
                // The parent must be the Applet. Any exception, including a failed cast, is caught
                // and the call is dropped.
                JSObject.getWindow( (Applet) getParent()).
                    eval(func + "(" + params_str + ")");
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Wraps one argument in an array, so a string is sent quoted.
     */
    public void callJScript(String func, Object param) {
        if (func != null) {
            callJScript(func, new Object[] { param});
        }
    }

    /**
     * Prefers the JavaScript link function; otherwise the string is parsed as a URL and shown in
     * link_frame, and a malformed URL is dropped.
     */
    public void callLink(String params) {
        if (link_func != null) {
            callJScript(link_func, params);
        } else if (link_frame != null && params != null) {
            try {
                ( (Applet)getParent()).getAppletContext().
                    showDocument(new URL(params), link_frame);
            }
            catch (Exception e) {
           }
        }
    }

    /**
     * Shows the message in the browser status bar through the parent Applet; failures are ignored.
     */
    public void setStatus(String msg) {
        if (msg != null) {
            try {
                ( (Applet) getParent()).getAppletContext().showStatus(msg);
            }
            catch (Exception e) {
           }
        }
    }

    /**
     * Finds the row by JRow.equals on the id string and swaps it with the one above it.
     */
    public void moveRowUp(String targetRowId) {
        int rnum;
        for (rnum = 0; rnum < rows.size(); rnum++) {
            if (((JRow)rows.elementAt(rnum)).equals(targetRowId)) {
                break;
            }
        }
        // The first row, or an id that is not found (where rnum equals the size), leaves the order
        // alone.
        if (rnum > 0 && rnum < rows.size()) {
            Object tmp = rows.elementAt(rnum - 1);
            rows.setElementAt(rows.elementAt(rnum), rnum - 1);
            rows.setElementAt(tmp, rnum);
        }
        gim = null;
        repaint();
    }

    /**
     * Swaps the matching row with the one below it; the last row and an id that is not found stay
     * put.
     */
    public void moveRowDown(String targetRowId) {
        int rnum;
        for (rnum = 0; rnum < rows.size(); rnum++) {
            if (((JRow)rows.elementAt(rnum)).equals(targetRowId)) {
                break;
            }
        }
        if (rnum < rows.size() - 1) {
            Object tmp = rows.elementAt(rnum + 1);
            rows.setElementAt(rows.elementAt(rnum), rnum + 1);
            rows.setElementAt(tmp, rnum);
        }
        gim = null;
        repaint();
    }

    /**
     * Copies each edit into the cell being edited; edit_cell has to be set while the field is in
     * use.
     */
    public void textValueChanged(TextEvent evt) {
        edit_cell.value = tf.getText();
    }

    /**
     * Drops the grid image so the changed cell is drawn again.
     */
    void cellChanged() {
        //refresh cell
        gim = null;
        repaint();
    }

    /**
     * Creates the popup menu only when there is an init function or an item list, stores the two
     * callback names, and fills in the items.
     */
    void initMenu(String actionFunc, String initFunc, String[] ids) {
        if (initFunc == null && ids == null) {
            return; //do nothing
        }
        menu = new PopupMenu();
        menu.addActionListener(this);
        add(menu);
        menu_action = actionFunc;
        menu_init = initFunc;
        initMenu(ids);
    }
    
    // Returns the start of in up to the ]] that closes its first [[
    
    String matchParens(String in) {
        // Counts nested pairs; for example "A[[b,c]],d" returns "A[[b,c]]". Without a closing
        // pair, the whole input is returned.
        int start = 0;
        int cnt = 0;
        boolean found_one = false;
        while (start < in.length()) {
            char c = in.charAt(start++);
            if (c == '[') {
                if (start < in.length()) {
                    if (in.charAt(start) == '[') {
                        cnt++;
                        found_one = true;
                        start++;
                    }
                }
            } else if (c == ']') {
                if (start < in.length()) {
                    if (in.charAt(start) == ']') {
                        cnt--;
                        
                        // Only a "]]" after at least one "[[", bringing the depth to zero or
                        // below, ends the match.
                        if (found_one && cnt <= 0) {
                            return in.substring(0, start + 1);
                        }
                        start++;
                    }
                }
            }
        }
        
        return in;
    }
    
    //If we have [[ match the [[  else match the comma
    
    String extractItem(String in) {
        // For example, "x,A[[b]]" gives "x", "A[[b,c]],d" gives "A[[b,c]]" and "d" gives "d".
        int open = in.indexOf("[[");
        int comma = in.indexOf(',');
        if (open >= 0) {
            // It's the comma if only the comma < open sign or open not found
            if ((comma >= 0) && (comma < open)) {
                return in.substring(0, comma);
            } else {
                return matchParens(in);
            }
        } else if (comma >= 0) {
            return in.substring(0, comma);
        } else {
            return in;
        }
    }

    /**
     * Text before "[[" becomes a submenu label and each comma-separated entry inside becomes a
     * child; plain text becomes a menu item whose label also serves as its action command.
     */
    void makeMenuItem(String item, Menu child_menu) {
	int open = item.indexOf("[[");
        menuRecursionDepth++;
        // Items nested more than 10 levels deep are skipped.
        if (menuRecursionDepth > 10) { menuRecursionDepth--; return; }
	if (open >= 0) {
            Menu new_menu = new Menu(item.substring(0, open));
            new_menu.addActionListener(this);
            // Removes the opening "[[" and the last two characters, which are taken to be the
            // closing "]]".
            item = item.substring(open + 2, item.length() - 2);

            for (String subitem = extractItem(item); true; subitem = extractItem(item)) {
                makeMenuItem(subitem, new_menu);
                if (item.length() > subitem.length()) {
                    // Moves past the extracted entry and its comma. For example, "Open,Save"
                    // yields Open and leaves "Save", which yields Save and leaves "", ending the
                    // loop.
                    item = item.substring(subitem.length() + 1); // plus 1 is to skip the comma
                } else {
                    item = "";
                }
                
                if (item.length() <= 0) break;
            }
            
            child_menu.add(new_menu);
	} else {
            child_menu.add(item);
        }
        menuRecursionDepth--;
    }

    /**
     * Replaces all items in the menu; it does nothing until the three-argument initMenu has
     * created the menu.
     */
    void initMenu(String[] items) {
        if (menu == null)return;
        menu.removeAll();
        if (items == null) return;

        for (int i = 0; i < items.length; i++) {
            makeMenuItem(items[i], menu);
        }
    }

    /**
     * Sends the chosen item's command together with the row id and column captured by the latest
     * showMenu.
     */
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if(menu_action != null) {
            Object[] params = new Object[] {
                cmd, menu_r, new Integer(menu_c)
            };
            callJScript(menu_action, params);
        }
    }

    /**
     * Records the row and column under the pointer, lets the init script run with them, and then
     * shows the popup at the point.
     */
    void showMenu(int x, int y) {
        if (menu == null) {
            return;
        }
        JRow row = getRowAt(y);
        menu_c = getColumnAt(x);
        menu_r = (row != null) ? new String(row.row_id) : null;
        if(menu_init != null) {
	    Object[] params = new Object[] {
                menu_r, new Integer(menu_c)
            };
            callJScript(menu_init, params);
        }
        menu.show(this, x, y);
    }

    /**
     * Page keys only scroll, while Home, End and the arrow keys move the single selection and
     * scroll it into view.
     */
    public void keyPressed(KeyEvent e) {
        int idx = 0;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_PAGE_UP :
                idx = cur_row;
                if (idx > 0) {
                    idx -= pageSize(); //and move up as much as page show

                    if (idx < 0) { //and list will 'stucks' if scroll can't scroll enough
                        idx = 0;
                    }
                    showSelected(idx);
                }
                break;
            case KeyEvent.VK_PAGE_DOWN:
                idx = cur_row;
                // Twice the page is added because showSelected puts the target at the bottom; for
                // example, with pageSize 10 and cur_row 0, idx 20 scrolls to row 10, one page
                // down.
                idx += 2*pageSize();
                if (idx >= rows.size()) { //and list 'stucks'
                    idx = rows.size() - 1;
                }
                if (idx != cur_row) showSelected(idx);
                break;

            case KeyEvent.VK_END:
                idx = rows.size() - 1;
                // End needs at least two rows to act.
                if (idx > 0) {

                    setSelectedRow((JRow)rows.elementAt(idx));
                    showSelected(idx);

                }
                break;
            case KeyEvent.VK_HOME:
                if (rows.size() > 0) {
                    setSelectedRow((JRow)rows.elementAt(0));
                    showSelected(0);
                }
                break;
            case KeyEvent.VK_UP:
                // With no anchor, an arrow key selects row 0 without scrolling.
                if (selected_row == null) {
                    setSelectedRow(0);
                } else {
                    idx = rows.indexOf(selected_row);
                    if (idx > 0) {
                        setSelectedRow((JRow)rows.elementAt(idx - 1));
                        showSelected(idx - 1);
                    }
                }
                break;
            case KeyEvent.VK_DOWN:
                if (selected_row == null) {
                    setSelectedRow(0);
                } else {
                    idx = rows.indexOf(selected_row);
                    if (idx < rows.size() - 1) {
                        setSelectedRow((JRow)rows.elementAt(idx + 1));
                        showSelected(idx + 1);
                    }
                }
                break;

        }
    }

    public void keyReleased(KeyEvent e) {}

    /**
     * Each key edits the search buffer and then selects the closest user row in pressed_col, or in
     * column 0 before any header press.
     */
    public void keyTyped(KeyEvent e) {
        // Keys more than 3000 ms apart start a new search.
        if (e.getWhen() - lastKeyEvent > 3000) {
            // Reset the buffer to be empty
            _typeSelectBuffer.setLength(0);
        }

        if (e.getKeyChar() == '\b') {
            if (_typeSelectBuffer.length() > 0) {
                _typeSelectBuffer.setLength(_typeSelectBuffer.length() - 1);
            }
        } else if (e.getKeyChar() == (char) 0x1b) {
            _typeSelectBuffer.setLength(0);
        } else {
            _typeSelectBuffer.append(e.getKeyChar());
        }
        
        // Backspace removes one character and the char 0x1b empties the buffer before the search.
        int match_row = getClosestRowNumberByName(_typeSelectBuffer.toString(), 0, (pressed_col >= 0) ? pressed_col : 0);
        // When no user row matches, match_row equals rows.size(): setSelectedRow(int) ignores it
        // and showSelected scrolls to the last row.
        if (match_row >= 0) {
            setSelectedRow(match_row);
            showSelected(match_row);
        }
        
        lastKeyEvent = e.getWhen();
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * Prints the prefix and the event's component to standard output.
     */
    void displayMessage(String prefix, FocusEvent e) {
         System.out.println(prefix + ": "
                                + e.getComponent());
    }

    //counts page size
    int pageSize() {
        // Rows that fit, less the header row and hrowShift; for example a 300 px height with a row
        // height of 20 and hrowShift 1 gives 15-1-1 = 13.
        Dimension dim = getSize();
        int height = dim.height;
        if (hscroll.isVisible()) height -= sb_width;
        height = height / JCell.DEFHEIGHT - 1 - hrowShift;
        return height;
    }

    /**
     * Scrolls by sending a synthetic event to adjustmentValueChanged: a negative index goes to the
     * top, one past the end goes to the last row, a row above the view becomes the top row, and a
     * row below the view ends up one page down from the top.
     */
    void showSelected(int idx) {
        if (idx < 0) { //page up not so much range
            adjustmentValueChanged(new AdjustmentEvent(vscroll, 1, AdjustmentEvent.BLOCK_INCREMENT, 0));
        } else if (idx >= rows.size()) { //page down not so much range
            adjustmentValueChanged(new AdjustmentEvent(vscroll, 1, AdjustmentEvent.BLOCK_INCREMENT, rows.size() - 1));
        } else if (idx < cur_row) { //scroll up to the row
            adjustmentValueChanged(new AdjustmentEvent(vscroll, 1, AdjustmentEvent.BLOCK_INCREMENT, idx));
        } else if (idx >= cur_row + pageSize()) { //scroll down to the row
            adjustmentValueChanged(new AdjustmentEvent(vscroll, 1, AdjustmentEvent.BLOCK_INCREMENT, idx-pageSize()));
        }
    }
}
