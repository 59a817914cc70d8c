/*
 * Drives BulkOpCSVParser.parse with CSV text and ParseOptions, then inspects the parse errors, the
 * ops of the BulkOpInput and the collected field names. The cases cover quoted values, values
 * split on '|', blank lines, a missing required column, missing object names or required fields
 * per command, and input without a header whose field names and command come from the options.
 */
package com.garrefen.bulkop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * Reading bulk ops from CSV.
 */
public class BulkOpCSVParserTest {

    /**
     * The "user" column names each op's object and must appear in the header; the ops in
     * CORRELATABLE_OPS may leave the name empty, and REQUIRED_OP_FIELDS sets which fields each
     * command must carry.
     */
    static BulkOpCSVParser.ParseOptions userOptions() {
        BulkOpCSVParser.ParseOptions o = new BulkOpCSVParser.ParseOptions();
        o.setObjectNameField("user");
        o.setRequiredColumns(new HashSet(Arrays.asList(new String[] { "user" })));
        o.setNameOptionalOps(UserOpContext.CORRELATABLE_OPS);
        o.setRequiredOpFields(UserOpContext.REQUIRED_OP_FIELDS);
        return o;
    }

    @Test
    public void linesBecomeOpsWithQuotedAndListValues() throws Exception {
        BulkOpCSVParser p = new BulkOpCSVParser(null);
        // Four lines after the header: a Create row with a quoted comma and A|B, an empty line,
        // and a Delete row with empty fields. Two ops are expected, so the empty line makes no op.
        p.parse("command,user,global.fullname,garrefen.resources\n"
                + "Create,jdoe,\"Doe, John\",A|B\n"
                + "\n"
                + "Delete,asmith,,\n", userOptions());
        assertFalse(p.getResult().hasError());
        assertEquals(2, p.getBulkOpInput().getNumOps());
        BulkOpTask.Op op = (BulkOpTask.Op)p.getBulkOpInput().getInputObjs().get(0);
        assertEquals("Create", op.getType());
        assertEquals("jdoe", op.getObjectName());
        // The quotes keep the comma inside one value instead of splitting the column.
        assertEquals("Doe, John", op.getField("global.fullname").getValue());
        // The '|' splits one cell into a list of two values.
        assertEquals(Arrays.asList(new String[] { "A", "B" }), op.getField("garrefen.resources").getValues());
        assertTrue(p.getOpFieldNames().contains("global.fullname"));
    }

    @Test
    public void missingColumnsNamesAndFieldsAreErrors() throws Exception {
        BulkOpCSVParser p = new BulkOpCSVParser(null);
        // The header has no "user" column, which userOptions requires, so the parse reports an
        // error.
        p.parse("command,name\nCreate,jdoe\n", userOptions());
        assertTrue(p.getResult().hasError());

        p = new BulkOpCSVParser(null);
        // Of four rows, two are errors and two become ops, so rows that fail are left out of the
        // op count.
        p.parse("command,user,password\nCreate,,\nChangePassword,jdoe,\nDisable,,\nEnable,jdoe,\n", userOptions());
        // Create needs a user, ChangePassword a password; Disable may find its user by correlation
        assertEquals(2, p.getResult().getErrors().size());
        assertEquals(2, p.getBulkOpInput().getNumOps());
    }

    @Test
    public void implicitFieldsAndFieldNamesWithoutHeader() throws Exception {
        // No header is parsed: the field names come from the options, so the first line is already
        // data, and the implicit command field gives every op its type.
        BulkOpCSVParser.ParseOptions o = new BulkOpCSVParser.ParseOptions();
        o.setObjectNameField("resource");
        o.setFieldNames(Arrays.asList(new String[] { "resource" }));
        o.addImplicitField("command", "Delete");
        BulkOpCSVParser p = new BulkOpCSVParser(null);
        p.parse("R1\nR2\n", o);
        assertEquals(2, p.getBulkOpInput().getNumOps());
        // Index 1 is the op from the second line.
        BulkOpTask.Op op = (BulkOpTask.Op)p.getBulkOpInput().getInputObjs().get(1);
        assertEquals("Delete", op.getType());
        assertEquals("R2", op.getObjectName());
    }
}
