/*
 * Base for audit publishers that checks a configuration map against the options the subclass
 * declares, then stores it. It also identifies publishers by their configured publisherName.
 * configure gathers every problem into one GarrefenException: each missing required option, and a
 * missing formatter when usesFormatter is true. So setFormatter must come before configure for
 * such publishers. Only options that pass the checks reach the map read by getConfiguration,
 * equals and hashCode.
 */
package com.sun.idm.logging.audit;

import com.sun.idm.logging.LoggingErrorHandler;
import com.sun.idm.logging.LoggingException;
import com.sun.idm.logging.TextFormatter;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.util.ListUtil;
import com.garrefen.util.StringUtil;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractAuditLogPublisher implements AuditLogPublisher {
    public static final String code_id = "$Id: AbstractAuditLogPublisher.java,v 1.13 2008/11/05 21:58:10 devuser1 Exp $";

    public static final String CLASS = "com.sun.idm.logging.audit.AbstractAuditLogPublisher";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Accepted options: configure merges into this map, so keys from an earlier successful call
     * stay unless the new options overwrite them.
     */
    private Map _options = new HashMap();

    private TextFormatter _formatter = null;

    static final String NAME_ATTR = "publisherName";

    public synchronized void configure(Map options) throws GarrefenException {
        final String METHOD = "configure";
        TRACE.entry1(METHOD, options);

        // One exception collects all messages so the caller sees every problem at once rather than
        // only the first.
        GarrefenException e = new GarrefenException();

        Map opts = ListUtil.nullAsEmpty(options);

        // Every required option must be present in the supplied options
        for (Iterator i = ListUtil.nullAsEmpty(getConfigurationOptions()).iterator(); i.hasNext();) {
            PublisherOption configOption = (PublisherOption) i.next();
            if (configOption.isRequired()) {
                // A required key that maps to null counts as missing, the same as an absent key;
                // the message names the option by its display name.
                if (opts.get(configOption.getName()) == null) {
                    String MSG = "AUDIT_PUBLISHER_MISSING_OPTION";
                    String displayName = configOption.getDisplayName();
                    e.addMessage(new Message(MSG, displayName));
                }
            }
        }

        // Now check for a formatter if it's required
        if (usesFormatter() && (getFormatter() == null)) {
            String MSG = "AUDIT_PUBLISHER_FORMATTER_REQUIRED";
            e.addMessage(new Message(MSG));
        }

        // If any errors were encountered, fail here
        if (ListUtil.nullAsEmpty(e.getMessages()).size() > 0) {
            TRACE.throwing1(METHOD, e);
            throw e;
        } else {
            // Copy the entries into our _options Map rather than keeping the
            // caller's Map
            _options.putAll(opts);
        }
        TRACE.exit1(METHOD);
    }

    /**
     * @return map of configuration options
     */
    public Map getConfiguration() {
        return _options;
    }

    /**
     * @return class name
     */
    public String getDisplayName() {
        return this.getClass().getName();
    }

    /**
     * @return the formatter for this publisher
     */
    protected TextFormatter getFormatter() {
        return _formatter;
    }

    /**
     * @param formatter
     */
    public void setFormatter(TextFormatter formatter) {
        _formatter = formatter;
    }

    /**
     * Wraps the failure in a LoggingException for the handler; with a null handler the error is
     * dropped.
     */
    protected static void handleError(Map record, LoggingErrorHandler handler, Throwable t) {
        if (handler != null) {
            handler.handleError(record, new LoggingException(t));
        }
    }

    /**
     * Subclasses that write without a formatter override this to skip the formatter check in
     * configure.
     */
    public boolean usesFormatter() {
        return true;
    }

    /**
     * Equality rests only on publisherName: with both configured as publisherName=audit1 the
     * result is true; if the other publisher's name is blank or absent the result is false.
     */
    public boolean equals(Object obj) {
        boolean ret = false;

        if (obj instanceof AuditLogPublisher) {
            AuditLogPublisher tmp = (AuditLogPublisher) obj;

            String name = (String) tmp.getConfiguration().get(NAME_ATTR);

            if (StringUtil.isNotBlank(name)) {
                ret = name.equals((String) getConfiguration().get(NAME_ATTR));
            }
        }

        return ret;
    }

    /**
     * Uses the name's hash when a non-blank name is configured, so publishers equal by name hash
     * alike; otherwise it falls back to Object's hash.
     */
    public int hashCode() {
        int ret = super.hashCode();

        String name = (String) getConfiguration().get(NAME_ATTR);

        if (StringUtil.isNotBlank(name)) {
            ret = name.hashCode();
        }

        return ret;
    }

}
