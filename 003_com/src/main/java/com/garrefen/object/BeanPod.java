/*
 * Wraps an exporter Model as a persistent object so it can be stored and queried like other
 * repository objects. New pods get a generated name and join one shared object group. The model
 * travels in XML as Java-serialized, Base64-encoded text inside a Model element:
 * addSubclassElements writes it and parseSubclassElements reads it back. Bean attribute lookups
 * read straight from the current model. The pod reports no references to other objects.
 */
package com.garrefen.object;

import com.sun.idm.exporter.ErrorModel;
import com.sun.idm.exporter.Model;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.Base64;
import com.garrefen.util.GUID;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BeanPod extends PersistentObject {
static public final String code_id = "$Id: BeanPod.java,v 1.11 2008/11/05 21:58:49 devuser Exp $";

    private static final String CLASS = "com.garrefen.object.BeanPod";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Shared reference to the object group that every new pod joins; the same instance goes into
     * each pod's membership list.
     */
    private static ObjectRef ALL_REF =
            new ObjectRef(Type.OBJECT_GROUP, "#ID#All");
    
    /**
     * Exporter model carried by this pod; null until it is given to a constructor, set with
     * setModel, or read from XML.
     */
    private Model _model;
    
    /**
     * Creates a pod with no model, so setModel must be called before getEffectiveDate or
     * setEffectiveDate, which use the model directly.
     */
    public BeanPod() {
        super((IDMObjectClass) null);
        // The name is the prefix BP followed by a newly generated GUID string, so each new pod
        // gets its own name.
        _name = "BP" + (new GUID()).toString();
        List mogs = new ArrayList();
        mogs.add(ALL_REF);
        // Membership starts as a one-entry list holding only the shared group reference, and the
        // resolved group field is left null.
        _memberObjectGroupRefs = mogs;
        _memberObjectGroups = null;
    }
    
    public BeanPod(Model model) {
        super((IDMObjectClass) null);
        _model = model;
        _name = "BP" + (new GUID()).toString();
        List mogs = new ArrayList();
        mogs.add(ALL_REF);
        _memberObjectGroupRefs = mogs;
        _memberObjectGroups = null;
    }
    
    /**
     * Fills the pod from XML instead of generating a name or group membership. A Model child
     * element is decoded by parseSubclassElements.
     */
    public BeanPod(Element e) throws GarrefenException {
        super((IDMObjectClass) null);
        parseXml(e);
    }
    
    public Type getType() {
        return Type.BEAN_POD;
    }
    
    public Model getModel() {
        return _model;
    }
    
    public void setModel(Model model) {
        _model = model;
    }
    
    /**
     * Delegates to the model, so a model must be set first.
     */
    public Date getEffectiveDate() {
        return _model.getEffectiveDate();
    }
    
    public void setEffectiveDate(Date d) {
        _model.setEffectiveDate(d);
    }

    /**
     * Adds the five bean attributes to the inherited queryable list; getAttributeValues answers
     * each of them from the model.
     */
    public List listQueryableAttributes() {
        List qattrs = super.listQueryableAttributes();
        qattrs.add(Attribute.BEAN_TYPE);
        qattrs.add(Attribute.BEAN_DELETE);
        qattrs.add(Attribute.EFFECTIVE_DATE);
        qattrs.add(Attribute.TIME_BUCKET);
        qattrs.add(Attribute.BEAN_ID);
        return qattrs;
    }

    /**
     * Answers the five bean attributes from the current model and passes every other name to the
     * superclass. A null name yields null, and a bean attribute yields null when no model is set.
     * For example, EFFECTIVE_DATE with a model set returns the model's date formatted by
     * Util.getCanonicalDateString.
     */
    protected WSAttribute getAttributeValues(String attrName) {
        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
        
        WSAttribute wsa = null;
        
        if (attrName != null) {
            Attribute attr = Attribute.findAttribute(attrName);

            if (Attribute.BEAN_TYPE.equals(attr)) {
                Model model = getModel();
    
                if (model != null) {
                    wsa = new WSAttribute(Attribute.BEAN_TYPE,
                                          model.getModelName());
                }
            } else if (Attribute.EFFECTIVE_DATE.equals(attr)) {
                if (_model != null) {
                    wsa = new WSAttribute(Attribute.EFFECTIVE_DATE,
                                          Util.getCanonicalDateString(_model.getEffectiveDate()));
                }

            } else if (Attribute.BEAN_DELETE.equals(attr)) {
                if (_model != null) {
                    wsa = new WSAttribute(Attribute.BEAN_DELETE,
                                          Boolean.valueOf(_model.getIsDelete()));
                }

            } else  if (Attribute.TIME_BUCKET.equals(attr)) {
                if (_model != null) {
                    wsa = new WSAttribute(Attribute.TIME_BUCKET,
                                          _model.getTimeBucket());
                }

            } else if (Attribute.BEAN_ID.equals(attr)) {
                if (_model != null) {
                    wsa = new WSAttribute(Attribute.BEAN_ID,
                                          _model.getIdmId());
                }

            } else if (wsa == null) {
                wsa = super.getAttributeValues(attrName);
            }
        }
    
        TRACE.exit2(METHOD, wsa);
        
        return wsa;
    }

    /**
     * Serializes the model with Java serialization into a byte buffer, then Base64-encodes the
     * bytes. With no model it returns an empty string. An IOException is traced and rethrown.
     */
    private String serialize()
    throws IOException {
        final String METHOD = "serialize";
        
        Model model = getModel();
        
        if (model == null) {
            return "";
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(model);
            // Closing before toByteArray flushes the object stream's buffered data into the byte
            // buffer; reading the buffer earlier could give incomplete bytes.
            oos.close();
            return Base64.encode(baos.toByteArray());
        }
        catch (IOException io) {
            TRACE.throwing3(METHOD, io);
            throw io;
        }
    }

    /**
     * Reverses serialize and returns null for null text. The text is trimmed because XML content
     * can carry surrounding whitespace that the decoder should not see. If the stream holds
     * something other than a Model, the cast raises ClassCastException.
     */
    private Model deserialize(String data)
    throws IOException, ClassNotFoundException {
        if (data == null) {
            return null;
        }
        ByteArrayInputStream bais =
            new ByteArrayInputStream(Base64.decode(data.trim()));
        ObjectInputStream ois = new ObjectInputStream(bais);
        Model model = (Model) ois.readObject();
        ois.close();
        return model;
    }

    /**
     * Walks only element children. A Model element is deserialized into this pod's model, and
     * every other element goes to parseCommonElement. An IOException does not abort the parse; the
     * pod instead gets an ErrorModel built from its id, name, type, the raw content and the
     * exception. Any other failure, such as an unknown class or a bad cast, is wrapped in a
     * GarrefenException.
     */
    protected void parseSubclassElements(Element e)
    throws GarrefenException {
        if (e != null) {
            for (Node node = e.getFirstChild(); node != null;
                    node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
    
                    Element child = (Element) node;
                    String tag = child.getTagName();
    
                    if (tag.equals("Model")) {
                        try {
                            setModel(deserialize(XmlUtil.getContent(child)));
                        }
                        catch (IOException io) {
                            setModel(new ErrorModel(
                                                    getId(),
                                                    getName(),
                                                    getType(),
                                                    XmlUtil.getContent(child),
                                                    io));
                        }
                        catch (Exception ex) {
                            throw new GarrefenException(ex);
                        }
                    }
                    else {
                        parseCommonElement(child);
                    }
                }
            }
        }
    }
    
    /**
     * Writes a Model element whose CDATA is the output of serialize, which is the form
     * parseSubclassElements reads. This method declares no checked exceptions, so an IOException
     * is rethrown as an IllegalAccessError with the IOException as its cause.
     */
    protected void addSubclassElements(StringBuffer buf) {
        final String METHOD = "addSubclassElements";

        XmlUtil.addStartTag(buf, 2, "Model", true);
        try {
            XmlUtil.addCdata(buf, 4, serialize(), false);
        }
        catch (IOException io) {
            TRACE.caught3(METHOD, io);
            IllegalAccessError iae = new IllegalAccessError(io.getMessage());
            iae.initCause(io);
            TRACE.throwing3(METHOD, iae);
            throw iae;
        }
        XmlUtil.addEndTag(buf, 2, "Model");
    }

    /**
     * Builds a new list instead of extending the inherited one, so summaries show only id, name
     * and the five bean attributes.
     */
    public List listSummaryAttributes() {
        List sattrs = new ArrayList();
        
        sattrs.add(Attribute.ID);
        sattrs.add(Attribute.NAME);
        sattrs.add(Attribute.BEAN_TYPE);
        sattrs.add(Attribute.BEAN_DELETE);
        sattrs.add(Attribute.EFFECTIVE_DATE);
        sattrs.add(Attribute.TIME_BUCKET);
        sattrs.add(Attribute.BEAN_ID);
        
        return sattrs;
    }
    
    /**
     * The pod holds no references: this method and getReferences return a new empty list on each
     * call, and isReferencedIn always returns false.
     */
    public List listQueryableReferenceAttributes() {
        return new ArrayList();
    }
    
    public ArrayList getReferences() {
        return new ArrayList();
    }
    
    public boolean isReferencedIn(Collection coll) {
        return false;
    }

}
