/*
 * Translates the visible text of a Swing component tree in place: each existing string is treated
 * as a message-catalog key and replaced by the text of the Message built from it. The Component
 * overload handles the children first, then any menu sub-elements not already reached as children.
 * It then applies every type-specific step that fits, since one object can be several types at
 * once; a JMenu, for instance, is a Container, a MenuElement and an AbstractButton. Running it
 * twice on the same tree feeds already-translated text back in as keys.
 */
package com.garrefen.ui.editor.util;

import com.garrefen.msgcat.Message;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class L10N
{
    public static final String code_id = "$Id: L10N.java,v 1.8 2008/11/05 21:57:19 devuser Exp $";

    public static void localize(Component component)
    {
        if (component instanceof Container)
        {
            Container container = (Container)component;
            
            for (int i = 0; i < container.getComponentCount(); i++)
                localize(container.getComponent(i));
        }
        
        if (component instanceof MenuElement)
        {
            MenuElement menuElement = (MenuElement)component;
            
            MenuElement[] subElements = menuElement.getSubElements();
            
            // Sub-elements whose component is a direct child were already handled by the container
            // loop, so they are skipped here to avoid translating them twice. Others, such as a
            // menu's popup, are reached only through this loop.
            for (int i = 0; i < subElements.length; i++)
                if (subElements[i].getComponent().getParent() != component)
                    localize(subElements[i].getComponent());
        }

        if (component instanceof JComponent)
        {
            JComponent jcomponent = (JComponent)component;

            // handle the special case of a border
            
            Border border = jcomponent.getBorder();

            // A null border matches neither case in the Border overload and is left alone.
            localize(border);
            
            // translate tool tip
            
            jcomponent.setToolTipText(localize(jcomponent.getToolTipText()));
        }
        
        if (component instanceof Dialog)
        {
            Dialog dialog = (Dialog)component;
            
            dialog.setTitle(localize(dialog.getTitle()));
        }

        if (component instanceof Frame)
        {
            Frame frame = (Frame)component;
            
            frame.setTitle(localize(frame.getTitle()));
        }
        
        if (component instanceof AbstractButton)
        {
            AbstractButton button = (AbstractButton)component;
            
            button.setText(localize(button.getText()));
        }
    
        if (component instanceof JLabel)
        {
            JLabel label = (JLabel)component;
            
            label.setText(localize(label.getText()));
        }
        
        if (component instanceof JTabbedPane)
        {
            JTabbedPane tabbedPane = (JTabbedPane)component;
            
            for (int i = 0; i < tabbedPane.getTabCount(); i++)
                tabbedPane.setTitleAt(i, localize(tabbedPane.getTitleAt(i)));
        }
    }
    
    /**
     * Recurses into both sides of a compound border, so a titled border nested at any depth gets
     * its title translated.
     */
    private static void localize(Border border)
    {
        if (border instanceof CompoundBorder)
        {
            CompoundBorder compound = (CompoundBorder)border;
        
            localize(compound.getInsideBorder());
            localize(compound.getOutsideBorder());
        }
        else if (border instanceof TitledBorder)
        {
            TitledBorder titled = (TitledBorder)border;
            
            titled.setTitle(localize(titled.getTitle()));
        }
    }
    
    public static String localize(String key)
    {
        // Null stays null, so a component with no tooltip or title is left without one.
        if (key == null)
            return null;
        
        return new Message(key).toString();
    }

    public static String localize(String key, Object arg)
    {
        return new Message(key, arg).toString();
    }

    public static String localize(String key, Object arg1, Object arg2)
    {
        return new Message(key, arg1, arg2).toString();
    }
}
