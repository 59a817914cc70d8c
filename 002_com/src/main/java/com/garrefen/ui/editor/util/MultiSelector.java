package com.garrefen.ui.editor.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Provides a UI component that is used to select a subset of a set of available elements,
 * optionally keeping the selected elements in their given order.
 */
public class MultiSelector extends JPanel
{
    /** The CVS Id**/
    public static final String code_id = "$Id: MultiSelector.java,v 1.2 2008/11/05 21:57:19 devuser Exp $"; 

    String _availableTitle;
    List   _available;
    String _selectedTitle;
    List   _selected;
    boolean _ordered;
    JList _alist;
    JList _slist;

    /**
     * Constructs a multi selector that provides only the selection of elements, but not the ordering of elements, in the selected list.
     * @param available The elements available for selection.
     * @param selected The elements already selected.
     */
    public MultiSelector(List available, List selected)
    {
        // No titles are given for either list.
        this(null, available, null, selected, false);
    }

    /**
     * Constructs a multi selector that provides selection, and ordering if ordered is turned on, of elements in the selected list.
     * @param available The elements available for selection.
     * @param selected The elements already selected, and ordererd.
     * @param ordered Whether or not order is to be considered.
     */
    public MultiSelector(List available, List selected, boolean ordered)
    {
        this(null, available, null, selected, ordered);
    }
    
    /**
     * Constructs a multi selector that provides selection, and ordering if ordered is turned on, of elements in the selected list.
     * The elements to be shown in the available list are sorted in their natural order, using java.util.Collections.
     * @param avtitle The title for the available list.
     * @param available The elements available for selection.
     * @param seltitle The title for the selected list.
     * @param selected The elements already selected, and ordererd.
     * @param ordered Whether or not order is to be considered.
     */
    public MultiSelector(String avtitle, List available, String seltitle, List selected, boolean ordered)
    {
        _availableTitle = avtitle;
        // The lists are kept, not copied. Filling and sorting in init() change the caller's lists
        // in place.
        _available      = available;
        _selectedTitle  = seltitle;
        _selected       = selected;
        _ordered        = ordered;
        init();
    }
    
    private void init()
    {
        setLayout(new LinearLayout(2));

        // Ensure that both lists are assigned, and that the available list holds every selected element.
        validateLists();
        // Elements must be mutually comparable, or sorting throws ClassCastException. The selected
        // list keeps its given order only when ordered is on.
        Collections.sort(_available);
        if (!_ordered)
           Collections.sort(_selected);
        
        // Create lists.
        _alist = new JList(new Vector(_available));
        // The views get Vector copies, so later changes to the lists do not reach them.
        _slist = new JList(new Vector(_selected));
    }
    
    /**
     * If either list is null, instantiates.
     * Adds every element of the selected list that is not yet in the available list to the available list.
     */
    private void validateLists()
    {
        if (_available == null)
            _available = new ArrayList();
        if (_selected == null)
            _selected = new ArrayList();
        
        // Afterwards every selected element, matched by equals, is also in the available list.
        // Elements already present are not added twice.
        for (int i = 0; i < _selected.size(); i++)
        {
            Object o = _selected.get(i);
            if (!_available.contains(o))
                _available.add(o);
        }
    }
    
    public String getSelection()
    {
        return null;
    }
}
