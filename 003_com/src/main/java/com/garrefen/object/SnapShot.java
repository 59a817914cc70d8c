/*
 * Captures the repository's current configuration-style objects into one snapshot data object.
 * getCurrent calls getCurrentMap, which walks a fixed list of types through a LighthouseContext,
 * lists each type and then fetches every listed object by id. The resulting id-to-object map
 * becomes the snapshot's extension. Apart from that, the class only supplies the type, type
 * attribute and element name that XmlData uses.
 */
package com.garrefen.object;

import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class SnapShot extends XmlData {

    public static final String code_id = "$Id: SnapShot.java,v 1.4 2009/03/06 20:03:17 devuser Exp $";

    private static final String CLASS = "com.garrefen.object.SnapShot";

    public SnapShot () {
    }

    /**
     * Builds a snapshot from a DOM element, leaving all reading of the element to the XmlData
     * constructor.
     */
    public SnapShot (Element e)
        throws GarrefenException {
        super(e);
    }

    @Override
    public Type getType() {
        // A type set on the instance takes precedence; otherwise the snapshot reports
        // Type.SNAPSHOT.
        return ( (_type != null) ? _type : Type.SNAPSHOT);
    }
    
    @Override
    protected Attribute getDataTypeAttribute() {
     return Attribute.SNAPSHOT_TYPE;   
    }
    
    @Override
    public String getElementName() {
        return "SnapShot";
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    // Methods for managing a "snapshot"
    //
    ////////////////////////////////////////////////////////////////////////////

    private static final Type[] SNAPSHOT_TYPES = { Type.CONFIGURATION,
                                                   Type.ADMIN_ROLE,
                                                   Type.ADMIN_GROUP,
                                                   Type.EMAIL_TEMPLATE,
                                                   Type.PROVISIONING_TASK,
                                                   Type.POLICY,
                                                   Type.RESOURCE_FORM,
                                                   Type.RESOURCE_ACTION,
                                                   Type.ROLE,
                                                   Type.RULE,
                                                   Type.TASK_DEFINITION,
                                                   Type.TASK_TEMPLATE,
                                                   Type.USER_FORM,
                                                   Type.REMEDY_CONFIG
                                                 };
                                                   

    /**
     * Returns a map from object id to object, filled by walking SNAPSHOT_TYPES in order. Rows
     * without an id, and ids for which getObjectIfExists returns null, are skipped, so an empty
     * repository yields an empty map. An id found under two types keeps the object from the later
     * type.
     */
    private static Map getCurrentMap(LighthouseContext ctx)
        throws GarrefenException {

        Map map = new HashMap();

        try {
            QueryOptions opts = new QueryOptions();
            // The same options object, with no-cache set, is passed to every listing and every
            // fetch below.
            opts.setNoCache(true);

            for (int i=0; i<SNAPSHOT_TYPES.length; i++) {
                Type type = SNAPSHOT_TYPES[i];

                QueryResult qres = ctx.listObjects(type, opts);

                // A null QueryResult is treated as an empty list for that type.
                while ((qres != null) && (qres.hasNext())) {
                    QueryResultRow row = qres.next();

                    String id = row.getId();
                    if (id == null) {
                        continue;
                    }

                    PersistentObject po = ctx.getObjectIfExists(type, id, opts);
                    if (po != null) {
                        map.put(id, po);
                    }
                }
            }
            return map;
        } catch (Exception e) {
            // Any failure, checked or not, is printed and rethrown as a GarrefenException that
            // carries only its text.
            e.printStackTrace();
            throw new GarrefenException(e.toString());
        }
    }

    /**
     * Factory to return the current configuration objects.
     *
     * @throws GarrefenException
     */
    public static SnapShot getCurrent(LighthouseContext ctx)
        throws GarrefenException {

        SnapShot ret = null;

        try {

            // Build a map of objects.
            Map map = getCurrentMap(ctx);

            // Wrap the map in a new snapshot
            ret = new SnapShot();
            // The id-to-object map is the snapshot's whole payload, held as its extension.
            ret.setExtension(map);

            return ret;
        } catch (Exception e) {
            // A GarrefenException raised by getCurrentMap is wrapped once more here rather than
            // passed through.
            throw new GarrefenException(e);
        }
    }


}
