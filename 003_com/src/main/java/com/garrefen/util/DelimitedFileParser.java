/*
 * Reads a delimited text file as a series of records keyed by the names on its first non-blank
 * line. The constructor opens the file, parses that header, then pre-reads the first data row, so
 * one record is kept ahead: hasNext reports whether it exists, and nextRecord returns it and reads
 * the following row. parseLine splits one line on the separator. It honours a text qualifier that
 * wraps separators and escapes itself by doubling, and trims whitespace around fields. Subclasses
 * may override parseLine or isWhitespace.
 */
package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DelimitedFileParser implements FlatFileIterator
{
    public static final String code_id = 
                "$Id: DelimitedFileParser.java,v 1.7 2009/03/06 20:01:16 builder Exp $";

    private static final String CLASS =
        "com.garrefen.util.DelimitedFileParser";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    public static final char DEFAULT_TEXT_QUALIFIER = '"';
    
    /**
     * Counts lines read from the file, both header and data.
     */
    private long lines = 0;
    private List fieldNames;
    /**
     * Look-ahead record; null means the file has no more data rows.
     */
    private HashMap nextRecord;
    private BufferedReader inputStream;
    
    private char _fieldSeparator;
    private char _textQualifier;
    private String _fileEncoding;
    
    public DelimitedFileParser(String filePath, char fieldSeparator)
        throws IOException
    {
    	this(filePath, fieldSeparator, DEFAULT_TEXT_QUALIFIER);
    }
    
    public DelimitedFileParser(String filePath, char fieldSeparator,
            char textQualifier)
        throws IOException
    {
    	// A null encoding makes the reader use the platform default charset.
    	this(filePath, fieldSeparator, textQualifier, null);
    }

    public DelimitedFileParser(String filePath, char fieldSeparator, 
    		char textQualifier, String encoding) 
    	throws IOException
    {
    	_fileEncoding = encoding;
    	_fieldSeparator = fieldSeparator;    	
    	_textQualifier = textQualifier;
    	// init must come after the fields are set, because parsing the header reads the separator
    	// and qualifier.
    	init(filePath);
    }
    
    private void init(String filePath) 
    	throws IOException
    {
        FileInputStream fis = null;
        try
        {
        // A null or empty path leaves the reader null, so no header or record is read and hasNext
        // is false from the start.
        if ((filePath != null) && (filePath.length() > 0))
        {
        	fis = new FileInputStream(filePath);
        	if (_fileEncoding == null) {
        		inputStream = new BufferedReader(new InputStreamReader(fis));
        	}        		
        	else {
        		inputStream = 
        			new BufferedReader(new InputStreamReader(fis, _fileEncoding));
        	}
        }
        if (inputStream != null)
        {
            readHeader();
        }
        // Data is read only after a header line was found and parsed.
        if (fieldNames != null)
        {
            readRecord();
        }
        }
        catch (IOException e)
        {
            // Any failure while opening the file, or while parsing the header or first row (such
            // as an unterminated quote), closes the file before the exception leaves the
            // constructor.
            if (fis != null)
            {
                fis.close();
            }
            throw e;
        }    	
    }
    
    public void close() throws IOException
    {
        if (inputStream != null)
        {
            inputStream.close();
        }    	
    }
    
    public boolean hasNext()
    {
        // True while a pre-read record is waiting.
        return (nextRecord != null);
    }

    public Map nextRecord() throws IOException
    {
        if (nextRecord == null)
        {
            // Past the end this returns null instead of throwing.
            return null;
        }

        // The held record is saved before readRecord replaces it; if reading the next row throws,
        // this call throws and the held record is not returned.
        HashMap currentRecord = nextRecord;
        readRecord();
        return currentRecord;
    }

    private void readRecord() throws IOException
    {
        final String METHOD = "readRecord";

        String line;
        HashMap record = null;
        // The loop repeats only to skip blank lines; the break below stops it after one data line,
        // and end of file leaves record null.
        while ((line = inputStream.readLine()) != null)
        {
            lines++;

            // Lines of only spaces or tabs count as blank too.
            if (line.trim().length() == 0)
            {
                // Blank line, skip.
                TRACE.info(0, METHOD, "Skipping blank line");
                continue;
            }

            if (TRACE.level4(METHOD))
            {
                TRACE.info(0, METHOD,
                        "Processing Data Line: '" + line + "'");
            }

            List fieldValues = parseLine(line);

            if (fieldValues == null)
            {
                // There was an error somewhere; log it and stop
                // processing the file.
                TRACE.info4(METHOD, "Error Field Names: " + line);
            }
            else
            {
                // We successfully processed one line
                record = new HashMap();
                // Values are matched to header names by position. Fewer values than names leaves
                // the remaining keys absent. Values beyond the number of names are ignored.
                for ( int i = 0; i < fieldValues.size() && i < fieldNames.size(); i++ )
                {
                    record.put(fieldNames.get(i), fieldValues.get(i));
                }
            }

            break;
        }

        // Null at end of file, which makes hasNext return false.
        nextRecord = record;
    }

    private void readHeader() throws IOException
    {
        final String METHOD = "readHeader";
        
        String line;
        // Takes the first non-blank line as the header; a file with only blank lines leaves
        // fieldNames null.
        while ((line = inputStream.readLine()) != null)
        {
            lines++;

            if (line.trim().length() == 0)
            {
                // Blank line, skip.
                if (TRACE.level4(METHOD))
                    TRACE.info(0, METHOD, "Skipping blank line");
                    
                lines++;
                continue;
            }

            if (TRACE.level4(METHOD))
            {
                TRACE.info(0, METHOD,
                        "Processing Header Line: '" + line + "'");
            }
            
            fieldNames = parseLine(line);
			
            if (fieldNames == null)
            {
                // There was an error somewhere; log it and stop
                // processing the file.
                TRACE.info4(METHOD, "Error Field Names: " + line);
            }
            else
            {
                // We successfully processed one line
                TRACE.info4(METHOD,
                                   "Found Field Names: " + fieldNames);
            }

            break;
        }
    }

    /**
     * This method splits the line into individual field values.
     * @param line Line from input file
     * @return List of field values
     * @throws IOException if a quotation mark is left unterminated
     */
    protected List parseLine(String line) throws IOException
    {
        final String METHOD = "parseLine(String, int)";
        List fields = new ArrayList();

        // One trailing separator is dropped, so "a,b," yields [a, b], while "a,," yields [a, ""].
        int length = line.endsWith(_fieldSeparator + "")
                ? line.length() - 1
                : line.length();
        StringBuffer field = new StringBuffer();
        boolean hadQuotes = false;
        boolean inQuotes = false;
        boolean fieldStarted = false;
        boolean fieldFinished = false;
        int whitespace = 0;

        // For example, with a comma separator the line ' "x,y" , z ' parses to [x,y] and [z]:
        // leading spaces are skipped, the quoted comma is kept, and trailing spaces are cut.
        for (int j = 0; j < length; j++)
        {
            char ch = line.charAt(j);

            if (isWhitespace(ch))
            {
                // Leading whitespace is ignored
                if (fieldStarted)
                {
                    // Whitespace after a field starts is kept but counted, so it can be cut off if
                    // no other character follows it.
                    whitespace++;
                    field.append(ch);
                }
            }
            else
            {
                fieldStarted = true;

                if (ch == _textQualifier)
                {
                    // Resetting the count here keeps spaces placed just inside quotes, so "a "
                    // yields a value with its trailing space.
                    whitespace = 0;

                    if (inQuotes)
                    {
                        // If next char is an " then keep the " and don't
                        // change inQuotes.  Otherwise, switch it.
                        if ((j + 1) < length)
                        {
                            char next_ch = line.charAt(j + 1);
                            // A doubled qualifier inside quotes adds one literal qualifier and
                            // skips the second, so "say ""hi""" yields say "hi".
                            if (next_ch == _textQualifier)
                            {
                                field.append(ch);
                                j++;
                            }
                            else
                            {
                                inQuotes = false;
                            }
                        }
                        else
                        {
                            inQuotes = false;
                        }
                    }
                    else
                    {
                        // A qualifier opens quoting even in the middle of a field, so ab"c,d"
                        // yields one field, abc,d; qualifiers themselves are never added to the
                        // value.
                        inQuotes = true;
                        hadQuotes = true;
                    }
                }
                else if (ch == _fieldSeparator)
                {
                    if (inQuotes)
                    {
                        // A separator inside quotes is literal text, and it counts as
                        // non-whitespace.
                        whitespace = 0;
                        field.append(ch);
                    }                    
                    else
                    {
                        // In this case we have finished reading a field.
                        fieldFinished = true;
                    }
                }
                else
                {
                    whitespace = 0;
                    field.append(ch);
                }
            }

            // Ends a field: the trailing whitespace count is cut from the value and all per-field
            // state is reset.
            if (fieldFinished)
            {
                String f = field.toString();
                if (whitespace > 0)
                {
                    f = f.substring(0, f.length() - whitespace);
                }

                fields.add(f);

                // Re-init all the temporaries used.
                field.setLength(0);
                hadQuotes = false;
                whitespace = 0;
                fieldStarted = false;
                fieldFinished = false;
            }
        }

        // Reaching the end of the line still inside quotes fails the whole line with an
        // IOException.
        if (inQuotes)
        {
            fields = null;
            throw new IOException("Flat file with unterminated quotation mark");
        }
        else
        {
            // The last field is always added, so a line with n separators outside quotes yields
            // n+1 fields (one trailing separator excepted).
            String f = field.toString();
            if (whitespace > 0)
            {
                f = f.substring(0, f.length() - whitespace);
            }

            fields.add(f);
        }

        if (TRACE.level4(METHOD))
        {
            TRACE.info(0, METHOD, "Parsed fields: " + fields);
        }

        return fields;
    }
    
    protected boolean isWhitespace(char ch)
    {
        // The separator wins over whitespace, so in a tab-separated file tabs split fields instead
        // of being trimmed.
        return !(ch == _fieldSeparator) && (ch == ' ' || ch == '\t');
    }
    
}
