package com.garrefen.rpc;

import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.session.BulkMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This is a simple implementation of the bulk monitor interface.  It records
 * all of the activity on the interface (other than setSource since the source
 * is always 'rpc').  There's a playback method that takes a bulk monitor as
 * argument and simply redoes all of the method invocations in the same order.
 * 
 *
 */
public class BulkMonitorBuffer implements BulkMonitor {

    public static final String code_id = "$Id: BulkMonitorBuffer.java,v 1.4 2008/11/05 21:56:53 devuser Exp $";

    /**
     * Each entry is a List holding the method name followed by that call's arguments, in call
     * order.
     */
    private List _methodInvocations;
    
    public BulkMonitorBuffer() {
        _methodInvocations = new ArrayList();
    }
    
    
    /**
     * The given list is used directly, so new calls are appended to it.
     */
    public BulkMonitorBuffer(List methodInvocations) {
        _methodInvocations = methodInvocations;
    }
    
    private void recordMethodInvocation(String name, Object[] args) {
        List op = new ArrayList();
        op.add(name);
        op.addAll(Arrays.asList(args));
        _methodInvocations.add(op);
    }

    /* (non-Javadoc)
     * @see com.garrefen.session.BulkMonitor#getSource()
     */
    public String getSource() {
        // The source is always "rpc". setSource is deliberately ignored and is not recorded.
        return "rpc";
    }
    
    /* (non-Javadoc)
     * @see com.garrefen.session.BulkMonitor#setSource(java.lang.String)
     */
    public void setSource(String s) {
        /* nothing to do */
    }
    
    /* (non-Javadoc)
     * @see com.garrefen.session.BulkMonitor#processType(com.garrefen.object.Type)
     */
    public void processType(Type type) {
        // Only the type name is stored. Playback looks the type up again with Type.findType.
        recordMethodInvocation("processType", new Object[]{type.getName()});
    }
    
    /* (non-Javadoc)
     * @see com.garrefen.session.BulkMonitor#processObject(com.garrefen.object.PersistentObject, java.lang.String)
     */
    public void processObject(PersistentObject obj, String op) {
        recordMethodInvocation("processObject", new Object[]{obj,op});
    }

    /* (non-Javadoc)
     * @see com.garrefen.session.BulkMonitor#warning(java.lang.String)
     */
    public void warning(String msg) {
        recordMethodInvocation("warning", new Object[]{msg});
    }

    /* (non-Javadoc)
     * @see com.garrefen.session.BulkMonitor#error(java.lang.String)
     */
    public void error(String msg) {
        recordMethodInvocation("error", new Object[]{msg});
    }

    
    /**
     * Replay the recorded method calls against another bulk monitor.
     * 
     * @param mon Bulk Monitor
     */
    public void playback(BulkMonitor mon) {
        // Calls are replayed in recorded order. Entries with an unknown name are skipped without
        // error.
        for (Iterator it = _methodInvocations.iterator(); it.hasNext();) {
            List invocation = (List) it.next();
            String name = (String)invocation.get(0);            
            if ("processType".equals(name)) {
                String typeName = (String)invocation.get(1);      
                Type type = Type.findType(typeName);
                mon.processType(type);
            }
            else if ("processObject".equals(name)) {
                PersistentObject obj = (PersistentObject)invocation.get(1);
                String op = (String)invocation.get(2);
                mon.processObject(obj, op);
            }
            else if ("warning".equals(name)) {
                String msg = (String)invocation.get(1);
                mon.warning(msg);
            }
            else if ("error".equals(name)) {
                String msg = (String)invocation.get(1);
                mon.error(msg);
            }
        }
    }
    
    /**
     * Returns the live list, not a copy. Changes to it affect later recording and playback.
     */
    public List getMethodInvocations() {
        return _methodInvocations;
    }
    
}
