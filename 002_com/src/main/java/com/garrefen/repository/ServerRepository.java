package com.garrefen.repository;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Constants;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlParser;
import com.garrefen.util.XmlUtil;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;

/**
 * Opens the server's repository from the bootstrap file
 * (&lt;ServerRepository&gt;&lt;DataStore class=... file=.../&gt;), found
 * in the folder the garrefen.repository property names, else under
 * WEB-INF of the home directory.
 */
public class ServerRepository {

    public static final String code_id =
        "$Id: ServerRepository.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.repository.ServerRepository";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private static AbstractDataStore _repository;

    /** The folder that holds the bootstrap file. */
    public static File getBootstrapFolder() {
        String dir = System.getProperty(Constants.GARREFEN_REPOSITORY);
        if (Util.length(dir) == 0)
            return new File(Util.getGarrefenHome(), Constants.DEFAULT_REPO_DIR);
        return new File(dir);
    }

    public static File getBootstrapFile() {
        return new File(getBootstrapFolder(), Constants.BOOTSTRAP_FILENAME);
    }

    public static boolean isConfigured() {
        return getBootstrapFile().isFile();
    }

    /**
     * The open repository; it is opened on the first call. Null when no
     * repository location has been chosen yet.
     */
    public static synchronized Repository getRepository() throws GarrefenException {
        if (_repository == null && isConfigured())
            init();
        return _repository;
    }

    /** Reads the bootstrap file and opens its data store. */
    public static synchronized void init() throws GarrefenException {
        final String METHOD = "init";
        File f = getBootstrapFile();
        TRACE.entryMsg1(METHOD, "file={0}", f);
        String xml = Util.readFileUtf8(f);
        XmlParser p = XmlParser.getParser();
        Document doc;
        try {
            doc = p.parseString(xml);
        }
        finally {
            XmlParser.poolParser(p);
        }
        Element root = doc.getDocumentElement();
        Element ds = XmlUtil.findElement(root, Constants.DATA_STORE_TYPE);
        if (ds == null)
            throw new ConfigurationError(new Message("No " + Constants.DATA_STORE_TYPE + " in " + f));
        Object o = XmlObjectFactory.create(ds);
        if (!(o instanceof AbstractDataStore))
            throw new ConfigurationError(new Message("Not a data store: " + XmlUtil.getAttribute(ds, AbstractDataStore.ATT_CLASS)));
        AbstractDataStore store = (AbstractDataStore)o;
        store.init();
        _repository = store;
        TRACE.exit1(METHOD);
    }

    /** Writes the bootstrap file naming the store, and makes it the open repository. */
    public static synchronized void setDataStore(AbstractDataStore store) throws GarrefenException {
        store.init();
        StringBuffer b = new StringBuffer();
        b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
        b.append("<").append(Constants.BOOTSTRAP_ELEMENT).append(">\n");
        store.toXml(b, 2);
        b.append("</").append(Constants.BOOTSTRAP_ELEMENT).append(">\n");
        File f = getBootstrapFile();
        f.getParentFile().mkdirs();
        Util.writeFileUtf8(f.getPath(), b.toString());
        _repository = store;
    }

    /** Forgets the open repository; the next getRepository reads the bootstrap file again. */
    public static synchronized void close() {
        _repository = null;
    }
}
