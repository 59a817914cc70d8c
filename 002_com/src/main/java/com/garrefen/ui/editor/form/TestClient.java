/*
 * Fetches one URL given on the command line with HttpClient and saves the response body. It prints
 * the status and headers, writes the body to requestBody.tmp, and prints any exception instead of
 * failing.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.util.HttpClient;
import com.garrefen.util.Util;

/**
 * Simple command-line test of HttpClient: fetches a URL and writes the
 * response body to a file.
 */
public class TestClient {

    public static final String code_id = "$Id: TestClient.java,v 1.3 2009/03/06 20:16:47 dev0001 Exp $";

    public static void main(String[] args) {

        String url = null;
        // Only the first argument is used; any further ones are ignored.
        if (args.length > 0) {
            url = args[0];
        }
        
        if (url == null) {
            println("TestClient <url>");
            return; 
        }

        try {
            HttpClient client = new HttpClient();
            // IE simulation and tracing are switched on before the request is sent.
            client.setSimulateIE(true);
            client.setTrace(true);

            int status = client.get(url);
            println("GET status " + Util.itoa(status));

            // Debugging aid
            client.dumpHeaders();

            byte[] body = client.getBodyBytes();
            // The path is relative, so the file is written in the current working directory.
            Util.writeFile("requestBody.tmp", body);
          
        } catch (Throwable t) {
            // Any failure, such as a bad URL or an I/O error, is printed, and main returns
            // normally.
            println(t.toString());
        }
    }

    public static void println(String msg) {
        System.out.println(msg);
    }

}
