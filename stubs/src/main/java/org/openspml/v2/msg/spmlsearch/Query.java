/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlsearch;

import org.openspml.v2.msg.spml.QueryClause;

/** A query: its target and clauses. */
public class Query extends QueryClause {

    private String targetID;
    private QueryClause[] queryClause = new QueryClause[0];

    protected Query() {
    }

    public QueryClause[] getQueryClauses() {
        return queryClause;
    }
}
