package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An exception wrapper class which adds multiple message processing.
 * 
 */
public class GarrefenException extends ExceptionWrapper implements GlobalizedException {

    //////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////

    public static final String code_id = 
        "$Id: GarrefenException.java,v 1.12 2008/11/05 21:58:58 devuser Exp $";

    // ---------- Debugging ---------- 
    //
    // Class name used for debugging
    private static final String CLASS = "com.garrefen.util.GarrefenException";   

    // Class trace object for function trace and error traces (cls)
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    //////////////////////////////////////////////////////////////////////
    //
    // Data Members
    //
    //////////////////////////////////////////////////////////////////////

    /** Flag which indicates whether execution is 
     * halted at the breakpoint() method when a GarrefenException is created.  This is
     * useful for debugging.
     */
    private static boolean _breakpointEnable = true;

    /**
     * message list List(Message)
     */
    private List _messages;

    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     */
    public GarrefenException() {
        // Every constructor ends with checkBreakpoint after its messages are added, so the text
        // that trace prints already includes them.
        checkBreakpoint();
    }
    
    public GarrefenException( Message msg ) {
        addMessage( msg );
        checkBreakpoint();
    }

    public GarrefenException( ErrorMessage msg ) {
        addMessage( msg );
        checkBreakpoint();
    }

    /**
     * The caller's list is kept as given, not copied, so later addMessage calls change that list.
     * A null list means no messages until the first addMessage.
     */
    public GarrefenException( List msgs ) {
        _messages = msgs;
        checkBreakpoint();
    }

    public GarrefenException( Message msg, Throwable e ) {
        super( e );
        addMessage( msg );
        checkBreakpoint();
    }

    public GarrefenException( ErrorMessage msg, Throwable e ) {
        super( e );
        addMessage( msg );
        checkBreakpoint();
    }

    public GarrefenException( String message ) {
        addMessage( new Message( message ) );
        checkBreakpoint();
    }

    public GarrefenException( String message, Severity severity ) {
        addMessage( new ErrorMessage( severity, message ) );
        checkBreakpoint();
    }

    public GarrefenException( Throwable e ) {
        super( e );
        checkBreakpoint();
    }

    public GarrefenException( String message, Throwable e ) {
        super( e );
        addMessage( new Message( message ) );
        checkBreakpoint();
    }

    public GarrefenException( String message, Severity severity, Throwable e ) {
        super( e );
        addMessage( new ErrorMessage( severity, message ) );
        checkBreakpoint();
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Message Handling
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Add the specified message to the message list.
     * 
     * @param msg       the message to add to the message list.
     */
    public void addMessage( Message msg ) {
        // The list is created lazily, so getMessages returns null for an exception that never
        // received a message.
        if ( _messages == null ) {
            _messages = new ArrayList();
        }
        _messages.add( msg );
    }   //  addMessage

    /**
     * Insert the specified message into the message list at the specified index.
     * 
     * @param msg       the message to add to the message list.
     * @param index     the index at which the message will be inserted
     */
    public void addMessage( Message msg, int index ) {
        if ( _messages == null ) {
            _messages = new ArrayList();
        }
        // The index must lie between 0 and the current size. On a freshly created list only 0 is
        // accepted; any other index makes ArrayList throw IndexOutOfBoundsException.
        _messages.add( index, msg );
    }   //  addMessage   
    
    /**
     * Returns the live list, or null if no message was ever added.
     */
    public List getMessages() {
        return _messages;
    }   //  getMessages

    /**
     * Appends a message composed of all the error message objects in this Exception with
     * their arguments (if any) localized, followed by the wrapped exception
     * messages.
     * 
     * @param b         the buffer to which the message will be appended
     * @param includeWrapped flag indicating whether wrapped exceptions
     *  should be included in the message text
     * @param    locale        Locale to use when localizing
     * 
     */
    public void getMessage( StringBuffer b, boolean includeWrapped, Locale locale ) {
        // Messages are joined by newlines and a null entry prints a placeholder. Every entry must
        // be a Message, or the cast throws ClassCastException.
        if ( _messages != null ) {
            int max = _messages.size();
            for ( int i = 0; i < max; i++ ) {
                Message m = (Message)_messages.get( i );
                if ( i > 0 ) {
                    b.append( "\n" );
                }
                if ( m != null ) {
                    // let's just let the exception get thrown
                    b.append( m.getMessage( locale ) );
                } else {
                    b.append( "*** empty message ***" );
                }
            }
        }
        // Each wrapped exception goes on its own line as "==> ClassName: text". A wrapped
        // GarrefenException recurses, so its own messages and wrapped exceptions are nested in this
        // text. A chain of wrapped exceptions must not loop back on itself.
        if ( includeWrapped ) {
            int wrapped = getExceptionCount();
            for ( int i = 0; i < wrapped; i++ ) {
            	Throwable t = getException( i );
            	if ( t != null ) {
            		b.append( "\n" );
            		b.append( "==> " );
            		b.append( t.getClass().getName() );
            		b.append( ": " );

            		if ( t instanceof GarrefenException ) {
            			GarrefenException we = (GarrefenException)t;
	                    we.getMessage( b, includeWrapped, locale );
            		} else if ( t instanceof InvocationTargetException ) {
            			// An InvocationTargetException adds its own text, then a second "==> "
            			// line for the target, unwrapping only one level. The target's class name
            			// is not printed, and a null target leaves that line empty.
            			String msg = t.getLocalizedMessage();
            			if ( msg != null ) b.append( msg );

            			b.append( "\n" );
                		b.append( "==> " );

                		Throwable te = ((InvocationTargetException)t).getTargetException();
                		if ( te instanceof GarrefenException ) {
                			GarrefenException we = (GarrefenException)te;
    	                    we.getMessage( b, includeWrapped, locale );
                		} else {
                			if (te != null) {
                				// StringBuffer appends the word "null" when the target has no
                				// message.
                				b.append(te.getLocalizedMessage());
                			}
                		}
            		} else {
            			String msg = t.getLocalizedMessage();
            			if ( msg != null ) b.append( msg );
            		}
            	}
            }
        }
    }    //  getMessage

    /**
     * Returns a message composed of all the error message objects in this Exception with
     * their arguments (if any) localized, followed by the wrapped exception
     * messages.
     * 
     * @param includeWrapped flag indicating whether wrapped exceptions
     *  should be included in the message text
     * @param    locale        Locale to use when localizing
     * @return   the localized message text
     * 
     */
    public String getMessage( boolean includeWrapped, Locale locale ) {
        StringBuffer b = new StringBuffer();
        getMessage( b, includeWrapped, locale );
        return b.toString();
    }  // getMessage

    /**
     * Returns a message composed of all the error message objects in this Exception with
     * their arguments (if any) localized, followed by the wrapped exception
     * messages.
     * 
     * @return   the localized message text
     * 
     */
    public String getLocalizedMessage() {
        // Passes a null locale. This gives the same text as getMessage(), with wrapped exceptions
        // included.
        return getMessage( true, null );
    }   //  getLocalizedMessage

    /**
     * Returns a message composed of all the error message objects in this Exception with
     * their arguments (if any) localized to the specified locale, followed by the wrapped exception
     * messages.
     * 
     * @param    locale        Locale to use when localizing
     * @return   the localized message text
     * 
     */
    public String getLocalizedMessage( Locale locale ) {
        return getMessage( true, locale );
    }   //  getLocalizedMessage

    /**
     * Returns a message composed of all the error message objects in this Exception with
     * their arguments (if any) localized to the default locale, followed by the wrapped exception
     * messages.
     * 
     * @return   the message text
     * 
     */
    public String getMessage() {
        return getMessage( true, null );
    }   //  getMessage

    /**
     * Returns an object composed of all the error message objects in this Exception with
     * their arguments (if any) localized to the default locale, followed by the wrapped exception
     * messages.  
     * 
     */
    public Object getMessageObject() {
        return getMessageObject( null );
    }
    
    /**
     * If any ErrorMessage entry has a severity, the result is an ErrorMessage that carries the
     * highest one by getOrdinal and wraps the full text. Otherwise the result is the plain String.
     * For example, with ordinals 1 and 3 the result carries the severity with ordinal 3; on a tie
     * the first one found is kept.
     */
    public Object getMessageObject( Locale locale) {
        Object rv = null;
        String msg = getMessage( true, locale );
        Severity maxSeverity = null;
        if ( _messages != null ) {
            int size = _messages.size();
            for ( int i = 0; i < size; i++ ) {
                Object nextMsg = _messages.get( i );
                if ( nextMsg instanceof ErrorMessage ) {
                    ErrorMessage errorMsg = (ErrorMessage)nextMsg;
                    Severity severity = errorMsg.getSeverity();
                    if ( severity != null ) {
                        if ( maxSeverity == null ) {
                            maxSeverity = severity;
                        } else if ( severity.getOrdinal() > maxSeverity.getOrdinal() ) {
                            maxSeverity = severity;
                        }
                    }
                }
            }
        }
        
        if ( maxSeverity != null ) {
            rv = new ErrorMessage( maxSeverity, msg );
        } else {
            rv = msg;
        }
         
        return rv; 
    }
    
    /**
     * Returns a message composed of all the message objects in this Exception, without
     * the wrapped exception messages.
     * 
     * @return   the text of the concatenated messages
     * 
     */
    public String getMessageOnly() {
        // Same joining and placeholder rules as getMessage, but with no locale and no wrapped
        // exceptions.
        StringBuffer b = new StringBuffer();
        if ( _messages != null ) {
            int max = _messages.size();
            for ( int i = 0; i < max; i++ ) {
                Message m = (Message)_messages.get( i );
                if ( i > 0 ) {
                    b.append( "\n" );
                }
                if ( m != null ) {
                    // let's just let the exception get thrown
                    b.append( m.getMessage() );
                } else {
                    b.append( "*** empty message ***" );
                }
            }
        }
        return b.toString();
    }   //  getMessageOnly

    /**
     * Sets a flag that enables the breakpoint() method execution everytime a 
     * GarrefenException is created.  This is useful for debugging.
     */
    public static void enableBreakpoint( boolean b ) {
        _breakpointEnable = b;
    }   //  enableBreakpoint

    /**
     * Traces this exception if tracing is enabled and calls breakpoint()
     * when breakpoints are enabled.
     * 
     */
    public void checkBreakpoint() {
        String METHOD = "checkBreakpoint";
        // Tracks whether the stack was already refilled, so the exception.trace branch does not
        // fill it a second time.
        boolean stackFilled = false;
        if ( TRACE.level1( METHOD ) ) {
            fillInStackTrace();
            stackFilled = true;
            TRACE.info1( METHOD, "GarrefenException:\n" + Util.stackToString( this ) );
        }
        
        boolean trace = false;
        // Every Throwable is caught so a failed property lookup cannot escape from a constructor.
        // That lookup can itself construct GarrefenExceptions, which run this method again.
        try { trace = GarrefenProperties.getBoolean( "exception.trace");
        } catch(Throwable t) {}
        
        if ( trace ) {
            // getMessage() includes wrapped exceptions.
            System.out.println( "GarrefenException: " + getMessage() );
            if ( !stackFilled ) {
                fillInStackTrace();
            }
            printStackTrace();
        }
        
        // The flag defaults to true. breakpoint() does nothing; it is a fixed place for a debugger
        // to stop.
        if ( _breakpointEnable ) breakpoint();
    }  

    //    breakpoint
    //
    public void breakpoint() {
        // breakpoint placeholder - useful for debugging
        int x = 0;
    }   //  breakpoint
}
