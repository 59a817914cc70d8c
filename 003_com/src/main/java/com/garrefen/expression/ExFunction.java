/*
 * Defines the built-in functions of an XML-described expression language, most of them nested
 * subclasses of ExNode named f_ followed by the element tag. parse turns an element's tag into
 * that class name, builds an instance by reflection and lets the instance read its own attributes
 * and children through parseXml. At run time each function's evalInternal evaluates its child
 * nodes against a shared ExState, which hands out values and holds variable bindings, external
 * references, scopes and break signals. Values taken from children are released with free() once
 * consumed, while the returned value passes to the caller; the constants ONE, ZERO and MINUSONE
 * carry boolean and comparison results. The list mutators either work on a copy of their first
 * child or change, in place, the list bound to a named variable.
 */
package com.garrefen.expression;

import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.util.Reflection;
import com.garrefen.util.Util;
import com.garrefen.util.VariableExpander;
import com.garrefen.util.VariableResolver;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * The nested function classes must stay public static with a public no-argument constructor,
 * because parse finds them by their binary name and builds them with newInstance; renaming one
 * changes the tag it answers to.
 */
public class ExFunction {

    public static final String code_id = "$Id: ExFunction.java,v 1.12 2008/11/10 17:08:11 jdoe Exp $";

    /**
     * Returns the function node for one element, or null when no class matches the tag or the
     * class cannot be built, so callers must be ready for a null result. The new node parses its
     * own element, which for most nodes means reading attributes first and then the children
     * through the ExNode base class.
     */
    public static ExNode parse(Element el) throws GarrefenException {
        ExNode func = null;
        String tag = el.getTagName();

        // 'if' is implemented by the cond function
        if (tag.equals("if"))
            tag = "cond";

        // The tag picks the class by name: an element <add> becomes
        // "com.garrefen.expression.ExFunction$f_add", where "$" is how Java names a nested class,
        // so tag spelling and case must match the class suffix exactly.
        String cname = "com.garrefen.expression.ExFunction$f_" + tag;
        Class clazz = Reflection.getClassIfExists(cname);

        if (clazz != null) {
            try {
                // Any Throwable here, for example from an abstract class such as ListMutator or a
                // class that is not an ExNode, is swallowed and leaves func null, so a bad tag is
                // reported only by the null return.
                Object o = clazz.newInstance();
                func = (ExNode)o;
            } catch (Throwable t) {}
        }

        // parseXml runs only on a successfully built node; the element's attributes and children
        // are read here, once, before the node is returned.
        if (func != null)
            func.parseXml(el);

        return func;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // null
    //
    //////////////////////////////////////////////////////////////////////

    public static class f_null extends ExNode {

        /**
         * None of the children of this node are evaluated, and evaluation always yields null, so
         * it can stand where an expression is required but no value or side effect is wanted.
         */
        public String getFunctionName() {
            return "null";
        }

        //
        // THIS FUNCTION PURPOSELY DOES NOTHING
        //
        protected ExValue evalInternal(ExState state) throws GarrefenException {
            // The result of this should be ignored
            return null;
        }

    }

    //////////////////////////////////////////////////////////////////////
    //
    // Booleans
    //
    //////////////////////////////////////////////////////////////////////

    public static class f_isTrue extends ExNode {

        /**
         * Set only by the f_isFalse constructor; when true the computed truth is flipped just
         * before the result is chosen.
         */
        boolean _negate;

        public String getFunctionName() {
            return "isTrue";
        }

        /**
         * Evaluates only the first child as a plain object and maps it to a truth value: a Boolean
         * gives its own value, a String is true only when it equals "true", an Integer is true
         * when non-zero, and every other type, including null, is false. Extra children are
         * ignored.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            boolean truth = false;
            if (_children != null && _children.length > 0) {

                Object v = _children[0].evalToObject(state);
                if (v instanceof Boolean) {
                    Boolean b = (Boolean)v;
                    truth = b.booleanValue();
                }
                else if (v instanceof String) {
                    String s = (String)v;
                    // The comparison is exact and case-sensitive, so "True", "TRUE" or "1" as
                    // strings all count as false.
                    truth = s.equals("true");
                }
                else if (v instanceof Integer) {
                    int ival = ((Integer)v).intValue();
                    truth = (ival != 0);
                }

            }

            // Negation is applied after the no-children case too, so isFalse with no children, or
            // with a null first child, returns ONE.
            if (_negate) truth = !truth;

            return (truth) ? ExValue.ONE : ExValue.ZERO;
        }
    }

    public static class f_isFalse extends f_isTrue {
        /**
         * The negate flag is the only difference from isTrue; the evaluation code is inherited
         * unchanged.
         */
        public f_isFalse() {
            _negate = true;
        }
        public String getFunctionName() {
            return "isFalse";
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Compare to see if equal
    //
    //////////////////////////////////////////////////////////////////////

    public static class f_eq extends ExNode {

        public String getFunctionName() {
            return "eq";
        }

        /**
         * All equality logic lives in the shared compareEqual helper; false means the result is
         * not inverted.
         */
        public ExValue evalInternal(ExState state) throws GarrefenException {
            return compareEqual(state, this, false);
        }
    }

     /**
      * Helper to compare 2 objects for equality.
      */
    public static boolean compare(ExValue v1, ExValue v2) {
        // A null first value is equal only to a null second value or to one whose isNull() is
        // true; otherwise the result rests entirely on ExValue.compare returning 0, which is also
        // given a possibly null v2.
        boolean equal = false;
        if (v1 == null) {
            if (v2 == null || v2.isNull())
                equal = true;
        }
        else {
            int cmp = v1.compare(v2);
            if (cmp == 0)
                equal = true;
        }
        return equal;
    }

    /**
     * Evaluates the children left to right and returns ONE when every later child equals the
     * first, ZERO otherwise, before the optional inversion. An empty child array leaves eq true,
     * so eq returns ONE and neq ZERO; a null child array leaves it false, so eq returns ZERO and
     * neq ONE. A single child is always equal to itself.
     */
    public static ExValue compareEqual(ExState state, ExNode node, boolean invert)
        throws GarrefenException {

        boolean eq = false;
        ExNode[] children = node.getChildren();
        if (children != null) {
            ExValue firstval = null;
            eq = true;
            // The loop stops at the first mismatch, so later children are never evaluated: in
            // eq(1, 2, x) the node x is not run, which matters when children have side effects.
            for (int i=0; i<children.length && eq; i++) {
                ExValue v = children[i].eval(state);
                if (i == 0)
                    firstval = v;
                else {
                    // Each child is compared against the first one, not against its neighbour, so
                    // eq(a, b, c) checks a=b and a=c.
                    eq = compare(firstval, v);
                    if (v != null)
                        v.free();
                }
            }
            // The first value must stay alive for the whole loop because every comparison reads
            // it; it is released only after the last comparison.
            if (firstval != null)
                firstval.free();
        }
        if (invert)
            eq = !eq;
        return (eq) ? ExValue.ONE : ExValue.ZERO;
    }

    public static class f_neq extends ExNode {

        public String getFunctionName() {
            return "neq";
        }

        /**
         * Uses the same walk as eq with the result inverted, so neq(1, 1, 2) gives ONE because 1
         * differs from 2.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {
            return compareEqual(state, this, true);
        }
    }

    public static class f_gt extends ExNode {

        public String getFunctionName() {
            return "gt";
        }

        /**
         * Compares the first two children as integers taken with getInt and ignores any further
         * children. With fewer than two children, or when either value is null, the result is
         * ZERO; when the first value is null the second child is never evaluated. Example:
         * children 5 and 3 give ONE, 3 and 3 give ZERO.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            boolean gt = false;

            if (_children != null && _children.length > 1) {
                ExValue val1 = _children[0].eval(state);
                if (val1 != null) {
                    ExValue val2 = _children[1].eval(state);
                    if (val2 != null) {
                        int i1 = val1.getInt();
                        int i2 = val2.getInt();
                        gt = (i1 > i2);
                        val2.free();
                    }
                    val1.free();
                }
            }
            return (gt) ? ExValue.ONE : ExValue.ZERO;
        }
    }

    public static class f_lt extends ExNode {

        public String getFunctionName() {
            return "lt";
        }

        /**
         * Same shape as gt with a strict less-than, so equal integers such as 4 and 4 give ZERO
         * and missing or null operands also give ZERO.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            boolean lt = false;

            if (_children != null && _children.length > 1) {
                ExValue val1 = _children[0].eval(state);
                if (val1 != null) {
                    ExValue val2 = _children[1].eval(state);
                    if (val2 != null) {
                        int i1 = val1.getInt();
                        int i2 = val2.getInt();
                        lt = (i1 < i2);
                        val2.free();
                    }
                    val1.free();
                }
            }
            return (lt) ? ExValue.ONE : ExValue.ZERO;
        }
    }

    public static class f_gte extends ExNode {

        public String getFunctionName() {
            return "gte";
        }

        /**
         * Same shape as gt with greater-or-equal, so 4 and 4 give ONE; a missing or null operand
         * still gives ZERO, never ONE.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            boolean gte = false;

            if (_children != null && _children.length > 1) {
                ExValue val1 = _children[0].eval(state);
                if (val1 != null) {
                    ExValue val2 = _children[1].eval(state);
                    if (val2 != null) {
                        int i1 = val1.getInt();
                        int i2 = val2.getInt();
                        gte = (i1 >= i2);
                        val2.free();
                    }
                    val1.free();
                }
            }
            return (gte) ? ExValue.ONE : ExValue.ZERO;
        }
    }

    public static class f_lte extends ExNode {

        public String getFunctionName() {
            return "lte";
        }

        /**
         * Same shape as gt with less-or-equal, so 4 and 4 give ONE while 5 and 4 give ZERO;
         * missing or null operands give ZERO.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            boolean lte = false;

            if (_children != null && _children.length > 1) {
                ExValue val1 = _children[0].eval(state);
                if (val1 != null) {
                    ExValue val2 = _children[1].eval(state);
                    if (val2 != null) {
                        int i1 = val1.getInt();
                        int i2 = val2.getInt();
                        lte = (i1 <= i2);
                        val2.free();
                    }
                    val1.free();
                }
            }
            return (lte) ? ExValue.ONE : ExValue.ZERO;
        }
    }

    public static class f_and extends ExNode {

        public String getFunctionName() {
            return "and";
        }

        /**
         * Evaluates children in order and keeps going only while each value is true; the result is
         * the value of the last true child itself, not the ONE constant. Any null or false child
         * makes the result ZERO, and later children are not evaluated.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;

            if (_children != null) {
                int i=0;
                do {
                    ExNode child = _children[i];

                    // Only one child value is held at a time, so the one kept from the previous
                    // step is released before the next child runs.
                    if (value != null)
                        value.free();
                    value = null;

                    ExValue v = child.eval(state);
                    if (v != null) {
                        if (v.isTrue())
                            value = v;
                        else
                            v.free();
                    }
                    // The loop continues only while no break is pending, children remain and the
                    // last child was true; a break after a true child ends the loop with that
                    // child's value as the result.
                    i++;
                } while (!state.checkBreak(null) && i < _children.length && value != null);
            }

            // A null value here means either a false or null child, or a null child array; all of
            // these give ZERO.
            if (value == null)
                value = ExValue.ZERO;

            return value;
        }
    }

    public static class f_or extends ExNode {

        public String getFunctionName() {
            return "or";
        }

        /**
         * Returns the value of the first true child, unevaluated children after it included, and
         * releases every false value on the way. When no child is true, or the child array is
         * null, the result is ZERO.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;

            if (_children != null) {
                for (int i=0; i < _children.length && value == null; i++) {
                    ExValue v = _children[i].eval(state);
                    if (v != null) {
                        if (v.isTrue()) {
                            value = v;
                            break;
                        }
                        else
                            v.free();
                    }
                    // A pending break ends the scan after a child that was not true, and the
                    // result then falls back to ZERO.
                    if (state.checkBreak(null))
                        break;
                }
            }
            if (value == null)
                value = ExValue.ZERO;
            return value;
        }
    }

    public static class f_select extends ExNode {

        public String getFunctionName() {
            return "select";
        }

        /**
         * Works like or, picking the first true child value, but returns null instead of ZERO when
         * no child is true or a break stops the scan, so callers can tell no selection from a
         * false selection.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            if (_children != null) {
                for (int i=0; i < _children.length && value == null; i++) {

                    ExValue v = _children[i].eval(state);
                    if (v != null) {
                        if (v.isTrue()) {
                            value = v;
                            break;
                        }
                        else
                            v.free();
                    }
                    if (state.checkBreak(null))
                        break;
                }
            }
            return value;
        }
    }


    public static class f_not extends ExNode {

        public String getFunctionName() {
            return "not";
        }

        /**
         * Only the first child is looked at; a null child array or a null value counts as false,
         * so the result is ONE in both cases, and ZERO only when the value is true.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = ExValue.ONE;
            if (_children != null) {
                ExValue v = _children[0].eval(state);
                if (v != null) {
                    if (v.isTrue())
                        value = ExValue.ZERO;
                    v.free();
                }
            }
            return value;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Compare etc
    //
    //////////////////////////////////////////////////////////////////////

    public static class f_cmp extends ExNode {

        public String getFunctionName() {
            return "cmp";
        }

        public boolean isNoCase() {
            return false;
        }

        /**
         * Returns the three-way comparison of the first two children, case-sensitive here and
         * case-insensitive in f_ncmp. Both values are evaluated before either is checked for null.
         * A null first value with a non-null second gives -1 and two null values give 0; fewer
         * than two children also give 0.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            int value = 0;

            if (_children != null && _children.length > 1) {

                ExValue val1 = _children[0].eval(state);
                ExValue val2 = _children[1].eval(state);

                // With a non-null first value the comparison is delegated to ExValue, which also
                // receives the second value when it is null.
                if (val1 != null) {
                    if (isNoCase())
                        value = val1.compareNocase(val2);
                    else
                        value = val1.compare(val2);
                }
                else
                if (val2 != null)
                    value = -1;

                if (val1 != null)
                    val1.free();

                if (val2 != null)
                    val2.free();
            }

            ExValue ret;
            // The common results 0, 1 and -1 map onto the constants ZERO, ONE and MINUSONE, so no
            // value is allocated; any other number, such as 3, is stored in a fresh value from the
            // state.
            if (value == 0)
                ret = ExValue.ZERO;
            else
            if (value == 1)
                ret = ExValue.ONE;
            else
            if (value == -1)
                ret = ExValue.MINUSONE;
            else {
                ret = state.newValue();
                ret.setInt(value);
            }

            return ret;
        }
    }

    public static class f_ncmp extends f_cmp {
        public String getFunctionName() {
            return "ncmp";
        }
        /**
         * Overriding this flag is all that is needed; evalInternal in f_cmp chooses compareNocase
         * from it.
         */
        public boolean isNoCase() {
            return true;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // isnull/notnull
    //
    //////////////////////////////////////////////////////////////////////

    public static class f_isnull extends ExNode {

        public String getFunctionName() {
            return "isnull";
        }

        /**
         * Returns ONE unless the first child produced a value whose isNull() is false; a null
         * child array or a null value both count as null. Only the first child is evaluated.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue ret = ExValue.ONE;
            if (_children != null) {

                ExValue childValue = _children[0].eval(state);
                if (childValue != null) {

                    // If the value is not null, than we're not null ....
                    if (!childValue.isNull())
                        ret = ExValue.ZERO;

                    childValue.free();
                }
            }
            return ret;
        }
    }

    public static class f_notnull extends ExNode {

        public String getFunctionName() {
            return "notnull";
        }

        /**
         * Exact opposite of isnull: ONE only for a non-null value whose isNull() is false, ZERO
         * for a null child array, a null value or a null-marked value.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue ret = ExValue.ZERO;
            if (_children != null) {

                ExValue childValue = _children[0].eval(state);
                if (childValue != null) {

                    // If the value is not null, than we are
                    if (!childValue.isNull())
                        ret = ExValue.ONE;

                    childValue.free();
                }
            }
            return ret;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Numerics
    //
    //////////////////////////////////////////////////////////////////////

    public static class f_add extends ExNode {

        public String getFunctionName() {
            return "add";
        }

        /**
         * Sums the integer value of every child, skipping children that evaluate to null; with no
         * children the result is 0. The sum uses Java int arithmetic, so it wraps around on
         * overflow. A new value is always returned.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            int value = 0;

            if (_children != null) {
                for (int i=0; i<_children.length; i++) {
                    ExValue v = _children[i].eval(state);
                    if (v != null) {
                        value += v.getInt();
                        v.free();
                    }
                }
            }
            ExValue ret = state.newValue();
            ret.setInt(value);
            return ret;
        }
    }

    public static class f_sub extends ExNode {

        public String getFunctionName() {
            return "sub";
        }

        /**
         * The first child is the starting value and each later child is subtracted: children 10, 3
         * and 2 give 5. A null first child leaves the start at 0, so children null and 5 give -5;
         * later null children are skipped.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            int value = 0;

            if (_children != null) {
                for (int i=0; i<_children.length; i++) {
                    ExValue v = _children[i].eval(state);
                    if (v != null) {
                        if (i == 0)
                            value = v.getInt();
                        else
                            value -= v.getInt();
                        v.free();
                    }
                }
            }
            ExValue ret = state.newValue();
            ret.setInt(value);
            return ret;
        }
    }

    public static class f_mult extends ExNode {

        public String getFunctionName() {
            return "mult";
        }

        /**
         * Multiplies all non-null children together starting from 1, so an empty child array gives
         * 1 while a null child array gives 0; children 2, 3 and 4 give 24. Overflow wraps as Java
         * int arithmetic does.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            int value = 1;

            if (_children == null) {
                value = 0;
            }
            else {
                for (int i=0; i<_children.length; i++) {
                    ExValue v = _children[i].eval(state);
                    if (v != null) {
                        value *= v.getInt();
                        v.free();
                    }
                }
            }
            ExValue ret = state.newValue();
            ret.setInt(value);
            return ret;
        }
    }

    public static class f_div extends ExNode {

        public String getFunctionName() {
            return "div";
        }

        /**
         * Divides the first child by each later child in turn with integer division: children 100,
         * 5 and 3 give 6 (100/5 is 20, 20/3 is 6). A null first child leaves the dividend at 0 and
         * null divisors are skipped.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            int value = 0;
            if (_children != null) {
                for (int i=0; i<_children.length; i++) {
                    ExValue v = _children[i].eval(state);
                    if (v != null) {
                        if (i == 0)
                            value = v.getInt();
                        else {
                            int divisor = v.getInt();
                            // The check covers negative divisors as well as zero, so div(20, -4)
                            // yields 0, and no later child is evaluated after the break.
                            if (divisor <= 0) {
                                // Do this to prevent divide by 0 exceptions
                                value = 0;
                                v.free();
                                break;
                            }
                            // Java integer division truncates toward zero, so -7 divided by 2
                            // gives -3, not -4.
                            value = value / divisor;
                        }
                        v.free();
                    }
                }
            }
            ExValue ret = state.newValue();
            ret.setInt(value);
            return ret;
        }
    }

    public static class f_mod extends ExNode {

        public String getFunctionName() {
            return "mod";
        }

        /**
         * Takes the first child modulo each later child in turn; null children are skipped.
         * Example: children 17 and 5 give 2, and 17, 5 and 1 give 0.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            int value = 0;
            if (_children != null) {
                for (int i=0; i<_children.length; i++) {
                    ExValue v = _children[i].eval(state);
                    if (v != null) {

                        // With a single child the value stays 0, so mod(17) gives 0 rather than
                        // 17.
                        if (i == 0) {
                            // Only if there are more than one do we check
                            if (_children.length > 1)
                                value = v.getInt();
                        }
                        else {
                            int divisor = v.getInt();
                            // As in div, any divisor of zero or less makes the whole result 0 and
                            // stops further children from being evaluated.
                            if (divisor <= 0) {
                                // Do this to prevent divide by 0 exceptions
                                value = 0;
                                v.free();
                                break;
                            }
                            // The sign of a Java remainder follows the dividend, so -7 modulo 3
                            // gives -1.
                            value = value % divisor;
                        }
                        v.free();
                    }
                }
            }
            ExValue ret = state.newValue();
            ret.setInt(value);
            return ret;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // String Functions
    //
    //////////////////////////////////////////////////////////////////////

    public static ExValue xtrim(ExState state, ExNode[] children,
                                boolean left, boolean right)
        throws GarrefenException {

        // Trims whitespace from the start, the end or both of the first child's value, using
        // Character.isWhitespace, so tabs and newlines are trimmed as well as spaces. Only the
        // first child is used, and the same value object is returned whenever nothing needs
        // trimming.
        ExValue value = null;
        if (children != null) {
            value = children[0].eval(state);
            // Values that are not strings, and null values, pass through untouched.
            if (value != null && value.isString()) {

                String current = value.getString(state);
                int len = current.length();
                if (len != 0) {

                    int start = 0;
                    if (left) {
                        while (start < len) {
                            char c = current.charAt(start);
                            if (!Character.isWhitespace(c))
                                break;
                            start++;
                        }
                    }

                    // Example for "   " trimmed on both sides: the left scan stops at start=3 and
                    // the right scan does not run because end=2 is below start, so newlen is
                    // 2-3+1=0 and the result is the empty string.
                    int end = len-1;
                    if (right) {
                        // The right scan checks no character before start, so it never crosses
                        // characters already trimmed from the left.
                        while (end >= start) {
                            char c = current.charAt(end);
                            if (!Character.isWhitespace(c))
                                break;
                            end--;
                        }
                    }

                    // Example for "  ab " trimmed on both sides: start=2 and end=3, so newlen is
                    // 2, which differs from len 5, and substring(2, 4) gives "ab".
                    int newlen = end - start + 1;
                    if (newlen != len) {

                        String sub = current.substring(start, end+1);

                        // A writable value is changed in place; otherwise a fresh value holds the
                        // result and the original is released, so the caller receives exactly one
                        // value to free in either case.
                        if (value.isWritable())
                            value.setString(sub);
                        else {
                            ExValue newval = state.newValue();
                            newval.setString(sub);
                            value.free();
                            value = newval;
                        }
                    }
                }
            }
        }
        return value;
    }

    public static class f_trim extends ExNode {

        public String getFunctionName() {
            return "trim";
        }

        protected ExValue evalInternal(ExState state) throws GarrefenException {
            // Trims both ends: "\t a \n" becomes "a".
            return xtrim(state, _children, true, true);
        }
    }

    public static class f_ltrim extends ExNode {

        public String getFunctionName() {
            return "ltrim";
        }

        protected ExValue evalInternal(ExState state) throws GarrefenException {
            // Trims only the start: " a " becomes "a ".
            return xtrim(state, _children, true, false);
        }
    }

    public static class f_rtrim extends ExNode {

        public String getFunctionName() {
            return "rtrim";
        }

        protected ExValue evalInternal(ExState state) throws GarrefenException {
            // Trims only the end: " a " becomes " a".
            return xtrim(state, _children, false, true);
        }
    }

    public static class f_ztrim extends ExNode {

        public String getFunctionName() {
            return "ztrim";
        }

        protected ExValue evalInternal(ExState state) throws GarrefenException {

            // Strips leading '0' characters from a string value and returns other values
            // unchanged. Example: "007" becomes "7", while "000" becomes the empty string because
            // start reaches the full length.
            ExValue value = null;
            if (_children != null) {

                value = _children[0].eval(state);
                if (value != null && value.isString()) {

                    String current = value.getString(state);
                    int len = current.length();
                    int start = 0;

                    while (start < len) {
                        char c = current.charAt(start);
                        if (c != '0')
                            break;
                        start++;
                    }

                    // When the string does not start with '0' the value is returned as is, with no
                    // copy made.
                    if (start != 0) {

                        String sub = current.substring(start);
                        if (value.isWritable())
                            value.setString(sub);
                        else {
                            ExValue newval = state.newValue();
                            newval.setString(sub);
                            value.free();
                            value = newval;
                        }
                    }
                }
            }
            return value;
        }
    }

    public static class f_pad extends ExNode {

        public String getFunctionName() {
            return "pad";
        }

        /**
         * Right-pads the string form of the first child to the width given by the second child,
         * using the first character of the optional third child, or a space. The text is never
         * shortened. A null string gives a null result; with only one child the string is returned
         * unpadded in a new value.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            String str = null;
            if (_children != null) {
                str = _children[0].evalToString(state);
                if (str != null && _children.length > 1) {
                    int pad = _children[1].evalToInt(state);
                    // Example: "ab" with width 5 and pad string "*-" becomes "ab***", because only
                    // the first character '*' is used and 5-2=3 copies are appended; a width of 2
                    // or less leaves "ab" as it is.
                    if (pad > str.length()) {

                        char padchar = ' ';
                        if (_children.length > 2) {
                            String padstr = _children[2].evalToString(state);
                            if (padstr != null && padstr.length() > 0)
                                padchar = padstr.charAt(0);
                        }

                        StringBuffer b = new StringBuffer();
                        b.append(str);
                        int max = pad - str.length();
                        for (int i=0; i<max; i++)
                            b.append(padchar);
                        str = b.toString();
                    }
                }
            }

            if (str != null) {
                // Even an unchanged string is copied into a fresh value here, since evalToString
                // returned only text and not a value that could be handed back.
                value = state.newValue();
                value.setString(str);
            }
            return value;
        }
    }

    public static class f_upcase extends ExNode {

        public String getFunctionName() {
            return "upcase";
        }

        public boolean isDownCase() {
            return false;
        }

        /**
         * Converts a string value to upper case, or to lower case in f_downcase, reusing the value
         * in place when it is writable. Non-string and null values are returned unchanged, and
         * only the first child is evaluated.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            if (_children != null) {
                value = _children[0].eval(state);
                if (value != null && value.isString()) {
                    String current = value.getString(state);
                    String newstr;

                    // String.toLowerCase and toUpperCase without an argument follow the default
                    // locale of the JVM, so results for some letters can differ between machines.
                    if (isDownCase())
                        newstr = current.toLowerCase();
                    else
                        newstr = current.toUpperCase();

                    if (value.isWritable())
                        value.setString(newstr);
                    else {
                        ExValue newval = state.newValue();
                        newval.setString(newstr);
                        value.free();
                        value = newval;
                    }
                }
            }
            return value;
        }
    }

    public static class f_downcase extends f_upcase {
        public String getFunctionName() {
            return "downcase";
        }
        public boolean isDownCase() {
            return true;
        }
    }

    public static class f_substr extends ExNode {

        /**
         * Zero-based start position and length used when no second or third child supplies them; a
         * length of -1 means to the end of the string.
         */
        int _start;
        int _length;

        public f_substr() {
            _start = 0;
            _length = -1;
        }

        public String getFunctionName() {
            return "substr";
        }

        public int getStart() {
            return _start;
        }

        public void setStart(int i) {
            _start = i;
        }

        public int getLength() {
            return _length;
        }

        public void setLength(int i) {
            _length = i;
        }

        /**
         * The defaults are reset before the attributes "s" and "l" are read, so an element missing
         * either attribute gets 0 or -1 rather than a value left from an earlier parse.
         */
        public void parseXml(Element e) throws GarrefenException {
            _start = 0;
            _length = -1;

            String att = XmlUtil.getAttribute(e, "s");
            if (att != null)
               _start = Util.atoi(att);

            att = XmlUtil.getAttribute(e, "l");
            if (att != null)
               _length = Util.atoi(att);

            super.parseXml(e);

        }

        /**
         * Attributes equal to the defaults are not written, so writing and reading the node back
         * gives the same start and length.
         */
        public void toXmlAttributes(StringBuffer b) {

            if (_start > 0)
                XmlUtil.addAttribute(b, "s", _start);

            if (_length >= 0)
                XmlUtil.addAttribute(b, "l", _length);

        }

        /**
         * Takes a substring of the first child's string form. The second and third children, when
         * present and non-null, replace the start and length from the attributes. Positions are
         * zero-based: "hello" with start 1 and length 3 gives "ell".
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;

            int start = _start;
            int length = _length;

            if (_children != null) {

                value = _children[0].eval(state);

                // The position children are evaluated only when the source value is non-null and
                // more than one child exists; otherwise the attribute values stand.
                if (value != null && _children.length > 1) {

                    ExValue startval = _children[1].eval(state);
                    if (startval != null) {
                        start = startval.getInt();
                        startval.free();
                    }

                    if (_children.length > 2) {
                        ExValue lengthval = _children[2].eval(state);
                        if (lengthval != null) {
                            length = lengthval.getInt();
                            lengthval.free();
                        }
                    }
                }
            }

            if (value != null && !value.isNull()) {
                String current = value.getString(state);
                int curlen = current.length();

                // Negative starts clamp to 0, so start -2 on "hello" behaves like start 0.
                if (start < 1)
                    start = 0;

                // A start at or past the end, such as 5 on "hello", discards the source and
                // returns a fresh value from the state.
                if (start >= curlen) {
                    // Create an empty string
                    value.free();
                    value = state.newValue();
                }
                else {

                    // Lengths that are negative or run past the end are cut to the remaining
                    // characters: start 3 and length 10 on "hello" give length 2 and the result
                    // "lo".
                    if (length < 0 || length > (curlen-start))
                        length = (curlen-start);

                    // When the range covers the whole string, start 0 with the full length, the
                    // value is returned untouched.
                    if (start > 0 || length != curlen) {

                        String sub = null;
                        if (length == 0) {
                            sub = "";
                        }
                        else {
                            int endpsn = start + length;
                            sub = current.substring(start, endpsn);
                        }

                        if (value.isWritable())
                            value.setString(sub);
                        else {
                            ExValue newval = state.newValue();
                            newval.setString(sub);
                            value.free();
                            value = newval;
                        }
                    }
                }
            }
            return value;
        }
    }

    public static class f_concat extends ExNode {

        public String getFunctionName() {
            return "concat";
        }

        /**
         * Concatenates the string form of every non-null child in order. A null string from a
         * child is skipped, and when no child supplies any string the result is null rather than
         * an empty string. A pending break stops the concatenation after the current child.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            StringBuffer b = null;
            if (_children != null) {
                for (int i=0; i<_children.length; i++) {
                    ExValue v = _children[i].eval(state);
                    if (v != null) {
                        String s = v.getString(state);
                        if (s != null) {
                            if (b == null)
                                b = new StringBuffer();
                            b.append(s);
                        }
                        v.free();
                    }
                    if (state.checkBreak(null))
                        break;
                }
            }
            // The buffer exists only once some child returned a string, even an empty one, so
            // concat("") gives an empty string value and concat(null) gives null.
            if (b != null) {
                value = state.newValue();
                value.setString(b.toString());
            }
            return value;
        }
    }

    public static class f_join extends ExNode {

        public String getFunctionName() {
            return "join";
        }

        /**
         * Joins the string forms of the children with single spaces, skipping strings that are
         * empty or only whitespace. Example: "a", "  " and "b" give "a b". When no child has
         * visible characters the result is null, and a pending break stops the join after the
         * current child.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            StringBuffer b = null;
            if (_children != null) {
                for (int i=0; i<_children.length; i++) {
                    ExValue v = _children[i].eval(state);
                    if (v != null) {

                        String s = v.getString(state);
                        if (s != null) {
                            boolean hasChars = false;
                            int max = s.length();
                            for (int j=0; j<max; j++) {
                                char ch = s.charAt(j);
                                if (!Character.isWhitespace(ch)) {
                                    hasChars = true;
                                    break;
                                }
                            }

                            // A space is added only when the text so far does not already end in
                            // one, so "a " followed by "b" gives "a b", not "a  b"; other trailing
                            // whitespace such as a tab still gets a space added.
                            if (hasChars) {
                                if (b == null)
                                    b = new StringBuffer();
                                else {
                                    int len = b.length();
                                    if (len > 0) {
                                        int c = b.charAt(len-1);
                                        if (c != ' ')
                                            b.append(' ');
                                    }
                                }
                                b.append(s);
                            }
                        }
                        v.free();
                    }
                    if (state.checkBreak(null))
                        break;
                }
            }
            if (b != null) {
                value = state.newValue();
                value.setString(b.toString());
            }
            return value;
        }
    }

    public static class f_split extends ExNode {

        public String getFunctionName() {
            return "split";
        }

        /**
         * Splits the string form of the first child into a List of strings, using each character
         * of the second child as a possible delimiter. Without a delimiter child, or with a null
         * one, the whole string becomes a one-element list. A null or null-marked source gives a
         * null result.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            ArrayList list = null;

            if (_children != null) {

                ExValue sourceval = _children[0].eval(state);
                ExValue delimval = null;

                if (_children.length > 1)
                    delimval = _children[1].eval(state);

                if (sourceval != null && !sourceval.isNull()) {

                    String source = sourceval.getString(state);
                    if (delimval != null && !delimval.isNull()) {

                        String delimeters = delimval.getString(state);

                        // StringTokenizer treats the delimiters as a set of single characters and
                        // never returns empty tokens, so "a,,b;c" with delimiters ",;" gives [a,
                        // b, c].
                        StringTokenizer st = new StringTokenizer(source, delimeters);
                        while (st.hasMoreElements()) {

                            String s = st.nextToken();
                            if (list == null)
                                list = new ArrayList();
                            list.add(s);
                        }
                    }
                    else {
                        // If there are no delimeters, just add entire string to list
                        list = new ArrayList();
                        list.add(source);
                    }
                }

                if (sourceval != null)
                    sourceval.free();

                if (delimval != null)
                    delimval.free();
            }

            // A source made only of delimiters, such as ",,", yields no tokens, leaves the list
            // null and so gives a null result rather than an empty list.
            if (list != null) {
                value = state.newValue();
                value.setObject(list);
            }

            return value;
        }
    }

    public static class f_match extends ExNode {

        public String getFunctionName() {
            return "match";
        }

        /**
         * Returns ONE when the string form of the second child occurs anywhere inside the string
         * form of the first, ZERO otherwise or when either value or string is null. Both children
         * are evaluated before either is checked.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            boolean isMatch = false;
            if (_children != null && _children.length > 1) {

                ExValue srcval = _children[0].eval(state);
                ExValue matchval = _children[1].eval(state);

                if (srcval != null && matchval != null) {

                    String src = srcval.getString(state);
                    String match = matchval.getString(state);

                    if (src != null && match != null) {
                        // String.indexOf finds an empty search string at position 0, so an empty
                        // match string matches every non-null source.
                        int psn = src.indexOf(match);
                        if (psn >= 0)
                            isMatch = true;
                    }
                }

                if (srcval != null)
                    srcval.free();

                if (matchval != null)
                    matchval.free();
            }

            return (isMatch) ? ExValue.ONE : ExValue.ZERO;
        }
    }

    public static class f_expand extends ExNode {

        public String getFunctionName() {
            return "expand";
        }

        /**
         * Expands variable references inside the string form of the first child through
         * VariableExpander, looking names up through a Resolver tied to this node. A null or
         * null-marked source gives null.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            ArrayList list = null;

            if (_children != null) {

                ExValue sourceval = _children[0].eval(state);
                if (sourceval != null && !sourceval.isNull()) {
                    String source = sourceval.getString(state);

                    // A new Resolver is made on each evaluation, so its reused reference object
                    // and its state belong to this call only.
                    Resolver r = new Resolver(state, this);
                    String expanded =  VariableExpander.expand(source, r);

                    value = state.newValue(expanded);
                }

                if (sourceval != null)
                    sourceval.free();
            }

            return value;
        }
    }

    /**
     * Class which resolves variables relative to a node.
     */
    private static class Resolver implements VariableResolver {

        /**
         * The state and node are fixed for the resolver's life; the reference is a single object
         * renamed for every external lookup.
         */
        ExState _state;
        ExNode _node;
        ExReference _ref;

        public Resolver(ExState state, ExNode node) {
            _ref = new ExReference();
            _state = state;
            _node = node;
        }

        /**
         * Looks a name up first as a variable visible from the node and, failing that, as an
         * external reference, returning the plain object rather than an ExValue. A null name gives
         * null. Failures are recorded on the state with addError and also give null, so expansion
         * never stops on a lookup error.
         */
        public Object resolveVariable(String name) {

            Object value = null;
            if (name != null) {

                ExDefvar v = _node.resolveVariable(name);
                if (v != null) {
                    try {
                        // This is a local variable
                        ExValue exv = _state.getBinding(v);
                        if (exv != null)
                            value = exv.getObject();
                    }
                    catch (GarrefenException e) {
                        _state.addError(e);
                    }
                }
                else {
                    // The same reference object is renamed for each lookup, so lookups made
                    // through one resolver must not overlap.
                    _ref.setName(name);
                    try {
                        value = _state.externalReference(_ref);
                        // An external reference may return an ExValue; its object is taken out and
                        // the wrapper is released back to the state, so the expander sees only
                        // plain objects.
                        if (value instanceof ExValue) {
                            ExValue exv = (ExValue)value;
                            value = exv.getObject();
                            _state.freeValue(exv);
                        }
                    }
                    catch (GarrefenException e) {
                        _state.addError(e);
                    }
                }
            }
            return value;
        }
    }

    public static class f_length extends ExNode {

        public String getFunctionName() {
            return "length";
        }

        /**
         * Returns the character count of a String or the size of a List produced by the first
         * child; any other object, null, or a null child array gives 0. A new value is always
         * returned.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            int length = 0;

            if (_children != null) {
                Object o = _children[0].evalToObject(state);
                if (o instanceof String) {
                    String s = (String)o;
                    length = s.length();
                }
                else if (o instanceof List) {
                    List l = (List)o;
                    length = l.size();
                }
            }

            ExValue value = state.newValue();
            value.setInt(length);
            return value;
        }
    }

    public static class f_indexOf extends ExNode {

        public String getFunctionName() {
            return "indexOf";
        }

        /**
         * Finds the position of the second child inside the first: a substring position for a
         * String source, an element position for a List source. The optional third child is the
         * zero-based position at which the search starts. Any other source type, a null source or
         * a missing pattern gives -1.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            int index = -1;

            if (_children != null) {

                ExValue sourceval = _children[0].eval(state);
                if (sourceval != null) {

                    ExValue patval = null;
                    ExValue startval = null;

                    if (_children.length > 1) {
                        patval = _children[1].eval(state);
                        if (_children.length > 2) {
                            startval = _children[2].eval(state);
                        }
                    }
                    Object o = sourceval.getObject();

                    if (o instanceof String) {

                        if (patval != null) {
                            String source = (String)o;
                            String pattern = patval.getString(state);
                            // String.indexOf treats a negative start as 0 and a start past the end
                            // as no match, so the search start needs no clamping here.
                            int start = (startval != null) ? startval.getInt() : 0;
                            index = source.indexOf(pattern, start);
                        }
                    }
                    else if (o instanceof List) {
                        List source = (List)o;
                        Object element = (patval != null) ? patval.getObject() : null;
                        int start = (startval != null) ? startval.getInt() : 0;

                        // A start of 0 uses the list's own indexOf; any other start goes through
                        // listIndexOf, which walks the list from that offset.
                        if (start == 0)
                            index = source.indexOf(element);
                        else
                            index = listIndexOf(source, element, start);
                    }

                    if (startval != null)
                        startval.free();

                    if (patval != null)
                        patval.free();

                    sourceval.free();
                }
            }

            ExValue value = state.newValue();
            value.setInt(index);
            return value;
        }

        /**
         * Returns the index of the first element at or after offset that equals element, comparing
         * with equals and letting two nulls match, or -1 when nothing matches or offset is at or
         * past the end. Example: for [a, b, a] with element a and offset 1, the walk starts at b
         * and finds a at psn 1, giving 1+1=2.
         */
        public int listIndexOf(List list, Object element, int offset) {

            int index = -1;
            if (list != null) {
                int max = list.size();
                if (offset < max) {
                    Iterator it = list.listIterator(offset);
                    int psn = 0;
                    while (it.hasNext()) {
                        Object o = it.next();
                        if ((o == null && element == null) ||
                            (o != null && element != null && o.equals(element))) {

                            // psn counts steps from the offset, so the absolute index is the
                            // offset plus psn.
                            index = offset + psn;
                            break;
                        }
                        psn++;
                    }
                }
            }
            return index;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Lists
    //
    //////////////////////////////////////////////////////////////////////

    public static class f_list extends ExNode {

        public String getFunctionName() {
            return "list";
        }

        public boolean isFilterNulls() {
            return true;
        }

        /**
         * Builds a new ArrayList from the object form of every child in order. In list, null
         * results are dropped; f_array keeps them. When nothing is added the result is null, not
         * an empty list, and a pending break stops after the current child.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ArrayList list = null;
            if (_children != null) {
                for (int i = 0; i < _children.length; i++) {

                    Object o = _children[i].evalToObject(state);
                    // Example: children 1, null and 2 give [1, 2] here and [1, null, 2] in array.
                    if (o != null || !isFilterNulls()) {
                        if (list == null)
                            list = new ArrayList();
                        list.add(o);
                    }
                    if (state.checkBreak(null))
                        break;
                }
            }

            ExValue ret = null;
            if (list != null) {
                ret = state.newValue();
                ret.setObject(list);
            }
            return ret;
        }
    }

    /**
     * array is like list except that the null filter is off.
     */
    public static class f_array extends f_list {

        public String getFunctionName() {
            return "array";
        }

        /**
         * Turning off the null filter is the only change; evaluation is inherited from f_list.
         */
        public boolean isFilterNulls() {
            return false;
        }
    }

    /**
     * Abstract class used to modify bound lists.
     */
    public static abstract class ListMutator extends ExNode {

        /**
         * The name from the "name" attribute, the local variable it resolved to, and the external
         * reference used when no local variable matched; at most one of the last two is in use.
         */
        String _name;
        ExDefvar _defvar;
        ExReference _ref;

        public String getName() {
            return _name;
        }

        public void setName(String s) {
            _name = s;
        }

        public void parseXml(Element el) throws GarrefenException {
            _name = XmlUtil.getAttribute(el, "name");
            super.parseXml(el);
        }

        public void toXmlAttributes(StringBuffer b) {
            XmlUtil.addAttribute(b, "name", _name);
        }

        /**
         * Must run before evaluation: it resolves the name to a local variable and, when none is
         * found, prepares an external reference. Without this step both are null and getValue
         * always gives null. A reference is made whenever no local variable was found, even when
         * no name was given.
         */
        public void postProcess() {
            if (_name != null && _defvar == null)
                _defvar = resolveVariable(_name);
            super.postProcess();

            if (_defvar == null) {
                // If not a valid local variable, use
                // the name as an external reference.
                _ref = new ExReference();
                _ref.setName(_name);
            }
        }

        /**
         * Reads the named list's current object from the local binding or from the external
         * reference; the binding is read but not released, and with neither available the result
         * is null.
         */
        Object getValue(ExState state) throws GarrefenException {

            Object value = null;
            if (_defvar != null) {
                ExValue exv = state.getBinding(_defvar);
                if (exv != null)
                    value = exv.getObject();
            }
            else
            if (_ref != null) {
                value = state.externalReference(_ref);
            }
            return value;
        }

        /**
         * Gives the named value only when it is a List, otherwise null, so mutators that call this
         * leave non-list values alone.
         */
        List getList(ExState state) throws GarrefenException {
            List list = null;
            Object value = getValue(state);
            if (value instanceof List)
                list = (List)value;
            return list;
        }

        /**
         * Binds a new value wrapping the list when the name is a local variable, or clears the
         * binding for a null list; for an external name it hands the list to the state with
         * setExternal.
         */
        void setValue(ExState state, List list) throws GarrefenException {

            if (_defvar != null) {
                if (list == null)
                    state.setBinding(_defvar, null);
                else {
                    ExValue exv = state.newValue();
                    exv.setObject(list);
                    state.setBinding(_defvar, exv);
                }
            }
            else
            if (_name != null)
                state.setExternal(_name, list);
        }
    }

    /**
     * Append or concatenate the value to the given list.
     */
    public static class f_append extends ListMutator {

        public String getFunctionName() {
            return "append";
        }

        protected boolean isAppendAll() {
            return false;
        }

        /**
         * Without a name, builds and returns a new list from the children. With a name, changes
         * the list bound to that name in place and returns null. Here each later child is added as
         * one element, nulls and lists included; in appendAll nulls are skipped and lists are
         * merged.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            // If name was not supplied, append and create a new list
            // as the evaluation result.
            ExValue value = null;
            if (_name == null) {
                List list = null;
                if (_children.length > 0) {
                    Object o = _children[0].evalToObject(state);
                    // The first child's list is copied, so the source list itself is never
                    // changed; a non-list first child becomes the first element of a new list, or
                    // the list starts empty when it is null.
                    if (o instanceof List)
                        list = new ArrayList((List)o);
                    else {
                        list = new ArrayList();
                        if (o != null)
                            list.add(o);
                    }
                }
                // Example: append([1, 2], 3, [4, 5]) gives [1, 2, 3, [4, 5]], while appendAll on
                // the same children gives [1, 2, 3, 4, 5].
                for (int i=1; i<_children.length; i++) {
                    Object o = _children[i].evalToObject(state);
                    if (!isAppendAll()) {
                        list.add(o);
                    }
                    else {
                        if (o instanceof List)
                            list.addAll((List)o);
                        else {
                            if (o != null)
                                list.add(o);
                        }
                    }
                }
                if (list != null) {
                    value = state.newValue();
                    value.setObject(list);
                }
            }

            // Otherwise modify the list bound to the name
            else {
                List list = null;
                // The named path treats every child, the first included, as an item to add, since
                // the target list comes from the name.
                Object current = getValue(state);

                for (int i=0; i<_children.length; i++) {
                    Object element = _children[i].evalToObject(state);
                    if (element != null || !isAppendAll()) {

                        // The target is settled once, before the first addition: a missing value
                        // gets a new bound list, a List is changed in place, and any other value
                        // is wrapped as the first element of a new bound list.
                        if (list == null) {
                            if (current == null) {
                                list = new ArrayList();
                                setValue(state, list);
                            }
                            else
                            if (current instanceof List)
                                list = (List)current;
                            else {
                                // Since current value is not a list, wrap up the object.
                                list = new ArrayList();
                                list.add(current);
                                setValue(state, list);
                            }
                        }

                        // Because the bound list is modified directly, every other holder of the
                        // same list object sees the new elements.
                        if (!isAppendAll())
                            list.add(element);
                        else {
                            if (element instanceof List)
                                list.addAll((List)element);
                            else
                                list.add(element);
                        }
                    }
                }
            }

            return value;
        }
    }

    //
    // This is like append only ignoring nulls and treating
    // lists as lists to be merged.
    //
    public static class f_appendAll extends f_append {

        public String getFunctionName() {
            return "appendAll";
        }

        /**
         * Switches append into merge mode: null children are skipped and list children add their
         * elements rather than themselves.
         */
        public boolean isAppendAll() {
            return true;
        }
    }

    //
    // lconcat behaves exactly like appendAll.
    //
    public static class f_lconcat extends f_appendAll {
        /**
         * Only the name differs; every behaviour comes from appendAll.
         */
        public String getFunctionName() {
            return "lconcat";
        }
    }

    public static class f_retainAll extends ListMutator {

        public String getFunctionName() {
            return "retainAll";
        }

        /**
         * Keeps only the elements also found in a second list. Without a name, the first child is
         * copied and intersected with the second child, and the copy is returned. With a name, the
         * bound list is changed in place with the first child as the other list, and null is
         * returned. A non-list value stands for a one-element list.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            if (_name == null) {

                // If name was not supplied, copy the first child and keep
                // only the elements also found in the second child.
                List list = null;
                if (_children.length > 0) {
                    Object o = _children[0].evalToObject(state);
                    if (o instanceof List)
                        list = new ArrayList((List)o);
                    else
                    if (o != null) {
                        list = new ArrayList();
                        if (o != null)
                            list.add(o);
                    }
                }

                List others = null;
                if (list != null && _children.length > 1) {
                    Object o = _children[1].evalToObject(state);
                    if (o instanceof List)
                        others = (List)o;
                    else
                    if (o != null) {
                        others = new ArrayList();
                        if (o != null)
                            others.add(o);
                    }
                }

                // Example: [1, 2, 3] with [3, 1] gives [1, 3]; when the second child is missing or
                // null the result is an empty list, since nothing can be retained.
                if (others != null)
                    list.retainAll(others);
                else
                if (list != null)
                    list = new ArrayList();

                if (list != null) {
                    value = state.newValue();
                    value.setObject(list);
                }
            }
            else {
                // Otherwise modify the list bound to the name
                List curlist = getList(state);
                // Only an existing bound List is touched; when the name holds no list nothing
                // changes. A missing or null first child clears the bound list.
                if (curlist != null) {
                    List others = null;
                    if (_children.length > 0) {
                        Object o = _children[0].evalToObject(state);
                        if (o instanceof List)
                            others = (List)o;
                        else
                        if (o != null) {
                            others = new ArrayList();
                            if (o != null)
                                others.add(o);
                        }
                    }
                    if (others != null)
                        curlist.retainAll(others);
                    else
                        curlist.clear();
                }
            }

            return value;
        }
    }

    //
    // Checks to see if a value is contained in the given list,
    // or is a substring of the given string.
    //
    public static class f_contains extends ExNode {

        public String getFunctionName() {
            return "contains";
        }

        /**
         * Returns ONE when the first child is a List containing the second child by equals, or a
         * String containing the second child's toString() as a substring. Other first-child types
         * and null operands give ZERO.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            boolean contains = false;

            if (_children != null && _children.length > 1) {

                Object listobj = _children[0].evalToObject(state);
                Object matchobj = _children[1].evalToObject(state);

                if (matchobj != null && listobj != null) {

                    if (listobj instanceof List) {
                        List list = (List)listobj;
                        contains = list.contains(matchobj);
                    }
                    else if (listobj instanceof String && matchobj != null) {
                        String s = (String)listobj;
                        // Example: "abc123" with the Integer 12 gives ONE, because 12 is compared
                        // through its text form "12".
                        contains = s.indexOf(matchobj.toString()) >= 0;
                    }
                }
            }

            return (contains) ? ExValue.ONE : ExValue.ZERO;
        }
    }


    //
    // Check to see if a list contains all the elements of a
    // second list.
    //
    public static class f_containsAll extends ExNode {

        public String getFunctionName() {
            return "containsAll";
        }

        /**
         * Returns ONE only when both children are lists and the first contains every element of
         * the second; an empty second list gives ONE, and any non-list or null operand gives ZERO.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            boolean contains = false;

            if (_children != null && _children.length > 1) {

                Object listobj = _children[0].evalToObject(state);
                Object matchobj = _children[1].evalToObject(state);

                if (matchobj != null && listobj != null &&
                    listobj instanceof List && matchobj instanceof List) {

                    List list = (List)listobj;
                    contains = list.containsAll((List)matchobj);
                }
            }

            return (contains) ? ExValue.ONE : ExValue.ZERO;
        }
    }


    public static class f_containsAny extends ExNode {

        public String getFunctionName() {
            return "containsAny";
        }

        /**
         * Returns ONE when at least one element of the first list also appears in the second; both
         * must be lists, and an empty first list gives ZERO.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            boolean contains = false;

            if (_children != null && _children.length > 1) {

                Object listobj = _children[0].evalToObject(state);
                Object matchobj = _children[1].evalToObject(state);

                if (matchobj != null && listobj != null &&
                    listobj instanceof List && matchobj instanceof List) {

                    List list = (List)listobj;
                    List matches = (List)matchobj;

                    for (int i=0; i<list.size(); i++) {
                        if (matches.contains(list.get(i))) {
                            contains = true;
                            break;
                        }
                    }
                }
            }

            return (contains) ? ExValue.ONE : ExValue.ZERO;
        }
    }

    //
    // Inserts an element into a list.  A named list is modified in place,
    // otherwise a modified copy of the first child is returned.
    //
    public static class f_insert extends ListMutator {

        public String getFunctionName() {
            return "insert";
        }

        /**
         * Inserts one element at an index. Without a name, the first child must be a List; it is
         * copied, the following children are the index and the element, and the copy is returned.
         * With a name, the first child is the index and the bound list changes in place with null
         * returned. A missing element child inserts null.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            List retlist = null;

            if (_children != null && _children.length > 0) {

                List list = null;
                int childIndex = 0;

                if (_name == null) {
                    Object src = _children[0].evalToObject(state);
                    if (src instanceof List) {
                        list = new ArrayList((List)src);
                        retlist = list;
                        childIndex = 1;
                    }
                }
                else
                    list = getList(state);

                // An unnamed call whose first child is not a List leaves list null, so nothing is
                // inserted and the result is null.
                if (list != null && _children.length > childIndex) {

                    int index = _children[childIndex].evalToInt(state);
                    Object element = null;
                    childIndex++;

                    if (_children.length > childIndex)
                        element = _children[childIndex].evalToObject(state);

                    // List.add(int, Object) accepts indexes from 0 to the list size; an index
                    // outside that range makes it throw IndexOutOfBoundsException.
                    list.add(index, element);
                }
            }

            if (retlist != null) {
                value = state.newValue();
                value.setObject(retlist);
            }

            return value;
        }
    }

    //
    // These remove elements from a list.  A named list is modified in place,
    // otherwise a modified copy of the first child is returned.
    //
    public static class f_remove extends ListMutator {

        public String getFunctionName() {
            return "remove";
        }

        public boolean isRemoveAll() {
            return false;
        }

        /**
         * Removes values from a list. Without a name, the first child must be a List, which is
         * copied, stripped and returned; with a name, the bound list changes in place and null is
         * returned. Each remaining child is one value to remove.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            List retlist = null;

            if (_children != null && _children.length > 0) {

                List list = null;
                int startIndex = 0;

                if (_name == null) {
                    Object o = _children[0].evalToObject(state);
                    if (o instanceof List) {
                        list = new ArrayList((List)o);
                        retlist = list;
                        startIndex = 1;
                    }

                }
                else
                    list = getList(state);

                if (list != null) {
                    for (int i=startIndex; i<_children.length; i++) {
                        Object rem = _children[i].evalToObject(state);
                        // rem is declared as Object, so this calls List.remove(Object) and deletes
                        // the first element equal to rem, even when rem is an Integer; it never
                        // removes by position. In removeAll a list child removes every occurrence
                        // of each of its elements.
                        if (!isRemoveAll())
                            list.remove(rem);
                        else
                        if (rem instanceof List)
                            list.removeAll((List)rem);
                        else
                            list.remove(rem);
                    }
                }
            }

            if (retlist != null) {
                value = state.newValue();
                value.setObject(retlist);
            }

            return value;
        }
    }

    public static class f_removeAll extends f_remove {

        public String getFunctionName() {
            return "removeAll";
        }

        public boolean isRemoveAll() {
            return true;
        }
    }

    public static class f_filterdup extends ListMutator {

        public String getFunctionName() {
            return "filterdup";
        }

        boolean isFilterNull() {
            return false;
        }

        /**
         * Cleans a list: here duplicates are removed through Util.removeDuplicates; f_filternull
         * instead removes null elements. Without a name the first child must be a List and a
         * cleaned copy is returned; with a name the bound list changes in place and null is
         * returned.
         */
        protected ExValue evalInternal(ExState state)
            throws GarrefenException {

            ExValue value = null;
            List retlist = null;

            if (_children != null && _children.length > 0) {

                List list = null;
                int childIndex = 0;

                if (_name == null) {
                    Object o = _children[0].evalToObject(state);
                    if (o instanceof List) {
                        list = new ArrayList((List)o);
                        retlist = list;
                        childIndex = 1;
                    }
                }
                else
                    list = getList(state);

                if (list != null) {
                    // Null removal goes through the iterator's remove so the list can shrink while
                    // it is walked without a ConcurrentModificationException.
                    if (isFilterNull()) {
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            Object item = it.next();
                            if (item == null)
                                it.remove();
                        }
                    }
                    else
                        Util.removeDuplicates(list);
                }
            }

            if (retlist != null) {
                value = state.newValue();
                value.setObject(retlist);
            }

            return value;
        }
    }

    public static class f_filternull extends f_filterdup {

        public String getFunctionName() {
            return "filternull";
        }

        public boolean isFilterNull() {
            // Turning on null removal replaces the duplicate filter completely; duplicates are
            // kept in this mode.
            return true;
        }
    }

    //
    // Creates a map.
    //
    public static class f_map extends ExNode {

        public String getFunctionName() {
            return "map";
        }

        /**
         * Builds a HashMap from the children read as alternating keys and values: key1, value1,
         * key2, value2. Pairs with a null key are skipped, a later pair with an equal key replaces
         * the earlier value, and no pairs at all give a null result. A pending break stops after
         * the current pair.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            Map map = null;
            if (_children != null) {
                for (int i=0; i<_children.length; i+=2) {
                    Object key = _children[i].evalToObject(state);
                    if (key != null) {
                        // An odd trailing key without a value is evaluated but not stored:
                        // children k1, v1, k2 give {k1=v1}.
                        if ((i+1) < _children.length) {
                            Object value = _children[i+1].evalToObject(state);
                            if (map == null)
                                map = new HashMap();
                            map.put(key, value);
                        }
                    }
                    if (state.checkBreak(null))
                        break;
                }
            }

            ExValue ret = null;
            if (map != null) {
                ret = state.newValue();
                ret.setObject(map);
            }
            return ret;
        }
    }

    public static class f_index extends ExNode {

        /**
         * Zero-based element position from the "i" attribute; -1 means unset and is not written
         * back out.
         */
        int _index;

        public f_index() {
            _index = -1;
        }

        public String getFunctionName() {
            return "index";
        }

        public void parseXml(Element e) throws GarrefenException {

            String i = XmlUtil.getAttribute(e, "i");
            if (i != null)
                _index = Util.atoi(i);

            super.parseXml(e);
        }

        public void toXmlAttributes(StringBuffer b) {
            if (_index >= 0)
                XmlUtil.addAttribute(b, "i", _index);
        }

        /**
         * Returns the list element at an index as a new value, or null when the index is outside
         * the list or the object is not a List. The index comes from the "i" attribute when there
         * is one child, or from the first child when there are two.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;

            if (_children != null && _children.length > 0) {

                int index = _index;
                Object listobj = null;

                // With one child that child is the list; with two or more, the first is the index
                // and the second the list, and a null index value keeps the attribute's index.
                if (_children.length == 1)
                    listobj = _children[0].evalToObject(state);
                else {
                    ExValue indexValue = _children[0].eval(state);
                    if (indexValue != null) {
                        index = indexValue.getInt();
                        indexValue.free();
                    }
                    listobj = _children[1].evalToObject(state);
                }

                if (listobj instanceof List) {
                    List list = (List)listobj;
                    // Both negative and too-large indexes give null, so index 3 on a three-element
                    // list gives null.
                    if (index >= 0 && index < list.size()) {
                        Object listval = list.get(index);
                        value = state.newValue();
                        value.setObject(listval);
                    }
                }
            }

            return value;
        }
    }

    public static class f_member extends ExNode {

        public String getFunctionName() {
            return "member";
        }

        /**
         * Returns ONE when the first child is an element of the second child's List, or, when the
         * second child is not a List, equals it. A null on either side gives ZERO.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            boolean isMember = false;
            if (_children != null && _children.length > 1) {

                Object matchobj = _children[0].evalToObject(state);
                Object listobj = _children[1].evalToObject(state);

                if (matchobj != null && listobj != null) {

                    if (listobj instanceof List) {
                        // Pick list objects
                        List list = (List)listobj;
                        isMember = list.contains(matchobj);
                    }
                    else {
                        // Everything else is like an equality match
                        isMember = listobj.equals(matchobj);
                    }
                }
            }

            return (isMember) ? ExValue.ONE : ExValue.ZERO;
        }
    }

    public static class f_cond extends ExNode {

        public String getFunctionName() {
            return "cond";
        }

        /**
         * Evaluates the condition first, then exactly one branch: the second child when the
         * condition is true, otherwise the third child if present. A false condition with no third
         * child gives null, as do fewer than two children. Elements named "if" are built as this
         * function by parse.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {
            ExValue value = null;
            if (_children != null && _children.length > 1) {

                ExValue condval = _children[0].eval(state);
                if (condval != null && condval.isTrue())
                    value = _children[1].eval(state);
                else
                if (_children.length > 2)
                    value = _children[2].eval(state);

                if (condval != null)
                    condval.free();
            }
            return value;
        }
    }

    public static class f_switch extends ExNode {

        public String getFunctionName() {
            return "switch";
        }

        /**
         * Evaluates the first child once and compares it with each case's first child in order
         * until one matches, then returns that case's second child. When nothing matches, the
         * first child of the default case is evaluated instead. A matching case with only one
         * child returns null.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            if (_children != null && _children.length > 0) {

                ExValue srcval = _children[0].eval(state);
                ExNode defaultCase = null;

                boolean match = false;
                for (int i=1; i<_children.length && !match; i++) {

                    // Every child after the first must be an f_case; any other node type makes
                    // this cast throw ClassCastException at evaluation time.
                    f_case caseNode = (f_case)_children[i];
                    ExNode[] caseChildren = caseNode.getChildren();
                    if (caseChildren != null && caseChildren.length > 0) {

                        // Default cases are only remembered during the scan, so a default placed
                        // before a real match is never run; when several are marked default, the
                        // last one wins. A case with no children is skipped, even as a default.
                        if (caseNode.isDefault())
                            defaultCase = caseNode;
                        else {
                            try {
                                // Cases are not evaluated through their own eval, which returns
                                // null, so the switch opens each case's breakpoint and profile
                                // frame itself, and the finally block unwinds it even when a case
                                // throws.
                                state.markBreakpointAndProfileStack();
                                state.breakpointTraceAndProfileStart(caseNode);
                                ExValue cmpval = caseChildren[0].eval(state);
                                // compare treats a null subject as equal to a null or null-marked
                                // case value, so a null first child can match an explicit null
                                // case.
                                if (compare(srcval, cmpval)) {

                                    if (caseChildren.length > 1)
                                        value = caseChildren[1].eval(state);
                                    match = true;
                                }
                                if (cmpval != null)
                                    cmpval.free();
                                state.breakpointTraceAndProfileEnd(caseNode, value);
                            }
                            finally {
                                state.unwindBreakpointAndProfileStack();
                            }
                        }
                    }
                }

                // Eval default case if we did not match anything

                if (!match && defaultCase != null) {
                    // The default case's result is its first child, not its second, since a
                    // default has no value to compare against.
                    try {
                        state.markBreakpointAndProfileStack();
                        state.breakpointTraceAndProfileStart(defaultCase);
                        ExNode[] caseChildren = defaultCase.getChildren();
                        value = caseChildren[0].eval(state);
                        state.breakpointTraceAndProfileEnd(defaultCase, value);
                    }
                    finally {
                        state.unwindBreakpointAndProfileStack();
                    }
                }

                if (srcval != null)
                    srcval.free();
            }

            return value;
        }
    }

    public static class f_case extends ExNode {

        boolean _default;

        public String getFunctionName() {
            return "case";
        }

        public boolean isDefault() {
            return _default;
        }

        public void setDefault(boolean b) {
            _default = b;
        }

        /**
         * A missing "default" attribute is read through getBooleanAttribute, and toXmlAttributes
         * writes the flag back in every case.
         */
        public void parseXml(Element el) throws GarrefenException {
            _default = XmlUtil.getBooleanAttribute(el, "default");
            super.parseXml(el);
        }

        public void toXmlAttributes(StringBuffer b) {
            XmlUtil.addAttribute(b, "default", _default);
        }

        // THIS FUNCTION PURPOSELY DOES NOTHING
        public ExValue eval(ExState state) throws GarrefenException {
            // Returning null without evaluating children keeps a case from running if it is
            // evaluated directly; only f_switch reads a case's children and decides which to
            // evaluate.
            return null;
        }

        protected ExValue evalInternal(ExState state) throws GarrefenException {
            return null;
        }
    }


    public static class f_break extends ExNode {

        String _name;

        public String getFunctionName() {
            return "break";
        }

        public String getName() {
            return _name;
        }

        public void setName(String s) {
            _name = s;
        }

        public void parseXml(Element el) throws GarrefenException {
            _name = XmlUtil.getAttribute(el, "name");
            super.parseXml(el);
        }

        public void toXmlAttributes(StringBuffer b) {
            XmlUtil.addAttribute(b, "name", _name);
        }

        /**
         * Evaluates the first child as the result and then signals a break under this node's name,
         * which loops compare against their own names through checkBreak. With no children no
         * break is signalled and the result is null.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            if (_children != null && _children.length > 0) {
                value = _children[0].eval(state);
                state.signalBreak(_name);
            }
            return value;
        }
    }

    public static class f_while extends ExNode {

        String _name;

        public String getFunctionName() {
            return "while";
        }

        public String getName() {
            return _name;
        }

        public void setName(String s) {
            _name = s;
        }

        public void parseXml(Element el) throws GarrefenException {
            _name = XmlUtil.getAttribute(el, "name");
            super.parseXml(el);
        }

        public void toXmlAttributes(StringBuffer b) {
            XmlUtil.addAttribute(b, "name", _name);
        }

        /**
         * Repeats within its own scope: the first child is the condition, and the remaining
         * children form the body, run in order. The result is the value of the last body child
         * run, or null when the condition is false on the first test. A break from the body ends
         * the loop.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            state.enterScope(this, null);

            if (_children != null && _children.length > 0) {

                ExNode cond = _children[0];
                int max = _children.length;

                boolean keepGoing = true;
                while (keepGoing) {

                    // The condition is evaluated again before each pass; a null condition value
                    // stops the loop just as a false one does.
                    ExValue condval = cond.eval(state);
                    if (condval == null)
                        keepGoing = false;
                    else {
                        keepGoing = condval.isTrue();
                        condval.free();
                    }

                    for (int i=1; i<max && keepGoing; i++) {

                        // Only the most recent body value is kept, so each earlier one is released
                        // before the next body child runs.
                        if (value != null)
                            value.free();

                        value = _children[i].eval(state);
                        // A break stops the current pass at once, skipping the rest of the body
                        // and any further condition test.
                        if (state.checkBreak(_name))
                            keepGoing = false;
                    }
                }
            }
            state.leaveScope(this);
            return value;
        }
    }

    public static class f_dolist extends ExNode {

        String _name;
        /**
         * Hidden loop variable created by setName and bound to each list element in turn; it
         * exists only when a name was set.
         */
        ExDefvar _loopVariable;

        public String getFunctionName() {
            return "dolist";
        }

        public ExDefvar getHiddenVariable() {
            return _loopVariable;
        }

        public String getName() {
            return _name;
        }

        /**
         * Naming the node also creates or renames its loop variable, so the name set by parseXml
         * is what the body uses to read the current element.
         */
        public void setName(String s) {
            _name = s;
            if (_loopVariable == null)
                _loopVariable = new ExDefvar();
            _loopVariable.setName(_name);
        }

        public void parseXml(Element el) throws GarrefenException {
            setName(XmlUtil.getAttribute(el, "name"));
            super.parseXml(el);
        }

        public void toXmlAttributes(StringBuffer b) {
            XmlUtil.addAttribute(b, "name", _name);
        }

        /**
         * Runs the body children once for each element of the List from the first child, within
         * its own scope, with the element bound to the named loop variable. The last body value of
         * each pass is collected, so dolist over [1, 2] with a body that doubles the element gives
         * [2, 4]. A non-list source, a null source or fewer than two children give null.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ArrayList list = null;
            state.enterScope(this, null);

            if (_children != null && _children.length > 1) {

                ExValue srcval = _children[0].eval(state);
                if (srcval != null) {
                    Object o = srcval.getObject();
                    if (o instanceof List) {

                        List src = (List)o;
                        list = new ArrayList();

                        boolean keepGoing = true;
                        int max = src.size();

                        for (int i=0; i<max && keepGoing; i++) {

                            if (_loopVariable != null) {
                                // A fresh value wraps each element before binding, so the body
                                // sees the element itself rather than a copy of the list.
                                ExValue itvalue = state.newValue();
                                itvalue.setObject(src.get(i));
                                state.setBinding(_loopVariable, itvalue);
                            }

                            ExValue value = null;
                            for (int j=1; j<_children.length && keepGoing; j++) {
                                if (value != null)
                                    value.free();
                                value = _children[j].eval(state);
                                // A break stops the remaining body children, but the value
                                // gathered so far for the current element is still added before
                                // the loop ends.
                                if (state.checkBreak(_name))
                                    keepGoing = false;
                            }

                            // A pass whose last body value is null adds null, so the result always
                            // has one entry per element visited.
                            if (value == null)
                                list.add(null);
                            else {
                                list.add(value.getObject());
                                value.free();
                            }
                        }
                    }
                    srcval.free();
                }
            }

            ExValue value = null;
            if (list != null) {
                value = state.newValue();
                value.setObject(list);
            }

            state.leaveScope(this);
            return value;
        }
    }
    
    public static class f_getobj extends ExNode {

        public String getFunctionName() {
            return "getobj";
        }

        /**
         * Concatenates the string forms of the children into a path and returns the object the
         * state resolves for it, or null when no string was produced or nothing resolves.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            StringBuffer b = null;

            if (_children != null) {
                for (int i = 0; i < _children.length; i++) {
                    ExValue v = _children[i].eval(state);
                    if (v != null) {
                        String s = v.getString(state);
                        if (s != null) {
                            if (b == null)
                                b = new StringBuffer();
                            b.append(s);
                        }
                        v.free();
                    }
                }
            }

            if (b != null) {
                String path = b.toString();

                // A path beginning with "Administrator:" has that prefix replaced with "User:"
                // before resolution, so "Administrator:x" is looked up as "User:x"; the text after
                // the first colon is kept unchanged.
                if (path.startsWith("Administrator:")) {
                    path = "User:" + path.substring(path.indexOf(":") + 1, path.length());
                }
                
                Object obj = state.resolveObject(path);
                if (obj != null) {
                    value = state.newValue();
                    value.setObject(obj);
                }
            }

            return value;
        }

    }

    public static class f_trace extends ExNode {

        public String getFunctionName() {
            return "trace";
       }

        /**
         * Turns console tracing on when the first child is true and off in every other case,
         * including no children or a null value; the result is always null.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            boolean trace = false;

            if (_children != null && _children.length > 0) {
                ExValue value = _children[0].eval(state);
                if (value != null) {
                    if (value.isTrue())
                        trace = true;
                    value.free();
                }
            }
            state.setConsoleTraceEnable(trace);
            return null;
        }
    }

    public static class f_breakpoint extends ExNode {

        public String getFunctionName() {
            return "breakpoint";
       }

        protected ExValue evalInternal(ExState state) throws GarrefenException {
            // Hands control to the state's breakpoint handling; no children are evaluated and the
            // result is null.
            state.breakpoint();
            return null;
        }
    }

    public static class f_message extends ExNode {

        String _name;
        String _severity;
        /**
         * Read from the "skipEncode" attribute and copied onto every Message built here; it is
         * written back to XML only when set.
         */
        boolean _skipEncode = false;

        public String getName() {
            return _name;
        }

        public String getSeverity() {
            return _severity;
        }

        public void setName(String s) {
            _name = s;
        }

        public void setSeverity(String s) {
            _severity = s;
        }
        
        public boolean isSkipEncode() {
        	return _skipEncode;
        }
        
        public void setSkipEncode(boolean skipEncode) {
        	_skipEncode = skipEncode;
        }

        public String getFunctionName() {
            return "message";
        }

        public void parseXml(Element el) throws GarrefenException {
            _name = XmlUtil.getAttribute(el, "name");
            _severity = XmlUtil.getAttribute(el, "severity");
            _skipEncode = XmlUtil.getBooleanAttribute(el, "skipEncode");
            super.parseXml(el);
        }

        /**
         * A severity of "ok", or none, is left out of the XML, so both read back as a null
         * severity.
         */
        public void toXmlAttributes(StringBuffer b) {
            XmlUtil.addAttribute(b, "name", _name);
            if (_severity != null && !_severity.equals("ok")) {
                XmlUtil.addAttribute(b, "severity", _severity);
            }
            if (_skipEncode) {
            	XmlUtil.addAttribute(b, "skipEncode", _skipEncode);
            }
        }

        /**
         * Builds a Message named by the "name" attribute, with the object form of each child as
         * its arguments in order, and returns it wrapped in a new value. Without a name the
         * children are not evaluated and the result is null. A severity of "error" yields an
         * ErrorMessage; any other severity yields a plain Message.
         */
        protected ExValue evalInternal(ExState state) throws GarrefenException {

            ExValue value = null;
            state.enterScope(this, null);

            if (_name != null) {

                Object[] args = null;
                if (_children != null) {

                    // Arguments stay in child order, and null results keep their positions, so
                    // argument i always comes from child i.
                    args = new Object[_children.length];
                    for (int i=0; i<_children.length; i++)
                        args[i] = _children[i].evalToObject(state);
                }

                // The severity selects the message class; "error"
                // produces an ErrorMessage.
                Message msg;
                if ("error".equals(_severity))
                    msg = new ErrorMessage(_name, args);
                else
                    msg = new Message(_name, args);
                
                msg.setSkipEncode(_skipEncode);

                value = state.newValue(msg);
            }

            state.leaveScope(this);
            return value;
        }

    }

    public static class f_instanceof extends ExNode {

        String _name;

        public String getName() {
            return _name;
        }

        public void setName(String s) {
            _name = s;
        }

        public String getFunctionName() {
            return "instanceof";
        }

        public void parseXml(Element el) throws GarrefenException {
            _name = XmlUtil.getAttribute(el, "name");
            super.parseXml(el);
        }

        public void toXmlAttributes(StringBuffer b) {
            XmlUtil.addAttribute(b, "name", _name);
        }

        /**
         * Returns ONE when the first child's object has a class, superclass or interface whose
         * name ends with the "name" attribute; a missing name, a null child array or a null object
         * gives ZERO. The check runs inside the node's own scope.
         */
        protected ExValue evalInternal(ExState state)
            throws GarrefenException {

            boolean isInstance = false;

            state.enterScope(this, null);

            if (_name != null) {

                Object[] args = null;
                if (_children != null) {
                    Object o = _children[0].evalToObject(state);
                    if (o != null)
                        isInstance = isInstanceOf(o.getClass(), _name);
                }
            }

            ExValue ret = (isInstance) ? ExValue.ONE : ExValue.ZERO;
            state.leaveScope(this);
            return ret;
        }

        /**
         * Walks the class, then its superclass chain, then each interface and their
         * superinterfaces, stopping at the first name that matches.
         */
        private static boolean isInstanceOf(Class clazz, String name) {

            if (clazz == null)
                return false;

            // The match is a plain suffix test on the fully qualified name, so "List" matches
            // java.util.List and also java.util.ArrayList, and "Map" matches java.util.HashMap.
            if (clazz.getName().endsWith(name))
                return true;

            if (isInstanceOf(clazz.getSuperclass(), name))
                return true;

            Class[] interfaces = clazz.getInterfaces();
            for (Class interfaze : interfaces) {
                if (isInstanceOf(interfaze, name))
                    return true;
            }

            return false;
        }

    }
}
