package com.garrefen.ui.editor.other;

import com.garrefen.object.EmailTemplate;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * <p>A panel for displaying details for an email template. Embedded inside
 * a DetailPanel within the main workspace window.</p>
 */
public class EmailDetailPanel extends JPanel {
	
	// For identifying this file in a binary executable.
	public static final String code_id = "$Id: EmailDetailPanel.java,v 1.4 2008/11/05 21:57:15 devuser Exp $";
	
	/** The module that owns this object. */
	transient EmailModule _module;
	
	/** The email template that we're editing. */
	transient EmailTemplate _template;
	
	/** The main panel for the email template. */
	EmailPanel _panel;
	
	/**
	 * Constructs an instance of EmailDetailPanel.
	 */
	public EmailDetailPanel(EmailModule module, EmailTemplate et) {
		
		_module = module;
		_template = et;

		setLayout(new BorderLayout());
		// Passing false leaves out the Name field, so this panel never changes the template name.
		// The dialog passes true.
		_panel = new EmailPanel(module, et, false);	
		add(_panel, BorderLayout.CENTER);
	}
	
	/**
	 * Invoked by the enclosing module when this object is getting saved.
	 */
	public void commit() {
		// Writes field values straight into the template given to the constructor, which is the
		// object registered in the details panel.
		_panel.commit();
	}
	
}
