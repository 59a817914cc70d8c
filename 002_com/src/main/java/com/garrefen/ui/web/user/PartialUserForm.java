/*
 * User edit form that behaves as BaseUserForm does; its generate override only delegates to the
 * superclass.
 */
package com.garrefen.ui.web.user;

import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;

/*
 * PartialUserForm - User Edit Form
 */
public class PartialUserForm extends BaseUserForm 
{
	public static final String code_id = 
        "$Id: PartialUserForm.java,v 1.3 2009/03/06 20:15:55 devuser1 Exp $";
	
    @Override
    public HtmlPage generate() throws GarrefenException 
    {
        return super.generate();
    }
}
