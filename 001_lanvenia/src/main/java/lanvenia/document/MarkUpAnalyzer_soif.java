package lanvenia.document;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lanvenia.indexer.FieldInfo;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

// The @DOCUMENT begins the document.

// After optional white space and an opening brace, the document key follows, up to the end of the line.

// The document then continues with one entry at a time.  Zero or more white space can be used before each entry.  Each entry begins with the field name, followed by an opening brace, a decimal number, a closing brace, white space, a colon, white space, and then the value of the entry.  The field name is case sensitive and the decimal number signifies the size of the entry's value.

// The document ends when a closing brace is reached in place of an entry.
/**
 * an analyzer for the soif file format
 * 
 */

public class MarkUpAnalyzer_soif extends MarkUpAnalyzer {
  public MarkUpAnalyzer_soif(DocumentDescription description, Tokenizer tokenizer, Map map) {
    super(description, tokenizer);
    if (map == null) fiMap = defaultFIMap;
    else fiMap = map;
  }
  
  protected char readCh() {
	  if (eof) return 0xFFFF;
	  if (bufferPos >= bufferEnd) {
      	try { bufferEnd = desc.r.read(buffer, 0, buffer.length); }
      	catch (IOException ioe) { NovaLog.warn("MUS", 0, "Error reading: " + desc.location, ioe); bufferEnd = -1; }
      	if (bufferEnd < 0) {
		  eof = true;
		  return 0xFFFF;
		}
      	bufferPos = 0;
      }
	  pos++;
	  return buffer[bufferPos++];
  }
	
  public void addCharToText(char c) {
	if (textPos+1 >= text.length) {
		char[] temp = new char[text.length+1024];
	    System.arraycopy(text, 0, temp, 0, text.length);
	    text = temp;
	}
	text[textPos++] = c;
  }

  public void analyzeDoc(boolean sao, boolean doBeginEnd) {
    char c;
    main_loop:
    while (true) {
      while ((c = readCh()) != '@') {
		  if (c == 0xFFFF) {
			  return;
		  }
	  }
      textPos = 0;
      for (int i=0; i<8; i++) text[textPos++] = readCh();
      if (!Util.startsWith(text, 0, textPos, docArray, 0, docArray.length, true)) continue main_loop;
      //TOK_BEGIN section
      long docSize;
      docSize = 0;
      c = readCh();
      while (Character.isWhitespace(c) || c == '{') c = readCh();
      textPos = 0;
      addCharToText(c);
      while ((c = readCh()) != '\n' && c != 0xFFFF) addCharToText(c);
	  String dockey = new String(text, 0, textPos);
      tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_DOCUMENT, 0, 0, dockey);
			tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, 0, 0, defaultFIMap.get("dockey"));
			tok.handleEvent(DocumentEvent.DE_TOKEN, DocumentEvent.TK_SAVEDATA, 0, 0, dockey);
			tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, 0, 0, null);
      while (true) {
	  	c = readCh();
	  	while (Character.isWhitespace(c)) c = readCh();
	  	if (c == '}' || eof) break;
	  	textPos = 0;
	  	addCharToText(c);
	  	while ((c = readCh()) != '{' && c != 0xFFFF) addCharToText(c);
	  	String fieldName = new String(text, 0, textPos);
	  	textPos = 0;
	  	while ((c = readCh()) != '}' && c != 0xFFFF) addCharToText(c);
	  	int fieldLen = 0;
	  	try {fieldLen = Integer.parseInt(new String(text, 0, textPos));}
	  	catch (NumberFormatException nfe) {}
	  	docSize += fieldLen;
	  	c = readCh();
	  	while (Character.isWhitespace(c) || c == ':') c = readCh();
	  	if (fieldLen < 0) fieldLen = 0;
	  	int beginPos = pos;
	  	textPos = 0;
	  	if (fieldLen > 0) addCharToText(c);
	  	while (textPos < fieldLen) {
	  	  c = readCh();
	  	  if (eof) break;
	  	  addCharToText(c);
	  	}
	  	fieldLen = textPos;
	  	FieldInfo fi = (FieldInfo)fiMap.get(fieldName);
	  	if (fi != null) tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, 0, 0, fi);
	  	tok.handleText(text, 0, fieldLen, beginPos);
	  	tok.flush();
		if (fi != null) tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, 0, 0, null);
      }
      // pass the document size and end the file
      tok.handleEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_DOCSIZE, 0, 0, new Long(docSize));
      tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_DOCUMENT, 0, 0, null);
      if (sao) return;
    }
  }
  
  public void analyzeChars(char[] text, int begin, int end) {
  }
  
  protected boolean eof = false;
  protected static char[] docArray = {'D','O','C','U','M','E','N','T'};
  protected boolean indexText;
  protected char[] buffer = new char[8192];
  protected char[] text = new char[4096];
  protected int bufferPos = 0;
  protected int textPos = 0;
  protected int textFilePos = 0;
  protected int bufferEnd = -1;
  protected Map fiMap; // map fieldName to unique FieldInfo
  
  protected static HashMap defaultFIMap = new HashMap();
  static {
    defaultFIMap.put("dockey", new FieldInfo("dockey", 4, 5));
    defaultFIMap.put("author", new FieldInfo("author", 7, 5));
    defaultFIMap.put("keywords", new FieldInfo("keywords", 7, 5));
    defaultFIMap.put("title", new FieldInfo("title", 7, 5));
    defaultFIMap.put("last-modified", new FieldInfo("last-modified", 4, 3));
    defaultFIMap.put("description", new FieldInfo("description", 7, 5));
    defaultFIMap.put("classification", new FieldInfo("classification", 7, 5));
    defaultFIMap.put("rd-expires", new FieldInfo("rd-expires"));
    defaultFIMap.put("expires", new FieldInfo("expires"));
    defaultFIMap.put("rd-last-modified", new FieldInfo("rd-last-modified"));
    defaultFIMap.put("partial-text", new FieldInfo("partial-text", 3, 5));
    defaultFIMap.put("md5", new FieldInfo("md5", 4, 5));
  }
} // end of class MarkUpAnalyzer_soif
