/*
 * Serves the rows of a tree-table control listing admin groups, called capabilities here. A
 * request either asks for the top level (id '__root__') or for the non-hidden member groups of one
 * group named by a packed id. doGet turns the "_wsSubj" attribute of the HTTP session into a
 * repository Session. addCapability then gathers each group's attributes into a GenericObject
 * keyed by encoded id, and ScandTreeTableOutputFormatter writes one "@"-separated line per group,
 * starting with a Base64 token from packString. The unpack methods reverse that token when it
 * comes back as the id parameter, and failures are written in-band as ERROR lines by sendError.
 */
package com.garrefen.rpc;

import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.Message;
import com.garrefen.object.AdminGroup;
import com.garrefen.object.GenericObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.Base64;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>
 * This class serves the capability tree data for the Capabilities Page TreeTable control.
 * </p>
 * <p>
 * It either gets executed on the initial load of Tree Control and
 * Results Table by retrieving the top level Capabilities. It can also be
 * executed when the member capabilities of a clicked node are asked for.
 * </p>
 * <p>
 * It serves by posting a response as part of doGet(HttpServletRequest
 * req, HttpServletResponse res) method
 * </p>
 */

public class CapabilityTreeBrowserServlet extends HttpServlet
{
    public static final String code_id =
            "$Id: CapabilityTreeBrowserServlet.java,v 1.3 2008/11/05 21:56:53 jdoe Exp $";

    private static final String HEADER_DELIM = "[&]";

    static class AppletOutputFormatter {

        /**
         * Writer and response are set by the public constructor: init adds headers to the
         * response, and putResults prints lines to the writer.
         */
        protected PrintWriter _out;
        protected HttpServletResponse _response;
        /**
         * These four separators sit between the five token fields in the order type [^] name [~]
         * id [$] hasChildren [#] protected. The unpack methods find each field by the first
         * occurrence of its separators, so field values must not contain these sequences.
         */
        private static final String idSep = "[~]";
        private static final String nameSep = "[^]";
        private static final String childSep = "[$]";
        private static final String protSep = "[#]";

        public AppletOutputFormatter(PrintWriter outWriter,
                HttpServletResponse res) {
            _out = outWriter;
            _response = res;
        }

        /**
         * Leaves both fields null; it is reached only through the subclass's private constructor.
         */
        private AppletOutputFormatter() {
        }

        /**
         * Both headers are set so that neither HTTP/1.0 nor HTTP/1.1 caches keep the tree data,
         * and each request is answered fresh.
         */
        public void init() {
            _response.addHeader("Pragma", "no-cache");
            _response.setHeader("Cache-Control", "no-cache");
        }

        public void putHeader() {
            // do nothing here
        }

        public void putTrailer() {
            // do nothing here
        }

        /*
         * Creates a Base64'd string token
         */
        public static String packString(String type, String name, String id,
                String hasChildren, String capProtected) {

            // Example: type T, name Name, id id1, hasChildren t and protected f build
            // T[^]Name[~]id1[$]t[#]f. That string is then UTF-8 encoded and Base64 encoded.
            StringBuffer buffer = new StringBuffer();

            buffer.append(type);
            buffer.append(nameSep);
            buffer.append(name);
            buffer.append(idSep);
            buffer.append(id);
            buffer.append(childSep);
            buffer.append(hasChildren);
            buffer.append(protSep);
            buffer.append(capProtected);

            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // expected to run; if it did, the method would return null.
            String result = null;
            try {
                result =
                        Base64.encode(buffer.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // don't expect this.
            }
            return result;
        }

        /**
         * Removes the first and last characters only when the first is a double quote, so a token
         * sent as "abc" with quotes becomes abc. Unquoted input is returned as is.
         */
        public static String unquote(String quoted) {
            if (quoted == null) return (null);

            if (quoted.charAt(0) == '\"') {
                return (quoted.substring(1, quoted.length() - 1));
            }
            return (quoted);
        }

        /**
         * Returns the text before the first [^]. Because the check is <= 0, an empty type, where
         * the separator is at offset 0, yields null just like a missing separator. With the
         * T[^]Name... example, nameOffset is 1 and the result is T.
         */
        public static String unpackType(String packed) {
            if (packed == null) return (null);
            try {
                String idString =
                        new String(Base64.decode(unquote(packed)), "UTF-8");
                int nameOffset = idString.indexOf(nameSep);
                if (nameOffset <= 0) return (null);
                return (idString.substring(0, nameOffset));
            } catch (UnsupportedEncodingException e) {
                return (null);
            }
        }

        /**
         * With T[^]Name[~]id1[$]t[#]f, nameOffset is 1 and idOffset is 8, so substring(4, 8) gives
         * Name. Null results when either separator is absent.
         */
        public static String unpackName(String packed) {
            if (packed == null) return (null);
            try {
                String idString =
                        new String(Base64.decode(unquote(packed)), "UTF-8");
                int nameOffset = idString.indexOf(nameSep);
                int idOffset = idString.indexOf(idSep);
                if (nameOffset <= 0 || idOffset <= 0) return (null);
                return (idString.substring(nameOffset + nameSep.length(),
                        idOffset));
            } catch (UnsupportedEncodingException e) {
                return (null);
            }
        }

        /**
         * In the same example, idOffset is 8 and childOffset is 14, so substring(11, 14) gives
         * id1.
         */
        public static String unpackId(String packed) {
            if (packed == null) return (null);

            try {
                String idString =
                        new String(Base64.decode(unquote(packed)), "UTF-8");
                int idOffset = idString.indexOf(idSep);
                int childOffset = idString.indexOf(childSep);
                if (idOffset <= 0 || childOffset <= 0) return (null);
                return (idString.substring(idOffset + idSep.length(),
                        childOffset));
            } catch (UnsupportedEncodingException e) {
                return (null);
            }
        }

        /**
         * In the same example, childOffset is 14 and protOffset is 18, so substring(17, 18) gives
         * t.
         */
        public static String unpackHasChildren(String packed) {
            if (packed == null) return (null);
            try {
                String idString =
                        new String(Base64.decode(unquote(packed)), "UTF-8");
                int childOffset = idString.indexOf(childSep);
                int protOffset = idString.indexOf(protSep);
                if (childOffset <= 0 || protOffset <= 0) return (null);
                return (idString.substring(childOffset + childSep.length(),
                        protOffset));
            } catch (UnsupportedEncodingException e) {
                return (null);
            }
        }

        /**
         * Returns everything after the first [#]. In the example, protOffset is 18 and
         * substring(21) gives f.
         */
        public static String unpackProtected(String packed) {
            if (packed == null) return (null);
            try {
                String idString =
                        new String(Base64.decode(unquote(packed)), "UTF-8");
                int protOffset = idString.indexOf(protSep);
                if (protOffset <= 0) return (null);
                return (idString.substring(protOffset + protSep.length()));
            } catch (UnsupportedEncodingException e) {
                return (null);
            }
        }

        // TODO is this method really needed here ?
        public void putResults(ArrayList folders, RepositoryResult resources) {

        }
    }

    /**
     * Adds the putResults overload that writes one line per capability for the tree-table. It is
     * the formatter doGet uses.
     */
    static class ScandTreeTableOutputFormatter extends
    AppletOutputFormatter {

        // each branch item is separated by @
        static final String itemSep = "@";

        public ScandTreeTableOutputFormatter(PrintWriter outWriter,
                HttpServletResponse res) {
            super(outWriter, res);
        }

        private ScandTreeTableOutputFormatter() {
            super();
        }

        public void putResults(GenericObject capabilities, Locale locale) {

            StringBuffer sb = new StringBuffer();
            String[] colAttrNames = { "name", "description" };
            if (capabilities != null) {
                // sort the keys
                Set keys = capabilities.keySet();
                List keylist = new ArrayList(keys);
                Collections.sort(keylist);

                for (int i = 0; i < keylist.size(); i++) {

                    String capId = (String) keylist.get(i);

                    // get each capability and display it
                    GenericObject capAttrs = capabilities.getObject(capId);
                    // One buffer is reused for all rows and cleared here so that no text carries
                    // over from the previous capability.
                    sb.setLength(0);
                    // The hasChildren and protected booleans go into the token as t or f, matching
                    // what unpackHasChildren and unpackProtected return later.
                    sb.append(packString(Type.ADMIN_GROUP.toString(),
                            capAttrs.getString("name"),
                            capId,
                            capAttrs.getBoolean("hasChildren") ? "t" : "f",
                                    capAttrs.getBoolean("protected") ? "t" : "f"));

                    sb.append(itemSep);
                    // Fills the column fields, name then description, joined by $$, with any "@"
                    // escaped so it cannot be taken for itemSep.
                    packColumnValues(sb, colAttrNames, capAttrs);
                    sb.append(itemSep);
                    sb.append("\"a\""); // type
                    sb.append(itemSep);
                    // The child flag is repeated here as 1 or 0, separate from the t/f copy inside
                    // the token.
                    sb.append(capAttrs.getBoolean("hasChildren") ? "1" : "0");

                    // The same icon code is written twice, right after the fixed background colour
                    // value.
                    String icon = getIcon(capAttrs);
                    sb.append(itemSep + "\"#ffffff\"" + itemSep + icon
                            + itemSep + icon);
                    _out.println(sb.toString());
                }
            }
            // The empty line closes the list; it is written even when no rows were produced.
            _out.println();

        }

    } // end of ScandTreeTableOutputFormatter


    /*
     * Check whether the rights string contains the given right
     */
    public static boolean containsRight(String s, Right r) {
        // True when either the lower-case or the exact text of r appears anywhere in s. The
        // lower-case form matches the '#' lists built by getCapabilityRights. A null string or
        // right gives false.
        if ((s != null) && (r != null)) {
            return ((s.indexOf(r.toString().toLowerCase()) >= 0) || (s
            .indexOf(r.toString()) >= 0));
        } else {
            return false;
        }
    }


    /*
     * Retrieve the icons used in TreeTable Control for
     * parent and protected items
     */
    public static String getIcon(GenericObject capAttrs) {

        // Maps the two flags to a code: children and unprotected gives 0, children and protected
        // gives 1, leaf and unprotected gives 2, leaf and protected gives 3. A null capAttrs keeps
        // the default 0, and a protected leaf, for example, yields 3.
        String icon = "0";
        if (capAttrs != null) {
            boolean hasChildren = capAttrs.getBoolean("hasChildren");
            boolean protectedCap = capAttrs.getBoolean("protected");

            if (hasChildren && !protectedCap) {
                icon = "0";

            }
            else if (hasChildren && protectedCap) {
                icon = "1";
            }
            else if (!hasChildren && !protectedCap) {
                icon = "2";
            }
            else if (!hasChildren && protectedCap) {
                icon = "3";
            }
        }

        return icon;

    }

    /*
     * Creates a packed string for getting through HTTP to Java applet
     * The packed elements it has are: 
     * Type, Capability Name, Capability Id, 
     * hasChildren, isProtected
     */

    public static String packString(String type, String id, String name,
            String hasChildren, String capProtected) {

        // This wrapper takes id before name, while the inner packString takes name before id; the
        // arguments are reordered here so the token layout stays type, name, id.
        return (AppletOutputFormatter.packString(type, name, id, hasChildren,
                capProtected));
    }

    /*
     * Unpack the Capability Type
     */
    public static String unpackType(String packed) {
        // Like the other unpack wrappers, this passes the value through stripHeader before the
        // inner decoder runs.
        return (AppletOutputFormatter.unpackType(stripHeader(packed)));
    }

    /*
     * Unpack the Capability name
     * Returns name of the Capability to be displayed
     */
    public static String unpackName(String packed) {
        return (AppletOutputFormatter.unpackName(stripHeader(packed)));
    }

    /*
     * Unpack the Capability id
     */
    public static String unpackId(String packed) {
        return (AppletOutputFormatter.unpackId(stripHeader(packed)));
    }

    /*
     * Unpack the hasChildren of a capability
     * Returns whether the capability has children
     */
    public static String unpackHasChildren(String packed) {
        return (AppletOutputFormatter.unpackHasChildren(stripHeader(packed)));
    }

    /*
     * Unpack whether a capability is protected or not
     */
    public static String unpackProtected(String packed) {
        return (AppletOutputFormatter.unpackProtected(stripHeader(packed)));
    }

    /**
     * Returns its argument unchanged, so the unpack wrappers behave exactly like the formatter's
     * unpack methods.
     */
    private static String stripHeader(String packed) {
        return packed;
    }

    /**
     * Writes one field per entry of colAttrNames, with $$ between fields. A List value is joined
     * with ", ", a String is used as is, and a null name or any other value becomes a single
     * space. Example: name R&D and description list [x, y] give R&D$$x, y.
     */
    public static void packColumnValues(StringBuffer out,
            String[] colAttrNames, GenericObject capAttrs) {

        for (int i = 0; i < colAttrNames.length; i++) {
            String name = null;
            if (i > 0) {
                out.append("$$");
            }
            if (colAttrNames[i] != null) {
                Object val = capAttrs.get(colAttrNames[i]);
                if ((val != null) && (val instanceof List)) {
                    // Concatenate the values in the list.
                    List vals = (List) val;
                    StringBuffer sb = new StringBuffer();
                    for (int l = 0; l < vals.size(); l++) {
                        if (l > 0) {
                            sb.append(", ");
                        }
                        sb.append((String) vals.get(l));
                    }
                    name = sb.toString();
                } else if ((val != null) && (val instanceof String)) {
                    name = (String) val;
                }
            }
            if (name == null) {
                name = " ";
            }
            // "@" is itemSep in the row format, so each one is written as ##at##; without this, a
            // name containing "@" would split the row into extra columns.
            out.append(Util.replaceChar(name, "@", "##at##"));
        }
    }

    public void init() {

    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {

        // The content type is set before getWriter so that the writer uses UTF-8.
        String contentType = "text/html; charset=UTF-8";
        res.setContentType(contentType);

        HttpSession session = req.getSession();
        // Both values drive the flow: without the subject attribute or the id parameter, no lookup
        // is done and only the error chain below runs.
        String wsSubjString = (String)session.getAttribute("_wsSubj");

        String packedId = req.getParameter("id");        

        String typeString = null;
        String idString = null;
        String errString = null;
        String searchCtx = null;

        GenericObject capabilities = null;
        AdminGroup capability = null;        

        PrintWriter out = res.getWriter();
        ScandTreeTableOutputFormatter outputFormatter =
            new ScandTreeTableOutputFormatter(out, res);

        // Sets the no-cache headers before anything is printed, while the response can still take
        // headers.
        outputFormatter.init();

        if ((wsSubjString != null) && (packedId != null)) {

            try {

                Session wsSess = null;
                // Rebuilds the subject from the string stored in the HTTP session and opens a
                // repository session for it. If getSession returns null, nothing is written inside
                // the try block, and with errString still null the error chain ends in a 401.
                Subject wsSubj = new Subject(wsSubjString);
                if (wsSubj != null) {
                    wsSess = SessionFactory.getSession(wsSubj,
                            "Admin",
                    "Administrator Interface");
                }

                if (wsSess != null) {

                    // This session locale goes to putResults, while addCapability formats
                    // descriptions with the request locale.
                    Locale locale = wsSess.getLocale();

                    // if it is root
                    if (packedId.equals("'__root__'")) {

                        // Search for all the capabilties and
                        // get its top level details
                        // TODO should have this capability for Admin Groups
                        ArrayList caplist = wsSess.getObjects(Type.ADMIN_GROUP);

                        // On the root request every admin group is fetched and only non-hidden
                        // ones are added. A null or empty list leaves capabilities null, so the
                        // output is just a blank line.
                        if ((caplist != null) && (caplist.size() > 0)) {
                            capabilities = new GenericObject();

                            // creates a List then to be inserted into Generic Object of
                            // Capabilities

                            for (int i = 0; i < caplist.size(); i++) {
                                capability = (AdminGroup) caplist.get(i);
                                if (!capability.isHidden()) {
                                    addCapability(wsSess,
                                            capability,
                                            capabilities,
                                            req.getLocale());
                                }
                            }
                        }

                        // Write the contents in tree format

                        outputFormatter.putHeader();
                        outputFormatter.putResults(capabilities, locale);
                        outputFormatter.putTrailer();
                        // The session is pooled into the HTTP session before returning, and the
                        // return skips the error chain below.
                        SessionFactory.poolSession(wsSess, session);
                        return;

                    // If it is child

                    } else {
                        // decode the packed type and id
                        typeString = unpackType(packedId);
                        // The id part of the token was built from an encoded key, so each
                        // ##period## is turned back into a period, for example a##period##b into
                        // a.b, before the repository lookup.
                        idString = unpackId(packedId);
                        if (idString != null) {
                            idString = Util.replaceChar(idString, "##period##", ".");
                        }

                        // Only a token whose type equals AdminGroup, ignoring case, loads members.
                        // Any other type leaves capabilities null, which writes just the blank
                        // line.
                        if ("AdminGroup".equalsIgnoreCase(typeString)) {
                            // Get the selected capability from its Id
                        	AdminGroup selectedCap =
                            (AdminGroup) wsSess.getObject(Type.ADMIN_GROUP, idString);
                            // Get member capabilities of selected capability
                        	AdminGroup[] membercaps = selectedCap.getAdminGroups();

                            // Hidden members are skipped here exactly as on the root path, so both
                            // kinds of request list the same set of visible groups.
                            if ((membercaps != null) && (membercaps.length > 0)) {
                                // Creates a List then to be inserted into Generic Object of
                                // Capabilities
                                capabilities = new GenericObject();
                                for (int i = 0; i < membercaps.length; i++) {
                                    capability = membercaps[i];
                                    if (!capability.isHidden()) {
                                        addCapability(wsSess,
                                                capability,
                                                capabilities,
                                                req.getLocale());
                                    }
                                }
                            }

                        }

                        // Write the contents in tree format
                        outputFormatter.putHeader();
                        // Same output and pooling sequence as the root branch, then return.
                        outputFormatter.putResults(capabilities, locale);
                        outputFormatter.putTrailer();
                        SessionFactory.poolSession(wsSess, session);                   
                        return;                        
                    }
                }
            } catch (Throwable th) {
                // A GarrefenException contributes its message localized to the request locale. Any
                // other Throwable contributes its toString, and its stack trace is printed.
                if (th instanceof GarrefenException) {
                    GarrefenException we = (GarrefenException) th;
                    errString = we.getLocalizedMessage(req.getLocale());
                } else {
                    errString = th.toString();
                    th.printStackTrace();
                }
            }
        }

        // The checks run in order: a missing subject is reported first as a login timeout with the
        // forbidden code, which selects the LOGOUT form in sendError.
        if (wsSubjString == null) {
            sendError(out,
                    HttpServletResponse.SC_FORBIDDEN,
                    Catalog.format(req.getLocale(),
            "UI_RPC_SERVLET_LOGIN_TIMEOUT_MESSAGE"));
        } else if (packedId == null) {
            // Code 0 selects the ALERT form, in which single quotes are removed from the message.
            sendError(out,
                    0,
                    Catalog.format(req.getLocale(),
            "UI_RPC_SERVLET_NO_ID_PARAMETER"));
        } else if (errString != null) {
            // The caught error text becomes the single argument of the AD_GENERIC_ERROR catalog
            // message.
            Object[] args =
            { errString };
            Message msg = new Message("AD_GENERIC_ERROR", args);
            sendError(out, 0, msg.getMessage(req.getLocale()));
        } else {
            // unknown error
            res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        }

    } // end of doGet()

    /*
     * Adds the capability to the GenericObect
     * which will be displayed in the result table
     */
    private void addCapability(Session s,
            AdminGroup capability,
            GenericObject capobj,
            Locale locale) throws GarrefenException {

        // A null capability adds nothing. Otherwise the attribute map is stored first and then
        // filled, and this works because capobj keeps the same object.
        if (capability != null) {
            GenericObject capattrs = new GenericObject();
            // The key is the id with each period replaced by ##period##; doGet reverses this when
            // the id comes back inside a token.
            capobj.put(Util.replaceChar(capability.getId(), ".", "##period##"), capattrs);
            capattrs.put("name", capability.getName());
            capattrs.put("type", "Capability"); // translateable?
            capattrs.put("description", Catalog.format(locale, capability.getDescription()));
            // hasChildren counts only non-hidden member groups, matching the filter doGet applies
            // when listing children.
            capattrs.put("hasChildren", capability.containsNonHiddenAdminGroupRefs());

            //Add the formatted right list for the capability.
            capattrs.put("rights", getCapabilityRights(s));

            // Add the capability protected.
            // TODO hasPermission
            capattrs.put("protected", capability.isProtected());
        }
    }


    /*
     * Returns the GenericObejct with capability attributes  
     */
    public static GenericObject getCapabilityAttrsFromObj(AdminGroup ag, Locale locale) {

        // Builds the same name, description, hasChildren and protected attributes as
        // addCapability, plus type and id but without rights. A null group yields an empty object.
        GenericObject capAttrs = new GenericObject();

        if (ag != null) {

            capAttrs.put("type", ag.getType().toString());
            capAttrs.put("id", ag.getId());
            capAttrs.put("name", ag.getName());
            capAttrs.put("description", Catalog.format(locale, ag.getDescription()));
            
            //TODO we need some different logic here 
            // to make root elements show with a + and an empty element with no minus sign.
            capAttrs.put("hasChildren", ag.containsNonHiddenAdminGroupRefs());

            //Add the capability protected.
            capAttrs.put("protected", ag.isProtected());

        }

        return (capAttrs);
    }

    
    /*
     * Builds a '#'-separated, lower case list of the capability rights
     * the session subject holds: right1#right2...#rightN
     */
    public static String getCapabilityRights(Session s) throws GarrefenException {

        // Asks the session for each right defined on the admin group type, in the order the type
        // returns them. If the type had rights R1 and R2 and the subject held both, the result
        // would be r1#r2. If the subject held none of them, or the type defines no rights, the
        // result is an empty string.
        StringBuffer rightsbuf = new StringBuffer();
        boolean atLeastOneRightAdded = false;

        Right[] caprights = Type.ADMIN_GROUP.getRights();
        if ((caprights != null) && (caprights.length > 0)) {

            for (int i = 0; i < caprights.length; i++) {

                Right capright = caprights[i];

                if (s.subjectHasRight(Type.ADMIN_GROUP, capright) ) {

                    // A '#' is written before every right except the first one added, so the list
                    // has no leading or trailing separator.
                    if ( atLeastOneRightAdded ) {
                        rightsbuf.append("#");
                    }

                    rightsbuf.append(capright.toString().toLowerCase());

                    atLeastOneRightAdded = true;

                }

            }

        }



        return (rightsbuf.toString());

    }

    /**
     * The code only picks the form of the line: 0 writes ALERT with single quotes stripped from
     * the message, and any other value writes LOGOUT with the message URL-encoded. The code number
     * itself is never printed.
     */
    private void sendError(PrintWriter out, int code, String message) {

        if (code == 0) {
            // send it through last scanned TreeTable
            out.println("ERROR@ERROR@ALERT$"
                    + Util.replaceChar(message, "'", ""));
        } else {
            out.println("ERROR@ERROR@LOGOUT$" + URLUTF8Encoder.encode(message));
        }
        out.flush();
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

        // Ignores the request and writes a fixed HTML page.
        PrintWriter out = res.getWriter();
        out.println("<html><head><title>CapabilityTreeBrowserServlet</title>");
        String contentType = "text/html; charset=UTF-8";
        out.println("<meta http-equiv=Content-Type content=\"" + contentType + "\">");
        out.println("</head>");

        res.setContentType(contentType);

        out.println("<body><h1>CapabilityTreeBrowserServlet</h1>");
        out.println("<p>Hi and welcome to the POST interface </p></body></html>");
    }

}
