package com.sun.kt.search;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lanvenia.document.DocumentAnalyzer;
import lanvenia.document.DocumentDescription;
import lanvenia.document.MarkUpAnalyzer;
import lanvenia.document.MarkUpAnalyzer_html;
import lanvenia.document.UniversalTokenizer;
import lanvenia.document.ZipProcessor;
import lanvenia.indexer.FieldInfo;
import lanvenia.indexer.IndexStage;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.Stage;
import lanvenia.pipeline.TokenCollectorStage;

/**
 * A Pipeline serially executes the stages needed to index a single document at
 * a time. A Pipeline may operate in parallel with other Pipelines: when a
 * queue size greater than zero is given, each Pipeline instance indexes its
 * queued documents on its own thread. Pipelines are encapsulated within a
 * SearchEngine, and are not normally accessed by users of this API. Ordering
 * of index and flush calls is preserved.
 *
 * @see com.sun.kt.search.SearchEngine
 * @see com.sun.kt.search.ResultSet
 * @see com.sun.kt.search.Result
 */
public class Pipeline implements Runnable {
    /**
     * The search engine which contains this pipeline.
     */
    protected SearchEngine engine;

    /**
     * The UniversalTokenizer which receives events.
     */
    protected lanvenia.document.UniversalTokenizer tok;

    /**
     * The HTML MarkUp analyzer.
     */
    protected MarkUpAnalyzer_html htmlMUA;

    /**
     * The document analyzer.
     */
    protected DocumentAnalyzer da;
    
    /**
     * The last stage of the pipeline.
     */
    protected Stage indexer;

    /**
     * Buffer for multiple documents. docs is null if queueing has been disabled.
     */
    protected Map[] docs;
    
    /**
     * Keys for the documents.
     */
    protected String[] keys;
    
    /**
     * Index at which to put the next document.
     */
    protected int put;
    
    /**
     * Index from which to get the next document.
     */
    protected int get;
    
    /**
     * Number of documents waiting to be indexed.
     */
    protected int queued;

    /**
     * Thread to handle queued documents.
     */
    protected Thread pt;
    
    /**
     * Buffer to put chars from Strings.
     */
    protected char[] text;
    
    /**
     * Flag indicating that this pipeline is shutting down.
     */
    protected boolean finished;

    /**
     * A flag used to synchronously flush.
     */
    protected boolean doFlush;

    /**
     * A map field used as a flush message.
     */
    protected static Map flushMap = new HashMap();

    /**
     * The classlogger instance.
     */
	protected static Log log = Log.getLog(); 
	
	/**
	 * The log tag to identify the source of a log record.
	 */
	protected static String logTag = "PI";

    /**
     * Pipeline type for indexing.
     */
    protected static final int INDEXING = 1;

    /**
     * Pipeline type for passage selection.
     */
    protected static final int HIGHLIGHTING = 2;

    /**
     * Create a pipeline of a given type.
     */
    protected Pipeline(SearchEngine engine, int queueSize, int type, int ID) {
		// For INDEXING, each pipeline's IndexStage gets an equal share of inMemSize; for example,
		// 64000000 split over 4 pipelines gives 16000000 each. Any other type leaves indexer null.
		this.engine = engine;
		switch(type) {
		case INDEXING:
			indexer = new IndexStage(null, engine.iC.dictionaryType,
									 engine.manager,
									 engine.iC.inMemSize /
									 engine.iC.numPipelines);
			break;
		case HIGHLIGHTING:
			indexer = new TokenCollectorStage();
			break;
		}
		// The tokenizer and document analyzer both feed the stage chosen above, so they must be
		// built after it.
		tok = new UniversalTokenizer(indexer, type == HIGHLIGHTING, true, type == HIGHLIGHTING);
		da = new DocumentAnalyzer(null, indexer);
		text = new char[1024];
		// A queue size of zero or less leaves docs, keys and pt null, so index, flush and shutDown
		// take their synchronous paths on the caller's thread.
		if(queueSize > 0) {
			docs = new Map[queueSize];
			keys = new String[queueSize];
			pt = new Thread(this);
			pt.setName("pt-" + ID);
			pt.start();
		}
    }

    /**
     * Index a document from a Map. If queueing is used, the document is put
     * on the queue (waiting while the queue is full) and indexed later by the
     * internal thread; otherwise it is indexed at once.
     *
     * @param key the document's unique key (can be null for no key)
     * @param document A Map representing the document's fields and contents.
     *
     * @exception com.sun.kt.search.SearchEngineException Thrown if there is an
     * error indexing the document synchronously.
     */
    public synchronized void index(String key, Map document) throws SearchEngineException {
		// Without a queue the document is indexed while this pipeline's monitor is held, so
		// callers on one pipeline run one at a time.
		if(docs == null) {			// synchronous
			indexDoc(key, document);
			return;
		}
		// Blocks the producer while every slot holds an unprocessed document. Interrupts are
		// swallowed and the wait resumes.
		while(queued == docs.length)
			try {
				wait();
			} catch(InterruptedException ie) {
			}
		docs[put] = document;
		keys[put] = key;
		// put and get wrap around the arrays as a ring buffer; with length 3, put runs 0, 1, 2, 0.
		put = (put + 1) % docs.length;
		// Only the change from empty wakes the worker, since the worker waits only while queued is
		// 0.
		if(queued++ == 0)
			notifyAll();
    }

    /**
     * Determine if queueing is enabled and the queue still has room.
     */
    protected synchronized boolean full() {
		// True only when queueing is on and at least one slot is free; a synchronous pipeline
		// always gives false.
		return docs != null && queued != docs.length;
    }
    
    /**
     * Queue servicing method, executed by an internal thread.
     */
    public void run() {
		while(!finished) {
			Map m;
			String k;
			synchronized(this) {
				// Sleeps until a document arrives, syncFlush sets doFlush, or shutDown sets finished
				// and notifies.
				while(queued == 0 && !finished && !doFlush)
					try {
						wait();
					} catch(InterruptedException ie) {
					}
				if(finished)
					break;
				if(queued == 0) {
					doFlush = false;
					notifyAll();
					continue;
				}
				m = docs[get];
				k = keys[get];
				// Clearing the slots drops the queue's references to the document and key.
				docs[get] = null;
				keys[get] = null;
				get = (get + 1) % docs.length;
				// Producers are woken only on the change from full, since index waits only while
				// queued equals the array length.
				if(queued-- == docs.length)
					notifyAll();
			}
			// Indexing runs outside the monitor so producers can keep enqueueing meanwhile.
			try {
				indexDoc(k, m);
			} catch(SearchEngineException se) {
				log.error(logTag, 1, "Error during asynchronous indexing", se);
			}
			if(finished)
				break;
			synchronized(this) {
				// All queued documents are indexed before doFlush is cleared, so a waiting
				// syncFlush returns only after them.
				if(doFlush) {
					while(queued > 0) {
						try {
							indexDoc(keys[get], docs[get]);
						} catch(SearchEngineException se) {
							log.error(logTag, 1, "Error during asynchronous indexing", se);
						}
						get = (get + 1) % docs.length;
						queued--;
					}
					doFlush = false;
					notifyAll();
				}
			}
		}
		// Documents still queued when finished is set are indexed before the closing event below.
		while(queued > 0) {			// index whatever is still queued
			try {
				indexDoc(keys[get], docs[get]);
			} catch(SearchEngineException se) {
				log.error(logTag, 1, "Error during asynchronous indexing", se);
			}
			get = (get + 1) % docs.length;
			queued--;
		}
		tok.handleEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_SHUTDOWN, 0, 0, null);
    }

    /**
     * Flush all index state to disk.
     */
    public synchronized void flush() {
		if(docs == null) {
			tok.handleEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_DUMP, 0, 0, null);
			return;
		}
		try {
			// The flush travels through the queue as flushMap, so it happens after every document
			// queued before it.
			index(null, flushMap);
		} catch(SearchEngineException se) {
			log.error(logTag, 1, "Error during asynchronous flush", se);
		}
    }

    /**
     * Synchronously flush this pipeline. All previously queued documents are
     * indexed prior to the flush.
     */
    public synchronized void syncFlush() {
		if(docs != null) {
			// wait releases this monitor so the worker can take it and serve the flush. The
			// tokenizer flush below runs only once doFlush is cleared.
			doFlush = true;
			notifyAll();
			while(doFlush) {
				try {
					wait();
				} catch(InterruptedException ie) {
				}
			}
		}
		tok.handleEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_DUMP, 0, 0, null);
    }
    
    /**
     * Shut down this Pipeline, indexing any queued documents. Since Pipelines
     * are only accessed within a SearchEngine, class Pipeline does not attempt
     * to synchronize on the Pipeline pool.
     */
    protected void shutDown() {
		// A second call returns at once.
		if(finished)
			return;
		if(docs == null) {
			tok.handleEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_SHUTDOWN, 0, 0, null);
			finished = true;
			return;
		}
		// finished is set before notifying, so the worker sees it whether it is waiting or between
		// documents, and leaves its loop.
		finished = true;
		try {
			synchronized(this) {
				notifyAll();
			}
			// Returns only after the worker has indexed the remaining queue.
			pt.join();
		} catch(InterruptedException ie) {
		}
    }

    /**
     * Index a single document from a Map of fields.
     */
    public void indexDoc(String key, Map document)
		throws com.sun.kt.search.SearchEngineException {
		boolean inDoc = false;
		long docSize = 0;
		// flushMap is matched by reference, so any other map, even an empty one, is indexed as a
		// document.
		if(document == flushMap) {
			tok.handleEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_DUMP, 0, 0, null);
			return;
		}
		try {
			// The start event carries the key. inDoc records that a matching end must be sent,
			// even on failure.
			tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_DOCUMENT, 0, 0, key);
			inDoc = true;
			Iterator i = document.entrySet().iterator();
			while(i.hasNext()) {
				Map.Entry e = (Map.Entry)i.next();
				String fn = (String)e.getKey();
				// Field names are lower-cased before the fieldInfo lookup; a null name stays null.
				if(fn != null)
					fn = fn.toLowerCase();
				Object val = e.getValue();
				// Null values are skipped and add nothing to docSize.
				if(val == null)
					continue;
				FieldInfo fi = (FieldInfo)engine.iC.fieldInfo.get(fn);
				if(val instanceof String) {
					docSize += handleField(fi, (String)val, IndexableString.PLAIN);
				} else if(val instanceof String[]) {
					String[] s = (String[])val;
					int end = s.length;
					// Only field types 4 and 5 take several values; any other type keeps the first
					// element.
					if(fi != null && fi.getType() != FieldInfo.FIXEDCHAR &&
					   fi.getType() != FieldInfo.VARCHAR) {
						log.warn(logTag, 3, "Multi-valued non-string field: " +
								 fn + " " + val + ", using first value only.");
						end = 1;
					}
					for(int j = 0; j < end; j++)
						if(s[j] != null)
							docSize += handleField(fi, s[j], IndexableString.PLAIN);
				} else if(val instanceof IndexableString) {
					docSize += handleField(fi, ((IndexableString)val).value,
										   ((IndexableString)val).markupType);
				} else if(val instanceof IndexableString[]) {
					IndexableString[] s = (IndexableString[])val;
					int end = s.length;
					if(fi != null && fi.getType() != FieldInfo.FIXEDCHAR &&
					   fi.getType() != FieldInfo.VARCHAR) {
						log.warn(logTag, 3, "Multi-valued non-string field: " +
								 fn + " " + val + ", using first value only.");
						end = 1;
					}
					for(int j = 0; j < end; j++)
						if(s[j] != null)
							docSize += handleField(fi, s[j].value, s[j].markupType);
				} else if(val instanceof IndexableFile) {
					IndexableFile file = (IndexableFile)val;
					String ep = file.getExactPathname();
					String location;
					// A file inside a zip container keeps its exact pathname; otherwise the
					// absolute path is used.
					if(ZipProcessor.isZipContainer(ep))
						location = ep;
					else
						location = file.getAbsolutePath();
					DocumentDescription desc = new DocumentDescription(location);
					try {
						desc.setEncoding(file.getEncoding());
						MarkUpAnalyzer mua =desc.getMarkUpAnalyzer(tok);	
						mua.analyzeDoc(true,false);
					} finally {
						desc.close();
					}
					// docSize counts characters for string values and desc.getLength() for files.
					docSize += desc.getLength();
				} else {
					docSize += handleField(fi, val.toString(), IndexableString.PLAIN);
				}
			}
			tok.flush();
			tok.handleEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_DOCSIZE, 0, 0, new Long(docSize));
			tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_DOCUMENT, 0, 0, null);
			inDoc = false;
		} catch(Exception e) {
			// On failure the document is still closed with the size reached so far, then the error
			// is wrapped.
			if(inDoc) {
				tok.handleEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_DOCSIZE, 0, 0, new Long(docSize));
				tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_DOCUMENT, 0, 0, null);
			}
			throw new SearchEngineException("Error indexing document", e);
		}
    }

    /**
     * Process a single field.
     */
    protected long handleField(FieldInfo fi, String val, int type) {
		// Returns the character count of val. Markup type 1 is plain text and 2 is HTML; any other
		// type passes no text but still flushes.
		if(fi != null)
			tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, 0, 0, fi);
		int len = val.length();
		// The shared text buffer only grows and is reused across fields.
		if(text.length <= len)
			text = new char[len];
		val.getChars(0, len, text, 0);
		switch(type) {
		case IndexableString.PLAIN:
			tok.handleText(text, 0, len, 0);
			break;
		case IndexableString.HTML:
			// The HTML analyzer is created on first use and then reused.
			if(htmlMUA == null)
				htmlMUA = new MarkUpAnalyzer_html(tok);
			htmlMUA.analyzeChars(text, 0, len);
			break;
		}
		tok.flush();
		if(fi != null)
			tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, 0, 0, null);
		return val.length();
    }
}// End of Pipeline Class
