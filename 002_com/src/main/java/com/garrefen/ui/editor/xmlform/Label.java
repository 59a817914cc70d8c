/*
 * Holds the text and display settings of a read-only label in a form and turns it into a Swing
 * JLabel. The text lives in the shared _value field of XmlComponent, so setText and setValue write
 * the same slot, and getText reads it back through getStringValue.
 */
package com.garrefen.ui.editor.xmlform;

import com.garrefen.util.GarrefenException;

import java.awt.Component;

import javax.swing.JLabel;

public class Label extends XmlComponent {

	public static final String	code_id				= "$Id: Label.java,v 1.5 2008/11/05 21:57:24 jdoe Exp $";

	// Instance variables.
	int							_leftPad;
	int							_rightPad;
	private String				_font;
	String						_color;
	JLabel						_component;

	public Label() {
	}

	public String getText() {
		return getStringValue();
	}

	public void setText( String text ) {
		_value = text;
	}

	public int getLeftPad() {
		return _leftPad;
	}

	public void setLeftPad( int leftPad ) {
		_leftPad = leftPad;
	}

	public int getRightPad() {
		return _rightPad;
	}

	public void setRightPad( int rightPad ) {
		_rightPad = rightPad;
	}

	public String getFont() {
		return _font;
	}

	public void setFont( String font ) {
		_font = font;
	}

	public String getColor() {
		return _color;
	}

	public void setColor( String color ) {
		_color = color;
	}

	public Component toSwing( FormGenerator generator ) throws GarrefenException {
		String text = getText();
		// Java doesn't like null.
		if ( text == null ) {
			text = "";
		}
		// A new JLabel is made on each call and replaces the previous one in _component, so a null
		// value shows as an empty label rather than as the text "null".
		_component = new JLabel( text );

		return _component;
	}

}
