/*
 * Stand-in for the JDIC embedded browser (org.jdesktop.jdic.browser), which no registry serves.
 * Only the members the editor calls.
 */
package org.jdesktop.jdic.browser;

import java.util.EventObject;

/**
 * An event of a WebBrowser: its kind and, for titles, status texts and errors, its text.
 */
public class WebBrowserEvent extends EventObject {

    public static final int WEBBROWSER_DOWNLOAD_STARTED = 3001;
    public static final int WEBBROWSER_DOWNLOAD_COMPLETED = 3002;
    public static final int WEBBROWSER_DOWNLOAD_PROGRESS = 3003;
    public static final int WEBBROWSER_DOWNLOAD_ERROR = 3004;
    public static final int WEBBROWSER_DOCUMENT_COMPLETED = 3005;
    public static final int WEBBROWSER_TITLE_CHANGE = 3006;
    public static final int WEBBROWSER_STATUSTEXT_CHANGE = 3007;

    private final int id;
    private final String data;

    public WebBrowserEvent(WebBrowser source, int id, String data) {
        super(source);
        this.id = id;
        this.data = data;
    }

    public int getID() {
        return id;
    }

    public String getData() {
        return data;
    }
}
