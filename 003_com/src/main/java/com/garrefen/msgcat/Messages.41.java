package com.garrefen.msgcat;

/**
 * Message key constants for the changelog configuration screens, the task
 * and scheduling UI labels, and the XML task report titles and column names.
 */
public interface Messages
{

    /**
     * Message CSV Type Binary.
     *
     */
    public static final String  UI_CHANGELOG_CONFIG_CSV_TYPE_BINARY = "UI_CHANGELOG_CONFIG_CSV_TYPE_BINARY";
    
    /**
     * Message CSV Type MBinary.
     *
     */
    public static final String  UI_CHANGELOG_CONFIG_CSV_TYPE_MBINARY = "UI_CHANGELOG_CONFIG_CSV_TYPE_MBINARY";
 
    /**
     * Message Policy Section.
     *
     */
    public static final String  UI_CHANGELOG_CONFIG_POLICY_SECTION = "UI_CHANGELOG_CONFIG_POLICY_SECTION";
    
    /**
     * Message Changelog Policy.
     *
     */
    public static final String  UI_CHANGELOG_CONFIG_CHANGELOG_POLICY = "UI_CHANGELOG_CONFIG_CHANGELOG_POLICY";

    /**
     * Message Changelog Policy Help.
     *
     */
    public static final String  UI_CHANGELOG_CONFIG_CHANGELOG_POLICY_HELP = "UI_CHANGELOG_CONFIG_CHANGELOG_POLICY_HELP";

    /**
     * Message Changelog PO File Suffix.
     *
     */
    public static final String  UI_CHANGELOG_CONFIG_CHANGELOG_PO_SUFFIX = "UI_CHANGELOG_CONFIG_CHANGELOG_PO_SUFFIX";

    /**
     * Message Changelog PO File Suffix Help.
     *
     */
    public static final String  UI_CHANGELOG_CONFIG_CHANGELOG_PO_SUFFIX_HELP = "UI_CHANGELOG_CONFIG_CHANGELOG_PO_SUFFIX_HELP";

    /**
     * Message Changelog PO File Output Path.
     *
     */
    public static final String  UI_CHANGELOG_CONFIG_CHANGELOG_PO_OUTPUTPATH = "UI_CHANGELOG_CONFIG_CHANGELOG_PO_OUTPUTPATH";

    /**
     * Message Changelog PO File Output Path Help.
     *
     */
    public static final String  UI_CHANGELOG_CONFIG_CHANGELOG_PO_OUTPUTPATH_HELP = "UI_CHANGELOG_CONFIG_CHANGELOG_PO_OUTPUTPATH_HELP";

    /**
     * Message Name.
     *
     */
    public static final String  UI_TASKS_JAVA_NAME_COL_LABEL = "UI_TASKS_JAVA_NAME_COL_LABEL";

    /**
     * Message Schedule Name.
     *
     */
    public static final String  UI_TASKS_JAVA_SCHEDULE_NAME_COL_LABEL = "UI_TASKS_JAVA_SCHEDULE_NAME_COL_LABEL";

    /**
     * Message Task.
     *
     */
    public static final String  UI_TASKS_JAVA_TASK_COL_LABEL = "UI_TASKS_JAVA_TASK_COL_LABEL";

    /**
     * Message Type.
     *
     */
    public static final String  UI_TASKS_JAVA_TYPE_COL_LABEL = "UI_TASKS_JAVA_TYPE_COL_LABEL";

    /**
     * Message Owner.
     *
     */
    public static final String  UI_TASKS_JAVA_OWNER_COL_LABEL = "UI_TASKS_JAVA_OWNER_COL_LABEL";
       
    /**
     * Message State.
     *
     */
    public static final String  UI_TASKS_JAVA_STATE_COL_LABEL = "UI_TASKS_JAVA_STATE_COL_LABEL";
    
    /**
     * Message Comment.
     *
     */
    public static final String  UI_TASKS_JAVA_COMMENT_COL_LABEL = "UI_TASKS_JAVA_COMMENT_COL_LABEL";

    /**
     * Message Start Time.
     *
     */
    public static final String  UI_TASKS_JAVA_START_TIME_COL_LABEL = "UI_TASKS_JAVA_START_TIME_COL_LABEL";

    /**
     * Message Description.
     *
     */
    public static final String  UI_TASKS_JAVA_DESCRIPTION_COL_LABEL = "UI_TASKS_JAVA_DESCRIPTION_COL_LABEL";

    /**
     * Message Process.
     *
     */
    public static final String  UI_TASKS_JAVA_PROCESS_COL_LABEL = "UI_TASKS_JAVA_PROCESS_COL_LABEL";

    /**
     * Message Status.
     *
     */
    public static final String  UI_TASKS_JAVA_STATUS_COL_LABEL = "UI_TASKS_JAVA_STATUS_COL_LABEL";

    /**
     * Message Host.
     *
     */
    public static final String  UI_TASKS_JAVA_HOST_COL_LABEL = "UI_TASKS_JAVA_HOST_COL_LABEL";

    /**
     * Message Execution Time.
     *
     */
    public static final String  UI_TASKS_JAVA_EXEC_TIME_COL_LABEL = "UI_TASKS_JAVA_EXEC_TIME_COL_LABEL";

    /**
     * Message Terminated.
     *
     */
    public static final String  UI_TASKS_JAVA_TERMINATED_COL_LABEL = "UI_TASKS_JAVA_TERMINATED_COL_LABEL";
   
    /**
     * Message Start Date.
     *
     */
    public static final String  UI_TASKS_JAVA_START_DATE_COL_LABEL = "UI_TASKS_JAVA_START_DATE_COL_LABEL";

    /**
     * Message Expiration Date.
     *
     */
    public static final String  UI_TASKS_JAVA_EXP_DATE_COL_LABEL = "UI_TASKS_JAVA_EXP_DATE_COL_LABEL";

    /**
     * Message Repetition.
     *
     */
    public static final String  UI_TASKS_JAVA_REPETITION_COL_LABEL = "UI_TASKS_JAVA_REPETITION_COL_LABEL";
   
    /**
     * Message Execution Count.
     *
     */
    public static final String  UI_TASKS_JAVA_EXEC_COUNT_COL_LABEL = "UI_TASKS_JAVA_EXEC_COUNT_COL_LABEL";

    /**
     * Message Suspend.
     *
     */
    public static final String  UI_TASKS_JAVA_SUSPEND = "UI_TASKS_JAVA_SUSPEND";

    /**
     * Message Resume.
     *
     */
    public static final String  UI_TASKS_JAVA_RESUME = "UI_TASKS_JAVA_RESUME";

    /**
     * Message Terminate.
     *
     */
    public static final String  UI_TASKS_JAVA_TERMINATE = "UI_TASKS_JAVA_TERMINATE";

    /**
     * Message Delete.
     *
     */
    public static final String  UI_TASKS_JAVA_DELETE = "UI_TASKS_JAVA_DELETE";

    /**
     * Message You did not specify the name of the search result 
     * 
     */
    public static final String  UI_TASKS_JAVA_NO_RESULT_ERR_MSG = "UI_TASKS_JAVA_NO_RESULT_ERR_MSG";

    /**
     * Message You entered an invalid search results name 
     * 
     */
    public static final String  UI_TASKS_JAVA_BAD_NAME_ERR_MSG = "UI_TASKS_JAVA_BAD_NAME_ERR_MSG";

    /**
     * Message Task Summary  
     * 
     */
    public static final String  UI_TASKS_JAVA_SUMMARY_TITLE = "UI_TASKS_JAVA_SUMMARY_TITLE";

    /**
     * Message Task Status 
     * 
     */
    public static final String  UI_TASKS_JAVA_STATUS_TITLE = "UI_TASKS_JAVA_STATUS_TITLE";

    /**
     * Message Task Results  
     * 
     */
    public static final String  UI_TASKS_JAVA_RESULTS_TITLE = "UI_TASKS_JAVA_RESULTS_TITLE";

    /**
     * Message External Tasks Results  
     * 
     */
    public static final String  UI_TASKS_JAVA_EXT_RESULTS_TITLE = "UI_TASKS_JAVA_EXT_RESULTS_TITLE";

    /**
     * Message Download to Desktop
     * 
     */
    public static final String  UI_TASKS_JAVA_RESULTS_DL  = "UI_TASKS_JAVA_RESULTS_DL";

    /**
     * Message Email
     * 
     */
    public static final String  UI_TASKS_JAVA_RESULTS_EMAIL  = "UI_TASKS_JAVA_RESULTS_EMAIL";

    /**
     * Message OK
     * 
     */
    public static final String  UI_TASKS_JAVA_RESULTS_OK  = "UI_TASKS_JAVA_RESULTS_OK";

    /**
     * Message Task Parameters 
     * 
     */
    public static final String  UI_TASKS_JAVA_TASK_PARMS_TITLE  = "UI_TASKS_JAVA_TASK_PARMS_TITLE";

    /**
     * Message Launch 
     * 
     */
    public static final String  UI_TASKS_JAVA_LAUNCH  = "UI_TASKS_JAVA_LAUNCH";

    /**
     * Message Cancel 
     * 
     */
    public static final String  UI_TASKS_JAVA_CANCEL  = "UI_TASKS_JAVA_CANCEL";

    /**
     * Message Terminated  
     * 
     */
    public static final String  UI_TASKS_JAVA_STATE_TERMINATED  = "UI_TASKS_JAVA_STATE_TERMINATED";

    /**
     * Message Pending  
     * 
     */
    public static final String  UI_TASKS_JAVA_STATE_PENDING  = "UI_TASKS_JAVA_STATE_PENDING";

    /**
     * Message Completed With Errors  
     * 
     */
    public static final String  UI_TASKS_JAVA_STATE_WITH_ERRORS  = "UI_TASKS_JAVA_STATE_WITH_ERRORS";

    /**
     * Message Yes  
     * 
     */
    public static final String  UI_TASKS_JAVA_YES  = "UI_TASKS_JAVA_YES";

    /**
     * Message second  
     * 
     */
    public static final String  UI_TASKS_JAVA_SECOND  = "UI_TASKS_JAVA_SECOND";

    /**
     * Message seconds  
     * 
     */
    public static final String  UI_TASKS_JAVA_SECONDS  = "UI_TASKS_JAVA_SECONDS";

    /**
     * Message minute  
     * 
     */
    public static final String  UI_TASKS_JAVA_MINUTE  = "UI_TASKS_JAVA_MINUTE";

    /**
     * Message minutes  
     * 
     */
    public static final String  UI_TASKS_JAVA_MINUTES  = "UI_TASKS_JAVA_MINUTES";

    /**
     * Message hour  
     * 
     */
    public static final String  UI_TASKS_JAVA_HOUR  = "UI_TASKS_JAVA_HOUR";

    /**
     * Message hours  
     * 
     */
    public static final String  UI_TASKS_JAVA_HOURS  = "UI_TASKS_JAVA_HOURS";

    /**
     * Message day  
     * 
     */
    public static final String  UI_TASKS_JAVA_DAY  = "UI_TASKS_JAVA_DAY";

    /**
     * Message days  
     * 
     */
    public static final String  UI_TASKS_JAVA_DAYS  = "UI_TASKS_JAVA_DAYS";

    /**
     * Message Empty Results Table  
     * 
     */
    public static final String  UI_TASKS_JAVA_EMPTY_TABLE  = "UI_TASKS_JAVA_EMPTY_TABLE";

    /**
     * Message ERROR: No task specified.  
     * 
     */
    public static final String  UI_TASKS_SERVLET_NO_TASK  = "UI_TASKS_SERVLET_NO_TASK";

    /**
     * Message No Progress.  
     * 
     */
    public static final String  UI_TASKS_SERVLET_NO_PROGRESS  = "UI_TASKS_SERVLET_NO_PROGRESS";

    /**
     * Message Please wait...  
     * 
     */
    public static final String  UI_TASKS_SERVLET_PLEASE_WAIT  = "UI_TASKS_SERVLET_PLEASE_WAIT";

    /**
     * Message Task Complete  
     * 
     */
    public static final String  UI_TASKS_SERVLET_TASK_COMPLETE  = "UI_TASKS_SERVLET_TASK_COMPLETE";

    /**
     * Message Done  
     * 
     */
    public static final String  UI_TASKS_SERVLET_DONE  = "UI_TASKS_SERVLET_DONE";

    /**
     * Message Hosts  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_HOSTS  = "UI_TASKS_XML_SCHED_HOSTS";

    /**
     * Message Hosts  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_HOSTS_HELP  = "UI_TASKS_XML_SCHED_HOSTS_HELP";

    /**
     * Message Name  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_NAME  = "UI_TASKS_XML_SCHED_NAME";

    /**
     * Message Name  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_NAME_HELP  = "UI_TASKS_XML_SCHED_NAME_HELP";

    /**
     * Message Description  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_DESCRIPTION  = "UI_TASKS_XML_SCHED_DESCRIPTION";

    /**
     * Message Description  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_DESCRIPTION_HELP  = "UI_TASKS_XML_SCHED_DESCRIPTION_HELP";

    /**
     * Message Disable  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_DISABLE  = "UI_TASKS_XML_SCHED_DISABLE";

    /**
     * Message Disable  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_DISABLE_HELP  = "UI_TASKS_XML_SCHED_DISABLE_HELP";

    /**
     * Message Select the task to schedule:  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_TASK_NAME  = "UI_TASKS_XML_SCHED_TASK_NAME";

    /**
     * Message Select the task to schedule:  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_TASK_NAME_HELP  = "UI_TASKS_XML_SCHED_TASK_NAME_HELP";

    /**
     * Message Approximate Start Date:  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_START_DATE  = "UI_TASKS_XML_SCHED_START_DATE";

    /**
     * Message Approximate Start Date:  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_START_DATE_HELP  = "UI_TASKS_XML_SCHED_START_DATE_HELP";

    /**
     * Message Repeat Every  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_REPEAT_EVERY  = "UI_TASKS_XML_SCHED_REPEAT_EVERY";

    /**
     * Message Repeat Every  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_REPEAT_EVERY_HELP  = "UI_TASKS_XML_SCHED_REPEAT_EVERY_HELP";

    /**
     * Message Allow Start Of Multiple Instances  
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_ALLOW_MULT  = "UI_TASKS_XML_SCHED_ALLOW_MULT";

    /**
     * Message second(s)
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_SECONDS  = "UI_TASKS_XML_SCHED_SECONDS";

    /**
     * Message minute(s)
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_MINUTES  = "UI_TASKS_XML_SCHED_MINUTES";

    /**
     * Message hour(s)
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_HOURS  = "UI_TASKS_XML_SCHED_HOURS";

    /**
     * Message day(s)
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_DAYS  = "UI_TASKS_XML_SCHED_DAYS";

    /**
     * Message week(s)
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_WEEKS  = "UI_TASKS_XML_SCHED_WEEKS";

    /**
     * Message month(s)
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_MONTHS  = "UI_TASKS_XML_SCHED_MONTHS";

    /**
     * Message second(s)
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_REPETITION_SECONDS  = "UI_TASKS_XML_SCHED_REPETITION_SECONDS";

    /**
     * Message minute(s)
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_REPETITION_MINUTES  = "UI_TASKS_XML_SCHED_REPETITION_MINUTES";

    /**
     * Message hour(s)
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_REPETITION_HOURS  = "UI_TASKS_XML_SCHED_REPETITION_HOURS";

    /**
     * Message day(s)
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_REPETITION_DAYS  = "UI_TASKS_XML_SCHED_REPETITION_DAYS";

    /**
     * Message week(s)
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_REPETITION_WEEKS  = "UI_TASKS_XML_SCHED_REPETITION_WEEKS";

    /**
     * Message month(s)
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_REPETITION_MONTHS  = "UI_TASKS_XML_SCHED_REPETITION_MONTHS";

    /**
     * Message first
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_FIRST  = "UI_TASKS_XML_SCHED_FIRST";

    /**
     * Message second
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_SECOND  = "UI_TASKS_XML_SCHED_SECOND";

    /**
     * Message third
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_THIRD  = "UI_TASKS_XML_SCHED_THIRD";

    /**
     * Message fourth
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_FOURTH  = "UI_TASKS_XML_SCHED_FOURTH";

    /**
     * Message fifth
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_FIFTH  = "UI_TASKS_XML_SCHED_FIFTH";

    /**
     * Message Sunday
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_SUNDAY  = "UI_TASKS_XML_SCHED_SUNDAY";

    /**
     * Message Monday
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_MONDAY  = "UI_TASKS_XML_SCHED_MONDAY";

    /**
     * Message Tuesday
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_TUESDAY  = "UI_TASKS_XML_SCHED_TUESDAY";

    /**
     * Message Wednesday
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_WEDNESDAY  = "UI_TASKS_XML_SCHED_WEDNESDAY";

    /**
     * Message Thursday
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_THURSDAY  = "UI_TASKS_XML_SCHED_THURSDAY";

    /**
     * Message Friday
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_FRIDAY  = "UI_TASKS_XML_SCHED_FRIDAY";

    /**
     * Message Saturday
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_SATURDAY  = "UI_TASKS_XML_SCHED_SATURDAY";

    /**
     * Message January
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_JANUARY  = "UI_TASKS_XML_SCHED_JANUARY";

    /**
     * Message February
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_FEBRUARY  = "UI_TASKS_XML_SCHED_FEBRUARY";

    /**
     * Message March
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_MARCH  = "UI_TASKS_XML_SCHED_MARCH";

    /**
     * Message April
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_APRIL  = "UI_TASKS_XML_SCHED_APRIL";

    /**
     * Message May
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_MAY  = "UI_TASKS_XML_SCHED_MAY";

    /**
     * Message June
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_JUNE  = "UI_TASKS_XML_SCHED_JUNE";

    /**
     * Message July
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_JULY  = "UI_TASKS_XML_SCHED_JULY";

    /**
     * Message August
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_AUGUST  = "UI_TASKS_XML_SCHED_AUGUST";

    /**
     * Message September
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_SEPTEMBER  = "UI_TASKS_XML_SCHED_SEPTEMBER";

    /**
     * Message October
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_OCTOBER  = "UI_TASKS_XML_SCHED_OCTOBER";

    /**
     * Message November
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_NOVEMBER  = "UI_TASKS_XML_SCHED_NOVEMBER";

    /**
     * Message December
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_DECEMBER  = "UI_TASKS_XML_SCHED_DECEMBER";

    /**
     * Message Skip Missed Executions 
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_SKIP_MISSED  = "UI_TASKS_XML_SCHED_SKIP_MISSED";

    /**
     * Message Skip Missed Executions 
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_SKIP_MISSED_HELP  = "UI_TASKS_XML_SCHED_SKIP_MISSED_HELP";

    /**
     * Message Save Full Results Only If Something Was Done 
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_RESULT_OPTS  = "UI_TASKS_XML_SCHED_RESULT_OPTS";

    /**
     * Message Save Full Results Only If something Was Done 
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_RESULT_OPTS_HELP  = "UI_TASKS_XML_SCHED_RESULT_OPTS_HELP";

    /**
     * Message Wait For Tasks To Complete 
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_WAIT  = "UI_TASKS_XML_SCHED_WAIT";

    /**
     * Message Delete 
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_DELETE  = "UI_TASKS_XML_SCHED_DELETE";

    /**
     * Message Rename 
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_RENAME  = "UI_TASKS_XML_SCHED_RENAME";

    /**
     * Message Terminate
     * 
     */
    public static final String  UI_TASKS_XML_SCHED_TERMINATE  = "UI_TASKS_XML_SCHED_TERMINATE";

    /**
     * Message Select
     * 
     */
    public static final String  UI_TASKS_XML_SELECT  = "UI_TASKS_XML_SELECT";

    /**
     * Message Add
     * 
     */
    public static final String  UI_TASKS_XML_ADD  = "UI_TASKS_XML_ADD";

    /**
     * Message Remove
     * 
     */
    public static final String  UI_TASKS_XML_REMOVE  = "UI_TASKS_XML_REMOVE";

    /**
     * Message ALL
     * 
     */
    public static final String  UI_TASKS_XML_ALL  = "UI_TASKS_XML_ALL";

    /**
     * Message Expiring Password Scan Report
     * 
     */
    public static final String  UI_TASKS_XML_EXP_PASSWORD_SCAN_TITLE  = "UI_TASKS_XML_EXP_PASSWORD_SCAN_TITLE";

    /**
     * Message Expiring Password Scan Report
     * 
     */
    public static final String  UI_TASKS_XML_EXP_PASSWORD_SCAN_SUBTITLE  = "UI_TASKS_XML_EXP_PASSWORD_SCAN_SUBTITLE";

    /**
     * Message Task Name
     * 
     */
    public static final String  UI_TASKS_XML_TASK_NAME  = "UI_TASKS_XML_TASK_NAME";

    /**
     * Message Execution Mode
     * 
     */
    public static final String  UI_TASKS_XML_EXEC_MODE  = "UI_TASKS_XML_EXEC_MODE";

    /**
     * Message Execution Mode
     * 
     */
    public static final String  UI_TASKS_XML_EXEC_MODE_HELP  = "UI_TASKS_XML_EXEC_MODE_HELP";

    /**
     * Message AIX AccountScan Risk Analysis Report
     * 
     */
    public static final String  UI_TASKS_XML_AIX_RA_REPT_TITLE  = "UI_TASKS_XML_AIX_RA_REPT_TITLE";

    /**
     * Message HP-UX AccountScan Risk Analysis Report
     * 
     */
    public static final String  UI_TASKS_XML_HPUX_RA_REPT_TITLE  = "UI_TASKS_XML_HPUX_RA_REPT_TITLE";

    /**
     * Message NetWare AccountScan Risk Analysis Report
     * 
     */
    public static final String  UI_TASKS_XML_NETWARE_RA_REPT_TITLE  = "UI_TASKS_XML_NETWARE_RA_REPT_TITLE";

    /**
     * Message RedHat Linux AccountScan Risk Analysis Report
     * 
     */
    public static final String  UI_TASKS_XML_REDHAT_RA_REPT_TITLE  = "UI_TASKS_XML_REDHAT_RA_REPT_TITLE";

    /**
     * Message Solaris AccountScan Risk Analysis Report
     * 
     */
    public static final String  UI_TASKS_XML_SOLARIS_RA_REPT_TITLE  = "UI_TASKS_XML_SOLARIS_RA_REPT_TITLE";

    /**
     * Message Windows Active Directory AccountScan Risk Analysis Report
     * 
     */
    public static final String  UI_TASKS_XML_WIN_AD_RA_REPT_TITLE  = "UI_TASKS_XML_WIN_AD_RA_REPT_TITLE";

    /**
     * Message Windows Active Directory Inactive Accounts Report
     * 
     */
    public static final String  UI_TASKS_XML_WIN_AD_INACTIVE_REPT_TITLE  = "UI_TASKS_XML_WIN_AD_INACTIVE_REPT_TITLE";

    /**
     * Message Windows NT AccountScan Risk Analysis Report
     * 
     */
    public static final String  UI_TASKS_XML_WIN_NT_RA_REPT_TITLE  = "UI_TASKS_XML_WIN_NT_RA_REPT_TITLE";

    /**
     * Message Windows NT Inactive Accounts Report
     * 
     */
    public static final String  UI_TASKS_XML_WIN_NT_INACTIVE_REPT_TITLE  = "UI_TASKS_XML_WIN_NT_INACTIVE_REPT_TITLE";

    /**
     * Message Inactive Accounts Report for OS/400
     * 
     */
    public static final String  UI_TASKS_XML_OS400_INACTIVE_REPT_TITLE  = "UI_TASKS_XML_OS400_INACTIVE_REPT_TITLE";

    /**
     * Message Inactive Accounts Report for ACF2
     * 
     */
    public static final String  UI_TASKS_XML_ACF2_INACTIVE_REPT_TITLE  = "UI_TASKS_XML_ACF2_INACTIVE_REPT_TITLE";

    /**
     * Message External Resource Remedy Deferred Task
     * 
     */
    public static final String  UI_TASKS_XML_EXT_RES_REMEDY_DEFERRED_TASK  = "UI_TASKS_XML_EXT_RES_REMEDY_DEFERRED_TASK";

    /**
     * Message SPE Migration Task
     * 
     */
    public static final String  UI_TASKS_XML_SPE_MIGRATE_TASK  = "UI_TASKS_XML_SPE_MIGRATE_TASK";

    /**
     * Message External Resource Web Service Deferred Task
     * 
     */
    public static final String  UI_TASKS_XML_EXT_RES_WEB_SVC_DEFERRED_TASK  = "UI_TASKS_XML_EXT_RES_WEB_SVC_DEFERRED_TASK";

    /**
     * Message Generate Report
     * 
     */
    public static final String  UI_TASKS_XML_RA_GENERATE_REPORT  = "UI_TASKS_XML_RA_GENERATE_REPORT";

    /**
     * Message Total Accounts Scanned
     * 
     */
    public static final String  UI_TASKS_XML_TOTAL_SCANNED  = "UI_TASKS_XML_TOTAL_SCANNED";

    /**
     * Message No Users Found
     * 
     */
    public static final String  UI_TASKS_XML_NO_USERS_FOUND  = "UI_TASKS_XML_NO_USERS_FOUND";

    /**
     * Message Risk Analysis Summary for
     * 
     */
    public static final String  UI_TASKS_XML_RA_SUMMARY  = "UI_TASKS_XML_RA_SUMMARY";

    /**
     * Message Inactive Accounts Scan Complete
     * 
     */
    public static final String  UI_TASKS_XML_INACTIVE_SCANCOMPLETE  = "UI_TASKS_XML_INACTIVE_SCANCOMPLETE";

    /**
     * Message Total Accounts Scanned
     * 
     */
    public static final String  UI_TASKS_XML_TOTAL_ACCTS_SCANNED  = "UI_TASKS_XML_TOTAL_ACCTS_SCANNED";

    /**
     * Message Total Inactive Accounts
     * 
     */
    public static final String  UI_TASKS_XML_TOTAL_OFFEND_ACCTS  = "UI_TASKS_XML_TOTAL_OFFEND_ACCTS";

    /**
     * Message Account IDs Filtered Out
     * 
     */
    public static final String  UI_TASKS_XML_ACCTS_FILTERED  = "UI_TASKS_XML_ACCTS_FILTERED";

    /**
     * Message Never
     * 
     */
    public static final String  UI_TASKS_XML_OS400_NEVER  = "UI_TASKS_XML_OS400_NEVER";

    /**
     * Message Inactive Users Scan started on host
     * 
     */
    public static final String  UI_TASKS_XML_OS400_INACTIVE_STARTSCAN  = "UI_TASKS_XML_OS400_INACTIVE_STARTSCAN";

    /**
     * Message Previous Signon
     * 
     */
    public static final String  UI_TASKS_XML_OS400_PREVIOUS_SIGNON  = "UI_TASKS_XML_OS400_PREVIOUS_SIGNON";

    /**
     * Message Password Change Date
     * 
     */
    public static final String  UI_TASKS_XML_OS400_PASSWORD_CHANGE_DATE  = "UI_TASKS_XML_OS400_PASSWORD_CHANGE_DATE";

    /**
     * Message Password Expired
     * 
     */
    public static final String  UI_TASKS_XML_OS400_PASSWORD_EXPIRED  = "UI_TASKS_XML_OS400_PASSWORD_EXPIRED";

    /**
     * Message Enabled
     * 
     */
    public static final String  UI_TASKS_XML_OS400_ENABLED  = "UI_TASKS_XML_OS400_ENABLED";

    /**
     * Message Risk Analysis Report for
     * 
     */
    public static final String  UI_TASKS_XML_OS400_RISK_REPORT_PAGE  = "UI_TASKS_XML_OS400_RISK_REPORT_PAGE";

    /**
     * Message Account ID
     * 
     */
    public static final String  UI_TASKS_XML_OS400_ACCOUNTID  = "UI_TASKS_XML_OS400_ACCOUNTID";

    /**
     * Message Previous Signon Date
     * 
     */
    public static final String  UI_TASKS_XML_OS400_PREVIOUS_SIGNON_DATE  = "UI_TASKS_XML_OS400_PREVIOUS_SIGNON_DATE";

    /**
     * Message Ever Signed On
     * 
     */
    public static final String  UI_TASKS_XML_OS400_EVER_SIGNEDON  = "UI_TASKS_XML_OS400_EVER_SIGNEDON";

    /**
     * Message Password Last Changed
     * 
     */
    public static final String  UI_TASKS_XML_OS400_LAST_PWD_CHANGE_DATE  = "UI_TASKS_XML_OS400_LAST_PWD_CHANGE_DATE";

    /**
     * Message Password Expired
     * 
     */
    public static final String  UI_TASKS_XML_OS400_PWD_EXPIRED  = "UI_TASKS_XML_OS400_PWD_EXPIRED";

    /**
     * Message Scanning Account ID
     * 
     */
    public static final String  UI_TASKS_XML_OS400_SCANNING_ACCOUNTID  = "UI_TASKS_XML_OS400_SCANNING_ACCOUNTID";

    /**
     * Message Inactive Users Scan started on host
     * 
     */
    public static final String  UI_TASKS_XML_ACF2_INACTIVE_STARTSCAN  = "UI_TASKS_XML_ACF2_INACTIVE_STARTSCAN";

    /**
     * Message Account ID
     * 
     */
    public static final String  UI_TASKS_XML_ACF2_ACCOUNTID  = "UI_TASKS_XML_ACF2_ACCOUNTID";

    /**
     * Message Date of Last Access
     * 
     */
    public static final String  UI_TASKS_XML_ACF2_ACC_DATE  = "UI_TASKS_XML_ACF2_ACC_DATE";

    /**
     * Message Time of Last Access
     * 
     */
    public static final String  UI_TASKS_XML_ACF2_ACC_TIME  = "UI_TASKS_XML_ACF2_ACC_TIME";

    /**
     * Message Privileges
     * 
     */
    public static final String  UI_TASKS_XML_ACF2_PRIVILEGES_ACTIVE  = "UI_TASKS_XML_ACF2_PRIVILEGES_ACTIVE";

    /**
     * Message Password Last Changed On
     * 
     */
    public static final String  UI_TASKS_XML_ACF2_PSWD_TOD  = "UI_TASKS_XML_ACF2_PSWD_TOD";

    /**
     * Message Max Days Without Logons
     * 
     */
    public static final String  UI_TASKS_XML_ACF2_MAXDAYS  = "UI_TASKS_XML_ACF2_MAXDAYS";

}
