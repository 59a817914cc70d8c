package lanvenia.document;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/** Process a Zip file looking for model specific documents */
public class ZipProcessor extends MarkUpAnalyzer {
	public ZipProcessor(DocumentDescription d,Tokenizer t) throws IOException {
		super(d,t);
		if (isZipContainer(desc.location)) {
			zipFileName = getZipFileName(desc.location);
			zipEntryName = getZipEntryName(desc.location);
			try {
				zf = new ZipFile(zipFileName);
				// The lookup uses the archive's own extension. If nothing is registered for that
				// extension, getZEP returns null and zep stays null.
				zep = getZEP(Util.getExtension(zipFileName).toLowerCase(),desc.enc);
			} catch (IOException ioe) {
				log.error(logTag,1,"Error opening zip file: "+zipFileName);
				throw ioe;
			}
		} else {
			zipFileName = d.location;
			zipEntryName = null;
			try {
				zf = new ZipFile(desc.location);
			} catch (IOException ioe) {
				log.error(logTag,1,"Error opening zip file: "+desc.location);
				throw ioe;
			}
			zep = getZEP(desc.ext,desc.enc);
		}
	}
	public void analyzeDoc(boolean sao,boolean doBeginEnd) {
		if (zipEntryName != null) {
			ZipEntry ze = zf.getEntry(getZipEntryName(desc.location));
			if (ze != null)
				zep.process(tok,ze);
			// This path returns without closing zf; close() releases it.
			return;
		}
		Enumeration entries = zf.entries();
		while (entries.hasMoreElements()) {
			zep.process(tok,(ZipEntry)entries.nextElement());
		}
		try {
			zf.close();
		} catch (IOException ioe) {}
	}
	public void analyzeChars(char text[],int start,int end) {
		/** Not Used */
	}
	public static String buildZipKey(String zipFileName,String entryName) {
		return zipProtocol+zipFileName+'?'+entryName;
	}
	public static boolean isZipContainer(String loc) {
		return loc.startsWith(zipProtocol);
	}
	public static String getZipFileName(String loc) {
		int plen = zipProtocol.length();
		// The split happens at the first '?', so a '?' inside the file name would cut the name
		// short.
		int pos = loc.indexOf('?');
		if (pos >= 0)
			return loc.substring(plen,pos);
		else
			return loc.substring(plen);
	}
	public static String getZipEntryName(String loc) {
		int pos = loc.indexOf('?');
		if (pos >= 0)
			return loc.substring(pos+1);
		else
			return "";
	}
	public void close() {
		if (zf != null) {
			try {
				zf.close();
			} catch (IOException ioe) {}
		}
	}
	/** Register a ZipEntryProcessor for a given extension */
	public static void registerZEP(String ext,String classname) {
		synchronized (zepMap) {
			try {
				// If the class cannot be found, the error is logged and any earlier mapping for
				// ext stays in place.
				Class cls = Class.forName(classname);
				zepMap.put(ext,cls);
			} catch (ClassNotFoundException cnfe) {
				log.error(logTag,1,"ZipEntryProcessor not found: "+classname);
			}
		}
	}
	/** Get the ZipEntryProcessor for an ext, with the given encoding */
	protected ZipEntryProcessor getZEP(String ext,String enc) {
		synchronized (zepMap) {
			Class cls = (Class)zepMap.get(ext);
			if (cls == null)
				return null;
			try {
				// This needs an accessible no-argument constructor. If instantiation fails, the
				// method returns null without logging.
				ZipEntryProcessor z = (ZipEntryProcessor)cls.newInstance();
				z.enc = enc;
				z.zf = zf;
				return z;
			} catch (InstantiationException ie) {
			} catch (IllegalAccessException iae) {
			}
			return null;
		}
	}
	protected ZipEntryProcessor zep;
	protected ZipFile zf;
	protected String zipFileName;
	protected String zipEntryName;

	protected static String zipProtocol = "zip://";

	protected static NovaLog log = NovaLog.getNovaLog();
	protected static String logTag = "ZP";

	protected static Map zepMap = new HashMap();
	static {
		/** Register the known ZipEntryProcessors */
		registerZEP("zip","lanvenia.document.ZipEntryProcessor");
		registerZEP("sxi","lanvenia.document.SOEntryProcessor"); // Open Office Impress
		registerZEP("sxw","lanvenia.document.SOEntryProcessor"); // Open Office Writer
		registerZEP("sxc","lanvenia.document.SOEntryProcessor"); // Open Office Calc
		registerZEP("sxg","lanvenia.document.SOEntryProcessor"); // Open Office Master Document
		registerZEP("sxm","lanvenia.document.SOEntryProcessor"); // Open Office Formula
	}

}
