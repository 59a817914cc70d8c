/*
 * Tests the graphical rule Diagram shown in a real JFrame. show parses an expression and builds
 * the frame on the event thread. press and click drive the diagram through mouse events and its
 * popup menus, and the assertions read the resulting nodes, connections and edited expression.
 * Each ActionEvent the diagram fires is collected in _edits so a test can count the edits. The
 * last test checks MapEditor's Delete button on its own. Every step that touches Swing runs inside
 * invokeAndWait, and tearDown disposes the frame the same way.
 */
package com.garrefen.ui.editor.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.ui.editor.diagram.StateDiagram;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The graphical rule editor: an expression shown as a tree of nodes, edited through the diagram's
 * menus. Runs on a display (Xvfb on a server).
 */
public class DiagramTest {

    private JFrame _frame;
    private Diagram _diagram;
    /**
     * JUnit creates a new test instance for each test, so this list starts empty every time; it
     * holds one entry per event the diagram fires.
     */
    private final List _edits = new ArrayList();

    /**
     * Checks for a display and parses on the test thread, so a parse error is thrown there. The
     * diagram and frame are then built in one invokeAndWait.
     */
    private void show(final String xml) throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final ExNode node = ExParser.parse(xml, false);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                _diagram = new Diagram(null, node, null);
                _diagram.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        _edits.add(e);
                    }
                });
                _frame = new JFrame("DiagramTest");
                _frame.getContentPane().add(new JScrollPane(_diagram));
                _frame.setSize(700, 500);
                _frame.setVisible(true);
                // The result is discarded; the call is made after the frame is shown and before
                // any test reads node positions.
                _diagram.getPreferredSize();
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        if (_frame != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    _frame.dispose();
                }
            });
        }
    }

    /**
     * Linear search that returns the first node with the given label; if none matches it fails
     * with the full node list in the message.
     */
    private Diagram.Node node(String label) {
        List nodes = _diagram.getNodes();
        for (int i = 0; i < nodes.size(); i++) {
            Diagram.Node n = (Diagram.Node) nodes.get(i);
            if (label.equals(n.getLabel()))
                return n;
        }
        throw new AssertionError("no node " + label + " in " + nodes);
    }

    /**
     * Sends a press and a release at the same point and time, dispatched straight to the diagram.
     * For a popup, only the press carries the button-3 mask and popupTrigger true; the release has
     * no modifiers and popupTrigger false. Coordinates are in the diagram's own space.
     */
    private void press(final int x, final int y, final boolean popup) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                int mods = popup ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
                int button = popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
                long now = System.currentTimeMillis();
                _diagram.dispatchEvent(new MouseEvent(_diagram, MouseEvent.MOUSE_PRESSED, now, mods, x, y, 1, popup, button));
                _diagram.dispatchEvent(new MouseEvent(_diagram, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, button));
            }
        });
    }

    /** Clicks the item with the given path of texts in a menu of the diagram. */
    private void click(final JPopupMenu menu, final String... path) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Walks the path one text at a time from the given menu. When a step's only
                // sub-element is a JPopupMenu, as with a JMenu, the search moves into that popup.
                // If several items have the same text, the last one wins, and a missing text fails
                // with its name.
                MenuElement current = menu;
                for (int i = 0; i < path.length; i++) {
                    MenuElement found = null;
                    MenuElement[] subs = current.getSubElements();
                    if (subs.length == 1 && subs[0] instanceof JPopupMenu)
                        subs = subs[0].getSubElements();
                    for (int j = 0; j < subs.length; j++) {
                        if (subs[j] instanceof JMenuItem && path[i].equals(((JMenuItem) subs[j]).getText()))
                            found = subs[j];
                    }
                    assertNotNull("menu item " + path[i], found);
                    current = found;
                }
                ((JMenuItem) current).doClick();
                // Close the popup the mouse opened.
                hidePopups(_frame.getLayeredPane());
            }
        });
    }

    /**
     * Depth-first walk over the component tree. Each JPopupMenu found is hidden and not searched
     * further; other containers are searched recursively.
     */
    private static void hidePopups(Container c) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] instanceof JPopupMenu)
                cs[i].setVisible(false);
            else if (cs[i] instanceof Container)
                hidePopups((Container) cs[i]);
        }
    }

    @Test(timeout = 30000)
    public void anExpressionIsLaidOutAsATreeWithNamedArguments() throws Exception {
        // cond over eq(ref a, s x), s yes and s no gives six nodes: cond, eq, ref, and three s
        // nodes.
        show("<cond><eq><ref>a</ref><s>x</s></eq><s>yes</s><s>no</s></cond>");

        assertEquals(6, _diagram.getNodes().size());
        // The first node in getNodes is taken as the root, and its three connections are expected
        // in argument order.
        Diagram.Node root = (Diagram.Node) _diagram.getNodes().get(0);
        assertTrue(root.isRoot());
        List cons = root.getConnections();
        assertEquals(3, cons.size());
        // The argument names come from the rule registry.
        assertEquals("if", ((StateDiagram.Connection) cons.get(0)).getAnnotation());
        assertEquals("then", ((StateDiagram.Connection) cons.get(1)).getAnnotation());
        assertEquals("else", ((StateDiagram.Connection) cons.get(2)).getAnnotation());
        // Arguments sit to the right of their function, in order from the top.
        Diagram.Node cond = (Diagram.Node) ((StateDiagram.Connection) cons.get(0)).getDest();
        Diagram.Node then = (Diagram.Node) ((StateDiagram.Connection) cons.get(1)).getDest();
        Diagram.Node otherwise = (Diagram.Node) ((StateDiagram.Connection) cons.get(2)).getDest();
        // The three arguments share one x to the right of the root, and their y values rise from
        // if to else.
        assertTrue(root.getX() < cond.getX());
        assertEquals(cond.getX(), then.getX());
        assertTrue(cond.getY() < then.getY());
        assertTrue(then.getY() < otherwise.getY());
    }

    @Test(timeout = 30000)
    public void unwrapFromTheNodeMenuReplacesAFunctionByItsArgument() throws Exception {
        show("<not><ref>flag</ref></not>");
        Diagram.Node root = (Diagram.Node) _diagram.getNodes().get(0);

        // A popup press at the root's center must make the root the popup node, so the node menu
        // acts on it.
        press(root.getCenterX(), root.getCenterY(), true);
        assertTrue(_diagram.getPopupNode() == root);
        click(_diagram.getNodeMenu(), "Unwrap");

        // Unwrapping not(ref flag) leaves the ref as the whole expression: one node, and exactly
        // one edit event.
        ExNode top = _diagram.getObject();
        assertEquals("ref", top.getFunctionName());
        assertEquals(1, _diagram.getNodes().size());
        assertEquals(1, _edits.size());
    }

    @Test(timeout = 30000)
    public void deleteFromTheBackgroundMenuRemovesTheSelectedArgument() throws Exception {
        show("<concat><s>a</s><s>b</s><s>c</s></concat>");
        List before = _diagram.getNodes();
        // Index 2 is taken as the middle argument b, after the concat root and a.
        Diagram.Node b = (Diagram.Node) before.get(2);

        press(b.getCenterX(), b.getCenterY(), false);
        assertTrue(_diagram.isSelected(b));
        // A popup press near the bottom-right corner, away from the nodes, leaves no popup node,
        // so the background menu acts on the selection made by the plain press above.
        press(_diagram.getWidth() - 5, _diagram.getHeight() - 5, true);
        assertEquals(null, _diagram.getPopupNode());
        click(_diagram.getMenu(), "Delete Selected");

        ExNode[] args = _diagram.getObject().getChildren();
        assertEquals(2, args.length);
        // Three nodes remain: the concat and its two remaining arguments.
        assertEquals(3, _diagram.getNodes().size());
    }

    @Test(timeout = 30000)
    public void deleteInTheMapEditorRemovesOnlyTheSelectedEntry() throws Exception {
        final Map map = new HashMap();
        map.put("a", "1");
        map.put("b", "2");
        map.put("c", "3");
        // A one-element array lets the Runnable hand back the editor it builds on the event
        // thread.
        final MapEditor[] editor = new MapEditor[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor[0] = new MapEditor(map);
                editor[0]._table.setRowSelectionInterval(1, 1);
                editor[0]._delete.doClick();
                // The deleted row is no longer selected, so a second Delete removes nothing.
                editor[0]._delete.doClick();
            }
        });
        // The expected value is the original map without b, so the test relies on row 1 showing b
        // and on the second Delete removing nothing.
        map.remove("b");
        assertEquals(map, editor[0].getValue());
    }
}
