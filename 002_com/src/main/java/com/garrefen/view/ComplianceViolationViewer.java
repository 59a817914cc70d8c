/*
 * Builds a read-only snapshot of one compliance violation as flat violation.* attributes, with the
 * matching audit log lines added on request. checkoutView loads the violation and checks VIEW
 * permission when the session is not authorized. It then copies each field, turning references
 * into names through name and numbers into strings. createView and checkinView both throw, so the
 * view can only be checked out.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.ComplianceViolation;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LogRecord;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.QueryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;
import com.sun.idm.logging.audit.LogKeyResolver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One compliance violation, read only ("ComplianceViolation:<id>"):
 * "violation.name", "violation.user", "violation.resources",
 * "violation.auditPolicy", "violation.rule", "violation.state",
 * "violation.severity", "violation.priority", "violation.count",
 * "violation.description", "violation.comment", "violation.remediator"
 * and "violation.expiration"; with the option returnLogRecords, the
 * audit-log records of the violation's name as "violation.logRecords"
 * (time, subject, action). The form is "Violation Detail Form" when the
 * repository has it.
 */
public class ComplianceViolationViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ComplianceViolationViewer.java,v 1.1 2026/12/17 devuser Exp $";

    protected String getDefaultFormName(ViewMaster session) {
        return "Violation Detail Form";
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw new GarrefenException(new Message("UI_CREATEVIEW_NO_ID"));
    }

    public GenericObject checkoutView(ViewMaster session, String id, Map options) throws GarrefenException {
        ComplianceViolation cv = (ComplianceViolation)session.getObject(Type.COMPLIANCE_VIOLATION, id);
        // The VIEW check is made only when isAuthorized reports false; otherwise any violation is
        // shown.
        if (!session.isAuthorized())
            session.checkPermission(cv, Right.VIEW);
        GenericObject view = new GenericObject();
        view.put("violation.id", cv.getId());
        view.put("violation.name", cv.getName());
        view.put("violation.user", name(cv.getUserRef()));
        view.put("violation.resources", ObjectViewer.refNames(cv.getResourceRefs()));
        view.put("violation.auditPolicy", name(cv.getAuditPolicyRef()));
        view.put("violation.rule", name(cv.getRuleRef()));
        view.put("violation.state", cv.getViolationState());
        // Numbers become strings for display; for example, a severity of 3 is stored as "3".
        view.put("violation.severity", String.valueOf(cv.getSeverity()));
        view.put("violation.priority", String.valueOf(cv.getPriority()));
        view.put("violation.count", String.valueOf(cv.getViolationCount()));
        view.put("violation.description", cv.getDescription());
        view.put("violation.comment", cv.getComment());
        view.put("violation.remediator", name(cv.getRemediatorRef()));
        view.put("violation.expiration", cv.getExpirationDate());
        // Log lines are gathered only on request, because each match costs one query hit plus a
        // separate getObject fetch of the full record.
        if (isTrue(options.get("returnLogRecords"))) {
            List records = new ArrayList();
            Map query = new HashMap();
            // Matches log records whose object description equals the violation's name exactly.
            query.put("conditions", new AttributeCondition(Attribute.OBJECTDESC, AttributeCondition.Operator.EQUALS, cv.getName()));
            QueryResult qr = session.listObjects(Type.LOG, query);
            while (qr != null && qr.hasNext()) {
                LogRecord rec = (LogRecord)session.getObject(Type.LOG, qr.next().getId());
                // Each line is the timestamp's Date text, then the subject name, then the resolved
                // action name, separated by single spaces.
                records.add(new Date(rec.getTimeStamp()) + " " + rec.getSubjectName() + " "
                            + LogKeyResolver.getActionName(rec.getActionDbKey()));
            }
            view.put("violation.logRecords", records);
        }
        return view;
    }

    /**
     * Reference to name that tolerates null, so a missing user, policy, rule or remediator shows
     * as null instead of failing. It prefers the name and falls back to the id through
     * getNameOrId.
     */
    static String name(ObjectRef ref) {
        return (ref != null) ? ref.getNameOrId() : null;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        throw new GarrefenException(new Message("Compliance violations cannot be changed here"));
    }
}
