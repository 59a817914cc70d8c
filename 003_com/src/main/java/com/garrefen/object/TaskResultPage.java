/*
 * Holds one page of a large task result as HTML, together with the owning task id, a page number
 * and the first and last sequence numbers it covers. Setting the task id or the page number
 * rebuilds the object's name: the TASK_RESULT_PAGE type name, then the task id, then '#', then the
 * page number left-padded to width 10. All pages of a task therefore share a prefix, which forTask
 * queries with STARTS_WITH. Lookups of TASKID and PAGE_NUMBER come from the fields, and other
 * names go to the superclass. Serialization writes the id, page number and sequence range as
 * attributes and the HTML as an element, parsing reverses that, and main checks the round trip.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Element;

/**
 * TaskResultPage is a portion of a large result that has been offloaded to
 * the repository.
 * 
 */
public class TaskResultPage extends PersistentObject
{

    public static final String code_id = "$Id: TaskResultPage.java,v 1.12 2008/11/05 21:58:49 devuser Exp $";

    //////////
    //
    // Logging
    //
    //////////

    private static final String CLASS = "com.garrefen.object.TaskResultPage";

    /**
     * Used only by getAttributeValues to trace its entry and its exit.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    //////////
    //
    // Private vars
    //
    //////////

    private String _taskId;
    /**
     * Part of the object's name, so it is changed only through setPageNumber, which renames the
     * object.
     */
    int            _pageNumber;
    /**
     * This field and _toSeq record the range of result sequences on the page; they are stored and
     * serialized but never checked against each other.
     */
    int            _fromSeq;
    int            _toSeq;
    /**
     * Page content held as a string and serialized as the EL_HTML element.
     */
    private String _html;

    //////////
    //
    // Constants
    //
    //////////

    public static final String EL_HTML = "html";

    //////////
    //
    // Accessors
    //
    //////////

    public String getTaskId() {
        return _taskId;
    }

    public void setTaskId( String taskId ) throws InvalidArgument {
        // Ids that fail isId are rejected before any field changes.
        if ( !isId( taskId ) )
            throw new InvalidArgument( "Invalid \"taskId\"." );
        _taskId = taskId;
        // The name is rebuilt with the current page number, which is still 0 when this runs from
        // the constructor until setPageNumber runs next.
        setName( getName( _taskId, _pageNumber ) );
    }

    public int getPageNumber() {
        return _pageNumber;
    }

    public void setPageNumber( int pageNumber ) throws InvalidArgument {
        _pageNumber = pageNumber;
        // Before any task id is set, getName returns null, so the name is set to null.
        setName( getName( _taskId, _pageNumber ) );
    }

    public int getFromSequence() {
        return _fromSeq;
    }

    public void setFromSequence(int fromSeq) {
        _fromSeq = fromSeq;
    }

    public int getToSequence() {
        return _toSeq;
    }

    public void setToSequence(int toSeq) {
        _toSeq = toSeq;
    }

    public String getHTML() {
        return _html;
    }

    public void setHTML(String html) {
        _html = html;
    }

    //////////
    //
    // Constructors
    //
    //////////

    public TaskResultPage()
    {
        // All fields keep their defaults until setters or parsing fill them.
        super( (IDMObjectClass)null );
    }

    public TaskResultPage( String  taskId,
                           int     pageNumber,
                           int     fromSeq,
                           int     toSeq,
                           String  html )
    throws InvalidArgument
    {
        super( (IDMObjectClass)null );
        // The task id is set first so that setPageNumber can build the full name; an invalid id
        // throws InvalidArgument here.
        setTaskId( taskId );
        setPageNumber( pageNumber );
        setFromSequence( fromSeq );
        setToSequence( toSeq );
        setHTML( html );
    }

    public TaskResultPage( Element e )
        throws GarrefenException
    {
        super( (IDMObjectClass)null );
        // State comes from parseXml, and parse failures reach the caller as GarrefenException.
        parseXml( e );
    }

    //////////
    //
    // Type Implementation
    //
    //////////

    public Type getType() {
        return Type.TASK_RESULT_PAGE;
    }

	//////////
	//
	// Naming 
	//
	//////////

    public static String getName( TaskInstance task, int pageNumber )
	throws InvalidArgument
    {
    	String taskResultPageName = null;
    	// A null task, or an empty or null id, gives a null name instead of an exception.
    	String taskId = ( task != null ) ? task.getId() : null;
    	if ( ( taskId != null ) && ( taskId.length() > 0 ) ) {
            taskResultPageName = getName( taskId, pageNumber );
    	}

    	return taskResultPageName;
    }

    public static String getName( String taskId, int pageNumber )
	throws InvalidArgument
    {
    	String taskResultPageName = null;

    	// Checking isId first means an invalid id gives null here and never reaches the throw in
    	// getNameBase.
    	if ( PersistentObject.isId( taskId ) ) {
            // For page 3 the name ends in '#' followed by "3" left-padded to ten characters, so
            // page names sort by page number.
            taskResultPageName = getNameBase( taskId ) +
                                 new StringBuffer()
                                     .append( '#' )
                                     .append( Util.lpad( Integer.toString( pageNumber ), 10 ) )
                                     .toString();
    	}

    	return taskResultPageName;
    }

    public static String getNameBase( String taskId )
	throws InvalidArgument
    {
    	String nameBase = null;

    	// Unlike getName, this throws InvalidArgument for an id that fails isId rather than
    	// returning null.
    	if ( PersistentObject.isId( taskId ) ) {
            nameBase = Type.TASK_RESULT_PAGE.getName() + taskId;
    	}
    	else {
            throw new InvalidArgument( "Invalid id" );
    	}

    	return nameBase;
    }

    public static AttributeCondition[] forTask( TaskInstance ti )
	throws InvalidArgument
    {
    	// ti must be non-null, because its id is read at once.
    	return forTask( ti.getId() );
    }

    public static AttributeCondition[] forTask( String parentTaskId )
	throws InvalidArgument
    {
        // getNameBase runs first, so an invalid id throws before the condition is built; a valid
        // one matches every page of the task.
        AttributeCondition[] attrConds = new AttributeCondition[] {
            new AttributeCondition( Attribute.NAME,
                                    AttributeCondition.Operator.STARTS_WITH,
                                    getNameBase( parentTaskId ) ),
        };

        return attrConds;
    }

    //////////
    //
    // Queryable and Summary Attributes
    //
    //////////

    public List listQueryableAttributes()
    {
        List qattrs = super.listQueryableAttributes();

        // The contains checks keep one entry each, even when the superclass already lists these
        // attributes.
        if ( !qattrs.contains( Attribute.TASKID ) )
        {
            qattrs.add( Attribute.TASKID );
        }

        if ( !qattrs.contains( Attribute.PAGE_NUMBER ) )
        {
            qattrs.add( Attribute.PAGE_NUMBER );
        }

        return qattrs;
    }

    public List listSummaryAttributes()
    {
        List sattrs = super.listSummaryAttributes();

        if ( !sattrs.contains( Attribute.TASKID ) )
        {
            sattrs.add( Attribute.TASKID );
        }

        if ( !sattrs.contains( Attribute.PAGE_NUMBER ) )
        {
            sattrs.add( Attribute.PAGE_NUMBER );
        }

        return sattrs;
    }

    protected WSAttribute getAttributeValues( String attrName )
    {
        final String   METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2( METHOD, "attrName={0}", attrName );

        WSAttribute wsa = null;

        if( attrName != null )
        {
            // Names that are unknown or not special fall through to the superclass.
            Attribute attr = Attribute.findAttribute( attrName );

            // Handle special attributes
            if ( Attribute.TASKID.equals( attr ) ) {
            	// A null or empty task id leaves the result null.
            	if ( Util.length( _taskId ) > 0) {
                    wsa = new WSAttribute( Attribute.TASKID, _taskId );
            	}
            }
            else if ( Attribute.PAGE_NUMBER.equals( attr ) ) {
                // The page number always converts to a non-empty string, so PAGE_NUMBER is always
                // produced.
                String pszSeq = Integer.toString( _pageNumber );
                if ( Util.length( pszSeq ) > 0 ) {
                    wsa = new WSAttribute( Attribute.PAGE_NUMBER, pszSeq );
                }
            }
            else if ( wsa == null ) {
                // Any other attribute is looked up by the superclass.
                wsa = super.getAttributeValues( attrName );
            }
        }

        TRACE.exit2( METHOD, wsa );
        return wsa;
    }

    //////////
    //
    // XML Serialization
    //
    //////////

    protected void addSubclassAttributes( StringBuffer buf )
    {
        Attribute.addAttribute( buf, Attribute.TASKID, _taskId );
        Attribute.addAttribute( buf, Attribute.PAGE_NUMBER, _pageNumber );
        // The two sequence bounds use literal attribute names here, and parseSubclassAttributes
        // reads the same literals, so the two methods must change together.
        XmlUtil.addAttribute( buf, "fromSequence", _fromSeq );
        XmlUtil.addAttribute( buf, "toSequence", _toSeq );
    }

    protected void addSubclassElements( StringBuffer buf )
    {
        XmlUtil.addElement( buf, 2, EL_HTML, _html );
    }

    protected void parseSubclassAttributes( Element e )
    throws GarrefenException
    {
        if ( e != null )
        {
            // The task id is read back directly without the isId check of setTaskId, and the name
            // is not rebuilt from it.
            _taskId = Attribute.getAttribute( e, Attribute.TASKID );
            _pageNumber = Attribute.getIntAttribute( e, Attribute.PAGE_NUMBER );
            _fromSeq = XmlUtil.getIntAttribute( e, "fromSequence");
            _toSeq = XmlUtil.getIntAttribute( e, "toSequence");
        }
    }

    protected void parseSubclassElements( Element e )
    throws GarrefenException
    {
        if ( e != null)
        {
            for (Element child = XmlUtil.getChildElement(e);
                      child != null;
                      child = XmlUtil.getNextElement(child) )
            {
                String tag = child.getTagName();

                if ( tag.equals( EL_HTML ) )
                {
                    // The text content of the EL_HTML element becomes the page HTML.
                    _html = XmlUtil.getContent( child );
                }
                else
                {
                    // Child elements with other tags go to the superclass's common-element
                    // parsing.
                    this.parseCommonElement( child );
                }
            }
        }
    }

    //////////
    //
    // Main
    //
    //////////

    public static void main( String args[] )
    throws Exception
    {
        String fakeTaskId = IDFactory.fakeID( Type.TASK_INSTANCE, "fake" ).toString();
        String fakeHTML = "<font class='errortxt'>fakeHTML</font>";
        // The sample markup is passed through XmlUtil.encodeAsHTML before it is stored as page
        // content.
        fakeHTML = XmlUtil.encodeAsHTML( fakeHTML );
        // Page 1, covering sequences 1 to 10.
        TaskResultPage trp = new TaskResultPage( fakeTaskId,
                                                      1,
                                                      1,
                                                      10,
                                                      fakeHTML );
        String trpXml = trp.toXml();
        println( "Serialized as: " + trpXml );

        // Rebuilds an object from the serialized text through the generic PersistentObject
        // factory.
        PersistentObject po = PersistentObject.create( trpXml );
        println( "Deserialized as: " + po );

        String trp2Xml = po.toXml();
        // The check compares exact strings, so any change in attribute order or content between
        // serializing and parsing fails it.
        if ( !trpXml.equals( trp2Xml ) ) {
            println( "trp2Xml=" + trp2Xml );
            throw new Exception( "XML roundtrip failed." );
        }

        // The cast relies on the factory having built a TaskResultPage from the XML.
        WSAttributes sumAttrs = ((TaskResultPage) po).getSummaryAttributes();
        println( "summaryAttributes=" + sumAttrs );
    }

}
