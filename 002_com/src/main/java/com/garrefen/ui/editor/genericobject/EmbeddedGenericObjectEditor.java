/*
 * Wraps a full MainPanel editor in a plain panel so a view can embed it, driving it through a
 * private EditorState built around one GenericObjectModule subclass. That state borrows the parent
 * environment's frame, workspace, options and clipboard, and its dialog owner is the given window
 * when one is supplied. setView loads, merges into or closes the editor's first object source, and
 * getView commits that source before returning its object. Insert-menu and top-level-menu lookups
 * go from the inner module to protected methods here, which by default return the module's
 * inherited lists, so a subclass can replace them.
 */
package com.garrefen.ui.editor.genericobject;

import com.garrefen.ui.editor.framework.EditorState;
import com.garrefen.ui.editor.framework.Environment;
import com.garrefen.ui.editor.framework.MainPanel;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.util.RuntimeExceptionWrapper;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.JPanel;

/**
 * An EmbeddedGenericObjectEditor is a panel that is embedded in a view and 
 * is used to edit GenericObject. 
 *
 */
public class EmbeddedGenericObjectEditor extends JPanel {
	public static final String code_id =
		"$Id: EmbeddedGenericObjectEditor.java,v 1.11 2008/11/05 21:57:08 devuser Exp $";

	private MainPanel _viewPanel;

	/**
	 * Its public overrides forward to the outer editor, and the superGet methods expose the
	 * inherited results, which the outer defaults call back into.
	 */
	private class EmbeddedGenericObjectModule extends GenericObjectModule {
		private List superGetInsertMenuHandlers() {
			return super.getInsertMenuHandlers();
			}
		
		public List getInsertMenuHandlers() {
			return EmbeddedGenericObjectEditor.this.getInsertMenuHandlers();
			}

		private List superGetCustomTopLevelMenus(Object target) {
			return super.getCustomTopLevelMenus(target);
			}
		
		public List getCustomTopLevelMenus(Object target) {
			return EmbeddedGenericObjectEditor.this.getCustomTopLevelMenus(target);
			}
		}
	
	/**
	 * The field initializer runs before the constructor body, so the module already exists when it
	 * is passed to EditorState.
	 */
	private transient EmbeddedGenericObjectModule _module = 
		new EmbeddedGenericObjectModule();
	
	protected List getInsertMenuHandlers() {
		return _module.superGetInsertMenuHandlers();
		}

	protected List getCustomTopLevelMenus(Object target) {
		return _module.superGetCustomTopLevelMenus(target);
		}

	protected Environment getEnvironment() {
		return _module.getEnvironment();
		}

	public EmbeddedGenericObjectEditor(final Environment parent, Window owner) {
		EditorState state =
			new EditorState
				(parent.getFrame(), parent.getWorkspace(), new Module[] { _module }, parent.getOptions()) {
				public List getClipboard() {
					return parent.getClipboard();
					}
				
				public void setClipboard(List clipboard) {
					parent.setClipboard(clipboard);
					}
				
				public Window getDialogOwner() {
					if (owner == null)
						return super.getDialogOwner();
					else
						return owner;
					}

				// This returns null until the constructor assigns _viewPanel below.
				public MainPanel getMainPanel() {
					return _viewPanel;
					}
				};
		
		_viewPanel = new MainPanel(state);
		// The editor starts with save and all modification off; setViewEditable later switches
		// only plain modification back on.
		state.setSaveEnabled(false);
		state.setTopLevelModifyEnabled(false);
		state.setModifyEnabled(false);
		
		setLayout(new BorderLayout());
		add(_viewPanel, BorderLayout.CENTER);
		}

	public void setViewEditable(boolean flag) {
		_viewPanel.getEnvironment().setModifyEnabled(flag);
		}
	
	/**
	 * Bind the editor to the specified view.
	 */
	public void setView(Object view) {
		try {
			List sources = _viewPanel.getEnvironment().getSources();
			// With no source yet, a non-null view is loaded as a new ObjectSource and a null view
			// does nothing.
			if (sources == null || sources.size() == 0) {
				if (view != null) {
					ObjectSource src = new ObjectSource(view);
					_viewPanel.getEnvironment().loadObject(src);
					}
				}
			else {
				// Only the first source is used: a non-null view is merged into its object, and
				// null closes it.
				ObjectSource src = (ObjectSource)sources.get(0);
				if (view != null) {
					_viewPanel.getEnvironment().assimilateChanges(src.getObject(), view);
					}
				else {
					_viewPanel.getEnvironment().forceCloseObjectSource(src);
					}
				}
			}
		catch (RuntimeException ex) {
			throw ex;
			}
		catch (Exception ex) {
			throw new RuntimeExceptionWrapper(ex);
			}
		}

	/**
	 * Return the view.
	 */
	public Object getView() {
		List sources = _viewPanel.getEnvironment().getSources();
		if (sources == null || sources.size() == 0)
			return null;
		ObjectSource src = (ObjectSource)sources.get(0);
		// A failed commit returns null, the same result as having no source.
		if (_viewPanel.getEnvironment().commit(src))
			return src.getObject();
		else
			return null;
		}
	}
