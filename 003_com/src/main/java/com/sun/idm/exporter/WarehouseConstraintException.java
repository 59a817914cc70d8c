/*
 * Constraint-violation exception for the warehouse layer that keeps the model type, the SQL
 * exception and the SQL text, and joins them in toString.
 */
package com.sun.idm.exporter;

import java.sql.SQLException;

/**
 * Exception for constraint violation.
 */

public class WarehouseConstraintException extends WarehouseException {


   protected String _modelType;
   protected SQLException _sqlEx;
   protected String _sql;

   /** Constructor */
    public WarehouseConstraintException(String msg, SQLException ex, String type , String sql ) {
        super(msg,ex);
        _modelType = type;
        _sqlEx = ex;
        _sql = sql;
    }


   /** Readable */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(this.getClass().getName()).append(":");
        buf.append("model=").append(_modelType);
        // The detail appears only when a SQL exception was given; a missing model or SQL prints as
        // "null".
        if ( _sqlEx != null ) {
            buf.append(", detail=").append(_sqlEx.getMessage());
        }
        buf.append(", sql=").append(_sql);
        return buf.toString();
    }

}
