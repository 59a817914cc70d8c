/*
 * Top-level debugger frame. init creates the shared State from the connection, workspace and
 * initial source IDs, then builds the MainPanel and menu bar from that same State, and only
 * afterwards calls initializationFinished; run then shows the frame. A close request on the frame
 * is routed to the State's close action rather than being handled here.
 */
package com.sun.idm.debugger.client;

import com.garrefen.ui.editor.framework.Workspace;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class DebuggerMainWindow extends JFrame {
    static public final String code_id = "$Id: DebuggerMainWindow.java,v 1.13 2008/11/05 21:56:27 devuser Exp $";
    
    /**
     * One State per window, shared with every panel and action built in init.
     */
    private transient State _state;
    private MainPanel _main;
    
    public DebuggerMainWindow(Lighthouse connection, Workspace workspace, List/*<ObjectTypeAndName>*/ initialSourceIDs) {
        init(connection, workspace, initialSourceIDs);
    }
    
    private void init(Lighthouse connection, Workspace workspace, List/*<ObjectTypeAndName>*/ initialSourceIDs) {
        _state = new State(this, connection, workspace, initialSourceIDs);
        // Must come after the State exists, because each panel registers its change listener on it
        // during construction.
        _main = new MainPanel(_state);
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        setIconImage(((ImageIcon)Icons.getIcon(Icons.DEBUGGER)).getImage());
        setSize(new Dimension(1000, 700));
        setTitle(L10N.localize("UI_DEBUGGER_MAIN_WINDOW_TITLE"));
        contentPane.add(_main, BorderLayout.CENTER);
        setJMenuBar(buildMenuBar());
        // Called only after all panels and menus are built, so listeners the panels registered on
        // the State are already in place when it runs.
        _state.initializationFinished();
        validate();
        // Routing the frame's close button through the State makes it behave the same as the close
        // menu action and the editor-closing event in DebuggerBridge.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                _state.actionCloseMainDebuggerWindow();
            }
        });
    }
    
    public void run() {
        SwingUtil.showWindow(this);
    }
    
    /**
     * Menu items are built from the same DebuggerActions objects as the MainPanel toolbar, so
     * enabling or disabling an action affects both places. Opening a repository object, refreshing
     * sources, closing and selecting the active frame appear only here.
     */
    private JMenuBar buildMenuBar() {
        JMenuBar bar = new JMenuBar();
        DebuggerActions actions = _state.getDebuggerActions();

        JMenu fileMenu = new JMenu(L10N.localize("UI_DEBUGGER_MAIN_MENU_FILE"));
        fileMenu.setMnemonic('F');
        bar.add(fileMenu);
        fileMenu.add(actions.getOpenRepositoryObject());
        fileMenu.add(actions.getRefreshOpenSources());
        fileMenu.add(actions.getCloseMainDebuggerWindow());
        
        JMenu debugMenu = new JMenu(L10N.localize("UI_DEBUGGER_MAIN_MENU_DEBUG"));
        debugMenu.setMnemonic('D');
        bar.add(debugMenu);
        debugMenu.add(actions.getStartDebugging());
        debugMenu.add(actions.getStopDebugging());
        debugMenu.addSeparator();
        debugMenu.add(actions.getResume());
        debugMenu.add(actions.getStepInto());
        debugMenu.add(actions.getStepOver());
        debugMenu.add(actions.getStepOut());
        debugMenu.add(actions.getSelectActiveFrame());
        return bar;
    }
    
    public MainPanel getMainPanel() {
        return _main;
    }
    
    public State getDebuggerState() {
        return _state;
    }
}
