/*
 * Represents a persistent rule whose result is either a fixed value or an evaluated expression
 * tree, together with its declared arguments, its XML form and lookup by name in the object cache
 * or in a library configuration. Callers locate a rule with findRule and then call one of the eval
 * overloads. The ExState overload pushes a RuleResolver so that references and nested rule calls
 * inside the expression resolve against the caller's argument map and the rule's Argument
 * definitions. The other overloads build a standalone RuleState over a map or over one or two user
 * objects. The lazily built argument map _argmap is shared state that is reset whenever the
 * argument list changes.
 */
package com.garrefen.object;

import com.sun.idm.debugger.common.Locatable;
import com.sun.idm.debugger.common.Location;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.debugger.common.VariableInfo;
import com.sun.idm.debugger.common.Variables;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.profiler.common.Profilable;
import com.sun.idm.util.ExecutionStats;
import com.sun.idm.util.IDMSchema;
import com.garrefen.expression.ExBlock;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.expression.ExResolver;
import com.garrefen.expression.ExState;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
   Represents a logical rule defined by an expression.

 */

public class Rule extends PersistentObject implements Library.Member, Profilable
{
    public static final String code_id = "$Id: Rule.java,v 1.24.8.1 2009/10/26 21:11:37 devuser Exp $";
    
    private static final String CLASS = "com.garrefen.object.Rule";

    private static final Trace TRACE = TraceManager.getTrace( CLASS );
    
    /**
     * Shared by every Rule instance; each eval that actually runs the expression records the
     * elapsed milliseconds under the rule's name.
     */
    private static ExecutionStats _stats = ExecutionStats.registerStats("type=Rule");
    
    /**
     * Owned by this rule; replace it only through setExpression so the owner links on the old and
     * new trees stay consistent.
     */
    private ExNode _expression;
    /**
     * Constant result: when non-null, every eval overload returns it and never evaluates
     * _expression. Filled from the fixed attribute or from a Value element.
     */
    private Object _value;
    private String _description;
    private String _comments;
    /**
     * List of Argument definitions; setArguments and addArgument point each one's back-reference
     * at this rule.
     */
    List _arguments;
    ObjectRef _runAs;
    List _accessList;
    private boolean _trace;
    private Library _library;
    /**
     * When true, RuleResolver.resolveReference returns null instead of ExResolver.PASS for a name
     * that has no value.
     */
    private boolean _localScope;
    boolean _authorize;
    /**
     * Lazy index from argument name to Argument, built by getArgumentMap and reset to null
     * whenever the argument list is replaced or extended.
     */
    private Map _argmap;
    private ObjectLocation _location;
    /**
     * Transient, so it is not carried with the persisted form; only the setter below fills it.
     */
    private transient Location _cachedLocation;
    private transient Object _filteredBoolean;

    static final public String ATT_NAME = "name";
    static final public String ATT_FIXED = "fixed";
    static final public String ATT_LOCAL_SCOPE = "localScope";
    static final public String ATT_AUTHORIZE = "authorize";

    static final public String EL_DESCRIPTION = "Description";
    static final public String EL_ACCESS_LIST = "RuleAccess";
    static final public String EL_COMMENTS = "Comments";
    static final public String EL_VALUE = "Value";
    static final public String EL_RUNAS = "RunAsUser";
    
    //////////////////////////////////////////////////////////////////////
    //
    // Rule.Argument
    //
    //////////////////////////////////////////////////////////////////////

    static public class Argument extends AbstractXmlObject implements Locatable
    {
        public static final String ELEMENT = "RuleArgument";

        public static final String ATT_NAME = "name";
        public static final String ATT_VALUE = "value";
        public static final String ATT_LOCKED = "locked";
        public static final String EL_COMMENTS = "Comments";

        String _name;
        /**
         * Either the String from the value attribute or an object built from a nested child
         * element.
         */
        Object _value;
        String _comments;
        /**
         * A locked argument's own value always beats a caller-supplied value, and its null value
         * counts as a hard null during resolution.
         */
        boolean _locked;
        
        /**
         * Back-reference kept up to date by Rule.setArguments and Rule.addArgument.
         */
        private Rule _rule;
        private ObjectLocation _location;
        private transient Location _cachedLocation;
        
        public Argument() {}
        public Argument( Element e ) throws GarrefenException { parseXml(e); }
        
        public void setName( String name ) { _name = name; }
        public void setComments( String comments ) { _comments = comments; }
        public void setValue( Object o ) { _value = o; }
        
        public String getElementName() { return ELEMENT; }
        public String getName() { return _name; }
        public Object getValue() { return _value; }
        public String getComments() { return _comments; }

        public void setLocked( boolean b ) { _locked = b; }
        public boolean isLocked() { return _locked; }

        // Locatable
        public void setLocation( Location l ) { _location = (ObjectLocation)l; }
        public Location getLocation() { return _location; }
        public void setCachedLocation( Location l ) { _cachedLocation = l; }
        public Location getCachedLocation() { return _cachedLocation; }
        
        public Rule getRule() { return _rule; }
        public void setRule( Rule rule ) { _rule = rule; }
        
        public void parseXml( Element e ) throws GarrefenException
        {
            // The attribute value is read first. Any child other than Comments then replaces it,
            // so a nested object wins over the attribute. With several such children, the last one
            // wins.
            _name = XmlUtil.getAttribute( e, ATT_NAME );
            _value = XmlUtil.getAttribute( e, ATT_VALUE );
            _locked = XmlUtil.getBooleanAttribute( e, ATT_LOCKED );
            _location = ObjectLocation.forElement( e );
            
            for ( Element child = XmlUtil.getChildElement( e );
                  child != null; child = XmlUtil.getNextElement( child ) ) {
                if ( child.getTagName().equals( EL_COMMENTS ) )
                    _comments = XmlUtil.getContent( child );
                else
                    _value = XmlObjectFactory.create( child );
            }                
        }

        /**
         * A String value is written as the value attribute. The tag closes with "/>" only when
         * there are no comments and the value is null or a String. Otherwise the comments and the
         * value are written as child elements inside an explicit end tag.
         */
        public void toXml( StringBuffer b, int indent )
        {
            XmlUtil.addOpenStartTag( b, indent, ELEMENT );
            XmlUtil.addAttribute( b, ATT_NAME, _name );
            XmlUtil.addAttribute( b, ATT_LOCKED, _locked );
            if ( _value instanceof String )
                XmlUtil.addAttribute( b, ATT_VALUE, (String)_value );
            if ( _location != null )
                _location.addLocationAttribute( b );
            if ( _comments == null && ( _value == null || _value instanceof String ) )
                b.append( "/>\n" );
            else {
                b.append( ">\n" );
                XmlUtil.addElement( b, indent+2, EL_COMMENTS, _comments );
                if ( _value != null ) {
                    XmlObjectFactory.toXml( b, indent+2, _value );
                }
                XmlUtil.addEndTag( b, indent, ELEMENT );
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Rule
    //
    //////////////////////////////////////////////////////////////////////

    public Rule()
    {
        // Every Rule is created with the schema's Rule object class, including those built from
        // XML.
        super( IDMSchema.getObjectClass( "Rule" ) );
    }
    
    public Rule( Element e ) throws GarrefenException
    {
        // The no-argument constructor runs first so the superclass is initialised before the
        // inherited parseXml fills the fields from the element.
        this();
        parseXml( e );
    }
    
    public void setExpression( ExNode exp )
    {
        // The old tree is released before the field changes, and the new tree is linked to this
        // rule afterwards.
        ExNode.clearOwner( _expression );
        _expression = exp;
        ExNode.setOwner( _expression, this );
    }
    
    public void setValue( Object o ) { _value = o; }
    public void setDescription( String s ) { _description = s; }
    public void setComments( String s ) { _comments = s; }
    
    /** Set the argument list **/
    public void setArguments( List args )
    {
        // Detach the old arguments from this rule
        if ( _arguments != null ) {
            // Arguments from the previous list get their rule reference cleared, so they no longer
            // point at this rule once it drops them.
            Iterator it = _arguments.iterator();
            while ( it.hasNext() ) {
                Argument arg = (Argument)it.next();
                arg.setRule( null );
            }
        }

        // The caller's list is kept as the same object, so later changes to it show up here, but
        // they do not reset _argmap.
        _arguments = args;

        // Attach the new arguments to this rule
        if ( _arguments != null ) {
            Iterator it = _arguments.iterator();
            while ( it.hasNext() ) {
                Argument arg = (Argument)it.next();
                arg.setRule( this );
            }
        }
        // Forces getArgumentMap to rebuild its index from the new list.
        _argmap = null;
    }

    /** Add an argument **/
    public void addArgument( Argument arg )
    {
        // The list is created on the first add. A null argument is still stored in the list but is
        // not linked to this rule.
        if ( _arguments == null ) _arguments = new ArrayList();
        _arguments.add( arg );
        if ( arg != null ) arg.setRule( this );
        // Invalidates the name index so the new argument is visible to the resolver.
        _argmap = null;
    }

    /** Get access list **/
    public List getAccessList() { return _accessList; }
    
    /** Set access list **/
    public void setAccessList( List l ) { _accessList = l; }
    
    /** Set trace flag **/
    public void setTrace( boolean t ) { _trace = t; }

    /** Get the run as object **/
    public ObjectRef getRunAsRef() { return _runAs; }

    /** Set the run as object **/
    public void setRunAsRef( ObjectRef ref ) { _runAs = ref; }

    /** Set the location for this member **/
    public void setLocation( Location l ) { _location = (ObjectLocation)l; }

    /** Get the location for this member **/
    public Location getLocation() { return _location; }

    /** Set the cached inflated location for this member **/
    public void setCachedLocation( Location l ) { _cachedLocation = l; }

    /** Get the cached inflated location for this member **/
    public Location getCachedLocation() { return _cachedLocation; }

    /** Set the cached value of the filtered boolean **/
    public void setFilteredBoolean( Object f ) { _filteredBoolean = f; }

    /** Get the cached value of the filtered boolean **/
    public Object getFilteredBoolean() { return _filteredBoolean; }

    /** Set the library for this member **/
    public void setLibrary( Library lib ) { _library = lib; }

    /** Get the library for this member.  **/
    public Library getLibrary() { return _library; }

    //////////////////////////////////////////////////////////////////////
    //
    // Find
    //
    //////////////////////////////////////////////////////////////////////

    // Returns a rule if found, null if not
    // throws exception if inflation fails

    public static Rule findRule( ObjectCache cache, String name, Rule parent )
        throws GarrefenException
    {
        // An unqualified name is searched first in the parent rule's library, then as a top-level
        // rule in the cache. A "Lib:rule" name is split at the first colon, so "Lib:A:B" looks up
        // "A:B" in library "Lib". ":x", "x:" or a null cache return null. A null name returns
        // null.
        Rule rule = null;
        if ( name != null ) {
            int colon = name.indexOf( ':' );
            if ( colon < 0 ) {
                // Check the parent rule's library, if a parent rule is passed
                if (parent != null) {
                    Library lib = parent.getLibrary();
                    if (lib != null) {
                        PersistentObject po = lib.getContainer();
                        if (po != null) {
                            // The library is reached through its container object's name, which
                            // getRuleFromLibrary treats as a Configuration name.
                            rule = getRuleFromLibrary(cache, po.getName(), name);
                        }
                    }
                }
                
                // Then check in the object cache for a top-level rule
                if ((rule == null) && (cache != null)) {
                    // The top-level cache lookup only runs when the library search found nothing,
                    // so a rule in the parent's library shadows a top-level rule of the same name.
                    rule = (Rule)cache.getObjectIfExists( Type.RULE, name );
                }
            } else {
                // Both the library part and the rule part must be non-empty before the name is
                // split.
                if ( cache != null &&
                     colon > 0 &&
                     colon < ( name.length() - 1 ) ) {
                    String libname = name.substring( 0, colon );
                    name = name.substring( colon+1 );
                    rule = getRuleFromLibrary(cache, libname, name);
                }
            }
        }
        
        return rule;
    }

    private static Rule getRuleFromLibrary(ObjectCache cache, String libName, String ruleName)
        throws GarrefenException
    {
        Rule rule = null;
        
        // The lookup goes Configuration by name, then its extension, which must be a Library, then
        // the named member, which must be a Rule. Any miss along the way returns null.
        Configuration config = (Configuration)cache.getObjectIfExists( Type.CONFIGURATION, libName );
        if (config != null) {
            // $TBD$: do we need to check that config is a Library?
            Object ext = config.getExtension();
            if ( ext instanceof Library ) {
                Library lib = (Library)ext;

                // Get the name from the library
                Object o = lib.getObject(ruleName); 

                if (o instanceof Rule) {
                    rule = (Rule)o;
                    // The found rule gets the caller's cache. The library's container is set to
                    // this configuration, so a rule whose library is lib can act as the parent in
                    // findRule and reach its sibling rules by unqualified name.
                    rule.setCache(cache);
                    lib.setContainer(config);
                }
            }
        }
        
        return rule;
    }
    
    /**
     * Skips the library search and looks up a top-level rule or a "Lib:rule" name only.
     */
    public static Rule findRule( ObjectCache cache, String name )
        throws GarrefenException
    {
        return findRule( cache, name, null );
    }
    
    /**
     * This method and the three that follow each build a fresh one-element array that matches
     * rules whose SUBTYPE equals a fixed constant. Callers may change the array without affecting
     * later calls.
     */
    public static AttributeCondition[] accountCorrelationRules( )
    {
        AttributeCondition[] attrConds =
            new AttributeCondition[]
            {
                new AttributeCondition( Attribute.SUBTYPE, 
                                        AttributeCondition.Operator.EQ, 
                                        "SUBTYPE_ACCOUNT_CORRELATION_RULE" )
            };
        
        return attrConds;
    }

    public static AttributeCondition[] accountConfirmationRules( )
    {
        AttributeCondition[] attrConds =
            new AttributeCondition[]
            {
                new AttributeCondition( Attribute.SUBTYPE, 
                                        AttributeCondition.Operator.EQ, 
                                        "SUBTYPE_ACCOUNT_CONFIRMATION_RULE" )
            };
            
        return attrConds;
    }

    public static AttributeCondition[] excludedResourceAccountsRules( )
    {
        AttributeCondition[] attrConds =
            new AttributeCondition[]
            {
                new AttributeCondition( Attribute.SUBTYPE, 
                                        AttributeCondition.Operator.EQ, 
                                        "SUBTYPE_EXCLUDED_RESOURCE_ACCOUNTS_RULE" )
            };
            
        return attrConds;
    }

   public static AttributeCondition[] taskScheduleRepetitionRules( )
   {
      AttributeCondition[] attrConds =
            new AttributeCondition[]
        {
            new AttributeCondition( Attribute.SUBTYPE, 
                    AttributeCondition.Operator.EQ, 
                    "SUBTYPE_TASKSCHEDULE_REPETITION_RULE" )
        };
         
      return attrConds;
   }

    public IDMObjectClass getPrimaryObjectClass() { return IDMSchema.getObjectClass( "Rule" ); }
    public Type getType() { return Type.RULE; }
    
    /**
     * Adds the access list entries to the list from the superclass, so objects named in RuleAccess
     * are reported as references too.
     */
    public ArrayList getReferences() {
        ArrayList refs = super.getReferences();
        if ( _accessList != null )
            refs.addAll( _accessList );
        return refs;
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // Getters
    //
    //////////////////////////////////////////////////////////////////////

    public ExNode getExpression() { return _expression; }
    public Object getValue() { return _value; }
    public String getDescription() { return _description; }
    public String getComments() { return _comments; }
    public List getArguments() { return _arguments; }

    /**
     * The index is built on the first call after an invalidation. It stays null when there is no
     * argument list and is an empty map for an empty list. If two arguments share a name, the
     * later one replaces the earlier in the map.
     */
    public Map getArgumentMap()
    {
        if ( _argmap == null && _arguments != null ) {
            _argmap = new HashMap();
            for ( int i = 0; i < _arguments.size(); i++ ) {
                Argument arg = (Argument)_arguments.get( i );
                _argmap.put( arg.getName(), arg );
            }                
        }
        return _argmap;
    }

    /**
     * Turns a flat list of alternating names and values into a map, and merges any Map element
     * whole. For example, ["a", 1, {b=2}, "c"] gives {a=1, b=2}: "c" has no following value and is
     * dropped. A null or empty list returns null.
     */
    static public Map convertRuleArguments( List arglist )
    {
        Map args = null;
        
        if ( arglist != null ) {
            int i = 0;
            int count = arglist.size();
            
            if ( count > 0 ) {
                args = new HashMap();
                for( i = 0; i < count; i++ ) {
                    Object name = arglist.get(i);
                    if ( name instanceof Map ) {
                        args.putAll( (Map)name );
                    }
                    else if ( ++i < count ) {
                        args.put( name.toString(), arglist.get(i) );
                    }
                }
            }
        }
        return args;
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // Resolver
    //
    //////////////////////////////////////////////////////////////////////

    public class RuleResolver implements ExResolver
    {
        /**
         * The caller's argument map for one evaluation; it may be null.
         */
        Map _args;

        public RuleResolver( Map args ) { _args = args; }

        /**
         * For a name without a definition, the value comes only from _args. For a locked
         * definition, the definition's value is used even if _args supplies one. For an unlocked
         * definition, the caller's value is used and the definition's value is the fallback.
         * Example: with _localScope false, a locked argument with a null value returns null, while
         * an undefined, missing name returns PASS.
         */
        public Object resolveReference( ExState state, String name )
            throws GarrefenException
        {
            Object value = null;
            // The starting hard-null flag comes from the rule's localScope setting; a locked
            // definition later forces it to true.
            boolean hardNull = _localScope;
            Map argdefs = getArgumentMap();

            if ( argdefs == null ) {
                if ( _args != null )
                    value = _args.get( name );
            } else {
                Argument def = (Argument)argdefs.get( name );
                if ( def == null ) {
                    if ( _args != null )
                        value = _args.get( name );
                } else {
                    if ( def.isLocked() ) {
                        value = def.getValue();
                        hardNull = true;
                    } else {
                        if ( _args != null )
                            value = _args.get( name );
                        if ( value == null )
                            value = def.getValue();
                    }
                }
            }

            if ( value == null && !hardNull )
                value = ExResolver.PASS;
            
            return value;
        }

        /**
         * First adds every String-keyed caller argument, with the definition's value used when the
         * caller's value is null or the definition is locked. Then it adds every definition's own
         * value. Both go through addIfNotDefined with the matching hard-null flag.
         */
        public void buildVariables( Variables variables )
        {
            if ( _args != null ) {
                Iterator it = _args.entrySet().iterator();
                while ( it.hasNext() ) {
                    Map.Entry entry = (Map.Entry)it.next();
                    if ( entry.getKey() instanceof String ) {
        
                        String name = (String)entry.getKey();
                        Object value = entry.getValue();
                        
                        Locatable locatable = Rule.this;
                        boolean hardNull = false;
                        // Path expressions stay enabled only when the caller's map is a
                        // GenericObject and its value is kept.
                        boolean supportsPathExpressions = ( _args instanceof GenericObject );
                        
                        // Check if there is a matching argument definition
                        // Some arguments may be passed in without explicit
                        // definitions so its OK if argdefs is null or if
                        // there is no definition for the given name
                        Map argdefs = getArgumentMap();
                        if ( argdefs != null ) {
            
                            Argument argument = (Argument)argdefs.get( name );
                            if ( argument != null ) {
            
                                // The variable's location becomes the argument definition instead
                                // of the rule as a whole.
                                locatable = argument;
             
                                // Note that the argument's definition has
                                // precedence over its value captured in
                                // the current execution "scope".
                                // Locked rule arguments are truly "const"
                                // Non-locked arguments still honor their
                                // default value as defined in their arg
                                // <RuleArgument>
                                if ( value == null || argument.isLocked() ) {
                                    value = argument.getValue();
                                    
                                    // Default values can be expressed per-
                                    // object type so once we clear the value
                                    // we can no longer support sub-object
                                    // path expressions such as
                                    // Foo.Bar.Number...
                                    supportsPathExpressions = false;
                                }
            
                                // Locked argument considered hard null if
                                // its value is null
                                if ( argument.isLocked() ) hardNull = true;
                            }
                        }
                        
                        // The same setup applies in both loops; only the caller-argument pass can
                        // enable path expressions.
                        VariableInfo info =
                           new VariableInfo( name, value, locatable, true ).setScopeSupportsPathExpressions( supportsPathExpressions );
    
                        variables.addIfNotDefined( info, hardNull );
                    }
                }
            }

            List arguments = getArguments();
            if ( arguments != null ) {
                Iterator it = arguments.iterator();
                while ( it.hasNext() ) {

                    Argument arg = (Argument)it.next();
                    String name = arg.getName();
                    Object value = arg.getValue();
                    // A locked definition counts as a hard null, matching resolveReference.
                    boolean hardNull = arg.isLocked();

                    VariableInfo info =
                       new VariableInfo( name, value, arg, true ).setScopeSupportsPathExpressions( false );
        
                    variables.addIfNotDefined( info, hardNull );
                }
            }
        }

        /**
         * The positional argument list is turned into a map with convertRuleArguments. The nested
         * rule is then evaluated on the same ExState, so its own RuleResolver is pushed above this
         * one for the duration of that call.
         */
        public Object resolveCall( ExState state, String name, List arglist )
            throws GarrefenException
        {
            Object value = ExResolver.PASS;
            Rule rule = findRule( name );
            if ( rule != null ) {
                Map args = Rule.convertRuleArguments( arglist );
                value = rule.eval( state, args );
            }
            return value;
        }

        private Rule findRule( String name ) throws GarrefenException
        {
            // This rule is passed as the parent, so an unqualified name is looked up in this
            // rule's library before top-level rules. A name that is not found raises "Unresolved
            // rule".
            Rule rule = Rule.findRule( _cache, name, Rule.this );
            
            if ( rule == null ) {
                throw new GarrefenException( "Unresolved rule: " + name );
            }

            return rule;        
        }
        
        /**
         * Works like resolveCall, but the caller supplies the argument map directly.
         */
        public Object resolveRule( ExState state, String name, Map args )
            throws GarrefenException
        {
            Object value = ExResolver.PASS;
            Rule rule = findRule( name );
            if ( rule != null ) {
                value = rule.eval( state, args );
            }
            return value;
        }

        public Map getRuleArguments() { return _args; }
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // Evaluation
    //
    //////////////////////////////////////////////////////////////////////
    
    public Object eval( ExState state, Map args ) throws GarrefenException
    {
        // The fixed value short-circuits evaluation. Otherwise the resolver stays on the state for
        // the whole evaluation, and the outer finally removes it even when evaluation throws.
        // Stats, the closing trace tag and the profile end are recorded only when the expression
        // completes normally.
        Object result = _value;
        
        if ( result == null ) {
            if ( _expression != null ) {
                RuleResolver resolver = new RuleResolver( args );
                state.addResolver( resolver );
                
                try {
                    // Paired with unwindBreakpointAndProfileStack in the inner finally, so an
                    // exception between start and end still reaches the unwind.
                    state.markBreakpointAndProfileStack();
                    
                    try {
                        state.breakpointAndProfileStart( this );

                        state.beginTrace( "<Rule name='" + _name + "'>" );
                        long start = System.currentTimeMillis();
                        
                        result = _expression.evalToObject( state );

                        _stats.execute( _name, System.currentTimeMillis() - start );
                        state.endTrace( "</Rule>", result );
                        
                        state.breakpointAndProfileEnd( this, result );
                    }
                    finally {
                        state.unwindBreakpointAndProfileStack();
                    }
                }
                finally {
                    state.removeResolver( resolver );
                }
            }
        }
        
        return result;
    }

    public Object eval( ExState state ) throws GarrefenException
    {
        // A bare null would match both the Map and List overloads, so the cast selects the Map
        // form.
        return eval( state, (Map)null );
    }

    public Object eval( ExState state, List args ) throws GarrefenException
    {
        return null;
    }
    
    /**
     * Evaluates against a fresh RuleState built from the map instead of a caller's ExState. Trace
     * text is collected when the rule's trace flag or level-4 tracing is on.
     */
    public Object eval( Map map ) throws GarrefenException
    {
        final String METHOD = "eval(Map)";

        if ( TRACE.level1( METHOD ) )
            TRACE.entry1( METHOD, "map=" + map );

        Object result = _value;

    if ( TRACE.level3( METHOD ) )
        TRACE.info3( METHOD, "result=" + result + ", _expression=" + _expression );
        if ( result == null ) {
            if ( _expression != null ) {
                RuleState state = new RuleState( map );
                // The same condition is checked after evaluation. The text goes to the trace log
                // in either case, and to standard output only when the rule's own flag is set.
                state.setTraceEnable( _trace || TRACE.level4(METHOD) );
    
                long start = System.currentTimeMillis();
    
                result = _expression.evalToObject( state );
    
                _stats.execute( _name, System.currentTimeMillis() - start );

                if ( _trace || TRACE.level4(METHOD) ) {
                    String s = state.getTrace();
                    if ( s != null ) {
                        TRACE.info4( METHOD, s );
                        if ( _trace )
                            System.out.println( s );
                    }
                }
            }
        }

        TRACE.exit1( METHOD, result );

        return result;
    }
    
    /**
     * Same flow as eval(Map), but references resolve against the given user's attributes through
     * RuleState.
     */
    public Object eval( WSUser user ) throws GarrefenException
    {
        final String METHOD = "eval(WSUser)";
        
        if ( TRACE.level1( METHOD ) )
            TRACE.entry1( METHOD, "user=" + user );

        Object result = _value;

    if ( TRACE.level3( METHOD ) )
        TRACE.info3( METHOD, "result=" + result + ", _expression=" + _expression );

        if ( result == null ) {
            if ( _expression != null ) {
                RuleState state = new RuleState( user );
                state.setTraceEnable( _trace || TRACE.level4(METHOD) );
    
                long start = System.currentTimeMillis();
    
                result = _expression.evalToObject( state );
    
                _stats.execute( _name, System.currentTimeMillis() - start );

                if ( _trace || TRACE.level4(METHOD) ) {
                    String s = state.getTrace();
                    if ( s != null ) {
                        TRACE.info4( METHOD, s );
                        if ( _trace )
                            System.out.println( s );
                    }
                }
            }
        }

        TRACE.exit1( METHOD, result );

        return result;
    }
    
    /**
     * Binds two users, so the "account." and "user2." prefixes resolve against the second one.
     * Only the rule's own flag enables tracing, and the text goes only to standard output.
     */
    public Object eval( WSUser user, WSUser user2 ) throws GarrefenException
    {
        Object result = _value;
        
        if ( result == null ) {
            if ( _expression != null ) {
                RuleState state = new RuleState( user, user2 );
                state.setTraceEnable( _trace );
    
                long start = System.currentTimeMillis();
    
                result = _expression.evalToObject( state );
    
                _stats.execute( _name, System.currentTimeMillis() - start );

                if ( _trace ) {
                    String s = state.getTrace();
                    if ( s != null )
                        System.out.println( s );
                }
            }
        }

        return result;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // XML
    //
    //////////////////////////////////////////////////////////////////////

    public void toXml( StringBuffer b ) { toXml( b, 0 ); }
    
    /**
     * Without a library, the rule is written as a standalone object through the inherited start
     * tag, common elements and end tag. As a library member, it gets a plain element with name,
     * display name and subtype attributes. Children always follow this order: Description,
     * Comments, arguments, RunAsUser, access list, expression, Value.
     */
    public void toXml( StringBuffer b, int indent )
    {
        if ( _library == null ) {
            // The tag is left open so the attributes and location below can be appended before the
            // '>' that follows.
            addStartTag( b, false );
            XmlUtil.addAttribute( b, ATT_LOCAL_SCOPE, _localScope );
            XmlUtil.addAttribute( b, ATT_AUTHORIZE, _authorize );
        } else {
            XmlUtil.addOpenStartTag( b, indent, getElementName() );
    
            XmlUtil.addAttribute( b, ATT_NAME, _name );
            Attribute.addAttribute( b, Attribute.DISPLAY_NAME, getDisplayName() );
            Attribute.addAttribute( b, Attribute.SUBTYPE, getSubtype() );
            XmlUtil.addAttribute( b, ATT_LOCAL_SCOPE, _localScope );
            XmlUtil.addAttribute( b, ATT_AUTHORIZE, _authorize );
        }

        if ( _location != null )
            _location.addLocationAttribute( b );

        // Closes the start tag for both forms after all attributes have been written.
        b.append( ">\n" );
    
        int indent2 = indent+2;

        XmlUtil.addElement( b, indent2, EL_DESCRIPTION, _description );
        XmlUtil.addElement( b, indent2, EL_COMMENTS, _comments );

        if ( _arguments != null ) {
            for ( int i = 0; i < _arguments.size(); i++ ) {
                Argument arg = (Argument)_arguments.get(i);
                arg.toXml( b, indent2 );
            }
        }
        
        if ( _runAs != null ) {
            _runAs.toXml( b, indent2, EL_RUNAS );
        }
        
        ObjectRef.toXmlList( b, indent2, EL_ACCESS_LIST, _accessList );
    
        if ( _expression != null )
            _expression.toXml( b, indent2 );

        // A fixed value is written as a Value element; parseSubclassElements reads it back through
        // the same element name.
        if ( _value != null )
            XmlObjectFactory.toXml( b, indent2, EL_VALUE, _value );

        if ( _library == null ) {
            addCommonElements( b );
            addEndTag( b );
        } else {
            XmlUtil.addEndTag( b, indent, getElementName() );
        }
    }

    /**
     * Writes the same extra attributes that toXml adds in its standalone form.
     */
    protected void addSubclassAttributes( StringBuffer b )
    {
        XmlUtil.addAttribute( b, ATT_LOCAL_SCOPE, _localScope );
        XmlUtil.addAttribute( b, ATT_AUTHORIZE, _authorize );
        if ( _location != null )
            _location.addLocationAttribute( b );
    }
    
    protected void parseSubclassAttributes( Element e ) throws GarrefenException
    {
        // A fixed attribute becomes the rule's constant result as a String.
        _value = XmlUtil.getAttribute( e, ATT_FIXED );
        _localScope = XmlUtil.getBooleanAttribute( e, ATT_LOCAL_SCOPE );
        _authorize = XmlUtil.getBooleanAttribute( e, ATT_AUTHORIZE );
        _location = ObjectLocation.forElement( e );
    }
    
    /**
     * Each known element fills its field, and any other child is parsed as an expression. The
     * first expression becomes _expression. A second one wraps both in a new ExBlock, and later
     * ones are appended to that block. If the first expression is already an ExBlock, later ones
     * are appended to it directly.
     */
    protected void parseSubclassElements( Element e ) throws GarrefenException
    {
        for ( Element child = XmlUtil.getChildElement( e );
              child != null; child = XmlUtil.getNextElement( child ) ) {
    
            String tag = child.getTagName();    
            if ( tag.equals( EL_DESCRIPTION ) ) {
                _description = XmlUtil.getContent( child );
            } else if ( tag.equals( EL_COMMENTS ) ) {
                _comments = XmlUtil.getContent( child );
            } else if ( tag.equals( Rule.Argument.ELEMENT ) ) {
                // Going through addArgument links the argument to this rule and resets _argmap.
                addArgument( new Argument( child ) );
            } else if ( tag.equals( EL_ACCESS_LIST ) ) {
                _accessList = ObjectRef.parseXmlList( child );
            } else if ( tag.equals( EL_RUNAS ) ) {
                _runAs = ObjectRef.parseXmlWrapper( child );
            } else if ( tag.equals( EL_VALUE ) ) {
                // Only the first child element of Value is used.
                Element ve = XmlUtil.getChildElement( child );
                if ( ve != null )
                    _value = XmlObjectFactory.create( ve );
            } else {
                ExNode exp = ExParser.parse( child, false );
                if ( exp != null ) {
                    if ( _expression == null ) {
                        setExpression( exp );
                    } else if ( _expression instanceof ExBlock ) {
                        ((ExBlock)_expression).addChild( exp );
                    } else {
                        ExBlock blk = new ExBlock();
                        blk.addChild( _expression );
                        blk.addChild( exp );
                        setExpression( blk );
                    }
                }
            }
        }
    }

    /**
     *  Returns the List of summary attributes for this Rule.
     *  The summary attributes are an optimization by the persistence
     *  layer so that applications can access object attributes
     *  without the need to inflate each object.
     */
    public List listSummaryAttributes()
    {
        final String METHOD = "listSummaryAttributes";
        
        TRACE.entry1( METHOD );

        List sattrs = super.listSummaryAttributes();
        
        sattrs.add( Attribute.DESCRIPTION );
        sattrs.add( Attribute.LAST_MOD );
        sattrs.add( Attribute.LAST_MODIFIER );
        
        TRACE.exit1( METHOD, sattrs );

        return sattrs;
    }
    
    /**
     *  Returns a WSAttribute for the given attribute name.
     */ 
    protected WSAttribute getAttributeValues( String attrName )
    {
        final String METHOD = "getAttributeValues(String)";
        
        TRACE.entryMsg2( METHOD, "attrName={0}", attrName );

        // A description is returned only when it is non-empty; an empty or null description yields
        // null and is not passed to the superclass. Every other name goes to the superclass.
        WSAttribute wsa = null;
        
        if ( attrName != null ) {
            if ( Attribute.DESCRIPTION.equals( attrName ) ) {
                if ( Util.length( _description ) > 0 ) {
                    wsa = new WSAttribute( Attribute.DESCRIPTION, _description );    
                } 
            } else if ( wsa == null ) {
                wsa = super.getAttributeValues( attrName );    
            } 
        }
        
        TRACE.exit2( METHOD, wsa );

        return wsa;
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // RuleState
    //
    //////////////////////////////////////////////////////////////////////

    public static class RuleState extends ExState
    {
        /**
         * Usually only one source is filled: the map, one user, or two users, depending on the
         * constructor.
         */
        private Map _map;
        private WSUser _user;
        private WSUser _user2;

        private static final String DOT = ".";
        private static final String USER1 = "user1";
        private static final String USER2 = "user2";

        
        public RuleState( Map map )
        {
            _map = map;
        }

        public RuleState( WSUser user )
        {
            _user = user;
        }

        public RuleState( WSUser user1, WSUser user2 )
        {
            _user = user1;
            _user2 = user2;
        }

        /**
         * Prefixes and looked-up names both go through Util.ignoreCase, so prefix matching ignores
         * case.
         */
        private static final String UC_USER1_DOT = Util.ignoreCase(USER1 + DOT);
        private static final String UC_USER2_DOT = Util.ignoreCase(USER2 + DOT);
        public static final String USER = "user";
        public static final String ACCOUNT = "account";
        public static final String USER_DOT = USER + DOT;
        public static final String ACCOUNT_DOT = ACCOUNT + DOT;
        private static final String UC_USER_DOT = Util.ignoreCase(USER_DOT);
        private static final String UC_ACCOUNT_DOT = Util.ignoreCase(ACCOUNT_DOT);
        
        /**
         * A non-null map value is returned directly. Otherwise, with a user bound, the prefix
         * picks the object: "account.email" or "user2.email" looks up "email" on the second user,
         * and "user1." or "user." uses the first. A name without a prefix is looked up whole on
         * the first user.
         */
        public Object resolveReference( String name )
        {
            final String METHOD = "resolveReference";
            
            if ( TRACE.level1( METHOD ) )
                TRACE.entry1( METHOD, "name=" + name );

            Object value = null;
            
            if ( _map != null )
                value = _map.get( name );
            
        if ( TRACE.level3( METHOD ) ) {
            TRACE.info3( METHOD, "_map=" + _map +", value=" + value );
            TRACE.info3( METHOD, "_user=" + _user + ", _user2=" + _user2 );
        }

            if ( value == null && _user != null ) {
                String attname = name;
                WSAttribute wsatt = null;
                
                // Handle "account.", "user2.", "user1." and "user." prefixes
                String ucAttrName = Util.ignoreCase(attname);
                if (ucAttrName.startsWith(UC_ACCOUNT_DOT)) {
                    
                    // "account." requires the two-user constructor; with a single user it fails
                    // instead of falling back to the first user.
                    if (_user2 == null)
                        throw new IllegalStateException("Only the Lighthouse User object is bound.");

                    attname = attname.substring(UC_ACCOUNT_DOT.length());
                    wsatt = _user2.getWSAttribute( attname );
                }
                else if (ucAttrName.startsWith(UC_USER2_DOT)) {
                    
                    if (_user2 == null)
                        throw new IllegalStateException("Only one WSUser object is bound.");
                    
                    attname = attname.substring(UC_USER2_DOT.length());
                    wsatt = _user2.getWSAttribute( attname );
                }
                else if (ucAttrName.startsWith(UC_USER1_DOT)) {
                    attname = attname.substring(UC_USER1_DOT.length());
                    wsatt = _user.getWSAttribute( attname );
                }
                else if (ucAttrName.startsWith(UC_USER_DOT)) {
                    attname = attname.substring(UC_USER_DOT.length());
                    wsatt = _user.getWSAttribute( attname );
                }
                
                else {
                    wsatt = _user.getWSAttribute( attname );
                }
                
            if ( TRACE.level3( METHOD ) )
                TRACE.info3( METHOD, "wsatt=" + wsatt );

                // A missing attribute leaves the value null.
                if ( wsatt != null )
                    value = wsatt.get();
            }
            
            TRACE.exit1( METHOD, value );

            return value;
        }
    }

    /**
     * Double dispatch: the visitor gets the rule-specific callback.
     */
    public void visit(Visitor v) throws GarrefenException {
        v.visitRule(this);
    }

}
