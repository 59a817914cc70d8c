/*
 * Reports whether the JDIC browser can be used and, when it can, creates JDICWebBrowser instances
 * by reflection. JDIC is available only on Java 1.4 or later, when the JDIC WebBrowser class can
 * be found. The answer is worked out once and cached.
 */
package com.garrefen.ui.editor.jdic;

import com.garrefen.ui.editor.browser.WebBrowser;
import com.garrefen.ui.editor.browser.WebBrowserFactory;
import com.garrefen.util.JREVersion;
import com.garrefen.util.RuntimeExceptionWrapper;

public class JDICWebBrowserFactory
	extends WebBrowserFactory
{
	public static final String code_id =
		"$Id: JDICWebBrowserFactory.java,v 1.6 2008/11/05 21:57:10 devuser Exp $";
	
	/**
	 * Null means not yet checked; afterwards it holds the cached answer.
	 */
	private static Boolean _jdicAvailable = null;

	public static synchronized boolean isAvailable() {
		if (_jdicAvailable == null) {
			if (!JREVersion.isThisAtLeast1_4()) {
				_jdicAvailable = Boolean.FALSE;
			}
			if (_jdicAvailable == null) {
				try {
					// Passing false finds the class without initializing it, so this tests only
					// that it is present.
					Class.forName
						("org.jdesktop.jdic.browser.WebBrowser", false, JDICWebBrowserFactory.class.getClassLoader());
				}
				catch (ClassNotFoundException e) {
					_jdicAvailable = Boolean.FALSE;
				}
			}
			if (_jdicAvailable == null) {
				_jdicAvailable = Boolean.TRUE;
			}
		}
		return _jdicAvailable.booleanValue();
	}
	
	@Override
	protected WebBrowser createWebBrowserImpl() {
		if (!isAvailable()) {
			return null;
		}
		try {
			// JDICWebBrowser, whose code uses JDIC types, is loaded by name only after the
			// availability check passes; checked reflection failures are wrapped, and runtime
			// exceptions are rethrown unchanged.
			return (WebBrowser)Class.forName("com.garrefen.ui.editor.jdic.JDICWebBrowser").newInstance();
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			throw new RuntimeExceptionWrapper(e);
		}
	}
}
