package com.garrefen.bulkop;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ResultError;
import com.garrefen.object.ResultItem;
import com.garrefen.object.ResultTable;
import com.garrefen.object.ViewMaster;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.server.Server;
import com.garrefen.object.TaskInstance;
import com.garrefen.task.Executor;
import com.garrefen.task.TaskContext;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;
import com.garrefen.session.SessionUtil;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The "Bulk Actions Task": runs the ops of the task variable
 * "inputObjects" one after another on users, through the views (Create
 * and Update with the op's fields as view attributes; Delete, Disable,
 * Enable, Unlock, Deprovision, Reprovision, ChangePassword ("password"
 * field) and ResetPassword through their user views). The result has one
 * message or error per op (Delete goes straight to the provisioner:
 * the task's context has no view of its own to delete), the extended result
 * a row per op (its name, status and error); the task's "BulkOpTaskState" variable keeps
 * how far it got.
 */
public class BulkOpTask extends Executor {

    public static final String code_id =
        "$Id: BulkOpTask.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String VAR_INPUT = "inputObjects";
    public static final String VAR_STATE = "BulkOpTaskState";

    /** One field of an op: a name and its values. */
    public static class OpField extends AbstractXmlObject {

        public static final String ELEMENT = "OpField";

        String _name;
        List _values;

        public OpField(String name, List values) {
            _name = name;
            _values = (values != null) ? values : new ArrayList();
        }

        public OpField(Element e) throws GarrefenException {
            _name = XmlUtil.getAttribute(e, "name");
            _values = new ArrayList();
            for (Element v = XmlUtil.getChildElement(e); v != null; v = XmlUtil.getNextElement(v))
                _values.add(XmlUtil.getContent(v));
        }

        public String getName() { return _name; }

        public List getValues() { return _values; }

        /** A single value as is, several as a list, none as null. */
        public Object getValue() {
            return (_values.size() == 1) ? _values.get(0) : (_values.isEmpty() ? null : _values);
        }

        public String getElementName() { return ELEMENT; }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<").append(ELEMENT);
            XmlUtil.addAttribute(b, "name", _name);
            b.append(">\n");
            for (int i = 0; i < _values.size(); i++) {
                XmlUtil.addIndent(b, indent + 2);
                b.append("<String>");
                XmlUtil.addContent(b, String.valueOf(_values.get(i)));
                b.append("</String>\n");
            }
            XmlUtil.addIndent(b, indent);
            b.append("</").append(ELEMENT).append(">\n");
        }
    }

    /** One thing to do: a type ("Create", "Delete" ...), an object name and fields. */
    public static class Op extends AbstractXmlObject {

        public static final String ELEMENT = "Op";

        String _type;
        String _objectName;
        List _fields = new ArrayList();

        public Op() {
        }

        public Op(Element e) throws GarrefenException {
            _type = XmlUtil.getAttribute(e, "type");
            _objectName = XmlUtil.getAttribute(e, "objectName");
            for (Element f = XmlUtil.getChildElement(e); f != null; f = XmlUtil.getNextElement(f))
                _fields.add(new OpField(f));
        }

        /** The message naming an op type. */
        public static Message getOpTypeDisplayName(String type) {
            return new Message("UI_BULKOP_TYPE_" + type);
        }

        public String getType() { return _type; }

        public void setType(String type) { _type = type; }

        public String getObjectName() { return _objectName; }

        public void setObjectName(String name) { _objectName = name; }

        public List getFields() { return _fields; }

        public void addField(String name, List values) {
            _fields.add(new OpField(name, values));
        }

        public OpField getField(String name) {
            for (int i = 0; i < _fields.size(); i++)
                if (((OpField)_fields.get(i)).getName().equals(name))
                    return (OpField)_fields.get(i);
            return null;
        }

        public String getElementName() { return ELEMENT; }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<").append(ELEMENT);
            XmlUtil.addAttribute(b, "type", _type);
            XmlUtil.addAttribute(b, "objectName", _objectName);
            b.append(">\n");
            for (int i = 0; i < _fields.size(); i++)
                ((OpField)_fields.get(i)).toXml(b, indent + 2);
            XmlUtil.addIndent(b, indent);
            b.append("</").append(ELEMENT).append(">\n");
        }
    }

    /** How far a bulk task got: the index of the next op. */
    public static class BulkOpTaskState extends AbstractXmlObject {

        public static final String ELEMENT = "BulkOpTaskState";

        int _next;

        public BulkOpTaskState() {
        }

        public BulkOpTaskState(Element e) {
            _next = XmlUtil.getIntAttribute(e, "next", 0);
        }

        public String getElementName() { return ELEMENT; }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<").append(ELEMENT).append(" next='").append(_next).append("'/>\n");
        }
    }

    public BulkOpTask() {
    }

    public void execute(TaskContext context, TaskInstance task) throws GarrefenException {
        ViewMaster ctx = new ViewMaster(context.getLighthouseContext());
        Object input = task.getVariable(VAR_INPUT);
        List ops = (input instanceof List) ? (List)input : new ArrayList();
        Object st = task.getVariable(VAR_STATE);
        BulkOpTaskState state = (st instanceof BulkOpTaskState) ? (BulkOpTaskState)st : new BulkOpTaskState();
        GarrefenResult result = task.getResult();
        if (result == null) {
            result = new GarrefenResult();
            task.setResult(result);
        }
        result.addNamedResult("BULK_TASK_STARTED", "true");
        // the extended result, a row per op, is stored once: its download prints all rows so far
        // after each stored result
        GarrefenResult rows = new GarrefenResult();
        for (; state._next < ops.size() && !isTerminateRequested(); ) {
            Object o = ops.get(state._next);
            Op op = (o instanceof Element) ? new Op((Element)o) : (Op)o;
            // the op's row of the extended result: a table named after it with the status
            GarrefenResult row = new GarrefenResult();
            ResultItem item = row.addResult(ResultItem.TABLE, new ResultTable(op.getType() + " " + op.getObjectName()));
            try {
                GarrefenResult r = run(ctx, op);
                if (r != null)
                    result.assimilate(r);
                result.addMessage(op.getType() + " " + op.getObjectName() + ": done");
                item.setStatus((r != null && r.hasError()) ? ResultItem.Status.ERROR : ResultItem.Status.OK);
            } catch (GarrefenException e) {
                result.addError(new Message(op.getType() + " " + op.getObjectName() + ": " + e.getMessageOnly()));
                item.setStatus(ResultItem.Status.ERROR);
                row.addResult(ResultItem.ERROR, new ResultError(e)).setStatus(ResultItem.Status.ERROR);
            }
            rows.addResult(GarrefenResult.ITEM_TYPE, row);
            state._next++;
            task.setVariable(VAR_STATE, state);
            context.checkpoint();
        }
        context.addExtendedResult(rows);
    }

    /** Runs one op on a user. */
    static GarrefenResult run(ViewMaster ctx, Op op) throws GarrefenException {
        String type = op.getType();
        String name = op.getObjectName();
        if ("Create".equals(type)) {
            GenericObject view = ctx.createView("User", null);
            view.put("garrefen.accountId", name);
            putFields(view, op);
            return ctx.checkinView(view, null);
        }
        if ("Update".equals(type)) {
            GenericObject view = ctx.checkoutView("User:" + name, null);
            putFields(view, op);
            return ctx.checkinView(view, null);
        }
        if ("ChangePassword".equals(type)) {
            OpField pw = op.getField("password");
            if (pw == null || pw.getValue() == null)
                throw new GarrefenException(new Message("SES_PASSWORD_EMPTY", null));
            return SessionUtil.changePassword(ctx, name, new EncryptedData(pw.getValue().toString()));
        }
        String viewer;
        if ("Delete".equals(type)) {
            ProvisioningOptions ops = new ProvisioningOptions();
            ops.setUserName(name);
            ops.setSubject(ctx.getSubject());
            ops.setLoginAppName("Bulk Actions");
            return Server.getServer().getProvisioner().deleteAccount(ops);
        }
        else if ("Disable".equals(type))
            viewer = "DisableViewer";
        else if ("Enable".equals(type))
            viewer = "EnableViewer";
        else if ("Unlock".equals(type))
            viewer = "UnlockViewer";
        else if ("Deprovision".equals(type))
            viewer = "DeprovisionViewer";
        else if ("Reprovision".equals(type))
            viewer = "ReprovisionViewer";
        else if ("ResetPassword".equals(type))
            viewer = "ResetUserPassword";
        else
            throw new GarrefenException(new Message("Unknown bulk action " + type));
        GenericObject view = ctx.checkoutView(viewer + ":" + name, null);
        view.put("resourceAccounts.selectAll", "true");
        return ctx.checkinView(view, null);
    }

    /** The op's fields (but the command and the name) as view attributes. */
    static void putFields(GenericObject view, Op op) {
        for (Iterator it = op.getFields().iterator(); it.hasNext(); ) {
            OpField f = (OpField)it.next();
            if (!"command".equals(f.getName()) && !"user".equals(f.getName()))
                view.put(f.getName(), f.getValue());
        }
    }
}
