package com.sun.kt.search;

/**
 * Thrown when the search engine cannot index, search or manage an index.
 */
public class SearchEngineException extends Exception {

    public SearchEngineException(String msg) {
        super(msg);
    }

    public SearchEngineException(String msg, Exception cause) {
        super(msg, cause);
    }
}
