/*
 * Runs a rule from the editor against copies of the rule, its enclosing library if there is one,
 * and the objects from the environment's object sources. createExecutionContext commits and clones
 * these into a RuleExecutionContext. finishInitExecutionContext then asks about unsaved items,
 * wires a lighthouse cache into the rule and builds the ExState. execute evaluates the rule with
 * that state and the input map. The rule's arguments form the input object, and values the rule
 * sets through setExternal go back into that input.
 */
package com.garrefen.ui.editor.rule;

import com.sun.idm.debugger.common.Variables;
import com.garrefen.expression.ExResolver;
import com.garrefen.expression.ExState;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Library;
import com.garrefen.object.Rule;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Environment;
import com.garrefen.ui.editor.framework.FrameworkUtil;
import com.garrefen.ui.editor.lighthouse.BPELighthouseContext;
import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.util.RuntimeExceptionWrapper;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class represents the execution portion of a
 * rule.
 *
 */
public class RuleTester extends ExpressionEvaluator
{

  public static final String code_id = 
    "$Id: RuleTester.java,v 1.10 2008/11/05 21:57:17 user01 Exp $";    

  private static final long serialVersionUID = 4112075769680160746L;

  //--------------------------------------------------------------------------
  //
  // Static classes
  //
  //--------------------------------------------------------------------------

  /**
   * This class maintains internal information for
   * rule execution.
   */
  private static class RuleExecutionContext extends ExecutionContext
  {
    /**
     * Each of these holds a copy made in createExecutionContext, not the object being edited.
     */
    private Rule _rule;
    private Library _library;
    private List _objects;
    
    public RuleExecutionContext(
      Rule rule, 
      Library library,
      List objects)
    {
      _rule = rule;
      _library = library;
      _objects = objects;
    }

    public Rule getRule()
    {
      return _rule;
    }
    
    public Library getLibrary()
    {
      return _library;
    }
    
    public List getObjects()
    {
      return _objects;
    }
    
  }

  //--------------------------------------------------------------------------
  //
  // Instance variables
  //
  //--------------------------------------------------------------------------

  private transient Rule _rule;
  /**
   * Used for committing edits, finding the rule's tree node and reading the object sources.
   */
  private transient Environment _environment;

  //--------------------------------------------------------------------------
  //
  // Construction
  //
  //--------------------------------------------------------------------------

  public RuleTester(Environment env, Rule rule)
  {
    super(env);
    // doResetInput runs after _rule is set, because building the input object reads the rule's
    // arguments.
    init(env, rule);
  }

  //--------------------------------------------------------------------------
  //
  // Initialization
  //
  //--------------------------------------------------------------------------

  private void init(Environment env, Rule rule)
  {
    _environment = env;
    _rule = rule;
    
    doResetInput();
  }

  //--------------------------------------------------------------------------
  //
  // Operations
  //
  //--------------------------------------------------------------------------

  protected void doValidate()
  {
    // Commits the rule so the environment can apply its checks; the committed object is not kept
    // here.
    _environment.commit(_rule);
  }

  protected ExecutionContext createExecutionContext()
  {
    // A null result from commit stops the run before anything is cloned.
    Object committed = _environment.commit(_rule);
    if (committed == null) {
      return null;
    }
    
    // Keeps the committed rule so that later input building and tree lookups use it.
    _rule = (Rule)committed;

    // Find out if this rule is in a library
    EditorTreeNode node = _environment.getTree().getNode(_rule);
    EditorTreeNode parent = (EditorTreeNode)node.getParent();
    
    Library library = null;
    if (parent != null)
    {
      // The rule counts as part of a library only when its direct parent node unwraps to a
      // Library.
      Object parentObject = FrameworkUtil.unwrap(parent.getUserObject());
      if (parentObject instanceof Library)
      {
        library = (Library)parentObject;
      }
    }
    
    // Clone the library, if we have one, otherwise the rule
    Rule rule;
    try
    {
      // In a library, the whole library is cloned and the rule is taken from the clone by name, so
      // the copy runs beside the library's other members. Otherwise only the rule is cloned.
      if (library == null) {
        rule = (Rule)XmlObjectFactory.clone(_rule);
      } else {
        library = (Library)XmlObjectFactory.clone(library);
        rule = (Rule)library.getObject(_rule.getName());
      }
    }
    catch(GarrefenException e)
    {
      // Clone failures are rethrown unchecked, since this method declares no checked exceptions.
      throw new RuntimeExceptionWrapper(e);
    }

    List objectSources = _environment.getSources();
    
    List objects = new ArrayList();
    
    Iterator it = objectSources.iterator();
    while(it.hasNext())
    {
      ObjectSource src = (ObjectSource)it.next();
      // Any source that fails to commit cancels the whole run by returning null.
      if (!_environment.commit(src)) {
        return null;
      }

      Object object = src.getObject();
      try
      {
        // Each source object is cloned so that evaluation never touches the editor's copy; the
        // clones stay in source order.
        object = XmlObjectFactory.clone(object);
      }
      catch(GarrefenException e)
      {
        throw new RuntimeExceptionWrapper(e);
      }
      
      objects.add(object);
    }  

    return new RuleExecutionContext(rule, library, objects);
  }
  
  protected boolean finishInitExecutionContext(ExecutionContext context)
  {
    final RuleExecutionContext rec = (RuleExecutionContext)context;

    // When this returns false, the run is stopped by returning false, before the cache or state
    // are set up.
    if (_environment.notifyUnsavedItems("RULE_TESTER_NOTIFY_UNSAVED", "UI_EXPR_EVAL_RUN", "UI_RULETEST_UNSAVED_WARNING"))
    {        
      BPELighthouseContext wrapperContext = 
        new BPELighthouseContext(rec.getObjects(), rec.getLighthouse().getLighthouseContext());
      
      // The rule's cache comes from a context that wraps the cloned objects, so lookups during
      // evaluation see those copies.
      rec.getRule().setCache(wrapperContext.getCache());
      rec.setExState(createExState(rec));
      return true;
    } else
      return false;
  }

  private ExState createExState(final RuleExecutionContext rec)
  {
    // Create an ExState to evaluate the rule and add a resolver that
    // knows how to resolve the arguments to the rule and the lighthouse context
    ExState state = new ExState()
    {
      // Externals set by the rule are written into the run's input map, not into a separate store.
      public void setExternal(String name, Object value)
      {
        rec.getInput().put(name, value);
      }
    };
    state.addResolver(new ExResolver()
    {
      public Object resolveReference(ExState state, 
                                     String name)
      {
        // Only these two names are resolved here, both to the lighthouse context. Every other
        // reference, call and rule lookup returns PASS.
        if ("context".equals(name) || ":display.session".equals(name))
          // REVISIT: This is hard-coded to the Lighthouse context.
          // Probably should look up the available context from the
          // Lighthouse object.
          return rec.getLighthouse().getLighthouseContext();

        return PASS;
      }
      
      public void buildVariables(Variables variables)
      {
        // Nothing to set
      }
      
      public Object resolveCall(ExState state,
                                String name, 
                                java.util.List args)
      {
        return PASS;
      }
      
      public Object resolveRule(ExState state,
                                String libraryName,
                                Map args)
      {
        return PASS;
      }
      
      public Map getRuleArguments()
      {
        return null;
      }
    });
    return state;
  }

  protected com.garrefen.object.GenericObject createInputObject()
  {
    // Builds the input from the current _rule's arguments, putting each argument's value under its
    // name.
    GenericObject object = new GenericObject();
    object.setId("Arguments");

    List arguments = _rule.getArguments();
    if (arguments != null)
    {
      Iterator it = arguments.iterator();
      while(it.hasNext())
      {
        Rule.Argument argument = (Rule.Argument)it.next();
        object.put(argument.getName(), argument.getValue());
      }
    }

    return object;
  }
    
  protected Object execute(ExecutionContext context)
    throws GarrefenException
  {
    RuleExecutionContext rec = (RuleExecutionContext)context;
    // Evaluates the cloned rule from the context, not the _rule field, using the state and input
    // set up for this run.
    return rec.getRule().eval(rec.getExState(), rec.getInput());
  }

}
