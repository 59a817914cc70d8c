/*
 * Creates browser objects that open a URL by running an operating-system command and report back
 * when that process exits. The command comes from the externalWebBrowserCommand option or a
 * built-in default, with the url variable bound to the URL. start launches the process, drains its
 * output streams on background threads and waits for exit on another, then notifies listeners on
 * the Swing event thread; a built-in listener clears the process so isRunning turns false and
 * start can run again.
 */
package com.garrefen.ui.editor.browser;

import com.garrefen.ui.editor.util.Options;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.Util;
import com.garrefen.util.VariableExpander;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * <p>This factory creates web browsers that launch an external command.</p>
 *
 */
public class ExternalWebBrowserFactory
    extends WebBrowserFactory {

    public static final String code_id = "$Id: ExternalWebBrowserFactory.java,v 1.10 2008/11/05 21:56:59 devuser Exp $";

    ////////////////////////////////////////////////////////////////////////////
    //
    // INNER CLASS
    //
    ////////////////////////////////////////////////////////////////////////////

    private static class ExternalWebBrowserImpl
        implements ExternalWebBrowser {

        /**
         * Must be set before start, which throws IllegalStateException otherwise.
         */
        private String _url;
        /**
         * Non-null from a successful launch until the shutdown event is delivered; isRunning reads
         * only this.
         */
        private Process _process;
        /**
         * Set by stop so destroy is called at most once before the shutdown event clears it.
         */
        private boolean _stopping = false;
        private List _listeners = new ArrayList();

        public ExternalWebBrowserImpl() {
            // Added first, and listeners are called in list order, so state is reset before any
            // other listener hears of the shutdown.
            addWebBrowserListener(
                new ExternalWebBrowserListener() {
                    public void browserShutdown() {
                        _process   = null;
                        _stopping  = false;
                    }
                }
            );
        }

        public void setURL(String url) { _url = url; }

        public void setTrace(boolean trace) { }

        public void addWebBrowserListener(WebBrowserListener l) {
            _listeners.add(l);
        }

        public boolean isRunning() { return _process != null; }

        private void fireShutdownEvent() {
            Iterator it = _listeners.iterator();
            while (it.hasNext()) {
                Object o =  it.next();
                // Listeners of other types in the shared list are skipped.
                if (o instanceof ExternalWebBrowserListener) {
                    ExternalWebBrowserListener l = (ExternalWebBrowserListener)o;
                    l.browserShutdown();
                }
            }
        }

        /**
         * Reads the given stream to its end on a daemon thread and closes it.
         */
        private static void drain(final InputStream in) {
            // Each stream is read to its end so the child process does not block on a full output
            // pipe.
            Thread t = new Thread() {
                public void run() {
                    byte[] buf = new byte[1024];
                    try {
                        while (in.read(buf) != -1) {
                        }
                    }
                    catch (IOException e) {
                    }
                    finally {
                        try {
                            in.close();
                        }
                        catch (IOException e) {
                        }
                    }
                }
            };
            // Daemon threads do not keep the JVM alive after the application exits.
            t.setDaemon(true);
            t.start();
        }

        public void start() {
            // A second start while a process is running does nothing.
            if (!isRunning()) {
                if (_url == null) {
                    throw new IllegalStateException("URL not specified");
                }

                String path = Options.get("externalWebBrowserCommand");
                if (path == null) {
                    path = getDefaultWebBrowserCommand();
                }


                Map vars = new HashMap();
                vars.put("url", _url);

                // For example, on a host with neither Windows path the default command is "mozilla
                // $(url)", expanded with url bound to the current URL.
                String expanded = VariableExpander.expand(path, vars);

                try {
                    // Runtime.exec splits the expanded string on whitespace into program and
                    // arguments.
                    final Process process = Runtime.getRuntime().exec(expanded);
                    _process = process;
                    drain(process.getInputStream());
                    drain(process.getErrorStream());
                    try {
                        // Closing the process's input tells it no input will be sent.
                        process.getOutputStream().close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    Thread thread = new Thread() {
                        public void run() {
                            try {
                                // Blocks until the process exits, whether it ends on its own or
                                // after stop destroys it.
                                process.waitFor();
                            }
                            catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }

                            // Inform all listeners about the shutdown event.
                            SwingUtilities.invokeLater(
                                new Runnable() {
                                    public void run() {
                                        fireShutdownEvent();
                                    }
                                }
                            );
                        }
                    };
                    thread.setDaemon(true);
                    thread.start();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    SwingUtil.displayError("Unabled to launch " + path + ". Please set \"Tools->Options->External webbrowser command\" to a valid path.");
                    // Firing shutdown on a failed launch lets a waiting dialog close even though
                    // no process started; _process stays null.
                    fireShutdownEvent();
                }
            }
        }

        public void stop() {
            // Destroys only a running process, and only once per process.
            if (isRunning() && !_stopping) {
                _process.destroy();
                _stopping = true;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // METHODS
    //
    ////////////////////////////////////////////////////////////////////////////

    protected WebBrowser createWebBrowserImpl() {
        return new ExternalWebBrowserImpl();
    }

    private final static String[] WINDOWS_PATHS = new String[] {
        "c:/Program Files/Internet Explorer/IEXPLORE.EXE",
        "d:/Program Files/Internet Explorer/IEXPLORE.EXE"
    };

    public static String getDefaultWebBrowserCommand() {
        String path = null;
        // On Windows the first of the two paths that exists as a file is used; otherwise
        // "mozilla", and either way " $(url)" is appended.
        if (Util.isWindows()) {
            for (int i = 0; i < WINDOWS_PATHS.length; i++) {
                String p = WINDOWS_PATHS[i];
                if (new File(p).isFile()) {
                    path = p;
                    break;
                }
            }
        }

        if (path == null) {
            path = "mozilla";
        }

        return  path + " $(url)";
    }
}
