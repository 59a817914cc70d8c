/*
 * Debug page that lists JMX metadata for each MBean in the "IDM" domain of the MBean server
 * obtained through JMXUtil. generate queries every registered MBean, skips other domains, and adds
 * one table per remaining MBean built by getContent. That table gives the name, class and
 * description, then nested tables for attributes, operations and notifications through
 * getFeatureInfoTable. Attribute entries gain type, readable and writable rows, and operation
 * entries gain a parameter row. An MBean whose info cannot be read is traced and left off the
 * page. The Cancel and Regenerate buttons set the form's target in client-side script before
 * submitting.
 */
package com.garrefen.ui.web.debug;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.management.JMXUtil;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.Component;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.SimpleTable;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanFeatureInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

/** Shows the MBean info of the MBeans in the IDM domain */
public class AppMBeanInfo extends PageProcessor {
    public static final String code_id =
       "$Id: AppMBeanInfo.java,v 1.5.2.1 2009/03/11 23:30:47 devuser2 Exp $";

    private static final String CLASS = 
        "com.garrefen.ui.web.debug.AppMBeanInfo";
    private static final Trace TRACE = 
        TraceManager.getTrace(CLASS);
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Commands
    //
    //////////////////////////////////////////////////////////////////////////

    private static final class Command extends com.garrefen.util.Enum
    {
        /**
         * The same string serves as the command's name and its display name, so the button label
         * reads "Cancel" or "Regenerate".
         */
        private Command(String name)
        {
            super(name, name, null);
        }

        public static final Command CANCEL = new Command("Cancel");
        /**
         * Regenerate posts back to this page's own URL, so the page is rebuilt with fresh MBean
         * data.
         */
        public static final Command REFRESH = new Command("Regenerate");
    }    

    public com.garrefen.ui.util.html.HtmlPage generate()
        throws GarrefenException
    {        
        final String METHOD = "generate";
        TRACE.entry1(METHOD);
        
        HtmlPage page = new HtmlPage();
        page.setTitle(getTitle());
        page.setSubTitle(getSubTitle());

        MBeanServer mbs = JMXUtil.getMBeanServer();
        // Under the JMX rules, a null name and null query match every registered MBean; the domain
        // filter below then narrows them.
        Set set = mbs.queryMBeans(null, null);
        if (null != set) {
            Iterator iter = set.iterator();
            while (iter.hasNext()) {
                ObjectInstance inst = (ObjectInstance)iter.next();
                ObjectName objName = inst.getObjectName();
                // The domain test is exact and case-sensitive.
                if (!"IDM".equals(objName.getDomain())) {
                    continue; // ignore non-IDM
                }
                // Failures are caught per MBean, for example one unregistered between the query
                // and this call, so the remaining MBeans still appear.
                try {
                    MBeanInfo info = mbs.getMBeanInfo(objName);
                    page.add(getContent(objName, info));
                }
                catch (Exception e) {
                    TRACE.caught2(METHOD, e);
                }
            }
        }
        else {
            StringBuffer sb = new StringBuffer();
            sb.append("MBeanServer returned null set");
            sb.append("Skipping MBean processing");
            TRACE.info3(METHOD, sb.toString());
        }
        
        ButtonRow bRow = new ButtonRow();
        bRow.add(getCommandButton(Command.CANCEL));
        bRow.add(getCommandButton(Command.REFRESH));
        page.add(bRow);
        
        TRACE.exit1(METHOD);
        
        return page;
    }

    Component getContent(ObjectName objName, 
                                      MBeanInfo info) {
        SimpleTable tbl = new SimpleTable();
        List row = new ArrayList();

        row.add(new Label("NAME:"));
        row.add(new Label(objName.getCanonicalName()));
        tbl.addRow(row);

        row = new ArrayList();
        row.add(new Label("CLASSNAME:"));
        row.add(new Label(info.getClassName()));
        tbl.addRow(row);

        row = new ArrayList();
        row.add(new Label("DESCRIPTION:"));
        row.add(new Label(info.getDescription()));
        tbl.addRow(row);

        String[] featureNames =
            { "ATTRIBUTES", "OPERATIONS", "NOTIFICATIONS" };
        // Each MBean info array is a subtype of MBeanFeatureInfo[], and its position must match
        // the heading at the same index in featureNames.
        MBeanFeatureInfo[][] features =
        {
            (MBeanFeatureInfo[])info.getAttributes(),
            (MBeanFeatureInfo[])info.getOperations(),
            (MBeanFeatureInfo[])info.getNotifications()
        };
        for (int i = 0; i < features.length; i++) {
            row = new ArrayList();
            row.add(new Label(featureNames[i]));
            row.add(getFeatureInfoTable(features[i]));
            tbl.addRow(row);
        }

        return tbl;
    }

    Component getFeatureInfoTable(MBeanFeatureInfo[] info)
    {
        SimpleTable tbl = new SimpleTable();
        // An empty feature array adds no rows, which yields an empty nested table under its
        // heading.
        for (int i = 0; ((info.length > 0) && (i < info.length)); i++) {
            List row = new ArrayList();
            row.add(new Label("NAME:"));
            row.add(new Label(info[i].getName()));
            tbl.addRow(row);
            row = new ArrayList();
            row.add(new Label("DESCR:"));
            row.add(new Label(info[i].getDescription()));
            tbl.addRow(row);

            // Both helpers run for every feature, but each returns early unless the type matches,
            // so a feature gets at most one set of extra rows and notifications get only name and
            // description.
            addMBeanAttributeRows(tbl, info[i]);
            addMBeanOperationRows(tbl, info[i]);
        }
        return tbl;
    }

    void addMBeanAttributeRows(SimpleTable tbl, MBeanFeatureInfo info)
    {
        if (!(info instanceof MBeanAttributeInfo)) {
            return;
        }
        MBeanAttributeInfo attrInfo = (MBeanAttributeInfo)info;

        List row = new ArrayList();
        row.add(new Label("TYPE:"));
        row.add(new Label(attrInfo.getType()));
        tbl.addRow(row);

        row = new ArrayList();
        row.add(new Label("READABLE:"));
        row.add(new Label(getBooleanStr(attrInfo.isReadable())));
        tbl.addRow(row);

        row = new ArrayList();
        row.add(new Label("WRITEABLE:"));
        row.add(new Label(getBooleanStr(attrInfo.isWritable())));
        tbl.addRow(row);
    }

    void addMBeanOperationRows(SimpleTable tbl, MBeanFeatureInfo info)
    {
        if (!(info instanceof MBeanOperationInfo)) {
            return;
        }
        MBeanOperationInfo opInfo = (MBeanOperationInfo)info;

        MBeanParameterInfo[] parmInfo = opInfo.getSignature();
        // Operations without parameters get no PARAM row.
        if ((null != parmInfo) && (parmInfo.length > 0)) {
            List row = new ArrayList();
            row.add(new Label("PARAM:"));
            StringBuffer buf = new StringBuffer();
            // For example, a signature of a String "name" and an int "count" gives
            // "java.lang.String name,int count".
            for (int x = 0; x < parmInfo.length; x++) {
                if (x != 0) {
                    buf.append(',');
                }
                buf.append(parmInfo[x].getType());
                buf.append(' ');
                buf.append(parmInfo[x].getName());
            }
            row.add(new Label(buf.toString()));
            tbl.addRow(row);
        }
    }

    /**
     * Builds a button whose onClick script sets the form action and submits it. The Command class
     * is final and its constructor private, so CANCEL and REFRESH are the only values that can
     * reach the type checks.
     */
    protected Button getCommandButton(Command cmd) 
        throws GarrefenException
    {
        final String METHOD = "getCommandButton";
        TRACE.entry1(METHOD);
        
        Button btn = new Button();

        btn.setName(cmd.getName());
        btn.setCommand(cmd.getName());
        btn.setLabel(cmd.getDisplayName());
        btn.setAlign("right");

        // Set the correct post url
        StringBuffer buf = new StringBuffer();

        // The URL is placed inside single quotes in the script that the onClick handler runs.
        buf.append("this.form.action='");
        if (Command.CANCEL.equals(cmd)) {
            buf.append(getCancelURL());
        }
        else if (Command.REFRESH.equals(cmd)) {
            buf.append(getPostURL());
        }
        else {
            throw new IllegalArgumentException();
        }
        buf.append("';form.submit();"); 
        btn.setOnClick(buf.toString());
        
        TRACE.exit1(METHOD, btn);
        
        return btn;
    }

    private String getBooleanStr(boolean val)
    {
        // Uppercase text matches the uppercase labels used in the tables.
        return ((val) ? "TRUE" : "FALSE");
    }
}
