package com.garrefen.notification;

import com.garrefen.object.EmailTemplate;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.VariableExpander;
import com.sun.idm.idmx.api.EmailUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Sends the server's e-mail notifications from EmailTemplates. For tests
 * a session can send them all to one address instead (setTestNotifier),
 * or write them to a file and send none (setTestFile).
 */
public class Notifier {

    public static final String code_id =
        "$Id: Notifier.java,v 1.1 2026/12/17 devuser Exp $";

    private static String _testNotifier;
    private static String _testFile;

    private Notifier() {
    }

    /** Address that gets every notification instead; null: the real ones. */
    public static synchronized void setTestNotifier(String address) {
        _testNotifier = address;
    }

    /** File notifications are appended to instead of being sent; null: send. */
    public static synchronized void setTestFile(String path) {
        _testFile = path;
    }

    /**
     * Sends the named template to an address; $(name) references are
     * replaced by the variables.
     */
    public static void notify(LighthouseContext context, String templateName, String address, Map variables)
        throws GarrefenException {
        String testFile;
        String testNotifier;
        synchronized (Notifier.class) {
            testFile = _testFile;
            testNotifier = _testNotifier;
        }
        if (testFile != null) {
            EmailTemplate t = (EmailTemplate)context.getObject(Type.EMAIL_TEMPLATE, templateName);
            try (Writer w = new FileWriter(testFile, true)) {
                w.write("To: " + address + "\n");
                w.write("Subject: " + VariableExpander.expand(t.getSubject(), variables) + "\n\n");
                w.write(VariableExpander.expand(t.getBody(), variables) + "\n\n");
            } catch (IOException e) {
                throw new GarrefenException("Cannot write " + testFile + ": " + e);
            }
            return;
        }
        EmailUtil.sendEmailToAddress(context, null, (testNotifier != null) ? testNotifier : address,
                                     templateName, variables);
    }
}
