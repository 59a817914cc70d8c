/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlsearch;

import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.ReturnData;

/** Searches for objects. */
public class SearchRequest extends Request {

    private int maxSelect;
    private ReturnData returnData;
    private SearchQuery query;

    protected SearchRequest() {
    }

    public SearchQuery getQuery() {
        return query;
    }

    public int getMaxSelect() {
        return maxSelect;
    }

    /** SPML 2.0's default is everything. */
    public ReturnData getReturnData() {
        return (returnData != null) ? returnData : ReturnData.EVERYTHING;
    }
}
