package com.sun.idm.logging.spml2;

import com.sun.idm.logging.FileNamingPolicy;
import com.sun.idm.logging.FileSizeRotation;
import com.sun.idm.logging.LogPublisher;
import com.sun.idm.logging.LoggingException;
import com.sun.idm.logging.MultiFileWriter;
import com.sun.idm.logging.RotationPolicy;
import com.sun.idm.logging.RoundRobinNaming;
import com.sun.idm.logging.TextLogPublisher;
import com.sun.idm.logging.TextWriter;
import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.Syslog;
import com.sun.idm.logging.syslog.SyslogManager;
import com.garrefen.msgcat.Message;

import java.io.File;

/** Provides an SPML2 destination. */
class Spml2Destination {
    public static final String code_id = "$Id: Spml2Destination.java,v 1.1 2008/11/25 19:51:31 devuser2 Exp $";

    private File _directory;

    private String _fileName;

    private int _maxLogsKept;

    private long _maxLogSize;

    /**
     * Initializes file information from a log file name.
     */
    private void parseFilePath(String filePath) {
        // Generate the directory and filename extracting from the name.
        File file = new File(filePath);
        // Relative paths resolve against the working directory, so _directory is never relative.
        if (!file.isAbsolute()) {
            file = file.getAbsoluteFile();
        }
        _directory = file.getParentFile();
        String fileName = file.getName();

        // Insert the "%#" placeholder before the suffix if it is missing.
        if (fileName.indexOf("%#") == -1) {
            // Example: "audit.log" becomes "audit%#.log". A name with no dot is kept as is, with
            // no placeholder.
            int suffixBrk = fileName.lastIndexOf('.');
            if (suffixBrk != -1) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(fileName.substring(0, suffixBrk));
                buffer.append("%#");
                buffer.append(fileName.substring(suffixBrk));
                fileName = buffer.toString();
            }
        }
        _fileName = fileName;
    }

    /** Sets the SPML2 file data destination; maxSize is in kilobytes. */
    public void setFileTarget(String filePath, int numKept, long maxSize) {
        // A null path uses a default that already carries the placeholder.
        if (filePath == null) {
            filePath = "Spml2Server%#.log";
        }

        parseFilePath(filePath);

        this._maxLogsKept = numKept;
        // Example: a maxSize of 512 gives 524288 bytes.
        this._maxLogSize = maxSize * (1024L);
    }

    /**
     * Creates the log publisher, falling back to standard output if the log
     * files cannot be opened.
     */
    public LogPublisher getPublisher() {
        LogPublisher publisher = null;
        Spml2Formatter formatter = new Spml2Formatter();

        // setFileTarget must run first. Otherwise the directory and name are null and the count
        // and size are zero.
        FileNamingPolicy nameSet = new RoundRobinNaming(_directory, _fileName, _maxLogsKept);

        RotationPolicy rotation = new FileSizeRotation(_maxLogSize);

        try {
            publisher = new TextLogPublisher(new MultiFileWriter(rotation, nameSet), formatter);
        } catch (LoggingException ex) {
            Syslog syslog = SyslogManager.getLogger(Component.LOGGING);
            Message errMsg = new Message("LG_TRACE_FILE_INIT_FAILURE");
            syslog.warning("TRLG02", ex, errMsg);

            // After the warning, logging goes on to standard output instead of failing.
            publisher = new TextLogPublisher(TextWriter.STDOUT, formatter);
        }

        return publisher;
    }

}
