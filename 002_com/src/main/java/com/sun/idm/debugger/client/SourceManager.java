/*
 * Caches one Source per object ID for the debugger client, loading each through the state's
 * connection the first time it is requested. The cache is emptied by clearCache, and also whenever
 * a state change arrives while the execution state is not debugging. Every read and write of the
 * cache is guarded by _mutex.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.ObjectTypeAndName;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.ui.editor.lighthouse.Lighthouse;

import java.util.HashMap;
import java.util.Map;

/**
   Manages loading and unloading sources.
 */

public class SourceManager
{
    public final static String code_id = "$Id: SourceManager.java,v 1.15 2008/11/05 21:56:27 devuser Exp $"; 

    private State _state;
    private Object _mutex = new Object();
    private Map _sourceCache = new HashMap();
    
    
    public SourceManager(State state)
    {
        _state = state;
        
        _state.addChangeListener(new State.ChangeListener()
        {
            public void stateChanged(State.ChangeEvent e)
            {
                // Any change event seen outside a debugging session drops every cached source, so
                // the next session loads them again.
                if (!_state.getExecutionState().isDebugging())
                {
                    synchronized (_mutex)
                    {
                        _sourceCache.clear();
                    }
                }
            }
        });
    }
    
    private Source loadSource(ObjectTypeAndName typeAndName)
    {
        try
        {
            Lighthouse lighthouse = _state.getConnection();
            PersistentObject object = lighthouse.get(Type.getType(typeAndName.getObjectType()), typeAndName.getObjectName(), true);
            return new Source(typeAndName, object);
        }
        catch (Exception e)
        {
            // Any exception becomes an error Source showing its stack trace, and getSource caches
            // it like a normal one until the cache is cleared.
            return new Source(typeAndName, e);
        }
    }
    
    public void clearCache()
    {
        synchronized (_mutex)
        {
            _sourceCache.clear();
        }
    }
    
    public Source getSource(ObjectTypeAndName typeAndName)
    {
        synchronized (_mutex)
        {
            Source rv = (Source)_sourceCache.get(typeAndName);
            if (rv == null)
            {
                // Loading happens while the lock is held, so concurrent requests for one ID wait
                // and then share the single loaded Source.
                rv = loadSource(typeAndName);
                _sourceCache.put(typeAndName, rv);
            }
            
            return rv;
        }
    }
}
