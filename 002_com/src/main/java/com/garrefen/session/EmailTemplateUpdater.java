/*
 * Applies upgrade-time edits to email template objects, each driven by its own entry in the args
 * map given to process. Every edit follows one cycle: check a template out of the session, change
 * fields, then check it back in, or unlock it when nothing changes or the check-in fails.
 * processTemplateToUpdate fills in display names and replaces still-default subjects from a
 * per-template attribute map. The two default-value steps rewrite SMTP host and SMTP
 * authentication fields across listed templates, and the last step swaps one text reference inside
 * a subject or body. Progress and errors go only to standard output.
 */
package com.garrefen.session;

import com.garrefen.exception.ItemNotFound;
import com.garrefen.object.EmailTemplate;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ImportCommand which performs upgrade specific actions for EmailTemplate objects
 */
public class EmailTemplateUpdater implements ImportCommand
{

    public static final String code_id = "$Id: EmailTemplateUpdater.java,v 1.11 2008/11/05 21:56:55 kd229373 Exp $";

    /**
     * Set from the "emailTemplatesToUpdate" entry on each processTemplateToUpdate call, keyed by
     * template id with a map of attribute values per template; it is replaced every call and is
     * null when the key is absent.
     */
    private Map _templatesToUpdate = null;


    //process updateDefaultSmtpHost command
    
    //Default smtp host values
    static final String NEW_DFLSMTPHOST = "$(smtpHost)";
    /**
     * Matched with equals, so only a host that is exactly this string, case included, is
     * rewritten; a template already holding NEW_DFLSMTPHOST fails the same test and is skipped, so
     * the step can run again without touching it.
     */
    static final String OLD_DFLSMTPHOST = "mail.example.com";
    static final String UPDLFSMTPHOST_CMD = "updateDefaultSmtpHost";
    
    //process updateDefaultSmtpAuth command
    static final String UPDSMTPAUTH_CMD = "updateDefaultSmtpAuth";
    
    /**
     * These five values are written to every listed template with no check of what it holds, so
     * running the step again overwrites any values set since the last run.
     */
    static final String NEW_AUTH_ENABLED = "$(authEnabled)";
    static final String NEW_USERID = "$(userId)";
    static final String NEW_PASSWORD = "$(password)";
    static final String NEW_SSL = "$(ssl)";
    static final String NEW_IGNORE_CERT = "$(ignoreCert)";
    
    // updateSubjectBody command processing
    static final String UPSUBBDYREF_CMD = "updateSubjectBody";
    // attribute in XML arg map
    static final String TEMPLATEID = "templateId";
    /**
     * Keys read from each map in the updateSubjectBody list: MODIFY selects subject or body,
     * compared ignoring case, ORIGINAL is the text to find and NEW is its replacement.
     */
    static final String MODIFY = "modify";
    static final String SUBJECT = "subject";
    static final String BODY = "body";
    static final String ORIGINAL = "origRef";
    static final String NEW = "newRef";

    /**
     * Runs the four upgrade steps in a fixed order. Each step acts only when its own key is in
     * args, so a missing key leaves that step idle. A GarrefenException escaping one step skips the
     * steps after it.
     */
    public void process(ImporterContext ctx, Map args)
        throws GarrefenException
    {
        
        processTemplateToUpdate(ctx, args);
        processUpdateDefaultSmtpHost(ctx, args);
        processUpdateDefaultSmtpAuth(ctx, args);
        processUpdateSubjectOrBodyReferences(ctx, args);
        
    }
    
    public void processTemplateToUpdate(ImporterContext ctx, Map args)
        throws GarrefenException 
    {
        Session session = null;
        _templatesToUpdate = (Map) args.get("emailTemplatesToUpdate");
        if (_templatesToUpdate != null)
        {
            Set templateSet = _templatesToUpdate.entrySet();
            if (templateSet != null)
            {
                Iterator templateIter = templateSet.iterator();
                while (templateIter.hasNext())
                {
                    Map.Entry templateEntry = (Map.Entry) templateIter.next();
                    if (templateEntry != null)
                    {
                        String templateId = (String) templateEntry.getKey();

                        // Fetched once, on the first non-null entry, and reused for the rest; an
                        // empty map never asks the context for a session.
                        if (session == null)
                        {
                            session = ctx.getSession();
                        }
                        EmailTemplate template = null;
                        try
                        {
                            // Checkout locks the template; when it fails, the message is printed
                            // and the loop moves on, with nothing to unlock.
                            template = (EmailTemplate) session.checkoutObject(Type.EMAIL_TEMPLATE, templateId);
                        }
                        catch (GarrefenException e)
                        {
                            System.out.println(e.getMessage());
                            continue;
                        }
                        if (template != null)
                        {
                            // Only the keys "name", "displayName", "subject" and "defaultSubject"
                            // are read from this map. When it is null no field changes, but the
                            // template is still checked in below.
                            Map templateAttrMap = (Map) templateEntry.getValue();
                            if (templateAttrMap != null)
                            {
                                String templateName = template.getName();
                                String expectedName = (String) templateAttrMap.get("name");
                                
                                // Do we have a displayName still?
                                String dName = template.getDisplayName();
                                // An empty display name counts the same as null, so both are
                                // filled in and neither is preserved.
                                boolean nullDisplayName = ((dName == null) || (dName.length() == 0));
                                
                                // If names match, update only displayName and subject!
                                if (templateName.equals(expectedName))
                                {
                                    Set templateAttrSet = templateAttrMap.entrySet();
                                    if (templateAttrSet != null)
                                    {
                                        Iterator templateAttrIter = templateAttrSet.iterator();
                                        while (templateAttrIter.hasNext())
                                        {
                                            Map.Entry attrEntry = (Map.Entry) templateAttrIter.next();
                                            if (attrEntry != null)
                                            {
                                                String attrName = (String) attrEntry.getKey();
                                                if (attrName.equals("displayName"))
                                                {
                                                    String attrVal = (String) attrEntry.getValue();
                                                    // A display name that is already non-empty is never
                                                    // overwritten from the attribute map.
                                                    if ((attrVal != null) && (nullDisplayName)) {
                                                        template.setDisplayName(attrVal);
                                                        System.out.println("Updated object " + templateId + ":" + templateName);
                                                    }
                                                } else if (attrName.equals("subject"))
                                                {
                                                    String sub = template.getSubject();
                                                    String defaultSub = (String) templateAttrMap.get("defaultSubject");
                                                    
                                                    String attrVal = (String) attrEntry.getValue();
                                                    // The subject is replaced only while it still equals
                                                    // defaultSubject exactly; a subject "Welcome" with
                                                    // defaultSubject "Welcome" takes the new value,
                                                    // while "Hello" is left as it is.
                                                    if ((sub != null) && (defaultSub != null) && 
                                                        (sub.compareTo(defaultSub) == 0)) {
                                                        template.setSubject(attrVal);    
                                                        System.out.println("Updated object " + templateId + ":" + templateName);
                                                    }
                                                }                                                    
                                            }
                                        }
                                    }
                                } else
                                {
                                    // If not already set, set the displayName to be the top-level name 
                                    if (nullDisplayName) {
                                        // When the stored name differs from the expected "name",
                                        // no attribute is applied; a template named "MyNotice"
                                        // with no display name gets the display name "MyNotice".
                                        template.setDisplayName(templateName);
                                        System.out.println("Updated object " + templateId + ":" + templateName + 
                                                           " - displayName:" + templateName);                                                    
                                    } else {
                                        System.out.println("Preserving object " + templateId + ":" + templateName);                                        
                                    }
                                }
                            }
                            
                            try
                            {
                                // Check-in runs whether or not any field changed, so each template
                                // checked out here is handed back. When it fails the template is
                                // unlocked instead, and an exception from that unlock leaves this
                                // method and skips the remaining templates.
                                session.checkinObject(template);
                            } catch (GarrefenException e)
                            {
                                System.out.println(e.getMessage());
                                // unlock it at least
                                session.unlockObject(Type.EMAIL_TEMPLATE, templateId, null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 1. Set SMTP Host to be $(smtpHost) for all Email Templates
     * with SMTP Host set to mail.example.com (old default value)
     * 2. We will not track objects that have been updated  previously 
     */
    
    void processUpdateDefaultSmtpHost(ImporterContext ctx, Map args)
    throws GarrefenException
    {
        String MSG = "Updated default SMTP Host for Email Template: ";
        if(args.containsKey(UPDLFSMTPHOST_CMD)) {
            // Each listed template is first read with getObject, and only those still on the old
            // host are checked out, so templates that need no change are never locked.
            Session s = ctx.getSession();
            Type EMAIL = Type.EMAIL_TEMPLATE;
            RepositoryResult rr = s.listObjects(Type.EMAIL_TEMPLATE);
            while (rr.hasNext())
            {
               EmailTemplate tmpl = null;
                String id = rr.next().getNameOrId();
                tmpl = (EmailTemplate)s.getObject(EMAIL, id);
                // Skip any that are not set to the old default
                    if(!OLD_DFLSMTPHOST.equals(tmpl.getSmtpHost())) {
                        continue;
                    }

                    try {
                        // Read again through checkout, so the new host is set on the locked copy
                        // that check-in writes back.
                        tmpl = (EmailTemplate)s.checkoutObject(EMAIL, id);
                        tmpl.setSmtpHost(NEW_DFLSMTPHOST);
                                                
                        try {
                            s.checkinObject(tmpl);
                        } catch (GarrefenException ce) {
                            // A failed check-in unlocks the template and rethrows to the outer
                            // catch, which prints the stack trace and goes on with the next
                            // template, so one failure does not end the loop.
                            s.unlockObject(EMAIL, id, null);
                            throw ce;
                        }
                        System.out.println(MSG+tmpl.getName());
                    } catch (GarrefenException e) {
                                 e.printStackTrace();
                    }
            }
        }
    }
    
    /**
     * 1. Set default values of Email Templates for SMTP Authentication
     *    to following values :
     *         <Field name='authEnabled' value='$(authEnabled)' />
     *         <Field name='userId' value='$(userId)' /> 
     *         <Field name='password' value='$(password)' /> 
     *         <Field name='ssl' value='$(ssl)' /> 
     *         <Field name='ignoreCert' value='$(ignoreCert)' />
     * 2. We will not track objects that have been updated  previously 
     */
        void processUpdateDefaultSmtpAuth(ImporterContext ctx, Map args)
        throws GarrefenException
        {
            String MSG = "Updated default SMTP Authentication for Email Template: ";
            if(args.containsKey(UPDSMTPAUTH_CMD)) {
                Session s = ctx.getSession();
                Type EMAIL = Type.EMAIL_TEMPLATE;
                // Unlike the host step there is no filter here: every listed template is checked
                // out and given all five placeholder values.
                RepositoryResult rr = s.listObjects(Type.EMAIL_TEMPLATE);
                while (rr.hasNext())
                {
                   EmailTemplate tmpl = null;
                    String id = rr.next().getNameOrId();
                    
                    try {
                        tmpl = (EmailTemplate)s.checkoutObject(EMAIL, id);
                        tmpl.setAuthEnabled(NEW_AUTH_ENABLED);
                        tmpl.setUserId(NEW_USERID);
                        tmpl.setPassword(NEW_PASSWORD);
                        tmpl.setSSL(NEW_SSL);
                        tmpl.setIgnoreCert(NEW_IGNORE_CERT);
                                                    
                        try {
                            s.checkinObject(tmpl);
                        } catch (GarrefenException ce) {
                            // Same recovery as the host step: unlock, rethrow, then the outer
                            // catch prints it and the loop continues.
                            s.unlockObject(EMAIL, id, null);
                            throw ce;
                        }
                        System.out.println(MSG+tmpl.getName());
                    } catch (GarrefenException e) {
                                     e.printStackTrace();
                    }
                }
            }
        }

    void processUpdateSubjectOrBodyReferences(ImporterContext ctx, Map args)
        throws GarrefenException
    {
        Session session = null;
        // checkout, modify subject or body, checkin
        List templates = ((List) args.get(UPSUBBDYREF_CMD));
        if (templates != null)
        {
            session = ctx.getSession();
            for (int i=0; i < templates.size(); i++)
            {
                Map<String, String> tempMap = (Map) templates.get(i);
                String templateId = tempMap.get(TEMPLATEID);
                if (templateId != null) {
                    // Only ItemNotFound is swallowed. Any other GarrefenException escapes and stops
                    // the entries that follow.
                    try {
                        EmailTemplate template = (EmailTemplate)session.checkoutObject(Type.EMAIL_TEMPLATE, templateId);
                        String modify = tempMap.get(MODIFY);
                        String origRef = tempMap.get(ORIGINAL);
                        String newRef = tempMap.get(NEW);
                        
                        // use substring here instead of regex to get around special chars in string
                        if (modify.equalsIgnoreCase(SUBJECT)) {
                            String subject = template.getSubject();
                            // Only the first occurrence of origRef is replaced. For subject "Hi
                            // $(a), $(a)" with origRef "$(a)" and newRef "$(b)", start is 3 and
                            // end is 7, giving "Hi $(b), $(a)". When start is -1, end goes unused.
                            int start = subject.indexOf(origRef);
                            int end = start+origRef.length();
                            if(start != -1) {
                                subject = subject.substring(0, start) + newRef + subject.substring(end);
                                template.setSubject(subject);
                                session.checkinObject(template);
                            } else {
                                // With origRef absent, the template is unlocked without a
                                // check-in, so it keeps its stored subject.
                                session.unlockObject(Type.EMAIL_TEMPLATE, templateId, null);
                            }
                        } else if (modify.equalsIgnoreCase(BODY)) {
                            String body = template.getBody();
                            int start = body.indexOf(origRef);
                            int end = start+origRef.length();
                            if(start != -1) {
                                body = body.substring(0, start) + newRef + body.substring(end);
                                template.setBody(body);
                                session.checkinObject(template);
                            } else {
                                // Same as the subject branch: no match means unlock with no
                                // check-in.
                                session.unlockObject(Type.EMAIL_TEMPLATE, templateId, null);
                            }
                        } else {
                            // A modify value other than subject or body changes nothing and only
                            // releases the lock.
                            session.unlockObject(Type.EMAIL_TEMPLATE, templateId, null);
                        }
                    } catch (ItemNotFound e) {
                        // ignore it
                    }   
                }
            }
        }
    }
}
