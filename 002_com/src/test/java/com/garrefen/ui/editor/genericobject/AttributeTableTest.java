package com.garrefen.ui.editor.genericobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A generic object's attributes: New adds a row after the selected one, the first one to an empty
 * table.
 */
public class AttributeTableTest {

    @Test
    public void newAddsAfterTheSelectedRow() throws Exception {
        Map attrs = new LinkedHashMap();
        AttributeTable table = new AttributeTable(null, attrs);
        table.doButton(0);
        table.commit();
        table.selectRow(0);
        table.doButton(0);
        table.commit();
        // the name column shows each row's name
        assertTrue(String.valueOf(table.getModel().getValueAt(1, 0)).endsWith("New Attribute 2 )"));
        assertEquals(2, attrs.size());
    }
}
