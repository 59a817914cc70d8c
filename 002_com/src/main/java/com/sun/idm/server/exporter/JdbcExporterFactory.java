/*
 * Stores warehouse models in one JDBC table, idm_model, where each persisted model adds a row
 * carrying its type, id, name, dates and dump text, and reads that table back one model type at a
 * time. createExporter hands out JdbcExporter objects that batch inserts and deletes. getInterface
 * hands out a TypeInterface that turns attribute conditions into a WHERE clause through COLUMNS
 * and toColumnValue. Neither object keeps a connection: each call goes through connect, which
 * opens a new one and makes sure the table exists, and try-with-resources closes it when the call
 * ends. The factory's only state is the set of owners that have asked for an exporter.
 */
package com.sun.idm.server.exporter;

import com.sun.idm.exporter.Exporter;
import com.sun.idm.exporter.ExporterFactory;
import com.sun.idm.exporter.Model;
import com.sun.idm.exporter.ModelInfo;
import com.sun.idm.exporter.QueryInterface;
import com.sun.idm.exporter.WarehouseAdminInterface;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.AttributeCondition.Operator;
import com.garrefen.util.Util;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The exporter factory of the server: it writes the exported models to one
 * table of the warehouse database, one row per model and export cycle, and
 * queries and prunes that table per model type. Connection options are those
 * of a DatabaseConnection (url, login, passwd, driver).
 */
public class JdbcExporterFactory implements ExporterFactory {

    public static final String code_id =
        "$Id: JdbcExporterFactory.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * The table has no key or unique constraint, so persist only adds rows and an object's
     * versions build up, one per cycle, until delete or deleteAll removes them.
     */
    static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS idm_model (idm_type VARCHAR(64) NOT NULL, idm_id VARCHAR(255) NOT NULL, "
        + "idm_name VARCHAR(255), effective_date TIMESTAMP NOT NULL, cycle_id BIGINT NOT NULL, "
        + "is_delete BOOLEAN NOT NULL, model TEXT)";

    /**
     * The seven placeholders are in the column order that persist binds, 1 to 7.
     */
    static final String INSERT =
        "INSERT INTO idm_model (idm_type, idm_id, idm_name, effective_date, cycle_id, is_delete, model) "
        + "VALUES (?, ?, ?, ?, ?, ?, ?)";

    static final String DELETE_MODEL = "DELETE FROM idm_model WHERE idm_type = ? AND idm_id = ?";

    /** Attribute names of the conditions, as columns. */
    private static final Map<String, String> COLUMNS = new HashMap<String, String>();
    static {
        // Either the view attribute or the model property may name a column. A name missing here
        // makes where and summarize throw IllegalArgumentException.
        COLUMNS.put("id", "idm_id");
        COLUMNS.put("idmId", "idm_id");
        COLUMNS.put("name", "idm_name");
        COLUMNS.put("idmName", "idm_name");
        COLUMNS.put("effectiveDate", "effective_date");
        COLUMNS.put("cycleId", "cycle_id");
        COLUMNS.put("isDelete", "is_delete");
    }

    /**
     * Holds the owners that have called createExporter. No method here removes one, so isExporting
     * stays true once an owner has asked.
     */
    private final Map<String, Boolean> _exporting = new HashMap<String, Boolean>();

    public JdbcExporterFactory() {
    }

    public void initialize(Map<String, String> options) {
    }

    public synchronized Exporter createExporter(String owner, Map<String, String> options) {
        _exporting.put(owner, Boolean.TRUE);
        return new JdbcExporter(options);
    }

    public synchronized boolean isExporting(String owner) {
        return _exporting.containsKey(owner);
    }

    /**
     * The interface ids are the model type names.
     */
    public Map<String, String> getQueryInterfaces() {
        Map<String, String> rv = new HashMap<String, String>();
        for (String type : ModelInformation.getModelTypes()) {
            rv.put(type, type);
        }
        return rv;
    }

    /**
     * Any id is accepted, including one not among getQueryInterfaces, and it becomes the idm_type
     * every query of the interface filters on.
     */
    public QueryInterface getInterface(String interfaceId, Map<String, String> options) {
        return new TypeInterface(interfaceId, options);
    }

    public boolean canSubSelect(QueryInterface queryInterface, String queryString) {
        return false;
    }

    /**
     * Without options or a url, no connection is tried. The driver class is loaded only when the
     * driver option is set; otherwise DriverManager must already have a driver for the url.
     */
    static Connection connect(Map<String, String> options) throws SQLException {
        if (options == null || options.get("url") == null) {
            throw new SQLException("No warehouse connection is configured");
        }
        String driver = options.get("driver");
        if (driver != null) {
            try {
                Class.forName(driver);
            } catch (ClassNotFoundException e) {
                throw new SQLException("JDBC driver not found: " + driver, e);
            }
        }
        Connection c = DriverManager.getConnection(options.get("url"), options.get("login"), options.get("passwd"));
        // The table is created on every connection, before the caller's statement, so the first
        // write or query against an empty database finds it. On failure this method closes the
        // connection itself, attaching any close error to the original, because the caller never
        // receives the connection.
        try (Statement s = c.createStatement()) {
            s.execute(CREATE_TABLE);
        } catch (SQLException e) {
            try {
                c.close();
            } catch (SQLException ce) {
                e.addSuppressed(ce);
            }
            throw e;
        }
        return c;
    }

    /**
     * Writes models, one row each.
     */
    static class JdbcExporter implements Exporter {

        private final Map<String, String> _options;

        JdbcExporter(Map<String, String> options) {
            _options = options;
        }

        public void persist(Model model) throws Exception {
            persist(new Model[] { model }, 1);
        }

        /**
         * Only the first size entries are written, in one batch on a new connection. A size above
         * the array length throws, and each model needs an effective date. Rows take the model's
         * own type, not one from this factory.
         */
        public void persist(Model[] models, int size) throws Exception {
            try (Connection c = connect(_options); PreparedStatement ps = c.prepareStatement(INSERT)) {
                for (int i = 0; i < size; i++) {
                    Model m = models[i];
                    ps.setString(1, m.getIdmType());
                    ps.setString(2, m.getIdmId());
                    ps.setString(3, m.getIdmName());
                    ps.setTimestamp(4, new Timestamp(m.getEffectiveDate().getTime()));
                    ps.setLong(5, m.getCycleId());
                    ps.setBoolean(6, m.getIsDelete());
                    ps.setString(7, m.dump());
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        }

        public void delete(Model model) throws Exception {
            delete(new Model[] { model }, 1);
        }

        /**
         * Each type and id pair removes all of that object's rows, whatever their cycle.
         */
        public void delete(Model[] models, int size) throws Exception {
            try (Connection c = connect(_options); PreparedStatement ps = c.prepareStatement(DELETE_MODEL)) {
                for (int i = 0; i < size; i++) {
                    ps.setString(1, models[i].getIdmType());
                    ps.setString(2, models[i].getIdmId());
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        }

        public void debug(PrintStream out, Throwable t) {
            t.printStackTrace(out);
        }
    }

    /**
     * Queries and deletions on the rows of one model type.
     */
    static class TypeInterface implements QueryInterface, WarehouseAdminInterface {

        /**
         * _type is bound as the first parameter of every WHERE clause, so queries and deletions of
         * this interface stay within that type's rows.
         */
        private final String _type;
        private final Map<String, String> _options;

        TypeInterface(String type, Map<String, String> options) {
            _type = type;
            _options = options;
        }

        /**
         * "idm_type = ?" and a clause per condition, with their values added
         * to params.
         */
        private String where(List<AttributeCondition> conditions, List<Object> params) throws ParseException {
            // Example: conditions name CONTAINS ann and cycleId GE "5" give " WHERE idm_type = ?
            // AND idm_name LIKE ? AND cycle_id", then GE's symbol and " ?", with params of the
            // type, "%ann%" and the Long 5. Null conditions leave only the type filter.
            StringBuffer b = new StringBuffer(" WHERE idm_type = ?");
            params.add(_type);
            if (conditions != null) {
                for (AttributeCondition cond : conditions) {
                    String column = COLUMNS.get(cond.getAttrName());
                    if (column == null) {
                        throw new IllegalArgumentException("Not a warehouse column: " + cond.getAttrName());
                    }
                    Operator op = cond.getOperator();
                    // The operand is converted first, whatever the operator. For IN, a List passes
                    // through unchanged, and its items are converted one by one below.
                    Object value = toColumnValue(column, cond.getOperand());
                    b.append(" AND ").append(column);
                    if (op == Operator.EQ || op == Operator.NE || op == Operator.GT || op == Operator.GE
                        || op == Operator.LT || op == Operator.LE) {
                        b.append(' ').append(op.getSymbol()).append(" ?");
                        params.add(value);
                    } else if (op == Operator.STARTS_WITH) {
                        b.append(" LIKE ?");
                        params.add(value + "%");
                    } else if (op == Operator.ENDS_WITH) {
                        b.append(" LIKE ?");
                        params.add("%" + value);
                    } else if (op == Operator.CONTAINS) {
                        b.append(" LIKE ?");
                        params.add("%" + value + "%");
                    } else if (op == Operator.IS_PRESENT) {
                        b.append(" IS NOT NULL");
                    } else if (op == Operator.NOT_PRESENT) {
                        b.append(" IS NULL");
                    } else if (op == Operator.IN && value instanceof List && !((List)value).isEmpty()) {
                        b.append(" IN (");
                        for (Iterator it = ((List)value).iterator(); it.hasNext(); ) {
                            params.add(toColumnValue(column, it.next()));
                            b.append(it.hasNext() ? "?, " : "?)");
                        }
                    } else {
                        throw new IllegalArgumentException("Operator not supported by the warehouse: " + op.getName());
                    }
                }
            }
            return b.toString();
        }

        /**
         * Conditions hold their values as text (dates in the canonical form).
         */
        private Object toColumnValue(String column, Object value) throws ParseException {
            // Only String operands are converted: effective_date text by Util.stringToDate
            // (ParseException on bad text), cycle_id by Long.valueOf, and is_delete by
            // Boolean.valueOf, where anything but true in any letter case gives false. Id and name
            // stay text.
            if (value instanceof String) {
                if (column.equals("effective_date")) {
                    value = Util.stringToDate((String)value);
                } else if (column.equals("cycle_id")) {
                    value = Long.valueOf((String)value);
                } else if (column.equals("is_delete")) {
                    value = Boolean.valueOf((String)value);
                }
            }
            // Dates, given or just parsed, become Timestamps, so setObject binds them as SQL
            // timestamps.
            if (value instanceof Date) {
                value = new Timestamp(((Date)value).getTime());
            }
            return value;
        }

        private PreparedStatement prepare(Connection c, String sql, List<Object> params) throws SQLException {
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            return ps;
        }

        /**
         * Returns the number of rows deleted, which counts every cycle of each matching object.
         */
        public int deleteAll(List<AttributeCondition> conditions, Map options) throws Exception {
            List<Object> params = new ArrayList<Object>();
            String sql = "DELETE FROM idm_model" + where(conditions, params);
            try (Connection c = connect(_options); PreparedStatement ps = prepare(c, sql, params)) {
                return ps.executeUpdate();
            }
        }

        public int count(List<AttributeCondition> conditions, Map<String, Object> options) throws Exception {
            List<Object> params = new ArrayList<Object>();
            String sql = "SELECT COUNT(*) FROM idm_model" + where(conditions, params);
            try (Connection c = connect(_options); PreparedStatement ps = prepare(c, sql, params);
                 ResultSet rs = ps.executeQuery()) {
                // COUNT(*) without GROUP BY yields exactly one row, so that row is read without
                // checking next.
                rs.next();
                return rs.getInt(1);
            }
        }

        /**
         * Each row: the values of the named columns, then their count.
         */
        public Iterator<Object[]> summarize(List<String> nameAttributes, List<AttributeCondition> conditions,
                                            Map<String, Object> options) throws Exception {
            StringBuffer cols = new StringBuffer();
            for (String name : nameAttributes) {
                String column = COLUMNS.get(name);
                if (column == null) {
                    throw new IllegalArgumentException("Not a warehouse column: " + name);
                }
                cols.append(column).append(", ");
            }
            // Drops the trailing comma and space for GROUP BY; Math.max keeps an empty name list
            // at 0. With name and cycleId, the statement is SELECT idm_name, cycle_id, COUNT(*)
            // ... GROUP BY idm_name, cycle_id, while an empty list gives one ungrouped count row.
            String group = cols.substring(0, Math.max(cols.length() - 2, 0));
            List<Object> params = new ArrayList<Object>();
            String sql = "SELECT " + cols + "COUNT(*) FROM idm_model" + where(conditions, params)
                + (group.length() > 0 ? " GROUP BY " + group : "");
            List<Object[]> rows = new ArrayList<Object[]>();
            try (Connection c = connect(_options); PreparedStatement ps = prepare(c, sql, params);
                 ResultSet rs = ps.executeQuery()) {
                int n = nameAttributes.size() + 1;
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows.iterator();
        }

        /**
         * The rows of the matching models, every cycle's in cycle order, as
         * models with id, name and type.
         */
        public Iterator<Model> list(List<AttributeCondition> conditions, Map<String, Object> options) throws Exception {
            List<Object> params = new ArrayList<Object>();
            // Sorting by id, then cycle, puts each object's versions together, oldest cycle first.
            // The find viewer's select keeps the last model per id, so it ends up with each
            // object's latest cycle. All rows are read before the connection closes.
            String sql = "SELECT idm_id, idm_name, effective_date, cycle_id FROM idm_model"
                + where(conditions, params) + " ORDER BY idm_id, cycle_id";
            List<Model> models = new ArrayList<Model>();
            try (Connection c = connect(_options); PreparedStatement ps = prepare(c, sql, params);
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Models carry only id, name, effective date and cycle id, plus this
                    // interface's type. is_delete and the stored model text are not read, so rows
                    // marked deleted come back like the rest.
                    Model m = DataExporter.newModel(_type, rs.getString(1));
                    m.setIdmName(rs.getString(2));
                    m.setEffectiveDate(new Date(rs.getTimestamp(3).getTime()));
                    m.setCycleId(rs.getLong(4));
                    models.add(m);
                }
            }
            return models.iterator();
        }

        /**
         * Always throws, because the table has no association columns.
         */
        public Iterator<Model> listByAssociation(List<ModelInfo.SubCondition> conditions, Map<String, Object> options) {
            throw new UnsupportedOperationException("The warehouse keeps no associations");
        }

        public Iterator<String> listIds(List<AttributeCondition> conditions, Map<String, Object> options) throws Exception {
            List<Object> params = new ArrayList<Object>();
            // Returns each id once, in id order, however many cycles it has.
            String sql = "SELECT DISTINCT idm_id FROM idm_model" + where(conditions, params) + " ORDER BY idm_id";
            List<String> ids = new ArrayList<String>();
            try (Connection c = connect(_options); PreparedStatement ps = prepare(c, sql, params);
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getString(1));
                }
            }
            return ids.iterator();
        }

        public Map<String, Object> getQueryAttributes() {
            return ModelInformation.getQueryAttributes(_type);
        }

        public Map<String, Object> getDisplayAttributes() {
            return ModelInformation.getDisplayAttributes(_type);
        }
    }
}
