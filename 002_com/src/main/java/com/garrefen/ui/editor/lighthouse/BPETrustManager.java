/*
 * Decides whether to trust a server certificate by asking the user in a Swing dialog parented on
 * the given component. The dialog shows the certificate fingerprint between two localized lines. A
 * refusal is stored in a per-thread flag, so the code that started the connection can read it
 * afterwards on the same thread through isRejectedTrust.
 */
package com.garrefen.ui.editor.lighthouse;

import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.AbstractServerTrustManager;

import java.awt.Component;
import java.security.cert.X509Certificate;

public class BPETrustManager extends AbstractServerTrustManager {
    public static final String code_id = "$Id: BPETrustManager.java,v 1.7 2008/11/05 21:57:12 jdoe Exp $";

	private Component _frame;

	public BPETrustManager(Component frame) {
		_frame = frame;
	}

	// Records per thread whether the user rejected a certificate, so the
	// code initiating the connection can find out about the rejection.
	private static ThreadLocal _rejectedTrust = new ThreadLocal();

	public static void setRejectedTrust(boolean val) {
		_rejectedTrust.set(val);
	}

	public static boolean isRejectedTrust() {
		return ((Boolean) _rejectedTrust.get()).booleanValue();
	}

	protected boolean promptUserForTrust(X509Certificate cert) {
		String[] msgs = new String[] { L10N.localize("UI_NOTIFY_TRUST_CERT_LINE1"),
				getCertificateFingerprint(cert),
				L10N.localize("UI_NOTIFY_TRUST_CERT_LINE3") };
		int rv = SwingUtil.showOptionDialog(_frame, msgs, L10N
				.localize("UI_NOTIFY_TRUST_CERT_TITLE"), 0, 3, null, null,
				null);
		// Only a dialog result of 0 accepts the certificate. Any other return value is treated as
		// a rejection and recorded for the current thread before returning false.
		if (rv == 0) {
			return true;
		} else {
			setRejectedTrust(true);
			return false;
		}
	}
}
