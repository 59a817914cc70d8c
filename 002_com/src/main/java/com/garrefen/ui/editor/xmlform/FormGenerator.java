package com.garrefen.ui.editor.xmlform;

import com.garrefen.expression.ExNode;
import com.garrefen.object.FieldDisplay;
import com.garrefen.object.FieldIterator;
import com.garrefen.object.Form;
import com.garrefen.object.FormState;
import com.garrefen.object.GenericObject;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.Reflection;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A FormGenerator is responsible for converting a logical Form 
 * definition into an XmlComponent tree and then into a
 * tree of Java Swing components.
 * <p>
 * The hierarchy of swing components that make up the form is
 * the child of the FormGenerator.  If the layout can be set
 * to BorderLayout.CENTER with no other components it can be
 * used by itself as a JPanel.  Otherwise it must be contained
 * within a JPanel or JScrollPane.
 *
 * @see Form
 * @see XmlComponent
 */
public class FormGenerator extends JPanel 
    implements ActionListener, DocumentListener
{
    public static final String code_id =
        "$Id: FormGenerator.java,v 1.11 2008/11/05 21:57:24 builder Exp $";

    transient Form                  _form;

    /**
     * The model is a GenericObject that holds the field values.
     * The keys used in this object are as specified in the Form's
     * Field definitions.
     */
    GenericObject                   _model;
    transient XmlComponent          _root;
    /**
     * Kept so that a FormState created later picks up the same setting.
     */
    boolean                         _trace;
    transient FormState             _formState;

    //----------------------------------------------------------------------
    //
    // Debugging
    //
    //----------------------------------------------------------------------

    public static void println(Object o)
    {
        System.out.println(o);
    }

    //----------------------------------------------------------------------
    //
    // Constructors
    //
    //----------------------------------------------------------------------

    /**
     * The default constructor. Note that there are no constructor
     * taking just a Form and not also taking a GenericObject to
     * hold the actual field values.
     */
    public FormGenerator()
        throws GarrefenException
    {
        this(null, null);
    }

    /**
     * Creates the FormGenerator and builds the Swing components
     * to display the Form, populated with values from the model,
     * as specified in the Form and surrounding object context.
     */
    public FormGenerator(Form form, GenericObject model)
        throws GarrefenException
    {
        setLayout(new BorderLayout());
        _form = form;
        _model = model;
        generate();
    }

    //----------------------------------------------------------------------
    //
    // Properties
    //
    //----------------------------------------------------------------------

    public void setTrace(boolean trace)
    {
        _trace = trace;
        if (_formState != null)
            _formState.setTrace(trace);
    }

    /**
     * Replace the model with a new generic object.
     * Note that this does NOT regenerate the XmlComponent
     * tree.  You can use this to reset the defaults for
     * the current form.
     */
    public void setModel(GenericObject model)
    {
        _model = model;
        // Dropping the state makes convert build a new one that views the new model.
        _formState = null;
    }

    /**
     * Sets the Form object to be used for the display
     * model.
     */
    public void setForm(Form form)
    {
        _form = form;
        _formState = null;
        generate();
    }

    /**
     * Sets the Form object represented by a snippet of XML.
     */
    public void setForm(String xml)
    {
        // Cleared first, so bad XML or a non-Form object leaves no form. A non-Form object does
        // not regenerate.
        _form = null;
        _formState = null;
        if (xml != null) {
            try {
                Object obj = XmlObjectFactory.create(xml);
                if (obj instanceof Form) {
                    _form = (Form)obj;
                    generate();
                }
            }
            catch (Throwable t) {
                setError(t);
            }
        }
    }

    /**
     * This is exactly like setForm(xml), but sets the form
     * from the location of the XML file.
     */
    public void setFormFile(String name)
    {
        _form = null;
        _formState = null;
        if (name != null) {
            try {
                File f = new File(name);
                // Not an existing path, so the name is resolved through Util.findFile.
                if (!f.exists()) {
                    String alt = Util.findFile(name);
                    f = new File(alt);
                }
                if (f.exists()) {
                    String xml = Util.readFile(f);
                    // An empty file leaves the form null without regenerating.
                    if (xml != null && xml.length() > 0)
                        setForm(xml);
                }
                else 
                    setError("Unable to locate file: " + name);
            }
            catch (Throwable t) {
                setError(t);
            }
        }
    }

    /**
     * Returns the internal model object where all of the
     * field values are stored.
     */
    public GenericObject getModel()
    {
        // Committing first means the returned model holds the current UI edits.
        commit();
        return _model;
    }

    /**
     * Update the model from the contents of the UI.
     */
    public void commit()
    {
        if (_model != null && _root != null)
            _root.assimilate(_model);
    }

    //----------------------------------------------------------------------
    //
    // Event Handling
    //
    //----------------------------------------------------------------------

    // ActionListener
    public void actionPerformed(ActionEvent e)
    {
        try {
            // Commit before regenerating so defaults and derivations see the edited values;
            // otherwise the edits would be lost.
            commit();
            generate();
        }
        catch (Throwable t) {
            setError(t);
        }

        // dig the parent dialog and pack it
        SwingUtil.packDialog(this);
    }

    // DocumentListener
    public void insertUpdate(DocumentEvent e)
    {
        // Deferred until the document notification has finished, because a Swing document may not
        // be changed from inside its own listener. Every edit rebuilds the whole form.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                actionPerformed(null);
            }
        });
    }

    // DocumentListener
    public void removeUpdate(DocumentEvent e)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                actionPerformed(null);
            }
        });
    }

    // DocumentListener
    public void changedUpdate(DocumentEvent e)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                actionPerformed(null);
            }
        });
    }

    //----------------------------------------------------------------------
    //
    // UI Construction
    //
    //----------------------------------------------------------------------

    private void setError(Object error)
    {
        // An error replaces all form content with a single label.
        removeAll();
        String text = (error != null) ? error.toString() : "";
        add(new JLabel(text));
    }

    private void generate()
    {
        // Copy the state of the current XmlComponent tree into a 
        // state map, keyed by field names.  This will be copied
        // into the same XmlComponents in the new tree to preserve
        // state.

        Map state = new HashMap();
        // State is captured before removeAll and the tree replacement discard the old components.
        if (_root != null)
            _root.captureUIState(state);

        removeAll();
        try {
            _root = convert();
            if (_root != null) {
                Component swingRoot = _root.toSwing(this);
                add(swingRoot, BorderLayout.CENTER);

                // Copy the state map into the same XmlComponents in the
                // new tree.
                _root.restoreUIState(state);
            }
        }
        catch (Throwable t) {
            // Any failure shows the error text in place of the form.
            setError(t);
        }
    }

    /**
     * Returns null without a form and creates an empty model when none is set. The FormState is
     * reused across regenerations until setModel or setForm clears it.
     */
    public XmlComponent convert()
        throws GarrefenException
    {
        if (_form == null)
            return null;

        if (_model == null)
            _model = new GenericObject();

        if (_formState == null) {
            // Initialize the FormState that will be reused to walk and
            // interpolate while generating the XmlComponent tree.
            _formState = new FormState(_form, null);
            _formState.setTrace(_trace);
            _formState.setView(_model);
        }

        XmlComponent root = getRootComponent();

        FieldIterator iterator = _formState.iterate();
        try {
            while (iterator.hasNext()) {
                Form.Field field = iterator.next();
                String fieldName = iterator.getFieldName();

                runDerivations(field, fieldName);
                XmlComponent comp = convertField(field, fieldName);
                if (comp != null) {
                    // The annotation holds the component built for the enclosing field; top-level
                    // fields go to the root.
                    XmlComponent container = (XmlComponent)iterator.getAnnotation();
                    if (container != null) {
                        container.add(comp);
                    }
                    else {
                        root.add(comp);
                    }
                    // Recorded so that fields nested under this one attach to this component.
                    iterator.setAnnotation(comp);
                }
            }
            return root;
        }
        finally {
            // Runs even when conversion throws.
            iterator.close();
        }
    }

    private void runDerivations(Form.Field field, String fieldName)
        throws GarrefenException
    {
        // The field might have a rule for providing a default
        // value if it has not been set.

        ExNode exp = field.getDefaultExpression();
        // The default applies only while the model value is null.
        if (exp != null) {
            Object current = _model.get(fieldName);
            if (current == null) {
                Object value = exp.evalToObject(_formState);
                _model.put(fieldName, value);
            }
        }
        
        exp = field.getDerivationExpression();
        // Runs after the default and always overwrites, including values edited in the UI.
        if (exp != null) {
            _model.put(fieldName, exp.evalToObject(_formState));
        }
    }

    private XmlComponent getRootComponent()
        throws GarrefenException
    {
        XmlComponent cont = null;

        // Expand the base context and strip a leading colon.
        String bc = _formState.expandVariables(_form.getBaseContext());
        // Only one leading colon is stripped, so ":a.b" becomes "a.b".
        if (bc != null && bc.length() > 0 && bc.charAt(0) == ':')
            bc = bc.substring(1);
        _formState.setBaseContext(bc);

        FieldDisplay disp = _form.getDisplay();
        // No display means a plain EditForm with no properties set.
        if (disp == null)
            cont = new EditForm();
        else if (disp.getClassName() == null) {
            // same as no content
            cont = new EditForm();
            disp.setProperties(_formState, cont);
        }
        else
            cont = createComponent(disp);
        
        // The base context applies only while the root display properties are set.
        _formState.setBaseContext(null);
        return cont;
    }

    public XmlComponent createComponent(FieldDisplay def)
        throws GarrefenException
    {
        XmlComponent comp = null;

        String className = def.getClassName();
        if (className == null)
            throw new GarrefenException("UI_EXCEPTION_21");

        // Unqualified class names refer to this package.
        if (className.indexOf(".") == -1) {
            // "Checkbox" becomes "com.garrefen.ui.editor.xmlform.Checkbox". Any dot marks a fully
            // qualified name.
            className = "com.garrefen.ui.editor.xmlform." + className;
        }

        Object obj = Reflection.instantiate(className);
        if (!(obj instanceof XmlComponent))
            throw new GarrefenException(L10N.localize("UI_EXCEPTION_91", className));

        comp = (XmlComponent)obj;
        def.setProperties(_formState, obj);
        // Set after the properties, so the display's action flag wins.
        comp.setAction(def.isAction());

        return comp;
    }

    private XmlComponent convertField(Form.Field field, String fieldName)
        throws GarrefenException
    {
        XmlComponent comp = null;

        // Fields without a display produce no component.
        FieldDisplay def = field.getDisplay();
        if (def != null) {
            comp = createComponent(def);
            if (comp != null) {
                comp.setName(fieldName);
                if (field.getHelp() != null);
                Object value = _model.get(fieldName);
                // A null model value leaves whatever value the display properties gave the
                // component.
                if (value != null) 
                    comp.setValue(value);
            }
        }

        return comp;
    }

}
