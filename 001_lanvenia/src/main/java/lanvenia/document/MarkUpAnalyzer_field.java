/*
 * Reads a document made of lines "name;type;attributes[;data]" and turns each line into a field of
 * tokenizer events. It first emits a key field holding the document location and a date field.
 * Then, for each valid line, it builds a FieldInfo from the type letter and the attribute letters
 * and feeds the data to the tokenizer as text.
 */
package lanvenia.document;

import java.io.BufferedReader;
import java.io.IOException;

import lanvenia.indexer.FieldInfo;
import lanvenia.indexer.MemoryPartition;
import lanvenia.pipeline.DocumentEvent;

/** 
 * used to analyze files with one field per line: name;type;attributes[;data]
 * 
 */
public class MarkUpAnalyzer_field extends MarkUpAnalyzer {
  public MarkUpAnalyzer_field(DocumentDescription description, Tokenizer tokenizer) {
    super(description, tokenizer);
  }
  
  /**
   * The sao flag is not read here. doBeginEnd only controls the document begin and end events; the
   * key and date fields are emitted in either case.
   */
  public void analyzeDoc(boolean sao, boolean doBeginEnd) {
	BufferedReader br = new BufferedReader(desc.r);
    FieldInfo fi;
    String line;
   	if (doBeginEnd) tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_DOCUMENT, 0, 0, desc.location);
    // document key and date fields
    fi = new FieldInfo(MemoryPartition.docKeyFieldName, 4, 5);
	    tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, 0, 0, fi);
	    tok.handleEvent(DocumentEvent.DE_TOKEN, DocumentEvent.TK_SAVEDATA, 0, 0, desc.location);
	    tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, 0, 0, null);
    fi = new FieldInfo("date", 4, 3);
	    tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, 0, 0, fi);
	    // The date is divided by 1000 and truncated to an int before being saved as text, so a
	    // date of 1500 is stored as "1".
	    tok.handleEvent(DocumentEvent.DE_TOKEN, DocumentEvent.TK_SAVEDATA, 0, 0, new Integer((int)(desc.date/1000)).toString());
	    tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, 0, 0, null);
    try {
  	  while ((line = br.readLine()) != null) {
		  line = line.trim();
		  if (line.length() == 0) continue;
		  // The limit of 4 keeps any further semicolons inside the data, so "t;c;i;a;b" yields the
		  // data "a;b".
		  String[] cols = line.split(";", 4);
		  // Lines with fewer than three columns, such as "name;c", are skipped without any event.
		  if (cols.length < 3) continue;
		  String name = cols[0];
		  String type = cols[1];
		  String attr = cols[2];
		  String data;
		  data = cols.length > 3 ? cols[3] : "";
		  int fAttr = 0;
		  int fType = 0;
		  // Only the first character of the type is used, and an empty or unknown type gets the
		  // same code as 'c'.
		  switch (type.length() > 0 ? type.charAt(0) : ' ') {
			  case 'd': fType = 3; break;
			  case 'i': fType = 1; break;
			  case 'c': fType = 5; break;
			  case 'f': fType = 2; break;
			  default: fType = 5;
		  }
	      // attribute letters are combined as flags
	      for (int i=0; i<attr.length(); i++) {
			  // Letters other than i, s, t and r are ignored and repeated letters change nothing,
			  // so "tit" gives 1|2 = 3.
			  switch (attr.charAt(i)) {
				  case 'i': fAttr |= 2; break;
				  case 's': fAttr |= 4; break;
				  case 't': fAttr |= 1; break;
				  case 'r': fAttr |= 8; break;
			  }
	      }
		  fi = new FieldInfo(name, fAttr, fType);
		  tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, 0, 0, fi);
		  // Data is passed at position 0 and flushed before the field end, so its tokens stay
		  // inside this field.
		  tok.handleText(data.toCharArray(), 0, data.length(), 0);
		  tok.flush();
		  tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, 0, 0, null);
      }
    } catch (IOException ioe) {}
    if (doBeginEnd) tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_DOCUMENT, pos, pos, null);
  }

  public void analyzeChars(char[] text, int begin, int end) {}
}
