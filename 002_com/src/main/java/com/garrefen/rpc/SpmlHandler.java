/*
 * Serves incoming SPML 1.0 requests by turning each into a GenericObject of inputs for
 * GenericMessageHandler and turning the GenericObject it returns back into an SPML response.
 * doRequest first resolves a Session from a session token, an embedded login request or a default
 * login. It then dispatches by request type to one private method per operation, adds a refreshed
 * session token to the response, and returns the session to the pool. Asynchronous requests become
 * task instances named by their request id, which later status and cancel requests look up.
 * Object-class metadata comes from an SpmlConfiguration that is loaded on first use and cached on
 * the handler, and ViewId works out which object an add, modify or delete targets.
 */
package com.garrefen.rpc;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GenericObject;
import com.garrefen.object.MetaView;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskState;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.openspml.browser.Parser;
import org.openspml.message.AddRequest;
import org.openspml.message.AddResponse;
import org.openspml.message.Attribute;
import org.openspml.message.BatchRequest;
import org.openspml.message.BatchResponse;
import org.openspml.message.CancelRequest;
import org.openspml.message.CancelResponse;
import org.openspml.message.DeleteRequest;
import org.openspml.message.DeleteResponse;
import org.openspml.message.ExtendedRequest;
import org.openspml.message.ExtendedResponse;
import org.openspml.message.Filter;
import org.openspml.message.FilterTerm;
import org.openspml.message.Identifier;
import org.openspml.message.Modification;
import org.openspml.message.ModifyRequest;
import org.openspml.message.ModifyResponse;
import org.openspml.message.OperationIdentifier;
import org.openspml.message.SchemaRequest;
import org.openspml.message.SchemaResponse;
import org.openspml.message.SearchRequest;
import org.openspml.message.SearchResponse;
import org.openspml.message.SearchResult;
import org.openspml.message.SpmlRequest;
import org.openspml.message.SpmlResponse;
import org.openspml.message.StatusRequest;
import org.openspml.message.StatusResponse;
import org.openspml.server.SOAPRouter;

/**
 * This class implements the org.openspml.server.SpmlHandler interface, which
 * is called with a SpmlRequest object for an incoming SPML call.
 * <p>
 * The work is delegated to the GenericMessageHandler.
 * <p>
 * Most of the object-specific details of the SPML interface are specified in the
 * SpmlConfiguration object.
 */
public class SpmlHandler implements org.openspml.server.SpmlHandler
{
   public static final String code_id = "$Id: SpmlHandler.java,v 1.11.8.2 2009/08/06 07:04:41 dev00001 Exp $";

   /**
    * Fully qualified class name, used to obtain the Trace channel below.
    */
   private static final String CLASS = "com.garrefen.rpc.SpmlHandler";
   private static final Trace TRACE = TraceManager.getTrace(CLASS);  

   /**
    * Name of the TaskDefinition object that doAsyncRequest looks up and runs for every
    * asynchronous request.
    */
   public static final String SPML_TASK_DEFINITION = "SPMLRequest";

   /**
    * Performs the actual object searches, creates, updates, deletes and generic operations. It is
    * created once per SpmlHandler and shared by every request this instance serves.
    */
   GenericMessageHandler _handler;
   /**
    * Cached configuration, shared across requests. It is null until getConfiguration loads it
    * successfully, and reloadConfiguration sets it back to null to force a fresh load.
    */
   SpmlConfiguration     _config;
   /**
    * Lazily built set of reserved operational attribute names. Map keys map to themselves, and
    * only key presence is ever checked.
    */
   private Map           _operationalAttributes;
   
   /**
    * No session or configuration work happens here; both are resolved per request in doRequest.
    */
   public SpmlHandler()
   {
      _handler = new GenericMessageHandler();
   }
   
   /**
    * Passes the proxy credentials straight to the shared GenericMessageHandler, so they apply to
    * every later request on this instance.
    */
   public void setProxyUser(String user, EncryptedData pass)
   {
      _handler.setProxyUser(user, pass);
   }

   /**
    * Writes to standard output, not to the Trace channel. It is used for the "trace" request dump
    * and for configuration load warnings.
    */
   public static void println(String msg) 
   { 
      System.out.println(msg); 
   }

   /**
    * Entry point for every SPML call. It resolves the session, dispatches on the request type, and
    * attaches a session token to the result. Any Throwable becomes an error on a response of the
    * request's own type, and the session is pooled in the finally block even when dispatch fails.
    */
   public SpmlResponse doRequest(SpmlRequest request)
   {
      String METHOD = "doRequest";
      if ( TRACE.level1(METHOD) )
          TRACE.entry1(METHOD);
      SpmlResponse result = null;
      Session session = null;
      TRACE.info4(METHOD, request.toXml());
      
      try {

         // A "trace" operational attribute equal to the string "true" dumps the raw request XML to
         // standard output, in addition to the level-4 trace above.
         Object traceValue = request.getOperationalAttributeValue("trace");
         if ("true".equals(traceValue)) {
            println("------------------------------------");
            println(request.toXml());
         }

         // Resolved before dispatch so every handler receives it. A failed login throws here and
         // skips dispatch entirely.
         session = getSession(request);

         // Order matters. Status, cancel and schema requests are always handled synchronously,
         // even if flagged asynchronous. Any other asynchronous request, including a batch,
         // becomes a background task before the type checks below run. An unrecognised type leaves
         // result null.
         if ( request instanceof StatusRequest )
            result = statusRequest((StatusRequest)request, session);
         else if ( request instanceof CancelRequest )
            result = cancelRequest((CancelRequest)request, session);
         else if ( request instanceof SchemaRequest )
            result = schemaRequest((SchemaRequest)request, session);
         else if ( request.isAsynchronous() )
            result = doAsyncRequest(request, session);
         else if ( request instanceof BatchRequest )
            result = batchRequest((BatchRequest)request, session);
         else if ( request instanceof AddRequest )
            result = addRequest((AddRequest)request, session);
         else if ( request instanceof ModifyRequest )
            result = modifyRequest((ModifyRequest)request, session);
         else if ( request instanceof DeleteRequest )
            result = deleteRequest((DeleteRequest)request, session);
         else if ( request instanceof SearchRequest )
            result = searchRequest((SearchRequest)request, session);
         else if ( request instanceof ExtendedRequest )
            result = extendedRequest((ExtendedRequest)request, session);
         
         // Only responses for an authenticated session get a session token. This is how a login
         // request returns its token, since extendedRequest does nothing for login itself.
         if ((result != null) && (session.getSubject() != null))
            refreshSession(result, session);
         
      }
      catch (Throwable t)
      {
         // The error response is built fresh from the request, so a partly built result from the
         // try block is discarded.
         result = request.createResponse();
         result.setErrorMessage(t);
      }
      finally
      {
         // Only sessions with a subject are returned to the pool, matching the condition used for
         // the token refresh above.
         if ((session != null) && (session.getSubject() != null))
            GenericMessageHandler.poolSession(session);
      }

      TRACE.info4(METHOD, result.toXml());
      TRACE.exit1(METHOD);
      return result;
   }
   
// Asynchronous Requests

   private SpmlResponse doAsyncRequest(SpmlRequest request, Session session)
   {
      String METHOD = "doAsyncRequest";
      if ( TRACE.level1(METHOD) )
         TRACE.entry1(METHOD);
      // The response type matches the request type, but it only ever carries a pending result, a
      // request id or an error.
      SpmlResponse res = request.createResponse();

      try
      {
         // Locate the task definition, then create the task and start executing
         TaskDefinition def = (TaskDefinition)session.getObject(Type.TASK_DEFINITION, SPML_TASK_DEFINITION);

         // The client-supplied request id becomes the task name. This lets a later status or
         // cancel request with the same id find the task.
         String taskid = request.getRequestId();
         if (taskid != null)
         {
            TaskInstance task = (TaskInstance)session.getObjectIfExists(Type.TASK_INSTANCE, taskid);
            if (task != null)
            {
               // Reusing an id is refused while its task is still running. Once that task is
               // finished, the old instance is deleted so the new task can take the name.
               if (task.getState() != TaskState.FINISHED)
                  throw new GarrefenException("A request with id '" + taskid + "' is already pending.");

               // Ok for the id to have been used before, delete the old task.
               session.deleteObject(Type.TASK_INSTANCE, taskid);
            }
         }

         TaskTemplate tt = new TaskTemplate();
         tt.setDefinition(def);
         // ASYNC_IMMEDIATE starts the task at once; runTask returns the instance without waiting
         // for it to finish.
         tt.setExecMode(TaskDefinition.ExecMode.ASYNC_IMMEDIATE);
         tt.setTaskName(taskid);

         // The whole request object is handed to the task as the variable "request". statusRequest
         // later reads the serialized response from the task's named result "response".
         tt.setVariable("request", request);

         TaskInstance task = session.runTask(tt);
         // The task's actual name is echoed back, so the client always receives the id to use for
         // status or cancel, even if it sent none.
         res.setRequestId(task.getName());
         res.setResult("urn:oasis:names:tc:SPML:1:0#pending");
      }
      catch(Throwable t)
      {
         res.setErrorMessage(t);
      }
      TRACE.exit1(METHOD);
      return res;
   }

//
// Common for all requests
//

   // Log in a session

   private Session getSession(SpmlRequest req)
      throws GarrefenException
   {
      // Precedence: an explicit "session" token wins, then credentials from a login or loginUser
      // operation, then a default session from GenericMessageHandler.getSession(null).
      Session session = null;

      Object sessionValue = req.getOperationalAttributeValue("session");
      if (sessionValue != null)
         session = GenericMessageHandler.getSession(sessionValue.toString());
      else
      {
         // Try to authenticate with the credentials of a login request

         ExtendedRequest login = getLoginRequest(req);
         // A login found inside a batch also authenticates the whole batch. Without any login
         // operation, the default session is used.
         if (login != null)
         {
            Object accountId = login.getAttributeValue("accountId");
            Object password = login.getAttributeValue("password");
            // "loginUser" logs into the user interface, and it is the only login kind allowed to
            // use question answers. "login" requires a password.
            boolean isUserLogin = login.getOperationIdentifier().getId().equals("loginUser");

            if (accountId == null)
               throw new GarrefenException("Missing accountId");

            // A non-null password always takes the password path. Answers are consulted only when
            // no password attribute is present.
            if (password != null)
            {
               // Treat as password
               EncryptedData ep = new EncryptedData(password.toString());

               // Login to user interface
               if (isUserLogin)
                  session = SessionFactory.getUserSession(accountId.toString(), ep);
               else
                  session = SessionFactory.getSession(accountId.toString(), ep);
            }
            else
            {
               // All login attributes are copied into inputs without multi-valued handling,
               // because no class info is passed. The whole map goes to the answers login, not
               // just "answers".
               GenericObject inputs = getInputs(login.getAttributes(), null);
               Object answers = inputs.get("answers");

               if ((answers != null) && isUserLogin)
               {
                  // Login with the question answers
                  session = GenericMessageHandler.getLoginSessionUsingAnswers(accountId.toString(), inputs);
               }
               else
                  throw new GarrefenException( "Missing login credentials." );
            }
         }
         else
            session = GenericMessageHandler.getSession(null);
      }

      return session;
   }
   
   /**
    * Returns the request itself if it is a login or loginUser extended request. For a batch, it
    * returns the first such sub-request found, searching nested batches recursively. Otherwise it
    * returns null.
    */
   private ExtendedRequest getLoginRequest(SpmlRequest req)
   {
      ExtendedRequest login = null;
      if (req instanceof ExtendedRequest)
      {
         ExtendedRequest er = (ExtendedRequest)req;
         OperationIdentifier id = er.getOperationIdentifier();
         if (id != null)
         {
            String idStr = id.getId();
            if ("login".equals(idStr) || "loginUser".equals(idStr))
               login = er;
         } 
      } 
      else if (req instanceof BatchRequest)
      {
         BatchRequest batch = (BatchRequest)req;
         List requests = batch.getRequests();
         if (requests != null)
         {
            Iterator it = requests.iterator();
            while (it.hasNext())
            {
               SpmlRequest sr = (SpmlRequest)it.next();
               login = getLoginRequest(sr);
               if (login != null)
                  break;
            }
         }
      }
      return login;
   }
   
   /**
    * Auto-authenticated sessions get no token back. If the token cannot be obtained, the failure
    * is set as the response's error message instead of being thrown.
    */
   private void refreshSession(SpmlResponse response, Session session)
   {
      if ((session != null) &&
          !GenericMessageHandler.isAutoAuthenticated(session))
      {
         try
         {
            String token = GenericMessageHandler.getToken(session);
            response.setOperationalAttribute("session", token);
         }
         catch (Throwable t)
         {
            response.setErrorMessage(t);
         }
      }
   }

   /**
    * A List is returned as is, and any other non-null value is split as a comma-separated string.
    * For example, "a,b" becomes a two-element list, while null stays null.
    */
   private List getList(Object value)
   {
      List list = null;
      if (value instanceof List)
         list = (List)value;
      else if (value != null)
         list = Util.decodeCommaString(value.toString());
      return list;
   }

   // Build an inputs map from a SPML attribute list

   private GenericObject getInputs(List attlist, GenericObject classinfo)
      throws GarrefenException
   {
      // Always returns a GenericObject, which is empty when attlist is null. Attributes with a
      // null name are skipped. A later attribute with the same name replaces the earlier one.
      GenericObject inputs = new GenericObject();

      if (attlist != null)
      {

         // Multi-valued names come from the object class info. When classinfo is null, no wrapping
         // into lists happens.
         List multis = null;
         if (classinfo != null)
            multis = classinfo.getList("multiValuedAttributes");

         for (int i = 0 ; i < attlist.size() ; i++)
         {
            Attribute attr = (Attribute)attlist.get(i);
            String name = attr.getName();
            if (name != null)
            {
               Object value = attr.getValue();

               // If value is not multivalued (List) and the attribute is supposed to be,
               // convert it into a List.

               if ((value != null) && !(value instanceof List) &&
                   (multis != null) && isMultiValuedAttribute(multis, name) )
               {
                  // Example: with "*groups" listed as multi-valued, an attribute "groups" with
                  // value "admin" is stored as the one-element list ["admin"], so single values
                  // reach the handler in the same shape as lists.
                  if ( value != null ) {
                     List<Object> list = new ArrayList<Object>();
                     list.add(value);
                     value = list;
                  }
               }

               // Modify requests pass Modification attributes. For these, add and delete
               // operations are wrapped after any list conversion, so the wrapper holds the list.
               if ( attr instanceof Modification ) {
                  value = getInput( (Modification)attr, value );
               }
               inputs.put(name, value); 
            }
         }
      }

      return inputs;
   }

   // Does the specified attribute name exist in the multiValuedAttributes list ?
   
   private boolean isMultiValuedAttribute(List multis, String name)
   {
      // Two entry forms are handled. A plain string must equal the name exactly. A string starting
      // with '*' matches any name ending in the rest of the string.
      boolean multi = false;
      
      if ( multis != null ) {
         int max = multis.size();
         for ( int i = 0 ; i < max && !multi ; ++i ) {
            Object exp = multis.get( i );
            // A List entry is a wildcard that an earlier call already converted; its first element
            // is the suffix to match.
            if ( exp instanceof List ) {
               String s = (String)(((List)exp).get(0));
               multi = name.endsWith( s );
            } else {
               String s = (String)exp;
               // The loop stops at the first match, because the loop condition checks !multi.
               if ( s.charAt(0) != '*' ) 
                  multi = s.equals( name );
               else {
                  // Replace the wildcard entry with a list holding its suffix.
                  List list = new ArrayList<String>();
                  // The wildcard entry is replaced in place with a one-element list holding its
                  // suffix. This changes the classinfo's own list, so later calls skip the
                  // substring step. Example: "*Groups" becomes ["Groups"], and "userGroups" then
                  // matches.
                  String suffix = s.substring(1);
                  list.add(suffix);
                  multis.set(i, list);                  
                  multi = name.endsWith(suffix);
               }
            }
         }
      }

      return multi;
   }

   /**
    * Only "add" and "delete" operations are wrapped in a GarreFen Modification. Any other
    * operation, including replace, passes the value through unchanged.
    */
   private Object getInput( Modification m, Object value ) {
      String mtype = null;
      if ( "add".equals( m.getOperation() ) )
         mtype = "add";
      else if ( "delete".equals( m.getOperation() ) )
         mtype = "delete";
      if ( mtype != null )
         value = new com.garrefen.object.Modification( mtype, value );
      return value;
   }

   // Convert a GarreFen map of information to an SPML response object

   private Map assimilateResult(SpmlResponse response, GenericObject result, boolean returnAttributes)
   {
      // Stays null unless returnAttributes is true and at least one attribute survives the
      // filtering below.
      Map returns = null;

      // Get the errors first.

      setErrors(response, result.getList("errors"));
      // Any non-null "pending" marks the response pending. Example: pending "true" sets only the
      // result, while pending "42" also sets the request id to "42".
      String pending = result.getString("pending");
      if (pending != null)
      {
         response.setResult("urn:oasis:names:tc:SPML:1:0#pending");

         // A pending value other than 'true' is the request ID.

         if (!pending.equals("true"))
            response.setRequestId(pending);
      }
      
      // Builds up a Map of operational attributes to return.
      
      if (returnAttributes)
      {
         // Every result entry except "errors" and "pending" is considered. Strings, Lists and
         // GarrefenResults are kept as they are, Maps and PersistentObjects are dropped, and
         // anything else non-null becomes its toString.
         returns = new HashMap();

         Map resmap = result.toMap();
         Iterator it = resmap.entrySet().iterator();
         while (it.hasNext())
         {
            Map.Entry entry = (Map.Entry)it.next();
            String name = (String)entry.getKey(); 
            if (!name.equals("errors") &&
                !name.equals("pending"))
            {
               Object value = entry.getValue();
               if (value instanceof String)
                  returns.put(name, (String)value);
               else if (value instanceof List)
                  returns.put(name, value);
               else if ((value instanceof Map) ||
                        (value instanceof PersistentObject))
               {
                  // Complex object ? Don't support it.
                  ;
               }
               else if (value instanceof GarrefenResult)
               {
                  returns.put(name, value);
               }
               else if (value != null)
                  returns.put(name, value.toString());
            }
         }
         
         // An empty map is reported as null, so callers add no attributes at all.
         if (returns.size() == 0)
            returns = null;
      }

      return returns;
   }

   // Set error string(s) in a response

   private void setErrors(SpmlResponse res, List errors)
   {
      // The first error becomes the main error message and each later one an extended message. For
      // example, three errors give one message plus two extended messages. A null or empty list
      // leaves the response untouched.
      if (errors != null)
      {
         for (int i = 0 ; i < errors.size() ; i++)
         {
            Object error = errors.get(i);

            String msg = error.toString();
            if (i == 0)
               res.setErrorMessage(msg);
            else
               res.addExtendedErrorMessage(msg);
         }
      }
   }

   /**
    * Each entry becomes an operational attribute under its key; a null map adds nothing.
    */
   private void addOperationalAttributes(SpmlResponse res, Map atts)
   {
      if (atts != null)
      {
         Iterator it = atts.entrySet().iterator();
         while (it.hasNext())
         {
            Map.Entry e = (Map.Entry)it.next();
            res.setOperationalAttribute((String)e.getKey(), e.getValue());
         }
      }
   }

//
// Specific to Status or Cancel requests
//

   private StatusResponse statusRequest(StatusRequest req, Session session)
   {
      String METHOD = "statusRequest";
      if ( TRACE.level1(METHOD) )
         TRACE.entry1(METHOD);

      // Built directly rather than through createResponse, because status requests never go
      // through doAsyncRequest.
      StatusResponse res = new StatusResponse();

      try {

         // A null task means getAsyncTask has already filled in the failure result and error on
         // res.
         TaskInstance task = getAsyncTask(req, res, session);
         if (task != null)
         {
            // Any state other than FINISHED reports pending. A finished task reports success or
            // failure depending on whether its GarrefenResult has an error.
            if (task.getState() != TaskState.FINISHED)
               res.setResult("urn:oasis:names:tc:SPML:1:0#pending"); 
            else
            {
               GarrefenResult wr = task.getResult();
               if (!wr.hasError())
                  res.setResult("urn:oasis:names:tc:SPML:1:0#success");
               else
                  res.setResult("urn:oasis:names:tc:SPML:1:0#failure");
            }

            // The task's named result "response" holds SPML response XML. It is parsed and nested
            // inside the status response, and nothing is nested when it is absent.
            if (req.isReturnResult())
            {
               GarrefenResult taskres = task.getResult();
               String xml = (String)taskres.getNamedResultValue("response");
               if (xml != null)
               {
                  SpmlResponse inner = SpmlResponse.parseResponse(xml);
                  res.setResponse(inner);
               }

            }
         }
      }
      catch (Throwable t)
      {
         res.setErrorMessage(t);
      }

      TRACE.exit1(METHOD);
      return res;
   }

   /**
    * Returns the task named by the request id, or null after writing a failure result, error code
    * and message into res. Cancel responses also get a cancel result.
    */
   private TaskInstance getAsyncTask(SpmlRequest req, SpmlResponse res, Session session)
      throws GarrefenException
   {
      TaskInstance task = null;

      String id = req.getRequestId();
      if (id == null)
      {
         res.setResult("urn:oasis:names:tc:SPML:1:0#failure");
         res.setError("urn:oasis:names:tc:SPML:1:0#malformedRequest");
         res.setErrorMessage("Missing request id");
      }
      else
      {
         task = (TaskInstance)session.getObjectIfExists(Type.TASK_INSTANCE, id);

         if (task == null)
         {
            res.setResult("urn:oasis:names:tc:SPML:1:0#failure");
            res.setError("urn:oasis:names:tc:SPML:1:0#noSuchRequest");
            res.setErrorMessage("Invalid request id");

            if (res instanceof CancelResponse)
            {
               CancelResponse cr = (CancelResponse)res;
               cr.setCancelResult("urn:oasis:names:tc:SPML:1:0#nosuchRequest");
            }
         }
      }

      return task;
   }


   private CancelResponse cancelRequest(CancelRequest req, Session session)
   {
      String METHOD = "cancelRequest";
      if ( TRACE.level1(METHOD) )
         TRACE.entry1(METHOD);

      CancelResponse res = new CancelResponse();

      try {

         TaskInstance task = getAsyncTask(req, res, session);
         if (task != null)
         {
            // A finished task cannot be cancelled. Otherwise the task is terminated by its
            // internal id, not by the request id used to find it.
            if (task.getState() == TaskState.FINISHED)
            {
               res.setCancelResult("urn:oasis:names:tc:SPML:1:0#couldnotcancel");
            }
            else
            {
               session.terminateTask(task.getId());
               res.setCancelResult("urn:oasis:names:tc:SPML:1:0#canceled");
            }
         }
      }
      catch (Throwable t)
      {
         // Any failure, including a failed termination, reports couldnotcancel together with the
         // error message.
         res.setCancelResult("urn:oasis:names:tc:SPML:1:0#couldnotcancel");
         res.setErrorMessage(t);
      }

      TRACE.exit1(METHOD);
      return res;
   }

//
// SPML batch request
//

   private BatchResponse batchRequest(BatchRequest request, Session session)
   {
      // Unlike the other operation methods, this one has no catch of its own. An exception from a
      // sub-request dispatch reaches doRequest's catch.
      String METHOD = "batchRequest";
      if ( TRACE.level1(METHOD) )
         TRACE.entry1(METHOD);
      BatchResponse response = new BatchResponse();

      // A null request list yields an empty BatchResponse.
      List requests = request.getRequests();
      if (requests != null)
      {
         for (int i = 0 ; i < requests.size() ; i++)
         {
            // Sub-requests run synchronously regardless of their own asynchronous flag, because
            // only the outer batch is checked for that.
            SpmlRequest r = (SpmlRequest)requests.get(i);

            // The sub-request gets the request ID of the batch.

            r.setRequestId(request.getRequestId());

            // Status, cancel and nested batch sub-requests match none of these branches. They
            // leave result null and add no entry to the batch response.
            SpmlResponse result = null;
            if ( r instanceof SchemaRequest )
               result = schemaRequest((SchemaRequest)r, session);
            else if ( r instanceof SearchRequest )
               result = searchRequest((SearchRequest)r, session);
            else if ( r instanceof AddRequest )
               result = addRequest((AddRequest)r, session);
            else if ( r instanceof ModifyRequest )
               result = modifyRequest((ModifyRequest)r, session);
            else if ( r instanceof DeleteRequest )
               result = deleteRequest((DeleteRequest)r, session);
            else if ( r instanceof ExtendedRequest )
               result = extendedRequest((ExtendedRequest)r, session);

            if (result != null)
            {
               response.addResponse(result);
               // Stops at the first failed sub-request unless the batch allows resuming on error.
               // Responses collected so far are still returned.
               if (result.isFailure() && !request.isOnErrorResume())
                  break;
            }
         }
      }

      TRACE.exit1(METHOD);
      return response;
   }

//
// SPML configuration request
//

   private SchemaResponse schemaRequest(SchemaRequest req, Session session)
   {
      String METHOD = "schemaRequest";
      if ( TRACE.level1(METHOD) )
         TRACE.entry1(METHOD);

      SchemaResponse res = new SchemaResponse();

      try {

         // Uses the cached configuration, loading it on first use.
         SpmlConfiguration config = getConfiguration(session);
         res.setSchemas(config.getSchemas());
      }
      catch (Throwable t)
      {
         res.setErrorMessage(t);
      }

      TRACE.exit1(METHOD);
      return res;
   }

   private SpmlConfiguration getConfiguration(Session session)
   {
      // The configuration is loaded once and then shared. If loading fails, the field is reset to
      // null, so the next call tries again and this call returns null.
      if (_config == null)
      {
         _config = new SpmlConfiguration();

         try {
            _config.load(session);
         }
         catch (Throwable t)
         {
            println("WARNING: SpmlHandler: Unable to load SPML Configuration:" + t.toString());
            t.printStackTrace();
            _config = null;
         }
      }

      return _config;
   }

//
// SPML search request
//

   private SpmlResponse searchRequest(SearchRequest r, Session session)
   {
      String METHOD = "searchRequest";
      if ( TRACE.level1(METHOD) )
         TRACE.entry1(METHOD);

      SearchResponse res = new SearchResponse();

      try
      {
         SpmlConfiguration config = getConfiguration(session);

         GenericObject inputs = new GenericObject();

         // The identifier string is applied first, so a search base id, when present, overrides
         // it.
         String identifier = r.getIdentifierString();
         if (identifier != null)
            inputs.put("id", identifier); 

         Identifier base = r.getSearchBase();
         if (base != null)
         {
            String id = base.getId();
            if (id != null)
               inputs.put("id", id);
         }

         // "all" is replaced by "view" in the request's own attribute list. The same list is later
         // used to decide which *.name attributes are returned.
         List attributes = r.getAttributes();
         if ( ( attributes != null ) && attributes.contains( "all" ) ) {
            attributes.remove( "all" );
            attributes.add( "view" );
         }

         inputs.put("attributes", attributes);  

         // Also creates the "conditions" QueryOptions and may set objectclass, id and form from
         // equality terms in the filter.
         convertFilter(r, config, inputs);

         // An objectclass from the filter takes precedence over the "objectclass" operational
         // attribute.
         String objectclass = inputs.getString("objectclass");
         if (objectclass == null)
            objectclass = (String)r.getOperationalAttributeValue("objectclass");

         // Attempt to get meta information about the object class 
         // from the configuration.

         GenericObject ocinfo = null;
         // With no object class, the default info for "User" is used and may be null. A named
         // class that the configuration does not know fails the search instead.
         if (objectclass == null)
            ocinfo = config.getDefaultObjectClassInfo("User");
         else
         {
            ocinfo = config.getObjectClassInfo(objectclass);
            if (ocinfo == null)
               throw new GarrefenException("Unknown object class " + objectclass);
         }

         // When no class info exists at all, the search falls back to type "User" with no form or
         // view options.
         if ( ocinfo != null ) {
            inputs.put("objectclass", ocinfo.getName());
            inputs.put("type", ocinfo.get("type"));
            inputs.put("form", ocinfo.get("form"));
            addViewOptions(r, session, ocinfo, inputs);
            // The class's own filter is added to the conditions from the request filter. The cast
            // is valid because convertFilter always stores a QueryOptions under "conditions".
            Object ocfilter = ocinfo.get("filter");
            if ( ocfilter != null ) {
               QueryOptions ops = (QueryOptions)inputs.get("conditions");
               if ( ocfilter instanceof AttributeCondition )
                  ops.addCondition( (AttributeCondition)ocfilter );
               else if ( ocfilter instanceof List )
                  ops.addConditions( (List)ocfilter );
            }
         } else
            inputs.put("type", "User");

         // An explicit "form" operational attribute overrides both the class form and a form
         // equality term.
         Object formValue = r.getOperationalAttributeValue("form");
         if (formValue != null)
            inputs.put("form", formValue);
         inputs.put("formInputs", getSearchFormInputs(r));

         // Only the form named "view" produces complex results, flattened through toMap(1) in
         // getSearchResult.
         String form = inputs.getString("form");
         boolean complexResults = "view".equals(form);

         Object statisticsValue = r.getOperationalAttributeValue("statistics");
         if (statisticsValue != null)
            inputs.put("statistics", statisticsValue);

         // ItemNotFound is caught separately, so a search with no matches returns an empty
         // successful response rather than an error.
         try {
            GenericObject result = _handler.searchObjects(session, inputs);
            assimilateResult(res, result, false);

            // Each row of "result" becomes one SearchResult, tagged with the resolved object
            // class.
            List qresult = (List)result.get("result");
            if (qresult != null)
            {
               String oc = inputs.getString("objectclass");
               Iterator it = qresult.iterator();
               while (it.hasNext())
               {
                  GenericObject obj = (GenericObject)it.next();
                  res.addResult(getSearchResult(obj, oc, attributes, complexResults));
               }
            }
         } catch (ItemNotFound x) {
            // Leave empty results alone
         }
      }
      catch (Throwable t)
      {
         res.setErrorMessage(t);
      }

      TRACE.exit1(METHOD);
      return res;
   }

   /**
    * Always installs a fresh QueryOptions under "conditions", even when there is no filter. Later
    * steps rely on that key being present.
    */
   private void convertFilter(SearchRequest req, SpmlConfiguration config, GenericObject inputs)
      throws GarrefenException
   {
      QueryOptions ops = new QueryOptions();
      inputs.put("conditions", ops );

      // Only a positive maxRows limits the result; zero, negative or unparsable values leave the
      // default.
      Object maxRowsValue = req.getOperationalAttributeValue("maxRows");
      if ( maxRowsValue != null ) {
         int max = Util.atoi( maxRowsValue.toString() );
         if ( max > 0 )
            ops.setMaxRows( max );
      }
      
      // A structured filter element takes precedence. Otherwise a "filter" operational attribute
      // is parsed as text, and parse errors are rethrown as GarrefenException.
      Filter filter = req.getFilter();
      if ( filter == null ) {
         Object altfilter = req.getOperationalAttributeValue("filter");
         if ( altfilter != null ) {
            Parser p = new Parser();
            try {
               filter = p.parseFilter( altfilter.toString() );
            } catch ( Exception e ) { throw new GarrefenException(e); }
         }
      }

      // Top-level terms are processed in order, so a later equality term for objectclass,
      // identifier or form overwrites an earlier one.
      if ( filter != null )
         convertFilter( filter.getTerms(), ops, inputs );
   }

   private void convertFilter(List terms, QueryOptions ops, GenericObject inputs)
      throws GarrefenException
   {
      // A null term list is a no-op.
      if ( terms != null ) {
         for ( int i = 0 ; i < terms.size() ; ++i )
            convertFilter( (FilterTerm)terms.get(i), ops, inputs );
      }
   }

   /**
    * Only equalityMatch and "and" are supported, and "and" is handled by recursing into its
    * operands. Example: (and (objectclass=Role)(accountId=jdoe)) sets objectclass "Role" and adds
    * the condition name=jdoe.
    */
   private void convertFilter(FilterTerm term, QueryOptions ops, GenericObject inputs)
      throws GarrefenException
   {
      if ( term != null ) {
         // The names objectclass, identifier and form set inputs directly instead of adding
         // conditions. A null value for these names is ignored.
         if ( term.isOperation("equalityMatch") ) {
            String name = term.getName();
            Object value = term.getValue();
            if ( name.equals("objectclass") ) {
               if ( value != null )
                  inputs.put("objectclass", value.toString());
            } else if ( name.equals("identifier") ) {
               if ( value != null )
                  inputs.put("id", value.toString());
            } else if (name.equals("form") ) {
               if ( value != null )
                  inputs.put("form", value.toString());
            } else {
               // accountId is queried as the "name" attribute. Every other name becomes an
               // equality condition unchanged.
               if ( name.equals("accountId") )
                  name = "name";
               if ( value != null )
                  ops.addCondition( name, value );
            }
         }
         else if ( term.isOperation("and") )
            convertFilter( term.getOperands(), ops, inputs );
         else
            throw new GarrefenException( "SPML filter operator \""+
                                         term.getOperation() +"\" is not supported." );
      }
   }   
   
   /**
    * Built once per handler. These names are treated as reserved, so getSearchFormInputs does not
    * pass them on as form inputs.
    */
   private Map getOperationalAttributes()
   {
      if ( _operationalAttributes == null ) {
         Map atts = new HashMap();
         atts.put("session", "session" );
         atts.put("statistics", "statistics");
         atts.put("maxRows", "maxRows");
         atts.put("filter", "filter");
         atts.put("form", "form");
         atts.put("targetResources", "targetResources");
         atts.put("objectclass", "objectclass");             
         _operationalAttributes = atts;
      }
      return _operationalAttributes;
   }

   /**
    * Every operational attribute whose name is not reserved (for example "trace") is copied into
    * the form inputs. When there are none, the result is null rather than an empty object.
    */
   private GenericObject getSearchFormInputs(SearchRequest r)
   {
      GenericObject inputs = null;

      Map opatts = getOperationalAttributes();
      List atts = r.getOperationalAttributes();

      if (atts != null)
      {
         for (int i = 0 ; i < atts.size() ; i++)
         {
            Attribute attr = (Attribute)atts.get(i);
            String name = attr.getName();

            if (opatts.get(name) == null)
            {
               if (inputs == null)
                  inputs = new GenericObject();
               inputs.put(name, attr.getValue());
            }
         }
      }

      return inputs;
   }

   private SearchResult getSearchResult(GenericObject view, String objectclass, List attributes, boolean complexResults)
      throws GarrefenException
   {
      SearchResult res = new SearchResult();

      // The object's name is used as the identifier, falling back to its accountId. When both are
      // missing, the result has no identifier.
      String id = view.getName();
      if ( id == null )
         id = view.getString("accountId");
      if ( id != null ) {
         Identifier spmlId = new Identifier(id);
         spmlId.setType("urn:oasis:names:tc:SPML:1:0#GenericString");
         res.setIdentifier(spmlId);
      }

      // Set all simple attributes from user view as separate attributes.

      Map atts = view;
      // For view-form searches, the view is flattened with toMap(1) and the object class is added
      // as an attribute. Otherwise the view's own entries are used.
      if (complexResults)
      {
         atts = view.toMap(1);
         if (objectclass != null)
            atts.put("objectclass", objectclass);
      }

      Iterator it = atts.entrySet().iterator();
      while (it.hasNext())
      {
         Map.Entry entry = (Map.Entry)it.next();
         // "name" is never returned, since it already serves as the identifier. For complex
         // results, any attribute ending in ".name" is returned only when explicitly requested.
         String name = (String)entry.getKey();

         // Skip name, and for complex results any *.name attribute
         // that was not explicitly requested.

         if (name.equals("name") ||
             ((complexResults && name.endsWith(".name")) && 
              ((attributes == null) || !attributes.contains(name))) )
         {
            continue;
         }
            
         Object value = entry.getValue();
         if (value != null)
         {
            // Strings and Lists are passed as they are, and other non-null values become their
            // toString. Null values are still set on the result.
            if ( (value instanceof String) ||
                 (value instanceof List) )
            {
               ;
            }
            else
               value = value.toString();
         }
         res.setAttribute(name, value);
      }

      return res;
   }

//
// Modify, Add and Delete
//

   public static class ViewId
   {
      /**
       * Resolved with this precedence: identifier prefix, then an AddRequest's object class, then
       * the "objectclass" operational attribute.
       */
      public String objectClass;
      public String type;
      public String id;
      public String form;

      /**
       * Configuration info for the object class. It is null when the class is unknown (other than
       * "User") or when no default User info exists.
       */
      public GenericObject ocinfo;

      /**
       * Resolves the target object's class, type, id and form. Type always ends up non-null,
       * defaulting to "User".
       */
      public ViewId(SpmlRequest r, SpmlConfiguration config)
      {
         String rid = r.getIdentifierString();
         if (rid != null)
         {
            // Splits "class:id". For example, "Role:admin" gives class "Role" and id "admin";
            // "jdoe" gives only id "jdoe"; ":jdoe" gives id "jdoe" and no class; "Role:" gives
            // class "Role" and a null id.
            int colon = rid.indexOf(":");
            if (colon > 0)
               objectClass = rid.substring(0, colon);
            
            if (colon < 0)
               id = rid;
            else if (colon + 1 < rid.length())
               id = rid.substring(colon + 1);
         }

         // An explicit object class on an AddRequest overrides the identifier prefix.
         if ( r instanceof AddRequest ) {
            AddRequest ar = (AddRequest)r;
            String aroc = ar.getObjectClass();
            if ( aroc != null )
               objectClass = aroc;
         }
         else if ( r instanceof ModifyRequest ) 
         {
         }

         Object objectclassValue = r.getOperationalAttributeValue("objectclass");
         if (objectclassValue != null)
            objectClass = objectclassValue.toString();

         // Attempt to get meta information about the object class 
         // from the configuration.

         if (objectClass == null)
            ocinfo = config.getDefaultObjectClassInfo("User");
         else
         {
            // An unknown class named "User" uses the default User info. Any other unknown class
            // name is used directly as the type and has no form.
            ocinfo = config.getObjectClassInfo(objectClass);
            if (ocinfo == null) {
               // Assume that the object class is the same as one of the supported types
               if ( objectClass.equals("User") ) {
                  ocinfo = config.getDefaultObjectClassInfo("User");
               } else
                  type = objectClass;
            }
         }

         // Class info, when found, sets the type and form, even if that replaces the type chosen
         // above.
         if ( ocinfo != null ) {
            type = ocinfo.getString("type");
            form = ocinfo.getString("form");
         }
         
         if ( type == null )
            type = "User";

         // The "form" operational attribute has the last word over the form from class info.
         Object formValue = r.getOperationalAttributeValue("form");
         if (formValue != null)
            form = formValue.toString();
      }
   }
   
   
   private SpmlResponse addRequest(AddRequest r, Session session)
   {
      String METHOD = "addRequest";
      if ( TRACE.level1(METHOD) )
         TRACE.entry1(METHOD);
      AddResponse res = new AddResponse();

      try
      {
         SpmlConfiguration config = getConfiguration(session);

         ViewId vid = new ViewId(r, config);

         // If the class names an identifier attribute and the request carries a string value for
         // it, that value replaces the id parsed from the request identifier.
         if (vid.ocinfo != null)
         {
            String idatt = vid.ocinfo.getString("identifier");
            if (idatt != null)
            {
               String idval = (String)r.getAttributeValue(idatt);
               if (idval != null)
                  vid.id = idval;
            }
         }

         // Attributes are converted with the class's multi-valued list, so single values of those
         // attributes arrive as lists.
         GenericObject inputs = getInputs(r.getAttributes(), vid.ocinfo); 

         // Runs before type, id and form are set, so those three keys in inputs always come from
         // ViewId.
         addViewOptions( r, session, vid.ocinfo, inputs );

         inputs.put("type", vid.type);
         inputs.put("id", vid.id);
         inputs.put("form", vid.form);

         String reqID = r.getRequestId();
         if (reqID != null) 
            inputs.put("spmlRequestID", reqID);
         
         List returns = getReturns(r);
         if (returns != null)
            inputs.put("returns", returns);

         // Errors from the view creation are copied into the response by assimilateResult rather
         // than thrown.
         GenericObject result = _handler.createView(session, inputs);

         // Extra result values become operational attributes on the response.
         Map atts = assimilateResult(res, result, true);
         addOperationalAttributes(res, atts);

         // Return object identifier

         String retid = vid.id;

         // User ids are returned bare. Other objects are prefixed with their class, or with their
         // type when there is no class. For example, type "Role" with no class and id "admin"
         // gives "Role:admin".
         if ( !vid.type.equals("User") ) {
            if ( vid.objectClass != null )
               retid = vid.objectClass + ":" + vid.id;
            else
               retid = vid.type + ":" + vid.id;
         }         

         res.setIdentifier(retid);
      }
      catch (Throwable t)
      {
         res.setErrorMessage(t);
      }

      TRACE.exit1(METHOD);
      return res;
   }


   /**
    * Fills the "options.*" keys of inputs. Request operational attributes are applied after class
    * defaults, so a request's targetResources or viewForm replaces the configured one.
    */
   private void addViewOptions( SpmlRequest r, Session session, GenericObject classinfo, GenericObject inputs )
      throws GarrefenException
   {
      // Apply the MetaView
      MetaView mv = (MetaView) session.getObjectIfExists(Type.META_VIEW, "#ID#MetaView:UserMetaView");
      // The meta view setting is passed as the string "true" or "false". It is omitted when the
      // UserMetaView object does not exist.
      if (null != mv)
         inputs.put( "options.ApplyMetaView", Boolean.valueOf(mv.isApplicationEnabled( "spml" )).toString() );

      // Add the default options from the configuration
      if ( classinfo != null ) {
         // Class defaults are applied only when classinfo is non-null; extended operations pass
         // null and get none.
         GenericObject defaultOptions = classinfo.getObject("viewOptions");
         if ( defaultOptions != null ) {
            GenericObject options = inputs.getObject("options");
            if ( options == null )
               inputs.put( "options", defaultOptions );
            else {
               // The defaults are copied and the request's own options assimilated into the copy,
               // so the configured viewOptions object itself is left unchanged.
               GenericObject merge = new GenericObject( defaultOptions );
               merge.assimilate( options );
               inputs.put( "options", merge );
            }
         }
         Object targets = classinfo.get("targetResources");
         if ( targets != null )
            inputs.put("options.TargetResources", targets);
         String viewForm = classinfo.getString("viewForm");
         if ( viewForm != null )
            inputs.put("options.Form", viewForm );
      }

      // Any operational attribute targetResources takes precedence
      Object opValue = r.getOperationalAttributeValue("targetResources");
      if (opValue != null)
         inputs.put("options.TargetResources", opValue);

      // Any operational attribute viewForm takes precedence
      opValue = r.getOperationalAttributeValue("viewForm");
      if (opValue != null)
         inputs.put("options.Form", opValue);

      // Pass through some other useful operational attributes
      opValue = r.getOperationalAttributeValue("returnGarrefenResult");
      // These two attributes are copied under their own names, outside "options".
      if (opValue != null)
         inputs.put("returnGarrefenResult", opValue);

      opValue = r.getOperationalAttributeValue("trace");
      if (opValue != null)
         inputs.put("trace", opValue);
   }

   /**
    * Accepts a List or a comma-separated String, for example "email,phone" as two names. Any other
    * type, or no value, gives null.
    */
   private List getReturns(SpmlRequest r)
   {
      List returns = null;

      Object value = r.getOperationalAttributeValue("returns");

      if (value instanceof List)
         returns = (List)value;
      else if (value instanceof String)
         returns = Util.decodeCommaString((String)value);

      return returns;
   }

   private SpmlResponse modifyRequest(ModifyRequest r, Session session)
   {
      String METHOD = "modifyRequest";
      if ( TRACE.level1(METHOD) )
         TRACE.entry1(METHOD);
      ModifyResponse res = new ModifyResponse();

      try
      {
         SpmlConfiguration config = getConfiguration(session);

         ViewId vid = new ViewId(r, config);

         // Without an id, a failure result and message are returned, with no error code and
         // without calling the handler.
         if (vid.id == null)
         {
            res.setResult("urn:oasis:names:tc:SPML:1:0#failure");
            res.setErrorMessage("Missing object identifier");
         }
         else
         {
            // Inputs come from the modifications, so add and delete entries reach updateView
            // wrapped as GarreFen Modifications.
            GenericObject inputs = getInputs(r.getModifications(), vid.ocinfo); 

            addViewOptions( r, session, vid.ocinfo, inputs );

            inputs.put("type", vid.type);
            inputs.put("id", vid.id);
            inputs.put("form", vid.form);

            String reqID = r.getRequestId();
            if (reqID != null) 
               inputs.put("spmlRequestID", reqID);
         
            List returns = getReturns(r);
            if (returns != null)
               inputs.put("returns", returns);

            GenericObject result = _handler.updateView(session, inputs);

            // Convert result
            Map atts = assimilateResult(res, result, true);
            addOperationalAttributes(res, atts);
         }
      }
      catch (Throwable t)
      {
         res.setErrorMessage(t);
      }

      TRACE.exit1(METHOD);
      return res;
   }

   private SpmlResponse deleteRequest(DeleteRequest r, Session session)
   {
      String METHOD = "deleteRequest";
      if ( TRACE.level1(METHOD) )
         TRACE.entry1(METHOD);
      DeleteResponse res = new DeleteResponse();

      try
      {
         SpmlConfiguration config = getConfiguration(session);

         ViewId vid = new ViewId(r, config);

         if (vid.id == null)
         {
            res.setResult("urn:oasis:names:tc:SPML:1:0#failure");
            res.setError("urn:oasis:names:tc:SPML:1:0#malformedRequest");
            res.setErrorMessage("Missing object identifier");
         }
         else
         {
            // Inputs are built from all operational attributes, reserved ones included. No form or
            // view options are added for deletes.
            GenericObject inputs = getInputs(r.getOperationalAttributes(), null); 
             
            inputs.put("type", vid.type);
            inputs.put("id", vid.id);

            String reqID = r.getRequestId();
            if (reqID != null) 
               inputs.put("spmlRequestID", reqID);

            // The result's "objectNotFound" entry is compared to the string "true", so only that
            // exact String value marks the object as missing.
            GenericObject result = _handler.deleteView(session, inputs);

            // Convert result

            if ("true".equals(result.get("objectNotFound")))
            {
               // A missing object is reported as noSuchIdentifier, and the rest of the result is
               // not assimilated.
               res.setResult("urn:oasis:names:tc:SPML:1:0#failure");
               res.setError("urn:oasis:names:tc:SPML:1:0#noSuchIdentifier");
            }
            else
            {
               assimilateResult(res, result, false);
            }
         }
      }
      catch (Throwable t)
      {
         res.setErrorMessage(t);
      }

      TRACE.exit1(METHOD);
      return res;
   }

//
// SPML extended requests
//

   private SpmlResponse extendedRequest(ExtendedRequest r, Session session)
   {
      // The operation id is read here only for the trace entry; it is read again inside the try
      // block.
      String METHOD = "extendedRequest";
      if ( TRACE.level1(METHOD) ) {
         String id = null;
         OperationIdentifier oid = r.getOperationIdentifier();
         if ( oid != null )
            id = oid.getId();
         TRACE.entry1(METHOD, "op=" + id);
      }

      ExtendedResponse res = new ExtendedResponse();

      try
      {
         // The id picks a built-in operation. Any other id, including null, goes to the generic
         // handler below.
         String id = null;
         OperationIdentifier oid = r.getOperationIdentifier();
         if ( oid != null )
            id = oid.getId();

         // Built-in login operation

         if (("login".equals(id)) ||
             ("loginUser".equals(id)))
         {
            // Don't return an actual result. doRequest returns
            // the session operational attribute after the operation.
         }

         else if ("logout".equals(id))
         {
            // Only a session with a subject is logged out. doRequest's finally block sees the
            // changed session when deciding whether to pool it.
            if ((session != null) && (session.getSubject() != null))
               session.logout();
         }

         else if ("reloadConfiguration".equals(id))
         {
            // Drops the shared cached configuration and reloads it immediately. A load failure is
            // reported on this response, and the next getConfiguration call tries again.
            _config = null;
            getConfiguration(session);
            if (_config == null)
               res.setErrorMessage("Unable to load configuration");
         }

         // Turn on SOAP tracing
         
         else if ("soapTrace".equals(id))
         {
            // Starts SOAP tracing in the router; this setting is not scoped to this request.
            SOAPRouter.startTrace();
         }

         else if ("ping".equals(id))
            ;

         // Pass any other operation on to the generic handler.

         else {
            // Attributes are converted without class info, so no multi-valued wrapping applies.
            // View options come only from operational attributes.
            GenericObject inputs = getInputs(r.getAttributes(), null); 
              
            String reqID = r.getRequestId();
            if (reqID != null) 
               inputs.put("spmlRequestID", reqID);

            addViewOptions( r, session, null, inputs );

            // A null result means the handler does not support this operation id, which is
            // reported as unsupportedOperation.
            GenericObject result = _handler.request(session, id, inputs);
            if (result == null)
            {
               res.setResult("urn:oasis:names:tc:SPML:1:0#failure");
               res.setError("urn:oasis:names:tc:SPML:1:0#unsupportedOperation");
               if (id == null)
                  res.setErrorMessage("Missing operation identifier");
               else
                  res.setErrorMessage("Invalid operation identifier: "  + id);
            }
            else
            {
               // Result values are returned as the response's regular attributes, not as
               // operational attributes as for add and modify.
               Map atts = assimilateResult(res, result, true);
               res.setAttributes(atts);
            }
         }
      }
      catch (Throwable t)
      {
         res.setErrorMessage(t);
      }

      TRACE.exit1(METHOD);
      return res; 
   }

}
