package com.garrefen.ui.util.html;

import com.garrefen.object.TaskInstance;
import com.garrefen.util.GarrefenException;

/**
 * Renders the outcome of a task instance: its name and state, then its
 * result. Task definitions may name a subclass that formats their
 * results otherwise.
 */
public class TaskResultFormatter extends Component
{
    protected TaskInstance _task;
    protected boolean _suppressReports;

    public TaskResultFormatter()
    {
    }

    public void setTask(TaskInstance task) throws GarrefenException
    {
        _task = task;
    }

    public void setSuppressReports(boolean b) { _suppressReports = b; }

    public boolean isTitled()
    {
        return false;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        if (_task == null)
            return;
        r.iappend("<div class='taskresult'><b>");
        r.append(escape(_task.getName()));
        r.append("</b>");
        if (_task.getState() != null) {
            r.append(" (");
            r.append(escape(r.getLocalizedString(_task.getState().toString())));
            r.append(")");
        }
        r.append("</div>\n");
        GarrefenResultFormatter f = new GarrefenResultFormatter(_task.getResult());
        f.setSuppressReports(_suppressReports);
        f.render(r);
    }
}
