package lanvenia.document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import lanvenia.pipeline.Pipe;
import lanvenia.pipeline.Stage;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/**
 * Describes one input document: where it lives (text, file, URL or container), its language and
 * character encoding, and a reader opened lazily from it. The reader and stream stay open until
 * close().
 */
public class DocumentDescription {
    public static final int RT_STRING = 1; // The location is a string which is
                                           // a chunk of text.
    public static final int RT_FILE = 2; // The location is a file
    public static final int RT_URL = 3; // The location is a URL
    public static final int RT_CONT = 4; // The location is a container (as zip)

    public DocumentDescription() {
        // Type 0 matches none of the RT_ constants, so getReader() on this instance returns null.
        this(0, "", "en", "8859_1");
    }

    /**
     * Create a documentDescription with default language and character encoding
     * and get resource type from location string.
     * 
     * @param loc
     *                the location of this doc: file name, a URL, or a chunk of
     *                text.
     */
    public DocumentDescription(String loc) {
        // The type is inferred from loc, and inference never yields RT_STRING. A chunk of text
        // must be given RT_STRING explicitly through the (int, String) constructors.
        this(getResourceType(loc), loc, "en", "8859_1");
    }

    public DocumentDescription(String loc, String l, String e) {
        this(getResourceType(loc), loc, l, e);
    }

    public DocumentDescription(int t, String loc) {
        this(t, loc, "en", "8859_1");
    }

    public DocumentDescription(int t, String loc, String l, String e) {
        type = t;
        location = loc;
        lang = l;
        enc = e;
        // The extension is fixed here and lowercased, so the comparisons in guessMUByExtension are
        // case-insensitive ("A.HTML" matches "html").
        ext = Util.getExtension(location).toLowerCase();
    }

    /**
     * The URL test runs first, so a container path written with a scheme, such as "file:/a.zip",
     * is classed as RT_URL, not RT_CONT.
     */
    public static int getResourceType(String loc) {
        //Try to create a URL out of the location.  If this does not
        // fail, we have one of the following combinations:
        // 1.  We can access a resource from a scheme other than "file" like
        //     "http" or "ftp".
        // 2.  We are using the "file" scheme, but for some reason the path
        //     to the file is not correctly formatted.
        try {
            // java.net.URL rejects strings with no known protocol, so a bare path like
            // "docs/a.txt" falls through to the container and file checks.
            new URL(loc);  //See if we get a MalformedURLException
            return RT_URL; // If no MalformedURLException, it is a legal URL
        } catch (MalformedURLException mue) {
            // the location is malformed as a URL, but it might be a
            // zip container.
            if (ZipProcessor.isZipContainer(loc))
                return RT_CONT;
            else
                return RT_FILE; // not a legal URL, so resource must be a file
        }
    }

    public int getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public String getEncoding() {
        return enc;
    }

    public void setEncoding(String e) {
        enc = e;
    }

    public String getLanguage() {
        return lang;
    }

    public void setLanguage(String l) {
        lang = l;
    }

    public InputStream getStream() {
        return s;
    }

    public Tokenizer getTokenizer(Pipe pipe, boolean aggressive) {
        return new PipeSmartTokenizer_en(pipe);
    }

    //// Use prototype pattern? definition in subclass
    public Tokenizer getTokenizer(Stage stage) {
        return getTokenizer(stage, false);
    }

    public long getSkip() {
        return skip;
    }

    public void setSkip(long s) {
        skip = s;
    }

    public Tokenizer getTokenizer(Stage stage, boolean aggressive) {
        return new UniversalTokenizer(stage, aggressive, true, aggressive);
    }

    /**
     * Caches the reader: later calls return the same object, already advanced by earlier reads.
     * Returns null after logging on any failure, so callers must check. Length and date are set
     * only while opening a file or URL.
     */
    public java.io.Reader getReader() {
        if (r != null) {
            return r;
        } else if (s != null) {
            try {
                // A stream supplied without a reader is wrapped with the current encoding. The
                // skip below is not applied on this path.
                r = new InputStreamReader(s, enc);
            } catch (UnsupportedEncodingException uee) {
                log.error(logTag, 1, "Unsupported encoding: " + enc);
                return null;
            }
            return r;
        }
        switch (type) {
        case RT_STRING:
            if (location == null)
                return null;
            // The location string is itself the text. No stream exists, so length and date stay 0.
            s = null;
            r = new StringReader(location);
            break;
        case RT_FILE:
            try {
                File f = new File(location);
                s = new FileInputStream(f);
                length = f.length();
                date = f.lastModified();
                r = new InputStreamReader(s, enc);
            } catch (FileNotFoundException fnf) {
                log.error(logTag, 1, "File not found: " + location);
                return null;
            } catch (UnsupportedEncodingException uee) {
                log.error(logTag, 1, "Unsupported encoding: " + enc);
                return null;
            }
            break;
        case RT_URL:
            try {
                URL u = new URL(location);
                URLConnection conn = u.openConnection();
                // URLConnection reports -1 when the length is unknown. The date comes from the
                // response header and is 0 when absent.
                length = conn.getContentLength();
                date = conn.getDate();
                s = conn.getInputStream();
                r = new InputStreamReader(s, enc);
            } catch (MalformedURLException mue) {
                log.warn(logTag, 2, "Malformed URL: " + location);
                return null;
            } catch (IOException ioe) {
                log.error(logTag, 1, "Unable to access URL: " + location);
                return null;
            }
            break;
        default:
            return null;
        }
        // Skip counts decoded characters, not bytes. It is applied only when the reader is first
        // created here.
        if (skip > 0) {
            try {
                r.skip(skip);
            } catch (IOException ioe) {
                log.error(logTag, 1, "Unable to skip to position: " + skip + " in "
                        + location);
                return null;
            }
        }
        return r;
    }

    /**
     * Defaults apply only when no language is set. Any encoding already set is then replaced too.
     */
    protected void guessLangAndCE() {
        if (lang == null) {
            lang = "en";
            enc = "8859_1";
        }
    }

    /**
     * Containers go straight to ZipProcessor without a reader. Keeping it in zp lets close()
     * release it. Every other type needs the reader opened first.
     */
    public MarkUpAnalyzer getMarkUpAnalyzer(Tokenizer tokenizer) {
        if (type == RT_CONT) {
            try {
                zp = new ZipProcessor(this,tokenizer);
                return zp;
            } catch (IOException ioe) {
                return null;
            }
        } else if (r == null) {
            getReader();
        }
        if (r == null) {
            return null;
        }
        if (!r.markSupported()) {
            return guessMUByExtension(tokenizer);
        } else {
            return guessMUByContent(tokenizer);
        }
    }

    protected MarkUpAnalyzer guessMUByExtension(Tokenizer tokenizer) {
        // Text given as RT_STRING has no real extension, so it always gets the default analyzer.
        if (type == RT_STRING) {
            return getDefaultMarkUpAnalyzer(tokenizer);
        } else if (ext.equals("html") || ext.equals("htm")) {
            return new MarkUpAnalyzer_html(this,tokenizer);
        } else if ((ext.equals("txt"))) {
            return new MarkUpAnalyzer_txt(this, tokenizer);
        } else if ((ext.equals("sjg"))) {
            return new MarkUpAnalyzer_field(this, tokenizer);
        } else if ((ext.equals("soif"))) {
            return new MarkUpAnalyzer_soif(this, tokenizer, null);
        } else if ((ext.equals("trec"))) {
            return new MarkUpAnalyzer_trec(this, tokenizer);
        } else if ((ext.equals("xml"))) {
            return new MarkUpAnalyzer_xml(this, tokenizer);
        } else if ((ext.equals("zip"))) {
            try {
                return new ZipProcessor(this,tokenizer);
            } catch (IOException ioe) {
                return null;
            }
        } else if ((ext.equals("sxi") || ext.equals("sxw") || ext.equals("sxc") || ext.equals("sxm") || ext
                .equals("sxg"))) {
            // Changes the encoding only for readers created from now on. A reader already cached
            // by getReader() keeps the encoding it was opened with.
            enc = "UTF-8";
            try {
                return new ZipProcessor(this,tokenizer);
            } catch (IOException ioe) {
                return null;
            }
        } else {
            return getDefaultMarkUpAnalyzer(tokenizer);
        }
    }

    protected MarkUpAnalyzer guessMUByContent(Tokenizer tokenizer) {
        return guessMUByExtension(tokenizer);
    }

    protected MarkUpAnalyzer getDefaultMarkUpAnalyzer(Tokenizer tokenizer) {
        return new MarkUpAnalyzer_txt(this, tokenizer);
    }

    /**
     * Closes in order reader, stream, container. An IOException skips the remaining closes. Fields
     * are not cleared, so getReader() afterwards returns the closed reader.
     */
    public void close() {
        try {
            if (r != null)
                r.close();
            if (s != null)
                s.close();
            if (zp != null)
                zp.close();
        } catch (IOException ioe) {
            log.error(logTag, 1, "Error closing location: " + location);
        }
    }

    public String toString() {
        return location;
    }

    public long getLength() {
        return length;
    }

    public long getDate() {
        return date;
    }

    protected int type = RT_FILE; //Resource type of location (see final int RTs)
    protected String location; // URL, filename or text string
    protected String ext; //Extension of location string
    protected String enc; //Character set (used when reading)
    protected String lang; //Language

    /**
     * Set by getReader() for files and URLs.
     */
    protected InputStream s; //null for RT_STRING

    //Decoded doc
    protected Reader r;
    protected ZipProcessor zp;
    protected long length;
    protected long date;
    /**
     * Measured in decoded characters.
     */
    protected long skip; //Skip this number of characters

    protected static HashMap nGramTokMap = new HashMap();
    static {
        nGramTokMap.put("zh", new Integer(1));
        nGramTokMap.put("kr", new Integer(1));
    }

    protected static lanvenia.util.NovaLog log = lanvenia.util.NovaLog.getNovaLog();

    protected static String logTag = "DD";
}
