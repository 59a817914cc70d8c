package com.sun.idm.logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This implementation of the LogPublisher interface is a publisher that
 * simultaneously publishes the same logging record to multiple publishers.
 * 
 */
public class MulticastPublisher implements LogPublisher {

	/** The id */
    public static final String code_id = "$Id: MulticastPublisher.java,v 1.3 2009/03/06 20:04:05 devuser Exp $";

    // ----------------------------------------------------------------------
    //
    // state fields
    //
    // ----------------------------------------------------------------------

    /** 
     * The list of all publishers to which this delegated publisher
     * will publish a record.
     */
    private final List _publishers;

    // ----------------------------------------------------------------------
    //
    // constructors
    //
    // ----------------------------------------------------------------------

    /**
     * Constructs a new publisher that forwards to the given publishers.
     */
    public MulticastPublisher(Collection publishers) {
        // Copied into an unmodifiable list, so later changes to the caller's collection have no
        // effect. A null collection fails here.
        List publisherList = new ArrayList(publishers);
        _publishers = Collections.unmodifiableList(publisherList);
    }

    // ----------------------------------------------------------------------
    //
    // LogPublisher interface implementation
    //
    // ----------------------------------------------------------------------

    /**
     * Closes all publishers registered with this delegating publisher.
     */
    public void shutdown() {
        // Shuts publishers down in list order. An exception from one stops the rest.
        for (int i = 0 ; i < _publishers.size() ; i++) {
            LogPublisher publisher = (LogPublisher)_publishers.get(i);
            publisher.shutdown();
        }
    }

    /**
     * Publishes the given record.
     */
    public void publish(Map record, LoggingErrorHandler handler) {
        // Every publisher receives the same record and handler in list order. An exception from
        // one skips the ones after it.
        for (int i = 0 ; i < _publishers.size() ; i++) {
            LogPublisher publisher = (LogPublisher)_publishers.get(i);
            publisher.publish(record, handler);
        }
    }
}
