/*
 * Holds one grid row: its cell texts, its id as the bytes of a string, selection and bold flags,
 * and icon bytes that decide a type name. All instances share one static grid reference that each
 * constructor resets, so font and alignment setters change grid-wide fields rather than per-row
 * ones. Setters wrap their work in lock and unlock, which mark the row busy and then, depending on
 * the overload, ask the grid to repaint through cellChanged. draw lays the cell texts out left to
 * right using the grid's column widths.
 */
package com.garrefen.ui.web.applet.tree;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

class JRow {
    public String[] contents;
    boolean selected = false;
    boolean locked = false;
    boolean is_bold = false;

    public byte[] row_id;
    public static JGrid grid; //grid instance
    private JRow() { /* non-constructible */
    }

    /**
     * Two nulls count as equal and a single null as unequal; otherwise the lengths must match and
     * the bytes are compared from the last one backward.
     */
    public static boolean idEquals(byte[] aRow_id, byte[] bRow_id) {
        if (aRow_id == null || bRow_id == null)
            return aRow_id == bRow_id;
        
        int alen = aRow_id.length;
        
        if (alen != bRow_id.length)
            return false;
        
        for (int i = alen-1; i >= 0; i--)
            if (aRow_id[i] != bRow_id[i])
                return false;
        
        return true;
    }

    public boolean equals(byte[] id) {
        return idEquals(id, row_id);
    }

    /**
     * Uses the platform default charset, the same one the constructor and setRowId use, so a row
     * built with "42" matches equals("42"). These overloads do not replace Object.equals.
     */
    public boolean equals(String id) {
        if (id == null)
            return row_id == null;
        else
            return idEquals(id.getBytes(), row_id);
    }

    public int hashCode() {
        return 0;
    }

    public JRow(Component grid_canvas) {
        grid = (JGrid)grid_canvas;
        // The column count comes from the grid's colWidths, so the grid must have its widths
        // before any row is built.
        int colNum = grid.colWidths.length;
        contents = new String[colNum];
    }

    public JRow(Component grid_canvas, String[] names) {
        grid = (JGrid)grid_canvas;
        int colNum = grid.colWidths.length;
        contents = new String[colNum];

        lock();

        // names needs at least as many entries as the grid has columns, or the indexing throws.
        for (int i = 0; i<colNum; i++) {
            contents[i] = names[i];
        }

        unlock(false);
    }

    public JRow(String id, Component grid_canvas, String link) {
        this(grid_canvas);
        // The id is stored as its default-charset bytes, and a null id throws here.
        row_id = id.getBytes();
    }

    public void setRowId(String id){
        row_id = id.getBytes();
    }

    public void draw(Graphics g, Component grid_canvas) {
        int[] widths = ((JGrid)grid_canvas).colWidths;
        int touch_point = 0;
        Rectangle clip = g.getClipBounds();
        for (int i = 0; i < contents.length; i++) {
            g.setClip(touch_point+clip.x,clip.y,widths[i],JCell.DEFHEIGHT);
            JCell.draw(g, grid_canvas, contents[i], this, false);
            touch_point += widths[i];
        }

    }

    public void setSelect(boolean select) {
        lock();
        selected = select;
        unlock();
    }

    public void setSelect(boolean select,int _line) {
        lock();
        selected = select;
        boolean repainted = (_line >= grid.cur_row) && (_line <= grid.cur_row + grid.pageSize());
        unlock(repainted);
    }

    public void setValues(String[] values) {
        lock();

        // Values beyond the column count are ignored, and columns past the end of values keep
        // their old text.
        for (int i = 0; i<contents.length; i++) {
            if (i>=values.length)
                break;

            contents[i] = values[i];
        }

        unlock(false);
    }


    public void setLinks(String[] values) {
            //nothing to do
    }

    public void setCellsBgColor(String[] bgcolors) {
        lock();
        unlock(false);
    }

    public void setCellsTextColor(String[] colors) {
        lock();
        unlock(false);
    }

    public void setCellsFont(String[] fnames) {
        lock();
        // Only the first name is used, and it becomes the grid-wide font; Font.decode reads forms
        // such as "SansSerif-BOLD-12".
        grid.font = Font.decode(fnames[0]);
        unlock(false);
    }

    public void setHorAligns(String[] hor_aligns) {
        lock();
        String align = hor_aligns[0];

        if (align == null || align.length() == 0) {
            unlock(false);
            return;
        }

        // Only the first letter counts, in any case, so "Right" and "r" both choose right
        // alignment; any other letter leaves the alignment unchanged.
        char ch = align.toLowerCase().charAt(0);

        if (ch == 'r') {
            grid.hor_align = JCell.ALIGN_RIGHT;
        }
        else if (ch == 'l') {
            grid.hor_align = JCell.ALIGN_LEFT;
        }
        else if (ch == 'c') {
            grid.hor_align = JCell.ALIGN_CENTER;
        }
        else {
            unlock(false);
            return;
        }
        unlock(false);
    }

    public void setTextBold() {
        lock();
        // Replaces the grid-wide font, so every row draws bold from then on; unlock() then
        // repaints.
        grid.font = new Font(JCell.defaultFontName, Font.BOLD, JCell.defaultFontSize);
        unlock();
    }

    public void setRowBold() {
        // is_bold records the state for this row only, while the visible font change applies to
        // the whole grid.
        is_bold = true;
        // call generic boldtxt method
        setTextBold();
    }

    public void setTextNormal() {
        lock();
        grid.font = new Font(JCell.defaultFontName, Font.PLAIN, JCell.defaultFontSize);
        unlock();
    }

    public void setRowNormal() {
        is_bold = false;
        // call generic normal method
        setTextNormal();
    }

    public boolean isRowBold() {
        return is_bold;
    }
    public boolean isOpenPoint(int x, int y) {
        return false;
    }

    /**
     * refresh always asks the grid to repaint, while cellChanged stays silent while the row is
     * locked, so changes made between lock and unlock do not each trigger a repaint.
     */
    void refresh() {
        if (grid != null)
            grid.cellChanged();
    }

    void cellChanged() {
        if (!locked && grid != null)
            grid.cellChanged();

    }

    private void lock() {
        locked = true;
    }

    private void unlock() {
        locked = false;
        cellChanged();
    }
    /**
     * Clears the lock and repaints only when repaint is true.
     */
    private void unlock(boolean repaint) {
        locked = false;
        if (repaint) cellChanged();
    }

    /**
     * 4 pixels of padding plus the text width, or 10 pixels per character before font metrics
     * exist. For example, "abc" without metrics gives 34; a missing or null cell gives 4.
     */
    public int getPreferredWidth(int column) {
        int width = 4;

        if (contents != null && contents.length > column && contents[column] != null) {
            width += ((grid.fm != null)?grid.fm.stringWidth(contents[column]):(contents[column].length()*10));
        }

        return width;
    }

    /**
     * Only im2 starts at -1; im0 and im1 start at 0.
     */
    protected byte im0,im1,im2=-1;

    public byte type;

    public void setType(int t) {
        type = (byte)t;
    }

    /**
     * Chooses a name from im0 alone: either user icon id gives "user", either admin id gives
     * "admin", the group id gives "group", and any other value gives "folder".
     */
    public String getTypeName() {

        if (im0 == JGrid.USER_ICON_ID || im0 == JGrid.USER_ICON_ID2) {
            return "user";
       } else if (im0 == JGrid.ADMIN_ICON_ID || im0 == JGrid.ADMIN_ICON_ID2) {
             return "admin";
       } else if (im0 == JGrid.GROUP_ICON_ID ) {
           return "group";
      } else {
          return "folder";
      }
    }


}
