/*
 * Handles one zip entry. Only an entry named exactly content.xml is parsed, by an SOXMLAnalyzer
 * that feeds its text to the given tokenizer; directories return at once and other entries are
 * only logged.
 */
package lanvenia.document;

import java.io.Reader;
import java.util.zip.ZipEntry;

import lanvenia.util.NovaLog;

import org.xml.sax.SAXException;

/** Sends the content.xml entry of a zip archive into the
 * SOXMLAnalyzer.  All other entries are skipped.
 *
 */

public class SOEntryProcessor extends ZipEntryProcessor {
    public void process(Tokenizer tok, ZipEntry ze) {
        if (ze.isDirectory()) {
            return;
        }
        if (ze.getName().equals("content.xml")) {
            log.debug (logTag, 10, "Processing entry: " + ze.getName());
            DocumentDescription desc = getDD(zf, ze);
            Reader r = desc.getReader();
            if (r == null) {
                return;
            }
            // A SAXException from building or running the analyzer is logged and the entry is
            // skipped.
            try {
                XMLAnalyzer xmla = new SOXMLAnalyzer(desc, tok);
                xmla.doBeginEnd = true;
                xmla.analyze();
            } catch (SAXException se) {
                log.error (logTag, 1, "Error getting analyzer for " + zf.getName() + " " + ze.getName());
            }
        } else {
            log.debug (logTag, 10, "Skipping entry: " + ze.getName());
        }
    }
}
