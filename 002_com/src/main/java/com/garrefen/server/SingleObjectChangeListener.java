package com.garrefen.server;

import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls back when one repository object changes. After a write to a
 * type the server tells the listeners on that type, and so does its poll
 * when the type's cache consistency number moved (a write by another
 * process); each compares the object's modification counter with the
 * one it last saw.
 */
public class SingleObjectChangeListener {

    public static final String code_id =
        "$Id: SingleObjectChangeListener.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.server.SingleObjectChangeListener";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public interface ChangeListener {
        public void instanceChanged(PersistentObject instance);
    }

    private static final List _listeners = new ArrayList();

    String _owner;
    Type _type;
    String _id;
    ChangeListener _callback;
    long _counter = -1;
    long _number;

    SingleObjectChangeListener(String owner, Type type, String id, ChangeListener callback) {
        _owner = owner;
        _type = type;
        _id = id;
        _callback = callback;
    }

    /**
     * Registers a callback for one object; owner names the registering
     * class. A later registration of the same owner and object replaces
     * the earlier one.
     */
    public static SingleObjectChangeListener registerListener(String owner, Type type, String id,
                                                              ChangeListener callback) {
        SingleObjectChangeListener l = new SingleObjectChangeListener(owner, type, id, callback);
        synchronized (_listeners) {
            for (int i = _listeners.size() - 1; i >= 0; i--) {
                SingleObjectChangeListener old = (SingleObjectChangeListener)_listeners.get(i);
                if (old._owner.equals(owner) && old._type.equals(type) && old._id.equals(id))
                    _listeners.remove(i);
            }
            _listeners.add(l);
        }
        l.check(false);
        return l;
    }

    public void unregister() {
        synchronized (_listeners) {
            _listeners.remove(this);
        }
    }

    /** Calls back when the object's counter moved since the last check. */
    void check(boolean notify) {
        try {
            PersistentObject obj = Server.getServer().getRepository().getIfExists(_type, _id);
            long counter = (obj != null) ? obj.getCounterValue() : 0;
            if (counter != _counter) {
                _counter = counter;
                if (notify && obj != null)
                    _callback.instanceChanged(obj);
            }
        }
        catch (GarrefenException e) {
            TRACE.caught1("check", e);
        }
    }

    static void typeChanged(Type type) {
        List copy;
        synchronized (_listeners) {
            copy = new ArrayList(_listeners);
        }
        for (int i = 0; i < copy.size(); i++) {
            SingleObjectChangeListener l = (SingleObjectChangeListener)copy.get(i);
            if (type == null || l._type.equals(type))
                l.check(true);
        }
    }

    /** Checks the listeners whose type's cache consistency number moved since their last poll. */
    static void pollChanges(Server server) {
        List copy;
        synchronized (_listeners) {
            copy = new ArrayList(_listeners);
        }
        for (int i = 0; i < copy.size(); i++) {
            SingleObjectChangeListener l = (SingleObjectChangeListener)copy.get(i);
            try {
                long number = server.getCacheConsistencyNumber(l._type);
                if (number != l._number) {
                    l._number = number;
                    l.check(true);
                }
            }
            catch (GarrefenException e) {
                TRACE.caught1("pollChanges", e);
            }
        }
    }

    static void clear() {
        synchronized (_listeners) {
            _listeners.clear();
        }
    }
}
