package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.expression.ExCall;
import com.garrefen.expression.ExFunction;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.expression.ExReference;
import com.garrefen.expression.ExValue;
import com.garrefen.expression.ExValueNode;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class creates a GenericObject representation of an expression and back
 * again. It chooses an appropriate representation style depending on what kind
 * of expression it sees.
 * 
 * <p>The expression view is a GenericObject and has a style attribute that
 * describes how a view represents the expression. Most expression views
 * represent an expression in only a subset of its complete expressiveness, but
 * this is by design as a pragmatic tradeoff between ease of use and
 * expressiveness. The XML style is the most expressive but supplies hardly
 * any help with building the expression.</p>
 * 
 * <p>Expressions are represented by an n-ary node tree. There are generally 
 * three types of nodes:</p>
 * 
 * <ul>
 * <li>Literals - Literal values constants supplied in the expression as a
 * constant. The class is ExValueNode.</li>
 * <li>Reference - References dereference a value from somewhere in the context.
 * The class is ExReference.</li>
 * <li>Node - A runtime function such as f_and or f_upcase. The base class is 
 * ExFunction.</li>
 * </ul>
 * 
 * <p>This utility operates at the superclass level of these model classes.</p>
 * 
 */
public class ExpressionViewUtil {
    
    public static final String code_id = "$Id: ExpressionViewUtil.java,v 1.10 2008/11/05 21:58:49 devuser Exp $";
    
    private static final String CLASS = "com.garrefen.object.ExpressionViewUtil";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    /**
     * These strings are stored in the style attribute and compared exactly. convertStyle
     * lower-cases a requested newStyle before comparing, so they must stay lower case.
     */
    public static final String STYLE_XML        = "xml";
    public static final String STYLE_VALUE      = "value";
    public static final String STYLE_LIST       = "list";
    public static final String STYLE_RULE       = "rule";
    public static final String STYLE_CONCAT     = "concat";
    public static final String STYLE_BOOLEAN    = "boolean";
    public static final String STYLE_TERM       = "term";
    
    /**
     * Values of the type attribute in value, concat and boolean terms.
     */
    public static final String TYPE_STRING      = "string";
    public static final String TYPE_INT         = "int";
    public static final String TYPE_REFERENCE   = "reference";
    public static final String TYPE_RULE        = "rule";
    
    /**
     * Values of the action attribute read by convertStyle and the concat and boolean action
     * handlers.
     */
    public static final String ACTION_RESET     = "reset";
    public static final String ACTION_NEW       = "new";
    public static final String ACTION_DELETE    = "delete";
    public static final String ACTION_UP        = "up";
    public static final String ACTION_DOWN      = "down";
    public static final String ACTION_EDIT      = "edit";
    
    public ExpressionViewUtil() {
    }
    
    /**
     * Gets an appropriate view representation of the passed expression. The
     * view can only have fields established and will not have any results
     * of processing any <code>action</code> or <code>new style</code> 
     * attributes.
     */
    public static GenericObject getView(ExNode exp) {
        String METHOD = "getView";
        TRACE.entry1(METHOD, exp);
        
        GenericObject ev = null;
        // A null expression gives a null view, not an empty one.
        if(exp != null) {
            ev = new GenericObject();
            boolean encoded = false;
            
            // Order matters because several encoders accept the same node. A String value node is
            // also a valid boolean and concat term, a null-valued value node is also a valid list,
            // and a bare reference is both a boolean and a concat term. encodeXmlStyle always
            // succeeds, so it must stay last. Term style is never chosen here.
            encoded = encodeValueStyle(ev, exp);
            if(!encoded)
                encoded = encodeListStyle(ev, exp);
            if(!encoded)
                encoded = encodeRuleStyle(ev, exp);
            if(!encoded)
                encoded = encodeBooleanStyle(ev, exp);
            if(!encoded)
                encoded = encodeConcatStyle(ev, exp);
            if(!encoded)
                encoded = encodeXmlStyle(ev, exp);
        }
        
        TRACE.exit1(METHOD, ev);
        return ev;
    }
    
    /**
     * Processes an expression view and transforms it back to an expression.
     * An expression view can contain either an expression attribute or else
     * the fields of an expression were passed directly in the view.
     */
    public static ExNode getExpression(GenericObject view) throws GarrefenException {
        String METHOD = "getExpression";
        
        ExNode exp = null;
        if(view != null) {
            // Only one level of expression wrapping is removed.
            if(view.getObject("expression") != null)
                view = view.getObject("expression");
        }
        if(view != null) {
            // A missing or unknown style is decoded as xml, and a view without an xml attribute
            // then yields null. Term style always decodes to null.
            String style = view.getString("style");
            if(STYLE_VALUE.equals(style))
                exp = decodeValueStyle(view);
            else if(STYLE_LIST.equals(style))
                exp = decodeListStyle(view);
            else if(STYLE_RULE.equals(style))
                exp = decodeRuleStyle(view);
            else if(STYLE_TERM.equals(style))
                exp = decodeTermStyle(view);
            else if(STYLE_CONCAT.equals(style))
                exp = decodeConcatStyle(view);
            else if(STYLE_BOOLEAN.equals(style))
                exp = decodeBooleanStyle(view);
            else
                exp = decodeXmlStyle(view);
        }
        return exp;
    }
    
    /**
     * Processes an expression view and transforms it to perform any
     * <code>style</code> or <code>action</code> attributes. The results are
     * applied to the view.
     * 
     * @param root the root that will receive any errors
     * @param view the expression view
     */
    public static void processActions(GenericObject root, GenericObject view) 
        throws GarrefenException {
        
        String METHOD = "processActions";
        if(view != null) {
            Iterator it = view.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // Every key of the view must be a String.
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                // An expression view is converted and not searched further. Every other nested
                // GenericObject, including those inside lists, is searched recursively. List
                // elements that are not GenericObjects are ignored.
                if(key.equals("expression") && (value instanceof GenericObject)) {
                    convertStyle(root, (GenericObject) value);
                } else {
                    if(value instanceof GenericObject) {
                        processActions(root, (GenericObject) value);
                    } else if(value instanceof List) {
                        List list = (List) value;
                        int max = list.size();
                        for(int i = 0; i < max; i++) {
                            Object o = list.get(i);
                            if(o instanceof GenericObject)
                                processActions(root, (GenericObject) o);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Handle a style conversion. This checks the style action and then
     * applies the concat or boolean actions of the resulting style. In some
     * cases an action will change the style of the view.
     * 
     * <p>In some cases, the processing will invoke the reset action given by
     * the <code>ACTION_RESET</code> constant which causes the subexpression
     * to reset to the STYLE_VALUE constant.</p>
     * 
     * @param root the root that will receive any errors
     * @param view the expression view
     */
    private static void convertStyle(GenericObject root, GenericObject view)
        throws GarrefenException {
        
        String action = view.getString("action");
        String newStyle = view.getString("newStyle");
        
        boolean reset = false;
        // action and newStyle are removed before being applied, so a later call does not repeat
        // them.
        view.remove("action");
        view.remove("newStyle");
        
        // Reset takes precedence: newStyle is ignored, and concat or boolean actions are skipped
        // for this call.
        if(action != null && action.equals(ACTION_RESET)) {
            view.put("style", STYLE_VALUE);
            view.put("type", TYPE_STRING);
            view.put("value", null);
            reset = true;
        }
        
        if(!reset && newStyle != null) {
            // Requested styles are matched case-insensitively. Asking for the current style does
            // nothing.
            newStyle = newStyle.toLowerCase();
            if(!newStyle.equals(view.getString("style"))) {
                
                boolean success = false;
                // The expression is decoded from the current style before any encoder writes into
                // the same view. A view in term style decodes to null, so the new style is encoded
                // from null.
                ExNode exp = getExpression(view);
                
                if(newStyle.equals(STYLE_XML)) {
                    success = encodeXmlStyle(view, exp);
                } else if(newStyle.equals(STYLE_RULE)) {
                    success = encodeRuleStyle(view, exp);
                } else if(newStyle.equals(STYLE_LIST)) {
                    success = encodeListStyle(view, exp);
                } else if(newStyle.equals(STYLE_VALUE)) {
                    success = encodeValueStyle(view, exp);
                } else if(newStyle.equals(STYLE_TERM)) {
                    success = encodeTermStyle(view, exp);
                } else if(newStyle.equals(STYLE_CONCAT)) {
                    success = encodeConcatStyle(view, exp);
                } else if(newStyle.equals(STYLE_BOOLEAN)) {
                    success = encodeBooleanStyle(view, exp);
                } else {
                    root.add("display.errors", "Unknown style " + newStyle);
                }
                
                // Encoders write to the view only when they succeed, so a failed or unknown
                // conversion leaves the previous style in place. An unknown style reports both
                // errors.
                if(!success)
                    root.add("display.errors", "Unable to change expression "
                               + "style without loss.");
            }
        }
        
        if(!reset) {
            // The style is read again so that actions apply to the style just set.
            String style = view.getString("style");
            if(STYLE_CONCAT.equals(style)) {
                processConcatActions(view);
            } else if(STYLE_BOOLEAN.equals(style)) {
                processBooleanActions(view);
            }
        }
    }
    
     /* --- Rule Style --- */
 
    /**
     * Formats an expression using the rule style. This checks to see that
     * the expression (if not a null) is an ExCall node without any defun
     * and without any arguments. The name of the rule is stored as the rule
     * object's name attribute.
     */
    private static boolean encodeRuleStyle(GenericObject view, ExNode exp) {
        
        boolean formatted = false;
        // A null expression gives an empty rule with no name, which decodeRuleStyle turns back
        // into null.
        if (exp == null) {
            view.put("style", STYLE_RULE);
            GenericObject rule = new GenericObject();
            view.put("rule", rule);
            formatted = true;
        } else if (exp instanceof ExCall) {
            ExCall call = (ExCall) exp;
            // Only a plain call by name is representable. A call with a defun or any argument is
            // left to later styles.
            if (call.getDefun() == null && call.getChildren() == null) {
                view.put("style", STYLE_RULE);
                GenericObject rule = new GenericObject();
                view.put("rule", rule);
                rule.put("name", call.getName());
                formatted = true;
            }
        }
        return formatted;
    }
    
    /**
     * Converts a view back to a rule call. This creates an expression if there
     * is a non-null name attribute for the rule object.
     */
    private static ExNode decodeRuleStyle(GenericObject view) {
        
        ExNode exp = null;
        GenericObject rule = view.getObject("rule");
        if (rule != null) {
            String name = rule.getString("name");
            if (name != null) {
                ExCall call = new ExCall();
                call.setName(name);
                exp = call;
            }
        }
        return exp;
    }
    
     /* --- List Style --- */
    
    /**
     * Formats the supplied expression with the list style. This will work if
     * the expression is a null or if it is a convertible f_list node or if the
     * expression node wraps a list. In the latter case, the wrapped list is
     * put into the view as is.
     */
    private static boolean encodeListStyle(GenericObject view, ExNode exp) {

        boolean formatted = false;
        List list = null;
        if (exp == null) {
            list = new ArrayList();
        } else if (exp instanceof ExFunction.f_list) {
            // convertList returns null when any child is not a constant String or null, and the
            // node is then left for later styles.
            list = convertList(exp);
        } else if (exp instanceof ExValueNode) {
            Object o = ((ExValueNode) exp).getActualValue();
            if (o instanceof List) {
                list = (List) o;
            } else if (o == null) {
                list = new ArrayList();
            }
        }
        if (list != null) {
            view.put("style", STYLE_LIST);
            view.put("list", list);
            formatted = true;
        }
        return formatted;
    }
    
    /**
     * This method checks to see if the supplied f_list node can be converted
     * to a list in the view. If the children are all value nodes holding a
     * String or a null, then a list is formed from their values.
     */
    private static List convertList(ExNode exp) {

        List list = null;
        if (exp instanceof ExFunction.f_list) {
            ExNode[] children = exp.getChildren();
            // An f_list with no children gives an empty list.
            if (children == null) {
                list = new ArrayList();
            } else {
                // Example: f_list("a", null) gives ["a", null], while f_list("a", 5) or an f_list
                // with a reference child gives null.
                boolean constant = true;
                for (int i = 0; i < children.length && constant; i++) {
                    ExNode cn = children[i];
                    if (!(cn instanceof ExValueNode)) {
                        constant = false;
                    } else {
                        Object o = ((ExValueNode) cn).getActualValue();
                        if (o != null && !(o instanceof String)) {
                            constant = false;
                        }
                    }
                }
                if (constant) {
                    list = new ArrayList();
                    for (int i = 0; i < children.length; i++) {
                        list.add(((ExValueNode) children[i]).getActualValue());
                    }
                }
            }
        }
        return list;
    }
    
    /** Creates a list expression from the supplied view's value. */
    private static ExNode decodeListStyle(GenericObject view) {

        ExNode exp = null;
        List list = view.getList("list");
        if (list != null) {
            // The list is decoded as one value node holding the list, not as an f_list node, so an
            // encoded f_list comes back in that form.
            ExValueNode evn = new ExValueNode();
            evn.setValue(list);
            exp = evn;
        }
        return exp;
    }
    
     /* --- Value Style --- */
    
    /**
     * Formats the supplied expression with the value style. This will work
     * if the expression is null or if the expression is a value node
     * containing a String or an Integer.
     */
    private static boolean encodeValueStyle(GenericObject view, ExNode exp) {
        
        String type = null;
        String value = null;
        
        if (exp == null) {
            type = TYPE_STRING;
        } else if (exp instanceof ExValueNode) {
            Object o = ((ExValueNode) exp).getActualValue();
            if (o == null) {
                type = TYPE_STRING;
            } else if (o instanceof String) {
                type = TYPE_STRING;
                value = (String) o;
            } else if (o instanceof Integer) {
                type = TYPE_INT;
                value = o.toString();
            }
        }
        if (type != null) {
            view.put("style", STYLE_VALUE);
            view.put("type", type);
            view.put("value", value);
        }
        return type != null;
    }
    
    /** Converts a view into a value node expression. */
    private static ExNode decodeValueStyle(GenericObject view) {

        ExNode exp = null;
        String type = view.getString("type");
        String value = view.getString("value");
        // Any type other than int, including a missing type, gives a string value node.
        if (TYPE_INT.equals(type)) {
            ExValueNode evn = new ExValueNode();
            evn.setValue(new ExValue(Util.atoi(value)));
            exp = evn;
        } else {
            exp = new ExValueNode(value);
        }
        return exp;
    }
    
    /** 
     * Converts the expression to an xml form. This will work for any
     * expression.
     */
    private static boolean encodeXmlStyle(GenericObject view, ExNode exp) {

        // This always succeeds, which makes it the final fallback in getView. With a null
        // expression no xml is stored, so decoding gives null.
        view.put("style", STYLE_XML);
        if (exp != null) {
            StringBuffer b = new StringBuffer();
            exp.toXml(b, 0);
            String xml = b.toString();
            view.put("xml", xml);
            // original keeps the unedited text, so decodeXmlStyle can skip validation while the
            // xml is unchanged.
            view.put("original", xml);
        }
        return true;
    }
    
    /** 
     * Converts the view to an expression by parsing the xml that it contains.
     * The xml is only validated when it differs from the original xml.
     */
    private static ExNode decodeXmlStyle(GenericObject view) 
        throws GarrefenException {

        ExNode exp = null;
        String xml = view.getString("xml");
        if (xml != null) {
            String original = view.getString("original");
            boolean validate = !ViewUtil.compareValues(xml, original);
            StringBuffer b = new StringBuffer();
            // The view holds only the inner fragment. It is wrapped in an XML declaration, the
            // DOCTYPE and an expression element before parsing, so the fragment must not contain
            // these itself.
            b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
            b.append( "<!DOCTYPE expression");
            b.append(" PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n");
            b.append("<expression>\n");
            b.append(xml);
            b.append("</expression>\n");
            exp = ExParser.parse(b.toString(), validate);
        }
        return exp;
    }
    
     /* --- Term Style --- */
    
    /** 
     * This creates an easy-read format of an expression which and is primarily
     * useful to debug expression nodes. 
     */
    private static boolean encodeTermStyle(GenericObject view, ExNode exp) {

        view.put("style", STYLE_TERM);
        view.put("term", exp == null ? null : getTermView(exp));
        return true;
    }

    /** This creates the term style for a single expression node. */
    private static GenericObject getTermView(ExNode exp) {

        // Builds one object per node, with func and, for nodes with children, args in child order.
        GenericObject tv = new GenericObject();
        tv.put("func", exp.getFunctionName());
        ExNode[] children = exp.getChildren();
        if (children != null) {
            List args = new ArrayList();
            for (int i = 0; i < children.length; i++) {
                args.add(getTermView(children[i]));
            }
            tv.put("args", args);
        }
        return tv;
    }

    /** The term style cannot be decoded; this always returns null. */
    private static ExNode decodeTermStyle(GenericObject view) {
        
        return null;
    }
    
     /* --- Concat Style --- */
    
    /**
     * This method is used to create an expression view that concatenates a
     * set of terms.
     * 
     * <p>You can pass a null, which creates an empty concat. Alternatively,
     * you can pass an <code>f_concat</code> node. In both cases, each of the
     * terms must be one of the following:</p>
     * 
     * <ul>
     * <li>A String value node</li>
     * <li>An integer value node</li>
     * <li>A reference node</li>
     * <li>An <code>f_upcase</code> node around one of these</li>
     * <li>An <code>f_downcase</code> node around one of these</li>
     * <li>An <code>f_substr</code> node with a fixed integer start and length</li>
     * </ul>
     * 
     * <p>The <code>f_substr</code> node may not have an expression for its
     * start or length parameter.</p>
     * 
     * <p>If the supplied value does not meet these criteria, false is returned
     * to signal that the supplied expression can not be converted into a 
     * concat view.</p>
     */
    private static boolean encodeConcatStyle(GenericObject view, ExNode exp) {

        boolean encoded = false;
        GenericObject concat = null;
        if (exp == null) {
            // A null gives a concat with no terms list, which decodeConcatStyle turns back into
            // null.
            concat = new GenericObject();
        } else if (exp instanceof ExFunction.f_concat) {
            concat = new GenericObject();
            List terms = new ArrayList();
            concat.put("terms", terms);
            ExNode[] children = exp.getChildren();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    GenericObject term = getConcatTerm(children[i]);
                    // One term that cannot be represented rejects the whole concat.
                    if (term == null) {
                        concat = null;
                        break;
                    } else {
                        terms.add(term);
                    }
                }
            }
        } else {
            // Any other node that is itself a valid term, such as a bare reference, becomes a
            // one-term concat.
            GenericObject term = getConcatTerm(exp);
            if (term != null) {
                concat = new GenericObject();
                List terms = new ArrayList();
                terms.add(term);
                concat.put("terms", terms);
            }
        }
        if (concat != null) {
            view.put("style", STYLE_CONCAT);
            view.put("concat", concat);
            // Terms are named after they are added, so every term gets a T-name.
            renameTerms(concat);
            encoded = true;
        }
        return encoded;
    }
    
    /**
     * Renames the terms of the view so that the terms are sequentially
     * numbered from zero.
     */
    private static void renameTerms(GenericObject concat) {
        
        List terms = concat.getList("terms");
        if(terms != null) {
            // Names follow list position, so three terms become T0, T1, T2. Every list element
            // must be a GenericObject. Call this after any insert, delete or move.
            for(int i = 0; i < terms.size(); i++) {
                GenericObject term = (GenericObject) terms.get(i);
                term.setName("T" + Util.itoa(i));
            }
        }
    }
    
    /**
     * Gets a single term of the concat expression. If possible, this collapses
     * the node hierarchy into a list of terms that are concatenated into the
     * resulting value.
     */
    private static GenericObject getConcatTerm(ExNode exp) {
        
        GenericObject term = null;
        if (exp == null || exp instanceof ExValueNode) {
            // Encode the null as an empty string. Encode the value directly.
            term = new GenericObject();
            // Every value, including an Integer, is recorded as type string with its toString
            // text, so 5 decodes back as the String "5".
            term.put("type", TYPE_STRING);
            if (exp != null) {
                Object o1 = ((ExValueNode) exp).getActualValue();
                if (o1 != null)
                    term.put("value", o1.toString());
            }
        } else if (exp instanceof ExReference) {
            // A reference with children is not a simple name and is rejected.
            if (exp.getChildren() == null) {
                term = new GenericObject();
                term.put("type", TYPE_REFERENCE);
                term.put("value", ((ExReference) exp).getName());
            }
        } else if (exp instanceof ExFunction.f_upcase) {
            // getFirstChild gives null for a node without children, which becomes an empty string
            // term.
            term = getConcatTerm(getFirstChild(exp));
            if (term != null) {
                term.put("case", "up");
            }
        } else if (exp instanceof ExFunction.f_downcase) {
            term = getConcatTerm(getFirstChild(exp));
            if (term != null) {
                term.put("case", "down");
            }
        } else if (exp instanceof ExFunction.f_substr) {
            ExFunction.f_substr sub = (ExFunction.f_substr) exp;
            int start = sub.getStart();
            int length = sub.getLength();
            boolean staticRange = true;
            // We will record the start and length if they are static.
            ExNode[] children = exp.getChildren();
            // children[0] is the source, and children[1] and children[2] are start and length.
            // Both must be value nodes. An absent start or length keeps the value from getStart or
            // getLength.
            if (children.length > 1) {
                if (!(children[1] instanceof ExValueNode))
                    staticRange = false;
                else 
                    start = getInt(children[1]);
            }
            if (children.length > 2) {
                if (!(children[2] instanceof ExValueNode))
                    staticRange = false;
                else
                	length = getInt(children[2]);
            }
            if (staticRange) {
                // The range is checked before the source, so a dynamic range rejects the term
                // without recursing.
                term = getConcatTerm(getFirstChild(exp));
                if (term != null) {
                    term.put("start", Util.itoa(start));
                    term.put("length", Util.itoa(length));
                }
            }
        } 
        return term;
    }
    
    private static ExNode getFirstChild(ExNode exp) {
       
        ExNode child = null;
        ExNode[] children = exp.getChildren();
        if (children != null)
            child = children[0];
        return child;
    }

    /** Gets the integer from the value of the supplied node. */
    private static int getInt(ExNode node) {
        
        int value = 0;
        ExValueNode evn = (ExValueNode) node;
        ExValue ev = evn.getValue();
        // A value node with no value gives 0.
        if (ev != null)
            value = ev.getInt();
        return value;
    }

    /**
     * Transforms the supplied view to an expression if possible or returns a
     * null if this can not be done. See encodeConcatStyle for the format of
     * an input view.
     */
    private static ExNode decodeConcatStyle(GenericObject view) {
        
        ExNode exp = null;
        GenericObject concat = view.getObject("concat");
        if (concat != null) {
            exp = new ExFunction.f_concat();
            List terms = concat.getList("terms");
            if (terms != null) {
                List nodes = new ArrayList();
                Iterator it = terms.iterator();
                while (it.hasNext()) {
                    GenericObject term = (GenericObject) it.next();
                    ExNode child = decodeConcatTerm(term);
                    // Terms that decode to null, such as a term with no type, are dropped.
                    if (child != null)
                        nodes.add(child);
                }
                int len = nodes.size();
                if (len > 0)
                    exp.setChildren((ExNode[]) nodes.toArray(new ExNode[len]));
            }
            // A concat with no decodable terms decodes to null rather than to an empty f_concat.
            if (exp.getChildren() == null) {
                exp = null;
            }
        }
        return exp;
    }
    
    private static ExNode decodeConcatTerm(GenericObject term) {

        ExNode node = null;
        String type = term.getString("type");
        String value = term.getString("value");
        if (type != null) {
            if (type.equals(TYPE_STRING)) {
                node = new ExValueNode(value);
            } else if (type.equals(TYPE_REFERENCE)) {
                ExReference ref = new ExReference();
                ref.setName(value);
                node = ref;
            } else if (type.equals(TYPE_RULE)) {
                ExCall call = new ExCall();
                call.setName(value);
                node = call;
            }
        }
        if (node != null) {
            
            String start = term.getString("start");
            String length = term.getString("length");
            // A substr is added when either start or length is non-empty, and the missing one
            // keeps the f_substr default. The case wrapper goes outside it, so the result is
            // always upcase or downcase around substr, whatever the order was in the encoded
            // expression.
            if ((start != null && start.length() > 0)
                 || (length != null && length.length() > 0)) {
                ExFunction.f_substr sub = new ExFunction.f_substr();
                if (start != null)
                    sub.setStart(Util.atoi(start));
                if (length != null)
                    sub.setLength(Util.atoi(length));
                sub.addChild(node);
                node = sub;
            }
            String tcase = term.getString("case");
            if (tcase != null) {
                // Case values other than up and down are ignored.
                if (tcase.equals("up")) {
                    ExFunction.f_upcase up = new ExFunction.f_upcase();
                    up.addChild(node);
                    node = up;
                } else if (tcase.equals("down")) {
                    ExFunction.f_downcase dn = new ExFunction.f_downcase();
                    dn.addChild(node);
                    node = dn;
                }
            }
        }
        return node;
    }
    
    /**
     * Processes the actions internal to the concat terms and applies the
     * actions. Note that concat is an array of terms and this just performs 
     * the checks on non-null entries.
     */
    private static void processConcatActions(GenericObject view) {

        GenericObject parent = view.getObject("concat");
        if (parent != null) {
            String action = parent.getString("action");
            GenericObject moved = null;
            List terms = parent.getList("terms");
            if (action != null) {
                // A concat-level new appends a blank string term at the end. Any concat-level
                // action is removed, whether or not it was recognized.
                if (action.equals(ACTION_NEW)) {
                    GenericObject term = new GenericObject();
                    term.put("type", TYPE_STRING);
                    if (terms == null) {
                        terms = new ArrayList();
                        parent.put("terms", terms);
                    }
                    terms.add(term);
                }
                parent.remove("action");
            }
            if (terms != null) {
                List newTerms = new ArrayList();
                Iterator it = terms.iterator();
                while (it.hasNext()) {
                    GenericObject term = (GenericObject) it.next();
                    int before = newTerms.size();
                    action = term.getString("action");
                    if (action == null) {
                        newTerms.add(term);
                    } else if (action.equals(ACTION_DELETE)) {
                        // Do nothing.
                    } else if (action.equals(ACTION_NEW)) {
                        // A new action on a term inserts a blank string term directly after it.
                        newTerms.add(term);
                        GenericObject nt = new GenericObject();
                        nt.put("type", TYPE_STRING);
                        newTerms.add(nt);
                    } else if (action.equals(ACTION_UP)) {
                        // Moving up inserts the term before the last kept term. For terms A, B, C
                        // with up on C, newTerms is A, B when C arrives and becomes A, C, B. Up on
                        // the first kept term leaves it first.
                        int psn = newTerms.size();
                        if (psn > 0) {
                            newTerms.add(psn - 1, term);
                        } else {
                            newTerms.add(term);
                        }
                    } else if (action.equals(ACTION_DOWN)) {
                        // Moving down holds the term back until the next kept term is added.
                        if (moved != null)
                            newTerms.add(moved);
                        moved = term;
                    }
                    if (moved != null && moved != term && newTerms.size() > before) {
                        newTerms.add(before + 1, moved);
                        moved = null;
                    }
                    // Actions are consumed so they are not applied again on the next call.
                    term.remove("action");
                }
                if (moved != null)
                    newTerms.add(moved);
                // The terms list is replaced and then renumbered, so names stay T0 to Tn-1 after
                // deletes and moves.
                parent.put("terms", newTerms);
            }
            renameTerms(parent);
        }
    }
    
    /** 
     * Encodes the passed expression into a set of logical expressions. This
     * returns an empty expression for a null or all of its combining terms for
     * f_and and f_or.
     */
    private static boolean encodeBooleanStyle(GenericObject view, ExNode exp) {
        
        List terms = new ArrayList();
        if (exp == null) {
            // A null expression gives one empty term.
            terms.add(new GenericObject());
        } else if (!walkBooleanTerms(exp, null, terms)) {
            // walkBooleanTerms may have added terms before failing, and they are discarded here.
            terms.clear();
        }
        if (terms.size() > 0) {
            GenericObject term = (GenericObject) terms.get(0);
            // termOp "first" marks the leading term. decodeBooleanStyle never reads the first
            // term's termOp.
            term.put("termOp", "first");
            view.put("style", STYLE_BOOLEAN);
            GenericObject geo = new GenericObject();
            view.put("boolean", geo);
            geo.put("terms", terms);
            renameTerms(geo);
        }
        return terms.size() > 0;
    }

    /** 
     * Walks the terms of the supplied node to transform them to a form that
     * is represented by a boolean. 
     */
    private static boolean walkBooleanTerms(ExNode exp, String termOp, 
        List terms) {

        boolean ok = false;
        if (exp instanceof ExFunction.f_and || exp instanceof ExFunction.f_or) {
            ExNode[] children = exp.getChildren();
            // An f_and or f_or with no children becomes a single empty term carrying the caller's
            // termOp.
            if (children == null) {
                GenericObject term = new GenericObject();
                if (termOp != null)
                    term.put("termOp", termOp);
                terms.add(term);
                ok = true;
            } else {                
                // Reorder the children so that a nested f_and or f_or comes
                // after all plain children. Only one nested logical node can
                // be flattened into the sequence of terms.
                boolean fits = true;
                ExNode logical = null;
                List ordered = new ArrayList();
                // Only one nested f_and or f_or is accepted. A second one rejects the whole node,
                // as with and(or(a, b), or(c, d)).
                for (int i = 0; i < children.length && fits; i++) {
                    ExNode ch = children[i];
                    if (ch instanceof ExFunction.f_and || 
                        ch instanceof ExFunction.f_or) {
                        if (logical != null) {
                            fits = false; // can not handle a = (b & c) & (d & e)
                        } else {
                            logical = ch;
                        }
                    } else {
                        ordered.add(ch);
                    }
                }
                if (fits) {
                    ok = true;
                    // Worked example: and(a, or(b, c), d) is walked as a, d, or(b, c). That gives
                    // terms a, d, b, c with termOps and, and, or, or. The resets below then set b
                    // back to and inside the nested or, and set a to the caller's termOp (null at
                    // top level, later "first"). decodeBooleanStyle rebuilds this as and(a, d,
                    // or(b, c)).
                    int nextIndex = terms.size();
                    String newTermOp = exp.getFunctionName();
                    if (logical != null)
                        ordered.add(logical);
                    // This stops at the first child that cannot be converted. Terms already
                    // appended stay in the list, and encodeBooleanStyle clears them when false is
                    // returned.
                    for (int i = 0; i < ordered.size() && ok; i++) {
                    	ExNode n = (ExNode) ordered.get(i);
                    	ok = walkBooleanTerms(n, newTermOp, terms);
                    }
                    // Since we needed to gather up all of our children (and
                    // their children, etc) before setting the termOp
                    // attribute, we get the next object and reset the termOp.
                    if (nextIndex < terms.size()) {
                        // A termOp names the operator that joins a term to everything before it.
                        // The first term of a group therefore takes the operator joining the whole
                        // group to its predecessors, which is why it is overwritten with the
                        // caller's termOp after the children are walked.
                        GenericObject term = (GenericObject) terms.get(nextIndex);
                        term.put("termOp", termOp);
                    }
                }
            }
        } else {
            GenericObject term = getBooleanTerm(exp);
            if (term != null) {
                terms.add(term);
                if (termOp != null) {
                    term.put("termOp", termOp);
                }
                ok = true;
            }
        }
        return ok;
    }

    private static GenericObject getBooleanTerm(ExNode exp) {

        GenericObject term = null;
        // f_not is folded into the inner term by negating its operator. Nested f_not nodes negate
        // repeatedly, so not(not(eq(a, 1))) gives eq again.
        if (exp instanceof ExFunction.f_not) {
            if (exp.getChildren() == null) {
                term = new GenericObject();
            } else {
                term = getBooleanTerm(exp.getChildren()[0]);
                if (term != null) {
                    term = negateOperator(term);
                }
            }
        } else if (exp instanceof ExFunction.f_eq ||
                exp instanceof ExFunction.f_neq ||
                exp instanceof ExFunction.f_lt ||
                exp instanceof ExFunction.f_lte ||
                exp instanceof ExFunction.f_gt ||
                exp instanceof ExFunction.f_gte ||
                exp instanceof ExFunction.f_isnull ||
                exp instanceof ExFunction.f_notnull ||
                exp instanceof ExFunction.f_isTrue) {
            // Only comparisons with at most two operands are accepted. f_contains is not accepted
            // here, though getNode can build it.
            term = getOperands(exp);
            if (term != null) {
                term.put("op", exp.getFunctionName());
            }
        } else if (exp instanceof ExReference) {
            term = new GenericObject();
            if (!getTermReference(term, exp)) {
                term = null;
            }
        } else if (exp instanceof ExValueNode) {
            term = new GenericObject();
            if (!getTermValue(term, exp)) {
                term = null;
            }
        }
        return term;
    }

    /**
     * Entries form pairs starting at even indexes, and each negates the other in both directions,
     * such as gt with lte and lt with gte. The length must stay even. isTrue has no entry, so
     * not(isTrue(x)) is rejected.
     */
    private static final String[] OP_NEGATIONS = {
        "eq", "neq",
        "isnull", "notnull",
        "gt", "lte",
        "lt", "gte"};
    
    private static GenericObject negateOperator(GenericObject term) {

        GenericObject neg = term;
        String op = term.getString("op");
        // Without an operator, a bare reference is negated by testing it with isnull. A bare value
        // or an empty term cannot be negated and gives null.
        if (op == null) {
            if (term.get("value") != null) {
                neg = null;
            } else if (term.get("ref") != null) {
                term.put("op", "isnull");
            } else {
                neg = null;
            }
        } else {
            String nop = null;
            for (int i = 0; i < OP_NEGATIONS.length && nop == null; i = i+2) {
                if (op.equals(OP_NEGATIONS[i])) {
                    nop = OP_NEGATIONS[i+1];
                } else if (op.equals(OP_NEGATIONS[i+1])) {
                    nop = OP_NEGATIONS[i];
                }
            }
            if (nop == null) {
                neg = null;
            } else {
                term.put("op", nop);
            }
        }
        return neg;
    }
    
    private static GenericObject getOperands(ExNode exp) {

        GenericObject term = null;
        ExNode[] children = exp.getChildren();
        // Three or more operands are rejected. No operands gives a term with only op set.
        if (children == null || children.length < 3) {
            term = new GenericObject();
            if (children != null) {
                boolean ok = true;
                for (int i = 0; i < children.length && ok; i++) {
                    ok = getOperand(term, children[i]);
                }
                if (!ok) {
                    term = null;
                }
            }
        }
        return term;
    }

    private static boolean getOperand(GenericObject term, ExNode exp) {

        boolean ok = false;
        // A term holds at most one reference and one non-null value, in either order. eq(a, "x")
        // and eq("x", a) both encode as ref a and value x, and both decode as eq(a, "x"). Two
        // references or two non-null values are rejected.
        if (exp instanceof ExValueNode) {
            ok = getTermValue(term, exp);
        } else if (term.get("ref") == null) {
            if (exp instanceof ExReference) {
                ok = getTermReference(term, exp);
            } else if (exp instanceof ExFunction.f_downcase ||
                       exp instanceof ExFunction.f_upcase ||
                       exp instanceof ExFunction.f_length ||
                       exp instanceof ExFunction.f_substr) {
                // A case, length or substr wrapper stores its function name in func and the
                // wrapped reference name in ref.
                if (getTermReference(term, exp)) {
                    term.put("func", exp.getFunctionName());
                    ok = true;
                    if (exp instanceof ExFunction.f_substr) {
                        ExFunction.f_substr sub = (ExFunction.f_substr) exp;
                        int start = sub.getStart();
                        int length = sub.getLength();
                        // We will record the start and length if they are static.
                        ExNode[] children = exp.getChildren();
                        // As in getConcatTerm, start and length must be constant value nodes, or
                        // the operand is rejected.
                        if (children.length > 1) {
                            if (!(children[1] instanceof ExValueNode))
                                ok = false;
                            else 
                                start = getInt(children[1]);
                        }
                        if (children.length > 2) {
                            if (!(children[2] instanceof ExValueNode))
                                ok = false;
                            else
                                length = getInt(children[2]);
                        }
                        if (ok) {
                            term.put("start", Util.itoa(start));
                            term.put("length", Util.itoa(length));
                        }
                    }
                }
            }
        }
        return ok;
    }
    
    private static boolean getTermValue(GenericObject term, ExNode exp) {
        
        boolean ok = false;
        if (exp instanceof ExValueNode && term.get("value") == null) {
            Object o = ((ExValueNode) exp).getActualValue();
            String type = null;
            // A null value records type string but no value attribute.
            if (o == null) {
                type = TYPE_STRING;
            } else if (o instanceof String) {
                type = TYPE_STRING;
            } else if (o instanceof Integer) {
                type = TYPE_INT;
            }
            if (type != null) {
                term.put("type", type);
                if (o != null) 
                    term.put("value", o.toString());
                ok = true;
            }
        }
        return ok;
    }
    
    private static boolean getTermReference(GenericObject term, ExNode exp) {
        
        boolean ok = false;

        ExReference ref = null;
        if (exp instanceof ExReference) {
            ref = (ExReference) exp;
        } else {
            ExNode[] children = exp.getChildren();
            if (children == null) {
                ok = true;
            } else if (children.length == 1 && children[0] instanceof ExReference) {
                ref = (ExReference) children[0];
            }
        }
        // A reference with its own children is rejected.
        if (ref != null && ref.getChildren() == null) {
            term.put("ref", ref.getName());
            ok = true;
        }
        return ok;
    }
    
    /**
     * Decodes the passed view into a boolean expression and returns a null if
     * this is not possible. See the encode method for a description of the 
     * attributes found in the view.
     */
    private static ExNode decodeBooleanStyle(GenericObject view) {

        ExNode exp = null;
        GenericObject bool = view.getObject("boolean");
        if (bool != null) {
            List terms = bool.getList("terms");
            if (terms != null && terms.size() > 0) {
                ExNode parent = null;
                for (int i = 0; i < terms.size(); i++) {
                    GenericObject term = (GenericObject) terms.get(i);
                    ExNode n = decodeBooleanTerm(term);
                    // Terms that decode to null, such as empty terms, are skipped together with
                    // their termOp.
                    if (n != null) {
                        if (exp == null) {
                            exp = n;
                        } else {
                            // A missing termOp joins with and. The termOp of the first decoded
                            // term is never read, so "first" or any other value there has no
                            // effect.
                            String newOp = term.getString("termOp");
                            if (newOp == null)
                                newOp = "and";
                            // The first combination wraps the first decoded node in a logical
                            // node. Later terms with the same termOp are appended to that node. A
                            // differing termOp moves the previous term under a new nested node, so
                            // nesting only deepens: a, b(or), c(and) decodes to or(a, and(b, c)).
                            if (parent == null) {
                                parent = getLogicalNode(newOp);
                                parent.addChild(exp);
                                exp = parent;
                            } else {
                                String curOp = parent.getFunctionName();
                                if (!curOp.equals(newOp)) {
                                    // Key off of the new operator.  This adds a
                                    // a new f_and or f_or node as the parent of
                                    // the current last child.  This creates the
                                    // appropriate nesting for an expression
                                    // like a = (b & c) or (d and e).
                                    ExNode newParent = getLogicalNode(newOp);
                                    ExNode lc = removeLastChild(parent);
                                    newParent.addChild(lc);
                                    parent.addChild(newParent);
                                    parent = newParent;
                                }
                            }
                            parent.addChild(n);
                        }
                    }
                }
            }
        }
        return exp;
    }
    
    /** 
     * Removes the last child of the specified parent. This returns a null if
     * there is no last child.
     */
    private static ExNode removeLastChild(ExNode parent) {

        ExNode child = null;
        ExNode[] children = parent.getChildren();
        if (children != null && children.length > 0) {
            int last = children.length - 1;
            child = children[last];
            // Removing the only child sets children to null, matching the null checks used for
            // childless nodes throughout this class.
            if (last == 0) {
                parent.setChildren(null);
            } else {
                ExNode[] newChildren = new ExNode[last];
                for (int i = 0; i < last; i++) {
                    newChildren[i] = children[i];
                }
                parent.setChildren(newChildren);
            }
        }
        return child;
    }
    
    /**
     * Converts a single term of the logical expression into a node. Without
     * an operator, the reference (or else the value) is returned as is;
     * otherwise the operator node receives the reference and the value as
     * children.
     */
    private static ExNode decodeBooleanTerm(GenericObject term) {

        ExNode exp = null;
        ExNode ref = decodeBooleanTermReference(term);
        ExNode value = decodeBooleanTermValue(term);
        String op = term.getString("op");
        if (op == null) {
            if (ref != null) {
                exp = ref;
            } else {
                exp = value;
            }
        } else {
            // The reference is added before the value, so operands always decode reference first.
            // An op that getNode does not know gives null, and the term is skipped.
            exp = getNode(op);
            if (exp != null) {
                exp.addChild(ref);
                exp.addChild(value);
            }
        }
        return exp;
    }

    private static ExNode decodeBooleanTermReference(GenericObject term) {

        ExNode exp = null;
        String refname = term.getString("ref");
        if (refname != null) {
            ExReference ref = new ExReference();
            ref.setName(refname);
            exp = ref;
            String func = term.getString("func");
            if (func != null) {
                ExNode parent = getNode(func);
                if (parent != null) {
                    // Only substr carries start and length. Other known func values wrap the
                    // reference directly, and an unknown func leaves the bare reference.
                    if (func.equals("substr")) {
                        ExFunction.f_substr sub = (ExFunction.f_substr) parent;
                        String sstart = term.getString("start");
                        String slen = term.getString("length");
                        if (sstart != null)
                            sub.setStart(Util.atoi(sstart));
                        if (slen != null)
                            sub.setLength(Util.atoi(slen));
                    }
                    parent.addChild(ref);
                    exp = parent;
                }
            }
        }
        return exp;
    }
    
    private static ExNode decodeBooleanTermValue(GenericObject term) {

        ExValueNode exp = null;
        String value = term.getString("value");
        String type = term.getString("type");
        if (value != null) {
            // Only type int is converted to an integer. Anything else stays a String.
            if (type != null && type.equals("int")) {
                int ival = Util.atoi(value);
                exp = new ExValueNode(ival);
            } else {
                exp = new ExValueNode(value);
            }
        }
        return exp;
    }
    
    private static ExNode getLogicalNode(String op) {

        ExNode node = getNode(op);
        // Unknown operators join with and.
        if (node == null) {
            node = getNode("and");
        }
        return node;
    }
    
    /**
     * Gets an expression of the same type as the name passed in, but with
     * empty children. For example, if you pass the string and, you will
     * get back <code>new ExFunction.f_and()</code>;
     */
    private static ExNode getNode(String name) {

        ExNode node = null;
        // Names must match the function names the encoders store as op, func and termOp for a
        // round trip. Null or unknown names give null.
        if (name != null) {
            if (name.equals("and")) {
                node = new ExFunction.f_and();
            } else if (name.equals("or")) {
                node = new ExFunction.f_or();
            } else if (name.equals("upcase")) {
                node = new ExFunction.f_upcase();
            } else if (name.equals("downcase")) {
                node = new ExFunction.f_downcase();
            } else if (name.equals("length")) {
                node = new ExFunction.f_length();
            } else if (name.equals("substr")) {
                node = new ExFunction.f_substr();
            } else if (name.equals("eq")) {
                node = new ExFunction.f_eq();
            } else if (name.equals("neq")) {
                node = new ExFunction.f_neq();
            } else if (name.equals("lt")) {
                node = new ExFunction.f_lt();
            } else if (name.equals("lte")) {
                node = new ExFunction.f_lte();
            } else if (name.equals("gt")) {
                node = new ExFunction.f_gt();
            } else if (name.equals("gte")) {
                node = new ExFunction.f_gte();
            } else if (name.equals("isnull")) {
                node = new ExFunction.f_isnull();
            } else if (name.equals("notnull")) {
                node = new ExFunction.f_notnull();
            } else if (name.equals("isTrue")) {
                node = new ExFunction.f_isTrue();
            } else if (name.equals("contains")) {
                node = new ExFunction.f_contains();
            }
        }
        return node;
    }
    
    /**
     * Processes the actions internal to the boolean view and applies the
     * actions. This checks for new and delete actions.
     */
    private static void processBooleanActions(GenericObject view) {

        GenericObject parent = view.getObject("boolean");
        if (parent != null) {
            String action = parent.getString("action");
            List terms = parent.getList("terms");
            // A top-level new appends an empty term at the end.
            if (action != null && action.equals(ACTION_NEW)) {
                if (terms == null) {
                    terms = new ArrayList();
                    parent.put("terms", terms);
                }
                terms.add(new GenericObject());
                parent.remove("action");
            }
            if (terms != null) {
                List newTerms = new ArrayList();
                Iterator it = terms.iterator();
                while (it.hasNext()) {
                    GenericObject term = (GenericObject) it.next();
                    action = term.getString("action");
                    // Terms without an action are kept, and a term whose action is delete is
                    // dropped.
                    if (action == null) {
                        newTerms.add(term);
                    } else if (action.equals(ACTION_DELETE)) {
                        // do nothing.
                    } else {
                        // Other actions keep the term, and new adds an empty term after it.
                        newTerms.add(term);
                        if (action.equals(ACTION_NEW))
                            newTerms.add(new GenericObject());
                    }
                    term.remove("action");
                }
                parent.put("terms", newTerms);
            }
            // Renumber so names stay contiguous after deletes.
            renameTerms(parent);
        }
    }
}
