package com.garrefen.object;

import com.garrefen.util.InvalidArgument;
import com.garrefen.util.Util;

/**
 * A LockInfo is a helper class that encapsulates the parsing and maintenance
 * of object lock information.
 */
public class LockInfo {
	/**
	 * the version id.
	 */
	public static final String code_id =  "$Id: LockInfo.java,v 1.4 2008/11/05 21:58:49 builder Exp $";

   // the separator used for parsing the lock info string
   protected static final String LOCK_INFO_SEP = "#";
   
   // the lock info string format is assumed to be:
   // <lockedBy>#<timeout time (MS since 1970)>
   // characters reserved for the separator and <timeout time>
   private static final int LOCK_OVERHEAD_LENGTH = 20;
   // limit the size of the <lockedBy> to this length (in characters)
   public static final int MAX_LOCKED_BY_LENGTH = 128 - LOCK_OVERHEAD_LENGTH;

   /////////////////////////////////////////////////////////////////////////////
   //
   // member variables
   //
   /////////////////////////////////////////////////////////////////////////////

   private String _lockedBy;
   private long _timeoutTime;
   
   /////////////////////////////////////////////////////////////////////////////
   //
   // constructors
   //
   /////////////////////////////////////////////////////////////////////////////

   /**
    * Constructor for LockInfo
    *
    * @param  lockedBy the object that is locking this object. if lockedBy is
    * longer than MAX_LOCKED_BY_LENGTH characters, lockedBy is truncated to
    * MAX_LOCKED_BY_LENGTH characters.
    * @param  timeoutLength the time (in MS) from now when the object lock should
    * timeout
    */
   public LockInfo( String lockedBy, long timeoutLength ) {
	  // Truncating keeps the holder within 108 characters (128 - 20), so the string from toString
	  // fits the 128 limit enforced by the parsing constructor. That is 108 characters, one '#',
	  // and at most 19 digits of a long.
	  if ( lockedBy != null && lockedBy.length() > MAX_LOCKED_BY_LENGTH )
         lockedBy = lockedBy.substring( 0, MAX_LOCKED_BY_LENGTH );
      _lockedBy = lockedBy;
      // A negative timeoutLength gives a lock that is already expired. A value near Long.MAX_VALUE
      // overflows the sum to a negative time, which also reads as expired.
      _timeoutTime = System.currentTimeMillis() + timeoutLength;
   }

   /**
    * Constructor for LockInfo
    *
    * @param  lockInfoString a lock info string (must be non-null, non-empty,
    * and <= 128 characters).
    * @exception InvalidArgument invalid lock info string
    */
   public LockInfo( String lockInfoString )
   throws InvalidArgument {
      if ( lockInfoString == null )
         throw new InvalidArgument("Null lockInfoString");
      if ( lockInfoString.length() == 0 )
         throw new InvalidArgument("Empty lockInfoString");
      if ( lockInfoString.length() > 128 )
         throw new InvalidArgument("Overlong lockInfoString: (" + lockInfoString.length() + ">" + 128 + ")");
      // get the position of the time out separator
      int timePos = lockInfoString.lastIndexOf( LOCK_INFO_SEP );
      if ( timePos < 0 )
         throw new InvalidArgument("Invalid lockInfoString");
      // parse it
      try {
         // Splitting at the last '#' lets the holder contain '#'. For example, "a#b#5000" gives
         // holder "a#b" and timeout 5000.
         _lockedBy = lockInfoString.substring( 0, timePos );
         String pszTimeoutTime = lockInfoString.substring( timePos + 1 );
         // An empty or non-numeric tail, such as "x#", makes parseLong throw, and that is reported
         // as InvalidArgument.
         _timeoutTime = Long.parseLong( pszTimeoutTime );
      }
      catch ( Exception ex ) {
         String msg = "Error parsing lockInfoString: '" + lockInfoString + "'";
         throw new InvalidArgument(msg);
      }
   }
   
   /////////////////////////////////////////////////////////////////////////////
   //
   // methods
   //
   /////////////////////////////////////////////////////////////////////////////

   /**
    * Returns the lock info string.
    */
   public String toString() {
      StringBuffer sb = new StringBuffer( String.valueOf( _lockedBy ) );
      sb.append( LOCK_INFO_SEP );
      sb.append( _timeoutTime );
      return sb.toString();
   }

   /**
    * Indicates whether the object is equal to another object or not.
    * 
    * @param   o the object to compare with
    */
   public boolean equals( Object o ) {
	   // Equality rests on the lock info string, so holder and timeout must both match.
	   return toString().equals( Util.toString( o ) );
   }

   /**
    * Returns a hash code consistent with equals.
    */
   public int hashCode() {
      return toString().hashCode();
   }
   
   /**
    * is the lock expired?
    * @return true if the object lock has expired
    */
   public boolean isExpired() {
      boolean bExpired = false;
      long currentTime = System.currentTimeMillis();
      // The comparison is strict, so at the exact timeout millisecond the lock still counts as
      // held.
      bExpired = _timeoutTime < currentTime;
      return bExpired;
   }

   /**
    * is the object locked by anything?
    * @return true if the object is locked by anything
    */
   public boolean isLocked() {
      // A lock with no holder is never locked, even before its timeout.
      return _lockedBy != null && !isExpired();
   }
   
   /**
    * is the object locked by <lockedBy> ?
    * @return true if the object is locked by <lockedBy>
    */
   public boolean isLockedBy( String lockedBy ) {
      return _lockedBy != null && _lockedBy.equals( lockedBy ) && !isExpired();
   }

   /**
    * return the object doing the locking
    * @return a String description of the object doing the locking.
    * Return null if the lock has expired.
    */
   public String getLockedBy() {
      return isExpired() ? null : _lockedBy;
   }

   /**
    * return the time at which this lock is going to timeout
    * @return a long (MS since 1970) that represents the timeout time of this
    * lock
    */
   public long getTimeoutTime() {
      return _timeoutTime;
   }
}
