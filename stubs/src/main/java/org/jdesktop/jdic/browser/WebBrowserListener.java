/*
 * Stand-in for the JDIC embedded browser (org.jdesktop.jdic.browser), which no registry serves.
 * Only the members the editor calls.
 */
package org.jdesktop.jdic.browser;

import java.util.EventListener;

/**
 * Told of the progress of the pages a WebBrowser loads.
 */
public interface WebBrowserListener extends EventListener {

    void downloadStarted(WebBrowserEvent event);

    void downloadCompleted(WebBrowserEvent event);

    void downloadProgress(WebBrowserEvent event);

    void downloadError(WebBrowserEvent event);

    void documentCompleted(WebBrowserEvent event);

    void titleChange(WebBrowserEvent event);

    void statusTextChange(WebBrowserEvent event);
}
