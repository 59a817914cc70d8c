/*
 * Parses XML and passes character data to the tokenizer only while inside a text:p element. Each
 * paragraph opens with a single space and a tokenizer flush. The end of the document reaches the
 * tokenizer as a DE_MARKUP_END event for MU_DOCUMENT.
 */
package lanvenia.document;

import lanvenia.pipeline.DocumentEvent;
import lanvenia.util.NovaLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** An XML analyzer that only passes on the text found
 * inside text:p elements.
 *
 */

public class SOXMLAnalyzer extends XMLAnalyzer {

    public SOXMLAnalyzer(DocumentDescription desc, Tokenizer tok) throws SAXException {
        super(desc, tok);
    }

    protected boolean inElement;

    public void startElement(String namespaceURI,
                             String localName, // local name
                             String qName, // qualified name
                             Attributes atts) {
        // pos is reset on every start tag. inElement must be set before the space is passed, since
        // characters drops text outside paragraphs.
        pos = 0;
        if (qName.equals("text:p")) {
            inElement = true;
            characters(spaceArray, 0, 1);
            tok.flush();
        }
    }

    public void characters(char[] ch, int start, int length) {
        if (inElement) {
            super.characters(ch, start, length);
        }
    }

    public void endElement(String namespaceURI,
                           String localName, // local name
                           String qName // qualified name
                          ) {
        if (inElement &&
        		qName.equals("text:p")) {
            // Only a closing text:p clears the flag, so text in elements nested inside a paragraph
            // still passes.
            inElement = false;
        }
    }

    public void endDocument() {
        tok.handleEvent(DocumentEvent.DE_MARKUP_END,
                        DocumentEvent.MU_DOCUMENT, 0, 0, null);
    }

    protected static char[] spaceArray = {' '};

    protected static NovaLog log = NovaLog.getNovaLog();
    protected static String logTag = "SOXML";
}
