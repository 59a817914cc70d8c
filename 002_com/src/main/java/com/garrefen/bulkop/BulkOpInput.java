package com.garrefen.bulkop;

import com.garrefen.session.Session;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The ops of one bulk task as they are gathered, before the task is
 * launched with them.
 */
public class BulkOpInput {

    public static final String code_id =
        "$Id: BulkOpInput.java,v 1.1 2026/12/17 devuser Exp $";

    Session _session;
    List _ops = new ArrayList();
    Set _fieldNames = new LinkedHashSet();
    boolean _closed;

    public BulkOpInput(Session session) {
        _session = session;
    }

    public void add(BulkOpTask.Op op) {
        if (_closed)
            throw new IllegalStateException("The bulk input is closed");
        _ops.add(op);
        for (int i = 0; i < op.getFields().size(); i++)
            _fieldNames.add(((BulkOpTask.OpField)op.getFields().get(i)).getName());
    }

    /** No more ops will be added. */
    public void done() {
        _closed = true;
    }

    /** Drops the ops gathered: no task will run them. */
    public void abort() {
        _ops.clear();
        _closed = true;
    }

    public List getInputObjs() {
        return _ops;
    }

    public int getNumOps() {
        return _ops.size();
    }

    public List getOpFieldNames() {
        return new ArrayList(_fieldNames);
    }
}
