/*
 * Edits one attribute condition kept under the view's condition sub-object, and validates it on
 * checkin without storing anything. checkoutView starts from the condition option when one is
 * given. When no form name is asked for, getForm supplies a three-field form. checkinView checks
 * the attribute, then the operator, then the value, and returns at the first error. On success it
 * writes the attribute name and the operator's name back into the view.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * One attribute condition to edit ("Condition"): condition.attribute,
 * condition.operator (an operator name or display name) and
 * condition.value, starting from the condition option when given.
 * Checking it in accepts the condition only when it makes an attribute
 * condition; the operator is then kept under its name. Nothing is stored:
 * the page that asked for the condition takes it from the view.
 */
public class ConditionViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ConditionViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_CONDITION = "condition";
    public static final String ATT_ATTRIBUTE = "attribute";
    public static final String ATT_OPERATOR = "operator";
    public static final String ATT_VALUE = "value";

    public static final String OP_CONDITION = "condition";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, null, options);
    }

    /**
     * name is ignored, so createView and checkoutView give the same view. The option's entries are
     * copied into a new object.
     */
    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        GenericObject condition = new GenericObject();
        Object given = (options != null) ? options.get(OP_CONDITION) : null;
        // A condition option of any other type, or no option at all, gives an empty condition.
        if (given instanceof GenericObject)
            condition.putAll((GenericObject)given);
        GenericObject view = new GenericObject();
        view.put(ATT_CONDITION, condition);
        return view;
    }

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        // A named form is looked up as usual, and only the unnamed case gets the built-in
        // Attribute, Operator and Value form.
        if (name != null)
            return super.getForm(session, view, name, options);
        Form form = new Form();
        form.addItem(ResourceViewer.field(ATT_CONDITION + "." + ATT_ATTRIBUTE, "Attribute", true));
        form.addItem(ResourceViewer.field(ATT_CONDITION + "." + ATT_OPERATOR, "Operator", true));
        form.addItem(ResourceViewer.field(ATT_CONDITION + "." + ATT_VALUE, "Value", true));
        return form;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        GarrefenResult result = new GarrefenResult();
        String attribute = view.getString(ATT_CONDITION + "." + ATT_ATTRIBUTE);
        String opName = view.getString(ATT_CONDITION + "." + ATT_OPERATOR);
        Object value = view.get(ATT_CONDITION + "." + ATT_VALUE);
        if (attribute == null || attribute.trim().length() == 0) {
            result.addError(new Message("UI_ERROR_NAME_REQUIRED", ATT_ATTRIBUTE));
            return result;
        }
        // The operator text is tried first as an operator name, then as a display name, so either
        // is accepted. A null operator skips both lookups and fails below.
        AttributeCondition.Operator op = (opName != null) ? AttributeCondition.Operator.findOperator(opName) : null;
        if (op == null && opName != null)
            op = AttributeCondition.Operator.findOperatorByDisplayName(opName);
        if (op == null) {
            result.addError(new Message("UI_ERROR_INVALID_OPERATOR", opName));
            return result;
        }
        // IS_PRESENT and NOT_PRESENT take no value, so any value typed for them is dropped and an
        // empty value is allowed.
        boolean unary = (op == AttributeCondition.Operator.IS_PRESENT || op == AttributeCondition.Operator.NOT_PRESENT);
        // Every other operator needs a value whose text is not empty.
        if (!unary && (value == null || value.toString().length() == 0)) {
            result.addError(new Message("UI_ERROR_VALUE_REQUIRED", attribute));
            return result;
        }
        AttributeCondition ac = new AttributeCondition(attribute.trim(), op, unary ? null : value);
        // The attribute name the condition holds and the operator's name replace what was typed.
        // For example, a display name becomes the operator name, so the page that reads the view
        // gets one spelling.
        view.put(ATT_CONDITION + "." + ATT_ATTRIBUTE, ac.getAttrName());
        view.put(ATT_CONDITION + "." + ATT_OPERATOR, op.getName());
        return result;
    }
}
