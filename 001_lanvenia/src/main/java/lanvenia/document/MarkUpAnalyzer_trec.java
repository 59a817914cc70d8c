/*
 * Splits one TREC collection file into several documents. The whole reader is read into one
 * string, and each <DOC> ... </DOC> span is then sent in turn as a separate document. The key
 * comes from the DOCNO element and is saved both as the key field and as docno. The text between
 * tags is tokenized with offsets in the whole file, each tag becomes a word break, and the DOCNO
 * content is skipped. A size event after each document gives the length of its span.
 */
package lanvenia.document;

import java.io.IOException;

import lanvenia.indexer.FieldInfo;
import lanvenia.indexer.MemoryPartition;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.util.NovaLog;

/**
 * used to analyze TREC collection files: each &lt;DOC&gt; ... &lt;/DOC&gt; is a
 * document whose key, also saved in the field docno, is its &lt;DOCNO&gt;;
 * the other tags are dropped and the text between them tokenized.
 */
public class MarkUpAnalyzer_trec extends MarkUpAnalyzer {
  public MarkUpAnalyzer_trec(DocumentDescription description, Tokenizer tokenizer) {
    super(description, tokenizer);
  }

  public void analyzeDoc(boolean sao, boolean doBeginEnd) {
    StringBuffer doc = new StringBuffer();
    char[] buffer = new char[8192];
    while (true) {
      int n;
      try {
        n = desc.r.read(buffer, 0, buffer.length);
      } catch (IOException ioe) {
        NovaLog.warn("MUTR", 0, "Error reading: " + desc.location, ioe);
        n = -1;
      }
      if (n <= 0) break;
      doc.append(buffer, 0, n);
    }
    String s = doc.toString();
    char[] text = s.toCharArray();
    int p = 0;
    while (true) {
      int ds = s.indexOf("<DOC>", p);
      if (ds < 0) break;
      int de = s.indexOf("</DOC>", ds);
      // A document with no </DOC> runs to the end of the file.
      if (de < 0) de = s.length();
      String key = desc.location;
      int ns = s.indexOf("<DOCNO>", ds);
      // DOCNO is used only when it starts inside this document; otherwise the key stays the file
      // location. ns + 7 skips the "<DOCNO>" tag itself.
      if (ns >= 0 && ns < de) {
        int ne = s.indexOf("</DOCNO>", ns);
        if (ne > 0 && ne < de)
          key = s.substring(ns + 7, ne).trim();
      }
      if (doBeginEnd) {
        tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_DOCUMENT, ds, ds, key);
        FieldInfo fi = new FieldInfo(MemoryPartition.docKeyFieldName, 4, 5);
        tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, ds, ds, fi);
        tok.handleEvent(DocumentEvent.DE_TOKEN, DocumentEvent.TK_SAVEDATA, ds, ds, key);
        tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, ds, ds, null);
        tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, ds, ds, new FieldInfo("docno", 4, 5));
        tok.handleEvent(DocumentEvent.DE_TOKEN, DocumentEvent.TK_SAVEDATA, ds, ds, key);
        tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, ds, ds, null);
      }
      // the text between the tags, but not the document number
      int i = ds + 5;
      int seg = i;
      while (i < de) {
        if (text[i] == '<') {
          // The offset passed is seg itself, so offsets count from the start of the file.
          if (i > seg) tok.handleText(text, seg, i, seg);
          int close = s.indexOf('>', i);
          // A tag that is not closed inside the document ends at de-1.
          if (close < 0 || close > de) close = de - 1;
          if (s.startsWith("<DOCNO>", i)) {
            int ne = s.indexOf("</DOCNO>", i);
            // ne + 7 is the '>' of "</DOCNO>", so the number and both of its tags are skipped
            // together.
            close = (ne > 0 && ne < de) ? ne + 7 : close;
          }
          tok.handleText(space, 0, 1, i);
          i = close + 1;
          seg = i;
        } else
          i++;
      }
      if (de > seg) tok.handleText(text, seg, de, seg);
      // de + 6 is just past "</DOC>", capped at the string length; with ds 0 and de 100, pos is
      // 106, the size sent is 106, and the search for the next <DOC> starts at 106.
      pos = Math.min(s.length(), de + 6);
      tok.flush();
      tok.handleEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_DOCSIZE, pos, pos, new Long(pos - ds));
      if (doBeginEnd) tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_DOCUMENT, pos, pos, null);
      p = pos;
    }
  }

  /**
   * The text goes to the tokenizer as it is, tags included, with base offset 0.
   */
  public void analyzeChars(char[] text, int begin, int end) {
    tok.handleText(text, begin, end, 0);
  }

  protected static final char[] space = { ' ' };
} // end of class MarkUpAnalyzer_trec
