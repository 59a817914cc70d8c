package com.garrefen.ui.util;

import com.garrefen.object.FieldDisplay;
import com.garrefen.object.FieldIterator;
import com.garrefen.object.Form;
import com.garrefen.object.FormState;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.ui.util.html.Component;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns a Form and the view it presents into a page of HTML components,
 * and takes posted values back into the view. Each displayed field
 * becomes the component its Display element names (a class of the html
 * package, set up from the Display properties), named by the field's
 * attribute name and showing the view's value there. A field whose
 * display is an action resubmits the page with the "Recalculate" command
 * when changed.
 */
public class FormConverter
{
    public static final String CMD_RECALCULATE = "Recalculate";

    RequestState _state;
    Form _form;
    GenericObject _view;
    Map _options;

    public FormConverter(RequestState state, Form form, GenericObject view, Map options)
    {
        _state = state;
        _form = form;
        _view = view;
        _options = options;
    }

    /**
     * A field of the form with the component that shows it.
     */
    static class FieldComponent
    {
        String name;
        Component component;
        Form.Field field;
    }

    /**
     * Walks the displayed fields, building a component for each.
     */
    List getFieldComponents() throws GarrefenException
    {
        List list = new ArrayList();
        if (_form == null)
            return list;
        LighthouseContext ctx = (_state != null) ? _state.getLighthouseContext() : null;
        FormState fs = new FormState(_form, (ctx != null) ? ctx.getCache() : null);
        fs.setContext(ctx);
        fs.setView(_view != null ? _view : new GenericObject());
        FieldIterator it = new FieldIterator(fs);
        try {
            while (it.hasNext()) {
                Form.Field field = it.next();
                FieldDisplay display = field.getDisplay();
                if (display == null)
                    continue;
                String name = it.getFieldName();
                Component c;
                try {
                    Object o = display.create(fs);
                    if (!(o instanceof Component))
                        continue;
                    c = (Component)o;
                }
                catch (GarrefenException e) {
                    Label l = new Label(e.getLocalizedMessage(_state != null ? _state.getLocale() : null));
                    l.setTitle(name);
                    c = l;
                }
                if (name != null && c.getName() == null)
                    c.setName(name);
                if (c.getValue() == null && name != null && _view != null) {
                    Object v = _view.get(name);
                    if (v == null)
                        v = field.getDefault(fs);
                    if (v != null)
                        c.setValue(v);
                }
                if (display.isAction() && c.getCommand() == null)
                    c.setCommand(CMD_RECALCULATE);
                FieldComponent fc = new FieldComponent();
                fc.name = name;
                fc.component = c;
                fc.field = field;
                list.add(fc);
            }
        }
        finally {
            it.close();
        }
        return list;
    }

    /**
     * The page: the form's title and subtitle over an EditForm of the
     * field components.
     */
    public HtmlPage convertForm() throws GarrefenException
    {
        HtmlPage page = new HtmlPage();
        EditForm ef = new EditForm();
        if (_form != null) {
            if (_form.getTitle() != null)
                page.setTitle(_form.getTitle());
            if (_form.getSubTitle() != null)
                page.setSubTitle(_form.getSubTitle());
        }
        List fields = getFieldComponents();
        for (int i = 0; i < fields.size(); i++)
            ef.add(((FieldComponent)fields.get(i)).component);
        page.add(ef);
        return page;
    }

    /**
     * Puts the posted value of every displayed, editable field into the
     * view. A field the request does not carry keeps its value.
     */
    public void assimilatePostData(RequestState state) throws GarrefenException
    {
        if (_view == null)
            return;
        List fields = getFieldComponents();
        for (int i = 0; i < fields.size(); i++) {
            FieldComponent fc = (FieldComponent)fields.get(i);
            if (fc.name == null || fc.component.isReadOnly())
                continue;
            Object v = fc.component.getPostValue(state);
            if (v == null)
                continue;
            if ("".equals(v))
                v = null;
            _view.put(fc.name, v);
        }
    }
}
