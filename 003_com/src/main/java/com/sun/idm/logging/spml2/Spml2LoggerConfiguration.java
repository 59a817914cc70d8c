package com.sun.idm.logging.spml2;

/** Provides for the configuration of the spml logger. */
public interface Spml2LoggerConfiguration {
    /** Get the path to the log file. */
    public String getLogPath();

    /** Gets the maximum number of files logged. */
    public String getLogMaxFiles();

    /** The maximum size of a log file. */
    public String getLogMaxFileSize();
}
