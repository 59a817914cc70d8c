package com.garrefen.ui.web.task;

import static org.junit.Assert.assertTrue;

import com.garrefen.ui.web.WebPagesFixture;

import org.junit.Test;

/**
 * A task on the list of task instances and its results page.
 */
public class TaskPagesTest extends WebPagesFixture
{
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
        consoleScript("runTask Greeting greet1");

        String tasks = page("task/manage.jsp");
        assertTrue(tasks, tasks.contains("greet1"));
        assertTrue(tasks, tasks.contains("task/taskResults.jsp?id="));

        String results = page("task/taskResults.jsp?id=greet1");
        assertTrue(results, results.contains("greet1"));
    }
}
