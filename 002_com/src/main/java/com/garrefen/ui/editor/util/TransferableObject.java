/*
 * Wraps one object for drag and drop and offers a single data flavor: a JVM-local object-reference
 * flavor for the object's class, or the plain string flavor if that flavor cannot be built.
 * getTransferData hands back the wrapped object whatever flavor is asked for. When trace is on,
 * each query is printed to standard output.
 */
package com.garrefen.ui.editor.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class TransferableObject implements Transferable
{
    public static final String code_id =
        "$Id: TransferableObject.java,v 1.3 2009/03/06 20:16:07 jdoe Exp $";

    Object _object;
    /**
     * A one-element array once a non-null object is set, otherwise null.
     */
    DataFlavor[] _flavors;
    boolean _trace = false;

    public TransferableObject()
    {
    }

    public TransferableObject(Object object)
    {
        setObject(object);
    }

    public void setTrace(boolean trace)
    {
        _trace = trace;
    }

    public void setObject(Object object)
    {
        _object = object;
        if (object != null) {
            _flavors = new DataFlavor[1];
            DataFlavor dataFlavor = null;
            try {
                // Fall back to the string flavor if the local object
                // reference flavor can't be created.
                dataFlavor =
                    new DataFlavor("application/x-java-jvm-local-objectref;class=\""
                                   + object.getClass().getName() + "\"");
            } catch (Throwable ex) {
                dataFlavor = DataFlavor.stringFlavor;
            }
            _flavors[0] = dataFlavor;
        }
    }

    /**
     * The requested flavor is not checked, so no UnsupportedFlavorException is thrown.
     */
    public Object getTransferData(DataFlavor flavor)
    {
        if (_trace) System.out.println("TransferableObject.getTransferData:" + flavor);
        return _object;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        if (_trace) System.out.println("TransferableObject.getTransferDataFlavors:" + (_flavors == null ? null : _flavors[0]));
        return _flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        // With no flavors every request counts as supported; otherwise only representation classes
        // are compared, so any flavor backed by the object's class matches.
        boolean supported = true;
        if (_flavors != null)
            supported =
                _flavors[0].getRepresentationClass() ==
                    flavor.getRepresentationClass();
        if (_trace && !supported)
            System.out.println("TransferableObject.isDataFlavorSupported:" + flavor + " not supported");
        return supported;
    }
}
