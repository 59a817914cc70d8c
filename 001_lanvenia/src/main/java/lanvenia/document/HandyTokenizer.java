package lanvenia.document;

import java.util.Iterator;

import lanvenia.pipeline.TokenCollectorStage;

/**
    HandyTokenizer is used to divide a large number of short character sequences into tokens.
    It reuses its character buffer between calls.
 */
public class HandyTokenizer {
    protected TokenCollectorStage tcs = new TokenCollectorStage();
    protected UniversalTokenizer tok = new UniversalTokenizer(tcs);
    protected char[] c;

    /**
     * Reuses c and replaces it only when a longer line arrives. The explicit length keeps stale
     * chars past the line out of the tokenizer. tcs, tok and c are shared between calls, so an
     * instance is not for concurrent use. A null line throws.
     */
    public Iterator tokenizeToIterator(final String line) {
        tcs.reset();
        if (c != null && c.length >= line.length()) line.getChars(0, line.length(), c, 0);
        else c = line.toCharArray();
        tok.handleText(c, 0, line.length(), 0);
        tok.flush();
        return tcs.iterator();
    }

    public String[] tokenizeToArray(final String line) {
        tcs.reset();
        if (c != null && c.length >= line.length()) line.getChars(0, line.length(), c, 0);
        else c = line.toCharArray();
        tok.handleText(c, 0, line.length(), 0);
        tok.flush();
        return tcs.getTokens();
    }

}
