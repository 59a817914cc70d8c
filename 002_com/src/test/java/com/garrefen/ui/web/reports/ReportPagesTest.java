package com.garrefen.ui.web.reports;

import static org.junit.Assert.assertTrue;

import com.garrefen.object.ObjectRef;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.ui.web.WebPagesFixture;

import org.junit.Test;

/**
 * The defined reports on the page that runs them.
 */
public class ReportPagesTest extends WebPagesFixture
{
    @Test
    public void definedReportIsListedWithItsEditLinkAndDownloads() throws Exception
    {
        importXml("<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n<Garrefen>\n"
                  + "<TaskDefinition name='UserReport' executor='com.garrefen.report.BaseReportTask' execMode='sync'/>\n"
                  + "</Garrefen>\n");
        TaskTemplate tt = new TaskTemplate();
        tt.setName("All users");
        tt.setDefinitionRef(new ObjectRef(Type.TASK_DEFINITION, "UserReport"));
        tt.setSubtype("SUBTYPE_REPORT_TASK");
        _repo.add(tt, "test");
        login();

        String list = page("reports/runlist.jsp");
        assertTrue(list, list.contains("All users"));
        assertTrue(list, list.contains("reports/edittemplate.jsp?newView=true&taskdef=UserReport"));
        assertTrue(list, list.contains("Download CSV"));
    }
}
