/*
 * Holds the list-synchronization settings stored as the extension of the repository Configuration
 * named "CacheConfig", parsed from and written back to XML under three wrapper elements.
 * getCacheConfig loads, validates and caches one instance in a static field, and the static
 * getters read only that cached instance. Callers must therefore call getCacheConfig successfully
 * before any static getter, or those getters throw InternalError.
 */
package com.garrefen.session;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Configuration;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.InternalError;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * This serves as a brief container for the CacheConfig object stored
 * as a custom Configuration extension in the repository.  It exists
 * to hold configuration information needed in advance of the cache
 * configuration.
 *  
 */

public class CacheConfig
 extends AbstractXmlObject {

    public static final String code_id = "$Id: CacheConfig.java,v 1.4 2008/11/05 21:56:55 devuser Exp $";
    
    public final static String ELEMENT = "CacheConfig";
    
    public final static String LIST_SYNCHRONIZATION_ENABLED_WRAPPER = "ListSynchEnabled";
    public final static String UPDATE_POLL_RATE_WRAPPER = "UpdateSynchPollRate";
    public final static String DELETE_POLL_RATE_WRAPPER = "DeleteSynchPollRate";
    
    /**
     * Shared by every caller in the JVM and assigned only after checkCacheConfig passes, so it
     * never holds an instance that failed validation.
     */
    protected static CacheConfig _singleton;
    
    boolean _listSynchronizationEnabled;

    long _updatePollRate;
    long _deletePollRate;

    String _name;
    
    public static final String ATT_NAME = "name";
    
    public String getElementName() {
        return ELEMENT;
    }
        
    /**
     * Defaults: synchronization off and both poll rates zero.
     */
    public CacheConfig() {
        _listSynchronizationEnabled = false;
        _deletePollRate = 0;
        _updatePollRate = 0;
    }
    
    /**
     * parseXml assigns only the wrappers it finds, so missing settings keep Java defaults (false,
     * 0). A null element leaves every field at its default, including a null _name.
     */
    public CacheConfig(Element e)
      throws GarrefenException {
        parseXml(e);
    }
    
    /**
     * Synchronized so that concurrent first calls load and assign only once. After that, the repo
     * argument is ignored and the cached instance is returned without re-reading. If the extension
     * is missing or fails validation, the exception leaves _singleton null, so the next call tries
     * the repository again.
     */
    public static synchronized CacheConfig getCacheConfig(Repository repo)
            throws GarrefenException {
        if (_singleton == null) {
            Configuration config = (Configuration)repo.get(Type.CONFIGURATION, "CacheConfig");            
            CacheConfig conf = (CacheConfig)config.getExtension();
            if (conf == null) {
                throw new GarrefenException(new Message("SES_CANNOT_FIND_CACHE_CONFIG", null));
            }
            checkCacheConfig(conf);
            _singleton = conf;
        }
        return _singleton;
    }
    
    private static void checkCacheConfig(CacheConfig conf)
      throws GarrefenException {
        // Rates are checked only when synchronization is enabled. With it disabled, even negative
        // rates are accepted.
        if (conf._listSynchronizationEnabled) {
            // None of these values can be negative.
            if ((conf._updatePollRate < 0) || (conf._deletePollRate < 0)) {
                Object[] args = { UPDATE_POLL_RATE_WRAPPER, 
                                  DELETE_POLL_RATE_WRAPPER };
                throw new GarrefenException(new Message("SES_CACHE_CONFIG_POSITIVE_ERROR", args));
            }
            // DeleteSynchPollRate >= (2 * UpdateSynchPollRate)
            if ((conf._updatePollRate > 0) && 
                (conf._deletePollRate > 0) && 
                (conf._deletePollRate < (2 * conf._updatePollRate))) {
                Object[] args = { DELETE_POLL_RATE_WRAPPER, 
                                  UPDATE_POLL_RATE_WRAPPER };
                throw new GarrefenException(new Message("SES_CACHE_CONFIG_VALUE_ERROR", args));
            }
        }
    }
    
    /**
     * Reads the cached instance, not the repository, so a later change to the stored configuration
     * is not seen here.
     */
    public static boolean listSynchronizationEnabled()
        throws GarrefenException {
        if (_singleton != null) {
            return _singleton._listSynchronizationEnabled;
        } else {
            throw new InternalError("CacheConfig not initialized");
        }
    }    
    
    public static long getUpdatePollRate()
        throws GarrefenException {
        if (_singleton != null) {
            return _singleton._updatePollRate;
        } else {
            throw new InternalError("CacheConfig not initialized");
        }
    }

    public static long getDeletePollRate()
        throws GarrefenException {
        if (_singleton != null) {
            return _singleton._deletePollRate;
        } else {
            throw new InternalError("CacheConfig not initialized");
        }
    }

    
    private void parseXml(Element e)
        throws GarrefenException {
        if (e != null) {
            _name = XmlUtil.getAttribute(e, ATT_NAME);
            // Children may appear in any order, and unrecognised tag names are skipped; a repeated
            // wrapper overwrites the earlier value.
            for (Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil.getNextElement(child)) {
                if (child.getTagName().equals(LIST_SYNCHRONIZATION_ENABLED_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        // Each wrapper holds one child element that XmlObjectFactory turns into an
                        // object. The cast and unboxing expect a Boolean here and a Long for the
                        // rates, so any other type throws ClassCastException.
                        _listSynchronizationEnabled = (Boolean)XmlObjectFactory.create(list);
                    }
                } else if (child.getTagName().equals(UPDATE_POLL_RATE_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _updatePollRate = (Long)XmlObjectFactory.create(list);
                    }
                } else if (child.getTagName().equals(DELETE_POLL_RATE_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        _deletePollRate = (Long)XmlObjectFactory.create(list);
                    }
                }
            }
        }
    }

    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        b.append(">\n");
        int indent2 = indent + 2;
        // Writes the three wrappers in a fixed order that parseXml does not depend on. The rates
        // are boxed as Long so that parseXml's casts accept them when read back.
        XmlObjectFactory.toXml(b, indent, LIST_SYNCHRONIZATION_ENABLED_WRAPPER, Boolean.valueOf(_listSynchronizationEnabled));
        XmlObjectFactory.toXml(b, indent, UPDATE_POLL_RATE_WRAPPER, new Long(_updatePollRate));
        XmlObjectFactory.toXml(b, indent, DELETE_POLL_RATE_WRAPPER, new Long(_deletePollRate));
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }
}
