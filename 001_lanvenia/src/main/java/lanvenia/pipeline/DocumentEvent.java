/*
 * Carries one unit of work between indexing pipeline stages: an int type, an int subtype, a begin
 * and end position, and an optional data object whose expected class depends on the type and
 * subtype. The static constants define the type and subtype codes, and subtype codes are read
 * relative to the type, so one number means different things under different types. The static
 * toString turns any such tuple into a short tag line, so stages that receive unpacked fields can
 * print them without building an event. The instance toString passes the event's own fields to it.
 */
package lanvenia.pipeline;

import lanvenia.document.DocumentDescription;
import lanvenia.lexmorph.Lexicon;
import lanvenia.lexmorph.Phrase;
import lanvenia.lexmorph.WordToken;

//---------------------------------------------------------------------
// DocumentEvent
// Instances of this class are passed between the stages of the
// indexing pipeline.
//---------------------------------------------------------------------

public class DocumentEvent {

    // Event type definitions
    public static final int DE_CONTROL      = 1;  // Control event
    /**
     * Type codes 1 to 8 choose which subtype table applies and which class toString expects in the
     * data object.
     */
    public static final int DE_MARKUP       = 2;  // A chunk of markup 
    public static final int DE_MARKUP_BEGIN = 3;  // A _begin_ markup element (e.g. <title>)
    public static final int DE_MARKUP_END   = 4;  // An _end_ markup element (e.g. </title>)
    public static final int DE_TOKEN        = 5;  // A token part of the document
    public static final int DE_NGRAMTOKEN   = 6;  // An n-gram token
    public static final int DE_PUNCT        = 7;  // A chunk of punctuation
    public static final int DE_PHRASE       = 8;  // A phrase occuring in a document

    // Control event subtype definitions
    public static final int CO_INITFILE   = 1; // A new file is to be indexed
    /**
     * For control subtypes, toString prints INITFILE data as a DocumentDescription location,
     * FILEBEGIN and FILEEND data as a Long, and DOCSIZE and DEFINEFIELD data through its own
     * toString; CO_DELETEDOC has no case there, so such an event prints as the Unknown line.
     */
    public static final int CO_FILEBEGIN  = 2; // A file is starting
    public static final int CO_FILEEND    = 3; // A file is ending
    public static final int CO_SHUTDOWN   = 4; // Pipeline is shutting down
    public static final int CO_DOCSIZE    = 5; // End of document indicator and document size
    public static final int CO_DELETEDOC  = 6; // A full document is to be deleted
    public static final int CO_DUMP       = 7; // Flush all pending operations
    public static final int CO_DEFINEFIELD = 8; // A new field is to be defined
  
    // Markup event subtype definitions
    public static final int MU_PARAGRAPHBREAK      =  0;
    /**
     * toString reads subtypes 0 to 4, plus MU_UNKNOWN, only for DE_MARKUP events, which mark
     * breaks or runs of text rather than opening or closing an element.
     */
    public static final int MU_LINEBREAK           =  1;
    public static final int MU_PSENTENCEBREAK      =  2; // Punctuation sentence boundary
    public static final int MU_CSENTENCEBREAK      =  3; // Content sentence boundary (may not include all words!)
    public static final int MU_LONGCHAR            =  4; // Markup describes a long piece of text

    /**
     * Element subtypes for DE_MARKUP_BEGIN and DE_MARKUP_END events reuse the numbers of the break
     * subtypes above, so subType 2 prints as PSENT for a DE_MARKUP event but as TITLE b for a
     * DE_MARKUP_BEGIN event; read a subtype only together with its type.
     */
    public static final int MU_DOCUMENT            =  1;
    public static final int MU_TITLE               =  2;
    public static final int MU_AUTHOR              =  3;
    public static final int MU_SUBJECT             =  4;
    public static final int MU_CREATEDATE          =  5;
    public static final int MU_ADDRESS             =  6;
    public static final int MU_HEADING1            =  7;
    public static final int MU_HEADING2            =  8;
    public static final int MU_HEADING3            =  9;
    public static final int MU_HEADING4            = 10;
    public static final int MU_HEADING5            = 11;
    public static final int MU_HEADING6            = 12;
    public static final int MU_FOOTNOTE            = 13;
    public static final int MU_LINKTEXT            = 14;
    public static final int MU_LINKTARGET          = 15;
    public static final int MU_TABLE               = 16;
    public static final int MU_TABLEHEAD           = 17;
    public static final int MU_TABLEROW            = 18;
    public static final int MU_TABLECELL           = 19;
    public static final int MU_CAPTION             = 20;
    public static final int MU_DESCLIST            = 21;
    public static final int MU_DESCTERM            = 22;
    public static final int MU_DESCBODY            = 23;
    public static final int MU_ORDEREDLIST         = 24;
    public static final int MU_UNORDEREDLIST       = 25;
    public static final int MU_LISTITEM            = 26;
    public static final int MU_BOLDFONT            = 27;
    public static final int MU_ITALICFONT          = 28;
    public static final int MU_FIXEDWIDTHFONT      = 29;
    public static final int MU_SUPERSCRIPTFONT     = 30;
    public static final int MU_SUBSCRIPTFONT       = 31;
    public static final int MU_CHANGEFONT          = 32;
    public static final int MU_FIELD               = 33;
    public static final int MU_PREFORMATTED        = 34;
    /**
     * 35 has a case in both markup switches of toString: a DE_MARKUP event prints UNKNOWN, and a
     * begin or end event prints MU_UNKNOWN b or MU_UNKNOWN e.
     */
    public static final int MU_UNKNOWN             = 35;
    public static final int MU_NGRAMTOKENS         = 36;
  
    // Token event subtype definitions
    public static final int TK_KNOWN   = 0; // A known token
    /**
     * toString gives TK_SAVEDATA tokens the SD tag and every other token subtype the T tag.
     */
    public static final int TK_PENDING = 1; // Pending new term
    public static final int TK_SAVEDATA= 2; // Printed as "SD"
    
    // Constructors
    public DocumentEvent(int eventType, int eventSubType, int eventBegin, int eventEnd) {
        // Leaves eventData null; toString then prints token events with empty brackets and prints
        // markup events without a trailing data part.
        type     = eventType;
        subType  = eventSubType;
        begin    = eventBegin;
        end      = eventEnd;
    }

    public DocumentEvent(int eventType, int eventSubType, int eventBegin, int eventEnd, Object data) {
        type      = eventType;
        subType   = eventSubType;
        begin     = eventBegin;
        end       = eventEnd;
        eventData = data;
    }
    
    /**
     * Replaces only the payload, so the new object must still be of the class that toString
     * expects for this event's type and subtype.
     */
    public void setEventData(Object data) {
        eventData = data;
    }

    public Object getEventData() {
        return eventData;
    }
    
    public int getType() {
        return type;
    }
    
    public int getSubType() {
        return subType;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Builds the line in a StringBuffer, switching first on type and then on subtype. Any
     * combination that appends nothing falls back to an Unknown line that lists the four numbers.
     */
    public static String toString(int type, int subType, int begin, int end, Object data) {
        StringBuffer buff = new StringBuffer();
        // Holds the begin or end marker text; it is set only on the markup begin and end path.
        String bore = null;
        
        switch (type) {
        // Token events print as tag [text] begin,end. The text comes from a String, a Lexicon.Word
        // or a WordToken, and any other data, including null, leaves the brackets empty; for
        // example, TK_KNOWN with data "cat", 3, 5 gives T [cat] 3,5.
        case DE_TOKEN:

                    if (subType == DocumentEvent.TK_SAVEDATA)
                        buff.append("SD [");
                    else
                        buff.append("T [");
                    if (data instanceof String) {
                        buff.append((String)data);
                    } else if (data instanceof Lexicon.Word) {
                        buff.append(((Lexicon.Word)data).getWordString());
                    }
                    else if (data instanceof WordToken) {
                        buff.append(((WordToken)data).getToken());
                    }
                    buff.append("] ");
                    buff.append(begin);
                    buff.append(',');
                    buff.append(end);
                    break;
                    
        // Data is cast to String, so a payload of any other class throws ClassCastException, while
        // null is appended as the text null.
        case DE_PUNCT:
                    buff.append("P [");
                    buff.append((String)data);
                    buff.append("] ");
                    buff.append(begin);
                    buff.append(',');
                    buff.append(end);
                    break;
                    
        // Data is cast to Phrase and its toString is called, so the payload must be a non-null
        // Phrase.
        case DE_PHRASE:
                    buff.append("Ph [");
                    buff.append(((Phrase)data).toString());
                    buff.append("] ");
                    buff.append(begin);
                    buff.append(',');
                    buff.append(end);
                    break;                    
                    
        // Control events print only the tag for their subtype and never the begin and end
        // positions. A subtype with no case here, such as CO_DELETEDOC, appends nothing and ends
        // up as the Unknown line.
        case DocumentEvent.DE_CONTROL:
            switch (subType) {
                case DocumentEvent.CO_INITFILE:
                    buff.append("F [");
                    // INITFILE data must be a DocumentDescription, and its location is printed
                    // inside the brackets.
                    buff.append(((DocumentDescription)data).getLocation());
                    buff.append("]");
                    break;
                case DocumentEvent.CO_FILEBEGIN:
                    buff.append("BF ");
                    // BF and EF print a Long payload; for example, FILEBEGIN with data 42 gives BF
                    // 42.
                    buff.append((Long)data);
                    break;
                case DocumentEvent.CO_FILEEND:
                    buff.append("EF ");
                    buff.append((Long)data);
                    break;
                case DocumentEvent.CO_SHUTDOWN:
                    buff.append("Shutdown");
                    break;
                case DocumentEvent.CO_DEFINEFIELD:
                    buff.append("DF ");
                    buff.append(data.toString());
                    break;                        
                case DocumentEvent.CO_DUMP:
                    buff.append("DMP");
                    break;
                case DocumentEvent.CO_DOCSIZE:
                    buff.append("DS ");
                    buff.append(data.toString());
                    break;
            }
            break;

        // Every break markup event appends begin,end, followed by a space and the data when data
        // is present. A subtype with no case therefore still produces output; for example, subtype
        // 9 with 4, 7 gives 4,7.
        case DocumentEvent.DE_MARKUP:
            switch (subType) {
                case DocumentEvent.MU_PARAGRAPHBREAK:
                    buff.append("PAR ");
                    break;
                case DocumentEvent.MU_LINEBREAK:
                    buff.append("LINE ");
                    break;
                case DocumentEvent.MU_PSENTENCEBREAK:
                    buff.append("PSENT ");
                    break;
                case DocumentEvent.MU_CSENTENCEBREAK:
                    buff.append("CSENT ");
                    break;
                case DocumentEvent.MU_LONGCHAR:
                    buff.append("LONGCHAR ");
                    break;
                case DocumentEvent.MU_UNKNOWN:
                    buff.append("UNKNOWN ");
                    break;
            }
            buff.append(begin);
            buff.append(',');
            buff.append(end);
            if (data != null) {
                buff.append(" "+data);
            }
            break;
            
        // There is no break here. The begin case sets bore to " b " and falls through into the end
        // case, which sets " e " only if bore is still null. For example, DE_MARKUP_BEGIN,
        // MU_TITLE, 10, 20 gives TITLE b 10,20, and the matching end event gives TITLE e 10,20.
        case DocumentEvent.DE_MARKUP_BEGIN:
            bore = " b ";
        case DocumentEvent.DE_MARKUP_END:
            if (bore == null) bore = " e ";
            
            switch (subType) {
                case DocumentEvent.MU_DOCUMENT:
                    // DOCUMENT and MU_FIELD are the only element labels that also print the data
                    // after the marker, followed by a space before the positions.
                    buff.append("DOCUMENT"+bore+data+" ");
                    break;
                case DocumentEvent.MU_TITLE:
                    buff.append("TITLE"+bore);
                    break;
                case DocumentEvent.MU_AUTHOR:
                    buff.append("AUTHOR"+bore);
                    break;
                case DocumentEvent.MU_SUBJECT:
                    buff.append("SUBJECT"+bore);
                    break;
                case DocumentEvent.MU_CREATEDATE:
                    buff.append("CREATEDATE"+bore);
                    break;
                case DocumentEvent.MU_ADDRESS:
                    buff.append("ADDRESS"+bore);
                    break;
                case DocumentEvent.MU_HEADING1:
                    buff.append("H1"+bore);
                    break;
                case DocumentEvent.MU_HEADING2:
                    buff.append("H2"+bore);
                    break;
                case DocumentEvent.MU_HEADING3:
                    buff.append("H3"+bore);
                    break;
                case DocumentEvent.MU_HEADING4:
                    buff.append("H4"+bore);
                    break;
                case DocumentEvent.MU_HEADING5:
                    buff.append("H5"+bore);
                    break;
                case DocumentEvent.MU_HEADING6:
                    buff.append("H6"+bore);
                    break;
                case DocumentEvent.MU_CHANGEFONT:
                    buff.append("MU_CHANGEFONT"+bore);
                    break;
                case DocumentEvent.MU_FOOTNOTE:
                    buff.append("FOOTNOTE"+bore);
                    break;
                case DocumentEvent.MU_LINKTEXT:
                    buff.append("LINKTEXT"+bore);
                    break;
                case DocumentEvent.MU_LINKTARGET:
                    buff.append("LINKTARGET"+bore);
                    break;
                case DocumentEvent.MU_TABLE:
                    buff.append("TABLE"+bore);
                    break;
                case DocumentEvent.MU_TABLEHEAD:
                    buff.append("TABLEHEAD"+bore);
                    break;
                case DocumentEvent.MU_TABLEROW:
                    buff.append("TABLEROW"+bore);
                    break;
                case DocumentEvent.MU_TABLECELL:
                    buff.append("TABLECELL"+bore);
                    break;
                case DocumentEvent.MU_CAPTION:
                    buff.append("CAPTION"+bore);
                    break;
                case DocumentEvent.MU_DESCLIST:
                    buff.append("MU_DESCLIST"+bore);
                    break;
                case DocumentEvent.MU_DESCTERM:
                    buff.append("MU_DESCTERM"+bore);
                    break;
                case DocumentEvent.MU_DESCBODY:
                    buff.append("MU_DESCBODY"+bore);
                    break;
                case DocumentEvent.MU_ORDEREDLIST:
                    buff.append("MU_ORDEREDLIST"+bore);
                    break;
                case DocumentEvent.MU_UNORDEREDLIST:
                    buff.append("MU_UNORDEREDLIST"+bore);
                    break;
                case DocumentEvent.MU_LISTITEM:
                    buff.append("MU_LISTITEM"+bore);
                    break;
                case DocumentEvent.MU_BOLDFONT:
                    buff.append("MU_BOLDFONT"+bore);
                    break;
                case DocumentEvent.MU_ITALICFONT:
                    buff.append("MU_ITALICFONT"+bore);
                    break;
                case DocumentEvent.MU_FIXEDWIDTHFONT:
                    buff.append("MU_FIXEDWIDTHFONT"+bore);
                    break;
                case DocumentEvent.MU_SUPERSCRIPTFONT:
                    buff.append("MU_SUPERSCRIPTFONT"+bore);
                    break;
                case DocumentEvent.MU_SUBSCRIPTFONT:
                    buff.append("MU_SUBSCRIPTFONT"+bore);
                    break;
                case DocumentEvent.MU_FIELD:
                    buff.append("MU_FIELD"+bore+data+" ");
                    break;
                case DocumentEvent.MU_PREFORMATTED:
                    buff.append("MU_PREFORMATTED"+bore);
                    break;                        
                case DocumentEvent.MU_UNKNOWN:
                    buff.append("MU_UNKNOWN"+bore);
                    break;
                case DocumentEvent.MU_NGRAMTOKENS:
                    buff.append("MU_NGRAMTOKENS"+bore);
                    break;
            }
            // Runs for every begin or end event, so a subtype with no case still prints its
            // positions, with no label before them.
            buff.append(begin);
            buff.append(',');
            buff.append(end);
            break;
        }
        // The buffer is empty only for types with no case, such as DE_NGRAMTOKEN, and for control
        // subtypes with no case; for example, type 6, subtype 0, 1, 2 gives Unknown: 6 0 1 2.
        if (buff.length() == 0) {
            buff.append("Unknown: "+type+" "+subType+" "+begin+" "+end);
        }
        return buff.toString();
    }
    
    /**
     * Gives whole events the same format that stages such as BlackHoleStage use when they print
     * unpacked fields.
     */
    public String toString() {
        return DocumentEvent.toString(type,subType,begin,end,eventData);
    }
    
    protected int          type         = 0;    // Event type
    protected int          subType      = 0;    // Event subtype 
    protected int          begin;               // Event start address
    protected int          end;                 // Event end address
    /**
     * The class this object must have is set by type and subtype, and toString casts to that
     * class.
     */
    protected Object       eventData    = null; // Additional event data
}
