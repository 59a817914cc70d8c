/*
 * Builds RepositoryPanel on a Configuration and checks what commit writes back from its two text
 * fields. In the first test a blank auth type becomes null, and the text "Top, Accounting,, Top"
 * ends up as two refs, Top and Accounting, with the empty entry and the repeated Top gone. The
 * second test shows that text naming the same organizations as before, even padded with spaces,
 * leaves the object's original list in place.
 */
package com.garrefen.ui.editor.lighthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garrefen.object.Configuration;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Type;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The Repository tab of the object dialogs writes the authorization type and the organizations
 * back to the object when the dialog is committed.
 */
public class RepositoryPanelTest {

    /**
     * Maps a list of ObjectRef to their names in the same order; any element that is not an
     * ObjectRef throws ClassCastException.
     */
    private static List names(List refs) {
        List names = new ArrayList();
        for (int i = 0; i < refs.size(); i++)
            names.add(((ObjectRef) refs.get(i)).getName());
        return names;
    }

    @Test(timeout = 30000)
    public void commitWritesTheEditedRepositoryAttributes() throws Exception {
        Configuration config = new Configuration();
        config.setName("Settings");
        config.setAuthType("EndUser");
        List refs = new ArrayList();
        refs.add(new ObjectRef(Type.OBJECT_GROUP, "Top"));
        config.setMemberObjectGroupRefs(refs);

        RepositoryPanel panel = new RepositoryPanel(config);
        // The constructor fills the fields from the object, and the organizations field shows the
        // group names.
        assertEquals("EndUser", panel._authType.getText());
        assertEquals("Top", panel._organizations.getText());

        panel._authType.setText("  ");
        panel._organizations.setText("Top, Accounting,, Top");
        panel.commit();

        assertNull(config.getAuthType());
        List after = names(config.getMemberObjectGroupRefs());
        assertEquals(2, after.size());
        assertEquals(true, after.contains("Top"));
        assertEquals(true, after.contains("Accounting"));
    }

    @Test(timeout = 30000)
    public void unchangedOrganizationsAreLeftAsTheyWere() throws Exception {
        Configuration config = new Configuration();
        config.setName("Settings");
        List refs = new ArrayList();
        refs.add(new ObjectRef(Type.OBJECT_GROUP, "Top"));
        config.setMemberObjectGroupRefs(refs);

        RepositoryPanel panel = new RepositoryPanel(config);
        panel._organizations.setText(" Top ");
        panel.commit();

        // assertSame checks identity: the very list passed in must still be set, not a rebuilt
        // list that is only equal to it.
        assertSame(refs, config.getMemberObjectGroupRefs());
    }
}
