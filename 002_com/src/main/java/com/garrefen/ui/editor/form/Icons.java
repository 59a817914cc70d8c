/*
 * Loads and caches tree icons for form editor objects. getTreeIconForObject maps an object's type
 * to an index constant. getIcon turns that index into an ImageIcon built from the matching FILES
 * entry and stores it in ICONS, so each class resource is loaded only once.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class Icons {

	public static final String code_id = "$Id: Icons.java,v 1.6 2009/03/06 20:16:47 devuser Exp $";

	/**
	 * Each constant indexes both FILES and ICONS, so their order must stay aligned.
	 */
	public static final int FORM						= 0;
	public static final int FIELD 						= 1;
	public static final int LOOP 						= 2;
	public static final int EXPRESSION 					= 3;
	public static final int FORMREF 					= 4;
	public static final int FIELDREF 					= 5;
	public static final int CONDITIONAL 				= 6;

	public static final String[] FILES = new String[] {
		"form2.gif",
		"field2.gif",
		"loop2.gif",
		"xpress2.gif",
		"formref2.gif",
		"fieldref2.gif",
		"conditional2.gif"
	};

	// Filled in by getIcon()
	public static ImageIcon[] ICONS = new ImageIcon[FILES.length];

	public static ImageIcon getIcon(int num) {
		ImageIcon icon = null;
		// An index out of range returns null.
		if (num >= 0 && num < ICONS.length) {
			icon = ICONS[num];
			if (icon == null && FILES[num] != null) {
				Image image = getImage(FILES[num]);
				// A resource that fails to load is not cached, so every later call retries it and
				// prints the message again.
				if (image != null) {
					icon = new ImageIcon(image);
					ICONS[num] = icon;
				}
			}
		}
		return icon;
	}

	public static Image getImage(int num) {
		Image image = null;
		ImageIcon icon = getIcon(num);
		if (icon != null) {
			image = icon.getImage();
		}
		return image;
	}

	public static Image getImage(String name) {
		Image image = null;
		// The name has no leading slash, so it is resolved relative to this class's package.
		URL url = Icons.class.getResource(name);
		if (url == null) {
			System.out.println("Unable to locate resource: " + name);
		} else {
			image = SwingUtil.getImage(url);
		}
		return image;
	}

	public static ImageIcon getTreeIconForObject(Object o) {
		ImageIcon icon = null;
		if (o instanceof Configuration) {
			icon = getIcon(FORM);
		} else if (o instanceof Form) {
			icon = getIcon(FORM);
		} else if (o instanceof Form.Loop) {
			icon = getIcon(LOOP);
		} else if (o instanceof Form.Expression) {
			icon = getIcon(EXPRESSION);
		} else if (o instanceof Form.FormRef) {
			icon = getIcon(FORMREF);
		} else if (o instanceof Form.FieldRef) {
			icon = getIcon(FIELDREF);
	    } else if (o instanceof Form.Field) {
	    	Form.Field f = (Form.Field)o;
			// A field with no name, a disable expression and no display class name gets the
			// conditional icon. A named field always gets the plain field icon, and unknown types
			// get null.
			boolean cond = (f.getName() == null &&
					f.getDisableExpression() != null &&
					(f.getDisplay() == null || f.getDisplay().getClassName() == null));
			if (cond) {
				icon = getIcon(CONDITIONAL);
			} else {
				icon = getIcon(FIELD);
			}
		}
		return icon;
	}

}
