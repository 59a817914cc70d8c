/*
 * Maps the debugger's icon numbers to GIF images loaded from resources in this class's package,
 * and picks the icon for an object shown on the debugger stack. getIcon loads each image on first
 * use and caches it. getStackIconForObject dispatches on runtime type. It uses this class's icons
 * for workflow iterations, form properties and threads, and delegates other known types to the
 * editor's util, form and workflow icon classes.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.FormCycle;
import com.sun.idm.debugger.common.JavaThread;
import com.sun.idm.debugger.common.ViewCycle;
import com.sun.idm.debugger.common.VirtualThread;
import com.garrefen.expression.ExNode;
import com.garrefen.object.FormItem;
import com.garrefen.object.Property;
import com.garrefen.object.Rule;
import com.garrefen.object.WFProcess;
import com.garrefen.object.WorkflowComponent;
import com.garrefen.ui.editor.util.SwingUtil;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons {

    static public final String code_id = "$Id: Icons.java,v 1.13 2008/11/05 21:56:27 devuser Exp $";
    
    /**
     * Each constant is an index into FILES and ICONS, so a new icon needs a constant equal to its
     * position in FILES; for example THREAD = 9 selects "thread.gif".
     */
    public static final int BREAKPOINT_ENABLED = 0;
    public static final int BREAKPOINT_DISABLED = 1;
    
    public static final int DEBUGGER = 2;
    public static final int CONTINUE = 3;
    public static final int STEP_INTO = 4;
    public static final int STEP_OVER = 5;
    public static final int STEP_OUT = 6;
    public static final int START_DEBUGGING = 7;
    public static final int STOP_DEBUGGING = 8;

    public static final int THREAD = 9;
    public static final int FORM_PROPERTY = 10;
        
    public static final int WORKFLOW_ITERATION = 11;

    /**
     * Order must match the index constants above; reordering entries silently swaps icons.
     */
    private static final String[] FILES = {
        "breakpoint_enabled.gif",
        "breakpoint_disabled.gif",
        "debugger.gif",
        "continue.gif",
        "step_in.gif",
        "step_over.gif",
        "stepout.gif",
        "start_debugging.gif",
        "stop_debugging.gif",
        "thread.gif",
        "form_property.gif",
        "iteration.gif",
    };
    
    // Lazily loaded cache, indexed like FILES
    private static Icon[] ICONS = new Icon[FILES.length];
    
    /**
     * Returns null for an out-of-range number or an unloadable resource. A failed load is not
     * cached, so each later call retries the lookup and prints the message again.
     */
    public static Icon getIcon(int num) {
        Icon icon = null;
        if (num >= 0 && num < ICONS.length) {
            icon = ICONS[num];
            if (icon == null) {
                icon = buildIcon(FILES[num]);
                if (icon != null) {
                    ICONS[num] = icon;
                }
            }
        }
        return icon;
    }
    
    /**
     * Tests run in order and the first matching type wins. WFProcess.Iteration is checked inside
     * the WorkflowComponent branch so it gets its own icon before falling back to the workflow
     * tree icon. Both thread kinds share THREAD. Any other type yields null.
     */
    public static Icon getStackIconForObject(Object object) {
        if (object instanceof WorkflowComponent) {
            if (object instanceof WFProcess.Iteration) {
                return getIcon(WORKFLOW_ITERATION);
            } else {
                return com.garrefen.ui.editor.workflow.Icons.getTreeIconForObject(object);
            }
        } else if (object instanceof Property) {            
            return getIcon(FORM_PROPERTY);
        } else if (object instanceof JavaThread) {
            return getIcon(THREAD);   
        } else if (object instanceof VirtualThread) { 
            return getIcon(THREAD);   
        } else if (object instanceof ViewCycle) {
            return com.garrefen.ui.editor.util.Icons.getIcon(com.garrefen.ui.editor.util.Icons.OBJ_GENERIC_OBJECT);
        } else if (object instanceof Rule) {
            return com.garrefen.ui.editor.util.Icons.getIcon(com.garrefen.ui.editor.util.Icons.OBJ_RULE);
        } else if (object instanceof FormCycle) {
            return com.garrefen.ui.editor.form.Icons.getIcon(com.garrefen.ui.editor.form.Icons.FORM);
        } else if (object instanceof FormItem) {
            return com.garrefen.ui.editor.form.Icons.getTreeIconForObject(object);
        } else if (object instanceof ExNode) {
            return com.garrefen.ui.editor.form.Icons.getIcon(com.garrefen.ui.editor.form.Icons.EXPRESSION);
        } else {
            return null;
        }
    }
    
    /**
     * The name is relative, so Class.getResource resolves it in this class's package. A missing
     * file prints a message and returns null rather than throwing.
     */
    private static Icon buildIcon(String name) {
        Icon icon = null;
        URL url = Icons.class.getResource(name);

        if (url == null) {
            System.out.println("Unable to locate resource: " + name);
        } else {
            icon = new ImageIcon(SwingUtil.getImage(url));
        }
        return icon;
    }

}
