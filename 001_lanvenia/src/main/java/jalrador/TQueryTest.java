/*
 * Runs each query from a file against a disk index once per operator (<sor>, <and>, <or>), timing
 * each run and writing its ranked hits to one file per operator. main reads options with Getopt
 * and opens every index partition through PartitionManager. For each query line it builds a
 * SearchRequest with a LocalQueryReader and evaluates it with a QueryEvaluator over all
 * partitions, using English morphology. Times are summed per operator and averaged at the end, and
 * a finally block closes the writers and the query file.
 */
package jalrador;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;

import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.PartitionManager;
import lanvenia.lexmorph.LiteMorph;
import lanvenia.lexmorph.LiteMorph_en;
import lanvenia.retrieval.AccumulatorSet;
import lanvenia.retrieval.Hit;
import lanvenia.retrieval.LocalQueryReader;
import lanvenia.retrieval.QueryEvaluator;
import lanvenia.retrieval.QueryReader;
import lanvenia.retrieval.SearchRequest;
import lanvenia.util.Getopt;
import lanvenia.util.NovaLog;

/**
 * A desperate (and awkward) attempt at benchmarking Nova.
 **/
public class TQueryTest {

    /**
     * Called when there are no arguments, when the entry type is unknown, or when -d or -i is
     * missing.
     */
    public static void usage() {
        System.out.println("Usage: java TQueryTest\n -d <index dir>     Directory containing index (Required)\n -e <entry type>    Postings entry type (Word, Doc).  Default: Word\n -i <queries>       File of queries to run (Required)\n -o <output prefix> Prefix to use for output files.  Default: tqout\n -n <number>        Number of hits for each query.  Default: 1000\n");
    }
    
    public static void main (String[] args) throws IOException, NumberFormatException {        
        if (args.length == 0) {
            TQueryTest.usage();
            return;
        }
        int c;
        // Slot i takes the hits for operators[i] and is written to outputPrefix plus "." plus
        // suffixes[i].
        PrintWriter[] output = new PrintWriter[4];
        String inputFile = null;           // file of queries to run
        String outputPrefix = "tqout";
        String indexDir = null;            // dir of index
        String entryType = "Word";         // postings entry type
        int nHits = 1000;                  // number of hits to collect
        // qNumForm pads query numbers to three digits, so 7 becomes "007"; scoreForm rounds to
        // three decimals, so 1.23456 becomes "1.235".
        DecimalFormat qNumForm = new DecimalFormat("000");
        DecimalFormat scoreForm = new DecimalFormat("0.000");
        QueryReader reader = new LocalQueryReader(); // to process queries
        LiteMorph morphEn = LiteMorph_en.getMorph(); // morphology handler
        
        // Each letter followed by a colon takes a value, which is read from optArg after getopt
        // returns that letter.
        String flags = "d:e:i:o:n:";
        Getopt gopt = new Getopt(args, flags);

        NovaLog.getNovaLog();  // Create log stream
        NovaLog.setStream(System.out);
        NovaLog.setLevel(0);

        // suffixes and operators are matched by index, so the defaults produce tqout.sor,
        // tqout.and and tqout.or.
        String[] suffixes = {"sor", "and", "or", "pass"};
        String[] operators = {"<sor>", "<and>", "<or>"};
        long[] totalTime = new long[operators.length];

        // getopt returns -1 once the options run out; any letter not handled below is ignored.
        while ((c = gopt.getopt()) != -1) {
            switch (c) {
            case 'd':
                indexDir = gopt.optArg;
                break;
            case 'e':
                entryType = gopt.optArg;
                // AWord is accepted here too, and a bad type stops the run before the index is
                // opened.
                if (!entryType.equals("Word") && 
                    !entryType.equals("Doc") && 
                    !entryType.equals("AWord")) {
                    NovaLog.warn("IndexTest", 0, "Unknown entry type: " + gopt.optArg);
                    TQueryTest.usage();
                    return;
                }
                break;
            case 'i':
                inputFile = gopt.optArg;
                break;
            case 'n':
                // A non-numeric -n value falls back to 1000 instead of aborting.
                try {
                    nHits = Integer.parseInt(gopt.optArg);
                }
                catch (NumberFormatException nfe) {
                    NovaLog.warn("TQT", 0, "Unable to parse number of hits, using default of 1000.");
                    nHits = 1000;
                }
                break;
            case 'o':
                outputPrefix = gopt.optArg;
            }
        }
        if ((inputFile == null) || (indexDir == null)) {
            TQueryTest.usage();
            return;
        }
        
        PartitionManager m = PartitionManager.getManager(indexDir, 
                                                         entryType, 
                                                         false);
        // Every query is evaluated over all of these partitions.
        DiskPartition[] parts = m.getPartitionArray();

        BufferedReader input = 
            new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));
        for (int i = 0 ; i < operators.length ; i++) {
            output[i] = new PrintWriter(new FileWriter(outputPrefix + "." + suffixes[i]));
        }

        int nQueries = 0;
        String q;
        try {
        while ((q = input.readLine()) != null) {
            q = q.toLowerCase().trim();
            // Each line must start with a number followed by a space: "7 Red Apples" gives qNum 7
            // and query "red apples". A line with no space or a non-numeric prefix throws, which
            // ends the run, though the finally block still closes the files.
            int qNum    = Integer.parseInt(q.substring(0, q.indexOf(' ')));
            String query = q.substring(q.indexOf(' ') + 1);
            nQueries++;
            for (int i = 0 ; i < operators.length ; i++) {
                // For example, "(<and> red apples)".
                String oppedQuery = "(" + operators[i] + " " + query + ")";
                // The timer covers parsing, evaluation and hit extraction, but not writing the
                // results.
                long start = System.currentTimeMillis();
                SearchRequest sr = reader.makeSearchRequest(0, oppedQuery, null, null, 
                                                            nHits, 0, 50);
                String err = sr.getErrorMessage();
                // On a parse error, this operator writes no hits and adds no time for the query.
                if (err != null) {
                    NovaLog.error("TQT", 0, "Parse error: " + err);
                }
                else {
                    QueryEvaluator evaler = new QueryEvaluator(sr);
                    AccumulatorSet res = evaler.evaluate(parts, morphEn);
                    Hit[] hits = res.getHits(nHits);
                    long time = System.currentTimeMillis() - start;
                    totalTime[i] += time;
                    System.out.println(operators[i] + " query " + qNum + " took: " + time + " ms");
                    if (hits != null) {
                        for (int j = 0 ; j < hits.length ; j++) {
                            // Each hit is expected to carry its document id as a String in the
                            // "docno" field.
                            String docID = (String) hits[j].getField("docno");
                            // Ranks start at 1, giving lines such as "007 Q0 <docno> 1 1.235
                            // NovaDR".
                            output[i].println(qNumForm.format(qNum) + " Q0 " + docID + " " + 
                                              (j + 1) + " " + scoreForm.format(hits[j].getScore())
                                              + " NovaDR");
                        }
                    }
                }
            }
        }
        // Each average divides by nQueries, which also counts queries whose parse failed.
        for (int i = 0 ; i < operators.length ; i++) {
            System.out.println("Operator " + operators[i] + 
                               " average time over " + nQueries + " queries: " 
                               + (((float)totalTime[i])/nQueries) + " ms");
        }
        } finally {
            // These run even when a malformed line throws during the loop.
            for (int i = 0 ; i < operators.length ; i++) {
                output[i].close();
            }
            input.close();
        }
    }
}
