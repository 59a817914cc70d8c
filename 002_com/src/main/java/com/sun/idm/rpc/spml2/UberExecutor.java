/*
 * Dispatches each SPML request to the executors configured for its exact request class, trying
 * them in configuration order until one returns a non-null response. The first call loads the
 * default configuration, checks that each named request class exists, creates executor instances
 * and keeps the map in a static field for the life of the class. Configuration and instantiation
 * errors become a failure Response carrying their messages, while missing classes surface as
 * Spml2Exception.
 */
package com.sun.idm.rpc.spml2;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.LighthouseContext;
import com.garrefen.server.InternalSession;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.provider.SPMLExecutor;
import org.openspml.v2.util.Spml2Exception;

public class UberExecutor implements SPMLExecutor {

	private final static String code_id = "$Id: UberExecutor.java,v 1.11 2009/03/06 20:16:52 mjones Exp $";
	private final static String CLASS = "com.sun.idm.rpc.spml2.UberExecutor"; 
	private final static Trace TRACE = TraceManager.getTrace(CLASS); 
	
	private static Map _requestClassnameToListOfExecutorsMap; 
	
	private static synchronized List getExecutorChain(Request request) throws Spml2Exception, GarrefenException {
		// The map stays null after a failed build, so the next request tries again.
		if (_requestClassnameToListOfExecutorsMap == null) {
			try {
				Map tempMap = new HashMap();				
				Spml2Configuration config = new Spml2Configuration();
		        LighthouseContext session = null;
		        try {
		            // Prefers the session carried by the request for loading the configuration.
		            session = Util.getSession(request);
		        }
		        catch (GarrefenException e) {
		            // Fall back to an internal session when the request has none
		            session = new InternalSession(); 
		        }
		        
				config.load(session);
				
				Spml2Configuration.ExecutorInfo[] infos = config.getExecutorInfos();
				for (int k = 0; k < infos.length; k++) {
					Spml2Configuration.ExecutorInfo info = infos[k];
					
					String[] requestClassnames = info.getRequestClassnames();
					for (int r = 0; r < requestClassnames.length; r++) {
						String requestClassname = requestClassnames[r];

						// Make sure class exists 
						Class.forName(requestClassname);
						
						List listOfExecutors = (List) tempMap.get(requestClassname);
						if (listOfExecutors == null) {
							listOfExecutors = new ArrayList();
							tempMap.put(requestClassname, listOfExecutors);
						}
						
						String executorClassname = info.getExecutorClassname();
						Class eClass = Class.forName(executorClassname);
						// A new instance for each request class listed, so an executor that
						// handles two request classes exists twice; init is not called on it here.
						SPMLExecutor e = (SPMLExecutor) eClass.newInstance();

						listOfExecutors.add(e);
					}
					
				}
				
				// Published only after every executor is created, so readers never see a
				// half-built map.
				_requestClassnameToListOfExecutorsMap = tempMap;
			}
			catch (InstantiationException e) {
				throw new GarrefenException(new ErrorMessage(Severity.FATAL, "SPML2_NO_PUBLIC_CTOR", e));
			}
			catch (IllegalAccessException e) {
				throw new GarrefenException(new ErrorMessage(Severity.FATAL, "SPML2_NO_PUBLIC_CTOR", e));
			}
			catch (ClassNotFoundException e) {
				throw new Spml2Exception(e.getMessage(), e);
			}
		}
		
		// Matches the runtime class name exactly; a request class with no configured executors
		// gives null.
		return (List) _requestClassnameToListOfExecutorsMap.get(request.getClass().getName());
	}
	
	public Response execute(Request request) throws Spml2Exception {
		final String METHOD = "execute";
		
		
		TRACE.entry1(METHOD);
		try {
			List executorChain = getExecutorChain(request);
			if (executorChain != null) {
	            for (int k = 0; k < executorChain.size(); k++) {
	                SPMLExecutor executor = (SPMLExecutor) executorChain.get(k);
	                // A null result passes the request on to the next executor in the chain.
	                Response result = executor.execute(request);
	                if (result != null) {
	                    return result;
	                }
	            }
			}
			// No executor produced a response
		}
		catch (GarrefenException we) {
			Response resp = new Response();
			resp.setStatus(StatusCode.FAILURE);
			resp.setError(ErrorCode.CUSTOM_ERROR);
			List msgs = we.getMessages();
			if (msgs != null) {
				for (int k = 0; k < msgs.size(); k++) {
					Message m = (Message) msgs.get(k);
					resp.addErrorMessage(m.getMessage());
				}
			}
			return resp;
		}
		finally {
			TRACE.exit1(METHOD);
		}
		
		// Reached when no chain exists or every executor returned null.
		return null;
	}

	public void init(Map params)  throws Spml2Exception {
	}

	public String getUniqueName() {
		return "uber";
	} 
}
