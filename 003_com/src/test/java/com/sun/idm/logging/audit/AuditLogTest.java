/*
 * Checks that audit events handed to the audit logger become log records checked into the context
 * set on that logger. It also checks that a turned-off audit configuration stops events unless
 * filtering is disabled. The Context subclass collects every checked-in LOG object in _records, so
 * each test reads its outcome from that list. The logger's context and the filtering switch
 * persist between tests, so reset puts both back after each one.
 */
package com.sun.idm.logging.audit;

import static org.junit.Assert.assertEquals;

import com.garrefen.object.AbstractLighthouseContext;
import com.garrefen.object.AuditConfig;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.Constants;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.LogRecord;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class AuditLogTest {

    @After
    public void reset() {
        // Clearing the context keeps a later test from writing records into this test's Context.
        AuditManager.getLogger().setContext(null);
        // The second test turns filtering off, so filtering is switched back on here to keep that
        // change from carrying into other tests.
        AuditController.enableFiltering(true);
    }

    /** Keeps what is checked in; log records are not cached. */
    static class Context extends AbstractLighthouseContext {
        List _records = new ArrayList();

        public GarrefenResult checkinObject(PersistentObject obj, Map options) throws GarrefenException {
            // Only LOG objects are kept, so the AuditConfig checked in by the second test is not
            // counted as a record.
            if (Type.LOG.equals(obj.getType()))
                _records.add(obj);
            // Every object, recorded or not, still goes to the base context's checkin.
            return super.checkinObject(obj, options);
        }
    }

    @Test
    public void eventsBecomeLogRecordsOfTheContext() throws Exception {
        Context ctx = new Context();
        AuditManager.getLogger().setContext(ctx);

        AuditEvent event = new AuditEvent(Type.USER, "Login");
        event.setSubjectName("jdoe");
        event.setStatus("Failure");
        AuditManager.getLogger().logEvent(event);

        List recs = ctx._records;
        assertEquals(1, recs.size());
        LogRecord rec = (LogRecord)recs.get(0);
        assertEquals("jdoe", rec.getSubjectName());
        // The record carries the event's own time stamp, not the time of the checkin.
        assertEquals(event.getTimeStamp(), rec.getTimeStamp());
        // the type by its log key; an action no right stands for, and the status, by name
        assertEquals(Type.USER.getLogDbKey(), rec.getObjectTypeDbKey());
        assertEquals("Login", rec.getActionDbKey());
        assertEquals("Failure", rec.getStatusDbKey());
    }

    @Test
    public void anAuditConfigurationTurnedOffStopsEventsUnlessFilteringIsOff() throws Exception {
        Context ctx = new Context();
        AuditConfig config = new AuditConfig();
        config.setName(Constants.WSAUDITCONFIG);
        config.setAuditState("false");
        // The configuration named WSAUDITCONFIG with audit state "false" is checked in before the
        // context is attached to the logger.
        ctx.checkinObject(config, null);
        AuditManager.getLogger().setContext(ctx);

        AuditManager.getLogger().logEvent(new AuditEvent(Type.USER, "Login"));
        // No record: the turned-off configuration dropped the event.
        assertEquals(0, ctx._records.size());

        AuditController.enableFiltering(false);
        AuditManager.getLogger().logEvent(new AuditEvent(Type.USER, "Login"));
        // With filtering off, the same kind of event is recorded despite the configuration.
        assertEquals(1, ctx._records.size());
    }
}
