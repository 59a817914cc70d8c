/*
 * A bounded buffer of events between stages: producers add, the consuming stage removes, and flush
 * is passed on to the stage that setDownstream records.
 */
package lanvenia.pipeline;

//---------------------------------------------------------------------
// Pipe
// Buffer carrying document events between pipeline stages.
//---------------------------------------------------------------------

public interface Pipe {
    public boolean empty();
    public boolean full();
    public void add(DocumentEvent event);
    public void add(int type, int subType, int begin, int end, Object data);
    public DocumentEvent remove();
    public void flush();
    public void setDownstream(Stage stage);
}
