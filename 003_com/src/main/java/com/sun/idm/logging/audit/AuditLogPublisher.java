package com.sun.idm.logging.audit;

import com.sun.idm.logging.LogPublisher;
import com.sun.idm.logging.TextFormatter;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

/**
 * Represents the interface definition of an audit Publisher.
 */
public interface AuditLogPublisher extends LogPublisher {
    public static final String code_id = "$Id: AuditLogPublisher.java,v 1.4 2008/11/05 21:58:10 devuser1 Exp $";

    /**
     * Implementations may reject the options with a GarrefenException, as the abstract base does
     * for missing required options.
     */
    void configure(Map options) throws GarrefenException;

    /**
     * The abstract base returns its internal map itself, and its publisherName entry drives equals
     * and hashCode.
     */
    Map getConfiguration();

    /**
     * @return List of {@link PublisherOption} based configuration options for
     *         the publisher
     */
    List getConfigurationOptions();

    /**
     * Sets the text formatter for this publisher
     * 
     * @param formatter
     */
    void setFormatter(TextFormatter formatter);

    /**
     * Returns a user-friendly label for this publisher.
     * 
     * @return a String containing a user-friendly label for this publisher
     */
    String getDisplayName();

    /**
     * Returns whether this publisher uses a formatter.
     * 
     * @return true if this publisher uses a formatter; false, otherwise
     */
    boolean usesFormatter();
}
