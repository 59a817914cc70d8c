/*
 * Checks that DefaultRuleExecutor runs rules stored in a simulated context. It covers top-level
 * rules and rules inside a Library of a Configuration's Extension, which are called as
 * "Library:rule". setUp checks in two objects. The first is a top-level rule that passes a
 * substituted argument to a library rule. The second is a library whose "polite" rule calls its
 * sibling "shout". Each test gets a fresh context and executor.
 */
package com.garrefen.object;

import static org.junit.Assert.assertEquals;

import com.garrefen.expression.ExState;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class RuleContextTest {

    private SimulatedLighthouseContext _ctx;

    private RuleExecutor _rules;

    @Before
    public void setUp() throws Exception {
        _ctx = new SimulatedLighthouseContext();
        _ctx.checkinObject((PersistentObject)XmlObjectFactory.create(
              "<Rule name='Full Name'>"
            + "<concat><ref>first</ref><s> </s>"
            + "<rule name='Helpers:shout'><argument name='s' value='$(last)'/></rule></concat>"
            + "</Rule>"), null);
        _ctx.checkinObject((PersistentObject)XmlObjectFactory.create(
              "<Configuration name='Helpers'><Extension><Library name='Helpers'>"
            + "<Rule name='shout'><upcase><ref>s</ref></upcase></Rule>"
            + "<Rule name='polite'><concat><s>Dear </s>"
            + "<rule name='shout'><argument name='s' value='$(who)'/></rule></concat></Rule>"
            + "</Library></Extension></Configuration>"), null);
        // The executor is created after both objects are checked in, and it resolves rule names
        // against this context.
        _rules = new DefaultRuleExecutor(_ctx);
    }

    /**
     * Reads the strings two at a time as name then value, so callers pass an even count; a
     * repeated name keeps its last value.
     */
    private Map args(String... pairs) {
        Map m = new HashMap();
        for (int i = 0; i < pairs.length; i += 2)
            m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    @Test
    public void rulesAndLibraryRulesAreEvaluatedThroughTheContext() throws Exception {
        // "Full Name" joins first, a space, and the result of Helpers:shout on last, which
        // upper-cases it, so only the last part changes case.
        assertEquals("Ann LEE", _rules.callRule(new ExState(), "Full Name", args("first", "Ann", "last", "Lee")));
        // A library rule calls its sibling by its plain name.
        assertEquals("Dear ANN", _rules.callRule(new ExState(), "Helpers:polite", args("who", "Ann")));
    }

    @Test(expected = GarrefenException.class)
    public void anUnknownLibraryRuleIsAnError() throws Exception {
        // The library exists but has no rule of that name, and the call must raise
        // GarrefenException rather than return an empty result.
        _rules.callRule(new ExState(), "Helpers:none", args());
    }
}
