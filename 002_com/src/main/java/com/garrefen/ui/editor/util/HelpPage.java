/*
 * Opens a non-modal 600 by 400 dialog that renders a URL in a read-only JEditorPane and follows
 * the hyperlinks the user activates. showHelp picks the JDialog or JFrame constructor from the
 * owner's type, positions the dialog and shows it. init builds the scroll pane and a Done button
 * that disposes the dialog. hyperlinkUpdate loads ordinary links in the same pane and hands frame
 * links to the HTML document. Links carrying a newWindow marker open in a further help dialog
 * through showHelp.
 */
package com.garrefen.ui.editor.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/** A browser display component. */

public class HelpPage extends JDialog
    implements HyperlinkListener
{
    public static final String code_id =
    "$Id: HelpPage.java,v 1.3 2009/03/06 20:16:45 devuser Exp $";

    URL _url;

    /**
     * The owner must be a JDialog, a JFrame or null, since any other Window fails the JFrame cast.
     */
    public static void showHelp (Window owner, String title, URL url) {
        JDialog help;
        if (owner instanceof JDialog)
            help = new HelpPage((JDialog)owner, title, url);
        else
            help = new HelpPage((JFrame)owner, title, url);
            
        if (owner != null) {
            Dimension d = owner.getSize();
            int x = (int)((d.getWidth() - help.getWidth()) / 2.0);
            int y = (int)((d.getHeight() - help.getHeight()) / 2.0);
            help.setLocation(new Point(x,y));
            // Runs after setLocation, so this call decides the final position, placing the dialog
            // relative to the owner.
            help.setLocationRelativeTo(owner);
        }            
        
        help.show();
    }

    public HelpPage (JFrame owner, String title, URL url) {
        super(owner, false);
        init(title, url);
    }
    
    public HelpPage (JDialog owner, String title, URL url) {
        super(owner, false);
        init(title, url);
    }
    
    private void init (String title, URL url) {

        _url = url;

        this.setSize(new Dimension(600, 400));
        this.setTitle(title);
        JPanel root = new JPanel();
        this.getContentPane().add(root, null);
        root.setLayout(new BorderLayout());

        JEditorPane ed = new JEditorPane();
        ed.setEditable(false);
        ed.addHyperlinkListener(this);

        root.add(new JScrollPane(ed), BorderLayout.CENTER);

        // If the page cannot be loaded, the error text appears in a message box and the dialog
        // still opens with an empty pane.
        try {
            ed.setPage(url);
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString(),
                                          "Help File Error",
                                          JOptionPane.ERROR_MESSAGE);
        }

        JPanel buttons = new JPanel();
        root.add(buttons, BorderLayout.SOUTH);

        JButton ok = new JButton("Done");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) { buttonOK(); }
        });
        buttons.add(ok);
    }

    public void buttonOK () {
        this.dispose();
    }

    public void hyperlinkUpdate (HyperlinkEvent e) {
        // Only ACTIVATED events act on links; hover enter and exit events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            JEditorPane pane = (JEditorPane)e.getSource();
            if (e instanceof HTMLFrameHyperlinkEvent) {
                HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent)e;
                HTMLDocument doc = (HTMLDocument)pane.getDocument();
                doc.processHTMLFrameHyperlinkEvent(evt);
            } else {
                try {
                    URL url = e.getURL();

                    // links marked with "newWindow" open in a new help dialog,
                    // with the marker and the character before it stripped
                    String surl = url.toString();
                    int index = surl.indexOf("newWindow");
                    // Example: help.html?newWindow gives index 10, and substring(0, 9) drops the
                    // marker and the question mark, leaving help.html; a marker at position 0 is
                    // not treated as one.
                    if (index > 0) {
                       surl = surl.substring(0, index-1);
                       showHelp(SwingUtil.getOwner(this), "Help", new URL(surl));
                    } else {
                       pane.setPage(url);
                    }

                }
                catch (Throwable t) {
                    // Failures, such as an unreadable link target, are printed and the pane keeps
                    // its current page.
                    t.printStackTrace();
                }
            }
        }
    }
}
