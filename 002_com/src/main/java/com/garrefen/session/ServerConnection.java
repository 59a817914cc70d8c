/*
 * Serves one client socket on its own daemon thread, reading requests whose first byte selects an
 * operation and whose fields are separated by '|', and replying with "status|data". run() reads
 * each chunk and passes it to processRequest. processRequest dispatches on the first byte to a
 * handler, which splits the fields with parseMessage and builds a Response that is written back. A
 * successful login records the user name in _subject, and the get, set, info and clear credential
 * requests answer only for a user whose name equals it. The repository and provisioner are fetched
 * from the server on first use and reused, and each write to a user holds a repository lock that a
 * finally block releases.
 */
package com.garrefen.session;

import com.garrefen.object.AuthContext;
import com.garrefen.object.Keychain;
import com.garrefen.object.PrivateKey;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.provision.Provisioner;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.repository.Repository;
import com.garrefen.server.Server;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.WSLoginException;
import com.garrefen.util.XmlUtil;
import com.garrefen.util.GarrefenException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * An implementaton of a client connection for the simple Garrefen Server.
 */
public class ServerConnection extends Thread {

    public static final String code_id =
        "$Id: ServerConnection.java,v 1.4 2008/11/05 21:56:55 devuser Exp $";

    /*
     * Socket that is connected to the target.
     */
    Socket _socket;

    /*
     * If true, this connection thread should be stopped.
     */
    volatile boolean _stop;

    /*
     * If true this the thread has been stopped.
     */
    boolean _stopped;

    /**
     * The authentication context; cleared by refresh().
     */
    AuthContext _authContext;

    /**
     * The name of the subject that logged in on this connection; the
     * credential requests act only for it.
     */
    String _subject;

    /**
     * The Repository instance that we can get from the Garrefen Server.
     */
    Repository _repo;

    /**
     * The Provisioner instance that we can get from the Garrefen Server.
     */
    Provisioner _provisioner;
    
    /*
     * Server operations.
     */
    public static final byte MESSAGE_ID_LOGIN = '1';
    /**
     * The first byte of each request is one of these ASCII digit characters. processRequest
     * compares it against them in order, and any other byte gets an error response.
     */
    public static final byte MESSAGE_ID_GETCRED = '2';
    public static final byte MESSAGE_ID_SETCRED = '3';
    public static final byte MESSAGE_ID_GETINFO = '4';
    public static final byte MESSAGE_ID_CLEARKEYS = '5';
    public static final byte MESSAGE_ID_CREATE = '6';
    public static final byte MESSAGE_ID_DELETE = '7';

    /*
     * This character is used to delimit fields in the messages passed
     * between the subsystem and the server.
     */
    public static final byte MESSAGE_FIELD_DELIMITER = '|';
    /**
     * The byte form is matched when splitting incoming requests, and the String form is appended
     * when building replies, so both must stay the same character.
     */
    public static final String MESSAGE_FIELD_DELIMITER_STRING = "|";

    /*
     * Response status codes.
     */
    public static final int MESSAGE_STATUS_OK = 200;
    /**
     * The status always goes first in a reply, as decimal digits followed by the delimiter.
     */
    public static final int MESSAGE_STATUS_ERROR = 100;  // Undefined error.
    public static final int MESSAGE_STATUS_LOGIN_FAILURE = 201;
    public static final int MESSAGE_STATUS_INVALID_SUBJECT = 202;

    /**
     * Constructor; takes socket that's connected to the client as an argument.
     */
    public ServerConnection(Socket socket) {
        super("Garrefen Server");
        // As a daemon thread, the connection does not keep the JVM alive once all non-daemon
        // threads have ended.
        setDaemon(true);
        _socket = socket;
    }

    /**
     * Tell this thread to shutdown at the end of the next operation.
     */
    public void shutdown() {
        // The loop in run() checks this flag only between reads, so a thread blocked in read()
        // keeps waiting until data arrives, the peer closes or the socket fails.
        _stop = true;
    }

    /**
     * Tell this thread to refresh any properties that need refreshing.
     */
    public void refresh() {

        // Clear the context and start over.
        _authContext = null;
    }

    /**
     * Main loop of the connection. Requests are read from the socket,
     * processed, and responses are written back until the thread is
     * stopped.
     */
    @Override
    public void run() {
        println("ServerConnection thread has been started.");
        // Resetting the flag here means a shutdown() call made before the thread starts has no
        // effect.
        _stop = false;
        if (_socket != null) {
            InputStream in = null;
            try {
                in = _socket.getInputStream();
            }
            catch (IOException e) {
                println("ServerConnection: Unable to create input stream.");
            }

            OutputStream out = null;
            try {
                out = _socket.getOutputStream();
            }
            catch (IOException e) {
                println("ServerConnection: Unable to create input stream.");
            }

            // If either stream could not be obtained, no request is served and the socket is
            // closed straight away.
            if ( (in != null) && (out != null) ) {
                // Each read is handled as one complete request, so a request must arrive in a
                // single read and fit in these 8192 bytes. The buffer is reused, so bytes beyond
                // len may still hold an earlier request.
                byte[] buffer = new byte[8192];
                while (!_stop) {
                    try {
                        int len = in.read(buffer);
                        // A negative count means end of stream. Setting _stop and continuing ends
                        // the loop, and the socket is then closed below.
                        if (len < 0) {
                            // The client closed the connection.
                            _stop = true;
                            continue;
                        }
                        println("-----------------------------------------");
                        println("ServerConnection: read " + Util.itoa(len) + " bytes.");
                        processRequest(buffer, len, out);
                    }
                    catch (IOException e) {
                        println("ServerConnection: exception reading from socket");
                        // An IOException also ends the connection; the read is not retried.
                        _stop = true;
                    }
                }
            }
            closeSocket();
        }

        _stopped = true;
        println("ServerConnection: thread has been stopped.");
    }

    /**
     * Close the connection garrefen server.
     */
    private void closeSocket() {

        if (_socket != null) {

            try  {
                _socket.close();
            }
            catch (IOException e) {
                // Ignore
            }
            // Clearing the reference makes a second call do nothing.
            _socket = null;
        }

    }

    /**
     * Dump an event message to the standard output stream.
     */
    private void debugEvent(byte[] msg, int len) {
        StringBuffer b = new StringBuffer();

        for (int i=0; i<len; i++) {
            b.append((char) msg[i]);
        }

        println(b.toString());
    }

    public void print(Object o) {
        System.out.print(o.toString());
    }

    public void println(Object o) {
        System.out.println(o.toString());
    }

    /*
     * Process a request coming from the client. If necessary, a Response
     * will be returned to the client.
     */
    private void processRequest(byte[] msg, int len, OutputStream out) {
        Response response = null;

        // Trimming to len matters because parseMessage treats msg.length as the end of the
        // request. Without the copy, leftover bytes from a longer earlier read in the shared
        // buffer would be parsed as extra fields. When len equals the buffer size, no copy is
        // made.
        if (len < msg.length) {
            byte[] copy = new byte[len];
            System.arraycopy(msg, 0, copy, 0, len);
            msg = copy;
        }

        if (len == 0) {
            // Seems to be an occasional phantom event; just ignore it.
            println("ServerConnection: Received phantom event");
        } else if (msg[0] == MESSAGE_ID_LOGIN) {
            response = login(msg);
        } else if (msg[0] == MESSAGE_ID_GETCRED) {
            response = getCredentials(msg);
        } else if (msg[0] == MESSAGE_ID_SETCRED) {
            response = setCredentials(msg);
        } else if (msg[0] == MESSAGE_ID_GETINFO) {
            response = getInfo(msg);
        } else if (msg[0] == MESSAGE_ID_CLEARKEYS) {
            response = clearKeys(msg);
        } else if (msg[0] == MESSAGE_ID_CREATE) {
            response = createAccount(msg);
        } else if (msg[0] == MESSAGE_ID_DELETE) {
            response = deleteAccount(msg);
        } else {
            // The byte is widened to int for Util.itoa, so an unknown id is reported as its
            // numeric value; for example '9' shows as 57.
            response = new Response(MESSAGE_STATUS_ERROR,
                                    "Unknown requeset ID " +
                                       Util.itoa(msg[0]));
        }

        // Every branch except the zero-length one sets a response, so only that case sends nothing
        // back.
        if (response != null) {
            // Only the status is logged; the data may carry credentials.
            println("ServerConnection: response status=" + response._status);

            try {
                // Any IOException here is logged and the loop in run() carries on with the next
                // read.
                byte[] bytes = response.getMessage();
                println("ServerConnection: writing " + Util.itoa(bytes.length) + " bytes.");
                out.write(bytes);
                out.flush();
            }
            catch (IOException e) {
                println("ServerConnection: IOException sending response");
                println(e);
            }
        }
    }

    /*
     * Split the fields following the message id into args. Empty fields
     * leave the corresponding entry null.
     */
    private void parseMessage(byte[] msg, String[] args) {
        StringBuffer buf = new StringBuffer();

        // Starting at position 1 skips the message id, and one delimiter right after the id is
        // optional. So "1|alice|pw" and "1alice|pw" both give args = {"alice", "pw"}.
        int arg = 0;
        int psn =1;

        if ((psn < msg.length) && (msg[psn] == MESSAGE_FIELD_DELIMITER)) {
            psn++;
        }

        // Each byte is cast to a char on its own, so multi-byte text is not decoded. Parsing stops
        // once args is full, so any fields beyond args.length are dropped.
        for (;(psn < msg.length) && (arg < args.length); psn++) {
            byte b = msg[psn];
            if (b == MESSAGE_FIELD_DELIMITER) {
                String s = buf.toString();

                // An empty field, as between two adjacent delimiters, only advances arg, and that
                // entry keeps its initial null, so handlers never see empty strings. For
                // "3|bob||site", args[1] stays null and args[2] is "site".
                if (s.length() > 0) {
                    args[arg] = s;
                }

                buf.setLength(0);
                arg++;
            } else {
                buf.append((char) b);
            }
        }

        // The last field has no trailing delimiter, so it is taken from what remains in buf after
        // the loop. When a trailing delimiter is present, the field was already stored inside the
        // loop.
        if ((arg < args.length) && (buf.length() > 0)) {
            args[arg] = buf.toString();
        }
    }

    private void trace(String func, String[] args) {
        StringBuffer b = new StringBuffer();
        b.append("ServerConnection: ");
        b.append(func);
        b.append("(");
        // Null entries print as "null", so the log shows which fields are missing. Callers pass
        // masked copies where a password sits.
        if (args != null) {
            for (int i=0; i<args.length; i++) {
                if (i>0) {
                    b.append(", ");
                }
                b.append(args[i]);
            }
        }
        b.append(")");

        println(b.toString());
    }

    /**
     * Return a copy of the arguments with the given entry masked, for
     * tracing.
     */
    private String[] maskArg(String[] args, int index) {
        // Cloning keeps the real password in the caller's array while the trace shows "****". A
        // null entry stays null, so the log still tells whether a password was sent.
        String[] copy = args.clone();
        if (copy[index] != null) {
            copy[index] = "****";
        }
        return copy;
    }

    /*
     * login
     *
     * String[0] = subjectId
     * String[1] = password
     */
    private Response login(byte[] msg) {
        String[] args = new String[2];
        Response response = null;

        parseMessage(msg, args);
        trace("login", maskArg(args, 1));
        String name = args[0];
        String password = args[1];
        // A missing password is passed on as null rather than wrapped.
        EncryptedData encpass = (password!=null) ? new EncryptedData(password) : null;
        Session s = null;
        
        try {
            s = SessionFactory.getUserSession(name, encpass);
            // _subject is set only on success, from the name the session reports. A later failed
            // login leaves the previous value in place, and the credential handlers compare user
            // names against it.
            _subject = s.getUser();
            response = new Response(MESSAGE_STATUS_OK, name);
        } catch (GarrefenException e) {
            // WSLoginException is a GarrefenException, so it is singled out here to send status
            // 201 rather than the generic 100.
            if (e instanceof WSLoginException) {
                response = new Response(MESSAGE_STATUS_LOGIN_FAILURE, e.toString());
            } else {
                response = new Response(MESSAGE_STATUS_ERROR, e.toString());
            }
        }

        // The session is used only to check the credentials and read the user name, and it is
        // returned to the pool right afterwards.
        if (s != null) {
            SessionFactory.poolSession(s);
        }

        return response;
    }


    /*
     * create
     *
     * String[0] = subjectId
     * String[1] = password
     * String[2] = email address
     */
    private Response createAccount(byte[] msg) {
        String[] args = new String[3];
        Response response = null;

        parseMessage(msg, args);
        trace("create", maskArg(args, 1));
        String name = args[0];
        String password = args[1];
        String email = args[2];

        try {
            Repository repo = getRepository();
            // The lookup uses the repository obtained from the server and does not check _subject,
            // so it works without a login on this connection.
            WSUser user = (WSUser) repo.getIfExists(Type.USER, name);

            if (user != null) {
                // An existing user only succeeds if the password matches.
                boolean same = false;

                EncryptedData ed = user.getPassword();
                // A stored user without a password, or a request without one, never matches.
                // Either case gives an error response with empty data, "100|".
                if (ed != null) {
                    String curpass = ed.decryptToString();
                    if (curpass.equals(password)) {
                        same = true;
                    }
                }

                if (!same) {
                    response =
                        new Response(MESSAGE_STATUS_ERROR, null);
                } else {
                    response = new Response(MESSAGE_STATUS_OK, name);
                }
            } else {
                // The new user holds the plain password and the optional email. It is not saved
                // here; it is handed to the provisioner through the options below.
                user = new WSUser();
                user.setName(name);
                user.setPassword(password);
                if (email != null) {
                    user.setEmail(email);
                }

                Provisioner prov = getProvisioner();
                ProvisioningOptions ops = new ProvisioningOptions();
                ops.setUser(user);
                ops.setNoCreate(true);
                ops.setAdminName("ServerConnection");
                ops.setLoginAppName("SSO");
                ops.setNewLighthouseUser(true);
                prov.provision(ops);
                response = new Response(MESSAGE_STATUS_OK, name);
            }

        } catch (GarrefenException e) {
            // Any GarrefenException from lookup or provisioning becomes status 100 carrying the
            // exception text.
            response = new Response(MESSAGE_STATUS_ERROR, e.toString());
        }

        return response;
    }


    /*
     * delete
     *
     * String[0] = admin id
     * String[1] = admin password
     * String[2] = user id
     */
    private Response deleteAccount(byte[] msg) {
        String[] args = new String[3];
        Response response = null;

        parseMessage(msg, args);
        trace("deleteAccount", maskArg(args, 1));
        String adminname = args[0];
        String password = args[1];
        String username = args[2];
        Session s = null;

        try {
            // Open a session as the administrator.
            EncryptedData encpass = new EncryptedData(password);
            // The administrator's credentials come from the request itself. If the session cannot
            // be opened, the exception becomes an error response.
            s = SessionFactory.getSession(adminname, encpass);

            WSUser u = (WSUser) s.getObjectIfExists(Type.USER, username);
            if (u != null) {
                // Deprovision resource accounts first; failures are ignored.
                if (u.getResourceInfo() != null) {
                    try {
                        // Exceptions from deProvision are swallowed so that the account deletion
                        // below still runs.
                        s.deProvision(username);
                    } catch (GarrefenException e) {
                    }
                }

                s.deleteAccount(username, true);
                response = new Response(MESSAGE_STATUS_OK, "deleted");
            } else {
                // Both outcomes use status 200, and the data tells them apart: "deleted" when the
                // user was removed, "unknown" when no such user exists.
                response = new Response(MESSAGE_STATUS_OK, "unknown");
            }

        } catch (GarrefenException e) {
            response = new Response(MESSAGE_STATUS_ERROR, e.toString());
        }

        // The administrator session is returned to the pool whether or not the deletion succeeded,
        // but only if it was opened.
        if (s != null) {
            SessionFactory.poolSession(s);
        }

        return response;
    }



    /**
     * Return a privileged repository instance.
     */
    private Repository getRepository() throws GarrefenException {
        // Fetched from the server on first use and kept for the life of this connection;
        // getProvisioner follows the same pattern.
        if (_repo == null) {
            Server server = Server.getServer();
            _repo = server.getRepository();
        }
        return _repo;
    }

    /**
     * Return a privileged provisioner instance.
     */
    private Provisioner getProvisioner() throws GarrefenException {
        if (_provisioner == null) {
            Server server = Server.getServer();
            _provisioner = server.getProvisioner();
        }
        return _provisioner;
    }

    /*
     * getCredentials
     *
     * String[0] = subjectId
     * String[1] = domain
     * String[2] = url
     * String[3] = application
     */
    private Response getCredentials(byte[] msg) {
        Response response = null;
        String[] args = new String[4];

        parseMessage(msg, args);
        trace("getCredentials", args);
        String subject = args[0];
        String domain = args[1];
        String url = args[2];
        // The application is ignored.

        try {
            Repository repo = getRepository();
            WSUser user = (WSUser) repo.getIfExists(Type.USER, subject);

            // Before any successful login _subject is null, so the equals check fails and an
            // existing user is rejected with 202. A missing user gives the same status.
            if ((user == null) || !user.getName().equals(_subject)) {
                response = new Response(MESSAGE_STATUS_INVALID_SUBJECT, null);
            } else {
                String credentials = null;

                // Retrieve the keychain entry.
                String key = domain;
                // The keychain key is the domain joined to the url with exactly one slash: domain
                // "d" with url "x/y" or "/x/y" both give "d/x/y". parseMessage leaves empty fields
                // null, so url is never empty and charAt(0) cannot fail. With no url, the key is
                // the domain alone.
                if (url != null) {
                    if (url.charAt(0) != '/') {
                        key = domain + '/' + url;
                    } else {
                        key = domain + url;
                    }
                }

                PrivateKey pk = null;
                Keychain chain = user.getKeychain();
                if (chain != null) {
                    pk = chain.getPrivateKey(key);
                }

                if (pk != null) {
                    // The payload is "0|accountId|password" with the password decrypted, so the
                    // full reply reads "200|0|acct|pw". A missing account id or password leaves
                    // that field empty.
                    StringBuffer b = new StringBuffer();
                    b.append(0);
                    b.append(MESSAGE_FIELD_DELIMITER_STRING);
                    String id = pk.getAccountId();
                    if (id != null) {
                        b.append(pk.getAccountId());
                    }
                    b.append(MESSAGE_FIELD_DELIMITER_STRING);
                    EncryptedData ed = pk.getPassword();
                    if (ed != null) {
                        b.append(ed.decryptToString());
                    }

                    credentials = b.toString();
                }

                // When no key matches, credentials stays null and the reply is just "200|",
                // without the leading 0 field of a found entry.
                response =
                    new Response(MESSAGE_STATUS_OK, credentials);
            }
        } catch (GarrefenException e) {
            response = new Response(MESSAGE_STATUS_ERROR, e.toString());
        }

        return response;
    }

    /*
     * setCredentials
     *
     * String[0] = subjectId
     * String[1] = application
     * String[2] = domain
     * String[3] = url
     * String[4] = name
     * String[5] = password
     */
    private Response setCredentials(byte[] msg) {
        Response response = null;
        String[] args = new String[6];

        parseMessage(msg, args);
        trace("setCredentials", maskArg(args, 5));
        String subject = args[0];
        String application = args[1];
        String domain = args[2];
        String url = args[3];
        // Requests may lack a subject id; the name is then used as the
        // user name.
        String name = args[4];
        String password = args[5];

        try {
            Repository repo = getRepository();
            // parseMessage never stores an empty string, so the fallback to the account name
            // happens when the subject field is absent.
            String uname = ( (subject!=null) && (subject.length()>0) ) ?
                subject : name;
            WSUser user = (WSUser) repo.getIfExists(Type.USER, uname);

            // Same ownership rule as getCredentials: the target user must be the one logged in on
            // this connection.
            if ((user == null) || !user.getName().equals(_subject)) {
                response = new Response(MESSAGE_STATUS_INVALID_SUBJECT, null);
            } else {
                // The key is built the same way as in getCredentials, so a value set here is found
                // by a later get with the same domain and url.
                String key = domain;
                if (url != null) {
                    if (url.charAt(0) != '/') {
                        key = domain + '/' + url;
                    } else {
                        key = domain + url;
                    }
                }

                boolean modified = false;
                PrivateKey pk = null;
                Keychain chain = user.getKeychain();
                if (chain != null) {
                    pk = chain.getPrivateKey(key);
                }

                if (pk == null) {
                    // Create a new PrivateKey.
                    pk = new PrivateKey();
                    pk.setApplication(application);
                    // The key stores the combined domain-and-url string as its url, not the raw
                    // url argument.
                    pk.setUrl(key);
                    pk.setAccountId(name);
                    pk.setPassword(password);

                    if (chain == null) {
                        chain = new Keychain();
                        user.setKeychain(chain);
                    }
                    
                    chain.addPrivateKey(pk);
                    modified = true;
                } else {
                    // Each field is replaced only when its string form differs, so resending
                    // identical credentials leaves modified false and skips the write below.
                    if (!compareCarefully(pk.getAccountId(), name)) {
                        pk.setAccountId(name);
                        modified = true;
                    }

                    // The stored password is EncryptedData and the argument is a plain String, so
                    // this compares EncryptedData's toString() form with the argument.
                    if (!compareCarefully(pk.getPassword(), password)) { 
                        pk.setPassword(password);
                        modified = true;
                    }
                }

                if (modified) {
                    String lockedby = "ServerConnection";
                    boolean locked = false;

                    try {
                        // set() runs only after lock() succeeds. If lock() throws, locked stays
                        // false, no unlock is attempted, and the exception becomes an error
                        // response. If set() throws, the finally block still releases the lock.
                        repo.lock(Type.USER, uname, lockedby);
                        locked = true;

                        repo.set(user, lockedby);
                    } finally {
                        if (locked) {
                            repo.unlock(Type.USER, uname, lockedby);
                        }
                    }
                }

                // The reply carries the user's name, which by the check above equals _subject.
                response = new Response(MESSAGE_STATUS_OK, user.getName());
            }

        } catch (GarrefenException e) {
            response = new Response(MESSAGE_STATUS_ERROR, e.toString());
        }

        return response;
    }


    /*
     * getInfo
     *
     * String[0] = subjectId
     */
    private Response getInfo(byte[] msg) {
        Response response = null;
        String[] args = new String[1];

        parseMessage(msg, args);
        trace("getInfo", args);
        String subject = args[0];

        try {
            Repository repo = getRepository();
            WSUser user = (WSUser) repo.getIfExists(Type.USER, subject);

            if ((user == null) || !user.getName().equals(_subject)) {
                response = new Response(MESSAGE_STATUS_INVALID_SUBJECT, null);
            } else {
                // Build a string of keychain info -- formatted as html.
                StringBuffer b = new StringBuffer();
                Keychain chain = user.getKeychain();
                // A missing keychain or key array gives the "No credentials" text, while an empty
                // array gives a table with only its header row.
                PrivateKey[] keys = (chain!=null) ? chain.getPrivateKeys() : null;

                if (keys == null) {
                    b.append("<p>No credentials registered.</p>\n");
                } else {
                    // Build up a table of the key info.
                    b.append("<table border='1'>\n");

                    b.append("<tr><td><b>URL</b></td>");
                    b.append("<td><b>Account ID</b></td>");
                    b.append("<td><b>Password</b></td></tr>\n");

                    for (int i=0; i<keys.length; i++) {
                        PrivateKey key = keys[i];

                        b.append("<tr><td>");
                        // Each cell value is escaped with XmlUtil.escape before it goes into the
                        // table. The password column holds the decrypted value.
                        b.append(XmlUtil.escape(key.getUrl()));
                        b.append("</td><td>");
                        b.append(XmlUtil.escape(key.getAccountId()));
                        b.append("</td><td>");
                        EncryptedData ed = key.getPassword();
                        if (ed != null) {
                            b.append(XmlUtil.escape(ed.decryptToString()));
                        }
                        b.append("</td></tr>\n");
                    }

                    b.append("</table>\n");
                }

                response =
                    new Response(MESSAGE_STATUS_OK, b.toString());
            }
        } catch (GarrefenException e) {
            response = new Response(MESSAGE_STATUS_ERROR, e.toString());
        }

        return response;
    }


    /*
     * clearKeys
     *
     * String[0] = subjectId
     */
    private Response clearKeys(byte[] msg) {
        Response response = null;
        String[] args = new String[1];

        parseMessage(msg, args);
        trace("clearKeys", args);
        String subject = args[0];

        try {
            Repository repo = getRepository();
            WSUser user = (WSUser) repo.getIfExists(Type.USER, subject);

            if ((user == null) || !user.getName().equals(_subject)) {
                response = new Response(MESSAGE_STATUS_INVALID_SUBJECT, null);
            } else {
                Keychain chain = user.getKeychain();
                // The keys are cleared on the in-memory user first, then saved under the lock.
                // When there are no keys, nothing is written, but the reply is still 200.
                if ( (chain!=null) && (chain.getPrivateKeys()!=null) ) {
                    chain.clearPrivateKeys();

                    String lockedby = "ServerConnection";
                    boolean locked = false;

                    try {
                        // The lock uses the subject argument, which the check above has tied to
                        // the logged-in user.
                        repo.lock(Type.USER, subject, lockedby);
                        locked = true;

                        repo.set(user, lockedby);
                    } finally {
                        if (locked) {
                            repo.unlock(Type.USER, subject, lockedby);
                        }
                    }
                }

                response = new Response(MESSAGE_STATUS_OK, null);
            }
        } catch (GarrefenException e) {
            response = new Response(MESSAGE_STATUS_ERROR, e.toString());
        }

        return response;
    }


    /*
     * Compare two values by their string forms; two nulls are equal.
     */
    private boolean compareCarefully(Object o1, Object o2) {
        boolean equal = false;

        // Two nulls are equal, and a null never equals a non-null; otherwise the toString() forms
        // are compared. For example, (null, null) is true, (null, "a") is false and ("a", "a") is
        // true.
        if (o1 == null) {
            equal = (o2 == null);
        } else if (o2 != null) {
            equal = o1.toString().equals(o2.toString());
        }

        return equal;
    }

    /**
     * This class packages up a command response for return to the client.
     */
    public static class Response {
        /**
         * _data may itself contain delimiters, as getCredentials' payload does, so a client splits
         * only after the first delimiter to get the status.
         */
        int _status;
        String _data;

        /**
         * Contructor; creates a response with the specified status and
         * response data.
         */
        Response(int status, String data) {
            _status = status;
            _data = data;
        }

        /**
         * Return a string representation of this message.
         */
        String getMessageString() {
            StringBuffer b = new StringBuffer();
            b.append(_status);
            b.append(MESSAGE_FIELD_DELIMITER_STRING);
            // Null data still produces the trailing delimiter; for example, status 202 with no
            // data gives "202|".
            if (_data != null) {
                b.append(_data);
            }

            return b.toString();
        }

        /**
         * Return the response in byte format.
         */
        byte[] getMessage() {
            String s = getMessageString();
            // Encodes with the platform default charset, while requests are read one byte per
            // char.
            return s.getBytes();
        }
    }

}
