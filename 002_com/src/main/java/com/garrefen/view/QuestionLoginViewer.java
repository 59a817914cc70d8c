/*
 * Builds a read-only view of one user's authentication questions. checkoutView loads the user by
 * name, lets UserViewer.addQuestions fill a new view, then renames that list to "questions".
 * createView and checkinView always throw, so the view can only be checked out by name.
 */
package com.garrefen.view;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * The authentication questions of a user, asked before the user has
 * logged in ("QuestionLogin:&lt;name&gt;"): questions lists them (id,
 * question) as the User view does.
 */
public class QuestionLoginViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: QuestionLoginViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw new GarrefenException("A QuestionLogin view needs a user name");
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        WSUser user = (WSUser)session.getObject(Type.USER, name);
        GenericObject view = new GenericObject();
        new UserViewer().addQuestions(session, view, user);
        // remove hands back the list stored under ChangeUserAnswersViewer.ATT_QUESTIONS and takes
        // it off that key, so the list ends up under "questions" alone.
        view.put("questions", view.remove(ChangeUserAnswersViewer.ATT_QUESTIONS));
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        throw new GarrefenException("A QuestionLogin view cannot be checked in");
    }
}
