/*
 * Lists the JVM's live threads for a debug table. It first climbs from the current thread's group
 * to the topmost group, then recurses through every subgroup. Depending on the flag it collects
 * either raw Thread objects or five-column rows (type, description, priority, daemon, alive).
 * generate sets the columns and a Refresh button, fills rows from buildThreadTable and sorts them,
 * while getProvisioningTasks filters the raw list down to provisioning threads.
 */
package com.garrefen.ui.web.debug;

import com.garrefen.provision.ProvisionThread;
import com.garrefen.session.Session;
import com.garrefen.task.Scheduler;
import com.garrefen.ui.Table;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ThreadTable extends Table {

    public static final String code_id = "$Id: ThreadTable.java,v 1.5 2008/11/05 21:57:36 dev2 Exp $";

    public ThreadTable() {
        super();
    }

    public List buildThreadTable(String filterName) throws Exception {

        // Following getParent until it returns null leaves root at the topmost group, so the walk
        // also covers threads outside the caller's own group.
        ThreadGroup root = null;
        for (ThreadGroup group =
                Thread.currentThread().getThreadGroup(); group != null; group =
                    group.getParent()) {
            root = group;
        }

        List list = new ArrayList();
        addThreadGroup(root, "", list, true, filterName);
        return list;
    }

    /**
     * Return a list of active provisioning threads
     */
    public static List getProvisioningTasks(String adminName) {

        List l = getThreads();

        List provThreads = new ArrayList();

        Iterator it = l.iterator();
        Thread t;
        while (it.hasNext()) {
            t = (Thread) it.next();

            // A null adminName matches every ProvisionThread; otherwise only threads whose
            // getAdminName equals it are kept, e.g. "admin1" keeps only threads reporting
            // "admin1".
            if (t instanceof ProvisionThread
                    && (adminName == null || adminName
                            .equals(((ProvisionThread) t).getAdminName()))) {
                provThreads.add(t);
            }
        }

        return provThreads;
    }

    public static List getThreads() {

        ThreadGroup root = null;
        for (ThreadGroup group =
                Thread.currentThread().getThreadGroup(); group != null; group =
                    group.getParent()) {
            root = group;
        }

        List list = new ArrayList();
        addThreadGroup(root, "", list, false, null);
        return list;
    }

    private static void addThreadGroup(ThreadGroup group, String indent,
            List list, boolean makeRows, String filterName) {
        if (group == null)
            return;

        // activeCount and activeGroupCount are estimates; enumerate fills at most the array length
        // and leaves unused slots null, which is why the row loop checks each thread for null.
        int nthreads = group.activeCount();
        int ngroups = group.activeGroupCount();
        Thread[] threads = new Thread[nthreads];
        ThreadGroup[] groups = new ThreadGroup[ngroups];

        // Non-recursive enumeration (false) lists only this group's direct members, since the loop
        // at the end visits each subgroup itself; recursive enumeration here would count nested
        // threads more than once.
        group.enumerate(threads, false);
        group.enumerate(groups, false);
        String indent2 = indent + "    ";
        if (!makeRows) {
            list.addAll(Arrays.asList(threads));
        } else {
            Row r;
            Object[] rowData = null;
            for (int i = 0; i < nthreads; i++) {
                Thread t = threads[i];

                if (t != null) {
                    rowData = new Object[5];

                    // Default type label, replaced below for provisioning and scheduler threads.
                    rowData[0] = "System";

                    if (t instanceof ProvisionThread) {
                        rowData[1] = ((ProvisionThread) t).getDescription();
                        rowData[0] = "Provision";

                        // When a filter is given, this is the only place a row is added, so
                        // scheduler and other threads are left out and only provisioning threads
                        // for that admin appear.
                        if ((filterName != null)
                                && filterName.equals(((ProvisionThread) t)
                                        .getAdminName())) {
                            r = new Row((String) rowData[0], rowData, false,
                                    true);
                            list.add(r);
                        }
                    } else if (t instanceof Scheduler) {
                        Scheduler s = (Scheduler) t;
                        StringBuffer sb = new StringBuffer();
                        // getStatus appends the scheduler's status text into sb, which is shown
                        // after an HTML line break in the name column.
                        s.getStatus(sb);
                        rowData[1] =
                                "Lighthouse Scheduler<br>" + sb.toString();
                        rowData[0] = "Scheduler";
                    } else {
                        rowData[1] =
                                t.getName() + " (" + t.getClass().toString()
                                        + ")";
                    }
                    rowData[2] = Integer.toString(t.getPriority());
                    rowData[3] = (t.isDaemon()) ? "true" : "false";
                    rowData[4] = (t.isAlive()) ? "true" : "false";

                    // Without a filter every non-null thread gets a row, provisioning ones
                    // included, since the filter branch above added nothing.
                    if (filterName == null) {
                        r = new Row((String) rowData[0], rowData, false, true);
                        list.add(r);
                    }
                }
            }
        }

        // descend into the subgroups, whether collecting rows or threads
        for (int i = 0; i < ngroups; i++) {
            addThreadGroup(groups[i], indent2, list, makeRows, filterName);
        }
    }

    @Override
    public void generate(HttpSession hs, ServletRequest req, Session s,
            HttpServletResponse response) throws GarrefenException {
        // A null filter makes the table list every thread rather than one admin's provisioning
        // threads.
        generate(hs, req, s, response, null);
    }

    public void generate(HttpSession hs, ServletRequest req, Session s,
            HttpServletResponse response, String filterName)
            throws GarrefenException {
        ArrayList list = new ArrayList();
        list.add(new Column("Type"));
        list.add(new Column("Name"));
        list.add(new Column("Priority"));
        list.add(new Column("Is Daemon"));
        list.add(new Column("Is Alive"));
        setColumns((Column[]) list.toArray(new Column[list.size()]));

        Button[] buttons = new Button[] { new Button("Refresh", "Refresh") };
        this.setButtons(buttons);

        // A failure while building rows becomes the table's error message instead of propagating,
        // and sort still runs afterwards.
        try {
            List rowList = buildThreadTable(filterName);
            setRows((Row[]) rowList.toArray(new Row[0]));
        } catch (Exception ex) {
            setError(ex.getMessage());
        }
        sort();
    }

    public void processRequest(HttpSession hs, ServletRequest req, Session s) {
    }

    public void doRequest(HttpSession hs, ServletRequest req, Session s) {
    }
}
