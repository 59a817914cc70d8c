package lanvenia.pipeline;

//---------------------------------------------------------------------
// BlackHoleStage
// Implements a pipeline stage that does nothing.
//---------------------------------------------------------------------

public class BlackHoleStage extends Stage {
  
    // Constructors
    public BlackHoleStage(Pipe in) {
        super(in,null);
    }

    public BlackHoleStage(Stage stage) {
        super(stage);
    }
    
    public BlackHoleStage() {
        this(false);
    }
    
    public BlackHoleStage(boolean printing) {
        print = printing;
    }

    // Pipeline stage methods
    public void processData(int type, int subType, int begin, int end, Object data) {
        // Printing applies only when events arrive by this direct call; the pipe-driven form below
        // never prints.
        if (print) {
            System.out.println(DocumentEvent.toString(type,subType,begin,end,data));
        }
    }
    
    // BLACK HOLE!
    public void processData() {
        // Every event is removed and discarded; only a shutdown control event ends the run loop.
        DocumentEvent e = input.remove();
        if ((e.type == DocumentEvent.DE_CONTROL) &&
            (e.subType == DocumentEvent.CO_SHUTDOWN)) {
            finished = true; // We are done!
            return;
        }
    }
    
    // Member variables
    protected boolean print;      // Should we print the event?
}
