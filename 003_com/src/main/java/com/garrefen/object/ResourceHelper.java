/*
 * Records resource attribute values and string-to-string account schema mappings, then applies
 * them to a Resource with augment and takes them off again with revert. Both methods replay the
 * same two recorded lists, so entries added through resourceAttributeValue or schemaString between
 * an augment and a revert change what gets reverted.
 */
package com.garrefen.object;

import com.sun.idm.util.Pair;
import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.LinkedList;

public class ResourceHelper {

    public static final String code_id = "$Id: ResourceHelper.java,v 1.7 2008/11/05 21:58:49 devuser1 Exp $";    

    /**
     * Inner class holding one schema mapping. Every instance has string syntax and string map type
     * and is not required, so only the two names vary.
     */
    private class BaseAccountAttributeType {
        final String _lhs;
        final String _rhs;
        final String _mapType;
        final String _syntax;
        final boolean _required;

        BaseAccountAttributeType(String lhs, String rhs) {
            _lhs = lhs;
            _rhs = rhs;
            _syntax = "string";
            _mapType = "string";
            _required = false;
        }

        AccountAttributeType toAccountAttributeType(Resource parent) {
            AccountAttributeType acctAttr = new AccountAttributeType();
            acctAttr.setMapName(_rhs);
            acctAttr.setMapType(_mapType);
            acctAttr.setRequired(_required);
            acctAttr.setParent(parent);
            acctAttr.setName(_lhs);
            acctAttr.setSyntax(_syntax);
            return acctAttr;
        }
    }

    private final LinkedList _schema;
    private final LinkedList _resourceAttrValue;

    public ResourceHelper() {
        _schema = new LinkedList();
        _resourceAttrValue = new LinkedList();
    }
    /**
     * Sets each recorded attribute value on the resource, printing the stack trace of any failure
     * and carrying on. It then registers one account attribute type per mapping, with lhs as the
     * name and rhs as the map name, silently skipping any that the resource rejects.
     */
    public void augment(Resource parent) {
        Iterator iResourceAttrs = _resourceAttrValue.iterator();
        while (iResourceAttrs.hasNext()) {
            Pair item = (Pair) iResourceAttrs.next();
            try {
                parent.setResourceAttributeVal(item.left().toString(), item.right());
            } catch (GarrefenException e) {
                e.printStackTrace();
            }
        }
        Iterator iAttrs = _schema.iterator();
        while (iAttrs.hasNext()) {
            // Prototype is only a string/string combination
            BaseAccountAttributeType base = (BaseAccountAttributeType) iAttrs.next();
            AccountAttributeType aat = base.toAccountAttributeType(parent);
            try {
                parent.putAccountAttributeType(aat);
            } catch (GarrefenException e) {
                // ignored
            }
        }
    }
    /**
     * Undoes augment by setting each recorded attribute to null and removing each mapped account
     * attribute type by name and map name. Failures are handled as in augment.
     */
    public void revert(Resource parent) {
        Iterator iResourceAttrs = _resourceAttrValue.iterator();
        while (iResourceAttrs.hasNext()) {
            Pair item = (Pair) iResourceAttrs.next();
            try {
                parent.setResourceAttributeVal(item.left().toString(), null);
            } catch (GarrefenException e) {
                e.printStackTrace();
            }
        }
        Iterator iAttrs = _schema.iterator();
        while (iAttrs.hasNext()) {
            // Prototype is only a string/string combination
            BaseAccountAttributeType base = (BaseAccountAttributeType) iAttrs.next();
            AccountAttributeType aat = base.toAccountAttributeType(parent);
            try {
                parent.removeAccountAttributeType(aat.getName(), aat.getMapName());
            } catch (GarrefenException e) {
                // ignored
            }
        }
    }
    public void resourceAttributeValue(String name, String value) {
        _resourceAttrValue.add(new Pair(name, value));
    }
    public void schemaString(String lhs, String rhs) {
        BaseAccountAttributeType attr = new BaseAccountAttributeType(lhs, rhs);
        _schema.add(attr);
    }
}
