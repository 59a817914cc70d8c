/*
 * Signs a short text with an RSA key from a PKCS12 test resource and wraps the signature in
 * XMLSignedData XML. It then checks that the parsed object exposes the content, the certificate
 * and the signer's serial number. It also checks that the kept signature still validates and that
 * toXml parses back to the same content and certificate. A nested provider republishes the JDK's
 * XMLDSig services. The class-level hooks point the jsr105Provider system property at it and clear
 * the property after the class.
 */
package com.garrefen.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrefen.util.Base64;
import com.garrefen.util.XmlObjectFactory;

import java.io.InputStream;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSignedDataTest {

    /**
     * The JDK's XML signature services under a public class name: on Java 17
     * the JDK's own provider class is not accessible by reflection, so the
     * test names this one through the "jsr105Provider" property.
     */
    public static class TestDSigProvider extends Provider {
        /**
         * Copies each service of the installed "XMLDSig" provider under this provider, keeping
         * type, algorithm, class name and the MechanismType attribute. If no provider of that name
         * is installed, getProvider returns null and construction fails.
         */
        public TestDSigProvider() {
            super("TestXMLDSig", "1.0", "JDK XML signature services");
            for (final Provider.Service s : Security.getProvider("XMLDSig").getServices()) {
                Map attrs = new HashMap();
                // The attribute is copied only when present, so services without one are
                // registered with an empty attribute map.
                if (s.getAttribute("MechanismType") != null)
                    attrs.put("MechanismType", s.getAttribute("MechanismType"));
                // Overriding newInstance hands creation to the original service, so this provider
                // never instantiates the class by its name itself.
                putService(new Provider.Service(this, s.getType(), s.getAlgorithm(), s.getClassName(), null, attrs) {
                    public Object newInstance(Object param) throws NoSuchAlgorithmException {
                        return s.newInstance(param);
                    }
                });
            }
        }
    }

    @BeforeClass
    public static void useTestProvider() {
        // System properties are process-wide, which is why dropTestProvider clears this one after
        // the class.
        System.setProperty("jsr105Provider", TestDSigProvider.class.getName());
    }

    @AfterClass
    public static void dropTestProvider() {
        System.clearProperty("jsr105Provider");
    }

    /** Signs the content with the test key and returns the XMLSignedData XML. */
    private String sign(String content, PrivateKey key, X509Certificate cert) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // The DOM signature API works on namespace-aware documents, and the ds: elements are
        // created with namespaces.
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().newDocument();
        Element holder = doc.createElement("XMLSignature");
        doc.appendChild(holder);

        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        Element data = doc.createElement("Content");
        data.setTextContent(content);
        // Builds an enveloping signature. The Content element sits in a ds:Object with Id
        // "content", and the "#content" reference points at it, so the SHA-256 digest covers the
        // text.
        XMLObject obj = fac.newXMLObject(Collections.singletonList(new DOMStructure(data)), "content", null, null);
        Reference ref = fac.newReference("#content", fac.newDigestMethod(DigestMethod.SHA256, null));
        // SignedInfo combines inclusive canonicalization, the RSA-SHA256 signature method URI and
        // the single reference.
        SignedInfo si = fac.newSignedInfo(
            fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec)null),
            fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
            Collections.singletonList(ref));
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        // The certificate travels as X509Data in KeyInfo, which is where the reader gets the
        // certificate and serial number it is checked against below.
        KeyInfo ki = kif.newKeyInfo(Collections.singletonList(
            kif.newX509Data(Collections.singletonList(cert))));
        // sign appends the ds:Signature element as a child of the XMLSignature holder.
        fac.newXMLSignature(si, ki, Collections.singletonList(obj), null, null)
           .sign(new DOMSignContext(key, holder));

        Transformer t = TransformerFactory.newInstance().newTransformer();
        // Without a declaration, the serialized holder can be pasted as a child inside the
        // XMLSignedData element.
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(holder), new StreamResult(w));
        // signedContent repeats the text as Base64 of its UTF-8 bytes, and the XMLSignature holder
        // becomes the element's only child.
        return "<XMLSignedData signedContent='" + Base64.encode(content.getBytes("UTF-8")) + "'>"
            + w + "</XMLSignedData>";
    }

    @Test
    public void signedXmlDataIsReadWithItsSignerAndWrittenBack() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // The keystore resource is looked up next to this class on the classpath, and the finally
        // block closes it even if load fails.
        InputStream in = getClass().getResourceAsStream("signer.p12");
        try {
            ks.load(in, "changeit".toCharArray());
        }
        finally {
            in.close();
        }
        PrivateKey key = (PrivateKey)ks.getKey("signer", "changeit".toCharArray());
        X509Certificate cert = (X509Certificate)ks.getCertificate("signer");

        XMLSignedData data = (XMLSignedData)XmlObjectFactory.create(sign("approve jdoe", key, cert));
        assertEquals("approve jdoe", new String(data.getSignedContent(), "UTF-8"));
        assertEquals(cert, data.getCertificates().get(0));

        XMLSignedData.XMLSignature sig = (XMLSignedData.XMLSignature)data.getSignerInfos().get(0);
        assertEquals(cert.getSerialNumber(), sig.getSerialNumber());
        // Validation uses the certificate's public key on the signature element kept by the parsed
        // object, so the element must survive parsing unchanged.
        assertTrue(sig.getXmlSignature().validate(
            new DOMValidateContext(cert.getPublicKey(), sig.getSignatureElement())));

        // Writing the parsed object and parsing it again must keep the certificate and the decoded
        // content.
        XMLSignedData back = (XMLSignedData)XmlObjectFactory.create(data.toXml());
        assertEquals(cert, back.getCertificates().get(0));
        assertEquals("approve jdoe", new String(back.getSignedContent(), "UTF-8"));
    }
}
