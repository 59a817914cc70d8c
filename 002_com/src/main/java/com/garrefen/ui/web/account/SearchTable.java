/*
 * Builds the account search results table from a submitted search form. generate reads the
 * "searchrow" values and hands each checked row to a builder method, which adds AttributeCondition
 * objects to the shared lists and returns a localized phrase; the phrases are joined into one
 * search description. The conditions then drive a user search through the base class, limited to
 * an organization hierarchy when the organization row uses "is in". Each result row becomes a
 * Table.Row whose first cell is a link or a plain icon, depending on the caller's user rights, and
 * those rights also choose the buttons. sort orders the rows with the inner TableComparator.
 */
package com.garrefen.ui.web.account;

import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.IDFactory;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.UserUIConfig;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSAttributes;
import com.garrefen.rpc.TreeBrowserServlet;
import com.garrefen.session.Session;
import com.garrefen.ui.SearchTableBase;
import com.garrefen.ui.Table;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Table of user account search results.
 */

public class SearchTable extends SearchTableBase
{
    public static final String code_id = "$Id: SearchTable.java,v 1.8 2008/11/05 21:57:26 devuser Exp $";
    /**
     * Holds the main search conditions for the current generate call; generate gives it a fresh
     * list before parsing rows, so conditions from an earlier request never carry over.
     */
    ArrayList _conditions = null;
    
    /**
     * Values of the accountProvisionedSelect parameter; buildProvisioningSearchAttributes checks
     * only the first two, and any other value takes its "not provisioned" branch.
     */
    public static final String CHOICE_ACCOUNT_FULLY_PROVISIONED = "all";
    public static final String CHOICE_ACCOUNT_PARTIALLY_PROVISIONED = "some";
    public static final String CHOICE_ACCOUNT_NOT_PROVISIONED = "no";
        
/*    
 *  Method to process UserApplet Request Parameters for Real User Name Searches
 */    
    public String buildRealUserNameSearchAttributes(String index,
                                                    ArrayList conditions,
                                                    ServletRequest req,
                                                    Session s)
        throws GarrefenException
    {        
        // The index is the last character of the row name, taken in generate, so for
        // "MatchCheckboxAttribute2" the parameters read are FieldSelectAttribute2,
        // MatchSelectAttribute2 and MatchTextAttribute2.
        String field = getParameter(req, "FieldSelectAttribute" + index);
        String match = getParameter(req, "MatchSelectAttribute" + index);
        String value = getParameter(req, "MatchTextAttribute" + index);
        Object msg_args[] = new Object[3];
        // An empty text value is rejected here, as is a missing parameter, so a checked row with
        // no text fails the whole search instead of matching every user.
        if ((match == null) || (field == null) || 
           (value == null) || (value.length() == 0))
            throw new GarrefenException("UI_SEARCHTABLE_WAVESETEXCEPTION2");

            // When the display name resolves to a known Attribute, both the condition and the
            // description use it. Otherwise the raw field text is used, with one trailing colon
            // removed for the description, so "Email:" is shown as "Email".
            Attribute matchAttribute = Attribute.findAttributeByDisplayName(field);
            String s_matchAttribute;
            if (matchAttribute != null)
                s_matchAttribute = matchAttribute.getDisplayNameNoColon();
            else
                s_matchAttribute = (field.endsWith(":") ?
                             field.substring(0, field.length()-1) : field);
            msg_args[0] = s_matchAttribute;
            AttributeCondition.Operator op =
                    AttributeCondition.Operator.findOperatorByDisplayName(match);
            // An operator display name that is not recognized adds no condition, but a description
            // is still formatted with msg_args[1] and msg_args[2] left null.
            if (op != null)
            {
                // Operators other than contains take the whole text as one value, so "is" with
                // "John Smith" adds a single condition against "John Smith".
                if (!op.equals(AttributeCondition.Operator.CONTAINS))
                {
                    AttributeCondition cond;
                    if (matchAttribute != null)
                        cond = new AttributeCondition(matchAttribute, op, value);
                    else
                        cond = new AttributeCondition(field, op, value);
                    conditions.add(cond);
                    msg_args[1] = match;
                    msg_args[2] = value;
                }
                else
                {
                    // For contains, the text is split on whitespace and each word becomes its own
                    // CONTAINS condition in the same list. "John Smith" adds one condition for
                    // "John" and one for "Smith"; text made only of spaces adds none.
                    StringTokenizer tokens = new StringTokenizer(value);
                    op = AttributeCondition.Operator.CONTAINS;
                    for (int i = 0; tokens.hasMoreTokens(); ++i)
                    {
                        String subVal = tokens.nextToken();
                        AttributeCondition cond;
                        if (matchAttribute != null)
                            cond = new AttributeCondition(matchAttribute, op, subVal);
                        else
                            cond = new AttributeCondition(field, op, subVal);
                        conditions.add(cond);
                    }
                    // The operator wording comes from this catalog key instead of the submitted
                    // display name, while the value slot keeps the full untokenized text.
                    msg_args[1] = "UI_ATTRCOND_JAVA_CONTAINS";
                    msg_args[2] = value;
                }
            }       
            // The predicate message fills its three slots with the attribute name, the operator
            // wording and the value, formatted in the session locale.
            Message msg = new Message("UI_SEARCHTABLE_PREDICATE5", msg_args);
            return msg.getMessage(s.getLocale());
    } // end buildRealUserNameSearchAttributes
    
        
/**
 *  Process Request Parameters for Role Searches
 */
    public String buildRoleSearchAttributes(ArrayList conditions,
                                            ServletRequest req,
                                            Session s)
        throws GarrefenException
    {
        // The parameter holds either one of the localized "any"/"no" labels or a role name.
        String name = getParameter(req, "roleMatchSelect");
        if (name == null)
            throw new GarrefenException("UI_SEARCHTABLE_WAVESETEXCEPTION3");

        Catalog.getCatalog();
        
        // The special choices are found by comparing the parameter with the labels formatted for
        // the session locale. The form must therefore submit the same localized text it displayed;
        // any other text is treated as a role name.
        String anyCap = Catalog.format(s.getLocale(), "UI_SFB_JAVA_ANY_LABEL");
        String noCap = Catalog.format(s.getLocale(), "UI_SFB_JAVA_NO_LABEL");
                
        if (name.equals(anyCap))
        {
            // "Any role" becomes a presence test on the role attribute, with no value to compare.
            AttributeCondition.Operator op =
                AttributeCondition.Operator.IS_PRESENT;
            AttributeCondition cond =
                new AttributeCondition(Attribute.ROLE, op, null);
            conditions.add(cond);
            Catalog.getCatalog();
            return Catalog.format(s.getLocale(),
                                  "UI_SFB_SEARCH_DESCRIPTION_ANY_ROLE");
        }
        else if (name.equals(noCap))
        {
            // "No role" is the matching absence test, also without a value.
            AttributeCondition.Operator op =
                AttributeCondition.Operator.NOT_PRESENT;
            AttributeCondition cond =
                new AttributeCondition(Attribute.ROLE, op, null);
            conditions.add(cond);
            Catalog.getCatalog();
            return Catalog.format(s.getLocale(),
                                  "UI_SFB_SEARCH_DESCRIPTION_NO_ROLE");
        }
        else
        {            
            // The role is looked up by name through the session; an unknown name throws and ends
            // the whole search.
            PersistentObject po = s.getObject(Type.ROLE, name);
            if (po == null)
                throw new GarrefenException("UI_SEARCHTABLE_WAVESETEXCEPTION4");
   
            // Use the role id, not the role name in the search condition.
            AttributeCondition cond =
                new AttributeCondition(Attribute.ROLE,
                                     AttributeCondition.Operator.EQUALS, po.getId());
            conditions.add(cond);
   
            // The description shows the role name as submitted, while the condition added above
            // matches on the role's id.
            Object msg_args[] = { name }; 
            Message msg = new Message("UI_SEARCHTABLE_PREDICATE1", msg_args); 
            return msg.getMessage(s.getLocale());
        }
    } // end buildRoleSearchAttributes
    
    
/**
 *  Process Request Parameters for Resource Searches
 *
 *  @param conditions   list where conditions will be added
 *  @param req          the servlet request
 *  @return     the human readable description of conditions added
 */    
    public String buildResourcesSearchAttributes(ArrayList conditions, ServletRequest req, Session s) 
    throws GarrefenException
    {
        // The parameter carries a resource name, which must resolve to a stored resource.
        String match = getParameter(req, "accountResourcesSelect");
        if (match == null)
            throw new GarrefenException("UI_SEARCHTABLE_WAVESETEXCEPTION5");

        // need to get the id and add a condition for the id
        ObjectRef or =  new ObjectRef(Type.RESOURCE, match);
        // The name is resolved through the session cache to get the resource's id for the
        // condition; a name that does not resolve throws.
        PersistentObject po = s.getCache().resolve(or);
        
        if ( po == null )
            throw new GarrefenException("UI_SEARCHTABLE_WAVESETEXCEPTION6");
        
        AttributeCondition cond = new AttributeCondition(Attribute.USER_RESOURCES,
                                                         AttributeCondition.Operator.EQUALS, po.getId());
        conditions.add(cond);
        Object msg_args[] = { match };
        Message msg = new Message("UI_SEARCHTABLE_PREDICATE2", msg_args);
        return msg.getMessage(s.getLocale());
    } // end buildResourcesSearchAttributes


/**
 *  Process Request Parameters for Disabled Searches
 */    
    public String buildDisabledSearchAttributes(List orConditions,
                                                List andConditions,
                                                ServletRequest req,
                                                Session s)
        throws GarrefenException
    {
        // This filter writes to two lists: andConditions, which generate passes as its main
        // _conditions list, and orConditions, which generate passes as its or-together list.
        String match = getParameter(req, "accountDisabledSelect");
        if (match == null)
            throw new GarrefenException("UI_SEARCHTABLE_WAVESETEXCEPTION7");

        // Lighthouse user disabled is only supported if the "User Interface" Login Configuration contains a LighthouseLoginModule
        boolean lhIncluded = s.loginConfigContainsAppLoginModule("User Interface", "Lighthouse");
        
        // "disabled" matches summary value "2". When the login configuration check is true, the
        // user-disabled flag must also be "true", and both conditions go into the AND list.
        if (match.equals("disabled"))
        {
            AttributeCondition cond =
                new AttributeCondition(Attribute.SUMMARY_DISABLED,
                                       AttributeCondition.Operator.EQUALS, "2");

            if(lhIncluded)
            {
                AttributeCondition cond2 =
                    new AttributeCondition(Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED,
                                           AttributeCondition.Operator.EQUALS, "true");
                
                andConditions.add(cond);
                andConditions.add(cond2);
            }
            else
            {
                andConditions.add(cond);                
            }
        }
        else if (match.equals("partially disabled"))
        {
            // "partially disabled" matches summary value "1". When the login configuration check
            // is true, this condition and the user-disabled "true" condition go into orConditions
            // instead of the AND list.
            AttributeCondition cond =
                new AttributeCondition(Attribute.SUMMARY_DISABLED,
                                       AttributeCondition.Operator.EQUALS, "1");

            if(lhIncluded)
            {
                AttributeCondition cond2 =
                    new AttributeCondition(Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED,
                                           AttributeCondition.Operator.EQUALS, "true");

                orConditions.add(cond);
                orConditions.add(cond2);
            }
            else
            {
                andConditions.add(cond);
            }
        }
        else
        {
            // Any other value, including unexpected text, matches summary value "0". With the
            // login configuration check true, it also requires the user-disabled flag to be
            // "false".
            AttributeCondition cond =
                new AttributeCondition(Attribute.SUMMARY_DISABLED,
                                       AttributeCondition.Operator.EQUALS, "0");

            if(lhIncluded)
            {
                AttributeCondition cond2 =
                    new AttributeCondition(Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED,
                                           AttributeCondition.Operator.EQUALS, "false");
                
                andConditions.add(cond);
                andConditions.add(cond2);
            }
            else
            {
                andConditions.add(cond);
            }
        }

        // The description uses the lowercased raw parameter value, not a catalog label.
        Object msg_args[] = { match.toLowerCase() }; 
        Message msg = new Message("UI_SEARCHTABLE_PREDICATE3", msg_args); 
        return msg.getMessage(s.getLocale());   
    } 

/**
 *  Process Request Parameters for Provisioning Searches
 */    
    public String buildProvisioningSearchAttributes(ArrayList conditions, ServletRequest req, Session s) 
        throws GarrefenException
    {
        // The selection maps onto SUMMARY_PROVISIONING_LEVEL as follows: "all" gives "2", "some"
        // gives "1", and any other value gives "0".
        String match = getParameter(req, "accountProvisionedSelect");
        if (match == null)
            throw new GarrefenException("UI_SEARCHTABLE_WAVESETEXCEPTION8");

        AttributeCondition cond;
        if ( match.equals(CHOICE_ACCOUNT_FULLY_PROVISIONED) )
        {
            cond = new AttributeCondition(Attribute.SUMMARY_PROVISIONING_LEVEL,
                                                   AttributeCondition.Operator.EQUALS, "2");
        }
        else if ( match.equals(CHOICE_ACCOUNT_PARTIALLY_PROVISIONED) )
        {
            cond = new AttributeCondition(Attribute.SUMMARY_PROVISIONING_LEVEL,
                                                   AttributeCondition.Operator.EQUALS, "1");
        }
        else
        {
            cond = new AttributeCondition(Attribute.SUMMARY_PROVISIONING_LEVEL,
                                                   AttributeCondition.Operator.EQUALS, "0");
            
        }
        conditions.add(cond);
        
        // As in the disabled filter, the description shows the lowercased submitted value.
        Object msg_args[] = { match.toLowerCase() }; 
        Message msg = new Message("UI_SEARCHTABLE_PREDICATE4", msg_args); 
        return msg.getMessage(s.getLocale());   
    }

    /**
     * Return a HashMap containing the (String) names of the
     * organizations that are "in" another.
     *
     * This code looks for the member organizations of the
     * organization provided by the admin as the query parameter.
     * This code is located in the SearchTable because the Account
     * seach code does special search logic. The Account search widget
     * has an "is" and "is in" to specify the membership or
     * hierachical keys to lookup the organizations, respectively.
     *
     */
    public HashMap buildOrganizationOrgList(ArrayList conditions,
                                          ServletRequest req,
                                          Session s)
        throws GarrefenException
    {
        // orgMatchSelect names the organization and orgMatchChoices gives the scope. The "is in"
        // scope selects the hierarchy, and any other scope selects direct membership.
        String orgName = getParameter(req, "orgMatchSelect");
        String scope = getParameter(req, "orgMatchChoices");
        if ( (orgName == null) || (scope == null) )
            throw new GarrefenException("UI_SEARCHTABLE_WAVESETEXCEPTION9");
        
        // For "is in" no condition is added. The returned map is used as a set: its keys are the
        // organization itself plus every name the session reports inside it under Scope.ALL, and
        // its values are null. For example, "Top" with members "A" and "B" gives the keys Top, A
        // and B, with an initial capacity of 3.
        if ( scope.equals("is in") )
        {
            // orgs may be null, which is why the capacity and the loop below both guard against
            // it.
            String[] orgs = s.getObjectNamesInObjectGroup(orgName,Type.OBJECT_GROUP, Session.Scope.ALL);
            // Fill the organizations HashMap with the orgs that are in the searched for org.
            HashMap organizationHash = new HashMap(((orgs == null) ? 1 : orgs.length + 1));
            
            // include the searched for org in the search
            organizationHash.put(orgName,null);
            
            // put the remaining orgs that are in the searched-for org.
            if (orgs != null)
            {
                for ( int i = 0; i < orgs.length; i++ )
                {
                    organizationHash.put(orgs[i], null);
                }
            }
            // A non-null return tells generate to use the organization-scoped search path.
            return organizationHash;
        }
        else
        {
            // Match on the org id when the org exists
            ObjectGroup og = (ObjectGroup)s.getObjectIfExists(Type.OBJECT_GROUP, orgName);
            // For direct membership, the group's id is used when the group exists; otherwise the
            // submitted name itself becomes the condition value. The method then returns null, so
            // generate keeps the unscoped search.
            if ( og != null ) 
                orgName = og.getId();
            
            AttributeCondition cond = new AttributeCondition(Attribute.MEMBER_OBJECT_GROUPS,
                                                             AttributeCondition.Operator.EQUALS, orgName);
            conditions.add(cond);
            return null;
        }
    
    } // end buildOrganizationOrgList    
    /**
     * Builds the organization list again from the request with the base class's three-argument
     * buildOrganizationOrgList. It then runs the constrained user search over those organizations
     * with the or-together conditions and the condition array, capped at limit.
     */
    public RepositoryResult buildOrganizationUserList(ServletRequest req, Session s, int limit, List controlledOrgConditions, AttributeCondition[] inConds)
    throws GarrefenException                                                
    {
        List orgs = new ArrayList();
        
        super.buildOrganizationOrgList(req, s, orgs);
        
        return SearchTableBase.buildConstrainedObjectList(Type.USER, controlledOrgConditions, orgs, inConds, s, limit);
        
    } // end buildOrganizationUserList()
    
    /**
     * Delegates to IDFactory.isValidID; generate calls that method directly when it filters
     * multi-valued cells.
     */
    public static boolean isObjectId( String id )
    {
        return IDFactory.isValidID(id);
    }
    
    /*
     * (non-Javadoc)
     * @see com.garrefen.ui.SearchTableBase#generate(javax.servlet.http.HttpSession, javax.servlet.ServletRequest, com.garrefen.session.Session, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void generate(HttpSession hs, 
            ServletRequest req, 
            Session s, 
            HttpServletResponse response)
    throws GarrefenException
    {
        // Runs UserAppletTable's session cleanup with both the HTTP and the workflow session
        // before the new search is built.
        UserAppletTable.cleanupSessionItems(hs, s);
        
        int numMatches = 0;
        // Collects one phrase per search row, separated by ", "; the trailing separator is trimmed
        // after the loop.
        StringBuffer searchDescription = new StringBuffer("");
        
        // Mark the rows as selectable unless this is a simple table.
        if (!"simple".equals(getType()))
            setMultiSelect(true);
        
        // Collects the searchrow values and each row's own parameters, so the same search can be
        // passed on in the sort and route URLs set after the loop.
        StringBuffer urlParams = new StringBuffer();
        
        // Each searchrow value names one checked row of the search form; at least one is required.
        String rowNames[] = req.getParameterValues("searchrow");
        
        // If there are no search parameters specified...
        if (rowNames == null || rowNames.length <= 0)
        {
            throw new GarrefenException("UI_SEARCHTABLE_WAVESETEXCEPTION1");
        }
        
        // orgsInOrg stays null unless an organization row uses the "is in" scope.
        _conditions = new ArrayList();
        List orTogetherConditions = new ArrayList();
        HashMap orgsInOrg = null;
        
        for (int i = 0; i < rowNames.length; i++)
        {
            // Every row name is URL-encoded and kept, even though its own parameters are appended
            // separately below.
            urlParams.append("&searchrow=" + URLUTF8Encoder.encode(rowNames[i]));
            
            if (rowNames[i].startsWith("MatchCheckboxAttribute"))
            {
                String val = rowNames[i];
                // Only the last character is used as the row index, so indexes are single
                // characters; "MatchCheckboxAttribute3" gives "3".
                val = val.substring(val.length()-1);
                
                // A separator is added only when a phrase is already present, so the first phrase
                // has no leading comma.
                if (searchDescription.length() > 0)
                    searchDescription.append(", ");
                
                searchDescription.append(buildRealUserNameSearchAttributes(val, _conditions, req, s));
                
                // All three attribute-row parameters are appended so that the URL rebuilds this
                // row exactly.
                urlParams.append(encodeURLParameter("MatchSelectAttribute" + val, getParameter(req, "MatchSelectAttribute" + val)));
                urlParams.append(encodeURLParameter("FieldSelectAttribute" + val, getParameter(req, "FieldSelectAttribute" + val)));
                
                String matchText = getParameter(req, "MatchTextAttribute" + val);
                urlParams.append(encodeURLParameter("MatchTextAttribute" + val, matchText));
            }
            else if (rowNames[i].equals("roleMatchCheckbox"))
            {
                if (searchDescription.length() > 0)
                    searchDescription.append(", ");
                
                searchDescription.append(buildRoleSearchAttributes(_conditions, req, s));
                
                urlParams.append(encodeURLParameter("roleMatchSelect", getParameter(req, "roleMatchSelect")));
            }
            else if (rowNames[i].equals("accountResourcesCheckbox"))
            {
                if (searchDescription.length() > 0)
                    searchDescription.append(", ");
                
                searchDescription.append(buildResourcesSearchAttributes(_conditions, req, s));
                
                urlParams.append(encodeURLParameter("accountResourcesSelect", getParameter(req, "accountResourcesSelect")));
            }
            else if (rowNames[i].equals("orgMatchCheckbox"))
            {
                if (searchDescription.length() > 0)
                    searchDescription.append(", ");
                
                // For "is in" this returns the organization map and adds no condition. For other
                // scopes it adds a condition and returns null, which also clears a map set by an
                // earlier organization row.
                orgsInOrg = buildOrganizationOrgList(_conditions, req, s);
                
                // Save the orgMatch parameters.
                urlParams.append(encodeURLParameter("orgMatchChoices", getParameter(req, "orgMatchChoices")));
                urlParams.append(encodeURLParameter("orgMatchSelect", getParameter(req, "orgMatchSelect")));
                
                // The second message argument starts as the submitted organization name and is
                // then replaced by the group's displayable name, looked up by that name.
                Object msg_args[] = { getParameter(req, "orgMatchChoices"), getParameter(req, "orgMatchSelect") };
                ObjectGroup org = (ObjectGroup) s.getObject(Type.OBJECT_GROUP, (String)msg_args[1]);
                msg_args[1] = org.getDisplayableName();
                Message msg = new Message("UI_SEARCHTABLE_PREDICATE6", msg_args);
                searchDescription.append(msg.getMessage(s.getLocale()));
            }
            else if (rowNames[i].equals("accountDisabledCheckbox"))
            {
                if (searchDescription.length() > 0)
                    searchDescription.append(", ");
                
                // The or-together list is passed first and _conditions second, which matches the
                // orConditions/andConditions order of the builder.
                searchDescription.append(buildDisabledSearchAttributes(orTogetherConditions,_conditions, req, s));
                
                urlParams.append(encodeURLParameter("accountDisabledSelect", getParameter(req, "accountDisabledSelect")));
            }
            else if (rowNames[i].equals("accountProvisionedCheckbox"))
            {
                if (searchDescription.length() > 0)
                    searchDescription.append(", ");
                
                searchDescription.append(buildProvisioningSearchAttributes(_conditions, req, s));
                
                urlParams.append(encodeURLParameter("accountProvisionedSelect", getParameter(req, "accountProvisionedSelect")));
            }
            else if (rowNames[i].equals("capabilityMatchCheckbox"))
            {
                if (searchDescription.length() > 0)
                    searchDescription.append(", ");
                
                // The capability, controlled-organization and admin-role builders are not declared
                // in this class, so they come from SearchTableBase.
                searchDescription.append(buildCapabilitySearchAttributes(s, _conditions, req));
                
                urlParams.append(encodeURLParameter("capabilityMatchSelect", getParameter(req, "capabilityMatchSelect")));
            }
            else if (rowNames[i].equals("orgControlledMatchCheckbox"))
            {
                if (searchDescription.length() > 0)
                    searchDescription.append(", ");
                
                // Controlled-organization conditions go into the or-together list, not into
                // _conditions.
                searchDescription.append(listControlledOrganizationSearchAttributes(s, orTogetherConditions, req));
                
                urlParams.append(encodeURLParameter("orgControlledMatchSelect", getParameter(req, "orgControlledMatchSelect")));
            }
            else if (rowNames[i].equals("adminRoleMatchCheckbox"))
            {
                if (searchDescription.length() > 0)
                    searchDescription.append(", ");
                
                // After this branch, any row name not listed here throws a message carrying that
                // name, so a single unknown row aborts the search.
                searchDescription.append(buildAdminRoleSearchAttributes(s, _conditions, req));
                
                urlParams.append(encodeURLParameter("adminRoleMatchSelect", getParameter(req, "adminRoleMatchSelect")));
            }
            else
                throw new GarrefenException(new Message("UI_SEARCHTABLE_WAVESETEXCEPTION10", rowNames[i]));
        } // for
        
        
        // Remove trailing wording
        if (searchDescription.charAt(searchDescription.length()-1) == ' ') {
            // One trailing space and then one trailing comma are removed before the period is
            // added; for example "role is X, " becomes "role is X," then "role is X" and finally
            // "role is X.".
            searchDescription.setLength(searchDescription.length()-1);
        }
        
        if (searchDescription.charAt(searchDescription.length()-1) == ',') {
            searchDescription.setLength(searchDescription.length()-1);
        }
        
        searchDescription.append('.');
        
        // Sort URLs are set before linkPage is appended, so only the route URLs carry linkPage.
        setSortURLParams(urlParams.toString());
        
        String nextPage = getLinkURL();
        if (nextPage != null)
        {
            urlParams.append("&linkPage=");
            urlParams.append(nextPage);
        }
        // The route parameters point row links back at the account search page under the
        // routeUserEdit key, with the full search and any linkPage.
        setRouteURLParams(urlParams.toString(), hs, req, "account/dofindexisting.jsp", "routeUserEdit");
        
        RepositoryResult userResult = null;
        
        ArrayList list = new ArrayList();
        // Column names come from the UI configuration. Each name that resolves to an Attribute
        // gets that attribute's colon-free display name as its header; any other name is used as
        // is.
        UserUIConfig uiconf = UserUIConfig.getUIConfig();
        List cols = uiconf.getFindResultsColumns();

        for (int i=0; i<cols.size(); i++)
        {
            Attribute at = Attribute.findAttribute((String)cols.get(i));
            if (at==null)
                list.add(new Table.Column((String)cols.get(i)));
            else
                list.add(new Table.Column(at.getDisplayNameNoColon()));
        }
        setColumns((Table.Column [])list.toArray(new Table.Column [list.size()]));

        // The configured default sort column is applied only when no sort column is already set;
        // its index is looked up in the columns just set.
        if(_sortColumn == null)
            setSortColumn(_columns[uiconf.getFindResultsSortColumn()].getName());

        // Convert these search attributes into conditions and
        // search for all the objects that match the search attributes
        AttributeCondition[] criteria = null;
        // The condition list becomes the array form that both search paths take.
        if (_conditions.size() >= 0) {
            criteria = (AttributeCondition[])
                    _conditions.toArray(new AttributeCondition[_conditions.size()]);
        }
        
        // if we have a list of orgs, then do the search against those orgs, otherwise
        // do the search against everywhere else.
        if (orgsInOrg != null)
        {
            // orgsInOrg is non-null only when the last organization row used "is in"; the map's
            // contents are not passed on, because buildOrganizationUserList rebuilds the list from
            // the request.
            userResult = buildOrganizationUserList(req, s, getResultLimit(), orTogetherConditions, criteria);
        }
        else
        {
            userResult = buildConstrainedObjectList(Type.USER, orTogetherConditions, null, criteria, s, getResultLimit());
        }
        // A null result is replaced by an empty one, so the loop below simply runs zero times.
        if (userResult == null)
            userResult = new RepositoryResult();
        
        // Parse results into the Table.java data structure so the JSP
        // can display it
        ArrayList rowList = new ArrayList();
        
        // User rights...used to figure out if the user has rights to see the html link around part of user icon:
        List userRightsList = new ArrayList();
        
        // Collects the user-type rights the current subject holds; they decide both the first-cell
        // link and the buttons.
        getUIButtonRights(s, userRightsList);
        
        // Lighthouse user disabled is only supported if the "User Interface" Login Configuration contains a LighthouseLoginModule
        boolean lhIncluded = s.loginConfigContainsAppLoginModule("User Interface", "Lighthouse");
        
        // Counts rows read so the loop can stop at the result limit.
        int rowNum = 0;
        // The userResult null check pairs with the limit test below, which sets userResult to null
        // before breaking.
        while (userResult != null && userResult.hasNext())
        {
            RepositoryResult.Row resultRow = userResult.next();
            WSAttributes attrs = resultRow.getAttributes();
            
            // This array will belong to rowList
            Object rowData[] = new Object[cols.size()];
            
            // Pass the user id to the URL, or the name for simple tables
            String nameOrId = resultRow.getId();
            // Links normally carry the user id, but simple tables pass the user name instead.
            if ("simple".equals(getType()))
                nameOrId = resultRow.getName();
            
            // The icon name is derived from the row's attributes for the configured columns and
            // from whether HAS_CAPABILITIES is "true".
            String userIcon = TreeBrowserServlet.getUserIconName(TreeBrowserServlet.getUserAttrsFromRow(resultRow, 
                    (String[])cols.toArray(new String[cols.size()])),
                    "true".equals(attrs.getValueAsString(Attribute.HAS_CAPABILITIES)));// HasCapabilities
            
            // The alternate icon also depends on the login module check; a null result selects the
            // single-icon cell forms below.
            String altIcon = TreeBrowserServlet.getAlternateIconName(TreeBrowserServlet.getUserAttrsFromRow(resultRow,
                    (String[])cols.toArray(new String[cols.size()])),
                    lhIncluded);           
            
            String linkPage = req.getParameter("linkPage");            
            
            if(altIcon != null)
            {
                // The first cell is a link when the caller holds MODIFY on users, or when linkPage
                // names the change-password or reset-password page and the matching right is held.
                // Otherwise it is a non-link icon cell that shows the name. The cell text is the
                // row's value for the first configured column.
                if (userRightsList.contains(Right.MODIFY) 
                        || (linkPage != null 
                                && ((linkPage.equals("admin/changeUserPassword.jsp") && userRightsList.contains(Right.CHANGE_PASSWORD))
                                        || (linkPage.equals("admin/resetUserPassword.jsp") && userRightsList.contains(Right.RESET_PASSWORD)))))
                { 
                    // The alternate icon is given a path under applet/images/, while the main icon
                    // name is passed unchanged.
                    Table.LinkCell linkCell = 
                        new Table.LinkCell(resultRow.getAttribute((String)cols.get(0)),
                                userIcon, 
                                "applet/images/" + altIcon, 
                                getLinkURL(),
                                "user", 
                                nameOrId,
                                "");
                    
                    rowData[0] = linkCell;
                }
                else
                {
                    Table.IconCell iconCell = 
                        new Table.IconCell(resultRow.getAttribute((String)cols.get(0)),
                                userIcon, 
                                "applet/images/" + altIcon, 
                                "");
                    
                    iconCell.setShowName(true);
                    rowData[0] = iconCell;                
                }
                
            }
            else
            {
                // This is the same rights test as above, for rows without an alternate icon.
                if (userRightsList.contains(Right.MODIFY) 
                        || (linkPage != null 
                                && ((linkPage.equals("admin/changeUserPassword.jsp") && userRightsList.contains(Right.CHANGE_PASSWORD))
                                        || (linkPage.equals("admin/resetUserPassword.jsp") && userRightsList.contains(Right.RESET_PASSWORD)))))
                {                
                    Table.LinkCell linkCell = 
                        new Table.LinkCell(resultRow.getAttribute((String)cols.get(0)),
                                userIcon, 
                                getLinkURL(),
                                "user", 
                                nameOrId,
                                "");
                    rowData[0] = linkCell;
                }
                else
                {
                    Table.IconCell iconCell = 
                        new Table.IconCell(resultRow.getAttribute((String)cols.get(0)),
                                userIcon, 
                                "");
                    iconCell.setShowName(true);
                    rowData[0] = iconCell;                
                }
            }
            
            // The remaining columns start at 1, because column 0 holds the icon or link cell; a
            // missing attribute leaves its slot null.
            for (int k=1; k<cols.size(); k++)
            {
                WSAttribute at = resultRow.getWSAttribute((String)cols.get(k));

                if (at != null)
                {
                    if (at.getMultiValued())
                    {
                        StringBuffer sb = new StringBuffer();
                        Object[] vals = at.getAll();
                        int count = 0;
                        
                        // For a multi-valued attribute, values that are valid object ids are left
                        // out and the rest are joined with ", ". For example, "Sales", an id value
                        // and "HR" give "Sales, HR"; if every value is an id, the cell is empty.
                        for(int l = 0; (vals != null) && (l < vals.length); l++)
                        {
                            if (!IDFactory.isValidID(vals[l].toString()))
                            {
                                if (count > 0)
                                    sb.append(", ");
            
                                sb.append(vals[l].toString());
                                count++;
                            }
                        }
            
                        rowData[k] = sb.toString();
                    }
                    else   
                        rowData[k] = resultRow.getAttribute((String)cols.get(k));
                }
            }
            
            // The row is given a null first argument, with rowData holding all displayed cells in
            // column order.
            rowList.add(new Table.Row(null, rowData));
            
            // Reading stops once getResultLimit rows are collected, even if the result holds more.
            rowNum++;
            resultRow = null;
            
            // Make sure only so many rows are displayed
            if (rowNum >= getResultLimit())
            {
                // Force end of loop
                userResult = null;
                break;
            }
        }
        
        // Set the resulting rows
        Table.Row [] rows = (Table.Row[])rowList.toArray(new Table.Row[0]);
        
        // Rows are stored unsorted here; sort is called at the end of generate.
        setRows(rows);
        
        // The number of rows reported to the user
        numMatches = rows.length;
        
        // Localized result count message
        Message loc_msg = new Message("UI_ACCT_SRCH_RES_COUNT", new com.garrefen.msgcat.Number(numMatches), searchDescription.toString());
        
        // The count message combines the number of rows kept with the search description built
        // above.
        setMessage(loc_msg.getMessage(s.getLocale()));
        
        // If it looks like we've found all the rows that were asked for
        // display a message that says so
        if (numMatches >= getResultLimit())
        {
            // Because the loop stops at the limit, reaching it means more users may match, so a
            // too-many-results error is also set.
            Message loc_err = new Message("UI_ACCT_SRCH_RES_TOO_MANY", new com.garrefen.msgcat.Number(numMatches));
            setError(loc_err.getMessage(s.getLocale()));
        }
        
        // If there are one or more rows we need to insert the button bar
        // with appropriate buttons
        list.clear();
        
        // Buttons are added only for rights the subject holds; simple tables get none, and with no
        // matches only New remains possible.
        if ((numMatches > 0) && (!"simple".equals(getType())))
        {
            if (userRightsList.contains(Right.CREATE))
                list.add(new Table.Button("New", "UI_NEW_LABEL"));
            if (userRightsList.contains(Right.DELETE))
                list.add(new Table.Button("Delete", "UI_DEL_LABEL"));
            if (userRightsList.contains(Right.MODIFY))
                list.add(new Table.Button("Update", "UI_UPDATE_LABEL"));
            if (userRightsList.contains(Right.ENABLE))
                list.add(new Table.Button("Enable", "UI_ENABLE_LABEL"));
            if (userRightsList.contains(Right.DISABLE))
                list.add(new Table.Button("Disable", "UI_DISABLE_LABEL"));
            if (userRightsList.contains(Right.UNLOCK))
                list.add(new Table.Button("Unlock", "UI_UNLOCK_LABEL"));
            if (userRightsList.contains(Right.RENAME))
                list.add(new Table.Button("Rename", "UI_RENAME_LABEL"));
            if (userRightsList.contains(Right.CHANGE_PASSWORD))
                list.add(new Table.Button("Change Password", "UI_CHG_PWD_LABEL"));
            if (userRightsList.contains(Right.RESET_PASSWORD))
                list.add(new Table.Button("Reset Password", "UI_RST_PWD_LABEL"));
        }
        else if (!"simple".equals(getType()))
        {
            if (userRightsList.contains(Right.CREATE))
                list.add(new Table.Button("New", "UI_NEW_LABEL"));
        }
        
        if (list.size() > 0)
        {
            setButtons((Table.Button[]) list.toArray(new Table.Button[list.size()]));
            // The same buttons are repeated at the top only when the UI configuration asks for top
            // buttons on this page.
            if ( UserUIConfig.getUIConfig().hasTopButtons("account/dofindexisting.jsp") ) {
                setTopButtons((Table.Button[]) list.toArray(new Table.Button[list.size()]));
            }
        }
        else
        {
            if ((userRightsList.contains(Right.CREATE)) && (!"simple".equals(getType())))
            {
                // Create a "New" button.
                list.clear();
                list.add(new Table.Button("New", "UI_NEW_LABEL"));
                
                setButtons((Table.Button[]) list.toArray(new Table.Button[list.size()]));
                if ( UserUIConfig.getUIConfig().hasTopButtons("account/dofindexisting.jsp") ) {
                    setTopButtons((Table.Button[]) list.toArray(new Table.Button[list.size()]));
                }
            }
        }
        
        // Sorting comes last so the rows follow the current or default sort column.
        sort();    
    } //generate
    
    /**
     * Add the user's buttons (create, delete, disable, enable, unlock,
     * change password) to the list of allowed rights.
     * @param s A WorkFlow Session object.
     * @param userRightsList A list of Right objects.
     */
    private void getUIButtonRights(Session s, List userRightsList)
    throws GarrefenException
    {
        // Checks each right defined for the user type against the session subject and keeps those
        // it holds; a null or empty rights array leaves the list unchanged.
        Right[] userrights = Type.USER.getRights();
        if ( ( userrights != null ) && ( userrights.length > 0 ) )
        {
            for ( int i = 0; i < userrights.length; i++ )
            {
                Right userright = userrights[i];
                if ( s.subjectHasRight(Type.USER, userright))
                {
                    userRightsList.add(userright);
                }
            }
        }
    }
 
    /*
     * (non-Javadoc)
     * @see com.garrefen.ui.SearchTableBase#sort()
     */
    @Override
    public void sort()
    {
        // Falls back to getSortColumn when no column was set; sorting happens only once columns, a
        // sort column and rows are all present.
        if ( _sortColumn == null )
        {
            _sortColumn = getSortColumn();
        }
        if ((_columns != null) && (_sortColumn != null) && ( _rows != null ))
        {
            int index = getColumnIndex(_sortColumn);
            
            // The rows array is sorted in place with the column index and direction read now, so
            // later changes need another call.
            SearchTable.TableComparator c = new SearchTable.TableComparator(index, _descendingSort);
            Arrays.sort(_rows, c);
        }
    }

    /**
     * A comparator that will compare two rows in a results table.
     */
    private class TableComparator implements Comparator
    {
        // the index of the column to sort on
        public int _index;
        
        // an optional descending sort
        public boolean _descending;
        
        /**
         * Keeps the column index and the direction for every later compare call.
         */
        public TableComparator(int index, boolean descending)
        {
            _index = index;
            _descending = descending;
        }
        
        /**
         * Orders rows first by the cell's primary key, where null and non-Cell values count as 0,
         * and then by case-insensitive cell text with nulls first. When the texts tie and a next
         * column exists, that column's text breaks the tie. Descending mode flips the final sign.
         */
        public int compare(Object o1, Object o2)
        {
            int cmp = 0; // the comparison value
            Object cell1 = ((Table.Row)o1)._rowData[_index];
            Object cell2 = ((Table.Row)o2)._rowData[_index];
            String key1 = ((cell1 == null) ? null : cell1.toString());
            String key2 = ((cell2 == null) ? null : cell2.toString());
            
            // if there's a Table.Cell, we do a primary key
            // sort according to the cell's primary key order
            int primaryKey1 = 0;
            int primaryKey2 = 0;
            if (cell1 != null && cell1 instanceof Table.Cell)
            {
                primaryKey1 = ((Table.Cell)cell1).getPrimaryKey();
            }
            if (cell2 != null && cell2 instanceof Table.Cell)
            {
                primaryKey2 = ((Table.Cell)cell2).getPrimaryKey();
            }
            
            // check the primary keys first. If p1 != p2, then
            // return the primary key diff
            if (primaryKey1 != primaryKey2)
            {
                // A key difference puts the lower primary key first; for example 2 against 5 gives
                // -3, so o1 sorts before o2.
                cmp = primaryKey1 - primaryKey2;
            }
            else
            {
                // the primary keys are equal so do a normal compare
                if (key1 !=  null && key2 != null)
                {
                    cmp = key1.compareToIgnoreCase(key2);
                    
                    // Only one extra column is tried, and never past the last column; "alice"
                    // against "Alice" ties here and falls through to the next column.
                    if (cmp == 0 && _index < ((Table.Row)o1)._rowData.length - 1)
                    {
                        // try to do secondary sort
                        cell1 = ((Table.Row)o1)._rowData[_index+1];
                        cell2 = ((Table.Row)o2)._rowData[_index+1];
                        
                        key1 = ((cell1 == null) ? null : cell1.toString());
                        key2 = ((cell2 == null) ? null : cell2.toString());
                        
                        if (key1 != null)
                        {
                            if (key2 != null)
                                cmp = key1.compareToIgnoreCase(key2);
                            else
                                cmp = 1;  // 1st, 2nd is null
                        }
                        else
                        {
                            if (key2 == null)
                                cmp = 0; // both keys are null
                            else
                                cmp = -1; // 2nd, 1st is null
                        }
                    }
                }
                else
                {
                    if (key1 == null && key2 == null)
                        cmp = 0; // both keys are null
                    else if (key1 == null)
                        cmp = -1; // 2nd, 1st is null
                    else
                        cmp = 1;
                } 
            } // don't use primary key
            
            // if descending sort, reverse the result.
            if (_descending)
            {
                // Flipping maps any positive result to -1 and any negative one to 1, so equal rows
                // keep 0.
                if (cmp > 0)
                    cmp = -1;
                else if (cmp < 0)
                    cmp = 1;
            }
            
            // A negative value puts o1 before o2, a positive value after it,
            // and 0 keeps their order.
            return cmp;
        } // compare
        
        @Override
        public boolean equals(Object obj)
        {
            boolean eq = false;
            
            if (obj instanceof SearchTable.TableComparator)
            {
                SearchTable.TableComparator tc = (SearchTable.TableComparator)obj;
                // Two comparators are equal only when both the column index and the direction
                // match.
                eq = (_index == tc._index) && (_descending == tc._descending);
            }
            
            return eq;
        } // equals
    } // class TableComparator        
}
