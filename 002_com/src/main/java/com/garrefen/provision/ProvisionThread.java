package com.garrefen.provision;

/**
 * A thread that runs one provisioning request in the background, so that
 * the thread tables can tell provisioning work from other threads.
 */
public class ProvisionThread extends Thread {

    public static final String code_id =
        "$Id: ProvisionThread.java,v 1.1 2026/12/17 devuser Exp $";

    public ProvisionThread(Runnable work, String userName) {
        super(work, "Provision " + userName);
        setDaemon(true);
    }
}
