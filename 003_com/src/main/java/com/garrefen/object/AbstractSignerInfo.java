/*
 * Base XML object describing one signer: signature bytes, algorithm name, issuer DN and serial
 * number. Subclasses define parseXml, which the Element constructor calls to fill these fields.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;

import java.math.BigInteger;

import org.w3c.dom.Element;

public abstract class AbstractSignerInfo extends AbstractXmlObject {

    /**
     * Stored and returned by reference; no copy is made.
     */
    private byte[] _signature;
    private String _signatureAlgorithm;
    private String _issuerDN;
    private BigInteger _serialNumber;

    protected AbstractSignerInfo() {
    }

    protected AbstractSignerInfo(Element element) throws GarrefenException {
        // Runs during superclass construction, before the subclass constructor body and field
        // initializers run; those initializers then overwrite any subclass field values parseXml
        // set.
        parseXml(element);
    }

    public String getIssuerDN() {
        return _issuerDN;
    }

    public void setIssuerDN(String issuerDN) {
        this._issuerDN = issuerDN;
    }

    public byte[] getSignature() {
        return _signature;
    }

    public BigInteger getSerialNumber() {
        return _serialNumber;
    }

    public void setSerialNumber(BigInteger serialNumber) {
        this._serialNumber = serialNumber;
    }
    
    public void setSignature(byte[] signature) {
        this._signature = signature;
    }

    public String getSignatureAlgorithm() {
        return _signatureAlgorithm;
    }

    public void setSignatureAlgorithm(String algo) {
        this._signatureAlgorithm = algo;
    }

    abstract protected void parseXml(Element element) throws GarrefenException;
}
