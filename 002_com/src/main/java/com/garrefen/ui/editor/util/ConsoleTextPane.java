package com.garrefen.ui.editor.util;

import com.garrefen.util.RuntimeExceptionWrapper;
import com.garrefen.util.Util;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * ConsoleTextPane
 * This class builds a simple console component.  Its features are
 * limited to simple color scheme and basic line output and error output.
 *
 */
public class ConsoleTextPane extends JTextPane {
	public static final String code_id = "$Id: ConsoleTextPane.java,v 1.5 2008/11/05 21:57:19 devuser Exp $";
	
	private StyleContext styleContext = new StyleContext();
	
	public ConsoleTextPane() {
		// Read only for the user; text arrives only through the add and clear methods.
		setEditable(false);
	}
	
	private Style getStyle(Color color) {
		// Pick the "default" style from the existing styleContext
		Style def = styleContext.getStyle(StyleContext.DEFAULT_STYLE);
		if (color != null) {
			// Create a new style - derived from the default style
			Style mystyle = styleContext.addStyle(null, def);
			StyleConstants.setForeground(mystyle, color);
			return mystyle;
		} else {
			return def;
		}
	}
	
	private void append(String msg, Color color) {
		StyledDocument doc = getStyledDocument();
	    try {
			// Always appends at the end of the document.
			doc.insertString(doc.getLength(), msg, getStyle(color));
		} catch (BadLocationException e) {
			throw new RuntimeExceptionWrapper(e);
		}
	}
	
	public void addMessage(String msg) {
		append(msg, null);
	}
	
	public void addError(String msg) {
		append(msg, Color.red);
	}
	
	public void addStackTrace(Throwable t) {
    	StringWriter stringWriter = new StringWriter();
    	t.printStackTrace(new PrintWriter(stringWriter));
    	String trace = stringWriter.toString();
    	// Tabs become eight spaces so trace lines keep their indent whatever the pane's tab stops
    	// are.
    	addError(Util.replaceChar(trace, "\t", "        "));
	}

	public void clear() {
		StyledDocument doc = getStyledDocument();
	    try {
			doc.remove(0, doc.getLength()); 
	    } catch (BadLocationException e) {
			throw new RuntimeExceptionWrapper(e);
	    }
	}
}
