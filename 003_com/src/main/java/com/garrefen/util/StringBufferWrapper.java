/*
 * Forwards append, read and length calls to the single StringBuffer b, which is created at
 * construction. getBuffer returns that same buffer, so changes made through it and through the
 * wrapper show in both. The indent increment, default 2, is only stored and returned here.
 */
package com.garrefen.util;

public class StringBufferWrapper {

    public static final String code_id = "$Id: StringBufferWrapper.java,v 1.2 2008/11/05 21:58:58 jsmith Exp $";

    StringBuffer b;

    public StringBufferWrapper() {
        b = new StringBuffer();
    }

    public StringBufferWrapper(int length) {
        b = new StringBuffer(length);
    }

    /**
     * A null s throws NullPointerException from the StringBuffer constructor.
     */
    public StringBufferWrapper(String s) {
        b = new StringBuffer(s);
    }
    
    public StringBuffer getBuffer() {
        return b;
    }
    
    public void append(String s) {
        b.append(s);
    }
    
    /**
     * A null Integer appends the text null through StringBuffer's Object overload.
     */
    public void append(Integer i) {
        b.append(i);
    }
    
    public void append(char c) {
        b.append(c);
    }
    
    public void append(int i) {
        b.append(i);
    }
    
    public char charAt(int index) {
        return b.charAt(index);
    }

    public String toString() {
        return b.toString();
    }
    
    public String substring(int start) {
        return b.substring(start);
    }
    
    public String substring(int start, int end) {
        return b.substring(start, end);
    }
    
    public int length() {
        return b.length();
    }
    
    public void setLength(int len) {
        b.setLength(len);
    }
    
    protected int _indentIncrement = 2;

    public int getIndentIncrement() {
        return _indentIncrement;
    }

    public void setIndentIncrement(int i) {
        _indentIncrement = i;
    }

}
