package com.garrefen.recon;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSAttributes;
import com.garrefen.util.InvalidArgument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Class encapsulates the different ways a correlation rule can operate and
 * converts them to a uniform list of attribute conditions.
 * 
 */
public class CorrelationPlan {

    public static final String code_id =
        "$Id: CorrelationPlan.java,v 1.4 2008/11/05 21:58:56 dev0001 Exp $";

    /**
     * The type of account associated with this correlation plan.
     */
    private String _accountType;

    private List _matchConditions;

    /**
     * Create based on plain vanilla rule output.
     * 
     * Plain-vanilla results are translated into a consistent result
     * <ul>
     * <li>A string is wrapped into a list of attribute conditions that are
     * looking for an Attribute.NAME.equals( <name> ).</li>
     * <li>A WSAttributes object or a List of WSAttribute objects is converted
     * to a match condition list that contains equals conditions for each of the
     * attributes.</li>
     * <li>A list of AttributeCondition objects is used as is.</li>
     * <li>Any other list is converted to a list of conditions looking for a
     * name that is one of the returned names.</li>
     * </ul>
     * 
     * @param ruleResult
     *            The plain-vanilla object returned from the CorrelationRule.
     */
    CorrelationPlan(Object ruleResult) throws InvalidArgument {
        // Types are tested from most to least specific. A null result matches no branch and throws
        // nothing, so the plan has no conditions and getMatchConditions returns null.
        if (ruleResult instanceof String) {
            setMatchingUser((String) ruleResult);
        } else if (ruleResult instanceof WSAttributes) {
            setAttributeMatches((WSAttributes) ruleResult);
        } else if (ruleResult instanceof List) {
            // Can't be sure if it is a list of names or a list of attribute
            // matches
            List list = (List) ruleResult;
            // Only the first element decides how the whole list is read. An empty list throws
            // IndexOutOfBoundsException here.
            Object firstElement = list.get(0);
            // instanceof accepts subclasses, but validateListElements below needs the exact class.
            // A list whose first element is a subclass of AttributeCondition passes here and is
            // then rejected.
            if (firstElement instanceof AttributeCondition) {
                setMatchConditions(list);
            } else if (firstElement instanceof WSAttribute) {
                // The static type is List, so this calls the List overload, which checks and packs
                // the elements into a WSAttributes first.
                setAttributeMatches(list);
            } else {
                // Assume this is a list of names - coerce all elements to
                // strings.
                setMatchingUsers(coerceToStringList(list));
            }
        } else if (ruleResult != null) {
            // Unknown class returned.
            Message msg =
                new Message("AR_INVALID_CORRELATION_RULE_RESULT", ruleResult);
            // Any other non-null result, such as a Map or a Number, is refused rather than
            // coerced.
            throw new InvalidArgument(msg);
        }
    }

    /**
     * Create a plan that matches a single user by name.
     * 
     * @param userName
     *            The name of the user to match
     */
    public CorrelationPlan(String userName) {
        // A null name leaves the plan with no conditions.
        setMatchingUser(userName);
    }

    /**
     * Create a plan that matches a single user by name.
     * 
     * @param userName
     *            The name of the user to match
     * @param accountType
     *            The account type found by the correlation rule script
     */
    public CorrelationPlan(String userName, String accountType) {
        this(userName);
        setAccountType(accountType);
    }

    /**
     * Create a plan from a list of attribute conditions or user names.
     * 
     * @param matches
     *            A non-empty list of attribute conditions or user names.
     */
    public CorrelationPlan(List matches) throws InvalidArgument {

        // A null list leaves the plan with no conditions. An empty list throws
        // IndexOutOfBoundsException on get(0).
        if (matches != null) {
            // Can't be sure if it is a list of names or a list of attribute
            // matches
            Object firstElement = matches.get(0);
            // This constructor has no WSAttribute branch. A list of WSAttribute objects falls to
            // the name path and each element is matched by its toString() value.
            if (firstElement instanceof AttributeCondition) {
                setMatchConditions(matches);
            } else {
                // Assume this is a list of names - coerce all elements to
                // strings.
                setMatchingUsers(coerceToStringList(matches));
            }
        }
    }

    /**
     * Create a plan from a list of attribute conditions or user names.
     * 
     * @param matches
     *            A non-empty list of attribute conditions or user names.
     * @param accountType
     *            The account type found by the correlation rule script
     */
    public CorrelationPlan(List matches, String accountType)
            throws InvalidArgument {
        this(matches);
        setAccountType(accountType);
    }

    /**
     * Set the account type used in this correlation plan.
     * 
     * @param accountType
     *            The type of account; typically one defined by a correlation
     *            rule.
     */
    public void setAccountType(String accountType) {
        _accountType = accountType;
    }

    String getAccountType() {
        return _accountType;
    }

    /**
     * Set the single account name to be used as the match.
     * 
     * @param userName
     *            The name of the user to match.
     */
    private void setMatchingUser(String userName) {
        // The reset comes first so that a null name clears conditions set earlier.
        _matchConditions = null;

        if (null != userName) {
            // Create a single match condition that checks the name.
            AttributeCondition condition =
                new AttributeCondition(Attribute.NAME,
                                       AttributeCondition.Operator.EQUALS,
                                       userName);
            _matchConditions = new ArrayList(1);
            _matchConditions.add(condition);
        }
    }

    /**
     * Set the list of accounts to be used.
     * 
     * @param userNames
     *            List of user names to match against.
     */
    private void setMatchingUsers(List userNames) throws InvalidArgument {
        // Validation runs before the reset, so a rejected list throws and leaves the earlier
        // conditions in place.
        validateListElements(userNames, String.class);

        _matchConditions = null;

        // The whole list becomes one IS_ONE_OF condition. For example, ["a", "b"] gives one
        // condition on NAME, not two.
        if ((null != userNames) && (!userNames.isEmpty())) {
            // Create a single match condition that checks the name.
            AttributeCondition condition =
                new AttributeCondition(Attribute.NAME,
                                       AttributeCondition.Operator.IS_ONE_OF,
                                       userNames);
            _matchConditions = new ArrayList(1);
            _matchConditions.add(condition);
        }
    }

    /**
     * Store the attributes as an attribute map of values to matches against.
     * 
     * @param attributes
     *            An attribute map of attribute names to values to be matched.
     */
    private void setAttributeMatches(WSAttributes attributes) {
        _matchConditions = null;
        if (null != attributes) {
            AttributeCondition[] conditions =
                AttributeCondition.convert(attributes);
            // Arrays.asList returns a fixed-size view over the array. This class only reads
            // _matchConditions after this point.
            _matchConditions = Arrays.asList(conditions);
        }
    }

    /**
     * Store the attributes as an attribute map of values to matches against.
     * 
     * @param attributes
     *            An attribute collection of attribute names to values to be
     *            matched.
     */
    private void setAttributeMatches(List attributes) throws InvalidArgument {
        validateListElements(attributes, WSAttribute.class);

        WSAttributes wsAttrs = null;

        // A null or empty list leaves wsAttrs null, which the WSAttributes overload turns into no
        // conditions.
        if ((null != attributes) && (!attributes.isEmpty())) {
            WSAttribute[] attrs = new WSAttribute[attributes.size()];
            attributes.toArray(attrs);
            wsAttrs = new WSAttributes(attrs);
        }

        setAttributeMatches(wsAttrs);
    }

    /**
     * Set the list of conditions that will be used for matching against
     * potential accounts.
     */
    private void setMatchConditions(List conditions) throws InvalidArgument {
        validateListElements(conditions, AttributeCondition.class);

        _matchConditions = null;

        if ((null != conditions) && (!conditions.isEmpty())) {
            // The list is copied so later changes to the caller's list do not alter the plan. An
            // empty list counts the same as null.
            _matchConditions = new ArrayList(conditions);
        }
    }

    /**
     * @return The conditions generated by this class, or null if there are
     *         none.
     */
    AttributeCondition[] getMatchConditions() {

        // The result is a new array on each call. When there are no conditions it is null, not an
        // empty array.
        AttributeCondition[] conditions = null;
        if (_matchConditions != null) {
            conditions = new AttributeCondition[_matchConditions.size()];
            _matchConditions.toArray(conditions);
        }
        return conditions;
    }

    /**
     * Convert the given generic list to a list of strings. Each of the
     * arbitrary objects' toString() method is called to perform the
     * conversion.
     * 
     * @param list
     *            A list of arbitrary objects.
     * 
     * @return A list of strings.
     */
    private List coerceToStringList(List list) {
        List newList = null;
        if (null != list) {
            newList = new ArrayList(list.size());
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Object member = iter.next();
                // Null members are dropped rather than becoming the string "null".
                if (null != member) {
                    newList.add(member.toString());
                }
            }
        }
        return newList;
    }

    /**
     * Check each element in the list and ensure that it is exactly an
     * instance of the expected class.
     * 
     * @param list
     *            The list to check.
     * @param expectedClass
     *            The expected class. Subclasses of it are rejected.
     */
    private void validateListElements(List list, Class expectedClass)
            throws InvalidArgument {
        if (null != list) {
            Iterator iter = list.iterator();
            int i = 0;
            while (iter.hasNext()) {
                Object element = iter.next();
                // The check compares classes exactly, so subclasses of expectedClass are rejected
                // along with unrelated types.
                if (element.getClass() != expectedClass) {
                    String msg =
                        "CorrelationRule returned a list with an an instance of "
                            + expectedClass
                            + " as its first element"
                            + ", but the element at index " + i
                            + " was an instance of " + element.getClass();
                    throw new InvalidArgument(msg);
                }
                i++;
            }
        }
    }

}
