/*
 * Holds the settings of a field for choosing several values: titles for the available and selected
 * lists, the values that may be chosen, and sorted and ordered flags, each set through plain
 * accessors. The allowed values can arrive either as a ready List or as one comma-separated
 * string, which setAllowedValues(String) decodes into a List.
 */
package com.garrefen.ui.editor.xmlform;

import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;

public class MultiSelect extends XmlComponent {
	public static final String	code_id			= "$Id: MultiSelect.java,v 1.5 2008/11/05 21:57:24 jdoe Exp $";

	// Instance variables.
	String						_availableTitle;
	String						_selectedTitle;
	List						_allowedValues;
	boolean						_sorted;
	boolean						_ordered;
	int							_rows;
	int							_columns;

	JLabel						_component;

	public MultiSelect() {
	}

	public String getAvailableTitle() {
		return _availableTitle;
	}

	public void setAvailableTitle( String availableTitle ) {
		_availableTitle = availableTitle;
	}

	public String getSelectedTitle() {
		return _selectedTitle;
	}

	public void setSelectedTitle( String selectedTitle ) {
		_selectedTitle = selectedTitle;
	}

	public boolean isSorted() {
		return _sorted;
	}

	public void setSorted( boolean sorted ) {
		_sorted = sorted;
	}

	public boolean isOrdered() {
		return _ordered;
	}

	public void setOrdered( boolean ordered ) {
		_ordered = ordered;
	}

	public List getAllowedValues() {
		return _allowedValues;
	}

	public void setAllowedValues( List allowedValues ) {
		_allowedValues = allowedValues;
	}

	public void setAllowedValues( String allowedValues ) {
		// Replaces any earlier list with the decoded result; the List and String overloads write
		// the same field, so whichever is called last wins.
		_allowedValues = Util.decodeCommaString( allowedValues );
	}

	public Component toSwing( FormGenerator generator ) throws GarrefenException {

		// XXX Not implemented, shows a placeholder label.

		return new JLabel( "MultiSelect not implemented" );
	}

}
