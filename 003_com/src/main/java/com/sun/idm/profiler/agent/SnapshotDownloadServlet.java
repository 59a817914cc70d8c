package com.sun.idm.profiler.agent;

import com.sun.idm.profiler.common.Snapshot;
import com.sun.idm.profiler.common.binaryobject.BinaryObjectFactory;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the profiler client the snapshot whose GUID the execution state
 * gave it (parameter "guid"), in the binary snapshot form. A snapshot is
 * given once; RequestTimingFilter leaves these requests out of the timing.
 */
public class SnapshotDownloadServlet extends HttpServlet
{
    public static final String code_id =
        "$Id: SnapshotDownloadServlet.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String PARAM_GUID = "guid";

    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        String guid = req.getParameter(PARAM_GUID);
        Snapshot snapshot = (guid == null) ? null : ProfilerAgent.getAgent().getSnapshot(guid);
        if (snapshot == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No snapshot " + guid);
            return;
        }
        res.setContentType("application/octet-stream");
        OutputStream out = res.getOutputStream();
        BinaryObjectFactory.toBinaryTopLevel(out, snapshot);
        out.flush();
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        doGet(req, res);
    }
}
