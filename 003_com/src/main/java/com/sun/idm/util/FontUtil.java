/*
 * Converts between AWT Font objects and text of the form name-style-size. decode rejects blank
 * input with IllegalArgumentException and otherwise passes the string to Font.decode, tracing
 * entry and exit. encode maps the font's AWT style bits back to a Style constant through
 * findStyle, then formats the name, the constant's name and the size with PATTERN.
 */
package com.sun.idm.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.StringUtil;

import java.awt.Font;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * FontUtil 
 * provides some modelling semantics for fonts
 *
 * 
 */
public final class FontUtil {
    public static final String code_id = "$Id: FontUtil.java,v 1.4 2008/11/05 21:58:31 builder2 Exp $";
    
    private static final Trace TRACE = TraceManager.getTrace(FontUtil.class.getName());
    
    public enum Style {
        BOLD (Font.BOLD),
        PLAIN (Font.PLAIN),
        ITALIC (Font.ITALIC),
        BOLDITALIC (Font.BOLD | Font.ITALIC);
        
        int style;
        private static volatile Map<Integer,Style> fontStyleMap;
        
        Style (int style) {
            this.style = style;
        }
        
        /**
         * Builds the style-to-constant map on the first call and reuses it afterwards. The four
         * constants cover every combination of the BOLD and ITALIC bits; e.g. Font.BOLD |
         * Font.ITALIC finds BOLDITALIC.
         */
        public static Style findStyle(int style) {
            if(fontStyleMap == null) {
                Map<Integer,Style> map = new HashMap<Integer,Style>();
                for(Style s : Style.values()) {
                    map.put(s.style, s);
                }
                fontStyleMap = map;
            }
            
            return fontStyleMap.get(style);
        }
    }

    final static String PATTERN = "{0}-{1}-{2}";
    //Font name-style-size


    public static Font decode(String value) {
        final String method = "decode";
        TRACE.entry1(method, "Font: {0}", value);
        if(StringUtil.isBlank(value)) {
            throw new IllegalArgumentException();
        }
        Font ret = Font.decode(value);
        TRACE.exit1(method, ret);
        return ret;


    }


    public static String encode(Font value) {
        int size = value.getSize();
        String name = value.getName();
        return encode(name, Style.findStyle(value.getStyle()), size);
    }

    public static String encode(String name, Style style, int size) {
        // Style is formatted through its enum name, so a bold 12-point Serif font becomes
        // "Serif-BOLD-12".
        return MessageFormat.format(PATTERN, name, style, size);
    }
}
