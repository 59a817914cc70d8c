/*
 * Loads one audit-log record by id through the session and copies its fields into a fresh
 * GenericObject under "log." keys. The action and object-type database keys are turned into names
 * by LogKeyResolver. Both createView and checkinView only throw, so checkoutView is the one way to
 * get a view and nothing is ever written back.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LogRecord;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;
import com.sun.idm.logging.audit.LogKeyResolver;

import java.util.Date;
import java.util.Map;

/**
 * One audit-log record, read only ("log:<id>"): "log.timestamp",
 * "log.subject", "log.action", "log.objectType", "log.objectName",
 * "log.status", "log.reason", "log.resource", "log.accountId",
 * "log.server", "log.client", "log.message" and its "parameters"; the
 * action and object type by name, as the record's keys stand for them.
 * The form is "Log Record Form" when the repository has it.
 */
public class LogViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: LogViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String DEFAULT_FORM = "Log Record Form";

    protected String getDefaultFormName(ViewMaster session) {
        return DEFAULT_FORM;
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        // Records only come from an id, so there is no empty view to start from.
        throw new GarrefenException(new Message("UI_CREATEVIEW_NO_ID"));
    }

    public GenericObject checkoutView(ViewMaster session, String id, Map options) throws GarrefenException {
        LogRecord rec = (LogRecord)session.getObject(Type.LOG, id);
        // A session that is not already authorized needs VIEW on the LOG type as a whole, not on
        // this record.
        if (!session.isAuthorized())
            session.checkPermission(Type.LOG, Right.VIEW);
        GenericObject view = new GenericObject();
        view.put("log.id", rec.getId());
        // new Date(long) reads the stored timestamp as milliseconds since the epoch.
        view.put("log.timestamp", new Date(rec.getTimeStamp()));
        view.put("log.subject", rec.getSubjectName());
        view.put("log.action", LogKeyResolver.getActionName(rec.getActionDbKey()));
        view.put("log.objectType", LogKeyResolver.getObjectTypeName(rec.getObjectTypeDbKey()));
        view.put("log.objectName", rec.getObjectName());
        // Status and reason stay as the stored keys, unlike action and object type just above.
        view.put("log.status", rec.getStatusDbKey());
        view.put("log.reason", rec.getReasonKey());
        view.put("log.resource", rec.getResourceName());
        view.put("log.accountId", rec.getAccountId());
        view.put("log.server", rec.getServer());
        view.put("log.client", rec.getClient());
        view.put("log.message", rec.getMessage());
        // Without parameters the view has no "parameters" key at all, not a null entry.
        if (rec.getParameters() != null)
            view.put("parameters", new GenericObject(rec.getParameters()));
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        throw new GarrefenException(new Message("Audit-log records cannot be changed"));
    }
}
