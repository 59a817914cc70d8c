/*
 * Stores one task's result as a persistent object: a reference to its TaskInstance, a sequence
 * number and a GarrefenResult. The static naming helpers build names as the TASK_RESULT type name,
 * then the task id, then '#', then the sequence left-padded to width 10 by Util.lpad. All results
 * of one task therefore share a prefix, which forTask turns into a STARTS_WITH condition on the
 * name and getParentTaskId takes apart again. Lookups of TASKID, SEQUENCE and TASK_NAME are
 * answered from the stored reference and sequence, and all other names go to the superclass. The
 * XML form carries the sequence as an attribute and the reference and result as child elements,
 * and parsing reads back those same shapes.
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
 * TaskResult is a TaskInstance and its result.
 */
public class TaskResult extends PersistentObject {

    public static final String code_id = "$Id: TaskResult.java,v 1.12 2008/11/05 21:58:49 devuser Exp $";
    
    //////////
    //
    // Logging
    //
    //////////
    
    private static final String CLASS = "com.garrefen.object.TaskResult";

    /**
     * Used only by getAttributeValues to trace its entry, its variables and its exit.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    //////////
    //
    // Attributes
    //
    //////////
    
    public static final String        FROM_SEQUENCE = "fromSequence";
    public static final String        TO_SEQUENCE   = "toSequence";
    public static final String        JUST_LIST_THEM   = "justListThem";

    //////////
    //
    // Private vars
    //
    //////////

    ObjectRef    _task;
    /**
     * Stays 0 unless a constructor or setSequence sets it, and 0 is still written to XML and
     * reported as the SEQUENCE attribute.
     */
    int          _sequence = 0;
    /**
     * May stay null, and then no result element is written.
     */
    GarrefenResult _result;

    //////////
    //
    // Constants
    //
    //////////

    public static final String EL_TASKREF = "TaskInstanceRef";

    //////////
    //
    // Constructors
    //
    //////////

    public TaskResult() {
    	super((IDMObjectClass)null);
    }

    public TaskResult( TaskInstance task ) {
        super((IDMObjectClass)null);
        // Only an ObjectRef built from the task is kept, so getTask has to resolve it again later.
        setTask(task);
    }

    public TaskResult( TaskInstance task, int sequence ) {
        this(task);
        setSequence(sequence);
    }

    public TaskResult( Element e ) throws GarrefenException {
		super((IDMObjectClass)null);
        // All state comes from parseXml on the element, and any GarrefenException from parsing
        // goes to the caller.
        parseXml(e);
    }

    //////////
    //
    // Getters and Setters
    //
    //////////

    public Type getType() {
        return Type.TASK_RESULT;
    }

    public ObjectRef getTaskRef() {
        return _task;
    }

    private void setTaskRef( ObjectRef ref ) {
        _task = ref;
    }

    /**
     * The TaskInstance object is not kept. Each call goes through resolve on the stored reference
     * and may throw GarrefenException.
     */
    public TaskInstance getTask() throws GarrefenException {
        return (TaskInstance)resolve(_task);
    }

    private void setTask( TaskInstance t ) {
        _task = ObjectRef.create(t);
    }

    public void setSequence( int sequence ) {
        _sequence = sequence;
    }

    public int getSequence() {
        return _sequence;
    }

    public void setResult( GarrefenResult result ) {
        _result = result;
    }

    public GarrefenResult getResult() {
        return _result;
    }

    //////////
    //
    // Custom static methods
    //
    //////////

    public static String getName( TaskInstance task, int sequence ) {
        // A null task, or one whose id is null or empty, yields null without calling the String
        // overload.
        String taskResultName = null;
        String taskId = ( task != null ) ? task.getId() : null;
        if ( ( taskId != null ) && ( taskId.length() > 0 ) ) {
            taskResultName = getName( taskId, sequence );
        }
        return taskResultName;
    }

    public static String getName( String taskId, int sequence ) {
        String taskResultName = null;

        // Ids that fail isId give null here instead of a malformed name.
        if ( PersistentObject.isId( taskId ) ) {
            // For sequence 7 the suffix is '#' followed by "7" padded to ten characters, so names
            // sort in sequence order under the shared base.
            taskResultName = getNameBase( taskId ) +
                             new StringBuffer()
                                 .append( '#' )
                                 .append( Util.lpad( Integer.toString( sequence ), 10 ) )
                                 .toString();
        }

        return taskResultName;
    }

    public static String getNameBase( String taskId ) {
        String taskResultNameBase = null;

        if ( PersistentObject.isId( taskId ) ) {
            // This base is the prefix shared by every TaskResult name of the task, and forTask
            // matches on it.
            taskResultNameBase = Type.TASK_RESULT.getName() + taskId;
        }

        return taskResultNameBase;
    }

    public static String getParentTaskId( String taskResultName ) throws InvalidArgument {
        String parentTaskId = null;

        if ( ( taskResultName != null ) && ( taskResultName.startsWith( Type.TASK_RESULT.getName() ) ) ) {
            // The parse starts just past the type-name prefix that getNameBase put in front of the
            // id.
            int taskIdStart = Type.TASK_RESULT.getName().length();

            // Note, taskId may be a temporary id, of the form "ID#ID#123456-123"
            int taskIdEnd = taskResultName.indexOf( '#', taskIdStart + "#ID#".length() );
            // With no '#' after the id, or a substring that fails isId, the method returns null
            // rather than throwing.
            if ( taskIdEnd > -1 ) {
                String s = taskResultName.substring( taskIdStart, taskIdEnd );
                if ( PersistentObject.isId( s ) ) {
                    parentTaskId = s;
                }
            }
        }

        return parentTaskId;
    }

    public static AttributeCondition[] forTask( TaskInstance ti ) {
        // ti must be non-null, because its id is read at once.
        return forTask( ti.getId() );
    }

    public static AttributeCondition[] forTask( String taskId ) {
        // A single condition selects every stored object whose name begins with this task's result
        // base, meaning all its results.
        return new AttributeCondition[] {
            new AttributeCondition( Attribute.NAME,
                                    AttributeCondition.Operator.STARTS_WITH,
                                    getNameBase( taskId ) ),
        };
    }

    //////////
    //
    // Custom instance methods
    //
    //////////

    public List listSummaryAttributes() {
        // The three extra attributes get their values from getAttributeValues below.
        List sattrs = super.listSummaryAttributes();
        sattrs.add(Attribute.TASKID);
        sattrs.add(Attribute.SEQUENCE);
        sattrs.add(Attribute.TASK_NAME);
        return( sattrs );
    }

    public List listQueryableAttributes() {
        List qattrs = super.listQueryableAttributes();
        qattrs.add(Attribute.TASKID);
        qattrs.add(Attribute.SEQUENCE);
        return( qattrs );
    }

    protected WSAttribute getAttributeValues(String attrName) {
    	final String METHOD = "getAttributeValues(String)";
    	TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
        WSAttribute wsa = null;

        if(attrName != null) {
            // Attribute.findAttribute resolves the name, and a result that matches none of the
            // special attributes falls through to the superclass.
            Attribute attr = Attribute.findAttribute(attrName);
            
            // Handle special attributes
            if(Attribute.TASKID.equals(attr)) {
                // The id is read from the reference itself, so no repository lookup happens here.
                String taskId = (_task!=null)? _task.getId(): null;
                TRACE.variable3(METHOD, "_task", _task);
                TRACE.variable3(METHOD, "taskId", taskId);
                // An empty id leaves wsa null, and when a reference does exist a warning goes to
                // standard output.
                if(Util.length(taskId) > 0) {
                    wsa = new WSAttribute(Attribute.TASKID, taskId);
                }
                else {
                    if (_task != null) // We have a ref, but no id - this is an error
                        System.out.println("WARNING: TaskResult TaskInstance reference with no id!");
                }
            }
            else
            if(Attribute.SEQUENCE.equals(attr)) {
                // Integer.toString never gives an empty string, so SEQUENCE is always produced,
                // even when it is 0 or negative.
                String pszSeq = Integer.toString(_sequence);
                TRACE.variable3(METHOD, "pszSeq=", pszSeq);
                if(Util.length(pszSeq) > 0) {
                    wsa = new WSAttribute(Attribute.SEQUENCE, pszSeq);
                }
            }
            else
            if(Attribute.TASK_NAME.equals(attr)) {
                // The name comes from the reference and not from a resolved TaskInstance.
                String taskName = (_task!=null)? _task.getName(): null;
                if(Util.length(taskName) > 0) {
                    wsa = new WSAttribute(Attribute.TASK_NAME, taskName);
                }
                else {
                    if (_task != null) // We have a ref, but no name - this is an error
                        System.out.println("WARNING: TaskResult TaskInstance reference with no name!");
                }
            }
            else
            if(wsa == null) {
                // Any other attribute is looked up by the superclass.
                wsa = super.getAttributeValues(attrName);
            }
        }

        // The traced return value may be null when no attribute applies.
        TRACE.exit2(METHOD, wsa);
        return(wsa);
    }

    //////////
    //
    // XML Serialization
    //
    //////////

    protected void addSubclassAttributes( StringBuffer buf )
    {
        // The sequence is always written, which lets parseSubclassAttributes read it back.
        Attribute.addAttribute( buf, Attribute.SEQUENCE, this._sequence );
    }

    protected void addSubclassElements( StringBuffer buf )
    {
        if ( this._task != null )
        {
            // The reference is wrapped in an EL_TASKREF element, which is the tag
            // parseSubclassElements looks for.
            this._task.toXml( buf, 2, EL_TASKREF );
        }

        if ( this._result != null )
        {
            this._result.toXml( buf, 2 );
        }
    }

    protected void parseSubclassAttributes( Element e )
    throws GarrefenException
    {
        if ( e != null )
        {
            // Reads the same SEQUENCE attribute that addSubclassAttributes writes.
            this._sequence = Attribute.getIntAttribute( e, Attribute.SEQUENCE );
        }
    }

    protected void parseSubclassElements( Element e )
    throws GarrefenException
    {
        if ( e != null)
        {
            // Walks only the direct child elements, in document order.
            for ( Element child = XmlUtil.getChildElement( e );
                  child != null;
                  child = XmlUtil.getNextElement( child ) )
            {
                String tag = child.getTagName();

                if ( tag.equals( EL_TASKREF ) )
                {
                    // If the tag appears more than once, the last one read wins.
                    this._task = ObjectRef.parseXmlWrapper( child );
                }

                if ( tag.equals( "GarrefenResult" ) )
                {
                    // The GarrefenResult builds itself from the child element.
                    this._result = new GarrefenResult( child );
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

}
