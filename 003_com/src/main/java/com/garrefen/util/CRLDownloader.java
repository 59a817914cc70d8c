package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.CRL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchResult;

public class CRLDownloader {

    /**
     * This class caches relevant contents of a CRL download.
     */
    private static class CacheEntry 
    {
        /**
         * Set to the time the request started, before the download ran, so an entry's age also
         * counts the download time.
         */
        private Date _timestamp;
        private Collection _crls;
        
        public CacheEntry(Date timestamp, Collection crls) {
            _timestamp = timestamp;
            _crls = crls;
        }
        
        public Date getTimestamp() {
            return _timestamp;
        }
        
        public Collection getCRLs() {
            return _crls;
        }
    }
    
    
    /**
     * Default cache lifetime: 30 seconds.
     */
    public static final long DEFAULT_CACHE_LIFETIME = 30000L;
    
    private long _cacheLifetime;
    /**
     * Keyed by the exact URL string, so URLs that differ only in spelling or case get separate
     * entries. The shown code only adds or replaces entries and never removes them.
     */
    private Map _crlCache = new HashMap();
    
    public CRLDownloader() {
        this(DEFAULT_CACHE_LIFETIME);
    }
    
    /**
     * The lifetime is in milliseconds. With zero or less, the check age < lifetime fails, so every
     * cached call downloads again, although it still stores the result.
     */
    public CRLDownloader(long cacheLifetime) {
        _cacheLifetime = cacheLifetime;
    }

    /**
     * With cache false this always downloads and neither reads nor updates the cache. It either
     * returns at least one CRL or throws GarrefenException.
     */
    public Collection downloadCRLs(String url, boolean cache) 
        throws GarrefenException {
        
        final String METHOD = "downloadCRLs";
        
        if (!cache)
            return downloadCRLsNoCache(url);
        
        // Taken once and used both for the age check and for the nextUpdate check. It also becomes
        // the new entry's timestamp.
        Date now = new Date();
        CacheEntry entry = null;
        
        synchronized(_crlCache) {
            entry = (CacheEntry)_crlCache.get(url);
        }
        
        boolean cacheValid = false;

        if (entry != null) {
            // Example: with the default 30000 ms, an entry stored at time T is reused at T+29999
            // and refetched at T+30000, because the comparison is strict.
            long age = now.getTime() - entry.getTimestamp().getTime();
            cacheValid = (age < _cacheLifetime);

            // If the cache entry is still within the cache lifetime,
            // check all CRLs from that entry for nextUpdate values before now.
            if (cacheValid) {
                Iterator it = entry.getCRLs().iterator();
                while (it.hasNext()) {
                    CRL crl = (CRL)it.next();
                    // Only X509CRL values have a nextUpdate to test. Other CRL types cannot make
                    // the entry invalid, and a null nextUpdate is treated as never expiring.
                    if (crl instanceof X509CRL) {
                        X509CRL x509CRL = (X509CRL)crl;
                        Date nextUpdate = x509CRL.getNextUpdate();
                        if (nextUpdate != null && now.after(nextUpdate)) {
                            TRACE.info2(METHOD, "Cache invalid - nextUpdate: ", nextUpdate);
                            cacheValid = false;
                            break;
                        }
                    }
                }
            }
        }

        if (!cacheValid){
            // The download runs outside the lock. Concurrent misses for the same URL can therefore
            // each download, and the later put replaces the earlier entry. If the download throws,
            // the old entry stays in the map.
            Collection crls = downloadCRLsNoCache(url);
            entry = new CacheEntry(now, crls);

            TRACE.info2(METHOD, "Fetched url: ", url, " crls:\n", crls);

            synchronized(_crlCache) {
                _crlCache.put(url, entry);
            }
        }

        // A new list is returned so callers cannot add or remove elements in the cached
        // collection. The CRL objects themselves are shared with the cache.
        return new ArrayList(entry.getCRLs());
    }

    private Collection downloadCRLsNoCache(String url) 
        throws GarrefenException {
        
        final String METHOD = "downloadCRLsNoCache";
        TRACE.entry1(METHOD, url);
        
        try {
            
            Collection rv = null;
            
            //  If the url begins with ldap:// or ldaps://, call downloadLDAPURL
            //  otherwise, call downloadGenericURL.
            if ( url.startsWith("ldap://") ||
                 url.startsWith("ldaps://") )
                rv = downloadLDAPURL(url);
            else
                rv = downloadGenericURL(url);
            
            // Both download paths can return an empty collection: the LDAP path when no
            // revocation-list attribute is found. An empty result is turned into the same error as
            // a failed download.
            if (rv.size() == 0) {
                throw new GarrefenException(new Message("UL_CANNOT_DOWNLOAD_CRL", url));
            }
            
            return rv;
            
        } catch (GarrefenException e) {
            // Rethrown as is, so the catch below does not wrap it a second time. Every other
            // exception, including a NullPointerException from a null url, is wrapped with the URL
            // in the message.
            throw e;
        } catch (Exception e) {
            throw new GarrefenException(new Message("UL_CANNOT_DOWNLOAD_CRL", url), e);
        } finally {
            // Runs on success and on failure, so each entry trace has a matching exit trace.
            TRACE.exit1(METHOD, url);
        }
    }
    
    /**
     * Download one or more CRLs from an LDAP URL.
     * @param url  String containing the LDAP URL
     * @return Collection of CRLs from URL
     */
    private Collection downloadLDAPURL(String url) 
        throws Exception {
        
        DirContext ctx = null;
        NamingEnumeration answer = null;
        
        try {
            Hashtable env = new Hashtable();
            // The same LDAP URL is used as the provider URL and as the name to search. Null
            // matching attributes make the search return every object in the named context.
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, url);
            ctx = new InitialDirContext(env);
            answer = ctx.search(url, null);
            Collection crls = makeCRLs(answer);
            return crls;
        } finally {
            // The enumeration is closed before the context that produced it, and each is closed
            // only if it was created.
            if (answer != null)
                answer.close();
            if (ctx != null)
                ctx.close();
        }
    }
    
    private Collection makeCRLs(NamingEnumeration searchResults) throws Exception {
        List crls = new ArrayList();

        while (searchResults.hasMore()) {
            SearchResult searchResult = (SearchResult)searchResults.next();
            NamingEnumeration attributes = null;
            try {
                // getAll returns every attribute of the entry. The enumeration is closed per
                // search result, in finally, even when parsing throws.
                attributes = searchResult.getAttributes().getAll();
                while (attributes.hasMore()) {
                    Attribute attribute = (Attribute)attributes.next();
                    for (int i=0; i<attribute.size(); i++) {
                        Object value = attribute.get(i);
                        // Only binary values of the revocation list attributes are taken as CRL
                        // bytes; text values such as the object class and other binary values such
                        // as cACertificate are skipped. A listed value that is not a CRL fails the
                        // parse, and the caller turns that into GarrefenException.
                        if (value instanceof byte[] &&
                            attribute.getID().toLowerCase().indexOf("revocationlist") >= 0)
                            crls.add(parseCRL((byte[])value));
                    }
                }
            } finally {
                if (attributes != null)
                    attributes.close();
            }
        }
        
        // Empty when no search result carries a matching attribute. The caller treats that case as
        // a failed download.
        return crls;	
    }
	
    private Collection downloadGenericURL(String urlstring) 
        throws Exception {
        
        // Accepts any scheme that java.net.URL can open. An unknown scheme throws
        // MalformedURLException, which the caller wraps.
        URL url = new URL(urlstring);
        InputStream in = null;
        try {
            in = url.openStream();
            // Exactly one CRL is read from the stream, so this path always returns a list of size
            // one.
            CRL crl = parseCRL(in);

            ArrayList rv = new ArrayList(1);
            rv.add(crl);
            
            return rv;
        } finally {
            if (in != null)
                in.close();
        }
    }
    
    private static CRL parseCRL(byte[] bytes) throws Exception {
        return parseCRL(new ByteArrayInputStream(bytes));
    }
        
    private static CRL parseCRL(InputStream in) throws Exception {
        // A new factory is obtained for each parse. generateCRL throws CRLException when the bytes
        // are not a valid X.509 CRL.
        return CertificateFactory.getInstance("X509").generateCRL(in);
    }
    
    public static final String code_id =
        "$Id: CRLDownloader.java,v 1.8 2008/11/05 21:58:58 dev0001 Exp $";
    
    private static final String CLASS                 = 
        com.garrefen.util.CRLDownloader.class.getName();
    /**
     * Used by the download methods for entry and exit traces, for cache-invalidation messages, and
     * for fetch messages.
     */
    private static final com.sun.idm.logging.trace.Trace TRACE = 
        TraceManager.getTrace(CLASS);

}
