/*
 * Holds the debugger client's shared state and passes user actions to a remote debugger agent,
 * reached through an RPC proxy built from the connection. Starting debugging creates a daemon poll
 * thread. It keeps asking the agent for the next execution state, prefetches the sources that
 * state refers to, and hands the state to the Swing event thread, which replaces the current state
 * and notifies listeners. Resume and step actions first update the selected thread's local state,
 * after checks on manual workflow actions that may add breakpoints, and then send the request from
 * a separate daemon thread. Breakpoints and open sources are kept in the workspace: they are
 * loaded when the window first opens and saved when it closes.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.AlreadyDebuggingException;
import com.sun.idm.debugger.common.ConstantBreakpointPredicate;
import com.sun.idm.debugger.common.DebuggerControl;
import com.sun.idm.debugger.common.DebuggerNotEnabledException;
import com.sun.idm.debugger.common.ExecutionStack;
import com.sun.idm.debugger.common.ExecutionStackFrame;
import com.sun.idm.debugger.common.ExecutionStackUtil;
import com.sun.idm.debugger.common.ExecutionState;
import com.sun.idm.debugger.common.JavaThread;
import com.sun.idm.debugger.common.JavaThreadExecutionState;
import com.sun.idm.debugger.common.Location;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.debugger.common.ObjectLocationBreakpointPredicate;
import com.sun.idm.debugger.common.ObjectLocationDynamicLookup;
import com.sun.idm.debugger.common.ObjectTypeAndName;
import com.sun.idm.debugger.common.RPCView;
import com.sun.idm.debugger.common.VariableInfo;
import com.sun.idm.debugger.common.Variables;
import com.sun.idm.debugger.common.VirtualThread;
import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.framework.Workspace;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.RepositoryTreeSelector;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.ProgressDialog;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.UIPersistence;
import com.garrefen.util.GarrefenException;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shared by the main window, actions, source manager and breakpoint configuration, each of which
 * gets a reference to this State.
 */
public class State
{

  public static final String code_id = "$Id: State.java,v 1.27 2008/11/05 21:56:27 devuser Exp $";
  
  private DebuggerMainWindow _debuggerMainWindow;

  private Lighthouse _connection;

  /**
   * Kinds of change sent to ChangeListeners. Listeners compare types with ==, which works because
   * the private constructor allows only these four instances.
   */
  public static final class EventType extends com.garrefen.util.Enum
  {
    private EventType(String name) { super(name, name, null);}

    public static final EventType INITIALIZED = new EventType("INITIALIZED");
    public static final EventType EXECUTION_STATE_CHANGED = new EventType("EXECUTION_STATE_CHANGED");
    public static final EventType STACK_SELECTION_CHANGED = new EventType("STACK_SELECTION_CHANGED");
    public static final EventType BREAKPOINT_CONFIGURATION_CHANGED = new EventType("BREAKPOINT_CONFIGURATION_CHANGED");
  }

  public static class ChangeEvent extends EventObject
  {
    private static final long serialVersionUID = 5085932645176107864L;
    /**
     * Transient, so an event that has been serialized and read back returns null from getType.
     */
    private transient EventType _type;

    public ChangeEvent(Object source, EventType type)
    {
      super(source);
      _type = type;
    }
    
    public EventType getType()
    {
      return _type;
    }
  }
  
  public interface ChangeListener
  {
    public void stateChanged(ChangeEvent event);
  }

  /**
   * Registered listeners in registration order; addChangeListener skips duplicates.
   */
  private List _changeListeners;

  /**
   * Latest state received from the agent. The poll thread's event-thread callback replaces it as a
   * whole, while updateExecutionState edits its thread list in place.
   */
  private ExecutionState _executionState;

  /**
   * Non-null only during a debugging session; the resume and step actions and pushBreakpoints
   * return early when it is null.
   */
  private PollThread _pollThread;

  private SourceManager _sourceManager;

  private BreakpointConfiguration _breakpointConfiguration;

  private DebuggerActions _debuggerActions;
  
  private Workspace _workspace;

  /**
   * Workspace key for the list of open source IDs; saveWorkspace and loadWorkspace must use the
   * same key.
   */
  private static final String WORKSPACE_KEY_DEBUGGER_SOURCES = "OpenDebuggerSources";
  
  /**
   * Creates the collaborators, each given this State, and starts in a non-debugging state. Loading
   * the workspace waits until the window fires windowOpened, so saved sources are reopened only
   * after the window is shown.
   */
  public State(DebuggerMainWindow debuggerMainWindow, Lighthouse connection, Workspace workspace, List initialSourceIDs)
  {
    _changeListeners = new ArrayList();

    _debuggerMainWindow = debuggerMainWindow;

    _executionState = new ExecutionState();
    _executionState.setDebugging(false);
    
    _sourceManager = new SourceManager(this);

    _debuggerActions = new DebuggerActions(this);

    _breakpointConfiguration = new BreakpointConfiguration();
    _breakpointConfiguration.setState(this);

    _connection = connection;
    
    _workspace = workspace;
    
    // A breakpoint change is sent to the agent, which is skipped outside a session. Any new
    // execution state, such as a breakpoint being hit, brings the debugger window to the front.
    addChangeListener(new ChangeListener() 
    {
      public void stateChanged(ChangeEvent event)
      {
        if (event.getType() == EventType.BREAKPOINT_CONFIGURATION_CHANGED)
          pushBreakpoints();
        else if (event.getType() == EventType.EXECUTION_STATE_CHANGED)
          _debuggerMainWindow.toFront();
      }
    });
    debuggerMainWindow.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowOpened(WindowEvent e)
      {
        // Restores saved breakpoints and sources, then refreshes them and starts debugging.
        loadWorkspace(initialSourceIDs);
      }
    });
  }

  public void initializationFinished()
  {
    // Reaches only the listeners registered at the moment of the call.
    fireStateChangedEvent(new ChangeEvent(this, EventType.INITIALIZED));
  }

  public void addChangeListener(ChangeListener listener)
  {
    if (!_changeListeners.contains(listener))
      _changeListeners.add(listener);
  }

  public void removeChangeListener(ChangeListener listener)
  {
    _changeListeners.remove(listener);
  }

  public void fireStateChangedEvent(ChangeEvent event)
  {
    // Dispatch runs over a copy, so a listener may add or remove listeners while an event is being
    // delivered. The refresh listener in actionRefreshOpenSources removes itself this way.
    // Listeners added during dispatch don't receive the current event.
    List listeners = new ArrayList(_changeListeners);
    
    Iterator it = listeners.iterator();
    while (it.hasNext()) {
      ChangeListener listener = (ChangeListener) it.next();
      listener.stateChanged(event);
    }
  }

  public ExecutionState getExecutionState()
  {
    return _executionState;
  }

  /**
   * The selection lives in the main window's stack panel; State keeps no selection of its own.
   */
  private StackPanel getStackPanel()
  {
    return _debuggerMainWindow.getMainPanel().getStackPanel();
  }

  public ExecutionStackFrame getSelectedExecutionStackFrame()
  {
    return getStackPanel().getSelectedExecutionStackFrame();
  }

  public LocationDisplayInfo getSelectedDisplayInfo()
  {
    return getStackPanel().getSelectedDisplayInfo();
  }
  
  public JavaThread getSelectedJavaThread()
  {
    return getStackPanel().getSelectedJavaThread();
  }

  public JavaThreadExecutionState getSelectedThreadExecutionState()
  {
    // With no selected thread there is no thread state, so null is returned.
    JavaThread thread = getSelectedJavaThread();
    if (thread == null)
      return null;
    
    return thread.getThreadExecutionState();
  }
  
  public SourceManager getSourceManager()
  {
    return _sourceManager;
  }

  public Window getDialogOwner()
  {
    return _debuggerMainWindow;
  }

  public Lighthouse getConnection()
  {
    return _connection;
  }

  public DebuggerActions getDebuggerActions()
  {
    return _debuggerActions;
  }
  
  public BreakpointConfiguration getBreakpointConfiguration()
  {
    return _breakpointConfiguration;
  }

  public UIPersistence getUIPersistence()
  {
    return _workspace.getUIPersistence();
  }
  
  /**
   * Returns at once if a session already exists. The agent is told to start, a poll thread is
   * created but not yet started, and breakpoints are pushed; pushBreakpoints needs _pollThread to
   * be non-null.
   */
  public void actionStartDebugging()
  {
    if (_pollThread != null)
      return;

    try {
      DebuggerControl agent = getAgent();
      agent.startDebugging();
      _pollThread = new PollThread();

      pushBreakpoints();
    }
    catch (AlreadyDebuggingException e) {
      SwingUtil.displayError(getDialogOwner(), e.getLocalizedMessage());
    }
    catch (DebuggerNotEnabledException e) {
      SwingUtil.displayError(getDialogOwner(), e.getLocalizedMessage());
    }
    catch (Exception e) {
      // Any other failure shows the exception and drops the created poll thread, so it is never
      // started.
      SwingUtil.displayError(getDialogOwner(), e);
      _pollThread = null;
    }

    // The thread is still set here only when startDebugging succeeded.
    if (_pollThread != null)
      _pollThread.start();
  }

  public void actionStopDebugging()
  {
    // Copied to a local because the poll thread's exit callback sets the field to null on the
    // event thread.
    Thread pollThread = _pollThread;
    if (pollThread == null)
      return;

    try {
      DebuggerControl agent = getAgent();
      // Once the agent stops, the poll loop receives a non-debugging state and ends; join then
      // waits for that.
      agent.stopDebugging();
    }
    catch (Exception e) {
      SwingUtil.displayError(getDialogOwner(), e);
    }

    try {
      pollThread.join();
      // Cleared here as well, because the poll thread's own reset is only queued on the event
      // thread and runs later.
      _pollThread = null;
    }
    catch (InterruptedException ex) {
      ex.printStackTrace();
    }
  }

  public void actionResume()
  {
    // Returns early with no session, no selected thread, or a failed pre-check. Passing null as
    // the new state makes updateExecutionState remove the thread from the local list instead of
    // relabelling it.
    JavaThread thread = getSelectedJavaThread();
    if (_pollThread == null)
      return;
    if (thread == null)
      return;
    if (!updateExecutionState(thread, null))
      return;

    final String threadID = thread.getThreadID();
    // The RPC runs on its own daemon thread so the caller is not blocked; errors are shown from
    // that thread.
    Thread stepRequest = new Thread() 
    {
      public void run()
      {
        try {
          DebuggerControl agent = getAgent();
          agent.resume(threadID);
        }
        catch (Exception e) {
          SwingUtil.displayError(getDialogOwner(), e);
        }
      }
    };
    stepRequest.setDaemon(true);
    stepRequest.start();
  }
  
  public void actionStepInto()
  {
    // Works like actionResume but marks the thread STEPPING_INTO. For a manual workflow action at
    // its begin tag, the pre-check may add breakpoints at the action's end and at its form.
    JavaThread thread = getSelectedJavaThread();
    if (_pollThread == null)
      return;
    if (thread == null)
      return;
    if (!updateExecutionState(thread, JavaThreadExecutionState.STEPPING_INTO))
      return;
    
    final String threadID = thread.getThreadID();
    Thread stepRequest = new Thread() 
    {
      public void run()
      {
        try {
          DebuggerControl agent = getAgent();
          agent.stepInto(threadID);
        }
        catch (Exception e) {
          SwingUtil.displayError(getDialogOwner(), e);
        }
      }
    };
    stepRequest.setDaemon(true);
    stepRequest.start();
  }

  public void actionStepOver()
  {
    // Works like actionResume but marks the thread STEPPING_OVER. For a manual action at its begin
    // tag, the pre-check may add a breakpoint at the action's end tag.
    JavaThread thread = getSelectedJavaThread();
    if (_pollThread == null)
      return;
    if (thread == null)
      return;
    if (!updateExecutionState(thread, JavaThreadExecutionState.STEPPING_OVER))
      return;
    
    final String threadID = thread.getThreadID();
    Thread stepRequest = new Thread() 
    {
      public void run()
      {
        try {
          DebuggerControl agent = getAgent();
          agent.stepOver(threadID);
        }
        catch (Exception e) {
          SwingUtil.displayError(getDialogOwner(), e);
        }
      }
    };
    stepRequest.setDaemon(true);
    stepRequest.start();
  }

  public void actionStepOut()
  {
    // Works like actionResume but marks the thread STEPPING_OUT. doActionStepPreCheck prompts only
    // for step over and step into, so stepping out never adds breakpoints.
    JavaThread thread = getSelectedJavaThread();
    if (_pollThread == null)
      return;
    if (thread == null)
      return;
    if (!updateExecutionState(thread, JavaThreadExecutionState.STEPPING_OUT))
      return;
    
    final String threadID = thread.getThreadID();
    Thread stepRequest = new Thread() 
    {
      public void run()
      {
        try {
          DebuggerControl agent = getAgent();
          agent.stepOut(threadID);
        }
        catch (Exception e) {
          SwingUtil.displayError(getDialogOwner(), e);
        }
      }
    };
    stepRequest.setDaemon(true);
    stepRequest.start();
  }

  /**
   * If the pre-check passes, each thread with a matching ID is removed (when newState is null) or
   * given newState. EXECUTION_STATE_CHANGED then fires, so the UI shows the request before the
   * agent answers. If the pre-check fails, nothing changes and false is returned.
   */
  private boolean updateExecutionState(JavaThread javaThread, JavaThreadExecutionState newState)
  {
    boolean rv = doStepPreCheck(javaThread, newState);
    
    if (rv) {
      String threadID = javaThread.getThreadID();
      List threads = _executionState.getJavaThreads();
      if (threads != null) {
        Iterator it = threads.iterator();
        while (it.hasNext()) {
          JavaThread thread = (JavaThread) it.next();
          if (thread.getThreadID().equals(threadID)) {
            // Removing through the iterator keeps the loop valid while the list shrinks.
            if (newState == null)
              it.remove();
            else
              thread.setThreadExecutionState(newState);
          }
        }
      } 
      fireStateChangedEvent(new ChangeEvent(this, EventType.EXECUTION_STATE_CHANGED));
    }
    return rv;
  }
  
  public void actionSelectActiveFrame()
  {
    getStackPanel().actionSelectActiveFrame();
  }

  public void actionOpenRepositoryObject()
  {
    // The selector offers only these repository types.
    Lighthouse.AbstractType[] types = new Lighthouse.AbstractType[] { 
        Lighthouse.AbstractType.WORKFLOW_PROCESS,
        Lighthouse.AbstractType.WORKFLOW_SUBPROCESS,
        Lighthouse.AbstractType.FORM,
        Lighthouse.AbstractType.RULE,
        Lighthouse.AbstractType.LIBRARY
    };
    
    try {
      RepositoryTreeSelector sel = 
        RepositoryTreeSelector.getDialogForConnection(
          getDialogOwner(),
          L10N.localize("UI_DEBUGGER_ACTIONS_OPEN_REPO_OBJECT"),
          getConnection(),
          types,
          false);
      SwingUtil.showWindow(sel);
      
      // Read after showWindow returns; a null list means nothing is opened.
      List list = sel.getSelectionReferences();
      if (list != null) {          
        List objectTypeAndNames = new ArrayList();

        Iterator it = list.iterator();
        while (it.hasNext()) {
          Lighthouse.Reference ref = (Lighthouse.Reference) it.next();
          String type = ref.getType().getName();
          String name = ref.getName();
          objectTypeAndNames.add(new ObjectTypeAndName(type, name));
        }
        
        // Defer the opening of the source until after the got all the
        // objectTypeAndNames.  This ensures that they get loaded in
        // the order selected.
        //
        it = objectTypeAndNames.iterator();
        // Each selected object is looked up through the source manager and opened in the sources
        // panel.
        while (it.hasNext()) {
          ObjectTypeAndName typeAndName = (ObjectTypeAndName) it.next();
          Source source = getSourceManager().getSource(typeAndName);
          actionOpenSource(source, -1);
        }
      }
    }
    catch (Exception e) {
      SwingUtil.displayError(getDialogOwner(), e);
    }
    
  }
  
  public void actionOpenSource(Source source, int line)
  {
    _debuggerMainWindow.getMainPanel().getSourcesPanel().openSource(source, line);
  }

  /**
   * The order matters. Debugging stops first, waiting for the poll thread; the workspace is saved
   * while the sources panel still exists; only then is the window disposed.
   */
  public void actionCloseMainDebuggerWindow()
  {
    actionStopDebugging();
    saveWorkspace();
    _debuggerMainWindow.dispose();
  }

  private void pushBreakpoints()
  {
    // Does nothing outside a session; actionStartDebugging pushes the breakpoints once a session
    // starts.
    if (_pollThread == null)
       return;

    DebuggerControl agent = getAgent();
    try {
      // Sends a predicate built from the current configuration and the constant ALL step filter; a
      // failure is shown but does not end the session.
      agent.setBreakpointPredicate(getBreakpointConfiguration().makeBreakpointPredicate());
      agent.setStepFilter(ConstantBreakpointPredicate.ALL);
    }
    catch (Exception e) {
      SwingUtil.displayError(getDialogOwner(), e);
    }
  }

  private DebuggerControl getAgent()
  {
    // Each call builds a new proxy from the connection's context, bound to the agent viewer named
    // by the string.
    return (DebuggerControl) RPCView.getInstance().getClient().createClientProxy(
        getConnection().getLighthouseContext(),
        "com.sun.idm.debugger.agent.DebuggerAgentViewer",
        DebuggerControl.class);
  }

  /**
   * When debugging, it asks the user first. On yes it registers a one-shot listener and stops
   * debugging; once the non-debugging state arrives, the listener calls this method again with
   * startDebugging true. On no, nothing happens. When not debugging, it refetches the open, extra
   * and breakpoint sources, refreshes the panel, drops stale breakpoints and restarts if asked.
   */
  public void actionRefreshOpenSources(final List additionalSourceIDs, final boolean startDebugging)
  {
    // Check to see if are debugging.
    //
    if (_executionState.isDebugging()) {
      
      // Since we are about to stop the debugger
      // give the user a warning that the debugger will be stopped
      // and warn them about possible inconsistencies.
      //
      if (SwingUtil.showYesNoAlwaysNeverDialog(
          getDialogOwner(),
          getUIPersistence(),
          JOptionPane.WARNING_MESSAGE,
          true,
          false,
          "REFRESH_WHEN_DEBUGGING_WARNING",
          L10N.localize("UI_DEBUGGER_REFRESH_WHEN_DEBUGGING_WARNING_TITLE"),
          L10N.localize("UI_DEBUGGER_REFRESH_WHEN_DEBUGGING_WARNING_MESSAGE"))) {
        
        // Schedule this actionRefreshOpenSources to happen after debugging
        // is turned off, and then turn off debugging.
        //
        ChangeListener debuggingStoppedListener = new ChangeListener() {
          public void stateChanged(ChangeEvent event)
          {
            if (event.getType() == EventType.EXECUTION_STATE_CHANGED && 
                !_executionState.isDebugging()) {
              // Removed before calling back in so it runs only once. This is allowed during
              // dispatch because fireStateChangedEvent iterates a copy.
              removeChangeListener(this);
              actionRefreshOpenSources(additionalSourceIDs, true);
            }
          }
        };
        addChangeListener(debuggingStoppedListener);
        actionStopDebugging();
      }
      // Returns whatever the user chose; if the refresh happens, it runs from the listener.
      return;
    }
    
    // Remember the sources that are open.
    //
    SourcesPanel sourcesPanel = _debuggerMainWindow.getMainPanel().getSourcesPanel();
    // The returned list is extended in place with extra and breakpoint IDs, so an ID can appear
    // twice, and getSource is simply called again for it.
    final List prefetchSourcesIDs = sourcesPanel.getOpenSourceIDs();
    if (additionalSourceIDs != null) {
      prefetchSourcesIDs.addAll(additionalSourceIDs);
    }
    
    // Cause all of the open files, as well as all files associated
    // with breakpoints, to be reloaded from the server
    //
    Collection breakpointSourceIDs = 
      getBreakpointConfiguration().getSourceIDs();
    if (breakpointSourceIDs != null) {
      prefetchSourcesIDs.addAll(breakpointSourceIDs);
    }

    // In a separate thread some sources from the server
    // repopulate the sources cache.
    //
    ProgressDialog.run(
        _debuggerMainWindow,
        L10N.localize("UI_DEBUGGER_REFRESHING_SOURCES_WAIT"), 
        new Runnable() {
          public void run()
          {
            // The cache is cleared first, so every listed ID is then loaded again from the server.
            getSourceManager().clearCache();
            Iterator it = prefetchSourcesIDs.iterator();
            while (it.hasNext()) {
              ObjectTypeAndName sourceID = (ObjectTypeAndName) it.next();
              getSourceManager().getSource(sourceID);
            }
          }
        });

    // Refresh the open sources
    //
    sourcesPanel.refreshOpenSources(additionalSourceIDs);
    
    // Get rid of any breakpoints that don't map to valid lines
    // anymore.
    //
    getBreakpointConfiguration().cleanup();
    
    // restart debugging if necessary
    if (startDebugging) {
      actionStartDebugging();
    }
  }
  
  /**
   * A daemon thread, so it never keeps the JVM alive. Each session gets a new instance, held in
   * _pollThread.
   */
  private class PollThread extends Thread
  {
    public PollThread()
    {
      setDaemon(true);
      setName("PollThread");
    }

    /**
     * Fetches the sources referenced by every Java thread's stack on this background thread rather
     * than on the event thread.
     */
    private void prefetchSources(ExecutionState state)
    {
      List threads = state.getJavaThreads();
      if (threads != null) {
        Iterator it = threads.iterator();
        while (it.hasNext()) {
          JavaThread thread = (JavaThread) it.next();
          ExecutionStack stack = thread.getExecutionStack();
          if (stack != null)
            prefetchSources(stack);
        }
      }
    }

    private void prefetchLocation(Location location)
    {
      // Only named object locations have a source; anonymous ones and other Location types are
      // skipped.
      if (location instanceof ObjectLocation) {
        ObjectLocation objectLocation = (ObjectLocation) location;
        if (!ObjectLocation.isAnonymous(objectLocation))
          getSourceManager().getSource(objectLocation.getObjectTypeAndName());
      }
    }
    
    /**
     * Recursive: it covers each frame's location, each variable's defining location, and the
     * stacks of the frame's virtual threads.
     */
    private void prefetchSources(ExecutionStack stack)
    {
      List frames = stack.getExecutionStackFrames();
      if (frames != null) {
        Iterator it = frames.iterator();
        while (it.hasNext()) {
          ExecutionStackFrame frame = (ExecutionStackFrame) it.next();
          prefetchLocation(frame.getLocation());

          Variables variables = frame.getVariables();
          if (variables != null) {
            Iterator it2 = variables.getVariableNames().iterator();
            while (it2.hasNext()) {
              String name =  (String) it2.next();
              VariableInfo info = variables.getVariableInfo(name);
              prefetchLocation(info.getDefiningLocation());
            }
          }
          
          List virtualThreads = frame.getVirtualThreads();
          if (virtualThreads != null) {
            Iterator it2 = virtualThreads.iterator();
            while (it2.hasNext()) {
              VirtualThread thread = (VirtualThread) it2.next();
              ExecutionStack threadStack = thread.getExecutionStack();
              if (threadStack != null) {
                prefetchSources(threadStack);
              }
            }
          }
        }
      }
    }

    public void run()
    {
      try {
        while (true) {
          DebuggerControl agent = getAgent();
          // Waits for the next state using a timeout argument of 10 * 1000. A null result simply
          // polls again; a non-debugging state ends the loop, as does any exception, which is
          // shown to the user.
          ExecutionState state = agent.nextExecutionState(10 * 1000, false);
          if (state == null)
            continue;
          if (state.isDebugging() == false)
            break;

          // Preload the sources on this thread, but set the _executionState
          // asynchronously on the event thread.
          
          prefetchSources(state);

          // Only the event thread replaces _executionState and fires the event, so listeners run
          // on that thread.
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              _executionState = state;
              fireStateChangedEvent(new ChangeEvent(com.sun.idm.debugger.client.State.this, EventType.EXECUTION_STATE_CHANGED));
            }
          });
        }
      }
      catch (Exception e) {
        SwingUtil.displayError(getDialogOwner(), e);
      }

      // However the loop ended, the session is reset on the event thread: a fresh non-debugging
      // state, no poll thread, and the change event that the actionRefreshOpenSources listener
      // waits for.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          _executionState = new ExecutionState();
          _executionState.setDebugging(false);
          _pollThread = null;
          fireStateChangedEvent(new ChangeEvent(com.sun.idm.debugger.client.State.this, EventType.EXECUTION_STATE_CHANGED));
        }
      });
    }
  }
  
  /**
   * Looks up the model object behind the thread's last active frame through its source's location
   * mapping; isBegin records whether that frame is at a begin tag. Only a workflow action gets
   * further checks; every other case passes.
   */
  private boolean doStepPreCheck(JavaThread javaThread, JavaThreadExecutionState newState)
  {
    boolean rv = true;

    ExecutionStackFrame activeFrame = ExecutionStackUtil.findLastActiveStackFrame(javaThread.getExecutionStack());
    Object activeObject = null;
    boolean isBegin = false;
    if (activeFrame != null) {
      Location location = activeFrame.getLocation();
      isBegin = location.isBegin();
      if (location instanceof ObjectLocation) {
        ObjectLocation objectLocation = (ObjectLocation) location;
        if (!ObjectLocation.isAnonymous(location)) {
          Source source = getSourceManager().getSource(objectLocation.getObjectTypeAndName());
          activeObject = source.getObjectLocationMapping().get(objectLocation);
        }
      }
    }
    
    if (activeObject instanceof WFProcess.Action) {
      WFProcess.Action action = (WFProcess.Action) activeObject;
      rv = doActionStepPreCheck(action, isBegin, newState);
    }
    return rv;
  }

  /**
   * Applies only to a manual action at its begin tag. Declining a warning still lets the step go
   * ahead without extra breakpoints. Only declining the unresolved-form prompt returns false,
   * which cancels the step and adds nothing.
   */
  private boolean doActionStepPreCheck(WFProcess.Action action, boolean isBegin, JavaThreadExecutionState newState)
  {
    boolean rv = true;
    
    if (action.isManual() && isBegin) {
      
      boolean setEndTagBreakpoint = false;
      boolean setFormBreakpoint = false;
      
      if (newState == JavaThreadExecutionState.STEPPING_OVER) {
        if (SwingUtil.showYesNoAlwaysNeverDialog(
            getDialogOwner(),
            getUIPersistence(),
            JOptionPane.WARNING_MESSAGE,
            true,
            true,
            "STEPPING_OVER_MANUAL_ACTION_WARNING",
            L10N.localize("UI_DEBUGGER_STEP_OVER_MANUAL_ACTION_TITLE"),
            L10N.localize("UI_DEBUGGER_STEP_OVER_MANUAL_ACTION_MSG"))) {
          setEndTagBreakpoint = true;
        }
      }
      else if (newState == JavaThreadExecutionState.STEPPING_INTO) {
        
        if (SwingUtil.showYesNoAlwaysNeverDialog(
            getDialogOwner(),
            getUIPersistence(),
            JOptionPane.WARNING_MESSAGE,
            true,
            true,
            "STEPPING_INTO_MANUAL_ACTION_WARNING",
            L10N.localize("UI_DEBUGGER_STEP_INTO_MANUAL_ACTION_TITLE"),
            L10N.localize("UI_DEBUGGER_STEP_INTO_MANUAL_ACTION_MSG"))) {
          setFormBreakpoint = true;
          setEndTagBreakpoint = true;
        }
      }
      List newPredicates = new ArrayList();

      if (setEndTagBreakpoint) {
        // The action's own location with the begin flag cleared, which is where the breakpoint at
        // its end tag goes.
        ObjectLocation endTagLocation = (ObjectLocation) 
          ObjectLocationDynamicLookup.getObjectLocationDynamically(action).cloneAndSetBegin(false);
        newPredicates.add(new ObjectLocationBreakpointPredicate(endTagLocation));
      }
      
      if (setFormBreakpoint) {
        ObjectLocation formLocation = null;
        // The form is resolved only when there is no form rule. A local form is tried first, then
        // a referenced one fetched from the repository.
        if (action.getFormRule() == null) {
          if (action.getLocalForm() != null) {
            Form form = action.getLocalForm();
            formLocation = (ObjectLocation) 
              ObjectLocationDynamicLookup.getObjectLocationDynamically(form).cloneAndSetBegin(true);
          }
          else if (action.getFormRef() != null) {
            ObjectRef ref = action.getFormRef();
            try {
              // The fetched object is cast to Configuration, and its extension is used as the
              // Form.
              PersistentObject po = getConnection().get(ref.getType(), ref.getIdOrName());
              Configuration config = (Configuration) po;
              Form form = (Form) config.getExtension();
              formLocation = (ObjectLocation) 
                ObjectLocationDynamicLookup.getObjectLocationDynamically(form).cloneAndSetBegin(true);
            }
            catch (GarrefenException e) {
              // do nothing, let the user decide below
            }
          }
        }
        
        // No location here means there was a form rule, no form, or a failed fetch; the user then
        // decides whether to step anyway.
        if (formLocation == null) {
          if (!SwingUtil.showYesNoAlwaysNeverDialog(
              getDialogOwner(),
              getUIPersistence(),
              JOptionPane.WARNING_MESSAGE,
              true,
              false,
              "STEPPING_INTO_MANUAL_ACTION_CANT_RESOLVE_FORM_WARNING",
              L10N.localize("UI_DEBUGGER_STEP_INTO_MANUAL_ACTION_TITLE"),
              L10N.localize("UI_DEBUGGER_STEP_INTO_MANUAL_ACTION_CANT_RESOLVE_FORM_MSG"))) {
            rv = false;
          }
        }
        else {
          newPredicates.add(new ObjectLocationBreakpointPredicate(formLocation));
        }
      }
      
      if (rv) {
        // Predicates the user accepted are added to the breakpoint configuration; the list is
        // empty when every prompt was declined.
        getBreakpointConfiguration().addObjectLocationPredicates(newPredicates);
      }
    }
    return rv;
  }

  private void saveWorkspace()
  {
    // Saved under the same keys that loadWorkspace reads.
    _workspace.putObject("BreakpointConfiguration", getBreakpointConfiguration());
    _workspace.putObject(
        WORKSPACE_KEY_DEBUGGER_SOURCES, 
        _debuggerMainWindow.getMainPanel().getSourcesPanel().getOpenSourceIDs());
  }
  
  private void loadWorkspace(List additionalSourceIDs)
  {
    // A saved configuration replaces the current one. The old one is detached with setState(null)
    // and the new one attached before listeners are told, so their breakpoint push uses the new
    // configuration.
    BreakpointConfiguration config = (BreakpointConfiguration)_workspace.getObject("BreakpointConfiguration");
    if (config != null) {
      _breakpointConfiguration.setState(null);
      _breakpointConfiguration = config;
      _breakpointConfiguration.setState(this);
      fireStateChangedEvent(new ChangeEvent(this, EventType.BREAKPOINT_CONFIGURATION_CHANGED));
    }

    // Saved IDs come first, followed by those passed to the constructor.
    List sourceIDs = new ArrayList();
    
    List savedSourceIDs = (List)_workspace.getObject(WORKSPACE_KEY_DEBUGGER_SOURCES);
    if (savedSourceIDs != null)
      sourceIDs.addAll(savedSourceIDs);
    
    if (additionalSourceIDs != null) {
      sourceIDs.addAll(additionalSourceIDs);
    }
    // Refreshes the sources and then starts debugging, which also pushes the loaded breakpoints.
    actionRefreshOpenSources(sourceIDs, true);
  }
}
