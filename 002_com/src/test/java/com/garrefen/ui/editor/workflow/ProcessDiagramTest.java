/*
 * Exercises the workflow diagram editor in a live Swing frame. A process is built from XML,
 * wrapped in a ProcessDiagram inside a scroll pane, and shown. Each test then drives layout, mouse
 * drags, rubber-band selection or the background popup menu on the event thread. It checks node
 * positions, the selection, the activities' edit state and the fired commands. Mouse events are
 * built by hand and dispatched straight to the diagram. A listener added in setUp records every
 * selection change, so a test can count how often the selection fired.
 */
package com.garrefen.ui.editor.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.diagram.StateDiagram;
import com.garrefen.ui.editor.diagram.StateNode;
import com.garrefen.util.XmlObjectFactory;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The workflow diagram: a process shown as activities joined by transitions, laid out and edited
 * with the mouse. Runs on a display (Xvfb on a server).
 */
public class ProcessDiagramTest {

    /**
     * Four activities in a chain: start goes to check, check branches to approve and to end, and
     * approve goes to end. The transition in start names check before check is declared, which the
     * first test relies on.
     */
    private static final String PROCESS =
        "<WFProcess name='Approval'>"
        + "<Activity name='start'><Transition to='check'/></Activity>"
        + "<Activity name='check'><Transition to='approve'/><Transition to='end'/></Activity>"
        + "<Activity name='approve'><Transition to='end'/></Activity>"
        + "<Activity name='end'/>"
        + "</WFProcess>";

    private JFrame _frame;
    private WFProcess _process;
    private ProcessDiagram _diagram;
    /**
     * Each entry is the value getSelectedObjects returned at the moment a selection listener
     * fired, in firing order.
     */
    private final List _selections = new ArrayList();

    @Before
    public void setUp() throws Exception {
        // This comes before any Swing work, so on a headless JVM the test is skipped rather than
        // failed, and no JFrame is ever created.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        _process = (WFProcess) XmlObjectFactory.create(PROCESS);
        // invokeAndWait builds and shows the components on the event thread and blocks until they
        // exist, so the fields are set before the test body reads them.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                _diagram = new ProcessDiagram(null, _process);
                _diagram.addSelectionListener(new StateDiagram.SelectionListener() {
                    public void selectionChanged(StateDiagram d) {
                        _selections.add(((ProcessDiagram) d).getSelectedObjects());
                    }
                });
                _frame = new JFrame("ProcessDiagramTest");
                _frame.getContentPane().add(new JScrollPane(_diagram));
                _frame.setSize(700, 500);
                _frame.setVisible(true);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // _frame stays null when the assumption skipped setUp, so there is nothing to dispose
        // then.
        if (_frame != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    _frame.dispose();
                }
            });
        }
    }

    private ProcessDiagram.Node node(String name) {
        // Finds the diagram node bound to the activity of that name in the process built in setUp.
        return _diagram.findNode(_process.getActivity(name));
    }

    /**
     * Events land at the node's centre plus the offset, or at (2,2) plus the offset when n is
     * null, which is the empty corner. For example, null with dx 150 and dy 60 gives (152,62). The
     * centre is read when each event is built, so a release after a drag lands on the node's new
     * centre. dispatchEvent runs on the event thread inside invokeAndWait, so every listener has
     * finished when this returns.
     */
    private void mouse(final int id, final StateNode n, final int dx, final int dy, final int mods) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                int x = (n != null ? n.getCenterX() : 2) + dx;
                int y = (n != null ? n.getCenterY() : 2) + dy;
                _diagram.dispatchEvent(new MouseEvent(_diagram, id, System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    @Test(timeout = 30000)
    public void layoutPlacesTheFlowLeftToRightAndKeepsPositionsInTheProcess() throws Exception {
        // Transitions to activities further down were connected by name, then resolved.
        StateDiagram.Connection c = (StateDiagram.Connection) node("start").getConnections().get(0);
        // The connection from start already points at the check node object, not at a name.
        assertSame(node("check"), c.getDest());

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // layoutNodes throws a checked exception that Runnable.run cannot declare. It
                    // is wrapped so invokeAndWait rethrows it and the test fails.
                    _diagram.layoutNodes();
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // Strictly increasing x along the chain start, check, approve, end.
        assertTrue(node("start").getX() < node("check").getX());
        assertTrue(node("check").getX() < node("approve").getX());
        assertTrue(node("approve").getX() < node("end").getX());
        // The positions are stored in the activities, so they are saved with the process.
        WFProcess.Activity end = _process.getActivity("end");
        // The node's coordinates and the activity's edit state hold the same values after layout.
        assertEquals(node("end").getX(), end.getEditState().getX());
        assertEquals(node("end").getY(), end.getEditState().getY());
        // The diagram grows to show every node.
        assertTrue(_diagram.getPreferredSize().width > node("end").getX());
    }

    @Test(timeout = 30000)
    public void draggingAnActivitySelectsAndMovesIt() throws Exception {
        ProcessDiagram.Node approve = node("approve");
        // Fixed coordinates make the drag result exact: 200 + 40 = 240 and 100 + 25 = 125.
        approve.setX(200);
        approve.setY(100);
        // Press on the node, drag by (40,25), then release with no buttons held.
        mouse(MouseEvent.MOUSE_PRESSED, approve, 0, 0, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_DRAGGED, approve, 40, 25, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, approve, 0, 0, 0);

        assertEquals(240, approve.getX());
        assertEquals(125, approve.getY());
        assertEquals(240, _process.getActivity("approve").getEditState().getX());
        // The whole press, drag and release gesture fires the selection listener exactly once.
        assertEquals(1, _selections.size());
        List selected = (List) _selections.get(0);
        assertEquals(1, selected.size());
        assertSame(_process.getActivity("approve"), selected.get(0));
    }

    @Test(timeout = 30000)
    public void theToolboxItemShowsTheToolboxAgainAfterHidingIt() throws Exception {
        // Records the command string of every action event the diagram fires.
        final List commands = new ArrayList();
        _diagram.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commands.add(e.getActionCommand());
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The menu is built anew and every check-box item is clicked in each of the two
                // rounds. The expected list needs exactly one command per round: hideToolbox from
                // the first round and showToolbox from the second.
                for (int i = 0; i < 2; i++) {
                    JPopupMenu menu = _diagram.buildSpaceMenu();
                    for (int c = 0; c < menu.getComponentCount(); c++) {
                        if (menu.getComponent(c) instanceof JCheckBoxMenuItem)
                            ((JCheckBoxMenuItem) menu.getComponent(c)).doClick();
                    }
                }
            }
        });
        assertEquals(Arrays.asList("hideToolbox", "showToolbox"), commands);
    }

    @Test(timeout = 30000)
    public void aRubberBandSelectsTheActivitiesItTouches() throws Exception {
        // start (10,10) and check (100,10) sit near the top. approve and end are far below, at y
        // 300.
        node("start").setX(10);
        node("start").setY(10);
        node("check").setX(100);
        node("check").setY(10);
        node("approve").setX(10);
        node("approve").setY(300);
        node("end").setX(300);
        node("end").setY(300);

        // From the empty corner to just past "check".
        mouse(MouseEvent.MOUSE_PRESSED, null, 0, 0, InputEvent.BUTTON1_DOWN_MASK);
        // The band runs from (2,2) to (152,62) and reaches only the two top nodes.
        mouse(MouseEvent.MOUSE_DRAGGED, null, 150, 60, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, null, 150, 60, 0);

        List selected = _diagram.getSelectedObjects();
        assertNotNull(selected);
        assertEquals(2, selected.size());
        assertTrue(selected.contains(_process.getActivity("start")));
        assertTrue(selected.contains(_process.getActivity("check")));

        // A click on the background clears the selection.
        mouse(MouseEvent.MOUSE_PRESSED, null, 500, 20, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, null, 500, 20, 0);
        // A cleared selection is reported as null, not as an empty list.
        assertEquals(null, _diagram.getSelectedObjects());
    }

    @Test(timeout = 30000)
    public void aPastedActivityKeepsItsWholeNameWithTheNextNumber() throws Exception {
        // "Approve Request" and "Approve Request 2" both exist, so the copy takes the next number,
        // 3, after the full name including its space.
        WFProcess p = (WFProcess) XmlObjectFactory.create("<WFProcess name='Copy'>"
            + "<Activity name='Approve Request'/><Activity name='Approve Request 2'/></WFProcess>");
        assertEquals("Approve Request 3", WFUtil.getPasteName(p, p.getActivity("Approve Request")));
    }
}
