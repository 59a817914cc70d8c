/*
 * Base for user edit forms: it serves the view through a UserViewSource and, after the superclass
 * preprocessing, decides whether the user meta view applies by setting the ApplyMetaView option
 * when no value is present yet.
 */
package com.garrefen.ui.web.user;

import com.garrefen.object.LighthouseContext;
import com.garrefen.object.MetaView;
import com.garrefen.object.Type;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.web.common.UserViewSource;
import com.garrefen.ui.web.task.WizardForm;
import com.garrefen.util.GarrefenException;

/*
 * BaseUserForm - User Edit Form
 */
public abstract class BaseUserForm extends WizardForm 
{
   
	public static final String code_id = 
        "$Id: BaseUserForm.java,v 1.6 2008/11/05 21:57:53 devuser1 Exp $";

    public ViewSource createViewSource() throws GarrefenException 
    {
        return new UserViewSource(getRequestState());
    }

    /**
     * Sets the ApplyMetaView option, if not already set, according to
     * whether the user meta view is enabled for the admin GUI.
     */
    @Override
    public String preProcess() throws GarrefenException 
    { 
		String next = super.preProcess();
	
		ViewSource vs = getViewSource();
		
		// An existing ApplyMetaView value is kept, so the meta view is looked up only when the
		// option is missing.
		if ( null == vs.getOptions().get("ApplyMetaView") ) {
		
	        LighthouseContext ctx = getRequestState().getLighthouseContext();
	        MetaView mv = (MetaView)ctx.getObjectIfExists(Type.META_VIEW, "#ID#MetaView:UserMetaView");
	        boolean applyMV = false;
	        // With no UserMetaView object the option becomes "false"; otherwise it follows whether
	        // that meta view is enabled for "adminGUI".
	        if ( null != mv ) {
	        	applyMV =  mv.isApplicationEnabled("adminGUI");
	        }
	        
	        vs.setOption("ApplyMetaView", Boolean.valueOf(applyMV).toString());
		}
		// Returns the superclass result unchanged, so this step does not alter the next page.
		return next;
    }
}
