/*
 * Generates synthetic statistics for tracked events across a date range, one
 * TrackedEventsForServer per server. generateForServer walks the range in intervals that stay
 * inside one time-scale interval and last at most an hour. For each interval, every event
 * description is expanded into one TrackedEvent per combination of dimension values. The
 * DataGenerationParams registered under the event's unique name feeds random counts, values and
 * histogram buckets into the registry's shared EventTracker, and that collection period is then
 * aggregated into the server. Weight subclasses scale each random draw by calendar fields and
 * dimension values; the static params and weights keep caches and last values across intervals,
 * servers and calls.
 */
package com.sun.idm.stat;

import com.garrefen.util.ListUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SampleDataGenerator {
  public static final String code_id = 
		"$Id: SampleDataGenerator.java,v 1.9 2008/11/05 21:58:28 devuser Exp $";
  public static final String CLASS = "com.sun.idm.stat.SampleDataGenerator";
  /**
   * Caps each generated interval at 60 * 60 * 1000 = 3,600,000 ms, one hour, even when the chosen
   * time scale's interval is longer.
   */
  private static final long MAXIMUM_INTERVAL_MS = 60 * 60 * 1000;

  /**
   * Fills servers the caller already built, in list order; each one gets the whole range in turn.
   * Every element must be a TrackedEventsForServer or the cast fails. All servers share the
   * registry's single EventTracker, and the static params keep their last values between servers.
   */
  public void generate(final Date startDate, final Date endDate,
                       Registry registry,
                       List eventsForServers) {
    for (int i = 0; i < eventsForServers.size(); i++) {
      TrackedEventsForServer eventsForServer = (TrackedEventsForServer)eventsForServers.get(i);
      generateForServer(startDate, endDate, registry, eventsForServer);
    }
  }

  /*
   * Generate data for tracked events
   */
  public List generate(final Date startDate, final Date endDate,
                       Registry registry,
                       final int numServers) {
    // Server ids run "server-0" to "server-(numServers-1)"; a numServers of zero or less returns
    // an empty list.
    List eventsForServers = new ArrayList();
    for (int i = 0; i < numServers; i++) {
      String serverId = "server-" + i;
      TrackedEventsForServer eventsForServer = new TrackedEventsForServer(registry, serverId);
      generateForServer(startDate, endDate, registry, eventsForServer);
      eventsForServers.add(eventsForServer);
    }
    return eventsForServers;
  }

  /**
   * Walks from startDate to endDate, one interval at a time, then folds each interval's tracker
   * output into eventsForServer. An empty or reversed range generates nothing, but the cull still
   * runs.
   */
  private void generateForServer(final Date startDate, final Date endDate,
                                 Registry registry,
                                 TrackedEventsForServer eventsForServer) {
    final EventTracker tracker = registry.getEventTracker();
    Date intervalStart = startDate;
    // The loop ends only because getIntervalEnd returns a date later than intervalStart; each pass
    // starts where the last one ended, so intervals never overlap or leave gaps.
    while (intervalStart.before(endDate)) {
      Date intervalEnd = getIntervalEnd(intervalStart, endDate, registry, MAXIMUM_INTERVAL_MS);
      generateDataForInterval(registry, intervalStart, intervalEnd);
      // Must follow data generation for the same interval: endCollectionPeriod hands over what the
      // tracker collected since the previous call, so the aggregation is stamped with exactly this
      // interval's bounds.
      eventsForServer.aggregateData(tracker.endCollectionPeriod(), intervalStart, intervalEnd);
      intervalStart = intervalEnd;
    }
    // Runs once after the last interval, so the server's intervals are culled only after the whole
    // range has been aggregated.
    eventsForServer.cullExpiredIntervals();
  }

  /**
   * Generates one interval of data for every tracked event description in the registry, using the
   * tracker the registry exposes.
   */
  private void generateDataForInterval(Registry registry,
                                       Date intervalStart, Date intervalEnd) {
    final List eventDescriptions = registry.getAllTrackedEventDescriptions();
    final EventTracker tracker = registry.getEventTracker();
    for (int i = 0; i < eventDescriptions.size(); i++) {
      TrackedEventDescription eventDescription = (TrackedEventDescription)eventDescriptions.get(i);
      generateDataForInterval(eventDescription, tracker, intervalStart, intervalEnd);
    }
  }

  /*
   * Generate data for all possible combinations of dimension values
   * within an interval.
   */
  private void generateDataForInterval(TrackedEventDescription eventDescription,
                                       EventTracker tracker,
                                       Date intervalStart,
                                       Date intervalEnd) {
    // One TrackedEvent is created per combination of dimension values, so an event with dimensions
    // of 3 and 2 values yields 6 events each interval. An event with no dimensions yields a single
    // event with an empty dimension map.
    List perms = dimensionPermutations(eventDescription.getDimensionsValues());
    for (int i = 0; i < perms.size(); i++) {
      Map dimensions = (Map)perms.get(i);
      generateDataForInterval(eventDescription.createTrackedEvent(dimensions), tracker, intervalStart, intervalEnd);
    }
  }
  
  /**
   * Params are found by the description's unique name in EVENT_TO_DATA_GEN_PARAMS; the same params
   * object, and so its per-event history, serves every server and interval.
   */
  private void generateDataForInterval(TrackedEvent event,
                                       EventTracker tracker,
                                       Date intervalStart,
                                       Date intervalEnd) {
    TrackedEventDescription description = event.getTrackedEventDescription();
    DataGenerationParams params = (DataGenerationParams)
		EVENT_TO_DATA_GEN_PARAMS.get(description.getUniqueName());
    // An event with no registered params gets no data; a line goes to standard error on every
    // interval and combination, and generation carries on.
    if (params != null)
      params.generateDataForInterval(tracker, event, intervalStart, intervalEnd);
    else
      System.err.println("No DataGenerationParams for " + description.getUniqueName());
  }
  
  /*
   * Caching to avoid creation of lots of temporary data
   */
  private final Map _cachedPermutations = new HashMap();
  /**
   * The cache is keyed by the dimension-value map itself, so a later map that is equal by
   * Map.equals gets the same list back. The returned list and its maps are unmodifiable, so
   * sharing them between callers is sound.
   */
  private List dimensionPermutations(final Map dimensionValues) {
    List perms = (List)_cachedPermutations.get(dimensionValues);
    if (perms != null) return perms;
    perms = dimensionPermutationsHelper(new ArrayList(dimensionValues.keySet()),
                                        dimensionValues,
                                        0);
    _cachedPermutations.put(dimensionValues, perms);
    return perms;
  }
  
  /**
   * Builds the cartesian product of dimension values by recursion over the keys from startingIndex
   * onward. Example: keys [a, b] with a -> {1, 2} and b -> {x, y} give [{b=x,a=1}, {b=x,a=2},
   * {b=y,a=1}, {b=y,a=2}]. Every value must be a String. A key whose collection is empty empties
   * the whole result, and the order follows the key set's iteration order.
   */
  private List dimensionPermutationsHelper(final List dimensionKeys, final Map dimensionValues, int startingIndex) {
    // The base case is one empty map rather than an empty list, so the loop above has a map to
    // extend; with no keys at all the result is a single empty combination.
    if (startingIndex >= dimensionKeys.size()) return ListUtil.list(new HashMap[] { new HashMap() });
    
    // Combinations for the later keys are built first, then each is copied once per value of the
    // current key. Copying keeps the shared sub-maps unchanged.
    List subPerms = dimensionPermutationsHelper(dimensionKeys, dimensionValues, startingIndex+1);
    List perms = new ArrayList();
    for (int i = 0; i < subPerms.size(); i++) {
      Map subPerm = (Map)subPerms.get(i);
      String key = (String)dimensionKeys.get(startingIndex);
      Collection values = (Collection)dimensionValues.get(key);
      for (Iterator iterator = values.iterator(); iterator.hasNext();) {
        String value = (String) iterator.next();
        Map perm = new HashMap(subPerm);
        perm.put(key, value);
        perms.add(Collections.unmodifiableMap(perm));
      }
    }
    return Collections.unmodifiableList(perms);
  }

  /*
   * Returns the end of the containing interval for intervalStart that satisfies the following
   * conditions -
   * 1. The interval does not cross the boundary between two time scales, and 
   *    (special case: if bigger time scale starts after endDate, then boundary is ignored))
   * 2. The interval does not exceed the maximumIntervalWidth
   */
  private Date getIntervalEnd(Date intervalStart, Date endDate,
                              Registry registry,
                              long maximumIntervalWidth) {
    // Find the largest time scale that we need to cross
    List timeScales = sortTimeScalesByStartDate(registry.getTimeScales());
    // After ascending sort by earliest retained date, reversing puts the scale that keeps the
    // least history first. Each following scale reaches further back, and the last keeps the most.
    Collections.reverse(timeScales);
    int i;
    // Compares each scale with the next, coarser one. The finer scale wins as soon as its
    // retention window, measured back from endDate, starts before the coarser interval that holds
    // intervalStart ends. If no pair matches, the loop runs out and i points at the coarsest
    // scale.
    for (i = 0; i < timeScales.size() - 1; i++) {
      TimeScale smaller = (TimeScale)timeScales.get(i);
      TimeScale bigger = (TimeScale)timeScales.get(i+1);
      Date biggerIntervalEnd = bigger.getIntervalEndContaining(intervalStart);
      Date smallerStart = smaller.getEarliestDateToRetainFrom(endDate);
      // A true test means finer data for this stretch would still be retained at endDate, so the
      // finer scale's boundaries are used.
      if (smallerStart.before(biggerIntervalEnd)) {
        break;
      }
    }
    // At least one time scale is required: with an empty list the loop never runs and get(0)
    // throws IndexOutOfBoundsException.
    TimeScale timeScale = (TimeScale)timeScales.get(i);
    Date intervalEnd = timeScale.getIntervalEndContaining(intervalStart);
    // Example: intervalStart 10:00 and a scale interval ending at midnight gives a maximumEnd of
    // 11:00, so the interval ends at 11:00. A scale interval ending at 10:15 is kept as it is.
    Date maximumEnd = new Date(intervalStart.getTime() + maximumIntervalWidth);
    if (intervalEnd.after(maximumEnd)) {
      intervalEnd = maximumEnd;
    }
    return intervalEnd;
  }

  /*
   * Right now this just exists to sort the time scales based on their current 
   * cutoff date.
   */
  private List sortTimeScalesByStartDate(Collection unsorted) {
    List sorted = new ArrayList(unsorted);
    // The comparator takes one "now" when it is built, so every comparison in this sort measures
    // against the same instant and the ordering stays consistent.
    Collections.sort(sorted, new Comparator() {
      private final Date now = new Date();
      public int compare(Object o1, Object o2) {
        TimeScale ts1 = (TimeScale)o1;
        TimeScale ts2 = (TimeScale)o2;
        Date ts1Start = ts1.getEarliestDateToRetainFrom(now);
        Date ts2Start = ts2.getEarliestDateToRetainFrom(now);
        // Ascending order: the scale whose retained data reaches furthest into the past comes
        // first.
        return ts1Start.compareTo(ts2Start);
      }
    });
    return sorted;
  }

  /**
   * Container for data generation parameters.
   */
  public static class DataGenerationParams {
    // For count collectors, how does the weight affect this data to be recorded
    private final Weight _countWeight;
    /**
     * Count settings: a per-second rate is drawn uniformly between the min and max, multiplied by
     * _countWeight, and then kept within _maxWeightedCountDiff of the previous rate for the same
     * event.
     */
    private final double _minUnweightedCountPerSec;
    private final double _maxUnweightedCountPerSec;
    private final double _maxWeightedCountDiff;
    // For histogram or value collectors, how does the weight affect this data to be recorded
    private final Weight _valueWeight;
    /**
     * Value settings: a value is drawn within a histogram bucket bounded by these min and max
     * values, multiplied by _valueWeight, and then rounded at random when _roundValue is set.
     */
    private final double _minUnweightedValue;
    private final double _maxUnweightedValue;
    private final boolean _roundValue;
    /**
     * Cumulative probabilities for choosing a histogram bucket; null always picks bucket 0.
     */
    private final double[] _histogramCDF;
    // For histogram or value collectors, the maximum change in value from a sample to the same sample the previous interval
    private final double _maxWeightedValueDiffPerSecond;
    // For all collectors except count, the number of events in the interval
    private final int _samplesPerInterval;
    
    /*
     * Static constructors
     */
    
    public static DataGenerationParams newCountParams(
        Weight countWeight,
        double minUnweightedCountPerSec,
        double maxUnweightedCountPerSec,
        double maxWeightedCountDiff ) {
      // Count-only params. The value weight is NULL_WEIGHT, the value range is 0 to 0, there is no
      // histogram CDF and one sample per interval, so the value sent with each count is always 0.
      return new DataGenerationParams(
          countWeight,
          minUnweightedCountPerSec,
          maxUnweightedCountPerSec,
          maxWeightedCountDiff,
          NULL_WEIGHT,
          0,
          0,
          true,
          null,
          0,
          1 );
    }

    public static DataGenerationParams newValueParams(
        Weight valueWeight,
        double minUnweightedValue,
        double maxUnweightedValue,
        boolean roundValue,
        double maxWeightedValueDiffPerSecond,
        int samplesPerInterval ) {
      // Value-only params. The count weight is 1 and the per-second rate is fixed at
      // samplesPerInterval with no drift; one hour with 2 samples gives 2 * 3600 / 2 = 3600 as the
      // count per sample.
      return new DataGenerationParams(
          NULL_WEIGHT,
          samplesPerInterval,
          samplesPerInterval,
          0,
          valueWeight,
          minUnweightedValue,
          maxUnweightedValue,
          roundValue,
          null,
          maxWeightedValueDiffPerSecond,
          samplesPerInterval );
    }

    public static DataGenerationParams newHistoParams(
        Weight countWeight,
        double minUnweightedCountPerSec,
        double maxUnweightedCountPerSec,
        double maxWeightedCountDiff,
        Weight valueWeight,
        double minUnweightedValue,
        double maxUnweightedValue,
        boolean roundValue,
        double[] histogramCDF,
        double maxWeightedValueDiffPerSecond,
        int samplesPerInterval ) {
      return new DataGenerationParams(
          countWeight,
          minUnweightedCountPerSec,
          maxUnweightedCountPerSec,
          maxWeightedCountDiff,
          valueWeight,
          minUnweightedValue,
          maxUnweightedValue,
          roundValue,
          histogramCDF,
          maxWeightedValueDiffPerSecond,
          samplesPerInterval );
    }

    /**
     * Stores each argument as given. histogramCDF keeps the caller's array without copying it, so
     * later changes to that array change bucket selection.
     */
    public DataGenerationParams(
        Weight countWeight,
        double minUnweightedCountPerSec,
        double maxUnweightedCountPerSec,
        double maxWeightedCountDiff,
        Weight valueWeight,
        double minUnweightedValue,
        double maxUnweightedValue,
        boolean roundValue,
        double[] histogramCDF,
        double maxWeightedValueDiffPerSecond,
        int samplesPerInterval                     ) {

      _countWeight = countWeight;
      _minUnweightedCountPerSec = minUnweightedCountPerSec;
      _maxUnweightedCountPerSec = maxUnweightedCountPerSec;
      _maxWeightedCountDiff = maxWeightedCountDiff;
      _valueWeight = valueWeight;
      _minUnweightedValue = minUnweightedValue;
      _maxUnweightedValue = maxUnweightedValue;
      _roundValue = roundValue;
      _histogramCDF = histogramCDF;
      _maxWeightedValueDiffPerSecond = maxWeightedValueDiffPerSecond;
      _samplesPerInterval = samplesPerInterval;
    }
    
    /**
     * Per-event history used to limit drift from one interval to the next. Lookups key on
     * TrackedEvent equality, so history carries over only when the events created in each interval
     * compare equal.
     */
    private Map _lastCountByEvent = new HashMap();
    private Map _lastValueByEvent = new HashMap();
    private Random _rand = new Random();
    /**
     * Set as a side effect of getValue and read by getHistoCount, so each sample's count lands in
     * the bucket its value was drawn from.
     */
    private int _bucket;
    /**
     * The rate comes from the weight at intervalStart; the total over the interval is then split
     * evenly across _samplesPerInterval samples. Example: 10 per second over 3600 s gives 36000;
     * with 10 samples each sample gets 3600, rounded at random when the split is fractional.
     */
    public void generateDataForInterval(EventTracker tracker, TrackedEvent event, Date intervalStart, Date intervalEnd) { 
      final double countPerSec = getTotalCount(intervalStart, event);
      // The millisecond difference is divided as a long before it becomes a double, so fractions
      // of a second are dropped (1500 ms counts as 1 s).
      final double secsInInterval = (intervalEnd.getTime() - intervalStart.getTime()) / 1000;
      final double totalCount = countPerSec * secsInInterval;
      for (int i = 0; i < _samplesPerInterval; i++) {
        final double countPerSample = probabilisticRound(totalCount / _samplesPerInterval);
        // getValue must run before getHistoCount because it picks _bucket. The allowed drift
        // scales with interval length: 0.2 per second over 3600 s allows 720.
        double value = getValue(intervalStart, event, secsInInterval * _maxWeightedValueDiffPerSecond);
        double[] buckets = getHistoCount(_bucket, countPerSample, event);
        // The single sampled value is passed in all three value positions together with the
        // sample's count and bucket array.
        tracker.aggregateValues(event, countPerSample, value, value, value, buckets);
      }
    }
    
    /**
     * Returns null when the event defines no bucket boundaries. Otherwise it returns boundaries+1
     * buckets with the whole count in the chosen bucket and zeros elsewhere; bucket must be at
     * most the number of boundaries.
     */
    private double[] getHistoCount(int bucket, double count, TrackedEvent event) {
      final double[] innerBoundaries = event.getTrackedEventDescription().getNumericBucketBoundaries();
      if (innerBoundaries == null) return null;
      double[] buckets = new double[innerBoundaries.length + 1];
      buckets[bucket] = count;
      return buckets;
    }
    
    /**
     * Draws uniformly inside the chosen bucket's unweighted bounds, then multiplies by the weight.
     * The reported bucket is therefore the one drawn before weighting, even if the weighted value
     * falls outside it.
     */
    private double getValue(Date date, TrackedEvent event, double maxWeightedDiff) {
      final double weight = _valueWeight.getWeight(date, event);
      _bucket = getBucketIndex();
      final double[] boundaries = getValueBoundaries(event);
      // Example: min 10, inner boundaries [100, 1000] and max 5000 give bounds [10, 100, 1000,
      // 5000]; bucket 1 draws from 100 up to 1000.
      double value = randBetween(boundaries[_bucket], boundaries[_bucket + 1]);
      value = weight * value;
      double origWeightedValue = value;
      // Adjust based on last value
      final Double lastValue = (Double)_lastValueByEvent.get(event); 
      // On the first interval for an event there is nothing to clamp against, so the weighted draw
      // is used as it is.
      if (lastValue != null) {
        value = Math.min(value, lastValue.doubleValue() + maxWeightedDiff);
        value = Math.max(value, lastValue.doubleValue() - maxWeightedDiff);
      }
      // Rounding comes after the clamp, so a rounded value can end up to 1 beyond lastValue plus
      // or minus maxWeightedDiff.
      if (_roundValue) {
        value = probabilisticRound(value);
      }
      // The stored value is the clamped and rounded one, so the next interval's drift limit is
      // measured from what was actually reported.
      _lastValueByEvent.put(event, new Double(value));
      return value;
    }
    
    /**
     * Returns the first index whose cumulative probability exceeds a uniform draw in [0, 1). With
     * {0.8, 0.92, 0.96, 0.98, 1.00}, a draw of 0.5 gives 0 and 0.93 gives 2. If no entry exceeds
     * the draw, the result is the array length.
     */
    private int getBucketIndex() {
      if (_histogramCDF == null) return 0;
      double dIndex = _rand.nextDouble();
      int index = 0;
      while (index < _histogramCDF.length) {
        if (dIndex < _histogramCDF[index]) break;
        index++;
      }
      return index;
    }
    
    /**
     * Wraps the event's inner boundaries with the configured min and max, so bucket i spans
     * boundaries[i] to boundaries[i+1]. With no boundaries the array is [min, max] and only bucket
     * 0 fits.
     */
    private double[] getValueBoundaries(TrackedEvent event) {
      double[] innerBoundaries = event.getTrackedEventDescription().getNumericBucketBoundaries();
      if (innerBoundaries == null) innerBoundaries = new double[] { };
      int numBoundaries = innerBoundaries.length + 2;
      double[] boundaries = new double[numBoundaries];
      boundaries[0] = _minUnweightedValue;
      for (int i = 0; i < innerBoundaries.length; i++)
        boundaries[i+1] = innerBoundaries[i];
      boundaries[numBoundaries-1] = _maxUnweightedValue;
      return boundaries;
    }
    
    /**
     * Clamps the weighted rate to within _maxWeightedCountDiff of this event's previous rate; the
     * 1E10 used by the presets makes that clamp have no practical effect.
     */
    private double getTotalCount(Date date, TrackedEvent event) {
      final double weight = _countWeight.getWeight(date, event);
      double count = weight * randBetween(_minUnweightedCountPerSec, _maxUnweightedCountPerSec);
      // Apply constraints based on the last total count
      final Double lastCount = (Double)_lastCountByEvent.get(event); 
      if (lastCount != null) {
        count = Math.min(count, lastCount.doubleValue() + _maxWeightedCountDiff);
        count = Math.max(count, lastCount.doubleValue() - _maxWeightedCountDiff);
      }
      _lastCountByEvent.put(event, new Double(count));
      return count;
    }
    
    /**
     * Uniform over [min, max) when min < max; equal bounds always return min.
     */
    private double randBetween(double min, double max) {
      return min + (_rand.nextDouble() * (max - min));
    }
    
    /**
     * Rounds up with probability equal to the fractional part, so the expected result equals the
     * input: 2.3 gives 3 with probability 0.3 and 2 otherwise. Whole numbers come back unchanged.
     */
    private double probabilisticRound(double value) {
      final double floor = Math.floor(value);
      final double ceiling = Math.ceil (value);
      final double probRoundUp = value - floor;
      if (_rand.nextDouble() < probRoundUp) return ceiling;
      return floor;
    }
  }
  
  /*
   * A weight dictating the relative scale of events.
   */
  abstract public static class Weight {
    /*
     * Optimization:
     * Some weights just change with every date (time oscillators for example), or events (count collectors 
     * for example). However, for example a time oscillator would not change for a given date and different
     * events. If there is no dependency on the changing value, we can check to see if the last weight
     * can be reused or not.
     */
    private Date _lastDate;
    private TrackedEvent _lastEvent;
    private double _lastWeight;
    /**
     * Clearing a flag makes getWeight ignore changes in that argument when deciding whether its
     * cached weight can be reused.
     */
    protected boolean _isDateSensitive = true;
    protected boolean _isEventSensitive = true;
    /**
     * Synchronized so that the cached date, event and weight are updated together. Recalculation
     * happens only when a sensitive argument differs from the previous call.
     */
    public final synchronized double getWeight(Date date, TrackedEvent event) {
      if (!isSameAsLast(date, event)) {
        _lastWeight = calculateWeight(date, event);
        _lastDate = date;
        _lastEvent = event;
        return _lastWeight;
      }
      return _lastWeight;
    }
    private boolean isSameAsLast(Date date, TrackedEvent event) {
      // Compares by reference, not equals: a new Date with the same time still recalculates. It
      // hits within an interval because the same intervalStart object is passed to every event.
      if (_isDateSensitive)
        if (date != _lastDate) return false;
      if (_isEventSensitive) {
        if (event != _lastEvent) return false;
      }
      return true;
    }
    abstract protected double calculateWeight(Date date, TrackedEvent event);
  }
  
  /**
   * Caches one weight per event indefinitely, computed from whatever date came with that event's
   * first call. It calls the wrapped weight's calculateWeight directly, bypassing the wrapped
   * weight's own getWeight cache.
   */
  static public class DateInsensitiveWeight extends Weight {
    private final Map _cachedWeights = new HashMap();
    private final Weight _weight;
    public DateInsensitiveWeight(Weight weight) {
      _isDateSensitive = false;
      _weight = weight;
    }
    protected double calculateWeight(Date date, TrackedEvent event) {
      Double weight = (Double)_cachedWeights.get(event);
      if (weight == null) {
        weight = new Double(_weight.calculateWeight(date, event));
        _cachedWeights.put(event, weight);
      }
      return weight.doubleValue();
    }
  }

  /**
   * Caches one weight per Date (by Date.equals) indefinitely, computed with the first event seen
   * for that date. The map gains an entry for every distinct interval start.
   */
  static public class EventInsensitiveWeight extends Weight {
    private final Map _cachedWeights = new HashMap();
    private final Weight _weight;
    public EventInsensitiveWeight(Weight weight) {
      _isEventSensitive = false;
      _weight = weight;
    }
    protected double calculateWeight(Date date, TrackedEvent event) {
      Double weight = (Double)_cachedWeights.get(date);
      if (weight == null) {
        weight = new Double(_weight.calculateWeight(date, event));
        _cachedWeights.put(date, weight);
      }
      return weight.doubleValue();
    }
  }

  /*
   * Combines several weights, each with a relative weight, into one.
   */
  abstract public static class AggregateWeight extends Weight {
    /**
     * Holds the component weights and their relative weights, copied into new arrays so later
     * changes to the caller's arrays don't affect them.
     */
    final protected Weight[] _weights;
    final protected double[] _relativeWeight;
    public AggregateWeight(Weight[] weights, double[] relativeWeights) {
      _weights = new Weight[weights.length];
      _relativeWeight = new double[weights.length];
      for (int i = 0; i < weights.length; i++) {
        _weights[i] = weights[i];
        // A null relativeWeights gives every component 1.0; otherwise the array must be at least
        // as long as weights.
        _relativeWeight[i] = relativeWeights == null ? 1.0 : relativeWeights[i];
        // Both flags start true in Weight, so OR-ing in the components leaves an aggregate
        // sensitive to both date and event.
        _isDateSensitive = _isDateSensitive || _weights[i]._isDateSensitive;
        _isEventSensitive = _isEventSensitive || _weights[i]._isEventSensitive;
      }
    }
    public AggregateWeight(Weight[] weights) { this(weights, null); }
    
    /**
     * The shorthand constructors give every component a relative weight of 1.
     */
    public AggregateWeight(Weight tw0) { this(tw0, 1); }
    public AggregateWeight(Weight tw0, Weight tw1) { this(tw0, 1, tw1, 1); }
    public AggregateWeight(Weight tw0, Weight tw1, Weight tw2) { this(tw0, 1, tw1, 1, tw2, 1); }

    public AggregateWeight(Weight tw0, double w0) {
      this(new Weight[] { tw0 }, new double[] { w0 });
    }
    public AggregateWeight(Weight tw0, double w0, Weight tw1, double w1) {
      this(new Weight[] { tw0, tw1 }, new double[] { w0, w1 });
    }
    public AggregateWeight(Weight tw0, double w0, Weight tw1, double w1, Weight tw2, double w2) {
      this(new Weight[] { tw0, tw1, tw2 }, new double[] { w0, w1, w2 });
    }
  }
  
  static public class MultiplicativeWeight extends AggregateWeight {
    public MultiplicativeWeight(Weight[] weights) { super(weights); }
    public MultiplicativeWeight(Weight tw0, Weight tw1) { super(tw0, tw1); }
    public MultiplicativeWeight(Weight tw0, Weight tw1, Weight tw2) { super(tw0, tw1, tw2); }
    /**
     * Multiplies every component's cached weight and ignores the relative weights; no components
     * give 1.0.
     */
    public double calculateWeight(Date date, TrackedEvent event) {
      double aggregateWeight = 1.0;
      for (int i = 0; i < _weights.length; i++) {
        Weight weight = _weights[i];
        aggregateWeight *= weight.getWeight(date, event);
      }
      return aggregateWeight;
    }
  }
  
  static public class AdditiveWeight extends AggregateWeight {
    public AdditiveWeight(Weight[] weights, double[] relativeWeights) { super(weights, relativeWeights); }
    public AdditiveWeight(Weight[] weights) { super(weights); }
    public AdditiveWeight(Weight tw0) { this(tw0, 1); }
    public AdditiveWeight(Weight tw0, Weight tw1) { this(tw0, 1, tw1, 1); }
    public AdditiveWeight(Weight tw0, Weight tw1, Weight tw2) { this(tw0, 1, tw1, 1, tw2, 1); }
    public AdditiveWeight(Weight tw0, double w0) { super(tw0, w0); }
    public AdditiveWeight(Weight tw0, double w0, Weight tw1, double w1) { super(tw0, w0, tw1, w1); }
    public AdditiveWeight(Weight tw0, double w0, Weight tw1, double w1, Weight tw2, double w2) { super(tw0, w0, tw1, w1, tw2, w2); }
    /**
     * Returns the average weighted by the relative weights: 0.5 at 0.6 and 1.0 at 0.4 give (0.3 +
     * 0.4) / 1.0 = 0.7. A normalizer of zero returns the unnormalized sum, which is 0 with no
     * components.
     */
    public double calculateWeight(Date date, TrackedEvent event) {
      double weightNormalizer = 0;
      double aggregateWeight = 0;
      for (int i = 0; i < _weights.length; i++) {
        Weight weight = _weights[i];
        double relativeWeight = _relativeWeight[i];
        aggregateWeight += relativeWeight * weight.getWeight(date, event);
        weightNormalizer += relativeWeight;
      }
      if (weightNormalizer > 0)
        aggregateWeight = aggregateWeight / weightNormalizer;
      return aggregateWeight;
    }
  }
  
  static public class WeightedScaleByCalendarField extends Weight {
    private final int _field;
    private final double[] _weights;
    private final int _indexOffset;
    public WeightedScaleByCalendarField(int field, int indexOffset, double[] weights) {
      _field = field;
      _weights = weights;
      _isEventSensitive = false;
      _indexOffset = indexOffset;
    }
    public WeightedScaleByCalendarField(int field, double[] weights) {
      _field = field;
      _weights = weights;
      _isEventSensitive = false;
      _indexOffset = 0;
    }
    /**
     * Reads the field from a default-locale, default-time-zone Calendar and clamps the offset
     * index into the table. Out-of-range indexes use the first or last entry.
     */
    public double calculateWeight(Date date, TrackedEvent event) {
      Calendar cal = GregorianCalendar.getInstance();
      cal.setTime(date);
      int index = cal.get(_field) - _indexOffset;
      index = Math.max(0, index);
      index = Math.min(index, _weights.length - 1);
      return _weights[index];
    }
  }
  
  /**
   * Returns the configured weight only when the event's value for the dimension equals the given
   * value, and 1 otherwise, including when the dimension is absent. Multiplied together, READ,
   * LDAP and SUCCESS give 0.60 * 0.54 * 0.99 = 0.32076.
   */
  static public class DimensionValueWeight extends Weight {
    private final String _dimension;
    private final String _value;
    private final double _weight;
    public DimensionValueWeight(String dimension, String value, double weight) {
      _dimension = dimension;
      _value = value;
      _weight = weight;
      _isDateSensitive = false;
    }
    public double calculateWeight(Date date, TrackedEvent event) {
      if (_value.equals(event.getDimensionValues().get(_dimension)))
        return _weight;
      return 1;
    }
  }
  
  /**
   * Always 1.0, used where a params object has no count or value weighting.
   */
  static public Weight NULL_WEIGHT = new Weight() {
    public double calculateWeight(Date date, TrackedEvent event) { return 1.0; }
  };
  
  /**
   * Offset by 2000: year 2005 indexes 5 and gives 1.0, years before 2000 give 0.5 and years after
   * 2020 give 13.2.
   */
  static public WeightedScaleByCalendarField YEAR_FACTOR = new WeightedScaleByCalendarField(Calendar.YEAR, 2000,
      new double[] { 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 1.2, 1.5, 1.8, 2.2, 2.7, 3.3, 4.0, 4.8, 5.7, 6.7, 7.8, 9.0, 10.3, 11.7, 13.2 });

  /**
   * Calendar.MONTH counts from 0, so January gives 0.85 and December gives 1.00.
   */
  static public WeightedScaleByCalendarField MONTH_FACTOR = new WeightedScaleByCalendarField(Calendar.MONTH,
      new double[] { 0.85, 0.88, 0.90, 0.88, 0.90, 0.92, 0.91, 0.93, 0.94, 0.93, 0.95, 1.00 });
  
  /**
   * WEEK_OF_MONTH can be 0 for days before the month's first full week, and those days get weight
   * 0.
   */
  static public WeightedScaleByCalendarField WEEK_OF_MONTH_FACTOR = new WeightedScaleByCalendarField(Calendar.WEEK_OF_MONTH,
      new double[] { 0, 0.90, 0.92, 0.93, 0.95, 1.00, 1.00 });
  
  /**
   * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the leading 0 is never read; Sunday gives
   * 0.4 and Saturday 0.5.
   */
  static public WeightedScaleByCalendarField CUSTOMER_DAY_OF_WEEK_FACTOR = new WeightedScaleByCalendarField(Calendar.DAY_OF_WEEK,
      new double[] { 0, 0.4, 0.8, 0.8, 0.9, 1.0, 0.8, 0.5 });
  
  /**
   * DAY_OF_MONTH runs from 1 to 31, so entries 0 and 32 are never read; day 1 gives 0.1 and day 31
   * gives 1.0.
   */
  static public WeightedScaleByCalendarField CUSTOMER_DAY_OF_MONTH_FACTOR = new WeightedScaleByCalendarField(Calendar.DAY_OF_MONTH,
      new double[] { 0.0, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1,
                     0.1, 0.1, 0.1, 0.1, 0.7, 0.8, 0.9, 0.9, 0.7, 0.5, 0.3, 0.2, 0.2,
                     0.5, 0.6, 0.7, 0.8, 0.9, 1.0 , 0.0 });
  
  /**
   * Indexed directly by HOUR_OF_DAY 0 to 23; hour 18 gives 0.90.
   */
  static public WeightedScaleByCalendarField CUSTOMER_HOUR_OF_DAY_FACTOR = new WeightedScaleByCalendarField(Calendar.HOUR_OF_DAY,
      new double[] { 0.25, 0.15, 0.10, 0.05, 0.01, 0.05, 0.12, 0.15, 0.20, 0.25, 0.30, 0.35, 0.40, 0.40, 0.40, 0.30, 0.40, 0.60, 0.90, 0.90, 0.80, 0.65, 0.45, 0.10 });
  
  /**
   * Sunday gives 0.01, Tuesday and Wednesday 1.0 and Saturday 0.02; index 0 is never read.
   */
  static public WeightedScaleByCalendarField EMPLOYEE_DAY_OF_WEEK_FACTOR = new WeightedScaleByCalendarField(Calendar.DAY_OF_WEEK,
      new double[] { 0, 0.01, 0.9, 1.0, 1.0, 0.95, 0.8, 0.02 });
  
  /**
   * Hour 16 gives 1.0 and hours 2 and 3 give 0.005.
   */
  static public WeightedScaleByCalendarField EMPLOYEE_HOUR_OF_DAY_FACTOR = new WeightedScaleByCalendarField(Calendar.HOUR_OF_DAY,
      new double[] { 0.02, 0.01, 0.01/2, 0.01/2, 0.02, 0.03, 0.05, 0.08, 0.30, 0.55, 0.65, 0.90, 0.85, 0.88, 0.92, 0.95, 1.0, 0.8, 0.4, 0.2, 0.08, 0.04, 0.03, 0.03 });
  
  /**
   * Nonzero only at hours 2 and 3, so anything weighted by it is zero during every other hour.
   */
  static public WeightedScaleByCalendarField NIGHTLY_RECON_FACTOR = new WeightedScaleByCalendarField(Calendar.HOUR_OF_DAY,
      new double[] { 0.0, 0.0, 1.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 });
  
  /**
   * Cached per date. Hour, weekday, day, year, month and week entries of 0.90, 0.8, 1.0, 1.0, 1.00
   * and 1.00 multiply to 0.72.
   */
  static public Weight CUSTOMER_FACTOR = new EventInsensitiveWeight(new MultiplicativeWeight(
      new Weight[] { CUSTOMER_HOUR_OF_DAY_FACTOR,
                     CUSTOMER_DAY_OF_WEEK_FACTOR,
                     CUSTOMER_DAY_OF_MONTH_FACTOR,
                     YEAR_FACTOR,
                     MONTH_FACTOR,
                     WEEK_OF_MONTH_FACTOR, } ));

  /**
   * Has the same shape as CUSTOMER_FACTOR but leaves out the day-of-month factor.
   */
  static public Weight NEW_REGISTRATION_FACTOR = new EventInsensitiveWeight(new MultiplicativeWeight(
      new Weight[] { CUSTOMER_HOUR_OF_DAY_FACTOR,
                     CUSTOMER_DAY_OF_WEEK_FACTOR,
                     YEAR_FACTOR,
                     MONTH_FACTOR,
                     WEEK_OF_MONTH_FACTOR } ));
  
  /**
   * All of these composite weights must stay below the tables they use, because static fields
   * initialize in textual order and a reference to a later field would still be null.
   */
  static public Weight EMPLOYEE_FACTOR = new EventInsensitiveWeight(new MultiplicativeWeight(
      new Weight[] { EMPLOYEE_DAY_OF_WEEK_FACTOR,
                     EMPLOYEE_HOUR_OF_DAY_FACTOR,
                     YEAR_FACTOR,
                     MONTH_FACTOR,
                     WEEK_OF_MONTH_FACTOR, } ));
  
  /**
   * Cached per event, because dimension values do not change with the date.
   */
  static public Weight RESOURCE_OP_DIMENSION_WEIGHTS = new DateInsensitiveWeight(new MultiplicativeWeight(new Weight[] {
      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_OPERATION_TYPE", "TE_SAMPLE_DEPLOYMENT_DIMVAL_OPERATION_TYPE_CREATE", 0.03),
      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_OPERATION_TYPE", "TE_SAMPLE_DEPLOYMENT_DIMVAL_OPERATION_TYPE_READ", 0.60),
      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_OPERATION_TYPE", "TE_SAMPLE_DEPLOYMENT_DIMVAL_OPERATION_TYPE_UPDATE", 0.20),
      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_OPERATION_TYPE", "TE_SAMPLE_DEPLOYMENT_DIMVAL_OPERATION_TYPE_DELETE", 0.02),

      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_RESOURCE", "TE_SAMPLE_DEPLOYMENT_DIMVAL_RESOURCE_LDAP", 0.54),
      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_RESOURCE", "TE_SAMPLE_DEPLOYMENT_DIMVAL_RESOURCE_ORACLE", 0.33),
      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_RESOURCE", "TE_SAMPLE_DEPLOYMENT_DIMVAL_RESOURCE_SAP", 0.13),

      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_RESULT", "TE_SAMPLE_DEPLOYMENT_DIMVAL_RESULT_SUCCESS", 0.99),
      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_RESULT", "TE_SAMPLE_DEPLOYMENT_DIMVAL_RESULT_FAILURE", 0.01),
  }));

  static public Weight SELF_SERVICE_DIMENSION_WEIGHTS = new DateInsensitiveWeight(new MultiplicativeWeight(new Weight[] {
      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_SELF_SERVICE_TYPE", "TE_SAMPLE_DEPLOYMENT_DIMVAL_SELF_SERVICE_TYPE_PLAN_CHANGE", 0.55),
      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_SELF_SERVICE_TYPE", "TE_SAMPLE_DEPLOYMENT_DIMVAL_SELF_SERVICE_TYPE_PASSWORD_RESET", 0.27),
      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_SELF_SERVICE_TYPE", "TE_SAMPLE_DEPLOYMENT_DIMVAL_SELF_SERVICE_TYPE_CHANGE_ADDRESS", 0.18),
  }));
  
  /**
   * Scales the drawn value by operation type: UPDATE gives 0.25 of the CREATE value and DELETE
   * 0.40; READ and other values keep 1.
   */
  static public Weight PROVISIONING_OP_DURATION_DIMENSION_WEIGHTS = new DateInsensitiveWeight(new MultiplicativeWeight(new Weight[] {
      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_OPERATION_TYPE", "TE_SAMPLE_DEPLOYMENT_DIMVAL_OPERATION_TYPE_CREATE", 1.0),
      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_OPERATION_TYPE", "TE_SAMPLE_DEPLOYMENT_DIMVAL_OPERATION_TYPE_UPDATE", 0.25),
      new DimensionValueWeight("TE_SAMPLE_DEPLOYMENT_DIM_OPERATION_TYPE", "TE_SAMPLE_DEPLOYMENT_DIMVAL_OPERATION_TYPE_DELETE", 0.40),
  }));
  
  /**
   * Dimension weight times a 60/40 weighted average of the customer and employee factors.
   */
  static public Weight RESOURCE_OPERATIONS_FACTOR = new MultiplicativeWeight(
      RESOURCE_OP_DIMENSION_WEIGHTS,
      new AdditiveWeight(CUSTOMER_FACTOR, 0.6,
          EMPLOYEE_FACTOR, 0.4));
  
  static public Weight SELF_SERVICE_FACTOR = new MultiplicativeWeight(
      SELF_SERVICE_DIMENSION_WEIGHTS,
      CUSTOMER_FACTOR);

  /**
   * The DATA_GEN fields must stay below NULL_WEIGHT because newCountParams and newValueParams read
   * it during static initialization. Example: a weight of 0.32 and a draw of 10 per second over an
   * hour give 11520 events.
   */
  public static DataGenerationParams DATA_GEN_RESOURCE_OPERATIONS = DataGenerationParams.newCountParams(
      RESOURCE_OPERATIONS_FACTOR,
      // min and max per sec
      5, 20,
      // with very large max weighted count diff
      1E10);
  
  /**
   * Values 50 to 200 scaled by the employee factor, moving at most 0.2 per second of interval from
   * the previous value, with two samples per interval.
   */
  public static DataGenerationParams DATA_GEN_CONCURRENT_ADMINS = DataGenerationParams.newValueParams(
      EMPLOYEE_FACTOR,
      // min and max
      50, 200,
      // round
      true,
      // max weighted diff
      0.2,
      // number of samples per interval
      2);
  
  /**
   * Values 2000 to 20000 scaled by the self-service factor, moving at most 2.0 per second of
   * interval.
   */
  public static DataGenerationParams DATA_GEN_CONCURRENT_USERS = DataGenerationParams.newValueParams(
      SELF_SERVICE_FACTOR,
      // min and max
      2000, 20000,
      // round
      true,
      // max weighted diff
      2.0,
      // number of samples per interval
      2);
  
  public static DataGenerationParams DATA_GEN_SELF_SERVICE_OPS = DataGenerationParams.newCountParams(
      SELF_SERVICE_FACTOR,
      // min and max per sec
      0, 2,
      // with very large max weighted count diff
      1E10);
  
  public static DataGenerationParams DATA_GEN_REGISTRATION_REQUESTS = DataGenerationParams.newCountParams(
      CUSTOMER_FACTOR,
      // min and max per sec
      0, 0.5,
      // with very large max weighted count diff
      1E10);
  
  /**
   * Counts follow the resource-operations weighting. Values from 10 to 1000 * 60 * 20 = 1,200,000
   * fall into buckets chosen with probabilities 0.8, 0.12, 0.04, 0.02 and 0.02, across 10 samples
   * per interval. Bucket 4 needs the event to define at least four inner boundaries.
   */
  public static DataGenerationParams DATA_GEN_PROVISIONING_OP_DURATION = DataGenerationParams.newHistoParams(
      // count
      RESOURCE_OPERATIONS_FACTOR,
      // min and max per sec
      2, 20,
      // very large max weighted count diff
      1E10,      
      // value
      PROVISIONING_OP_DURATION_DIMENSION_WEIGHTS,
      // min and max
      10, 1000 * 60 * 20,
      // round off
      true,
      // cumulative density function for value bucket
      new double[] { 0.8, 0.92, 0.96, 0.98, 1.00 },
      // max weighted value diff
      1E10,
      // samples per interval
      10);
  
  
  /**
   * Lists six pairs of event unique name and params; generateDataForInterval looks them up by
   * name. These pairs must stay declared after the DATA_GEN fields they reference.
   */
  static public Map EVENT_TO_DATA_GEN_PARAMS = ListUtil.map(
      "TE_SAMPLE_DEPLOYMENT_EVENT_RESOURCE_OPERATIONS", DATA_GEN_RESOURCE_OPERATIONS,
      "TE_SAMPLE_DEPLOYMENT_EVENT_CONCURRENT_ADMINS", DATA_GEN_CONCURRENT_ADMINS,
      "TE_SAMPLE_DEPLOYMENT_EVENT_CONCURRENT_USERS", DATA_GEN_CONCURRENT_USERS,
      "TE_SAMPLE_DEPLOYMENT_EVENT_SELF_SERVICE_OPS", DATA_GEN_SELF_SERVICE_OPS,
      "TE_SAMPLE_DEPLOYMENT_EVENT_REGISTRATION_REQUESTS", DATA_GEN_REGISTRATION_REQUESTS,
      "TE_SAMPLE_DEPLOYMENT_EVENT_PROVISIONING_OP_DURATION", DATA_GEN_PROVISIONING_OP_DURATION);

}
