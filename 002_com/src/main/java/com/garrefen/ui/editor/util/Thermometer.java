/*
 * Panel with a black border that draws one filled bar inside its insets, from offset _left with
 * width _right. setProgress draws a fixed bar proportional to progress/max. start runs a Swing
 * timer every 18 ms that grows the bar and then advances it, as a busy indicator, until stop or
 * the next setProgress stops the timer.
 */
package com.garrefen.ui.editor.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

public class Thermometer extends JPanel implements ActionListener
{
    public static final String code_id =
        "$Id: Thermometer.java,v 1.4 2009/03/06 20:16:07 jdoe Exp $";

    static final int TIMER_PERIOD = 18;

    Timer _timer;
    int _left;
    int _right;

    public Thermometer() {
        setBorder(new LineBorder(Color.black));
    }

    public void setProgress(int progress, int max)
    {
        // Stopping the animation first keeps timer ticks from overwriting the progress bar set
        // below.
        if (_timer != null) _timer.stop();

        // Negative progress or a zero max clears the bar.
        if (progress >= 0 && max != 0) {
            Insets insets = getInsets();
            int width = getWidth() - (insets.left + insets.right);

            _left = 0;
            // Multiplying before dividing keeps precision: with an inner width of 200, progress 30
            // and max 120, the bar is 200*30/120 = 50 pixels.
            _right = width * progress / max;
            repaint();
        } else {
            _left = 0;
            _right = 0;
            repaint();
        }
    }

    public void start()
    {
        // The timer is created once and reused across start and stop calls.
        if (_timer == null)
            _timer = new Timer(TIMER_PERIOD, this);
        _timer.start();
    }

    public void stop()
    {
        if (_timer != null) {
            _timer.stop();
            repaint();
        }
    }

    /**
     * Each tick first widens the bar up to the inner width, then moves its left offset right until
     * that also reaches the width, and then restarts with offset 0 and width 1.
     */
    public void actionPerformed(ActionEvent e)
    {
        Insets insets = getInsets();
        int width = getWidth() - (insets.left + insets.right);

        if (_right < width)
            _right++;
        else if (_left < width)
            _left++;
        else {
            _left = 0;
            _right = 1;
        }
        repaint();
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Insets insets = getInsets();
        int width = getWidth() - (insets.left + insets.right);
        int height = getHeight() - (insets.top + insets.bottom);
        g.clearRect(0, 0, width, height);
        g.fillRect(insets.left + _left, insets.top, _right, height);
    }
}
