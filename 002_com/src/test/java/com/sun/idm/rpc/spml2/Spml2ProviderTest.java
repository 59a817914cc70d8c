/*
 * Tests drive the SPML 2.0 provider through the fixture's post(), which wraps each request in a
 * SOAP envelope, runs it through the receiving servlet, and keeps the session token from the
 * answer so that token() can add it to later requests. Every test therefore logs in first, then
 * checks both the answer text and the users in the repository. The first test goes through the
 * whole range in one session: add, modify, lookup, delete, the access log, batch, search, suspend
 * and resume, an asynchronous add, and finally the outbound client through a small HTTP server
 * that forwards to the same servlet. The other tests each cover one case: an unknown profile,
 * search by object class, modify answers, the password policy, bulk requests and cancel.
 */
package com.sun.idm.rpc.spml2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.ui.editor.util.J2EESimulator;
import com.garrefen.util.Util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.openspml.v2.msg.spml.ListTargetsRequest;
import org.openspml.v2.msg.spml.ListTargetsResponse;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.util.Spml2Exception;

/**
 * The SPML 2.0 provider's requests, as a client posts them to the
 * receiving servlet; then the outbound client over HTTP.
 */
public class Spml2ProviderTest extends Spml2Fixture {

    @Test
    public void requestsThroughTheReceivingServlet() throws Exception {
        // The listTargets login answer carries the session operational attribute that post()
        // stores in _token; if it were missing, every later request would go out without a
        // session.
        String targets = login();
        assertTrue(targets, targets.contains("status=\"success\""));
        assertTrue(targets, targets.contains("targetID=\"spml2-DSML-Target\""));
        assertNotNull(targets, _token);

        String added = add("jdoe", "jdoe@example.com");
        assertTrue(added, added.contains("status=\"success\""));
        // The PSO id starts with the object class and a colon; later checks search for the part
        // after the first colon.
        String id = psoId(added);
        assertTrue(id, id.startsWith("spml2Person:"));
        assertNotNull(_repo.get(Type.USER, "jdoe"));

        // With returnData='data' the answer includes the object's data; the check that matters is
        // that the repository user's email changed.
        String modified = post("<modifyRequest xmlns='" + SPML + "' returnData='data'>" + token()
            + "<psoID ID='" + id + "' targetID='spml2-DSML-Target'/>"
            + "<modification>" + replace("email", "john@example.com") + "</modification>"
            + "</modifyRequest>");
        assertTrue(modified, modified.contains("status=\"success\""));
        assertEquals("john@example.com", ((WSUser)_repo.get(Type.USER, "jdoe")).getEmail());

        String found = lookup(id);
        assertTrue(found, found.contains("status=\"success\""));
        assertTrue(found, found.contains(">jdoe</dsml:value>"));

        String deleted = post("<deleteRequest xmlns='" + SPML + "'>" + token()
            + "<psoID ID='" + id + "' targetID='spml2-DSML-Target'/></deleteRequest>");
        assertTrue(deleted, deleted.contains("status=\"success\""));
        // A successful delete removes the repository user, so getIfExists finds nothing.
        assertNull(_repo.getIfExists(Type.USER, "jdoe"));

        // the access log has each request and its response
        String log = "";
        // Reads every file in the class's log folder, which the fixture set as the configuration's
        // AccessLogPath; the log writes attributes in single quotes, unlike the answers.
        for (File f : LOGS.getRoot().listFiles())
            log += Util.readFile(f);
        assertTrue(log, log.contains("AddRequest requestID='a-jdoe'")
            && log.contains("AddResponse requestID='a-jdoe' protocol='v2' status='success'"));

        // batch, search, suspend, resume and active
        id = psoId(add("asmith", "asmith@example.com"));

        // The batch runs in order and stops at the first error; each nested request carries the
        // token too. It adds one user and looks up the second one.
        String batch = post("<spmlbatch:batchRequest xmlns:spmlbatch='urn:oasis:names:tc:SPML:2:0:batch' xmlns='" + SPML
            + "' processing='sequential' onError='exit'>" + token()
            + "<addRequest targetID='spml2-DSML-Target'>" + token() + "<data>" + attr("objectclass", "spml2Person")
            + attr("accountId", "bjones") + attr("password", "Secret-123") + "</data></addRequest>"
            + "<lookupRequest>" + token() + "<psoID ID='" + id + "'/></lookupRequest>"
            + "</spmlbatch:batchRequest>");
        assertTrue(batch, batch.contains("status=\"success\""));
        assertNotNull(_repo.get(Type.USER, "bjones"));

        // A query with no filter must still list the second user among the identifiers returned.
        found = post("<spmlsearch:searchRequest xmlns:spmlsearch='urn:oasis:names:tc:SPML:2:0:search' returnData='identifier'>"
            + token() + "<spmlsearch:query targetID='spml2-DSML-Target'/></spmlsearch:searchRequest>");
        assertTrue(found, found.contains("status=\"success\""));
        assertTrue(found, found.contains(id.substring(id.indexOf(':') + 1)));

        // Order matters: after suspend, activeRequest must report false; after resume, it must
        // report true.
        String suspended = post("<spmlsuspend:suspendRequest xmlns:spmlsuspend='urn:oasis:names:tc:SPML:2:0:suspend' xmlns='" + SPML + "'>"
            + token() + "<psoID ID='" + id + "'/></spmlsuspend:suspendRequest>");
        assertTrue(suspended, suspended.contains("status=\"success\""));
        String active = post("<spmlsuspend:activeRequest xmlns:spmlsuspend='urn:oasis:names:tc:SPML:2:0:suspend' xmlns='" + SPML + "'>"
            + token() + "<psoID ID='" + id + "'/></spmlsuspend:activeRequest>");
        assertTrue(active, active.contains("active=\"false\""));
        String resumed = post("<spmlsuspend:resumeRequest xmlns:spmlsuspend='urn:oasis:names:tc:SPML:2:0:suspend' xmlns='" + SPML + "'>"
            + token() + "<psoID ID='" + id + "'/></spmlsuspend:resumeRequest>");
        assertTrue(resumed, resumed.contains("status=\"success\""));
        active = post("<spmlsuspend:activeRequest xmlns:spmlsuspend='urn:oasis:names:tc:SPML:2:0:suspend' xmlns='" + SPML + "'>"
            + token() + "<psoID ID='" + id + "'/></spmlsuspend:activeRequest>");
        assertTrue(active, active.contains("active=\"true\""));

        // a request run asynchronously, as the SPML2Request task, and its status
        String pending = post("<addRequest xmlns='" + SPML + "' requestID='async-1' executionMode='asynchronous' targetID='spml2-DSML-Target'>"
            + token() + "<data>" + attr("objectclass", "spml2Person") + attr("accountId", "dlee") + "</data></addRequest>");
        assertTrue(pending, pending.contains("status=\"pending\""));
        String status = null;
        // Waits up to 100 × 200 ms = 20 s for the task to create the user before polling its
        // status.
        for (int i = 0; i < 100 && _repo.getIfExists(Type.USER, "dlee") == null; i++)
            Thread.sleep(200);
        // Polls the status up to 50 times, 200 ms apart, until the answer holds the finished
        // addResponse; returnResults='true' asks for that result.
        for (int i = 0; i < 50; i++) {
            status = post("<spmlasync:statusRequest xmlns:spmlasync='urn:oasis:names:tc:SPML:2:0:async' xmlns='" + SPML
                + "' asyncRequestID='async-1' returnResults='true'>" + token() + "</spmlasync:statusRequest>");
            if (status.contains("addResponse"))
                break;
            Thread.sleep(200);
        }
        assertNotNull(_repo.get(Type.USER, "dlee"));
        assertTrue(status, status.contains("addResponse") && status.contains("status=\"success\""));

        // the outbound client over HTTP: it logs in and carries the session token on
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Each exchange runs the body through the same servlet instance, so sessions are shared
        // with the posts above. Any failure answers 500, and -1 means no response body.
        http.createContext("/", (HttpExchange ex) -> {
            try {
                J2EESimulator sim = new J2EESimulator();
                sim.getRequest().setMethod("POST");
                sim.getRequest().setContent("text/xml", ex.getRequestBody().readAllBytes());
                servlet().service(sim.getRequest(), sim.getResponse());
                byte[] body = sim.getResponse().getContent().getBytes("UTF-8");
                ex.sendResponseHeaders(sim.getResponse().getStatus(), body.length);
                ex.getResponseBody().write(body);
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
            }
            ex.close();
        });
        http.start();
        try {
            SessionAwareSpml2Client client = new SessionAwareSpml2Client(
                "http://localhost:" + http.getAddress().getPort() + "/servlet/openspml2");
            // refused before the login: the server's reason
            try {
                // Before login the server refuses the request, and the client's exception carries
                // the server's reason.
                client.send(new ListTargetsRequest());
                fail();
            } catch (Spml2Exception e) {
                assertTrue(e.getMessage(), e.getMessage().contains("Missing session token"));
            }
            // After login the client keeps the session token, so the next plain request succeeds.
            ListTargetsResponse ltr = client.login("tester", "test-secret");
            assertEquals("spml2-DSML-Target", ltr.getTargets()[0].getTargetID());
            Response again = client.send(new ListTargetsRequest());
            assertEquals(StatusCode.SUCCESS, again.getStatus());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void plainListTargetsAfterAnUnknownProfile() throws Exception {
        login();
        // An unsupported profile must fail by itself; the plain request after it shows the session
        // still works.
        String unknown = post("<listTargetsRequest xmlns='" + SPML + "' profile='urn:example:none'>" + token() + "</listTargetsRequest>");
        assertTrue(unknown, unknown.contains("unsupportedProfile"));
        String plain = post("<listTargetsRequest xmlns='" + SPML + "'>" + token() + "</listTargetsRequest>");
        assertTrue(plain, plain.contains("status=\"success\""));
    }

    @Test
    public void searchByObjectClass() throws Exception {
        login();
        String id = psoId(add("jdoe", "jdoe@example.com"));
        String found = post("<searchRequest xmlns='" + SEARCH + "' returnData='identifier'>" + token() + "<query targetID='spml2-DSML-Target'>"
            + "<dsml:filter xmlns:dsml='" + DSML + "'><dsml:equalityMatch name='objectclass'><dsml:value>spml2Person</dsml:value>"
            + "</dsml:equalityMatch></dsml:filter></query></searchRequest>");
        // Exactly one psoID is expected, and it must be the added user.
        assertTrue(found, found.contains(id.substring(id.indexOf(':') + 1)) && count(found, "<psoID") == 1);
    }

    @Test
    public void modifyWithoutReturnData() throws Exception {
        login();
        String id = psoId(add("jdoe", "jdoe@example.com"));
        // Even without returnData, the answer is expected to include the new email.
        String modified = post("<modifyRequest xmlns='" + SPML + "'>" + token() + "<psoID ID='" + id + "' targetID='spml2-DSML-Target'/>"
            + "<modification>" + replace("email", "john@example.com") + "</modification></modifyRequest>");
        assertTrue(modified, modified.contains("status=\"success\"") && modified.contains("john@example.com"));
    }

    @Test
    public void passwordRequestsHoldToThePasswordPolicy() throws Exception {
        login();
        // a new user's password that breaks the policy is refused
        String refused = add("weak", "weak@example.com", "short");
        assertTrue(refused, refused.contains("status=\"failure\""));
        assertNull(user("weak"));

        String id = psoId(add("jdoe", "jdoe@example.com"));
        // The refusal names the minimum length, and the stored password stays at the one set by
        // add().
        String set = password("setPasswordRequest", id, "short");
        assertTrue(set, set.contains("status=\"failure\"") && set.contains("at least 8"));
        assertEquals("Secret-123", user("jdoe").getPassword().decryptToString());
        set = password("setPasswordRequest", id, "Longer-123");
        assertTrue(set, set.contains("status=\"success\""));
        assertEquals("Longer-123", user("jdoe").getPassword().decryptToString());

        // validation tells without changing anything
        String valid = password("validatePasswordRequest", id, "short");
        assertTrue(valid, valid.contains("status=\"success\"") && valid.contains("valid=\"false\""));
        valid = password("validatePasswordRequest", id, "Other-456");
        assertTrue(valid, valid.contains("valid=\"true\""));
        assertEquals("Longer-123", user("jdoe").getPassword().decryptToString());

        assertFalse(user("jdoe").isPasswordExpired());
        // Passing null leaves out the password element, which expire does not need.
        String expired = password("expirePasswordRequest", id, null);
        assertTrue(expired, expired.contains("status=\"success\""));
        assertTrue(user("jdoe").isPasswordExpired());

        // a reset answers with the new password, which the user now has
        String reset = password("resetPasswordRequest", id, null);
        // Pulls the generated password out of the reset answer, then compares it with what the
        // repository now stores.
        Matcher m = Pattern.compile("<spmlpassword:password[^>]*>([^<]+)</spmlpassword:password>").matcher(reset);
        assertTrue(reset, reset.contains("status=\"success\"") && m.find());
        assertEquals(m.group(1), user("jdoe").getPassword().decryptToString());
    }

    @Test
    public void bulkRequestsActOnWhatTheQueryFinds() throws Exception {
        login();
        add("bulk1", "bulk1@example.com");
        add("bulk2", "bulk2@example.com");
        add("other", "other@example.com");
        // An OR of two equality matches: it selects the two bulk users and leaves the third one
        // alone.
        String bulk = query(new String[] { "bulk1", "bulk2" });

        String modified = post("<bulkModifyRequest xmlns='" + BULK + "'>" + token() + bulk
            + "<modification xmlns='" + SPML + "'>" + replace("lastname", "Bulk") + "</modification></bulkModifyRequest>");
        assertTrue(modified, modified.contains("status=\"success\""));
        assertEquals("Bulk", user("bulk1").getAttribute("lastname"));
        assertEquals("Bulk", user("bulk2").getAttribute("lastname"));
        assertNull(user("other").getAttribute("lastname"));

        // Uses the same query, so only the two matched users are deleted.
        String deleted = post("<bulkDeleteRequest xmlns='" + BULK + "'>" + token() + bulk + "</bulkDeleteRequest>");
        assertTrue(deleted, deleted.contains("status=\"success\""));
        assertNull(user("bulk1"));
        assertNull(user("bulk2"));
        assertNotNull(user("other"));
    }

    @Test
    public void bulkRequestsMatchAFilterTheRepositoryAnswersOnlyInPart() throws Exception {
        login();
        add("bulk1", "bulk1@example.com");
        add("other", "other@example.com");
        // A prefix filter on accountId, which the fixture says the repository can answer only in
        // part; it must still match bulk1 and not other.
        String modified = post("<bulkModifyRequest xmlns='" + BULK + "'>" + token() + query("bulk")
            + "<modification xmlns='" + SPML + "'>" + replace("lastname", "Bulk") + "</modification></bulkModifyRequest>");
        assertTrue(modified, modified.contains("status=\"success\""));
        assertEquals("Bulk", user("bulk1").getAttribute("lastname"));
        assertNull(user("other").getAttribute("lastname"));
    }

    @Test
    public void cancelFindsOnlyRequestsRunAsynchronously() throws Exception {
        login();
        // Cancelling an id that was never run asynchronously fails with noSuchRequest.
        String unknown = post("<cancelRequest xmlns='" + ASYNC + "' asyncRequestID='none'>" + token() + "</cancelRequest>");
        assertTrue(unknown, unknown.contains("status=\"failure\"") && unknown.contains("noSuchRequest"));

        String pending = post("<addRequest xmlns='" + SPML + "' requestID='async-2' executionMode='asynchronous' targetID='spml2-DSML-Target'>"
            + token() + "<data>" + attr("objectclass", "spml2Person") + attr("accountId", "elee") + "</data></addRequest>");
        assertTrue(pending, pending.contains("status=\"pending\""));
        // Cancelling the pending request succeeds and echoes its asyncRequestID.
        String cancelled = post("<cancelRequest xmlns='" + ASYNC + "' asyncRequestID='async-2'>" + token() + "</cancelRequest>");
        assertTrue(cancelled, cancelled.contains("status=\"success\"") && cancelled.contains("asyncRequestID=\"async-2\""));

        // its task ends, stopped or run to its end
        TaskInstance task = null;
        // Polls the task named by the request id for up to 100 × 100 ms = 10 s; it counts whether
        // the cancel stopped it or it had already finished.
        for (int i = 0; i < 100; i++) {
            task = (TaskInstance)_repo.getIfExists(Type.TASK_INSTANCE, "async-2");
            if (task != null && task.isFinished())
                break;
            Thread.sleep(100);
        }
        assertTrue(String.valueOf(task), task != null && task.isFinished());
    }
}
