package lanvenia.comshell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads shell commands, one a line, from a script or standard input and splits them into a
 * command name and parameters for the command table in <code>command</code>.
 * <p>
 * Parameters are separated by white space; double quotes keep white space inside one parameter.
 * A word <code>$NAME</code> is replaced by the environment variable NAME set in the preferences
 * file. The end of the input counts as the command "quit" when the shell registered one.
 * <p>
 * The preferences file holds one <code>NAME=value</code> a line (the value keeps trailing blanks);
 * blank lines and lines starting with '#' are skipped. When the file does not exist, the bundled
 * <code>/lanvenia/comshell/prefs.txt</code> is read instead. The variable <code>prompt</code> sets
 * the prompt (default "> ") and <code>echo</code> = true echoes each command read, which makes
 * script output readable.
 */
public class CommandInterface
{
    public Command command = new Command();

    protected BufferedReader in;
    protected PrintStream out;
    protected HashMap env = new HashMap();

    public CommandInterface(InputStream in, PrintStream out)
    {
        this.in = new BufferedReader(new InputStreamReader(in));
        this.out = out;
    }

    /**
     * Sets the environment variables from a preferences file, or from the bundled one when the
     * file does not exist.
     */
    public void initEnvVarsFromFile(String prefsFile)
    {
        try
        {
            File f = new File(prefsFile);
            InputStream s = f.isFile() ? new FileInputStream(f)
                : CommandInterface.class.getResourceAsStream("prefs.txt");
            if (s == null)
                return;
            BufferedReader r = new BufferedReader(new InputStreamReader(s, "UTF-8"));
            try
            {
                String line;
                while ((line = r.readLine()) != null)
                {
                    int eq = line.indexOf('=');
                    if (line.trim().length() == 0 || line.trim().startsWith("#") || eq <= 0)
                        continue;
                    String v = line.substring(eq + 1);
                    int b = 0;
                    while (b < v.length() && Character.isWhitespace(v.charAt(b)))
                        b++;
                    env.put(line.substring(0, eq).trim(), v.substring(b));
                }
            }
            finally
            {
                r.close();
            }
        }
        catch (IOException e)
        {
            out.println("Could not read preferences " + prefsFile + ": " + e.getMessage());
        }
    }

    /** Returns the value of an environment variable, or null. */
    public String getEnvVar(String name)
    {
        return (String) env.get(name);
    }

    public void setEnvVar(String name, String value)
    {
        env.put(name, value);
    }

    /**
     * Prompts, then reads the next non-empty line into <code>command</code>. An unknown command
     * is reported with the command list and leaves <code>command.type</code> at Command.NONE.
     */
    public void getCommand() throws IOException
    {
        String prompt = getEnvVar("prompt");
        String line;
        do
        {
            out.print(prompt == null ? "> " : prompt);
            out.flush();
            line = in.readLine();
            if (line == null)
            {
                out.println();
                command.set("quit", new ArrayList());
                return;
            }
            line = line.trim();
        }
        while (line.length() == 0);

        if ("true".equalsIgnoreCase(getEnvVar("echo")))
            out.println(line);

        ArrayList words = split(line);
        String name = (String) words.remove(0);
        command.set(name, words);
        if (command.type == Command.NONE)
        {
            out.println("Unknown command '" + name + "'. Commands are:");
            command.printHelp(out);
        }
    }

    /** Splits a line into words, keeping quoted text together and expanding $NAME words. */
    protected ArrayList split(String line)
    {
        ArrayList words = new ArrayList();
        StringBuffer w = new StringBuffer();
        boolean quoted = false, inWord = false;
        for (int i = 0; i < line.length(); i++)
        {
            char c = line.charAt(i);
            if (c == '"')
            {
                quoted = !quoted;
                inWord = true;
            }
            else if (!quoted && Character.isWhitespace(c))
            {
                if (inWord)
                    words.add(expand(w.toString()));
                w.setLength(0);
                inWord = false;
            }
            else
            {
                w.append(c);
                inWord = true;
            }
        }
        if (inWord)
            words.add(expand(w.toString()));
        return words;
    }

    protected String expand(String word)
    {
        if (word.length() > 1 && word.charAt(0) == '$')
        {
            String v = getEnvVar(word.substring(1));
            if (v != null)
                return v;
        }
        return word;
    }
}
