/*
 * Walks an object with the generator base class and either stamps each visited Locatable with the
 * current object location or clears it.
 */
package com.sun.idm.debugger.common;

public final class ObjectLocationDecorator extends ObjectLocationGenerator {

    public static final String code_id = "$Id: ObjectLocationDecorator.java,v 1.9 2008/11/05 21:57:59 devuser Exp $";

    private boolean _remove = false;

    /**
     * Private, so instances come only from the two static entry points, each of which uses a new
     * decorator with its own mode.
     */
    private ObjectLocationDecorator() {
    }

    protected final void doGenerate(Locatable locatable) {
        if (_remove) {
            locatable.setLocation(null);
        } else {
            locatable.setLocation(getCurrentObjectLocation());
        }
    }

    public static void addObjectLocations(Object object) {
        ObjectLocationDecorator decorator = new ObjectLocationDecorator();
        decorator._remove = false;
        decorator.startGenerating(object, true);
    }

    public static void removeObjectLocations(Object object) {
        ObjectLocationDecorator decorator = new ObjectLocationDecorator();
        decorator._remove = true;
        decorator.startGenerating(object, false);
    }

}
