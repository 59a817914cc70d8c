package com.garrefen.session;

import com.garrefen.util.Util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * An implementaton of the simple Garrefen Server -- a simple TCP server
 * that allows the transfer of information from the Garrefen Server to
 * other systems.
 */
public class ServerThread extends Thread {

    public static final String code_id =
        "$Id: ServerThread.java,v 1.4 2008/11/05 21:56:55 devuser Exp $";

    /*
     * The port on which to listen for connections.
     * Defaults to 4444.
     */
    int _port;

    /*
     * The server socket that is listening for connections.
     */
    ServerSocket _socket;

    /*
     * If true, this thread should be stopped.
     */
    volatile boolean _stop;

    /**
     * Constructor.
     */
    public ServerThread() {
        super("Garrefen Server");
        _port = 4444;
        setDaemon(true);
    }

    /**
     * Return the port on which we're listening.
     */
    public int getPort() {
        return _port;
    }

    /**
     * Tell this thread to refresh any properties that need refreshing.
     */
    public void refresh() {
    }

    /**
     * Tell this thread to shutdown at the end of the next operation.
     */
    public void shutdown() {
        _stop = true;
    }

    /**
     * Main loop of the server. Connections are accepted on the port and
     * each one is handed to a new ServerConnection thread until this
     * thread is stopped.
     */
    @Override
    public void run() {
        println("The server thread has been started.");

        _stop = false;
        try {
            _socket = new ServerSocket(_port);
        } catch (IOException e) {
            println("ServerThread: Couldn't listen on port " +
                         Util.itoa(_port));
        }

        if (_socket != null) {
            while (!_stop) {
                Socket client = null;
                
                try {
                    client = _socket.accept();
                    client.setTcpNoDelay(true);
                } catch (IOException e) {
                    println("ServerThread: Couldn't accept on port " +
                            Util.itoa(_port));
                    if (client == null) {
                        if (_socket.isClosed()) {
                            break;
                        }
                        continue;
                    }
                }
                
                println("The server thread has accepted a connection.");
                ServerConnection sc = new ServerConnection(client);
                sc.start();
            }
            
            try {
                _socket.close();
            }
            catch (IOException e) {
                // Ignore
            }
        }

        println("The server thread has been stopped.");
    }

    public void println(String msg) {
        System.out.println(msg);
    }

}
