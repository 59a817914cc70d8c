/*
 * Records one control request on a task as its name, the user who made it and a date, and turns it
 * into an XML element and back. The name-and-user constructor stamps the current time. The Element
 * constructor reads back the same three attributes that toXml writes, so an event survives being
 * stored in a task's variables and read again.
 */
package com.garrefen.task;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * A control request made on a task (suspend, resume, terminate,
 * scheduled launch): what, by whom and when. The task manager keeps
 * them in the task's "taskEvents" variable.
 */
public class TaskEvent extends AbstractXmlObject {

    public static final String code_id =
        "$Id: TaskEvent.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ELEMENT = "TaskEvent";

    public static final String SUSPEND = "suspend";
    public static final String RESUME = "resume";
    public static final String TERMINATE = "terminate";
    public static final String LAUNCH = "launch";

    static final String ATT_NAME = "name";
    static final String ATT_USER = "user";
    static final String ATT_DATE = "date";

    String _name;
    String _user;
    Date _date;

    public TaskEvent(String name, String user) {
        _name = name;
        _user = user;
        // The request time is the moment the event object is built, not when the task is later
        // saved.
        _date = new Date();
    }

    public TaskEvent(Element e) throws GarrefenException {
        _name = XmlUtil.getAttribute(e, ATT_NAME);
        _user = XmlUtil.getAttribute(e, ATT_USER);
        _date = XmlUtil.getDateAttribute(e, ATT_DATE);
    }

    public String getName() { return _name; }

    public String getUser() { return _user; }

    public Date getDate() { return _date; }

    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Writes one empty TaskEvent element: the start tag carries all three attributes and is closed
     * at once, with no child content.
     */
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        XmlUtil.addAttribute(b, ATT_USER, _user);
        XmlUtil.addAttribute(b, ATT_DATE, _date);
        XmlUtil.closeStartTagAndEndElement(b);
    }
}
