package com.garrefen.security.authn;

import com.garrefen.util.GarrefenException;

/**
 * The subject a login builds: the login modules of this package name it
 * once they have authenticated its user.
 */
public class Subject extends com.garrefen.object.Subject {

    public static final String code_id =
        "$Id: Subject.java,v 1.1 2026/12/17 devuser Exp $";

    public Subject() throws GarrefenException {
        super();
    }

    void setSubjectName(String name) {
        setName(name);
    }
}
