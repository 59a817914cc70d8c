package com.garrefen.object;

import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.List;

import org.w3c.dom.Element;

/**
 * An XML serialized complex object that can be serialized as an attribute of a
 * user object.
 *
 * Currently, this class serves to retrieve policy-related information from a
 * user object.
 */
public class IDMXUser extends CompositeObject
{
    /**
     * All policy values sit in a nested "policy" object inside the attributes object.
     */
    public static final String code_id = "$Id: IDMXUser.java,v 1.11 2008/11/05 21:58:49 devuser Exp $";

    /**
     * The name of the policy attribute object
     */
    public static final String ATT_POLICY = "policy";

    /*
     * ==============================================================================
     * Policy attribute keys.
     * ==============================================================================
     */

    /** The number of failed password login attempts */
    public static final String ATT_POLICY_FAILED_PASSWORD_LOGINS =
        "failedPasswordLoginAttemptsCount";

    /** The number of failed answers to question login attempts */
    public static final String ATT_POLICY_FAILED_QUESTION_LOGINS =
        "failedQuestionLoginAttemptsCount";

    /** The list of question-answer pairs used for answers to question
     * authentication */
    public static final String ATT_POLICY_AUTH_QUESTIONS = "questions";

    /**
     * Instantiates a new <code>IDMXUser</code>.
     */
    public IDMXUser()
    {
    }

    /**
     * Instantiates a new <code>IDMXUser</code> with the information obtained
     * from an XML element.
     * 
     * @param element
     *            The XML element that contains the composite object information
     * @throws GarrefenException
     *             If an error occurred while parsing the XML element
     */
    public IDMXUser(Element element) throws GarrefenException
    {
        parseXml(element);
    }

    /**
     * @see com.garrefen.object.CompositeObject#getType()
     * @return <code>Type.IDMX_USER</code>
     */
    public Type getType()
    {
        return Type.IDMX_USER;
    }

    public List getAnswers()
    {
        // Returns null when there is no attributes or policy object.
        return getPolicyAttributeList(ATT_POLICY_AUTH_QUESTIONS);
    }

    public void setAnswers(List answers)
    {
        // Creates the attributes and policy objects if they are missing.
        GenericObject policyAttrs = this.getPolicyAttributes(true);
        policyAttrs.put(ATT_POLICY_AUTH_QUESTIONS, answers);
    }

    public int getFailedPasswordLoginAttemptsCount()
    {
        // Counts are stored as strings and parsed back, with 0 as the fallback passed to
        // Util.atoi.
        return this.getPolicyAttributeInt(ATT_POLICY_FAILED_PASSWORD_LOGINS, 0);
    }

    public void setFailedPasswordLoginAttemptsCount(int failedPasswordLoginAttemptsCount)
    {
        this.setPolicyAttributeInt(ATT_POLICY_FAILED_PASSWORD_LOGINS,
            failedPasswordLoginAttemptsCount);
    }

    public int getFailedQuestionLoginAttemptsCount()
    {
        return this.getPolicyAttributeInt(ATT_POLICY_FAILED_QUESTION_LOGINS, 0);
    }

    public void setFailedQuestionLoginAttemptsCount(int failedQuestionLoginAttemptsCount)
    {
        this.setPolicyAttributeInt(ATT_POLICY_FAILED_QUESTION_LOGINS,
            failedQuestionLoginAttemptsCount);
    }

    private int getPolicyAttributeInt(String attrName, int dflt)
    {
        return Util.atoi(getPolicyAttributeString(attrName), dflt);
    }

    private void setPolicyAttributeInt(String attrName, int value)
    {
        // Stores the decimal string form, for example 3 becomes "3", which is why reads go through
        // getString and atoi.
        setPolicyAttribute(attrName, value + "");
    }

    private void setPolicyAttribute(String attrName, Object value)
    {
        GenericObject policyAttributes = getPolicyAttributes(true);
        policyAttributes.put(attrName, value);
    }

    private String getPolicyAttributeString(String attrName)
    {
        // Passing false means reads never add objects to the user, so a missing policy yields
        // null.
        GenericObject policyAttributes = getPolicyAttributes(false);
        if(policyAttributes != null) return policyAttributes.getString(attrName);
        return null;
    }

    private List getPolicyAttributeList(String attrName)
    {
        GenericObject policyAttributes = getPolicyAttributes(false);
        if(policyAttributes != null) return policyAttributes.getList(attrName);

        return null;
    }

    /**
     * When createIfNull is true, each new object is attached to its parent before it is returned,
     * so later puts persist. When it is false, the result may be null.
     */
    private GenericObject getPolicyAttributes(boolean createIfNull) {
        GenericObject attributes = this.getAttributes();
        if (attributes == null && createIfNull) {
            attributes = new GenericObject();
            this.setAttributes(attributes);
        }

        if (attributes != null) {
            GenericObject policyAttributes = attributes.getObject(ATT_POLICY);
            if (policyAttributes == null && createIfNull) {
                policyAttributes = new GenericObject();
                attributes.put(ATT_POLICY, policyAttributes);
            }
            return policyAttributes;
        }

        return null;
    }
}
