package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.VariableExpander;
import com.garrefen.util.VariableResolver;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//------------------------------------------------------------------------------
public abstract class VariableScope extends AbstractXmlObject
    implements VariableResolver {

//  Static Data Elements

    public static final String code_id = "$Id: VariableScope.java,v 1.7 2008/11/05 21:58:49 devuser1 Exp $";

//  Instance Data Elements

    /** An optional set of variables defined at the local scope for this atom */
    GenericObject _variables;

//  Public Methods

    public abstract VariableScope getParentScope();
    
    /**
     *  Returns <b>true</b> if <b>name</b> is the name of a variable that has
     *  been defined in this scope.
     *<br><br>
     *  It is important to note that a variable can be defined but have no
     *  value. In this case this method will return <b>true</b> but the
     *  <b>getVariable(String name)</b> method will return null.
     *
     *  @param name The name of a variable to check
     *
     *  @return <b>true</b> if this is a defined variable name. Returns
     *  <b>false</b> if the name is not a defined variable name.
     */
    public abstract boolean isVariableDefined( String name ) throws GarrefenException;

    /**
     * Expansion is delegated to VariableExpander; getVariable passes this scope as the resolver,
     * so references inside a path are resolved through this scope chain.
     */
    public String expandVariables( String src, VariableResolver resolver )
        throws GarrefenException
    {
        return VariableExpander.expand( src, resolver );
    }

    //--------------------------------------------------------------------------
    //
    //  Support for local variables
    //
    //--------------------------------------------------------------------------

    public GenericObject getLocalVariables()
    {
        return _variables;
    }

    /**
     * Creates the map on first use, so callers such as getScopeVariables never get null back.
     */
    private GenericObject getLocalVariablesForce()
    {
        if ( _variables == null )
            _variables = new GenericObject();
        return _variables;
    }

    /**
     * Returns null both when the variable is absent and when it holds null; isVariableDefined
     * tells the two apart.
     */
    public Object getLocalVariable( String name )
    {
        return _variables != null ? _variables.get( name ) : null;
    }

    public void setLocalVariable( String name, Object value )
    {
        if ( _variables == null )
            _variables = new GenericObject();
        _variables.put( name, value );
    }

    public void removeLocalVariable( String name )
    {
        if ( _variables != null )
            _variables.remove( name );
    }
    
    /** 
     *  Removes all local variables. 
     */
    public void clearLocalVariables() {
        // This drops the map itself rather than emptying it, so getLocalVariables returns null
        // afterwards.
        _variables = null;
    }

    /** 
     *  Sets the local variables to the passed map or null.
     */
    public void setLocalVariables( Map src ) throws GarrefenException
    {
        // Replaces the whole map. A null src clears it the same way clearLocalVariables does.
        if ( src == null )
            _variables = null;
        else
            _variables = new GenericObject( src );
    }

    /**
     * Merges into the existing map. Only when there is none is a new one built from src.
     */
    public void assimilateLocalVariables( Map src ) throws GarrefenException
    {
        if ( _variables == null )
            _variables = new GenericObject( src );
        else
            _variables.assimilate( src );
    }

    /**
     * Walks from this scope out to the outermost one and adds an entry only while map holds no
     * non-null value for that key, so the nearest scope wins. A local null does not shadow an
     * outer value here, unlike getVariable.
     */
    public void getVariables( Map map )
    {
        if ( _variables != null )
        {
            Iterator i = _variables.entrySet().iterator();
            while( i.hasNext() )
            {
                Map.Entry e = (Map.Entry)i.next();
                Object key = e.getKey();
                Object value = e.getValue();

                if ( map.get( key ) == null )
                    map.put( key, value );
            }
        }

        VariableScope parent = getParentScope();
        if ( parent != null )
            parent.getVariables( map );
    }

    /**
     * Returns null, not an empty object, for a null or empty list. Each result is keyed by the
     * path as given, and a repeated path just overwrites the same entry.
     */
    public GenericObject getVariables( List paths )
        throws GarrefenException
    {
        GenericObject vars = null;

        if ( ( paths != null ) && ( paths.size() > 0 ) )
        {
            vars = new GenericObject();

            for ( int i = 0; i < paths.size(); i++ )
            {
                String path = (String)paths.get( i );
                vars.put( path, getVariable( path ) );
            }
        }

        return vars;
    }

    /**
     *  Replaces any GenericObjects in the local variables map with
     *  "*pruned*" placeholders. This modifies the map, so call it on a
     *  copy of your variables if the original must stay intact.
     */
    public void pruneGenericObjects() {
        // Keys are gathered first and replaced after the walk, so the map is not written while it
        // is being iterated.
        if ( _variables != null ) {

            List keys  = null;
            Iterator it = _variables.entrySet().iterator();

            while ( it.hasNext() ) {

                Map.Entry entry = (Map.Entry) it.next();
                String key      = (String) entry.getKey();
                Object value    = entry.getValue();

                if ( value instanceof GenericObject ) {

                    if ( keys == null )
                        keys = new ArrayList();

                    keys.add( key );
                }
            }

            if ( keys != null ) {
                for ( int i = 0; i < keys.size(); i++ ) {
                    String key = (String) keys.get( i );
                    _variables.put( key, "*pruned*" );
                }
            }
        }
    }


    /**
     *  Returns the value of the given variable.
     *
     *  @param path The absolute name of a variable. This may refer to a
     *  property (Ex: Users.Users.fullname) of a variable declared in
     *  an enclosing scope.
     *
     *  @return The value of the given variable. A null value for the
     *  variable can be tested by using the <i>isVariableDefined</i>
     *  method.
     *
     *  @exception GarrefenException If the value of the variable cannot be
     *  determined for some reason.
     */
    public Object getVariable( String path )
        throws GarrefenException
    {
        Object value = null;
        // The path is expanded before it is split, so references inside it are resolved first.
        String fullName = expandVariables( path, this );

        // A plain name is searched up the scope chain. A path such as Users.fullname is looked up
        // whole in the map of the scope that declares its root, Users.
        String root = getPathRoot(fullName);
        if(root == null) {

            value = getVariable2( fullName );
        }
        else {
            GenericObject geo = getScopeVariables(root);
            if(geo != null)
                value = geo.get(fullName);
        }

        return value;
    }

    /**
     *  Sets the value of the given variable.
     *
     *  @param path The absolute name of a variable.
     *
     *  @param value The value of the given variable.
     *
     *  @exception GarrefenException If the scope of the variable cannot be
     *  determined for some reason.
     */
    public void setVariable( String path, Object value )
        throws GarrefenException
    {
        // Unlike getVariable, the path is not expanded here. Every branch of getScopeVariables
        // ends in a forced map, so the value always lands somewhere: in the declaring scope, or in
        // the outermost scope when nothing declares the name.
        String root = getPathRoot(path);
        String target = root != null ? root : path;

        GenericObject vars = getScopeVariables(target);
        if( vars != null)  // always != null
            vars.put(path, value);
    }

    /**
     * The climb stops at the first scope that has a non-null value or declares the name, so a
     * declared null hides any outer value.
     */
    private Object getVariable2( String name )
        throws GarrefenException
    {
        Object value = null;

        value = getLocalVariable( name );
        if ( value == null )
        {
            // If null check if there is a variable defined with this name.
            // It is possible that a variable has a null value. This check
            // ensures we don't continue to look further up the scope tree
            // for a variable that is defined in this scope.

            if ( !isVariableDefined( name ) )
            {
                VariableScope parent = getParentScope();
                if ( parent != null )
                    value = parent.getVariable2( name );
            }
        }

        return value;
    }


    /**
     *  Return the first element of the path or null if no property reference.
     */
    private String getPathRoot( String path )
    {
        String root = null;

        // For a.b[0] the dot at 1 gives root a, and for a[0].b the bracket at 1 also gives a. A
        // separator at position 0, as in [0], yields null and is treated as a plain name.
        int dotPos = path.indexOf(".");
        int bracketPos = path.indexOf("[");

        if ( ( dotPos != -1 ) || ( bracketPos != -1 ) ) {

            // Take the dot or bracket which ever comes first.
            int pos;

            if ( dotPos == -1 )
                pos = bracketPos;
            else
            if( bracketPos == -1 )
                pos = dotPos;
            else
                pos = ( dotPos < bracketPos ? dotPos : bracketPos );

            if ( pos > 0 ) {

                root = path.substring( 0, pos );
            }
        }

        return root;
    }

    /**
     *  Gets the scope of the variable named by name (in this context). If
     *  neither this context nor any parent context declares it, the local
     *  variables of the outermost context are returned.
     */
    private GenericObject getScopeVariables( String name )
        throws GarrefenException
    {
        GenericObject geo = null;

        // A non-null local value counts as declared even when isVariableDefined says otherwise.
        Object value = getLocalVariable(name);
        if ( value != null ) {

            // The value is in this context.
            geo = getLocalVariablesForce();
        }
        else
        if ( isVariableDefined( name ) ) {

            // The value is not in this context, but it has been declared.
            geo = getLocalVariablesForce();
        }
        else {

            // When no scope declares the name, the recursion ends at the outermost scope and
            // creates its map there.
            VariableScope parent = getParentScope();
            if ( parent != null ) {
                geo = parent.getScopeVariables(name);
            }
            else {
                // If we reach this point, none of the parent scopes declared
                // that they contain the value.  So just return this context.
                geo = getLocalVariablesForce();
            }
        }

        return geo;
    }

//  Interface VariableResolver

    public Object resolveVariable( String name )
        throws GarrefenException
    {
        return getVariable( name );
    }

}
