package com.garrefen.session;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * The RoleConfigurationUpdater class sets the roleAdminDisabled flag in the
 * RoleConfiguration (#ID#Configuration:RoleConfiguration) configuration object.
 */
public class RoleConfigurationUpdater implements ImportCommand {
    public static final String code_id = "$Id: RoleConfigurationUpdater.java,v 1.1 2009/02/05 23:55:48 builder2 Exp $";

    private static final String CLASS = "com.garrefen.session.RoleConfigurationUpdater";
    private static final Trace TRACE = TraceManager.getTrace( CLASS );
    private static final String LOCK_NAME = "upgrade";
    private static final String ROLEADMIN_DISABLED_ARG = "roleAdminDisabled";
    private static final String UPDATE_ROLEADMIN_FLAG_IF_SET = "updateRoleAdminFlagIfSet";

    /**
     * Only "true", in any case, disables edits. Any other value, including "yes", stores "false".
     * A non-String roleAdminDisabled is compared through toString. updateRoleAdminFlagIfSet must
     * be a String when present; when it is missing it counts as false.
     */
    @SuppressWarnings( "unchecked" )
    public void process( ImporterContext ctx, Map args ) throws GarrefenException {
        final String METHOD = "process";
        TRACE.entry1( METHOD );
        // The same lock name must be used for checkout, checkin and unlock.
        final String who = LOCK_NAME;

        if ( args != null && args.size() > 0 ) {
            final Object editDisabled = args.get( ROLEADMIN_DISABLED_ARG );
            if ( editDisabled != null ) {
                String value = null;
                if ( editDisabled instanceof String ) {
                    value = (String) editDisabled;
                } else {
                    value = editDisabled.toString();
                }
                final boolean disableEdits = "true".equalsIgnoreCase( value );
                final boolean updateEditFlagIfSet = "true".equalsIgnoreCase( (String) args.get( UPDATE_ROLEADMIN_FLAG_IF_SET ) );
                updateRoleConfiguration( ctx, who, ROLEADMIN_DISABLED_ARG, Boolean.toString( disableEdits ), updateEditFlagIfSet );
            }
        }
        TRACE.exit1( METHOD );
    }

    /**
     * This method updates a value in the RoleConfiguration configuration object.
     * @param ctx - the importer context
     * @param who - the lock name used for checkout
     * @param path - the path within the Configuration Object to update
     * @param value - the value to set at the path
     * @param updateIfSet - if true, update path even if it is already set
     * @throws GarrefenException
     */
    @SuppressWarnings( "unchecked" )
    private void updateRoleConfiguration( ImporterContext ctx, String who, String path, String value, boolean updateIfSet ) throws GarrefenException {
        boolean updated = false;
        final Repository repo = ctx.getRepository();
        final Configuration roleconfig = (Configuration) repo.checkout( Type.CONFIGURATION, "#ID#Configuration:RoleConfiguration", who );
        final GenericObject obj = (GenericObject) roleconfig.getExtension();

        if ( updateIfSet ) {
            obj.put( path, value );
            updated = true;
        } else {
            final Object currentValue = obj.get( path );
            if ( currentValue == null ) {
                obj.put( path, value );
                updated = true;
            }
        }
        if ( updated ) {
            repo.checkin( roleconfig, who );
            ctx.getServer().bumpCacheConsistencyNumber( Type.CONFIGURATION );
        } else {
            repo.unlock( Type.CONFIGURATION, "#ID#Configuration:RoleConfiguration", who );
        }
    }
}
