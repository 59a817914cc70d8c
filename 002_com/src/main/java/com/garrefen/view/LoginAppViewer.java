package com.garrefen.view;

import com.garrefen.object.GenericObject;
import com.garrefen.object.LoginApp;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.List;

/**
 * The LoginApp view ("LoginApp:<name>"; "LoginApp" to create one) of a
 * login application: besides the name and organizations, subjectTimeout
 * (how long a login lasts, in milliseconds), disabled and loginModuleGroups (the names of
 * the login module groups it logs in with, in order).
 */
public class LoginAppViewer extends ObjectViewer {

    public static final String code_id =
        "$Id: LoginAppViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_SUBJECT_TIMEOUT = "subjectTimeout";
    public static final String ATT_DISABLED = "disabled";
    public static final String ATT_LOGIN_MODULE_GROUPS = "loginModuleGroups";

    protected Type getObjectType() {
        return Type.LOGIN_APP;
    }

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return "Login Application Form";
    }

    protected void toView(ViewMaster session, PersistentObject obj, GenericObject view) throws GarrefenException {
        LoginApp app = (LoginApp)obj;
        view.put(ATT_SUBJECT_TIMEOUT, app.getSubjectTimeout());
        view.put(ATT_DISABLED, app.isDisabled());
        view.put(ATT_LOGIN_MODULE_GROUPS, refNames(app.getLoginModGrpRefs()));
    }

    protected void fromView(ViewMaster session, GenericObject view, PersistentObject obj) throws GarrefenException {
        LoginApp app = (LoginApp)obj;
        app.setSubjectTimeout(view.getString(ATT_SUBJECT_TIMEOUT));
        app.setDisabled(isTrue(view.get(ATT_DISABLED)));
        List groups = toList(view.get(ATT_LOGIN_MODULE_GROUPS));
        if (groups != null)
            app.setLoginModGrpRefs(refs(session, Type.LOGIN_MOD_GRP, groups));
    }
}
