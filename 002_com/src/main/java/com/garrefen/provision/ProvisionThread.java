package com.garrefen.provision;

/**
 * A thread that runs one provisioning request in the background, so that
 * the thread tables can tell provisioning work (what, for whom) from
 * other threads.
 */
public class ProvisionThread extends Thread {

    public static final String code_id =
        "$Id: ProvisionThread.java,v 1.1 2026/12/17 devuser Exp $";

    String _description;
    String _adminName;

    public ProvisionThread(Runnable work, String description, String adminName) {
        super(work, "Provision");
        _description = description;
        _adminName = adminName;
        setDaemon(true);
    }

    public String getDescription() {
        return _description;
    }

    /** The administrator the work is done for. */
    public String getAdminName() {
        return _adminName;
    }
}
