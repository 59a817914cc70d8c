/*
 * Builds an editor panel for one MetaView as three stacked sections: name, serviced type and
 * last-seen resource time at the top; a two-list chooser for enabled applications in the middle;
 * and an attribute table below that takes the remaining height. The constructor builds the
 * sections and then calls loadObject, which needs the name field and both list models to exist
 * already. Typing a name and pressing reset write into the MetaView at once. commit writes the
 * trimmed name, the constants of the selected applications and the table's attributes.
 */
package com.garrefen.ui.editor.metaview;

import com.garrefen.object.MetaView;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.util.GarrefenException;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Swing panel for editing the details of a MetaView.
 */
public class MetaViewPanel extends JPanel implements ActionListener {

    public static final String code_id = "$Id: MetaViewPanel.java,v 1.6 2008/11/05 21:57:13 devuser Exp $";

    // attributes panel is given whatever is left over    
    final static int PROPERTY_HEIGHT = 72;
    /**
     * Maximum height in pixels of the enabled-applications section, applied through setMaximumSize
     * so the vertical box cannot stretch it; PROPERTY_HEIGHT caps the properties section the same
     * way.
     */
    final static int APPLICATIONS_HEIGHT = 100;

    /**
     * Supplies the details view whose tree node is renamed while the name is typed, and is passed
     * on to the attribute table.
     */
    transient MetaViewModule _module;
    /**
     * The object being edited: the name listener and the reset button change it straight away,
     * while commit writes the other fields.
     */
    transient MetaView _metaView;

    JDialog _parent;
    
    JTextField _name;
    JComboBox _servicedType;
    JLabel _lastSeenResourceLastMod;
    JButton _resetLastSeenResource;
    
    /**
     * Holds the optional attributes; commit reads them back through getAttributes.
     */
    MetaViewAttributeTable _attributes;

    JPanel _enabledApplications;
    
    JPanel _properties;
    
    JButton _addAll;
    /**
     * Both application lists use a DefaultListModel, which the button handlers, loadObject and
     * commit cast to; a type moved by the buttons is removed from one list before it is added to
     * the other.
     */
    JList _availableApplicationsList;
    JList _selectedApplicationsList;
    JButton _addSelection;
    JButton _removeSelection;

    /**
     * Read by the attribute box's layout to work out how much height is left over.
     */
    Box _top;

    /*
     * Create a panel that allows the user to specify the details
     * of a MetaView.
     */
    public MetaViewPanel(MetaViewModule module, MetaView mv, boolean all) {
        _module = module;
        _metaView = mv;

        setLayout(new BorderLayout());

        // On each layout _top sets its preferred size to this panel's size, so although it sits in
        // the NORTH region it takes the full height and width.
        _top = new Box(BoxLayout.Y_AXIS) {
            public void doLayout() {
                super.doLayout();
                setPreferredSize(getParent().getSize());
            }
        };
        add(_top, BorderLayout.NORTH);
        
        //
        // Now add the remaining sections.
        //
        constructPropertiesPanel(_top);
        // The order of these calls sets the top-to-bottom order, because the Box's BoxLayout
        // ignores the BorderLayout constraint passed to add.
        constructEnabledApplicationsPanel(_top);
        constructAttributesPanel(_top);

        // Runs after all three sections exist, so every component created with a key string such
        // as UI_METAVIEWMODULE_METAVIEW_PANEL_NAME is in place when it is called.
        L10N.localize(this);
        
        //
        // Load the MetaView information to values on main panel.
        //
        loadObject();
    }
    
    /*
     * Create the global properties panel.
     */
    private void constructPropertiesPanel(Box parent) {
        _properties = new JPanel();
        _properties.setBorder(new TitledBorder("UI_METAVIEWMODULE_METAVIEW_PANEL_PROPERTIES_TITLE"));
        // Caps the height at PROPERTY_HEIGHT (72) while allowing any width.
        _properties.setMaximumSize(new Dimension(Integer.MAX_VALUE, PROPERTY_HEIGHT));
        _properties.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints con = new GridBagConstraints();
        // One constraints object is shared by every cell; each cell sets gridx, gridy and weightx
        // before add, and GridBagLayout copies the constraints on add, so later changes don't
        // affect cells already added.
        con.fill = GridBagConstraints.HORIZONTAL;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.insets = new Insets(1, 0, 1, 0);
        _properties.setLayout(layout);

        //
        // NAME
        //

        JLabel label = new JLabel("UI_METAVIEWMODULE_METAVIEW_PANEL_NAME");
        con.gridx = 0;
        con.gridy = 0;
        con.anchor = GridBagConstraints.WEST;
        _properties.add(label, con);

        // A two-space label forms spacer column 1 between the labels in column 0 and the fields in
        // column 2.
        label = new JLabel("  ");
        con.gridx = 1;
        con.gridy = 0;
        con.weightx = 0;
        _properties.add(label, con);

        _name = new JTextField(40);
        con.gridx = 2;
        con.gridy = 0;
        // Only column 2 gets weight (0.7), so extra width goes to the fields rather than to the
        // labels.
        con.weightx = 0.7;
        _properties.add(_name, con);
        
        _name.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {}
            public void keyTyped(KeyEvent e) {}

            // Fire event to update the name of the currently selected tree node
            // Do this because we want the name update as the user types, rather
            // than when the field focus is lost.
            public void keyReleased(KeyEvent e) {
                // Runs on every key release, including keys that leave the text unchanged, so the
                // tree node and the MetaView follow the untrimmed text; commit later stores the
                // trimmed name.
                _module.getDetails().renameObject(_metaView, _name.getText());
                // Also, rename the MetaView itself.
                _metaView.setName(_name.getText());
            }
        });
        
        //
        // SERVICED TYPE
        //

        label = new JLabel("UI_METAVIEWMODULE_METAVIEW_PANEL_SERVICEDTYPE");
        con.gridx = 0;
        con.gridy = 1;
        con.weightx = 0;
        _properties.add(label, con);

        label = new JLabel("  ");
        con.gridx = 1;
        con.gridy = 1;
        con.weightx = 0;
        _properties.add(label, con);
        
        //
        // TODO:  Fill
        // Don't set the selected item - this has to come later when we
        // properly fill with the list of serviced types.
        //
        JPanel p = new JPanel();
        // The combo sits WEST in a BorderLayout wrapper, so the HORIZONTAL fill stretches the
        // wrapper and the combo keeps its preferred width.
        p.setLayout(new BorderLayout());
        _servicedType = new JComboBox();
        _servicedType.addItem("User");
        con.gridx = 2;
        con.gridy = 1;
        con.weightx = 0.7;
        p.add(_servicedType, BorderLayout.WEST);
        _properties.add(p, con);
                
        //
        // LAST SEEN RESOURCE LAST MOD
        //
        
        label = new JLabel("UI_METAVIEWMODULE_METAVIEW_PANEL_LAST_SEEN_RESOURCE_LAST_MOD");
        con.gridx = 0;
        con.gridy = 2;
        con.weightx = 0;
        _properties.add(label, con);

        label = new JLabel("  ");
        con.gridx = 1;
        con.gridy = 2;
        con.weightx = 0;
        _properties.add(label, con);
        
        //
        // Create panel in this cell that includes the last seen resource last mod and
        // a reset button.
        //
        JPanel lastSeenResourcePanel = new JPanel();
        lastSeenResourcePanel.setLayout(new GridBagLayout());
        GridBagConstraints resPanelCon = new GridBagConstraints();
        // NONE keeps the value label and the reset button at their preferred sizes.
        resPanelCon.fill = GridBagConstraints.NONE;
        resPanelCon.anchor = GridBagConstraints.WEST;
        resPanelCon.gridx = 0;
        resPanelCon.gridy = 0;
        resPanelCon.weightx = 0;

        _resetLastSeenResource = new JButton("UI_METAVIEWMODULE_METAVIEW_PANEL_RESET_LAST_SEEN_RESOURCE");
        _resetLastSeenResource.setToolTipText("UI_METAVIEWMODULE_METAVIEW_PANEL_RESET_LAST_SEEN_RESOURCE_TOOL_TIP");
        _resetLastSeenResource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reset the value to [Long]-1 representing 'not set'. 
                _metaView.setLastSeenResourceLastMod(-1L);
                // The label is updated here because the MetaView changes at once and not at
                // commit; the value shows as the literal text -1.
                _lastSeenResourceLastMod.setText(Long.toString(-1L));
            }
        });

        _lastSeenResourceLastMod = new JLabel();
        // Shows the stored value as a raw long through Long.toString, for example -1 after a
        // reset.
        _lastSeenResourceLastMod.setText(Long.toString(_metaView.getLastSeenResourceLastMod()));
        Font font = _lastSeenResourceLastMod.getFont();
        // Rebuilds the font with the same name and size but Font.PLAIN, so the value is drawn in
        // plain style.
        _lastSeenResourceLastMod.setFont(new Font(font.getName(), Font.PLAIN, font.getSize()));
        
        lastSeenResourcePanel.add(_lastSeenResourceLastMod, resPanelCon);
        resPanelCon.gridx++;
        lastSeenResourcePanel.add(new JLabel("  "), resPanelCon);
        resPanelCon.gridx++;
        // Only the button cell gets weight 1.0, so spare width falls to that last cell and, with
        // the WEST anchor, the value and button stay packed to the left.
        resPanelCon.weightx = 1.0;
        lastSeenResourcePanel.add(_resetLastSeenResource, resPanelCon);
        
        con.gridx = 2;
        con.gridy = 2;
        con.weightx = 0.7;
        _properties.add(lastSeenResourcePanel, con);

        parent.add(_properties, BorderLayout.NORTH);

    }
    
    /*
     * Create the panel that lets us select which applications this
     * MetaView is enabled for.  Make it scrollable in the case
     * that there are MANY of them.
     */
    private void constructEnabledApplicationsPanel(Box parent) {
        _enabledApplications = new JPanel();
        _enabledApplications.setBorder(new TitledBorder("UI_METAVIEWMODULE_METAVIEW_PANEL_ENABLED_APPLICATIONS_TITLE"));
        _enabledApplications.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        // Caps this section at APPLICATIONS_HEIGHT (100); longer lists scroll inside their scroll
        // panes.
        _enabledApplications.setMaximumSize(new Dimension(Integer.MAX_VALUE, APPLICATIONS_HEIGHT));

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints con = new GridBagConstraints();
        con.fill = GridBagConstraints.BOTH;
        con.anchor = GridBagConstraints.NORTHWEST;
        _enabledApplications.setLayout(layout);

        DefaultListModel available = new DefaultListModel();
        // The available list starts with every type from AVAILABLE_APPLICATIONS; loadObject later
        // moves the enabled ones across.
        Iterator itr = MetaView.AVAILABLE_APPLICATIONS.getTypes().iterator();
        while (itr.hasNext()) {
            MetaView.ApplicationType type =
                    (MetaView.ApplicationType)itr.next();
            available.addElement(type);
        }
        _availableApplicationsList = new JList(available);
        JScrollPane scrollPane = new JScrollPane(_availableApplicationsList);
        scrollPane.setBorder(new TitledBorder("UI_METAVIEWMODULE_METAVIEW_PANEL_AVAILABLE"));
        con.weightx = 0.5;
        con.gridx = 0;
        con.gridy = 0;
        // A five-pixel right inset separates the available list from the button column.
        con.insets = new Insets(0,0,0,5);
        _enabledApplications.add(scrollPane, con);

        _availableApplicationsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Selecting here clears the other list's selection; that list's listener then sees
                // an empty selection and disables <, so only one of > and < is enabled at a time.
                if (!_availableApplicationsList.isSelectionEmpty()) {
                    _selectedApplicationsList.clearSelection();
                }
                if (_availableApplicationsList.getSelectedValues().length > 0) {
                    _addSelection.setEnabled(true);
                }
                else {
                    _addSelection.setEnabled(false);
                }
            }
        });

        Box buttonWrapper = new Box(BoxLayout.Y_AXIS);
        // On each layout > takes the size of >>; _addAll is assigned further down, but layout runs
        // only after construction, so it is set by then.
        _addSelection = new JButton(">") {
            public void doLayout() {
                super.doLayout();
                setSize(_addAll.getSize());
            }
        };
        // BoxLayout ignores the CENTER constraint; the buttons stack top to bottom in add order:
        // >, <, >>, <<.
        buttonWrapper.add(_addSelection, BorderLayout.CENTER);
        _addSelection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object[] newTypes =
                        _availableApplicationsList.getSelectedValues();
                DefaultListModel availableModel =
                        (DefaultListModel)_availableApplicationsList.getModel();
                DefaultListModel selectedModel =
                        (DefaultListModel)_selectedApplicationsList.getModel();
                // Remove them first
                for (int i = 0; i < newTypes.length; i++) {
                    // Removing before adding leaves each moved type only in the selected list; new
                    // entries are appended in the order getSelectedValues returns them.
                    availableModel.removeElement(newTypes[i]);
                }
                // Now add them.
                for (int i = 0; i < newTypes.length; i++) {
                    selectedModel.addElement(newTypes[i]);
                }
                _availableApplicationsList.clearSelection();
                // Turn off the add button - if they want more, they'll
                // have to select something!
                _addSelection.setEnabled(false);
            }
        });
        // Starts disabled because nothing is selected yet; the selection listener turns it on.
        _addSelection.setEnabled(false);
        
        _removeSelection = new JButton("<") {
            public void doLayout() {
                super.doLayout();
                setSize(_addAll.getSize());
            }
        };
        buttonWrapper.add(_removeSelection, BorderLayout.CENTER);
        _removeSelection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object[] newTypes =
                        _selectedApplicationsList.getSelectedValues();
                DefaultListModel availableModel =
                        (DefaultListModel)_availableApplicationsList.getModel();
                DefaultListModel selectedModel =
                        (DefaultListModel)_selectedApplicationsList.getModel();
                // Remove them first
                for (int i = 0; i < newTypes.length; i++) {
                    // Mirror of the > handler: moved types are appended to the end of the
                    // available list, so the original AVAILABLE_APPLICATIONS order is not
                    // restored.
                    selectedModel.removeElement(newTypes[i]);
                }
                // Now add them.
                for (int i = 0; i < newTypes.length; i++) {
                    availableModel.addElement(newTypes[i]);
                }
                _selectedApplicationsList.clearSelection();
                _removeSelection.setEnabled(false);
            }
        });
        _removeSelection.setEnabled(false);
        
        _addAll = new JButton(">>");
        buttonWrapper.add(_addAll, BorderLayout.CENTER);
        _addAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DefaultListModel availableModel =
                        (DefaultListModel)_availableApplicationsList.getModel();
                DefaultListModel selectedModel =
                        (DefaultListModel)_selectedApplicationsList.getModel();
                // Copy them all over, then clear the source list
                for (int i = 0; i < availableModel.getSize(); i++) {
                    // Appends every available entry after those already selected, e.g. selected
                    // [A] and available [B, C] give [A, B, C]; the source is emptied only after
                    // the loop, so the indices stay valid while it runs.
                    selectedModel.addElement(availableModel.get(i));
                }
                availableModel.removeAllElements();
                _availableApplicationsList.clearSelection();
                // An empty available list leaves nothing to add, so > is turned off.
                _addSelection.setEnabled(false);
            }
        });
        JButton removeAll = new JButton("<<");
        buttonWrapper.add(removeAll, BorderLayout.CENTER);
        removeAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DefaultListModel availableModel =
                        (DefaultListModel)_availableApplicationsList.getModel();
                DefaultListModel selectedModel =
                        (DefaultListModel)_selectedApplicationsList.getModel();
                // Copy them all over, then clear the source list
                for (int i = 0; i < selectedModel.getSize(); i++) {
                    // Same pattern as >> in the other direction: entries are appended after those
                    // already available, then the selected list is emptied.
                    availableModel.addElement(selectedModel.get(i));
                }
                selectedModel.removeAllElements();
                _selectedApplicationsList.clearSelection();
                _removeSelection.setEnabled(false);
            }
        });

        con.weightx = 0;
        con.gridx = 1;
        con.gridy = 0;
        con.anchor = GridBagConstraints.CENTER;
        // The button column has no weight, so the two lists split extra width 0.5 each; HORIZONTAL
        // fill widens the button box to its column.
        con.fill = GridBagConstraints.HORIZONTAL;
        _enabledApplications.add(buttonWrapper, con);

        DefaultListModel selectedModel = new DefaultListModel();
        _selectedApplicationsList = new JList(selectedModel);
        scrollPane = new JScrollPane(_selectedApplicationsList);
        scrollPane.setBorder(new TitledBorder("UI_METAVIEWMODULE_METAVIEW_PANEL_SELECTED"));
        con.weightx = 0.5;
        con.gridx = 2;
        con.gridy = 0;
        con.anchor = GridBagConstraints.NORTHWEST;
        // Anchor and fill are set back to NORTHWEST and BOTH because the button column changed
        // them on the shared constraints.
        con.fill = GridBagConstraints.BOTH;
        _enabledApplications.add(scrollPane, con);

        _selectedApplicationsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Mirror of the available list's listener: a selection here clears the other side
                // and drives the < button.
                if (!_selectedApplicationsList.isSelectionEmpty()) {
                    _availableApplicationsList.clearSelection();
                }
                if (_selectedApplicationsList.getSelectedValues().length > 0) {
                    _removeSelection.setEnabled(true);
                }
                else {
                    _removeSelection.setEnabled(false);
                }
            }
        });

        parent.add(_enabledApplications, BorderLayout.NORTH);
    }
    
    /*
     * Create the attributes table panel.
     */
    private void constructAttributesPanel(Box parent) {
        //
        // The attribute table will expand to the left and down.
        //
        Box b = new Box(BoxLayout.Y_AXIS) {
            public void doLayout() {
                super.doLayout();
               
                // Dynamic layout.
                // Go to fill space within the top panel. 
                Dimension parentSize = _top.getSize();
                Dimension propSize = _properties.getSize();
                Dimension appSize = _enabledApplications.getSize();
                // Remaining height is _top's height minus the two capped sections, e.g. 400 - 72 -
                // 100 = 228 when both are at their caps; it is recomputed on every layout, so the
                // table follows resizing.
                double height = parentSize.getHeight() - propSize.getHeight() - appSize.getHeight();
                setSize((int)parentSize.getWidth(), (int)height);
            }
        };
        
        // Add the sub-panel that manages the optional attributes.
        _attributes = new MetaViewAttributeTable(_module, _metaView);
        // The table is built with the same MetaView, so it starts from that object's attributes,
        // not from anything in this panel.
        b.add(_attributes, BorderLayout.NORTH);
        parent.add(b, BorderLayout.NORTH);
    }
    
    /**
     * Fills the controls from _metaView; it writes into _name and both list models, so it must run
     * after the properties and applications sections are built.
     */
    private void loadObject() {
        // Load main details
        _name.setText(_metaView.getName());
        
        
        // A list of constant strings; each one is turned back into its ApplicationType through
        // AVAILABLE_APPLICATIONS.getType.
        List selected = _metaView.getEnabledApplications();
        
        // Now load the saved enabled applications into the appropriate
        // list panel.  Deleted the selected from the available.
        DefaultListModel selectedModel =
                (DefaultListModel)_selectedApplicationsList.getModel();
        DefaultListModel availableModel =
                (DefaultListModel)_availableApplicationsList.getModel();

        // Nothing to move when no applications are enabled yet.
        if (null != _metaView.getEnabledApplications()) {
            Iterator itr = selected.iterator();
            while (itr.hasNext()) {
                MetaView.ApplicationType type =
                        MetaView.AVAILABLE_APPLICATIONS.getType((String)itr.next());
                // Appends in stored order and removes the first equal entry from the available
                // list; when the list is null, all types stay available and none are selected.
                selectedModel.addElement(type);
                availableModel.removeElement(type);
            }
        }
    }

    public void doLayout() {
        super.doLayout();
    }
    
    /**
     * Required when the panel implements ActionListener.
     */
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * Set the parent dialog for the panel.
     */
    public void setParent(JDialog parent) {
        _parent = parent;
    }

    /**
     * Writes the panel state into the MetaView; the caller decides when this runs, and until then
     * only the name and last-seen value have changed.
     */
    public void commit() throws GarrefenException {
        // Get the basic data.
        _metaView.setName(_name.getText().trim());
        
        //
        // TODO: Fill
        // Now based upon the selected type in the dropdown we
        // need to fill the Schema type attribute.
        //
        
        // Get the enabled applications.
        List items = new ArrayList();
        DefaultListModel model = (DefaultListModel)_selectedApplicationsList.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            MetaView.ApplicationType type =
                    (MetaView.ApplicationType)model.get(i);
            // getConstant yields the string that loadObject maps back with getType, so a commit
            // followed by a reload keeps the same list in the same order.
            items.add(type.getConstant());
        }
        _metaView.setEnabledApplications(items);

        // Commit to the attribute data.
        _metaView.setMetaViewAttributes(_attributes.getAttributes());
    }
}
