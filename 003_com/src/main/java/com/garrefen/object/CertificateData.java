package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Base64;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class contains the configuration data used by the CertificateDataManager.  
 */
public class CertificateData extends AbstractXmlObject {

    static public final String code_id = "$Id: CertificateData.java,v 1.12.8.1 2009/05/07 16:21:17 builduser Exp $";
    
    public static final String REPOSITORY_ID = "#ID#Configuration:CertificateData";
    
    public static final String REPOSITORY_NAME = "Certificate Data"; 

    /* Variable Keys */

    public static final String KEY_TRUSTED_CA_CERTS_KEYSTORE = "TRUSTED_CA_CERTS_KEYSTORE";

    public static final String KEY_CRL_URLS = "CRL_URLS";

    public static final String KEY_CRL_CACHE_LIFETIME = "CRL_CACHE_LIFETIME";

    public static final String KEY_CRL_CHECKING_DISABLED = "CRL_CHECKING_DISABLED";
    
    public static final String KEY_OCSP_CHECKING_ENABLED = "OCSP_CHECKING_ENABLED";
    
    public static final String KEY_OCSP_RESPONDER_URL = "OCSP_RESPONDER_URL";
    
    public static final String KEY_OCSP_RESPONDER_SUBJECT_NAME = "OCSP_RESPONDER_SUBJECT_NAME";

    // JCE Policy Keys
    public static final String KEY_CERT_POLICY_QUALIFIERS_REJECTED = "CERT_POLICY_QUALIFIERS_REJECTED";

    public static final String KEY_CERT_EXPLICIT_POLICY_REQUIRED = "CERT_EXPLICIT_POLICY_REQUIRED";

    public static final String KEY_CERT_ANY_POLICY_INHIBITED = "CERT_ANY_POLICY_INHIBITED";

    public static final String KEY_CERT_POLICY_MAPPING_INHIBITED = "CERT_POLICY_MAPPING_INHIBITED";



    /* Attributes */

    private String _certificateDataManager;
    
    private GenericObject _variables;
    
    
    /* Element Names */
    
    public static final String ELEMENT = "CertificateData";
    
    
    // Attribute Names
    private static final String ATT_CERTIFICATE_DATA_MANAGER = "certificateDataManager";
    
    // Element Names
    private static final String ELEMENT_VARIABLES = "Variables";

    
    /**
     * Default constructor.
     */
    public CertificateData() {

    }
    
    
    /**
     * Constructor that parses the given XML representation of a CertificateData.
     * 
     * @param element XML element representing the CertificateData. 
     * @throws GarrefenException If parsing fails.
     * 
     * @see #parseXml
     */
    public CertificateData(Element element) throws GarrefenException {

        parseXml(element);
        
    }

    /**
     * Get the cache lifetime for the CRLs.
     * 
     * @return CRL cache lifetime
     */
    public long getCRLCacheLifetime() {

        long rv = getLongVariable(KEY_CRL_CACHE_LIFETIME);
        
        if (rv == 0) rv = 30 * 1000L;
        
        return rv;
        
    }

    /**
     * Set the CRL cache lifetime.
     * 
     * @param val CRL cache lifetime
     */
    public void setCRLCacheLifetime(long val) {

        setVariable(KEY_CRL_CACHE_LIFETIME, Long.valueOf(val));
        
    }


    /**
     * Return whether or not revocation checking is disabled.
     * 
     * @return true if revocation checking is disabled, false otherwise
     */
    public boolean isRevocationCheckingDisabled() {
        
        return getBooleanVariable(KEY_CRL_CHECKING_DISABLED);
        
    }


    /**
     * Set whether or not revocation checking is disabled.
     * 
     * @param disabled true if revocation checking is disabled, false otherwise
     */
    public void setRevocationCheckingDisabled(boolean disabled) {

        setVariable(KEY_CRL_CHECKING_DISABLED, Boolean.valueOf(disabled));

    }


    public boolean isOCSPCheckingEnabled() {
        
        return getBooleanVariable(KEY_OCSP_CHECKING_ENABLED);
        
    }


    public void setOCSPCheckingEnabled(boolean enabled) {

        setVariable(KEY_OCSP_CHECKING_ENABLED, Boolean.valueOf(enabled));

    }

    public String getOCSPResponderURL() {

        return getStringVariable(KEY_OCSP_RESPONDER_URL);

    }

    public void setOCSPResponderURL(String responderUrl) {

        setVariable(KEY_OCSP_RESPONDER_URL, responderUrl);
            
    }

    public String getOCSPResponderSubjectName() {
        
        return getStringVariable(KEY_OCSP_RESPONDER_SUBJECT_NAME);
        
    }

    public void setOCSPResponderSubjectName(String name) {
        setVariable(KEY_OCSP_RESPONDER_SUBJECT_NAME, name);
    }
    
    
    /**
     * JCE Policy parameters
     */
    public String isCertPolicyQualifiersRejected() {

        return getStringVariable(KEY_CERT_POLICY_QUALIFIERS_REJECTED);

    }

    public void setCertPolicyQualifiersRejected(boolean enabled) {

        setVariable(KEY_CERT_POLICY_QUALIFIERS_REJECTED, enabled);
        
    }

    public String isCertExplicitPolicyRequired() {

        return getStringVariable(KEY_CERT_EXPLICIT_POLICY_REQUIRED);
        
    }

    public void setCertExplicitPolicyRequired(boolean enabled) {

        setVariable(KEY_CERT_EXPLICIT_POLICY_REQUIRED, enabled);
        
    }

    public String isCertAnyPolicyInhibited() {
        
        return getStringVariable(KEY_CERT_ANY_POLICY_INHIBITED);
        
    }

    public void setCertAnyPolicyInhibited(boolean enabled) {
        
        setVariable(KEY_CERT_ANY_POLICY_INHIBITED, enabled);
        
    }

    public String isCertPolicyMappingInhibited() {

        return getStringVariable(KEY_CERT_POLICY_MAPPING_INHIBITED);
        
    }

    public void setCertPolicyMappingInhibited(boolean enabled) {

        setVariable(KEY_CERT_POLICY_MAPPING_INHIBITED, enabled);
        
    }


    /**
     * Get the trusted CA certificates KeyStore as a byte array.
     * 
     * @return KeyStore bytes, or null if not configured
     */
    public byte[] getTrustedCACertsKeystoreBytes() {
        
        String keystoreBase64 = (String)getVariable(KEY_TRUSTED_CA_CERTS_KEYSTORE);
        
        if (keystoreBase64 == null) return null;
        
        return Base64.decode(keystoreBase64);
        
    }
    
    /**
     * Set the trusted CA certificates KeyStore bytes.
     * 
     * @param bytes KeyStore bytes containing trusted CA certificates, or null
     */
    public void setTrustedCACertsKeystoreBytes(byte[] bytes) {

        String keystoreBase64 = (bytes == null) ? null : Base64.encode(bytes);
        
        setVariable(KEY_TRUSTED_CA_CERTS_KEYSTORE, keystoreBase64);
        
    }

    /**
     * Get a List of CRL URLs (strings).
     * 
     * @return List of CRL URLs
     */
    public List getCRLURLs() {
        return (List)getVariable(KEY_CRL_URLS);

    }
    
    /**
     * Set the list of URLs to use to fetch revocation lists.
     * 
     * @param urls List of URLs (strings)
     */
    public void setCRLURLs(List urls) {

        setVariable(KEY_CRL_URLS, urls);
        
    }


    /**
     * Get the configured CertificateDataManager.
     * 
     * @return CertificateDataManager to use
     */
    public String getCertificateDataManager() {
        
        return _certificateDataManager;
        
    }
    
    /**
     * Set the CertificateDataManager to use.
     * 
     * @param mgr CertificateDataManager to use
     */
    public void setCertificateDataManager(String mgr) {

        _certificateDataManager = mgr;
        
    }

    /**
     * Get the underlying variables object. 
     * 
     * @return variables
     */
    public GenericObject getVariables() {
        
        return _variables;
        
    }

    /**
     * Set the variables object directly.
     * 
     * @param vars variables
     */
    public void setVariables(GenericObject vars) {

        _variables = vars;
        
    }
    
    /**
     * Get a variable from the variables map.
     * 
     * @param name Name 
     * @return variable value
     */
    public Object getVariable(String name) {
        
        if (_variables == null) return null;
        
        return _variables.get(name);
        
    }


    /**
     * Get a variable from the variables map as a long.
     * 
     * @param name Name 
     * @return variable value
     */
    public long getLongVariable(String name) {
        
        if (_variables == null) return 0L;
        
        return _variables.getLong(name);
        
    }
    

    /**
     * Get a variable from the variables map as a boolean.
     * 
     * @param name Name 
     * @return variable value
     */
    public boolean getBooleanVariable(String name) {
        
        if (_variables == null) return false;
        
        return _variables.getBoolean(name);
        
    }
    

    /**
     * Get a variable from the variables map as a String.
     * 
     * @param name Name 
     * @return variable value
     */
    public String getStringVariable(String name) {
        
        if (_variables == null) return null;
        
        return _variables.getString(name);
        
    }
    

    /**
     * Set a variable in the variables map.
     * 
     * @param name Name 
     * @param value variable value
     */
    public void setVariable(String name, Object value) {
        
        if (_variables == null) _variables = new GenericObject();

        _variables.put(name, value);
        
    }
    

    /**
     * Parse the given CertificateData XML element into this object.
     * 
     * @param element XML Element to parse
     * @throws GarrefenException If parsing fails
     * 
     * @see #toXml(StringBuffer,int)
     */
    private void parseXml(Element element) throws GarrefenException {

        setCertificateDataManager(XmlUtil.getAttribute(element, ATT_CERTIFICATE_DATA_MANAGER));
        
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            
            Element child = (Element)n;
            String tag = child.getTagName();
            
            if (tag.equals(ELEMENT_VARIABLES)) {
                setVariables((GenericObject)XmlObjectFactory.createWrappered(child));
            }
        }
        
    }


    /**
     * Add this object as an XML string to the given StringBuffer, which is 
     * indented the specified number of spaces.
     * 
     * @param b StringBuffer to write to
     * @param indent Number of spaces to indent
     * 
     * @see #parseXml(Element)
     */
    public void toXml(StringBuffer b, int indent) {
        
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_CERTIFICATE_DATA_MANAGER, getCertificateDataManager());
        b.append(">\n");
        
        GenericObject variables = getVariables();
        if (variables != null) {
            XmlUtil.addStartTag(b, indent+2, ELEMENT_VARIABLES, true);
            XmlObjectFactory.toXml(b, indent+4, variables);
            XmlUtil.addEndTag(b, indent+2, ELEMENT_VARIABLES);
        }
        
        XmlUtil.addEndTag(b, indent, getElementName());
    }
    

    /**
     * Get the XML element name of this object (used for toXml()).
     * 
     * @return XML Element name
     */
    public String getElementName() {
        
        return ELEMENT;
        
    }

}
