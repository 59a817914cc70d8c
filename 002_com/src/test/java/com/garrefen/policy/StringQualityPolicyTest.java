/*
 * Builds a Policy named "pw" from alternating attribute names and values and runs values through
 * StringQualityPolicy.check, turning a PolicyViolation into false. The tests cover length and
 * character-type limits, the number of type rules that must pass, disallowed words and attribute
 * values, and history. They also cover validCharacterRules, which spots rule sets no value can
 * meet.
 */
package com.garrefen.policy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrefen.exception.PolicyViolation;
import com.garrefen.object.Policy;
import com.garrefen.util.EncryptedData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The rules of the string quality policy.
 */
public class StringQualityPolicyTest {

    /**
     * Arguments come in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException when
     * i + 1 is read.
     */
    static Policy policy(Object... nameValues) throws Exception {
        Policy p = new Policy();
        p.setName("pw");
        for (int i = 0; i < nameValues.length; i += 2)
            p.setPolicyAttribute((String)nameValues[i], nameValues[i + 1]);
        return p;
    }

    /**
     * Only PolicyViolation counts as failing; any other exception propagates and fails the test.
     */
    static boolean passes(Policy p, String value, Map atts, List history) throws Exception {
        try {
            new StringQualityPolicy().check(p, new EncryptedData(value), atts, history, "Lighthouse");
            return true;
        } catch (PolicyViolation e) {
            return false;
        }
    }

    @Test
    public void lengthAndCharacterTypeRules() throws Exception {
        // Length 6 to 10 with at least one digit and one capital: "Abcde1" meets all; "Abc1" is 4
        // long, "Abcdefghij1" is 11, "abcdef1" has no capital and "Abcdefg" no digit.
        Policy p = policy(StringQualityPolicy.MIN_LENGTH, 6, StringQualityPolicy.MAX_LENGTH, 10,
                          StringQualityPolicy.MIN_NUMERIC, 1, StringQualityPolicy.MIN_UPPER, 1);
        assertTrue(passes(p, "Abcde1", null, null));
        assertFalse(passes(p, "Abc1", null, null));
        assertFalse(passes(p, "Abcdefghij1", null, null));
        assertFalse(passes(p, "abcdef1", null, null));
        assertFalse(passes(p, "Abcdefg", null, null));
    }

    @Test
    public void onlyAsManyCharacterTypeRulesAsAskedMustPass() throws Exception {
        // Three type rules of which two must pass: "Abcdef1" meets numeric and upper but not
        // special (2 of 3), while "abcdef1" meets only numeric (1 of 3).
        Policy p = policy(StringQualityPolicy.MIN_NUMERIC, 1, StringQualityPolicy.MIN_UPPER, 1,
                          StringQualityPolicy.MIN_SPECIAL, 1, StringQualityPolicy.MIN_CHAR_TYPE_RULES, 2);
        assertTrue(passes(p, "Abcdef1", null, null));
        assertFalse(passes(p, "abcdef1", null, null));
        // 0 means all of them
        p.setPolicyAttribute(StringQualityPolicy.MIN_CHAR_TYPE_RULES, 0);
        assertFalse(passes(p, "Abcdef1", null, null));
        assertTrue(passes(p, "Abcdef1!", null, null));
        // "all" on a maximum turns that rule off
        p = policy(StringQualityPolicy.MAX_NUMERIC, PolicyImplementation.ALL_CHARS);
        // No other rule is set, so six digits pass.
        assertTrue(passes(p, "123456", null, null));
    }

    @Test
    public void wordsAttributesAndHistory() throws Exception {
        // History length 2 counts only the last two history entries, "older" and "oldest"; the
        // EncryptedData entry is still compared, as the rejection of "older" shows.
        Policy p = policy(StringQualityPolicy.DISALLOWED_WORDS, "secret,garden",
                          StringQualityPolicy.DISALLOWED_ATTRIBUTES, "lastname",
                          StringQualityPolicy.HISTORY_LENGTH, 2);
        Map atts = new HashMap();
        atts.put("lastname", "Doe");
        List history = Arrays.asList(new Object[] { "old-one", new EncryptedData("older"), "oldest" });
        assertTrue(passes(p, "fresh-value", atts, history));
        // Rejected for "Secret", so words match regardless of case.
        assertFalse(passes(p, "MySecret9", atts, history));
        // Contains "doe", the lastname value "Doe" in lower case, so attribute values also match
        // regardless of case.
        assertFalse(passes(p, "john.doe.9", atts, history));
        assertFalse(passes(p, "older", atts, history));
        // only the last two values count
        assertTrue(passes(p, "old-one", atts, history));
    }

    @Test
    public void unsatisfiableRulesAreFound() throws Exception {
        // 4 to 8 can be met; a minimum of 9 above a maximum of 8 cannot; a maximum of 4 cannot
        // hold 3 digits plus 2 capitals, which is 5 characters.
        assertTrue(StringQualityPolicy.validCharacterRules(policy(StringQualityPolicy.MIN_LENGTH, 4,
                                                                  StringQualityPolicy.MAX_LENGTH, 8)));
        assertFalse(StringQualityPolicy.validCharacterRules(policy(StringQualityPolicy.MIN_LENGTH, 9,
                                                                   StringQualityPolicy.MAX_LENGTH, 8)));
        assertFalse(StringQualityPolicy.validCharacterRules(policy(StringQualityPolicy.MAX_LENGTH, 4,
                                                                   StringQualityPolicy.MIN_NUMERIC, 3,
                                                                   StringQualityPolicy.MIN_UPPER, 2)));
    }
}
