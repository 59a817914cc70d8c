/*
 * Shows one system-log record as a flat view of "syslog." keys. Only checkout does anything.
 * Create and check-in always throw. Checkout loads the record by id, then checks VIEW on the log
 * type unless the session is already authorized.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Right;
import com.garrefen.object.SyslogRecord;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * One system-log record, read only ("SyslogRecord:<id>"):
 * "syslog.timestamp", "syslog.server", "syslog.severity",
 * "syslog.component", "syslog.errorCode", "syslog.event",
 * "syslog.message" and "syslog.cause". The form is "Syslog Record Form"
 * when the repository has it.
 */
public class SyslogRecordViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: SyslogRecordViewer.java,v 1.1 2026/12/17 devuser Exp $";

    protected String getDefaultFormName(ViewMaster session) {
        return "Syslog Record Form";
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw new GarrefenException(new Message("UI_CREATEVIEW_NO_ID"));
    }

    public GenericObject checkoutView(ViewMaster session, String id, Map options) throws GarrefenException {
        // The record is fetched before the permission check. That check is on the SYSLOG type, not
        // on this record.
        SyslogRecord rec = (SyslogRecord)session.getObject(Type.SYSLOG, id);
        if (!session.isAuthorized())
            session.checkPermission(Type.SYSLOG, Right.VIEW);
        GenericObject view = new GenericObject();
        // The record's id is kept in the view as well, under syslog.id.
        view.put("syslog.id", rec.getId());
        // The stored timestamp is wrapped in a Date for the form.
        view.put("syslog.timestamp", new Date(rec.getTimeStamp()));
        view.put("syslog.server", rec.getServer());
        view.put("syslog.severity", rec.getSeverity());
        view.put("syslog.component", rec.getComponent());
        view.put("syslog.errorCode", rec.getErrorCode());
        view.put("syslog.event", rec.getEvent());
        // The message is rendered in the JVM's default locale. With no message, the key is absent
        // rather than null.
        if (rec.getMessage() != null)
            view.put("syslog.message", rec.getMessage().getMessage(Locale.getDefault()));
        // Only the cause's toString text is stored. The key is absent when there is no cause.
        if (rec.getCause() != null)
            view.put("syslog.cause", rec.getCause().toString());
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        throw new GarrefenException(new Message("System-log records cannot be changed"));
    }
}
