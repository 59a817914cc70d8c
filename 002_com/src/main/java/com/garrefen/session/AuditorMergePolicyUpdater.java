/*
 * Moves Auditor login-interface settings of account policies onto the Administrator interface.
 * process queries every policy whose typeString is "Lighthouse account". When Auditor is the
 * previous or selected interface, it first clears selectedLoginInterface through a session view,
 * then inspects the admin, auditor and all-interfaces sections. An auditor section with questions
 * is dropped when admin or all already has questions, otherwise it is moved under the admin key.
 * Changed attributes are checked in on a fresh checkout unless noUpdate is set, and the policy
 * cache consistency number is bumped only if a checkin happened.
 */
package com.garrefen.session;

import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Policy;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

/**
 * This import command updates the Login Configuration (Policy) objects
 * so that their "AUDITOR" information has been merged into the "Administrator" information.
 * 
 *
 */
public class AuditorMergePolicyUpdater implements ImportCommand
{
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ///////////////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: AuditorMergePolicyUpdater.java,v 1.4 2009/03/06 20:15:16 devuser1 Exp $";

    private static final String AUDITOR_LOGIN_APP = "UI_LOGIN_CONFIG_DISPLAY_NAME_AUDITOR";
    private static final String DEFAULT_LOGIN_APP = "UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES";
    private static final String ADMIN_LOGIN_APP = "UI_LOGIN_CONFIG_DISPLAY_NAME_ADMIN_INTERFACE";
        
    //////////////////////////////////////////////////
    //
    // Public Methods
    //
    //////////////////////////////////////////////////
    
    /**
     * Public constructor. Takes no arguments.
     */
    public AuditorMergePolicyUpdater(){}
    
    /**
     * Implementation of ImportCommand method.
     * @see com.garrefen.session.ImportCommand#process(com.garrefen.session.ImporterContext, java.util.Map)
     */
	public void process(ImporterContext ctx, Map args) throws GarrefenException 
	{    
		// verbose and noUpdate are on only for the exact string "true". args is read without a
		// null check, so it must not be null.
		boolean verbose = "true".equals(args.get("verbose"));
		boolean noUpdate = "true".equals(args.get("noUpdate"));

		boolean changeOccurred = false;
		
		Repository _repo = ctx.getRepository();
        Session session = ctx.getSession();
        String LOCKER = "AuditorMergePolicyUpdater";
        if ( session != null ) LOCKER = session.getUser();       
        
        AttributeCondition[] attrConds = new AttributeCondition[1];
        attrConds[0] = new AttributeCondition("typeString", 
        									  AttributeCondition.Operator.EQUALS,
        									  "Lighthouse account");
        
        RepositoryResult policies = _repo.get(Type.POLICY, attrConds);
        
        while ( (policies != null) && policies.hasNext() ) {
        	RepositoryResult.Row row = policies.next();
        	Policy policy = (Policy)row.getObject();
        	String name = policy.getName();
        	if (verbose) {
        		System.out.println("Examing Policy " + policy.getName());
        	}
        	
        	GenericObject attributes = policy.getAttributes();
        	
        	String previousPolicy = (String)attributes.get("previousLoginInterface");
			String selectedPolicy = (String)attributes.get("selectedLoginInterface");
        	
        	/**
        	 * Just simplify the logic of subsequent steps: if "Auditor" is
        	 * the previous or selected login interface, clear that selection
        	 * first.
        	 */
        	if (   (AUDITOR_LOGIN_APP.equals(previousPolicy))
        		|| (AUDITOR_LOGIN_APP.equals(selectedPolicy))) {
        		if (verbose) {
        			System.out.println("Cleaning up the previously/selected questions.");
        		}
				
				// Changing the selection needs the session for the view calls. Without one, the
				// policy is reported and skipped entirely, including the section migration.
				if (session == null) {
					System.out.println("Error while attempting to change "
									   + "policy's interface selection: no session.");
					continue;
				}
				try {
					// attributes is re-read from the policy reloaded after checkinView, so later
					// steps see the cleared selection.
					policy = this.changeSelectedToDefault(ctx, policy);
					attributes = policy.getAttributes();
				} catch (GarrefenException e) {
					System.out.println("Error while attempting to change "
									   + "policy's interface selection.");
					e.printStackTrace(System.out);
					// A failure skips only this policy; the loop continues with the next one.
					continue;
				}
        	}
        	
        	// A section counts as present only if it is a GenericObject with a non-empty questions
        	// list. An auditor section with no questions is therefore never removed or migrated,
        	// and the policy is not written.
        	boolean hasAdminSection = false;
        	boolean hasAuditorSection = false;
        	boolean hasAllSection = false;
        	
        	GenericObject adminSection = null;
        	GenericObject auditorSection = null;
        	GenericObject allSection = null;
        	
        	Object obj = attributes.get(ADMIN_LOGIN_APP);
			if (obj != null) {
	   			if (obj instanceof GenericObject) {
	   				adminSection = (GenericObject)obj;
	   				List questions = (List)adminSection.get("questions");
	   				if ((questions != null) && (questions.size() > 0)) {
	   					hasAdminSection = true;
	   				}
	   			}	   			
        	}
   			
   			obj = attributes.get(AUDITOR_LOGIN_APP);
			if (obj != null) {
	   			if (obj instanceof GenericObject) {
	   				auditorSection = (GenericObject)obj;
	   				List questions = (List)auditorSection.get("questions");
	   				if ((questions != null) && (questions.size() > 0)) {
	   					hasAuditorSection = true;
	   				}
	   			}   			   			
        	}
        	
   			obj = attributes.get(DEFAULT_LOGIN_APP);
			if (obj != null) {
	   			if (obj instanceof GenericObject) {
	   				allSection = (GenericObject)obj;
	   				List questions = (List)allSection.get("questions");
	   				if ((questions != null) && (questions.size() > 0)) {
	   					hasAllSection = true;
	   				}
	   			}	   			
        	}
   			
   			if (hasAdminSection || hasAllSection) {
   				// This policy has already been "converted"...
   				
   				if (hasAuditorSection) {
   					// ...but has the original "pre-converted" auditor settings.
   					// remove them.
   					
   					attributes.remove(AUDITOR_LOGIN_APP);
   					System.out.println("Removing the following Auditor-specific "
   									   + "information from Policy " + name);
   					System.out.println();
   					System.out.println(auditorSection.toXml());
   				}
   			} else {
   				if (hasAuditorSection) {
   					// The auditor-specific settings should be applied
   					// to the administrator interface.
   					
   					System.out.println("Migrating the following Auditor interface-specific "
   									   + "information in Policy " + name);
   					System.out.println(" to be used for the Administrator interface:");
   					System.out.println();
   					System.out.println(auditorSection.toXml());
   					// The same auditor GenericObject is stored under the admin key, and the
   					// auditor key is then removed.
   					attributes.put(ADMIN_LOGIN_APP, auditorSection);
   					attributes.remove(AUDITOR_LOGIN_APP);
   				}
   			}
   				
   			if (hasAuditorSection) {
   				if (verbose) {
   					System.out.println("Updated attributes: " + attributes.toXml());
   				}
   				
   				if (!noUpdate) {
   					// The edited attributes come from the query result and are set on a fresh
   					// checkout under LOCKER, so the lock is taken just for this write.
   					Policy updatedPolicy = (Policy)_repo.checkout(Type.POLICY, policy.getId(), LOCKER);
   					updatedPolicy.setAttributes(attributes);
   					_repo.checkin(updatedPolicy, LOCKER);
   					changeOccurred = true;
   				} else {
   					System.out.println("No objects updated because of noUpdate option.");
   				}
   			}
        }
        
		if (changeOccurred) {
			ctx.getServer().bumpCacheConsistencyNumber(Type.POLICY);
		}
	}
    
	/**
	 * Clears attributes.selectedLoginInterface through a checked-out policy view, refreshing twice
	 * and checking the view in. It then reloads the policy from the repository so the caller gets
	 * the stored result. A null policy is returned unchanged. ctx.getSession() is used directly,
	 * so the caller must ensure a session exists, as process does.
	 */
	private Policy changeSelectedToDefault(ImporterContext ctx, Policy policy) throws GarrefenException {
		Policy result = policy;
		
		if (policy != null) {
			GenericObject view = ctx.getSession().checkoutView("LighthousePolicy:" + policy.getId(), 
														  	    null);
			view.put("attributes.selectedLoginInterface", 
					 (String)null);
			ctx.getSession().refreshView(view, null);
			view.put("attributes.selectedLoginInterface", (String)null);
			ctx.getSession().refreshView(view, null);
			ctx.getSession().checkinView(view, null);
			result = (Policy)ctx.getRepository().get(Type.POLICY, policy.getId());
		}
		
		return result;
	}
    
}
