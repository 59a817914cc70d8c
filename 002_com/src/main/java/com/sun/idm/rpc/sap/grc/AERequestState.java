package com.sun.idm.rpc.sap.grc;

import com.garrefen.object.GenericObject;

import java.util.Date;

/**
 *
 * Representation of the state of an access request to the Access Enforcer, including its status.
 *
 */
public abstract class AERequestState extends GenericObject {

	public static final String code_id = "$Id: AERequestState.java,v 1.10 2008/11/05 21:56:36 builder Exp $";

	///////////////////////////////////////////////////////////////////////////
	//
	// Member data
	//
	///////////////////////////////////////////////////////////////////////////

	private final GenericObject _state;

	/**
	 * The non-null rule is checked only when assertions are enabled; toString, equals and hashCode
	 * all dereference the stored state.
	 */
	protected AERequestState(GenericObject stateObj) {
		assert(null != stateObj);

		_state = stateObj;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Object identity
	//
	///////////////////////////////////////////////////////////////////////////

	public String toString() {
		return _state.toXml();
	}

	public GenericObject getState() {
		return _state;
	}

	/**
	 * Only the wrapped state is compared, not the contents this object inherits as a
	 * GenericObject, which keeps equals consistent with hashCode.
	 */
	public boolean equals(Object obj) {
		if ((null == obj) || !(obj instanceof AERequestState)) {
			return false;
		} else {
			if (obj == this) {
				return true;
			} else {
				GenericObject objectState = ((AERequestState)obj)._state;
				return _state.equals(objectState);
			}
		}

	}

	public int hashCode() {
		return _state.hashCode();
	}

	/**
	 * A null state gives false; case is ignored, so "open" matches OPEN.
	 */
	public static boolean statusEquals(AERequestState state, String status) {
		return ((null != state) && state.getStatus().equalsIgnoreCase(status));
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// States
	//
	///////////////////////////////////////////////////////////////////////////

	/** An open/pending approval request */
	public static final String OPEN = "Open";

	/** A successful/closed approval request */
	public static final String CLOSED = "Closed";

	/** An on-hold request */
	public static final String HOLD = "Hold";

	/** A rejected request */
	public static final String REJECT = "Reject";

	/** A cancelled request */
	public static final String CANCEL = "Cancel";

	///////////////////////////////////////////////////////////////////////////
	//
	// Request Detail Getter methods
	//
	///////////////////////////////////////////////////////////////////////////

	/** Get the current status of this request as a java.lang.String, using request
	    state constants, Open and Closed
	*/
	public abstract String getStatus();

	/** Get the priority of the request */
	public abstract String getPriority();

	/** Get the datetime the request was created */
	public abstract Date getCreateDate();

	/** Get the id of this request as a java.lang.String */
	public abstract String getRequestId();

	/** Get the history of this request */
	public abstract GenericObject getRequestHistory();

	/** Get the submitter of this request as a java.lang.String */
	public abstract String getSubmitter();

	/** Get the requestor of this request as a java.lang.String */
	public abstract String getRequestor();

}
