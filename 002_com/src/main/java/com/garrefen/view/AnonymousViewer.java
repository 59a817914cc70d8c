package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Answer;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Policy;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.policy.LighthouseAccountPolicy;
import com.garrefen.policy.PolicyManager;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * The view of a user who has not logged in ("AnonymousViewer"), worked
 * through the anonymous session: anonymousUser names the account (the
 * anonymousUser option gives it), answers.&lt;question id&gt; hold the
 * answers to the account's authentication questions. With the login
 * option "true", checking the view in identifies the user: every answer
 * the user keeps for the user interface must be given (else the result
 * carries the error); the result names the user ("anonymousUser"). The
 * form is the one the Form option names, else the account id and, once
 * the account is known, one field per question the user has answered.
 */
public class AnonymousViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: AnonymousViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_USER = "anonymousUser";
    public static final String ATT_ANSWERS = "answers";
    public static final String OP_LOGIN = "login";
    public static final String OP_USER = "anonymousUser";
    public static final String RESULT_USER = "anonymousUser";

    /** The login interface whose answers identify the user. */
    static final String LOGIN_INTERFACE = "User Interface";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        GenericObject view = new GenericObject();
        Object user = (options != null) ? options.get(OP_USER) : null;
        if (user != null)
            view.put(ATT_USER, user.toString());
        return view;
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        return createView(session, options);
    }

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        if (name != null)
            return super.getForm(session, view, name, options);
        Form form = new Form();
        form.addItem(field(ATT_USER, "UI_LOGIN_ACCOUNTID", false, true));
        WSUser user = getUser(session, view);
        Answer[] answers = (user != null) ? user.getAnswers(LOGIN_INTERFACE) : null;
        if (answers != null) {
            PolicyManager pm = new PolicyManager(SessionFactory.getServerInternalContext());
            Policy policy = pm.getEffectivePolicy(user, LighthouseAccountPolicy.POLICY_TYPE);
            Object qs = pm.getPolicyValue(policy, user, LighthouseAccountPolicy.ATT_QUESTIONS);
            for (int i = 0; i < answers.length; i++) {
                String id = answers[i].getQuestionId();
                String title = id;
                if (qs instanceof LighthouseAccountPolicy.Question[]) {
                    LighthouseAccountPolicy.Question[] q = (LighthouseAccountPolicy.Question[])qs;
                    for (int j = 0; j < q.length; j++)
                        if (id.equals(q[j].getId()))
                            title = q[j].getQuestion();
                }
                form.addItem(field(ATT_ANSWERS + "." + id, title, true, true));
            }
        }
        return form;
    }

    static Form.Field field(String name, String title, boolean secret, boolean required) {
        Form.Field f = new Form.Field();
        f.setName(name);
        f.setDisplayClass("Text");
        f.setDisplayProperty("title", title);
        if (secret)
            f.setDisplayProperty("secret", "true");
        if (required)
            f.setDisplayProperty("required", "true");
        return f;
    }

    /** The user the view names, null when none or unknown. */
    static WSUser getUser(ViewMaster session, GenericObject view) throws GarrefenException {
        String name = (view != null) ? view.getString(ATT_USER) : null;
        // the anonymous session may see no user: the server looks
        return (name != null && name.trim().length() > 0)
            ? (WSUser)SessionFactory.getServerInternalContext().getObjectIfExists(Type.USER, name.trim()) : null;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        GarrefenResult result = new GarrefenResult();
        if (options != null && isTrue(options.get(OP_LOGIN))) {
            try {
                result.addNamedResult(RESULT_USER, identify(session, view).getName());
            }
            catch (GarrefenException e) {
                // wrong answers: the page asks again
                return PasswordViewer.refused(e);
            }
        }
        return result;
    }

    /**
     * The user the view names, when the view answers all the questions
     * the user has answered; else the answers are wrong (an unknown user
     * fails the same way).
     */
    static WSUser identify(ViewMaster session, GenericObject view) throws GarrefenException {
        WSUser user = getUser(session, view);
        Answer[] answers = (user != null) ? user.getAnswers(LOGIN_INTERFACE) : null;
        boolean ok = answers != null && answers.length > 0;
        for (int i = 0; ok && i < answers.length; i++) {
            Object given = view.get(ATT_ANSWERS + "." + answers[i].getQuestionId());
            // answers are kept in upper case
            EncryptedData ed = (given instanceof EncryptedData)
                ? new EncryptedData(((EncryptedData)given).decryptToString().trim().toUpperCase())
                : (given != null && given.toString().trim().length() > 0)
                ? new EncryptedData(given.toString().trim().toUpperCase()) : null;
            ok = ed != null && answers[i].getAnswer() != null && answers[i].getAnswer().equals(ed);
        }
        if (!ok)
            throw new GarrefenException(new Message("AN_QUESTIONS_ANSWERED_INCORRECTLY"));
        return user;
    }
}
