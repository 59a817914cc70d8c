/*
 * Marks passages for plain-text output: passages are wrapped in >> and <<, matched text in double
 * asterisks, and the context markers are empty.
 */
package lanvenia.retrieval;

public class TextHighlighter
    implements PassageHighlighter
{

    public String startContext()
    {
        return "";
    }

    public String endContext()
    {
        return "";
    }

    public String startPassage()
    {
        return ">>";
    }

    public String endPassage()
    {
        return "<<";
    }

    public StringBuffer highlightMatching(String matchString, int index,
                                          StringBuffer outputBuffer,
                                          boolean maskHTML)
    {
        // The index and maskHTML arguments are not used; a match of cat appends **cat**, and the
        // same buffer is returned for chaining.
        outputBuffer.append("**" + matchString + "**");
        return outputBuffer;
    }
}
