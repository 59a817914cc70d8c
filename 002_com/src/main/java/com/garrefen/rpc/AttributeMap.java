/*
 * Builds, for one form, lookups from each field's external name to the first view path its
 * derivation expression references, and from that name to a summary attribute name and back. The
 * constructor walks the form items once through setForm, which uses getFirstReference to find the
 * path and findSummaryAttributeName to derive the summary name. After that, the getters only read
 * the resulting maps. getMap keeps one instance per form name in a static cache that all callers
 * share, guarded by the class lock. dumpFile writes the maps out as XML.
 */
package com.garrefen.rpc;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExReference;
import com.garrefen.object.Form;
import com.garrefen.object.FormItem;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//
// Maps the external field names of a form to the view paths their
// derivation expressions reference, and to summary attribute names.
//
public class AttributeMap
{
    public static final String code_id = "$Id: AttributeMap.java,v 1.4 2008/11/05 21:56:53 devuser Exp $";

    //
    // If a form name is specified then this map is cached
    //
    static Map _maps;

	//
	// assumes external-to-internal mapping and internal-to-external mapping
	//
    Map _etoi;
    Map _itoe;
    /**
     * _etos and _stoe are filled together, so a summary name maps back to the last processed field
     * that produced it.
     */
    Map _etos;
    Map _stoe;
    
    /**
     * Prefixes are matched against the whole text before the last dot. For example,
     * "accounts[Lighthouse].x" qualifies, while "garrefen.a.b" does not, because its prefix is
     * "garrefen.a".
     */
    private static final Set _allowedPrefixesSet;
    
    static {
    	_allowedPrefixesSet = new HashSet();
    	_allowedPrefixesSet.add("global");
    	_allowedPrefixesSet.add("garrefen");
    	_allowedPrefixesSet.add("password");
    	_allowedPrefixesSet.add("accounts[Lighthouse]");
    }

    public AttributeMap(Form form) {
        setForm(form);
    }
    
    private void setForm(Form form) {
        _etoi = new HashMap();
        _itoe = new HashMap();
        _etos = new HashMap();
        _stoe = new HashMap();

        if(form != null) {
            List items = form.getItems();
            // Items that are not fields, and fields without a derivation expression, add nothing.
            // A later field with the same name replaces an earlier field's entries.
            for(int i = 0; i < items.size(); i++) {

                FormItem item = (FormItem)items.get(i);
                if(item instanceof Form.Field){
                    Form.Field f = (Form.Field)item;

                    ExNode exp = f.getDerivationExpression();
                    if(exp != null) {
	    				String external = f.getName();
		    			// A field whose expression references nothing gets no entries at all, not
		    			// even a summary name.
		    			String internal =  getFirstReference(exp);
		    			
		    			if(internal != null) {
		    				_etoi.put(external, internal);

		                    String sumname = findSummaryAttributeName(internal);
		                    if(sumname != null) {
		                        
		                        // the summary attribute for "accountId" is "name"
		                        if (sumname.equals("accountId")) {
		                            sumname = "name";
		                        }
		                        
		                        _etos.put(external,sumname);
		                        _stoe.put(sumname,external);
		                    }
		    			}
                    }
                }
            }
        }        
    }
    
    /**
     * Searches depth-first, visiting children in order, and returns the first reference name
     * found. A node that is not a reference and has no children yields null.
     */
    private String getFirstReference(ExNode node) {
    	
    	String name = null;

    	if(node instanceof ExReference) {
    		name = ((ExReference)node).getName();
    	}
    	else {
	    	ExNode[] children = node.getChildren();
	    	if(children != null) {
	    		for(int i = 0; i < children.length; i++) {
	    			name = getFirstReference(children[i]);
	    			if(name != null)
	    				return name;
	    		}
	    		return name;
	    	}
    	}
    	
    	return name;
    }

    //
    // exclude attributes in prefixes not allowed
    // from being populated in the summary attributes
    //
    private String findSummaryAttributeName(String path) { 
        String summaryAttributeName = null;
        
        if (path != null) {
	        // For example, "garrefen.email" gives "email", "fullname" gives "fullname", "other.x"
	        // gives null, and "garrefen." gives null. A leading dot (index 0) is kept whole: ".x"
	        // gives ".x".
	        int dot = path.lastIndexOf(".");
			// Only a path that both has a prefix and has that prefix in the allowed set keeps its
			// last segment. A path with an allowed prefix but nothing after the dot gets no
			// summary name.
			if (dot > 0) {
			  String prefix = path.substring(0, dot);
			  if (_allowedPrefixesSet.contains(prefix)) {
				int next = dot + 1;
				if (next < path.length()) {
					summaryAttributeName = path.substring(next);
				}
	          }
	        }
	        else {
		      summaryAttributeName = path;
	        }
        }
		return summaryAttributeName;
    }

    public String getViewPath(String external) {
        return (String)_etoi.get(external);
    }
    
    
    public String getSummaryAttribute(String external) {
        return (String)_etos.get(external);        
    }
    
    public String getExternalName(String summaryName) {
        return (String)_stoe.get(summaryName);        
    }

    
    /**
     * Returns null when formName is null, or when nothing is cached under that name and form is
     * null. A cached map is returned as it is, even if a different form is passed. Otherwise a new
     * map is built from form and stored under formName.
     */
    public static AttributeMap getMap(String formName, Form form)
    throws GarrefenException {
        AttributeMap map = null;

        if (formName != null) {

            // Reads the cache under the same class lock that the static synchronized cacheMap
            // holds, because cacheMap creates _maps lazily.
            synchronized (AttributeMap.class) {
                if(_maps != null) {
                    map = (AttributeMap)_maps.get(formName);
                }
            }

            if((map == null) && (form != null)) {
                map = new AttributeMap(form);
                cacheMap(formName, map);
            }
        }
        
        return map;
    }
    
    private static synchronized void cacheMap(String formName, AttributeMap map)
    {
        if(_maps == null)
            _maps = new HashMap();
        
        _maps.put(formName,map);
    }

    
    /**
     * Writes all four maps in order inside one AttributeMap element. Any error while writing is
     * printed to standard output and not thrown.
     */
    public void dumpFile(String filename) {
        
        StringBuffer b = new StringBuffer();        
        
        b.append("<AttributeMap>\n");
        
        b.append("  <ExternalToInternal>\n");
        XmlObjectFactory.toXml(b, 4, _etoi);
        b.append("  </ExternalToInternal>\n");
        
        b.append("  <InternalToExternal>\n");
        XmlObjectFactory.toXml(b, 4, _itoe);
        b.append("  </InternalToExternal>\n");

        b.append("  <ExternalToSummary>\n");
        XmlObjectFactory.toXml(b, 4, _etos);
        b.append("  </ExternalToSummary>\n");

        b.append("  <SummaryToExternal>\n");
        XmlObjectFactory.toXml(b, 4, _stoe);
        b.append("  </SummaryToExternal>\n");

        b.append("</AttributeMap>\n");
        
        try {
            Util.writeFile(filename,b.toString());
        }
        catch(Exception e) {
            System.out.println(e.toString());
        }
    }
}
