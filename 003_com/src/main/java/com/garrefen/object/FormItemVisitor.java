/*
 * Walks a form item tree and hands each expression node it finds to an ExNodeVisitor.
 * visitFormItem calls a type-specific method, which sends that item's expressions to visitExNode,
 * either directly or through properties, displays, fixed values and their expansion groups. It
 * then recurses into the item's children in order. The protected methods are hooks for subclasses;
 * the private helpers drop null nodes, lists and displays before any hook is called.
 */
package com.garrefen.object;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExNodeVisitor;

import java.util.List;

public class FormItemVisitor
{
    public static final String code_id = "$Id: FormItemVisitor.java,v 1.6 2008/11/05 21:58:49 devuser2 Exp $";

    /**
     * May be null, in which case visitExNode does nothing.
     */
    private ExNodeVisitor _expressionVisitor;

    /**
     * Creates an instance of FormItemVisitor.
     */
    public FormItemVisitor(ExNodeVisitor expressionVisitor)
    {
        setExpressionVisitor(expressionVisitor);
    }

    public ExNodeVisitor getExpressionVisitor()
    {
        return _expressionVisitor;
    }

    public void setExpressionVisitor(ExNodeVisitor visitor)
    {
        _expressionVisitor = visitor;
    }

    /**
     * Every expression in the walk passes through here, so a subclass can override this to handle
     * nodes itself.
     */
    protected void visitExNode(ExNode node)
    {
        ExNodeVisitor expressionVisitor = getExpressionVisitor();
        
        if (expressionVisitor != null) {

            expressionVisitor.visitExNode(node);
        }
    }
    
    private void visitExNodeInternal(ExNode node)
    {
        if (node != null) {

            visitExNode(node);
        }
    }

    protected void visitProperty(Property property)
    {
        // A property without an expression is filtered out by the helper.
        visitExNodeInternal(property.getExpression());
    }

    private void visitPropertiesInternal(List properties)
    {
        if (properties != null) {
            
            for (int i = 0; i < properties.size(); i++) {

                Property property = (Property)properties.get(i);
                visitProperty(property);
            }
        }
    }

    protected void visitXmlComponent(XmlComponent component)
    {
        // Only the component's properties are visited; visitFieldDisplay goes through this path
        // too.
        visitPropertiesInternal(component.getProperties());
    }

    protected void visitFieldDisplay(FieldDisplay fieldDisplay)
    {
        visitXmlComponent(fieldDisplay);
    }

    private void visitFieldDisplayInternal(FieldDisplay fieldDisplay)
    {
        if (fieldDisplay != null) {

            visitFieldDisplay(fieldDisplay);
        }
    }

    protected void visitExpansion(Form.Expansion expansion)
    {
        visitExNodeInternal(expansion.getExpression());
    }

    protected void visitExpansionGroup(Form.ExpansionGroup group)
    {
        // The group's own expression is visited before those of its expansions.
        visitExNodeInternal(group.getExpression());

        Form.Expansion[] expansions = group.getExpansions();
        if (expansions != null) {

            for (int i = 0; i < expansions.length; i++) {

                visitExpansion(expansions[i]);
            }
        }
    }

    protected void visitValue(Form.Value value)
    {
        Form.ExpansionGroup[] expansions = value.getExpansions();
        if (expansions != null) {

            for (int i = 0; i < expansions.length; i++) {

                visitExpansionGroup(expansions[i]);
            }
        }
    }

    public void visitFormItem(FormItem item)
    {
        // Only the first matching branch runs, so a type tested earlier wins for an item that is
        // an instance of several. Children are visited after the item's own expressions whatever
        // its type; item must not be null.
        if (item instanceof Form) {

            visitForm((Form)item);
        }
        else if (item instanceof Form.Expression) {
            
            visitExpression((Form.Expression)item);
        }
        else if (item instanceof Form.Reference) {

            visitReference((Form.Reference)item);
        }
        else if (item instanceof Form.Page) {

            visitPage((Form.Page)item);
        }
        else if (item instanceof Form.Loop) {
            
            visitLoop((Form.Loop)item);
        }
        else if (item instanceof Form.FieldMap) {
            
            visitFieldMap((Form.FieldMap)item);
        }
        else if (item instanceof Form.Field) {

            visitField((Form.Field)item);
        }

        List children = item.getItems();
        if (children != null) {

            for (int i = 0; i < children.size(); i++) {

                FormItem child = (FormItem)children.get(i);
                visitFormItem(child);
            }
        }
    }

    protected void visitForm(Form item)
    {
        visitFieldDisplayInternal(item.getDisplay());
        visitPropertiesInternal(item.getProperties());
    }

    protected void visitExpression(Form.Expression item)
    {
        visitExNodeInternal(item.getNode());
    }

    protected void visitReference(Form.Reference item)
    {
        visitPropertiesInternal(item.getProperties());
        
        // The FieldRef and FormRef hooks run after the reference's properties and are empty here.
        if (item instanceof Form.FieldRef) {

            visitFieldRef((Form.FieldRef)item);
        }
        else if (item instanceof Form.FormRef) {

            visitFormRef((Form.FormRef)item);
        }
    }

    protected void visitFieldRef(Form.FieldRef item)
    {
    }

    protected void visitFormRef(Form.FormRef item)
    {
    }

    protected void visitPage(Form.Page item)
    {
        visitFieldDisplayInternal(item.getDisplay());
    }

    protected void visitLoop(Form.Loop item)
    {
        visitExNodeInternal(item.getInExpression());
    }

    protected void visitFieldMap(Form.FieldMap item)
    {
    }

    protected void visitField(Form.Field item)
    {
        // Order: properties, then the default, derivation, expansion, validation and disable
        // expressions, then the fixed values, then the display.
        visitPropertiesInternal(item.getProperties());
        visitExNodeInternal(item.getDefaultExpression());
        visitExNodeInternal(item.getDerivationExpression());
        visitExNodeInternal(item.getExpansionExpression());
        visitExNodeInternal(item.getValidationExpression());
        visitExNodeInternal(item.getDisableExpression());

        Form.Value[] values = item.getFixedValues();
        if (values != null) {

            for (int i = 0; i < values.length; i++) {

                visitValue(values[i]);
            }
        }

        visitFieldDisplayInternal(item.getDisplay());
    }
}
