/*
 * Keeps ExSet's behaviour and only reports its element name, which is "putmap" unless another name
 * was given at construction.
 */
package com.garrefen.expression;

public class ExPutMap extends ExSet
{
    public static final String code_id = "$Id: ExPutMap.java,v 1.3 2009/03/06 20:02:09 devuser Exp $";

    public ExPutMap()
    {
    }

    public ExPutMap(String elName)
    {
        _elName = elName;
    }

    public String getFunctionName()
    {
        if (_elName != null)
            return _elName;
        return "putmap";
    }
}
