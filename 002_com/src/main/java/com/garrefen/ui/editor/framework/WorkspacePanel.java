/*
 * Builds a panel where the user names a workspace directory. showHistory chooses once which
 * control is used: an editable combo box filled from the stored history for one field id, or a
 * plain text field. A Browse button opens a directory chooser and passes the choice to
 * setWorkspaceDirectory. commit validates the fields and, in history mode, records the entered
 * path and saves UI persistence at once. getWorkspaceDirectory reads the current text back as a
 * File. The accessors branch on showHistory, because only one of the two controls is ever built.
 */
package com.garrefen.ui.editor.framework;

import com.garrefen.ui.editor.util.Field;
import com.garrefen.ui.editor.util.FieldContext;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.SmallButton;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.UIPersistence;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class WorkspacePanel extends JPanel {
    public static final String code_id = "$Id: WorkspacePanel.java,v 1.8 2008/11/05 21:57:06 devuser Exp $";

    private transient UIPersistence _uiPersistence;
    private transient FieldContext _fieldContext;
    private transient Field _workspaceDirectory;
    /**
     * Set only in the constructor. It decides which control buildDirectorySubPanel creates, and
     * therefore which one commit, setWorkspaceDirectory and getWorkspaceDirectory read.
     */
    private boolean _showHistory;
    
    /**
     * The key under which directory history is read from and added to UI persistence.
     */
    private static final String WORKSPACE_DIRECTORY_FIELDID = "WORKSPACE_PANEL_DIRECTORY";
    
    public WorkspacePanel(UIPersistence uiPersistence, String border, String mainLabel, boolean showHistory) {
        _uiPersistence = uiPersistence;
        _fieldContext = new FieldContext();
        _showHistory = showHistory;
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(new CompoundBorder(new TitledBorder(border), new EmptyBorder(5,5,5,5)));        
        JTextArea label = new JTextArea(L10N.localize(mainLabel), 3, 30);
        label.setEditable(false);
        label.setLineWrap(true);
        label.setWrapStyleWord(true);
        label.setBackground(getBackground());
        // Limits the text area to its preferred size for 3 rows and 30 columns, so the vertical
        // box layout does not stretch it.
        label.setMaximumSize(label.getPreferredSize());
        add(SwingUtil.createBoxAlignmentWrapper(label, BoxLayout.Y_AXIS, -1));
        add(Box.createVerticalStrut(20));
        JPanel panel = buildDirectorySubPanel();
        add(SwingUtil.createBoxAlignmentWrapper(panel, BoxLayout.Y_AXIS, -1));
        JLabel required = new JLabel("UI_SWING_EDITFORM_JAVA_REQUIRED_FIELD_MSG");
        required.setForeground(Color.red);
        add(Box.createVerticalStrut(20));
        // The glue takes up any extra height, which pushes the required-field note to the bottom
        // of the panel.
        add(Box.createGlue());
        add(SwingUtil.createBoxAlignmentWrapper(required, BoxLayout.Y_AXIS, 0));
    }
    
    private JPanel buildDirectorySubPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new SwingUtil.BoxGridBagLayout());
        
        if (_showHistory) {
            // Past entries become the starting items. The box is editable so that a path not yet
            // in the history can be typed in.
            JComboBox combo = new JComboBox(_uiPersistence.getFieldHistory(WORKSPACE_DIRECTORY_FIELDID).toArray());
            combo.setPreferredSize(new Dimension(200, 25));
            combo.setEditable(true);
            _workspaceDirectory = _fieldContext.addField(panel, 
                    "UI_EDITOR_WORKSPACE_DIRECTORY", combo);
        } else {
            _workspaceDirectory = _fieldContext.addTextField(panel,
                    "UI_EDITOR_WORKSPACE_DIRECTORY");
        }
        
        // The field is flagged as required before commit runs validateFields on the shared field
        // context.
        _workspaceDirectory.setRequired(true);
        
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.insets = new Insets(1,50,1,1);
        gbc.anchor = GridBagConstraints.EAST;
        SmallButton browseButton = new SmallButton("UI_EDITOR_BROWSE_BUTTON");
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doBrowse();
            }
        });
        panel.add(browseButton, gbc);
        
        return panel;
    }
    
    private void doBrowse() {
        File file = SwingUtil.showOpenDirectoryDialog(_uiPersistence, this, 
                L10N.localize("UI_EDITOR_BROWSE_WORKSPACE_TITLE"));
        // A null result means no directory was chosen, so the field keeps its current value.
        if (file == null) return;
        
        setWorkspaceDirectory(file);
    }
    
    public void commit() throws ValidationException {
        // Validation runs first. If it throws, no history entry is added and nothing is saved.
        _fieldContext.validateFields();
        if (_showHistory) {
            JComboBox c = _workspaceDirectory.getComboBox();
            String dir = SwingUtil.getText(c);
            _uiPersistence.addFieldHistory(WORKSPACE_DIRECTORY_FIELDID, dir);
            // forceSave writes the updated history right away rather than waiting for a later
            // save.
            _uiPersistence.forceSave();
        }
    }

    public void setWorkspaceDirectory(File file) {
        // A null file gives a null path. In text-field mode, setText with null empties the field.
        String path = null;
        if (file != null) path = file.getAbsolutePath();
        
        if (_showHistory) {
            JComboBox c = _workspaceDirectory.getComboBox();
            ComboBoxModel m = c.getModel();
            // Not efficient
            boolean found = false;
            // Searches the list in order. An equal path already in the list is selected where it
            // is; otherwise the path is appended and the last index, size minus one, is selected.
            // For example, with 3 entries a new path lands at index 3.
            for(int i = 0; i < m.getSize(); i++) {
                String item = (String)m.getElementAt(i);
                if (item.equals(path)) {
                    found = true;
                    c.setSelectedIndex(i);
                    break;
                }
            }
            if (!found) {
                c.addItem(path);
                c.setSelectedIndex(c.getModel().getSize()-1);
            }
        } else {
            _workspaceDirectory.getTextField().setText(path);
        }
    }
    
    public File getWorkspaceDirectory() {
        String workspacePath = null;
        if (_showHistory) {
            JComboBox combo = _workspaceDirectory.getComboBox();
            workspacePath = SwingUtil.getText(combo);
        } else {
            workspacePath = SwingUtil.getText(_workspaceDirectory.getTextField());
        }
        // A null text gives null rather than a File.
        if (workspacePath == null) return null;
        
        return new File(workspacePath);
    }
}
