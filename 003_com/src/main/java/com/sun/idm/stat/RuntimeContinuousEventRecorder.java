package com.sun.idm.stat;

/**
 * An example of how to provide continuous time dependent values.  This class
 * adds records information about the JVM and VM's runtime information.   These
 * values are generally independent of the actions being performed by the
 * application are are therefore termed "continuous" because rather than
 * counting/tracking events that the application processes, this class periodically
 * samples time-dependent characteristics of the VM and records the result.
 */
public class RuntimeContinuousEventRecorder extends ServerTypeSensitiveContinuousRecorder {

  /** Version control id */
  public static final String code_id = "$Id: RuntimeContinuousEventRecorder.java,v 1.7 2008/11/05 21:58:28 devuser Exp $";
  public static final String CLASS = "com.sun.idm.stat.RuntimeContinuousEventRecorder";

  private static final double BYTES_PER_MB = 1024.0 * 1024.0;



  /**
   * Registers the four value events under the same dimension names that recordValues later
   * supplies. The event names here must match the keys used in recordMemoryValues and
   * recordThreadValues.
   */
  public RuntimeContinuousEventRecorder(Registry registry, String serverType) {
    super(serverType);

    registry.newValueTrackedEvent("TRACKED_EVENT_NAME_FREE_MEMORY", "TRACKED_EVENT_DESCRIPTION_FREE_MEMORY", "TRACKED_EVENT_VALUE_UNIT_MEGA_BYTES", getDimensionNames(), null);
    registry.newValueTrackedEvent("TRACKED_EVENT_NAME_TOTAL_MEMORY", "TRACKED_EVENT_DESCRIPTION_TOTAL_MEMORY", "TRACKED_EVENT_VALUE_UNIT_MEGA_BYTES", getDimensionNames(), null);
    registry.newValueTrackedEvent("TRACKED_EVENT_NAME_USED_MEMORY", "TRACKED_EVENT_DESCRIPTION_USED_MEMORY", "TRACKED_EVENT_VALUE_UNIT_MEGA_BYTES", getDimensionNames(), null);
    registry.newValueTrackedEvent("TRACKED_EVENT_NAME_ACTIVE_THREAD_COUNT", "TRACKED_EVENT_DESCRIPTION_ACTIVE_THREAD_COUNT", "TRACKED_EVENT_VALUE_ACTIVE_THREADS", getDimensionNames(), null);
  }


  public void recordValues(EventTracker tracker) {
    recordMemoryValues(tracker);
    recordThreadValues(tracker);
  }


  private void recordMemoryValues(EventTracker tracker) {
    Runtime runtime = Runtime.getRuntime();
    // Dividing by 1024 * 1024 turns bytes into fractional megabytes. For example, 536870912 bytes
    // becomes 512.0.
    double freeMemoryMB = runtime.freeMemory() / BYTES_PER_MB;
    double totalMemoryMB = runtime.totalMemory() / BYTES_PER_MB;
    // Both figures are read again here, so used memory is a separate reading. With 512 MB total
    // and 128 MB free it gives 384.0, but it may not equal the difference of the two values
    // recorded just above.
    double usedMemoryMB = (runtime.totalMemory() - runtime.freeMemory()) / BYTES_PER_MB;

    tracker.recordValue("TRACKED_EVENT_NAME_FREE_MEMORY", getDimensionValues(), freeMemoryMB);
    tracker.recordValue("TRACKED_EVENT_NAME_TOTAL_MEMORY", getDimensionValues(), totalMemoryMB);
    tracker.recordValue("TRACKED_EVENT_NAME_USED_MEMORY", getDimensionValues(), usedMemoryMB);
  }


  private void recordThreadValues(EventTracker tracker) {
    ThreadGroup group;
    // walk up to the root thread group
    for (group = Thread.currentThread().getThreadGroup(); group.getParent() != null; group = group.getParent()) {
      ;
    }
    int numThreads = group.activeCount();

    tracker.recordValue("TRACKED_EVENT_NAME_ACTIVE_THREAD_COUNT", getDimensionValues(), numThreads);
  }

}
