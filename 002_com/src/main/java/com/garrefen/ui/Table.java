/*
 * Builds the HTML for a tabular page. A table holds column definitions, rows of cell objects,
 * bottom and top button arrays, and page-level settings such as titles, post, sort and link URLs,
 * error text and hidden form data; concrete subclasses fill these in through generate and the
 * setters. Rendering code then asks for markup cell by cell and button by button. getCellHtml and
 * getButtonHtml either handle known types directly or find a public one-argument toHTML by
 * reflection, and otherwise fall back to escaped toString or a plain submit input. The nested Cell
 * and Button types each build their own markup from a RequestState, using its locale for message
 * lookup and its page information and response to encode URLs. sort reorders the shared row array
 * in place by one column.
 */
package com.garrefen.ui;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.DateTime;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.util.HtmlUtil;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.HtmlBuffer;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Abstract base class for elements that provde a table view. This
 * class is subclassed by classes that implement either a static or
 * sorting view in a particular implementation (sorting, html, filtering,
 * etc).
 */
public abstract class Table
{
    public static final String code_id = "$Id: Table.java,v 1.23.8.2 2009/08/11 19:38:34 builder Exp $";

    /**
     * Class name under which the trace facility is obtained; getCellHtml logs exceptions from
     * reflective toHTML calls through TRACE.
     */
    private static final String CLASS = "com.garrefen.ui.Table";
    private static final Trace TRACE = TraceManager.getTrace( CLASS );

    String _type;
    String _title;
    String _subTitle;
    public String _headerLinks;

    /**
     * getLinkURL and getSortURL fall back to this value when their own URL is not set.
     */
    String _postURL; // This is the page to post to
    String _sortURL; // This is the page to use to sort the table

    /**
     * A table column. The name identifies the column for sorting and getColumnIndex, and is also
     * the display label when no separate label is given.
     */
    public static class Column {
        String _name;
        String _label;
        /**
         * Defaults to true. Only the two constructors that take a boolean change it, so columns
         * built from a name, or a name and label, report isWrap false.
         */
        boolean _nowrap=true;

        public Column( String name ) {
            _name = name;
        }

        public Column( String name, boolean nowrap ) {
            _name = name;
            _nowrap = nowrap;
        }

        public Column( String name, String label ) {
        	_name = name;
        	_label = label;
        }

        public Column( String name, String label, boolean nowrap ) {
        	_name = name;
        	_label = label;
        	_nowrap = nowrap;
        }

        public String getName() { return _name; }
        public String getLabel() { return _label; }
        /**
         * Inverts the stored no-wrap flag, so a column constructed with nowrap false reports true
         * here.
         */
        public boolean isWrap() { return !_nowrap; }
    }

    /**
     * A form button. The name becomes the HTML field name, and the value is treated as a message
     * key that is localized when rendered.
     */
    public static class Button {
        String _name;
        String _value;

        /**
         * Leaves both fields null. ActionButton and the array-only SelectButton constructor reach
         * this constructor implicitly and then assign the fields themselves.
         */
        public Button() {
            _name = null;
            _value = null;
        }

        public Button( String name, String value ) {
            _name = name;
            _value = value;
        }

        public String getName() {
            return _name;
        }

        /**
         * Removes one trailing colon, so "Delete:" becomes "Delete"; a null name stays null.
         */
        public String getNameNoColon() {
            String name = getName();
            if ( name!= null && name.endsWith(":") )
                return name.substring(0,name.length()-1);
            return name;
        }

        public String getValue() {
            return _value;
        }

        /**
         * Produces a submit input whose value is the localized, XML-escaped text for the value
         * key; the name is inserted exactly as stored.
         */
        public String toHTML( RequestState req ) {
            StringBuffer html =  new StringBuffer();
            html.append("<input type=\"submit\" name=\"");
            html.append(getName());
            html.append("\" value=\"");
            html.append(XmlUtil.escape(req.getLocalizedString(getValue())));
            html.append("\" class=\"formbutton\">");
            return html.toString();
        }
    }

    /**
     * A plain button whose click handler writes the given command and id into the form's command
     * and id fields and then submits the form. The page form therefore needs fields with those
     * names for the assignments to take effect.
     */
    public static class ActionButton extends Button {

        String _commandVal = null;
        String _idVal = null;

        public ActionButton( String name, String value, String idVal ) {
            _name = name;
            _value = value;
            _idVal = idVal;
        }
        public ActionButton( String name, String value, String command, String idVal ) {
            _name = name;
            _value = value;
            _commandVal = command;
            _idVal = idVal;
        }

        public String toHTML( RequestState req ) {
            StringBuffer buttonHtml =  new StringBuffer();
            String value = XmlUtil.escape(req.getLocalizedString(_value));
            // The name is reused as the element id and as the label's for target, which ties the
            // empty label to this input.
            String id = _name;

            buttonHtml.append("<label for=\"");
            buttonHtml.append(id);
            buttonHtml.append("\"></label>");
            buttonHtml.append("<input type=\"button\" name=\"");
            buttonHtml.append(_name);
            buttonHtml.append("\" value=\"");
            buttonHtml.append(value);
            buttonHtml.append("\" id=\"");
            buttonHtml.append(id);
            buttonHtml.append("\" class=\"formbutton\"");
            buttonHtml.append(" onClick=\"");
            // Each assignment is emitted only when its value is non-null; with both null, the
            // handler just submits the form.
            if (_commandVal != null) {
                buttonHtml.append("this.form.command.value=\'");
                buttonHtml.append(_commandVal);
                buttonHtml.append("\';");
            }

            if (_idVal != null) {
                buttonHtml.append("this.form.id.value=\'");
                buttonHtml.append(_idVal);
                buttonHtml.append("\';");
            }

            buttonHtml.append("this.form.submit();\">");

            return buttonHtml.toString();
        }
    }

    /**
     * A button whose onClick calls the named JavaScript function with the button name and two
     * empty strings. For example, command "doIt" and name "X" give doIt('X','','').
     */
    public static class JavascriptButton extends Button {

        String _command;
        public JavascriptButton( String name, String value, String command ) {
            super(name, value);
            _command = command;
        }

        public String toHTML( RequestState req ) {
            StringBuffer buttonHtml =  new StringBuffer();
            String value = XmlUtil.escape(req.getLocalizedString(_value));

            buttonHtml.append("<label for=\"");
            buttonHtml.append(value);
            buttonHtml.append("\"></label>");

            buttonHtml.append("<input type=\"button\" name=\"");
            buttonHtml.append(_name);
            buttonHtml.append("\" value=\"");
            buttonHtml.append(value);
            buttonHtml.append("\" class=\"formbutton\"");
            buttonHtml.append(" onClick=\"");
            buttonHtml.append( _command + "('"+_name+"','','');\">");
            return buttonHtml.toString();
        }
    }

    /**
     * A button whose click calls submitCommand with the enclosing form and the button name; that
     * script function must exist on the page.
     */
    public static class SubmitCommandButton extends Button {

        public SubmitCommandButton( String name, String value ) {
            super(name, value);
        }

        public String toHTML( RequestState req ) {
            StringBuffer buttonHtml =  new StringBuffer();
            // Unlike Button and ActionButton, the value is escaped without being localized, so it
            // must already be display text.
            String value = XmlUtil.escape(_value);
            String id = _name;

            buttonHtml.append("<label for=\"");
            buttonHtml.append(id);
            buttonHtml.append("\"></label>");
            buttonHtml.append("<input type=\"Button\" name=\"");
            buttonHtml.append(_name);
            buttonHtml.append("\" value=\"");
            buttonHtml.append(value);
            buttonHtml.append("\" id=\"");
            buttonHtml.append(id);
            buttonHtml.append("\" class=\"formbutton\"");
            buttonHtml.append(" onClick=\"");
            buttonHtml.append("submitCommand(this.form,'"+getName()+"');\">");
            return buttonHtml.toString();
        }
    }


    /**
     * A drop-down built from parallel arrays: names hold the displayed text (message keys,
     * localized at render time) and values hold the option values. A change calls newMenuSelection
     * on the page.
     */
    public static class SelectButton extends Button {
        String [] _names;
        String[] _values;
        String _selectedName;
        /**
         * When true, the label text is shown before the select and the leading prompt option is
         * left out.
         */
        boolean _makeTitle = false;
        /**
         * When true, options are ordered by localized name; see toHTML.
         */
        boolean _sortNames = false;
        String _label = null;

        /**
         * With no name, toHTML uses "New..." as the select's name and id.
         */
        public SelectButton( String[] names, String[] values ) {
            _names = names;
            _values = values;
        }

        public SelectButton( String name, String[] names, String[] values ) {
            super( name, null );
            _names = names;
            _values = values;
        }

        public SelectButton( String name, String[] names, String[] values, String selectedName, boolean makeTitle ) {
            super( name, null );
            _names = names;
            _values = values;
            _selectedName = selectedName;
            _makeTitle = makeTitle;
        }

        public SelectButton( String name, String[] names, String[] values, String selectedName, boolean makeTitle, String label ) {
            super( name, null );
            _names = names;
            _values = values;
            _selectedName = selectedName;
            _makeTitle = makeTitle;
            _label = label;
        }

        /**
         * @exclude
         */
        public void setSortNames( boolean sort ) {
            _sortNames = sort;
        }

        /**
         * @exclude
         */
        public boolean getSortNames( ) {
            return _sortNames;
        }

        public String[] getNames(){ return _names; }
        public String[] getValues(){ return _values; }

        /**
         * Builds a label and a select whose name and id are the button name. Each option's value
         * comes from the values array and its text from the localized names array. An option is
         * marked selected when its localized name equals _selectedName.
         */
        public String toHTML( RequestState req ) {
          int count = 0;
          StringBuffer buf = new StringBuffer();
          String title = "";
          String label = "";
          if ( getName() != null )
              title = getName();
          else
              title = "New...";

          if ( _label != null )
              label = _label;
          else
              label = title;

              // Only indices present in both arrays are rendered: three names with two values give
              // two options. A null names array gives none.
              if ( _names != null )
                  count = _names.length;
              if ( _values != null && _values.length < count )
                  count = _values.length;
              // The label text is written only in title mode; otherwise the label element is left
              // empty.
              buf.append("<label for=\"" + title + "\">");

              if (_makeTitle)
                  buf.append("&nbsp;" + label + "&nbsp;");

              buf.append("</label>" );
              buf.append("<select name=\"" + title + "\"  id=\"" + title + "\" class=\"darkgray\"");
              buf.append( " onChange=\"newMenuSelection(this)\">" );
              // Outside title mode, a first option with an empty value acts as a prompt, using the
              // localized custom label when set and the UI_NEW_DOTS_LABEL text otherwise.
              if ( !_makeTitle ) {
                  if (_label != null)
                      buf.append("<option value=\"\">" +RequestState.getLocalizedString( _label,req.getLocale() ) + "</option>\n");
                  else
                  buf.append("<option value=\"\">" + RequestState.getLocalizedString( "UI_NEW_DOTS_LABEL",req.getLocale() ) + "</option>\n");
              }
          // A TreeMap keyed by localized name returns entries in natural String order. Two names
          // that localize to the same text collapse into one entry that keeps the later value, and
          // count shrinks to match.
          if ( _sortNames ) {
              TreeMap sortMap = new TreeMap();

              for ( int i = 0; i < count; i++ )
                  sortMap.put( req.getLocalizedString( _names[i] ), _values[i] );

              Iterator it = sortMap.entrySet().iterator();
              Map.Entry entry;
              int i = 0;
              // The fields now point at new arrays of localized, sorted entries, so later renders
              // of this button start from these arrays rather than the ones passed in.
              _names = new String[sortMap.size()];
              _values = new String[sortMap.size()];
              count = sortMap.size();

              while ( it.hasNext() ) {
                  entry = (Map.Entry)it.next();
                  _names[i] = (String)entry.getKey();
                  _values[i++] = (String)entry.getValue();
              }
          }
          else {
              // Without sorting, names are localized in place, which writes into the array given
              // to the constructor.
              for ( int i = 0; i < count; i++ )
                  _names[i] = RequestState.getLocalizedString( _names[i],req.getLocale() );

          }

          for (int i=0;i<count;i++) {
                buf.append("<option");
                // The comparison uses the localized name, so a selected name given as a message
                // key will not match unless it localizes to itself.
                if (_names[i].equals(_selectedName))
                    buf.append(" selected");
                buf.append(" value=\"");
                buf.append(XmlUtil.escape(_values[i]));
                buf.append("\"");
                buf.append(">");
                buf.append(XmlUtil.escape(_names[i]));
              buf.append("</option>\n");
          }
          buf.append("</select>");
          return buf.toString();
        }
    }


    /**
     * A drop-down whose change calls submitControl. The first option carries the button name, or
     * "New...", with an empty value. Names and title are written without localization, and
     * _sortNames is not consulted.
     */
    public static class SubmitSelectButton extends SelectButton {
        public SubmitSelectButton( String[] names, String[] values, String command ) {
            super(names, values);
        }

        public SubmitSelectButton( String name, String[] names, String[] values, String command ) {
            super(name, names, values);
        }

        /**
         * The option count is the shorter of the two arrays, as in SelectButton.
         */
        public String toHTML( RequestState req ) {
            int count = 0;
          StringBuffer buf = new StringBuffer();
          String title = "";

          if ( getName() != null )
              title = getName();
          else
              title = "New...";

          if ( _names != null )
              count = _names.length;
          if ( _values != null && _values.length < count )
              count = _values.length;

              buf.append("<label for=\"" + title + "\"></label>" );
              buf.append("<select name=\"" + title + "\"  id=\"" + title + "\" class=\"darkgray\"");
              buf.append( " onChange=\"submitControl(this)\">" );
              buf.append("<option value=\"\"");
              buf.append(">" + title + "</option>\n");

          for (int i=0;i<count;i++) {
              buf.append("<option value=\"");
              buf.append(XmlUtil.escape(_values[i]));
              buf.append("\"");
              buf.append(">");
              buf.append( XmlUtil.escape(_names[i]));
              buf.append("</option>\n");
          }
          buf.append("</select>");
          return buf.toString();
        }
    }


    /**
     * A drop-down whose change calls javascriptControl with the select and the stored command,
     * inserted as a bare script expression. For example, command "refresh" gives
     * javascriptControl(this,refresh).
     */
    public static class JavascriptSelectButton extends SelectButton {
        String _command = null;
        public JavascriptSelectButton( String[] names, String[] values, String command ) {
            super(names, values);
            _command = command;
        }

        public JavascriptSelectButton( String name, String[] names, String[] values, String command ) {
            super(name, names, values);
            _command = command;
        }

        public String toHTML( RequestState req ) {
            int count = 0;
          StringBuffer buf = new StringBuffer();
          String title = "";

          // The title is localized here, and that localized text is then used as the select's name
          // and id, so the submitted parameter name follows the locale's text for the key.
          if ( getName() != null )
              title = RequestState.getLocalizedString( getName() ,req.getLocale() );
          else
              title = "New...";

          if ( _names != null )
              count = _names.length;
          if ( _values != null && _values.length < count )
              count = _values.length;

          // Same TreeMap-based ordering, collapsing of duplicates and array replacement as in
          // SelectButton.toHTML.
          if ( _sortNames ) {
              TreeMap sortMap = new TreeMap();

              for ( int i = 0; i < count; i++ )
                  sortMap.put( req.getLocalizedString( _names[i] ), _values[i] );

              Iterator it = sortMap.entrySet().iterator();
              Map.Entry entry;
              int i = 0;
              _names = new String[sortMap.size()];
              _values = new String[sortMap.size()];
              count = sortMap.size();

              while ( it.hasNext() ) {
                  entry = (Map.Entry)it.next();
                  _names[i] = (String)entry.getKey();
                  _values[i++] = (String)entry.getValue();
              }
          }
          else {
              for ( int i = 0; i < count; i++ )
                  _names[i] = RequestState.getLocalizedString( _names[i],req.getLocale() );

          }

              // The leading option repeats the localized title with an empty value.
              buf.append("<label for=\"" + title + "\"></label>" );
              buf.append("<select name=\"" + title + "\" id=\"" + title + "\" class=\"darkgray\"");
              buf.append( " onChange=\"javascriptControl(this," + _command + ")\">" );
              buf.append("<option value=\"\"");
              buf.append(">" + title + "</option>\n");

          for (int i=0;i<count;i++) {
              buf.append("<option value=\"");
              buf.append(XmlUtil.escape(_values[i]));
              buf.append("\"");
              buf.append(">");
              buf.append( XmlUtil.escape(_names[i]));
              buf.append("</option>\n");
          }
          buf.append("</select>");

          return buf.toString();
        }
    }


    // rows

    public static class Row
    {
        /**
         * @exclude
         */
        public String _key = null;

        /**
         * @exclude
         */
        public Object[] _rowData;
        /**
         * Defaults: each row shows a check box, has type name "select" and needs a link, unless a
         * constructor overrides them.
         */
        public boolean _hasCheckBox = true;
        public String _typeName = "select";
        public boolean _needsLink = true;

        /**
         * The row data array is indexed by column position; getCellHtml and the sort comparator
         * read entry c for column c.
         */
        public Row( String key, Object[] rowData ) {
            _key = key;
            _rowData = rowData;
        }

        public Row( String key, Object[] rowData, boolean hasCheckBox, boolean needsLink ) {
            _key = key;
            _rowData = rowData;
            _hasCheckBox = hasCheckBox;
            _needsLink = needsLink;
        }


        public Row( String key, Object[] rowData, boolean hasCheckBox, String typeName ) {
            _key = key;
            _rowData = rowData;
            _hasCheckBox = hasCheckBox;
            _typeName = typeName;
        }
    }

    /**
     * Base for cell objects. The primary key is compared before the cell's string form when
     * sorting, so it can force groups of rows to sort apart.
     */
    public abstract static class Cell implements Cloneable {
        /**
         * Zero unless set, so cells without a key tie on this field and fall through to the string
         * comparison.
         */
        int _primaryKey;

        public Cell() {
            super();
            _primaryKey = 0;
        }
        public Cell( int primaryKey ) {
            super();
            _primaryKey = primaryKey;
        }

        public int getPrimaryKey() {
            return _primaryKey;
        }

        public void setPrimaryKey( int primaryKey ) {
            _primaryKey =  primaryKey;
        }

        /**
         * @exclude
         */
        public Object clone() throws CloneNotSupportedException {
            // Uses Object.clone, so the copy shares any referenced objects, such as arrays, with
            // the original.
            return super.clone();
        }

        /**
         * Returns null in the base class; getCellHtml then falls back to the cell's escaped
         * toString.
         */
        public String toHTML( RequestState req ) { return null; }
    }

    /**
     * A link cell: an anchor to the link URL carrying the id and extra URL arguments, optionally
     * preceded by one or two images, followed by the escaped display name.
     */
    public static class LinkCell extends Cell
    {
    	/**
    	 * Per-instance trace handle named after the nested class, used only by toHTML.
    	 */
    	private final String CLASS = Table.CLASS + "$LinkCell";
    	private final Trace TRACE = TraceManager.getTrace( CLASS );

        /**
         * @exclude
         */
        public String _displayName;

        /**
         * @exclude
         */
        public String _imageURL;

        /**
         * @exclude
         */
        public String _imageURL2;

        /**
         * @exclude
         */
        public String _linkURL;

        /**
         * @exclude
         */
        public String _altText;

        /**
         * @exclude
         */
        public String _id;

        /**
         * @exclude
         */
        public String _extraURL;

        public LinkCell( String displayName, String imageURL, String linkURL, String altText, String id, String extraURL ) {
            super();
            _displayName = displayName;
            _imageURL = imageURL;
            _linkURL = linkURL;
            _altText = altText;
            _id = id;
            _extraURL = extraURL;
        }

        public LinkCell( String displayName, String imageURL, String imageURL2, String linkURL, String altText,
                             String id, String extraURL ) {
            super();
            _displayName = displayName;
            _imageURL = imageURL;
            _imageURL2 = imageURL2;
            _linkURL = linkURL;
            _altText = altText;
            _id = id;
            _extraURL = extraURL;
        }

        public LinkCell( String displayName, String linkURL, String id, String extraURL ) {
            super();
            _displayName = displayName;
            _linkURL = linkURL;
            _id = id;
            _extraURL = extraURL;
        }

        public LinkCell( String displayName,  String linkURL )   {
            super();
            _displayName = displayName;
            _linkURL = linkURL;
        }

        /**
         * Builds the target URL, then encodes it through the page information and the servlet
         * response. Either encoder is skipped when it is absent from the request state.
         */
        public String toHTML( RequestState req ) {
        	final String METHOD = "toHTML";
        	TRACE.entry1( METHOD );

            HttpServletResponse r = req.getResponse();
            PageInformation p = req.getPageInformation();

            if ( TRACE.level3( METHOD ) )
            {
            	StringBuffer sb = new StringBuffer();
            	sb.append( "p=" + p + "\n" );
            	sb.append( ", r=" + r + "\n" );
            	sb.append( ", _linkURL=" + _linkURL + "\n" );
            	sb.append( ", _id=" + _id + "\n" );
            	sb.append( ", _extraURL=" + _extraURL + "\n" );
            	sb.append( ", _imageURL=" + _imageURL + "\n" );
            	sb.append( ", _imageURL2=" + _imageURL2 + "\n" );
            	sb.append( ", _displayName=" + _displayName );
            	TRACE.info( 0L, METHOD, sb.toString() );
            }

            // HtmlBuffer assembles the base URL, the id argument and the extra argument string
            // into one URL.
            HtmlBuffer httpUrl = new HtmlBuffer();
            httpUrl.addUrl( _linkURL );
            httpUrl.addUrlArgument( "id", _id );
            httpUrl.addUrlArguments( _extraURL );
            String url = httpUrl.toString();
            TRACE.variable3( METHOD, "url=", url );

            StringBuffer buf = new StringBuffer();
            buf.append("<a href=\"");
            // Page information encodes first, then the servlet response, whose encodeURL may add
            // session information for URL rewriting. The same two steps are applied to each image
            // URL.
            if (p != null) url = p.encodeURL(url);
            if ( r != null ) url = r.encodeURL( url );
            buf.append(url);
            buf.append("\">");
            // Both images share the same alt text, and each is emitted only when its URL is
            // non-null.
            if ( _imageURL != null ) {
                url = _imageURL;
                if (p != null) url = p.encodeURL(url);
                if ( r != null ) url = r.encodeURL( url );
                buf.append("<img src=\"");
                buf.append(url);
                buf.append("\" ");
                buf.append("alt=\"");
                buf.append(XmlUtil.escape(_altText));
                buf.append("\" ");
                buf.append("align=\"left\" border=\"0\">\n");
            }

            if ( _imageURL2 != null ) {
                url = _imageURL2;
                if (p != null) url = p.encodeURL(url);
                if ( r != null ) url = r.encodeURL( url );
                buf.append("<img src=\"");
                buf.append(url);
                buf.append("\" ");
                buf.append("alt=\"");
                buf.append(XmlUtil.escape(_altText));
                buf.append("\" ");
                buf.append("align=\"left\" border=\"0\">\n");
            }

            // The display name is escaped, unlike the URLs, which are inserted exactly as encoded.
            buf.append(XmlUtil.escape(_displayName));
            buf.append("</a>\n");


            String html = buf.toString();
            TRACE.exit1( METHOD, html );
            return html;
        }

        /**
         * The display name serves as the sort key and as getCellHtml's fallback text.
         */
        public String toString() { return _displayName; }
    }

    /**
     * An icon cell that shows one or two images and, when setShowName(true) has been called, the
     * escaped name after them.
     */
    public static class IconCell extends Cell{
        /**
         * @exclude
         */
        public String _name;
        /**
         * @exclude
         */
        public String _imageURL;
        /**
         * @exclude
         */
        public String _imageURL2;
        /**
         * @exclude
         */
        public String _altText;

        /**
         * Off by default, so a named icon shows only its images until enabled.
         */
        private boolean _showName = false;

        public IconCell( String imageURL, String altText ) {
            _imageURL = imageURL;
            _altText = altText;
        }
        public IconCell( String name, String imageURL, String altText ) {
            _name = name;
            _imageURL = imageURL;
            _altText = altText;
        }

        public IconCell( String name, String imageURL, String imageURL2, String altText ) {
            _name = name;
            _imageURL = imageURL;
            _imageURL2 = imageURL2;
            _altText = altText;
        }

        public IconCell( String imageURL ) {
            _imageURL = imageURL;
        }

        public void setShowName( boolean bool ){
            _showName = bool;
        }

        public String toHTML( RequestState req ) {
            PageInformation p = req.getPageInformation();

            StringBuffer buf = new StringBuffer();
            if ( _imageURL != null ) {
                String imageURL = _imageURL;
                // Image URLs pass through page information only; unlike LinkCell, the servlet
                // response does not encode them.
                if (p != null) imageURL = p.encodeURL(imageURL);

                buf.append("<img src=\"");
                buf.append(imageURL);
                buf.append("\" ");
                buf.append("alt=\"");
                buf.append(XmlUtil.escape(_altText));
                buf.append("\" ");
                buf.append("align=\"left\" border=\"0\">\n");
            }

            if ( _imageURL2 != null ) {
                String imageURL = _imageURL2;
                if (p != null) imageURL = p.encodeURL(imageURL);

                buf.append("<img src=\"");
                buf.append(imageURL);
                buf.append("\" ");
                buf.append("alt=\"");
                buf.append(XmlUtil.escape(_altText));
                buf.append("\" ");
                buf.append("align=\"left\" border=\"0\">\n");
            }

            if ( _name != null && _showName)
                buf.append( XmlUtil.escape(_name) );

            return buf.toString();
        }

        /**
         * Unnamed icons fall back to Object's default text, which becomes their sort key.
         */
        public String toString() {
            String name = null;
            if ( _name == null )
                name = super.toString();
            else name = _name;

            return name;
        }
    }


    /**
     * An editable text or password input; the current value is written into the value attribute.
     */
    public static class TextCell extends Cell {
        String _name;
        String _value;
        String _title;
        int _size;
        int _maxLength;
        boolean _password;

        public TextCell( String name, String value, int size, int maxLength ) {
          _name = name;
          _value = value;
          _size = size;
          _maxLength = maxLength;
        }

        public int getSize() { return _size; }
        public String getValue() { return _value; }
        public String getName() { return _name; }
        public int getMaxLength() { return _maxLength; }

        public void setSize( int size ) { _size = size; }
        public void setMaxLength( int max ) { _maxLength = max; }
        public void setTitle( String title ) { _title = title; }

        public boolean isPassword() { return _password; }
        public void setPassword( boolean p ) { _password = p; }

        public String toHTML( RequestState req ) {
          StringBuffer buf = new StringBuffer();
          String type = (isPassword() ? "password" : "text");
          // Any title is written as plain text before the input; setTableName sets it to "Name:".
          if ( _title != null )  buf.append(_title);
          buf.append("<input type=\"" + type + "\" ");
          // The value is XML-escaped; name, size and maxlength are written as given.
          buf.append(" value=\"" + XmlUtil.escape(getValue()) + "\"");
          buf.append(" name=\"" + getName() + "\"");
          buf.append(" size=\"" + getSize() + "\"");
          buf.append(" maxlength=\"" + getMaxLength() + "\"");
          buf.append(" >");
          // A paragraph tag follows only when a title was written.
          if ( _title != null )  buf.append("<p>");

          return buf.toString();
        }
    }

    /**
     * Text optionally wrapped in a font tag of the given color; the color string is inserted as
     * given and the text is escaped.
     */
    public static class ColorTextCell extends Cell
    {
        /**
         * @exclude
         */
        public String _displayName;

        /**
         * @exclude
         */
        public String _color;

        public ColorTextCell( String displayName, String color ) {
            _displayName = displayName;
            _color = color;
        }
        public String toHTML( RequestState req ) {

            StringBuffer buf = new StringBuffer();
            if ( _color != null ) {
                buf.append("<font color=\"");
                buf.append(_color);
                buf.append("\">");
                buf.append(XmlUtil.escape(_displayName));
                buf.append("</font>");
            }
            else {
                buf.append(XmlUtil.escape(_displayName));
            }

            return buf.toString();
        }

        public String toString() {
            return _displayName;
        }

    }

    /**
     * An applet cell. toHTML emits an APPLET element or an OBJECT element, as
     * HtmlUtil.useObjectTag decides for the request. The parameter string is raw markup inserted
     * inside the element.
     */
    public static class AppletCell extends Cell
    {
        String _jarName;
        String _className;
        String _name;
        String _params;
        String _title;
        boolean _mayScript;

        public AppletCell( String jarName, String className, String name, boolean mayScript, String title, String params ) {
            _jarName = jarName;
            _className = className;
            _name = name;
            _mayScript = mayScript;
            _title = title;
            _params = params;
        }

        public String toHTML( RequestState req ) {

            HttpServletResponse response  = req.getResponse();
            PageInformation p = req.getPageInformation();
            HttpServletRequest request = req.getRequest();

            StringBuffer buf = new StringBuffer();
            // The relative codebase "applet/" is encoded through page information and then the
            // response, the same way LinkCell encodes its URLs.
            String codeBase = "applet/";

            if (p != null) codeBase = p.encodeURL(codeBase, true);
            if ( response != null ) codeBase = response.encodeURL( codeBase );

            if ( !HtmlUtil.useObjectTag( request ) ) {
                buf.append("<APPLET ");
                // Browsers that support resizing get a full-width, 300-pixel-high applet; the
                // APPLET form otherwise has no size attributes.
                if ( HtmlUtil.supportsResizableApplets( request ) ) 
                	buf.append("WIDTH=\"100%\" HEIGHT=\"300\" ");
                buf.append("CODEBASE=\"" + codeBase +"\" ARCHIVE=\"");
                buf.append( _jarName + "\" CODE=\"" + _className + "\" NAME=\"");
                buf.append(_name + "\" ");
                buf.append("TITLE=\""+ RequestState.getLocalizedString( _title, req.getLocale() ) + "\" ");
                buf.append("ALT=\"" + _name + "\" ");

                if ( _mayScript )
                    buf.append("MAYSCRIPT");
                buf.append(">");

                // The params string is expected to be ready-made PARAM markup, such as the output
                // of addParameter or addMessageParams.
                if (_params != null)
                    buf.append(_params);

                buf.append("You must enable java to view this page");

                buf.append("</APPLET>");
            }
            else {
                // In the OBJECT form, the fallback size is 600 by 300, and MAYSCRIPT becomes a
                // param element instead of an attribute.
                buf.append("<OBJECT ");
                if ( HtmlUtil.supportsResizableApplets( request ) )
                	buf.append("WIDTH=\"100%\" HEIGHT=\"300\" ");
                else
                	buf.append("width=\"600\" height=\"300\" ");
                buf.append("codetype=\"application/java\" ");
                buf.append("classid=\"java:" + _className+"\" ");
                buf.append("codebase=\"" + codeBase + "\" ");
                buf.append("archive=\"" + _jarName + "\" ");
                buf.append("title=\"" + RequestState.getLocalizedString( _title, req.getLocale() ) + "\" ");
                buf.append("name=\"" + _name + "\">");

                if ( _mayScript )
                    buf.append("\n<param name=\"MAYSCRIPT\" value=\"true\">");

                if (_params != null) {
                    buf.append("\n");
                    buf.append(_params);
                }

                buf.append("You must enable java to view this page");

                buf.append("</OBJECT>");
            }


            return buf.toString();
        }

        /**
         * The applet name doubles as its sort key.
         */
        public String toString() { return _name; }
    }

    /**
     * A timestamp cell, formatted for display with the request locale and padded for sorting.
     */
    public static class DateCell extends Cell
    {
        /**
         * The character count of Long.MAX_VALUE, which is 19; toString pads shorter timestamps to
         * this width.
         */
        static final int _maxLongStringLen = Long.toString(Long.MAX_VALUE).length();
        /**
         * @exclude
         */
        public long _timeStamp;
        public DateCell( long timeStamp ) {
            _timeStamp = timeStamp;
        }
        /**
         * Formats the stored timestamp with DateTime.format, a fixed style argument and the
         * request's locale.
         */
        public String toHTML( RequestState req ) {
            return DateTime.format( _timeStamp, 9, req.getLocale() );
        }

        /**
         * Left-pads with zeros to 19 characters so that the comparator's string comparison follows
         * numeric order. For example, 1234567890123 has 13 digits and gets six leading zeros.
         */
        public String toString() {
            // convert timestamp to big enough string so the sorting will sort
            // ok when there is a mixed bag of date fields.
            String timeStamp = String.valueOf(_timeStamp);
            StringBuffer sb = new StringBuffer();
            for (int i=0; i<(_maxLongStringLen-timeStamp.length()); i++) {
                sb.append("0");     // hack:  must make them the same length
            }
            sb.append(timeStamp);
            return sb.toString();
        }
    }

    /**
     * A cell whose contents are rendered by concatenating
     * the HTML of each of its subitems.
     */
    public static class CompoundCell extends Cell
    {
        /**
         * @exclude
         */
        protected Object[] _subItems;

        /**
         * Rejects any AppletCell among the subitems with an exception; a null array is accepted
         * and renders as null.
         */
        public CompoundCell( Object[] subItems ) throws GarrefenException {
            _subItems = subItems;

            for ( int i = 0; (subItems != null) && (i < subItems.length); i++ ) {
                if ( subItems[i] instanceof AppletCell )
                    throw new GarrefenException( "AppletCell is not supported" );
            }
        }

        /**
         * Concatenates each subitem's HTML, separated by newlines; an empty or null array yields
         * null instead of an empty string.
         */
        public String toHTML( RequestState req ) {
            String html = null;
            if ( (_subItems != null) && (_subItems.length > 0) ) {
                StringBuffer htmlBuf = new StringBuffer();
                for ( int i = 0; i < _subItems.length; i++ ) {
                    if ( i > 0 )
                        htmlBuf.append("\n");
                    subItemToHTML(req, i, htmlBuf);
                }
                html = htmlBuf.toString();
            }
            return html;
        }

        /**
         * @exclude
         */
        protected void subItemToHTML( RequestState req, int index, StringBuffer htmlBuf ) {
            // An index past the array yields a non-breaking space; GridCell relies on this to fill
            // the unused positions of its grid.
            if ( (_subItems != null) && (index < _subItems.length) ) {
                Object subItem = _subItems[index];
                subItemToHTML( req, subItem, htmlBuf );
            } else {
                htmlBuf.append("&nbsp;");
            }
        }

        /**
         * @exclude
         */
        protected void subItemToHTML( RequestState req, Object subItem, StringBuffer htmlBuf ) {
            // Cells and buttons render through their own toHTML, other objects through toString,
            // and a null item through a non-breaking space.
            if ( subItem != null ) {
                if ( subItem instanceof Cell ) {
                    Cell cell = (Cell)subItem;
                    htmlBuf.append( cell.toHTML(req) );
                } else if ( subItem instanceof Button ) {
                    Button button = (Button)subItem;
                    htmlBuf.append( button.toHTML(req) );
                } else if ( subItem instanceof AppletCell ) {
                } else {
                    htmlBuf.append( subItem.toString() );
                }
            } else {
                htmlBuf.append("&nbsp;");
            }
        }

        /**
         * The first subitem's string form is the sort key for the whole compound cell.
         */
        public String toString() {
            String sortKey = null;
            if ( (_subItems != null) && (_subItems.length > 0) ) {
                sortKey = _subItems[0].toString();
            }
            return sortKey;
        }
    }

    /**
     * A compund cell constrainted to a rectangular grid
     * with a fixed number of rows and columns.
     */
    public static class GridCell extends CompoundCell
    {
        /**
         * @exclude
         */
        int _subRows;

        /**
         * @exclude
         */
        int _subCols;

        /**
         * The super call runs first, so the AppletCell check happens before the size checks. Rows
         * and columns must both be positive, and the items must fit: a 2 by 2 grid with 5 items
         * throws.
         */
        public GridCell( int rows, int cols, Object[] subItems ) throws GarrefenException {
            super(subItems);
            _subRows = rows;
            _subCols = cols;
            if ( (rows <= 0) || (cols <= 0) )
                throw new InvalidArgument();
            if ( (subItems != null) && (subItems.length > (rows*cols)) )
                throw new GarrefenException( "Not enough cells in grid." );
        }

        /**
         * Emits every one of rows times cols positions in row-major order; positions past the last
         * item get a non-breaking space.
         */
        public String toHTML( RequestState req ) {
            String html = null;
            if ( (_subItems != null) && (_subItems.length > 0) ) {
                int numSubCells = _subRows * _subCols;

                StringBuffer htmlBuf = new StringBuffer();
                htmlBuf.append("<table>\n");

                htmlBuf.append("<tr>\n");
                for ( int i = 0; i < numSubCells; i++ ) {
                    // A new row starts every _subCols positions: with 3 columns, positions 3 and 6
                    // each begin a new row.
                    if ( (i > 0) && ((i % _subCols) == 0) ) {
                        htmlBuf.append("</tr>\n");
                        htmlBuf.append("<tr>\n");
                    }

                    htmlBuf.append("<td>\n");
                    subItemToHTML(req, i, htmlBuf);
                    htmlBuf.append("\n");
                    htmlBuf.append("</td>\n");
                }
                htmlBuf.append("</tr>\n");

                htmlBuf.append("</table>\n");

                html = htmlBuf.toString();
            }
            return html;
        }
    }

    /**
     * A compund cell constrainted to a rectangular grid
     * with a fixed number of rows and columns, where each
     * subcell can span arbitrary numbers of rows and columns.
     */
    public static class GridSpanCell extends GridCell
    {
        /**
         * @exclude
         */
        protected static final String RESERVED = "__Reserved__";

        /**
         * @exclude
         */
        private Object[][] _subCells;

        /**
         * @exclude
         */
        private int _nextCellRow;

        /**
         * @exclude
         */
        private int _nextCellCol;

        /**
         * @exclude
         */
        private boolean _full;

        /**
         * @exclude
         */
        protected static class SubCell
        {
            /**
             * The wrapped item and how many grid rows and columns it covers.
             */
            private Object _object;
            private int _rowSpan;
            private int _colSpan;

            public SubCell( Object o )
            {
                this( o, 1, 1 );
            }

            /**
             * Spans are stored as given; GridSpanCell.add validates them before building a
             * SubCell.
             */
            public SubCell( Object o, int rowSpan, int colSpan )
            {
                _object = o;
                _rowSpan = rowSpan;
                _colSpan = colSpan;
            }

            public Object getObject() { return _object; }
            public int getRowSpan() { return _rowSpan; }
            public int getColSpan() { return _colSpan; }

            /**
             * @exclude
             */
            public String toString() { return (_object != null) ? _object.toString() : null; }
        }

        /**
         * Passes no items, so GridCell's item-count check does not apply, but rows and columns
         * must still be positive. The grid array starts all null, and the cursor starts at row 0,
         * column 0.
         */
        public GridSpanCell( int rows, int cols ) throws GarrefenException
        {
            super( rows, cols, null );
            _subCells = new Object[_subRows][_subCols];
        }

        public void add( Object subitem ) throws GarrefenException
        {
            add( subitem, 1, 1 );
        }

        /**
         * Places the item at the cursor, covering rowSpan rows and colSpan columns, then moves the
         * cursor to the next free position in row-major order. Example in a 2 by 2 grid:
         * add(a,2,1) covers (0,0) and (1,0) and moves to (0,1); add(b) fills (0,1) and moves past
         * the reserved (1,0) to (1,1); add(c) fills (1,1) and marks the grid full, so a fourth add
         * throws.
         */
        public void add( Object subItem, int rowSpan, int colSpan ) throws GarrefenException
        {
            if ( _full )
                throw new GarrefenException ("GridSpanCell is full.");

            if ( rowSpan == 0 )
                throw new InvalidArgument( "rowSpan must not be zero." );

            if ( colSpan == 0 )
                throw new InvalidArgument( "colSpan must not be zero." );

            // Spans must fit inside the grid counted from the cursor; the checks below repeat this
            // against the cursor position.
            if ( colSpan > _subCols )
                throw new InvalidArgument( "colSpan too big." );

            // The rectangle runs from the cursor up to, but not including, toRow and toCol.
            int fromRow = _nextCellRow;
            int toRow = fromRow + rowSpan;
            int fromCol = _nextCellCol;
            int toCol = fromCol + colSpan;

            if ( toRow > _subRows )
                throw new InvalidArgument( "rowSpan too big." );

            if ( toCol > _subCols )
                throw new InvalidArgument( "colSpan too big." );

            // First mark all reserved cells.
            for ( int r = fromRow; r < toRow; r++  )
                for ( int c = fromCol; c < toCol; c++  )
                    reserveCell(r,c);

            // Now set the new subitem.
            _subCells[_nextCellRow][_nextCellCol] = new SubCell( subItem, rowSpan, colSpan );

            // Find the next available cell.
            nextAvailableCell();
        }

        /**
         * @exclude
         */
        private void reserveCell( int row, int col ) throws GarrefenException
        {
            // A position already holding an item or a reservation makes the new span overlap it,
            // and the add fails with an exception.
            if ( _subCells[row][col] != null )
                throw new GarrefenException( "Cell is not null." );

            _subCells[row][col] = RESERVED;
        }

        /**
         * @exclude
         */
        private Object nextAvailableCell() throws GarrefenException
        {
            // Steps past reserved positions. It stops on the first empty position, or when
            // nextCell reports the end of the grid by returning null after setting _full.
            Object nextAvailableCell;

            nextAvailableCell = nextCell();
            while ( RESERVED.equals( nextAvailableCell ) )
                nextAvailableCell = nextCell();

            // Landing on anything other than RESERVED or null means an item already sits ahead of
            // the cursor, which is reported as an exception.
            if ( nextAvailableCell != null )
                throw new GarrefenException ("Next available cell is not null." );

            return nextAvailableCell;
        }

        /**
         * @exclude
         */
        private Object currentCell() throws GarrefenException
        {
            return _subCells[_nextCellRow][_nextCellCol];
        }

        /**
         * @exclude
         */
        private Object nextCell() throws GarrefenException
        {
            // Moves the cursor one position in row-major order and returns what is stored there.
            // At the last position it leaves the cursor in place, sets _full and returns null.
            Object nextCell = null;

            if ( (_nextCellCol + 1) < _subCols )
            {
                // Consume another column in current row.
                _nextCellCol++;
                nextCell = currentCell();
            } else if ( (_nextCellRow + 1) < _subRows )
            {
                // No columns left in this row, so move to the first column of the next row.
                _nextCellCol = 0;
                _nextCellRow++;
                nextCell = currentCell();
            } else
            {
                // This grid is full.
                _full = true;
            }

            return nextCell;
        }

        public String toHTML( RequestState req )
        {
            String html = null;
            // Produces a table only when the cursor has moved off the origin; otherwise the result
            // is null.
            if ( (_nextCellRow > 0) || (_nextCellCol > 0) )
            {
                StringBuffer htmlBuf = new StringBuffer();
                htmlBuf.append("<table>\n");

                for ( int r = 0; r < _subRows; r++ )
                {
                    htmlBuf.append("<tr>\n");

                    for ( int c = 0; c < _subCols; c++  )
                    {
                        Object o = _subCells[r][c];

                        // Reserved and never-filled positions emit no td element; in HTML table
                        // layout, the rowspan and colspan of the origin cell cover the reserved
                        // ones.
                        if ( (o != null) && !RESERVED.equals( o ) )
                        {
                            SubCell subCell = (SubCell)o;

                            htmlBuf.append("<td");
                            // Span attributes are written only when greater than one, since one is
                            // the HTML default.
                            if ( subCell.getRowSpan() > 1 )
                            {
                                htmlBuf.append(" rowspan=\"");
                                htmlBuf.append( subCell.getRowSpan() );
                                htmlBuf.append("\"");
                            }
                            if ( subCell.getColSpan() > 1 )
                            {
                                htmlBuf.append(" colspan=\"");
                                htmlBuf.append( subCell.getColSpan() );
                                htmlBuf.append("\"");
                            }
                            htmlBuf.append(">\n");

                            subItemToHTML( req, subCell.getObject(), htmlBuf );
                            htmlBuf.append("\n");
                            htmlBuf.append("</td>\n");
                        }
                    }
                    htmlBuf.append("</tr>\n");
                }
                htmlBuf.append("</table>\n");

                html = htmlBuf.toString();
            }

            return html;
        }
    }



    /**
     * Enabled by default; setSortEnable returns the previous setting.
     */
    boolean _sortEnable = true;
    String _sortURLParams;

    // links

    String _linkURL;    // This is the page to link to needs UID
    /**
     * The column whose value getSelectValue uses when a row has no key; defaults to the first
     * column.
     */
    int _linkColumn = 0;

    // sorting

    /**
     * @exclude
     */
    protected String _sortColumn;     // The _text_ of the column
    /**
     * False means ascending; setSortOrder sets it only for the exact string "DESC".
     */
    protected boolean _descendingSort;   // ascending by default

    // selection

    boolean _multiSelect;
    /**
     * Returned by getRowNeedsLink for an index past the rows.
     */
    boolean _generateLinks;

    // derived data

    /**
     * @exclude
     */
    protected Table.Column[] _columns;

    /**
     * @exclude
     */
    Table.Button[] _buttons;
    /**
     * Buttons for the top of the table, read by getButtonHtml when its topButton flag is set.
     */
    Table.Button[] _topButtons;

    /**
     * @exclude
     */
    protected Table.Row[] _rows;

    // error handling

    Hashtable _hiddenFormData;   // name-value pairs
    /**
     * Error and message text are stored and returned as given, with no escaping or localization
     * here.
     */
    String _error;
    String _message;

    TextCell _tableName;
    AppletCell _applet;

    /**
     * Page information kept for callers of getPageInformation; the cells read their own from the
     * RequestState instead.
     */
    PageInformation _pi = null;
    /**
     * When null, getEmptyMessage returns the key UI_SORTING_TABLE_EMPTY.
     */
    String _emptyMessage;

    public String getType() { return _type; }
    public String getTitle() { return _title; }
    public String getSubTitle() { return _subTitle; }
    public TextCell getTableName() { return _tableName; }
    /**
     * Null when no table-name cell has been set.
     */
    public String getTableNameHTML( RequestState req ) {
        if ( _tableName != null )
            return _tableName.toHTML( req );

        return null;
    }
    /**
     * Overwrites the cell's title with "Name:", so the rendered field is always preceded by that
     * text; the argument must not be null.
     */
    public void setTableName( TextCell tableName ) {
        tableName.setTitle( "Name:" );
        _tableName = tableName;
    }

    public String getAppletHTML( RequestState req ) {
        if ( _applet != null )
            return _applet.toHTML( req );
        return null;
    }

    public void setApplet( AppletCell applet ) {
        _applet = applet;
    }

    public String getPostURL() { return _postURL; }
    /**
     * Falls back to the post URL when no separate link URL is set.
     */
    public String getLinkURL() { return _linkURL!=null?_linkURL:_postURL; }
    public int getLinkColumn() { return _linkColumn; }
    /**
     * Falls back to the post URL when no separate sort URL is set.
     */
    public String getSortURL() { return _sortURL!=null?_sortURL:_postURL; }
    /**
     * Returns an empty string instead of null, so callers can append it directly to a URL.
     */
    public String getSortURLParams() { return _sortURLParams!=null?_sortURLParams:""; }
    public int getColumnCount() { return _columns == null ? 0 : _columns.length; }
    public int getRowCount() { return _rows == null ? 0 : _rows.length; }

    /**
     * An index at or past the row count gives false.
     */
    public boolean getRowHasCheckbox( int r ) {
        if ( (_rows != null) && (r < _rows.length) )
            return _rows[r]._hasCheckBox;
        return false;
    }

    /**
     * An index at or past the row count gives the table-wide _generateLinks setting rather than
     * false.
     */
    public boolean getRowNeedsLink( int r ) {
        if ( (_rows != null) && (r < _rows.length) )
            return _rows[r]._needsLink;
        return _generateLinks;
    }

    /**
     * Null for an index at or past the row count; otherwise the row's type name, "select" by
     * default.
     */
    public String getRowTypeName( int r ) {
        if ( (_rows != null) && (r < _rows.length) )
            return _rows[r]._typeName;
        return null;
    }

    public void setRowHasCheckbox( int r, boolean hasCheckbox ) {
        if ( (_rows != null) && (r < _rows.length) )
            _rows[r]._hasCheckBox = hasCheckbox;
    }

    public void setRowTypeName( int r, String typeName ) {
        if ( (_rows != null) && (r < _rows.length) )
            _rows[r]._typeName = typeName;
    }

    /**
     * Return the name of the sort column. If not set,
     * returns the name of the first column. If no
     * columns exist, return "".
     */
    public String getSortColumn() {
        // With no sort column and no columns, the result is "", which sort then fails to find and
        // so leaves the rows unsorted.
        String name = _sortColumn;
        if ( (name == null) && (_columns != null) && (_columns.length > 0) ) {
            name = _columns[0].getName();
        }
        if ( name == null ) {
            name = "";
        }
        return name;
    }

    /**
     * Reports the current direction as "DESC" or "ASC".
     */
    public String getSortOrder() {
        return _descendingSort ? "DESC" : "ASC";
    }

    public String getColumnName( int c ) {
        String name = null;
        if ( (_columns != null) && (c < _columns.length) )
            name = _columns[c].getName();
        if ( name == null )
            name = "";
        return name;
    }

    /**
     * Prefers the column label, then the column name, and gives "" for an index past the columns.
     */
    public String getColumnLabel( int c ) {
        String label = null;
        if ( (_columns != null) && (c < _columns.length) ){
            label = _columns[c].getLabel();
            if ( label == null )
                label = _columns[c].getName();
        }
        if ( label == null )
            label = "";
        return label;
    }

    /**
     * getColumnName never returns null, so only the trailing-colon check matters: "Status:"
     * becomes "Status".
     */
    public String getColumnNameNoColon( int c ) {
        String name = getColumnName( c );
        if ( name != null && name.endsWith(":") )
            return name.substring(0,name.length()-1);
        return name;
    }

    /**
     * An index past the columns gives false.
     */
    public boolean getColumnIsWrap( int c ) {
        if ( (_columns != null) && (c < _columns.length) )
            return _columns[c].isWrap();
        return false;
    }

    /**
     * Returns the first public method found that is named toHTML, takes exactly one parameter and
     * returns String, or null if there is none. The parameter type is not checked, and
     * Class.getMethods returns methods in no particular order.
     */
    public static Method implementsToHTML( Object o ) {
        Method[] m = o.getClass().getMethods();
        for(int i=0;i<m.length;i++) {
            if ( m[i].getName().equals("toHTML") ) {
                Class[] args = m[i].getParameterTypes();
                if ( args.length ==1) {
                    Class returnType = m[i].getReturnType();
                    if ( returnType == String.class )
                        return m[i];
                }
            }
        }
        return null;
    }

    /**
     * Strings are escaped as messages. LinkCell, ActionButton and IconCell are rendered directly;
     * any other object with a matching toHTML is invoked reflectively with the request state. A
     * null result, or an exception, which is logged to trace, falls back to the escaped toString.
     * Missing cells and out-of-range indices give "".
     */
    public String getCellHtml( RequestState req, int r, int c ) {
    	final String METHOD = "getCellHtml";
        String value = null;
        // The row's data array is indexed by the column index, so each row needs at least as many
        // entries as there are columns.
        if ( (_columns != null) && (c < _columns.length) && (_rows != null) && (r < _rows.length) ) {
            if ( _rows[r]._rowData[c] != null ) {
                Object cell = _rows[r]._rowData[c];
                if ( cell instanceof String) {
                    value = XmlUtil.escapeMessage((String)cell);
                } else if ( cell instanceof Table.LinkCell ) {
                    Table.LinkCell linkCell = (Table.LinkCell)cell;
                    value = linkCell.toHTML(req);
                } else if ( cell instanceof Table.ActionButton ) {
                        Table.ActionButton actionButton = (Table.ActionButton)cell;
                        value = actionButton.toHTML(req);
                } else if ( cell instanceof Table.IconCell ) {
                    Table.IconCell iconCell = (Table.IconCell)cell;
                    value = iconCell.toHTML(req);
                } else { // See if there is a toHTML()
                    // The reflective path also covers every other Cell subclass, since Cell
                    // declares a public toHTML(RequestState) that returns String.
                    Method m = implementsToHTML( cell );
                    if ( m != null ) {
                        try {
                            Object[] params = new Object[1];
                            params[0] = req;
                            value = (String)m.invoke(cell,params);
                        } catch ( Exception ex ) { TRACE.caught4( METHOD, ex );}
                    }
                }
                // This fallback catches base-class cells and empty compound or grid cells, whose
                // toHTML returns null.
                if ( value == null ) {
                    value = cell.toString();
                    value = XmlUtil.escape(value);
                }
            }
        }

        if ( value == null )
            value = "";

        return value;
    }

    public int getButtonCount() { return _buttons == null ? 0 : _buttons.length; }
    public int getTopButtonCount() { return _topButtons == null ? 0 : _topButtons.length; }
    public String getButtonHtml( RequestState req, int b, Session session ) { return getButtonHtml( req, b, false, session ); }
    /**
     * Picks the top or bottom array by the flag. A subclass button is rendered through its
     * reflectively found toHTML; exceptions there are discarded silently. A plain Button, or a
     * null result, produces a generic submit input. An empty slot or an index past the array gives
     * "".
     */
    public String getButtonHtml( RequestState req, int b, boolean topButton, Session session ) {

        String value = null;
        Button[] whichButtons;
        if (topButton) {
            whichButtons = _topButtons;
        } else {
            whichButtons = _buttons;
        }
        if ( (whichButtons != null) && (b < whichButtons.length) && (whichButtons[b] != null) ) {
            Button button = whichButtons[b];
            // An exact Button instance skips reflection, so it gets the generic markup localized
            // with the session's locale rather than the request state's.
            if( !button.getClass().equals( Button.class) ) {
                Method m = implementsToHTML( button );
                if ( m != null )
                    try {
                    Object[] params = new Object[1];
                    params[0] = req;
                    value = (String)m.invoke(button,params);
                } catch (Exception ex) {};
            }
            if( value == null ) {
                StringBuffer html =  new StringBuffer();
                html.append("<input type=\"submit\" name=\"");
                html.append(topButton ? getTopButtonName(b) : getButtonName(b));
                html.append("\" value=\"");
                // Localizes through the Session's locale, so the session argument must not be null
                // whenever this fallback runs.
                html.append(RequestState.getLocalizedString(topButton ? getTopButtonValue(b) : getButtonValue(b),session.getLocale()));
                html.append("\" class=\"formbutton\">");
                value = html.toString();
            }
        }
        if ( value == null )
            value = "";
        return value;
    }

    /**
     * Empty string when the index is past the array or the button has no name; the top-button
     * variant below follows the same rule.
     */
    public String getButtonName( int b ) {
        String name = null;
        if ( (_buttons != null) && (b < _buttons.length) )
            name = _buttons[b].getName();
        if ( name == null )
            name = "";
        return name;
    }

    public String getTopButtonName( int b ) {
        String name = null;
        if ( (_topButtons != null) && (b < _topButtons.length) )
            name = _topButtons[b].getName();
        if ( name == null )
            name = "";
        return name;
    }

    public String getButtonValue( int b ) {
        String value = null;
        if ( (_buttons != null) && (b < _buttons.length) )
            value = _buttons[b].getValue();
        if ( value == null )
            value = "";
        return value;
    }


    public String getTopButtonValue( int b ) {
        String value = null;
        if ( (_topButtons != null) && (b < _topButtons.length) )
            value = _topButtons[b].getValue();
        if ( value == null )
            value = "";
        return value;
    }

    /**
     * Returns the row's key, or, when the key is null or empty, the string form of the row's
     * link-column cell. Example: a row with no key and a LinkCell showing "Report" in the link
     * column yields "Report".
     */
    public String getSelectValue( int row ) {

        String value = null;
        if ( (_rows != null) && (row < _rows.length) && (_rows[row] != null) ) {
            value = _rows[row]._key;
            // The link-column entry is read only when the row data has that index; a null entry
            // leaves the value null, which becomes "".
            if ( (value == null) || (value.equals("")) ) {
                if ( (_rows[row]._rowData[_linkColumn]) != null )
                    value = _rows[row]._rowData[_linkColumn].toString();
            }
        }
        if ( value == null )
            value = "";

        return value;
    }

    /**
     * A table with a null row array counts as empty.
     */
    public boolean isEmpty() {
        return ( (getRowCount() <= 0 ) ? true : false );
    }

    public boolean isMultiSelect() { return _multiSelect; }
    public boolean isGenerateLinks() { return _generateLinks; }
    public Hashtable getHiddenFormData() { return _hiddenFormData; }
    public String getError() { return _error; }
    public String getMessage() { return _message; }
    /**
     * Returns a message key, UI_SORTING_TABLE_EMPTY, when no custom empty message is set.
     */
    public String getEmptyMessage() { return ((_emptyMessage==null)?"UI_SORTING_TABLE_EMPTY":_emptyMessage); }

    //
    //  Utility functions
    //

    public String getParameter( ServletRequest r, String name ) {
        // A missing or empty parameter gives null; a non-empty value is trimmed after the length
        // check, so "  " becomes "" rather than null.
        String value = null;
        if ( (r != null) && (name != null) ) {
            String p = r.getParameter(name);
            if ( (p != null) && (p.length() > 0) ) {
                value = p.trim();
            }
        }
        return value;
    }

    /**
     * Returns "&name=value" with both parts URL-encoded as UTF-8, ready to append to a query
     * string: ("col","Name") gives "&col=Name". A null name gives "", and a null value is encoded
     * as empty.
     */
    public static String encodeURLParameter( String name, String value ) {
        if ( name == null ) {
            return "";
        }

        if ( value == null ) {
            value = "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append("&");
        sb.append(URLUTF8Encoder.encode(name));
        sb.append("=");
        sb.append(URLUTF8Encoder.encode(value));
        return sb.toString();
    }

    /**
     * Returns the id itself, or "" for null; the session and type arguments are not used here.
     */
    public String getObjectName( Session s, Type type, String id ) throws GarrefenException {
        if ( id == null )
            return "";

        return id;
    }

    /**
     * Only an array whose first element is a String is joined; each id goes through getObjectName
     * and the results are separated by " ,", so {"a","b"} gives "a ,b". Every element is cast to
     * String.
     */
    public String getObjectNames( Session s, Type type, Object[] ids ) throws GarrefenException {
        if ( (ids != null) && (ids.length > 0) && (ids[0] instanceof String) ) {
            StringBuffer sb = new StringBuffer();
            for ( int i = 0; i < ids.length; i++ ) {
                // The separator goes before every id except the first.
                if ( i > 0 )
                    sb.append(" ,");
                sb.append( getObjectName( s, type, (String)ids[i] ) );
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Returns whatever setPageInformation stored, null by default.
     */
    public PageInformation getPageInformation() {
        return _pi;
    }



    public void setType( String type ) {
        _type = type;
    }

    public void setPostURL( String url ) { _postURL = url; }

    public void setLinkURL( String url ) { _linkURL = url; }
    public void setLinkColumn( int col ) { _linkColumn = col; }
    public void setSortURL( String url ) { _sortURL = url; }
    public void setSortURLParams( String params ) { _sortURLParams = params; }
    /**
     * Rewrites both the router's return URL and its error-return URL (the current request path) by
     * dropping any existing query and appending params. Example: "/list.jsp?x=1" with "&sort=Name"
     * becomes "/list.jsp?aa=aa&sort=Name".
     */
    public void setRouteURLParams( String params, HttpSession hs, ServletRequest req, String curpage, String routeName ) throws GarrefenException {
        PageRouter pr = new PageRouter( hs, curpage, routeName );
        String curReturnURL = pr.getReturnURL( null );
        if ( curReturnURL != null ) {
            // Only a "?" after the first character counts as the query start.
            if ( curReturnURL.indexOf("?") > 0 )
                curReturnURL = curReturnURL.substring( 0, curReturnURL.indexOf("?") );
            // When params begin with "&", a placeholder first argument is added so the result is
            // still a valid query string.
            if ( params.startsWith("&") ) curReturnURL = curReturnURL + "?aa=aa";
            curReturnURL = curReturnURL + params;
            pr.setReturnURL( curReturnURL );
        }

        // The error-return URL is built from the current request path in the same way.
        String reqURL = PageInformation.getLHPath( (HttpServletRequest) req );
        if ( reqURL != null ) {
            if ( reqURL.indexOf("?") > 0 )
                reqURL = reqURL.substring( 0, reqURL.indexOf("?") );
            if ( params.startsWith("&") ) reqURL = reqURL + "?aa=aa";
            reqURL = reqURL + params;
            pr.setErrorReturnURL( reqURL );
        }
    }

    /**
     * Returns the previous setting so a caller can restore it.
     */
    public boolean setSortEnable( boolean on ) {
        boolean oldValue = _sortEnable;
        _sortEnable = on;
        return oldValue;
    }

    public boolean getSortEnable( ) {
        return _sortEnable;
    }
    // page
    public void setTitle( String title ) { _title = title; }
    public void setSubTitle( String subTitle ) { _subTitle = subTitle; }

    // Sorting options
    public void setSortColumn( String name ) { _sortColumn = name; }

    // Selection options
    public void setGenerateLinks( boolean b ) { _generateLinks = b; }
    /**
     * Only the exact, case-sensitive string "DESC" selects descending order; null or anything else
     * means ascending.
     */
    public void setSortOrder( String order ) { _descendingSort = (order != null && order.equals("DESC")); }
    public void setMultiSelect( boolean b ) { _multiSelect = b; }

    /**
     * The array is stored by reference; sort reorders this same array in place, so the caller's
     * array sees the new order.
     */
    public void setRows( Table.Row[] rows ) { _rows = rows; }
    public void setColumns( Table.Column[] cols ) { _columns = cols; }
    public void setButtons( Table.Button[] buttons ) { _buttons = buttons; }
    public void setTopButtons( Table.Button[] buttons ) { _topButtons = buttons; }
    public void setHiddenFormData( Hashtable ht ) { _hiddenFormData = ht; }
    public void setError( String e ) { _error = e; }
    public void setMessage( String msg ) { _message = msg; }
    public void setEmptyMessage( String message ) { _emptyMessage = message; }
    public void setPageInformation( PageInformation pi ) { _pi = pi; }

    //
    //  Utility Methods
    //

    public void sort() {

        // Default sorted by the first column if not specified.
        if ( _sortColumn == null )
            _sortColumn = getSortColumn();

        // After the defaulting step, _sortColumn is at least ""; the method then also needs
        // columns and rows before it sorts.
        if ( (_columns == null) || (_sortColumn == null) || (_rows == null) )
            return;

        // An unknown column name, including the "" default of a column-less table, leaves the rows
        // in their current order.
        int index = getColumnIndex( _sortColumn );
        if ( index < 0 )
            return;
        // Arrays.sort on an object array is a stable sort, so rows that compare equal keep their
        // relative order.
        TableComparator c = new TableComparator( index, _descendingSort );
        Arrays.sort( _rows, c );
    }

    /**
     * @exclude
     */
    protected int getColumnIndex( String colname ) {
        // Returns the index of the first column whose name equals the given one exactly, or -1;
        // every column must have a non-null name.
        int index = -1;
        if ( _columns == null )
            return index;

        for ( int i = 0; i < _columns.length; i++ ) {
            if ( _columns[i].getName().equals( colname ) ) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Orders rows by the cell in one column. It compares primary keys first, then the cells'
     * string forms ignoring case, with null cells before non-null ones; descending mode flips the
     * sign.
     */
    private class TableComparator implements Comparator {
        public int _index;
        public boolean _descending;

        public TableComparator( int index, boolean descending ) {
            _index = index;
            _descending = descending;
        }

        /**
         * Example: cells with primary keys 0 and 2 compare as 0 - 2 = -2, so the first row sorts
         * earlier; equal keys 0 and 0 with texts "b" and "A" compare by text, putting "A" first.
         */
        public int compare( Object o1, Object o2 ) {

            int cmp = 0;
            Object cell1 = null;
            Object cell2 = null;

            if ( (o1 != null) && (((Table.Row)o1)._rowData != null) )
                cell1 = ((Table.Row)o1)._rowData[_index];
            if ( (o2 != null) && (((Table.Row)o2)._rowData != null) )
                cell2 = ((Table.Row)o2)._rowData[_index];

            String key1 = (cell1 == null) ? null : cell1.toString();
            String key2 = (cell2 == null) ? null : cell2.toString();

            int primaryKey1 = 0;
            int primaryKey2 = 0;

            // Non-Cell values, such as plain Strings, count as primary key 0.
            if ( (cell1 != null) && (cell1 instanceof Table.Cell) )
                primaryKey1 = ((Table.Cell)cell1).getPrimaryKey();
            if ( (cell2 != null) && (cell2 instanceof Table.Cell) )
                primaryKey2 = ((Table.Cell)cell2).getPrimaryKey();

            // Sort by primary key first, then by string.
            if ( primaryKey1 != primaryKey2 ) {
                // The key difference is used as the comparison result, so the sign decides the
                // order.
                cmp = primaryKey1 - primaryKey2;
            }
            else if ( (key1 != null) && (key2 != null) ) {
                // Case-insensitive comparison, so "apple" and "Apple" are equal and keep their
                // order under the stable sort.
                cmp = key1.compareToIgnoreCase(key2);
            } else if ( (key1 == null) && (key2 == null) ){
                cmp = 0;
            } else if ( key1 == null ) {
                // In ascending order a null cell comes first; descending mode moves it last.
                cmp = -1;
            } else {
                cmp = 1;
            }

            // Descending mode turns every non-zero result into -1 or 1 of the opposite sign.
            if ( _descending ) {
                if ( cmp > 0 )
                    cmp = -1;
                else if ( cmp < 0 )
                    cmp = 1;
            }
            return cmp;
        }

        /**
         * Two comparators are equal when they sort the same column in the same direction.
         */
        public boolean equals( Object obj ) {
            boolean eq = false;
            if ( obj instanceof TableComparator ) {
                TableComparator tc = (TableComparator)obj;
                eq = ( (_index == tc._index)
                       && (_descending == tc._descending) );
            }
            return eq;
        }
    }

    /**
     * Abstract hook that each concrete table implements with the servlet session, request, user
     * session and response; nothing in this class calls it.
     */
    abstract public void generate( HttpSession session,
                                   ServletRequest req,
                                   Session s,
                                   HttpServletResponse response )
            throws GarrefenException;




    /**
     * @exclude
     */
    private static final String[] _messageKeys = {
        "UI_TABLE_LABEL_OBJECT",
        "UI_TABLE_LABEL_OBJECTS"
    };

    /**
     * @exclude
     */
    private static final String _startTag = "<PARAM NAME='";

    /**
     * @exclude
     */
    private static final String _valueTag = "' VALUE='";

    /**
     * @exclude
     */
    private static final String _endTag = "'>\n";

    /**
     * Appends one PARAM tag per message key, with the text formatted by Catalog for the locale; it
     * does nothing when the buffer or locale is null. The result suits the params string of an
     * AppletCell.
     */
    public static void addMessageParams( StringBuffer params,
                                         Locale locale ) {
        if (null != params && null != locale) {
            for (int i = 0; i < _messageKeys.length; i++) {
                String key = _messageKeys[i];
                addParameter(params, key, Catalog.format(locale, key));
            }
        }
    }

    /**
     * Appends a tag such as <PARAM NAME='rows' VALUE='5'> followed by a newline. The name and
     * value are inserted as given, and a null value is written by StringBuffer as the text "null".
     * Nothing is appended when the buffer or name is null.
     */
    public static void addParameter( StringBuffer params,
                                     String name,
                                     String value ) {
        if (null != params && null != name) {
            params.append(_startTag);
            params.append(name);
            params.append(_valueTag);
            params.append(value);
            params.append(_endTag);
        }
    }
}
