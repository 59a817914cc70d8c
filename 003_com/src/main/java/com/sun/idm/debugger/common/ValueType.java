package com.sun.idm.debugger.common;

/*
* A ValueType represents the data type of an Object. 
* Instances are immutable.
*/
public final class ValueType
{
    /* The name for this ValueType. */
    private String _className;

    /* The number of dimensions for this ValueType. */    
    private int _numDimensions;

    /**
     * Constructs a ValueType.
     * @param className The base class name of this type, without [].
     * @param numDimensions The number of dimensions of this Object.
     */
    public ValueType(String className, int numDimensions)
    {
        _className = className;
        _numDimensions = numDimensions;
    }

    public String getClassName()
    {
        return _className;
    }

    public int getNumDimensions()
    {
        return _numDimensions;
    }

    public boolean isArray()
    {
        return _numDimensions > 0;
    }

    /**
     * Returns the java canonical name of the class such as a List.class
     * is represented by String "java.util.List"
     * and a List[][].class is represented by String "java.util.List[][]".
     */
    public String getCanonicalClassName()
    {
        StringBuffer rv = new StringBuffer(_className.length() + 
                                           2 * _numDimensions);
        rv.append(_className);
        for (int i = 0; i < _numDimensions; i++)
        {
            rv.append("[]");
        }
        return rv.toString();
    }

    /**
     * Strips array levels to count dimensions. For example, String[][].class gives
     * ("java.lang.String", 2).
     */
    public static ValueType fromJavaClass(Class clazz)
    {
        int dims = 0;
        while (clazz.isArray())
        {
            clazz = clazz.getComponentType();
            dims++;
        }
        return new ValueType(clazz.getName(), dims);
    }

    /**
     * Inverse of getCanonicalClassName: "int[][]" gives base "int" and count 2. A null name gives
     * a null type.
     */
    public static ValueType fromCanonicalClassName(String name)
    {
        if (name == null)
        {
            return null;
        }
        int i = name.indexOf('[');
        if (i < 0)
        {
            return new ValueType(name, 0);
        }
        String base = name.substring(0, i);
        int count = 0;
        while (i > 0 && i + 1 < name.length())
        {
            count++;
            i = name.indexOf('[', i + 1);
        }
        return new ValueType(base, count);
    }
}
