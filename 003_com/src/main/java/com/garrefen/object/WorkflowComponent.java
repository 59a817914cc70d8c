/*
 * Abstract base for the parts of a workflow definition, holding the name, source location, parent
 * link and annotation list that they share. parseCommonAttributes and addCommonAttributes read and
 * write the location attribute for subclasses' XML code, and serializeAnnotations writes each
 * annotation through XmlObjectFactory. The cached location and the filtered value are transient,
 * and none of these methods writes them.
 */
package com.garrefen.object;

import com.sun.idm.debugger.common.Location;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.profiler.common.Profilable;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.util.List;

import org.w3c.dom.Element;

public abstract class WorkflowComponent extends AbstractXmlObject
                                        implements Profilable, Annotatable {
    
    public static final String code_id = "$Id: WorkflowComponent.java,v 1.10 2008/11/05 21:58:49 devuser Exp $";
    
    //////////////////////////////////////////////////////////////////////
    //  
    // Members
    //
    //////////////////////////////////////////////////////////////////////

    String _name;
    /**
     * Source location taken from the element during parsing, or set directly; null when neither
     * has happened.
     */
    ObjectLocation _location;
    /**
     * Link up the component tree; this class only stores it, through setParentComponent.
     */
    private WorkflowComponent _parentComponent;
    private List<Annotation> _annotations;

    //////////////////////////////////////////////////////////////////////
    //
    // Phantom fields
    //
    //////////////////////////////////////////////////////////////////////
    
    // Transient state, not serialized.

    private transient Location _cachedLocation;
    /**
     * Held as a plain Object; this class only stores and returns it.
     */
    private transient Object _filteredBoolean;
    
    //////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////

    public WorkflowComponent()
    {
        super();
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////

    public void setName(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public void setLocation(Location location)
    {
        // Accepts any Location but casts it, so a Location that is not an ObjectLocation throws
        // ClassCastException; null passes through.
        _location = (ObjectLocation) location;
    }

    public Location getLocation()
    {
        return _location;
    }
    
    public void setCachedLocation(Location cachedLocation) {
        _cachedLocation = cachedLocation;
    }

    public Location getCachedLocation() {
        return _cachedLocation;
    }

    public void setFilteredBoolean(Object filteredBoolean) {
        _filteredBoolean = filteredBoolean;
    }

    public Object getFilteredBoolean() {
        return _filteredBoolean;
    }
    
    /**
     * Returns the parent workflow component.
     */
    public WorkflowComponent getParentComponent() {
        return _parentComponent;
    }

    /**
     * Sets the parent workflow component.
     */
    public void setParentComponent(WorkflowComponent parentComponent) {
        this._parentComponent = parentComponent;
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Annotatable API 
    //
    //////////////////////////////////////////////////////////////////////////

    public List<Annotation> getAnnotations() {
        return _annotations;
    }
    
    /**
     * An empty list counts as having no annotations.
     */
    public boolean hasAnnotations() {
        return ( (_annotations != null) && (_annotations.size() > 0) );
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setAnnotations(List<Annotation> annotations) {
        this._annotations = annotations;
    }

    /**
     * Writes annotations in list order and writes nothing when the list is null.
     */
    protected final void serializeAnnotations(StringBuffer xml, int indent) {
        if (_annotations != null) {
            for(Annotation a : _annotations) {
                XmlObjectFactory.toXml(xml, indent, a);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Serialization
    //
    //////////////////////////////////////////////////////////////////////

    protected void addCommonAttributes(StringBuffer xml)
    {
        // No location attribute is written unless a location was parsed or set.
        if ( _location != null) {
            _location.addLocationAttribute(xml);
        }
    }

    protected void parseCommonAttributes(Element element)
        throws GarrefenException
    {
        // Replaces any location set earlier with the one derived from this element.
        _location = ObjectLocation.forElement(element);
    }

}
