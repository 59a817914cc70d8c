package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * An XmlParser parses XML documents and produces document instances or
 * calls SAX document handlers. A DOM parser instance can be reused repeatedly
 * for parsing. To minimize construction and GC cost, a pool of parsers is
 * maintained. To use a pool parser, call XmlParser.getParser. When a parser
 * is no longer needed, it should be returned to the pool by calling pool()
 * or poolParser(). The pooling interface is simple, but be careful with it!
 * If a parser is returned to the pool while in use elsewhere, horrible
 * death will result. There's very little error checking. Be careful. Make
 * sure a parser retrieved from the pool is always returned to the pool
 * after it is done with, no matter what happens.
 * 
 */
public class XmlParser
	implements ErrorHandler, EntityResolver
{

    public static final String code_id = "$Id: XmlParser.java,v 1.17.8.1 2009/07/09 00:07:53 devuser Exp $";

    // Trace instance
    private static final String CLASS = "com.garrefen.util.XmlParser";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Heads of two singly linked free lists chained through _next. Parsers are popped from and
     * pushed onto the head, so the parser most recently returned is reused first.
     */
    private            static XmlParser _pool;
    private            static XmlParser _validatingPool;
    /**
     * Counts only parsers built through getParser. It is read for status output and is never
     * lowered when a parser is dropped.
     */
    private            static int       _parsersCreated;
    private            static int       _parserCorruptions;
    private            static boolean   _logFailures = true;
    /**
     * Limit on checkouts per parser; zero or less means no limit. With a limit of 3, the third
     * checkout brings the count to 3, and on return the parser is left out of the pool instead of
     * being reused.
     */
    private      static final int       _maxUsages = GarrefenProperties.getInt("parser.maxUsages", 0);
    
    //
    // SAX parser class names configured in the Garrefen properties,
    // and the SAX2 parser used when none is configured.
    //
    private      static final String    _defaultSAX2Parser = "org.apache.xerces.parsers.SAXParser";
    /**
     * Read once at class load, so later changes to these properties do not affect readers made
     * here.
     */
    private            static String    _SAX2Parser = GarrefenProperties.getString("org.xml.sax.driver");
    private            static String    _SAX1Parser = GarrefenProperties.getString("org.xml.sax.parser");

    private DocumentBuilderFactory _factory = null;
    private DocumentBuilder _parser;
    private XmlParser _next;
    /**
     * True only while the parser sits on a free list. It stops the parser being pushed twice,
     * which would link it to itself and make the list loop.
     */
    private boolean _inPool;
    private int _usages;

    public static XmlParser getParser()
    {
        return getParser(false);
    }
    
    /**
     * Pops a parser from the list for the requested mode, or builds a new one. Returns null when a
     * new builder can't be configured; the cause is only traced, so callers must check for null.
     */
    public static synchronized XmlParser getParser(boolean validating)
    {
        String METHOD = "getParser";
        XmlParser p = null;
        if (!validating)
        {
            if (_pool != null)
            {
                p = _pool;
                _pool = p.getNext();
            }
        }
        else
        {
            if (_validatingPool != null)
            {
                p = _validatingPool;
                _validatingPool = p.getNext();
            }
        }
        if (p == null)
        {
            try
            {
                p = new XmlParser(validating);
                _parsersCreated++;
            }
            catch (ParserConfigurationException e)
            {
                // not much we can do here except trace
                TRACE.caught1(METHOD, e);
            }
            catch (FactoryConfigurationError e)
            {
                // not much we can do here except trace
                TRACE.caught1(METHOD, e);
            }
        }
        if (p != null)
        {
            // Marks the parser checked out so a later poolParser accepts it, and counts this
            // checkout toward _maxUsages.
            p.setPooled(false);
            p.incUsages();
        }
        return p;
    }
    
    /**
     * Takes the parser back only if it is not already listed and is under the usage limit.
     * Otherwise the call does nothing, and a parser over the limit is left for garbage collection.
     * p must be non-null.
     */
    public static synchronized void poolParser (XmlParser p)
    {
        if ((!p.isPooled()) &&
            ((_maxUsages <= 0) || (p.getUsages() < _maxUsages)))
        {
            // validating and non-validating parsers are kept in separate lists
            if (p._parser.isValidating())
            {
                // The list is chosen by the builder's current mode. A parser switched with
                // setValidation therefore lands in the list for its new mode, and getParser later
                // hands it out for that mode.
                p.setNext(_validatingPool);
                _validatingPool = p;
            }
            else
            {
                p.setNext(_pool);
                _pool = p;
            }
            p.setPooled(true);
        }
    }
    
    //
    // Write status of the parser pools.
    //
    public static void getStatus (StringBuffer b)
    {
        // Emits a section with the creation and corruption counters, the size of each list, and
        // each listed parser's usage count by its position from the head.
        b.append("<section><title>Xml Parser</title>\n");
        int count = 0;
        for (XmlParser p = _pool; p != null; p = p.getNext())
        {
            count++;
        }
        int vcount = 0;
        for (XmlParser p = _validatingPool; p != null; p = p.getNext())
        {
            vcount++;
        }
        b.append("<p>");
        b.append(_parsersCreated);
        b.append(" parsers created, ");
        b.append(count);
        b.append(" in the non-validating pool, ");
        b.append(vcount);
        b.append(" in the validating pool.</p>\n");
        b.append("<p>");
        b.append(_parserCorruptions);
        b.append(" parsers corrupted.</p>\n");
        if (count > 0)
        {
        	b.append("<p>Non-validating usage counts:</p>\n");
            int i = 0;
            XmlParser p = _pool;
            while (p != null)
            {
            	b.append("<p>");
                b.append(i);
                b.append(": ");
                b.append(p.getUsages());
                b.append("</p>\n");
                p = p.getNext();
                i++;
            }
        }
        if (vcount > 0)
        {
        	b.append("<p>Validating usage counts:</p>\n");
            int i = 0;
            XmlParser p = _validatingPool;
            while (p != null)
            {
            	b.append("<p>");
                b.append(i);
                b.append(": ");
                b.append(p.getUsages());
                b.append("</p>\n");
                p = p.getNext();
                i++;
            }
        }
        
        b.append("</section>\n");
    }
    
    //
    // Write the pool contents to stdout. Meant for diagnosis.
    //
    public static void dumpPool ()
    {
        StringBuffer b = new StringBuffer();
        getStatus(b);
        println(b.toString());
    }

    //
    // Return the total available parser count.
    //
    public static int getPoolCount ()
    {
        // Counts idle parsers only; checked-out parsers are not tracked anywhere.
        int count = 0;
        for (XmlParser p = _pool; p != null; p = p.getNext())
        {
            count++;
        }
        int vcount = 0;
        for (XmlParser p = _validatingPool; p != null; p = p.getNext())
        {
            vcount++;
        }
        return (count + vcount);
    }
    
    private static void println (Object o)
    {
        Util.println(o);
    }

    /**
     * Instances come from getParser, or are built directly in main, which bypasses the pool.
     */
    private XmlParser(boolean validating) throws ParserConfigurationException, FactoryConfigurationError
    {
        createDOMParser(this, this, validating);
    }

    private void createDOMParser (ErrorHandler eh, EntityResolver er, boolean validating)
        throws ParserConfigurationException, FactoryConfigurationError                            
    {
    	// The factory is built once per instance and reused whenever the builder is rebuilt. A
    	// GarrefenException is wrapped in an unchecked exception because this method declares only
    	// the configuration errors.
    	if ( _factory == null )
    	{
    		try {
    			_factory = XmlUtil.newInstanceDOMFactory();
    		} catch ( GarrefenException e ) {
    			throw new RuntimeException(e);
    		}
    	}

        _factory.setNamespaceAware(true);
        // Every builder made from this factory does not load external general or parameter
        // entities.
        _factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        _factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    	if (validating) {
    		_factory.setValidating(validating);
    	}
    	_parser = _factory.newDocumentBuilder();
        // A null handler leaves the builder's own default; the constructor always passes this
        // instance.
        if (eh != null)
            _parser.setErrorHandler(eh);
        if (er != null)
            _parser.setEntityResolver(er);
    }  

    private void createDOMParser (ErrorHandler eh, EntityResolver er)
        throws ParserConfigurationException, FactoryConfigurationError                            
    {
        createDOMParser(eh, er, false);
    }  
    
    private DocumentBuilder getDOMParser ()
    {
        return _parser;
    }

    // ------------------- Pooling Methods ---------------

    public void pool ()
    {
        poolParser(this);
    }

    private XmlParser getNext ()
    {
        return _next;
    }

    private void setNext (XmlParser p)
    {
        _next = p;
    }

    // If this parser has been pooled, this will return true
    // otherwise false.
    private boolean isPooled ()
    {
        return _inPool;
    }

    private void setPooled (boolean b)
    {
        _inPool = b;
    }

    private void incUsages ()
    {
        _usages++;
    }
    
    private int getUsages ()
    {
        return _usages;
    }
    
    
    // --------------- Parsing Methods ---------------------

    
    /**
     * Set the parse to support validation against a DTD
     * @param  validation       If true, validation will be enabled.
     * @return true on success.
     */
    public boolean setValidation (boolean validation)
    {
        // Rebuilds the builder only when the requested mode differs from the current one. A new
        // builder has no handlers, so this instance is set on it again. Returns false if no
        // builder can be made, and _parser then stays as it was.
        boolean success = true;
        // Don't bother swapping parsers if not necessary.
        if (validation != _parser.isValidating())
        {
        	if (validation != _factory.isValidating()) {
        		_factory.setValidating(validation);
        	}
        	
        	try {
        		_parser = _factory.newDocumentBuilder();
                _parser.setEntityResolver(this);
                _parser.setErrorHandler(this);
        	} catch (ParserConfigurationException e) {
        		success = false;
        	}
        }
        return success;
    }

    public Document parse (String uri)
        throws GarrefenException
    {
        // uri is opened as a local file path, not as a URL. The system id is set to the Garrefen
        // home URL so relative references resolve against it. The method returns a document or
        // throws, since wrapException never returns normally.
        Document doc = null;
        try
        {
            InputSource is = new InputSource (new FileReader(uri));
            URL baseUrl = getAppHome();
            if (baseUrl != null) {
                is.setSystemId(baseUrl.toString());
            }
            doc = _parser.parse(is);
        }
        catch (SAXException ex)
        {
            wrapException(ex);
        }
        catch (IOException ex)
        {
            throw new GarrefenException(ex);
        }
        return doc;
    }

    public Document parseString (String xml)
        throws GarrefenException
    {
        return parseString(xml, false);
    }

    public Document parseString (String xml, boolean validation)
        throws GarrefenException
    {
        DocumentBuilder parser = getDOMParser();
        Document doc = null;
        StringReader reader = null;
        //
        // When not validating, strip off a leading DOCTYPE declaration
        // before parsing.
        //
        if (validation)  
        {
            reader = new StringReader(xml);
        }
        else 
        {
            // Example: "<?xml version='1.0'?><!-- c --><!DOCTYPE a SYSTEM 'a.dtd'><a/>" is cut to
            // "<a/>". The declaration and comments ahead of the DOCTYPE go with it. Text without a
            // leading DOCTYPE is parsed unchanged.
            Matcher doctypeM = DOCTYPE_PATTERN.matcher(xml);
            if (doctypeM.lookingAt())
                xml = xml.substring(doctypeM.end());
            reader = new StringReader(xml);
        }
        InputSource is = new InputSource (reader);

        try
        {
            // A null _parser is left behind by an earlier failed rebuild. Both that case and a
            // failed mode switch are handled by building a fresh builder.
            if (parser == null || !setValidation(validation))
                createDOMParser(this, this, validation);
            // Fetched again because either call above may have replaced _parser.
            parser = getDOMParser();
            URL baseUrl = getAppHome();
            if (baseUrl != null) {
                is.setSystemId(baseUrl.toString());
            }
            doc = parser.parse(is);
        }
        catch (SAXParseException ex)
        {
            // A parse error means bad input, so the builder is kept. The text logged is the text
            // after DOCTYPE stripping.
            logFailure(xml);
            wrapException(ex);
        }
        catch (SAXException ex)
        {
            // The parser may have become corrupted. Create a fresh parser.
            try
            {
                // Any other SAXException is treated as damage to the builder, and the builder is
                // replaced. If replacing it fails, _parser is set to null so the next parseString
                // rebuilds it.
                createDOMParser(this, this);
            }
            catch (ParserConfigurationException e)
            {
                _parser = null;
                throw new GarrefenException(e);
            }
            catch (FactoryConfigurationError e)
            {
                _parser = null;
                throw new GarrefenException(e);
            }
            // The counter is shared by all instances and updated outside the static synchronized
            // methods, so the class lock guards it here.
            synchronized (XmlParser.class)
            {
                _parserCorruptions++;
            }
            // And wrap up the thrown exception.
            logFailure(xml);
            wrapException(ex);
        }
        catch (IOException ex)
        {
            throw new GarrefenException(ex);
        }
        catch (ParserConfigurationException ex)
        {
            throw new GarrefenException(ex);
        }
        catch (FactoryConfigurationError er)
        {
            throw new GarrefenException(er);
        }
        return doc;
    }

    private void logFailure (String xml)
    {
        // Writes the failing text to xmlerror.tmp. A write failure is ignored so that it does not
        // replace the parse error thrown next.
        if (_logFailures)
        {
            try {
                Util.writeFile("xmlerror.tmp", xml);
            } catch (Exception e) {
                // Oh, well. Can't do anything here.
            }
        }
    }

    private URL getAppHome ()
    {
        // Read on each call, so a home set or changed after the first parse (the web
        // application sets it when it starts; each test sets its own) is the one used.
        return Util.getGarrefenHomeURL();
    }

    /**
     * EntityResolver method for resolving local entities against
     * the local file system.
     */
    public InputSource resolveEntity (String pubid, String sysid)
        throws SAXException, IOException
    {
        // Resolves by public id only; the system id is ignored. A null return lets the parser use
        // its default resolution. Without a Garrefen home, the id is tried as a Garrefen resource,
        // then as a classpath resource, where a name without a leading slash is relative to this
        // class's package. After that, with or without a home, it is tried as an existing file
        // under the working directory.
        String METHOD = "resolveEntity";
        InputSource is = null;
        if (pubid != null)
        {
            URL homeUrl = getAppHome();
            if (homeUrl == null)
            {
                // Without a Garrefen home, try to resolve the public id
                // as a Garrefen resource or a classpath resource.

                URL resoUrl = null; 
                
                try
                {
                    resoUrl = Util.getGarrefenResource(pubid);
                }
                catch (GarrefenException ex)
                {
                    // If we cannot resolve this, we'll just leave
                    // it alone and trace here if enabled.
                    TRACE.info1(METHOD, "Unable to resolve '" + pubid + "': " + ex);
                    TRACE.caught2(METHOD, ex);
                }

                if (null == resoUrl)
                    resoUrl = XmlParser.class.getResource(pubid); 
                 
                if (resoUrl != null)
                {
                    InputStream ris = resoUrl.openStream();
                    if (ris != null)
                    {
                        is = new InputSource(ris);
                    }
                }
               
            }
            // If that didn't work, see if this is a relative path to
            // the current directory.
            if (is == null)
            {
                String cwd = System.getProperty("user.dir");
                if (cwd != null)
                {
                    // Both paths are canonical, so "../" and symbolic links are resolved before
                    // the prefix test. With a working directory of /app, "../etc/x" becomes /etc/x
                    // and is refused. The trailing separator keeps /app2/x from matching /app.
                    File base = new File(cwd).getCanonicalFile();
                    String basePath = base.getPath();
                    if (!basePath.endsWith(File.separator))
                        basePath = basePath + File.separator;
                    File f = new File(base, pubid).getCanonicalFile();
                    if (f.getPath().startsWith(basePath) && f.exists())
                    {
                        is = new InputSource(new FileReader(f));
                    }
                }
            }
        }
        return is;
    }
    
    // --------------------- Error Handler Methods --------------------------------

    public void warning (SAXParseException ex)
    {
        // Warnings are printed and parsing continues.
        System.err.println("[Warning] " + getLocationString(ex) + ": " +
                           ex.getMessage());
    }

    /**
     * Throwing makes validity errors stop the parse; by SAX default they are ignored.
     */
    public void error (SAXParseException ex) throws SAXParseException
    {
        throw ex;
    }

    public void fatalError (SAXParseException ex) throws SAXException
    {
        throw ex;
    }

    private String getLocationString(SAXParseException ex) {
        StringBuffer str = new StringBuffer();

        // Only the last path segment is kept. For "file:/opt/x/a.xml" at line 12, column 5, the
        // result is "a.xml:12:5". A null system id gives ":12:5".
        String systemId = ex.getSystemId();
        if (systemId != null) {
            int index = systemId.lastIndexOf('/');
            if (index != -1)
                systemId = systemId.substring(index + 1);
            str.append(systemId);
        }
        str.append(':');
        str.append(ex.getLineNumber());
        str.append(':');
        str.append(ex.getColumnNumber());

        return str.toString();

    } // getLocationString(SAXParseException):String

    // --------------------- SAX Parsing Methods --------------------------------

    private XMLReader getXMLReader (ErrorHandler eh, EntityResolver er)
        throws SAXException
    {
        // A new reader is made on every call; SAX readers are not pooled. The order tried is the
        // configured SAX2 class, then the factory's own default if a SAX1 parser is configured,
        // then the Xerces class. A failure creating the configured SAX2 class is not caught.
        XMLReader p  = null;

        // If a sax2 parser was specified, use it. Otherwise, use a sax1
        // parser if one was specified. Otherwise, use a sax2 parser we
        // know works.
        if (_SAX2Parser != null && _SAX2Parser.length() > 0)
        {
            p = XMLReaderFactory.createXMLReader(_SAX2Parser);
        }
        else
        {
            if (_SAX1Parser != null && _SAX1Parser.length() > 0)
            {
                try
                {
                    // The no-argument call chooses its own driver. Its failure is swallowed so
                    // that the Xerces class is tried next.
                    p = XMLReaderFactory.createXMLReader();
                }
                catch (SAXException e)
                {
                    // can't create the parser specified as default
                }
            }
            if (p == null)
            {
                p = XMLReaderFactory.createXMLReader(_defaultSAX2Parser);
            }
        }
        // setFeature throws if the reader does not recognize these features, so such a reader
        // fails here.
        p.setFeature("http://xml.org/sax/features/external-general-entities", false);
        p.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        if (eh != null) {
            p.setErrorHandler(eh);
        }
        if (er != null) {
            p.setEntityResolver(er);
        }
        return p;
    }

    private boolean setValidation (XMLReader p, boolean validation)
    {
        // A failure is printed and reported as false. The saxParse methods ignore the result, so
        // parsing goes ahead without validation.
        boolean success = true;
        {
            try
            {
                p.setFeature("http://xml.org/sax/features/validation", validation);
            }
            catch (SAXNotSupportedException e)
            {
                println("Unable to set parser validation:");
                println(e.toString());
                success = false;
            }
            catch (SAXNotRecognizedException e)
            {
                println("Unable to set parser validation:");
                println(e.toString());
                success = false;
            }
        }
        return success;
    }

    /**
     * Uses a SAX2.0 parser to parse an XML document somewhere on
     * the file system.
     * @param uri The URI of the XML document. It is relative to the
     * current working directory.
     * @param handler The document handler.
     */
    public void saxParse (String uri, org.xml.sax.ContentHandler handler)
        throws GarrefenException
    {

        try
        {
            // Validation is always requested. With a null handler the document is only checked.
            // uri is opened as a local file path.
            XMLReader p = getXMLReader(this, this);
            setValidation(p, true);
            if (handler != null) {
                p.setContentHandler(handler);
            }
            InputSource is = new InputSource (new FileReader(uri));
            URL baseUrl = getAppHome();
            if (baseUrl != null) {
                is.setSystemId(baseUrl.toString());
            }
            p.parse(is);
        }
        catch (SAXException ex)
        {
            wrapException(ex);
        }
        catch (IOException ex)
        {
            throw new GarrefenException(ex);
        }
    }

    private void wrapException(SAXException e)
        throws GarrefenException
    {
        // Always throws. Parse errors become XmlParseException with line and column. Otherwise a
        // wrapped GarrefenException or RuntimeException, such as one thrown from a content handler,
        // is rethrown as is, and anything else is wrapped.
        if (e instanceof SAXParseException)
        {
            SAXParseException spe = (SAXParseException)e;
            throw new XmlParseException(spe.getLineNumber(),
                                        spe.getColumnNumber(),
                                        spe.getMessage());
        }
        
        Exception wrapped = e.getException();
        if (wrapped == null)
            throw new GarrefenException(e);
        if (wrapped instanceof GarrefenException)
            throw (GarrefenException)wrapped;
        if (wrapped instanceof RuntimeException)
            throw (RuntimeException)wrapped;
        throw new GarrefenException(wrapped);
    }

    /**
     * Uses a SAX2.0 parser to parse an XML document from an input stream
     * @param input The input stream from which the XML document will be read.
     * @param handler The document handler.
     */
    public void saxParse (InputStream input, org.xml.sax.ContentHandler handler)
        throws GarrefenException
    {

        try
        {
            XMLReader p = getXMLReader(this, this);
            setValidation(p, true);
            if (handler != null) {
                p.setContentHandler(handler);
            }
            InputSource is = new InputSource (input);
            URL baseUrl = getAppHome();
            if (baseUrl != null) {
                is.setSystemId(baseUrl.toString());
            }
            p.parse(is);
        }
        catch (SAXException ex)
        {
            wrapException(ex);
        }
        catch (IOException ex)
        {
            throw new GarrefenException(ex);
        }
    }

    /**
     * Uses a SAX2.0 parser to parse an XML document from a Reader
     * @param input The Reader from which the XML document will be read.
     * @param handler The document handler.
     */
    public void saxParse (Reader input, org.xml.sax.ContentHandler handler)
        throws GarrefenException
    {

        try
        {
            XMLReader p = getXMLReader(this, this);
            setValidation(p, true);
            if (handler != null) {
                p.setContentHandler(handler);
            }
            InputSource is = new InputSource (input);
            URL baseUrl = getAppHome();
            if (baseUrl != null) {
                is.setSystemId(baseUrl.toString());
            }
            p.parse(is);
        }
        catch (SAXException ex)
        {
            wrapException(ex);
        }
        catch (IOException ex)
        {
            throw new GarrefenException(ex);
        }
    }

    /**
     * Uses a SAX2.0 parser to parse an XML document contained in a string.
     * @param xml Thexml document string.
     * @param handler The document handler.
     */
    public void saxParseString (String xml, org.xml.sax.ContentHandler handler)
        throws GarrefenException
    {
        saxParseString(xml, handler, null);
    }

    
    /**
     * Uses a SAX2.0 parser to parse an XML document contained in a string.
     * @param xml Thexml document string.
     * @param handler The document handler.
     * @param errorHandler The error handler.
     */
    public void saxParseString (String xml, org.xml.sax.ContentHandler handler, 
                                org.xml.sax.ErrorHandler errorHandler)
        throws GarrefenException
    {

        try
        {
            // A caller's error handler replaces this one, while entities still resolve through
            // this instance. If that handler returns instead of throwing, errors no longer stop
            // the parse.
            XMLReader p = getXMLReader(errorHandler == null ? this : errorHandler, this);
            setValidation(p, true);
            if (handler != null) {
                p.setContentHandler(handler);
            }
            StringReader reader = new StringReader(xml);
            InputSource is = new InputSource (reader);
            URL baseUrl = getAppHome();
            if (baseUrl != null) {
                is.setSystemId(baseUrl.toString());
            }
            p.parse(is);
        }
        catch (SAXException ex)
        {
            wrapException(ex);
        }
        catch (IOException ex)
        {
            throw new GarrefenException(ex);
        }
    }
    
    public static synchronized void clearPool()
    {
        // Drops both free lists. Checked-out parsers can still be returned afterwards and start
        // new lists.
        _pool = null;
        _validatingPool = null;
    }
    
    //
    // Matches a DOCTYPE declaration at the start of a document,
    // optionally preceded by processing instructions, comments
    // and whitespace.
    //
    private static final Pattern DOCTYPE_PATTERN = 
        Pattern.compile("^((<\\?.*?>)|(<!--.*?-->)|\\s)*<!DOCTYPE[^>\\[]*(\\[[\\s\\S]*?\\]\\s*)?>");

    /**
     * Utility for testing
     */
    public static void main (String[] args)
    {
        if (args.length < 1)
        {
            println("args: <filename>");
        }
        else
        {
            try
            {
                // Built directly, outside the pool. The same file is then parsed again with a
                // validating SAX reader.
                XmlParser p = new XmlParser(false);
                Document d = p.parse(args[0]);
                if (d == null) {
                    println("WARNING: Parser did not return a Document object.");
                }
                println("SAX Parsing...\n");
                p.saxParse(args[0], null);
            }
            catch (Exception e)
            {
                println(e.toString());
            }
        }
    }

}
