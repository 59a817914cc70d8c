package com.garrefen.object;

import java.util.List;

/**
 * Implemented by objects that Annotation.attachTo can add itself to and remove itself from.
 */
public interface Annotatable {

    /**
     * Get the list of Annotations attached to this object.
     * 
     * @return The list of Annotations attached to this object.
     */
    List<Annotation> getAnnotations();

    /**
     * Set the list of Annotations attached to this object.
     * 
     */
    void setAnnotations(List<Annotation> annotations);

}
