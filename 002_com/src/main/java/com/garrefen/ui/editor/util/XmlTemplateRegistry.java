/*
 * Loads a set of XML snippet templates once, keeps them by id, and expands them into indented XML
 * text with an optional initial selection range. The singleton constructor registers XmlTemplate
 * with XmlObjectFactory, then reads a resource list whose items it casts to XmlTemplate and stores
 * by id. A caller gets a Context from createInitialContext, which writes into the caller's buffer
 * and binds every template id, and then passes it to a template's processTemplate. That walk goes
 * through the template's DOM children, expands XmlTemplateRef elements through the Context
 * bindings, and records selection offsets in the Context as text is appended. toXml reuses the
 * same walk with a non-processing Context, so special elements come out as plain elements.
 */
package com.garrefen.ui.editor.util;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Controls creation of snippet XML text.
 */
public class XmlTemplateRegistry
{
    public static final String code_id = "$Id: XmlTemplateRegistry.java,v 1.6 2008/11/05 21:57:19 devuser Exp $";

    //----------------------------------------------------------------------
    // CONSTANTS

    /**
     * Number of spaces to extra indent each level of nesting.
     */
    public static final int INDENT_SPACES = 2;

    //----------------------------------------------------------------------
    // SINGLETON

    private static XmlTemplateRegistry _instance = null;
    /**
     * Creates the registry lazily on first call, which is when the template resource is read; if
     * the constructor throws, _instance stays null and the next call tries again.
     */
    public static synchronized XmlTemplateRegistry getInstance()
    {
        if( _instance == null ) _instance = new XmlTemplateRegistry();
        return( _instance );
    }

    //----------------------------------------------------------------------
    // PER-INSTANCE FIELDS

    private Map _templates;

    //----------------------------------------------------------------------
    // CONSTRUCTION

    /**
     * Constructor is private - uses singleton pattern via accessor
     *
     */
    private XmlTemplateRegistry()
    {
        _templates = new HashMap();

        // Registration comes before Registry.read so that the factory can build XmlTemplate
        // objects for elements named XmlTemplate while the resource is being read.
        XmlObjectFactory.register( XmlTemplate.ELEMENT,
                                   XmlTemplate.class.getName() );

        List templateList =
            (List) Registry.read( XmlTemplateRegistry.class,
                                  "xmlTemplateRegistry.xml" );

        for( Iterator it = templateList.iterator(); it.hasNext(); )
        {
            XmlTemplate template = (XmlTemplate) it.next();
            String id = template.getID();

            // A top-level template without an id aborts construction of the whole registry; with
            // duplicate ids, the later template replaces the earlier one in the map.
            if( id == null )
                throw new RuntimeException( "Top-level XmlTemplate has null id" );

            _templates.put( id, template );
        }
    }

    //----------------------------------------------------------------------
    // QUERY METHODS

    public XmlTemplate getTemplate( String id )
    {
        // Returns null for an id that was never loaded.
        return( (XmlTemplate) _templates.get( id ) );
    }

    //----------------------------------------------------------------------
    // INITIAL CONTEXT

    public Context createInitialContext( StringBuffer buf, int indent )
    {
        // The new context is in processing mode, so XmlTemplateRef, InitialSelection and
        // multi-comment elements are interpreted, not copied.
        Context rv = new Context( buf, indent, true );
        buildInitialContext( rv );
        return( rv );
    }

    private void buildInitialContext( Context context )
    {
        // Binds every loaded template under its id, which is how XmlTemplateRef lookups in
        // getTemplateReference find their targets; a caller's later putValue with the same key
        // replaces the binding for that context only.
        for( Iterator it = _templates.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) it.next();
            String key      = (String) entry.getKey();
            Object value    = entry.getValue();

            context.putValue( key, value );
        }
    }

    //----------------------------------------------------------------------
    // CONTEXT CLASS

    public static class Context
    {
        /**
         * A value of -1 in either selection field means no selection has been recorded yet; later
         * recordings overwrite earlier ones.
         */
        private int _initialSelectionStart = -1;
        private int _initialSelectionEnd = -1;

        private Map _bindings = new HashMap();
        /**
         * The caller's buffer, appended to in place; the selection offsets are positions in this
         * buffer, so they include any text it already held.
         */
        private StringBuffer _result;
        private int _indent;
        private boolean _isProcessing;
        /**
         * Stack of attribute names from nested InitialSelection elements; only the top entry is
         * consulted, so the innermost one wins.
         */
        private List _initialSelectionAttributeStack = new ArrayList();

        private Context( StringBuffer buf, int indent, boolean isProcessing )
        {
            _result = buf;
            _indent = indent;
            _isProcessing = isProcessing;
        }

        public void  putValue( String key, Object val )
        {
            _bindings.put( key, val );
        }

        public Object getValue( String key )
        {
            return( _bindings.get( key ) );
        }

        public int  getInitialSelectionStart()
        {
            return( _initialSelectionStart );
        }

        public void setInitialSelectionStart( int s )
        {
            _initialSelectionStart = s;
        }

        public int  getInitialSelectionEnd()
        {
            return( _initialSelectionEnd );
        }

        public void setInitialSelectionEnd( int s )
        {
            _initialSelectionEnd = s;
        }

        public StringBuffer getResult()
        {
            return( _result );
        }

        public Context append( Object o )
        {
            _result.append( o );
            return( this );
        }

        public void incIndent()
        {
            // Each nesting level adds INDENT_SPACES, so a context started at 4 writes child lines
            // at 6, then 8.
            _indent += XmlTemplateRegistry.INDENT_SPACES;
        }

        public void decIndent()
        {
            _indent -= XmlTemplateRegistry.INDENT_SPACES;
        }

        public void indent()
        {
            XmlUtil.addIndent( _result, _indent );
        }

        public void newLine()
        {
            append( "\n" );
        }

        public boolean isProcessing()
        {
            return( _isProcessing );
        }

        public void pushInitialSelectionAttribute( String attr )
        {
            _initialSelectionAttributeStack.add( attr );
        }

        public void popInitialSelectionAttribute()
        {
            // Removes the top entry; on an empty stack the list throws, so each pop is paired with
            // a push in processNode's finally block.
            _initialSelectionAttributeStack.remove( _initialSelectionAttributeStack.size() - 1 );
        }

        public String getInitialSelectionAttribute()
        {
            // Returns null when no InitialSelection attribute is active, which in processElement
            // matches no attribute name.
            if( _initialSelectionAttributeStack.size() > 0 )
            {
                return( (String) _initialSelectionAttributeStack.get( _initialSelectionAttributeStack.size() - 1 ) );
            }

            return( null );
        }
    }

    //----------------------------------------------------------------------
    // XmlTemplate CLASS

    public static class XmlTemplate
        extends AbstractXmlObject
    {
        private String _id;
        private String _tip;
        /**
         * The element's child list as returned by getChildNodes, kept for every later expansion of
         * this template.
         */
        private NodeList _body;

        // Special tag for a template reference. It contains a single attribute
        // providing the ID of the template to substitute at the current
        // location.
        private static final String ELEMENT_TEMPLATE_REF = "XmlTemplateRef";

        // Special tag identifying the location where the initial selection
        // should be. If the body does not contain an element with the initial
        // selection, it can contain the InitialSelection element,
        // which identifies the location of the selection.
        private static final String ELEMENT_INITIAL_SELECTION = "InitialSelection";

        // Optional attribute for the "InitialSelection" element indicating
        // that the initial selection should be a given element's attribute
        // value.
        private static final String ATT_ATTRIBUTE = "attribute";

        // Special tag allowing multi-line comments (like for item help text).
        // TODO: Perhaps this should be an attribute that indicates the comment
        // should be split into multiple lines when rendered.
        private static final String ELEMENT_MULTI_COMMENT = "multi-comment";

        /**
         * Tag name used both for the factory registration and for the tags toXml writes.
         */
        private static final String ELEMENT = "XmlTemplate";

        private static final String ATT_ID  = "id";
        private static final String ATT_TIP = "tip";

        public XmlTemplate( Element e )
        {
            _id = XmlUtil.getAttribute( e, ATT_ID );
            _tip = XmlUtil.getAttribute( e, ATT_TIP );
            _body = e.getChildNodes();
        }

        public String getElementName() { return( ELEMENT ); }

        public String getID() { return( _id ); }
        public String getTip() { return( _tip ); }

        /**
         * Writes the template as its own XML: a start tag with id and tip when present, the body
         * copied without interpreting special tags, then the end tag. The body's first level is
         * indented at the same level as the tag itself.
         */
        public void toXml( StringBuffer b, int indent )
        {
            XmlUtil.addOpenStartTag( b, indent, getElementName() );

            if( _id != null )
            {
                XmlUtil.addAttribute( b, ATT_ID, _id );
            }

            if( _tip != null )
            {
                XmlUtil.addAttribute( b, ATT_TIP, _tip );
            }

            b.append( ">\n" );

            processTemplate( new Context( b, indent, false ) );

            XmlUtil.addEndTag( b, indent, getElementName() );
        }

        public void processTemplate( Context context )
        {
            processNodes( context, _body );
        }

        private void processNodes( Context context, NodeList nodes )
        {
            for( int i = 0; i < nodes.getLength(); i++ )
            {
                Node node = nodes.item( i );
                processNode( context, node );
            }
        }

        /**
         * Always false in a non-processing context, so in toXml special tags fall through to the
         * ordinary element branch.
         */
        private boolean isSpecialElement( Context context, Node node, String name )
        {
            if( !context.isProcessing() ) return( false );
            if( !(node instanceof Element) ) return( false );
            Element element = (Element) node;
            return( element.getTagName().equals( name ) );
        }

        /**
         * Returns null when the node is not a reference; a reference that has no id, or whose id
         * is not bound to an XmlTemplate in the context, throws instead.
         */
        private XmlTemplate getTemplateReference( Context context, Node node  )
        {
            if( !isSpecialElement( context, node, ELEMENT_TEMPLATE_REF ) ) return( null );

            String ref = XmlUtil.getAttribute( (Element) node, ATT_ID );

            if( ref == null )
                throw new RuntimeException( "Template ref missing ID: " + ref );

            // Lookup goes through the context bindings, not the registry map, so references
            // resolve only to what createInitialContext or the caller put there.
            Object value = context.getValue( ref );
            if( value instanceof XmlTemplate )
                return( (XmlTemplate) value );

            throw new RuntimeException( "Unresolved template reference: " + ref );
        }

        private void processNode( Context context, Node node  )
        {
            // Referenced templates expand into the same context, sharing its buffer, indent level
            // and selection state.
            XmlTemplate template = getTemplateReference( context, node );
            if( template != null )
            {
                template.processTemplate( context );
            }
            else if( isSpecialElement( context, node, ELEMENT_INITIAL_SELECTION ) )
            {
                String attribute =
                    XmlUtil.getAttribute( (Element) node, ATT_ATTRIBUTE );

                // Without an attribute, the selection covers everything the children append. For
                // example, if the buffer holds 120 characters and the children add 15, the
                // selection becomes 120 to 135.
                if( attribute == null )
                {
                    int start = context.getResult().length();
                    processNodes( context, ( (Element) node ).getChildNodes() );
                    int end = context.getResult().length();

                    context.setInitialSelectionStart( start );
                    context.setInitialSelectionEnd( end );
                }
                else
                {
                    // With an attribute, the name is pushed so that a descendant element carrying
                    // that attribute selects its value; the finally block pops it even when
                    // processing throws.
                    context.pushInitialSelectionAttribute( attribute );
                    try
                    {
                        processNodes( context, ( (Element) node ).getChildNodes() );
                    }
                    finally
                    {
                        context.popInitialSelectionAttribute();
                    }
                }
            }
            else if( isSpecialElement( context, node, ELEMENT_MULTI_COMMENT ) )
            {
                Element element = (Element) node;
                processMultiLineComment( context, element );
            }
            else if( node instanceof Element )
            {
                Element element = (Element) node;
                processElement( context, element );
            }
            else if( node instanceof Comment )
            {
                processComment( context, (Comment) node );
            }
            else if( node instanceof Text )
            {
                processText( context, (Text) node );
            }
            else
            {
                // Node types that are not elements, comments or text (for example processing
                // instructions) are rejected; CDATA sections are Text in DOM, so the previous
                // branch handles them.
                throw new RuntimeException( "Unsupported node type: " + node.getClass().getName() );
            }
        }

        private void processMultiLineComment( Context context, Element e )
        {
            // The content is wrapped at 80 characters, and each line is padded to the widest line
            // so the closing markers line up. Lines of 78 and 40 characters both become 78 wide.
            // Empty content writes nothing.
            String text = XmlUtil.getContent( e );
            List lines = XmlTemplateRegistry.wordWrap( text, 80 );

            // Find the maximum line length, we use this to pad out the lines.
            int maxWidth = 0;
            for( Iterator it = lines.iterator(); it.hasNext(); )
            {
                String line = (String) it.next();
                if( line.length() > maxWidth ) maxWidth = line.length();
            }

            for( Iterator it = lines.iterator(); it.hasNext(); )
            {
                String line = (String) it.next();

                context.indent();
                context.append( "<!-- " );
                context.append( Util.rpad( line, maxWidth, ' ' ) );
                context.append( " -->" );
                context.newLine();
            }
        }

        /**
         * Writes one element with its attributes in single quotes. If an attribute's name matches
         * the active InitialSelection attribute, its escaped value's offsets become the selection.
         * For example, with 50 characters written before the value "foo", the selection is 50 to
         * 53.
         */
        private void processElement( Context context, Element e )
        {
            context.indent();
            context.append( "<" ).append( e.getTagName() );

            int start = -1;
            int end = -1;

            // Put out attributes.
            NamedNodeMap atts = e.getAttributes();
            if( atts != null )
            {
                int max = atts.getLength();
                for( int i = 0; i < max; i++ )
                {
                    Attr att = (Attr) atts.item( i );
                    String name = att.getName();
                    boolean isInitialSelection = name.equals( context.getInitialSelectionAttribute() );

                    context.append( " " );
                    context.append( name );
                    context.append( "=" );

                    // If this is the initial selection attribute, then
                    // grab the start offset of the selection.
                    context.append( "'" );

                    // Offsets are taken after the opening quote and before the closing quote, so
                    // only the value itself is selected.
                    if( isInitialSelection ) start = context.getResult().length();

                    XmlUtil.escape( context.getResult(), att.getValue(), '\'' );

                    if( isInitialSelection ) end = context.getResult().length();

                    context.append( "'" );
                }
            }

            // Find out if we need to close the element now, or if there
            // will be child nodes.
            NodeList children = e.getChildNodes();
            // Any child node counts, including whitespace-only text, so such an element gets
            // separate open and close tags even though trimmed whitespace writes nothing.
            if( children.getLength() > 0 )
            {
                context.append( ">" );
                context.newLine();

                try
                {
                    // The finally block restores the indent even if a child throws, keeping the
                    // shared context balanced.
                    context.incIndent();

                    processNodes( context, e.getChildNodes() );
                }
                finally
                {
                    context.decIndent();
                }

                context.indent();
                context.append( "</" ).append( e.getTagName() ).append( ">" );
                context.newLine();
            }
            else
            {
                context.append( "/>" );
                context.newLine();
            }

            // If there was any indication that the initial selection
            // should start at this element, then set up the selection.
            if( start != -1 )
            {
                context.setInitialSelectionStart( start );
                context.setInitialSelectionEnd( end );
            }
        }

        private void processText( Context context, Text t )
        {
            // Text is trimmed and appended inline, with no indent or newline, so whitespace
            // between elements disappears; it is escaped with the single quote as the quote
            // character.
            String d = t.getData().trim();
            XmlUtil.escape( context.getResult(), d, '\'' );
        }

        private void processComment( Context context, Comment c )
        {
            context.indent();
            context.append( "<!-- " );
            // Comment data is written unchanged on its own indented line.
            context.append( c.getData() );
            context.append( " -->" );
            context.newLine();
        }

    }

    //----------------------------------------------------------------------
    // HELPER METHODS

    /**
     * Word wraps a string into multiple lines.
     *
     * @param text
     *  String to be wrapped
     *
     * @param lineWidth
     *  Maximum width of the line.
     *
     * @return
     *  List of lines, broken at line boundaries once the given width
     *  would be exceeded.
     */
    private static List wordWrap( String text, int lineWidth )
    {
        List lines = new ArrayList();
        // Line boundaries split the text into segments, each ending at a break opportunity with
        // its trailing space attached.
        BreakIterator boundary = BreakIterator.getLineInstance();
        boundary.setText( text );

        StringBuffer currentLine = new StringBuffer();
        int start = boundary.first();

        int end = boundary.next();
        while( end != BreakIterator.DONE )
        {
            String next = text.substring( start, end );

            // A segment is moved to a new line only when it would push the current line past
            // lineWidth, so a line may reach exactly lineWidth. With width 10, "aaaa bbbb cccc"
            // gives "aaaa bbbb " and "cccc". A segment longer than the width stays unbroken, so
            // that line exceeds lineWidth.
            if( (currentLine.length() + next.length()) > lineWidth )
            {
                lines.add( currentLine.toString() );
                currentLine.setLength( 0 );
            }

            currentLine.append( next );
            start = end;
            end = boundary.next();
        }

        // Flushes the last partial line; empty text yields an empty list.
        if( currentLine.length() > 0 ) lines.add( currentLine.toString() );

        return( lines );
    }

    // Find snippet to use for this item.
    public XmlTemplate findXPressTemplate( Menus.ItemDef itemDef )
    {
        // Uses the singleton registry, not this instance, to look up ids of the form "XPRESS#"
        // plus a path.
        XmlTemplateRegistry reg = XmlTemplateRegistry.getInstance();

        XmlTemplate template = null;

        // Tries path indexes from the item's depth down to 0 and stops at the first id that is
        // loaded; returns null if none matches.
        for( int i = itemDef.getDepth(); i >= 0; i-- )
        {
            String path = itemDef.getPathNameToParent( i );
            String id = "XPRESS#" + path;

            template = reg.getTemplate( id );
            if( template != null ) break;
        }

        return( template );
    }

}
