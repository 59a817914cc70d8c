/*
 * Lists account objects as a paged web table, with filter conditions and sort order read from the
 * request by ReconAccountStatusFilter. getDefaultResult runs the query through the session.
 * getFormatter registers this page as the column valuator, so getColumnValue turns raw resource
 * ids, type strings, situations and unknown-owner markers into localized display text. generate
 * builds the page through the superclass, then adds a filter button and passes the current
 * conditions and ordering back to ReconAccountStatusFilter to hide on the page.
 */
package com.garrefen.ui.web.resources;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.adapter.ResourceManager;
import com.garrefen.object.Account;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.session.LocalSession;
import com.garrefen.session.Session;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.RepositoryResultFormatter;
import com.garrefen.ui.util.html.RepositoryResultPage;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

public class ReconAccountStatus
    extends RepositoryResultPage
    implements RepositoryResultFormatter.ColumnValuator  {

    public static final String code_id ="$Id: ReconAccountStatus.java,v 1.4 2009/03/06 20:15:20 jdoe Exp $";

    private static final String CLASS = "com.garrefen.ui.web.resources.ReconAccountStatus";
    /**
     * One trace instance for the class; the methods check trace levels before building costly
     * message strings such as array dumps.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    // properties

    public static final int DEFAULT_PAGES_PER_BLOCK = 25;

    /**
     * Multiplied by getRowsPerPage() to cap how many rows a local session fetches; with the
     * default 25 and, say, 20 rows per page, that is 500 rows. The setter applies no range check.
     */
    private int _pagesPerBlock = DEFAULT_PAGES_PER_BLOCK;

    public int getPagesPerBlock() {
        return _pagesPerBlock;
    }
    public void setPagesPerBlock(int pagesPerBlock) {
        _pagesPerBlock = pagesPerBlock;
    }

    /**
     * With a null request state no query runs and null is returned; otherwise conditions and
     * ordering come from the filter helper, not from fields of this page.
     */
    protected RepositoryResult getDefaultResult(RequestState reqState)
        throws GarrefenException {

        final String METHOD = "getDefaultResult";
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD, new Object[] { reqState });
        }

        RepositoryResult rr = null;
        Session s = null;

        if (reqState != null) {
            s = reqState.getGarrefenSession();
            AttributeCondition[] attrConds =
                ReconAccountStatusFilter.getAttrConds(reqState);
            Attribute[] orderBy =
                ReconAccountStatusFilter.getOrderBy(reqState);

            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "request attrConds="
                            + Util.arrayToString(attrConds));
                TRACE.info3(METHOD,
                            "request orderBy=" + Util.arrayToString(orderBy));
            }

            // Only a LocalSession receives a row limit; any other session uses the three-argument
            // listObjects, which is given no limit.
            if (s instanceof LocalSession) {
                rr = ((LocalSession) s).listObjects(Type.ACCOUNT, attrConds,
                                                    orderBy,
                                                    getPagesPerBlock()
                                                    * getRowsPerPage());
            } else {
                rr = s.listObjects(Type.ACCOUNT, attrConds, orderBy);
            }
        }

        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "rr=" + rr);
            if (rr != null) {
                TRACE.info3(METHOD, "rr.getAttributeConditions()="
                            + Util.arrayToString(rr.getAttributeConditions()));
                TRACE.info3(METHOD,
                            "rr.getOrderBy()="
                            + Util.arrayToString(rr.getOrderBy()));
            }
        }
        // Unlike the entry trace, the exit trace is not wrapped in a level check.
        TRACE.exit1(METHOD, rr);

        return rr;
    }

    /**
     * Overrides the default implementation of getFormatter to add a column
     * value valuator.
     */
    @Override
    protected RepositoryResultFormatter getFormatter() {
        final String METHOD = "ReconAccountStatus.getFormatter()";
        TRACE.entry2(METHOD);
        // Setting this page as valuator makes the formatter call getColumnValue for table cells.
        RepositoryResultFormatter fmt = super.getFormatter();
        fmt.setColumnValuator(this);
        TRACE.exit2(METHOD, fmt);
        return fmt;
    }

    /**
     * Returns the message to display in a full table row when the result
     * set does not contain any items.
     *
     * @return the message to display when no items exist in the result set
     */
    protected String getEmptyResultMessage() {
        // The text is looked up by key through the request's localization, so it follows the
        // user's locale.
        return getRequestState().getLocalizedString("AR_NO_ITEM_MATCHES");
    }

    /**
     * A ColumnValuator method. Will return the display name for any
     * display attributes.
     *
     * @param row A Row object representing a result row
     * @param colName A String containing the column name associated with the value
     *
     * @return The value that should be used when displaying the cell - may
     * be null
     *
     * @throws GarrefenException when errors occur
     */
    public String getColumnValue(RepositoryResult.Row row, String colName,
                                 RequestState req)
        throws GarrefenException {

        // Stays null for every column not handled below, and for a user id other than the unknown
        // marker.
        String colVal = null;
        if (Attribute.RESOURCE.equals(colName)) {
            // The resource column is filled from the RESOURCE_ID attribute and resolved to a name,
            // not read from the column's own attribute.
            String resourceId = row.getAttribute(Attribute.RESOURCE_ID);
            colVal = getResourceName(resourceId, req);
        } else if (Attribute.TYPE_STRING.equals(colName)) {
            String resourceType = row.getAttribute(Attribute.TYPE_STRING);
            // The type string is turned into display text using the session cache and the request
            // locale.
            colVal =
                ResourceManager.getTypeDisplayString(req.getGarrefenSession().getCache(),
                                                     req.getLocale(),
                                                     resourceType);
        } else if (Attribute.SITUATION.equals(colName)) {
            String situation = row.getAttribute(Attribute.SITUATION);
            // The stored situation string is parsed into an Account.Situation and shown by its
            // localized name.
            colVal = Account.Situation.fromString(situation).getName(req.getLocale());
        } else if (Attribute.USERID.equals(colName)) {
            String username = row.getAttribute(Attribute.USERID);
            // Only this exact marker string is replaced, for example "__Unknown__" becomes the
            // AR_OWNER_UNKNOWN text; real user ids give null.
            if ("__Unknown__".equals(username)) {
                colVal = req.getLocalizedString("AR_OWNER_UNKNOWN");
            }
        }
        
        return colVal;
    }

    private String getResourceName(String resourceId, RequestState req)
        throws GarrefenException {

        final String METHOD = "getResourceName()";
        String resoName = null;
        // A null or empty id skips the cache lookup and yields null, as does a reference the cache
        // cannot resolve.
        if (resourceId != null && resourceId.length() > 0) {
            ObjectRef or = new ObjectRef(Type.RESOURCE, resourceId);
            Session s = req.getGarrefenSession();
            // The id is wrapped as a RESOURCE reference so the session cache can return the stored
            // object and its name.
            PersistentObject po = s.getCache().resolve(or);
            if (po != null) {
                resoName = po.getName();
            }
        }
        return resoName;
    }


    @Override
    public HtmlPage generate() throws GarrefenException {

        final String METHOD = "generate";

        TRACE.entry1(METHOD);

        // The superclass builds the table and its button row first; the steps below change that
        // built page and must come after this call.
        HtmlPage page = super.generate();

        // Add filter button.
        ButtonRow buttonRow =
            page.findChild(ButtonRow.class);

        TRACE.info3(METHOD, "buttonRow=" + buttonRow);

        Button filterButton =
            new Button("filter", "UI_RECONACCOUNTSTATUS_JAVA_SORT_LABEL");
        // Pressing the button posts to the filter page, where the user can change the conditions
        // and sort order.
        filterButton.setPostURL("resources/reconAccountStatusFilter.jsp");
        buttonRow.add(filterButton);

        // Hide search conditions
        AttributeCondition[] attrConds = getAttrConds();
        Attribute[] orderBy = getOrderBy();

        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "attrConds=" + Util.arrayToString(attrConds));
            TRACE.info3(METHOD, "orderBy=" + Util.arrayToString(orderBy));
        }

        // Conditions and ordering are put on the page in hidden form, so they are available when
        // the page is posted again.
        ReconAccountStatusFilter.hideAttrConds(attrConds, page);
        ReconAccountStatusFilter.hideOrderBy(orderBy, page);

        TRACE.exit1(METHOD, page);
        
        return page;
    }

}
