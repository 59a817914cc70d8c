/*
 * Keeps each object as a UTF-8 XML file named after its URL-encoded id, in a folder named after
 * its URL-encoded type under the root, with the settings in RepositoryConfiguration.xml at the
 * root. Each write goes to a .tmp sibling that is renamed over the target, and the parent folder's
 * modification time is then pushed forward. getLastChangeTime reads that folder time, which is the
 * stamp the base class compares for its name index. init creates the root, and writeXml and
 * writeConfiguration create missing folders themselves.
 */
package com.garrefen.repository;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.IOException;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;

import org.w3c.dom.Element;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A data store kept in a folder: one XML file per object, in a folder
 * per type (&lt;file&gt;/&lt;type&gt;/&lt;id&gt;.xml). A write goes to a
 * temporary file that then replaces the old one.
 */
public class LocalFiles extends AbstractDataStore {

    public static final String code_id =
        "$Id: LocalFiles.java,v 1.1 2026/12/17 devuser Exp $";

    static final String SUFFIX = ".xml";
    static final String TEMP_SUFFIX = ".tmp";
    static final String CONFIG_FILE = "RepositoryConfiguration.xml";

    public LocalFiles(String file) {
        // The folder path serves as both the store's name and its file.
        super(file, file);
    }

    public LocalFiles(Element e) {
        super(e);
    }

    File getRoot() {
        return new File(getFile());
    }

    public void init() throws GarrefenException {
        File root = getRoot();
        // An existing folder is accepted as it is; only a failed mkdirs raises IOException.
        if (!root.isDirectory() && !root.mkdirs())
            throw new IOException(new Message("Cannot create repository folder " + root));
    }

    static String encode(String s) {
        try {
            // URLEncoder leaves "*" as it is, so it is escaped by hand; "a b*c" becomes "a+b%2Ac".
            // decode turns both "+" and "%2A" back, so listIds returns the original id.
            return URLEncoder.encode(s, "UTF-8").replace("*", "%2A");
        }
        catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so this cannot happen in practice.
            throw new IllegalStateException(e);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    File getTypeFolder(Type type) {
        return new File(getRoot(), encode(type.getName()));
    }

    File getObjectFile(Type type, String id) {
        return new File(getTypeFolder(type), encode(id) + SUFFIX);
    }

    protected String readXml(Type type, String id) throws GarrefenException {
        File f = getObjectFile(type, id);
        // A missing file yields null, which the base class reads as no such object.
        return f.isFile() ? Util.readFileUtf8(f) : null;
    }

    protected long getSize(Type type, String id) throws GarrefenException {
        // File.length gives 0 for a missing file.
        return getObjectFile(type, id).length();
    }

    protected void writeXml(Type type, String id, String xml) throws GarrefenException {
        File folder = getTypeFolder(type);
        if (!folder.isDirectory() && !folder.mkdirs())
            throw new IOException(new Message("Cannot create folder " + folder));
        write(getObjectFile(type, id), xml);
    }

    void write(File f, String xml) throws GarrefenException {
        File tmp = new File(f.getPath() + TEMP_SUFFIX);
        Util.writeFileUtf8(tmp.getPath(), xml);
        // When the rename fails, for instance because the target exists, the target is deleted and
        // the rename retried; between the two steps the object has no file.
        if (!tmp.renameTo(f)) {
            f.delete();
            if (!tmp.renameTo(f))
                throw new IOException(new Message("Cannot write " + f));
        }
        // Moving the folder time is what tells getLastChangeTime, and through it any cached name
        // index, that this type changed.
        touch(f.getParentFile());
    }

    /**
     * The folder time tells the last change of the type; it moves on with
     * every change, even two within one millisecond.
     */
    static void touch(File folder) {
        // If the folder time is 1000 and the clock also reads 1000, the time is set to 1001, so
        // two quick writes still give different stamps.
        folder.setLastModified(Math.max(System.currentTimeMillis(), folder.lastModified() + 1));
    }

    protected boolean removeXml(Type type, String id) throws GarrefenException {
        // delete returns false when no file exists, and the folder time is then left as it was.
        boolean removed = getObjectFile(type, id).delete();
        if (removed)
            touch(getTypeFolder(type));
        return removed;
    }

    protected List listIds(Type type) throws GarrefenException {
        List ids = new ArrayList();
        String[] names = getTypeFolder(type).list();
        if (names != null) {
            // Sorting makes ids come back in file name order, whatever order the file system lists
            // them in.
            Arrays.sort(names);
            for (int i = 0; i < names.length; i++) {
                // Only .xml files count, so leftover .tmp files are never read as objects.
                if (names[i].endsWith(SUFFIX))
                    ids.add(decode(names[i].substring(0, names[i].length() - SUFFIX.length())));
            }
        }
        return ids;
    }

    public long getLastChangeTime(Type type) throws GarrefenException {
        File folder = getTypeFolder(type);
        // A type that has never been written has no folder and reports 0.
        return folder.isDirectory() ? folder.lastModified() : 0;
    }

    protected void cleanupStore(Type type) throws GarrefenException {
        File[] files = getTypeFolder(type).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // A .tmp file remains when a write stopped before its rename; deleting it loses
            // nothing that was committed.
            if (files[i].getName().endsWith(TEMP_SUFFIX))
                files[i].delete();
        }
    }

    protected RepositoryConfiguration readConfiguration() throws GarrefenException {
        File f = new File(getRoot(), CONFIG_FILE);
        return f.isFile() ? (RepositoryConfiguration)XmlObjectFactory.create(Util.readFileUtf8(f)) : null;
    }

    protected void writeConfiguration(RepositoryConfiguration config) throws GarrefenException {
        // init makes sure the root exists before the file is written beside the type folders.
        init();
        write(new File(getRoot(), CONFIG_FILE), config.toXml());
    }
}
