/*
 * Defines four fixed severity levels, each pairing a catalog Message whose id is "ok", "warning",
 * "error" or "fatal" with an ordinal of 0, 4, 8 or 16. The constructor is private, so these four
 * are the only instances and can be compared by identity. fromString, fromMessage and fromInt map
 * an id or an ordinal back to one of them and return null for anything else.
 */
package com.garrefen.msgcat;

import com.garrefen.util.StringUtil;

import java.util.Locale;

public class Severity
{
    static final public String code_id = "$Id: Severity.java,v 1.5 2008/11/05 21:58:47 devuser Exp $";

    public static final Severity OK = new Severity( Message.SEVERITY_OK, 0 );
    public static final Severity WARNING = new Severity( Message.SEVERITY_WARNING, 4 );
    public static final Severity ERROR = new Severity( Message.SEVERITY_ERROR, 8 );
    public static final Severity FATAL = new Severity( Message.SEVERITY_FATAL, 16 );

    private Message _msg;
    private int _ordinal;

    /**
     * The id comes from the wrapped Message, so toString and fromString use the same strings.
     */
    public String getMsgId() { return _msg.getId(); }
    public int getOrdinal() { return _ordinal; }

    private Severity( Message msg, int ordinal )
    {
        _msg = msg;
        _ordinal = ordinal;
    }

    public String toString() { return getMsgId(); }

    /**
     * Localized text is resolved through the wrapped Message and Catalog.
     */
    public String getMessage() { return _msg.getMessage(); }
    public String getMessage( Locale l ) { return _msg.getMessage( l ); }

    public static Severity fromMessage( Message msg )
    {
        Severity severity = null;
        if ( msg != null ) {
            String msgId = msg.getId();
            // A null message, or an id that StringUtil.isNotBlank rejects, gives null.
            if (StringUtil.isNotBlank( msgId ) ) {
                severity = fromString( msgId );
            }
            
        }
        return severity;
    }

    public static Severity fromString( String msgId )
    {
        Severity severity = null;
        if ( ( msgId != null ) &&
             ( msgId.length() > 0 ) ) {
            // Matching is exact and case-sensitive: "Error" returns null.
            if ( msgId.equals( OK.getMsgId() ) ) {
                severity = OK;
            } else if ( msgId.equals( WARNING.getMsgId() ) ) {
                severity = WARNING;
            } else if ( msgId.equals( ERROR.getMsgId() ) ) {
                severity = ERROR;
            } else if ( msgId.equals( FATAL.getMsgId() ) ) {
                severity = FATAL;
            }
        }
        return severity;
    }

    public static Severity fromInt( int i )
    {
        Severity severity = null;
        // Only the exact ordinals map to a level; for example, 5 returns null.
        if ( i == 0 ) {
            severity = OK;
        } else if ( i == 4 ) {
            severity = WARNING;
        } else if ( i == 8 ) {
            severity = ERROR;
        } else if ( i == 16 ) {
            severity = FATAL;
        } 
        return severity;
    }

    public static void main( String args[] )
    {
        // Each line prints the level's id, for example "Severity.OK=ok".
        println( "Severity.OK=" + Severity.OK );
        println( "Severity.WARNING=" + Severity.WARNING );
        println( "Severity.ERROR=" + Severity.ERROR );
        println( "Severity.FATAL=" + Severity.FATAL );
    }
    
    protected static void println( Object o )
    {
        System.out.println(o);
    }
    
}
