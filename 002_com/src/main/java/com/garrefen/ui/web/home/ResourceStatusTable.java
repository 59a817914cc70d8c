/*
 * Fills a three-column table of resources, their types and a status icon by testing every resource
 * at the same time. generate gets all resources from the session and gives each one a
 * ResourceStatus slot that starts at 0. It starts a CheckResourceThread for each non-null resource
 * and marks each null resource as -1 straight away. It then polls every 500 ms until no slot is
 * still 0, builds one row per slot and sorts the table. The request blocks until every started
 * check has finished.
 */
package com.garrefen.ui.web.home;

import com.garrefen.msgcat.Catalog;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.Table;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ResourceStatusTable extends Table
{
    public static final String code_id = "$Id: ResourceStatusTable.java,v 1.4 2008/11/05 21:57:37 devuser Exp $";

    public ResourceStatusTable()
    {
    }

    public void generate(HttpSession hs, ServletRequest req, Session s, HttpServletResponse response) throws GarrefenException
    {

        setGenerateLinks(false);
        setMultiSelect(false);

        // Get all resources
        // We'll loop thru each resource and run testConfiguration()
        // on a separate thread
        ArrayList resources = null;
        // If this returns null, no columns or rows are set and only sort runs.
        resources = s.getObjects(Type.RESOURCE);

        if (resources != null)
        {
            // Generate the columns.
            ArrayList list = new ArrayList();

            Locale locale = s.getLocale();

            list.add(new Column(Util.getLocalizedString(locale, "UI_RESOURCE")));
            list.add(new Column(Util.getLocalizedString(locale, "UI_RESOURCE_TYPE")));
            list.add(new Column(Util.getLocalizedString(locale, "UI_RESOURCE_STATUS")));

            setColumns((Column[])list.toArray(new Column[list.size()]));

            int numCols = list.size();

            int numResources = resources.size();

            // Use this array for passing resource status stuff back to
            // this thread
            ResourceStatus[] resourceResults = new ResourceStatus[numResources];

            for (int i = 0; i < resources.size(); i++)
            {
                // The slot is set to 0 before the thread starts, so the poller waits for it even
                // if the thread has not yet been scheduled.
                resourceResults[i] = new ResourceStatus(0);
                Resource resource = null;
                resource = (Resource) resources.get(i);

                if (resource != null)
                {
                    // Here's where we kick off the thread that will
                    // check each resource
                    CheckResourceThread thread = new CheckResourceThread(
                            resource, req, i, resourceResults, s);

                    // Each thread writes only to slot i, so no two threads share a slot.
                    thread.start();
                }
                else
                {
                    // No thread will update this slot, so mark it final as a failure.
                    resourceResults[i] = new ResourceStatus(-1);
                }
            }

            // Lets check for thread completion
            if (resourceResults == null)
            {
                return;
            }

            // Poll until no resource check is still running
            while (true)
            {
                // done is recomputed on every pass, so a single slot still at 0 causes another
                // sleep and poll.
                boolean done = true;

                for (int j = 0; j < resourceResults.length; j++)
                {
                    // The loop has no time limit. It ends only after every started check has
                    // written a non-zero status.
                    if (resourceResults[j].getStatus() == 0)
                    {
                        done = false;
                    }
                }
                if (done)
                {
                    // generate the rows.
                    int numResults = resourceResults.length;
                    // There is one row per slot, including slots for null resources. Those rows
                    // get a null name and type because no thread set them.
                    Row[] rows = new Row[numResults];

                    for (int i = 0; i < numResults; i++)
                    {
                        Object[] rowData = new Object[numCols];
                        ResourceStatus status = resourceResults[i];
                        String resourceName = status.getResourceName();
                        String resourceType = status.getResourceType();

                        rowData[0] = resourceName;
                        // The type string is passed both as the catalog key and as the last
                        // argument of the format call.
                        rowData[1] = Catalog.format(locale, resourceType, null, resourceType);

                        String altText = null;
                        String imageName = null;
                        String name = null;
                        int result = status.getStatus();

                        // Only -1 is treated as a failure, so status 1 (or any other non-zero
                        // value) shows the success icon.
                        if (result == -1)
                        {
                            name = "Failure";
                            // The exception text is filled into the failure message. It is null
                            // when the adapter proxy was missing, because no message was recorded.
                            altText = Catalog.format(locale, "UI_RESOURCE_TEST_FAILURE",
                                                        new Object[] {status.getErrorMessage()});
                            imageName = "resdown";
                        }
                        else
                        {
                            name = "Success";
                            altText = Util.getLocalizedString(locale, "UI_RESOURCE_TEST_SUCCESS");
                            imageName = "resup";
                        }

                        // The image path is built from the name, for example "resdown" gives
                        // "images/resdown.gif".
                        IconCell iconCell = new IconCell(name, "images/" + imageName + ".gif", altText);
                        iconCell.setShowName(false);
                        rowData[2] = iconCell;
                        rows[i] = new Row(null, rowData);
                    }

                    setRows(rows);
                    break;
                }

                try
                {
                    // With a 500 ms interval, checks that all finish 1.2 s after starting are seen
                    // on the third poll, at about 1.5 s.
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    // An interrupt stops the wait and is rethrown as a GarrefenException. Threads
                    // already started keep running and still write to the array.
                    throw new GarrefenException(e);
                }
            }
        }
        // sort runs in both cases: after the rows are set, and when the resource list was null.
        sort();
    }
}
