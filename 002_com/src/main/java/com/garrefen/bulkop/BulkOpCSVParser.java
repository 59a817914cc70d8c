/*
 * Turns CSV text into bulk ops. It first builds the implicit fields every op starts with, takes
 * the field names from the options or the first line, and checks the required columns. It then
 * makes one op per non-blank line through toOp and adds the accepted ops to a new BulkOpInput,
 * collecting their field names in first-seen order. Lines that fail toOp are skipped with an error
 * in the result, and split handles the quoting for every line. One parser keeps the result and
 * field names across all its parse calls, while each call replaces the input.
 */
package com.garrefen.bulkop;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads bulk ops from CSV: a header line of field names (unless given),
 * then one op per line. The "command" field is the op type, the object
 * name field names the object; a value with "|" in it is a list. Quoted
 * values may hold commas and doubled quotes. Problems go to the result
 * with their line number.
 */
public class BulkOpCSVParser {

    public static final String code_id =
        "$Id: BulkOpCSVParser.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String FIELD_COMMAND = "command";

    /** How to read the input. */
    public static class ParseOptions {

        List _fieldNames;
        String _objectNameField;
        Set _requiredColumns;
        Collection _nameOptionalOps;
        Map _requiredOpFields;
        /**
         * Kept in insertion order, so the implicit fields come first in each op's field map, in
         * the order they were added.
         */
        Map _implicitFields = new LinkedHashMap();
        String _implicitFieldData;

        public ParseOptions() {
        }

        /** The field names, when the input has no header line. */
        public void setFieldNames(List names) { _fieldNames = names; }

        public void setObjectNameField(String name) { _objectNameField = name; }

        public void setRequiredColumns(Set columns) { _requiredColumns = columns; }

        /** Ops that need no object name (a collection of op types). */
        public void setNameOptionalOps(Object ops) { _nameOptionalOps = (Collection)ops; }

        /** Op type -> list of the fields it needs. */
        public void setRequiredOpFields(Object fields) { _requiredOpFields = (Map)fields; }

        /** A field every op gets. */
        public void addImplicitField(String name, String value) { _implicitFields.put(name, value); }

        /** CSV text (header and one line) of fields every op gets. */
        public void setImplicitFieldData(String data) { _implicitFieldData = data; }
    }

    Session _session;
    BulkOpInput _input;
    GarrefenResult _result = new GarrefenResult();
    List _opFieldNames = new ArrayList();

    public BulkOpCSVParser(Session session) {
        _session = session;
    }

    public BulkOpInput getBulkOpInput() {
        return _input;
    }

    public GarrefenResult getResult() {
        return _result;
    }

    public List getOpFieldNames() {
        return _opFieldNames;
    }

    public void parse(String csv, ParseOptions options) throws GarrefenException {
        parse(new BufferedReader(new StringReader(csv)), options);
    }

    public void parse(BufferedReader in, ParseOptions options) throws GarrefenException {
        _input = new BulkOpInput(_session);
        try {
            // Fields from the implicit data are put after those added one by one, so the data wins
            // for a name given both ways.
            Map implicit = new LinkedHashMap(options._implicitFields);
            if (options._implicitFieldData != null) {
                BufferedReader r = new BufferedReader(new StringReader(options._implicitFieldData));
                List names = split(r.readLine());
                List values = split(r.readLine());
                // Only pairs present in both lines are used; if the header is longer than the
                // value line, its extra names are left out.
                for (int i = 0; i < names.size() && i < values.size(); i++)
                    implicit.put(names.get(i), values.get(i));
            }
            List names = options._fieldNames;
            int lineNo = 0;
            String line;
            if (names == null) {
                line = in.readLine();
                lineNo++;
                // Empty input ends the parse with no ops and no error.
                if (line == null)
                    return;
                names = split(line);
            }
            if (options._requiredColumns != null) {
                for (Iterator it = options._requiredColumns.iterator(); it.hasNext(); ) {
                    Object col = it.next();
                    if (!names.contains(col))
                        _result.addError(new Message("Missing column " + col));
                }
                // Every missing column is reported before returning, and no data line is read
                // after that.
                if (_result.hasError())
                    return;
            }
            Set fieldNames = new HashSet();
            while ((line = in.readLine()) != null) {
                lineNo++;
                // Blank lines are counted but make no op and no error.
                if (line.trim().length() == 0)
                    continue;
                List values = split(line);
                Map fields = new LinkedHashMap(implicit);
                // Values past the last name are ignored, and missing trailing values just leave
                // those fields out.
                for (int i = 0; i < names.size() && i < values.size(); i++) {
                    String v = (String)values.get(i);
                    // An empty cell is left out, so an implicit field keeps its value there and a
                    // required field counts as missing; a non-empty cell overrides the implicit
                    // value.
                    if (v.length() > 0)
                        fields.put(names.get(i), v);
                }
                BulkOpTask.Op op = toOp(fields, options, lineNo);
                if (op == null)
                    continue;
                _input.add(op);
                // Field names are gathered only from accepted ops.
                for (Iterator it = fields.keySet().iterator(); it.hasNext(); ) {
                    Object n = it.next();
                    if (fieldNames.add(n))
                        _opFieldNames.add(n);
                }
            }
            // Closing the input makes any later add throw IllegalStateException.
            _input.done();
        } catch (IOException e) {
            throw new GarrefenException("Cannot read the bulk input: " + e);
        }
    }

    BulkOpTask.Op toOp(Map fields, ParseOptions options, int lineNo) {
        String type = (String)fields.get(FIELD_COMMAND);
        String name = (options._objectNameField != null) ? (String)fields.get(options._objectNameField) : null;
        if (type == null) {
            _result.addError(new Message("Line " + lineNo + ": no command"));
            return null;
        }
        // Checks run in the order command, object name, required fields, and the first failure is
        // the only error for the line; with no object name field set, only the ops listed as
        // name-optional pass.
        if (name == null && (options._nameOptionalOps == null || !options._nameOptionalOps.contains(type))) {
            _result.addError(new Message("Line " + lineNo + ": no " + options._objectNameField));
            return null;
        }
        List required = (options._requiredOpFields != null) ? (List)options._requiredOpFields.get(type) : null;
        for (int i = 0; required != null && i < required.size(); i++) {
            if (!fields.containsKey(required.get(i))) {
                _result.addError(new Message("Line " + lineNo + ": " + type + " needs " + required.get(i)));
                return null;
            }
        }
        BulkOpTask.Op op = new BulkOpTask.Op();
        op.setType(type);
        op.setObjectName(name);
        for (Iterator it = fields.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            // Every value, the command and name included, is split on "|", so "a|b" becomes [a, b]
            // and a value without "|" becomes a one-element list; String.split drops trailing
            // empty pieces, so "a|" gives [a].
            op.addField((String)e.getKey(), new ArrayList(Arrays.asList(((String)e.getValue()).split("\\|"))));
        }
        return op;
    }

    /** The values of a CSV line. */
    static List split(String line) {
        List values = new ArrayList();
        // A null line, as from a missing second line of implicit data, gives no values, while an
        // empty line gives one empty value.
        if (line == null)
            return values;
        StringBuffer v = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                // Inside quotes, a doubled quote is a literal quote and a single one ends the
                // quoting; outside quotes, a quote anywhere starts it, and an unclosed quote takes
                // the rest of the line as text.
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    v.append('"');
                    i++;
                }
                else if (c == '"')
                    quoted = false;
                else
                    v.append(c);
            }
            else if (c == '"')
                quoted = true;
            else if (c == ',') {
                // Example: a, "b,""c""" ,d gives a, b,"c" and d, so the quoted comma stays and
                // surrounding blanks are trimmed.
                values.add(v.toString().trim());
                v.setLength(0);
            }
            else
                v.append(c);
        }
        // The last value is added after the loop, so a trailing comma yields a final empty value.
        values.add(v.toString().trim());
        return values;
    }
}
