package com.garrefen.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.w3c.dom.Element;

/**
 * A handler to read and write X509Certificates.
 */
class XmlX509Certificate implements XmlObjectHandler {

    /** Default constructor. */
    public XmlX509Certificate() {
    }


    public String getElementName() {
        return "X509Certificate";
    }

    public Class getHandledClass() {
        return X509Certificate.class;
    }

    public void toXml(StringBuffer b, int indent, Object obj) {
        if (obj != null) {
            XmlUtil.addStartTag(b, indent, "X509Certificate", false);

            // Convert to Base64 and add data.
            X509Certificate cert = (X509Certificate) obj;
            try {
                // getEncoded returns the DER form, which is stored as Base64 text. If encoding
                // fails, the element is left empty.
                byte certdata[] = cert.getEncoded();
                b.append(Base64.encode(certdata));
            } catch ( CertificateEncodingException cee ) {
                // leave the element empty
            }

            XmlUtil.addEndTag(b, 0, "X509Certificate");
        }
    }

    public Object create(Element e) throws GarrefenException {
        String s = XmlUtil.getContent(e);
        X509Certificate cert = null;
        try {
            // Reverses toXml: the Base64 text is decoded to DER bytes and read by the standard
            // X.509 factory. Malformed certificate data surfaces as a GarrefenException wrapping
            // the CertificateException.
            byte certdata[] = Base64.decode(s);
            ByteArrayInputStream certStream = new ByteArrayInputStream(certdata);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) factory.generateCertificate(certStream);
            return cert;
        } catch (CertificateException ce) {
            throw new GarrefenException(ce);
        }
   }
}
