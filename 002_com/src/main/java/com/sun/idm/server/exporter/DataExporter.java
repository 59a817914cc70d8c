package com.sun.idm.server.exporter;

import com.sun.idm.exporter.Exporter;
import com.sun.idm.exporter.ExporterFactory;
import com.sun.idm.exporter.ExporterUtil;
import com.sun.idm.exporter.Model;
import com.sun.idm.exporter.ModelInfo;
import com.sun.idm.exporter.ModelSchema;
import com.sun.idm.exporter.Timer;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.object.impl.IDMObjectClassImpl;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryResult;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data exporter. Each type of the Data Warehouse Configuration
 * that is exported and may be polled is written to the warehouse database
 * named by its "writeconnection" whenever its poll interval (a crontab
 * string) comes due: every object of the type becomes one Model, stamped
 * with the export cycle.
 */
public class DataExporter {

    public static final String code_id =
        "$Id: DataExporter.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.sun.idm.server.exporter.DataExporter";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /** How often the export thread looks for due types. */
    static final long POLL_MILLIS = 30 * 1000;

    private static DataExporter _exporter;

    /** The schedule of each type, by type name and poll interval. */
    private final Map<String, Timer> _timers = new HashMap<String, Timer>();

    private Thread _thread;

    public static synchronized DataExporter getExporter() {
        if (_exporter == null) {
            _exporter = new DataExporter();
        }
        return _exporter;
    }

    /**
     * The factory of the warehouse interfaces, loaded through the exporter
     * class loader (the jars of the exporter directory under the home).
     */
    public static ExporterFactory getExporterFactory() throws Exception {
        return ExporterUtil.getFactory(JdbcExporterFactory.class.getName());
    }

    public Map<String, Object> getExportedTypes() {
        return ModelInformation.getExportedTypes();
    }

    /**
     * Exports the types that are due at the given time and returns the
     * number of models written. A type's schedule starts with the first call
     * that sees it.
     */
    public synchronized int exportDue(LighthouseContext ctx, Date now) throws Exception {
        final String METHOD = "exportDue";
        List<String> due = new ArrayList<String>();
        for (Map.Entry<String, Object> e : getExportedTypes().entrySet()) {
            GenericObject type = (GenericObject)e.getValue();
            String interval = type.getString("pollInterval");
            if (!type.getBoolean("canPoll") || interval == null) {
                continue;
            }
            String key = e.getKey() + " " + interval;
            Timer timer = _timers.get(key);
            if (timer == null) {
                timer = new Timer(e.getKey(), interval);
                _timers.put(key, timer);
            }
            if (timer.next(now) <= 0) {
                timer.fired();
                due.add(e.getKey());
            }
        }
        if (due.isEmpty()) {
            return 0;
        }
        Map<String, String> connection =
            ExporterUtil.getWarehouseConnectionInfo(ctx, ExporterUtil.WRITE_DATABASE_CONNECTION);
        if (connection == null) {
            throw new GarrefenException("The warehouse write connection is not configured");
        }
        Exporter exporter = getExporterFactory().createExporter(CLASS, connection);
        int count = 0;
        for (String name : due) {
            TRACE.info3(METHOD, "exporting {0}", name);
            List<Model> models = getModels(ctx, name, now);
            exporter.persist(models.toArray(new Model[models.size()]), models.size());
            count += models.size();
        }
        return count;
    }

    /**
     * One model for each object of the type: its id and name, and the
     * exported fields of the type's schema.
     */
    private List<Model> getModels(LighthouseContext ctx, String typeName, Date cycle) throws Exception {
        List<Model> models = new ArrayList<Model>();
        Type type = Type.findType(typeName);
        if (type == null) {
            return models;
        }
        ModelSchema schema = ModelSchema.getSchema(typeName);
        QueryResult qr = ctx.listObjects(type, new HashMap());
        while (qr != null && qr.hasNext()) {
            PersistentObject po = ctx.getObject(type, qr.next().getId());
            Model m = newModel(typeName, po.getId());
            m.setIdmName(po.getName());
            m.setEffectiveDate(cycle);
            m.setCycleDate(cycle);
            m.setCycleId(cycle.getTime());
            if (schema != null) {
                for (ModelSchema.Field field : schema.getFields()) {
                    if (field.getIsExported() && !"id".equals(field.getName()) && !"name".equals(field.getName())) {
                        m.setAttribute(field.getName(), ModelInfo.getBeanAttribute(po, field.getName()));
                    }
                }
            }
            models.add(m);
        }
        return models;
    }

    /**
     * An empty model of the type with the id.
     */
    static Model newModel(String type, String id) {
        IDMObjectClassImpl oc = new IDMObjectClassImpl(type, type, null, null,
                                                       new ArrayList<IDMObjectClassAttribute>());
        Model m = new Model(new Model.EntityModel(oc, id), type);
        m.setIdmId(id);
        return m;
    }

    /**
     * Starts the thread that exports the due types with the context given.
     */
    public synchronized void start(final LighthouseContext ctx) {
        if (_thread != null) {
            return;
        }
        _thread = new Thread("DataExporter") {
            public void run() {
                while (!isInterrupted()) {
                    try {
                        exportDue(ctx, new Date());
                    } catch (Exception e) {
                        TRACE.caught1("run", e);
                    }
                    try {
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        _thread.setDaemon(true);
        _thread.start();
    }

    public synchronized void stop() {
        if (_thread != null) {
            _thread.interrupt();
            _thread = null;
        }
    }
}
