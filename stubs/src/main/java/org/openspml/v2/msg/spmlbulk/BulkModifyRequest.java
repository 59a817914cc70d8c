/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlbulk;

import org.openspml.v2.msg.spml.BatchableRequest;
import org.openspml.v2.msg.spml.Modification;
import org.openspml.v2.msg.spmlsearch.SearchQuery;

/** Changes the objects a query finds. */
public class BulkModifyRequest extends BatchableRequest {

    private SearchQuery query;
    private Modification[] modification = new Modification[0];

    protected BulkModifyRequest() {
    }

    public SearchQuery getQuery() {
        return query;
    }

    public Modification[] getModifications() {
        return modification;
    }
}
