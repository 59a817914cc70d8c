package com.garrefen.ui.editor.util;

import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;

/**
 * EnumComboBox
 * Extends JComboBox by filling in the members with 
 * values from a com.garrefen.util.Enum derived Class.
 * 
 * Given a class derived from Enum, provide methods for
 * setting the selected Enum and retrieving 
 * the selected Enum.   
 */
public class EnumComboBox extends JComboBox {
	public static final String code_id = "$Id: EnumComboBox.java,v 1.6 2008/11/05 21:57:19 devuser Exp $";

	// Adapter class for com.garrefen.util.Enum - provides
	// hashCode, equals, and a localized toString for a Combo
	// box model.
	private class EnumComboBoxItem {
		private final com.garrefen.util.Enum _enum;
		public EnumComboBoxItem(com.garrefen.util.Enum enm) {
			_enum = enm;
		}
		
		public com.garrefen.util.Enum getEnum() { return _enum; }

		public int hashCode() {
			return getEnum().hashCode();
		}
		
		/**
		 * Equality is identity of the wrapped Enum, so the fresh wrapper made in setSelectedEnum
		 * matches the one already in the list.
		 */
		public boolean equals(Object o) {
			if (o instanceof com.garrefen.ui.editor.util.EnumComboBox.EnumComboBoxItem) {
				com.garrefen.ui.editor.util.EnumComboBox.EnumComboBoxItem other = (com.garrefen.ui.editor.util.EnumComboBox.EnumComboBoxItem) o;
				return getEnum() == other.getEnum();
			} else {
				return false;
			}
		}
		
		/**
		 * The label is the display name passed through L10N.localize.
		 */
		public String toString() {
			return L10N.localize(_enum.getDisplayName());
		}
	}
	
	private Class _enumClass;
	
	public EnumComboBox() {     
	}
	
	public EnumComboBox(Class enumClass) {
		setEnumClass(enumClass);
	}

	public void setEnumClass(Class clazz) {
		// Setting the same class again keeps the items and the selection.
		if (_enumClass != clazz) {
			_enumClass = clazz;
			removeAllItems();
		
			// Fetch a list of com.garrefen.util.Enums 
			// for the specified Enum subset (Class)
			List enums = com.garrefen.util.Enum.getEnums(clazz);
			for (Iterator it = enums.iterator(); it.hasNext(); ) {
				com.garrefen.util.Enum enm = (com.garrefen.util.Enum) it.next();
				addItem(new EnumComboBoxItem(enm));
			}
		}
	}

	public void setSelectedEnum(com.garrefen.util.Enum enm) {
		// setEnumClass must be called first. An Enum that is not an instance of that class is
		// refused.
		if (enm != null && !_enumClass.isAssignableFrom(enm.getClass())) {
			throw new IllegalArgumentException("Illegal value: " + enm);
		}			
		setSelectedItem(new EnumComboBoxItem(enm));
	}
	
	public com.garrefen.util.Enum getSelectedEnum() {
		EnumComboBoxItem selected = (EnumComboBoxItem) getSelectedItem();
		// null when nothing is selected, e.g. with an empty list.
		if (selected == null) {
			return null;
		}
		return selected.getEnum();
	}

}
