/*
 * Generates synthetic audit events for reporting tests by walking backward from the current time,
 * one day per pass. main parses the options and builds a GenReports, whose base constructor opens
 * the session and the audit logger. It then optionally loads real resource names, and calls
 * createEvents and destroy in that order. createEvents picks each event category's type, action
 * and status and hands them to createADaysWorth, which builds and logs a seeded-random number of
 * AuditEvent records. Every Random is seeded from a timestamp, so the same timestamp always yields
 * the same record count and the same name suffixes.
 */
package com.garrefen.session;

import com.garrefen.object.AuditEvent;
import com.garrefen.object.LogRecordUtil;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/** 
 * 
 * Generates Reporting test data.
 * 
 * The calling sequence is (-) options optional:
 * 
 * GenReports  -n numericDays -u username -p password
 * 
 * Passing no options generates a week's worth of test data.
 *
 */
public class GenReports extends GenReportsBase {

    public static final String code_id = "$Id: GenReports.java,v 1.4 2008/11/05 21:56:55 devuser Exp $";

    /**
     * All setup, the session and the shared audit logger, happens in the base constructor, so
     * _debug must already be set before this call for its debug output to appear.
     */
    public GenReports(String user, String pass) throws GarrefenException {
        
        super(user, pass);
    }

    /**
     * Creates a set of audit events for each day, starting now and
     * going back one day at a time.
     */
    public void createEvents(int days) throws GarrefenException {
        
        Calendar cal = Calendar.getInstance();
        Date dt = null;
        
        long dateMilli = 0;
        
        System.out.println("Creating " + days + " days of \"random\" Report Data");
        
        // The first day starts from the current instant, taken once; every later timestamp is
        // derived from this value.
        dt = cal.getTime();
        dateMilli = dt.getTime();
        
        // Each pass covers one day. Within a pass dateMilli rises by 9 and then falls by
        // MILLI_PER_DAY, so day 2's first category uses now + 9 - 86,400,000 + 1.
        for(int i=0; i < days; i++) {
        
            System.out.println("\nDay: " + (i + 1));
            
            if(_debug) printTimeStamp("user login start:");
            
            // The +1 before most categories gives each createADaysWorth call a different Random
            // seed, so categories on the same day get different counts and name suffixes rather
            // than identical ones.
            dateMilli = dateMilli + 1;            
            
            // failed logins
            //
            Type type = Type.USER;
            // action is an Object because it holds either a String or a Right; a String makes
            // createADaysWorth build events without a resource name or account id.
            Object action = "Login";
            String status = "Failure";
            type = Type.USER;
            
            createADaysWorth(dateMilli, type, action, status, "User Login Failures");
            
            dateMilli = dateMilli + 1;            
            
            // success logins
            //
            status = "Success";            
            
            createADaysWorth(dateMilli, type, action, status, "User Login Success");
            
            if(_debug) printTimeStamp("pw reset start:");            
            
            dateMilli = dateMilli + 1;            
            
            // password resets
            //
            type = Type.RESOURCE_ACCOUNT;                     
            // Right actions take the other branch in createADaysWorth, which also sets a resource
            // name and an account id on each event.
            action = Right.RESET_PASSWORD;
            status = "Success";            
            
            createADaysWorth(dateMilli, type, action, status, "Resource Account Password Resets");
            
            if(_debug) printTimeStamp("pw changes start:");
            
            dateMilli = dateMilli + 1;            
            
            // password changes
            //
            action = Right.CHANGE_PASSWORD;
            
            createADaysWorth(dateMilli, type, action, status, "Resource Account Password Changes");
            
            if(_debug) printTimeStamp("acctgen start:");
            
            dateMilli = dateMilli + 1;            
            
            // acount generation
            //
            action = Right.CREATE;
            
            createADaysWorth(dateMilli, type, action, status, "Account Generations");
            
            if(_debug) printTimeStamp("acctgen start:");
            
            dateMilli = dateMilli + 1;
            
            
            // account removal            
            //
            action = Right.DELETE;
            
            createADaysWorth(dateMilli, type, action, status, "Account Removals");
            
            dateMilli = dateMilli + 1;
            
            // account updates
            //
            action = Right.MODIFY;
            
            createADaysWorth(dateMilli, type, action, status, "Account Updates");
            
            if(_debug) printTimeStamp("approve start:");
            
            dateMilli = dateMilli + 1;
            
            // request approvals
            //
            action = Right.APPROVE;
            
            createADaysWorth(dateMilli, type, action, status, "Approved Requests");
            
            if(_debug) printTimeStamp("rejected start:");            
            
            dateMilli = dateMilli + 1;            
            
            // request rejections
            //
            action = Right.REJECT;
            
            createADaysWorth(dateMilli, type, action, status, "Rejected Requests");
            
            if(_debug) printTimeStamp("ws admin login fail start:");
            
            
            // failed lighthouse admin logins
            //
            action = "Login";
            type = Type.ADMINISTRATOR;
            status = "Failure";
            createADaysWorth(dateMilli, type, action, status, "Administrator Login Failures");
            
            
            // go back 24 hours
            //
            dateMilli = dateMilli - MILLI_PER_DAY;
        }
    }
    
    /**
     * Adds a days worth of data for a particular audit event.
     * 
     * @param timeStamp -- date in millis
     * @param type -- Types as defined in the Type class
     * @param action -- Rights as defined in the Right class, or a string value
     * @param status -- "Success" or "Failure"
     * @param title -- description printed with the number of records
     */
    private void createADaysWorth(long timeStamp, Type type, Object action, 
                                  String status, String title) throws GarrefenException {
        
        // This is the exclusive upper bound for nextInt, so a day has at most 29 records per
        // category.
        final int CEILING = 30;        
        
        // generate a random number of records,
        // from 0 up to CEILING - 1.
        //
        Random rng = new Random(timeStamp);
        // Gives 0 to 29. With 0, the loop never runs and only the header line is printed.
        // Rerunning with the same timestamp reproduces the same count.
        int numberToGenerate = rng.nextInt(CEILING);        
        PersistentObject po = null;
        StringBuffer output = new StringBuffer("Generating a days");
        
        output.append(" worth of : ");
        output.append(title);
        output.append(" (");
        output.append(numberToGenerate);
        output.append(")");
        
        System.out.println(output.toString());

        // Built once per call; the same list, holding a reference to the Top object group, is set
        // on every event logged here.
        ArrayList mog = new ArrayList();
        mog.add(new ObjectRef(ObjectGroup.Top));

        for(int i=0; i < numberToGenerate; i++) {   
            
            try {                
                
                // Seeded with the record's own timestamp with a bound of 5, so this is Account0 to
                // Account4. The server name below uses the same seed and bound, so the suffixes
                // always match, e.g. Account3 with Server3.
                String userName = getRandomString(timeStamp, 5, "Account");                
            
                AuditEvent e = null;
                
                // The action's runtime type decides which AuditEvent constructor runs and whether
                // resource and account fields are filled.
                if(action instanceof Right) {
                    
                    e = new AuditEvent(type, (Right)action);
                    e.setResourceName(getRandomResource(timeStamp));
                    e.setAccountId(userName);
                    
                }
                else if(action instanceof String) {
                    
                    e = new AuditEvent(type, (String)action);
                    
                }
                else {
                    
                    // This exception is caught by the catch below, so the message is printed, no
                    // event is logged, and the loop goes on to the next record.
                    throw new GarrefenException("Unable to construct audit event, due to an invalid action.");
                    
                }
                
                // The session's subject is recorded on every event, so all generated records carry
                // the identity passed to the constructor.
                e.setSubjectInfo(_session.getSubject());
                e.setObjectName(userName);
                e.setServer(getRandomString(timeStamp, 5, "Server"));
                e.setInterface("GenReports");
                e.setStatus(status);
                e.setTimeStamp(timeStamp);                                
                
                e.setMemberObjectGroupRefs(mog);
                
                // The event's own timestamp is formatted by LogRecordUtil using the session cache
                // and stored as the canonicalDateTime attribute, next to the raw millisecond
                // value.
                String formattedDate = LogRecordUtil.formatEventDateTimeForQuery(_session.getCache(), 
                        new Date(timeStamp));                            
                
                e.setAttribute("canonicalDateTime", formattedDate);

                // Logging goes through the static logger fetched in the base constructor.
                _event.logEvent(e);
            }
            catch(Exception e ) {
               
                // Catching Exception here keeps one failed record from stopping the rest of the
                // day's records.
                System.out.println("Exception while logging event: " + e);
               
            }
            
            // Steps back 15 minutes (900,000 ms) per record and changes the next record's seed.
            // For example, 29 records span 28 × 15 minutes = 7 hours back from the category's
            // start.
            timeStamp = timeStamp - (1000 * 60 * 15);            
            
        }
        
    }
    
    /**
     * Parses the command line options and generates the reporting data.
     */
    public static void main(String argv[]) throws Exception {

        
        boolean createList = false;
        int amount = 0;
        String user = null;
        String pass = null;
        boolean error = false;
        
        int optind;
        
        // Options are read left to right. The day-count options all write amount, so the last one
        // wins: "-w -n 3" gives 3 days.
        for (optind = 0; optind < argv.length; optind++) {

            if (argv[optind].equals("-n")) {
                
                // Options that take a value need a following argument; without one, error is set
                // and reported after the branch.
                if (optind+1 < argv.length) {
                    
                    optind++;
                    // A non-numeric value makes parseInt throw NumberFormatException, which
                    // nothing here catches, so it leaves main.
                    amount = Integer.parseInt(argv[optind]);                 
                    
                } else {
                    
                    error = true;
                    
                }
                
            } 
            else if (argv[optind].equals("-u")) {
                
                if (optind+1 < argv.length) {
                    
                    optind++;
                    user = argv[optind];
                    
                }
                else {
                    
                    error = true;
                    
                }    
                
            } 
            else if (argv[optind].equals("-p")) {
                
                if (optind+1 < argv.length) {
                    
                    optind++;
                    pass = argv[optind];                      
                    
                } else {
                    
                    error = true;
                    
                }
                
            } 
            else if (argv[optind].equals("-w")) {
                
                amount = 7;

            } 
            else if (argv[optind].equals("-D")) {
            
                // Being static and set here, before the generator is constructed, it also turns on
                // the base constructor's debug output.
                _debug  = true;
                
            }
            else if (argv[optind].equals("-y")) {
                
                amount = 360;
                                
            }
            else if (argv[optind].equals("-m")) {
                
                amount = 31;
                                
            }
            else if (argv[optind].equals("-r")) {
            
                createList = true;
                
            }            
            else if (argv[optind].equals("-h")) {
            
                System.out.println(getUsage());
                // Help exits with status 1, the same status used for bad options.
                System.exit(1); 
                
            }
            else {

                StringBuffer sb = new StringBuffer();
                sb.append("unrecognized option '");
                sb.append(argv[optind]);
                sb.append("'\n");
            
                System.out.println(sb.toString());
                System.out.println(getUsage());
                System.exit(1);
                
            }

            // When error is set, optind was not advanced, so argv[optind] is still the option
            // itself and the message names it.
            if(error) {

                StringBuffer sb = new StringBuffer();
                sb.append("missing argument for option '");
                sb.append(argv[optind]);
                sb.append("'\n");
            
                System.out.println(sb.toString());
                System.out.println(getUsage());
                System.exit(1);
                
            }
        }               
     
        // user and pass stay null when -u or -p are absent, and are passed on as null.
        GenReports generator = new GenReports(user, pass);
        
        // The resource list must be filled before createEvents, because getRandomResource reads
        // it. Without -r the list stays empty and names fall back to Resource0 to Resource9.
        if(createList) generator.createResourceList();
        
        // by default, generate a weeks worth of reporting data.
        //
        if(amount == 0) {
         
            // Only exactly zero is defaulted. A negative -n passes this check, and createEvents
            // then runs zero days.
            System.out.print("specified zero to generate, defaulting to 7");
            amount = 7;
            
        }
        
        generator.createEvents(amount);                
        // Logs the session out before the explicit exit ends the process.
        generator.destroy();
        
        System.exit(0);        
        
    } // end main
    
    /**
     * The usage text is only built and returned; callers print it themselves.
     */
    public static String getUsage() {
        
        StringBuffer buf = new StringBuffer();
        
        buf.append("usage: GenReports");
        buf.append(" [ -h ]");
        buf.append(" [ -u userName ]");
        buf.append(" [ -p password ]");
        buf.append(" [ -m ]");
        buf.append(" [ -n num ]");
        buf.append(" [ -w ]");
        buf.append(" [ -y ]");
        buf.append(" [ -r ]");
        buf.append(" [ -D ]");
        buf.append("\n");        
        buf.append(" -h - this message\n"); 
        buf.append(" -u - Lighthouse username, defaults to Configurator\n");
        buf.append(" -p - Lighthouse password\n");
        buf.append(" -m - generate a months worth of reporting data\n");      
        buf.append(" -n num - generate 'num' number of days worth of data\n");
        buf.append(" -w - generate a weeks worth of reporting data\n");
        buf.append(" -y - generate a year worth of reporting data\n");
        buf.append(" -r - generate records using existing resource names\n");
        buf.append(" -D - interal use only - debug flag \n");
        buf.append(" Default behavior is to generate a weeks");
        buf.append(" worth of reporting data.\n");
        
        return buf.toString();
        
    }
    
}
