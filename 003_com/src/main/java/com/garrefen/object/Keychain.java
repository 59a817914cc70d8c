/*
 * Keeps an ordered array of PrivateKey entries, looked up by position or by URL, and writes them
 * inside a PrivateKeys element. Each add, move or remove copies the array into an ArrayList,
 * changes the list and stores a new array, so positions shift as they would in a list. The array
 * is null until keys are set, added or parsed. parseXml replaces the whole array with what
 * PrivateKey.parseXmlArray returns.
 */
package com.garrefen.object;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Collection of public/private PrivateKey objects.
 */

public class Keychain
{
    public static final String code_id = "$Id: Keychain.java,v 1.4 2009/03/06 20:02:12 devuser Exp $";

    /******************************************************************************
     * FIELDS
     ******************************************************************************/

    private PrivateKey[] _keys;

    /******************************************************************************
     * XML Data
     ******************************************************************************/

    public static final String ELEMENT = "PrivateKeys";

    /******************************************************************************
     * CONSTRUCTORS
     ******************************************************************************/

    public Keychain()
    {
    }

    public Keychain(Element element)
        throws GarrefenException
    {
        parseXml(element);
    }

    /******************************************************************************
     * METHODS
     ******************************************************************************/

    public PrivateKey[] getPrivateKeys()
    {
        // Returns the stored array itself, so changes to its elements change the keychain; may be
        // null.
        return this._keys;
    }

    public void setPrivateKeys(PrivateKey[] keys)
    {
        // Keeps the given array without copying it.
        this._keys = keys;
    }

    public void setPrivateKeys(List keys)
    {
        if (keys == null) {
            _keys = null;
        } else {
            // Each element must be a PrivateKey, or storing it into the typed array fails with
            // ArrayStoreException.
            _keys = (PrivateKey[]) keys.toArray(new PrivateKey[keys.size()]);
        }
    }

    public PrivateKey getPrivateKey(int index)
    {
        PrivateKey key = null;
        // Out-of-range indexes and a null key array give null instead of an exception.
        if ((_keys != null) && ((index >= 0) && (index < _keys.length)) ) 
            key = _keys[index];
        return key;
    }

    public PrivateKey getPrivateKey(String url)
        throws GarrefenException
    {
        PrivateKey info = null;

        if (_keys != null) {
            for (int i=0; i < _keys.length; i++) {               
                // Returns the first key whose URL equals the argument exactly, or null if none
                // does.
                if ( _keys[i].getUrl().equals(url)  ) {
                    info = _keys[i];
                    break;
                }
            }
            boolean doPartialMatch = false;
        }
        return info;
    }

    public void addPrivateKey(int index, PrivateKey info)
        throws GarrefenException
    {
        ArrayList al = new ArrayList();
        if (_keys != null) {
            al.addAll(Arrays.asList(_keys));
        }
        int size = al.size();
        // Valid indexes run from 0 to the current count; with three keys, index 3 appends and
        // index 4 throws.
        if (index > size || index < 0) 
            throw new GarrefenException(
                "Invalid index specified when attempting to insert a private key into this user's key ring.");
        if (index < size) {
            al.add(index, info);
        } else {
            al.add(info);
        }
        // Only this final assignment changes the keychain, so a thrown index error leaves it
        // untouched.
        _keys = (PrivateKey[]) al.toArray(new PrivateKey[al.size()]);
    }

    public void addPrivateKey(PrivateKey info)
        throws GarrefenException
    {
        int index = 0;
        // Inserting at the current count always takes the append branch, so it cannot fail the
        // index check.
        if (_keys != null) index = _keys.length;
        addPrivateKey(index, info);
    }

    public void movePrivateKey(int oldIndex, int newIndex)
        throws GarrefenException
    {
        PrivateKey oneToMove = null;
        ArrayList al = new ArrayList();
        if (_keys != null) {
            al.addAll(Arrays.asList(_keys));
        }
        int size = al.size();
        if (oldIndex >= size || oldIndex < 0) 
            throw new GarrefenException(
                "Invalid index specified when attempting to insert a private key into this user's key ring.");
        oneToMove = (PrivateKey)al.get(oldIndex);
        al.remove(oldIndex);
        // size is decremented to the count after removal, so newIndex may range from 0 to count
        // minus 1. With keys [A,B,C], move(0,2) gives [B,C,A] and move(2,0) gives [C,A,B]. The
        // removal only touched the local list, so throwing here leaves the keychain unchanged.
        if (newIndex > (--size)|| newIndex < 0) 
            throw new GarrefenException(
                "Invalid index specified when attempting to insert a private key into this user's key ring.");
        if (newIndex < size) {
            al.add(newIndex, oneToMove);
        } else {
            al.add(oneToMove);
        }
        _keys = (PrivateKey[]) al.toArray(new PrivateKey[al.size()]);
    }

    public void removePrivateKey(int index)
    {
        ArrayList al = new ArrayList();
        al.addAll(Arrays.asList(_keys));
        // The index must lie within the array; ArrayList.remove throws IndexOutOfBoundsException
        // otherwise.
        al.remove(index);
        _keys = (PrivateKey[]) al.toArray(new PrivateKey[al.size()]);
    }

    public void removePrivateKey(PrivateKey key)
    {
        // nothing to remove from an empty keychain
        if (_keys == null) return;
        ArrayList al = new ArrayList();
        al.addAll(Arrays.asList(_keys));
        // Removes the first element equal to key; if none matches, the contents stay the same.
        // Removing the last key leaves an empty array rather than null.
        al.remove(key);
        _keys = (PrivateKey[]) al.toArray(new PrivateKey[al.size()]);
    }

    public void clearPrivateKeys()
    {
        // Unlike removing each key in turn, this leaves the array null.
        _keys = null;
    }

    public void parseXml(Element e)
        throws GarrefenException
    {
        _keys = PrivateKey.parseXmlArray(e);
    }

    public void toXml(StringBuffer b, int indent)
    {
        // A null or empty keychain still produces the PrivateKeys start and end tags.
        XmlUtil.addStartTag(b, indent, ELEMENT, true);
        if (_keys != null) {
            for (int i=0; i < _keys.length; i++) {
                _keys[i].toXml(b, indent+2);
            }
        }
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }
}
