package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.InternalError;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is a returned object from {@link Repository} objects.
 *
 */
public class RepositoryResult extends AbstractXmlObject {
   public static final String   code_id            = "$Id: RepositoryResult.java,v 1.23.2.3 2009/10/26 21:11:37 devuser Exp $";

   static private final String   CLASS    = "com.garrefen.object.RepositoryResult";
   static private final Trace TRACE      = TraceManager.getTrace(CLASS);

   public static final String ELEMENT = "RepositoryResult";

   /**
    * Holds the current rows. When buffered, only the current block is here and _index is relative
    * to it; otherwise the whole result is here.
    */
   protected List _rows;

   /**
    * The current index.
    */
   protected int _index = -1;

   /**
    * The virtual cumulative index of the current row across result sets.
    */
   protected int _virtualIndex    = -1;


   /**
    * The Rows stored in an array. It's only generated from the _rows field
    * if someone calls the get routines. It's set to null when something
    * changes the _rows array.
    */
   protected Row[] _rowArray;

   /**
    * The type of object the query applies to.
    */
   private Type _targetType;

   /**
    * The order by criteria used when the result was generated.
    */
   private Attribute[] _orderBy;

   /**
    * Attribute conditions used to generate the result.
    */
   private AttributeCondition[] _attrConds;
   
   /**
    * The maximum number of unfiltered rows to fetch. -1 means no limit has been set.
    */
   private int _unfilteredMaxRows = -1;

   /**
    * Total size of data source.  -1 means it hasn't been fetched yet.
    */
   protected int _size = -1;

   /**
    * Flag to control whether whole object is fetched.
    */
   private boolean _needObject;
   
   /**
    * Flag to control whether lockinfo is fetched.
    */
   private boolean _needLockInfo;

   /**
    * Flag to control whether summary attributes are fetched.
    */
   private boolean _needSummary;

   /**
    * A boolean hint indicating to subclass object loaders that the 
    * result should contain items preceding (before) the startAfter.
    */
   private boolean _fetchPrevious;

   /**
    * The ObjectLoader that should be used to retrieve additional
    * objects when scrolling.
    */
   private ObjectLoader _objectLoader;
   
   /**
    * Flag to indicate that the attributes of rows have had their references resolved
    * So we do not try to fetch them twice if we refresh.
    */
   private boolean _summaryReferencesResolved = false ;


   /** 
    * True iff iteration methods will lazily fetch more chunks
    * when the current one is exhausted.
    */   
   protected boolean _buffered;


   /**
    * Iterations of lazy fetch chunks are controlled by this parameter.
    */   
   private String[] _startAfter;
   private String[] _endBefore;
   private int _blockSize;

   /** Status block **/
   /**
    * True iff an error occurred while attempting to get the total size
    * of the data source.
    */   
   protected boolean _sizeError;
   
   /*
    * The following are names of XML attributes used to persist the members of
    * this class.
    */
   public static final String ATT_TARGET_TYPE = "targetType";
   public static final String ATT_INDEX       = "index";
   public static final String ATT_ORDER_BY    = "orderBy";
   public static final String ATT_START_AFTER = "startAfter";
   public static final String ATT_END_BEFORE  = "endBefore";
   public static final String ATT_BLOCK_SIZE  = "blockSize";
   public static final String ATT_NEED_OBJECT       = "needObject";
   public static final String ATT_NEED_LOCKINFO     = "needLockInfo";
   public static final String ATT_NEED_SUMMARY      = "needSummary";



   public static final String ATT_BUFFERED      = "buffered";
   public static final String ATT_VIRTUAL_INDEX = "virtualIndex";
   public static final String ATT_VIRTUAL_SIZE  = "virtualSize";
   public static final String ATT_SIZE_ERROR    = "sizeError";



   // --------------------------------------------------------
   //
   // Accessors/Mutators
   //
   // --------------------------------------------------------

   
   /**
    * Returns the <code>buffered</code> status of the result.
    * 
    *
    * @return      <code>true</code> if the result is buffered.
    *
    * @see         #isBuffered()
    */
   public boolean isBuffered() { return _buffered; }


   /**
    * Sets the <code>Buffered</code> status for this result.
    * If true then a window of values around the current index
    * will be maintained, other values will be returned from the
    * data store in chunks.
    *
    * @param       b               New value of the <code>Buffered</code> flag
    *
    * @see         #setBuffered(boolean)
    */
   protected void setBuffered(boolean b) { _buffered = b; }


   

   // --------------------------------------------------------
   //
   // Constructors
   //
   // --------------------------------------------------------

   /**
    * Construct an empty result.
    */
   public RepositoryResult() {
   }

   /**
    * Construct a result from XML.
    *
    * @param       xml              Element in XML
    *
    * @exception   GarrefenException   Thrown from Exceptions in subclasses. Do not catch.
    */
   public RepositoryResult(String xml) throws GarrefenException {
      parseXml(xml);
   }

   /**
    * Construct a result from from an Element that contains
    * XML for rows.
    *
    * @param       e                Element containing XML elements
    *
    * @exception   GarrefenException   Thrown from Exceptions in subclasses. Do not catch.
    */
   public RepositoryResult(Element e) throws GarrefenException {
      parseXml(e);
   }


   /**
    * Construct a result from an array of persistent objects.
    *
    * Callers should ensure the objects have been fully attached to
    * repository.
    *
    * @param       poArray          Array of persistent objects
    */
   public RepositoryResult(PersistentObject[] poArray) {
      // Each row keeps its persistent object as well as the summary attributes taken from it.
      if (poArray != null  &&  poArray.length > 0) {
         ensureCapacity(poArray.length);
         for (int i = 0;  i < poArray.length;  i++) {
            add(new Row(poArray[i]));
         }
      }
   }


   /**
    * Construct a result from an list of persistent objects.
    *
    * @param       poList           List of persistent objects
    * @param       includeObject    <code>PersistentObject</code>s are maintained
    * @param       includeAttributes <code>WSAttribute</code>s are maintained
    */
   public RepositoryResult(List poList, boolean includeObject, boolean includeAttributes) {
      if (poList != null  &&  poList.size() > 0 ) {
         ensureCapacity(poList.size());
         for (Iterator it = poList.iterator(); it.hasNext(); ) {
            PersistentObject po = (PersistentObject)it.next();
            // The target type ends up as the type of the last object in the list.
            _targetType = po.getType();
            // includeObject wins over includeAttributes. With neither flag set, a row keeps only
            // type, name and id, plus the display name for object groups.
            if (includeObject) {
               add(new Row(po));
            } 
            else if (includeAttributes ) {
               Row row = new Row(po);
               // Keeps the summary attributes taken from the object but drops the object itself.
               row.clearObject();
               add(row);
            } 
            else
            {
               Row row = null;
               if (Type.OBJECT_GROUP.equals(po.getType()))
               {
                  row = new Row(po.getType(), po.getName(), po.getDisplayName(), po.getId(), (WSAttributes)null);
               }
               else
               {
                  row = new Row(po.getType(), po.getName(), po.getId(), (WSAttributes) null);
               }
               add(row);
            }
         }
      }
   }

   /**
    * Copy construtor. Important because don't want to keep a reference to underlying _rows 
    * as it will messup iterations.
    * 
    * @param in
    */
   public RepositoryResult(RepositoryResult in)
   {
      // Don't need a deep copy, don't need separate Rows. But we don't want to reference the same
      // list as it will screw up our iterations.
      if ( in._rows != null ) {
         // The copy is a read-only view over the source's list, not a separate list. Calling add,
         // remove, clear or ensureCapacity on the copy fails: list mutators throw
         // UnsupportedOperationException, and the ArrayList cast throws ClassCastException. A
         // structural change to the source's rows makes later access through the copy's view fail.
         // The rows themselves are shared.
         _rows = Collections.unmodifiableList( in._rows.subList(0, in._rows.size()) );
      }
      else {
         _rows = in._rows;
      }
      // This runs before the other fields are copied. _buffered is never copied, so the copy is
      // unbuffered and this reset does not fetch. _virtualIndex, _unfilteredMaxRows and _sizeError
      // are not carried over either.
      resetIteration();
      _targetType = in._targetType;
      _orderBy = in._orderBy;
      _attrConds = in._attrConds;
      _authFilter = in._authFilter;
      _startAfter = in._startAfter;
      _endBefore = in._endBefore;
      _blockSize = in._blockSize;
      _size = in._size;
      _needObject = in._needObject;
      _needLockInfo = in._needLockInfo;
      _needSummary = in._needSummary;
      _objectLoader = in._objectLoader;
      _fetchPrevious = in._fetchPrevious;
      _summaryReferencesResolved = in._summaryReferencesResolved;
   }

   /**
    * Construct a result from an array of LockInfos.
    *
    * @param       lockInfoArray    Array of LockInfos
    */
   public RepositoryResult(LockInfo[] lockInfoArray) {
      if (lockInfoArray != null  &&  lockInfoArray.length > 0) {
         ensureCapacity(lockInfoArray.length);
         for (int i = 0;  i < lockInfoArray.length;  i++) {
            add(new Row(lockInfoArray[i]));
         }
      }
   }

   // --------------------------------------------------------
   //
   // Open methods
   //
   // --------------------------------------------------------

   public String getElementName() { return ELEMENT; }


   /**
    * Adds a row to the result.
    * 
    * @param r Row to add
    */
   public void add(Row r) {
      if (_rows == null)
         _rows = new ArrayList();
      _rows.add(r);        
      _rowArray = null;
   }

   /**
    * Add a result to this result. Should only be used to append completely separate
    * group of results.  
    *
    * @param       s                Results to append
    *
    * @exception   GarrefenException   Thrown from Exceptions in subclasses. Do not catch.
    */
   public void append(RepositoryResult s) throws GarrefenException {
      if (s != null) {
         // The source is reset first so all of its rows are appended, whatever its iterator
         // position. For a buffered source this restarts fetching from its first block.
         s.resetIteration();    // just to be safe.
         while (s.hasNext()) {
            Row row = s.next();
            add(row);
         }
      }
   }


   /**
    * Add a result to this result. Should only be used to append completely separate
    * group of results already sorted by the overall sort. Will only add up to max rows.
    *
    * @param       s                Results to append
    *
    * @exception   GarrefenException   Thrown from Exceptions in subclasses. Do not catch.
    */
   public void append(RepositoryResult s, int limit) throws GarrefenException {
      if (s != null && getRowCount() < limit) {
         s.resetIteration();    // just to be safe.
         while (s.hasNext() && getRowCount() < limit) {
            Row row = s.next();
            add(row);
         }
      }
   }

   /**
    * Merge a result to this result. Useful to combine is result sets that might have some of the same rows
    * in them. Used the supplied dupsMap to remember values already added and skips then.
    *
    * @param       s                Results to append
    *
    * @exception   GarrefenException   Thrown from Exceptions in subclasses. Do not catch.
    */
   public void merge(RepositoryResult s, int limit, Set dupsMap, RowMerger rowMerger) throws GarrefenException {
      // The limit is checked before each row is read, so at most limit rows end up in this result
      // from this call.
      if (s != null && getRowCount() < limit) {
         s.resetIteration();    // just to be safe.
         while (s.hasNext() && getRowCount() < limit) {
            Row row = s.next();
            String name = row.getName();
            if (dupsMap != null) {
               if (dupsMap.contains(name)) {
                  // Call custom logic to merge Summary Attributes for duplicates
                  if (rowMerger != null) {
                     // Scanning this result moves its own iterator, so it is reset before and
                     // after the scan. In buffered mode each reset also fetches the first block.
                     Row currow = null;
                     // find matching row
                     resetIteration();
                     while (hasNext()) {
                        currow = next();
                        if ( name.equals(currow.getName()) ) {
                           break;
                        }
                     }
                     resetIteration();
                     // A null merged row leaves the existing row in place. A non-null one replaces
                     // it at the end of the list, not at its old position.
                     Row mergedrow = rowMerger.merge(currow, row);
                     if ( mergedrow != null ) {
                        remove(currow);
                        add(mergedrow);
                        dupsMap.add(name);
                     }
                  }
                  continue;
               }
               else {
                  add(row);
                  dupsMap.add(name);
               }
            }
            else {
               add(row);
            }
         }
      }
   }

   /**
    * Merge a result to this result. Useful to combine is result sets that might have some of the same rows
    * in them. Used the supplied dupsMap to remember values already added and skips then.
    *
    * @param       s                Results to append
    *
    * @exception   GarrefenException   Thrown from Exceptions in subclasses. Do not catch.
    */
   public void merge(RepositoryResult s, int limit, Set dupsMap) throws GarrefenException {
      merge(s, limit, dupsMap, (RowMerger)null);
   }

   /**
    * Sets Capacity if you know how many rows it's going to have.
    * 
    * @param minCapacity
    */
   protected void ensureCapacity(int minCapacity) {
      // Requires _rows to be an ArrayList whenever it is non-null.
      if (_rows == null)
         _rows = new ArrayList(minCapacity);
      else
      ((ArrayList) _rows).ensureCapacity(minCapacity);
      _rowArray = null;
   }

   /**
    * Trims size to the current size.
    */
   protected void trimToSize() {
      if (_rows != null)
         ((ArrayList) _rows).trimToSize();
   }

   /**
    * Removes everything in result. Sets index to -1;
    *
    */
   protected void clear() {
      if (_rows != null)
         _rows.clear();
      _rowArray = null;
      _index = -1;
   }

   /**
    * Reverse the order of the rows.
    * 
    */
   protected void reverse() {
      if (_rows != null && _rows.size() > 0)
         Collections.reverse(_rows);
   }

   /**
    * Removes a row from the result.
    * If the removed row is at or before the current index, the index is moved back by one.
    */
   public void remove(Row r) {
      if (_rows != null) {
         int index = _rows.indexOf(r);
         if ( index >= 0) {
            _rows.remove(index);
         }
         _rowArray = null;
         // Row does not override equals, so indexOf matches the same Row instance only. A row that
         // is not found leaves the index untouched.
         if (index >= 0 && index <= _index) {
            --_index;
         }
      }
   }

   public void remove(int index) {
      if (_rows != null) {
         _rows.remove(index);
         _rowArray = null;
         // Removing a row at or before the current index shifts the following rows down. The index
         // steps back so next() still returns the row that was after the current one.
         if (index <= _index) {
            --_index;
         }
      }
   }

   public void remove(int index, int count) {
      if (_rows != null) {
         // The start must name an existing row. An over-long count is clipped to the end of the
         // list, so remove(8, 5) on 10 rows removes rows 8 and 9.
         if (index > _rows.size()-1) {
            throw new NoSuchElementException();
         }
         if ( (index+count) > _rows.size() ) {
            count = _rows.size() - index;
         }
         _rows.subList(index, index+count).clear();
         _rowArray = null;
         // Only removals that start at or before the current index move it. If the current index
         // lies inside the removed range, it lands just before index. For example, with _index
         // 5, remove(3, 4) drops rows 3..6, count becomes 3 and _index becomes 2. With _index 9,
         // the same call moves it to 5.
         if (index <= _index) {
            if ( (index+count) > _index ) {
               count = _index - index + 1;
            }
            _index -= count;
         }
      }
   }

   /**
    * @return    orderBy       set to the orderBy the results are sorted by if relevant
    *
    */
   public Attribute[]  getOrderBy() { return _orderBy; }

   /**
    * Sets the orderBy for this Result. This should generally be the
    * same as the query or object list that was used to generate the result.
    *
    * @param       orderBy         The sort order, if not sorted this should be empty.
    *
    * @exception   InvalidArgument  The validation failed.
    */
   protected void setOrderBy(Attribute[] orderBy)
   throws InvalidArgument {
      // An empty array is rejected here, but a null argument is stored as an empty array. So an
      // unsorted result always ends up with a zero-length orderBy.
      if (orderBy != null) {
         if (orderBy.length == 0) {
            throw new InvalidArgument("Argument 'orderBy' is empty.");
         }
         for (int i = 0;  i < orderBy.length;  i++) {
            if (orderBy[i] == null) {
               StringBuffer sb = new StringBuffer();
               sb.append("orderBy[");
               sb.append(i);
               sb.append("] is null.");
               throw new InvalidArgument(sb.toString());
            }
         }
      }
      else {
         orderBy = new Attribute[0];
      }
      _orderBy = orderBy;
   }

   /**
    * Retrieve the AttributeCondition[] associated with the result
    * 
    * @return     AttributeCondition[] associated with the result
    */
   public AttributeCondition[] getAttributeConditions() {
      AttributeCondition[] attrConds = null;
      if (_attrConds != null) {
         // Returns a shallow copy so callers cannot replace elements of the stored array.
         attrConds = _attrConds.clone();
      }
      return attrConds;
   }

   /**
    * Sets the AttributeCondition[] associated with the result
    * 
    * @param attrConds    AttributeCondition[] to set.
    */
   public void setAttributeConditions(AttributeCondition[] attrConds) throws InvalidArgument {
      // Null clears the conditions. An empty array or a null element is rejected.
      if (attrConds != null) {
         if (attrConds.length == 0) {
            throw new InvalidArgument("Argument 'attrConds' is empty.");
         }
         for (int i = 0;  i < attrConds.length;  i++) {
            if (attrConds[i] == null) {
               StringBuffer sb = new StringBuffer();
               sb.append("attrConds[");
               sb.append(i);
               sb.append("] is null.");
               throw new InvalidArgument(sb.toString());
            }
         }
      }
      _attrConds = attrConds;
   }

   private AttributeExpression _authFilter;
   
   protected AttributeExpression getAuthorizationFilter() {
      return _authFilter;
   }
   
   protected void setAuthorizationFilter(AttributeExpression filter) throws InvalidArgument {
      _authFilter = filter;
   }
   
   public Type getTargetType() {
      return _targetType;
   }

   public void setTargetType(Type targetType)
   throws InvalidArgument {
      if (targetType == null) {
         throw new InvalidArgument("Argument 'targetType' is null.");
      }
      _targetType = targetType;
   }

   /**
    * Retrieve the startAfter. This variable controls
    * iterative lazy fetch of additional chunks of results.
    *
    * @return      startAfter
    */
   protected String[] getStartAfter() { return _startAfter; }


   /**
    * Sets the startAfter. This variable controls
    * iterative lazy fetch of additional chunks of results.
    *
    * @param       startAfter           New value of the <code>startAfter</code> string
    *
    * @exception   InvalidArgument       The validation failed.
    */
   protected void setStartAfter(String[] startAfter) throws InvalidArgument {
      _startAfter = startAfter;
   }


   /**
    * Sets the startAfter to the row. 
    *
    * @param row        The <code>Row</code> against which startAfter should be generated.
    *
    * @exception   InvalidArgument       The validation failed.
    */
   protected void setStartAfter(Row row) throws InvalidArgument {
      String[] startAfter = null;

      if (row != null) {
         String rowId = row.getId();
         if (Util.length(rowId) == 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("Argument 'row' has no id.");
            throw new InvalidArgument(sb.toString());
         }

         Attribute[] orderBy = getOrderBy();
         if (Util.length(orderBy) > 0) {

            WSAttributes rowAttrs = row.getAttributes();
            if (rowAttrs == null  ||  rowAttrs.size() == 0) {
               StringBuffer sb = new StringBuffer();
               sb.append("Argument 'row' ");
               sb.append("has no attributes.");
               throw new InvalidArgument(sb.toString());
            }
            if (rowAttrs.size() < orderBy.length) {
               StringBuffer sb = new StringBuffer();
               sb.append("Argument 'row' ");
               sb.append("has no attributes.");
               throw new InvalidArgument(sb.toString());
            }

            // The paging key holds one value per orderBy attribute, followed by the row id as the
            // last element. The id keeps the key unique when sort values repeat. For example,
            // orderBy {NAME} with a row named "bob" whose id is "42" gives {"bob", "42"}.
            startAfter = new String[orderBy.length + 1];

            for (int i = 0;  i < orderBy.length;  i++) {
               Attribute attr = orderBy[i];

               // Rows hold the value under EVENT_DATETIME. The inverse attribute only changes the
               // comparison direction, in OrderByComparator, so the key reads the plain attribute.
               if (Attribute.EVENT_DATETIME_INVERSE == attr) {
                  attr = Attribute.EVENT_DATETIME;
               }

               WSAttribute wsAttr = rowAttrs.get(attr);
               // ID and NAME may be absent from the summary attributes, so they fall back to the
               // row's own fields. Any other missing attribute leaves a null slot in the key.
               if (wsAttr == null && Attribute.ID == attr) {
                  wsAttr = new WSAttribute(attr, row.getId());
               }
               if (wsAttr == null && Attribute.NAME == attr) {
                  wsAttr = new WSAttribute(attr, row.getName());
               }
               if (wsAttr != null) {
                  startAfter[i] = wsAttr.getValueAsString();
               } else {
                  startAfter[i] = null;
               }
            }
         } else {
            // When the result has no sort order, the key is just the row id, for example {"42"}.
            startAfter = new String[1];
         }

         startAfter[startAfter.length - 1] = rowId;
      }

      // A null row stores a null key, which makes the next fetch start from the beginning.
      setStartAfter(startAfter);
   }


   /**
    * Sets the startAfter to a row in this result. 
    *
    * @param rowNumber        Index of row to be used.
    *
    * @exception   InvalidArgument       The validation failed.
    */
   public void setStartAfter(int rowNumber) throws InvalidArgument {
      // A bad index throws IndexOutOfBoundsException from the list before the null check is
      // reached.
      Row row = (Row)_rows.get(rowNumber);
      if (row != null) {
         setStartAfter(row);
      } else {
         StringBuffer sb = new StringBuffer();
         sb.append("The row at index ");
         sb.append(rowNumber);
         sb.append(" is null.");
         throw new InvalidArgument(sb.toString());
      }
   }


   /**
    * Retrieve the endBefore. This variable controls
    * iterative lazy fetch of additional chunks of results.
    *
    * Same as startAfter but for previous block instead of next block. 
    *
    * @return      endBefore
    */
   protected String[] getEndBefore() { return _endBefore; }


   /**
    * Sets the endBefore. This variable controls
    * iterative lazy fetch of additional chunks of results.
    *
    * Same as startAfter but for previous block instead of next block. 
    *
    * @param       endBefore           New value of the <code>endBefore</code> string
    *
    * @exception   InvalidArgument       The validation failed.
    */
   protected void setEndBefore(String[] endBefore) throws InvalidArgument {
      _endBefore = endBefore;
   }


   /**
    * Sets the endBefore to the row. 
    *
    * @param row        The <code>Row</code> against which endBefore should be generated.
    *
    * @exception   InvalidArgument       The validation failed.
    */
   protected void setEndBefore(Row row) throws InvalidArgument {
      String[] endBefore = null;

      if (row != null) {
         String rowId = row.getId();
         if (Util.length(rowId) == 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("Argument 'row' has no id.");
            throw new InvalidArgument(sb.toString());
         }

         Attribute[] orderBy = getOrderBy();
         if (Util.length(orderBy) > 0) {

            WSAttributes rowAttrs = row.getAttributes();
            if (rowAttrs == null  ||  rowAttrs.size() == 0) {
               StringBuffer sb = new StringBuffer();
               sb.append("Argument 'row' ");
               sb.append("has no attributes.");
               throw new InvalidArgument(sb.toString());
            }
            if (rowAttrs.size() < orderBy.length) {
               StringBuffer sb = new StringBuffer();
               sb.append("Argument 'row' ");
               sb.append("has no attributes.");
               throw new InvalidArgument(sb.toString());
            }

            // Built the same way as the startAfter key: orderBy values first, then the row id
            // last. It marks the row the previous block must end before.
            endBefore = new String[orderBy.length + 1];

            for (int i = 0;  i < orderBy.length;  i++) {
               Attribute attr = orderBy[i];

               // As in setStartAfter, the inverse datetime key reads the plain EVENT_DATETIME
               // value.
               if (Attribute.EVENT_DATETIME_INVERSE == attr) {
                  attr = Attribute.EVENT_DATETIME;
               }

               WSAttribute wsAttr = rowAttrs.get(attr);
               if (wsAttr == null && Attribute.ID == attr) {
                  wsAttr = new WSAttribute(attr, row.getId());
               }
               if (wsAttr == null && Attribute.NAME == attr) {
                  wsAttr = new WSAttribute(attr, row.getName());
               }
               if (wsAttr != null) {
                  endBefore[i] = wsAttr.getValueAsString();
               } else {
                  endBefore[i] = null;
               }
            }
         } else {
            // With no sort order the key is the row id alone.
            endBefore = new String[1];
         }

         endBefore[endBefore.length - 1] = rowId;
      }

      setEndBefore(endBefore);
   }


   /**
    * Sets the endBefore to a row in this result. 
    *
    * @param rowNumber        Index of row to be used.
    *
    * @exception   InvalidArgument       The validation failed.
    */
   public void setEndBefore(int rowNumber) throws InvalidArgument {
      Row row = (Row)_rows.get(rowNumber);
      if (row != null) {
         setEndBefore(row);
      } else {
         StringBuffer sb = new StringBuffer();
         sb.append("The row at index ");
         sb.append(rowNumber);
         sb.append(" is null.");
         throw new InvalidArgument(sb.toString());
      }
   }


   /**
    * Retrieve the blockSize. This variable controls
    * number of results to be retrieved in each data store fetch.
    *
    * @return      blockSize
    */
   public int getBlockSize() { return _blockSize; }

   /**
    * Sets the blockSize. This variable controls
    * number of results to be retrieved in each data store fetch.
    *
    * @param       blockSize           New value of the <code>blockSize</code>
    *
    * @exception   InvalidArgument       The validation failed.
    */
   public void setBlockSize(int blockSize) throws InvalidArgument {
      // Zero and negative sizes are rejected. A block size read from XML is stored without this
      // check.
      if (blockSize <= 0)
         throw new InvalidArgument("Block size must be greater than zero.");
      _blockSize = blockSize;
   }
   
   public int getUnfilteredMaxRows() {
      return _unfilteredMaxRows;
   }
   
   public void setUnfilteredMaxRows(int maxRows) {
      _unfilteredMaxRows = maxRows;
   }

   /**
    * Retrieve the total size of the data source
    *
    * May make a data store fetch to retrieve the size if not
    * previously retrieved.  There may be a delay for some
    * data sources.
    *
    * @return      size of data source
    */
   public int size() {
       return size(false);
   }

   /**
    * Retrieve the total size of the data source
    *
    * May make a data store fetch to retrieve the size if not
    * previously retrieved.  There may be a delay for some
    * data sources.
    *
    * @return      size of data source
    */
   public int size(boolean forceRead) {
       final String METHOD = "size";
       TRACE.entryMsg1(METHOD,"forceRead={0}",forceRead);

       TRACE.variable3(METHOD, "_buffered=", _buffered);

       if (this.isBuffered()) {
        TRACE.variable3(METHOD, "_size=", _size);
        TRACE.variable3(METHOD, "_sizeError=", _sizeError);

            // checks for errors and will not recompute.
            if (forceRead || (_size < 0 && !_sizeError)) {
                // Initialize to unknown.
                _size = -1;
                _size = getVirtualSize();
            }
       }
       else {
        TRACE.variable3(METHOD, "_rows=", _rows);
        
            _size = _rows == null ? 0 : _rows.size();
       }

       TRACE.exit2(METHOD, _size);
       return _size;
    }


    /**
     * Fetch the actual size of the to-be-buffered collection
     * from the data source.
     * Sets _sizeError if there is any problem, prevents retries.
     *
     * @return   the size of the virtual data source
     */
    protected int getVirtualSize() {
        final String METHOD = "getVirtualSize";
        TRACE.entry2(METHOD);

        try {
            // The error flag is cleared first so a forced read can recover after an earlier
            // failure. Any GarrefenException sets it again and leaves _size as it was when the
            // failure happened.
            _sizeError = false;


            //
            // Ask object loader to size the results.
            //
            ObjectLoader objectLoader = getObjectLoader();
            if (objectLoader != null) {
                _size = objectLoader.countObjects(this);
                TRACE.variable3(METHOD, "objectLoader returned _size=", _size);
            } else {
                _size = subclassGetVirtualSize();
                TRACE.variable3(METHOD, "subclass returned _size=", _size);
            }
            
            // A negative size is reported as an error only when no loader was involved. A negative
            // count from a loader is returned as is.
            if ((_size < 0)  && (objectLoader == null)) {
                String msg = "Null object loader reference.";
                throw new InternalError(msg);
            }
        } catch (GarrefenException ex) {
            TRACE.info2(METHOD, ex.toString());
            _sizeError = true;
        }

        TRACE.exit2(METHOD, _size);
        return _size;
    }


   /**
    * Indicates that the result need the whole object.
    *
    * @return      _needObject flag
    */
    boolean getNeedObject() { return _needObject; }


   /**
    * Modifies the <code>needObject</code> field.
    *
    * Value should be false by default, but only has an effect when
    * data access layer is retrieving the data for this object.
    *
    * If not set, only the summary attributes are fetched; reference objects
    * are not fetched.
    * 
    * When set wholly garrefenObject is fetched.
    *
    * @param needObject            The <code>needObject</code> flag.
    */
    void setNeedObject(boolean needObject) {
       _needObject = needObject;
    }


   /**
    * Indicates that the result need the lockinfo object.
    *
    * @return      _needLockInfo
    */
    boolean getNeedLockInfo() { return _needLockInfo; }


   /**
    * Modifies the <code>needLockInfo</code> field.
    *
    * Value should be false by default, but only has an effect when
    * data access layer is retrieving the data for this object.
    *
    * If not set, lockinfo is not returned from data access layer.
    * 
    * When set, lockinfo is fetched.
    *
    * @param needLockInfo            The <code>needLockInfo</code> flag.
    */
    void setNeedLockInfo(boolean needLockInfo) {
       _needLockInfo = needLockInfo;
    }


   /**
    * Indicates that the result need the summary attributes.
    *
    * @return      _needSummary flag
    */
    boolean getNeedSummary() { return _needSummary; }


   /**
    * Modifies the <code>needSummary</code> field.
    *
    * Value should be false by default, but only has an effect when
    * data access layer is retrieving the data for this object.
    *
    * If not set, the summary attributes are not returned from data access layer.
    *
    * If set, only the summary attributes are fetched; reference objects
    * are not fetched.
    *
    * @param needSummary            The <code>needSummary</code> flag.
    */
    void setNeedSummary(boolean needSummary) {
       _needSummary = needSummary;
    }


   /**
    * Hint to the ObjectLoader whether to fetch rows preceding the startAfter.
    */
   protected boolean getFetchPrevious() {
      return _fetchPrevious;
   }

   /**
    * Used by ObjectLoader to control fetch direction. 
    */
   protected void setFetchPrevious(boolean b)  throws InvalidArgument {
      _fetchPrevious = b;
   }


   /**
    * Get the ObjectLoader that should be used to retrieve additional
    * objects when scrolling.
    */
   protected ObjectLoader getObjectLoader() {
      return _objectLoader;
   }

   /**
    * Set the ObjectLoader that should be used to retrieve
    * additional objects when scrolling.
    */
   protected void setObjectLoader(ObjectLoader objectLoader) {
      _objectLoader = objectLoader;
   }


   /**
    * Accepts a data store reference; this class ignores it.
    */
   void setDataStore(Object dataStore) {
   }
   
   public void setSummaryReferencesResolved( boolean set ) {
      _summaryReferencesResolved = set;
   }
   
   public boolean getSummaryReferencesResolved() {
      return _summaryReferencesResolved ;
   }
   

   // --------------------------------------------------------
   //
   // Iterator methods
   //
   // --------------------------------------------------------



   /**
    * Returns true if the current buffer has more elements
    * after the current element.
    */
   protected boolean bufferHasNext() throws GarrefenException {
       // True while a row remains after the current index in this block only. No fetch happens
       // here.
       return _rows != null && (_index + 1) < _rows.size();
   }

   /**
    * Returns true if the current buffer has an element
    * at or before the current index.
    */
   protected boolean bufferHasPrevious() throws GarrefenException {
       // An index of -1 means the iteration is before the first row of the block, so there is
       // nothing to step back over.
       return _rows != null && _rows.size() > 0 && _index >= 0;
   }

   /**
    * Returns true if the iteration has more elements.
    *
    * If buffered and the current block is exhausted, the next block is fetched.
    */
   public boolean hasNext() throws GarrefenException {
      final String METHOD = "hasNext";
      TRACE.entry1(METHOD);

      /* If the current block is exhausted,
       * attempt to get the next block.
       */
      if (isBuffered() && !bufferHasNext()) {
         getNextBlock();
      }
      boolean hasNext = bufferHasNext();
      
      TRACE.exit1(METHOD, hasNext);
      return hasNext;
   }

   /**
    * Returns true if there are more previous elements.
    *
    * If buffered and the current block is exhausted, the previous block is fetched.
    */
   public boolean hasPrevious() throws GarrefenException {
      final String METHOD = "hasPrevious";
      TRACE.entry1(METHOD);
      
      /* If the current block is exhausted,
       * attempt to get the previous block.
       */
      if (isBuffered() && !bufferHasPrevious()) {
         getPreviousBlock();
      }
      boolean hasPrevious = bufferHasPrevious();
      
      TRACE.exit1(METHOD, hasPrevious);
      return hasPrevious;
   }

   /**
    * Returns the next element in the iteration.
    *
    * A subclass could override this to fetch the next set of rows if
    * it had one right now and false if it didn't.  After getting the
    * next set it would adjust it's private variables and then calls
    * super.get to get the next object
    *
    * @return      next object in the iterator
    *
    * @exception   NoSuchElementException  No more elements in iterator
    */
   public Row next()
   throws NoSuchElementException, GarrefenException {

      if (isBuffered() && !bufferHasNext()) {
         getNextBlock();
      }

      // The virtual index counts rows across blocks. It advances before the availability check, so
      // it also moves when NoSuchElementException follows.
      ++_virtualIndex;
      if (!bufferHasNext()) {
         throw new NoSuchElementException();
      }
      ++_index;
      return (Row) _rows.get(_index);
   }


   /**
    * Returns the previous element in the iteration.
    *
    * A subclass could override this to fetch the previous set of rows if
    * it had one right now and false if it didn't.  After getting the
    * previous set it would adjust it's private variables and then calls
    * super.Previous to get the previous object
    *
    * @return      previous object in the iterator
    *
    * @exception   NoSuchElementException  No more elements in iterator
    */
   public Row previous()
   throws NoSuchElementException, GarrefenException {

      // previous() fetches only when no row is at or before the index. The check runs before
      // decrementing, so _index never goes below -1.
      if (isBuffered() && !bufferHasPrevious()) {
         getPreviousBlock();
      }

      // Doesn't go below -1 because this is checked first before decrementing.
      if (!bufferHasPrevious()) {
         throw new NoSuchElementException();
      } else {
         --_virtualIndex;
      }

      /* We are remembering the current index on the next page
       * whereas the Java convention is to remember the next.
       * This causes nice 1-to-1 mapping between calls to next()
       * and calls to previous()
       */
      Row row = (Row) _rows.get(_index);
      --_index;
      return row;
   }


   /**
    * Fetches the first row from the iteration.
    *
    * @return      first row in the iterator
    *
    * @exception   NoSuchElementException  No elements in iterator
    */
   public Row first()
   throws NoSuchElementException, GarrefenException {

        // Clearing startAfter makes the loader fetch from the beginning of the data source rather
        // than after the last row seen.
        if (isBuffered()) {
            setStartAfter((String[])null);

            //Get first block.
            getNextBlock();
        }
 
       _virtualIndex = -1;
       _index = -1;
       return next();
   }

   /**
    * Fetches the last row from the iteration.
    *
    * @return      last row in the iterator
    *
    * @exception   NoSuchElementException  No elements in iterator
    */
   public Row last()
   throws NoSuchElementException, GarrefenException {

        // With startAfter cleared, the previous-block fetch starts from the end of the data
        // source.
        if (isBuffered()) {
            setStartAfter((String[])null);

            //Get last block.
            getPreviousBlock();
        }

        // previous() decrements both indexes before it returns. With 10 unbuffered rows,
        // _virtualIndex starts at 10 and _index at 9. previous() returns row 9 and leaves
        // _virtualIndex 9 and _index 8. With no rows, _index is 0 but bufferHasPrevious() is
        // false, so NoSuchElementException is thrown.
        _virtualIndex = size();
        _index = (_rows != null) ? (_rows.size() - 1) : 0;

        return previous();

   }


   /**
    * Gets a block.
    */
   private void getNextBlock() throws GarrefenException {
        final String METHOD = "getNextBlock";
        TRACE.entry2(METHOD);

        //
        // Ask object loader to get the next object block.
        //
        ObjectLoader objectLoader = getObjectLoader();
        // An ObjectLoader takes precedence over the subclass hook. Without either one producing a
        // block, an InternalError is thrown.
        if (objectLoader != null) {
            objectLoader.nextBlock(this);
        } else if (!subclassGetNextBlock()) {
            throw new InternalError("Null object loader reference.");
        }

        // Index within current block is just before start.
        _index = -1;
        _rowArray = null;
      
        TRACE.exit2(METHOD);
   }


   /**
    * Gets a block.
    */
   private void getPreviousBlock() throws GarrefenException {
        final String METHOD = "getPreviousBlock";
        TRACE.entry2(METHOD);

        //
        // Ask object loader to get the previous object block.
        //
        ObjectLoader objectLoader = getObjectLoader();
        if (objectLoader != null) {
            objectLoader.previousBlock(this);
        } else if (!subclassGetPreviousBlock()) {
            throw new InternalError("Null object loader reference.");
        }

        // Index within current block is at the last row.
        _index = _rows.size() - 1;
        _rowArray = null;
      
        TRACE.exit2(METHOD);
   }


   /** 
    * Get additional rows from the source.
    * 
    * Executed only when buffering paged data.
    *
    * Returns <code>true</code> if there were more objects to fetch,
    *         <code>false</code> if there are no more fetches.
    *
    *  Populates this result.  Starts with existing state control data,
    * <code>startAfter and blocksize</code>, calculates/persists 
    * state control data for the next fetch.
    */
   protected boolean subclassGetNextBlock()
   throws GarrefenException {
      return false;
   }

   /** 
    * Get additional rows from the source.
    * 
    * Executed only when buffering paged data.
    *
    * Returns <code>true</code> if there were more objects to fetch,
    *         <code>false</code> if there are no more fetches.
    *
    *  Populates this result.  Starts with existing state control data,
    * <code>startAfter and blocksize</code>, calculates/persists 
    * state control data for the next fetch.
    */
   protected boolean subclassGetPreviousBlock()
   throws GarrefenException {
      return false;
   }

   /** 
    * Actually fetch the total size of the to-be-buffered collection
    * from the data source.  Called to set _size.
    *
    * @return   size of the virtual data source, -1 if error
    */
   protected int subclassGetVirtualSize()
   throws GarrefenException {
      return -1;
   }
   
  
   /**
    * Sets the iteration to the specified position.
    *
    * Only seek to locations that have <code>Rows</code>.
    *
    * @param       index           New position of the iteration
    *
    * @exception   NoSuchElementException  Attempt to seek to invalid position
    */
   public void seek(int index) throws NoSuchElementException {
      // Position 0 is accepted even when there are no rows. After seek(i), previous() returns row
      // i and next() returns row i + 1.
      if (index != 0  &&  (index < 0 ||  _rows == null || index >= _rows.size()) ) {
         throw new NoSuchElementException();
      }
      _index = index;
   }


   /**
    * Resets row iterator.  A call to next() would return the first row.
    */
   public void resetIteration() {
      _index = -1;
      _virtualIndex = -1;

       // Reset remote fetching to the beginning ...
      if (isBuffered()) {
            try {
                setStartAfter((String[])null);
                getNextBlock();
            } catch (Throwable e) {
                ; // do nothing
            }
        }
   }


   /**
    * Returns the index of the current element in the iteration.
    *
    * @return      Index of current element in iteration
    */
   public int getIndex() {
      // When buffered, _index is only a position within the current block, so the cumulative index
      // is reported instead.
      return this.isBuffered() ? _virtualIndex : _index;
   }


   /**
    * Sorts the rows in ascending order.
    *
    *
    * @exception UnsupportedOperationException  This result is buffered.
    * @exception InternalError                  Unexpected exception from called sub-method.
    */
   public void sort()
   throws InternalError {
      // Buffered results hold only one block, so they cannot be sorted in place.
      if (this.isBuffered()) {
         // Skipping this case for now.  Need to fetch entire result for this.
         String msg = "Cannot sort a buffered result.";
         throw new UnsupportedOperationException(msg);
      }
      // An explicit sort order wins; without one, rows are sorted by name.
      if ( (_orderBy != null) && (_orderBy.length > 0) ) {
         try {
            sort(_orderBy);
         } catch (InvalidArgument ex) {
            // Should not happen.
            throw new InternalError(ex);
         }
      } else if (_rows != null) {
         Collections.sort(_rows, new RowComparator());
      }
   }

   /**
    * Implements a Comparator for two Row objects.  
    * Useful for sorting the _rows. 
    */
   public static class RowComparator implements Comparator, Serializable {
        
      public int compare(Object o1, Object o2) {
         String key1 = (o1 == null) ? null : ((Row)o1).getName();
         String key2 = (o2 == null) ? null : ((Row)o2).getName();
        
         // Names compare case-insensitively, and null names (or null rows) sort first.
         if (key1 != null && key2 != null) {
              return key1.compareToIgnoreCase(key2);
         } else if (key1 == null && key2 == null) {
              return 0;
         }
         else if (key1 == null) {
              return -1;
         } else {
              return 1;
         }
      }

      public boolean equals (Object obj) {
         if (obj instanceof RowComparator) 
            return true;
         else  
            return false;
      }
   }


    /**
     * Sorts the rows based on the attribute array.
     *
     *
     * @exception InvalidArgument                Null orderBy.
     * @exception UnsupportedOperationException  This result is buffered.
     */
   public void sort(Attribute[] orderBy)
   throws InvalidArgument {
      if (orderBy == null) {
         throw new InvalidArgument("Null orderBy.");
      }

      if (this.isBuffered()) {
         // Skipping this case for now.  Need to fetch entire result for this.
         String msg = "Cannot sort a buffered result.";
         throw new UnsupportedOperationException(msg);
      }

      if (_rows != null  &&  _rows.size() > 0)
         Collections.sort(_rows, new OrderByComparator(orderBy));
   }

   /**
    * Interface to let user's merge duplicates between new result set
    * and existing result set. Be sure to use the same key names in both
    * so you can do a remove.
    *
    * Usage: to override default behavior of the dupsMap which is only use the first row.
    */
   public interface RowMerger {

      public Row merge(Row existing, Row incoming) throws GarrefenException;
   }

   /**
    * Implements a Comparator for two Row objects.  The orderBy attribute 
    * array indicates which attributes to use to sort the rows.
    */
   public static class OrderByComparator implements Comparator {
        
      private Attribute[] orderBy;
     
      public OrderByComparator(Attribute[] orderBy) {
         this.orderBy = orderBy;
      }

      Attribute[] getOrderBy() {
         return this.orderBy;
      }
     
      public int compare(Object o1, Object o2) {
         int comparisonResult = 0;
         
         // Keys are compared in orderBy order, and a later key decides only when all earlier keys
         // are equal. An operand may be a Row or a String[] paging key. A String[] key is read by
         // position, so a startAfter array can be compared against rows.
         for (int i=0; comparisonResult == 0 && i<orderBy.length; ++i) {
            Attribute objKey = (orderBy[i] == Attribute.EVENT_DATETIME_INVERSE) ? Attribute.EVENT_DATETIME : orderBy[i];
          
            String key1 = null;
            if (o1 instanceof Row) {
               key1 = ((Row)o1).getAttribute(objKey);
            } else if (o1 instanceof String[]) {
               key1 = ((String[])o1)[i];
            } 
          
            String key2 = null;
            if (o2 instanceof Row) {
               key2 = ((Row)o2).getAttribute(objKey);
            } else if (o2 instanceof String[]) {
               key2 = ((String[])o2)[i];
            }
              
            // Strings are compared with the default-locale Collator rather than String.compareTo.
            // A null key sorts before any value.
            if (key1 != null && key2 != null) {
               // Create a collator to determine how to do the comparison
               Collator col = Collator.getInstance();

               comparisonResult = col.compare(key1,key2);
            } else if (key1 == null && key2 == null) {
               comparisonResult = 0;
            } else if (key1 == null) {
               comparisonResult = -1;
            } else {
               comparisonResult = 1;
            }

            // Descending attributes negate the result. This also moves null keys to the end for
            // those attributes.
            if (orderBy[i] == Attribute.EVENT_DATETIME_INVERSE || orderBy[i] == Attribute.XML_SIZE) {
               comparisonResult = -comparisonResult;
            }

         }
         return comparisonResult;
      }
     
      public boolean equals (Object obj) {
         boolean bEqual = true;
          
         if (obj instanceof OrderByComparator) {
            Attribute[] objOrderBy = ((OrderByComparator)obj).getOrderBy();
            if (objOrderBy.length == orderBy.length) {
               for (int i=0; i<orderBy.length; ++i) {
                  if (objOrderBy[i] != orderBy[i]) bEqual = false;
               }
            } else {
               bEqual = false;
            }
         } else {
            bEqual = false;
         }

         return bEqual;
      }
   }


   /**
    * Returns the current Rows as an array. The array is cached
    * until the rows change.
    *
    * @return      the Rows, <code>null</code> if no Rows
    *
    */
   public Row[] getRows() {
      // The array is rebuilt only after a change nulls it. Every mutator in this class that
      // changes the list clears it.
      if (_rowArray == null && _rows != null) {
            int size = _rows.size();
            _rowArray = new Row[size];
            for (int i = 0;  i < size;  i++) {
            _rowArray[i] = (Row)_rows.get(i);
            }
      }
      return _rowArray;
   }


   /**
    * This provides access to the underlying Rows.  
    * WARNING:  This is a privileged information
    * and must be protected:  For instance, a WSObject cannot be 
    * produced from its reference Row without checking for permission.
    *
    * @return      the <code>Rows</code>, <code>null</code> if no result
    */
   List getCurrentRowList() {
      // The caller may change the list through this reference, so the cached array is dropped in
      // advance.
      _rowArray = null;
      return _rows;
   }


   /**
    * Returns the number of rows in the current buffer.
    *
    * @return    size of buffer
    */
   protected int getCurrentSize() { return _rows == null ? 0 : _rows.size(); }


   /**
    * @return  current number of objects in the collection
    *
    */
   public int getRowCount() {
      return _rows != null  ? _rows.size() : 0;
   }

   /**
    * Returns the Row from the Result at index. This is not
    * related to the interator.
    *
    * @param index
    * @return    Row at the specified index.
    */
   public Row get(int index) {
      Row row = null;
      if (_rowArray == null )
         getRows();
      // An index past the end returns null rather than throwing.
      if (_rowArray != null && index < _rowArray.length)
         row = _rowArray[index];
      return row;
   }


   /**
    * Returns the object of the Row at index, or null.
    * 
    * @param index
    * @return    PersistentObject of the Row at the specified index.
    */
   public PersistentObject getObject(int index) {
      PersistentObject obj = null;
      Row row = get(index);
      if (row != null) {
         obj = row.getObject();
      }
      return obj;
   }
   
   public String getName(int index) {
      String name = null;
      Row row = get(index);
      if (row != null) {
         name = row.getName();   
      }
      return name;
   }

   public String getDisplayName(int index) {
      String name = null;
      Row row = get(index);
      if (row != null) {
         name = row.getDisplayName();   
      }
      return name;
   }
   
   public String getDisplayableName(int index) {
       String name = null;
       Row row = get(index);
       if (row != null) {
           name = row.getDisplayName();
           if (name == null) {
               name = row.getName();
           }
       }
       return name;
    }
   
   public String getId(int index) {
      String id = null;
      Row row = get(index);
      if (row != null) {
         id = row.getId();   
      }
      return id;
   }
      
 

   public String toXml(){
       StringBuffer b = new StringBuffer();
       toXml(b, 0);
       return b.toString();
   }

   public void toXml(StringBuffer b) {
      toXml(b, 0);
   }


   public void toXml(StringBuffer b, int indent) {
      final String METHOD = "toXml(StringBuffer)";
      TRACE.entry2(METHOD);

      int bufLen = b.length();

      // Only state needed to resume is written. The authorization filter, loader, fetch direction
      // and unfiltered row limit are not persisted.
      XmlUtil.addOpenStartTag(b, indent, ELEMENT);
      XmlUtil.addAttribute(b, ATT_TARGET_TYPE, _targetType);
      XmlUtil.addAttribute(b, ATT_INDEX, _index);

		// Buffering fields
       if (_buffered) {
        XmlUtil.addAttribute(b, ATT_BUFFERED, _buffered);
        // The virtual index and size are omitted while unknown (-1). parseXml reads them back with
        // -1 as the default, so the round trip keeps them unknown.
        if (_virtualIndex >= 0) {
            XmlUtil.addAttribute(b, ATT_VIRTUAL_INDEX, _virtualIndex);
        }
        if (_size >= 0) {
             XmlUtil.addAttribute(b, ATT_VIRTUAL_SIZE, _size);
        }
        if (_sizeError) {
            XmlUtil.addAttribute(b, ATT_SIZE_ERROR, _sizeError);
        }
       }

       // Only include fetch criteria if it already existed.
       if (_orderBy != null) {
          String pszOrderBy = Util.arrayToString(_orderBy);
          XmlUtil.addAttribute(b, ATT_ORDER_BY, pszOrderBy);
       }
       if (_startAfter != null) {
          String pszStartAfter = Util.arrayToString(_startAfter);
          XmlUtil.addAttribute(b, ATT_START_AFTER, pszStartAfter);
       }
       if (_endBefore != null) {
          String pszEndBefore = Util.arrayToString(_endBefore);
          XmlUtil.addAttribute(b, ATT_END_BEFORE, pszEndBefore);
       }
       XmlUtil.addAttribute(b, ATT_BLOCK_SIZE, _blockSize);

       
       // Default is false but be safe here.
       XmlUtil.addAttribute(b, ATT_NEED_OBJECT, _needObject);
       XmlUtil.addAttribute(b, ATT_NEED_LOCKINFO, _needLockInfo);
       XmlUtil.addAttribute(b, ATT_NEED_SUMMARY, _needSummary);
       
       XmlUtil.closeStartTag(b);

       if (_attrConds != null) {
           for (int i = 0;  i < _attrConds.length;  i++) {
               AttributeCondition ac = _attrConds[i];
               ac.toXml(b, indent + 2);
           }
       }

       if (_rows != null) {
           for (int i = 0; i < _rows.size(); i++) {
                Row r = (Row)_rows.get(i);
                r.toXml(b, indent + 2);
           }
       }
       XmlUtil.addEndTag(b, indent, ELEMENT);

       if (TRACE.level4(METHOD)) {
           TRACE.info(0, METHOD, "appended xml="
                        + b.substring(bufLen));
       }
       TRACE.exit2(METHOD);
   }


   /**
    * Parse an XML string and populate the current object.
    *
    * @param xml      XML string representing the current object.
    *
    * @exception   GarrefenException   Thrown from Exceptions in subclasses. Do not catch.
    */
   private void parseXml(String xml)
   throws GarrefenException {

       if (xml != null) {
           Element de = null;
           try {
               XmlUtil xu = XmlUtil.getDefault();
               // Any parse or population failure, including a GarrefenException, is rewrapped in a
               // new GarrefenException.
               Document d = xu.parseString(xml);
               de = d.getDocumentElement();
               parseXml(de);
           } catch (Exception e) {
               throw new GarrefenException(e);
           }
       }
   }


   private void parseXml(Element e)
   throws GarrefenException {
      final String METHOD = "parseXml(Element)";
      Attribute attr;

      TRACE.entry2(METHOD);
      if (e != null) {
         String pszTargetType = XmlUtil.getAttribute(e, ATT_TARGET_TYPE);
         _targetType = Type.findType(pszTargetType);

         // The index and block size have no defaults here; see XmlUtil.getIntAttribute for what an
         // absent attribute yields.
         _index                = XmlUtil.getIntAttribute(e, ATT_INDEX);
         _blockSize            = XmlUtil.getIntAttribute(e, ATT_BLOCK_SIZE);
         _virtualIndex         = XmlUtil.getIntAttribute(e, ATT_VIRTUAL_INDEX, -1);
         _size                 = XmlUtil.getIntAttribute(e, ATT_VIRTUAL_SIZE, -1);
         _sizeError            = XmlUtil.getBooleanAttribute(e, ATT_SIZE_ERROR);
         _buffered             = XmlUtil.getBooleanAttribute(e, ATT_BUFFERED);
         _needObject           = XmlUtil.getBooleanAttribute(e, ATT_NEED_OBJECT);
         _needLockInfo         = XmlUtil.getBooleanAttribute(e, ATT_NEED_LOCKINFO);
         _needSummary          = XmlUtil.getBooleanAttribute(e, ATT_NEED_SUMMARY);

         String pszOrderBy = XmlUtil.getAttribute(e, ATT_ORDER_BY);
         String[] tempOrderBy = Util.stringToArray(pszOrderBy);
         // Absent or empty orderBy text leaves _orderBy as it was, instead of setting an empty
         // array.
         if (tempOrderBy != null  &&  tempOrderBy.length > 0) {
            _orderBy = new Attribute[tempOrderBy.length];
            for (int i = 0;  i < tempOrderBy.length;  i++) {
                String attrName = tempOrderBy[i];
                attr = Attribute.findAttribute(attrName);
                _orderBy[i] = attr;
                TRACE.info4(METHOD, "orderBy[" + i + "]=" + attr);
            }
         }
       TRACE.variable3(METHOD, "_orderBy=", _orderBy);

         String pszStartAfter = XmlUtil.getAttribute(e, ATT_START_AFTER);
         _startAfter = Util.stringToArray(pszStartAfter);
       TRACE.variable3(METHOD, "_startAfter=", _startAfter);

         String pszEndBefore = XmlUtil.getAttribute(e, ATT_END_BEFORE);
         _endBefore = Util.stringToArray(pszEndBefore);
       TRACE.variable3(METHOD, "_endBefore=", _endBefore);

         NodeList nodes = e.getElementsByTagName("AttributeCondition");
         int len = nodes.getLength();
         List list = null;
         for (int i = 0;  i < len;  i++) {
             Element ace = (Element)nodes.item(i);
             AttributeCondition ac = new AttributeCondition(ace);
             if (list == null) {
                 list = new ArrayList();
             }
             list.add(ac);
         }
         if (list != null  &&  list.size() > 0) {
             _attrConds = new AttributeCondition[list.size()];
             list.toArray(_attrConds);
         }
         TRACE.variable3(METHOD, "_attrConds=", _attrConds);

         // Existing rows are discarded so the parsed rows replace them rather than being appended.
         if (_rows == null) {
             _rows = new ArrayList();
         } else {
             _rows.clear();
         }
         _rowArray = null;
         nodes = e.getElementsByTagName(Row.EL_ROW);
         len = nodes.getLength();
         for (int i = 0;  i < len;  i++) {
             Element re = (Element)nodes.item(i);
             Row os = new Row(re);
             _rows.add(os);
         }
      }
      TRACE.exit2(METHOD);
   }

   // ---------------------------------------
   //
   // Contained classes
   //
   // ---------------------------------------

   public static class Row {
      Type _type;
      String _id;
      String _name;
      String _displayName;
      LockInfo _lock;
      WSAttributes _attributes;
      PersistentObject _po;
      public static final String EL_ROW = "Row";
      public static final String EL_OBJECT = "Object";

      
      protected Row() {
      }

      
      protected Row(Element e) throws GarrefenException {
         parseXml(e);
      }

      /**
       * A null object gives a row with every field null.
       */
      public Row(PersistentObject po) {
         if ( po != null ) {
            _po = po;
            _type = po.getType();
            _id = po.getId();
            _name = po.getName();
            _displayName = po.getDisplayName();
            _lock = po.getLockInfo();
            _attributes = po.getSummaryAttributes();        
         }
      }

      public Row(LockInfo lockInfo) {
         _lock = lockInfo;
      }

       /**
        * The display name comes from the object when one is given; otherwise it comes from the
        * DISPLAY_NAME attribute, if present.
        */
       public Row(Type type, String name, String id, PersistentObject po, LockInfo lockInfo, WSAttributes attributes) {
          _type = type;
          _name = name;
          if (po != null) { 
             _displayName = po.getDisplayName();
          } else if (attributes != null) {
             WSAttribute wa = attributes.get(Attribute.DISPLAY_NAME);
             if (wa != null) {
                _displayName = wa.getValueAsString();
             }
          }
          _id = id;
          _po = po;
          _lock = lockInfo;
          _attributes = attributes;
       }

       public Row(Type type, String name, String id, WSAttributes attributes) {
          _type = type;
          _name = name;
          if (attributes != null) {
             WSAttribute wa = attributes.get(Attribute.DISPLAY_NAME);
             if (wa != null) {
                _displayName = wa.getValueAsString();
             }
          }
          _id = id;
          _attributes = attributes;
       }
       
       public Row(Type type, String name, String displayName, String id, WSAttributes attributes) {
           _type = type;
           _name = name;
           _displayName = displayName;
           // A DISPLAY_NAME attribute, when present, overrides the displayName argument.
           if (attributes != null) {
              WSAttribute wa = attributes.get(Attribute.DISPLAY_NAME);
              if (wa != null) {
                 _displayName = wa.getValueAsString();
              }
           }
           _id = id;
           _attributes = attributes;
        }
       
       
       public Row(ObjectRef or) {  
          if ( or != null ) {
             _type = or.getType();
             _name = or.getName();
             _displayName = or.getDisplayName();
             _id = or.getId();
          }
       }

       /**
        * The index argument is not stored. Unlike Row(PersistentObject), this constructor keeps
        * the queryable attributes rather than the summary attributes, and it has no null check.
        */
       public Row(int index, PersistentObject po) {
          _type = po.getType();
          _id = po.getId();
          _name = po.getName();
          _displayName = po.getDisplayName();
          _lock = po.getLockInfo();
          _attributes = po.getQueryableAttributes();
          _po = po;
       }

       public Row(int index, LockInfo lockInfo) {
          _lock = lockInfo;
       }

       public Row(int index, Type type, String name, String id, WSAttributes attributes) {
          _type = type;
          _name = name;
          _id = id;
          _attributes = attributes;
       }

       public Row(int index, ObjectRef or) {  
          _type = or.getType();
          _name = or.getName();
          _displayName = or.getDisplayName();
          _id = or.getId();
       }

       /**
        * Create a new Row object that contains clones of the
        * the attributes in this row.
        * @return  a new Row object that contains the obj,type,id,name,lock and cloned attributes.
        */
       public Row cloneRow(){
           Row row = new Row();
           row.setObject(getObject());
           row.setType(getType());
           row.setId(getId());
           row.setName(getName());
           row.setDisplayName(getDisplayName());
           row.setLockInfo(getLockInfo());
           // The attributes get new WSAttribute holders, while the persistent object and lock info
           // are shared with the original row.
           WSAttributes rattrs = getAttributes();
           if(rattrs != null){
               WSAttribute[] attrs = rattrs.getAll();
               WSAttributes rattrsclone = new WSAttributes();
               for(int i=0;i<attrs.length;i++){
                   rattrsclone.put(new WSAttribute(attrs[i].getName(), attrs[i].getValue()));
               }
               row.setAttributes(rattrsclone);
           }
           return row;
       }
       
       public String toString() {
          return _type + ":" + getNameOrId();
       }
       
       /**
        * Returns the PersistentObject's type.
        *
        * @return      Type
        *
        * @see         #getType()
        */
       public Type getType() { return _type; }
       
       protected void setType(Type type) { _type = type; }

       public String getNameOrId() {
          return _name != null ? _name : _id;
       }

       public String getIdOrName() {
          return _id != null ? _id : _name;
       }

       public String getId() { return _id; }
       
       protected void setId(String s) {
           // An empty string is stored as null so callers test only for null.
           if ( s != null && s.length() == 0 ) s = null;
           _id = s;
       }
       
       public String getName() { return _name; }
       
       protected void setName(String s) {
           if ( s != null && s.length() == 0 ) s = null;
           _name = s;
       }
       
       public String getDisplayName() { return _displayName; }
       
       public String getDisplayableName() { return _displayName == null ? _name : _displayName; }
       
       protected void setDisplayName(String s) {
          if ( s != null && s.length() == 0 ) s = null;
          _displayName = s;
       }
       
       public LockInfo getLockInfo() { return _lock; }
       
       public String getLockedBy() { return (_lock != null) ? _lock.getLockedBy() : null; }

       protected void setLockInfo(LockInfo li) { _lock = li; }

       public WSAttributes getSummaryAttributes() { return getAttributes(); }

       void setSummaryAttributes(WSAttributes attributes) { setAttributes(attributes); }

       /** 
        * The WSAttributes for the row. 
        * 
        * @return  the summary attributes that are cached for this Row.
        */    
       public WSAttributes getAttributes() { return _attributes; }
       
       protected void setAttributes(WSAttributes attributes) { 
          _attributes = attributes;
       }
       
       public PersistentObject getObject() { return _po; }
       
       protected void setObject(PersistentObject po) { _po = po; }
       
       public void clearObject() { _po = null; }
       
       public String getAttribute(Attribute attr) {
          return getAttribute(attr.getName());
       }
       
       public WSAttribute getWSAttribute(String name) {
          WSAttribute value = null;
           if ( name.equalsIgnoreCase(Attribute.NAME.getName()) ) {
               value = new WSAttribute(Attribute.NAME, getName()); 
           }
           else if ( name.equalsIgnoreCase(Attribute.ID.getName()) ) {
              value = new WSAttribute(Attribute.ID, getId());
           }
           else if ( _attributes != null ) {
               value = _attributes.get(name);            
           } 
          return value;
       }
       
       public String getAttribute(String name) {
          String value = null;
          // NAME and ID are matched case-insensitively and read from the row's own fields, not
          // from the attributes.
          if ( name.equalsIgnoreCase(Attribute.NAME.getName()) ) {
              value = getName(); 
          }
          else if ( name.equalsIgnoreCase(Attribute.ID.getName()) ) {
             value = getId();
          }
          else if ( _attributes != null ) {
             WSAttribute attr = _attributes.get(name);
             if ( attr != null ) {
                value = attr.getValueAsString();
             }   
             else if ( _po != null ) {
                attr = _po.getAttributeValues(name);
                  if ( attr != null ) {
                     value = attr.getValueAsString();
                }   
             }
          }
          return value;
       }
       
       public Object[] getAttributeValues(Attribute attr) {
          return getAttributeValues(attr.getName());
       }
       
       public Object[] getAttributeValues(String name) {
          Object[] values = null;
          if ( _attributes != null ) {
             WSAttribute attr = _attributes.get(name);
             if ( attr != null ) {
                values = attr.getAll();
             }   
          }
          return values;
       }

       public String[] getAttributeValuesAsStrings(Attribute attr) {
          return getAttributeValuesAsStrings(attr.getName());
       }

       public String[] getAttributeValuesAsStrings(String name) {
          String[] strvals = null;
          Object[] vals = getAttributeValues(name);
          if ( vals != null && vals.length > 0 ) {
             strvals = new String[vals.length];
             for (int i = 0; i < vals.length; i++) {
                strvals[i] = vals[i].toString();
             }
          }
          return strvals;
       }
       
       public void toXml(StringBuffer b) {
          toXml(b, 0);
       }

       public void toXml(StringBuffer b, int indent) {
          XmlUtil.addOpenStartTag(b, indent, EL_ROW);
          XmlUtil.addAttribute(b, "id", _id);
          XmlUtil.addAttribute(b, "name", _name);
          XmlUtil.addAttribute(b, "displayName", _displayName);
          if (_type != null) {
              XmlUtil.addAttribute(b, "type", _type.getName());
          }
          if (_lock != null) {
              XmlUtil.addAttribute(b, "lock", _lock.toString());
          }
          // A row with neither attributes nor an object is written as a self-closing element.
          if ( _attributes == null && _po == null ) {
             XmlUtil.closeStartTagAndEndElement(b);
          } else {
             XmlUtil.closeStartTag(b);
             if ( _attributes != null ) {
                _attributes.toXml(b, indent + 2, "Attributes");            
             }
             if ( _po != null ) {
                XmlUtil.addStartTag(b, indent + 2, EL_OBJECT, true);
                _po.toXml(b, indent + 4);
                XmlUtil.addEndTag(b, indent + 2, EL_OBJECT);
             }
             XmlUtil.addEndTag(b, indent, EL_ROW);
          } 
       }

       private void parseXml(Element e)
       throws GarrefenException {
          
          if (e != null) {
             String typeName = XmlUtil.getAttribute(e, "type");
             _type = Type.findType(typeName);
             _id = XmlUtil.getAttribute(e, "id");
             _name = XmlUtil.getAttribute(e, "name");
             _displayName = XmlUtil.getAttribute(e, "displayName");

             String lockString = XmlUtil.getAttribute(e, "lock");
             if (lockString != null) {
                 _lock = new LockInfo(lockString);
             }
                
             Element elAttrs = XmlUtil.findElement(e, "Attributes");
             if ( elAttrs != null ) {
                _attributes = new WSAttributes(elAttrs);
             }
             
             Element obj = XmlUtil.findElement(e, EL_OBJECT);
             if ( obj != null ) {
               // The object element wraps the persistent object's XML as its first child element.
               Element child = XmlUtil.getChildElement(obj);
                  if ( child != null ) {
                  _po = PersistentObject.create(child);
               }
             }
             
          }
       }

   }

   /**
    * Builds a buffered result with a sort order, paging keys and status fields. It then checks
    * that writing it to XML, parsing it back and writing it again produces identical text.
    */
   public static void main(String[] args) 
   throws Exception {
      final String METHOD = "main";

      TRACE.exit1(METHOD);
      RepositoryResult q = new RepositoryResult();

      // Populate the result
      Row row1 = new Row();
      row1.setType(Type.TEST_ITEM);
      row1.setName("row1");
      q.add(row1);

      Row row2 = new Row();
      row2.setType(Type.TEST_ITEM);
      row2.setName("row2");

      WSAttribute attr1 = new WSAttribute("attr1", "value1a");
      attr1.add("value1b");
      WSAttributes attrs = new WSAttributes(attr1);
      WSAttribute attr2 = new WSAttribute("attr2", "value2a");
      attr2.add("value2b");
      row2.setSummaryAttributes(attrs);
      q.add(row2);

      q.setOrderBy(new Attribute[]{Attribute.SITUATION, Attribute.USERID, Attribute.RESOURCE, Attribute.ACCOUNT_ID});
      q.setEndBefore(new String[]{"CONFIRMED", "alpha", "recon18", "alpha"});
      q.setStartAfter(new String[]{"CONFIRMED", "zebulon", "recon18", "zebulon"});
      q.setBlockSize(27);
      q.setNeedObject(true);
      q.setNeedLockInfo(true);
      q.setNeedSummary(true);
      q.setBuffered(true);

      // Set status block
      q._sizeError = true;
      q._size = 54321;
      q._virtualIndex = 12345;

      // Test round trip
      String qXml = q.toXml();
      TRACE.info3(METHOD, "qXml=" + qXml);
      RepositoryResult q2 = new RepositoryResult(qXml);
      String q2Xml = q2.toXml();
      TRACE.info3(METHOD, "q2Xml=" + q2Xml);
      if (!qXml.equals(q2Xml)) {
         String msg = "XML roundtrip failed: ";
         Util.println("qXml=" + qXml);
         Util.println("q2Xml=" + q2Xml);
         throw new Exception(msg);
      }
      TRACE.exit1(METHOD);
   }


}
