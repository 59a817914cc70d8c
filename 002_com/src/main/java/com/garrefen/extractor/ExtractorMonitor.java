package com.garrefen.extractor;

import com.garrefen.object.Extract;
import com.garrefen.object.WSUser;
import com.garrefen.task.AbstractMonitor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Shows the progress of an extract on standard output, and writes its
 * errors to the log file of the Extract when it names one.
 */
public class ExtractorMonitor extends AbstractMonitor {

    public static final String code_id =
        "$Id: ExtractorMonitor.java,v 1.1 2026/12/17 devuser Exp $";

    Extract _config;

    public ExtractorMonitor(Extract config) {
        _config = config;
    }

    public void monitorOutputMsg(String str) {
        System.out.println(str);
    }

    public void monitorErrorMsg(String msg) {
        System.out.println("error: " + msg);
        if (_config.getLogFile() != null) {
            try (PrintStream log = new PrintStream(new FileOutputStream(_config.getLogFile(), true), true, "UTF-8")) {
                log.println(msg);
            } catch (IOException e) {
                System.out.println("error: cannot write " + _config.getLogFile() + ": " + e);
            }
        }
    }

    public void monitorErrorMsg(Throwable th) {
        monitorErrorMsg(th.toString());
    }
}
