/*
 * Builds the role search form. It reads which search options were checked on the submitted form,
 * then adds the name, available-to organization, approver, resource and application options to one
 * item list in that order, and offers a single Search button. The option builders come from
 * SearchFormBase and share the request, session and checked-value set. Only the name search gets
 * an explicit options array, holding the Name attribute's display name without colon.
 */
package com.garrefen.ui.web.roles;

import com.garrefen.object.Attribute;
import com.garrefen.session.Session;
import com.garrefen.ui.EditForm;
import com.garrefen.ui.SearchFormBase;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchRoleForm extends SearchFormBase {

    //--------------------------------------------------------------------------
    //
    // VERSION
    //
    //--------------------------------------------------------------------------

    public static final String code_id = "$Id: SearchRoleForm.java,v 1.5 2008/11/05 21:57:48 builder Exp $";

    
    //--------------------------------------------------------------------------
    //
    // OVERRIDES
    //
    //--------------------------------------------------------------------------

    @Override
    public void generate(HttpSession session,
                         HttpServletRequest req, 
                         Session lhSession) throws GarrefenException {

        ArrayList items = new ArrayList();
        // Collected once and handed to every option builder, so all of them see the same submitted
        // checkbox state.
        Set inCheckValues = getFormCheckboxValues(req);
        String[] options = { Attribute.NAME.getDisplayNameNoColon() };
    
        // Add Name search option.
        addNameSearch(session, req, lhSession, items, inCheckValues, options);

        // Add Organizations available to search option. 
        addAvailableToSearch(session, req, lhSession, items, inCheckValues);

        // Add Approver search option.
        addApproverSearch(session, req, lhSession, items, inCheckValues);

        //Add Resource search option.
        addResourceSearch(session, req, lhSession, items, inCheckValues);
     
        //Add Application search option.
        addApplicationSearch(session, req, lhSession, items, inCheckValues);
       
        // Items are set only after all options are added, so their order on the form follows the
        // calls above.
        setItems(items);
      
        ArrayList buttons = new ArrayList();
        buttons.add(new EditForm.Button("Search", "UI_ROLES_JAVA_SEARCH_ROLES"));

        setButtons(buttons);
    }

}
