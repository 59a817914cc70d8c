/*
 * Walks a form's item tree depth first and returns, one at a time, the fields that are enabled and
 * that lie on the selected page. It keeps a linked chain of Stack frames, one for each entered
 * form, reference, loop body list, page or field. hasNext and next share a one-field lookahead
 * that advance fills: advance pulls the next child from the top frame, passes it to a push method,
 * and pops a frame once its children run out. Reference properties and loop variables stay bound
 * in the FormState while their frame is live, and each frame inherits and extends a dotted base
 * context used to build full field names. The constructor marks the FormState's breakpoint/profile
 * stack and close calls the matching unwind, so callers should pair them.
 */
package com.garrefen.object;

import com.sun.idm.debugger.common.Locatable;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExState;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FieldIterator
{
    public static final String code_id = "$Id: FieldIterator.java,v 1.9 2008/11/10 22:25:05 devuser1 Exp $";

    /**
     * Upper bound on _stackDepth, checked by pushStack; a form that includes itself or an ancestor
     * would otherwise push frames until memory ran out.
     */
    public static final int MAX_STACK_DEPTH = 1000;

    /**
     * Input key that advance reads on its first call to choose a page when setPage supplied none.
     */
    public static final String PAGE_ATTRIBUTE = "display.page";
    
    /**
     * Registered back with the FormState in the constructor, so the FormState can reach this
     * iterator.
     */
    FormState _formState;

    /**
     * Field last handed out by next; the no-argument getFieldName names it.
     */
    Form.Field _current;
    /**
     * Lookahead slot: the field advance found, or null once the walk is finished.
     */
    Form.Field _next;
    /**
     * True when advance has already run since the last next, so repeated hasNext calls do not skip
     * fields.
     */
    boolean _nextChecked;
    
    /**
     * Frames released by popStack, reused by newStack instead of allocating one per item.
     */
    List _stackPool;
    /**
     * Top of the frame chain; null before the first advance and again after the root form's frame
     * is popped.
     */
    Stack _stack;

    boolean _trace;
    /**
     * When true, pushField does not evaluate a field's disable expression and treats every field
     * as enabled.
     */
    boolean _ignoreDisableExpressions;

    /**
     * Form names for which pushFormRef prints nothing when the reference cannot be resolved.
     */
    public static final String[] SPECIAL_FORMS = { "MissingFields" };

    // Page filtering.
    boolean _ignorePages;
    /**
     * When set and _ignorePages is false, only pages with exactly this name are entered; null lets
     * every page through.
     */
    String _page;

    /**
     * Number of live frames; popStack decrements it and clamps it at zero.
     */
    int _stackDepth;

    public FieldIterator(FormState fs)
        throws GarrefenException
    {
        _formState = fs;
        _formState.setFieldIterator(this);
        _trace = fs.isTraceEnabled();
        // Marks the current breakpoint/profile stack; close later unwinds it.
        _formState.markBreakpointAndProfileStack();
    }

    public void close()
    {
        _formState.unwindBreakpointAndProfileStack();
    }

    public void setTrace(boolean b)
    {
        _trace = b;
    }

    public void setIgnoreDisableExpressions(boolean b)
    {
        _ignoreDisableExpressions = b;
    }
    
    public void setCheckDisabled(boolean b)
    {
        // Inverse of setIgnoreDisableExpressions; both methods write the same flag, so the last
        // call wins.
        _ignoreDisableExpressions = !b;
    }
    
    public static void println(String msg)
    {
        ExState.println(msg);
    }

    public void setIgnorePages(boolean b)
    {
        _ignorePages = b;
    }

    public void setPage(String s)
    {
        _page = s;
    }

    public boolean hasNext()
        throws GarrefenException
    {
        // advance runs at most once per field; after it reports the end, further hasNext calls
        // return false without advancing again.
        if (!_nextChecked) {
            advance();
            _nextChecked = true;
        }
        return (_next != null);
    }

    public Form.Field next()
        throws GarrefenException
    {
        // If hasNext was not called first, advance runs here; when the walk is over this returns
        // null.
        if (!_nextChecked)
            advance();

        Form.Field next = _next;
        _current = next;
        // Clearing the slot and the flag makes the following hasNext or next advance again.
        _next = null;
        _nextChecked = false;

        if (_trace)
            println("FieldIterator.next() -> " + getFieldName());

        return next;
    }

    public String getFieldName()
    {
        String name = null;

        if (_current != null) {

            name = getFieldName(_current.getName());
        }

        return name;
    }

    /**
     * Resolves a field name against the current position. A leading colon marks an absolute name:
     * the colon is stripped and no prefix is applied. Otherwise the form's full name is prefixed
     * with the top frame's base context, so base context "user" and full name "email" give
     * "user.email". Variables are expanded last in both cases.
     */
    public String getFieldName(String name)
    {
        if (name != null) {

            //
            // Resolve the name to an assembled form
            // attribute name.
            //
            if (name.charAt(0) == ':') {

                name = name.substring(1);
            }
            else {

                name = _formState.getForm().getFullname(name);
                if (_stack != null && _stack.getBaseContext() != null)
                    name = _stack.getBaseContext() + "." + name;
            }
            
            // Expansion errors are swallowed, so the name comes back unexpanded rather than not at
            // all.
            try {
                name = _formState.expandVariables(name);
            }
            catch (GarrefenException e) {
            }
        }

        return name;
    }

    /**
     * Applies only to the top frame. Frames pushed later copy it in init, so it spreads to that
     * subtree, and it is lost when the frame is popped.
     */
    public void setAnnotation(Object o)
    {
        if (_stack != null)
            _stack.setAnnotation(o);
    }

    public Object getAnnotation()
    {
        return (_stack != null) ? _stack.getAnnotation() : null;
    }

    public String getBaseContext()
    {
        if (_stack != null)
            return _stack.getBaseContext();
        return null;
    }

    private Stack newStack()
    {
        Stack stack = null;

        // Takes the most recently pooled frame from the end of the list; the caller must init it
        // because its fields still hold values from its last use.
        if (_stackPool != null) {

            int size = _stackPool.size();
            if (size > 0)
                stack = (Stack)(_stackPool.remove(size - 1));
        }

        if (stack == null)
            stack = new Stack();            

        return stack;
    }

    private void poolStack(Stack s)
    {
        if (_stackPool == null)
            _stackPool = new ArrayList();
        _stackPool.add(s);
    }

    /**
     * The frame must already be initialised with the current top as its parent; this only moves
     * the top and counts it. The check fires on the 1001st live frame.
     */
    private void pushStack(Stack s)
        throws GarrefenException
    {
        _stack = s;
        _stackDepth++;

        //
        // Detect stack overflow in case of a bad form,
        // e.g. a form that references itself or
        // one of its ancestors.
        //
        if (_stackDepth > MAX_STACK_DEPTH)
            throw new GarrefenException("Maximum form stack depth exceeded");
    }

    private void popStack()
        throws GarrefenException
    {
        if (_stack != null) {

            // List frames have no item, so they skip both the variable unbinding and the profile
            // end.
            FormItem item = _stack.getItem();
            
            if (item != null) {
            
                if (item instanceof Form.Reference) {
            
                    // Undoes the variable bindings that pushReference made for this reference.
                    popReference((Form.Reference)item);
                }

                breakpointAndProfileEnd(item);
            }

            Stack parent = _stack.getParent();
            // The parent is read before pooling, because the pooled frame is reset on reuse.
            poolStack(_stack);
            _stack = parent;
            _stackDepth--;
            if (_stackDepth < 0)
                _stackDepth = 0;
        }
    }

    //
    // This is the heart of the thing.
    // Each time we advance to a field we push it 
    // onto the stack. 
    //
    private void advance()
        throws GarrefenException
    {
        // On the first call the variables are cleared and the root form is pushed. The loop then
        // pops exhausted frames until a pushField call sets _next or the chain empties. A field's
        // own frame stays on top after it is returned, so the next call first walks that field's
        // child items, if it has any.
        _next = null;

        if (_stack == null) {
            _formState.clearVariables();
            Form form = _formState.getForm();
            pushForm(form);
            // The page comes from the inputs only when setPage left it null; the value is cast to
            // String.
            if (_page == null) {
                Map inputs = _formState.getInputs();
                if (inputs != null) {
                    _page = (String)inputs.get(PAGE_ATTRIBUTE);
                }
            }
        }

        while (_next == null && _stack != null) {

            Object item = _stack.advance();
            if (item == null) {

                popStack();
            }
            else {

                if (item instanceof Form.Field) {

                    pushField((Form.Field)item);
                }
                else if (item instanceof Form.Loop) {

                    pushLoop((Form.Loop)item);
                }
                else if (item instanceof List) {

                    pushList((List)item);
                }
                else if (item instanceof Form.FieldRef) {

                    pushFieldRef((Form.FieldRef)item);
                }
                else if (item instanceof Form.FormRef) {

                    pushFormRef((Form.FormRef)item);
                }
                else if (item instanceof Form.Page) {

                    // Items that match none of these types, such as the Expression items
                    // parseChild creates, are passed over without a frame.
                    pushPage((Form.Page)item);
                }
            }
        }
    }

    //
    // Forms whose unresolved references are not reported.
    //

    public boolean isSpecialForm(String name)
    {
        // Exact, case-sensitive match against SPECIAL_FORMS; a null name gives false.
        boolean isSpecial = false;

        for (int i = 0; i < SPECIAL_FORMS.length; i++) {

            if (SPECIAL_FORMS[i].equals(name)) {

                isSpecial = true;
                break;
            }
        }

        return isSpecial;
    }

    //
    // The various stack pushers implement the grammar
    // of form traversal.
    //
    //
    private void pushForm(Form form)
        throws GarrefenException
    {
        if (_trace)
            println("FieldIterator: entering form " + form.getName());

        // The profile span starts before the frame is pushed, and popStack ends it when this frame
        // is popped.
        breakpointAndProfileStart(form);

        Stack s = newStack();
        s.init(_stack, form);
        pushStack(s);
    }

    private void pushLoop(Form.Loop loop)
        throws GarrefenException
    {
        if (_trace) {

            String forName = loop.getForName();
            String inName = loop.getInName();
            println("FieldIterator: " +
                    "entering loop for " + (forName != null ? forName : "null") + 
                    " in " + (inName != null ? inName : "null"));
        }

        breakpointAndProfileStart(loop);

        Stack s = newStack();
        s.init(_stack, loop);
        pushStack(s);
    }

    // List items.
    private void pushList(List items)
        throws GarrefenException
    {
        // These lists are the loop body lists that a loop frame returns once per value. The frame
        // has no FormItem, so no profile span is opened for it.
        Stack s = newStack();
        s.init(_stack, items);
        pushStack(s);
    }

    private void pushField(Form.Field field)
        throws GarrefenException
    {
        if (_trace)
            println("FieldIterator: entering field " + 
                    getFieldName(field.getName()));

        //
        // Ignore library fields except in the context of
        // a field reference which presumably imports the
        // field into the containing form.
        // 
        if (field.isLibrary() && 
            (_stack == null || !(_stack.getItem() instanceof Form.FieldRef))) {
            
             if (_trace)
                 println("FieldIterator: ignoring library field " + 
                         getFieldName(field.getName()));
            return;
        }

        // A disabled field opens and then at once closes its span and gets no frame, so its child
        // items are never walked either.
        breakpointAndProfileStart(field);
            
        // Check the disable expression.
        boolean disabled = 
            _ignoreDisableExpressions ? false : field.isDisabled(_formState);

        if (!disabled) {

            Stack s = newStack();
            s.init(_stack, field);
            pushStack(s);

            // All set, this is the one.
            _next = field;
        }
        else {

            if (_trace) {

                String name = getFieldName(field.getName());
                
                println("FieldIterator: disabled " + name);
            }

            breakpointAndProfileEnd(field);
        }
    }    

    private void pushPage(Form.Page page)
        throws GarrefenException
    {
        if (_trace)
            println("FieldIterator: entering page " + page.getName());

        // If a page name was specified, skip everything not on the page.
        if (!_ignorePages && (_page != null) && !_page.equals(page.getName())) {
            if (_trace)
                println("FieldIterator: disabled page " + page.getName());
        }
        else {
            breakpointAndProfileStart(page);

            Stack s = newStack();
            s.init(_stack, page);
            pushStack(s);
        }
    }

    // Field reference.
    private void pushFieldRef(Form.FieldRef ref)
        throws GarrefenException
    {
        Form.Field field = _formState.resolve(ref);
        if (field == null) {

            // Printed even when tracing is off; the reference is dropped and the walk continues.
            println("FieldIterator: unresolved reference to field " + 
                    ref.getName());
        }
        else {
            pushReference(ref);
            pushField(field);
        }
    }

    // Form reference.
    private void pushFormRef(Form.FormRef ref)
        throws GarrefenException
    {
        Form rform = _formState.resolve(ref);

        if (rform == null) {
            
            // Unresolved references to special forms are dropped without a message.
            if (!isSpecialForm(ref.getName()))
                println("FieldIterator: unresolved reference to form " + 
                        ref.getName());
        }
        else {
            
            // The reference frame goes below the form frame, so the form inherits the reference's
            // base context and its bound properties stay visible for the whole subform; both
            // frames are popped in turn.
            pushReference(ref);
            pushForm(rform);
        }
    }

    private void pushReference(Form.Reference ref)
        throws GarrefenException
    {
        breakpointAndProfileStart(ref);

        // Properties are evaluated in list order, each after the earlier ones are bound, and all
        // are bound before the frame is pushed. Properties without a name are skipped, matching
        // popReference.
        List props = ref.getProperties();
        if (props != null) {
            for (int i = 0; i < props.size(); i++) {
                Property p = (Property)props.get(i);
                String name = p.getName();
                if (name != null) {
                    Object value = p.getValue(_formState);
                    _formState.bindVariable(name, value);
                }
            }
        }

        Stack s = newStack();
        s.init(_stack, ref);
        pushStack(s);
    }

    private void popReference(Form.Reference ref)
        throws GarrefenException
    {
        // Unbinds by name the same named properties that pushReference bound.
        List props = ref.getProperties();
        if (props != null) {
            for (int i = 0; i < props.size(); i++) {
                Property p = (Property)props.get(i);
                String name = p.getName();
                if (name != null) {
                    _formState.unbindVariable(name);
                }
            }
        }
    }

    private void breakpointAndProfileStart(FormItem item)
    {
        _formState.breakpointAndProfileStart(item);
    }

    private void breakpointAndProfileEnd(FormItem item)
    {
        _formState.breakpointAndProfileEnd(item);
    }

    //////////////////////////////////////////////////////////
    //
    // Variable support
    //
    //////////////////////////////////////////////////////////

    // intended for use by the evaluation engine to set 
    // accurate stack location when reporting errors
    Locatable getVariableDefinition(String name)
    {
        // Searches from the top frame outward and returns the first reference property or loop
        // whose name matches, so the nearest enclosing definition wins; the result is null if none
        // matches. name must not be null.
        Locatable rv = null;

        Stack stack = _stack;
        while (stack != null && rv == null) {

            FormItem item = stack.getItem();
            if (item instanceof Form.Reference) {

                Form.Reference ref = (Form.Reference)item;
                List props = ref.getProperties();
                if (props != null) {
                    for (int i = 0; i < props.size(); i++) {
                        Property p = (Property)props.get(i);
                        String pname = p.getName();
                        if (name.equals(pname)) {
                            rv = p;
                            break;
                        }
                    }
                }
            }
            else if (item instanceof Form.Loop) {

                Form.Loop loop = (Form.Loop)item;
                if (name.equals(loop.getForName())) {
                    rv = loop;
                    break;
                }
            }

            // The break above leaves only the inner scan; the while condition stops the walk once
            // rv is set.
            stack = stack.getParent();
        }
        return rv;
    }

    //////////////////////////////////////////////////////////
    //
    // Stack
    //
    //////////////////////////////////////////////////////////

    //
    // A single form item traversal context.
    //
    // Keeps track of the current position in the item's sub items.
    // All items implement getItems() so this is the generic traversal.
    // If the item is iterating we have loop values as well to keep 
    // track of where we are in the value list.
    // 

    private class Stack {

        /**
         * Frame this one was pushed on; popStack makes it the top again.
         */
        Stack _parent;
        /**
         * Dotted name prefix, with variables already expanded; getFieldName prepends it to
         * relative names.
         */
        String _baseContext;
        FormItem _item;
        Object _annotation;

        // List traversal stuff
        List _items;
        /**
         * Index of the next child advance will return from _items.
         */
        int _itemIndex;

        // Loop stuff.
        String _loopVariable;
        /**
         * Values the loop runs over; they are set only by the loop init, and when null the loop
         * produces nothing.
         */
        List _loopValues;
        int _loopIndex;

        public Stack() {
        }

        public Stack getParent() {
            return _parent;
        }

        public FormItem getItem() {
            return _item;
        }

        public String getBaseContext() {
            return _baseContext;
        }

        public Object getAnnotation() {
            return _annotation;
        }

        public void setAnnotation(Object o) {
            _annotation = o;
        }

        /**
         * Every field is reset because frames are reused from the pool. Annotation and base
         * context are copied from the parent, and then a Form or Reference adds its own base
         * context.
         */
        public void init(Stack parent, FormItem item) {

            _parent = parent;
            _baseContext = null;
            _item = item;
            _annotation = null;
            _items = null;
            _itemIndex = 0;
            _loopVariable = null;
            _loopValues = null;
            _loopIndex = 0;

            // A new stack inherits annotations and base context
            // from the parent.  Note that the inherited base
            // context is processed variables.  We still
            // need to also process the base context that might
            // come from the item.
            if (parent != null) {
                _annotation = parent.getAnnotation();
                _baseContext = parent.getBaseContext();
            }

            // Some things don't have fixed lists of children
            // in which case we use the iteration stuff.
            if (item != null)
                _items = item.getItems();

            //
            // Forms which puts subforms onto the stack and 
            // references which aggregate pushed forms allow
            // the entire form heirarchy or reference list
            // to be given the same base context.  In addtion
            // to prepending stacked context, this context is
            // uses as the initial base context of the entire subtree.
            //
            if (item instanceof Form) {

                // append to inherited
                pushBaseContext(((Form)item).getBaseContext());
            }
            else if (item instanceof Form.Reference) {
                
                // append to inherited
                pushBaseContext(((Form.Reference)item).getBaseContext());
            }
        }

        /**
         * Combines an item's base context with the inherited one. For example, parent "a" with bc
         * "b" gives "a.b"; bc ":x" gives "x" and drops the parent's prefix; a null bc keeps "a";
         * with no parent or a parent without a prefix, bc is used as it is. Expansion failures
         * leave bc unexpanded.
         */
        private void pushBaseContext(String bc)
        {
            try {
                bc = _formState.expandVariables(bc);
            }
            catch (GarrefenException e) {
            }

            if (bc != null && bc.startsWith(":")) {
                _baseContext = bc.substring(1);
            }
            else {
                if (_parent == null) {
                    _baseContext = bc;
                }
                else {
                    String pbc = _parent.getBaseContext();
                    if (pbc == null) {
                        _baseContext = bc;
                    }
                    else if (bc == null) {
                        _baseContext = pbc;
                    }
                    else {
                        _baseContext = pbc + "." + bc;
                    }
                }
            }

            if (_trace)
                println("FieldIterator: baseContext = " + _baseContext);
        }

        public void init(Stack parent,
                         List items) {
            // The cast picks the FormItem overload; that call resets the frame, and the list then
            // replaces the null items.
            init(parent, (FormItem)null);
            _items = items;
        }

        public void init(Stack parent,
                         Form.Loop loop) 
            throws GarrefenException {

            // Sets up the common frame state first; the loop state below is what makes advance
            // take the loop branch.
            init(parent, (FormItem)loop);

            _loopVariable = loop.getForName();
            if (_loopVariable == null)
                throw new GarrefenException("Missing Loop 'for' attribute");
            // Bound to null before the source is evaluated, so the name exists while the 'in'
            // value is computed.
            _formState.bindVariable(_loopVariable, null);

            Object inValue = null;

            // An 'in' expression takes precedence over the
            // 'in' variable name.
            ExNode srcex = loop.getInExpression();
            if (srcex != null) {
                inValue = srcex.evalToObject(_formState);
            }
            else {
                inValue = _formState.resolveReference(loop.getInName());
            }

            // A List is used as it stands and a String is split by Util.decodeCommaString; any
            // other type, or null, leaves _loopValues null, so the first advance ends the loop and
            // unbinds the variable.
            if (inValue instanceof List) {
                
                _loopValues = (List)inValue;
            }
            else if (inValue instanceof String) {

                _loopValues = Util.decodeCommaString(((String)inValue), true);
            }
         }

        // Advance to the next item in the stack.
        // This may be an iteration of the loop
        // expansion values.
        public Object advance() {

            Object next = null;

            if (_loopVariable == null) {

                // Simple list iteration
                if (_items != null) {
                    int max = _items.size();
                    if (_itemIndex < max) {
                        next = _items.get(_itemIndex);
                        _itemIndex++;
                    }
                }
            }
            else {

                // Expansion group iteration.
                // This is used only for Loops.
                if (_loopValues != null && _items != null) {

                    int max = _loopValues.size();
                    Object loopValue = null;

                    //
                    // Scan to the next non-null loop value.
                    // The whole _items list is returned for
                    // each iteration of the loop.
                    //
                    while (loopValue == null && _loopIndex < max) {

                        loopValue = _loopValues.get(_loopIndex);
                        _loopIndex++;
                    }

                    if (loopValue != null) {
                        _formState.setVariable(_loopVariable, loopValue);
                        next = _items;
                    }
                }

                //
                // Done with the loop but we have to
                // unbind the loop variable iteration.
                // 
                if (next == null)
                    _formState.unbindVariable(_loopVariable);
            }

            return next;
        }
    }
}
