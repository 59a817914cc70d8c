/*
 * Stand-in for the JDIC embedded browser (org.jdesktop.jdic.browser), which no registry serves.
 * Only the members the editor calls. Instead of a native browser it shows the page in a Swing
 * JEditorPane (HTML 3.2), loaded on a background thread, and reports the same events.
 */
package org.jdesktop.jdic.browser;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

/**
 * A component that shows a web page.
 */
public class WebBrowser extends Panel {

    private static boolean debug;

    private final List<WebBrowserListener> listeners = new ArrayList<WebBrowserListener>();
    private final JEditorPane pane = new JEditorPane();
    private URL url;

    public WebBrowser() {
        setLayout(new BorderLayout());
        pane.setEditable(false);
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                setURL(e.getURL());
            }
        });
        add(new JScrollPane(pane), BorderLayout.CENTER);
    }

    public static void setDebug(boolean b) {
        debug = b;
    }

    public void addWebBrowserListener(WebBrowserListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public URL getURL() {
        return url;
    }

    /**
     * Loads the page on a background thread; the events arrive on the event thread.
     */
    public void setURL(URL u) {
        url = u;
        load(u);
    }

    public void refresh() {
        if (url != null) {
            // Drop the cached document so the page is read again.
            pane.getDocument().putProperty("stream", null);
            load(url);
        }
    }

    private void load(final URL u) {
        fire(WebBrowserEvent.WEBBROWSER_DOWNLOAD_STARTED, null);
        Thread t = new Thread(() -> {
            try {
                pane.setPage(u);
                fire(WebBrowserEvent.WEBBROWSER_DOWNLOAD_COMPLETED, null);
                Object title = pane.getDocument().getProperty("title");
                fire(WebBrowserEvent.WEBBROWSER_TITLE_CHANGE, title != null ? title.toString() : u.toString());
                fire(WebBrowserEvent.WEBBROWSER_DOCUMENT_COMPLETED, u.toString());
            } catch (IOException e) {
                fire(WebBrowserEvent.WEBBROWSER_DOWNLOAD_ERROR, e.toString());
                fire(WebBrowserEvent.WEBBROWSER_DOWNLOAD_COMPLETED, null);
            }
        }, "WebBrowser " + u);
        t.setDaemon(true);
        t.start();
    }

    private void fire(final int id, final String data) {
        if (debug) {
            System.out.println("WebBrowser event " + id + " " + data);
        }
        final WebBrowserEvent event = new WebBrowserEvent(this, id, data);
        final List<WebBrowserListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<WebBrowserListener>(listeners);
        }
        SwingUtilities.invokeLater(() -> {
            for (WebBrowserListener l : copy) {
                // Only download-started, download-completed, download-error, title-change and
                // document-completed are fired in this stub. The native JDIC browser also reports
                // download progress and status-text changes, so the progress and status-text cases
                // here are never reached.
                switch (id) {
                    case WebBrowserEvent.WEBBROWSER_DOWNLOAD_STARTED: l.downloadStarted(event); break;
                    case WebBrowserEvent.WEBBROWSER_DOWNLOAD_COMPLETED: l.downloadCompleted(event); break;
                    case WebBrowserEvent.WEBBROWSER_DOWNLOAD_PROGRESS: l.downloadProgress(event); break;
                    case WebBrowserEvent.WEBBROWSER_DOWNLOAD_ERROR: l.downloadError(event); break;
                    case WebBrowserEvent.WEBBROWSER_DOCUMENT_COMPLETED: l.documentCompleted(event); break;
                    case WebBrowserEvent.WEBBROWSER_TITLE_CHANGE: l.titleChange(event); break;
                    case WebBrowserEvent.WEBBROWSER_STATUSTEXT_CHANGE: l.statusTextChange(event); break;
                    default: break;
                }
            }
        });
    }
}
