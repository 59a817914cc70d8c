/*
 * Turns an HTML document into tokenizer events. analyzeDoc reads the whole reader into a char
 * array, can bracket it with document begin and end events and saved key and date fields, then has
 * parse walk the text once. parse sends runs of plain text to the tokenizer with offsets relative
 * to the start of the range, hands each tag to handleTag, skips comments and the bodies of script
 * and style, and replaces each decodable character entity with one char. handleTag keeps the
 * inField flag across calls, so at most one title or heading field is open at a time.
 */
package lanvenia.document;

import java.io.IOException;

import lanvenia.indexer.FieldInfo;
import lanvenia.indexer.MemoryPartition;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.util.NovaLog;

/**
 * used to analyze HTML documents: the text between the tags goes to the
 * tokenizer with its offsets in the document; the title and the headings
 * h1..h6 become fields of those names (the title is saved too); block tags
 * break words; the names of anchors (&lt;a name="x"&gt;) are indexed as
 * words at the place of the anchor; scripts, styles and comments are
 * skipped; character entities are decoded.
 */
public class MarkUpAnalyzer_html extends MarkUpAnalyzer {

  public MarkUpAnalyzer_html(DocumentDescription description, Tokenizer tokenizer) {
    super(description, tokenizer);
  }

  /** An analyzer for HTML text given by analyzeChars (no document, no fields). */
  public MarkUpAnalyzer_html(UniversalTokenizer tokenizer) {
    super(null, tokenizer);
  }

  public void analyzeDoc(boolean sao, boolean doBeginEnd) {
    FieldInfo fi;
    if (doBeginEnd) {
      tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_DOCUMENT, 0, 0, desc.location);
      // document key and date fields
      fi = new FieldInfo(MemoryPartition.docKeyFieldName, 4, 5);
      tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, 0, 0, fi);
      tok.handleEvent(DocumentEvent.DE_TOKEN, DocumentEvent.TK_SAVEDATA, 0, 0, desc.location);
      tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, 0, 0, null);
      fi = new FieldInfo("date", 4, 3);
      tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, 0, 0, fi);
      // desc.date is divided by 1000, cast to int and saved as text; for example 1500000000123 is
      // saved as "1500000000".
      tok.handleEvent(DocumentEvent.DE_TOKEN, DocumentEvent.TK_SAVEDATA, 0, 0, new Integer((int)(desc.date/1000)).toString());
      tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, 0, 0, null);
    }
    StringBuffer doc = new StringBuffer();
    // Reads in chunks of 8192 chars until read returns 0 or -1; a read error is logged and treated
    // as the end of input, so a partly read document is still parsed.
    char[] buffer = new char[8192];
    while (true) {
      int n;
      try {
        n = desc.r.read(buffer, 0, buffer.length);
      } catch (IOException ioe) {
        NovaLog.warn("MUH", 0, "Error reading: " + desc.location, ioe);
        n = -1;
      }
      if (n <= 0) break;
      doc.append(buffer, 0, n);
    }
    char[] text = new char[doc.length()];
    doc.getChars(0, text.length, text, 0);
    // fields is true here, so title and heading tags open and close fields.
    parse(text, 0, text.length, true);
    // pos is the text length, so the size and document end events fall after the last char; the
    // size sent is desc.getLength(), not the char count.
    pos = text.length;
    tok.flush();
    tok.handleEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_DOCSIZE, pos, pos, new Long(desc.getLength()));
    if (doBeginEnd) tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_DOCUMENT, pos, pos, null);
  }

  /**
   * fields is false, so title and heading tags only break words and no field events are sent.
   */
  public void analyzeChars(char[] text, int begin, int end) {
    parse(text, begin, end, false);
  }

  /**
   * Sends the text of text[b..e) to the tokenizer, offsets counted from b.
   * @param fields true to send field events for the title and headings
   */
  protected void parse(char[] text, int b, int e, boolean fields) {
    // segStart marks the start of plain text not yet sent; skipTo holds the name of the script or
    // style tag whose end tag stops skipping.
    int segStart = b;
    int i = b;
    String skipTo = null;
    while (i < e) {
      char c = text[i];
      if (c == '<') {
        // Text before the tag is sent first, so the tokenizer gets offsets in increasing order.
        send(text, segStart, i, b);
        int close = indexOf(text, '>', i + 1, e);
        // A tag with no '>' in the range runs to its end: close becomes e-1, so i becomes e after
        // the tag.
        if (close < 0) close = e - 1;
        // Comments are checked before the tag name is read; a comment with no "-->" swallows the
        // rest of the range.
        if (startsWith(text, i, e, "<!--")) {
          int end = indexOf(text, "-->", i + 4, e);
          i = (end < 0) ? e : end + 3;
          segStart = i;
          continue;
        }
        String tag = tagName(text, i + 1, close);
        boolean endTag = i + 1 < e && text[i + 1] == '/';
        // While skipping, every tag except the matching end tag is ignored; in
        // <script>a<b</script> the "<b" is dropped and </script> resumes normal parsing.
        if (skipTo != null) {
          if (endTag && tag.equals(skipTo)) skipTo = null;
        } else if (!endTag && (tag.equals("script") || tag.equals("style"))) {
          skipTo = tag;
        } else {
          handleTag(text, i, close + 1, tag, endTag, b, fields);
        }
        i = close + 1;
        segStart = i;
      } else if (skipTo != null) {
        i++;
        segStart = i;
      } else if (c == '&') {
        // The ';' is searched only within the 9 chars after '&'. For &amp; the ';' is at i+4, the
        // name is "amp" and the result is '&'. With no ';' or an unknown name, d is 0 and the '&'
        // stays in the current plain text run.
        int semi = indexOf(text, ';', i + 1, Math.min(e, i + 10));
        char d = (semi < 0) ? 0 : decode(new String(text, i + 1, semi - i - 1));
        if (d == 0) {
          i++;
          continue;
        }
        send(text, segStart, i, b);
        // The decoded char is sent alone, at the offset of its '&'.
        tok.handleText(new char[] { d }, 0, 1, i - b);
        i = semi + 1;
        segStart = i;
      } else
        i++;
    }
    // The trailing text is sent only when the range did not end inside script or style.
    if (skipTo == null)
      send(text, segStart, e, b);
  }

  /**
   * Empty runs are dropped; the offset is counted from base, the start of the range being parsed.
   */
  protected void send(char[] text, int s, int e, int base) {
    if (e > s)
      tok.handleText(text, s, e, s - base);
  }

  protected void handleTag(char[] text, int s, int e, String tag, boolean endTag, int base,
                           boolean fields) {
    int off = s - base;
    // title and h1 through h6 count as headings.
    boolean heading = tag.equals("title") || (tag.length() == 2 && tag.charAt(0) == 'h'
                                              && tag.charAt(1) >= '1' && tag.charAt(1) <= '6');
    // The commas around the name make the lookup match whole names only, so "link" does not match
    // "li".
    if (heading || blockTags.indexOf("," + tag + ",") >= 0) {
      // block tags end the word before them
      tok.handleText(space, 0, 1, off);
    }
    if (fields && heading) {
      // An end tag closes a field only when one is open, and a start tag is ignored while one is
      // open, so heading fields never nest. The end tag of any heading closes the open field, so
      // in <h1>x</h2> the h1 field ends at </h2>.
      if (endTag) {
        if (inField) {
          tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, off, off, null);
          inField = false;
        }
      } else if (!inField) {
        tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, off, off, new FieldInfo(tag, tag.equals("title") ? 7 : 3,
                                                        tag.equals("title") ? 5 : 0));
        inField = true;
      }
    }
    // The anchor name is looked up in the raw tag to give it its own offset, falling back to the
    // tag start. The spaces sent on both sides keep it a separate word.
    if (!endTag && tag.equals("a")) {
      String name = attribute(new String(text, s, e - s), "name");
      if (name != null && name.length() > 0) {
        int p = indexOf(text, name, s, e);
        tok.handleText(space, 0, 1, off);
        tok.handleText(name.toCharArray(), 0, name.length(), (p < 0 ? s : p) - base);
        tok.handleText(space, 0, 1, off);
      }
    }
  }

  /**
   * Skips a leading '/' and reads letters, digits and '!', lower-cased; "</H1 class=x" gives "h1"
   * and "<!DOCTYPE" gives "!doctype".
   */
  protected static String tagName(char[] text, int s, int e) {
    if (s < e && text[s] == '/') s++;
    int i = s;
    while (i < e && (Character.isLetterOrDigit(text[i]) || text[i] == '!'))
      i++;
    return new String(text, s, i - s).toLowerCase();
  }

  /** The value of an attribute of a tag, null if it is not there. */
  protected static String attribute(String tag, String name) {
    // The search runs on a lower-case copy, but the value is cut from the original tag, so its
    // case is kept. The name must follow white space, so "name" inside "classname" is passed over.
    String low = tag.toLowerCase();
    int p = 0;
    while ((p = low.indexOf(name, p)) >= 0) {
      int q = p + name.length();
      if (p > 0 && Character.isWhitespace(low.charAt(p - 1))) {
        while (q < low.length() && Character.isWhitespace(low.charAt(q))) q++;
        if (q < low.length() && low.charAt(q) == '=') {
          q++;
          while (q < low.length() && Character.isWhitespace(low.charAt(q))) q++;
          // A quoted value runs to the matching quote, or to the end of the tag when that quote is
          // missing. An unquoted value runs to white space or '>'; for example <a name="top">
          // gives top.
          char quote = (q < low.length()) ? low.charAt(q) : ' ';
          int end;
          if (quote == '"' || quote == '\'') {
            end = tag.indexOf(quote, q + 1);
            q++;
          } else {
            end = q;
            while (end < tag.length() && !Character.isWhitespace(tag.charAt(end))
                   && tag.charAt(end) != '>') end++;
          }
          if (end < 0) end = tag.length();
          return tag.substring(q, end);
        }
      }
      p = q;
    }
    return null;
  }

  /**
   * Numeric forms are decimal or hex: "#65" and "#x41" both give 'A'. Names outside the six
   * listed, and numbers that fail to parse, give 0, which parse treats as no entity. nbsp decodes
   * to a plain space.
   */
  protected static char decode(String entity) {
    if (entity.startsWith("#")) {
      try {
        if (entity.startsWith("#x") || entity.startsWith("#X"))
          return (char) Integer.parseInt(entity.substring(2), 16);
        return (char) Integer.parseInt(entity.substring(1));
      } catch (NumberFormatException nfe) {
        return 0;
      }
    }
    if (entity.equals("amp")) return '&';
    if (entity.equals("lt")) return '<';
    if (entity.equals("gt")) return '>';
    if (entity.equals("quot")) return '"';
    if (entity.equals("apos")) return '\'';
    if (entity.equals("nbsp")) return ' ';
    return 0;
  }

  /**
   * Linear search of [s, e); -1 when the char is absent.
   */
  protected static int indexOf(char[] text, char c, int s, int e) {
    for (int i = s; i < e; i++)
      if (text[i] == c) return i;
    return -1;
  }

  protected static int indexOf(char[] text, String str, int s, int e) {
    for (int i = s; i + str.length() <= e; i++)
      if (startsWith(text, i, e, str)) return i;
    return -1;
  }

  /**
   * Returns false when str would run past e, so callers need no bounds check of their own.
   */
  protected static boolean startsWith(char[] text, int s, int e, String str) {
    if (s + str.length() > e) return false;
    for (int i = 0; i < str.length(); i++)
      if (text[s + i] != str.charAt(i)) return false;
    return true;
  }

  protected static final char[] space = { ' ' };
  protected static final String blockTags =
    ",p,br,div,li,ul,ol,dl,dt,dd,td,th,tr,table,hr,pre,blockquote,body,head,html,form,"
    + "h1,h2,h3,h4,h5,h6,title,center,address,option,select,";
  /**
   * Carried between parse calls on the same analyzer; true from a heading start event until its
   * end event.
   */
  protected boolean inField;
} // end of class MarkUpAnalyzer_html
