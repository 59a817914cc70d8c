/*
 * Turns SPML v2 request and response messages into one-line text log records. format reads a
 * request or a response from a map and passes it to logRequest or logResponse, which pick a
 * builder for that message type by instanceof tests. Every record starts with a shared prefix
 * holding a UTC timestamp, the short class name, an optional "(batched)" marker and the request
 * ID, followed by key='value' fields for that message type. Response records also carry the
 * elapsed time. The stringify helpers flatten targets, attributes, modifications and DSML filters
 * into nested parenthesised lists, with password and session values replaced by "...", and no
 * state is kept between calls.
 */
package com.sun.idm.logging.spml2;

import com.sun.idm.logging.TextFormatter;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.pass.ExpirePasswordRequest;
import org.openspml.v2.msg.pass.ExpirePasswordResponse;
import org.openspml.v2.msg.pass.ResetPasswordRequest;
import org.openspml.v2.msg.pass.ResetPasswordResponse;
import org.openspml.v2.msg.pass.SetPasswordRequest;
import org.openspml.v2.msg.pass.SetPasswordResponse;
import org.openspml.v2.msg.pass.ValidatePasswordRequest;
import org.openspml.v2.msg.pass.ValidatePasswordResponse;
import org.openspml.v2.msg.spml.AddRequest;
import org.openspml.v2.msg.spml.AddResponse;
import org.openspml.v2.msg.spml.DeleteRequest;
import org.openspml.v2.msg.spml.DeleteResponse;
import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.msg.spml.ListTargetsRequest;
import org.openspml.v2.msg.spml.ListTargetsResponse;
import org.openspml.v2.msg.spml.LookupRequest;
import org.openspml.v2.msg.spml.LookupResponse;
import org.openspml.v2.msg.spml.Modification;
import org.openspml.v2.msg.spml.ModifyRequest;
import org.openspml.v2.msg.spml.ModifyResponse;
import org.openspml.v2.msg.spml.QueryClause;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.Schema;
import org.openspml.v2.msg.spml.Target;
import org.openspml.v2.msg.spmlasync.CancelRequest;
import org.openspml.v2.msg.spmlasync.CancelResponse;
import org.openspml.v2.msg.spmlasync.StatusRequest;
import org.openspml.v2.msg.spmlasync.StatusResponse;
import org.openspml.v2.msg.spmlbatch.BatchRequest;
import org.openspml.v2.msg.spmlbatch.BatchResponse;
import org.openspml.v2.msg.spmlbulk.BulkDeleteRequest;
import org.openspml.v2.msg.spmlbulk.BulkDeleteResponse;
import org.openspml.v2.msg.spmlbulk.BulkModifyRequest;
import org.openspml.v2.msg.spmlbulk.BulkModifyResponse;
import org.openspml.v2.msg.spmlsearch.CloseIteratorRequest;
import org.openspml.v2.msg.spmlsearch.CloseIteratorResponse;
import org.openspml.v2.msg.spmlsearch.IterateRequest;
import org.openspml.v2.msg.spmlsearch.IterateResponse;
import org.openspml.v2.msg.spmlsearch.Query;
import org.openspml.v2.msg.spmlsearch.SearchRequest;
import org.openspml.v2.msg.spmlsearch.SearchResponse;
import org.openspml.v2.msg.spmlsuspend.ActiveRequest;
import org.openspml.v2.msg.spmlsuspend.ActiveResponse;
import org.openspml.v2.msg.spmlsuspend.ResumeRequest;
import org.openspml.v2.msg.spmlsuspend.ResumeResponse;
import org.openspml.v2.msg.spmlsuspend.SuspendRequest;
import org.openspml.v2.msg.spmlsuspend.SuspendResponse;
import org.openspml.v2.profiles.dsml.And;
import org.openspml.v2.profiles.dsml.ApproxMatch;
import org.openspml.v2.profiles.dsml.DSMLAttr;
import org.openspml.v2.profiles.dsml.DSMLModification;
import org.openspml.v2.profiles.dsml.DSMLValue;
import org.openspml.v2.profiles.dsml.EqualityMatch;
import org.openspml.v2.profiles.dsml.Filter;
import org.openspml.v2.profiles.dsml.FilterItem;
import org.openspml.v2.profiles.dsml.GreaterOrEqual;
import org.openspml.v2.profiles.dsml.LessOrEqual;
import org.openspml.v2.profiles.dsml.Not;
import org.openspml.v2.profiles.dsml.Or;
import org.openspml.v2.profiles.dsml.Present;
import org.openspml.v2.profiles.dsml.Substrings;
import org.openspml.v2.profiles.spmldsml.AttributeDefinitionReference;
import org.openspml.v2.profiles.spmldsml.AttributeDefinitionReferences;
import org.openspml.v2.profiles.spmldsml.DSMLSchema;
import org.openspml.v2.profiles.spmldsml.ObjectClassDefinition;
import org.openspml.v2.util.xml.OperationalNameValuePair;

/**
 * Text formatter for SPML v2 protocol messages.
 */
public class Spml2Formatter implements TextFormatter {

    /**
     * Version control id string
     */
    static public final String code_id    = "$Id: Spml2Formatter.java,v 1.5 2008/12/17 15:26:35 devuser Exp $";

    /**
     * Create a formatter.
     */
    public Spml2Formatter() {
        return;
    }

    /**
     * Tests the runtime type against each listed SPML request class in turn and uses the first
     * branch that matches. IterateRequest, CloseIteratorRequest and any request type not listed go
     * to logOther, so their record is the prefix alone. The batched flag is passed through
     * unchanged so that getPrefix can mark the class name.
     */
    private String logRequest(Request request, boolean batched) {
        String logRecord;

        // spml
        if (request instanceof ListTargetsRequest) {
            logRecord = logInternal((ListTargetsRequest)request, batched);
        }
        else if (request instanceof SearchRequest) {
            logRecord = logInternal((SearchRequest)request, batched);
        }
        else if (request instanceof IterateRequest) {
            logRecord = logOther(request, batched);
        }
        else if (request instanceof CloseIteratorRequest) {
            logRecord = logOther(request, batched);
        }
        else if (request instanceof AddRequest) {
            logRecord = logInternal((AddRequest)request, batched);
        }
        else if (request instanceof LookupRequest) {
            logRecord = logInternal((LookupRequest)request, batched);
        }
        else if (request instanceof ModifyRequest) {
            logRecord = logInternal((ModifyRequest)request, batched);
        }
        else if (request instanceof DeleteRequest) {
            logRecord = logInternal((DeleteRequest)request, batched);
        }
        else if (request instanceof ActiveRequest) {
            logRecord = logInternal((ActiveRequest)request, batched);
        }
        else if (request instanceof ResumeRequest) {
            logRecord = logInternal((ResumeRequest)request, batched);
        }
        else if (request instanceof SuspendRequest) {
            logRecord = logInternal((SuspendRequest)request, batched);
        }
        // spmlpassword
        else if (request instanceof SetPasswordRequest) {
            logRecord = logInternal((SetPasswordRequest)request, batched);
        }
        else if (request instanceof ValidatePasswordRequest) {
            logRecord = logInternal((ValidatePasswordRequest)request, batched);
        }
        else if (request instanceof ExpirePasswordRequest) {
            logRecord = logInternal((ExpirePasswordRequest)request, batched);
        }
        else if (request instanceof ResetPasswordRequest) {
            logRecord = logInternal((ResetPasswordRequest)request, batched);
        }
        // spmlasync
        else if (request instanceof CancelRequest) {
            logRecord = logInternal((CancelRequest)request, batched);
        }
        else if (request instanceof StatusRequest) {
            logRecord = logInternal((StatusRequest)request, batched);
        }
        // spmlbulk
        else if (request instanceof BulkDeleteRequest) {
            logRecord = logInternal((BulkDeleteRequest)request, batched);
        }
        else if (request instanceof BulkModifyRequest) {
            logRecord = logInternal((BulkModifyRequest)request, batched);
        }
        // spmlbatch
        else if (request instanceof BatchRequest) {
            logRecord = logInternal((BatchRequest)request, batched);
        }
        else {
            logRecord = logOther(request, batched);
        }

        return logRecord;
    }

    /**
     * Dispatches responses the same way as logRequest, passing etime to every builder.
     * DeleteResponse, CloseIteratorResponse, the suspend, password and bulk responses, and any
     * unlisted type go to logOther, whose record is the prefix plus etime with no fields of their
     * own.
     */
    private String logResponse(Response response, long etime, boolean batched) {
        String logRecord;

        // spml
        if (response instanceof ListTargetsResponse) {
            logRecord = logInternal((ListTargetsResponse)response, etime, batched);
        }
        else if (response instanceof SearchResponse) {
            logRecord = logInternal((SearchResponse)response, etime, batched);
        }
        else if (response instanceof IterateResponse) {
            logRecord = logInternal((IterateResponse)response, etime, batched);
        }
        else if (response instanceof CloseIteratorResponse) {
            logRecord = logOther((CloseIteratorResponse)response, etime, batched);
        }
        else if (response instanceof AddResponse) {
            logRecord = logInternal((AddResponse)response, etime, batched);
        }
        else if (response instanceof LookupResponse) {
            logRecord = logInternal((LookupResponse)response, etime, batched);
        }
        else if (response instanceof ModifyResponse) {
            logRecord = logInternal((ModifyResponse)response, etime, batched);
        }
        else if (response instanceof DeleteResponse) {
            logRecord = logOther((DeleteResponse)response, etime, batched);
        }
        else if (response instanceof ActiveResponse) {
            logRecord = logInternal((ActiveResponse)response, etime, batched);
        }
        // spmlsuspend
        else if (response instanceof ResumeResponse) {
            logRecord = logOther((ResumeResponse)response, etime, batched);
        }
        else if (response instanceof SuspendResponse) {
            logRecord = logOther((SuspendResponse)response, etime, batched);
        }
        // spmlpassword
        else if (response instanceof SetPasswordResponse) {
            logRecord = logOther((SetPasswordResponse)response, etime, batched);
        }
        else if (response instanceof ValidatePasswordResponse) {
            logRecord = logOther((ValidatePasswordResponse)response, etime, batched);
        }
        else if (response instanceof ExpirePasswordResponse) {
            logRecord = logOther((ExpirePasswordResponse)response, etime, batched);
        }
        else if (response instanceof ResetPasswordResponse) {
            logRecord = logOther((ResetPasswordResponse)response, etime, batched);
        }
        // spmlasync
        else if (response instanceof CancelResponse) {
            logRecord = logInternal((CancelResponse)response, etime, batched);
        }
        else if (response instanceof StatusResponse) {
            logRecord = logInternal((StatusResponse)response, etime, batched);
        }
        // spmlbulk
        else if (response instanceof BulkDeleteResponse) {
            logRecord = logOther((BulkDeleteResponse)response, etime, batched);
        }
        else if (response instanceof BulkModifyResponse) {
            logRecord = logOther((BulkModifyResponse)response, etime, batched);
        }
        // spmlbatch
        else if (response instanceof BatchResponse) {
            logRecord = logInternal((BatchResponse)response, etime, batched);
        }
        else {
            logRecord = logOther(response, etime, batched);
        }

        return logRecord;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Log bodies for requests
    //

    private String logOther(Request request, boolean batched) {
        // Fallback for request types with no dedicated builder: only the common prefix is
        // returned.
        String logRecord;

        logRecord = getPrefix(request, batched);

        return logRecord;
    }

    /////////////////////////////////////////////////////////////////////////////
    // spml
    /////////////////////////////////////////////////////////////////////////////

    private String logInternal(ListTargetsRequest request, boolean batched) {
        String logRecord;

        // In MessageFormat patterns a doubled single quote prints one literal quote, so each value
        // appears wrapped in single quotes. Only OperationalNameValuePair elements of the open
        // content are listed here.
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " data=''{0}''"
                        ,
                        stringifyDataForListTargets(request.getOpenContentElements())    // 0.
                );

        return logRecord;
    }

    private String logInternal(SearchRequest request, boolean batched) {
        String logRecord;

        // A null returnData is written as the text "null". The filter text is the DSML filter of
        // the first Filter clause in the query, or "null" when stringifyQuery finds no such
        // clause.
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " returnData=''{0}'' filter=''{1}''"
                        ,
                        (request.getReturnData() == null ? "null" : request.getReturnData().toString()),       // 0.
                        stringifyQuery(request.getQuery())         // 1.
                );

        return logRecord;
    }

    private String logInternal(AddRequest request, boolean batched) {
        String logRecord;

        // Attribute data is rendered by stringifyData as (name=(v1,v2),...), built only from the
        // DSMLAttr elements of the data. A null data object prints as "null".
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " returnData=''{0}'' data=''{1}''"
                        ,
                        (request.getReturnData() == null ? "null" : request.getReturnData().toString()),
                        stringifyData(request.getData())
                );

        return logRecord;
    }

    private String logInternal(LookupRequest request, boolean batched) {
        String logRecord;

        // Only returnData is recorded for a lookup; the request's psoID does not appear in this
        // record.
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " returnData=''{0}''"
                        ,
                        (request.getReturnData() == null ? "null" : request.getReturnData().toString())
                );

        return logRecord;
    }

    private String logInternal(ModifyRequest request, boolean batched) {
        String logRecord;

        // The psoID is reduced to its ID string. stringifyModifications flattens the DSML
        // modifications of all Modification entries into a single name=(values) list.
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " returnData=''{0}'' psoId=''{1}'' modifications=''{2}''"
                        ,
                        (request.getReturnData() == null ? "null" : request.getReturnData().toString()),
                        (request.getPsoID() == null ? "null" : request.getPsoID().getID()),
                        stringifyModifications(request.getModifications())
                );

        return logRecord;
    }

    private String logInternal(DeleteRequest request, boolean batched) {
        String logRecord;

        // Only the ID string of the target object is logged, or "null" when the request has no
        // psoID.
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " psoId=''{0}''"
                        ,
                        (request.getPsoID() == null ? "null" : request.getPsoID().getID())
                );

        return logRecord;
    }

    private String logInternal(ActiveRequest request, boolean batched) {
        String logRecord;

        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " psoId=''{0}''"
                        ,
                        (request.getPsoID() == null ? "null" : request.getPsoID().getID())
                );

        return logRecord;
    }

    /////////////////////////////////////////////////////////////////////////////
    // spmlsuspend
    /////////////////////////////////////////////////////////////////////////////

    private String logInternal(ResumeRequest request, boolean batched) {
        String logRecord;

        // The {1,date} element formats effectiveDate with the default locale's medium date style,
        // so the time of day is dropped. A null effectiveDate prints as "null".
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " psoId=''{0}'' effectiveDate=''{1,date}''"
                        ,
                        (request.getPsoID() == null ? "null" : request.getPsoID().getID()),
                        request.getEffectiveDate()
                );

        return logRecord;
    }

    private String logInternal(SuspendRequest request, boolean batched) {
        String logRecord;

        // Uses the same field layout as the ResumeRequest builder.
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " psoId=''{0}'' effectiveDate=''{1,date}''"
                        ,
                        (request.getPsoID() == null ? "null" : request.getPsoID().getID()),
                        request.getEffectiveDate()
                );

        return logRecord;
    }

    /////////////////////////////////////////////////////////////////////////////
    // spmlpassword
    /////////////////////////////////////////////////////////////////////////////

    private String logInternal(SetPasswordRequest request, boolean batched) {
        // Both password arguments are fixed "..." literals, not values read from the request, so
        // the record looks the same whether or not a current password was supplied.
        String logRecord;

        // Passwords are masked
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " psoId=''{0}'' password=''{1}'' currentPassword=''{2}''"
                        ,
                        (request.getPsoID() == null ? "null" : request.getPsoID().getID()),
                        "...",
                        "..."
                );

        return logRecord;
    }

    private String logInternal(ValidatePasswordRequest request, boolean batched) {
        // Only the psoID is taken from the request; the password argument is a fixed placeholder.
        String logRecord;

        // Password is masked
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " psoId=''{0}'' password=''{1}''"
                        ,
                        (request.getPsoID() == null ? "null" : request.getPsoID().getID()),
                        "..."
                );

        return logRecord;
    }

    private String logInternal(ExpirePasswordRequest request, boolean batched) {
        String logRecord;

        // The "#" number pattern prints remainingLogins as a plain integer with no grouping, so
        // 1500 is written as "1500" rather than "1,500". The password field is a fixed
        // placeholder.
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " psoId=''{0}'' password=''{1}'' remainingLogins=''{2,number,#}''"
                        ,
                        (request.getPsoID() == null ? "null" : request.getPsoID().getID()),
                        "...",
                        request.getRemainingLogins()
                );

        return logRecord;
    }

    private String logInternal(CancelRequest request, boolean batched) {
        String logRecord;

        // The asynchronous request ID is passed as is; MessageFormat prints a null value as
        // "null".
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " asyncRequestId=''{0}''"
                        ,
                        request.getAsyncRequestID()
                );

        return logRecord;
    }

    private String logInternal(StatusRequest request, boolean batched) {
        String logRecord;

        // returnResults is formatted by MessageFormat's default handling for whatever type the
        // getter returns.
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " asyncRequestId=''{0}'' returnResults=''{1}''"
                        ,
                        request.getAsyncRequestID(),
                        request.getReturnResults()
                );

        return logRecord;
    }

    private String logInternal(ResetPasswordRequest request, boolean batched) {
        String logRecord;

        // Only the psoID is logged for a reset.
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " psoId=''{0}''"
                        ,
                        (request.getPsoID() == null ? "null" : request.getPsoID().getID())
                );

        return logRecord;
    }

    /////////////////////////////////////////////////////////////////////////////
    // spmlbulk
    /////////////////////////////////////////////////////////////////////////////

    private String logInternal(BulkDeleteRequest request, boolean batched) {
        String logRecord;

        // The query is reduced to its DSML filter text by stringifyQuery, and recursive is printed
        // as returned.
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " query=''{0}'' recursive=''{1}''"
                        ,
                        stringifyQuery(request.getQuery()),
                        request.getRecursive()
                );

        return logRecord;
    }

    /////////////////////////////////////////////////////////////////////////////
    // spmlbatch
    /////////////////////////////////////////////////////////////////////////////

    private String logInternal(BatchRequest request, boolean batched) {
        String logRecord;

        // processing and onError are written through toString, or "null" when absent. The nested
        // requests of the batch are not listed.
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " processing=''{0}'' onError=''{1}''"
                        ,
                        (request.getProcessing() == null ? "null" : request.getProcessing().toString()),
                        (request.getOnError() == null ? "null" : request.getOnError().toString())
                );

        return logRecord;
    }

    private String logInternal(BulkModifyRequest request, boolean batched) {
        String logRecord;

        // The query's filter and the flattened modification list are combined in one record.
        logRecord = getPrefix(request, batched) +
                MessageFormat.format(
                        " query=''{0}'' modifications=''{1}''"
                        ,
                        stringifyQuery(request.getQuery()),
                        stringifyModifications(request.getModifications())
                );

        return logRecord;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Prefix for requests
    /////////////////////////////////////////////////////////////////////////////

    private String getPrefix(Request request, boolean batched)
    {
        // A null request yields the bare marker "(null request)" with no timestamp or IDs.
        String prefix;

        if (request == null) {
            prefix = "(null request)";
        }
        else {
        // lose the package name for readability
            String[] name = request.getClass().getName().split("\\.");
        // The last dot-separated segment of the class name is kept, so
        // "org.openspml.v2.msg.spml.AddRequest" becomes "AddRequest", or "AddRequest(batched)"
        // when batched is true.
        String nameString = name[name.length - 1];
            if (batched) {
                nameString = nameString + "(batched)";
            }

            // The timestamp is the current time when the record is built, not a time taken from
            // the message. The protocol is always "v2", and a null requestID prints as "null",
            // giving for example " AddRequest requestID='r1' protocol='v2' executionMode='null'"
            // after the timestamp.
            prefix = getCanonicalDateString(new Date()) +
                " " + nameString +
                MessageFormat.format(
                    " requestID=''{0}'' protocol=''{1}'' executionMode=''{2}''"
                    ,
                    request.getRequestID(),                     // 0.
                    "v2",                                       // 1.
                    (request.getExecutionMode() == null ? "null" : request.getExecutionMode().toString())       // 2.
                );
        }

        return prefix;
    }

    /**
     * Formats a date as UTC text with millisecond precision and a trailing Z. Public and static,
     * so it can be called without an instance.
     */
    public static String getCanonicalDateString(java.util.Date date)
    {
        return(getCanonicalDateFormat().format(date));
    } 

    private static DateFormat getCanonicalDateFormat()
    {
        // A new SimpleDateFormat is built on every call. SimpleDateFormat instances are not
        // thread-safe, so this way no instance is shared between concurrent callers. The 'Z' in
        // the pattern is a quoted literal, not a zone field.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The literal Z only matches the printed time because the zone is set to UTC here; without
        // it the local time would be printed with a Z suffix.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));  // Use UTC
        return(dateFormat);
    }

    /////////////////////////////////////////////////////////////////////////////
    // Log bodies for responses
    //

    private String logOther(Response response, long etime, boolean batched) {
        // Fallback for response types with no fields of their own: the prefix followed by etime.
        String logRecord;

        logRecord = getRecord(response, etime, batched);

        return logRecord;
    }

    /////////////////////////////////////////////////////////////////////////////
    // spml
    /////////////////////////////////////////////////////////////////////////////

    private String logInternal(ListTargetsResponse response, long etime, boolean batched) {
        String logRecord;

        // The targets and their DSML schemas are flattened by stringifyTargets. The "#" pattern
        // keeps etime free of grouping separators.
        logRecord = getPrefix(response, batched) +
                MessageFormat.format(
                        " targets=''{0}'' etime={1,number,#}"
                        ,
                        stringifyTargets(response.getTargets()),
                        etime
                );

        return logRecord;
    }

    private String logInternal(SearchResponse response, long etime, boolean batched) {
        String logRecord;

        // Only the number of returned objects is logged, not their content. That count uses
        // MessageFormat's default number format, which groups digits by locale, so 1234 prints as
        // "1,234" in an English locale, unlike etime.
        logRecord = getPrefix(response, batched) +
                MessageFormat.format(
                        " objects=''{0}'' etime={1,number,#}"
                        ,
                        (response.getPSOs() == null ? "null" : response.getPSOs().length),       // 0.
                        etime
                );

        return logRecord;
    }

    private String logInternal(IterateResponse response, long etime, boolean batched) {
        String logRecord;

        // Logs the object count of one iteration page in the same way as SearchResponse.
        logRecord = getPrefix(response, batched) +
                MessageFormat.format(
                        " objects=''{0}'' etime={1,number,#}"
                        ,
                        (response.getPSOs() == null ? "null" : response.getPSOs().length),       // 0.
                        etime
                );

        return logRecord;
    }

    private String logInternal(AddResponse response, long etime, boolean batched) {
        String logRecord;
        // psoId stays null unless both the returned PSO and its psoID are present, and
        // MessageFormat then prints it as "null".
        String psoId = null;

        if (response.getPso() != null) {
            if (response.getPso().getPsoID() != null) {
                psoId = response.getPso().getPsoID().getID();
            }
        }

        logRecord = getPrefix(response, batched) +
                MessageFormat.format(
                        " psoId=''{0}'' etime={1,number,#}"
                        ,
                        (response.getPso() == null ? null : psoId),      // 0.
                        etime
                );

        return logRecord;
    }

    private String logInternal(LookupResponse response, long etime, boolean batched) {
        String logRecord;
        // Same psoId extraction as the AddResponse builder: null unless both the PSO and its ID
        // exist.
        String psoId = null;

        if (response.getPso() != null) {
            if (response.getPso().getPsoID() != null) {
                psoId = response.getPso().getPsoID().getID();
            }
        }

        logRecord = getPrefix(response, batched) +
                MessageFormat.format(
                        " psoId=''{0}'' etime={1,number,#}"
                        ,
                        (response.getPso() == null ? null : psoId),      // 0.
                        etime
                );

        return logRecord;
    }

    private String logInternal(ModifyResponse response, long etime, boolean batched) {
        String logRecord;
        // Same psoId extraction as the AddResponse builder, applied to the modified object.
        String psoId = null;

        if (response.getPso() != null) {
            if (response.getPso().getPsoID() != null) {
                psoId = response.getPso().getPsoID().getID();
            }
        }

        logRecord = getPrefix(response, batched) +
                MessageFormat.format(
                        " psoId=''{0}'' etime={1,number,#}"
                        ,
                        (response.getPso() == null ? null : psoId),      // 0.
                        etime
                );

        return logRecord;
    }

    private String logInternal(ActiveResponse response, long etime, boolean batched) {
        String logRecord;

        // Records the active flag reported for the object together with the elapsed time.
        logRecord = getPrefix(response, batched) +
                MessageFormat.format(
                        " active=''{0}'' etime={1,number,#}"
                        ,
                        response.getActive(),
                        etime
                );

        return logRecord;
    }

    /////////////////////////////////////////////////////////////////////////////
    // spmlasync
    /////////////////////////////////////////////////////////////////////////////

    private String logInternal(CancelResponse response, long etime, boolean batched) {
        String logRecord;

        // Echoes the asynchronous request ID that the cancel refers to.
        logRecord = getPrefix(response, batched) +
                MessageFormat.format(
                        " asyncRequestId=''{0}'' etime={1,number,#}"
                        ,
                        response.getAsyncRequestID(),
                        etime
                );

        return logRecord;
    }

    private String logInternal(StatusResponse response, long etime, boolean batched) {
        String logRecord;

        // Echoes the asynchronous request ID; the status details carried by the response are not
        // included.
        logRecord = getPrefix(response, batched) +
                MessageFormat.format(
                        " asyncRequestId=''{0}'' etime={1,number,#}"
                        ,
                        response.getAsyncRequestID(),
                        etime
                );

        return logRecord;
    }

    /////////////////////////////////////////////////////////////////////////////
    // spmlbatch
    /////////////////////////////////////////////////////////////////////////////

    private String logInternal(BatchResponse response, long etime, boolean batched) {
        String logRecord;

        // A batch response is logged like logOther, as the prefix plus etime; the individual
        // nested responses are not recorded.
        logRecord = getRecord(response, etime, batched);

        return logRecord;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Prefix for responses
    /////////////////////////////////////////////////////////////////////////////

    private String getPrefix(Response response, boolean batched)
    {
        // A null response yields "(null Response)", spelled with a capital R, unlike the request
        // marker.
        String prefix;

        if (response == null) {
            prefix = "(null Response)";
        }
        else {
        // lose the package name for readability
            String[] name = response.getClass().getName().split("\\.");
            // Strips the package the same way as for requests, so
            // "org.openspml.v2.msg.spml.AddResponse" becomes "AddResponse".
            String nameString = name[name.length - 1];
            if (batched) {
                nameString = nameString + "(batched)";
            }

            // status and error are written through toString, or "null" when absent; requestID is
            // passed as is and a null prints as "null".
            prefix = getCanonicalDateString(new Date()) +
                " " + nameString +
                MessageFormat.format(
                    " requestID=''{0}'' protocol=''{1}'' status=''{2}'' errorCode=''{3}''"
                    ,
                    response.getRequestID(),                     // 0.
                    "v2",                                        // 1.
                    (response.getStatus() == null ? "null" : response.getStatus().toString()),       // 2.
                    (response.getError() == null ? "null" : response.getError().toString())       // 3.
                );
       }

        return prefix;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Shared code for processing responses
    /////////////////////////////////////////////////////////////////////////////

    private String getRecord(Response response, long etime, boolean batched) {
        // Adds only the elapsed time to the prefix. With the "#" pattern 1500 prints as "
        // etime=1500", and etime is 0 when format found none in the map.
        String logRecord;

        logRecord = getPrefix(response, batched) +
                MessageFormat.format(
                        " etime={0,number,#}"
                        ,
                        etime
                );

        return logRecord;
    }

    /**
     * Builds a nested outline of every target's DSML schemas: object class names, each followed by
     * its member attributes and their required flag. A null array returns null, and an empty array
     * returns an empty string because no opening parenthesis is ever written. For one target with
     * one schema holding class "person" with required attribute "cn" the result is
     * "((person(cn(required=true))))".
     */
    private String stringifyTargets(Target[] targets) {

        if (targets == null) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        char separator = '(';
        for (Target target : targets) {
            Schema[] schemas = target.getSchemas();
            // The separator is written for every schema before its content is examined, so two
            // schemas with no DSML content give "(,)".
            for (Schema schema : schemas) {
            buffer.append(separator);
                separator = ',';
                for (OpenContentElement element : schema.getOpenContentElements()) {
                    if (element instanceof DSMLSchema) {
                        DSMLSchema dsmlSchema = (DSMLSchema)element;
                        char separator2 = '(';
                        for (ObjectClassDefinition ocd : dsmlSchema.getObjectClassDefinitions()) {
                            // Adding a char to a String concatenates text, so this appends "(" or
                            // "," followed by the class name.
                            buffer.append(separator2 + ocd.getName());
                            separator2 = ',';
                            AttributeDefinitionReferences refs = ocd.getMemberAttributes();
                            char separator3 = '(';
                            for (AttributeDefinitionReference ref : refs.getAttributeDefinitionReferences()) {
                                buffer.append(separator3 + ref.getName() + "(required=" + ref.getRequired() + ")");
                                separator3 = ',';
                            }
                            // The closing parenthesis is written only if at least one attribute
                            // opened the list. The same rule applies to the class list and the
                            // schema list below.
                            if (separator3 == ',') {
                                buffer.append(")");
                            }
                        }
                        if (separator2 == ',') {
                            buffer.append(")");
                        }
                    }
            }
            }
        }
        if (separator == ',') {
            buffer.append(")");
        }
        return buffer.toString();
    }

    /**
     * Lists the OperationalNameValuePair elements as name=value pairs and skips every other
     * element type. Names "password" and "session" are matched exactly and case-sensitively, so
     * elements named, for example, "locale" and "password" print as "(locale=en,password=...)".
     */
    private String stringifyDataForListTargets(OpenContentElement[] oces) {
        if (oces == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        char separator = '(';
        for (OpenContentElement oce : oces) {
            if (oce instanceof OperationalNameValuePair) {
                OperationalNameValuePair attr = (OperationalNameValuePair)oce;
                // password and session values are masked
                if ("password".equals(attr.getName())) {
                    buffer.append(separator + "password=...");
                }
                else if ("session".equals(attr.getName())) {
                    buffer.append(separator + "session=...");
                }
                else {
                    buffer.append(separator + attr.getName() + "=" + attr.getValue());
                }
                separator = ',';
            }
        }
        // When no pair matched, nothing was opened and the result is an empty string, not "()".
        if (separator == ',') {
            buffer.append(")");
        }
        return buffer.toString();
    }

    /**
     * Renders each DSMLAttr of the data as name=(values), skipping other element types. An
     * attribute "cn" with values "a" and "b" gives "(cn=(a,b))". A null data object or null
     * element array returns null, and no matching attributes gives an empty string.
     */
    private String stringifyData(Extensible data) {
        if (data == null) {
            return null;
        }
        OpenContentElement[] oces = data.getOpenContentElements();
        if (oces == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        char separator = '(';
        for (OpenContentElement oce : oces) {
            if (oce instanceof DSMLAttr) {
                DSMLAttr attr = (DSMLAttr)oce;
                buffer.append(separator + attr.getName() + "=" + stringifyValue(attr.getValues()));
                separator = ',';
            }
        }
        if (separator == ',') {
            buffer.append(")");
        }
        return buffer.toString();
    }

    /**
     * Collects the DSMLModification elements of every Modification into one flat list of
     * name=(values), so entries from different modifications are not grouped. Only the name and
     * values of each entry appear. A null array returns null.
     */
    private String stringifyModifications(Modification[] modifications) {
        if (modifications == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        char separator = '(';
        for (Modification modification : modifications) {
            OpenContentElement[] oces = modification.getOpenContentElements();
            for (OpenContentElement oce : oces) {
                if (oce instanceof DSMLModification) {
                    DSMLModification dsmlMod = (DSMLModification)oce;
                    buffer.append(separator + dsmlMod.getName() + "=" + stringifyValue(dsmlMod.getValues()));
                    separator = ',';
                }
            }
        }
        if (separator == ',') {
            buffer.append(")");
        }
        return buffer.toString();
    }

    /**
     * Joins the values as "(v1,v2)". One value "x" gives "(x)", an empty array gives an empty
     * string, and a null array returns null, which concatenation prints as "null".
     */
    private String stringifyValue(DSMLValue[] values) {
        if (values == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        char separator = '(';
        for (DSMLValue value : values) {
            buffer.append(separator + value.getValue());
            separator = ',';
        }
        if (separator == ',') {
            buffer.append(")");
        }
        return buffer.toString();
    }

    /**
     * Recursively renders a DSML filter tree in prefix form. An And of an equality match cn=x and
     * a presence test on mail becomes "(and((cn=x),(present(mail))))". A subfilter of an unknown
     * type returns null, which the parent's append prints as "null".
     */
    private String stringifyFilter(FilterItem filter) {
        if (filter instanceof And) {
            And and = (And)filter;
            FilterItem[] items = and.getItems();
            StringBuffer buffer = new StringBuffer();
            buffer.append("(and");
            char separator = '(';
            for (FilterItem item : items) {
                buffer.append(separator);
                separator = ',';
                buffer.append(stringifyFilter(item));
            }
            // With no items the inner list is never opened, so an empty And prints as "(and)".
            if (separator == ',') {
                buffer.append(")");
            }
            buffer.append(")");
            return buffer.toString();
        }
        else if (filter instanceof Or) {
            Or or = (Or)filter;
            FilterItem[] items = or.getItems();
            StringBuffer buffer = new StringBuffer();
            buffer.append("(or");
            char separator = '(';
            for (FilterItem item : items) {
                buffer.append(separator);
                separator = ',';
                buffer.append(stringifyFilter(item));
            }
            // With no items an empty Or prints as "(or)", mirroring And.
            if (separator == ',') {
                buffer.append(")");
            }
            buffer.append(")");
            return buffer.toString();
        }
        else if (filter instanceof EqualityMatch) {
            EqualityMatch match = (EqualityMatch)filter;
            // The single value is rendered by the DSMLValue overload, so it appears without
            // parentheses.
            return "(" + match.getName() + "=" + stringifyValue(match.getValue()) + ")";
        }
        else if (filter instanceof GreaterOrEqual) {
            GreaterOrEqual match = (GreaterOrEqual)filter;
            return "(" + match.getName() + ">=" + stringifyValue(match.getValue()) + ")";
        }
        else if (filter instanceof LessOrEqual) {
            LessOrEqual match = (LessOrEqual)filter;
            return "(" + match.getName() + "<=" + stringifyValue(match.getValue()) + ")";
        }
        else if (filter instanceof Not) {
            Not match = (Not)filter;
            // The negated item is rendered recursively and placed directly after "not", as in
            // "(not(cn=x))".
            return "(not" + stringifyFilter(match.getItem()) + ")";
        }
        else if (filter instanceof Present) {
            Present match = (Present)filter;
            return "(present(" + match.getName() + "))";
        }
        else if (filter instanceof ApproxMatch) {
            ApproxMatch match = (ApproxMatch)filter;
            return "(approxMatch(" + match.getName() + "," + stringifyValue(match.getValue()) + "))";
        }
        else if (filter instanceof Substrings) {
            Substrings match = (Substrings)filter;

            StringBuffer buffer = new StringBuffer();
            char separator = '(';
            // Only the "any" substrings are gathered into a parenthesised list; initial and final
            // are added separately below.
            for (String string : match.getAnyStrings()) {
                buffer.append(separator);
                separator = ',';
                buffer.append(string);
            }
            if (separator == ',') {
                buffer.append(")");
            }

            // For name "cn", initial "ab", any strings "x" and "y" and final "z" the text is
            // "(subStrings(cn,ab,(x,y),z,))", with a trailing comma before the closing
            // parentheses. A null initial or final prints as "null".
            return 
                "(subStrings(" + match.getName() + "," +
                match.getInitial() + "," +
                buffer.toString() + "," +
                match.getFinal() + "," +
                "))";
        }
        else {
            // Filter types not handled above produce null instead of text.
            return null;
        }
    }

    /**
     * Returns the raw string of a single value, or null when there is no value.
     */
    private String stringifyValue(DSMLValue value) {
        if (value == null) {
            return null;
        }
        return value.getValue();
    }

    /**
     * Only the first Filter clause is used and any later clauses are ignored. Returns null when
     * the query has no clauses, no Filter clause, or a Filter without an item.
     */
    private String stringifyQuery(Query query) {
        Filter dsmlFilter = null;

        QueryClause[] clauses = query.getQueryClauses();
        if (clauses != null  && clauses.length != 0) {
            for (int k = 0 ; k < clauses.length ; k++) {
                QueryClause clause = clauses[k];
                if (clause instanceof Filter) {
                    dsmlFilter = (Filter)clause;
                    break;
                }
            }
        }

        if (dsmlFilter == null || dsmlFilter.getItem() == null) {
            return null;
        }
        else {
            return stringifyFilter(dsmlFilter.getItem());
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Exit points
    /////////////////////////////////////////////////////////////////////////////

    public String format(Map r) {
        // Expects "batched" as a Boolean, "request" as a Request, "etime" as a Long and "response"
        // as a Response; a value of another type makes the cast fail with ClassCastException. A
        // missing batched flag counts as false.
        Boolean batched = (Boolean)r.get("batched");
        if (batched == null) {
            batched = false;
        }
        // A request takes priority: when the map holds both, the response and etime are never
        // read.
        Request request = (Request)r.get("request");
        if (request != null) {
            return logRequest(request, batched);
        }

        // A missing etime is logged as 0.
        Long etime = (Long)r.get("etime");
        if (etime == null) {
            etime = (long)0;
        }
        Response response = (Response)r.get("response");
        if (response != null) {
            return logResponse(response, etime, batched);
        }

        // Returns null when the map holds neither a request nor a response.
        return null;    
    }

}
