/*
 * Turns the legacy user schema settings, held in the UserExtendedAttributes and UserUIConfig
 * objects, into one IDM schema configuration object during an import. process starts the
 * conversion only when its args hold a "convert" entry with entries that include the legacy key.
 * The conversion does nothing more than log a warning if the schema configuration already exists.
 * Otherwise it seeds the object classes, adds the extended attribute names to the User class,
 * marks queryable and summary attributes, and stores the result. It then updates the runtime
 * schema, deletes UserExtendedAttributes and empties the two UserUIConfig lists.
 */
package com.garrefen.session;

import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.Syslog;
import com.sun.idm.logging.syslog.SyslogManager;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMAttribute;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.util.IDMSchema;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.IDMAttributeConfiguration;
import com.garrefen.object.IDMObjectClassAttributeConfiguration;
import com.garrefen.object.IDMObjectClassConfiguration;
import com.garrefen.object.IDMSchemaConfiguration;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.Type;
import com.garrefen.object.UserUIConfig;
import com.garrefen.repository.Repository;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDMSchemaConfigurationUpdater implements ImportCommand {

    public static final String code_id =
            "$Id: IDMSchemaConfigurationUpdater.java,v 1.10 2008/11/05 21:56:55 devuser Exp $";

    public static final String CLASS =
            "com.garrefen.session.IDMSchemaConfigurationUpdater";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private static final Syslog SYSLOG = SyslogManager.getLogger(Component.SERVER);
    
    /**
     * Syslog message identifiers, one for each warning or fatal condition logged by the conversion
     * methods below.
     */
    private static final String CONVERTED = "ISCU00";
    private static final String UEA_NF = "ISCU01";
    private static final String UEA_EMPTY = "ISCU02";
    private static final String IGNORE_CORE = "ISCU03";
    private static final String RENAME_CORE = "ISCU04";
    private static final String UUC_NF = "ISCU05";
    private static final String UUC_EMPTY = "ISCU06";
    private static final String IGNORE_QAN = "ISCU07";
    private static final String IGNORE_SAN = "ISCU08";
    private static final String RENAME_QAN = "ISCU09";
    private static final String RENAME_SAN = "ISCU10";

    /**
     * Keys read from the process arguments: CONVERT names the args entry holding a GenericObject,
     * and only the presence of the legacy key in that object is tested; its value is never read.
     */
    private static final String CONVERT = "convert";
    private static final String LEGACY_USER_SCHEMA_CONFIGURATIONS = "pre8.0UserSchemaConfigurations";
    
    /**
     * Runs the conversion only when args is non-empty, its "convert" entry has entries, and that
     * entry contains the legacy key; any other argument is ignored.
     */
    public void process(ImporterContext ctx, Map args) throws GarrefenException {
        final String METHOD = "process";
        
        TRACE.entryMsg2(METHOD, "ctx={0}, args={1}", ctx, args);
        
        Repository repo = ctx.getRepository();
        TRACE.info3(METHOD, "repo={0}", repo);
        
        Session session = ctx.getSession();
        
        // The session user is only traced here; the store in the conversion reads the user from
        // the session again.
        final String LOCK_NAME = session.getUser();
        TRACE.info3(METHOD, "LOCK_NAME={0}", LOCK_NAME);
        
        if ( Util.size(args) > 0 ) {
            
            GenericObject converts = (GenericObject)args.get(CONVERT);
            TRACE.info4(METHOD, "converts={0}", converts);
            
            int numConverts = Util.size(converts);
            TRACE.info3(METHOD, "numConverts={0}", numConverts);
            
            if ( numConverts > 0 ) {
                
                if ( converts.containsKey(LEGACY_USER_SCHEMA_CONFIGURATIONS) ) {
                    
                    convertLegacyUserSchemaConfigurations(session, repo);
                
                }
                
            }

        }
        
        TRACE.exit2(METHOD);

    }
    
    private void convertLegacyUserSchemaConfigurations
        (Session session, Repository repo)
            throws GarrefenException 
    {
        final String METHOD = "convertLegacyUserSchemaConfigurations";

        TRACE.entryMsg2(METHOD, "session={0}, repo={1}, LOCKER={2}", 
                session, repo);
        
        // The fixed id doubles as a marker: the object stored at the end of the conversion has
        // this same id, so a second import finds it and converts nothing.
        PersistentObject poSchemaConfig = 
            session.getObjectIfExists(
                    Type.CONFIGURATION, "#ID#Configuration:IDM_Schema_Configuration");
        TRACE.info3(METHOD, "poSchemaConfig={0}", poSchemaConfig);
        
        if ( poSchemaConfig != null ) {
            /*
             * The schema configuration already exists in the repository,
             * so there is nothing to convert.
             */
            TRACE.info1(METHOD, 
                    "UP_LEGACY_USER_SCHEMA_CONFIGURATIONS_ALREADY_CONVERTED");
            SYSLOG.warning(CONVERTED, 
                    "UP_LEGACY_USER_SCHEMA_CONFIGURATIONS_ALREADY_CONVERTED");
            
        } else {
            /*
             * No schema configuration has been saved in the repository yet.
             * Build one from the legacy schema configuration stored in the
             * UserExtendedAttributes and UserUIConfig objects.
             */
            Map options = new HashMap();
            // The same options map is passed to both checkouts, and the code below treats a null
            // return as a missing object.
            options.put("allowNotFound", Boolean.TRUE);
            PersistentObject poUUC = session.checkoutObject
                                        (Type.CONFIGURATION, 
                                         "UserUIConfig",
                                         options);
            /*
             * UserUIConfig object may not be found, which may indicate
             * an invalid (unlikely) repository state.
             */
            if ( poUUC == null ) {
                // A missing UserUIConfig is fatal, and it is thrown before anything is built or
                // written.
                SYSLOG.fatal(UUC_NF, "UP_NO_USERUICONFIG");
                Message msg = new Message("UP_NO_USERUICONFIG");
                ConfigurationError e = new ConfigurationError(msg);
                TRACE.throwing1(METHOD, e);
                throw e;
            }
                
            // The extension may be null, in which case convertUserUIConfig throws a
            // ConfigurationError before anything is written.
            UserUIConfig uuc = (UserUIConfig)((Configuration)poUUC).getExtension();
            TRACE.info3(METHOD, "uuc={0}", uuc);
            
            // This object may be null; convertUserExtendedAttributes then logs a warning and
            // returns, so the schema is built from UserUIConfig alone.
            PersistentObject poUEA = session.checkoutObject(
                    Type.CONFIGURATION, "#ID#Configuration:UserExtendedAttributes", options);

            IDMSchemaConfiguration schemaConfig = new IDMSchemaConfiguration();
            // Order matters: the User class configuration must exist before both conversions,
            // which use it without a null check. UserExtendedAttributes must be converted first,
            // so that the queryable and summary flags set later land on the entries it added.
            initializeIDMSchemaConfiguration(schemaConfig);
            
            convertUserExtendedAttributes(poUEA, schemaConfig);

            convertUserUIConfig(uuc, schemaConfig);
            
            // Built with the same id that is looked up above, so later imports treat the
            // conversion as done.
            poSchemaConfig = new Configuration();
            poSchemaConfig.setName("IDM Schema Configuration");
            poSchemaConfig.setAuthType("IDMSchemaConfig");
            RepositoryProxy.setId(poSchemaConfig, "#ID#Configuration:IDM_Schema_Configuration");
            ((Configuration)poSchemaConfig).setSchemaConfiguration(schemaConfig);
            
            TRACE.info3(METHOD, "Adding poSchemaConfig={0}...", poSchemaConfig);
            
            // The new object is stored under the session user, and the runtime schema is updated
            // only after that store returns.
            repo.restore(poSchemaConfig, session.getUser());
            
            TRACE.info3(METHOD, "Updating runtime IDMSchema...");
            
            IDMSchema.updateSchema(schemaConfig);
        
            TRACE.info3(METHOD, "poUEA={0}", poUEA);
            // The old object is deleted only after the new configuration has been stored; when it
            // was never found there is nothing to delete.
            if ( poUEA != null ) {
                
                TRACE.info3(METHOD, "Deleting UserExtendedAttributes object...");
                
                session.deleteObject(Type.CONFIGURATION, "#ID#Configuration:UserExtendedAttributes");
                
            }
            
            if ( uuc != null ) {
                
                // The attribute lists are now held by the schema configuration
                TRACE.info3(METHOD, "Emptying UserUIConfig QueryableAttrNames and SummaryAttrNames...");
                // Both lists are emptied and the object is checked back in, which ends the
                // checkout taken above.
                uuc.emptyQueryableAttributeNames();
                uuc.emptySummaryAttributeNames();
                ((Configuration)poUUC).setExtension(uuc);
                session.checkinObject(poUUC);
                
            }
            
        }

        TRACE.exit2(METHOD);
    }
    
    /**
     * Adds six object class configurations, each only when no entry of that name exists, so
     * entries already present are kept. User has parent Principal and Role has parent Object,
     * while ApplicationRole, AssetRole, BusinessRole and ITRole each have parent Role.
     */
    private void initializeIDMSchemaConfiguration
        (IDMSchemaConfiguration schemaConfig) 
    {
        final String METHOD = "initializeIDMSchemaConfiguration";
        
        IDMObjectClassConfiguration userOCConfig = 
            schemaConfig.getObjectClassConfiguration(
                    "User");
        if ( userOCConfig == null ) {
            
            userOCConfig = new IDMObjectClassConfiguration();
            userOCConfig.setName("User");
            userOCConfig.setParent("Principal");
            
            TRACE.info3(METHOD, "Adding userOCConfig={0}", userOCConfig);
            
            schemaConfig.addObjectClassConfiguration(userOCConfig);
            
        }

        IDMObjectClassConfiguration roleOCConfig = 
            schemaConfig.getObjectClassConfiguration(
                    "Role");
        if ( roleOCConfig == null ) {
            
            roleOCConfig = new IDMObjectClassConfiguration();
            roleOCConfig.setName("Role");
            roleOCConfig.setParent("Object");
            
            TRACE.info3(METHOD, "Adding roleOCConfig={0}", roleOCConfig);
            
            schemaConfig.addObjectClassConfiguration(roleOCConfig);

        }
                
        // The four role kinds below all name Role as their parent, which is added just above.
        IDMObjectClassConfiguration applicationRoleOCConfig = 
            schemaConfig.getObjectClassConfiguration(
                    "ApplicationRole");
        
        if ( applicationRoleOCConfig == null ) {
            
            applicationRoleOCConfig = new IDMObjectClassConfiguration();
            applicationRoleOCConfig.setName("ApplicationRole");
            applicationRoleOCConfig.setParent("Role");
            
            TRACE.info3(METHOD, "Adding applicationRoleOCConfig={0}", applicationRoleOCConfig);
            
            schemaConfig.addObjectClassConfiguration(applicationRoleOCConfig);

        }

        IDMObjectClassConfiguration assetRoleOCConfig = 
            schemaConfig.getObjectClassConfiguration(
                    "AssetRole");
        
        if ( assetRoleOCConfig == null ) {
            
            assetRoleOCConfig = new IDMObjectClassConfiguration();
            assetRoleOCConfig.setName("AssetRole");
            assetRoleOCConfig.setParent("Role");
            
            TRACE.info3(METHOD, "Adding assetRoleOCConfig={0}", assetRoleOCConfig);
            
            schemaConfig.addObjectClassConfiguration(assetRoleOCConfig);

        }

        IDMObjectClassConfiguration businessRoleOCConfig = 
            schemaConfig.getObjectClassConfiguration(
                    "BusinessRole");
        
        if ( businessRoleOCConfig == null ) {
            
            businessRoleOCConfig = new IDMObjectClassConfiguration();
            businessRoleOCConfig.setName("BusinessRole");
            businessRoleOCConfig.setParent("Role");
            
            TRACE.info3(METHOD, "Adding businessRoleOCConfig={0}", businessRoleOCConfig);
            
            schemaConfig.addObjectClassConfiguration(businessRoleOCConfig);

        }

        IDMObjectClassConfiguration itRoleOCConfig = 
            schemaConfig.getObjectClassConfiguration(
                    "ITRole");
        
        if ( itRoleOCConfig == null ) {
            
            itRoleOCConfig = new IDMObjectClassConfiguration();
            itRoleOCConfig.setName("ITRole");
            itRoleOCConfig.setParent("Role");
            
            TRACE.info3(METHOD, "Adding itRoleOCConfig={0}", itRoleOCConfig);
            
            schemaConfig.addObjectClassConfiguration(itRoleOCConfig);

        }

    }
    
    /**
     * Adds each legacy extended attribute name to the User class of the schema being built. A name
     * that is a core attribute gets only an object class entry, unless the core User class already
     * has it. Any other name gets a new string attribute plus an object class entry. A null list
     * entry is skipped.
     */
    private void convertUserExtendedAttributes(PersistentObject poUEA, 
                                               IDMSchemaConfiguration schemaConfig)
                                    throws GarrefenException 
    {
        final String METHOD = "convertUserExtendedAttributes";
        
        TRACE.entryMsg2(METHOD, "poUEA={0}, schemaConfig={1}", poUEA, schemaConfig);
               
        IDMObjectClass coreUserOC = IDMSchema.getObjectClass("User");
        
        IDMObjectClassConfiguration userOCConfig = 
            schemaConfig.getObjectClassConfiguration(
                    "User");

        // A missing object only logs a warning, and the schema then has no extended attributes.
        if ( poUEA == null ) {
            /*
             * UEA may not be found, which may indicate an invalid 
             * (unlikely) repository state.
             */
            TRACE.info2(METHOD, "UP_USER_EXTENDED_ATTRIBUTES_NOT_FOUND");
            SYSLOG.warning(UEA_NF, "UP_USER_EXTENDED_ATTRIBUTES_NOT_FOUND");
            TRACE.exit2(METHOD);
            return;    
        } 

        // The extension is cast to a list of attribute names.
        List<String> ueaNames = (List<String>)((Configuration)poUEA).getExtension();
        TRACE.info3(METHOD, "Read ueaNames={0}", ueaNames);

        if ( Util.size(ueaNames) == 0 ) {
            /*
             * UEA may be found but empty, which may indicate an invalid 
             * repository state.
             */
            TRACE.info2(METHOD, "UP_USER_EXTENDED_ATTRIBUTES_IS_EMPTY");
            SYSLOG.warning(UEA_EMPTY, "UP_USER_EXTENDED_ATTRIBUTES_IS_EMPTY");
            TRACE.exit2(METHOD);
            return;
        }

        for ( String ueaName : ueaNames ) {

            TRACE.info3(METHOD, "ueaName={0}", ueaName);

            if ( ueaName != null ) {

                // A name that matches Attribute.OBJECT_CLASS in any letter case is replaced by the
                // SPML2 object class name. Every later lookup, and the new entry, then uses the
                // new name.
                if ( Attribute.OBJECT_CLASS.getName().equalsIgnoreCase(ueaName) ) {

                    String ueaRenamed = Attribute.SPML2_OBJECT_CLASS.getName();

                    TRACE.info1(METHOD, "Renaming UserExtendedAttribute {0} " +
                                "to {1}", ueaName, ueaRenamed);

                    SYSLOG.warning(RENAME_CORE, "UP_RENAMING_UEA_FOUND_IN_CORE_SCHEMA",
                                   ueaName, ueaRenamed);

                    ueaName = ueaRenamed;

                }
                
                IDMAttribute coreAttr = IDMSchema.getAttribute(ueaName);
                TRACE.info4(METHOD, "coreAttr={0}", coreAttr);
            
                if ( coreAttr != null ) {
                    
                    // The attribute is already defined in the core schema, so only an object class
                    // entry is added to User and no attribute configuration.
                    if ( coreUserOC.getObjectClassAttribute(ueaName) == null ) {

                        // Core attribute not yet on the User object class
                        IDMObjectClassAttributeConfiguration extOCA = new IDMObjectClassAttributeConfiguration();
                        extOCA.setName(ueaName);
                        
                        userOCConfig.addObjectClassAttributeConfiguration(extOCA);
                    }

                    else {

                        TRACE.info1(METHOD, "Ignoring UserExtendedAttribute {0} found " +
                               "in Core IDM Schema", ueaName);
                        SYSLOG.warning(IGNORE_CORE, "UP_IGNORING_UEA_NAME_FOUND_IN_CORE_SCHEMA", ueaName);
                    }

                } else {
                    
                    // Not a core attribute: it is defined here as a new string attribute with the
                    // same name as the legacy entry.
                    IDMAttributeConfiguration extAttr = new IDMAttributeConfiguration();
                    extAttr.setName(ueaName); // same as UEA name
                    extAttr.setSyntax(IDMAttribute.Syntax.STRING);
                    // Multi-valued unless known to be single-valued
                    extAttr.setMultiValued(isMultiValued(ueaName));

                    TRACE.info3(METHOD, "Adding extended attribute {0}", ueaName);
                    
                    // The attribute must be defined in the schema, and it must also be attached to
                    // the User class.
                    schemaConfig.addAttributeConfiguration(extAttr);                

                    IDMObjectClassAttributeConfiguration extOCA = new IDMObjectClassAttributeConfiguration();
                    extOCA.setName(ueaName);

                    TRACE.info4(METHOD, "Adding extOCA={0}", extOCA);

                    userOCConfig.addObjectClassAttributeConfiguration(extOCA);
                }

            }
            
        }

        TRACE.exit2(METHOD);
        return;

    }

    /**
     * Applies the UserUIConfig queryable and summary lists to the User class of the schema being
     * built. Each name is renamed like the extended attributes and then looked up with
     * getExtendedOrCoreAttribute. A flag is set, and the entry is added to User, only when that
     * flag is not already on. A name that is neither extended nor core is logged and skipped.
     */
    private void convertUserUIConfig(UserUIConfig uuc, 
                                     IDMSchemaConfiguration schemaConfig) 
                                    throws GarrefenException 
    {
        final String METHOD = "convertUserUIConfig";

        TRACE.entryMsg2(METHOD, "uuc={0}, schemaConfig={1}", uuc, schemaConfig);

        // A null extension is fatal and is thrown as a ConfigurationError.
        if ( uuc == null ) {
            /*
             * UUC may be found but empty, which may indicate an invalid 
             * repository state.
             */
            Message msg = new Message("UP_EMPTY_USERUICONFIG");
            ConfigurationError e = new ConfigurationError(msg);
            SYSLOG.fatal(UUC_EMPTY, e, "UP_EMPTY_USERUICONFIG");
            TRACE.throwing1(METHOD, e);
            throw e;
        }

        List<String> qaNames = uuc.getQueryableAttributeNames();
        TRACE.info3(METHOD, "qaNames={0}", qaNames);

        for (String qaName : qaNames) {
            
            TRACE.info4(METHOD, "qaName={0}", qaName);
            
            if (qaName != null) { // unlikely
                
                if ( Attribute.OBJECT_CLASS.getName().equalsIgnoreCase(qaName) ) {

                    String qaRenamed = Attribute.SPML2_OBJECT_CLASS.getName();

                    TRACE.info1(METHOD, "Renaming QueryableAttrName {0} " +
                                "to {1}", qaName, qaRenamed);

                    SYSLOG.warning(RENAME_QAN, "UP_RENAMING_QAN_FOUND_IN_CORE_SCHEMA",
                                   qaName, qaRenamed);

                    qaName = qaRenamed;

                }

                // For a name added from UserExtendedAttributes, this returns the entry already
                // held by the User class, so setting the flag changes that entry in place.
                IDMObjectClassAttributeConfiguration oca = 
                    getExtendedOrCoreAttribute(qaName, schemaConfig);
                TRACE.info4(METHOD, "oca={0}", oca);

                if ( oca != null ) {

                    // Example: a core attribute that the core User class already marks queryable
                    // comes back with its flag true, so no override entry is added. If the core
                    // User class does not mark it queryable, the flag is set here and a new entry
                    // is added to User.
                    if ( !oca.isQueryable() ) {
                        oca.setQueryable(true);
                        addUserOCAttributeConfig(oca, schemaConfig);
                    }

                } else {

                    TRACE.info1(METHOD, "Ignoring QueryableAttrName " +
                                        "{0} neither Core nor Extended", qaName);

                    SYSLOG.warning(IGNORE_QAN, "UP_IGNORING_QAN_NEITHER_CORE_NOR_EXTENDED", qaName);

                }

            }

        }

        List<String> saNames = uuc.getSummaryAttributeNames();
        TRACE.info3(METHOD, "saNames={0}", saNames);

        for (String saName : saNames) {
            
            TRACE.info4(METHOD, "saName={0}", saName);
            
            if (saName != null) { // unlikely
                
                if ( Attribute.OBJECT_CLASS.getName().equalsIgnoreCase(saName) ) {

                    String saRenamed = Attribute.SPML2_OBJECT_CLASS.getName();

                    TRACE.info1(METHOD, "Renaming SummaryAttrName {0} " +
                                "to {1}", saName, saRenamed);

                    SYSLOG.warning(RENAME_SAN, "UP_RENAMING_SAN_FOUND_IN_CORE_SCHEMA",
                                   saName, saRenamed);

                    saName = saRenamed;

                }

                // If the queryable pass above already added this attribute to the User class, the
                // lookup finds that same entry first. The summary flag then goes onto it rather
                // than onto a second entry.
                IDMObjectClassAttributeConfiguration oca = 
                    getExtendedOrCoreAttribute(saName, schemaConfig);
                TRACE.info3(METHOD, "oca={0}", oca);

                if ( oca != null ) {

                    if ( !oca.isSummary() ) {
                        oca.setSummary(true);
                        addUserOCAttributeConfig(oca, schemaConfig);
                    }

                } else {

                    TRACE.info1(METHOD, "Ignoring SummaryAttrName {0} " +
                                        "neither Core nor Extended", saName);

                    SYSLOG.warning(IGNORE_SAN, "UP_IGNORING_SAN_NEITHER_CORE_NOR_EXTENDED", saName);

                }

            }

        }

        TRACE.exit2(METHOD);
        return;

    }
    
    /**
     * Read when the updater is constructed, which is before the conversion calls updateSchema, so
     * it reflects the runtime schema as it was before the conversion.
     */
    private final IDMObjectClass _coreUserOC = IDMSchema.getObjectClass("User");
    
    /**
     * Returns the User class entry from the schema being built if one exists. Otherwise, if the
     * name is a core attribute, it returns a new entry with the core name and the queryable and
     * summary flags copied from the core User class. It returns null when the name is neither. A
     * new entry is not attached here; the caller attaches it only when it turns a flag on.
     */
    private IDMObjectClassAttributeConfiguration getExtendedOrCoreAttribute(String attrName, IDMSchemaConfiguration schemaConfig) {
        
        final String METHOD = "getExtendedOrCoreAttribute";
        
        TRACE.entryMsg2(METHOD, "attrName={0}, schemaConfig={1}", attrName, schemaConfig);
        
        IDMObjectClassAttributeConfiguration oca = null;

        // Look first in the User object class of the schema being built
        
        IDMObjectClassConfiguration userOC = 
            schemaConfig.getObjectClassConfiguration("User");

        // Relies on initializeIDMSchemaConfiguration having added the User class, because the
        // result of the lookup is used without a null check.
        oca = userOC.getObjectClassAttributeConfiguration(attrName);
        
        TRACE.info3(METHOD, "oca={0}", oca);

        if ( oca == null ) { // not found as an extended attribute 

            IDMAttribute coreAttr =  IDMSchema.getAttribute(attrName);
            TRACE.info3(METHOD, "coreAttr={0}", coreAttr);

            if ( coreAttr != null ) {
                
                /*
                 *  Potential Core attr found
                 */
                String coreAttrName = coreAttr.getName();
                oca = new IDMObjectClassAttributeConfiguration();
                oca.setName(coreAttrName);
                
                if (_coreUserOC != null) {
                
                    IDMObjectClassAttribute coreOCA = 
                        _coreUserOC.getObjectClassAttribute(coreAttrName);

                    // If the core User class has no entry for this attribute, both flags keep the
                    // defaults of a new configuration.
                    if ( coreOCA != null ) {

                        /*
                         *  Copy the Core flags
                         */
                        oca.setQueryable(coreOCA.isQueryable());
                        oca.setSummary(coreOCA.isSummary());

                    }

                }

            } 

        }

        TRACE.exit2(METHOD, oca);
        return oca;
    }

    /**
     * Attaches the entry to the User class of the schema being built; the conversion methods call
     * it only after they have turned on a flag.
     */
    private void addUserOCAttributeConfig(IDMObjectClassAttributeConfiguration oca,
                                          IDMSchemaConfiguration schemaConfig) {
        
        final String METHOD = "addUserOCAttributeConfig";
        
        TRACE.entry2(METHOD);

        IDMObjectClassConfiguration userOC = 
            schemaConfig.getObjectClassConfiguration(
                    "User");

        userOC.addObjectClassAttributeConfiguration(oca);
        
        TRACE.exit2(METHOD);
    }
    
    /**
     * Defaults to multi-valued. Returns false when the name matches, in any letter case, the
     * email, first name, last name, full name or correlation key attribute, or any inline
     * attribute name of the User type. For example, a name equal to the email attribute name gives
     * false, and a name that is in neither list gives true.
     */
    private boolean isMultiValued(String attrName) {
        final String METHOD = "isMultiValued";
        
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
        
        boolean DEFAULT_ISMULTIVALUED = true;
        boolean isMultiValued = DEFAULT_ISMULTIVALUED;
        TRACE.info3(METHOD, "By default, isMultiValued={0}", isMultiValued);
        
        /*
         * Only hard-coded single-valued Core attrs that can be UEAs
         */
        if ( Attribute.EMAIL.getName().equalsIgnoreCase(attrName) ||
                Attribute.FIRST_NAME.getName().equalsIgnoreCase(attrName) ||
                Attribute.LAST_NAME.getName().equalsIgnoreCase(attrName) ||
                Attribute.FULL_NAME.getName().equalsIgnoreCase(attrName) ||
                Attribute.CORRELATION_KEY.getName().equalsIgnoreCase(attrName) 
        ) {

            isMultiValued = false;
        }
        
        TRACE.info3(METHOD, "After hard-coded name check, isMultiValued={0}", 
                isMultiValued);
        
        // The inline check runs only while the value is still true, since once it is false no
        // later match can change the result.
        if ( isMultiValued ) {
            
            /*
             * Check all User object inline attributes for single-valued
             */
            String[] uiaNames = Type.USER.getInlineAttributeNames();
            TRACE.info4(METHOD, "uiaNames={0}", uiaNames);
            
            for ( String uiaName : uiaNames ) {
                
                // Null inline names are skipped; the loop keeps scanning after a match, but a
                // match can only set false again.
                if ( uiaName != null ) {
                
                    if ( uiaName.equalsIgnoreCase(attrName) ) {
                    
                        isMultiValued = false;
                    
                    }
                    
                }
                
            }
            
        }
        
        TRACE.info3(METHOD, "After user inline attribute check, isMultiValued={0}", 
                isMultiValued);
        
        TRACE.exit2(METHOD, isMultiValued);
        
        return isMultiValued;
        
    }
    
}
