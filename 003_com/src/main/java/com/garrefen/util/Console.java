package com.garrefen.util;

import com.sun.idm.util.IOUtils;
import com.garrefen.msgcat.Catalog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/** A simple console interface.  The instance variable _in may be set to null to stop the command loop. */

public class Console {
	
    public static final String code_id = "$Id: Console.java,v 1.12 2008/11/05 21:58:58 devuser Exp $";
    
    String _prompt = "> ";
    boolean _trace = false;
    Runtime _runtime = Runtime.getRuntime();
    ArrayList _commands = new ArrayList();
    String _shell;
    private BufferedReader _in;
    
    public static void main(String args[]) throws Exception {
    	Console app = new Console();
    	app.run(args);
    }
    
    public Console() {
    	addCommands();
    	_shell = GarrefenProperties.getString("console.shell");
    }
    
    public void run(String[] args) {

    	String cmd = null;
    	
        for (int i = 0; i < args.length; i++) {
        	if (args[i].equals("-c") && i+1 < args.length)
        		cmd = args[i+1];
        	else if (args[i].equals("-f") && i+1 < args.length)
        		cmd = "source " + args[i+1];
        }
        
        if (cmd == null)
        	interactiveConsole();
        else {
            doCommand(cmd, getStdout());
        }	
    }
    
    public void println(Object obj) {
    	System.out.println(obj);
    }
    
    public void print(Object obj) {
    	System.out.print(obj);
    }
    
    public void setPrompt(String prompt) {
    	if (prompt == null)
    		_prompt = "> ";
    	else
    		_prompt = prompt + "> ";
    }
    
    /////////////////////////////////////////////////////////////////
    //
    // Commands
    //
    /////////////////////////////////////////////////////////////////

    /** Private class for keeping track of commands.  Each command has a
     ** name, description, and method that is used to process the command.
     */
    
    private class Command {
        String fName;
        String fHelp;
        String fMethod;
    
        Command(String name, String help, String method) {
            fName = name;
            fHelp = help;
            fMethod = method;
    	}
        
        String getMethod() { return fMethod; }
    	String getName() { return fName; }
    	String getHelp() { return fHelp; }
    }
    
    public void addCommand(String name, String help, String function) {
    	_commands.add(new Command(name, help, function));
    }

    /** Add the built-in command handlers. */
    private void addCommands() {
    	addCommand("Session Commands", null, null);
    	addCommand("?", "display command help", "cmdHelp");
		addCommand("help", "display command help", "cmdHelp");
        addCommand("quit", "quit the shell (same as exit)", "cmdQuit");
        addCommand("exit", "exit the shell (same as quit)", "cmdQuit");
        addCommand("source", "execute a file of commands", "cmdSource");
        addCommand("version", "display system version", "cmdVersion");
        addCommand("properties", "display system properties", "cmdProperties");
        addCommand("shell", "display the external command shell settings", "cmdShell");
        addCommand("setShell", "set the external command shell", "cmdSetShell");
        addCommand("copyright", "display software copyright", "cmdCopyright");
    }
     
    /////////////////////////////////////////////////////////////////
    //
    // General implementation
    //
    /////////////////////////////////////////////////////////////////
    
    private PrintWriter getStdout() {
    	return new PrintWriter(new OutputStreamWriter(System.out), true);
    }
    
    protected boolean isInteractive() {
    	return _in != null;
    }
    
    /** Read a line of input from the console.  If this returns null then
     ** the execution of the console is stopped.
     */
    
    protected String readLine() {
        try {
            return _in.readLine();
        }
        catch (java.io.IOException e) {
            println(e);
            e.printStackTrace();
            _in = null;
            return null;
        }
    }
    
    private void interactiveConsole() {
        _in = new BufferedReader(new InputStreamReader(System.in));
    	PrintWriter stdout = getStdout();
        
        while (_in != null) {
			print(_prompt);
			try {
			    String line = readLine();
			    if (line != null) {
					// Break when exit has been called.
					if (doCommand(line, stdout))
			        	_in = null;
			    }
			    else
			        _in = null;
			}
			catch (Exception e) { 
			    println(e);
			    e.printStackTrace(); 
			    _in = null;
			}
        }
    }
    
    /** Process the given command line.  This allows for output redirection
     ** using the "> filename" argument.  Returns true when execution is to
     ** be stopped.
     */
    
    public boolean doCommand(String line, PrintWriter out) {
        boolean stop = false;
	    Vector args = new Vector();
	    String redirect = tokenizeLine(line, args); 
	    
	    String name = (args.size() > 0) ? (String)args.elementAt(0) : null;
	    if (name != null && name.startsWith("#")) name = null;
	    
	    if (name != null) {
	        // Look up the command
	        Command command = null;
	        int count = 0;
		    int max = _commands.size();		        
	        for (int i = 0; i < max; i++) {
	            Command c = (Command)_commands.get(i);
	            if (c.getMethod() != null && c.getName().indexOf(name) == 0) {
			        count++;
			        
			        // Keep track of the first result in case there are no
			        // more than one.
			        if (command == null) command = c;
			        
			        // If the name has the same length then we have an exact
			        // match.  Assume this is what the user wants.
			        if (c.getName().length() == name.length()) break;
	            }
	        }
		        
	        // If we get more than one match we'll print an error.
	        if (count > 1) {
	            showAmbiguity(name);
	            return stop;
	        }
		        
	        if (_trace) {
	    	    println(name);
	            for (int i = 1; i < args.size(); i++)
		    	    print(" " + (String)args.elementAt(i));
	            println("");
			}
	        
			PrintWriter redirectOut = null;
			if (redirect != null) {
			    try {
					String path = Util.findOutputFile(redirect);
					FileOutputStream fos = new FileOutputStream(path);
					redirectOut = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
			    }
			    catch (Exception e) {
			        println(e);
			        e.printStackTrace();
			        redirectOut = null;
			    }
			}
			
	        PrintWriter activeOut = out;
			if (redirectOut != null) activeOut = redirectOut;
	        
			try {
			    if (command != null)
			    	callMethod(command.getMethod(), args, activeOut);
			    else
   			    	if (_shell != null)
   			    		systemCommand(name, args, activeOut);
   			    	else {
   			    		println("Unknown command " + name + ".");
   			    		println("Use setShell to enable shell commands.");
   			    	}
			}
			catch (Throwable e) { 
			    println(e);
			    e.printStackTrace();
			    if (e instanceof WSSessionTerminatedException)
			    	stop = true;
			}
			
			
			if (redirectOut != null) redirectOut.close();
			
			// Return true when this is a request to exit.
			if (command != null && (command.getName().equals("quit") ||
									command.getName().equals("exit")))
				stop = true;
	    }
	    
	    return stop;
    }
    
    /** Execute the command and return the output as a string. */
    
    public String doCommand(String cmd) {
    	ByteArrayOutputStream os = new ByteArrayOutputStream();
    	PrintWriter pw = new PrintWriter(os, true);
    	doCommand(cmd, pw);
    	pw.flush();
    	return os.toString();
    }
    
    /** Print an error if the given command are ambiguous. */
    
    private void showAmbiguity(String name) {
        println("The command '" + name + "' is ambiguous." + 
			"  Possible matches are:");
		int max = _commands.size();			
        for (int i = 0; i < max; i++) {
            Command c = (Command)_commands.get(i);
            if (c.getMethod() != null && c.getName().indexOf(name) == 0)
                println("  " + c.getName());
        }
    }
    
    private void systemCommand(String name, Vector args, PrintWriter out) {
    	if (_shell == null) return;
    	
    	StringBuffer b = new StringBuffer();
    	b.append(_shell);
    	b.append(" -c '");
    	int max = args.size();
    	for (int i = 0; i < max; i++) {
    		if (i > 0) b.append(" ");
    		b.append((String)args.elementAt(i));
    	}
    	b.append("'");
    	
		try {
			String result = Util.exec(b.toString());
			
			// If the last character is a newline then this must be one of
			// those silly commands like ps, ls, who, etc.  So preserve the
			// output as-is.  Otherwise, assume this is the output from a
			// single command.
			if (result != null) {
				char last = result.charAt(result.length() -1);
				if (last != '\n')
					out.println(result);
				else {
			        out.print(result);
			        out.flush();
				}
			}
        }
        catch (Exception e) {
            out.println(e.toString());
            e.printStackTrace(out);
        }
    }
    
    private String[] vectorToStringArray(Vector v) {
        String[] array = null;
        int size = v.size();
        if (size > 0) {
            array = new String[size];
            for (int i = 0; i < size; i++)
            	array[i] = (String)v.elementAt(i);
        }
        return array;
    }
    
    /** Break the given line up into arguments.  This method returns any
     ** argument used for output redirection.  This also allows for single
     ** or double quotes to be used to embed spaces into an argument.
     */

    private String tokenizeLine(String line, Vector args) {
    	boolean captureRedirect = false;
        String redirectFile = null;
	    int length = line.length();

        for (int i = 0; i < length; i++) {
            // Skip any leading space.
     	    while (i < length && Character.isSpaceChar(line.charAt(i)))
    			i++;

    	    // Only trailing space was left.
    	    if (i >= length)
    	        break;
	    
    	    char quote = 0;
    	    
    	    // Figure out if this argument is surrounded by quotes.
    	    char c = line.charAt(i);
    	    if (c == '\''  || c == '"') {
    	        quote = c;
    	        i++;
    	    }

    	    int start = i;
    	    
    	    // Grab the string.  Stop at the end of the string
    	    // when we reach the closing quote.
    	    
    	    while (i < length) {
        		c = line.charAt(i);
        		
        		// Skip over escaped characters
        		if (c == '\\') i++;		
        		else {
        		    if (c == quote)
        				break;
        			else 
	        			if (quote == 0 && Character.isSpaceChar(c))
	                        break;
        		}
        		
	            i++;
	    	}

		    int end = i;
		    if (quote != 0 && c == quote && end > start)
		        end--;
		    
		    String token = line.substring(start, i);
	    	if (captureRedirect)
	    	    redirectFile = token;
    	    else 
	    	    if (token.equals(">"))
	    	        captureRedirect = true;
	    	    else
	    	        args.addElement(token);
        }

        return redirectFile;
    }
    
    /** All commands have the same arguments.  This uses reflection to find the
     ** method and call it.  
     */
    
    private void callMethod(String name, Vector args, PrintWriter out) throws Throwable {
        Class signature[] = { Vector.class, PrintWriter.class };
        Method m = null;
        try {
     		m = getClass().getDeclaredMethod(name, signature);
	    }
        catch (Exception e) {
     		m = Console.class.getDeclaredMethod(name, signature);
	    }
        
        if (preCommand(name)) {
            try {
                m.invoke(this, new Object[] { args, out });
            } catch (InvocationTargetException ite) {
                throw ite.getTargetException();
            }
        }
    }

    /** This is called before a command is executed.  Returning false will cause
     ** the command to be skipped.
     */
    
    public boolean preCommand(String name) throws Exception {
        return true;
    }
    
    /** Create a string padded out to a given width. */
    
    private StringBuffer stringField(String s, int width) {
        StringBuffer field = new StringBuffer();
        field.append(s);
        int pad = width - s.length();
        if (pad > 0)
            for (int i = 0; i < pad; i++) field.append(' ');
        return field;
    }
    
    private void cmdHelp(Vector args, PrintWriter out) throws Exception {
    	int max = _commands.size();
        for (int i = 0; i < max; i++) {
            Command c = (Command)_commands.get(i);
            if (c.getMethod() == null) {
            	out.println("");
            	out.println(c.getName());
            	out.println("");
            }
            else {
                StringBuffer f = stringField(c.getName(), 20);
                out.println(f + " " + c.getHelp());
            }
        }
        out.println("");
    }
    
    /** Load a file of commands. */
    
    private void cmdSource(Vector args, PrintWriter out) throws Exception {
    	if (args.size() < 2)
    	    println("source <filename>");
    	else {	    
    	    BufferedReader in = null;
    	    try {
				String file = Util.findFile((String)args.elementAt(1));
				FileReader fr = new FileReader(file);
		    	in = new BufferedReader(fr);

    	        String line; 
		    	boolean stop;
    	        while ((line = in.readLine()) != null) {
    			    stop = doCommand(line, out);
    			    if (stop) break;
    	        }
    	    }
    	    catch (Exception e) {
    	        println(e);
    	        e.printStackTrace();
    	        if (in != null) in.close();
    	    }
    	    finally {
    	    	IOUtils.quietClose(in);
    	    }
    	}
    }
    
    private void cmdQuit(Vector args, PrintWriter out) throws Exception {
    	// Nothing to do here; doCommand stops processing for quit and exit.
    }
    
    protected void cmdVersion(Vector args, PrintWriter out) throws Exception {
    	String version = "1.0";
        out.println("Garrefen console version " + version + ".");
    }
    
    private void cmdProperties(Vector args, PrintWriter out) throws Exception {
    	Util.dumpProperties(out);
    }
    
    private void cmdShell(Vector args, PrintWriter out) throws Exception {
    	if (_shell == null) {
    		out.println("Shell commands are disabled.");
    		out.println("Use the setShell command to specify a shell.");
    	}
    	else
    		out.println("Shell commands are being processed by " + _shell);
    }
    
    private void cmdSetShell(Vector args, PrintWriter out) throws Exception {
    	if (args.size() < 2) {
    		println("setShell <name>");
    		println("name: bash, sh, csh, etc.");
    		println("specify 'none' to disable shell commands");
    	}
    	else {
    		String name = (String)args.get(1);
    		if (name.equals("none"))
    			_shell = null;
    		else
    			_shell = name;
    	}
    }
    
    private void cmdCopyright(Vector args, PrintWriter out) throws Exception {
        cmdVersion(args, out);        
        String key = "PRODUCT_COPYRIGHT_SHORT_NOTICE";
        out.println(Catalog.format(null, key));
    }
    
    /** Return the fullpath to the given file.  This does not break up the
     ** path or resolve ../ stuff. 
     */
    
    public String fullpath(String file) {
    	String path = null;
    	
		// Relative paths are resolved against the working directory.
		if (Util.pathIsAbsolute(file))
			path = file;
		else {
		    StringBuffer b = new StringBuffer();
		    String cwd = System.getProperty("user.dir");
		    if (cwd != null) b.append(cwd).append(File.separator);
		    b.append(file);
		    path = b.toString();
		}
		
		return path;
    }
       
	/** Read a property file.  A relative file name is resolved against the
	 ** working directory by fullpath. */
	
	public Hashtable readPropertyFile(String file) throws Exception {
		String path = fullpath(file);
    	Properties p = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			p.load(fis);
		}
		finally {
			IOUtils.quietClose(fis);
		}
    	
		return p;
	}
        
}
