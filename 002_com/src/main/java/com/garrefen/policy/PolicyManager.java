package com.garrefen.policy;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Policy;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.GarrefenException;

import java.util.List;

/**
 * Finds the policies that apply to a user and the code behind them. The
 * effective policy of a type is the first found among the user's own
 * policies, then those of the user's organizations (nearest first), then
 * the server's default of that type.
 */
public class PolicyManager {

    public static final String code_id =
        "$Id: PolicyManager.java,v 1.1 2026/12/17 devuser Exp $";

    /** Default Lighthouse account policy. */
    public static final String DEFAULT_LIGHTHOUSE_ACCOUNT_POLICY = "#ID#Policy.DefaultLighthouseAccount";

    /** The implementation classes, one per policy type. */
    static final String[] IMPLEMENTATIONS = {
        LighthouseAccountPolicy.class.getName(),
        StringQualityPolicy.class.getName(),
    };

    LighthouseContext _context;

    public PolicyManager(LighthouseContext context) {
        _context = context;
    }

    /** One policy per policy type, naming its type and implementation. */
    public Policy[] getPolicyTypes() throws GarrefenException {
        Policy[] types = new Policy[IMPLEMENTATIONS.length];
        for (int i = 0; i < IMPLEMENTATIONS.length; i++) {
            PolicyImplementation impl = newImplementation(IMPLEMENTATIONS[i]);
            Policy p = new Policy();
            p.setName(impl.getPolicyType());
            p.setImplementation(IMPLEMENTATIONS[i]);
            p.setPolicyAttribute(Attribute.TYPE_STRING.toString(), impl.getPolicyType());
            types[i] = p;
        }
        return types;
    }

    PolicyImplementation newImplementation(String className) throws GarrefenException {
        try {
            PolicyImplementation impl = (PolicyImplementation)Class.forName(className).getDeclaredConstructor().newInstance();
            impl.setContext(_context);
            return impl;
        } catch (Exception e) {
            throw new ConfigurationError(new Message("Bad policy implementation " + className + ": " + e));
        }
    }

    public PolicyImplementation getImplementation(Policy policy) throws GarrefenException {
        String className = policy.getImplementation();
        if (className == null)
            throw new ConfigurationError(new Message("Policy " + policy.getName() + " names no implementation"));
        return newImplementation(className);
    }

    Policy findOfType(List refs, String type) throws GarrefenException {
        if (refs == null)
            return null;
        for (int i = 0; i < refs.size(); i++) {
            ObjectRef ref = (ObjectRef)refs.get(i);
            Policy p = (Policy)_context.getObjectIfExists(Type.POLICY, ref.getIdOrName());
            if (p != null && type.equalsIgnoreCase(p.getPolicyType()))
                return p;
        }
        return null;
    }

    public Policy getEffectivePolicy(WSUser user, String type) throws GarrefenException {
        Policy p = (user != null) ? findOfType(user.getPolicyRefs(), type) : null;
        List orgs = (user != null) ? user.getMemberObjectGroupRefs() : null;
        for (int i = 0; p == null && orgs != null && i < orgs.size(); i++) {
            ObjectRef ref = (ObjectRef)orgs.get(i);
            ObjectGroup og = (ObjectGroup)_context.getObjectIfExists(Type.OBJECT_GROUP, ref.getIdOrName());
            while (p == null && og != null) {
                p = findOfType(og.getPolicyRefs(), type);
                List parents = (p == null) ? og.getMemberObjectGroupRefs() : null;
                ObjectRef parent = (parents != null && !parents.isEmpty()) ? (ObjectRef)parents.get(0) : null;
                og = (parent != null) ? (ObjectGroup)_context.getObjectIfExists(Type.OBJECT_GROUP, parent.getIdOrName()) : null;
            }
        }
        if (p == null && LighthouseAccountPolicy.POLICY_TYPE.equalsIgnoreCase(type))
            p = (Policy)_context.getObjectIfExists(Type.POLICY, DEFAULT_LIGHTHOUSE_ACCOUNT_POLICY);
        return p;
    }

    /**
     * A setting of a policy as it applies to a user; the user may be null
     * (the policy's own value). Question settings are kept per login
     * interface: a value asked for by its plain name is the one for all
     * interfaces.
     */
    public Object getPolicyValue(Policy policy, WSUser user, String name) throws GarrefenException {
        return getPolicyValue(policy, user, null, name);
    }

    public Object getPolicyValue(Policy policy, WSUser user, String loginInterface, String name) throws GarrefenException {
        if (policy == null)
            return null;
        Object v = policy.getPolicyAttribute(name);
        if (v == null && name.startsWith("question"))
            v = LighthouseAccountPolicy.getQuestionValue(policy, loginInterface, name);
        if (LighthouseAccountPolicy.ATT_QUESTION_POLICY.equals(name) && v != null
            && !(v instanceof LighthouseAccountPolicy.QuestionPolicy))
            v = LighthouseAccountPolicy.QuestionPolicy.find(v.toString());
        else if (LighthouseAccountPolicy.ATT_QUESTIONS.equals(name) && v instanceof List)
            v = ((List)v).toArray(new LighthouseAccountPolicy.Question[((List)v).size()]);
        else if (v instanceof String && name.startsWith("question") && (name.endsWith("Count") || name.endsWith("Index")))
            v = Integer.valueOf(LighthouseAccountPolicy.intValue(v, 0));
        return v;
    }
}
