package com.garrefen.ui.editor.util;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlParseException;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * This exception is thrown whenever data cannot be validated.
 *
 */
public class ValidationException extends GarrefenException {

  public static final String code_id = "$Id: ValidationException.java,v 1.6 2009/03/06 20:16:45 builder Exp $";

  /**
   * A human readable message indicating the source of the validation exception
   */
  String _source;

  public ValidationException(String argString) {
    super(argString);
  }
  public ValidationException(String source, String msg) {
    super(msg);
    this._source = source;
  }

  /**
   * The message is rendered through toString, and no source is set.
   */
  public ValidationException(Message msg) {
      this(msg.toString());
  }

  public ValidationException(Throwable cause) {
    super(cause);
  }
  public ValidationException(String source, Throwable cause) {
    super(cause);
    this._source = source;
  }
  public String getSource() {
    return _source;
  }

  /** Displays some UI to deal with the exception. */
  public void display() {
    display(null);
  }
  
  /**
   * Displays some UI so that the user is aware of the problem.  Typically, you
   * won't call this from anything other than an actionPerformed() method from
   * a Swing widget.
   * <p>This implementation is special in that it displays a more detailed
   * error (hints on XML syntax errors).
   * @param component The parent for dialog placement
   */
  public void display(Component component)
  {
    String title = null;
    String text = null;
    Throwable subexc = getException();
    
    // Title preference: the source, then the title of the owning Dialog or Frame, else none.
    if (_source != null) {
      title = _source;
    }
    
    // Text comes from this exception when there is no cause. An XML parse cause gives its
    // abbreviated message, a GarrefenException cause gives its localized message, and any other
    // cause gives toString.
    if (subexc == null) {
      text = getLocalizedMessage();
    }
    else if (subexc instanceof XmlParseException) {
      text = ((XmlParseException)subexc).getAbbreviatedMessage();
    }
    else if (subexc instanceof GarrefenException) {
      text = ((GarrefenException)subexc).getLocalizedMessage();
    }
    else {
      text = subexc.toString();
    }
    
    // Some exceptions carry no message.
    if (text == null) {
      text = "No Message!";
    }

    // The owner's title is used only when no source was given and a component was passed.
    if (title == null && component != null) {
      Window window = SwingUtil.getOwner(component);
      if (window instanceof Dialog) {
        title = ((Dialog)window).getTitle();
      }
      else if (window instanceof Frame) {
        title = ((Frame)window).getTitle();
      }
    }
    
    JOptionPane.showMessageDialog(
        component,
        text,
        title,
        JOptionPane.ERROR_MESSAGE
    );
  }

}
