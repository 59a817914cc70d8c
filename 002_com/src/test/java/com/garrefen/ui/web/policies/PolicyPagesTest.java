package com.garrefen.ui.web.policies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Policy;
import com.garrefen.object.Type;
import com.garrefen.policy.StringQualityPolicy;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Policies: a password policy made on policies/policymodify.jsp is saved
 * with the rules checked on the page.
 */
public class PolicyPagesTest extends WebPagesFixture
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

    @Test
    public void newPasswordPolicyIsSavedWithItsRules() throws Exception
    {
        String html = page("policies/policymodify.jsp?create=true");
        assertTrue(html, html.contains("name='" + PolicyForm.FIELD_NAME + "'"));

        // the save, as the browser posts the form (two rules checked)
        _sim.resetRequest();
        _sim.getRequest().setRequestURI("/policies/policymodify.jsp");
        _sim.getRequest().setMethod("POST");
        Map params = new HashMap();
        params.put("command", new String[] { PolicyForm.SAVE_BUTTON });
        params.put(PolicyForm.FIELD_NAME, new String[] { "Web Policy" });
        params.put(PolicyForm.FIELD_TYPE, new String[] { "Password" });
        params.put(PolicyForm.FIELD_DESCRIPTION, new String[] { "made on the page" });
        params.put("select", new String[] { "Minimum Length", "Minimum Numeric Characters" });
        params.put("Minimum Lengthvalue", new String[] { "6" });
        params.put("Minimum Numeric Charactersvalue", new String[] { "1" });
        params.put("Minimum Number of Character Type Rules That Must Passvalue", new String[] { "1" });
        _sim.getRequest().setParameters(params);
        _servlet.service(_sim.getRequest(), _sim.getResponse());

        Policy p = (Policy)_repo.getIfExists(Type.POLICY, "Web Policy");
        assertNotNull(_sim.getResponse().getContent(), p);
        assertEquals("6", String.valueOf(p.getPolicyAttribute(StringQualityPolicy.MIN_LENGTH)));
    }

    @Test
    public void treePageOpensAfterAnUnfinishedPolicyEdit() throws Exception
    {
        page("policies/policymodify.jsp?create=true");
        String html = page("resources/resourceTree.jsp");
        assertTrue(html, html.contains("JTreeGridApplet"));
    }
}
