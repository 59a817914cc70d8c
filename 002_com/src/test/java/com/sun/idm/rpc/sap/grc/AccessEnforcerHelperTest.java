/*
 * Tests drive AccessEnforcerHelper against a local server that is built, loaded with three systems
 * and started before each test, then stopped after it. Most tests run the same steps once for each
 * client version in VERSIONS, so both versions talk to one server and see what the earlier pass
 * left behind. Each test builds request users with user() and roles(), sends them through
 * getService and callService (or submit()), and then checks what the server reports back:
 * provisioning status, request state, listed objects or errors.
 */
package com.sun.idm.rpc.sap.grc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrefen.object.GenericAttribute;
import com.garrefen.object.GenericObject;
import com.garrefen.object.WSUser;
import com.garrefen.util.GarrefenException;
import com.sun.idm.rpc.sap.grc.standin.AccessEnforcerStandIn;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Access Enforcer client (5.1 and 5.2) against the SAP GRC stand-in, through
 * AccessEnforcerHelper as a workflow would use it.
 */
public class AccessEnforcerHelperTest {

    /**
     * Both passes of a loop share one server, so a test that must start from a fresh user builds
     * its ids from the version string.
     */
    private static final String[] VERSIONS = {"5.1", "5.2"};

    private AccessEnforcerStandIn _ae;

    @Before
    public void startStandIn() throws Exception {
        // The tests never assume a port: every helper is given the address from getBaseUrl().
        _ae = new AccessEnforcerStandIn(0);
        // Of these three systems, ERP_PRD is the only one that is both SAP type and PRODUCTION,
        // which is why the system listing expects exactly one match.
        _ae.addSystem("ERP_PRD", "SAP", "PRODUCTION", "ERP production");
        _ae.addSystem("ERP_DEV", "SAP", "DEVELOPMENT", "ERP development");
        _ae.addSystem("LDAP1", "LDAP", "PRODUCTION", "Directory");
        // Systems are registered before start(), so they already exist when the first request
        // arrives.
        _ae.start();
    }

    @After
    public void stopStandIn() {
        _ae.stop();
    }

    /**
     * Builds a request for user id, with manager1 as requestor and HIGH priority. RequestType is
     * set only when given, so the read-only checks that pass null send no request type.
     */
    private WSUser user(String id, String requestType) throws GarrefenException {
        WSUser user = new WSUser();
        user.setName(id);
        user.setWSAttribute("UserId", id);
        user.setWSAttribute("RequestorId", "manager1");
        user.setWSAttribute("Priority", "HIGH");
        if (requestType != null) {
            user.setWSAttribute("RequestType", requestType);
        }
        return user;
    }

    /**
     * Sends a SUBMIT_REQUEST and returns its request number; a service error reaches the caller as
     * a GarrefenException, as the error test shows.
     */
    private String submit(AccessEnforcerHelper helper, WSUser user) throws GarrefenException {
        GenericObject answer = helper.callService(helper.getService(AccessEnforcerServiceType.SUBMIT_REQUEST), user);
        return answer.getString("RequestNumber");
    }

    /**
     * Wraps one role entry with action "add" in a "Roles" list; a caller can change that action
     * afterwards through get().getList("Roles").get(0).
     */
    private static GenericAttribute roles(String roleId, String sysId) throws GarrefenException {
        GenericObject role = new GenericObject();
        role.put("roleId", roleId);
        role.put("sysId", sysId);
        role.put("action", "add");
        role.put("validFrom", "2027-01-01T00:00:00Z");
        GenericObject roles = new GenericObject();
        roles.add("Roles", role);
        return new GenericAttribute(roles);
    }

    @Test
    public void submitsAccessAndWorkflowRequests() throws Exception {
        for (String version : VERSIONS) {
            AccessEnforcerHelper helper = new AccessEnforcerHelper(version, _ae.getBaseUrl());
            WSUser user = user("jdoe", "NEW");
            user.setWSAttribute("Roles", roles("Z_CLERK", "ERP_PRD"));
            user.setWSAttribute("AECostCenter", "4711");

            // An access request is accepted when msgCode is "000".
            GenericObject answer = helper.callService(helper.getService(AccessEnforcerServiceType.SUBMIT_REQUEST), user);
            assertEquals(version, "000", answer.getString("msgCode"));
            assertNotNull(version, answer.getString("RequestNumber"));

            // A workflow request from the requestor; a success is ErrorCode "0", and the
            // WorkflowType sent comes back in MsgParams.
            WSUser requestor = user("manager1", "CHANGE");
            requestor.setWSAttribute("WorkflowType", "SOD");
            GenericObject wf = helper.callService(helper.getService(AccessEnforcerServiceType.WF_REQUEST_SUBMISSION), requestor);
            assertEquals(version, "0", wf.getString("ErrorCode"));
            // The request number at the top of the answer must match the RequestNo inside
            // MsgParams.
            assertEquals(version, wf.getString("RequestNumber"), wf.getObject("MsgParams").getString("RequestNo"));
            assertEquals(version, "SOD", wf.getObject("MsgParams").getString("WorkflowType"));
        }
    }

    @Test
    public void readsProvisioningStatusAndWhetherUserWasDisabledOrDeleted() throws Exception {
        for (String version : VERSIONS) {
            AccessEnforcerHelper helper = new AccessEnforcerHelper(version, _ae.getBaseUrl());
            // "5.1" becomes "user51" and "5.2" becomes "user52", so the second pass does not find
            // the first pass's locked or deleted user.
            String id = "user" + version.replace(".", "");
            WSUser user = user(id, "NEW");
            user.setWSAttribute("Application", "ERP_PRD");
            String created = submit(helper, user);

            AEProvisionStatus status = helper.getProvisionStatus(created, user);
            assertEquals(version, AEProvisionStatus.CREATE, status.getIDMAction());
            // The server reports the user id in upper case, so "user51" comes back as "USER51".
            assertEquals(version, id.toUpperCase(), status.getUserId());
            assertEquals(version, "ERP_PRD", status.getSystem());
            assertNotNull(version, status.getDate());
            assertFalse(version, helper.isUserDisabled(user));

            // Order matters: LOCK must show the user as disabled, and UNLOCK must then clear it,
            // before the deletion checks start.
            submit(helper, user(id, "LOCK"));
            assertTrue(version, helper.isUserDisabled(user));
            submit(helper, user(id, "UNLOCK"));
            assertFalse(version, helper.isUserDisabled(user));
            assertFalse(version, helper.isUserDeleted(id, user));

            // DELETE comes last because the user stays deleted from then on.
            submit(helper, user(id, "DELETE"));
            assertTrue(version, helper.isUserDeleted(id, user));
        }
    }

    @Test
    public void removingARoleIsNotDeletingTheUser() throws Exception {
        for (String version : VERSIONS) {
            AccessEnforcerHelper helper = new AccessEnforcerHelper(version, _ae.getBaseUrl());
            String id = "role" + version.replace(".", "");
            WSUser user = user(id, "NEW");
            user.setWSAttribute("Roles", roles("Z_CLERK", "ERP_PRD"));
            submit(helper, user);

            WSUser change = user(id, "CHANGE");
            GenericAttribute removed = roles("Z_CLERK", "ERP_PRD");
            ((GenericObject) removed.get().getList("Roles").get(0)).put("action", "delete");
            change.setWSAttribute("Roles", removed);
            submit(helper, change);
            assertFalse(version, helper.isUserDeleted(id, user));
        }
    }

    @Test
    public void readsRequestStateFromAuditLog() throws Exception {
        for (String version : VERSIONS) {
            AccessEnforcerHelper helper = new AccessEnforcerHelper(version, _ae.getBaseUrl());
            WSUser user = user("jroe", "NEW");
            user.setWSAttribute("Roles", roles("Z_CLERK", "ERP_PRD"));
            // "jroe" does not include the version, so both passes submit for the same user, and
            // each pass reads the state of its own request number.
            String no = submit(helper, user);

            AERequestState state = helper.getRequestState(no, user);
            assertTrue(version, AERequestState.statusEquals(state, AERequestState.CLOSED));
            assertEquals(version, no, state.getRequestId());
            // Requestor and submitter come back upper-cased from the UserId and RequestorId that
            // user() set.
            assertEquals(version, "JROE", state.getRequestor());
            assertEquals(version, "MANAGER1", state.getSubmitter());
            assertEquals(version, "HIGH", state.getPriority());
            assertNotNull(version, state.getCreateDate());
            List history = state.getState().getList("requestHst");
            // The audit history has two entries; the second one's childDTOs list holds the
            // provisioning actions, and its second item is the role add.
            assertEquals(version, 2, history.size());
            List provisioning = ((GenericObject) history.get(1)).getList("childDTOs");
            assertEquals(version, "ROLE ADD", ((GenericObject) provisioning.get(1)).getString("actionValue"));
        }
    }

    @Test
    public void listsSystemsAndRequestTypes() throws Exception {
        for (String version : VERSIONS) {
            AccessEnforcerHelper helper = new AccessEnforcerHelper(version, _ae.getBaseUrl());
            // Both filters go to the system listing and to the request-type listing.
            Map options = new HashMap();
            options.put("SystemType", "SAP");
            options.put("ApplicationType", "PRODUCTION");
            List systems = helper.listObjects(AccessEnforcerObject.SYSTEM, options).getList("Systems");
            assertEquals(version, 1, systems.size());
            GenericObject system = (GenericObject) systems.get(0);
            assertEquals(version, "ERP_PRD", system.getString("SystemId"));
            assertEquals(version, "ERP production", system.getString("SystemDescription"));

            List types = helper.listObjects(AccessEnforcerObject.REQUEST_TYPE, options).getList("RequestType");
            assertEquals(version, 7, types.size());
            assertTrue(version, types.contains("NEW_HIRE"));
        }
    }

    @Test
    public void serviceErrorsThrownForAccessRequestsButReturnedForWorkflowRequests() throws Exception {
        // Runs on one version only: the error handling checked here is the same kind for access
        // and workflow requests.
        AccessEnforcerHelper helper = new AccessEnforcerHelper("5.2", _ae.getBaseUrl());
        // This user has no UserId attribute, so the access request fails with an exception that
        // names the missing id.
        WSUser noUserId = new WSUser();
        noUserId.setName("nobody");
        noUserId.setWSAttribute("RequestType", "NEW");
        try {
            submit(helper, noUserId);
            fail("a request without user id was accepted");
        } catch (GarrefenException e) {
            assertTrue(e.toString(), e.toString().contains("User ID is required"));
        }

        // A workflow request with the same gap does not throw: it returns ErrorCode "1" and no
        // request number.
        WSUser noRequestor = new WSUser();
        noRequestor.setName("nobody");
        noRequestor.setWSAttribute("RequestType", "NEW");
        GenericObject wf = helper.callService(helper.getService(AccessEnforcerServiceType.WF_REQUEST_SUBMISSION), noRequestor);
        assertEquals("1", wf.getString("ErrorCode"));
        assertNull(wf.getString("RequestNumber"));
    }

    @Test
    public void unknownRequestUnreachableServerAndBadUrlAreErrors() throws Exception {
        AccessEnforcerHelper helper = new AccessEnforcerHelper("5.1", _ae.getBaseUrl());
        try {
            // Request "999" was never submitted, and the user has no request type because only a
            // read is made.
            helper.getRequestState("999", user("jdoe", null));
            fail("state of an unknown request");
        } catch (GarrefenException e) {
            assertTrue(e.toString(), e.toString().contains("No request state was found in the audit log."));
        }

        // The URL is saved before stopping, so a new helper can aim at the dead server; the
        // failure must wrap a RemoteException.
        String url = _ae.getBaseUrl();
        _ae.stop();
        try {
            new AccessEnforcerHelper("5.2", url).isUserDisabled(user("jdoe", null));
            fail("call to a stopped server");
        } catch (GarrefenException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof RemoteException);
        }

        try {
            // The constructor rejects a base URL without a trailing slash before any call is made,
            // so nothing has to listen on this port.
            new AccessEnforcerHelper("5.2", "http://localhost:1/ae");
            fail("base URL without trailing slash");
        } catch (GarrefenException e) {
            assertTrue(e.toString(), e.toString().contains("is not valid: it must end with a slash"));
        }
    }
}
