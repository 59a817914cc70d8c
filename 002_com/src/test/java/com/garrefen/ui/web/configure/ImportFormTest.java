package com.garrefen.ui.web.configure;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garrefen.object.Type;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import org.junit.Test;

/**
 * Configure / Import File: an XML file posted to configure/fileimport.jsp
 * (a multipart upload) is imported into the repository.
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

    @Test
    public void importsThePostedFile() throws Exception
    {
        assertNull(_repo.getIfExists(Type.CONFIGURATION, "Web Import"));
        _sim.resetRequest();
        _sim.getRequest().setRequestURI("/configure/fileimport.jsp");
        _sim.getRequest().setMethod("POST");
        _sim.getRequest().setContent("multipart/form-data; boundary=" + BOUNDARY,
            multipart("objects.xml", "<?xml version='1.0' encoding='UTF-8'?>\n"
                      + "<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
                      + "<Garrefen><Configuration name='Web Import'/></Garrefen>\n"));
        _servlet.service(_sim.getRequest(), _sim.getResponse());
        assertNotNull(_sim.getResponse().getContent(), _repo.getIfExists(Type.CONFIGURATION, "Web Import"));
    }
}
