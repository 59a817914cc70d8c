/*
 * Builds the organization-tree view for table pages. It resolves the current organization group
 * from the "id" request parameter or from a copy kept in the HTTP session, then lists that group's
 * subordinate groups and, on request, its users and administrators. getContents drives the flow:
 * with no current organization it falls back to the topmost groups the subject controls, and
 * either lists them as folders or descends into a lone "#ID#Top" group. getPath and setTablePath
 * then turn the current organization into breadcrumb HTML kept in _headerLinks, and
 * getIndentedOrgList flattens the whole tree into indented names.
 */
package com.garrefen.ui;

import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.Permission;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSAttributes;
import com.garrefen.session.Session;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class HierarchicalTable extends Table
{
    public static final String code_id = "$Id: HierarchicalTable.java,v 1.12 2008/11/05 21:56:58 devuser Exp $";

    /**
     * Id that the first breadcrumb link carries; getCurrentOrganization matches it ignoring case,
     * forgets the stored organization and starts again from the top.
     */
    private static final String FAKE_ROOT_NAME = "__root__";


    // Gets current org from the request parameter or the session.
    public ObjectGroup getCurrentOrganization(ServletRequest req,
                                              Session s, HttpSession httpsession)
        throws GarrefenException
    {
        PersistentObject ob = null;
        
        String id = req.getParameter("id");
        
        if ( (id != null) && (id.equalsIgnoreCase(FAKE_ROOT_NAME)) )
        {
            // The session key is the runtime class name plus "CurrentOrg", so each subclass keeps
            // its own current organization.
            httpsession.removeAttribute(this.getClass().toString()+"CurrentOrg");
            id = null;
        }
        
        if ( id != null )
        {
            ob = s.getObjectIfExists(Type.OBJECT_GROUP, id);
            // An id naming an object of another type is treated like an unknown id, so control
            // falls through to the copy stored in the session.
            if (ob == null || !ob.getType().equals(Type.OBJECT_GROUP))
                ob = null;           
        }            
        if (ob != null)
        {
            // Store current organization.
            httpsession.setAttribute(this.getClass().toString()+"CurrentOrg", ob.toXml());
            
            return (ObjectGroup)ob;
        }
        else
        {
            // Try to get Current Organization from session
            String xml = (String)httpsession.getAttribute(this.getClass().toString()+"CurrentOrg");
            if ((xml != null) && (xml.length() > 0))    
            {
                try
                {
                    // The stored XML is rebuilt into an object and cached in the session. It is
                    // then checked again: it must still be an object group and the subject must
                    // still hold VIEW on it, otherwise null is returned.
                    ob = PersistentObject.create(xml);
                    s.setCache(ob);
                    if (ob.getType() != Type.OBJECT_GROUP) ob = null;
                    Permission p =s.getEffectivePermission(s.getSubject(), ob );
                    if ( p == null || !p.hasEffectiveRight( Right.VIEW ))
                        ob = null;
                } catch (Throwable th) {
                    // Any failure while rebuilding or checking drops the stored value, so later
                    // requests do not try it again.
                    httpsession.removeAttribute(this.getClass().toString()+"CurrentOrg");
                    ob = null;
                }
            }
            // Null here means nothing usable was found, and getContents then starts from the
            // topmost organizations.
            return (ObjectGroup)ob;
        }
    }

    public ObjectGroup[] getTopmostOrganizations(Session s)
        throws GarrefenException
    {
        Subject subject = s.getSubject();
        
        Map options = new HashMap();
        List grantedPerms = new ArrayList();
        // A single VIEW permission on the user type is passed as the only "grantedPermissions"
        // option to the query for top controlled groups.
        Permission grantedPerm = new Permission(Type.USER, Right.VIEW);
        grantedPerms.add(grantedPerm);            
        options.put("grantedPermissions", grantedPerms);                
        return s.getTopControlledObjectGroups(subject, options);
    }

    /**
     * Result of one getContents call: either a current organization with its subordinate groups,
     * or only a list of top-level folders with no current organization.
     */
    public class HierContents
    {
        ObjectGroup _currentOrg;
        ArrayList _subordinateOrgs;
        RepositoryResult _currentUsers;
        RepositoryResult _currentAdministrators;

        public HierContents(ObjectGroup currentOrg, ArrayList subordinateOrgs, 
                            RepositoryResult currentUsers, RepositoryResult currentAdministrators)
        {
            _currentOrg = currentOrg;
            _subordinateOrgs = subordinateOrgs;
            _currentUsers = currentUsers;
            _currentAdministrators = currentAdministrators;
        }

        /**
         * The user and administrator lists stay null until the setters are called, which
         * getContents does only when asked.
         */
        public HierContents(ObjectGroup currentOrg, ArrayList subordinateOrgs)
        {
            _currentOrg = currentOrg;
            _subordinateOrgs = subordinateOrgs;
        }


        public ArrayList getSubordinateOrgs()
        {
            return _subordinateOrgs;
        }

        public void setUserObjects(RepositoryResult currentUsers)
        {
            _currentUsers = currentUsers;
        }

        public void setAdminObjects(RepositoryResult currentAdministrators)
        {
            _currentAdministrators = currentAdministrators;
        }

        public RepositoryResult getUserObjects()
        {
            return _currentUsers;
        }

        public RepositoryResult getAdminObjects()
        {
            return _currentAdministrators;
        }

        public ObjectGroup getCurrentOrganization()
        {
            // With no current organization, a folder list of exactly one group stands in for it.
            // For example, one folder gives that group, while zero or two folders give null.
            if (_currentOrg != null)
                return _currentOrg;
            else
                if ( _subordinateOrgs != null && _subordinateOrgs.size() == 1 )
                {
                    return (ObjectGroup)_subordinateOrgs.get(0);
                }
                else
                {
                    return null;
                }
        }
    }

    public HierContents getContents(ServletRequest req,
                                    Session s,
                                    boolean getUsers, boolean getAdmins,
                                    HttpSession httpsession,
                                    ObjectGroup currentOrg)
        throws GarrefenException
    {
        ArrayList folderList = null;
        boolean doContentsSearch = true;
        if (currentOrg == null)
        {
            // Several topmost groups, or a single one whose id is not "#ID#Top", are shown as
            // folders without a search. Only a lone "#ID#Top" is entered directly. For example,
            // tops ["Sales"] gives a one-folder list, and tops ["#ID#Top"] makes it the current
            // organization.
            ObjectGroup tops[] = getTopmostOrganizations(s);
            if ((tops != null) && (tops.length > 1 || 
                    (tops.length == 1 && !tops[0].getId().equalsIgnoreCase("#ID#Top"))) ) {
                            
                folderList = new ArrayList(tops.length);
                
                for (int i = 0; i < tops.length; i++)
                {
                    folderList.add(tops[i]);
                }
                doContentsSearch = false;
            }
            else if( tops != null && tops.length == 1){
                currentOrg = tops[0];
            }
            else{
                // A null or empty set of topmost groups ends here with UI_EXCEPTION_44.
                throw new GarrefenException("UI_EXCEPTION_44");
            }
        }
        
        if (doContentsSearch)
        {
            AttributeCondition[] ac = new AttributeCondition[1];
            // At "#ID#Top" the group with id "#ID#End User" is left out. The same conditions also
            // filter the user and administrator lists below.
            if ("#ID#Top".equals(currentOrg.getId())){
                ac = new AttributeCondition[2];
                ac[1] = new AttributeCondition(Attribute.ID,
                                               AttributeCondition.Operator.NEQ,
                                               "#ID#End User");
            }
            
            // ac[0] is set after the optional ac[1], so both array sizes share this step. It
            // selects objects whose member groups include the current organization, that is, its
            // direct children.
            ac[0] =
                new AttributeCondition(Attribute.MEMBER_OBJECT_GROUPS,
                                       AttributeCondition.Operator.EQUALS,
                                       currentOrg.getId());


            // Subordinate groups come back from getObjects as a list, while users and
            // administrators come from listObjects as RepositoryResult.
            HierContents result = new HierContents(
                                                   currentOrg,
                                                   s.getObjects(Type.OBJECT_GROUP,
                                                                ac));

            if (getUsers)
                result.setUserObjects(s.listObjects(Type.USER, ac));

            if (getAdmins)
                result.setAdminObjects(s.listObjects(Type.ADMINISTRATOR, ac));

            return result;
        }
        else            
            return  new HierContents(null, folderList, null, null);
    }
        
    public HierContents getContents(ServletRequest req,
                                    Session s,
                                    boolean getUsers, boolean getAdmins,
                                    HttpSession httpsession)
        throws GarrefenException
    {
        // Resolves the current organization from the request or the session first, so a null
        // result leads to the topmost-organization handling.
        return getContents(req, s, getUsers, getAdmins, httpsession, 
                getCurrentOrganization(req, s, httpsession));
    }


    // Adds a folder row for each organization, starting at rowOffset;
    // returns the number of rows added.
    public int addOrganizationRows(ArrayList folderResult, Table.Row[] rows, int rowOffset,
                                   int numColumns, String linkURL)
    {
        // rows must have room for every folder from rowOffset onward. For example, three folders
        // at offset 2 fill rows[2] to rows[4].
        int rowsAdded = 0;
        if ((folderResult != null) && (folderResult.size() > 0))
        {
            

            for (int j = 0; j < folderResult.size(); j++)
            {
                Object[] rowData = new Object[numColumns];
                PersistentObject po = (PersistentObject)folderResult.get(j);
                String name = null;
                // Groups show their display name and other objects their plain name; the same text
                // also labels the row.
                if (po instanceof ObjectGroup)
                    name = po.getDisplayName();
                else
                    name = po.getName();
                
                Table.LinkCell firstCell =
                    new Table.LinkCell(name,
                                       "images/folder.gif",
                                       linkURL,
                                       "organization",
                                       po.getId()
                                       , 
                                       ""
                                       );
                firstCell.setPrimaryKey(-1);
                rowData[0] = firstCell;
                
                // Every column after the link cell gets an empty string, so no cell is left null.
                for (int i = 1; i < numColumns; i++)
                    rowData[i] = "";

                rows[j + rowOffset] = new Table.Row(name, rowData, true, Type.OBJECT_GROUP.toString());
                rowsAdded++;
            }
        }
        return rowsAdded;
    }


    public String[] getPath(Session s, HierContents content)
        throws GarrefenException
    {
        String[] path = null;
        // content.getCurrentOrganization() may be a single folder standing in for the current
        // organization, so a lone top-level folder also gets a real path.
        if (content.getCurrentOrganization() != null)
        {
            path = content.getCurrentOrganization().getPath();
            // "Top" is put in front only when the path lacks it and the subject has no
            // topmost-group result or more than one. For example, ["Sales","East"] with two tops
            // becomes ["Top","Sales","East"], and with one top it stays as it is.
            if (!path[0].equals("Top"))
            {
                ObjectGroup tops[] = getTopmostOrganizations(s);
                if (tops == null || tops.length > 1)
                {
                    String tmp[] = new String[path.length+1];
                    tmp[0] = "Top";
                    System.arraycopy(path, 0, tmp, 1, path.length);
                    path = tmp;
                }
            }
        }
        else
        {
            // With no current organization the path is just the root.
            path = new String[1];
            path[0] = "Top";
        }
        
        return path;
    }


    // Sets the dynamic HTML code added above the table.
    public void setTablePath(HttpServletResponse response, String[] path, String baseURL)
    {
        // Each path entry goes on its own line, indented four non-breaking spaces per earlier
        // level. The last entry is bold and not linked, and the earlier ones link back through
        // baseURL.
        if (path != null)
        {
            StringBuffer buf = new StringBuffer();
            for (int level = 0; level < path.length; level++)
            {
                if (level == path.length - 1)
                {
                    buf.append("<B>");
                    buf.append(
                        "<IMG SRC=\"images/folder.gif\""+
                        "ALT=\"folder\"" + 
                        "BORDER=\"0\">" + com.garrefen.ui.util.html.Component.escape(path[level]));
                    if (level == path.length - 1) {
                        buf.append("</B>");
                    }
                }
                else
                {
                    String idParam;
                    if(level != 0){        
                        // Levels below the root pass the path entry's own text as the id, so
                        // getCurrentOrganization must be able to resolve that text as an id.
                        idParam= "?id=" + URLUTF8Encoder.encode(path[level]);
                    }
                    else{
                        // The root link always carries FAKE_ROOT_NAME, so following it clears the
                        // stored organization. For example, with ["Top","Sales","East"], Top links
                        // to id=__root__, Sales links to id=Sales, and East is bold.
                        idParam= "?id=" + URLUTF8Encoder.encode(FAKE_ROOT_NAME);
                    }
                    buf.append(
                        "<A HREF=\"" + response.encodeURL(
                                baseURL + idParam) + "\">" +
                        "<IMG SRC=\"images/folder.gif\"" +
                        "ALT=\"folder\"" + 
                        "BORDER=\"0\">" + com.garrefen.ui.util.html.Component.escape(path[level]) + "</A>");
                    }
                if (level < path.length - 1)
                {
                    buf.append("<BR>\n");
                    // After level 0 the next line gets one indent and after level 1 it gets two,
                    // which builds the staircase layout.
                    for (int i = 0; i <= level; i++)
                        buf.append("&nbsp;&nbsp;&nbsp;&nbsp");
                }
            }
            // The markup is kept in _headerLinks, the field inherited from Table; a null path
            // clears it.
            _headerLinks = buf.toString();
        }
        else
        {
            _headerLinks = "";
        }    
    }

    ArrayList getIndentedOrgList(Session s) throws GarrefenException
    {
        // A null result from the top-group query gives an empty list rather than an error.
        ObjectGroup tops[] = getTopmostOrganizations(s);
        ArrayList list = new ArrayList();
        if (tops == null)
            return list;
        // Only the top level is sorted by name; subordinate groups keep the order the session
        // returns them in.
        Arrays.sort(tops, new ObjectGroupComparator());
        for (int i = 0; i < tops.length; i++)
        {
            addSubordinateGroups(list, s, tops[i], 0, ' ');
        }
        return list;
    }

    // Adds the group's display name, indented by level, then its
    // subordinate groups recursively.
    void addSubordinateGroups(ArrayList list, Session s, ObjectGroup ob, int level, char indentChar)
        throws GarrefenException
    {
        // The constructor argument only sets the capacity; the loop below adds one indentChar per
        // level, for example two spaces at depth 2.
        StringBuffer indent = new StringBuffer(level);
        for (int i = 0; i < level; i++)
            indent.append(indentChar);
                        
        list.add(indent.toString() + ob.getDisplayName());
                        
        WSAttributes attrs = new WSAttributes();
        // Children are found by the group's id, or by its name when there is no id; a group with
        // neither raises UI_EXCEPTION_13.
        if (ob.getId() != null)
        {
            attrs.put(new WSAttribute(Attribute.MEMBER_OBJECT_GROUPS, ob.getId()));                
        }
        else {
            if (ob.getName() != null)
            {
                attrs.put(new WSAttribute(Attribute.MEMBER_OBJECT_GROUPS, ob.getName()));
            }
            else
            {
                throw new GarrefenException("UI_EXCEPTION_13");
            }
        }
                        
        ArrayList subGroups = s.getObjects(Type.OBJECT_GROUP, attrs);
        if (subGroups != null)
            for (int i = 0; i < subGroups.size(); i++)
            {
                // Depth-first recursion one level deeper, so each group's whole subtree follows it
                // in the list before the next sibling.
                addSubordinateGroups(list, s,
                                     (ObjectGroup)subGroups.get(i),
                                     level + 1, indentChar);
            }
    }

    /**
     * Orders object groups by name ignoring case. Both arguments are cast to ObjectGroup, so it
     * only suits arrays of groups such as the tops sorted above.
     */
    private class ObjectGroupComparator implements Comparator
    {
        public ObjectGroupComparator()
        {
        }

        // Compares its two arguments for order.  Returns a negative
        // integer, zero, or a positive integer as the first argument is
        // less than, equal to, or greater than the second.
        public int compare(Object o1, Object o2)
        {
            int cmp = 0;
                
            // Compare names
            cmp = ((ObjectGroup)o1).getName().compareToIgnoreCase(
                ((ObjectGroup)o2).getName());
            return cmp;
        }
    }
}
