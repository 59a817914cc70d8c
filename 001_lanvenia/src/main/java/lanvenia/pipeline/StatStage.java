/*
 * Counts tokens, phrases, token characters and file bytes for each document as events pass through
 * a pipeline stage, then adds those counts to totals shared by every instance and prints progress
 * lines and a final summary. Events arrive one of two ways: the five-argument processData takes an
 * event directly and forwards it downstream, while the no-argument processData takes one from the
 * input queue and puts it on the output queue. Per-instance counters are cleared when a document
 * begins and added to the static totals under a shared lock when it ends. Each instance adds one
 * to nThreads when initialized, and the instance whose shutdown brings that count to zero prints
 * the summary.
 */
package lanvenia.pipeline;

import java.io.File;
import java.text.DecimalFormat;

import lanvenia.document.DocumentDescription;

/**
 * StatStage prints various statistics at the end of each run.  It also
 * prints some output about the number of files processed after each
 * interval specified.  Current statistics include
 * number of tokens, number of phrases and file length averages.
 */

public class StatStage extends Stage {

    /**
     * Default constructor. Currently the default report interval is
     * every 100 files.
     */
    public StatStage(Pipe in, Pipe out) {
        super(in, out);
        // The default of 100 takes effect only if this is the first StatStage initialized;
        // otherwise the interval set by that first instance stays.
        init(100);
    }

    /**
     * Constructor with a specified report interval
     */
    public StatStage(Pipe in, Pipe out, int reportInterval) {
        super(in, out);
        // reportInterval is used as a modulus, so it must be nonzero, and it only applies if this
        // instance is the first one initialized.
        init(reportInterval);
    }

    /**
     * Alternative constructors to pipe data directly to another
     * processing module rather than a blocking queue.
     */
    public StatStage(Stage stage) {
        super(stage);
        init(100);
    }

    public StatStage(Stage stage, int reportInterval) {
        super(stage);
        init(reportInterval);
    }


    /**
     * Initialization routine for this module.
     * This is to have a central spot where all initialization of the module
     * can be done.  The shared statistics are set up only once.
     */
    protected void init(int reportInterval) {
        // Per-instance counters are always cleared, even when the shared totals below were already
        // set up by an earlier instance.
        startTime = 0;
        tokensThis = 0;
        phrasesThis = 0;
        lengthThis = 0;
        fileLenThis = 0;
        // nThreads goes up once per constructed instance, so that many CO_SHUTDOWN events must be
        // handled before the summary prints.
        synchronized (lock) {
            nThreads++;
            // init is static and this class never sets it back to false, so the start time,
            // format, interval and totals come from the first instance only.
            if (init == false) {
                ourStart = System.currentTimeMillis();
                // The pattern gives two decimal places, for example 3.14159 formats as 3.14.
                form = new DecimalFormat("########0.00");

                nFiles = 0;
                totLen = 0;
                totFileLen = 0;
                nTokens = 0;
                nPhrases = 0;
                interval = reportInterval;
                init = true;
                finalOutput = false;
            }
        }
    }

    /**
     * Processes a new unit of data
     */
    public void processData(int type, int subType,
                            int begin, int end, Object data) {
        switch (type) {
            case DocumentEvent.DE_CONTROL:
                switch (subType) {
                    // File.length returns 0 for a missing file. The value is kept until the
                    // document ends, so CO_INITFILE must arrive before that document's MU_DOCUMENT
                    // end event, or the previous file's length is counted again.
                    case DocumentEvent.CO_INITFILE:
                        // record the size of the document's file
                        fileLenThis = (new File(
                                ((DocumentDescription) data).getLocation())).length();
                        break;
                    case DocumentEvent.CO_SHUTDOWN:
                        // the last instance to finish prints the summary
                        synchronized (lock) {
                            nThreads--;
                            if (nThreads == 0) {
                                // Elapsed time runs from when the first instance was initialized,
                                // not from this instance's start.
                                long time = System.currentTimeMillis() - ourStart;
                                float secs = (float) (time) / (float) (1000);
                                // Skips a progress line the periodic report already printed: with
                                // interval 100 and nFiles 200 it is skipped, with nFiles 250 it
                                // prints.
                                if ((nFiles % interval) != 0) {
                                    // Throughput is totFileLen / 1048576 megabytes divided by secs
                                    // / 3600 hours; for example 52428800 bytes in 1800 s gives 50
                                    // / 0.5 = 100.00 MB/h.
                                    System.out.println("Processed "
                                            + nFiles + " documents in " +
                                            form.format(secs) + " s " +
                                            +nTokens + " tokens " +
                                            nPhrases + " phrases " +
                                            form.format(((float) totFileLen /
                                                    (double) (1024 * 1024)) /
                                                    (secs / (float) 3600)) +
                                            " MB/h");
                                }
                                // All averages use float division, so a zero count gives an
                                // infinite or NaN value instead of an exception; for example a
                                // total token length of 1200 over 300 tokens prints 4.00.
                                System.out.println("Number of tokens:           "
                                        + nTokens +
                                        "\nTotal token length:         " + totLen +
                                        "\nTotal file length:          " + totFileLen +
                                        "\nAverage token length:       " +
                                        form.format((float) totLen / (float) nTokens) +
                                        "\nAverage file length:        " +
                                        form.format((float) totFileLen / (float) nFiles) +
                                        "\nAverage tokens per doc:     " +
                                        form.format((float) nTokens / (float) nFiles) +
                                        "\nToken to file length ratio: " +
                                        form.format((float) totLen / (float) totFileLen));

                            }
                        }
                        // Every instance marks itself finished on shutdown, whether or not it
                        // printed the summary.
                        finished = true;
                        break;
                    default:
                }
                break;
            case DocumentEvent.DE_MARKUP_BEGIN:
                // reset the per-document counters
                if (subType == DocumentEvent.MU_DOCUMENT) {
                    // For a document begin event the data must be a Long, or the cast throws
                    // ClassCastException.
                    startTime = ((Long) data).longValue();
                    tokensThis = 0;
                    phrasesThis = 0;
                    lengthThis = 0;
                }
                break;
            case DocumentEvent.DE_MARKUP_END:
                // add the per-document counters to the totals
                if (subType == DocumentEvent.MU_DOCUMENT) {
                    // The totals are static and may be updated by instances on other threads, so
                    // all reads and writes go through the same lock.
                    synchronized (lock) {
                        long time = System.currentTimeMillis() - ourStart;
                        nFiles++;
                        totLen += lengthThis;
                        totFileLen += fileLenThis;
                        nTokens += tokensThis;
                        nPhrases += phrasesThis;
                        // With interval 100 a line prints after documents 100, 200, 300 and so on.
                        if ((nFiles % interval) == 0) {
                            float secs = (float) (time) / (float) (1000);
                            System.out.println("Processed "
                                    + nFiles + " documents in " +
                                    form.format(secs) + " s " +
                                    +nTokens + " tokens " +
                                    nPhrases + " phrases " +
                                    form.format(((float) totFileLen /
                                            (double) (1024 * 1024)) /
                                            (secs / (double) 3600)) +
                                    " MB/h");
                        }
                    }
                }
                break;
            case DocumentEvent.DE_TOKEN:
                // token
                {
                    // Token length counts the string's characters, so the token cats adds 4 to
                    // lengthThis.
                    String tok = (String) data;
                    tokensThis++;
                    lengthThis += tok.length();
                }
                break;
            // Phrase events are only counted; their data is not read.
            case DocumentEvent.DE_PHRASE:
                // phrase
                phrasesThis++;
                break;
        }
        // Every event, including shutdown, is passed on after it is counted, so downstream gets
        // the events in the same order, and the summary prints before downstream sees the
        // shutdown.
        downstream.processData(type, subType, begin, end, data);
    }

    public void processData() {
        // In the queue form the event goes on the output queue before it is counted, so stages
        // further on may handle it while its statistics are still being added.
        DocumentEvent e = input.remove();
        output.add(e);
        int type = e.getType();
        int subType = e.getSubType();
        // These branches repeat the five-argument method, with data taken from getEventData(); a
        // change to one must be made in both, or the two ways of feeding events will give
        // different counts.
        switch (type) {
            case DocumentEvent.DE_CONTROL:
                switch (subType) {
                    case DocumentEvent.CO_INITFILE:
                        // record the size of the document's file
                        fileLenThis = (new File(
                                ((DocumentDescription) e.getEventData()).getLocation())).length();
                        break;
                    case DocumentEvent.CO_SHUTDOWN:
                        // the last instance to finish prints the summary
                        synchronized (lock) {
                            nThreads--;
                            if (nThreads == 0) {
                                long time = System.currentTimeMillis() - ourStart;
                                float secs = (float) (time) / (float) (1000);
                                if ((nFiles % interval) != 0) {
                                    System.out.println("Processed "
                                            + nFiles + " documents in " +
                                            form.format(secs) + " s " +
                                            +nTokens + " tokens " +
                                            nPhrases + " phrases " +
                                            form.format(((float) totFileLen /
                                                    (double) (1024 * 1024)) /
                                                    (secs / (float) 3600)) +
                                            " MB/h");
                                }
                                System.out.println("Number of tokens:           "
                                        + nTokens +
                                        "\nTotal token length:         " + totLen +
                                        "\nTotal file length:          " + totFileLen +
                                        "\nAverage token length:       " +
                                        form.format((float) totLen / (float) nTokens) +
                                        "\nAverage file length:        " +
                                        form.format((float) totFileLen / (float) nFiles) +
                                        "\nAverage tokens per doc:     " +
                                        form.format((float) nTokens / (float) nFiles) +
                                        "\nToken to file length ratio: " +
                                        form.format((float) totLen / (float) totFileLen));

                            }
                        }
                        finished = true;
                        break;
                    default:
                }
                break;
            case DocumentEvent.DE_MARKUP_BEGIN:
                // reset the per-document counters
                if (subType == DocumentEvent.MU_DOCUMENT) {
                    startTime = ((Long) e.getEventData()).longValue();
                    tokensThis = 0;
                    phrasesThis = 0;
                    lengthThis = 0;
                }
                break;
            case DocumentEvent.DE_MARKUP_END:
                // add the per-document counters to the totals
                if (subType == DocumentEvent.MU_DOCUMENT) {
                    synchronized (lock) {
                        long time = System.currentTimeMillis() - ourStart;
                        nFiles++;
                        totLen += lengthThis;
                        totFileLen += fileLenThis;
                        nTokens += tokensThis;
                        nPhrases += phrasesThis;
                        if ((nFiles % interval) == 0) {
                            float secs = (float) (time) / (float) (1000);
                            System.out.println("Processed "
                                    + nFiles + " documents in " +
                                    form.format(secs) + " s " +
                                    +nTokens + " tokens " +
                                    nPhrases + " phrases " +
                                    form.format(((float) totFileLen /
                                            (double) (1024 * 1024)) /
                                            (secs / (double) 3600)) +
                                    " MB/h");
                        }
                    }
                }
                break;
            case DocumentEvent.DE_TOKEN:
                // token
                {
                    String tok = (String) e.getEventData();
                    tokensThis++;
                    lengthThis += tok.length();
                }
                break;
            case DocumentEvent.DE_PHRASE:
                // phrase
                phrasesThis++;
                break;
        }
    }

    /**
     * Delegates to Stage.run, which decides how events reach this stage.
     */
    public void run() {
        super.run();
    }

    /**
     * Counts the instances that have not yet handled CO_SHUTDOWN; only the instance that brings it
     * to zero prints the summary.
     */
    protected static int nThreads = 0;
    protected static boolean init;
    protected static boolean finalOutput;

    /**
     * These counters belong to one instance, so each instance builds up one document's counts at a
     * time between its begin and end events.
     */
    protected long startTime;
    protected long tokensThis;
    protected long phrasesThis;
    protected long lengthThis;
    protected long fileLenThis;

    /**
     * Guards nThreads and every static total and setting declared below.
     */
    protected static Object lock = new Object();
    protected static int interval;
    protected static DecimalFormat form;
    /**
     * nFiles is compared with interval after each document to decide when to print a progress
     * line.
     */
    protected static int nFiles;
    protected static long totLen;
    protected static long totFileLen;
    protected static long nTokens;
    protected static long nPhrases;
    protected static long ourStart;
}
