package com.sun.idm.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

/**
 * Provide utility methods for dealing with images including creating, scanning
 * and manipulation.
 *
 * 
 */
public class ImageUtil {
    public static final String code_id = "$Id: ImageUtil.java,v 1.8 2008/11/05 21:58:31 builder2 Exp $";

    private static final Trace TRACE = TraceManager.getTrace(ImageUtil.class.getName());

    /**
     * This method creates an image buffer and returns an image copy of the
     * JComponent passed in.
     *
     * @param component - JComponent to render into an image
     * @return BufferedImage Object containing a copy of the component's image
     */
    public static BufferedImage createImage(JComponent component) {
        return createImage(component, BufferedImage.TYPE_INT_RGB);
    }


    /**
     * This method creates an image buffer and returns an image copy of the
     * JComponent passed in based upon the type passed in.
     *
     * @param component  - JComponent to render into an image
     * @param type - BufferedImage type see BufferedImage for details
     * @return BufferedImage Object containing a copy of the component's image
     */
    public static BufferedImage createImage(JComponent component, int type) {
        final String method = "createImage";
        TRACE.entry1(method);

        // Set component to its size according to the Layout Manager
        Dimension size = component.getPreferredSize();

        int width = size.width;
        int height = size.height;
        // The component is sized to its preferred size before painting, since paint draws within
        // the component's current bounds.
        component.setSize(size);

        // Create an image
        BufferedImage img = new BufferedImage(width, height, type);

        Graphics2D grap = img.createGraphics();

        //We need to clear the image we are drawing to.
        grap.fillRect(0, 0, width, height);
        RepaintManager mgr = RepaintManager.currentManager(null);

        //Store the state of DoubleBuffering :)
        boolean isDbEnabled = mgr.isDoubleBufferingEnabled();
        // Double buffering is turned off so that paint draws straight into the image's Graphics.
        // The setting belongs to the shared RepaintManager, so it is restored in finally even if
        // paint throws.
        mgr.setDoubleBufferingEnabled(false);
        try {
            component.paint(grap);
        } finally {
            //Restore the state of DoubleBuffering :)
            mgr.setDoubleBufferingEnabled(isDbEnabled);
        }

        TRACE.exit1(method);
        return img;
    }


    /**
     * This method returns an indication of the difference between img1 and img2
     * as a percentage.  .00f == the same, 1.0f == Totally differnet 'i.e. 25% 
     * is .25f' 
     * 
     * @param img1 - jpeg or gif byte array to compare
     * @param img2 - jpeg or gif byte array to compare with img1
     * @return 
     */
    public static float compareImageBytes(byte[] img1, byte[] img2) {
        // The length difference counts as differing bytes. Example: 10 and 8 bytes with one
        // mismatch in the first 8 gives (2 + 1) / 10 = 0.3. Two empty arrays give 0/0, which is
        // NaN.
        float diff = Math.abs(img1.length - img2.length);
        float min = (float) Math.min(img1.length, img2.length);
        float max = (float) Math.max(img1.length, img2.length);
        for(int i = 0;i < min;i++) {
            if(img1[i] != img2[i]) {
                diff++;
            }
        }
        return diff/max;
    }
    
}
