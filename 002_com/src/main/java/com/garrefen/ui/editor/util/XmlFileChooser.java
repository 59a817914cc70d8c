package com.garrefen.ui.editor.util;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * This class is available to programmaticlly choose files with an
 * extension of 'xml'.
 *
 */
public class XmlFileChooser extends JFileChooser {

  public static final String code_id = "$Id: XmlFileChooser.java,v 1.3 2009/03/06 20:16:45 builder Exp $";

    public static class XmlFileFilter extends FileFilter {

        /**
         * Whether the given file is accepted by this filter.
         */
        public boolean accept(File f) {
            // Directories are accepted so the user can navigate. The suffix test is
            // case-sensitive, so "a.XML" is rejected.
            boolean accept = f.isDirectory();
            if (!accept) {
                String path = f.getPath();
                accept = path.endsWith(".xml");
            }
            return accept;
        }

        /**
         * The description of this filter. For example: "JPG and GIF Images"
         */
        public String getDescription() {
            return "XML Files (*.xml)";
        }
  }

  public XmlFileChooser() {
    this.setFileFilter(new XmlFileFilter());
    // A relative name resolves against the working directory, so its parent is the working
    // directory. The file need not exist.
    File f = new File("bogus.txt");
    f = new File(f.getAbsolutePath());
    this.setCurrentDirectory(f.getParentFile());
    // Defaults both the title and the approve button text to "Open".
    this.setPurpose("Open");
  }
  
  /**
   * Changes the dialog title an approve button text to the given string.
   * Good values include "Open" and "Save".
   */
  public void setPurpose(String s) {
    this.setDialogTitle(s);
    this.setApproveButtonText(s);
  }

}
