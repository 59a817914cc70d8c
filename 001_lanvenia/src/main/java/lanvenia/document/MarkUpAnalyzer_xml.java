/*
 * Delegates XML documents to an XMLAnalyzer built once in the constructor. If building it throws a
 * SAXException, the failure is logged and xa is left null.
 */
package lanvenia.document;

import lanvenia.util.NovaLog;

import org.xml.sax.SAXException;

/**
 * used to analyze XML files
 * 
 */
public class MarkUpAnalyzer_xml extends MarkUpAnalyzer {
  public MarkUpAnalyzer_xml(DocumentDescription description, Tokenizer tokenizer) {
    super(description, tokenizer);
    try {
      xa = new XMLAnalyzer(desc, tok);
    } catch (SAXException se) {
      log.warn(logTag, 0, "Error creating analyzer for: "+ desc.location, se);
      xa = null;
    }
  }
  
  public void analyzeDoc(boolean sao, boolean doBeginEnd) {
    // With no analyzer, analyzeDoc emits no events at all. Otherwise the doBeginEnd flag is set on
    // the analyzer before each analyze call.
    if (xa == null) return;
    xa.doBeginEnd = doBeginEnd;
    xa.analyze();
  }

  public void analyzeChars(char[] text, int begin, int end) {}
   
  protected static NovaLog log = NovaLog.getNovaLog();
  protected static String logTag = "MUX";
  protected XMLAnalyzer xa;
} // end of class MarkUpAnalyzer_xml
