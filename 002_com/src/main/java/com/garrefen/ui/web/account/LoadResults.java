package com.garrefen.ui.web.account;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.ResultItem;
import com.garrefen.object.ResultTable;
import com.garrefen.object.TaskResult;
import com.garrefen.session.Session;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.SectionHead;
import com.garrefen.util.GarrefenException;

import java.util.List;

/**
 * The results page of the load pages (account/loadFromFileResults.jsp,
 * account/loadFromResourceResults.jsp) for the load task "id" names: its
 * status while it runs, then its summary. Asked for with "First" (the
 * summary's "Show individual results"), it lists the individual results,
 * a user a row with its status and error, which servlet/streamdownload
 * sends as CSV.
 */
public class LoadResults extends DiscoveryForm
{
    public static final String code_id = "$Id: LoadResults.java,v 1.1 2026/12/17 devuser Exp $";

    static final String CMD_FIRST = "First";
    static final String DOWNLOAD_URL = "servlet/streamdownload";

    /**
     * The individual results are shown on this page.
     */
    protected String getExtendedResultsURL()
    {
        return getPostURL();
    }

    /**
     * Without a task there is only that to say.
     */
    public HtmlPage generateForm() throws GarrefenException
    {
        HtmlPage page = new HtmlPage();
        transferPageState(page);
        page.add(new Label("UI_IMPORTTABLE_NOTASK"));
        return page;
    }

    public HtmlPage generate() throws GarrefenException
    {
        HtmlPage page = super.generate();
        if (CMD_FIRST.equals(getCommand()) && getTaskId() != null) {
            RequestState req = getRequestState();
            Session s = req.getGarrefenSession();
            EditForm form = new EditForm();
            form.add(new SectionHead("UI_SHOW_INDIVIDUAL_RESULTS"));
            RepositoryResult rr = s.getTaskExtendedResult(getTaskId(), null);
            while (rr != null && rr.hasNext()) {
                TaskResult tr = (TaskResult)rr.next().getObject();
                addRows(form, tr.getResult(), req);
            }
            Button download = new Button("Download", "UI_TASKS_JAVA_RESULTS_DL");
            download.setPostURL(DOWNLOAD_URL);
            form.addButton(download);
            page.add(form);
        }
        return page;
    }

    /**
     * A row per user of an extended result: a result for each user, its
     * table named after the user with the status, then any error.
     */
    static void addRows(EditForm form, GarrefenResult result, RequestState req)
    {
        List users = (result != null) ? result.getResults() : null;
        for (int i = 0; users != null && i < users.size(); i++) {
            Object user = ((ResultItem)users.get(i)).getValue();
            if (!(user instanceof GarrefenResult))
                continue;
            List items = ((GarrefenResult)user).getResults();
            String name = null;
            StringBuffer text = new StringBuffer();
            for (int j = 0; items != null && j < items.size(); j++) {
                ResultItem item = (ResultItem)items.get(j);
                if (item.getValue() instanceof ResultTable) {
                    name = ((ResultTable)item.getValue()).getName();
                    text.append(req.getLocalizedString(new Message(item.getStatus().toString())));
                }
                else if (item.isError()) {
                    text.append(": ").append(String.valueOf(item.getValue()));
                }
            }
            if (name != null)
                form.add(new Label(name, text.toString()));
        }
    }
}
