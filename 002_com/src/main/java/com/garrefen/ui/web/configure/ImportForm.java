/*
 * Uploads an XML file and imports it into the session, then renders either the upload form or the
 * import messages. process runs first on a posted request and stores the request state. It reads
 * multipart fields up to the file part, copies the file bytes, and then reads any remaining fields
 * into _postData. On the "Import" command it decodes the file using the encoding the XML declares,
 * reads the strict and show-messages options, and calls session.importXml. When messages are
 * wanted, it passes an ImportMessageMonitor that appends lines to _msgBuf. generate then reads
 * _postData, _verbose, _strict and _msgBuf left by process to build the page, so process must run
 * before generate for the same request.
 */
package com.garrefen.ui.web.configure;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.session.BulkMonitor;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.RequestTokenizer;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.Checkbox;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.FileUpload;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.TextArea;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImportForm extends PageProcessor
{
    public static final String code_id = "$Id: ImportForm.java,v 1.15 2008/11/05 21:57:34 devuser Exp $";
    
    /** The class name for trace output */
    private static final String CLASS = "com.garrefen.ui.web.configure.ImportForm";

    /** Trace for this class */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    /**
     * Message key added as an OK-severity message once importXml returns without throwing.
     */
    private static final String SUCCESS_MESSAGE = "UI_IMPORTFORM_JAVA_SUCCESS_MESSAGE";
    
    /**
     * Row bounds for the message text area; generate clips the counted line number into 4..30.
     */
    private static final int MIN_LINES = 4;
    private static final int MAX_LINES = 30;

    /**
     * Set from the show-messages checkbox on the last Import post; when true, process creates a
     * monitor and generate shows its output.
     */
    private boolean _verbose;
    /**
     * Set from the strict-references checkbox and passed straight to importXml.
     */
    private boolean _strict;
    private BulkMonitor _monitor;
    /**
     * Buffer the monitor appends to; it is created fresh for each verbose import, so it holds only
     * that import's lines.
     */
    private StringBuffer _msgBuf;
    private TextArea _textArea;
    /**
     * Form fields gathered in process, either from the multipart parts or from the plain parameter
     * map; generate reads the command from it.
     */
    private Map _postData;
    

    // Form field names.
    private static final String IMPORT_FILE         = "importFile";
    private static final String STRICT_REFERENCES   = "strictReferences";
    private static final String SHOW_MESSAGES       = "showMessages";

    public HtmlPage generate()
        throws GarrefenException
    {
        final String METHOD = "generate";
        TRACE.entry1(METHOD);

        HtmlPage page = new HtmlPage();

        transferPageState(page);

        RequestState req = getRequestState();
        
        Session session = req.getGarrefenSession();
        // The permission check is skipped only when the session user is exactly this literal name;
        // every other user goes through checkPermission for the IMPORT right on SYSTEM before any
        // form is built.
        if (!"%STARTUP%Configurator".equals(session.getUser()))
        session.checkPermission(Type.SYSTEM, Right.IMPORT);

        EditForm form = new EditForm();
        page.add(form);

        // The command comes from the fields process collected, not from the raw request, because
        // the multipart body was already consumed by the tokenizer there.
        String command = RequestState.getParameter(_postData, "command");

        if (TRACE.level3(METHOD))
            TRACE.info3(METHOD, "command='" + command + "'");
        
        //
        // Are we generating the form for the first time or did the user
        // submit the form?
        //
        if ("Import".equals(command))
        {
            //
            // It's the latter
            //
            page.setSubTitle(null);
            
            if (TRACE.level3(METHOD)) {
                TRACE.info(0L, METHOD, "_verbose=" + _verbose);
                TRACE.info(0L, METHOD, "_strict=" + _strict);
            }
    
            // The text area appears only when the user asked for messages and the monitor wrote at
            // least one character; otherwise the page after an import holds just the form and any
            // messages added by process.
            if (_verbose && _msgBuf != null && _msgBuf.length() > 0)
            {
                //
                // So the number of lines in the text field matches the
                // length of the text.
                //
                int numLines = 0;
                // Every monitor line ends in '\n', so counting newlines gives the line count. For
                // example, 2 lines are raised to 4 and 50 lines are cut to 30 before the area is
                // built with 80 columns.
                for (int i = 0; i < _msgBuf.length(); i++)
                {
                    if (_msgBuf.charAt(i) == '\n')
                        ++numLines;
                }

                if (TRACE.level3(METHOD))
                    TRACE.info(0L, METHOD, "before clipping, numLines=" + numLines);

                //
                // The lower and upper bounds for the actual number of lines
                // should always be in the range 4..30.
                //
                if (numLines < MIN_LINES)
                    numLines = MIN_LINES;

                if (numLines > MAX_LINES)
                    numLines = MAX_LINES;

                if (TRACE.level3(METHOD))
                    TRACE.info3(METHOD, "after clipping, numLines=" + numLines);

                _textArea = new TextArea(null, "ImportMessages",
                                         _msgBuf.toString(), numLines, 80);

                form.add(_textArea);
            }
        }
        else
        {
            //
            // Time to draw the form
            //
            page.setSubTitle("UI_IMPORT_JSP_SUBTITLE");
            
            // Any file path already posted is passed back into the upload field when the form is
            // redrawn.
            String          filePath            = RequestState.getParameter(_postData, IMPORT_FILE);
            FileUpload      fup                 = new FileUpload("UI_IMPORTFORM_JAVA_IMPORT_FILE",
                                                                 IMPORT_FILE, filePath, 30, 256);
            
            // Strict references start unchecked and show messages starts checked, so a plain
            // submit imports leniently and shows the monitor output.
            Checkbox        cbStrictImport      = newCheckbox("UI_IMPORTFORM_JAVA_STRICT_REFERENCES",
                                                              STRICT_REFERENCES, false);
            
            Checkbox        cbShowMessages      = newCheckbox("UI_IMPORTFORM_JAVA_SHOW_MESSAGES",
                                                              SHOW_MESSAGES, true);
            
            form.add(fup);
            form.add(cbStrictImport);
            form.add(cbShowMessages);
            // The button's first argument is the same "Import" string that process and generate
            // compare the command against.
            form.addButton(new Button("Import",
                                      "UI_IMPORTFORM_JAVA_IMPORT_BUTTON"));
        }

        TRACE.exit1(METHOD);
            
        return page;
    }
    
    //
    // Convenience method to create a checkbox
    //
    private static Checkbox newCheckbox(String title, String name, boolean checked)
    {
        Checkbox cb = new Checkbox();
        cb.setTitle(title);
        cb.setName(name);
        cb.setChecked(checked);
        
        return cb;
    }
    

    @Override
    public String process(RequestState req)
        throws GarrefenException
    {
        final String METHOD = "process";
        TRACE.entry1(METHOD);
        
        String nextUrl = null;

        // Stored first so that generate, which calls getRequestState, works on this same request.
        setRequestState(req);

        Session session = req.getGarrefenSession();

        // Cleared so that fields from a previous request on this processor cannot leak into this
        // one.
        _postData = null;
        
        String          filePath        = null;
        InputStream     contentStream   = null;
        
        //
        // First pass through the request to get the uploaded file.
        //
        RequestTokenizer        rt              = new RequestTokenizer(req.getRequest());
        String                      parameterValue;
        String                      contentType     = null;
        int                         paramIndex      = 0;

        // The loop breaks while the tokenizer sits on the file part, so the file's stream is
        // copied before the tokenizer moves on; fields after the file are read by the second loop
        // further down.
        while ((contentType = rt.nextParameter()) != null)
        {
            String parameterName = rt.getName();

            if (TRACE.level3(METHOD))
                TRACE.info3(METHOD, "parameterName [" + paramIndex + "]=" + parameterName);

            if (IMPORT_FILE.equals(parameterName))
            {
                filePath = rt.getFileName();
                contentStream = rt.getContentStream();
                break;
            }
            else
            {
                parameterValue = rt.getContentString();

                if (TRACE.level3(METHOD))
                    TRACE.info3(METHOD, "parameterValue[" + paramIndex + "]=" + parameterValue);

                if (_postData == null)
                    _postData = new HashMap();

                _postData.put(parameterName, parameterValue);
                paramIndex += 1;
            }
        }

        if (TRACE.level3(METHOD))
            TRACE.info3(METHOD, "_postData=" + _postData);
        
        // If no field came before the file, or the tokenizer found no parts, the normal request
        // parameters are used instead; an IOException is traced and an empty map is kept.
        if (_postData == null)
        {
            try
            {
                _postData = new HashMap();

                Map requestParams = req.getParameterMap();

                if (null != requestParams && !requestParams.isEmpty())
                    _postData.putAll(requestParams);
            }
            catch (IOException ex)
            {
                TRACE.caught1(METHOD, ex);
            }
        }

        String command = RequestState.getParameter(_postData, "command");

        if (TRACE.level3(METHOD))
            TRACE.info(0L, METHOD, "command='" + command + "'");

        // Any command other than "Import" does no work, and process returns null.
        if ("Import".equals(command))
        {
            //
            // Read the uploaded file so its encoding specification can be
            // detected; a request over the maximum post file size is refused.
            //
            Message tooLarge = GarrefenProperties.checkContentLength(req.getContentLength());
            // When the content length check returns a message, that error is added and the upload
            // is never read.
            if (tooLarge != null)
                addError(tooLarge);
            else if (filePath != null && filePath.length() > 0)
            {
                try
                {
                    int reqContentLength = req.getContentLength();
                    int maxPostFileSize  = GarrefenProperties.getMaxPostFileSize();
                    ByteArrayOutputStream baos = null;
                    // The buffer is presized to the request's content length when that is known,
                    // since the file is part of that body.
                    if (reqContentLength > 0)
                        baos = new ByteArrayOutputStream(reqContentLength);
                    else
                        baos = new ByteArrayOutputStream();

                    // Copies the whole file part; actualSize is the byte count, and zero leads to
                    // the empty-file error below.
                    int actualSize = Util.copyFile(contentStream, baos);

                    if (TRACE.level3(METHOD))
                    {
                        TRACE.info3(METHOD, "reqContentLength=" + reqContentLength);
                        TRACE.info3(METHOD, "maxPostFileSize=" + maxPostFileSize);
                        TRACE.info3(METHOD, "actualSize=" + actualSize);
                    }

                    int nextParamIndex = 0;
                    // Resumes after the file part, adding later fields to _postData; a later field
                    // with the same name replaces an earlier one.
                    while ((contentType = rt.nextParameter()) != null)
                    {
                        String parameterName = rt.getName();
                        parameterValue = rt.getContentString();

                        if (TRACE.level3(METHOD))
                        {
                            TRACE.info3(METHOD, "parameterName [" + nextParamIndex + "]=" + parameterName);
                            TRACE.info3(METHOD, "parameterValue[" + nextParamIndex + "]=" + parameterValue);
                        }

                        if (_postData == null)
                            _postData = new HashMap();

                        _postData.put(parameterName, parameterValue);
                        nextParamIndex += 1;
                    }
 
                    if (actualSize > 0)
                    {
                        //
                        // Convert the byte array into a string.
                        //
                        String defaultEncoding = Util.getDefaultEncoding();
                        if (TRACE.level3(METHOD))
                            TRACE.info(0L, METHOD, "defaultEncoding=" + defaultEncoding);

                        // The bytes are first decoded with the platform default charset only to
                        // find the XML declaration. If the declared encoding differs from Util's
                        // default, for example ISO-8859-1 against UTF-8, the same bytes are
                        // decoded again with the declared one.
                        String fileContent = baos.toString();
                        if (TRACE.level3(METHOD))
                            TRACE.info(0L, METHOD, "fileContent=" + fileContent);

                        String specifiedEncoding = XmlUtil.getSpecifiedEncoding(fileContent);
                        if (TRACE.level3(METHOD))
                            TRACE.info(0L, METHOD, "specifiedEncoding=" + specifiedEncoding);

                        if (specifiedEncoding != null && ! specifiedEncoding.equals(defaultEncoding))
                            fileContent = baos.toString(specifiedEncoding);

                        //
                        // Now get the options which have to be "true" to be
                        // considered set.
                        //
                        String pszStrict = (String)_postData.get(STRICT_REFERENCES);
                        _strict = XmlUtil.getBooleanValue(pszStrict);

                        String pszVerbose = (String)_postData.get(SHOW_MESSAGES);
                        _verbose = XmlUtil.getBooleanValue(pszVerbose);

                        if (TRACE.level3(METHOD)) {
                            TRACE.info3(METHOD, "_verbose=" + _verbose);
                            TRACE.info3(METHOD, "_strict=" + _strict);
                        }

                        //
                        // If we're going to present the user with a status
                        // message they want to know what the monitor said.
                        //
                        if (_verbose)
                        {
                            // A new buffer per import keeps earlier runs out of the output;
                            // without show messages importXml receives a null monitor and nothing
                            // is buffered.
                            _msgBuf  = new StringBuffer();
                            _monitor = new ImportMessageMonitor(filePath);
                        }
                        else
                            _monitor = null;

                        session.importXml(fileContent, _monitor, _strict);

                        addMessage(new ErrorMessage(Severity.OK, SUCCESS_MESSAGE));
                    }
                    else
                    {
                        // Reached when a file name was given but the part held zero bytes.
                        addError(new Message("UI_IMPORTFORM_JAVA_ERROR_EMPTY_FILE"));
                    }
                }
                catch (Throwable th)
                {
                    // Any failure while reading, decoding or importing, including one thrown by
                    // importXml, is rethrown as a GarrefenException with a localized import error
                    // and the original cause.
                    Message msg = new Message("UI_IMPORTFORM_JAVA_IMPORT_ERROR", req.getLocale());
                    throw new GarrefenException(msg, th);
                }
            }
            else
                addError(new Message("UI_IMPORTFORM_JAVA_ERROR_NO_FILE"));
        }

        TRACE.exit1(METHOD, nextUrl);

        // nextUrl is never reassigned, so process always returns null.
        return nextUrl;
    }


    //------------------------------------------------------------------------
    //
    // ImportMessageMonitor class
    //
    //------------------------------------------------------------------------

    private class ImportMessageMonitor implements BulkMonitor
    {
        /** The class name for trace output */
        private final String CLASS = "com.garrefen.ui.web.configure.ImportForm$ImportMessageMonitor";

        /** Trace for this class */
        private final Trace TRACE = TraceManager.getTrace(CLASS);
        
        /**
         * Holds the uploaded file path given by process; getSource and setSource only read and
         * write it.
         */
        private String _source = null;

        //--------------------------------------------------------------------
        //
        // Constructor
        //
        //--------------------------------------------------------------------

        public ImportMessageMonitor(String source)
        {
            setSource(source);
        }


        //--------------------------------------------------------------------
        //
        // BulkMonitor
        //
        //--------------------------------------------------------------------

        private String getNameOrId(PersistentObject po)
        {
            String retVal = null;

            // Object groups are labelled by their displayable name and fall back to the id when
            // that is null; every other type uses getNameOrId.
            if (((Object) Type.OBJECT_GROUP).equals(po.getType()))
            {
                retVal = po.getDisplayableName();

                if (retVal == null)
                    retVal = po.getId();
            }
            else
                retVal = po.getNameOrId();

            return retVal;
        }

        public void processType(Type t)
        {
            final String METHOD = "processType";
            if (TRACE.level1(METHOD))
                TRACE.entry1(METHOD, new Object[]{t});

            // Writes a header line such as "*** Name" before the objects of each type, writing
            // into the enclosing form's _msgBuf.
            _msgBuf.append("*** " + t.getName() + "\n");
        }

        public void processObject(PersistentObject obj, String operation)
        {
            final String METHOD = "processObject";
            if (TRACE.level1(METHOD))
                TRACE.entry1(METHOD, new Object[]{obj, operation});

            // A null operation becomes empty, so the line written is a leading space followed by
            // the name.
            if (operation == null)
                operation = "";

            String displayableName = getNameOrId(obj);

            // Operations starting with "Export" write just the name; any other operation writes
            // "op name", one object per line.
            if (operation != null && operation.startsWith("Export"))
                _msgBuf.append(displayableName + "\n");
            else
                _msgBuf.append(operation + " " + displayableName + "\n");
        }

        public void warning(String msg)
        {
            final String METHOD = "warning";
            if (TRACE.level1(METHOD))
                TRACE.entry1(METHOD, new Object[]{msg});

            // Warnings and errors are appended verbatim, one per line, in the same buffer as the
            // object lines, so they appear in the order the import reports them.
            _msgBuf.append(msg + "\n");
        }

        public void error(String msg)
        {
            final String METHOD = "error";
            if (TRACE.level1(METHOD))
                TRACE.entry1(METHOD, new Object[]{msg});

            _msgBuf.append(msg + "\n");
        }
        
        public String getSource()
        {
            return _source;
        }
        
        public void setSource(String source)
        {
            _source = source;
        }
    }
}
