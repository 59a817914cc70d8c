/*
 * Records where an editor object is loaded from and saved to: a local XML file, a repository view
 * by id, or a repository object by type and name. Reads, writes and names all check the sources in
 * that order. read and fetch load the object and snapshot its XML. write saves it and refreshes
 * the snapshot, and isModified compares the current XML against that snapshot. close releases
 * repository locks and clears all state. toUnloadedObjectSource keeps only the location, and the
 * class can also write itself as XML.
 */
package com.garrefen.ui.editor.lighthouse;

import com.garrefen.object.GenericObject;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObject;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.File;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Where an editor object comes from: a file, a repository object or a view.
 */
public class ObjectSource extends AbstractXmlObject {

    public static final String code_id = "$Id: ObjectSource.java,v 1.11 2008/11/05 21:57:12 devuser Exp $";

    public static final String ELEMENT = "ObjectSource";
    
    public static final String ATT_FILE = "file";
    public static final String ATT_NAME = "name";
    public static final String ATT_ISREPO = "isRepositoryObject";
    public static final String ATT_TYPE = "type";
    public static final String ATT_VIEWID = "viewId";

    /**
     * The XML file from which the object was loaded.
     */
    File _file;
    /**
     * If the object is from the repository.
     */
    boolean _isRepositoryObject;
    /**
     * Id of a repository view. When set and no file is set, reads and writes go through
     * checkoutView and checkinView.
     */
    String _viewId;
    /**
     * Possible Type of the object.
     */
    Type _type;
    /**
     * Possible Name of the object.
     */
    String _name;
    /**
     * The object.
     */
    Object _object;
    /**
     * XML for comparison purposes to determine if the object is modified.
     */
    String _xml;

    public ObjectSource() {}

    public ObjectSource(File file) {
        _file = file;
    }

    public ObjectSource(boolean isRepo, String viewId) {
        _isRepositoryObject = isRepo;
        _viewId = viewId;
    }

    public ObjectSource(boolean isRepo, Type type, String name) {
        _isRepositoryObject = isRepo;
        _type = type;
        _name = name;
    }

    public ObjectSource(Object obj) {
        _object = obj;
    }

    public ObjectSource(boolean isRepo, Object obj) {
        _isRepositoryObject = isRepo;
        _object = obj;
    }

    /**
     * A repository source with type and name but no object; the first fetch checks it out.
     */
    public ObjectSource(Lighthouse.Reference ref) {
        _isRepositoryObject = true;
        _type = ref.getType();
        _name = ref.getName();
    }

    /**
     * Reads the attributes that toXml writes. Missing attributes leave their fields null, and the
     * type string is resolved through Type.findType.
     */
    public ObjectSource(Element e) throws GarrefenException {
        String fileStr = XmlUtil.getAttribute(e, ATT_FILE);
        if (fileStr != null) {
            _file = new File(fileStr);
        }
        _name = XmlUtil.getAttribute(e, ATT_NAME);
        _viewId = XmlUtil.getAttribute(e, ATT_VIEWID);
        _isRepositoryObject = XmlUtil.getBooleanAttribute(e, ATT_ISREPO);
        String typeStr = XmlUtil.getAttribute(e, ATT_TYPE);
        if (typeStr != null) {
            _type = Type.findType(typeStr);
        }

        // The last child element holds the object.
        for (Node n=e.getFirstChild(); n != null; n=n.getNextSibling()) {
            if (n instanceof Element) {
                Element child = (Element)n;
                _object = XmlObjectFactory.create(child);
            }
        }
    }

    public String getElementName() {
        return ELEMENT;
    }

    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        if (_file != null) {
            XmlUtil.addAttribute(b, ATT_FILE, _file.getAbsolutePath());
        }
        // Records the runtime class name, so a subclass is written with its own class.
        XmlUtil.addAttribute(b, "instanceOf", getClass().getName());
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        XmlUtil.addAttribute(b, ATT_ISREPO, _isRepositoryObject);
        if (_type != null) {
            XmlUtil.addAttribute(b, ATT_TYPE, _type.getName());
        }
        XmlUtil.addAttribute(b, ATT_VIEWID, _viewId);
        b.append(">\n");
        indent += 2;
        if (_object != null) {
            ((XmlObject)_object).toXml(b, indent);
        }
        // Uses the caller's original indent again for the closing tag.
        XmlUtil.addEndTag(b, indent - 2, ELEMENT);
    }

    public File getFile() { return _file; }
    public void setFile(File f) { _file = f; }

    public boolean isRepositoryObject() { return _isRepositoryObject; }

    /**
     * A loaded GenericObject's own id takes precedence over the stored _viewId.
     */
    public String getViewId() {
        String id = _viewId;
        if (_object instanceof GenericObject) {
            id = ((GenericObject)_object).getId();
        }
        return id;
    }

    /**
     * A loaded PersistentObject's type takes precedence over the stored _type.
     */
    public Type getType() {
        Type t = _type;
        if (_object instanceof PersistentObject) {
            t = ((PersistentObject)_object).getType();
        }
        return t;
    }

    /**
     * Precedence: a loaded PersistentObject's name or id, then _viewId, then _name. Because
     * setObject clears _name, a loaded object that is neither persistent nor a view yields null.
     */
    public String getName() {
        String name = _name;
        if (_object instanceof PersistentObject) {
            name = ((PersistentObject)_object).getNameOrId();
        } else
        if (_viewId != null) {
            name = _viewId;
        }
        return name;
    }

    /**
     * Example: a source built only from an object has no file and is not from the repository, so
     * it is new.
     */
    public boolean isNew() {
        return _file == null && !_isRepositoryObject;
    }

    /**
     * Follows the same precedence as read. The repository case reads getType and getName while the
     * object is still present, so a loaded repository object can be checked out again by type and
     * name.
     */
    public ObjectSource toUnloadedObjectSource() {
        if (_file != null) {
            return new ObjectSource(_file);
        }
        if (_viewId != null) {
            return new ObjectSource(_isRepositoryObject, _viewId);
        }
        // else repository
        return new ObjectSource(_isRepositoryObject, getType(), getName());
    }

    public Object getObject() { return _object; }

    /**
     * Clears _type and _name so the getters derive them from the object. The file, view id and XML
     * snapshot are left untouched, so call captureXml to make the new object count as unmodified.
     */
    public void setObject(Object o) {
        _object = o;
        _type = null;
        _name = null;
    }

    public void captureXml() {
        _xml = getComparisonXml();
    }

    /**
     * The editorOriginalName property is removed before serializing and put back in the finally
     * block, even if serialization throws. A change to only that property therefore never counts
     * as a modification.
     */
    private String getComparisonXml() {
        String xml = null;
        if (_object != null) {
            // Leave the editor's original-name property out of the comparison XML.
            PersistentObject po = null;
            Object prop = null;
            if (_object instanceof PersistentObject) {
                po = (PersistentObject)_object;
                prop = po.getProperty("editorOriginalName");
                if (prop != null) {
                    po.removeProperty("editorOriginalName");
                }
            }
            StringBuffer b = new StringBuffer();
            try {
                XmlObjectFactory.toXml(b, 0, _object);
            } finally {
                if (prop != null) {
                    po.setProperty("editorOriginalName", prop);
                }
            }
            xml = b.toString();
        }
        return xml;
    }

    /**
     * Cases: an object with no snapshot counts as modified; an object with a snapshot is compared
     * as text; no object is never modified.
     */
    public boolean isModified() {
        boolean modified = false;

        if (_xml == null) {
            if (_object != null) {
                modified = true;
            }
        } else
        if (_object != null) {
            String newXml = getComparisonXml();
            modified = !newXml.equals(_xml);
            
            boolean debug = false;
            if (modified && debug) {
                try {
                    // Debug code used to diff the difference.
                    Util.writeFile("version1.xml", _xml);
                    Util.writeFile("version2.xml", newXml);
                } catch (Throwable t) {
                    System.out.println(t);
                }
            }
        }

        return modified;
    }

    /**
     * Example: with includeType true, a repository object shows its type name, a space, and then
     * its name. File and view sources ignore includeType.
     */
    public String getDisplayName(boolean includeType) {
        String name;

        if (_file != null) {
            name = _file.getPath();
        } else if (_viewId != null) {
            name = _viewId;
        } else if (!includeType) {
            name = getName();
        } else {
        	name = getType().getName() + " " + getName();
        }

        return name;
    }

    /**
     * A repository object without file or view gives "Repository : " followed by its name. Other
     * objects give just the name.
     */
    public String getSummary() {
        String summary = null;

        if (_file != null) {
            summary = "File: " + _file.getPath(); // HARDWIRED
        } else
        if (_viewId != null) {
            summary = _viewId;
        } else {
            String name = getName();
            StringBuffer b = new StringBuffer();
            if (isRepositoryObject()) {
                b.append("Repository"); // HARDWIRED
                b.append(" : "); // HARDWIRED
            }
            b.append(name);
            summary = b.toString();
        }

        return summary;
    }

    /**
     * Fetch the object, first reading if not loaded.
     */
    public Object fetch() throws Exception {
        // An already loaded object is returned without re-reading. If read finds nothing, for
        // instance with no EDITOR connection, the result is null.
        if (_object == null) {
            read();
        }
        return _object;
    }
    
    /**
     * The last branch accepts an in-memory object with no location and only throws when there is
     * none. After a successful load, setObject and captureXml run, so a freshly read object is not
     * modified. A null result leaves the current object as it was.
     */
    public Object read() throws Exception {
        Object obj = null;
        if (_file != null) {
            obj = readFile();
        } else if (_viewId != null) {
            obj = readView();
        } else if ((getType() != null) && (getName() != null)) {
            obj = readRepository();
        } else {
            if (_object == null) {
                throw new GarrefenException("UI_EXCEPTION_51");
            }
            obj = _object;
        }
        if (obj != null) {
            setObject(obj);
            captureXml();
        }
        return obj;
    }

    /**
     * Returns false when there is no object. It throws when there is an object but no file, view
     * or type and name to save to. The snapshot is refreshed only when the save succeeded.
     */
    public boolean write() throws Exception {
        if (_object != null) {
            boolean saved = false;
            if (_file != null) {
                saved = writeFile();
            } else if (_viewId != null) {
                saved = writeView();
            } else if ((getType() != null) && (getName() != null)) {
                saved = writeRepository();
            } else {
                throw new GarrefenException("UI_EXCEPTION_32");
            }
            if (saved) {
                captureXml();
            }
            return saved;
        }
        return false;
    }

    /**
     * A non-file source with an id is unlocked in the repository first. Without an EDITOR
     * connection, the method returns false and keeps every field, so the caller still holds the
     * source.
     */
    public boolean close() throws GarrefenException {
        if (_file == null) {
            if (_object instanceof PersistentObject) {
                PersistentObject po = (PersistentObject)_object;
                if (po.getId() != null) {
                    Lighthouse ses = Lighthouse.getConnection(LoginInfo.ConnectionType.EDITOR, null);
                    if (ses == null) {
                        return false;
                    }
                    try {
                        ses.unlock(po.getType(), po.getId());
                    } catch (GarrefenException x) {
                        // Unlock failures are ignored.
                    }
                }
            } else 
            if (_object instanceof GenericObject) {
                GenericObject view = (GenericObject)_object;
                // A view is unlocked only when this source was opened by view id.
                if (_viewId != null) {
                    if (view.getId() != null) {
                        Lighthouse ses = Lighthouse.getConnection(LoginInfo.ConnectionType.EDITOR, null);
                        if (ses == null) {
                            return false;
                        }
                        try {
                            ses.unlockView(view, new HashMap());
                        } catch (GarrefenException x) {
                            // Unlock failures are ignored.
                        }
                    }
                }
            }
        }
        // Reached for file sources, objects without ids, and after any unlock attempt. It drops
        // the location, the object and the snapshot.
        _isRepositoryObject = false;
        _file = null;
        _type = null;
        _name = null;
        _viewId = null;
        _object = null;
        _xml = null;
        return true;
    }

    /**
     * Acts only on repository type-and-name sources; file and view sources are left alone. With no
     * connection nothing happens, and local fields are never cleared.
     */
    public void delete() throws Exception {
        if ((_file == null) && (_viewId == null)) {
            if ((getType() != null) && (getName() != null)) {
                Lighthouse ses = Lighthouse.getConnection(LoginInfo.ConnectionType.EDITOR, null);
                if (ses != null) {
                    ses.deleteObject(getType(), getName(), true);
                }
            } else {
                throw new GarrefenException("UI_EXCEPTION_51");
            }
        }
    }

    /**
     * Both empty file text and XML that cannot be turned into an object raise the same exception,
     * which names the file path.
     */
    private Object readFile() throws Exception {
        String xml = Util.readFile(_file);
        
        if (xml == null) {
            throw new GarrefenException(L10N.localize("UI_EXCEPTION_87", _file.getPath()));
        }

        Object obj = XmlObjectFactory.create(xml, true);
        
        if (obj == null) {
            throw new GarrefenException(L10N.localize("UI_EXCEPTION_87", _file.getPath()));
        }
        
        return obj;
    }

    /**
     * Rewrites the whole file from the object's XML. An object that is not an XmlObject returns
     * false, so write reports no save and keeps the old snapshot.
     */
    private boolean writeFile() throws Exception {
        if ((_file != null) && (_object instanceof XmlObject)) {
            String xml = ((XmlObject)_object).toXml();
            Util.writeFile(_file, xml);
            return true;
        }
        return false;
    }

    /**
     * Checks the object out by type and name; returns null when there is no EDITOR connection.
     */
    private PersistentObject readRepository() throws Exception {
        Lighthouse ses = Lighthouse.getConnection(LoginInfo.ConnectionType.EDITOR, null);
        PersistentObject rv = null;
        if (ses != null) {
            rv = ses.checkout(getType(), getName());
        }
        return rv;
    }

    private GenericObject readView() throws Exception {
        Lighthouse ses = Lighthouse.getConnection(LoginInfo.ConnectionType.EDITOR, null);
        GenericObject rv = null;
        if (ses != null) {
            rv = ses.checkoutView(_viewId, new HashMap());
        }
        return rv;
    }

    /**
     * Requires _object to be a PersistentObject. The object returned by checkin replaces the local
     * one, and the source becomes a repository source, so later reads and close use the
     * repository.
     */
    private boolean writeRepository() throws Exception {
        PersistentObject obj = (PersistentObject)_object;
        Lighthouse ses = Lighthouse.getConnection(LoginInfo.ConnectionType.EDITOR, null);
        if (ses == null) {
            return false;
        }
        _object = ses.checkin(obj, true);
        _isRepositoryObject = true;
        return true;
    }

    /**
     * After checkin, the view is checked out again, so _object holds the repository's copy, which
     * captureXml in write then snapshots.
     */
    private boolean writeView() throws Exception {
        Lighthouse ses = Lighthouse.getConnection(LoginInfo.ConnectionType.EDITOR, null);
        if (ses == null) {
            return false;
        }
        _isRepositoryObject = true;
        ses.checkinView((GenericObject)_object, new HashMap());
        _object = ses.checkoutView(_viewId, new HashMap());
        return true;
    }
}
