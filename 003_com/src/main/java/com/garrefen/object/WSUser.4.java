package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WSUser extends Principal {

  private static final Trace TRACE = TraceManager.getTrace("com.garrefen.object.WSUser");

  private transient WSAttributes _attributes = new WSAttributes();

  private transient ResourceInfo[] _resourceInfo; // transient to prevent serialization

  /**
   * When true, the accountId attribute is left out of the attributes
   * returned by getWSAttributes().
   */
  private boolean _nullAccountId;

  /**
   * Use this method to add attributes to the user.  The accountId and
   * name attributes are not stored in the attribute map; they set the
   * name of the user instead.
   * @return the attribute that was replaced, or null
   * @param attr new attribute
   */
  public WSAttribute setWSAttribute(WSAttribute attr) {
    WSAttribute old = null;

    String attname = attr.getName();
    // A null attribute name throws here. accountId and name never enter the attribute map; they
    // only set the user name, so this branch returns null even when a name was already set.
    if (attname.equals("accountId") || Attribute.NAME.equals(attname)) {
      String value = (String)attr.getValueAsString();
      setName(value);

      // Only an explicit accountId turns _nullAccountId off. Setting name leaves the flag alone,
      // so getWSAttributes() may still drop accountId.
      if (attname.equals("accountId"))
        _nullAccountId = false;
    } else {
      old = _attributes.put(attr);
    }
    return old;
  }

  /**
   * convenience method
   * Attributes can be sent in as single values or an ArrayList of values
   * @return boolean returns true if the attribute was put successfully
   * @param attrId the attribute name
   * @param value the attribute value
   */
  public boolean setWSAttribute(String attrId, Object value)
  throws GarrefenException
  {
    WSAttribute attr = null;
    Syntax      syntax = null;

    // A null value or null attrId builds no attribute, and the method returns false.
    if ( (value != null) && (attrId != null) ) {
      // Only an ArrayList is treated as multi-valued. Any other collection goes to the
      // single-value branch and needs a known syntax of its own.
      if (value instanceof ArrayList) {
        ArrayList al = (ArrayList)value;
        if (al != null) {
          AttributeValues attrvals = new AttributeValues();
          for (int j = 0; j < al.size(); j++) {
            Object obj = al.get(j);
            // Null elements are skipped. An element with unknown syntax is stored as STRING
            // instead of failing, unlike a single value.
            if (obj != null) {
              syntax = Syntax.getSyntaxOfObject(obj);
              if (syntax == null) {
                syntax = Syntax.STRING;
              }
              attrvals.add(syntax, obj);
            }
          }
          // The attribute takes the syntax of the last non-null element. An empty list, or one
          // holding only nulls, gives a STRING attribute with no values.
          attr = new WSAttribute(attrvals, attrId, (syntax == null ? Syntax.STRING : syntax));
        }
      } else {
        syntax = Syntax.getSyntaxOfObject(value);
        if (syntax == null) {
          StringBuffer sb = new StringBuffer();
          sb.append("Attempting to set unknown attribute syntax (");
          sb.append(value.getClass().getName());
          sb.append(") on user in WSUser setAttribute().");
          throw new GarrefenException(sb.toString());
        }
        // An empty string is stored as a null value rather than as "".
        attr = new WSAttribute(attrId, (value.equals("") ? null : value), syntax);
      }
    }

    boolean rc = true;
    if (attr != null) {
      // This goes through setWSAttribute(WSAttribute), so accountId and name still set the user
      // name and are not stored.
      putAttribute(attr);
    } else {
      rc = false;
    }
    return rc;
  }

  public WSAttribute putAttribute(WSAttribute attr) {
    return setWSAttribute(attr);
  }

  public WSAttributes getWSAttributes() {
    WSAttributes atts = null;
    // In this mode the caller gets a copy. Changing it does not change the user.
    if (_nullAccountId)     {
        // return a copy of the map without the accountId attribute
        if (_attributes != null) {
            // When _attributes is null this branch returns null.
            atts = new WSAttributes(_attributes.getAll());
            atts.remove("accountId");
        }
    } else {
        // keep the accountId attribute in step with the user name
        WSAttribute attr = new WSAttribute("accountId", getName(), "string");
        // This writes into the live map, which is then returned. Callers that change the result
        // change this user's attributes.
        _attributes.put(attr);
        atts = _attributes;
    }
    return atts;
  }

  public void setWSAttributes(WSAttributes attrs) {
    /** Create a copy so the one passed in is not modified */
    WSAttributes copyAttrs = new WSAttributes(attrs.getAll());

    /** Remove this one since it must always remain tied to the accountId */
    WSAttribute attr = copyAttrs.remove("accountId");
    if (attr != null) {
        // The name attribute is not stripped here the way accountId is, so it stays in the stored
        // copy.
        setName(attr.getValueAsString());
    }
    // The passed-in map is never kept, and later changes to it do not reach this user.
    _attributes = copyAttrs;
  }

  public void clearWSAttributes() {
    // The user name is unaffected, so getWSAttributes() still yields accountId afterwards unless
    // _nullAccountId is set.
    _attributes = new WSAttributes();
  }

  public WSAttribute removeAttribute(String attrId) {
    return _attributes.remove(attrId);
  }

  /**
   * Normalizes the resource info objects and sets the template instance ids
   * before serialization.
   */
  @Override
  public void prepareForSerialization() throws GarrefenException {
        
      final String METHOD = "prepareForSerialization";
      TRACE.entry1(METHOD);
      TRACE.variable3(METHOD, "_cache", _cache);
        
      // Normalization runs first so that instance ids are set on the resource infos left after
      // cleanup.
      if (_cache != null) {
          /* Attempt to clean up any duplicate/incomplete resource info objects */
          normalizeResourceInfos();

          // Set the instance Id from templates
          setResourceInfoInstances();
      } else {
          // Without a cache nothing is normalized. At trace level 3 a stack trace is logged to
          // show who asked for serialization.
          if (TRACE.level3(METHOD))
              TRACE.info3(METHOD, Util.stackToString(new Throwable()));
      }
        
      TRACE.exit1(METHOD);
  }


    /**
     * Create an attribute that represents a summary of the provisioning level of
     * this user.
     * @see Attribute#SUMMARY_PROVISIONING_LEVEL
     */
    private WSAttribute getSummaryProvisioningLevel() {
        // 0 is only a working value; the attribute always ends up "1" or "2".
        int level = 0;   // 1=Partially provisioned, 2=Fully provisioned

        // If there are no resource info objects
        if ((_resourceInfo == null) || (_resourceInfo.length <= 0)) {
            // A user with no resource infos counts as fully provisioned.
            level = 2;

        } else {
            // Look for a resource that has not been fully provisioned
            for (int j = 0; j < _resourceInfo.length; j++) {
                ResourceInfo info = _resourceInfo[j];
                // A resource counts as not fully provisioned if its account is not created, or if
                // a password or attribute changes are still pending. For example, three infos
                // where only the second has a pending password give "1".
                if (!info.isAccountCreated() || (info.getPassword() != null ||
                                                 info.getResourceAttributeChanges() != null)) {
                    level = 1;
                    break;
                }
            }

            // If an unprovisioned resource was not found, then we are fully provisioned
            if (level == 0) {
                level = 2;
            }
        }

        return new WSAttribute(Attribute.SUMMARY_PROVISIONING_LEVEL.toString(),
                               Integer.toString(level).intern());
    }

    /**
     * Set the instance Id for resources that were provisioned through a template
     */

    private void setResourceInfoInstances() throws GarrefenException {

        ResourceInfo[] resInfos = getResourceInfo();
        if (resInfos != null) {
            for (int i = 0; i < resInfos.length; i++) {
                ResourceInfo resInfo = resInfos[i];
                if (resInfo != null) {
                    Map params = resInfo.getTemplateParameters();
                    // Only infos from a template that have no instance id yet are filled, so an
                    // existing id is never overwritten.
                    if (params != null && resInfo.getInstanceId() == null) {
                        Resource template = resInfo.getResource();
                        // The template id and the instance identifier are joined with no
                        // separator.
                        String instance = template.getId() +
                            template.getInstanceIdentifier(params);
                        resInfo.setInstanceId(instance);
                    }
                }
            }
        }
    }

    /**
     * Add the given account ID and resource ID pair to the given list of resource accounts.
     * The pair is converted to an account name with Account.getName() before checking
     * and adding to the final list.
     */
    private void addResAcctIdAttrValue(String resAcctId, String resoId, WSAttribute resourceAcctIds) {
        String value = null;

        // Both ids must be non-empty, or nothing is added.
        if (Util.length(resAcctId) > 0 && Util.length(resoId) > 0) {
            value = Account.getName(resoId, resAcctId);
        }

        // The duplicate check ignores case, so "ABC" is not added next to "abc". The first
        // spelling seen is kept.
        if ((value != null) && !resourceAcctIds.containsIgnoreCase(value)) {
            resourceAcctIds.add(value);
        }
    }
    
  //-------------------------------------------------------------------------
  //
  // Queryable attributes
  //
  //-------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	@Override
    public List listQueryableAttributes() {
		final String METHOD = "listQueryableAttributes";
        TRACE.entry1(METHOD);

        // The superclass list is extended in place and returned.
        List qattrs = super.listQueryableAttributes();
        TRACE.variable3(METHOD, "superclass qattrs", qattrs);

		// Add common attributes for User
        addUniquely(qattrs, Attribute.RESOURCE_ACCOUNT_IDS);
        addUniquely(qattrs, Attribute.RESOURCE_ACCOUNT_GUIDS);
        addUniquely(qattrs, Attribute.USER_RESOURCES);
        addUniquely(qattrs, Attribute.USER_RESOURCE_ASSIGNMENTS);
        addUniquely(qattrs, Attribute.ASSIGNED_ROLES);
        addUniquely(qattrs, Attribute.RESOURCES_PENDING_MANUAL_CREATE);
        addUniquely(qattrs, Attribute.RESOURCES_PENDING_MANUAL_UPDATE);
        addUniquely(qattrs, Attribute.RESOURCES_PENDING_MANUAL_DELETE);
        addUniquely(qattrs, Attribute.RESOURCES_PENDING_MANUAL_ENABLE);
        addUniquely(qattrs, Attribute.RESOURCES_PENDING_MANUAL_DISABLE);

		// Add attributes from the User objectClass definition
        TRACE.info3(METHOD, "checking User ObjectClass...");
		List<IDMObjectClassAttribute> queryableAttrs = 
            IDMSchema.getQueryableAttributes(getPrimaryObjectClass());
		for (IDMObjectClassAttribute qAttrDef : queryableAttrs) {
			String attrName = qAttrDef.getName();

			// Convert the attribute name to a predefined Attribute or add the
			// name as we recieved it
			Attribute attr = Attribute.findAttribute(attrName);
			// Schema names that match a predefined Attribute are added as Attribute objects,
			// others as plain strings. The list therefore mixes both types, and contains() only
			// matches the same type.
			if (attr != null) {
				// Add the predefined attribute if not added already
                if (!qattrs.contains(attr)) {
                    TRACE.variable4(METHOD, "adding attr", attr);
                    addUniquely(qattrs, attr);
				}

				// Add the auxiliary attribute for missing manager if we 
				// found the IDMManager attribute
				if ((attr == Attribute.IDM_MANAGER) &&
						!qattrs.contains(Attribute.QUERY_MISSING_IDM_MANAGER)) {
                    TRACE.variable4(METHOD, "adding attr", Attribute.QUERY_MISSING_IDM_MANAGER);
					// Only QUERY_MISSING_IDM_MANAGER is checked. If it is already present,
					// IDM_MANAGER_NAME_NOT_FOUND is not added here either.
					addUniquely(qattrs, Attribute.QUERY_MISSING_IDM_MANAGER);
					addUniquely(qattrs, Attribute.IDM_MANAGER_NAME_NOT_FOUND);
				}
                
                // Add the auxiliary Lighthouse user disabled attribute if we
                // found the summary disabled attribute
                if ((attr == Attribute.SUMMARY_DISABLED) &&
                        !qattrs.contains(Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED)) {
                    TRACE.variable4(METHOD, "adding attr", Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED);
                    addUniquely(qattrs, Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED);
                }
                
                // Add the auxiliary Lighthouse user locked attribute if we
                // found the locked attribute
                if ((attr == Attribute.LOCKED) &&
                        !qattrs.contains(Attribute.SUMMARY_LIGHTHOUSE_USER_LOCKED)) {
                    TRACE.variable4(METHOD, "adding attr", Attribute.SUMMARY_LIGHTHOUSE_USER_LOCKED);
                    addUniquely(qattrs, Attribute.SUMMARY_LIGHTHOUSE_USER_LOCKED);
                }
			} else if (!qattrs.contains(attrName)) {
                TRACE.variable4(METHOD, "adding attrName", attrName);
				addUniquely(qattrs, attrName);
			}
		}

        TRACE.exit1(METHOD, qattrs);
        return qattrs;
	}


	@SuppressWarnings("unchecked")
	@Override
	public List listQueryableReferenceAttributes() {
        final String METHOD = "listQueryableReferenceAttributes";
		TRACE.entry1(METHOD);

        List qrefattrs = super.listQueryableReferenceAttributes();
		
        addUniquely(qrefattrs, Attribute.USER_RESOURCES);
        addUniquely(qrefattrs, Attribute.USER_RESOURCE_ASSIGNMENTS);
        addUniquely(qrefattrs, Attribute.RESOURCE_ACCOUNT_IDS);
        addUniquely(qrefattrs, Attribute.RESOURCE_ACCOUNT_GUIDS);
        addUniquely(qrefattrs, Attribute.RESOURCES_PENDING_MANUAL_CREATE);
        addUniquely(qrefattrs, Attribute.RESOURCES_PENDING_MANUAL_UPDATE);
        addUniquely(qrefattrs, Attribute.RESOURCES_PENDING_MANUAL_DELETE);
        addUniquely(qrefattrs, Attribute.RESOURCES_PENDING_MANUAL_ENABLE);
        addUniquely(qrefattrs, Attribute.RESOURCES_PENDING_MANUAL_DISABLE);
        addUniquely(qrefattrs, Attribute.ROLE);
        addUniquely(qrefattrs, Attribute.ASSIGNED_ROLES);
        addUniquely(qrefattrs, Attribute.IDM_MANAGER);

        TRACE.exit1(METHOD, qrefattrs);
		return qrefattrs;
	}

	
	//-------------------------------------------------------------------------
	//
	// Summary attributes
	//
	//-------------------------------------------------------------------------
	
	@SuppressWarnings("unchecked")
	@Override
    public List listSummaryAttributes() {
		final String METHOD = "listSummaryAttributes";
        TRACE.entry1(METHOD);

        List sattrs = super.listSummaryAttributes();
        TRACE.variable3(METHOD, "superclass sattrs", sattrs);

       	// Add attributes from the User objectClass definition
        TRACE.info3(METHOD, "checking User ObjectClass...");
        List<IDMObjectClassAttribute> summaryAttributes = 
            IDMSchema.getSummaryAttributes(getPrimaryObjectClass());
		for (IDMObjectClassAttribute sAttrDef : summaryAttributes) {
			String attrName = sAttrDef.getName();
			// Convert the attribute name to a predefined Attribute or add the
			// name as we recieved it
			Attribute attr = Attribute.findAttribute(attrName);
			// Same mapping as in listQueryableAttributes(): a predefined Attribute when one
			// matches, otherwise the raw name.
			if (attr != null) {
				// Add the predefined attribute if not added already
                if (!sattrs.contains(attr)) {
                    TRACE.variable4(METHOD, "adding attr", attr);
                    addUniquely(sattrs, attr);
				}
			} else if (!sattrs.contains(attrName)) {
                TRACE.variable4(METHOD, "adding attrName", attrName);
				addUniquely(sattrs, attrName);
			}
		}

        TRACE.exit1(METHOD, sattrs);
		return sattrs;
	}


    /**
     * Removes the memberObjectGroups attribute unless it is single valued, and
     * truncates summary resources, roles and assigned roles to the limit given
     * by UserUIConfig.
     * 
     * @see Principal#getSummaryAttributes()
     */
    @Override
    @SuppressWarnings("unchecked")
    public WSAttributes getSummaryAttributes() {
        final String METHOD = "getSummaryAttributes";
        TRACE.entry1(METHOD);

        WSAttributes result = super.getSummaryAttributes();
        TRACE.variable3(METHOD, "superclass result", result);

        // keep memberObjectGroups only when it holds exactly one value
        WSAttribute wsaMOG = (WSAttribute)result.get(Attribute.MEMBER_OBJECT_GROUPS);
        TRACE.variable4(METHOD, "wsaMOG", wsaMOG);
        // A missing attribute is left alone. Zero values or more than one value remove it.
        if ((wsaMOG != null) && (wsaMOG.size() != 1)) {
            result.remove(Attribute.MEMBER_OBJECT_GROUPS);
            TRACE.variable3(METHOD, "removed wsaMOG", wsaMOG);
        }

        // fix up summaryResources, roles, and assignedRoles by truncating them
        int maxValues = 3;
        try {
            UserUIConfig uiconf = UserUIConfig.getUIConfig();
            if (uiconf != null) {
                maxValues = uiconf.getSummaryAttributeResourceLimit();
            }
        } catch (GarrefenException ex) {
            TRACE.caught3(METHOD, ex);
        }
        TRACE.variable3(METHOD, "maxValues", maxValues);

        WSAttribute wsaSR = (WSAttribute)result.get(Attribute.SUMMARY_RESOURCES);
        if (wsaSR != null) {
            // truncate() returns how many values were dropped. For example, five values with a
            // limit of 3 keep three and report 2.
            int numRemoved = wsaSR.truncate(maxValues);
            if (TRACE.level3(METHOD)) {
                TRACE.info(METHOD,
                    "Truncation removed {0} values from {1}", new Integer(numRemoved), wsaSR);
            }
        }
        WSAttribute wsaR  = (WSAttribute)result.get(Attribute.ROLE);
        if (wsaR != null) {
            int numRemoved = wsaR.truncate(maxValues);
            if (TRACE.level3(METHOD)) {
                TRACE.info(METHOD,
                    "Truncation removed {0} values from {1}", new Integer(numRemoved), wsaR);
            }
        }
        WSAttribute wsaAR = (WSAttribute)result.get(Attribute.ASSIGNED_ROLES);
        if (wsaAR != null) {
            int numRemoved = wsaAR.truncate(maxValues);
            if (TRACE.level3(METHOD)) {
                TRACE.info(METHOD,
                    "Truncation removed {0} values from {1}", new Integer(numRemoved), wsaAR);
            }
        }

        TRACE.exit1(METHOD, result);
        return result;
    }
}
