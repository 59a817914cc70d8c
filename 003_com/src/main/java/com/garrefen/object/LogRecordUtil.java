package com.garrefen.object;

import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for working with log records.  The static methods here
 * operate on events held in Map form.
 */

public class LogRecordUtil
{
    public static final String code_id = "$Id: LogRecordUtil.java,v 1.12 2008/11/05 21:58:49 devuser Exp $";

    public static final String DATE_UPGRADE_BOUNDARY_ATTRIBUTE = "dateUpgradeBoundary";

    public static final String STARS = "****";
    
    private static final String PASSWORD_SUBSTRING = "assword";
    private static final String PASSWORD_ATTR = "password";
    private static final String ATTRIBUTES_STRING = "attributesString";
    private static final String AUDITABLE_ATTRIBUTES = "auditableAttributes";
    private static final String OVERFLOW_ATTRIBUTES = "overflowAttributes";

    // Keys for the overflow attributes.
    public static final String OVERFLOW_TRANSACTION_SIGNATURE = "transactionSignature";
    public static final String OVERFLOW_LOG_HASH = "logHash";

    
    public static String formatEventDateTimeForQuery( ObjectCache  cache
                                                     ,Date         eventDateTime )
    throws GarrefenException
    {
        Date dateUpgradeBoundary = (Date) SystemConfiguration.getProperty( cache
                                                                          ,DATE_UPGRADE_BOUNDARY_ATTRIBUTE );

        // The boundary is optional. Events at or before the boundary take the false branch, and
        // later events take the true one. An event exactly at the boundary counts as before it.
        // eventDateTime must be non-null whenever a boundary is configured.
        if ( dateUpgradeBoundary == null  || eventDateTime.after( dateUpgradeBoundary ) )
        {
            return Util.getOldCanonicalDateString( eventDateTime, true );
        }
        else
        {
            return Util.getOldCanonicalDateString( eventDateTime, false );
        }
    }

    public static String formatSequenceNumber( Long sequenceNumber )
    {
        // Long.MAX_VALUE has 19 digits, so every non-negative sequence number fits this fixed
        // width.
        int LENGTH_WITH_LEADING_ZEROES = 19;

        // A null sequence number yields null rather than a padded string.
        if ( sequenceNumber == null )
            return null;
        else
            return Util.lpad( sequenceNumber.toString(), LENGTH_WITH_LEADING_ZEROES );
    }

    public static Object getAttribute( Map event, Attribute key )
    {
        Object value = null;
        
        if ( event != null && key != null )
        {
            value = getAttribute( event, key.getName() );
        }
        
        return value;
    }
 
    /**
     * Returns null when the event or key is null and when the key is absent, and callers cannot
     * tell these cases apart.
     */
    public static Object getAttribute( Map event, String key )
    {
        Object value = null;
        
        if ( event != null && key != null )
        {
            value = event.get( key );
        }
        
        return value;
    }

    public static void removeAttribute( Map event, Attribute key )
    {
        if ( event != null && key != null )
        {
            event.remove( key.getName() );
        }
    }

    public static void setAttribute( Map event, Attribute key, Object value )
    {
        if ( event != null && key != null && value != null )
        {
            event.put( key.getName(), value );
        }
    }

    /**
     * A null value is ignored, not treated as a removal, so any existing value stays. Use
     * removeAttribute to clear an entry.
     */
    public static void setAttribute( Map event, String key, Object value )
    {
        if ( event != null && key != null && value != null )
        {
            event.put( key, value );
        }
    }

    /**
     * Null arguments are ignored. The parameter map is created on first use and stored through
     * setParameterList.
     */
    public static void addParameter( Map event, String name, String value )
    {
        if ( event != null && name != null && value != null )
        {
            HashMap attributeList = getParameterList( event );
            if (attributeList == null)
                attributeList = new HashMap();
                
            attributeList.put( name, value );
            setParameterList( event, attributeList );
        }
    }
    
    /**
     * Entries already on the event are copied into attrs, so where a name appears in both, the
     * value already stored is kept. The attrs map itself then becomes the stored parameter map.
     */
    public static void setParameterList( Map event, HashMap attrs )
    {
        if (event != null && attrs != null)
        {
            HashMap currentList = getParameterList( event );
            if (currentList != null)
                attrs.putAll( currentList );
                
             setAttribute( event, Attribute.EVENT_PARAMETER, attrs);
        }
    }
    
    public static String getParameterValue( Map event, String name )
    {
        HashMap parameterList = getParameterList( event );
        String  parameterValue = null;
        
        if (parameterList != null)
            parameterValue = (String)parameterList.get( name );
        
        return parameterValue;
    }
        
    /**
     * Returns the stored map itself, not a copy, so changes to it change the event. The stored
     * value must be a HashMap or the cast throws ClassCastException.
     */
    public static HashMap getParameterList( Map event )
    {
        HashMap attrs = null;  
        Object value = null;
        
        value = getAttribute( event, Attribute.EVENT_PARAMETER );
        if (value != null)
            attrs = (HashMap) value;    
        
        return attrs;
    }

    /** This method is meant to encapsulate the security access to the
     * attributes in a log record.
     * @param attr The Attribute object 
     * @param secretList The Collection of account attributes that are secret
     * @return <i>true</i> if the attribute is an encrypted attribute,
     * the attribute is in the Collection, or the name check finds it secret
     */
    static public boolean isSecret( WSAttribute attr, List secretList )
    {
        boolean secret = false;

        // An attribute with no name is never secret, even if its type is encrypted.
        String attrName = attr.getName();

        if ( attrName != null )
        {
            Object attrValue = attr.getValue();

            String type = attr.getType();

            // The checks run in order: encrypted type, then the account's secret list, then the
            // name and value test. secretList must be non-null whenever the type is not encrypted.
            if ( Syntax.ENCRYPTED.equals( type ) )
            {
                secret = true;
            }
            else if ( secretList.contains( attrName ) )
            {
                secret = true;
            }

            if ( !secret )
            {
                // Name and value based check for password attributes.
                secret = isSecret( attrName, attrValue );
            }
        }

        return secret;
    }

    /** This method is meant to encapsulate the security access to the
     * attributes in a log record.
     * @param attrName The name of the attribute to check.
     * @param attrValue The value of the attribute.
     * @param secretAttrs The set of secret attributes for accounts.
     * @return <i>true</i> if the attribute is in the set or
     * isSecret(attrName, attrValue) is true.
     */
    static public boolean isSecret( String attrName, Object attrValue,
                                    Collection secretAttrs )
    {
        // secretAttrs may be null, and in that case only the name and value test applies.
        if ( attrName == null )
            return false;

        return ( ( secretAttrs != null && secretAttrs.contains( attrName ) ) ||
                 LogRecordUtil.isSecret( attrName, attrValue ) );
    }

    /** This method is meant to encapsulate the security access to the
     * attributes in a log record.
     * @param attr The GenericObject that represents an attribute.
     * @return <i>true</i> if the attribute is marked secret
     * or if the attribute has "password" or "assword" in it and isn't a
     * Boolean.
     */
    static public boolean isSecret( GenericObject attr )
    {
        boolean secret = false;

        String attrName = attr.getString( "name" );

        if ( attrName != null )
        {
            // The name test is applied against the "new" value. The explicit "secret" flag is
            // consulted only when that test does not already mark the attribute secret.
            Object attrValue = attr.get( "new" );

            secret = isSecret( attrName, attrValue );

            if ( !secret )
            {
                Boolean isSecret = attr.getBoolean( "secret" );

                if ( isSecret )
                    secret = true;
            }
        }

        return secret;
    }

    /** This method is meant to encapsulate the security access to the
     * attribute names and values in a log record.
     * @param attrName The name of the attribute
     * @param attrValue The object that needs to be hidden.
     * @return <i>true</i> if the attribute value is encrypted data,
     * if the attribute name is "password", or if the name contains
     * "assword" and the attribute value is not a Boolean.
     */
    static public boolean isSecret( String attrName, Object attrValue )
    {
        boolean secret = false;

        if ( attrName != null )
        {
            // The name is lowercased first, so "PASSWORD" equals "password", and "userPassword"
            // becomes "userpassword", which contains "assword".
            String lc = attrName.toLowerCase();

            // Encrypted values are secret under any name. The exact name "password" is secret for
            // any value. Other names containing "assword" are exempt only for Boolean-like values.
            // For example, "passwordExpired" with "TRUE" is not secret, but with a null value it
            // is.
            secret = ( attrValue instanceof EncryptedData ) ||
                     lc.equals( LogRecordUtil.PASSWORD_ATTR ) ||
                     ( ( lc.indexOf( LogRecordUtil.PASSWORD_SUBSTRING ) != -1 ) &&
                       !LogRecordUtil.isBoolean( attrValue ) );
        }

        return secret;
    }

    /** This method tests if an object is a Boolean or a String
     * that reads "true" or "false", ignoring case.
     * @param v The object we're testing
     * @return <i>true</i> if the object is a Boolean or the String is "true" or "false"
     */
    private static boolean isBoolean( Object v )
    {
        boolean ret = false;

        // A String counts only when it reads exactly "true" or "false" apart from case. " true"
        // with a space does not count.
        if ( v instanceof Boolean )
        {
            ret = true;
        }
        else if ( v instanceof String )
        {
            String s = (String)v;

            ret = ( s.equalsIgnoreCase( "true" ) ||
                    s.equalsIgnoreCase( "false" ) );
        }

        return ret;
    }

    /**
     * Gets the account attributes blob for this event.
     */
    static public String getAccountAttributesBlob( Map event )
    {
        return (String)getAttribute( event, ATTRIBUTES_STRING );
    }

    /**
     * Sets the account attributes blob for this event.
     */
    static public void setAccountAttributesBlob( Map event, String blob )
    {
        setAttribute( event, ATTRIBUTES_STRING, blob );
    }

    static public String getAccountId( Map event )
    {
        return (String)getAttribute( event, Attribute.ACCOUNT_ID );
    }

    static public void setAccountId( Map event, String accountId )
    {
        setAttribute( event, Attribute.ACCOUNT_ID, accountId );
    }

    /** Returns the action of the event.
     */
    static public String getAction( Map event )
    {
        return (String)getAttribute(event, Attribute.ACTION );
    }

    /** Sets the action for the event.
     */
    static public void setAction( Map event, String action )
    {
        setAttribute( event, Attribute.ACTION, action );
    }

    /**
     * Returns the auditable attributes of the event.
     */
    public static Map getAuditableAttributes( Map event )
    {
        return (Map)LogRecordUtil.getAttribute(event, AUDITABLE_ATTRIBUTES);
    }

    /**
     * Sets the auditable attributes of the event.
     * <p>
     * Secret values are hidden.
     */
    static public void setAuditableAttributes( Map event, Map map )
    {
        // The caller's map is changed in place and then stored, so the caller also sees the masked
        // values. Keys must be Strings. A null map is ignored by setAttribute, so any earlier
        // auditable attributes stay on the event.
        if ( map != null )
        {
            Set entrySet = map.entrySet();
    
            Iterator it = null;
    
            if ( entrySet != null )
                it = entrySet.iterator();
    
            while ( it != null && it.hasNext() )
            {
                Map.Entry entry = (Map.Entry)it.next();
                String attrName = (String)entry.getKey();
                Object attrValue = entry.getValue();
    
                if ( LogRecordUtil.isSecret( attrName, attrValue ) )
                {
                    // Hide the value
                    attrValue = "****";
                }
    
                // Writing back to a key that is already present replaces its value without adding
                // entries.
                map.put( attrName, attrValue );
            }
        }
    
        LogRecordUtil.setAttribute( event, AUDITABLE_ATTRIBUTES, map );
    }    

    static public Map getOverflowAttributes( Map event )
    {
        return (Map)LogRecordUtil.getAttribute( event, OVERFLOW_ATTRIBUTES );
    }

    static public void setOverflowAttributes( Map event, Map obj )
    {
        // Unlike setAttribute, a null here clears the stored overflow attributes.
        if ( obj == null )
        {
            if (event != null)
            {
                event.remove( OVERFLOW_ATTRIBUTES );
            }
        }
        else
        {
            LogRecordUtil.setAttribute( event, OVERFLOW_ATTRIBUTES, obj );
        }
    }

    static public String getErrorString( Map event )
    {
        return (String)LogRecordUtil.getAttribute( event, Attribute.MESSAGE );
    }

    static public void setErrorString( Map event, String errorMessage )
    {
        LogRecordUtil.setAttribute( event, Attribute.MESSAGE, errorMessage );
    }

    static public String getInterface( Map event )
    {
        return (String)LogRecordUtil.getAttribute( event, Attribute.CLIENT );
    }

    static public void setInterface( Map event, String interfaceName )
    {
        LogRecordUtil.setAttribute( event, Attribute.CLIENT, interfaceName );
    }

    static public ArrayList getMemberObjectGroupRefs( Map event )
    {
        ArrayList groups =
          (ArrayList)LogRecordUtil.getAttribute( event, Attribute.MEMBER_OBJECT_GROUPS );

        return groups;
    }

    static public void setMemberObjectGroupRefs( Map event, List ogRefs )
    {
        // Each entry must be an ObjectRef. An entry with no id is reported on standard output but
        // is still stored.
        if ( ogRefs != null )
        {
            for ( int i = 0 ; i < ogRefs.size() ; i++ )
            {
                ObjectRef ref = (ObjectRef)ogRefs.get( i );

                if ( ref.getId() == null )
                    System.out.println( "AuditEvent: Organization ID not available" );
            }

            LogRecordUtil.setAttribute( event, Attribute.MEMBER_OBJECT_GROUPS, ogRefs );
        }
        else
        {
            // A null list removes the attribute instead of leaving the old one in place.
            LogRecordUtil.removeAttribute( event, Attribute.MEMBER_OBJECT_GROUPS );
        }
    }

    static public String getObjectName( Map event )
    {
        return (String)LogRecordUtil.getAttribute( event, Attribute.NAME );
    }

    static public void setObjectName( Map event, String objectName )
    {
        LogRecordUtil.setAttribute( event, Attribute.NAME, objectName );
    }

    /**
     * Sets the object name using the given persistent object.
     */
    static public void setObjectName( Map event, PersistentObject po )
    {
        String objectName = null;

        if ( event != null && po != null )
        {
            // Falls back to the id when there is no displayable name. If both are null, nothing is
            // stored.
            objectName = po.getDisplayableName();

            if ( objectName == null )
            {
                objectName = po.getId();
            }

            LogRecordUtil.setAttribute( event, Attribute.NAME, objectName );
        }
    }

    static public String getObjectType( Map event )
    {
        return (String)LogRecordUtil.getAttribute( event, Attribute.OBJECT_TYPE );
    }

    static public void setObjectType( Map event, String objectType )
    {
        LogRecordUtil.setAttribute( event, Attribute.OBJECT_TYPE, objectType );
    }

    /** Denial, failure, or warning
     */
    static public void setReason( Map event, String reason )
    {
        LogRecordUtil.setAttribute( event, Attribute.REASON_DENIED, reason );
    }

    static public String getReason( Map event )
    {
        return (String)LogRecordUtil.getAttribute( event, Attribute.REASON_DENIED );
    }

    /** Resource or resource group or resource pool name
     */
    static public String getResourceName( Map event )
    {
        return (String)LogRecordUtil.getAttribute( event, Attribute.RESOURCE );
    }

    static public void setResourceName( Map event, String resource )
    {
        LogRecordUtil.setAttribute( event, Attribute.RESOURCE, resource );
    }

    static public String getRoleName( Map event )
    {
        return LogRecordUtil.getParameterValue( event, "RoleName" );
    }

    static public void setRoleName( Map event, String roleName )
    {
        // The role name is kept as the "RoleName" event parameter, not as a top-level attribute.
        if (roleName != null)
            LogRecordUtil.addParameter( event, "RoleName", roleName );
    }

    static public String getServer( Map event )
    {
        return (String)LogRecordUtil.getAttribute( event, Attribute.SERVER );
    }

    static public void setServer( Map event, String server )
    {
        LogRecordUtil.setAttribute( event, Attribute.SERVER, server );
    }

    static public String getStatus( Map event )
    {
        return (String)LogRecordUtil.getAttribute( event, Attribute.STATUS );
    }

    static public void setStatus( Map event, String status )
    {
        LogRecordUtil.setAttribute( event, Attribute.STATUS, status );
    }

    static public String getSubjectName( Map event )
    {
        String subject = (String)LogRecordUtil.getAttribute( event, Attribute.SUBJECT );
        // A missing subject reads as "unknown", never null.
        if ( subject == null )
            subject = "unknown";

        return subject;
    }

    static public void setSubjectName( Map event, String subjectName )
    {
        LogRecordUtil.setAttribute( event, Attribute.SUBJECT, subjectName );
    }

    static public long getTimeStamp( Map event )
    {
        Long v = (Long)LogRecordUtil.getAttribute( event, Attribute.TIMESTAMP );
        // A missing timestamp reads as 0, which cannot be told apart from a stored epoch value.
        if ( v == null )
            return 0L;
        else
            return v.longValue();
    }

    static public void setTimeStamp( Map event, long millis )
    {
        LogRecordUtil.setAttribute( event, Attribute.TIMESTAMP, new Long( millis ) );
    }
}
