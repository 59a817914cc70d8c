package com.garrefen.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.PersistentObject;
import com.garrefen.ui.web.WebPagesFixture;

import org.junit.Test;

/**
 * The ListViewer view as the task launch page reads it: one row per task
 * definition with the columns asked for.
 */
public class ListViewerTest extends WebPagesFixture {

    @Test
    public void taskLaunchPageListsTheTasksItMayShow() throws Exception {
        _repo.add(PersistentObject.create("<TaskDefinition name='Nightly Export' visibility='run' "
                                          + "executor='com.garrefen.bulkop.BulkOpTask'/>"), "test");
        _repo.add(PersistentObject.create("<TaskDefinition name='Hidden Cleanup' visibility='invisible' "
                                          + "executor='com.garrefen.bulkop.BulkOpTask'/>"), "test");
        login();
        String html = page("task/taskList.jsp");
        assertTrue(html, html.contains("Nightly Export"));
        assertFalse(html, html.contains("Hidden Cleanup"));
    }
}
