/*
 * Writes a task's extended result as CSV lines to an output stream. createOutput fetches the
 * result rows and passes each TaskResult to outputGarrefenResult. That method walks the nested
 * results: each ResultTable adds a row of creator, table name, status and an empty error, and each
 * ResultError fills the status and error of the last row added. It then prints that task result's
 * rows with quote applied to each value.
 */
package com.garrefen.ui.web.account;

import com.garrefen.msgcat.Message;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.ResultError;
import com.garrefen.object.ResultItem;
import com.garrefen.object.TaskResult;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class TaskResultStream
{
    private Session _session;
    private String _taskId;
    /**
     * Set for each task result in outputGarrefenResult and copied into the first column of every
     * row built from it.
     */
    private String _creator;
        
    /**
     * The list is reset for each result row, before that row's items are read.
     */
    private List _results = new ArrayList();

    public TaskResultStream(String taskId, Session session) {
        this._session = session;
        this._taskId = taskId;
    }

    //
    // This method writes the contents of the task result to the output stream.
    // The task result from the task instance is nested several levels deep.
    //
    public void createOutput(OutputStream os)
    throws GarrefenException
    {
        PrintStream pos = new PrintStream(os);

        try {
            // With no task id or no session nothing is written, and the stream is only closed.
            if (_taskId != null && _session != null) {
                HashMap fetchOptions = new HashMap();
                RepositoryResult rr = _session.getTaskExtendedResult(_taskId, fetchOptions);

                if(rr != null)
                {
                    while (rr.hasNext()) {
                        // A fresh list for each row, so each TaskResult prints only its own rows.
                        _results = new ArrayList();
                        RepositoryResult.Row row = rr.next();
                        TaskResult tr = (TaskResult)row.getObject(); 

                        outputGarrefenResult(pos, tr);
                    }
                }
            }        
        } finally {
            // Closing the PrintStream also closes the underlying stream, which ends the output for
            // the reader even when fetching fails.
            pos.close();
        }
    }

    private void processResultTable(ResultItem ri, com.garrefen.object.ResultTable rt)
    {
        // The empty fourth column is the error slot that a later ResultError may fill.
        _results.add(new String[]{_creator,
                                  rt.getName(),
                                  new Message(ri.getStatus().toString()).toString(),
                                  ""
                                 });
    }

    private void processResultError(ResultItem ri, ResultError re) 
    {
        // Updates the row added last, so an error pairs with a ResultTable item added earlier for
        // the same task result. With no earlier row the list is empty and get(-1) throws
        // IndexOutOfBoundsException.
        String[] result = (String[])_results.get(_results.size()-1);
        result[2] = new Message(ri.getStatus().toString()).toString(); 
        result[3] = re.toString(); 
    }

    private void processGarrefenResult(GarrefenResult wr)
    {
        List results = wr.getResults();
        if(results != null)
        {
            for (int i = 0; i < results.size(); i++) {
                // Entries that are not ResultItem, and values other than ResultTable or
                // ResultError, are skipped.
                if (results.get(i) instanceof ResultItem)
                {
                    ResultItem item = (ResultItem)results.get(i);
                    Object value = item.getValue();
                    if (value instanceof com.garrefen.object.ResultTable) {
                        processResultTable(item, (com.garrefen.object.ResultTable)value);
                    } else if (value instanceof ResultError) {
                        processResultError(item,(ResultError)value);
                    }
                }
            }
        }
    }
    
    // This method should probably be refactored into a smarter TaskResultItem
    // decoder which knows how to pick apart the result.
    private void outputGarrefenResult(PrintStream pos, TaskResult taskResult)
    {
        _creator = taskResult.getCreator();
        GarrefenResult result = taskResult.getResult();

        // Only top-level items whose value is itself a GarrefenResult are descended into, and
        // their tables and errors fill _results before anything is printed.
        List results = result.getResults();
        for (int i = 0; i < results.size(); i++) {
            ResultItem item = (ResultItem)results.get(i);
            Object value = item.getValue();
            if (value instanceof GarrefenResult) {
                processGarrefenResult((GarrefenResult)value);
            }
        }

        for(int i = 0; i < _results.size(); i++)
        {
            String[] resultValue = (String[])_results.get(i);
            String sep = "";
            // Values are joined by commas, one line per row. For example, {creator, table, status,
            // ""} prints creator,table,status, with a trailing comma for the empty error.
            for (int j = 0; j < resultValue.length; j++) {
                pos.print(sep + quote(resultValue[j]));
                sep=",";
            }
            pos.println();
        }
    }

    private String quote(String string) {
        // Values without commas or double quotes pass unchanged. Otherwise inner quotes are
        // doubled and the value is wrapped, so a,"b" becomes "a,""b""".
        if (string.indexOf(",") == -1 && string.indexOf("\"") == -1) {
            return string;
        }
        String result = string.replaceAll("\"", "\"\"");
        return "\"" + result + "\"";
    }

}
