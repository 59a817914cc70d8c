/*
 * Builds a panel around an embedded browser component, with an optional upper row for a refresh
 * button and URL field and an optional lower row for a progress thermometer and status label. The
 * annotation names passed in choose which of these four parts are built; a null array builds all
 * four. The panel registers itself as a listener on the browser, so URL, status and progress
 * callbacks update its widgets, while its own button and URL field drive the browser in turn.
 */
package com.garrefen.ui.editor.browser;

import com.garrefen.ui.editor.util.SmallButton;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.Thermometer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EmbeddedWebBrowserPanel 
    extends JPanel
    implements ActionListener, EmbeddedWebBrowserListener {

    ////////////////////////////////////////////////////////////////////////////
    //
    // CONSTANTS
    //
    ////////////////////////////////////////////////////////////////////////////
        
    public static final String code_id = "$Id: EmbeddedWebBrowserPanel.java,v 1.6 2008/11/05 21:56:59 devuser Exp $";

    public static final String REFRESH     = "Refresh";
    public static final String URL         = "url";
    public static final String THERMOMETER = "thermometer";
    public static final String STATUS      = "status";

    ////////////////////////////////////////////////////////////////////////////
    //
    // INSTANCE VARIABLES
    //
    ////////////////////////////////////////////////////////////////////////////

    String[] _annotations;
    
    /**
     * Null unless REFRESH is enabled, which is why setRefreshButtonEnabled checks it first.
     */
    JButton _refresh;

    /**
     * Created in the constructor even when the URL part is not added, so setURL, setEditable and
     * urlChanged still have a field to work on.
     */
    JTextField _url;

    JLabel  _status;

    /**
     * Null unless THERMOMETER is enabled; downloadProgressChanged checks for that.
     */
    Thermometer _therm;

    transient EmbeddedWebBrowser _browser;
    /**
     * Component currently in the CENTER slot; refresh compares it with the browser's current
     * component to detect a swap.
     */
    Component _browserComponent;

    boolean _trace;

    ////////////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTOR
    //
    ////////////////////////////////////////////////////////////////////////////

    public static void println(Object o) { System.out.println(o); }

    public EmbeddedWebBrowserPanel(EmbeddedWebBrowser browser) {
        this(browser, null, false);
    }

    public EmbeddedWebBrowserPanel(EmbeddedWebBrowser browser, 
                                   String[] annotations)
    {
        this(browser, annotations, false);
    }

    public EmbeddedWebBrowserPanel(EmbeddedWebBrowser browser, 
                                   String[] annotations, 
                                   boolean trace) 
    {
        _browser = browser;
        setLayout(new BorderLayout());

        _annotations = annotations;

        // Registered before any widget exists; the callbacks check each widget for null, so events
        // fired during construction skip the widget updates.
        _browser.addWebBrowserListener(this);

        // setTrace forwards the flag to the browser, so it must run after _browser is assigned.
        setTrace(trace);

        _browserComponent = _browser.getWebBrowserComponent();
        add(_browser.getWebBrowserComponent(), BorderLayout.CENTER);

        _url = new JTextField(60);

        JPanel upperPanel = new JPanel();
        upperPanel.setLayout(new GridBagLayout());
        buildUpperPanel(upperPanel);
        // A row with no enabled parts is left out entirely; for example annotations {THERMOMETER,
        // STATUS} leave the upper panel empty, so no NORTH row is added.
        if (upperPanel.getComponentCount() > 0) {
            add(upperPanel, BorderLayout.NORTH);
        }
        
        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        buildStatusPanel(statusPanel);
        if (statusPanel.getComponentCount() > 0) {
            add(statusPanel, BorderLayout.SOUTH);
        }
    }

    private void addRefresh(JPanel container) {
        if (isEnabled(REFRESH)) {
            _refresh = new SmallButton(REFRESH);
            _refresh.addActionListener(this);
            
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = GridBagConstraints.RELATIVE;
            constraints.insets = new Insets(1, 1, 1, 1);
            container.add(_refresh, constraints);
        }
    }

    private void addURL(JPanel container) {
        if (isEnabled(URL)) {
            _url.addActionListener(this);
            
            GridBagConstraints constraints = new GridBagConstraints();
            // With refresh enabled the field sits in column 1 beside the button, otherwise in
            // column 0; REMAINDER and weightx 1.0 let it take the rest of the row width.
            constraints.gridx = isEnabled(REFRESH) ? 1 : 0;
            constraints.gridy = GridBagConstraints.RELATIVE;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.weightx = 1.0;
            constraints.insets = new Insets(1, 1, 1, 1);
            container.add(_url, constraints);
        }
    }

    private void addThermometer(JPanel container) {
        if (isEnabled(THERMOMETER)) {
            _therm = new Thermometer();
            _therm.setPreferredSize(new Dimension(100, 20));
            _therm.setOpaque(true);
            _therm.setForeground(getForeground());
            container.add(_therm);
        }
    }

    private final void addStatus(JPanel container) {
        if (isEnabled(STATUS)) {
            _status = new JLabel("ready...");
            container.add(_status);
        }
    }

    protected void buildStatusPanel(JPanel statusPanel) {
        addThermometer(statusPanel);
        addStatus(statusPanel);
    }

    protected void buildUpperPanel(JPanel upperPanel) {
        addRefresh(upperPanel);
        addURL(upperPanel);
    }

    /**
     * Exact, case-sensitive match against the annotation names; for example {"thermometer",
     * "status"} enables THERMOMETER and STATUS but makes isEnabled(REFRESH) and isEnabled(URL)
     * false.
     */
    protected boolean isEnabled(String name) {
        boolean enabled = false;
        if (_annotations != null) {
            for (int i = 0; i < _annotations.length; i++) {
                if (name.equals(_annotations[i])) {
                    enabled = true;
                    break;
                }
            }
        }
        else {
            enabled = true;
        }
        return enabled;

    }

    public void setTrace(boolean b) {
        _trace = b;
        _browser.setTrace(b);
    }

    public void setEditable(boolean b) {
        _url.setEditable(b);
    }

    /**
     * The text field is updated when present, and the URL is always forwarded to the browser.
     */
    public void setURL(String url) {
        if (_url != null) {
            _url.setText(url);
        }
        _browser.setURL(url);
    }

    public void refresh() {
        _browser.refresh();
        // After reloading, the browser may hand back a different component; if so the old one is
        // removed from CENTER, the new one added, and the layout redone so it appears.
        if (_browserComponent != _browser.getWebBrowserComponent()) {
            remove(_browserComponent);
            _browserComponent = _browser.getWebBrowserComponent();
            add(_browserComponent, BorderLayout.CENTER);
            revalidate();
            repaint();
        }
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == _url) {
            // A null result from the helper means nothing is sent to the browser.
            String url = SwingUtil.getText(_url);
            if (url != null) {
                _browser.setURL(url);
            }
        }
        else if (src == _refresh) {
            refresh();
        }
    }

    public void addWebBrowserListener(EmbeddedWebBrowserListener listener) {
        _browser.addWebBrowserListener(listener);
    }

    public void setRefreshButtonEnabled(boolean enabled) {
        if (_refresh != null) {
            _refresh.setEnabled(enabled);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // EmbeddedWebBrowserListener interface
    //
    ////////////////////////////////////////////////////////////////////////////
    
    public void titleChanged(String status) {
    }

    public void statusMessageChanged(String status) {
        if (_trace) {
            println("EmbeddedWebBrowserPanel.statusMessageChanged: " + status);
        }
        if (_status != null) {
            // An empty status is shown as a single space so the label still holds text and keeps
            // its height in the flow row.
            if (status.length() == 0) {
                _status.setText(" ");
            }
            else {
                _status.setText(status);
            }
        }
    }

    public void urlChanged(String newURL) {
        if (_trace) {
            println("EmbeddedWebBrowserPanel.statusMessageChanged: " + newURL);
        }
        // Keeps the field text in step with the URL the browser reports, even when the field is
        // not part of the layout.
        if (_url != null) {
            _url.setText(newURL);
        }
    }

    public void downloadProgressChanged(int progress, int max) {
        // Both values go to the thermometer unchanged; without a thermometer the event is dropped.
        if (_therm != null) {
            _therm.setProgress(progress, max);
        }
    }
}
