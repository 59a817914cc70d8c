package com.garrefen.view;

import com.garrefen.object.Answer;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A user's answers to the authentication questions of the account policy
 * ("ChangeUserAnswers:&lt;name&gt;"): garrefen.questions lists the
 * questions (id, question), answers.&lt;id&gt; take the new answers.
 * Checking the view in keeps each answer given for the application the
 * user logged in to (the answers of the questions left blank stay). Users may
 * change their own answers; another's needs the modify right. The form is
 * the one the Form option names, else one secret field per question.
 */
public class ChangeUserAnswersViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ChangeUserAnswersViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_QUESTIONS = "garrefen.questions";
    public static final String ATT_ANSWERS = "answers";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, session.getUser(), options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        WSUser user = (WSUser)session.getObject(Type.USER, (name != null) ? name : session.getUser());
        checkRight(session, user);
        GenericObject view = new GenericObject();
        view.put("garrefen.accountId", user.getName());
        view.put("garrefen.id", user.getId());
        new UserViewer().addQuestions(session, view, user);
        return view;
    }

    static void checkRight(ViewMaster session, WSUser user) throws GarrefenException {
        if (!user.getName().equals(session.getUser()) && !session.isAuthorized())
            session.checkPermission(user, Right.MODIFY);
    }

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        if (name != null)
            return super.getForm(session, view, name, options);
        Form form = new Form();
        List questions = (view != null) ? view.getList(ATT_QUESTIONS) : null;
        for (int i = 0; questions != null && i < questions.size(); i++) {
            GenericObject q = (GenericObject)questions.get(i);
            form.addItem(AnonymousViewer.field(ATT_ANSWERS + "." + q.getString("id"), q.getString("question"), true, false));
        }
        return form;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        WSUser user = (WSUser)session.getObject(Type.USER, view.getString("garrefen.id"));
        checkRight(session, user);
        // the application the user logged in to
        String loginInterface = (session.getSubject() != null && session.getSubject().getLoginApplication() != null)
            ? session.getSubject().getLoginApplication() : session.getAppName();
        List answers = new ArrayList();
        Answer[] old = user.getAnswers();
        List questions = view.getList(ATT_QUESTIONS);
        List answered = new ArrayList();
        for (int i = 0; questions != null && i < questions.size(); i++) {
            String id = ((GenericObject)questions.get(i)).getString("id");
            Object given = view.get(ATT_ANSWERS + "." + id);
            if (given != null && given.toString().trim().length() > 0) {
                answers.add(new Answer(id, given.toString().trim(), loginInterface));
                answered.add(id);
            }
        }
        // the other answers stay
        for (int i = 0; old != null && i < old.length; i++) {
            boolean sameInterface = (loginInterface == null) ? old[i].getLoginInterface() == null
                                                            : loginInterface.equals(old[i].getLoginInterface());
            if (!sameInterface || !answered.contains(old[i].getQuestionId()))
                answers.add(old[i]);
        }
        // the user may not be able to store itself: the server does
        LighthouseContext server = SessionFactory.getServerInternalContext();
        WSUser stored = (WSUser)server.checkoutObject(Type.USER, user.getId(), null);
        stored.setAnswers((Answer[])answers.toArray(new Answer[answers.size()]));
        server.checkinObject(stored, null);
        return new GarrefenResult();
    }
}
