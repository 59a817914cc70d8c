/*
 * Loads a server-side preview of a form into an embedded browser panel or an external browser,
 * depending on what WebBrowserFactory returns. reset is the central step: it notifies the reset
 * listeners, builds a "preview" URL on the local HttpServer that carries this manager's object ID
 * and an auth token, and points the browser at it. The embedded panel's Refresh calls reset, while
 * startPreview calls reset and then launches the external browser.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Form;
import com.garrefen.ui.editor.browser.EmbeddedWebBrowser;
import com.garrefen.ui.editor.browser.EmbeddedWebBrowserPanel;
import com.garrefen.ui.editor.browser.ExternalWebBrowser;
import com.garrefen.ui.editor.browser.WebBrowser;
import com.garrefen.ui.editor.browser.WebBrowserFactory;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.lighthouse.BaseHttpFormHandler;
import com.garrefen.ui.editor.util.HttpServer;
import com.garrefen.util.ObjectID;
import com.garrefen.util.URLUTF8Encoder;

import java.awt.Component;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows a preview of a form in an embedded or external web browser.
 */
public class PreviewManager implements Serializable {

    public static final String code_id = "$Id: PreviewManager.java,v 1.4 2008/11/05 21:57:04 dev0001 Exp $";

    /**
     * Query parameter name under which reset passes this manager's ID in the preview URL.
     */
    public static final String ID_PARAM = "previewManagerID";

    private static final long serialVersionUID = 4280936094659020232L;

    //////////////////////////////////////////////////////////////////////
    //
    // Inner interfaces -- ResetListener
    //
    //////////////////////////////////////////////////////////////////////

    public interface ResetListener {
        public void reset(PreviewManager pm);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- EmbeddedPreviewPanel
    //
    //////////////////////////////////////////////////////////////////////

    private class EmbeddedPreviewPanel extends EmbeddedWebBrowserPanel {

        //////////////////////////////////////////////////////////////////////
        //
        // Constructor
        //
        //////////////////////////////////////////////////////////////////////

        /**
         * @param browser
         *            EmbeddedWebBrowser to embed in this Panel.
         */
        public EmbeddedPreviewPanel(EmbeddedWebBrowser browser) {
            super(browser, ANNOTATIONS);
            setEditable(false);
        }

        //////////////////////////////////////////////////////////////////////
        //
        // Methods
        //
        //////////////////////////////////////////////////////////////////////

        public void refresh() {
            // Refresh builds the URL again through reset instead of reloading the current page, so
            // listeners run before every reload.
            PreviewManager.this.reset();
        }
        
    } // class EmbeddedPreviewPanel

    //////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////

    private List _resetListeners = new ArrayList();

    /**
     * Transient together with _form and _externalWebBrowser, so these are null after
     * deserialization.
     */
    private transient FormModule _module;
    private transient Form _form;

    private EmbeddedPreviewPanel _embeddedPreviewPanel;
    private transient ExternalWebBrowser _externalWebBrowser;

    /**
     * Passed to the superclass constructor when the embedded panel is built.
     */
    private static final String[] ANNOTATIONS = 
        new String[] { "Refresh", "url", "thermometer", "status" };

    //////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////

    public PreviewManager(FormModule mod, Form form) {
        _form = form;
        _module = mod;

        WebBrowser webBrowser = WebBrowserFactory.createWebBrowser();
        // Anything that is not an EmbeddedWebBrowser is cast to ExternalWebBrowser, so any other
        // browser type throws ClassCastException here.
        if (webBrowser instanceof EmbeddedWebBrowser)
            _embeddedPreviewPanel = 
                new EmbeddedPreviewPanel((EmbeddedWebBrowser)webBrowser);
        else
            _externalWebBrowser = (ExternalWebBrowser)webBrowser;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////

    public Component getComponent() {
        // Null when an external browser is used, so callers must handle having nothing to embed.
        return _embeddedPreviewPanel;
    }

    public void startPreview() {
        // Only the external browser needs an explicit start; the embedded one loads when reset
        // runs, for example from Refresh.
        if (_externalWebBrowser != null) {
            reset();

            _externalWebBrowser.start();
        }
    }

    public void reset() {
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        List resetListeners = new ArrayList(_resetListeners);
        Iterator it = resetListeners.iterator();
        while (it.hasNext()) {
            ResetListener l = (ResetListener)it.next();
            l.reset(this);
        }

        // The ID is URL-encoded so special characters survive as a query value, giving
        // "preview?previewManagerID=" plus the encoded ID, resolved against the server.
        String relurl = 
            "preview?" + 
            ID_PARAM + "=" + 
            URLUTF8Encoder.encode(ObjectID.getIDForObject(this, false));

        setURL(BaseHttpFormHandler.addAuthToken(HttpServer.getServer().getUrl(relurl)));
    }

    /**
     * The embedded panel is used when present; otherwise the external browser must be set.
     */
    private void setURL(String url) {
        if (_embeddedPreviewPanel != null) {
            _embeddedPreviewPanel.setURL(url);
        }
        else {
            _externalWebBrowser.setURL(url);
        }
    }

    public Module getModule() {
        return _module;
    }

    public void setObject(Form form) {
        _form = form;
    }

    public Form getObject() {
        return _form;
    }

    public void addResetListener(ResetListener l) {
        // Duplicates, judged by equals, are ignored, so a listener runs once per reset however
        // often it is added.
        if (!_resetListeners.contains(l))
            _resetListeners.add(l);
    }

    public void removeResetListener(ResetListener l) {
        _resetListeners.remove(l);
    }

} // class PreviewManager
