/*
 * Collects timing and throughput figures for a message-listening sync loop and exposes them as a
 * read-only JMX dynamic MBean. The listener loop brackets its work with startPoll/endPoll,
 * startMsgWait/endMsgWait and startProcess/endProcess; these synchronized methods build totals,
 * maxima and a message count in instance fields. When a context is set the instance is
 * authoritative, and a java.util.Timer task runs once per window: it takes the difference in
 * totals since its last run, turns it into message-rate and time-share figures, and then passes
 * the context, component and resource to SyncMediator.commit. The expected setup order is
 * setResource, then setObjectBaseName to build the MBean name, then registerMBean, with setContext
 * deciding whether the window timer may run. getDataAsMap and setDataFromMap copy the whole
 * statistics state out to a map and back in.
 */
package com.sun.idm.util;

import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.management.BaseDynamicMBean;
import com.sun.idm.management.JMXUtil;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceAttribute;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

/**
 * Inherits the MBean plumbing from BaseDynamicMBean, which consumes the attribute and operation
 * descriptors built below, and also implements JMXResourceStatus.
 */
public class JmsListenerSyncStats extends BaseDynamicMBean
    implements JMXResourceStatus {
    
    public static final String code_id = "$Id: JmsListenerSyncStats.java,v 1.6 2008/11/05 21:58:31 devuser Exp $";
    /**
     * Component name handed to TraceManager; the same name labels every entry, exit and caught
     * trace line below.
     */
    private static final String CLASS =
        "com.garrefen.adapter.ActiveSyncStats";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    /** 
     * Describes the read-only attributes exposed by this MBean.
     */
    protected MBeanAttributeInfo[] createMBeanAttributeInfo() {
        // Each entry names an attribute whose value comes from the matching public getter in this
        // class, for example MaxPollTime from getMaxPollTime. Every entry is readable and not
        // writable. Only Authoritative has the final is-getter flag set, matching the boolean
        // isAuthoritative method. Renaming a getter without changing the name here breaks the
        // attribute for JMX clients.
        return new MBeanAttributeInfo[] {
                      new MBeanAttributeInfo("CurrentPollStart",
                                             Date.class.getName(),
                                             "Get the date and time when " +
                                             "active sync last started (if " +
                                             "active sync is currently running)",
                                             true,
                                             false,
                                             false),
                      new MBeanAttributeInfo("MaxPollTime",
                                             Long.class.getName(),
                                             "Max milliseconds for one poll cycle.",
                                             true,
                                             false,
                                             false),
                      new MBeanAttributeInfo("LastCalculatedPollTime",
                                             Long.class.getName(),
                                             "Total milliseconds in poll loop including " +
                                             "current poll as of the last time it was calculated.",
                                             true,
                                             false,
                                             false),
                      new MBeanAttributeInfo("CurrentProcessStart",
                              Date.class.getName(),
                              "Get date and time when processing started for " +
                              "the current message being processed.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("CurrentProcessTime",
                              Long.class.getName(),
                              "Total milliseconds spent processing the current " +
                              "message, or zero if no message is being processed.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("AvgProcessTime",
                              Double.class.getName(),
                              "Average time in milliseconds spent processing " +
                              "messages.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("TotProcessTime",
                              Long.class.getName(),
                              "Total milliseconds spent processing messages.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("MaxProcessTime",
                              Long.class.getName(),
                              "Max milliseconds spent processing a single message.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("CurrentMsgWaitStart",
                              Date.class.getName(),
                              "Date and time when current message wait " +
                              "started, or null if no wait is pending.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("CurrentMsgWaitTime",
                              Long.class.getName(),
                              "Milliseconds spent waiting for a message.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("AvgMsgWaitTime",
                              Double.class.getName(),
                              "Average time in milliseconds spent waiting " +
                              "for messages.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("TotMsgWaitTime",
                              Long.class.getName(),
                              "Total milliseconds spent waiting for messages.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("MaxMsgWaitTime",
                              Long.class.getName(),
                              "Max milliseconds spent waiting for a single message.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("TotMsgCount",
                              Long.class.getName(),
                              "Total messages received.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("MsgCountInWindow",
                              Long.class.getName(),
                              "Messages recieved durring last window of time.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("ActualWindowTime",
                              Long.class.getName(),
                              "Actual time of last window.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("MsgPerUnittime",
                              Double.class.getName(),
                              "Messages processed during specified window.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("PollProcessPercent",
                              Double.class.getName(),
                              "Percentage of time spent processing messages.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("PollMsgWaitPercent",
                              Double.class.getName(),
                              "Percentage of time spent waiting for messages.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("PollOtherPercent",
                              Double.class.getName(),
                              "Percentage of time spent as overhead.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("PollStatistics",
                              String.class.getName(),
                              "Actual time of last window.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("Attributes",
                              List.class.getName(),
                              "Resource attributes.",
                              true,
                              false,
                              false),
                      new MBeanAttributeInfo("Authoritative",
                              Boolean.class.getName(),
                              "Is authoritative",
                              true,
                              false,
                              true)
        };
    }
  
    /** 
     * Describes the operations exposed by this MBean.
     */
    protected MBeanOperationInfo[] createMBeanOperationInfo() {

        // create the operations on the MBean 
        return new MBeanOperationInfo[] {
                      new MBeanOperationInfo("resetStatistics",
                                             "Resets statistics",
                                             new MBeanParameterInfo[] {},
                                             String.class.getName(),
                                             MBeanOperationInfo.ACTION),                                             
                      new MBeanOperationInfo("refreshAttributes",
                                             "Causes resource attributes to be reread",
                                             new MBeanParameterInfo[] {},
                                             String.class.getName(),
                                             MBeanOperationInfo.ACTION),                                             
                      new MBeanOperationInfo("getWindowMillis",
                                             "Gets the duration of statistics window in milliseconds",
                                             new MBeanParameterInfo[] {},
                                             Long.class.getName(),
                                             MBeanOperationInfo.INFO),                                             
                      new MBeanOperationInfo("setWindowMillis",
                                             "Sets the duration of the statistics window in milliseconds",
                                             new MBeanParameterInfo[] {new MBeanParameterInfo("millis", 
                                                                                              long.class.getName(), 
                                                                                              "The number of milliseconds in the statistics window")},
                                                String.class.getName(),
                                                MBeanOperationInfo.ACTION),
        };
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Attributes
    //
    ////////////////////////////////////////////////////////////////////////////

    long _jmxCurrentPollStart = 0l;
    /**
     * Poll span fields: the current start time in epoch millis (0 means no poll is open), the
     * running total of finished polls, the longest finished poll, and a snapshot of total plus
     * in-progress time taken by getCurrentTotalPollTime.
     */
    long _jmxTotPollTime = 0l;
    long _jmxMaxPollTime = 0l;
    long _jmxLastCalculatedPollTime = 0l;
    
    /**
     * Process span fields follow the same pattern as the poll fields. A start of 0 means no
     * message is being processed, and the getters test for that.
     */
    long _jmxCurrentProcessStart = 0l;
    long _jmxTotProcessTime = 0l;
    long _jmxMaxProcessTime = 0l;
    long _jmxLastCalculatedProcessTime = 0l;
    
    /**
     * Message-wait span fields follow the same pattern. Waits that end without a message still add
     * to the total but not to the maximum.
     */
    long _jmxCurrentMsgWaitStart = 0l;
    long _jmxTotMsgWaitTime = 0l;
    long _jmxMaxMsgWaitTime = 0l;
    long _jmxLastCalculatedMsgWaitTime = 0l;

    /**
     * Count of received messages. endMsgWait(true) is the only method here that increments it, and
     * both averages divide by it.
     */
    long _jmxTotMsgCount = 0l;
    
    /**
     * Length of the statistics window and the timer period, 60000 ms (one minute) by default. A
     * value of 0 or less stops startSyncCountWindow from scheduling anything.
     */
    long _jmxWindowMillis = 60000l;
    /**
     * Messages counted in the window that just closed, computed by the timer task as the total
     * count minus the count at the previous run.
     */
    long _jmxMessagesInWindow = 0l;

    /**
     * Measured wall-clock length of the window that just closed; the rate calculation uses it to
     * scale the count.
     */
    long _jmxActualWindowTime = 0l;

    /**
     * The rate and the three time-share fractions are stored as fractions between runs; the
     * Poll*Percent getters multiply them by 100.
     */
    double _jmxMessagePerUnitTime = 0.0;
    double _jmxCycleProcessPercent = 0.0;
    double _jmxCycleMsgWaitPercent = 0.0;
    double _jmxCycleOtherPercent = 0.0;

    /**
     * Cached "name=value" entries built lazily by getAttributes. Setting it to null, as
     * refreshAttributes does, forces a rebuild from the resource.
     */
    List _jmxResourceAttributeList = null;

    
    /**
     * Non-null only while a window is scheduled. resetStatistics checks it to decide whether to
     * restart the window.
     */
    Timer _windowTimer = null;

    /**
     * Must be set before setObjectBaseName and getAttributes, because both read its resource
     * attributes.
     */
    Resource _resource = null;
    String _mbeanName = null;

    /**
     * A non-null context is what makes this instance authoritative. The timer task also passes it
     * to SyncMediator.commit.
     */
    LighthouseContext _context = null;
    Component _component = null;
    
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    // Setters
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    //
    // set - Resource
    //
    //--------------------------------------------------------------------------
    public void setResource(Resource resource) {
        // Plain assignment with no side effects; the MBean name is only built later, by
        // setObjectBaseName.
        _resource = resource;
    }


    //--------------------------------------------------------------------------
    //
    // set - Component
    //
    //--------------------------------------------------------------------------
    public void setComponent(Component component) {
        // Stored for the commit call made by the window timer task.
        _component = component;
    }


    //--------------------------------------------------------------------------
    //
    // set - Context
    //
    //--------------------------------------------------------------------------
    public synchronized void setContext(LighthouseContext context) {
        // Authoritativeness is sampled before and after the assignment so the window restarts only
        // when it actually changes. Going from null to a context starts the timer. Going from a
        // context to null stops it, and the restart then schedules nothing because
        // startSyncCountWindow requires authority.
        boolean wasAuthoritative = isAuthoritative();
        
        _context = context;

        boolean isAuthoritative = isAuthoritative();
        
        if(isAuthoritative != wasAuthoritative) {
            stopSyncCountWindow();
            startSyncCountWindow();
        }
    }


    //--------------------------------------------------------------------------
    //
    // isAuthoritative
    //
    //--------------------------------------------------------------------------
    public boolean isAuthoritative() { return (_context != null);}

    //--------------------------------------------------------------------------
    //
    // set - Object Base Name
    //
    //--------------------------------------------------------------------------
    public void setObjectBaseName(String objectBaseName) {
        // Builds the JMX object name from the base name plus a quoted destination key. For
        // example, base "a=b" with destinationType "queue" and destinationName "orders" gives
        // a=b,destination="SyncStats:queue:orders". An empty or null base leaves out the leading
        // part and its comma.
        final String METHOD = "setObjectBaseName";
        TRACE.entry(4L, METHOD);

        try {
            StringBuffer nameBuf = new StringBuffer();
            if(objectBaseName != null && objectBaseName.length() > 0) {
                nameBuf.append(objectBaseName);
                nameBuf.append(",");
            }

            nameBuf.append("destination=");
            nameBuf.append("\"");
            nameBuf.append("SyncStats");


            // These lookups dereference _resource, so setResource must run first. A null resource
            // throws here, and the catch below then clears the name.
            String destType =
                (String)_resource.getResourceAttributeVal("destinationType");
            String destName =
                (String)_resource.getResourceAttributeVal("destinationName");


            // A missing type or name is left out together with its colon separator, so with
            // neither present the destination is just "SyncStats".
            if(destType != null) {
                nameBuf.append(":");
                nameBuf.append(destType);
            }

            if(destName != null) {
                nameBuf.append(":");
                nameBuf.append(destName);
            }

            nameBuf.append("\"");
            _mbeanName = nameBuf.toString();
        } catch(Throwable t) {
            // Any failure leaves the name null, and registerActiveSyncMBean then skips
            // registration and traces that instead.
            _mbeanName = null;

            TRACE.caught(1L, METHOD, t);
        }
        TRACE.exit(4L, METHOD);
    }


    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    // MBean Registration
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    //
    // is - Registered
    //
    //--------------------------------------------------------------------------
    public boolean isRegistered() throws GarrefenException {
        // Without a built name there is nothing to look up, so this reports false instead of
        // querying JMXUtil.
        if(_mbeanName == null) {
            return false;
        }
        return JMXUtil.isRegistered(_mbeanName);
    }

    //--------------------------------------------------------------------------
    //
    // Register MBean
    //
    // Register the ActiveSync MBean and start the statistics window.
    //
    //--------------------------------------------------------------------------
    public void registerMBean() {
        // Registers the MBean and asks for the window timer to start; the timer only actually
        // starts when authoritative and the window is positive.
        registerActiveSyncMBean(true);
    }
    
    //--------------------------------------------------------------------------
    //
    // Register MBean
    //
    // Register the ActiveSync MBean if it is not registered yet, and
    // optionally start the statistics window.
    //
    //--------------------------------------------------------------------------
    public void registerActiveSyncMBean(boolean startTimer) {
        // Registration is idempotent: an already registered name is not registered again. The
        // timer start still happens when requested. All exceptions are traced and swallowed, so
        // callers get no failure signal.
        final String METHOD = "registerActiveSyncMBean";
        TRACE.entry(4L, METHOD);

        try {
            if(_mbeanName == null) {
                TRACE.info(1L, METHOD, "Failed to register mbean.  _mbeanName was null");

                return;
            }

            // The isRegistered check keeps a second registration attempt for the same name from
            // reaching JMXUtil.register.
            if(!JMXUtil.isRegistered(_mbeanName))
                JMXUtil.register(this, _mbeanName); 

            if(startTimer) {
                startSyncCountWindow();
            }
            
        } catch(GarrefenException e) {
            TRACE.caught(1L, METHOD, e);
        } catch(Throwable t) {
            TRACE.caught(1L, METHOD, t);
        }

        TRACE.exit(4L, METHOD);
    }


    //--------------------------------------------------------------------------
    //
    // Unregister MBean
    //
    //--------------------------------------------------------------------------
    public void unregisterMBean() {
        // Removes the MBean only when the name is currently registered; failures are traced, not
        // thrown.
        final String METHOD = "registerActiveSyncMBean";
        TRACE.entry(4L, METHOD);
        
        try {
            // Unregistering leaves the window timer running; stopSyncCountWindow has to be called
            // separately to end it.
            if(JMXUtil.isRegistered(_mbeanName))
                JMXUtil.unregister(_mbeanName);
            
        } catch(GarrefenException e) {
            TRACE.caught(1L, METHOD, e);
        }
        
        TRACE.exit(4L, METHOD);
    }
    
    
    //--------------------------------------------------------------------------
    //
    // Methods for State Managemet 
    //
    //--------------------------------------------------------------------------
    
    public synchronized Map getDataAsMap() {
        // Snapshots every statistic under the instance lock so the values are consistent with each
        // other. setDataFromMap reads this exact key layout back in.
        Map dataMap = new HashMap();

        // Long
        dataMap.put("_jmxCurrentPollStart", new Long(_jmxCurrentPollStart));
        // The long counters and times go in boxed as Long, which is the type setDataFromMap casts
        // them back to.
        dataMap.put("_jmxTotPollTime", new Long(_jmxTotPollTime));
        dataMap.put("_jmxMaxPollTime", new Long(_jmxMaxPollTime));
        dataMap.put("_jmxLastCalculatedPollTime",
                    new Long(_jmxLastCalculatedPollTime));
        
        dataMap.put("_jmxCurrentProcessStart", new Long(_jmxCurrentProcessStart));
        dataMap.put("_jmxTotProcessTime", new Long(_jmxTotProcessTime));
        dataMap.put("_jmxMaxProcessTime", new Long(_jmxMaxProcessTime));
        dataMap.put("_jmxLastCalculatedProcessTime",
                    new Long(_jmxLastCalculatedProcessTime));
        dataMap.put("_jmxCurrentMsgWaitStart", new Long(_jmxCurrentMsgWaitStart));
        dataMap.put("_jmxTotMsgWaitTime", new Long(_jmxTotMsgWaitTime));
        
        dataMap.put("_jmxMaxMsgWaitTime", new Long(_jmxMaxMsgWaitTime));
        dataMap.put("_jmxLastCalculatedMsgWaitTime",
                    new Long(_jmxLastCalculatedMsgWaitTime));
        
        dataMap.put("_jmxTotMsgCount", new Long(_jmxTotMsgCount));
        dataMap.put("_jmxWindowMillis", new Long(_jmxWindowMillis));
        dataMap.put("_jmxMessagesInWindow", new Long(_jmxMessagesInWindow));
        dataMap.put("_jmxActualWindowTime", new Long(_jmxActualWindowTime));

        // Doubles
        dataMap.put("_jmxMessagePerUnitTime", 
                    Double.toString(_jmxMessagePerUnitTime));
        
        dataMap.put("_jmxCycleProcessPercent",
                    Double.toString(_jmxCycleProcessPercent));
        
        dataMap.put("_jmxCycleMsgWaitPercent",
                    Double.toString(_jmxCycleMsgWaitPercent));
        
        dataMap.put("_jmxCycleOtherPercent",
                    Double.toString(_jmxCycleOtherPercent));
        
        // List
        dataMap.put("_jmxResourceAttributeList", _jmxResourceAttributeList);
        
        return dataMap;
    }
    
    
    /**
     * Restores the state written by getDataAsMap under the instance lock. A missing key sets that
     * field to 0, and a wrong value type throws ClassCastException. A missing _jmxWindowMillis
     * becomes 0, so a later startSyncCountWindow schedules nothing. This method neither starts nor
     * stops the timer.
     */
    public synchronized void setDataFromMap(Map dataMap) {
        Long tmpCurrentPollStart = (Long)dataMap.get("_jmxCurrentPollStart");
        _jmxCurrentPollStart = (tmpCurrentPollStart != null) ? tmpCurrentPollStart.longValue() : 0;
                    
        Long tmpTotPollTime = (Long)dataMap.get("_jmxTotPollTime");
        _jmxTotPollTime = (tmpTotPollTime != null) ? tmpTotPollTime.longValue() : 0;
                    
        Long tmpMaxPollTime = (Long)dataMap.get("_jmxMaxPollTime");
        _jmxMaxPollTime = (tmpMaxPollTime != null) ? tmpMaxPollTime.longValue() : 0;
                    
        Long tmpLastCalculatedPollTime = (Long)dataMap.get("_jmxLastCalculatedPollTime");
        _jmxLastCalculatedPollTime = (tmpLastCalculatedPollTime != null) ? tmpLastCalculatedPollTime.longValue() : 0;
                    
        Long tmpCurrentProcessStart = (Long)dataMap.get("_jmxCurrentProcessStart");
        _jmxCurrentProcessStart = (tmpCurrentProcessStart != null) ? tmpCurrentProcessStart.longValue() : 0;
                    
        Long tmpTotProcessTime = (Long)dataMap.get("_jmxTotProcessTime");
        _jmxTotProcessTime = (tmpTotProcessTime != null) ? tmpTotProcessTime.longValue() : 0;
                    
        Long tmpMaxProcessTime = (Long)dataMap.get("_jmxMaxProcessTime");
        _jmxMaxProcessTime = (tmpMaxProcessTime != null) ? tmpMaxProcessTime.longValue() : 0;
                    
        Long tmpLastCalculatedProcessTime = (Long)dataMap.get("_jmxLastCalculatedProcessTime");
        _jmxLastCalculatedProcessTime = (tmpLastCalculatedProcessTime != null) ? tmpLastCalculatedProcessTime.longValue() : 0;
                    
        Long tmpCurrentMsgWaitStart = (Long)dataMap.get("_jmxCurrentMsgWaitStart");
        _jmxCurrentMsgWaitStart = (tmpCurrentMsgWaitStart != null) ? tmpCurrentMsgWaitStart.longValue() : 0;
                    
        Long tmpTotMsgWaitTime = (Long)dataMap.get("_jmxTotMsgWaitTime");
        _jmxTotMsgWaitTime = (tmpTotMsgWaitTime != null) ? tmpTotMsgWaitTime.longValue() : 0;
                    
        Long tmpMaxMsgWaitTime = (Long)dataMap.get("_jmxMaxMsgWaitTime");
        _jmxMaxMsgWaitTime = (tmpMaxMsgWaitTime != null) ? tmpMaxMsgWaitTime.longValue() : 0;
                    
        Long tmpLastCalculatedMsgWaitTime = (Long)dataMap.get("_jmxLastCalculatedMsgWaitTime");
        _jmxLastCalculatedMsgWaitTime = (tmpLastCalculatedMsgWaitTime != null) ? tmpLastCalculatedMsgWaitTime.longValue() : 0;
                    
        Long tmpTotMsgCount = (Long)dataMap.get("_jmxTotMsgCount");
        _jmxTotMsgCount = (tmpTotMsgCount != null) ? tmpTotMsgCount.longValue() : 0;
                    
        Long tmpWindowMillis = (Long)dataMap.get("_jmxWindowMillis");
        _jmxWindowMillis = (tmpWindowMillis != null) ? tmpWindowMillis.longValue() : 0;
                    
        Long tmpMessagesInWindow = (Long)dataMap.get("_jmxMessagesInWindow");
        _jmxMessagesInWindow = (tmpMessagesInWindow != null) ? tmpMessagesInWindow.longValue() : 0;
                    
        Long tmpActualWindowTime = (Long)dataMap.get("_jmxActualWindowTime");
        _jmxActualWindowTime = (tmpActualWindowTime != null) ? tmpActualWindowTime.longValue() : 0;

        // Doubles
        String tmpMessagePerUnitTime = (String) dataMap.get("_jmxMessagePerUnitTime");
                    
        // Double values must be strings here; text that does not parse throws
        // NumberFormatException and stops the restore, leaving the remaining fields unchanged.
        _jmxMessagePerUnitTime =
            (tmpMessagePerUnitTime != null) ? Double.parseDouble(tmpMessagePerUnitTime) : 0;
                    
        String tmpCycleProcessPercent = (String) dataMap.get("_jmxCycleProcessPercent");
                    
        _jmxCycleProcessPercent =
            (tmpCycleProcessPercent != null) ? Double.parseDouble(tmpCycleProcessPercent) : 0;
                    
        String tmpCycleMsgWaitPercent = (String) dataMap.get("_jmxCycleMsgWaitPercent");
                    
        _jmxCycleMsgWaitPercent =
            (tmpCycleMsgWaitPercent != null) ? Double.parseDouble(tmpCycleMsgWaitPercent) : 0;
                    
        String tmpCycleOtherPercent = (String) dataMap.get("_jmxCycleOtherPercent");
                    
        _jmxCycleOtherPercent =
            (tmpCycleOtherPercent != null) ? Double.parseDouble(tmpCycleOtherPercent) : 0;
                    
       // A null or absent list leaves the cache empty, so the next getAttributes call rebuilds it
       // from the resource.
       _jmxResourceAttributeList = (List) dataMap.get("_jmxResourceAttributeList");
    }
    
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    // Getters
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

   
    //--------------------------------------------------------------------------
    //
    // Get - CurrentTotalPollTime
    //
    //--------------------------------------------------------------------------
    public long getCurrentTotalPollTime(long currentTime) {
        // When authoritative, recomputes the snapshot as finished poll time plus the open poll's
        // elapsed time, measured against the given clock value. For example, a total of 50000 ms
        // with a poll opened 2000 ms before currentTime gives 52000. When not authoritative it
        // skips the recomputation and returns the stored snapshot, which may come from
        // setDataFromMap.
        long currentPollTime = 0;
        if(isAuthoritative()) {
            if(_jmxCurrentPollStart > 0) {
                // A start of 0 means no poll is open, so no in-progress time is added.
                currentPollTime += currentTime - _jmxCurrentPollStart;
            }
            
            _jmxLastCalculatedPollTime = _jmxTotPollTime + currentPollTime;
        }
        
        return _jmxLastCalculatedPollTime;
    }

    
    //--------------------------------------------------------------------------
    //
    // Get - CurrentTotalMsgWaitTime
    //
    //--------------------------------------------------------------------------
    public long getCurrentTotalMsgWaitTime(long currentTime) {
        // Same snapshot rule as for poll time, applied to message waits; the timer task calls this
        // with one shared timestamp so all three totals describe the same instant.
        long currentMsgWaitTime = 0;
        
        if(isAuthoritative()) {
            if(_jmxCurrentMsgWaitStart > 0) {
                currentMsgWaitTime += (currentTime - _jmxCurrentMsgWaitStart);
            }
            _jmxLastCalculatedMsgWaitTime = _jmxTotMsgWaitTime + currentMsgWaitTime;
        }
        return _jmxLastCalculatedMsgWaitTime;
    }

    
    //--------------------------------------------------------------------------
    //
    // get - CurrentTotalProcessTime
    //
    //--------------------------------------------------------------------------
    public long getCurrentTotalProcessTime(long currentTime) { 
        // Same snapshot rule applied to processing time. getTotProcessTime only reflects the value
        // stored the last time this ran.
        long currentProcessTime = 0;
        if(isAuthoritative()) {
            if(_jmxCurrentProcessStart > 0){
                currentProcessTime += (currentTime - _jmxCurrentProcessStart);
            }
            _jmxLastCalculatedProcessTime = _jmxTotProcessTime + currentProcessTime;
        }
        
        return _jmxLastCalculatedProcessTime;
    }


    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //
    // Data Manipulation methods
    //
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    //
    // Start Poll
    //
    //--------------------------------------------------------------------------
    public synchronized void startPoll() {
        // Opens a poll span. A later endPoll measures from this value, so the two calls must be
        // paired.
        _jmxCurrentPollStart = System.currentTimeMillis();
    }


    //--------------------------------------------------------------------------
    //
    // End Poll
    //
    //--------------------------------------------------------------------------
    public synchronized void endPoll() {
        // Measures from the start stored by startPoll, adds the result to the total and updates
        // the maximum. It then sets the start back to 0 so getters and snapshots stop counting
        // this poll as open.
        long  pollTime = System.currentTimeMillis() - _jmxCurrentPollStart;

        _jmxMaxPollTime = Math.max(pollTime,_jmxMaxPollTime);

        _jmxTotPollTime += pollTime;

        _jmxCurrentPollStart = 0; 
    }


    //--------------------------------------------------------------------------
    //
    // Start Message Wait
    //
    //--------------------------------------------------------------------------
    public synchronized void startMsgWait() {
        // Opens a wait span that endMsgWait closes.
        _jmxCurrentMsgWaitStart = System.currentTimeMillis();
    }


    //--------------------------------------------------------------------------
    //
    // End Message Wait
    //
    //--------------------------------------------------------------------------
    public synchronized void endMsgWait(boolean receivedMsg) {
        // The wait always adds to the total, but only a wait that produced a message raises the
        // count and the maximum. For example, a 200 ms wait that gets a message followed by a 300
        // ms empty wait gives a total of 500, a count of 1 and a maximum of 200.
        long  msgWaitTime = System.currentTimeMillis() - _jmxCurrentMsgWaitStart;

        if(receivedMsg) {
            _jmxTotMsgCount++;
            _jmxMaxMsgWaitTime = Math.max(msgWaitTime,_jmxMaxMsgWaitTime);
        }

        _jmxTotMsgWaitTime += msgWaitTime;

        // Setting the start back to 0 marks no wait as open for getCurrentMsgWaitStart and
        // getCurrentMsgWaitTime.
        _jmxCurrentMsgWaitStart = 0;
    }


    //--------------------------------------------------------------------------
    //
    // Start Process
    //
    //--------------------------------------------------------------------------
    public synchronized void startProcess() {
        // Opens a processing span that endProcess closes; processing does not change the message
        // count.
        _jmxCurrentProcessStart = System.currentTimeMillis();
    }


    //--------------------------------------------------------------------------
    //
    // End Process
    //
    //--------------------------------------------------------------------------
    public synchronized void endProcess() {
        // Adds the span to the processing total, updates the maximum and sets the start back to 0,
        // following the same pattern as endPoll.
        long  processTime = System.currentTimeMillis() - _jmxCurrentProcessStart;

        _jmxMaxProcessTime = Math.max(processTime,_jmxMaxProcessTime);

        _jmxTotProcessTime += processTime;

        _jmxCurrentProcessStart = 0;
    }


    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //
    // Stats getters
    //
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    //
    // Get - CurrentPollStart
    //
    //--------------------------------------------------------------------------
    public Date getCurrentPollStart(){
        // Returns null instead of an epoch Date when no poll is open, since 0 means idle.
        long pollStart = _jmxCurrentPollStart;
        Date pollStartDate = null;

        if(pollStart > 0) {
            pollStartDate = new Date(pollStart);
        }
        return pollStartDate;
    }

    //--------------------------------------------------------------------------
    //
    // Get - LastCalculatedPollTime
    //
    //--------------------------------------------------------------------------
    public Long getLastCalculatedPollTime() {
        // Returns the snapshot from the last recomputation, not a live figure; the timer task
        // refreshes it each window.
        return _jmxLastCalculatedPollTime;
    }

    //--------------------------------------------------------------------------
    //
    // Get - MaxPollTime
    //
    //--------------------------------------------------------------------------
    public Long getMaxPollTime() { return _jmxMaxPollTime;}

    //--------------------------------------------------------------------------
    //
    // Get -ProcessStart
    //
    //--------------------------------------------------------------------------
    public Date getCurrentProcessStart() {
        // Null means no message is being processed right now.
        Date processStartDate = null;
        long processStart = _jmxCurrentProcessStart;

        if(processStart > 0) {
            processStartDate = new Date(processStart);
        }
        
        return processStartDate;
    }


    //--------------------------------------------------------------------------
    //
    // Get - CurrentProcessTime
    //
    //--------------------------------------------------------------------------
    public Long getCurrentProcessTime() {
        // The start is read once into a local so the zero check and the subtraction use the same
        // value even if endProcess clears the field in between. Returns 0 when idle.
        long startTime = _jmxCurrentProcessStart;
        if(startTime > 0) {
            return System.currentTimeMillis() - startTime;
        }
        return 0L;
    }


    //--------------------------------------------------------------------------
    //
    // Get Process Time
    //
    //--------------------------------------------------------------------------
    public synchronized Double getAvgProcessTime() {
        // Divides total processing time by the received-message count, and returns 0.0 when no
        // message has been counted, which avoids dividing by zero.
        return (_jmxTotMsgCount > 0 ? (double)(_jmxTotProcessTime / _jmxTotMsgCount) : 0.0);
    }


    //--------------------------------------------------------------------------
    //
    // Get Total Process Time
    //
    //--------------------------------------------------------------------------
    public Long getTotProcessTime() {
        // Reads the snapshot field rather than the raw total, so it includes in-progress time as
        // of the last recomputation.
        return _jmxLastCalculatedProcessTime;
    }


    //--------------------------------------------------------------------------
    //
    // Get Max Process Time
    //
    //--------------------------------------------------------------------------
    public Long getMaxProcessTime() {
        return _jmxMaxProcessTime;
    }


    //--------------------------------------------------------------------------
    //
    // Get - MsgWaitStart
    //
    //--------------------------------------------------------------------------
    public Date getCurrentMsgWaitStart(){
        // Null when no wait is pending, since a start of 0 means idle.
        long waitStart = _jmxCurrentMsgWaitStart;
        Date waitStartDate = null;
        if(waitStart > 0) {
            waitStartDate = new Date(waitStart);
        }
        return waitStartDate;
    }


    //--------------------------------------------------------------------------
    //
    // Get - CurrentMsgWaitTime
    //
    //--------------------------------------------------------------------------
    public Long getCurrentMsgWaitTime(){
        // Reads the start once into a local, as getCurrentProcessTime does, and returns the live
        // elapsed wait or 0.
        long startTime = _jmxCurrentMsgWaitStart;
        if(startTime > 0) {
            return System.currentTimeMillis() - startTime;
        }else{
            return 0L;
        }
    }


    //--------------------------------------------------------------------------
    //
    // get - AvgMsgWaitTime
    //
    //--------------------------------------------------------------------------
   public synchronized Double getAvgMsgWaitTime() {
       // The average wait uses the total of all waits, empty ones included, divided by the
       // received-message count; it returns 0.0 when the count is zero.
       return (_jmxTotMsgCount > 0 ? (double)(_jmxTotMsgWaitTime / _jmxTotMsgCount) : 0.0);
   }


    //--------------------------------------------------------------------------
    //
    // Get - TotMsgWaitTime
    //
    //--------------------------------------------------------------------------
   public Long getTotMsgWaitTime() {
       // Returns the wait snapshot, which includes the open wait up to the last recomputation.
       return _jmxLastCalculatedMsgWaitTime;
   }


    //--------------------------------------------------------------------------
    //
    // Get MaxMsgWaitTime
    //
    //--------------------------------------------------------------------------
    public Long getMaxMsgWaitTime() {
        return _jmxMaxMsgWaitTime;
    }


    //--------------------------------------------------------------------------
    //
    // Get TotMsgCount
    //
    //--------------------------------------------------------------------------
    public Long getTotMsgCount() {
        // Counts only waits that ended with receivedMsg true.
        return _jmxTotMsgCount;
    }

    //--------------------------------------------------------------------------
    //
    // Get MsgCountInWindow
    //
    //--------------------------------------------------------------------------
    public Long getMsgCountInWindow() {
        // Holds the count for the last closed window. stopSyncCountWindow sets it back to 0.
        return _jmxMessagesInWindow;
    }


    //--------------------------------------------------------------------------
    //
    // Get ActualWindowTime
    //
    //--------------------------------------------------------------------------
    public Long getActualWindowTime() {
        return _jmxActualWindowTime;
    }

    //--------------------------------------------------------------------------
    //
    // Get MsgperUnitTime
    //
    //--------------------------------------------------------------------------
    public Double getMsgPerUnittime() {
        // The scaled rate from the last window in which the measured length was positive; until
        // then it stays at its previous value.
        return _jmxMessagePerUnitTime;
    }


    //--------------------------------------------------------------------------
    //
    // Get ProcessPercentage
    //
    //--------------------------------------------------------------------------
    public Double getPollProcessPercent() {
        // Converts the stored fraction to a percentage, so 0.2 is reported as 20.0.
        return _jmxCycleProcessPercent * 100;
    }


    //--------------------------------------------------------------------------
    //
    // Get MsgWaitPercent
    //
    //--------------------------------------------------------------------------
    public Double getPollMsgWaitPercent() {
        return _jmxCycleMsgWaitPercent * 100;
    }


    //--------------------------------------------------------------------------
    //
    // Get OtherPercent
    //
    //--------------------------------------------------------------------------
    public Double getPollOtherPercent() {
        return _jmxCycleOtherPercent * 100;
    }


    //--------------------------------------------------------------------------
    //
    // Get Poll Statistics
    //
    //--------------------------------------------------------------------------
    public synchronized String getPollStatistics() {
        // Joins the three percentages into one string such as "process=20.0, msgWait=75.0,
        // other=5.0", reading them under the lock so the figures come from the same window.
        StringBuffer stats = new StringBuffer();
        stats.append("process=");
        stats.append(_jmxCycleProcessPercent * 100);
        stats.append(", msgWait=");
        stats.append(_jmxCycleMsgWaitPercent * 100);
        stats.append(", other=");
        stats.append(_jmxCycleOtherPercent * 100);
        return stats.toString();
    }


    //--------------------------------------------------------------------------
    //
    // Get Atributes
    //
    //--------------------------------------------------------------------------
    public synchronized List getAttributes() {
        // Builds the cache only on first use after construction, refreshAttributes or a restore
        // without a list. Each element is a StringBuffer holding "name=value". This call needs
        // _resource to be set.
        if(_jmxResourceAttributeList == null) {
            ResourceAttribute[] attributes = _resource.getResourceAttributes();
            _jmxResourceAttributeList = new ArrayList();
            for(int i = 0; i < attributes.length; i++) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(attributes[i].getName());
                buffer.append("=");
                buffer.append(attributes[i].getValue());
                _jmxResourceAttributeList.add(buffer);
            }
        }
        return _jmxResourceAttributeList;
    }


    //--------------------------------------------------------------------------
    //
    // Reset Statistics
    //
    //--------------------------------------------------------------------------
    public synchronized String resetStatistics() {
        // Only the authoritative instance may clear its figures; any other instance gets this
        // message back and nothing changes.
        if(!isAuthoritative()) {
            return new String("Statistics can only be set on the authoritative bean");
        }
        
        // Totals, maxima, counts, window figures and snapshots are cleared, but the current start
        // fields are kept, so spans still open keep running and are counted when they end.
        _jmxTotPollTime = 0;
        _jmxMaxPollTime = 0;
        _jmxTotProcessTime = 0;
        _jmxMaxProcessTime = 0;
        _jmxTotMsgWaitTime = 0;
        _jmxMaxMsgWaitTime = 0;
        _jmxTotMsgCount = 0;
        _jmxMessagesInWindow = 0;
        _jmxActualWindowTime = 0;
        _jmxMessagePerUnitTime = 0;
        _jmxCycleProcessPercent = 0;
        _jmxCycleMsgWaitPercent = 0;
        _jmxCycleOtherPercent = 0;

        _jmxLastCalculatedMsgWaitTime = 0;
        _jmxLastCalculatedPollTime = 0;
        _jmxLastCalculatedProcessTime = 0;
        // The window is restarted only if it was already running. This gives the new timer task
        // fresh baselines taken from the zeroed totals, so its first differences are not measured
        // against pre-reset values.
        if(_windowTimer != null) {
            stopSyncCountWindow();
            startSyncCountWindow();
        }
        return new String("Statistics reset");
    }


    //--------------------------------------------------------------------------
    //
    // Refresh Attributes
    //
    //--------------------------------------------------------------------------
    public synchronized String refreshAttributes() {
        // Only drops the cache; the new list is built on the next getAttributes call.
        _jmxResourceAttributeList = null;
        return new String("Refresh requested");
    }


    //--------------------------------------------------------------------------
    //
    // Get Window Milliseconds
    //
    //--------------------------------------------------------------------------
    public Long getWindowMillis() {
        return _jmxWindowMillis;
    }


    //--------------------------------------------------------------------------
    //
    // Set Window Milliseconds
    //
    //--------------------------------------------------------------------------
    public String setWindowMillis(long millis) {
        // Rejects the change unless authoritative, so the window length and the running timer stay
        // as they were.
        if(!isAuthoritative()) {
            return new String("Window length can only be set on authoritative bean");
        }
        
        // Restarting applies the new period. A value of 0 or less leaves the timer stopped,
        // because startSyncCountWindow does not schedule for a non-positive window.
        _jmxWindowMillis = millis;
        stopSyncCountWindow();
        startSyncCountWindow();
        return new String("Successfully set window length");
    }


    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //
    // Timer Management and Rate Calculations
    //
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------


    //--------------------------------------------------------------------------
    //
    // Start Synchronization Message Rate Window
    //
    //--------------------------------------------------------------------------
    public void startSyncCountWindow() {
        // Schedules only when the window is positive and a context is set. The timer is created
        // lazily here, and stopSyncCountWindow cancels it and sets it back to null.
        if((_jmxWindowMillis > 0) && (isAuthoritative())) {
            if(_windowTimer == null) {
                _windowTimer = new Timer();
            }
            _windowTimer.schedule(new TimerTask() {
                // These baselines are captured when the task is created, in the caller's thread.
                // Each run measures the window's count and time differences against them and then
                // moves them forward. Taking the totals also refreshes the last-calculated
                // snapshots.
                long _lastCylceMsgCount = _jmxTotMsgCount;
                long _lastCycleTime = System.currentTimeMillis();

                // for process precentage calculation
                long _lastCycleMsgWaitTime = getCurrentTotalMsgWaitTime(_lastCycleTime);
                long _lastCycleProcessTime = getCurrentTotalProcessTime(_lastCycleTime);
                long _lastCyclePollTime = getCurrentTotalPollTime(_lastCycleTime);


                // The window figures are computed under the enclosing stats instance's lock, the
                // same lock its synchronized methods use to update these fields.
                public void run() {
                  synchronized(JmsListenerSyncStats.this) {
                    // The context can be cleared while the task is still scheduled; in that case
                    // the run does nothing and leaves the figures as they were.
                    if(!isAuthoritative()) {
                        return;
                    }
                    
                    long currentTime = System.currentTimeMillis();
                    // Measured elapsed time since the last run, which can differ from the
                    // configured period. The first run fires with zero delay, so its elapsed time
                    // is usually near 0.
                    long elapsedTime = currentTime - _lastCycleTime;
                    _jmxMessagesInWindow = _jmxTotMsgCount - _lastCylceMsgCount;
                    _jmxActualWindowTime = elapsedTime;



                    // The three differences are taken at one timestamp so poll, wait and process
                    // time cover the same interval.
                    long elapsedPollTime = getCurrentTotalPollTime(currentTime)
                        - _lastCyclePollTime;

                    long elapsedMsgWaitTime = getCurrentTotalMsgWaitTime(currentTime)
                        - _lastCycleMsgWaitTime;

                    long elapsedProcessTime = getCurrentTotalProcessTime(currentTime)
                        - _lastCycleProcessTime;

                    // Each share is its span's fraction of elapsed poll time, and "other" is the
                    // remainder. For example, 60000 ms of poll with 45000 ms of waiting and 12000
                    // ms of processing gives 0.75, 0.2 and 0.05. With no poll time the shares are
                    // set to 0 instead of dividing by zero.
                    if( elapsedPollTime > 0) {
                        _jmxCycleProcessPercent = (double)elapsedProcessTime/elapsedPollTime;
                        _jmxCycleMsgWaitPercent = (double)elapsedMsgWaitTime/elapsedPollTime;
                        _jmxCycleOtherPercent = (double)
                            (elapsedPollTime - elapsedMsgWaitTime - elapsedProcessTime)/elapsedPollTime;

                    } else{
                        _jmxCycleProcessPercent = 0;
                        _jmxCycleMsgWaitPercent = 0;
                        _jmxCycleOtherPercent = 0;
                    }

                    // The baselines move to this run's totals so the next window measures only new
                    // time.
                    _lastCycleMsgWaitTime = getCurrentTotalMsgWaitTime(currentTime);
                    _lastCycleProcessTime = getCurrentTotalProcessTime(currentTime);
                    _lastCyclePollTime = getCurrentTotalPollTime(currentTime);


                    // The time and count baselines advance together, so each message falls in
                    // exactly one window.
                    _lastCycleTime = currentTime;
                    _lastCylceMsgCount = _jmxTotMsgCount;

                    // Scales the window's message count by configured over actual window length.
                    // Example: 30 messages in an actual 61000 ms window with a 60000 ms setting
                    // gives about 29.5. The guard keeps a zero-length window from dividing by zero.
                    if(_jmxWindowMillis > 0 && _jmxActualWindowTime > 0) {
                        _jmxMessagePerUnitTime = ((double)_jmxWindowMillis/_jmxActualWindowTime) * _jmxMessagesInWindow;
                    }
                  }

                    // flush stats to lighthouse context
                    if(isAuthoritative()) {
                        // Runs outside the synchronized block, so the commit does not hold the
                        // statistics lock while it passes the context, component and resource on.
                        SyncMediator m = SyncMediator.getInstance();
                        m.commit(_context, _component, _resource );
                    }
                }
            }, 0, _jmxWindowMillis);
        }
    }


    //--------------------------------------------------------------------------
    //
    //
    // Stop Synchronization Message Rate Window
    //
    //--------------------------------------------------------------------------
    public void stopSyncCountWindow() {
        // Cancelling the Timer discards its scheduled task and ends its thread; setting the field
        // to null makes startSyncCountWindow create a new Timer.
        if(_windowTimer != null) {
            _windowTimer.cancel();
            _windowTimer = null;
        }
        // The per-window count is cleared whether or not a timer was running, so a stopped window
        // reports 0 messages.
        _jmxMessagesInWindow = 0;
    }
}
