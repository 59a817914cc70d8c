package com.sun.idm.exporter;

import com.sun.idm.server.exporter.DataExporter;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.LighthouseContext;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * WarehouseAdmin delegates warehouse administration to a
 * WarehouseAdminInterface.
 */
public class WarehouseAdmin {

    static final String code_id =
        "$Id: WarehouseAdmin.java,v 1.2 2008/11/05 21:56:29 builder1 Exp $";

    /**
     * Deletes the data of the given type in the warehouse that matches
     * the given conditions.
     *
     * @param ctx Lighthouse context
     * @param type Type to be deleted from
     * @param conds Conditions of Attributes required to be deleted
     * @param options Optional values
     * @return the result reported by the warehouse admin interface
     *
     * @throws Exception
     */
    public static int deleteAll(
            LighthouseContext ctx,
            String type,
            List<AttributeCondition> conds,
            Map options) throws Exception {

        if (ctx == null) {
            throw new IllegalArgumentException("null context");
        }
        if (type == null) {
            throw new IllegalArgumentException("null type");
        }
        // Deletion goes through the connection settings stored under "writeconnection", and the
        // factory returns the interface for the given type.
        Map<String, String> connectionInfo =
                ExporterUtil.getWarehouseConnectionInfo(ctx, "writeconnection");
        WarehouseAdminInterface ai = (WarehouseAdminInterface)
                DataExporter.getExporterFactory().
                getInterface(type, connectionInfo);
        // conds and options are passed on without any check, so null or empty values reach the
        // interface as they are.
        return ai.deleteAll(conds, options);
    }

    /**
     * Adjust the specified date by the specified offset.
     * The offset is measured in milliseconds. The offset may be positive
     * or negative.
     *
     * @param src   Date to adjust.
     * @param offset adjustment in milliseconds
     * @return adjusted date
     * @throws Exception
     */
    public static Date adjustDate(
            Date src,
            int offset)
            throws Exception {
        if (src == null) {
            throw new IllegalArgumentException("null source date");
        }
        // The sum is computed as a long, but the offset itself is an int, so one call moves at
        // most about 24.8 days (2^31 ms). Example: -3600000 moves the date back one hour.
        return new Date(src.getTime() + offset);
    }
 
}
