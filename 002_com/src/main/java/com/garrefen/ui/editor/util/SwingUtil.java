package com.garrefen.ui.editor.util;

import com.garrefen.util.RuntimeExceptionWrapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SwingUtil {

    /** Version info string. */
    public static final String code_id = "$Id: SwingUtil.java,v 1.19 2008/11/05 21:57:19 devuser Exp $";

    /** The default height, in pixels, of a line of text in the default font. */
    public static final int FONT_HEIGHT = 17;
    
    // Known keys for UIPersistence class

    private static final String FILE_CHOOSER_CURRENT_DIRECTORY = "FILE_CHOOSER_CURRENT_DIRECTORY";

    /**
     * These keys name the entries kept in UIPersistence for the file choosers. Both are written by
     * updateFileHistory and read by getFileChooser.
     */
    private static final String FILE_CHOOSER_SELECTED_FILE = "FILE_CHOOSER_SELECTED_FILE";


    /**
     * Add a component to the viewport of a JScrollPane.
     *
     * @param scroll The JScrollPane to which the component will be added.
     * @param comp The component to add to the JScrollPane.
     */
    public static void add(JScrollPane scroll, JComponent comp) {
        JViewport vp = scroll.getViewport();
        vp.add(comp, null);
    }

    /**
     * Center a specified row in a scrollpane.
     *
     * @param scroll the scrollpane to change.
     * @param y      the row to center.
     */
    public static void centerScroll(JScrollPane scroll, int y) {
        // We want to center the selected table row in the viewablePanel view.
        // Get the viewport.
        JViewport vp = scroll.getViewport();

        // Get the viewable area of the viewport.
        Rectangle rec = vp.getViewRect();

        // Compute y offset.
        int offset = y - rec.height / 2;
        // The offset is clamped only at 0, so rows near the top stay at the top. For example,
        // y=300 with a 200 pixel view gives offset 200, and y=50 gives 0.
        if (offset < 0) {
            offset = 0;
        }

        // Update the view to center the selected row (modify y and height).
        vp.setViewPosition(new Point(0, offset));

        // Mark the scroll pane as in need of repainting.
        scroll.invalidate();
    }

    /**
     * Ensure that a specified row in a scrollpane is visible.
     *
     * @param scroll the scrollpane to change.
     * @param y      the row to make visible.
     */
    public static void ensureVisible(JScrollPane scroll, int y) {
        // Get the viewport.
        JViewport vp = scroll.getViewport();

        // Get the viewable area of the viewport.
        Rectangle rec = vp.getViewRect();

        // We don't want to change anything if the row is visible.
        int vbottom = rec.y + rec.height - 1;
        // The visible range includes both ends. A view at y=100 with height 50 covers rows
        // 100..149, and the position changes only outside that range.
        if ((y < rec.y) || (y > vbottom)) {

            // Compute y offset (center the row).
            int offset = y - rec.height / 2;
            if (offset < 0) {
                offset = 0;
            }

            // Update the view (modify y and height).
            vp.setViewPosition(new Point(0, offset));
        }
    }

    /**
     * Print an object (to standard out).
     *
     * @param o the object to print.
     */
    public static void println(Object o) {
        System.out.println(o);
    }

    /**
     * Get the JFrame that is the parent to the component.
     *
     * @param component The component to check.
     * @return  The the JFrame that is the parent to the component, or null
     *          if there is no parent frame.
     */
    public static JFrame getParentFrame(Component component) {
        JFrame frame = null;

        // Walk through successive parents of the component until a frame
        // is found.
        if (!(component instanceof JFrame)) {
            // A null component yields null, and so does a component with no JFrame among its
            // ancestors.
            while (component != null) {
                component = component.getParent();
                if (component instanceof JFrame) {
                    frame = (JFrame) component;
                    break;
                }
            }
        }
        else {
            frame = (JFrame) component;
        }

        return frame;
    }

    /**
     * Get the JDialog that is the parent to the component.
     *
     * @param component The component to check.
     * @return  The the JDialog that is the parent to the component, or null
     *          if there is no parent dialog.
     */
    public static JDialog getParentDialog(Component component) {
        JDialog dialog = null;

        // Walk through successive parents of the component until a dialog
        // is found.
        if (!(component instanceof JDialog)) {
            // A null component yields null, and so does a component with no JDialog among its
            // ancestors.
            while (component != null) {
                component = component.getParent();
                if (component instanceof JDialog) {
                    dialog = (JDialog) component;
                    break;
                }
            }
        }
        else {
            dialog = (JDialog) component;
        }

        return dialog;
    }

    /**
     * Get the window that is the parent/owner of the component.
     *
     * @param component The component to check.
     * @return  A Window that is the parent to the component, or null
     *          if there is no parent window.
     */
    public static Window getOwner(Component component) {
        Window owner = null;

        // Walk through successive parents of the component until a parent is
        // found.
        if (!(component instanceof Window)) {
            // Only the containment hierarchy is walked; the owner of a dialog is not followed.
            while (component != null) {
                component = component.getParent();
                if (component instanceof Window) {
                    owner = (Window) component;
                    break;
                }
            }
        }
        else {
            owner = (Window) component;
        }

        return owner;
    }

    /**
     * Find the first component below the specified component that is of the
     * given class.
     *
     * @param component The component to search.
     * @param c         The Class to find.
     * @return  The first component below the specified component that is of the
     *          given class, or null if none found.
     */
    public static Component findComponent(Component component, Class c) {
        Component found = null;

        // First see if the component that was passed in is the class.
        if (component != null) {
            // The match is on the exact class, so instances of subclasses of c are not found. The
            // search is depth first, checking a container before its children, and returns the
            // first hit.
            if (component.getClass() == c) {
                found = component;
            }
            else if (component instanceof Container) {
                // We will need a container so we can search for children.
                Container container = (Container) component;

                // Walk through all the components.
                int max = container.getComponentCount();
                for (int i = 0; (i < max) && (found == null); i++) {
                    // Get the child.
                    Component child = container.getComponent(i);

                    // Recursively search the child.
                    found = findComponent(child, c);
                }
            }
        }

        return found;
    }

    /**
     * A simple method for walking up the parents of a child component until
     * the specified parent is found or all ancestors have been checked.
     * All locations will be relative to the specified parent.
     *
     * @param parent  The top most parent.
     * @param child   The component for which the location should be determined.
     * @return  A Point containing the relative location of the child component
     *          relative to the specified parent.
     */
    public static Point getRelativeLocation(Component parent, Component child) {
        Point p = new Point();

        // The child's own location is not added. The sum covers its container and each ancestor
        // below parent, and excludes parent's own location. For example, a child whose container
        // sits at (10,20) inside a panel at (5,5) inside parent gives (15,25). If parent is not an
        // ancestor, the walk continues to the root.
        Container cont = child.getParent();
        if ((cont != null) && (cont != parent)) {
            do {
                // Get the ancestor's location.
                Point ploc = cont.getLocation();

                // Get the updated location relative to that ancestor.
                p.x += ploc.x;
                p.y += ploc.y;

                // Compute the next ancestor.
                cont = cont.getParent();
            } while ((cont != null) && (cont != parent));
        }

        return p;
    }

    /**
     * Return a boolean value that indicates whether or not the right mouse
     * button was clicked.
     *
     * @param e The MouseEvent to check.
     * @return  True if the right mouse button was clicked, or false otherwise.
     */
    public static boolean isRightButton(MouseEvent e) {
        boolean right = false;
        int mods = e.getModifiers();
        // The test uses the old modifier mask, so it reflects button 3 as reported by
        // getModifiers().
        right = ((mods & InputEvent.BUTTON3_MASK) != 0);

        return right;
    }

    /**
     * Fire an actionPerformed event to each specified listener
     */
    public static void fireActionPerformed(List listeners, ActionEvent e) {
        if ((listeners != null) && (e != null)) {
            // Copy the list to prevent changes from affecting the iterator.
            listeners = new ArrayList(listeners);

            // Iterate over the listeners.
            for (int i = 0; i < listeners.size(); i++) {

                // Fire event to all ActionEvent-listeners.
                ActionListener al = (ActionListener) listeners.get(i);
                al.actionPerformed(e);
            }
        }
    }

    /**
     * Fire an stateChanged event to each specified listener
     */
    public static void fireStateChanged(List listeners, ChangeEvent e) {
        if ((listeners != null) && (e != null)) {
            // Copy the list to prevent changes from affecting the iterator.
            listeners = new ArrayList(listeners);

            // Iterate over the listeners.
            for (int i = 0; i < listeners.size(); i++) {

                // Fire event to all ChangeEvent-listeners.
                ChangeListener al = (ChangeListener) listeners.get(i);
                al.stateChanged(e);
            }
        }
    }

    /**
     * Use this method to request focus (call later). A focus-gained event is
     * dispatched to the target on the event dispatch thread, so that it is
     * delivered after any pending show/pack processing.
     * 
     * @param source
     *            The source of the focus event.
     * @param target
     *            The component to receive the focus event.
     */
    public static void requestFocus(final Component source,
            final Component target) {
        // Fire the event and return immediately.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // This delivers a FOCUS_GAINED event to the target's listeners rather than calling
                // requestFocus. invokeLater runs it after the events already queued.
                target.dispatchEvent(new FocusEvent(source, FocusEvent.FOCUS_GAINED));
            }
        });
    }

    /**
     * Use this method to request focus in a window that is not yet visible.
     * 
     * @param parent
     *            The window that will be opened.
     * @param target
     *            The component to receive the focus.
     */
    public static void requestFocus(Window parent, final Component target) {
        // Register a listener on the specified frame. When the window is
        // opened, request focus on the specified component.
        parent.addWindowListener(new WindowAdapter() {

            // windowOpened fires only on the first showing, so focus is requested once. The
            // listener stays registered on the window.
            public void windowOpened(WindowEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        // Deferred so the request runs after the window has finished opening.
                        target.requestFocus();
                    }
                });
            }
        });
    }

    /**
     * Get the trimmed text contents of a text component.
     * 
     * @param c
     *            The JTextComponent from which the text should be extracted.
     * @return the text contents of the component, or null if empty.
     */
    public static String getText(JTextComponent c, boolean trim) {
        String s = c.getText();
        // Empty text is returned as null. With trim false, whitespace-only text is kept as it is.
        if (s != null) {
            // Trim the string if requested.
            if (trim) {
                s = s.trim();
            }

            // Make sure empty strings return null instead.
            if (s.length() == 0) {
                s = null;
            }
        }

        return s;
    }

    /**
     * Get the trimmed text contents of a text component.
     * 
     * @param c
     *            The JTextComponent from which the text should be extracted.
     * @return the text contents of the component, or null if empty.
     */
    public static String getText(JTextComponent c) {
        return getText(c, true);
    }

    /**
     * Get the trimmed text contents of a combo box.
     * 
     * @param c
     *            The JComboBox from which the text should be extracted.
     * @return the text contents of the component, or null if empty.
     */
    public static String getText(JComboBox c, boolean trim) {
        // The selected item must be a String or null; any other type fails the cast.
        String s = (String) c.getSelectedItem();
        if (s != null) {
            // Trim the string if requested.
            if (trim) {
                s = s.trim();
            }

            // Make sure empty strings return null instead.
            if (s.length() == 0) {
                s = null;
            }
        }

        return s;
    }

    /**
     * Get the trimmed text contents of a combo box.
     * 
     * @param c
     *            The JComboBox from which the text should be extracted.
     * @return the text contents of the component, or null if empty.
     */
    public static String getText(JComboBox c) {
        return getText(c, true);
    }

    /**
     * Get the graphics of the specified component. If the graphics of the
     * component cannot be obtained, then we will attempt to get'it from the
     * parent frame.
     * 
     * @param comp
     *            The component to check.
     * @return the graphics of the component or null if none found.
     */
    public static Graphics getGraphics(JComponent comp) {
        // A component that has not been displayed has no graphics, so the enclosing JFrame's
        // graphics is tried. A containing dialog is not consulted.
        Graphics g = comp.getGraphics();
        if (g == null) {
            // Attempt to get the parent frame, then get it's graphics.
            JFrame frame = getParentFrame(comp);
            if (frame != null) {
                g = frame.getGraphics();
            }
        }
        return g;
    }

    /**
     * Get the dimension of a string using the current graphics.
     * 
     * @param comp
     *            The component to use to obtain a graphics context in which to
     *            compute the string dimension.
     * @param font
     *            The font to use to compute dimensions.
     * @param string
     *            The string for which the dimension should be determined.
     * @return the dimensions of hte string.
     */
    public static Dimension getStringDimension(JComponent comp, Font font,
            String string) {
        return getStringDimension(getGraphics(comp), font, string);
    }

    /**
     * Get the dimension of a string using the specified graphics and font.
     * 
     * @param g
     *            The graphics to use to calculate the dimension.
     * @param font
     *            The font to use to calculate the dimension.
     * @param string
     *            The string for which the dimensions should be calculated.
     * @return the Dimension.
     */
    public static Dimension getStringDimension(Graphics g, Font font,
            String string) {
        int width = 0;
        int height = 0;

        // Make sure the graphics context is not null.
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;

            // Default to the font from the graphics context.
            if (font == null) {
                // A null font falls back to the graphics context's current font.
                font = g.getFont();
            }

            // Get the font render context.
            FontRenderContext context = g2.getFontRenderContext();

            // Get the bounds for the string.
            Rectangle2D rec = font.getStringBounds(string, context);
            // The floating-point bounds are truncated, so a string 52.7 pixels wide counts as 52.
            width = (int) rec.getWidth();
            height = (int) rec.getHeight();
        }
        else {
            // A graphics object that is not a Graphics2D, including null, yields a 0x0 dimension.
            System.out
                    .println("WARNING: getStringDimension called without Graphics2D");
        }

        // Return the dimension.
        return new Dimension(width, height);
    }

    /**
     * Get the dimension of a string using the font metrics of the
     * component's font.
     * 
     * @param c
     *            The component whose font is used.
     * @param string
     *            The string whose dimension should be determined.
     * @return the dimension of the string.
     */
    public static Dimension getStringDimension(Component c, String string) {
        FontMetrics fm = c.getFontMetrics(c.getFont());
        // The height is the font's line height plus its leading.
        int height = fm.getHeight() + fm.getLeading();
        int width = fm.stringWidth(string);
        return new Dimension(width, height);
    }

    /**
     * Get an HTML label from a plain label, turning newlines into paragraph
     * breaks.
     * 
     * @param src
     *            The source label.
     * @return the initialized label string.
     */
    public static String getHtmlLabel(String src) {
        String html = null;

        if (src != null) {
            src = src.trim();

            // Wrap the label in html tags.
            StringBuffer b = new StringBuffer();
            b.append("<html>");

            for (int i = 0; i < src.length(); i++) {
                char ch = src.charAt(i);
                // Characters other than newline are copied unchanged, so any markup in src stays
                // active. For example, "a\nb" becomes "<html>a<p>b</html>". The trim also drops
                // leading and trailing newlines.
                if (ch == '\n') {
                    b.append("<p>");
                }
                else {
                    b.append(ch);
                }
            }

            b.append("</html>");
            html = b.toString();
        }

        return html;
    }

    /**
     * A utility method for getting the tree path from a tree node. This is
     * only supported by DefaultTreeModel. Therefore, this method will work
     * only if the tree model is an instance of DefaultTreeModel.
     * 
     * @param tree
     *            The tree from which the TreePath should be obtained.
     * @param node
     *            The TreeNode for which the TreePath should be obtained.
     * @return the TreePath of the node, or null if not found.
     */
    public static TreePath getPath(JTree tree, TreeNode node) {
        TreePath path = null;

        TreeModel m = tree.getModel();
        // Only a DefaultTreeModel can give the path from a node, so any other model yields null
        // and the tree operations below do nothing.
        if (m instanceof DefaultTreeModel) {
            DefaultTreeModel model = (DefaultTreeModel) m;
            TreeNode[] nodes = model.getPathToRoot(node);

            if (nodes != null) {
                path = new TreePath(nodes);
            }
        }

        return path;
    }

    /**
     * Display the specified node in the specified tree. This will make sure the
     * node is visible if it's an item in one of the expanded nodes.
     * 
     * @param tree
     *            The tree that stores the node to show.
     * @param node
     *            The leaf node that has to become visible.
     */
    public static void showNode(JTree tree, TreeNode node) {
        if ((tree != null) && (node != null)) {
            // Get the tree path.
            TreePath path = getPath(tree, node);
            if (path != null) {
                // Expand the node and scroll to that node.
                tree.expandPath(path);
                tree.scrollPathToVisible(path);
            }
        }
    }

    public static boolean isExpanded(JTree tree, TreeNode node) {
        // getPath returns null for models other than DefaultTreeModel.
        return tree.isExpanded(getPath(tree, node));
    }

    public static void expandNode(JTree tree, TreeNode node) {
        if ((tree != null) && (node != null)) {
            TreePath path = getPath(tree, node);
            if (path != null) {
                tree.expandPath(path);
            }
        }
    }

    public static void collapseNode(JTree tree, TreeNode node) {
        if ((tree != null) && (node != null)) {
            TreePath path = getPath(tree, node);
            if (path != null) {
                tree.collapsePath(path);
            }
        }
    }

    public static void selectNode(JTree tree, TreeNode node) {
        if ((tree != null) && (node != null)) {
            TreePath path = getPath(tree, node);
            if (path != null) {
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
            }
        }
    }

    public static void addSelectedNode(JTree tree, TreeNode node) {
        if ((tree != null) && (node != null)) {
            TreePath path = getPath(tree, node);
            if (path != null) {
                tree.addSelectionPath(path);
            }
        }
    }

    /**
     * Pack the dialog that contains the specified component.
     * 
     * @param c
     *            The component whose parent dialog should be repacked.
     */
    public static void packDialog(Component c) {
        packDialog(c, null);
    }

    /**
     * Pack the dialog that contains the specified component.
     * 
     * @param component
     *            The component whose parent dialog should be repacked.
     * @param filterComponents
     *            The classes of components to filter from packing, or null to
     *            not filter any components.
     */
    public static void packDialog(Component component, Class[] filterComponents) {
        // Search up the component tree until a dialog is found.
        while ((component != null) && !(component instanceof JDialog)) {
            // Verify that this is allowable if there is a list of components to
            // filter.
            boolean filtered = false;
            // isAssignableFrom lets subclasses of a filtered class match as well. The starting
            // component itself is also checked.
            if (filterComponents != null) {
                for (int i = 0; i < filterComponents.length; i++) {
                    // Instead of checking component equality, check
                    // assignability.
                    // We want to allow subclases to count as well.
                    if (filterComponents[i].isAssignableFrom(component
                            .getClass())) {
                        filtered = true;
                        break;
                    }
                }
            }

            // If this component has been filtered, exit immediately without
            // packing the dialog.
            if (filtered) {
                // Reaching a filtered component before any dialog means no dialog is packed at
                // all.
                break;
            }

            // Try the next parent.
            component = component.getParent();
        }

        // If no JDialog is an ancestor, the component is left untouched.
        if (component instanceof JDialog) {
            ((JDialog) component).pack();
        }
    }

    /**
     * Show the specified window.
     * 
     * @param window
     *            The window to show.
     */
    public static void showWindow(Window window) {
        showWindow(null, window);
    }

    /**
     * Show the specified window.
     * 
     * @param parent
     *            The parent component relative to which the window will be
     *            centered.
     * @param window
     *            The window to show.
     */
    private static void showWindow(Window parent, Window window) {
        //(re)center the window for maximum comfort of the user.
        centerWindow(parent, window);

        // This will show modal windows.
        window.show();
    }

    /**
     * Re-center the specified window. This will use the window's owner as the
     * parent when centering (or the screen if there is no owner).
     * 
     * @param window
     *            The window to center.
     */
    public static void centerWindow(Window window) {
        centerWindow(null, window);
    }

    /**
     * Re-center the specified window. If no parent is specified, the window's
     * owner is used. Dialogs with a parent are positioned relative to it;
     * everything else is centered on the screen.
     * 
     * @param parent
     *            The parent to consider for positioning or null to position in
     *            relation to the screen.
     * @param window
     *            The window that has changed in size.
     */
    private static void centerWindow(Window parent, Window window) {
        if (window != null) {
            // If the specified parent is null, use the window's owner.
            if (parent == null) {
                // With no parent given, the owner decides. A dialog without an owner is centred on
                // the screen like any other window.
                parent = window.getOwner();
            }

            // Reposition relative to a parent window or to the
            // screen if the window has no parent.
            if ((parent != null) && (window instanceof JDialog)) {
                // Get the parent dimension.
                Dimension d = parent.getSize();

                // Get the x and y coordinates.
                int x = (int) ((d.getWidth() - parent.getWidth()) / 2);
                int y = (int) ((d.getHeight() - parent.getHeight()) / 2);

                // Now position.
                window.setLocation(new Point(x, y));
                // Position the dialog relative to its parent.
                ((JDialog) window).setLocationRelativeTo(parent);
            }

            // Other windows get position relative to the screen.
            else {
                Dimension screenSize = Toolkit.getDefaultToolkit()
                        .getScreenSize();
                Dimension frameSize = window.getSize();

                // Clamping to the screen keeps the computed origin from going negative. For
                // example, a 1600x600 window on a 1280x1024 screen is placed at (0, 212).
                if (frameSize.height > screenSize.height) {
                    frameSize.height = screenSize.height;
                }

                if (frameSize.width > screenSize.width) {
                    frameSize.width = screenSize.width;
                }

                window.setLocation((screenSize.width - frameSize.width) / 2,
                        (screenSize.height - frameSize.height) / 2);
            }
        }
    }

    /**
     * Display a dialog relative to another component's location. The location
     * does not have to be relative to that component, but it must be within the
     * component's parent frame.
     * 
     * @param parent
     *            The parent component that specifies the top-left origin from
     *            which the dialog's location should be measured.
     * @param x
     *            The x location (> 0) offset in pixles.
     * @param y
     *            The y location (> 0) offset in pixles.
     * @param dialog
     *            The dialog to activate.
     */
    public static void showDialog(JComponent parent, int x, int y, JDialog dialog) {
        // Get the parent frame.
        JFrame frame = getParentFrame(parent);
        if (frame == null) {
            System.out.println("Warning: no frame");
        }

        // Find the origin of the frame.
        Point p1 = (frame == null) ? new Point() : frame.getLocation();

        // Now find the origin of the specified component.
        Point p2 = getRelativeLocation(frame, parent);

        // Find the origin of the parent frame.
        dialog.setLocation(new Point(p1.x + p2.x + x, p1.y + p2.y + y));

        // Now show the dialog.
        dialog.show();
    }

    /**
     * Display an error message box (and/or stack trace).
     * 
     * @param msg
     *            The message to be displayed.
     * @param t
     *            The exception to be displayed (can be null).
     */
    public static void displayError(final Component parent, String msg,
            Throwable t) {
        // Determine the dialog title.
        final String title = (t != null) ? "Exception" : "Error";

        // If an exception was specified, append it to the message.
        final StringBuffer b = new StringBuffer();

        if (msg != null) {
            b.append(msg);
            b.append("\n");
        }

        if (t != null) {
            // A message and an exception are joined by a newline. With both null the dialog shows
            // an empty message.
            b.append(t.toString());
        }

        // Print the stack trace.
        if (t != null) {
            // The stack trace is printed on the calling thread before the dialog is shown.
            t.printStackTrace();
        }

        // Prepare the runnable.
        Runnable run = new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(parent, b.toString(), title,
                        JOptionPane.ERROR_MESSAGE);
            }
        };

        // Show the message on the event dispatch thread and wait for it.
        invokeAndWait(run);
    }

    /**
     * Display an error message box (and/or stack trace).
     * 
     * @param msg
     *            The message to be displayed.
     * @param t
     *            The exception to be displayed (can be null).
     */
    public static void displayError(String msg, Throwable t) {
        displayError(null, msg, t);
    }

    /**
     * Display an error message box (and/or stack trace).
     * 
     * @param t
     *            The exception to be displayed (can be null).
     */
    public static void displayError(Throwable t) {
        displayError(null, null, t);
    }

    public static void displayError(Component parent, Throwable t) {
        displayError(parent, null, t);
    }

    /**
     * Display an error message box (and/or stack trace).
     * 
     * @param msg
     *            The message to be displayed.
     */
    public static void displayError(String msg) {
        displayError(null, msg, null);
    }

    public static void displayError(Component parent, String msg) {
        displayError(parent, msg, null);
    }

    /**
     * Shows a set of options to the user in a dialog box.
     * 
     * @param parentComponent
     *            Determines the Frame in which the dialog is displayed; if null,
     *            or if the parentComponent has no Frame, a default Frame is used
     * @param message
     *            The Object to display
     * @param title
     *            The title string for the dialog
     * @param optionType
     *            An integer designating the options available on the dialog:
     *            YES_NO_OPTION, YES_NO_CANCEL_OPTION, or OK_CANCEL_OPTION
     * @param messageType
     *            An integer designating the kind of message this is, primarily
     *            used to control the icon used in the dialog; one of the
     *            following: ERROR_MESSAGE, INFORMATION_MESSAGE,
     *            WARNING_MESSAGE, QUESTION_MESSAGE, or PLAIN_MESSAGE
     * @param icon
     *            The icon to display in the dialog
     * @param options
     *            An array of Objects indicating the option choices to display;
     *            if this is null, the options are determined by the Look and
     *            Feel.
     * @param initialValue
     *            The Object that represents the default selection for the
     *            dialog; only meaningful if options is used; can be null.
     * 
     * @return An integer indicating the option selected by the user
     */
    public static int showOptionDialog(Component parentComponent,
            Object message, String title, int optionType, int messageType,
            Icon icon, Object[] options, Object initialValue) {
        return showOptionDialog(parentComponent, message, title, optionType,
                messageType, icon, options, initialValue, null);
    }

    /**
     * Shows a set of options to the user in a dialog box.
     * 
     * @param parentComponent Determines the Frame in which the dialog is displayed; 
     *                      if null, or if the parentComponent has no Frame, a 
     *                      default Frame is used
     * @param message         The Object to display
     * @param title           The title string for the dialog
     * @param optionType      An integer designating the options available on the dialog:
     *                        YES_NO_OPTION, YES_NO_CANCEL_OPTION, or OK_CANCEL_OPTION
     * @param messageType     An integer designating the kind of message this is, primarily 
     *                        used to control the icon used in the dialog; one of the
     *                        following: ERROR_MESSAGE, INFORMATION_MESSAGE, 
     *                        WARNING_MESSAGE, QUESTION_MESSAGE, or PLAIN_MESSAGE
     * @param icon            The icon to display in the dialog
     * @param options         An array of Objects indicating the option choices to display; 
     *                        if this is null, the options are determined by the Look and Feel.
     * @param initialValue    The Object that represents the default selection for the dialog; only
     *                        meaningful if options is used; can be null.
     * @param size            The absolute dimension of the dialog to be shown, or null.
     * 
     * @return An integer indicating the option selected by the user
     */
    public static int showOptionDialog(final Component parentComponent,
            final Object message, final String title, final int optionType,
            final int messageType, final Icon icon, final Object[] options,
            final Object initialValue, final Dimension size) {
        // The whole dialog is built, shown and read on the event dispatch thread. Because
        // dialog.show() blocks, this call returns only after the user has answered.
        Integer rv = (Integer) invokeAndWait(new Invokable() {
            public Object invoke() {
                // Create an option pane and configure it.
                final JOptionPane pane = new JOptionPane(message, messageType,
                        optionType, icon, options, initialValue) {
                    // Caps message lines at 80 characters so long messages wrap instead of
                    // widening the dialog.
                    public int getMaxCharactersPerLineCount() {
                        return 80;
                    }
                };

                // Applied both here and through the constructor, so the default button is set
                // before createDialog builds the dialog.
                pane.setInitialValue(initialValue);

                // Get its dialog.
                final JDialog dialog = pane.createDialog(parentComponent, title);

                // Set the initial selected value.
                pane.selectInitialValue();

                // An explicit size overrides the size that createDialog packed.
                if (size != null) {
                    dialog.setSize(size);
                }

                // Show the dialog.
                // This will block.
                dialog.show();

                // Get the value from the dialog.
                Object selectedValue = pane.getValue();

                // No value means the dialog was closed.
                if (selectedValue == null) {
                    // The result is always an Integer, so rv.intValue() below cannot meet another
                    // type. It is CLOSED_OPTION (-1) when the dialog was closed or the value is
                    // not recognised.
                    return new Integer(JOptionPane.CLOSED_OPTION);
                }

                // Without custom options, the value is the chosen option
                // constant.
                if (options == null) {
                    if (selectedValue instanceof Integer) {
                        return (Integer) selectedValue;
                    }

                    return new Integer(JOptionPane.CLOSED_OPTION);
                }

                // Locate the chosen option.
                for (int counter = 0; counter < options.length; counter++) {
                    // With custom options the result is the index into options, not a JOptionPane
                    // constant. For example, choosing the second string returns 1. The options
                    // array must not contain null entries.
                    if (options[counter].equals(selectedValue)) {
                        return new Integer(counter);
                    }
                }

                return new Integer(JOptionPane.CLOSED_OPTION);
            }
        });

        return rv.intValue();
    }

    /**
     * Translate a URL to an Image. This is mainly used to load icons. Returns
     * null if the URL is null.
     * 
     * @param url
     *            The URL of the resource that contains the desired image.
     * @return the image loaded from the specified resource.
     */
    public static Image getImage(URL url) {
        Image image = null;
        if (url != null) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            image = tk.getImage(url);
            // -1 for both sizes starts loading the image at its natural size in the background,
            // before it is first painted.
            tk.prepareImage(image, -1, -1, null);
        }

        return image;
    }

    /**
     * Size the columns of the specified table based on the widths of the
     * widest table cell in the table.
     * 
     * @param table
     *            The table to resize.
     */
    public static void sizeColumns(JTable table) {
        // Get the column model.
        TableColumnModel tcm = table.getColumnModel();

        // Walk through each column in the table, and force it to its preferred
        // width.
        int ncols = tcm.getColumnCount();
        for (int c = 0; c < ncols; c++) {
            // Get the current column.
            TableColumn col = tcm.getColumn(c);

            // Compute the width of the column header.
            int headerWidth = 0;
            // A column without its own header renderer counts its header width as 0, so only the
            // cells decide its width.
            TableCellRenderer rend = col.getHeaderRenderer();
            if (rend != null) {
                Component comp = rend.getTableCellRendererComponent(table, col
                        .getHeaderValue(), false, false, 0, 0);
                if (comp != null) {
                    headerWidth = comp.getPreferredSize().width;
                }
            }

            // Compute the width of the widest cell in the column.
            int width = 0;
            int max = 0;

            for (int r = 0; r < table.getRowCount(); r++) {
                // Get the renderer of the current cell.
                rend = table.getCellRenderer(r, c);
                if (rend != null) {
                    // Prepare the cell in the chain.
                    Component comp = rend.getTableCellRendererComponent(table,
                            table.getValueAt(r, c), false, false, r, c);
                    if (comp != null) {
                        // Use the preferred width of the cell.
                        width = comp.getPreferredSize().width;
                        // The column's preferred width is the widest rendered cell or the header,
                        // whichever is larger. An empty table leaves only the header width.
                        max = (width > max) ? width : max;
                    }
                }
            }

            // Now the preferred width is the maximum width that we have found.
            // Or the header width if it is wider.
            max = (headerWidth > max) ? headerWidth : max;
            col.setPreferredWidth(max);
        }
    }

    /**
     * Set the preferred scrollable viewport size of the table.
     * 
     * @param table
     *            The table whose preferred scrollable view size should be set
     *            to allow up to 10 rows to be visible.
     */
    public static void sizeHeight(JTable table) {
        // Assume there's no width restriction (The table column size will take
        // care of this).
        int width = 0;

        // Now compute the height of the visible rows. Will be in a scrollable
        // panel.
        int height = 0;
        TableModel model = table.getModel();
        int rows = model.getRowCount();

        if (rows > 0) {
            // Get the first cell in the table to get the height of a single
            // row.
            TableCellRenderer rend = table.getCellRenderer(0, 0);
            Component comp = rend.getTableCellRendererComponent(table, table
                    .getValueAt(0, 0), false, false, 0, 0);
            int cellHeight = comp.getPreferredSize().height;

            // Use the fixed font height instead of the renderer's height.
            cellHeight = FONT_HEIGHT;

            // Show at most 10 rows.
            if (rows > 10) {
                rows = 10;
            }

            // At most 10 rows of FONT_HEIGHT are reserved. For example, 25 rows give 10 * 17 = 170
            // pixels, and an empty model gives 0.
            height += cellHeight * rows;
        }

        // Update the height of the table.
        table.setPreferredScrollableViewportSize(new Dimension(width, height));
    }

    /**
     * Set the preferred scrollable viewport size of the table.
     * 
     * @param table
     *            The table whose preferred scrollable view size should be set
     *            to allow up to 10 rows to be visible.
     * @param frame
     *            The frame used to compute the string height.
     */
    public static void sizeHeightOld(JTable table, JFrame frame) {
        // Use a fixed width.
        int width = 400;

        // Now compute the height of the visible rows. Will be in a scrollable
        // panel.
        int height = 0;
        TableModel model = table.getModel();
        int rows = model.getRowCount();

        if (rows > 0) {
            // Get the height of a string from the specified frame or use a
            // default value.
            int fh = FONT_HEIGHT;
            if (frame != null) {
                Graphics g = frame.getGraphics();
                // With no font, the height is that of "X" in the frame's current graphics font.
                // Without Graphics2D the measurement is 0, so fh ends at -1.
                Dimension d = SwingUtil.getStringDimension(g, null, "X");
                fh = d.height;
            }

            // Our value seems 1 pixel off from other classes, so correct it
            // here.
            fh--;

            // Show at most 10 rows.
            if (rows > 10) {
                rows = 10;
            }

            // For example, a measured height of 17 becomes 16, and 12 rows become 10 * 16 = 160
            // pixels.
            height += fh * rows;
        }

        // Update the height of the table.
        table.setPreferredScrollableViewportSize(new Dimension(width, height));
    }

    /**
     * Perform processing in response to a model change without resizing.
     * 
     * @param table
     *            The table that contains the changed model.
     * @see #modelChanged(JTable, boolean)
     */
    public static void modelChanged(JTable table) {
        modelChanged(table, false);
    }

    /**
     * Perform processing in response to a model change: optionally resize
     * the columns and height, refit the columns, repaint the parent and
     * repack the enclosing dialog.
     * 
     * @param table
     *            The table that contains the changed model.
     * @param resize
     *            If true, the columns and height will be recomputed.
     */
    public static void modelChanged(JTable table, boolean resize) {
        // Change the size of the table as needed.
        if (resize) {
            SwingUtil.sizeColumns(table);
            SwingUtil.sizeHeight(table);
        }

        // Call the method that needs to adjust the column width.
        table.sizeColumnsToFit(-1);

        // Invalidate the parent which hopefully causes a proper
        // repaint in containers above the current view.
        table.getParent().invalidate();
        // The table must already be inside a parent container; otherwise getParent() returns null
        // and the call fails.
        table.getParent().repaint();

        // If this is in a dialog, we need to repack.
        JDialog dialog = SwingUtil.getParentDialog(table);
        if (dialog != null) {
            // The pack comes last so the dialog is sized from the table's final preferred size.
            dialog.pack();
        }
    }

    /**
     * Find the menu with the specified name among the direct components of
     * the specified menu.
     * 
     * @param menu
     *            The menu to check.
     * @param name
     *            The name of the menu to check for.
     * @return the menu or null if there isn't one.
     */
    public static JMenu findMenu(Container menu, String name) {
        JMenu submenu = null;

        int max = menu.getComponentCount();
        for (int i = 0; i < max; i++) {
            Component c = menu.getComponent(i);
            if (c instanceof JMenu) {
                JMenu m = (JMenu) c;
                // Only direct children are searched and the first match wins. name must not be
                // null.
                if (name.equals(m.getText())) {
                    submenu = m;
                    break;
                }
            }
        }

        return submenu;
    }

    /**
     * Find the item with the specified name among the direct components of
     * the specified menu.
     * 
     * @param menu
     *            The menu to check.
     * @param name
     *            The name of the item to check for.
     * @return the item or null if there isn't one.
     */
    public static JMenuItem findItem(Container menu, String name) {
        JMenuItem item = null;

        int max = menu.getComponentCount();
        for (int i = 0; i < max; i++) {
            Component c = menu.getComponent(i);
            if (c instanceof JMenuItem) {
                JMenuItem it = (JMenuItem) c;
                // A JMenu is also a JMenuItem, so a submenu with a matching text can be returned
                // here. Only direct children are searched, the first match wins, and name must not
                // be null.
                if (name.equals(it.getText())) {
                    item = it;
                    break;
                }
            }
        }

        return item;
    }

    /**
     * Remove a specified item from a specified menu.
     * 
     * @param menu
     *            The menu to target.
     * @param name
     *            The item to remove.
     */
    public static void removeItem(Container menu, String name) {
        JMenuItem item = findItem(menu, name);
        if (item != null) {
            // Only the first item with this text is removed.
            menu.remove(item);
        }
    }

    /**
     * Append the contents of one popup menu onto another. This can be used to
     * chain popup menus.
     * 
     * @param to
     *            The base JPopupMenu to which the second will be appended.
     * @param from
     *            The JPopupMenu that will be appended to the base.
     */
    public static void appendMenu(JPopupMenu to, JPopupMenu from) {
        MenuElement[] subElements = from.getSubElements();
        for (int i = 0; i < subElements.length; i++) {
            // Each element is cloned, so the items in from stay in from and keep working there.
            to.add(cloneMenu(subElements[i]).getComponent());
        }
    }

    /**
     * Copy the specified menu item, recursing into submenus. If the item to
     * clone is a JPopupMenu, this will result in a similar JPopupMenu with the
     * new cloned subitems. If the item to clone is not a popup menu, then it
     * must be either a JMenuItem or a JMenu.
     * 
     * @param base
     *            The menu to copy. Can be a JMenuItem, a JMenu, or a
     *            JPopupMenu.
     */
    public static MenuElement cloneMenu(MenuElement base) {
        MenuElement cloned = null;

        // Make a deep copy of the menu so the original is left untouched.
        if (base instanceof JPopupMenu) {
            // If the menu is a popup menu, we will need to recurse.
            JPopupMenu newMenu = new JPopupMenu();

            MenuElement[] subElements = base.getSubElements();
            for (int i = 0; i < subElements.length; i++) {
                newMenu.add(cloneMenu(subElements[i]).getComponent());
            }

            cloned = newMenu;
        }
        else if (base instanceof JMenu) {
            // If the menu is a JMenu, we will recurse.
            JMenu menu = (JMenu) base;
            MenuElement[] subElements = base.getSubElements();
            // The only sub-element a JMenu reports is its popup menu, so the real items are taken
            // one level further down.
            if (subElements.length > 1) {
                System.err
                        .println("Warning: JMenu has more than one sub element.");
            }
            if (subElements.length > 0) {
                subElements = subElements[0].getSubElements();
            }

            JMenu newMenu = new JMenu(menu.getText());
            for (int i = 0; i < subElements.length; i++) {
                newMenu.add(cloneMenu(subElements[i]).getComponent());
            }

            cloned = newMenu;
        }
        else if (base instanceof JMenuItem) {
            // If the menu is a JMenuItem, copy it along with all of its
            // action listeners.
            JMenuItem menu = (JMenuItem) base;
            // Only the text and the ActionListeners are carried over, and the same listener
            // instances are shared with the original item. Since JMenu is tested first, this
            // branch sees only plain items.
            JMenuItem newMenu = new JMenuItem(menu.getText());

            EventListener[] actionListeners = menu
                    .getListeners(ActionListener.class);
            if (actionListeners != null) {
                for (int i = 0; i < actionListeners.length; i++) {
                    ActionListener l = (ActionListener) actionListeners[i];
                    newMenu.addActionListener(l);
                }
            }

            cloned = newMenu;
        }
        else {
            // We have something that we don't understand.
            throw new RuntimeException("Unsupported class: "
                    + base.getClass().getName());
        }

        return cloned;
    }

    /**
     * Find the index of the tab that contains the specified point (in the tabs
     * coordinate system). This method will return -1 if the point is not
     * contained within a tab.
     * 
     * @param tabs
     *            The tabs to search.
     * @param point
     *            The point as specified in the tab coordinate system.
     */
    public static int getTabIndex(JTabbedPane tabs, Point point) {
        int index = -1;

        // Find the tab index.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            Rectangle rec = tabs.getBoundsAt(i);
            // The first tab whose bounds contain the point wins. The point must be in the tabbed
            // pane's coordinates.
            if (rec.contains(point)) {
                // Found a contained tab.
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * A utility class for filtering XML files in a JFileChooser
     */
    public static class XmlFileFilter extends FileFilter {

        public boolean accept(File f) {
            boolean accept = f.isDirectory();
            if (!accept) {
                String path = f.getPath();
                // The suffix check is case-sensitive, so "A.XML" is rejected. Directories are
                // always accepted so the user can navigate into them.
                accept = path.endsWith(".xml");
            }

            return accept;
        }

        public String getDescription() {
            return "XML Files (*.xml)";
        }
    }

    /**
     * Get a file chooser.
     * 
     * @param filter
     *            The FileFilter to use when listing files or null to allow
     *            access to all files.
     * @param fileSelectionMode
     *            The state of the chooser: one of
     *            <ul>
     *            <li> JFileChooser.FILES_ONLY
     *            <li> JFileChooser.DIRECTORIES_ONLY
     *            <li> JFileChooser.FILES_AND_DIRECTORIES
     *            </ul>,
     * @return  The chooser.
     */
    private static JFileChooser getFileChooser(UIPersistence persistence,
            FileFilter filter, String dialogTitle, int fileSelectionMode) {
        JFileChooser rv = new JFileChooser();

        // If there is a filter, set it.
        if (filter != null) {
            rv.setFileFilter(filter);
        }

        // Set the selection mode.
        rv.setFileSelectionMode(fileSelectionMode);

        File lastDirectory = (persistence == null) ? null : persistence
                .getLastFile(FILE_CHOOSER_CURRENT_DIRECTORY);
        File lastSelectedFile = (persistence == null) ? null : persistence
                .getLastFile(FILE_CHOOSER_SELECTED_FILE);

        // If there is no last selected directory, at least try to put the user
        // into their current working directory.
        if (lastDirectory == null) {
            // The file does not need to exist. Making a relative name absolute resolves it against
            // the working directory, whose path is then taken as the start directory.
            File f = new File("bogus.txt");
            lastDirectory = f.getAbsoluteFile().getParentFile();
        }

        rv.setCurrentDirectory(lastDirectory);

        // Only preselect the last file if the current filter accepts it.
        if (lastSelectedFile != null
                && (filter == null || filter.accept(lastSelectedFile))) {
            rv.setSelectedFile(lastSelectedFile);
        }

        // Set the title.
        rv.setDialogTitle(dialogTitle);

        return rv;
    }

    /**
     * Updates file history after an open or save
     */
    private static void updateFileHistory(UIPersistence persistence,
            JFileChooser dialog) {
        // This runs whatever state the dialog closed in, so the directory and selection are
        // remembered even after Cancel. A null persistence disables history.
        if (persistence != null) {
            persistence.addFieldHistory(FILE_CHOOSER_CURRENT_DIRECTORY, dialog
                    .getCurrentDirectory());
            persistence.addFieldHistory(FILE_CHOOSER_SELECTED_FILE, dialog
                    .getSelectedFile());
        }
    }

    /**
     * Show an file open dialog.
     * 
     * @param parent
     *            The parent component of this dialog.
     * @param filter
     *            The FileFilter to use when listing files or null to allow
     *            access to all files.
     * @return a File object with the selected file.
     */
    public static File showOpenDialog(UIPersistence persistence,
            Component parent, FileFilter filter, String dialogTitle) {
        // Get a file chooser.
        JFileChooser dialog = getFileChooser(persistence, filter, dialogTitle,
                JFileChooser.FILES_ONLY);

        // Show the chooser in open mode.
        int state = dialog.showOpenDialog(parent);

        // Update the file history.
        updateFileHistory(persistence, dialog);

        if (state == JFileChooser.APPROVE_OPTION) {
            return dialog.getSelectedFile();
        }

        return null;
    }

    /**
     * Show an file open dialog. The user will be presented with a list of
     * directories.
     * 
     * @param parent
     *            The parent component of this dialog.
     * @return a File object with the selected directory.
     */
    public static File showOpenDirectoryDialog(UIPersistence persistence,
            Component parent, String dialogTitle) {
        // Get a file chooser.
        JFileChooser dialog = getFileChooser(persistence, null, dialogTitle,
                JFileChooser.DIRECTORIES_ONLY);

        // Show the chooser in open mode.
        int state = dialog.showOpenDialog(parent);

        // Update the file history.
        updateFileHistory(persistence, dialog);

        if (state == JFileChooser.APPROVE_OPTION) {
            return dialog.getSelectedFile();
        }

        return null;
    }

    /**
     * Show a file save dialog.
     * 
     * @param parent
     *            The parent component of this dialog.
     * @param filter
     *            The FileFilter to use when listing files or null to allow
     *            access to all files.
     * @param path
     *            The path to choose as the default or null to not enforce a
     *            path (use most recent default path).
     * @return a File object with the selected file.
     */
    public static File showSaveDialog(UIPersistence persistence,
            Component parent, FileFilter filter, String dialogTitle, File path) {
        // Get a file chooser.
        JFileChooser dialog = getFileChooser(persistence, filter, dialogTitle,
                JFileChooser.FILES_ONLY);

        // If a path was specified, select it.
        if (path != null) {
            // If the desired save file is an absolute path, just set it as
            // the
            // selected file. Otherwise, attach it to the current directory.
            if (path.isAbsolute()) {
                dialog.setSelectedFile(path);
            }
            else {
                // A relative path is attached to the chooser's starting directory, which is either
                // the remembered directory or the working directory.
                dialog.setSelectedFile(new File(dialog.getCurrentDirectory(),
                        path.getPath()));
            }
        }

        // Show the chooser in save mode.
        int state = dialog.showSaveDialog(parent);

        // Update the file history.
        updateFileHistory(persistence, dialog);

        if (state == JFileChooser.APPROVE_OPTION) {
            return dialog.getSelectedFile();
        }

        return null;
    }

    /**
     * Use SwingUtilities to invokeAndWait the specified Runnable after checking
     * to make sure we're not already in the event dispatch thread.
     * 
     * @param run
     *            The runnable to run.
     */
    public static void invokeAndWait(Runnable run) {
        // SwingUtilities.invokeAndWait throws an Error when called from the event dispatch thread,
        // so on that thread the runnable runs inline. Either way the caller blocks until it has
        // finished.
        if (SwingUtilities.isEventDispatchThread()) {
            // Oops! We're already in the EDT.
            run.run();
        }
        else {
            try {
                SwingUtilities.invokeAndWait(run);
            } catch (InterruptedException e) {
                // The checked exceptions are rethrown wrapped in an unchecked exception, so
                // callers of both invokeAndWait variants need no throws clause. An exception
                // thrown by the runnable arrives as the wrapped InvocationTargetException.
                throw new RuntimeExceptionWrapper(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeExceptionWrapper(e);
            }
        }
    }

    /**
     * A Runnable wrapper around an Invokable that keeps its result, so that
     * code returning a result can be run via SwingUtilities.invokeAndWait.
     */
    private static class InvokableWrapper implements Runnable {

        /**
         * Holds an Invokable so that code producing a value can be passed where only a Runnable is
         * accepted. The value is kept for getResult().
         */
        private Invokable _invokable;

        private Object _result;

        public InvokableWrapper(Invokable invokable) {
            _invokable = invokable;
        }

        public void run() {
            _result = _invokable.invoke();
        }

        public Object getResult() {
            return _result;
        }
    }

    /**
     * Code that returns a result.
     */
    public interface Invokable {

        public Object invoke();
    }

    /**
     * Use SwingUtilities to invokeAndWait the specified Invokable after
     * checking to make sure we're not already in the event dispatch thread.
     * 
     * @param inv
     *            The invokable to run.
     */
    public static Object invokeAndWait(Invokable inv) {
        InvokableWrapper wrapper = new InvokableWrapper(inv);
        invokeAndWait(wrapper);

        // The result can be read here because invokeAndWait has returned only after run() assigned
        // it. If invoke() threw, this line is not reached.
        return wrapper.getResult();
    }

    /**
     * Run a specified passed invokable using the progress dialog. Make sure you
     * check for stopped if you have any loops in the 'run' method.
     * 
     * @param inv
     *            The invokable that will be run on a background thread.
     */
    public static Object invokeWithStatus(Window owner, String msg,
            Invokable inv) {
        InvokableWrapper wrapper = new InvokableWrapper(inv);
        ProgressDialog.run(owner, msg, wrapper);

        // This returns whatever run() stored by the time ProgressDialog.run returns. It is null if
        // invoke() never completed.
        return wrapper.getResult();
    }

    /**
     * A GridBagLayout whose maximum size is its preferred size, so that a box
     * using it doesn't grow when other expanding panels (split panes) do.
     */
    public static class BoxGridBagLayout extends GridBagLayout {

        public Dimension maximumLayoutSize(Container container) {
            Dimension pref = preferredLayoutSize(container);

            // Returns a new Dimension equal to the preferred size, so the maximum can never exceed
            // it.
            return new Dimension(pref.width, pref.height);
        }
    }

    /**
     * Show a dialog with Yes/No, with optional "always" and "never" buttons.
     * 
     * @param messageType
     *            the type of message to be displayed: ERROR_MESSAGE,
     *            INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE, or
     *            PLAIN_MESSAGE
     * @param showAlways
     *            true - show "always" button; false - don't show "always"
     *            button
     * @param showNever
     *            true - show "never" button; false - don't show "never" button
     * @param dialogID
     *            unique identifier for this dialog - used for persistence
     * @param title
     *            dialog title text
     * @param msg
     *            main dialog text
     * 
     * @return returns true if YES button or ALWAYS button is selected.
     */
    public static boolean showYesNoAlwaysNeverDialog(Window dialogOwner,
            UIPersistence uiPersistence, int messageType, boolean showAlways,
            boolean showNever, String dialogID, String title, String msg) {
        // A stored "YES" or "NO" answers without showing any dialog, so after an "always" or
        // "never" choice the question is never asked again for this dialogID. uiPersistence must
        // not be null.
        Object lastValue = uiPersistence.getLastValue(dialogID);

        if ("YES".equals(lastValue)) {
            return true;
        }
        else if ("NO".equals(lastValue)) {
            return false;
        }

        List strings = new ArrayList();

        strings.add(L10N.localize("UI_YES"));
        strings.add(L10N.localize("UI_NO"));

        // The option indices follow the order strings are added: YES is 0 (equal to YES_OPTION),
        // NO is 1, then "always" and "never" take the next free slots. For example, with
        // showAlways false and showNever true, neverIndex is 2.
        int alwaysIndex = -1;
        int neverIndex = -1;

        if (showAlways) {
            alwaysIndex = strings.size();
            strings.add(L10N.localize("UI_ALWAYS"));
        }

        if (showNever) {
            neverIndex = strings.size();
            strings.add(L10N.localize("UI_NEVER"));
        }

        int choice = SwingUtil.showOptionDialog(dialogOwner, msg, title,
                JOptionPane.YES_NO_OPTION, messageType, null, (String[]) strings
                        .toArray(new String[0]), null);

        boolean rv;

        // The "&& showAlways" guard is needed because alwaysIndex stays -1 when the button is
        // hidden, and JOptionPane.CLOSED_OPTION is also -1. Without the guard, closing the dialog
        // would count as "always". The same holds for neverIndex below.
        if (choice == JOptionPane.YES_OPTION
                || (choice == alwaysIndex && showAlways)) {
            rv = true;

            if (choice == alwaysIndex && showAlways) {
                // Only the "always" and "never" buttons are remembered. Plain Yes or No, and
                // closing the dialog, leave the stored value unchanged.
                uiPersistence.addFieldHistory(dialogID, "YES");
            }
        }
        else {
            if (choice == neverIndex && showNever) {
                uiPersistence.addFieldHistory(dialogID, "NO");
            }

            rv = false;
        }

        return rv;
    }

    public static Component createBoxAlignmentWrapper(Component component,
            final int axis, int align) {
        final JPanel rv = new JPanel();
        // The wrapper stacks across the given axis. For HORIZONTAL it is a vertical box, so the
        // glue shifts the component up or down within its row.
        BoxLayout layout = new BoxLayout(rv,
                (axis == SwingConstants.HORIZONTAL) ? BoxLayout.Y_AXIS
                        : BoxLayout.X_AXIS) {

            // Along the wrapper's own axis the size is capped at its preferred size, so this
            // wrapper does not stretch in the parent box. The other axis keeps the normal maximum.
            public Dimension maximumLayoutSize(Container target) {
                Dimension preferred = preferredLayoutSize(target);
                Dimension max = super.maximumLayoutSize(target);

                if (axis == SwingConstants.VERTICAL) {
                    return new Dimension(max.width, preferred.height);
                }

                return new Dimension(preferred.width, max.height);
            }
        };
        rv.setLayout(layout);

        // Add component and space.
        if (align >= 0) {
            // align below 0 puts glue only after the component (start-aligned). Above 0 puts glue
            // only before it (end-aligned). Exactly 0 puts glue on both sides (centred).
            rv.add(Box.createGlue());
        }

        rv.add(component);

        if (align <= 0) {
            rv.add(Box.createGlue());
        }

        return rv;
    }

}
