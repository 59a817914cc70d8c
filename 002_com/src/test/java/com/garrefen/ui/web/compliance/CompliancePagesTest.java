/*
 * Drives the compliance pages and the scan list through the web fixture and checks the HTML they
 * return. exportUsers stores a JDBC connection configuration and a data warehouse configuration
 * that exports User objects. It then empties the warehouse of Users and runs two export cycles 61
 * seconds apart, so each test that calls it must add its users first. The first two tests then
 * import a button configuration, log in, and check the found rows and the offered action fields.
 * The last test runs two tasks from the console and checks that only the scanner task's run is
 * listed.
 */
package com.garrefen.ui.web.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.ui.web.WebPagesFixture;
import com.sun.idm.exporter.ExporterUtil;
import com.sun.idm.exporter.WarehouseAdmin;
import com.sun.idm.server.exporter.DataExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Warehouse queries on the compliance pages, against the PostgreSQL
 * database named by the system properties warehouse.url, warehouse.user
 * and warehouse.password (default: database "warehouse" on localhost, user
 * and password "idm").
 */
public class CompliancePagesTest extends WebPagesFixture
{
    /**
     * Builds a GenericObject from alternating key and value arguments, so go("a", 1, "b", 2) puts
     * a→1 and b→2; each key must be a String, and an odd count fails on pairs[i + 1].
     */
    private static GenericObject go(Object... pairs)
    {
        GenericObject g = new GenericObject();
        for (int i = 0; i < pairs.length; i += 2)
            g.put((String)pairs[i], pairs[i + 1]);
        return g;
    }

    /** The warehouse configured to keep the users, and the users exported to it. */
    private Date exportUsers() throws Exception
    {
        // mkdir only returns false if the directory already exists, so repeated calls do not fail.
        new File(tmp.getRoot(), "exporter").mkdir();
        Configuration db = new Configuration();
        db.setName("Warehouse");
        db.setSubtype(ExporterUtil.DATABASE_CONNECTION_SUBTYPE);
        // The extension's keys describe a JDBC connection to PostgreSQL; the name "Warehouse" set
        // above is what writeconnection refers to below, so the two must match.
        db.setExtension(go("type", "JDBC", "dbType", "postgresql", "driver", "org.postgresql.Driver",
            "url", System.getProperty("warehouse.url", "jdbc:postgresql://localhost:5432/warehouse"),
            "login", System.getProperty("warehouse.user", "idm"),
            "passwd", System.getProperty("warehouse.password", "idm")));
        _repo.add(db, "test");
        Configuration dw = new Configuration();
        dw.setName("Data Warehouse Configuration");
        // The data warehouse configuration is given a fixed id and stored with restore, unlike the
        // connection, which is stored with add.
        RepositoryProxy.setId(dw, "#ID#Configuration:DataWarehouseConfiguration");
        List types = new ArrayList();
        // Five star fields, read as a cron expression, poll every minute; exported and queryable
        // put Users in the warehouse and make them searchable on the find page.
        types.add(go("name", "User", "exported", "true", "queryable", "true",
                     "canPoll", "true", "pollInterval", "* * * * *"));
        dw.setExtension(go("warehouseConfig", go("writeconnection", "Warehouse"), "exportedTypes", types));
        _repo.restore(dw, "test");

        LighthouseContext ctx = SessionFactory.getServerInternalContext();
        // After the exporter is stopped, exports happen only through the exportDue calls below,
        // each with an explicit time.
        DataExporter.getExporter().stop();
        // Deleting every warehoused User first keeps versions from earlier tests out of the
        // counts.
        WarehouseAdmin.deleteAll(ctx, "User", null, null);
        Date start = new Date();
        // Per the test's comment, the first call after an export only sets the next time; a second
        // call 61 seconds later, just past the one-minute interval, is due. With start at t, that
        // call runs at t + 61 s.
        DataExporter.getExporter().exportDue(ctx, start);
        Date cycle = WarehouseAdmin.adjustDate(start, 61 * 1000);
        DataExporter.getExporter().exportDue(ctx, cycle);
        // The returned time lets a caller continue cycles from it instead of from the clock.
        return cycle;
    }

    @Test
    public void warehouseFindsTheExportedUsersAndTheirHistory() throws Exception
    {
        WSUser w = new WSUser();
        w.setName("wendy");
        _repo.add(w, "test");
        // a second version: the first call after an export sets the next time, the second is due
        Date cycle = exportUsers();
        LighthouseContext ctx = SessionFactory.getServerInternalContext();
        // Steps of 61 s from cycle (cycle + 61 s, then cycle + 122 s) keep each call past the
        // one-minute interval, giving wendy the second exported version that the find page counts.
        DataExporter.getExporter().exportDue(ctx, WarehouseAdmin.adjustDate(cycle, 61 * 1000));
        DataExporter.getExporter().exportDue(ctx, WarehouseAdmin.adjustDate(cycle, 122 * 1000));
        // the buttons of the results: the product's user actions configuration
        importXml("<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n<Garrefen>\n"
                  + "<Configuration id='#ID#Configuration:UserActionsConfiguration' name='User Actions Configuration'>\n"
                  + "<Extension><Object><Attribute name='findUsersButtons'><List>\n"
                  + "<Object><Attribute name='textKey' value='UI_USER_HISTORY'/><Attribute name='commandName' value='history'/>"
                  + "<Attribute name='requiredPermission'><Object><Attribute name='objectType' value='User'/>"
                  + "<Attribute name='rights'><List><String>View</String></List></Attribute></Object></Attribute></Object>\n"
                  + "</List></Attribute></Object></Extension></Configuration>\n</Garrefen>\n");
        login();

        // name:wend works as a prefix here, so wendy is found and tester is not.
        String found = page("compliance/warehouseFind.jsp?newView=true&predefinedQuery=type:User,name:wend");
        assertTrue(found, found.contains("wendy "));
        assertFalse(found, found.contains("tester "));
        // one line per version: wendy was exported twice
        assertEquals(found, 2, found.split("wendy ").length - 1);

        // a search posted from the form
        String searched = page("compliance/warehouseFind.jsp", "command", "Recalculate",
                               "query.type", "User", "query.name", "test");
        // The posted name "test" matches tester only.
        assertTrue(searched, searched.contains("tester "));
        assertFalse(searched, searched.contains("wendy "));

        // the history of wendy: one version per export, none before the first
        String history = page("compliance/forensic.jsp?newView=true&predefinedQuery=forensicType:User,name:wendy");
        assertTrue(history, history.contains("wendy "));
        // the predefined query's forensicType is the type searched
        String roles = page("compliance/forensic.jsp?newView=true&predefinedQuery=forensicType:Role,name:wendy");
        assertFalse(roles, roles.contains("wendy "));
        // query.to of 2000-01-01 is before any export, so no version of wendy can match.
        String before = page("compliance/forensic.jsp", "command", "Recalculate",
                             "forensicType", "User", "query.name", "wendy", "query.to", "2000-01-01");
        assertFalse(before, before.contains("wendy "));
    }

    /**
     * Builds one button object; extra is inserted as raw XML before the closing tag (a permission,
     * a separator flag, or nothing), and no argument is escaped, so none may hold a single quote.
     */
    private static String action(String textKey, String command, String extra)
    {
        return "<Object><Attribute name='textKey' value='" + textKey + "'/><Attribute name='commandName' value='"
            + command + "'/>" + extra + "</Object>\n";
    }

    /**
     * Builds a requiredPermission attribute with one right on one object type, e.g.
     * permission("User", "View").
     */
    private static String permission(String type, String right)
    {
        return "<Attribute name='requiredPermission'><Object><Attribute name='objectType' value='" + type + "'/>"
            + "<Attribute name='rights'><List><String>" + right + "</String></List></Attribute></Object></Attribute>";
    }

    @Test
    public void resultsOfferTheConfiguredActionsTheAdministratorMayUse() throws Exception
    {
        WSUser w = new WSUser();
        w.setName("wendy");
        _repo.add(w, "test");
        exportUsers();
        // an action named by the system configuration's mapping; tester (Configurator) may view
        // users and task definitions but not execute access scans
        importXml("<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n<Garrefen>\n"
                  + "<TaskDefinition name='Recertify' executor='com.garrefen.report.BaseReportTask' execMode='sync'/>\n"
                  + "<Configuration name='Warehouse Actions'>\n"
                  + "<Extension><Object><Attribute name='findUsersButtons'><List>\n"
                  + action("UI_SEPARATOR", "sep", "<Attribute name='separator' value='true'/>")
                  + action("UI_USER_HISTORY", "history", permission("User", "View"))
                  + action("UI_SCAN", "scanUser", permission("AccessScan", "Execute"))
                  + action("UI_RECERTIFY", "Recertify", "")
                  + action("UI_EXPORT", "exportAll", "<Attribute name='alwaysDisplay' value='true'/>"
                           + permission("User", "List"))
                  + "</List></Attribute></Object></Extension></Configuration>\n</Garrefen>\n");
        Session s = session();
        // Pointing the system configuration's mapping at "Warehouse Actions" makes the pages use
        // that button list; the change is checked in and a fresh login follows.
        Configuration sys = (Configuration)s.checkoutObject(Type.CONFIGURATION, SystemConfiguration.REPOSITORY_NAME, null);
        ((GenericObject)sys.getExtension()).put(UserActionsConfig.USER_ACTION_CONFIG_MAPPING, "Warehouse Actions");
        s.checkinObject(sys, null);
        s.logout();
        login();

        String found = page("compliance/warehouseFind.jsp?newView=true&predefinedQuery=type:User,name:wend");
        assertTrue(found, found.contains("wendy "));
        // history needs User View, which tester has; Recertify has no permission; exportAll needs
        // User List. scanUser needs AccessScan Execute, which tester lacks, and the separator
        // yields no action field.
        assertTrue(found, found.contains("name='action.history'") && found.contains("name='action.Recertify'")
                   && found.contains("name='action.exportAll'"));
        assertFalse(found, found.contains("name='action.scanUser'"));
        assertFalse(found, found.contains("name='action.sep'"));

        // nothing found: only the action shown always is offered
        String none = page("compliance/warehouseFind.jsp", "command", "Recalculate",
                           "query.type", "User", "query.name", "nobody");
        // With no rows found, only exportAll, marked alwaysDisplay, is offered.
        assertTrue(none, none.contains("name='action.exportAll'"));
        assertFalse(none, none.contains("name='action.history'"));

        // the history page offers the same actions
        String history = page("compliance/forensic.jsp?newView=true&predefinedQuery=forensicType:User,name:wendy");
        assertTrue(history, history.contains("name='action.history'") && history.contains("name='action.exportAll'"));
        assertFalse(history, history.contains("name='action.scanUser'"));
    }

    @Test
    public void finishedRiskScanIsListedWithItsResults() throws Exception
    {
        importXml("<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n<Garrefen>\n"
                  + "<TaskDefinition id='#ID#TaskDefinition:ResourceRiskAnalysis' name='ResourceRiskAnalysis'"
                  + " executor='com.garrefen.report.BaseReportTask' execMode='sync' taskType='Scanner'/>\n"
                  + "<TaskDefinition name='UserReport' executor='com.garrefen.report.BaseReportTask' execMode='sync'/>\n"
                  + "</Garrefen>\n");
        // scan1 and report1 are the run names; only the ResourceRiskAnalysis definition has
        // taskType Scanner, so only scan1 should appear in the scan list.
        consoleScript("runTask ResourceRiskAnalysis scan1", "runTask UserReport report1");
        login();

        String list = page("reports/managescanlist.jsp");
        assertTrue(list, list.contains("scan1"));
        assertFalse(list, list.contains("report1"));
    }
}
