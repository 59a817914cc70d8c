/*
 * Reads and writes the XML form of a signed-data record: the signed bytes travel as a base64
 * attribute, and the signer details and certificates travel as child elements. Data itself lives
 * in the inherited AbstractSignedData accessors. SignerInfo is the nested element type: it maps
 * signature, algorithm, certificate serial number and issuer name to attributes of a childless
 * element. parseXml fills the accessors from an element, and toXml rebuilds the element from them.
 */
package com.garrefen.object;

import com.garrefen.util.Base64;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.math.BigInteger;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SignedData
    extends AbstractSignedData
{
    public static final String code_id =
        "$Id: SignedData.java,v 1.11.8.1 2009/05/04 18:32:34 devuser2 Exp $";

    //--------------------------------------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------------------------------------

    public static final String ELEMENT = "SignedData";

    private static final String ATT_SIGNED_CONTENT = "signedContent";

    //--------------------------------------------------------------------------
    //
    // SignerInfo
    //
    //--------------------------------------------------------------------------

    public static class SignerInfo
        extends AbstractSignerInfo
    {
        public static final String ELEMENT = "SignerInfo";

        /**
         * Attribute names used by both parseXml and toXml, so renaming one changes the XML format
         * in both directions at once.
         */
        private static final String ATT_SIGNATURE = "signature";
        private static final String ATT_SIGNATURE_ALGORITHM = "signatureAlgorithm";
        private static final String ATT_SERIAL_NUMBER = "serialNumber";
        private static final String ATT_ISSUER_DN = "issuerDN";

        //----------------------------------------------------------------------
        //
        // Constructors
        //
        //----------------------------------------------------------------------

        public SignerInfo()
        {
        }

        public SignerInfo(Element element)
            throws GarrefenException
        {
            // parseXml is final, so a subclass cannot replace the parsing this constructor runs
            // before subclass construction finishes.
            parseXml(element);
        }

        //----------------------------------------------------------------------
        //
        // XML methods
        //
        //----------------------------------------------------------------------

        protected final void parseXml(Element element)
            throws GarrefenException
        {
            String signatureBase64 = XmlUtil.getAttribute(element, ATT_SIGNATURE);
            // An absent signature attribute leaves the signature unset rather than setting it to
            // an empty array.
            if (signatureBase64 != null) {
                setSignature(Base64.decode(signatureBase64));
            }

            String serialNumber = XmlUtil.getAttribute(element, ATT_SERIAL_NUMBER);
            if (serialNumber != null) {
                // The serial number is parsed as a decimal string, matching BigInteger.toString in
                // toXml; a non-numeric value throws NumberFormatException, which is not a
                // GarrefenException.
                setSerialNumber(new BigInteger(serialNumber));
            }

            String issuerDN = XmlUtil.getAttribute(element, ATT_ISSUER_DN);
            if (issuerDN != null) {
                setIssuerDN(issuerDN);
            }

            // Unlike the other three attributes, the algorithm is stored without a null check.
            setSignatureAlgorithm(XmlUtil.getAttribute(element, ATT_SIGNATURE_ALGORITHM));
        }

        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addOpenStartTag(b, indent, getElementName());

            byte[] signature = getSignature();
            if (signature != null) {
                XmlUtil.addAttribute(b, ATT_SIGNATURE, Base64.encode(signature));
            }

            XmlUtil.addAttribute(b, ATT_SIGNATURE_ALGORITHM, getSignatureAlgorithm());

            // The serial number is written only when present, so an element parsed without one
            // round-trips without one.
            BigInteger serialNumber = getSerialNumber();
            if (serialNumber != null) {
                XmlUtil.addAttribute(b, ATT_SERIAL_NUMBER, serialNumber.toString());
            }

            XmlUtil.addAttribute(b, ATT_ISSUER_DN, getIssuerDN());

            b.append(">\n");
            XmlUtil.addEndTag(b, indent, getElementName());
        }

        public String getElementName()
        {
            return ELEMENT;
        }
    }

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public SignedData()
    {
    }

    public SignedData(Element element)
        throws GarrefenException
    {
        parseXml(element);
    }

    //--------------------------------------------------------------------------
    //
    // XML methods
    //
    //--------------------------------------------------------------------------

    private void parseXml(Element element)
        throws GarrefenException
    {
        String contentBase64 = XmlUtil.getAttribute(element, ATT_SIGNED_CONTENT);
        if (contentBase64 != null) {
            // Absent content leaves the signed content unset; present content is base64-decoded to
            // the raw bytes.
            setSignedContent(Base64.decode(contentBase64));
        }

        List signerInfos = new ArrayList();
        List certificates = new ArrayList();
        // Only direct children are scanned, and text, comment and unrecognised element nodes are
        // skipped silently.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)n;
                String tag = child.getTagName();
                if (tag.equals(SignerInfo.ELEMENT)) {
                    signerInfos.add(new SignerInfo(child));
                } else if (tag.equals("X509Certificate")) {
                    // Any X509Certificate child is built by XmlObjectFactory and cast to
                    // Certificate, so a factory result of another type fails with
                    // ClassCastException.
                    certificates.add((Certificate)XmlObjectFactory.create(child));
                }
            }
        }
        // Both setters always receive a list, empty if no matching children were found, never
        // null.
        setSignerInfos(signerInfos);
        setCertificates(certificates);
    }

    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, getElementName());

        byte[] content = getSignedContent();
        if (content != null) {
            XmlUtil.addAttribute(b, ATT_SIGNED_CONTENT, Base64.encode(content));
        }

        // The start tag is closed before the children are written so they nest inside it.
        b.append(">\n");

        List signerInfos = getSignerInfos();
        if (signerInfos !=  null) {
            for (Iterator it = signerInfos.iterator(); it.hasNext(); ) {
                AbstractSignerInfo signerInfo = (AbstractSignerInfo)it.next();
                // Children are written two columns deeper than this element, in the order the
                // lists hold them.
                XmlObjectFactory.toXml(b, indent + 2, signerInfo);
            }
        }

        List certificates = getCertificates();
        if (certificates != null) {
            for (Iterator it = certificates.iterator(); it.hasNext(); ) {
                Certificate cert = (Certificate)it.next();
                XmlObjectFactory.toXml(b, indent + 2, cert);
            }
        }

        XmlUtil.addEndTag(b, indent, getElementName());
    }

    public String getElementName()
    {
        return ELEMENT;
    }
}
