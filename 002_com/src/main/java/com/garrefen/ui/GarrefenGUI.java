/*
 * Serves an HTML command console over HTTP and runs repository commands typed into it. A GET or
 * POST with no command parameter gets the static console page from sendResponse; otherwise
 * performCommand splits the args text with tokenizeLine and dispatches on the command name to a
 * cmd* method, which calls the session and writes an HTML fragment. doGet must run first in every
 * request: it checks the HTTP session for a subject, opens a repository Session into the shared
 * _ses field that the repository-facing cmd* methods read, and is synchronized so one request at a
 * time uses that field. filterHTML escapes angle brackets in echoed values such as type names and
 * object XML, and debugPrint appends trace lines to a log file only while the static debug flag is
 * set.
 */
package com.garrefen.ui;

import com.sun.idm.util.IOUtils;
import com.garrefen.object.LockInfo;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.session.SessionFactory;
import com.garrefen.session.Session;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The GarrefenGUI class is a servlet that provides a GUI interface to the
 * Garrefen repository.
 */
public class GarrefenGUI extends HttpServlet {
    //  ==--
    //  Constants
    //  --==

    public static final String code_id =
        "$Id: GarrefenGUI.java,v 1.9 2008/11/05 21:56:58 devuser Exp $";

    private static final long serialVersionUID = -8013081032813416697L;

    /**
     * Static and false here, so every debugPrint call returns without writing anything; the flag
     * is shared by all instances of the servlet.
     */
    private static boolean debug = false;

    /**
     * Replaced by each doGet call before any command runs and read by cmdGetObject,
     * cmdListObjects, cmdLock, cmdGetLockInfo and cmdImport; transient keeps the live session out
     * of servlet serialization.
     */
    private transient Session _ses = null;

    /**
     * Constructs a new instance of the GarrefenGUI class.
     */
    public GarrefenGUI() {
    }

    /**
     * Writes the fixed console page whose form posts category, command and args back to this
     * servlet. The category select's onChange calls loadCommand, which evaluates the selected
     * option value as the name of one of the JavaScript arrays, so a new category needs both an
     * array and an option with exactly that name, and every command string there must match a
     * branch in performCommand. The initial command options repeat the objects array. The class
     * path and home directory are read at render time and placed inside single-quoted JavaScript
     * strings for the Show Environment popup.
     */
    public void sendResponse(PrintWriter out) {
        debugPrint("Entering GarrefenGUI.sendResponse()");

        out.print(
 "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n" +
 "\n" +
 "<html>\n" +
 "<head>\n" +
 "  <title>Garrefen GUI Console</title>\n" +
 "\n" +
 "  <script language=\"JavaScript\" type=\"text/javascript\">\n" +
 "  <!--\n" +
 "  var objects = new Array(9);\n" +
 "  objects[0] = \"getObject\";\n" +
 "  objects[1] = \"lock\";\n" +
 "  objects[2] = \"getLock\";\n" +
 "  objects[3] = \"unlock\";\n" +
 "  objects[4] = \"checkout\";\n" +
 "  objects[5] = \"checkin\";\n" +
 "  objects[6] = \"delete\";\n" +
 "  objects[7] = \"listObjects\";\n" +
 "  objects[8] = \"import\";\n" +
 "\n" +
 "  var metaObjects = new Array(2);\n" +
 "  metaObjects[0] = \"listPolicyTypes\";\n" +
 "  metaObjects[1] = \"listResourceTypes\";\n" +
 "\n" +
 "  var provisioning = new Array(8);\n" +
 "  provisioning[0] = \"provision\";\n" +
 "  provisioning[1] = \"reprovision\";\n" +
 "  provisioning[2] = \"deprovision\";\n" +
 "  provisioning[3] = \"deleteAccount\";\n" +
 "  provisioning[4] = \"changePassword\";\n" +
 "  provisioning[5] = \"resetPassword\";\n" +
 "  provisioning[6] = \"listUsers\";\n" +
 "  provisioning[7] = \"getUser\";\n" +
 "\n" +
 "  var workflow = new Array(10);\n" +
 "  workflow[0] = \"listProcesses\";\n" +
 "  workflow[1] = \"getProcess\";\n" +
 "  workflow[2] = \"createCase\";\n" +
 "  workflow[3] = \"listCases\";\n" +
 "  workflow[4] = \"getCase\";\n" +
 "  workflow[5] = \"terminateCase\";\n" +
 "  workflow[6] = \"listTasks\";\n" +
 "  workflow[7] = \"getTask\";\n" +
 "  workflow[8] = \"approveTask\";\n" +
 "  workflow[9] = \"rejectTask\";\n" +
 "\n" +
 "  var debug = new Array(3);\n" +
 "  debug[0] = \"trace\";\n" +
 "  debug[1] = \"vmid\";\n" +
 "  debug[2] = \"test\";\n" +
 "\n" +
 "  var repository = new Array(1);\n" +
 "  repository[0] = \"getRepository\";\n" +
 "\n" +
 "\n" +
 "  function loadCommand(category, commandSelect) {\n" +
 "      for ( i = 0; i < commandSelect.options.length; i++ ) {\n" +
 "          commandSelect.options[i] = null;\n" +
 "      }\n" +
 "\n" +
 "      eval(\"var commands = \" + category);\n" +
 "      for ( i = 0; i < commands.length; i++ ) {\n" +
 "          var oNewOption = new Option(commands[i], commands[i]);\n" +
 "          commandSelect.options[i] = oNewOption;\n" +
 "      }\n" +
 "\n" +
 "      commandSelect.options[0].selected = true;\n" +
 "      history.go(0);\n" +
 "  } // loadCommand()\n" +
 "\n" +
 "  var showEnvironmentCount = 0;\n" +
 "  function showEnvironment() {\n" +
 "      var w = window.open(\"\", \"showEnvironment\" + showEnvironmentCount,\n" +
 "                        \"status,resize,width=600,height=600\");\n" +
 "      var d = w.document;\n" +
 "      d.writeln('<html>');\n" +
 "      d.writeln('<head>');\n" +
 "      d.writeln('  <title>Servlet Environment</title>');\n" +
 "      d.writeln('</head>');\n" +
 "      d.writeln('<body>');\n" +
 "      d.writeln('<table>');\n" +
 "      d.writeln('  <tr>');\n" +
 "      d.writeln('    <td align=\"right\">');\n" +
 "      d.writeln('      CLASSPATH');\n" +
 "      d.writeln('    </td>');\n" +
 "      d.writeln('    <td align=\"left\">');\n" +
 "      d.writeln('      " + System.getProperty( "java.class.path" ) + "');\n" +
 "      d.writeln('    </td>');\n" +
 "      d.writeln('  </tr>');\n" +
 "      d.writeln('  <tr>');\n" +
 "      d.writeln('    <td align=\"right\">');\n" +
 "      d.writeln('      garrefen.home');\n" +
 "      d.writeln('    </td>');\n" +
 "      d.writeln('    <td align=\"left\">');\n" +
 "      d.writeln('      " + Util.getGarrefenHome() + "');\n" +
 "      d.writeln('    </td>');\n" +
 "      d.writeln('  </tr>');\n" +
 "      d.writeln('</table>');\n" +
 "      d.writeln('<p align=\"center\">');\n" +
 "      d.writeln('  <a href=\"javascript:self.close();\">Close</a>');\n" +
 "      d.writeln('</p>');\n" +
 "      d.writeln('</body>');\n" +
 "      d.writeln('</html>');\n" +
 "      d.close();\n" +
 "  } // showEnvironment()\n" +
 "\n" +
 "  // -->\n" +
 "  </script>\n" +
 "</head>\n" +
 "\n" +
 "<body>\n" +
 "<h1>Garrefen GUI Console</h1>\n" +
 "<noscript>\n" +
 "  <font color=\"#ff0000\">You do not have JavaScript enabled.<br>\n" +
 "      This form will not work correctly.\n" +
 "  </font>\n" +
 "</noscript>\n" +
 "<form name=\"cmdForm\"\n" +
 "      action=\"com.garrefen.ui.GarrefenGUI\"\n" +
 "      method=\"post\">\n" +
 "<p>\n" +
 "<table>\n" +
 "  <tr>\n" +
 "    <td align=\"right\">Command Category:</td>\n" +
 "    <td>\n" +
 "      <select name=\"category\"\n" +
 "              onChange=\"loadCommand(this.options[this.selectedIndex].value, this.form.command);\">\n" +
 "        <option value=\"objects\" selected>Objects</option>\n" +
 "        <option value=\"metaObjects\">Meta Objects</option>\n" +
 "        <option value=\"provisioning\">Provisioning</option>\n" +
 "        <option value=\"workflow\">Workflow</option>\n" +
 "        <option value=\"debug\">Debug</option>\n" +
 "        <option value=\"repository\">Repository</option>\n" +
 "      </select>\n" +
 "    </td>\n" +
 "  </tr>\n" +
 "  <tr>\n" +
 "    <td align=\"right\">Command:</td>\n" +
 "    <td>\n" +
 "      <select name=\"command\">\n" +
 "        <option value=\"getObject\">getObject</option>\n" +
 "        <option value=\"lock\">lock</option>\n" +
 "        <option value=\"getLock\">getLock</option>\n" +
 "        <option value=\"unlock\">unlock</option>\n" +
 "        <option value=\"checkout\">checkout</option>\n" +
 "        <option value=\"checkin\">checkin</option>\n" +
 "        <option value=\"delete\">delete</option>\n" +
 "        <option value=\"listObjects\">listObjects</option>\n" +
 "        <option value=\"import\">import</option>\n" +
 "      </select>\n" +
 "    </td>\n" +
 "  </tr>\n" +
 "  <tr>\n" +
 "    <td align=\"right\">Arguments:</td>\n" +
 "    <td align=\"left\">" +
             "<input type=\"text\" name=\"args\"></td>\n" +
 "  </tr>\n" +
 "</table>\n" +
 "</p>\n" +
 "<p>\n" +
 "<input type=\"submit\" value=\"Send\">\n" +
 "<input type=\"reset\">\n" +
 "<p>\n" +
 "<table width=\"100%\">\n" +
 "  <tr>\n" +
 "    <td align=\"right\">\n" +
 "      <a href=\"javascript:showEnvironment();\">" +
             "Show Environment</a>\n" +
 "    </td>\n" +
 "  </tr>\n" +
 "</table>\n" +
 "</form>\n" +
 "</body>\n" +
 "</html>\n");

        debugPrint("Leaving GarrefenGUI.sendResponse()");
    }

    /**
     * Writes the page head and title, appends the output of the chosen handler, then closes body
     * and html, so each handler writes only an inner fragment and returns without closing the
     * page. command is never null here, because doGet sends the console instead when it is
     * missing, and it is matched case-sensitively with equals.
     */
    private void performCommand(
        PrintWriter out,
        String category,
        String command,
        String args) {

        debugPrint("Entering GarrefenGUI.performCommand()");

        // Build the response.
        out.print(
            "<html>\n" +
            "<head>\n" +
            "  <title>" + filterHTML(command) + " Command Output</title>\n" +
            "</head>\n" +
            "<body>\n" +
            "<h1>" + filterHTML(command) + " Command Output</h1>\n");

        // Becomes null when args is null, empty or only spaces, which is why each handler checks
        // for null before reading the length.
        String[] argsArray = tokenizeLine(args);

        // For example, command getObject with args "User alice" gives argsArray {"User", "alice"}
        // and goes to cmdGetObject.
        if (command.equals("getObject")) {
            cmdGetObject(out, argsArray);

        } else if (command.equals("listObjects")) {
            cmdListObjects(out, argsArray);

        } else if (command.equals("import")) {
            cmdImport(out, argsArray);

        } else if (command.equals("lock")) {
            cmdLock(out, argsArray);

        } else if (command.equals("getLock")) {
            cmdGetLockInfo(out, argsArray);

        } else if (command.equals("unlock") ||
                   command.equals("checkout") ||
                   command.equals("checkin") ||
                   command.equals("delete")) {
            // Names offered by the console lists but with no handler get a notice here instead of
            // reaching the unknown-command branch.
            out.print(
                "<p><font color=\"#ff0000\">Unimplemented command '" +
                command + "'.</font></p>");

        } else if (command.equals("listPolicyTypes") ||
                   command.equals("listResourceTypes")) {
            out.print(
                "<p><font color=\"#ff0000\">Unimplemented command '" +
                command + "'.</font></p>");

        } else if (command.equals("provision") ||
                   command.equals("reprovision") ||
                   command.equals("deprovision") ||
                   command.equals("deleteAccount") ||
                   command.equals("changePassword") ||
                   command.equals("resetPassword") ||
                   command.equals("listUsers") ||
                   command.equals("getUser")) {
            out.print(
                "<p><font color=\"#ff0000\">" +
                "Unimplemented command '" + command + "'.</font></p>");

        } else if (command.equals("listProcesses") ||
                   command.equals("getProcess") ||
                   command.equals("createCase") ||
                   command.equals("listCases") ||
                   command.equals("getCase") ||
                   command.equals("terminateCase") ||
                   command.equals("listTasks") ||
                   command.equals("getTask") ||
                   command.equals("approveTask") ||
                   command.equals("rejectTask")) {
            out.print(
                "<p><font color=\"#ff0000\">Unimplemented command '" +
                command + "'.</font></p>");

        } else if (command.equals("trace") ||
                   command.equals("vmid") ||
                   command.equals("test")) {
            out.print(
                "<p><font color=\"#ff0000\">Unimplemented command '" +
                command + "'.</font></p>");

        } else if (command.equals("getRepository")) {
            cmdGetRepository(out, argsArray);

        } else {
            // Reached only by names outside every console list, such as a request built by hand.
            out.print(
                "<p><font color=\"#ff0000\">Unknown command '" +
                filterHTML(command) + "'.</font></p>");
        }

        // Finish the response.
        out.print(
            "</body>\n" +
            "</html>\n");

        debugPrint("Leaving GarrefenGUI.performCommand()");
    }

    /**
     * Handles the incoming HTTP GET method.  Sends the command console when
     * no command is given, otherwise runs the requested command. One
     * request at a time: _ses is the session of its administrator.
     *
     * @param request  Contains the request the client has made of the servlet.
     * @param response Contains the response the servlet sends to the client.
     *
     * @exception ServletException
     *                There is a servlet-specific error condition.
     * @exception IOException
     *                There is an I/O error processing the request or response.
     */
    public synchronized void doGet(HttpServletRequest request,
                                   HttpServletResponse response)
        throws ServletException, IOException {

        debugPrint("Entering GarrefenGUI.doGet()");

        // the session of the administrator logged in to the web application
        String subject = (String) request.getSession().getAttribute("_wsSubj");
        // A missing subject attribute means no login in this HTTP session; the redirect goes to
        // the login page under the context path, and returning here prevents any session from
        // being opened or any output from being written.
        if (subject == null) {
            response.sendRedirect(request.getContextPath() + "/login.jsp");
            return;
        }
        try {
            // A new Session is obtained on every request and overwrites the one from the previous
            // request; the synchronized method keeps another request from swapping it while
            // commands run.
            _ses = SessionFactory.getSession(new Subject(subject), "Administrator Interface", "Admin");
        }
        catch ( GarrefenException wex ) {
            debugPrint( "doGet(): Could not get a session" );
            // Wrapping the failure lets the container produce the error response, since nothing
            // has been written to the client yet.
            throw new ServletException(wex);
        }

        String category = request.getParameter("category");
        String command = request.getParameter("command");
        String args = request.getParameter("args");

        // The content type must be set before getWriter is called for it to govern the writer's
        // encoding.
        response.setContentType("text/html");

        PrintWriter out = response.getWriter();

        // If no command, send the comm console.
        if (command == null) {
            sendResponse(out);

        } else {
            performCommand(out, category, command, args);
        }

        // Closing the writer ends and commits the response after the full page has been printed.
        out.close();

        debugPrint("Leaving GarrefenGUI.doGet()");
    }

    /**
     * Handles the incoming HTTP POST method by delegating to doGet().
     *
     * @param request  Contains the request the client has made of the servlet.
     * @param response Contains the response the servlet sends to the client.
     *
     * @exception ServletException
     *                There is a servlet-specific error condition.
     * @exception IOException
     *                There is an I/O error processing the request or response.
     */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
        throws ServletException, IOException {

        // Delegating means the console form's POST gets the same login check, session setup and
        // synchronization as a GET.
        debugPrint("Entering GarrefenGUI.doPost()");

        //  Just invoke doGet().
        doGet( request, response );

        debugPrint("Leaving GarrefenGUI.doPost()");
    }

    /**
     * Needs exactly two tokens, a type name resolved through Type.findType and an object id, and
     * prints the object's XML with brackets escaped inside pre so its layout stays intact. A
     * lookup failure from the session is reported in the page along with the exception text
     * instead of propagating.
     */
    public void cmdGetObject(
        PrintWriter out,
        String[] args) {

        debugPrint("Entering GarrefenGUI.cmdListObjects()");

        // args is null when the field was empty, so this one test covers both no arguments and the
        // wrong count.
        if (args == null || args.length != 2) {
            out.println(
                "<p><font color=\"#ff0000\">Usage: getObject " +
                "<i>typeName</i> <i>id</i></font></p>");
            return;
        }

        Type type = Type.findType(args[0]);
        if (type == null) {
            out.println(
                "<p><font color=\"#ff0000\">Could not find type '" +
                filterHTML(args[0]) + "'.</font></p>");
            return;
        }
        String id = args[1];

        try {
            PersistentObject obj = _ses.getObject(type, id);

            out.println("<p><pre>");
            out.println(filterHTML(obj.toXml()));
            out.println("</pre></p>");
        }
        catch (GarrefenException wex) {
            out.println("<p>Could not get object.</p>");
            out.println("<p>" + wex + "</p>");
        }

        debugPrint("Leaving GarrefenGUI.cmdListObjects()");
    }

    /**
     * The type filter is optional: with no arguments type stays null and is passed to listObjects
     * as it is, and any tokens after the first are ignored. Each row shows type name, name, lock
     * holder and id in an HTML table.
     */
    public void cmdListObjects(
        PrintWriter out,
        String[] args) {

        debugPrint("Entering GarrefenGUI.cmdListObjects()");

        Type type = null;

        if (args != null && args.length > 0) {
            type = Type.findType(args[0]);
            if (type == null) {
                out.println(
                    "<p><font color=\"#ff0000\">Could not find type '" +
                    filterHTML(args[0]) + "'.</font></p>");
                return;
            }
        }

        RepositoryResult sum = null;
        try {
            sum = _ses.listObjects(type);

            // A null result and a result with no rows both give the "No objects found" message,
            // and no table header is written.
            if (sum != null && sum.hasNext()) {
                out.print("<table cellspacing=0>\n" +
                          "  <tr>\n" +
                          "    <th>Type</th>\n" +
                          "    <th>Name</th>\n" +
                          "    <th>Lock</th>\n" +
                          "    <th>Id</th>\n" +
                          "  </tr>\n");

                // i counts written rows for striping: rows 0, 2 and 4 get the #eeeecc background
                // and rows 1, 3 and 5 keep the default.
                int i = 0;
                while (sum.hasNext()) {
                    RepositoryResult.Row row = sum.next();

                    out.print("  <tr");

                    //  Alternate row colorings.
                    if ((i % 2) == 0) {
                        out.print(" bgcolor=\"#eeeecc\"");
                    }
                    // Name and lock holder pass through String.valueOf first, so a null value
                    // prints as "null" rather than reaching filterHTML, whose StringBuffer
                    // constructor throws on null.
                    out.print(">\n" +
                              "    <td>" + row.getType().getName() +
                                  "</td>\n" +
                              "    <td>" + filterHTML(String.valueOf(row.getName())) + "</td>\n" +
                              "    <td>" + filterHTML(String.valueOf(row.getLockedBy())) + "</td>\n" +
                              "    <td>" + row.getId() + "</td>\n" +
                              "  </tr>\n");
                    i++;
                }

                out.println("</table>");
            } else {
                out.println("<p>No objects found.</p>");
            }
        }
        catch (GarrefenException wex) {
            out.println("<p>Could not list objects.</p>");
            out.println("<p>" + wex + "</p>");
            // Returning here skips the Leaving trace line, so a debug log with Entering but no
            // Leaving marks a failed listing.
            return;
        }

        debugPrint("Leaving GarrefenGUI.cmdListObjects()");
    }

    /**
     * Accepts only an empty argument field and prints a fixed location text without consulting the
     * session. Because tokenizeLine returns null for an empty field and never a zero-length array,
     * any non-null args here means extra tokens were given.
     */
    public void cmdGetRepository(
        PrintWriter out,
        String[] args) {

        debugPrint("Entering GarrefenGUI.cmdGetRepository()");

        // null passes this check, which is the normal case of no arguments.
        if (args != null && args.length != 0) {
            out.println(
                "<p><font color=\"#ff0000\">Usage: getRepository</font></p>");
            return;
        }

        out.println(
            "<p>Repository Location: " +
            "*unknown* " +
            "</p>");

        debugPrint("Leaving GarrefenGUI.cmdGetRepository()");
    }

    /**
     * info must be non-null; cmdGetLockInfo screens out null before calling. The remaining lock
     * time is the timeout time minus the current time in milliseconds, cut to whole seconds by
     * integer division.
     */
    public void dumpLockInfo(
        PrintWriter out,
        LockInfo info) {

        debugPrint("Entering GarrefenGUI.dumpLockInfo()");

        long now = System.currentTimeMillis();
        long millis = info.getTimeoutTime();
        // For a timeout 150,500 ms ahead, seconds is 150 and minutes is 2; the else branch then
        // subtracts 120 and prints "2 minutes and 30 seconds".
        int seconds = (int)((millis - now) / 1000);
        int minutes = seconds / 60;

        // Covers any remaining time under one minute, where minutes is 0, and also values at or
        // below zero.
        if (minutes <= 0) {
            out.println(
                "<p>Object is locked by '" +
                filterHTML(String.valueOf(info.getLockedBy())) + "' for " +
                Util.itoa(seconds) +
                " more seconds.</p>");

        } else {
            seconds -= minutes * 60;
            out.println(
                "<p>Object is locked by '" +
                filterHTML(String.valueOf(info.getLockedBy())) + "' for " +
                Util.itoa(minutes) +
                " minutes and " +
                Util.itoa(seconds) +
                " seconds.</p>");
        }
    }

    /**
     * Needs exactly a type name and an id; the session's lockObject returns the resulting
     * LockInfo, which dumpLockInfo renders as holder and remaining time.
     */
    public void cmdLock(
        PrintWriter out,
        String[] args) {

        debugPrint("Entering GarrefenGUI.cmdLock()");

        if (args == null || args.length != 2) {
            out.println(
                "<p><font color=\"#ff0000\">Usage: lock " +
                "<i>typeName</i> <i>id</i></font></p>");
            return;
        }

        Type type = Type.findType(args[0]);
        if (type == null) {
            out.println(
                "<p><font color=\"#ff0000\">Could not find type '" +
                filterHTML(args[0]) + "'.</font></p>");
            return;
        }
        String id = args[1];

        try {
            LockInfo info = _ses.lockObject(type, id);

            dumpLockInfo(out, info);
        }
        catch (GarrefenException wex) {
            out.println("<p>Could not lock object.</p>");
            out.println("<p>" + wex + "</p>");
            return;
        }

        debugPrint("Leaving GarrefenGUI.cmdLock()");
    }

    /**
     * Same arguments as lock, but only reads the current lock: a null LockInfo from the session
     * means the object is not locked, and that message is printed instead of calling dumpLockInfo.
     */
    public void cmdGetLockInfo(
        PrintWriter out,
        String[] args) {

        debugPrint("Entering GarrefenGUI.cmdGetLockInfo()");

        if (args == null || args.length != 2) {
            out.println(
                "<p><font color=\"#ff0000\">Usage: getLockInfo " +
                "<i>typeName</i> <i>id</i></font></p>");
            return;
        }

        Type type = Type.findType(args[0]);
        if (type == null) {
            out.println(
                "<p><font color=\"#ff0000\">Could not find type '" +
                filterHTML(args[0]) + "'.</font></p>");
            return;
        }
        String id = args[1];

        try {
            LockInfo info = _ses.getLockInfo(type, id);

            if (info == null) {
                out.println("<p>Object is not locked.</p>");
                // Returning here also skips the Leaving trace line even though this is a normal
                // outcome.
                return;
            }
            dumpLockInfo(out, info);
        }
        catch (GarrefenException wex) {
            out.println("<p>Could not get lock info.</p>");
            out.println("<p>" + wex + "</p>");
            return;
        }

        debugPrint("Leaving GarrefenGUI.cmdGetLockInfo()");
    }

    /**
     * Takes one token naming the file to import and passes it with null and false to the session's
     * importObjects. A file name containing spaces must be quoted, for example import "my
     * file.xml", which tokenizes to the single token my file.xml. Success prints nothing beyond
     * the page frame.
     */
    public void cmdImport(
        PrintWriter out,
        String[] args) {

        debugPrint("Entering GarrefenGUI.cmdImport()");

        if (args == null || args.length != 1) {
            out.println(
                "<p><font color=\"#ff0000\">Usage: import " +
                "<i>filename</i></font></p>");
            return;
        }

        try {
            _ses.importObjects(args[0], null, false);
        }
        catch (Exception ex) {
            out.println("<p>Could not import file contents.</p>");
            out.println("<p>" + ex + "</p>");
            return;
        }

        debugPrint("Leaving GarrefenGUI.cmdImport()");
    }

    /**
     * The tokenizeLine() method will parse the passed line into a set of
     * arguments.  Each argument is separated by any number of spaces.  Quotes
     * can be used to enclose arguments that have spaces.  Backslash characters
     * and single or double quote characters can be escaped with a backslash.
     *
     * @param line The line to be parsed.
     *
     * @return The parsed line as an array of String objects, or null if the
     *         line holds no arguments.
     */
    private String[] tokenizeLine(String line) {
        boolean captureRedirect = false;
        String  redirectFile    = null;
        // A null line is treated as empty, so the loop never runs and null is returned.
        int length = (line == null) ? 0 : line.length();

        Vector tokens = new Vector();
        for (int i=0; i<length; i++) {

            //  Skip any spaces.
            while (i < length && Character.isSpaceChar(line.charAt(i))) {
                i++;
            }
            // Trailing spaces end the scan here, so they never produce an extra empty token.
            if (i >= length) {
                break;
            }

            char quote = 0;
            char c = line.charAt( i );

            //  Save off any quote characters we have found.
            if (c == '\'' || c == '"') {
                // The opening quote is recorded and skipped; the token then ends only at the same
                // quote character, so the other kind is literal inside it, for example 'say "hi"'
                // gives say "hi".
                quote = c;
                i++;
            }

            int start = i;
            while (i < length) {
                c = line.charAt( i );
                if (c == '\\') {
                    // A backslash makes the scan step over the next character, so that character
                    // cannot end the token, but both the backslash and that character stay in the
                    // token: a\ b c gives the tokens a\ b and c.
                    i++;

                } else if (c == quote ||
                           (quote == 0 && Character.isSpaceChar(c))) {
                    break;
                }
                i++;
            }
            int end = i;
            if ((quote != (char)0) && (c == quote) && (end > start)) {
                end--;
            }

            // The substring ends at i, which excludes the closing quote or the delimiting space;
            // the for loop's i++ then steps past that character. An unterminated quote runs to the
            // end of the line, and "" yields an empty token.
            String token = line.substring(start, i);

            tokens.addElement(token);
        }

        String[] result = null;

        // The Vector is copied into an array only when it holds at least one token; otherwise null
        // is returned, never an empty array.
        int size = tokens.size();
        if (size > 0) {
            result = new String[size];
            for (int i = 0; i < size; i++) {
                result[i] = (String)(tokens.elementAt( i ));
            }
        }

        return result;
    }

    /**
     * Replaces each < with &lt; and each > with &gt; and leaves every other character as it is;
     * for example a<b becomes a&lt;b. Scanning continues through the inserted entity text, which
     * holds no brackets, so nothing is replaced twice. input must not be null, because the
     * StringBuffer constructor throws on null.
     */
    private String filterHTML(String input) {
        StringBuffer buffer = new StringBuffer(input);

        for (int i = 0; i < buffer.length(); i++) {
            char c = buffer.charAt(i);
            if (c == '>') {
                buffer.replace(i, i + 1, "&gt;");

            } else if (c == '<') {
                buffer.replace(i, i + 1, "&lt;");
            }
        }

        return buffer.toString();
    }

    /**
     * Does nothing unless debug is true. Each call opens the log file in append mode, writes a
     * timestamp, the message and the platform line separator using the default charset, and closes
     * the stream in finally. If the open or a write fails, the message alone goes to standard
     * output without a timestamp.
     */
    private void debugPrint( String data ) {
        if (debug) {
            Date d = new Date();
            String timeStamp = d.toString() + ": ";

            String logFileName = "/tmp/dlc.log";
            // Only an os.name of exactly "Windows NT" selects the c:\Temp path; any other value
            // keeps the /tmp path.
            if (System.getProperty("os.name").equals("Windows NT")) {
                logFileName = "c:\\Temp\\dlc.log";
            }

            FileOutputStream fs = null;
            try {
                fs = new FileOutputStream( logFileName, true );

                fs.write( timeStamp.getBytes() );
                fs.write( data.getBytes() );
                fs.write( System.getProperty("line.separator").getBytes() );
            }
            catch ( FileNotFoundException fnfe ) {
                //  Just write to standard output.
                System.out.println( data );
            }
            catch ( IOException ioe ) {
                //  Just write to standard output.
                System.out.println( data );
            }
            finally {
                // quietClose is reached even when the open failed and fs is still null.
                IOUtils.quietClose( fs );
            }
        }
    }
}
