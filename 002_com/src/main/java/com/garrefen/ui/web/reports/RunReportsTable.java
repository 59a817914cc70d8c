/*
 * Builds the run-reports table by choosing a report kind, general or compliance, from the HTTP
 * session and the subject's VIEW rights. It then lists the task definitions the subject may create
 * and the task templates that match that kind's subtype condition. generate drives the whole flow
 * and stores the kind through setReportType before getAttributeConditions reads _reportType, so
 * that order has to be kept. The same conditions filter both the new-report dropdown and the
 * template rows. Each template row gets run and download actions, a name link or plain text, a
 * type and a translated summary, and the bottom buttons repeat the selectors and add Delete when
 * any template is deletable.
 */
package com.garrefen.ui.web.reports;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttributes;
import com.garrefen.session.Session;
import com.garrefen.ui.Table;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * View Adapter for Run Reports table.
 *
 */
public class RunReportsTable extends Table {

    // Session attribute name holding the selected report type.
    public static final String VIEW_ATTRIBUTE = "RunReportsTable";

    public static final String code_id = "$Id: RunReportsTable.java,v 1.27.8.1 2009/11/15 00:05:07 devuser1 Exp $";

    /**
     * A null value is treated like "Report" by both getReportType and getAttributeConditions; any
     * value other than "Report" or "ComplianceReport" makes getAttributeConditions return null.
     */
    public String _reportType;
    /**
     * When null, getBaseURL falls back to a default that already has a query string, which matters
     * because generate appends "&taskdef=..." straight onto this value.
     */
    public String _baseURL;

    private static final String CLASS =
        "com.garrefen.ui.web.reports.RunReportsTable";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    

    public RunReportsTable() {
        // Default ctor
    }
    
    public void setReportType( String type ) {
        _reportType = type;
    }
    
    public String getReportType() {
    	// Used by generate to pick which entry of the report-type selector is shown as current, so
    	// a null kind matches the "Report" entry.
    	return ( _reportType == null ) ? "Report" : _reportType;
    }
    
    public String getBaseURL() {
    	return ( _baseURL == null ) ? "reports/edittemplate.jsp?newView=true" : _baseURL;
    }
    
    public void setBaseURL( String s ) {
		_baseURL = s;
	}

    /**
     * Returns a single SUBTYPE EQUALS condition, "SUBTYPE_REPORT_TASK" for the general kind or
     * null kind and "ComplianceReport" for the compliance kind; any other kind leaves the array
     * null.
     */
    public AttributeCondition[] getAttributeConditions() {
    	AttributeCondition attrConds[] = null;
    	
    	if ( _reportType == null || _reportType.equals( "Report" ) ) {
            attrConds = new AttributeCondition[]{
                 new AttributeCondition(Attribute.SUBTYPE, 
                                AttributeCondition.Operator.EQUALS, 
                                "SUBTYPE_REPORT_TASK" )
                 };
    	}
    	else if ( _reportType.equals( "ComplianceReport" ) ) {
            attrConds = new AttributeCondition[]{
                    new AttributeCondition(Attribute.SUBTYPE,
                                   AttributeCondition.Operator.EQUALS,
                                   "ComplianceReport" )
                    };
    	}
    	 
    	return attrConds;
    }
    
    /**
     * generate the list of rows identified by this TableAdapter
     * 
     * @param hs Web session
     * @param req The HTTP Request
     * @param s The Garrefen session
     */
    @Override
    public void generate(HttpSession hs, ServletRequest req, Session s, HttpServletResponse response) throws GarrefenException {

        final String METHOD = "generate";

        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD, "hs=" + hs + ", req=" + req + ", s=" + s + ", response=" + response);

        boolean deleteAllowed = false;
        boolean idmReports = false;
        boolean auditorReports = false;
        // A kind already stored in the session wins; the right checks below only seed a default
        // when nothing is stored yet.
        String type = (String) hs.getAttribute( VIEW_ATTRIBUTE );
        
        // AuditLogTask and ReconReportTask are in both this list and the next, so holding either
        // one sets both flags and makes the kind selector appear.
        if ( s.subjectHasRight( "AdminReportTask", Right.VIEW ) ||
             s.subjectHasRight( "AuditLogTask", Right.VIEW ) ||
             s.subjectHasRight( "AuditReportTask", Right.VIEW ) ||
             s.subjectHasRight( "AuditLogMaintenance", Right.VIEW ) ||
             s.subjectHasRight( "ResourceReportTask", Right.VIEW ) ||
             s.subjectHasRight( "RoleReportTask", Right.VIEW ) ||
             s.subjectHasRight( "UserReportTask", Right.VIEW ) ||
             s.subjectHasRight( "TaskReportTask", Right.VIEW ) ||
             s.subjectHasRight( "ReconReportTask", Right.VIEW )) {
        
            if ( type == null ) {
                type = "Report";
                hs.setAttribute( VIEW_ATTRIBUTE, type );
            }
            idmReports = true;
        }
        // Because the block above already filled type when it applied, "ComplianceReport" becomes
        // the stored default only for a subject who holds none of the general report rights.
        if ( s.subjectHasRight( "AuditorTask", Right.VIEW ) ||
             s.subjectHasRight( "AuditLogTask", Right.VIEW ) ||
             s.subjectHasRight( "AuditorComplianceReportTask", Right.VIEW ) ||
             s.subjectHasRight( "AuditedAttributeReportTask", Right.VIEW ) ||
             s.subjectHasRight( "AuditPolicySummaryReportTask", Right.VIEW ) ||
             s.subjectHasRight( "AuditPolicyScanTask", Right.VIEW ) ||
             s.subjectHasRight( "AuditorDetailedUserReportTask", Right.VIEW ) ||
             s.subjectHasRight( "ViolationSummaryTask", Right.VIEW ) ||
             s.subjectHasRight( "OrgViolationHistoryTask", Right.VIEW ) ||
             s.subjectHasRight( "ResourceViolationHistoryTask", Right.VIEW ) ||
             s.subjectHasRight( "AuditPolicyViolationHistoryTask", Right.VIEW ) ||
             s.subjectHasRight( "ReconReportTask", Right.VIEW ) ||
             s.subjectHasRight( "AccessReviewSummaryReportTask", Right.VIEW ) ||
             s.subjectHasRight( "SeparationOfDutiesTask", Right.VIEW ) ||
             s.subjectHasRight( "AccessReviewDetailReportTask", Right.VIEW ) ) {
        
            if ( type == null ) {
                type = "ComplianceReport";
                hs.setAttribute( VIEW_ATTRIBUTE, type );
            }
            auditorReports = true;
        }
        
        // If the subject holds neither group of rights and the session has nothing stored, the
        // kind stays null and the general-report conditions are used.
        setReportType( type );

        ArrayList list = new ArrayList();
        SelectButton selectReportType = null;
        String[] typeLabels = null;
        String[] typeDisplayLabels = null;
        String rt = null;
        
        // The kind selector is offered only when the subject can see both kinds of report.
        if (idmReports && auditorReports) {
	    	ArrayList<String> typeLabelList = new ArrayList<String>();
	    	ArrayList<String> typeDisplayLabelList = new ArrayList<String>();
	    	
	    	typeLabelList.add( "Report" );
	    	typeDisplayLabelList.add( Catalog.format( s.getLocale(), "UI_REPORTS_REPORT_TYPE_IDM" ) );
	    	typeLabelList.add( "ComplianceReport" );
	    	typeDisplayLabelList.add( Catalog.format( s.getLocale(), "UI_REPORTS_REPORT_TYPE_AUDITOR" ) );
	    	
	    	typeLabels = new String[typeLabelList.size()];
	    	typeLabelList.toArray( typeLabels );
	    	typeDisplayLabels = new String[typeDisplayLabelList.size()];
	    	typeDisplayLabelList.toArray( typeDisplayLabels );
	    	
            // Finds the display label whose value matches the current kind; with type
            // "ComplianceReport", i=1 matches and rt becomes the auditor label, while a stored
            // kind that matches neither entry leaves rt null.
            for ( int i = 0; rt == null && i < typeLabels.length; i++ ) {
                if ( typeLabels[i].equals( getReportType() ) ) rt = typeDisplayLabels[i];
            }
	
            selectReportType = new SelectButton( "TopReportType", typeDisplayLabels, typeLabels, rt, true, Catalog.format( s.getLocale(), "UI_REPORTS_REPORT_TYPE_LABEL" ) );
            list.add( selectReportType );
        }
        
        // Add the new list buttons to the toolbar.
        AttributeCondition[] attrConds = getAttributeConditions();
        TRACE.variable3(METHOD, "attrConds=", attrConds);
        RepositoryResult taskDefs = null;
        
        // Task definitions are filtered by the same subtype condition as the templates, so the
        // new-report list follows the chosen kind.
        taskDefs = s.listObjects(Type.TASK_DEFINITION, attrConds);

        String[] itemLabels = null;
        String[] itemDisplayLabels = null;
        
        if (taskDefs != null) {
        	ArrayList<String> itemLabelList = new ArrayList<String>();
        	ArrayList<String> itemDisplayLabelList = new ArrayList<String>();
        	
            while (taskDefs.hasNext()) {
                RepositoryResult.Row row = taskDefs.next();
                // Only definitions the subject may CREATE are offered, and the two named
                // definitions below are always left out; when the catalog returns null for the
                // display name, the raw name is shown instead.
                if ( row != null  && s.testPermission( Type.TASK_DEFINITION,
                                                       row.getIdOrName(),
                                                       Right.CREATE ) ) {
                    String name = row.getName();
                    String displayName = Catalog.format(s.getLocale(), row.getDisplayName());
                    if ( ( name != null ) && 
                         !( "Organizational Account Report".equals(name) ||
                            "Default User Audit Report".equals(name) ) ) {
                        
                        itemLabelList.add(name);
                        if ( displayName == null )
                            displayName = name;
                        itemDisplayLabelList.add(displayName);
                    }
                }
            }
            // itemLabels stays null when no definition qualifies, and that null later also keeps
            // the bottom new-report list from being added.
            if (itemLabelList.size() > 0) {
                itemLabels = new String[itemLabelList.size()];
                itemLabelList.toArray( itemLabels );
                itemDisplayLabels = new String[itemDisplayLabelList.size()];
                itemDisplayLabelList.toArray( itemDisplayLabels );
            
                list.add( new SelectButton( "TopNewList",
                                  itemDisplayLabels,
                                  itemLabels,
                                  null,
                                  false ) );           
            }
        }
        
        // Now add all the top buttons
        if ( list != null && list.size() > 0)
            setTopButtons( (Table.Button[])list.toArray( new Button[list.size()] ) );

        // Now configure the columns
        list.clear();
        // Column order must match the rowData indexes filled below, and numCols sizes each row
        // array from this list.
        list.add( new Column( "Run Report", "UI_REPTS_JAVA_RUN_COL_LABEL" )  ); 
        list.add( new Column( "Download CSV Report", "UI_REPTS_JAVA_DOWNLOAD_CSV_COL_LABEL") );
        list.add( new Column( "Download PDF Report", "UI_REPTS_JAVA_DOWNLOAD_PDF_COL_LABEL") );
        list.add( new Column( "Report Name", "UI_REPTS_JAVA_NAME_COL_LABEL")  );
        list.add( new Column( "Report Type", "UI_REPTS_JAVA_TYPE_COL_LABEL")   );
        list.add( new Column( "Summary", "UI_REPTS_JAVA_SUMMARY_COL_LABEL")  );
        
        setColumns( (Table.Column[])list.toArray( new Table.Column[list.size()] ) );
        int numCols = list.size();
        
        // get the list of objects
        RepositoryResult templates = null;
                    
        templates = s.listObjects( Type.TASK_TEMPLATE,
                                   attrConds );
        TRACE.variable3(METHOD, "templates=", templates);
        
        if ( templates != null ) {
            
            int i = 0;
            ArrayList rowList = new ArrayList();
                                    
            while ( templates.hasNext() ) {
                
                RepositoryResult.Row row = templates.next();
                if ( row != null  ) {
                    // Allocate the row data
                    Object rowData[] = new Object[numCols];
                    // Row Data Cells:
                    //[0] - Run
                    //[1] - Download CSV
                    //[2] - Download PDF
                    //[3] - Name
                    //[4] - Type
                    //[5] - Summary
                    WSAttributes attrs = row.getAttributes();
                    
                    // A missing definition name later hides the download buttons and drops the
                    // taskdef parameter from the name link.
                    String defName = WSAttributes.getValueAsString(attrs, Attribute.DEFNAME);
                    // The stored display name is tried as a catalog key and kept as is when the
                    // catalog returns null; when it is absent, the definition name is used, which
                    // may itself be null.
                    String defDisplayName = WSAttributes.getValueAsString(attrs, Attribute.DEFDISPLAYNAME);
                    // Try to locate message key and translate it.
                    if ( defDisplayName != null ) {
                        String displayName = Catalog.format(s.getLocale(), defDisplayName);
                        if ( displayName != null )
                            defDisplayName = displayName;    
                    } else {
                        defDisplayName = defName;
                    }
                    
                    // One deletable template is enough to turn on multi-select and the Delete
                    // button for the whole table.
                    if ( s.testPermission( Type.TASK_TEMPLATE,
                                           row.getIdOrName(),
                                           Right.DELETE ) )
                        deleteAllowed = true;


                    String templateName = row.getName();
                    String templateId = row.getId();
                    String description = WSAttributes.getValueAsString(attrs, Attribute.DESCRIPTION);
                    rowData[0] = new ActionButton( "Run",
                                                   "UI_REPTS_JAVA_RUN",
                                                   "Run",
                                                   templateId  );

                    // The task template can turn the download buttons off.
                    boolean dontDisplayDownloadButtons = false;
                    
                    // Get the task template
                    TaskTemplate tt = (TaskTemplate)s.getObjectIfExists(Type.TASK_TEMPLATE, templateId);
                    // The template is loaded again by id only to read its
                    // dontDisplayDownloadButtons variable; if the object does not exist, the flag
                    // stays false.
                    if (tt != null) {
                    	// Get the dontDisplayDownloadButtons variable
                    	dontDisplayDownloadButtons = Util.getBoolean(tt.getVariable("dontDisplayDownloadButtons"), false);
                    }
                    
                    // Display the download buttons only if the template has a definition name and the dontDisplayDownloadButtons variable is false.
                    if ( defName != null && !dontDisplayDownloadButtons )
                    {
                    	rowData[1] = new ActionButton( "Download CSV",
                                					   "UI_REPTS_JAVA_DOWNLOAD",
                                					   "Download CSV",
                                					   templateId );
                    	rowData[2] = new ActionButton( "Download PDF",
                								       "UI_REPTS_JAVA_DOWNLOAD",
                								       "Download PDF",
                								       templateId );
                    } 
                    else
                    {
                    	// Empty strings rather than nulls fill the download cells when the buttons
                    	// are hidden.
                    	rowData[1] = "";
                    	rowData[2] = "";
                    }
                    
                    // Display the template name as a link only when user has modify permission, show plain text otherwise
                    if ( s.testPermission( Type.TASK_TEMPLATE,
 				                           row.getIdOrName(),
 				                           Right.MODIFY ) )
                    {
                        // The link carries the definition name, when there is one, so the editor
                        // opens with that template's definition.
                        rowData[3] = new LinkCell( templateName,
 				     	                               getBaseURL() + ( defName != null ? "&taskdef=" + URLUTF8Encoder.encode( defName ) : "" ),
 				     	                               templateId,
 				     	                               null );
                    }
                    else
                    {
                    	// Without MODIFY permission the name appears as plain text, so the editor
                    	// link is never offered.
                    	rowData[3] = templateName;
                    }
                    rowData[4] = defDisplayName;
                    // The description is tried as a catalog key; if the catalog returns null, the
                    // raw text is shown, and a missing description becomes an empty cell.
                    if ( description != null ) {
                        String keyDescription = Catalog.format(s.getLocale(), description);
                        if ( keyDescription == null )
                            rowData[5] = description;
                        else
                            rowData[5] = keyDescription;
                    } else
                        rowData[5] = "";                    
                    
                    rowList.add( new Row(null, rowData) );
                }
            }

            Row rows[] = null;
                                    
            rows = (Row[])rowList.toArray( new Row[rowList.size()] );
            setRows( rows );

            // Sorting runs once, after all rows have been set.
            sort();
        }

        // The list is reused for the bottom buttons; the top buttons were already copied into
        // their own array.
        list.clear();
        if ( selectReportType != null)
        	list.add( new SelectButton( "BottomReportType", typeDisplayLabels, typeLabels, rt, true, Catalog.format( s.getLocale(), "UI_REPORTS_REPORT_TYPE_LABEL" ) ) );
        // Both arrays are set together only when at least one definition qualified, so checking
        // both mirrors that single condition.
        if( null!=itemDisplayLabels && null!=itemLabels)
			list.add( new SelectButton( "BottomNewList",
									    itemDisplayLabels,
										itemLabels,
										null,
									    false ) );
        if (deleteAllowed) {
            setMultiSelect( true );
            // Index 3 is the Report Name column filled above.
            setLinkColumn( 3 );
            list.add( new Button ( "Delete", "UI_REPTS_JAVA_DELETE") );
        }
        if ( list != null && list.size() > 0) 
            setButtons( (Table.Button[])list.toArray( new Button[list.size()] ) );        

        TRACE.exit1(METHOD);
    }
}
