/*
 * Drives the task pages through the web fixture: a one-step workflow definition is imported, and
 * tasks are started from the console, the launch page, a schedule or a template mapped to a
 * process. The task list, search and results pages are then checked against what the repository
 * and console report. Each test imports GREETING first, since every task it starts refers to that
 * definition by name. Pages are posted with command buttons, and a reply beginning with
 * "redirect:" marks a save that went through.
 */
package com.garrefen.ui.web.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskSchedule;
import com.garrefen.object.TaskState;
import com.garrefen.object.Type;
import com.garrefen.ui.web.WebPagesFixture;

import org.junit.Test;

/**
 * A task on the list of task instances and its results page.
 */
public class TaskPagesTest extends WebPagesFixture
{
    /**
     * A synchronous workflow with two activities: start runs the greet action, which sets the
     * variable greeting to Hello, then moves to end; the tests look for value='Hello' in a task's
     * dump to show the process ran.
     */
    static final String GREETING =
          "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
        + "<Garrefen>\n"
        + "<TaskDefinition name='Greeting' executor='com.garrefen.workflow.WorkflowExecutor' execMode='sync' suspendable='true'>\n"
        + "  <Extension>\n"
        + "    <WFProcess name='Greeting'>\n"
        + "      <Activity name='start'>\n"
        + "        <Action name='greet'>\n"
        + "          <expression><set name='greeting'><s>Hello</s></set></expression>\n"
        + "        </Action>\n"
        + "        <Transition to='end'/>\n"
        + "      </Activity>\n"
        + "      <Activity name='end'/>\n"
        + "    </WFProcess>\n"
        + "  </Extension>\n"
        + "</TaskDefinition>\n"
        + "</Garrefen>\n";

    @Test
    public void finishedTaskIsListedAndItsResultsShown() throws Exception
    {
        importXml(GREETING);
        // The console runs the Greeting definition as a task named greet1; the list and results
        // pages below look it up by that name.
        consoleScript("runTask Greeting greet1");

        String tasks = page("task/manage.jsp");
        assertTrue(tasks, tasks.contains("greet1"));
        assertTrue(tasks, tasks.contains("task/taskResults.jsp?id="));

        String results = page("task/taskResults.jsp?id=greet1");
        assertTrue(results, results.contains("greet1"));
    }

    @Test
    public void executionTimeOfAnHourIsShownInHours() throws Exception
    {
        importXml(GREETING);
        TaskInstance task = new TaskInstance();
        task.setName("hourly");
        task.setDefinitionRef(new ObjectRef(Type.TASK_DEFINITION, "Greeting"));
        task.setState(TaskState.FINISHED);
        // The instance is stored already finished with an execution time of 3600, so no process
        // runs; the admin results page shows it as 1 Hour, the end user's page as 1 Hour, 0
        // Seconds.
        task.setExecutionTime(3600);
        _repo.add(task, "test");
        login();

        String results = page("task/taskResults.jsp?id=hourly");
        assertTrue(results, results.contains(">1 Hour<"));
        results = page("user/taskResults.jsp?id=hourly");
        assertTrue(results, results.contains(">1 Hour, 0 Seconds<"));
    }

    @Test
    public void taskLaunchedFromItsPageIsFollowedToItsResultsAndScheduled() throws Exception
    {
        importXml(GREETING);
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/taskforms.xml");

        // no launch form: the task starts at once and the page goes on to its results
        String next = page("task/taskLaunch.jsp?newView=true&id=Greeting");
        assertTrue(next, next.startsWith("redirect:") && next.contains("task/taskResults.jsp"));
        // The launched instance is found under the definition's name, Greeting.
        String results = page("task/taskResults.jsp?id=Greeting");
        assertTrue(results, results.contains("Greeting"));
        // the end user's results page shows the task through its view
        results = page("user/taskResults.jsp?id=Greeting");
        assertTrue(results, results.contains("Greeting") && results.contains("tester"));
        assertTrue(consoleScript("getTask Greeting"), consoleScript("getTask Greeting").contains("value='Hello'"));

        // a process that waits for the launcher goes on to the work item's page
        importXml(GREETING.replace("Greeting", "Confirm").replace(
            "<Action name='greet'>", "<ManualAction name='confirm'/><Action name='greet'>"));
        // Confirm is Greeting renamed, with a manual action placed ahead of greet, so the launch
        // stops at a work item and redirects to its edit page instead of the results.
        next = page("task/taskLaunch.jsp?newView=true&id=Confirm");
        assertTrue(next, next.startsWith("redirect:") && next.contains("approval/workItemEdit.jsp?id="));

        // a schedule made on its page runs the task when its time comes
        String form = page("task/scheduleEdit.jsp?newView=true&taskDefName=Greeting");
        assertTrue(form, form.contains("name='schedule.name'"));
        // Only the name, the task name and a one-day repetition are posted; the saved schedule's
        // unit comes back as DAY.
        next = page("task/scheduleEdit.jsp", "command", "Save", "schedule.name", "Nightly greeting",
                    "schedule.taskName", "scheduledGreeting", "schedule.repetitionUnit", "day",
                    "schedule.repetitionCount", "1");
        assertTrue(next, next.startsWith("redirect:") && next.contains("task/schedule.jsp"));
        TaskSchedule sched = (TaskSchedule)_repo.get(Type.TASK_SCHEDULE, "Nightly greeting");
        assertEquals(TaskSchedule.RepetitionUnit.DAY, sched.getRepetitionUnit());
        // schedulerRun runs the scheduler once from the console; the task it starts takes its
        // name, scheduledGreeting, from schedule.taskName.
        consoleScript("schedulerRun");
        String task = consoleScript("getTask scheduledGreeting");
        assertTrue(task, task.contains("value='Hello'") && task.contains("state='finished'"));
        assertTrue(page("task/schedule.jsp").contains("Nightly greeting"));
    }
    @Test
    public void templateMappedToAProcessAndTasksFoundByNameAndState() throws Exception
    {
        importXml(GREETING);
        importXml("<?xml version='1.0' encoding='UTF-8'?>\n"
            + "<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
            + "<Garrefen>\n"
            + "<TaskTemplate name='Greeting Template' taskType='Workflow'>\n"
            + "  <TaskDefinitionRef><ObjectRef type='TaskDefinition' name='Greeting'/></TaskDefinitionRef>\n"
            + "  <Description>Says hello</Description>\n"
            + "</TaskTemplate>\n"
            + "</Garrefen>\n");

        // the template is listed; its button opens the page mapping processes to it
        String list = page("task/tasktemplateList.jsp");
        assertTrue(list, list.contains("Greeting Template") && list.contains("Says hello"));
        // The button's command carries the template's name after EditProcesses, so one post both
        // picks the action and names the template.
        String next = page("task/tasktemplateList.jsp", "command", "EditProcesses Greeting Template");
        assertTrue(next, next.startsWith("redirect:") && next.contains("task/tasktemplateProcessEdit.jsp?id="));
        // The redirect target is fetched by cutting off the prefix, e.g.
        // redirect:/task/tasktemplateProcessEdit.jsp?id=x becomes
        // task/tasktemplateProcessEdit.jsp?id=x.
        String form = page(next.substring(next.indexOf("task/")));
        assertTrue(form, form.contains("Greeting Template") && form.contains("<option value='updateUser'>"));

        // saved, the server's updateUser process is run by the template
        next = page("task/tasktemplateProcessEdit.jsp", "command", "Commit",
                    "Process Names_selected", "updateUser");
        assertTrue(next, next.startsWith("redirect:") && next.contains("task/tasktemplateList.jsp"));
        // The mapping is kept in the repository's system configuration as process.<name> keys:
        // updateUser now names the template while deleteUser still names itself, so only the
        // selected process changed.
        GenericObject config = (GenericObject)((Configuration)_repo.get(Type.CONFIGURATION,
            SystemConfiguration.REPOSITORY_NAME)).getExtension();
        assertEquals("Greeting Template", config.get("process.updateUser"));
        assertEquals("deleteUser", config.get("process.deleteUser"));
        list = page("task/tasktemplateList.jsp");
        assertTrue(list, list.contains("<span>updateUser</span>"));
        // Running updateUser now runs the template's Greeting definition, here as a task named
        // mapped1.
        consoleScript("runProcess updateUser task.taskName mapped1");
        String task = consoleScript("getTask mapped1");
        assertTrue(task, task.contains("value='Hello'"));

        // tasks found by name and by state, and one reached from the results
        consoleScript("runTask Greeting greet1", "runTask Greeting other1");
        String find = page("task/findtask.jsp");
        assertTrue(find, find.contains("action='task/manage.jsp'") && find.contains("name='stateMatchSelect'"));
        // The name row matches names starting with greet, with a result limit of 1000, so greet1
        // is listed and other1 is not.
        String found = page("task/manage.jsp", "command", "Search", "searchrow", "nameMatchCheckbox",
                            "nameFieldSelect", "UI_ATTR_NAME", "nameMatchSelect", "starts with",
                            "nameMatchText", "greet", "resultLimitText", "1000");
        assertTrue(found, found.contains("task/taskResults.jsp?id=") && found.contains("greet1"));
        assertTrue(found, !found.contains("other1"));
        // the list posted again keeps its search
        found = submit(found, "command", "Suspend");
        assertTrue(found, found.contains("greet1") && !found.contains("other1"));
        // Both tasks ran to their end, so searching by state finished lists both and executing
        // lists neither.
        found = page("task/manage.jsp", "command", "Search", "searchrow", "stateMatchCheckbox",
                     "stateMatchSelect", "finished");
        assertTrue(found, found.contains("greet1") && found.contains("other1"));
        found = page("task/manage.jsp", "command", "Search", "searchrow", "stateMatchCheckbox",
                     "stateMatchSelect", "executing");
        assertTrue(found, !found.contains("greet1"));
        String results = page("task/taskResults.jsp?id=greet1");
        assertTrue(results, results.contains("greet1"));
    }
}
