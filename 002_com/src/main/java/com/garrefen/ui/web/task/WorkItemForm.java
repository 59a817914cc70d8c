package com.garrefen.ui.web.task;

import com.garrefen.exception.ItemNotFound;
import com.garrefen.msgcat.Message;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ResultItem;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits one work item, named by the "id" request parameter. Save requests go to the next item of
 * the same task if this one has disappeared.
 */
public class WorkItemForm extends GenericEditForm {

    //////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////////
    
    /**
     * The version id.
     */
    public static final String code_id =
        "$Id: WorkItemForm.java,v 1.6 2008/11/05 21:57:52 jsmith Exp $";

    public static final String ATT_NEXT_URL = "WorkItemNextURL";
    /**
     * The request attribute holding the task id, which resyncWorkItem() uses to find another item
     * of the same task.
     */
    public static final String ATT_TASK_ID = "WorkItemTask";

    //////////////////////////////////////////////////////////////////////////
    //
    // Member data
    //
    //////////////////////////////////////////////////////////////////////////

    String _timeoutURL;
    /**
     * When set, processResult() stores the work item summary under this attribute name, or null
     * when there is no summary.
     */
    String _summaryAttribute;
    
    //////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////////
    
    public void setTimeoutURL(String url) {
        // Used as the next URL when a result reports WorkItemTimeout. If it is null, the next URL
        // becomes null.
        _timeoutURL = url;
    }
    
    public void setSummaryAttribute(String name) {
        _summaryAttribute = name;
    }

    /**
     * Override to generate the new view source.
     */
    public ViewSource createViewSource() throws GarrefenException {
        RequestState req = getRequestState();
        GenericViewSource vs = new GenericViewSource(req);

        // Get the workitem id parameter.
        String id = req.getParameter("id");
        // A missing id fails here, before any view id is built.
        if ( id == null ) {
            Message msg = new Message("UI_CREATEVIEW_NO_ID", null);
            throw new GarrefenException(msg);
        } 
        
        // For example, id "123" gives view id "WorkItem:123".
        String vid = "WorkItem:" + id;
        
        vs.setViewId(vid);
        vs.setSessionAttribute("WorkItem");
        
        return vs;
    }

    /**
     * Before saving, verify that the work item still exists; if it has
     * gone away, switch to the next work item of the same task.
     */
    public String preProcess() throws GarrefenException {        
        // Returns "generate" to redisplay the form on another work item, or null to continue
        // normally.
        String nextURL = null;
 
        // See if we're trying to do work on this form.  If so, verify that
        // the work item is still there.        
        if ( isCommand("Save") ) {
            ViewSource vs = getViewSource();

            try {
                GenericObject view = vs.getView();
                
                RequestState state = getRequestState();
                String task = view.getString("taskId");
                // Recorded only when the view loads. A later resync depends on this attribute
                // being present.
                state.setAttribute(ATT_TASK_ID, task);
            } catch (ItemNotFound e) {            
                // The workitem has gone away.  Move on to the next one.
                resyncWorkItem(vs);
                nextURL = "generate";
            }
        }
        
        return nextURL;
    }
   
    /**
     * Get the next workitem associated with the saved task id.
     */
    private void resyncWorkItem(ViewSource vs) throws GarrefenException {
        RequestState state = getRequestState();
        Session ws = state.getGarrefenSession();
        String taskId = state.getAttribute(ATT_TASK_ID);
        
        // Without a stored task id there is no way to find a sibling work item.
        if ( taskId == null ) {
            // Shouldn't have gotten here then.
            Message msg = new Message("UI_RESYNC_ITEM_INVALID", null);
            throw new GarrefenException(msg);     
        }
        
        String otherId = null;
        
        Map options = new HashMap();
        options.put("type", "WorkItem");
        // Only the id column is requested, so cell 0 of a row is the work item id.
        options.put("columns", "id");
        
        // Query for the next one.
        Map atts = new HashMap();
        // Restricted to the same task and the current user. The first row returned is used.
        atts.put("taskid", taskId);
        atts.put("owner", ws.getUser());
        options.put("attributes", atts);
        
        GenericObject result = ws.createView("ListViewer", options);
        List rows = result.getList("rows");
        if ( rows != null && rows.size() > 0 ) {
            List columns = (List)rows.get(0);
                
            otherId = (String)columns.get(0);                      
        }
        
        // No remaining work item for this task ends the save with an error.
        if ( otherId == null ) {
            // There are no more work items for this task.
            Message msg = new Message("UI_RESYNC_ITEM_FINISHED", null);
            throw new GarrefenException(msg);     
        }
        
        Message msg = new Message("UI_RESYNC_ITEM", null);
        // Shown on the regenerated form so the user knows a different work item is now open.
        addError(msg.getMessage());
        
        // We're going to go back to the generate URL, but the view source
        // needs to be updated.
        vs.setViewId("WorkItem:" + otherId);
        // The new view is loaded now, so a failure to load it surfaces from this call.
        vs.getView();
 
        // Set the hidden id so we work on the right work item.
        setHiddenId(otherId);
    }

    /**
     * Check the result to see if a work item was created.  If so,
     * change the next URL to the work item URL.
     */
    public String processResult(GarrefenResult result) throws GarrefenException {
    	String nextURL = super.processResult(result); 
        
        RequestState req = getRequestState();
        boolean workItem = false;
        Object timeout = null;
        // Both a null result and a result with a null results list count as empty.
        boolean emptyResult = (null == result) || (null == result.getResults());

        if ( !emptyResult ) {
            // An empty result leaves any previously stored result attribute in place.
            req.removeAttribute("GarrefenResult");
        }    
        if ( result != null ) {
            // Check for a timeout result, and use the timeout URL if we have
            // one.
            timeout = result.getNamedResultValue("WorkItemTimeout");
            // A timeout takes precedence over work item redirection. Its XML is read back by
            // WorkItemResult.generate().
            if (timeout != null ) {
                req.setAttribute(WorkItemResult.ATT_RESULT, XmlObjectFactory.toXml(timeout));
                nextURL = _timeoutURL;            
            }
            else {
                // Check the result for a reference to the work item(s) that
                // were created.  Note we don't have to filter by type here
                // since this is the work item we were looking for.
                String expected = WizardForm.getOwnerName(getRequestState());
                ResultItem item = result.getResultByName("WF_WORK_ITEMS");
                if ( item != null ) {
                    List workItems = (List)item.getValue();
                    if ( workItems != null ) {
                        // Check each workitem in the result for one we can handle as a 
                        // pop-up.  We'll just handle the first one.
                        for ( int i = 0; i < workItems.size(); i++ ) {
                            List info = (List)workItems.get(i);
                            if ( info != null && info.size() > 1 ) {
                                // Columns are ID, owner
                                String id = (String)info.get(0);
                                String owner = (String)info.get(1);
                            
                                // See if the current user owns the workitem.
                                if ( owner != null && owner.equals(expected) ) {
                                    // Found one. If PostURL was specified, use it.
                                    // If not, just save off the result
                                    String url = getPostURL();
                                    // Without a post URL this entry is skipped and the loop
                                    // continues, so workItem can stay false.
                                    if (url != null) {
                                    
                                        id = URLUTF8Encoder.encode(id);
                                        // The id goes after "?" or "&" depending on whether the
                                        // URL already has a query.
                                        if ( url.indexOf("?") < 0 ) {
                                                nextURL = url + "?id=" + id;
                                        } else {
                                                nextURL = url + "&id=" + id;
                                        }
                                        workItem = true;
                                        break;                               
                                    }
                                }
                            }
                        }
                    }
                }            
            }
        }
        
        // The result is stored only when there was no redirect, no timeout and the result is not
        // empty. This rule also keeps result.toXml() from being called on null.
        if ( !workItem && timeout == null && !emptyResult) {
        	// Store the result so the next page can display it.
            req.setAttribute("GarrefenResult", result.toXml());        
        }
        
        // If we were asked to store the summary message, do so now
        if ( _summaryAttribute != null ) {
            String summary = null;
            GenericObject view = getView();
            if ( view != null ) {
                Object o = view.get("workItem.summaryMessage");
                if ( o instanceof Message ) {
                    // A Message is localised with the request locale, and any other object uses
                    // toString().
                    summary = ((Message)o).getMessage(req.getLocale());
                } else if ( o != null ) {
                    summary = o.toString();
                }
            }
            
            req.setAttribute(_summaryAttribute, summary);        
        }

        return nextURL;
    }

    
}
