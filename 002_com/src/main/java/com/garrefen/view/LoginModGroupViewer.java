package com.garrefen.view;

import com.garrefen.object.GenericObject;
import com.garrefen.object.LoginModGroup;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;

/**
 * The LoginModGroup view ("LoginModGroup:<name>"; "LoginModGroup" to
 * create one) of a login module group: besides the name and
 * organizations, loginModules, the modules a login goes through in
 * order, one object each named by the resource it authenticates against
 * ("Lighthouse" for the repository's own users), with resourceType,
 * loginModule (the login module class) and controlFlag (required,
 * requisite, sufficient or optional). A form sets a module's values by
 * the resource's name (loginModules[Lighthouse].controlFlag). Checked in,
 * a module without a login module class is dropped, a missing resource
 * type is the resource's and a missing control flag is required; a module
 * the group had keeps what the view does not show (its authentication
 * properties, uid attributes, rules and contexts).
 */
public class LoginModGroupViewer extends ObjectViewer {

    public static final String code_id =
        "$Id: LoginModGroupViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_LOGIN_MODULES = "loginModules";
    public static final String ATT_RESOURCE_TYPE = "resourceType";
    public static final String ATT_LOGIN_MODULE = "loginModule";
    public static final String ATT_CONTROL_FLAG = "controlFlag";

    /** The resource name and type of the repository's own users. */
    static final String LIGHTHOUSE = "Lighthouse";

    protected Type getObjectType() {
        return Type.LOGIN_MOD_GRP;
    }

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return "Login Module Group Form";
    }

    protected void toView(ViewMaster session, PersistentObject obj, GenericObject view) throws GarrefenException {
        LoginModGroup.LoginConfigEntryRef[] refs = ((LoginModGroup)obj).getLoginConfigEntryRefs();
        List modules = new ArrayList();
        for (int i = 0; refs != null && i < refs.length; i++) {
            GenericObject module = new GenericObject();
            module.put(ATT_NAME, refs[i].getAuthnResourceName());
            module.put(ATT_RESOURCE_TYPE, refs[i].getAuthnResourceType());
            module.put(ATT_LOGIN_MODULE, refs[i].getName());
            if (refs[i].getControlFlag() != null)
                module.put(ATT_CONTROL_FLAG, refs[i].getControlFlag().toString());
            modules.add(module);
        }
        view.put(ATT_LOGIN_MODULES, modules);
    }

    protected void fromView(ViewMaster session, GenericObject view, PersistentObject obj) throws GarrefenException {
        LoginModGroup group = (LoginModGroup)obj;
        List modules = view.getList(ATT_LOGIN_MODULES);
        if (modules == null)
            return;
        LoginModGroup.LoginConfigEntryRef[] old = group.getLoginConfigEntryRefs();
        List refs = new ArrayList();
        for (int i = 0; i < modules.size(); i++) {
            if (!(modules.get(i) instanceof GenericObject))
                continue;
            GenericObject module = (GenericObject)modules.get(i);
            String resource = module.getString(ATT_NAME);
            String className = module.getString(ATT_LOGIN_MODULE);
            if (resource == null || className == null || className.trim().length() == 0)
                continue;
            String resourceType = module.getString(ATT_RESOURCE_TYPE);
            if (resourceType == null)
                resourceType = LIGHTHOUSE.equals(resource) ? LIGHTHOUSE
                    : ((Resource)session.getObject(Type.RESOURCE, resource)).getTypeString();
            LoginModGroup.LoginConfigEntryRef.ControlFlag flag =
                LoginModGroup.LoginConfigEntryRef.ControlFlag.findControlFlag(module.getString(ATT_CONTROL_FLAG));
            if (flag == null)
                flag = LoginModGroup.LoginConfigEntryRef.ControlFlag.REQUIRED;

            LoginModGroup.LoginConfigEntryRef ref = null;
            for (int j = 0; old != null && j < old.length && ref == null; j++) {
                if (resource.equals(old[j].getAuthnResourceName()) && className.trim().equals(old[j].getName()))
                    ref = old[j];
            }
            if (ref == null)
                ref = new LoginModGroup.LoginConfigEntryRef(className.trim(), resourceType, resource,
                                                            null, null, null, flag);
            ref.setAuthnResourceType(resourceType);
            ref.setControlFlag(flag);
            refs.add(ref);
        }
        group.setLoginConfigEntryRefs((LoginModGroup.LoginConfigEntryRef[])
                                      refs.toArray(new LoginModGroup.LoginConfigEntryRef[refs.size()]));
    }
}
