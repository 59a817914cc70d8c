/*
 * Keeps the debugger client's breakpoint settings: a map from source ID to a sorted set of enabled
 * line numbers, plus a list of other BreakpointPredicate objects. Lines are stored as entered.
 * They are snapped to the nearest valid breakpoint line only when a LineNumberView is built, which
 * happens in buildLineNumberViewMapping, cleanup and makeBreakpointPredicate. A valid line is one
 * carrying at least one object location whose Locatable is a potential breakpoint. Public mutators
 * fire a change event through the attached State, and sources are looked up through it, so
 * setState must come before those calls. The settings round-trip through XML via toXml and the
 * Element constructor.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.LineNumberMapping;
import com.sun.idm.debugger.common.BreakpointPredicate;
import com.sun.idm.debugger.common.Locatable;
import com.sun.idm.debugger.common.LocatableUtil;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.debugger.common.ObjectLocationBreakpointPredicate;
import com.sun.idm.debugger.common.ObjectTypeAndName;
import com.sun.idm.debugger.common.OrBreakpointPredicate;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Encapsulates the current configuration of breakpoints for the currently 
 * loaded sources.
 *
 */
public class BreakpointConfiguration extends com.garrefen.util.AbstractXmlObject {
    
    public static final String code_id = "$Id: BreakpointConfiguration.java,v 1.14 2008/11/05 21:56:27 devuser Exp $";
    
    public static final String WORKSPACE_KEY = "BreakpointConfiguration";
    
    /**
     * Null until setState is called. It supplies the source manager and receives change events.
     */
    private State _state;
    
    /**
     * One source's breakpoint lines. The enabled set is already rounded to valid lines, and both
     * sets are sorted TreeSets when built by buildLineNumberView.
     */
    public static class LineNumberView {
        private Set _enabledBreakpointLines;
        private Set _validBreakpointLines;
        
        private LineNumberView(Set enabledBreakpointLines, Set validBreakpointLines) {
            _enabledBreakpointLines = enabledBreakpointLines;
            _validBreakpointLines = validBreakpointLines;
        }
        
        public Set getEnabledBreakpointLines() {
            return _enabledBreakpointLines;
        }
        public Set getValidBreakpointLines() {
            return _validBreakpointLines;
        }
    }
    
    //
    // ivars
    //
    
    // Map of ObjectTypeAndName source ID to line number objects
    private Map _sourceIDToEnabledLines = new HashMap();
    
    // List of (non-line-based) BreakpointPredicate objects.
    private List _miscellaneousPredicates = new ArrayList();
    
    /**
     * Construction
     */
    public BreakpointConfiguration() {
    }
    
    /**
     * Parsing adds lines with addLineInternal, which fires no event, so it works before setState
     * has attached a State.
     */
    public BreakpointConfiguration(org.w3c.dom.Element element) throws GarrefenException {
        parseXml(element);
    }
    
    /**
     * Get the SourceIDs for which breakpoints are enabled       
     */
    public Collection getSourceIDs() {
        // Live key-set view: removing from it removes that source's lines from the configuration.
        return _sourceIDToEnabledLines.keySet();
    }
    
    /**
     * Only the outer map is read-only; the per-source line sets inside are the stored, mutable
     * ones.
     */
    public Map getSourceIDToEnabledLines() {
        return Collections.unmodifiableMap(_sourceIDToEnabledLines);
    }
    
    /**
     * Called by state to hook this up to the state
     */
    public void setState(State state) {
        _state = state;
    }
    
    /**
     * The given map is stored without copying, so later changes by the caller show through. Null
     * becomes an empty map.
     */
    public void setSourceIDToEnabledLines(Map map) {
        if (map == null) {
            map = new HashMap();
        }
        _sourceIDToEnabledLines = map;
        
        fireConfigurationChanged();
    }
    
    /**
     * Returns a Map from ObjectTypeAndName (source IDs) to LineNumberView
     * objects for the given Source objects.
     */
    public Map buildLineNumberViewMapping(Collection sources) {
        // Needs no State, since only the given sources are consulted. Sources whose ID is
        // anonymous get no entry.
        Map rv = new HashMap();

        for (Iterator it = sources.iterator(); it.hasNext(); ) {
            Source source = (Source) it.next();
            
            ObjectTypeAndName sourceID = source.getSourceID();
            
            // Anonymous rules are skipped.
            if (ObjectLocation.isAnonymous(sourceID)) {
                continue;
            }
            
            LineNumberView lineNumberView = buildLineNumberView(source);
            
            rv.put(sourceID, lineNumberView);
        }
        
        return rv;
    }
    
    /**
     * Returns a list of the miscellaneous predicates (non-line-based predicates).
     */
    public List getMiscellaneousPredicates() {
        return Collections.unmodifiableList(_miscellaneousPredicates);
    }
    
    /**
     * The list is copied, so later edits to the caller's list do not affect this configuration.
     */
    public void setMiscellaneousPredicates(List preds) {
        if (preds == null) {
            _miscellaneousPredicates = new ArrayList();
        } else {
            _miscellaneousPredicates = new ArrayList(preds);
        }
        fireConfigurationChanged();
    }

    /**
     * Add a breakpoint on the given line of a source.
     */
    public void addLine(ObjectTypeAndName sourceID, int line) {
        // An event fires only when the line was not already enabled; adding a duplicate is silent.
        boolean changed = addLineInternal(sourceID, line);
        if (changed) {
            fireConfigurationChanged();
        }
    }

    private boolean addLineInternal(ObjectTypeAndName sourceID, int line) {
        Set lines = (Set) _sourceIDToEnabledLines.get(sourceID);
        if (lines == null) {
           // A TreeSet keeps each source's lines in ascending order, and toXml writes them in that
           // order.
           lines = new TreeSet();
           _sourceIDToEnabledLines.put(sourceID, lines);
        }
        
        boolean changed = lines.add(new Integer(line));
        return changed;
    }
    
    /**
     * Unknown sources and absent lines are no-ops with no event. Removing the last line also
     * removes the source's key.
     */
    public void removeLine(ObjectTypeAndName sourceID, int line) {
        Set lines = (Set) _sourceIDToEnabledLines.get(sourceID);
        if (lines != null) {
            boolean changed = lines.remove(new Integer(line));
            if (lines.size() == 0) {
                // Keep our Map as small as possible
                _sourceIDToEnabledLines.remove(sourceID);
            }
            
            if (changed) {
                fireConfigurationChanged();
            }
        }
    }
    
    /**
     * Add breakpoints for the given object locations.
     */
    public void addObjectLocationPredicates(Collection predicates) {
        // Each predicate's object location is mapped to a line in its source; -1 means no line,
        // and that predicate is skipped. At most one event fires for the whole batch.
        boolean changed = false;
        for (Iterator it = predicates.iterator(); it.hasNext(); ) {
            ObjectLocationBreakpointPredicate bp = (ObjectLocationBreakpointPredicate) it.next();
            
            ObjectLocation ol = bp.getObjectLocation();
            ObjectTypeAndName sourceID = ol.getObjectTypeAndName();
            
            Source source = _state.getSourceManager().getSource(sourceID);
            int line = source.getLineNumberMapping().getLineForObjectLocation(ol);
            if (line != -1) {
                if (addLineInternal(sourceID, line)) {
                    changed = true;
                }
            }
        }
        
        if (changed) {
            fireConfigurationChanged();
        }
    }
    
    /**
     * Do a sanity cleanup to keep things as tidy as possible: enabled lines of
     * loaded sources are rounded to valid breakpoint lines and sources left with
     * none are dropped; sources in error keep their lines unchanged.
     */
    public void cleanup() {
        // A new map is built and swapped in rather than changing the map being iterated.
        Map temp = new HashMap();
        for (Iterator it = _sourceIDToEnabledLines.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            
            ObjectTypeAndName sourceID = (ObjectTypeAndName) entry.getKey();
            Source source = _state.getSourceManager().getSource(sourceID);
            // Only loaded sources are rounded. For example, stored lines {14, 16} with valid lines
            // {10, 15} both round to 15 and collapse to {15}.
            if (!source.isError()) {
                LineNumberView lnv = buildLineNumberView(source);
                Set enabled = lnv.getEnabledBreakpointLines();
                // A source is dropped here only when rounding leaves nothing, which happens when
                // it has no valid breakpoint lines.
                if (enabled.size() > 0) {
                    temp.put(sourceID, enabled);
                }
            } else {
                temp.put(sourceID, entry.getValue());
            }
        }
        
        _sourceIDToEnabledLines = temp;
        
        fireConfigurationChanged();
    }
    
    /**
     * Returns a predicate that specifies whether breakpoints should be enabled.
     */
    public BreakpointPredicate makeBreakpointPredicate() {
        // Each rounded enabled line expands to one predicate per potential-breakpoint location on
        // it. The OR means a match on any predicate, line-based or miscellaneous, enables a break.
        List objectLocationPredicates = makeObjectLocationPredicates();
        
        List predicates = new ArrayList(objectLocationPredicates.size() + _miscellaneousPredicates.size());
        predicates.addAll(objectLocationPredicates);
        predicates.addAll(_miscellaneousPredicates);
        return new OrBreakpointPredicate(predicates);
    }

    /**
     * Breakpoints are only allowed on certain lines in the source.
     * Get them all.
     */
    private TreeSet getValidBreakpointLines(Source source) {
        // Lines from the mapping qualify only if predicatesForLine finds at least one potential
        // breakpoint on them.
        Collection validLines = source.getLineNumberMapping().getValidLines();
        TreeSet rv = new TreeSet();
        for (Iterator it = validLines.iterator(); it.hasNext(); ) {
            int line = ((Integer) it.next()).intValue();
            List predsForLine = predicatesForLine(source, line);
            if (predsForLine.size() > 0) {
                // Only a valid breakpoint line if we have some predicates for it
                rv.add(new Integer(line));
            }
        }
        return rv;
    }        
    
    /**
     * Line-based breakpoints can be placed anywhere.  Round each one to the nearest
     * line for which an actual breakpoint might go.
     * <p>Round each breakpoint to the nearest valid breakpoint line (valid line lines
     * are passed in in the first parameter).    Eliminate duplicates.</p>  
     *
     */
    private static Set roundToNearestValidLine(TreeSet validLines, Set enabledLines) {
        // Lines already valid are kept. Others go to the closer neighbouring valid line, and the
        // result set removes duplicates. For example, with valid {10, 20}: 17 becomes 20, 15 ties
        // and becomes 10, 5 becomes 10 and 25 becomes 20. If the valid set is empty, every line is
        // dropped.
        TreeSet rv = new TreeSet();
        
        for (Iterator it = enabledLines.iterator(); it.hasNext(); ) {        
            Integer val = (Integer) it.next();
            if (validLines.contains(val)) {
                rv.add(val);
            } else {
                // This may not be valid, so round it to the nearest valid line
                Integer previous = null;
                Integer next = null;
                
                // headSet excludes val, so this gives the largest valid line below it.
                SortedSet headSet = validLines.headSet(val);
                if (headSet.size() > 0) {
                    previous = (Integer) headSet.last();
                }
                
                // tailSet would include val, but val is known not to be in the set here, so
                // first() is the smallest valid line above it.
                SortedSet tailSet = validLines.tailSet(val);
                if (tailSet.size() > 0) {
                    next = (Integer) tailSet.first();
                }

                if (previous == null) {
                    if (next != null) {
                        rv.add(next);
                    }
                } else if (next == null) {
                    rv.add(previous);                    
                } else {
                    // The comparison is strict, so equal distances pick the earlier line.
                    if (next.intValue() - val.intValue() < val.intValue() - previous.intValue()) {
                        rv.add(next);
                    } else {
                        rv.add(previous);
                    }
                }
            }
        }
        
        return rv;
    }
    
    /**
     * Builds one ObjectLocationBreakpointPredicate per location on the line whose Locatable
     * qualifies as a potential breakpoint. A null location list gives an empty result.
     */
    private static List predicatesForLine(Source source, int line) {
        List rv = new ArrayList();
        LineNumberMapping mapping = source.getLineNumberMapping();
        List objectLocations = mapping.getObjectLocationsForLine(line);
        if (objectLocations != null) {
            for (Iterator it2 = objectLocations.iterator(); it2.hasNext(); ) {
                ObjectLocation location = (ObjectLocation) it2.next();    
                Locatable locatable = (Locatable) source.getObjectLocationMapping().get(location);
                if (LocatableUtil.isPotentialBreakpoint(locatable)) {
                    rv.add(new ObjectLocationBreakpointPredicate(location));
                }
            }
        }
        return rv;
    }
    
    private LineNumberView buildLineNumberView(Source source) {
        TreeSet validBreakpointLines = getValidBreakpointLines(source);
        // These are the stored, unrounded lines; a source with none yields an empty enabled set.
        Set enabledLines = (Set) _sourceIDToEnabledLines.get(source.getSourceID());
        if (enabledLines == null) {
            enabledLines = Collections.EMPTY_SET;
        }
        
        Set validEnabledLines = roundToNearestValidLine(validBreakpointLines, enabledLines);
        
        return new LineNumberView(validEnabledLines, validBreakpointLines);
    }
    
    private List makeObjectLocationPredicates() {
        List rv = new ArrayList();

        for (Iterator it = _sourceIDToEnabledLines.keySet().iterator(); it.hasNext(); ) {
            ObjectTypeAndName sourceID = (ObjectTypeAndName) it.next();
            
            Source source = _state.getSourceManager().getSource(sourceID);
            LineNumberView lnv = buildLineNumberView(source);
            for (Iterator it2 = lnv.getEnabledBreakpointLines().iterator(); it2.hasNext(); ) {
                int line = ((Integer) it2.next()).intValue();
                List preds = predicatesForLine(source, line);
                rv.addAll(preds);
            }
        }
        
        return rv;
    }

    /**
     * Every public mutator funnels through here, so _state must be set before any of them runs.
     */
    private void fireConfigurationChanged() {
        _state.fireStateChangedEvent(new State.ChangeEvent(this, State.EventType.BREAKPOINT_CONFIGURATION_CHANGED));        
    }

    // XmlObject interface methods and constants
    
    public static final String ELEMENT = "BreakpointConfiguration";
    
    private static final String ELEMENT_SOURCE_BREAKPOINT = "SourceBreakpoint";
    
    private static final String ATT_OBJECT_TYPE = "objectType";
    private static final String ATT_OBJECT_NAME = "objectName";
    private static final String ATT_LINE = "line";
    

    /** 
     * Parses the XML into a BreakpointConfiguration
     */
    private void parseXml(org.w3c.dom.Element element) throws GarrefenException {
        // Only direct children are examined; text and comment nodes are skipped.
        for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                org.w3c.dom.Element child = (org.w3c.dom.Element) n;
                String tag = child.getTagName();
                if (tag.equals(ELEMENT_SOURCE_BREAKPOINT)) {
                    String objectType = XmlUtil.getAttribute(child, ATT_OBJECT_TYPE);
                    String objectName = XmlUtil.getAttribute(child, ATT_OBJECT_NAME);
                    // SourceBreakpoint elements without objectName are ignored, while a missing
                    // objectType is passed on as is.
                    if (objectName != null) {
                        int line = XmlUtil.getIntAttribute(child, ATT_LINE);
                        addLineInternal(new ObjectTypeAndName(objectType, objectName), line);
                    }
                } else {
                    // Any other element is built by XmlObjectFactory and kept only if it is a
                    // BreakpointPredicate; anything else is dropped.
                    Object childObject = XmlObjectFactory.create(child);
                    if (childObject instanceof BreakpointPredicate) {
                        _miscellaneousPredicates.add(childObject);
                    }
                }
            }
        }
    }

        
    /**
     * Writes one self-closing SourceBreakpoint per stored, unrounded line, then each miscellaneous
     * predicate, all two spaces deeper than the wrapper. parseXml reads exactly this shape back.
     */
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        b.append(">\n");
        
        for (Iterator it = _sourceIDToEnabledLines.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
             
            ObjectTypeAndName sourceID = (ObjectTypeAndName) entry.getKey();
            Collection lines = (Collection) entry.getValue();
            
            for (Iterator it2 = lines.iterator(); it2.hasNext(); ) {
                int line = ((Integer) it2.next()).intValue();
                
                XmlUtil.addOpenStartTag(b, indent + 2, ELEMENT_SOURCE_BREAKPOINT);
                
                XmlUtil.addAttribute(b, ATT_OBJECT_TYPE, sourceID.getObjectType());
                XmlUtil.addAttribute(b, ATT_OBJECT_NAME, sourceID.getObjectName());
                
                XmlUtil.addAttribute(b, ATT_LINE, line);
                
                b.append("/>\n");
            }
        }

        for (Iterator it = _miscellaneousPredicates.iterator(); it.hasNext(); ) {
            BreakpointPredicate pred = (BreakpointPredicate) it.next();
            XmlObjectFactory.toXml(b, indent + 2, pred);
        }
        
        XmlUtil.addEndTag(b, indent, getElementName());
    }

    public String getElementName() {
        return ELEMENT;
    }
}
