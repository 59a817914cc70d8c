package com.garrefen.view;

import com.garrefen.object.Configuration;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The ticker settings of the home page
 * ("TickerConfigViewer:<id of the Configuration>"): the configuration's
 * extension, a GenericObject whose tickerData lists the ticker items
 * (title, fontclass, listOrgs, reportInterval, attrConditions of
 * attrName, operator and operand). Without the configuration the ticker
 * has no items. Read only.
 */
public class TickerConfigViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: TickerConfigViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_TICKER_DATA = "tickerData";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw new GarrefenException("A " + getClass().getName() + " view needs a configuration name");
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        Configuration c = (Configuration)session.getObjectIfExists(Type.CONFIGURATION, name);
        GenericObject view = new GenericObject();
        if (c != null && c.getExtension() instanceof GenericObject)
            view.putAll((GenericObject)c.getExtension());
        if (!(view.get(ATT_TICKER_DATA) instanceof List))
            view.put(ATT_TICKER_DATA, new ArrayList());
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        throw new GarrefenException("The ticker settings are read only");
    }
}
