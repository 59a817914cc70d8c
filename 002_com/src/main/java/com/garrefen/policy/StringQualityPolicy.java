/*
 * Checks a string value against a policy's quality rules and throws one PolicyViolation that
 * carries every rule it fails. Each rule's limit is read through getInt, where -2 means the rule
 * is off and ALL_CHARS (-1) means no limit. check decrypts the value and history entries with
 * toText, counts character classes in one pass, and collects messages in a fixed order: length,
 * character types, words, owner attributes, history. validCharacterRules is a separate static test
 * of whether a policy's limits can be met at all, and asList turns a list or a comma-separated
 * string into the entries that the word and attribute rules walk.
 */
package com.garrefen.policy;

import com.garrefen.exception.PolicyViolation;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Policy;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Quality rules for strings such as passwords and account ids: length,
 * how many characters of each type, repeats, words and owner attributes
 * it may not contain, and earlier values it may not repeat. A rule is on
 * when the policy has its attribute; the character type rules need only
 * "Minimum Number of Character Type Rules That Must Pass" of them to
 * pass (0 = all).
 */
public class StringQualityPolicy extends PolicyImplementation {

    public static final String code_id =
        "$Id: StringQualityPolicy.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String POLICY_TYPE = "String Quality";

    public static final String MIN_LENGTH = "Minimum Length";
    public static final String MAX_LENGTH = "Maximum Length";
    public static final String MIN_ALPHA = "Minimum Alphabetic Characters";
    public static final String MAX_ALPHA = "Maximum Alphabetic Characters";
    public static final String MIN_NUMERIC = "Minimum Numeric Characters";
    public static final String MAX_NUMERIC = "Maximum Numeric Characters";
    public static final String MIN_UPPER = "Minimum Uppercase Characters";
    public static final String MAX_UPPER = "Maximum Uppercase Characters";
    public static final String MIN_LOWER = "Minimum Lowercase Characters";
    public static final String MAX_LOWER = "Maximum Lowercase Characters";
    public static final String MIN_SPECIAL = "Minimum Special Characters";
    public static final String MAX_SPECIAL = "Maximum Special Characters";
    public static final String MAX_REPEAT = "Maximum Repetitive Characters";
    public static final String MIN_CHAR_TYPE_RULES = "Minimum Number of Character Type Rules That Must Pass";
    public static final String DISALLOWED_WORDS = "Must Not Contain Words";
    public static final String DISALLOWED_ATTRIBUTES = "Must Not Contain Attributes";
    /**
     * Applies to whatever value is checked, not only passwords: check compares the value with this
     * many entries at the end of the history list.
     */
    public static final String HISTORY_LENGTH = "Number of Previous Passwords That Cannot Be Reused";

    public static final String[] LENGTH_RULES = { MIN_LENGTH, MAX_LENGTH };

    /**
     * check keeps its own copy of this list, so a new character rule must be added there too, with
     * its count in the matching position.
     */
    public static final String[] CHAR_TYPE_RULES = {
        MIN_ALPHA, MAX_ALPHA, MIN_NUMERIC, MAX_NUMERIC, MIN_UPPER, MAX_UPPER,
        MIN_LOWER, MAX_LOWER, MIN_SPECIAL, MAX_SPECIAL, MAX_REPEAT,
    };

    /** The rules whose limit may be "all" (ALL_CHARS). */
    public static final String[] ALLOWED_ALL_CHAR_TYPES = {
        MAX_ALPHA, MAX_NUMERIC, MAX_UPPER, MAX_LOWER, MAX_SPECIAL,
    };

    public static final String[] ALPHA_CHAR_TYPES = { MIN_ALPHA, MIN_UPPER, MIN_LOWER };

    public static final String[] NUMERIC_CHAR_TYPES = { MIN_NUMERIC };

    /** Sets of rules of which at most one may be on. */
    public static final String[][] INCOMPATIBLE_CHAR_TYPE_RULES = {
        { MAX_ALPHA, MIN_UPPER },
        { MAX_ALPHA, MIN_LOWER },
    };

    /**
     * Rules outside the length and character-type groups; getAttributeNames lists them last.
     */
    static final String[] OTHER_RULES = {
        MIN_CHAR_TYPE_RULES, DISALLOWED_WORDS, DISALLOWED_ATTRIBUTES, HISTORY_LENGTH,
    };

    /**
     * Returns a new array of the 17 rule names in group order: the 2 length rules, the 11
     * character-type rules, then the 4 other rules.
     */
    public static String[] getAttributeNames() {
        List names = new ArrayList();
        names.addAll(Arrays.asList(LENGTH_RULES));
        names.addAll(Arrays.asList(CHAR_TYPE_RULES));
        names.addAll(Arrays.asList(OTHER_RULES));
        return (String[])names.toArray(new String[names.size()]);
    }

    public static String getAttributeDisplayName(String name) {
        return name;
    }

    /**
     * The values a rule may take, as a list of choices; null when it takes
     * a number.
     */
    public Object getAllowedAttributeValues(String name, String type) {
        return null;
    }

    public String getPolicyType() {
        return POLICY_TYPE;
    }

    /**
     * Reads a rule's limit. A Number is used as is and anything else is parsed after trimming; a
     * missing or unparseable value gives -2, the "off" marker that isOn and check test for. A
     * stored -2 therefore also reads as off, while -1 is ALL_CHARS.
     */
    static int getInt(Policy policy, String name) {
        Object o = policy.getPolicyAttribute(name);
        if (o == null)
            return -2;
        if (o instanceof Number)
            return ((Number)o).intValue();
        try {
            return Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return -2;
        }
    }

    static boolean isOn(Policy policy, String name) {
        return getInt(policy, name) != -2;
    }

    /**
     * False when the rules cannot all be met: a minimum above its maximum,
     * or character type minimums that need more than the maximum length.
     */
    public static boolean validCharacterRules(Policy policy) throws GarrefenException {
        String[][] pairs = {
            { MIN_LENGTH, MAX_LENGTH }, { MIN_ALPHA, MAX_ALPHA }, { MIN_NUMERIC, MAX_NUMERIC },
            { MIN_UPPER, MAX_UPPER }, { MIN_LOWER, MAX_LOWER }, { MIN_SPECIAL, MAX_SPECIAL },
        };
        // Negative limits (off or ALL_CHARS) never conflict. For example, Minimum Uppercase 3 with
        // Maximum Uppercase 2 fails, but Minimum Uppercase 3 with Maximum Uppercase -1 passes.
        for (int i = 0; i < pairs.length; i++) {
            int min = getInt(policy, pairs[i][0]);
            int max = getInt(policy, pairs[i][1]);
            if (min >= 0 && max >= 0 && min > max)
                return false;
        }
        int maxLength = getInt(policy, MAX_LENGTH);
        if (maxLength >= 0) {
            // Digit and special minimums add up. The alphabetic need is whichever is larger: the
            // alphabetic minimum, or upper plus lower, since those letters also count as
            // alphabetic. For example, numeric 2, special 1, alpha 3, upper 2 and lower 2 need
            // 2+1+max(3,4)=7, so a maximum length of 6 fails; rules that are off count as 0.
            int needed = Math.max(0, getInt(policy, MIN_NUMERIC)) + Math.max(0, getInt(policy, MIN_SPECIAL))
                + Math.max(Math.max(0, getInt(policy, MIN_ALPHA)),
                           Math.max(0, getInt(policy, MIN_UPPER)) + Math.max(0, getInt(policy, MIN_LOWER)));
            if (needed > maxLength)
                return false;
        }
        return true;
    }

    /**
     * EncryptedData is decrypted so that counts and comparisons work on the plain text; any other
     * value uses toString.
     */
    static String toText(Object value) {
        if (value == null)
            return null;
        if (value instanceof EncryptedData)
            return ((EncryptedData)value).decryptToString();
        return value.toString();
    }

    public void check(Policy policy, Object value, Map attributes, List history, String owner)
        throws GarrefenException {
        if (policy == null)
            return;
        String s = toText(value);
        // A null value is checked as the empty string, so a minimum length still reports it.
        if (s == null)
            s = "";
        List errors = new ArrayList();

        int n = getInt(policy, MIN_LENGTH);
        if (n >= 0 && s.length() < n)
            errors.add(new Message("Must be at least " + n + " characters long"));
        n = getInt(policy, MAX_LENGTH);
        if (n >= 0 && s.length() > n)
            errors.add(new Message("Must be at most " + n + " characters long"));

        int alpha = 0, numeric = 0, upper = 0, lower = 0, special = 0, repeat = 0, run = 0;
        // One pass counts each class. A letter adds to alpha, and to upper or lower only when it
        // has case; digits go to numeric; everything else, spaces included, counts as special.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetter(c)) {
                alpha++;
                if (Character.isUpperCase(c))
                    upper++;
                else if (Character.isLowerCase(c))
                    lower++;
            }
            else if (Character.isDigit(c))
                numeric++;
            else
                special++;
            // run is the length of the current streak of one character and repeat is the longest
            // streak seen, so "aabbb" ends with repeat 3.
            run = (i > 0 && s.charAt(i - 1) == c) ? run + 1 : 1;
            repeat = Math.max(repeat, run);
        }
        String[] rules = { MIN_ALPHA, MAX_ALPHA, MIN_NUMERIC, MAX_NUMERIC, MIN_UPPER, MAX_UPPER,
                           MIN_LOWER, MAX_LOWER, MIN_SPECIAL, MAX_SPECIAL, MAX_REPEAT };
        // counts[i] is the count that rule i limits, so both arrays must keep the same length and
        // order.
        int[] counts = { alpha, alpha, numeric, numeric, upper, upper, lower, lower, special, special, repeat };
        List charErrors = new ArrayList();
        int enabled = 0;
        for (int i = 0; i < rules.length; i++) {
            n = getInt(policy, rules[i]);
            // Rules that are off and ALL_CHARS limits are skipped and do not count toward enabled;
            // this holds for minimums set to -1 too.
            if (n == -2 || n == ALL_CHARS.intValue())
                continue;
            enabled++;
            // The name prefix picks the comparison, so Maximum Repetitive Characters is checked as
            // a maximum against the longest run. The message takes the rule name after its first
            // word, lowercased, e.g. "Must contain at least 2 numeric characters".
            boolean min = rules[i].startsWith("Minimum");
            if (min ? counts[i] < n : counts[i] > n)
                charErrors.add(new Message((min ? "Must contain at least " : "Must contain at most ") + n + " "
                                           + rules[i].substring(rules[i].indexOf(' ') + 1).toLowerCase()));
        }
        int mustPass = getInt(policy, MIN_CHAR_TYPE_RULES);
        // A value that is absent, zero, negative or above the number of enabled rules means every
        // enabled rule must pass.
        if (mustPass <= 0 || mustPass > enabled)
            mustPass = enabled;
        // Failures are reported only when too few rules passed, and then all of them are reported.
        // With 5 enabled and 3 required, 2 failures pass silently, while 3 failures (2 passed) add
        // all 3 messages.
        if (enabled - charErrors.size() < mustPass)
            errors.addAll(charErrors);

        String lower_s = s.toLowerCase();
        Object words = policy.getPolicyAttribute(DISALLOWED_WORDS);
        // Words match case-insensitively anywhere in the value. Blank entries are skipped, and the
        // message shows the word lowercased.
        for (Iterator it = asList(words).iterator(); it.hasNext(); ) {
            String w = it.next().toString().trim().toLowerCase();
            if (w.length() > 0 && lower_s.indexOf(w) >= 0)
                errors.add(new Message("Must not contain the word " + w));
        }
        Object atts = policy.getPolicyAttribute(DISALLOWED_ATTRIBUTES);
        // Without an owner attribute map the rule is skipped. Each listed name is trimmed and
        // looked up, and a missing or empty value is ignored; a match is a case-insensitive
        // substring.
        if (attributes != null) {
            for (Iterator it = asList(atts).iterator(); it.hasNext(); ) {
                String name = it.next().toString().trim();
                Object v = attributes.get(name);
                if (v != null && v.toString().length() > 0 && lower_s.indexOf(v.toString().toLowerCase()) >= 0)
                    errors.add(new Message("Must not contain the value of " + name));
            }
        }
        n = getInt(policy, HISTORY_LENGTH);
        if (n > 0 && history != null) {
            // Only the last n history entries are compared; e.g. 10 entries with n 3 checks
            // indexes 7 to 9. The match is exact and case-sensitive, and one match is enough.
            int from = Math.max(0, history.size() - n);
            for (int i = from; i < history.size(); i++) {
                if (s.equals(toText(history.get(i)))) {
                    errors.add(new Message("Must not be one of the last " + n + " values"));
                    break;
                }
            }
        }
        // The first error builds the violation, and the rest are added in the order found.
        if (!errors.isEmpty()) {
            PolicyViolation pv = new PolicyViolation((Message)errors.get(0));
            for (int i = 1; i < errors.size(); i++)
                pv.addMessage((Message)errors.get(i));
            throw pv;
        }
    }

    /**
     * Returns a new list. A List is copied, any other value is split on commas without trimming,
     * and null gives an empty list, so callers trim each entry.
     */
    static List asList(Object o) {
        List list = new ArrayList();
        if (o instanceof List)
            list.addAll((List)o);
        else if (o != null)
            list.addAll(Arrays.asList(o.toString().split(",")));
        return list;
    }
}
