/*
 * Reads and writes an XMLSignedData element. The element carries an optional Base64 signedContent
 * attribute and one XMLSignature child per signer, and each child wraps an XML-DSig Signature
 * element plus an optional TSATimestamp. Parsing decodes the attribute and builds an XMLSignature
 * for each matching direct child. The nested parseXml unmarshals the Signature through a JSR 105
 * provider chosen by system property and pulls the signature bytes, certificates, serial, issuer
 * and algorithm from it. Output writes the attribute, then has each signer write its stored DOM
 * Signature element back through a JAXP Transformer.
 */
package com.garrefen.object;

import com.garrefen.util.Base64;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.StringWriter;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The signer infos held by the superclass are XMLSignature instances here, and getCertificates and
 * toXml cast them to that type.
 */
public class XMLSignedData extends AbstractSignedData {

    /**  Identification of source code module */
    public static final String code_id = "$Id: XMLSignedData.java,v 1.2.8.1 2009/05/04 18:32:35 dev1 Exp $";

    /**
     * System property naming the java.security.Provider class that parseXMLSignature loads; the
     * constant on the next line is used when the property is unset.
     */
    private static final String _JSR105ProviderPropertyName = "jsr105Provider";
    private static final String _defaultJSR105Provider = "org.jcp.xml.dsig.internal.dom.XMLDSigRI";
    /**
     * toXml sets this JVM-wide system property to the class name below just before calling
     * TransformerFactory.newInstance, which reads it to pick the implementation, so later
     * newInstance calls anywhere in the process see it too.
     */
    private static final String _XMLTransformerPropertyName = "javax.xml.transform.TransformerFactory";
    private static final String _defaultXMLTransformerFactory = "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl";
    
	/** The name of the XML element that represents this type. */
	public static final String ELEMENT = "XMLSignedData";
	
	/**
	 * When this attribute is absent, signed content is left unset; toXml omits it when the content
	 * is null.
	 */
	private static final String ATT_SIGNED_CONTENT = "signedContent";


    /**
     * One signer: it keeps the parsed DOM Signature element for re-output, the unmarshalled JSR
     * 105 object, the certificates found in its KeyInfo and any timestamp text.
     */
    public static class XMLSignature extends AbstractSignerInfo {

        private javax.xml.crypto.dsig.XMLSignature _xmlSignature;
        private Element _SignatureElement;
        /**
         * The order is the one from KeyInfo; index 0 is treated as the signer certificate.
         */
        private List<X509Certificate> _certificates;
        /**
         * Raw text of the TSATimestamp element; it stays null when none was parsed.
         */
        private String _timestamp;

        public static final String _ELEMENT_XMLSignature = "XMLSignature";
        public static final String _ELEMENT_Signature = "Signature";
        public static final String _ELEMENT_Timestamp = "TSATimestamp";

    	/** Create an empty XMLSignature. */
        public XMLSignature() {
        }

        public XMLSignature(Element element) throws GarrefenException { 
        	super(element);
        }

        public Element getSignatureElement() {
            return _SignatureElement;
        }

        public void setSignatureElement(Element signatureElement) {
            _SignatureElement = signatureElement;
        }

        public javax.xml.crypto.dsig.XMLSignature getXmlSignature() {
            return _xmlSignature;
        }

        public void setXmlSignature(javax.xml.crypto.dsig.XMLSignature xmlSignature) {
            _xmlSignature = xmlSignature;
        }

        public List<X509Certificate> getCertificates() {
            return _certificates;
        }
        
        public void setCertificates(List<X509Certificate> certificates) {
            this._certificates = certificates;
        }
        
        public String get_timestamp() {
        	return _timestamp;
        }
        
        public void set_timestamp(String timestamp) {
        	this._timestamp = timestamp;
        }
        
        /**
         * The steps must run in this order: each later value (signature bytes, certificates,
         * algorithm) is read from the object unmarshalled here.
         */
        protected final void parseXml(Element xmlSignatureElement) throws GarrefenException {
        	// Parse the standard signature attributes.
            NodeList signatureNodeList = xmlSignatureElement.getElementsByTagName(_ELEMENT_Signature);
            // getElementsByTagName searches descendants at any depth in document order, so only
            // the first Signature found is used.
            Element signatureElement = (Element) signatureNodeList.item(0);
            
            // Save the signature element and parse into an XMLSignature object.
            setSignatureElement(signatureElement);
            javax.xml.crypto.dsig.XMLSignature xmlSignature = parseXMLSignature(signatureElement);
            setXmlSignature(xmlSignature);
            
            // Get the signature value.
            byte[] signatureValue = xmlSignature.getSignatureValue().getValue();
            // getValue returns the decoded signature bytes rather than the Base64 text.
            setSignature(signatureValue);
            
            // Parse signer certificate.
            List<X509Certificate> certList = parseCertificates(xmlSignature);
            setCertificates(certList);            
            // parseCertificates throws on an empty list, so get(0) always has an element here.
            X509Certificate signerCert = certList.get(0); // Index 0 is taken as the signer cert.

            setSerialNumber(signerCert.getSerialNumber());
            // CANONICAL form lowercases and normalizes the name, so "CN=Foo, O=Bar" becomes
            // "cn=foo,o=bar".
            setIssuerDN(signerCert.getIssuerX500Principal().getName(X500Principal.CANONICAL));
            
            // Stores the SignatureMethod algorithm URI from SignedInfo.
            setSignatureAlgorithm(xmlSignature.getSignedInfo().getSignatureMethod().getAlgorithm());
            
            // Pick up timestamp if present
            NodeList timestampNodeList = xmlSignatureElement.getElementsByTagName(_ELEMENT_Timestamp);
            Element timestampElement = null;
            // The timestamp is optional; when it is absent, _timestamp keeps whatever value it
            // already had.
            if (0 != timestampNodeList.getLength()) {
	            timestampElement = (Element) timestampNodeList.item(0);
	            this.set_timestamp(timestampElement.getTextContent());
            }

        }
        
        /**
         * The provider class is looked up on every call and instantiated through its no-argument
         * constructor, then used to get a DOM-mechanism factory.
         */
        private javax.xml.crypto.dsig.XMLSignature parseXMLSignature(Element signatureElement) throws GarrefenException {
            String providerName  = System.getProperty(_JSR105ProviderPropertyName, _defaultJSR105Provider);
            XMLSignatureFactory xmlSignatureFactory = null;
            javax.xml.crypto.dsig.XMLSignature xmlSignature = null;
            
            try {
                xmlSignatureFactory = XMLSignatureFactory.getInstance
                    ("DOM", (Provider) Class.forName(providerName).newInstance());
                
                try {
                    // Unmarshalling only builds the object model; no cryptographic validation is
                    // done here.
                    xmlSignature = xmlSignatureFactory.unmarshalXMLSignature(new DOMStructure(signatureElement));
                } catch (MarshalException e) {
                    throw new GarrefenException(e); // TODO Maybe a new exception is more appropriate
                }
                
            } catch (InstantiationException e) {
                // Reflection failures while loading the provider are wrapped just like the marshal
                // failure, so callers see only GarrefenException.
                throw new GarrefenException(e); // TODO Maybe a new exception is more appropriate
            } catch (IllegalAccessException e) {
                throw new GarrefenException(e); // TODO Maybe a new exception is more appropriate
            } catch (ClassNotFoundException e) {
                throw new GarrefenException(e); // TODO Maybe a new exception is more appropriate
            }
            
            return xmlSignature;
        }
        
        /**
         * Only X509Certificate entries inside X509Data are collected, and other KeyInfo or
         * X509Data content is skipped. For example, a KeyValue plus an X509Data holding two
         * certificates and a subject name yields a list of two.
         */
        @SuppressWarnings("unchecked")
        private List<X509Certificate> parseCertificates(javax.xml.crypto.dsig.XMLSignature xmlSignature) throws GarrefenException {
            KeyInfo xmlKeyInfo = xmlSignature.getKeyInfo();
            List<X509Certificate> certList = new ArrayList<X509Certificate>();
            
            // Get the X509 back.
            if (xmlKeyInfo != null) {
                for (Object keyInfoItem : xmlKeyInfo.getContent()) {
                    if (keyInfoItem instanceof X509Data) {
                        for (Object x509Item : ((X509Data) keyInfoItem).getContent()) {
                            if (x509Item instanceof X509Certificate) {
                                certList.add((X509Certificate) x509Item);
                            }
                        }
                    }
                }
            }
            // This also covers a null KeyInfo, which leaves the list empty.
            if (certList.isEmpty()) {
                throw new GarrefenException(new IllegalArgumentException("Signature contains no X509 certificate"));
            }
            
            return certList;
        }

        /**
         * Wraps the stored Signature element in an XMLSignature element and adds the timestamp
         * when it is non-blank.
         */
        public void toXml(StringBuffer buffer, int indent) {
            XmlUtil.addOpenStartTag(buffer, indent, this.getElementName());
            buffer.append(">\n");

            StringWriter elementOutputStream = new StringWriter();
            
            System.setProperty(_XMLTransformerPropertyName, _defaultXMLTransformerFactory);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer trans = null;
            try {
                trans = tf.newTransformer();
                // We want no extra whitespace.
                trans.setOutputProperty(OutputKeys.INDENT, "no");
                // We don't want the xml declaration.
                trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                // A Transformer built with no stylesheet copies the stored DOM element as it is,
                // so what gets written is the parsed element, not a re-marshalled form of the
                // XMLSignature object.
                trans.transform(new DOMSource(getSignatureElement()), 
                                new StreamResult(elementOutputStream));
            } catch (TransformerConfigurationException e) {
                // Errors are ignored.
            } catch (TransformerException e) {
                // See above comment.
            }

            buffer.append(elementOutputStream.toString());

            // Append the timestamp, if present.
            if (null != this.get_timestamp() && this.get_timestamp().trim().length() != 0) {
                buffer.append("<" + _ELEMENT_Timestamp +">");
                buffer.append(this.get_timestamp());
                buffer.append("</" + _ELEMENT_Timestamp +">\n");
            }
            
            XmlUtil.addEndTag(buffer, indent, this.getElementName());
        }

        /**
         * The outer parseXml matches child tags against this name.
         */
        public String getElementName() {
            return _ELEMENT_XMLSignature;
        }
    }

	/** Create an empty XMLSignedData. */
	public XMLSignedData() {
	}
	
	/** Parse from the given Element. */
	public XMLSignedData(Element element) throws GarrefenException {
		super();
		parseXml(element);
	}

	/**
	 * Flattens each signer's certificates in signer order and keeps duplicates; two signers with
	 * two certificates each give four entries, with the first signer's first.
	 */
	@SuppressWarnings("unchecked")
	public List getCertificates() {
		List certList = new ArrayList();
		for (XMLSignature signature : (List<XMLSignature>) getSignerInfos()) {
			certList.addAll(signature.getCertificates());
		}
		return certList;
	}

	/** Returns the name of the XML element associated with this type. */
	public String getElementName() { return ELEMENT; }

	/** Parses the XML at the given Element. */
	private void parseXml(Element element) throws GarrefenException {

		String contentBase64 = XmlUtil.getAttribute(element, ATT_SIGNED_CONTENT);
		if (contentBase64 != null) {
			setSignedContent(Base64.decode(contentBase64));
		}

		List xmlSignatures = new ArrayList();
        // Only direct element children are scanned; text nodes and other tags are skipped, and
        // document order is kept.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) node;
                String tag = child.getTagName();
                if (tag.equals(XMLSignature._ELEMENT_XMLSignature)) {
                    // A failure in any child's constructor propagates and aborts the whole parse.
                    xmlSignatures.add(new XMLSignature(child));
                }
            }
        } 
		// An empty list is passed when there are no XMLSignature children.
		setSignerInfos(xmlSignatures);
	}
	
	/** Append the XML form of this object to the given StringBuffer.  Properties
	 * from this class and also common properties from the Abstract class will be output. */
	public void toXml(StringBuffer buffer, int indent) {

		// The start tag stays open so the optional attribute can be appended; the ">" below closes
		// it.
		XmlUtil.addOpenStartTag(buffer, indent, getElementName());

		byte[] content = getSignedContent();
		if (content != null) {
			XmlUtil.addAttribute(buffer, ATT_SIGNED_CONTENT, Base64.encode(content));
		}

		buffer.append(">\n");
		
		List<XMLSignature> xmlSignatures = getSignerInfos();
		if (xmlSignatures != null) {
		    Iterator it = xmlSignatures.iterator();
		    while (it.hasNext()) {
		        XMLSignature xmlSignature = (XMLSignature) it.next();
		        // Each signer is written two spaces deeper than this element.
		        XmlObjectFactory.toXml(buffer, indent + 2, xmlSignature);
		    }
		}
		
		XmlUtil.addEndTag(buffer, indent, getElementName());
	}
}
