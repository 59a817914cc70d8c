/*
 * Shows the leaf entries of a Map or a List as rows of key, type and value, and writes edits
 * straight back into that collection. Every cell value is wrapped in a TypedObject that carries an
 * AttributeType and, for key cells, an optional Validator. The renderer draws Booleans as check
 * boxes and everything else as text. The shared cell editor picks a check box, an enum combo box
 * or a text field from the wrapped type, and on stop converts its contents into a new TypedObject
 * that setValueAtInternal applies. The map and list models keep a key list and a key-to-type map
 * that must stay in step with the backing collection through every insert, remove, swap and
 * rename.
 */
package com.garrefen.ui.editor.genericobject;

import com.garrefen.ui.editor.util.EnumComboBox;
import com.garrefen.ui.editor.util.InfoTable;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.Enum;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObject;
import com.garrefen.util.XmlObjectFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Displays a tabular list of attribute values.
 *
 */
public class AttributeTable extends InfoTable {

    //////////////////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: AttributeTable.java,v 1.20 2008/11/05 21:57:08 devuser Exp $";

    private static final long serialVersionUID = -7815743574559122705L;

    /**
     * Transient, so it is left out when the table is serialized; it is only stored by the
     * constructor.
     */
    transient GenericObjectModule _module;

    //////////////////////////////////////////////////////////////////////////////////////
    // Types
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Type of an attribute value, matched by its Java class.
     */
    private static final class AttributeType extends Enum {
        /**
         * The two null arguments go to the Enum base; the Java class kept here is what forClass
         * matches against.
         */
        private AttributeType(String name, Class javaClass) {
            super(name, null, null);
            _javaClass = javaClass;
        }

        public Class getJavaClass() { return _javaClass; }

        /**
         * Compared by identity in forClass; it is null for NULL, which is how a null value maps to
         * that type.
         */
        private Class _javaClass;

        public static final AttributeType NULL = new AttributeType("null", null);
        public static final AttributeType BOOLEAN = new AttributeType("boolean", Boolean.class);
        public static final AttributeType INT = new AttributeType("int", Integer.class);
        public static final AttributeType STRING = new AttributeType("string", String.class);
        public static final AttributeType XML_OBJECT = new AttributeType("XmlObject", XmlObject.class);

        /**
         * A null object passes a null class, which matches NULL; an Integer 5 gives Integer.class
         * and so INT.
         */
        public static AttributeType forObject(Object obj) { return forClass(obj == null ? null : obj.getClass()); }

        /**
         * Walks the AttributeType constants returned by Enum.getEnums and takes the first whose
         * class is exactly the given one; subclasses do not match because the test is ==.
         */
        public static AttributeType forClass(Class clazz) {
            for (Iterator it = Enum.getEnums(AttributeType.class).iterator(); it.hasNext();) {
                AttributeType enm = (AttributeType)it.next();
                if (enm.getJavaClass() == clazz)
                    return enm;
            }
            // Any class without an exact match, such as Long or an application Enum subclass,
            // falls back to XML_OBJECT; the editor handles enums by checking instanceof Enum
            // before it looks at this type.
            return XML_OBJECT;
        }
    }

    /**
     * Encapsulates an Object and an AttributeType.
     */
    private static class TypedObject {
        /**
         * Null for the type-column cells, whose object is itself an AttributeType rather than a
         * value.
         */
        private AttributeType _type;
        private Object _object;
        /**
         * Only key cells of a map model get a validator; value and type cells carry null.
         */
        private Validator _validator;

        public TypedObject(AttributeType type, Object object, Validator validator) {
            _type = type;
            _object = object;
            _validator = validator;
        }

        public AttributeType getType() { return _type; }

        public Validator getValidator() { return _validator; }

        public Object getObject() { return _object; }

        public String toString() { return "TypedObject( " + _type + ", " + _object + " )"; }

        /**
         * Returning false makes stopCellEditing refuse the stop, so the editor stays open on the
         * rejected value.
         */
        interface Validator {
            boolean validateChange(Object oldValue, Object newValue);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //
    // Cell Editor
    //
    //////////////////////////////////////////////////////////////////////////////////////

    protected TableCellEditor getTableCellEditor() { return new CellEditor(); }

    /**
     * One editor instance reuses three components and hands out whichever fits the cell; _original
     * is set when editing starts, _new when a stop succeeds, and _isEditing guards stopCellEditing
     * so stray action events do nothing outside an edit.
     */
    private class CellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        JCheckBox _checkBox;
        EnumComboBox _comboBox;
        JTextField _text;
        JComponent _component;
        transient TypedObject _original;
        transient TypedObject _new;
        boolean _isEditing;

        public CellEditor() {
            super();

            _checkBox  = new JCheckBox();
            _comboBox = new EnumComboBox();
            _text = new JTextField();
            _component = null;
            _original = null;
            _new = null;
            _isEditing = false;

            // Any action from these components, such as Enter in the text field, a check box
            // toggle or a combo selection, ends the edit through actionPerformed.
            _checkBox.addActionListener(this);
            _text.addActionListener(this);
            _comboBox.addActionListener(this);
        }

        /*
         * Override method from AbstractCellEditor.
         */
        public boolean isCellEditable(EventObject anEvent) {
            // Mouse presses on text-like cells need a double click, while Boolean cells and type
            // cells (whose type is null) start editing on a single click; any other event,
            // including the null event of a programmatic editCellAt, always allows editing.
            if (anEvent instanceof MouseEvent) {
                MouseEvent e = (MouseEvent)anEvent;
                Point point = e.getPoint();
                int column = getTable().columnAtPoint(point);
                int row =  getTable().rowAtPoint(point);
                // columnAtPoint and rowAtPoint return -1 when the press is outside every cell.
                if (column < 0 || row < 0) {
                    return false;
                }
                else {
                    TableModel model = getTable().getModel();
                    // The cast holds because AttributesModel.getValueAt wraps every cell in a
                    // TypedObject.
                    AttributeType type = ((TypedObject)model.getValueAt(row, column)).getType();
                    if (type == AttributeType.NULL || type == AttributeType.STRING || type == AttributeType.INT || type == AttributeType.XML_OBJECT) {
                        return e.getClickCount() >= 2;
                    }
                    else {
                        return true;
                    }
                }
            }
            else {
                return true;
            }
        }

        /*
         * Override method from AbstractCellEditor.
         */
        public boolean stopCellEditing() {
            // if we're not editing then just short circuit this.
            if (!_isEditing)
                return true;

            // determine the type of object based on the type of editor
            AttributeType originalType = _original.getType();
            Object originalValue = _original.getObject();

            AttributeType newType = null;
            Object newValue = null;

            // Enum values come first, which also covers type cells because AttributeType is an
            // Enum; newType stays null here, matching the null type of the type column.
            if (originalValue instanceof Enum) {
                newValue = _comboBox.getSelectedEnum();
            }
            else if (originalType == AttributeType.BOOLEAN) {
                newType = AttributeType.BOOLEAN;
                newValue = Boolean.valueOf(_checkBox.isSelected());
            }
            else {
                // A null from SwingUtil.getText turns the value into null of type NULL, whatever
                // the original type was.
                String text = SwingUtil.getText(_text);
                if (text == null) {
                    newType = AttributeType.NULL;
                    newValue = null;
                }
                else if (originalType == AttributeType.NULL) {
                    newType = AttributeType.STRING;
                    newValue = text;
                }
                else if (originalType == AttributeType.INT) {
                    try {
                        newValue = new Integer(text);
                        newType =  AttributeType.INT;
                    }
                    catch (NumberFormatException e) {
                        newType = AttributeType.STRING;
                        newValue = text;
                    }
                }
                else if (originalType == AttributeType.STRING) {
                    newType = AttributeType.STRING;
                    newValue = text;
                }
                else if (originalType == AttributeType.XML_OBJECT) {
                    try {
                        newValue = XmlObjectFactory.create(text);
                        newType = AttributeType.XML_OBJECT;
                        if (!GenericObjectUtil.isLeaf(newValue)) {
                            SwingUtil.displayError(getTable(), "May not create an attribute of a non-attribute type: " + newValue.getClass().getName());
                            return false;
                        }
                    }
                    catch (GarrefenException e) {
                        SwingUtil.displayError(getTable(), "Unable to parse XmlObject", e);
                        return false;
                    }
                }
                else {
                    // this is bad because we need to handle the new object
                    throw new RuntimeException("Missing case: " + originalType);
                }
            }

            // verify that the new value is ok
            TypedObject.Validator validator = _original.getValidator();
            // A rejected change keeps the editor open, and focus is given back to the component so
            // the user can correct the value.
            if (validator != null && !validator.validateChange(originalValue, newValue)) {
                // we have to invoke later or the focus is bad when this
                // is called from a mouse press.
                javax.swing.SwingUtilities.invokeLater(
                    new Runnable() {public void run() { _component.requestFocus(); }});

                return false;
            }

            // The validator is carried into the new value so a later edit of the same cell is
            // checked the same way.
            _new = new TypedObject(newType, newValue, validator);
            // AbstractCellEditor notifies its listeners, and JTable then reads getCellEditorValue
            // and stores it in the model.
            boolean stopped = super.stopCellEditing();
            // Cleared only when the stop went through, so a later action event ends an edit that
            // is still open.
            _isEditing = !stopped;
            return stopped;
        }

        /*
         * Implement method from TableCellEditor.
         */
        public Object getCellEditorValue() {
            // Null until the first successful stop; after that it holds the value of the most
            // recent stop.
            return _new;
        }

        /*
         * Implement method from TableCellEditor.
         */
        public Component getTableCellEditorComponent(JTable table, Object typedObject, boolean isSelected, int row, int col) {
            // Remembered so stopCellEditing can choose its conversion from the original type and
            // pass the original value to the validator.
            _original = (TypedObject)typedObject;
            AttributeType originalType = _original.getType();
            Object originalValue = _original.getObject();

            // can be instance of enum, boolean, int, string
            if (originalType == AttributeType.BOOLEAN) {
                // Booleans are checked before enums, so a Boolean cell always gets the check box.
                _checkBox.setSelected(((Boolean)originalValue).booleanValue());
                _component = _checkBox;
            }
            else if (originalValue instanceof Enum) {
                // The combo box is filled with the constants of the value's own class, so a type
                // cell offers the AttributeType choices.
                Class enumClass = originalValue.getClass();
                _comboBox.setEnumClass(enumClass);
                _comboBox.setSelectedEnum((Enum)originalValue);
                _component = _comboBox;
            }
            else if (originalType == AttributeType.INT ||
                     originalType == AttributeType.STRING ||
                     originalType == AttributeType.NULL) {
                // INT, STRING and NULL share the text field; null shows as empty text, and
                // stopCellEditing parses the text again based on the original type.
                _text.setText(originalValue == null ? null : originalValue.toString());
                _component = _text;
            }
            else if (originalType == AttributeType.XML_OBJECT) {
                // XML objects are edited as their XML text, which stopCellEditing parses back with
                // XmlObjectFactory.create.
                _text.setText(XmlObjectFactory.toXml(originalValue));
                _component = _text;
            }
            else {
                // this is bad because we'll need to handle the gui
                throw new RuntimeException("Missing case: " + originalType);
            }

            // Opaque, with the table's colours, so the editor matches the cell it covers.
            _component.setOpaque(true);
            _component.setForeground(table.getForeground());
            _component.setBackground(table.getBackground());

            // we have to invoke later or the focus is bad when this
            // is called from a mouse press.
            javax.swing.SwingUtilities.invokeLater(
                new Runnable() {public void run() { _component.requestFocus(); }});

            // Set last, so an action event raised while a component is being filled in finds
            // _isEditing false and is ignored instead of stopping the edit early.
            _isEditing = true;

            return _component;
        }

        /*
         * Implement method from ActionListener.
         */
        public void actionPerformed(ActionEvent e) {
            // any action from the check box, combo box or text field
            // stops editing.
            stopCellEditing();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //
    // Cell Renderer
    //
    //////////////////////////////////////////////////////////////////////////////////////

    protected TableCellRenderer getTableCellRenderer() {
        return new CellRenderer();
    }

    /**
     * The label and check box are reused for every cell, and each call sets their state anew.
     */
    private static class CellRenderer implements TableCellRenderer {
        JLabel _label;
        JCheckBox _checkBox;

        public CellRenderer() {
            super();

            _label = new JLabel();
            _checkBox  = new JCheckBox();
        }

        public Component getTableCellRendererComponent(JTable table, Object typedObject, boolean isSelected,
                                                       boolean hasFocus, int row, int col) {
            // Only the wrapped object is looked at; the stored type plays no part in how a cell is
            // drawn.
            Object value = ((TypedObject)typedObject).getObject();
            JComponent component = null;

            if (value instanceof Boolean) {
                _checkBox.setSelected(((Boolean)value).booleanValue());
                component = _checkBox;
            }
            else {
                // Type cells hold an AttributeType, which is shown by its name.
                if (value instanceof AttributeType) {
                    value = ((AttributeType)value).getName();
                }

                // A null value shows as an empty label.
                if (value != null) {
                    _label.setText(value.toString());
                }
                else {
                    _label.setText(null);
                }

                component = _label;
            }

            return component;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //
    // Table Model
    //
    //////////////////////////////////////////////////////////////////////////////////////

    private abstract class AttributesModel extends AbstractModel {
        /**
         * The Map or List being shown; subclasses read and write it directly, so edits change it
         * in place.
         */
        private Object _object;

        public AttributesModel(Object obj) { _object = obj; }

        ////////////////////////////////////////////////////////////////////////////
        //
        // Row objects are not supported by this model
        //
        ////////////////////////////////////////////////////////////////////////////

        /*
         * This method is not supported by this model.
         */
        public Object getRowObject(int row) {
            throw new UnsupportedOperationException();
        }

        /*
         * This method is not supported by this model.
         */
        protected void replaceRowInternal(Object original, Object neu) {
            throw new UnsupportedOperationException();
        }

        ////////////////////////////////////////////////////////////////////////////
        //
        // Implementations of TableModel methods
        //
        ////////////////////////////////////////////////////////////////////////////

        /*
         * Implement method from TableModel.
         */
        public final int getColumnCount() { return 3; }

        /*
         * Implement method from TableModel.
         */
        public final String getColumnName(int col) {
            // Column 0 is headed by the subclass, as Name for maps and Index for lists.
            switch (col) {
                case 0: return getKeyColumnName();
                case 1: return "Type";
                case 2: return "Value";
                default:
                    throw new RuntimeException("Unexpected column: " + col);
            }
        }

        /*
         * Implement method from TableModel.
         */
        public final int getRowCount() {
            // Only leaf keys are rows, so the row count can be smaller than the size of the
            // collection.
            return getKeys().size();
        }

        /*
         * Implement method from TableModel.
         */
        public final Object getValueAt(int row, int col) {
            // the value depends on the key type
            Object value = null;
            // Rows map to keys through the subclass's key list, which sets the row order.
            Object key = getKeys().get(row);

            if (col == 0) {
                // The key's type comes from its current class, and only key cells get a validator,
                // so only renames are checked.
                value = new TypedObject(AttributeType.forObject(key), key, getKeyValidator());
            }
            else if (col == 1) {
                // The type column holds the AttributeType as its object and a null type, which
                // sends it to the combo box editor and the name renderer.
                value = new TypedObject(null, getType(key), null);
            }
            else {
                // The value column uses the stored type rather than re-deriving it, so a value
                // changed through the type column keeps the type the user chose.
                value = new TypedObject(getType(key), getValue(key), null);
            }

            return value;
        }

        /*
         * Returns the Map or List shown by this model.
         */
        public final Object getObject() { return _object; }

        /*
         * Implement method from TableModel.
         */
        public final boolean isCellEditable(int row, int col) {
            // The table-wide editable flag overrides the per-column rule.
            if (!AttributeTable.this.isEditable())
                return false;

            // the key is only editable when supported
            return col != 0 || isKeyEditable();
        }

        /*
         * Override method from AbstractModel.
         */
        protected final void setValueAtInternal(Object typedObject, int row, int col) {
            Object key = getKeys().get(row);
            AttributeType newType = ((TypedObject)typedObject).getType();
            Object newValue = ((TypedObject)typedObject).getObject();

            // A value edit stores both the value and the type chosen by the editor, keeping the
            // type map in step with the value.
            if (col == 2) {
                putValue(key, newValue);
                putType(key, newType);
            }
            else if (col == 1) {
                // Changing the type converts the current value. For example, "true" becomes
                // Boolean true, while "abc" or null becomes false; "12" becomes Integer 12, while
                // "abc" becomes 0; null becomes "" as a String.
                Object orig = getValue(key);
                Object conv = orig;

                // The editor delivers the chosen AttributeType constant as the object, so identity
                // comparison is enough.
                if (newValue == AttributeType.NULL) {
                    conv = null;
                }
                else if (newValue == AttributeType.BOOLEAN) {
                    conv = Boolean.valueOf(String.valueOf(orig));
                }
                else if (newValue == AttributeType.INT) {
                    try {
                        conv = new Integer(String.valueOf(orig));
                    }
                    catch (NumberFormatException e) {
                        conv = new Integer(0);
                    }
                }
                else if (newValue == AttributeType.STRING) {
                    if (orig == null) {
                        conv = "";
                    }
                    else {
                        conv = orig.toString();
                    }
                }
                else if (newValue == AttributeType.XML_OBJECT) {
                    // the value is kept as it is
                }
                else {
                    // this is bad cause we have to do work with the ui
                    throw new RuntimeException("Missing case: " + newValue);
                }

                putValue(key, conv);
                putType(key, (AttributeType)newValue);
            }
            else {
                // Column 0 is a rename; isCellEditable only lets it through for models whose keys
                // are editable.
                editKey(key, newValue);
            }
        }

        /*
         * Override method from AbstractModel.
         */
        public Object newObject() { return new Object(); }

        /*
         * Override method from AbstractModel.
         */
        protected final void deleteRowInternal(int i) {
            // Looks the key up before removing it, because removeKey changes the key list that row
            // indexes rely on.
            Object key = getKeys().get(i);
            removeKey(key);
            // A whole-table change event is fired, since removal can also renumber the keys of
            // later rows.
            fireTableChanged(new TableModelEvent(this));
        }

        /*
         * Override method from AbstractModel.
         */
        protected final void insertRowInternal(int selected, Object row) {
            // The row object is ignored, and subclasses create their own placeholder entry after
            // the selected row (at 0 when none is selected).
            insertRowInternal(selected + 1);
        }

        ////////////////////////////////////////////////////////////////////////////
        //
        // Abstract Methods
        //
        ////////////////////////////////////////////////////////////////////////////
        protected abstract List getKeys();
        /**
         * Subclasses keep getKeys as the row order and the type map keyed by the same key objects,
         * and every mutator below must update both along with the backing collection.
         */
        protected abstract AttributeType getType(Object key);
        protected abstract AttributeType putType(Object key, AttributeType type);
        protected abstract Object getValue(Object key);
        protected abstract Object putValue(Object key, Object value);
        protected abstract void removeKey(Object key);
        protected abstract String getKeyColumnName();
        protected abstract boolean isKeyEditable();
        protected abstract void editKey(Object oldKey, Object newKey);
        protected abstract boolean isSwapSupported();
        protected abstract void swapRowsInternal(int from, int to);
        /**
         * Index is a row position in the key list, not a position in the backing collection.
         */
        protected abstract void insertRowInternal(int index);

        /**
         * Get a validator for changing a key.  This defaults to null,
         * indicating that verification is not necessary.
         */
        protected TypedObject.Validator getKeyValidator() { return null; }
    }

    private class MapAttributesModel extends AttributesModel {
        private static final long serialVersionUID = -5504468225176635808L;

        private List _keys;
        private Map _types;

        public MapAttributesModel(Map obj) {
            super(obj);

            _keys = new ArrayList();
            _types = new HashMap();

            // grab all the keys and sort them so they are always in
            // alpha order
            List names = new ArrayList(getMap().keySet());
            // Keys are sorted in natural order, so they must be mutually Comparable or the sort
            // throws ClassCastException.
            Collections.sort(names);

            // find all the leaf nodes
            for (Iterator it = names.iterator(); it.hasNext();) {
                Object key = it.next();
                Object value = getValue(key);
                // Non-leaf values such as nested maps or lists get no row, but they stay in the
                // map.
                if (GenericObjectUtil.isLeaf(value)) {
                    _keys.add(key);
                }
            }

            // set up the types for these
            for (Iterator it = _keys.iterator(); it.hasNext();) {
                Object key = it.next();
                Object value = getValue(key);
                // Initial types come from each value's current class.
                _types.put(key, AttributeType.forObject(value));
            }
        }

        protected List getKeys() { return _keys; }
        protected AttributeType getType(Object key) { return (AttributeType)_types.get(key); }
        protected AttributeType putType(Object key, AttributeType type) { return (AttributeType)_types.put(key, type); }
        protected Object getValue(Object key) { return getMap().get(key); }
        protected Object putValue(Object key, Object value) { return getMap().put(key, value); }
        /**
         * The key is removed from the types, the row list and the map together, so no row is left
         * without a backing entry.
         */
        protected void removeKey(Object key) {
            _types.remove(key);
            _keys.remove(key);
            getMap().remove(key);
        }
        protected String getKeyColumnName() { return "Name"; }
        protected boolean isKeyEditable() { return true; }

        protected void editKey(Object oldKey, Object newKey) {
            Map map = getMap();
            // Removing before putting carries the value over to the new key and also works when a
            // key is renamed to itself.
            map.put(newKey, map.remove(oldKey));
            _types.put(newKey, _types.remove(oldKey));
            // The renamed key keeps its row position; the list is not sorted again.
            _keys.set(_keys.indexOf(oldKey), newKey);
        }

        protected boolean isSwapSupported() { return false; }
        protected void swapRowsInternal(int i, int j) { throw new UnsupportedOperationException(); }

        /**
         * The placeholder name is unique in the map: "New Attribute" first, then "New Attribute
         * 2", "New Attribute 3" and so on, because num is incremented before use.
         */
        protected void insertRowInternal(int i) {
            // create a key
            Map map = getMap();
            String base = "New Attribute";
            String key = base;
            int num = 1;
            while (map.containsKey(key))
                key = base + " " + ++num;

            // put it in the lists
            _keys.add(i, key);
            // A new row starts as a null value of type NULL, so it edits as text.
            _types.put(key, AttributeType.NULL);

            // now put it in the map
            map.put(key, null);
        }

        /**
         * Validates a renamed key against the map.
         */
        protected TypedObject.Validator getKeyValidator() {
            // A new validator is built on each call; it checks each rename against the live map
            // and uses the table to show any error.
            return new TypedObject.Validator() {
                public boolean validateChange(Object oldValue, Object newValue) {
                    return GenericObjectUtil.validateGenericObjectKey(MapAttributesModel.this.getMap(), AttributeTable.this.getTable(), oldValue, newValue);
                }
            };
        }

        public Map getMap() { return (Map)getObject(); }
    }

    /**
     * Keys are Integer positions of the leaf elements, so a list [a, nested, b] has keys 0 and 2;
     * inserts and removes must renumber the later keys to match the list.
     */
    private class ListAttributesModel extends AttributesModel {
        private List _keys;
        private Map _types;

        public ListAttributesModel(List obj) {
            super(obj);

            _keys = new ArrayList();
            _types = new HashMap();

            // for lists the key is the index in the list.  just grab all
            // the indices
            for (int i = 0; i < obj.size(); i++) {
                Object value = obj.get(i);
                if (GenericObjectUtil.isLeaf(value)) {
                    _keys.add(new Integer(i));
                }
            }

            // set up the types for these
            for (Iterator it = _keys.iterator(); it.hasNext();) {
                Object key = it.next();
                Object value = getValue(key);
                _types.put(key, AttributeType.forObject(value));
            }
        }

        protected List getKeys() { return _keys; }
        protected AttributeType getType(Object key) { return (AttributeType)_types.get(key); }
        protected AttributeType putType(Object key, AttributeType type) { return (AttributeType)_types.put(key, type); }
        /**
         * Keys are cast to Integer and used as list positions.
         */
        protected Object getValue(Object key) { return getList().get(((Integer)key).intValue()); }

        protected Object putValue(Object key, Object value) {
            int index = ((Integer)key).intValue();
            List list = getList();

            // A key equal to the list size appends instead of replacing.
            if (index == list.size()) {
                list.add(value);
                return null;
            }
            else {
                return list.set(index, value);
            }
        }

        protected void removeKey(Object key) {
            // adjust the rest of the keys in two places - in the types mapping
            // and in the value list of keys.  start at the key removed, decrement
            // it and reset it in both places.

            int index = _keys.indexOf(key);
            // Ascending order matters: each later key moves down by one into a slot that is either
            // the removed key or one already vacated, so no type is overwritten before it moves.
            // For keys 0,1,2 with 1 removed, 2 becomes 1 and its type moves with it.
            for (int i = index+1; i < _keys.size(); ++i) {
                Integer oldKey = (Integer)_keys.get(i);
                Integer newKey = new Integer(oldKey.intValue() - 1);

                _keys.set(i, newKey);
                _types.put(newKey, _types.remove(oldKey));
            }

            // now do the actual removal
            _keys.remove(index);
            // Removes by the original key's position; the non-leaf elements after it shift down
            // too, which matches the renumbered keys.
            getList().remove(((Integer)key).intValue());
        }

        protected String getKeyColumnName() { return "Index"; }
        protected boolean isKeyEditable() { return false; }
        protected void editKey(Object oldKey, Object newKey) { throw new UnsupportedOperationException(); }
        protected boolean isSwapSupported() { return true; }

        /**
         * The keys stay where they are, and only the list values and their types trade places.
         */
        protected void swapRowsInternal(int i, int j) {
            List list = getList();
            Integer key1 = (Integer)_keys.get(i);
            Integer key2 = (Integer)_keys.get(j);

            // just swap the values the keys point to
            list.set(key1.intValue(), list.set(key2.intValue(), list.get(key1.intValue())));
            // Same swap idiom for the types: the inner put stores key1's type under key2 and
            // returns key2's old type for key1.
            _types.put(key1, _types.put(key2, _types.get(key1)));
        }

        /**
         * Inserts a null placeholder at a row position, shifting later elements and renumbering
         * their keys.
         */
        protected void insertRowInternal(int index) {
            // need to do four things - add a key at the index, update the
            // ones following by incrementing their value, set the type and
            // put the object in the real list

            // two cases - the key is at the end or not at the end

            if (index < _keys.size()) {
                // The new row takes over the key at this row, and that key and every later one
                // move up by one.
                Integer key = (Integer)_keys.get(index);

                // update the keys following by incrementing their value
                for (int i = _keys.size() - 1; i >= index; --i) {
                    // Runs from the end backwards, so key k+1's type is moved before key k's type
                    // lands on it. With keys 0,1,2 and an insert at row 1, 2 becomes 3, 1 becomes
                    // 2, and the new key 1 is added.
                    Integer oldKey = (Integer)_keys.get(i);
                    Integer newKey = new Integer(oldKey.intValue() + 1);

                    _keys.set(i, newKey);
                    _types.put(newKey, _types.remove(oldKey));
                }

                // add the type and the key
                _types.put(key, AttributeType.NULL);
                _keys.add(index, key);

                // finally add the value
                getList().add(key.intValue(), null);
            }
            else {
                // create an index at the end
                Integer key = new Integer(getList().size());
                // At the end the key is the list size rather than the last key plus one, so
                // trailing non-leaf elements stay before the new null.
                getList().add(key.intValue(), null);

                // add the type and the key
                _types.put(key, AttributeType.NULL);
                _keys.add(index, key);
            }
        }

        public List getList() { return (List)getObject(); }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Construct a new AttributeTable.
     */
    public AttributeTable(GenericObjectModule m, Object obj) {
        // The three flags go to InfoTable's constructor.
        super(true, true, false);
        _module = m;

        setTitle("Attributes");
        setIntercellSpacing(new Dimension(1,1));

        // The fixed row height together with equal minimum and maximum rows makes the preferred
        // scroll area four rows tall.
        setRowHeight(22);
        setMinPreferredScrollableRows(4);
        setMaxPreferredScrollableRows(4);

        // Builds the model that fits the given collection.
        setObject(obj);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////////////////////

    protected void doButton(int button) {
        // finish any pending edit first
        if (!commit()) {
            // If the pending edit cannot be stopped, for example because a rename or an XML value
            // was rejected, the button does nothing.
            return;
        }

        // do the default button event handling
        super.doButton(button);

        // button 0 adds a row; start editing it so the key can be typed
        if (button == 0) {
            // The selected row is taken as the row that the add just created.
            int newRow = getSelectedRow();
            AttributesModel model = (AttributesModel)getModel();

            if (model.isKeyEditable()) {
                // editCellAt without an event passes CellEditor.isCellEditable's non-mouse case,
                // so the editor opens without a double click.
                getTable().editCellAt(newRow, 0);
                Component component = getTable().getEditorComponent();
                if (component instanceof javax.swing.text.JTextComponent) {
                    javax.swing.text.JTextComponent textComp = (javax.swing.text.JTextComponent)component;
                    // Selecting the placeholder name lets typing replace it at once.
                    textComp.selectAll();
                }
            }
            else {
                // List keys cannot be edited, so editing starts on the value column instead.
                getTable().editCellAt(newRow, 2);
            }
        }
    }

    /**
     * Set the object represented by the table.
     * obj is a Map or a List.
     */
    public void setObject(Object obj) {
        AttributesModel model;

        // Anything that is not a Map is cast to List, so other types fail the cast here.
        if (obj instanceof Map) {
            model = new MapAttributesModel((Map)obj);
        }
        else {
            model = new ListAttributesModel((List)obj);
        }

        // Up and down moves are turned on only for list models, the only ones that support
        // swapping.
        setUpDown(model.isSwapSupported());
        setModel(model);
    }

    /**
     * Return the object represented by the table
     */
    public Object getObject() {
        // The collection is edited in place, so this holds every committed edit.
        TableModel m = getTable().getModel();
        return ((AttributesModel)m).getObject();
    }

    public boolean commit() {
        // True when no editor is active; otherwise the result of stopping it, which is false when
        // validation or parsing rejects the value.
        return getTable().getCellEditor() == null || getTable().getCellEditor().stopCellEditing();
    }
}
