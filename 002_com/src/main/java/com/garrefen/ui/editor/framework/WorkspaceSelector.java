/*
 * Runs a modal dialog that asks for a workspace directory. It uses a WorkspacePanel with history
 * turned on and application-wide UI state stored in the application data directory. OK commits the
 * panel and builds a Workspace for the chosen directory. The dialog closes only when that
 * workspace's load returns true; otherwise WorkspaceWizard opens with that directory. The Create
 * button runs the wizard with no starting directory, and a completed wizard puts its directory
 * into the panel. run shows the dialog and returns the loaded Workspace, or null when canceled.
 */
package com.garrefen.ui.editor.framework;

import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.SimpleDialog;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.UIPersistence;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.util.Util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Dialog that is used to select a Workspace or create a new one.
 */
public class WorkspaceSelector extends SimpleDialog {
    public static final String code_id = "$Id: WorkspaceSelector.java,v 1.8 2008/11/05 21:57:06 devuser Exp $";

    private WorkspacePanel _workspacePanel;
    
    private transient Workspace _workspace;
    private transient UIPersistence _uiPersistence;
    
    public WorkspaceSelector(Dialog owner) {
        super(owner);
        init();
    }
    
    public WorkspaceSelector(Frame owner) {
        super(owner);
        init();
    }
    
    private void init() {
        /* Get the application ui settings */
        File uiStateFile = new File(Util.getApplicationDataDirectory(), "BPEUIState.xml");
        _uiPersistence = UIPersistence.getInstance(uiStateFile);
        
        setModal(true);
        setTitle("UI_EDITOR_WORKSPACE_SELECT_TITLE");
        setResizable(false);
        
        JButton createButton = new JButton("UI_EDITOR_WORKSPACE_SELECT_CREATE_BUTTON");
        createButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doCreate(null);
            }
        });
        
        
        _workspacePanel = new WorkspacePanel(_uiPersistence, 
                "UI_EDITOR_WORKSPACE_LOCATION_BORDER", "UI_EDITOR_WORKSPACE_SELECT_LABEL", true);
        getMainPanel().add(_workspacePanel, BorderLayout.CENTER);
        
        JPanel createPanel = new JPanel();
        createPanel.add(createButton);
        getMainPanel().add(createPanel, BorderLayout.SOUTH);
    }
    
    /**
     * A BorderLayout is needed because init places the workspace panel in CENTER and the create
     * button in SOUTH.
     */
    protected JPanel createMainPanel() {
        JPanel rv = new JPanel();
        rv.setLayout(new BorderLayout());
        
        return rv;
    }
    
    private void doCreate(File initialDir) {
        WorkspaceWizard wizard = new WorkspaceWizard(this, _uiPersistence);
        wizard.setWorkspaceDirectory(initialDir);
        wizard.run();
        if (wizard.isCompleted()) {
            _workspacePanel.setWorkspaceDirectory(wizard.getWorkspaceDirectory());
        }
    }
    
    /**
     * Commits the workspace panel.
     */
    public void commit() throws ValidationException {
        _workspacePanel.commit();
    }
    
    public void buttonOK() {
        try {
            commit();
            // When workspace.xml is missing, the dialog stays open and the wizard runs. If the
            // wizard completes, its directory fills the panel, and OK can be pressed again for
            // that directory.
            _workspace = new Workspace(_workspacePanel.getWorkspaceDirectory());
            boolean exists = _workspace.load();
            if (exists) { 
                dispose();
            }
            else {
                doCreate(_workspacePanel.getWorkspaceDirectory());
            }
        }
        catch(ValidationException x) {
            x.display(this);
        }
        catch(Throwable t) {
            SwingUtil.displayError(t);
        }
    }
    
    public Workspace run() {
        L10N.localize(this);
        pack();
        SwingUtil.showWindow(this);
        
        // A canceled dialog returns null, even if an earlier OK left behind a Workspace whose file
        // was missing.
        if (isCanceled()) return null;
        
        return _workspace;
    }

}
