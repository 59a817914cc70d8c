/*
 * Presents either a repository row or a persistent object through the QueryResultRow accessors.
 * After setRow or setObject only one source is held, because each setter clears the other source
 * and the cached attribute map. A row takes precedence in every getter, and each getter returns
 * null when no source is set.
 */
package com.garrefen.object;

import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * Adapter for QueryResultRow interface.
 */
public class QueryResultRowAdapter implements QueryResultRow {

	public static final String code_id = "$Id: QueryResultRowAdapter.java,v 1.3 2009/03/06 20:03:17 jdoe Exp $";

	RepositoryResult.Row _row;
	PersistentObject _object;
	Map _attributes;

	public QueryResultRowAdapter() {
	}

	public QueryResultRowAdapter(RepositoryResult.Row row) {
		_row = row;
	}

	public QueryResultRowAdapter(PersistentObject obj) {
		_object = obj;
	}

	/**
	 * Clearing _attributes here keeps getAttributes from returning the cached map built from the
	 * previous source.
	 */
	public void setRow(RepositoryResult.Row row) {
		_row = row;
		_object = null;
		_attributes = null;
	}

	public void setObject(PersistentObject obj) {
		_object = obj;
		_row = null;
		_attributes = null;
	}

	public RepositoryResult.Row getRow() {
		return _row;
	}

	public Type getType() {
		Type t = null;
		if ( _row != null )
			t = _row.getType();
		else
		if ( _object != null )
			t = _object.getType();
		return t;
	}

	public String getId() {
		String id = null;
		if ( _row != null )
			id = _row.getId();
		else
		if ( _object != null )
			id = _object.getId();
		return id;
	}

	public String getName() {
		String name = null;
		if ( _row != null )
			name = _row.getName();
		else
		if ( _object != null )
			name = _object.getName();
		return name;
	}

	public String getDisplayName() {
		String name = null;
		if ( _row != null )
			name = _row.getDisplayName();
		else
		if ( _object != null )
			name = _object.getDisplayName();
		return name;
	}

	/**
	 * With a row present, the row's object is returned even if it is null, and _object is not
	 * consulted.
	 */
	public PersistentObject getObject() {
		return _row != null ? _row.getObject() : _object;
	}

	/**
	 * A row lookup tries the row's own attribute first and falls back to the row's object only
	 * when the row has no attribute of that name; a null name gives null.
	 */
	public Object getAttribute(Object name) {
		Object value = null;
		if ( name != null ) {
			String sname = name.toString();
			if ( _row != null ) {
				WSAttribute wsa = _row.getWSAttribute(sname);
				if ( wsa != null ) 
					value = wsa.getStandardValue();
				else {
					PersistentObject po = _row.getObject();
					if ( po != null )
						value = getAttribute(po, sname);
				}
			}
			else
			if ( _object instanceof PersistentObject ) {
				value = getAttribute(_object, sname);
			}
			else
			if ( _object != null ) { }
		}
		return value;
	}
	
	/**
	 * "name" is read through getName(); any other name goes through the generic lookup, where a
	 * GarrefenException yields null.
	 */
	private Object getAttribute(PersistentObject obj, String name) {
		Object value = null;
		if ( name.equals("name") )
			value = obj.getName();
		else {
			try {
				value = obj.getAttribute(name);
			}
			catch ( GarrefenException e ) {}
		}
		return value;
	}

	/**
	 * Built once from the row and cached until the source changes; an object-backed adapter, or a
	 * row without attributes, yields null.
	 */
	public Map getAttributes() {
		if ( _attributes == null ) {
			if ( _row != null ) {
				WSAttributes wsatts = _row.getAttributes();
				if ( wsatts != null )
					_attributes = wsatts.toMap();
			}
		}
		return _attributes;
	}
}
