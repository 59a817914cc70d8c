/*
 * Tests of the exporter's polled export schedule, of connection URL templates and of model schema
 * loading. Each schedule test stops the shared exporter, calls configure to store a database
 * connection and a warehouse configuration whose one exported type, "Resource", carries the poll
 * interval under test, and then takes the exporter again. It then calls exportDue at chosen
 * instants and checks the count returned: zero when nothing is due, a positive count when an
 * export ran. Tests that cause an export delete the Resource rows at the end.
 */
package com.sun.idm.server.exporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.QueryResult;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.Type;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Util;
import com.sun.idm.exporter.ExporterUtil;
import com.sun.idm.exporter.ModelSchema;
import com.sun.idm.exporter.QueryInterface;
import com.sun.idm.exporter.WarehouseAdmin;
import com.sun.idm.util.DatabaseConnectionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Exports to the PostgreSQL database named by the system properties
 * warehouse.url, warehouse.user and warehouse.password (default: database
 * "warehouse" on localhost, user and password "idm").
 */
public class DataExporterTest extends ProvisioningFixture {

    /**
     * Builds a GenericObject from alternating keys and values, e.g. go("a", 1, "b", 2) gives a=1
     * and b=2. An odd number of arguments fails on pairs[i + 1], and a key that is not a String
     * fails the cast.
     */
    private static GenericObject go(Object... pairs) {
        GenericObject g = new GenericObject();
        for (int i = 0; i < pairs.length; i += 2)
            g.put((String)pairs[i], pairs[i + 1]);
        return g;
    }

    /**
     * Writes the two configurations every schedule test depends on; pollInterval is a five-field
     * minute, hour, day, month, weekday expression.
     */
    private void configure(String pollInterval) throws Exception {
        // The directory may already exist; mkdir's result is ignored.
        new File(tmp.getRoot(), "exporter").mkdir();

        // Connection settings; the url, login and password can be overridden by system properties.
        Configuration db = new Configuration();
        db.setName("Warehouse");
        db.setSubtype(ExporterUtil.DATABASE_CONNECTION_SUBTYPE);
        db.setExtension(go("type", "JDBC", "dbType", "postgresql", "driver", "org.postgresql.Driver",
            "url", System.getProperty("warehouse.url", "jdbc:postgresql://localhost:5432/warehouse"),
            "login", System.getProperty("warehouse.user", "idm"),
            "passwd", System.getProperty("warehouse.password", "idm")));
        _repo.add(db, "test");

        // The warehouse configuration is stored under the fixed ModelInformation.CONFIGURATION_ID
        // with restore, not add.
        Configuration dw = new Configuration();
        dw.setName("Data Warehouse Configuration");
        RepositoryProxy.setId(dw, ModelInformation.CONFIGURATION_ID);
        // Resource is the only exported type, so every count exportDue returns is a count of
        // Resource objects.
        List types = new ArrayList();
        types.add(go("name", "Resource", "exported", "true", "queryable", "true",
                     "canPoll", "true", "pollInterval", pollInterval));
        // writeconnection names "Warehouse", the connection stored above; the two names must
        // match.
        dw.setExtension(go("warehouseConfig", go("writeconnection", "Warehouse"), "exportedTypes", types));
        _repo.restore(dw, "test");
    }

    @Test
    public void exportsTheResourcesWhenDueThenDeletesThem() throws Exception {
        LighthouseContext ctx = SessionFactory.getServerInternalContext();
        // the server's own export thread would share the schedules this test times
        DataExporter.getExporter().stop();
        // Every field is "*", so each minute boundary is a fire time.
        configure("* * * * *");
        // Counts the repository's resources with an empty options map; this is the number a full
        // export must return and write.
        int resources = 0;
        for (QueryResult qr = ctx.listObjects(Type.RESOURCE, new HashMap()); qr.hasNext(); qr.next())
            resources++;
        // resourceRows reads the Resource table over the same write connection the exporter uses.
        Map<String, String> connection =
            ExporterUtil.getWarehouseConnectionInfo(ctx, ExporterUtil.WRITE_DATABASE_CONNECTION);
        QueryInterface resourceRows = DataExporter.getExporterFactory().getInterface("Resource", connection);
        // Clears rows left by earlier runs so the counts below start at zero.
        WarehouseAdmin.deleteAll(ctx, "Resource", null, null);

        DataExporter exporter = DataExporter.getExporter();
        assertTrue(exporter.getExportedTypes().containsKey("Resource"));
        // a start on a minute's second 0 is itself a fire time, so it is waited out
        while (Calendar.getInstance().get(Calendar.SECOND) == 0)
            Thread.sleep(100);
        Date start = new Date();
        // the schedule starts now: nothing is due before the next minute
        assertEquals(0, exporter.exportDue(ctx, start));
        // start plus 61 seconds always passes the next minute boundary, e.g. 10:15:20 becomes
        // 10:16:21, past 10:16:00, so one export of every resource is due.
        Date cycle = WarehouseAdmin.adjustDate(start, 61 * 1000);
        assertEquals(resources, exporter.exportDue(ctx, cycle));
        assertEquals(resources, resourceRows.count(null, null));
        assertTrue(resourceRows.listIds(null, null).hasNext());

        // Rows were exported at or after start, so a delete limited to effective dates before
        // start removes none, while the unconditioned delete after it removes them all.
        List<AttributeCondition> older = Collections.singletonList(
            new AttributeCondition("effectiveDate", AttributeCondition.Operator.LT, start));
        assertEquals(0, WarehouseAdmin.deleteAll(ctx, "Resource", older, null));
        assertEquals(resources, WarehouseAdmin.deleteAll(ctx, "Resource", null, null));
        assertEquals(0, resourceRows.count(null, null));
    }

    @Test
    public void pollIntervalsComeDueAtEachValueTheyList() throws Exception {
        LighthouseContext ctx = SessionFactory.getServerInternalContext();
        DataExporter.getExporter().stop();
        // a step counted from its start, then a value after it
        configure("5/20,30 * * * *");
        DataExporter exporter = DataExporter.getExporter();
        // Only minute and second are reset, so the hour is the current one.
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        Date start = hour.getTime();
        assertEquals(0, exporter.exportDue(ctx, WarehouseAdmin.adjustDate(start, 4 * 60 * 1000)));
        assertTrue(exporter.exportDue(ctx, WarehouseAdmin.adjustDate(start, 5 * 60 * 1000 + 30 * 1000)) > 0);
        assertEquals(0, exporter.exportDue(ctx, WarehouseAdmin.adjustDate(start, 29 * 60 * 1000)));
        assertTrue(exporter.exportDue(ctx, WarehouseAdmin.adjustDate(start, 30 * 60 * 1000 + 30 * 1000)) > 0);
        WarehouseAdmin.deleteAll(ctx, "Resource", null, null);
    }

    @Test
    public void aPollIntervalWithNoActiveMinuteLeavesTheExportRunning() throws Exception {
        LighthouseContext ctx = SessionFactory.getServerInternalContext();
        DataExporter.getExporter().stop();
        // the step starts past minute 59
        configure("70/5 * * * *");
        assertEquals(0, DataExporter.getExporter().exportDue(ctx, new Date(30 * 1000)));
    }

    @Test
    public void aRestrictedMonthComesDueOnItsFirstDay() throws Exception {
        LighthouseContext ctx = SessionFactory.getServerInternalContext();
        DataExporter.getExporter().stop();
        // Minute 0, hour 0, month 3; the expression counts months from 1, while Calendar.MARCH is
        // 2.
        configure("0 0 * 3 *");
        DataExporter exporter = DataExporter.getExporter();
        Calendar day = Calendar.getInstance();
        // clear zeroes every field, including milliseconds, so each instant below is exact.
        day.clear();
        day.set(2027, Calendar.JANUARY, 15, 10, 15);
        assertEquals(0, exporter.exportDue(ctx, day.getTime()));
        // Thirty seconds after midnight on March 1 is the first fire time of the restricted month;
        // January 15 is not in it.
        day.set(2027, Calendar.MARCH, 1, 0, 0, 30);
        assertTrue(exporter.exportDue(ctx, day.getTime()) > 0);
        WarehouseAdmin.deleteAll(ctx, "Resource", null, null);
    }

    @Test
    public void aRestrictedDayComesDueAtItsFirstHour() throws Exception {
        LighthouseContext ctx = SessionFactory.getServerInternalContext();
        DataExporter.getExporter().stop();
        // Minute 0 of hours 8 and 20 on day 15 only: January 10 finds nothing, and 08:00:30 on the
        // 15th is just past the first fire time.
        configure("0 8,20 15 * *");
        DataExporter exporter = DataExporter.getExporter();
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2027, Calendar.JANUARY, 10, 10, 15);
        assertEquals(0, exporter.exportDue(ctx, day.getTime()));
        day.set(2027, Calendar.JANUARY, 15, 8, 0, 30);
        assertTrue(exporter.exportDue(ctx, day.getTime()) > 0);
        WarehouseAdmin.deleteAll(ctx, "Resource", null, null);
    }

    @Test(expected = GarrefenException.class)
    public void aStepRangePastTheFieldIsAnInvalidPollInterval() throws Exception {
        DataExporter.getExporter().stop();
        // The range end 60 lies past the minute field's 0 to 59, so exportDue must throw
        // GarrefenException.
        configure("0-60/5 * * * *");
        DataExporter.getExporter().exportDue(SessionFactory.getServerInternalContext(), new Date());
    }

    @Test
    public void connectionUrlTemplatesTakeValuesAsTheyAreAndMayLackAPort() throws Exception {
        GenericObject conn = go("type", "JDBC", "url", "jdbc:postgresql://%h:%p/%d",
                                "host", "db1", "port", "5432", "database", "dw$1");
        assertEquals("jdbc:postgresql://db1:5432/dw$1",
                     DatabaseConnectionInfo.getDatabaseConnectionInfo(conn).getUrl());
        // Without a port, %p becomes empty, leaving "db1:" followed by "/".
        conn.remove("port");
        assertEquals("jdbc:postgresql://db1:/dw$1",
                     DatabaseConnectionInfo.getDatabaseConnectionInfo(conn).getUrl());
    }

    @Test
    public void emptyDescriptionsKeepTheModelAndItsFields() throws Exception {
        File f = tmp.newFile("model-export.xml");
        Util.writeFile(f, "<models><model name='Resource' idmClass='com.garrefen.object.Resource'><description/>"
            + "<field name='id'/><field name='type'><description></description></field></model></models>");
        ModelSchema.initialize(f.getPath());
        try {
            ModelSchema schema = ModelSchema.getSchema("Resource");
            assertNotNull(schema);
            assertNotNull(schema.getField("type"));
        } finally {
            // The schema is loaded through a static initialize call, so initialize(null) runs in
            // finally even when an assertion fails.
            ModelSchema.initialize(null);
        }
    }
}
