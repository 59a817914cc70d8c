package com.garrefen.ui.web.resources.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.session.Session;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The database-table resource wizard's helpers on the local PostgreSQL
 * database (warehouse, user idm): the tables to pick from, the columns of
 * the table picked and the check that the table can be read, with the
 * connection options the wizard's pages collect.
 */
public class DBTableUtilTest
{
    Map _options;

    @Before
    public void options() throws Exception
    {
        _options = new HashMap();
        _options.put("JDBC Driver", "org.postgresql.Driver");
        _options.put("JDBC URL Template", "jdbc:postgresql://%h:%p/%d");
        _options.put("Host", "localhost");
        _options.put("Port", "5432");
        _options.put("Database", "warehouse");
        _options.put("User", "idm");
        _options.put("Password", "idm");
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/warehouse", "idm", "idm")) {
            // the database is there
        }
        catch (Exception e) {
            Assume.assumeNoException("no local PostgreSQL", e);
        }
    }

    /** A session that only knows its locale, for the messages. */
    static Session session()
    {
        return (Session)Proxy.newProxyInstance(Session.class.getClassLoader(), new Class[] { Session.class },
            (proxy, m, args) -> "getLocale".equals(m.getName()) ? Locale.getDefault() : null);
    }

    @Test
    public void wizardListsTablesAndTheColumnsOfOne() throws Exception
    {
        Map tables = DBTableUtil.getTableData(_options);
        List plain = (List)tables.get("TABLE");
        assertNotNull(tables.toString(), plain);
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/warehouse", "idm", "idm");
             ResultSet rs = c.createStatement().executeQuery("select tablename from pg_tables where schemaname = 'public'")) {
            while (rs.next())
                assertTrue(plain.toString(), plain.contains(rs.getString(1)));
        }

        _options.put("Table", "pg_database");
        List columns = DBTableUtil.getTableColumns(_options);
        assertTrue(String.valueOf(columns), columns.contains("datname"));
        assertNull(DBTableUtil.checkAccess(session(), _options));

        // a table that cannot be read is reported
        _options.put("Table", "no_such_table");
        assertNotNull(DBTableUtil.checkAccess(session(), _options));
    }

    @Test
    public void incompleteOptionsConnectToNothing() throws Exception
    {
        _options.remove("User");
        assertNull(DBTableUtil.getTableData(_options));
        _options.put("Table", "pg_database");
        assertNull(DBTableUtil.getTableColumns(_options));

        // the URL template gets host, port and database
        assertEquals("jdbc:mysql://db.example:3306/hr",
                     DBTypes.substituteUrl(DBTypes.getUrlTemplate("mysql"), "db.example", DBTypes.getDefaultPort("MySQL"), "hr"));
    }
}
