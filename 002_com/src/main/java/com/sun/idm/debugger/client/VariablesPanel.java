/*
 * Shows the variables of the stack frame selected in the shared State as a tree, with the selected
 * value's XML in a text view beside it. A State listener calls refresh on initialization and on
 * stack selection changes. Refresh either flips the card layout to the "not available" label or
 * rebuilds the tree model from the frame, capturing expanded and selected nodes by encoded path
 * before the rebuild and reapplying them after. Map and List values become child nodes
 * recursively. Scroll offsets of the value view are remembered per node path.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.LineNumberMapping;
import com.sun.idm.debugger.common.ExecutionStackFrame;
import com.sun.idm.debugger.common.Location;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.debugger.common.VariableInfo;
import com.sun.idm.debugger.common.Variables;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.RelativeSplitPane;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.URLUTF8Decoder;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.XmlObjectFactory;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class VariablesPanel extends JPanel {
	public static final String code_id =
		"$Id: VariablesPanel.java,v 1.17 2008/11/05 21:56:27 devuser Exp $";
	
	private static final long serialVersionUID = -7815743574559122705L;
	
	//
	// 'private' members
	//
	
	private transient State _state;
	private VariableTree _tree;
	private JTextArea _valueDisplay;
	private JScrollPane _valueScroll;
	/**
	 * Frame last passed to refresh; VariableTree.build reads it, so it must be set before the tree
	 * is rebuilt.
	 */
	private transient ExecutionStackFrame _frame;
	
	private transient TreeSelectionListener _treeSelectionListener;
	private transient TreeMouseListener _treeMouseListener;
	
	/**
	 * Maps an encoded node path (see computeTreePath) to the last scroll Point of the value view
	 * for that node. Entries are never removed, so returning to a node with the same path after a
	 * frame change restores its offset.
	 */
	private Map _lastScrollPositionForTreePath = new HashMap();
	/**
	 * Encoded path of the node whose value is shown, or null when nothing is selected;
	 * refreshValueDisplay stores the scroll offset under it before switching nodes.
	 */
	private String _currentTreePath = null;
	/**
	 * Encoded paths of expanded nodes, filled by captureTreeState in parent-before-child order and
	 * replayed in that order by restoreTreeState.
	 */
	private List _lastExpandedPaths;
	private String _lastSelectedPath;
	
	/**
	 * Initial rows and columns of the value text area.
	 */
	private static final int MIN_LINES = 10;
	private static final int MIN_WIDTH = 40;
	
	//
	// Implementation
	//
	
	
	public VariablesPanel(State state) {
		super();
		_state = state;
		_state.addChangeListener(new State.ChangeListener() {
			public void stateChanged(State.ChangeEvent event) {
				// Only these two event types reload; any other State event leaves the panel as it
				// is.
				if (event.getType() == State.EventType.INITIALIZED ||
					event.getType() == State.EventType.STACK_SELECTION_CHANGED) {
					refresh(_state.getSelectedExecutionStackFrame());
				}
			}
		});
		
		setLayout(new CardLayout());
		
		// The label card is added first and the split card last, so refresh can switch with
		// first() and last() instead of by name.
		add(new JLabel(L10N.localize("UI_DEBUGGER_VARIABLES_PANEL_NOT_AVAILABLE")), "NOT_AVAILABLE");
		
		_treeSelectionListener = new MyTreeSelectionListener();
		_treeMouseListener = new TreeMouseListener();
		
		RelativeSplitPane split = new RelativeSplitPane(JSplitPane.HORIZONTAL_SPLIT, 0.25);
		// The tree's constructor already calls build while _frame is still null, so it starts with
		// a root over an empty Variables.
		_tree = new VariableTree();
		_tree.addTreeSelectionListener(_treeSelectionListener);
		_tree.addMouseListener(_treeMouseListener);
		
		JScrollPane treeScroll = new JScrollPane(_tree);
		
		_valueDisplay = new JTextArea(null, MIN_LINES, MIN_WIDTH);
		_valueDisplay.setFont(new Font("Monospaced", Font.PLAIN, 12));
		_valueDisplay.setEditable(false);
		_valueScroll = new JScrollPane(_valueDisplay);
		split.setLeftComponent(treeScroll);
		split.setRightComponent(_valueScroll);
		
		add(split, "SPLIT");
	}
	
	
	/**
	 * Records the frame, then shows the label card when there is no frame or it has no variables;
	 * otherwise it shows the tree card and rebuilds the model.
	 */
	private void refresh(ExecutionStackFrame frame) {
		_frame = frame;
		
		Variables variables = null;
		if (frame != null) {
			variables = frame.getVariables();
		}
		
		if (variables == null) {
			((CardLayout) getLayout()).first(this);
		}
		else {
			((CardLayout) getLayout()).last(this);
			
			// Capture must read the old model before build replaces it. Restore then looks the
			// saved paths up by name in the new tree, so nodes whose names persist across frames
			// keep their expansion and selection.
			captureTreeState();
			_tree.build();
			restoreTreeState();
		}
	}
	
	/**
	 * Returns the first selected path's last node if it is a ValueNode; an empty selection or the
	 * root yields null.
	 */
	private ValueNode getSelectedNode() {
		TreePath[] paths = _tree.getSelectionPaths();
		if (paths != null && paths.length > 0) {
			Object node = paths[0].getLastPathComponent();
			if (node instanceof ValueNode) {
				return (ValueNode) node;
			}
		}
		
		return null;
	}
	
	/**
	 * Runs on every selection change. It saves the outgoing node's scroll offset, then shows the
	 * new node's value as XML and restores that node's saved offset, or 0,0 for a node not shown
	 * before.
	 */
	private void refreshValueDisplay() {
		if (_currentTreePath != null) {
			int x = _valueScroll.getHorizontalScrollBar().getValue();
			int y = _valueScroll.getVerticalScrollBar().getValue();
			
			_lastScrollPositionForTreePath.put(_currentTreePath, new Point(x, y));
		}
		
		ValueNode node = getSelectedNode();
		if (node != null) {
			AbstractVariableNode root = (AbstractVariableNode) _tree.getModel().getRoot();
			_currentTreePath = computeTreePath(root, node);
			
			Point previous = (Point) _lastScrollPositionForTreePath.get(_currentTreePath);
			final int previousX = previous == null ? 0 : previous.x;
			final int previousY = previous == null ? 0 : previous.y;
			
			Object value = node.getValue();
			// A null value prints as <null/> rather than being passed to the XML serializer.
			String xml = value == null ? "<null/>" : XmlObjectFactory.toXml(value);
			_valueDisplay.setText(xml);
			
			// The offsets are applied later on the event queue, after the text area has taken in
			// the new text.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_valueScroll.getHorizontalScrollBar().setValue(previousX);
					_valueScroll.getVerticalScrollBar().setValue(previousY);
				}
			});
		}
		else {
			// Resetting _currentTreePath keeps the next selection from storing an offset under a
			// stale path.
			_valueDisplay.setText("");
			_currentTreePath = null;
		}
	}
	
	/**
	 * Depth-first search for to below from. It returns "" when they are the same node, null when
	 * to is not under from, and otherwise one "&"-prefixed encoded relative path per level. For
	 * example, variable user holding map key name gives "&user&name".
	 */
	private String computeTreePath(AbstractVariableNode from, AbstractVariableNode to) {
		if (from == to) {
			return "";
		}
		
		for (int i = 0; i < from.getChildCount(); ++i) {
			AbstractVariableNode child = (AbstractVariableNode) from.getChildAt(i);
			
			String childPath = computeTreePath(child, to);
			if (childPath != null) {
				return "&" + URLUTF8Encoder.encode(child.getRelativePath()) + childPath;
			}
		}
		
		return null;
	}
	
	/**
	 * Consumes one decoded token per level and descends into the first child whose relative path
	 * equals it. It returns from when the tokens run out, and null when a token matches no child,
	 * so a path to a node absent from the new tree finds nothing.
	 */
	private AbstractVariableNode findNodeHelper(AbstractVariableNode from, StringTokenizer tokens) {
		if (from == null) {
			return null;
		}
		
		if (!tokens.hasMoreElements()) {
			return from;
		}
		
		String token = URLUTF8Decoder.decode(tokens.nextToken());
		for (int i = 0; i < from.getChildCount(); ++i) {
			AbstractVariableNode child = (AbstractVariableNode) from.getChildAt(i);
			if (token.equals(child.getRelativePath())) {
				return findNodeHelper(child, tokens);
			}
		}
		
		return null;
	}
	
	private AbstractVariableNode findNode(AbstractVariableNode from, String path) {
		// The tokenizer yields no empty tokens, so each segment's leading "&" is harmless and the
		// empty path "" resolves to from itself.
		return findNodeHelper(from, new StringTokenizer(path, "&", false));
	}
	
	private void captureTreeState() {
		AbstractVariableNode root = (AbstractVariableNode) _tree.getModel().getRoot();
		
		AbstractVariableNode node = getSelectedNode();
		if (node != null) {
			_lastSelectedPath = computeTreePath(root, node);
		}
		else {
			_lastSelectedPath = null;
		}
		
		_lastExpandedPaths = new ArrayList();
		captureExpandedPaths(_lastExpandedPaths, root, root);
	}
	
	/**
	 * Descends only through expanded nodes, so nodes under a collapsed parent are not recorded.
	 */
	private void captureExpandedPaths(List expandedPaths, AbstractVariableNode root, AbstractVariableNode current) {
		if (SwingUtil.isExpanded(_tree, current)) {
			expandedPaths.add(computeTreePath(root, current));
			
			for (int i = 0; i < current.getChildCount(); ++i) {
				AbstractVariableNode child = (AbstractVariableNode) current.getChildAt(i);
				captureExpandedPaths(expandedPaths, root, child);
			}
		}
	}
	
	/**
	 * Expansions are replayed parents first, and only then is the selection set. Setting the
	 * selection triggers MyTreeSelectionListener when it changes, which refreshes the value view
	 * for the restored node.
	 */
	private void restoreTreeState() {
		AbstractVariableNode root = (AbstractVariableNode) _tree.getModel().getRoot();
		
		if (_lastExpandedPaths != null) {
			for (Iterator it = _lastExpandedPaths.iterator(); it.hasNext(); ) {
				String lastExpandedPath = (String) it.next();
				
				AbstractVariableNode lastExpandedNode = findNode(root, lastExpandedPath);
				if (lastExpandedNode != null) {
					SwingUtil.expandNode(_tree, lastExpandedNode);
				}
			}
		}
		
		if (_lastSelectedPath != null) {
			AbstractVariableNode lastSelectedNode = findNode(root, _lastSelectedPath);
			if (lastSelectedNode != null) {
				TreePath path = SwingUtil.getPath(_tree, lastSelectedNode);
				if (path != null) {
					_tree.setSelectionPath(path);
				}
			}
		}
	}
	
	private class MyTreeSelectionListener implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent e) {
			refreshValueDisplay();
		}
	}
	
	/**
	 * A right-press on a row opens that node's popup; this listener leaves the selection
	 * unchanged.
	 */
	private class TreeMouseListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
			
			// A press outside every row gives a null path, and nothing is shown.
			if (SwingUtil.isRightButton(e) && path != null) {
				AbstractVariableNode last = (AbstractVariableNode) path.getLastPathComponent();
				
				JPopupMenu menu = buildMenuForNode(last);
				if (menu != null) {
					menu.show(_tree, e.getX(), e.getY());
				}
			}
		}
	}
	
	/**
	 * Only a VariableNode, a top-level variable, can supply a menu; nested values and the root get
	 * none.
	 */
	private JPopupMenu buildMenuForNode(AbstractVariableNode node) {
		if (node instanceof VariableNode) {
			return ((VariableNode) node).buildMenu();
		}
		else {
			return null;
		}
	}
	
	private class VariableTree extends JTree {
		public VariableTree() {
			super();
			
			// Set/Change look-and-feel
			putClientProperty("JTree.lineStyle", "Angled");
			
			CellRenderer tcr = new CellRenderer();
			tcr.setLeafIcon(null);
			tcr.setOpenIcon(null);
			tcr.setClosedIcon(null);
			setCellRenderer(tcr);
			
			setFont(new Font("Dialog", Font.PLAIN, 10));
			
			// The root only groups the variables, so it is hidden and each variable shows as a
			// top-level row with its own handle.
			setRootVisible(false);
			setShowsRootHandles(true);
			
			build();
		}
		
		/**
		 * Installs a fresh model rooted at a VariablesNode for the current frame, or for an empty
		 * Variables when there is none, so the root is never null.
		 */
		public void build() {
			Variables variables;
			if (_frame != null && _frame.getVariables() != null) {
				variables = _frame.getVariables();
			}
			else {
				variables = new Variables();
			}
			
			VariablesNode root = new VariablesNode(variables);
			DefaultTreeModel model = new DefaultTreeModel(root);
			setModel(model);
		}
	}
	
	private class CellRenderer extends DefaultTreeCellRenderer {
		public CellRenderer() {
			super();
		}
		
		/**
		 * The default renderer sets text and colors first; the node's icon replaces the nulled
		 * default icons only when the node has one.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			
			if (value instanceof AbstractVariableNode) {
				AbstractVariableNode node = (AbstractVariableNode) value;
				Icon icon = node.getIcon();
				if (icon != null) {
					setIcon(icon);
				}
			}
			
			return this;
		}
	}
	
	/**
	 * Base tree node. getRelativePath is the segment name used by computeTreePath and findNode, so
	 * it must stay the same between rebuilds for state restoration to match.
	 */
	private abstract class AbstractVariableNode extends DefaultMutableTreeNode {
		protected AbstractVariableNode(Object userObject, boolean allowsChildren) {
			super(userObject, allowsChildren);
		}
		
		public Icon getIcon() {
			return null;
		}
		
		public abstract String getRelativePath();
	}
	
	private class VariablesNode extends AbstractVariableNode {
		private static final long serialVersionUID = 5169164736695405078L;
		
		/**
		 * Adds one VariableNode per variable, sorted by name so the row order is the same on every
		 * rebuild.
		 */
		public VariablesNode(Variables variables) {
			super(variables, true);
			
			List keys = new ArrayList(variables.getVariableNames());
			Collections.sort(keys);
			
			for (int i = 0; i < keys.size(); i++) {
				String key = (String) keys.get(i);
				VariableInfo variableInfo = variables.getVariableInfo(key);
				
				VariableNode child = new VariableNode(variableInfo);
				add(child);
			}
		}
		
		public String getRelativePath() {
			return "";
		}
		
		public Variables getVariables() {
			return (Variables) getUserObject();
		}
	}
	
	private class ValueNode extends AbstractVariableNode {
		String _name;
		String _displayName;
		Object _value;
		Icon _icon;
		
		/**
		 * Caps the label text at 100 characters plus " ..."; a 250-character value shows its first
		 * 100 characters followed by " ...", and null shows as "null".
		 */
		private String formatValueSummary(Object value) {
			final int MAX_LENGTH = 100;
			
			String formatted = String.valueOf(value);
			if (formatted.length() > MAX_LENGTH) {
				return formatted.substring(0, MAX_LENGTH) + " ...";
			}
			else {
				return formatted;
			}
		}
		
		/**
		 * Only Map or List values allow children. Map entries become children in sorted key order,
		 * with keys cast to String; List items are named [0], [1] and so on, so indices form their
		 * path segments. The whole nested structure is built at construction.
		 */
		public ValueNode(Object userObject, String name, Object value) {
			super(userObject, value instanceof Map || value instanceof List);
			
			_name = name;
			_value = value;
			_displayName = _name + ": " + formatValueSummary(value);
			
			if (value instanceof Map) {
				Map map = (Map) value;
				List keys = new ArrayList(map.keySet());
				Collections.sort(keys);
				
				for (int i = 0; i < keys.size(); i++) {
					String key = (String) keys.get(i);
					Object val = map.get(key);
					
					ValueNode child = new ValueNode(val, key, val);
					add(child);
				}
			}
			else if (value instanceof List) {
				List list = (List) value;;
				
				for (int i = 0; i < list.size(); i++) {
					Object val = list.get(i);
					
					ValueNode child = new ValueNode(val, "[" + i + "]", val);
					add(child);
				}
			}
		}
		
		public String toString() {
			return _displayName;
		}
		
		public String getRelativePath() {
			return _name;
		}
		
		public Object getValue() {
			return _value;
		}
		
		public Icon getIcon() {
			return _icon;
		}
	}
	
	private class VariableNode extends ValueNode {
		private transient Source _source = null;
		/**
		 * Stays -1 when no source is resolved, and is then never passed on, because
		 * actionOpenDefinition and buildMenu both require a source.
		 */
		private int _lineNumber = -1;
		
		/**
		 * An uninitialized variable gets the localized placeholder as its value, which then
		 * renders like any other string.
		 */
		public VariableNode(VariableInfo variableInfo) {
			super(variableInfo, variableInfo.getName(),
					variableInfo.isInitialized() ?
						variableInfo.getValue() :
						L10N.localize("UI_DEBUGGER_VARIABLES_PANEL_UNINITIALIZED"));
			
			// Only object locations resolve a source: named ones through the source manager,
			// anonymous ones from the source carried by the variable. The line then comes from
			// that source's line-number mapping.
			Location location = variableInfo.getDefiningLocation();
			if (location instanceof ObjectLocation) {
				ObjectLocation objectLocation = (ObjectLocation) location;
				
				if (!ObjectLocation.isAnonymous(objectLocation)) {
					SourceManager sourceManager = _state.getSourceManager();
					_source = sourceManager.getSource(objectLocation.getObjectTypeAndName());
				}
				else {
					Object anon = variableInfo.getDefiningAnonymousSource();
					if (anon != null) {
						_source = new Source(objectLocation.getObjectTypeAndName(), anon);
					}
				}
				
				if (_source != null) {
					LineNumberMapping lineNumberMapping = _source.getLineNumberMapping();
					_lineNumber = lineNumberMapping.getLineForObjectLocation(objectLocation);
				}
			}
		}
		
		private void actionOpenDefinition() {
			if (_source != null) {
				_state.actionOpenSource(_source, _lineNumber);
			}
		}
		
		/**
		 * Returns null when no source was resolved, and buildMenuForNode passes that on, so no
		 * menu appears.
		 */
		public JPopupMenu buildMenu() {
			if (_source != null) {
				JPopupMenu rv = new JPopupMenu();
				
				JMenuItem openDefinition = new JMenuItem(L10N.localize("UI_DEBUGGER_VARIABLES_PANEL_OPEN_DEFINITION"));
				openDefinition.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						actionOpenDefinition();
					}
				});
				rv.add(openDefinition);
				
				return rv;
			}
			else {
				return null;
			}
		}
		
		public VariableInfo getVariableInfo() {
			return (VariableInfo) getUserObject();
		}
	}
}
