/*
 * Keeps an XmlEditor tab in step with a Source that owns the edited object. When the tab is shown
 * it commits the Source and loads that Source's object as XML; when hidden it writes parsed
 * changes back. A failed write-back reselects the tab, and the following show keeps the user's
 * text instead of reloading it.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.ui.editor.framework.Environment;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTabbedPane;

/**
 * Meant to be placed in a tabbed pane as the XML view of the dialog.  
 */
public class XmlObjectTab extends XmlEditor implements ComponentListener, PropertyChangeListener {

    public static final String code_id = "$Id: XmlObjectTab.java,v 1.5 2009/03/06 20:16:50 devuser Exp $";
    
    public static interface Source {
    
        void setXmlObject(Object obj);

        Object getXmlObject();

        void commit() throws ValidationException;
    }

    //High level source of data for this tab if contained in the main tabbed pane
    Source _source;
    /**
     * True between componentShown and componentHidden; commit does nothing outside that window.
     */
    boolean _shown;
    /**
     * Set when a hide fails to commit, so the next show skips reloading from the source once.
     */
    boolean _error;

    public XmlObjectTab(final Environment env, final Source src) {
        // Read-only unless the three-argument constructor asks otherwise.
        this(env, src, false);
    }

    public XmlObjectTab(final Environment env, final Source src, final boolean editable) {
        super(env, editable);
        _source = src;
        addComponentListener(this);
        addPropertyChangeListener(this);
    }

    public static void println(final Object o) {
        System.out.println(o);
    }

    // ----------------------------------------------------------------------
    //
    // ComponentListener
    //
    // ----------------------------------------------------------------------

    public void componentHidden(final ComponentEvent e) {
        if (_shown) {
            try {
                commit();
                _shown = false;
            } catch (final ValidationException ve) {
                // Reselecting this tab shows it again, and _error makes that show keep the invalid
                // text for correction.
                _shown = false;
                _error = true;
                SwingUtil.displayError(ve);
                final JTabbedPane tabs = getParentTabs();
                if (tabs != null) {
                    tabs.setSelectedComponent(this);
                }
            }
        }
    }

    private JTabbedPane getParentTabs() {
        JTabbedPane tabs = null;
        final Component p = getParent();
        if (p instanceof JTabbedPane) {
            tabs = (JTabbedPane) p;
        }
        return tabs;
    }

    public void componentMoved(final ComponentEvent e) {
    }

    public void componentResized(final ComponentEvent e) {
    }

    public void componentShown(final ComponentEvent e) {
        _shown = true;
        if (_error) {
            _error = false;
        } else if (_source != null) {
            try {
                // The source commits its own pending edits first, so the loaded XML includes them.
                _source.commit();
                setObject(_source.getXmlObject());
            } catch (final ValidationException ve) {
                SwingUtil.displayError(ve);
            }
        }
    }

    public boolean isShown() {
        return _shown;
    }

    public void commit() throws ValidationException {
        // Writes back only while shown, editable, backed by a source and changed since the last
        // setObject.
        if (_shown && isEditable() && (_source != null) && isChanged()) {
            _source.setXmlObject(getValidObject());
        }
    }

    // ----------------------------------------------------------------------
    //
    // PropertyChangeListener
    //
    // ----------------------------------------------------------------------

    // Allow the default tab to be the XML dialog.
    public void propertyChange(final PropertyChangeEvent e) {
        // The ancestor property changes when the tab is added to a container; if the
        // initialDialogTab option is XML, the tab selects itself there.
        if (e.getPropertyName().equals("ancestor")) {
            if ("XML".equals(Options.get("initialDialogTab"))) {
                final Object c = e.getNewValue();
                if (c instanceof JTabbedPane) {
                    ((JTabbedPane) c).setSelectedComponent(this);
                }
            }
        }
    }
}
