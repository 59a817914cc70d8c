package com.garrefen.ui.web.task;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.ui.FormUtil;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.Component;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.InlineHelp;
import com.garrefen.ui.util.html.MultiSelect;
import com.garrefen.ui.util.html.SectionHead;
import com.garrefen.ui.util.html.Select;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

/**
 * The TaskTemplateProcessEditForm is a custom PageProcessor used to
 * generate the HtmlPage for the form that is used to edit the 
 * process mappings for the Task Template. It uses the EditForm to edit 
 * the process mappings 
 * 
 *
 */

public class TaskTemplateProcessEditForm extends TaskTemplateProcessor {

    //--------------------------------------------------------------------------
    //
    // STATIC
    //
    //--------------------------------------------------------------------------

    public static final String code_id =
        "$Id: TaskTemplateProcessEditForm.java,v 1.7 2008/11/05 21:57:52 builder Exp $";

    /**
     * This names the process multiselect. The submitted choice is read back from this name plus
     * "_selected", with entries joined by "||sEP||".
     */
    private static final String SELECT_PROCESS_NAMES = "Process Names";

    //--------------------------------------------------------------------------
    //
    // INSTANCE
    //
    //--------------------------------------------------------------------------

    String templateName = null;
    /**
     * This is filled on first use and then reused for the life of this instance.
     */
    private List taskDefinitionAndTemplateNames;

    
    
    /**
     * Constructor taking in a taskTemplateName
     * @param templateName - Name of task template
     */
    public TaskTemplateProcessEditForm(String templateName) {
        
        this.templateName = templateName;
        
    }
    
    /**
     * Process a GARREFEN command supplied by our HTML form.
     */
    public String process(RequestState requestState)
        throws GarrefenException {

        String nextPage = null;
        
        super.process(requestState);
        
        String command = getCommand();
        
        if (null != command) {
           
            HttpServletResponse response = requestState.getResponse();
                        
            // Commit and cancel are matched by prefix, not by equality. If commitMappings throws,
            // the exception leaves process() and no next page is set.
            if (command.startsWith(COMMAND_COMMIT)) {
                
                commitMappings(requestState);
                
                // After commit switch to displaying the list of Task templates
                nextPage = response.encodeURL("task/tasktemplateList.jsp");
            
            } else if (command.startsWith(COMMAND_CANCEL)) {
                // Go back to the list of task templates.
                nextPage = response.encodeURL("task/tasktemplateList.jsp");                
            }
            
        }
        
        // This is null when there is no command, or for any command other than commit or cancel.
        return nextPage;
        
    }
    
    
    /* (non-Javadoc)
     * @see com.garrefen.ui.util.PageProcessor#generate()
     */
    public HtmlPage generate()
    	throws GarrefenException {
    	
        _page = new HtmlPage();
        _page.setPostURL("task/tasktemplateProcessEdit.jsp");


        Message title = new Message("UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_TITLE", templateName);
        _page.setTitle(title);
        _page.setSubTitle("UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_SUBTITLE");
      
        _page.setErrors(getErrors());
        
        EditForm editForm = new EditForm();		

        Component select = new MultiSelect("UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_MAPPED_PROCESSES", 
        							   SELECT_PROCESS_NAMES, 
        							   "UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_ALL_PROCESSES", 
        							   "UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_SEL_PROCESSES");
        
        // Once any command is present, getProcessSelectComponentValue takes the submitted
        // selection instead of the stored mapping.
        select.setAllowedValues(getAllProcessList());
        select.setValue(getProcessSelectComponentValue());
        select.setCommand("Recalculate");      

        editForm.add(select);
               
        // Every configured process that was taken out of the selection needs a new target. Each
        // one gets a required Select.
        List pendingUnmappedProcesses = getProcessesRequiringMapping();
        
        if (pendingUnmappedProcesses.size() != 0) {
            
            editForm.add(new SectionHead("UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_REQ_SH"));

            InlineHelp help = new InlineHelp("UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_REQ_HELP");
			help.setNoWrap(false);
			help.setImageURL("images/info_small.gif");
			editForm.add(help);
            
            Iterator iterator = pendingUnmappedProcesses.iterator();
            
            while(iterator.hasNext()){
                
                String processName = (String) iterator.next();   
                
                List tasksList = getTaskDefinitionAndTemplateList();
                
                // The Select is named after the process, and commitMappings reads the chosen
                // target back with that same name.
                Select processMapping = new Select(processName, processName, getSuggestedMappingForProcess(processName, tasksList), tasksList);
                
                processMapping.setRequired(true);
                
                editForm.add(processMapping);
            }
        }

        ButtonRow buttonRow = new ButtonRow();
		Button commit = new Button(COMMAND_COMMIT, "UI_SAVE_LABEL");
		commit.setNoNewRow(true);
		buttonRow.add(commit);
		Button cancel = new Button(COMMAND_CANCEL, "UI_CANCEL_LABEL");
		buttonRow.add(cancel);
        
		editForm.add(buttonRow);
        _page.add(editForm);
        
        return _page;
    }
        
    /**
     * This method returns a list of suggested mappings, given a Task Template name.
     * The suggested mapping is the <b>TaskDefinition</b>(if a link exists) for 
     * that Task Template.
     *   
     * @param templateName - Name of template
     * @return  List - The TaskDefinition for the Task Template(If available) or an empty 
     * list if no TaskDefinition is mapped to the Task Template.
     * @throws GarrefenException
     */
    private List getSuggestedMappingsForTemplate(String templateName)
        throws GarrefenException {
        
        List suggestion = null;
    
        RequestState rs = getRequestState();
        
        if (rs != null) {
            
            LighthouseContext lh = rs.getLighthouseContext();
            
            TaskTemplate tt =
                (TaskTemplate) lh.getObjectIfExists(Type.TASK_TEMPLATE,
                                                    templateName);
                        
            TaskDefinition td = (tt != null) ? tt.getDefinition() : null;
            
            if (td != null) {
                
                String tdName = td.getName();
                
                Map taskProcessMap = getTaskToProcessMap();
                
                suggestion = (List) taskProcessMap.get(tdName);
                
            }
        }
        
        // This never returns null. With no request state, template or linked definition, the list
        // is empty.
        return (suggestion != null) ? suggestion :  new ArrayList();
    }
        
    /** This method returns a suggested mapping for a given process
     * The suggested mapping is the first Task(Task Definition or Template)
     * whose name, with spaces removed, contains the name of the process.
     * The match is case insensitive (no regex).  
     *    
     * @param processName - Name of Process
     * @param taskDefsAndTemplates - List of Task Definitions and Templates that will be 
     * used for mapping
     * @return String - Task Definition or Template that maps to the process
     */
    private String getSuggestedMappingForProcess(String processName, List taskDefsAndTemplates) {
        
        String suggestion = null;
        
        if (processName != null && taskDefsAndTemplates != null) {
            
            // The process name is only lowercased, while each candidate is lowercased and has its
            // spaces removed. For example, "useredit" matches "User Edit Task", which becomes
            // "useredittask".
            processName = processName.toLowerCase();
            
            Iterator iterator = taskDefsAndTemplates.iterator();
            
            while (iterator.hasNext()) {
                
                String taskDefOrTemplate = (String) iterator.next();
                
                // The template being edited is skipped. The first match in list order wins, and
                // null means no match.
                if(taskDefOrTemplate.equals(templateName)) {
                    
                    // Can't map a template to itself!
                    continue;
                    
                } else {
                    
                    String taskDefOrTemplateMod = Util.replaceChar(taskDefOrTemplate, " ", "");
    
                    taskDefOrTemplateMod = taskDefOrTemplateMod.toLowerCase();
                    
                    if (taskDefOrTemplateMod.indexOf(processName) != -1) {
                        
                        suggestion = taskDefOrTemplate;
                        
                        break;                    
                    }
                }                
            }
        }
        
        return suggestion;
    }
        
    
    /** This method is called on submit to store the process mappings.
     * All selected processes are mapped to the template. Processes that were
     * mapped to the template but are no longer selected are mapped to the task
     * chosen for them on the form. Only processes already present in the
     * process map in system configuration are updated.
     * 
     * @param state - The current request state
     * @throws GarrefenException if a deselected process has no new mapping
     */
    protected void commitMappings(RequestState state) 
        throws GarrefenException {
        
        // This map holds each selected process mapped to this template, plus each deselected
        // process mapped to the target chosen for it.
        Map newProcessMap = new HashMap();
        
        List newTemplateProcesses = getProcessSelectComponentValue();
        
        //Add all new process mappings to the new ProcessMap   
        if (newTemplateProcesses != null) {
            
            Iterator iterator = newTemplateProcesses.iterator();
            
            while (iterator.hasNext()) {
                
                String newTemplatesProcess = (String) iterator.next();                    
                
                newProcessMap.put(newTemplatesProcess, templateName);
                
            }
        }
        
        // Confirm that all the previously mapped processes Ui fields are filled.    
        List processesToRemap = getProcessesRequiringMapping();
        
        Iterator iterator = processesToRemap.iterator();
        
        while (iterator.hasNext()) {
            
            String processToRemap = (String) iterator.next();
            
            String processToRemapValue = state.getParameter(processToRemap);            
            
            // An empty target stops the commit before anything is stored.
            if ((processToRemapValue == null) ||  processToRemapValue.length() == 0) {
                Message msg = new Message("UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_ERROR_NO_MAP", processToRemap);
                
                throw new GarrefenException(msg);                
            }
            
            // No key can come from both loops, since the remap list excludes selected processes.
            newProcessMap.put(processToRemap, processToRemapValue);            
        }
        
        // Only processes already present in the system configuration are updated, and none are
        // removed.
        setProcessMappings(newProcessMap);        
    }   
    
    /** This method returns a list of processes that are configured for the 
     * template but are not in the current selection.
     * 
     * It compares the processes configured for the template with the 
     * processes currently selected on the form.
     */
    protected List getProcessesRequiringMapping() 
        throws GarrefenException {
        
        List unmappedProcesses = new ArrayList() ;
                
        List currentProcesses = getProcessSelectComponentValue();
        
        if (currentProcesses == null) {
            currentProcesses = new ArrayList();
        }
        
        List configuredProcesses =  getConfiguredProcessMappingNames(templateName);
        
        Iterator iterator = configuredProcesses.iterator();
        
        while(iterator.hasNext()) {
            
            String configuredProcessName = (String) iterator.next();
            
            if (!currentProcesses.contains(configuredProcessName)) {                
                unmappedProcesses.add(configuredProcessName);
            }
        }
        
        return unmappedProcesses;
    }

    
    private List getProcessSelectComponentValue()
        throws GarrefenException {

        List processList = null;
        
        // On first display, the selection is the processes mapped to this template. If there are
        // none, the processes mapped to the template's own definition are used.
        if (null == getCommand()) {
            // Get the current configured processes to append to the select list;
            processList  = getConfiguredProcessMappingNames(templateName);
            
            if (processList == null) {
                processList = new ArrayList();
            }        
            
            if (processList.size() == 0) {
                List suggestedProcesses = getSuggestedMappingsForTemplate(templateName);
                processList.addAll(suggestedProcesses);
                
            }  
        } else {           
            String processString = getRequestState().getParameter(SELECT_PROCESS_NAMES + "_selected");       
            processList = Util.stringToList(processString, "||sEP||", false);
        }
        
        return processList;

    }     
    
    
    /** This method gets all the defined processes that can be mapped to Task Definitions/Templates. 
     * This is a 'all' list that is independent of the current configured mapping list
     * It returns a list containing all process names in the current process 
     * map. 
     * 
     * @return List  - All processes that can be mapped
     * 
     * @throws GarrefenException
     */
    private List getAllProcessList()
        throws GarrefenException {
        
        List processList = new ArrayList();
        
        Map processMap = getProcessToTaskMap();
        
        if (processMap != null) {
            
            Set processSet = processMap.keySet();
            
            processList.addAll(processSet);
            
            // This is sorted by process name for display.
            Collections.sort(processList);
            
        }
        
        return processList;
    }

    
    private Map getProcessToTaskMap()
        throws GarrefenException {
        
        Map processToTaskMap = null;
        
        RequestState rs = getRequestState();
        
        if (rs != null) {
 
            LighthouseContext lh = rs.getLighthouseContext();
               
            if (lh != null) {
                // Read the process map from the cached SystemConfiguration.
                GenericObject allProcesses =
                    (GenericObject) SystemConfiguration.getProperty(lh.getCache(), "process");
                // The attributes of the "process" object map each process name to a task name.
                processToTaskMap = allProcesses.getAttributes();
            }
        }
        
        return processToTaskMap;
    }
    
   
    private List getTaskDefinitionAndTemplateList()
        throws GarrefenException {
        
        if (taskDefinitionAndTemplateNames == null) {
            
            taskDefinitionAndTemplateNames = new ArrayList();
       
            RequestState rs = getRequestState();
        
            if (rs != null) {
 
                LighthouseContext lh = rs.getLighthouseContext();
               
                taskDefinitionAndTemplateNames.addAll(FormUtil.getObjectNames(lh, "TaskDefinition"));
                taskDefinitionAndTemplateNames.addAll(FormUtil.getObjectNames(lh, "TaskTemplate"));
            }   
            
            // Definitions and templates are merged into one sorted list. A name used by both
            // appears twice.
            Collections.sort(taskDefinitionAndTemplateNames);
        }
        
        return taskDefinitionAndTemplateNames;            
    }        
  
    private void setProcessMappings(Map mappings)
        throws GarrefenException {
        
        RequestState rs = getRequestState();
        
        // An empty map skips the checkout entirely.
        if (rs != null && ( mappings.size() > 0) ) {
 
            LighthouseContext lh = rs.getLighthouseContext();    
            
            if ( lh != null ) {
            
                try
                {
                    // The finally block releases the checkout on every path, including a failed
                    // checkin.
                    Configuration sc = (Configuration)
                    lh.checkoutObject(Type.CONFIGURATION,
                                      "#ID#Configuration:SystemConfiguration",
                                      null);
                    GenericObject ext = (GenericObject)sc.getExtension();
                    GenericObject allProcesses = ext.getObject("process"); 
                    
                    Map processMaps = allProcesses.getAttributes();
                    
                    // Only keys already in the configuration are visited, so unknown process names
                    // in mappings are ignored.
                    Iterator iterator = processMaps.keySet().iterator();
    
                    while(iterator.hasNext()) {
    
                        Object processName = iterator.next();
    
                        Object newProcessMapValue =  mappings.get(processName);
    
                        if (newProcessMapValue != null) {
                            allProcesses.put(processName, newProcessMapValue);
                        }
    
                    }           
                    
                    lh.checkinObject(sc, null);
                }
         
    
                finally {
                    lh.unlockObject(Type.CONFIGURATION,
                            "#ID#Configuration:SystemConfiguration",
                            null);
                }
            }
        }
    }
}
