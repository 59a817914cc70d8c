package com.garrefen.ui.web.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.AdminGroup;
import com.garrefen.object.AdminRole;
import com.garrefen.object.LoginApp;
import com.garrefen.object.LoginModGroup;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.security.authn.WSIdPwdLoginModule;
import com.garrefen.security.authn.WSIdQuestionsLoginModule;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Security: capabilities, admin roles, organizations, login
 * applications and login module groups made on their edit pages (the
 * applications and groups listed together), and a user's capabilities and
 * audit policies and an organization's audit policies changed on the
 * admin pages, each through its view and the form of
 * sample/adminforms.xml.
 */
public class SecurityPagesTest extends WebPagesFixture
{
    /**
     * Logs in as the login page does, pooling the session: a session
     * pooled by an earlier test belongs to a server that has stopped.
     */
    @Override
    protected void login() throws Exception
    {
        LoginHelper.poolSession(session(), _sim.getSession(), null);
    }

    static String names(List refs)
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; refs != null && i < refs.size(); i++)
            b.append((i > 0) ? "," : "").append(((ObjectRef)refs.get(i)).getNameOrId());
        return b.toString();
    }

    @Test
    public void capabilitiesAdminRolesOrganizationsAndAuditPoliciesAreSetOnTheirPages() throws Exception
    {
        createUser("jdoe", "John", "Secret-123");
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/adminforms.xml");
        _repo.add(PersistentObject.create("<AuditPolicy name='Separation'/>"), "test");
        _repo.add(PersistentObject.create("<LoginModGroup name='Password Only'/>"), "test");

        // a capability made of an existing one
        assertTrue(page("security/capabilityedit.jsp?newView=true").contains("name='description'"));
        page("security/capabilityedit.jsp", "command", "Save", "name", "Desk Admin",
             "description", "the help desk", "capabilities", "Configurator");
        AdminGroup cap = (AdminGroup)_repo.getIfExists(Type.ADMIN_GROUP, "Desk Admin");
        assertNotNull(cap);
        assertEquals("the help desk", cap.getDescription());
        assertEquals("Configurator", names(cap.getAdminGroupRefs()));

        // an organization under Top
        page("security/orgedit.jsp?newView=true");
        page("security/orgedit.jsp", "command", "Save", "name", "Sales", "organizations", "Top");
        ObjectGroup sales = (ObjectGroup)_repo.getIfExists(Type.OBJECT_GROUP, "Sales");
        assertNotNull(sales);
        assertEquals("Top", names(sales.getMemberObjectGroupRefs()));

        // an admin role giving the capability on Sales, listed
        page("security/adminroleedit.jsp?newView=true");
        page("security/adminroleedit.jsp", "command", "Save", "name", "Desk",
             "capabilities", "Desk Admin", "controlledOrganizations", "Sales");
        AdminRole role = (AdminRole)_repo.getIfExists(Type.ADMIN_ROLE, "Desk");
        assertNotNull(role);
        assertEquals("Desk Admin", names(role.getAdminGroupRefs()));
        assertEquals("Sales", names(role.getControlledObjectGroupRefs()));
        assertTrue(page("security/adminrolelist.jsp").contains("Desk"));

        // a user's capabilities and audit policies
        page("admin/changeCapabilities.jsp?id=jdoe&newView=true");
        page("admin/changeCapabilities.jsp?id=jdoe", "command", "Save",
             "capabilities", "Desk Admin", "controlledOrganizations", "Sales");
        WSUser jdoe = (WSUser)_repo.getIfExists(Type.USER, "jdoe");
        assertEquals("Desk Admin", names(jdoe.getAdminGroupRefs()));
        assertEquals("Sales", names(jdoe.getControlledObjectGroupRefs()));
        page("admin/changeUserAuditPolicies.jsp?id=jdoe&newView=true");
        page("admin/changeUserAuditPolicies.jsp?id=jdoe", "command", "Save", "auditPolicies", "Separation");
        assertEquals("Separation", names(((WSUser)_repo.getIfExists(Type.USER, "jdoe")).getAuditPolicyRefs()));

        // an organization's audit policies
        page("admin/changeOrgAuditPolicies.jsp?id=Sales&newView=true");
        page("admin/changeOrgAuditPolicies.jsp?id=Sales", "command", "Save", "auditPolicies", "Separation");
        assertEquals("Separation", names(((ObjectGroup)_repo.getIfExists(Type.OBJECT_GROUP, "Sales")).getAuditPolicyRefs()));

        // a login application logging in with a module group
        assertTrue(page("security/loginappedit.jsp?newView=true").contains("name='subjectTimeout'"));
        page("security/loginappedit.jsp", "command", "Save", "name", "Help Desk",
             "subjectTimeout", "30", "loginModuleGroups", "Password Only");
        LoginApp app = (LoginApp)_repo.getIfExists(Type.LOGIN_APP, "Help Desk");
        assertNotNull(app);
        assertEquals("30", app.getSubjectTimeout());
        assertEquals("Password Only", names(app.getLoginModGrpRefs()));

        // both listed; a module group made on its page, and one changed through its link there
        String list = page("security/loginapplist.jsp");
        assertTrue(list.contains("Help Desk"));
        Matcher link = Pattern.compile("href=\"(security/loginmodgrpedit.jsp[^\"]*)\">Password Only").matcher(list);
        assertTrue(link.find());
        page("security/loginmodgrpedit.jsp?newView=true");
        page("security/loginmodgrpedit.jsp", "command", "Save", "name", "Questions",
             "loginModules[Lighthouse].loginModule", WSIdQuestionsLoginModule.class.getName(),
             "loginModules[Lighthouse].controlFlag", "requisite");
        LoginModGroup.LoginConfigEntryRef[] mods =
            ((LoginModGroup)_repo.getIfExists(Type.LOGIN_MOD_GRP, "Questions")).getLoginConfigEntryRefs();
        assertEquals(1, mods.length);
        assertEquals("Lighthouse", mods[0].getAuthnResourceType());
        assertEquals("requisite", mods[0].getControlFlag().toString());
        assertTrue(page(link.group(1)).contains("Lighthouse Login Module"));
        page(link.group(1).replace("newView=true&", ""), "command", "Save",
             "loginModules[Lighthouse].loginModule", WSIdPwdLoginModule.class.getName());
        mods = ((LoginModGroup)_repo.getIfExists(Type.LOGIN_MOD_GRP, "Password Only")).getLoginConfigEntryRefs();
        assertEquals(WSIdPwdLoginModule.class.getName(), mods[0].getName());
        assertEquals("required", mods[0].getControlFlag().toString());
    }
}
