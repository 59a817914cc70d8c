/*
 * Shows the debugged program's Java threads as a tree. Thread nodes hold frame nodes, and a frame
 * with virtual threads holds virtual-thread nodes, each with its own frames. A card layout
 * switches between a "no suspended threads" label and the scrolling tree. On INITIALIZED or
 * EXECUTION_STATE_CHANGED events from the shared State, the tree is rebuilt from the execution
 * state. The selected thread's ID is captured before the rebuild and that thread is reselected
 * after it. Tree selection changes are sent back through the same State as STACK_SELECTION_CHANGED
 * events, and public getters expose the selected thread, frame and display info.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.ExecutionStack;
import com.sun.idm.debugger.common.ExecutionStackFrame;
import com.sun.idm.debugger.common.JavaThread;
import com.sun.idm.debugger.common.JavaThreadExecutionState;
import com.sun.idm.debugger.common.Location;
import com.sun.idm.debugger.common.VirtualThread;
import com.sun.idm.debugger.common.VirtualThreadExecutionState;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel that displays thread execution stacks.
 */
public class StackPanel extends JPanel {
	public final static String code_id = "$Id: StackPanel.java,v 1.26 2008/11/05 21:56:27 devuser Exp $";
	
	private static final long serialVersionUID = 4112075769680160746L;
	
	/**
	 * Shared with the rest of the debugger client: it supplies the execution state and source
	 * manager, and carries events both ways.
	 */
	private transient State _state;
	
	private JavaThreadTree _tree;
	private JScrollPane _treeScroll;
	
	private transient TreeSelectionListener _treeSelectionListener;
	
	/**
	 * Kept across rebuilds and only overwritten when some thread is selected, so it can name a
	 * thread that no longer exists.
	 */
	private String _lastSelectedThreadID;
	
	public StackPanel(State state) {
		_state = state;
		setLayout(new CardLayout());
		// STACK_SELECTION_CHANGED, which this panel fires itself, is not among the handled types,
		// so a selection change never triggers a rebuild.
		_state.addChangeListener(
			new State.ChangeListener() {
				public void stateChanged(State.ChangeEvent event) {
					if (event.getType() == State.EventType.INITIALIZED
					||  event.getType() == State.EventType.EXECUTION_STATE_CHANGED) {
						refresh();
					}
				}
			}
		);
		setBorder(new TitledBorder(
            L10N.localize("UI_DEBUGGER_STACK_PANEL_TITLE")));
		_treeSelectionListener = new MyTreeSelectionListener();
		
		// The label is added first and the tree last, which is what lets refresh() pick cards with
		// CardLayout.first and last.
		add(new JLabel(L10N.localize("UI_DEBUGGER_STACK_PANEL_NO_SUSPENDED_THREADS")), "NOT_AVAILABLE");
		
		// build the tree
		_tree = new JavaThreadTree();
		_tree.addTreeSelectionListener(_treeSelectionListener);
		_treeScroll = new JScrollPane(_tree);
		add(_treeScroll, "SCROLL");
	}
	
	private TreeNode getSelectedNode() {
		TreePath[] paths = _tree.getSelectionPaths();
		// With several selected paths only the first counts; no selection gives null.
		if (paths != null  &&  paths.length > 0) {
			return (TreeNode)paths[0].getLastPathComponent();
		} else {
			return null;
		}
	}
	
	public JavaThread getSelectedJavaThread() {
		TreeNode node = getSelectedNode();
		// Walks up the parent chain, so selecting a frame or virtual thread, however deeply
		// nested, still yields its enclosing Java thread.
		while (node != null) {
			if (node instanceof JavaThreadNode) {
				return ((JavaThreadNode)node).getJavaThread();
			}
			node = node.getParent();
		}
		return null;
	}
	
	private FrameNode getSelectedFrameNode() {
		TreeNode node = getSelectedNode();
		// Only a directly selected frame counts; a selected thread or virtual thread node gives
		// null.
		if (node instanceof FrameNode) {
			return (FrameNode)node;
		} else {
			return null;
		}
	}

	private FrameNode getActiveFrameNode(final JavaThreadNode javaThreadNode) {
		// Frames are added in stack-list order, so the last child is the last frame in the list; a
		// thread with no frames yields null.
		if (javaThreadNode.getChildCount() > 0) {
			final FrameNode child = (FrameNode)javaThreadNode.getChildAt(javaThreadNode.getChildCount() - 1);
			return getActiveFrameNode(child);
		} else return null;
	}

	private FrameNode getActiveFrameNode(final FrameNode node) {
		final ExecutionStackFrame frame = node.getExecutionStackFrame();
		// An index of -1 means this frame is the active one; otherwise the child at that index is
		// the active virtual thread, since children follow the virtual-thread list order. Example:
		// frames [f0, f1], f1 index 0, virtual thread v0 with frames [g0, g1], g1 index -1, result
		// g1.
		final int index = frame.getActiveVirtualThreadIndex();
		if(index == -1) {
			return node;
		} else {
			final VirtualThreadNode virtualThreadNode = (VirtualThreadNode)node.getChildAt(index);
			final FrameNode subNode = (FrameNode)virtualThreadNode.getChildAt(virtualThreadNode.getChildCount() - 1);
			return getActiveFrameNode(subNode);
		}
	}

	public ExecutionStackFrame getSelectedExecutionStackFrame() {
		FrameNode node = getSelectedFrameNode();
		if (node != null) {
			return node.getExecutionStackFrame();
		} else {
			return null;
		}
	}
	
	public LocationDisplayInfo getSelectedDisplayInfo() {
		FrameNode node = getSelectedFrameNode();
		if (node != null) {
			return node.getDisplayInfo();	
		} else {
			// Callers get a placeholder object instead of null when no frame is selected.
			return LocationDisplayInfo.NULL;
		}
	}
	
	private void refresh() {
		List javaThreads = _state.getExecutionState().getJavaThreads();
		if (javaThreads == null  ||  javaThreads.size() == 0) {
			((CardLayout)getLayout()).first(this);
		} else {
			((CardLayout)getLayout()).last(this);
		}
		// Capture must precede build(), because build() installs a new model and the old selection
		// is lost.
		captureTreeState();
		_tree.build();
		restoreTreeState();
	}
	
	/**
	 * Moves the selection back to the active frame of the currently selected thread without
	 * rebuilding, then tells listeners.
	 */
	public void actionSelectActiveFrame() {
		captureTreeState();
		restoreTreeState();
		fireStackSelectionChanged();
	}
	
	private void captureTreeState() {
		JavaThread thread = getSelectedJavaThread();
		// With nothing selected the previous ID is left as it was.
		if (thread != null) {
			_lastSelectedThreadID = thread.getThreadID();
		}
	}
	
	private void restoreTreeState() {
		RootNode root = (RootNode)_tree.getModel().getRoot();
		JavaThreadNode threadToSelect = null;
		// first try to find the thread we had selected before
		for (int i = 0; i < root.getChildCount(); i++) {
			JavaThreadNode child = (JavaThreadNode)root.getChildAt(i);
			// A null remembered ID never matches, which leads to the fallback search below.
			if (child.getJavaThread().getThreadID().equals(_lastSelectedThreadID)) {
				threadToSelect = child;
				break;
			}
		}
		// if we didn't have a thread to select before, or if
		// the previous thread is no longer in the tree, select
		// the first suspended thread we find
		if (threadToSelect == null) {
			for (int i = 0; i < root.getChildCount(); i++) {
				JavaThreadNode child = (JavaThreadNode)root.getChildAt(i);
				if (child.getJavaThread().getThreadExecutionState() == JavaThreadExecutionState.SUSPENDED_AT_BREAKPOINT) {
					threadToSelect = child;
					break;
				}
			}
		}
		// finally, select the active frame of the thread we figured
		// out we should select, or the thread node if it has no frames
		if (threadToSelect != null) {
			// Selecting a node can scroll the tree sideways, so the horizontal position is saved
			// here and put back afterwards.
			int scrollHorizontalPos = _treeScroll.getHorizontalScrollBar().getValue();
			FrameNode frameToSelect = getActiveFrameNode(threadToSelect);
			if (frameToSelect == null) {
				SwingUtil.selectNode(_tree, threadToSelect);
			} else {
				SwingUtil.selectNode(_tree, frameToSelect);
				// For a thread that is not suspended at a breakpoint, the active frame is labelled
				// "..." instead of its location.
				if (threadToSelect.getJavaThread().getThreadExecutionState()
						!= JavaThreadExecutionState.SUSPENDED_AT_BREAKPOINT) {
					frameToSelect.setShowElipses(true);
				}
			}
			_treeScroll.getHorizontalScrollBar().setValue(scrollHorizontalPos);
		}
	}
	
	private void fireStackSelectionChanged() {
		_state.fireStateChangedEvent(new State.ChangeEvent(this, State.EventType.STACK_SELECTION_CHANGED));
	}
	
	/**
	 * Fires for every selection change, including those made by restoreTreeState, so a rebuild
	 * also notifies listeners.
	 */
	private class MyTreeSelectionListener implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent e) {
			fireStackSelectionChanged();
		}
	}
	
	private class JavaThreadTree extends JTree {
		public JavaThreadTree() {
			setRootVisible(false);
			setFont(new Font("Dialog", Font.PLAIN, 10)); //$NON-NLS-1$
			CellRenderer tcr = new CellRenderer();
			setCellRenderer(tcr);
			build();
		}
		
		/**
		 * A null thread list is treated as empty, so the tree still gets a root; a fresh model
		 * replaces the old one on each call.
		 */
		public void build() {
			List javaThreads = _state.getExecutionState().getJavaThreads();
			if (javaThreads == null) {
				javaThreads = new ArrayList();
			}
			RootNode root = new RootNode(javaThreads);
			DefaultTreeModel model = new DefaultTreeModel(root);
			setModel(model);
			expandFully(root);
		}
		
		/**
		 * Expands every node at every depth so all frames and virtual threads are visible after a
		 * rebuild.
		 */
		private void expandFully(TreeNode node) {
			for (int i = 0; i < node.getChildCount(); i++) {
				TreeNode child = node.getChildAt(i);
				SwingUtil.expandNode(this, child);
				expandFully(child);
			}
		}
	}
	
	
	private class CellRenderer extends DefaultTreeCellRenderer {
		public CellRenderer() {}
		
		public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				
			// The superclass sets up the text, colours and default icon; only the icon is replaced
			// for stack nodes.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			
			if (value instanceof AbstractStackNode) {
				AbstractStackNode node = (AbstractStackNode)value;
				Icon icon = node.getIcon();
				setIcon(icon);
			}
			
			return this;
		}
	}
	
	// -----------------------------------------------------------------------
	//
	// Tree model nodes
	//
	// -----------------------------------------------------------------------
	
	private abstract class AbstractStackNode extends DefaultMutableTreeNode {
		protected AbstractStackNode(Object userObject, boolean allowsChildren) {
			super(userObject, allowsChildren);
		}
		
		/**
		 * Looked up from the user object; FrameNode overrides this with its display info's icon.
		 */
		public Icon getIcon() {
			return Icons.getStackIconForObject(getUserObject());
		}
	}
	
	private class RootNode extends AbstractStackNode {
		/**
		 * The list itself is the root's user object; one thread node is added per list element, in
		 * order.
		 */
		public RootNode(List javaThreads) {
			super(javaThreads, true);
			Iterator it = javaThreads.iterator();
			while (it.hasNext()) {
				JavaThread javaThread = (JavaThread)it.next();
				add(new JavaThreadNode(javaThread));
			}
		}
		
		public List getJavaThreads() {
			return (List)getUserObject();
		}
	}
	
	private class JavaThreadNode extends AbstractStackNode {
		public JavaThreadNode(JavaThread javaThread) {
			super(javaThread, true);
			ExecutionStack stack = javaThread.getExecutionStack();
			if (stack != null) {
				List frames = stack.getExecutionStackFrames();
				if (frames != null) {
					Iterator it = frames.iterator();
					while (it.hasNext()) {
						ExecutionStackFrame frame = (ExecutionStackFrame)it.next();
						JavaThreadExecutionState threadState = javaThread.getThreadExecutionState();
						// hasChild is true for every frame except the last in the list.
						add(new FrameNode(frame, it.hasNext()));
					}
				}
			}
		}
		
		public String toString() {
			JavaThread javaThread = getJavaThread();
			JavaThreadExecutionState threadState = javaThread.getThreadExecutionState();
			// Any state other than SUSPENDED_AT_BREAKPOINT gets the stepping label.
			if (threadState.equals(JavaThreadExecutionState.SUSPENDED_AT_BREAKPOINT)) {
				return L10N.localize("UI_DEBUGGER_STACK_PANEL_THREAD_SUSPENDED", javaThread.getThreadName());
			} else {
				return L10N.localize("UI_DEBUGGER_STACK_PANEL_THREAD_STEPPING", javaThread.getThreadName());
			}
				
		}
		
		public JavaThread getJavaThread() {
			return (JavaThread)getUserObject();
		}
	}
	
	private class FrameNode extends AbstractStackNode {
		private static final long serialVersionUID = 1677848137802210414L;
		private boolean _showElipses;
		private transient LocationDisplayInfo _displayInfo;
		public FrameNode(ExecutionStackFrame frame, boolean hasChild) {
			// The node allows children only when the frame has at least one virtual thread.
			super(frame, frame.getVirtualThreads() != null  &&  frame.getVirtualThreads().size() > 0);
			Location location = frame.getLocation();
			// The display info is computed once here, when the tree is built, and reused for
			// label, icon and getSelectedDisplayInfo.
			_displayInfo = new LocationDisplayInfo(_state.getSourceManager(), frame.getAnonymousSource(), location, hasChild);

			final List virtualThreads = frame.getVirtualThreads();
			if(virtualThreads != null) {
				for (final Iterator iterator = virtualThreads.iterator(); iterator.hasNext();) {
					final VirtualThread virtualThread = (VirtualThread) iterator.next();
					add(new VirtualThreadNode(virtualThread));
				}
			}
		}
		
		public String toString() {
			// Set by restoreTreeState only on the active frame of a thread that is not at a
			// breakpoint.
			if (_showElipses) {
				return "..."; //$NON-NLS-1$
			} else {
				return _displayInfo.getDisplayName();
			}
		}
		
		public void setShowElipses(boolean s) {
			_showElipses = s;
		}
		
		public LocationDisplayInfo getDisplayInfo() {
			return _displayInfo;
		}
		
		public Icon getIcon() {
			return _displayInfo.getIcon();
		}
		
		public ExecutionStackFrame getExecutionStackFrame() {
			return (ExecutionStackFrame)getUserObject();
		}
	}

	private class VirtualThreadNode extends AbstractStackNode {
		/**
		 * Builds its frames the same way a Java thread node does, and each frame may again hold
		 * virtual threads, so nesting can go to any depth.
		 */
		public VirtualThreadNode(final VirtualThread virtualThread) {
			super(virtualThread, true);
			final ExecutionStack stack = virtualThread.getExecutionStack();
			if(stack != null) {
				final List frames = stack.getExecutionStackFrames();
				if(frames != null) {
					final Iterator it = frames.iterator();
					while(it.hasNext()) {
						final ExecutionStackFrame frame = (ExecutionStackFrame)it.next();
						add(new FrameNode(frame, it.hasNext()));
					}
				}
			}
		}

		@Override
		public String toString() {
			final VirtualThread thread = getVirtualThread();
			final VirtualThreadExecutionState state = thread.getThreadExecutionState();
			// The state's display name is itself a key, localized before being put into the
			// virtual-thread label.
			return L10N.localize("UI_DEBUGGER_STACK_PANEL_VIRTUAL_THREAD", thread.getThreadName(), L10N.localize(state.getDisplayName()));
		}

		public VirtualThread getVirtualThread() {
			return (VirtualThread)getUserObject();
		}
	}
}
