package com.garrefen.adapter;

import com.garrefen.object.GenericObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How the resource applets show resources: their columns (each a
 * GenericObject with name, label and width) and an icon per type.
 */
public class ResourceUIConfig {

    public static final String code_id =
        "$Id: ResourceUIConfig.java,v 1.1 2026/12/17 devuser Exp $";

    static final String DEFAULT_ICON = "resource.gif";

    private static ResourceUIConfig _config;

    List _resourceColumns;
    List _reconColumns;

    ResourceUIConfig() {
        _resourceColumns = new ArrayList();
        _resourceColumns.add(column("name", "Name", 40));
        _resourceColumns.add(column("typeString", "Type", 30));
        _reconColumns = new ArrayList(_resourceColumns);
        _reconColumns.add(column("lastReconcile", "Last Reconcile", 30));
    }

    static GenericObject column(String name, String label, int width) {
        GenericObject col = new GenericObject();
        col.setName(name);
        col.put("label", label);
        col.put("width", width);
        return col;
    }

    public static synchronized ResourceUIConfig getUIConfig() {
        if (_config == null)
            _config = new ResourceUIConfig();
        return _config;
    }

    public List getResourceAppletColumns() {
        return _resourceColumns;
    }

    public List getReconAppletColumns() {
        return _reconColumns;
    }

    /** The icon file (under images/) of a resource type. */
    public String getResourceTypeIcon(String type) {
        return DEFAULT_ICON;
    }
}
