/*
 * Subclasses the loader's LoadExecutor under the same name in this package, adding no behavior.
 */
package com.garrefen.ui.web.account;

public class LoadExecutor extends com.garrefen.loader.LoadExecutor {
    static final String code_id = "$Id: LoadExecutor.java,v 1.3 2009/03/06 20:15:19 jdoe Exp $";

    private static final String CLASS    = "com.garrefen.ui.web.account.LoadExecutor";

}
