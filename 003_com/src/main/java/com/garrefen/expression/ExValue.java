package com.garrefen.expression;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Locale;

/**
 * ExValue holds one of the XPRESS data types.
 * <ul>
 * <li>String</li>
 * <li>Integer</li>
 * <li>Object (can be a Map or a List)</li>
 * </ul>
 */
public class ExValue {

    //////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////

    /** CVS ID */
    public static final String  code_id = "$Id: ExValue.java,v 1.5 2008/11/05 21:58:45 jsmith Exp $"; 

    /** Tracer */
    private static final Trace  TRACE   = TraceManager.getTrace(ExValue.class.getName());
    
    /** Storage type: String */
    public static final Class   STRING  = String.class;
    /** Storage type: Integer */
    public static final Class   INTEGER = Integer.class;
    /** Storage type: Object */
    public static final Class   OBJECT  = Object.class;
    
    /** Allocator-provided value, interned */
    public static final ExValue ZERO    = new ExValue(0);
    /** Allocator-provided value, interned */
    public static final ExValue ONE     = new ExValue(1);
    /** Allocator-provided value, interned */
    public static final ExValue MINUSONE= new ExValue(-1);
    
    //////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////    

    /** If non-null, this allocated value is okay to deallocate */
    private ExState     _owner;
    /** One of the supported types */
    private Class       _type;
    /** Storage for object */
    private Object      _object;
    /** Storage for int */
    private int         _int;
    /** Storage for string data. */
    private String      _string;
    /** Interned, ie, statically allocated */
    private boolean     _interned;
    /** Reference count */
    private int         _references;
    
    //////////////////////////////////////////////////////////////////////
    //
    // Initialization
    //
    //////////////////////////////////////////////////////////////////////    

    public ExValue() {
        // The creator holds the first reference; free() releases it.
        _references = 1;
    }

    public ExValue(Object o) {
        _references = 1;

        try {
            // The new value is not interned, so setObject cannot fail on that check here.
            setObject(o);
        }
        catch (GarrefenException e) {
    		;
        }
    }

    public ExValue(int n) {
        final String METHOD = "ExValue";

        // The int is set before the value is marked interned, because setInt would throw once
        // _interned is true. Every value built with this constructor, including ZERO, ONE and
        // MINUSONE, is read-only and ignored by free().
        _references = 1;
        try {
            setInt(n);
        }
        catch (GarrefenException e) {
        	TRACE.caught4(METHOD, e);
            ;
        }
        _interned = true;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Cleanup
    //
    //////////////////////////////////////////////////////////////////////    

    /**
     * Set the owner of this object. This enables the object to return
     * itself to the ExState pool when appropriate.
     */
    public void setOwner(ExState owner) {
        _owner = owner;
    }

    /**
     * Decrement the reference count by one, and if it goes to zero,
     * return this object to the ExState's object cache.
     */
    public void free() {
        // Interned values never change count. The value returns to the pool only when the count
        // reaches exactly zero and an owner is set; without an owner it is simply dropped.
        if (!_interned) {
            _references--;
            if ( (_references == 0) && (_owner != null)) {
                _owner.freeValue(this);
            }
        }
    }

    /**
     * Return a copy of the object that is OK to write to
     */
    public ExValue copy()
        throws GarrefenException {

        // The copy has one reference, no owner and no interning, so it never returns to a pool. An
        // object payload is shared, not cloned.
        ExValue neu = new ExValue();
        neu.setValue(this);

        return neu;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Access
    //
    //////////////////////////////////////////////////////////////////////    

    public void setInterned(boolean interned) {
        _interned = interned;
    }

    public boolean isInterned() {
        return _interned;
    }

    public int getReferences() {
        return _references;
    }

    public void setReferences(int references) {
        _references = references;
    }

    public void incReferences() {
        _references++;
    }

    /**
     * In-place modification is allowed only for the sole holder of a non-interned value.
     */
    public boolean isWritable() {
        return !_interned && (_references == 1);
    }

    public Class getType() {
        return _type;
    }

    public boolean isNull() {
        return _type == null;
    }

    public boolean isString() {
        return _type == STRING;
    }

    public boolean isInt() {
        return _type == INTEGER;
    }

    public boolean isObject() {
        return _type == OBJECT;
    }

    /**
     * Convenient method. See if the value can be treated as "true".
     */
    public boolean isTrue() {
        // Null is false, an int is true when non-zero, and a Boolean object gives its own value.
        // Any string, even "0" or "false", and any other object count as true.
        boolean b = false;

        if (_type != null) {
            if (_type == INTEGER) {
                b = _int != 0;
            }
            else if (_type == OBJECT) {
                if (_object instanceof Boolean) {
                    b = ((Boolean)_object).booleanValue();
                }
                else {
                    b = true;
                }
            }
            else {
                b = true;
            }
        }

        return b;
    }

    /**
     * Convert contents to string and return value.
     */
    public String getString(ExState state) {
        // The string form is cached until a setter clears it. For example, int 42 caches "42". A
        // Message is localized with the locale of the first call that fills the cache.
        if ( (_string == null) && (_type != null)) {
            if (_type == INTEGER) {
                _string = Integer.toString(_int);
            }
            else if (_type == OBJECT) {
                if (_object instanceof Message) {
                    Locale locale = (state != null) ? state.getLocale() : null;
                    _string = ((Message)_object).getMessage(locale);
                }
                else {
                    _string = _object.toString();
                }
            }
        }
        return _string;
    }

    // For calls without a state
    public String getString() {
        return getString(null);
    }

    /**
     * Get the value bound to this location as an integer.
     */
    public int getInt() {
        // Null and non-Integer objects give 0; strings go through Util.atoi.
        int ival = 0;

        if (_type != null) {
            if (_type == INTEGER) {
                ival = _int;
            }
            else if (_type == STRING) {
                ival = Util.atoi(_string);
            }
            else if ( (_type == OBJECT) && (_object instanceof Integer)) {
                Integer obj = (Integer)_object;
                ival = obj.intValue();
            }
        }

        return ival;
    }

    /**
     * Fetch the contents of this value as an object. If it was
     * stored as something other than an object, it will be converted
     * to an object.
     */
    public Object getObject() {
        // A boxed Integer is cached in _object until the next setter clears it.
        if (_object == null) {
            if (_type == INTEGER) {
                _object = new Integer(_int);
            }
            else if (_type == STRING) {
                _object = _string;
            }
        }
        return _object;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Update
    //
    //////////////////////////////////////////////////////////////////////    

    /**
     * Make sure the value isn't interned.
     */
    private void checkInterned()
        throws GarrefenException {

        if (_interned) {
            String msg = "Attempt to modify interned value.";
            throw new GarrefenException(msg);
        }
    }

    /**
     * Set the null value.
     */
    public void setNull()
        throws GarrefenException {

        checkInterned();
        // All storage fields are reset so a cached string or object from the previous type cannot
        // leak into later reads.
        _type = null;
        _object = null;
        _string = null;
        _int = 0;
    }

    /**
     * Set the stored contents to be a string. The passed in string
     * is reused. Null string values set the ExValue to null.
     */
    public void setString(String text)
        throws GarrefenException {
        
        checkInterned();
            
        if (text == null) {
            setNull();
        }
        else {
            _type = STRING;
            _object = null;
            _string = text;
            _int = 0;
        }
    }

    public void setInt(int ival)
        throws GarrefenException {
        
        checkInterned();
        
            // Clearing the cached object and string keeps getObject and getString consistent with
            // the new int.
            _type = INTEGER;
            _object = null;
            _string = null;
            _int = ival;
        }

    /**
     * Store an object, and if it's a string or integer, set the
     * value accordingly. Null object values are converted to a
     * null ExValue.
     */
    public void setObject(Object obj)
        throws GarrefenException {
        
        checkInterned();
        
        if (obj == null) {
            setNull();
        }
        else if (obj instanceof String) {
            // String and Integer are normalized, so an Integer 5 is stored as INTEGER 5, not as
            // OBJECT.
            setString( (String) obj);
        }
        else if (obj instanceof Integer) {
            setInt( ((Integer) obj).intValue());
        }
        else {
            _type = OBJECT;
            _object = obj;
            _string = null;
            _int = 0;
        }
    }

    /**
     * Set this value to be equal to the given argument.
     */
    public void setValue(ExValue src)
        throws GarrefenException {
        
        // Only the contents are copied, not the owner, the reference count or the interned flag.
        checkInterned();
        
        if (src == null) {
            setNull();
        }
        else {
            Class type = src.getType();
            if (type == null) {
                setNull();
            }
            else if (type == STRING) {
                setString(src.getString());
            }
            else if (type == INTEGER) {
                setInt(src.getInt());
            }
            else if (type == OBJECT) {
                setObject(src.getObject());
            }
            else {
                setNull();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Misc
    //
    //////////////////////////////////////////////////////////////////////    
    
    /**
     * Compare one object with another. Null is less than everything,
     * and otherwise string and integer are compared.
     */
    public int compare(ExValue other) {
        int status = 0;

        // A Java null counts the same as a null value: this compares greater unless it is null
        // too.
        if (other == null) {
            if (_type != null) {
                status = 1;
            }
        }
        else if (_type == STRING) {
            Class otherType = other.getType();
            if (otherType == null) {
                status = 1;
            }
            else {
                // Comparison is by string form, so "10" against int 9 compares "10" with "9" and
                // is negative.
                status = _string.compareTo(other.getString());
            }
        }
        else if (_type == INTEGER) {
            // The other value is read through getInt, so a string or non-Integer object is
            // converted first.
            int otherInt = other.getInt();
            if (other.isNull()) {
                status = 1;
            }
            else if (_int == otherInt) {
                status = 0;
            }
            else if (_int > otherInt) {
                status = 1;
            }
            else {
                status = -1;
            }
        }
        else if (_type == OBJECT) {
            // Objects support only equality: 0 or 1, never -1. Boolean true also equals the string
            // "true".
            if (_object instanceof Boolean) {
                Object otherval = other.getObject();
                if ( ( (otherval instanceof String) &&
                       otherval.equals(_object.toString())
                        ) || _object.equals(otherval)) {
                    status = 0;
                }
                else {
                    status = 1;
                }
            }
            else {
                if (_object.equals(other.getObject())) {
                    status = 0;
                }
                else {
                    status = 1;
                }
            }
        }
        else {
            // A null value compares less than any non-null value.
            if (!other.isNull()) {
                status = -1;
            }
        }
        return status;
    }

    /**
     * Similar to compare, but case insensitive.
     */
    public int compareNocase(ExValue other) {
        int status = 0;

        // Case is ignored only when this value is a string; every other type uses compare.
        if ( (_type == STRING) && (other != null)) {
            Class otherType = other.getType();
            if (otherType == null) {
                status = 1;
            }
            else {
                status = _string.compareToIgnoreCase(other.getString());
            }
        }
        else {
            status = compare(other);
        }
        return status;
    }

    /**
     * Convert this to a string and append to the buffer.
     */
    public void toString(StringBuffer buffer) {
        if (_type == null) {
            buffer.append("null");
        }
        else if (_type == STRING) {
            buffer.append(_string);
        }
        else if (_type == INTEGER) {
            buffer.append(_int);
        }
        else if (_type == OBJECT) {
            if (_object instanceof List) {
                traceList( (List) _object, buffer);
            }
            else {
                buffer.append(getString());
            }
        }
    }

    private void traceList(List list, StringBuffer buffer) {
        final int max = 10;

        // Lists of 10 or more elements print only their first 10 elements. For example, a
        // 12-element list prints 10 items and then the truncation marker.
        if (list.size() < max) {
            buffer.append(list.toString());
        }
        else {
            buffer.append("[");
            for (int i = 0; i < max; i++) {
                Object o = list.get(i);
                if (o == null) {
                    buffer.append("null, ");
                }
                else {
                    buffer.append(o.toString()).append(", ");
                }
            }
            buffer.append("...truncated...]");
        }
    }
}
