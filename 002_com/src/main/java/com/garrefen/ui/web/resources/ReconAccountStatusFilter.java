/*
 * Builds a search filter form whose rows set conditions on resource type, resource name, account
 * ID, situation and user ID, followed by a sort-order picker. It also converts a posted request
 * back into AttributeCondition and Attribute arrays. The instance method generate renders the form
 * and fills every input from the current request. The static getAttrConds and getOrderBy read the
 * same field names back. hideAttrConds and hideOrderBy write chosen conditions and sort order into
 * hidden fields under those same names, so a later request can rebuild them. Everything is tied
 * together by the shared field-name constants, the static choice maps and the quote-escaping pair
 * of constants.
 */
package com.garrefen.ui.web.resources;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.adapter.ResourceManager;
import com.garrefen.object.Account;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.Checkbox;
import com.garrefen.ui.util.html.Hidden;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.MultiSelect;
import com.garrefen.ui.util.html.SectionHead;
import com.garrefen.ui.util.html.Select;
import com.garrefen.ui.util.html.SimpleTable;
import com.garrefen.ui.util.html.SubTitle;
import com.garrefen.ui.util.html.Text;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * generate gets its request through getRequestState, so it needs an instance that has request
 * state. The static helpers instead take the RequestState or HtmlPage as a parameter and can be
 * used by other processors in this package.
 */
public class ReconAccountStatusFilter extends PageProcessor {
    
    // --------------------------------------------------------------
    //
    // Data
    //
    // --------------------------------------------------------------
    
    public static final String code_id = "$Id: ReconAccountStatusFilter.java,v 1.7 2008/11/05 21:57:43 jdoe Exp $";
    
    private static final String CLASS = "com.garrefen.ui.web.resources.ReconAccountStatusFilter";

    /**
     * One trace per class, shared by the instance method and the static helpers; every method
     * brackets its work with entry and exit trace calls.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Maps each text operator's display name to its display-name key and is used as the value map
     * of the operator selects. getAttrConds passes the posted operator to
     * findOperatorByDisplayName, so the keys here must stay display names.
     */
    public static final Map CHOICES_OPERATOR = new HashMap();

    /**
     * A HashMap gives its keys no fixed order, so this list holds the display order and is passed
     * to makeSelect as the allowed values of each operator select.
     */
    public static final List CHOICES_OPERATOR_ORDER = new ArrayList();

    static {
        // Only four operators are offered here; IS_ONE_OF is left out because its rows show a
        // fixed label instead of an operator select.
        CHOICES_OPERATOR_ORDER.add(AttributeCondition.Operator.EQUALS.getDisplayName());
        CHOICES_OPERATOR.put(AttributeCondition.Operator.EQUALS.getDisplayName(), AttributeCondition.Operator.EQUALS.getDisplayNameKey());

        CHOICES_OPERATOR_ORDER.add(AttributeCondition.Operator.STARTS_WITH.getDisplayName());
        CHOICES_OPERATOR.put(AttributeCondition.Operator.STARTS_WITH.getDisplayName(), AttributeCondition.Operator.STARTS_WITH.getDisplayNameKey());

        CHOICES_OPERATOR_ORDER.add(AttributeCondition.Operator.ENDS_WITH.getDisplayName());
        CHOICES_OPERATOR.put(AttributeCondition.Operator.ENDS_WITH.getDisplayName(), AttributeCondition.Operator.ENDS_WITH.getDisplayNameKey());

        CHOICES_OPERATOR_ORDER.add(AttributeCondition.Operator.CONTAINS.getDisplayName());
        CHOICES_OPERATOR.put(AttributeCondition.Operator.CONTAINS.getDisplayName(), AttributeCondition.Operator.CONTAINS.getDisplayNameKey());
    }

    /**
     * Option map for the multi-select value of the situation row.
     */
    public static final Map CHOICES_SITUATION = Account.Situation.getNameMap();
    
    /**
     * The five filterable attributes in the same order as the form rows. They serve both as the
     * sort choices and as the order getOrderBy returns when nothing usable was posted.
     */
    public static final Attribute[] DEFAULT_ORDERBY = {
        Attribute.TYPE_STRING, Attribute.RESOURCE, Attribute.ACCOUNT_ID, 
        Attribute.SITUATION, Attribute.USERID
    };
    
    /**
     * Capacity is sized to the five default attributes.
     */
    public static final Map CHOICES_ORDERBY = new HashMap(DEFAULT_ORDERBY.length);

    static {
        // Each display name maps to itself, so the sort picker's values are display names, which
        // is what getOrderBy resolves with findAttributeByDisplayName.
        for (int i = 0; DEFAULT_ORDERBY != null && i < DEFAULT_ORDERBY.length; i++) {
            String msgKey = DEFAULT_ORDERBY[i].getDisplayName();
            CHOICES_ORDERBY.put(msgKey, msgKey);
        }
    }

    /**
     * Each filter row uses a checkbox, operator and value triple of field names; generate,
     * getAttrConds and hideAttrConds must all use the same names for a round trip to work. The
     * resource type and situation rows get no operator input in generate, so their operator names
     * appear only in hideAttrConds.
     */
    public static final String FIELD_RESOTYPE_CHECKBOX = "resotypeCheckbox";

    public static final String FIELD_RESOTYPE_OPERATOR = "resotypeOperator";

    public static final String FIELD_RESOTYPE_VALUE = "resotypeValue";

    public static final String FIELD_RESONAME_CHECKBOX = "resonameCheckbox";

    public static final String FIELD_RESONAME_OPERATOR = "resonameOperator";

    public static final String FIELD_RESONAME_VALUE = "resonameValue";

    public static final String FIELD_ACCOUNTID_CHECKBOX = "accountidCheckbox";

    public static final String FIELD_ACCOUNTID_OPERATOR = "accountidOperator";

    public static final String FIELD_ACCOUNTID_VALUE = "accountidValue";

    public static final String FIELD_SITUATION_CHECKBOX = "situationCheckbox";

    public static final String FIELD_SITUATION_OPERATOR = "situationOperator";

    public static final String FIELD_SITUATION_VALUE = "situationValue";

    public static final String FIELD_USERNAME_CHECKBOX = "usernameCheckbox";

    public static final String FIELD_USERNAME_OPERATOR = "usernameOperator";

    public static final String FIELD_USERNAME_VALUE = "usernameValue";
    
    public static final String FIELD_ORDERBY_CHECKBOX = "orderbyCheckbox";
    
    /**
     * Name of the sort multi-select; getOrderBy reads it with MultiSelect.getPostValue and
     * hideOrderBy writes it with MultiSelect.hidePostValue.
     */
    public static final String FIELD_ORDERBY_VALUE = "orderbyValue";

    private static final String SINGLE_QUOTE = "'";
    
    /**
     * The HTML character entity for an apostrophe.
     */
    private static final String SINGLE_QUOTE_SYMBOL = "&apos;";
    
    // --------------------------------------------------------------
    //
    // Methods
    //
    // --------------------------------------------------------------

    public ReconAccountStatusFilter() {
        super();
    }

    /**
     * Produces the full filter page for one request. Checkboxes, selects and text fields take
     * their values from parameters of the same name, so a re-rendered form shows the user's
     * previous choices.
     */
    public HtmlPage generate() throws GarrefenException {
        final String METHOD = "generate()";
        TRACE.entry1(METHOD);
        
        HtmlPage page = new HtmlPage();
        page.setVerticalPad(0);
        transferPageState(page);
        
        RequestState req = getRequestState();
        TRACE.info3(METHOD, "req=" + req);
        
        // The filter page is basically a table with four
        // columns: Include, Attribute, Operator, and Value.
        // Each row in the table describes a possible
        // AttributeCondition.
        
        SimpleTable table = new SimpleTable();
        // The first header is a blank cell above the checkbox column. Each block below adds
        // exactly four cells, one per column declared here, in column order.
        table.addColumn("&nbsp");
        table.addColumn("UI_RECONACCOUNTSTATUSFILTER_JAVA_ATTRIBUTE");
        table.addColumn("UI_RECONACCOUNTSTATUSFILTER_JAVA_OPERATOR");
        table.addColumn("UI_RECONACCOUNTSTATUSFILTER_JAVA_VALUE");
        
        page.add(table);
        TRACE.info3(METHOD, "table=" + table);

        // Resource Type
        
        table.add(makeCheckbox(" ", FIELD_RESOTYPE_CHECKBOX, req));
        // The resource type row has no operator choice: its operator cell is a fixed IS_ONE_OF
        // label, and getAttrConds always builds this row's condition with IS_ONE_OF.
        table.add(makeLabel(null, Attribute.TYPE_STRING.getDisplayName()));
        table.add(makeLabel(null, AttributeCondition.Operator.IS_ONE_OF.getDisplayNameKey()));
        // Resource type names come from the session's cache on each call to generate, so the
        // choices follow whatever that cache holds at render time.
        Map resourceTypes = ResourceManager.getTypeNameMap(getRequestState().getGarrefenSession().getCache());
        table.add(makeSelect(null, FIELD_RESOTYPE_VALUE, req, resourceTypes, true));
        
        // Resource Name
        
        table.add(makeCheckbox(" ", FIELD_RESONAME_CHECKBOX, req));
        table.add(makeLabel(null, Attribute.RESOURCE.getDisplayName()));
        // A single select limited to the four operators in CHOICES_OPERATOR_ORDER, in that order.
        table.add(makeSelect(null, FIELD_RESONAME_OPERATOR, req, CHOICES_OPERATOR, CHOICES_OPERATOR_ORDER));
        table.add(makeText(null, FIELD_RESONAME_VALUE, req));
        
        // Account ID

        table.add(makeCheckbox(" ", FIELD_ACCOUNTID_CHECKBOX, req));
        table.add(makeLabel(null, Attribute.ACCOUNT_ID.getDisplayName()));
        table.add(makeSelect(null, FIELD_ACCOUNTID_OPERATOR, req, CHOICES_OPERATOR, CHOICES_OPERATOR_ORDER));
        table.add(makeText(null, FIELD_ACCOUNTID_VALUE, req));

        // Situation

        table.add(makeCheckbox(" ", FIELD_SITUATION_CHECKBOX, req));
        // Mirrors the resource type row: a fixed IS_ONE_OF label and a multi-select of the
        // situation names.
        table.add(makeLabel(null, Attribute.SITUATION.getDisplayName()));
        table.add(makeLabel(null, AttributeCondition.Operator.IS_ONE_OF.getDisplayNameKey()));
        table.add(makeSelect(null, FIELD_SITUATION_VALUE, req, CHOICES_SITUATION, true));
        
        // Username
        
        table.add(makeCheckbox(" ", FIELD_USERNAME_CHECKBOX, req));
        table.add(makeLabel(null, Attribute.USERID.getDisplayName()));
        table.add(makeSelect(null, FIELD_USERNAME_OPERATOR, req, CHOICES_OPERATOR, CHOICES_OPERATOR_ORDER));
        table.add(makeText(null, FIELD_USERNAME_VALUE, req));
        
        // Section Head/Order By Attributes
        
        page.add(new SectionHead("UI_RECONACCOUNTSTATUSFILTER_JAVA_SECTION_HEAD_SORT"));
        
        SubTitle subtitle = new SubTitle("UI_RECONACCOUNTSTATUSFILTER_JAVA_SUBTITLE");
        subtitle.setColor("#ffffff");
        page.add(subtitle);
        
        // With no posted sort value, makeMultiSelect preselects every attribute in
        // CHOICES_ORDERBY.
        page.add(makeMultiSelect(null, FIELD_ORDERBY_VALUE, req, CHOICES_ORDERBY));
        
        // Buttons
        
        ButtonRow buttons = new ButtonRow();
        page.add(buttons);
        
        buttons.add(new Button("Search", "UI_SEARCH_LABEL"));
        buttons.add(new Button("Cancel", "UI_CANCEL_LABEL"));

        TRACE.exit1(METHOD, page);
        return page;
    }
    
    // --------------------------------------------------------------
    //
    // helper methods
    //
    // --------------------------------------------------------------

    /**
     * Create a checkbox html element with the given title and name. 
     * Set the value from the state of the post.
     */
    private Checkbox makeCheckbox(String title, String name, RequestState req) {
        final String METHOD = "makeCheckbox()";
        
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, new Object[] { title, name, req });
        }
        
        // The checkbox value is the posted parameter of the same name, or null when it was not
        // posted, so a row checked before a post stays checked.
        Checkbox cb = new Checkbox();
        cb.setTitle(title);
        cb.setName(name);
        cb.setValue(req.getParameter(name));
        
        TRACE.exit2(METHOD, cb);
        return cb;
    }

    private Label makeLabel(String title, String name) {
        final String METHOD = "makeLabel()";
        
        // The level check avoids building the argument array when this trace level is off; the
        // other helpers follow the same pattern.
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, new Object[] { title, name });
        }
        
        // Callers pass a message key as the label name and null as the title.
        Label l = new Label(title, name);
        
        TRACE.exit2(METHOD, l);
        return l;
    }

    private MultiSelect makeMultiSelect(String title, String name, RequestState req, Map choices) {
        final String METHOD = "makeMultiSelect()";
        
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, new Object[] { title, name, req, choices });
        }
        
        // Message keys for the headings of the two lists in the multi-select.
        String selectedTitle = "UI_RECONACCOUNTSTATUSFILTER_JAVA_SELECTEDTITLE";
        String availableTitle = "UI_RECONACCOUNTSTATUSFILTER_JAVA_AVAILABLETITLE";
        
        MultiSelect multi = new MultiSelect(title, name, availableTitle, selectedTitle);
        // The multi-select is ordered because getOrderBy treats the position of each selected name
        // as its sort priority.
        multi.setOrdered(true);
        multi.setValueMap(choices);
        
        // Holds the list posted under this name, or null on the first display of the form.
        List selected = (List)MultiSelect.getPostValue(req, name);
        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "selected=" + selected);
        }
        
        // With nothing posted, every choice starts out selected. For CHOICES_ORDERBY that gives
        // all five display names, in whatever order the HashMap returns its keys.
        if ((selected == null) && (choices != null)) {
            selected = new ArrayList<String>(choices.keySet());
            
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "default selected=" + selected);
            }
        }

        multi.addSelectedValues(selected);
        
        TRACE.exit2(METHOD, multi);
        return multi;
    }
	
    /**
     * Used for the operator rows: a single-value select restricted to and ordered by the given
     * list.
     */
    private Select makeSelect(String title, String name, RequestState req, Map choices, List ordering)
    {
        return makeSelect(title, name, req, choices, ordering, false);
    }
    
    /**
     * Used for the IS_ONE_OF rows: the choices map with no ordering list and a flag for multiple
     * selection.
     */
    private Select makeSelect(String title, String name, RequestState req, Map choices, boolean multiple)
    {
        return makeSelect(title, name, req, choices, null, multiple);
    }
    
    /**
     * Builds a select from an optional ordering list and an optional choices map; a null argument
     * leaves that part unset. The current value is rebuilt from the posted parameter of the same
     * name.
     */
    private Select makeSelect(String title, String name, RequestState req, Map choices, List ordering, boolean multiple) 
    {
        final String METHOD = "makeSelect()";
       
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, new Object[] { title, name, req, ordering, choices, Boolean.valueOf(multiple) });
        }
        
        Select sel = new Select();
        sel.setTitle(title);
        sel.setName(name);
        // The allowed values are set only when an ordering is supplied, so selects built from a
        // choices map alone take their options from the map.
        if (ordering != null) {
            sel.setAllowedValues(ordering);
        }
        if (choices != null) {
            sel.setValueMap(choices);
        }
        sel.setMultiple(multiple);
        
        String currVal = req.getParameter(name);
        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "currVal=" + currVal);
        }
        
        // A value holding a single quote, in either plain or &apos; form, is taken as a quoted
        // list written by hideAttrConds. The &apos; entities must become real quotes before the
        // split so that stringToList sees them as its quote character. For example,
        // "&apos;a&apos;,&apos;b&apos;" becomes "'a','b'" and is then split at the comma. Any
        // other value, null included, is set as a single value.
        if ((currVal != null) && ((currVal.indexOf(SINGLE_QUOTE_SYMBOL) > -1) || (currVal.indexOf(SINGLE_QUOTE) > -1))) {
            currVal = Util.replaceString(currVal, SINGLE_QUOTE_SYMBOL, SINGLE_QUOTE);
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "currVal=" + currVal);
            }

            List currVals = Util.stringToList(currVal, ",", false, SINGLE_QUOTE);
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "currVals=" + currVals);
            }
            
            if ((currVals != null) && (currVals.size() > 0)) {
                sel.addSelectedValues(currVals);
            }
        } else {
            // A single value is set as it was posted, and null when no parameter of this name was
            // sent.
            sel.setValue(currVal);
        }
        
        TRACE.exit2(METHOD, sel);
        return sel;
    }

    private Text makeText(String title, String name, RequestState req) {
        final String METHOD = "makeText()";
        
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, new Object[]{ title, name, req });
        }
        
        // The text starts out as the last posted value; the width is fixed at 30.
        Text text = new Text(title, name, req.getParameter(name));
        text.setSize(30);
        
        TRACE.exit2(METHOD, text);
        return text;
    }
	
    /**
     * Walks the five rows in form order and adds one condition for each checked row, so the array
     * follows row order. Returns null, never an empty array, when req is null or no row yields a
     * condition.
     */
    static AttributeCondition[] getAttrConds(RequestState req) {
        final String METHOD = "getAttrConds()";
        
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, new Object[]{ req });
        }
        
        AttributeCondition attrConds[] = null;
        
        if (req != null) {
            ArrayList al = null;
            String cbVal = null;
            
            // Resource Type
            cbVal = req.getParameter(FIELD_RESOTYPE_CHECKBOX);
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, FIELD_RESOTYPE_CHECKBOX + "=" + cbVal);
            }            
            // A checked row with no value selected adds no condition.
            if (Checkbox.isTrue(cbVal) && req.getParameterValues(FIELD_RESOTYPE_VALUE) != null) {
                String vals[] = req.getParameterValues(FIELD_RESOTYPE_VALUE);
                
                if (TRACE.level3(METHOD)) {
                    TRACE.info3(METHOD, FIELD_RESOTYPE_VALUE + "=" + Util.arrayToString(vals));
                }
                
                // The condition takes every selected value as a list. For example, two selected
                // resource types give a two-element IS_ONE_OF operand.
                AttributeCondition ac = new AttributeCondition(Attribute.TYPE_STRING, 
                                                               AttributeCondition.Operator.IS_ONE_OF, 
                                                               Arrays.asList(vals));
                // The list is created only when the first condition appears; the later rows use
                // the same lazy check.
                if (al == null) {
                    al = new ArrayList();
                }
                al.add(ac);
            }
            
            // Resource Name
            cbVal = req.getParameter(FIELD_RESONAME_CHECKBOX);
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, FIELD_RESONAME_CHECKBOX + "=" + cbVal);
            }            
            // Text rows add a condition whenever the box is checked, even when the value field is
            // empty or missing. The operator is resolved from its posted display name.
            if (Checkbox.isTrue(cbVal)) {
                String op = req.getParameter(FIELD_RESONAME_OPERATOR);
                String val = req.getParameter(FIELD_RESONAME_VALUE);
                
                if (TRACE.level3(METHOD)) {
                    TRACE.info3(METHOD, FIELD_RESONAME_OPERATOR + "=" + op);
                    TRACE.info3(METHOD, FIELD_RESONAME_VALUE + "=" + val);
                }
                
                AttributeCondition ac = new AttributeCondition(Attribute.RESOURCE, 
                                                               AttributeCondition.Operator.findOperatorByDisplayName(op), 
                                                               val);
                if (al == null) {
                    al = new ArrayList();
                }
                al.add(ac);
            }
            
            // Account ID
            cbVal = req.getParameter(FIELD_ACCOUNTID_CHECKBOX);
            if (TRACE.level3(METHOD) ) {
                TRACE.info3(METHOD, FIELD_ACCOUNTID_CHECKBOX + "=" + cbVal);
            }            
            if (Checkbox.isTrue(cbVal)) {
                String op = req.getParameter(FIELD_ACCOUNTID_OPERATOR);
                String val = req.getParameter(FIELD_ACCOUNTID_VALUE); 
                
                if (TRACE.level3(METHOD)) {
                    TRACE.info3(METHOD, FIELD_ACCOUNTID_OPERATOR + "=" + op);
                    TRACE.info3(METHOD, FIELD_ACCOUNTID_VALUE + "=" + val);
                }
                
                AttributeCondition ac = new AttributeCondition(Attribute.ACCOUNT_ID, 
                                                               AttributeCondition.Operator.findOperatorByDisplayName(op), 
                                                               val);
                if (al == null) {
                    al = new ArrayList();
                }
                al.add(ac);
            }
            
            // Situation
            cbVal = req.getParameter(FIELD_SITUATION_CHECKBOX);
            if (TRACE.level3(METHOD) ) {
                TRACE.info3(METHOD, FIELD_SITUATION_CHECKBOX + "=" + cbVal);
            }            
            // A checked row with no value selected adds no condition.
            if (Checkbox.isTrue(cbVal) && req.getParameterValues(FIELD_SITUATION_VALUE) != null) {
                String vals[] = req.getParameterValues(FIELD_SITUATION_VALUE);
                
                if (TRACE.level3(METHOD)) {
                    TRACE.info3(METHOD, FIELD_SITUATION_VALUE + "=" + Util.arrayToString(vals));
                }
                
                AttributeCondition ac = new AttributeCondition(Attribute.SITUATION, 
                                                               AttributeCondition.Operator.IS_ONE_OF, 
                                                               Arrays.asList(vals));
                if (al == null) {
                    al = new ArrayList();
                }
                al.add(ac);
            }
            
            // Username
            cbVal = req.getParameter(FIELD_USERNAME_CHECKBOX);
            if (TRACE.level3(METHOD) ) {
                TRACE.info3(METHOD, FIELD_USERNAME_CHECKBOX + "=" + cbVal);
            }            
            if (Checkbox.isTrue(cbVal)) {
                String op = req.getParameter(FIELD_USERNAME_OPERATOR);
                String val = req.getParameter(FIELD_USERNAME_VALUE); 
                
                if (TRACE.level3(METHOD)) {
                    TRACE.info3(METHOD, FIELD_USERNAME_OPERATOR + "=" + op);
                    TRACE.info3(METHOD, FIELD_USERNAME_VALUE + "=" + val);
                }
                
                AttributeCondition ac = new AttributeCondition(Attribute.USERID, 
                                                               AttributeCondition.Operator.findOperatorByDisplayName(op), 
                                                               val);
                if (al == null) {
                    al = new ArrayList();
                }
                al.add(ac);
            }
            
            
            // Conversion to an array happens only when at least one condition was collected;
            // otherwise attrConds stays null.
            if ((al != null) && (al.size() > 0)) {
                attrConds = new AttributeCondition[al.size()];
                al.toArray(attrConds);
            }
        }
        
        if (TRACE.level2(METHOD)) {
            TRACE.exit2(METHOD, Util.arrayToString(attrConds));
        }
        
        return attrConds;
    }
	
    /**
     * Turns the posted sort list into Attributes, keeping each position. Falls back to
     * DEFAULT_ORDERBY when req is null or the list is missing, not a List, or empty.
     */
    static Attribute[] getOrderBy(RequestState req) {
        final String METHOD = "getOrderBy()";
        
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, new Object[]{ req });
        }
        
        Attribute orderBy[] = null;
        
        if (req != null) {
            // The posted value is checked with instanceof before use, so any non-list value ends
            // in the default order.
            Object o = MultiSelect.getPostValue(req, FIELD_ORDERBY_VALUE);
    
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, FIELD_ORDERBY_VALUE + "=" + o);
            }
    
            if ((o != null) && (o instanceof List)) {
                List l = (List)o;
                if (l.size() > 0) {
                    orderBy = new Attribute[l.size()];
                    // Position i of the result is the attribute for position i of the posted list.
                    // For example, a posted list of three names gives a three-element array in the
                    // same order.
                    for (int i = 0; i < l.size(); i++) {
                        String attrName = (String)l.get(i);
                        // First match against the canonical display names, which are the values
                        // used by CHOICES_ORDERBY and hideOrderBy.
                        Attribute attr = Attribute.findAttributeByDisplayName(attrName);
                        
                        if (TRACE.level4(METHOD)) {
                            TRACE.info4(METHOD, "attrName[" + i + "]=" + attrName);
                            TRACE.info4(METHOD, "attr[" + i + "]=" + attr);
                        }
                        
                        // Fall back to matching the localized display names.
                        if ((attr == null) && (attrName != null)) {
                            // Each of the five attributes is compared with its display name
                            // localized for this request, and the first match wins.
                            if (attrName.equals(req.getLocalizedString(Attribute.TYPE_STRING.getDisplayName()))) {
                                attr = Attribute.TYPE_STRING;
                            } else if (attrName.equals(req.getLocalizedString(Attribute.RESOURCE.getDisplayName()))) {
                                attr = Attribute.RESOURCE;
                            } else if (attrName.equals(req.getLocalizedString(Attribute.ACCOUNT_ID.getDisplayName()))) {
                                attr = Attribute.ACCOUNT_ID;
                            } else if (attrName.equals(req.getLocalizedString(Attribute.SITUATION.getDisplayName()))) {
                                attr = Attribute.SITUATION;
                            } else if (attrName.equals(req.getLocalizedString(Attribute.USERID.getDisplayName()))) {
                                attr = Attribute.USERID;
                            } 

                            if (TRACE.level4(METHOD)) {
                                TRACE.info4(METHOD, "delocalized attr=" + attr);
                            }
                        }
                        // A name that matches neither way is stored as null at this position.
                        orderBy[i] = attr;
                    }
                }
            }
        }
        
        if (orderBy == null) {
            // The shared static array itself is returned rather than a copy, so callers must not
            // change its elements.
            orderBy = DEFAULT_ORDERBY;
            
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "default orderBy=" + Util.arrayToString(orderBy));
            }
        }
        
        TRACE.exit2(METHOD, Util.arrayToString(orderBy));
        return orderBy;
    }
    
    /**
     * Writes each condition as hidden checkbox, operator and value fields under the names
     * getAttrConds reads, so the next request carries the same filter. A null array writes
     * nothing, and null entries are skipped.
     */
    static void hideAttrConds(AttributeCondition attrConds[], HtmlPage page) throws InternalError {
        final String METHOD = "hideAttrConds()";
        
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, new Object[]{ Util.arrayToString(attrConds), page });
        }
        
        for (int i = 0; (attrConds != null) && (i < attrConds.length); i++) {
            AttributeCondition ac = attrConds[i];
            
            if (ac != null) {
                // The attribute name alone selects which row's field names are written.
                String attrName = ac.getAttrName();
                // The operator is written by display name, which getAttrConds turns back into an
                // operator through findOperatorByDisplayName.
                String operName = ac.getOperator().getDisplayName();
        
                String value = ac.getOperandAsString();
                Object v = ac.getOperand();
                // Only list operands, from the IS_ONE_OF rows, have each ' escaped to &apos; here.
                // makeSelect turns them back into quotes when it re-renders the select from the
                // posted value, so both sides must use the same pair of constants.
                if ((v != null) && (v instanceof List)) {
                    value = Util.replaceString(value, SINGLE_QUOTE, SINGLE_QUOTE_SYMBOL);
                }
                
                if (TRACE.level3(METHOD)) {
                    TRACE.info3(METHOD, "attrConds[" + i + "]=" + ac);
                    TRACE.info3(METHOD, "attrName[" + i + "]=" + attrName);
                    TRACE.info3(METHOD, "operName[" + i + "]=" + operName);
                    TRACE.info3(METHOD, "value[" + i + "]=" + value);
                }
                
                // Hidden TYPE_STRING
                if (Attribute.TYPE_STRING.equals(attrName)) {
                    // The checkbox is written as checked, since only chosen conditions are passed
                    // in.
                    page.add(new Hidden(FIELD_RESOTYPE_CHECKBOX, "true"));
                    page.add(new Hidden(FIELD_RESOTYPE_OPERATOR, operName));
                    page.add(new Hidden(FIELD_RESOTYPE_VALUE, value));
                
                // Hidden RESOURCE       
                } else if (Attribute.RESOURCE.equals(attrName)) {
                    page.add(new Hidden(FIELD_RESONAME_CHECKBOX, "true"));
                    page.add(new Hidden(FIELD_RESONAME_OPERATOR, operName));
                    page.add(new Hidden(FIELD_RESONAME_VALUE, value));
                    
                // Hidden ACCOUNT_ID
                } else if (Attribute.ACCOUNT_ID.equals(attrName)) {
                    page.add(new Hidden(FIELD_ACCOUNTID_CHECKBOX, "true"));
                    page.add(new Hidden(FIELD_ACCOUNTID_OPERATOR, operName));
                    page.add(new Hidden(FIELD_ACCOUNTID_VALUE, value));

                // Hidden SITUATION
                } else if (Attribute.SITUATION.equals(attrName)) {
                    page.add(new Hidden(FIELD_SITUATION_CHECKBOX, "true"));
                    page.add(new Hidden(FIELD_SITUATION_OPERATOR, operName));
                    page.add(new Hidden(FIELD_SITUATION_VALUE, value));
                    
                // Hidden USERID
                } else if (Attribute.USERID.equals(attrName)) {
                    page.add(new Hidden(FIELD_USERNAME_CHECKBOX, "true"));
                    page.add(new Hidden(FIELD_USERNAME_OPERATOR, operName));
                    page.add(new Hidden(FIELD_USERNAME_VALUE, value));
                    
                } else {
                    // The message quotes the rejected name so the trace shows which attribute had
                    // no matching row.
                    String msg = "unrecognized attrName '" + attrName + "'";
                    // InternalError is an unchecked java.lang.Error, so it passes through callers
                    // that catch only GarrefenException. An attribute name outside the five rows
                    // therefore aborts the whole page.
                    InternalError ex = new InternalError(msg);
                    TRACE.throwing1(METHOD, ex);
                    throw ex;
                }
            }
        }
        
        TRACE.exit2(METHOD);
    }
    
    /**
     * Writes the sort order as a hidden multi-select value that getOrderBy can read back in the
     * same order.
     */
    static void hideOrderBy(Attribute orderBy[], HtmlPage page) {
        final String METHOD = "hideOrderBy()";
        
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, new Object[]{ Util.arrayToString(orderBy), page });
        }
        
        // A null or empty array writes no field, so the next getOrderBy call returns
        // DEFAULT_ORDERBY.
        if ((orderBy != null) && (orderBy.length > 0)) {
            List orderByList = new ArrayList(orderBy.length);
            // Each attribute is written by its display name, matching the CHOICES_ORDERBY keys and
            // the names getOrderBy looks up first.
            for (int i = 0; i < orderBy.length; i++) orderByList.add(orderBy[i].getDisplayName());
            
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "orderByList=" + orderByList);
            }

            // The counterpart of MultiSelect.getPostValue in getOrderBy; both use
            // FIELD_ORDERBY_VALUE.
            MultiSelect.hidePostValue(orderByList, FIELD_ORDERBY_VALUE, page);
        }
        
        TRACE.exit2(METHOD);
    }
    
}
