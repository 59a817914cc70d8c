/*
 * Shows the debugger's open sources as tabs of XML editors and keeps them in step with the
 * debugger state. _sources, _sourceEditors and the tab pane are parallel lists: index i in each
 * refers to the same source, and every add or remove touches all three. A stack selection change
 * opens the selected source and may highlight the current line. A breakpoint configuration change
 * redraws the breakpoint icons in every editor. Clicking a breakpoint icon adds or removes that
 * line in the breakpoint configuration held by the state.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.JavaThread;
import com.sun.idm.debugger.common.JavaThreadExecutionState;
import com.sun.idm.debugger.common.ObjectTypeAndName;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.SourceEditor;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;

public class SourcesPanel extends JPanel
{
    public final static String code_id = "$Id: SourcesPanel.java,v 1.19 2008/11/05 21:56:27 devuser Exp $"; 

    /**
     * transient keeps the state out of the panel's serialized form.
     */
    private transient State _state;
    private List _sources = new ArrayList();
    private List _sourceEditors = new ArrayList();

    private JTabbedPane _sourceTabs;

    
    public SourcesPanel(State state)
    {
        _state = state;
        _state.addChangeListener(new State.ChangeListener()
        {
            public void stateChanged(State.ChangeEvent e)
            {
                if (e.getType() == State.EventType.STACK_SELECTION_CHANGED)
                {
                    refreshSelection();
                }
                else if (e.getType() == State.EventType.BREAKPOINT_CONFIGURATION_CHANGED)
                {
                    refreshBreakpointOrnaments();
                }
            }
        });
        
        _sourceTabs = new JTabbedPane();
        // Every mouse press on the tab pane goes to CloseMenuHandler, which acts only on
        // right-clicks that land on a tab.
        _sourceTabs.addMouseListener(new CloseMenuHandler());
        
        setBorder(new TitledBorder(L10N.localize("UI_DEBUGGER_SOURCES_PANEL_TITLE")));
        setLayout(new BorderLayout());
        add(_sourceTabs, BorderLayout.CENTER);
    }
    
    /**
     * Moves the single yellow highlight: all editors are cleared first. Then, if editor is at
     * least 0, the line is highlighted and scrolled to when it is at least 0, and the tab is
     * selected when showIt is true. Passing -1, -1, false only clears the highlights.
     */
    private void setCurrentPosition(int editor, int line, boolean showIt)
    {
        Iterator it = _sourceEditors.iterator();
        while (it.hasNext())
        {
            SourceEditor oldEditor = (SourceEditor)it.next();
            oldEditor.removeAllHighlights();
        }
        
        if (editor >= 0)
        {
            SourceEditor newEditor = (SourceEditor)_sourceEditors.get(editor);
            
            if (line >= 0)
            {
                newEditor.addHighlight(line, Color.yellow);
                newEditor.showLine(line);
            }
            
            if (showIt)
            {
                _sourceTabs.setSelectedIndex(editor);
            }
        }
    }
    
    private void refreshBreakpointOrnaments()
    {
        BreakpointConfiguration breakpointConfig = _state.getBreakpointConfiguration();
        // Built once for all open sources and then looked up by source ID; a source with no view
        // is left with no ornaments after clearOrnaments.
        Map lineNumberViewMapping = breakpointConfig.buildLineNumberViewMapping(_sources);
        
        for (int i = 0; i < _sources.size(); i++)
        {
            Source source = (Source)_sources.get(i);
            SourceEditor sourceEditor = (SourceEditor)_sourceEditors.get(i);
            sourceEditor.clearOrnaments();
            
            BreakpointConfiguration.LineNumberView lineNumberView = (BreakpointConfiguration.LineNumberView)lineNumberViewMapping.get(source.getSourceID());
            if (lineNumberView != null)
            {
                Set enabledLines = lineNumberView.getEnabledBreakpointLines();
                Set validLines = lineNumberView.getValidBreakpointLines();
                
                // Only valid breakpoint lines get an icon: lines in the enabled set get the
                // enabled icon, and the rest get the disabled icon, whose click adds the line.
                Iterator it = validLines.iterator();
                while (it.hasNext())
                {
                    Integer lineNumber = (Integer)it.next();
                    if (enabledLines.contains(lineNumber))
                    {
                        sourceEditor.addOrnament(new EnabledBreakpointOrnament(source.getSourceID(), lineNumber.intValue()));
                    }
                    else
                    {
                        sourceEditor.addOrnament(new DisabledBreakpointOrnament(source.getSourceID(), lineNumber.intValue()));
                    }
                }
            }
        }
    }
    
    private void refreshSelection()
    {
        // Clears old highlights first so no stale line stays highlighted when the new selection
        // has no source.
        setCurrentPosition(-1, -1, false);
        
        int lineNumber = _state.getSelectedDisplayInfo().getLineNumber();
        Source source = _state.getSelectedDisplayInfo().getSource();
        JavaThread thread = _state.getSelectedJavaThread();
        
        // A line is highlighted only when the selected thread is stopped at a breakpoint;
        // otherwise the source still opens, with -1 meaning no highlight.
        if (thread == null ||
            thread.getThreadExecutionState() != JavaThreadExecutionState.SUSPENDED_AT_BREAKPOINT)
        {
            lineNumber = -1;
        }
        
        if (source != null)
        {
            openSource(source, lineNumber);
        }
    }
    
    public void openSource(Source source, int line)
    {
        // Anonymous sources have their text reset each time they are opened, while named ones
        // reuse an open tab as it is.
        if (source.isAnonymous())
        {
            showAnonymousSource(source, line);
        }
        else
        {
            showNamedSource(source, line);
        }
    }

    /**
     * Matches by source ID rather than by object identity, so a fresh Source for an open ID finds
     * the existing tab; returns -1 when nothing matches.
     */
    private int findSourceIndex(Source source)
    {
        ObjectTypeAndName sourceID = source.getSourceID();
        
        for (int i = 0; i < _sources.size(); i++)
        {
            Source cur = (Source)_sources.get(i);
            if (sourceID.equals(cur.getSourceID()))
            {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Rebuilds every tab from the SourceManager. It remembers the selected source's ID and gathers
     * the named open IDs plus additionalSourceIDs, which may be null. It then removes all tabs,
     * reopens each ID in order and reselects the remembered ID if it came back. Anonymous sources
     * are not reopened, and an ID given twice yields one tab because showNamedSource reuses a
     * matching tab.
     */
    public void refreshOpenSources(List additionalSourceIDs)
    {
        setCurrentPosition(-1, -1, false);
        
        int selectedIndex = _sourceTabs.getSelectedIndex();
        ObjectTypeAndName selectedID = null;
        
        // getSelectedIndex returns -1 when there are no tabs, and this range check then leaves
        // selectedID null.
        if ((selectedIndex < _sources.size()) &&
            (selectedIndex >= 0))
        {
            Source source = (Source)_sources.get(selectedIndex);
            selectedID = source.getSourceID();
        }
        
        List reopenSourceIDs = getOpenSourceIDs();
        if (additionalSourceIDs != null)
        {
            reopenSourceIDs.addAll(additionalSourceIDs);
        }

        // Removing from the end shrinks all three parallel lists together without shifting any
        // remaining index.
        while (_sources.size() > 0)
        {
            _sources.remove(_sources.size()-1);
            _sourceEditors.remove(_sourceEditors.size()-1);
            _sourceTabs.removeTabAt(_sourceTabs.getTabCount()-1);
        }

        Iterator it = reopenSourceIDs.iterator();
        while (it.hasNext())
        {
            ObjectTypeAndName sourceID = (ObjectTypeAndName)it.next();
            // The manager may return a cached Source, so new content appears only if its cache was
            // cleared beforehand.
            Source source = _state.getSourceManager().getSource(sourceID);
            
            // Each reopened tab is selected as it is added, so the last one stays selected unless
            // the loop below finds the remembered ID.
            showNamedSource(source, -1);
        }
        
        if (selectedID != null)
        {
            for (int i = 0; i < _sources.size(); i++)
            {
                Source source = (Source)_sources.get(i);
                if (source.getSourceID().equals(selectedID))
                {
                    setCurrentPosition(i, -1, true);
                    break;
                }
            }
        }
    }
    
    /**
     * Skips anonymous sources, so the list holds only named source IDs, in tab order.
     */
    public List getOpenSourceIDs()
    {
        List rv = new ArrayList();
        
        Iterator it = _sources.iterator();
        while (it.hasNext())
        {
            Source source = (Source)it.next();
            
            if (!source.isAnonymous())
            {
                rv.add(source.getSourceID());
            }
        }
        
        return rv;
    }
    
    private void showNamedSource(Source source, int line)
    {
        // A new named source goes at the end of all three lists. Its text is set once, and
        // ornaments are recomputed for all tabs so its breakpoints show. An already open source
        // keeps its editor and existing text.
        int index = findSourceIndex(source);
        if (index == -1)
        {
            _sources.add(source);
            index = _sources.size() - 1;
            
            SourceEditor editor = new SourceEditor(2, false);
            _sourceEditors.add(editor);
            
            String name = source.getDisplayName();
            _sourceTabs.addTab(name, editor.getComponent());
            
            editor.setText(source.getDisplayXML());
            
            refreshBreakpointOrnaments();
        }
        
        setCurrentPosition(index, line, true);
    }
    
    /**
     * Unlike showNamedSource, this replaces the editor text even when the tab already exists, and
     * it builds no breakpoint ornaments.
     */
    private void showAnonymousSource(Source source, int line)
    {
        int index = findSourceIndex(source);
        SourceEditor editor = null;
        
        if (index == -1)
        {
            _sources.add(source);
            index = _sources.size() - 1;
    
            editor = new SourceEditor(2, false);
            _sourceEditors.add(editor);
            
            _sourceTabs.addTab(source.getDisplayName(), editor.getComponent());
        }
        else
        {
            editor = (SourceEditor)_sourceEditors.get(index);
        }
        
        editor.setText(source.getDisplayXML());
        
        setCurrentPosition(index, line, true);
    }
    
    /**
     * Removes the same index from the tab pane and both lists to keep them aligned; a negative
     * index, as when no tab is selected, does nothing.
     */
    private void closeSource(int tabIndex)
    {
        if (tabIndex >= 0)
        {
            _sourceTabs.removeTabAt(tabIndex);
            _sources.remove(tabIndex);
            _sourceEditors.remove(tabIndex);
        }
    }
    
    class CloseMenuHandler extends MouseInputAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            // Only a right-click on a tab opens the one-item close menu, shown at the click point.
            if (SwingUtil.isRightButton(e))
            {
                int index = SwingUtil.getTabIndex(_sourceTabs, e.getPoint());
                if (index >= 0)
                {
                    JPopupMenu menu = new JPopupMenu();
                    
                    JMenuItem item = new JMenuItem(L10N.localize("UI_DEBUGGER_SOURCES_PANEL_CLOSE_SOURCE"));
                    item.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // Closes the tab that is selected when the item is chosen, read from
                            // the tab pane at that moment rather than taken from the index found
                            // on the right-click.
                            closeSource(_sourceTabs.getSelectedIndex());
                        }
                    });
                    
                    menu.add(item);
                    
                    menu.show(_sourceTabs, e.getX(), e.getY());
                }
            }
        }
    }
    
    /**
     * Icon for a line with an enabled breakpoint; clicking it removes that line from the
     * breakpoint configuration.
     */
    private class EnabledBreakpointOrnament extends SourceEditor.Ornament
    {
        private ObjectTypeAndName _sourceID;
        
        public EnabledBreakpointOrnament(ObjectTypeAndName sourceID,
                                         int line)
        {
            super(Icons.getIcon(Icons.BREAKPOINT_ENABLED), line, null);
            _sourceID = sourceID;
        }
        
        public void doMouseClicked(MouseEvent e)
        {
            _state.getBreakpointConfiguration().removeLine(_sourceID, getLine());
        }
    }
    
    /**
     * Icon for a valid line not in the enabled set; clicking it adds that line to the breakpoint
     * configuration.
     */
    private class DisabledBreakpointOrnament extends SourceEditor.Ornament
    {
        private ObjectTypeAndName _sourceID;
        
        public DisabledBreakpointOrnament(ObjectTypeAndName sourceID,
                                         int line)
        {
            super(Icons.getIcon(Icons.BREAKPOINT_DISABLED), line, null);
            _sourceID = sourceID;
        }
        
        public void doMouseClicked(MouseEvent e)
        {
            _state.getBreakpointConfiguration().addLine(_sourceID, getLine());
        }
    }
}
