/*
 * Offers the same folder browsing for resources: the folders are resource type names, and a
 * folder's contents are the resources of that type. getCurrentContainer remembers the chosen type
 * name in the HTTP session under a key built from the runtime class. getContents returns either
 * the list of type names, when nothing is chosen, or the chosen name together with, on request,
 * the resources whose type string equals it.
 */
package com.garrefen.ui;

import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import java.util.Comparator;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;

public abstract class HierarchicalResourceTable extends Table {
    // Id string for id command.
    public static final String code_id = "$Id: HierarchicalResourceTable.java,v 1.6 2008/11/05 21:56:58 devuser Exp $";

    private static final String FAKE_ROOT_NAME = "__root__";

    public String getCurrentContainer( ServletRequest req, Session s, HttpSession httpsession ) throws GarrefenException {

      String id = req.getParameter( "id" );
  
      if ( id != null && id.equalsIgnoreCase( FAKE_ROOT_NAME ) ) {
        // The key depends on the runtime subclass, so tables of different classes keep separate
        // containers in one HTTP session.
        httpsession.removeAttribute( this.getClass().toString() + "CurrentContainer" );
        id = null;
      }
      // Unlike the length check in the capability table, an empty "id" is stored and returned
      // here, and it later yields a condition matching an empty type string.
      if ( id != null ) {
        httpsession.setAttribute( this.getClass().toString() + "CurrentContainer", id );
        return id;
      } 

      id = (String)httpsession.getAttribute( this.getClass().toString() + "CurrentContainer" );
    
      return id;
  
    }

    public class HierContents {
        String _currentContainer; // currently selected folder
        List _subordinateContainers; // folders in folder (before or instead of objects)
        RepositoryResult _currentResources;

        public HierContents( String currentContainer, List subordinateContainers, RepositoryResult currentResources ) {
            _currentContainer = currentContainer;
            _subordinateContainers = subordinateContainers;
            _currentResources = currentResources;
        }

        public HierContents( String currentContainer, List subordinateContainers ) {
            _currentContainer = currentContainer;
            _subordinateContainers = subordinateContainers;
        }

        public List getSubordinateContainers() {
            return _subordinateContainers;
        }

        public void setResourceObjects( RepositoryResult currentResources ) {
            _currentResources = currentResources;
        }

        public RepositoryResult getResourceObjects() {
            return _currentResources;
        }

        public String getCurrentContainer() {
            if ( _currentContainer != null ) {
                return _currentContainer;
            } else if ( _subordinateContainers != null && _subordinateContainers.size() == 1 ) {
                // With no explicit choice and a single resource type name, that name becomes the
                // current container; the entry must be a String.
                return (String)_subordinateContainers.get( 0 );
            }
            return null;
        }
    }

    public HierContents getContents( ServletRequest req, Session s, boolean getResources, HttpSession httpsession, String currentContainer )
                  throws GarrefenException {
        List folderList = null;
        boolean doContentsSearch = true;
        if ( currentContainer == null ) {
            // At the root the resource type names become the folder list, and no resources are
            // fetched even when getResources is true.
            folderList = s.getResourceTypeNames();
            doContentsSearch = false;
        }
        if ( doContentsSearch ) {
          AttributeCondition ac[] = new AttributeCondition[1];
          // Selects resources whose type string equals the container name under the EQUALS
          // operator.
          ac[0] = new AttributeCondition( Attribute.TYPE_STRING, AttributeCondition.Operator.EQUALS, currentContainer );

          HierContents result = new HierContents( currentContainer, null );
          if ( getResources ) {
              result.setResourceObjects( s.listObjects( Type.RESOURCE, ac ) );
          }
          return result;
        } else {
            return new HierContents( currentContainer, folderList, null );
        }
    }

     /**
      * The method retrieving list of objects filtered by a container.
      */
    public HierContents getContents( ServletRequest req, Session s, boolean getResources, HttpSession httpsession )
                  throws GarrefenException {

      // Retrieve current container ID
      return getContents( req, s, getResources, httpsession, getCurrentContainer( req, s, httpsession ) );
    }

    /**
     * Orders ObjectGroup entries by name, ignoring case; both arguments must be ObjectGroup
     * instances with non-null names.
     */
    private class ObjectGroupComparator implements Comparator {
        public ObjectGroupComparator() {
        }

        public int compare( Object o1, Object o2 ) {
            int cmp = 0;
            return ((ObjectGroup)o1).getName().compareToIgnoreCase( ((ObjectGroup)o2).getName() );
        }
    }

}
