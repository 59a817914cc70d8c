/*
 * Holds the catalogue of expression functions known to the rule editor, read from an XML registry
 * file and written back in the same shape. A shared instance is built lazily by getRegistry, and
 * parseXml turns each child element into a Function that keeps a back-reference to its registry. A
 * Function holds its own attributes plus optional lists of alternate signatures, attributes and
 * arguments, all parsed from nested elements. Argument extends Attribute and adds one annotation
 * attribute through the addSubclassAttributes hook. Name lookups go through a map that is built
 * from the function list on the first lookup.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;
import com.garrefen.ui.editor.util.Menus.ItemDef;
import com.garrefen.ui.editor.util.Menus.TipSource;
import com.garrefen.ui.editor.util.Registry;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class RuleRegistry extends AbstractXmlObject implements TipSource
{

  public static final String code_id =
    "$Id: RuleRegistry.java,v 1.7 2008/11/05 21:57:17 user01 Exp $";

  public static final String ELEMENT = "RuleRegistry";

  /**
   * Resource name handed to Registry.read when the shared registry is first requested.
   */
  public static final String REGISTRY_FILE = "ruleRegistry.xml";
  
  /**
   * Shared instance returned by getRegistry; it stays null until the first call.
   */
  static RuleRegistry _singleton;

  /**
   * Reads the registry once and caches it. If the read yields null, an empty registry is cached
   * instead, so later calls do not retry the read and every lookup on it returns null.
   */
  public static RuleRegistry getRegistry()
  {  
    if(_singleton == null)
    {
      _singleton = (RuleRegistry)Registry.read(RuleRegistry.class, REGISTRY_FILE);
      if(_singleton == null)
      {
        println("Unable to read rule registry file.");
        _singleton = new RuleRegistry();
      }
    }
      
    return _singleton;
  }
  
  /**
   * Function objects in document order; it stays null until parseXml meets at least one child
   * element.
   */
  java.util.List _functions;

  public RuleRegistry()
  {
  }
  
  /**
   * Builds the registry straight from an already parsed XML element, without the file lookup that
   * getRegistry does.
   */
  public RuleRegistry(Element e) throws GarrefenException
  {
    parseXml(e);
  }

  
  public String getElementName()
  {
    return ELEMENT;
  }

  /**
   * Name-to-Function index built from _functions on the first non-null lookup and reused after
   * that.
   */
  Map _functionMap;
  
  /**
   * Looks up the function by the name the expression node reports, so a node with a null name gets
   * null.
   */
  public Function getFunction(ExNode node)
  {
    return getFunction(node.getFunctionName());
  }

  /**
   * A null name returns null without building the index. The first real lookup fills the map from
   * _functions, and with duplicate names the later entry wins: for two functions both named "x",
   * the map keeps the second one.
   */
  public Function getFunction(String name)
  {
    Function function = null;
    
    if(name != null)
    {
      if(_functionMap == null)
      {
        _functionMap = new HashMap();
        if(_functions!=null)
        {
          for(int i=0;i<_functions.size();i++)
          {
            Function f = (Function)_functions.get(i);
            _functionMap.put(f.getName(),f);
          }
        }
      }
        
      function = (Function)_functionMap.get(name);
    }
    
    return function;
  }
  
  /**
   * Returns the names in list order, or null rather than an empty array when no function was
   * parsed.
   */
  public String[] getFunctionNames()
  {
    String[] funcList = null;
    
    if(_functions!=null)
    {
      funcList = new String[_functions.size()];
      
      for(int i=0;i<_functions.size();i++)
      {
        Function f = (Function)_functions.get(i);
        funcList[i] = f.getName();
      }
    }
    
    return funcList;
  }

  /**
   * Treats the menu item's name as a function name, so items with no matching function, or a
   * function without a tip attribute, yield a null tip.
   */
  public String getTip(ItemDef def)
  {
    String name = def.getName();
    String tip = null;
    
    Function f = getFunction(name);
    
    if(f != null)
    {
      tip = f.getTip();
    }
    
    return tip;
  }

  /**
   * Appends to any functions already held, and does not clear them first.
   */
  public void parseXml(Element e) throws GarrefenException
  {
    Element child = XmlUtil.getChildElement(e);
    
    // Every child element becomes a Function whatever its tag is, so the registry element should
    // contain only function elements.
    for(; child != null; child = XmlUtil.getNextElement(child))
    {
      Function func = new Function(child);
      // Gives the function its back-reference. Nested signatures parsed inside Function never
      // receive one.
      func.setRegistry(this);
      
      if(_functions == null)
        _functions = new ArrayList();
      
      _functions.add(func);
    }
  }
  
  /**
   * Writes the registry element with each function indented two more spaces, in list order, so
   * parseXml reads the output back into the same order.
   */
  public void toXml(StringBuffer b, int indent)
  {
    XmlUtil.addStartTag(b, indent, ELEMENT, true);
    
    if(_functions!=null)
    {
      for(int i=0;i<_functions.size();i++)
      {
        Function func = (Function)_functions.get(i);
        func.toXml(b, indent + 2);
      }
    }
    
    XmlUtil.addEndTag(b, indent, ELEMENT);
  }

  /**
   * One registry function, parsed from an XFunction element or, when nested, from an XSignature
   * element. Both shapes use the same fields and the same parser.
   */
  public static class Function extends AbstractXmlObject
  {

    public static final String ELEMENT = "XFunction";

    

    /** 
     * If the function is implemented as a class, this value will be
     * the name of the implementing class.
     */
    String _instanceClassName = null;
    
    
    /** 
     * If the function has a meta-data class, this value will be
     * the name of the meta-data class.
     */
    String _metaDataInstanceClassName = null;
    
    
    String _name;
    String _comments;
    String _htmlComments;
    String _tip;
    /**
     * Read from a boolean attribute, so it is false when the attribute does not say otherwise.
     */
    boolean _varargs;   // the last parameter is infinite / varargs
    boolean _mixed;
    String _argtype;    // used with varargs / mixed
    /**
     * Set only by RuleRegistry.parseXml; it stays null for signature instances.
     */
    RuleRegistry _registry;
    
    private static final String ATT_NAME = "name";
    private static final String ATT_VARARGS = "varargs";
    private static final String ATT_MIXED = "mixed";
    private static final String ATT_TIP = "tip";
    private static final String ATT_INSTANCECLASSNAME="instanceclassname";
    private static final String ATT_METADATAINSTANCECLASSNAME="metadatainstanceclassname";
    private static final String ATT_ARGTYPE = "argtype";
    
    private static final String EL_COMMENTS = "Comments";
    private static final String EL_SIGNATURE = "XSignature";
        
    // if null, no signatures, this is the only one
    List _signatures;
    /**
     * Like _signatures, these lists stay null until a matching child element is parsed, so callers
     * must handle null.
     */
    List _attributes;
    List _arguments;  
    
    public void setRegistry(RuleRegistry reg)
    {
      _registry = reg;
    }

    public String getElementName()
    {
      return ELEMENT;
    }
    
    public String getName()
    {
      return _name;
    }
    
    public boolean isVarargs()
    {
      return _varargs;
    }
    
    public boolean isMixed()
    {
      return _mixed;
    }
    
    public String getArgType()
    {
      return _argtype;
    }
    
    public String getComments()
    {
      return _comments;
    }
    
    public List getSignatures()
    {
      return _signatures;
    }

    public List getAttributes()
    {
      return _attributes;
    }

    public List getArguments()
    {
      return _arguments;
    }
    
    /**
     * Counts only XArgument children, giving 0 when there are none. Signatures are not counted.
     */
    public int getArgumentCount()
    {
      return ((_arguments!=null) ? _arguments.size() : 0);
    }

    public String getTip()
    {
      return _tip;
    }
    
    public String getInstanceClassName()
    {
      return _instanceClassName;
    }
    
    public String getMetaDataInstanceClassName()
    {
      return _metaDataInstanceClassName;
    }
        
    public Function(Element e) throws GarrefenException
    {
      parseXml(e);
    }
    
    /**
     * Returns the first signature whose name equals the given one, or null when there are no
     * signatures or none matches.
     */
    public Function getSignature(String name)
    {
      Function sig = null;
      
      if(_signatures != null)
      {
        for(int i=0;i<_signatures.size();i++)
        {
          Function f = (Function)_signatures.get(i);
          if(f.getName().equals(name))
          {
            sig = f;
            break;
          }            
        }
      }
      
      return sig;
    }
    
    /** Returns the annotation of the given argument, or null if there is none. **/
    public String getAnnotation(int argnum)
    {
      // Example: with three XArgument children, argnum 2 gives the third argument's annotation and
      // argnum 3 gives null.
      String annotation = null;

      if(_arguments!=null && argnum < _arguments.size())
      {
        Argument arg = (com.garrefen.ui.editor.rule.RuleRegistry.Argument)_arguments.get(argnum);
        annotation = arg.getAnnotation();
      }
            
      return annotation;
    }
    
    public String getHtmlComments()
    {
      // Converts the plain comments once and caches the result. If there are no comments, it
      // returns null each time.
      if( (_htmlComments == null) && (_comments != null) )
        _htmlComments = SwingUtil.getHtmlLabel(_comments);
      return _htmlComments;
    }
    
    /**
     * Reads the attributes first, then sorts the child elements by tag. Children with any other
     * tag are skipped without error.
     */
    public void parseXml(Element e) throws GarrefenException
    {
      _name = XmlUtil.getAttribute(e, ATT_NAME);
      _varargs = XmlUtil.getBooleanAttribute(e, ATT_VARARGS);
      _mixed = XmlUtil.getBooleanAttribute(e, ATT_MIXED);
      _argtype = XmlUtil.getAttribute(e, ATT_ARGTYPE);
      _tip = XmlUtil.getAttribute(e, ATT_TIP);
      _instanceClassName=XmlUtil.getAttribute(e, ATT_INSTANCECLASSNAME);
      _metaDataInstanceClassName=XmlUtil.getAttribute(e, ATT_METADATAINSTANCECLASSNAME);
      Element child = XmlUtil.getChildElement(e);
      
      for(; child != null; child = XmlUtil.getNextElement(child))
      {
        String tag = child.getTagName();
        
        if(tag.equals(EL_COMMENTS))
        {
          // If several Comments children appear, the last one read replaces the earlier ones.
          _comments = XmlUtil.getContent(child);
        }
        else if(tag.equals(EL_SIGNATURE))
        {
          // A signature is a full Function, so it can carry its own comments, attributes and
          // arguments.
          Function sig = new Function(child);
          
          if(_signatures == null)
            _signatures = new ArrayList();
            
          _signatures.add(sig);
        }
        else if(tag.equals(Attribute.ELEMENT))
        {
          Attribute att = new Attribute(child);

          if(_attributes == null)
            _attributes = new ArrayList();
            
          _attributes.add(att);
        }
        else if(tag.equals(Argument.ELEMENT))
        {
          Argument arg = new Argument(child);
          
          if(_arguments == null)
            _arguments = new ArrayList();
            
          _arguments.add(arg);
        }
      }
    }
  
    public void toXml(StringBuffer b, int indent)
    {
      this.toXml(b, indent, false);
    }

    /**
     * Writes comments, then signatures, then attributes, then arguments. The parser accepts any
     * order, so a round trip can reorder children but keeps the order within each kind.
     */
    public void toXml(StringBuffer b, int indent, boolean isSignature)
    {
      // Signatures are written back under the signature tag so that parseXml sorts them into
      // _signatures again.
      String elname = isSignature ? EL_SIGNATURE : ELEMENT;

      XmlUtil.addOpenStartTag(b, indent, elname);
  
      XmlUtil.addAttribute(b, ATT_NAME, _name);
      XmlUtil.addAttribute(b, ATT_VARARGS, _varargs);
      XmlUtil.addAttribute(b, ATT_MIXED, _mixed);
      XmlUtil.addAttribute(b, ATT_ARGTYPE, _argtype);
      XmlUtil.addAttribute(b, ATT_TIP, _tip);
      XmlUtil.addAttribute(b, ATT_INSTANCECLASSNAME, _instanceClassName);
      XmlUtil.addAttribute(b, ATT_METADATAINSTANCECLASSNAME, _metaDataInstanceClassName);
      
      int indent2 = indent + 2;
      
      // The Comments element is written only when comments exist, matching the parser, which
      // leaves _comments null when there is no such child.
      if(_comments!= null)
      {
        XmlUtil.addStartTag(b, indent2, EL_COMMENTS, false);
  
        XmlUtil.addContent(b, _comments);
  
        XmlUtil.addEndTag(b, 0, EL_COMMENTS);
      }
  
      if(_signatures!=null)
      {
        for(int i=0;i<_signatures.size();i++)
        {
          Function func = (Function)_signatures.get(i);
          func.toXml(b, indent2, true);
        }
      }
      
      if(_attributes!=null)
      {
        for(int i=0;i<_attributes.size();i++)
        {
          Attribute att = (Attribute)_attributes.get(i);
          att.toXml(b, indent2);
        }
      }
  
      if(_arguments!=null)
      {
        for(int i=0;i<_arguments.size();i++)
        {
          Argument arg = (Argument)_arguments.get(i);
          arg.toXml(b, indent2);
        }
      }
  
      XmlUtil.addEndTag(b, indent, elname);
    }
  
  }
  
  /**
   * One named, typed setting of a function. It is parsed from an XAttribute element and serves as
   * the base for Argument.
   */
  public static class Attribute extends AbstractXmlObject
  {
    public static final String ELEMENT = "XAttribute";
    
    /**
     * Values the type attribute is compared against; the is...Type tests below use only some of
     * them.
     */
    public static final String TYPE_STRING = "string";
    public static final String TYPE_INT = "int";
    public static final String TYPE_LIST = "list";
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_OBJECT = "object";
    public static final String TYPE_SCRIPT = "script";
    public static final String TYPE_REFERENCE = "ref";
    public static final String TYPE_ARGUMENT = "argument";
    public static final String TYPE_CASE = "case";
    
    String _name;
    String _type;
    String _prompt;
    boolean _required;
    String _default;
    String _comments;
    String _htmlComments;
    String _commentsBundleTag;
    
    private static final String ATT_NAME = "name";
    private static final String ATT_PROMPT = "prompt";
    private static final String ATT_TYPE = "type";
    private static final String ATT_DEFAULT = "default";
    private static final String ATT_REQUIRED = "required";    
    private static final String ATT_COMMENTS_BUNDLE_TAG = "commentsBundleTag";
    
    private static final String EL_COMMENTS = "Comments";
    
    public String getElementName() { return ELEMENT; }
    
    public Attribute()
    {
    }
    
    public Attribute(Element e) throws GarrefenException
    {
      parseXml(e);
    }
    
    public String getName()
    {
      return _name;
    }
  
    public String getPrompt()
    {
      // Falls back to the name when no prompt attribute was given.
      return ((_prompt!=null)?_prompt:_name);
    }
    
    public boolean isRequired()
    {
      return _required;
    }
    
    public String getType()
    {
      return _type;
    }
    
    public boolean isBooleanType()
    {
      // The constant is on the left of the comparison, so a missing type attribute makes every
      // type test return false instead of failing.
      return TYPE_BOOLEAN.equals(_type);
    }
        
      
    public boolean isListType()
    {
      return TYPE_LIST.equals(_type);
    }
    
    
    public boolean isStringType()
    {
      return TYPE_STRING.equals(_type);
    }

    public boolean isObjectType()
    {
      return TYPE_OBJECT.equals(_type);
    }

    public boolean isIntType()
    {
      return TYPE_INT.equals(_type);
    } 
    
    public boolean isScriptType()
    {
      return TYPE_SCRIPT.equals(_type);
    }
    
    public String getDefault()
    {
      return _default;
    }
    
    public String getComments()
    {
      return _comments;
    }

    public String getCommentsBundleTag()
    {
      return _commentsBundleTag;
    }

    public String getHtmlComments()
    {
      if( (_htmlComments == null) && (_comments != null) )
        _htmlComments = SwingUtil.getHtmlLabel(_comments);
      return _htmlComments;
    }
      
    /**
     * Reads only the attributes and Comments children. Other child elements are ignored.
     */
    public void parseXml(Element e) throws GarrefenException
    {      
      _name = XmlUtil.getAttribute(e, ATT_NAME);
      _prompt = XmlUtil.getAttribute(e, ATT_PROMPT);
      _type = XmlUtil.getAttribute(e, ATT_TYPE);
      _default = XmlUtil.getAttribute(e, ATT_DEFAULT);
      _required = XmlUtil.getBooleanAttribute(e, ATT_REQUIRED);
      _commentsBundleTag = XmlUtil.getAttribute(e, ATT_COMMENTS_BUNDLE_TAG);
      Element child = XmlUtil.getChildElement(e);
      
      for(; child != null; child = XmlUtil.getNextElement(child))
      {
        String tag = child.getTagName();
        
        if(tag.equals(EL_COMMENTS))
        {
          _comments = XmlUtil.getContent(child);
        }
      }
    }
  
    public void toXml(StringBuffer b, int indent)
    {
      // Uses getElementName rather than ELEMENT, so a subclass writes its own tag with this same
      // method.
      XmlUtil.addOpenStartTag(b, indent, getElementName());
  
      XmlUtil.addAttribute(b, ATT_NAME, _name);
      XmlUtil.addAttribute(b, ATT_PROMPT, _prompt);
      XmlUtil.addAttribute(b, ATT_TYPE, _type);
      XmlUtil.addAttribute(b, ATT_DEFAULT, _default);
      XmlUtil.addAttribute(b, ATT_REQUIRED, _required);
      XmlUtil.addAttribute(b, ATT_COMMENTS_BUNDLE_TAG, _commentsBundleTag);
          
      // Extra attributes have to be appended here, while the start tag is still open and before it
      // is closed below.
      addSubclassAttributes(b);
      
      // With no comments, the element is closed as an empty tag; otherwise the Comments child is
      // written and an end tag follows.
      if(_comments== null)
      {
        b.append("/>\n");
      }
      else
      {
        XmlUtil.addStartTag(b, indent + 2, EL_COMMENTS, false);
  
        XmlUtil.addContent(b, _comments);
  
        XmlUtil.addEndTag(b, 0, EL_COMMENTS);
  
        XmlUtil.addEndTag(b, indent, getElementName());
      }
    }
    
    /**
     * Does nothing here. Argument overrides it to add its annotation attribute.
     */
    public void addSubclassAttributes(StringBuffer b)
    {
    }
    
  }

  /**
   * A function argument: an attribute written under its own tag with one extra annotation
   * attribute.
   */
  public static class Argument extends Attribute
  {
    public static final String ELEMENT = "XArgument";
    
    String _annotation;
    
    private static final String ATT_ANNOTATION = "annotation";
            
    public String getElementName() { return ELEMENT; }
    
    /**
     * The implicit call to Attribute() does no parsing, so parseXml runs only once here and
     * dispatches to this class's override.
     */
    public Argument(Element e) throws GarrefenException
    {
      parseXml(e);
    }
    
    public String getAnnotation()
    {
      return _annotation;
    }
      
    public void parseXml(Element e) throws GarrefenException
    {
      // Reads the inherited fields and comments before adding the annotation.
      super.parseXml(e);
      
      _annotation= XmlUtil.getAttribute(e, ATT_ANNOTATION);
    }
    
    public void addSubclassAttributes(StringBuffer b)
    {
      XmlUtil.addAttribute(b, ATT_ANNOTATION, _annotation);
    }
    
  }

}
