/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.util.xml;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The registry of SPML element names: namespace and local name to class and back. The core
 * and capability messages are known from the start; a profile adds its own through a
 * {@link ProfileRegistrar}.
 */
public class ObjectFactory {

    public static final String NS_CORE = "urn:oasis:names:tc:SPML:2:0";
    public static final String NS_DSML = "urn:oasis:names:tc:DSML:2:0:core";
    public static final String NS_SPMLDSML = "urn:oasis:names:tc:SPML:2:0:DSML";
    public static final String NS_OPENSPML = "urn:org:openspml:v2:util:xml";

    /** A profile that adds its element types. */
    public interface ProfileRegistrar {
        void registerTypes(ObjectFactory factory);
    }

    private static final ObjectFactory INSTANCE = new ObjectFactory();

    private final Map<String, Class> classes = new HashMap<String, Class>();
    private final Map<Class, String[]> names = new HashMap<Class, String[]>();
    private final Set<Class> registrars = new HashSet<Class>();

    private ObjectFactory() {
        String[] core = {
            "spml.AddRequest", "spml.AddResponse", "spml.DeleteRequest", "spml.DeleteResponse",
            "spml.LookupRequest", "spml.LookupResponse", "spml.ModifyRequest", "spml.ModifyResponse",
            "spml.ListTargetsRequest", "spml.ListTargetsResponse", "spml.Response", "spml.Target",
            "spml.Schema", "spml.PSO", "spml.PSOIdentifier", "spml.CapabilityData", "spml.Modification",
            "spml.Selection", "spml.NamespacePrefixMapping",
            "pass.SetPasswordRequest", "pass.SetPasswordResponse", "pass.ResetPasswordRequest",
            "pass.ResetPasswordResponse", "pass.ExpirePasswordRequest", "pass.ExpirePasswordResponse",
            "pass.ValidatePasswordRequest", "pass.ValidatePasswordResponse",
            "spmlasync.CancelRequest", "spmlasync.CancelResponse", "spmlasync.StatusRequest",
            "spmlasync.StatusResponse", "spmlbatch.BatchRequest", "spmlbatch.BatchResponse",
            "spmlbulk.BulkDeleteRequest", "spmlbulk.BulkDeleteResponse", "spmlbulk.BulkModifyRequest",
            "spmlbulk.BulkModifyResponse", "spmlsearch.SearchRequest", "spmlsearch.SearchResponse",
            "spmlsearch.IterateRequest", "spmlsearch.IterateResponse", "spmlsearch.CloseIteratorRequest",
            "spmlsearch.CloseIteratorResponse", "spmlsearch.SearchQuery", "spmlsearch.ResultsIterator",
            "spmlsuspend.SuspendRequest", "spmlsuspend.SuspendResponse", "spmlsuspend.ResumeRequest",
            "spmlsuspend.ResumeResponse", "spmlsuspend.ActiveRequest", "spmlsuspend.ActiveResponse",
            "spmlupdates.CloseIteratorRequest"
        };
        for (String name : core) {
            add("org.openspml.v2.msg." + name);
        }
        add("org.openspml.v2.util.xml.OperationalNameValuePair");
    }

    public static ObjectFactory getInstance() {
        return INSTANCE;
    }

    /** Lets a profile add its types; a registrar of the same class counts once. */
    public synchronized void register(ProfileRegistrar registrar) {
        if (registrars.add(registrar.getClass())) {
            registrar.registerTypes(this);
        }
    }

    /** Registers a class under its namespace (from its package) and element name. */
    public synchronized void add(String className) {
        try {
            Class c = Class.forName(className);
            String ns = namespaceOf(c);
            String local = elementName(c);
            classes.put(ns + "|" + local, c);
            names.put(c, new String[] {ns, local});
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(className);
        }
    }

    public synchronized Class getClass(String namespace, String localName) {
        return classes.get(namespace + "|" + localName);
    }

    /** The namespace and element name of a class: {ns, local}. */
    public synchronized String[] getQName(Class c) {
        String[] qname = names.get(c);
        return qname != null ? qname : new String[] {namespaceOf(c), elementName(c)};
    }

    /** The namespace of an SPML class, from its package. */
    public static String namespaceOf(Class c) {
        String pkg = c.getPackage().getName();
        if (pkg.endsWith(".profiles.dsml")) {
            return NS_DSML;
        }
        if (pkg.endsWith(".spmldsml")) {
            return NS_SPMLDSML;
        }
        if (pkg.endsWith(".util.xml")) {
            return NS_OPENSPML;
        }
        String last = pkg.substring(pkg.lastIndexOf('.') + 1);
        if (last.equals("pass")) {
            return NS_CORE + ":password";
        }
        if (last.startsWith("spml") && last.length() > 4) {
            return NS_CORE + ":" + last.substring(4);
        }
        return NS_CORE;
    }

    /** The prefix written for a namespace; null for the core (default) namespace. */
    public static String prefixOf(String namespace) {
        if (NS_CORE.equals(namespace)) {
            return null;
        }
        if (NS_DSML.equals(namespace)) {
            return "dsml";
        }
        if (NS_SPMLDSML.equals(namespace)) {
            return "spmldsml";
        }
        if (NS_OPENSPML.equals(namespace)) {
            return "openspml";
        }
        return "spml" + namespace.substring(namespace.lastIndexOf(':') + 1);
    }

    private static String elementName(Class c) {
        String n = c.getSimpleName();
        if (n.equals("PSO")) {
            return "pso";
        }
        if (n.equals("PSOIdentifier")) {
            return "psoID";
        }
        if (n.equals("ResultsIterator")) {
            return "iterator";
        }
        if (n.equals("SearchQuery")) {
            return "query";
        }
        if (n.equals("Extensible")) {
            return "data";
        }
        if (n.startsWith("DSML")) {
            n = n.substring(4);
        }
        return Character.toLowerCase(n.charAt(0)) + n.substring(1);
    }
}
