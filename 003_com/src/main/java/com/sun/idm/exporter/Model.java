/*
 * Wraps an identity entity state model for export, exposing its id, name and type, export metadata
 * (queue id, cycle id and date, effective date, delete flag) and its attributes as plain Java
 * values. Writes go through setAttribute, which either updates an in-memory EntityModel or
 * rebuilds an EntityStateModelImpl, with each attribute object built by EntityModel.newAttribute
 * from a definition or guessed from the value. Reads go through getAttributeInternal, which
 * unwraps scalar, list, reference and bag attributes. The effective date, read from the model's
 * modification attribute or set to now, drives the time bucket and the sequence index. Equality
 * and hashing depend only on the id.
 */
package com.sun.idm.exporter;

import com.sun.idm.object.BagAttribute;
import com.sun.idm.object.EntityStateModel;
import com.sun.idm.object.IDMAttribute;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.object.ReferenceAttribute;
import com.sun.idm.object.ReferenceAttributeList;
import com.sun.idm.object.ReferenceBean;
import com.sun.idm.object.ScalarAttribute;
import com.sun.idm.object.ScalarAttributeList;
import com.sun.idm.object.impl.EntityStateModelImpl;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Type;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Model is a generic structure for exporting objects.
 *
 */
public class Model implements java.io.Serializable
{

public static final long serialVersionUID = -3590365142929845988L;

/**
 * Wrapped state that every attribute read and write goes through; it must be non-null for
 * getAttribute, dump and the constructors that take a model, and setAttribute may replace it with
 * a new instance.
 */
private EntityStateModel _model;
private String 		_queueId;
/**
 * Set by setIdmId and preferred over the "id" attribute in getIdmId.
 */
private String       _id;
private long         _cycleId;
private Date         _cycleDate;
private String       _idmType;
/**
 * Source of both the time bucket and the sequence index; the constructors set it, and
 * setEffectiveDate may set it to null.
 */
private Date         _effectiveDate;
private boolean	  _isDelete;

public String getIdmId() {
    // The explicit id wins; otherwise the "id" attribute is cast to String, so a non-String value
    // raises ClassCastException, and a missing one raises Error when pedantic mode is on.
    if (_id != null) 
        return _id;
    return (String) getAttribute("id");
}

public String getIdmName() {
    return (String) getAttribute("name");
}

/**
 * Returns null whenever the model or its object class is null, even if a type was passed to the
 * constructor. The constructors and setIdmType() set _idmType; setIdmType() also writes the
 * "type" attribute.
 */
public String getIdmType() {
    if (_model == null) return null;
    if (_model.getObjectClass() == null) return null;
    return _idmType;
}
public Date getEffectiveDate() 
{
    return _effectiveDate;
	}
public boolean getIsDelete()
{
    return _isDelete;
}

public void setIdmId(String val) {
    _id = val;
    // Only an EntityModel also gets the "id" attribute; for any other wrapped model the id lives
    // only in _id.
    if ((_model != null) && (_model instanceof EntityModel))
        ((EntityModel)_model).addAttribute("id", val);
}

public void setIdmName(String val) {
    setAttribute("name", val);
}

public void setIdmType(String val) {
    // setAttribute runs first, so if it throws, _idmType keeps its old value.
    setAttribute("type", val);
    _idmType = val;
}

public void setEffectiveDate (Date t)
{
    _effectiveDate = t;
}

public void setIsDelete(boolean b) 
{
    _isDelete = b;
}

public void setQueueId(String s) { _queueId = s; }
public String getQueueId() { return _queueId; }

public void setCycleId( long l ) { _cycleId = l; }
public long getCycleId( ) { return _cycleId; }

public void setCycleDate( Date d ) { _cycleDate = d; }
public Date getCycleDate( ) { return _cycleDate; }


// Clears the low bits of the effective time, so all times within
// the same 2^17 milliseconds share the same bucket.

public String getTimeBucket()
{
    // With no effective date there is no bucket.
    if ( _effectiveDate == null ) return null;
    long    time = _effectiveDate.getTime();

    // Example: a time of 1,000,000 ms becomes 917504 (7 × 131072), as does every time from 917504
    // to 1,048,575.
    time &= BUCKET_TIME_MASK;
    return( Long.toString( time ) );
}

static final int        BUCKET_TIME_MASK_SHIFT = 17;
/**
 * Shifting Long.MIN_VALUE right by 46 is an arithmetic shift that copies the sign bit, so the top
 * 47 bits are set and the low 17 bits are clear.
 */
static final long       BUCKET_TIME_MASK = Long.MIN_VALUE >> (63 - BUCKET_TIME_MASK_SHIFT);

public Model()
{
    // The new EntityModel has no object class, and nothing here gives it one, so getIdmType
    // returns null for this model even after setIdmType.
    _model = new EntityModel();
    _effectiveDate = new Date();
    _idmType = null;
}

public Model( EntityStateModel model, String poType )
{
    // _model must be assigned before the effective date is read, because that read goes through
    // _model; a null model raises NullPointerException there.
    _model = model;
    _effectiveDate = getEffectiveDateFromModel();
    _idmType = poType;
}

public Model( EntityStateModel model, 
              Type     poType )
{
    _model = model;
    _effectiveDate = getEffectiveDateFromModel();
    _idmType = poType != null ? poType.getName() : null;
}

private Date getEffectiveDateFromModel()
{
    // The read is non-pedantic, so a missing modification attribute yields null instead of an
    // Error.
    Object obj = getAttributeInternal(getSequenceAttribute().getName(), false);
    if ((obj != null) && (obj instanceof Date)) {
	Date d = (Date)obj;
	// A zero epoch time counts as unset and falls back to the current time, as does any non-Date
	// value.
	if (d.getTime() != 0)
	    return d;
    }
    return new Date();
}

public boolean equals( Object o ) 
{
    if ( o == null ) return( false );

    if ( !( o instanceof Model ) )
        return( false );
    Model m = (Model) o;

    // Check id
    String id = getIdmId();
    // Only a non-null id that matches counts, so a model without an id is never equal to any
    // model.
    if ( id != null && id.equals(m.getIdmId()) )
        return( true );

    return( false );

}

public int hashCode()
{
    String id = getIdmId();
    // Equal models share an id, so they hash alike; every model without an id hashes to 0.
    return( id == null ? 0 : id.hashCode() );
}

public String toString()
{
    // Gives for example "null:42" when no type is available.
    return( getIdmType() + ":" + getIdmId() );
}

protected String getIdOrName( ObjectRef ref )
{
    if ( ref == null )
        return( null );

    // The id is preferred; the name is used only when the id is null.
    if ( ref.getId() != null )
        return( ref.getId() );

    return( ref.getName() );
}


public Map<String, Object> getModelSchema( )
{
    // A new map is built on each call, so callers may change it; each value is a catalog Message
    // that describes one field.
    Map<String, Object> schema = new HashMap<>();
    schema.put( "idmId", new Message( "MODEL_IDM_ID" ) ); 
    schema.put( "idmName", new Message( "MODEL_IDM_NAME" ) ); 
    schema.put( "idmType", new Message( "MODEL_IDM_TYPE" ) ); 
    return( schema );
}

public String getModelName( )
{
    return getIdmType();
}

protected String toString( Object obj )
{
    if ( obj == null )
        return( null );
    if ( obj instanceof Calendar ) {
        // A Calendar is rendered through its Date, not through its own toString.
        return ( (Calendar) obj ).getTime().toString();
    }
    return( obj.toString() );
}

public Type getIdmPollType()
{
    return( null );
}

//////// sequence stuff

public Attribute    getSequenceAttribute()
{
    // getEffectiveDateFromModel reads the attribute with this name at construction.
    return Attribute.REPO_MOD;
}

public String       getSequenceIndex()
{
    // Formats the effective date in JDBC timestamp form (date, time and fractional seconds); a
    // null effective date raises NullPointerException.
    Timestamp   ts = new Timestamp( getEffectiveDate().getTime() );
    return ts.toString();
}

public void setAttribute(String name, Object val) {
    // An EntityModel is changed in place, and a later value replaces an earlier one of the same
    // name.
    if ((_model != null) && (_model instanceof EntityModel)) {
        ((EntityModel)_model).addAttribute(name, val);
    } else if ((_model != null) && (_model instanceof EntityStateModelImpl)) {
        // An EntityStateModelImpl is not changed in place: its attributes are copied, the new one
        // is appended, and a new instance replaces _model.
        List newAttrs = new ArrayList(_model.getAttributes());
        IDMObjectClass oc = _model.getObjectClass();
        IDMObjectClassAttribute ocAttr = oc.getObjectClassAttribute(name);
        // With no definition the kind is guessed from the value; with a hidden definition the
        // value is dropped, yet the model is still rebuilt.
        if (ocAttr == null) {
            newAttrs.add(EntityModel.newAttribute(name, val, null, null));
        } else if (ocAttr.isVisible()) {
            newAttrs.add(EntityModel.newAttribute(name, val, oc, ocAttr));
        }
        _model = new EntityStateModelImpl(oc, newAttrs);
    } else {
        // Any other model type raises Error; a null _model raises NullPointerException while the
        // message is built.
        throw new Error("Model.setAttribute() not implemented for "
                       + _model.getClass().getName());
    }

}

/**
 * When true, reads of missing or unrecognized attributes print a dump and raise Error instead of
 * returning null.
 */
private boolean _pedantic = false;

void setPedantic(boolean state) {
    _pedantic = state;
}

public Object getAttribute(String name) {
    return getAttributeInternal(name, _pedantic);
}

private String myType(Object o) {
    if (o == null) {
        return "[]";
    }
    return "[" + o.getClass().getName() + "]";
}

private Object getAttributeInternal(String name, boolean throwOnError) {
    // A missing attribute gives null, which falls through to the last branch.
    com.sun.idm.object.Attribute attr = _model.getAttribute(name);

    // Each list interface is tested before its single-valued one, so a class that implements both
    // is read as a list.
    if (attr instanceof ScalarAttributeList) {
        ScalarAttributeList lattr = (ScalarAttributeList)attr;
        return lattr.getValues();
    } else if (attr instanceof ReferenceAttribute) {
        ReferenceAttribute rattr = (ReferenceAttribute)attr;
        return rattr.getReference();
    } else if (attr instanceof ReferenceAttributeList) {
        ReferenceAttributeList lattr = (ReferenceAttributeList)attr;
        return lattr.getReferences();
    } else if (attr instanceof ScalarAttribute) {
        ScalarAttribute sattr = (ScalarAttribute)attr;
        return sattr.getValue();
    } else  if (attr instanceof BagAttribute) {
        BagAttribute battr = (BagAttribute)attr;
            // Example: a bag {a:[x], b:[x,y]} becomes {a:x, b:[x,y]}; single-value lists are
            // unwrapped, while empty or null lists are kept as they are.
            Map values = new HashMap();
            List<String> names = battr.getAttributeNames();
            for (String aname : names) {
                List vals = battr.getValues(aname);
                if (vals != null && vals.size() == 1) {
                    values.put(aname, vals.get(0));
                } else {
                    values.put(aname, vals);
                }
            }
        return values;
    } else {
        // The name and the full dump are printed before the Error, to show the context.
        if (throwOnError) {
            System.out.println("unexpected attribute type "
                               + myType(attr)
                               + " for attr "
                               + name);
            System.out.println(dump());
            throw new Error("unexpected attribute type "
                            + myType(attr)
                            + " for "
                            + attr);
        }
        // In lenient mode, missing and unrecognized attributes both read as null.
        return null;
    }
}

protected void append( StringBuffer buf, String key, Object val )
{
    if ( buf == null ) return;

    // Each entry is written as "key=value, " with a trailing separator; a null value leaves the
    // part after "=" empty.
    buf.append( key );
    buf.append( "=" );
    if ( val != null ) buf.append( val.toString() );
    buf.append( ", " );
}

protected void getFields( StringBuffer buf )
{
    // The order follows the wrapped model's name list, and each value is read with the current
    // pedantic setting.
    List<String> names = _model.getAttributeNames();
    for (String name : names) {
        com.sun.idm.object.Attribute attr = _model.getAttribute(name);
        attr.getDefinition();
        Object val = getAttributeInternal(name, _pedantic);
        append( buf, name, val);
    }
}

public List<String> getAttributeNames() {
    if (_model == null) {
        return null;
    }
    return _model.getAttributeNames();
}

public String dump()
{
    // Produces text such as "{Model=User, id=42, name=jdoe, }".
    StringBuffer    buf = new StringBuffer();

    buf.append( "{" );
    append( buf, "Model", getModelName() );

    getFields( buf );

    buf.append( "}" );
    return( buf.toString() );
}

/**
 * Attribute definition that carries only a name, a syntax and a multi-valued flag; it is always
 * visible and never extended, summary or queryable, and it has no display name, description or
 * referenced class.
 */
public static class AttrDef
    implements IDMObjectClassAttribute, java.io.Serializable
{
    public static final long serialVersionUID = -8128400803984815440L;
    private String _name;
    private IDMAttribute.Syntax _syntax;
    private boolean  _multiValued;

    public AttrDef(String name, IDMAttribute.Syntax syntax)
    {
        _name = name;
        _syntax = syntax;
        _multiValued = false;
    }

    public AttrDef(String name, IDMAttribute.Syntax syntax, boolean multiValued)
    {
        _name = name;
        _syntax = syntax;
        _multiValued = multiValued;
    }

    public String getName() { return(_name); }
    public boolean isExtended() { return false; }
    public boolean isVisible() { return true; }
    public IDMAttribute.Syntax getSyntax() { return _syntax; }
    public boolean isMultiValued() { return _multiValued; }
    public boolean isSummary() { return false; }
    public boolean isQueryable() { return false; }
    public IDMObjectClass getReferencedObjectClass() { return null; }
    public String getDisplayName() { return null; }
    public String getDescription() { return null; }
    public String getIntroduced() { return null; }
    public String getDeprecated() { return null; }
    public com.sun.idm.object.Attribute createAttribute() {
        // The four scalar syntaxes all map to ScalarAttr; the multi-valued flag is ignored here,
        // and an unknown syntax raises Error.
        switch (_syntax) {
        case BOOLEAN:   return new ScalarAttr(_name);
        case INT:       return new ScalarAttr(_name);
        case STRING:    return new ScalarAttr(_name);
        case DATE:      return new ScalarAttr(_name);
        case BAG:       return new BagAttr(_name);
        case REFERENCE: return new ReferenceAttr(_name);
        default: throw new Error("unknown AttributeDefinition.Type "
                                 + _syntax);
        }
    }
}
    
/**
 * Bag attribute kept as a map from sub-attribute name to a value or a list of values.
 */
static class BagAttr implements com.sun.idm.object.Attribute,
    BagAttribute, Serializable
{
    public static final long serialVersionUID = 7857134206551177199L;
    private String _name;
    private Map<String, Object> _val;
    BagAttr(String name) { _name = name; }
    BagAttr(String name, Map val) { _name = name; _val = val; }
    public List<String> getAttributeNames() {
        if (_val == null) {
            return Collections.unmodifiableList(new ArrayList<String>());
        }
        return Collections.unmodifiableList(new ArrayList<>(_val.keySet()));
    }
    public List<Object> getValues(String name) {
        // A bag with no map yields null, while a missing name in an existing map yields a
        // one-element list holding null.
        if (_val == null) return null;
        Object obj = _val.get(name);
        // A stored list is returned as is; a single value is wrapped in a new one-element list.
        if (obj instanceof List) return (List)obj;
        List list = new ArrayList();
        list.add(obj);
        return list;
    }
    public void setValues(String name, List values) {
        // The map is created on first write, so a bag built with only a name starts empty.
        if (_val == null) _val = new HashMap();
        _val.put(name, values);
    }
    public IDMObjectClassAttribute getDefinition() {
        return new AttrDef(_name, IDMAttribute.Syntax.BAG);
    }
}

/**
 * Single-valued attribute whose definition is inferred from the current value.
 */
static class ScalarAttr implements com.sun.idm.object.Attribute,
    ScalarAttribute, Serializable
{
    public static final long serialVersionUID = 8692545597468250496L;
    private String _name;
    private Object _val;
    ScalarAttr(String name) { _name = name; _val = null; }
    ScalarAttr(String name, Object val) { _name = name; _val = val; }
    public void setValue(Object v) {  _val = v;  }
    public Object getValue() {  return _val;  }
    public IDMObjectClassAttribute getDefinition() {
        // Example: Integer 5 gives INT and Boolean gives BOOLEAN; a null value gives no
        // definition, and any other type, Date included, is reported as STRING.
        if (_val == null) return null;
        if (_val instanceof Number)
            return new AttrDef(_name, IDMAttribute.Syntax.INT);
        if (_val instanceof Boolean)
            return new AttrDef(_name, IDMAttribute.Syntax.BOOLEAN);
        return new AttrDef(_name, IDMAttribute.Syntax.STRING);
    }
}

static class ScalarListAttr implements com.sun.idm.object.Attribute,
    ScalarAttributeList, Serializable
{
    public static final long serialVersionUID = -2170786668933239026L;
    private String _name;
    private List<Object> _val;
    ScalarListAttr(String name) { _name = name; _val = null; }
    ScalarListAttr(String name, List<Object> val) { _name = name; _val = val; }
    public void setValues(List v) {  _val = v;  }
    public List<Object> getValues() {  return _val;  }
    public IDMObjectClassAttribute getDefinition() {
        // Always reported as a multi-valued STRING, whatever the list holds.
        return new AttrDef(_name, IDMAttribute.Syntax.STRING, true);
    }
}

static class ReferenceAttr implements com.sun.idm.object.Attribute,
    ReferenceAttribute, Serializable 
{

    public static final long serialVersionUID = 610781402926142783L;

    private String _name;
    private ReferenceBean _referenceBean;

    ReferenceAttr(String name) { _name = name; }
    ReferenceAttr(String name, ReferenceBean val) {
        _name = name; _referenceBean = val; }
    public ReferenceBean getReference() {  return _referenceBean;  }
    public void setReference(ReferenceBean v) {  _referenceBean = v;  }
    public String getId() {
        // Null-safe: an empty reference has a null id.
        if (_referenceBean != null) return _referenceBean.getId();
        return null;
    }
    public IDMObjectClassAttribute getDefinition() {
        return new AttrDef(_name, IDMAttribute.Syntax.REFERENCE);
    }
}

static class ReferenceAttrList implements com.sun.idm.object.Attribute,
    ReferenceAttributeList, Serializable 
{
    public static final long serialVersionUID = 4980959409268334004L;
    private String _name;
    private List<ReferenceBean> _referenceBeans;
    ReferenceAttrList(String name) { _name = name; }
    ReferenceAttrList(String name, List<ReferenceBean> val) {
        _name = name;  
        _referenceBeans = val;
    }
    public List<ReferenceBean> getReferences() {
        return _referenceBeans;
    }
    public void setReferences(List<ReferenceBean> v) {  _referenceBeans = v;  }
    public IDMObjectClassAttribute getDefinition() {
        // Reported as a multi-valued REFERENCE definition.
        return new AttrDef(_name, IDMAttribute.Syntax.REFERENCE, true);
    }
}

/**
 * In-memory entity state, keyed by attribute name so that each name holds at most one attribute,
 * with definitions taken from an optional object class.
 */
public static class EntityModel implements EntityStateModel, Serializable {
    public static final long serialVersionUID = 2397955165133905724L;

    private Map<String, com.sun.idm.object.Attribute> _attrs = new HashMap<>();
    private IDMObjectClass _objectClass;
    /**
     * Definitions by attribute name; newAttribute uses them to choose the attribute kind.
     */
    private Map<String, IDMObjectClassAttribute> _attrDefs = new HashMap<>();

    public EntityModel() { }

    public EntityModel(IDMObjectClass oc, String id) {
        _objectClass = oc;
        // The id is added before the definitions are loaded, so it is built by guessing from the
        // value, and a warning is printed when oc is non-null.
        if (id != null) 
            addAttribute("id", id);
        if (_objectClass != null) {
            for (IDMObjectClassAttribute def : _objectClass.getObjectClassAttributes()) {
                _attrDefs.put(def.getName(), def);
            }
        }
    }

    public List<com.sun.idm.object.Attribute> getAttributes() {
        // Both listings are unmodifiable snapshots, in no particular order, since the backing map
        // is a HashMap.
        List<com.sun.idm.object.Attribute> attributes =
            new ArrayList<>(_attrs.values());
        return Collections.unmodifiableList(attributes);
    }

    public List<String> getAttributeNames() {
        return Collections.unmodifiableList(new ArrayList<>(_attrs.keySet()));
    }

    public com.sun.idm.object.Attribute getAttribute(String name) {
        return _attrs.get(name);
    }

    public void addAttribute(String name, Object val) {
        // The object class is passed so that an attribute with no definition can be named in the
        // warning.
        _attrs.put(name, newAttribute(name, val, _objectClass,
                                      _attrDefs.get(name)));
    }

    private String getObjectClassName() {
        if (_objectClass != null) {
            return _objectClass.getName();
        }
        return "";
    }

    static com.sun.idm.object.Attribute newAttribute(String name,
                                                     Object val,
                                                     IDMObjectClass oc,
                                                     IDMObjectClassAttribute def)
    {
        // A definition fixes the kind, and the value is cast to match it, so a value of the wrong
        // shape raises ClassCastException.
        if (def != null) {
            switch (def.getSyntax()) {
            case BOOLEAN:
            case INT:
            case STRING:
            case DATE:
                if (def.isMultiValued()) {
                    return new ScalarListAttr(name, (List)val);
                }
                return new ScalarAttr(name, val);
            case BAG:       return new BagAttr(name, (Map)val);
            case REFERENCE:
                if (def.isMultiValued()) {
                    return new ReferenceAttrList(name, (List)val);
                }
                return new ReferenceAttr(name, (ReferenceBean)val);
            default: throw new Error("unknown syntax " + def.getSyntax());
            }
        }

        // No definition: warn, then guess the attribute kind from the value

        if ((val != null)
            && !"xmlSize".equals(name)
            && !"cycleId".equals(name)
            && !"cycleDate".equals(name)
            && (oc != null)) {
            String ocname = (oc != null) ? oc.getName() : "";
            System.out.println("***WARNING*** EntityModel.newAttribute["
                               + val.getClass().getName() + "]: "
                               + ocname + "." + name
                               + " has no attribute definition");
        }
        // Guessing order: a ReferenceBean, then a Map, then a List, and anything else, null
        // included, becomes a ScalarAttr.
        if (val instanceof ReferenceBean) { return new ReferenceAttr(name, (ReferenceBean)val); }
        if (val instanceof Map) { return new BagAttr(name, (Map)val); }
        if (val instanceof List) {
            if (val != null) {
                List list = (List)val;
                // Only the first element is checked: a list starting with a ReferenceBean becomes
                // a reference list whatever follows it.
                if (list.size() > 0) {
                    Object obj = list.get(0);
                    if (obj instanceof ReferenceBean) {
                        return new ReferenceAttrList(name, (List)val);
                    }
                }
            }
            // Empty lists and lists of non-reference values become scalar lists.
            return new ScalarListAttr(name, (List)val);
        }
        return new ScalarAttr(name, val);
    }

    /**
     * The definitions are reloaded from the new class, so attributes added later are built
     * against its definitions.
     */
    public void setObjectClass(IDMObjectClass objectClass) {
        _objectClass = objectClass;
        // Clearing the map first ensures that no definition from the previous class is still used.
        _attrDefs.clear();
        if (_objectClass != null) {
            for (IDMObjectClassAttribute def : _objectClass.getObjectClassAttributes()) {
                _attrDefs.put(def.getName(), def);
            }
        }
    }

    public IDMObjectClass getObjectClass() {
        return _objectClass;
    }
}

} // end of Model
