package com.sun.idm.util;

import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.SyslogManager;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.management.BaseDynamicMBean;
import com.sun.idm.management.JMXUtil;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.object.XmlData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.MBeanAttributeInfo;

/**
 * This singleton mediates the activity between the lighthouse server and the
 * synchronization engine.
 */
public class SyncMediator
{
    //
    // --- id variable ---
    //
    public static final String code_id = "$Id: SyncMediator.java,v 1.17 2008/11/05 21:58:31 devuser Exp $";


    //
    // --- static variables ---
    //
    private static final String CLASS = "com.sun.idm.util.SyncMediator";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);


    /**
     * Keeps track of synchronization status information about a resource.
     */
    public static class ResourceStatus extends BaseDynamicMBean implements Cloneable
    {
        private static final String CLASS = SyncMediator.CLASS + "$ResourceStatus";
        private static final Trace TRACE = TraceManager.getTrace(CLASS);

        // Used for JMX
        static MBeanAttributeInfo[] ATTR_INFO = {
            new MBeanAttributeInfo("ProgressString", String.class.getName(),
                                   "Get the last progress string (default locale)",
                                   true, false, false),
            new MBeanAttributeInfo("ErrorStatusString", String.class.getName(),
                                   "Get the last error status set, null if none",
                                   true, false, false),
            new MBeanAttributeInfo("LastPollAttempt", Date.class.getName(),
                                   "Date of last poll attempt, or null if none.",
                                   true, false, false),
            new MBeanAttributeInfo("NextPollAttempt", Date.class.getName(),
                                   "Date of next poll attempt, or null if none.",
                                   true, false, false),
            new MBeanAttributeInfo("LastModNum", long.class.getName(),
                                   "The last (sequential) modification number.",
                                   true, false, false),
            new MBeanAttributeInfo("LastModDate", Date.class.getName(),
                                   "The Date of the last repository modification.",
                                   true, false, false),
            new MBeanAttributeInfo("LastKnownServer", String.class.getName(),
                                   "The server id of the last server to get a start request.",
                                   true, false, false),
            new MBeanAttributeInfo("LastStartTime", Date.class.getName(),
                                   "The date/time of the last start request.",
                                   true, false, false),
            new MBeanAttributeInfo("State", int.class.getName(),
                                   "UP if there is a next poll time, DOWN otherwise.",
                                   true, false, false),
            new MBeanAttributeInfo("StateString", String.class.getName(),
                                   "UP if there is a next poll time, DOWN otherwise.",
                                   true, false, false)
        };

        /**
         * These values index STATE_STR, so their order has to match that array.
         */
        public static final int UP = 0;
        public static final int DOWN = 1;
        public static final String[] STATE_STR = { "up", "down" };

        private Component _component;
        private Resource _resource;
        /**
         * The request setters keep these two flags from both being true. Setting either one clears
         * the other.
         */
        private boolean _stopRequested;
        private boolean _startRequested;
        private Message _errorStatus;
        private Date _lastPollDate;
        private Date _nextPollDate;
        private long _lastModNum;
        private Date _lastModDate;
        private String _lastKnownServer;
        private Date _lastStartTime;
        private Message _progress;

        /**
         * Instances are made only by obtainResourceStatus, one for each component and resource id
         * pair.
         */
        private ResourceStatus(Component component, Resource resource)
        {
            final String METHOD = "ResourceStatus";
            TRACE.entry2(METHOD, SyncMediator.display(component),  SyncMediator.display(resource));
            _component = component;
            _resource = resource;
            _stopRequested = false;
            _startRequested = false;
            TRACE.exit2(METHOD);
        }

        /**
         * Get the associated resource.
         * @return the associated resource.
         */
        public Resource getResource()
        {
            final String METHOD = "getResource";
            TRACE.entry1(METHOD);
            TRACE.exit1(METHOD, SyncMediator.display(_resource));
            return _resource;
        }

        private synchronized void setErrorStatus(Message message)
        {
            final String METHOD = "setErrorStatus";
            TRACE.entry2(METHOD, message);
            _errorStatus = message;
            TRACE.exit2(METHOD);
        }
        public synchronized Message getErrorStatus()
        {
            final String METHOD = "getErrorStatus";
            TRACE.entry1(METHOD);
            TRACE.exit1(METHOD, _errorStatus);
            return _errorStatus;
        }
        public String getErrorStatusString()
        {
            final String METHOD = "getErrorStatusString";
            TRACE.entry1(METHOD);
            String result = null;
            Message errorStatus = getErrorStatus();
            if (errorStatus != null)
            {
                result = errorStatus.toString();
            }
            TRACE.exit1(METHOD, result);
            return result;
        }
        private synchronized void setNextPollAttempt(Date nextPollDate) {
            final String METHOD = "setNextPollAttempt";
            TRACE.entry2(METHOD, nextPollDate);
            // The previous next-poll date moves into the last-poll slot before the new value is
            // stored. So every call shifts history by one step, and two calls in a row let a
            // caller choose the last-poll date: the first call supplies it, the second sets the
            // real next date.
            _lastPollDate = _nextPollDate;
            if (nextPollDate != null)
            {
                _nextPollDate = new Date(nextPollDate.getTime());
            } 
            else
            {
                _nextPollDate = null;
            }
            TRACE.exit2(METHOD);
        }
        private synchronized void setLastModNum(long lastModNum) {
            final String METHOD = "setLastModNum";
            TRACE.entry2(METHOD, new Long(lastModNum));
            _lastModNum = lastModNum;
            TRACE.exit2(METHOD);
        }
        private synchronized void setLastModDate(Date lastModDate) {
            final String METHOD = "setLastModDate";
            TRACE.entry2(METHOD, lastModDate);
            _lastModDate = lastModDate;
            TRACE.exit2(METHOD);
        }
        private void setLastKnownServer(String server) {
            final String METHOD = "setLastKnownServer";
            TRACE.entry2(METHOD, server);
            _lastKnownServer = server;
            TRACE.exit2(METHOD);
        }
        private void setLastStartTime(Date startRequest) {
            final String METHOD = "startRequest";
            TRACE.entry2(METHOD, startRequest);
            if (startRequest != null)
            {
                _lastStartTime = new Date(startRequest.getTime());
            }
            else
            {
                _lastStartTime = null;
            }
            TRACE.exit2(METHOD);
        }
        private void setProgress(Message progress) {
            final String METHOD = "setProgress";
            TRACE.entry2(METHOD, progress);
            _progress = progress;
            TRACE.exit2(METHOD);
        }
        public Message getProgress()
        {
            final String METHOD = "getProgress";
            TRACE.entry1(METHOD);
            TRACE.exit1(METHOD, _progress);
            return _progress;
        }

        /**
         * This is a deep copy of the mutable parts. The dates come back already copied by the
         * getters, and the messages are cloned. The component, the resource and the JMX status are
         * still shared with the original. Holding this monitor keeps the synchronized fields from
         * changing halfway through the copy.
         */
        public synchronized Object clone() throws CloneNotSupportedException
        {
            final String METHOD = "clone";
            TRACE.entry1(METHOD);
            ResourceStatus result = (ResourceStatus)super.clone();
            // The getters already return copies, so their results go straight into the clone's
            // fields.
            result._lastPollDate = getLastPollAttempt();
            result._nextPollDate = getNextPollAttempt();
            Message errorStatus = getErrorStatus(), clonedErrorStatus = null;
            if (errorStatus != null)
            {
                try
                {
                    // If the message cannot be cloned, a new Message built from its text stands
                    // in, so a clone never shares a Message with the cached status.
                    clonedErrorStatus = (Message)errorStatus.cloneObject();
                }
                catch (GarrefenException e)
                {
                    clonedErrorStatus = new Message(errorStatus.toString());
                    TRACE.caught1(METHOD, e);
                }
            }
            result.setErrorStatus(clonedErrorStatus);
            result.setLastStartTime(getLastStartTime());
            result.setLastModDate(getLastModDate());
            Message progress = getProgress(), clonedProgress = null;
            if (progress != null)
            {
                try
                {
                    clonedProgress = (Message)progress.cloneObject();
                }
                catch (GarrefenException e)
                {
                    clonedProgress = new Message(progress.toString());
                    TRACE.caught1(METHOD, e);
                }
            }
            result.setProgress(clonedProgress);
            TRACE.exit1(METHOD, SyncMediator.display(result));
            return result;
        }

        private synchronized void setStopRequested()
        {
            final String METHOD = "setStopRequested";
            TRACE.entry2(METHOD);
            _stopRequested = true;
            // A stop also clears the next poll, so the state turns DOWN right away. A pending
            // start request is cancelled as well.
            _nextPollDate = null;
            _startRequested = false;
            TRACE.exit2(METHOD);
        }
        private synchronized void setStartRequested()
        {
            final String METHOD = "setStartRequested";
            TRACE.entry2(METHOD);
            // A start cancels a pending stop but leaves the poll dates alone. The state stays as
            // it was until a next poll is set.
            _startRequested = true;
            _stopRequested = false;
            TRACE.exit2(METHOD);
        }

        /**
         * Return true if a stop has been requested for the associated
         * resource.
         * @return true if a stop has been requested for the associated
         * resource.
         */
        public synchronized boolean isStopRequested()
        {
            final String METHOD = "isStopRequested";
            TRACE.entry1(METHOD);
            TRACE.exit1(METHOD, _stopRequested);
            return _stopRequested;
        }

        /**
         * Return true if a start has been requested for the associated
         * resource.
         * @return true if a start has been requested for the associated
         * resource.
         */
        public synchronized boolean isStartRequested()
        {
            final String METHOD = "isStartRequested";
            TRACE.entry1(METHOD);
            TRACE.exit1(METHOD, _startRequested);
            return _startRequested;
        }

        /**
         * Get the last progress string set for the associated resource.
         * @return the currently set progress string for the associated
         * resource.
         */
        public String getProgressString()
        {
            final String METHOD = "getProgressString";
            TRACE.entry1(METHOD);
            TRACE.exit1(METHOD, _progress);
            // An unset progress message is reported as an empty string, while an unset error
            // status is reported as null.
            return (_progress == null) ? "" : _progress.toString();
        }

        /**
         * Gets then next poll date if it has been set.
         * @return the next poll date, or null if one has not been set.
         */
        public synchronized Date getNextPollAttempt() {
            final String METHOD = "getNextPollAttempt";
            TRACE.entry1(METHOD);
            Date result = null;
            if (_nextPollDate != null)
            {
                result = new Date(_nextPollDate.getTime());
            }
            TRACE.exit1(METHOD, result);
            return result;
        }

        /**
         * This is the last date that a poll was scheduled for the associated
         * resource, or null if none exists.
         * @return the last poll date, or null if it has not been set.
         */
        public synchronized Date getLastPollAttempt() {
            final String METHOD = "getLastPollAttempt";
            TRACE.entry1(METHOD);
            Date result = null;
            if (_lastPollDate != null)
            {
                result = new Date(_lastPollDate.getTime());
            }
            TRACE.exit1(METHOD, result);
            return result;
        }

        /**
         * Get the assigned modification number.
         * @return The last modification number assigned.
         */
        public long getLastModNum()
        {
            final String METHOD = "getLastModNum";
            TRACE.entry1(METHOD);
            TRACE.exit1(METHOD, _lastModNum);
            return _lastModNum;
        }

        /**
         * Get the last modification date.
         * @return the last modification date
         */
        public Date getLastModDate()
        {
            final String METHOD = "getLastModDate";
            TRACE.entry1(METHOD);
            Date result = null;
            if (_lastModDate != null)
            {
                result = new Date(_lastModDate.getTime());
            }
            TRACE.exit1(METHOD, result);
            return result;
        }

        /**
         * Get the server id of the last known server to get a start request.
         *
         * @return The last known server.
         */
        public String getLastKnownServer()
        {
            final String METHOD = "getLastKnownServer";
            TRACE.entry1(METHOD);
            TRACE.exit1(METHOD, _lastKnownServer);
            // An unset server is reported as an empty string, and commit persists that empty
            // string, not null.
            return (_lastKnownServer == null) ? "" : _lastKnownServer;
        }

        /**
         * Get the date/time of the last start request.
         *
         * @return The last start request date/time.
         */
        public Date getLastStartTime()
        {
            final String METHOD = "getLastStartTime";
            TRACE.entry1(METHOD);
            Date result = null;
            if (_lastStartTime != null)
            {
                result = new Date(_lastStartTime.getTime());
            }
            TRACE.exit1(METHOD, result);
            return result;
        }

        /**
         * Get the current state of the resource.
         *
         * @return UP if it is expected that the resource will be polled again,
         * DOWN otherwise.
         */
        public int getState()
        {
            final String METHOD = "getState";
            TRACE.entry1(METHOD);
            // UP depends only on whether a next poll date is set. The error status and the request
            // flags play no part.
            int result = (_nextPollDate != null) ? UP : DOWN;
            TRACE.exit1(METHOD, result);
            return result;
        }

        /**
         * Get the current state of the resource.
         *
         * @return "up" if it is expected that the resource will be polled again,
         * "down" otherwise.
         */
        public String getStateString()
        {
            final String METHOD = "getStateString";
            TRACE.entry1(METHOD);
            // This depends on getState returning only UP or DOWN, the two valid indexes into
            // STATE_STR.
            final String result = STATE_STR[getState()];
            TRACE.exit2(METHOD, result);
            return result;
        }

        /**
         * Resource adapter specific status associated with the synchronization
         * status.
         */
        JMXResourceStatus _jmxResourceStatus = null;

        private void setJmxResourceStatus(JMXResourceStatus jmxResourceStatus)
        {
            _jmxResourceStatus = jmxResourceStatus;
        }

        /**
         * Return resource-specific synchronization status, if available.
         *
         * @return The JMXResourceStatus associated with the status, if
         * available; null otherwise.
         */
        public JMXResourceStatus getJmxResourceStatus()
        {
            return _jmxResourceStatus;
        }

        public String getObjectName()
        {
            final String METHOD = "getObjectName";
            TRACE.entry1(METHOD);
            
            // Example: component "C", resource type "T" and name "R" give
            // type=Cluster,service=Synchronization,component=C,resType="T",name="R". The quotes
            // keep the type and name as single values.
            StringBuffer buf = new StringBuffer(128);
            buf.append("type=Cluster,service=Synchronization");
            buf.append(",component=").append(_component.getName());
            buf.append(",resType=\"");
            buf.append(_resource.getTypeString()).append('"');
            buf.append(",name=\"");
            buf.append(_resource.getDisplayableName()).append('"');
            String result = buf.toString();
            
            TRACE.exit1(METHOD, result);
            return result;
        }

        protected MBeanAttributeInfo[] createMBeanAttributeInfo() {
            return ATTR_INFO;
        }

        protected String getMBeanDescription() {
            return "Monitoring status for an ActiveSync resource.";
        }
    }

    //
    // --- non-static variables ---
    //
    private final Map _componentToStatusMap = new HashMap();


    //
    // --- constants ---
    //
    private static SyncMediator _sMediator = new SyncMediator();
    /**
     * These keys are what gets stored in the repository, so renaming one means data already saved
     * under the old key is no longer read back.
     */
    private static final String PROGRESS_MSG = "progressMessage";
    private static final String ERROR_STATUS = "errorStatus";
    private static final String LAST_POLL_DATE = "lastPollDate";
    private static final String NEXT_POLL_DATE = "nextPollDate";
    private static final String LAST_MOD_DATE = "lastModDate";
    private static final String LAST_MOD_NUM = "lastModNum";
    private static final String LAST_KNOWN_SERVER = "lastKnownServer";
    private static final String LAST_START_TIME = "lastStartTime";
    private static final String STATS_DATA = "ActiveSyncStats";
    private static final String SYNC_PREFIX = "SYNC_";

    public static SyncMediator getInstance()
    {
        return _sMediator;
    }

    private SyncMediator() { }

    /**
     * Request that a currently running synchronization be stopped.
     *
     * @param component The component that owns the synchronization.
     * @param resource The resource of interest.
     */
    public void requestStop(Component component, Resource resource)
    {
        final String METHOD = "requestStop";
        TRACE.entry1(METHOD, display(component),  display(resource));

        ResourceStatus rs = obtainResourceStatus(component, resource);
        if (rs != null)
        {
            rs.setStopRequested();
        }

        TRACE.exit1(METHOD);
    }

    /**
     * Request that a synchronization will be started within the engine.
     *
     * @param component The component that owns the synchronization.
     * @param resource The resource of interest.
     */
    public void requestStart(Component component, Resource resource)
    {
        final String METHOD = "requestStart";
        TRACE.entry1(METHOD, display(component),  display(resource));
        
        ResourceStatus rs = obtainResourceStatus(component, resource);
        if (rs != null)
        {
            rs.setStartRequested();
            rs.setLastKnownServer(Util.getServerId());
            rs.setLastStartTime(new Date());
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Get the stop request state.
     *
     * @param component The component that owns the synchronization.
     * @param resource The resource of interest.
     *
     * @return A boolean indicating whether a stop has been requested for the
     *         associated resource.
     */
    public boolean isStopRequested(Component component, Resource resource)
    {
        final String METHOD = "isStopRequested";
        TRACE.entry1(METHOD, display(component),  display(resource));
        
        boolean result = false;
        ResourceStatus rs = obtainResourceStatus(component, resource);
        if (rs != null)
        {
            result = rs.isStopRequested();
        }
        TRACE.exit1(METHOD, result);
        return result;
    }

    /**
     * Get the start request state.
     *
     * @param component The component that owns the synchronization.
     * @param resource The resource of interest.
     *
     * @return A boolean indicating whether a start has been requested for the
     *         associated resource.
     */
    public boolean isStartRequested(Component component, Resource resource)
    {
        final String METHOD = "isStartRequested";
        TRACE.entry1(METHOD, display(component),  display(resource));

        boolean result = false;
        ResourceStatus rs = obtainResourceStatus(component, resource);
        if (rs != null)
        {
            result = rs.isStartRequested();
        }
        TRACE.exit1(METHOD, result);
        return result;
    }

    /**
     * Clear the stored error status.
     *
     * @param component The component that owns the resource of interest.
     * @param resource The resource of interest.
     */
    public void clearErrorStatus(Component component, Resource resource)
    {
        final String METHOD = "clearErrorStatus";
        TRACE.entry1(METHOD, display(component),  display(resource));

        ResourceStatus rs = obtainResourceStatus(component, resource);
        if (rs != null)
        {
            rs.setErrorStatus(null);
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Updates the progress message.
     * @param component The component that owns the resource of interest.
     * @param resource The resource of interest.
     * @param message A message to set as the progress value.
     */
    public void setProgress(Component component, Resource resource,
                            Message message)
    {
        final String METHOD = "setProgress";
        TRACE.entry1(METHOD, display(component),  display(resource), message);

        ResourceStatus rs = obtainResourceStatus(component, resource);
        if (rs != null)
        {
            rs.setProgress(message);
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Updates the error status.
     * @param component The component that owns the resource of interest.
     * @param resource The resource of interest.
     * @param message A message to set as the error status value.
     */
    public void setErrorStatus(Component component, Resource resource,
                               Message message)
    {
        final String METHOD = "setErrorStatus";
        TRACE.entry1(METHOD, display(component),  display(resource), message);

        ResourceStatus rs = obtainResourceStatus(component, resource);
        if (rs != null)
        {
            rs.setErrorStatus(message);
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Get the error status.
     *
     * @param component The component that owns the resource of interest.
     * @param resource The resource of interest.
     * @return the stored error status.
     */
    public Message getErrorStatus(Component component, Resource resource)
    {
        final String METHOD = "getErrorStatus";
        TRACE.entry1(METHOD, display(component),  display(resource));

        Message result = null;
        // With a null context no repository read happens. The message returned comes from a clone,
        // not the cached status.
        ResourceStatus rs = getResourceStatus(null, component, resource);
        if (rs != null)
        {
            result = rs.getErrorStatus();
        }
        TRACE.exit1(METHOD, result);
        return result;
    }

    /**
     * Sets the next poll time.
     *
     * @param component The component that owns the resource of interest.
     * @param resource The resource of interest.
     * @param nextPoll A date/time when the next synchronization poll will be
     * attempted, null if undetermined.
     */
    public void setNextPollAttempt(Component component, Resource resource,
                                   Date nextPoll)
    {
        ResourceStatus rs = obtainResourceStatus(component, resource);
        final String METHOD = "setNextPollAttempt";
        TRACE.entry1(METHOD, display(component),  display(resource), nextPoll);
        if (rs != null)
        {
            rs.setNextPollAttempt(nextPoll);
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Get resource adapter specific synchronization status.
     *
     * @param component The component that owns the resource of interest.
     * @param resource The resource of interest.
     *
     * @return A JMXResourceStatus for the specified resource.
     */
    public JMXResourceStatus getJmxResourceStatus(Component component,
                                                  Resource resource)
    {
        final String METHOD = "JMXResourceStatus";
        TRACE.entry1(METHOD, display(component),  display(resource));

        JMXResourceStatus result = null;
        ResourceStatus rs = obtainResourceStatus(component, resource);
        if (rs != null)
        {
            result = rs.getJmxResourceStatus();
        }

        TRACE.exit1(METHOD, result);
        return result;
    }

    /**
     * Remove the existing next poll time, and set the last poll time.
     * This is the natural first step to be called prior to the poll
     * attempt.
     *
     * @param component The component that owns the resource of interest.
     * @param resource The resource of interest.
     * @param lastAttempt The last poll time attempt.
     */
    public void setLastPollAttempt(Component component, Resource resource,
                            Date lastAttempt)
    {
        final String METHOD = "setLastPollAttempt";
        TRACE.entry1(METHOD, display(component),  display(resource), lastAttempt);
        
        // Setting the next poll twice shifts lastAttempt into the last poll slot
        setNextPollAttempt(component, resource, lastAttempt);
        
        // The first call parked lastAttempt as the next poll. This second call shifts it into the
        // last-poll slot and leaves the next poll null, so getState reports DOWN until a later
        // setNextPollAttempt supplies a date.
        setNextPollAttempt(component, resource, null);
        
        TRACE.exit1(METHOD);
    }

    /**
     * Get resource status for the given resource.
     * @param context The context to use for data retrieval.
     * @param component The component that owns the resource of interest.
     * @param resource The resource of interest.
     * @return resource status info
     */
    public ResourceStatus getResourceStatus(LighthouseContext context,
                                            Component component,
                                            Resource resource)
    {
        final String METHOD = "getResourceStatus";
        TRACE.entry1(METHOD, display(context), display(component),  display(resource));

        if (context != null)
        {
            refreshResourceStatus(context, component, resource);
        }
        
        // When a context is given, the cache is refreshed from the repository first. The caller
        // receives a clone, so changing it never alters the cached status. The result is null for
        // a resource that is not ActiveSync, or if cloning fails.
        ResourceStatus result = null, status = obtainResourceStatus(component, resource);
        if (status != null)
        {
            try
            {
                result = (ResourceStatus)status.clone();
            }
            catch (CloneNotSupportedException e)
            {
                TRACE.caught1(METHOD, e);
            }
        }
        
        TRACE.exit1(METHOD, display(result));
        return result;
    }
    
    /**
     * Retrieve status information from the persisted location and update
     * our cached data.
     * @param context The context to use for data retrieval.
     * @param component The component that owns the resource of interest.
     * @param resource The resource of interest.
     */
    private void refreshResourceStatus(LighthouseContext context,
                                 Component component,
                                 Resource resource)
    {
        final String METHOD = "refreshResourceStatus";
        TRACE.entry1(METHOD, display(context), display(component),  display(resource));
        
        // Any null argument makes this return without work, which lets refresh pass components it
        // could not resolve.
        if ((context == null) || (component == null) || (resource == null))
        {
            return;
        }
        
        try
        {
            XmlData syncData = getSyncData(context, resource);
            if (syncData != null)
            {
                Map syncMap = (Map)syncData.getExtension();
                if (syncMap != null)
                {
                    Map componentSyncMap = (Map)syncMap.get(component.getName());
                    if (componentSyncMap != null)
                    {
                        Map statusDataMap =
                            (Map)componentSyncMap.get("SynchronizationStatus");
                        if (statusDataMap != null)
                        {
                            ResourceStatus status = obtainResourceStatus(component, resource);
                            // Persisted data is applied only when its number is strictly greater
                            // than the local one. A missing or non-numeric entry reads as -1, so
                            // it is never applied. A fresh status starts at 0, so the first commit
                            // anywhere, which writes 1, is picked up.
                            if (status.getLastModNum() < getLastModNum(statusDataMap))
                            {
                                updateLocalStatus(status, statusDataMap);
                            }
                        }
                    }
                }
            }
            
        }
        catch (GarrefenException e)
        {
            // The suffixes 10, 11 and 12 after the component's DB key tell the load, save and
            // JMX-registration failures apart in the log.
            String errorCode = component.getDBKey() + "10";
            Message errorMessage = new Message("SYNC_UNABLE_TO_LOAD_STATUS",
                                               component.getName(),
                                               resource.getName(),
                                               resource.getId());
            SyslogManager.getLogger(component).error(errorCode, e, errorMessage);
            TRACE.caught1(METHOD, e);
        }
        
        TRACE.exit1(METHOD);
    }

    /**
     * Get the saved modification number associated with the status map.
     * @param statusDataMap Synchronization status data Map.
     * @return the modification number, or -1 if one could not be retrieved.
     */
    private long getLastModNum(Map statusDataMap)
    {
        final String METHOD = "getLastModNum";
        TRACE.entry2(METHOD, display(statusDataMap));
        TRACE.variable3(METHOD, "statusDataMap", statusDataMap);
        // -1 stands for "unknown". It is always below any stored number, so the comparison in
        // refreshResourceStatus never applies such data.
        long lastPersistedModNum = -1;
        if (statusDataMap != null)
        {
            Object lastModValue = statusDataMap.get(LAST_MOD_NUM);
            if (lastModValue instanceof Number)
            {
                lastPersistedModNum = ((Number)lastModValue).longValue();
            }
        }
        TRACE.exit2(METHOD, lastPersistedModNum);
        return lastPersistedModNum;
    }

    /**
     * Updates the status with the data contained within newer persisted data.
     * @param status the status to update.
     * @param statusDataMap the persisted data.
     */
    private void updateLocalStatus(ResourceStatus status, Map statusDataMap)
    {
        final String METHOD = "updateLocalStatus";
        TRACE.entry2(METHOD, display(status), display(statusDataMap));
        TRACE.variable3(METHOD, "status", display(status));
        TRACE.variable3(METHOD, "statusDataMap", statusDataMap);

        // The synchronized setters use this same monitor, and the unsynchronized ones (progress,
        // last known server, last start time) are also covered while inside this block. A reader
        // using the synchronized getters therefore sees either the old set of values or the new
        // one, never a mix.
        synchronized(status)
        {
            status.setLastModNum(getLastModNum(statusDataMap));
            Object statusValue = statusDataMap.get(ERROR_STATUS);
            if (statusValue instanceof Message)
            {
                status.setErrorStatus((Message)statusValue);
            }
            statusValue = statusDataMap.get(PROGRESS_MSG);
            if (statusValue instanceof Message)
            {
                status.setProgress((Message)statusValue);
            }
            // The order of these two blocks matters. The persisted last-poll date goes in as a
            // "next" date first, so the next-poll call below shifts it into the last-poll slot. If
            // the entry is missing, the last-poll slot instead receives whatever next-poll date
            // was in memory.
            statusValue = statusDataMap.get(LAST_POLL_DATE);
            if (statusValue instanceof Date)
            {
                status.setNextPollAttempt((Date)statusValue);
            }
            statusValue = statusDataMap.get(NEXT_POLL_DATE);
            if (statusValue instanceof Date)
            {
                status.setNextPollAttempt((Date)statusValue);
            }
            else
            {
                // A missing or non-Date next-poll entry is read as "no poll scheduled", which
                // makes the state DOWN. The other entries are different: when absent, they leave
                // the in-memory value unchanged.
                status.setNextPollAttempt(null);
            }
            statusValue = statusDataMap.get(LAST_MOD_DATE);
            if (statusValue instanceof Date)
            {
                status.setLastModDate((Date)statusValue);
            }
            statusValue = statusDataMap.get(LAST_KNOWN_SERVER);
            if (statusValue instanceof String)
            {
                status.setLastKnownServer((String)statusValue);
            }
            statusValue = statusDataMap.get(LAST_START_TIME);
            if (statusValue instanceof Date)
            {
                status.setLastStartTime((Date)statusValue);
            }
            statusValue = statusDataMap.get(STATS_DATA);
            if (statusValue instanceof Map)
            {
                JMXResourceStatus jmxResourceStatus =
                    status.getJmxResourceStatus();
                if (jmxResourceStatus != null)
                {
                    Resource resource = status.getResource();
                    if (resource != null)
                    {
                        // The persisted statistics are applied only when this status already has
                        // an adapter-specific JMX status. Otherwise they are ignored.
                        jmxResourceStatus.setDataFromMap((Map)statusValue);
                    } 
                }
            }
        }
        
        TRACE.exit2(METHOD);
    }

    /**
     * Persist the current state of the in-memory information to the persistence
     * object. This will gather up all of the data for the component/resource
     * pair and save it into the persistence object.
     * @param context The context to use for data persistence.
     * @param component The component that owns the resource of interest.
     * @param resource The resource of interest.
     */
    public void commit(LighthouseContext context, Component component, Resource resource)
    {
        final String METHOD = "commit";
        TRACE.entry1(METHOD,
                     display(context), display(component),  display(resource));
        
        if ((context == null) || (component == null) || (resource == null))
        {
            return;
        }
        
        Map options = new HashMap();
        options.put("user", component.getName());
        // With this option, checkout may return null for a resource that has never been committed.
        // The null branch below then builds a new object under the same name.
        options.put("allowNotFound", Boolean.TRUE);
        
        Map exportedStatus = new HashMap();
        
        // This is the same monitor obtainResourceStatus and clear use, and it is reentrant. No
        // status can be created or cleared while a commit is exporting. It also means the
        // repository round trip below runs with every status lookup blocked.
        synchronized(_componentToStatusMap)
        {
            // The refresh runs inside the lock and before the values are exported. Any newer
            // status written by another server is absorbed first, and the number written below is
            // then one past the larger of the two. Example: local 4, persisted 7, so the refresh
            // loads 7 and this commit writes 8.
            refreshResourceStatus(context, component, resource);
            ResourceStatus status = obtainResourceStatus(component, resource);
            exportedStatus.put(ERROR_STATUS, status.getErrorStatus());
            exportedStatus.put(PROGRESS_MSG, status.getProgress());
            exportedStatus.put(LAST_POLL_DATE, status.getLastPollAttempt());
            exportedStatus.put(NEXT_POLL_DATE, status.getNextPollAttempt());
            exportedStatus.put(LAST_KNOWN_SERVER, status.getLastKnownServer());
            exportedStatus.put(LAST_START_TIME, status.getLastStartTime());

            // Update the last modification date and number
            Date now = new Date();
            status.setLastModDate(now);
            exportedStatus.put(LAST_MOD_DATE, now);
            long modNum = status.getLastModNum();
            // The in-memory number is raised together with the exported one. This server then
            // treats its own write as already seen, so a later refresh does not re-apply it.
            status.setLastModNum(++modNum);
            exportedStatus.put(LAST_MOD_NUM, new Long(modNum));
            
            // get the JMX status for this resource status, if available.
            JMXResourceStatus jmxResourceStatus =
                status.getJmxResourceStatus();
            if (jmxResourceStatus != null)
            {
                exportedStatus.put(STATS_DATA, jmxResourceStatus.getDataAsMap());
            }
            
            String objname = getSyncObjectName(resource);
            
            try
            {
                // The checked-out object is changed and checked back in below. A failure anywhere
                // in this block is logged instead of thrown, so commit never throws for repository
                // errors.
                XmlData syncData = (XmlData)context.checkoutObject(Type.XML_DATA,
                                                                   objname,
                                                                   options);
                
                if (syncData == null)
                {
                    syncData = new XmlData();
                    syncData.setName(objname);
                    syncData.setAuthType("SyncStatus");
                }
                Map syncMap = (Map)syncData.getExtension();
                if (syncMap == null)
                {
                    syncMap = new HashMap();
                }
                Map componentSyncMap = (Map)syncMap.get(component.getName());
                if (componentSyncMap == null)
                {
                    componentSyncMap = new HashMap();
                    syncMap.put(component.getName(), componentSyncMap);
                }
                // The status entry for this component is replaced whole on each commit. Other
                // components' entries, and the "ResourceAdapterData" entry kept by
                // setResourceAdapterData, are left in place because the existing extension is read
                // and modified rather than rebuilt.
                componentSyncMap.put("SynchronizationStatus", exportedStatus);
                syncData.setExtension(syncMap);
                syncData.setDisplayName(getSyncObjectDisplayName(resource));
                
                context.checkinObject(syncData, options);
                // The cached copy is dropped after check-in, so later reads of this object do not
                // come from the cache.
                context.getCache().decacheObject(syncData);
                
            } catch (GarrefenException e)
            {
                String errorCode = component.getDBKey() + "11";
                Message errorMessage = new Message("SYNC_UNABLE_TO_SAVE_STATUS",
                                                   component.getName(),
                                                   resource.getName(),
                                                   resource.getId());
                SyslogManager.getLogger(component).error(errorCode, e, errorMessage);
                TRACE.caught1(METHOD, e);
            }
        }
        TRACE.exit1(METHOD);
    }

    /**
     * This refreshes the status of all possible resource statuses that are
     * being maintained in memory. This provides the ability for the data to
     * be updated based upon other server updates.
     * @param context The context to use for data retrieval.
     * @throws GarrefenException Thrown when data retrieval fails.
     */
    public void refresh(LighthouseContext context) throws GarrefenException
    {
        final String METHOD = "refresh";
        TRACE.entry1(METHOD, display(context));
        
        // A null context means there is no repository to read from, so nothing is refreshed and
        // nothing is thrown.
        if (context == null)
        {
            return;
        }
        
        Map componentNameToKeyMap = getComponentNameToKeyMap();
        QueryOptions options = new QueryOptions();
        // Matching resources are read through the buffered query result one at a time.
        options.setBuffered(true);
        AttributeCondition condition =
            new AttributeCondition(Attribute.SYNC_SOURCE,
                                   AttributeCondition.Operator.EQUALS,
                                   "true");
        
        options.addCondition(condition);
        QueryResult queryResult = context.getObjects(Type.RESOURCE, options);
        if (queryResult != null)
        {
            while (queryResult.hasNext())
            {
                Resource resource = (Resource)queryResult.next().getObject();
                
                XmlData xmlData = getSyncData(context, resource);
                if (xmlData != null)
                {
                    Map syncMap = (Map)xmlData.getExtension();
                    Iterator it = syncMap.keySet().iterator();
                    while (it.hasNext())
                    {
                        // Keys of the stored extension are component names, translated here to
                        // component keys. A name missing from the map yields a null key. When a
                        // null component reaches refreshResourceStatus, that call does nothing.
                        String componentKey =
                            (String)componentNameToKeyMap.get(it.next());
                        Component component =
                            Component.getComponent(componentKey);
                        refreshResourceStatus(context, component, resource);
                    }
                }
            }
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Generate a map of component names to their internal component keys,
     * built from the alternating key/name list of the component value map.
     * @return a map of descriptive keys to internal component names.
     */
    private static Map getComponentNameToKeyMap()
    {
        final String METHOD = "getComponentNameToKeyMap";
        TRACE.entry2(METHOD);
        Map result = new HashMap();
        List valueList = Component.getComponentValueMap();
        Iterator it = valueList.iterator();
        while (it.hasNext())
        {
            // The list alternates key, name, key, name. Each name maps back to the key before it,
            // and a trailing key with no name is dropped. Example: [k1, n1, k2, n2, k3] gives
            // {n1=k1, n2=k2}.
            Object key = it.next();
            if (it.hasNext())
            {
                result.put(it.next(), key);
            }
        }
        TRACE.variable3(METHOD, "result", result);
        TRACE.exit1(METHOD, display(result));
        return result;
    }

    /**
     * Create a JMXResourceStatus object for the given resource.
     * @param resource The resource of interest.
     * @return A JMXResourceStatus, if available; null otherwise.
     */
    private JMXResourceStatus createJmxResourceStatus(Resource resource)
    {
        final String METHOD = "createJmxResourceStatus";
        TRACE.entry(4L, METHOD, display(resource));
        JMXResourceStatus stats = null;
        try
        {
            Class adapterClass =
                Class.forName(resource.getAdapterClassName());
            // A status is created only when the adapter class implements the provider interface.
            // That class is instantiated through its no-argument constructor. Any Throwable from
            // loading, instantiating or creating is traced and yields null, so the resource simply
            // has no adapter-specific status.
            if (JMXResourceStatusProvider.class.isAssignableFrom(adapterClass))
            {
                JMXResourceStatusProvider provider =
                    (JMXResourceStatusProvider)adapterClass.newInstance();
                stats = provider.createJMXResourceStatus();
            }
        } catch (Throwable t)
        {
            TRACE.caught(4L, METHOD, t);
        }
        TRACE.exit(4L, METHOD);
        return stats;
    }

    /**
     * Get the memory-based resource status information for the specified
     * component and resource.
     * @param component The component that owns the resource of interest.
     * @param resource The resource of interest.
     * @return resource status info
     */
    private ResourceStatus obtainResourceStatus(Component component, Resource resource)
    {
        final String METHOD = "obtainResourceStatus";
        TRACE.entry2(METHOD, display(component),  display(resource));
        
        ResourceStatus result = null;
        synchronized(_componentToStatusMap)
        {
            Map resourceStatusMap = (Map)_componentToStatusMap.get(component);
            if (resourceStatusMap == null)
            {
                // No map, so create one
                resourceStatusMap = new HashMap();
                _componentToStatusMap.put(component, resourceStatusMap);
            }
            // Statuses are keyed by resource id inside a map per component. The same resource
            // under two components has two independent statuses and two MBeans whose names differ
            // only in the component part.
            Object value = resourceStatusMap.get(resource.getId());
            if (value instanceof ResourceStatus)
            {
                result = (ResourceStatus)value;
            }
            else
            {
                // Only ActiveSync resources get a status. For any other resource this returns
                // null, and the public methods treat null as "nothing to do" or "false".
                if (isActiveSync(resource))
                {
                    // Not there, so create one
                    result = new ResourceStatus(component, resource);
                    // The status is cached before JMX registration is tried. If registration
                    // fails, the status still stays in the map and is used, and registration is
                    // not attempted again for it.
                    resourceStatusMap.put(resource.getId(), result);
                    
                    try
                    {
                        JMXUtil.register(result, result.getObjectName());
                        
                        JMXResourceStatus jmxResourceStatus = null;
                        
                        jmxResourceStatus = createJmxResourceStatus(resource);
                        if (jmxResourceStatus != null)
                        {
                            jmxResourceStatus.setResource(resource);
                            jmxResourceStatus.setComponent(component);
                            jmxResourceStatus.setObjectBaseName(result.getObjectName());
                            // A JMX status left registered under this name is removed first, so
                            // registering it again does not clash with the old bean.
                            if (jmxResourceStatus.isRegistered())
                            {
                                jmxResourceStatus.unregisterMBean();
                            }
                            jmxResourceStatus.registerMBean();
                            result.setJmxResourceStatus(jmxResourceStatus);
                        }
                        
                    }
                    catch (GarrefenException e)
                    {
                        String errorCode = component.getDBKey() + "12";
                        Message errorMessage =
                            new Message("SYNC_JMX_REGISTRATION_ERROR",
                                        component.getName(),
                                        resource.getName(),
                                        resource.getId());
                        SyslogManager.getLogger(component).error(errorCode, e, errorMessage);
                        TRACE.caught2(METHOD, e);
                    }
                }
            }
        }
        
        TRACE.exit2(METHOD, display(result));
        return result;
    }

    private static boolean isActiveSync(Resource resource)
    {
        final String METHOD = "isActiveSync";
        TRACE.entry2(METHOD, display(resource));
        
        boolean result = false;
        String adapterName = resource.getAdapterClassName();
        
        try
        {
            // Both classes are looked up by name. If either cannot be loaded, the resource's own
            // ActiveSync flag decides instead.
            Class activeSyncInterface = Class.forName("com.garrefen.adapter.ActiveSync");
            Class adapterClass = Class.forName(adapterName);
            if (activeSyncInterface.isAssignableFrom(adapterClass))
            {
                result = true;
            }
        }
        catch (ClassNotFoundException e)
        {
            result = resource.isActiveSync();
            TRACE.caught2(METHOD, e);
        }
        TRACE.exit2(METHOD, result);
        return result;
    }

    /**
     * This clears all of the memory-based resource status data. Only the
     * memory-based data is affected, the persisted data remains intact.
     */
    public void clear()
    {
        final String METHOD = "clear";
        TRACE.entry1(METHOD);
        synchronized(_componentToStatusMap)
        {
            Iterator componentIter = _componentToStatusMap.values().iterator();
            while (componentIter.hasNext())
            {
                Map resourceStatusMap = (Map)componentIter.next();
                Iterator statusIter = resourceStatusMap.values().iterator();
                while (statusIter.hasNext())
                {
                    ResourceStatus rs = (ResourceStatus)statusIter.next();
                    try
                    {
                        JMXUtil.unregister(rs.getObjectName());
                        JMXResourceStatus jmxResourceStatus =
                            rs.getJmxResourceStatus();
                        if ((jmxResourceStatus != null) &&
                            jmxResourceStatus.isRegistered())
                        {
                            jmxResourceStatus.unregisterMBean();
                        }
                    }
                    catch (GarrefenException e)
                    {
                        TRACE.caught1(METHOD, e);
                    }
                }
                // The status maps are emptied only after every bean has been tried. A failure on
                // one status is traced and the loop moves on to the next.
                resourceStatusMap.clear();
            }
            _componentToStatusMap.clear();
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Get the synchronization object name for the given resource.
     * @param resource The resource for which the synchronization object name
     * should be retrieved.
     * @return The synchronization object name for the resource.
     */
    public static String getSyncObjectName(Resource resource)
    {
        final String METHOD = "getSyncObjectName";
        TRACE.entry1(METHOD, display(resource));
        
        String result = null;
        if (resource != null)
        {
            // The repository object is keyed by resource id, and the display name below uses the
            // resource name. Example: id "R1" gives the object name "SYNC_R1".
            result = SYNC_PREFIX + resource.getId();
        }
        TRACE.exit1(METHOD, result);
        return result;
    }

    /**
     * Get the synchronization object display name for the given resource.
     * @param resource The resource for which the synchronization object display
     * name should be retrieved.
     * @return The synchronization object display name for the resource.
     */
    public static String getSyncObjectDisplayName(Resource resource)
    {
        final String METHOD = "getSyncObjectDisplayName";
        TRACE.entry1(METHOD, display(resource));
        
        String result = null;
        if (resource != null)
        {
            result = SYNC_PREFIX + resource.getName();
        }
        TRACE.exit1(METHOD, result);
        return result;
    }

    /**
     * Get resource-specific data persisted into the repository.
     * This is the complement to the setResourceAdapterData();
     *
     * @param context The context to use for persistence.
     * @param component The component that owns the resource of interest.
     * @param resource The resource of interest.
     * 
     * @return The Map object which represents the resource-specific data, or
     *         null if not found.
     *
     * @throws GarrefenException Thrown if the XML data cannot be retrieved.
     */
    public static Map getResourceAdapterData(LighthouseContext context,
                                             Component component,
                                             Resource resource)
        throws GarrefenException
    {
        final String METHOD = "getResourceAdapterData";
        TRACE.entry1(METHOD, display(context), display(component),  display(resource));
        
        Map result = null;
        if ((context == null) || (component == null) || (resource == null))
        {
            return result;
        }
        XmlData xmlData = getSyncData(context, resource);
        if (xmlData != null)
        {
            Map syncData = (Map)xmlData.getExtension();
            if (syncData != null)
            {
                Map componentData = (Map)syncData.get(component.getName());
                if (componentData != null)
                {
                    result = (Map)componentData.get("ResourceAdapterData");
                }
            }
        }
        TRACE.variable3(METHOD, "result", result);
        TRACE.exit1(METHOD, display(result));
        return result;
    }


    /**
     * Set resource-specific data to be persisted in the repository.
     *
     * @param context The context to use for persistence.
     * @param component The component that owns the resource of interest.
     * @param resource The resource of interest.
     * @param resourceAdapterDataMap Specific data for the resource that needs
     * to be persisted.
     *
     * @throws GarrefenException Thrown if the data cannot be persisted.
     */
    public static void setResourceAdapterData(LighthouseContext context,
                                              Component component,
                                              Resource resource,
                                              Map resourceAdapterDataMap)
        throws GarrefenException
    {
        final String METHOD = "setResourceAdapterData";
        TRACE.entry1(METHOD, display(context), display(component),  display(resource),
                     display(resourceAdapterDataMap));
        TRACE.variable3(METHOD, "resourceAdapterDataMap", resourceAdapterDataMap);
        
        // A null argument makes this return quietly, without storing anything or throwing.
        if ((context == null) || (resource == null) || (component == null))
        {
            return;
        }
        String objname = getSyncObjectName(resource);
        Map options = new HashMap();
        options.put("user", component.getName());
        options.put("allowNotFound", Boolean.TRUE);
        
        // This shares the same repository object as commit but writes under its own entry. It does
        // not take the status-map lock, so it is not serialized with commit on this server.
        XmlData syncData = (XmlData)context.checkoutObject(Type.XML_DATA, objname, options);
        if (syncData == null)
        {
            syncData = new XmlData();
            syncData.setName(objname);
            syncData.setAuthType("SyncStatus");
        }
        
        Map syncMap = (Map)syncData.getExtension();
        if (syncMap == null)
        {
            syncMap = new HashMap();
            syncData.setExtension(syncMap);
        }
        
        Map componentSyncMap = (Map)syncMap.get(component.getName());
        if (componentSyncMap == null)
        {
            componentSyncMap = new HashMap();
            syncMap.put(component.getName(), componentSyncMap);
        }
        
        componentSyncMap.put("ResourceAdapterData", resourceAdapterDataMap);
        
        syncData.setDisplayName(getSyncObjectDisplayName(resource));
        
        context.checkinObject(syncData, options);
        context.getCache().decacheObject(syncData);
        
        TRACE.exit1(METHOD);
    }

    /**
     * Attempt to retrieve the XmlData synchronization object associated with
     * the specified resource.
     * @param context the context to use for data retrieval.
     * @param resource The resource or interest.
     * @return The XmlData object containing the synchronization information.
     * @throws GarrefenException Thrown if the data cannot be retrieved.
     */
    private static XmlData getSyncData(LighthouseContext context,
                                       Resource resource)
        throws GarrefenException
    {
        final String METHOD = "getSyncData";
        TRACE.entry2(METHOD, display(context), display(resource));
        XmlData result = null;
        if ((context != null) && (resource != null))
        {
            String name = getSyncObjectName(resource);
            // Returns null when the resource has no synchronization object yet. Every caller
            // handles that null.
            result = (XmlData)context.getObjectIfExists(Type.XML_DATA, name);
        }
        
        TRACE.variable3(METHOD, "result", result);
        TRACE.exit2(METHOD, display(result));
        return result;
    }

    //
    // --- Display helpers ---
    //
    private static String display(Component component)
    {
        return (component == null) ? null : component.getName();
    }

    private static String display(LighthouseContext context)
    {
        return (context == null) ? null : "context";
    }

    private static String display(Map map)
    {
        return (map == null) ? null : "map";
    }

    private static String display(Resource resource)
    {
        return (resource == null) ? null : resource.getName();
    }

    private static String display(ResourceStatus status)
    {
        return (status == null) ? null :
            "status(" + display(status.getResource()) + ")";
    }

    private static String display(XmlData xmlData)
    {
        return (xmlData == null) ? null : "xml data";
    }

}
