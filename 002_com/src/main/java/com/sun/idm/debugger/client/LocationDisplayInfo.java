/*
 * Computes the label, icon, source and zero-based line number used to show a debugger location.
 * One constructor starts from a source ID and line: it maps the line back to its first object
 * location if one exists, and otherwise builds a plain "source, line" label. The other constructor
 * starts from a location directly. init handles object locations, view cycles and form cycles, and
 * falls back to String.valueOf for anything else. NULL is a shared instance with line -1 and all
 * other fields null.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.LineNumberMapping;
import com.sun.idm.debugger.common.FormCycle;
import com.sun.idm.debugger.common.Location;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.debugger.common.ObjectTypeAndName;
import com.sun.idm.debugger.common.ViewCycle;
import com.garrefen.expression.ExNode;
import com.garrefen.ui.editor.util.L10N;

import java.util.List;

import javax.swing.Icon;

public class LocationDisplayInfo {
    static public final String code_id = "$Id: LocationDisplayInfo.java,v 1.8 2008/11/05 21:56:27 devuser Exp $";
    
    /**
     * Zero-based; -1 means unknown and is shown as "line not available", while known lines are
     * shown plus one.
     */
    private int _lineNumber = -1;
    private String _displayName;
    private Icon _icon;
    private Source _source;
    
    public static final LocationDisplayInfo NULL = new LocationDisplayInfo();
    
    private LocationDisplayInfo() {
    }

    public LocationDisplayInfo(SourceManager sourceManager, ObjectTypeAndName sourceID, int lineNumber) {
        Source source = sourceManager.getSource(sourceID);
        List/*<Location>*/ locations = source.getLineNumberMapping().getObjectLocationsForLine(lineNumber);
        if (locations != null && locations.size() > 0) {
            init(sourceManager, null, (Location) locations.get(0), false);
        } else {
            _lineNumber = lineNumber;
            _source = source;
            _icon = null;
            StringBuffer buf = new StringBuffer();
            buf.append(_source.getDisplayName());
            buf.append(", ");
            buf.append(L10N.localize("UI_DEBUGGER_STACK_PANEL_LINE_NUMBER",
                                     new Integer(_lineNumber + 1)));
            _displayName = buf.toString();
        }
    }
    
    public LocationDisplayInfo(SourceManager sourceManager, Object anonymousSource, Location location,
                               boolean hasChild) {
        init(sourceManager, anonymousSource, location, hasChild);
    }
    
    private void init(SourceManager sourceManager, Object anonymousSource, Location location, 
                      boolean hasChild) {
        if (location instanceof ObjectLocation) {
            ObjectLocation objectLocation = (ObjectLocation) location;
            // Named locations are resolved through the source manager. Anonymous ones get a fresh
            // Source wrapping anonymousSource only when one is supplied; otherwise _source stays
            // null, the line stays -1 and no icon is set.
            if (!ObjectLocation.isAnonymous(location)) {
                _source = sourceManager.getSource(objectLocation.getObjectTypeAndName());
            } else if (anonymousSource != null) {
                _source = new Source(objectLocation.getObjectTypeAndName(), anonymousSource);
            }

            String elementName = null;
            String nameAttribute = null;
            Object object = null;
            if (_source != null) {
                LineNumberMapping lineNumberMapping = _source.getLineNumberMapping();
                _lineNumber = lineNumberMapping.getLineForObjectLocation(objectLocation);
                elementName = lineNumberMapping.getElementNameForObjectLocation(objectLocation);
                nameAttribute = lineNumberMapping.getNameAttributeForObjectLocation(objectLocation);
                object = _source.getObjectLocationMapping().get(objectLocation);
                _icon = Icons.getStackIconForObject(object);
            }

            StringBuffer buf = new StringBuffer();
            boolean supressBeginEnd = false;
            // For expression nodes, or objects with no stack icon, a known element name is shown
            // as a tag: "<ref>" at begin and "</ref>" at end. The begin/end word added later is
            // then suppressed because the tag already conveys it.
            if ((object instanceof ExNode || _icon == null) && elementName != null) {
                supressBeginEnd = true;
                if (location.isBegin()) {
                    buf.append("<");
                } else {
                    buf.append("</");
                }
                buf.append(elementName);
                buf.append(">");
            }

            if (!(object instanceof ExNode) && nameAttribute != null) {
                if (buf.length() > 0) {
                    buf.append(" ");
                }
                buf.append(nameAttribute);
            }
            buf.append(" (");
            if (_source != null) {
                buf.append(_source.getDisplayName());
            } else {
                // Without a resolved source, the object name carried by the location stands in for
                // the display name.
                buf.append(objectLocation.getObjectName());
            }
            buf.append(", ");
            if (_lineNumber == -1) {
                buf.append(L10N.localize("UI_DEBUGGER_STACK_PANEL_LINE_NOT_AVAILABLE"));
            } else {
                buf.append(L10N.localize("UI_DEBUGGER_STACK_PANEL_LINE_NUMBER",
                                         new Integer(_lineNumber + 1)));
            }
            buf.append(")");
            if (!supressBeginEnd) {
                buf.append(" ");
                if (location.isBegin()) {
                    buf.append(L10N.localize("UI_DEBUGGER_STACK_PANEL_BEGIN"));
                } else {
                    buf.append(L10N.localize("UI_DEBUGGER_STACK_PANEL_END"));
                }
            }
            _displayName = buf.toString();
        } else if (location instanceof ViewCycle) {
            ViewCycle viewCycle = (ViewCycle) location;
            ViewCycle.Phase phase = viewCycle.getPhase();
            String viewID = viewCycle.getViewID();
            String className = viewCycle.getClassName();
            String methodName = viewCycle.getMethodName();
            String msgKey;
            if (hasChild) {
                msgKey = phase.getDisplayName();
            } else if (location.isBegin()) {
                msgKey = phase.getPreDisplayName();
            } else {
                msgKey = phase.getPostDisplayName();
            }
            String msg = L10N.localize(msgKey);
            if (viewID != null) {
                msg += " (" + viewID + ")";
            }
            if (className != null) {
                msg += ", method=" + className + "." + methodName;
            }
            _icon = Icons.getStackIconForObject(viewCycle);
            _displayName = msg;
        } else if (location instanceof FormCycle) {
            FormCycle formCycle = (FormCycle) location;
            FormCycle.Phase phase = formCycle.getPhase();
            int iteration = formCycle.getIterationNumber();
            String msgKey;
            if (hasChild) {
                msgKey = phase.getDisplayName();
            } else if (location.isBegin()) {
                msgKey = phase.getPreDisplayName();
            } else {
                msgKey = phase.getPostDisplayName();
            }
            String msg = L10N.localize(msgKey);
            if (iteration != -1) {
                msg += ", iteration=" + iteration;
            }
            _icon = Icons.getStackIconForObject(formCycle);
            _displayName = msg;
        } else {
            // Unrecognised locations get only their string form, keeping a null icon, a null
            // source and line -1.
            _displayName = String.valueOf(location);
        }
    }
    
    public int getLineNumber() {
        return _lineNumber;
    }

    public Source getSource() {
        return _source;
    }

    public String getDisplayName() {
        return _displayName;
    }
    
    public Icon getIcon() { 
        return _icon;    
    }
}
