package com.garrefen.ui.editor.framework;

import com.garrefen.object.Configuration;
import com.garrefen.object.TaskDefinition;

/**
 * A collection of static utility methods used by the framework.
 */
public class FrameworkUtil {

    @SuppressWarnings("unused")
    public static final String code_id = "$Id: FrameworkUtil.java,v 1.4 2008/11/05 21:57:06 devuser Exp $";

    /**
     * If the "o" is a Configuration or a TaskDefinition, return its
     * extension object; otherwise return the object itself.
     */
    public static Object unwrap( Object o ) {
        // Configurations and TaskDefinitions are replaced by their extension object. Any other
        // value, including null, is returned unchanged.
        if ( o instanceof Configuration ) {
            return ( (Configuration)o ).getExtension();
        }
        else if ( o instanceof TaskDefinition )
        {
            return ( (TaskDefinition)o ).getExtension();
        }
        return o;
    }

}
