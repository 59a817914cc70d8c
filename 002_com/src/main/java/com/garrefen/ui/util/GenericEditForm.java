package com.garrefen.ui.util;

import com.garrefen.exception.FormValidation;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * Edits a view through its form. The view comes from the view source;
 * a first visit shows it (newView=true drops one kept from before);
 * a post first takes the posted values into the view, then acts on the
 * command: "Save" checks the view in (the result decides the next page),
 * "Cancel" releases it and goes to the cancel URL, "Recalculate" has the
 * view recomputed, and any other command goes to processCommand().
 * Subclasses hook in through createViewSource, preProcess, processCommand,
 * processResult, postProcess and addButtons.
 */
public class GenericEditForm extends PageProcessor
{
    public static final String CMD_SAVE = "Save";
    public static final String CMD_CANCEL = "Cancel";
    public static final String CMD_RECALCULATE = FormConverter.CMD_RECALCULATE;

    /**
     * Request parameter that, "true" on a first visit, drops a kept view.
     */
    public static final String PARAM_NEW_VIEW = "newView";

    ViewSource _viewSource;
    String _hiddenId;
    String _resultAttribute;

    public GenericEditForm()
    {
    }

    public void setViewSource(ViewSource vs)
    {
        _viewSource = vs;
    }

    /**
     * The view source given, else the one createViewSource makes.
     */
    public ViewSource getViewSource() throws GarrefenException
    {
        if (_viewSource == null)
            _viewSource = createViewSource();
        return _viewSource;
    }

    /**
     * Makes the view source when none was given.
     */
    public ViewSource createViewSource() throws GarrefenException
    {
        return null;
    }

    public GenericObject getView() throws GarrefenException
    {
        ViewSource vs = getViewSource();
        return (vs != null) ? vs.getView() : null;
    }

    /**
     * Posts the given id back as the "id" parameter.
     */
    public void setHiddenId(String s)
    {
        _hiddenId = s;
    }

    /**
     * After a save, the view's value of this attribute is kept in the
     * HTTP session under the same name, for the page that goes next.
     */
    public void setResultAttribute(String s)
    {
        _resultAttribute = s;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Hooks
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Runs before the view is touched (on a Recalculate, once the view is
     * recomputed); a URL returned ends the request.
     */
    public String preProcess() throws GarrefenException
    {
        return null;
    }

    /**
     * Handles a command that is not Save, Cancel or Recalculate.
     */
    public String processCommand() throws GarrefenException
    {
        return null;
    }

    /**
     * Decides the page after a successful save: the next URL.
     */
    public String processResult(GarrefenResult result) throws GarrefenException
    {
        if (result != null)
            addMessages(result.getMessages(getRequestState().getLocale()));
        return getNextURL();
    }

    /**
     * Runs when the page is shown anew while a view is kept from before:
     * the view is recomputed so it shows current data.
     */
    protected void refreshViewIfNeeded() throws GarrefenException
    {
        ViewSource vs = getViewSource();
        if (vs != null)
            vs.refreshView();
    }

    /**
     * Last say over the URL the request redirects to.
     */
    public String postProcess(String nextURL) throws GarrefenException
    {
        return nextURL;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Processing
    //
    //////////////////////////////////////////////////////////////////////

    public String process(RequestState state) throws GarrefenException
    {
        super.process(state);
        // a link with newView=true starts the edit afresh, and a Recalculate
        // (a search) takes in the posted values, before the page's preProcess
        // looks at the view
        if (isCommand(null) && "true".equalsIgnoreCase(getParameter(PARAM_NEW_VIEW)) && getViewSource() != null)
            getViewSource().clearView();
        if (isCommand(CMD_RECALCULATE))
            processView();
        String next = preProcess();
        if (next == null && !isCommand(CMD_RECALCULATE))
            next = processView();
        return postProcess(next);
    }

    String processView() throws GarrefenException
    {
        ViewSource vs = getViewSource();
        if (vs == null) {
            // a page without a view still has its Save and Cancel: a save
            // with nothing to check in goes on without a result
            if (isCommand(CMD_CANCEL))
                return getCancelURL();
            return isCommand(CMD_SAVE) ? processResult(null) : null;
        }
        if (isCommand(null)) {
            // a view kept from before shows current data; a new one is fetched
            if (vs.hasCachedView() && !"true".equalsIgnoreCase(getParameter(PARAM_NEW_VIEW)))
                refreshViewIfNeeded();
            else
                vs.getView();
            return null;
        }
        if (isCommand(CMD_CANCEL)) {
            vs.clearView();
            return getCancelURL();
        }

        GenericObject view = vs.getView();
        if (view != null && !vs.isReadOnly()) {
            FormConverter fc = new FormConverter(getRequestState(), vs.getForm(), view, vs.getOptions());
            fc.assimilatePostData(getRequestState());
            vs.saveView();
        }

        if (isCommand(CMD_SAVE)) {
            GarrefenResult result;
            try {
                result = vs.checkinView();
            }
            catch (FormValidation e) {
                // the form is shown again with what its validation found
                List errors = (view != null) ? view.getList("display.errors") : null;
                if (errors != null && !errors.isEmpty())
                    addErrors(new ArrayList(errors));
                else
                    addError(e);
                if (view != null)
                    view.remove("display.errors");
                return null;
            }
            if (result != null && result.hasError()) {
                addErrors(result.getErrors(getRequestState().getLocale()));
                return null;
            }
            if (_resultAttribute != null && view != null) {
                HttpSession hs = getRequestState().getHttpSession();
                Object value = view.get(_resultAttribute);
                if (hs != null && value != null)
                    hs.setAttribute(_resultAttribute, value);
            }
            // the view is checked in; it is no longer kept in the HTTP session,
            // but processResult still sees it
            if (vs instanceof GenericViewSource) {
                ((GenericViewSource)vs).setSessionView(null);
                ((GenericViewSource)vs)._view = view;
            }
            return processResult(result);
        }
        if (isCommand(CMD_RECALCULATE)) {
            vs.refreshView();
            return null;
        }
        return processCommand();
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Page
    //
    //////////////////////////////////////////////////////////////////////

    public HtmlPage generate() throws GarrefenException
    {
        ViewSource vs = getViewSource();
        GenericObject view = (vs != null) ? vs.getView() : null;
        Form form = (vs != null) ? vs.getForm() : null;
        FormConverter fc = new FormConverter(getRequestState(), form, view,
                                             (vs != null) ? vs.getOptions() : null);
        HtmlPage page = fc.convertForm();
        transferPageState(page);
        page.setHiddenId(_hiddenId);
        if (form == null || !form.isNoDefaultButtons())
            addButtons(page);
        return page;
    }

    /**
     * Adds Save and Cancel, or only Cancel for a read-only view.
     */
    public void addButtons(HtmlPage page) throws GarrefenException
    {
        ButtonRow buttons = new ButtonRow();
        ViewSource vs = getViewSource();
        if (vs == null || !vs.isReadOnly())
            buttons.add(new Button(CMD_SAVE, "_FM_BUTTON_SAVE"));
        buttons.add(new Button(CMD_CANCEL, "_FM_BUTTON_CANCEL"));
        page.add(buttons);
    }
}
