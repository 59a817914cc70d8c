/*
 * Builds immutable Argument definitions for ArgumentsParser: the setters collect settings on a
 * reusable builder, and getArgument copies them into a new ArgumentImpl. Short and long names are
 * stored with the parser's option marker already prepended, so the parser can compare command-line
 * tokens with them directly. ArgumentImpl.getValue turns a raw token into a typed value, parsing
 * numbers with the argument's locale and falling back to the configured default when no conversion
 * applies.
 */
package com.garrefen.util;

import com.garrefen.msgcat.Message;

import java.text.NumberFormat;
import java.util.Locale;

public class ArgumentBuilder {
    public static final String code_id =
        "$Id: ArgumentBuilder.java,v 1.5 2008/11/05 21:58:58 dev0001 Exp $";

    /**
     * Sentinel that tells "no default configured" apart from a default of null; getValue compares
     * it by identity.
     */
    static public final Object NOT_SET = new Object();

    // The help string
    private String _help = null;
    // the long name
    private String _long = null;
    // the short name
    private String _short = null;
    // help message (based on i18n)
    private Message _helpMsg = null;
    // is this option requires a value
    private boolean _hasValue = false;
    // is this option required
    private boolean _isRequired = false;
    // the type of parameter
    private Class _type = String.class;
    // the default locale
    private Locale _locale = Locale.getDefault();
    // the default value
    private Object _default = NOT_SET;

    public void setHasValue(boolean hasValue) {
        this._hasValue = hasValue;
    }

    public void setHelp(String help) {
        this._help = help;
    }

    public void setHelpMessage(Message help) {
        this._helpMsg = help;
    }

    public void setLong(String l) {
        // The long name gets two markers and the short name one, so setLong("file") stores
        // "--file" and setShort("f") stores "-f".
        this._long = ArgumentsParser.OPTION_MARKER + ArgumentsParser.OPTION_MARKER + l;
    }

    public void setShort(String s) {
        this._short = ArgumentsParser.OPTION_MARKER + s;
    }

    public void setType(Class type) {
        this._type = type;
    }

    public void setLocale(Locale locale) {
        this._locale = locale;
    }

    public void setRequired(boolean value) {
        _isRequired = value;
    }

    public void setDefaultValue(Object value) {
        _default = value;
    }

    /**
     * Each call copies the current field values into a new instance, so changing the builder
     * afterwards leaves arguments already built unchanged.
     */
    public Argument getArgument() {
        return new ArgumentImpl(_type, _short, _long, _help, _helpMsg, _locale,
                                _hasValue, _isRequired, _default);
    }

    static class ArgumentImpl implements Argument {
        private final Class _type;
        private final String _help;
        private final String _long;
        private final String _short;
        private final Locale _locale;
        private final Object _default;
        private final Message _helpMsg;

        private final boolean _hasValue;
        private final boolean _isRequired;

        ArgumentImpl(Class type, String shortV, String longV, String help,
                Message helpMsg, Locale locale, boolean hasValue,
                boolean isRequired, Object defaultValue) {
            this._type = type;
            this._help = help;
            this._long = longV;
            this._short = shortV;
            this._locale = locale;
            this._helpMsg = helpMsg;
            this._hasValue = hasValue;
            this._default = defaultValue;
            this._isRequired = isRequired;
        }

        public Locale getLocale() {
            return this._locale;
        }

        public Class getType() {
            return this._type;
        }

        public String getShort() {
            return this._short;
        }

        public String getLong() {
            return this._long;
        }

        /**
         * A help Message, when set, takes precedence over the plain help string and is rendered in
         * this argument's locale.
         */
        public String getHelp() {
            String ret = this._help;
            if (_helpMsg != null) {
                ret = _helpMsg.getMessage(this._locale);
            }
            return ret;
        }

        public boolean hasValue() {
            return this._hasValue;
        }

        public boolean isRequired() {
            return this._isRequired;
        }

        /**
         * Options that take no value always yield null, even when a default is set.
         */
        public Object getValue(String arg) throws Exception {
            Object ret = null;
            if (hasValue()) {
                // numbers are parsed using the argument's locale
                if (String.class == _type) {
                    ret = arg;
                } else if (Long.class == _type) {
                    Number num = getParsedNumber(arg);
                    ret = new Long(num.longValue());
                } else if (Double.class == _type) {
                    Number num = getParsedNumber(arg);
                    ret = new Double(num.doubleValue());
                } else if (Integer.class == _type) {
                    Number num = getParsedNumber(arg);
                    ret = new Integer(num.intValue());
                } else if (Boolean.class == _type) {
                    ret = Boolean.valueOf(arg);
                }
                // The default applies only when no conversion produced a value: a type other than
                // the five handled ones, or a null token for a String type.
                if (ret == null && NOT_SET != _default) {
                    ret = _default;
                }
            }
            return ret;
        }

        /**
         * NumberFormat parses a leading number and ignores trailing text, so "12abc" yields 12;
         * unparsable input throws ParseException. The caller then narrows the result, so "2.9"
         * read as an Integer becomes 2.
         */
        Number getParsedNumber(String arg) throws Exception {
            NumberFormat format = NumberFormat.getNumberInstance(_locale);
            return format.parse(arg);
        }

    }
}
