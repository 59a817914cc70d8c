/*
 * Turns a five-field schedule string (minute, hour, day of month, month, day of week) into one
 * slot array per field and works out how many seconds remain until the next matching minute. The
 * constructor screens each field's characters, parses each field into a CronElement, then builds a
 * summary list of messages from all five. next() walks a Calendar forward field by field: minutes
 * and hours first, then days, then months. It caches the resulting instant until fired() clears
 * it. TimerComparator sorts timers by that delay, and main prints the delay for schedule strings
 * given on the command line.
 */
package com.sun.idm.exporter;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 *<p> represents a timed interval. Supports Minutes, Hours, every Day ,
 * day Of Week and month. It understands the following syntax:
 *
 * <p>
 * Seconds field is not supported.
 * <pre>
 * Minutes | Hours | Days of Month | Months | Day Of Week
 * </pre>
 *
 * <p> Certain fields can be sparsely populated with any of the following comma separated values. 
 *
 * <pre>
 * 1,2,3,4..-..,..,*,5-23/2
 * 
 * specific  numbers: [1,2,3 ...]
 * range of numbers:  [4-7,22-53]
 * remainder or base: [4/2,3/7,22-23/6]
 * wildcard:          [*] (all)
 * 
 * </pre>
 */
public class Timer {
    
    public static final String code_id = 
        "$Id: Timer.java,v 1.7 2008/11/05 21:58:05 jdoe Exp $";
    
    /**
     * Day-of-week slot numbers, 0 for Sunday through 6 for Saturday, the same numbering that
     * getCalendarString and the day-of-week element use.
     */
    public final static int INT_SUNDAY = 0;
    public final static int INT_MONDAY = 1;
    public final static int INT_TUESDAY = 2;
    public final static int INT_WEDNESDAY = 3;
    public final static int INT_THURSDAY = 4;
    public final static int INT_FRIDAY = 5;
    public final static int INT_SATURDAY = 6;
    
    /**
     * Keys for the Message objects built into the summary; getCalendarString picks the day keys,
     * and the minute and hour keys fill the unit parameter of intraday summaries.
     */
    public final static String SATURDAY =  "WPMessages:UI_WAREHOUSE_CONFIG_LABEL_SATURDAY";
    public final static String SUNDAY = "WPMessages:UI_WAREHOUSE_CONFIG_LABEL_SUNDAY";
    public final static String MONDAY = "WPMessages:UI_WAREHOUSE_CONFIG_LABEL_MONDAY";
    public final static String TUESDAY = "WPMessages:UI_WAREHOUSE_CONFIG_LABEL_TUESDAY";
    public final static String WEDNESDAY = "WPMessages:UI_WAREHOUSE_CONFIG_LABEL_WEDNESDAY";
    public final static String THURSDAY = "WPMessages:UI_WAREHOUSE_CONFIG_LABEL_THURSDAY";
    public final static String FRIDAY = "WPMessages:UI_WAREHOUSE_CONFIG_LABEL_FRIDAY";
    public final static String MINUTES = "WPMessages:UI_WAREHOUSE_CONFIG_LABEL_MINUTES";
    public final static String HOURS = "WPMessages:UI_WAREHOUSE_CONFIG_LABEL_HOURS";
    public final static String OFTHEDAYSOFMONTH = "WPMessages:UI_WAREHOUSE_CONFIG_LABEL_DAYS_OF_THE_MONTH";
    
    /**
     * Type tags given to each CronElement; typeCompensation and typeCompensationForOutput compare
     * against the day-of-month and month tags to shift those values by one.
     */
    public final static String TYPE_DAY_OF_WEEK = "day of week";
    public final static String TYPE_DAY_OF_MONTH = "day of month";
    public final static String TYPE_MONTH = "month";
    public final static String TYPE_MINUTES = "minutes";
    public final static String TYPE_HOURS = "hours";

    /**
     * The caller's label and the raw five-field string, read only by getType, toString and dump.
     */
    private String _interval;
    private String _type;
    /**
     * One element per field, each assigned only in the constructor, so a constructed Timer always
     * has all five.
     */
    private CronElement _minute = null;
    private CronElement _hour = null;
    private CronElement _dayOfMonth = null;
    private CronElement _month = null;
    private CronElement _dayOfWeek = null;
    
    /**
     * Summary list mixing Message objects and " , " separator strings, computed once in the
     * constructor and handed out as is by getHumanReadable.
     */
    private List _humanReadable = null;
    
    /**
     * Cached result of next(); it stays set until fired() clears it, so repeated calls measure
     * against the same instant and return a falling count of seconds.
     */
    private Date _nextTime;
    
    /**
     * Construct parts from string
     *
     *@param type     - used to identify value.
     *@param crontab  - crontab style interval string.
     */
    public Timer(String type,String crontab) throws GarrefenException {
        
        _type = type;
        _interval = crontab;
        
        if(crontab == null) {
            throw new GarrefenException("null timer string");
        }
        
        // Fields are split on runs of whitespace; split drops trailing blanks, but a leading blank
        // yields an empty first part and so fails the count of five.
        String[] parts = crontab.split("\\s+");
        
        if(parts == null || parts.length != 5) {
            throw new GarrefenException("timer string needs 5 parts");
        }
        
        // no seconds allowed
        
        validate("minute",parts[0]);
        // Every field is screened for allowed characters before any field is parsed, so a letter
        // in a later field fails before an element is built; these labels appear only in the error
        // text.
        validate("hour",parts[1]);
        validate("day of month",parts[2]);
        validate("month",parts[3]);
        validate("day of week",parts[4]);
        
        // Slot counts per field: minutes 0-59, hours 0-23, days of month and months stored one
        // lower than written (1-31 as 0-30, 1-12 as 0-11), and days of week 0-6 with 0 as Sunday,
        // so a written 7 is out of range.
        _minute = new CronElement(TYPE_MINUTES,parts[0],60);
        _hour = new CronElement(TYPE_HOURS,parts[1],24);
        _dayOfMonth = new CronElement(TYPE_DAY_OF_MONTH,parts[2],31);
        _month = new CronElement(TYPE_MONTH,parts[3],12);
        _dayOfWeek = new CronElement(TYPE_DAY_OF_WEEK, parts[4], 7);
        
        // The summary is built last because it reads all five elements.
        _humanReadable = calculateHumanReadable();
    }
    
    public String getType() {
        return _type;
    }
    
    /**
     * True when more than one minute or more than one hour is active, as for "0,30 9 * * *" or "0
     * 9-17 * * *".
     */
    public boolean isIntraDay() {
        
        if(_minute.getActiveCount() > 1 || _hour.getActiveCount() > 1) {
            return true;
        }
        
        return false;
    }
    
    /**
     * A field with no active slot makes this false, and isIntraDay is then true only if the other
     * field has several active slots.
     */
    public boolean isInterDay() {
        if(_minute.getActiveCount() == 1 && _hour.getActiveCount() == 1) {
            return true;
        }
        
        return false;
    }
    
    public List getHumanReadable() {
        return _humanReadable;
    }
    
    /**
     * Returns a fresh array on each call, in the order minute, hour, day of month, month, day of
     * week, holding the Timer's own element objects.
     */
    public CronElement[] getCronElements() {
        List<CronElement>  crons = new ArrayList<CronElement>();
        
        // we're not counting seconds.
        crons.add(_minute);
        crons.add(_hour);
        crons.add(_dayOfMonth);
        crons.add(_month);
        crons.add(_dayOfWeek);
        
        return crons.toArray(new CronElement[crons.size()]);
    }
    
    public CronElement getMinuteCronElement() {
        return _minute;
    }

    public CronElement getHourCronElement() {
        return _hour;
    }

    public CronElement getDayOfMonthCronElement() {
        return _dayOfMonth;
    }

    public CronElement getMonthCronElement() {
        return _month;
    }

    
    public CronElement getDayOfWeekCronElement() {
        return _dayOfWeek;
    }

    /**
     * Always throws; code after a call to it runs only when no error was found.
     */
    private void badData(String type,String err , String val) throws GarrefenException {
        throw new GarrefenException("type '"+type+"' is invalid : "+err + " '"+val+"'");
    }
    
    /**
     * Checks characters only; numbers, ranges and steps are checked later by decompose, so a
     * minute field of "99" passes here and fails there.
     */
    private void validate(String type, String val) throws GarrefenException {
        
        checkNull(type,val);
        
        char[] chars = val.toCharArray();
        
        for(int i = 0 ; i < chars.length ; i++) {
            switch(chars[i]) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                case '*':
                case '-':
                case ',':
                case '/':
                    break;
                default:
                    badData(type, "invalid field", val);
            }
        }
    }
    
    private void checkNull(String field,String val) throws GarrefenException {
        
        if(val == null) {
            badData(field,"must not be null","");
        }
    }
    
    /**
     * Clears the cached fire time so the next call to next() searches again from its own now;
     * until then next() keeps measuring to the old instant, counting down past zero.
     */
    public void fired() {
        _nextTime = null;
    }
    
    /**
     * @return seconds until next fire, could be negative 
     */
    public long next(Date now) {


        // The search runs only when nothing is cached; a cached time is still turned into a delta
        // when it lies in the past.
        if(_nextTime == null) {
            
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            
            // Only whole minutes can fire, so a time with seconds rounds up; 10:15:20 becomes
            // 10:16:00, while 10:15:00 stays as is and can yield zero.
            int sec = cal.get(Calendar.SECOND);
            if(sec > 0) {
                cal.add(Calendar.MINUTE, 1);
            }
            
            cal.set(Calendar.SECOND,0);
 
            // If the current month is inactive, the search restarts at the first minute of the next
            // active month, so its first active day, hour and minute are found.
            if(_month.getActiveCount() > 0 && !matchesCurrentUnit(cal,Calendar.MONTH,_month,true)) {
                cal.set(Calendar.DAY_OF_MONTH,1);
                cal.set(Calendar.HOUR_OF_DAY,0);
                cal.set(Calendar.MINUTE,0);
                rollTowards(cal,Calendar.MONTH,_month,true);
            }
            
            // An inactive hour means the hour roll will move to a later hour, so minutes restart
            // from 0 to land on that hour's first active minute. For "15,45 14 * * *" at 10:30,
            // the minute roll gives 10:15 and the hour roll gives 14:15; starting from 10:30 would
            // give 14:45.
            if(!matchesCurrentUnit(cal,Calendar.HOUR,_hour,true)) {
                cal.set(Calendar.MINUTE,0);
            }
            
            // one set and one not set of day stuff
            rollTowards(cal,Calendar.MINUTE,_minute,true);
            // Each roll only moves forward, carrying into larger fields and never resetting
            // smaller ones. For "30 14 * * *" at 10:15, minutes roll to 10:30, then hours to
            // 14:30. The loop ends on an active slot the field can reach, and an element with no
            // active slot is not rolled.
            rollTowards(cal,Calendar.HOUR,_hour,true);
            
            // Snapshot taken before any day roll, so the check below can tell whether a day roll
            // moved the date.
            Date beforeDays = cal.getTime();
            // Days are rolled only when at least one day field is restricted; Calendar counts day
            // of month from 1 and day of week from 1 for Sunday, so both rolls shift the value one
            // down to match the slots. If a restricted day field has no active slot, no day roll
            // happens.
            if(!_dayOfWeek.isAllActive() || !_dayOfMonth.isAllActive()) {
                
                if(_dayOfWeek.isAllActive() &&  !_dayOfMonth.isAllActive() && _dayOfMonth.getActiveCount() > 0) {    
                    // For "0 0 31 * *" on 11 April, days are added one at a time through 30 April
                    // and into May until 31 May, so a month lacking the day is passed over.
                    rollTowards(cal,Calendar.DAY_OF_MONTH,_dayOfMonth,false);
                } else if( !_dayOfWeek.isAllActive() && _dayOfWeek.getActiveCount() > 0 &&  _dayOfMonth.isAllActive()) {
                    
                    rollTowards(cal,Calendar.DAY_OF_WEEK,_dayOfWeek,false);
                }  else if(!_dayOfWeek.isAllActive() && _dayOfWeek.getActiveCount() > 0 && !_dayOfMonth.isAllActive() && _dayOfMonth.getActiveCount() > 0) {
                    
                    // both are set do earliest  day (seems to make sense)
                    Calendar dayM = (Calendar)cal.clone();
                    // With both day fields restricted, each is rolled on its own copy and the
                    // earlier date wins, so a day matching either field fires; "0 0 15 * 1" on
                    // Friday the 10th picks Monday the 13th over the 15th, and a tie keeps the
                    // day-of-week copy.
                    Calendar dayW = (Calendar)cal.clone();
                    rollTowards(dayW,Calendar.DAY_OF_WEEK,_dayOfWeek,false);
                    rollTowards(dayM,Calendar.DAY_OF_MONTH,_dayOfMonth,false);
                    
                    if(dayW.before(dayM)) {
                        cal = dayW;
                    } else if(dayM.before(dayW)) {
                        cal = dayM;
                    } else {
                        cal = dayW;
                    }
                }
            }
            
            // A day roll to a later day searches that day's hours and minutes again from
            // midnight, so its first active hour and minute are found.
            if(cal.getTime().after(beforeDays)) {
                cal.set(Calendar.HOUR_OF_DAY,0);
                cal.set(Calendar.MINUTE,0);
                rollTowards(cal,Calendar.MINUTE,_minute,true);
                rollTowards(cal,Calendar.HOUR,_hour,true);
            }
            
            // A day of week matched after an hour or day carried into an inactive month would not
            // hold through the month roll, so the search starts again from there, at the first
            // minute of the next active month.
            if(!_dayOfWeek.isAllActive() && _month.getActiveCount() > 0 && !matchesCurrentUnit(cal,Calendar.MONTH,_month,true)) {
                // The recursive call runs while _nextTime is still unset and stores its own result
                // there; that stored value, not the returned seconds, is read back. Its month is
                // already active, so the month roll below leaves it unchanged.
                next(cal.getTime());
                cal.setTime(_nextTime);
            }
            
            // Months are rolled last and zero-based, since Calendar.MONTH is 0 for January and
            // month slots are stored one lower than written. The roll keeps the day of month that
            // an hour or day carried into an inactive month.
            rollTowards(cal,Calendar.MONTH,_month,true);
            _nextTime = cal.getTime();
        }
        
        // Integer division truncates toward zero, so a cached time 1.5 seconds in the past reports
        // -1, not -2.
        long delta = _nextTime.getTime() - now.getTime();
        
        return delta / 1000;
    }
    
    /**
     * Tells whether the field's current calendar value is an active slot, reading hours in 24-hour
     * form; with zeroBased false the value is shifted one down first, as one-based fields such as
     * day of month need.
     */
    private boolean matchesCurrentUnit(Calendar cal,int calendarElement,CronElement data,boolean zeroBased) {
        
        int target = getCalendarElementWithOffsetFor24HourClock(cal, calendarElement);
        
        if(zeroBased ) {
            if(data.isActiveAt(target)) {
                return true;
            }
        } else {
            if(data.isActiveAt(target - 1)) {
                return true;
            }
        }
        
        return false;
        
    }
    
    /**
     * Returns the raw field value, except that Calendar.HOUR, which runs 0-11, gets 12 added in
     * the afternoon to match the 24 hour slots; 3 PM reads HOUR 3 and gives 15.
     */
    private int getCalendarElementWithOffsetFor24HourClock(Calendar cal, int calendarElement) {

        int target = cal.get(calendarElement);
        
        if(calendarElement == Calendar.HOUR) {
            int amOrPm = cal.get(Calendar.AM_PM);
            if(amOrPm == Calendar.PM) {
                target += 12;
            }
        }
        
        return target;
    }
    
    /**
     * Adds one unit at a time until the field's value lands on an active slot. An element with no
     * active slot leaves the calendar as it is. The result is always false.
     */
    private boolean rollTowards(Calendar cal,int calendarElement, CronElement data,boolean zeroBased) {
        
        int target = getCalendarElementWithOffsetFor24HourClock(cal, calendarElement);
        
        cal.setLenient(true);
        
        // Minute, hour and month values start at 0 and are compared directly; the other branch
        // serves day of month and day of week, whose Calendar values start at 1, so Monday
        // (DAY_OF_WEEK 2) checks slot 1. Each add normalizes the calendar, so passing a field's
        // top value wraps it and carries into the next larger field, and adding to DAY_OF_WEEK
        // moves a whole day.
        if(zeroBased) {
            while(data.getActiveCount() > 0 && !data.isActiveAt(target)) {
                cal.add(calendarElement, 1);
                target = getCalendarElementWithOffsetFor24HourClock(cal, calendarElement);
            }
            
        } else {
            while(data.getActiveCount() > 0 && !data.isActiveAt(target - 1)) {
                cal.add(calendarElement, 1);
                target = getCalendarElementWithOffsetFor24HourClock(cal, calendarElement);
            }
        
        }
        
        return false;
        
    }
    
    private List calculateHumanReadable(){
        
        // Parts are added day part first and time message last, then the list is reversed so the
        // time message comes first; "0 9 * * 1,3" yields Monday, " , ", Wednesday and the time
        // message, which become time message, Wednesday, " , ", Monday.
        List humanReadable = new ArrayList();
        StringBuffer buf = new StringBuffer();
        
        boolean runningEveryDay = false;
        boolean runningAllHours = false;
        
        if (_dayOfWeek.isAllActive()) {
            if (!_dayOfMonth.isAllActive()) {
                humanReadable.add(getMonthlyString());
            } else {
                runningEveryDay = true;
            }
        } else {
            for (int x = 0; x < _dayOfWeek.getCardinality(); x++) {
                if (_dayOfWeek.isActiveAt(x)) {
                    String dayString = getCalendarString(x);
                    if (dayString != null) {
                        humanReadable.add(new Message(dayString));
                        // A separator follows a day only when a later day is active, so none
                        // trails the last day.
                        if (_dayOfWeek.hasMoreActiveFrom(x)) {
                            humanReadable.add(" , ");
                        }
                    }
                }
            }
            
        }
        
        if(_hour.isAllActive()) {
            runningAllHours = true;
        } else {
            runningAllHours = false;
        }

            
        //interday
        if(isInterDay()) {

            // Exactly one minute and one hour are active here, so each start of period is that
            // single value; "30 6 * * *" passes hour "6" and minute "30", and the third parameter
            // stays null.
            int minute = _minute.getStartOfPeriod();
            int hour = _hour.getStartOfPeriod();
            
            Object[] params = new Object[3];
            params[0] = (new Integer(hour)).toString();
            params[1] = (new Integer(minute)).toString();

            Message completedMessage = null;
            
            if(runningEveryDay) {
                completedMessage = new Message("WPMessages:UI_WAREHOUSE_CRON_SUMMARY_INTERDAY_EVERY_DAY", params);
            } else {
                completedMessage = new Message("WPMessages:UI_WAREHOUSE_CRON_SUMMARY_INTERDAY",params);
            }
            
            humanReadable.add(completedMessage);
        } else { //intraday
            
            String intervalUnit = null;
            String intervalAmount = null;
            String startTimeHour = null;
            String startTimeMinute = null;
            String endTimeHour = null;
            String endTimeMinute = null;
            
            if(_minute.getActiveCount() > 1) {
               intervalUnit = MINUTES;
               intervalAmount = Integer.toString(_minute.getPeriodicity());
            } else if(_minute.getActiveCount() == 1) {
                intervalUnit = HOURS;
                intervalAmount = Integer.toString(_hour.getPeriodicity());
            }
            
            startTimeHour = Integer.toString(_hour.getStartOfPeriod());
            startTimeMinute = Integer.toString(_minute.getStartOfPeriod());
            endTimeHour = Integer.toString(_hour.getEndOfPeriod());
            endTimeMinute = Integer.toString(_minute.getEndOfPeriod());
            
            Object[] params = new Object[7];
            params[0] = intervalAmount;
            params[1] = intervalUnit;
            params[2] = startTimeHour;
            params[3] = startTimeMinute;
            params[4] = endTimeHour;
            params[5] = endTimeMinute;
            
            Message completedMessage = null;
            if (runningEveryDay && runningAllHours) {
                completedMessage = new Message("WPMessages:UI_WAREHOUSE_CRON_SUMMARY_INTRADAY_EVERY_DAY_EVERY_HOUR", params);
            } else if (runningEveryDay) {
                completedMessage = new Message("WPMessages:UI_WAREHOUSE_CRON_SUMMARY_INTRADAY_EVERY_DAY", params);
            } else if (runningAllHours) {
                completedMessage = new Message("WPMessages:UI_WAREHOUSE_CRON_SUMMARY_INTRADAY_EVERY_HOUR", params);
            } else {
                completedMessage = new Message("WPMessages:UI_WAREHOUSE_CRON_SUMMARY_INTRADAY", params);            
            }
            
            humanReadable.add(completedMessage);

        }
        
        Collections.reverse(humanReadable);
        return humanReadable;
    }
    
    /**
     * Maps slots 0-6 to day message keys with 0 as Sunday; any other value gives null, which the
     * caller skips.
     */
    private String getCalendarString(int dayOfWeek) {
        Calendar week = Calendar.getInstance();
        if (dayOfWeek == 6) {
            return SATURDAY;
        }
        if (dayOfWeek == 0) {
            return SUNDAY;
        }
        if (dayOfWeek == 1) {
            return MONDAY;
        }
        if (dayOfWeek == 2) {
            return TUESDAY;            
        }
        if(dayOfWeek == 3){
            return WEDNESDAY;            
        }
        if (dayOfWeek == 4) {
            return THURSDAY;            
        }
        if (dayOfWeek == 5) {
            return FRIDAY;            
        }
        return null;
    }

    /**
     * Returns the days-of-month label message; typeCompensationForOutput turns each slot back into
     * the written day, so slot 0 prints as 1.
     */
    private Message getMonthlyString(){
        StringBuffer buf = new StringBuffer();
        int count = 0;
        for (int x = 0; x < _dayOfMonth.getCardinality(); x++) {
            if (_dayOfMonth.isActiveAt(x)) {
                buf.append(Integer.toString(typeCompensationForOutput(TYPE_DAY_OF_MONTH,x)));
                count++;
                if (count < _dayOfMonth.getActiveCount()) {
                    buf.append(" , ");
                }
            }
        }
        return new Message(OFTHEDAYSOFMONTH);
    }
    
    /**
     * Turns a written value into a slot: day of month and month move one down, so month "12"
     * becomes slot 11, while other types and a null type keep the value.
     */
    private int typeCompensation(String type, int idx) {
        
        if(type != null) {
            if(type.equals(TYPE_DAY_OF_MONTH)) {
                return idx - 1;
            } else if(type.equals(TYPE_MONTH)) {
                return idx - 1;
            }
        }
        
        return idx;

    }
    
    /**
     * Inverse of typeCompensation for display, moving day-of-month and month slots one up.
     */
    private int typeCompensationForOutput(String type, int idx) {
        
        if(type != null) {
            if(type.equals(TYPE_DAY_OF_MONTH)) {
                return idx + 1;
            } else if(type.equals(TYPE_MONTH)) {
                return idx + 1;
            }
        }
        
        return idx;

    }


    /**
     * Orders timers by seconds until their next fire at one fixed instant, soonest first, and
     * places any object that is not a Timer after the Timers. Each compare calls next(), which
     * caches the fire time in each timer until fired() clears it.
     */
    public static class TimerComparator implements Comparator {
        
        Date _now;
        public TimerComparator(Date now) {
            _now = now;
        }
        
        public int compare(Object o1, Object o2 ) {
            
            if(!( o1 instanceof Timer)) {
                return 1;
            }
            
            if(!( o2 instanceof Timer)) {
                return -1;
            }
            
            Timer t1 = (Timer)o1;
            Timer t2 = (Timer)o2;
            
            return (int)(t1.next(_now) - t2.next(_now));
        }
        
        public boolean equals(Object o) {
            return false;
        }
    }
    
    /**
     * Treats each argument as a whole five-field string, so the fields must be quoted together; an
     * error is printed for its argument and the loop goes on.
     */
    public static void main(String[] args) {
        Date now = new Date();
        for(int i = 0 ; i < args.length ; i++) {
            try {
                Timer t = new Timer("dummy",args[i]);
                t.dump();
                System.out.println(args[i] + " -> " + t.next(now));
            } catch(Exception e) {
                System.out.println(args[i] + " -> " + e.toString());
            }
        }
    }
    
    /**
     * One field's schedule as a boolean slot array, where slot i is active when the field may fire
     * at value i; as an inner class it uses the Timer's typeCompensation and badData while
     * parsing.
     */
    public class CronElement {
        
        // taking the data-centric approach here
        
        boolean[] _data = null;
        String _cronElementString = null;
        /**
         * _count is set once after parsing; _start and _end hold -1 until a value sets them, and
         * _periodicity holds the step of the last comma part parsed, so "0/15,7" ends with 1.
         */
        int _count = 0;
        String _type = null;
        int _periodicity = -1;
        int _start = -1;
        int _end = -1;
        int _timeCardinality = 0;
        
                
        public CronElement(String type, String cronElementString , int timeCardinality) throws GarrefenException {
            
           _cronElementString = cronElementString;
           _data = new boolean[timeCardinality];
           _timeCardinality = timeCardinality;
           _type = type;
                
           decompose(type,_cronElementString ,_data);
            
           // Counting the array after parsing makes a value named twice, as in "5,5" or "1-10,5",
           // count once.
           for(int x = 0 ; x < _data.length ; x++ ) {
               if(_data[x]) {
                   _count++;
               }
           }
        }
        
        public int getCardinality() {
            return _timeCardinality;
        }
        
        public int getStartOfPeriod() {
            return _start;
        }

        public int getEndOfPeriod() {
           return _end;
        }
        
        /**
         * Values outside 0 to cardinality-1 report inactive instead of failing, so callers may
         * pass shifted values such as target - 1.
         */
        public boolean isActiveAt(int moment) {    
            
           if(moment < 0 || moment >=  _timeCardinality) {
               return false;
           }
           
           return _data[moment];    
        }
        
        
        /**
         * Looks only at slots after moment; for days "1,3" it gives true at 1 and false at 3, and
         * a moment at or past the last slot gives false.
         */
        public boolean hasMoreActiveFrom(int moment){
            if(++moment < 0 || moment >= _timeCardinality) {
                return false;
            }
            for(int x = moment ; x < _data.length ; x++){
                if(_data[x]){
                    return true;
                }
            }
            return false;
        }
        public int getActiveCount() {
           return _count;
        }
        
        public boolean isAllActive() {
            
            if(_count == _timeCardinality) {
                return true;
            }
            
            return false;
        }
        
        public int getPeriodicity(){
            return _periodicity;
        }
        
        /**
         * One character per slot, so hours "0-1" give "11" followed by 22 zeros.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            for(int i = 0 ; i < _data.length; i++) {
                if(_data[i]) { buf.append("1"); }
                else { buf.append("0"); }
            }
            
            return buf.toString();
        }
        
        /**
         * Keeps the smallest start seen across all comma parts, with -1 meaning none yet;
         * setSafeEnd does the same for the largest end.
         */
        private void setSafeStart(int start) {
            
            if(_start == -1) {
                _start = start;
            } else if (start < _start) {
                _start = start;
            }
        }
 
        private void setSafeEnd(int end) {
            
            if(_end == -1) {
                _end = end;
            } else if (end > _end) {
                _end = end;
            }
        }
        
        private void decompose(String type,String val , boolean[] data) throws GarrefenException {
            
            
            // pre filling
            for(int k = 0; k < data.length ; k++) {
                data[k] = false;
            }
            
            // time points
            if( "*".equals(val)) {
                for(int k = 0 ; k < data.length ; k++) {
                    data[k] = true;
                }
                setSafeStart(0);
                setSafeEnd(data.length-1);
                _periodicity = 1;
                return;
            }
            
            // comma separated values
            String[] parts =  val.split(",");
            // Each comma part is parsed on its own and sets its slots in the same array, so parts
            // add together.
            for(int i = 0 ; i < parts.length ; i++ ) {
                
                // ranges
                String[] subparts = parts[i].split("-");
                
                // values
                if(subparts.length == 1) { // remainder / base, single
                    
                    // A step needs text before the slash, so "/5" skips this branch and fails as a
                    // non-numeric value. The step runs from its start to the last slot: minutes
                    // "5/20" mark 5, 25 and 45, and days of month "1/10" start at slot 0 and mark
                    // days 1, 11, 21 and 31.
                    if(subparts[0].indexOf("/") > 0) {
                                                
                        String[] modu = subparts[0].split("/"); 
                        
                        if(modu.length != 2) {
                            badData(type,"invalid modulo",subparts[0]);
                        }
                        
                        
                        int initial = 0;
                        if(modu[0].matches("\\d+")) {
                            initial = Integer.parseInt(modu[0]);
                            initial = typeCompensation(type,initial);
                        }
                 
                        int modulo = Integer.parseInt(modu[1]);
                        
                        for(int k = initial; k < data.length; k++ ) {
                            if(((k - initial)%modulo) == 0) {
                                data[k] = true;
                            }
                        }
                        
                        setSafeStart(initial);
                        setSafeEnd(data.length-1);
                        _periodicity = modulo;
                        continue;
                    } else {
                        // parse normal number ...
                        
                        
                        int idx = 0;
                        // A trailing dash, as in "5-", leaves one piece after split, so it is
                        // parsed here as the single value 5.
                        try {
                            idx = Integer.parseInt(subparts[0]);
                            idx = typeCompensation(type,idx);
                        } catch(Exception e) {
                            badData(type,"non-numeric value",subparts[0]);
                        }
                        
                        // The check runs after the shift, so a day of month or month of "0"
                        // becomes -1 and fails as out of range.
                        if( idx < 0 || idx >= data.length) {
                            badData(type,"value out of range",subparts[0]);
                        }
                        
                        data[idx] = true;
                        setSafeStart(idx);
                        setSafeEnd(idx);
                        _periodicity = 1;
                    }
                } else {
                    
                    
                    int begin = 0;
                    int end = 0;
                    
                    // A leading dash, as in "-5", leaves an empty start and fails as a non-numeric
                    // value.
                    try {
                        begin = Integer.parseInt(subparts[0]);
                        begin = typeCompensation(type,begin);
                        setSafeStart(begin);
                    } catch(Exception e) {
                        badData(type,"non-numeric value",subparts[0]);
                    }
                    
                    String[] modu = subparts[1].split("/");
                    
                    // A plain range includes both ends, so hours "9-17" mark 9 through 17.
                    if(modu.length == 1) { // ranges
                        try {
                            end = Integer.parseInt(subparts[1]);
                            end = typeCompensation(type,end);
                            setSafeEnd(end);
                        } catch(Exception e) {
                            badData(type,"non-numeric value",subparts[1]);
                        }
                        
                        if( begin < 0 || end < 0 || (begin > end) || (end >= data.length)) {
                            badData(type,"out of range",parts[i]);
                        }
                        
                        for(int k = begin ; k < end+1 ; k++) {
                            data[k] = true;
                        }
                        _periodicity = 1;
                        
                        continue;
                    } else if(modu.length == 2) { // remainder / base
                        int modulo = 0;
                        try {
                            end = Integer.parseInt(modu[0]);
                            end = typeCompensation(type,end);
                            setSafeEnd(end);
                        } catch(Exception e) {
                            badData(type,"out of range",modu[0]);
                        }
                        
                        // Checked after the shift, as a plain range is.
                        if( begin < 0 || end < 0 || (begin > end) || (end >= data.length)) {
                            badData(type,"out of range",parts[i]);
                        }
                        
                        try {
                            modulo = Integer.parseInt(modu[1]);
                        } catch(Exception e) {
                            badData(type,"out of range",modu[1]);
                        }
                        
                        _periodicity = modulo;
                        
                        // Marks begin and each further multiple of the step up to end: minutes
                        // "10-50/15" mark 10, 25 and 40, and hours "5-23/2" mark the odd hours 5
                        // through 23.
                        int range = end - begin + 1;
                        for(int k = 0 ; k <  range ; k++) {
                            if((k%modulo)==0){ // got one
                                data[k+begin] = true;
                            }
                        }
                        continue;
                    }
                }
            }
        }
    }
    
    public String toString() {
        return "Timer:"+_type + ":"+_interval;
    }
    
    public void dump(StringBuffer buf) {
        dump(Calendar.getInstance(),buf);
    }
    
    /**
     * Writes the calendar's raw field values, with month counted from 0 and day of week from 1 for
     * Sunday, then the interval and each element's slot string; a null buffer gets nothing.
     */
    public void dump(Calendar cal , StringBuffer buf) {
        if(buf != null) {
            
            buf.append("min "+cal.get(Calendar.MINUTE));
            buf.append("\n");
            buf.append("hr "+cal.get(Calendar.HOUR_OF_DAY));
            buf.append("\n");
            buf.append("dow "+cal.get(Calendar.DAY_OF_WEEK));
            buf.append("\n");
            buf.append("dom "+cal.get(Calendar.DAY_OF_MONTH));
            buf.append("\n");
            buf.append("mon "+cal.get(Calendar.MONTH));
            buf.append("\n");
            
            buf.append("interval : [ "+ _interval +" ] ");
            buf.append("\n");
            
            buf.append("minutes "+_minute.toString());
            buf.append("\n");
            buf.append("hours "+_hour.toString());
            buf.append("\n");
            buf.append("dom "+_dayOfMonth.toString());
            buf.append("\n");
            buf.append("dow "+_dayOfWeek.toString());
            buf.append("\n");
            buf.append("month "+_month.toString());
            buf.append("\n");
        }
    }
    
    /**
     * Prints the same dump for the current time to standard output.
     */
    void dump(){
        StringBuffer buf = new StringBuffer();
        dump(Calendar.getInstance(),buf);
        System.out.println(buf.toString());
    }
}
