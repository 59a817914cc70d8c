/*
 * Shows and edits the breakpoint configuration held by a shared State, split across four tabs. The
 * source tab lists one entry per enabled line of each source and writes the whole source-to-lines
 * map back whenever entries are deleted. The global, view-cycle and form-cycle tabs each turn
 * checkbox selections into predicate objects. Any checkbox change rebuilds the single
 * miscellaneous predicate list from all three of those tabs together, so editing one tab keeps the
 * predicates of the other two. When State reports a configuration change or initialization, every
 * tab reloads from the configuration, so the view follows what State holds.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.BreakpointPredicate;
import com.sun.idm.debugger.common.FormCycle;
import com.sun.idm.debugger.common.FormPhaseBreakpointPredicate;
import com.sun.idm.debugger.common.NamedSourceBreakpointPredicate;
import com.sun.idm.debugger.common.NotBreakpointPredicate;
import com.sun.idm.debugger.common.ObjectTypeAndName;
import com.sun.idm.debugger.common.ViewCycle;
import com.sun.idm.debugger.common.ViewPhaseBreakpointPredicate;
import com.garrefen.ui.editor.util.EnumCheckBoxPanel;
import com.garrefen.ui.editor.util.L10N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * This is the panel for the breakpoints dialog.
 */

public class BreakpointsPanel extends JPanel
{
  /**
   * Tab and border titles are given as resource keys, and L10N.localize(this) runs only once all
   * tabs and the border are in place. The change listener is registered last, after every tab
   * field is assigned, so a refresh it triggers never meets a null tab.
   */
  public BreakpointsPanel(State state)
  {
    _state = state;
    _sourceTab = new SourceTab();
    _globalTab = new GlobalTab();
    _viewCycleTab = new ViewCycleTab();
    _formCycleTab = new FormCycleTab();
    JTabbedPane tabs = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    tabs.addTab("UI_DEBUGGER_BREAKPOINTS_DIALOG_SOURCES", _sourceTab);
    tabs.addTab("UI_DEBUGGER_BREAKPOINTS_DIALOG_GLOBAL", _globalTab);
    tabs.addTab("UI_DEBUGGER_BREAKPOINTS_DIALOG_VIEW_CYCLE", _viewCycleTab);
    tabs.addTab("UI_DEBUGGER_BREAKPOINTS_DIALOG_FORM_CYCLE", _formCycleTab);
    setBorder(new TitledBorder("UI_DEBUGGER_BREAKPOINTS_PANEL_TITLE"));
    setLayout(new BorderLayout());
    add(tabs, BorderLayout.CENTER);
    L10N.localize(this);
    _state.addChangeListener(new State.ChangeListener()
    {
      public void stateChanged(State.ChangeEvent event)
      {
        // Only configuration changes and initialization reload the tabs; every other event type
        // leaves the shown selections as they are.
        if (event.getType() == State.EventType.BREAKPOINT_CONFIGURATION_CHANGED ||
            event.getType() == State.EventType.INITIALIZED)
        {
          refresh();
        }
      }
    });
  }

  /**
   * Each tab rebuilds its view entirely from the current configuration and keeps nothing from
   * earlier edits.
   */
  private void refresh()
  {
    _sourceTab.refresh();
    _globalTab.refresh();
    _viewCycleTab.refresh();
    _formCycleTab.refresh();
  }

  /**
   * setMiscellaneousPredicates replaces the whole list, which is why all three tabs contribute on
   * every change, in global, view, form order. For example, with ALL_NAMED checked and two view
   * phases checked, the list holds three predicates: one NamedSourceBreakpointPredicate followed
   * by two ViewPhaseBreakpointPredicates.
   */
  private void commitMiscellaneousPredicates()
  {
    List miscellaneousPredicates = new ArrayList();
    _globalTab.addPredicates(miscellaneousPredicates);
    _viewCycleTab.addPredicates(miscellaneousPredicates);
    _formCycleTab.addPredicates(miscellaneousPredicates);
    _state.getBreakpointConfiguration().setMiscellaneousPredicates(miscellaneousPredicates);
  }

  private class SourceTab extends JPanel
  {
    /**
     * Holds LocationDisplayInfo elements in a DefaultComboBoxModel that refresh replaces each
     * time.
     */
    private JList _list;

    public SourceTab()
    {
      setLayout(new BorderLayout());
      _list =  new JList();
      _list.setFont(new Font("Dialog", Font.PLAIN, 10));
      _list.setCellRenderer(new MyListCellRenderer());
      _list.addMouseListener(new MyMouseListener());
      // Binds the Delete key, with no modifiers, in the list's focused input map so that it runs
      // doDelete on the current selection.
      _list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
      _list.getActionMap().put("delete", new AbstractAction()
      {
        public void actionPerformed(ActionEvent e)
        {
          doDelete();
        }
      });
      JScrollPane scroll = new JScrollPane(_list);
      add(scroll, BorderLayout.CENTER);
    }

    /**
     * Builds a new model holding one entry per (source, line) pair, in the map's iteration order
     * and then each line set's order. An empty map gives an empty list.
     */
    public void refresh()
    {
      Map sourceIDToEnabledLines = _state.getBreakpointConfiguration().getSourceIDToEnabledLines();
      MutableComboBoxModel model = new DefaultComboBoxModel();
      _list.setModel(model);
      Iterator it = sourceIDToEnabledLines.entrySet().iterator();
      while (it.hasNext())
      {
        Map.Entry entry = (Map.Entry) it.next();
        ObjectTypeAndName sourceID = (ObjectTypeAndName) entry.getKey();
        Set enabledLines = (Set) entry.getValue();
        Iterator it2 = enabledLines.iterator();
        while (it2.hasNext())
        {
          int line = ((Integer) it2.next()).intValue();
          // Inserting at getSize() appends, so entries keep the order in which they were read.
          model.insertElementAt(new LocationDisplayInfo(_state.getSourceManager(), sourceID, line), model.getSize());
        }
      }
    }

    /**
     * Opens only the first selected entry, even when several are selected; with nothing selected
     * it does nothing.
     */
    private void doSelect()
    {
      Object selected[] = _list.getSelectedValues();
      if ((selected != null) && (selected.length > 0))
      {
        LocationDisplayInfo info = (LocationDisplayInfo) selected[0];
        _state.actionOpenSource(info.getSource(), info.getLineNumber());
      }
    }

    /**
     * JList returns an empty array, not null, when nothing is selected, so commit still runs in
     * that case and rewrites the configuration from the list as it stands.
     */
    private void doDelete()
    {
      Object selected[] = _list.getSelectedValues();
      MutableComboBoxModel model = (MutableComboBoxModel) _list.getModel();
      if (selected != null)
      {
        for (int i = 0; i < selected.length; i++)
        {
          model.removeElement(selected[i]);
        }
        commit();
      }
    }

    /**
     * Returns null when nothing is selected, and the mouse handler then shows no menu; both items
     * act on the selection as it is when they are chosen.
     */
    private JPopupMenu buildMenuForSelection()
    {
      Object selected[] = _list.getSelectedValues();
      if ((selected != null) && (selected.length > 0))
      {
        JPopupMenu rv = new JPopupMenu();
        JMenuItem select = new JMenuItem(L10N.localize("UI_DEBUGGER_BREAKPOINTS_DIALOG_SOURCES_SELECT"));
        select.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            doSelect();
          }
        });
        rv.add(select);
        JMenuItem delete = new JMenuItem(L10N.localize("UI_DEBUGGER_BREAKPOINTS_DIALOG_SOURCES_DELETE"));
        delete.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            doDelete();
          }
        });
        rv.add(delete);
        return rv;
      }
      else
      {
        return null;
      }
    }

    /**
     * Regroups the flat list into source ID to sorted line set and replaces the configuration map.
     * For example, entries (A,12), (B,3), (A,5) become {A=[5,12], B=[3]}. Repeated lines collapse
     * in the TreeSet, and an empty list stores an empty map.
     */
    private void commit()
    {
      Map temp = new HashMap();
      ListModel model = _list.getModel();
      for (int i = 0; i < model.getSize(); i++)
      {
        LocationDisplayInfo info = (LocationDisplayInfo) model.getElementAt(i);
        ObjectTypeAndName sourceID = info.getSource().getSourceID();
        int line = info.getLineNumber();
        Set lines = (Set) temp.get(sourceID);
        if (lines == null)
        {
          lines = new TreeSet();
          temp.put(sourceID, lines);
        }
        lines.add(new Integer(line));
      }
      _state.getBreakpointConfiguration().setSourceIDToEnabledLines(temp);
    }

    private class MyListCellRenderer extends DefaultListCellRenderer
    {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        LocationDisplayInfo info = (LocationDisplayInfo) value;
        // The display name is passed as the value so the default label shows that text. The
        // superclass clears the icon for non-Icon values, so setIcon must come after this call.
        Component retValue = super.getListCellRendererComponent(list, info.getDisplayName(), index, isSelected, cellHasFocus);
        setIcon(info.getIcon());
        return retValue;
      }
    }

    /**
     * Popup-trigger status is tested on press, release and click because platforms differ on which
     * of these events carries it.
     */
    private class MyMouseListener extends MouseAdapter
    {
      public void mouseClicked(MouseEvent e)
      {
        handle(e);
      }
      public void mousePressed(MouseEvent e)
      {
        handle(e);
      }
      public void mouseReleased(MouseEvent e)
      {
        handle(e);
      }
      private void handle(MouseEvent e)
      {
        if (e.isPopupTrigger())
        {
          JPopupMenu menu = buildMenuForSelection();
          if (menu != null)
          {
            menu.show(_list, e.getX(), e.getY());
          }
        }
        else if ((e.getID() == MouseEvent.MOUSE_CLICKED) && (e.getClickCount() > 1))
        {
          doSelect();
        }
      }
    }
  }

  /**
   * Two options shown as checkboxes in GlobalTab: ALL_ANONYMOUS maps to a NOT of a named-source
   * predicate and ALL_NAMED maps to a plain named-source predicate.
   */
  private static final class GlobalBreakpoint extends com.garrefen.util.Enum
  {
    private GlobalBreakpoint(String name, String displayName)
    {
      super(name, displayName, null);
    }
    public static final GlobalBreakpoint ALL_ANONYMOUS = new GlobalBreakpoint("ALL_ANONYMOUS", "UI_DEBUGGER_BREAKPOINTS_DIALOG_ALL_ANONYMOUS");
    public static final GlobalBreakpoint ALL_NAMED = new GlobalBreakpoint("ALL_NAMED", "UI_DEBUGGER_BREAKPOINTS_DIALOG_ALL_NAMED");
  }

  private class GlobalTab extends JPanel
  {
    private EnumCheckBoxPanel _breakpointsPanel;

    public GlobalTab()
    {
      setLayout(new BorderLayout());
      _breakpointsPanel = new EnumCheckBoxPanel(GlobalBreakpoint.class);
      JScrollPane scroll = new JScrollPane(_breakpointsPanel);
      add(scroll, BorderLayout.CENTER);
      _breakpointsPanel.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          commitMiscellaneousPredicates();
        }
      });
    }

    /**
     * Reads checkbox state back from the predicate list. A NOT predicate with exactly one
     * named-source sub-predicate sets ALL_ANONYMOUS, and a bare named-source predicate sets
     * ALL_NAMED. Every other predicate, including phase predicates, is skipped here.
     */
    public void refresh()
    {
      Set selected = new HashSet();
      Iterator it = _state.getBreakpointConfiguration().getMiscellaneousPredicates().iterator();
      while (it.hasNext())
      {
        BreakpointPredicate predicate = (BreakpointPredicate) it.next();
        if (predicate instanceof NotBreakpointPredicate)
        {
          NotBreakpointPredicate not = (NotBreakpointPredicate) predicate;
          List subPredicates = not.getSubPredicates();
          if ((subPredicates != null) && (subPredicates.size() == 1))
          {
            BreakpointPredicate subPredicate = (BreakpointPredicate) subPredicates.get(0);
            if (subPredicate instanceof NamedSourceBreakpointPredicate)
            {
              selected.add(GlobalBreakpoint.ALL_ANONYMOUS);
            }
          }
        }
        else if (predicate instanceof NamedSourceBreakpointPredicate)
        {
          selected.add(GlobalBreakpoint.ALL_NAMED);
        }
      }
      _breakpointsPanel.setSelected(selected);
    }

    /**
     * This is the inverse of refresh. Checking both boxes adds two predicates, and checking
     * neither adds nothing.
     */
    public void addPredicates(List miscellaneousPredicates)
    {
      Set selected = _breakpointsPanel.getSelected();
      if (selected.contains(GlobalBreakpoint.ALL_ANONYMOUS))
      {
        miscellaneousPredicates.add(new NotBreakpointPredicate(new NamedSourceBreakpointPredicate()));
      }
      if (selected.contains(GlobalBreakpoint.ALL_NAMED))
      {
        miscellaneousPredicates.add(new NamedSourceBreakpointPredicate());
      }
    }
  }

  /**
   * One checkbox per ViewCycle.Phase; each checked phase becomes one ViewPhaseBreakpointPredicate,
   * and refresh reads the phase back from each such predicate.
   */
  private class ViewCycleTab extends JPanel
  {
    private EnumCheckBoxPanel _breakpointsPanel;

    public ViewCycleTab()
    {
      setLayout(new BorderLayout());
      _breakpointsPanel = new EnumCheckBoxPanel(ViewCycle.Phase.class);
      JScrollPane scroll = new JScrollPane(_breakpointsPanel);
      add(scroll, BorderLayout.CENTER);
      _breakpointsPanel.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          commitMiscellaneousPredicates();
        }
      });
    }

    public void refresh()
    {
      Set selected = new HashSet();
      Iterator it = _state.getBreakpointConfiguration().getMiscellaneousPredicates().iterator();
      while (it.hasNext())
      {
        BreakpointPredicate predicate = (BreakpointPredicate) it.next();
        if (predicate instanceof ViewPhaseBreakpointPredicate)
        {
          ViewPhaseBreakpointPredicate p = (ViewPhaseBreakpointPredicate) predicate;
          selected.add(p.getPhase());
        }
      }
      _breakpointsPanel.setSelected(selected);
    }

    public void addPredicates(List miscellaneousPredicates)
    {
      Set selected = _breakpointsPanel.getSelected();
      Iterator it = selected.iterator();
      while (it.hasNext())
      {
        ViewCycle.Phase phase = (ViewCycle.Phase) it.next();
        miscellaneousPredicates.add(new ViewPhaseBreakpointPredicate(phase));
      }
    }
  }

  /**
   * Same scheme as ViewCycleTab, using FormCycle.Phase and FormPhaseBreakpointPredicate.
   */
  private class FormCycleTab extends JPanel
  {
    private EnumCheckBoxPanel _breakpointsPanel;

    public FormCycleTab()
    {
      setLayout(new BorderLayout());
      _breakpointsPanel = new EnumCheckBoxPanel(FormCycle.Phase.class);
      JScrollPane scroll = new JScrollPane(_breakpointsPanel);
      add(scroll, BorderLayout.CENTER);
      _breakpointsPanel.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          commitMiscellaneousPredicates();
        }
      });
    }

    public void refresh()
    {
      Set selected = new HashSet();
      Iterator it = _state.getBreakpointConfiguration().getMiscellaneousPredicates().iterator();
      while (it.hasNext())
      {
        BreakpointPredicate predicate = (BreakpointPredicate) it.next();
        if (predicate instanceof FormPhaseBreakpointPredicate)
        {
          FormPhaseBreakpointPredicate p = (FormPhaseBreakpointPredicate) predicate;
          selected.add(p.getPhase());
        }
      }
      _breakpointsPanel.setSelected(selected);
    }

    public void addPredicates(List miscellaneousPredicates)
    {
      Set selected = _breakpointsPanel.getSelected();
      Iterator it = selected.iterator();
      while (it.hasNext())
      {
        FormCycle.Phase phase = (FormCycle.Phase) it.next();
        miscellaneousPredicates.add(new FormPhaseBreakpointPredicate(phase));
      }
    }
  }

  /**
   * Shared by all tabs for reading and writing the configuration, and left out of serialization.
   */
  private transient State _state;
  private GlobalTab _globalTab;
  private ViewCycleTab _viewCycleTab;
  private FormCycleTab _formCycleTab;
  private SourceTab _sourceTab;
  public static final String code_id =
  "$Id: BreakpointsPanel.java,v 1.9 2008/11/05 21:56:27 devuser Exp $";
}
