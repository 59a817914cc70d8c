/*
 * Holds one answer to a security question, keyed by question id and login interface, with the
 * answer kept as EncryptedData. Plain-text answers are upper-cased before encryption, both in the
 * string constructor and when XML is parsed with the ascii flag set. toXml writes id, ascii,
 * suppliedQuestion and loginInterface as attributes and the encoded answer as content, and
 * parseXml reads the same layout back. An ascii answer read in is therefore written out again in
 * encoded form with ascii false.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

public class Answer extends AbstractXmlObject
{
    public static final String code_id = "$Id: Answer.java,v 1.7 2008/11/05 21:58:49 kd229373 Exp $";

    String _id;

    boolean _ascii;
    EncryptedData _answer;

    String _loginInterface; 

    String _suppliedQuestion;
    
    public static final String EL_ANSWER = "Answer";
    
    public Answer(String id, String answer, String loginInterface)
    {
        _ascii = false;
        _suppliedQuestion = null;
        _id = id;
        // Upper-casing here means answers that differ only in case are encrypted from the same
        // text.
        _answer = new EncryptedData(answer.toUpperCase());
        _loginInterface = loginInterface;
    }

    public Answer(String id, EncryptedData answer, String loginInterface)
    {
        _ascii = false;
        _suppliedQuestion = null;
        _id = id;
        _answer = answer;
        _loginInterface = loginInterface;
    }

    public Answer(Element e) throws GarrefenException
    {
        _ascii = false;
        _suppliedQuestion = null;
        parseXml(e);
    }

    public String getQuestionId()
    {
        return _id;
    }

    public EncryptedData getAnswer()
    {
        return _answer;
    }

    public void setAnswer(EncryptedData ans)
    {
        _answer = ans;
    }

    public boolean ascii()
    {
        return _ascii;
    }

    public void setAscii(boolean ascii)
    {
        _ascii = ascii;
    }

    public String getLoginInterface()
    {
        return _loginInterface;
    }

    public void setLoginInterface(String loginInterface)
    {
        _loginInterface = loginInterface;
    }

    public void setSuppliedQuestion(String questionString)
    {
        _suppliedQuestion = questionString;
    }
    
    public String getSuppliedQuestion()
    {
        return _suppliedQuestion;
    }

    public void toXml(StringBuffer b, int indent)
    {
        com.garrefen.util.XmlUtil.addIndent(b, indent);

        b.append("<Answer");
        XmlUtil.addAttribute(b, "id", _id);
        XmlUtil.addAttribute(b, "ascii", _ascii);
        XmlUtil.addAttribute(b, "suppliedQuestion", _suppliedQuestion);

        // A null interface is replaced by the all-interfaces default and stored back into the
        // field, so serializing changes the object.
        if (_loginInterface == null)
            _loginInterface = "UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES";

        XmlUtil.addAttribute(b, "loginInterface", _loginInterface);

        b.append(">");
        // Content is left out when there is no answer, which leaves an empty Answer element.
        if (_answer != null && _answer.toString() != null)
        {
            XmlUtil.addContent(b, _answer.toString());
        }
        b.append("</Answer>\n");
    }

    public void parseXml(Element e) throws GarrefenException
    {
        if(e == null)
            return;
        _id = XmlUtil.getAttribute(e, "id");
        _ascii = XmlUtil.getBooleanAttribute(e, "ascii");
        _suppliedQuestion = XmlUtil.getAttribute(e, "suppliedQuestion");
        _loginInterface = XmlUtil.getAttribute(e, "loginInterface");

        // Same default as in toXml, so a parsed answer never has a null login interface.
        if (_loginInterface == null)
            _loginInterface = "UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES";

        String answer = XmlUtil.getContent(e);
        EncryptedData epwd = null;
        // Ascii answers are encrypted in upper case
        if (_ascii)
        {
            // The content is plain text here, so it is upper-cased and encrypted; the flag is then
            // cleared because _answer now holds encrypted data.
            _answer = new EncryptedData(answer.toUpperCase());
            _ascii = false;
        }
        else if (answer != null) {
            // Otherwise the content is already encoded and is decoded with fromString; with no
            // content, _answer keeps its previous value.
            _answer = new EncryptedData();
            _answer.fromString(answer);
        }
    }

    public String getElementName() {
        return EL_ANSWER;
    }
}
