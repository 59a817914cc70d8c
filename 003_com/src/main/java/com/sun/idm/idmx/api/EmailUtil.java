package com.sun.idm.idmx.api;

import com.garrefen.object.EmailTemplate;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.VariableExpander;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;

/**
 * Sends e-mail built from an EmailTemplate kept in the repository.
 */
public class EmailUtil {

    public static final String code_id = "$Id: EmailUtil.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.sun.idm.idmx.api.EmailUtil";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private EmailUtil() {
    }

    /**
     * Sends the named template to the address: $(name) references in the
     * subject, body and SMTP settings are replaced by the variables, and the
     * message goes out through the template's SMTP host.
     *
     * @param context context the template is read with
     * @param request the request on whose behalf the mail is sent
     * @param address recipient, replaces the template's "to" address
     * @param templateName name of the EmailTemplate object
     * @param variables values for the template's variable references
     */
    public static void sendEmailToAddress(LighthouseContext context,
                                          HttpServletRequest request,
                                          String address,
                                          String templateName,
                                          Map variables)
        throws GarrefenException {

        final String METHOD = "sendEmailToAddress";
        TRACE.entry1(METHOD, templateName);

        EmailTemplate template = (EmailTemplate) context.getObject(Type.EMAIL_TEMPLATE, templateName);

        Map values = (variables != null) ? variables : new HashMap();

        Properties props = new Properties();
        props.put("mail.smtp.host", expand(template.getSmtpHost(), values, "localhost"));
        props.put("mail.smtp.port", expand(template.getPort(), values, "25"));
        boolean auth = "true".equalsIgnoreCase(template.getAuthEnabled());
        props.put("mail.smtp.auth", Boolean.toString(auth));
        if ("true".equalsIgnoreCase(template.getSSLEnabled())) {
            props.put("mail.smtp.ssl.enable", "true");
        }

        try {
            Session session = Session.getInstance(props);
            MimeMessage message = new MimeMessage(session);
            String from = expand(template.getFrom(), values, null);
            if (from != null) {
                message.setFrom(new InternetAddress(from));
            }
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(address));
            String cc = expand(template.getCC(), values, null);
            if (cc != null) {
                message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
            }
            message.setSubject(expand(template.getSubject(), values, ""), "UTF-8");
            String mimeType = template.getEffectiveMimeType();
            message.setContent(expand(template.getBody(), values, ""),
                               ((mimeType != null) ? mimeType : "text/plain") + "; charset=UTF-8");
            message.saveChanges();

            if (auth) {
                Transport transport = session.getTransport("smtp");
                transport.connect(template.getUserId(), template.getPassword());
                try {
                    transport.sendMessage(message, message.getAllRecipients());
                }
                finally {
                    transport.close();
                }
            }
            else {
                Transport.send(message);
            }
        }
        catch (MessagingException e) {
            TRACE.caught1(METHOD, e);
            throw new GarrefenException(e);
        }
        TRACE.exit1(METHOD);
    }

    private static String expand(String text, Map values, String dflt) throws GarrefenException {
        String expanded = VariableExpander.expand(text, values);
        return (expanded == null || expanded.trim().length() == 0) ? dflt : expanded;
    }
}
