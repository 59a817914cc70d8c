package com.garrefen.util;

/**
 * All objects that you wish to persist to XML should implement this interface.
 * 
 * @see XmlObjectFactory
 */
public interface XmlObject
{
    // ---------------------------------------------------------------------
    //
    // Statics
    //
    // ---------------------------------------------------------------------
    
    public static final String code_id =
        "$Id: XmlObject.java,v 1.4 2009/03/06 20:01:16 devuser Exp $";

    /**
     * Gets the name of the element where this object is stored.
     * 
     * For example, a SalesPerson object could be persisted to XML as follows:
     * 
     * <pre>
     *   &lt;SalesPerson&gt;
     *       &lt;Name&gt;value&lt;/Name&gt;
     *       &lt;Title&gt;value&lt;/Title&gt;
     *   &lt;/SalesPerson&gt;
     * </pre>
     * 
     * If getElementName returns the string "Seller", the XML would look like this:
     * 
     * <pre>
     *   &lt;Seller&gt;
     *       &lt;Name&gt;value&lt;/Name&gt;
     *       &lt;Title&gt;value&lt;/Title&gt;
     *   &lt;/Seller&gt;
     * </pre>
     * 
     * @return The name of the element to use when persisting to XML.
     */
    public String getElementName();

    /**
     * Gets the string containing the XML that represents this object. This method
     * should be supplied by all implementing classes.
     * 
     * The following is a pseudo-code example of how to create a class.
     * 
     * <pre>
     * class Customer
     *     implements XmlObject
     * {
     *     // persisted values
     *     String name;
     *     String address;
     *     Date datePaid;
     *     
     *     // non-persisted values
     *     Date dateAdded;
     *     
     *     public Customer()
     *     {
     *     }
     *     
     *     public Customer(Element customerElement)
     *     {
     *         fromXml(customerElement);
     *         dateAdded = new Date();
     *     }
     *     
     *     public String getElementName()
     *     {
     *         return "Customer";
     *     }
     *     
     *     public String toXml()
     *     {
     *         StringBuffer b = new StringBuffer();
     *         toXml(b, 0);
     *         return b.toString();
     *     }
     *     
     *     public void toXml(StringBuffer b, int indent)
     *     {
     *         // Customer
     *         //  Name value
     *         //  Address value
     *         //  DatePaid value
     *         //
     *         XmlUtil.addStartTag(b, indent, getElementName(), true);
     *         XmlUtil.addElement(b, indent + 2, "Name", value);
     *         XmlUtil.addElement(b, indent + 2, "Address", value);
     *         XmlUtil.addElement(b, indent + 2, "DatePaid", value);
     *         XmlUtil.addEndTag(b, indent, getElementName());
     *     }
     *     
     *     public void fromXml(Element e)
     *     {
     *         // we expect a root Element <Customer>
     *         if ((e == null) || !e.getTagName().equals(getElementName())) {
     *             throw new InvalidArgumentException();
     *         }
     *         
     *         name = XmlUtil.getElementValue(e, "Name");
     *         address = XmlUtil.getElementValue(e, "Address");
     *         
     *         // here is how to get the date
     *         String s = XmlUtil.getElementValue(e, "DatePaid");
     *         datePaid = Util.stringToDate(s);
     *     }
     * }
     * </pre>
     * 
     * @return The XML text.
     */
    public String toXml();

    /**
     * Adds the XML text for this object to the specified buffer. This method
     * should be supplied by all implementing classes. See the example in
     * toXml().
     * 
     * @param b The StringBuffer to add the element to.
     * @param indent The indent level to use.
     * 
     * @see #toXml
     */
    public void toXml(StringBuffer b, int indent);
}
