/*
 * Serves a tree-browsing UI over HTTP GET with plain text lines: one line for each folder (object
 * group) and each user below the requested node, or a single ERROR line. doGet rebuilds the admin
 * Subject from the HTTP session and opens a Session for it. It then lists either the top object
 * groups or the child groups and member users of the node given by the id parameter, and hands
 * them to ScandTreeTableOutputFormatter. Node references travel as Base64 strings built by
 * packString and read back by the unpack methods. Static helpers turn user summary attributes and
 * subject rights into icon numbers and '#'-joined right names for each line.
 */
package com.garrefen.rpc;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.Permission;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.UserUIConfig;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSAttributes;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.Base64;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TreeBrowserServlet extends HttpServlet {

    public static final String code_id = "$Id: TreeBrowserServlet.java,v 1.20 2008/11/05 21:56:53 builder Exp $";

    private static final long serialVersionUID = 8980859730706519946L;

    private static final String HEADER_DELIM = "[&]";

    /**
     * Written in place of every '@' in folder keys and column values, because '@' (itemSep)
     * separates the fields of each output line; addFolder and packColumnValues both apply it.
     */
    public static final String AT_REPLACEMENT = "##at##";

    /**
     * Used only by getUserIconNum, to record a lock date that cannot be parsed.
     */
    private static final Trace TRACE = TraceManager.getTrace(TreeBrowserServlet.class.getName());

    
    /**
     * Formats output specifically for the applet UI.
     * Requires the following commands
     * AppletOutputFormatter()
     * putHeader()
     * putResults()
     * putTrailer()
     */
    static class AppletOutputFormatter
    {
        /**
         * Every line that putResults produces goes to this writer, and init needs _response, so
         * both must be set through the public constructor before any output.
         */
        protected PrintWriter _out;
        protected HttpServletResponse _response;

        /**
         * These markers join the four packed fields in the order id, type, name, parent id. Each
         * unpack method splits at the first occurrence of the marker it needs.
         */
        private static final String idSep = "[~]";
        private static final String typSep = "[^]";
        private static final String namSep = "[%]";

        public
        AppletOutputFormatter( PrintWriter outWriter, HttpServletResponse res )
        {
            _out = outWriter;
            _response = res;
        }

        private AppletOutputFormatter() {
        }

        /**
         * doGet calls this right after creating the formatter and before writing anything, since a
         * servlet ignores headers added after the response is committed.
         */
        public void
        init()
        {
            // Disable all caching, including intermediate caches.
            _response.addHeader( "Pragma", "no-cache" );
            _response.setHeader( "Cache-Control", "no-cache" );    
        }


        public
        void
        putHeader()
        {
        }

        public
        void
        putTrailer()
        {
        }

        public static
        String
        packString(String type, String id, String name)
        {
            return packString( type, id, name, null);
        }

        /**
         * Example: type User, id #ID#1, name Bob and parent null give the text
         * #ID#1[~]User[^]Bob[%]null before encoding. A null parentId is appended as the four
         * letters null, and unpackParentId later returns that text.
         */
        public static
        String
        packString( String type, String id, String name, String parentId )
        {
            StringBuffer buffer;
            String result;

            buffer = new StringBuffer();
            buffer.append( id );
            buffer.append( idSep );
            buffer.append( type );
            buffer.append( typSep );
            buffer.append( name );
            buffer.append( namSep );
            buffer.append( parentId );
            
            result = null;
            try {
                
                // The joined text is turned into UTF-8 bytes and then Base64. Each unpack method
                // reverses both steps before it searches for the markers.
                result = Base64.encode(buffer.toString().getBytes("UTF-8"));
                
            } catch (UnsupportedEncodingException e) {
                // This should never happen, and if it does 
                // there is not much we can do about it.
            }

            // Stays null if the UTF-8 conversion fails, so callers can receive null in place of a
            // packed value.
            return result;
        }

        public static
        String
        unquote( String quoted )
        {
            if (quoted==null) return null;
            else
            {
                // Only a leading double quote is checked, and then both the first and the last
                // character are dropped; for example "QUJD" in quotes becomes QUJD. A value
                // without the leading quote is returned unchanged.
                if ((quoted.charAt(0)=='\"'))
                {
                    return quoted.substring(1,quoted.length()-1);
                }
                else return quoted;
            }
        }

        /**
         * Returns the text before the first id marker, so #ID#1[~]User[^]Bob[%]null yields #ID#1.
         * A missing marker, or one at position 0 (an empty id), gives null, and so does a null
         * input.
         */
        public static
        String
        unpackId( String packed )
        {
            String idString;
            int nameOffset;

            if (packed==null) return null;

            try
            {
                idString = new String(Base64.decode(unquote(packed)), "UTF-8");
                nameOffset = idString.indexOf( idSep );
                if ( nameOffset <= 0 ) return null;
                return idString.substring( 0, nameOffset );
            }
            catch (UnsupportedEncodingException e)
            {
                return null;
            }
        }

        /**
         * Returns the slice between the end of the type marker and the start of the name marker,
         * Bob in the example above. The result is null when either marker is absent or sits at
         * position 0.
         */
        public static
        String
        unpackName( String packed )
        {
            String idString;
            int typeOffset, namOffset;

            if (packed==null) return null;

            try
            {
                idString = new String(Base64.decode(unquote(packed)), "UTF-8");
                // First get the type
                typeOffset = idString.indexOf( typSep );
                namOffset = idString.indexOf( namSep );

                if ( (typeOffset <= 0) || (namOffset <= 0) )
                    return null;

                return idString.substring(typeOffset + typSep.length(), namOffset);
                
            }
            catch (UnsupportedEncodingException ex)
            {
                return null;
            }
        }

        /**
         * Cuts out the same slice as unpackName and then URL-encodes it with URLUTF8Encoder, so
         * the name can be placed in a URL query.
         */
        public static
        String
        unpackNameURL( String packed )
        {
            String idString;
            int typeOffset, namOffset;
            String tmpName;

            if (packed==null) return null;
            
            try
            {
                idString = new String(Base64.decode(unquote(packed)), "UTF-8");
                // First get the type
                typeOffset = idString.indexOf( typSep );
                namOffset = idString.indexOf( namSep );

                if ( (typeOffset <= 0) || (namOffset <= 0) )
                    return null;

                tmpName = idString.substring( typeOffset + typSep.length(), namOffset );
                return (URLUTF8Encoder.encode(tmpName));
                
            }
            catch (UnsupportedEncodingException ex)
            {
                return null;
            }
        }
        
        /**
         * Returns the text between the end of the id marker and the type marker, User in the
         * example; an empty id or a missing marker gives null.
         */
        public static
        String
        unpackType( String packed )
        {
            String idString;
            int idOffset, typeOffset;
            if (packed==null) return null;
           
            try
            {
                idString = new String(Base64.decode(unquote(packed)), "UTF-8");
                // First get the type
                idOffset = idString.indexOf( idSep );
                typeOffset = idString.indexOf( typSep );

                if (( idOffset <= 0 ) || ( typeOffset <= 0 ) )
                    return null ;
                return
                    idString.substring( idOffset + idSep.length(), typeOffset );
            }
            catch (UnsupportedEncodingException ex)
            {
                return null;
            }
        }
        
        /**
         * Returns everything after the first name marker. A value packed with a null parent
         * therefore yields the string null, and a three-argument packString result always yields
         * that string.
         */
        public static
        String
        unpackParentId( String packed )
        {
            String idString;
            int nameOffset;
            if (packed==null) return null;
            
            try
            {
                idString = new String(Base64.decode(unquote(packed)), "UTF-8");
                nameOffset = idString.indexOf( namSep );
                if ( nameOffset <= 0 ) return null;
                return idString.substring( nameOffset + namSep.length());
            }
            catch (UnsupportedEncodingException ex)
            {
                return null;
            }
        }



        /**
         * Writes nothing in this class; doGet only creates ScandTreeTableOutputFormatter, whose
         * override produces the lines.
         */
        public
        void
        putResults( GenericObject folders, RepositoryResult users, 
                    boolean lhInLoginConfig, Session s )
        {
        }
    }


    /**
     * Prints one '@'-separated line per folder, sorted by key, then one line per user row in
     * result order, and ends with an empty line.
     */
    static class ScandTreeTableOutputFormatter extends AppletOutputFormatter {
        /**
         * Field separator for every folder and user line; the escaping into AT_REPLACEMENT keeps
         * '@' out of names and column values.
         */
        static final String itemSep = "@";
        public ScandTreeTableOutputFormatter( PrintWriter outWriter, HttpServletResponse res ) {
            super( outWriter, res );
        }// constructor

        private ScandTreeTableOutputFormatter() {
        }

        @Override
        public void putResults( GenericObject folders, RepositoryResult users, boolean lhInLoginConfig, Session wsSess ) {
                        
            StringBuffer sb = new StringBuffer();

            // We only want alternative icons if user is NOT an auditor.
            boolean showAltIcons = wsSess != null && !"Auditor".equalsIgnoreCase( wsSess.getSubject().getLoginApplication() );

            if ( folders != null )
            {
                List keys = new ArrayList(folders.keySet());
                // The keys are the escaped display names made by addFolder, so folders come out in
                // name order and not in query order.
                Collections.sort( keys, new Util.StringComparator() );
                Iterator iter = keys.iterator();
                while ( iter.hasNext() )
                {
                    String key = (String)iter.next();
                    // Undoes the period escaping done in addFolder, so the second field shows dots
                    // again while '@' stays as AT_REPLACEMENT.
                    String folderId = Util.replaceChar( key, "##period##", "." );
                    GenericObject folderAttrs = (GenericObject)folders.get( key );

                    /* Each folder line holds: packed id, folder id, "o", 1,
                       background color, image before collapse, image after expand
                    */
                    sb.setLength(0);
                    sb.append( 
                        packString( 
                            folderAttrs.getString("type"), 
                            folderAttrs.getString("id"), 
                            folderAttrs.getString("name") ) );
                    sb.append( itemSep );
                    sb.append( folderId );
                    sb.append( itemSep  );
                    sb.append( "\"o\"" );
                    sb.append( itemSep );
                    sb.append( "1" );
                    // The last three fields depend on the type prefix that addFolder chose. A
                    // folder whose type is v plus the object-group type gets "#ffffff"@13@13, a
                    // d-prefixed folder gets @14@14, and any other folder gets @1@2. A full line
                    // then reads packed@Sales@"o"@1@"#ffffff"@1@2.
                    sb.append( 
                        folderAttrs.getString("type").equals(
                            "v"+Type.OBJECT_GROUP.toString() ) ?
                                itemSep + "\"#ffffff\"" + itemSep + "13" + itemSep + "13" :
                        folderAttrs.getString("type").equals(
                            "d"+Type.OBJECT_GROUP.toString() ) ?
                                itemSep + "\"#ffffff\"" + itemSep + "14" + itemSep + "14" :
                                itemSep + "\"#ffffff\"" + itemSep + "1" + itemSep + "2" );
                    _out.println( sb.toString() );

                }//while some folders
            }//if some folders

            if ( users != null )
            {
                long outputStartTime = 0L;
                try {
                    // Column names and both rights strings are read once per response and reused
                    // for every user row. These calls use wsSess, so a user list needs a non-null
                    // session.
                    String[] colAttrNames = getColumns();
                    String organizationRights = getOrganizationRights(wsSess);
                    String userRights = getUserRights(wsSess);
                    while ( users.hasNext() )
                    {
                        RepositoryResult.Row row = users.next();
                        // A row counts as admin when HAS_CAPABILITIES is exactly the string true,
                        // or when its ID equals the literal shown. That flag selects icon 10 or 12
                        // in getUserIconNum.
                        boolean isAdmin = "true".equals(row.getAttribute(Attribute.HAS_CAPABILITIES)) || "#ID###Reset##".equals(row.getAttribute(Attribute.ID));
                        addUser( row, colAttrNames, _out, isAdmin, showAltIcons, itemSep, lhInLoginConfig, organizationRights, userRights );
                    }//while some results
                } catch (GarrefenException e) {
                    // putResults declares no checked exceptions, so the failure is wrapped. Inside
                    // doGet the Throwable handler then reports it as an ALERT line, after any
                    // lines already printed.
                    throw new RuntimeException( e.getMessage(), e );
                }
            }//if some results
            // The empty line after the last folder or user marks the end of the listing.
            _out.println();
        }//putResults

    }//ScandTreeTableOutputFormatter


    // Delegates to AppletOutputFormatter.
    public static String packString(String type, String id, String name)    {
        return AppletOutputFormatter.packString(type, id, name);
    }
    
    // Delegates to AppletOutputFormatter.
    public static String packString(String type, String id, String name, String parent)    {
        return AppletOutputFormatter.packString(type, id, name, parent);
    }

    // Delegates to AppletOutputFormatter.
    public static String unpackId(String packed) {
        // stripHeader returns its argument unchanged, so each of these wrappers gives the same
        // result as the AppletOutputFormatter method it calls.
        return AppletOutputFormatter.unpackId(stripHeader(packed));
    }
    
    // Delegates to AppletOutputFormatter.
    public static String unpackType( String packed ) {
        return AppletOutputFormatter.unpackType(stripHeader(packed));
    }

    // Delegates to AppletOutputFormatter.
    public static String unpackName(String packed)  {
        return AppletOutputFormatter.unpackName(stripHeader(packed));
    }
    
    // Delegates to AppletOutputFormatter.
    public static String unpackNameURL(String packed)  {
        return AppletOutputFormatter.unpackNameURL(stripHeader(packed));
    }

    // Delegates to AppletOutputFormatter.
    public static String unpackParentId( String packed ) {
        return AppletOutputFormatter.unpackParentId(stripHeader(packed));
    }
    
    private static String stripHeader(String packed) {
        return packed;
    }

    /**
     * Picks the alternate icon from SUMMARY_DISABLED first. A value of 0 gives 8 or 9 only when
     * lhIncluded is set and the summary flag is the string true (8 without resources, 9 with
     * them). A value of 1 gives 9. A value of 2 gives 8 when lhIncluded is off; when it is on, the
     * result is 8 if the flag is true and 9 otherwise. Any other outcome falls through to the
     * provisioning level check below.
     */
    private static int getAlternateIconNum(GenericObject userAttrs, boolean lhIncluded) {
        String dis = userAttrs.getString(Attribute.SUMMARY_DISABLED.toString());
        String resources = userAttrs.getString(Attribute.SUMMARY_RESOURCES.toString());
        String lhDisabled = userAttrs.getString(Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED.toString());
        int iconId = -1;
        if (dis != null) {
            if (dis.equals("0")) {
                if (lhIncluded && Boolean.TRUE.toString().equals(lhDisabled)){
                    // some are disabled
                    if (resources == null)
                        iconId = 8;
                    else
                        iconId = 9;
                }
            }
            else if (dis.equals("1")) {
                // no resources but user.
                iconId = 9;
            }
            else if (dis.equals("2")) {
                // all disabled.
                if (!lhIncluded) {
                    // lh not included, all resources disabled => user completely disabled
                    iconId =  8;
                } else {
                    // Only the exact lowercase string true, as produced by
                    // Boolean.TRUE.toString(), counts as disabled here.
                    if (Boolean.TRUE.toString().equals(lhDisabled)) {
                        iconId = 8;
                    } else {
                        iconId = 9;
                    }
                }
            }
        }

        if (iconId == -1) {
            // check for prov status
            // See if provisioning state fits in one of the categories
            String prov = userAttrs.getString(Attribute.SUMMARY_PROVISIONING_LEVEL.toString());
            if (prov != null) {
                try {
                    // Levels below 2 map to 5 + level, so level 0 gives 5, level 1 gives 6 and
                    // level -1 gives 4. Level 2 or more, or text that is not a number, leaves -1.
                    int level = Integer.parseInt(prov);
                    if (level < 2) {
                        iconId = 5 + level;
                    }
                }
                catch (NumberFormatException nex) {
                }
            }
        }
        return iconId;
    }

    /**
     * Yields the string -1 when no alternate icon applies; addUser writes this value as the last
     * field.
     */
    public static String getAlternateIconId(GenericObject userAttrs, boolean lhIncluded) {
        return Integer.toString(getAlternateIconNum(userAttrs, lhIncluded));
    }

    /**
     * Icons 8 and 9 have their own images. Every other non-negative number, such as 5 or 6 from
     * the provisioning level, maps to user_nores.gif, and -1 maps to null.
     */
    public static String getAlternateIconName(GenericObject userAttrs, boolean lhIncluded) {
        int iconId = getAlternateIconNum(userAttrs, lhIncluded);
        if (iconId < 0) {
            return null;
        }
        if (iconId == 8) {
            return "user_disabled.gif";
        } else if (iconId == 9) {
            return "user_some_disabled.gif";
        } else {
            return "user_nores.gif";
        }
    }

    //Assumes that GenericObject is MAP of ArrayList of Strings
    public static void packColumnValues(StringBuffer out, String[] colAttrNames, Map userAttrs) {
        for (int i = 0; colAttrNames != null && i < colAttrNames.length; i++) {
            String name = null;
            if (i > 0) {
                out.append( "$$" );
            }
            if (colAttrNames[i] != null) {
                Object val = userAttrs.get(colAttrNames[i]);
                if (val != null && val instanceof List) {
                    List vals = (List)val;
                    StringBuffer sb = new StringBuffer();
                    for (int l = 0; l < vals.size(); l++) {
                        if (l > 0) {
                            sb.append( ", " );
                        }
                        sb.append( ((String)vals.get(l)) );
                    }//iter some elements
                    name = sb.toString();
                } else if (val != null && val instanceof String) {
                    name = (String)val;
                }
            }//if col names
            if (name == null) {
                name = " ";
            }
            // '@' would split the line at the wrong place, so every '@' in the value becomes
            // AT_REPLACEMENT before it is appended.
            out.append( Util.replaceChar( name, "@", AT_REPLACEMENT )); // first replace any '@'s with special escape ##.
        } //for col names
    }


    public void init() {
    }

    /**
     * Checks whether the packed id names a test folder and answers it directly. It returns true
     * only after writing a full response, header, results and trailer, and the caller must then
     * stop.
     */
    boolean 
    checkforTestFolderName( String idString, AppletOutputFormatter outputFormatter, PrintWriter pr, 
                            Session s ) {                       


        String folderName = null; // getting only the folder name in the form TestFolderName#
        try {
            // Any error while unpacking is printed to pr only when pr is given. doGet passes null,
            // so a bad id just leaves folderName null and the method returns false.
            folderName = unpackName(idString);
        } catch(Throwable th) {

            if (pr!=null)
                th.printStackTrace(pr);
        }


        String testFolderName = "TestFolderName";
        if ( folderName != null && 
            ( folderName.length() > testFolderName.length() ) &&
            ( folderName.substring( 0, testFolderName.length() ).equals(testFolderName) )

            ) {
                // For TestFolderName25 the suffix 25 becomes the count passed to makeFakeUsers.
                // The results are written with no folders and with lhInLoginConfig set to true.
                String countStr = folderName.substring( testFolderName.length() );
                int count = Integer.parseInt( countStr );
                outputFormatter.putHeader();
                outputFormatter.putResults( null, makeFakeUsers( count ), true , s );
                outputFormatter.putTrailer();
                return true;
            }

            return false;

    }


    public RepositoryResult makeFakeUsers( int howMany ) {

        return null;
    }




    /**
     * Content type, cache headers and the test-folder check come first. Then a Session is opened
     * for the stored subject, and either the root groups or the children and users of the given id
     * are written. Whatever cannot be answered falls through to the error dispatch at the end.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        String charE = "text/html; charset=UTF-8";
        // The content type is set before getWriter is called, so the writer it returns uses the
        // UTF-8 charset.
        res.setContentType( charE );
        HttpSession session = req.getSession();

        // The serialized Subject is kept in the HTTP session under _wsSubj; when it is absent the
        // request ends in a LOGOUT error line.
        String wsSubjString =
        (String)session.getAttribute( "_wsSubj" );

        String idString = req.getParameter("id");
        String errString = null;

        GenericObject folders = null;
        GenericObject  users = null;


        PrintWriter out = res.getWriter();
        ScandTreeTableOutputFormatter outputFormatter = new ScandTreeTableOutputFormatter( out, res );

        outputFormatter.init();

        // Test folder names (TestFolderName<count>) are answered with fake users
        if ( idString != null && checkforTestFolderName( idString, outputFormatter, null, null  ) )
            return;

        // Listing needs both the session subject and the id parameter; otherwise control goes
        // straight to the error dispatch below.
        if (wsSubjString != null && idString!=null) 
        {
            try 
            {
                Session wsSess = null;
                Subject wsSubj = new Subject( wsSubjString );
                if ( wsSubj != null ) 
                {
                    wsSess = SessionFactory.getSession(wsSubj , "Admin", "Administrator Interface");
                }
                
                if ( wsSess != null) 
                {
                    // The result says whether the login configuration for the User Interface
                    // application includes the named app login module. It is passed through to
                    // getAlternateIconNum as lhIncluded.
                    boolean lhInLoginConfig = wsSess.loginConfigContainsAppLoginModule( "User Interface", "Lighthouse" );
                    // The root node is requested with the literal id '__root__', single quotes
                    // included, rather than with a packed value.
                    if ( idString.equals( "'__root__'" ) ) 
                    {
                        Map options = new HashMap();
                        List grantedPerms = new ArrayList();
                        // getTopControlledObjectGroups receives one option under the key
                        // grantedPermissions: a list holding a single Permission for the user type
                        // with the VIEW right.
                        Permission grantedPerm = new Permission( Type.USER, Right.VIEW );
                        grantedPerms.add( grantedPerm );
                        options.put( "grantedPermissions", grantedPerms );
                    
                        ObjectGroup tops[] = 
                            wsSess.getTopControlledObjectGroups(wsSubj, options);
                        if ( tops != null ) 
                        {
                            // intentional assignment to variable 'folders' 
                            // in the outer scope
                            folders = new GenericObject();
                            for ( int i = 0; i < tops.length; i++ ) 
                            {
                                addFolder( wsSess, tops[i], folders );
                            }
                        }
                        // The root response lists only folders; the user result is null, so no
                        // user lines are written.
                        outputFormatter.putHeader();
                        outputFormatter.putResults( folders, null, lhInLoginConfig, wsSess );
                        outputFormatter.putTrailer();
                        // On each successful branch the session is handed back through poolSession
                        // together with the HTTP session before returning.
                        SessionFactory.poolSession(wsSess, session );
                        return;
                    }//if root folder to fill in

                    // Test folder names (TestFolderName<count>) are answered with fake users
                    if ( checkforTestFolderName( idString, outputFormatter, null, wsSess  ) ) {
                            SessionFactory.poolSession(wsSess, session );
                            return;
                    }                       
                    // Assume idString unpackable, will catch error if not
                    idString = AppletOutputFormatter.unpackId(stripHeader(idString)); 
                    WSAttributes attrs = new WSAttributes();

                    if ( PersistentObject.isId(idString) ) 
                    {
                        attrs.put(new WSAttribute 
                                  ( Attribute.MEMBER_OBJECT_GROUPS, idString ) ); 
                    }
                    else 
                    {
                        attrs.put(new WSAttribute 
                                  ( Attribute.MEMBER_OBJECT_GROUPS, idString ) ); 
                    }

                    // Child folders are the object groups whose MEMBER_OBJECT_GROUPS attribute
                    // holds the unpacked id; folders stays null when there are none.
                    ArrayList folderlist = 
                        wsSess.getObjects( Type.OBJECT_GROUP, attrs );
                    if ( folderlist != null && folderlist.size() > 0 ) 
                    {
                        for (int i = 0; i < folderlist.size(); i++) 
                        {
                            ObjectGroup og = (ObjectGroup) folderlist.get(i);
                            // intentional assignment of 'folders'
                            if (folders == null) 
                            {
                                folders = new GenericObject();
                            }

                            addFolder( wsSess, og, folders );
                        }
                    }                       

                    // Always add users across all folders. They are mixed in with
                    // folders.
                    AttributeCondition []ac = new AttributeCondition[1];
                    // Users are matched by the same id with an EQUALS condition on
                    // MEMBER_OBJECT_GROUPS, so the listing shows the node's direct child groups
                    // and its member users.
                    ac[0] = new AttributeCondition( Attribute.MEMBER_OBJECT_GROUPS, AttributeCondition .Operator.EQUALS, idString);
        
                    RepositoryResult userlist = wsSess.listObjects(Type.USER, ac );

                    outputFormatter.putHeader();
                    outputFormatter.putResults( folders, userlist, lhInLoginConfig, wsSess );
                    outputFormatter.putTrailer();
                    SessionFactory.poolSession(wsSess, session );
                    return;
                }//if wsSess
            }//try
            catch (Throwable th) 
            {
                // The exception text, with its class name stripped by Util.stripClassName, becomes
                // the argument of the ALERT message below.
                errString = Util.stripClassName( th.toString() );
                th.printStackTrace();
            }
        }//if have an id and _wsSubj

        // The checks run in order: a missing subject comes first, then a missing id, then a caught
        // error. Any remaining case, reached when no Session was obtained, gets HTTP 401.
        if ( wsSubjString == null ) // i.e. it expired or messed up
        {
            sendError( out, 403, Catalog.format( req.getLocale(), 
                                                 "UI_RPC_SERVLET_LOGIN_TIMEOUT_MESSAGE" ) );
        }
        else if ( idString == null )
        {
            sendError( out, 403, Catalog.format( req.getLocale(), 
                                                 "UI_RPC_SERVLET_NO_ID_PARAMETER" ) );
        }
        else if ( errString != null ) 
        {
            String[] args = new String[1];
            args[0] = errString;
            sendError( out, 0, Catalog.format( req.getLocale(), 
                                               "UI_RPC_SERVLET_ERROR_OCCURRED", args ) );
        }
        else
        {
            // Only this branch sets an HTTP error status; the other branches report through an
            // ERROR line in the response body.
            res.sendError( 401 );
        }
    }//doGet


    /**
     * Adds one entry to the folder map, keyed by the group's display name with '@' and '.' escaped
     * and holding type, id, name and both rights strings. A null group adds nothing.
     */
    private void addFolder(Session s, ObjectGroup og, GenericObject folder) throws GarrefenException {

        GenericObject folderAttrs;
        String name;
        if (og != null) 
        {
            folderAttrs = new GenericObject();
            name = og.getDisplayName();
            name = Util.replaceChar( name, "@", AT_REPLACEMENT ); // first replace any '@'s with special escape ##.
            // Periods are escaped in the key, and putResults turns ##period## back into '.' when
            // it prints the folder id field.
            name = Util.replaceChar( name, ".", "##period##" ); 
            folder.put( name, folderAttrs );
            // A group with resource container info is typed v plus the object-group type;
            // otherwise one with a user members rule ref is typed d plus that type; all others use
            // the plain type. putResults picks the icon fields from this prefix.
            folderAttrs.put( "type", og.getResourceContainerInfo()!=null ? 
                "v"+Type.OBJECT_GROUP.toString() :
                ( og.getUserMembersRuleRef()!=null ?
                    "d"+Type.OBJECT_GROUP.toString(): Type.OBJECT_GROUP.toString()  )  );
            folderAttrs.put( "id", og.getId() );
            folderAttrs.put( "name", og.getDisplayableName() );
            // Both rights strings are computed again for every folder by querying the session.
            folderAttrs.put( "orgRights", getOrganizationRights( s ) );
            folderAttrs.put( "userRights", getUserRights( s ) );

        }

    }//addFolder

    /**
         * Returns a GenericObject containing predetermined attributes from the
         * specified RepositoryResult.Row object
         */
    public static GenericObject getUserAttrsFromRow(RepositoryResult.Row row,
            String[] colAttrNames) {
        // Copies identity fields, the member group ids as parentId, the summary attributes used by
        // the icon methods, and then each column attribute under its own name. A null row yields
        // an empty object, and a null or empty column array adds no column values.
        GenericObject userAttrs = new GenericObject();
        if (row != null)
        {
            userAttrs.put("type", row.getType().toString());
            userAttrs.put("id", row.getId());
            userAttrs.put("name", row.getName());
            userAttrs.put("parentId",
                    row.getAttribute(Attribute.MEMBER_OBJECT_GROUPS_IDS));
            userAttrs.put(Attribute.SUMMARY_DISABLED.toString(),
                    row.getAttribute(Attribute.SUMMARY_DISABLED));
            userAttrs.put(Attribute.SUMMARY_RESOURCES.toString(),
                    row.getAttribute(Attribute.SUMMARY_RESOURCES));
            userAttrs.put(Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED.toString(),
                    row.getAttribute(Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED));
            userAttrs.put(Attribute.SUMMARY_PROVISIONING_LEVEL.toString(),
                    row.getAttribute(Attribute.SUMMARY_PROVISIONING_LEVEL));
            userAttrs.put(Attribute.SUMMARY_LIGHTHOUSE_USER_LOCKED.toString(),
                    row.getAttribute(Attribute.SUMMARY_LIGHTHOUSE_USER_LOCKED));
            if (colAttrNames != null && colAttrNames.length > 0)
            {
                for (int i = 0; i < colAttrNames.length; i++)
                {
                    String colAttrName = colAttrNames[i];
                    userAttrs.put(colAttrName,
                            row.getAttribute(colAttrName));
                }
            }
        }
        return userAttrs;
    }

    private static void 
    addUser( RepositoryResult.Row row,
             String[] colAttrNames,
             PrintWriter out, 
             boolean isAdmin, 
             boolean showAltIcons,
             String itemSep,
             boolean lhInLoginConfig,
             String organizationRights,
             String userRights ) throws GarrefenException 
    {
        GenericObject userAttrs = 
            getUserAttrsFromRow(row, colAttrNames);

        // add other attributes
        userAttrs.put( "icon", getUserIconId( userAttrs, isAdmin ) );

        StringBuffer sb = new StringBuffer();

        sb.append( 
            packString( 
                row.getType().toString(), 
                row.getId(), 
                row.getName(),
                row.getAttribute( Attribute.MEMBER_OBJECT_GROUPS_IDS ) ) );
        sb.append( itemSep );

        packColumnValues( sb, colAttrNames, userAttrs);
        // Marker between the column values and the icon ids
        sb.append( 
            "@@0@@"
            );
        sb.append( (String)userAttrs.get( "icon" ) );
        sb.append( itemSep );
        String altIconId = null;
        if ( showAltIcons )
        {
            // The alternate icon is computed only when showAltIcons is set; otherwise the fixed -1
            // keeps the field count the same.
            altIconId = getAlternateIconId( userAttrs, lhInLoginConfig );
        }
        else
        {
            altIconId = "-1";
        }
        sb.append( altIconId );

        out.println( sb.toString() );
    }//addUser


    /**
     * Turns the lock summary into an icon number. The values true and false are used directly; any
     * other non-null value is read as a lock date. After that step lhLocked is null, true or
     * false, and the admin flag combined with it selects the icon.
     */
    protected static int getUserIconNum( GenericObject userAttrs, boolean isAdmin ) {
        final String METHOD = "getUserIconNum";

        String lhLocked = userAttrs.getString( Attribute.SUMMARY_LIGHTHOUSE_USER_LOCKED.toString() );
        // Only perform the lock date check if the WS lock state can't tell us
        // what to do.
        if (lhLocked != null && !"true".equals(lhLocked) && !"false".equals(lhLocked))
        {
            Date lockDate = null;
            try {
                lockDate = Util.stringToDate(lhLocked);
            } catch (ParseException e) {
                TRACE.caught4(METHOD, e);
            }

            // A parsed date becomes false (unlocked) when the current time is after it, and true
            // otherwise.
            lhLocked = Util.dateAfter(new Date(), lockDate) ? "false" : "true";
        }

        // Admins get 10 when unlocked or unknown and 12 when locked. Other users get 11 when
        // locked and 4 in every remaining case.
        return  (isAdmin && (lhLocked == null)) ? 10 :
            (isAdmin && "false".equals( lhLocked )) ? 10 :
                (isAdmin && "true".equals( lhLocked )) ? 12 :
                    ((!isAdmin && lhLocked == null) ? 4 :
                        ((!isAdmin && "false".equals( lhLocked )) ? 4 :
                            ((!isAdmin && "true".equals( lhLocked )) ? 11 : 4 )));
    }

    public static String getUserIconId( GenericObject userAttrs, boolean isAdmin ) {
        return Integer.toString( getUserIconNum( userAttrs, isAdmin ) );
    }

    /**
     * Maps 4, 10, 11 and 12 to their images; any other number falls back to the plain user image.
     */
    public static String getUserIconName( GenericObject userAttrs, boolean isAdmin ) {
        int userIcon = getUserIconNum( userAttrs, isAdmin );
        if ( userIcon == 4 ) {
            return "applet/images/user.gif";
        }
        else if ( userIcon == 10 ) {
            return "applet/images/user_with_admin_capabilities.gif";
        }
        else if ( userIcon == 11 ) {
            return "applet/images/user_locked.gif";
        }
        else if ( userIcon == 12 ) {
            return "applet/images/user_with_admin_capabilities_locked.gif";
        }
        else {
            return "applet/images/user.gif";
        }
    }
    
    /**
     * Lists, in the order given by Type.OBJECT_GROUP.getRights(), the lowercase names of the
     * rights the session subject holds, joined by '#'. For example, holding rights whose names are
     * View and Edit yields view#edit; holding none yields an empty string. The session must be
     * non-null.
     */
    public static String getOrganizationRights( Session s ) throws GarrefenException {
        StringBuffer rightsbuf = new StringBuffer();
        boolean atLeastOneRightAdded = false;
        Right[] orgrights = Type.OBJECT_GROUP.getRights();
        if ( orgrights != null && orgrights.length > 0 ) {
            for (int i = 0; i < orgrights.length; i++) {
                Right orgright = orgrights[i];
                if ( s.subjectHasRight ( Type.OBJECT_GROUP, orgright ) ) {
                    if ( atLeastOneRightAdded ) {
                        rightsbuf.append("#");
                    }
                    rightsbuf.append( orgright.toString().toLowerCase() );
                    atLeastOneRightAdded = true;
                }
            }
        }            
        return rightsbuf.toString();
    }
    
    public static String getUserRights( Session s ) throws GarrefenException {
        StringBuffer rightsbuf = new StringBuffer();
        boolean atLeastOneRightAdded = false;
        Right[] userrights = Type.USER.getRights();
        if ( userrights != null && userrights.length > 0 ) {
            for (int i = 0; i < userrights.length; i++) {
                Right userright = userrights[i];
                if ( s.subjectHasRight ( Type.USER, userright ) ) {
                    if ( atLeastOneRightAdded ) {
                        rightsbuf.append("#");
                    }
                    rightsbuf.append( userright.toString().toLowerCase() );
                    atLeastOneRightAdded = true;
                }
            }
        }

        // The phrase assign capabilities is added only when the subject holds both CONNECT and
        // DISCONNECT on the admin group type. It goes after any user rights, with a '#' only if
        // something came before it.
        if ( s.subjectHasRight ( Type.ADMIN_GROUP, Right.CONNECT ) &&
             s.subjectHasRight ( Type.ADMIN_GROUP, Right.DISCONNECT ) ) {
                 if ( atLeastOneRightAdded ) {
                     rightsbuf.append("#");
                 }
                 rightsbuf.append( "assign capabilities" );
             }


        return rightsbuf.toString();
    }

    /**
     * Returns the names of the applet column definitions from the UI config, in list order, or
     * null when no definitions exist. A null result makes packColumnValues write nothing and
     * getUserAttrsFromRow skip the columns.
     */
    private static String[] getColumns()
		throws GarrefenException
    {
        String[] columnNames = null;
        UserUIConfig config = UserUIConfig.getUIConfig();
        List columns = config.getAppletColumnDefs();
        if (columns != null)
        {
            columnNames = new String[columns.size()];
            Iterator iter = columns.iterator();
            int i = 0;
            while (iter.hasNext())
            {
                GenericObject columnDef = (GenericObject)iter.next();
                columnNames[i++] = columnDef.getName();
            }
        }
        return columnNames;
    }

    /**
     * Writes a single line in the format ERROR@ERROR@kind$message. Code 0 makes the kind ALERT;
     * any other code makes it LOGOUT. The code number itself is never written.
     */
    private void sendError( PrintWriter out, int code, String message ) {

        if ( code == 0 ) // ALERT ( an alert will come up )
        {
            // Apostrophes are removed from the alert text, while the logout text below is
            // URL-encoded instead.
            out.println( "ERROR" + "@" + "ERROR" + "@" +
                "ALERT" + "$" + Util.replaceChar( message, "'", "" ) );
        }
        else // A login / session expired message 
        {
            out.println( "ERROR" + "@" + "ERROR" + "@" +
                "LOGOUT" + "$" + URLUTF8Encoder.encode(message) );
        }
        // Flushing sends the error line at once, since doGet returns right after writing it.
        out.flush();

    }//sendError

    /**
     * Returns a fixed HTML page; no session, parameter or repository data is used.
     */
    public void doPost( HttpServletRequest req, HttpServletResponse res )
    throws ServletException, IOException
    {
        PrintWriter out = res.getWriter();
        
        out.println( "<html><head><title>TreeBrowserServlet</title>" );
        String charE = "text/html; charset=UTF-8";
        out.println( "<meta http-equiv=Content-Type content=\"" + charE + "\">" );
        out.println( "</head>" );
        res.setContentType( charE );
        out.println( "<body><h1>TreeBrowserServlet</h1>" );
        out.println( "<p>Hi and welcome to the POST interface </p></body></html>" );
    }//doPost

    /**
     * Comparator which compares elements as PersistentObject, if null will
     * place in it as the first.
     */
    public static class PersistentObjectComparator
    implements Comparator, Serializable
    {
        /* (non-Javadoc)
        * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
        */
        public int
        compare( Object o1, Object o2 )
        {
            // Sorts by displayable name, ignoring case. A null element, or one whose displayable
            // name is null, sorts before any named element, and two such elements compare equal.
            String key1Name = (o1==null) ? null : ((PersistentObject) o1).getDisplayableName(); 
            String key2Name = (o2==null) ? null : ((PersistentObject) o2).getDisplayableName(); 
            if ( key1Name!=null )
            {
                if ( key2Name!=null )
                {
                    return key1Name.compareToIgnoreCase( key2Name );
                }
                else
                {
                    return 1;
                }
            }
            else
            {
                if ( key2Name!=null )
                {
                    return -1;
                }
                else
                {
                    return 0;
                }
            }
        }


        /* (non-Javadoc)
        * @see java.lang.Object#equals(java.lang.Object)
        */
        @Override
        public boolean
        equals( Object obj )
        {
            // The comparator holds no state, so every instance orders the same way and any
            // PersistentObjectComparator is reported equal.
            if ( obj instanceof PersistentObjectComparator)
                return true;
            else
                return false;
        }
    }    

}//class TreeBrowserServlet
