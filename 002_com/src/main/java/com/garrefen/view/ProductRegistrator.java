package com.garrefen.view;

import com.garrefen.object.ReleaseConstants;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Registers this installation with the product's maker: the product and
 * its version, the instance and the host system it runs on, posted as a
 * form to the registration service the setting registration.url names.
 * The instance URN is made on the first registration and kept, with the
 * time of the last registration, in config/registration.properties under
 * the home directory, so registering again updates the same instance.
 *
 * <pre>
 *   lh register
 * </pre>
 */
public class ProductRegistrator {

    public static final String code_id =
        "$Id: ProductRegistrator.java,v 1.1 2026/12/17 devuser Exp $";

    /** Setting: the URL of the maker's registration service. */
    public static final String URL_PROPERTY = "registration.url";

    static final String FILE = "config/registration.properties";
    static final String INSTANCE_URN = "instanceURN";
    static final String REGISTERED = "registered";

    File _file;
    Properties _state = new Properties();

    public ProductRegistrator() throws IOException {
        String home = Util.getGarrefenHome();
        _file = new File((home != null) ? home : ".", FILE);
        if (_file.exists()) {
            try (InputStream in = new FileInputStream(_file)) {
                _state.load(in);
            }
        }
    }

    /** The URN of this instance; made and kept on first use. */
    public String getInstanceURN() throws IOException {
        String urn = _state.getProperty(INSTANCE_URN);
        if (urn == null) {
            urn = "urn:uuid:" + UUID.randomUUID();
            _state.setProperty(INSTANCE_URN, urn);
            save();
        }
        return urn;
    }

    /** When this instance was last registered; null when never. */
    public String getRegistered() {
        return _state.getProperty(REGISTERED);
    }

    void save() throws IOException {
        _file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(_file)) {
            _state.store(out, "product registration");
        }
    }

    /** What a registration sends. */
    Map getRecord(String timestamp) throws IOException {
        ReleaseConstants.Version v = ReleaseConstants.VERSION;
        Map r = new LinkedHashMap();
        r.put("instanceURN", getInstanceURN());
        r.put("productName", v.getProductName());
        r.put("productVersion", v.getVersion());
        r.put("fullProductName", v.getFullProductName());
        r.put("timestamp", timestamp);
        r.put("host", Util.getServerId());
        r.put("system", System.getProperty("os.name"));
        r.put("release", System.getProperty("os.version"));
        r.put("architecture", System.getProperty("os.arch"));
        r.put("platform", "Java " + System.getProperty("java.version"));
        return r;
    }

    /**
     * Posts the record to the service; the time of a registration the
     * service accepts (answers 2xx) is kept. Returns the HTTP status.
     */
    public int register(String serviceUrl) throws IOException {
        String now = Instant.now().toString();
        StringBuffer form = new StringBuffer();
        for (Iterator it = getRecord(now).entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            if (form.length() > 0)
                form.append('&');
            form.append(URLEncoder.encode((String)e.getKey(), "UTF-8")).append('=');
            form.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection con = (HttpURLConnection)new URL(serviceUrl).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        int status;
        try {
            try (OutputStream out = con.getOutputStream()) {
                out.write(body);
            }
            status = con.getResponseCode();
        }
        finally {
            con.disconnect();
        }
        if (status / 100 == 2) {
            _state.setProperty(REGISTERED, now);
            save();
        }
        return status;
    }

    /** Runs the command; returns the exit status. */
    public static int run(String[] args, PrintWriter out) throws IOException {
        if (args != null && args.length > 0) {
            out.println("usage: lh register");
            return 1;
        }
        String url = GarrefenProperties.getString(URL_PROPERTY);
        if (url == null || url.trim().length() == 0) {
            out.println("No registration service: set " + URL_PROPERTY + " in config/Garrefen.properties.");
            return 1;
        }
        ProductRegistrator reg = new ProductRegistrator();
        String last = reg.getRegistered();
        int status;
        try {
            status = reg.register(url.trim());
        }
        catch (IOException e) {
            out.println("The registration failed: " + e);
            return 1;
        }
        if (status / 100 != 2) {
            out.println("The registration failed: the service answered " + status + ".");
            if (last != null)
                out.println("This instance was last registered at " + last + ".");
            return 1;
        }
        out.println(ReleaseConstants.VERSION.getFullProductName() + " instance " + reg.getInstanceURN()
                    + " registered at " + reg.getRegistered() + ".");
        return 0;
    }

    public static void main(String[] args) throws Exception {
        PrintWriter out = new PrintWriter(System.out, true);
        int rc = run(args, out);
        out.flush();
        if (rc != 0)
            System.exit(rc);
    }
}
