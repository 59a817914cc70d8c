package com.garrefen.object;

/**
 * Expression over attributes that can be evaluated or rendered
 * as an LDAP search filter.
 */
public interface AttributeExpression {

    public static final String code_id = "$Id: AttributeExpression.java,v 1.3 2009/03/06 20:02:12 devuser Exp $";

    /**
     * Returns true if this expression is met by the specified {@link WSAttributes}
     */
    boolean isMetBy(WSAttributes attrs);

    /**
     * Returns this expression as an LDAP Search Filter
     */
    String toLdapSearchFilter();
}
