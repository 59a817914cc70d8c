/*
 * Logs each pipeline event as a line prefixed by the stage name, either to a named file or to
 * standard output, and passes the event on unchanged. In pipe mode, run calls processData(), which
 * takes an event from the input pipe, prints it, hands it to any downstream stage and adds it to
 * the output pipe, and it finishes on a shutdown control event. In direct mode another stage calls
 * processData with unpacked fields.
 */
package lanvenia.pipeline;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

//---------------------------------------------------------------------
// PrintingStage
// Prints incoming pipe contents to a printwriter either specified or
// defined as the standard output.
//---------------------------------------------------------------------

public class PrintingStage extends Stage {
    
    public PrintingStage(Pipe in, Pipe out) {
        super(in,out);
        init(null,null);
    }
    
    public PrintingStage(Stage stage, String logFile) {
        super(stage);
        init(logFile,null);
    }

    public PrintingStage(String logFile, Pipe in, Pipe out) {
        super(in,out);
        init(logFile,null);
    }

    public PrintingStage(Pipe in, Pipe out, String stageName) {
        super(in,out);
        init(null,stageName);
    }

    public PrintingStage(String logFile, Pipe in, Pipe out, String stageName) {
        super(in,out);
        init(logFile,stageName);
    }

    public PrintingStage(Stage stage, String logFile, String stageName) {
        super(stage);
        init(logFile,stageName);
    }
    
    /**
     * If the log file cannot be opened, output goes to standard output, and only a log opened on a
     * file is closed at shutdown. A null stageName makes each line begin with null:.
     */
    protected void init(String logFile, String stageName) {
        if (logFile != null) {
            try {
                log = new PrintWriter(new FileWriter(logFile),true);
                closeLog = true;
            } catch (IOException ioe) {
                log = new PrintWriter(System.out,true);
            }
        } else {
            log = new PrintWriter(System.out,true);
        }
        name = stageName;
    }
    
    // Pipeline stage methods
    public void processData(int type, int subType, int begin, int end, Object data) {
        switch (verbosity) {
            case 1:
                if ((type == DocumentEvent.DE_CONTROL) && 
                    (subType == DocumentEvent.CO_INITFILE)) {
                    log.println(name+": "+DocumentEvent.toString(type,subType,begin,end,data));
                }
                break;
            default:
                log.println(name+": "+DocumentEvent.toString(type,subType,begin,end,data));
                break;
        }
        if (downstream != null) {
            downstream.processData(type,subType,begin,end,data);
        }    
        // The log is closed only after the shutdown event has been printed and forwarded, and only
        // when it writes to a file, so standard output stays open.
        if (closeLog && (type == DocumentEvent.DE_CONTROL) &&
            (subType == DocumentEvent.CO_SHUTDOWN)) {
            log.close();
        }
    }

    public void processData() {
        DocumentEvent e = input.remove();
        processData(e.type, e.subType, e.begin, e.end, e.eventData);
        // The event is added to the output pipe before the shutdown test, so the shutdown event
        // still reaches the next stage; add blocks while that pipe is full.
        output.add(e);
        if ((e.type == DocumentEvent.DE_CONTROL) &&
            (e.subType == DocumentEvent.CO_SHUTDOWN)) {
            finished = true;
            return;
        }
    }
    
    // Member variables
    protected PrintWriter log  = null;
    private boolean closeLog = false;
    String name = null;
    static int verbosity = 2; // 1 = prints only control events where subType == 1
                              // anything else = prints everything
}
