package com.garrefen.ui.util;

import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * Where a form page gets the view it edits: checked out (or only read)
 * through the context, kept in the HTTP session between requests, and
 * checked in or released when the page is done.
 */
public interface ViewSource
{
    public GenericObject getView() throws GarrefenException;

    /**
     * The form that presents the view.
     */
    public Form getForm() throws GarrefenException;

    /**
     * Options passed with every view call (the form to use, ...).
     */
    public Map getOptions();

    public void setOption(String name, Object value);

    public void setViewId(String id);

    /**
     * The HTTP session attribute the view is kept under.
     */
    public void setSessionAttribute(String name);

    public boolean isReadOnly();

    /**
     * True when a view is kept in the HTTP session already.
     */
    public boolean hasCachedView();

    /**
     * Keeps the current (edited) view in the HTTP session.
     */
    public void saveView() throws GarrefenException;

    /**
     * Has the context recompute the view's derived values.
     */
    public void refreshView() throws GarrefenException;

    /**
     * Checks the view in, returning the outcome.
     */
    public GarrefenResult checkinView() throws GarrefenException;

    /**
     * Releases the view (unlocking what was checked out) and forgets it.
     */
    public void clearView();
}
