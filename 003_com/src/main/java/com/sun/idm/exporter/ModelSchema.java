package com.sun.idm.exporter;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.Util;
import com.garrefen.util.XmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class contains a model for exporting IDM data to a JDBC connection.
 * <p>
 * The schema defines the data for all managed IDM starter configuration.  For example, one
 * such schema is for "Roles", which includes the data for all of the roles
 * in the IDM system (e.g. name, description, assignedResources, members, parents,
 * and so forth.
 * <pre>
 *   {@code
 *      {@literal
 *      <model name="Role" idmClass="com.garrefen.object.Role">
 *      <description>
 *        IDM role configuration
 *      </description>
 *      <field name="id"/>
 *      <field name="name"/>
 *      <field name="type"/>
 *      <field name="assignedResources" elementType="String" columnName="resourceName"/>
 *      <field name="simpleComputedResources" elementType="String" columnName="resourceName"/>
 *      <field name="displayName" columnName="shortName" persistent="false" exported="false" queriable="false"/>
 *      ...
 *      }
 *   }
 * </pre>
 * @see Exporter
 */
public class ModelSchema {

    private static final String CLASS = "com.sun.idm.exporter.ModelSchema";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    public static final String code_id = "$Id: ModelSchema.java,v 1.13 2008/11/05 21:58:05 devuser Exp $";
    private static final String DATA_FILE = "model-export.xml";
    private static final String MODEL_NODE = "model";
    private static final String PSEUDO_MODEL_NODE = "pseudo-model";
    private static final String FIELD_NODE = "field";
    private static final String DESCRIPTION_NODE = "description";
    /**
     * Both caches are filled together by loadSchema and keyed by the name attribute; a later entry
     * with the same name replaces an earlier one.
     */
    private static Map<String, ModelSchema> _models = new HashMap<String, ModelSchema>();
    private static Map<String, ModelSchema> _pseudoModels = new HashMap<String, ModelSchema>();
    /**
     * Null selects model-export.xml under the Garrefen home directory.
     */
    private static String _modelFile = null;
    

    /**
     * Clears both caches so the next lookup reparses, from modelFile when it is not null.
     */
    public static void initialize (String modelFile) {
        
        _models.clear();
        _pseudoModels.clear();
        _modelFile = modelFile;
    }



    /**
     * Adds to the caches without clearing them. A model or pseudo-model that fails to parse is
     * logged and skipped. If the file cannot be read or parsed, the caches are left unchanged and
     * the method returns without the exit trace.
     */
    private static void loadSchema ()
    {
        final String METHOD = "loadSchema";

        TRACE.entry3(METHOD);

        TRACE.info3(METHOD, "modelFile {0}", _modelFile);
        String data = Util.getGarrefenHome() + File.separator + DATA_FILE;
        if (_modelFile != null) data = _modelFile;

        try {
            TRACE.info3(METHOD, "opening {0}", data);
            String xml = Util.readFile(data);
            XmlUtil xu = XmlUtil.getDefault();
            Document d = xu.parseString(xml, false);
            Element element = d.getDocumentElement();

            // at this point you can just walk the node tree or use
            // getElementsByTagName on the document or the root element
            // to find the elements you want and convert it into the
            // corresponding object.
            // In this example, builds the schema model.
            if (element != null) {
                // Only direct children of the root element are read; other tag names and text
                // nodes are ignored.
                for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element el = (Element) node;
                        String typeName = el.getTagName();
                        if (typeName.equals(MODEL_NODE)) {
                            try {
                                ModelSchema schema = new ModelSchema(el);
                                // _aliased only marks the entry; lookups follow the alias
                                // attribute itself.
                                if (schema._meta.get("alias") != null) {
                                    schema._aliased = true;
                                }
                                _models.put(schema.getName(),schema);
                            } catch (Exception e) {
                                TRACE.info3(METHOD, "parse error {0}", e);
                                System.out.println("error parsing model schema : " + e);
                            }
                        } else if (typeName.equals(PSEUDO_MODEL_NODE)) {
                            try {
                                ModelSchema schema = new ModelSchema(el);
                                if (schema._meta.get("alias") != null) {
                                    schema._aliased = true;
                                }
                                _pseudoModels.put(schema.getName(),schema);
                            } catch (Exception e) {
                                TRACE.info3(METHOD, "parse error {0}", e);
                                System.out.println("error parsing pseudo-model schema : " + e);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            TRACE.info3(METHOD, "parse error {0}", e);
            System.out.println(e);
            return;
        }
        TRACE.exit3(METHOD);
    }


    public static List<String> getSchemaNames ()
    {
        // An empty cache triggers a read, so a file without models is read again on every call.
        if (_models.size() == 0) loadSchema();

        // A copy that includes the names of aliased entries.
        return new ArrayList<String>(_models.keySet());
    }

    public static ModelSchema getSchema (String type)
    {
        if (_models.size() == 0) loadSchema();

        ModelSchema schema = _models.get(type);
        if (schema == null) return null;

        // handle aliased schemas
        String alias = (String)schema._meta.get("alias");
        // Aliases are followed recursively until a schema without one is found; an alias to an
        // unknown type gives null.
        if (alias != null) return getSchema(alias);

        // return the schema
        return schema;
    }

    public static ModelSchema getPseudoSchema (String type)
    {
        // Checked apart from _models; a reload refills both maps and overwrites same-named models.
        if (_pseudoModels.size() == 0) loadSchema();

        ModelSchema schema = _pseudoModels.get(type);
        if (schema == null) return null;

        // handle aliased schemas
        String alias = (String)schema._meta.get("alias");
        if (alias != null) return getPseudoSchema(alias);

        // return the schema
        return schema;
    }


    private Map<String,Object> _meta;    // the schema definition
    private Map<String, Field> _fields;  // the set of schema fields

    private boolean _aliased = false;

    private String _description;


    // Constructor
    ModelSchema (Element e) {

        // Every XML attribute is copied as a string into _meta, so name, idmClass, alias and any
        // others land there unchanged.
        final String METHOD = "ModelSchema(Element)";

        TRACE.entry4(METHOD, e);

        _meta = new HashMap<String,Object>();
        _fields = new HashMap<String, Field>();

        NamedNodeMap attrs = e.getAttributes();

        if (attrs != null) {
            for (int i=0; i<attrs.getLength(); ++i) {
                Node anode = attrs.item(i);
                if (anode.getNodeType() == Node.ATTRIBUTE_NODE) {
                    Attr att = (Attr) anode;

                    // get the name and value for each of the model schema top level properties
                    _meta.put(att.getName(), att.getValue());
                }
            }
        }

        // look for nested elements that define the schema fields, or descriptions
        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element) node;
                String typeName = el.getTagName();
                if (typeName.equals(FIELD_NODE)) {

                    try {
                        Field field = new Field(el);
                        // Fields are keyed by name, so a later field with the same name replaces
                        // the earlier one. A field that fails to parse is logged and left out.
                        _fields.put(field.getName(), field);
                    } catch (Exception ex) {
                        System.out.println("error parsing model schema field : " + ex);
                        TRACE.caught3(METHOD, ex);
                    }

                } else if (typeName.equals(DESCRIPTION_NODE)) {

                    // Only the first child's value is taken. An empty description element has no
                    // child and is skipped.
                    Node child = el.getFirstChild();
                    if (child != null) _description = child.getNodeValue();
                }
            }
        }
        TRACE.info4(METHOD, "fields {0}", _fields);
        TRACE.info4(METHOD, "meta {0}", _meta);
        TRACE.exit4(METHOD);
    }

    public String getName ()         { return (String)_meta.get("name"); }
    public String getIdmClass ()     { return (String)_meta.get("idmClass"); }
    public String getIntroduced ()   { return (String)_meta.get("introduced"); }
    public String getVersion ()      { return (String)_meta.get("version"); }
    public String getStyle ()        { return (String)_meta.get("style"); }
    public boolean isAlias ()        { return _aliased; }
    public String getDescription ()  { return _description; }


    public List<Field> getFields ()
    {
        // A copy in HashMap order, not document order.
        return new ArrayList<Field>(_fields.values());
    }

    /**
     * Looks up by field name.
     */
    public  Field getField (String type) { return _fields.get(type); }


    public static class Field {


        private Map<String,String> _meta;    // the schema definition
        private String _description;    // the field description

        // naming the field, which overrides the default naming
        // from the schema and also accounts for transformations for sub fields
        private String _columnName;

        /**
         * Not read from the XML. A columnName attribute stays in _meta and is read through
         * getAttribute; this returns null until setColumnName is called.
         */
        public  String getColumnName ()    { return _columnName; }
        public  void setColumnName (String s)  { _columnName = s; }

        public  String getName ()          { return _meta.get("name"); }
        public  String getFriendlyName () {
            String fname = _meta.get("friendlyName");
            if (fname != null) return fname;
            else return getName();
        }
        public  String getType ()          { return _meta.get("type"); }
        public  String getElementType ()   { return _meta.get("elementType"); }
        public  String getReferenceType () { return _meta.get("referenceType"); }
        public  String getMaxLength ()     { return _meta.get("max-length"); }
        /**
         * True only for an exact java.lang.Boolean type attribute.
         */
        public  boolean getIsBoolean ()    { return "java.lang.Boolean".equals(getType()); }
        /**
         * exported, persistent and queriable default to true when absent; any value other than a
         * case-insensitive "true" gives false.
         */
        public  boolean getIsExported ()   { 
            String exp = _meta.get("exported");
            if (exp == null) return true;
            return Boolean.parseBoolean(exp); 
        }
        public  boolean getIsPersistent ()   { 
            String exp = _meta.get("persistent");
            if (exp == null) return true;
            return Boolean.parseBoolean(exp); 
        }
        public  boolean getIsQueriable ()  { 
            String exp = _meta.get("queriable");
            if (exp == null) return true;
            return Boolean.parseBoolean(exp); 
        }
        public  String getDescription ()   { return _description; }
        public  String getAttribute (String key)   { return _meta.get(key); }

        // Constructor
        Field (Element e) {
            final String METHOD = "Field(Element)";

            TRACE.entry4(METHOD,e);
            
            _meta = new HashMap<String,String>();

            NamedNodeMap attrs = e.getAttributes();

            if (attrs != null) {
                for (int i=0; i<attrs.getLength(); ++i) {
                    Node anode = attrs.item(i);
                    if (anode.getNodeType() == Node.ATTRIBUTE_NODE) {
                        Attr att = (Attr) anode;

                        // get the name and value for each of the model schema field properties
                        _meta.put(att.getName(), att.getValue());
                    }
                }
            }

            // get the nested text description
            for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element el = (Element) node;
                    String typeName = el.getTagName();
                    if (typeName.equals(DESCRIPTION_NODE)) {
                        // An empty description element has no child and is skipped.
                        Node child = el.getFirstChild();
                        if (child != null) _description = child.getNodeValue();
                    }
                }
            }
            TRACE.info4(METHOD,"meta {0}", _meta);
            TRACE.exit4(METHOD,e);
        }

        public String toString ()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("Field: ");
            buf.append(getName());
            buf.append("\n");
            Iterator<String> keys = _meta.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                buf.append(key);
                buf.append(": ");
                buf.append(_meta.get(key));
                buf.append("\n");
            }
            return buf.toString();
        }
    }

    /**
     * Properties and fields appear in HashMap order.
     */
    public String toString ()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("ModelSchema: ");
        buf.append(getName());
        buf.append("\n");
        Iterator<String> keys = _meta.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            buf.append(key);
            buf.append(": ");
            buf.append(_meta.get(key));
            buf.append("\n");
        }
        Iterator<String> fields = _fields.keySet().iterator();
        while (fields.hasNext()) {
            String fieldName = fields.next();
            buf.append(_fields.get(fieldName).toString());
        }
        return buf.toString();
    }


}
