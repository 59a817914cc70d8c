/*
 * Wraps a JDIC WebBrowser in a Swing panel behind the EmbeddedWebBrowser interface, and turns the
 * browser's events into status messages and progress updates for registered listeners. The
 * constructor registers this object with the browser, so JDIC's callbacks drive the shared
 * _progressCount and _isDownloading state. downloadStarted resets progress to 0 of 1. Each later
 * progress event reports count of count+1, and downloadCompleted reports -1 with "Done". Tracing
 * prints each event and also switches JDIC's static debug flag.
 */
package com.garrefen.ui.editor.jdic;

import com.garrefen.ui.editor.browser.EmbeddedWebBrowser;
import com.garrefen.ui.editor.browser.EmbeddedWebBrowserListener;
import com.garrefen.util.RuntimeExceptionWrapper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

import org.jdesktop.jdic.browser.WebBrowser;
import org.jdesktop.jdic.browser.WebBrowserEvent;
import org.jdesktop.jdic.browser.WebBrowserListener;

public class JDICWebBrowser
	implements EmbeddedWebBrowser, WebBrowserListener
{
	public static final String code_id =
		"$Id: JDICWebBrowser.java,v 1.7 2008/11/05 21:57:10 devuser Exp $";
	
	WebBrowser _browser;
	JPanel _panel;
	boolean _trace = false;
	/**
	 * Holds only EmbeddedWebBrowserListener instances, because the notify loops cast every element
	 * to that type.
	 */
	List _listeners = new ArrayList();
	
	/**
	 * removeNotify does not call super, so the base class's own handling on removal is skipped.
	 */
	private static class MyJDICWebBrowser
		extends WebBrowser
	{
		// Only hides the browser when it is removed from its parent.
		@Override
		public void removeNotify() {
			setVisible(false);
		}
	}
	
	private static void println(Object o) {
		System.out.println(o);
	}
	
	public JDICWebBrowser() {
		_browser = new MyJDICWebBrowser();
		_browser.addWebBrowserListener(this);
		_panel = new JPanel();
		_panel.setLayout(new BorderLayout());
		_panel.add(_browser, BorderLayout.CENTER);
	}
	
	/**
	 * Callers embed the BorderLayout panel, with the browser filling its center.
	 */
	public Component getWebBrowserComponent() {
		return _panel;
	}
	
	/**
	 * A malformed URL string surfaces as an unchecked RuntimeExceptionWrapper around the
	 * MalformedURLException.
	 */
	public void setURL(String url) {
		try {
			_browser.setURL(new URL(url));
		}
		catch (MalformedURLException e) {
			throw new RuntimeExceptionWrapper(e);
		}
	}
	
	public void refresh() {
		_browser.refresh();
	}
	
	/**
	 * Listeners of other types are ignored without error; adding the same listener twice makes it
	 * notified twice.
	 */
	public void addWebBrowserListener(com.garrefen.ui.editor.browser.WebBrowserListener listener) {
		if (listener instanceof EmbeddedWebBrowserListener) {
			_listeners.add(listener);
		}
	}
	
	/**
	 * setDebug is static and affects every JDIC browser, while _trace affects only this instance.
	 */
	public void setTrace(boolean b) {
		_trace = b;
		WebBrowser.setDebug(b);
	}
	
	private int _progressCount = 0;
	private boolean _isDownloading = false;

	public void documentCompleted(WebBrowserEvent event) {
		if (_trace) {
			println("JDICWebBrowser.documentCompleted: "+event.getID()+" "+event.getData());
		}
	}

	public void downloadCompleted(WebBrowserEvent event) {
		if (_trace) {
			println("JDICWebBrowser.downloadCompleted: "+event.getID()+" "+event.getData());
		}
		
		// After three progress events _progressCount is 3, so this sends (-1, 4); clearing
		// _isDownloading then makes later progress events be ignored until the next start.
		downloadProgressChanged(-1, _progressCount+1);
		statusMessageChanged("Done");
		_isDownloading = false;
	}

	public void statusTextChange(WebBrowserEvent event) {
		if (_trace) {
			println("JDICWebBrowser.statusTextChange: "+event.getID()+" "+event.getData());
		}
		
		statusMessageChanged(event.getData());
	}

	private void statusMessageChanged(String msg) {
		for (Iterator it = _listeners.iterator(); it.hasNext(); ) {
			EmbeddedWebBrowserListener listener = (EmbeddedWebBrowserListener)it.next();
			listener.statusMessageChanged(msg);
		}
	}

	public void titleChange(WebBrowserEvent event) {
		if (_trace) {
			println("JDICWebBrowser.titleChange: "+event.getID()+" "+event.getData());
		}
	}

	private void downloadProgressChanged(int progress, int max) {
		for (Iterator it = _listeners.iterator(); it.hasNext(); ) {
			EmbeddedWebBrowserListener listener = (EmbeddedWebBrowserListener)it.next();
			listener.downloadProgressChanged(progress, max);
		}
	}

	public void downloadError(WebBrowserEvent event) {
		if (_trace) {
			println("JDICWebBrowser.downloadError: "+event.getID()+" "+event.getData());
		}
		statusMessageChanged("Error: "+event.getData());
	}

	public void downloadProgress(WebBrowserEvent event) {
		if (_trace) {
			println("JDICWebBrowser.downloadProgress: "+event.getID()+" "+event.getData());
		}
		
		// Progress outside a started download is dropped; max is always one more than the count,
		// e.g. count 2 reports (2, 3), so the bar never reaches its max before completion.
		if (_isDownloading) {
			_progressCount++;
			downloadProgressChanged(_progressCount, _progressCount+1);
		}
	}

	public void downloadStarted(WebBrowserEvent event) {
		if (_trace) {
			println("JDICWebBrowser.downloadStarted: "+event.getID()+" "+event.getData());
		}
		statusMessageChanged("Opening page...");
		// The count is reset before (0, 1) is reported, and the flag is set last.
		_progressCount = 0;
		downloadProgressChanged(0, 1);
		_isDownloading = true;
	}
}
