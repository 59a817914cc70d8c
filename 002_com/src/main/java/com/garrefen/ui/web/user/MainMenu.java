/*
 * Builds the end-user main menu from a read-only user view that uses the endUserMenu form. The
 * nested view source sets fixed options, merges the menu's override options, and clears the cached
 * view on each later request in the http session unless the form's doNotRegenerateEndUserMenu
 * property is true. The FIRST_MAINMENU session attribute drives this together with
 * refreshViewIfNeeded: it is absent before the first view source, FALSE until the first refresh
 * check, then TRUE.
 */
package com.garrefen.ui.web.user;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.web.common.UserViewSource;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.Map;

import javax.servlet.http.HttpSession;

public class MainMenu extends GenericEditForm {

  //--------------------------------------------------------------------
  //
  // Statics
  //
  //--------------------------------------------------------------------

  public static final String code_id =
    "$Id: MainMenu.java,v 1.12 2009/03/09 18:05:44 devuser3 Exp $";

  public static final String END_USER_MENU_FORM = "endUserMenu";
  public static final String NO_REGEN_PROPERTY = "doNotRegenerateEndUserMenu";
  private static final String FIRST_MAINMENU = "FIRST_MAINMENU";
  
  private Map _overriddeOptions = null;

    public static class XViewSource extends UserViewSource {

        public XViewSource(RequestState state, MainMenu menu) {
            super(state);
            setReadOnly(true);
            setSessionAttribute("MainMenu");

            // Override these standard options
            setOption("SkipRoleAttrs", "true");
            setOption("SkipRoleRefresh", "true");
            setOption("NoFetch", "true");
            setOption("NoAccountAttributes", "true");
            setOption("NoUpdateAttributes", "true");
            setOption("NoPasswordAttributes", "true");
            setOption("Form", END_USER_MENU_FORM);
            setOption("IncludeAvailable", "true");
            
            // Override options must be set on the menu before createViewSource, because they are
            // read only once, here; putAll lets them replace same-named options set above.
            Map overridenOptions = menu.getOverrideOptions();
            if(overridenOptions != null) //New Options
            {
            	Map currentOptions = getOptions();
                if (currentOptions == null) {
                	setOptions(overridenOptions);
                } else {
                	currentOptions.putAll(overridenOptions);
                }
            }

            boolean doNotRegenerateEndUserMenu = false;
            // Any exception while loading the view or reading the form property leaves the flag
            // false, so the view may be cleared below.
            try
            {
            	getView();
            	boolean flag = Util.getBoolean(getForm().getProperty("doNotRegenerateEndUserMenu"));
            	doNotRegenerateEndUserMenu = flag;
            }
            catch(Exception e){}
            HttpSession session = getRequestState().getHttpSession();
            Object first = session.getAttribute(FIRST_MAINMENU);
            // The attribute is absent on the first request of a session, so that view is kept;
            // later requests clear it unless the form forbids regeneration.
            if (!doNotRegenerateEndUserMenu && first != null)
            {
            	clearView();
            }
            if(first == null)
            	session.setAttribute(FIRST_MAINMENU, Boolean.FALSE);
        }
    }

    public ViewSource createViewSource() {
        return new XViewSource(getRequestState(), this);
    }

    /**
     * 
     * @param overrideOptions options to apply on top of the view source options
     */
    
    public void setOverrideOptions(Map overrideOptions)
    {
    	_overriddeOptions = overrideOptions;
    }
    
    /**
     * 
     * @return map of option names to option values, or null
     */
    
    public Map getOverrideOptions()
    {
    	return _overriddeOptions;
    }

    @Override
    protected void refreshViewIfNeeded() throws GarrefenException {
    	HttpSession session = getRequestState().getHttpSession();
        Object refreshRequired = session.getAttribute(FIRST_MAINMENU);
        // Example: on the first menu request the constructor has just stored FALSE, so the
        // superclass refresh is skipped; after that the value is TRUE and each request refreshes.
        if (refreshRequired == null || ((Boolean)refreshRequired).booleanValue()) {
    	super.refreshViewIfNeeded();
        }
        session.setAttribute(FIRST_MAINMENU, Boolean.TRUE);
    }
    
    /**
     * Empty override, so no buttons are added.
     */
    public void addButtons(HtmlPage page) {
    }

}
