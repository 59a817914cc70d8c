package jalrador;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

import lanvenia.document.DocumentDescription;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.Pipe;

/**
 * A class for benchmarking morphological analysis of documents.
 * MorphTest associates a thread with a MorphPipe object.
 * Pass the path to a file which has paths to the corpus docs
 * one doc per line.  Will fetch the paths and send each one
 * to the MorphPipe for morphological analysis.
 * <br>
 *
 * For each line in the file with the list of docs, MorphTest sends
 * the path in a Document event to morphPipe. Several MorphTest
 * objects can be run in separate threads, each with its own MorphPipe.
 */

public class MorphTest implements Runnable{

	/** the input pipe of morphPipe, fed by run() */
	Pipe pipe ;

	/** the pipeline run by pipeThread.  Each MorphTest object
	has one. */
	MorphPipe morphPipe;
	
	/** the thread running morphPipe */
	Thread pipeThread;
	
	/** reads the doc paths, one per line */
	BufferedReader locReader;

	BufferedReader reader ;
	
	long time;
	
	int totalBytes, nDocs;
	
	static DecimalFormat formatter ;

	// MAXDOCS is the number of docs to process between rate reports
	// and shrinking of the lexicon.
	static final int MAXDOCS = 100;



	/** Open the list of doc paths and set up a MorphPipe with its thread. */
	public MorphTest(File locs) {
		try {
			locReader = new BufferedReader( new java.io.FileReader(locs));
		}
		catch (FileNotFoundException fnfe) {
			locReader = null;
			System.out.println(fnfe) ;
		}
	
		time = System.currentTimeMillis();
		morphPipe = new MorphPipe () ;
		pipe = morphPipe.getPipe() ;
		pipeThread = new Thread(morphPipe);
		// Setup time includes loading the lexicon in MorphPipe's constructor.
		System.out.println("Dumping lex every " + MAXDOCS + " documents:   Setup for MorphPipe took " + (System.currentTimeMillis() - time) + " ms") ;
		
		totalBytes = 0 ;
		nDocs = 0 ;
		// Static and reset by every constructor; all instances use the same pattern.
		formatter = new DecimalFormat ("########0.00");
	}; 

	public void run(){
		String docPath;
		File doc;
		int shrunkAmount ;
		DecimalFormat rateFormat = new DecimalFormat ("########0.00");
		
		if (locReader == null) {
			return;
		}
		
		time = System.currentTimeMillis();
		// The analyzer thread starts before any document is queued, so it consumes documents as
		// they arrive.
		pipeThread.start();
		
		try {
			docPath = locReader.readLine();
			while (docPath != null) {
				pipe.add(new DocumentEvent (DocumentEvent.DE_CONTROL, DocumentEvent.CO_INITFILE, 0, 0, 
							    new DocumentDescription(DocumentDescription.RT_FILE, docPath)) ) ;
				doc = new File(docPath) ;
				// Bytes are counted when a path is queued, not when the analyzer finishes it. The
				// rate therefore measures queuing.
				totalBytes += doc.length() ;
				nDocs++ ;
				if (nDocs % MAXDOCS == 0) { // report rate and shrink lex
				    // Converts bytes to MB and ms to hours. For example, 50 MB after 1,800,000 ms
				    // (0.5 h) prints 100.00 MB/h.
				    System.out.println(nDocs + " docs " + rateFormat.format (totalBytes / (float) (1024 * 1024) / ((System.currentTimeMillis() - time) / (float)(1000 * 60 * 60)))  + " MB/h") ;
				    if (nDocs % MAXDOCS == 0) {
					// Every MAXDOCS documents, the shared lexicon of this pipe is shrunk.
					shrunkAmount =  morphPipe.lex.shrinkLex() ;
					System.out.println("shrunk " + shrunkAmount + " words");
				    }
				}
				docPath = locReader.readLine();
			}

			// The flush precedes the final event with type 4 and no description. That event is
			// always the last one added.
			pipe.flush () ;
			pipe.add(new DocumentEvent (DocumentEvent.DE_CONTROL, DocumentEvent.CO_SHUTDOWN, 0, 0, null)) ;
		}
		catch (IOException ioe) {
			System.out.println(ioe) ;
		}
		finally {
			try {
				locReader.close();
			}
			catch (IOException ioe) {
				System.out.println(ioe) ;
			}
		}

	};
	
	/**
	 * A main method. Creates MorphTest objects, starts a thread for each
	 * list of documents, waits for the threads to die, prints out the
	 * rates for each thread.
	 *
	 * @param args  the number of pipes, followed by one doc path list file per pipe
	 */

	public static void main(String[] args) {
		Thread[] threads;
		MorphTest[] pipes;
		long[] times;
		float[] avgs;
		try {
			int n = Integer.parseInt(args[0]);
			pipes = new MorphTest[n];
			threads = new Thread[n];
			avgs = new float[n];
			times = new long[n];
			
			for (int i=0; i<n; i++) {
				// Each MorphTest builds its own MorphPipe and Lexicon on the main thread. So
				// thread i is already running while pipe i+1 loads.
				pipes[i] = new MorphTest(new File(args[i+1]));
				
				threads[i] = new Thread (pipes[i], "pipe" + i) ;
				times[i] = System.currentTimeMillis();
				threads[i].start();
			}
			for (int i=0; i<n; i++) {
				try {
					// run() returns once the last event is queued; this join does not wait for
					// pipeThread.
					threads[i].join();
				}
				catch (InterruptedException ie) {
					System.out.println(ie) ;
				}
				// Elapsed time is taken when this join returns. Threads are joined in order, so
				// for a later thread this may be after it actually finished.
				avgs[i]= pipes[i].totalBytes /(float) (1024 * 1024) /
	                                        ((System.currentTimeMillis() - times[i]) /
	                                        (float)(1000 * 60 * 60)) ;
	                        System.out.println ("Pipe " + (i +1) + ": " + pipes[i].nDocs + " docs " +
	                                        formatter.format(avgs[i]) + " MB/h") ;
 			}
		}
		catch (NumberFormatException nfe) {
			System.out.println(nfe) ;
		}
			
	};
	
	
}
