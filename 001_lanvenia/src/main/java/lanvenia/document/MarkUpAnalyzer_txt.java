/*
 * Splits a plain text document into paragraphs and hands the text to the tokenizer in slices. With
 * doBeginEnd it wraps the output in document events and adds key and date fields. It then reads
 * the input in chunks of up to 8192 characters, emitting a paragraph break wherever a blank line
 * separates non-blank text, and ends by reporting the document size.
 */
package lanvenia.document;

import java.io.IOException;

import lanvenia.indexer.FieldInfo;
import lanvenia.indexer.MemoryPartition;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.util.NovaLog;

/**
 * used to analyze text files
 * 
 */
public class MarkUpAnalyzer_txt extends MarkUpAnalyzer {
  public MarkUpAnalyzer_txt(DocumentDescription description, Tokenizer tokenizer) {
    super(description, tokenizer);
  }
  
  public void analyzeDoc(boolean sao, boolean doBeginEnd) {
    FieldInfo fi;
    // Keeps blank lines before the first text from producing a paragraph break.
    boolean atLeastOneNonBlank = false;
    if (doBeginEnd) {
	    tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_DOCUMENT, 0, 0, desc.location);
	    // document key and date fields
	    fi = new FieldInfo(MemoryPartition.docKeyFieldName, 4, 5);
		    tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, 0, 0, fi);
		    tok.handleEvent(DocumentEvent.DE_TOKEN, DocumentEvent.TK_SAVEDATA, 0, 0, desc.location);
		    tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, 0, 0, null);
	    fi = new FieldInfo("date", 4, 3);
		    tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, 0, 0, fi);
		    tok.handleEvent(DocumentEvent.DE_TOKEN, DocumentEvent.TK_SAVEDATA, 0, 0, new Integer((int)(desc.date/1000)).toString());
		    tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, 0, 0, null);
    }
    while (true) {
      try {
      	fileBuffEnd = desc.r.read(buffer, 0, buffer.length);
      } catch (IOException ioe) {
	NovaLog.warn("MUT", 0, "Error reading: " + desc.location, ioe);
	fileBuffEnd = -1;
      }
      // A read of zero characters or a read error ends the loop the same way as end of input.
      if (fileBuffEnd <= 0) break;
      // Slice bounds are indexes into the current chunk and restart at zero after each read.
      // nNewLines and pos carry over, so a blank line split across two reads still counts.
      tokBegin = 0;
      tokEnd = 0;
      for (int i=0; i < fileBuffEnd; i++) {
        char c = buffer[i];
        if (!isWhitespace(c)) {
          // a blank line between non-blank text starts a new paragraph
          if (nNewLines > 1 && atLeastOneNonBlank) {
            // Here tokEnd equals i, so the slice handed over ends just before c and the break sits
            // at c's position. "a\n\nb" breaks before 'b', but "a\nb" does not.
            tokenizeBuffer();
            tok.handleEvent(DocumentEvent.DE_MARKUP, DocumentEvent.MU_PARAGRAPHBREAK, pos, pos, null);
          }
          nNewLines = 0;
          atLeastOneNonBlank = true;
        } else if (c == '\n')
          nNewLines++;
        pos++;
        tokEnd++;
      }
      // Hands over whatever part of the chunk follows the last break.
      tokenizeBuffer();
    }
	tok.flush();
    // The size reported comes from the document description, not from the count of characters
    // read.
    tok.handleEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_DOCSIZE, pos, pos, new Long(desc.getLength()));
    if (doBeginEnd) tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_DOCUMENT, pos, pos, null);
  }
  
  public void analyzeChars(char[] text, int begin, int end) {
    tok.handleText(text, begin, end, 0);
  }

  /**
   * Sends buffer[tokBegin, tokEnd) with bufferPos as the document position of its first character.
   * It then moves both to the current point, so the next slice starts where this one ended.
   */
  protected void tokenizeBuffer() {
      tok.handleText(buffer, tokBegin, tokEnd, bufferPos);
      bufferPos = pos;
      tokBegin = tokEnd;
  }
  
  /**
   * Counts newlines seen since the last non-whitespace character; two or more mean a blank line.
   */
  protected int nNewLines = 0;
  protected char[] buffer = new char[8192];
  protected int bufferPos = 0;
  protected int tokBegin, tokEnd, fileBuffEnd;
  protected FieldInfo locInfo, dateInfo;
} // end of class MarkUpAnalyzer_txt
