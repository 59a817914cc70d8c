package com.sun.idm.stat;

import com.garrefen.util.Enum;

public final class MetricType
    extends Enum
{
    // -- Member data --
    public static final String code_id =
        "$Id: MetricType.java,v 1.7 2008/11/05 21:58:28 builder Exp $";

    /**
     * Each constant is identified by the string given here, not by its field name; for example,
     * MAX is "UI_METRIC_TYPE_MAXIMUM".
     */
    public static final MetricType COUNT =  new MetricType("UI_METRIC_TYPE_COUNT");
    public static final MetricType AVERAGE =  new MetricType("UI_METRIC_TYPE_AVERAGE");
    public static final MetricType MAX =  new MetricType("UI_METRIC_TYPE_MAXIMUM");
    public static final MetricType MIN =  new MetricType("UI_METRIC_TYPE_MINIMUM");
    public static final MetricType HISTOGRAM =  new MetricType("UI_METRIC_TYPE_HISTOGRAM");

    protected MetricType(String name)
    {
        super(name, null, null);
    }
    public static MetricType fromString(String name)
    {
        return (MetricType) Enum.getEnumByName(MetricType.class, name);
    }
    /**
     * Return a name that can be used to uniquely identify this object
     * within the scope of our application.
     **/
    public String getUniqueName()
    {
        // The constructor string doubles as the unique name, so it must differ across constants.
        return getName();
    }
}
