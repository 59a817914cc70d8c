package com.garrefen.ui.editor.workflow;

import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.Variable;
import com.garrefen.object.WFProcess;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Assorted static workflow editor utility methods.
 *
 * @see com.garrefen.ui.editor.workflow.WorkflowModule
 */
public class WFUtil
{
    public static final String code_id = "$Id: WFUtil.java,v 1.3 2009/03/06 20:16:06 builder Exp $";
    
    /**
     * Returns the underlying WFProcess object, if any, from the
     * specified object.  WFProcesses may be wrapped inside
     * Configuration or TaskDefinition objects as their extension.
     */
    public static WFProcess getProcess(Object wrapper) {
        // Null for a null argument, for other types, and for a wrapper whose extension is not a
        // WFProcess.
        WFProcess p = null;
        if (wrapper instanceof WFProcess) {
            p = (WFProcess)wrapper;
        }
        else if (wrapper instanceof Configuration) {
            Object ext = ((Configuration)wrapper).getExtension();
            if (ext instanceof WFProcess) {
                p = (WFProcess)ext;
            }
        }
        else if(wrapper instanceof TaskDefinition) {
            Object ext =((TaskDefinition)wrapper).getExtension();
            if (ext instanceof WFProcess) {
                p = (WFProcess)ext;
            }            
        }
        
        return p;
    }
    
    /**
     * Same as getProcess for PersistentObjects; any other object
     * is returned unchanged.
     */
    private static Object getProcessObject(Object wrapper) 
    {
        // Non-persistent objects pass through, so callers may hand in either a wrapper or a
        // process element.
        Object real = wrapper;
        if (wrapper instanceof PersistentObject) {
            real = getProcess(wrapper);
        }
        return real;
    }
    
    /**
     * Returns a string describing the type of the specified workflow editor object.
     */
    public static String getTypeName(Object object) 
    {
        String name = "Unknown";
        // PersistentObject is tested before WFProcess, so a wrapper is labelled "Process" whether
        // or not it holds a process.
        if (object instanceof PersistentObject) {
            name = "Process";
        }
        else if (object instanceof WFProcess) {
            name = "Process";
        }
        else if (object instanceof WFProcess.Activity ) {
            name = "Activity";
        }
        else if (object instanceof WFProcess.Action) {
            name = "Action";
        }
        else if (object instanceof Variable) {
            name = "Variable";
        }
        else if (object instanceof WFProcess.Transition) {
            name = "Transition";
        }
        else if (object instanceof WFProcess.Argument) {
            name = "Argument";
        }
        else if (object instanceof WFProcess.Return) {
            name = "Return";
        }
        else if (object instanceof WFProcess.ActionResult) {
            name = "Result";
        }
        else if (object instanceof WFProcess.Iteration) {
            name = "Iteration";
        }
        
        return name;
    }

    /**
     * Returns a display name for an object, or a placeholder
     * text when the object has no name.
     */
    public static String getName(Object object)
    {
        String name = null;
        
        // Null is returned only for a null object; every other input gets a name or a placeholder.
        // Transitions and Returns show their target rather than a name.
        if (object instanceof PersistentObject) {
            name = ((PersistentObject)object).getName();
            if (name == null) {
                name = "Unnamed Process";
            }
        }
        else if (object instanceof WFProcess) {
            name = ((WFProcess)object).getName();
            if (name == null) {
                name = "Unnamed Process";
            }
        }
        else if (object instanceof WFProcess.Activity) {
            name = ((WFProcess.Activity)object).getName();
            if (name == null) {
                name = "Unnamed Activity";
            }
        }
        else if (object instanceof WFProcess.Action) {
            name = ((WFProcess.Action)object).getName();
            if (name == null) {
            	name = "Unnamed Action";
            }
        }
        else if (object instanceof Variable) {
            name = ((Variable)object).getName();
            if (name == null) {
            	name = "Unnamed Variable";
            }
        }
        else if (object instanceof WFProcess.Transition) {
            name = ((WFProcess.Transition)object).getTo();
            if (name == null) {
            	name = "Unspecified Transition";
            }
        }
        else if (object instanceof WFProcess.Argument) {
            name = ((WFProcess.Argument)object).getName();
            if (name == null) {
            	name = "Unnamed Argument";
            }
        }
        else if (object instanceof WFProcess.Return) {
            name = ((WFProcess.Return)object).getTo();
            if (name == null) {
            	name = "Unspecified Return";
            }
        }
        else if (object instanceof WFProcess.ActionResult) {
            name = ((WFProcess.ActionResult)object).getName();
            if (name == null) {
            	name = "Unnamed Result";
            }
        }
        else if (object != null) {
        	// Unsupported type!
        	name = "Unrecognized object " + object.getClass().getName();
        }
        
        return name;
    }
    
    /**
     * Set the name of the specified object.  For processes 
     * this will set the name on both the PersistentObject (TaskDefinition
     * name) and the WFProcess itself.
     */
    public static void rename(Object object, String name)
    {
        // A wrapper and its process are renamed together so both names stay the same.
        if (object instanceof PersistentObject) {
            PersistentObject po = (PersistentObject)object;
            po.setName(name);
            WFProcess p = getProcess(po);
            if (p != null) {
                p.setName(name);
            }
        }
        else if (object instanceof WFProcess) {
            ((WFProcess)object).setName(name);
        }
        else if (object instanceof WFProcess.Activity) {
            ((WFProcess.Activity)object).setName(name);
        }
        else if (object instanceof WFProcess.Action) {
            ((WFProcess.Action)object).setName(name);
        }
        else if (object instanceof WFProcess.ActionResult) {
            ((WFProcess.ActionResult)object).setName(name);
        }
        else if (object instanceof Variable) {
            ((Variable)object).setName(name);
        }
        else if (object instanceof WFProcess.Argument) {
            ((WFProcess.Argument)object).setName(name);
        }
   }     

    /**
     * Returns true if the specified object is renamable.
     */
    public static boolean isRenamable(Object object)
    {
        // Lists the same types that rename handles. Transitions and Returns are left out because
        // their displayed name is their target (getTo).
        boolean renamable = (object instanceof PersistentObject) ||
                            (object instanceof WFProcess) ||
                            (object instanceof WFProcess.Activity) ||
                            (object instanceof WFProcess.Action) ||
                            (object instanceof WFProcess.ActionResult) ||
                            (object instanceof Variable) ||                            
                            (object instanceof WFProcess.Argument);
        return renamable;
    }

    /**
     * Returns the transition that points to the given destination activity
     * in the given source activity, or null if no transition exists.
     */
    public static WFProcess.Transition getTransition(WFProcess.Activity src,
                                                     WFProcess.Activity dest)
    {
    	WFProcess.Transition found = null;
    	// Only the first matching transition is returned, even if several point at dest.
    	WFProcess.Transition [] transitions = src.getTransitions();
    	
    	if (transitions != null) {
    		for(int i=0; i<transitions.length; i++)
    		{
    			WFProcess.Transition t = transitions[i];
    			if ( WFUtil.isReferencing(t, dest) ) {
    				found = t;
    				break;
                }                   
    		}
    	}
    	return found;
    }


        /**
         * Check if the given transition is refering to the given 
         * Activity.  The target activity is known by its name or 
         * with the object reference.
         * 
         * @param trans the transition.
         * @param act the target Activity.
         * @return true if refering, otherwise false.
         */
    public static boolean isReferencing(WFProcess.Transition trans, 
                                        WFProcess.Activity act)
    {
      	// Identity is tested first. The name match needs the activity to have a name, so an
      	// unnamed activity is found only through the object reference. A null getTo() never equals
      	// a name.
      	return act == trans.getToActivity() ||
      		(act.getName() != null && 
      		act.getName().equals(trans.getTo()));            	
    }

    /**
     * Return the complete list of sub-processes.  This returns not just the
     * list of process that are children of this one but a list of all
     * processes, recursively.
     */
    public static List getSubProcesses(WFProcess p)
    {
    	List subs = new ArrayList();
    	
    	// Pre-order, depth first: each sub-process is followed by all its descendants before its
    	// next sibling.
    	getSubProcesses(subs, p);
    	
    	// An empty result is returned as null, not as an empty list.
    	if ( subs.size() == 0 ) {
    		subs = null;
    	}
    	
    	return subs;
    }
    
    private static void getSubProcesses(List list, WFProcess p)
    {
		WFProcess [] subs = p.getSubProcesses();
		if ( subs != null ) {
			for(int i=0; i<subs.length; i++)
			{
				list.add(subs[i]);
				// RECURSE!
				getSubProcesses(list, subs[i]);
			}
		}
    }      

    /**
     * Return a name for the next activity that does not conflict with
     * a name of an existing activity.
     */
    public static String generateActivityName(WFProcess p)
    {        
        return generateName(p.getActivities(), "activity");
    }
    
    /**
     * Generates a name for an activity based on the original name and
     * resolving conflicts.  When copying and pasting objects the
     * original name can be retained if there is no conflict.  If the
     * name conflicts with the name of another activity in the process
     * a unique name is created.
     */
    public static String getPasteName(WFProcess p,
                                      WFProcess.Activity act)
    {
        // A null name falls back to the generated "activityN" series. An existing name is kept
        // when no activity of the process already uses it.
        String name = act.getName();
        
        // Generate the name if unspecified.
        if (name == null) {
            name = generateActivityName(p);
        }
        else {
            // Check if it exists, generate the next name in the series
            WFProcess.Activity exists = p.getActivity(name);
            if (exists != null) {
                // The first try appends " 2" and leaves suffix at 3 for getNextName. If "Approve"
                // is taken, "Approve 2" is tried, then "Approve 3", until no activity of the
                // process has the name.
                int suffix = 2;                
                // New name by adding a space and increasing digit to the end
                name += " " + Util.itoa(suffix++);
                // Check if the modified name conflicts, if so generate the next name
                exists = p.getActivity(name);
                while (exists != null) {
                    name = getNextName(name, suffix++);
                    exists = p.getActivity(name);
                }       
            }
        }
        
        return name;    
    }
    
    private static String getNextName(String name, int suffix) 
    {
        String next = null;
        
        // Get the position of the last space in the original name (if any)
        int space = name.lastIndexOf(" ");
        if ( space < 0 ) {
            // No space, user specified a name with no trailing number.
            next = name + " " + Util.itoa(suffix);
        }
        else {
            // Remove any previous indicating number 
            next = name.substring(0,space) + " " + Util.itoa(suffix);
        }
        
        return next;
    }
    
    /**
     * @see #getPasteName(WFProcess, com.garrefen.object.WFProcess.Activity)
     */
    public static String getPasteName(WFProcess p,
                                      WFProcess       sub)
    {
        String name = sub.getName();
        
        // Generate the name if unspecified.
        if (name == null) {
            name = generateName(p.getSubProcesses(), "process");
        }
        else {
            // Check if it exists, generate the next name in the series
            WFProcess exists = p.getSubProcess(name);
            if (exists != null) {
                // Same naming series as the activity form, checked against the process's
                // sub-processes.
                int suffix = 2;                
                // New name by adding a space and increasing digit to the end
                name += " " + Util.itoa(suffix++);
                // Check if the modified name conflicts, if so generate the next name
                exists = p.getSubProcess(name);
                while (exists != null) {
                    name = getNextName(name, suffix++);
                    exists = p.getSubProcess(name);
                }       
            }
        }
        
        return name;    
    }
    
    
    //
    // Variable management.
    //
    
    /**
     * Returns all variables that can be contained in the specified container
     * WFProcess, Activity or Action object.  If the object does not contain
     * any Variables then null will be returned.
     */
    public static Variable [] getVariables(Object obj)
    {
        // Unwrapping first lets a Configuration or TaskDefinition stand in for its process.
        Variable [] vars = null;
        
        obj = getProcessObject(obj);
        
        if (obj instanceof WFProcess) {
            vars = ((WFProcess)obj).getVariables();
        }
        else if (obj instanceof WFProcess.Activity) {
            vars = ((WFProcess.Activity)obj).getVariables();
        }
        else if (obj instanceof WFProcess.Action) {
            vars = ((WFProcess.Action)obj).getVariables();
        }
        
        return vars;
    }
    
    /**
     * Sets the array of variables for the specified container object.
     */
    public static void setVariables(Object obj, Variable [] vars)
    {
        obj = getProcessObject(obj);
        
        if (obj instanceof WFProcess) {
            ((WFProcess)obj).setVariables(vars);
        }
        else if (obj instanceof WFProcess.Activity) {
            ((WFProcess.Activity)obj).setVariables(vars);
        }
        else if (obj instanceof WFProcess.Action) {
            ((WFProcess.Action)obj).setVariables(vars);
        }
    }
    
    /**
     * Returns a name for the next variable in the specified contailer object.
     */
    public static String generateVariableName(Object obj)
    {
        return generateName(getVariables(obj), "variable");
    }
    
    /**
     * Returns a name for the next sub-process for the specified
     * parent process.
     */
    public static String generateProcessName(WFProcess p)
    {
        return generateName(p.getSubProcesses(), "process");
    }

    /**
     * Returns a name for the next argument for the specified
     * action.
     */
    public static String generateArgumentName(WFProcess.Action action)
    {
        return generateName(action.getArguments(), "argument");
    }

    
    //
    // Object management, parent-child linkage
    //
    
    /**
     * Insert the specified object into its container using the
     * specified array index.  The parent must be the proper type.
     * <p>
     * The following parent-object relationships are supported:
     * <ul><li>WFProcess - Activity</li>
     *     <li>WFProcess - Transition</li>
     *     <li>WFProcess - WFProcess</li>
     *     <li>Activity - Action</li>
     *     <li>Activity - Transition</li>
     *     <li>Action - Argument</li>
     *     <li>Action - Return</li>
     *     <li>Action - ActionResult</li></ul>
     * @param parent the parent container object
     * @param object object to be inserted assumed to be of the proper type for the parent.
     * @param pos the zero-based position in the array where the object is to be inserted, -1
     * to add to the end of the array.
     */
    public static void insertObject(Object parent, Object object, int pos)
    {
        // A PersistentObject parent is unwrapped to its WFProcess. When it wraps none, the result
        // is null and the call does nothing.
        parent = getProcessObject(parent);
        if ((parent==null) || (object==null)) {
            return;
        }
        
        // Each branch casts the parent to the type that owns that kind of child, so a parent of
        // another type fails with ClassCastException.
        if (object instanceof WFProcess) {
            WFProcess newp = (WFProcess)object;
            if (parent != null) {
                WFProcess p = (WFProcess)parent;
                // Set up the parent.
                newp.setParent(p);
                // Insert into array
                WFProcess [] subs = null;
                subs = (WFProcess[])arrayInsert(p.getSubProcesses(), object, pos);
                p.setSubProcesses(subs);
            }
        }
        else if (object instanceof WFProcess.Activity) {
            // Sub-processes, activities and actions get a back-link to their owner as well as the
            // array entry. Transitions, variables, arguments, returns and results only get the
            // array entry.
            WFProcess.Activity act = (WFProcess.Activity)object;
            WFProcess p = (WFProcess)parent;
            // Set up parent.
            act.setProcess(p);
            // Insert into array.
            WFProcess.Activity[] acts = null;
            acts = (WFProcess.Activity[])arrayInsert(p.getActivities(), object, pos);
            p.setActivities(acts);
        }
        else if (object instanceof WFProcess.Transition) {
            // Parent can be a process or activity.
            if (parent instanceof WFProcess.Activity) {
                WFProcess.Activity act = (WFProcess.Activity)parent;
                WFProcess.Transition [] transitions;
                transitions = (WFProcess.Transition[])arrayInsert(act.getTransitions(), object, pos);
                act.setTransitions(transitions);
            }
            else {
                WFProcess p = (WFProcess)parent;
                WFProcess.Transition [] transitions;
                transitions = (WFProcess.Transition[])arrayInsert(p.getTransitions(), object, pos);
                p.setTransitions(transitions);
            }
        }
        else if (object instanceof WFProcess.Action) {
            WFProcess.Action action = (WFProcess.Action)object;
            WFProcess.Activity activity = (WFProcess.Activity)parent;
            // Set up parent.
            action.setActivity(activity);
            // Set up the array
            WFProcess.Action[] actions = null;
            actions = (WFProcess.Action[])arrayInsert(activity.getActions(),object,pos);
            activity.setActions(actions);
        }        
        else if (object instanceof Variable) {
            // Add the variable to the variable array.
            Variable [] vars = null;
            // Variables go through getVariables and setVariables, so the parent may be a process,
            // activity or action. For any other parent the array read is null and the store is
            // ignored.
            vars = (Variable[])arrayInsert(getVariables(parent), object, pos);
            setVariables(parent, vars);
        }
        else if (object instanceof WFProcess.Argument) {
            // Add the argument to the argument array.
            WFProcess.Action act = (WFProcess.Action)parent;
            WFProcess.Argument[] args = null;
            args = (WFProcess.Argument[])arrayInsert(act.getArguments(), object, pos);
            act.setArguments(args);
        }
        else if (object instanceof WFProcess.Return) {
            // Add the return to the return array.
            WFProcess.Action act = (WFProcess.Action)parent;
            WFProcess.Return[] array = null;
            array = (WFProcess.Return[])arrayInsert(act.getReturns(), object, pos);
            act.setReturns(array);
        }
        else if (object instanceof WFProcess.ActionResult) {
            // Add the result to the array.
            WFProcess.Action act = (WFProcess.Action)parent;
            WFProcess.ActionResult[] array = null;
            array = (WFProcess.ActionResult[])arrayInsert(act.getResults(), object, pos);
            act.setResults(array);
        }
    }
       
    /**
     * Return a copy of the given source object.  Objects other than
     * processes are copied through their XML form.
     */
    public static Object cloneObject(Object src)
        throws GarrefenException
    {
        Object clone = null;
        if ( src != null ) {
            Element element;
            // One buffer per call. Each branch writes a single element at indent 0 and parses it
            // back.
            StringBuffer buffer = new StringBuffer();
            
            // Processes and their wrappers use their own cloneObject. The other element types are
            // written to XML and rebuilt from the parsed element. Null and any type not listed
            // give null.
            if (src instanceof PersistentObject) {
                clone = ((PersistentObject)src).cloneObject();
            }
            else if (src instanceof WFProcess) {
                clone = ((WFProcess)src).cloneObject();
            }
            else if (src instanceof WFProcess.Activity) {
                ((WFProcess.Activity)src).toXml(buffer, 0);
                element = parseXml(buffer);
                clone = new WFProcess.Activity(element);
            }
            else if (src instanceof WFProcess.Transition) {
                ((WFProcess.Transition)src).toXml(buffer, 0);
                element = parseXml(buffer);
                clone = new WFProcess.Transition(element);
            }
            else if (src instanceof WFProcess.Action) {
                ((WFProcess.Action)src).toXml(buffer, 0);
                element = parseXml(buffer);
                clone = new WFProcess.Action(element);
            }
            else if (src instanceof Variable) {
                ((Variable)src).toXml(buffer, 0);
                element = parseXml(buffer);
                clone = new Variable(element);
            }
            else if (src instanceof WFProcess.Argument) {
                ((WFProcess.Argument)src).toXml(buffer, 0);
                element = parseXml(buffer);
                WFProcess.Argument arg = new WFProcess.Argument(element);
                clone = arg;
                String s = arg.getName();
	            // An empty name read back from XML is reset to null, so the argument counts as
	            // unnamed in getName and generateName.
	            if ( (s != null ) && ( s.length() == 0 ) ) {
	            	arg.setName(null);
	            }                
            }
            else if (src instanceof WFProcess.Return) {
                ((WFProcess.Return)src).toXml(buffer, 0);
                element = parseXml(buffer);
                clone = new WFProcess.Return(element);
            }
            else if (src instanceof WFProcess.ActionResult) {
                ((WFProcess.ActionResult)src).toXml(buffer, 0);
                element = parseXml(buffer);
                clone = new WFProcess.ActionResult(element);
            }
        }
        return clone;
    }
    
    private static Element parseXml(StringBuffer b)
        throws GarrefenException
    {
    	Element e = null;
        String xml = b.toString();
        // Any failure while parsing, runtime errors included, is rethrown as GarrefenException. A
        // null document yields a null element.
        try {
            XmlUtil xu = XmlUtil.getDefault();
            Document doc = xu.parseString(xml, false);
            if ( doc != null ) {
                e = doc.getDocumentElement();
            }
        }
        catch(Throwable t) {
            throw new GarrefenException(t);
        }
        return e;
    }
    
    /**
     * Deletes an object from its container, the container is
     * assumed to be the specified parent.
     */
    public static void deleteObject(Object parent, Object object)
    {
        // Only the sub-process branch tests parent for null.
        parent = getProcessObject(parent);
        if (object==null) {
            return;
        }
        
        if (object instanceof WFProcess) {
            if (parent != null) {
                WFProcess p = (WFProcess)parent;
                // Remove array entry
                WFProcess [] subs = null;
                subs = (WFProcess[])arrayDelete(p.getSubProcesses(), object);
                p.setSubProcesses(subs);
            }
        }
        else if (object instanceof Variable) {
        	Variable [] vars = null;
            vars = (Variable[])arrayDelete(getVariables(parent), object);
            setVariables(parent, vars);
	    }
        else if (object instanceof WFProcess.Activity) {
            WFProcess p = (WFProcess)parent;
            WFProcess.Activity [] acts = null;
            acts = (WFProcess.Activity[])arrayDelete(p.getActivities(),
                                                     object);
            p.setActivities(acts);
        }
        else if (object instanceof WFProcess.Transition) {
            if (parent instanceof WFProcess.Activity) {
                WFProcess.Activity act = (WFProcess.Activity)parent;
                WFProcess.Transition [] transitions = null;
                transitions = (WFProcess.Transition[])arrayDelete(act.getTransitions(), object);
                act.setTransitions(transitions);
            }
            else {
                WFProcess pp = (WFProcess)parent;
                WFProcess.Transition [] transitions = null;
                transitions = (WFProcess.Transition[])arrayDelete(pp.getTransitions(),
                                                                  object);
                pp.setTransitions(transitions);
            }
        }
        else if (object instanceof WFProcess.Action) {
            WFProcess.Activity act = (WFProcess.Activity)parent;
            WFProcess.Action [] actions = null;
            actions = (WFProcess.Action[])arrayDelete(act.getActions(), object);
            act.setActions(actions);
        }        
        else if (object instanceof WFProcess.Argument) {
            WFProcess.Action act = (WFProcess.Action)parent;
            WFProcess.Argument [] args = null;
            args = (WFProcess.Argument[])arrayDelete(act.getArguments(), object);
            act.setArguments(args);
        }
        else if (object instanceof WFProcess.Return) {
            WFProcess.Action act = (WFProcess.Action)parent;
            WFProcess.Return [] array = null;
            array = (WFProcess.Return[])arrayDelete(act.getReturns(), object);
            act.setReturns(array);
        }
        else if (object instanceof WFProcess.ActionResult) {
            WFProcess.Action act = (WFProcess.Action)parent;
            WFProcess.ActionResult [] array = null;
            array = (WFProcess.ActionResult[])arrayDelete(act.getResults(), object);
            act.setResults(array);
        }
        else if (object instanceof Form) {
            if (parent instanceof TaskDefinition) {
                TaskDefinition td = (TaskDefinition)parent;
                td.setForm(null);
            }
            else if (parent instanceof WFProcess.Action) {
                WFProcess.Action act = (WFProcess.Action)parent;
                act.setLocalForm(null);
            }
        }
    }

    /**
     * Replaces one object in the parent container with another object.
     * When replacing processes, activities, and transitions, the
     * orginal outgoing transitions are not copied.
     */
    public static void replaceObject(Object parent,
                                     Object original,
                                     Object neu)
    {
        parent = getProcessObject(parent);
        if ((parent == null) || (original == null)) {
            return;
        }
        
        // Replacement goes through arrayReplace, so the new object takes the original's slot in
        // place and no setter is called.
        if (original instanceof WFProcess) {
            if (parent != null) {
                WFProcess pp = (WFProcess)parent;
                // neu is cast to the original's type, so the replacement must be of the same kind.
                WFProcess p = (WFProcess)neu;
                // Set the process links.
                p.setParent(pp);
                arrayReplace(pp.getSubProcesses(), original, neu);
            }
        }
        else if (original instanceof WFProcess.Activity) {
            WFProcess p = (WFProcess)parent;
            WFProcess.Activity neuActivity = (WFProcess.Activity)neu;
            // Set the parent link.
            neuActivity.setProcess(p);
            arrayReplace(p.getActivities(), original, neu);
        }
        else if (original instanceof WFProcess.Transition) {
            // Parent can be a process or activity.
            if (parent instanceof WFProcess.Activity) {
                WFProcess.Activity act = (WFProcess.Activity)parent;
                arrayReplace(act.getTransitions(), original, neu);
            }
            else {
                WFProcess pp = (WFProcess)parent;
                arrayReplace(pp.getTransitions(), original, neu);
            }
        }
        else if (original instanceof WFProcess.Action) {
            WFProcess.Activity act = (WFProcess.Activity)parent;
            WFProcess.Action neuAction = (WFProcess.Action)neu;
            // Set up parent.
            neuAction.setActivity(act);
            // Replace in the array.
            arrayReplace(act.getActions(), original, neu);
        }        
        else if (original instanceof Variable) {
            arrayReplace(getVariables(parent), original, neu);
        }
        else if (original instanceof WFProcess.Argument) {
            WFProcess.Action act = (WFProcess.Action)parent;
            arrayReplace(act.getArguments(), original, neu);
        }
        else if (original instanceof WFProcess.Return) {
            WFProcess.Action act = (WFProcess.Action)parent;
            arrayReplace(act.getReturns(), original, neu);
        }
        else if (original instanceof WFProcess.ActionResult) {
            WFProcess.Action act = (WFProcess.Action)parent;
            arrayReplace(act.getResults(), original, neu);
        }
    }
    
    /**
     * Updates all transitions in the given process that point to 
     * the original activity so that they point to the new activity.
     * 
     * @param p parent process to search
     * @param original the original activity to replace.
     * @param neu the new activity to use.
     * 
     * @return a list of the transitions that were modified.
     */
    public static List replaceTransitions(WFProcess p,
                                          WFProcess.Activity original,
                                          WFProcess.Activity neu)
    {
    	// Always returns a list, empty when nothing pointed at the original.
    	List modified = new ArrayList();
    	WFProcess.Activity [] activities = p.getActivities();
    	
    	if ( activities != null ) {
    		for(int i=0; i<activities.length; i++)
    		{
	        	WFProcess.Activity act = activities[i];
	        	// For the original's slot the replacement's transitions are scanned instead, so
	        	// the new activity's own outgoing transitions are updated too.
	        	if (act == original) {
		            // Replace in this activity.
	        		act = neu;
                }

	        	WFProcess.Transition [] trans = act.getTransitions();
	            if (trans != null) {
	            	for(int j=0; j<trans.length; j++)
	            	{
	                	WFProcess.Transition t = trans[j];

	                	// A transition that holds an object reference is matched only by identity.
	                	// The name comparison is used only when no reference is set, and then the
	                	// new activity's name is written into it.
	                	if ( t.getToActivity() != null ) {
	                		if ( t.getToActivity() == original ) {
	                			t.setToActivity(neu);
	                			modified.add(t);
	                        }     		
	                	}
	                	else if ((t.getTo() != null ) && (t.getTo().equals(original.getName()))) {
	                		t.setTo(neu.getName());
	                		modified.add(t);
	                	}
	                	
	                } // for j
	            }  // if trans is not null    		
    		} // For i
    	} // if activities
    	
    	return modified;
    }
	    
	public static boolean stringsEqual(String s1, String s2)
	{
		// Two nulls are equal.
		boolean equal = true;
	
		// Null-safe equality: two nulls are equal, a null and a non-null are not.
		if ( s1 == null ) {
			if ( s2 != null ) {
				equal = false;
		    }
		}
		else if ( s2 == null ) {
			equal = false;
        }
		else {
			equal = s1.equals(s2);
		}
		
		return equal;	
	}
    
    /**
     * Adds a new object to an array.
     */
    public static Object arrayAdd(Object[] array, Object element)
    {
        if (element!=null) {
            List list = new ArrayList();
            if (array!=null) {
                list.addAll(Arrays.asList(array));
            }
            list.add(element);
            // The array is typed by the element's class as in arrayInsert. A null element returns
            // the input unchanged, which may itself be null.
            array = (Object[])Array.newInstance(element.getClass(), list.size());
            list.toArray(array);
        }
        
        return array;
    }
 
    /**
     * Insert an object into the specified array.
     */
    public static Object arrayInsert(Object [] array, Object element, int pos)
    {
        if ( element!=null ) {
            List list = new ArrayList();
            if ( array != null ) {
                list.addAll(Arrays.asList(array));
            }
            // A negative position, or one at or past the end, appends. Inserting at 5 or at -1
            // into three entries both put the element at index 3.
            if (( pos < 0 ) || ( pos >= list.size() )){
                list.add(element);
            }
            else {
                list.add(pos, element);
            }
            
            // The new array takes the inserted element's runtime class as its component type, so
            // the caller's cast to a typed array such as WFProcess.Activity[] succeeds where a
            // plain Object[] would not.
            array = (Object[])Array.newInstance(element.getClass(), list.size());
            list.toArray(array);
        }
        return array;
    }
    
    /**
     * Replace an object in the specified array.  It is assumed
     * that the new object is the same type as the element to
     * be replaced.
     */
    public static void arrayReplace(Object[] array, Object element, Object neu)
    {
        // The array is changed in place, and only the first slot holding the same reference is
        // replaced, so callers call no setter afterwards.
        if (element!=null) {
            for(int i=0; i<array.length; i++)
            {
                Object o = array[i];
                if (o==element) {
                    array[i] = neu;
                    return;
                }
            }
        }
    }

    /**
     * Deletes an element from an array of objects.
     */
    public static Object arrayDelete(Object[] array, Object element)
    {
        if ((array!=null) && (element!=null)) {
            List list = new ArrayList();
            list.addAll(Arrays.asList(array));
            // Removal goes through List.remove, which matches by equals() and drops only the first
            // match, whereas arrayReplace matches by identity.
            list.remove(element);
            // An emptied array becomes null, the same value the getters return for a container
            // with no entries, so callers store null rather than a zero-length array.
            if (list.size()==0) {
                array = null;
            }
            else {
                array = (Object[])Array.newInstance(element.getClass(), list.size());
                list.toArray(array);
            }
        }
        return array;
    }
    
    /**
     * Convenience method to turn a list into an array.
     */
    public static Object toArray(List list)
    {
        Object[] array = null;
        if ((list!=null) && (list.size()>0)) {
            Object o = list.get(0);
            // The array is typed by the class of the first element. A null or empty list gives
            // null, not an empty array.
            array = (Object[])Array.newInstance(o.getClass(), list.size());
            list.toArray(array);
        }
        return array;
    }
    
    /**
     * Generates a new unique name of the form: Xn where
     * n is the next unique number used for the list objects.
     */
    public static String generateName(Object [] objects, String prefix)
    {
        int max = 0;
        if (objects != null) {
            for(int i=0; i<objects.length; i++)
            {
                String name = getName(objects[i]);
                // See if it is a default name.
                if ((name!=null) && (name.startsWith(prefix))) {
                    // Only names that begin with the prefix count, and the rest is read as a
                    // number. With "activity1" and "activity3" present, max is 3 and the result is
                    // "activity4". Numbering goes one past the highest, so gaps are not refilled.
                    int n = Util.atoi(name.substring(prefix.length()));
                    if (n > max) {
                        max = n;
                    }
                }
            }
        }
        // With a null or empty array max stays 0 and the result is the prefix followed by 1, e.g.
        // "variable1".
        return prefix + Util.itoa(max+1);
    }    
}
