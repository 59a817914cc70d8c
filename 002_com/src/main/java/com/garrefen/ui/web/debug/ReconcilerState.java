/*
 * Builds a read-only page showing what the reconciler task on one server is currently doing.
 * generate takes the server from the optional "server" parameter, or else the local server id, and
 * derives the reconciler's task name from it. It looks up that task instance and reads its
 * "workload" result, a GenericObject whose values are fetched by dotted paths. From these it
 * renders labels for the resource-pool and work-pool counters and two unsorted tables of
 * per-thread activity. If no task instance is found, the page carries an error instead; process
 * only delegates to the superclass between trace calls.
 */
package com.garrefen.ui.web.debug;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.GenericObject;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.recon.ReconTask;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.SortingTable;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.List;

/**
 * This class displays the state of the reconciler.
 */
public class ReconcilerState extends PageProcessor {

	/**
	 * The debug CodeId page reads this field reflectively by the exact name code_id, so renaming
	 * it hides the version from that page.
	 */
	public static final String code_id = "$Id: ReconcilerState.java,v 1.4 2009/03/06 20:15:56 devuser Exp $";

	private static final String CLASS = "com.garrefen.ui.web.debug.ReconcilerState";
	private static final Trace TRACE = TraceManager.getTrace(CLASS);
	
	/**
	 * Process the request by delegating to the superclass.
	 */
	@Override
	public String process(RequestState state) throws GarrefenException {
		final String METHOD = "process";
		TRACE.entry1(METHOD);

		String nextURL = super.process(state);

		TRACE.exit1(METHOD, nextURL);
		return nextURL;
	}
	
	/**
	 * Generate and return the HTML page that contains the content for this page
	 * flow step.
	 * 
	 * @return an HTML page
	 * @throws GarrefenException 
	 */
	public HtmlPage generate() throws GarrefenException {
		final String METHOD = "generate";
		TRACE.entry1(METHOD);
		
		RequestState rs = getRequestState();
		Session ws = rs.getGarrefenSession();
	
		HtmlPage page = new HtmlPage();
		String server = rs.getParameter("server");
		// Only an absent parameter falls back to the local server; an empty string is kept and
		// used as the server id.
		if ( server == null ) {
			server = Util.getServerId();
		}
		
		page.setTitle("Reconciler status for '" + server + "'");

		// The task name is derived per server, so each server's reconciler is a separate task
		// instance.
		String reconcilerName = ReconTask.getTaskName(server);
		// A null result means no reconciler exists for this server and leads to the error branch
		// below.
		TaskInstance ti = (TaskInstance)ws.getObjectIfExists(Type.TASK_INSTANCE, reconcilerName);
		if ( ti != null ) {
			GarrefenResult result = ti.getResult();
			// Every value below is read from this workload object by a path such as
			// "resourcePool.pendingResources".
			GenericObject state = (GenericObject)result.getNamedResultValue("workload");
			
			int pendingReconciles = state.getInt("resourcePool.pendingResources");
			page.add(new Label("Pending resource reconciles:", Integer.toString(pendingReconciles)));
			
			int minResourceThreads = state.getInt("resourcePool.minimumThreads");
			page.add(new Label("Minimum resource threads:", Integer.toString(minResourceThreads)));
			
			int maxResourceThreads = state.getInt("resourcePool.maximumThreads");
			page.add(new Label("Maximum resource threads:", Integer.toString(maxResourceThreads)));
			
			SortingTable resourceThreadTable = new SortingTable();
			// Sorting is off so rows stay in list order, matching the index shown in the first
			// column.
			resourceThreadTable.setSortEnable(false);
			resourceThreadTable.setColumns("Thread,Resource,WorkItems");
			List resourceThreads = state.getList("resourcePool.activeThreads");
			if ( resourceThreads != null ) {
				for(int i=0; i < resourceThreads.size(); i++) {
					SortingTable.Row row = new SortingTable.Row();
					GenericObject details = (GenericObject)resourceThreads.get(i);
					// The thread column is the position in the activeThreads list, not a thread
					// identifier.
					row.addCell(new Integer(i));
					String resource = details.getString("resource");
					// A thread with no resource is shown as idle, with an empty WorkItems cell.
					if ( resource == null ) {
						row.addCell("idle");
						row.addCell("");
					} else {
						row.addCell(resource + " (" + details.getString("mode") + ")");
						row.addCell(new Integer(details.getInt("pendingItems")));
					}
					resourceThreadTable.addRow(row);
				}
			}
			page.add(resourceThreadTable);
			
			int pendingShared = state.getInt("workPool.pendingSharedItems");
			page.add(new Label("Pending shared work items:", Integer.toString(pendingShared)));
			
			int pendingAccounts = state.getInt("workPool.pendingExpeditedAccounts");
			page.add(new Label("Pending account reconciles:", Integer.toString(pendingAccounts)));
			
			// The maximum is read first, but the minimum label is added first so the page order is
			// minimum, then maximum.
			int maxWorkThreads = state.getInt("workPool.maximumThreads");
			int minWorkThreads = state.getInt("workPool.minimumThreads");
			page.add(new Label("Minimum worker threads:", Integer.toString(minWorkThreads)));
			page.add(new Label("Maximum worker threads:", Integer.toString(maxWorkThreads)));

			SortingTable workThreadTable = new SortingTable();
			workThreadTable.setSortEnable(false);
			workThreadTable.setColumns("Thread,Activity,Data");
			
			List workThreads = state.getList("workPool.activeThreads");
			if ( workThreads != null ) {
				for(int i=0; i < workThreads.size(); i++) {
					SortingTable.Row row = new SortingTable.Row();
					GenericObject details = (GenericObject)workThreads.get(i);
					row.addCell(new Integer(i));
					// The account check wins over user: a thread with an account is shown as
					// reconciling, even if a user is also set.
					if ( details.getString("account") != null ) {
						row.addCell("reconciling");
						row.addCell(details.getString("account"));
					} else if ( details.getString("user") != null ) {
						row.addCell("Processing " + details.getString("user"));
						// The Data cell joins both lists with "<br>" only when both exist, e.g.
						// "Examining [a, b]<br>Responding [c]"; either part alone has no
						// separator.
						StringBuffer sb = new StringBuffer();
						List examines = details.getList("examineResources");
						if ( examines != null ) {
							sb.append("Examining ");
							sb.append(examines);
						}
						List responses = details.getList("responseAccounts");
						if ( responses != null ) {
							if ( examines != null )
								sb.append("<br>");
							sb.append("Responding ");
							sb.append(responses);
						}
						row.addCell(sb.toString());
						
					} else {
						row.addCell("idle");			
						row.addCell("");
					}
					workThreadTable.addRow(row);
				}
			}
			page.add(workThreadTable);
		} else {
			// This error replaces all labels and tables; the page still carries the title naming
			// the server.
			page.addError("No reconciler found for server");
		}
		
		TRACE.exit1(METHOD, page);
		return page;
	}
}
