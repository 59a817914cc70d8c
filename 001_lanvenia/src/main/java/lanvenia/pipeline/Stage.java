package lanvenia.pipeline;

//---------------------------------------------------------------------
// Stage
// Parent class for all pipeline processing stages.
//---------------------------------------------------------------------

public abstract class Stage implements Runnable {

    // Constructors
    public Stage() {}
    
    public Stage(Pipe in, Pipe out) {
        input  = in;
        output = out;
    }

    /**
     * Stages built this way have no pipes and are driven by direct processData calls from an
     * upstream stage.
     */
    public Stage(Stage stage) {
        downstream = stage;
    }

    // Pipeline stage methods
    public abstract void processData();
    public abstract void processData(int type, int subType, int begin, int end, Object data);
    
    /**
     * Each array must hold at least n entries; events are handled in index order.
     */
    public void processData(int[] types, int[] subTypes, int[] begins, int[] ends, Object[] data, int n) {
        for (int i=0;i<n;i++) {
            processData(types[i],subTypes[i],begins[i],ends[i],data[i]);
        }
    }
    
    /**
     * Blocks the caller until run has drained the input and flushed the output; returns at once if
     * the input is already empty. Requires an input pipe.
     */
    public synchronized void flush() {
        if (input.empty())
            return;
        doFlush = true;
        while (doFlush) {
            try { wait(); } catch (InterruptedException ie) {};
        }
    }

    public void run() {
        // Registers with the input pipe so that flushing that pipe reaches this stage.
        if (input != null) { input.setDownstream(this); }
        // Ends only when processData sets finished, normally on a shutdown control event.
        while (!finished) {
            processData();
            // Read under the lock flush holds from its empty check to setting the flag, so the flag
            // is seen, and an event taken in between is still followed by this check.
            synchronized (this) {
                if (doFlush) { 
                    while (!input.empty()) processData();
                    // Flushing passes on to the next stage before the waiting caller is released.
                    if (output != null) { output.flush(); }
                    doFlush=false;  
                    super.notify();             // Wake up whoever is waiting in flush()
                } 
            }
        }
    }

    public Stage getDownstream() {
        return downstream;
    }

    /**
     * Gives a stage built before its pipeline the pipe it reads and the stage it calls directly
     * with the events.
     */
    public void connect(Pipe in, Stage stage) {
        input = in;
        downstream = stage;
    }
    
    // Member variables
    protected boolean           finished   = false; // Finished execution?
    protected Pipe              input      = null;  // Input for this object
    protected Pipe              output     = null;  // Output for this object
    protected Stage             downstream = null;  // Stage called directly with the events
    protected boolean           doFlush;            // Execute a flush command in the work loop
}
