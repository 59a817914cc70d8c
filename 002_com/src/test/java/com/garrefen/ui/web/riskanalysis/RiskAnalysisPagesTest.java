/*
 * Checks the page listing risk scans: a Scanner task definition is imported, then a template of
 * that type is either stored in the repository directly or defined on the scan edit page, and the
 * run-scan list must show it. Both tests import the definition first, since the template refers to
 * it by name.
 */
package com.garrefen.ui.web.riskanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.ObjectRef;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.ui.web.WebPagesFixture;

import org.junit.Test;

/**
 * Risk scans on the page that runs them.
 */
public class RiskAnalysisPagesTest extends WebPagesFixture
{
    @Test
    public void scannerTemplateIsListedWithItsEditLink() throws Exception
    {
        importXml("<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n<Garrefen>\n"
                  + "<TaskDefinition name='ResourceRiskAnalysis' executor='com.garrefen.report.BaseReportTask' execMode='sync' taskType='Scanner'/>\n"
                  + "</Garrefen>\n");
        // The template points at the imported definition and shares its Scanner type; login()
        // comes after the add, before the list is fetched.
        TaskTemplate tt = new TaskTemplate();
        tt.setName("Weak passwords");
        tt.setDefinitionRef(new ObjectRef(Type.TASK_DEFINITION, "ResourceRiskAnalysis"));
        tt.setTaskType("Scanner");
        _repo.add(tt, "test");
        login();

        String list = page("reports/runscanlist.jsp");
        assertTrue(list, list.contains("Weak passwords"));
        // The list links each scan to its edit page opened in a new view.
        assertTrue(list, list.contains("reports/modscan.jsp?newView=true"));
    }

    @Test
    public void scanDefinedOnItsPageIsSavedAsAScanner() throws Exception
    {
        importXml("<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n<Garrefen>\n"
                  + "<TaskDefinition name='ResourceRiskAnalysis' executor='com.garrefen.report.BaseReportTask' execMode='sync' taskType='Scanner'/>\n"
                  + "</Garrefen>\n");
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/taskforms.xml");

        String form = page("reports/modscan.jsp?newView=true&taskdef=ResourceRiskAnalysis");
        assertTrue(form, form.contains("name='template.name'"));
        // Only the template's name is posted; the reply is a redirect to the run-scan list, and
        // the stored template keeps the Scanner type of its definition.
        String next = page("reports/modscan.jsp", "command", "Save", "template.name", "Stale accounts");
        assertTrue(next, next.startsWith("redirect:") && next.contains("reports/runscanlist.jsp"));
        TaskTemplate tt = (TaskTemplate)_repo.get(Type.TASK_TEMPLATE, "Stale accounts");
        assertEquals("Scanner", tt.getTaskType());
        assertTrue(page("reports/runscanlist.jsp").contains("Stale accounts"));
    }
}
