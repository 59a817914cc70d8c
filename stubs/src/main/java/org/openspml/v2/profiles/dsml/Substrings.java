/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.dsml;

/**
 * Passes when a value of the attribute starts with the initial part, holds the "any" parts in
 * order, and ends with the final part (case ignored).
 */
public class Substrings extends FilterItem {

    private String name;
    private DSMLValue initial;
    private DSMLValue[] any = new DSMLValue[0];
    private DSMLValue final_;

    protected Substrings() {
    }

    public String getName() {
        return name;
    }

    public DSMLValue getInitial() {
        return initial;
    }

    public DSMLValue getFinal() {
        return final_;
    }

    public DSMLValue[] getAny() {
        return any;
    }

    public String[] getAnyStrings() {
        String[] s = new String[any.length];
        for (int i = 0; i < any.length; i++) {
            s[i] = any[i].getValue();
        }
        return s;
    }

    boolean matches(DSMLAttr[] attrs) {
        for (String v : values(attrs, name)) {
            if (v != null && matches(v.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(String v) {
        int at = 0;
        if (initial != null) {
            if (!v.startsWith(initial.getValue().toLowerCase())) {
                return false;
            }
            at = initial.getValue().length();
        }
        for (String part : getAnyStrings()) {
            int i = v.indexOf(part.toLowerCase(), at);
            if (i < 0) {
                return false;
            }
            at = i + part.length();
        }
        if (final_ != null) {
            String f = final_.getValue().toLowerCase();
            return v.endsWith(f) && v.length() - f.length() >= at;
        }
        return true;
    }
}
