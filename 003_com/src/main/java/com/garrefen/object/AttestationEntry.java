package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.Serializable;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * An AttestationEntry represents a single attestation entry.
 */
public class AttestationEntry extends AbstractXmlObject implements Serializable, AttributeBag {

   //////////////////////////////////////////////////////////////////////////////
   //
   // Constants
   //
   //////////////////////////////////////////////////////////////////////////////

   public static final String code_id = "$Id: AttestationEntry.java,v 1.11 2008/11/05 21:58:49 builder Exp $";

   private static final String CLASS = "com.garrefen.object.AttestationEntry";
   private static final Trace TRACE = TraceManager.getTrace(CLASS);
 
   //////////////////////////////////////////////////////////////////////////////
   //
   // Fields
   //
   //////////////////////////////////////////////////////////////////////////////

   /** Attribute of entry that specifies the status */
   private String _status;

   /** Attribute of entry that specifies the attestor */
   private String _attestor;

   /** Attribute of entry that specifies the time */
   private long _time;

   /** Attribute of entry that is a free-form description */
   private String _comment;


   //////////////////////////////////////////////////////////////////////////////
   //
   // Constructors
   //
   //////////////////////////////////////////////////////////////////////////////

   /**
    * Default constructor
    */
   public AttestationEntry() {
   }

   /**
    * Convenience constructor
    */
   public AttestationEntry(String status, String attestor, Date time, String comment) {
      // _time is held as milliseconds since the epoch, and 0 stands for unset.
      _status = status;
      _attestor = attestor;
      // A null time leaves _time at 0, which getTime reports as the epoch.
      if (time != null) {
         _time = time.getTime();
      }
      _comment = comment;
   }

   //////////////////////////////////////////////////////////////////////////////
   //
   // Methods
   //
   //////////////////////////////////////////////////////////////////////////////

   /**
    * Gets the attestor attribute of this entry.  Returns null if unset.
    */
   public String getAttestor() {
      return _attestor;
   }

   /**
    * Sets the attestor attribute for this entry.  To unset the attribute,
    * supply null as the value.
    */
   public void setAttestor(String attestor) {
      _attestor = attestor;
   }

   /**
    * Gets the comment attribute of this entry.  Returns null if unset.
    */
   public String getComment() {
      return _comment;
   }

   /**
    * Sets the comment attribute for this entry.  To unset the attribute,
    * supply null as the value.
    */
   public void setComment(String comment) {
      _comment = comment;
   }

   /**
    * Gets the time attribute of this entry.  Returns the epoch if unset.
    */
   public Date getTime() {
      // A new Date is built on every call, so changing the returned Date does not change this
      // entry.
      return new Date(_time);
   }

   /**
    * Sets the time attribute for this entry.  A null value is ignored.
    */
   public void setTime(Date time) {
      if (time != null) {
         _time = time.getTime();
      }
   }

   /**
    * Gets the status attribute of this entry.  Returns null if unset.
    */
   public String getStatus() {
      return _status;
   }

   /**
    * Sets the status attribute for this entry.  To unset the attribute,
    * supply null as the value.
    */
   public void setStatus(String status) {
      _status = status;
   }

   /*
    * Object Overrides
    */

   public int hashCode() {
      // The result XORs the hashes of the same four fields that equals compares, so equal entries
      // hash alike. Equal status and attestor strings cancel: "x" and "x" contribute 0.
      int rv = 0;
      if (_status != null) {
         rv ^= _status.hashCode();
      }
      if (_attestor != null) {
         rv ^= _attestor.hashCode();
      } 
      // An unset time (0) adds nothing, matching equals, which compares _time directly.
      if (_time != 0) {
         rv ^= (new Long(_time)).hashCode();
      } 
      if (_comment != null) {
         rv ^= _comment.hashCode();
      }
      return rv;
   }

   /**
    * Private null-safe equality helper.
    */
   private static boolean equals(Object o1, Object o2) {
      if (o1 == null) {
         return o2 == null;
      } else if (o2 == null) {
         return false;
      }
      return o1.equals(o2);
   }

   public boolean equals(Object o) {
      if (o instanceof AttestationEntry) {
         AttestationEntry other = (AttestationEntry)o;
         return (equals(_attestor, other._attestor) 
                  && equals(_status, other._status)
                  && _time == other._time
                  && equals(_comment, other._comment));
      }
      return false;
   }

   public String toString() {
      // Only attestor and status appear; time and comment are omitted.
      return "( " + _attestor + ", " + _status + " )";
   }


   //////////////////////////////////////////////////////////////////////////////
   //
   // Parsing and Output
   //
   //////////////////////////////////////////////////////////////////////////////

   public static final String ELEMENT = "AttestationEntry";

   private static final String ATT_ATTESTOR = "attestor";
   private static final String ATT_STATUS   = "status";
   private static final String ATT_TIME     = "time";
   private static final String ATT_COMMENT  = "comment";


   public AttestationEntry(Element e) throws GarrefenException
   {
      parseXml(e);
   }


   public String getElementName() {
      return ELEMENT;
   }

   public void toXml(StringBuffer b, int indent)
   {
       XmlUtil.addOpenStartTag(b, indent, ELEMENT);
       XmlUtil.addAttribute(b, ATT_ATTESTOR, _attestor);
       XmlUtil.addAttribute(b, ATT_STATUS, _status);
       // time is always written, even when 0, and parseXml reads it back as 0.
       XmlUtil.addAttribute(b, ATT_TIME, _time);
       XmlUtil.closeStartTag(b);
       // The comment is written as a child element rather than an attribute, and parseXml reads it
       // back from the first child element.
       XmlObjectFactory.toXml(b, indent + 2, _comment);
       XmlUtil.addEndTag(b, indent, ELEMENT);
   }

   public void parseXml(Element e) throws GarrefenException
   {
       // A null element leaves every field unchanged.
       if (e != null) {
           _attestor = XmlUtil.getAttribute(e, ATT_ATTESTOR);
           _status = XmlUtil.getAttribute(e, ATT_STATUS);
           String tmp = XmlUtil.getAttribute(e, ATT_TIME);
           if (tmp != null) {
               // A non-numeric time makes Long.parseLong throw NumberFormatException, which is
               // unchecked and not wrapped in GarrefenException.
               _time = Long.parseLong(tmp);
           }

           Element child = XmlUtil.getChildElement(e);
           if (child != null) {
               // The cast assumes the child element decodes to a String. Any other object type
               // throws ClassCastException.
               _comment = (String)XmlObjectFactory.create(child);
           }
       }
   }



   //-------------------------------------------------------------------------
   //
   // AttributeBag Methods
   //
   //-------------------------------------------------------------------------
   
   /*
    * Returns the corresponding WSAttribute object for the given 
    * IDMObjectClassAttribute
    */
    public WSAttribute getAttributeValues(IDMObjectClassAttribute attrDef) {
      // Lookup is by name only, and a null attrDef throws NullPointerException here.
      return getAttributeValues(attrDef.getName());
   }
    
   /*
    * Returns the corresponding WSAttribute object for the given 
    * attribute (by name)
    */
    protected WSAttribute getAttributeValues(String attrName)
    {

    
        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);

        WSAttribute wsa = null;
        
        if (attrName != null)
        {
           Attribute attr = Attribute.findAttribute(attrName);
    
           if (Attribute.ATTESTATION_ATTESTOR.equals(attr))
           {
              String attestor = this.getAttestor();
              if (attestor != null)
              {
                 wsa = new WSAttribute(Attribute.ATTESTATION_ATTESTOR, attestor);
              }
    
           }
           else if (Attribute.COMMENT.equals(attr))
           {
              String comment = this.getComment();
              if (comment != null)
              {
                 wsa = new WSAttribute(Attribute.COMMENT, comment);
              }
           }
           else if (Attribute.STATUS.equals(attr))
           {
              String status = this.getStatus();
              if (status != null)
              {
                 wsa = new WSAttribute(Attribute.STATUS, status);
              }
           }
           else if (Attribute.TIME.equals(attr))
           {
              // getTime never returns null, so TIME is always present. An unset entry reports the
              // epoch.
              Date time = this.getTime();
              if (time != null)
              {
                 wsa = new WSAttribute(Attribute.TIME, time);
              }
           }
           else if (Attribute.PRIMARY_OBJECT_CLASS.equals(attr)) { 
              // The object class is looked up under the fixed name "AttestationEntry". If the
              // schema has no such class, the attribute is absent.
              IDMObjectClass primaryObjectClass = IDMSchema.getObjectClass("AttestationEntry");
              if (primaryObjectClass != null) { 
                  wsa = new WSAttribute(Attribute.PRIMARY_OBJECT_CLASS, primaryObjectClass);
              }
           } else if (Attribute.OBJECT_CLASS.equals(attr)) {
               IDMObjectClass primaryObjectClass = IDMSchema.getObjectClass("AttestationEntry");
               if (primaryObjectClass != null) { 
                   // OBJECT_CLASS carries the whole class hierarchy with string syntax, whereas
                   // PRIMARY_OBJECT_CLASS carries the single class.
                   wsa = new WSAttribute(Attribute.OBJECT_CLASS.getName(), 
                                         IDMSchema.getObjectClassHierarchy(primaryObjectClass), 
                                         Syntax.STRING);
               }           
           } else {
              // attribute not found
              String msg = "Found no value for attribute: " + attrName;
              // Unknown attribute names are only traced, and null is returned.
              TRACE.info3(METHOD, msg);
           }
        }
    
        TRACE.exit2(METHOD, wsa);
        return wsa;
    }
}
