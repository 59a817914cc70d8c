package lanvenia.comshell;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * The command table of a shell and the last command read from it. Shells register their
 * commands with addCommand and compare the returned ids against <code>type</code> after each
 * CommandInterface.getCommand.
 */
public class Command
{
    /** Id of the last command read; NONE for an unknown or empty command. */
    public int type = NONE;

    /** The id given to a line that names no registered command. */
    public static final int NONE = -1;

    protected ArrayList names = new ArrayList();
    protected ArrayList helps = new ArrayList();
    protected ArrayList params = new ArrayList();
    protected String name = "";

    /**
     * Registers a command.
     * @param name the word that invokes the command
     * @param help the argument synopsis and description shown in the command list
     * @return the command id, counted from 0 in order of registration
     */
    public int addCommand(String name, String help)
    {
        names.add(name);
        helps.add(help);
        return names.size() - 1;
    }

    /** Returns the id of the named command, or NONE. */
    public int find(String name)
    {
        int i = names.indexOf(name);
        return (i < 0) ? NONE : i;
    }

    /** Sets the command name and parameters of the last line read. */
    protected void set(String n, ArrayList p)
    {
        name = n;
        params = p;
        type = find(n);
    }

    /** Returns the name of the last command read, as typed. */
    public String getName()
    {
        return name;
    }

    public int numParams()
    {
        return params.size();
    }

    /** Returns the i-th parameter (from 0) of the last command read, or null if it has fewer. */
    public String getParam(int i)
    {
        return (i < params.size()) ? (String) params.get(i) : null;
    }

    /** Prints every registered command with its help text. */
    public void printHelp(PrintStream out)
    {
        for (int i = 0; i < names.size(); i++)
        {
            out.println(names.get(i) + "" + helps.get(i));
        }
    }
}
