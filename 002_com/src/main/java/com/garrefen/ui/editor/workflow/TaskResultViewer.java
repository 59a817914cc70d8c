/*
 * Renders a finished task's results to an HTML file. formatTaskResult builds a page with a header,
 * then asks getFormatter for a formatter chosen by the task's definition. If one is found it is
 * added under a title label; otherwise the task's GarrefenResult is formatted directly when it has
 * any entries. A footer is added, the page is rendered through a Renderer made from a RequestState
 * with all fields null, and the text is written to the given file.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.HtmlFooter;
import com.garrefen.ui.util.html.HtmlHeader;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.Renderer;
import com.garrefen.ui.util.html.TaskResultFormatter;
import com.garrefen.ui.util.html.GarrefenResultFormatter;
import com.garrefen.util.Reflection;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.workflow.ResultFormatter;

public class TaskResultViewer {

    public static final String code_id =
        "$Id: TaskResultViewer.java,v 1.4 2008/11/05 21:57:22 builder Exp $";

    public void formatTaskResult(TaskInstance task, String file)
        throws GarrefenException {

        GarrefenResult result = task.getResult();

        // Generate whatever results should be rendered.
        HtmlPage page = new HtmlPage();
        page.setVerticalPad(1);

        HtmlHeader h = new HtmlHeader();

        h.setBaseHref("http://localhost:82/lighthouse");

        page.setHeader(h);
        TaskResultFormatter resultFormatter = null;
        // Any Throwable while finding or preparing the custom formatter is added to the page as an
        // error instead of aborting, so the file is still written. If the formatter was created
        // but setTask threw, resultFormatter stays non-null and the fallback below is skipped.
        try {
            TaskDefinition definition = task.getDefinition();
            resultFormatter = getFormatter(definition);
            if (resultFormatter != null) {
                resultFormatter.setTask(task);

                Label l = new Label("UI_TASKS_JAVA_RESULTS_TITLE");
                l.setFontClass("title");
                l.setPad(0);
                page.add(l);

                page.add(resultFormatter);
            }
        } catch (Throwable t) {
            page.addError(t);
        }


        // Get the resulting Garrefen Result and render it if we do not
        // have a formatter.
        if ((resultFormatter == null) && (result != null) &&
            (result.getResults() != null) && (result.getResults().size() > 0)) {

            Label l = new Label("UI_TASKS_JAVA_RESULTS_TITLE");
            l.setFontClass("title");
            l.setPad(0);
            page.add(l);

            GarrefenResultFormatter formatter = new GarrefenResultFormatter();
            formatter.setResult(result);

            page.add(formatter);
        }

        page.setFooter(new HtmlFooter());

        RequestState state = new RequestState(null, null,
                                              null, null, null);
        Renderer r = Renderer.getRenderer(state);
        page.render(r);

        String html = r.toString();
        Util.writeFile(file, html);

    }

    /**
     * Returns the result formatter to use with the specified task definition.
     */
    public TaskResultFormatter getFormatter(TaskDefinition definition)
        throws GarrefenException {

        // Selection order: an explicit formatter class name on the definition is instantiated by
        // reflection. Without one, a definition whose executor is the workflow executor class gets
        // a ResultFormatter. Otherwise, or with a null definition, null is returned and
        // formatTaskResult uses the generic result formatter.
        Object o = null;

        if (definition != null) {
            String cname = definition.getResultFormatter();
            if (cname != null) {
                // Any exception from instantiating or casting here reaches formatTaskResult, whose
                // catch adds it to the page.
                o = (TaskResultFormatter)Reflection.instantiate(cname);
            }
            else {
                String exec = definition.getExecutor();
                if (exec.equals("com.garrefen.workflow.WorkflowExecutor")) {
                    o = new ResultFormatter();
                }
            }
        }

        return (TaskResultFormatter)o;
    }

}
