/*
 * Turns an object into read-only XML display text for the debugger, plus maps that tie places in
 * that text back to parts of the object. The object constructor first adds object locations to the
 * object. It then hands the object to the nested Builder, which serializes it to XML, parses it,
 * and walks the DOM, appending tags and text while counting lines. Finally the constructor takes
 * the line mapping from the Builder and builds the location mapping from the same decorated
 * object. The exception constructor instead shows a stack trace with empty mappings and marks the
 * Source as an error.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.LineNumberMapping;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.debugger.common.ObjectLocationDecorator;
import com.sun.idm.debugger.common.ObjectLocationMapper;
import com.sun.idm.debugger.common.ObjectTypeAndName;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.util.RuntimeExceptionWrapper;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
   Generate a source from an arbitrary object.
   We generate the source by processing the XML representation of the object.
 */

public class Source
{
    public final static String code_id = "$Id: Source.java,v 1.16 2008/11/05 21:56:27 devuser Exp $"; 

    /**
     * Text shown in the source editor: either the XML built by Builder or a printed stack trace.
     */
    private String _displayXML;
    /**
     * Line mapping made alongside _displayXML, where each element's location is recorded with the
     * line its tag starts on and the line its tag ends on.
     */
    private LineNumberMapping _lineNumberMapping;
    /**
     * Raw map from ObjectLocationMapper; callers only ever see an unmodifiable view of it, and it
     * is an empty HashMap for error sources.
     */
    private Map _objectLocationMapping;
    private String _displayName;
    private ObjectTypeAndName _sourceID;
    /**
     * Set only by the exception constructor, so it is false for every Source built from an object.
     */
    private boolean _isError;

    
    /**
       Generate the source for the given object, which may be either
       anonymous or predefined.
     */
    public Source(ObjectTypeAndName sourceID, Object object)
    {
        try
        {
            // The location decorations and both mappings below are all made from the object that
            // clone returns, not from the argument passed in.
            object = XmlObjectFactory.clone(object);
            
            // Builder and buildObjectLocationMapping both run after this call on the same
            // decorated object, so the locations they see are the ones added here.
            ObjectLocationDecorator.addObjectLocations(object);
            
            Builder builder = new Builder(object);
            _displayXML = builder.getDisplayXML();
            _sourceID = sourceID;
            
            _lineNumberMapping = builder.getLineNumberMapping();
            _objectLocationMapping = ObjectLocationMapper.buildObjectLocationMapping(object);
        }
        catch (GarrefenException e)
        {
            // Checked failures from cloning, decorating or mapping are rethrown unchecked, so this
            // constructor declares no checked exceptions.
            throw new RuntimeExceptionWrapper(e);
        }
    }
    
    /**
       Generate the source for an object that resulted in an error being generated.
       This displays the stack trace associated with the given exception.
     */
    public Source(ObjectTypeAndName sourceID, Exception e)
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter pw = new PrintWriter(stringWriter);
        e.printStackTrace(pw);
        // Flushing pushes any output still buffered in the PrintWriter into the StringWriter
        // before its text is read as the whole display.
        pw.flush();
        String stack = stringWriter.toString();
            
        _displayXML = stack;
        // Empty mappings keep both mapping getters non-null, so callers can handle an error source
        // like any other.
        _lineNumberMapping = new LineNumberMapping();
        _objectLocationMapping = new HashMap();
        _sourceID = sourceID;
        _isError = true;
    }
    
    /**
       Get the ID of the object this Source displays.
     */
    public ObjectTypeAndName getSourceID() { return _sourceID; }
    
    /**
       Get a human-readable name for the object.
     */
    public String getDisplayName()
    {
        // Every anonymous source shares one localized name; named ones join type and name with a
        // colon, e.g. type Rule and name Check give "Rule:Check".
        return ObjectLocation.isAnonymous(_sourceID) ? 
                L10N.localize("UI_DEBUGGER_ANONYMOUS_SOURCE_NAME") :
                _sourceID.getObjectType() + ":" + _sourceID.getObjectName();
    }
    
    /**
       Get the displayable XML for the object; this is the "source".
     */
    public String getDisplayXML() { return _displayXML; }

    /**
       Get the line number mapping for this object.
     */
    public LineNumberMapping getLineNumberMapping() { return _lineNumberMapping; }
    
    /**
       Get the object location mapping for this object.
     */
    public Map getObjectLocationMapping() { return Collections.unmodifiableMap(_objectLocationMapping); }
    
    /**
     * Uses the same ObjectLocation.isAnonymous test on the source ID as getDisplayName.
     */
    public boolean isAnonymous()
    {
        return ObjectLocation.isAnonymous(getSourceID());
    }
    
    public boolean isError()
    {
        return _isError;
    }
    
    // --------------------------------------------------------------
    // Builder
    // An inner class used when building a Source.  
    // Used to keep track of source-related state when building a source.
    // --------------------------------------------------------------
    
    private static class Builder
    {
        /**
         * Collects the display text; attribute values are escaped straight into this buffer rather
         * than passing through append.
         */
        private StringBuffer _displayXMLBuffer;
        private LineNumberMapping _lineNumberMapping;
        /**
         * Zero-based count of line breaks written so far, which is also the line the next appended
         * text starts on; only append advances it.
         */
        private int _currentLine;
        private int _currentIndent;
        
        public Builder(Object object)
        {
            try
            {
                String rawXML = XmlObjectFactory.toXml(object);
                Document document = XmlUtil.getDefault().parseString(rawXML, false);
                
                _displayXMLBuffer = new StringBuffer();
                _lineNumberMapping = new LineNumberMapping();
                _currentLine = 0;
                _currentIndent = 0;
                
                // The whole display comes from this one recursive walk from the root element;
                // afterwards the getters only read the finished buffer and mapping.
                processNode(document.getDocumentElement());
            }
            catch (GarrefenException e)
            {
                throw new RuntimeExceptionWrapper(e);
            }
        }
        
        private void incIndent() { _currentIndent += 2; }
        private void decIndent() { _currentIndent -= 2; }
        
        // Indentation is not written; the XML is shown as is.
        private void indent()
        {
        }
        
        /**
           Count the number of newlines in a String.  Treats \r\n like a single newline.
         */
        private int countNewLines(String str)
        {
            int rv = 0;
            
            for (int i = 0; i < str.length(); i++)
            {
                char c = str.charAt(i);
                if (c == '\n')
                {
                    rv++;
                }
                else if (c == '\r')
                {
                    // A lone \r counts as a line break, and when \n follows it the index skips
                    // that \n so the pair counts once, e.g. "a\r\nb\nc\r" gives 3.
                    rv++;
                    
                    if (i+1 < str.length())
                    {
                        char next = str.charAt(i+1);
                        if (next == '\n')
                        {
                            i++;
                        }
                    }
                }
            }
            
            return rv;
        }
        
        /**
         * Text that should move the line counter must go through here; returning this lets calls
         * chain, as in append("<").append(tag).
         */
        private Builder append(String str)
        {
            _displayXMLBuffer.append(str);
            _currentLine += countNewLines(str);
            return this;
        }
        
        // No extra newlines are written; line breaks come from the text nodes.
        private void newLine()
        {
        }
        
        /**
         * CDATA sections extend Text, so they are shown as plain text; any other node type is
         * reported on standard output and adds no display text.
         */
        private void processNode(Node node) throws GarrefenException
        {
            if (node instanceof Element)
            {
                processElement((Element)node);
            }
            else if (node instanceof Comment)
            {
                processComment((Comment)node);
            }
            else if (node instanceof Text)
            {
                processText((Text)node);
            } 
            else
            {
                System.out.println("Warning: unsupported node type: " + node.getClass().getName());
            }
        }
        
        /**
         * Decides only whether newLine and indent run around the children; content with no child
         * elements, such as a lone value, stays inline.
         */
        private boolean containsAtLeastOneElement(NodeList nodes)
        {
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node node = nodes.item(i);
                if (node instanceof Element)
                {
                    return true;
                }
            }
            
            return false;
        }
        
        private void processElement(Element e) throws GarrefenException
        {
            indent();
            
            ObjectLocation location = ObjectLocation.forElement(e);
            
            // Recorded before the opening tag is appended, so the start mapping holds the line the
            // tag begins on.
            _lineNumberMapping.addMapping(location, _currentLine, true);
            
            append("<").append(e.getTagName());
            
            int start = -1, end = -1;
            
            NamedNodeMap atts = e.getAttributes();
            String nameAttribute = null;
            if (atts != null)
            {
                int max = atts.getLength();
                for (int i = 0; i < max; i++)
                {
                    Attr att = (Attr)atts.item(i);
                    
                    String name = att.getName();
                    // objectLocationID is left out of the displayed text; every other attribute is
                    // written as name='value', with single quotes in the value escaped.
                    if (!(name.equals("objectLocationID")))
                    {
                        append(" ");
                        append(name);
                        append("=");

                        append("'");
                        // Writes into the buffer directly instead of through append, so line
                        // breaks inside an attribute value do not advance _currentLine.
                        XmlUtil.escape(_displayXMLBuffer, att.getValue(), '\'');
                        append("'");
                    }
                    
                    // The name attribute is captured whether or not it was displayed and stays
                    // null when absent; addElementMapping uses it to label the element.
                    if (name.equals("name"))
                    {
                        nameAttribute = att.getValue();
                    }
                }
            }
            
            _lineNumberMapping.addElementMapping(location, e.getTagName(), nameAttribute);
            
            NodeList children = e.getChildNodes();
            // Any child, even whitespace text or a comment, produces an open and close tag pair;
            // only an element with no children at all is written self-closing.
            if (children.getLength() > 0)
            {
                boolean hasElements = containsAtLeastOneElement(children);
                
                append(">");
                if (hasElements)
                {
                    newLine();
                }
                
                try
                {
                    // The finally restores the indent level even if a child throws.
                    incIndent();
                    processNodes(e.getChildNodes());
                }
                finally
                {
                    decIndent();
                }
                
                if (hasElements)
                {
                    indent();
                }
                
                append("</").append(e.getTagName()).append(">");
                
                _lineNumberMapping.addMapping(location, _currentLine, false);
                newLine();
            }
            else
            {
                append("/>");
                // Nothing appended since the start mapping contains a line break that append
                // counts, so start and end are always the same line here.
                _lineNumberMapping.addMapping(location, _currentLine, false);
                newLine();
            }
        }
        
        private void processText(Text t)
        {
            // DOM text data is already unescaped, so entities show as plain characters; its line
            // breaks are what advance the line count.
            String d = t.getData();
            append(d);
        }
        
        private void processComment(Comment c)
        {
            indent();
            // Comment data is written with one space of padding on each side.
            append("<!-- "); 
            append(c.getData());
            append(" -->");
            newLine();
        }
        
        private void processNodes(NodeList nodes) throws GarrefenException
        {
            for (int i = 0; i < nodes.getLength(); i++)
            {
                processNode(nodes.item(i));
            }
        }
        
        public String getDisplayXML() { return _displayXMLBuffer.toString(); }
        public LineNumberMapping getLineNumberMapping() { return _lineNumberMapping; }
    }
}
