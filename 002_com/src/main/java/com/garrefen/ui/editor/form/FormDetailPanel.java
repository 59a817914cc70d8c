/*
 * Shows a Form in one of two views, an overview table or a design panel, swapped inside a shared
 * container. An optional preview component can sit below that container in a vertical split. The
 * constructor builds the right-click Display menu, asks the PreviewManager for its component and
 * selects the overview view. Right-clicks on the preview or design panel show the menu, and each
 * menu item calls setStyle with its own text. setForm pushes a new form into every view already
 * created, and dropped FormItems that are not Forms are cloned and inserted into the form through
 * the environment.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Form;
import com.garrefen.object.FormItem;
import com.garrefen.ui.editor.framework.Environment;
import com.garrefen.ui.editor.util.Dropable;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.MouseInputAdapter;

/**
 * Panel which displays current details for the form object.
 */
public class FormDetailPanel
    extends JPanel
    implements ActionListener, AncestorListener,
               OverviewTable.Listener,
               Dropable.Handler {

    //////////////////////////////
    //
    // Statics
    //
    //////////////////////////////

    public static final String code_id = "$Id: FormDetailPanel.java,v 1.7 2008/11/05 21:57:04 builder Exp $";

    /**
     * These strings are also the menu item labels. actionPerformed passes an item's text to
     * setStyle, so each label must equal its constant. STYLE_PREVIEW has no menu item, and
     * setStyle does nothing for it.
     */
    public static final String STYLE_OVERVIEW = "Overview";
    public static final String STYLE_DESIGN   = "Design";
    public static final String STYLE_PREVIEW  = "Preview";

    private static final boolean DOCKING_TOOLBOX = false;

    //////////////////////////////
    //
    // Locals
    //
    //////////////////////////////

    transient FormModule _module;

    transient Form _form;

    FormToolbox _tools;

    OverviewPanel _overview;
    DesignPanel _design;
    transient PreviewManager _preview;
    String _style;
    JPopupMenu _menu;

    /**
     * Container whose single child is replaced by setStyle, either the overview panel or the
     * design panel.
     */
    JComponent _dynacomp;
    int _dividerLocation;

    //////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////

    public FormDetailPanel(FormModule module, Form form) {

        _module = module;
        _form = form;

        //
        // Contents
        //

        setLayout(new BorderLayout());

        // Right-click menu
        _menu = buildMenu();

        // Setup the preview
        _preview = new PreviewManager(_module, _form);

        // Dynamic component
        _dynacomp = new JPanel();
        _dynacomp.setLayout(new BorderLayout());

        Component previewComponent = _preview.getComponent();

        JSplitPane split = null;

        // If the preview manager supplies no component, the view container fills the panel
        // directly and no split is created.
        if (previewComponent != null) {
            split = new JSplitPane();
            split.setOrientation(JSplitPane.VERTICAL_SPLIT);
            split.add(_dynacomp, JSplitPane.TOP);
            // Right-clicks on the preview area bring up the same Display menu as the design view.
            previewComponent.addMouseListener(new MyListener());

            // Start it up!
            _preview.reset();

            split.add(previewComponent, JSplitPane.BOTTOM);
            // _dividerLocation is still 0 here, so this first setting is replaced below once the
            // first view has been installed.
            split.setDividerLocation(_dividerLocation);
            add(split, BorderLayout.CENTER);
        }
        else {
            add(_dynacomp, BorderLayout.CENTER);
        }

        // The overview is installed before the split is sized, so resetToPreferredSizes takes it
        // into account. The divider then moves to 200 pixels.
        setStyle(STYLE_OVERVIEW);

        if (split != null) {
            split.resetToPreferredSizes();
            split.setDividerLocation(200);
        }

        addAncestorListener(this);
    }

    private JPopupMenu buildMenu() {

        JPopupMenu menu = new JPopupMenu();

        JMenu style = new JMenu("Display");
        menu.add(style);

        JMenuItem item = new JMenuItem(STYLE_OVERVIEW);
        item.addActionListener(this);
        style.add(item);

        item = new JMenuItem(STYLE_DESIGN);
        item.addActionListener(this);
        style.add(item);

        return menu;
    }

    public void drop(DropTargetDropEvent e, Object data) {
        // Only FormItems that are not whole Forms are accepted. The dropped data is cloned,
        // wrapped in a one-element list and pasted into the current form.
        if ((data instanceof FormItem) && (!(data instanceof Form))) {

            FormItem item = (FormItem)_module.cloneObject(data);
            List children = new ArrayList();
            children.add(item);
            _module.getEnvironment().menuInsert(_form, children, Environment.PASTE_INTO);
        }
    }

    //////////////////////////////
    //
    // Callbacks
    //
    //////////////////////////////

    public void actionPerformed(ActionEvent e) {

        // The cast assumes a menu item as the source. In the code shown, only the items built by
        // buildMenu register this listener.
        JMenuItem item = (JMenuItem)e.getSource();
        setStyle(item.getText());
    }

    //////////////////////////////
    //
    // Properties
    //
    //////////////////////////////

    public void setForm(Form form) {
        _form = form;
        // Each view is built lazily on first selection, so any of them may still be null here.
        if (_preview != null) {
            _preview.setObject(form);
        }
        if (_overview != null) {
            _overview.setObject(_form);
        }
        if (_design != null) {
            _design.setObject(_form);
        }
    }

    public PreviewManager getPreviewManager() {
        return _preview;
    }

    public Form getForm() {
        return _form;
    }

    public void setStyle(String style) {

        // A null style and the style already shown are both ignored. Each view is built once and
        // reused, and revalidate runs in every case.
        if ((style != null) && ((_style == null) || (!_style.equals(style)))) {
            if (style.equals(STYLE_OVERVIEW)) {
                if (_overview == null) {
                    _overview = new OverviewPanel(_module, _form);
                    _overview.setDropableHandler(this);
                }

                _dynacomp.removeAll();
                _dynacomp.add(_overview, BorderLayout.CENTER);
                _overview.setObject(_form);
                _style = style;
            }
            else if (style.equals(STYLE_DESIGN)) {
                if (_design == null) {
                    _design = new DesignPanel(_module, _form);
                    // The design panel gets the right-click menu, while the overview instead gets
                    // this panel as its drop handler.
                    _design.addMouseListener(new MyListener());
                }

                _dynacomp.removeAll();
                _dynacomp.add(_design, BorderLayout.CENTER);
                _design.setObject(_form);
                _style = style;
            }
            else if (style.equals(STYLE_PREVIEW)) {
                // Nothing to do here
            }
        }

        revalidate();
    }

    public void overviewTableChanged() {
        // Not used
    }

    public void selectObject(Object obj) {
        // Not used
    }

    ////////////////////////
    //
    // Refresh
    //
    ////////////////////////

    public void refresh() {

        // _style is non-null here because the constructor always sets the overview style. Setting
        // null and then the form forces the overview to reload its contents.
        if ((_form != null) && (_style.equals(STYLE_OVERVIEW)) && (_overview != null)) {
            _overview.setObject(null);
            _overview.setObject(_form);
        }

        repaint();
    }

    ////////////////////////
    //
    // Assimilate
    //
    ////////////////////////

    public void assimilate(Object old, Object neu) {
        // _overview exists because the constructor's setStyle(STYLE_OVERVIEW) creates it.
        _overview.assimilate(old, neu);
    }

    ////////////////////////
    //
    // Private MouseListeners
    //
    ////////////////////////

    class MyListener extends MouseInputAdapter {

        @Override
        public void mousePressed(MouseEvent e) {

            // Only the right button opens the menu, placed at the click point within the clicked
            // component.
            if (SwingUtil.isRightButton(e)) {
                _menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    ////////////////////////
    //
    // AncestorListener events
    //
    ////////////////////////

    public void ancestorAdded(AncestorEvent ev) {
    }

    public void ancestorMoved(AncestorEvent ev) {
    }

    public void ancestorRemoved(AncestorEvent ev) {
    }

    ////////////////////////
    //
    // Utilities
    //
    ////////////////////////

    static public void println(String msg) {
        System.out.println(msg);
    }
}
