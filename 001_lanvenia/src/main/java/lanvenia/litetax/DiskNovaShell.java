/*
 * Runs an interactive text shell that reads commands from a file named on the command line or from
 * standard input, and prints results to an output stream. The constructor registers each command
 * with a CommandInterface, storing the returned type codes in instance fields, then loads
 * preferences; run loops on getCommand and dispatches on those codes until quit. Concept and
 * relation listings read the in-memory Concept and Relation sets, while the hourglass view reads
 * links from the DiskTaxonomy pDT, whose files impbin sets and imports.
 */
package lanvenia.litetax;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import lanvenia.comshell.CommandInterface;
import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskDictionary;

public class DiskNovaShell {
    public CommandInterface     pCom                = null;
    public InputStream          pIs                 = null;
    public PrintStream          pOs                 = null;
    public DiskTaxonomy         pDT                 = null;

    /**
     * Command type codes returned by addCommand in the constructor; run compares pCom.command.type
     * against them.
     */
    public int                  QUIT                ;
    public int                  NEW_KB              ;
    public int                  COMMENT             ;

    public int                  LIST_CONCEPTS       ;
    public int                  LIST_RELATIONS      ;

    public int                  HOUR_GLASS          ;

    public int                  IMPORT_BIN          ;
    public int                  MERGE_BIN           ;

    public static final int     MAX_INPUT           = 4096;

    public static final String  DEFAULT_PREFS_FILE  = "prefs.txt";

    public static final int     INDENT              = 3;


    // ////////////////////////////////////////////////////////////////
    // Inference Level
    // ////////////////////////////////////////////////////////////////

    public static class InfLevel {
        public static final int     _NONE   = 0;
        public static final int     _DIRECT = 1;
        public static final int     _ALL    = 2;
        /**
         * Defaults to _DIRECT; the string constructor leaves it there for null or unrecognized
         * input.
         */
        public int                  _nLevel = _DIRECT;

        public InfLevel() {
        }

        /**
         * Accepts the full word or its first letter, case-insensitively, so "A" gives _ALL.
         */
        public InfLevel(String s) {
            if (s != null) {
                if (s.equalsIgnoreCase("none") || s.equalsIgnoreCase("n")) {
                    _nLevel = _NONE;
                } else if (s.equalsIgnoreCase("direct") || s.equalsIgnoreCase("d")) {
                    _nLevel = _DIRECT;
                } else if (s.equalsIgnoreCase("all") || s.equalsIgnoreCase("a")) {
                    _nLevel = _ALL;
                }
            }  
        }
    }

    // //////////////////////////////////////////////////////////
    // Main Routine
    // //////////////////////////////////////////////////////////

    public static void main(String [] args) {

        try {
            InputStream is;

            // With an argument, commands are read from that file instead of standard input; a
            // missing file is reported and the process exits with status 1.
            if (args.length >= 1) {
                is = new FileInputStream(args[0]);
            } else {
                is = System.in;
            }

            DiskNovaShell novashell = new DiskNovaShell(is, System.out);

            // Run program
            novashell.run();

        } catch (FileNotFoundException e) {
            System.out.println("File IO Error while reading " + args[0] + ", exiting...");
            System.exit(1);
        }
    }

    public DiskNovaShell() {
        this(System.in, System.out, DEFAULT_PREFS_FILE, new NovaKb("Initial-Kb"));
    }

    public DiskNovaShell(NovaKb kb) {
        this(System.in, System.out, DEFAULT_PREFS_FILE, kb);
    }

    public DiskNovaShell(InputStream is, PrintStream os) {
        this(is, os, DEFAULT_PREFS_FILE, new NovaKb("Initial-Kb"));
    }

    public DiskNovaShell(InputStream is, PrintStream os, String prefs_file) {
        this(is, os, prefs_file, new NovaKb("Initial-Kb"));
    }

    public DiskNovaShell(InputStream is, PrintStream os, NovaKb kb) {
        this(is, os, DEFAULT_PREFS_FILE, kb);
    }

    public DiskNovaShell(InputStream is, PrintStream os, String prefs_file, NovaKb kb) {
        pIs             = is;
        pOs             = os;
        pCom            = new CommandInterface(pIs, pOs);
        pDT             = new DiskTaxonomy();

        // ////////////////////////////////////////////////////////
        // Register Novashell Commands
        // ////////////////////////////////////////////////////////

        QUIT                = pCom.command.addCommand("quit", "                                - quit application");
        COMMENT             = pCom.command.addCommand("//", "                                  - comment\n");

        LIST_CONCEPTS       = pCom.command.addCommand("listc", "                               - list concepts in kb");
        LIST_RELATIONS      = pCom.command.addCommand("listr", " <none|direct|all>             - list relations in kb");

        HOUR_GLASS          = pCom.command.addCommand("hg", " <c|m> <depth>                    - hourglass display of constituent\n");

        IMPORT_BIN          = pCom.command.addCommand("impbin", " <filename>                   - import kb from bin file");
        MERGE_BIN           = pCom.command.addCommand("mergebin", " <filename>                 - import kb from bin file");

        pCom.initEnvVarsFromFile(prefs_file);
    }

    // ////////////////////////////////////////////////////////
    // Run the shell
    // ////////////////////////////////////////////////////////

    public void run() {
        // Read in commands, process, and display results
        while (pCom.command.type != QUIT) {

            // Display prompt and get input
            try {
                // On an IO error the loop goes back to its condition, which still tests the type
                // left by the previous command.
                pCom.getCommand();
            } catch (IOException e) {
                pOs.println("IO Error");
                continue;
            }

            // Quit command
            if (pCom.command.type == QUIT) {
                // No branch below matches QUIT, so this message is the last output before the loop
                // condition ends run.
                pOs.println("\nExiting DiskNovaShell\n");
            }

            // Comment, do nothing
            if (pCom.command.type == COMMENT) {
            } else if (pCom.command.type == LIST_CONCEPTS) {
                pOs.println();
                {
                    Concept c;
                    // Iterates the shared sorted concept set, so concepts print in that set's
                    // order.
                    Iterator i = Concept.GetConceptSet().iterator();
                    while (i.hasNext()) {
                        c = (Concept)i.next();
                        c.printDef(pOs, true);
                    }
                }
            }
            // list the relations
            else if (pCom.command.type == LIST_RELATIONS) {
                pOs.println();
                {
                    // A missing or unknown parameter keeps the _DIRECT level (printDef gets true,
                    // false); none passes false for both flags and all passes true for both.
                    InfLevel il = new InfLevel(pCom.command.getParam(0));
                    Iterator i = Relation.GetRelationSet().iterator();
                    Relation r;
                    while (i.hasNext()) {
                        r = (Relation)i.next();
                        r.printDef(pOs, (il._nLevel != InfLevel._NONE), (il._nLevel == InfLevel._ALL));
                        // Blank lines separate relations only when definitions are expanded, and
                        // never after the last one.
                        if (il._nLevel != InfLevel._NONE && i.hasNext()) {
                            pOs.println();
                        }
                    }
                }
            } else if (pCom.command.type == HOUR_GLASS) {

                if (pCom.command.numParams() < 1) {
                    pOs.println("\n<Concept> and optional <depth> required...");
                    continue;
                }

                String c = pCom.command.getParam(0);
                ConceptInfo ci;

                // The name is resolved through the disk dictionary, and from here on the hourglass
                // uses the dictionary's own name from ci.getName rather than the typed text.
                if ((ci = pDT._pDiskDict.getInfo(c)) == null) {
                    pOs.println("\nConcept not found...");
                    continue;
                }

                String name = ci.getName();
                // Default depth is 5 levels each way; a non-numeric second parameter aborts the
                // command rather than falling back to the default.
                int depth = 5;

                try {
                    if (pCom.command.numParams() >= 2) {
                        depth = Integer.parseInt(pCom.command.getParam(1));
                    } 
                } catch (NumberFormatException e) {
                    pOs.println("\nCould not determine depth...");
                    continue;
                }

                pOs.println();
                // Ancestors are printed above the concept's own line and descendants below it,
                // giving the hourglass shape; each half recurses on its own.
                displayHourGlassTop(name, null, 0, depth, "", false, null);
                pOs.println(Concept.MakePrettyString(name));
                displayHourGlassBottom(name, 0, depth, "", new HashSet());
            }
            // import binary file
            else if (pCom.command.type == IMPORT_BIN) {

                // check params
                if (pCom.command.numParams() != 1) {
                    pOs.println("\nfilename required...");
                    continue;
                }

                String filename = pCom.command.getParam(0);

                // set the taxonomy file and open its dictionary
                pDT.setIOFile(new File(filename + ".tax"));
                // An IOException while opening the dictionary is swallowed, so success is judged
                // only by isOpen after importTax.
                try {
                    pDT.setDiskDictionary(DiskDictionary.getDiskDictionary(DiskDictionary.NO_WILD, null, new File(filename + ".dict")));
                } catch (IOException ioe) {
                }
                pDT.importTax(); 

                if (pDT.isOpen()) {
                    pOs.println("\nTaxonomy successfully imported from '" +  filename + "'");
                } else {
                    pOs.println("\nTaxonomy could not be imported from '" +  filename + "'");
                }
            }
            // merge in binary file
            else if (pCom.command.type == MERGE_BIN) {
                pOs.println("\nMerging has not been implemented for the command shell interface...");
            }
        } 
    }

    /**
     * Prints the ancestors of c depth-first, each node's line coming after all of its own
     * ancestors, so the farthest ancestors appear at the top and the tree reads downward toward c.
     * Recursion stops once cur_depth exceeds max_depth, so with max_depth 5, ancestors up to five
     * levels above c appear; at depth 0, c itself is left for the caller to print.
     */
    public void displayHourGlassTop(String c, String child, int cur_depth, int max_depth, String prefix, boolean more, String cur_link) {
        if (cur_depth <= max_depth) {
            ArrayList parent_list = new ArrayList();
            parent_list.addAll(pDT.getLinkValues(c, Relation._KIND_OF));
            // Kind-of parents are added first and kparents records how many, so the running count
            // nparents tells the two groups apart: with two kind-of parents and one morph-of
            // parent, the third is drawn with |-M-.
            int nparents = 0, kparents = parent_list.size();
            parent_list.addAll(pDT.getLinkValues(c, Relation._MORPH_OF));
            Iterator parents = parent_list.iterator();
            String par;
            String prev = null, next_prefix, link;

            while (parents.hasNext()) {
                nparents++;
                par = (String)parents.next();
                link = (nparents <= kparents) ? "|-K- " : "|-M- ";

                // The first parent extends the prefix with six spaces; every later parent extends
                // it with " |    " instead.
                if (prev != null) {
                    next_prefix = prefix + " |    ";
                    more = true;
                } else {
                    next_prefix = prefix + "      ";
                }
                displayHourGlassTop(par, c, cur_depth + 1, max_depth, next_prefix, more, link);
                // Adds a connector line between sibling branches, but not when cur_depth is 0 or
                // when cur_depth + 1 reaches max_depth.
                if (cur_depth > 0 && cur_depth + 1 < max_depth && prev != null) {
                    pOs.println(prefix + " |   ");
                }
                prev = par;
            }
            if (cur_depth > 0) {
                // Every recursive call carries at least six characters of prefix, so dropping the
                // last five leaves room for the five-character link marker in the same column.
                pOs.println(prefix.substring(0, prefix.length() - 5) + cur_link +  Concept.MakePrettyString(c));
            }
        }
    }

    /**
     * Prints the descendants of c below its line, each child's line followed at once by that
     * child's own subtree. The printed set is shared across the whole walk: a child seen before
     * gets a [*] marker, and if it has kind-of children, an ellipsis replaces its subtree instead
     * of repeating it.
     */
    public void displayHourGlassBottom(String c, int cur_depth, int max_depth, String prefix, Set printed) {
        ArrayList children_set = new ArrayList();
        children_set.addAll(pDT.getLinkValues(c, Relation._INV_KIND_OF));
        int nchildren = 0, kchildren = children_set.size();
        children_set.addAll(pDT.getLinkValues(c, Relation._INV_MORPH_OF));
        Iterator children = children_set.iterator();
        String cld, link;

        // At the depth limit, a node with children shows one ellipsis line instead of expanding
        // them; with max_depth 5, children are listed for nodes at depths 0 through 4.
        if (children.hasNext() && cur_depth >= max_depth) {
            pOs.println(prefix + " |--- ...\n" + prefix);
        } else if (children.hasNext() && cur_depth < max_depth) {
            while (children.hasNext()) {
                // Kind-of children come first in the list, so any position past kchildren is a
                // morph-of child and gets |-M-.
                link = (++nchildren <= kchildren) ? " |-K- " : " |-M- ";
                cld = (String)children.next();
                pOs.println(prefix + link +  Concept.MakePrettyString(cld) + (printed.contains(cld) ? " [*]" : ""));
                if (printed.contains(cld) && pDT.getLinkValues(cld, Relation._INV_KIND_OF).size() > 0) {
                    pOs.println(prefix + (children.hasNext() ? " |    " : "      ") + " |--- ...");
                } else {
                    // Recording the child before recursing is what marks it with [*] if it shows
                    // up again elsewhere in the walk.
                    printed.add(cld);                    
                    // The vertical bar stays in the subtree's prefix only while more siblings
                    // follow, so the bar stops after the last child.
                    displayHourGlassBottom(cld, cur_depth + 1, max_depth, 
                                children.hasNext() ? prefix + " |    " : prefix + "      ",
                                printed);
                }
            }
        } else {
            // Reached only when c has no children; printing just the prefix leaves a spacer line
            // under the branch.
            pOs.println(prefix);
        }
    }
}
