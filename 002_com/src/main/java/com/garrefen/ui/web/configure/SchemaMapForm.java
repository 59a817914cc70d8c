/*
 * Builds the edit page for one resource's schema map and saves what the user posts back. Each row
 * pairs one of the resource's account attribute types with a resource-side name, a syntax, and
 * required and audit flags. generate draws one row per attribute type, sorted, and offers names
 * merged from the system-wide definitions and the resource's own types. On Save, process locks the
 * resource, runs checkFormMapData to rebuild its attribute types from the posted fields, and
 * checks it in; if the data is rejected, it unlocks the resource and shows the error. The field
 * names, a row prefix "attr<i>_" plus a digit from 1 to 7, are the contract between generate and
 * checkFormMapData.
 */
package com.garrefen.ui.web.configure;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.object.AccountAttributeType;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.Syntax;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.EditForm;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SchemaMapForm extends EditForm
{ 
    public static final String code_id =
       "$Id: SchemaMapForm.java,v 1.6 2008/11/05 21:57:34 devuser1 Exp $";

    private static final Trace TRACE = TraceManager.getTrace(SchemaMapForm.class.getName());

    private static final String FIELD_APPLICATION_NAME = "applicationName";
    private static final String FIELD_RESOURCES        = "applicationReslist";
    /**
     * Upper limit on rows with the audit box ticked; checkFormMapData rejects the sixth such row
     * and passes this number into the error message.
     */
    private static final int    MAX_AUDITABLE          = 5;

    public void generate(HttpSession httpsession, HttpServletRequest req, Session session)
    throws GarrefenException
    {
        // The posts carry the resource's id in a hidden field; the stored resource is shown
        // without a lock, which only Save takes.
        String id = getParameter(req, "id");
        Resource r = (Resource)session.getObject(Type.RESOURCE, id);
        setTitle("UI_ATTRIBUTEMAPMODIFY_JSP_TITLE");

        ArrayList items = new ArrayList();
        items.add(new Hidden("id", id));
        // The five headings follow the order in which cells are added to each row below: attribute
        // name, syntax, resource-side name, required, audit.
        FormTable table = new FormTable(null, "schemaMap", new String[] {
            "UI_ATTRIBUTEMAPMODIFY_JSP_WAVESETUSERATTRIBUTE", "UI_ATTRIBUTEMAPMODIFY_JSP_ATTRIBUTETYPE",
            "UI_ATTRIBUTEMAPMODIFY_JSP_RESOURCEUSERATTRIBUTE", "UI_ATTRIBUTEMAPMODIFY_JSP_REQUIRED",
            "UI_ATTRIBUTEMAPMODIFY_JSP_AUDIT" });
        // The name column offers every system-wide definition name plus the resource's own
        // attribute names, each only once.
        String[] names = getResourceAttributeTypes(req, r, session);
        // The types come back sorted by AccountAttributeTypeComparator, so row i is the i-th type
        // in that order rather than in stored order; a null array leaves the table empty.
        AccountAttributeType[] types = getAccountAttributeTypes(r);
        // One row per type, its fields named as checkFormMapData reads them: "attr<i>_1" marks
        // the row and "attr<i>_7" carries the type's id.
        for (int i = 0; types != null && i < types.length; i++) {
            String prefix = "attr" + i + "_";
            items.add(new Hidden(prefix + "1", Integer.toString(i)));
            items.add(new Hidden(prefix + "7", Integer.toString(types[i].getId())));
            ArrayList row = new ArrayList();
            row.add(new Select(null, prefix + "2", types[i].getName(), names));
            // On save, the chosen syntax is applied only to rows whose name matches no system-wide
            // definition.
            row.add(new Select(null, prefix + "3", types[i].getAttrType(), Syntax.getSupportedSyntaxes()));
            row.add(new Text(null, prefix + "4", types[i].getMapName(), 32, 128));
            // A ticked box posts "true" and an unticked one posts nothing, so checkFormMapData
            // tests fields 5 and 6 only for presence.
            row.add(new Checkbox(null, prefix + "5", "true", types[i].isRequired()));
            row.add(new Checkbox(null, prefix + "6", "true", types[i].isAuditable()));
            table.addRow(row);
        }
        items.add(table);
        setItems(items);

        ArrayList buttons = new ArrayList();
        buttons.add(new Button("Save", "UI_SAVE_LABEL", "Save"));
        buttons.add(new Button("Cancel", "UI_CANCEL_LABEL", "Cancel"));
        setButtons(buttons);
    }

    /**
     * Rows are collected into the scratch resource r first. Only when every row has passed are
     * outResource's types replaced in one step at the end, so a thrown exception stops before that
     * replacement. Types whose rows are absent from the post are dropped from the resource.
     */
    public static void checkFormMapData(HttpServletRequest request, Resource outResource, Session wsSess) throws GarrefenException
    {
        final String METHOD = "checkFormMapData";

        Resource r = new Resource();
        wsSess.setCache(r);

        // For making sure there aren't too many auditable attributes.
        int numAuditAttrs = 0;

        for ( Enumeration e = request.getParameterNames(); e.hasMoreElements(); ) {
            // Every row gets the string map type whatever syntax was picked; the picked syntax
            // reaches the attribute only through setSyntax further down.
            String mapType = Syntax.STRING.getName();
            boolean required = false, auditable = false;
            String paramName = (String)e.nextElement();
            // Only the last character is tested, so "attr12_1" marks a row while "attr12_4" and
            // "id" are passed over; each row is therefore handled once, through its field 1.
            String paramIndex = paramName.substring(paramName.length()-1, paramName.length());

            if ( paramIndex.equals("1") ) {
                // Dropping the trailing digit leaves the row prefix, e.g. "attr12_1" becomes
                // "attr12_", and the other field names are built from it.
                paramName = paramName.substring(0, paramName.length()-1);

                // The fields of one row share a prefix and end in a field number.
                String attribName = request.getParameter(paramName + "2");
                String attribType = request.getParameter(paramName + "3");
                String mapName = request.getParameter(paramName + "4");
                if ( request.getParameter(paramName + "5") != null )
                    required = true;
                if ( request.getParameter(paramName + "6") != null ) {
                    auditable = true;
                    // The count runs across all rows; with MAX_AUDITABLE at 5, the sixth ticked
                    // audit box throws before its row is stored.
                    if (++numAuditAttrs > MAX_AUDITABLE) {
                        throw new GarrefenException(new Message("UI_EXCEPTION_96", 
                                             Integer.toString(MAX_AUDITABLE)));
                    }
                }
                String attribId = request.getParameter(paramName + "7");

                // One row with an empty attribute name or resource-side name aborts the whole
                // save.
                if ( (attribName == null || attribName.length() == 0) || (mapName == null || mapName.length() == 0) )
                    throw new GarrefenException("UI_EXCEPTION_11");

                Object globalAttr = null;
                // A failed lookup is traced and stops the save, so the stored mapping is kept.
                try {
                    globalAttr = wsSess.getObjectIfExists(Type.ATTRIBUTE_DEFN, attribName);
                } catch (Exception ex) {
                    TRACE.caught4(METHOD, ex);
                    if (ex instanceof GarrefenException)
                        throw (GarrefenException)ex;
                    throw new GarrefenException(ex.toString());
                }

                ObjectRef objRef = null;
                // A name that matches a system-wide definition links the row to it; otherwise
                // objRef stays null and the row is treated as local to the resource further down.
                if ( globalAttr != null )
                    objRef = new ObjectRef((PersistentObject)globalAttr);

                boolean foundId = false;
                int attrTypeId = 0;
                // The id from field 7 counts only if outResource already holds a type with that
                // id, so an id the resource does not know leads to a new type rather than a failed
                // lookup.
                if ( attribId != null ) {
                    AccountAttributeType[] outAttrTypes = outResource.getAccountAttributeTypes();
                    attrTypeId = Util.atoi(attribId);

                    if ((outAttrTypes != null) && (outAttrTypes.length > 0)) {
                        for ( int i = 0; i < outAttrTypes.length; i++ ) {
                            int outAttrTypeId = outAttrTypes[i].getId();
                            if ( attrTypeId == outAttrTypeId ) {
                                foundId = true;
                                break;
                            }
                        }
                    }
                }

                AccountAttributeType attr = null;

                // For example, a posted id of 42 that the resource holds reuses that object, moved
                // under r and updated; an absent id, or one that is not positive, creates a new
                // type.
                if ( foundId && attrTypeId > 0 ) {
                    attr = outResource.getAccountAttributeType(attrTypeId);
                    attr.setParent(r);
                    attr.setAttributeDefinitionRef(objRef);
                    attr.setMapName(mapName);
                    attr.setMapType(mapType);
                    attr.setRequired(required);
                } else {
                    attr = new AccountAttributeType(r, objRef, mapName, mapType, required);
                }
                // This is set after both branches because the constructor takes no audit flag.
                attr.setIsAuditable(auditable);
                
                // Without a definition, the row's own name and chosen syntax describe the
                // attribute.
                if ( objRef == null ) {
                    attr.setName(attribName);
                    attr.setSyntax(attribType);
                }

                r.putAccountAttributeType(attr);
            }
        }

        // Reached only when every row has passed; the complete set held in r replaces the old one.
        outResource.removeAllAccountAttributeTypes();
        outResource.putAccountAttributeTypes(r.getAccountAttributeTypes());
    }

    /**
     * Returns the names in HashMap key order, which is not sorted. The map is used as a set, so a
     * name present in both lists appears once. A null global listing yields only the local names.
     */
    public static String[] getResourceAttributeTypes(HttpServletRequest request, Resource r, Session wsSess)
    throws GarrefenException
    {
        // Get the system-wide schema map list.
        RepositoryResult globalAttributes = wsSess.listObjects(Type.ATTRIBUTE_DEFN);
        // Get the resource's own list.
        AccountAttributeType[] localAttributes = r.getAccountAttributeTypes();

        // Combine them into 1.
        HashMap result = new HashMap();
        int i = 0;
        while (globalAttributes != null && globalAttributes.hasNext()) {
            RepositoryResult.Row row = globalAttributes.next();
            result.put(row.getName(), null);
            ++i;
        }
        if (null != localAttributes) {
            for (int j =0; j < localAttributes.length; ++j) {
                if (!result.containsKey(localAttributes[j].getName())) {
                    result.put(localAttributes[j].getName(), null);
                }
            }
        }
        return (String[])result.keySet().toArray(new String[0]);
    }

    /**
     * Get the sorted list of account attribute types.  Returns null if no
     * attribute types exist.
     */
    public static AccountAttributeType[] getAccountAttributeTypes(Resource r) {
        // Sorted in place by the comparator below; for example, "zip" and "Age" with definitions
        // and "city" without come out as Age, zip, city.
        AccountAttributeType[] attrTypes = r.getAccountAttributeTypes();
        if (null != attrTypes) {
            Arrays.sort(attrTypes, new AccountAttributeTypeComparator());
        }
        return attrTypes;
    }

    /**  
     *  Orders attribute types with an attribute definition first, then the rest,
     *  each group alphabetically.
     */
    private static class AccountAttributeTypeComparator implements Comparator, Serializable {
        /** Constructor. */
        public AccountAttributeTypeComparator() {
            super();
        }

        /** Compares the two objects.  Null objects are listed last.  If one has an
         *  attribute definition, but the other does not, returns -1 to list the one
         *  with the definition first.  Otherwise compares their names, ignoring case.
         */
        public int compare(Object o1, Object o2) {
            if (null == o1 || null == o2) {
                if (null != o1) {
                    return -1;
                } else if (null != o2) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                AccountAttributeType at1 = (AccountAttributeType)o1;
                AccountAttributeType at2 = (AccountAttributeType)o2;
                ObjectRef ad1 = null;
                ObjectRef ad2 = null;
                if (null != at1) {
                    ad1 = at1.getAttributeDefinitionRef();
                }
                if (null != at2) {
                    ad2 = at2.getAttributeDefinitionRef();
                }
                // Names that differ only in case compare as equal and keep their relative order,
                // since Arrays.sort on objects is stable.
                if (null != ad1 && null != ad2) {
                    return at1.getName().compareToIgnoreCase(at2.getName());
                } else {
                    if (null != ad1) {
                        return -1;
                    } else if (null != ad2) {
                        return 1;
                    } else {
                        return at1.getName().compareToIgnoreCase(at2.getName());
                    }
                }
            }
        }

        /** Returns true if the incoming object is also this kind of comparator. */
        public boolean equals(Object obj) {
            if (obj instanceof AccountAttributeTypeComparator) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Cancel leaves through the cancel URL. Save takes a lock through checkoutObject, which is
     * released by checkinObject on success or by unlockObject when a GarrefenException is thrown.
     * Any other command just shows the page again.
     */
    public String process(HttpSession httpsession, HttpServletRequest req, Session session)
    throws GarrefenException
    {
        String command = getParameter(req, PARAM_COMMAND);
        if ("Cancel".equals(command))
            return getCancelURL();
        if ("Save".equals(command)) {
            String id = getParameter(req, "id");
            Resource r = (Resource)session.checkoutObject(Type.RESOURCE, id);
            try {
                checkFormMapData(req, r, session);
                session.checkinObject(r);
            } catch (GarrefenException e) {
                // The stored resource stays as it was; the page shows it again with the error.
                session.unlockObject(Type.RESOURCE, id);
                // The error text is localized to the session's locale.
                setError(e.getLocalizedMessage(session.getLocale()));
            }
        }
        // Shown again with the stored schema map.
        return null;
    }


}
