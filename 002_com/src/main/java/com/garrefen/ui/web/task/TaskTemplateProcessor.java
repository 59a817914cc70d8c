package com.garrefen.ui.web.task;

import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ignore
 * The TaskTemplateProcessor is a superclass of the page processors used to edit and display
 * the Process associations for the Task Template. It helps them by calculating some
 * of the data for use in the page. This class defines the constants used by the Template
 * Process mapping classes.
*/


public abstract class TaskTemplateProcessor extends PageProcessor {
    //--------------------------------------------------------------------------
    //
    // STATIC
    //
    //--------------------------------------------------------------------------
    
    public static final String code_id =
        "$Id: TaskTemplateProcessor.java,v 1.6 2008/11/05 21:57:52 builder Exp $";
    
    /**
     * Command names shared by the template process pages. The edit form matches them by prefix.
     */
    protected static final String COMMAND_COMMIT = "Commit";	
    protected static final String COMMAND_CANCEL = "Cancel";
    protected static final String COMMAND_EDIT_PROCESS = "EditProcesses";	
    
   //--------------------------------------------------------------------------
    //
    // INSTANCE
    //
    //--------------------------------------------------------------------------
    
    private Map taskToProcessMap;
    /**
     * The page is created here and may be replaced by a subclass in generate().
     */
    HtmlPage _page;
       
    public TaskTemplateProcessor() {        
        _page  = new HtmlPage();
    }
    
    /**
     * This method returns a map from task name to the list of process
     * names mapped to that task.
     */
    protected Map getTaskToProcessMap()
        throws GarrefenException {
        
        // Built once per instance, then the cached copy is used
        if (taskToProcessMap == null) {
            
            // This is built once per instance. Without a request state or context it stays empty
            // for the instance's life.
            taskToProcessMap = new HashMap();
            
            RequestState rs = getRequestState();
            
            if (rs != null) {
                
                LighthouseContext lh = rs.getLighthouseContext();
                
                if (lh != null) {
                    
                    GenericObject allProcesses =
                        (GenericObject) SystemConfiguration.getProperty(lh.getCache(), "process");
                    
                    Map processMap = allProcesses.getAttributes();
                    
                    Iterator iterator = processMap.entrySet().iterator();
                    
                    while (iterator.hasNext()) { 
                        // This inverts process to task. For example, {p1=T, p2=T} becomes {T=[p1,
                        // p2]}, in the configuration map's iteration order.
                        Map.Entry entry = (Map.Entry) iterator.next();
                        String process = (String) entry.getKey();
                        String task = (String) entry.getValue();            
                        List  processNames = (List) taskToProcessMap.get(task);
                        if (processNames == null) {
                            processNames = new ArrayList();
                            taskToProcessMap.put(task, processNames);
                        }
                        
                        processNames.add(process);
                    } 
                }
            }
        }
        
        return taskToProcessMap;
    }
    
    
    /**
     * This returns the cached list itself when one exists, so changes to it change the cache. It
     * never returns null.
     */
    protected List getConfiguredProcessMappingNames(String template)
        throws GarrefenException {
        
        Map taskToProcessMap = getTaskToProcessMap();
        
        List processNames = (List) taskToProcessMap.get(template);
        
        if (processNames == null) {
            processNames = new  ArrayList();
        }
     
        return processNames;
    }

    public HtmlPage getPage() {
        return _page;
    }
   
}
