package com.garrefen.ui.editor.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * EnumCheckBoxPanel
 * Extends JPanel by creating a checkbox for each enum 
 * known to a class derived from com.garrefen.util.Enum.
 * 
 * The Swing Component has getSelected and setSelected methods
 * which specifies the current state of the panel.
 * 
 * Currently, the check boxes are laid out vertically
 * - one below the other.
 * 
 */
public class EnumCheckBoxPanel extends JPanel {
	public static final String code_id = "$Id: EnumCheckBoxPanel.java,v 1.7 2008/11/05 21:57:19 devuser Exp $";
	
	private Class _enumClass;
	private Map _enumToCheckBox = new HashMap();
	private List _actionListeners = new ArrayList();
	
	/**
	 * One checkbox per Enum of enumClass, stacked in the order getEnums returns them.
	 */
	public EnumCheckBoxPanel(Class enumClass) {
		_enumClass = enumClass;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// Fetch a list of com.garrefen.util.Enums 
		// for the specified Enum subset (Class)
		List enums = com.garrefen.util.Enum.getEnums(enumClass);

		// Create the panel which has 
		// a JCheckBox aligned to its display name.		
		final ActionListener myActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispatchActionPerformed(e);
			}
		};

		for (Iterator it = enums.iterator(); it.hasNext(); ) {
			com.garrefen.util.Enum enm = (com.garrefen.util.Enum) it.next();
			JPanel enumPanel = new JPanel();
			enumPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			enumPanel.setLayout(new BoxLayout(enumPanel, BoxLayout.X_AXIS));
			
			JCheckBox check = new JCheckBox();
			check.addActionListener(myActionListener);
			// Keyed by the Enum itself; HashMap order is not the display order.
			_enumToCheckBox.put(enm, check);
			enumPanel.add(check);
			enumPanel.add(new JLabel(enm.getDisplayName()));
			this.add(enumPanel);
		}
	}

	private void dispatchActionPerformed(ActionEvent e) {
		SwingUtil.fireActionPerformed(_actionListeners, e);
	}
	
	/**
	 * A listener is registered at most once.
	 */
	public void addActionListener(ActionListener l) {
		if (!_actionListeners.contains(l)) {
			_actionListeners.add(l);
		}
	}

	public void removeActionListener(ActionListener l) {
		_actionListeners.remove(l);
	}

	/**
	 * selected must not be null. Enums missing from it are unchecked, and entries without a
	 * checkbox are ignored. JCheckBox.setSelected fires no ActionEvent, so listeners are not
	 * called.
	 */
	public void setSelected(Set selected) {
		for (Iterator it = _enumToCheckBox.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			com.garrefen.util.Enum enm = (com.garrefen.util.Enum) entry.getKey();
			JCheckBox check = (JCheckBox) entry.getValue();			
			check.setSelected(selected.contains(enm));
		}
	}
		
	/**
	 * Always a new set, empty if nothing is checked.
	 */
	public Set getSelected() {
		Set rv = new HashSet();
		for (Iterator it = _enumToCheckBox.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			com.garrefen.util.Enum enm = (com.garrefen.util.Enum) entry.getKey();
			JCheckBox check = (JCheckBox) entry.getValue();			
			if (check.isSelected()) {
				rv.add(enm);
			}
		}
		return rv;		
	}
}
