/*
 * Turns plain-text reports into field markup: indented lines of the form "Name: value" whose name
 * is in a static table open a field at that entry's nesting depth, and all other text is passed on
 * unchanged. analyzeDoc emits the document begin and loc and date fields, reads the reader in
 * 8192-char blocks into buffer, and gathers each line in lineBuffer, carrying partial lines across
 * blocks. It advances pos by every char it consumes. closeOpenLevels ends fields as the depth
 * changes, and runs of blank lines become paragraph breaks.
 */
package lanvenia.document;

import java.io.IOException;
import java.util.HashMap;

import lanvenia.indexer.FieldInfo;
import lanvenia.indexer.FieldNestInfo;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.util.NovaLog;

public class MarkUpAnalyzer_bug extends MarkUpAnalyzer {
    public MarkUpAnalyzer_bug (DocumentDescription d, Tokenizer t) {
        super(d, t);
    }
    
    /**
     * desc.r must already be open, since blocks are read from it directly; both flags are ignored
     * here.
     */
    public void analyzeDoc(boolean shift_and_optional_words,boolean doBeginEnd) {
        int lineBufPos;
        int lineBufEnd;
        int lineFluff;
        int moreWhite;
        int i;
        int leftoverPos;
        boolean colonInLine = false;
        int colonIndex = -1;
        final String dateString;
        int ic;
        char ch;
        FieldNestInfo foundTag;
        int newd;
        int maybeTagChars;
        int currentDepth = -1;
        pos = 0;
        // desc.date is in milliseconds, so dividing by 1000 gives seconds; for example, 86400000
        // becomes "86400".
        dateString = new Integer((int)(desc.date/1000)).toString();

        if (fileTrace) System.out.println("debug markup_bug Start analyze doc "+desc);
        tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_DOCUMENT, 0, 0, new Long(System.currentTimeMillis()));
        // Each synthetic field is opened, given one token and closed at position 0, before any
        // body text.
        tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, 0, 0, new FieldInfo("loc", 4, 5));
        tok.handleEvent(DocumentEvent.DE_TOKEN, 0, 0, 0, desc.location);
        tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, 0, 0, null);
        tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, 0, 0, new FieldInfo("date", 4, 3));
        tok.handleEvent(DocumentEvent.DE_TOKEN, 0, 0, 0, dateString);
        tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, 0, 0, null);
        // lineBufPos counts the chars of the current line already in lineBuffer, leftoverPos marks
        // where unconsumed text starts in buffer, and colonInLine/colonIndex record the line's
        // first colon.
        leftoverPos=0;
        lineBufPos=0;
        lineBufEnd=0;
        colonInLine = false;
        lineFluff = 0;
        moreWhite = 0;
        while (true) {
            //Carry the unprocessed rest of the previous block over into lineBuffer
            if (leftoverPos >=0 && fileBufEnd > leftoverPos ) {
                // Reached when the previous block ran out without another newline: its tail is
                // appended to lineBuffer so that the line can be finished from the next block, and
                // the buffer is grown first so the copy stays in bounds.
                int nchars = fileBufEnd-leftoverPos;
                maybeGrowLineBuffer(nchars+lineBufPos);
                System.arraycopy(buffer,leftoverPos,lineBuffer,lineBufPos,nchars);
                lineBufPos+=nchars;
                // Only the first colon of a line counts, so the scan is skipped once one has been
                // recorded.
                if (! colonInLine) {
                    for(i = leftoverPos; i < fileBufEnd; i++) {
                        if (buffer[i] == ':') {
                            colonInLine = true;
                            colonIndex=i-leftoverPos;
                            break;
                        }
                    }
                }
            }

            try {		
                fileBufEnd = desc.r.read(buffer,0,buffer.length); //we don't call desc.getReader() here although we could, since the reader has already been created
            }
            catch (IOException ioe) {
                // A read error is treated like end of input, so the text gathered so far is still
                // passed on and the markup is closed.
                NovaLog.warn("MUB", 0, "Error reading: " + desc.location, ioe);
                fileBufEnd=-1;
            }

            if (fileBufEnd == -1) {}
            fileBufStart=0;
            ///Process the already read buffer, one line at a time
            while (true) {

                // Inner loop, one complete line per pass; lineBufEnd starts after any text carried
                // over.
                lineBufEnd=lineBufPos;
                leftoverPos=fileBufStart;
                //The next for loop scans buffer (file input) up to and including
                //the next newline
                nNewLines=0;
                // copyToLine counts chars up to and including the newline; colonIndex is stored as
                // a lineBuffer index, which is why lineBufPos is added.
                int copyToLine=0;
                if (fileBufStart < fileBufEnd) {
                    for (ic=fileBufStart; ic < fileBufEnd; ic++) {
                        copyToLine++;
                        ch=buffer[ic];
                        if (ch == ':') {
                            if (!colonInLine) {
                                colonIndex=ic-fileBufStart+lineBufPos;
                                colonInLine=true;
                            }
                        }
                        else {
                            if (ch == '\n') {
                                nNewLines=1;
                                break;
                            }
                        }
                    }  
                }

                if (nNewLines > 0) {
                    maybeGrowLineBuffer(copyToLine+lineBufPos);
                    System.arraycopy(buffer,fileBufStart,lineBuffer,lineBufPos,copyToLine);
                    lineBufEnd+=copyToLine;
                    fileBufStart+=copyToLine;
                    leftoverPos=fileBufStart;
                    // Looks ahead over blank lines: each further newline raises nNewLines, and
                    // lineFluff counts those newlines plus the whitespace before each of them.
                    // Example: after "a\n", the input "  \n\nb" gives nNewLines 3 and lineFluff 4.
                    // Whitespace before the next text is not counted.
                    lineFluff = 0;
                    moreWhite = 0;
                    for (ic=fileBufStart; ic < fileBufEnd; ic++) {
                        ch=buffer[ic];
                        if (ch == '\n') {
                            nNewLines++;
                            lineFluff++;
                            lineFluff += moreWhite;
                            moreWhite = 0;
                        }
                        else if (isWhitespace(ch)) {
                            moreWhite++;
                        }
                        else break;
                    }
                }

                // Any partial line still in lineBuffer, including text carried over from earlier
                // blocks, is passed on before the flush, the closing of every open field and the
                // document end.
                if (fileBufEnd == -1) { //End of input
                    if (lineBufPos > 0) {
                        tok.handleText(lineBuffer, 0, lineBufPos, pos);
                        pos+=lineBufPos;
                    }
                    tok.flush();
                    closeOpenLevels(currentDepth);
                    tok.handleEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_DOCSIZE, pos, pos, new Long(desc.getLength()));
                    tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_DOCUMENT, pos, pos, new Long(System.currentTimeMillis()));
                    if (fileTrace) System.out.println("debug ************* end markup: pos ="+pos+"\n\n");
                    return;
                }
                // No newline is left in this block, so the tail is carried over and the next block
                // is read.
                if (nNewLines == 0) {
                    break;
                }
                //Skip leading whitespace, then look for a known tag before the colon
                tokBegin=0;
                if (isWhitespace(lineBuffer[0]) && colonInLine && colonIndex > minimumTagLength) {
                    // Skipped indent chars still advance pos so that positions keep matching the
                    // input.
                    for (i=0; i < lineBufEnd  && isWhitespace(lineBuffer[i]) ; i++) {
                        tokBegin++;
                        pos++;
                    }                         	
                    maybeTagChars = colonIndex-tokBegin;
                    if (maybeTagChars >= minimumTagLength &&
                        maybeTagChars <= maximumTagLength) {
                        // The reused segment is pointed at the name inside lineBuffer, so no
                        // String is built for each lookup.
                        testCharArraySeg.charArray=lineBuffer;
                        testCharArraySeg.ichar=tokBegin;
                        testCharArraySeg.length=maybeTagChars;
                        if ((foundTag=(FieldNestInfo)tagHash.get(testCharArraySeg)) != null) {
                            // This closes currentDepth-newd+1 fields: a heading at the same depth
                            // closes one, one level shallower closes two, and one level deeper
                            // closes none, so it nests; from the start depth of -1 nothing is
                            // closed.
                            newd=foundTag.depth;
                            closeOpenLevels(currentDepth-newd);
                            currentDepth = newd;
                            tok.handleEvent(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, pos, pos, foundTag);
                            tokBegin+=maybeTagChars+1;
                            pos+=maybeTagChars+1;
                        }
                    }
                }
                // The rest of the line goes to the tokenizer, then the line state is reset for the
                // next line.
                if ((lineBufEnd - (tokBegin)) > 0) {
                    tok.handleText(lineBuffer, tokBegin, lineBufEnd, pos);
                    pos+=lineBufEnd-tokBegin;
                    lineBufPos=0;
                    colonInLine = false;
                    colonIndex=-1;
                }
                // The blank lines counted in lineFluff are consumed from buffer and pos here, so
                // they are not seen as empty lines; leftoverPos follows so they are not copied
                // again.
                if (nNewLines > 1) {
                    tok.handleEvent(DocumentEvent.DE_MARKUP, DocumentEvent.MU_PARAGRAPHBREAK, pos, pos, null);
                    
                    pos+=lineFluff;
                    fileBufStart+=lineFluff;
                    leftoverPos=fileBufStart;
                }
            }
        }
    }
    
    public void analyzeChars(char[] text, int start, int length) {
    }
    
    /**
     * Keeps room for charCount chars plus one spare by growing to twice charCount. Example: with
     * length 512, a charCount of 511 grows the buffer to 1022.
     */
    protected void maybeGrowLineBuffer(int charCount) {
        if (charCount+1 >= lineBuffer.length) {
            char[] temp=new char[charCount*2];
            System.arraycopy(lineBuffer,0,temp,0,lineBuffer.length);
            lineBuffer=temp;
        }
    }
    
    /**
     * Emits 1+depthChange field ends and returns whether any were emitted. At end of input it is
     * passed currentDepth, so depth 2 closes three fields and -1 closes none.
     */
    protected boolean closeOpenLevels(int depthChange) {
        int i;
        int closesNeeded=1+depthChange;
        if (closesNeeded > 0) {
            for (i=0; i < closesNeeded; i++) {
                tok.handleEvent(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, pos, pos, null);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Maps a heading text to the field name and depth it opens; the key is a CharArraySeg so it
     * can be looked up with segments of lineBuffer.
     */
    public static void tagInit(String testStr, String fieldStr, int fieldDepth) {
        tagHash.put(new CharArraySeg(testStr),new FieldNestInfo(fieldStr, fieldDepth));
    }
    
    /**
     * nNewLines is 0 while the current line is still incomplete.
     */
    protected int nNewLines=0;
    protected char[] lineBuffer=new char[512];
    protected char[] buffer=new char[8192];    
    protected int bufferPos = 0;
    protected int tokBegin;
    protected int tagBegin;
    /**
     * buffer holds unread chars from fileBufStart up to fileBufEnd, which is -1 at end of input.
     */
    protected int fileBufEnd;
    protected int fileBufStart;
    //bug testing
    protected FieldInfo locInfo;
    protected FieldInfo dateInfo;
    
    private CharArraySeg testCharArraySeg=new CharArraySeg(null,0,0);
    
    protected static HashMap tagHash=null;
    //These settings assume spaces and not tabs
    protected static int minimumTagLength=5;
    protected static int maximumTagLength=32;
    private final static boolean massiveTrace=false;
    private static boolean fileTrace=false;
    static {
        // Depth 0 entries are top-level, 1 nests under the latest depth 0 field and 2 under the
        // latest depth 1 field; several spellings map to one field name.
        tagHash=new HashMap();
        
        tagInit("Bug Id","bug_id",0);
        tagInit("Bug End","bug_end",0);
        tagInit("Bug/Rfe/Eou","bug/rfe/eou",0);

        tagInit("Called in by","called_in_by",0);
        tagInit("Customer","customer",1);
        tagInit("Company","company",2);
        tagInit("Employee","employee",2);
        tagInit("User Role","user_role",2);
        tagInit("User Type","user_type",2);
        
        tagInit("Release","release",2);
        tagInit("Hardware Version","hardware_version",2);
        tagInit("O/S version (unbundled products)","o/s_version",2);
        tagInit("SO Number","so_number",2);
        tagInit("Sun Contact","sun_contact",2);
        tagInit("Contact Name","contact_name",2);
        tagInit("Contact Mailaddr","contact_mailaddr",2);
        tagInit("Category","category",0);
        tagInit("Comments","comments",0);
        tagInit("Description","description",0);
        tagInit("Development Status","development_status",0);
        tagInit("Duplicate of","duplicate_of",0);
        tagInit("Escalation(s)","escalation",0);
        tagInit("Exempt from dev rel","exempt_from_dev_rel",0);
        tagInit("Fix affects documentation","fix_affects_documentation",0);
        tagInit("Fix affects L10N","fix_affects_l10n",0);
        tagInit("History","history",0);

        tagInit("Submitter","submitter",1);

        tagInit("Dispatch operator","dispatch_operator",1);
        tagInit("Dispatch Operator","dispatch_operator",1);
        tagInit("Acceptor","acceptor",1);
        tagInit("Evaluator","evaluator",1);

        tagInit("Commit operator","commit_operator",1);
        tagInit("Commit Operator","commit_operator",1);
        tagInit("Fix operator","fix_operator",1);
        tagInit("Fix Operator","fix_operator",1);
        tagInit("Integrating operator","integrating_operator",1);
        tagInit("Integrating Operator","integrating_operator",1);
        tagInit("Verify operator","verify_operator",1);
        tagInit("Verify Operator","verify_operator",1);
        tagInit("Closeout operator","closeout_operator",1);
        tagInit("Closeout Operator","closeout_operator",1);

        tagInit("Hooks","hooks",0);
        tagInit("Hook 1","hook_1",1);
        tagInit("Hook 1(hook 1)","hook_1",1);
        tagInit("Hook 1(attached host type)","hook_1",1);
        tagInit("Hook 2","hook_2",1);
        tagInit("Hook 2(hook 2)","hook_2",1);
        tagInit("Hook 2(host o/s and revision)","hook_2",1);
        tagInit("Hook 3","hook_3",1);
        tagInit("Hook 3(hook 3)","hook_3",1);
        tagInit("Hook 4","hook_4",1);
        tagInit("Hook 4(hook 4)","hook_4",1);
        tagInit("Hook 5","hook_5",1);
        tagInit("Hook 5(hook 5)","hook_5",1);
        tagInit("Hook 6","hook_6",1);
        tagInit("Hook 6(hook 6)","hook_6",1);
        tagInit("Interest list","interest_list",0);
        tagInit("Introduced in Release","introduced_in_Release",0);
        tagInit("Justification","justification",0);
        tagInit("Keywords","keywords",0);
        tagInit("Old Name","old_name",0);
        tagInit("Patch id","patch_id",0);
        tagInit("Patch ID","patch_id",0);
        tagInit("Patch Id","patch_id",0);
        tagInit("Priority","priority",0);
        tagInit("Product","product",0);
        tagInit("Program Management","program_management",0);
        tagInit("Program management","program_management",0);
        tagInit("Public Summary","public_summary",0);

        tagInit("Release summary","release_summary",0);
        tagInit("Release Summary","release_summary",0);
        
        
        tagInit("Responsible Manager","responsible_manager",0);
        tagInit("Responsible Engineer","responsible_engineer",0);
        tagInit("Root cause","root_cause",0);
        
        tagInit("See also","see_also",0);
        
        tagInit("Severity","severity",0);
        tagInit("Severity Impact","severity_impact",0);
        tagInit("Severity Functionality","severity_functionality",0);
        tagInit("State","state",0);
        tagInit("State Triggers","state_triggers",0);
        tagInit("Accepted","accepted",1);
        tagInit("Evaluated","evaluated",1);
        tagInit("Evaluation","evaluation",1);
        tagInit("Evaluation complete","evaluation_complete",1);
        tagInit("Commit to fix in releases","commit_to_fix_in_releases",1);
        tagInit("Fixed in releases","fixed_in_releases",1);
        tagInit("Integrated in releases","integrated_in_releases",1);
        tagInit("Verified in releases","verified_in_releases",1);
        tagInit("Closed because","closed_because",1);
        tagInit("Incomplete because","incomplete_because",1);

        tagInit("Subcategory","subcategory",0);
        tagInit("Suggested fix","suggested_fix",0);
        tagInit("Summary","summary",0);
        tagInit("Synopsis","synopsis",0);
        tagInit("Work around","work_around",0);

    }
}
