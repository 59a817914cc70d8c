/*
 * Makes grayed-out disabled icons for buttons and menu items while leaving pixels that match the
 * button's background color unchanged. createDisabledImage runs an image's pixels through this
 * filter, whose filterRGB compares each pixel with the stored background. setDisabledIcon links
 * the filter to a button by passing that button's own background color. The nested ToolBar and
 * Menu apply it to each component they create from an Action.
 */
package com.garrefen.ui.editor.util;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * BackgroundGrayFilter
 * This is a simple grayfilter that allows you to specify the 
 * background color.  Pixels close to the background color are
 * left unchanged - the background color will not be changed.
 */
public class BackgroundGrayFilter extends GrayFilter {
	public static final String code_id = "$Id: BackgroundGrayFilter.java,v 1.5 2008/11/05 21:57:19 devuser Exp $";
	
	/**
	 * Set once in the constructor and read by filterRGB for every pixel.
	 */
	private Color _background;
	
	public BackgroundGrayFilter(boolean b, int p, Color background) {
		super(b, p);
		_background = background;
	}
	
	public static Image createDisabledImage(Image i, Color background) {
		// GrayFilter's arguments ask for brightened output, 50 percent gray.
		BackgroundGrayFilter filter = new BackgroundGrayFilter(true, 50, background);  
		ImageProducer prod = new FilteredImageSource(i.getSource(), filter);
		return Toolkit.getDefaultToolkit().createImage(prod);
	}
	
	public static Icon createDisabledIcon(Icon i, Color background) {
		// The icon must be an ImageIcon, or the cast throws ClassCastException.
		return new ImageIcon(createDisabledImage(((ImageIcon)i).getImage(), background));
	}

	public static void setDisabledIcon(AbstractButton button) {
		Icon icon = button.getIcon();
		if (icon != null) {
			// The background is read at call time, so a later background change does not rebuild
			// the disabled icon.
			button.setDisabledIcon(createDisabledIcon(icon, button.getBackground()));
		}
	}

	// Check if two colors are "equal" with a give delta
	private static boolean colorsEqual(Color color1, Color color2, int delta) {
		// The comparison is strict, so with delta 3 a background of (200,200,200) matches
		// (202,199,200) but not (203,200,200).
		return 	Math.abs(color1.getRed() - color2.getRed()) < delta &&
				Math.abs(color1.getGreen() - color2.getGreen()) < delta &&
				Math.abs(color1.getBlue() - color2.getBlue()) < delta;		
	}

    /**
     * new Color(rgb) keeps only the low 24 bits, so the pixel's alpha plays no part in the match,
     * and a matching pixel is returned with the background's own alpha.
     */
    public int filterRGB(int x, int y, int rgb) {
    	final int DELTA = 3;
    	Color testColor = new Color(rgb);    	    
    	if (colorsEqual(testColor, _background, DELTA)) {
    		// Leave the background alone    		
			return _background.getRGB();
    	} else { 
    		return super.filterRGB(x, y, rgb);    	
    	}    	
    }

	public static class ToolBar extends JToolBar {
    
    	/**
    	 * JToolBar.add(Action) builds its button through this method, so each action button gets
    	 * its disabled icon here.
    	 */
    	protected JButton createActionComponent(Action a) {
    		JButton button = super.createActionComponent(a);
    		setDisabledIcon(button);
    		return button;
    	}

	}      
	
	public static class Menu extends JMenu {
	
		public Menu(String name) {
			super(name);
		}
		
		/**
		 * JMenu.add(Action) goes through this method in the same way.
		 */
		protected JMenuItem createActionComponent(Action a)	{
			JMenuItem item = super.createActionComponent(a);
			BackgroundGrayFilter.setDisabledIcon(item);
			return item;
		}

	}
}
