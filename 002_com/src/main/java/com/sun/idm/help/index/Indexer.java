/*
 * A command-line tool that builds a help search index. It loads engine properties from a file and
 * takes the index directory from the second argument. It then indexes each path listed, one per
 * line, in the third file, reading the document as UTF-8 and attaching the metadata map built by
 * makeDocMap, and finally closes the engine.
 */
package com.sun.idm.help.index;

import com.sun.kt.search.IndexableFile;
import com.sun.kt.search.Log;
import com.sun.kt.search.SearchEngine;
import com.sun.kt.search.SearchEngineException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * usage: java Indexer <engineProps> <indexDir> <docList>
 * engineProps: property file containing search engine parameters
 * indexDir: directory of search engine files
 * docList: list of files to index
 */
public class Indexer extends SEMain {

    public static final String code_id = "$Id: Indexer.java,v 1.5 2008/11/05 21:56:31 builder1 Exp $";

    protected static String logTag = "Indexer";

    public static void main(String[] args) throws IOException {
        // With too few arguments it prints the usage and returns normally rather than failing.
        if (args.length < 3) {
            System.err.println(
                    "Usage: java Indexer <properties file>  <index dir> < file list>");
            return;
        }

        InputStream s = new FileInputStream(args[0]);
        Properties props = new Properties();
        try {
            props.load(s);
        } finally {
            s.close();
        }
        // The command-line directory overrides any indexDir set in the properties file.
        props.put("indexDir", args[1]);

        BufferedReader r = new BufferedReader(new FileReader(args[2]));

        // Make the log in-line
        Log.getLog();
        Log.setStream(System.out);
        Log.setStream(Log.ERROR, System.err);
        Log.setLevel(3);

        SearchEngine engine;
        try {
            // If the engine cannot open, the list reader is closed before returning so the file
            // handle is not left open.
            engine = new SearchEngine(props, null);
        } catch (SearchEngineException se) {
            Log.error("Indexer", 1,
                    "Error opening collection", se);
            r.close();
            return;
        }

        String n;
        try {
            while (null != (n = r.readLine())) {
                IndexableFile f = new IndexableFile(n, "utf-8");
                Map m = makeDocMap(f);
                // A document that fails to index is logged and skipped, so one bad file does not
                // stop the rest of the list.
                try {
                    engine.index(f.getExactPathname(), m);
                } catch (SearchEngineException se) {
                    Log.error("Indexer", 1,
                            "Error indexing document " + f.getName(), se);
                }
            }
        } finally {
            r.close();
        }

        try {
            // A close failure is only logged, so main still returns normally.
            engine.close();
        } catch (SearchEngineException se) {
            Log.error("Indexer", 1,
                    "Error closing engine", se);
        }

    }

}
