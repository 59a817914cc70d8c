/*
 * Wraps a monospaced JTextArea in a scroll pane whose row header is a margin panel that paints
 * per-line icons (ornaments, including validator-reported problems) with tooltips and click
 * handling. Every text edit, through a document listener, and every setText ask a
 * ValidationScheduler to run the pluggable Validator on a daemon thread after a delay, folding
 * further edits into extra rounds. validateNow instead waits for that thread to end and validates
 * on the calling thread. Line lookups for selecting, highlighting and indenting use static helpers
 * that scan the text for \n, \r or \r\n breaks and return (position, length) Pairs. Tab and
 * Shift+Tab are rebound to indent or outdent the caret line.
 */
package com.garrefen.ui.editor.util;

import com.sun.idm.util.Pair;
import com.garrefen.util.RuntimeExceptionWrapper;
import com.garrefen.util.XmlUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

public class SourceEditor implements Serializable {

    public static final String code_id = "$Id: SourceEditor.java,v 1.9 2008/11/05 21:57:19 kd229373 Exp $";

    private static final long serialVersionUID = -2126489606059867343L;

    /**
     * Row count bounds applied by setText; MIN_LINES is also the initial row count of the text
     * area.
     */
    private static final int MIN_LINES = 10;
    private static final int MAX_LINES = 30;
    /**
     * Initial column width of the text area, in characters.
     */
    private static final int MIN_WIDTH = 40;
    private static final boolean _trace = false;

    private JTextArea _text;
    private SourceMargin _margin;
    private JScrollPane _scroll;
    /**
     * Indent unit: Shift+Tab removes up to this many trailing indent characters, and Tab passes it
     * to XmlUtil.addIndent.
     */
    private int _indentSpaces;

    /**
     * Transient, so it is left out of the serialized form; the constructor creates it, and every
     * document change goes through it.
     */
    private transient ValidationScheduler _validationScheduler;

    //|////////////////////////////////////////////////////////////////////////
    //|///// inner classes
    //|
    //|////////////////////////////////////////////////////////////////////////

    private class ValidationScheduler {

        /**
         * Monitor guarding _keepRunning and _validationThread; the worker also waits on it between
         * rounds, so a notifyAll cuts that delay short.
         */
        private Object _scheduleLock = new Object();
        /**
         * Set by scheduleRevalidate when a change arrives while a worker is alive; the worker
         * clears it after each delay and exits only if it is still false after validating.
         */
        private boolean _keepRunning = false;
        /**
         * Non-null from the moment a worker is created until that worker clears it, under the
         * lock, just before exiting.
         */
        private Thread _validationThread = null;
        /**
         * May be null, in which case worker rounds and validateNow run but do nothing.
         */
        private Validator _validator;

        public void setValidator(Validator v) {
            _validator = v;
        }

        /**
         * Holding the lock, repeatedly wakes the worker out of its delay and waits, which releases
         * the lock, until the worker clears _validationThread. It then runs the validator on the
         * calling thread while still holding the lock, so scheduleRevalidate blocks until it
         * returns. If edits keep setting _keepRunning, the worker goes on looping and this keeps
         * waiting.
         */
        public void validateNow(final boolean selectErrorLine) {
            synchronized (_scheduleLock) {
                while (_validationThread != null) {
                    // Wakes a worker sleeping in its interval wait so the pending round starts at
                    // once.
                    _scheduleLock.notifyAll();
                    try {
                        _scheduleLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (_validator != null) {
                    _validator.validate(SourceEditor.this, selectErrorLine);
                }
            }
        }

        /**
         * Called from the document listener on every edit and from setText; starts a worker if
         * none is alive, otherwise marks that one more round is needed.
         */
        public void scheduleRevalidate() {
            synchronized (_scheduleLock) {
                if (_validationThread != null) {
                    trace("already scheduled");
                    _keepRunning = true;
                } else {
                    trace("starting new thread");
                    // Example: edits at 0 ms and 400 ms with a 1 s interval start the worker and
                    // set the flag; at 1 s the worker clears the flag and validates once, covering
                    // both edits, then exits if nothing changed meanwhile.
                    _validationThread = new Thread() {

                        public void run() {
                            while (true) {
                                synchronized (_scheduleLock) {
                                    try {
                                        // Interval is sourceValidationIntervalSeconds (default 1)
                                        // in milliseconds; a value of 0 makes wait block until a
                                        // notifyAll, such as validateNow's. The wait also releases
                                        // the lock so scheduleRevalidate can run during the delay.
                                        _scheduleLock.wait(Options
                                                .getInt(
                                                        "sourceValidationIntervalSeconds",
                                                        1) * 1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Cleared after the delay because the round below reads the
                                    // current text; only changes made from here on, during
                                    // validation, need another round.
                                    _keepRunning = false;
                                }
                                trace("running scheduled validation");
                                // Runs without the lock so edits can keep calling
                                // scheduleRevalidate while validating.
                                if (_validator != null) {
                                    trace("beginning validation");
                                    try {
                                        _validator.validate(SourceEditor.this,
                                                false);
                                    } catch (RuntimeException e) {
                                        // The exception is printed rather than ending the thread,
                                        // so the exit step below still clears _validationThread;
                                        // otherwise validateNow would wait forever and no new
                                        // worker would be started.
                                        e.printStackTrace();
                                    }
                                    trace("ending validation");
                                }
                                synchronized (_scheduleLock) {
                                    // Decided under the lock so a concurrent scheduleRevalidate
                                    // either sees the live thread and sets the flag before this
                                    // check, or sees null and starts a new worker.
                                    if (!_keepRunning) {
                                        _validationThread = null;
                                        // Wakes validateNow callers waiting for the worker to
                                        // finish.
                                        _scheduleLock.notifyAll();
                                        trace("shutting down thread");
                                        break;
                                    }
                                }
                            }
                        }
                    };
                    _keepRunning = true;
                    // Daemon, so a pending validation does not keep the JVM alive.
                    _validationThread.setDaemon(true);
                    _validationThread.start();
                }
            }
        }
    }

    //|////////////////////////////////////////////////////////////////////////
    //|///// ornaments
    //|
    //|    these are the icons that appear to the left of the source text editor
    //|////////////////////////////////////////////////////////////////////////

    /**
     * Base class for ornaments.
     */
    public static class Ornament {

        /**
         * Painting and hit-testing call getIcon(), so this may be null only when getIcon is
         * overridden, as Problem does.
         */
        private Icon _icon;
        /**
         * Zero-based line index; the margin places the icon at _line times the row height.
         */
        private int _line;
        /**
         * Shown as the margin tooltip, cut down when longer than 100 characters.
         */
        private String _toolTip;

        public Ornament(Icon icon, int line, String toolTip) {
            _icon = icon;
            _line = line;
            _toolTip = toolTip;
        }

        public int getLine() {
            return _line;
        }

        public String getToolTip() {
            return _toolTip;
        }

        public Icon getIcon() {
            return _icon;
        }

        /**
         * Called by the margin when a click lands inside this ornament's icon bounds; does nothing
         * here.
         */
        public void doMouseClicked(MouseEvent e) {
            // to be overridden
        }

    }

    /**
     * Class which is used by validators to mark problems in the source.
     */
    public static class Problem extends Ornament {

        /**
         * Severity reported by the validator; it decides the icon.
         */
        private Level _level;

        /**
         * Fixed set of three levels; the private constructor keeps other instances from being
         * made, so getIcon can compare by identity.
         */
        public static final class Level extends com.garrefen.util.Enum {
            private Level(String name) {
                super(name, null, null);
            }

            public static final Level WARNING = new Level("WARNING");
            public static final Level ERROR = new Level("ERROR");
            public static final Level FATAL = new Level("FATAL");
        }

        /**
         * Passes a null icon because getIcon is overridden; the text becomes the tooltip.
         */
        public Problem(Level level, int line, String text) {
            super(null, line, text);
            _level = level;
        }

        public Level getLevel() {
            return _level;
        }

        /**
         * WARNING gives the yellow button; ERROR, FATAL and any other value, including null, give
         * the red one.
         */
        public Icon getIcon() {
            if (_level == Level.WARNING) {
                return Icons.getIcon(Icons.YELLOW_BUTTON);
            } else {
                return Icons.getIcon(Icons.RED_BUTTON);
            }
        }

    }

    /**
     * Row-header panel that paints ornament icons beside text lines and answers tooltips and
     * clicks by hit-testing the icon rectangles; positions rely on _lineHeight matching the text
     * area's row height.
     */
    private class SourceMargin extends JPanel {

        /**
         * Ornaments in insertion order; in hit tests the first whose icon contains the point wins.
         */
        List _ornaments = new ArrayList();
        /**
         * Height of one text row, from the text area's font metrics; each ornament's vertical
         * position is derived from it.
         */
        int _lineHeight;

        private static final int MAX_MSG_LENGTH = 100;

        public SourceMargin(Font f) {
            // Width 16 fixes the margin width; the zero height is replaced by the resize listener
            // in the SourceEditor constructor so it matches the text area.
            setPreferredSize(new Dimension(16, 0));
            // This should be a background color just slightly darker than the
            // background color of the text area.
            setBackground(Color.lightGray);
            FontMetrics fm = getFontMetrics(f);
            _lineHeight = fm.getHeight();

            // Registration makes Swing ask getToolTipText(MouseEvent) below as the mouse hovers.
            ToolTipManager.sharedInstance().registerComponent(this);

            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    doMouseClicked(e);
                }
            });

        }

        private void doMouseClicked(MouseEvent e) {
            Ornament o = findOrnamentForMouseEvent(e);
            if (o != null) {
                o.doMouseClicked(e);
            }
        }

        /**
         * Returns null over empty margin space, which shows no tooltip.
         */
        public String getToolTipText(MouseEvent e) {
            return getToolTipText(findOrnamentForMouseEvent(e));
        }

        private Ornament findOrnamentForMouseEvent(MouseEvent e) {
            for (Iterator it = _ornaments.iterator(); it.hasNext();) {
                Ornament ornament = (Ornament) it.next();

                if (getIconBounds(ornament).contains(e.getPoint())) {
                    return ornament;
                }
            }

            return null;
        }

        /**
         * getOrnament finds only the first match on a line, but since every add removes the old
         * one first, the list holds at most one ornament per line.
         */
        public void addOrnament(Ornament o) {
            // At the moment, duplicates are avoided by removing all
            // ornaments with the same line number.
            removeOrnament(o.getLine());
            _ornaments.add(o);
            repaint();
        }

        /**
         * Repaints only when something was actually removed.
         */
        public void clear() {
            if (_ornaments.size() > 0) {
                _ornaments.clear();
                repaint();
            }
        }

        public void removeOrnament(int line) {
            Ornament o = getOrnament(line);
            if (o != null) {
                _ornaments.remove(o);
                repaint();
            }
        }

        /**
         * Linear scan returning the first ornament on the line, or null when there is none.
         */
        public Ornament getOrnament(int line) {
            Ornament found = null;
            for (int i = 0; i < _ornaments.size(); i++) {
                Ornament o = (Ornament) _ornaments.get(i);
                if (o.getLine() == line) {
                    found = o;
                    break;
                }
            }
            return found;
        }

        public int getLineHeight() {
            return _lineHeight;
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (_ornaments != null) {
                for (int i = 0; i < _ornaments.size(); i++) {
                    Ornament o = (Ornament) _ornaments.get(i);
                    paint(g, o);
                }
            }
        }

        /**
         * Draws at the corner of the same rectangle used for hit tests, so clicks and tooltips
         * match what is shown.
         */
        private void paint(Graphics g, Ornament o) {
            Rectangle iconBounds = getIconBounds(o);
            o.getIcon().paintIcon(this, g, iconBounds.x, iconBounds.y);
        }

        private Rectangle getIconBounds(Ornament o) {
            Rectangle parentBounds = getBounds();
            int centerX = parentBounds.width / 2;
            // the center is center of the line in y
            int centerY = o.getLine() * _lineHeight + _lineHeight / 2;
            int iconWidth = o.getIcon().getIconWidth();
            int iconHeight = o.getIcon().getIconHeight();

            int startX = centerX - (iconWidth / 2);
            int startY = centerY - (iconHeight / 2);
            return new Rectangle(startX, startY, iconWidth, iconHeight);
        }

        private String getToolTipText(Ornament o) {
            if (o != null) {
                String rv = o.getToolTip();
                // Example: a 150-character message becomes its first 100 characters plus "...",
                // 103 in all; 100 or fewer pass unchanged.
                if (rv != null && rv.length() > MAX_MSG_LENGTH) {
                    rv = rv.substring(0, MAX_MSG_LENGTH) + "...";
                }
                return rv;
            }
            return null;
        }

    }

    //|////////////////////////////////////////////////////////////////////////
    //|///// constructors
    //|
    //|////////////////////////////////////////////////////////////////////////

    public SourceEditor(int indentSpaces, boolean editable) {
        _indentSpaces = indentSpaces;
        // Starts with no text, MIN_LINES rows and MIN_WIDTH columns; setText later adjusts the
        // rows.
        _text = new JTextArea(null, MIN_LINES, MIN_WIDTH);
        // Monospaced so indentation columns line up; the margin reads its row height from this
        // same font.
        _text.setFont(new Font("Monospaced", Font.PLAIN, 12));
        _text.setEditable(editable);

        _margin = new SourceMargin(_text.getFont());

        _scroll = new JScrollPane(_text);

        // As the row header, the margin scrolls vertically together with the text.
        _scroll.setRowHeaderView(_margin);

        // Because the scroll pane's row header is managed by the scroll pane,
        // the margin isn't given the information necessary to set its
        // preferred size.  To get around this and fix the discrepancy between
        // the margin's height and the text area's height, I add a component
        // listener which listens for the text to be resized and for the
        // margin its preferred size so it has the correct height at all times.
        _text.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                Dimension mainSize = _text.getSize();
                Dimension marginSize = _margin.getSize();
                _margin.setPreferredSize(new Dimension(marginSize.width,
                        mainSize.height));
                // Invalidated so the next layout pass picks up the new preferred height.
                _margin.invalidate();
            }
        });

        // Replace the default behavior of tab and delete-tab, which are bound
        // to focus traversal operations.
        _text.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "insert-tab");

        // Shift+Tab maps to delete-tab, which removes one indent level from the caret line.
        _text.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK),
                "delete-tab");

        // Both actions check isEditable, so Tab and Shift+Tab change nothing in a read-only
        // editor.
        _text.getActionMap().put("insert-tab", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (_text.isEditable()) {
                    doIndent(true);
                }
            }
        });

        _text.getActionMap().put("delete-tab", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (_text.isEditable()) {
                    doIndent(false);
                }
            }
        });

        // Scheduler which runs validations on a background thread
        _validationScheduler = new ValidationScheduler();

        // Add a document listener which notifies our scheduler that a change
        // has occurred and that we should revalidate
        _text.getDocument().addDocumentListener(new DocumentListener() {

            // Every insert, removal or attribute change, including those caused by setText,
            // requests a validation round.
            public void changedUpdate(DocumentEvent e) {
                _validationScheduler.scheduleRevalidate();
            }

            public void insertUpdate(DocumentEvent e) {
                _validationScheduler.scheduleRevalidate();
            }

            public void removeUpdate(DocumentEvent e) {
                _validationScheduler.scheduleRevalidate();
            }
        });
    }

    //|////////////////////////////////////////////////////////////////////////
    //|///// methods
    //|
    //|////////////////////////////////////////////////////////////////////////

    public Component getComponent() {
        // Callers place this scroll pane, which holds both the text area and the margin, in their
        // layout.
        return _scroll;
    }

    public void setValidator(Validator validator) {
        // The worker reads the validator at the start of each round, so a change takes effect on
        // the next round.
        _validationScheduler.setValidator(validator);
    }

    public String getText() {
        // Passes true to SwingUtil.getText where getRawText passes false, and reads the text area
        // directly rather than through SwingUtil.invokeAndWait.
        return SwingUtil.getText(_text, true);
    }

    public void validateNow(boolean selectErrorLine) {
        _validationScheduler.validateNow(selectErrorLine);
    }

    /**
     *
     * @return The text of this control, exactly as displayed in the text area,
     *         including trailing whitespace and linefeeds.
     */
    public String getRawText() {
        return (String) SwingUtil.invokeAndWait(new SwingUtil.Invokable() {
            public Object invoke() {
                return SwingUtil.getText(_text, false);
            }
        });
    }

    /**
     * Clears every ornament, the same as clearOrnaments, not only Problem markers.
     */
    public void clearProblemIndicators() {
        SwingUtil.invokeAndWait(new Runnable() {
            public void run() {
                _margin.clear();
            }
        });
    }

    public void clearOrnaments() {
        SwingUtil.invokeAndWait(new Runnable() {
            public void run() {
                _margin.clear();
            }
        });
    }

    /**
     * Replaces any ornament already on o's line.
     */
    public void addOrnament(final Ornament o) {
        SwingUtil.invokeAndWait(new Runnable() {
            public void run() {
                _margin.addOrnament(o);
            }
        });
    }

    public void removeOrnament(final int line) {
        SwingUtil.invokeAndWait(new Runnable() {
            public void run() {
                _margin.removeOrnament(line);
            }
        });
    }

    /**
     * Returns null when the line has no ornament.
     */
    public Ornament getOrnament(final int line) {
        return (Ornament) SwingUtil.invokeAndWait(new SwingUtil.Invokable() {
            public Object invoke() {
                return _margin.getOrnament(line);
            }
        });
    }

    public void selectLine(int line) {
        String text = _text.getText();
        Pair posAndLength = getLinePosAndLength(text, 0, line);
        if (posAndLength != null) {
            int pos = getPosition(posAndLength);
            int length = getLength(posAndLength);
            selectRange(pos, pos + length);
        }
    }

    /**
     * Puts the caret at the start of the line without selecting; does nothing past the last line.
     */
    public void showLine(final int line) {
        String text = _text.getText();
        Pair posAndLength = getLinePosAndLength(text, 0, line);
        if (posAndLength != null) {
            int pos = getPosition(posAndLength);
            _text.setCaretPosition(pos);
        }
    }

    /**
     * Paints the line's text, excluding its break, in the given color; a BadLocationException from
     * the highlighter is rethrown unchecked.
     */
    public void addHighlight(int line, Color color) {
        String text = _text.getText();
        Pair posAndLength = getLinePosAndLength(text, 0, line);
        if (posAndLength != null) {
            int pos = getPosition(posAndLength);
            int length = getLength(posAndLength);
            try {
                _text.getHighlighter().addHighlight(pos, pos + length,
                        new DefaultHighlighter.DefaultHighlightPainter(color));
            } catch (BadLocationException e) {
                throw new RuntimeExceptionWrapper(e);
            }
        }
    }

    public void removeAllHighlights() {
        _text.getHighlighter().removeAllHighlights();
    }

    /**
     * Rows follow the line count, clamped to MIN_LINES..MAX_LINES: 3 lines give 10 rows, 45 give
     * 30, and null counts as 0 lines, giving 10.
     */
    public void setText(String s) {
        int lines = countlines(s);
        if (lines > MAX_LINES) {
            lines = MAX_LINES;
        } else if (lines < MIN_LINES) {
            lines = MIN_LINES;
        }
        _text.setText(s);
        _text.setRows(lines);
        // Scroll to the top of the text area after setting the text.
        _text.setCaretPosition(0);
        // Schedule revalidation
        _validationScheduler.scheduleRevalidate();
    }

    /**
     * Focus and mouse listeners attach to the text area, not to the margin or scroll pane.
     */
    public void addFocusListener(FocusListener fl) {
        _text.addFocusListener(fl);
    }

    public void removeFocusListener(FocusListener fl) {
        _text.removeFocusListener(fl);
    }

    public void addMouseListener(MouseListener ml) {
        _text.addMouseListener(ml);
    }

    public void removeMouseListener(MouseListener ml) {
        _text.removeMouseListener(ml);
    }

    /**
     * Replaces the current selection with xml, adding the caret line's leading indent after each
     * inner newline and dropping one trailing newline, then selects the given range of xml shifted
     * to match. Offsets are relative to xml; a negative start means 0 and a negative end means the
     * end of xml.
     */
    public void insertAndIndent(String xml, int initialSelectionStartOffset,
            int initialSelectionEndOffset) {
        if (xml == null) {
            return;
        }
        // The rules for the offsets are that 0 <= offset <= xml.length()
        if (initialSelectionStartOffset < 0) {
            initialSelectionStartOffset = 0;
        }
        if (initialSelectionEndOffset < 0) {
            initialSelectionEndOffset = xml.length();
        }

        // Indent the code based on the start of the current selection.
        String indent = getIndentAtCurrentPosition();
        // Capacity only estimates about ten inserted indents; the buffer grows beyond it as
        // needed.
        StringBuffer indentedBuf = new StringBuffer(xml.length()
                + indent.length() * 10);
        int updatedSelectionStartOffset = initialSelectionStartOffset;
        int updatedSelectionEndOffset = initialSelectionEndOffset;
        // Example: xml "<a>\n<b/>\n" (length 9), a two-space indent, offsets 0 and -1: end becomes
        // 9, the inner newline at 3 adds two so end is 11, the dropped final newline makes it 10,
        // and "<a>\n  <b/>" is selected whole.
        for (int i = 0; i < xml.length(); i++) {
            char c = xml.charAt(i);
            if (c == '\n') {
                // Drop a trailing newline at the end of the text
                if (i + 1 >= xml.length()) {
                    // The dropped newline lay inside the selection only when the end offset was
                    // the full length.
                    if (xml.length() == initialSelectionEndOffset) {
                        updatedSelectionEndOffset--;
                    }
                    break;
                }
                indentedBuf.append(c);
                indentedBuf.append(indent);
                // Recalculate selection offsets
                if (i < initialSelectionStartOffset) {
                    updatedSelectionStartOffset += indent.length();
                }
                if (i < initialSelectionEndOffset) {
                    updatedSelectionEndOffset += indent.length();
                }
            } else {
                indentedBuf.append(c);
            }
        }
        // Reset offsets to recalculated values
        initialSelectionStartOffset = updatedSelectionStartOffset;
        initialSelectionEndOffset = updatedSelectionEndOffset;

        // The old selection start is the insertion point, so the new selection is placed relative
        // to it; selectRange applies it later on the event thread.
        int start = _text.getSelectionStart();
        _text.replaceRange(indentedBuf.toString(), start, _text
                .getSelectionEnd());
        selectRange(start + initialSelectionStartOffset, start
                + initialSelectionEndOffset);
    }

    /**
     * Rewrites only the leading run of spaces and tabs on the caret's line, leaving the rest of
     * the line alone; the caret may be anywhere on that line.
     */
    private void doIndent(boolean forward) {
        int pos = _text.getCaretPosition();
        if (pos < 0) {
            return;
        }
        String text = _text.getText();

        // Line offset 0 yields the start of the line containing the caret.
        int thisLineBegin = getPosition(getLinePosAndLength(text, pos, 0));
        int thisLineFirstNonIndent = thisLineBegin;
        // Find the first non indent chars
        for (; thisLineFirstNonIndent < text.length(); thisLineFirstNonIndent++) {
            char c = text.charAt(thisLineFirstNonIndent);
            if (c != '\t' && c != ' ') {
                break;
            }
        }
        String currentIndent = text.substring(thisLineBegin,
                thisLineFirstNonIndent);

        // Now start a new string containing the new value of the indent
        StringBuffer newIndent = new StringBuffer(currentIndent);
        if (!forward) {
            // Delete 1 level of indentation
            for (int consume = 0; consume < _indentSpaces
                    && newIndent.length() != 0; consume++) {
                char c = newIndent.charAt(newIndent.length() - 1);
                newIndent.deleteCharAt(newIndent.length() - 1);
                if (c == '\t') {
                    break;
                }
            }
        } else {
            // Add one level of indentation
            XmlUtil.addIndent(newIndent, _indentSpaces);
        }
        _text.replaceRange(newIndent.toString(), thisLineBegin,
                thisLineFirstNonIndent);
    }

    /**
     * Collects the spaces and tabs from the caret line's start up to the caret, stopping at the
     * first other character; with the caret at the line start the result is empty.
     */
    private String getIndentAtCurrentPosition() {
        int pos = _text.getCaretPosition();
        if (pos < 0) {
            return "";
        }
        String text = _text.getText();

        int thisLineBegin = getPosition(getLinePosAndLength(text, pos, 0));
        StringBuffer rv = new StringBuffer();
        for (int i = thisLineBegin; i < pos; i++) {
            char c = text.charAt(i);
            if (c != ' ' && c != '\t') {
                break;
            }
            rv.append(c);
        }
        return rv.toString();
    }

    /**
     * Deferred with invokeLater, so it runs after events already queued; the caret is placed at
     * end before the selection bounds are set.
     */
    private void selectRange(final int start, final int end) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _text.requestFocus();
                _text.setCaretPosition(end);
                _text.setSelectionStart(start);
                _text.setSelectionEnd(end);
            }
        });
    }

    //|////////////////////////////////////////////////////////////////////////
    //|///// private utilities
    //|
    //|////////////////////////////////////////////////////////////////////////

    private static void trace(String msg) {
    }

    /**
     * Counts line breaks plus one, with \r\n as one break; null gives 0, an empty string 1, and a
     * trailing break counts an empty last line, so "a\n" gives 2.
     */
    private static int countlines(String s) {
        int count = 0;
        if (s != null) {
            int pos = 0;
            while (true) {
                // We have a line regardless of end of string.
                count++;
                Pair posAndLength = getNewlinePosAndLength(s, pos, true);
                int length = getLength(posAndLength);
                if (length == 0) {
                    break;
                }
                pos = getPosition(posAndLength) + length;
            }
        }
        return count;
    }

    /**
     * Moves across |lineOffset| breaks forward (offset >= 0) or backward from pos, then returns
     * the start and length, without break, of the line reached; null if the breaks run out first.
     * Offset 0 gives the line containing pos.
     */
    private static Pair getLinePosAndLength(String text, int pos, int lineOffset) {
        boolean forward = lineOffset >= 0;
        lineOffset = Math.abs(lineOffset);
        for (int i = 0; i < lineOffset; i++) {
            Pair posAndLength = getNewlinePosAndLength(text, pos, forward);
            int length = getLength(posAndLength);
            // Example: "ab\ncd\nef" with offset 3 finds breaks at 2 and 5, then none after 6, so
            // it returns null.
            if (length == 0) {
                // No further newline in this direction.
                return null;
            }
            // Forward, pos lands on the first character after the break, the start of the next
            // line.
            int offset = forward ? length : -length;
            pos = getPosition(posAndLength) + offset;
        }

        // The break before pos marks the line start; with none the line starts at 0 because
        // the backward search reports (0, 0).
        Pair previousNewlinePosAndLength = getNewlinePosAndLength(text, pos - 1,
                false);
        int start = getPosition(previousNewlinePosAndLength)
                + getLength(previousNewlinePosAndLength);
        // The line ends at the next break, or at the text end when there is none.
        Pair nextNewlinePosAndLength = getNewlinePosAndLength(text, start, true);
        int length = getPosition(nextNewlinePosAndLength) - start;

        return new Pair(new Integer(start), new Integer(length));
    }

    /**
     * Finds the nearest break at or after currentPosition (forward) or at or before it (backward)
     * and returns its position and length: 2 for \r\n, 1 for a lone \r or \n. With none found,
     * forward returns (text length, 0) and backward (0, 0); callers test for length 0.
     */
    private static Pair getNewlinePosAndLength(String text,
            int currentPosition, boolean forward) {
        if (forward) {
            // Defaults to the end of the text in case there are no newlines.
            int pos = text.length();
            int length = 0;
            for (int i = currentPosition; i < text.length(); i++) {
                if (text.charAt(i) == '\r') {
                    // A \r followed by \n is one two-character break.
                    if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                        pos = i;
                        length = 2;
                    } else {
                        pos = i;
                        length = 1;
                    }
                    break;
                } else if (text.charAt(i) == '\n') {
                    pos = i;
                    length = 1;
                    break;
                }
            }
            return new Pair(new Integer(pos), new Integer(length));
        } else {
            // Defaults to the start of the text in case there are no newlines.
            int pos = 0;
            int length = 0;
            // Start is clamped to the last character; a negative start, as getLinePosAndLength
            // passes for pos 0, skips the scan and yields (0, 0).
            for (int i = Math.min(currentPosition, text.length() - 1); i >= 0; i--) {
                if (text.charAt(i) == '\r') {
                    pos = i;
                    length = 1;
                    break;
                } else if (text.charAt(i) == '\n') {
                    // Scanning backward, a \n preceded by \r reports the \r's position so the pair
                    // counts as one break, e.g. "ab\r\ncd" from 4 gives (2, 2).
                    if (i > 0 && text.charAt(i - 1) == '\r') {
                        pos = i - 1;
                        length = 2;
                    } else {
                        pos = i;
                        length = 1;
                    }
                    break;
                }
            }
            return new Pair(new Integer(pos), new Integer(length));
        }
    }

    /**
     * Pairs built in this class hold Integers: left is the position, right the length.
     */
    private static int getPosition(Pair posAndLength) {
        return ((Integer) posAndLength.left()).intValue();
    }

    private static int getLength(Pair posAndLength) {
        return ((Integer) posAndLength.right()).intValue();
    }

    /**
     * Called from the scheduler's worker thread with false, or on validateNow's calling thread
     * with its flag; it can use the editor's public methods such as getText and addOrnament.
     */
    public interface Validator {
        // If true, select and scroll to the error line if any
        void validate(SourceEditor editor, boolean selectErrorLine);
    }

}
