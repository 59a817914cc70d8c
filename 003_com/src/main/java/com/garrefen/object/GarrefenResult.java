package com.garrefen.object;

import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A result group that can be saved as XML: an ordered list of ResultItems, which may hold nested
 * GarrefenResults, plus an optional name, title and asynchronous info. The item list stays null
 * until the first item is added, and removeResult sets it back to null once it empties, so code
 * that reads the list must handle null.
 */
public class GarrefenResult extends AbstractXmlObject {

    public static final String code_id = "$Id: GarrefenResult.java,v 1.15 2009/01/20 22:56:18 builduser Exp $";

    /**
     * The name of the element in the XML
     */
    public static final String ELEMENT = "GarrefenResult";

    /**
     * Standard result item types
     */
    public static final String ITEM_TYPE = "result";

    /**
     * Special result item indicating the current provisioning status 
     */
    public static final String PROVISION_STATUS = "ProvisionStatus";

    /**
     * Ordered list of result items 
     */
    ArrayList<ResultItem> _results;

    /**
     * Display name for result group
     */
    String _name;

    /**
     * Value to use as the title on the result page for this
     * group.  May be a formatted message.
     */
    Message _title;
    
    /**
     * Information about an asynchronous operation.
     */
    GenericObject _asynchInfo;

    /**
     * Mark a result as asynchronous
     */
    boolean _asynch;
    
    /** The name of the name attribute in the XML */
    private static final String ATT_NAME = "name";

    /** The name of the title element in the XML */
    private static final String EL_TITLE = "Title";

    /** The name of the asynch info element (Object) in the XML */
    private static final String EL_ASYNCH = "Object";

    //////////////////////////////////////////////////////////////////////
    //
    // Lifecycle
    //
    //////////////////////////////////////////////////////////////////////

    public GarrefenResult() {
    }

    public GarrefenResult(String xml) throws GarrefenException {
        parseXml(xml);
    }

    public GarrefenResult(Element e) throws GarrefenException {
        parseXml(e);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // AbstractXmlObject Methods
    //
    //////////////////////////////////////////////////////////////////////

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }
    
    public Message getTitle() {
        return _title; 
    }
    
    public void setTitle(Message msg) {
        _title = msg; 
    }
    
    /**
     * Returns true if the operation is asynchronous that is, the Garrefen
     * operation has completed but associated provisioning is not yet complete.
     * This can be explicitly set using {@link #setAsynchronous(boolean)}.
     * 
     * <p>
     * The GarrefenResult can implicitly detect that an operation is asynchronous
     * if it has asynchronous information or if it contains a
     * ProvisionStatus result item.
     * </p>
     * 
     * @return true if the operation is asynchronous; otherwise false.
     */
    public boolean isAsynchronous() {
        // Any one of these three sources makes the result asynchronous. An explicit
        // setAsynchronous(false) does not override the other two.
        boolean status = _asynch || _asynchInfo != null || getResultByName(PROVISION_STATUS) != null;

        return status;
    }

    /**
     * Gets the asynchronous information associated with the operation.
     * @return The asynchronous information object; null is the operation is not
     *         asynchronous.
     */
    public GenericObject getAsynchInfo() {
        return _asynchInfo;
    }
    
    /**
     * Gets the asynchronous information associated with the operation.  Descend
     * the nested results to find the asynchronous information.
     * @return The asynchronous information object; null is the operation is not
     *         asynchronous.
     */
    public GenericObject findAsynchInfo() {
        if (getAsynchInfo() != null) {
            return getAsynchInfo(); 
        }
        
        GenericObject resultValue = null; 

        // Need to search through my list of nested results to find asynch 
        // information
        ArrayList results = getResults();
        if (results != null) {
            for (int i = 0; i < results.size(); i++) {
                ResultItem item = (ResultItem) results.get(i);
                Object value = item.getValue();
                // A ResourceResult is unwrapped so that a result nested inside a resource result
                // is searched too.
                if (value instanceof ResourceResult) {
                    value = ((ResourceResult)value).getResult(); 
                }
                if (value instanceof GarrefenResult) {
                    GenericObject asynch = ((GarrefenResult)value).findAsynchInfo();
                    if (asynch != null) {
                        // There is no break here, so when several nested results carry asynch
                        // info, the last item in list order wins. This object's own info is
                        // checked first and always takes priority.
                        resultValue = asynch;
                    }
                }
            }
        }
        
        return resultValue; 
    }
        
    /**
     * Marks the operation as being asynchronous.  This applies in the case where
     * a Garrefen operation has completed but provisioning has not yet completed.
     * In this situation, the caller should invoke this method with a value of
     * true.  This will result in any code invoking {@link #isAsynchronous()}
     * to know that this operation is asynchronous.
     * 
     * @param async true if the operation is asynchronous; false if not.
     */
    public void setAsynchronous(boolean async) {
        _asynch = async;
    }

    /**
     * Sets the asynchronous information associated with the operation.
     */
    public void setAsynchInfo(GenericObject asynchInfo) {
        _asynchInfo = asynchInfo;
    }
    
    /**
     * Returns true if there are no result items.
     */
    public boolean isEmpty() {
        return _results == null || _results.size() == 0;
    }

    /**
     * Returns the live list, or null, not a copy.
     */
    public ArrayList<ResultItem> getResults() {
        return _results;
    }

    public ResourceResult getResourceResult(String name) {
        ResourceResult found = null;
        if (_results != null) {
            for (int i = 0; i < _results.size(); i++) {
                ResultItem item = _results.get(i);
                Object value = item.getValue();
                if (value instanceof ResourceResult) {
                    ResourceResult rr = (ResourceResult)value;
                    // name must not be null once the list holds a ResourceResult, because equals
                    // is called on it. The first match in list order is returned.
                    if (name.equals(rr.getName())) {
                        found = rr;
                        break;
                    }
                }
            }
        }
        return found;
    }
    
    /**
     * Find the first ResultTable stored as a ResultItem.
     * 
     * @return The first ResultTable found; null otherwise.
     */
    public ResultTable getResultTable() {
        ResultTable table = null;
        if (_results != null) {
            for (int i = 0; i < _results.size(); i++) {
                ResultItem item = _results.get(i);
                Object value = item.getValue();
                if (value instanceof ResultTable) {
                    table = (ResultTable)value;
                    break;
                }
            }
        }
        
        return table;
    }
    
    /**
     * Add a ResultItem of the type indicated by object, if object
     * is not a ResultItem.  If object is a ResultItem, this list
     * will add it as is.
     * This is intended to be a general purpose method for adding results
     * and should be the primary interface.
     * @param object Either a ResultItem or the value wrapped in a
     *               ResultItem.  Will return null and do nothing if
     *               object is null.
     */
    public ResultItem add(Object object) {
        ResultItem item = null;
        // A ResultItem is appended exactly as passed, and its type and status are left unchanged.
        if(object instanceof ResultItem) {
            item = (ResultItem)object;
        } else if(object != null) {
            item = new ResultItem();
            item.setValue(object);
            if(object instanceof GarrefenResult) {
                item.setType("result");
            } else if(object instanceof ErrorMessage) {
                ErrorMessage em = (ErrorMessage)object;
                item.setType("message");
                if(em.getSeverity() == Severity.WARNING) {
                    item.setStatus(ResultItem.Status.WARNING);
                } else {
                    item.setStatus(ResultItem.Status.ERROR);
                }
            } else if (object instanceof Message) {
                item.setType("message");
            } else if(object instanceof ResultError) {
                item.setType("error");
                item.setStatus(ResultItem.Status.ERROR);
            } else if(object instanceof ResourceResult) {
                item.setType("Xresource");
            } else if(object instanceof ResultData) {
                item.setType("ResultData");
            } else if(object instanceof Throwable) {
                // A Throwable is stored wrapped in a ResultError rather than as the raw exception.
                ResultError err = new ResultError((Throwable)object);
                item.setType("error");
                item.setStatus(ResultItem.Status.ERROR);
                item.setValue(err);
            } else if(object instanceof String) {
                Message m = new Message((String)object);
                item.setType("message");
                item.setValue(m);
            }
        }

        // A value of any other class still gets an item, but with no type or status set. A null
        // object adds nothing and returns null.
        if(item != null) {
            if (_results == null) {
                _results = new ArrayList<ResultItem>();
            }
            _results.add(item);
        }

        return item;
    }

    /**
     * Add all the nested results in the passed GarrefenResult to
     * this object instead of _replacing_ them.  It is important
     * to note that this does not do a deep copy and so any nested
     * result items will be referenced directly.
     */ 
    public void assimilate(GarrefenResult res) {
        // The self check matters. The loop reads items.size() on every pass, so adding this
        // object's own items back into its own list would keep growing it and never end.
        if (res != null && res != this ) {
            List items = res.getResults();
            if ( items != null ) {
                for ( int i = 0; i < items.size(); i++ ) {
                    // Each item goes through add(), so a ResultItem is appended as the same
                    // object. Both results then share it, and a change made through one shows in
                    // the other.
                    add(items.get(i));	
                }
            }

            /* Also copy over asynch info */
            if (res.getAsynchInfo() != null ) {
                // Asynch info is replaced only when the source has some. The _asynch flag, name
                // and title are never copied.
                setAsynchInfo( res.getAsynchInfo() );
            }
        }
    }

    /**
     * Import just the messages from <code>src</code> into this 
     * GarrefenResult instance.
     * 
     * @param   src  the GarrefenResult instance with messages to import
     * to this object
     */
    public void assimilateMessages( GarrefenResult src ) {
        if ( src != null ) {
            List items = src.getResults();
            if ( items != null ) {
                for (Iterator it = items.iterator(); it.hasNext(); ) {
                    ResultItem item = (ResultItem) it.next();
                    if ( item.isError() || item.isMessage() ) { 
                        // addResult appends the same item object, so both results share it.
                        addResult(item);
                    }
                }
            }
        }
    }

    /**
     * Add a message to this list with type "message"
     */
    public ResultItem addMessage(String msg) {
        Message m = new Message(msg);
        return add(m);
    }

    /**
     * Add a name/value pair to this list and return the new result item.
     * @param name  The name of the result.
     * @param type  The type of the result.
     * @param value The value for the result.
     */
    public ResultItem addNamedResult(String name, String type, Object value) {
        ResultItem item;

        // With no type given, add() picks the type from the value's class.
        if ((type == null) && (value != null)) {
            item = add(value);
        } else if ((value != null) && !(value instanceof String)) {
            // Non-String values also go through add(). The given type is used only if add() left
            // the type null, which happens for classes it does not recognise. For example, a
            // Message passed with type "data" still ends up typed "message".
            item = add(value);
            if (item.getType() == null) {
                // The result was created by add(value), but its type is not set.
                item.setType(type);
            }
        } else {
            // String values and null values bypass add(). A String stays a raw String rather than
            // becoming a Message, and a null value still produces an item.
            item = new ResultItem();
            item.setType(type);
            item.setValue(value);
            add(item);
        }

        // Now that we have the item, set the name.
        item.setName(name);

        return item;
    }

    /**
     * Add a result of type "data".
     */
    public ResultItem addNamedResult(String name, Object value) {
        return addNamedResult(name, "data", value);
    }

    /**
     * Set an attibute of this list.
     * If the attribute does not exit, create it.  If value is null,
     * remove it if it exists, noop otherwise.
     */
    public ResultItem setNamedResult(String name, String type, Object value) {
        ResultItem item = getResultByName(name);
        if (item == null) {
            if (value != null) {
                // When the name is absent and the value is null, nothing is added and null is
                // returned.
                item = addNamedResult(name, type, value);
            }
        } else {
            if (value != null) {
                item.setValue(value);
                if (type != null) {
                    item.setType(type);
                }
            } else {
                // delete it
                _results.remove(item);
            }
        }
        return item;
    }

    public void removeResult(ResultItem item) {
        if ((item != null) && (_results != null)) {
            _results.remove(item);

            // Drop the list once it is empty.
            if (_results.size() == 0) {
                // Setting the list to null keeps an emptied result identical to a new one for
                // isEmpty and toXml.
                _results = null;
            }
        }
    }

    /**
     * Remove a result by name.
     */
    public void removeResultByName(String name) {
        removeResult(getResultByName(name));
    }

    /** 
     * Remove a result by type. 
     */ 
    public void removeResultByType( String type ) {
        removeResult( getResultByType( type ) ); 
    }

    public ResultItem getResultByName(String name) {
        ResultItem item = null;
        if (name != null) {
            if (_results != null) {
                int max = _results.size();
                for (int i = 0; i < max; i++) {
                    ResultItem it = _results.get(i);
                    if ((it.getName() != null) && it.getName().equals(name)) {
                        item = it;
                        break;
                    }
                }
            }
        }
        return item;
    }

    public ResultItem getResultByType(String type) {
        ResultItem item = null;
        if (type != null) {
            if (_results != null) {
                int max = _results.size();
                for (int i = 0; i < max; i++) {
                    ResultItem it = _results.get(i);
                    if ((it.getType() != null) && it.getType().equals(type)) {
                        item = it;
                        break;
                    }
                }
            }
        }
        return item;
    }

    public ResultItem getResultByClass(Class c) {
        ResultItem found = null;

        if (_results != null) {
            int max = _results.size();
            for (int i = 0; i < max; i++) {
                ResultItem item = _results.get(i);
                Object value = item.getValue();
                // Class equality is exact, so subclasses of c do not match.
                if ((value != null) && (value.getClass() == c)) {
                    found = item;
                    break;
                }
            }
        }

        return found;
    }

    public List getResultsByClass(Class c) {
        // Unlike getResultItemList, this never returns null. When nothing matches, it returns an
        // empty list.
        ArrayList list = new ArrayList();

        if ((c != null) && (_results != null)) {
            int max = _results.size();
            for (int i = 0; i < max; i++) {
                ResultItem it = _results.get(i);
                Object value = it.getValue();
                if ((value != null) && (value.getClass() == c)) {
                    list.add(it);
                }
            }
        }

        return list;
    }

    public ResultItem getResultItem(String type) {
        ResultItem item = null;
        if (_results != null) {
            int max = _results.size();
            for (int i = 0; i < max; i++) {
                ResultItem it = _results.get(i);
                if ((it.getType() != null) && it.getType().equals(type)) {
                    item = it;
                    break;
                }
            }
        }

        return item;
    }

    public List getResultItemList(String type) {
        // Returns null, not an empty list, when no item has the type.
        ArrayList itList = null;  
        if (_results != null) {
            int max = _results.size();
            for (int i = 0; i < max; i++) {
                ResultItem it = _results.get(i);
                if ((it.getType() != null) && it.getType().equals(type)) {
                    if (itList == null) {
                        itList = new ArrayList();
                    }
                    itList.add(it);
                }
            }
        }
        return itList;
    }

    /**
     * Find a result by type and return the value. If more than one result
     * with this type exists, the first one found will be used.
     */
    public Object getResult(String type) {
        Object result = null;

        ResultItem item = getResultItem(type);
        if (item != null) {
            result = item.getValue();
        }

        return result;
    }

    /**
     * Find a named result and return the value.
     */
    public Object getNamedResultValue(String name) {
        Object result = null;

        ResultItem item = getResultByName(name);
        if (item != null) {
            result = item.getValue();
        }

        return result;
    }

    /**
     * Find a nested result by name and return it.
     *
     * If this GarrefenResult has the given name, the result
     * returned is this result itself.
     */
    public GarrefenResult getNestedResult(String name) {
        GarrefenResult found = null;
        // The search checks this result's own name first, then goes depth-first through nested
        // results in item order. The first match ends the search.
        if (_name != null && _name.equals( name ) ) {
            found = this; 
        }
        else {
            if (_results != null) {
                for (int i = 0; found == null && i < _results.size(); i++) {
                    ResultItem item = _results.get(i);
                    Object value = item.getValue();
                    if (value instanceof GarrefenResult) {
                        GarrefenResult nested = (GarrefenResult)value;
                        found = nested.getNestedResult(name);
                    }
                }
            }
        }
        return found;
    }

    /**
     * Collects the error texts, localized for the given locale.
     */
    public void getErrors(List errors, Locale locale) {
        if ((_results != null) && (errors != null)) {
            int max = _results.size();
            for (int i = 0; i < max; i++) {
                ResultItem item = _results.get(i);
                Object value = item.getValue();
                // Branch order decides where an item is counted. Any item with ERROR status is
                // taken as text here, even if its value is a ResourceResult or a GarrefenResult.
                // Only items without that status are searched for nested errors.
                if (value instanceof ResultError) {
                    ResultError err = (ResultError)value;
                    getErrors(err, errors, locale);
                } else if (value instanceof ErrorMessage) {
                    ErrorMessage msg = (ErrorMessage)value;
                    errors.add(msg.getMessage(locale));
                } else if (item.getStatus() == ResultItem.Status.ERROR) {
                    if(value instanceof Message) {
                        errors.add(((Message)value).getMessage(locale));
                    } else if (value != null) {
                        errors.add(value.toString());
                    }
                } else if (value instanceof ResourceResult) {
                    ResourceResult rr = (ResourceResult)item.getValue();
                    GarrefenResult wr = rr.getResult();
                    if (wr != null) {
                        wr.getErrors(errors, locale);
                    }
                } else if (value instanceof GarrefenResult) {
                    GarrefenResult wr = (GarrefenResult)value;
                    wr.getErrors(errors, locale);
                }
            }
        }
    }

    public void getErrors(List errors) {
        getErrors(errors, null);
    }

    public List getErrors(Locale locale) {
        List errors = new ArrayList();
        getErrors(errors, locale);

        // Returns null rather than an empty list when there are no errors.
        if (errors.size() == 0) {
            errors = null;
        }

        return errors;
    }

    public List getErrors() {
        return getErrors((Locale)null);
    }

    private void getErrors(ResultError err, List messages, Locale locale) {
        if (err != null) {
            Message[] msgs = err.getMessages();
            if (msgs != null) {
                for (int i = 0; i < msgs.length; i++) {
                    messages.add(msgs[i].getMessage(locale));
                }
            }

            ResultError[] nested = err.getNestedErrors();
            if (nested != null) {
                for (int i = 0; i < nested.length; i++) {
                    getErrors(nested[i], messages, locale);
                }
            }
        }
    }

    /**
     * Collects the non-error message texts, localized for the given locale.
     */
    public void getMessages(List messages, Locale locale) {
        if ((_results != null) && (messages != null)) {
            int max = _results.size();
            for (int i = 0; i < max; i++) {
                ResultItem item = _results.get(i);
                Object value = item.getValue();

                // Items that are messages and also errors are left to getErrors, so no text
                // appears in both lists.
                if(item.isMessage() && !item.isError()) {
                    messages.add(item.getMessageText(locale));
                } else if (value instanceof ResourceResult) {
                    ResourceResult rr = (ResourceResult)value;
                    GarrefenResult wr = rr.getResult();
                    if (wr != null) {
                        wr.getMessages(messages, locale);
                    }
                } else if (value instanceof GarrefenResult) {
                    GarrefenResult wr = (GarrefenResult)value;
                    wr.getMessages(messages, locale);
                }
            }
        }
    }

    public void getMessages(List messages) {
        getMessages(messages, null);
    }

    public List getMessages(Locale locale) {
        List messages = new ArrayList();
        getMessages(messages, locale);

        // Returns null rather than an empty list when there are no messages.
        if (messages.size() == 0) {
            messages = null;
        }

        return messages;
    }

    public List getMessages() {
        return getMessages((Locale)null);
    }
    
    /**
     * Indicates whether the result encapsulates at least one error. 
     * 
     * @return true if there is at least one error; otherwise false.
     */
    public boolean hasError() {
        boolean error = false;

        if ( _results != null ) {
            int max = _results.size();
            // The loop stops at the first error. The nested checks below run only while nothing
            // has been found, so their assignment cannot clear an earlier true.
            for ( int i = 0; i < max && (!error); i++ ) {
                ResultItem item = _results.get( i );
                Object value = item.getValue();
                
                if ( item.isError() ) {
                    error = true;
                } else if ( value instanceof ResourceResult ) {
                    ResourceResult rr = (ResourceResult) value;
                    GarrefenResult wr = rr.getResult();
                    if ( wr != null ) 
                        error = wr.hasError();
                } else if ( value instanceof GarrefenResult ) {
                    GarrefenResult wr = (GarrefenResult) value;
                    error = wr.hasError();
                } else if ( value instanceof ResultRecord ) {
                    ResultRecord rr = (ResultRecord) value;
                    error = rr.getStatus() == ResultItem.Status.ERROR; 
                }
            }
        }

        return error;
    }

    /**
     * Indicates whether the result encapsulates at least one warning. 
     * 
     * @return true if there is at least one warning; otherwise false.
     */
    public boolean hasWarning() {
        boolean hasWarning = false;

        if ( _results != null ) {
            int max = _results.size();
            // The loop stops at the first warning, the same way hasError stops at the first error.
            for ( int i = 0; i < max && hasWarning == false; i++ ) {
                ResultItem item = _results.get( i );
                Object value = item.getValue();

                if ( item.getStatus() == ResultItem.Status.WARNING ) {
                    hasWarning = true;
                } else if ( value instanceof ResourceResult ) {
                    ResourceResult rr = (ResourceResult) value;
                    GarrefenResult wr = rr.getResult();
                    if ( wr != null ) 
                        hasWarning = wr.hasWarning();
                } else if ( value instanceof GarrefenResult ) {
                    GarrefenResult wr = (GarrefenResult) value;
                    hasWarning = wr.hasWarning();
                } else if ( value instanceof ResultRecord ) {
                    ResultRecord rr = (ResultRecord) value;
                    hasWarning = rr.getStatus() == ResultItem.Status.WARNING; 
                }
            }
        }

        return hasWarning;
    }

    /**
     * Returns a list of internationalized errors that accompany the
     * execution of an operation.
    
     * @return a list of messages; otherwise null.
     */
    public List<Message> getErrorMessages() {
        return getErrorMessages(0);
    }
    
    /**
     * Returns a list of internationalized errors that accompany the
     * execution of an operation.
     * @param maxMessages Max messages returned. 0 is unlimited.
     * @return a list of messages; otherwise null.
     */
    public List<Message> getErrorMessages(int maxMessages) {
        List<Message> msgList = new ArrayList<Message>();
        getErrorMessages( msgList, maxMessages );
        // Returns null rather than an empty list when no errors are found.
        return ( msgList.size() > 0 ) ? msgList : null; 
    }
    
    private void getErrorMessages( List<Message> msgList, int maxMessages ) { 
        // maxMessages is checked before each item at every level. Nested calls share msgList, so
        // the cap holds across the whole tree. For example, with a cap of 2, once two errors have
        // been collected no further item is visited. A negative cap fails the check straight away,
        // so the public overload returns null.
        for ( int i = 0; msgList != null && 
                    _results != null && 
                    i < _results.size() && 
                    ( maxMessages == 0 || msgList.size() < maxMessages ); i++ ) {  
            ResultItem item = _results.get(i); 
            Object value = item.getValue();
            if ( item.isError() ) {
                msgList.add(item.getMessage());
            } else if ( value instanceof ResourceResult ) {
                ResourceResult rr = (ResourceResult) value;
                GarrefenResult wr = rr.getResult();
                if ( wr != null ) { 
                    wr.getErrorMessages(msgList, maxMessages);   
                }
            } else if ( value instanceof GarrefenResult ) {
                GarrefenResult wr = (GarrefenResult) value;
                wr.getErrorMessages(msgList, maxMessages);   
            } else if ( value instanceof ResultRecord ) {
                // TODO do something here
            }
        }
    }
    
    /**
     * Returns a single error message that encapsulates the errors that accompany
     * the execution of an operation.
    
        @return a message; otherwise null.
     */
    public Message getErrorMessage() {
        Message msg = null; 
        // A cap of 1 stops the search at the first error found.
        List msgList = getErrorMessages( 1 );
        if ( msgList != null && msgList.size() > 0 ) {
            msg = (Message) msgList.get(0); 
        }
        return msg; 
    }

    public ResultItem setResult(String type, Object value) {
        // Only the first item of this type is updated. Any later items with the same type are left
        // as they are.
        ResultItem item = getResultItem(type);
        if (item == null) {
            item = addResult(type, value);
        } else {
            item.setValue(value);
            item.setType(type);
        }
        return item;
    }
    
    /**
     * Add a message to this list with type "message"
     */
    public ResultItem addMessage(Message msg) {
        return add(msg);
    }
    
    /** 
     * Checks if the result contains an error.  
     */ 
    public boolean isError() {
        return hasError(); 
    }
    
    //
    // Old-style interface.
    //
    
    /**
     * Add a new result to the list of results.
     */
    public void addResult(ResultItem item) {
        if (item != null) {
            if (_results == null) {
                _results = new ArrayList<ResultItem>();
            }
            _results.add(item);
        }
    }

    /**
     * Create and add a new result to the list of results.
     * This method is a convenience method to create a new result item
     * from a name(type) and object (value) pair.
     */
    public ResultItem addResult(String type, Object value) {
        ResultItem item = new ResultItem();
        item.setType(type);
        item.setValue(value);
        addResult(item);
        return item;
    }
    
    public void addException(Throwable t) {
        if(t != null) {
            addError(new ResultError(t));
        }
    }

    public void addWarning(Message msg) {
        if(msg != null) {
            ResultItem item = new ResultItem();
            item.setType("message");
            item.setStatus(ResultItem.Status.WARNING);
            item.setValue(msg);
            addResult(item);
        }
    }

    public void addError(Message msg) {
        if(msg != null) {
            addError(new ResultError(msg));
        }
    }

    public void addError(ErrorMessage msg) {
        if(msg != null) {
            addError(new ResultError(msg));
        }
    }

    /**
     * Unlike the Message and ErrorMessage overloads, this one does not check for null, so a null
     * err still adds an error item.
     */
    public void addError(ResultError err) {
        ResultItem item = new ResultItem();
        item.setType("error");
        item.setStatus(ResultItem.Status.ERROR);
        item.setValue(err);
        addResult(item);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // XML
    //
    //////////////////////////////////////////////////////////////////////

    @Override
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);

        // Without items, a title or asynch info, the element is written as an empty tag. A list
        // that exists but is empty still gets an open and a close tag.
        if (_results == null && _title == null && _asynchInfo == null) {
            b.append("/>\n");
        } else {
            b.append(">\n");

            int indent2 = indent + 2;
            
            // Children are written in this order: title, then asynch info, then items. parseXml
            // accepts them in any order.
            if ( _title != null ) 
                _title.toXml( b, indent2 ); 

            if (_asynchInfo != null) {
                _asynchInfo.toXml(b, indent2);
            }

            for (int i = 0; _results != null && i < _results.size(); i++) {                
                ResultItem item = _results.get(i);
                item.toXml(b, indent2);
            }

            XmlUtil.addEndTag(b, indent, ELEMENT);
        }
    }

    public void parseXml(Element e)
        throws GarrefenException {

        if (e != null) {
            _name = XmlUtil.getAttribute(e, ATT_NAME);

            Element child = XmlUtil.getChildElement(e);
            while (child != null) {
                String tag = child.getTagName();

                // Child order does not matter and unknown tags are skipped. Items are appended to
                // any list already present, so parsing into a used object keeps its old items. The
                // _asynch flag is not written to XML, so after a reload isAsynchronous depends
                // only on the asynch info or a ProvisionStatus item.
                if (tag.equals(EL_TITLE)) {
                    _title = 
                        (Message) XmlObjectFactory.create(child);

                } else if (tag.equals(EL_ASYNCH)) {
                    _asynchInfo = (GenericObject)
                            XmlObjectFactory.create(child); 
                } else if (tag.equals("ResultItem")) {
                    ResultItem item = new ResultItem(child); 
                    if (_results == null) 
                        _results = new ArrayList<ResultItem>();
                    _results.add(item); 
                }

                child = XmlUtil.getNextElement(child);
            }
        }
    }

    private void parseXml(String xml)
        throws GarrefenException {

        if (xml != null) {
            String elname = getElementName();
            try {
                XmlUtil xu = XmlUtil.getDefault();
                Document d = xu.parseString(xml);
                Element e = XmlUtil.findElement(d, elname);
                if (e != null) {
                    parseXml(e);
                }
            } catch (Exception e) {
                // Any failure, including one raised while reading the elements, is reported only
                // by the element name, and the original exception is not kept. If the element is
                // not found, the object is left unchanged.
                throw new GarrefenException("Error parsing " + elname);
            }
        }
    }

}
