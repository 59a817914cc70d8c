package com.garrefen.ui.editor.framework;

import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.MouseInputAdapter;

/**
 * The main panel consists of an EditorTree and a DetailPanel,
 * held in a split pane.
 */

public class MainPanel extends JPanel
{

    public static final String code_id = "$Id: MainPanel.java,v 1.6 2008/11/05 21:57:06 devuser Exp $";

    /**
     * Shared with the tree and detail panel, and returned by getEnvironment.
     */
    transient EditorState _state;
    JSplitPane _split;
    EditorTree _tree;
    DetailPanel _details;

    //
    // Construct the panel, assuming that the models are set for the tree
    //

    public MainPanel(EditorState state)
    {
        setLayout(new BorderLayout());
        _state = state;

        // Create a split pane to hold the two components

        _split = new JSplitPane();
        add(_split, BorderLayout.CENTER);

        // Create the tree and add to a JScrollPane to be put
        // into the left hand side of the split pane

        _tree = new EditorTree(_state);
        // The tree sits in a scroll pane on the left of the split.
        JScrollPane scroll = new JScrollPane();

        // Set the preferred width of the tree panel
        scroll.setPreferredSize( new Dimension( 200,0 ) );
        // Width 200 sets the split's initial divider position. Height 0 leaves the height to the
        // layout.
        scroll.getViewport().add(_tree, null);
        _split.add(scroll, "left");

        // Create a panel to show the object details

        _details = new DetailPanel(_state, _tree);
        _split.add(_details, "right");

        // Right clicks on the split pane itself, such as on its divider, open the New popup.
        _split.addMouseListener(new MyListener());
    }

    public EditorTree getTree()
    {
        return _tree;
    }

    public DetailPanel getDetails()
    {
        return _details;
    }

    public void resetSlider()
    {
        // Moves the divider back so the tree is again about 200 pixels wide.
        _split.resetToPreferredSizes();
    }

    /**
     * Return the editor environment.
     */

    public Environment getEnvironment()
    {
        return _state;
    }

    public void clear() throws Exception
    {
        _tree.clear();
        _details.clear();
    }

    public void removeObject(Object obj)
    {
        _details.removeObject(obj);
        _tree.removeNode(obj);
    }

    SpaceMenu _spacemenu;

    class MyListener extends MouseInputAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            if ( SwingUtil.isRightButton(e) )
            {
                // The popup is built on the first right click and reused after that. Its New menu
                // content is fixed at that moment.
                if ( _spacemenu == null )
                    _spacemenu = new SpaceMenu();

                _spacemenu.show( MainPanel.this, e.getX(), e.getY() );
            }
        }
    }

    public class SpaceMenu extends JPopupMenu
    {
        public SpaceMenu()
        {
            JComponent c = _state.getNewMenu();
            // With no New menu the popup is empty.
            if (c != null)
                add(c);
        }
    }
}
