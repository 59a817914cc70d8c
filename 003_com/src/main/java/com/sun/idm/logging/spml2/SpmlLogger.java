package com.sun.idm.logging.spml2;

import com.sun.idm.logging.Logger;

import java.util.HashMap;
import java.util.Map;

import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spmlbatch.BatchRequest;
import org.openspml.v2.msg.spmlbatch.BatchResponse;

/** Logs SPML2 requests and responses to files.
 */

public class SpmlLogger extends Logger {
    public SpmlLogger(Spml2LoggerConfiguration config) {
        Spml2Destination destination = new Spml2Destination();
        
        // Defaults apply when a setting is null or not a number. Parse errors are dropped
        // silently.
        int maxFiles = 3;
        String maxFilesString = config.getLogMaxFiles();
        if (maxFilesString != null) {
            try {
	        maxFiles = Integer.parseInt(maxFilesString);
            } catch (NumberFormatException e) { /* ignored */ }
        }
        
        // setFileTarget reads this in kilobytes, so the default 1048576 means 1073741824 bytes per
        // file.
        long maxFileSize = 1024 * 1024;
        String maxFileSizeString = config.getLogMaxFileSize();
        if (maxFileSizeString != null) {
            try {
	        maxFileSize = Long.parseLong(maxFileSizeString);
	    } catch (NumberFormatException e) { /* ignored */ }
        }
        
        destination.setFileTarget(config.getLogPath(),
                                  maxFiles,
                                  maxFileSize);
                                  
        setPublisher(destination.getPublisher());
    }

    /** 
     * Breaks up batched requests and responses into individual SPML. If a batch 
     * request or response is present, each individual request or response is
     * also published as its own record, marked as batched.
     */
    protected synchronized void publishRecord(Map record) {
        // Batch items go back through this method, so a batch nested in a batch is split again.
        // The lock is reentrant, so the nested calls proceed.
        super.publishRecord(record);

        Request request = (Request)record.get("request");
        Response response = (Response)record.get("response");
        
        if (request instanceof BatchRequest) {
            for (Object newRequest : ((BatchRequest)request).getRequests()) {
                Map newRecord = new HashMap();
                newRecord.put("request", newRequest);
                // Marks split-out items so they can be told apart from top-level requests.
                newRecord.put("batched", Boolean.TRUE);
                publishRecord(newRecord);
            }
        }
        
        if (response instanceof BatchResponse) {
            // BatchResponse does not return original request.  Make the best
            // of an incomplete record.
            for (Object newRequest : ((BatchResponse)response).getResponses()) {
                // Split responses carry no etime, unlike records from log(Response, long).
                Map newRecord = new HashMap();
                newRecord.put("response", newRequest);
                newRecord.put("batched", Boolean.TRUE);
                publishRecord(newRecord);
            }
        }
    }

    /**
     * Logs a request to file.
     */
    public void log(Request request) {
        Map newRecord = new HashMap();
        newRecord.put("request", request);
        publishRecord(newRecord);
    }

    /** Logs responses to file. */
    public void log(Response response, long etime) {
        Map newRecord = new HashMap();
        newRecord.put("response", response);
        // The elapsed time is stored boxed under "etime". Requests logged on their own carry none.
        newRecord.put("etime", new Long(etime));
        publishRecord(newRecord);
    }
}
