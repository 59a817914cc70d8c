/*
 * Base XML object holding signed content bytes with lists of signer infos and certificates. Each
 * setter stores its argument as given, and the string accessors convert the content to and from
 * UTF-8.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;

import java.io.UnsupportedEncodingException;
import java.util.List;

public abstract class AbstractSignedData extends AbstractXmlObject {

    /**
     * Assigned and returned by reference, so callers share the same array.
     */
    private byte[] _signedContent;
    private List _signerInfos;
    private List _certificates;
    
    protected AbstractSignedData() {
    }
    
    public byte[] getSignedContent() {
        return _signedContent;
    }

    public void setSignedContent(byte[] content) {
        this._signedContent = content;
    }

    /**
     * Null content gives null; UTF-8 is a charset every Java platform supports, so the
     * RuntimeException wrap is not expected to fire.
     */
    public String getSignedContentAsString() {
        byte[] signedContent = getSignedContent();
        if (signedContent == null) {
            return null;
        } else {
            try {
                return new String(signedContent, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A null string stores null bytes. Characters outside ASCII take two to four bytes each, so
     * the array can be longer than the string.
     */
    public void setSignedContentAsString(String value) {
        byte[] bytes;
        if (value == null) {
            bytes = null;
        } else {
            try {
                bytes = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        setSignedContent(bytes);
    }

    public List getSignerInfos() {
        return _signerInfos;
    }

    public void setSignerInfos(List signerInfos) {
        this._signerInfos = signerInfos;
    }

    public List getCertificates() {
        return _certificates;
    }
    
    public void setCertificates(List certificates) {
        this._certificates = certificates;
    }
}
