/*
 * Converts loosely typed values to int, boolean, String or List, returning a fixed fallback
 * instead of throwing. getList hands string input to decodeCommaString, which splits on commas and
 * trims each piece.
 */
package com.garrefen.ui.editor.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Coercer {
	public static final String code_id = "$Id: Coercer.java,v 1.3 2009/03/06 20:16:45 devuser Exp $";

    /**
     * Boolean true gives 1 and false gives 0. Other non-null values are parsed from toString, so
     * "12" gives 12, while "1.5", "abc" or null give 0.
     */
    public static int getInt(Object o) {
        int ival = 0;
        if (o instanceof Integer) {
            ival = ((Integer) o).intValue();
        } else if (o instanceof Boolean) {
            if (((Boolean) o).booleanValue()) {
                ival = 1;
            }
        } else {
			if (o != null) {
        		String s = o.toString();
            	try { 
            		ival = Integer.parseInt(s);
				} catch (NumberFormatException e) {
                }
            }
        }
        return ival;
    }

	/**
	 * Only the text "true", in any letter case, counts among non-Integer values, so the string "1"
	 * gives false while Integer 1 gives true.
	 */
	public static boolean getBoolean(Object o) {
		boolean bval = false;
		if (o instanceof Boolean) {
			bval = ((Boolean) o).booleanValue();
		} else if (o instanceof Integer) {
			if (((Integer) o).intValue() != 0) {
				bval = true;
			}
		} else {
			if (o != null) {
				String s = o.toString();
				bval = s.equalsIgnoreCase("true");
			}
		}
		return bval;
	}

	public static String getString(Object o) {
		String sval = null;
		if (o != null) {
			sval = o.toString();
		}
		return sval;
	}

	/**
	 * Null stays null, and "a, ,b" becomes [a, b] because empty pieces are filtered.
	 */
	public static List getList(Object o) {
    	List l = null;
    	if (o instanceof List) {
    		l = (List) o;
    	} else if (o instanceof String) {
    		l = decodeCommaString((String) o, true);
    	} else if (o != null) {
    		l = new ArrayList();
    		l.add(o);
    	}
    	return l;
	}

    /**
     * The list is created only when the first token appears. Null, "" or ",," therefore return
     * null, while " , " returns an empty list after its blank token is trimmed and dropped.
     */
    public static List decodeCommaString(String src, boolean filterEmpty) {
        List list = null;
        if (src != null) {
            StringTokenizer st = new StringTokenizer(src, ",");
            while (st.hasMoreElements()) {
                if (list == null) {
                    list = new ArrayList();
                }
                String tok = st.nextToken().trim();
                if (!filterEmpty || tok.length() > 0) {
                    list.add(tok);
                }
            }
        }
        return list;
	}

}
