/*
 * Deletes LoginModGroup objects listed by name in the deleteList argument, skipping any group that
 * a LoginApp still refers to. process() checks each group out under a lock and asks
 * assignedByLogApps() which apps refer to it. It then either deletes the group or releases the
 * lock. With noUpdate set, every found group is only unlocked, and the LoginModGroup cache number
 * is bumped once, only if something was deleted.
 */
package com.garrefen.session;

import com.garrefen.object.LoginApp;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultAdapter;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Deletes LoginModGroup objects.
 * <p>
 * A LoginModGroup named in the deletion list is only deleted if no LoginApp
 * references it.
 *
 *  Config Parameters
 *      verbose
 *      noUpdate
 *      deleteList - list of LoginModuleGroupObject names to delete
 */
public class LoginModGroupUpdater implements ImportCommand {
    public static final String code_id = "$Id: LoginModGroupUpdater.java,v 1.3 2009/03/06 20:15:16 devuser Exp $";
	
	public void process( ImporterContext ctx, Map args ) throws GarrefenException {
	
      // Only the string "true" turns a flag on; null or any other value leaves it off.
      boolean verbose = "true".equals( args.get( "verbose" ) );
      boolean noUpdate = "true".equals( args.get( "noUpdate" ) );
		
		
      if ( verbose ) {
        System.out.println( "verbose  = " + verbose );
        System.out.println( "noUpdate = " + noUpdate );
      }
      
      boolean changeOccurred = false;
      
      Repository repo = ctx.getRepository();
		  Session session = ctx.getSession();
      // Locks are taken under the session user's name when a session exists, and under this fixed
      // name otherwise.
      String LOCKER = "LoginModGroupUpdater";
      if (session != null)
        LOCKER = session.getUser();
      
      //need a list of LoginModuleGroup object names to delete.
      List deleteList = (List)args.get("deleteList");
	  
	  if (deleteList != null && deleteList.size() > 0) {
      	if ( verbose ) {
		 	System.out.println( "deletelist = " + deleteList );
		}

		for (int i = 0; i < deleteList.size(); i++) {
			String logModGroupName = (String) deleteList.get(i);
			
			// A name with no stored group gives null and is skipped without a message; otherwise
			// the group is now locked, and each branch below either deletes or unlocks it.
			PersistentObject theObj = repo.checkoutIfExists( Type.LOGIN_MOD_GRP, logModGroupName, LOCKER );
	        if ( theObj != null )
	        {
	          String objId = theObj.getId();
	          List logApps = assignedByLogApps(ctx, logModGroupName);
	          if (logApps != null && logApps.size() > 0) {
	            repo.unlock( Type.LOGIN_MOD_GRP, objId, LOCKER );
	            System.out.print("Cannot delete LoginModGroup '" + logModGroupName + "' because " );
	            System.out.println("it is being referenced by the following LoginApps: " + logApps.toString());
	  		  			
	          } else if ( !noUpdate ){
	            repo.delete( Type.LOGIN_MOD_GRP, objId, LOCKER );
	            System.out.println("Deleted LoginModGroup '" + logModGroupName + "'");
	            changeOccurred = true;
	            
	          } else {
	            repo.unlock( Type.LOGIN_MOD_GRP, objId, LOCKER);
	            System.out.println("No objects updated because of noUpdate option.");
	          }
	        }
		}//end of allowable deleteList
      }// end of deletelist
      
      if (changeOccurred)
      {
        ctx.getServer().bumpCacheConsistencyNumber( Type.LOGIN_MOD_GRP );
      }	      	      
    }//end of process()
  
  /**
   * Returns the names of LoginApps whose group refs carry the given name, read through the session
   * when there is one and from the repository otherwise. An app that refers to the group twice is
   * listed twice; with no match the list is empty, not null.
   */
  private List assignedByLogApps (ImporterContext ctx, String name) throws GarrefenException {
    Session session = ctx.getSession();
    QueryResult qr = (session != null) ? session.getObjects(Type.LOGIN_APP, (Map)null)
                                       : new QueryResultAdapter(ctx.getRepository().get(Type.LOGIN_APP));
    List loginApps = new ArrayList();
    if(qr != null) {
        while(qr.hasNext()) {
          QueryResultRow qrr = qr.next();
              LoginApp loginApp = (LoginApp)qrr.getObject();
              List lmgRefs = loginApp.getLoginModGrpRefs();
              if (lmgRefs != null) {
                for (int i = 0 ; i < lmgRefs.size() ; i++ ) {
                    ObjectRef ldRef = (ObjectRef)lmgRefs.get(i);
                    if (name.equals(ldRef.getName()))
                        loginApps.add(loginApp.getName());
                }
              }
        }
    }

      return loginApps;
  }
}
