/*
 * Tracks which admin group a table is browsing and builds the contents shown for it.
 * getCurrentContainer takes the container id from the "id" request parameter and remembers it in
 * the HTTP session under a key built from the runtime class; without a parameter it falls back to
 * that remembered id. getContents then either lists the top-level admin groups as folders, when no
 * container is chosen, or returns the chosen container with, on request, an admin group listing.
 * HierContents carries the result back to the caller.
 */
package com.garrefen.ui;

import com.garrefen.object.AdminGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;

public abstract class HierarchicalCapabilityTable extends Table {
    // Id string for id command.
    public static final String code_id = "$Id: HierarchicalCapabilityTable.java,v 1.5 2008/11/05 21:56:58 devuser Exp $";

    private static final String FAKE_ROOT_NAME = "__root__";

    public String getCurrentContainer( ServletRequest req, Session s, HttpSession httpsession ) throws GarrefenException {

      String id = req.getParameter( "id" );
  
      // "__root__", in any case, forgets the remembered container so that the root folder list is
      // shown.
      if ( id != null && id.equalsIgnoreCase( FAKE_ROOT_NAME ) ) {
        // The key is the class string plus a suffix. For example, subclass com.garrefen.ui.Foo
        // gives "class com.garrefen.ui.FooCurrentContainer".
        httpsession.removeAttribute( this.getClass().toString() + "CurrentContainer" );
        id = null;
      }
      // An empty "id" is not stored and falls through to the remembered value.
      if ( id != null && id.length() > 0 ) {
        httpsession.setAttribute( this.getClass().toString() + "CurrentContainer", id );
        return id;
      } 

      id = (String)httpsession.getAttribute( this.getClass().toString() + "CurrentContainer" );
    
      return id;
  
    }

    /**
     * Result of getContents: the chosen container, the folders beneath it and an optional listing
     * of capability objects.
     */
    public class HierContents {
        String _currentContainer; // currently selected folder
        List _subordinateContainers; // folders in folder (before or instead of objects)
        RepositoryResult _currentCapabilities;

        public HierContents( String currentContainer, List subordinateContainers, RepositoryResult currentCapabilities ) {
            _currentContainer = currentContainer;
            _subordinateContainers = subordinateContainers;
            _currentCapabilities = currentCapabilities;
        }

        public HierContents( String currentContainer, List subordinateContainers ) {
            _currentContainer = currentContainer;
            _subordinateContainers = subordinateContainers;
        }

        public List getSubordinateContainers() {
            return _subordinateContainers;
        }

        public void setCapabilityObjects( RepositoryResult currentCapabilities ) {
            _currentCapabilities = currentCapabilities;
        }

        public RepositoryResult getCapabilityObjects() {
            return _currentCapabilities;
        }

        /**
         * With no explicit container and exactly one folder, that folder becomes the current one;
         * for example, a single top-level admin group with id 7 gives "7". A non-AdminGroup entry
         * must be a String, or the cast fails.
         */
        public String getCurrentContainer() {
            if ( _currentContainer != null ) {
                return _currentContainer;
            } else if ( _subordinateContainers != null && _subordinateContainers.size() == 1 ) {
                Object only = _subordinateContainers.get( 0 );
                if ( only instanceof AdminGroup ) {
                    return String.valueOf( ((AdminGroup)only).getId() );
                }
                return (String)only;
            }
            return null;
        }
    }

    public HierContents getContents( ServletRequest req, Session s, boolean getCapabilities, HttpSession httpsession, String currentContainer )
                  throws GarrefenException {
        List folderList = null;
        boolean doContentsSearch = true;
        if ( currentContainer == null ) {
            RepositoryResult result = null;
            // Each visible group from the session is kept as a root folder only if no group in the
            // same list names it among its admin group refs.
            List agList = s.getObjects( Type.ADMIN_GROUP );
            // A null or empty list leaves folderList null, so the result has no folders.
            if ( agList != null && agList.size() > 0 ) {
                folderList = new ArrayList();
                for ( int i=0; i<agList.size(); i++ ) {
                    AdminGroup ag = (AdminGroup)agList.get( i );
                    if ( !ag.isHidden() ) {
                        boolean hasParent = false;
                        for ( int j=0; j<agList.size(); j++ ) {
                            AdminGroup agrp = (AdminGroup)agList.get( j );
                            ArrayList memberAdminGroupRefs = agrp.getAdminGroupRefs();
                            // A protected group counts as a child only of protected groups, while
                            // an unprotected group counts as a child of any group that refers to
                            // it; a protected group referenced only by unprotected groups stays at
                            // the root.
                            if ( ( ag.isProtected() && agrp.isProtected() ) || ( !ag.isProtected() ) ) {
                                if ( memberAdminGroupRefs != null && memberAdminGroupRefs.contains( new ObjectRef( Type.ADMIN_GROUP, ag.getId() ) ) ) {
                                    hasParent = true;
                                    break;
                                }
                            } 
                        }
                        if ( !hasParent ) {
                            folderList.add( ag );
                        }
                    }
                }
            }
            // The root view never fetches capability objects, even when getCapabilities is true.
            doContentsSearch = false;
        }
        if ( doContentsSearch ) {
            HierContents result = new HierContents( currentContainer, null );
            if ( getCapabilities ) {
                // The listing holds every admin group from the session, with no condition built
                // from currentContainer.
                result.setCapabilityObjects( s.listObjects( Type.ADMIN_GROUP ) );
            }
            return result;
        } else {
            return new HierContents( currentContainer, folderList, null );
        }
    }

     /**
      * The method retrieving list of objects filtered by a container.
      */
    public HierContents getContents( ServletRequest req, Session s, boolean getCapabilities, HttpSession httpsession )
                  throws GarrefenException {

      // Retrieve current container ID
      return getContents( req, s, getCapabilities, httpsession, getCurrentContainer( req, s, httpsession ) );
    }

}
