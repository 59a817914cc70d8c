/*
 * Demonstrates drag and drop with labels. Each DragLabel wraps itself in a Dragable that carries
 * the label text, and main builds a frame with three drag labels and three DropLabels for copy,
 * move, and both actions together. When a move drop succeeds, the source label clears its text.
 */
package com.garrefen.ui.editor.util;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is a sample drag lable that can drag either a COPY
 * or a MOVE.
 */
public class DragLabel extends JLabel implements Dragable.Handler {
	public static final String code_id = "$Id: DragLabel.java,v 1.3 2009/03/06 20:16:07 devuser Exp $";

	public DragLabel(String s) {
		// Defaults to copy only.
		this(s, DnDConstants.ACTION_COPY);		
	}
	
	public DragLabel(String s, int actions) {
		setText(s);
		setOpaque(true);
		// The text is passed as fixed data, so Dragable drags this original string even after
		// setText changes the label. It asks getDragableObject only when s is null.
		new Dragable(this, s, actions, this);
	}

	public Object getDragableObject(DragGestureEvent e) {
		return getText();
	}

	/**
	 * Dragable forwards only successful MOVE drops, so this check repeats that rule.
	 */
	public void dragDropEnd(DragSourceDropEvent e) {
		// Since we are a MOVE, remove the text on the get
		if (e.getDropSuccess() &&
			e.getDropAction() == DnDConstants.ACTION_MOVE)
		{
			setText("");
		}
	}

	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setTitle("DragLabel Test");
		JPanel p = new JPanel();
		Container cont = frame.getContentPane();
		cont.add(p);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});			
		frame.setSize(300, 300);
		// Six rows, one per label, with 5-pixel gaps.
		p.setLayout(new GridLayout(6, 1, 5, 5));

		int action = DnDConstants.ACTION_COPY;
		DragLabel drag = new DragLabel("COPY Drag Label", action);
		drag.setBackground(Color.white);
		drag.setOpaque(true);
		p.add(drag);

		action = DnDConstants.ACTION_MOVE;
		drag = new DragLabel("MOVE Drag Label", action);
		drag.setBackground(Color.white);
		drag.setOpaque(true);
		p.add(drag);

		// OR-ing the bits lets either a copy or a move gesture start the drag.
		action = DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE;
		drag = new DragLabel("COPY & MOVE Drag Label", action);
		drag.setBackground(Color.white);
		drag.setOpaque(true);
		p.add(drag);

		action = DnDConstants.ACTION_COPY;
		// Drop labels are yellow and drag labels are white, which tells the two apart in the test
		// frame.
		DropLabel drop = new DropLabel("COPY Drop Label", action);
		drop.setBackground(Color.yellow);
		drop.setOpaque(true);
		p.add(drop);

		action = DnDConstants.ACTION_MOVE;
		drop = new DropLabel("MOVE Drop Label", action);
		drop.setBackground(Color.yellow);
		drop.setOpaque(true);
		p.add(drop);

		action = DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE;
		drop = new DropLabel("COPY & MOVE Drop Label", action);
		drop.setBackground(Color.yellow);
		drop.setOpaque(true);
		p.add(drop);
	
		frame.setVisible(true);
	}

}
