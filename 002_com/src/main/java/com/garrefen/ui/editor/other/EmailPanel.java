package com.garrefen.ui.editor.other;

import com.garrefen.object.EmailTemplate;
import com.garrefen.ui.editor.rule.ValueDialog;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.HorizontalLayout;
import com.garrefen.ui.editor.util.LabeledCheckbox;
import com.garrefen.ui.editor.util.SmallButton;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.Util;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * <p>A panel for editing email templates.</p>
 */
public class EmailPanel extends JPanel implements ActionListener {

	// For identifying this file in a binary executable
	public static final String code_id = "$Id: EmailPanel.java,v 1.5 2008/11/05 21:57:15 devuser Exp $";

	/** The module that owns this panel. */
	transient EmailModule _module;

	/** The email template being edited. */
	transient EmailTemplate _template;

	/** The parent dialog for the panel. */
	JDialog _parent;

	/** The name field. */
	JTextField _name;

	/** The SMTP host field. */
	JTextField _host;

	/** The To field. */
	JTextField _to;

	/** The Cc field. */
	JTextField _cc;

	/** The To editor button. */
	JButton _toedit;

	/** The Cc editor button. */
	JButton _ccedit;

	/** The From field. */
	JTextField _from;

	/** The Subject field. */
	JTextField _subject;

	/** The HTML enabled field. */
	LabeledCheckbox _html;

	/** The table of variables used in resolving tokens. */
	VariableTable _variables;

	/** The body field. */
	JTextArea _body;

	/**
	 * Constructs an instance of EmailPanel.
	 */
	public EmailPanel(EmailModule module, EmailTemplate et, boolean all) {

		// all adds the Name field. Without it, _name stays null and commit leaves the template
		// name unchanged.
		_module = module;
		_template = et;

		setLayout(new BorderLayout());
		Box top = new Box(BoxLayout.Y_AXIS);
		add(top, BorderLayout.NORTH);
		
		FormPanel form = new FormPanel(false);
		top.add(form);
		
		if (all) {
			_name = new JTextField(40);
			form.add("Name", _name);
		}
		
		_host = new JTextField(40);
		form.add("Host", _host);
		
		JPanel p = new JPanel();
		p.setLayout(new HorizontalLayout());
		_to = new JTextField(40);
		p.add(_to);
		_toedit = new SmallButton("Edit");
		_toedit.addActionListener(this);
		p.add(_toedit);
		form.add("To", p);

		JPanel p1 = new JPanel();
		p1.setLayout(new HorizontalLayout());

		_cc = new JTextField(40);
		p1.add(_cc);
		_ccedit = new SmallButton("Edit");
		_ccedit.addActionListener(this);
		p1.add(_ccedit);
		form.add("Cc", p1);

		_from = new JTextField(40);
		form.add("From", _from);

		_subject = new JTextField(40);
		form.add("Subject", _subject);

		_html = new LabeledCheckbox("HTML Enabled");
		form.add("", _html);

		// The table starts from the template's current variables. commit replaces them with the
		// table's list.
		_variables = new VariableTable(module, et.getVariables());
		top.add(_variables);

		_body = new JTextArea(20,10);
		JScrollPane sp = new JScrollPane(_body);
		sp.setBorder(new TitledBorder("Body"));
		add(sp, BorderLayout.CENTER);

		// Initialize the values at the end, after the fields
		// are built, to avoid NPEs.
		if (et != null) {
			// _name exists only when the panel was built with all set.
			if (_name != null)
				_name.setText(et.getName());
			_host.setText(et.getSmtpHost());
			_to.setText(et.getTo());
			_cc.setText(et.getCC());
			_from.setText(et.getFrom());
			_subject.setText(et.getSubject());
			_html.setSelected(et.isHtmlEnabled());
			_body.setText(et.getBody());
		}
	}
	
	/**
	 * Sets the parent dialog. Used for modal dialog functions
	 * such as displaying additional edit dialogs on behalf of
	 * the panel.
	 */
	public void setParent(JDialog d) {
		_parent = d;
	}

	/**
	 * Commit the state of the email template being edited. This
	 * will be called by modules as well as editor dialogs since
	 * many templates have their details displayed in editor
	 * dialogs.
	 */
	public void commit() {

		// Nothing is written when there is no template. Subject and body are read with the false
		// flag, unlike the single-line fields.
		if (_template != null) {
			if (_name != null)
				_template.setName(SwingUtil.getText(_name));
			_template.setSmtpHost(SwingUtil.getText(_host));
			_template.setTo(SwingUtil.getText(_to));
			_template.setCC(SwingUtil.getText(_cc));
			_template.setFrom(SwingUtil.getText(_from));
			_template.setSubject(SwingUtil.getText(_subject, false));
			_template.setHtmlEnabled(_html.isSelected());
			_template.setBody(SwingUtil.getText(_body, false));
			_template.setVariables(_variables.getVariables());
		}
	}

	/**
	 * Called when one of the "Edit" buttons to the right of a
	 * To or Cc field is selected. This brings up a multi-line
	 * editor that the user can use to edit the email list.
	 */
	public void actionPerformed(ActionEvent e) {

		String dialogTitle;
		JTextField field;
		
		// Only the two Edit buttons register this listener. Any other source throws.
		if (e.getSource() == _toedit) {
			field = _to;
			dialogTitle = "To";
		} 
		else if (e.getSource() == _ccedit) {
			field = _cc;
			dialogTitle = "Cc";
		}
		else throw new RuntimeException("this should never happen");
		
		String tos = SwingUtil.getText(field);
		// The comma-separated field text becomes a list for the editor. For example, "a,b" gives
		// the two entries a and b.
		List tol = Util.decodeCommaString(tos);				

		// Restricting the value dialog to the list type makes it
		// display a multi-line list editor.
		List allowed = new ArrayList();
		// Only the list type is allowed, so the value dialog shows its multi-line list editor.
		allowed.add("List");

		Window owner = SwingUtil.getOwner(this);
		ValueDialog d;
		if (owner instanceof JDialog) {
			d = new ValueDialog((JDialog)owner, _module, dialogTitle,
					tol, "List", allowed, null);
		} else {
			d = new ValueDialog((JFrame)owner, _module, dialogTitle,
					tol, "List", allowed, null);
		}

		SwingUtil.showWindow(d);
		// On cancel the field keeps its text. A list result is joined back with commas and a
		// string is used as is. Any other value writes the field's previous text back.
		if (!d.isCanceled()) {
			Object o = d.getValue();
			if (o instanceof List)
				tos = Util.encodeCommaString((List)o); 
			else if (o instanceof String)
				tos = (String)o;
			field.setText(tos);
		}
	}
}
