/*
 * Tests of the report pages, driven through the fixture's page, submit and import helpers,
 * checking the returned HTML or the "redirect:" string a page answers with. One test lists a
 * report template on the run list and checks what its buttons answer. One opens the violation and
 * conflict detail pages for objects added straight to the repository. The longest test defines a
 * report on its page, runs it, and then opens the audit-log, system-log and workflow-record pages
 * for records found in the repository. Each test first imports its definitions or sample forms,
 * and only then opens pages that depend on them.
 */
package com.garrefen.ui.web.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.msgcat.Message;
import com.garrefen.object.ComplianceViolation;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.LogRecord;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.SyslogRecord;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.ui.web.WebPagesFixture;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The defined reports on the page that runs them.
 */
public class ReportPagesTest extends WebPagesFixture
{
    @Test
    public void definedReportIsListedWithItsEditLinkAndDownloads() throws Exception
    {
        // The template added below names this definition through its ObjectRef, so the definition
        // is imported first.
        importXml("<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n<Garrefen>\n"
                  + "<TaskDefinition name='UserReport' executor='com.garrefen.report.BaseReportTask' execMode='sync'/>\n"
                  + "</Garrefen>\n");
        TaskTemplate tt = new TaskTemplate();
        tt.setName("All users");
        tt.setDefinitionRef(new ObjectRef(Type.TASK_DEFINITION, "UserReport"));
        // This subtype string marks the template as a report, which is what puts it on the run
        // list and what the page-defined report at 207 is expected to get.
        tt.setSubtype("SUBTYPE_REPORT_TASK");
        _repo.add(tt, "test");
        login();

        String list = page("reports/runlist.jsp");
        assertTrue(list, list.contains("All users"));
        assertTrue(list, list.contains("reports/edittemplate.jsp?newView=true&taskdef=UserReport"));
        assertTrue(list, list.contains("Download CSV"));
        // its row's buttons: a download runs it through the report servlet, Run opens it to run
        String csv = submit(list, "command", "Download CSV", "id", tt.getId());
        // Only the start of the redirect is compared, up to the id parameter, so the check holds
        // whatever the rest of the report URL carries.
        assertTrue(csv, csv.startsWith("redirect:/servlet/report?reportType=csv&id=%23ID%23"));
        // Run is submitted for the same row id as the download, and the test expects it to open
        // the template page instead of the report servlet.
        String run = submit(list, "command", "Run", "id", tt.getId());
        assertTrue(run, run.startsWith("redirect:/reports/edittemplate.jsp?newView=true&fromRun=true"));
    }

    @Test
    public void violationAndConflictDetailPagesShowTheirObjects() throws Exception
    {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/taskforms.xml");
        ComplianceViolation cv = new ComplianceViolation();
        cv.setName("Too many roles");
        cv.setUserRef(new ObjectRef(Type.USER, "tester"));
        // The detail page is expected to show the state by its name, PENDING.
        cv.setViolationState(ComplianceViolation.PENDING);
        _repo.add(cv, "test");
        TaskInstance task = new TaskInstance();
        task.setName("Duties report");
        _repo.add(task, "test");
        login();

        String html = page("reports/violationDetail.jsp?id=" + cv.getId());
        assertTrue(html, html.contains("<span>Too many roles</span>") && html.contains("<span>tester</span>")
                   && html.contains("<span>PENDING</span>"));
        // The conflict page's id joins the task id and two role names with '!', so for
        // "id!Clerk!Approver" the page shows the task name, Clerk and Approver, each in its own
        // span.
        html = page("reports/conflictViolationDetail.jsp?id=" + task.getId() + "!Clerk!Approver");
        assertTrue(html, html.contains("<span>Duties report</span>") && html.contains("<span>Clerk</span>")
                   && html.contains("<span>Approver</span>"));
    }

    @Test
    public void reportDefinedOnItsPageRunsAndAnAuditRecordIsShown() throws Exception
    {
        importXml("<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n<Garrefen>\n"
                  + "<TaskDefinition name='UserReport' executor='com.garrefen.report.BaseReportTask' execMode='sync'/>\n"
                  + "</Garrefen>\n");
        // The sample task forms are imported through the command-line helper as tester, with the
        // password file _pw.
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/taskforms.xml");

        // define: a new report of the definition, saved as a report template
        String form = page("reports/edittemplate.jsp?newView=true&taskdef=UserReport");
        // Fields named "variables.x" on this form become the template's variables, as the
        // objectType check at 208 shows.
        assertTrue(form, form.contains("name='variables.objectType'"));
        // The "template.name" field names the saved template, and 206 fetches it by that name.
        String next = page("reports/edittemplate.jsp", "command", "Save", "template.name", "User names",
                           "variables.objectType", "User", "variables.attributes", "name");
        // A successful save answers with a redirect to the run list instead of a page.
        assertTrue(next, next.startsWith("redirect:") && next.contains("reports/runlist.jsp"));
        TaskTemplate tt = (TaskTemplate)_repo.get(Type.TASK_TEMPLATE, "User names");
        assertEquals("SUBTYPE_REPORT_TASK", tt.getSubtype());
        assertEquals("User", tt.getVariable("objectType"));

        // run it from its page: the report lists the users
        page("reports/edittemplate.jsp?newView=true&id=" + tt.getId());
        // The template's view is opened with newView before runNow, so the run posts against that
        // template's form.
        page("reports/edittemplate.jsp", "command", "runNow", "id", tt.getId());
        // The definition runs synchronously, so the report is expected to be ready here and to
        // list the tester user.
        String report = consoleScript("showTaskReport UserReport");
        assertTrue(report, report.contains("<Report>") && report.contains("tester"));
        // its run is listed among the report results
        String results = page("reports/managelist.jsp");
        assertTrue(results, results.contains("UserReport"));

        // an audit-log record, found by its action's key, on its page with its action, object type
        // and result by name
        RepositoryResult rr = _repo.list(Type.LOG, new AttributeCondition[] {
            new AttributeCondition(Attribute.ACTION, AttributeCondition.Operator.EQUALS, Right.IMPORT.getLogDbKey()),
            new AttributeCondition(Attribute.OBJECTDESC, AttributeCondition.Operator.EQUALS, "sample/taskforms.xml") });
        // The audit log is used as the failure message, so a missing import record can be traced.
        assertTrue(auditLog(), rr.hasNext());
        String id = rr.next().getId();
        // The list result gives only the id, so the full record is fetched to read its subject
        // name for the page check.
        LogRecord rec = (LogRecord)_repo.get(Type.LOG, id);
        String html = page("reports/logRecord.jsp?newView=true&id=" + id);
        // The page is expected to show the action, the object type and the result by name, not by
        // their stored keys.
        assertTrue(html, html.contains("<span>" + rec.getSubjectName() + "</span>")
                   && html.contains("<span>sample/taskforms.xml</span>") && html.contains("<span>Import</span>")
                   && html.contains("<span>XmlData</span>") && html.contains("<span>Success</span>"));

        // a system-log record, and the record a workflow with WF_AUDIT leaves of each activity
        Map entry = new HashMap();
        // These four keys, timestamp, severity, component and message, are the entries the
        // system-log record is built from.
        entry.put("timestamp", new Date());
        entry.put("severity", "error");
        entry.put("component", "Scheduler");
        entry.put("message", new Message("Disk full"));
        SyslogRecord sys = new SyslogRecord(entry);
        _repo.add(sys, "test");
        html = page("reports/syslogRecord.jsp?newView=true&id=" + sys.getId());
        assertTrue(html, html.contains("<span>Scheduler</span>") && html.contains("Disk full"));

        // WF_AUDIT set to true in the process is what makes the workflow leave a log record for
        // each activity; here there are two activities, start and end.
        importXml("<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n<Garrefen>\n"
                  + "<TaskDefinition name='Audited' executor='com.garrefen.workflow.WorkflowExecutor' execMode='sync'>"
                  + "<Extension><WFProcess name='Audited'><Variable name='WF_AUDIT' value='true'/>"
                  + "<Activity name='start'><Transition to='end'/></Activity><Activity name='end'/>"
                  + "</WFProcess></Extension></TaskDefinition>\n</Garrefen>\n");
        // The instance name audited1 is what the workflow-record page is expected to show at 257.
        consoleScript("runTask Audited audited1");
        String wf = null;
        // Every log record is scanned, and the last one whose activity parameter is "start" is
        // kept.
        for (rr = _repo.get(Type.LOG); rr.hasNext(); ) {
            LogRecord r = (LogRecord)rr.next().getObject();
            if ("start".equals(r.getParameterValue("activity")))
                wf = r.getId();
        }
        // A null id means no activity record was written; the audit log is printed to help explain
        // that failure.
        assertNotNull(auditLog(), wf);
        html = page("reports/workflowRecord.jsp?newView=true&id=" + wf);
        assertTrue(html, html.contains("<span>audited1</span>") && html.contains("<span>Audited</span>"));
    }
}
