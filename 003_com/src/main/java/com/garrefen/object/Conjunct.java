package com.garrefen.object;

import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * <p><code>Conjunct</code> represents an AND expression.
 *
 * <p>The probable syntaxes are:
 *
 *  <pre>
 *  (&amp;(cn=John*)(!(groups=Administrator))) - easily expressed with CondExpr
 *  (&amp;(cn=John*)(|(groups=Administrator)(groups=Support))) 
 *  (&amp;(cn=John*)(mail=*)(|(phone=555-*)(dept=Marketing)))
 *  </pre>
 */
public class Conjunct extends LogicalExpression implements AttributeExpression
{
    public static final String code_id =
        "$Id: Conjunct.java,v 1.7 2008/11/05 21:58:49 jdoe Exp $";

    private static final String CLASS = "com.garrefen.object.Conjunct";

    public static final LogicalOperator LOGICAL_OPERATOR = LogicalOperator.AND;

    public static final String ELEMENT = "Conjunct";

    /**
     * Construct an empty AND expression for internal use.
     */
    protected Conjunct()
    {
        // Every Conjunct is an AND. Constructors that chain here cannot produce another operator.
        _operator = LOGICAL_OPERATOR;
    }

    /**
     * Construct an AND expression with the supplied list of nodes.
     *
     * @param nodes a List of nodes to form into an AND expression
     */
    public Conjunct( List nodes )
    {
        this();
        // The caller's list becomes the member list itself, so later changes to that list change
        // this expression.
        _nodes = nodes;

        // Perform member checking; can throw an exception
        confirmMembers();
    }

    /**
     * Construct an Conjunct LogicalExpression by parsing an XML
     * representation.  In this case, the XML MUST be rooted with a
     * &lt;Conjunct&gt; tag.
     *
     * @throws GarrefenException if there's a problem parsing
     */
    public Conjunct( String xml )
    throws GarrefenException
    {
        parseXml( xml );
    }

    /**
     * Construct an Conjunct LogicalExpression by parsing an XML
     * representation.  In this case, the Element MUST be a
     * &lt;Conjunct&gt; tag.
     *
     * @throws GarrefenException if there's a problem parsing
     */
    public Conjunct( Element e )
    throws GarrefenException
    {
        parseXml( e );
    }

    /**
     * Returns the primary XML element name representing this object.
     */
    public String getElementName()
    {
        return ELEMENT;
    }

    /**
     * Test function
     */
    public static void main( String[] args )
    throws Exception
    {
        println( "" );
        AttributeCondition acGT = new AttributeCondition( "What is", AttributeCondition.Operator.GREATER_THAN, "God?" );
        println( acGT );
        AttributeCondition acLT = new AttributeCondition( "What is", AttributeCondition.Operator.LESS_THAN, "the Devil?" );
        println( acLT );
        AttributeCondition acEQ = new AttributeCondition( "The Answer", AttributeCondition.Operator.EQUALS, "nothing" );
        println( acEQ );

        println( "" );

        AttributeCondition acPrefix = new AttributeCondition( "It", AttributeCondition.Operator.STARTS_WITH, "a little kiss" );
        println( acPrefix );
        AttributeCondition acSuffix = new AttributeCondition( "It", AttributeCondition.Operator.ENDS_WITH, "a rug rat" );
        println( acSuffix );
        AttributeCondition acContains = new AttributeCondition( "It", AttributeCondition.Operator.CONTAINS, "a lot of wonder" );
        println( acContains );
        AttributeCondition acExists = new AttributeCondition( "Love", AttributeCondition.Operator.IS_PRESENT, null );
        println( acExists );

        List attrCondList = new ArrayList();
        attrCondList.add( acGT );
        attrCondList.add( acLT );
        attrCondList.add( acEQ );
        attrCondList.add( acPrefix );
        attrCondList.add( acSuffix );
        attrCondList.add( acContains );
        attrCondList.add( acExists );

        AttributeCondition[] attrConds = new AttributeCondition[ attrCondList.size() ];
        attrCondList.toArray( attrConds );

        // Convert to a statement
        LogicalExpression expr = Conjunct.convert( attrCondList );
        println( "expr=" + expr );

        // Convert using a different method
        LogicalExpression expr2 = LogicalExpression.convert( attrCondList );
        println( "expr2=" + expr2 );

        // Verify that expr in object form is equal to expr2 in object form

        boolean bEquals = expr.equals( expr2 );
        println( "bEquals=" + bEquals );

        // The comparison result is only printed. Equality is the condition that is checked.
        int comparisonResult = expr.compareTo( expr2 );
        println( "comparisonResult=" + comparisonResult );

        if ( ! bEquals )
        {
            throw new Exception( "Conversions should be equivalent." );
        }

        // Test error conditions

        Conjunct bad = null;

        try
        {
            // Any exception counts as rejection. Reaching the next check with bad set means a null
            // member list was accepted.
            bad = new Conjunct( (List) null );
        }
        catch( Exception e ) {}

        if ( bad != null )
        {
            throw new Exception( "Constructor accepted null: " + bad );
        }

        try
        {
            // An empty member list must also be rejected.
            bad = new Conjunct( new ArrayList() );
        }
        catch( Exception e ) {}

        if ( bad != null )
        {
            throw new Exception( "Constructor accepted empty: " + bad );
        }

        // Verify round trip conversion
        
        String exprXml = expr.toXml();
        // The round trip must reproduce the serialized XML exactly, as a string and not just as an
        // equivalent expression.
        expr2 = new Conjunct( exprXml );
        String expr2Xml = expr2.toXml();
        
        if ( ! exprXml.equals( expr2Xml ) )
        {
            String s = "XML roundtrip failed; " + expr2Xml + " does not match original " + exprXml;
            
            throw new Exception( s );
        }
        
        // Single cond conjunct
        
        ArrayList justOneAttrCond = new ArrayList( 1 );
        // One member is the smallest list the constructor must accept.
        justOneAttrCond.add( acGT );
        
        LogicalExpression singleCond = new Conjunct( justOneAttrCond );
        println( "singleCond=" + singleCond );
        
        LogicalExpression singleCond2 = LogicalExpression.convert( justOneAttrCond );
        println( "singleCond2=" + singleCond2 );

        // The printed filter is in the LDAP form shown in the class comment, for example
        // (&(cn=John*)(mail=*)).
        String filter = expr.toLdapSearchFilter();
        println( "filter=" + filter );

        filter = singleCond.toLdapSearchFilter();
        println( "singleCond filter=" + filter );
    }
}
