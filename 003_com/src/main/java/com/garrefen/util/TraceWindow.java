/*
 * A Swing frame that takes over System.out and System.err and shows everything printed to them.
 * setupSystemStreams swaps both streams for auto-flushing PrintStreams that write into pipes, and
 * one ReaderThread per pipe decodes the text and appends it to a read-only text area on the event
 * thread. Construction builds, centers and shows the frame before redirecting the streams, so
 * output printed earlier still goes to the previous streams. showLastLine scrolls to the end and
 * trims the oldest text, which keeps the document near its ideal size. startTrace hands out one
 * shared window, and main runs a short demo that exits the VM when the window closes.
 */
package com.garrefen.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.Reader;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 *  TraceWindow - Swing component to handle System.out and System.err
 *
 */

public class TraceWindow extends JFrame {

    
    
    public static final String code_id = 
        "$Id: TraceWindow.java,v 1.4 2008/11/05 21:58:58 devuser Exp $";
    
    //--------------------------------------
    //
    // Public properties and constants 
    //
    //--------------------------------------
    public static final int DEFAULT_WIDTH = 1000;
    public static final int DEFAULT_HEIGHT = 600;

    // quantum of allowable excess before we hack back the doc to its
    // ideal size. This provides some hysteresis.
    public static final int MAX_EXCESS = 500;
    /**
     * Characters kept after a trim; with MAX_EXCESS of 500, trimming starts once the document
     * passes 10500 characters.
     */
    public static final int DEFAULT_IDEAL_SIZE = 10000;

    /**
     * Static singleton instance - to enable use of same trace window
     * for multiple classes in the same VM.
     */
    private static TraceWindow _singleton;
    
    //--------------------------------------
    //
    // Private Properties and constants 
    //
    //--------------------------------------

    JTextArea _area;
    /**
     * When true, closing the window calls System.exit(0); set through setMain.
     */
    boolean _main;
    /**
     * Document length, in characters, that showLastLine cuts the text back to.
     */
    int _idealSize;
    
    //--------------------------------------
    //
    // Constructors 
    //
    //--------------------------------------

    public TraceWindow() {
        // A null title is shown as "Trace" by initFrame.
        this(null);
    }

    public TraceWindow(String title) {
        this(title, DEFAULT_WIDTH, DEFAULT_HEIGHT, DEFAULT_IDEAL_SIZE);
    }

    public TraceWindow(String title, int width, int height, int idealSize) {
        initFrame(title, width, height, idealSize);
    }

    /**
     * The streams are redirected last, so stack traces printed by the look-and-feel or component
     * failures above still reach the original System.err.
     */
    private void initFrame(String title, int width, int height, int idealSize) {
        _idealSize =  idealSize;

        try {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Create the window                                                                                         
        enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle((title != null) ? title : "Trace");

        // Initialize Components                                                                                     
        try {
            initComponents(width, height);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Validate frames that have preset sizes                                                                    
        validate();

        // Center window                                                                                             
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize returns a copy, so the clamping below only affects the centering math and never
        // resizes the frame; a 1000-wide frame on an 800-wide screen gets x = (800 - 800) / 2 = 0.
        Dimension frameSize = getSize();

        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }

        setLocation((screenSize.width - frameSize.width) / 2,
                    (screenSize.height - frameSize.height) / 2);

        setVisible(true);

        // Setup the system streams
        setupSystemStreams();
    }

    public void setMain(boolean b) { _main = b; }    
    
    private void initComponents(int width, int height) {
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        setSize(new Dimension(width, height));

        _area = new JTextArea();
        _area.setEditable(false);

        contentPane.add(new JScrollPane(_area), BorderLayout.CENTER);
    }

    /**
     * Receives window events because initFrame enabled WINDOW_EVENT_MASK; super applies
     * DISPOSE_ON_CLOSE, and the VM exits only for the window flagged as main.
     */
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            if (_main)
                System.exit(0);
        }
    }

    /**
     * Keeps the view on the newest text and trims from the front. With an ideal size of 10000, a
     * 10600-character document has excess 600 > 500, so the first 600 characters go and 10000
     * remain; at 10400 the excess of 400 leaves the text alone.
     */
    private void showLastLine() {
        int doclen = _area.getDocument().getLength();
        _area.setCaretPosition(doclen);
        int excess = doclen - _idealSize;

        if (excess > MAX_EXCESS) 
            _area.replaceRange("", 0, excess);
        
    }    

    /**
     * Unlike the reader threads, this updates the text area directly on the caller's thread rather
     * than through invokeLater.
     */
    public void println(String msg) {
        _area.append(msg);
        _area.append("\n");
        showLastLine();
        _area.repaint();
    }

    public void print(String msg) {
        _area.append(msg);
        showLastLine();
        _area.repaint();
    }

    //------------------------------------------------------------------
    //
    // System stream handling 
    //
    //------------------------------------------------------------------

    transient PipedInputStream  piOut;
    transient PipedInputStream  piErr;
    transient PipedOutputStream poOut;
    transient PipedOutputStream poErr;


    public void setupSystemStreams() {
        try {
            piOut = new PipedInputStream();
            poOut = new PipedOutputStream(piOut);
            System.setOut(new PrintStream(poOut, true));

            piErr = new PipedInputStream();
            poErr = new PipedOutputStream(piErr);
            System.setErr(new PrintStream(poErr, true));
        } catch (java.io.IOException io) {}
        new ReaderThread(piOut).start();
        new ReaderThread(piErr).start();
    }

    /**
     * One thread per pipe; read blocks until text arrives from whichever thread is printing.
     */
    class ReaderThread extends Thread {
        PipedInputStream pi;

        ReaderThread(PipedInputStream pi) { this.pi = pi; }

        public void run() {            
            // The reader decodes with the platform default charset and keeps partial characters
            // between reads.
            final Reader in = new InputStreamReader(pi);
            final char[] buf = new char[1024];
            while (true) {
                try {
                    while (true) {
                        // -1 means the write end was closed, which ends this thread for good.
                        final int len = in.read(buf);
                        if (len == -1)
                            return;
                        // Copied out of buf so the next read can reuse the buffer while this text
                        // waits in the event queue.
                        final String text = new String(buf, 0, len);
                        // Insert in AWT event queue 
                        SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    _area.append(text);
                                    showLastLine();
                                }
                            });
                    }
                } catch (java.io.IOException e) {
                    // The thread that last wrote has ended; wait for the next writer while the
                    // window is still there.
                    if (!isDisplayable())
                        return;
                    // wait needs the monitor of pi, hence the synchronized block; the thread
                    // retries reading after at most one second, and an interrupt ends it.
                    synchronized (pi) {
                        try { pi.wait(1000); } catch (InterruptedException ie) { return; }
                    }
                }
            }
        }
    }

    //------------------------------------------------------------------
    //
    // Static 
    //
    //------------------------------------------------------------------
    public static TraceWindow startTrace() {
        // The first call builds, shows and redirects the streams; later calls return that same
        // window.
        if (_singleton == null)
            _singleton = new TraceWindow();
        return _singleton;
    }
        
    /**
     * Prints 100 lines at 50 ms intervals, about five seconds, through the redirected System.out;
     * because the window is marked main, closing it exits.
     */
    static public void main(String[] args) {
        TraceWindow window = startTrace();
        window.setMain(true);
        for (int i = 0; i < 100; i++) {
            System.out.println("All work and no play " + Util.itoa(i));
            try { Thread.sleep(50); } catch (InterruptedException _e) { }
            
        }
    }

}
