package com.garrefen.ui.web.debug;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Row;
import com.garrefen.ui.util.html.Select;
import com.garrefen.ui.util.html.Text;
import com.garrefen.ui.util.html.TextArea;
import com.garrefen.util.Reflection;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.lang.reflect.Field;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A debug task that obtains the code source (JAR or class file) for a specific
 * java class.
 */
public class CodeId extends PageProcessor {
	public static final String code_id = "$Id: CodeId.java,v 1.7 2008/11/05 21:57:36 devuser Exp $";
	
	private static final String CLASS = "com.garrefen.ui.web.debug.CodeId";
	private static final Trace TRACE = TraceManager.getTrace(CLASS);

	private static final String CANCEL_URL = "debug/session.jsp";

	private static final String FIELD_PACKAGE = "package";
	private static final String FIELD_CLASS = "class";
	private static final String FIELD_CODEID = "codeId";
	private static final String FIELD_LOCATION = "location";

	/**
	 * Built once when the class loads and shared by every instance. The package list is fixed for
	 * the life of the class.
	 */
	static final Package[] _allPackages;
	static List _packageNames;
	static final Map _cachedClassNames;

	static {
		// Only the packages returned here can be chosen in the package select.
		_allPackages = Reflection.getGarrefenPackages();
		int numPackages = Util.length(_allPackages);
		
		_packageNames = new ArrayList(numPackages);
		for ( int i = 0; i < numPackages; i++ ) {
			Package pkg = _allPackages[i];
			String pkgName = pkg.getName();
			_packageNames.add(pkgName);
		}
		// Sorted so the select lists packages alphabetically. The first entry also serves as the
		// default package.
		Collections.sort(_packageNames);
		
		_cachedClassNames = new HashMap();
	}

	/**
	 * Each instance adds to this one page, which generate then returns.
	 */
	private HtmlPage _page;

	/**
	 * Get the page that was generated.
	 * 
	 * @return The current page.
	 */
	public HtmlPage getPage() {
		return _page;
	}
	
	/**
	 * Constructor.
	 */
	public CodeId() {
		_page = new HtmlPage();
	}

	/**
	 * Process the request by delegating to the superclass.
	 */
	@Override
	public String process(RequestState state) throws GarrefenException {
		final String METHOD = "process";
		TRACE.entry1(METHOD);

		String nextURL = super.process(state);

		TRACE.exit1(METHOD, nextURL);
		return nextURL;
	}

	/**
	 * Generate and return the HTML page that contains the content for this page
	 * flow step.
	 * 
	 * @return an HTML page
	 * @throws GarrefenException 
	 */
	public HtmlPage generate() throws GarrefenException {
		final String METHOD = "generate";
		TRACE.entry1(METHOD);
		
		RequestState rs = getRequestState();

		String packageName = rs.getParameter(FIELD_PACKAGE);
		String className = rs.getParameter(FIELD_CLASS);
		TRACE.variable3(METHOD, "packageName=", packageName);
		TRACE.variable3(METHOD, "className=", className);

		/*
		 * First row is a list of Packages and a Text field for the class name.
		 */
		/* Package select */
		Select packageSelect = new Select();
		packageSelect.setTitle("Package");
		packageSelect.setName(FIELD_PACKAGE);
		packageSelect.setValue(packageName);
		packageSelect.setAllowedValues(_packageNames);
		Row packageAndClassRow = new Row();
		packageAndClassRow.add(packageSelect);
		// Read back from the select rather than from the raw parameter. When it is empty, the
		// first sorted package is used, so a class name alone still resolves on the first visit.
		packageName = packageSelect.getValue();
		if ( Util.length(packageName) == 0 && Util.size(_packageNames) > 0 ) {
			packageName = (String)_packageNames.get(0);
		}
		TRACE.variable3(METHOD, "packageName=", packageName);

		/* Class text */
		Text classText = new Text();
		classText.setTitle("Class");
		classText.setName(FIELD_CLASS);
		classText.setReadOnly(false);
		classText.setValue(className);
		packageAndClassRow.add(classText);
		_page.add(packageAndClassRow);

		// A lookup runs only when both a package and a class are present. Otherwise the page shows
		// just the form.
		if ( (Util.length(packageName) > 0) && (Util.length(className) > 0) ) {
			String fullyQualifiedClassName = packageName + "." + className;
			try {
				// Loads and initializes the class, so its static initializers run. Only
				// ClassNotFoundException is shown on the page; any other failure propagates.
				Class c = Class.forName(fullyQualifiedClassName);
				String codeId = getCodeId(c);
				
				// drop the sixth token of the code id
				StringTokenizer token = new StringTokenizer(codeId != null ? codeId : "");
				int count = token.countTokens();
				String newCodeId = "";
				for (int i =0; i < count; i++) {
					String temp = token.nextToken();
					if (i != 5) {
						newCodeId = newCodeId.concat(temp + " ");
					}
				}
				
				codeId = newCodeId;
				
				Text codeIdText = new Text();
				codeIdText.setTitle("CodeId");
				codeIdText.setName(FIELD_CODEID);
				codeIdText.setReadOnly(true);
				codeIdText.setValue(codeId);
				codeIdText.setSize(80);
				_page.add(codeIdText);

				String location = getCodeSourceLocation(c);
				TextArea locationText = new TextArea();
				locationText.setTitle("Location");
				locationText.setName(FIELD_LOCATION);
				locationText.setReadOnly(true);
				locationText.setValue(location);
				locationText.setColumns(80);
				_page.add(locationText);
			}
			catch ( ClassNotFoundException ex ) {
				_page.addError(ex);
			}
		}
		
		ButtonRow buttons = new ButtonRow();
		
		Button submitButton = new Button("Apply", "UI_APPLY_LABEL");
		// Apply posts back to this page so the package and class come back to generate.
		submitButton.setPostURL(_page.getPostURL());
		buttons.add(submitButton);

		Button cancelButton = new Button("Cancel", "UI_CANCEL_LABEL");
		cancelButton.setPostURL(CANCEL_URL);
		buttons.add(cancelButton);

		_page.add(buttons);
		
		TRACE.exit1(METHOD, _page);
		return _page;
	}

	/**
	 * Lookup the CodeId for the specified class.
	 * @param packageName The package that the class is in.
	 * @param className The name of the class.
	 * @return The CodeId for the specified class, otherwise null.
	 * @throws GarrefenException 
	 */
	private static String getCodeId(String packageName, String className) throws GarrefenException {
		// Returns null when either name is empty or the class is not found. A missing class is
		// traced, not thrown.
		final String METHOD = "getCodeId";
		String codeId = null;
		if ( (Util.length(packageName) > 0) && (Util.length(className) > 0) ) {
			String fqClassName = packageName + "." + className;
			try {
				Class c = Class.forName(fqClassName);
				codeId = getCodeId(c);
			}
			catch ( ClassNotFoundException ex ) {
				TRACE.caught1(METHOD, ex);
			}
		}
		return codeId;
	}

	/**
	 * Lookup the CodeId for the specified class.
	 * @param c The class to lookup.
	 * @return The CodeId for the specified class, otherwise null.
	 * @throws GarrefenException 
	 */
	private static String getCodeId(Class c) throws GarrefenException {
		final String METHOD = "getCodeId(Class)";
		String codeId = null;
		if ( c != null ) {
			try {
				// getDeclaredField looks only at c itself, so a code_id declared only in a
				// superclass is not found and null is returned. A field that cannot be accessed
				// also yields null.
				Field fieldCodeId = c.getDeclaredField("code_id");
				TRACE.variable4(METHOD, "codeId field=", fieldCodeId);
				codeId = (String)fieldCodeId.get(null);
				TRACE.variable3(METHOD, "codeId=", codeId);
			}
			catch ( NoSuchFieldException ex ) {
				TRACE.caught1(METHOD, ex);
			}
			catch ( IllegalAccessException ex ) {
				TRACE.caught1(METHOD, ex);
			}
		}
		return codeId;
	}
	
	/**
	 * Get the location of the JAR, or class file that the specified class is
	 * located within.
	 * @param c The class to obtain the code source for.
	 * @return The code source of the specified class, otherwise null.
	 * @throws GarrefenException If an error occurred.
	 */
	private static String getCodeSourceLocation(Class c) throws GarrefenException {
		final String METHOD = "getCodeSourceLocation(Class)";
		String location = null;
		if ( c != null ) {
			// The location is the URL of the JAR or class directory that the class was loaded
			// from.
			ProtectionDomain pd = c.getProtectionDomain();
			TRACE.variable3(METHOD, "protectionDomain=", pd);

			CodeSource cs = pd.getCodeSource();
			TRACE.variable3(METHOD, "codeSource=", cs);

			URL url = cs.getLocation();
			TRACE.variable3(METHOD, "location=", url);
			location = url.toString();
		}
		return location;
	}

}
