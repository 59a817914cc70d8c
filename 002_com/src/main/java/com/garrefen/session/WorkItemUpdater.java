/*
 * Rewrites the auth type of stored work items, driven by the "updateAttrs" argument of an import
 * command. The argument maps an attribute name to a map of old values to new values. updateAttrs
 * walks both levels and calls updateWorkItem once for each pair. updateWorkItem lists the work
 * items whose auth type matches the old value, checks each one out under the "upgrade" lock, sets
 * the new value and checks it in. When the query returned rows, it then bumps the work item cache
 * consistency number.
 */
package com.garrefen.session;

import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.object.WorkItem;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WorkItemUpdater implements ImportCommand {
    // Id string for id command.
    public static final String code_id = "$Id: WorkItemUpdater.java,v 1.2 2008/11/05 21:56:55 devuser Exp $";
    private static final String LOCKER = "upgrade";
    
    public void process( ImporterContext ctx, Map args ) throws GarrefenException {
      boolean verbose = "true".equals( args.get("verbose") );
      HashMap updateAttrs = (HashMap)args.get( "updateAttrs" );
      if ( updateAttrs != null ) {
        updateAttrs( ctx, updateAttrs, verbose );
      } 
    }

    /**
     * Example: {"authType": {"null": "basic", "ldap": "sso"}} makes two calls, one moving items
     * with no auth type to "basic" and one moving "ldap" items to "sso".
     */
    private void updateAttrs( ImporterContext ctx, HashMap updateAttrs, boolean verbose ) throws GarrefenException {
      Iterator it = updateAttrs.entrySet().iterator();
      while ( it.hasNext() ) {
        Map.Entry entry = (Map.Entry)it.next();
        String attrName = (String)entry.getKey();
        Map mapAuthTypes = (Map)entry.getValue();
        Iterator valueIt = mapAuthTypes.entrySet().iterator();
        while ( valueIt.hasNext() ) {
          Map.Entry valueEntry = (Map.Entry)valueIt.next();
          Object oldValue = valueEntry.getKey();
          Object newValue = valueEntry.getValue();
          updateWorkItem(ctx, attrName, oldValue, newValue, verbose);
        }
      }
    }

    private void updateWorkItem( ImporterContext ctx,String attrName, Object oldValue, Object newValue, boolean verbose ) throws GarrefenException {
      Repository repo = ctx.getRepository();
      AttributeCondition attrConds[] = null;
      // Only "authType", in any case, builds a condition. Any other name is skipped, so the list
      // call never runs without a condition.
      if ( attrName==null || !attrName.equalsIgnoreCase( "authType" ) ) {
        return;
      }
      if ( attrName!=null && attrName.equalsIgnoreCase( "authType" ) ) {
        attrConds = new AttributeCondition[1];
        // The old value must be a String; the text "null", in any case, matches items that have no
        // auth type at all rather than the literal value.
        if ( ( (String)oldValue ).equalsIgnoreCase( "null" ) ) {
          attrConds[0] = new AttributeCondition( Attribute.AUTH_TYPE, AttributeCondition.Operator.NOT_PRESENT, null);
        } else {
          attrConds[0] = new AttributeCondition( Attribute.AUTH_TYPE, AttributeCondition.Operator.EQUALS, (String)oldValue);
        }
      }
      RepositoryResult results = repo.list( Type.WORK_ITEM, attrConds );
      if ( results != null ) {
        boolean changed = false;
        while ( results.hasNext() ) {
          // Set for every listed row, null rows included, so the bump below depends only on the
          // query returning something.
          changed = true;
          RepositoryResult.Row row = results.next();
          if ( row != null ) {
            if ( verbose ) {
              System.out.println( "Changing WorkItem for " + row.getId() + " from " + oldValue + " to " + newValue );
            }
            WorkItem item = null;
            // The row is locked under "upgrade" here; the finally block below releases that lock
            // if setAuthType or checkin throws, and the exception still propagates.
            item = (WorkItem)repo.checkout( Type.WORK_ITEM, row.getId(), LOCKER );
            boolean success = false;
            try {
              ( item ).setAuthType( (String)newValue );
              repo.checkin( item, LOCKER );
              success = true;
              changed = true;
            } finally {
              if ( success == false ) {
                repo.unlock( Type.WORK_ITEM, item.getId(), LOCKER );
              }
            }
          }
        } 
        // The bump happens once for each old/new pair, after all of its rows are done, not once
        // for each item.
        if ( changed ) {
          ctx.getServer().bumpCacheConsistencyNumber( Type.WORK_ITEM );
        }
      }
    }
}
