package com.sun.idm.util;

import java.util.List;

public interface ExecutionStatsMBean {

    public static final String code_id = 
            "$Id: ExecutionStatsMBean.java,v 1.2.10.1 2009/10/26 21:11:37 builder1 Exp $";
    
    /**
     * Name string that callers may pass to registerStats for rule statistics.
     */
    public static final String RULE_BEAN_NAME = "type=Rule";

    /**
     * returns the number of times an operation or a set of operations has
     * been executed
     * 
     * @return
     */
    public long getExecutionCount();
    
    /**
     * returns the accumulated time of execution for an operation or a set
     * of operations.
     * @return
     */
    public long getExecutionTime();
    
    /**
     * reset counters and statistics
     */
    public void reset();
    
    /**
     * return a list of all executions. This may be used for small amount of
     * data
     * 
     * @return
     */
    public List getAll();
    
    /**
     * get the name of the maximum number of times executed
     * @return
     */
    public String getMaxCount();
    
    /**
     * get the name of the rule that has taken the most time
     * @return
     */
    public String getMaxTime();
    
    /**
     * get the name of the rule that on aveage has taken the maximum time to
     * execute
     * @return
     */
    public String getMaxAvgTime();
}
