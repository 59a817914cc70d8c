/*
 * Renders the task results page with a prompt row under it that holds a template selector and a
 * Manage Charts button. The selector lists only task templates whose definition reference name
 * matches, ignoring case, the name given to setAssociatedTaskDefinition. That name must be set
 * before generate or generateErrorHTML is called, or the selector has no options.
 */
package com.garrefen.ui.web.task;

import com.garrefen.msgcat.Message;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.Component;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Select;
import com.garrefen.ui.util.html.SimpleTable;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyViolationResults extends TaskResults {

	public static final String code_id = "$Id: PolicyViolationResults.java,v 1.5 2008/11/05 21:57:52 dev00001 Exp $";

	private String _taskDefName = null;

	/**
	 * Takes the page the superclass builds and appends the template prompt after its content.
	 */
	public HtmlPage generate() throws GarrefenException	{

		HtmlPage page = super.generate();

		Component comp = getPrompt();

		page.add( comp );
		return page;
	}

	/**
	 * Builds a new empty page instead of the superclass page, so the output holds only the error
	 * and the prompt.
	 */
	public String generateErrorHTML( String errorMsg ) throws GarrefenException {
		HtmlPage page = new HtmlPage();

		page.addError( errorMsg );

		Component comp = getPrompt();

		page.add( comp );
		
		return generateHTML( page );
	}

	public void setAssociatedTaskDefinition( String taskDefName ) {
		_taskDefName = taskDefName;
	}
	
	protected ButtonRow getUIButtons() {
		return null;
	}
	
    protected Component getPrompt() throws GarrefenException {

		// A one-row borderless table places the selector and the button side by side.
		SimpleTable table = new SimpleTable();
		table.setBorder(0);

		List row = new ArrayList();
		
		Select templateSelect = new Select();
        templateSelect.setName( "template" );
		templateSelect.setStyle( "darkgray" );
		templateSelect.setCommand( "Recalculate" );
		templateSelect.setSorted ( true );
		templateSelect.setValueMap( getTemplateMap() );

        Message selectHelpMsg = new Message( "UI_LOG_REPT_CHART_SELECT_HELP" );
        String selectHelp = selectHelpMsg.getMessage(getRequestState().getLocale());
		templateSelect.setHelp( selectHelp );

        Message nullLabelMsg = new Message( "UI_LOG_REPT_NULL_LABEL" );
        String nullLabel = nullLabelMsg.getMessage(getRequestState().getLocale());
		templateSelect.setNullLabel ( nullLabel );
        
		Button button = new Button();
		button.setCommand( "Manage Charts" );

        Message buttonLabelMsg = new Message( "UI_LOG_REPT_MANAGE_CHARTS_TITLE" );
        String buttonLabel = buttonLabelMsg.getMessage(getRequestState().getLocale());
		button.setLabel( buttonLabel );
		
		row.add( templateSelect );
		row.add( button );

		table.addRow( row );

		return table;
	}
    
	/**
	 * Returns a map from template id to displayable name. It is empty when the query yields null,
	 * when no template matches, or when no definition name was set, because equalsIgnoreCase(null)
	 * is false.
	 */
	protected Map getTemplateMap() throws GarrefenException {
		Map templateMap = new HashMap();
		Map options = new HashMap();	
		
		QueryResult result = null;
		QueryResultRow row = null;
		result = this.getRequestState().getLighthouseContext().getObjects( Type.TASK_TEMPLATE, options );		
		
		TaskTemplate template = null;
		String displayableName = null;
		String id = null;
		
		ObjectRef objRef = null;
		
		while( result != null && result.hasNext() ) {
			row = result.next();
			template = (TaskTemplate)row.getObject();
					
			displayableName = template.getDisplayableName();
			id = template.getId();
			
			objRef = template.getDefinitionRef();
			
			// Templates without a definition reference are skipped, which avoids a null
			// dereference. For example, "Approval" matches a reference named "APPROVAL".
			if ( objRef != null && objRef.getName().equalsIgnoreCase( _taskDefName ) ) {
				templateMap.put( id, displayableName );
			}
		}	

		return templateMap;
	}
}
