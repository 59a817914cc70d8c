package com.garrefen.ui.web.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.AccountAttributeType;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LockInfo;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.repository.RepositoryConfiguration;
import com.garrefen.repository.ServerRepository;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.Util;
import com.garrefen.view.ProductRegistrator;
import com.garrefen.view.RegistrationViewer;
import com.garrefen.view.RemedyTemplateViewer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Configure / Import File: an XML file posted to configure/fileimport.jsp
 * (a multipart upload) is imported into the repository. Configure /
 * Remedy templates: a template made on configure/remedytemplate.jsp is
 * listed and deleted on configure/remedytemplatelist.jsp; Configure /
 * Registration registers the installation with the maker's service (a
 * stand-in on localhost); the password plugin's LDIF is made for download.
 * Configure / Repository: the repository's settings are shown and stored.
 * Configure / Servers lists the running server. The schema map page edits
 * a resource's account attribute types.
 */
public class ImportFormTest extends WebPagesFixture
{
    /**
     * Logs in as the login page does, pooling the session: a session
     * pooled by an earlier test belongs to a server that has stopped.
     */
    @Override
    protected void login() throws Exception
    {
        LoginHelper.poolSession(session(), _sim.getSession(), null);
    }

    static final String BOUNDARY = "----formBoundary";

    static byte[] multipart(String fileName, String content) throws Exception
    {
        StringBuffer b = new StringBuffer();
        b.append("--").append(BOUNDARY).append("\r\n");
        b.append("Content-Disposition: form-data; name=\"command\"\r\n\r\nImport\r\n");
        b.append("--").append(BOUNDARY).append("\r\n");
        b.append("Content-Disposition: form-data; name=\"importFile\"; filename=\"").append(fileName).append("\"\r\n");
        b.append("Content-Type: text/xml\r\n\r\n").append(content).append("\r\n");
        b.append("--").append(BOUNDARY).append("--\r\n");
        return b.toString().getBytes("UTF-8");
    }

    String importFile(String content) throws Exception
    {
        _sim.resetRequest();
        _sim.getRequest().setRequestURI("/configure/fileimport.jsp");
        _sim.getRequest().setMethod("POST");
        _sim.getRequest().setContent("multipart/form-data; boundary=" + BOUNDARY, multipart("objects.xml", content));
        _servlet.service(_sim.getRequest(), _sim.getResponse());
        return _sim.getResponse().getContent();
    }

    @Test
    public void importsThePostedFile() throws Exception
    {
        assertNull(_repo.getIfExists(Type.CONFIGURATION, "Web Import"));
        String xml = "<?xml version='1.0' encoding='UTF-8'?>\n"
            + "<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
            + "<Garrefen><Configuration name='Web Import'/></Garrefen>\n";
        // a file larger than the maximum post file size is refused
        GarrefenProperties.setProperty(GarrefenProperties.MAX_POST_FILE_SIZE_PROPERTY, "100");
        String html;
        try {
            html = importFile(xml);
        }
        finally {
            GarrefenProperties.setProperty(GarrefenProperties.MAX_POST_FILE_SIZE_PROPERTY, null);
        }
        assertTrue(html, html.contains("Exceeds Maximum Post File Size"));
        assertNull(_repo.getIfExists(Type.CONFIGURATION, "Web Import"));
        html = importFile(xml);
        assertNotNull(html, _repo.getIfExists(Type.CONFIGURATION, "Web Import"));
    }

    @Test
    public void remedyTemplatesRegistrationAndPluginLdif() throws Exception
    {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/adminforms.xml");
        String html = page("configure/remedytemplate.jsp?newView=true");
        assertTrue(html, html.contains("name='schema'"));
        assertEquals("redirect:/configure/remedytemplatelist.jsp",
                     page("configure/remedytemplate.jsp", "command", "Save", "name", "Outage",
                          "schema", "HPD:HelpDesk", "fields.Summary", "Server down"));
        Configuration c = (Configuration)_repo.getIfExists(Type.CONFIGURATION, "Outage");
        assertEquals(RemedyTemplateViewer.CONFIG_TYPE, c.getConfigurationType());
        GenericObject template = (GenericObject)c.getExtension();
        assertEquals("HPD:HelpDesk", template.getString("schema"));
        assertEquals("Server down", template.getString("fields.Summary"));

        // listed by id, linked to its page, and deleted with the list's Delete button
        html = page("configure/remedytemplatelist.jsp");
        String select = checkbox(html, "select");
        assertEquals(c.getId(), select);
        assertTrue(html, html.contains(">Outage</a>"));
        assertTrue(page("configure/remedytemplate.jsp?newView=true&id=" + java.net.URLEncoder.encode(select, "UTF-8"))
                   .contains("Server down"));
        page("configure/remedytemplatelist.jsp", "Delete", "Delete", "select", select);
        assertNull(_repo.getIfExists(Type.CONFIGURATION, "Outage"));

        // the registration, posted to a stand-in of the maker's service
        List forms = Collections.synchronizedList(new ArrayList());
        HttpServer service = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        service.createContext("/register", exchange -> {
            forms.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        service.start();
        try {
            String url = "http://localhost:" + service.getAddress().getPort() + "/register";
            page("configure/registration.jsp?newView=true");
            assertEquals("redirect:/" + RegistrationViewer.NEXT_URL,
                         page("configure/registration.jsp", "command", "Save", "serviceURL", url));
        }
        finally {
            service.stop(0);
        }
        assertEquals(1, forms.size());
        assertTrue((String)forms.get(0), ((String)forms.get(0)).contains("instanceURN=urn%3Auuid%3A"));
        assertNotNull(new ProductRegistrator().getRegistered());

        // the LDIF of the directory's password capture plugin
        _sim.resetRequest();
        _sim.getRequest().setMethod("POST");
        Map params = new HashMap();
        params.put("resourceName", new String[] { "Directory" });
        params.put("osType", new String[] { "UNIX" });
        params.put("syncEnabled", new String[] { "/opt/idm/lib" });
        params.put("key", new String[] { "a2V5" });
        params.put("iv", new String[] { "aXY=" });
        params.put("objectClasses", new String[] { "person,inetOrgPerson" });
        _sim.getRequest().setParameters(params);
        new PluginLDIFDownloadServlet().service(_sim.getRequest(), _sim.getResponse());
        String ldif = _sim.getResponse().getContent();
        assertTrue(ldif, ldif.contains("nsslapd-pluginPath: /opt/idm/lib/idm-plugin.so"));
        assertTrue(ldif, ldif.contains("idm-objectclass: inetOrgPerson"));
    }

    @Test
    public void serverListShowsTheRunningServer() throws Exception
    {
        // the server started with the repository recorded itself as active
        String html = page("configure/serverlist.jsp");
        assertTrue(html, html.contains("<span>" + Util.getServerId() + "</span></td><td><span>"
                                       + "Active</span>"));
    }

    @Test
    public void repositorySettings() throws Exception
    {
        String html = page("configure/repository.jsp");
        assertTrue(html, html.contains("name='lockTimeoutNumber'"));
        html = page("configure/repository.jsp", "command", "Save",
                    "lockTimeoutNumber", "2", "lockTimeoutUnit", "UI_DURATION_UNIT_HOURS",
                    "blockRowsGet", "500", "maxXmlLength", "none", "maxInList", "50");
        assertTrue(html, html.contains("500"));
        RepositoryConfiguration config = _repo.getConfiguration();
        assertEquals(2 * 60 * 60 * 1000L, config.getLockTimeout());
        assertEquals(500, config.getSetting("blockRowsGet"));
        assertEquals(50, config.getSetting("maxInList"));
        // a value that is no number leaves the setting as it was
        assertEquals(RepositoryConfiguration.getDefault("maxXmlLength"), config.getSetting("maxXmlLength"));

        // the next lock runs for the stored time-out
        long before = System.currentTimeMillis();
        LockInfo lock = _repo.lock(Type.USER, "tester", "tester");
        assertTrue(lock.getTimeoutTime() - before >= 2 * 60 * 60 * 1000L);
        _repo.unlock(Type.USER, "tester", "tester");

        // a unit the page does not know leaves the time-out as it was
        page("configure/repository.jsp", "command", "Save",
             "lockTimeoutNumber", "3", "lockTimeoutUnit", "UI_DURATION_UNIT_DAYS");
        assertEquals(2 * 60 * 60 * 1000L, _repo.getConfiguration().getLockTimeout());

        // the repository settings are kept in the store
        ServerRepository.close();
        assertEquals(500, ServerRepository.getRepository().getConfiguration().getSetting("blockRowsGet"));
    }

    @Test
    public void schemaMapEditsTheResourcesAttributeTypes() throws Exception
    {
        // one row per type, sorted by name: email is the first
        String html = page("configure/schemaMap.jsp?id=Accounts");
        Matcher m = Pattern.compile("name='attr0_7' value='([0-9]+)'").matcher(html);
        assertTrue(html, m.find() && html.contains("name='attr3_4' value='lastname'"));
        String emailId = m.group(1);

        // two rows stay: email, kept under its id, now auditable, and firstname
        html = page("configure/schemaMap.jsp", "command", "Save", "id", "Accounts",
                    "attr0_1", "0", "attr0_2", "email", "attr0_3", "string", "attr0_4", "mail",
                    "attr0_6", "true", "attr0_7", emailId,
                    "attr1_1", "1", "attr1_2", "firstname", "attr1_3", "string", "attr1_4", "givenName");
        assertTrue(html, html.contains("name='attr0_4' value='mail'"));
        Resource stored = (Resource)_repo.getIfExists(Type.RESOURCE, "Accounts");
        assertEquals(2, stored.getAccountAttributeTypes().length);
        AccountAttributeType email = stored.getAccountAttributeType(Integer.parseInt(emailId));
        assertEquals("mail", email.getMapName());
        assertTrue(email.isAuditable());

        // a row without a map name is an error: nothing is stored and the lock is given back
        html = page("configure/schemaMap.jsp", "command", "Save", "id", "Accounts",
                    "attr0_1", "0", "attr0_2", "email", "attr0_3", "string", "attr0_4", "");
        assertTrue(html, html.contains("<ul class='errors'>"));
        assertEquals(2, ((Resource)_repo.getIfExists(Type.RESOURCE, "Accounts")).getAccountAttributeTypes().length);
        assertNull(_repo.getLockInfo(Type.RESOURCE, "Accounts"));
    }
}
