package lanvenia.document;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/** Process one Zip Entry, from a ZipFile 
 *
 * To register a ZipEntryProcessor, call
 * ZipProcessor.registerZEP(extension,classname). Then on any
 * zip-encountered file with the given extension, we will
 * construct an object of the specified class, and call its
 * process() method.
 */
public class ZipEntryProcessor  {
	public ZipEntryProcessor () {
	}
	/** Analyze the zip entry.
	 * This method should be overriden, or the process(desc,tok) should be overriden
	 */
	public void process(Tokenizer tok,ZipEntry ze) {
		// Directory entries have no content and are skipped.
		if (ze.isDirectory())
			return;
		// getDD returns null when the entry's stream cannot be opened, and the overload below
		// ignores null.
		process(getDD(zf,ze),tok);	
	}
	/** Process the ZipEntry, specified by the DocumentDescription. 
	 * Dispatch based on the kinds of extentions we can analyze
	 */
	public void process(DocumentDescription desc,Tokenizer tok) {
		if (desc == null)
			return;
		// The extension is lowercased, so HTML and html match alike.
		String ext = Util.getExtension(desc.location).toLowerCase();
		/** Only the inline document kinds are analyzed */
		if (ext.equals("html") || ext.equals("htm") || ext.equals("trec") || ext.equals("xml") 
				|| ext.equals("txt") || ext.equals("text") || ext.equals("java")) {
			MarkUpAnalyzer mua = desc.getMarkUpAnalyzer(tok);
			mua.analyzeDoc(true,true);
		}
	}
	/** Get a documentDescription for the ZipEntry */
	protected DocumentDescription getDD(ZipFile zf,ZipEntry ze) {
		DocumentDescription desc = new DocumentDescription(DocumentDescription.RT_FILE,ZipProcessor.buildZipKey(zf.getName(),ze.getName()),null,enc);
		// ZipEntry gives -1 when the size is unknown.
		desc.length = ze.getSize();
		desc.date = ze.getTime();
		try {
			desc.s = zf.getInputStream(ze);
		} catch (IOException ioe) {
			log.warn(logTag,3,"Error getting input stream for zip entry: "+ze.getName()+" from zip file "+zf.getName());
			return null;
		}
		return desc;
	}
	protected ZipFile zf;
	protected String enc;

	protected static NovaLog log = NovaLog.getNovaLog();
	protected static String logTag = "ZEP";
}
