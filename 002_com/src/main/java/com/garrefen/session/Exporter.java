package com.garrefen.session;

import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.EncryptionKey;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.server.InternalSession;
import com.garrefen.server.Server;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlBuffer;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The Exporter is a utility object which dumps the objects in a relatively
 * undifferentiated fashion to an output you supply on a stream or file. Other
 * objects call this and format the output (normal, really pretty, etc).
 */
public class Exporter
{

    public static final String code_id = "$Id: Exporter.java,v 1.11 2008/12/10 23:17:35 ch193953 Exp $";

    // Types in the order they should be exported.
    public static final Type ORDERED_TYPES[] = 
    {
        Type.OBJECT_GROUP,
        Type.ADMIN_GROUP,
        Type.USER,
        Type.RULE,
        Type.CONFIGURATION,
        Type.USER_FORM,
        Type.ATTRIBUTE_DEFN,
        Type.POLICY,
        Type.RESOURCE,
        Type.APPLICATION,
        Type.ROLE,
        Type.TASK_DEFINITION,
        Type.PROVISIONING_TASK,
        Type.SUMMARY_REPORT_TASK,
        Type.RISK_REPORT_TASK,
        Type.USAGE_REPORT_TASK,
        Type.EXTRACT_TASK,
        Type.LOAD_TASK,
        Type.TASK_TEMPLATE,
        Type.TASK_INSTANCE,
    };

    LocalSession _session;
    Server _server;
    Repository _repo;

    /**
     * Constructor.
     * 
     * @param session session to use for all export operations
     * @param server server used
     */
    public Exporter(LocalSession session, Server server)
    {
        // Objects are listed through the session but read in full from this repository by id.
        _session = session;
        _server = server;
        _repo = _server.getRepository();
    }

    /**
     * Export all objects matching the supplied query types to an output file.
     * 
     * @param types of objects to export
     * @param filename name of file where exported objects will be written
     * @param monitor for status messages, progress (null allowed)
     * @throws GarrefenException if an error occurs during export
     */
    public void exportObjects(ExportQuery[] types, String filename,
            BulkMonitor monitor) throws GarrefenException
    {
        // Output is written as UTF-8 to the path Util.findOutputFile resolves.
        String outPath = Util.findOutputFile(filename);
        OutputStreamWriter out = null;
        try
        {
            FileOutputStream fos = new FileOutputStream(outPath);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            out = new OutputStreamWriter(bos, "UTF-8");
        } catch (IOException e)
        {
            throw new GarrefenException(e);
        }
        boolean exported = false;
        try
        {
            exportObjects(types, out, monitor);
            exported = true;
        } finally
        {
            if (!exported)
            {
                try
                {
                    out.close();
                } catch (IOException e)
                {
                }
            }
        }
        try
        {
            // Flush before close so buffered bytes reach the file.
            out.flush();
            out.close();
        } catch (IOException e)
        {
            throw new GarrefenException(e);
        }
    }

    /**
     * Export all objects of the supplied types to an output file.
     * 
     * @param types of objects to export
     * @param filename name of file where exported objects will be written
     * @param monitor for status messages, progress (null allowed)
     * @throws GarrefenException if an error occurs during export
     */
    public void exportObjects(Type[] types, String filename,
            BulkMonitor monitor) throws GarrefenException
    {
        exportObjects(ExportQuery.fromTypes(types), filename, monitor);
    }

    /**
     * Export all objects matching the supplied query types to an output stream.
     * 
     * @param types of objects to export
     * @param stream where exported objects will be written
     * @param monitor for status messages, progress (null allowed)
     * @throws GarrefenException if an error occurs during export
     */
    public void exportObjects(ExportQuery[] types, OutputStream stream,
            BulkMonitor monitor) throws GarrefenException
    {
        // Written as UTF-8, like the file variant, to match the encoding the header declares.
        // Closing the writer also closes the caller's stream.
        BufferedOutputStream bos = new BufferedOutputStream(stream);
        OutputStreamWriter out = new OutputStreamWriter(bos, StandardCharsets.UTF_8);
        exportObjects(types, out, monitor);
        try
        {
            out.flush();
            out.close();
        } catch (IOException e)
        {
            throw new GarrefenException(e);
        }
    }

    /**
     * Export all objects of the supplied types to an output stream.
     * 
     * @param types of objects to export
     * @param stream where exported objects will be written
     * @param monitor for status messages, progress (null allowed)
     * @throws GarrefenException if an error occurs during export
     */
    public void exportObjects(Type[] types, OutputStream stream,
            BulkMonitor monitor) throws GarrefenException
    {
        exportObjects(ExportQuery.fromTypes(types), stream, monitor);
    }

    /**
     * Export all objects of the supplied types to an output writer.
     * 
     * @param types of objects to export
     * @param wrt writer to which exported objects will be written
     * @param monitor for status messages, progress (null allowed)
     * @throws GarrefenException if an error occurs during export
     */
    public void exportObjects(Type[] types, Writer wrt, BulkMonitor monitor)
            throws GarrefenException
    {
        exportObjects(ExportQuery.fromTypes(types), wrt, monitor);
    }

    /**
     * Converts the named type set into a vector of individual type objects.
     * 
     * @param typeSet named set of exportable types
     * @param monitor for reporting problems (null allowed)
     * @return the resolved types; null if none resolved
     * @throws GarrefenException
     */
    private ExportQuery[] getTypesetTypes(String typeSet, BulkMonitor monitor)
            throws GarrefenException
    {
        // Null means "default". "default", "all" and "users" are matched case-sensitively;
        // "administrators" and "admins" in any case. Any other name returns null, and exporting
        // with null writes only an empty Garrefen element.
        ExportQuery[] types = null;

        if (typeSet == null)
            typeSet = "default";
        
        if (typeSet.equals("default"))
        {
            types = getDefaultExportTypes(monitor);
        } else if (typeSet.equals("all"))
        {
            types = getAllExportTypes();
        } else if (typeSet.equals("users"))
        {
            types = new ExportQuery[1];
            types[0] = new ExportQuery(Type.USER, null);
        } else if (typeSet.equalsIgnoreCase("administrators") ||
                   typeSet.equalsIgnoreCase("admins"))
        {
            // Query to select administrators only, not all users
            types = new ExportQuery[1];
            // Both conditions use IS_PRESENT on the user query. A user with neither admin groups
            // nor controlled object groups matches neither condition.
            AttributeCondition[] attrConds = new AttributeCondition[2];
            // "Exclude users that are not Admins" - has Admin Groups
            attrConds[0] = new AttributeCondition(Attribute.MEMBER_ADMIN_GROUPS,
                    AttributeCondition.Operator.IS_PRESENT, null);
            // "Exclude users that are not Admins" - or Controlled Objects
            attrConds[1] = new AttributeCondition(
                    Attribute.CONTROLLED_OBJECT_GROUPS, AttributeCondition.Operator.IS_PRESENT,
                    null);
            types[0] = new ExportQuery(Type.USER, attrConds);
        }

        return types;
    }

    /**
     * Export all objects of the supplied named types to an output file.
     * 
     * @param typeSet set name of types to export
     * @param filename name of file where exported objects will be written
     * @param monitor for status messages, progress (null allowed)
     * @throws GarrefenException if an error occurs during export
     */
    public void exportObjects(String typeSet, String filename,
            BulkMonitor monitor) throws GarrefenException
    {
        ExportQuery[] types = getTypesetTypes(typeSet, monitor);
        exportObjects(types, filename, monitor);
    }

    /**
     * Export all objects of the supplied named type to an output stream.
     * 
     * @param typeSet set name of types to export
     * @param stream where exported objects will be written
     * @param monitor for status messages, progress (null allowed)
     * @throws GarrefenException if an error occurs during export
     */
    public void exportObjects(String typeSet, OutputStream stream,
            BulkMonitor monitor) throws GarrefenException
    {
        ExportQuery[] types = getTypesetTypes(typeSet, monitor);
        exportObjects(types, stream, monitor);
    }

    /**
     * Export all objects of the supplied named type to a writer.
     * 
     * @param typeSet set name of types to be exported
     * @param wrt writer where exported objects will be written
     * @param monitor for status messages, progress (null allowed)
     * @throws GarrefenException if an error occurs during export
     */
    public void exportObjects(String typeSet, Writer wrt, BulkMonitor monitor)
            throws GarrefenException
    {
        ExportQuery[] types = getTypesetTypes(typeSet, monitor);
        exportObjects(types, wrt, monitor);
    }

    /**
     * Returns true if the specified type is potentially part of an exportable
     * data set.
     */
    private boolean isExportableType(Type type)
    {
        // Types excluded from every export, including the "all" set.
        boolean include = (type != Type.TEST_ITEM) &&
                          (type != Type.LOG) &&
                          (type != Type.SYSLOG) &&
                          (type != Type.SERVER) &&
                          (type != Type.ADMINISTRATOR) &&
                          (type != Type.IDMX_USER) &&
                          (type != Type.TRACKED_EVENTS_FOR_INTERVAL) &&
                          (type != Type.TRACKED_EVENTS_FOR_SERVER);

        return include;
    }

    /**
     * Returns true if the specified type is potentially part of the default
     * exportable data set.
     */
    private boolean isDefaultExportType(Type type)
    {
        // The default set is the exportable types minus those ObjectCache suppresses by default.
        boolean include = isExportableType(type) &&
                          (!(ObjectCache.isDefaultSuppressedType(type)));

        return include;
    }

    /**
     * Return the primary export type set: all exportable types except those
     * suppressed by default.
     */
    private ExportQuery[] getDefaultExportTypes(BulkMonitor monitor)
    {
        // The monitor gets an "Omitting" warning for every type left out. That includes types
        // excluded from all exports, not only the suppressed ones.
        Type[] types = null;

        // Omit the special types.
        ArrayList list = new ArrayList();
        Type[] allTypes = Type.getTypes();
        for (int i = 0; i < allTypes.length; i++)
        {
            Type t = allTypes[i];

            if (isDefaultExportType(t))
            {
                list.add(t);
            } else if (monitor != null)
            {
                String msg = "Omitting " + t.getName();
                monitor.warning(msg);
            }
        }

        types = (Type[]) list.toArray(new Type[list.size()]);
        return ExportQuery.fromTypes(types);
    }

    /**
     * Return the extended export type set for export of all types except
     * special types.
     */
    private ExportQuery[] getAllExportTypes()
    {
        // Unlike the default set, no monitor warning is issued for omitted types.
        Type[] types = null;

        // Omit the special types.
        ArrayList list = new ArrayList();
        Type[] allTypes = Type.getTypes();
        for (int i = 0; i < allTypes.length; i++)
        {
            Type t = allTypes[i];
            if (isExportableType(t))
            {
                list.add(t);
            }
        }

        types = (Type[]) list.toArray(new Type[list.size()]);
        return ExportQuery.fromTypes(types);
    }

    /**
     * Export all objects of the supplied types to a writer.
     * 
     * @param types of objects to export
     * @param out writer where exported objects will be written
     * @param monitor for status messages, progress (null allowed)
     * @throws GarrefenException if an error occurs during export
     */
    public void exportObjects(ExportQuery[] types, Writer out,
            BulkMonitor monitor) throws GarrefenException
    {
        // The output is one Garrefen root element holding each matched object's XML in query order.
        // Within a type, objects are ordered by name. If an IOException occurs partway, the writer
        // holds a partial document.
        try
        {
            XmlBuffer xmlBuffer = new XmlBuffer();
            xmlBuffer.setLength(0);

            xmlBuffer.addHeader("Garrefen");
            xmlBuffer.startTag("Garrefen");
            out.write(xmlBuffer.toString());
            if (types != null && types.length > 0)
            {
                for (int i = 0; i < types.length; i++)
                {
                    if (monitor != null)
                        monitor.processType(types[i].getType());

                    RepositoryResult res = null;
                    try
                    {
                        // A subject with the EXPORT right on SYSTEM gets listed through a new
                        // InternalSession. Anyone else gets the session's own listing. Both apply
                        // the same conditions and name ordering.
                        if (_session.subjectHasRight(Type.SYSTEM,
                                Right.EXPORT))
                        {
                            InternalSession is = new InternalSession();
                            QueryOptions options = new QueryOptions();
                            options.addConditions(types[i].getConditions());
                            options.setOrderBy(new Attribute[]
                            { Attribute.NAME });
                            options.setBuffered(true);
                            options.setBlockSize(0);
                            QueryResult qr = is.listObjects(types[i].getType(),
                                    options);
                            res = is.getRepositoryResult(qr);
                        } else
                        {
                            res = _session.listObjects(types[i].getType(), types[i].getConditions(), new Attribute[] { Attribute.NAME });
                        }
                    } catch (UnsupportedOperationException e)
                    {
                        // Type is in a DataStore that can't be enumerated.
                        // Error gets reported to monitor if any, otherwise
                        // silently skipped.
                        if (monitor != null)
                        {
                            String msg = "Type " + types[i].getType().getName() +
                                         " is in a DataStore that cannot be enumerated.";
                            monitor.warning(msg);
                        }
                    }
                    
                    // res stays null when the type could not be listed, so that type contributes
                    // nothing.
                    if (res != null)
                    {
                        while (res.hasNext())
                        {
                            RepositoryResult.Row row = res.next();

                            // Each row is read back from the repository by id to get the full
                            // object for serialization.
                            PersistentObject obj = _repo.get(types[i].getType(), row.getId());
                            PersistentObject.InitialInstance ii = _session
                                    .isInitialInstance(obj);
                            ii = null;

                            if (monitor != null)
                                monitor.processObject(obj, "Exported");

                            // Reset per object so each write carries only this object's XML.
                            xmlBuffer.setLength(0);
                            
                            // An EncryptionKey goes through defaultEncryptValue() before toXml, so
                            // its exported form is the one that call leaves on the object.
                            if (obj.getType() == Type.ENCRYPTION_KEY) {
                                ((EncryptionKey) obj).defaultEncryptValue();
                            }
                            
                            obj.toXml(xmlBuffer.getBuffer(), 0);
                            out.write(xmlBuffer.toString());
                        }
                    }
                }
            }
            // The closing tag is written even when no types were given, so the root element is
            // always closed.
            xmlBuffer.setLength(0);
            xmlBuffer.endTag("Garrefen");
            out.write(xmlBuffer.toString());
        } catch (IOException e)
        {
            throw new GarrefenException(e);
        }
    }

    /**
     * An internal class used to represent an object type to be exported along
     * with conditions used to match objects of that type.
     */
    public static class ExportQuery
    {
        Type _type;
        AttributeCondition[] _conditions;

        /**
         * Construct an exporter query representing a type and conditions.
         * 
         * @param type type to export
         * @param conditions to use to query for objects to export
         */
        public ExportQuery(Type type, AttributeCondition[] conditions)
        {
            _type = type;
            _conditions = conditions;
        }

        /**
         * Get the object type represented by this query.
         * 
         * @return the object type
         */
        public Type getType()
        {
            return _type;
        }

        /**
         * Get the attribute conditions to use to match objects.
         * 
         * @return the attribute conditions
         */
        public AttributeCondition[] getConditions()
        {
            return _conditions;
        }

        /**
         * Create a set of ExportQueries for the given object types.
         * 
         * @param types to create queries for
         * @return the created ExportQueries
         */
        public static ExportQuery[] fromTypes(Type[] types)
        {
            // A null types array yields an empty array. Each query carries null conditions,
            // meaning every object of its type.
            ArrayList list = new ArrayList(types == null ? 0 : types.length);
            for (int i = 0; types != null && i < types.length; i++)
            {
                list.add(new ExportQuery(types[i], null));
            }
            return (ExportQuery[]) list.toArray(new ExportQuery[0]);
        }
    }
}
