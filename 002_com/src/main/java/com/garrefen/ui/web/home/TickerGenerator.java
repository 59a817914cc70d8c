package com.garrefen.ui.web.home;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LogRecordUtil;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.ui.util.RequestState;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the home page ticker: one HTML segment per configured ticker item, each showing a count
 * of log records that match the item's conditions. The data is then rendered as two markup
 * variants.
 */
public class TickerGenerator
{
    public static final String code_id = "$Id: TickerGenerator.java,v 1.9 2008/11/05 21:57:37 devuser Exp $";

    Session     _session;

	private static final String SPACE = "&nbsp;";
	private static final String DEFAULT_CLASS = "fontclass";

    public TickerGenerator(Session wsSess)
    {
        _session = wsSess;
    }

    /**
     * Both variants come from the same data list. Any throwable becomes an error on the result,
     * and a variant whose key was not yet added stays absent.
     */
    public GarrefenResult generateTickerHtml()
    {
        GarrefenResult result = new GarrefenResult();
        ArrayList dataList = null;

        try
        {
            dataList = getTickerData();
            result.addResult("ie", IEFormat(dataList));
            result.addResult("ns", NAVFormat(dataList));
        }
        catch (Throwable t)
        {
            Message msg = new Message(t.toString());
            result.addError(msg);
        }

        return result;

    }

    /**
     * Returns one font-wrapped HTML string per tickerData entry, in configuration order. Each
     * holds the localized title followed by a count.
     */
    private ArrayList getTickerData() throws GarrefenException
    {
        HashMap orgHash = new HashMap();
        ArrayList orgList = new ArrayList();
        ArrayList orgIdList = new ArrayList();

        // Get a map of all organization ids and names, since we need to refer
        // to this
        // structure continually later in the subsequent logic.
        RepositoryResult r = _session.listObjects(Type.OBJECT_GROUP);
        // The listing order kept in orgList sets the order of the per-organization breakdown.
        // orgIdList feeds the single all-organizations query.
        while (r.hasNext())
        {
            RepositoryResult.Row row = r.next();
            String rowId = row.getId();
            String rowName = row.getName();

            orgHash.put(rowName, rowId);
            orgIdList.add(rowId);
            orgList.add(rowName);

        }

        // Get the Ticker view
        String vid = "TickerConfigViewer:#ID#Configuration.TickerConfig";
        ArrayList tickerStrings = new ArrayList();

        // The ticker items are read from this view's "tickerData" list.
        GenericObject object = _session.getView(vid, new HashMap());

        List tickerData = object.getList("tickerData");
        Locale sessionLocale = _session.getLocale();

        // Now iterate through the tickerData list, constructing rendered output
        // along the way
        for (int j = 0; j < tickerData.size(); j++)
        {
            // For each tickerData object, we need to consult info like the
            // query conditions and the listOrgs flag
            GenericObject item = (GenericObject) tickerData.get(j);
            // listOrgs picks a breakdown per organization. Otherwise one count covers all
            // organizations.
            boolean listOrgs = item.getBoolean("listOrgs");
            List queryList = item.getList("attrConditions");

            long num = 0;
            StringBuffer sb = new StringBuffer("<font class=\"");
            // A missing fontclass falls back to DEFAULT_CLASS. The title is a message key resolved
            // in the session locale.
            String fontclass = item.getString("fontclass");

            if (fontclass == null)
            {
	            sb.append(DEFAULT_CLASS);
            }
            else
            {
	            sb.append(fontclass);
            }
            
            sb.append("\">");
            
            String title = item.getString("title");
            sb.append(Util.getLocalizedString(sessionLocale, title));

            StringBuffer orgData = new StringBuffer();
            int total = 0;
            
            if (listOrgs)
            {
                // we need to iterate through each organization
            	// Build a list of conditions for a count call
            	// Then query for each organization
                ArrayList c = null;

            	orgData.append('(');
            	
                int i = 0;
                Iterator it = orgList.iterator();
            
                while (it.hasNext())
                {
                    String orgName = (String)it.next();
                    String orgId = (String)orgHash.get(orgName);

                    ObjectGroup org = (ObjectGroup)_session.getObject(Type.OBJECT_GROUP, orgId);
                    String orgDisplayName = org.getDisplayableName();
                    
                    // The list is rebuilt for each organization because that organization's
                    // membership condition is appended to it.
                    c = new ArrayList();

                    if (queryList != null)
                    {
                    	// We have conditions for the query (they came from
                        // AttributeCondition views
                        parseAttributeConditions(c, queryList);
                    }

                    // Add in the report interval date condition if there was a
                    // reportInterval setting
                    String interval = item.getString("reportInterval");

                    if (interval != null)
                    {
                    	parseInterval(c, interval);
                    }

                    // Now if the list of conditions is empty, we get out
                    // without doing anything, since we already set the value to zero
                    if (c.size() > 0)
                    {
                        // We need to add the organization id to the list of
                        // conditions
                        c.add(new AttributeCondition(Attribute.MEMBER_OBJECT_GROUPS,
                                AttributeCondition.Operator.EQUALS, orgId));

                        Map options = new HashMap();
                        options.put("conditions", c);

                        // Whether c is empty depends only on the item, never on the organization.
                        // So when no condition applies, num stays 0 for every organization.
                        num = _session.countObjects(Type.LOG, options);
                    }
                    
                    // Counts are summed into an int while each count is a long.
                    total += num;
                    
                    // The separator goes only between entries, for example (Top:3,&nbsp;Sales:9).
                    if (i > 0)
                    {
                    	orgData.append(",&nbsp;");
                    }
                    
                    i++;
                    
                    orgData.append(orgDisplayName);
                    orgData.append(':');
                    orgData.append(num);
                }

                orgData.append(')');
            
                // The segment reads title, total, one &nbsp;, breakdown, then five &nbsp; of
                // padding. For example, Top:3 and Sales:9 give 12&nbsp;(Top:3,&nbsp;Sales:9).
                sb.append(total);
                addSpaces(1,sb);
                sb.append(orgData.toString());
                addSpaces(5,sb);
                }
            else
            {
                // In this case we assume all organizations as one entity
                // and just do a single query
            ArrayList c = new ArrayList();

            if (queryList != null)
            {
                // We have conditions for the query (they came from
                // AttributeCondition views
                parseAttributeConditions(c, queryList);
            }

            // Add in the report interval date condition if there was a
            // reportInterval setting
            String interval = item.getString("reportInterval");

            if (interval != null)
            {
                parseInterval(c, interval);
            }

            // Now if the list of conditions is empty, we get out
            // without doing anything, since we already set the value to zero
            if (c.size() > 0)
            {
                // We need to add the organization ids to the list of
                        // conditions
                    c.add(new AttributeCondition(Attribute.MEMBER_OBJECT_GROUPS,
                                AttributeCondition.Operator.IN, orgIdList));
                    
                    // One count restricted to membership in any listed organization.
                    HashMap options = new HashMap();
                    options.put("conditions", c);

                    num = _session.countObjects(Type.LOG, options);


                }
                // The number directly follows the title with no space, and is 0 when the item had
                // no usable condition.
                sb.append(num);
            }


            sb.append("</font>");

            // We now have our list of strings, each representing a user-manageable 
            // segment of data
            tickerStrings.add(sb.toString());

        }

        return tickerStrings;
    }

    /**
     * Entries with an unknown attribute or operator, or a null operand, are skipped silently.
     * Returns the list it appended to.
     */
    private ArrayList parseAttributeConditions(ArrayList conditions,
            List queryList)
    {
        for (int i = 0; i < queryList.size(); i++)
        {
            GenericObject attrCond = (GenericObject) queryList.get(i);
            Object operand = attrCond.get("operand");
            String operator = attrCond.getString("operator");
            String attrName = attrCond.getString("attrName");
            Attribute attr = Attribute.findAttribute(attrName);
            AttributeCondition.Operator op = AttributeCondition.Operator
                    .findOperator(operator);
            AttributeCondition condition = null;

            if (attr != null && op != null && operand != null)
            {
                condition = new AttributeCondition(attr, op, operand);
                conditions.add(condition);
            }
        }

        return conditions;
    }

    /**
     * Adds EVENT_DATETIME >= the start of the day offset by the interval. For example, "-7" counts
     * events since midnight seven days ago.
     */
    private void parseInterval(ArrayList list, String intervalString)
            throws GarrefenException
    {
        // The value is a string containing a number of days relative to
        // today. Only events from midnight of that day onward are counted.
        Date startDate = translateInterval(intervalString);
        String dateString = LogRecordUtil.formatEventDateTimeForQuery(
                _session.getCache(), startDate);
        AttributeCondition attrCond = new AttributeCondition(
                Attribute.EVENT_DATETIME, AttributeCondition.Operator.GE,
                dateString);

        list.add(attrCond);
    }

    /**
     * intervalString is a whole number of days added to today in the default time zone; null means
     * midnight today. A non-numeric string throws NumberFormatException. For example, "-1" gives
     * yesterday at 00:00:00.000.
     */
    protected static Date translateInterval(String intervalString)
    {
        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar
                .getInstance();
        Date retDate = null;

        if (intervalString != null)
        {
            int interval = Integer.parseInt(intervalString);
            cal.add(GregorianCalendar.DATE, interval);
        }

        // back down to beginning of interval (midnight)
        cal.set(GregorianCalendar.HOUR_OF_DAY, 00);
        cal.set(GregorianCalendar.MINUTE, 00);
        cal.set(GregorianCalendar.SECOND, 00);
        cal.set(GregorianCalendar.MILLISECOND, 00);

        retDate = cal.getTime();

        return retDate;
    }

    /**
     * Each end string closes its table and exactly one div.
     */
    private static String TOP_START_DIV =
        "<table border=\"0\" cellPadding=\"4\" cellSpacing=\"4\" height=\"25\"><tr>";

    private static String TOP_END_DIV = 
        "</tr></table></div>";

    private static String BOT_END_DIV = 
        "</td></tr></table></div>";

    private static String BOT_START_DIV =
        "<table class=\"tablehdr\" border=\"0\" cellPadding=\"0\" cellSpacing=\"0\" width=\"100%\" height=\"25\"><tr><td valign=\"middle\" nowrap=\"nowrap\">";
        
    private final static String END_LAYER = "</td></tr></table></LAYER>";
    private final static String START_LAYER = "<table valign=center height=12 border=0 cellspacing=2 cellpadding=0><tr>";

    /**
     * Each band is written twice, under ids divTop and divTopOverflow, then divBottom and
     * divBottomOverflow. The page calls init() on load.
     */
    public String IEFormat(ArrayList data)
    {
        StringBuffer sb = new StringBuffer();

        sb.append("<html><head>");
        
        // append stylesheets
        sb.append( "<link REL=\"STYLESHEET\" TYPE=\"text/css\"");
        sb.append( " HREF=\"../styles/style.css\"/>");

        sb.append( "<link REL=\"STYLESHEET\" TYPE=\"text/css\"");
        sb.append( " HREF=\"../styles/customStyle.css\"/>");
        
        sb.append("<script type=\"text/javascript\" src=\"../includes/IETicker.js\"> </script>");
        sb.append("</head>");

        sb.append("<body onLoad=\"init();\">");

        // The positioning div opens only on the first pass. Each pass opens one clsdiv that
        // TOP_END_DIV closes, and the append after the loop closes the positioning div.
        for (int i = 0; i < 2; i++)
        {
            if (i == 0)
            {
                sb.append("<div style=\"HEIGHT: 22px; LEFT: 0px; ");
                sb.append("POSITION: relative; BOTTOM: 0px; WIDTH: 100%\">");

            	sb.append("<div class=\"clsdiv\" id=\"divTop\">");
            }
            else
            {
                if (i == 1)
	                sb.append("<div class=\"clsdiv\" id=\"divTopOverflow\">");
            }
            
            sb.append(TOP_START_DIV);

            for (int j = 0; j < data.size(); j++)
            {
                String s = (String) data.get(j);

                sb.append("<td valign=\"middle\" nowrap=\"nowrap\">");
                sb.append(s);
                sb.append("</td>");
            }

            sb.append(TOP_END_DIV);
        }
        sb.append("</div>");

        for (int i = 0; i < 2; i++)
        {
            if (i == 0)
            {
                sb.append("<div style=\"HEIGHT: 16px; LEFT: 0px; ");
                sb.append("POSITION: relative; BOTTOM: 0px; WIDTH: 100%\">");

                sb.append("<div class=\"clsdiv\" id=\"divBottom\">");
            }
            else if (i == 1)
            {
                sb.append("<div class=\"clsdiv\" id=\"divBottomOverflow\">");
            }

            sb.append(BOT_START_DIV);

            // The tag line is looked up again for each copy.
            String tagLine = RequestState.getLocalizedString(_session.getLocale(), "UI_TICKER_TAG_LINE");
            sb.append("<font class=\"clsbs\">" + tagLine + "</font>");

            sb.append(BOT_END_DIV);
        }
        sb.append("</div>");

        sb.append("</body>");
        sb.append("</html>");

        return sb.toString();
    }

    public String NAVFormat(ArrayList data)
    {
        StringBuffer sb = new StringBuffer();

        sb.append("</td>");
        sb.append("</tr>");
        sb.append("</tr></td>");
        sb.append("</table>");
        sb.append("</tr>");
        sb.append("</table>");

        sb.append("<ILAYER name=tickerLayer>");

        // Two copies of the item row: TT at left 0 and TTOF at left 1500, both inside the clipped
        // LT layer. END_LAYER closes each inner layer, and the append after the loop closes LT.
        for (int i = 0; i < 2; i++)
        {
            if (i == 0)
            {
                sb
                        .append("<LAYER name=LT top=80 left=0 WIDTH=\"100%\" HEIGHT=27 ");
	            sb.append("CLIP=\"0,0,100%,27\" >");
                sb.append("<LAYER NAME=TT LEFT=0 TOP=6 HEIGHT=22 >");
            }
            else if (i == 1)
            {
                sb.append("<LAYER NAME=TTOF LEFT=1500 TOP=6 ");
                sb.append("HEIGHT=22 width=\"100%\">");
            }

            sb.append(START_LAYER);

            for (int j = 0; j < data.size(); j++)
            {
                String s = (String) data.get(j);

                sb.append("<TD nowrap=\"nowrap\" class=\"clstsd\">");
                sb.append(s);
                sb.append("</td>");
            }

            sb.append(END_LAYER);
        }
        sb.append("</LAYER>");

        // The same two-copy pattern for the tag line, with BT and BTOF inside LB.
        for (int i = 0; i < 2; i++)
        {
            if (i == 0)
            {
                sb.append("<LAYER class=\"tablehdr\" name=LB TOP=95 LEFT=0 width=\"100%\" HEIGHT=30 CLIP=\"0,0,100%,30\" CLIP=\"0,0,100%,30\" >");
                sb.append("<LAYER NAME=BT LEFT=0 TOP=0 width=\"100%\">");
            }
            else if (i == 1)
            {
                sb.append("<LAYER NAME=BTOF LEFT=1500 TOP=0 width=\"100%\">");
            }

            sb.append(START_LAYER);

            sb.append("<td>");

            String tagLine = RequestState.getLocalizedString(_session.getLocale(), "UI_TICKER_TAG_LINE");
            sb.append("<font class=\"clsbs\">" + tagLine + "</font>");

            sb.append(END_LAYER);
        }
        sb.append("</LAYER>");

        // A hidden layerIndices layer that holds only an empty table.
        sb
                .append("<LAYER style=\"visibility:hide\" name=\"layerIndices\" bgcolor=\"#0a34c8\">");
        sb.append("<table height=44 width=157 cellspacing=0 cellpadding=0 border=0>");
        sb.append("</table>");
        sb.append("</LAYER>");

        sb.append("</ILAYER>");

        return sb.toString();
    }
    
    /**
     * Appends numOfSpaces copies of &nbsp;. Zero or less appends nothing.
     */
    private void addSpaces(int numOfSpaces, StringBuffer html)
    {
    	for (int i = 0; i < numOfSpaces; i++)
    	{
    		html.append(SPACE);
    	}
    }
}
