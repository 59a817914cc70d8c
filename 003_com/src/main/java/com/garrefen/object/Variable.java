/*
 * Models a named workflow variable. Its initial value is either a plain object or an expression
 * initializer, and it also carries input, output and external flags, optional comments,
 * annotations, and an owner that also serves as its parent component. toXml writes it as a
 * Variable element and inlines a null or String value as an attribute when it can. The Element
 * constructor reads that same form back through parseXml. The static toXml writes a list of
 * variables in order.
 */
package com.garrefen.object;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Element;

public class Variable extends WorkflowComponent {

    public static final String code_id =
        "$Id: Variable.java,v 1.7 2008/11/05 21:58:49 devuser Exp $";

    // ------------------- Trace ------------------------

    private static final String CLASS = "com.garrefen.object.Variable";

    // -----------------------------------------------------
    //
    //  Instance Variables
    //
    // -----------------------------------------------------

    Object  _value;
    /**
     * When set, the initializer takes precedence over the plain value: toXml writes the expression
     * as a child element and leaves out the value.
     */
    ExNode  _initializer;
    boolean _input;
    boolean _output;
    boolean _external;
    String  _comments;

    /**
     * Holds the owner, which also serves as the parent component; getParentComponent exposes it
     * only when it is a WorkflowComponent, and setParentComponent writes here.
     */
    Object _owner;                                              // REVIEW: Leave this here?

    //  The element which represents an instance of this object.
    public static final String ELEMENT = "Variable";

    /**
     *  Fragment of an XML encoded Variable object
     *
     <Variable name="xx" value="yyy">
     <Comments>...</Comments>
     </Variable>
     */

    //  Attribute name holding the variable's name.
    public static final String ATT_NAME = "name";

    //  Attribute name holding the variable's initial value.
    public static final String ATT_VALUE = "value";

    //  Boolean attribute indicates the variable is used on input
    public static final String ATT_INPUT = "input";

    //  Boolean attribute indicates the variable is used on output
    public static final String ATT_OUTPUT = "output";

    //  Boolean attribute indicates the variable is assigned externally.
    public static final String ATT_EXTERNAL = "external";

    //  The optional sub-element which holds the historical comments.
    public static final String EL_COMMENTS = "Comments";

    // -----------------------------------------------------
    //
    //  Create
    //
    // -----------------------------------------------------

    public Variable() {
    }
    /**
     * Fills every field from the element; parseXml lets child elements override the value
     * attribute.
     */
    public Variable( Element e ) throws GarrefenException {
        parseXml( e );
    }

    public void setOwner( Object o ) {
        _owner = o;
    }

    public Object getOwner() {
        return _owner;
    }


    // implements WorkflowComponent
    public WorkflowComponent getParentComponent() {
        // The owner, when it is a workflow component, is the
        // parent component for this variable.
        Object owner = getOwner();
        if (owner instanceof WorkflowComponent) {
            return (WorkflowComponent) owner;
        }
        else {
            return null;
        }
    }

    // implements WorkflowComponent
    public void setParentComponent(WorkflowComponent parentComponent) {
        // Variable objects don't have both an owner and a parent
        // component, just an owner.
        setOwner(parentComponent);
    }

    // Reset the value of the variable.
    public void setValue( Object o ) {
        _value = o;
    }

    /**
     * Detaches the old initializer from this variable before attaching the new one, so the
     * replaced node no longer points back here.
     */
    public void setInitializer( ExNode node ) {
        ExNode.clearOwner( _initializer );
        _initializer = node;
        ExNode.setOwner(_initializer, this);
    }

    public void setComments( String s ) {
        _comments = s;
    }

    public void setInput( boolean b ) {
        _input = b;
    }

    public void setOutput( boolean b ) {
        _output = b;
    }

    public void setExternal( boolean b ) {
        _external = b;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Builds the base name of CLASS, a colon and the variable name; StringBuffer writes a null
        // name as null.
        sb.append( Util.getBaseName( CLASS ) );
        sb.append( ":" );
        sb.append( getName() );

        return sb.toString();
    }

    // -----------------------------------------------------
    //
    //  Extract
    //
    // -----------------------------------------------------

    public String getElementName() {
        return ELEMENT;
    }

    public Object getValue() {
        return _value;
    }

    public ExNode getInitializer() {
        return _initializer;
    }

    public boolean isInput() {
        return _input;
    }

    public boolean isOutput() {
        return _output;
    }

    public boolean isExternal() {
        return _external;
    }

    public String getComments() {
        return _comments;
    }

    /**
     * The value is inlined as an attribute only when there is no initializer and the value is null
     * or a String. The element self-closes only if, in addition, there are no comments and no
     * annotations. For example, a value of "5" with nothing else gives one self-closing tag, while
     * a List value forces a body written by XmlObjectFactory.
     */
    public void toXml( StringBuffer b, int indent ) {

        XmlUtil.addOpenStartTag( b, indent, ELEMENT );
        XmlUtil.addAttribute( b, ATT_NAME, _name );
        boolean inlineValue = false;
        if ((_initializer == null)
            && ((_value == null) || (_value instanceof String))) {
            XmlUtil.addAttribute( b, ATT_VALUE, _value );
            inlineValue = true;
        }
        XmlUtil.addAttribute( b, ATT_INPUT, _input );
        XmlUtil.addAttribute( b, ATT_OUTPUT, _output );
        XmlUtil.addAttribute( b, ATT_EXTERNAL, _external );
        addCommonAttributes( b );
        if ((inlineValue) && (_comments == null) && !hasAnnotations()) {
            b.append( "/>\n" );
        }
        else {
            int indent2 = indent + 2;
            b.append( ">\n" );
            XmlUtil.addElement( b, indent2, EL_COMMENTS, _comments );
            if (!inlineValue) {
                // The initializer is written in preference to the value; a non-string value with
                // no initializer is written by XmlObjectFactory.
                if (_initializer != null) {
                    _initializer.toXml( b, indent2 );
                } else if (_value != null) {
                    XmlObjectFactory.toXml( b, indent2, _value );
                }
            }
            serializeAnnotations( b, indent2 );
            XmlUtil.addEndTag( b, indent, ELEMENT );
        }
    }

    /**
     * A null list and items that are not Variable are skipped without error.
     */
    public static void toXml( StringBuffer b, int indent, List variables ) {
        if ( variables != null ) {
            for ( int i = 0; i < variables.size(); i++ ) {
                Object o = variables.get( i );
                if ( o instanceof Variable )
                    ((Variable)o).toXml( b, indent );
            }
        }
    }

    private void parseXml( Element e )
        throws GarrefenException
    {
        _name = XmlUtil.getAttribute( e, ATT_NAME );
        // The value attribute is always read as a string; a value child element parsed below
        // replaces it.
        _value = XmlUtil.getAttribute( e, ATT_VALUE );
        _input = XmlUtil.getBooleanAttribute( e, ATT_INPUT );
        _output = XmlUtil.getBooleanAttribute( e, ATT_OUTPUT );
        _external = XmlUtil.getBooleanAttribute( e, ATT_EXTERNAL );

        parseCommonAttributes( e );


        for ( Element child = XmlUtil.getChildElement( e );
              child != null;
              child  = XmlUtil.getNextElement( child ) ) {

            String tag = child.getTagName();

            if ( tag.equals( EL_COMMENTS ) ) {
                _comments = XmlUtil.getContent( child );
            }
            else {
                // Each child other than Comments is parsed generically. An expression becomes the
                // initializer, with ownership set; an annotation attaches itself to this variable;
                // anything else becomes the value. With several children of one kind, the last one
                // wins.
                Object o = ExParser.parseAnything( child );
                if (o instanceof ExNode) {
                    setInitializer((ExNode) o);
                }
                else if (o instanceof Annotation) {
                    ((Annotation) o).attachTo(this);
                }
                else {
                    _value = o;
                }
            }
        }
    }

}
