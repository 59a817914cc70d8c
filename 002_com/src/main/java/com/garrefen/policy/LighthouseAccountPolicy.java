package com.garrefen.policy;

import com.garrefen.exception.PolicyViolation;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Answer;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Policy;
import com.garrefen.object.WSUser;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The policy of the server's own ("Lighthouse") accounts: the names of
 * the password and account id policies, password expiry, and the
 * authentication questions per login interface with the rule of how many
 * a user must answer.
 */
public class LighthouseAccountPolicy extends PolicyImplementation {

    public static final String code_id =
        "$Id: LighthouseAccountPolicy.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String POLICY_TYPE = "Lighthouse account";

    public static final String ALL_INTERFACES = "UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES";

    public static final String ATT_PASSWORD_POLICY = "passwordPolicy";
    public static final String ATT_ACCOUNT_ID_POLICY = "accountIdPolicy";
    public static final String ATT_QUESTIONS = "questions";
    public static final String ATT_QUESTION_POLICY = "questionPolicy";
    public static final String ATT_QUESTION_ANY_COUNT = "questionAnyCount";
    public static final String ATT_QUESTION_RANDOM_COUNT = "questionRandomCount";
    public static final String ATT_ENFORCE_AT_LOGIN = "enforceQuestionPolicyAtLogin";
    static final String ATT_INTERFACES = "loginInterfaces";

    /** One authentication question. */
    public static class Question extends AbstractXmlObject {

        public static final String ELEMENT = "Question";

        String _id;
        String _question;

        public Question(String id, String question) {
            _id = id;
            _question = question;
        }

        public Question(Element e) throws GarrefenException {
            _id = XmlUtil.getAttribute(e, "id");
            _question = XmlUtil.getContent(e);
        }

        public String getId() { return _id; }

        public String getQuestion() { return _question; }

        public String getElementName() { return ELEMENT; }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<").append(ELEMENT);
            XmlUtil.addAttribute(b, "id", _id);
            b.append(">");
            if (_question != null)
                XmlUtil.addContent(b, _question);
            b.append("</").append(ELEMENT).append(">\n");
        }
    }

    /** How many of the questions a user must answer. */
    public static class QuestionPolicy {

        public static final QuestionPolicy ALL = new QuestionPolicy("all");
        public static final QuestionPolicy ANY = new QuestionPolicy("any");
        public static final QuestionPolicy RANDOM = new QuestionPolicy("random");

        String _name;

        QuestionPolicy(String name) {
            _name = name;
        }

        public static QuestionPolicy find(String name) {
            if (ANY._name.equalsIgnoreCase(name))
                return ANY;
            if (RANDOM._name.equalsIgnoreCase(name))
                return RANDOM;
            return ALL;
        }

        public String toString() { return _name; }
    }

    public String getPolicyType() {
        return POLICY_TYPE;
    }

    /** Policy attribute path of a question setting of one login interface. */
    public static String getQuestionAttrPath(String loginInterface, String attribute) {
        return ATT_INTERFACES + "[" + loginInterface + "]." + attribute;
    }

    /**
     * A question setting for a login interface, falling back on the one
     * for all interfaces and then on the policy's top level.
     */
    static Object getQuestionValue(Policy policy, String loginInterface, String attribute) {
        Object v = (loginInterface != null) ? policy.getPolicyAttribute(getQuestionAttrPath(loginInterface, attribute)) : null;
        if (v == null)
            v = policy.getPolicyAttribute(getQuestionAttrPath(ALL_INTERFACES, attribute));
        if (v == null)
            v = policy.getPolicyAttribute(attribute);
        return v;
    }

    public boolean getEnforceQuestionPolicyAtLogin(Policy policy, String loginInterface) {
        Object v = getQuestionValue(policy, loginInterface, ATT_ENFORCE_AT_LOGIN);
        return v != null && Boolean.valueOf(v.toString()).booleanValue();
    }

    /**
     * The questions a user is asked at login on an interface: those the
     * user has answered, as many as the question policy asks for; throws
     * PolicyViolation when the user has answered too few.
     */
    public List getLoginQuestions(Policy policy, String loginInterface, WSUser user) throws GarrefenException {
        List questions = new ArrayList();
        Object qs = getQuestionValue(policy, loginInterface, ATT_QUESTIONS);
        if (qs instanceof List)
            questions.addAll((List)qs);
        List answered = new ArrayList();
        for (Iterator it = questions.iterator(); it.hasNext(); ) {
            Object o = it.next();
            String id = (o instanceof Question) ? ((Question)o).getId() : null;
            Answer a = (id != null) ? user.getAnswer(id) : null;
            if (a != null && a.getAnswer() != null)
                answered.add(o);
        }
        QuestionPolicy qp = QuestionPolicy.find((String)stringValue(getQuestionValue(policy, loginInterface, ATT_QUESTION_POLICY)));
        int needed = questions.size();
        if (qp == QuestionPolicy.ANY)
            needed = intValue(getQuestionValue(policy, loginInterface, ATT_QUESTION_ANY_COUNT), 1);
        else if (qp == QuestionPolicy.RANDOM)
            needed = intValue(getQuestionValue(policy, loginInterface, ATT_QUESTION_RANDOM_COUNT), 1);
        if (answered.size() < needed)
            throw new PolicyViolation(policy.getName(), "Too few authentication questions answered: "
                                      + answered.size() + " of " + needed);
        if (qp == QuestionPolicy.RANDOM) {
            java.util.Collections.shuffle(answered);
            return new ArrayList(answered.subList(0, needed));
        }
        return answered;
    }

    static Object stringValue(Object o) {
        return (o != null) ? o.toString() : null;
    }

    static int intValue(Object o, int def) {
        if (o instanceof Number)
            return ((Number)o).intValue();
        try {
            return (o != null) ? Integer.parseInt(o.toString().trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * A Lighthouse account policy made of the settings an old role kept
     * (its upgrade map: name, questionPolicy, AuthenticationQuestions
     * ...).
     */
    public Policy convertRoleMap(GenericObject map) throws GarrefenException {
        Policy policy = new Policy();
        policy.setName(map.getString("name"));
        policy.setImplementation(LighthouseAccountPolicy.class.getName());
        GenericObject atts = new GenericObject();
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            // the role's AuthenticationQuestions (maps of id and question) are the questions
            if ("AuthenticationQuestions".equals(e.getKey())) {
                List questions = new ArrayList();
                for (Iterator q = ((List)e.getValue()).iterator(); q.hasNext(); ) {
                    Map m = (Map)q.next();
                    questions.add(new Question((String)m.get("id"), (String)m.get("question")));
                }
                atts.put(ATT_QUESTIONS, questions);
            }
            // the role's random question count is the policy's questionRandomCount
            else if ("randomQuestionCount".equals(e.getKey()))
                atts.put(ATT_QUESTION_RANDOM_COUNT, e.getValue());
            else if (!"name".equals(e.getKey()))
                atts.put(e.getKey(), e.getValue());
        }
        policy.setAttributes(atts);
        policy.setPolicyAttribute(com.garrefen.object.Attribute.TYPE_STRING.toString(), POLICY_TYPE);
        return policy;
    }

    /**
     * Checks a Lighthouse account password: against the policy named by
     * "passwordPolicy", when there is one.
     */
    public void check(Policy policy, Object value, Map attributes, List history, String owner)
        throws GarrefenException {
        Object name = policy.getPolicyAttribute(ATT_PASSWORD_POLICY);
        if (name == null || _context == null)
            return;
        Policy pwPolicy = (Policy)_context.getObjectIfExists(com.garrefen.object.Type.POLICY, name.toString());
        if (pwPolicy == null)
            return;
        StringQualityPolicy sqp = new StringQualityPolicy();
        sqp.setContext(_context);
        sqp.check(pwPolicy, value, attributes, history, owner);
    }
}
