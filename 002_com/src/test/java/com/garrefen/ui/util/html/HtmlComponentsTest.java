/*
 * Round-trips widget state through simulated posts. post builds a fresh request in the simulator's
 * shared session. The tests cover MultiSelect's hidden-field encoding, HtmlUtil's check of
 * redirect targets, and the sort StatefulSortingTable remembers across requests.
 */
package com.garrefen.ui.util.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrefen.ui.editor.util.J2EESimulator;
import com.garrefen.ui.util.HtmlUtil;
import com.garrefen.ui.util.RequestState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Widgets whose posted values come back through the request.
 */
public class HtmlComponentsTest
{
    /**
     * Pairs become one-element String arrays, and only the request is reset, so the session
     * carries over.
     */
    static RequestState post(J2EESimulator sim, String... nv)
    {
        Map m = new HashMap();
        for (int i = 0; i < nv.length; i += 2)
            m.put(nv[i], new String[] { nv[i + 1] });
        sim.resetRequest();
        sim.getRequest().setParameters(m);
        return new RequestState(sim.getSession(), sim.getRequest(), sim.getResponse(), null, null);
    }

    @Test
    public void multiSelectSelectionSurvivesThePage() throws Exception
    {
        J2EESimulator sim = new J2EESimulator();
        // The values hold a pipe, a backslash and an empty string, so the encoding must keep them
        // apart and keep the empty entry.
        List chosen = Arrays.asList("a|b", "c\\d", "");
        HtmlPage page = new HtmlPage();
        MultiSelect.hidePostValue(chosen, "res", page);
        String html = page.toHTML(post(sim));
        // Pulls the hidden field's value out of the page. If the field is missing, replaceAll
        // leaves the whole HTML, and the comparison below fails.
        String encoded = html.replaceAll("(?s).*name='res_selected' value='([^']*)'.*", "$1");

        // Only &#39; is undone before posting the value back.
        RequestState rs = post(sim, "res_selected", encoded.replace("&#39;", "'"));
        assertEquals(chosen, MultiSelect.getPostValue(rs, "res"));
        // With nothing posted, the result is null, not an empty list.
        assertEquals(null, MultiSelect.getPostValue(post(sim), "res"));
        assertEquals(Arrays.asList("x"), MultiSelect.parsePostValue("x"));
    }

    @Test
    public void redirectTargetsMustStayOnTheServer()
    {
        J2EESimulator sim = new J2EESimulator();
        RequestState rs = post(sim);
        // A relative URL and an absolute one on localhost are accepted as on the server.
        assertTrue(HtmlUtil.checkURLAgainstRequest("user/main.jsp?x=1", rs));
        assertTrue(HtmlUtil.checkURLAgainstRequest("http://localhost/idm/home/index.jsp", rs));
        assertFalse(HtmlUtil.checkURLAgainstRequest("http://elsewhere.example/x", rs));
        // Protocol-relative, javascript: and null targets are all rejected.
        assertFalse(HtmlUtil.checkURLAgainstRequest("//elsewhere.example/x", rs));
        assertFalse(HtmlUtil.checkURLAgainstRequest("javascript:alert(1)", rs));
        assertFalse(HtmlUtil.checkURLAgainstRequest(null, rs));
    }

    @Test
    public void sortingTableKeepsThePostedOrderAndSortsByKey() throws Exception
    {
        J2EESimulator sim = new J2EESimulator();
        // Column 1 (Size) descending. The sizes 9, 100 and 20 are keyed a, b and c, and each size
        // cell carries its number as the primary key. The sort is therefore numeric: 100 (b), 20
        // (c), 9 (a). Sorting the text would put "9" first.
        RequestState rs = post(sim, "sortColumn", "1", "sortOrder", "descending");
        StatefulSortingTable t = table(rs);
        t.sort();
        assertEquals("b", ((SortingTable.Row)t.getRows().get(0)).getKey());

        // the next visit posts no choice: the remembered one applies
        t = table(post(sim));
        // Nothing is posted, and the defaults of column 0 ascending would put a first. b still
        // leads and a is last, so the earlier choice was remembered in the session.
        t.sort();
        assertEquals("b", ((SortingTable.Row)t.getRows().get(0)).getKey());
        assertEquals("a", ((SortingTable.Row)t.getRows().get(2)).getKey());
    }

    static StatefulSortingTable table(RequestState rs)
    {
        StatefulSortingTable t = new StatefulSortingTable();
        t.setName("sizes");
        t.addColumn("Name");
        t.addColumn("Size");
        // The defaults take effect only when no sort choice is posted or remembered for the table
        // "sizes".
        t.setDefaultSortCol(0, rs);
        t.setSortOrder("ascending", rs);
        String[] keys = { "a", "b", "c" };
        long[] sizes = { 9, 100, 20 };
        for (int i = 0; i < keys.length; i++) {
            SortingTable.Row row = new SortingTable.Row();
            row.setKey(keys[i]);
            row.addCell(keys[i]);
            // The label shows the size as text, and the primary key gives the number the sort
            // compares.
            Label size = new Label(Long.toString(sizes[i]));
            size.setPrimaryKey(sizes[i]);
            row.addCell(size);
            t.addRow(row);
        }
        return t;
    }
}
