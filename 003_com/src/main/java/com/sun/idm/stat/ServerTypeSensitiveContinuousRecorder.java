/*
 * Tags every value a subclass records with one server-type dimension, fixed at construction; the
 * getters return the same stored list and map on every call, for use when registering and
 * recording events.
 */
package com.sun.idm.stat;

import com.garrefen.util.ListUtil;

import java.util.List;
import java.util.Map;

public abstract class ServerTypeSensitiveContinuousRecorder
  extends ContinuousEventValueRecorder
{

  private final Map _dimensionValues;
  private final List _dimensionNames = ListUtil.list(new String[]{
    "TRACKED_EVENT_DIMENSION_SERVER_TYPE"});

  
  protected ServerTypeSensitiveContinuousRecorder(String serverType) {
    // The key must match the single name in _dimensionNames, so each recorded value lines up with
    // the declared dimension.
    _dimensionValues = ListUtil.map("TRACKED_EVENT_DIMENSION_SERVER_TYPE", serverType);
  }

  protected Map getDimensionValues() {
    return _dimensionValues;
  }

  protected List getDimensionNames()
  {
    return _dimensionNames;
  }
  
}
