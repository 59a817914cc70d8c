package com.garrefen.rpc;

import static org.junit.Assert.fail;

import com.garrefen.ui.editor.lighthouse.ConnectionInfo;
import com.garrefen.ui.editor.lighthouse.Credentials;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Assume;
import org.junit.Ignore;
import org.junit.Test;

/**
 * The editor's SOAP connection to the session service that RemoteSessionServiceTest deploys: the
 * login refuses a wrong password. Runs on a display (Xvfb on a server), since the login shows its
 * progress.
 */
public class EditorSoapLoginTest extends RemoteSessionServiceTest {

    @Override
    @Test
    @Ignore("runs in RemoteSessionServiceTest")
    public void remoteSessionLogsInReadsAndWritesObjects() {
    }

    @After
    public void closeConnections() {
        Lighthouse.shutdown();
    }

    @Test(timeout = 120000)
    public void aSoapLoginChecksThePassword() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        ConnectionInfo soap = new ConnectionInfo.SOAPConnectionInfo(url());

        Lighthouse.testConnection(null, new Credentials("tester", new EncryptedData("test-secret")), soap);

        try {
            Lighthouse.testConnection(null, new Credentials("tester", new EncryptedData("wrong")), soap);
            fail("a wrong password was accepted");
        }
        catch (GarrefenException expected) {
        }
    }
}
