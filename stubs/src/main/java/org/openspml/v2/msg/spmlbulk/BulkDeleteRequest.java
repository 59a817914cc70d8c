/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlbulk;

import org.openspml.v2.msg.spml.BatchableRequest;
import org.openspml.v2.msg.spmlsearch.SearchQuery;

/** Deletes the objects a query finds. */
public class BulkDeleteRequest extends BatchableRequest {

    private boolean recursive;
    private SearchQuery query;

    protected BulkDeleteRequest() {
    }

    public SearchQuery getQuery() {
        return query;
    }

    public boolean getRecursive() {
        return recursive;
    }
}
