package com.garrefen.view;

/**
 * A new resource ("ResourceCreate") of the type in the resType option (the
 * type's display name, as the new-resource menu gives it), edited and
 * saved as the Resource view does.
 */
public class ResourceCreateViewer extends ResourceViewer {

    public static final String code_id =
        "$Id: ResourceCreateViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String OP_RES_TYPE = "resType";

    protected String getTypeOption() {
        return OP_RES_TYPE;
    }
}
