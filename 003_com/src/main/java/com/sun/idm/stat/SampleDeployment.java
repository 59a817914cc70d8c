package com.sun.idm.stat;

import com.garrefen.util.AssertUtil;
import com.garrefen.util.ListUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * This class is responsible for populating a registry with to prepare for a particular deployment.
 */
public class SampleDeployment {

  /** Version control id */
  public static final String code_id = "$Id: SampleDeployment.java,v 1.10 2008/11/05 21:58:28 devuser Exp $";

  public static final String CLASS = "com.sun.idm.stat.SampleDeployment";

  /** Anchor date for all time scales. */
  public static final Date DEFAULT_BASE_DATE;

  /** This is an identifier which is specific to this class for fetching a specific instance of the registry. */
  public static final String SAMPLE_REGISTRY = "SAMPLE";

  //
  // Time Scale Definitions
  //
  public static final String TIME_SCALE_10_SECONDS = "TRACKED_EVENT_TIME_SCALE_10_SECONDS";
  public static final String TIME_SCALE_MINUTE = "TRACKED_EVENT_TIME_SCALE_MINUTE";
  public static final String TIME_SCALE_HOUR = "TRACKED_EVENT_TIME_SCALE_HOUR";
  public static final String TIME_SCALE_DAY = "TRACKED_EVENT_TIME_SCALE_DAY";
  public static final String TIME_SCALE_WEEK = "TRACKED_EVENT_TIME_SCALE_WEEK";
  public static final String TIME_SCALE_MONTH = "TRACKED_EVENT_TIME_SCALE_MONTH";

  //
  // Tracked Event Types
  //

  public static final String EVENT_RESOURCE_OPERATIONS = "TE_SAMPLE_DEPLOYMENT_EVENT_RESOURCE_OPERATIONS";

  public static final String UNIT_RESOURCE_OPERATIONS = "TE_SAMPLE_DEPLOYMENT_UNIT_RESOURCE_OPERATIONS";


  //
  // Tracked Event Dimensions
  //

  public static final String DIM_OPERATION_TYPE = "TE_SAMPLE_DEPLOYMENT_DIM_OPERATION_TYPE";

  public static final String DIM_RESOURCE = "TE_SAMPLE_DEPLOYMENT_DIM_RESOURCE";

  public static final String DIM_RESULT = "TE_SAMPLE_DEPLOYMENT_DIM_RESULT";

  public static final String DIMVAL_OPERATION_TYPE_CREATE = "TE_SAMPLE_DEPLOYMENT_DIMVAL_OPERATION_TYPE_CREATE";

  public static final String DIMVAL_OPERATION_TYPE_READ = "TE_SAMPLE_DEPLOYMENT_DIMVAL_OPERATION_TYPE_READ";

  public static final String DIMVAL_OPERATION_TYPE_UPDATE = "TE_SAMPLE_DEPLOYMENT_DIMVAL_OPERATION_TYPE_UPDATE";

  public static final String DIMVAL_OPERATION_TYPE_DELETE = "TE_SAMPLE_DEPLOYMENT_DIMVAL_OPERATION_TYPE_DELETE";

  public static final String DIMVAL_RESOURCE_LDAP = "TE_SAMPLE_DEPLOYMENT_DIMVAL_RESOURCE_LDAP";

  public static final String DIMVAL_RESOURCE_ORACLE = "TE_SAMPLE_DEPLOYMENT_DIMVAL_RESOURCE_ORACLE";

  public static final String DIMVAL_RESOURCE_SAP = "TE_SAMPLE_DEPLOYMENT_DIMVAL_RESOURCE_SAP";

  public static final String DIMVAL_RESULT_SUCCESS = "TE_SAMPLE_DEPLOYMENT_DIMVAL_RESULT_SUCCESS";

  public static final String DIMVAL_RESULT_FAILURE = "TE_SAMPLE_DEPLOYMENT_DIMVAL_RESULT_FAILURE";

  //
  // Tracked Event Types
  //

  public static final String EVENT_RESOURCE_OP_DURATION = "TE_SAMPLE_DEPLOYMENT_EVENT_RESOURCE_OP_DURATION";

  public static final String UNIT_MILLI_SECONDS = "TE_SAMPLE_DEPLOYMENT_UNIT_MILLI_SECONDS";


  //
  // Tracked Event Types
  //

  public static final String EVENT_PROVISIONING_OP_DURATION = "TE_SAMPLE_DEPLOYMENT_EVENT_PROVISIONING_OP_DURATION";

  public static final String UNIT_PROVISIONING_OPERATIONS = "TE_SAMPLE_DEPLOYMENT_UNIT_PROVISIONING_OPERATIONS";

  //
  // Tracked Event Types
  //

  public static final String EVENT_CONCURRENT_ADMINS = "TE_SAMPLE_DEPLOYMENT_EVENT_CONCURRENT_ADMINS";

  public static final String UNIT_CONCURRENT_ADMINS = "TE_SAMPLE_DEPLOYMENT_UNIT_CONCURRENT_ADMINS";

  //
  // Tracked Event Types
  //

  public static final String EVENT_CONCURRENT_USERS = "TE_SAMPLE_DEPLOYMENT_EVENT_CONCURRENT_USERS";

  public static final String UNIT_CONCURRENT_USERS = "TE_SAMPLE_DEPLOYMENT_UNIT_CONCURRENT_USERS";

  //
  // Tracked Event Types
  //

  public static final String EVENT_SELF_SERVICE_OPS = "TE_SAMPLE_DEPLOYMENT_EVENT_SELF_SERVICE_OPS";

  public static final String UNIT_SELF_SERVICE_OPS = "TE_SAMPLE_DEPLOYMENT_UNIT_SELF_SERVICE_OPS";

  public static final String DIM_SELF_SERVICE_TYPE = "TE_SAMPLE_DEPLOYMENT_DIM_SELF_SERVICE_TYPE";

  public static final String DIMVAL_SELF_SERVICE_TYPE_PLAN_CHANGE = "TE_SAMPLE_DEPLOYMENT_DIMVAL_SELF_SERVICE_TYPE_PLAN_CHANGE";

  public static final String DIMVAL_SELF_SERVICE_TYPE_PASSWORD_RESET = "TE_SAMPLE_DEPLOYMENT_DIMVAL_SELF_SERVICE_TYPE_PASSWORD_RESET";

  public static final String DIMVAL_SELF_SERVICE_TYPE_CHANGE_ADDRESS = "TE_SAMPLE_DEPLOYMENT_DIMVAL_SELF_SERVICE_TYPE_CHANGE_ADDRESS";


  //
  // Tracked Event Types
  //

  public static final String EVENT_REGISTRATION_REQUESTS = "TE_SAMPLE_DEPLOYMENT_EVENT_REGISTRATION_REQUESTS";

  public static final String UNIT_REGISTRATION_REQUESTS = "TE_SAMPLE_DEPLOYMENT_UNIT_REGISTRATION_REQUESTS";


  //
  // Sample Registry holding populated data
  //
  private final Registry _registry;

  // remember which registries we have already populated so that we avoid multiple population.
  private static Set _populatedRegistries;

  //static initializers
  static {
    // parse the date...
    Date temp = null;
    try {
      // No time zone is set on the formatter, so the base date is midnight in the JVM's default
      // zone, not in the zone the time scales use.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      temp = formatter.parse("1995/01/01 00:00:00");
    } catch (ParseException e) {
      // The literal always matches the pattern. This branch turns the checked exception into a
      // runtime one so the class cannot load with no base date.
      AssertUtil.throwRTE(e.toString());
    }
    // The final static field is assigned once, through temp, because it cannot be assigned inside
    // the try block.
    DEFAULT_BASE_DATE = temp;

    // initialize the set which stores references to the already populated registries
    _populatedRegistries = new HashSet();
  }

  /**
   * Creates a new instance of SampleDeployment
   */
  private SampleDeployment(String registryName) {
    _registry = Registry.getRegistry(registryName);
    // All the work is done while constructing. The instance is not kept, and the registry holds
    // everything it registers.
    populateRegistry();
  }

  /**
   * populate the registry event types
   */
  private void populateRegistry() {
    registerTimeScales();
    registerTrackedEventDescriptions();
  }

   /**
   * Populate the specified registry with sample tracked event descriptions and time scales.
   * You only need to call this once for each registry that you wish to populate in this VM. SampleDeployment
   * instance does not need to live on in memory after this method is called, its job is complete.
   */
  public static synchronized void populateRegistry(String registryName) {
    // Population runs at most once per registry name in this VM, and the method lock makes
    // check-then-add atomic. The name is added only after the constructor returns, so if
    // population throws, a later call tries again.
    if (!_populatedRegistries.contains(registryName)) {
      new SampleDeployment(registryName);
      _populatedRegistries.add(registryName);
    }
  }


  /**
   * Register this applications time scales.
   */
  private void registerTimeScales() {
    // Every scale uses this fixed zone, whatever the server's own zone is.
    TimeZone timeZone = TimeZone.getTimeZone("America/Chicago");

    TimeScale tenSecScale =
    new TimeScale(TIME_SCALE_10_SECONDS, DEFAULT_BASE_DATE, timeZone, "HH:mm:ss", 13, 10, 11, 1);
    _registry.registerTimeScale(tenSecScale);

    TimeScale oneMinScale =
    new TimeScale(TIME_SCALE_MINUTE, DEFAULT_BASE_DATE, timeZone, "MM/dd\\nHH:mm", 12, 1, 6, 1);
    _registry.registerTimeScale(oneMinScale);

    TimeScale oneHourScale =
    new TimeScale(TIME_SCALE_HOUR, DEFAULT_BASE_DATE, timeZone, "MM/dd\\nHH:mm", 10, 1, 2, 1);
    _registry.registerTimeScale(oneHourScale);

    TimeScale oneDayScale =
    new TimeScale(TIME_SCALE_DAY, DEFAULT_BASE_DATE, timeZone, "MM/dd/yyyy", 6, 1, 1, 10);
    _registry.registerTimeScale(oneDayScale);

    TimeScale oneWeekScale =
    new TimeScale(TIME_SCALE_WEEK, DEFAULT_BASE_DATE, timeZone, "MM/dd/yyyy", 3, 1, 1, 10);
    _registry.registerTimeScale(oneWeekScale);

    TimeScale oneMonthScale =
    new TimeScale(TIME_SCALE_MONTH, DEFAULT_BASE_DATE, timeZone, "MM/yyyy", 2, 1, 1, 10);
    _registry.registerTimeScale(oneMonthScale);
  }

  /**
   * Description of Tracked Events for this application.
   * Place sample tracked event descriptions here.  The following calls are samples of a COUNT, VALUE, and HISTOGRAM
   * tracked event type.
   */
  public void registerTrackedEventDescriptions() {
    // Sample count tracked event
    _registry.newCountTrackedEvent(
      EVENT_RESOURCE_OPERATIONS,
      EVENT_RESOURCE_OPERATIONS,
      UNIT_RESOURCE_OPERATIONS,
      ListUtil.list(new String[]{DIM_OPERATION_TYPE, DIM_RESOURCE, DIM_RESULT}),
      ListUtil.map(DIM_OPERATION_TYPE, ListUtil.list(new String[]{DIMVAL_OPERATION_TYPE_CREATE, DIMVAL_OPERATION_TYPE_READ,
        DIMVAL_OPERATION_TYPE_UPDATE, DIMVAL_OPERATION_TYPE_DELETE}),
        DIM_RESOURCE, ListUtil.list(new String[]{DIMVAL_RESOURCE_LDAP, DIMVAL_RESOURCE_ORACLE, DIMVAL_RESOURCE_SAP}),
        DIM_RESULT, ListUtil.list(new String[]{DIMVAL_RESULT_SUCCESS, DIMVAL_RESULT_FAILURE}))
      );

    // Sample histogram tracked event
    _registry.newHistogramTrackedEvent(
      EVENT_PROVISIONING_OP_DURATION,
      EVENT_PROVISIONING_OP_DURATION,
      UNIT_PROVISIONING_OPERATIONS,
      UNIT_MILLI_SECONDS,
      new double[]{1000.0, 10000.0, 60000.0, 600000.0},
      ListUtil.list(new String[]{"TRACKED_EVENT_BUCKET_SUB_SECOND", "TRACKED_EVENT_BUCKET_SUB_10_SECOND", "TRACKED_EVENT_BUCKET_SUB_MINUTE",
        "TRACKED_EVENT_BUCKET_SUB_10_MINUTE", "TRACKED_EVENT_BUCKET_10_MINUTE_PLUS"}),
      ListUtil.list(new String[]{DIM_OPERATION_TYPE}),
      ListUtil.map(DIM_OPERATION_TYPE, ListUtil.list(new String[]{DIMVAL_OPERATION_TYPE_CREATE, DIMVAL_OPERATION_TYPE_UPDATE,
        DIMVAL_OPERATION_TYPE_DELETE}))
      );

    // Sample value tracked event
    _registry.newValueTrackedEvent(
      EVENT_CONCURRENT_ADMINS,
      EVENT_CONCURRENT_ADMINS,
      UNIT_CONCURRENT_ADMINS
      );

    // Sample value tracked event
    _registry.newValueTrackedEvent(
      EVENT_CONCURRENT_USERS,
      EVENT_CONCURRENT_USERS,
      UNIT_CONCURRENT_USERS
      );

    // Sample count tracked event
    _registry.newCountTrackedEvent(
      EVENT_SELF_SERVICE_OPS,
      EVENT_SELF_SERVICE_OPS,
      UNIT_SELF_SERVICE_OPS,
      ListUtil.list(new String[]{DIM_SELF_SERVICE_TYPE}),
      ListUtil.map(DIM_SELF_SERVICE_TYPE, ListUtil.list(new String[]{DIMVAL_SELF_SERVICE_TYPE_PLAN_CHANGE,
        DIMVAL_SELF_SERVICE_TYPE_PASSWORD_RESET, DIMVAL_SELF_SERVICE_TYPE_CHANGE_ADDRESS}))
      );

    // Sample count tracked event
    _registry.newCountTrackedEvent(
      EVENT_REGISTRATION_REQUESTS,
      EVENT_REGISTRATION_REQUESTS,
      UNIT_REGISTRATION_REQUESTS
      );
  }
}
