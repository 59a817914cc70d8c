package lanvenia.pipeline;

//---------------------------------------------------------------------
// SBPipe
// Implementation of the pipe interface using a circular buffer of
// DocumentEvent objects.
//---------------------------------------------------------------------

public class SBPipe implements Pipe
{
    // Constructors 
    public SBPipe() {
        init(16,"pipe");           // default size: 16
    }

    public SBPipe(int bufferSize) {
        init(bufferSize,"pipe");
    }

    public SBPipe(String pipeName) {
        init(16,pipeName); // 16 is default size
    }

    public SBPipe(int bufferSize, String pipeName) {
        init(bufferSize,pipeName);
    }

    // Initialization method
    protected void init(int bufferSize, String pipeName) {
        // bufferSize must be positive: zero makes add wait forever and a negative size throws
        // NegativeArraySizeException.
        n = bufferSize;
        name = pipeName;
        buffer = new DocumentEvent[n];
    }

    // Pipe methods
    public boolean empty() {
        return (N == 0);
    }

    public boolean full() {
        return (N == n);
    }

    public void add(DocumentEvent event) {            // Add an event to the pipe
        // The whole update is done inside the lock, and an interrupt just resumes waiting.
        synchronized(lock) {
            while (n == N) {
                try {lock.wait();} // Pipe is full. Go to sleep until there's room
                catch (InterruptedException ie) {}
            }
            buffer[tail] = event;              // Now: there IS room
            // Wraps around, e.g. with n = 16 a tail of 15 becomes 0.
            tail = (tail + 1)%n;               //   Advance tail pointer   
            // Every waiting thread is woken so that none is left waiting while elements remain.
            N++; lock.notifyAll();             //   Update number of elements, notify waiters
        }
    }
    
    public void add(int type, int subType, int begin, int end, Object data) {
        add(new DocumentEvent(type,subType,begin,end,data));        
    }

    public void flush() {
        // Flushing a pipe means flushing the stage that reads from it; with none registered,
        // nothing happens.
        if (downStream != null){
            downStream.flush();
        }
    }
    
    public DocumentEvent remove() {
        DocumentEvent temp;
        synchronized(lock) {
            while (N == 0) {
                try {lock.wait();} // Pipe is empty. Go to sleep until there are elements
                catch (InterruptedException ie) {}
            }
            temp = buffer[head];               // Now: there are elements
            // Clears the slot so the pipe keeps no reference to the removed event.
            buffer[head] = null;               //   Remove element
            head = (head + 1)%n;               //   Advance head pointer
            // Every waiting thread is woken so that no adder is left waiting while there is room.
            N-- ;
            lock.notifyAll();   //   Update number of elements, notify waiters
        }
        return (temp);
    }

    public void setDownstream(Stage stage) {
        downStream = stage;
    }

    // Data members
    protected int            n      = 0;      // Size of buffer
    protected int            N      = 0;      // Number of elements in buffer
    protected int            head   = 0;      // Pointer to head of buffer
    protected int            tail   = 0;      // Pointer to tail of buffer
    protected DocumentEvent[] buffer;         // The buffer itself
    protected String         name;            // Pipe name 
    protected Stage          downStream = null; // Downstream processing stage
    protected Object         lock = new Object(); // Lock for this object
}
