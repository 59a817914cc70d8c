/*
 * A modal wizard: subclasses call addPage, and each page becomes a card in a CardLayout named by
 * its index. Back and Next move between cards. Next runs the commitPage hook; Finish runs
 * commitPage and then commit. A ValidationException from either hook is shown as an error dialog
 * over the wizard, which stays open. Finish marks the wizard completed and disposes it. Cancel and
 * closing the window clear that mark and also dispose it, so callers read isCompleted after the
 * modal show returns.
 */
package com.garrefen.ui.editor.util;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class WizardDialog extends JDialog {

    /**
     * Only doFinish sets this to true, and only after both hooks return true.
     */
    private boolean _completed;
    /**
     * The index of the shown card; it also serves as that card's name.
     */
    private int _currentPage;
    /**
     * The number of pages added so far, which is also the name the next added card will get.
     */
    private int _pageCount;
    private JButton _back, _next, _finish, _cancel;
    private CardLayout _layout;
    private JPanel _mainPanel;
    
    public WizardDialog() {
        this.setModal(true);
        init();
    }
    
    public WizardDialog(Dialog owner) {
        super(owner, true);
        init();
    }

    public WizardDialog(Frame owner) {
        super(owner, true);
        init();
    }
    
    private void init() {
        
        JPanel root = new JPanel();
        getContentPane().add(root, BorderLayout.CENTER);
        root.setLayout(new BorderLayout());

        // Add components
        JPanel buttons = new JPanel();
        
        // These labels are passed as literal strings, exactly as written.
        _back = new JButton("UI_BACK_LABEL");
        _next = new JButton("UI_NEXT_LABEL");
        _finish = new JButton("UI_FINISH_LABEL");
        _cancel = new JButton("UI_CANCEL_LABEL");
        
        _back.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doBack();
                }
            }
        );
        _next.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doNext();
                }
            }
        );
        _finish.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doFinish();
                }
            }
        );
        _cancel.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doCancel();
                }
            }
        );
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
        buttons.add(_back);
        buttons.add(_next);
        buttons.add(Box.createGlue());
        buttons.add(Box.createHorizontalStrut(30));
        buttons.add(_finish);
        buttons.add(_cancel);
        root.add(buttons, BorderLayout.SOUTH);
        
        // Setup the card layout
        _mainPanel = new JPanel();
        _layout = new CardLayout();
        _mainPanel.setLayout(_layout);
        root.add(_mainPanel, BorderLayout.CENTER);
        _currentPage = 0;
        _pageCount = 0;
        
        // Closing from the window frame is routed through doCancel, so the wizard ends not
        // completed and is disposed.
        this.addWindowListener(
            new WindowAdapter() {
                /**
                 * Invoked when a window is in the process of being closed.
                 * The close operation can be overridden at this point.
                 */
                public void windowClosing(WindowEvent e) {
                    doCancel();
                }
            }
        );
        
        // With no pages yet, _pageCount - 1 is -1, so Back and Next start disabled and Finish
        // starts enabled.
        updateButtonState();
        this.setResizable(false);
    }
    
    protected void addPage(Component page) {
        // The name is the count before the increment, so the first page is "0"; the order of calls
        // to addPage sets the page order.
        _mainPanel.add(page, String.valueOf(_pageCount++));
        updateButtonState();
    }
    
    private void showCurrentPage() {
        _layout.show(_mainPanel, String.valueOf(_currentPage));
    }
    
    private void doBack() {
        if (_currentPage > 0) {
            _currentPage--;
            showCurrentPage();
        }
        updateButtonState();
    }
    
    private void doNext() {
        if (_currentPage < _pageCount) {
            try {
                // When commitPage refuses or throws, the method returns early: the page stays
                // where it is and the button states are not recomputed.
                if (!commitPage())
                    return;
            }
            catch (ValidationException e) {
                e.display(this);
                return;
            }
            _currentPage++;
            showCurrentPage();
        }
        updateButtonState();
    }
    
    private void doFinish() {
        try {
            // A false result from either hook keeps the dialog open and shows no message.
            if (!commitPage())
                return;
            if (!commit())
                return;
        }
        catch (ValidationException e) {
            e.display(this);
            return;
        }
        _completed = true;
        this.dispose();
    }
    
    private void doCancel() {
        _completed = false;
        this.dispose();
    }
    
    private void updateButtonState() {
        _back.setEnabled(_currentPage > 0);
        // For three pages: on page 1, Back and Next are enabled and Finish is disabled; on page 2,
        // Next turns off and Finish turns on.
        _next.setEnabled(_currentPage < _pageCount - 1);
        _finish.setEnabled(_currentPage >= _pageCount - 1);
    }
    
    protected final int getCurrentPage() {
        return _currentPage;
    }
    
    protected final Component getCurrentPageComponent() {
        // This depends on the cards being the only children of _mainPanel and being added in index
        // order, so child index equals page index.
        return _mainPanel.getComponent(_currentPage);
    }
    
    public boolean isCompleted() {
        return _completed;
    }
    
    /**
     * By default both hooks accept everything; subclasses override them to validate or save data.
     */
    protected boolean commitPage() throws ValidationException {
        return true;
    }
    protected boolean commit() throws ValidationException {
        return true;
    }

}
