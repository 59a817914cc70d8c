package com.sun.idm.help.query;

import com.sun.idm.util.IOUtils;
import com.sun.kt.search.SearchEngineException;
import com.garrefen.util.XmlUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import lanvenia.document.DocumentAnalyzer;
import lanvenia.document.DocumentDescription;
import lanvenia.indexer.PartitionManager;
import lanvenia.lexmorph.LiteMorph;
import lanvenia.lexmorph.LiteMorph_en;
import lanvenia.pipeline.TokenCollectorStage;
import lanvenia.retrieval.AccumulatorSet;
import lanvenia.retrieval.Hit;
import lanvenia.retrieval.LocalQueryReader;
import lanvenia.retrieval.Passage;
import lanvenia.retrieval.QueryReader;
import lanvenia.retrieval.SearchRequest;

/****************************************************************************
 * HelpQuery runs queries against the help index and extracts passages
 * from the hits.
 ****************************************************************************/
public class HelpQuery {


    public static final String code_id = "$Id: HelpQuery.java,v 1.14 2009/01/26 16:07:12 builder2 Exp $";

    public static final String entryType = "AWord";

    /**
     * Number of chars to scan back from a match to find an anchor.
     * The hyperlink we want is the anchor nearest to the match point
     * but not after it.
     */
    public static final int scanChar = 800;

    /**
     * Returns at most nHits hits, highest score first. A query that does not parse raises
     * QueryFormatException whose message is HTML with the faulty span highlighted. The field names
     * and their multipliers are paired by index, so both arrays must keep the same length and
     * order.
     */
    public static Hit[] query(String q, int nHits, String indexDir)
            throws IOException,
            NumberFormatException,
            QueryFormatException {

        // Names of document fields that content words are assigned to
        // and can be searched for.
        String[] fields = {"title", "h1", "h2", "h3", "h4", "h5", "h6"};

        // Score contribution of each field above.
        float[] multipliers = {10F, 9F, 8F, 6F, 4F, 3F, 2F};

        // Salmon.api: Get the partition manager for the given directory name
        PartitionManager m = PartitionManager.getManager(indexDir,
                entryType, true, indexDir);
        String sortSpec = "-score";
        // The query is parsed with the server's default locale, not the requester's.
        Locale currentLocale = Locale.getDefault();
        QueryReader reader = new LocalQueryReader(currentLocale);
        ArrayList filters = new ArrayList();

        //Get the morphological analyzer for English.
        LiteMorph morphEn = LiteMorph_en.getMorph();

        // Salmon.api:
        // Parse the query, producing the SearchRequest object
        SearchRequest query =
                reader.makeSearchRequest(0, q, filters, "-score", nHits, 0, 50);


        // hasSyntaxError indicates errors in the query itself
        if (query.hasSyntaxError()) {
            String queryWithError = formatQueryErrorMsg(query, q);
            throw new QueryFormatException(queryWithError);
        }

        // This is the searching phase.
        AccumulatorSet res = m.evaluateQuery(query, morphEn, fields, multipliers,
                10000 /* ten second timeout */,
                15000 /* 15 second timeout per slice */);

        // Extract up to nHits results from the accumulator set.
        Hit[] hits = res.getHits(nHits);

        return hits;

    }


    /**
     * Get all the passages for a given hit
     *
     * @param hit the hit to get
     * @param dirPrefix directory where files are supposed to be
     * @param anchors the anchors corresponding to the page
     * @returns a list of passages. Each is a string.
     */

    public static List getPassages(Hit hit, String dirPrefix, Hit[] anchors)
            throws SearchEngineException, IOException {

        List passageList = new ArrayList();

        String docKey = (String) hit.getField("docKey");
        // docKey is appended directly, so dirPrefix must end with its own separator.
        String filename = dirPrefix + docKey;

        Map anchorMap = makeAnchorMap(anchors,  // anchor hits
                filename);    // filename to look for

        // The doc encoding is a field in the hit; a blank one is
        // treated as absent.
        String enc = (String) hit.getField("enc");
        if (enc != null && enc.equals("")) {
            enc = null;
        }

        TokenCollectorStage tc = new TokenCollectorStage();
        DocumentAnalyzer da = new DocumentAnalyzer(
                null, // Salmon.api:default search engine classifier.
                tc);
        // can be replaced here with your own.

        DocumentDescription d = new DocumentDescription(filename);
        if (enc != null && enc.length() > 0) {
            d.setEncoding(enc);
        }

        // passages are extracted on the fly, according to query.
        // High lighting is done a bit later.
        Iterator p = hit.getPassages(da, d,
                128,  // salmon.api: desired passage length, in unicode chars
                128); // maximum length of passage that can be compressed

        // For each passage, get the hit attributes.
        while (p.hasNext()) {

            // get the default
            String anchorURL = docKey;

            // get the passage.
            Passage pass = (Passage) p.next();

            // Salmon.api: I would not rely on this to pinpoint the page.
            // One has to guess that there is a page break at this point
            // and start looking for the anchor at the head of the page.
            int[] charPosition = pass.getMatchStart();

            // Look for the anchor to inject into the URL.
            for (int i = 0; i < scanChar; i++) {
                // Only the first match start is used. Positions from there back to 799 chars
                // earlier are tried, and the nearest anchor wins. With a match at 100, positions
                // down to -699 are tried; negative ones never hit. With an anchor at 950 and a
                // match at 1000, the URL becomes docKey#anchor.
                int pos = charPosition[0] - i;
                String anchor_str =
                        (String) anchorMap.get(Integer.toString(pos));
                if (null != anchor_str && anchor_str.length() > 0) {
                    // we have a hit.  Its format is say 'wp102
                    anchorURL = docKey + "#" + anchor_str;
                    break; // we're done.
                }
            }


            // Salmon.api: attempt highlighting.
            pass.highlightPassage(
                    "<span class=\"highlight\"><a href=\"../" + anchorURL + "\">",
                    "</a></span>",
                    "<em>", "</em>", true);

            // Get the highlighted text
            String passText = pass.getHLValue(true /* altParsable */);
            // Newlines are flattened first so the passage is rewrapped to 72 columns with a
            // three-space indent on every line.
            passText = reformat(passText.replace('\n', ' '), "   ", 72);
            passageList.add(passText);

        } // each passage

        return passageList;
    }

    /**
     * Process the anchors and return the map pointing to them
     *
     * @param anchors the list of anchors
     * @param filename the file whose anchors are wanted
     * @return map of match position to anchor name
     */
    private static Map makeAnchorMap(Hit[] anchors,
            String filename)
            throws SearchEngineException, IOException {

        // Null anchors give an empty map, and every passage link then falls back to the bare
        // docKey.
        Map anchorMap = new HashMap();
        if (null == anchors) {
            return anchorMap;
        }    // nothing to do
        for (int q = 0; q < anchors.length; q++) {
            Hit anchor = anchors[q];
            String anchorFile = (String) anchor.getField("docKey");
            // Matching is by suffix, because filename carries dirPrefix and anchor keys do not. A
            // shorter key that ends another name also matches; for example, "a.html" matches
            // "/help/data.html".
            if (filename.endsWith(anchorFile)) {
                // The doc encoding is a field in the hit; a blank one is
                // treated as absent.
                String enc = (String) anchor.getField("enc");
                if (enc != null && enc.equals("")) {
                    enc = null;
                }

                TokenCollectorStage tc = new TokenCollectorStage();
                DocumentAnalyzer da = new DocumentAnalyzer(
                        null, // Salmon.api:default search engine classifier.
                        tc);
                // can be replaced here with your own.

                DocumentDescription d = new DocumentDescription(filename);
                if (enc != null && enc.length() > 0) {
                    d.setEncoding(enc);
                }

                // passages are extracted on the fly, according to query.
                Iterator p = anchor.getPassages(da, d,
                        -1,  // salmon.api: desired passage length, in unicode chars
                        -1); // maximum length of passage that can be compressed

                // For each passage, get the hit attributes.
                while (p.hasNext()) {

                    // get the passage.
                    Passage pass = (Passage) p.next();
                    String rawPassage = pass.getUnHLValue(
                            false) // HTMLEscaped
                            .trim();  // eliminate trailing blanks
                    // Only passages beginning with "wp" are kept as anchor names. They are keyed
                    // by their first match start, and a later passage at the same position
                    // overwrites an earlier one.
                    if (rawPassage.startsWith("wp")) {
                        int[] charPosition = pass.getMatchStart(); // offsets into original

                        anchorMap.put(Integer.toString(charPosition[0]),
                                rawPassage);
                    }
                } // each passage
            } // if the hit is to this file
        } // each hit
        return anchorMap;
    }

    /**
     * Go through the text and return a string rationalized at
     * columns less than the given value.  We also want indents
     * to ALL lines, and the indentation is provided
     * @param text the text to format
     * @param prefix the text for the prefix
     * @param column number of columns we want it to fit in.
     * @return the String, engorged with formatting.
     **/
    private static String reformat(String text,
            String prefix,
            int column) {
        // Every line starts with prefix, and every word is followed by a space, so the result ends
        // with a space. A word longer than the width stays whole on its own line. If the first
        // word is that long, the output begins with a line holding only the prefix.
        StringBuffer output = new StringBuffer();

        output.append(prefix);
        int currCol = prefix.length();

        for (StringTokenizer tok = new StringTokenizer(text); tok.hasMoreTokens();) {
            String curr = tok.nextToken();
            // The test is >=, so a word that would end exactly at the column also moves to a new
            // line.
            if (currCol + curr.length() >= column) {
                output.append("\n" + prefix);
                currCol = prefix.length();
            }
            output.append(curr + " ");
            currCol += curr.length() + 1;
        }
        return output.toString();
    }

    /** Read the configuration and fill up a hash with the information
     * @return the hash containing the configuration, or null if it
     * cannot be read.
     */
    public static Properties readConfig(String propsFile) {
        String METHOD = "readConfig";
        // Any IOException, including a missing file, gives null. The stream is closed on every
        // path.
        Properties props = new Properties();
        FileInputStream f = null;
        try {
            f = new FileInputStream(propsFile);
            props.load(f);
        } catch (IOException ioe) {
            return null;
        } finally {
            IOUtils.quietClose(f);
        }
        return props;
    }

    /**
     * The error message returned by the Query should be formatted to
     * escape it for html before returned to the browser.
     */
    private static String formatQueryErrorMsg(SearchRequest request,
                                              String userQuery) {
        String errorString = "";
        int errorStart = request.getSyntaxErrorStart();
        int errorEnd = request.getSyntaxErrorEnd();
        // Start and end both 0 mean no span was reported, so the whole query is highlighted.
        // Example: "a AND" with start 2 and end 5 shows "a " plain and "AND" highlighted.
        if (errorStart == 0 && errorEnd == 0) {
            errorEnd = userQuery.length();
        }
        String highlightStartString = "<span class=\"highlight\">";
        String highlightEndString = "</span>";
        errorString =
            "<em>" + 
            XmlUtil.escape(userQuery.substring(0, errorStart)) +
            highlightStartString +
            XmlUtil.escape(userQuery.substring(errorStart, errorEnd)) +
            highlightEndString +
            XmlUtil.escape(userQuery.substring(errorEnd)) +
            "</em><br><br>" +
            request.getSyntaxErrorMessage();
        return errorString;
    }

}
