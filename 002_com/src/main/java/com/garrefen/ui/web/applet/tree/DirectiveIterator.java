/*
 * Reads directives lazily from a line reader. Each non-blank line goes to a subclass parser that
 * can yield several directives, and those are returned one at a time before the next line is read.
 */
package com.garrefen.ui.web.applet.tree;

import java.io.BufferedReader;
import java.io.IOException;

abstract class DirectiveIterator {
   
    protected BufferedReader _inputStream;
    protected Directive[] _nextDirectives;
    protected int _index;

    DirectiveIterator(BufferedReader input) {
        _inputStream = input;
        _nextDirectives = null;
        _index = 0;
    }

    public boolean hasNext() {
        // When the current batch is used up, next() loads a new one and returns its first entry.
        // Resetting the index afterward makes the following next() return that entry again, so
        // hasNext consumes nothing.
        if ((_nextDirectives == null) || (_index >= _nextDirectives.length)) {
            next();
            _index = 0;
        }

        return (_nextDirectives != null);
    }

    public Directive next() {
        if ((_nextDirectives != null) &&
            (_index >= _nextDirectives.length)) {
            _nextDirectives = null;
            _index = 0;
        }

        while (_nextDirectives == null) {
            String lineBuffer;

            try {
                lineBuffer = _inputStream.readLine();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // At end of input the batch stays null, so next returns null and hasNext returns
            // false.
            if (lineBuffer == null) {
                break;
            }

            if (lineBuffer.trim().equals("")) {
                continue;
            }
            
            // When the parser returns null, the loop goes on to read the following line.
            _nextDirectives = parseInputLine(lineBuffer);
        }

        return ((_nextDirectives != null) ?
                _nextDirectives[_index++] : null);
    }

    protected abstract Directive[] parseInputLine(String lineBuffer);
}
