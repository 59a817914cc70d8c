package com.garrefen.expression;

/**
 * Holder for editor metadata attached to an ExNode. It plays no part in
 * evaluation and is not written to XML.
 */
public class ExDecoration {

    public ExDecoration() {
    }
}
