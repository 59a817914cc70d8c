/*
 * Stand-in for an SAP GRC Access Enforcer 5.1 / 5.2 server, an outside host that is not rebuilt
 * here: a plain SOAP endpoint for runs and tests. See README.md, "Stand-ins under stubs/".
 */
package com.sun.idm.rpc.sap.grc.standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers the five Access Enforcer web services at
 * <code>http://localhost:PORT/&lt;Service&gt;_5_2/Config1</code>, for both 5.1 and 5.2 clients,
 * in the document/literal form of com.sun.idm.rpc.sap.grc.websvc.DocumentLiteral. What it is
 * sent is kept in memory:
 * <ul>
 *  <li>getSubmitRequest: an access request needs a user id and a known request type; it is
 *      approved at once, and the provisioning it asks for (the user action, then one entry per
 *      role) goes to the provision log.</li>
 *  <li>submitRequest: a workflow request needs a requestor and a request type; it stays
 *      open.</li>
 *  <li>getAuditLogs: the requests, filtered on the request number (the other filters are
 *      ignored).</li>
 *  <li>getProvisionLog: the provision log, filtered on user id, changed-by and role (dates and
 *      locale are ignored).</li>
 *  <li>getSystems: the systems given to addSystem, filtered on system type and application type
 *      (= system category).</li>
 * </ul>
 * Anything else is answered with a SOAP client fault.
 */
public class AccessEnforcerStandIn {

    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final List REQUEST_TYPES =
        Arrays.asList(new String[] {"NEW", "NEW_HIRE", "CHANGE", "DELETE", "LOCK", "UNLOCK", "INFORMATION"});

    private static final String APPROVER = "AUTOAPPROVER";

    private final HttpServer _server;

    /** Systems as {id, type, category, description}. */
    private final List _systems = new ArrayList();

    private final List _requests = new ArrayList();

    private final List _provisionLog = new ArrayList();

    private int _nextRequestNo = 1;

    private long _lastTime;

    /** A request and its history. */
    private static class Request {
        String no, userId, requestorId, priority, details, status;
        long created;
        List history = new ArrayList();
    }

    /** One step of a request's history; children are its sub-steps. */
    private static class Step {
        String id, parent, userId, action, description, reqNo, stage;
        long date;
        List children = new ArrayList();
    }

    /** One provision log entry. */
    private static class Provision {
        String userId, action, description, newValue, changedBy, reqNo, system;
        long date;
    }

    /**
     * A stand-in on the given port of localhost (0 picks a free port); start() opens it.
     */
    public AccessEnforcerStandIn(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        _server.createContext("/", this::handle);
    }

    /** The base URL the Access Enforcer clients are given, ending with "/". */
    public String getBaseUrl() {
        return "http://localhost:" + _server.getAddress().getPort() + "/";
    }

    public synchronized void addSystem(String id, String type, String category, String description) {
        _systems.add(new String[] {id, type, category, description});
    }

    public void start() {
        _server.start();
    }

    public void stop() {
        _server.stop(0);
    }

    /**
     * Runs a stand-in until the process ends.
     * Arguments: [port [systemId,systemType,category,description ...]].
     */
    public static void main(String[] args) throws IOException {
        AccessEnforcerStandIn ae = new AccessEnforcerStandIn((args.length > 0) ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            String[] s = (args[i] + ",,,").split(",", -1);
            ae.addSystem(s[0], s[1], s[2], s[3]);
        }
        ae.start();
        System.out.println("Access Enforcer stand-in at " + ae.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String body;
        int code = 200;
        try (InputStream in = ex.getRequestBody()) {
            byte[] data = in.readAllBytes();
            String path = ex.getRequestURI().getPath();
            String[] parts = path.split("/");
            String service = (parts.length > 1) ? parts[1] : "";
            Element op = operation(data);
            body = answer(service, op);
        } catch (Fault f) {
            code = 500;
            body = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
                + escape(f.getMessage()) + "</faultstring></soapenv:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP
            + "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The first element in the SOAP body. */
    private static Element operation(byte[] data) throws Fault {
        Element env;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            env = f.newDocumentBuilder().parse(new ByteArrayInputStream(data)).getDocumentElement();
        } catch (Exception e) {
            throw new Fault("Not an XML message: " + e.getMessage());
        }
        Element body = child(env, "Body");
        Element op = (body != null) ? firstChild(body) : null;
        if (op == null) {
            throw new Fault("No SOAP body");
        }
        return op;
    }

    private synchronized String answer(String service, Element op) throws Fault {
        String name = op.getLocalName();
        StringBuilder sb = new StringBuilder();
        sb.append("<ns:").append(name).append("Response xmlns:ns=\"").append(op.getNamespaceURI()).append("\"><Response>");
        if ("AESubmitRequestService_5_2".equals(service) && "getSubmitRequest".equals(name)) {
            submitAccessRequest(child(op, "request"), sb);
        } else if ("AEWFRequestSubmissionService_5_2".equals(service) && "submitRequest".equals(name)) {
            submitWorkflowRequest(child(op, "inputParams"), sb);
        } else if ("AEAuditLogService_5_2".equals(service) && "getAuditLogs".equals(name)) {
            auditLogs(text(op, "requestId"), sb);
        } else if ("AEProvisionalLogService_5_2".equals(service) && "getProvisionLog".equals(name)) {
            provisionLog(text(op, "userId"), text(op, "changedBy"), text(op, "roleName"), sb);
        } else if ("AESelectSystemService_5_2".equals(service) && "getSystems".equals(name)) {
            systems(text(op, "systemType"), text(op, "appType"), sb);
        } else {
            throw new Fault("Unknown operation " + name + " of service " + service);
        }
        return sb.append("</Response></ns:").append(name).append("Response>").toString();
    }

    private void submitAccessRequest(Element req, StringBuilder sb) throws Fault {
        if (req == null) {
            throw new Fault("getSubmitRequest needs a request");
        }
        String userId = text(req, "userId");
        String type = text(req, "requestType");
        if (userId == null) {
            status(sb, "001", "ERROR", "User ID is required");
            return;
        }
        if ((type == null) || !REQUEST_TYPES.contains(type.toUpperCase())) {
            status(sb, "002", "ERROR", "Request type " + type + " is not valid");
            return;
        }
        type = type.toUpperCase();
        String requestor = (text(req, "requestorId") != null) ? text(req, "requestorId") : userId;

        Request r = newRequest(userId, requestor, text(req, "priority"), type + " access request for " + userId);
        Step approved = step(r, APPROVER, "REQUEST APPROVED", "Approved", "APPROVAL");

        String userAction = null;
        if ("NEW".equals(type) || "NEW_HIRE".equals(type)) {
            userAction = "USER CREATE";
        } else if ("CHANGE".equals(type)) {
            userAction = "USER CHANGE";
        } else if ("DELETE".equals(type)) {
            userAction = "USER DELETE";
        } else if ("LOCK".equals(type)) {
            userAction = "USER LOCKED";
        } else if ("UNLOCK".equals(type)) {
            userAction = "USER UNLOCKED";
        }
        if (userAction != null) {
            provision(r, approved, userId, userAction, null, requestor, text(req, "application"));
        }
        if ("NEW".equals(type) || "NEW_HIRE".equals(type) || "CHANGE".equals(type)) {
            List roles = children(req, "roles");
            for (int i = 0; i < roles.size(); i++) {
                Element role = (Element) roles.get(i);
                String action = text(role, "action");
                boolean remove = (action != null) && (action.equalsIgnoreCase("DELETE") || action.equalsIgnoreCase("REMOVE"));
                provision(r, approved, userId, remove ? "ROLE DELETE" : "ROLE ADD", text(role, "roleId"), requestor,
                          text(role, "sysId"));
            }
        }
        r.status = "Closed";

        status(sb, "000", "SUCCESS", "Request " + r.no + " submitted");
        element(sb, "requestNo", r.no);
    }

    private void submitWorkflowRequest(Element params, StringBuilder sb) throws Fault {
        if (params == null) {
            throw new Fault("submitRequest needs inputParams");
        }
        String requestor = text(params, "requestorId");
        String type = text(params, "requestType");
        String workflow = text(params, "workflowType");
        if (requestor == null) {
            workflowAnswer(sb, "ERROR", "1", "Requestor ID is required", null);
        } else if (type == null) {
            workflowAnswer(sb, "ERROR", "2", "Request type is required", null);
        } else {
            Request r = newRequest(requestor, requestor, text(params, "priority"),
                                   type + " workflow request" + ((workflow != null) ? " (" + workflow + ")" : ""));
            r.status = "Open";
            workflowAnswer(sb, "SUCCESS", "0", null, r.no);
            String[][] params2 = {{"RequestNo", r.no}, {"RequestType", type}, {"WorkflowType", workflow}};
            for (int i = 0; i < params2.length; i++) {
                if (params2[i][1] != null) {
                    sb.append("<messageParamsDTO>");
                    element(sb, "paramName", params2[i][0]);
                    element(sb, "paramValue", params2[i][1]);
                    sb.append("</messageParamsDTO>");
                }
            }
        }
    }

    private void auditLogs(String requestId, StringBuilder sb) {
        status(sb, "000", "SUCCESS", "Audit log");
        sb.append("<auditLogDTO>");
        for (int i = 0; i < _requests.size(); i++) {
            Request r = (Request) _requests.get(i);
            if ((requestId != null) && !requestId.trim().equals(r.no)) {
                continue;
            }
            sb.append("<auditLogDTO>");
            element(sb, "requestId", r.no);
            element(sb, "logDetails", r.details);
            element(sb, "status", r.status);
            element(sb, "requestedBy", r.userId);
            element(sb, "priority", r.priority);
            element(sb, "submittedBy", r.requestorId);
            element(sb, "createDate", dateTime(r.created));
            for (int j = 0; j < r.history.size(); j++) {
                history(sb, "requestHst", (Step) r.history.get(j));
            }
            sb.append("</auditLogDTO>");
        }
        sb.append("</auditLogDTO>");
    }

    private void history(StringBuilder sb, String name, Step s) {
        sb.append('<').append(name).append('>');
        element(sb, "userId", s.userId);
        element(sb, "actionValue", s.action);
        element(sb, "dependentId", s.parent);
        element(sb, "description", s.description);
        element(sb, "displayString", s.action + ": " + s.description);
        element(sb, "id", s.id);
        element(sb, "path", (s.parent != null) ? s.parent + "/" + s.id : s.id);
        element(sb, "reqNo", s.reqNo);
        element(sb, "stage", s.stage);
        element(sb, "actionDate", dateTime(s.date));
        for (int i = 0; i < s.children.size(); i++) {
            history(sb, "childDTOs", (Step) s.children.get(i));
        }
        sb.append("</").append(name).append('>');
    }

    private void provisionLog(String userId, String changedBy, String roleName, StringBuilder sb) {
        List found = new ArrayList();
        for (int i = 0; i < _provisionLog.size(); i++) {
            Provision p = (Provision) _provisionLog.get(i);
            if (matches(userId, p.userId) && matches(changedBy, p.changedBy) && matches(roleName, p.newValue)) {
                found.add(p);
            }
        }
        status(sb, "000", "SUCCESS", found.size() + " provision log entries");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sb.append("<provisionLog>");
        for (int i = 0; i < found.size(); i++) {
            Provision p = (Provision) found.get(i);
            sb.append("<applicationLogDTO>");
            element(sb, "userId", p.userId);
            element(sb, "logAction", p.action);
            element(sb, "description", p.description);
            element(sb, "newValue", p.newValue);
            element(sb, "changedBy", p.changedBy);
            element(sb, "recDate", format.format(new Date(p.date)));
            element(sb, "reqNo", p.reqNo);
            element(sb, "system", p.system);
            sb.append("</applicationLogDTO>");
        }
        sb.append("</provisionLog>");
    }

    private void systems(String systemType, String appType, StringBuilder sb) {
        List found = new ArrayList();
        for (int i = 0; i < _systems.size(); i++) {
            String[] s = (String[]) _systems.get(i);
            if (matches(systemType, s[1]) && matches(appType, s[2])) {
                found.add(s);
            }
        }
        status(sb, "000", "SUCCESS", found.size() + " systems");
        sb.append("<systems>");
        for (int i = 0; i < found.size(); i++) {
            String[] s = (String[]) found.get(i);
            sb.append("<systemData>");
            element(sb, "systemId", s[0]);
            element(sb, "systemType", s[1]);
            element(sb, "description", s[3]);
            element(sb, "systemCategory", s[2]);
            sb.append("</systemData>");
        }
        sb.append("</systems>");
    }

    private Request newRequest(String userId, String requestor, String priority, String details) {
        Request r = new Request();
        r.no = String.valueOf(_nextRequestNo++);
        r.userId = userId;
        r.requestorId = requestor;
        r.priority = priority;
        r.details = details;
        r.created = now();
        _requests.add(r);
        step(r, requestor, "REQUEST SUBMITTED", "Submitted by " + requestor, "SUBMISSION");
        return r;
    }

    private Step step(Request r, String userId, String action, String description, String stage) {
        Step s = new Step();
        s.id = String.valueOf(r.history.size() + 1);
        s.userId = userId;
        s.action = action;
        s.description = description;
        s.reqNo = r.no;
        s.stage = stage;
        s.date = now();
        r.history.add(s);
        return s;
    }

    /** Writes a provision log entry and records it as a sub-step of step. */
    private void provision(Request r, Step step, String userId, String action, String newValue, String changedBy,
                           String system) {
        Provision p = new Provision();
        p.userId = userId;
        p.action = action;
        p.description = action + ((newValue != null) ? " " + newValue : "") + ((system != null) ? " on " + system : "");
        p.newValue = newValue;
        p.changedBy = changedBy;
        p.reqNo = r.no;
        p.system = system;
        p.date = now();
        _provisionLog.add(p);

        Step s = new Step();
        s.id = step.id + "." + (step.children.size() + 1);
        s.parent = step.id;
        s.userId = APPROVER;
        s.action = action;
        s.description = p.description;
        s.reqNo = r.no;
        s.stage = "PROVISIONING";
        s.date = p.date;
        step.children.add(s);
    }

    /** Distinct, rising times, so that the order of the log entries shows in their dates. */
    private long now() {
        _lastTime = Math.max(System.currentTimeMillis(), _lastTime + 1);
        return _lastTime;
    }

    private static boolean matches(String filter, String value) {
        return (filter == null) || (filter.trim().length() == 0) || filter.trim().equalsIgnoreCase(value);
    }

    private static void status(StringBuilder sb, String code, String type, String desc) {
        sb.append("<status>");
        element(sb, "msgCode", code);
        element(sb, "msgDesc", desc);
        element(sb, "msgType", type);
        sb.append("</status>");
    }

    private static void workflowAnswer(StringBuilder sb, String status, String code, String message, String requestId) {
        element(sb, "status", status);
        element(sb, "errorCode", code);
        element(sb, "errorMessage", message);
        element(sb, "requestId", requestId);
    }

    private static void element(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
    }

    private static String dateTime(long millis) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(millis);
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(c).toXMLFormat();
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Text of the first child element of that name; null when absent or empty. */
    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        String t = (e != null) ? e.getTextContent() : null;
        return ((t != null) && (t.length() > 0)) ? t : null;
    }

    private static Element child(Element parent, String name) {
        List l = children(parent, name);
        return l.isEmpty() ? null : (Element) l.get(0);
    }

    private static List children(Element parent, String name) {
        List list = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ((n.getNodeType() == Node.ELEMENT_NODE) && name.equals(n.getLocalName())) {
                list.add(n);
            }
        }
        return list;
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    /** A message the stand-in answers with a SOAP client fault. */
    private static class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }
}
