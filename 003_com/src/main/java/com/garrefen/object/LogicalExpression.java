package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Severity;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * expression ::= attributeCondition expression*
 */
public abstract class LogicalExpression 
    extends AbstractXmlObject
    implements AttributeExpression
{
    public static final String code_id = "$Id: LogicalExpression.java,v 1.8 2008/11/05 21:58:49 devuser Exp $";
    
    private static final String CLASS = "com.garrefen.object.LogicalExpression";
    
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    protected LogicalOperator _operator;
    
    // This object is the logical grouping which contains AttributeExpressions.
    // These, in turn, may contain other LogicalExpressions and groups of 
    // AttributeConditions.
    protected List _nodes;

    protected LogicalExpression() { }
    
    public LogicalExpression(String xml) throws GarrefenException {
        parseXml(xml);
    }
    
    public LogicalExpression(Element e) throws GarrefenException {
        parseXml(e);
    }
    
    public LogicalOperator getOperator() {
        return _operator;
    }

    private void setOperator(LogicalOperator op) {
        _operator = op;
    }
    
    public String getSymbol() {
        return _operator.getSymbol();
    }
    
    /**
     * Returns a copy, so callers cannot change this expression through it. With no nodes the
     * result is null, not an empty list.
     */
    public List getNodes() {
        return (null == _nodes) ? _nodes : new ArrayList(_nodes);
    }

    /**
     * An ArrayList is adopted without copying, so later changes by the caller show up here. Any
     * other list is copied, and a null list throws NullPointerException.
     */
    protected void setNodes(List nodes) {
        _nodes = (nodes instanceof ArrayList) ? (ArrayList) nodes : new ArrayList(nodes);
    }

    public void addNode(AttributeExpression expression) {
        if (_nodes == null) {
            _nodes = new ArrayList();
        }
        _nodes.add(expression);
    }

    /**
     * Works on a copy, so only the returned list shrinks. Nested logical expressions are dropped,
     * not searched. Null when there are no nodes.
     */
    public List getAttributeConditions() {     
        List nodes = getNodes();
        
        for ( int i = 0; (nodes != null) && (i < nodes.size()); i++)
        {
            if ( !(nodes.get(i) instanceof AttributeCondition) )
            {
                // The removal shifts later nodes left by one.
                nodes.remove(i);
                // Revisit the index now holding the next node.
                i--;
            }
        }
        
        return nodes;
    }

    /**
     * For two nodes a and b with symbol "&", this gives "(&(a)(b))". A single node gives "(a)", an
     * empty list gives "()", and null nodes give "". equals and compareTo depend on this text.
     */
    @Override
    public String toString() {
        final String result;

        if (_nodes == null) {
            result = "";
        } else {
            final int numNodes = _nodes.size();
            final StringBuffer sb = new StringBuffer();

            sb.append("(");
            if (numNodes > 1) {
                sb.append(getSymbol());
            }
            for (int i = 0; i < numNodes; i++) {
                if (_nodes.size() > 1) {
                    sb.append("(");
                }
                sb.append(_nodes.get(i));
                if (numNodes > 1) {
                    sb.append(")");
                }
            }                
            sb.append(")");

            result = sb.toString();   
        }

        return result;
    }
    
    /**
     * A single node is emitted as the child's filter alone, with no operator and no wrapper. More
     * than one node is wrapped as "(" + symbol + children + ")". _nodes must be non-null.
     */
    public String toLdapSearchFilter() {
        
        final int numNodes = _nodes.size();
        final StringBuffer sb = new StringBuffer();

        // Preceeding ( and operator symbol.
        if (numNodes > 1) {
            sb.append("(");
            sb.append(getSymbol());
        }     
        
        for (int i = 0; i < numNodes; i++) {

            final AttributeExpression node = (AttributeExpression) _nodes.get(i);
            
            sb.append(node.toLdapSearchFilter());

        }

        if (numNodes > 1) {
            sb.append(")");
        }
        
        return sb.toString();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Validation
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Confirms that this object has an operator and at least one child node,
     * and that the members are of the correct type.
     * The operator is depending on the subclass.
     * 
     * @throws IllegalArgumentException if the operator is missing, there is no
     * child node, or a child is not an AttributeExpression.
     */
    protected final void confirmMembers()
    {
        final String errMsg = checkMembers();
        
        if (errMsg != null)
        {
            throw new IllegalArgumentException(errMsg);
        }
    }

    /**
     * Collects every problem into one message instead of stopping at the first. Returns null when
     * the members are valid.
     */
    protected String checkMembers()
    {
        StringBuffer errMsg = null;
        
        if ( null == _operator )
        {
            errMsg = new StringBuffer();
            errMsg.append(" No logical operator. ");
        }
        
        if ((null == _nodes) || (0 == _nodes.size()))
        {
            if (null == errMsg)
            {
                errMsg = new StringBuffer();
            }
            errMsg.append(" No child node. ");
        }
        else
        {
            for ( int i = 0; i < _nodes.size(); i++)
            {
                Object o = _nodes.get(i);
                
                if ( !(o instanceof AttributeExpression) )
                {
                    if ( null == errMsg )
                    {
                        errMsg = new StringBuffer();
                    }
                    
                    errMsg.append(" Illegal child node: ");
                    errMsg.append(o);
                    errMsg.append(". ");
                }
            }
        }
        
        return (errMsg != null) ? errMsg.toString() : null;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Predicative
    //
    ///////////////////////////////////////////////////////////////////////////
    
    protected boolean isAConjunct()
    {
        // Compares by identity, so the operator must be the shared AND or OR instance.
        return (LogicalOperator.AND == _operator);
    }

    protected boolean isADisjunct()
    {
        return (LogicalOperator.OR == _operator);
    }
    
    public boolean isMetBy(WSAttributes attrs)
    {
        final String METHOD = "isMetBy(WSAttributes)";
        
        TRACE.entry1(METHOD);
        
        // An invalid tree throws IllegalArgumentException before any node is evaluated.
        confirmMembers();
        
        boolean bMatches = true;
        
        if ( _nodes != null && _nodes.size() > 0 )
        {
            // AND starts true and stops at the first node that fails. OR starts false and stops at
            // the first node that matches. For example, OR over nodes that give false, true, false
            // evaluates only the first two.
            bMatches = isAConjunct();
        
            for (int i = 0; i < _nodes.size(); i++)
            {
                final AttributeExpression attributeExpression = (AttributeExpression) _nodes.get(i);
                
                boolean matchesNode = attributeExpression.isMetBy(attrs);
                
                if ( isAConjunct() && !matchesNode )
                {
                    bMatches = false;
                    break;
                }
                
                if ( isADisjunct() && matchesNode )
                {
                    bMatches = true;
                    break;
                }
            }
        }
        
        TRACE.exit1(METHOD, bMatches);
        
        return bMatches;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Staticitudinous
    //
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Make a LogicalExpression filter suitable for an LDAP Search operation
     * from the given WSAttributes.
     */
    public static LogicalExpression convert(WSAttributes attrs)
    {
        return convert( AttributeCondition.toList(attrs) );
    }
    
    /**
     * Make a LogicalExpression filter suitable for an LDAP or other Search
     * operation from the given Map of AttributeCondition objects.
     */
    public static LogicalExpression convert(Map attrs)
    {
        return convert( AttributeCondition.toList(attrs) );
    }

    /**
     * Make a LogicalExpression filter suitable for an LDAP or other Search
     * operation from the given AttributeCondition.
     */
    public static LogicalExpression convert(AttributeCondition attrCond)
    {
        ArrayList attrConds = new ArrayList(1);
        attrConds.add(attrCond);
        
        return convert(attrConds);
    }

    /**
     * Make a LogicalExpression filter suitable for an LDAP or other Search
     * operation from the given array of AttributeCondition objects. Returns
     * null if the array is null.
     */
    public static LogicalExpression convert(AttributeCondition[] attrConds)
    {
        LogicalExpression expr = null;

        if (attrConds != null)
        {
            expr =  convert( Arrays.asList(attrConds) );
        }
        
        return expr;
    }

    /**
     * Make a LogicalExpression filter suitable for an LDAP or other Search
     * operation from the given list of AttributeCondition objects. Returns
     * null if the list is null.
     */
    public static LogicalExpression convert(List attrConds)
    {
        // Always wraps the list in a Conjunct, even when it holds a single condition.
        LogicalExpression expr = null;

        if (attrConds != null)
        {
            // Surround the attribute conditions in a conjunct.
            expr = new Conjunct(attrConds);
        }
        
        return expr;
    }
    
    /**
     * Preforms any necessary substitutions to the AttributeCondition aggregate.
     * Returns null if there are no conditions to process.
     */
    public static LogicalExpression preProcess(Type type, AttributeCondition[] attrConds, ObjectGroupLister objectGroupLister, Object conn) throws GarrefenException
    {
        final String METHOD = "preProcess";
        
        TRACE.entryMsg1(METHOD, "type={0}, attrConds={1}, objectGroupLister={2}", type, attrConds, objectGroupLister);
        
        // We will need to build a parse tree.
        LogicalExpression filter = null;
        
        if ( Type.OBJECT_GROUP == type )
        {
            // We just return the filter as we found it.
            filter = LogicalExpression.convert(attrConds);
        }
        else
        {
            int numConditions = Util.length( attrConds );
            TRACE.variable3(METHOD, "numConditions", numConditions);
            
            if ( numConditions > 0 )
            {
                // Build up a list which will be a conjunct made of all the
                // attributes (AttributeCondition objects and Disjunct objects).
                List conjunctNodes = new ArrayList(numConditions);
                
                for ( int i = 0; i < numConditions; i++)
                {
                    // Elements must be non-null. objectGroupLister must be non-null when a
                    // containment condition is present.
                    final AttributeCondition attrCond = attrConds[i];
                    TRACE.variable4(METHOD, "attrCond", attrCond);
                    
                    if ( Attribute.CONTAINED_BY_OBJECT_GROUP.equals( attrCond.getAttrName() ) )
                    {
                        // Replace the containment condition with an OR of
                        // direct membership and membership in the listed object groups.
                        
                        // This one represents strictly containment by the object group.
                        AttributeCondition newAttrCond1 = new AttributeCondition(Attribute.MEMBER_OBJECT_GROUPS, attrCond.getOperator(), attrCond.getOperand());
                        TRACE.variable3(METHOD, "newAttrCond1", newAttrCond1);
                        
                        // This one represents containment by child object groups.
                        AttributeCondition newAttrCond2 = null;
                        
                        // Get any child object groups of the currently selected one.
                        AttributeCondition[] origAttrCond = {attrCond};
                        List orgIDs = objectGroupLister.identifyObjectGroups(origAttrCond, conn);
                        TRACE.variable4(METHOD, "orgIDs", orgIDs);
                        int numOrgs = Util.size(orgIDs);
                        TRACE.variable3(METHOD, "numOrgs", numOrgs);
                        
                        if ( numOrgs > 0 )
                        {
                            // Several reported groups use IN. Exactly one uses EQ, so a
                            // single-member IN list is never built.
                            if ( numOrgs > 1 )
                            {
                                newAttrCond2 = new AttributeCondition(Attribute.MEMBER_OBJECT_GROUPS, AttributeCondition.Operator.IN, orgIDs);
                            }
                            else
                            {
                                String orgID = (String)orgIDs.get(0);
                                newAttrCond2 = new AttributeCondition(Attribute.MEMBER_OBJECT_GROUPS, AttributeCondition.Operator.EQ, orgID);
                            }
                        }        
                        TRACE.variable3(METHOD, "newAttrCond2", newAttrCond2);
                        
                        // If the lister reports no groups, only the direct membership condition is
                        // added.
                        if ( null == newAttrCond2 )
                        {
                            // Straight condition and objects contained by it.
                            conjunctNodes.add( newAttrCond1 );
                            TRACE.variable4(METHOD, "added conjunct node", newAttrCond1);
                        }
                        else
                        {
                            // Disjoint of both objects contained strictly by and objects contained by children of it.
                            List disjunctNodes = new ArrayList(2);
                            disjunctNodes.add( newAttrCond1 );
                            disjunctNodes.add( newAttrCond2 );
                            Disjunct disjunct = new Disjunct(disjunctNodes);
                            conjunctNodes.add( disjunct );
                            TRACE.variable4(METHOD, "added conjunct node", disjunct);
                        }
                    }
                    else
                    {
                        // Just a regular condition.
                        conjunctNodes.add( attrCond );
                        TRACE.variable4(METHOD, "added conjunct node", attrCond);
                    }
                }
                
                filter = new Conjunct(conjunctNodes);
            }
        }
        
        TRACE.exit2(METHOD, filter);
        return filter;
    }
    
    /**
     * Returns null for a null array, otherwise the filter of a Conjunct over the conditions.
     */
    public static String toLdapSearchFilter(AttributeCondition[] attrConds)
    {
        String ldapSearchFilter = null;
        
        LogicalExpression filter = LogicalExpression.convert(attrConds);
        if ( filter != null )
        {
            ldapSearchFilter = filter.toLdapSearchFilter();
        }
        
        return ldapSearchFilter;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // XmlObject
    //
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public abstract String getElementName();
    @Override
    public void toXml(StringBuffer b) { toXml(b, 0); }
    @Override
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addStartTag(b, indent, getElementName(), true);
        
        if (_nodes != null) {
            // XmlObjectFactory.toXml takes an ArrayList, so any other list type is replaced by a
            // copy first.
            if (!(_nodes instanceof ArrayList)) {
                _nodes = new ArrayList(_nodes);
            }
            XmlObjectFactory.toXml(b, indent, (ArrayList) _nodes);
        }
        
        XmlUtil.addEndTag(b, indent, getElementName());
    }

    public void parseXml(String xml) throws GarrefenException {
        // Null or empty XML, or XML without this element, leaves the object unchanged.
        if (xml != null && xml.length() > 0) {
            try {
                final XmlUtil xu = XmlUtil.getDefault();
                final Document d = xu.parseString(xml);
                final Element e = XmlUtil.findElement(d, getElementName());
                if (e != null) {
                    parseXml(e);
                }
            } catch(Exception e) {
                // Any failure is rethrown as a GarrefenException with WARNING severity, including
                // the IllegalArgumentException from member validation.
                throw new GarrefenException("Error deserializing " + getElementName(), Severity.WARNING, e);
            }
        }    
    }
    
    public void parseXml(Element e) throws GarrefenException {
        final String METHOD = "parseXml(Element)";
        
        TRACE.entry1(METHOD, "e=" + e);
        
        if (e != null) {
            final String element = e.getTagName();
            if (TRACE.level3(METHOD)) 
                TRACE.info3(METHOD, "element=" + element);

            // Tag names match regardless of case. Any other tag leaves the operator as it was, and
            // the check at the end then fails if no operator is set.
            if ("Conjunct".equalsIgnoreCase(element)) {
                setOperator( Conjunct.LOGICAL_OPERATOR );    
            } else if ("Disjunct".equalsIgnoreCase(element)) {
                setOperator( Disjunct.LOGICAL_OPERATOR );    
            }
            
            Element child = XmlUtil.getChildElement(e);
            while (child != null) {
                setNodes( (List) XmlObjectFactory.create(child) );
                child = XmlUtil.getNextElement(child);
            }   
            
            // When called from the Element constructor, a validation failure escapes as an
            // unchecked IllegalArgumentException.
            confirmMembers();
        }
        
        TRACE.exit1(METHOD);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Object
    //
    ///////////////////////////////////////////////////////////////////////////
    
    @Override
    public boolean equals( Object o )
    {
        final String METHOD = "equals";
        
        TRACE.entry1(METHOD);
        
        // Expressions are equal when their text forms match, ignoring case.
        boolean bEquals = ( this == o );
        if (TRACE.level3(METHOD))
            TRACE.info3(METHOD, "this={0}, o={1}, identical={2}", this, o, bEquals ? Boolean.TRUE : Boolean.FALSE);
        
        if ( ! bEquals && o instanceof LogicalExpression )
        {
            bEquals = ((this != o) && (compareTo(o) == 0));
        }
        
        TRACE.exit1(METHOD, bEquals ? Boolean.TRUE : Boolean.FALSE);

        return bEquals;
    }

    /**
     * Compares the toString forms, ignoring case. o must be a LogicalExpression or the cast throws
     * ClassCastException.
     */
    public int compareTo(Object o)
    {
        final String METHOD = "compareTo";
        
        TRACE.entry1(METHOD);
        
        LogicalExpression expr = (LogicalExpression)o;
        String thisString = this.toString();
        String thatString = expr.toString();
        int comparisonResult = thisString.compareToIgnoreCase(thatString);
        TRACE.info3(METHOD, "thisString={0}, thatString={1}", thisString, thatString);
        
        TRACE.exit1(METHOD, comparisonResult);
        
        return comparisonResult;
    }
}
