/*
 * Generates random audit events for report testing and removes them again. main parses the command
 * line into an options map keyed "type", "action", "timeUnit", "timeLength", "count" and "rprs",
 * then either runs clean or calls createEvents. createEvents gets random timestamps from
 * calculateDates and logs one event per timestamp for a randomly picked resource and policy rule.
 * Every generated event carries the server marker that clean filters on. After creating events,
 * main calls destroy and shuts the server down before exiting.
 */
package com.garrefen.session;

import com.garrefen.object.AuditEvent;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.Type;
import com.garrefen.server.Server;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

public class GenAuditorReports extends GenReportsBase {
    
    public static final String code_id = "$Id: GenAuditorReports.java,v 1.5 2008/11/05 21:56:55 devuser Exp $";

    //
    //  Time Units
    // 
    private static final String UNIT_DAYS      = "days";
    private static final String UNIT_WEEKS     = "weeks";
    private static final String UNIT_MONTHS    = "months";
    /**
     * UNIT_QUARTERS holds "years" and is selected by -years; calculateDates treats it as 365-day
     * years.
     */
    private static final String UNIT_QUARTERS  = "years";
        
    //
    //  Magic ScanId for Auditor Cleanup
    //
    private static final String MAGIC_SCANID  = "#BOGUSSCAN#";

    //
    //  Auditor cleanup uses SERVER="AUTOSERV" as a marker for cleanup.
    //  
    private static final String MAGIC_SERVER = "AUTOSERV";

    /**
     * Filled by main. The casts in calculateDates and createEvents need timeLength and count as
     * Integer and rprs as a List of ResourcePolicy, or they throw ClassCastException.
     */
    private Map _options = null;
     
    //
    //  Count is the total number of records to create
    //
    private static final int    DEFAULT_COUNT    = 100;

    //
    //  Type is the default AuditEvent Type
    //
    private static final String DEFAULT_TYPE     = "ComplianceViolation";

    //
    //  Action is the default AuditEvent Action
    //
    private static final String DEFAULT_ACTION   = "Create";

    /**
     * Credentials go to the superclass constructor, and the options map reference is kept as
     * given.
     */
    public GenAuditorReports ( String user, String pass, Map options)
    throws GarrefenException {
        super(user, pass );
        this._options = options;
    }  


    /**
     * One event is made per date, so an unmatched time unit yields no events. Each event picks a
     * ResourcePolicy uniformly from rprs and a rule uniformly from its array. nextInt throws
     * IllegalArgumentException on an empty list or array, which main prevents by requiring at
     * least one -rpr.
     */
    public void createEvents()
    throws GarrefenException {

        //
        // Calculate all the dates
        //
        List eventDates = this.calculateDates();

        List rprs = (List) this._options.get ( "rprs");

        Random rng = new Random ( new Date().getTime()) ;

        //
        //  Create One Event per Date
        //
        for ( int i = 0; i < eventDates.size(); i++) {
            Date theDate = (Date) eventDates.get(i);

            //
            //  Pick a Resource, Policy, and Rule from the list
            //
            int iResourcePolicy = rng.nextInt( rprs.size() );

            ResourcePolicy resourcePolicy = (ResourcePolicy) rprs.get(iResourcePolicy);

            int iPolicy = rng.nextInt ( resourcePolicy.getPolicyRules().length );

            String resourceName =  resourcePolicy.getResourceName();
            String policyRule   =  resourcePolicy.getPolicyRules()[iPolicy];
            // Example: rpr "NDS:Policy 1:Rule 1" stores the rule string "Policy 1:Rule 1", so
            // policyName is "Policy 1" and ruleName keeps the whole "Policy 1:Rule 1". A rule
            // string without a colon makes indexOf return -1, and substring then throws.
            String policyName   =  policyRule.substring(0, policyRule.indexOf(':') );
            String ruleName     =  policyRule;

            createEvent ( theDate, resourceName, policyName, ruleName );
        }        

    }

    /**
     * Type and action are read from the options on every call. The subject comes from the session,
     * and the timestamp is the date in milliseconds.
     */
    private void createEvent(Date theDate, String resourceName, String policyName, String ruleName ) {

        String action = (String) _options.get("action");
        String type   = (String) _options.get("type");

        AuditEvent event = new AuditEvent(type, action );
        
        event.setObjectName(policyName);
        event.setSubjectInfo(this._session.getSubject());
        event.setResourceName(resourceName);
        event.setTimeStamp(theDate.getTime());

        //
        //  SERVER is a marker for our auditor cleanup
        //
        event.setServer(MAGIC_SERVER);
        
        // Each event is placed in the Top object group only.
        List orgRefs = new ArrayList();
        ObjectRef orgRef = new ObjectRef( ObjectGroup.Top );
        orgRefs.add ( orgRef );
        event.setMemberObjectGroupRefs(orgRefs);
        
        //
        // Add the rule used for the policy
        // Also set SCANID to a special marker value
        // so we can identify these records for cleanup
        //
        Map extendedAttributes = new HashMap();
        extendedAttributes.put ( "SCANID", MAGIC_SCANID );
        extendedAttributes.put ( "RULENAME", ruleName   );        
        event.setAuditableAttributes(extendedAttributes);

        if ( this._debug ) {
            System.out.println ( "--------------  EVENT ---------------");
            System.out.println ( "Timestamp : " + theDate.toString() );
            System.out.println ( "Type      : " + type + "   Action: " + action);
            System.out.println ( "ObjectName: " + policyName );
            System.out.println ( "Rule      : " + ruleName   );
            System.out.println ( "Resource  : " + resourceName );
        }
        
        this._event.logEvent(event);

    }

    /**
     * Each unit turns timeLength into a span in seconds (86400 per day, 7 days per week, 31 days
     * per month, 365 days per year) and draws count offsets uniformly in [0, span) back from now.
     * Example: -days 2 gives a span of 172800, so every date falls between now and 47h59m59s
     * earlier, at whole-second offsets. An unknown or null unit returns an empty list.
     */
    private List calculateDates () {

        List dates = new ArrayList();

        Date now = new Date();
        long nowMillis = now.getTime() ;

        String timeUnit = (String) this._options.get("timeUnit");

        // A missing "timeLength" or "count" would throw NullPointerException on unboxing; main
        // always stores both.
        int timeLength = ((Integer) this._options.get ( "timeLength")).intValue();

        int count = ((Integer) this._options.get ( "count")).intValue();

        if ( UNIT_DAYS.equals(timeUnit) ) {

            // spanSecs is an int and holds 86400 times timeLength only up to 24855 days. Larger
            // values wrap, and nextInt throws IllegalArgumentException for a bound that is not
            // positive.
            int spanSecs = (3600 * 24 ) * timeLength;

            Random rng = new Random ( new Date().getTime()) ;

            for ( int i = 0; i < count; i ++ ) {

                int randomVal = rng.nextInt(spanSecs);
                // Multiplying by 1000L widens to long, so the millisecond offset cannot overflow
                // even for the largest int span.
                Date eventDate = new Date ( nowMillis - (randomVal * 1000L) );
                dates.add ( eventDate );
            }

        } else if ( UNIT_WEEKS.equals(timeUnit) ) {

            // Fits in an int up to 3550 weeks.
            int spanSecs = (3600 * 24) * 7 * timeLength;

            Random rng = new Random ( new Date().getTime()) ;

            for ( int i = 0; i < count; i ++ ) {

                int randomVal = rng.nextInt(spanSecs);
                Date eventDate = new Date ( nowMillis - (randomVal * 1000L) );
                dates.add ( eventDate );
            }
            

        } else if ( UNIT_MONTHS.equals(timeUnit) ) {

            // Fits in an int up to 801 months of 31 days.
            int spanSecs = (3600 * 24) * 31 * timeLength;

            Random rng = new Random ( new Date().getTime()) ;

            for ( int i = 0; i < count; i ++ ) {

                int randomVal = rng.nextInt(spanSecs);
                Date eventDate = new Date ( nowMillis - (randomVal * 1000L) );
                dates.add ( eventDate );
            }
            
        } else if ( UNIT_QUARTERS.equals(timeUnit) ) {

            // Fits in an int up to 68 years; 69 years exceeds Integer.MAX_VALUE.
            int spanSecs = (3600 * 24) * 365 * timeLength;

            Random rng = new Random ( new Date().getTime()) ;

            for ( int i = 0; i < count; i ++ ) {

                int randomVal = rng.nextInt(spanSecs);
                Date eventDate = new Date ( nowMillis - (randomVal * 1000L) );
                dates.add ( eventDate );
            }
            
        } 
        
        return dates;
    }

    //
    // Cleanup here is specific to the AuditLogCleanup task.  
    // The key trick here is to pass in an orgScope which returns
    // our random events, and then set the AutoCleanup SERVER 
    // marker so that the Auditor Cleanup task removes our events.
    //
    public void clean ()
        throws GarrefenException {

        // All task arguments are strings. They ask for rows whose Server attribute equals the
        // marker, scoped to Top, with daysOld "-1". The definition is fetched by id and run in
        // SYNC mode.
        Map taskArgs = new HashMap();
        taskArgs.put ( "extendedRows", "true");
        taskArgs.put ( "queryAttr.Server.enabled", "true" );
        taskArgs.put ( "queryAttr.Server.operator", "equals" );
        taskArgs.put ( "queryAttr.value", MAGIC_SERVER);
        taskArgs.put ( "orgScope", "#ID#Top");
        taskArgs.put ( "daysOld", "-1");

        TaskDefinition def = (TaskDefinition) this._session.getObject(Type.TASK_DEFINITION,
                                                                        "#ID#TaskDefinition:AuditLogCleanup");

        this._session.runTask(def, taskArgs, "GenAuditorReports Cleanup", "Cleanup test-generated Auditor records", TaskDefinition.ExecMode.SYNC);

    }

    /**
     * Main program for GenAuditorReports.
     *
     */
    public static void main( String[] argv) 
    throws Exception {

        boolean createList   = false;
        boolean doClean      = false;

        //
        //  All options are accumulated here.
        //
        int amount              = 0;
        String user             = null;
        String pass             = null;
        String timeUnit         = null;
        List rprs               = new ArrayList();

        int count               = DEFAULT_COUNT;
        String type             = DEFAULT_TYPE;
        String action           = DEFAULT_ACTION;

        //
        //  hasSemanticError used to aggregate errors and force a single usage print.
        //
        boolean hasSemanticError  = false;

        //
        // Read the passed in options
        //
        try {

            int optind;
                
            // Options that take a value advance optind past it. A missing value makes argv[optind]
            // throw ArrayIndexOutOfBoundsException, which is caught below to print usage and exit
            // 1. Later options overwrite earlier ones, so "-days 3 -weeks 2" leaves weeks and 2,
            // while -n sets the amount without a unit.
            for ( optind = 0; optind < argv.length; optind++) {

                if ( argv[optind].equals ( "-n")) {
                    optind++;
                    amount = Integer.parseInt( argv[optind] );

                } else if ( argv[optind].equals ( "-u"))  {
                    optind++;
                    user = argv[optind];

                } else if ( argv[optind].equals ( "-p"))  {
                    optind++;
                    pass = argv[optind];

                } else if ( argv[optind].equals ( "-days") )  {
                    timeUnit = UNIT_DAYS;
                    optind++;
                    amount = Integer.parseInt( argv[optind] );
                    
                } else if ( argv[optind].equals ( "-weeks") )  {
                    timeUnit = UNIT_WEEKS;
                    optind++;
                    amount = Integer.parseInt( argv[optind] );
                        
                } else if ( argv[optind].equals ( "-months") )  {
                    timeUnit = UNIT_MONTHS;
                    optind++;
                    amount = Integer.parseInt( argv[optind] );
                        
                } else if ( argv[optind].equals ( "-years") )  {
                    timeUnit = UNIT_QUARTERS;
                    optind++;
                    amount = Integer.parseInt( argv[optind] );
                        
                } else if ( argv[optind].equals ( "-rpr" )) {
                    optind++;

                    String rpr = argv[optind];

                    //
                    // Parse the RPR into it's three components
                    //
                    String resourceName = null;
                    String policyName   = null;
                    String rule         = null;

                    // StringTokenizer skips empty tokens and ignores any after the third.
                    // "A:P:R:X" keeps rule "R", while "A::R" yields only two tokens and is
                    // reported as illegal.
                    StringTokenizer tokenizer = new StringTokenizer ( rpr, ":" );

                    if ( tokenizer.hasMoreTokens() ) 
                        resourceName = tokenizer.nextToken();

                    if ( tokenizer.hasMoreTokens() )
                        policyName = tokenizer.nextToken();

                    if ( tokenizer.hasMoreTokens() )
                        rule = tokenizer.nextToken();
                    
                    //
                    // If all components defined, add new RPR
                    //
                    if ( resourceName != null && policyName != null && rule != null ){
                        // Each -rpr yields its own ResourcePolicy holding one "policy:rule"
                        // string. A resource given twice therefore appears twice and is twice as
                        // likely to be picked in createEvents.
                        ResourcePolicy newRpr = new ResourcePolicy ( resourceName, new String [] { policyName + ":" + rule } );
                        rprs.add(newRpr);
                        
                    } else {
                        System.out.println("Illegal syntax for rpr: " + rpr );
                        hasSemanticError = true;
                    }

                } else if ( argv[optind].equals ( "-clean") ) {
                    doClean = true;

                } else if ( argv[optind].equals ( "-count") ) {
                    optind++;
                    count = Integer.parseInt( argv[optind] );
                    
                } else if ( argv[optind].equals("-v") ) 
                    _debug = true;

                  else if ( argv[optind].equals ( "-r" ) )
                    createList = true;
                
                  else if ( argv[optind].equals("-h") ) {
                    // -h prints usage and exits 0 at once, even partway through the argument list;
                    // an unrecognised option exits 1.
                    System.out.println ( getUsage() );
                    System.exit(0);

                } else {
                    StringBuffer sb = new StringBuffer();
                    sb.append("unrecognized option '");
                    sb.append(argv[optind]);
                    sb.append("'\n");
                    System.out.println( sb.toString());
                    System.out.println( getUsage() );
                    System.exit(1);
                }
                    
            }
            
        } catch ( NumberFormatException e) {
            System.out.println(e.toString());
            System.out.println( getUsage() );
            System.exit (1);
        } catch ( ArrayIndexOutOfBoundsException e) {
            System.out.println(e.toString());
            System.out.println( getUsage() );
            System.exit(1);
        }

        //
        //  Pass over parameters which don't make sense at all
        //
        if ( !doClean ) {

            // These checks run only when not cleaning. All failures are reported before a single
            // usage print and exit 1. With -clean, the other options are still parsed but not
            // validated.
            if (timeUnit == null) {
                System.out.println("no -days -weeks -months or -years parameter");
                hasSemanticError = true;
            }

            //
            // If time length is 0 or less, no events are generated
            //
            if ( amount <= 0 ) {
                System.out.println ( "Time length must be greater than 0" );                
                hasSemanticError=  true;
                
            }
            
            //
            //  If count is 0 or less, no events are generated
            //
            if ( count <= 0 ) {
                System.out.println ( "count must be greater than 0" );
                hasSemanticError = true;
            }

            //
            // Type is required.
            //
            if (type == null) {
                System.out.println("missing required -type parameter");
                hasSemanticError = true;
            }

            //
            // Action is required
            //
            if ( action == null ) {
                System.out.println("missing required -action parameter");
                hasSemanticError = true;
            }

            //
            // If no RPRs defined, no events can be generated
            //
            if ( rprs == null || rprs.size() == 0 ) {
                System.out.println ( "at least one -rpr <rpr> must be defined" );
                hasSemanticError = true;
            }

            if ( hasSemanticError ) {
                System.out.println(getUsage());
                System.exit(1);
            }

        }

        //
        //  Show final set of parameters if Debug is on
        //
        if ( _debug ) {

            if ( !doClean ) {

                System.out.println ( "Arguments:" );
                System.out.println ( "\ttime range = " + amount + " " + timeUnit );
                System.out.println ( "\ttype       = " + type );
                System.out.println ( "\taction     = " + action );
                System.out.println ( "\tcount      = " + count  );

            } else {
                System.out.println ( "Performing clean ..." );

            }

        }
        
        //
        //  Package up the options for passing to the event creator.
        //

        Map options = new HashMap();

        // Keys must match those read by calculateDates, createEvents and createEvent. timeLength
        // and count are boxed because the readers cast them to Integer.
        options.put ( "type", type            );
        options.put ( "action", action        );
        options.put ( "timeUnit", timeUnit    );
        options.put ( "timeLength", new Integer(amount)  );
        options.put ( "count", new Integer (count) );
        options.put ( "rprs", rprs            );
        
        // user and pass stay null when -u or -p is absent, and are passed to the superclass as
        // they are.
        GenAuditorReports generator = new GenAuditorReports( user, pass, options );

        if ( doClean ) {
            // Exiting right after clean means destroy and the server shutdown below run only on
            // the event-creation path.
            generator.clean();
            System.exit (0);
        }
                
        if ( createList )
            generator.createResourceList();
            
        //
        // Create the events
        //
        generator.createEvents();

        generator.destroy();

        //
        // Shutdown so that we guarantee all Auditor events are persisted.
        //
        System.out.println ( "\n" );
        System.out.println ( "Shutting down server ...  ");
        System.out.println ( "Please do not interrupt shutdown in order ");
        System.out.print   ( "for all audit records to be persisted ...");
        Server.getServer().shutdown();
        System.out.println ( " Completed." );

        if ( _debug )
            System.out.println("Done!"); 

        System.exit(0);


    }
    
    /**
     * The synopsis lists -clean alone, or one time unit together with at least one -rpr, matching
     * the checks main makes before generating.
     */
    public static String getUsage() {
        
        StringBuffer buf = new StringBuffer();
        buf.append("\n");
        buf.append("usage: GenAuditorReports -clean\n");
        buf.append("usage: GenAuditorReports [options] -days <n> -rpr <rpr> [ -rpr <rpr> ...] \n");
        buf.append("usage: GenAuditorReports [options] -weeks <n> -rpr <rpr> [ -rpr <rpr> ...] \n");
        buf.append("usage: GenAuditorReports [options] -months <n> -rpr <rpr> [ -rpr <rpr> ...] \n");
        buf.append("usage: GenAuditorReports [options] -years <n> -rpr <rpr> [ -rpr <rpr> ...] \n");
        buf.append("\n");
        buf.append("Required Parameters:\n");
        buf.append("\n");
        
        buf.append(" -clean      - remove all log records previously generated by this tool");
        buf.append(" -days <n>   - generate <n> days worth of Auditor log data\n");
        buf.append(" -weeks <n>  - generate <n> weeks worth of Auditor log data\n");
        buf.append(" -months <n> - generate <n> months worth of Auditor log data\n");
        buf.append(" -years <n>  - generate <n> years worth of Auditor log data\n");
        buf.append(" -rpr <rpr>  - add a resource/policy/rule");
        buf.append("\n");
        buf.append("Options:\n");
        buf.append("\n");

        buf.append(" -h          - this message\n");
        buf.append(" -u          - Lighthouse username. Defaults to Configurator\n");
        buf.append(" -p          - Lighthouse password\n");
        buf.append(" -count <n>  - generate <n> total log records.  Defaults to 100.");
        buf.append(" -v          - verbose\n");
        buf.append("\n");
        buf.append("Examples:\n");
        buf.append("  GenAuditorReports -clean\n");
        buf.append("\n");
        buf.append("     Removes all log records from the repository which were generated\n");
        buf.append("     by this tool.\n"); 
        buf.append("\n");
        buf.append("  GenAuditorReports -rpr \"NDS:Policy 1:Rule 1\"\n");
        buf.append("                    -rpr \"OraclERP:SOD:SODR1\" -weeks 20 -count 750 \n" );
        buf.append("\n");
        buf.append("     Generate 750 compliance violation events, randomly distributed in time\n");
        buf.append("     over the last 20 weeks.  The events will also be randomly distributed\n");
        buf.append("     between the two resource/policy/rules defined with the -rpr arguments\n");
        buf.append("\n");

        
        return buf.toString();
        
    }


    /**
     * Pairs a resource name with its "policy:rule" strings. createEvents expects the array to be
     * non-empty and each string to contain a colon. The array reference is stored and returned as
     * is.
     */
    private static class ResourcePolicy {
        public String   _resourceName;
        public String[] _policyRules;
        
        public ResourcePolicy(String resourceName, String[] policyRules) {
            this._resourceName= resourceName;
            this._policyRules = policyRules;
        }
        
        public String getResourceName() {
            return this._resourceName;
        }
        
        public String[] getPolicyRules() {
            return this._policyRules;
        }
    }
    
    
}
