/*
 * Wraps JNDI access to an LDAP server. A connection environment is built from host, port, base DN,
 * bind credentials and an SSL flag, and an InitialLdapContext is opened from it. Searches run
 * against that context, and each hit is flattened into a Map from attribute name to value, with
 * getValue deciding between a single value and a List. The Map-based entry points read their
 * settings from an argument map. search(Map) opens a connection, derives the URL, scope, limits
 * and returning attributes, and searches. It closes the connection in a finally block, then
 * narrows the result to one object or one attribute value.
 */
package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

/**
 * This class will provide utility methods to do jndi operations.
 */
public class JndiUtil
{
    public static final String code_id = "$Id: JndiUtil.java,v 1.4 2009/03/06 20:01:16 jdoe Exp $";

    /**
     * Trace category name used to obtain TRACE below.
     */
    static final String CLASS = "com.garrefen.util.JndiUtil";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);


    /**
     * Looks up attrId in attrs and delegates with multiple values disallowed, so a multi-valued
     * attribute raises InvalidArgument and a missing one yields null.
     */
    public static String getValueAsString(Attributes     attrs,
                                          String         attrId)
        throws InvalidArgument, NamingException
    {
        return getValueAsString(attrs.get(attrId), false);
    }

    /**
     * Gets a value from an attribute, assuming it's single valued.
     *
     * @param  attr  The attribute to get the value from.
     * @param  tolerateMultipleValues  boolean indicating whether to throw an
     *                                 exception on a multi-valued attribute or
     *                                 not.
     *
     * @return  The value.
     */
    public static String getValueAsString(Attribute    attr,
                                          boolean      tolerateMultipleValues)
        throws InvalidArgument, NamingException

    {
        final String METHOD = "getValueAsString";

        if ( TRACE.level2(METHOD) )
        {
            TRACE.entry2(METHOD, "attr=" + attr);
        }

        String pszVal = null;

        if ( attr != null )
        {
            // Two or more values are rejected unless tolerated; when tolerated, only the first
            // value is returned and the rest are dropped.
            if ( (attr.size() > 1) && !tolerateMultipleValues )
            {
                throw new InvalidArgument("Attribute '" + attr.getID() +
                                          "' has multiple values.");
            }

            // An attribute that is present but has zero values leaves the result null, the same as
            // a missing attribute.
            if ( (attr.size() > 0) )
            {
                // The cast requires a String value; any other value type raises
                // ClassCastException.
                pszVal = (String) attr.get(0);
            }
        }

        TRACE.exit2(METHOD, pszVal);

        return pszVal;
    }

    /**
     * Forwards to Util.println; used below to report errors that are swallowed rather than thrown.
     */
    static void println(Object o)
    {
        Util.println(o);
    }

    //
    // Open/close connetion
    //

    /**
     * Get the JNDI environment using the given parameters.
     */
    public static Hashtable getContextEnv(String host,
                                          String port,
                                          String baseDn,
                                          String bindDn,
                                          String bindPass,
                                          String ssl)
    {
        final String METHOD = "getContextEnv";

        // The returned table is consumed by getConnection, which passes it straight to
        // InitialLdapContext.
        Hashtable env = new Hashtable(5);
        InitialDirContext ctx = null;

        // If a bind dn and password is specified, try simple auth
        if (bindDn == null || bindPass == null ||
                bindDn.length() == 0 || bindPass.length() == 0)
        {
            // Otherwise anonymous bind
            if (TRACE.level4(METHOD)) TRACE.info(0, METHOD, "Using anonymous bind");

            // Reached when either the DN or the password is null or empty, so a DN with a blank
            // password binds anonymously instead of attempting a simple bind.
            env.put(Context.SECURITY_AUTHENTICATION, "none");
        }
        else
        {
            if (TRACE.level4(METHOD)) TRACE.info(0, METHOD, "Binding as user '" + bindDn + "'");

            // Simple authentication sends the DN and password as the JNDI principal and
            // credentials.
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, bindDn);
            env.put(Context.SECURITY_CREDENTIALS, bindPass);
        }

        // Only the exact lowercase string "true" turns SSL on; "TRUE", "True" or "yes" leave it
        // off.
        if ("true".equals(ssl))
        {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
        }

        // Build the ldap url
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        String dn = "";
        if (baseDn != null)
            dn = "/" + baseDn;
        String url = "ldap://" + host + ":" + port + dn;
        env.put(Context.PROVIDER_URL, url);

        // With "follow", JNDI chases referrals itself instead of surfacing them as
        // ReferralException.
        env.put(Context.REFERRAL, "follow");

        return env;

    }   // getContextEnv()

    /**
     * Get a JNDI connection using the given parameters.
     */
    public static InitialDirContext getConnection(String host,
                                                  String port,
                                                  String baseDn,
                                                  String bindDn,
                                                  String bindPass,
                                                  String ssl)
        throws GarrefenException
    {
        final String METHOD = "connect";

        if (TRACE.level2(METHOD)) TRACE.entry2(METHOD);

        // Get the jndi context env
        Hashtable env = getContextEnv(host,port,baseDn,bindDn,bindPass,ssl);

        InitialDirContext ctx = null;
        try
        {
            if (TRACE.level4(METHOD))
            {
                String msg = "Creating connection (" +
                    env.get(Context.PROVIDER_URL) +
                    "), user '" + bindDn + "' ...";

                TRACE.info4(METHOD, msg);
            }

            // The bind happens when the context is constructed, so bad credentials or an
            // unreachable host fail here. No connection request controls are passed. Both failure
            // kinds are rethrown as GarrefenException.
            ctx = new InitialLdapContext(env, null);

            if (TRACE.level4(METHOD)) TRACE.info4(METHOD, "New connection");
        }
        catch (AuthenticationException a)
        {
            throw new GarrefenException(a);
        }
        catch (NamingException e)
        {
            throw new GarrefenException(e);
        }

        if (TRACE.level2(METHOD)) TRACE.exit2(METHOD);

        // The caller owns the returned context and should release it with closeConnection.
        return ctx;

    }   // getConnection()

    /**
     * Get a JNDI connection using the given parameters.
     */
    public static InitialDirContext getConnection(Map args)
        throws GarrefenException
    {
        Connection con = null;

        // Values are cast to String, so a non-String value under any of these keys raises
        // ClassCastException.
        String host = (String)args.get("host");
        String port = (String)args.get("port");
        String baseDn = (String)args.get("baseDn");
        String user = (String)args.get("user");
        String ssl = (String)args.get("ssl");

        // Only the port gets a default; a missing host is passed on as null.
        if (port == null) port = "389";

        String password = null;

        // The password may be a plain String or EncryptedData, which is decrypted here. Any other
        // type, or no entry, leaves it null, and getContextEnv then chooses an anonymous bind.
        Object po = args.get("password");
        if (po instanceof String)
            password = (String)po;
        else if (po instanceof EncryptedData)
            password = ((EncryptedData)po).decryptToString();

        return getConnection(host,port,baseDn,user,password,ssl);

    }   // getConnection()

    /**
     * A failure to close is printed and swallowed, so this can sit in a finally block without
     * replacing an exception already in flight.
     */
    public static void closeConnection(DirContext ctx)
    {
        try
        {
            ctx.close();
        }
        catch (NamingException e)
        {
            // Not much we can do here!
            println("Problem closing connection: " + e);
        }
    }

    /**
     * Do an LDAP search.
     */
    public static List search(DirContext context,
                              String baseDn,
                              String url,
                              String filter,
                              SearchControls controls)
        throws GarrefenException
    {
        // Returns a List of attribute Maps, one per hit whose name resolved. It returns null, not
        // an empty list, when nothing matches. Relative hit names are completed with baseDn, or
        // with the context's own name when baseDn is null.
        final String METHOD = "search";

        if (TRACE.level4(METHOD)) TRACE.entry4(METHOD);

        List objects = null;
        Map objAttrs = null;
        try
        {
            // A null filter matches every entry under the target.
            if (filter == null) {filter = "(objectclass=*)";}

            NamingEnumeration hits = context.search(url, filter, controls);
            // JNDI signals an exceeded count or time limit by throwing from hasMore. The outer
            // catch wraps that, so the whole call fails and the partial results are discarded.
            while (hits.hasMore())
            {
                try
                {
                    SearchResult res = (SearchResult)hits.next();
                    // A null name only comes from a null search result, and such a hit is skipped.
                    Name aDn = getNameFromSearchResult(context, baseDn, res);

                    if (TRACE.level4(METHOD)) TRACE.info4(METHOD, "retrieved dn '" + aDn + "'");

                    if (aDn != null)
                    {
                        if (objects == null)
                        {
                            // Created lazily on the first resolved hit, which is why an empty
                            // search returns null.
                            objects = new ArrayList();
                        }
                        // put all attributes in the returned object
                        objAttrs = new HashMap();
                        Attributes attrs = res.getAttributes();
                        if (attrs != null)
                        {
                            // When the controls name the returned attributes, every listed name
                            // becomes a key even if the entry lacks it; getValue(null) then stores
                            // null.
                            String[] returningAtts =
                                controls.getReturningAttributes();
                            if (returningAtts != null)
                            {
                                // if attributes were retrieved specified only
                                // prepare the return object with only these
                                // attributes
                                for (int i = 0; i < returningAtts.length; ++i)
                                {
                                    String attrName = returningAtts[i];
                                    // If we have the dn in return attributes
                                    // then fill it with full dn
                                    if ( "dn".equalsIgnoreCase(attrName) ||
                                         "distinguishedname".equalsIgnoreCase(
                                             attrName) )
                                    {
                                        objAttrs.put(attrName, aDn.toString());
                                    }
                                    else
                                    {
                                        Attribute attr = attrs.get(attrName);
                                        objAttrs.put(attrName, getValue(attr));
                                    }
                                }
                            }
                            else
                            {
                                // if attributes were not specified in
                                // the search controls put all attributes in
                                // the returned object
                                NamingEnumeration en = attrs.getAll();
                                // Without a returning list, keys are the attribute IDs exactly as
                                // the server reports them.
                                while (en.hasMore())
                                {
                                    Attribute a = (Attribute)en.next();
                                    objAttrs.put(a.getID(), getValue(a));
                                }
                            }
                        }
                        // An entry with no attributes still contributes an empty Map.
                        objects.add(objAttrs);
                    }
                }
                catch (Exception e)
                {
                    // Any failure on a single hit aborts the whole search instead of skipping that
                    // entry.
                    String errMsg = "Error getting objects " +
                                    " from search result";
                    if (TRACE.level1(METHOD))
                    {
                        TRACE.info1(METHOD, errMsg);
                        TRACE.caught1(METHOD, e);
                    }
                    throw new GarrefenException(errMsg,e);
                }
            }
        }
        catch (GarrefenException w)
        {
            // Rethrown as is so the inner wrapping is not wrapped again by the generic handler
            // below.
            throw w;
        }
        catch (Exception e)
        {
            // Covers failures of the search call itself and of the enumeration.
            String errMsg = "Error searching for objects";
            if (TRACE.level1(METHOD))
            {
                TRACE.info1(METHOD, errMsg);
                TRACE.caught1(METHOD, e);
            }
            throw new GarrefenException(errMsg,e);
        }

        TRACE.exit4(METHOD);

        return objects;

    }   // search()


    /**
     * Collapses an attribute. Null or zero values give null, exactly one value gives that object,
     * and more give a List of the non-null values. A NamingException is printed and null is
     * returned, because value is only assigned after reading completes.
     */
    public static Object getValue(Attribute a)
    {
        Object value = null;
        try
        {
            if (a != null)
            {
                if (a.size() == 1)
                    value = a.get();
                else if (a.size() > 1)
                {
                    List vallist = new ArrayList();
                    NamingEnumeration vals = a.getAll();
                    while (vals.hasMore())
                    {
                        Object val = vals.next();
                        if (val != null)
                            vallist.add(val);
                    }
                    value = vallist;
                }
            }
        }
        catch (NamingException e)
        {
            println(e);
        }
        return value;
    }

    /**
     * Return a Name object for the given SearchResult.
     */
    private static Name getNameFromSearchResult(DirContext ctx,
                                                String base,
                                                SearchResult sr)
        throws GarrefenException
    {
        // Returns null only when sr is null; parse failures are thrown as GarrefenException
        // carrying the raw name.
        Name name = null;

        if (sr != null)
        {
            if (sr.isRelative() == true)
            {
                // Need to handle relative names that contain backslash,
                // comma or leading spaces.  CompositeName cannot parse
                // such names.
                try
                {
                    // Parsing with the context's own parser gives LDAP name syntax, where position
                    // 0 is the rightmost component.
                    NameParser           parser    = ctx.getNameParser("");
                    Name                 contextName;

                    name = parser.parse(cleanNameToParse(sr.getName()));

                    if ( base == null )
                    {
                        // With no base given, relative names are completed with the context's full
                        // name.
                        contextName = parser.parse(ctx.getNameInNamespace());
                    }
                    else
                    {
                        contextName = parser.parse(base);
                    }

                    // Inserting at position 0 appends the base on the right: a hit "cn=Bob" under
                    // base "ou=Groups,o=example" becomes "cn=Bob,ou=Groups,o=example".
                    name.addAll(0, contextName);
                }
                catch (Exception e)
                {
                    throw new GarrefenException("Error trying to parse " +
                                               "search result name '" + sr.getName() + "'", e);
                }
            }
            else
            {
                // Name is a full distinguished name
                try
                {
                    NameParser           parser    = ctx.getNameParser("");
                    // Non-relative names are parsed as given, with no base prefixed.
                    name = parser.parse(cleanNameToParse(sr.getName()));
                }
                catch (Exception e)
                {
                    throw new GarrefenException("Error trying to parse " +
                                               "search result name '" + sr.getName() + "'", e);
                }
            }
        }

        return name;

    }   // getNameFromSearchResult()



    /**
     * Depending on the parser used for the Name, the 'cn' portion
     * or the entire name may be quoted.  The CompositeNameParser
     * quotes only the 'cn' portion.  LdapName does not quote the
     * name.  Try to cleanup quotes on the name for parsing purposes.
     */
    private static String cleanNameToParse(String name)
    {
        // Strips at most one leading and one trailing double quote, each independently: "\"cn=a\""
        // becomes cn=a, and a name ending in a quote but not starting with one loses only the last
        // character.
        String nameToParse = name;

        // Remove the leading quote
        if (nameToParse.startsWith("\"")) {
            nameToParse = nameToParse.substring(1, nameToParse.length());
        }

        // Remove the last quote
        if (nameToParse.endsWith("\"")) {
            nameToParse = nameToParse.substring(0, nameToParse.length()-1);
        }

        return nameToParse;

    }   // cleanNameToParse()

    ///////////////////
    //
    // Class Diple API
    //
    ///////////////////

    public static String buildUrl(Map args, String baseDn)
    {
        String host = (String)args.get("host");
        String port = (String)args.get("port");

        if (port == null) port = "389";

        return "ldap://" + host + ":" + port + "/" + baseDn;
    }

    /**
     * Do an ldap search using the given arguments.
     */
    public static Object search(Map args)
        throws GarrefenException
    {
        // Stays null when no entry matches, or when the requested attribute or object is absent.
        Object result = null;

        // Search and return list of objects
        DirContext c = JndiUtil.getConnection(args);
        // Everything after the connect runs inside try so the connection is closed on every path,
        // including exceptions.
        try
        {
            String baseDn = (String)args.get("baseDn");
            // searchDn must be present; it is dereferenced unconditionally below.
            String url = (String)args.get("searchDn");
            String filter = (String)args.get("filter");
            String sscope = (String)args.get("scope");
            String stimeLimit = (String)args.get("timeLimit");
            String scountLimit = (String)args.get("countLimit");
            String oneObject = (String)args.get("oneObject");
            String attribute = (String)args.get("attribute");   // return just this attribute

            // If searchDn has no ldap prefix, build the full url from it.
            // Relative result names are resolved against the search target.
            String nameBase = baseDn;
            if (!url.startsWith("ldap:"))
            {
                nameBase = url;
                url = JndiUtil.buildUrl(args, url);
            }

            // Build attribute list
            List atts = null;

            // A List is used directly and a comma-separated String is decoded; any other type, or
            // no entry, returns all attributes.
            Object o = args.get("attributes");
            if (o instanceof List)
                atts = (List)o;
            else if (o instanceof String)
                atts = Util.decodeCommaString((String)o);

            String oneAttribute = (String)args.get("attribute");
            if ( oneAttribute != null )
            {
                if ( atts != null )
                {
                    // When "attributes" held a List, this appends to the caller's own List, so the
                    // argument map changes as a side effect.
                    atts.add(oneAttribute);
                }
                else
                {
                    atts = new ArrayList();
                    atts.add(oneAttribute);
                }
            }


            // Build the search controls
            SearchControls controls = new SearchControls();

            // Scope
            int scope = SearchControls.SUBTREE_SCOPE;
            // Matching ignores case; a missing or unrecognised scope falls back to subtree.
            if ("object".equalsIgnoreCase(sscope))
                scope = SearchControls.OBJECT_SCOPE;
            else if ("subTree".equalsIgnoreCase(sscope))
                scope = SearchControls.SUBTREE_SCOPE;
            else if ("oneLevel".equalsIgnoreCase(sscope))
                scope = SearchControls.ONELEVEL_SCOPE;
            controls.setSearchScope(scope);

            // Time Limit
            if (stimeLimit != null)
            {
                // The JNDI time limit is in milliseconds, and 0 means no limit.
                controls.setTimeLimit(Util.atoi(stimeLimit));
            }

            // Count Limit
            if (scountLimit != null)
            {
                // The JNDI count limit is the maximum number of entries, and 0 means no limit.
                controls.setCountLimit(Util.atoi(scountLimit));
            }

            // If we have a list of attributes, convert to array
            if (atts != null)
            {
                // Each element is cast to String, so non-String entries in the list raise
                // ClassCastException.
                String[] returningAtts = new String[atts.size()];
                for (int i = 0; i < returningAtts.length; i++)
                    returningAtts[i] = (String)atts.get(i);
                controls.setReturningAttributes(returningAtts);
            }

            // nameBase, not baseDn, is passed so relative names resolve against the actual search
            // target chosen above.
            List results = JndiUtil.search(c, nameBase, url, filter, controls);

            // If returning a single attribute, return this value.
            // If returning only one object, only return this object.
            if (attribute != null)
            {
                // Only the first hit is used. Its value may be a String, another object, a List
                // for a multi-valued attribute, or null.
                if (results != null && results.size() > 0)
                {
                    Map obj = (Map)results.get(0);
                    if (obj != null)
                        result = obj.get(attribute);
                }
            }
            else if ("true".equals(oneObject))
            {
                if (results != null && results.size() > 0)
                    result = (Map)results.get(0);
            }
            else
            {
                // Either the full list of Maps or null when nothing matched.
                result = results;
            }
        }
        finally
        {
            JndiUtil.closeConnection(c);
        }

        return result;

    }   // search()

    /**
     * Reduces any search(Map) result to one entry. A Map is returned as is, a non-empty List
     * yields its first element, and anything else gives null.
     */
    public static Map searchObject(Map args)
        throws GarrefenException
    {
        Map obj = null;
        Object results = search(args);
        if (results instanceof Map)
            obj = (Map)results;
        else if (results instanceof List)
        {
            List l = (List)results;
            if (l.size() > 0)
                obj = (Map)l.get(0);
        }
        return obj;
    }

    public static Object searchAttribute(Map args, String attname)
        throws GarrefenException
    {
        Object value = null;

        // The cast requires any existing "attributes" value to be a List. Either way attname is
        // left in the caller's map after the call.
        List atts = (List)args.get("attributes");
        if (atts != null)
            atts.add(attname);
        else
        {
            atts = new ArrayList();
            atts.add(attname);
            args.put("attributes", atts);
        }

        // The value comes from the first matching entry only.
        Map obj = searchObject(args);
        if (obj != null)
            value = obj.get(attname);

        return value;
    }


  /**
   * Sample run: the port defaults to 389, and because searchDn is a plain DN the URL is built from
   * it. The value of "description" on the first hit is printed.
   */
  public static void main(String[] args)
  throws GarrefenException
  {
     Map map = new HashMap();
     map.put("host", "ldap.example");
     map.put("user", "cn=Directory Manager");
     map.put("password", "PASSWORD_PLACEHOLDER");
     map.put("baseDn", "o=example");
     map.put("searchDn", "cn=Accounting Managers, ou=Groups, o=example");
     Object value = JndiUtil.searchAttribute(map, "description");
     println("Search result: " + value);
  }

}   // class JndiUtil
