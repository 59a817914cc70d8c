/*
 * Counts indexed files and their sizes on disk, prints throughput to standard output and passes
 * every event on unchanged. The counters, start time, interval and formatter are static and
 * guarded by one static lock, so several instances add to a single total. Each constructor
 * increments nThreads, and only the first one sets the start time and interval. Each CO_SHUTDOWN
 * decrements nThreads, and the final summary prints when the count returns to zero. Events arrive
 * either through direct calls with unpacked fields or through run, which takes them from the input
 * pipe.
 */
package lanvenia.pipeline;

import java.io.File;
import java.text.DecimalFormat;

import lanvenia.document.DocumentDescription;

//---------------------------------------------------------------------
// SimpleStatStage
// Every interval files a line showing statistics on the indexing
// speed is printed. At shutdown, the final values are shown.
//---------------------------------------------------------------------

public class SimpleStatStage extends Stage {

  // Constructors
  public SimpleStatStage(Pipe in, Pipe out) {
    super(in,out);
    init(100);
  }

  public SimpleStatStage(Pipe in, Pipe out, int sampleInterval) {
    super(in,out);
    init(sampleInterval);    
  }

  public SimpleStatStage(Stage stage) {
    super(stage);
    init(100);  // Defaults to outputting the total every 100 files
  }
  
  public SimpleStatStage(Stage stage, int sampleInterval) {
    super(stage);
    init(sampleInterval);
  }
  
  public void processData(int type, int subType, int begin, int end, Object data) {

    switch (type) {
    case DocumentEvent.DE_CONTROL:
      switch (subType) {
      case DocumentEvent.CO_INITFILE:
        synchronized (lock) {
          if (nFiles>0)
            if ((nFiles % interval)==0) {
              // The rate is megabytes (bytes / 1048576) divided by hours (ms / 3600000); for
              // example, 100 MB in 50000 ms gives Processed 100 files in 50.00 s 7200.00 MB/h.
              long time = System.currentTimeMillis()-ourStart;
              System.out.println("Processed "+nFiles+" files in "+form.format((float)time/1000.0f)+
                                 " s "+ form.format((float)totFileLen/(1024.0*1024.0)/((float)time/(float)(1000*60*60)))+
                                 " MB/h");
            }
          nFiles++;
          // The size is the length of the file at the document's location, and java.io.File.length
          // returns 0 for a missing file, so such a document is counted but adds no bytes.
          totFileLen+=(new File(((DocumentDescription)data).getLocation())).length();
        }
        break;

      case DocumentEvent.CO_SHUTDOWN:
        synchronized (lock) {
          nThreads--;
          if (nThreads==0) {
            long time = System.currentTimeMillis()-ourStart;
            System.out.println("Processed "+nFiles+" files in "+form.format((float)time/1000.0f)+
                               " s "+ form.format((float)totFileLen/(1024.0*1024.0)/((float)time/(float)(1000*60*60)))+
                               " MB/h");
            System.out.println("Total time:        "+form.format((float)time/1000.0f)+" s "+
                               "\nTotal file size:   "+form.format((float)totFileLen/(1024*1024))+" MB"+
                               "\nAverage file size: "+form.format((((float)totFileLen/nFiles)/1024))+" KB");
          }

        }
        break;
      }
    }
    
    // A downstream stage is required, and every event, shutdown included, is forwarded after the
    // statistics are updated.
    downstream.processData(type,subType,begin,end,data);
  }
    
    public void processData() {
      DocumentEvent e = input.remove();
      // The event is passed on before the counters change, so a shutdown event reaches the next
      // stage before this stage marks itself finished.
      output.add(e);
      switch (e.type) {
        case DocumentEvent.DE_CONTROL:
          switch (e.subType) {
            case DocumentEvent.CO_INITFILE:
              synchronized (lock) {
                if (nFiles>0)
                  if ((nFiles % interval)==0) {
                    long time = System.currentTimeMillis()-ourStart;
                    System.out.println("Processed "+nFiles+" files in "+form.format((float)time/1000.0f)+
                                       " s "+ form.format((float)totFileLen/(1024.0*1024.0)/((float)time/(float)(1000*60*60)))+
                                       " MB/h");
                  }
                nFiles++;
                totFileLen+=(new File(((DocumentDescription)e.eventData).getLocation())).length();
              }
              break;
              
            case DocumentEvent.CO_SHUTDOWN:
              synchronized (lock) {
                nThreads--;
                if (nThreads==0) {
                  // The rate line is skipped when no files were seen, but the average line is
                  // printed either way.
                  if (nFiles>0) {
                    long time = System.currentTimeMillis()-ourStart;
                    System.out.println("Processed "+nFiles+" files in "+form.format((float)time/1000.0f)+
                                       " s "+ form.format((float)totFileLen/(1024.0*1024.0)/((float)time/(float)(1000*60*60)))+
                                       " MB/h");
                  }
                  System.out.println("Average file size: "+form.format((((float)totFileLen/nFiles)/1024))+" KB");
                }
              }
              // Each instance finishes on its own shutdown, even while other instances still hold
              // the shared count above zero.
              finished = true;
              break;
            }
      }
    }

  /**
   * Because init is never cleared, the static fields are set only by the first instance ever
   * built, and the interval passed by later instances is ignored; nThreads still counts every
   * instance.
   */
  protected void init(int sampleInterval) {
    synchronized (lock) {
      nThreads++;
      if (!init) {
        ourStart = System.currentTimeMillis();
        // The pattern prints at least one integer digit and exactly two decimals, so 0.5 prints as
        // 0.50.
        form = new DecimalFormat("########0.00");
        nFiles = 0; totFileLen = 0;
        interval = sampleInterval;
        init = true;
        finalOutput = false;
      }
    }
  }

  public void run() {
    super.run();
  }
    
  protected static int nThreads = 0;
  protected static boolean init;
  protected static boolean finalOutput;
  protected static int nFiles;
  protected static long totFileLen;
  protected static long ourStart;
  protected long startTime;
  protected long tokensThis;
  protected long phrasesThis;
  protected int lengthThis;
  protected int fileLenThis;
  protected static Object lock = new Object();
  protected static int interval;
  protected static DecimalFormat form;
}
