/*
 * Provides the shared Swing parts for trying out an expression against test input. It has a
 * toolbar with validate, run, reset-input and clear-output buttons, an embedded generic-object
 * editor that holds the input, and two console panes for trace and result. Subclasses supply the
 * default input, build and finish an ExecutionContext, and do the actual execute and validate
 * work. A run clones the editor's current view into the context, gets an editor connection, lets
 * the subclass complete the context and executes it behind a status dialog. It then writes the
 * trace, errors and the result as XML to the panes and notifies ExecutionListeners. Test data can
 * be inserted, overlaid onto a map, or exported as XML through the modal TestDataDialog and the
 * input editor's menus.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExState;
import com.garrefen.object.GenericObject;
import com.garrefen.ui.editor.framework.Environment;
import com.garrefen.ui.editor.framework.FrameworkUtil;
import com.garrefen.ui.editor.genericobject.EmbeddedGenericObjectEditor;
import com.garrefen.ui.editor.genericobject.GenericObjectUtil;
import com.garrefen.ui.editor.genericobject.ViewRegistry;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.LoginInfo;
import com.garrefen.ui.editor.util.ConsoleTextPane;
import com.garrefen.ui.editor.util.Field;
import com.garrefen.ui.editor.util.FieldContext;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.RadioButtons;
import com.garrefen.ui.editor.util.SimpleDialog;
import com.garrefen.ui.editor.util.SmallButton;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.util.RuntimeExceptionWrapper;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObject;
import com.garrefen.util.XmlObjectFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

public abstract class ExpressionEvaluator implements Serializable
{
    /**
     * All components are built through init, so the getters return non-null parts as soon as
     * construction ends. The environment stored there later supplies the frame, the dialog owner
     * and the persistence for file dialogs.
     */
    public ExpressionEvaluator(Environment env) {
        init(env);
    }

    //
    // Simple test data dialog
    //

    private abstract class TestDataDialog extends SimpleDialog
    {
        /**
         * These are the positions of the two choices in _importFrom, matching the order of the key
         * list passed to RadioButtons: the view source is 0 and the file source is 1.
         */
        private static final int VIEW_INDEX = 0;
        private static final int FILE_INDEX = 1;

        private FieldContext _fieldContext = new FieldContext();
        private Field _viewType;
        private Field _viewName;
        private Field _fileName;
        private Field _importToField;
        private RadioButtons _importFrom;
        private JButton _browseButton;
        /**
         * Stays null unless commit completes, and run returns whatever it holds once the modal
         * dialog closes.
         */
        private Object _result;
        
        /**
         * Needs the enclosing evaluator for _environment. updateEnabledState is called last, so
         * only the fields for the initially selected view source are shown and the dialog is
         * packed to fit them.
         */
        public TestDataDialog(String title)
        {
            super(_environment.getFrame());
            setTitle(title);

            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            getMainPanel().add(mainPanel, BorderLayout.CENTER);

            JPanel fromPanel = new JPanel();
            fromPanel.setLayout(new SwingUtil.BoxGridBagLayout());
            fromPanel.setBorder(new TitledBorder("UI_EXPR_EVAL_TEST_DATA_DIALOG_SOURCE"));
            fromPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            mainPanel.add(fromPanel);

            _importFrom = new RadioButtons(
                Arrays.asList(new String[]{
                    "UI_EXPR_EVAL_TEST_DATA_DIALOG_SOURCE_VIEW",
                    "UI_EXPR_EVAL_TEST_DATA_DIALOG_SOURCE_FILE"
                }), null);
            _importFrom.setSelectedIndex(VIEW_INDEX);
            _importFrom.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateEnabledState();
                }   
            });
            // Offers every registered view name but stays editable, so a type missing from the
            // registry can still be typed in; "User" is preselected.
            JComboBox viewTypeSelector = new JComboBox();
            ViewRegistry registry = ViewRegistry.getInstance();
            Set names = registry.getViewNames();
            for (Iterator it = names.iterator(); it.hasNext();) 
            {
                String name = (String)it.next();
                viewTypeSelector.addItem(name);
            }
            viewTypeSelector.setSelectedItem("User");
            viewTypeSelector.setEditable(true);

            _fieldContext.addField(fromPanel, "UI_EXPR_EVAL_TEST_DATA_DIALOG_SOURCE_TYPE", _importFrom);
            _viewType = _fieldContext.addField(fromPanel, "UI_EXPR_EVAL_TEST_DATA_DIALOG_VIEW_TYPE", viewTypeSelector);
            _viewName = _fieldContext.addTextField(fromPanel, "UI_EXPR_EVAL_TEST_DATA_DIALOG_VIEW_NAME");
            _fileName = _fieldContext.addTextField(fromPanel, "UI_EXPR_EVAL_TEST_DATA_DIALOG_FILE_NAME");

            // Places the browse button at grid cell (3, 1) of fromPanel, with a wide left inset
            // and anchored east.
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 3;
            constraints.gridy = 1;
            constraints.insets = new Insets(1, 50, 1, 1);
            constraints.anchor = GridBagConstraints.EAST;
            _browseButton = new SmallButton("UI_EXPR_EVAL_TEST_DATA_DIALOG_BROWSE");
            _browseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doBrowse();
                }
            });
            fromPanel.add(_browseButton, constraints);
            
            // Only view type and file name are marked required. View name may be left blank, which
            // selects the createView branch in commit.
            _viewType.setRequired(true);
            _fileName.setRequired(true);

            JLabel required = new JLabel("UI_SWING_EDITFORM_JAVA_REQUIRED_FIELD_MSG");
            required.setForeground(Color.red);

            JPanel requiredPanel = new JPanel();
            requiredPanel.setLayout(new BoxLayout(requiredPanel, BoxLayout.X_AXIS));
            requiredPanel.add(Box.createGlue());
            requiredPanel.add(required);
            requiredPanel.add(Box.createGlue());

            getMainPanel().add(requiredPanel, "South");

            setResizable(false);
            setModal(true);
            L10N.localize(this);
            updateEnabledState();
        }
        
        /**
         * Toggles visibility rather than enabled state. The view source shows view type and name,
         * and the file source shows file name and browse. pack resizes the non-resizable dialog
         * after each switch.
         */
        private void updateEnabledState()
        {
            boolean fromView = _importFrom.getSelectedIndex() == VIEW_INDEX;
            _viewType.setVisible(fromView);
            _viewName.setVisible(fromView);
            _fileName.setVisible(!fromView);
            _browseButton.setVisible(!fromView);
            pack();
        }

        /**
         * Blocks while the modal dialog is shown, then returns the object stored by a completed
         * commit, or null.
         */
        public Object run()
        {
            SwingUtil.showWindow(this);
            return _result;
        }

        /**
         * Validates the required fields, then loads the test object from the chosen source. It
         * checks the object with the subclass's validateResult and stores it in _result only if
         * that check passes. Load failures surface as ValidationException.
         */
        @Override
        public void commit() throws ValidationException
        {
            _fieldContext.validateFields();
            
            if (_importFrom.getSelectedIndex() == VIEW_INDEX) {
            	// If no connection is obtained, commit returns without loading anything and
            	// _result keeps its previous value.
            	Lighthouse lighthouse = Lighthouse.getConnection(LoginInfo.ConnectionType.EDITOR, this);
                if (lighthouse != null) {
                    String viewId;
                    Object result;
                    String viewType = SwingUtil.getText(_viewType.getComboBox());
                	String viewName = SwingUtil.getText(_viewName.getTextField()); 
            		try 
            		{
            			// When the name field yields null, a fresh view of the given type is
            			// created. Otherwise an existing view is fetched by type and name joined
            			// with a colon, so type User and name alpha give "User:alpha".
            			if (viewName == null)
            			{
            				viewId = viewType;
            				result = lighthouse.getLighthouseContext().createView(viewId, new HashMap());
            			}
            			else
            			{
            				viewId = viewType + ":" + viewName;
            				result = lighthouse.getLighthouseContext().getView(viewId, new HashMap());
            			}
            		}
            		catch (GarrefenException ex)
            		{
            			throw new ValidationException(ex);
            		}
            		validateResult(result, viewId);
                	_result = result;
                }
            }
            else {
                String fileName = SwingUtil.getText(_fileName.getTextField());
            	try
            	{
                	// The file is parsed into an object and unwrapped before validation, so
                	// validateResult checks the unwrapped object and source is the file name.
                	String xml = Util.readFile(fileName);
                	Object obj = XmlObjectFactory.create(xml, true);
                    obj = GenericObjectUtil.unwrap(obj);
            		validateResult(obj, fileName);
                	_result = obj;
            	}
                catch (ValidationException e)
                {
                	throw e;
                }
            	catch (GarrefenException e)
            	{
                    throw new ValidationException(getTitle(), e); 
            	}
            }
        }

        /**
         * Hook each anonymous subclass uses to reject an unsuitable loaded object. source is the
         * view id or the file name, used in the message.
         */
        abstract void validateResult(Object result, String source) throws ValidationException; 
        
        /**
         * Supplies a BorderLayout panel because the constructor adds content at CENTER and the
         * required-field note at South.
         */
        @Override
        protected JPanel createMainPanel()
        {
            JPanel rv = new JPanel();
            rv.setLayout(new BorderLayout());
            return rv;
        }
        
        /**
         * Copies the absolute path of the chosen XML file into the file name field. Cancelling the
         * chooser leaves the field unchanged.
         */
        private void doBrowse()
        {
            File file = SwingUtil.showOpenDialog(_environment.getUIPersistence(),
                this, 
                new SwingUtil.XmlFileFilter(),
                L10N.localize("UI_EXPR_EVAL_TEST_DATA_DIALOG_BROWSE"));

            if (file != null) {
            	_fileName.getTextField().setText(file.getAbsolutePath());
            }
        }
    }

    /**
     * Input editor that adds an insert entry for test data and, for map targets, import and export
     * menu items.
     */
    private class MyEmbeddedGenericObjectEditor 
        extends EmbeddedGenericObjectEditor
    {
        public MyEmbeddedGenericObjectEditor(Environment env)
        {
            super(env, null);
        }
        
        /**
         * Extends the inherited insert handlers. The inserted object is whatever the test data
         * dialog returns, which is null if nothing was committed.
         */
        protected List getInsertMenuHandlers()
        {
            List rv = super.getInsertMenuHandlers();
            rv.add(new com.garrefen.ui.editor.genericobject.Menus.InsertMenuHandler("UI_EXPR_EVAL_TEST_DATA") {
                @Override
                public Object createObject() {
                    return doInsertTestData();
                }
            });
            return rv;
        }

        protected List getCustomTopLevelMenus(Object target)
        {
            List rv = super.getCustomTopLevelMenus(target);
            
            // The two items are added only when modification is enabled and the unwrapped target
            // is a Map, because the overlay writes map entries. A null list entry precedes them.
            final Object unwrapped = FrameworkUtil.unwrap(target);
            if (getEnvironment().isModifyEnabled() && unwrapped instanceof Map) 
            {
                rv.add(null);

                JMenuItem item;
                item = new JMenuItem("UI_EXPR_EVAL_IMPORT_TEST_DATA");
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Commits the target first, and a null result stops the action. The
                        // overlay is applied to a clone, and the clone is passed to
                        // assimilateChanges only when doOverlayTestData reports a change, so a
                        // cancelled import leaves the committed object untouched.
                        Object committed = getEnvironment().commit(unwrapped);
                        if (committed != null) {
	                        Map targetCloned;
							try {
								targetCloned = (Map)XmlObjectFactory.clone(committed);
							} catch (GarrefenException ex) {
	                            throw new RuntimeExceptionWrapper(ex); 
							}
                            boolean changed = doOverlayTestData(targetCloned);
	                        if (changed) {
								try {
									getEnvironment().assimilateChanges(committed, targetCloned);
								} catch (GarrefenException ex) {
		                            throw new RuntimeExceptionWrapper(ex); 
								}
	                        }
                        }
                    }
                });
                rv.add(item);

                item = new JMenuItem("UI_EXPR_EVAL_EXPORT_TEST_DATA");
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Exports the object returned by commit and does nothing when that object
                        // is null.
                        Object committed = getEnvironment().commit(unwrapped);
                        if ( committed != null )
                        {
                            doExportTestData(committed);
                        }
                    }
                });
                rv.add(item);
            }
            
            return rv;
        }
    }

	/**
	 * Notified at the end of each doRun that reaches execution, whether execute returned a value
	 * or threw.
	 */
	public interface ExecutionListener
	{
		public void executionFinished();
	}

    /**
     * Mutable holder passed from createExecutionContext through finishInitExecutionContext to
     * execute. doRun fills the input and the connection, and one of the subclass hooks must set
     * the ExState, or doRun throws IllegalStateException.
     */
    protected static abstract class ExecutionContext
    {
        private GenericObject _input;
        private ExState _state;
        private Lighthouse _lighthouse;

        public final GenericObject getInput()
        {
            return _input;
        }

        public final void setInput(GenericObject input)
        {
            _input = input;
        }

        public final ExState getExState()
        {
            return _state;
        }

        public final void setExState(ExState state)
        {
            _state = state;
        }
        
        public final Lighthouse getLighthouse()
        {
            return _lighthouse;
        }
        
        public final void setLighthouse(Lighthouse lighthouse)
        {
            _lighthouse = lighthouse;
        }
    }

    private Environment _environment;
    private EmbeddedGenericObjectEditor _inputPanel;
    private JButton _validateButton = null;
    private JButton _runButton = null;
    private JButton _resetInputButton = null;
    private JButton _clearOutputButton = null;
    private ConsoleTextPane _traceText = null;
    private ConsoleTextPane _resultText = null;

    private JToolBar _toolBar;

    /**
     * Kept free of duplicates by addExecutionListener.
     */
    private List _executionListeners = new ArrayList();
    
    public Component getToolBar() {
        return _toolBar;
    }    
    
    public Component getInputPanel() {
        return _inputPanel;
    }    
    
    public Component getTraceText()
    {
    	return _traceText;
    }
    
    public Component getResultText()
    {
    	return _resultText;
    }
    
    /**
     * Ignores a listener that is already registered, so each listener is notified once per run.
     */
    public void addExecutionListener(ExecutionListener listener)
    {
    	if ( !_executionListeners.contains(listener) )
    	{
    		_executionListeners.add(listener);
    	}
    }
    
    public void removeExecutionListener(ExecutionListener listener)
    {
    	_executionListeners.remove(listener);
    }
    
    /**
     * Iterates over a copy, so a listener may add or remove listeners during notification without
     * disturbing the loop.
     */
    private void fireExecutionFinished()
    {
    	List listeners = new ArrayList(_executionListeners);
    	for ( Iterator it = listeners.iterator(); it.hasNext(); )
    	{
    		ExecutionListener l = (ExecutionListener)it.next();
    		l.executionFinished();
    	}
    }
    
    /**
     * Creates the toolbar buttons in a fixed order (validate, run, reset input, clear output) and
     * wires each to its do method. It then builds the input editor and both console panes and
     * makes the input view editable.
     */
    private void init(Environment environment)
    {
        _environment = environment;
        
        _toolBar = new JToolBar();
        _validateButton = new JButton("UI_EXPR_EVAL_VALIDATE");
        _runButton = new JButton("UI_EXPR_EVAL_RUN");
        _resetInputButton = new JButton("UI_EXPR_EVAL_RESET_INPUT");
        _clearOutputButton = new JButton("UI_EXPR_EVAL_CLEAR_OUTPUT");

        _toolBar.add(_validateButton);
        _toolBar.add(_runButton);
        _toolBar.add(_resetInputButton);
        _toolBar.add(_clearOutputButton);
        
        _validateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doValidate();
            }
        });
        _runButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doRun();
            }
        });
        _resetInputButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doResetInput();
            }
        });
        _clearOutputButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doClearOutput();
			}
		});

        _inputPanel = new MyEmbeddedGenericObjectEditor(environment); 

        _traceText = new ConsoleTextPane();
        _resultText = new ConsoleTextPane();

        _inputPanel.setViewEditable(true);
    }
    
    /**
     * Runs the subclass expression once against a copy of the current input. Any of these stops
     * the run silently, with no output and no listener call: a null context, an empty input view,
     * no connection, or finishInitExecutionContext returning false.
     */
    private void doRun()
    {
        final ExecutionContext context = createExecutionContext();
        if (context == null) {
            return;
        }
        
        Object variables = _inputPanel.getView();
        if ( variables == null )
        {
            return;
        }

        // Cloning keeps execution from changing the object shown in the input editor.
        GenericObject cloned;
		try {
			cloned = (GenericObject)XmlObjectFactory.clone(GenericObjectUtil.unwrap(variables));
		} catch (GarrefenException e) {
            throw new RuntimeExceptionWrapper(e); 
		}
        context.setInput(cloned);

        Lighthouse connection = Lighthouse.getConnection(LoginInfo.ConnectionType.EDITOR,
            _environment.getDialogOwner());
        if (connection == null) {
            return;
        }
        context.setLighthouse(connection);

        if (!finishInitExecutionContext(context)) {
            return;
        }

        // Enforces the contract that the context is fully populated after the subclass hook, since
        // the hook could also clear fields.
        if ( context.getInput() == null ||
             context.getExState() == null ||
             context.getLighthouse() == null )
        {
            throw new IllegalStateException("Execution state not initialized");
        }

        final ExState state = context.getExState();
		// Configures tracing on the state before execution; the collected trace is read back
		// through getTrace afterwards.
		state.setConsoleTraceEnable(false, true);
		state.setTraceEnable(true, true);
		
        // Any Throwable from execute is returned as the value rather than thrown, so it can be
        // reported in the result pane. A Throwable result, including one execute returns normally,
        // is split into exception and a null result.
        Object result = SwingUtil.invokeWithStatus(_environment.getDialogOwner(),
            "UI_EXPR_EVAL_RUNNING_STATUS", new SwingUtil.Invokable() {
                public Object invoke() {
                    try {
                        return ExpressionEvaluator.this.execute(context);
                    }
                    catch (Throwable e) {
                        return e;
                    }
                }
            });

        Throwable exception = null;
        if ( result instanceof Throwable )
        {
        	exception = (Throwable)result;
        	result = null;
        }
        
        if ( state.getTrace() != null )
        {
            String tr = state.getTrace();
            // A single leading newline is dropped, and two newlines follow each trace so
            // successive runs stay separated in the pane.
            if ( tr.startsWith("\n") )
            {
                tr = tr.substring(1);
            }
            _traceText.addMessage(tr);
            _traceText.addMessage("\n\n");
		}
       
        // Errors collected in the state are reported only when execution completed: Throwable
        // errors print as stack traces and others as text lines. The result then prints as XML, or
        // as "null".
        if ( exception == null )
        {
            if ( state.getErrors() != null )
	       	{
	        	for ( Iterator it = state.getErrors().iterator(); it.hasNext(); )
	        	{
	        		Object error = it.next();
			       	if ( error instanceof Throwable )
			       	{
			       		_resultText.addStackTrace((Throwable)error);
			       	}
			       	else
			       	{
			       		_resultText.addError(error + "\n");
			       	}
	        	}
			}
			
	        if ( result == null )
	        {
	            _resultText.addMessage("null\n");
	        }
	        else
	        {
	        	_resultText.addMessage(XmlObjectFactory.toXml(result));
	        }
	    }
	    else
	    {
	    	_resultText.addStackTrace(exception);
	    }
	    
	    // A trailing newline follows every report, and listeners are notified last, after both
	    // panes are updated.
	    _resultText.addMessage("\n");
        
        fireExecutionFinished();
    }

	/**
	 * Replaces the input editor's view with a fresh object from createInputObject, discarding the
	 * current edits.
	 */
	protected final void doResetInput()
	{
        GenericObject testGenericObject = createInputObject();
        _inputPanel.setView(testGenericObject);
	}

	/**
	 * Clears both panes and leaves the input editor as it is.
	 */
	private void doClearOutput()
	{
		_traceText.clear();
		_resultText.clear();
	}

    /**
     * Rejects any result that GenericObjectUtil.isLeaf accepts. Returns the loaded object, or null
     * when the dialog yields none.
     */
    private Object doInsertTestData()
    {
        return new TestDataDialog("UI_EXPR_EVAL_INSERT_TEST_DATA")
        {
        	@Override
			public void validateResult(Object result, String source) throws ValidationException
			{
            	if (GenericObjectUtil.isLeaf(result)) {
                	String msg = L10N.localize("UI_EXPR_EVAL_NOT_MAP_LIST", source);
                	throw new ValidationException(getTitle(), msg); 
            	}
        	}
        }.run();
    }

    /**
     * Copies entries from the chosen map into map, overwriting existing keys. Only String keys
     * with non-null values are copied, so {a:1, b:null, 5:x} adds just a. Returns false only when
     * the dialog yields nothing, and true otherwise even if no entry qualified.
     */
    private boolean doOverlayTestData(final Map map)
    {
    	Object result = new TestDataDialog("UI_EXPR_EVAL_IMPORT_TEST_DATA")
        {
        	@Override
			public void validateResult(Object result, String source) throws ValidationException
			{
            	if (!(result instanceof Map)) {
                	String msg = L10N.localize("UI_EXPR_EVAL_NOT_MAP", source); 
                	throw new ValidationException(getTitle(), msg); 
            	}
        	}
        }.run();
        if (result == null) {
            return false;
        }

        Map newMap = (Map)result;
        for (Iterator it = newMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();  
            Object key = entry.getKey();
            if (key instanceof String) {
                Object value = entry.getValue();
                if (value != null) {
                    map.put(key, value);
                }
            }
    	}

        return true;
    }

    /**
     * Writes obj as XML to the chosen file, so obj must be an XmlObject or the cast throws
     * ClassCastException. Cancelling the save dialog does nothing, and write failures are shown in
     * an error dialog rather than thrown.
     */
    private void doExportTestData(Object obj)
    {
        File file = SwingUtil.showSaveDialog(_environment.getUIPersistence(),
            _environment.getFrame(),
            new SwingUtil.XmlFileFilter(),
            L10N.localize("UI_EXPR_EVAL_EXPORT_TEST_DATA"),
            null);

        if (file == null) {
            return;
        }

        String xml = ((XmlObject)obj).toXml();
        try {
            Util.writeFile(file, xml);
        }
        catch (GarrefenException e) {
            SwingUtil.displayError(_environment.getFrame(), e);
        }
    }

    /**
     * Subclass hooks: createInputObject supplies the input for reset, and createExecutionContext
     * may return null to cancel a run. finishInitExecutionContext returns false to cancel, execute
     * produces the value shown in the result pane, and doValidate backs the validate button.
     */
    protected abstract GenericObject createInputObject();
    protected abstract ExecutionContext createExecutionContext(); 
    protected abstract boolean finishInitExecutionContext(
        ExecutionContext context);
    protected abstract Object execute(ExecutionContext context)
        throws GarrefenException;
    protected abstract void doValidate();    
}
