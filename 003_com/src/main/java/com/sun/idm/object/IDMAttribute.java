package com.sun.idm.object;

import java.io.Serializable;

public interface IDMAttribute extends Serializable
{
  public static final String code_id = "$Id: IDMAttribute.java,v 1.2 2008/11/05 21:58:18 builder Exp $";
    

    /**
     * A multi-valued DATE attribute holds an Object-typed list and a single DATE holds an Object
     * value. The referenced class name is kept only for REFERENCE.
     */
    public enum Syntax { 
        BAG,		/* Used for a set of name/value pairs */
        STRING,
        INT,
        BOOLEAN,
        REFERENCE,	/* Reference to another model object.  Must set the 
                           referenced object type on the associated 
                           IDMObjectClassAttribute for the parent object class*/
        DATE 
    }

    long serialVersionUID = -4225252341593393363L;
    
    /**
     * getName
     *
     * @return Return the name of an IDMAttribute
     */
    String getName();
    
    /**
     * getDisplayName
     *
     * @return Return the display name of an IDMAttribute
     */
    String getDisplayName();
    
    /**
     * getDescription
     *
     * @return Return the description of an IDMAttribute
     */
    String getDescription();
    
    /**
     * getSyntax
     *
     * @return Syntax - the enumeration associated with the IDMAttribute
     */
    Syntax getSyntax();
    
    /**
     * isMultiValued 
     *
     * @return boolean Return true if the IDMAttribute can have multiple values.
     */
    boolean isMultiValued();

    /**
     * getReferencedObjectClass 
     *
     * @return Return the name of referenced object class for reference attributes.
     */
    String getReferencedObjectClass();
    
}
