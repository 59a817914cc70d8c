package com.sun.idm.stat;

/**
 * Represents an aggregated cell value of a Output table.  The cell merges values from one or more
 * interval cells where the type of merge is dictated by the cell's metric.
 *
 */
public class TableCellValue {

  /** Version control id. */
  public static final String code_id = "$Id: TableCellValue.java,v 1.6 2009/03/06 20:04:09 devuser Exp $";

  /** The metric type which governs which type of aggregation operation is performed. */
  private final MetricType _metric;

  private double _count = 0.0;

  private double _mean = 0.0;

  /**
   * Starting at the largest double lets the first MIN aggregate replace it. A cell that was never
   * aggregated returns this starting value.
   */
  private double _min = Double.MAX_VALUE;

  private double _max = -Double.MAX_VALUE;

  private double[] _histoCounts;


  /**
   * Construct an instance of table cell value which will be aggregated using the specified metric.
   *
   * @param metric  the metric type used to process values.
   */
  public TableCellValue(MetricType metric) {
    _metric = metric;
  }


  /**
   * Aggregates the tracked event data into this table cell according to the metric type.
   *
   * @param data    to be integrated into this table's current value.
   * @param countScaleFactor   The counts will be scaled by this value.
   * @param valueScaleFactor   The data values will be scaled by this value.
   */
  public void aggregateFrom(TrackedEventData data, double countScaleFactor, double valueScaleFactor) {
    // Counts are scaled by countScaleFactor and value statistics by valueScaleFactor. A MIN, MAX
    // or AVERAGE cell ignores the scaled figures it does not track.
    double scaledCount = countScaleFactor * data.getCount();
    double scaledMean = valueScaleFactor * data.getMean();
    double scaledMax = valueScaleFactor * data.getMax();
    double scaledMin = valueScaleFactor * data.getMin();

    if (_metric == MetricType.COUNT) {
      _count += scaledCount;
    } else if (_metric == MetricType.AVERAGE) {
      // track count and the mean of all value samples.
      double newCount = _count + scaledCount;
      if (newCount > 0.0) {
        // This is a weighted merge of means. For example, a count of 2 with mean 10, merged with a
        // count of 3 with mean 20, gives (20 + 60) / 5 = 16. When the combined count is zero, the
        // mean and count stay unchanged, which also avoids dividing by zero.
        _mean = (_count * _mean + scaledCount * scaledMean) / newCount;
        _count = newCount;
      }
    } else if (_metric == MetricType.MAX) {
      _max = Math.max(scaledMax, _max);
    } else if (_metric == MetricType.MIN) {
      _min = Math.min(scaledMin, _min);
    } else if (_metric == MetricType.HISTOGRAM) {
      // need to combine histogram bins independently
      double[] histoCounts = data.getHistogramCounts();

      if (histoCounts != null) {

        // allocate storage if first time aggregating a histo.
        if (_histoCounts == null) {
          // The bin array is sized by the first histogram aggregated. Later histograms must have
          // no more bins than that.
          _histoCounts = new double[histoCounts.length];
        }
        // integrate the histogram counts
        for (int i = 0; histoCounts != null && i < histoCounts.length; i++) {
          // Histogram bins are counts, so only countScaleFactor applies to them.
          _histoCounts[i] += countScaleFactor*histoCounts[i];
        }
      }
    }
  }


  /**
   * Returns the summary scalar value of this table cell.
   *
   * @return the summary scalar value of this table cell.  This will be the count, mean, min or max according
   * to the metric type.
   *
   * @exception UnsupportedOperationException  If the metric type is not a single valued metric.
   */
  public double getValue() {
    if (_metric == MetricType.COUNT) {
      return _count;
    } else if (_metric == MetricType.AVERAGE) {
      return _mean;
    } else if (_metric == MetricType.MAX) {
      return _max;
    } else if (_metric == MetricType.MIN) {
      return _min;
    } else {
      throw new UnsupportedOperationException("Not supported with metric " + _metric);
    }
  }


  /**
   * Returns the array of counts in each of the histogram bins.   This method only applies for cells containing
   * histogram values.
   *
   * @return the array of counts in each of the histogram bins.
   *
   * @exception UnsupportedOperationException  If this instance is associated with a single valued count type (not histo).
   */
  public double[] getValues() {
    if (_metric == MetricType.HISTOGRAM) {
      return _histoCounts;
    } else {
      throw new UnsupportedOperationException("Not supported with metric " + _metric);
    }
  }


  /**
   * Return true if this cell value is only able to represent a single value (i.e., not a histogram).
   * @return true if this cell value is only able to represent a single value (i.e., not a histogram).
   */
  public boolean isSingleValued() {
    return _metric != MetricType.HISTOGRAM;
  }


  /**
   * Returns the metric associated with this cell.
   * @return the metric associated with this cell.
   */
  public MetricType getMetric() {
    return _metric;
  }


  /**
   * A 'pretty printed' string representation of this cell suitable for display in a client application such as
   * Enterprise Manager.
   * @return a 'pretty printed' string representation of this cell suitable for display in a client application such as
   * Enterprise Manager.
   */
  public String toString() {
    if (isSingleValued()) {
      // Single-valued cells print the scalar. Histogram cells print the bin counts joined by
      // commas, for example "1.0,2.0,0.0".
      return getValue()+"";
    } else {
      StringBuffer b = new StringBuffer();
      for(int i=0;_histoCounts != null && i<_histoCounts.length;i++) {
        b.append(_histoCounts[i]);
        if (i<_histoCounts.length-1) {
          b.append(",");
        }
      }
      return b.toString();
    }
  }


  /**
   * Scale the counts for all values in this cell by the scale factor.
   * @param scaleFactor associate with this cell.  Generally is a value smaller than 1.0 to minimize the 
   * value of this cell for some purpose.
   */
  public void scaleCounts(double scaleFactor) {
    // Only counts change here. Mean, min and max keep their values. For an AVERAGE cell, a smaller
    // _count lowers the weight of the existing mean in later merges.
    _count = scaleFactor * _count;

    for (int i = 0; _histoCounts != null && i < _histoCounts.length; i++) {
      _histoCounts[i] = _histoCounts[i] * scaleFactor;
    }
  }

}
