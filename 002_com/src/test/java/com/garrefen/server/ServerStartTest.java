/*
 * Checks what Server.getServer starts on its own and what shutdown undoes, in a process whose
 * scheduler, statistics registry, properties and session pool are shared by every test. The first
 * test stops any running server and seeds a tracked event configuration. It clears the scheduler
 * suspension, starts a server, and waits for the scheduler, a DataExporter thread and a persisted
 * tracked event, then shuts down and suspends again. The second test pools a session and shows
 * that shutdown drops it from the pool.
 */
package com.garrefen.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.Type;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.task.Scheduler;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.Util;
import com.sun.idm.stat.Registry;
import com.sun.idm.stat.TimeScale;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

/**
 * What the server starts by itself, before any session: the task
 * scheduler, the warehouse export and the tracked event collection; and
 * what its shutdown drops.
 */
public class ServerStartTest extends ProvisioningFixture {

    /**
     * True when any live thread has the name given; thread names need not be unique, so the first
     * alive match is enough.
     */
    private static boolean threadRunning(String name) {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (name.equals(t.getName()) && t.isAlive())
                return true;
        return false;
    }

    @Test
    public void serverStartRunsSchedulerExporterAndTrackedEvents() throws Exception {
        // A server still running would be returned as it is by getServer below, so no new
        // scheduler would start and the assertNotSame check would fail.
        if (Server.isRunning())
            Server.getServer().shutdown();
        Scheduler before = Scheduler.getScheduler(null);

        // Stored under TrackedEventInitializer.CONFIGURATION_ID before the start, so the time
        // scale named UNIT-SECONDS can be looked up in the registry once the server is up.
        Configuration config = new Configuration();
        config.setName("Tracked Event Configuration");
        RepositoryProxy.setId(config, TrackedEventInitializer.CONFIGURATION_ID);
        GenericObject ext = new GenericObject();
        List scales = new ArrayList();
        scales.add(new TimeScale("UNIT-SECONDS", new Date(0), TimeZone.getTimeZone("UTC"), "HH:mm:ss",
                                 Calendar.SECOND, 1, Calendar.HOUR_OF_DAY, 1).toGenericObject());
        ext.put(Registry.TIME_SCALE_LIST_ATTR, scales);
        config.setExtension(ext);
        _repo.restore(config, "test");

        // lh import (the fixture) suspends the scheduler of this process
        GarrefenProperties.setProperty("task.scheduler.suspended", "false");
        Server.getServer();

        Scheduler scheduler = Scheduler.getScheduler(null);
        assertNotNull(scheduler);
        assertNotSame(before, scheduler);
        assertTrue(scheduler.isAlive());
        assertTrue(threadRunning("DataExporter"));

        Registry registry = Registry.getRegistry();
        assertNotNull(registry.getTimeScale("UNIT-SECONDS"));
        assertTrue(registry.isStatRegistered(Registry.TRACKED_EVENT_NAME_USED_MEMORY));
        // the collector samples the memory and persists each interval
        long end = System.currentTimeMillis() + 20000;
        while (!_repo.get(Type.TRACKED_EVENTS_FOR_SERVER).hasNext() && System.currentTimeMillis() < end)
            Thread.sleep(200);
        assertTrue(_repo.get(Type.TRACKED_EVENTS_FOR_SERVER).hasNext());

        Server.getServer().shutdown();
        // Puts back the suspension the fixture had set, so later tests in this process see that
        // setting again.
        GarrefenProperties.setProperty("task.scheduler.suspended", "true");
        // Waits at most 5 s for the scheduler thread to end after the shutdown.
        scheduler.join(5000);
        assertFalse(scheduler.isAlive());
        // its record in the repository tells the other servers it stopped
        assertEquals(com.garrefen.object.Server.STATE_INACTIVE,
                     ((com.garrefen.object.Server)_repo.get(Type.SERVER, Util.getServerId())).getState());
    }

    @Test
    public void aStoppedServersPooledSessionsAreNotHandedOutAgain() throws Exception {
        Session s = session();
        SessionFactory.poolSession(s);
        assertSame(s, SessionFactory.getSession(s.getSubject(), SessionFactory.ADMIN_APP, SessionFactory.ADMIN_TYPE));
        Server.getServer().shutdown();
        // After shutdown the pool gives another session for the same subject, application and
        // type.
        assertNotSame(s, SessionFactory.getSession(s.getSubject(), SessionFactory.ADMIN_APP, SessionFactory.ADMIN_TYPE));
    }
}
