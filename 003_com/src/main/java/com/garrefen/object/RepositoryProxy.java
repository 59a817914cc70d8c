/*
 * Gathers static helpers that persistence code calls to set and read state on PersistentObject,
 * RepositoryResult and its Row, Account, AttributeCondition and Type. Most methods forward a
 * single call to the named object. Some first reject a null target with InvalidArgument, while
 * others quietly do nothing or return a default for a null RepositoryResult. Two methods do real
 * work: one reconciles an object's create date with an already persisted copy, and one finds a
 * type's initial instances by reflection. The only shared static state is the trace logger.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.object.RepositoryResult.Row;
import com.garrefen.util.InternalError;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

/**
 * This class provides static methods for persistence layer code to use to
 * access package-protected and protected methods of PersistentObject,
 * RepositoryResult and related classes.
 * 
 */
public class RepositoryProxy {

	public final static String code_id = "$Id: RepositoryProxy.java,v 1.13 2008/11/05 21:58:49 devuser Exp $";

	// Private constants
	private final static String  CLASS  = "com.garrefen.object.RepositoryProxy";
	/**
	 * Only setCreateDate(PersistentObject, PersistentObject) writes to this logger, recording its
	 * entry, its intermediate values and its exit.
	 */
	private final static Trace   TRACE  = TraceManager.getTrace(CLASS);

    // ------------------------------------------------------------------------
	//
	// PersistentObject
	// 
	// ------------------------------------------------------------------------
	
	public static void setId(PersistentObject po, String idString) {
		// This and the other plain PersistentObject setters have no null check of their own, so a
		// null po fails with NullPointerException rather than InvalidArgument.
		po.setId(idString);
	}

	public static void setLockInfo(PersistentObject po, String lockInfoString)  throws InvalidArgument {
		// A null string clears the lock info by calling po directly, without going through the
		// LockInfo overload.
		if (lockInfoString == null) {
			po.setLockInfo((LockInfo) null);
		} else {
			// A non-null string is parsed into a LockInfo and routed through the overload below,
			// so the null-po check applies on this path.
			LockInfo lockInfo = new LockInfo(lockInfoString);
		    setLockInfo(po, lockInfo);
		}
	}
	
	public static void setLockInfo(PersistentObject po, LockInfo lockInfo)  throws InvalidArgument {
		// Rejecting a null po here turns a would-be NullPointerException into a declared
		// InvalidArgument for every caller of either setLockInfo overload.
		if (po == null) {
		    throw new InvalidArgument("Null PersistentObject.");
		}
		
		po.setLockInfo(lockInfo);
	}

	public static void setXMLSize(PersistentObject po, long size) {
		po.setXMLSize(size);
	}
	
	public static void setName(PersistentObject po, String name) {
		po.setName(name);
	}
	
	public static void setCounterValue(PersistentObject po, long newValue) {
		po.setCounterValue(newValue);
	}
	
	public static void setLastMod(PersistentObject po, long modified) {
		po.setLastMod(modified);
	}

	public static void setRepositoryMod(PersistentObject po, long modified) {
		po.setRepositoryMod(modified);
	}
	
	public static void setCreateDate(PersistentObject po, Date createDate) {
		po.setCreateDate(createDate);
	}
	
	/**
	 * Accessor for the createDate that takes a persistedObject
	 * @param po - PersistentObject
	 * @param persisted - PersistentObject
	 * @throws IllegalArgumentException if po, persisted are null,
	 * if persisted has no createDate or, if ids don't match
	 */
	public static void setCreateDate(PersistentObject po, PersistentObject persisted) {
	    // The method copies the persisted create date onto po so that re-saving an object keeps
	    // its original creation time. It first checks that both objects are non-null and that they
	    // appear to be the same object.
	    String METHOD = "setCreateDate";
	    TRACE.entryMsg1(METHOD, "po={0}, persisted={1}", po, persisted);
	    if (po == null) {
	        throw new IllegalArgumentException("po is null");
	    }
	    if (persisted == null) {
	        throw new IllegalArgumentException("persisted is null");
	    }
	    // verify persisted has same id as po
	    if (persisted != null) {
	        String persistedID = persisted.getId();
	        TRACE.variable3(METHOD, "persistedID", persistedID);
	        String poID = po.getId();
	        TRACE.variable3(METHOD, "poID", poID);
	        // The IDs are compared only when both are non-empty, and case is ignored. For example
	        // "ABC" against "abc" passes, "" against "X" skips the check, and "A1" against "B2"
	        // throws.
	        if (Util.length(persistedID) > 0 && Util.length(poID) > 0) {
	            if (!poID.equalsIgnoreCase(persistedID)) {
	                throw new IllegalArgumentException("IDs do not match.");
	            }
	        }
	        
	        // Compare po's create date to persisted's create date.
	        // If they don't match, set it to the persisted version
	        Date persistedCreateDate = persisted.getCreateDate();
	        TRACE.variable3(METHOD, "persistedCreateDate", persistedCreateDate);
	        // A persisted object with no create date is an error, because nothing could be
	        // preserved from it.
	        if (persistedCreateDate == null) {
	            throw new IllegalArgumentException("persisted has no createDate");
	        }
	        Date poCreateDate = po.getCreateDate();
	        TRACE.variable3(METHOD, "poCreateDate", poCreateDate);
	        // Date.equals(null) returns false, so a po that has no create date always receives the
	        // persisted one. A po whose date differs is overwritten as well.
	        if (!persistedCreateDate.equals(poCreateDate)) {
	            // The localized message is built only when level-4 tracing is on, which avoids
	            // formatting it on every call.
	            if (TRACE.level4(METHOD)) {
    	            Object[] args = {"UI_ATTR_CREATE_DATE", persisted};
    	            Message msg = new Message("RP_PRESERVING_ATTRIBUTE", args);
    	            TRACE.info(METHOD, msg.toString());
	            }
                // Overload resolution picks the Date version of setCreateDate here, so this is a
                // plain setter call and not recursion into this method.
                setCreateDate(po, persistedCreateDate);
	        }
	    }
	    
	    // Exit is traced only on normal return. Each IllegalArgumentException thrown above leaves
	    // without an exit trace.
	    TRACE.exit1(METHOD);
	}
	
	public static void setLastModDate(PersistentObject po, Date lastModDate) {
		po.setLastModDate(lastModDate);
	}
	
	public static void setLastModifier(PersistentObject po, String lastModifier) {
		po.setLastModifier(lastModifier);
	}
	
	public static void setCreator(PersistentObject po, String creator) {
		po.setCreator(creator);
	}
	
	// ------------------------------------------------------------------------
	//
	// Type
	// 
	// ------------------------------------------------------------------------
	
	public static Class getClassForType(Type type) {
		// A null type raises NullPointerException, because the method has no guard.
		return type.getJavaClass();
	}

	// ------------------------------------------------------------------------
	//
	// AttributeCondition
	// 
	// ------------------------------------------------------------------------
	
	public static void setOperand(AttributeCondition ac, String value) {
		ac.setOperand(value);
	}

    // ------------------------------------------------------------------------
	//
	// Account 
	// 
	// ------------------------------------------------------------------------

	public static void setAccountId(Account resoAcct, String newAccountId) {
		resoAcct.setAccountId(newAccountId);
	}

	// ------------------------------------------------------------------------
	//
	// RepositoryResult 
	// 
	// ------------------------------------------------------------------------
	
	public static RepositoryResult makeRepositoryResult(PersistentObject pos[]) {
		RepositoryResult rr = null;
		// Both a null array and an empty array give a null result rather than an empty
		// RepositoryResult, so callers must test for null.
		if ((pos != null) && (pos.length > 0)) {
			rr = new RepositoryResult(pos);
		}
		return rr;
	}
	
	public static RepositoryResult makeRepositoryResult(LockInfo[] lockInfoArray) {
		RepositoryResult rr = null;
		if ((lockInfoArray != null) && (lockInfoArray.length > 0)) {
			rr = new RepositoryResult(lockInfoArray);
		}
		return rr;
	}
	
	public static void clear(RepositoryResult rr) throws InvalidArgument {
		// Null-handling differs across the RepositoryResult helpers. This method and most others
		// throw InvalidArgument, but the attribute-condition, auth-filter, fetch-previous,
		// order-by, target-type and sort helpers do nothing for null, and the getters return null,
		// false or 0.
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		rr.clear();
	}

    /**
     * Calls clearObject on all rows in the RepositoryResult.
     * @param rr - RepositoryResult
     * @throws InvalidArgument
     */    
	public static void clearObjects(RepositoryResult rr) throws InvalidArgument {
	    // The method reads the row array field directly instead of calling a method. It has no
	    // null check on rr, so a null result raises NullPointerException.
	    Row[] rows = rr._rowArray;
	    // A null row array makes the loop a no-op. Each element present is expected to be
	    // non-null, since clearObject is called on it directly.
	    for (int i = 0; rows != null && i < rows.length; i++) {
	        rows[i].clearObject();
	    }
	}
	
    public static void reverse(RepositoryResult rr) throws InvalidArgument {
        if (rr == null) {
            throw new InvalidArgument("Null RepositoryResult");
        }
        rr.reverse();
    }    
	
    public static List getCurrentRowList(RepositoryResult rr) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		return rr.getCurrentRowList(); 
	}
	
	public static void setCurrentRowList(RepositoryResult rr, List changed) {
        // The field is replaced with the caller's list itself. Later changes to that list by the
        // caller are seen through rr, and the method has no null check on rr.
        rr._rows = changed;
	}
	
	public static int getCurrentSize(RepositoryResult rr) throws InvalidArgument {
		// A null result counts as size 0 instead of raising InvalidArgument, so callers can size a
		// missing result without a guard.
		return rr == null ? 0 : rr.getCurrentSize();
	}
	
    public static void ensureCapacity(RepositoryResult rr, int minCapacity) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		rr.ensureCapacity(minCapacity);
	}

    public static void trimToSize(RepositoryResult rr) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		rr.trimToSize();
	}

    public static void setAttributeConditions(RepositoryResult rr, AttributeCondition[] attrConds) throws InvalidArgument {
    	// A null result is ignored, so the conditions are simply dropped.
    	if (rr != null) {
    		rr.setAttributeConditions(attrConds);
    	}
    }
    
	public static AttributeExpression getAuthFilter(RepositoryResult rr) throws InvalidArgument {
        // A null result yields a null filter, just as if no filter had been set.
        AttributeExpression authFilter = null;
		if (rr != null) {
	        authFilter = rr.getAuthorizationFilter();
		}
		return authFilter;
	}
		
    public static void setAuthFilter(RepositoryResult rr, AttributeExpression filter) throws InvalidArgument {
    	if (rr != null) {
    		rr.setAuthorizationFilter(filter);
    	}
    }
	
	public static boolean getFetchPrevious(RepositoryResult rr) throws InvalidArgument {
        // A null result reports false, the same value as the default shown here.
        boolean fetchPrevious = false;
		if (rr != null) {
	        fetchPrevious = rr.getFetchPrevious();
		}
		return fetchPrevious;
	}
	
	public static void setFetchPrevious(RepositoryResult rr, boolean b) throws InvalidArgument { 
		if (rr != null) {
	        rr.setFetchPrevious(b);
		}
	}
	
	public static void setOrderBy(RepositoryResult rr, Attribute[] orderBy) throws InvalidArgument {
		if (rr != null) {
	        rr.setOrderBy(orderBy);
		}
	}

	public static void sort(RepositoryResult rr) throws InvalidArgument, InternalError  {
		if (rr != null) {
            // A buffered result is refused before sort is attempted, and the caller gets
            // InvalidArgument instead. A null result skips both the check and the sort.
            if (rr.isBuffered()) {
		    	String msg = "Cannot sort a buffered result.";
	        	throw new InvalidArgument(msg);
		    }
		    rr.sort();
		}
	}
	
	/**
	 * This helper sits among the RepositoryResult helpers but acts on a PersistentObject, and it
	 * has no null check.
	 */
	public static void setProtected(PersistentObject po, boolean b) {
		po.setProtected(b);
	}
	
	public static String[] getStartAfter(RepositoryResult rr) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		return rr.getStartAfter();
	}
	
	/**
	 * The three setStartAfter overloads take the boundary as a string array, a row number or a
	 * Row. Each one passes its value on unchanged, so RepositoryResult decides what it means.
	 */
	public static void setStartAfter(RepositoryResult rr, String[] startAfter) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
        rr.setStartAfter(startAfter);
	}
	
	public static void setStartAfter(RepositoryResult rr, int rowNumber) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		rr.setStartAfter(rowNumber);
	}
	
	public static void setStartAfter(RepositoryResult rr, Row row) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		rr.setStartAfter(row);
	}

	public static String[] getEndBefore(RepositoryResult rr) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		return rr.getEndBefore();
	}
	
	/**
	 * These setEndBefore overloads mirror the setStartAfter group, with the same null check on rr
	 * and the same three argument forms.
	 */
	public static void setEndBefore(RepositoryResult rr, String[] endBefore) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
        rr.setEndBefore(endBefore);
	}
	
	public static void setEndBefore(RepositoryResult rr, int rowNumber) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		rr.setEndBefore(rowNumber);
	}
	
	public static void setEndBefore(RepositoryResult rr, Row row) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		rr.setEndBefore(row);
	}
	
	public static void setTargetType(RepositoryResult rr, Type targetType) throws InvalidArgument {
		if (rr != null) {
	        rr.setTargetType(targetType);
		}
	}
	
	/**
	 * The need-object, need-lock-info and need-summary getters and setters all throw
	 * InvalidArgument for a null result and forward the flag unchanged.
	 */
	public static boolean getNeedObject(RepositoryResult rr) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		return rr.getNeedObject();
	}
	
	public static void setNeedObject(RepositoryResult rr, boolean needObject) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		rr.setNeedObject(needObject);
	}

	public static boolean getNeedLockInfo(RepositoryResult rr) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		return rr.getNeedLockInfo();
	}
	
	public static void setNeedLockInfo(RepositoryResult rr, boolean needLockInfo) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		rr.setNeedLockInfo(needLockInfo);
	}
	
	public static boolean getNeedSummary(RepositoryResult rr) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		return rr.getNeedSummary();
	}
	
	public static void setNeedSummary(RepositoryResult rr, boolean needSummary) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		rr.setNeedSummary(needSummary);
	}
    
	public static ObjectLoader getObjectLoader(RepositoryResult rr) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		return rr.getObjectLoader();
	}
	
    public static void setObjectLoader(RepositoryResult rr, ObjectLoader objectLoader) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		rr.setObjectLoader(objectLoader);
	}
    
	/**
	 * The data store is typed as Object here, so what kinds are accepted is up to
	 * RepositoryResult.
	 */
	public static void setDataStore(RepositoryResult rr, Object dataStore) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		rr.setDataStore(dataStore);
	}

	public static void setBuffered(RepositoryResult rr, boolean b) throws InvalidArgument {
		if (rr == null) {
		    throw new InvalidArgument("Null RepositoryResult");
		}
		rr.setBuffered(b);
	}
	
	// ------------------------------------------------------------------------
	//
	// RepositoryResult.Row
	// 
	// ------------------------------------------------------------------------

    public static void setId(Row row, String idString) throws InvalidArgument {
		// Every Row helper rejects a null row with InvalidArgument "Row is null" before
		// forwarding, and the value being set may itself be null.
		if (row == null) {
		    throw new InvalidArgument("Row is null");
		}
		row.setId(idString);
	}
    
    public static void setType(Row row, Type type) throws InvalidArgument {
		if (row == null) {
		    throw new InvalidArgument("Row is null");
		}
		row.setType(type);
	}
    
    public static void setName(Row row, String name) throws InvalidArgument {
		if (row == null) {
		    throw new InvalidArgument("Row is null");
		}
		row.setName(name);    	
    }
    
    public static void setDisplayName(Row row, String displayName) throws InvalidArgument {
		if (row == null) {
		    throw new InvalidArgument("Row is null");
		}
		row.setDisplayName(displayName);
    	
    }
    
    public static void setObject(Row row, PersistentObject po) throws InvalidArgument {
		if (row == null) {
		    throw new InvalidArgument("Row is null");
		}
		row.setObject(po);
    }
    
    public static void setLockInfo(Row row, LockInfo lockInfo) throws InvalidArgument {
		if (row == null) {
		    throw new InvalidArgument("Row is null");
		}
		row.setLockInfo(lockInfo);

    }
    
    public static void setAttributes(Row row, WSAttributes attrs) throws InvalidArgument {
		if (row == null) {
		    throw new InvalidArgument("Row is null");
		}
		row.setAttributes(attrs);
    }
    
    //-----------------------------------------------------------------------
    //
    // Initial instances
    // Looks up the static getInitialInstances method on the Java class of
    // the given Type by reflection.
    //
    //------------------------------------------------------------------------
    
    public static PersistentObject.InitialInstance[] getInitialInstances(Type type)
    throws InternalError
{
    // The method name is used only for the reflective lookup below.
    String methodName = "getInitialInstances";
    PersistentObject.InitialInstance[] reservedItems = null;
    // A null type raises NullPointerException here. A type whose Java class is null skips the
    // lookup, and the method returns null.
    Class c = type.getJavaClass();

    if ( c != null )
    {
        try
        {
            // getDeclaredMethod finds only a no-argument method declared on this class itself, not
            // one it inherits. When the class has none, NoSuchMethodException is swallowed and the
            // method returns null.
            Method m = c.getDeclaredMethod("getInitialInstances");
            // The class object is passed as the receiver, which Java ignores for a static method.
            // Any failure from the call is mapped by the catch blocks below.
            reservedItems = (PersistentObject.InitialInstance[]) m.invoke(c);
            // The first entry's object must carry the exact same Type instance, compared by
            // reference, or the whole array is discarded. Only that first entry is checked, and an
            // empty array is returned as it is.
            if (reservedItems != null && reservedItems.length > 0)
            {
                // Check if people got the Type to populate wrong.
                if (reservedItems[0].getPersistentObject().getType() != type)
                    reservedItems = null;
            }
        }
        catch (NoSuchMethodException e)
        {
            // Don't care, just return null below
        }
        catch (SecurityException e)
        {
            throw new InternalError(e);
        }
        catch (InvocationTargetException e)
        {
            // The exception thrown inside getInitialInstances is unwrapped, so InternalError
            // carries the real cause rather than the reflection wrapper.
            throw new InternalError(e.getTargetException());
        }
        catch (IllegalAccessException e)
        {
            throw new InternalError(e);
        }
        catch (ClassCastException e)
        {
            throw new InternalError(e);
        }
        catch (Throwable t)
        {
            // Any other Throwable, including runtime exceptions from the type check such as a null
            // persistent object, is wrapped in InternalError as well.
            throw new InternalError(t);
        }
    }
    // The result is null when no class or method is found, when the method returns null, or when
    // the first entry's type does not match. Otherwise it is the array exactly as the method
    // returned it.
    return reservedItems;
}


}
