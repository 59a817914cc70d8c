/*
 * Turns each input line into at most one tree directive, using an XMLDirective parser and a
 * context stack that last as long as the iterator. Context open and close lines only push or pop
 * stack frames, so later Row lines can inherit attributes from the enclosing Context lines.
 */
package com.garrefen.ui.web.applet.tree;

import java.io.BufferedReader;
import java.util.Hashtable;

class XMLDirectiveIterator extends DirectiveIterator {
  private Directive.ContextStack _contextFrames;

  private XMLDirective _parser;

  XMLDirectiveIterator(BufferedReader input, String baseId) {
    super(input);

    _contextFrames = new Directive.ContextStack();
    _parser        = new XMLDirective();
  }

  protected Directive[] parseInputLine(String line) {
    Directive directive = _parser.deserialize(line, _contextFrames);

    if (directive != null) {
      if (directive.isType("open")) {
        Hashtable contextFrame = directive.getParameters();

        _contextFrames.pushContext(contextFrame);

        directive = null;
      } else if (directive.isType("close")) {
        _contextFrames.popContext();

        directive = null;
      }
    }

    // Null tells the caller that this line produced no directive.
    return ((directive != null) ? new Directive[] { directive } : null);
  }
}
