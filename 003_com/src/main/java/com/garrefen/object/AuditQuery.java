/*
 * Holds a saved audit query as a map of AttributeConditions. Each condition is keyed by its
 * attribute name, except the event-date bounds, which use that name plus "Start" (GE) or "End"
 * (LE). Setters add or replace entries, and getConditions returns them as an array. The query with
 * the today's-activity id ignores the map and returns one condition for the current date.
 * addSubclassElements writes the conditions inside QueryConditions, and parseSubclassElements
 * reads them back, sending event-date conditions to the Start or End key by operator, so a round
 * trip restores the same keys.
 */
package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.object.AttributeCondition.Operator;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AuditQuery extends PersistentObject {
    @SuppressWarnings({"unused"})
    public static final String code_id = "$Id: AuditQuery.java,v 1.8 2008/11/05 21:58:49 jdoe Exp $";
    
    /**
     * getConditions compares the query's id with this value to switch to the virtual today's-date
     * condition.
     */
    public static String TODAYS_ACTIVITY_QUERYID = "#ID#AuditQuery:TodaysActivity";
    
    public AuditQuery() {
    	super((IDMObjectClass) null);
    }

    public AuditQuery(String name) {
    	super(null, name);
    }

    public AuditQuery(Element e) throws GarrefenException {
    	super((IDMObjectClass) null);
        parseXml(e);
    }

    /**
     * Holds one condition per key, so a later put under the same key replaces the earlier
     * condition.
     */
    private HashMap /* AttributeCondition */_conditions = new HashMap();

    public Type getType() {
        return Type.AUDIT_QUERY;
    }

    //-------------------------------------------------------------------------
    //
    // Attribute accessors
    //
    //-------------------------------------------------------------------------
        
    private static final Operator EQUALS                    = Operator.EQUALS;
    /**
     * Suffixes appended to the event-date attribute name to keep the lower and upper bounds as
     * separate entries.
     */
    private static final String START_TAG = "Start";
    private static final String END_TAG = "End";

    
    public String getObjectTypeString() {
        AttributeCondition attrCond = getCondition(Attribute.OBJECT_TYPE);
        if ( (attrCond != null) && attrCond.getOperator().equals(EQUALS) ) {
            return null;
        }
        return null;
    }

    public String getActionString() {
        AttributeCondition attrCond = getCondition(Attribute.ACTION);
        if ( (attrCond != null) && ((attrCond.getOperator()).equals(EQUALS)) ) {
            return null;
        }
        return null;
    }

    public String getResultString() {
        AttributeCondition attrCond = getCondition(Attribute.STATUS);
        if ( (attrCond != null) && ((attrCond.getOperator()).equals(EQUALS)) ) {
            return null;
        }
        return null;
    }

    public AttributeCondition getResourceName() {
        return getCondition(Attribute.RESOURCE);
    }

    public AttributeCondition getAccountId() {
        return getCondition(Attribute.ACCOUNT_ID);
    }

    public AttributeCondition getMessage() {
        return getCondition(Attribute.MESSAGE);
    }

    public AttributeCondition getSubject() {
        return getCondition(Attribute.SUBJECT);
    }

    public AttributeCondition getClient() {
        return getCondition(Attribute.CLIENT);
    }

    public AttributeCondition getServer() {
        return getCondition(Attribute.SERVER);
    }

    public AttributeCondition getQueryName() {
        return getCondition(Attribute.OBJECTDESC);
    }

    public String getStartDate() {
        // Returns the operand string stored by setStartDate. For example, a date set there comes
        // back as its canonical date-only string.
        Object o = _conditions.get(Attribute.EVENTDATE.getName() + START_TAG);
        if ( o != null )
            return ((AttributeCondition)o).getOperandAsString();
        return null;
    }
    
    public String getEndDate() {
        Object o = _conditions.get(Attribute.EVENTDATE.getName() + END_TAG);
        if ( o != null )
            return ((AttributeCondition)o).getOperandAsString();
        return null;
    }
    
    /**
     * Looks up by the attribute's plain name, so the event-date bounds, stored under suffixed
     * keys, are not found through EVENTDATE here.
     */
    public AttributeCondition getCondition( Attribute attr ) {
    	if (attr == null) return null;
    	return (AttributeCondition)_conditions.get( attr.getName() );
    }

    public AttributeCondition getCondition( String attrName ) {
    	if (attrName == null) return null;    	
    	return (AttributeCondition)_conditions.get(attrName);    	
    }
    
    /**
     * The today's-activity query builds a new EQUALS condition on today's canonical date on each
     * call and ignores all stored conditions. Otherwise an empty map gives null rather than an
     * empty array. The array order follows HashMap iteration, which is unspecified.
     */
    public AttributeCondition[] getConditions() {
        AttributeCondition[] conditions = null;
        Collection condCollection = null;
        String id = getId();
        
        if (id != null && id.equals(TODAYS_ACTIVITY_QUERYID) ) {
            // since it's 'today's activity, create a virtual event date condition for today
            Date today = new Date();
            String canonicalDate = Util.getCanonicalDateStringOnly(today);
            AttributeCondition startDateCondition = new AttributeCondition( Attribute.EVENTDATE, Operator.EQUALS, canonicalDate );
            conditions = new AttributeCondition[1];
            conditions[0] = startDateCondition;
            return conditions;
        }
        
        condCollection = _conditions.values();
        if ( condCollection.size() <= 0 )
            return null;
        
        conditions = 
            (AttributeCondition[])condCollection.toArray( new AttributeCondition[condCollection.size()]);
        return conditions;
    }

    public void addCondition( Attribute attr, String attrValue, Operator op) {
    	
    	// A null value stores nothing and leaves any existing condition under that key in place.
    	// attr must not be null, because its name is used as the key.
    	if( attrValue == null ) {
            return;
        }

        AttributeCondition attrCond = new AttributeCondition(attr, op, attrValue);
        _conditions.put(attr.getName(), attrCond);
    }

    public void setAccountId( Operator op, String accountId ) {
        addCondition(Attribute.ACCOUNT_ID, accountId, op);
    }

    public void setSubject( Operator op, String subject ) {
        addCondition(Attribute.SUBJECT, subject, op);
    }

    public void setClient( Operator op, String client ) {
        addCondition(Attribute.CLIENT, client, op);
    }

    public void setServer( Operator op, String server ) {
        addCondition(Attribute.SERVER, server, op);
    }

    public void setQueryName( Operator op, String name ) {
        addCondition(Attribute.OBJECTDESC, name, op);
    }

    public void setResourceName( Operator op, String name ) {
        addCondition(Attribute.RESOURCE, name, op);
    }
    
    public void setReason( Operator op, Object reason ) {
        // addCondition ignores a null value, so no condition is stored here.
    	if( reason != null ) {
        	addCondition(Attribute.REASON_DENIED, null, op);
    	}
    }
    
    public void setMessage( Operator op, String msg ) {
        addCondition(Attribute.MESSAGE, msg, op);
    }
    
    public void setObjectType( String type ) {
        setObjectType( EQUALS, type );
    }

    public void setObjectType( Operator op, String type ) {
    	String dbKey = null;
        addCondition(Attribute.OBJECT_TYPE, dbKey, op);
    }

    public void setResultString(Operator op, String status) {
    	String dbKey = null;
    	addCondition(Attribute.STATUS, dbKey, op);
    }

    public void setActionString( String action ) {
        setActionString( EQUALS, action );
    }

    public void setActionString( Operator op, String action ) {
    	String dbKey = null;
        addCondition(Attribute.ACTION, dbKey, op);
    }
    
    public void setStartDate(Date date) {
        
        // Passing null clears the lower bound instead of storing a condition.
        if ( date == null ) {
            _conditions.remove(Attribute.EVENTDATE.getName() + START_TAG);
            return;
        }
        
        // Keeps only the date part, so the time of day is dropped. GE makes the bound inclusive.
        String dateString = Util.getCanonicalDateStringOnly(date);
        AttributeCondition attrCond = 
            new AttributeCondition(Attribute.EVENTDATE, Operator.GE, dateString);
        _conditions.put(Attribute.EVENTDATE.getName() + START_TAG, attrCond);
    }

    public void setEndDate(Date date) {
        
        if ( date == null ) {
            _conditions.remove(Attribute.EVENTDATE.getName() + END_TAG);
            return;
        }
        
        // LE makes this an inclusive upper bound on the date-only string.
        String dateString = Util.getCanonicalDateStringOnly(date);
        AttributeCondition attrCond = 
            new AttributeCondition(Attribute.EVENTDATE, Operator.LE, dateString);
        _conditions.put(Attribute.EVENTDATE.getName() + END_TAG, attrCond);
    }

    public void setCondition( AttributeCondition attrCond ) {
        // Keyed by the condition's own attribute name, which replaces any condition already stored
        // for that attribute. A null condition is ignored.
        if (attrCond == null) return;
        _conditions.put(attrCond.getAttrName(), attrCond);
    }

    public void setCondition( AttributeCondition attrCond, String name) {
        if (attrCond == null) return;
        // Lets the caller choose the key. The parser uses this to put the event-date bounds under
        // their suffixed keys.
        _conditions.put(name, attrCond);
    }

    public void removeCondition( String name ) {
        if (name == null) return;
        _conditions.remove(name);
    }

    public void removeCondition( Attribute name ) {
        if (name == null) return;
        _conditions.remove(name.toString());
    }

    //-------------------------------------------------------------------------
    //
    // XML
    //
    //-------------------------------------------------------------------------
    
    protected void addSubclassElements( StringBuffer b ) {
    	// Writes nothing when the map is empty. Null entries are skipped, and the condition order
    	// follows HashMap iteration.
    	if( _conditions.size() > 0 ) {
	        b.append("  <QueryConditions>\n");
	        AttributeCondition attrCond = null; 
	        for( Iterator i = _conditions.values().iterator(); i.hasNext(); ) {
	        	attrCond = (AttributeCondition)i.next();
	        	if( attrCond != null ) {
	        		attrCond.toXml(b, 4);
	        	}
	        }
	        b.append("  </QueryConditions>\n");
    	}
    }

    /**
     * Only QueryConditions children are read here, and other child elements are ignored. Several
     * QueryConditions blocks all merge into the same map.
     */
    protected void parseSubclassElements( Element e ) throws GarrefenException {
        if ( e != null ) {
            for ( Node i = e.getFirstChild(); i != null; 
                  i = i.getNextSibling() ) {
                if ( i.getNodeType() == Node.ELEMENT_NODE ) {
                    Element child = (Element)i;
                    String tag = child.getTagName();
                    if ( tag.equals("QueryConditions") ) {
                        for ( Node j = child.getFirstChild(); j != null; 
                              j = j.getNextSibling() ) {
                            if ( j.getNodeType() == Node.ELEMENT_NODE ) {
                                Element condElement = (Element)j;
                                AttributeCondition attrCond = new AttributeCondition( condElement );
                                
                                // handle "date conditions" specially
                                	if( attrCond.getAttrName().equalsIgnoreCase(Attribute.EVENTDATE.getName()) ) {
                                		if( attrCond.getOperator().equals(AttributeCondition.Operator.GE) ) {
                                			// StartDateCondition
                                			setCondition(attrCond, Attribute.EVENTDATE.getName() + START_TAG);
                                		} else {
                                			// EndDateCondition
                                			setCondition(attrCond, Attribute.EVENTDATE.getName() + END_TAG);
                                		}
                                	} else {
                                		// Any other condition is keyed by its own attribute name,
                                		// replacing a condition parsed earlier for the same
                                		// attribute.
                                		setCondition(attrCond);
                                	}
                            }
                        }
                    }
                }
            }
        }
    }
}
