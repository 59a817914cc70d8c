/*
 * Parses one XML document with a SAX reader that uses this object as both content and error
 * handler, and turns the SAX callbacks into events on the tokenizer. Each element becomes a field
 * markup and its text goes to handleText with a running offset. startDocument can emit the
 * document-begin markup plus key, date and encoding fields, and endDocument reports the size. When
 * parsing or reading fails, analyze calls endDocument itself, so a started document is still
 * closed. The fields map caches one FieldInfo per lowercased element name and is shared by every
 * element in the document.
 */
package lanvenia.document;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import lanvenia.indexer.FieldInfo;
import lanvenia.indexer.MemoryPartition;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.util.NovaLog;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/** Analyze a XML Document, spit out field info */
public class XMLAnalyzer extends DefaultHandler {

	public XMLAnalyzer(DocumentDescription desc,Tokenizer tok)
		throws SAXException {
		this.desc = desc;
		this.tok = tok;
		fields = new HashMap();
		// These three fields are preset. An element whose lowercased name is "date" or "enc"
		// reuses the same FieldInfo instead of getting a new one.
		fields.put("dockey",new FieldInfo(MemoryPartition.docKeyFieldName,4,5));
		fields.put("date",new FieldInfo("date",4,3));
		fields.put("enc",new FieldInfo("enc",4,5));
		xr = XMLReaderFactory.createXMLReader();
		xr.setContentHandler(this);
		xr.setErrorHandler(this);
		// This feature name is specific to Apache Xerces. A reader that does not recognise it
		// throws SAXNotRecognizedException, a SAXException, out of the constructor.
		xr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
		// do not resolve external entities of the parsed documents
		xr.setFeature("http://xml.org/sax/features/external-general-entities",false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
	}
	public void analyze() {
		Reader r = desc.getReader();
		// With no reader, nothing at all is sent to the tokenizer, not even the end events.
		if (r == null)
			return;
		try {
			xr.parse(new InputSource(r));
		} catch (SAXParseException se) {
			NovaLog.warn(logTag,0,"Error parsing: "+desc.location+" "+se.getLineNumber()+" "+se.getMessage());
			// The docStarted guard makes this a no-op if the parser failed before startDocument
			// ran.
			endDocument();
		} catch (SAXException se) {
			NovaLog.warn(logTag,0,"Error parsing: "+desc.location+" line: "+se.getMessage());
			endDocument();
		} catch (IOException ioe) {
			NovaLog.warn(logTag,0,"Error reading: "+desc.location,ioe);
			endDocument();
		}
	}
  	public void startDocument() {
		// doBeginEnd is not assigned here, so it keeps the Java default of false unless a caller
		// or subclass sets it.
		if (doBeginEnd) {
			tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN,DocumentEvent.MU_DOCUMENT,0,0,desc.location);

			// document key, date and encoding fields
			tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN,DocumentEvent.MU_FIELD,0,0,fields.get("dockey"));
			tok.handleEvent(DocumentEvent.DE_TOKEN,DocumentEvent.TK_SAVEDATA,0,0,desc.location);
			tok.handleEvent(DocumentEvent.DE_MARKUP_END,DocumentEvent.MU_FIELD,0,0,null);

			tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN,DocumentEvent.MU_FIELD,0,0,fields.get("date"));
			// The date is divided by 1000 to turn milliseconds into seconds and truncated to int;
			// for example, 1,500,000 ms gives "1500".
			tok.handleEvent(DocumentEvent.DE_TOKEN,DocumentEvent.TK_SAVEDATA,0,0,(new Integer((int)(desc.date/1000))).toString());
			tok.handleEvent(DocumentEvent.DE_MARKUP_END,DocumentEvent.MU_FIELD,0,0,null);

			if (desc.enc != null) {
				tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN,DocumentEvent.MU_FIELD,0,0,fields.get("enc"));
				tok.handleEvent(DocumentEvent.DE_TOKEN,DocumentEvent.TK_SAVEDATA,0,0,desc.enc);
				tok.handleEvent(DocumentEvent.DE_MARKUP_END,DocumentEvent.MU_FIELD,0,0,null);
			}
		}
		docStarted = true;
  	}
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		// Offsets restart at each start tag. For <a>xy<b>z</b>w</a>, "xy" is at 0, "z" is at 0
		// after <b> resets it, and "w" continues at 1.
		pos = 0;
		String hk = qName.toLowerCase();
		FieldInfo fi = (FieldInfo)fields.get(hk);
		if (fi == null) {
			fi = new FieldInfo(hk,3,0);
			fields.put(hk,fi);
		}
		tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN,DocumentEvent.MU_FIELD,0,0,fi);
	}
	public void characters(char ch[], int start, int length) {
		// The third argument is an exclusive end index into ch, not a length.
		tok.handleText(ch,start,start+length,pos);
		pos += length;
	}
	public void endElement(String namespaceURI, String localName, String qName) {
		tok.handleEvent(DocumentEvent.DE_MARKUP_END,DocumentEvent.MU_FIELD,0,0,null);
	}
	public void endDocument() {
		if (!docStarted)
			return;
		// pos here is the offset within the last started element, and it is passed as both
		// positions.
		tok.handleEvent(DocumentEvent.DE_CONTROL,DocumentEvent.CO_DOCSIZE,pos,pos,new Long(desc.length));
		if (doBeginEnd) {
			tok.handleEvent(DocumentEvent.DE_MARKUP_END,DocumentEvent.MU_DOCUMENT,0,0,new Long(System.currentTimeMillis()));
		}
	}
	protected  DocumentDescription desc;
	protected Tokenizer tok;
	protected XMLReader xr;
	protected int pos;
	protected Map fields;
	protected boolean doBeginEnd;
	protected boolean docStarted;

	protected static NovaLog log = NovaLog.getNovaLog();
	protected static String logTag = "XMLA";
}
