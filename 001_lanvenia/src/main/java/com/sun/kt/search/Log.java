package com.sun.kt.search;

import lanvenia.util.NovaLog;

/**
 * The search engine's logger: the same log as lanvenia.util.NovaLog, under
 * the public package.
 */
public class Log extends NovaLog {

    protected Log() {
    }

    public static synchronized Log getLog() {
        if (log == null) {
            log = new Log();
        }
        return log;
    }

    protected static Log log;
}
