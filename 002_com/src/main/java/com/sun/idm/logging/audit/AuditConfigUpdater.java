/*
 * Applies edits to the audit configuration object during an import. process checks the object out
 * of the repository under the name "upgrade", walks the argument map, and merges entries into or
 * removes entries from the configuration's extension. It then checks the object back in and bumps
 * the consistency number for the configuration type. Each key has the form name or name:action,
 * and each value is either a whole new entry or a GenericObject of child entries. The action
 * defaults to add, addmissing is an add that only fills gaps, remove deletes child keys, and any
 * other action leaves that entry alone.
 */
package com.sun.idm.logging.audit;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.session.ImportCommand;
import com.garrefen.session.ImporterContext;
import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class AuditConfigUpdater implements ImportCommand  {

	public static final String code_id = "$Id: AuditConfigUpdater.java,v 1.4 2008/11/05 21:56:33 builder Exp $";
	public static final String CLASS = "com.sun.idm.logging.audit.AuditConfigUpdater";

	private static final Trace TRACE = TraceManager.getTrace(CLASS);

	/**
	 * Repository id of the one configuration object this command checks out and checks back in.
	 */
	private static String CONFIG_ID = "#ID#Configuration:AuditConfiguration";

	public AuditConfigUpdater() {
	}

	public void process (ImporterContext ctx, Map args)
	throws GarrefenException {
		final String METHOD = "process()";
		TRACE.entry1(METHOD);
		Repository _repo = ctx.getRepository();
		String who = "upgrade";
		Configuration auditConfig = (Configuration)_repo.checkout(Type.CONFIGURATION, 
				CONFIG_ID, who);
		Iterator iter = null;
		if (TRACE.level3(METHOD)) {
			TRACE.info3(METHOD, "auditConfig: {0}", auditConfig);
		}
		// With a null or empty map the object is still checked out and checked back in without
		// changes.
		if ( null != args && !args.isEmpty() ) {
			GenericObject ac = (GenericObject)auditConfig.getExtension();
			iter = args.entrySet().iterator();
			while ( iter.hasNext() ) {
				Map.Entry parentEntry = (Map.Entry)iter.next();
				String parentName    = (String)parentEntry.getKey();
				String action        = "add";
				boolean addOnlyMissing = false;
				// Keys have the form "name[:action]"
				StringTokenizer tok = new StringTokenizer(parentName, ":");
				if (null != tok) {
					// "audit:addmissing" gives name audit, action add and addOnlyMissing true;
					// "audit" keeps action add; in "a:b:c" the third token is ignored. A key that
					// is empty or made only of colons has no token, so nextToken throws
					// NoSuchElementException.
					String strippedParentName = tok.nextToken();
					if (tok.hasMoreTokens()) {
						action = tok.nextToken();
					}
					if (action.equalsIgnoreCase("addmissing")) {
						addOnlyMissing = true;
						action = "add";
					}
					parentName = strippedParentName;
				}
				Object parentValue   = parentEntry.getValue();
				TRACE.info3(METHOD, "parentName: {0}", parentName);
				TRACE.info3(METHOD, "parentValue: {0}", parentValue);
				GenericObject existingGenericObject = ac.getObject(parentName);
				// existing is the nested GenericObject when there is one, otherwise the plain
				// value stored under that name, and which of the two it is decides the branch
				// below.
				Object existing = 
					(null == existingGenericObject) ? ac.get(parentName) : existingGenericObject;
					TRACE.info3(METHOD, "existing: {0}", existing);
					if (action.equalsIgnoreCase("add")) {
						if (null == existing) {
							ac.put(parentName, parentValue);
						} else if (null != existingGenericObject) {
							GenericObject parent = (GenericObject)parentValue;
							if (null != parent) {
								Iterator childIter = parent.entrySet().iterator();
								while ( childIter.hasNext() ) {
									Map.Entry childEntry = (Map.Entry)childIter.next();
									String childName    = (String)childEntry.getKey();
									Object childValue   = childEntry.getValue();
									TRACE.info3(METHOD, "childName: {0}", childName);
									TRACE.info3(METHOD, "childValue: {0}", childValue);
									if (null != childName && null != childValue) {
										// Under addmissing only children whose current value is
										// null are written; plain add overwrites them.
										if (!addOnlyMissing || 
												null == existingGenericObject.get(childName)) {
											existingGenericObject.put(childName, childValue);
										}
									}
								}
							}
						} else if (!addOnlyMissing) {
							ac.put(parentName, parentValue);
						}
					} else if (action.equalsIgnoreCase("remove")) {
						// Remove only touches nested objects: each child key of the given value is
						// deleted and the child values are ignored, while a plain value stays.
						if (null != existingGenericObject) {
							GenericObject parent = (GenericObject)parentValue;
							if (null != parent) {
								Iterator childIter = parent.entrySet().iterator();
								while ( childIter.hasNext() ) {
									Map.Entry childEntry = (Map.Entry)childIter.next();
									String childName    = (String)childEntry.getKey();
									TRACE.info3(METHOD, "childName: {0}", childName);
									if (null != childName) {
										existingGenericObject.remove(childName);
									}
								}
							}
						}
					}
			}
		}
		_repo.checkin(auditConfig, who);
		// Runs after checkin, so the bump follows the stored change.
		ctx.getServer().bumpCacheConsistencyNumber(Type.CONFIGURATION);
		TRACE.exit1(METHOD);
	}
}
