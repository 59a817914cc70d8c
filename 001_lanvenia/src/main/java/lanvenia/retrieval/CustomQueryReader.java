/*
 * Configures a QueryReader with its own default term and query operator codes, phrase and
 * query-type settings, tokenize-all mode and an operator table. It also narrows date parsing to
 * slash, dash or dot delimiters, rewriting dashes and dots to slashes before the inherited parser
 * runs.
 */
package lanvenia.retrieval;

/** Use Custom operator codes.
 */
public class CustomQueryReader extends QueryReader {

    /**
     * setOperatorTables is handed the custom table, so operator lookups come from
     * customOpCodeTable.
     */
    public CustomQueryReader () {
        setDefaultTermOpCode(1);
	setDefaultQueryOpCode(4);
        phraseTermCode = 0;
        defaultQueryType = 0;
        tokenizeAllFlag = true;
        setOperatorTables(customOpCodeTable);
    }

    /**
     * Each entry is one comma-separated string holding a bracketed operator token, the operator
     * name it maps to, and a number. The second half repeats every token with a '#' prefix mapped
     * to the same name and number. Several tokens share a name, for example "<word>" and "<exact>"
     * both map to exact.
     */
    static final String customOpCodeTable[] = {
        // QUERY_OPERATORS
        "<exact>, exact, 0", "<morph>, morph, 0", "<expand>, expand, 0",
        "<wildcard>, wild, 0", "<and>, and, 4", "<or>, or, 5",
        "<not>, not, 1", "<sand>, sand, 4", "<sor>, sor, 5",
        "<case>, case, 1", "<cut>, cut, 6", "<weight>, weight, 2",
        "<within>, within, 2", "<passage>, passage, 3", "<pand>, pand, 3",
        "<sequence>, sequence, 3", "<not-in>, not-in, 1",
        "<not-near>, not-near, 1", "<tor>, tor, 3",
        "<phrase>, phrase, 2", "<hide>, hide, 0", "<count>, count, 0",
        "<if>, if, 0", "<position>, position, 0", "<field>, field, 6",
        // FIELD_OPERATORS
        "<contains>, contains, 2", "<is>, is, 2", "<begins>, begins, 2",
        "<finishes>, finishes, 2", "<starts>, starts, 2",
        "<ends>, ends, 2", "<less>, less, 2", "<equals>, equal, 2",
        "<greater>, greater, 2", "<leq>, leq, 2", "<geq>, geq, 2",
        "<matches>, matches, 2", "<substring>, substring, 2",
        // TERM_OPERATORS
        "<word>, exact, 0", "<near>, near, 2", "<plus>, plus, 0",
        "<minus>, minus, 0", "<stem>, stem, 0", "<not-equal>, not-equal, 2",
        "<wild>, wild, 0",
        // QUERY_OP_ALTERNATE
        "<#exact>, exact, 0", "<#morph>, morph, 0", "<#expand>, expand, 0",
        "<#wildcard>, wild, 0", "<#and>, and, 4", "<#or>, or, 5",
        "<#not>, not, 1", "<#sand>, sand, 4", "<#sor>, sor, 5",
        "<#case>, case, 1", "<#cut>, cut, 6", "<#weight>, weight, 2",
        "<#within>, within, 2", "<#passage>, passage, 3", "<#pand>, pand, 3",
        "<#sequence>, sequence, 3", "<#not-in>, not-in, 1",
        "<#not-near>, not-near, 1", "<#tor>, tor, 3",
        "<#phrase>, phrase, 2", "<#hide>, hide, 0", "<#count>, count, 0",
        "<#if>, if, 0", "<#position>, position, 0", "<#field>, field, 6",
        // FIELD_OP_ALTERNATE
        "<#contains>, contains, 2", "<#is>, is, 2", "<#begins>, begins, 2",
        "<#finishes>, finishes, 2", "<#starts>, starts, 2",
        "<#ends>, ends, 2", "<#less>, less, 2", "<#equals>, equal, 2",
        "<#greater>, greater, 2", "<#leq>, leq, 2", "<#geq>, geq, 2",
        "<#matches>, matches, 2", "<#substring>, substring, 2",
        // TERM_OP_ALTERNATE
        "<#word>, exact, 0", "<#near>, near, 2", "<#plus>, plus, 0",
        "<#minus>, minus, 0", "<#stem>, stem, 0", "<#not-equal>, not-equal, 2",
        "<#wild>, wild, 0" };

    /** Alternate implementation of parseDate() which only accepts
        '/', '-' and '.' delimiters; '-' and '.' are converted to '/'.
        */
    @Override public String parseDate(String testString) {
        // A null input returns null here instead of reaching the inherited parser.
        if (testString == null) {
            return null;
        } else if (testString.indexOf('/') > 0) {
            return super.parseDate(testString);
        } else if (testString.indexOf('-') > 0) {
            // '/' is checked first, so a mixed string such as "12/05-2000" goes to the parser
            // unchanged.
            return super.parseDate(testString.replace('-', '/'));
        } else  if (testString.indexOf('.') > 0) {
            return super.parseDate(testString.replace('.', '/'));
        } else {
            // A string with none of the three delimiters, such as "20000512", returns null without
            // calling the inherited parser.
            return null;
        }
    }

}
