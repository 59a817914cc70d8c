/*
 * Serializable bean that pairs a service status with an array of audit log entries, as returned by
 * getAuditLogs. Equality and the hash code both cover both fields. Both methods are synchronized
 * and guard against re-entry, so cyclic object graphs do not recurse without end.
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.auditlog;

import com.sun.idm.rpc.sap.grc.ae51.websvc.ejbutil.ServiceStatusDTO;

import java.io.Serializable;

public class AuditLogResult  implements Serializable {
    private ServiceStatusDTO status;

    private ArrayOfAuditLogDTO1 auditLogDTO;

    public AuditLogResult() {
    }

    public AuditLogResult(
           ServiceStatusDTO status,
           ArrayOfAuditLogDTO1 auditLogDTO) {
           this.status = status;
           this.auditLogDTO = auditLogDTO;
    }


    /**
     * Gets the status value for this AuditLogResult.
     * 
     * @return status
     */
    public ServiceStatusDTO getStatus() {
        return status;
    }


    /**
     * Sets the status value for this AuditLogResult.
     * 
     * @param status
     */
    public void setStatus(ServiceStatusDTO status) {
        this.status = status;
    }


    /**
     * Gets the auditLogDTO value for this AuditLogResult.
     * 
     * @return auditLogDTO
     */
    public ArrayOfAuditLogDTO1 getAuditLogDTO() {
        return auditLogDTO;
    }


    /**
     * Sets the auditLogDTO value for this AuditLogResult.
     * 
     * @param auditLogDTO
     */
    public void setAuditLogDTO(ArrayOfAuditLogDTO1 auditLogDTO) {
        this.auditLogDTO = auditLogDTO;
    }

    /**
     * Holds the object being compared while equals runs, so that a re-entrant call for a cycle
     * answers by identity instead of recursing.
     */
    private Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof AuditLogResult)) return false;
        AuditLogResult other = (AuditLogResult) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // A nested call made during a running comparison returns true only if it is for that same
        // object.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Each field matches when both sides are null, or when this side's value equals the other
        // side's value, and the leading true has no effect on the result.
        _equals = true && 
            ((this.status==null && other.getStatus()==null) || 
             (this.status!=null &&
              this.status.equals(other.getStatus()))) &&
            ((this.auditLogDTO==null && other.getAuditLogDTO()==null) || 
             (this.auditLogDTO!=null &&
              this.auditLogDTO.equals(other.getAuditLogDTO())));
        // Cleared so that later, unrelated comparisons run in full.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set while the hash is being computed, so a re-entrant hashCode along a cycle contributes 0
     * instead of recursing.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds the hash of each non-null field, so a status hash of 10 and a null
        // array give 11, and any overflow wraps as int addition does.
        int _hashCode = 1;
        if (getStatus() != null) {
            _hashCode += getStatus().hashCode();
        }
        if (getAuditLogDTO() != null) {
            _hashCode += getAuditLogDTO().hashCode();
        }
        // Reset so that the next call computes the hash normally.
        __hashCodeCalc = false;
        return _hashCode;
    }

}
