/*
 * Checks Form expansion and derivation. runMain writes a form configuration and an input map to
 * temporary files, runs Form.main on them with optional flags, and parses the printed Map back
 * into an object. The second test drives FormState directly to check how inputs outside a field's
 * fixed values are handled.
 */
package com.garrefen.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormTest {

    /**
     * Two fields have an Expansion and one has a Derivation; the form-level greeting variable and
     * the shout function are visible to the field expressions.
     */
    private static final String FORM =
          "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<Configuration name='Greeting Form'>\n"
        + "  <Extension>\n"
        + "    <Form name='Greeting Form'>\n"
        + "      <defvar name='greeting'><s>Hello</s></defvar>\n"
        + "      <defun name='shout'><defarg name='s'/><upcase><ref>s</ref></upcase></defun>\n"
        + "      <Field name='message'>\n"
        + "        <Expansion><concat><ref>greeting</ref><s>, </s><ref>first</ref></concat></Expansion>\n"
        + "      </Field>\n"
        + "      <Field name='loud'>\n"
        + "        <Expansion><call name='shout'><ref>first</ref></call></Expansion>\n"
        + "      </Field>\n"
        + "      <Field name='full'>\n"
        + "        <Derivation><concat><ref>first</ref><s> </s><ref>last</ref></concat></Derivation>\n"
        + "      </Field>\n"
        + "    </Form>\n"
        + "  </Extension>\n"
        + "</Configuration>\n";

    /**
     * Sets first = Ann and last = Lee, the values the field expressions refer to.
     */
    private static final String INPUTS =
        "<Map><MapEntry key='first' value='Ann'/><MapEntry key='last' value='Lee'/></Map>\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Map runMain(String... flags) throws Exception {
        File form = tmp.newFile();
        Util.writeFile(form.getPath(), FORM);
        File inputs = tmp.newFile();
        Util.writeFile(inputs.getPath(), INPUTS);
        // Flags come first, then the form path and then the inputs path.
        String[] args = new String[flags.length + 2];
        System.arraycopy(flags, 0, args, 0, flags.length);
        args[flags.length] = form.getPath();
        args[flags.length + 1] = inputs.getPath();

        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            Form.main(args);
        }
        finally {
            System.setOut(out);
        }
        String printed = buf.toString("UTF-8");
        // Other output can come before the map, so parsing starts at the first "<Map>".
        int start = printed.indexOf("<Map>");
        assertTrue(printed, start >= 0);
        return (Map)XmlObjectFactory.create(printed.substring(start).trim());
    }

    @Test
    public void formExpandsAndDerivesItsFieldsFromTheInputs() throws Exception {
        // Without flags only the Expansion fields are computed, giving two entries: "Hello" + ", "
        // + "Ann" and shout("Ann") = "ANN". With -derive only the Derivation field comes out:
        // "Ann" + " " + "Lee".
        Map expanded = runMain();
        assertEquals("Hello, Ann", expanded.get("message"));
        assertEquals("ANN", expanded.get("loud"));
        assertEquals(2, expanded.size());

        Map derived = runMain("-derive");
        assertEquals("Ann Lee", derived.get("full"));
        assertEquals(1, derived.size());
    }

    @Test
    public void inputsOutsideTheFixedValuesAreReportedOrTolerated() throws Exception {
        // The level field has one FieldValue fixed to '1' and one with no value.
        Configuration config = (Configuration)XmlObjectFactory.create(
              "<Configuration name='Level Form'><Extension><Form name='Level Form'>\n"
            + "  <Field name='level'>\n"
            + "    <FieldValue value='1'><ExpansionGroup><FieldExpansion name='grade' value='low'/></ExpansionGroup></FieldValue>\n"
            + "    <FieldValue><ExpansionGroup><FieldExpansion name='grade' value='none'/></ExpansionGroup></FieldValue>\n"
            + "  </Field>\n"
            + "</Form></Extension></Configuration>\n");
        Form form = (Form)config.getExtension();

        Map inputs = new HashMap();
        inputs.put("level", Integer.valueOf(2));
        FormState state = new FormState(form, null);
        state.setInputs(inputs);
        // Invalid inputs are rejected here, so the integer 2, which matches no fixed value, must
        // raise an InvalidFieldValue that quotes it.
        state.setTolerateInvalid(false);
        try {
            state.expand();
            fail("2 is not a fixed value");
        }
        catch (Form.InvalidFieldValue e) {
            assertTrue(e.toString(), e.toString().contains("'2'"));
        }

        // For a list only the bad members are reported, in their order and joined by ", ": "1"
        // matches, while 2 and "x" do not.
        inputs.put("level", Arrays.asList("1", Integer.valueOf(2), "x"));
        state = new FormState(form, null);
        state.setInputs(inputs);
        state.setTolerateInvalid(false);
        try {
            state.expand();
            fail("2 and x are not fixed values");
        }
        catch (Form.InvalidFieldValue e) {
            assertTrue(e.toString(), e.toString().contains("'2', 'x'"));
        }

        // Without setTolerateInvalid(false) the bad members are tolerated, and the valid "1" still
        // selects grade "low" rather than the valueless entry's "none".
        state = new FormState(form, null);
        state.setInputs(inputs);
        state.expand();
        assertEquals("low", state.getOutputs().get("grade"));
    }
}
