package com.garrefen.extractor;

import com.garrefen.object.Extract;
import com.garrefen.object.ObjectCache;
import com.garrefen.task.Monitor;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Runs an extract in the background, e.g. into the pipe a download
 * servlet reads; the output stream is closed at the end so the reader
 * sees the end of the data.
 */
public class ExtractorThread extends Thread {

    public static final String code_id =
        "$Id: ExtractorThread.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.extractor.ExtractorThread";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    Extract _config;
    ObjectCache _cache;
    Monitor _monitor;

    public ExtractorThread(Extract config, ObjectCache cache, Monitor monitor) {
        super("Extractor");
        _config = config;
        _cache = cache;
        _monitor = monitor;
    }

    public void run() {
        try {
            new Extractor().extract(_config, _cache, _monitor);
        } catch (Throwable t) {
            TRACE.caught1("run", t);
            if (_monitor != null)
                _monitor.monitorDeath(t);
        } finally {
            OutputStream os = _config.getOutputStream();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    TRACE.caught1("run", e);
                }
            }
        }
    }
}
