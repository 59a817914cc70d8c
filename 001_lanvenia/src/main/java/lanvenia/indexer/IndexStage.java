/*
 * Feeds pipeline document events into an in-memory partition. Document and field boundaries,
 * tokens, phrases and saved data go to the MemoryPartition, while word, sentence and paragraph
 * counters give each token its position. The partition is dumped when a finished document takes
 * its size to the configured limit, on an explicit dump event, and at shutdown. All instances
 * share static progress counters under one lock. The first to initialise records the start time,
 * and the last to shut down logs the final progress line.
 */
package lanvenia.indexer;

import java.io.IOException;
import java.text.DecimalFormat;

import lanvenia.lexmorph.Lexicon;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.Stage;
import lanvenia.util.NovaLog;

/**
  * Indexer stage which builds a partition file from
  * the pipeline data.
  */

public class IndexStage extends Stage 
{
    public IndexStage(Stage s, int dictType, PartitionManager m, int nMB)
    {
        super(s);

        init(null, dictType, m, nMB);
    }

    public IndexStage(Stage s, Lexicon lex, int dictType, PartitionManager m, int nMB)
    {
        super(s);

        init(lex, dictType, m, nMB);
    }

    protected void init(Lexicon lex, int dictType, PartitionManager m, int nMB)
    {
        manager = m;

        memPart = new MemoryPartition(lex, dictType, manager);
        // Megabytes become bits: shifting by 23 multiplies by 1024*1024*8. For example, nMB 16
        // gives 134,217,728 bits, which is compared with what endDocument returns.
        maxBits = ((long)nMB) << 23;
        currWord = 0;
        currSent = 0;
        currPar = 0;

        // nThreads counts instances so that shutdown can tell which one is last. initDone keeps
        // later instances from resetting the shared start time and totals.
        synchronized(lock) {
            nThreads++;

            if (!initDone) {
                startTime = System.currentTimeMillis();
                bytesProcessed = 0.0f;
                docsProcessed = 0;
                form = new DecimalFormat("########0.00");

                initDone = true;
            }
        }
    }
    
    public void processData(int type, int subType, int begin, int end, Object data)
    {
        try {
            switch (type) {
            case DocumentEvent.DE_CONTROL:
                switch (subType) {
                case DocumentEvent.CO_SHUTDOWN:
                    try {
                        memPart.dump();

                        synchronized(lock) {
                            nThreads--;

                            // Only the instance that brings nThreads to zero reports, so the final
                            // figures appear once.
                            if (nThreads == 0) 
                                reportProgress();
                        }
                    }
                    catch (IOException ioe) {
                        log.error(logTag, 1, "IO exception writing partition");
                    }

                    break;
                case DocumentEvent.CO_DOCSIZE:
                    synchronized(lock) {
                        // data must be a Long holding a document's byte count. It is added to the
                        // shared total behind the MB and MB/h figures.
                        bytesProcessed += (Long)data;
                    }
                    break;
                case DocumentEvent.CO_DUMP:
                    try {
                        memPart.dump();
                    }
                    catch (IOException ioe) {
                        this.log.error(logTag, 1, "I/O exception dumping partition file", ioe);
                    }
                    break;
                case DocumentEvent.CO_DEFINEFIELD:
                    // Registers the field definition with the partition's field store; the
                    // returned ID is not kept.
                    if (data instanceof FieldInfo)
                        memPart.fields.getFieldID((FieldInfo)data);
                    break;
                }
                break;
            case DocumentEvent.DE_MARKUP:
                switch (subType) {
                case DocumentEvent.MU_PARAGRAPHBREAK:
                    currPar++;
                    break;
                case DocumentEvent.MU_PSENTENCEBREAK:
                    currSent++;
                    break;
                }
                break;
            case DocumentEvent.DE_MARKUP_BEGIN:
                switch (subType) {
                case DocumentEvent.MU_DOCUMENT:
                    memPart.startDocument((String)data);
                    break;
                case DocumentEvent.MU_FIELD:
                    memPart.startField((FieldInfo)data);
                    break;
                }
                break;
            case DocumentEvent.DE_MARKUP_END:
                switch (subType) {
                case DocumentEvent.MU_DOCUMENT:
                    long nBits = memPart.endDocument();
                    
                    // The size is checked only when a document ends, so the partition can go past
                    // the limit by up to one document before it is written.
                    if (nBits >= maxBits) {
                        try {
                            memPart.dump();
                        }
                        catch (IOException ioe) {
                            log.error(logTag, 1, "I/O exception dumping partition file!");
                        }
                    }

                    // Word, paragraph and sentence positions restart for each document.
                    currWord = 0;
                    currPar = 0;
                    currSent = 0;

                    synchronized(lock) {
                        docsProcessed++;

                        // Progress is logged on every 1000th document counted across all
                        // instances.
                        if (docsProcessed % PROGRESS_INTERVAL == 0) 
                            reportProgress();
                    }

                    break;
                case DocumentEvent.MU_FIELD:
                    memPart.endField();
                    break;
                }
                break;
            case DocumentEvent.DE_TOKEN:
                if (subType == DocumentEvent.TK_SAVEDATA) {
                    memPart.saveData((String)data);
                }
                else {
                    // The word counter rises before the add, so the first token of a document gets
                    // position 1. Phrases reuse the current position without advancing it.
                    currWord++;
                    memPart.add(data, begin, end, currWord, currPar, currSent);
                }
                break;
            case DocumentEvent.DE_PHRASE:
                memPart.add(data, begin, end, currWord, currPar, currSent);
                break;
            }
        }
        catch (Exception e) {
            // An exception from one event is logged and swallowed, so later events are still
            // processed.
            this.log.error(logTag, 1, "Exception", e);
        }
    }

    public void processData() 
    {
    }

    protected void reportProgress()
    {
        // Throughput is megabytes divided by hours. For example, 50 MB after 1800 s gives 50 / 0.5
        // = 100 MB/h.
        float secs = ((float)(System.currentTimeMillis() - startTime)) / 1000.0f;
        float MB = (bytesProcessed / (1024.0f * 1024.0f));

        this.log.log(logTag, 3, docsProcessed + " documents, " +
                    form.format(MB) + " MB, " +
                    form.format(secs) + " s, " +
                    form.format((MB) / (secs / 3600.0f)) + " MB/h");
    }

    protected PartitionManager manager;
    protected MemoryPartition memPart;
    protected long maxBits = 0;

    protected int currWord;
    protected int currPar;
    protected int currSent;

    /* Static data to report CPU usage */
    protected static Object lock = new Object();
    protected static boolean initDone = false;
    protected static int nThreads = 0;
    protected static long startTime;
    protected static int docsProcessed;
    protected static float bytesProcessed;
    protected static DecimalFormat form;
    protected static final int PROGRESS_INTERVAL = 1000;

    protected NovaLog log = NovaLog.getNovaLog();
    protected static String logTag = "IS";
}
