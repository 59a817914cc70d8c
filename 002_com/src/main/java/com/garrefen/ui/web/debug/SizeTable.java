/*
 * Reports the stored XML size of repository objects in one of two modes, chosen by whether the
 * request carries an "id" parameter. Without it, the summary page asks the repository to summarize
 * sizes for every type except those in IGNORED_TYPES. It shows count, total, average, maximum and
 * minimum per type in a sortable table whose rows are keyed by type name and linked to this page's
 * post URL. With an id, the details page lists up to N objects of that type ordered by XML size,
 * where N comes from the "limit" parameter. It also offers a field to change N and a link back to
 * the summary; the summary instead offers a cancel button to the debug session page.
 */
package com.garrefen.ui.web.debug;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Attribute;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.server.Server;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.Component;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.Link;
import com.garrefen.ui.util.html.Row;
import com.garrefen.ui.util.html.SortingTable;
import com.garrefen.ui.util.html.StatefulSortingTable;
import com.garrefen.ui.util.html.Text;
import com.garrefen.util.GarrefenException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Provides a report of the evaluated object sizes.
 */
public class SizeTable extends PageProcessor {

    /**
     * The debug CodeId page reads this field reflectively by the exact name code_id.
     */
    public static final String code_id =
        "$Id: SizeTable.java,v 1.8 2008/11/05 21:57:36 devuser Exp $";

    private static final String CLASS = "com.garrefen.ui.web.debug.SizeTable";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private static final String CANCEL_URL = "debug/session.jsp";
    
    /**
     * Used whenever the limit parameter yields a value below 1.
     */
    private static final int DEFAULT_LIMIT = 25;

    /**
     * Types listed here are skipped entirely by the summary table.
     */
    private static final Set IGNORED_TYPES;

    static {
        Set types = new HashSet();
        
        types.add(Type.IDMX_USER);
        types.add(Type.MISCELLANEOUS);
        
        // Wrapped as unmodifiable because this static set is shared by every instance of the page.
        IGNORED_TYPES = Collections.unmodifiableSet(types);
    }
    
    /**
     * Generate the page to be displayed. Depending on if a type id was given
     * in the request state for this page, will display a summary of each type
     * or a more detailed report of the specific type.
     * 
     * @return  The HTML page to display.
     */
    public HtmlPage generate() throws GarrefenException {
        final String METHOD = "generate";
        TRACE.entry1(METHOD);

        RequestState rs = getRequestState();
        String typeId = rs.getParameter("id");
        HtmlPage page = null;

        // Any non-null id, even an empty one, selects the details view.
        if ( typeId != null ) {
            page = generateTypeDetails(rs, typeId);
        } else {
            page = generateObjectSummary(rs);
        }
        
        TRACE.exit1(METHOD, page);
        return page;
    }

    private HtmlPage generateTypeDetails(RequestState rs, String typeId)
    throws GarrefenException {
        
        HtmlPage page = new HtmlPage();
        page.setTitle("Size Details for " + typeId + " Objects");
        
        int limit = rs.getIntParameter("limit");
        // Any value below 1, such as 0 or -5, becomes 25.
        if ( limit < 1 ) {
            limit = DEFAULT_LIMIT;
        }
        
        Row topNRow = new Row();
        // The field is named "limit", matching the parameter read above, so a submitted value
        // becomes the next row cap.
        Text topN = new Text("Display", "limit", Integer.toString(limit),
                                3, 6);
        topNRow.add(topN);
        topNRow.add(new Label(" largest objects"));
        
        Button show = new Button("Go", "Go");
        topNRow.add(show);
        
        page.add(topNRow);
        
        page.add(generateDetailsTable(rs, limit));
        
        // generate falls back to the summary whenever the request has no id parameter.
        Link back = new Link("Return to summary", getPostURL());
        page.add(back);
        
        return page;
    }
    
    /**
     * Generates a table of the largest objects by size.
     * 
     * @param  rs  Request state of this page.
     * @param  limit  Maximum number of objects to list.
     * 
     * @return  table of largest objects.
     * @throws GarrefenException 
     */
    protected SortingTable generateDetailsTable(RequestState rs, int limit)
    throws GarrefenException {
        
        SortingTable table = new SortingTable();
        table.setSortEnable(false);
        String[] hdrs = {"ID", "Name", "Size"};
        for ( int i = 0; i < hdrs.length; i++ ) {
            table.addColumn(hdrs[i]);
        }

        // The type is read from the request again, so callers of this protected method must supply
        // a request that carries the id.
        String typeId = rs.getParameter("id");
        Session s = rs.getGarrefenSession();
        
        // select the top N
        QueryOptions query = new QueryOptions();
        query.addOrderBy(Attribute.XML_SIZE);
        // The row cap is applied to the query itself, so at most limit rows are fetched.
        query.setMaxRows(limit);
        QueryResult result = s.listObjects(typeId, query);
        
        // The hasNext check before the do-while means an empty or null result yields a table with
        // only headers.
        if ( (result != null) && result.hasNext() ) {
            do {
                QueryResultRow row = result.next();
                Object size = row.getAttribute(Attribute.XML_SIZE);
                
                // Rows without a size value are skipped, so the table can hold fewer than limit
                // rows.
                if ( size != null ) {
                    SortingTable.Row rowData = new SortingTable.Row();
                    rowData.add(new Label(row.getId()));
                    rowData.add(new Label(row.getName()));
                    rowData.add(new Label(size.toString()));
                    table.addRow(rowData);
                }
            } while ( result.hasNext() );
                    
        }

        return table;
    }
    
    /**
     * Generate the summary tables.
     * 
     * @param rs The request state from which to extract the request arguments.
     * @return The HTML page to display.
     * @throws GarrefenException 
     */
    private HtmlPage generateObjectSummary(RequestState rs)
    throws GarrefenException {
        
        HtmlPage page = new HtmlPage();
        page.setTitle("Object Size Summary");
        page.setSubTitle("This page lists summary information about objects " +
                        "stored in the repository, broken down by type.<p>" +
                        "Click on a type to get more detailed information " +
                        "about objects of the specific type, such as top N " +
                        "objects by size.  Click on a column to sort by that column.");

        page.add(generateSummaryTable(rs));

        Button cancel = new Button("Cancel", "Cancel");
        cancel.setPostURL(CANCEL_URL);
        page.add(cancel);
                
        return page;
    }

    /**
     * Generates a summary of the size statistics.
     * 
     * @param  rs  Request state of this page.
     * @return  Table with size statistics.
     * @throws GarrefenException 
     */
    protected SortingTable generateSummaryTable(RequestState rs)
    throws GarrefenException {
        
        StatefulSortingTable table = new StatefulSortingTable();
        table.setLinkEnable(true);
        table.setSelectEnable(false);
        String[] hdrs = {"Type", "Total Objects", "Total Size", 
                        "Average Size", "Maximum Size", "Minimum Size" };
        for ( int i = 0; i < hdrs.length; i++ ) {
            table.addColumn(hdrs[i]);
        }
        
        // Each sort setter takes the request state; defaults are the Type column ascending and the
        // numeric columns descending.
        table.setAlwaysSort(true);
        table.setSortOrder("desc", rs);
        table.setDefaultSortCol(0, rs);
        table.setDefaultSortOrder(0, "asc", rs);
        table.setDefaultSortOrder(1, "desc", rs);
        table.setDefaultSortOrder(2, "desc", rs);
        table.setDefaultSortOrder(3, "desc", rs);
        table.setDefaultSortOrder(4, "desc", rs);
        table.setDefaultSortOrder(5, "desc", rs);
        table.setDefaultSortOrder(6, "desc", rs);
        
        Repository repo = Server.getServer().getRepository();
        Type[] types = Type.getTypes();
        
        for ( int i = 0; i < types.length; i++ ) {
            Type type = types[i];
            
            // Ignored types are not summarized at all, so they cost no repository call.
            if ( !IGNORED_TYPES.contains(type) ) {
                String typeName = type.getName();
                // The summary map is read by the keys count, total, maximum and minimum through
                // extractLong.
                Map summary = repo.summarizeSizes(type, null);
                
                long count = extractLong(summary, "count");
                // Types with no objects, or no summary, get a count of 0 and are left out; this
                // also keeps the average below from dividing by zero.
                if ( count > 0 ) {
                    SortingTable.Row row = new SortingTable.Row();
                    // The row key is the type name, which the table uses for the link built from
                    // getPostURL.
                    row.setKey(typeName);
                    row.addCell(typeName);

                    long total = extractLong(summary, "total");
                    long maximum = extractLong(summary, "maximum");
                    long minimum = extractLong(summary, "minimum");

                    row.addCell(newSizeCell(count));
                    row.addCell(newSizeCell(total));
                    // The average is integer division and truncates, e.g. total 1000 over count 3
                    // gives 333.
                    row.addCell(newSizeCell(total / count));
                    row.addCell(newSizeCell(maximum));
                    row.addCell(newSizeCell(minimum));

                    table.addRow(row);
                }
            }
        }
        
        table.setLinkURL(getPostURL());
        table.setSortURL(getPostURL());
        
        return table;
    }

    /**
     * A null map or a missing key gives 0; a present value must be a Long or the cast fails.
     */
    private long extractLong(Map summary, String key) {
        Long value = (summary != null) ? (Long) summary.get(key) : null;
        
        return ( value != null ) ? value.longValue() : 0;
    }
    
    /**
     * Each cell carries the number as a primary key as well as its text, giving the table a
     * numeric value next to the displayed string.
     */
    private Component newSizeCell(long l) {
        Label label = new Label();
        label.setPrimaryKey(l);
        label.setValue(Long.toString(l));
        
        return label;
    }
    
}
