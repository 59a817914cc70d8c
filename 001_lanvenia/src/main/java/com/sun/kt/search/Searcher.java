package com.sun.kt.search;

import java.util.List;

/**
 * Something that answers queries: a single search engine or a set of them.
 */
public interface Searcher {

    /**
     * @param query the query, in the query language
     * @param sortOrder the sort specification for the results
     * @param filters filters on saved fields, may be null
     */
    public ResultSet search(String query, String sortOrder, List filters)
        throws SearchEngineException;
}
