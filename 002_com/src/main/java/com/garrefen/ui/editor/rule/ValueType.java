/*
 * Classifies rule-editor property values under named type labels and converts values from one
 * label to another. getType and getSimpleType decide the label from the value's runtime class.
 * They tell expression nodes (ExReference, ExRule, other ExNode) apart from plain values, and they
 * inspect list and map contents to choose between List or Map and XML Object. coerce converts a
 * value to a requested label and hands expression nodes to coerceExpression, which calls coerce
 * again on the object wrapped inside an ExValueNode. Where no conversion exists, a modal Swing
 * dialog asks whether to discard the value, so coercion can block on user input and must run where
 * a dialog can be shown.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExCall;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExReference;
import com.garrefen.expression.ExRule;
import com.garrefen.expression.ExValue;
import com.garrefen.expression.ExValueNode;
import com.garrefen.object.GenericObject;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ValueType {

    public static final String code_id = "$Id: ValueType.java,v 1.5 2009/03/06 20:16:50 devuser Exp $";

    /**
     * Labels are matched with equals throughout this class, and the label text also appears in the
     * reset dialog message, so changing one changes both the matching and what the user reads.
     */
    public static final String STRING     = "String";
    public static final String INTEGER    = "Integer";
    public static final String BOOLEAN    = "Boolean";
    public static final String LIST       = "List";
    public static final String MAP        = "Map";
    public static final String TABLE      = "Table";
    public static final String VIEW       = "View";
    public static final String XML        = "XML Object";
    public static final String EXPRESSION = "Expression";
    public static final String RULE       = "Rule";
    public static final String REFERENCE  = "Reference";

    /**
     * Selector codes for getTypes; any other code makes getTypes return null.
     */
    public static final int    ANY_STRING     = 1;
    public static final int    ANY_EXPRESSION = 2;

    public static final boolean SHOW_TABLE = false;

    /**
     * Builds a new list on each call, so callers may change it freely. When getType receives this
     * list, its first entry is the fallback for a null plain value. For example, getType(null,
     * getTypes(ANY_EXPRESSION)) gives REFERENCE, while ANY_STRING gives STRING.
     */
    public static List getTypes( int typecode ) {
        List types = null;
        if ( typecode == ANY_STRING ) {
            types = new ArrayList();
            // Order affects what type is assigned if type is unknown and not supplied
            types.add( STRING );
            types.add( REFERENCE );
            types.add( RULE );
            types.add( EXPRESSION );
        } else if ( typecode == ANY_EXPRESSION ) {
            types = new ArrayList();
            types.add( REFERENCE );
            types.add( RULE );
            types.add( EXPRESSION );
        }

        return types;
    }

    /**
     * TABLE and VIEW are left out of this list, even though getSimpleType and coerce both handle
     * them.
     */
    public static List getAllTypes() {

        List types = new ArrayList();

        types.add( STRING );
        types.add( REFERENCE );
        types.add( RULE );
        types.add( LIST );
        types.add( EXPRESSION );
        types.add( MAP );
        types.add( INTEGER );
        types.add( BOOLEAN );
        types.add( XML );

        return types;
    }

    /**
     * Holds the same labels as getAllTypes minus REFERENCE, RULE and EXPRESSION, in a different
     * order.
     */
    public static List getValueTypes() {

        List types = new ArrayList();

        // without Expression types
        types.add( STRING );
        types.add( INTEGER );
        types.add( BOOLEAN );
        types.add( LIST );
        types.add( MAP );
        types.add( XML );

        return types;
    }

    /**
     * Turns a bare call, meaning an ExCall with neither children nor a defun, into an ExRule of
     * the same name, so getType reports it as RULE and getString returns that name. Every other
     * value, null included, is returned unchanged.
     */
    public static Object fixValue( Object value ) {

        if ( value instanceof ExCall ) {
            ExCall call = (ExCall) value;
            if ( call.getChildren() == null && call.getDefun() == null ) {
                ExRule rule = new ExRule();
                rule.setName( call.getName() );
                value = rule;
            }
        }

        return value;
    }

    /**
     * Unwraps an ExValueNode to its actual value, which may itself be null; other values pass
     * through as they are.
     */
    public static Object simplifyValue( Object value ) {

        if ( value instanceof ExValueNode ) {
            value = ( (ExValueNode) value ).getActualValue();
        }

        return value;
    }

    /**
     * Keeps an ExValueNode only when it has an actual value and returns null for an empty one.
     * Other ExNodes pass through, a non-null plain value is wrapped in a new ExValueNode, and null
     * yields null.
     */
    public static ExNode getExpression( Object value ) {

        ExNode node = null;

        if ( value instanceof ExValueNode ) {
            ExValueNode evn = (ExValueNode) value;
            if ( evn.getActualValue() != null ) {
                node = evn;
            }
        } else if ( value instanceof ExNode ) {
            node = (ExNode) value;
        } else if ( value != null ) {
            node = new ExValueNode( value );
        }

        return node;
    }

    public static String getType( Object value ) {
        return getType( value, null );
    }

    /**
     * Expression nodes default to EXPRESSION and become REFERENCE or RULE only when types is null
     * or contains that label. For example, an ExRule checked against getTypes(ANY_STRING) gives
     * RULE, but checked against getValueTypes it gives EXPRESSION. Plain values go to
     * getSimpleType, and only null reaches the fallback: the first entry of types, or STRING when
     * types is null. A non-null types list must therefore be non-empty whenever the value can be
     * null.
     */
    public static String getType( Object value, List types ) {
        String type = null;

        if ( value instanceof ExNode ) {
            type = EXPRESSION; // default
            if ( value instanceof ExReference ) {
                if ( types == null || types.contains( REFERENCE ) ) {
                    type = REFERENCE;
                }
            } else if ( value instanceof ExRule ) {
                if ( types == null || types.contains( RULE ) ) {
                    type = RULE;
                }
            }
        } else {
            type = getSimpleType( value );
            if ( type == null ) {
                if ( types != null )
                    type = (String) types.get( 0 );
                else
                    type = STRING;
            }
        }

        return type;
    }

    /**
     * Returns null only for a null value; any non-null object it does not recognise is labelled
     * XML.
     */
    public static String getSimpleType( Object value ) {
        String type = null;

        if ( value instanceof String ) {
            type = STRING;
        } else if ( value instanceof Integer ) {
            type = INTEGER;
        } else if ( value instanceof Boolean ) {
            type = BOOLEAN;
        } else if ( value instanceof List ) {
            // A list counts as LIST only if every non-null element is a String. Nulls are skipped
            // and an empty list is LIST, so ["a", null] is LIST while ["a", 1] is XML.
            List list = (List)value;
            boolean allStrings = true;
            for ( int i=0; i<list.size(); i++ ) {
                Object o = list.get( i );
                if ( o != null && !( o instanceof String ) ) {
                    allStrings = false;
                    break;
                }
            }

            if ( allStrings ) {
                type = LIST;
            } else {
                type = XML;
            }
        } else if ( value instanceof Map ) {
            // Maps follow the same rule, applied to both keys and values: {"k"=null} is MAP,
            // {"k"=2} is XML.
            Map map = (Map)value;
            boolean allStrings = true;
            for ( Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry me = (Map.Entry)it.next();
                Object key = me.getKey();
                Object mapval = me.getValue();
                if ( ( key != null && !( key instanceof String ) )
                     || ( mapval != null && !( mapval instanceof String ) ) ) {
                    allStrings = false;
                    break;
                }
            }

            if ( allStrings ) {
                type = MAP;
            } else {
                type = XML;
            }
        } else if ( value instanceof Table ) {
            type = TABLE;
        } else if ( value instanceof GenericObject ) {
            type = VIEW;
        } else if ( value != null ) {
            type = XML;
        }

        return type;
    }

    /**
     * Gives display text for strings, integers and booleans, and the name of a rule or reference.
     * Lists, maps, other nodes and null all yield null.
     */
    public static String getString( Object value ) {
        String str = null;

        if ( value instanceof String ) {
            str = (String) value;

        } else if ( value instanceof Integer || value instanceof Boolean ) {
            str = value.toString();

        } else if ( value instanceof ExRule ) {
            ExRule rule = (ExRule) value;
            str = rule.getName();

        } else if ( value instanceof ExReference ) {
            str = ( (ExReference) value ).getName();

        } else if ( value instanceof ExValueNode ) {
            ExValueNode evn = (ExValueNode) value;
            ExValue v = evn.getValue();
            // Unwraps the node and converts its inner object recursively; an empty node yields
            // null.
            if ( v != null && v.getObject() != null ) {
                str = getString( v.getObject() );
            }
        }

        return str;
    }

    /**
     * True when a value of this type can be edited as plain text. That holds for the scalar types
     * and RULE every time, and for REFERENCE only when no reference exists yet or it has no
     * children. A REFERENCE value is cast without a check, so it must be an ExReference or null.
     */
    public static boolean hasEditableText( String type, Object value ) {
        if ( type != null ) {
            if ( type.equals( STRING ) ||
                 type.equals( INTEGER ) ||
                 type.equals( BOOLEAN ) ||
                 type.equals( RULE ) ) {

                return true;
            } else if ( type.equals( REFERENCE ) ) {
                ExReference ref = (ExReference) value ;
                if ( ref == null ) {
                    // Reference is new
                    return true;
                } else {
                    ExNode[] children = ref.getChildren();
                    if ( children == null || children.length == 0 ) {
                        // Reference has no children
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Dispatches first on the value's runtime class and then on the target label. A matching
     * target keeps the object unchanged, and XML keeps every non-expression source unchanged too.
     * The fallback branch shows askAboutReset and returns null only if the user picks Replace;
     * otherwise the original value comes back unconverted. Null input returns null without
     * prompting. type must be non-null, since equals is called on it.
     */
    public static Object coerce( Object value, String type ) {

        if ( value != null ) {
            if ( value instanceof String ) {
                String sval = (String) value;
                if ( type.equals( STRING ) || type.equals( XML ) ) {
                    // Good!

                } else if ( type.equals( INTEGER ) ) {
                    if ( value != null ) {
                        int ival = Util.atoi( sval );
                        value = new Integer( ival );
                    }

                } else if ( type.equals( BOOLEAN ) ) {
                    // Only the exact lowercase text "true" becomes TRUE; "True", "yes" and "1" all
                    // become FALSE.
                    if ( value != null && sval.equals( "true" ) ) {
                        value = Boolean.TRUE;
                    } else {
                        value = Boolean.FALSE;
                    }

                } else if ( type.equals( LIST ) ) {
                    // Wraps the scalar as a one-element list, so "a" becomes ["a"].
                    value = promoteToList( value );

                } else if ( type.equals( EXPRESSION ) ) {
                    value = promoteToExpression( value );

                } else if ( type.equals( REFERENCE ) ) {
                    // The string becomes the name of a new reference node or rule node; a String
                    // aimed at MAP, TABLE or VIEW falls through to the reset prompt.
                    ExReference ref = new ExReference();
                    ref.setName( (String) value );
                    value = ref;

                } else if ( type.equals( RULE ) ) {
                    ExRule rule = new ExRule();
                    rule.setName( (String) value );
                    value = rule;

                } else if ( askAboutReset( type ) ) {
                    value = null;
                }
            } else if ( value instanceof Integer ) {
                if ( type.equals( INTEGER ) || type.equals( XML ) ) {
                    // Good!

                } else if ( type.equals( STRING ) ) {
                    value = ( (Integer) value ).toString();

                } else if ( type.equals( BOOLEAN ) ) {
                    // Zero maps to FALSE, and any other integer, negatives included, maps to TRUE.
                    int ival = ( (Integer) value ).intValue();
                    value = ( ival == 0 ) ? Boolean.FALSE : Boolean.TRUE;

                } else if ( type.equals( LIST ) ) {
                    value = promoteToList( value );

                } else if ( type.equals( EXPRESSION ) ) {
                    value = promoteToExpression( value );

                } else if ( askAboutReset( type ) ) {
                    value = null;
                }
            } else if ( value instanceof Boolean ) {
                if ( type.equals( BOOLEAN ) || type.equals( XML ) ) {
                    // Good!

                } else if ( type.equals( STRING ) ) {
                    value = ( (Boolean) value ).toString();

                } else if ( type.equals( INTEGER ) ) {
                    int ival = 0;
                    // TRUE becomes 1 and FALSE becomes 0, so an Integer to Boolean to Integer
                    // round trip turns 5 into TRUE and then into 1.
                    if ( ( (Boolean) value ).booleanValue() ) ival = 1;
                    value = new Integer( ival );

                } else if ( type.equals( LIST ) ) {
                    value = promoteToList( value );

                } else if ( type.equals( EXPRESSION ) ) {
                    value = promoteToExpression( value );

                } else if ( askAboutReset( type ) ) {
                    value = null;
                }
            } else if ( value instanceof List ) {
                List list = (List) value;
                if ( type.equals( LIST ) || type.equals( XML ) ) {
                    // Good!

                } else if ( type.equals( STRING ) ) {
                    // Convert returns Util.encodeCommaString of the list, while New String leaves
                    // the value as the original list rather than a string.
                    if ( askAboutListConversion() ) {
                        value = Util.encodeCommaString( list );
                    }

                } else if ( type.equals( EXPRESSION ) ) {
                    value = promoteToExpression( value );

                } else if ( type.equals( MAP ) ) {
                    // Each element becomes a key with a null value, and HashMap drops duplicates
                    // and ordering, so ["a", "b", "a"] gives {a=null, b=null}.
                    Map map = new HashMap();
                    for ( int i = 0; i < list.size(); i++ ) {
                        map.put( list.get( i ), null );
                    }
                    value = map;

                } else if ( type.equals( TABLE ) ) {
                    // Each element becomes a one-column row, so n elements give n rows in list
                    // order.
                    Table table = new Table();
                    for ( int i = 0; i < list.size(); i++ ) {
                        List row = new ArrayList();
                        row.add( list.get( i ) );
                        table.add( row );
                    }
                    value = table;

                } else if ( askAboutReset( type ) ) {
                    value = null;
                }
            } else if ( value instanceof Map ) {
                if ( type.equals( MAP ) || type.equals( XML ) ) {
                    // Good!

                } else if ( type.equals( LIST ) ) {
                    // There is no map-to-list conversion; the user is only offered the chance to
                    // discard the map.
                    if ( askAboutReset( type ) ) value = null;

                } else if ( type.equals( TABLE ) ) {
                    Map map = (Map) value;
                    Table table = new Table();
                    // Each entry becomes a two-column row holding the toString of the key and of
                    // the value, with null kept as null; rows follow the map's iteration order.
                    for ( Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) i.next();
                        Object key = entry.getKey();
                        Object mapval = entry.getValue();
                        List row = new ArrayList();
                        row.add( key != null ? key.toString() : null );
                        row.add( mapval != null ? mapval.toString() : null );
                        table.add( row );
                    }
                    value = table;

                } else if ( type.equals( VIEW ) ) {
                    // If GenericObject rejects the map, the error is displayed and the original
                    // map is returned unchanged.
                    try {
                        value = new GenericObject( (Map) value );
                    } catch ( GarrefenException e ) {
                        SwingUtil.displayError( e );
                    }

                } else if ( type.equals( EXPRESSION ) ) {
                    value = promoteToExpression( value );

                } else if ( askAboutReset( type ) ) {
                    value = null;
                }
            } else if ( value instanceof Table ) {
                if ( type.equals( TABLE ) || type.equals( XML ) ) {
                    // Good!

                } else if ( type.equals( EXPRESSION ) ) {
                    value = promoteToExpression( value );

                } else if ( askAboutReset( type ) ) {
                    value = null;
                }
            } else if ( value instanceof GenericObject ) {
                if ( type.equals( VIEW ) || type.equals( XML ) ) {
                    // Good!

                } else if ( type.equals( MAP ) ) {
                    value = ( (GenericObject) value ).toMap();

                } else if ( type.equals( EXPRESSION ) ) {
                    value = promoteToExpression( value );

                } else if ( askAboutReset( type ) ) {
                    value = null;
                }
            } else if ( value instanceof ExNode ) {
                // Nodes are converted according to their node kind rather than through the
                // plain-value branches above.
                value = coerceExpression( (ExNode) value, type );

            } else {
                // Objects of any other class stay as they are for XML, are wrapped for EXPRESSION,
                // and otherwise trigger the reset prompt.
                if ( type.equals( XML ) ) {
                    // Good!

                } else if ( type.equals( EXPRESSION ) ) {
                    value = promoteToExpression( value );

                } else if ( askAboutReset( type ) ) {
                    value = null;
                }
            }
        }

        return value;
    }

    /**
     * Converts an expression node. References and rules convert into each other by name, or into
     * their name as a string for STRING. Any other ExNode accepts only EXPRESSION and prompts for
     * every other target.
     */
    public static Object coerceExpression( Object value, String type ) {

        if ( value instanceof ExValueNode ) {
            ExValueNode evn = (ExValueNode) value;
            ExValue v = evn.getValue();
            if ( v != null && v.getObject() != null ) {
                Object o = v.getObject();
                Object neu = coerce( o, type );
                // Comparison is by identity. When coerce hands back the same object, because the
                // target already matched or the user cancelled, the wrapping node is kept;
                // otherwise the bare result is returned. For example, a node wrapping "5" coerced
                // to INTEGER returns Integer 5.
                if ( o != neu ) {
                    value = neu;
                }
            } else {
                value = null;
            }
        } else if ( value instanceof ExReference ) {
            ExReference ref = (ExReference) value;
            if ( type.equals( EXPRESSION ) ) {
                // A reference is already an expression node, so EXPRESSION is met by passing it
                // through RuleUtil.cloneObject instead of wrapping it.
                value = RuleUtil.cloneObject( value );
            } else if ( type.equals( RULE ) ) {
                ExRule rule = new ExRule();
                rule.setName( ref.getName() );
                value = rule;
            } else if ( type.equals( STRING ) ) {
                value = ref.getName();    
            } else if ( type.equals( REFERENCE ) ) {
                // Good!

            } else if( askAboutReset( type ) ) {
                value = null;
            }
        } else if ( value instanceof ExRule ) {
            ExRule rule = (ExRule) value;
            if ( type.equals( EXPRESSION ) ) {
                value = RuleUtil.cloneObject( value );
            } else if ( type.equals( REFERENCE ) ) {
                ExReference ref = new ExReference();
                ref.setName( rule.getName() );
                value = ref;
            } else if ( type.equals( STRING ) ) {
                value = rule.getName();
            } else if ( type.equals( RULE ) ) {
                // Good!

            } else if ( askAboutReset( type ) ) {
                value = null;
            }
        } else if ( value instanceof ExNode ) {
            if ( type.equals( EXPRESSION ) ) {
                // Good!

            } else if ( askAboutReset( type ) ) {
                value = null;
            }
        }

        return value;
    }

    /**
     * Null would give an empty list, but coerce only calls this with a non-null value.
     */
    private static List promoteToList( Object value ) {
        List list = new ArrayList();
        if ( value != null ) list.add( value );
        return list;
    }

    /**
     * Wraps any object, lists and maps included, as the value of a new ExValueNode.
     */
    private static ExNode promoteToExpression( Object value ) {
        ExValueNode node = new ExValueNode();
        node.setValue( new ExValue( value ) );
        return node;
    }

    private static boolean askAboutReset( String type ) {
        String[] values = new String[] { "Replace", "Cancel" };
        String[] msg = new String[] {
            "The current property value cannot be coerced to the type '" + type + "'.",
            "Would you like to replace the current value?"
        };
        // With no parent window this is modal over the whole application. Closing the dialog
        // returns CLOSED_OPTION (-1), which counts like Cancel and keeps the value.
        int value = JOptionPane.showOptionDialog( null,
                                                  msg,
                                                  "Reset or New",
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null, values, values[0] );
        // True only for the first option, Replace.
        return ( value == 0 );
    }

    private static boolean askAboutListConversion() {
        String[] values = new String[] { "Convert", "New String" };
        String[] msg = new String[] {
            "You have asked to change a List value to a String.",
            "Would you like to convert the list to a string of comma separated values,",
            "or create a new string?"
        };
        JFrame frame = null;
        int value = JOptionPane.showOptionDialog( frame,
                                                  msg,
                                                  "Convert or New",
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null, values, values[0] );
        // True only for Convert; choosing New String or closing the dialog gives false.
        return ( value == 0 );
    }

}
