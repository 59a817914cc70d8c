/*
 * Chooses which resource-object viewer a shared edit form renders and turns an operation result
 * into request attributes. createViewSource reads resource and object identifiers from request
 * parameters. When a vis parameter is present, it fills in missing values from the organization
 * named by orgId, that organization's resource and the container of the parent organization. The
 * values are URL-encoded into a viewer id whose shape depends on the action. processResult stores
 * the result as XML and, when save errors were flagged, joins the message texts into an error
 * attribute before returning the next URL.
 */
package com.garrefen.ui.web.resources;

import com.garrefen.object.ObjectGroup;
import com.garrefen.object.Resource;
import com.garrefen.object.ResultItem;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.Util;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This is a generic form for adding / editing / renaming any resource object,
 * including Organizations, containers and users.  Unlike other Forms, in this 
 * case one Form is shared by multiple Views / Viewers depending on the type 
 * of resource object being edited.  Consequently the viewSource cannot be
 * specified in the config for this class when it is declared.  We need the
 * ability to substitute the correct name for the viewer at run time.
 * 
 * The ResourceObjectViewer that we display depends on the type of Object
 * being edited.  Since the only info we have about the objectis what is
 * encoded in the url, we can build the id of the required viewer here.
 *
 */

public class ResourceObjectForm extends GenericEditForm
{

    public static final String code_id = "$Id: ResourceObjectForm.java,v 1.5 2008/11/05 21:57:44 dev1 Exp $";

    public ResourceObjectForm()
    {
        super();
    }

    /**
     * Overridden because we need to construct a viewId based on the resource type,
     * resource name, resource id, object type, object name and object ID.
     */
    public ViewSource createViewSource()
    {
        // The view source is bound to the current request state, so the options and session
        // attribute set below travel with it.
        RequestState rs = getRequestState();
        
        GenericViewSource vs = new GenericViewSource( rs );

        // Each of these parameters may be null. They are used as read unless the vis branch below
        // replaces them.
        String action = RequestState.getParameter(rs.getRequest(), "action");
        String resType = RequestState.getParameter(rs.getRequest(), "resType");
        
        String resName = RequestState.getParameter(rs.getRequest(), "resName");

        String resId = RequestState.getParameter(rs.getRequest(), "resId");
        String objType = RequestState.getParameter(rs.getRequest(), "objType");
        String objName = RequestState.getParameter(rs.getRequest(), "objName");
        String objId = RequestState.getParameter(rs.getRequest(), "objId");
        
        /* With the vis parameter, reconstruct the missing info from the organization */
        String visRequest = RequestState.getParameter(rs.getRequest(), "vis");
        // Only the vis branch fills this. Otherwise update, rename and saveas fall back to the
        // parentObjId request parameter.
        String parentObjId = null;
        
        if (visRequest != null)     
        {
            String orgId = RequestState.getParameter(rs.getRequest(), "orgId");

            Session sess = rs.getGarrefenSession();
            ObjectGroup org = null;

            // Lookup failures are printed and swallowed, which leaves org null and keeps the
            // request-supplied values.
            if (orgId != null)
                try {
                    org = (ObjectGroup) sess.getObjectIfExists(Type.OBJECT_GROUP, orgId) ;
                } catch (WSAuthorizationException e) {
                    e.printStackTrace();
                } catch (GarrefenException e) {
                    e.printStackTrace();
                }
            if (org != null)
            {        
                ObjectGroup.ResourceContainerInfo rci = org.getResourceContainerInfo();
                // Request values win for objName, objId and objType. resName, by contrast, is
                // always replaced by the container's resource name, even when that is null.
                if (objName == null)
                    objName = org.getDisplayableName();
                resName = rci.getResourceName();
                if (objId == null)
                    objId = rci.getContainerId();
                if (objType == null)    
                    objType = rci.getContainerType();
                // The resource can be fetched only by name; it then supplies the type string and
                // id used in the viewer id.
                if (resName != null)
                {                 
                    Resource r = null;
                    try {
                        r = (Resource) sess.getObjectIfExists(Type.RESOURCE, resName);
                    } catch (WSAuthorizationException e) {
                        e.printStackTrace();
                    } catch (GarrefenException e) {
                        e.printStackTrace();
                    }
                    if (r != null)
                    {
                        resType = r.getTypeString();
                        resId = r.getId();
                        
                        // Maps the container's object class to this resource's object type name. A
                        // null answer keeps the objType found so far.
                        String oType = r.getObjectTypeWhereObjectClassIs(objType);
                        if (oType != null)
                            objType = oType;
                    }                  
                }
            }
            
            // The parent organization contributes only its container id, which later becomes the
            // trailing segment of update and rename view ids.
            String parent = RequestState.getParameter(rs.getRequest(), "parent");
            if (parent != null)
            {
                ObjectGroup parentOrg = null;            
                try {
                    parentOrg = (ObjectGroup) sess.getObjectIfExists(Type.OBJECT_GROUP, parent) ;
                } catch (WSAuthorizationException e) {                        
                    e.printStackTrace();
                } catch (GarrefenException e) {                        
                    e.printStackTrace();
                }
                if (parentOrg != null)
                {        
                    ObjectGroup.ResourceContainerInfo rci = parentOrg.getResourceContainerInfo();
                    parentObjId = rci.getContainerId();
                }
            }
        }

        // The base id has the form
        // ResourceObjectViewer:resType&resName&resId&objType&objName&objId, each value passed
        // through Util.URLEncode.
        String id = "ResourceObjectViewer:" 
        + Util.URLEncode(resType) + "&"
        + Util.URLEncode(resName) + "&"
        + Util.URLEncode(resId) + "&"
        + Util.URLEncode(objType) + "&"
        + Util.URLEncode(objName)  + "&"
        + Util.URLEncode(objId);

        
        // Actions compare case-insensitively. A null or unknown action matches no branch, but it
        // still gets the session attribute and the options set after the chain.
        if ("create".equalsIgnoreCase(action))
        {   
            // Create uses the fixed viewer id with no per-object suffix. The identifiers go in as
            // options, and the current objId is handed over as parentObjectId.
            vs.setViewId("ResourceObjectViewer");            
            
            vs.setOption("resourceType", resType);            
            vs.setOption("resourceName", resName);
            vs.setOption("resourceId", resId );
            vs.setOption("objectType", objType );
            vs.setOption("parentObjectId", objId );
            
            /* Pass any saved resource ids on to the viewer */            
            String resIds = rs.getAttribute("savedResourceIds");            
            // savedResourceIds is comma-separated, so "a,b" becomes [a, b]. StringTokenizer drops
            // empty tokens, so "a,,b" also yields [a, b].
            if (resIds != null)
            {
                List resNames = new ArrayList();
                StringTokenizer tok = new StringTokenizer(resIds, ",");
                while (tok.hasMoreTokens())
                {
                    resNames.add( tok.nextToken() );
                }
                vs.setOption("resourceNames", resNames);
            }            
        } 
        
        else
        if ("update".equalsIgnoreCase(action))
        {
            // Update ids are the base id plus the parent container id, taken from vis resolution
            // or from the request.
            if (parentObjId == null) 
                parentObjId = RequestState.getParameter(rs.getRequest(), "parentObjId");
            vs.setViewId(id + "&" + Util.URLEncode(parentObjId) );
        } 
        
        else
        if ("delete".equalsIgnoreCase(action))
        {                                   
            // Delete reuses the base id unchanged.
            vs.setViewId(id);
        } 
        
        else
        if ("rename".equalsIgnoreCase(action) || "saveas".equalsIgnoreCase(action))
        {                          
            String newName = RequestState.getParameter(rs.getRequest(), "newName");

            if (parentObjId == null)
                parentObjId = RequestState.getParameter(rs.getRequest(), "parentObjId");

            /* Keep the naming attribute prefix of the old id for the new id */
            String namingAttr = "";
            // Keeps the text in front of the old name as the naming prefix. For example, objId
            // "cn=eng,ou=org" with objName "eng" gives nameIdx 3 and namingAttr "cn=". With
            // newName "ops" and parentObjId "ou=org", newId becomes "cn=ops,ou=org". If the name
            // is not found or objId is null, newId is just newName plus the suffix.
            int nameIdx = (objId == null) ? -1 : objId.indexOf(objName);
            if (nameIdx >= 0)
                namingAttr = objId.substring(0, nameIdx);
            String newId = null;           
            String objSuffix = null;
            
            if (parentObjId == null)
                objSuffix = "";
            else
                objSuffix = ","+parentObjId;
            
            if ("".equals(namingAttr))
                newId = newName + objSuffix;
            else
                newId = namingAttr + newName + objSuffix;                        
            
            vs.setOption("newName", newName);
            vs.setOption("newId", newId);
 
            vs.setViewId(id + "&" + Util.URLEncode(parentObjId));
            vs.setViewId(id + "&" + Util.URLEncode(newName));
        }
        
        // Set for every action, create included.
        vs.setSessionAttribute("ResourceObjectViewer");
        
        // objectType is written for every action. For create it repeats the value set in that
        // branch.
        vs.setOption("action", action);
        vs.setOption("objectType", objType);
        
        return vs;
    }
    

    @Override
    public String processResult( GarrefenResult result )
        throws GarrefenException
    {    	
    	RequestState req = getRequestState();    	
    	// A null result clears any result left from an earlier request, so the page shows no stale
    	// output.
    	if ( result == null ) {
    		req.removeAttribute( "GarrefenResult");
    	} else {
    		ResultItem rItem = null;
    		req.setAttribute("GarrefenResult", result.toXml());
    		
    		// Error texts are gathered only when the result holds a saveErrorForList item.
    		// Otherwise only the XML attribute is set.
    		rItem = result.getResultByName("saveErrorForList");
    		if ( rItem != null ) {
    			StringBuffer errormsgs = null;
    			
    			// The localized ProvisionStatus text, when present, starts the message.
    			rItem = result.getResultByName("ProvisionStatus");
    			if ( rItem != null ) {
    				errormsgs = new StringBuffer();
    				errormsgs.append(rItem.getMessageText( req.getLocale()));
    			}
    			
    			List resultList = new ArrayList();
    			// getErrors fills the list, and each entry is cast to String below.
    			result.getErrors( resultList );	    			
    			if ( resultList.size() > 0 ) {
    				Iterator iter = resultList.iterator();
    				while ( iter.hasNext() ) {
    					String err = (String)iter.next();
    					// Messages are joined with newlines. Status "Done" with errors e1 and e2
    					// gives "Done\ne1\ne2"; without a status the result is "e1\ne2".
    					if ( errormsgs == null ) {
    						errormsgs = new StringBuffer();
    						errormsgs.append(err);
    					} else {	            				
    						errormsgs.append("\n" + err);
    					}
    				}
    			}	            	            
    			// An empty buffer, such as an empty status text with no errors, sets no error
    			// attribute.
    			if ( errormsgs != null && errormsgs.length() > 0 ) {
    				req.setAttribute("error", errormsgs.toString());
    			}
    		}	        	    			        
    	}
    	
    	// The next URL is returned whatever the result held, including after errors.
    	return getNextURL();
    }

}
