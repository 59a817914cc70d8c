/*
 * Converts between AWT colors and hex strings, singly or as comma-delimited tables, so color
 * settings can be stored as text and parsed back.
 */
package com.sun.idm.util;

import com.garrefen.util.StringUtil;
import com.garrefen.util.Util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public final class ColorUtil {
    public static final String code_id = "$Id: ColorUtil.java,v 1.5 2008/11/05 21:58:31 jdoe Exp $";

	
	/**
	 * Packs red, green and blue into one int without alpha and prints it without zero padding, so
	 * pure blue becomes "0xff" and pure red "0xff0000".
	 */
	public static String colorToString(final Color color) {
		int argb = 0;
		argb += 1 * color.getBlue();
		argb += 256 * color.getGreen();
		argb += 65536 * color.getRed();
		//do not set the alpha portion of the color
		
		return "0x" + Integer.toHexString(argb);
	}
	
	public static Color stringToColor(final String color, final Color def) {
		//use a def of null to throw exception
		Color ret = def;
		
		try {
			String c = color.toUpperCase();
			
			//a leading 'X' is treated as a hex prefix
			if (c.startsWith("X")) {
				// Keeps the rest of the original string, so "x1f" becomes "0x1f"; input already
				// starting with 0x reaches Color.decode unchanged apart from case.
				c = "0x" + color.substring(1);
			}
			ret = Color.decode(c);
		} catch (RuntimeException e) {
			// Parse failures, including a null string, fall back to def; only a null def lets the
			// exception escape.
			if(def == null) {
			  throw e;
			}
		}
		return ret;
	}
	
	public static Color stringToColor(final String color) {
		return stringToColor(color, null);
	}
	
	public static Color[] stringToColorTable(final String value) {
		Color[] ret = null;
		
		if (StringUtil.isNotBlank(value)) {
			final List<Color> list = new ArrayList<Color>();
			final List colors = Util.commaDelimitedStringToList(value);
			
			if (colors != null) {
				for (final Object obj : colors) {
					final String c = (String)obj;
					assert StringUtil.isNotBlank(c);
					
					if (StringUtil.isNotBlank(c)) {
						// Passes no default, so a single unparseable entry makes the whole table
						// throw; blank input returns null rather than an empty array.
						list.add(stringToColor(c));
					}
				}
				
				ret = list.toArray(new Color[list.size()]);
			}
		}
		return ret;
	}

	public static String colorTableToString(final Color[] colorTable) {
		String ret = null;
		
		if (colorTable != null) {
			final List<String> list = new ArrayList<String>();
			for (final Color color : colorTable) {
				// Null entries are dropped, so the output can list fewer colors than the array
				// holds.
				if (color != null) {
					list.add(colorToString(color));
				}
			}
			
			ret = Util.listToCommaDelimitedString(list);
		}
		return ret;
		
	}

}
