/*
 * Drives the wizard that creates or edits a user. XViewSource turns the command parameter into
 * view options, and createViewSource picks the view of the user named by the id parameter, or the
 * User view when there is none. addButtons offers buttons that depend on whether the view already
 * has a garrefen.id. preProcess sets the metaview option and clears mementos for multi-step forms,
 * and processResult picks the next URL, adding a challenge login when a Save requires one.
 */
package com.garrefen.ui.web.account;

import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.MetaView;
import com.garrefen.object.ResultItem;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.web.task.WizardForm;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Map;

public class NewUserForm extends WizardForm
{
    public static final String code_id = "$Id: NewUserForm.java,v 1.6 2008/11/05 21:57:26 jdoe Exp $";
    public static final String CMD_REFRESH = "Refresh";
    public static final String CMD_TEST = "Test";
    public static final String CMD_LOAD = "Load";

    public static class XViewSource extends GenericViewSource
    {
	public XViewSource(RequestState state)
	{
	    super(state);
	}
	
	/**
	 * Options are set on every call before the inherited map is returned; Load sets both
	 * RefreshAttributes and Load, and an unknown or null command adds nothing.
	 */
	@Override
	public Map getOptions()
	{
	    RequestState state = getRequestState();
	    
	    String command = state.getParameter("command");
	    if (command != null) {
		if (command.equals(CMD_REFRESH)) {
		    setOption("RefreshAttributes", "true");
		} else if (command.equals(CMD_TEST)) {
		    setOption("Test", "true");
		} else if (command.equals(CMD_LOAD)) {
		    setOption("RefreshAttributes", "true");
		    setOption("Load", "true");
		}
	    }
	    
	    return super.getOptions();
	}
    }

    /**
     * The User view of the user named by the id parameter (posted back
     * with the page), or of a new user without one.
     */
    public ViewSource createViewSource() throws GarrefenException
    {
	XViewSource vs = new XViewSource(getRequestState());
	String id = getRequestState().getParameter("id");
	// For an id of 42 the view id is "User:42".
	vs.setViewId((id != null) ? "User:" + id : "User");
	setHiddenId(id);
	return vs;
    }
    

    public void addButtons(HtmlPage page)
        throws GarrefenException
    {
	ViewSource src = getViewSource();
        GenericObject view = src.getView();
        // A null garrefen.id means the user has not been stored, so background save, Test and Load
        // are offered; otherwise Refresh is.
        String id = view.getString("garrefen.id");

        ButtonRow buttons = new ButtonRow();
        buttons.add(new Button("Save", "_FM_BUTTON_SAVE"));
	
	if (id == null) {
	    // add the background save button
	    Button b = new Button();
	    // Submits the Save command with garrefen.backgroundSave set to true.
	    b.setName("garrefen.backgroundSave");
	    b.setValue("true");
	    b.setLabel("_FM_BUTTON_BACKGROUND_SAVE");
            b.setCommand("Save");
	    buttons.add(b);
	}
        buttons.add(new Button("Cancel", "_FM_BUTTON_CANCEL"));
        buttons.add(new Button("Recalculate", "_FM_BUTTON_RECALCULATE"));
	
	if (id != null) {
	    buttons.add(new Button(CMD_REFRESH, "_FM_BUTTON_REFRESH"));
	}
	else {
	    buttons.add(new Button(CMD_TEST, "_FM_BUTTON_TEST"));
	    buttons.add(new Button(CMD_LOAD, "_FM_BUTTON_LOAD"));
	}
        page.add(buttons);
    }
    
    @Override
    public String preProcess()
        throws GarrefenException
    {
	String nextURL = null;

        // Set any options necessary here.
        ViewSource vs = getViewSource();
        // The MetaView is looked up only while the option is absent, so a value set earlier is
        // kept.
        if (null == vs.getOptions().get("ApplyMetaView"))
        {
            // Determine if the existing MetaView is enabled for adminGUI
            LighthouseContext ctx = getRequestState().getLighthouseContext();
            MetaView mv = 
                (MetaView)ctx.getObjectIfExists(
                    Type.META_VIEW, "#ID#MetaView:UserMetaView");
            
            // A missing UserMetaView leaves the option "false"; otherwise it follows the
            // metaview's adminGUI setting.
            boolean applyMV = false;
            if (null != mv)
                applyMV = mv.isApplicationEnabled("adminGUI");
            
            vs.setOption("ApplyMetaView", Boolean.valueOf(applyMV).toString());            
        }

	// We need to determine if we are in multi step form and if we are clear the mementos
	String assimilate = getParameter("assimilate");
	// Only the exact string "false" counts; on Save the view is also sent back to its "select"
	// page.
	if ("false".equals(assimilate)) {
	    GenericObject view = getView();
	    view.put("display.mementos",new ArrayList());
	    if ("Save".equals(getCommand())) {
		view.put("returningFromRedirect", Boolean.valueOf(true));
		view.put("display.viewPage","select");
	    }	
	}

	// nextURL is never assigned, so this always returns null.
	return nextURL;
    } // preProcess()
    
    @Override
    public String processResult(GarrefenResult result)
        throws GarrefenException
    {
        String returnUrl = null;
	if (result != null) {
	    // A nextURL from the result takes precedence over any other outcome.
	    returnUrl = (String)result.getNamedResultValue("nextURL");
	    if (returnUrl != null) {
		String id = (String)result.getNamedResultValue("requiresChallenge");
		// On Save with a requiresChallenge id, both values are URL-encoded into the challenge
		// page, e.g. "security/challengeLogin.jsp?id=<id>&nextPage=<url>".
		if ((returnUrl != null) &&
		    (id != null) &&
		    "Save".equals(getCommand())) {
		    returnUrl = "security/challengeLogin.jsp?id=" + 
			URLUTF8Encoder.encode(id) + "&nextPage=" + 
			URLUTF8Encoder.encode(returnUrl);
		}
	    } else {
		boolean displayResults = true;
		String rname = "taskStatus";	
		// A taskStatus of "error" records the result's errors and messages and leaves returnUrl
		// null, so the form is shown again.
		ResultItem item = result.getResultByName(rname);
		if (item != null) {
		    String status = (String)item.getValue();
		    if (status.equals("error")) {
			addErrors(result.getErrors());
			addMessages(result.getMessages());
			displayResults = false;
		    }
		}
		if (displayResults) {
		    // Otherwise the inherited result handling decides, falling back to getNextURL when it
		    // returns null.
		    returnUrl = super.processResult(result);
		    if (returnUrl == null) {
			returnUrl = getNextURL();
		    }
		}
	    }
	}
        return returnUrl;
    }
}
