/*
 * Builds the debugger's Swing actions once, each forwarding to one State action method, and keeps
 * their enabled flags in step with State. Every action gets a localized name, and some also get an
 * icon, tooltip, mnemonic, function-key or Ctrl shortcut. On initialization, execution-state and
 * stack-selection events, refreshActionState recomputes enablement from whether a session is
 * running and from the selected thread's state. Callers fetch the same instances through the
 * getters, so every control bound to one action is enabled or disabled with it.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.JavaThreadExecutionState;
import com.garrefen.ui.editor.util.L10N;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.Serializable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class DebuggerActions implements Serializable
{
  /**
   * AbstractAction starts enabled, and refreshActionState is not called here, so every action
   * stays enabled until the first matching State event arrives.
   */
  public DebuggerActions(State state)
  {
    _state = state;
    _startDebugging = new AbstractAction(L10N.localize("UI_DEBUGGER_ACTIONS_START_DEBUGGING"), Icons.getIcon(Icons.START_DEBUGGING)) {
      public void actionPerformed(ActionEvent e) {
        _state.actionStartDebugging();
      }
    };
    _startDebugging.putValue(Action.SHORT_DESCRIPTION, L10N.localize("UI_DEBUGGER_ACTIONS_START_DEBUGGING"));
    _startDebugging.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
    _stopDebugging = new AbstractAction(L10N.localize("UI_DEBUGGER_ACTIONS_STOP_DEBUGGING"), Icons.getIcon(Icons.STOP_DEBUGGING)) {
      public void actionPerformed(ActionEvent e) {
        _state.actionStopDebugging();
      }
    };
    _stopDebugging.putValue(Action.SHORT_DESCRIPTION, L10N.localize("UI_DEBUGGER_ACTIONS_STOP_DEBUGGING"));
    _stopDebugging.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
    _resume = new AbstractAction(L10N.localize("UI_DEBUGGER_ACTIONS_CONTINUE"), Icons.getIcon(Icons.CONTINUE)) {
      public void actionPerformed(ActionEvent e) {
        _state.actionResume();
      }
    };
    _resume.putValue(Action.SHORT_DESCRIPTION, L10N.localize("UI_DEBUGGER_ACTIONS_CONTINUE"));
    _resume.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
    _resume.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
    _stepInto = new AbstractAction(L10N.localize("UI_DEBUGGER_ACTIONS_STEP_INTO"), Icons.getIcon(Icons.STEP_INTO)) {
      public void actionPerformed(ActionEvent e) {
        _state.actionStepInto();
      }
    };
    _stepInto.putValue(Action.SHORT_DESCRIPTION, L10N.localize("UI_DEBUGGER_ACTIONS_STEP_INTO"));
    _stepInto.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
    _stepInto.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_I));
    _stepOver = new AbstractAction(L10N.localize("UI_DEBUGGER_ACTIONS_STEP_OVER"), Icons.getIcon(Icons.STEP_OVER)) {
      public void actionPerformed(ActionEvent e) {
        _state.actionStepOver();
      }
    };
    _stepOver.putValue(Action.SHORT_DESCRIPTION, L10N.localize("UI_DEBUGGER_ACTIONS_STEP_OVER"));
    _stepOver.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
    _stepOver.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
    _stepOut = new AbstractAction(L10N.localize("UI_DEBUGGER_ACTIONS_STEP_OUT"), Icons.getIcon(Icons.STEP_OUT)) {
      public void actionPerformed(ActionEvent e) {
        _state.actionStepOut();
      }
    };
    _stepOut.putValue(Action.SHORT_DESCRIPTION, L10N.localize("UI_DEBUGGER_ACTIONS_STEP_OUT"));
    _stepOut.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
    _stepOut.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_U));
    // This action and the three after it get no icon or tooltip, and refreshActionState never
    // changes their enabled state.
    _selectActiveFrame = new AbstractAction(L10N.localize("UI_DEBUGGER_ACTIONS_SELECT_CURRENT_LINE")) {
      public void actionPerformed(ActionEvent e) {
        _state.actionSelectActiveFrame();
      }
    };
    _selectActiveFrame.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    _selectActiveFrame.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_L));
    _openRepositoryObject = new AbstractAction(L10N.localize("UI_DEBUGGER_ACTIONS_OPEN_REPO_OBJECT")) {
      public void actionPerformed(ActionEvent e) {
        _state.actionOpenRepositoryObject();
      }
    };
    _openRepositoryObject.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
    _openRepositoryObject.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
    _refreshOpenSources = new AbstractAction(L10N.localize("UI_DEBUGGER_ACTIONS_REFRESH_SOURCES")) {
      public void actionPerformed(ActionEvent e) {
        _state.actionRefreshOpenSources(null, false);
      }
    };
    _refreshOpenSources.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));
    _refreshOpenSources.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
    _closeMainDebuggerWindow = new AbstractAction(L10N.localize("UI_DEBUGGER_ACTIONS_CLOSE")) {
      public void actionPerformed(ActionEvent e) {
        _state.actionCloseMainDebuggerWindow();
      }
    };
    _closeMainDebuggerWindow.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
    _state.addChangeListener(new State.ChangeListener() {
      public void stateChanged(State.ChangeEvent event) {
        if (event.getType() == State.EventType.INITIALIZED ||
            event.getType() == State.EventType.EXECUTION_STATE_CHANGED ||
            event.getType() == State.EventType.STACK_SELECTION_CHANGED)
        {
          refreshActionState();
        }
      }
    });
  }

  /**
   * Start and stop are always opposite. Resume and select-frame need only a selected thread state,
   * while the three step actions need that state to be SUSPENDED_AT_BREAKPOINT. For example, while
   * debugging with a selected thread in any other state, stop, resume and select-frame are enabled
   * and start and all steps are disabled. With no selected thread, equals on the constant returns
   * false, so a null state disables stepping without throwing.
   */
  private void refreshActionState()
  {
    boolean isDebugging = _state.getExecutionState().isDebugging();
    JavaThreadExecutionState threadState = _state.getSelectedThreadExecutionState();
    boolean isStepAllowed = JavaThreadExecutionState.SUSPENDED_AT_BREAKPOINT.equals(threadState);
    _startDebugging.setEnabled(!isDebugging);
    _stopDebugging.setEnabled(isDebugging);
    _resume.setEnabled(threadState != null);
    _selectActiveFrame.setEnabled(threadState != null);
    _stepInto.setEnabled(isStepAllowed);
    _stepOver.setEnabled(isStepAllowed);
    _stepOut.setEnabled(isStepAllowed);
  }


  /**
   * Each getter returns the single instance built in the constructor, not a new action.
   */
  public Action getStartDebugging() { return _startDebugging; }
  public Action getStopDebugging() { return _stopDebugging; }
  public Action getResume() { return _resume; }
  public Action getStepInto() { return _stepInto; }
  public Action getStepOver() { return _stepOver; }
  public Action getStepOut() { return _stepOut; }
  public Action getSelectActiveFrame() { return _selectActiveFrame; }
  public Action getOpenRepositoryObject() { return _openRepositoryObject; } 
  public Action getRefreshOpenSources() { return _refreshOpenSources; }
  public Action getCloseMainDebuggerWindow() { return _closeMainDebuggerWindow; }

  /**
   * Left out of serialization; the anonymous actions reach State through this field.
   */
  private transient State _state;

  private Action _openRepositoryObject;
  private Action _closeMainDebuggerWindow;
  private Action _refreshOpenSources;
  private Action _startDebugging;
  private Action _stopDebugging;
  private Action _resume;
  private Action _stepInto;
  private Action _stepOver;
  private Action _stepOut;
  private Action _selectActiveFrame;
  private static final long serialVersionUID = -5114803307248713750L;

  public static final String code_id =
   "$Id: DebuggerActions.java,v 1.17 2008/11/05 21:56:27 devuser Exp $";
}
