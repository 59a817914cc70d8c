/*
 * Represents an error as a tree in which each node holds messages, the class name and stack trace
 * of a Throwable, and child errors. Nodes are built from one Message, from a Throwable with its
 * causes, or by parsing a ResultError XML element, and toXml writes the layout that parseXml reads
 * back. getMessage walks the tree depth first into indented text, while getFirstStackTrace follows
 * only the first child at each level. A null message or child array means there are none.
 */
package com.garrefen.object;

import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

public class ResultError extends AbstractXmlObject
{
    public static final String code_id = "$Id: ResultError.java,v 1.5.8.1 2009/03/24 22:34:52 dev1 Exp $";
    
    public static final String ELEMENT = "ResultError";
    
	/**
	 * Has the same value as ResultItem.ERROR, the type string that ResultItem.isError checks for.
	 */
	public static final String ITEM_TYPE = "error";
    
    /**
     * Null means no messages; getMessage then prints only the throwable class, and only when there
     * are no nested errors either.
     */
    private Message _messages[];
    
    /**
     * Child errors, printed indented under this one and written as nested ResultError elements; a
     * non-null array must hold at least one element because getFirstStackTrace reads index 0.
     */
    private ResultError _nestedErrors[];
    
    /** Class name of the root {@link Throwable}. */
    private String _throwableClass;
    
    /** Stack trace of the root {@link Throwable}. */
    private String _stackTrace;
    
    public static final String ATT_THROWABLE = "throwable";
    public static final String EL_STACK = "StackTrace";
    
    public ResultError()
    {
    }
    
    public ResultError(Message msg)
    {
        // A null message leaves _messages null, the same state the no-argument constructor gives.
        if (msg != null) {
            _messages = new Message [1];
            _messages[0] = msg;
        }
    }
    
    /**
     * Builds the tree from a Throwable; null gives an empty error. A GarrefenException contributes
     * its own message list and one nested error for each wrapped exception, each built
     * recursively. Any other Throwable contributes its localized message and a flat list of its
     * cause chain.
     */
    public ResultError(Throwable t)
    {
        if (t != null) {
            setThrowableClass(t.getClass().getName());
            setStackTrace(getStackTrace(t));
            if (t instanceof GarrefenException) {
                GarrefenException we = (GarrefenException)t;
                List msgs = we.getMessages();
                if (msgs != null) {
                    // An empty list gives a zero-length array rather than null, so getMessage then
                    // prints nothing for this node, not even the class name.
                    _messages = (Message[])msgs.toArray(new Message [msgs.size()]);
                }
                int wrapped = we.getExceptionCount();
                if (wrapped > 0) {
                    _nestedErrors = new ResultError [wrapped];
                    for (int i = 0; i < wrapped; i++) {
                        Throwable nested = we.getException(i);
                        // Each wrapped exception gets a full subtree, and one that is not itself a
                        // GarrefenException brings its own cause chain along.
                        _nestedErrors[i] = new ResultError(nested);
                    }
                }
            } else {
                Message[] messages = getThrowableMessages(t);
                setMessages(messages);

                // Each cause becomes a sibling child rather than a child of the previous cause, so
                // A caused by B caused by C yields one node for A with two children, B then C,
                // neither with children of its own.
                Throwable current = t.getCause();
                List<ResultError> nestedErrors = new ArrayList<ResultError>();
                while (current != null) {
                    ResultError resError = new ResultError();
                    String throwableClass = current.getClass().getCanonicalName();
                    String stackTrace = getStackTrace(current);
                    messages = getThrowableMessages(current);
                    resError.setThrowableClass(throwableClass);
                    resError.setStackTrace(stackTrace);
                    resError.setMessages(messages);
                    nestedErrors.add(resError);
                    current = current.getCause();
                }
                
                if (!nestedErrors.isEmpty()) {
                    _nestedErrors = new ResultError[nestedErrors.size()];
                    for (int i =0; i < nestedErrors.size(); i++) {
                        _nestedErrors[i] = nestedErrors.get(i);
                    }
                }
            }
        }
    }
    
    /**
     * Captures printStackTrace output as a string; the flush matters because the PrintWriter
     * buffers, so reading the byte stream first could miss the trace. The bytes are decoded with
     * the platform default charset.
     */
    private String getStackTrace(Throwable t) {
        String stackString = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            PrintWriter pw = new PrintWriter(os);
            try {
                t.printStackTrace(pw);
                pw.flush();
                stackString = os.toString();
            } finally {
                pw.close();
            }
        } finally {
            try {
                os.close();
            } catch (IOException ioe) {
                // Ignore
            }
        }
        return stackString;
    }
    
    /**
     * Returns null when the Throwable has no localized message, so a message-less cause shows just
     * its class name in getMessage.
     */
    private Message[] getThrowableMessages(Throwable t) {
        Message[] messages = null;
        String msg = t.getLocalizedMessage();
        if (msg != null) {               
            messages = new Message[1];
            messages[0] = new Message(msg);
        }
        return messages;
    }
    
    
    public ResultError(Element e) throws GarrefenException
    {
        parseXml(e);
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    public Message[] getMessages() {
        return _messages;
    }

    public void setMessages(Message[] msgs) {
        _messages = msgs;
    }

    public ResultError[] getNestedErrors() {
        return _nestedErrors;
    }

    public void setNestedErrors(ResultError[] e) {
        _nestedErrors = e;
    }
    
    /**
     * @return the class name of the root {@link Throwable}.
     */
    public String getThrowableClass() {
        return _throwableClass;
    }
    
    /**
     * Sets the class name of the root Throwable.
     * 
     * @param  name  The class name of the root Throwable.
     */
    public void setThrowableClass(String name) {
        _throwableClass = name;
    }

    /**
     * @return  The stack trace of the root {@link Throwable}.
     */
    public String getStackTrace() {
        return _stackTrace;
    }

    /**
     * @param s  The new stack trace.
     */
    public void setStackTrace(String s) {
        _stackTrace = s;
    }

    /**
     * Recursively searches the ResultError tree and returns the stack trace
     * attached to the first (deepest) error.
     * 
     * @return  The first stack trace, or <tt>null</tt> if no stack trace could
     *          be found.
     */
    public String getFirstStackTrace() {
        // Follows index 0 only: if the root's first child and its descendants have no trace but a
        // second child does, the root's own trace is returned, since the second child is never
        // visited.
        String trace = null;
        if (_nestedErrors != null) {
            trace = _nestedErrors[0].getFirstStackTrace();
        }
        if (trace == null) {
            trace = _stackTrace;
        }
        return trace;
    }

    /**
     * @return  The error message, including the throwable class name and
     *          messages from all of the nested errors, indented.
     */
    public String getMessage(Locale locale) {
    	StringBuffer b = new StringBuffer();
        getMessage(locale, b, 0);
        return b.toString();
    }
    
    /**
     * Adds a newline only when the buffer already has text, so the output never starts with a
     * blank line; then pads with the given number of spaces.
     */
    private void indent(StringBuffer b, int indent) {
    	if (b.length() > 0) {
    		b.append("\n");
    	}
    	for (int i = 0; i < indent; i++) {
    		b.append(" ");
    	}
    }
    
    /**
     * Writes one line per message as "class: text", or just the text when the class is null, or
     * the bare class name for a leaf without messages, then recurses two spaces deeper. A node
     * with messages absent but children present writes no line of its own. Example: root X with
     * message boom and child Y with message cause gives "X: boom", a newline, then "  Y: cause".
     * Only the public overload uses the return value, the whole shared buffer.
     */
    private String getMessage(Locale locale, StringBuffer b, int indent) {
        if (_messages == null) {
        	if (_nestedErrors == null) {
	        	indent(b, indent);
		        b.append(_throwableClass);
        	}
        } else {
            for (int i = 0; i < _messages.length; i++) {
		        Message msg = _messages[i];
		        String s = msg.getMessage(locale);
		        
		        indent(b, indent);
		        if (_throwableClass != null) {
			        b.append(_throwableClass);
			        b.append(": ");
		        }
		        b.append(s);
            }
	    }
        if (_nestedErrors != null) {
            for (int i = 0; i < _nestedErrors.length; i++) {
	        	_nestedErrors[i].getMessage(locale, b, indent + 2);
	        }
        }
        return b.toString();
    }
    
    public String getMessage()
    {
    	return getMessage(null);
    }
    
    public String toString() {
    	return getMessage();
    }
    
    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_THROWABLE, _throwableClass);
        
        b.append(">\n");         
        
        // Children are written in a fixed order, messages, then the stack trace, then nested
        // errors; parseXml accepts any order but keeps messages and nested errors in document
        // order.
        int indent2 = indent + 2;
        if (_messages != null) {
        	for (int i = 0; i < _messages.length; i++) {      		
        		Message msg = _messages[i];
        		msg.toXml(b, indent2);
        	}
        }
        if (_stackTrace != null) {
            XmlUtil.addStartTag(b, indent2, EL_STACK, false);
            XmlUtil.addContent(b, _stackTrace);
            XmlUtil.addEndTag(b, 0, EL_STACK);
        }
        if (_nestedErrors != null) {
   	        for (int i = 0; i < _nestedErrors.length; i++) {
   	        	_nestedErrors[i].toXml(b, indent2);
   	        }
        }
        
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }
    
    /**
     * Message and ErrorMessage children both go into the message array in document order, a later
     * StackTrace child replaces an earlier one, ResultError children are parsed recursively, and
     * other tags are ignored. Arrays are created only when at least one matching child exists, so
     * absent children leave the fields null.
     */
    private void parseXml(Element e) throws GarrefenException
    {
        ArrayList messages = null;
        ArrayList errors = null;
        _throwableClass = XmlUtil.getAttribute(e, ATT_THROWABLE);
        
        for (Element child = XmlUtil.getChildElement(e); 
             child != null; child = XmlUtil.getNextElement(child)) {
        
            String tag = child.getTagName();

            if (tag.equals("Message")) {
	        	Message msg = new Message(child);
	        	if (messages == null) {
	        		messages = new ArrayList();
	        	}
	        	messages.add(msg);
	        } else if (tag.equals("ErrorMessage")) {
	        	ErrorMessage msg = new ErrorMessage(child);
	        	if (messages == null) {
	        		messages = new ArrayList();
	        	}
	        	messages.add(msg);
            } else if (tag.equals(EL_STACK)) {
                _stackTrace = XmlUtil.getContent(child);
            } else if (tag.equals(ResultError.ELEMENT)) {
            	if (errors == null) {
            		errors = new ArrayList();
            	}
            	errors.add(new ResultError(child));
            }
        }
        
        if (messages != null) {
        	_messages = (Message[])messages.toArray(new Message [messages.size()]);
        }
        if (errors != null) {
            _nestedErrors = (ResultError[])errors.toArray(new ResultError [errors.size()]);
        }
    }
}
