/*
 * Installs the connector bundle into the fixture's temporary web application, then builds a
 * resource on that connector that reads a temporary CSV directory. The single test drives accounts
 * through the adapter proxy: it lists and reads the one seeded row, creates a second account, and
 * renames the first. It checks the results both through the adapter and in the raw file text. The
 * temporary folder and the session come from ProvisioningFixture.
 */
package com.garrefen.adapter.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.object.Resource;
import com.garrefen.object.ViewMaster;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.session.Session;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.sun.idm.connector.ConnectorUtil;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/**
 * A resource on the CSV-directory connector bundle (found on the class path
 * and installed in WEB-INF/bundles).
 */
public class ConnectorAdapterTest extends ProvisioningFixture {

    /**
     * Serves three purposes: as a class-path prefix (dots turned into slashes) to find the
     * connector class, as the bundle name, and as the package of the connector class given to
     * createResource.
     */
    private static final String BUNDLE = "net.tirasa.connid.bundles.csvdir";

    /**
     * Finds the jar that holds the connector class by resolving the class as a resource. The cast
     * to JarURLConnection requires that the class is loaded from a jar, not from a directory.
     */
    private void installBundle() throws Exception {
        URL connector = getClass().getClassLoader().getResource(BUNDLE.replace('.', '/') + "/CSVDirConnector.class");
        File jar = new File(((JarURLConnection)connector.openConnection()).getJarFileURL().toURI());
        // mkdirs runs first because Files.copy does not create parent folders. Files.copy also
        // fails if the target exists, so the bundle is installed once per test.
        File bundles = new File(tmp.getRoot(), "WEB-INF/bundles");
        bundles.mkdirs();
        Files.copy(jar.toPath(), new File(bundles, jar.getName()).toPath());
    }

    @Test
    public void accountsOfACsvDirectoryAreListedCreatedAndUpdated() throws Exception {
        installBundle();
        File dir = tmp.newFolder("csv");
        // The header matches the fields and the key and password column names set on the resource
        // below; the single data row is the account the first assertions expect.
        Util.writeFile(new File(dir, "people.csv"), "ID,FIRSTNAME,PASSWORD\njdoe,John,secret\n");

        Session s = session();
        // the program's view master answers its session's locale
        s.setLocale(Locale.US);
        ViewMaster vm = new ViewMaster(s);
        // The connector class named here is the same class that installBundle located, and its jar
        // was copied into the bundles folder before this call.
        Resource res = ConnectorUtil.createResource(vm, "LOCAL", BUNDLE, "0.8.9", BUNDLE + ".CSVDirConnector");
        res.setName("People");
        res.setResourceAttributeVal("sourcePath", dir.getPath());
        // The Java escape leaves the value people\.csv, with a single backslash before the dot.
        res.setResourceAttributeVal("fileMask", "people\\.csv");
        res.setResourceAttributeVals("keyColumnNames", new Object[] {"ID"});
        res.setResourceAttributeVals("fields", new Object[] {"ID", "FIRSTNAME", "PASSWORD"});
        res.setResourceAttributeVal("passwordColumnName", "PASSWORD");
        // Every account operation below goes through this proxy; the resource's settings are fixed
        // before it is made.
        ResourceAdapter adapter = ResourceAdapterBase.getAdapterProxy(res, s);

        assertEquals(Collections.singletonList("jdoe"), adapter.listAccounts());
        assertEquals("John", adapter.getAccount("jdoe").get("FIRSTNAME"));

        // The password travels as EncryptedData; the update passes null in that position and
        // changes only the first name.
        adapter.createAccount("asmith", Collections.singletonMap("FIRSTNAME", "Ann"), new EncryptedData("pw1"));
        adapter.updateAccount("jdoe", Collections.singletonMap("FIRSTNAME", "Johnny"), null);

        // Two accounts: the seeded row plus the created one; the update must not add a row.
        assertEquals(2, adapter.listAccounts().size());
        Map ann = adapter.getAccount("asmith");
        assertEquals("Ann", ann.get("FIRSTNAME"));
        assertEquals("Johnny", adapter.getAccount("jdoe").get("FIRSTNAME"));
        // Reading the file directly shows the changes were written to disk, not only answered by
        // the adapter; the assertion message is the file text, so a failure prints it.
        String csv = new String(Files.readAllBytes(new File(dir, "people.csv").toPath()), "UTF-8");
        assertTrue(csv, csv.contains("asmith") && csv.contains("Johnny"));
    }
}
