/*
 * Turns a multi-row administrator search form into repository queries and fills a table with the
 * matching users. generate drives the flow. getSearchParamsFromRequest walks each posted
 * "searchrow" value and calls the matching build or list method. That splits the request into
 * three collections: conditions that all apply, organization names to search within, and
 * controlled-organization conditions tried one at a time. It also rebuilds the URL parameters and
 * a readable description. buildConstrainedObjectList packs these into a condition array per query
 * and merges the results, generate turns the rows into capped link and text cells, and sort with
 * the inner comparator orders them by the chosen column.
 */
package com.garrefen.ui;

import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.Message;
import com.garrefen.object.AdminGroup;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.object.UserUIConfig;
import com.garrefen.object.WSAttribute;
import com.garrefen.session.LocalSession;
import com.garrefen.session.Session;
import com.garrefen.ui.util.RequestState;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A table that builds its search criteria from the request and
 * holds the administrators matching them.
 */
public class SearchTableBase extends Table {

  public static final String code_id =
    "$Id: SearchTableBase.java,v 1.7 2008/11/05 21:56:58 builder Exp $";

  /**
   * Conditions collected by the latest generate call; generate replaces it with a new list at the
   * start of each call, and its contents become the shared criteria placed at the front of every
   * query's condition array.
   */
  ArrayList _conditions = null;

  /**
   * Table type value for the simple view: multi-select is not turned on, row links carry the
   * object name instead of its id, and no action buttons are added.
   */
  public static final String SIMPLE = "simple";

  private static final int RESULT_SIZE_LIMIT_DEFAULT = 1000;
  /**
   * Used twice in each generate call: passed to the repository queries as their limit, and used to
   * stop copying rows into the table once that many have been added.
   */
  public int _resultLimit = RESULT_SIZE_LIMIT_DEFAULT;

  //--------------------------------------------------------------------------
  //
  // Methods - Public
  //
  //--------------------------------------------------------------------------

  public void setResultLimit( int resultLimit )
  {
      // There is no range check; with 0 or a negative value the row loop in generate still adds
      // one row before its limit test stops it.
      _resultLimit = resultLimit;
  }
  
  public int getResultLimit()
  {
      return (_resultLimit);
  }

  // builds up the AttributeConditions based on the name search section of the page
  public String buildNameSearchAttributes(List conditions, ServletRequest req, Session s) throws GarrefenException {
    String field = getParameter(req, "nameFieldSelect");
    String match = getParameter(req, "nameMatchSelect");
    String value = getParameter(req, "nameMatchText");
    String description = "";

    // All three parameters must be present and the text non-empty; otherwise the search is refused
    // with a localized message instead of adding a condition.
    if (match == null || field == null || value == null || value.length() <= 0) {
      throw new GarrefenException(Catalog.format(s.getLocale(), "UI_EXCEPTION_56"));
    } else {
            Attribute matchAttribute = Attribute.findAttributeByDisplayName(field);
            String localizedAttribute = RequestState.getLocalizedString(matchAttribute.getDisplayName(), s.getLocale());
            AttributeCondition.Operator op = AttributeCondition.Operator.findOperatorByDisplayName(match);
            // An operator display name that matches nothing adds no condition and leaves the
            // description empty, so this row then contributes nothing to the query or to the
            // sentence.
            if (op != null) {
                String op_dispname = Catalog.getCatalog().getMessage(op.getDisplayNameKey(), s.getLocale());
                // Every operator other than CONTAINS compares the whole typed text as a single
                // value.
                if (!op.equals(AttributeCondition.Operator.CONTAINS)) {
                    AttributeCondition cond = new AttributeCondition(matchAttribute, op, value);
                    conditions.add(cond);
                }
                else {
                    // one condition per whitespace-separated word
                    StringTokenizer tokens = new StringTokenizer(value);
                    op = AttributeCondition.Operator.CONTAINS;
                    // Example: "john smith" with CONTAINS yields two CONTAINS conditions, "john"
                    // and "smith", which land in the same list as the other criteria and so must
                    // all hold.
                    for (int i = 0; tokens.hasMoreTokens(); i++) {
                        String subVal = tokens.nextToken();
                        AttributeCondition cond = new AttributeCondition(matchAttribute, op, subVal);
                        conditions.add(cond);
                    }
                }
                // The description quotes the full text as typed, not the split words.
                description = Catalog.format(s.getLocale(), "UI_SFB_SEARCH_DESCRIPTION_WHERE_NAME_SEARCH",
                                             new Object[]{localizedAttribute, op_dispname, value});
            }
    }
    return description;
  }

  /**
   * Builds the AttributeConditions based on the administrator capability. This can be <any> or
   * <none> to match any or no capabilities or a specific capability.
   */
  public String buildCapabilitySearchAttributes(Session s, List conditions, ServletRequest req) throws GarrefenException {
    String name = getParameter(req, "capabilityMatchSelect");

    if (name == null) {
        throw new GarrefenException("UI_EXCEPTION_57");
    }

    Catalog cat = Catalog.getCatalog();
    // The posted value is compared with the any and none labels formatted in the session's locale,
    // so the form must submit those localized labels for the two special cases to apply; any other
    // value is taken as an administrator group name.
    String anyCap = Catalog.format(s.getLocale(), "UI_SFB_JAVA_ANY_LABEL");
    String noCap = Catalog.format(s.getLocale(), "UI_SFB_JAVA_NO_LABEL");

    if (name.equals(anyCap)) {
        // equals to any capability

        AttributeCondition.Operator op = AttributeCondition.Operator.IS_PRESENT;
        // IS_PRESENT with a null value matches administrators that belong to any admin group at
        // all; the NOT_PRESENT case below matches those belonging to none. Each case returns at
        // once.
        AttributeCondition cond = new AttributeCondition(Attribute.MEMBER_ADMIN_GROUPS, op, null);
        conditions.add(cond);
        return cat.format(s.getLocale(), "UI_SFB_SEARCH_DESCRIPTION_ANY_CAPABILITY");
    }

    if (name.equals(noCap)) {
        // equals to no capability

        AttributeCondition.Operator op = AttributeCondition.Operator.NOT_PRESENT;
        AttributeCondition cond = new AttributeCondition(Attribute.MEMBER_ADMIN_GROUPS, op, null);
        conditions.add(cond);
        return cat.format(s.getLocale(), "UI_SFB_SEARCH_DESCRIPTION_NO_CAPABILITY");
    }

    // must want a specific capability

    AdminGroup po = (AdminGroup) s.getObjectIfExists(Type.ADMIN_GROUP, name);

    // A named group must exist. Unlike the approver, resource and organization rows, this row does
    // not fall back to the raw name when the lookup fails.
    if (po == null) {
        throw new GarrefenException("UI_SEARCHTABLE_WAVESETEXCEPTION4");
    }

    // Stored admin group references are compared with the group's id, not its name.
    AttributeCondition cond = new AttributeCondition(Attribute.MEMBER_ADMIN_GROUPS, AttributeCondition.Operator.EQUALS, po.getId());
    conditions.add(cond);

    Object[] msg_args = new Object[] { name };
    // The description is built from a message key with the typed group name as its argument, then
    // formatted for the session's locale.
    Message msg = new Message("UI_SEARCHTABLE_PREDICATE8", msg_args);

    return msg.getMessage(s.getLocale());
  }

  /**
   * Builds the AttributeConditions based on the administrator roles. This can be <any> or
   * <none> to match any or no roles or a specific role.
   */
  public String buildAdminRoleSearchAttributes(Session s, ArrayList conditions, ServletRequest req) throws GarrefenException {
     // Follows the same any, none or specific pattern as the capability row, applied to the admin
     // roles attribute.
     String name = getParameter(req, "adminRoleMatchSelect");

     if (name == null) {
         throw new GarrefenException("UI_EXCEPTION_64");
     }

     Catalog cat = Catalog.getCatalog();
     String anyCap = Catalog.format(s.getLocale(), "UI_SFB_JAVA_ANY_LABEL");
     String noCap = Catalog.format(s.getLocale(), "UI_SFB_JAVA_NO_LABEL");

     if (name.equals(anyCap)) {
         // equals to any role

         AttributeCondition.Operator op = AttributeCondition.Operator.IS_PRESENT;
         AttributeCondition cond = new AttributeCondition(Attribute.ADMIN_ROLES, op, null);
         conditions.add(cond);
         return cat.format(s.getLocale(), "UI_SFB_SEARCH_DESCRIPTION_ANY_ADMIN_ROLE");
     }

     if (name.equals(noCap)) {
         // equals to no role

         AttributeCondition.Operator op = AttributeCondition.Operator.NOT_PRESENT;
         AttributeCondition cond = new AttributeCondition(Attribute.ADMIN_ROLES, op, null);
         conditions.add(cond);
         return cat.format(s.getLocale(), "UI_SFB_SEARCH_DESCRIPTION_NO_ADMIN_ROLE");
     }

     // must want a specific role
     PersistentObject po = s.getObject(Type.ADMIN_ROLE, name);

     // A role that cannot be found stops the whole search with an exception.
     if (po == null) {
         throw new GarrefenException("UI_SEARCHTABLE_WAVESETEXCEPTION4");
     }

     AttributeCondition cond = new AttributeCondition(Attribute.ADMIN_ROLES, AttributeCondition.Operator.EQUALS, po.getId());
     conditions.add(cond);

     Object[] msg_args = new Object[] { name };
     Message msg = new Message("UI_SEARCHTABLE_PREDICATE7", msg_args);

     return msg.getMessage(s.getLocale());
  }

  /**
   * Builds the AttributeConditions based on the selected approver.
   */
  public String buildApproverSearchAttributes(Session s, List conditions, ServletRequest req) throws GarrefenException {
    String name = getParameter(req, "approverMatchSelect");

    if (name == null) {
        throw new GarrefenException("UI_EXCEPTION_60");
    }

    // A user with this name is replaced by its id. When none exists, the raw name is used as the
    // value, so the query still runs and the description still shows the name as typed.
    PersistentObject po = s.getObjectIfExists(Type.USER, name);
    String id = name;

    if (po != null) {
        id = po.getId();
    }

    Catalog cat = Catalog.getCatalog();
    String description = cat.format(s.getLocale(), "UI_SFB_SEARCH_DESCRIPTION_THAT_HAVE_APPROVER", new Object[] { name });
    AttributeCondition.Operator op = AttributeCondition.Operator.EQUALS;
    AttributeCondition cond = new AttributeCondition(Attribute.APPROVERS, op, id);
    conditions.add(cond);

    return description;
  } // buildApproverSearchAttributes

  /**
   * Builds the AttributeConditions based on the selected resource.
   */
  public String buildResourceSearchAttributes(Session s, List conditions, ServletRequest req) throws GarrefenException {
    String name = getParameter(req, "resourceMatchSelect");

    if (name == null) {
        throw new GarrefenException("UI_EXCEPTION_59");
    }

    // The same fallback as the approver row: the resource id if the name resolves, otherwise the
    // name itself.
    PersistentObject po = s.getObjectIfExists(Type.RESOURCE, name);
    String id = name;
    if (po != null) {
        id = po.getId();
    }

    Catalog cat = Catalog.getCatalog();
    String description = cat.format(s.getLocale(), "UI_SFB_SEARCH_DESCRIPTION_THAT_HAVE_RESOURCE", new Object[] { name });

    AttributeCondition.Operator op = AttributeCondition.Operator.EQUALS;
    AttributeCondition cond = new AttributeCondition(Attribute.RESOURCES, op, id);
    conditions.add(cond);

    return description;
  }

  /**
   * Builds the AttributeConditions based on the selected application.
   */
  public String buildApplicationSearchAttributes(Session s, List conditions,
      ServletRequest req) throws GarrefenException {
    String name = getParameter(req, "applicationMatchSelect");

    if (name == null) {
      throw new GarrefenException("UI_EXCEPTION_99");
    }

    // The same fallback again, looked up as an application object. The resulting condition is
    // placed on the RESOURCES attribute.
    PersistentObject po =
        s.getObjectIfExists(Type.APPLICATION, name);
    String id = name;
    if (po != null) {
      id = po.getId();
    }

    Catalog cat = Catalog.getCatalog();
    String description =
        cat.format(s.getLocale(), "UI_SFB_SEARCH_DESCRIPTION_THAT_HAVE_RESOURCE_GROUP",
            new Object[] { name });

    AttributeCondition.Operator op = AttributeCondition.Operator.EQUALS;
    AttributeCondition cond =
        new AttributeCondition(Attribute.RESOURCES, op, id);
    conditions.add(cond);

    return description;
  }

  /**
   * Builds the AttributeCondition matching administrators that control
   * the selected organization.
   */
  public String buildControlledOrganizationSearchAttributes(Session s, ArrayList conditions, ServletRequest req) throws GarrefenException {
    String name = getParameter(req, "orgControlledMatchSelect");

    if (name == null) {
        throw new GarrefenException("UI_EXCEPTION_58");
    }

    // Produces a single EQUALS condition for the organization itself. An unknown name is used as
    // the value as it stands.
    ObjectGroup og = (ObjectGroup) s.getObjectIfExists(Type.OBJECT_GROUP, name);
    String id = name;
    if (og != null) {
        id = og.getId();
    }

    Catalog cat = Catalog.getCatalog();
    String description = cat.format(s.getLocale(), "UI_SFB_SEARCH_DESCRIPTION_THAT_CONTROL_ORGANIZATION", new Object[] { name });

    AttributeCondition.Operator op = AttributeCondition.Operator.EQUALS;
    AttributeCondition cond = new AttributeCondition(Attribute.CONTROLLED_OBJECT_GROUPS, op, id);

    conditions.add(cond);

    return description;
  }

  /**
   * Builds the AttributeConditions based on the organizations controlled administrators can manage. This can be
   * <any> or <none> to match any or no organizations or a specific organization.
   */
  public String listControlledOrganizationSearchAttributes(Session s, List conditions, ServletRequest req) throws GarrefenException {
    String name = getParameter(req, "orgControlledMatchSelect");

    if (name == null) {
        throw new GarrefenException("UI_EXCEPTION_58");
    }
    
    if ( name.equals("UI_SFB_JAVA_ANY_LABEL") ){
      // IS_PRESENT or NOT_PRESENT with a null value match administrators that control some
      // organization or none. Both return early, so no per-path conditions are added.
      AttributeCondition.Operator op = AttributeCondition.Operator.IS_PRESENT;
      AttributeCondition cond = new AttributeCondition(Attribute.CONTROLLED_OBJECT_GROUPS, op, null);
      conditions.add(cond);

      Catalog cat = Catalog.getCatalog();
      return cat.format(s.getLocale(), "UI_SFB_SEARCH_DESCRIPTION_ANY_ORG");
    } else if ( name.equals("UI_SFB_JAVA_NO_LABEL") ){
      AttributeCondition.Operator op = AttributeCondition.Operator.NOT_PRESENT;
      AttributeCondition cond = new AttributeCondition(Attribute.CONTROLLED_OBJECT_GROUPS, op, null);
      conditions.add(cond);
      
      Catalog cat = Catalog.getCatalog();
      return cat.format(s.getLocale(), "UI_SFB_SEARCH_DESCRIPTION_NO_ORG");
    }
    
    // one condition for each organization on the path of the selected one
    ObjectGroup og = (ObjectGroup)s.getObjectIfExists(Type.OBJECT_GROUP, name );
    // Adds one EQUALS condition for each id returned by getPath(true); an unknown name is used as
    // the value as it stands. Because the caller queries these one at a time, an administrator
    // controlling any one of them matches.
    String ids[] = (og != null) ? og.getPath( true ) : new String[] { name };
    
    Catalog cat = Catalog.getCatalog();
    String description = cat.format(s.getLocale(), "UI_SFB_SEARCH_DESCRIPTION_THAT_CONTROL_ORGANIZATION", new Object[] { name });

    // Example: if getPath(true) returns three ids, three conditions are added here, and the
    // description still names only the selected organization.
    for( int i = 0; i < ids.length; i++ ){
        AttributeCondition.Operator op = AttributeCondition.Operator.EQUALS;
        AttributeCondition cond = new AttributeCondition(Attribute.CONTROLLED_OBJECT_GROUPS, op, ids[i]);
        conditions.add(cond);
    }
    
    return description;
  }

  /**
   * Adds the selected organization and all organizations within it to
   * the list of organizations to search in.
   */
  public String listAvailableOrganizationSearchAttributes(Session s, List orgsInOrg, ServletRequest req) throws GarrefenException {
    String name = getParameter(req, "orgAvailableToMatchSelect");

    if (name == null) {
        throw new GarrefenException("UI_EXCEPTION_61");
    }

    Catalog cat = Catalog.getCatalog();
    String description = cat.format(s.getLocale(), "UI_SFB_SEARCH_DESCRIPTION_THAT_ARE_AVAILABLE_TO_ORGANIZATION", new Object[] { name });

    // The named organization is added before its contents. That way it is searched itself even
    // when it holds no other organizations or the lookup returns null.
    orgsInOrg.add( name );
    
    // Names are collected here, not ids; buildConstrainedObjectList resolves them later and drops
    // any that no longer exist.
    String[] orgs = s.getObjectNamesInObjectGroup( name, Type.OBJECT_GROUP, Session.Scope.ALL );
    if ( orgs != null){
        orgsInOrg.addAll(Arrays.asList(orgs));
    }

    return description;
  }

  
 
  /**
   * Runs one query per controlled-organization condition, or a single query when there are none,
   * all over the same fixed prefix of conditions. Layout: inConds fill indexes 0..n-1, the
   * organization IN condition sits at n when containedOrgs is non-empty, and the slot for the
   * current controlled condition comes after that. Example: two inConds, some organizations and
   * three controlled conditions give an array of four, orgCondOffset 2, controlledCondOffset 3,
   * and three queries whose results are merged.
   */
  public static RepositoryResult buildConstrainedObjectList(Type type, List orTogetherConditions, List containedOrgs, AttributeCondition[] inConds, Session s, int limit) throws GarrefenException {
      RepositoryResult theList = new RepositoryResult();
      int numconds = 0;
      int orgCondOffset = 0;
      int controlledCondOffset = 0;
      // One set is passed to every merge in this call, so the merges of the separate queries all
      // share it.
      Set dupsMap = new HashSet(1011);

      // A single slot is reserved for all controlled conditions because they are swapped into it
      // in turn, not combined in one query.
      if ((orTogetherConditions != null) && (orTogetherConditions.size() > 0)){
          numconds++;
      }

      if ((containedOrgs != null) && (containedOrgs.size() > 0)){
          numconds++;
          // The controlled slot moves one place to the right to make room for the IN condition.
          controlledCondOffset++;
      }

      if ((inConds != null) && (inConds.length > 0)){
          numconds += inConds.length;
      }

      AttributeCondition[] conds = new AttributeCondition[numconds];

      if ((inConds != null) && (inConds.length > 0)){
          // Copy other conditions into 'conds'. They will
          // always be in front of the org conditions
          System.arraycopy(inConds, 0, conds, 0, inConds.length);

          orgCondOffset += inConds.length;
          controlledCondOffset += inConds.length;
      }

      if ((containedOrgs != null) && (containedOrgs.size() > 0)){
          // idea is to build an attribute condition that will check
          // for containment in _any_ of the orgs.
         List idlist = new ArrayList();
          
          for( int i = 0; i < containedOrgs.size(); i++ )
          {
              // Organization names that no longer resolve are skipped, so the IN list holds ids of
              // existing organizations only.
              ObjectGroup og = (ObjectGroup)s.getObjectIfExists(Type.OBJECT_GROUP, (String)containedOrgs.get(i) );
              if ( og != null )
              {
                  String ogId = og.getId();
                  idlist.add( ogId );
              }
          }
          
          conds[orgCondOffset] =
              new AttributeCondition(Attribute.MEMBER_OBJECT_GROUPS,
                                     AttributeCondition.Operator.IN,
                                     idlist);
          
          if ((orTogetherConditions != null) && (orTogetherConditions.size() > 0)){
              // in this case, the implied condition is to combine all the organizations
              // with each of the controlled organizations.
              for (int j = 0; j < orTogetherConditions.size(); j++ ){
                  conds[controlledCondOffset] =
                      (AttributeCondition)orTogetherConditions.get(j);

                  // The same conds array is reused for every query; only the controlled slot
                  // changes between queries, and each result is merged into theList under the
                  // overall limit.
                  RepositoryResult queryResult = listObjects(s, type, conds, limit);
                  theList.merge(queryResult, limit, dupsMap);
                  queryResult = null;
              }
          } else {
              // in this case, the implied condition is just to
              // combine all the organizations.
              RepositoryResult queryResult = listObjects(s, type, conds, limit);
              theList.merge(queryResult, limit, dupsMap);
              queryResult = null;
          }

      }
      else {
          if ((orTogetherConditions != null) && (orTogetherConditions.size() > 0)){

              for (int j = 0; j < orTogetherConditions.size(); j++ ){
                  conds[controlledCondOffset] =
                      (AttributeCondition)orTogetherConditions.get(j);

                  RepositoryResult queryResult = listObjects(s, type, conds, limit);
                  theList.merge(queryResult, limit, dupsMap);
                  queryResult = null;
              }
          } else {
              // With only inConds there is a single query, and its result is returned directly
              // without a merge.
              if ((conds != null) && (conds.length > 0))
              {
                  theList = listObjects(s, type, conds, limit);
              } else {
                  // no conditions at all: list every object of the type
                  theList = s.listObjects( type );
              }
          }
      }

      if (dupsMap != null)
      {
          dupsMap.clear();
          dupsMap = null;
      }

      return theList;
  }
  
  /**
   * The limit is passed on only to a LocalSession and only when it is below 10000. Example: the
   * default 1000 on a LocalSession gives a bounded query, while 10000, or any other session type,
   * lists every match ordered by name and leaves the capping to the callers.
   */
  private static RepositoryResult listObjects( Session s, Type type, AttributeCondition[] conds, int limit ) 
    throws GarrefenException
  {
      Attribute [] orderBy = new Attribute [] {Attribute.NAME};
      RepositoryResult theList = null;
      
      if ( (limit < 10000) && (s instanceof LocalSession) )
      { 
          LocalSession ls = (LocalSession)s;
          theList = ls.listObjects( type, conds, orderBy, limit );
      } else {
          theList = s.listObjects( type, conds, orderBy );
      }
     
      return theList;
  }

  public void buildOrganizationOrgList( ServletRequest req, Session s, List names ) throws GarrefenException {
      String orgName = getParameter(req, "orgMatchSelect");
      String scope = getParameter( req, "orgMatchChoices" );
      
      // Both parameters are required. With "is in" every organization inside the selected one is
      // added as well; any other scope value searches only the selected organization. These names
      // go into the same list as the available-to row, so both rows widen one shared IN condition.
      if ( (orgName == null) || (scope == null) ) {
          throw new GarrefenException("UI_EXCEPTION_62");
      }

      names.add( orgName );
      if ( scope.equals( "is in" ) )
      {
          String[] orgs = s.getObjectNamesInObjectGroup( orgName, Type.OBJECT_GROUP, Session.Scope.ALL );
          if ( orgs != null){
              names.addAll(Arrays.asList(orgs));
          }
      }
  } // buildOrganizationOrgList

  /**
   * Append 2 strings resulting in a sentence
   */
  protected String appendCondition(Session s, 
                                   String fullDescription,
                                   String currentDescription)
  {
      // Example: "" and "A" give "A"; "A" and "" give "A"; "A" and "B" give the catalog's
      // conjunction format of both. Rows that add no text, such as the organization row, therefore
      // leave the sentence unchanged. fullDescription must not be null.
      if ( fullDescription.equals( "" ) )
      {
          fullDescription = currentDescription;
      } else {              
          if ( !currentDescription.equals( "" ) )
          {
              Catalog cat = Catalog.getCatalog();
              fullDescription =
                  cat.format(s.getLocale(), 
                             "UI_SFB_SEARCH_DESCRIPTION_CONJUNCTION",
                             new Object[] { fullDescription, currentDescription } );
              
          }
      }
      
      return fullDescription;
  }

  public void getSearchParamsFromRequest( ServletRequest req,
      Session s,
      StringBuffer urlParams, 
      StringBuffer searchDescription,
      List conditions,
      List orgsInOrg,
      List controlledOrgConditions
      )throws GarrefenException 
  {
      String fullDescription = "";
      
      String rowNames[] = req.getParameterValues("searchrow");

      // At least one search row must be posted.
      if ( (rowNames == null) || (rowNames.length <= 0) )
      {
          throw new GarrefenException("UI_EXCEPTION_63");
      }             
      
      // Rows are handled in the order they were posted, so the description lists the criteria in
      // that order. A builder that throws aborts the whole search, leaving whatever was already
      // appended in the buffers.
      for (int i = 0; i< rowNames.length; i++)
      {
          // Each row name is echoed into the URL parameters, even one that matches no branch and
          // adds nothing else. The row's own fields are re-added so the sort and route links built
          // from urlParams can rerun the same search.
          urlParams.append("&searchrow=" + URLUTF8Encoder.encode(rowNames[i]));
                  
          String currentDescription = "";
          if (rowNames[i].equals("nameMatchCheckbox")){               
              currentDescription = buildNameSearchAttributes(conditions, req, s);
              urlParams.append( encodeURLParameter( "nameMatchSelect",
                                                    getParameter(req, "nameMatchSelect") ) );
              urlParams.append( encodeURLParameter( "nameFieldSelect",
                                                    getParameter(req, "nameFieldSelect") ) );
              urlParams.append( encodeURLParameter( "nameMatchText",
                                                    getParameter(req, "nameMatchText") ) );
          } 
          else if (rowNames[i].equals("orgMatchCheckbox")){
              // This row supplies organization names for the IN condition and no description text.
              buildOrganizationOrgList( req, s, orgsInOrg );
              urlParams.append( encodeURLParameter( "orgMatchChoices",
                                                    getParameter(req, "orgMatchChoices") ) );
              urlParams.append( encodeURLParameter( "orgMatchSelect",
                                                    getParameter(req, "orgMatchSelect") ) );
          }
          else if (rowNames[i].equals("capabilityMatchCheckbox")){
              currentDescription = buildCapabilitySearchAttributes(s, conditions, req);
              urlParams.append( encodeURLParameter( "capabilityMatchSelect",
                                                    getParameter(req, "capabilityMatchSelect") ) );
          }
          else if (rowNames[i].equals("orgControlledMatchCheckbox")){
              // Controlled-organization conditions go to their own list because each one is
              // queried separately instead of being ANDed with the rest.
              currentDescription = listControlledOrganizationSearchAttributes(s, controlledOrgConditions, req);
              urlParams.append( encodeURLParameter( "orgControlledMatchSelect",
                                                    getParameter(req, "orgControlledMatchSelect") ) );
          }
          else if (rowNames[i].equals("orgAvailableToMatchCheckbox")){
              currentDescription = listAvailableOrganizationSearchAttributes(s, orgsInOrg, req);
              urlParams.append( encodeURLParameter( "orgAvailableToMatchSelect",
                                                    getParameter(req, "orgAvailableToMatchSelect") ) );
          }
          else if (rowNames[i].equals("approverMatchCheckbox")){
              currentDescription = buildApproverSearchAttributes(s, conditions, req);
              urlParams.append( encodeURLParameter( "approverMatchSelect",
                                                    getParameter(req, "approverMatchSelect") ) );
          }
          else if (rowNames[i].equals("resourceMatchCheckbox")){
              currentDescription = buildResourceSearchAttributes(s, conditions, req);
              urlParams.append( encodeURLParameter( "resourceMatchSelect",
                                                    getParameter(req, "resourceMatchSelect") ) );
          }
          else if (rowNames[i].equals("applicationMatchCheckbox")){
              currentDescription = buildApplicationSearchAttributes(s, conditions, req);
              urlParams.append( encodeURLParameter( "applicationMatchSelect",
                                                    getParameter(req, "applicationMatchSelect") ) );
          }
          
          fullDescription = appendCondition(s, fullDescription, currentDescription);
                  
      }   // for (int i = 0; i< rowNames.length; i++)          
      searchDescription.append(fullDescription);
  } // getSearchParamsFromRequest
   //--------------------------------------------------------------------------
  //
  // Table Methods
  //
  //--------------------------------------------------------------------------

  @Override
  public void generate(HttpSession hs, ServletRequest req, Session s,
    HttpServletResponse response)
    throws GarrefenException {
    
    int numMatches = 0;
    
    // Any type other than the simple view allows several rows to be selected for the delete
    // button.
    if ( !SIMPLE.equals( getType() ) ) {
        setMultiSelect(true);
    }

    StringBuffer urlParams = new StringBuffer();        
    StringBuffer searchDescription = new StringBuffer();
    _conditions = new ArrayList();
    
    List orgsInOrg = new ArrayList();
    ArrayList controlledOrgConditions = new ArrayList();
    // Must run before the route parameters are set because it fills urlParams. It also throws when
    // no search rows were posted.
    getSearchParamsFromRequest( req, s, 
        urlParams, 
        searchDescription,  
        _conditions, orgsInOrg,
        controlledOrgConditions );

    // Set route params
    setSortURLParams( urlParams.toString() );
    setRouteURLParams( urlParams.toString(), hs, req, "account/dofindadmin.jsp", "routeAdminEdit" );
        
    RepositoryResult userResult = null;
    
    AttributeCondition[] criteria = null;
    
    ArrayList list = new ArrayList();
    
    UserUIConfig uiconf = UserUIConfig.getUIConfig();
    
    List cols = new ArrayList();
    
    // The first column becomes the linked administrator name; the remaining columns are shown as
    // text.
    cols.add( Attribute.NAME.getName() );
    cols.add( Attribute.MEMBER_OBJECT_GROUPS.getName() );
    
    // Add columns to the search results.
    for ( int i = 0; i < cols.size(); i++ )
    {
        // A column header uses the attribute's display name without a colon when the name
        // resolves, and the raw column name otherwise.
        Attribute at = Attribute.findAttribute( (String)cols.get( i ) );
        if ( at == null )
            list.add( new Column( (String)cols.get(i) ) );
        else
            list.add( new Column( at.getDisplayNameNoColon() ) );
    }
    
    setColumns( (Column[])list.toArray( new Column[list.size()] ) );

    // Set sort column, if not already set
    if ( _sortColumn == null ) {
        // The configured index picks among the two columns set just above, so it has to be 0 or 1
        // for this lookup to succeed.
        setSortColumn( _columns[uiconf.getFindResultsSortColumn()].getName() );
    }

    // An empty condition list leaves criteria null, which buildConstrainedObjectList treats as
    // having no shared conditions.
    if ( (_conditions != null) && (_conditions.size() > 0) ){
        criteria =
            (AttributeCondition[])
                _conditions.toArray( new AttributeCondition[ 0 ] );
    }

    userResult = buildConstrainedObjectList( Type.USER,
        controlledOrgConditions,
        orgsInOrg,
        criteria,
        s,
        _resultLimit );

    if (userResult == null) {
      userResult = new RepositoryResult();
    }

    ArrayList rowList = new ArrayList();
      
    int rowNum = 0;
    while ((userResult != null) && userResult.hasNext()) {
      RepositoryResult.Row resultRow = userResult.next();
      resultRow.getAttributes();
      Object[] rowData = new Object[ cols.size() ];
      // Links carry the object id by default and the object name in the simple view.
      String nameOrId = resultRow.getId();
      if ( SIMPLE.equals(getType())) {
        nameOrId = resultRow.getName();
      }

      LinkCell firstCell = new LinkCell( resultRow.getAttribute( (String)cols.get( 0 ) ),
          "applet/images/admin.gif", getLinkURL(), "Administrator", nameOrId, "" );
      rowData[0] = firstCell;
      
      // Columns after the first are read from the row's attributes. Multi-valued ones are joined;
      // for example, values A and B give "A, B".
      for ( int k = 1; k < cols.size(); k++ )
      {
          WSAttribute at = resultRow.getWSAttribute( (String)cols.get( k ) );
          if ( (at != null) && at.getMultiValued() )
          {
              // Prettify for multi-valued attributes
              StringBuffer sb = new StringBuffer();
              Object[] vals = at.getAll();
              for( int l = 0; (vals != null) && (l < vals.length); l++ )
              {
                  if ( l > 0 )
                      sb.append( ", " );
                  sb.append( vals[l].toString() );
              }
              rowData[k] = sb.toString();
          } else {
              rowData[k] = resultRow.getAttribute( (String)cols.get( k ) );
          }
      } // for (int k = 1; k < cols.size(); k ++ )
      
      rowList.add( new Row( null, rowData ) );
      rowNum++;
      
      resultRow = null;
        
      // Stops once the table holds the result limit, even if the merged results contain more.
      // Setting userResult to null also ends the while test.
      if ( rowNum >= getResultLimit() )
      {
          userResult = null;
          // loop termination condition above relies on 
          // result truncated condition here.
          break;  
      }
    } // while ((userResult != null) && userResult.hasNext())
    
    Row[] rows = (Row[])rowList.toArray( new Row[ 0 ] );
    setRows(rows);
    numMatches = rows.length;
    setMessage("Returned " + numMatches + " administrator" + (numMatches == 1 ? "" : "s") +
               " on your search for administrators " + searchDescription);
    
    // Reaching the limit exactly counts as truncated: with a limit of 1000, exactly 1000 matches
    // also show this message.
    if (numMatches >= _resultLimit)
    {
        setError("Your search returned too many items. Results truncated to " + numMatches + ".");
    }

    // Only offer edit buttons outside the simple view
    if ((numMatches > 0) && !SIMPLE.equals(getType())) {
      // The column list is reused here to build the buttons.
      list.clear();

      list.add( new Button( "Delete Administrator", "Delete" ) );
      list.add( new Button( "New Administrator", "New Administrator" ) );
      setButtons( (Button[])list.toArray( new Button[list.size()] ) );

      // Do the top buttons as well
      if ( UserUIConfig.getUIConfig().hasTopButtons("account/dofindadmin.jsp") ) {
        setTopButtons(
            (Button[])list.toArray(new Button[list.size()]));
      }
    }
  }

  /**
   * This sorts the rows of the table by the current _sortColumn.
   */
  @Override
  public void sort() {
    // The sort column is fetched from getSortColumn when generate has not already set one.
    if (_sortColumn == null) {
      _sortColumn = getSortColumn();
    }

    // Nothing is sorted until columns, a sort column and rows all exist, for example before
    // generate has run.
    if (_columns != null && _sortColumn != null && _rows != null) {
      int index = getColumnIndex( _sortColumn );
      TableComparator c = new TableComparator( index, _descendingSort );
      Arrays.sort( _rows, c );
    }
  }
  
  //--------------------------------------------------------------------------
  //
  // Inner Comparator Class
  //
  //--------------------------------------------------------------------------

  private class TableComparator implements Comparator
  {
    /**
     * Position in each row's data of the column being compared.
     */
    public int _index;
    public boolean _descending;

    public TableComparator( int index, boolean descending )
    { _index = index;
      _descending = descending;
    }

    public int compare( Object o1, Object o2 )
    {
      int cmp = 0;
      Object cell1, cell2;

      cell1 = ( (Table.Row) o1 )._rowData[ _index ];
      cell2 = ( (Table.Row) o2 )._rowData[ _index ];
      String key1 = ( (cell1 == null) ? null : cell1.toString() );
      String key2 = ( (cell2 == null) ? null : cell2.toString() );

      int primaryKey1 = 0;
      int primaryKey2 = 0;
      
      // cells carrying a primary key are ordered by it before their text
      if ( (cell1 != null) && (cell1 instanceof Table.Cell) )
      {
        primaryKey1 = ((Table.Cell)cell1).getPrimaryKey();
      }
      if ( (cell2 != null) && (cell2 instanceof Table.Cell) )
      {
        primaryKey2 = ((Table.Cell)cell2).getPrimaryKey();
      }
      // Primary keys take precedence over text. For example, keys 1 and 2 place the row with key 1
      // first whatever their names; values that are not cells count as key 0.
      if (primaryKey1 != primaryKey2)
      {
        cmp = primaryKey1 - primaryKey2;
      }
      else if (key1 != null && key2 != null) {
        // The comparison ignores case, so "alice" and "Alice" tie and fall through to the next
        // column when one exists.
        cmp = key1.compareToIgnoreCase( key2 );

        if ( cmp == 0 && _index < ( (Table.Row) o1 )._rowData.length-1 )
        {
          cell1 = ( (Table.Row) o1 )._rowData[ _index+1 ];
          cell2 = ( (Table.Row) o2 )._rowData[ _index+1 ];
          key1 = ( (cell1 == null) ? null : cell1.toString() );
          key2 = ( (cell2 == null) ? null : cell2.toString() );

          // In the tie-breaker, a null cell sorts before a non-null one.
          if ( key1 != null )
          {
            if ( key2 != null )
              cmp = key1.compareToIgnoreCase( key2 );
            else
              cmp = 1;
          }
          else
          {
            if ( key2 == null )
              cmp = 0;
            else
              cmp = -1;
          }
        }
      }
      else if ( key1 == null && key2 == null )
        cmp = 0;
      else if ( key1 == null )
        cmp = -1;
      else
        cmp = 1;

      // Descending order flips the result to -1 or 1 and keeps ties at 0.
      if ( _descending )
      {
        if ( cmp > 0 )
          cmp = -1;
        else
        if ( cmp < 0 )
          cmp = 1;
      }

      return ( cmp );
    }

    @Override
    public boolean equals( Object obj )
    {
      boolean eq = false;

      if ( obj instanceof TableComparator )
      { TableComparator tc = (TableComparator)obj;
        // Two comparators are equal when they compare the same column in the same direction.
        eq = ( _index == tc._index && _descending == tc._descending );
      }

      return ( eq );
    }
  }

}
