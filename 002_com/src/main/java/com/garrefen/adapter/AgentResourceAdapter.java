package com.garrefen.adapter;

import com.garrefen.util.GarrefenException;

import java.io.InputStream;
import java.util.Map;

/**
 * Base of the adapters that reach their resource through a gateway agent
 * on another host; the agent keeps a trace file of its own.
 */
public abstract class AgentResourceAdapter extends ResourceAdapterBase {

    public static final String code_id =
        "$Id: AgentResourceAdapter.java,v 1.1 2026/12/17 devuser Exp $";

    /** The agent's trace file, null when it has none. */
    public abstract InputStream getTraceFile(Map options) throws GarrefenException;
}
