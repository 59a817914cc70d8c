/*
 * Holds a workspace rooted at one directory. The constructor only works out file paths and touches
 * no files. load reads workspace.xml into a key/value object and opens UI persistence. save writes
 * that object back as XML. putObject and getObject pass values through XmlObjectFactory.clone on
 * both store and fetch. getUIPersistence returns null until load has returned true.
 */
package com.garrefen.ui.editor.framework;

import com.garrefen.object.GenericObject;
import com.garrefen.ui.editor.util.UIPersistence;
import com.garrefen.util.RuntimeExceptionWrapper;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.io.File;

/**
 * Class that represents an editor workspace.
 */
public class Workspace {
    public static final String code_id = "$Id: Workspace.java,v 1.6 2008/11/05 21:57:06 devuser Exp $";
    
    private File _workspaceDir;
    private File _workspaceFile;
    private File _workspaceUIPersistenceFile;
    private File _autosaveDir;
    private File _optionsFile;
	private GenericObject _workspaceData = new GenericObject();
    private UIPersistence _uiPersistence;

    public Workspace(File f) {
        _workspaceDir = f;
        _workspaceFile = new File(f, "workspace.xml");
        _workspaceUIPersistenceFile = new File(f, "uiState.xml");
        _autosaveDir = new File(f, "autosaves");
        _optionsFile = new File(f, "editorOptions.xml");
    }
    
    public boolean load() throws GarrefenException {
        // If workspace.xml is missing, this returns false and leaves both the empty default data
        // object and the null UI persistence unchanged.
        if (!_workspaceFile.exists()) return false;
        
        String descriptor = Util.readFileUtf8(_workspaceFile);
        _workspaceData = (GenericObject)XmlObjectFactory.create(descriptor);
        _uiPersistence = UIPersistence.getInstance(_workspaceUIPersistenceFile);
        return true;
    }
    
    public void save() throws GarrefenException {
        // Creates the directory first, so writing the file for a new workspace does not depend on
        // the folder already existing.
        _workspaceDir.mkdirs();
        String descriptor = XmlObjectFactory.toXml(_workspaceData);
        Util.writeFileUtf8(_workspaceFile.getAbsolutePath(), descriptor);
    }
    
    public void putObject(String key, Object val) {
        val = clone(val);
        _workspaceData.put(key, val);
    }
    
    public Object getObject(String key) {
        return clone(_workspaceData.get(key));
    }
    
    public File getAutoSaveDirectory() {
        return _autosaveDir;
    }

    public File getOptionsFile() {
        return _optionsFile;
    }
    
    /**
     * Return a UIPersistence instance for this workspace
     */
    public UIPersistence getUIPersistence() {
        return _uiPersistence;
    }
    
    /**
     * Turns the checked GarrefenException into an unchecked wrapper, so putObject and getObject
     * need no throws clause.
     */
    private static Object clone(Object o) {
        try {
            return XmlObjectFactory.clone(o);
        }
        catch(GarrefenException x) {
            throw new RuntimeExceptionWrapper(x);
        }
    }
}
