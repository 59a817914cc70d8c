/*
 * Serializable bean that carries one audit log call's outcome: a ServiceStatusDTO status and an
 * ArrayOfAuditLogDTO1 of entries, both of which may be null. equals and hashCode compare both
 * fields, with guards so that an object graph that refers back to this result cannot recurse
 * forever.
 */
package com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog;

public class AuditLogResult implements java.io.Serializable {
	private com.sun.idm.rpc.sap.grc.ae52.websvc.ejbutil.ServiceStatusDTO status;

	private com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.ArrayOfAuditLogDTO1 auditLogDTO;

	public AuditLogResult() {
	}

	public AuditLogResult(
		com.sun.idm.rpc.sap.grc.ae52.websvc.ejbutil.ServiceStatusDTO status,
		com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.ArrayOfAuditLogDTO1 auditLogDTO) {
		this.status = status;
		this.auditLogDTO = auditLogDTO;
	}

	/**
	 * Gets the status value for this AuditLogResult.
	 * 
	 * @return status
	 */
	public com.sun.idm.rpc.sap.grc.ae52.websvc.ejbutil.ServiceStatusDTO getStatus() {
		return status;
	}


	/**
	 * Sets the status value for this AuditLogResult.
	 * 
	 * @param status
	 */
	public void setStatus(com.sun.idm.rpc.sap.grc.ae52.websvc.ejbutil.ServiceStatusDTO status) {
		this.status = status;
	}


	/**
	 * Gets the auditLogDTO value for this AuditLogResult.
	 * 
	 * @return auditLogDTO
	 */
	public com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.ArrayOfAuditLogDTO1 getAuditLogDTO() {
		return auditLogDTO;
	}


	/**
	 * Sets the auditLogDTO value for this AuditLogResult.
	 * 
	 * @param auditLogDTO
	 */
	public void setAuditLogDTO(com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.ArrayOfAuditLogDTO1 auditLogDTO) {
		this.auditLogDTO = auditLogDTO;
	}

	/**
	 * Holds the object being compared while equals runs; a nested call made during that comparison
	 * answers by identity instead of recursing.
	 */
	private Object __equalsCalc = null;

	/**
	 * Synchronized because the guard field is shared instance state.
	 */
	public synchronized boolean equals(Object obj) {
		if (!(obj instanceof AuditLogResult))
			return false;
		AuditLogResult other = (AuditLogResult) obj;
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (__equalsCalc != null) {
			return (__equalsCalc == obj);
		}
		__equalsCalc = obj;
		boolean _equals;
		// Each field matches when both sides are null or when this side's value equals the
		// other's.
		_equals =
			((status == null && other.getStatus() == null) || (status != null && status.equals(other.getStatus())))
				&& ((auditLogDTO == null && other.getAuditLogDTO() == null) || (auditLogDTO != null && auditLogDTO.equals(other.getAuditLogDTO())));
		__equalsCalc = null;
		return _equals;
	}

	/**
	 * Set while hashCode runs, so a nested call on the same object returns 0 instead of recursing.
	 */
	private boolean __hashCodeCalc = false;

	public synchronized int hashCode() {
		if (__hashCodeCalc) {
			return 0;
		}
		__hashCodeCalc = true;
		// Starts at 1 and adds each non-null field's hash; with both fields null the result is 1.
		int _hashCode = 1;
		if (getStatus() != null) {
			_hashCode += getStatus().hashCode();
		}
		if (getAuditLogDTO() != null) {
			_hashCode += getAuditLogDTO().hashCode();
		}
		__hashCodeCalc = false;
		return _hashCode;
	}

}
