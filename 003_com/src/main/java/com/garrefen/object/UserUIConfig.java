/*
 * Holds the settings that drive user listing, user finding and the policy attribute popups in the
 * UI, read from a UserUIConfig XML element and written back in the same shape. The Element
 * constructor starts from empty lists, lets parseXml fill fields from each recognised child
 * wrapper, then runs checkUIConfig, which rejects missing required settings, removes duplicates,
 * settles a single applet sort column and fills or validates search operators; its failures are
 * printed, not thrown. toXml writes an explanatory XML comment followed by the fields as wrappers
 * that parseXml reads back. createDefaultValues fills a blank object, makeDefaultValues wraps it
 * in a Configuration, and setUIConfig and getUIConfig share one static instance under the class
 * lock.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A class representing the attributes used to determine what
 * appears in the user interface.
 */
public class UserUIConfig extends AbstractXmlObject {

    public static final String code_id = "$Id: UserUIConfig.java,v 1.30 2008/11/05 21:58:49 devuser Exp $";

    /**
     * Fully qualified class name, used only to obtain the trace channel below.
     */
    private static final String CLASS = UserUIConfig.class.getName();

    /**
     * Trace channel for entry, exit and info messages of checkUIConfig, toXml and parseXml; the
     * duplicate and validation reports go to standard output instead.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Tag name of the outer element: returned by getElementName, opened and closed by toXml, and
     * used as both the Configuration name and the key for the id in makeDefaultValues.
     */
    public static final String ELEMENT = "UserUIConfig";

    /**
     * Tag names of the child wrappers under the outer element. parseXml compares each child's tag
     * name against these strings exactly and toXml writes them, so changing a value stops stored
     * XML that uses the old spelling from reaching its field; the element is then silently
     * ignored.
     */
    public static final String SUMMARY_ATTTR_TYPES_WRAPPER = "SummaryAttrTypes";
    public static final String SUMMARY_ATTTR_NAMES_WRAPPER = "SummaryAttrNames";
    /**
     * The spelling of this tag value is what stored XML carries and what parseXml matches; keep it
     * exactly as it stands.
     */
    public static final String SUMMARY_ATTTR_RESOURCE_LIMIT_WRAPPER = "SummaryAttrrResourceCountLimit";
    public static final String QUERYABLE_ATTTR_NAMES_WRAPPER = "QueryableAttrNames";
    public static final String REPO_INDEX_ATTTRS_WRAPPER = "RepoIndexAttrs";
    public static final String APPLET_COLUMNS_WRAPPER = "AppletColumns";
    public static final String APPLET_SORT_COLUMN_WRAPPER = "AppletSortColumn";
    public static final String FIND_RESULTS_WRAPPER = "FindResults";
    public static final String FIND_RESULTS_SORT_COLUMN_WRAPPER = "FindResultsSortColumn";
    public static final String FIND_USER_SEARCH_ATTRS_WRAPPER = "FindSearchAttrs";
    public static final String FIND_USER_SEARCH_OPERATORS_WRAPPER = "FindSearchOperators";
    public static final String FIND_USER_DEFAULT_SEARCH_ATTR_WRAPPER = "DefaultFindSearchAttr";
    public static final String FIND_USER_SHOW_PROVISIONING_SEARCH_WRAPPER = "ShowProvisioningSearchAttr";
    public static final String FIND_USER_SHOW_DISABLED_SEARCH_WRAPPER = "ShowDisabledSearchAttr";
    public static final String FIND_USER_SHOW_RESOURCES_SEARCH_WRAPPER = "ShowFindResourcesSearch";
    public static final String FIND_USER_SHOW_ATTRIBUTE1_SEARCH_WRAPPER = "ShowFindAttribute1";
    public static final String FIND_USER_SHOW_ATTRIBUTE2_SEARCH_WRAPPER = "ShowFindAttribute2";
    public static final String FIND_USER_SHOW_ATTRIBUTE3_SEARCH_WRAPPER = "ShowFindAttribute3";
    public static final String FIND_USER_SHOW_ATTRIBUTE4_SEARCH_WRAPPER = "ShowFindAttribute4";
    public static final String FIND_USER_SHOW_ATTRIBUTE5_SEARCH_WRAPPER = "ShowFindAttribute5";
    public static final String FIND_USER_SHOW_ROLE_SEARCH_WRAPPER = "ShowFindRoleSearch";
    public static final String FIND_USER_SHOW_ORGANIZATION_SEARCH_WRAPPER = "ShowFindOrganizationSearch";
    public static final String FIND_USER_SHOW_CAPABILITIES_SEARCH_WRAPPER = "ShowFindCapabilitiesSearch";
    public static final String SHOW_LIST_CACHE_CLEAR_BUTTON_WRAPPER = "ShowListCache";
    public static final String PAGES_WITH_TOP_BUTTONS_WRAPPER = "TopButtonPages";
    public static final String PAGES_WITH_TASK_BAR_WRAPPER = "TaskBarPages";
    public static final String CAPABILITY_GROUPS_WRAPPER = "CapabilityGroups";
    public static final String CAPABILITY_GROUP_CONTENTS_WRAPPER = "CapabilityGroup";
    public static final String POLICY_ACCOUNT_ATTRIBUTE_NAMES_WRAPPER = "PolicyAccountAttributeNames";
    public static final String POLICY_PASSWORD_ATTRIBUTE_NAMES_WRAPPER = "PolicyPasswordAttributeNames";
    public static final String POLICY_OTHER_ATTRIBUTE_NAMES_WRAPPER = "PolicyOtherAttributeNames";
    public static final String POLICY_SPECIAL_CHARS_WRAPPER = "PolicySpecialChars";
    public static final String ADMIN_DISPLAY_ATTRIBUTE_WRAPPER = "AdminDisplayAttribute";
    public static final String LIST_VIEW_ATTRIBUTES_WRAPPER = "ListViewAttributes";
    public static final String USER_LIST_VIEWER_WRAPPER = "UserListViewer";

    /**
     * Keys inside each applet column GenericObject. checkUIConfig tests only whether sortBy is
     * present, not its value, and fills label from the attribute's display name when it is
     * missing; width is read nowhere here.
     */
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_SORTBY = "sortBy";

    /**
     * Keys of the _listViewAttributes map; createDefaultValues puts a value under each of them,
     * with mixed types (a String, Integers and Booleans), so readers must cast per key.
     */
    public static final String DISPLAY_NAME_LIST_DELIMINATOR = "DisplayNameListDeliminator";
    public static final String MAX_NUMBER_CHILDREN_PER_NODE = "MaximumNumberOfChildrenPerNode";
    public static final String PAGES_FOR_SEARCH = "PagesForSearch";
    public static final String SUBNODE_WINDOW_SIZE = "SubNodeWindowSize";
    public static final String ROOT_NODE_WINDOW_SIZE = "RootNodeWindowSize";
    public static final String USE_PAGED_RESULTS = "UsePagedResults";
    public static final String DISPLAY_BRACKET_ON_BRANCH = "DisplayBracketOnBranch";
    public static final String SEARCH_EXPANSION_THRESHOLD = "SearchExpansionThreshold";

    public static final String REPOINDEXATTRS_CONVERTED = "repoIndexAttrsAlreadyConverted";

    /**
     * Instance shared by getUIConfig and setUIConfig; both are static synchronized, so reads and
     * writes of this reference take the class lock.
     */
    protected static UserUIConfig _singleton = null;

    /**
     * Parsed settings. A field stays null when its wrapper is missing from the XML, except the
     * five lists the no-argument constructor creates empty; parseXml replaces whole lists rather
     * than merging into them.
     */
    ArrayList _summaryAttributeTypes;
    ArrayList _summaryAttributeNames;
    /**
     * Used when the XML has no SummaryAttrrResourceCountLimit wrapper; createDefaultValues sets
     * the same value again.
     */
    int _summaryAttributeResourceLimit = 3;
    ArrayList _queryableAttributeNames;
    ArrayList _repoIndexAttributes;
    /**
     * Column definitions for the applet, one GenericObject per column whose name is the attribute;
     * parseXml wraps plain string entries into such objects, so every element here is a
     * GenericObject.
     */
    List<GenericObject> _appletColumns;
    /**
     * Zero-based index into _appletColumns. checkUIConfig overwrites it with the position of the
     * column flagged sortBy; otherwise the parsed value is kept as read, even when out of range.
     */
    int _appletSortColumn;
    ArrayList _findResultsColumns;
    int _findResultsSortColumn;
    ArrayList _findUserSearchAttributes;
    String _findUserDefaultSearchAttribute;
    /**
     * Operator display names, kept index-aligned with _findMatchOperatorDisplayNameKeys: entry i
     * of that list is the display name key for entry i here. Both are built together in parseXml,
     * checkUIConfig and createDefaultValues, so a change to one must be made to the other.
     */
    ArrayList _findMatchOperators;
    ArrayList _findMatchOperatorDisplayNameKeys;
    /**
     * Initial values used when the matching wrapper is absent from the XML; createDefaultValues
     * sets _findUserShowResourcesSearch to true, so a default-built object differs from a parsed
     * one that lacks that wrapper.
     */
    boolean _findUserShowProvisioningSearch = true;
    boolean _findUserShowDisabledSearch = true;
    boolean _findUserShowResourcesSearch = false;
    boolean _findUserShowAttribute1Search = true;
    boolean _findUserShowAttribute2Search = false;
    boolean _findUserShowAttribute3Search = false;
    boolean _findUserShowAttribute4Search = false;
    boolean _findUserShowAttribute5Search = false;
    boolean _findUserShowRoleSearch = true;
    boolean _findUserShowOrganizationSearch = true;
    boolean _findUserShowCapabilitiesSearch = true;
    boolean _showListCacheClear = false;

    /**
     * Page paths compared by hasTopButtons and hasTaskBar with List.contains, so entries must
     * equal the page string exactly, for example "account/list.jsp".
     */
    ArrayList _pagesWithButtonsOnTop;
    ArrayList _pagesWithTaskBar;

    ArrayList _policyAccountAttributeNames;
    ArrayList _policyPasswordAttributeNames;
    ArrayList _policyOtherAttributeNames;
    String _policySpecialChars;
    String _adminDisplayAttr;
    /**
     * Null until parsed or defaulted; checkUIConfig throws when it is still null.
     */
    Map _listViewAttributes = null;
    String _userListViewer = null;
    /**
     * Value of the name attribute on the outer element; read in parseXml and written back by
     * toXml.
     */
    String _name;

    /**
     * attributes name for the user interface configuration object
     */
    public static final String ATT_NAME = "name";

    /**
     * XML comment text that toXml inserts verbatim right after the start tag. It opens with the
     * comment start marker and closes with the end marker, and the text between must not contain a
     * double hyphen, which XML forbids inside a comment, or the written document stops being well
     * formed.
     */
    static final String _commentString = "    <!--\n\n"
      + "     This configuration object controls the internal function and end-user display\n"
      + "     for Account searching and editing in the Sun Identity Manager product.\n\n"
      + "     Because this object controls things at a basic systems level,\n"
      + "     you can break the system by editing some items. Following are rules\n"
      + "     that need to be followed and which may someday be enforced\n"
      + "     whenever an administrator imports the object.\n\n"
      + "     The system has a separate function to 'list' objects\n"
      + "     without retrieving each complete object.  Listing objects is faster\n"
      + "     and consumes fewer resources than 'getting' them all.\n"
      + "     Values of an object's summary attributes are available when objects are listed.\n"
      + "     (Values for most other attributes are not available when objects are listed.)\n"
      + "     The set of summary attributes for User objects is\n"
      + "     configured here in the SummaryAttrNames section.\n"
      + "     Any attribute that you want to show up in the columns\n"
      + "     where Users are listed must be in the summary attributes.\n\n"
      + "     IMPORTANT: DO NOT UPDATE THE SAMPLE FILE. If you edit the sample file\n"
      + "     and then import it, you could lose current configuration settings.\n"
      + "     Instead you should obtain the version that Sun Identity Manager\n"
      + "     is currently using, edit that version, and then re-import it.\n"
      + "     Use the following steps:\n\n"
      + "     Launch the garrefen console.\n"
      + "     > getObject Configuration UserUIConfig > conf.xml\n\n"
      + "     Edit conf.xml to have the requested attributes.\n\n"
      + "     Use the garrefen console to re-import the modified XML.\n"
      + "     >import conf.xml\n\n"
      + "     Restart Sun Identity Manager (on each server where it is running)\n"
      + "     so that Identity Manager will read the new configuration.\n\n"
      + "\n     IMPORTANT!  Pages related to finding users have been converted to forms.\n"
      + "     Therefore configuration of their appearance should now be done in the form definitions.\n"
      + "     Refer to the form mappings findUser and findUserResults, among others, in the System\n"
      + "     Configuration object to locate these forms.\n"
      + "     The following attributes are now ignored and will be removed in a future release:\n"
      + "     FindResults, FindSearchAttrs, DefaultFindSearchAttr, FindResultsSortColumn,\n"
      + "     FindSearchOperators, ShowProvisioningSearchAttr, ShowDisabledSearchAttr,\n"
      + "     ShowFindResourcesSearch, ShowFindAttribute1, ShowFindAttribute2, ShowFindAttribute3,\n"
      + "     ShowFindAttribute4, ShowFindAttribute5, ShowFindRoleSearch, ShowFindOrganizationSearch,\n"
      + "     ShowFindCapabilitiesSearch\n"
      + "\n\n\n"
      + "     XML descriptions:\n\n"
      + "\n     SummaryAttrTypes: DEPRECATED in IDM 8.0. Will be removed in a future release (17853).\n"
      + "\n     SummaryAttrNames: DEPRECATED in IDM 8.0. IDMSchemaConfiguration replaces this (17784).\n"
      + "\n     QueryableAttrNames: DEPRECATED in IDM 8.0. IDMSchemaConfiguration replaces this (17784).\n"
      + "\n     RepoIndexAttrs: DEPRECATED in IDM 8.0. RepositoryConfiguration replaces this (17426).\n"
      + "\n     AppletColumns: edit this list to change what columns the applet displays.\n"
      + "     Columns named in this list must be in SummaryAttrNames (or the values will show up blank).\n"
      + "     The list consists of GenericObjects for each column. Supported attributes are:\n"
      + "         label  - the display-name (i.e., message key) for the column.\n"
      + "         sortBy - if present, this is the column the applet will sort by initially.\n"
      + "                  If more than one is designated, the leftmost column will be used.\n"
      + "         width  - the initial width of the column.  If omitted (or zero), the applet\n"
      + "                  will assign a default initial width to the column.\n"
      + "     NOTE: Representing the columns to display by Strings is supported, though deprecated;\n"
      + "     Future releases may not continue to support this behavior.\n"
      + "\n     AppletSortColumn: What column should show up sorted on the applet (0-AppletColumns.length - 1)\n"
      + "     This attribute is deprecated and only consulted if AppletColumns does not specify a sort column.\n"
      + "\n     ShowListCache: Show the 'Clear List Cache' button on the 'List Accounts' page. Temporary\n"
      + "\n     SummaryAttrrResourceCountLimit: The number of resources in the resource summary. Because\n"
      + "     resources are stored by id and ids are about 50 bytes long, you should not have too many\n"
      + "     of these or we will get a resource schema violation. Also, it is ugly in the UI.\n"
      + "\n     PolicyAccountAttributeNames: These attribute names are shown in a popup for an accountId policy.\n"
      + "     They must match attributes that can be found on the User object. The defaults are simple\n"
      + "     but you can put any attribute named that is added by a user form, also\n"
      + "\n     PolicyPasswordAttributeNames: These attribute names are shown in a popup for a password policy.\n"
      + "     They must match attributes that can be found on the User object. The defaults are simple\n"
      + "     but you can put any attribute named that is added by a user form, also\n"
      + "\n     PolicyOtherAttributeNames: These attribute names are shown in a popup for other policy types.\n"
      + "     They must match attributes that can be found on the User object. The defaults are simple\n"
      + "     but you can put any attribute named that is added by a user form, also\n"
      + "\n     PolicySpecialChars: characters to put into the string quality policy for forced exclusion or exclusion.\n"
      + "\n     TaskBarPages: the pages to show the TaskBar (shows user save and create tasks)\n"
      + "\n    -->\n";

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public UserUIConfig() {
        // Only these five lists start empty; the others remain null until parsed or defaulted,
        // which is why hasTopButtons and hasTaskBar still guard against null after a setter or
        // parse replaces them.
        _pagesWithButtonsOnTop = new ArrayList();
        _pagesWithTaskBar = new ArrayList();
        _repoIndexAttributes = new ArrayList();
        _queryableAttributeNames = new ArrayList();
        _summaryAttributeNames = new ArrayList();
    }

    /**
     * Builds from a parsed element. Construction succeeds even when checkUIConfig reports a
     * problem, because parseXml only prints that failure.
     */
    public UserUIConfig(Element e)
        throws GarrefenException {
        // Runs first so the five empty lists exist before parseXml replaces any of them; wrappers
        // missing from the XML then leave an empty list rather than null.
        this();
        parseXml(e);
    }

    //--------------------------------------------------------------------------
    //
    // AbstractXmlObject methods
    //
    //--------------------------------------------------------------------------

    public String getElementName() {
        // Same tag that toXml opens and closes.
        return ELEMENT;
    }

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    protected static void checkUIConfig(UserUIConfig ui) throws GarrefenException {
        // Validates and normalises a parsed object in place. It stops at the first missing
        // required setting by throwing, then deduplicates eight lists, cleans the applet columns
        // and sort column, and finally fills default operators or checks the given ones. A throw
        // at any step leaves all later steps undone, so an object whose required settings fail
        // keeps duplicates and an unsettled sort column.
        final String METHOD = "checkUIConfig";
        TRACE.entryMsg2(METHOD, "ui={0}", ui);
        /* Verify that we have all the data that we need */
        if ( ui == null ) {
            throw new GarrefenException("Unable to locate UserUIConfig");
        }
        // Each required setting is checked in turn and only the first missing one is reported; for
        // example an object with neither AppletColumns nor FindResults reports only the applet
        // columns.
        if (ui._appletColumns == null) {
            throw new GarrefenException("UserUIConfig missing appletColumns");
        }
        if (ui._findResultsColumns == null) {
            throw new GarrefenException("UserUIConfig missing findResultsColumns");
        }
        if (ui._findUserSearchAttributes == null) {
            throw new GarrefenException("UserUIConfig missing findUserSearchAttributes");
        }
        if (ui._findUserDefaultSearchAttribute == null) {
            throw new GarrefenException("UserUIConfig missing findUserDefaultSearchAttributes");
        }
        if (ui._listViewAttributes == null) {
            throw new GarrefenException("UserUIConfig missing listViewAttributes");
        }

        /* Check for duplicate attributes */
        removeDups(ui._repoIndexAttributes, true, "UserUIConfig: Removed duplicate from RepoIndexAttributes: ");
        removeDups(ui._findResultsColumns, true, "UserUIConfig: Removed duplicate from FindResultsColumns: ");
        removeDups(ui._findUserSearchAttributes, true, "UserUIConfig: Removed duplicate from FindUserSearchAttributes: ");
        removeDups(ui._pagesWithButtonsOnTop, true, "UserUIConfig: Removed duplicate from PagesWithButtonsOnTop: ");
        removeDups(ui._pagesWithTaskBar, true, "UserUIConfig: Removed duplicate from PagesWithTaskBar: ");
        removeDups(ui._policyAccountAttributeNames, true, "UserUIConfig: Removed duplicate from PolicyAccountAttributeNames: ");
        removeDups(ui._policyPasswordAttributeNames, true, "UserUIConfig: Removed duplicate from PolicyPasswordAttributeNames: ");
        removeDups(ui._policyOtherAttributeNames, true, "UserUIConfig: Removed duplicate from PolicyOtherAttributeNames: ");

        // Go through applet columns, adjusting as necessary.  Ensure only one
        // column is flagged for sorting.
        int desiredSortColumn = -1;
        // seenColumns records the names kept so far in order. Because null and repeated names are
        // removed from the list itself, seenColumns.size() - 1 is the current column's index in
        // the final list. Example: columns a, a, b with sortBy on b: the second a is removed, b is
        // recorded at size 2, so index 1, which is b's position after removal.
        Iterator iter = ui._appletColumns.iterator();
        List seenColumns = new ArrayList(ui._appletColumns.size());
        while (iter.hasNext()) {
            GenericObject columnDef = (GenericObject)iter.next();
            String columnName = columnDef.getName();
            // A column with no name is treated like a duplicate and removed, since nothing could
            // be shown for it.
            if ((columnName != null) && !seenColumns.contains(columnName)) {
                seenColumns.add(columnName);

                // Check to make sure only one column has a sort-by flag
                if (columnDef.containsKey(COLUMN_SORTBY)) {
                    // The first column carrying sortBy wins; any later one has its flag stripped
                    // so at most one column is flagged. Example: sortBy on columns 1 and 3 leaves
                    // only column 1 flagged and sets the index to 1.
                    if (desiredSortColumn != -1) {
                        // Not a fatal problem, so just report it
                        System.out.println("UserUIConfig: Duplicate sort column in AppletColumns ignored: " + columnName);
                        columnDef.remove(COLUMN_SORTBY);
                    } else {
                        desiredSortColumn = seenColumns.size() - 1;
                    }
                }

                // Set the column label, if necessary
                if (columnDef.getString(COLUMN_LABEL) == null) {
                    // Label is filled only when missing and the name resolves through
                    // Attribute.findAttribute; an unknown name keeps no label.
                    Attribute at = Attribute.findAttribute(columnName);
                    if (at != null) {
                        columnDef.put(COLUMN_LABEL, at.getDisplayName());
                    }
                }
            } else {
                // Not a fatal problem, so just report it
                System.out.println("UserUIConfig: Removed duplicate from AppletColumns: " + columnName);
                // Removes through the iterator so the shared _appletColumns list shrinks in place
                // without a concurrent modification error.
                iter.remove();
            }
        }
        seenColumns = null;

        // If we had a particular sort column in mind, use it.  Otherwise,
        // use the old-style appletSortColumn if it is valid.
        if (desiredSortColumn != -1) {
            // A sortBy flag in the columns takes precedence over any stored AppletSortColumn
            // value; that column already carries the flag, so nothing needs to be added.
            ui._appletSortColumn = desiredSortColumn;
        } else {
            // With no flagged column, the stored index is used only when it falls inside the list,
            // and then the flag is added to that column. Example: index 2 with four columns flags
            // the third column; index 5 or -1 flags nothing and leaves the stored value unchanged.
            if ((ui._appletSortColumn >= 0) && (ui._appletSortColumn < ui._appletColumns.size())) {
                GenericObject columnDef = ui._appletColumns.get(ui._appletSortColumn);
                columnDef.put(COLUMN_SORTBY, true);
            }
        }

        // These can be null from old UserUIConfig objects, so fill in defaults
        TRACE.info3(METHOD, "ui._findMatchOperators={0}", ui._findMatchOperators);
        // Fills both aligned lists with the same three operators in the same order used by
        // createDefaultValues.
        if (ui._findMatchOperators == null) {
            ui._findMatchOperators = new ArrayList(3);
            ui._findMatchOperators.add(AttributeCondition.Operator.STARTS_WITH.getDisplayName());
            ui._findMatchOperators.add(AttributeCondition.Operator.CONTAINS.getDisplayName());
            ui._findMatchOperators.add(AttributeCondition.Operator.EQUALS.getDisplayName());

            ui._findMatchOperatorDisplayNameKeys = new ArrayList(3);
            ui._findMatchOperatorDisplayNameKeys.add(AttributeCondition.Operator.STARTS_WITH.getDisplayNameKey());
            ui._findMatchOperatorDisplayNameKeys.add(AttributeCondition.Operator.CONTAINS.getDisplayNameKey());
            ui._findMatchOperatorDisplayNameKeys.add(AttributeCondition.Operator.EQUALS.getDisplayNameKey());
        }
        else {
            // Each configured operator must resolve by display name; the first unknown one throws.
            // parseXml has already stored such an entry with its own text as the key, and since
            // parseXml only prints this throw, the unknown operator remains in both lists.
            Iterator it = ui._findMatchOperators.iterator();
            while (it.hasNext()) {
                String name = (String)it.next();
                TRACE.info4(METHOD, "name={0}", name);
                if (AttributeCondition.Operator.findOperatorByDisplayName(name) == null) {
                    throw new GarrefenException("UserUIConfig: FindSearchOperators contains entry \""
                                               + name + "\" which is not a valid operator");
                }
            }
        }

        TRACE.exit2(METHOD);
    }

    /**
     * Removes duplicate entries from a list in place and, when asked, prints the message followed
     * by each duplicate to standard output. Duplicates are collected before removal, since
     * afterwards they can no longer be found; with reportDups false nothing is printed.
     */
    public static void removeDups(List l, boolean reportDups, String message) {
        List dups = null;

        if (reportDups) {
            dups = Util.findDuplicates(l);
        }

        Util.removeDuplicates(l);

        if (dups != null) {
            for (int i = 0; i < dups.size(); i++) {
                System.out.println(message + dups.get(i));
            }
        }
    }

    /**
     * Returns the shared reference without creating, loading or validating anything, so callers
     * get null until setUIConfig has run; the declared exception is never thrown by this body.
     */
    public synchronized static UserUIConfig getUIConfig()
        throws GarrefenException {
        // The configuration the server read from the repository when it started or last
        // refreshed it; null while none was read.
        return _singleton;
    }

    /**
     * Called by the server with the configuration it read from the repository.
     */
    public synchronized static void setUIConfig(UserUIConfig conf) {
        // Replaces the shared reference under the class lock; the new object is not checked here,
        // and callers already holding the previous object keep using it.
        _singleton = conf;
    }

    /**
     * Getters here return the field itself, so a caller that changes the returned list changes
     * this configuration directly.
     */
    public List getSummaryAttributeTypes() {
        return _summaryAttributeTypes;
    }

    public List getSummaryAttributeNames() {
        return _summaryAttributeNames;
    }

    /**
     * Clears the list in place, so it also empties any list a caller got earlier from
     * getSummaryAttributeNames; toXml then omits the SummaryAttrNames wrapper because the list has
     * no entries.
     */
    public void emptySummaryAttributeNames() {
        if ( _summaryAttributeNames != null ) {
            _summaryAttributeNames.clear();
        }
    }

    /**
     * Either the value read from SummaryAttrrResourceCountLimit or the field's initial value.
     */
    public int getSummaryAttributeResourceLimit() {
        return _summaryAttributeResourceLimit;
    }

    public List getQueryableAttributeNames() {
        return _queryableAttributeNames;
    }

    /**
     * Clears in place like emptySummaryAttributeNames; afterwards toXml leaves out
     * QueryableAttrNames.
     */
    public void emptyQueryableAttributeNames() {
        if ( _queryableAttributeNames != null ) {
            _queryableAttributeNames.clear();
        }
    }

    /**
     * Return a list of column names (as Strings) to display.
     */
    public List<String> getAppletColumnNames() {
        // Builds a new list of the column names in display order, so changes to it do not affect
        // the configuration; returns null when no AppletColumns were read or defaulted.
        List<String> columnNames = null;
        if (_appletColumns != null) {
            columnNames = new ArrayList<String>(_appletColumns.size());
            Iterator iter = _appletColumns.iterator();
            while (iter.hasNext()) {
                GenericObject columnDef = (GenericObject)iter.next();
                columnNames.add(columnDef.getName());
            }
        }
        return columnNames;
    }

    /**
     * Return a list of GenericObjects that specify the columns to display.
     */
    public List<GenericObject> getAppletColumnDefs() {
        // The live definitions, including any label and sortBy changes checkUIConfig made.
        return _appletColumns;
    }

    public List getFindResultsColumns() {
        return _findResultsColumns;
    }

    public List getFindUserSearchAttributes() {
        return _findUserSearchAttributes;
    }

    /**
     * Index-aligned with getFindMatchOperatorDisplayNameKeys; both are null when neither XML nor
     * checkUIConfig supplied them.
     */
    public List getFindMatchOperators() {
        return _findMatchOperators;
    }

    public List getFindMatchOperatorDisplayNameKeys() {
        return _findMatchOperatorDisplayNameKeys;
    }

    public List getRepoIndexAttributes() {
        return _repoIndexAttributes;
    }

    /**
     * Clears in place; toXml then omits RepoIndexAttrs, and a later parse starts from the
     * constructor's empty list.
     */
    public void emptyRepoIndexAttributes() {
        if ( _repoIndexAttributes != null ) {
            _repoIndexAttributes.clear();
        }
    }

    /**
     * An index into getAppletColumnDefs; it may lie outside the list when no column was flagged
     * and the stored value was out of range.
     */
    public int getAppletSortColumn() {
        return _appletSortColumn;
    }

    public int getFindResultsSortColumn() {
        return _findResultsSortColumn;
    }

    public String getFindUserDefaultSearchAttribute() {
        return _findUserDefaultSearchAttribute;
    }

    public boolean getFindUserShowProvisioningSearch() {
        return _findUserShowProvisioningSearch;
    }

    public boolean getFindUserShowDisabledSearch() {
        return _findUserShowDisabledSearch;
    }

    public boolean getFindUserShowResourcesSearch() {
        return _findUserShowResourcesSearch;
    }

    /**
     * Indexes are one-based, 1 to 5, matching ShowFindAttribute1 to ShowFindAttribute5; any other
     * value, including 0, yields false.
     */
    public boolean getFindUserShowAttribute(int attributeIndex) {
        switch (attributeIndex) {
            case 1:
                return _findUserShowAttribute1Search;
            case 2:
                return _findUserShowAttribute2Search;
            case 3:
                return _findUserShowAttribute3Search;
            case 4:
                return _findUserShowAttribute4Search;
            case 5:
                return _findUserShowAttribute5Search;
            default:
                return false;
        }
    }

    public boolean getFindUserShowRoleSearch() {
        return _findUserShowRoleSearch;
    }

    public boolean getFindUserShowOrganizationSearch() {
        return _findUserShowOrganizationSearch;
    }

    public boolean getFindUserShowCapabilitiesSearch() {
        return _findUserShowCapabilitiesSearch;
    }



    public boolean getShowListCacheClearButton() {
        return _showListCacheClear;
    }

    public List getPagesWithButtonsOnTop() {
        return _pagesWithButtonsOnTop;
    }

    public List getPagesWithTaskBar() {
        return _pagesWithTaskBar;
    }

    /**
     * Exact, case-sensitive match on the page string; a null list means no page has top buttons.
     */
    public boolean hasTopButtons(String page) {
        if (_pagesWithButtonsOnTop == null) return false;
        return _pagesWithButtonsOnTop.contains(page);
    }

    /**
     * Same exact match against the task bar pages; null means no page has a task bar.
     */
    public boolean hasTaskBar(String page) {
        if (_pagesWithTaskBar == null) return false;
        return _pagesWithTaskBar.contains(page);
    }

    public List getPolicyAccountAttributeNames() {
        return _policyAccountAttributeNames;
    }

    public List getPolicyPasswordAttributeNames() {
        return _policyPasswordAttributeNames;
    }

    /**
     * Stores the caller's list itself; duplicates are not removed until checkUIConfig runs on this
     * object.
     */
    public void setPolicyPasswordAttributeNames(ArrayList names) {
        _policyPasswordAttributeNames = names;
    }

    public List getPolicyOtherAttributeNames() {
        return _policyOtherAttributeNames;
    }

    public void setPolicyOtherAttributeNames(ArrayList names) {
        _policyOtherAttributeNames = names;
    }

    public String getPolicySpecialChars() {
        return _policySpecialChars;
    }

    public String getAdminDisplayAttribute() {
        return _adminDisplayAttr;
    }

    /**
     * Stores the caller's map itself; a null map is accepted here but makes checkUIConfig throw.
     */
    public void setListViewAttributes(Map listViewAttributes) {
        _listViewAttributes = listViewAttributes;
    }

    public Map getListViewAttributes() {
        return _listViewAttributes;
    }

    /**
     * Written by toXml only when not null.
     */
    public void setUserListViewer(String userListViewer) {
        _userListViewer = userListViewer;
    }

    public String getUserListViewer() {
        return _userListViewer;
    }

    /**
     * Appends this configuration as XML to the buffer. It writes the start tag with the name
     * attribute, the fixed comment text, then each setting under its wrapper tag. Every wrapper
     * written here has a matching branch in parseXml, and parseXml does not depend on child order,
     * so the output reads back into the same fields.
     */
    public void toXml(StringBuffer b, int indent) {
        final String METHOD = "toXml";
        TRACE.entryMsg1(METHOD, "b={0}, indent={1}", b, indent);
        // The start tag is left open so the name attribute can be appended before the tag is
        // closed by hand.
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        b.append(">\n");
        b.append(_commentString);
        int indent2 = indent + 2;

        // Summary types, applet columns, find results, search attributes and operators are omitted
        // only when null.
        if (_summaryAttributeTypes != null) {
            XmlObjectFactory.toXml(b, indent, SUMMARY_ATTTR_TYPES_WRAPPER, _summaryAttributeTypes);
        }
        // Summary names, queryable names and repository index lists are also left out when empty,
        // which reads back the same because the constructor already creates them empty.
        if (Util.size(_summaryAttributeNames) > 0) {
            XmlObjectFactory.toXml(b, indent, SUMMARY_ATTTR_NAMES_WRAPPER, _summaryAttributeNames);
        }
        if (Util.size(_queryableAttributeNames) > 0) {
            XmlObjectFactory.toXml(b, indent, QUERYABLE_ATTTR_NAMES_WRAPPER, _queryableAttributeNames);
        }
        if (_appletColumns != null) {
            XmlObjectFactory.toXml(b, indent, APPLET_COLUMNS_WRAPPER, _appletColumns);
        }
        if (_findResultsColumns != null) {
            XmlObjectFactory.toXml(b, indent, FIND_RESULTS_WRAPPER, _findResultsColumns);
        }
        if (_findUserSearchAttributes != null) {
            XmlObjectFactory.toXml(b, indent, FIND_USER_SEARCH_ATTRS_WRAPPER, _findUserSearchAttributes);
        }
        if (_findMatchOperators != null) {
            XmlObjectFactory.toXml(b, indent, FIND_USER_SEARCH_OPERATORS_WRAPPER, _findMatchOperators);
        }
        if (Util.size(_repoIndexAttributes) > 0) {
            XmlObjectFactory.toXml(b, indent, REPO_INDEX_ATTTRS_WRAPPER, _repoIndexAttributes);
        }
        // Scalars are written unconditionally, so the written sort indexes and flags are whatever
        // the object holds, defaults included.
        XmlObjectFactory.toXml(b, indent, APPLET_SORT_COLUMN_WRAPPER, new Integer(_appletSortColumn));
        XmlObjectFactory.toXml(b, indent, FIND_RESULTS_SORT_COLUMN_WRAPPER, new Integer(_findResultsSortColumn));
        XmlObjectFactory.toXml(b, indent, FIND_USER_DEFAULT_SEARCH_ATTR_WRAPPER, _findUserDefaultSearchAttribute);
        XmlObjectFactory.toXml(b, indent, FIND_USER_SHOW_PROVISIONING_SEARCH_WRAPPER, Boolean.valueOf(_findUserShowProvisioningSearch));
        XmlObjectFactory.toXml(b, indent, FIND_USER_SHOW_DISABLED_SEARCH_WRAPPER, Boolean.valueOf(_findUserShowDisabledSearch));
        XmlObjectFactory.toXml(b, indent, FIND_USER_SHOW_RESOURCES_SEARCH_WRAPPER, Boolean.valueOf(_findUserShowResourcesSearch));
        XmlObjectFactory.toXml(b, indent, FIND_USER_SHOW_ATTRIBUTE1_SEARCH_WRAPPER, Boolean.valueOf(_findUserShowAttribute1Search));
        XmlObjectFactory.toXml(b, indent, FIND_USER_SHOW_ATTRIBUTE2_SEARCH_WRAPPER, Boolean.valueOf(_findUserShowAttribute2Search));
        XmlObjectFactory.toXml(b, indent, FIND_USER_SHOW_ATTRIBUTE3_SEARCH_WRAPPER, Boolean.valueOf(_findUserShowAttribute3Search));
        XmlObjectFactory.toXml(b, indent, FIND_USER_SHOW_ATTRIBUTE4_SEARCH_WRAPPER, Boolean.valueOf(_findUserShowAttribute4Search));
        XmlObjectFactory.toXml(b, indent, FIND_USER_SHOW_ATTRIBUTE5_SEARCH_WRAPPER, Boolean.valueOf(_findUserShowAttribute5Search));
        XmlObjectFactory.toXml(b, indent, FIND_USER_SHOW_ROLE_SEARCH_WRAPPER, Boolean.valueOf(_findUserShowRoleSearch));
        XmlObjectFactory.toXml(b, indent, FIND_USER_SHOW_ORGANIZATION_SEARCH_WRAPPER, Boolean.valueOf(_findUserShowOrganizationSearch));
        XmlObjectFactory.toXml(b, indent, FIND_USER_SHOW_CAPABILITIES_SEARCH_WRAPPER, Boolean.valueOf(_findUserShowCapabilitiesSearch));
        XmlObjectFactory.toXml(b, indent, SHOW_LIST_CACHE_CLEAR_BUTTON_WRAPPER, Boolean.valueOf(_showListCacheClear));
        XmlObjectFactory.toXml(b, indent, SUMMARY_ATTTR_RESOURCE_LIMIT_WRAPPER, new Integer(_summaryAttributeResourceLimit));

        // Page, policy, display and list view settings are passed through as held, without a null
        // check.
        XmlObjectFactory.toXml(b, indent, PAGES_WITH_TOP_BUTTONS_WRAPPER, _pagesWithButtonsOnTop);
        XmlObjectFactory.toXml(b, indent, PAGES_WITH_TASK_BAR_WRAPPER, _pagesWithTaskBar);

        XmlObjectFactory.toXml(b, indent, POLICY_ACCOUNT_ATTRIBUTE_NAMES_WRAPPER, _policyAccountAttributeNames);
        XmlObjectFactory.toXml(b, indent, POLICY_PASSWORD_ATTRIBUTE_NAMES_WRAPPER, _policyPasswordAttributeNames);
        XmlObjectFactory.toXml(b, indent, POLICY_OTHER_ATTRIBUTE_NAMES_WRAPPER, _policyOtherAttributeNames);
        XmlObjectFactory.toXml(b, indent, POLICY_SPECIAL_CHARS_WRAPPER, _policySpecialChars);

        XmlObjectFactory.toXml(b, indent, ADMIN_DISPLAY_ATTRIBUTE_WRAPPER, _adminDisplayAttr);
        XmlObjectFactory.toXml(b, indent, LIST_VIEW_ATTRIBUTES_WRAPPER, _listViewAttributes);
        // The viewer is the one setting written only when present.
        if (_userListViewer != null) {
            XmlObjectFactory.toXml(b, indent, USER_LIST_VIEWER_WRAPPER, _userListViewer);
        }

        XmlUtil.addEndTag(b, indent, ELEMENT);
        TRACE.exit1(METHOD);
    }

    /**
     * Walks the direct child elements of the given element and fills the matching field from each
     * wrapper. Each wrapper holds one child element that XmlObjectFactory turns into an object,
     * which is cast to the field's type; a wrapper with no child leaves the field as it was,
     * unknown tags are ignored, and a repeated wrapper overwrites the earlier value. checkUIConfig
     * runs at the end.
     */
    private void parseXml(Element e)
        throws GarrefenException {
        final String METHOD = "parseXml";
        TRACE.entryMsg2(METHOD, "e={0}", e);

        // With a null element no field is read, but checkUIConfig still runs and reports the
        // missing applet columns.
        if (e != null) {
            _name = XmlUtil.getAttribute(e, ATT_NAME);
            for ( Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil.getNextElement(child)) {

                if (child.getTagName().equals (SUMMARY_ATTTR_TYPES_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        // A value of a different type than the cast expects throws
                        // ClassCastException, which is not caught here and aborts construction.
                        _summaryAttributeTypes = (ArrayList)XmlObjectFactory.create(list);
                    }

                } else if (child.getTagName().equals (SUMMARY_ATTTR_NAMES_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _summaryAttributeNames = (ArrayList)XmlObjectFactory.create(list);
                    }

                } else if (child.getTagName().equals (QUERYABLE_ATTTR_NAMES_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _queryableAttributeNames = (ArrayList)XmlObjectFactory.create(list);
                    }

                } else if (child.getTagName().equals (APPLET_COLUMNS_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        // Entries may be GenericObjects or plain values. A GenericObject is kept
                        // as is; any other entry becomes a new GenericObject named by its
                        // toString, with no label or sortBy, whose label checkUIConfig later fills
                        // when the name resolves to a known attribute. Example: a plain string x
                        // becomes a column named x.
                        List columnNames = (ArrayList)XmlObjectFactory.create(list);
                        Iterator iter = columnNames.iterator();
                        // Replaces any earlier column list rather than merging, sized to the
                        // number of parsed entries.
                        _appletColumns = new ArrayList<GenericObject>(columnNames.size());
                        while (iter.hasNext()) {
                            Object column = iter.next();
                            if (column instanceof GenericObject) {
                                _appletColumns.add((GenericObject)column);
                            } else {
                                GenericObject columnDef = new GenericObject();
                                columnDef.setName(column.toString());
                                _appletColumns.add(columnDef);
                            }
                        }
                    }

                } else if (child.getTagName().equals (FIND_USER_SEARCH_ATTRS_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _findUserSearchAttributes = (ArrayList)XmlObjectFactory.create(list);
                    }

                } else if (child.getTagName().equals (FIND_RESULTS_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _findResultsColumns = (ArrayList) XmlObjectFactory.create(list);
                    }

                } else if (child.getTagName().equals (REPO_INDEX_ATTTRS_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _repoIndexAttributes = (ArrayList)XmlObjectFactory.create(list);
                    }

                } else if (child.getTagName().equals (APPLET_SORT_COLUMN_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                       // The value must be an Integer; a missing child keeps the previous index,
                       // zero for a new object.
                       _appletSortColumn = ((Integer)XmlObjectFactory.create(list)).intValue();
                    }

                } else if (child.getTagName().equals (FIND_RESULTS_SORT_COLUMN_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _findResultsSortColumn = ((Integer)XmlObjectFactory.create(list)).intValue();
                    }

                } else if (child.getTagName().equals (FIND_USER_DEFAULT_SEARCH_ATTR_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _findUserDefaultSearchAttribute = (String) XmlObjectFactory.create(list);
                    }

                } else if (child.getTagName().equals (FIND_USER_SHOW_DISABLED_SEARCH_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        // Each flag wrapper must hold a Boolean; when absent the field keeps its
                        // initial value.
                        _findUserShowDisabledSearch = ((Boolean)XmlObjectFactory.create(list)).booleanValue();
                    }

                } else if (child.getTagName().equals (FIND_USER_SHOW_RESOURCES_SEARCH_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _findUserShowResourcesSearch = ((Boolean)XmlObjectFactory.create(list)).booleanValue();
                    }

                } else if (child.getTagName().equals (FIND_USER_SHOW_ATTRIBUTE1_SEARCH_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _findUserShowAttribute1Search = ((Boolean)XmlObjectFactory.create(list)).booleanValue();
                    }


                } else if (child.getTagName().equals (FIND_USER_SHOW_ATTRIBUTE2_SEARCH_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _findUserShowAttribute2Search = ((Boolean)XmlObjectFactory.create(list)).booleanValue();
                    }
                } else if (child.getTagName().equals (FIND_USER_SHOW_ATTRIBUTE3_SEARCH_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _findUserShowAttribute3Search = ((Boolean)XmlObjectFactory.create(list)).booleanValue();
                    }
                } else if (child.getTagName().equals (FIND_USER_SHOW_ATTRIBUTE4_SEARCH_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _findUserShowAttribute4Search = ((Boolean)XmlObjectFactory.create(list)).booleanValue();
                    }
                } else if (child.getTagName().equals (FIND_USER_SHOW_ATTRIBUTE5_SEARCH_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _findUserShowAttribute5Search = ((Boolean)XmlObjectFactory.create(list)).booleanValue();
                    }

                } else if (child.getTagName().equals (FIND_USER_SHOW_ROLE_SEARCH_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _findUserShowRoleSearch = ((Boolean)XmlObjectFactory.create(list)).booleanValue();
                    }

                } else if (child.getTagName().equals (FIND_USER_SHOW_ORGANIZATION_SEARCH_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _findUserShowOrganizationSearch = ((Boolean)XmlObjectFactory.create(list)).booleanValue();
                    }

                } else if (child.getTagName().equals (FIND_USER_SHOW_CAPABILITIES_SEARCH_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _findUserShowCapabilitiesSearch = ((Boolean)XmlObjectFactory.create(list)).booleanValue();
                    }

                } else if (child.getTagName().equals (FIND_USER_SHOW_PROVISIONING_SEARCH_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                       _findUserShowProvisioningSearch = ((Boolean) XmlObjectFactory.create(list)).booleanValue();
                    }

                } else if (child.getTagName().equals (SHOW_LIST_CACHE_CLEAR_BUTTON_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _showListCacheClear = ((Boolean)XmlObjectFactory.create(list)).booleanValue();
                    }
                }else if (child.getTagName().equals(SUMMARY_ATTTR_RESOURCE_LIMIT_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null ) {
                        _summaryAttributeResourceLimit = ((Integer)XmlObjectFactory.create(list)).intValue();
                    }
                } else if (child.getTagName().equals(PAGES_WITH_TOP_BUTTONS_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _pagesWithButtonsOnTop = (ArrayList)XmlObjectFactory.create(list);
                    }

                } else if (child.getTagName().equals(PAGES_WITH_TASK_BAR_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _pagesWithTaskBar = (ArrayList)XmlObjectFactory.create(list);
                    }
                } else if (child.getTagName().equals(FIND_USER_SEARCH_OPERATORS_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        // Builds the key list alongside the operator list so both have the same
                        // length and order. A known display name maps to its operator's display
                        // name key; an unknown one is stored as its own key so the indexes stay
                        // aligned. Example: operators a, b with b unknown give keys keyOf(a), b;
                        // checkUIConfig then rejects b.
                        _findMatchOperators = (ArrayList)XmlObjectFactory.create(list);
                        int len = _findMatchOperators.size();
                        _findMatchOperatorDisplayNameKeys = new ArrayList(len);
                        for (int i = 0; i < len; i++) {
                            String dispname = (String)_findMatchOperators.get(i);
                            AttributeCondition.Operator op = 
                             AttributeCondition.Operator.findOperatorByDisplayName(dispname);
                            if (op != null) {
                                // Since i equals the current size of the key list, add(i, ...)
                                // appends.
                                _findMatchOperatorDisplayNameKeys.add(i, op.getDisplayNameKey());
                            }
                            else {
                                _findMatchOperatorDisplayNameKeys.add(i, dispname); 
                            }
                        }
                    }
                }else if (child.getTagName().equals(POLICY_ACCOUNT_ATTRIBUTE_NAMES_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _policyAccountAttributeNames = (ArrayList)XmlObjectFactory.create(list);
                    }
                } else if (child.getTagName().equals(POLICY_PASSWORD_ATTRIBUTE_NAMES_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _policyPasswordAttributeNames = (ArrayList)XmlObjectFactory.create(list);
                    }
                } else if (child.getTagName().equals(POLICY_OTHER_ATTRIBUTE_NAMES_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _policyOtherAttributeNames = (ArrayList)XmlObjectFactory.create(list);
                    }
                } else if (child.getTagName().equals(POLICY_SPECIAL_CHARS_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _policySpecialChars = (String)XmlObjectFactory.create(list);
                    }
                } else if (child.getTagName().equals(ADMIN_DISPLAY_ATTRIBUTE_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _adminDisplayAttr = (String)XmlObjectFactory.create(list);
                    }
                }else if (child.getTagName().equals(LIST_VIEW_ATTRIBUTES_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        // The created value must be a HashMap for this cast to succeed.
                        _listViewAttributes = (HashMap)XmlObjectFactory.create(list);
                    }
                }else if (child.getTagName().equals(USER_LIST_VIEWER_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _userListViewer = (String)XmlObjectFactory.create(list);
                    }
                }
            }
        }

        // Validation failures are printed and traced but not rethrown, so callers of the Element
        // constructor receive an object even when required settings are missing.
        try {
            checkUIConfig(this);
        } catch (GarrefenException ex) {
            TRACE.caught3(METHOD, ex);
            System.out.println(ex.getMessage());
            // Ignore the exception.
        }

        TRACE.exit2(METHOD);
    }

    protected static void createDefaultValues(UserUIConfig conf)
        throws GarrefenException {
        // Fills every setting on the given object, replacing any earlier values; the result is
        // never passed through checkUIConfig.
        conf._summaryAttributeResourceLimit = 3;

        // Create applet column info
        conf._appletColumns = new ArrayList<GenericObject>();
        // Four default columns in order name, last name, first name and manager, each labelled
        // with its attribute's display name.
        GenericObject columnDef = new GenericObject();
        columnDef.setName(Attribute.NAME.getName());
        columnDef.put(COLUMN_LABEL, Attribute.NAME.getDisplayName());
        // The name column is flagged for sorting, consistent with _appletSortColumn being 0 below.
        columnDef.put(COLUMN_SORTBY, true);
        conf._appletColumns.add(columnDef);
        columnDef = new GenericObject();
        columnDef.setName(Attribute.LAST_NAME.getName());
        columnDef.put(COLUMN_LABEL, Attribute.LAST_NAME.getDisplayName());
        conf._appletColumns.add(columnDef);
        columnDef = new GenericObject();
        columnDef.setName(Attribute.FIRST_NAME.getName());
        columnDef.put(COLUMN_LABEL, Attribute.FIRST_NAME.getDisplayName());
        conf._appletColumns.add(columnDef);
        columnDef = new GenericObject();
        columnDef.setName(Attribute.IDM_MANAGER.getName());
        columnDef.put(COLUMN_LABEL, Attribute.IDM_MANAGER.getDisplayName());
        conf._appletColumns.add(columnDef);

        // Find results and search attributes store the Attribute's toString, while the columns
        // above and the policy lists below store getName.
        conf._findResultsColumns = new ArrayList();
        conf._findResultsColumns.add(Attribute.NAME.toString());
        conf._findResultsColumns.add(Attribute.LAST_NAME.toString());
        conf._findResultsColumns.add(Attribute.FIRST_NAME.toString());
        conf._findResultsColumns.add(Attribute.SUMMARY_RESOURCES.toString());
        conf._findResultsColumns.add(Attribute.ROLE.toString());
        conf._findResultsColumns.add(Attribute.MEMBER_OBJECT_GROUPS.toString());

        conf._findUserSearchAttributes = new ArrayList();
        conf._findUserSearchAttributes.add(Attribute.NAME.toString());
        conf._findUserSearchAttributes.add(Attribute.EMAIL.toString());
        conf._findUserSearchAttributes.add(Attribute.LAST_NAME.toString());
        conf._findUserSearchAttributes.add(Attribute.FIRST_NAME.toString());

        // Both indexes point at the first column, the name column in each list.
        conf._appletSortColumn = 0;
        conf._findResultsSortColumn = 0;

        conf._findUserDefaultSearchAttribute = Attribute.NAME.getName();
        conf._findUserShowProvisioningSearch = true;
        conf._findUserShowDisabledSearch = true;
        // Unlike the field's initial value, the default build turns the resources search on.
        conf._findUserShowResourcesSearch = true;

        // No page shows top buttons by default.
        conf._pagesWithButtonsOnTop = new ArrayList();

        // Seven pages, matching the initial capacity.
        conf._pagesWithTaskBar = new ArrayList(7);
        conf._pagesWithTaskBar.add("account/list.jsp");
        conf._pagesWithTaskBar.add("account/find.jsp");
        conf._pagesWithTaskBar.add("account/dofindexisting.jsp");
        conf._pagesWithTaskBar.add("account/modify.jsp");
        conf._pagesWithTaskBar.add("account/resourceReprovision.jsp");
        conf._pagesWithTaskBar.add("task/newresults.jsp");
        conf._pagesWithTaskBar.add("home/index.jsp");

        // Create operators
        conf._findMatchOperators = new ArrayList(3);
        // Same three operators in the same order as checkUIConfig's defaults, followed by the
        // aligned key list.
        conf._findMatchOperators.add(AttributeCondition.Operator.STARTS_WITH.getDisplayName());
        conf._findMatchOperators.add(AttributeCondition.Operator.CONTAINS.getDisplayName());
        conf._findMatchOperators.add(AttributeCondition.Operator.EQUALS.getDisplayName());

        conf._findMatchOperatorDisplayNameKeys = new ArrayList(3);
        conf._findMatchOperatorDisplayNameKeys.add(AttributeCondition.Operator.STARTS_WITH.getDisplayNameKey());
        conf._findMatchOperatorDisplayNameKeys.add(AttributeCondition.Operator.CONTAINS.getDisplayNameKey());
        conf._findMatchOperatorDisplayNameKeys.add(AttributeCondition.Operator.EQUALS.getDisplayNameKey());

        // Attribute names offered in the policy popups; the account list lacks the account id that
        // the password and other lists start with.
        conf._policyAccountAttributeNames = new ArrayList();
        conf._policyAccountAttributeNames.add(Attribute.EMAIL.getName());
        conf._policyAccountAttributeNames.add(Attribute.FIRST_NAME.getName());
        conf._policyAccountAttributeNames.add(Attribute.FULL_NAME.getName());
        conf._policyAccountAttributeNames.add(Attribute.LAST_NAME.getName());

        conf._policyPasswordAttributeNames = new ArrayList();
        conf._policyPasswordAttributeNames.add(Attribute.ACCOUNT_ID.getName());
        conf._policyPasswordAttributeNames.add(Attribute.EMAIL.getName());
        conf._policyPasswordAttributeNames.add(Attribute.FIRST_NAME.getName());
        conf._policyPasswordAttributeNames.add(Attribute.FULL_NAME.getName());
        conf._policyPasswordAttributeNames.add(Attribute.LAST_NAME.getName());

        conf._policyOtherAttributeNames = new ArrayList();
        conf._policyOtherAttributeNames.add(Attribute.ACCOUNT_ID.getName());
        conf._policyOtherAttributeNames.add(Attribute.EMAIL.getName());
        conf._policyOtherAttributeNames.add(Attribute.FIRST_NAME.getName());
        conf._policyOtherAttributeNames.add(Attribute.FULL_NAME.getName());
        conf._policyOtherAttributeNames.add(Attribute.LAST_NAME.getName());

        // string used to enforce $!@#$ etc.
        conf._policySpecialChars = "~!@#$%^&*()_+=-`{}[]|\\:\";'<>,.?/";

        // Settings for the user list view
        conf._listViewAttributes = new HashMap();
        // List view defaults stored as a String, Integers and Booleans under the keys defined
        // above.
        conf._listViewAttributes.put(DISPLAY_NAME_LIST_DELIMINATOR, ",");
        conf._listViewAttributes.put(MAX_NUMBER_CHILDREN_PER_NODE, new Integer(100));
        conf._listViewAttributes.put(PAGES_FOR_SEARCH, new Integer(20));
        conf._listViewAttributes.put(SUBNODE_WINDOW_SIZE, new Integer(10));
        conf._listViewAttributes.put(ROOT_NODE_WINDOW_SIZE, new Integer(30));
        conf._listViewAttributes.put(USE_PAGED_RESULTS, true);
        conf._listViewAttributes.put(DISPLAY_BRACKET_ON_BRANCH, false);
        conf._listViewAttributes.put(SEARCH_EXPANSION_THRESHOLD, new Integer(10));
        
        // Non-null, so toXml writes a UserListViewer wrapper for a default-built object.
        conf._userListViewer = "treetable";
        
        // What attribute is used for admin UI display name
        conf._adminDisplayAttr = Attribute.NAME.getName();
    }

    /**
     * Factory method used to create the default UserUIConfig object.
     */
    protected static Configuration makeDefaultValues()
        throws GarrefenException {
        // Builds the default object without parsing, so neither parseXml nor checkUIConfig runs on
        // it.
        UserUIConfig conf = new UserUIConfig();

        createDefaultValues(conf);

        // Wraps the defaults as the extension of a Configuration named after the element, with an
        // id from IDFactory.fakeID for the configuration type and that name.
        Configuration c = new Configuration();
        c.setExtension(conf);
        c.setName(ELEMENT);
        c.setId(IDFactory.fakeID(Type.CONFIGURATION, ELEMENT).toString());

        return c;
    }

    /**
     * Prints the default configuration, wrapped in its Configuration, as XML to standard output.
     */
    public static void main (String args[]) throws GarrefenException {
        Configuration uuc = makeDefaultValues();
        System.out.println(uuc.toXml());
    }
}
