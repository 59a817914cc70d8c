/*
 * Base exception for the warehouse layer, with constructors for a message, a message with a cause,
 * and a cause with the model type involved.
 */
package com.sun.idm.exporter;

import com.garrefen.util.GarrefenException;

/**
 * Base exception for warehouse api layer.
 */

public class WarehouseException extends GarrefenException {


    String _modelType;

    /** Constructor*/
    public WarehouseException() {
        super();
    }

    /** Constructor*/
    public WarehouseException(String msg) {
        super(msg);
    }

    /** Constructor*/
    public WarehouseException(String msg, Exception ex ) {
        super(msg,ex);
    }

    /** Constructor*/
    public WarehouseException(String msg, String model, Exception ex ) {
        super(msg,ex);
        // Only this constructor sets the model type; the others leave it null.
        _modelType = model;
    }

}
