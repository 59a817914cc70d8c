package com.garrefen.rpc;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.adapter.ResourceManager;
import com.garrefen.adapter.ResourceUIConfig;
import com.garrefen.msgcat.Catalog;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GenericObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.web.applet.tree.Directive;
import com.garrefen.util.GarrefenException;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The ResourceTreeBrowserServlet class serves the resource tree of the resources page: a root
 * node, below it a folder per resource type, below each folder the resources of that type. The
 * columns are those of the resource applet in the resource UI configuration (the reconcile
 * columns when the subject may view reconciliation). See the class Javadoc for the
 * {@link com.garrefen.rpc.AbstractTreeBrowserServlet} class for the supported return formats.
 */
public class ResourceTreeBrowserServlet extends AbstractTreeBrowserServlet {

    public static final String code_id = "$Id: ResourceTreeBrowserServlet.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS =
        "com.garrefen.rpc.ResourceTreeBrowserServlet";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /** The task whose rights are the rights on reconciliation */
    public static final String RECON_TASK = "ReconAdminTask";

    /** Node id field used to uniquely identify a resource type element */
    public static final String RESTYPE_ATTR = "ResourceTypeFolder";
    /** Node id field used to uniquely identify a resource element */
    public static final String RESOURCE_ATTR = Type.RESOURCE.getName();

    /** Column attributes, named as the columns of the resource UI configuration */
    public static final String NAME_COLUMN = "name";
    public static final String TYPE_COLUMN = "typeString";
    public static final String RECONCILE_COLUMN = "lastReconcile";

    /** Menu actions of a resource type folder */
    public static final String NEW_RESOURCE_COMMAND = "new";

    /** Menu actions of a resource */
    public static final String EDIT_RESOURCE_COMMAND = "edit";
    public static final String TEST_RESOURCE_COMMAND = "test";
    public static final String RENAME_RESOURCE_COMMAND = "rename";
    public static final String SAVEAS_RESOURCE_COMMAND = "saveas";
    public static final String DELETE_RESOURCE_COMMAND = "delete";
    public static final String FIND_OBJECTS_COMMAND = "findObjects";
    public static final String CREATE_OBJECT_COMMAND = "createObject";
    public static final String RECONCILE_COMMAND = "reconcile";

    /** The id fields of a node: its resource type and its resource */
    private static final String[] ID_ATTRS = new String[] { RESTYPE_ATTR, RESOURCE_ATTR };

    private static final String RESTYPE_MENU = "resourceType";
    private static final String RESOURCE_MENU = "resource";

    /**
     * Returns true if the subject of the session holds the given right on reconciliation (the
     * reconciliation task). A failure to find out counts as not holding it.
     */
    public static boolean haveReconcileRight(Session s, Right right) {
        final String METHOD = "haveReconcileRight";
        boolean have = false;
        try {
            have = s.subjectHasRight(RECON_TASK, right);
        }
        catch (GarrefenException e) {
            TRACE.caught1(METHOD, e);
        }
        return have;
    }

    /**
     * The text of a catalog key; the key itself where the catalog has none.
     */
    static String label(Locale locale, String key) {
        return Catalog.format(locale, key, null, key);
    }

    /**
     * Returns the resource type element of a node id.
     */
    public static String unpackResType(String nodeId) {
        return extractNodeIdElement(nodeId, 0);
    }

    /**
     * Returns the resource element of a node id.
     */
    public static String unpackResource(String nodeId) {
        return extractNodeIdElement(nodeId, 1);
    }

    /**
     * The column attribute names, in the order the resource applet shows them.
     */
    static String[] getColumns(Session s) {
        ResourceUIConfig uiconf = ResourceUIConfig.getUIConfig();
        List cols = haveReconcileRight(s, Right.VIEW) ?
            uiconf.getReconAppletColumns() : uiconf.getResourceAppletColumns();
        String[] names = new String[cols.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((GenericObject)cols.get(i)).getName();
        }
        return names;
    }

    /**
     * The formatter for the directives; its columns are set once the session is known.
     */
    protected DirectiveFormatter getDirectiveFormatter(String outputFormat, HttpServletRequest req, HttpServletResponse res) {
        DirectiveFormatter formatter = null;
        if ("XML".equalsIgnoreCase(outputFormat)) {
            formatter = new XMLDirectiveFormatter(null, ID_ATTRS);
        } else {
            formatter = new ScandDirectiveFormatter(null, ID_ATTRS);
        }
        return formatter;
    }

    /**
     * Initializing the tree gives its root node, which expands to the resource types.
     */
    protected void processInitializeRequest(Session s, HttpServletRequest req, DirectiveFormatter formatter) throws GarrefenException {
        formatter.setColumns(getColumns(s));

        formatter.putDirective(folderContext(formatter));

        Directive root = new Directive("node");
        root.setParameter("id", ROOT_ID);
        root.setParameter(NAME_COLUMN, label(s.getLocale(), "UI_NAV_TITLE_RESOURCES"));
        formatter.putDirective(root);

        formatter.putDirective(new Directive("close"));
    }

    /**
     * Expands the root (to the resource types) or a resource type (to its resources). Resources
     * are leaves: expanding one gives nothing.
     */
    protected void processExpandRequest(Session s, HttpServletRequest req, String idString, DirectiveFormatter formatter) throws GarrefenException {
        formatter.setColumns(getColumns(s));

        if (ROOT_ID.equals(idString)) {
            expandRoot(s, formatter);
        }
        else {
            String resType = unpackResType(idString);
            String resource = unpackResource(idString);
            if (resType != null && resType.length() > 0 &&
                (resource == null || resource.length() == 0)) {
                expandResourceType(s, resType, formatter);
            }
        }
    }

    /**
     * Opens a context of expandable folders, drawn open or closed.
     */
    private Directive folderContext(DirectiveFormatter formatter) {
        Directive context = new Directive("open");
        context.setParameter("expands", Boolean.TRUE);
        context.setParameter("icon", formatter.defineIcon("folder_open", "images/folder_open.gif"));
        context.setParameter("altIcon", formatter.defineIcon("folder_closed", "images/folder_closed.gif"));
        return context;
    }

    /**
     * A folder per type of the resources the subject may see, sorted by type.
     */
    private void expandRoot(Session s, DirectiveFormatter formatter) throws GarrefenException {
        List types = s.getResourceTypeNames();
        if (types == null || types.isEmpty()) {
            return;
        }
        types = new ArrayList(types);
        Collections.sort(types);

        addResourceTypeMenu(s, formatter);

        Directive context = folderContext(formatter);
        context.setParameter("menu", RESTYPE_MENU);
        formatter.putDirective(context);

        Directive directive = new Directive("node");
        for (int i = 0; i < types.size(); i++) {
            String resType = (String)types.get(i);
            directive.setParameter("id", null);
            directive.setParameter(RESTYPE_ATTR, resType);
            directive.setParameter(NAME_COLUMN,
                ResourceManager.getTypeDisplayString(s.getCache(), s.getLocale(), resType));
            formatter.putDirective(directive);
        }

        formatter.putDirective(new Directive("close"));
    }

    /**
     * The resources of one type, each with its type and time of last reconciliation.
     */
    private void expandResourceType(Session s, String resType, DirectiveFormatter formatter) throws GarrefenException {
        AttributeCondition ac =
            new AttributeCondition(Attribute.TYPE_STRING, AttributeCondition.Operator.EQUALS, resType);
        RepositoryResult reslist =
            s.listObjects(Type.RESOURCE, new AttributeCondition[] { ac }, new Attribute[] { Attribute.NAME });
        if (reslist == null || !reslist.hasNext()) {
            return;
        }

        Locale locale = (s.getLocale() != null) ? s.getLocale() : Locale.getDefault();
        addResourceMenu(s, formatter);

        String iconId = formatter.defineIcon(resType, getResTypeIconPath(resType));
        Directive context = new Directive("open");
        context.setParameter("expands", Boolean.FALSE);
        context.setParameter("icon", iconId);
        context.setParameter("menu", RESOURCE_MENU);
        formatter.putDirective(context);

        String typeName = ResourceManager.getTypeDisplayString(s.getCache(), locale, resType);
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);

        Directive directive = new Directive("node");
        directive.setParameter(RESTYPE_ATTR, resType);
        directive.setParameter(TYPE_COLUMN, typeName);
        while (reslist.hasNext()) {
            RepositoryResult.Row row = reslist.next();
            String name = row.getName();

            String reconciled = "";
            Resource res = (Resource)s.getObject(Type.RESOURCE, name);
            if (res != null && res.getReconcileTime() > 0) {
                reconciled = dateFormat.format(new Date(res.getReconcileTime()));
            }

            directive.setParameter("id", null);
            directive.setParameter(RESOURCE_ATTR, name);
            directive.setParameter(NAME_COLUMN, name);
            directive.setParameter(RECONCILE_COLUMN, reconciled);
            formatter.putDirective(directive);
        }

        formatter.putDirective(new Directive("close"));
    }

    /**
     * The menu of a resource type folder: a new resource of the type.
     */
    private void addResourceTypeMenu(Session s, DirectiveFormatter formatter) throws GarrefenException {
        Locale locale = s.getLocale();
        Directive menu = new Directive("menu");
        menu.setParameter("id", RESTYPE_MENU);
        addMenuItem(menu, label(locale, "UI_RES_JAVA_MENU_NEW_RES"), NEW_RESOURCE_COMMAND,
                    s.subjectHasRight(Type.RESOURCE, Right.CREATE));
        formatter.putDirective(menu);
    }

    /**
     * The menu of a resource; items the subject has no right for are disabled.
     */
    private void addResourceMenu(Session s, DirectiveFormatter formatter) throws GarrefenException {
        Locale locale = s.getLocale();
        boolean canCreate = s.subjectHasRight(Type.RESOURCE, Right.CREATE);
        boolean canModify = s.subjectHasRight(Type.RESOURCE, Right.MODIFY);
        boolean canDelete = s.subjectHasRight(Type.RESOURCE, Right.DELETE);

        Directive menu = new Directive("menu");
        menu.setParameter("id", RESOURCE_MENU);
        addMenuItem(menu, label(locale, "UI_RES_JAVA_MENU_EDIT"), EDIT_RESOURCE_COMMAND, canModify);
        addMenuItem(menu, label(locale, "UI_RES_JAVA_MENU_TEST_CONN"), TEST_RESOURCE_COMMAND);
        addMenuItem(menu, label(locale, "UI_RES_JAVA_MENU_RENAME"), RENAME_RESOURCE_COMMAND, canModify);
        addMenuItem(menu, label(locale, "UI_RES_JAVA_MENU_SAVE_AS"), SAVEAS_RESOURCE_COMMAND, canCreate);
        addMenuItem(menu, label(locale, "UI_RES_JAVA_MENU_DELETE"), DELETE_RESOURCE_COMMAND, canDelete);
        addMenuItem(menu, "-");
        addMenuItem(menu, label(locale, "UI_RES_JAVA_MENU_FIND_RESOBJECT"), FIND_OBJECTS_COMMAND);
        addMenuItem(menu, label(locale, "UI_RES_JAVA_MENU_CREATE_RESOBJECT"), CREATE_OBJECT_COMMAND);
        addMenuItem(menu, label(locale, "UI_RES_JAVA_MENU_MANAGE_RECONCILIATION"), RECONCILE_COMMAND,
                    haveReconcileRight(s, Right.VIEW));
        formatter.putDirective(menu);
    }
}
