/*
 * Repoints every task template and task schedule whose definition is the ResourceScanner task
 * definition at a definition specific to its resource type. process fills a static map from
 * resource type names to definition ids and lists the matching templates and schedules. It checks
 * each one out, rewrites it through upgradeTemplate, and checks it back in. Schedules are handled
 * by copying their variables into a scratch TaskTemplate, so the same upgrade logic serves both.
 * Resolved definition refs are cached in a static map across calls.
 */
package com.garrefen.session;

import com.garrefen.object.Attribute;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskSchedule;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSAttributes;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Modifies Resource Scanner task templates and schedules to use the
 * resource-type specific Risk Analysis TaskDefinitions.
 */
public class RiskAnalysisUpdater implements ImportCommand {
	public static final String code_id = "$Id: RiskAnalysisUpdater.java,v 1.3 2009/03/06 20:15:16 builder1 Exp $";

	/**
	 * Set at the start of process and read by upgradeTemplate, so upgradeTemplate must only run
	 * after process has set it.
	 */
	private Repository _repo = null;

	public void process(ImporterContext ctx, Map args) throws GarrefenException {

		_repo = ctx.getRepository();

		String who = "RiskAnalysisUpdater";

		// Rebuilt on every call; only these six resource type strings are mapped, and any other
		// type leaves the definition unchanged and prints a message.
		_defMap = new HashMap();
		_defMap.put("Windows NT", "#ID#TaskDefinition:RiskAnalysis.WindowsNT");
		_defMap.put("Windows Active Directory", "#ID#TaskDefinition:RiskAnalysis.ActiveDirectory");
		_defMap.put("AIX", "#ID#TaskDefinition:RiskAnalysis.AIX");
		_defMap.put("Solaris", "#ID#TaskDefinition:RiskAnalysis.Solaris");
		_defMap.put("HP-UX", "#ID#TaskDefinition:RiskAnalysis.HPUX");
		_defMap.put("NetWare NDS", "#ID#TaskDefinition:RiskAnalysis.NDS");

		// Find all task templates based on the Resource Scanner Generic Task Definition
		WSAttributes attrs = new WSAttributes();
		attrs.put(new WSAttribute(Attribute.DEFID, "#ID#TaskDefinition:ResourceScanner"));

		// The same DEFID filter is reused below to find the schedules.
		RepositoryResult templates = _repo.list(Type.TASK_TEMPLATE, attrs);

		if (templates != null) {
			boolean changedATemplate = false;
			while (templates.hasNext()) {
				RepositoryResult.Row row = templates.next();
				TaskTemplate t = (TaskTemplate) _repo.checkout(Type.TASK_TEMPLATE, row.getId(), who);
				upgradeTemplate(t);
				_repo.checkin(t, who);
				changedATemplate = true;
			}
			// The template cache consistency number is bumped once after the loop, and only if at
			// least one template was checked in.
			if (changedATemplate)
				ctx.getServer().bumpCacheConsistencyNumber(Type.TASK_TEMPLATE);
		}

		// Also upgrade any scheduled resource scans
		RepositoryResult schedules = _repo.list(Type.TASK_SCHEDULE, attrs);

		if (schedules != null) {
			boolean changedASchedule = false;
			while (schedules.hasNext()) {
				RepositoryResult.Row row = schedules.next();

				TaskSchedule sched = (TaskSchedule) _repo.checkout(Type.TASK_SCHEDULE, row.getId(), who);

				// Scratch template holding the schedule's variables; upgradeTemplate edits that
				// same variables object and may set a definition ref, which is then copied onto
				// the schedule.
				TaskTemplate template = new TaskTemplate();
				template.setVariables(sched.getVariables());
				upgradeTemplate(template);
				GenericObject newVars = template.getVariables();

				if (newVars != null) {
					// Replaces the title that upgradeTemplate set from the scratch template's name
					// with the schedule's own name.
					newVars.put("title", sched.getName());
				}

				// The schedule keeps its old definition when no resource type could be mapped.
				if (template.getDefinitionRef() != null)
					sched.setDefinitionRef(template.getDefinitionRef());
				sched.setVariables(newVars);
				_repo.checkin(sched, who);
				changedASchedule = true;

			}
			if (changedASchedule)
				ctx.getServer().bumpCacheConsistencyNumber(Type.TASK_SCHEDULE);
		}

	}
	private static HashMap _defMap = null;

	/**
	 * Maps a definition id to its ObjectRef; because it is static, a definition fetched once is
	 * reused by later templates and later runs without another repository read.
	 */
	private static HashMap _refMap = new HashMap();

	/**
	 * Resolves each name in resourceList to a Resource. Unknown names are printed and left out of
	 * resourceRefList, which is stored only when at least one name resolves. typeString ends as
	 * the type of the last resource found, so that resource decides the mapping for a mixed list.
	 * Example: if the last resolved type is "Solaris", the definition ref becomes the one for
	 * "#ID#TaskDefinition:RiskAnalysis.Solaris", with auth type "RiskReportTask" and task type
	 * "Scanner".
	 */
	private void upgradeTemplate(TaskTemplate t) throws GarrefenException {
		GenericObject go = t.getVariables();
		// resourceList must be present in the variables, since its size is read directly.
		List resourceList = go.getList("resourceList");

		List resourceRefList = new ArrayList();
		String typeString = null;
		for (int i = 0; i < resourceList.size(); i++) {
			String name = (String) resourceList.get(i);

			Resource r = (Resource) _repo.getIfExists(Type.RESOURCE, name);
			if (r != null) {
				typeString = r.getTypeString();
				resourceRefList.add(new ObjectRef(r));
			} else {
				System.out.println("Unable to find resource named : " + name + ", removing from the target list..");
			}
		}
		if (resourceRefList.size() > 0) {
			go.put("resourceRefList", resourceRefList);
		}

		if (typeString != null) {
			String defId = (String) _defMap.get(typeString);

			if (defId != null) {
				// Find specific Definition
				ObjectRef defRef = (ObjectRef) _refMap.get(defId);
				if (defRef == null) {

					// The definition is fetched by id under the RISK_REPORT_TASK type, and only on
					// a cache miss.
					TaskDefinition td = (TaskDefinition) _repo.get(Type.RISK_REPORT_TASK, defId);
					defRef = new ObjectRef(td);
					_refMap.put(defId, defRef);
					t.setAuthType(td.getAuthType());
				}
				t.setDefinitionRef(defRef);
				t.setAuthType("RiskReportTask");

				// Flag the definition class as a Scanner
				t.setTaskType("Scanner");
			} else {
				System.out.println("Unable to resolve definition id " + " for " + t.getName() + " typeString:"
						+ typeString);
			}
		} else {
			System.out.println("Unable to resolve Resource type for " + t.getName());
		}

		// Fix up some of the GOs that were changed
		String desc = go.getString("description");
		// These variable fixes run whether or not a definition was resolved: description moves to
		// summary, and title and organization are rebuilt from the template.
		if (desc != null) {
			go.put("summary", desc);
			t.setDescription(desc);
			go.remove("description");
		}
		go.put("title", t.getName());

		// Every upgraded template, including the scratch one used for a schedule, is made
		// invisible.
		t.setVisibility("invisible");

		List ogs = t.getMemberObjectGroupRefs();
		ArrayList orgNameList = new ArrayList();
		for (int i = 0; i < ogs.size(); i++) {
			ObjectRef oref = (ObjectRef) ogs.get(i);
			orgNameList.add(oref.getName());
		}
		go.put("organization", orgNameList);

	}

}
