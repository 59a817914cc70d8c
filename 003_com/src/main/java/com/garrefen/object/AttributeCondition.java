/*
 * Represents a single test of one attribute against an operator and an operand. It validates that
 * test, evaluates it against attribute values, and renders it as text, as an LDAP search filter or
 * as XML. The nested Operator type defines a fixed set of shared operator instances and registers
 * each of them in a static lookup map under its name, display name, message key and symbol. The
 * value constructors and parseXml(Element) end in confirmMembers, which rejects inconsistent
 * combinations and may rewrite a numeric operand to canonical form. Evaluation runs from
 * WSAttributes down to WSAttribute, AttributeValues, a single value and finally a string, and each
 * level starts from the operator's negative flag as its default result. For isOneOf and
 * containsAll the operand is a List, which getOperandAsString and setOperand turn into and back
 * from a parenthesized string, so XML keeps the list.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The AttributeCondition class represents a statement of the form:
 * <PRE>
 *     attribute OPERATOR operand
 * </PRE>
 * For example, <CODE>user.salary GT 4999</CODE>.
 *
 */
public class AttributeCondition
    extends AbstractXmlObject
    implements Comparable, AttributeExpression
{
    /**
     *  Source control identifier of this file.
     */
    public static final String code_id = "$Id: AttributeCondition.java,v 1.17 2008/11/05 21:58:49 devuser Exp $";
    /**
     * Fully qualified class name handed to TraceManager to obtain this class's trace channel.
     */
    private static final String CLASS = "com.garrefen.object.AttributeCondition";

    /**
     *  Represents an Attribute operator
     */
    public static class Operator
    {
        /**
         * name is the value of the operator when represented in XML or objects.
         */
        private String _name;
        /**
         * displayName is the value of the operator when represented in non-localized
         * UI components.
         */
        private String _displayName;

        /**
         * displayNameKey is the message key corresponding to the operator's
         * display name, used for localized UI components.
         */
        private String _displayNameKey;

        /**
         * symbol is the value of the operator when represented in non-localized
         * UI components.
         */
        private String _symbol;

        /**
         * Declared before the operator constants on purpose: static initializers run in textual
         * order, and each constant's defineOperator call writes into this map, so it must already
         * exist.
         */
        private static HashMap _opMap = new HashMap();

        /**
         * Set only for NE and NOT_PRESENT. isMetBy uses it as the result when the attribute or
         * value is absent, and to decide when to stop scanning multiple values.
         */
        private boolean _isNegative;

        /**
         * Package-private. The shared instances below are built through defineOperator, which also
         * sets the symbol and negative flag and registers the operator for lookup.
         */
        Operator(String name, String displayName, String displayNameKey)
        {
            _name            = name;
            _displayName     = displayName;
            _displayNameKey  = displayNameKey;
        }

        /**
         *  @return the name of the operator; this is the value used in XML
         *          to represent it.
         */
        public String getName() {
            return _name;
        }

        /**
         *  @return the display name of the operator;
         *          if no display name was provided, the name
         *          is returned. This is the value to use in
         *          non-localized UI components.
         */
        public String getDisplayName() {
            // Falls back to the name, so every operator has a usable label even when built without
            // a display name.
            if (_displayName != null) {
                return _displayName;
            }
            return getName();
        }

        /**
         *  @return the message key for the display name of the operator;
         *          if no display name key was provided, the display name
         *          is returned. This is the value to use in
         *          localized UI components.
         */
        public String getDisplayNameKey() {
            // The fallback chain is key, then display name, then name; toString(true, ...)
            // resolves this value through Message for the requested locale.
            if (_displayNameKey != null) {
                return _displayNameKey;
            }
            return getDisplayName();
        }

        /**
         *  @return the symbol of the operator, if any;
         *          if no symbol was provided, null
         *          is returned. This is the value to use in
         *          non-localized UI components.
         */
        public String getSymbol() {
            return _symbol;
        }

        /**
         * Called only from defineOperator, before the instance is stored in a public constant.
         */
        private void setSymbol(String symbol) {
            _symbol = symbol;
        }

        /**
         *  @return the operator name (eg, equals).
         */
        public String toString() {
            return getName();
        }

        /**
         *  Returns <code>true</code> if the given object
         *  is this Operator or a string matching its name,
         *  display name, display name key, or symbol, using
         *  a case-insensitive comparison.
         *
         *  @param o the object to examine
         *
         *  @return <code>true</code> if this Operator is
         *  considered equal to the object
         */
        public boolean equals(Object o) {
            // Matches the operator itself by identity, or a String against any of its four labels
            // ignoring case. For EQ, the strings "=", "IS", "equals" and "ui_operator_eq" all
            // match. A null label field never matches, because equalsIgnoreCase(null) is false.
            if (o == null) return false;

            boolean bEquals = (o == this);
            if (!bEquals && (o instanceof String)) {
                String psz = (String)o;
                bEquals = (psz.equalsIgnoreCase(_name) ||
                           psz.equalsIgnoreCase(_displayName) ||
                           psz.equalsIgnoreCase(_displayNameKey) ||
                           psz.equalsIgnoreCase(_symbol));
            }
            return bEquals;
        }

        /**
         * @return true if the operator is negative; false otherwise
         * 
         */
        public boolean isNegative() {
            return _isNegative;
        }

        private void setNegative(boolean b) {
            _isNegative = b;
        }


        /**
         * Aliases such as EQUALS and NEQ refer to the same instance, so the identity comparisons
         * used throughout this class work whichever alias a caller used.
         */
        public static final Operator EQ = defineOperator("equals", "is", "UI_OPERATOR_EQ", "=");
        public static final Operator EQUALS = EQ;

        /**
         * Negative: a condition on an absent attribute or value is true, and across several values
         * every value must differ for the condition to hold.
         */
        public static final Operator NE = defineOperator("notEquals", "is not", "UI_OPERATOR_NE", "!=", true);
        public static final Operator NOT_EQUALS = NE;

        public static final Operator NEQ = NE;

        public static final Operator GT = defineOperator("greaterThan", "greater than", "UI_OPERATOR_GT", ">");
        public static final Operator GREATER_THAN = GT;

        public static final Operator GE = defineOperator("greaterThanOrEqualTo", "not less than", "UI_OPERATOR_GE", ">=");
        public static final Operator LE = defineOperator("lessThanOrEqualTo", "not greater than", "UI_OPERATOR_LE", "<=");
        public static final Operator LT = defineOperator("lessThan", "less than", "UI_OPERATOR_LT", "<");
        public static final Operator LESS_THAN = LT;

        public static final Operator STARTS_WITH = defineOperator("startsWith", "starts with", "UI_OPERATOR_STARTS_WITH", "PREFIX");

        public static final Operator ENDS_WITH = defineOperator("endsWith", "ends with", "UI_OPERATOR_ENDS_WITH", "SUFFIX");

        public static final Operator CONTAINS = defineOperator("contains", "contains", "UI_OPERATOR_CONTAINS", "CONTAINS");

        public static final Operator IS_PRESENT = defineOperator("isPresent", "exists", "UI_OPERATOR_EXISTS", "NOT NULL");
        /**
         * Negative like NE, so a missing attribute satisfies it.
         */
        public static final Operator NOT_PRESENT = defineOperator("notPresent", "notPresent", "UI_OPERATOR_NOT_PRESENT", "IS NULL", true);

        /**
         * Requires a List operand, checked by checkMembers; evaluated element by element in
         * isMetBy(String).
         */
        public static final Operator IN = defineOperator("isOneOf", "is one of", "UI_OPERATOR_IN", "IN");
        public static final Operator IS_ONE_OF = IN;

        public static final Operator CONTAINS_ALL = defineOperator("containsAll", "containsAll", "UI_OPERATOR_CONTAINS_ALL", "CONTAINS ALL");

        static {
            // Registers GE and STARTS_WITH again, under their names exactly as written rather than
            // through Util.ignoreCase, so the map also holds those keys in their original
            // spelling.
            _opMap.put(GE.getName(), GE);
            _opMap.put(STARTS_WITH.getName(), STARTS_WITH);
        }

        /**
         * Convenience overload for the positive operators; only NE and NOT_PRESENT are defined
         * through the negative overload.
         */
        private static Operator defineOperator(String opName, String displayName, String displayNameKey,
                                               String symbol) {
            return defineOperator(opName, displayName, displayNameKey, symbol, false);
        }

        private static Operator defineOperator(String opName, String displayName, String displayNameKey,
                                               String symbol, boolean isNegative)
        {
            // Each of the four labels is stored under its Util.ignoreCase form, so findOperator
            // succeeds whichever label a caller supplies. If a later operator reuses a label, it
            // takes over that key and handleDuplicate prints a warning.
            Operator op = new Operator(opName, displayName, displayNameKey);
            op.setSymbol(symbol);
            op.setNegative(isNegative);

            Operator dupe;
            dupe = (Operator)_opMap.put(Util.ignoreCase(opName), op);
            handleDuplicate(op, dupe, "opName", opName);

            dupe = (Operator)_opMap.put(Util.ignoreCase(displayName), op);
            handleDuplicate(op, dupe, "displayName", displayName);

            dupe = (Operator)_opMap.put(Util.ignoreCase(displayNameKey), op);
            handleDuplicate(op, dupe, "displayNameKey", displayNameKey);

            dupe = (Operator)_opMap.put(Util.ignoreCase(symbol), op);
            handleDuplicate(op, dupe, "symbol", symbol);

            return op;
        }

        /**
         * Returns the warning text, or null when the key was free or already belonged to the same
         * operator. CONTAINS is an example of the second case: its name and display name are both
         * "contains". The warning also goes to standard error.
         */
        private static String handleDuplicate(Operator op, Operator previous,
                                              String conflictingField,
                                              String conflictingValue)
        {
            String msg = null;
            if ((previous != null) && (previous != op)) {
                StringBuffer sb =new StringBuffer();
                sb.append("WARNING: Operator " + op.getName());
                sb.append(" field " + conflictingField + "=" + conflictingValue);
                sb.append(" overwrites " + previous);

                msg = sb.toString();
                System.err.println(msg);
            }
            return msg;
        }

        /**
         * Factory method.
         *
         * @param opName The name of the operator desired
         */
        public static Operator findOperator(String opName) {

            // Returns null for a label that is not registered. Any of the four labels works: ">=",
            // "greaterThanOrEqualTo" and "not less than" all yield GE.
            return (Operator)_opMap.get(Util.ignoreCase(opName));
        }

        /**
         * Scans the map values, where each operator appears once per registered label, and returns
         * the first whose display name matches ignoring case, or null. The display names defined
         * here are all distinct, so the unordered HashMap iteration does not change the result.
         */
        public static Operator findOperatorByDisplayName(String opName) {

            // "equals" is the name, not the display name, of EQUALS;
            // it is accepted here as well.
            Operator found = null;
            if ("equals".equalsIgnoreCase(opName)) {
                found = EQUALS;
            } else {
                Iterator iter = _opMap.values().iterator();
                while ((found == null) && iter.hasNext()) {
                    Operator op = (Operator)iter.next();
                    if (op.getDisplayName().equalsIgnoreCase(opName)) {
                        found = op;
                    }
                }
            }
            return found;
        }

    }

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private String _attrName;
    private Operator _operator;
    /**
     * Holds a String for most operators, a List for isOneOf and containsAll, and null for
     * isPresent and notPresent; checkMembers enforces this.
     */
    private Object _operand;

    /**
     * Element name used by getElementName, and therefore by toXml and parseXml.
     */
    public static final String ELEMENT = "AttributeCondition";

    /**
     * Leaves every field null and skips validation. The caller must set the operator before
     * toString or toXml, which dereference it.
     */
    protected AttributeCondition() {
    }

    public AttributeCondition(String attrName, Operator operator, Object operand) {

        _attrName = attrName;
        _operator = operator;
        // Lists are kept as given so the list rules can be checked. Any other non-null value
        // becomes a String, with a Date becoming Util's canonical date string, because
        // checkMembers requires a String operand for the other operators.
        if ((operand != null) && !(operand instanceof List)) {
            _operand = toString(operand);
        } else {
            _operand = operand;
        }
        // Throws IllegalArgumentException listing every problem found. Before returning,
        // checkMembers may replace a numeric operand with its canonical form.
        confirmMembers();
    }

    public AttributeCondition(Attribute attribute, Operator operator, Object operand) {
        this(attribute.getName(), operator, operand);
    }

    /**
     * An unrecognized operator name leaves the operator null, and checkMembers reports that as a
     * missing operator.
     */
    public AttributeCondition(String attrName, String operatorName, Object operand) {
        this(attrName, Operator.findOperator(operatorName), operand);
    }

    /**
     * An empty string, or XML without an AttributeCondition element, leaves all fields null with
     * no exception; validation failures surface as GarrefenException.
     */
    public AttributeCondition(String xml)
        throws GarrefenException
    {
        parseXml(xml);
    }

    /**
     * A null element leaves every field null; otherwise the three XML attributes are read and then
     * validated.
     */
    public AttributeCondition(Element e)
        throws GarrefenException
    {
        parseXml(e);
    }

    private void confirmMembers()
    {
        // Turns the collected messages into a single exception, so callers see all problems at
        // once.
        String errMsg = checkMembers();
        if (errMsg != null) {
            throw new IllegalArgumentException(errMsg);
        }
    }

    /**
     * Gathers every rule violation as localized Message text in one buffer instead of stopping at
     * the first, and returns null when all rules hold. For last-modified and counter attributes it
     * also has a side effect: a parsable operand is rewritten in canonical decimal form.
     */
    private String checkMembers()
    {
        final String METHOD = "checkMembers";

        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "_attrName=" + _attrName);
            TRACE.info3(METHOD, "_operator=" + _operator);
            TRACE.info3(METHOD, "_operand=" + _operand);
        }

        StringBuffer errMsg = null;

        // When Attribute knows the name, messages show its display name; otherwise they show the
        // raw attribute name.
        Attribute attr = Attribute.findAttribute(_attrName);
        String attrDisplayName = _attrName;
        if (attr != null) {
            attrDisplayName = attr.getDisplayName();
        }

        if (_attrName == null) {
            if (errMsg == null) {
                errMsg = new StringBuffer();
            }
            errMsg.append(new Message("ATTRCOND_MISSING_ATTRNAME"));
        }
        if (_operator == null) {
            if (errMsg == null) {
                errMsg = new StringBuffer();
            }
            Object[] args = {attrDisplayName};
            errMsg.append(new Message("ATTRCOND_MISSING_OPERATOR", args));
        }
        // Operand can be null only if operator is "isPresent" or "notPresent".
        // An empty list counts as a missing operand for "containsAll" and "isOneOf".
        if (((_operand == null) &&
             ((_operator != Operator.IS_PRESENT) && (_operator != Operator.NOT_PRESENT)) ) ||
            ((_operand != null) && (_operand instanceof java.util.List) && 
             (((java.util.List)_operand).size() == 0) && 
             ((_operator == Operator.CONTAINS_ALL) || (_operator == Operator.IN))) ) {
            if (errMsg == null) {
                errMsg = new StringBuffer();
            }
            Object[] args = {attrDisplayName};
            errMsg.append(new Message("ATTRCOND_MISSING_OPERAND", args));
        }

        // isPresent and notPresent test only whether a value exists, so any operand is an error.
        if ((_operand != null) &&
            ((_operator == Operator.IS_PRESENT) ||
             (_operator == Operator.NOT_PRESENT)) ) {
            if (errMsg == null) {
                errMsg = new StringBuffer();
            }
            Object[] args = {_operator.getDisplayName()};
            errMsg.append(new Message("ATTRCOND_OPERATOR_TAKES_NO_OPERAND", args));
        }

        // isOneOf and containsAll compare against several values, so a single String operand is
        // rejected.
        if ((_operand != null) &&
            ((_operator == Operator.IN) ||
             (_operator == Operator.CONTAINS_ALL)) &&
            !(_operand instanceof List)) {
            if (errMsg == null) {
                errMsg = new StringBuffer();
            }
            Object[] args = {_operator.getDisplayName()};
            errMsg.append(new Message("ATTRCOND_OPERATOR_REQUIRES_A_LIST", args));
        }

        // Every other operator compares against one string, so a List operand is rejected here.
        if ((_operand != null) &&
            (_operator != Operator.IN) &&
            (_operator != Operator.CONTAINS_ALL) &&
            !(_operand instanceof String)) {
            if (errMsg == null) {
                errMsg = new StringBuffer();
            }
            Object[] args = {_operator.getDisplayName()};
            errMsg.append(new Message("ATTRCOND_OPERATOR_REQUIRES_A_STRING", args));
        }

        // isMetBy(String) compares these attributes as longs, so the operand must be a non-empty
        // decimal number. Only equals, lessThanOrEqualTo, greaterThanOrEqualTo, lessThan and
        // greaterThan are accepted for them.
        if (Attribute.LAST_MOD.equals(_attrName) ||
            Attribute.COUNTER.equals(_attrName)) {
            if ((_operand == null) ||
                (((String)_operand).length() == 0)) {
                if (errMsg == null) {
                    errMsg = new StringBuffer();
                }
                Object[] args = {attrDisplayName};
                errMsg.append(new Message("ATTRCOND_ATTR_REQUIRES_NUMERIC_OPERAND", args));
            }
            if ((_operator != null) &&
                (_operator != Operator.EQUALS) &&
                (_operator != Operator.LE) &&
                (_operator != Operator.GE) &&
                (_operator != Operator.LESS_THAN) &&
                (_operator != Operator.GREATER_THAN)) {
                if (errMsg == null) {
                    errMsg = new StringBuffer();
                }
                Object[] args = {_operator.getDisplayName(), attrDisplayName};
                errMsg.append(new Message("ATTRCOND_OPERATOR_NOT_SUPPORTED_FOR_ATTR", args));
            }
            if (_operand != null) {
                try {
                    // Text outside the long range, such as "99999999999999999999", or non-digit
                    // text throws NumberFormatException, which the catch below reports as a
                    // non-numeric operand.
                    long lastModValue = Long.parseLong((String)_operand);
                    String pszLastMod = Long.toString(lastModValue);
                    if (!((String)_operand).equals(pszLastMod)) {
                        // If this is not an exact match, such as a value with
                        // leading zeros or a plus sign, reset the operand to its
                        // canonical form.
                        _operand = pszLastMod;
                    }
                } catch (Exception ex) {
                    if (errMsg == null) {
                        errMsg = new StringBuffer();
                    }
                    Object[] args = {attrDisplayName};
                    errMsg.append(new Message("ATTRCOND_ATTR_REQUIRES_NUMERIC_OPERAND", args));
                }
            }
        }

        // A null result means the condition is consistent.
        return (errMsg != null ? errMsg.toString() : null);
    }

    /**
     * Returns null when the name is not a known Attribute; callers such as toString then fall back
     * to the raw name.
     */
    public Attribute getAttribute() {
        return Attribute.findAttribute(_attrName);
    }

    public String getAttrName() {
        return _attrName;
    }

    public String getAttrNameIgnoreCase() {
        // Null-safe: a missing attribute name yields null instead of calling Util.ignoreCase.
        return (_attrName == null ? null : Util.ignoreCase(_attrName));
    }

    public Operator getOperator() {
        return _operator;
    }

    public Object getOperand() {
        return _operand;
    }

    /**
     * A list is rendered inside parentheses. setOperand relies on those parentheses to rebuild the
     * list for isOneOf and containsAll when XML is parsed.
     */
    public String getOperandAsString() {
        String pszOperand = null;
        if (_operand != null) {
            if (_operand instanceof List) {
                // Util.listToString is given a comma separator and a single quote as its quote
                // character, matching the separator and quote that setOperand passes to
                // Util.stringToList.
                pszOperand = "(" + Util.listToString((List)_operand, ",", -1, "'") + ")";
            } else {
                pszOperand = _operand.toString();
            }
        }
        return pszOperand;
    }

    public String getOperandIgnoreCase() {
        // Works on the rendered string, so for a list operand the parentheses are part of the
        // compared text.
        return (_operand == null ? null : Util.ignoreCase(getOperandAsString()));
    }

    /**
     * Package-private; used by parseXml and does not validate.
     */
    void setAttrName(String attrName) {
        _attrName = attrName;
    }

    void setOperator(Operator operator) {
        _operator = operator;
    }

    /**
     * For isOneOf and containsAll, a parenthesized operand is split back into a list, reversing
     * getOperandAsString. The operator must already be set, or the text stays a single string.
     */
    void setOperand(String operand) {
        // For {@code isOneOf}, the operand string will comprise a list of values
        // enclosed in parentheses.  Turn this into a list for the operand.
        if ((operand != null) &&
            operand.startsWith("(") &&
            operand.endsWith(")") &&
            ((Operator.IS_ONE_OF == _operator) || (Operator.CONTAINS_ALL == _operator))) {
            // Strips only the outer parentheses before splitting: with isOneOf, "(a,b)" hands the
            // text a,b to Util.stringToList.
            String pszList = operand.substring(1, operand.length() - 1);
            _operand = Util.stringToList(pszList, ",", false, "'");
        } else {
            _operand = operand;
        }
    }

    public String toString() {
        // Produces the non-localized form, for example: user.salary greaterThan '4999'. compareTo
        // orders conditions by this text.
        return toString(false, null, null);
    }

    /**
     * Returns the assertion in a localized form.
     */
    public String toLocalizedString(Locale locale) {
        return toString(true, locale, null);
    }

    /**
     * Returns the assertion in a localized form using the given Attribute
     * display name instead of the name used in the condition.
     */
    public String toLocalizedString(Locale locale, String attrDisplayName) {
        return toString(true, locale, attrDisplayName);
    }

    /**
     * When localizing, the attribute's display name, or the name supplied by the caller, is used
     * as a message key and resolved for the locale. The operator's display name key, such as
     * UI_OPERATOR_GT, is resolved the same way. Requires a non-null operator.
     */
    private String toString(boolean localize, Locale locale, String attrDisplayName) {

        Message msg = null;
        StringBuffer sb = new StringBuffer();

        String attrName = _attrName;
        if (localize) {
            if (attrDisplayName != null) {
                attrName = attrDisplayName;
            } else {
                Attribute attr = getAttribute();
                if (attr != null) {
                    attrName = attr.getDisplayName();
                }
            }
            msg = new Message(attrName);
            attrName = msg.getMessage(locale);
        }
        sb.append(attrName + " ");

        String operName = _operator.getName();
        if (localize) {
            msg = new Message(_operator.getDisplayNameKey());
            operName = msg.getMessage(locale);
        }
        sb.append(operName);

        // The operand is left out for isPresent and notPresent, giving for example: Love
        // isPresent. A String operand is wrapped in single quotes; a List already carries its own
        // parentheses.
        if ((_operator != Operator.IS_PRESENT) &&
            (_operator != Operator.NOT_PRESENT)) {
            sb.append(" ");
            if (!(_operand instanceof List)) {
                sb.append("'");
            }
            sb.append(getOperandAsString());
            if (!(_operand instanceof List)) {
                sb.append("'");
            }
        }

        return sb.toString();
    }

    /**
     * Every branch writes inside one pair of outer parentheses. LDAP filters have only >= and <=,
     * so the strict comparisons are built from them: greaterThan 'm' on cn yields
     * (&(cn>=m)(!(cn=m))).
     */
    public String toLdapSearchFilter()
    {
        final String METHOD = "toLdapSearchFilter";
        TRACE.entry1(METHOD);

        StringBuffer sb = new StringBuffer();
        String value = escapeFilterValue(getOperandAsString());
        sb.append("(");
        if (_operator == Operator.EQ) {
            sb.append(_attrName + "=" + value);
        } else if (_operator == Operator.IN && _operand instanceof List) {
            // Each element is escaped on its own and ORed: isOneOf ['a','b'] on cn yields
            // (|(cn=a)(cn=b)). The escaped value computed above is not used in this branch.
            sb.append("|");
            List list = (List)_operand;
            for (int i = 0; list != null && i < list.size(); i++) {
                String operand = Util.toString(list.get(i));
                if ( TRACE.level3(METHOD)) {
                    TRACE.info3(METHOD, "operand[" + i + "]=" + operand);
                }
                sb.append("(" + _attrName + "=" + escapeFilterValue(operand) + ")");
            }
        } else if (_operator == Operator.IS_PRESENT) {
            // A bare asterisk is the LDAP presence test; negating it gives notPresent below.
            sb.append(_attrName + "=" + "*");
        } else if (_operator == Operator.NOT_PRESENT) {
            sb.append("!");
            sb.append("(" + _attrName + "=" + "*)");
        } else if (_operator == Operator.GE) {
            sb.append(_attrName + ">=" + value);
        } else if (_operator == Operator.GT) {
            sb.append("&");
            sb.append("(" + _attrName + ">=" + value + ")");
            sb.append("(!(" + _attrName + "=" + value + "))");
        } else if (_operator == Operator.LE) {
            sb.append(_attrName + "<=" + value);
        } else if (_operator == Operator.LT) {
            sb.append("&");
            sb.append("(" + _attrName + "<=" + value + ")");
            sb.append("(!(" + _attrName + "=" + value + "))");
        } else if (_operator == Operator.NE) {
            sb.append("!");
            sb.append("(" + _attrName + "=" + value + ")");
        } else if (_operator == Operator.STARTS_WITH) {
            // The wildcard is added after escaping, so an asterisk inside the operand stays
            // literal: startsWith 'a*' on cn yields (cn=a\2a*).
            sb.append(_attrName + "=" + value + "*");
        } else if (_operator == Operator.ENDS_WITH) {
            sb.append(_attrName + "=*" + value);
        } else if (_operator == Operator.CONTAINS) {
            sb.append(_attrName + "=*" + value + "*");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Replaces backslash, asterisk, parentheses and NUL with a backslash and the character's
     * two-digit hex code, so operand text cannot change the filter's structure. Other characters
     * pass through unchanged, for example "a(b)" becomes a\28b\29. A null value yields null.
     */
    private static String escapeFilterValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*':  sb.append("\\2a"); break;
                case '(':  sb.append("\\28"); break;
                case ')':  sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    public boolean isMetBy(WSAttributes attrs) {
        final String METHOD = "isMetBy(WSAttributes)";
        TRACE.entry1(METHOD);

        // Validates first, because the protected constructor and the package setters can leave the
        // fields inconsistent.
        confirmMembers();

        // The default for a missing attribute: true for notEquals and notPresent, false for every
        // other operator.
        boolean bMatches = _operator.isNegative();

        String attrName = getAttrName();
        WSAttribute attr = attrs.get(attrName); // straight away
        if (attr == null) {
            // Try once more with a case-insensitive scan.
            String[] attrNames = attrs.getNames();
            // The scan has no break, so if several names differ only in case, the last one in
            // getNames order is used.
            for (int i = 0; attrNames != null && i < attrNames.length; i++) {
                if (attrNames[i].equalsIgnoreCase(attrName)) {
                    attr = attrs.get(attrNames[i]);
                }
            }
        }

        if (attr != null) {
            if (TRACE.level3(METHOD)) {
                TRACE.info(0L, METHOD, "found attr=" + attr.toXml());
            }
            bMatches = isMetBy(attr);
        }

        TRACE.exit1(METHOD, bMatches);
        return bMatches;
    }

    /**
     * Unlike the WSAttributes overload, a null attribute is rejected with IllegalArgumentException
     * instead of being treated as absent.
     */
    public boolean isMetBy(WSAttribute attr) {
        final String METHOD = "isMetBy(WSAttribute)";

        confirmMembers();

        boolean bAttrMatches = _operator.isNegative();
        if (attr != null) {
            AttributeValues attrVals = attr.getAttrValues();
            bAttrMatches = isMetBy(attrVals);
        } else {
            throw new IllegalArgumentException("WSAttribute argument is null");
        }
        return bAttrMatches;
    }


    public boolean isMetBy(AttributeValues attrVals) {
        final String METHOD = "isMetBy(AttributeValues)";

        confirmMembers();

        // With null or empty values the result is the negative flag. Example: notEquals 'x' over
        // values a and x. Value a gives true, which equals the default, so the loop continues.
        // Value x gives false, so the loop stops and returns false. A positive operator instead
        // returns true at the first match.
        boolean bMatches = _operator.isNegative();
        for (int i = 0; attrVals != null && i < attrVals.size(); i++) {
            Object attrVal = attrVals.get(i);
            bMatches = isMetBy(attrVal);
            // Stop at the first value whose result differs from the
            // operator's default: a match for a positive operator, a
            // mismatch for a negative one.
            if (bMatches != _operator.isNegative()) {
                break;
            }
        }

        return bMatches;
    }

    public boolean isMetBy(Object attrVal) {
        final String METHOD = "isMetBy(Object)";

        confirmMembers();

        boolean bValueMatches = _operator.isNegative();
        // A null value keeps the default. Other values go through toString(Object), the same
        // conversion the constructor applied to the operand, so Date values compare in canonical
        // form.
        if (attrVal != null) {
            bValueMatches = isMetBy(toString(attrVal));
        }

        return bValueMatches;
    }

    /**
     * Leaves Strings unchanged, formats a Date with Util.getCanonicalDateString, and uses toString
     * for anything else; null stays null.
     */
    private static String toString(Object o)
    {
        if ((o != null) && !(o instanceof String)) {
            if (o instanceof Date) {
                return Util.getCanonicalDateString((Date)o);
            }
            return o.toString();
        }

        return (String)o;
    }

    public boolean isMetBy(String stringAttrVal)
    {
        final String METHOD = "isMetBy(String)";
        TRACE.entryMsg1(METHOD, "stringAttrVal={0}", stringAttrVal);

        confirmMembers();

        // A null value returns the negative-flag default. Once a value is present, the result
        // starts at false and only a matching clause sets it to true.
        boolean bValueMatches = _operator.isNegative();

        if (stringAttrVal != null) {
            bValueMatches = false;
            // Both sides are compared in their Util.ignoreCase forms, or with equalsIgnoreCase for
            // list elements, so matching ignores case.
            String ucAttrVal = Util.ignoreCase(stringAttrVal);

            if (TRACE.level3(METHOD)) {
                TRACE.info(0L, METHOD, "ucAttrVal=" + ucAttrVal);
                TRACE.info(0L, METHOD, "ciOperand=" + getOperandIgnoreCase());
            }

            if ((_operator == Operator.IN) && (_operand instanceof List)) {
                boolean traceLevel3 = TRACE.level3(METHOD);
                List list = (List)_operand;
                // Stops at the first list element equal to the value ignoring case.
                for (int i = 0; !bValueMatches && list != null && i < list.size(); i++) {
                    String operand = list.get(i).toString();
                    if ( traceLevel3) {
                        TRACE.info(0L, METHOD, "operand[" + i + "]=" + operand);
                    }
                    if (ucAttrVal.equalsIgnoreCase(operand)) {
                        bValueMatches = true;
                    }
                }
            } else {
                // The ordering and equality operators compare strings lexicographically unless the
                // attribute is last-modified or counter, where both sides are parsed as longs. For
                // greaterThan with operand "9", the value "10" fails as a string because "1" sorts
                // before "9", but passes numerically because 10 > 9. A non-numeric value on those
                // attributes makes Long.parseLong throw NumberFormatException out of this method.
                String ciOperand = getOperandIgnoreCase();

                // Last-modified and counter attributes compare numerically,
                // all others compare as case-insensitive strings.
                if (((_operator == Operator.IS_PRESENT) && (ucAttrVal != null)) ||
                    ((_operator == Operator.NOT_PRESENT) && (ucAttrVal == null)) ||
                    ((_operator == Operator.LE) &&
                     !Attribute.LAST_MOD.equals(_attrName) &&
                     !Attribute.COUNTER.equals(_attrName) &&
                       (ucAttrVal.compareTo(ciOperand) <= 0)) ||
                    ((_operator == Operator.LE) &&
                     (Attribute.LAST_MOD.equals(_attrName) || Attribute.COUNTER.equals(_attrName)) &&
                       (Long.parseLong(ucAttrVal) <= Long.parseLong(ciOperand))) ||
                    ((_operator == Operator.GE) &&
                     !Attribute.LAST_MOD.equals(_attrName) &&
                     !Attribute.COUNTER.equals(_attrName) &&
                       (ucAttrVal.compareTo(ciOperand) >= 0)) ||
                    ((_operator == Operator.GE) &&
                     (Attribute.LAST_MOD.equals(_attrName) || Attribute.COUNTER.equals(_attrName)) &&
                       (Long.parseLong(ucAttrVal) >= Long.parseLong(ciOperand))) ||
                    ((_operator == Operator.LESS_THAN) &&
                     !Attribute.LAST_MOD.equals(_attrName) &&
                     !Attribute.COUNTER.equals(_attrName) &&
                       (ucAttrVal.compareTo(ciOperand) < 0)) ||
                    ((_operator == Operator.LESS_THAN) &&
                     (Attribute.LAST_MOD.equals(_attrName) || Attribute.COUNTER.equals(_attrName)) &&
                       (Long.parseLong(ucAttrVal) < Long.parseLong(ciOperand))) ||
                    ((_operator == Operator.GREATER_THAN) &&
                     !Attribute.LAST_MOD.equals(_attrName) &&
                     !Attribute.COUNTER.equals(_attrName) &&
                       (ucAttrVal.compareTo(ciOperand) > 0)) ||
                    ((_operator == Operator.GREATER_THAN) &&
                     (Attribute.LAST_MOD.equals(_attrName) || Attribute.COUNTER.equals(_attrName)) &&
                       (Long.parseLong(ucAttrVal) > Long.parseLong(ciOperand))) ||
                    ((_operator == Operator.EQUALS) &&
                     !Attribute.LAST_MOD.equals(_attrName) &&
                     !Attribute.COUNTER.equals(_attrName) &&
                       (ucAttrVal.compareTo(ciOperand) == 0)) ||
                    ((_operator == Operator.EQUALS) &&
                     (Attribute.LAST_MOD.equals(_attrName) || Attribute.COUNTER.equals(_attrName)) &&
                       (Long.parseLong(ucAttrVal) == Long.parseLong(ciOperand))) ||
                    ((_operator == Operator.NOT_EQUALS) && 
                     !Attribute.LAST_MOD.equals(_attrName) &&
                     !Attribute.COUNTER.equals(_attrName) &&
                       (ucAttrVal.compareTo(ciOperand) != 0)) ||
                    ((_operator == Operator.NOT_EQUALS) && 
                     (Attribute.LAST_MOD.equals(_attrName) || Attribute.COUNTER.equals(_attrName)) &&
                       (Long.parseLong(ucAttrVal) != Long.parseLong(ciOperand))) ||
                    ((_operator == Operator.STARTS_WITH) &&
                       ucAttrVal.startsWith(ciOperand)) ||
                    ((_operator == Operator.ENDS_WITH) &&
                       ucAttrVal.endsWith(ciOperand)) ||
                    ((_operator == Operator.CONTAINS) &&
                       ucAttrVal.indexOf(ciOperand) > -1)) {

                    // Each clause is guarded by operator identity, so only the clauses for the
                    // current operator can set this.
                    bValueMatches = true;
                }
            }
        }

        TRACE.exit1(METHOD, Boolean.valueOf(bValueMatches));
        return bValueMatches;
    }

    /**
     *  Convert a WSAttributes object into an array of AttributeConditions.
     *
     * @param attrs is the WSAttributes object to convert
     * @return an array of AttributeConditions
     */
    public static final AttributeCondition[] convert(WSAttributes attrs)
    {
        // Returns null rather than an empty array when attrs is null or holds no attributes.
        AttributeCondition[] attrConds = null;
        List list = toList(attrs);
        if (list != null) {
            attrConds = new AttributeCondition[list.size()];
            attrConds = (AttributeCondition[])list.toArray(attrConds);
        }
        return attrConds;
    }

    /**
     * Produces one equals condition per value, in attribute order and then value order, so an
     * attribute with values x and y gives two conditions. An attribute with no values contributes
     * none. Returns null, not an empty list, for null input or input without attributes.
     */
    public static final List toList(WSAttributes attrs)
    {
        List list = null;
        if (attrs != null) {
            WSAttribute[] attrArray = attrs.getAll();
            if (attrArray.length > 0) {
                list = new ArrayList();
                for (int i = 0; i < attrArray.length; i++) {
                    String attrName = attrArray[i].getName();
                    AttributeValues vals = attrArray[i].getAttrValues();
                    int numVals = vals.size();
                    for (int j = 0; j < numVals; j++) {
                        String attrVal = vals.getAsString(j);
                        list.add(new AttributeCondition(attrName, Operator.EQUALS, attrVal));
                    }
                }
            }
        }
        return list;
    }


    /**
     * Converts the given set of attributes into an array of conditions.
     * 
     * @param attrs
     *            Attributes to be converted
     * @return An array of AttributeConditions matching the set of attributes.
     *         This array may be longer than the number of attribute names in
     *         the set if one of more of the names contains multiple values.
     */
    public static final AttributeCondition[] toArray(WSAttributes attrs) {
        // Same result as convert: null for null or attribute-less input, otherwise one condition
        // per value.
        List temp = AttributeCondition.toList(attrs);
        if (temp == null) return null;

        AttributeCondition[] a = new AttributeCondition[temp.size()];
        return (AttributeCondition[])temp.toArray(a);

    }

    /**
     * Converts the given map of name to value to a List of AttributeConditions.
     * There is one AttributeCondition for each element in the map.
     *
     * @param attrs data structure to be converted into AttributeConditions
     *
     * @return A List of AttributeConditions representing the given data
     */
    public static final List toList(Map attrs) {

        // Example: {a=[x, y], b=z} gives a equals 'x', a equals 'y' and b equals 'z', in map
        // iteration order. Null values and null list elements are skipped, so the list can end up
        // empty. A null or empty map returns null.
        List list = null;
        if ((attrs != null) && (attrs.size() > 0)) {
            list = new ArrayList();
            Iterator it = attrs.entrySet().iterator();
            Map.Entry entry;
            AttributeCondition cond;
            Object value, v;
            String name;
            List vlist;

            while (it.hasNext()) {
                entry = (Map.Entry)it.next();
                name = (String)entry.getKey();
                value = entry.getValue();
                if (value instanceof List) {
                    vlist = (List)value;
                    for (int i = 0; i < vlist.size(); i++) {
                        v = vlist.get(i);
                        if (v != null) {
                            cond = new AttributeCondition(name, Operator.EQUALS, v.toString());
                            list.add(cond);
                        }
                    }
                } else if (value != null) {
                    cond = new AttributeCondition(name, Operator.EQUALS, value.toString());
                    list.add(cond);
                }
            }
        }

        return list;
    }

    /**
     *  Returns the name of the XML element representing an AttributeCondition
     *
     * @return the name of the element
     */
    public String getElementName()
    {
        return ELEMENT;
    }

    public void toXml(StringBuffer b) {
        // Writes at indent level 0.
        toXml(b, 0);
    }

    public void toXml(StringBuffer b, int indent) {
        // Writes one empty element with the attribute name, the operator name and the operand
        // text. A list operand is written in its parenthesized form, which setOperand turns back
        // into a list when parsing. Requires a non-null operator.
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, "attrName", _attrName);
        XmlUtil.addAttribute(b, "operator", _operator.toString());
        XmlUtil.addAttribute(b, "operand", getOperandAsString());
        XmlUtil.closeStartTagAndEndElement(b);
    }

    public void parseXml(String xml) throws GarrefenException {
        if (xml != null && xml.length() > 0) {
            try {
                // If the document has no AttributeCondition element, the fields are left
                // unchanged.
                XmlUtil xu = XmlUtil.getDefault();
                Document d = xu.parseString(xml);
                Element e = XmlUtil.findElement(d, getElementName());
                if (e != null) {
                    parseXml(e);
                }
            } catch (Exception e) {
                // Any failure, including the IllegalArgumentException thrown by validation in
                // parseXml(Element), is rethrown as GarrefenException.
                throw new GarrefenException("Error deserializing " + getElementName(), e);
            }
        }
    }

    public void parseXml(Element e) throws GarrefenException {
        if (e != null) {
            // Each value is read as a raw string. The operator is resolved through findOperator,
            // so any registered label is accepted, and validation runs last so all three fields
            // are checked together, possibly rewriting a numeric operand.
            setAttrName(XmlUtil.getAttribute(e, "attrName"));
            // The operator must be set before the operand, which depends on it.
            setOperator(Operator.findOperator(XmlUtil.getAttribute(e, "operator")));
            setOperand(XmlUtil.getAttribute(e, "operand"));
            confirmMembers();
        }
    }

    /**
     * Compares this AttributeCondition with another object.
     *
     * @param o object to compare, which is forcefully cast as an
     * AttributeCondition
     *
     * @return Returned value is negative, 0 or positive, according to how the
     * string value of the given object compares to the string value of this
     * object.
     */
    public int compareTo(Object o) {
        // Orders by the non-localized toString text, ignoring case. An argument that is not an
        // AttributeCondition throws ClassCastException, and null throws NullPointerException.
        return (this.toString().compareToIgnoreCase(((AttributeCondition)o).toString()));
    }

    public static void println(Object o)
    {
        Util.println(o);
    }

    /**
     * Self-test that throws at the first failed check. It checks operator identity and name
     * equality, prints sample conditions, checks that a null operand is rejected for contains, and
     * round-trips an isOneOf list through XML.
     */
    public static void main(String [] args)
        throws Exception
    {
        if (Operator.IS_PRESENT != Operator.IS_PRESENT) {
            throw new Exception("Identity failure: A!=A");
        }

        if (Operator.IS_PRESENT == Operator.CONTAINS) {
            throw new Exception("Identity failure: A==B");
        }

        if (!Operator.IS_PRESENT.equals(Operator.IS_PRESENT.getName())) {
            throw new Exception("Equality failure: A!=A");
        }

        if (Operator.IS_PRESENT.equals(Operator.CONTAINS.getName())) {
            throw new Exception("Equality failure: A==B");
        }

        println("");
        AttributeCondition acGT = new AttributeCondition("What is", Operator.GREATER_THAN, "God?");
        println(acGT);
        AttributeCondition acLT = new AttributeCondition("What is", Operator.LESS_THAN, "the Devil?");
        println(acLT);
        AttributeCondition acEq = new AttributeCondition("The Answer", Operator.EQUALS, "nothing");
        println(acEq);
        println("");

        AttributeCondition acInitial = new AttributeCondition("It", Operator.STARTS_WITH, "a little kiss");
        println(acInitial);
        AttributeCondition acFinal = new AttributeCondition("It", Operator.ENDS_WITH, "a rug rat");
        println(acFinal);
        AttributeCondition acContains = new AttributeCondition("It", Operator.CONTAINS, "a lot of wonder");
        println(acContains);
        AttributeCondition acExists = new AttributeCondition("Love", Operator.IS_PRESENT, null);
        println(acExists);

        try {
            // Construction must fail, because contains requires a String operand.
            AttributeCondition acNull = new AttributeCondition("EverySet", Operator.CONTAINS, null);
            throw new Exception("Bad construction succeeded");
        } catch (IllegalArgumentException e) {
            // This is expected to throw an exception (null operand)
        }

        // The list holds "the" twice; duplicates are kept in the List operand and must survive the
        // round trip.
        AttributeCondition acIsOneOf = new AttributeCondition("This", Operator.IN, Arrays.asList(new Object [] {
            "one", "of", "the", "three", "biggest", "lies", "in", "the", "world" }));
        String acXml = acIsOneOf.toXml();

        AttributeCondition ac2 = new AttributeCondition(acXml);
        String ac2Xml = ac2.toXml();
        // Compares the serialized text, so both the list order and its contents must come back
        // unchanged.
        if (!acXml.equals(ac2Xml)) {
            String s = "XML roundtrip failed; " + ac2Xml + " does not match original " + acXml;
            throw new Exception(s);
        }
    }
}
