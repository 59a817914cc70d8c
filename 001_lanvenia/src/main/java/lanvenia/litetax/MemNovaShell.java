/*
 * An interactive command shell that reads one command at a time from a CommandInterface and edits
 * or prints a NovaKb and the MemoryTaxonomy built on it. The constructor registers every command
 * name with pCom.command and then loads preferences. run loops until the command's type equals the
 * QUIT id, matching that type against the stored ids. The shell keeps two shared references,
 * pNovaKb and pMT, and pMT always wraps the current pNovaKb. The hourglass view prints ancestors
 * recursively above a concept and descendants recursively below it.
 */
package lanvenia.litetax;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import lanvenia.comshell.CommandInterface;

/** An interactive shell for building and browsing a Nova kb.
 */
public class MemNovaShell
{
    /**
     * Holds the current command; run reads command.type and the command's parameters after each
     * getCommand call.
     */
    public CommandInterface pCom;
    public InputStream pIs;
    public PrintStream pOs;
    /**
     * Wraps pNovaKb for binary import and export; it is rebuilt whenever pNovaKb is replaced, so
     * the two stay paired.
     */
    public MemoryTaxonomy pMT;

    public NovaKb pNovaKb;

    /**
     * Command ids returned by addCommand in the constructor; run compares pCom.command.type
     * against them, so they are only meaningful after construction.
     */
    public int QUIT;
	public int NEW_KB;
	public int COMMENT;
	public int ADD_CONCEPT;
	public int ADD_RELATION;
	public int ADD_LINK;
	public int LIST_CONCEPTS;
	public int LIST_RELATIONS;
	public int SHOW_CONST;
	public int DEL_LINK;
	public int DEL_LINKA;
	public int DEL_LINKV;
	public int IS_LINK;
	public int IS_IN_TRAN;
	public int LINK_TRAN;
	public int LINK_RS_TRAN;
	public int HOUR_GLASS;

	public int EXPORT_TEXT;
	public int IMPORT_TEXT;
	public int EXPORT_BIN;
	public int IMPORT_BIN;

	public static final int INDENT = 3;

    //higher level support for inference
    public static class InfLevel
    {
	/**
	 * Inference depth for list and show commands: _NONE prints definitions only, _DIRECT adds
	 * direct links, _ALL also passes true to the print calls.
	 */
	public static final int _NONE = 0;
	public static final int _DIRECT = 1;
	public static final int _ALL = 2;

	public int _nLevel;

	/**
	 * Defaults to _DIRECT, the same level the string constructor keeps for null or unrecognized
	 * text.
	 */
	public InfLevel()
	{
	    _nLevel = _DIRECT;
	}

	public InfLevel(String inf)
	{
	    _nLevel = _DIRECT;
	    if(inf != null)
	    {
		// Matching ignores case, so "A" and "all" both give _ALL, while "x" or "dir" leave the
		// level at _DIRECT.
		if(inf.equalsIgnoreCase("none") ||
		   inf.equalsIgnoreCase("n"))
		    _nLevel = _NONE;
		else if(inf.equalsIgnoreCase("direct") ||
			inf.equalsIgnoreCase("d"))
		    _nLevel = _DIRECT;
		else if(inf.equalsIgnoreCase("all") ||
			inf.equalsIgnoreCase("a"))
		    _nLevel = _ALL;
	    }
	}
    }

    public static final int MAX_INPUT = 1024*4;

    public static final String DEFAULT_PREFS_FILE = "prefs.txt";

    /**
     * Takes commands from the file named in args[0] when one is given, otherwise from standard
     * input, and always writes to standard output.
     */
    public static void main(String[] args)
    {
	InputStream in;
	// if there is no arguments, use system.in
	try
	{
	    if(args.length >= 1) in = new FileInputStream(args[0]);
	    else in = System.in;

	    // construct and run novashell
	    MemNovaShell novashell = new MemNovaShell(in, System.out);
	    novashell.run();
	}
	catch(FileNotFoundException e)
        {
            // Only a missing or unopenable command file reaches here, and the process then exits
            // with status 1.
            System.out.println("File IO Error while reading " + args[0] + ", exiting...");
            System.exit(1);
        }
    }

    /**
     * Convenience constructors fill in standard input and output, "prefs.txt" and a kb titled
     * "Initial-Kb" for whichever arguments are omitted.
     */
    public MemNovaShell()
    {
	this(System.in, System.out, DEFAULT_PREFS_FILE,
	     new NovaKb("Initial-Kb"));
    }

    public MemNovaShell(NovaKb kb)
    {
	this(System.in, System.out, DEFAULT_PREFS_FILE, kb);
    }

    public MemNovaShell(InputStream is, PrintStream os)
    {
	this(is, os, DEFAULT_PREFS_FILE, new NovaKb("Initial-Kb"));
    }

    public MemNovaShell(InputStream is, PrintStream os, String prefs_file)
    {
	this(is, os, prefs_file, new NovaKb("Initial-Kb"));
    }

    public MemNovaShell(InputStream is, PrintStream os, NovaKb kb)
    {
	this(is, os, DEFAULT_PREFS_FILE, kb);
    }

    public MemNovaShell(InputStream is, PrintStream os, String prefs_file,
			NovaKb kb)
    {
	pIs = is;
	pOs = os;
	// The command interface shares the shell's streams, so prompts, replies and command input all
	// use pIs and pOs.
	pCom = new CommandInterface(pIs, pOs);

	pNovaKb = kb;
	pMT = new MemoryTaxonomy(kb);

	// add new commands
	QUIT = pCom.command.addCommand("quit",
				       "                                "+
				       "- quit application");
	// The usage strings are padded with spaces so the descriptions line up in help output, and a
	// trailing "\n" adds a blank line after a group.
	COMMENT = pCom.command.addCommand("//",
					  "                                  "+
					  "- comment\n");
	NEW_KB = pCom.command.addCommand("newkb",
					 " [name]                        "+
					 "- make a new kb\n");
	ADD_CONCEPT = pCom.command.addCommand("addc", " <conc>"+
					      "                         "+
					      "- add a new concept");
	ADD_RELATION = pCom.command.addCommand("addr", " <rel> [inv|-] [sup|-]"+
					       "          - add a new relation");
	ADD_LINK = pCom.command.addCommand("addlink",
					   " <AISR> <c> <r> <c>"+
					   "          - add a new link\n");
	LIST_CONCEPTS = pCom.command.addCommand("listc",
						" <none|direct|all>"+
						"             "+
						"- list concepts in kb");
	LIST_RELATIONS = pCom.command.addCommand("listr",
						 " <none|direct|all>"+
						 "             "+
						 "- list relations in kb");
	SHOW_CONST = pCom.command.addCommand("showc",
					     " <c|m> <none|direct|all>"+
					     "       "+
					     "- show links of constituent\n");
	DEL_LINK = pCom.command.addCommand("dellink",
					   " <c> <r> <c>"+
					   "                 "+
					   "- delete a link");
	DEL_LINKV = pCom.command.addCommand("dellinkv",
					    " <c> <r>"+
					    "                    "+
					    "- delete link (v)alue set");
	DEL_LINKA = pCom.command.addCommand("dellinka",
					    " <c>"+
					    "                        "+
					    "- delete (a)ll links for c or m\n");
	IS_LINK = pCom.command.addCommand("islink",
					  " <c> <r> <c>"+
					  "                  "+
					  "- check if link");
	IS_IN_TRAN = pCom.command.addCommand("isintran",
					     " <c> <r> <c>"+
					     "                "+
					     "- check if link in tran closure");
	LINK_TRAN = pCom.command.addCommand("linktran",
					    " <c> <r> <dir|all>"+
					    "          "+
					    "- get transitive closure of link");
	HOUR_GLASS = pCom.command.addCommand("hg",
					     " <c|m> <depth>"+
					     "                    "+
					     "- hourglass display of constituent\n");
	EXPORT_TEXT = pCom.command.addCommand("exptxt",
					      " <filename>"+
					      "                   "+
					      "- export kb to txt file");
	IMPORT_TEXT = pCom.command.addCommand("imptxt",
					      " <filename>"+
					      "                   "+
					      "- import kb from txt file");
	EXPORT_BIN = pCom.command.addCommand("expbin",
					     " <filename>"+
					     "                   "+
					     "- export kb to bin file");
	IMPORT_BIN = pCom.command.addCommand("impbin",
					     " <filename>"+
					     "                   "+
					     "- import kb from bin file");

	// Preferences load only after every command is registered.
	pCom.initEnvVarsFromFile(prefs_file);
    }

    public void run()
    {
        // The loop test repeats the QUIT check made inside the body, so after "quit" prints its
        // message the loop ends.
        while(pCom.command.type != QUIT)
        {
	    // prompt user and get command
            try
            {
                pCom.getCommand();
            }
            catch(IOException e)
            {
                // On a read failure the rest of the body is skipped and the loop test runs again.
                pOs.println("IO Error");
                continue;
            }

	    if(pCom.command.type == QUIT)
	    {
		pOs.println("\nExiting MemNovaShell\n");
	    }
	    else if(pCom.command.type == NEW_KB)
	    {
		String kb_title = "Unnamed Kb";
		if(pCom.command.numParams() >= 1)
		    kb_title = pCom.command.getParam(0);

		// The new kb replaces the old one and pMT is rebuilt around it; neither reference keeps
		// the previous kb.
		pNovaKb = new NovaKb(kb_title);
		pMT = new MemoryTaxonomy(pNovaKb);
		pOs.println("\nNova kb named '"+kb_title+"' created...");
	    }

	    // handle comment
	    if(pCom.command.type == COMMENT)
	    {
		// A QUIT or NEW_KB command matches no branch in this second chain, so control falls to the
		// end of the loop body as well.
		continue;
	    }
	    else if(pCom.command.type == ADD_CONCEPT)
	    {
		if(pCom.command.numParams() < 1)
		{
		    pOs.println("\nNo concept name specified.");
		    continue;
		}
		// The created concept is not stored in any field here, and no link is added to pNovaKb.
		new Concept(pCom.command.getParam(0));
	    }
	    else if(pCom.command.type == ADD_RELATION)
	    {
		Relation r = null;
		if(pCom.command.numParams() < 1)
		{
		    // With no name nothing is created and no message is printed; more than three
		    // parameters also match no branch below.
		    continue;
		}
		else if(pCom.command.numParams() == 1)
		{
		    r = new Relation(pCom.command.getParam(0));
		}
		else if(pCom.command.numParams() == 2)
		{
		    String inv_name = pCom.command.getParam(1);
		    Relation inv = Relation.CastToRelation(Resource.GetResource(inv_name));
		    // "-" stands for no inverse; any other name that does not resolve prints a message,
		    // and the relation is still created with a null inverse.
		    if(inv == null &&
		       !inv_name.equalsIgnoreCase("-"))
		    {
			pOs.println("\nNo relation named '"+inv_name+"' found.");
		    }
		    r = new Relation(pCom.command.getParam(0), inv);
		}
		else if(pCom.command.numParams() == 3)
		{
		    String inv_name = pCom.command.getParam(1);
		    String superc_name = pCom.command.getParam(2);
		    Relation inv = Relation.CastToRelation(Resource.GetResource(inv_name));
		    Relation superc =
			Relation.CastToRelation(Resource.GetResource(superc_name));
		    // Both the inverse and the super relation are checked independently; either may be
		    // null when the constructor runs.
		    if(inv == null &&
		       !inv_name.equalsIgnoreCase("-"))
		    {
			pOs.println("\nNo relation named '"+inv_name+"' found.");
		    }
		    if(superc == null &&
		       !superc_name.equalsIgnoreCase("-"))
		    {
			pOs.println("\nNo relation named '"+superc_name+"' found.");
		    }
		    r = new Relation(pCom.command.getParam(0), inv, superc);
		}
	    }
	    else if(pCom.command.type == ADD_LINK)
	    {
	        Concept c1 = null;
	        Concept c2 = null;
		Relation rel = null;
		switch(pCom.command.numParams())
		{
		case 3:
		    c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(0)));
		    rel = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(1)));
		    c2 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(2)));
		    // String concatenation prints "null" for each name that did not resolve, so the
		    // message shows which lookups failed.
		    if(c1 == null || c2 == null || rel == null)
		    {
			pOs.println("\nAt least one constituent <"+c1+","+
				    c2+"> or rel <"+rel+"> is invalid.");
			break;
		    }
		    // Exactly three resolved parameters are needed; any other count takes the default
		    // branch and the kb is left unchanged.
		    pNovaKb.addORVLink(c1, rel, c2);
		    break;
		default:
		    pOs.println("\n3 parameters required... see help.");
		    break;
		}
	    }
	    else if(pCom.command.type == LIST_CONCEPTS)
	    {
		pOs.println();
		// The level comes from the first parameter; InfLevel keeps _DIRECT when that parameter is
		// null or unrecognized.
		InfLevel il = new InfLevel(pCom.command.getParam(0));
		Iterator i = Concept.GetConceptSet().iterator();

		while(i.hasNext())
		{
		    Concept c = (Concept)i.next();
		    // At _ALL the definition and the link table both get true; at _NONE only the
		    // definition is printed, with no blank line between concepts.
		    c.printDef(pOs, il._nLevel == InfLevel._ALL);
		    if(il._nLevel != InfLevel._NONE)
		    {
			pNovaKb.printLinkTable(pOs, c, il._nLevel == InfLevel._ALL);
			if(i.hasNext()) pOs.println();
		    }
		}
	    }
	    else if(pCom.command.type == LIST_RELATIONS)
	    {
		pOs.println();
		InfLevel il = new InfLevel(pCom.command.getParam(0));

		Iterator i = Relation.GetRelationSet().iterator();
		while(i.hasNext())
		{
		    Relation r = (Relation)i.next();
		    // The second flag is true for _DIRECT and _ALL, and the third only for _ALL.
		    r.printDef(pOs, il._nLevel != InfLevel._NONE,
			       il._nLevel == InfLevel._ALL);
		    if(il._nLevel != InfLevel._NONE)
			if(i.hasNext()) pOs.println();
		}
	    }
	    else if(pCom.command.type == SHOW_CONST)
	    {
		pOs.println();
		Concept c = null;
		InfLevel il = null;
		switch(pCom.command.numParams())
		{
		case 1:
		case 2:
		    // One or two parameters are accepted; the second, when present, sets the inference
		    // level as in listc.
		    c = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(0)));
		    il = new InfLevel(pCom.command.getParam(1));
		    if(c == null)
		    {
			pOs.println("Concept could not be found");
			break;
		    }
		    c.printDef(pOs, il._nLevel == InfLevel._ALL);
		    if(il._nLevel != InfLevel._NONE)
		    {
			pNovaKb.printLinkTable(pOs, c, il._nLevel == InfLevel._ALL);
		    }
		    break;
		default:
		    pOs.println("Incorrect number of arguments");
		    break;
		}
	    }
	    else if(pCom.command.type == DEL_LINK)
	    {
	        Concept c1 = null;
	        Concept c2 = null;
		Relation rel = null;
		switch(pCom.command.numParams())
		{
		case 3:
		    c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(0)));
		    rel = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(1)));
		    c2 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(2)));
		    if(c1 == null || c2 == null || rel == null)
		    {
			pOs.println("\nAt least one constituent <"+c1+","+
				    c2+"> or rel <"+rel+"> is invalid.");
			break;
		    }
		    // Removes a single concept-relation-concept link; removeORVLinkSet below drops a whole
		    // value set or every link of a concept.
		    pNovaKb.removeORVLink(c1, rel, c2);
		    break;
		default:
		    pOs.println("\nAt least four parameters required... see help.");
		    break;
		}
	    }
	    else if(pCom.command.type == DEL_LINKV)
	    {
	        Concept c1 = null;
		Relation rel = null;
		switch(pCom.command.numParams())
		{
		case 2:
		    c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(0)));
		    rel = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(1)));
		    if(c1 == null || rel == null)
		    {
			pOs.println("\nA constituent <"+c1+"> or rel <"+rel+"> is invalid.");
			break;
		    }
		    pNovaKb.removeORVLinkSet(c1, rel);
		    break;
		default:
		    pOs.println("\nAt least three parameters required... see help.");
		    break;
		}
	    }
	    else if(pCom.command.type == DEL_LINKA)
	    {
	        Concept c1 = null;
		switch(pCom.command.numParams())
		{
		case 1:
		    c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(0)));
		    if(c1 == null)
		    {
			pOs.println("\nThe constituent <"+c1+"> is invalid.");
			break;
		    }
		    pNovaKb.removeORVLinkSet(c1);
		    break;
		default:
		    pOs.println("\nAt least two parameters required... see help.");
		    break;
		}
	    }
	    else if(pCom.command.type == IS_LINK ||
		    pCom.command.type == IS_IN_TRAN)
	    {
	        Concept c1 = null;
	        Concept c2 = null;
		Relation rel = null;
		switch(pCom.command.numParams())
		{
		case 3:
		    c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(0)));
		    rel = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(1)));
		    c2 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(2)));
		    if(c1 == null || c2 == null || rel == null)
		    {
			pOs.println("\nAt least one constituent <"+c1+","+
				    c2+"> or rel <"+rel+"> is invalid.");
			break;
		    }

		    if(pCom.command.type == IS_LINK)
		    {
			if(pNovaKb.isORVLink(c1, rel, c2))
			{
			    pOs.println("\nLink exists");
			}
			else
			{
			    pOs.println("\nLink does not exist");
			}
		    }
		    else if(pCom.command.type == IS_IN_TRAN)
		    {
			// The false argument is passed unchanged to isInTransitiveLinkClosure.
			if(pNovaKb.isInTransitiveLinkClosure(c1, rel, c2, false))
			{
			    pOs.println("\nTransitive link exists");
			}
			else
			{
			    pOs.println("\nTransitive link does not exist");
			}
		    }
		    break;
		default:
		    pOs.println("\nAt least four parameters required... see help.");
		    break;
		}
	    }
	    else if(pCom.command.type == LINK_TRAN)
	    {
		InfLevel il = null;
	        Concept c1 = null;
		Relation rel = null;
		Set s = null;

		// The default label comes before case 3 but ends with break, so it only handles counts
		// other than three.
		switch(pCom.command.numParams())
		{
		default:
		    pOs.println("\nAt least three parameters required... see help.");
		    break;
		case 3:
		    c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(0)));
		    rel = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(1)));
		    il = new InfLevel(pCom.command.getParam(2));
		    if(c1 == null || rel == null)
		    {
			pOs.println("\nA constituent <"+c1+"> or rel <"+rel+"> is invalid.");
			break;
		    }

		    if(pCom.command.type == LINK_TRAN)
		    {
			// The flag is true only for level _DIRECT: "dir" gives true because it falls back to
			// _DIRECT, while "all" or "none" give false.
			s = pNovaKb.getTransitiveLinkClosure
			    (c1, rel, il._nLevel == InfLevel._DIRECT);
		    }
		    // print target concepts
		    {
			// s is set just above, so it is non-null whenever the concept and relation resolve.
			Iterator i = s.iterator();
			pOs.println();
			while(i.hasNext()) pOs.println((Concept)i.next());
		    }
		    break;
		}

	    }
	    else if(pCom.command.type == HOUR_GLASS)
	    {
		// display concepts in hourglass tree format
		if(pCom.command.numParams() < 1)
		{
		    pOs.println("\n<Concept> and optional <depth> required...");
		    continue;
		}

		Concept c;
		if((c = Concept.CastToConcept
		    (Resource.GetResource(pCom.command.getParam(0)))) == null)
		{
		    pOs.println("\nConcept not found...");
		    continue;
		}
		// The default depth is 5; a second parameter that is not an integer aborts the command
		// after a message.
		int depth = 5;
		try
		{
		    if(pCom.command.numParams() >= 2)
			depth = Integer.parseInt(pCom.command.getParam(1));
		}
                catch(NumberFormatException e)
                {
                    pOs.println("\nCould not determine depth...");
		    continue;
                }

		pOs.println();
		// Ancestors print first, top down, then the concept itself, then its descendants; the top
		// walk never prints the depth-0 concept.
		displayHourGlassTop(c, null, 0, depth, "", false, null);
		pOs.println(c.getPrettyString());
		// A fresh TreeSet per command tracks which descendants were already expanded; as a TreeSet
		// it needs its Concept elements to be mutually comparable.
		displayHourGlassBottom(c, 0, depth, "", new TreeSet());
	    }
	    else if(pCom.command.type == EXPORT_BIN)
	    {
		if(pCom.command.numParams() != 1)
		{
		    pOs.println("\nfilename required...");
		    continue;
		}

		// ".tax" is always appended, so "kb1" becomes "kb1.tax"; the text commands use the same
		// suffix.
		String filename = pCom.command.getParam(0)+".tax";

		// the concepts keep their IDs: the ID map is the identity
		int[] id_map = new int[Resource._nResCount];
		// With Resource._nResCount equal to 3 the map is {0, 1, 2}, so each id maps to itself.
		for(int i = 0; i < id_map.length; i++) id_map[i] = i;
		pMT.setIOFile(new File(filename));
		try
		{
		    // Only a RuntimeException from dumpTax is caught here and reported as a file error.
		    pMT.dumpTax(id_map);
		}
		catch(RuntimeException e)
		{
		    pOs.println("\nFile IO Error with '"+filename+"'");
		    continue;
		}

		pOs.println("\nTaxonomy successfully exported to '"+filename+"'");
	    }
	    else if(pCom.command.type == IMPORT_BIN)
	    {
		if(pCom.command.numParams() != 1)
		{
		    pOs.println("\nfilename required...");
		    continue;
		}

		String filename = pCom.command.getParam(0)+".tax";

		pMT.setIOFile(new File(filename));
		// No exception is caught around importTax; the success line prints once it returns.
		pMT.importTax();

		pOs.println("\nTaxonomy successfully imported from '"+filename+"'");
	    }
	    else if(pCom.command.type == EXPORT_TEXT ||
		    pCom.command.type == IMPORT_TEXT)
	    {
		if(pCom.command.numParams() != 1)
		{
		    pOs.println("\nfilename required...");
		    continue;
		}

		String filename = pCom.command.getParam(0)+".tax";
		try
		{
		    if(pCom.command.type == EXPORT_TEXT)
		    {
			// The text form is written by pNovaKb directly and does not use pMT.
			PrintStream ps = new PrintStream(new FileOutputStream(filename));
			pNovaKb.exportToTextStream(ps);
			ps.close();
			pOs.println("\nTaxonomy successfully exported to '"+filename+"'");
		    }
		    else
		    {
			FileReader fr = new FileReader(filename);
			try
			{
			    // The reader is closed in the finally block even when the import throws; the
			    // IOException is then reported by the outer catch.
			    pNovaKb.importFromTextStream(new StreamTokenizer(fr));
			}
			finally
			{
			    fr.close();
			}
			pOs.println("\nTaxonomy successfully imported from '"+filename+"'");
		    }
		}
		catch(IOException e)
		{
		    pOs.println("\nFile IO Error with '"+filename+"'");
		}
	    }
	}
    }

    // traverse up (to parents)
    public void displayHourGlassTop(Concept c, Concept child, int cur_depth, int max_depth,
				    String prefix, boolean more, String cur_link)
    {
	// The test allows cur_depth equal to max_depth, so ancestors are printed up to max_depth
	// levels above the concept.
	if(cur_depth <= max_depth)
	{
	    // get parent list
	    ArrayList parent_list = new ArrayList();
	    // Kind-of parents are collected first and counted in kparents, so in the loop the first
	    // kparents entries get the "K" label and the rest get "M".
	    parent_list.addAll(ORV.GetValues
			       (pNovaKb.getORVLinkSet(c, Relation._KIND_OF)));
	    int nparents = 0;
	    int kparents = parent_list.size();
	    parent_list.addAll(ORV.GetValues
			       (pNovaKb.getORVLinkSet(c, Relation._MORPH_OF)));
	    Iterator parents = parent_list.iterator();
	    Concept prev = null;
	    String next_prefix;
	    while(parents.hasNext())
	    {
		nparents++;
		Concept par = (Concept)parents.next();
		// display parent
		String link = (nparents <= kparents ? "|-K- " : "|-M- ");
		// The first parent gets a blank prefix extension; each later parent gets " |    " so a
		// vertical bar runs from its subtree down toward the child. Every extension is six
		// characters long.
		if(prev != null)
		{
		    next_prefix = prefix + " |    ";
		    more = true;
		}
		else
		{
		    next_prefix = prefix + "      ";
		}
		// Recursing before printing this concept places each ancestor chain above the line for the
		// concept.
		displayHourGlassTop(par, c, cur_depth + 1, max_depth,
				    next_prefix, more, link);
		// After a later parent's subtree, a bar-only separator line is printed when the next level
		// is still below max_depth.
		if(cur_depth > 0 && cur_depth + 1 < max_depth &&
		   prev != null)
		    pOs.println(prefix + " |   ");
		prev = par;
	    }

	    // display me
	    if(cur_depth > 0)
	    {
		// At depth 1 the prefix "      " has length 6; dropping its last 5 characters leaves " ",
		// so the line reads " |-K- " or " |-M- " followed by the name.
		pOs.println(prefix.substring(0, prefix.length() - 5) +
			    cur_link +
			    c.getPrettyString());
	    }
	}

    }

    // traverse down (to children)
    public void displayHourGlassBottom(Concept c, int cur_depth, int max_depth,
				       String prefix, Set printed)
    {
	// get children list
	ArrayList children_set = new ArrayList();
	// Children come from the inverse relations; the first kchildren entries are kind-of children
	// and the rest are morph children.
	children_set.addAll(ORV.GetValues
			    (pNovaKb.getORVLinkSet(c, Relation._INV_KIND_OF)));
	int nchildren = 0;
	int kchildren = children_set.size();
	children_set.addAll(ORV.GetValues
			    (pNovaKb.getORVLinkSet(c, Relation._INV_MORPH_OF)));
	Iterator children = children_set.iterator();

	// At the depth limit a concept with children shows a single "..." line followed by a spacer,
	// and no children are listed.
	if(children.hasNext() && cur_depth >= max_depth)
	{
	    pOs.println(prefix + " |--- ...\n" + prefix);
	    return;
	}
	else if(children.hasNext() && cur_depth < max_depth)
	{
	    while(children.hasNext())
	    {
		// nchildren is incremented before the comparison, so child number 1 through kchildren gets
		// "K".
		String link = (++nchildren <= kchildren)?" |-K- ":" |-M- ";
		Concept cld = (Concept)children.next();
		// "[*]" marks a child that was already printed elsewhere in this display.
		pOs.println(prefix + link + cld.getPrettyString() +
			    (printed.contains(cld) ? " [*]" : ""));
		// already shown subtrees are elided
		if(printed.contains(cld) &&
		   ORV.GetValues(pNovaKb.getORVLinkSet(cld, Relation._INV_KIND_OF)).size() > 0)
		{
		    // A repeated child with kind-of children gets a "..." line instead of a second
		    // expansion; the test counts only _INV_KIND_OF children, so a repeated child with only
		    // morph children is expanded again.
		    pOs.println(prefix + (children.hasNext() ?" |    " : "      ") + " |--- ...");
		    continue;
		}
		// The child is recorded before recursing, so later appearances of it, including inside its
		// own subtree, are marked.
		printed.add(cld);
		// The child's prefix continues the vertical bar only while siblings remain below it.
		displayHourGlassBottom
		    (cld, cur_depth + 1, max_depth,
		     (children.hasNext() ? (prefix + " |    ") :
		      (prefix + "      ")), printed);
	    }
	}
 	else
	{
	    // A concept with no children prints only its prefix, which leaves a spacer line under a
	    // leaf.
	    pOs.println(prefix);
	    return;
	}
    }

}

// End of file MemNovaShell.java
