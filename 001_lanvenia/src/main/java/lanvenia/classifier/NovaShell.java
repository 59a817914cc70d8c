/*
 * Reads commands one per line, from a file named by the first program argument or from standard
 * input, and applies them to a Nova knowledge base, printing results to a print stream. The
 * constructor registers each command word with a CommandInterface and keeps the integer id it
 * returns in a matching public field. run then fetches commands in a loop and picks the handler by
 * comparing the parsed command type to those ids, until the quit id is seen. Handlers share the
 * current NovaKb, its MemoryTaxonomy wrapper and its interface object, and newkb replaces all
 * three together. In link, show and query commands a concept is one token and a modifier is three
 * (type, relation, concept) resolved by RetrieveModifier, so the parameter count tells which form
 * was given. The hourglass methods print a constituent's kind-of ancestors above it and its
 * descendants below it as an indented tree.
 */
package lanvenia.classifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import lanvenia.comshell.CommandInterface;
import lanvenia.util.NovaLog;

/**
* Class to read and execute command line instructions to manage a Nova
* knowledge base
*/
public class NovaShell
{
    /**
     * Command list object
     */
    public CommandInterface pCom;

    /**
     * Input stream
     */
    public InputStream pIs;

    /**
     * Output (print) stream
     */
    public PrintStream pOs;

   /**
    * NovaKb object to be acted upon
    */
   public NovaKb pNovaKb;
   /**
    * Kept in step with pNovaKb, because a wrapper left over from a replaced kb would import into
    * or export from the old kb.
    */
   public MemoryTaxonomy pMT;
   /**
    * Obtained from pNovaKb.getInterface(). Every kbi* command goes through it, so it must be
    * refreshed whenever pNovaKb changes.
    */
   public NovaKbInterface pNKI;

   protected NovaLog log = NovaLog.getNovaLog();
   /**
    * Static because main logs its file error with it before any shell instance exists.
    */
   protected static String logTag = "NovaShell";

   /**
    * main method, initializes, and loops through commands until quit command
    * is received.
    */
   public static void main(String args[])
   {
      InputStream        in;
      NovaShell         ns;

      try
      {
         // With an argument, the commands are read as a script from that file and any further
         // arguments are ignored.
         if (args.length >= 1)
         {
            in = new FileInputStream(args[0]);
         }
         else
         {
            in = System.in;
         }
         
         // Output always goes to standard output. The two-stream constructor supplies
         // DEFAULT_PREFS_FILE and a fresh kb named Initial-Kb.
         ns = new NovaShell(in, System.out);
         ns.run();
      }

      catch (FileNotFoundException e)
      {
         // Reached when FileInputStream cannot open the script file. The shell then exits with
         // status 1 without running any command.
         NovaLog.getNovaLog().error(logTag, 0,
            "File IO Error while reading " + args[0] + ", exiting...");
         System.exit(1);
      }
   }

   /**
    * Construct the default environment (i.e. std in/out)
    */
   public NovaShell()
   {
      // Each shorter constructor delegates to the four-argument one, filling in the standard
      // streams, DEFAULT_PREFS_FILE or a new kb named Initial-Kb for whatever it is not given.
      this(System.in, System.out, DEFAULT_PREFS_FILE, new NovaKb("Initial-Kb"));
   }

   /**
    * Create an environment for the given knowledge base
    * @param kb the knowledge base associated with this command interface
    */
   public NovaShell(NovaKb kb)
   {
      this(System.in, System.out, DEFAULT_PREFS_FILE, kb);
   }

   /**
    * Same as the default constructor but on the given streams. main uses it to run a script file.
    */
   public NovaShell(InputStream is, PrintStream os)
   {
      this(is, os, DEFAULT_PREFS_FILE, new NovaKb("Initial-Kb"));
   }

   public NovaShell(InputStream is, PrintStream os, String prefs_file)
   {
      this(is, os, prefs_file, new NovaKb("Initial-Kb"));
   }

   public NovaShell(InputStream is, PrintStream os, NovaKb kb)
   {
      this(is, os, DEFAULT_PREFS_FILE, kb);
   }

   /**
    * Create an environment for the given knowledge base
    * @param kb the knowledge base associated with this command interface
    */
   public NovaShell(InputStream is, PrintStream os, String prefs_file, NovaKb kb)
   {
      // Initial environment variables
      pIs        = is;
      pOs        = os;
      // The CommandInterface must exist before the addCommand calls below, because each
      // registration is stored in its command object.
      pCom       = new CommandInterface(pIs, pOs);
      pNovaKb    = kb;
      // pMT wraps the current kb (newkb makes a new one) and serves the import and export
      // commands.
      pMT        = new MemoryTaxonomy(kb);

      // addCommand registers a command word with its help text, whose leading part shows the
      // argument syntax. The returned id is what run later compares against pCom.command.type.
      QUIT                      = pCom.command.addCommand("quit", "                                - quit application");
      COMMENT                   = pCom.command.addCommand("//", "                                  - comment\n");
   
      // All base Knowledge base commands
      NEW_KB                    = pCom.command.addCommand("newkb", " [name]                        - make a new kb\n");
      ADD_CONCEPT               = pCom.command.addCommand("addc", " <conc>                         - add a new concept");
      ADD_RELATION              = pCom.command.addCommand("addr", " <rel> [inv|-] [sup|-]          - add a new relation");
      ADD_RELTYPE               = pCom.command.addCommand("addrt", " <type>                        - add a new relation type");
      ADD_RELOBJECT             = pCom.command.addCommand("addm", " <type> <rel> <conc>            - add a new modifier");
      // In the link syntax, <AISR> is the link-type token parsed by NovaKb.LinkType. Each <c|m> is
      // either one concept name or the three modifier tokens type, relation, concept.
      ADD_LINK                  = pCom.command.addCommand("addlink", " <AISR> <c|m> <r> <c|m>      - add a new link\n");
      
      // List resource commands
      LIST_CONCEPTS             = pCom.command.addCommand("listc", " <none|direct|all>             - list concepts in kb");
      LIST_RELATIONS            = pCom.command.addCommand("listr", " <none|direct|all>             - list relations in kb");
      LIST_RELOBJECTS           = pCom.command.addCommand("listm", " <none|direct|all>             - list modifiers in kb");
      LIST_RELTYPES             = pCom.command.addCommand("listrt", " <none|direct|all>            - list rel-types in kb\n");
   
      // Display constituent
      SHOW_CONST                = pCom.command.addCommand("showc", " <c|m> <none|direct|all>       - show links of constituent\n");
   
      // Delete link commands
      DEL_LINK                  = pCom.command.addCommand("dellink", " <AISR>* <c|m> <r> <c|m>     - delete a link");
      DEL_LINKV                 = pCom.command.addCommand("dellinkv", " <AISR>* <c|m> <r>          - delete link (v)alue set");
      DEL_LINKA                 = pCom.command.addCommand("dellinka", " <AISR>* <c|m>              - delete (a)ll links for c or m\n");

      // Query link commands
      IS_LINK                   = pCom.command.addCommand("islink", " <AISR>* <c|m> <r> <c|m>      - check if link");
      IS_RS_LINK                = pCom.command.addCommand("isrslink", " <AISR>* <c|m> <r> <c|m>    - check for link role subsumed");
      IS_IN_TRAN                = pCom.command.addCommand("isintran", " <AISR>* <c|m> <r> <c|m>    - check if link in tran closure");
      IS_TR_RS_LK               = pCom.command.addCommand("istrrslk", " <AISR>* <c|m> <r> <c|m>    - check if link in rs tran closure\n");
      
      // Get transitive link closure commands
      LINK_TRAN                 = pCom.command.addCommand("linktran", " <AISR>* <c> <r> <dir|all>  - get transitive closure of link");
      LINK_RS_TRAN              = pCom.command.addCommand("linkrstr", " <AISR>* <c> <r> <dir|all>  - get role sub. tran. clos. of link\n");
      
      // Building axioms commands
      KBI_ADDAX                 = pCom.command.addCommand("kbiaddax", " <cld-conc> <par-conc>      - add axiom (will create if req.)");
      KBI_ADDR                  = pCom.command.addCommand("kbiaddr", " <rel>                       - add relation (parent MOD)");
      KBI_ADDRP                 = pCom.command.addCommand("kbiaddrp", " <rel> <par-rel>            - add relation with parent");
      KBI_STARTS                = pCom.command.addCommand("kbistarts", " <conc>                    - start a structured concept");
      KBI_ADDPRI                = pCom.command.addCommand("kbiaddpri", " <conc>                    - add primary to struct. concept");
      KBI_ADDMOD                = pCom.command.addCommand("kbiaddmod", " <rel> <conc>              - add ME mod to str. conc (and index)");
      KBI_FINISHS               = pCom.command.addCommand("kbifinishs", " [classify:t/f]           - finish struct. concept (and index)\n");
      
      // Constituent hour-glass command
      HOUR_GLASS                = pCom.command.addCommand("hg", " <c|m> <depth>                    - hourglass display of constituent\n");
      
      // Import/export commands
      EXPORT_TEXT               = pCom.command.addCommand("exptxt", " <filename>                   - export kb to txt file");
      IMPORT_TEXT               = pCom.command.addCommand("imptxt", " <filename>                   - import kb from txt file");
      EXPORT_BIN                = pCom.command.addCommand("expbin", " <filename>                   - export kb to bin file");
      IMPORT_BIN                = pCom.command.addCommand("impbin", " <filename>                   - import kb from bin file");
      MERGE_BIN                 = pCom.command.addCommand("mergebin", " <filename>                 - import kb from bin file");
      
      // Initialize environment using preferences from file
      pCom.initEnvVarsFromFile(prefs_file);
      
      // Taken only after the prefs file has been read. The newkb handler repeats this call so that
      // kbi* commands act on the new kb.
      pNKI = pNovaKb.getInterface();
   }

   /**
    * Run's command interpreter until quit command is sent
    */
   public void run()
   {
      // Read in command from user, interpret it, and change execution path
      // accordingly
      while (pCom.command.type != QUIT)
      {
         // Try to grab the command, if not, show error
         try
         {
            // Fills pCom.command with the next command's type and parameters. Every branch below
            // reads only that object.
            pCom.getCommand();
         }
         catch (IOException e)
         {
            pOs.println("IO Error");
            // Goes back to the loop test without running any handler, so the type left from the
            // previous command is not acted on again.
            continue;
         }

         // Quit or create a new knowledge base
         if (pCom.command.type == QUIT)
         {
            pOs.println("\nExiting NovaShell\n");
         }
         else if (pCom.command.type == NEW_KB)
         {
            // Title used when newkb is given no name.
            String kb_title = "Unnamed Kb";

            if (pCom.command.numParams() >= 1)
            {
               kb_title = pCom.command.getParam(0);
            }

            // The kb, its taxonomy wrapper and its interface are replaced together, so that every
            // later command (kbi*, import and export included) sees the same new kb.
            pNovaKb = new NovaKb(kb_title);
            pMT = new MemoryTaxonomy(pNovaKb);
            pNKI = pNovaKb.getInterface();
            pOs.println("\nNova kb named '" + kb_title + "' created...");
         }

         // The quit/newkb test above is a separate if, so control reaches this chain as well. The
         // empty statement after the comment test makes // lines do nothing, while the else
         // branches still attach to this if.
         if (pCom.command.type == COMMENT);
         // Add Concept, relation and relation types
         //
         else if (pCom.command.type == ADD_CONCEPT)
         {
            // The concept is created from its name alone. Later commands reach resources only by
            // passing their names to Resource.GetResource.
            Resource r;

            if (pCom.command.numParams() < 1)
            {
               pOs.println("\nNo concept name specified.");
            }
            else
            {
               r = new Concept(pCom.command.getParam(0));
            }
         }
         else if (pCom.command.type == ADD_RELATION)
         {
            String inv_name, superc_name;
            Resource r;

            // With no parameters, addr prints nothing and creates nothing.
            if (pCom.command.numParams() < 1)
            {
            }

            else if (pCom.command.numParams() == 1)
            {
               r = new Relation(pCom.command.getParam(0));
            }

            else if (pCom.command.numParams() == 2)
            {
               // The token - suppresses the not-found message for the inverse slot. In every case
               // the relation is then created with whatever the lookup returned, null included.
               inv_name = pCom.command.getParam(1);
               Relation inv  = Relation.CastToRelation(Resource.GetResource(inv_name));

               if (inv == null && !inv_name.equalsIgnoreCase("-"))
               {
                  pOs.println("\nNo relation named '" + inv_name + "' found.");
               }

               r = new Relation(pCom.command.getParam(0), inv);
            }

            else if (pCom.command.numParams() == 3)
            {
               // Parameter 1 names the inverse and parameter 2 the parent relation. Each accepts -
               // in the same way as the two-parameter form, and the two lookups are checked
               // independently.
               inv_name = pCom.command.getParam(1);
               superc_name = pCom.command.getParam(2);

               Relation inv  = Relation.CastToRelation(Resource.GetResource(inv_name));
               Relation superc = Relation.CastToRelation(Resource.GetResource(superc_name));

               if (inv == null && !inv_name.equalsIgnoreCase("-"))
               {
                  pOs.println("\nNo relation named '" + inv_name + "' found.");
               }

               if (superc == null && !superc_name.equalsIgnoreCase("-"))
               {
                  pOs.println("\nNo relation named '" + superc_name + "' found.");
               }

               r = new Relation(pCom.command.getParam(0), inv, superc);
            }
         }
         else if (pCom.command.type == ADD_RELOBJECT)
         {
            Resource r;

            // Fewer than three tokens are ignored silently. The order type, relation, concept
            // matches RetrieveModifier's argument order, so a modifier made here is later named by
            // the same three tokens.
            if (pCom.command.numParams() < 3)
            {
            }

            else
            {
               RelType rt = RelType.CastToRelType(Resource.GetResource(pCom.command.getParam(0)));
               Relation r1 = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(1)));
               Concept c = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(2)));

               // All three lookups must succeed. String concatenation prints a failed lookup as
               // null in the error line.
               if (r1 != null && c != null && rt != null)
               {
                  r = new Modifier(null, r1, c, rt);
               }

               else
               {
                  pOs.println("\nError in param list <" + r1 + "," + c + "," + rt + ">.");
               }
            }
         }
         else if (pCom.command.type == ADD_RELTYPE)
         {
            Resource r;

            if (pCom.command.numParams() < 1)
            {
               pOs.println("\nNo relation type specified.");
            }
            else
            {
               r = new RelType(pCom.command.getParam(0));
            }
         }
         else if (pCom.command.type == ADD_LINK)
         {
            // Starting from null lets the single check after the switch catch any failed lookup.
            Constituent c1 = null, c2 = null;
            Relation r = null;
            NovaKb.LinkType l = null;

            // The count tells which operands are modifiers. 4 is link type, concept, relation,
            // concept; 6 makes the target a modifier; 8 makes both ends modifiers. For example,
            // addlink <lt> c1 r t r2 c2 has 6 tokens, so t r2 c2 are resolved as one modifier. A
            // modifier source with a concept target would also give 6 tokens and is read as
            // concept then modifier.
            switch (pCom.command.numParams())
            {
               case 4:
                  l  = new NovaKb.LinkType(pCom.command.getParam(0));
                  c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(1)));
                  r  = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(2)));
                  c2 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(3)));
                  break;

               case 6:
                  l  = new NovaKb.LinkType(pCom.command.getParam(0));
                  c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(1)));
                  r  = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(2)));
                  c2 = NovaShell.RetrieveModifier(pCom.command.getParam(3),
                                                  pCom.command.getParam(4),
                                                  pCom.command.getParam(5));
                  break;

               case 8:
                  l  = new NovaKb.LinkType(pCom.command.getParam(0));
                  c1 = NovaShell.RetrieveModifier(pCom.command.getParam(1),
                                                  pCom.command.getParam(2),
                                                  pCom.command.getParam(3));
                  r  = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(4)));
                  c2 = NovaShell.RetrieveModifier(pCom.command.getParam(5),
                                                  pCom.command.getParam(6),
                                                  pCom.command.getParam(7));
                  break;

               default:
                  pOs.println("\nEither 4, 6, or 8 parameters required... see help.");
                  // Inside the switch, continue ends this iteration and returns to the loop test,
                  // so no validity message is printed.
                  continue;
            }

            // Any failed lookup, including a modifier that RetrieveModifier could not find, is
            // reported once and no link is added.
            if (c1 == null || c2 == null || r == null)
            {
               pOs.println("\nAt least one constituent <" + c1 + "," + c2 + "> or rel <" + r + "> is invalid.");
            }

            // All of the input at this point is verified, perform the operation
            else
            {
               // The _nLink value parsed from the first token selects which kind of link is added.
               pNovaKb.addORVLink(c1, r, c2, l._nLink);
            }
         }

         // List commands
         //
         else if (pCom.command.type == LIST_CONCEPTS)
         {
            Iterator i;
            Concept c;
            InfLevel il;

            pOs.println();
            // InfLevel maps the level word. Null or unrecognized text leaves _DIRECT.
            il = new InfLevel(pCom.command.getParam(0));
            i  = Concept.GetConceptSet().iterator();

            while (i.hasNext())
            {
               c = (Concept)i.next();
               // printDef gets true only for all. The link table is printed for direct and all,
               // and a blank line separates entries only when a table was printed and more
               // concepts follow.
               c.printDef(pOs, il._nLevel == InfLevel._ALL);

               if (il._nLevel != InfLevel._NONE)
               {
                  pNovaKb.printLinkTable(pOs, c, il._nLevel == InfLevel._ALL);

                  if (i.hasNext())
                  {
                     pOs.println();
                  }
               }
            }
         }
         else if (pCom.command.type == LIST_RELATIONS)
         {
            Iterator i;
            Relation r;
            InfLevel il;

            pOs.println();
            il = new InfLevel(pCom.command.getParam(0));
            i  = Relation.GetRelationSet().iterator();

            while (i.hasNext())
            {
               r = (Relation)i.next();
               // For relations the level is split into two flags: any detail (not none) and full
               // detail (all). printDef handles both, and no link table is printed.
               r.printDef(pOs, il._nLevel != InfLevel._NONE, il._nLevel == InfLevel._ALL);

               if (il._nLevel != InfLevel._NONE && i.hasNext())
               {
                  pOs.println();
               }
            }
         }
         else if (pCom.command.type == LIST_RELTYPES)
         {
            Iterator i;
            RelType r;

            pOs.println();
            InfLevel il = new InfLevel(pCom.command.getParam(0));
            i = RelType.GetRelTypeSet().iterator();

            while (i.hasNext())
            {
               r = (RelType)i.next();
               // Relation types get neither a link table nor blank separators. Only the all level
               // changes what printDef shows.
               r.printDef(pOs, il._nLevel == InfLevel._ALL);
            }
         }
         else if (pCom.command.type == LIST_RELOBJECTS)
         {
            Iterator i;
            Modifier ro;
            InfLevel il;

            pOs.println();
            il = new InfLevel(pCom.command.getParam(0));
            i  = Modifier.GetModifierSet().iterator();

            while (i.hasNext())
            {
               // The modifier collection iterates map entries, so each modifier is taken from the
               // entry's value.
               ro = (Modifier)((Map.Entry)i.next()).getValue();
               ro.printDef(pOs, il._nLevel == InfLevel._ALL);

               if (il._nLevel != InfLevel._NONE)
               {
                  pNovaKb.printLinkTable(pOs, ro, il._nLevel == InfLevel._ALL);

                  if (i.hasNext())
                  {
                     pOs.println();
                  }
               }
            }
         }

         // Show constituent command
         //
         else if (pCom.command.type == SHOW_CONST)
         {
            Constituent c = null;
            NovaShell.InfLevel il = null;

            pOs.println();

            // One or two tokens mean a concept plus an optional level; three or four mean a
            // modifier's three tokens plus an optional level. The level is read from a fixed
            // position, so with 1 or 3 tokens the level word is simply absent.
            switch (pCom.command.numParams())
            {
               case 1:
               case 2:
                  c  = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(0)));
                  il = new NovaShell.InfLevel(pCom.command.getParam(1));
                  break;

               case 3:
               case 4:
                  c  = NovaShell.RetrieveModifier(pCom.command.getParam(0),
                                                  pCom.command.getParam(1),
                                                  pCom.command.getParam(2));
                  il = new NovaShell.InfLevel(pCom.command.getParam(3));
                  break;

               default:
                  pOs.println("Incorrect number of arguments");
                  continue;
            }

            if (c == null)
            {
               pOs.println("Constituent could not be found");
            }

            // All of the input at this point is verified, perform the operation
            else
            {
               // Same output rule as the list commands: full definition detail only for all, and
               // the link table for direct and all.
               c.printDef(pOs, il._nLevel == NovaShell.InfLevel._ALL);

               if (il._nLevel != NovaShell.InfLevel._NONE)
               {
                  pNovaKb.printLinkTable(pOs, c, il._nLevel == NovaShell.InfLevel._ALL);
               }
            }
         }

         // Delete link commands
         //
         else if (pCom.command.type == DEL_LINK)
         {
            Constituent c1 = null, c2 = null;
            Relation r = null;
            // The link type is parsed from parameter 0 before the count is checked, so it is built
            // even when the default case then rejects the call.
            NovaKb.LinkType l = new NovaKb.LinkType(pCom.command.getParam(0));

            // Uses the same 4/6/8 operand layout as addlink.
            switch (pCom.command.numParams())
            {
               case 4:
                  c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(1)));
                  r  = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(2)));
                  c2 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(3)));
                  break;
               case 6:
                  c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(1)));
                  r  = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(2)));
                  c2 = NovaShell.RetrieveModifier(pCom.command.getParam(3),
                                                  pCom.command.getParam(4),
                                                  pCom.command.getParam(5));
                  break;

               case 8:
                  c1 = NovaShell.RetrieveModifier(pCom.command.getParam(1),
                                                  pCom.command.getParam(2),
                                                  pCom.command.getParam(3));
                  r  = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(4)));
                  c2 = NovaShell.RetrieveModifier(pCom.command.getParam(5),
                                                  pCom.command.getParam(6),
                                                  pCom.command.getParam(7));
                  break;
               default:
                  pOs.println("\nAt least four parameters required... see help.");
                  continue;
            }

            if (c1 == null || c2 == null || r == null)
            {
               pOs.println("\nAt least one constituent <" + c1 + "," + c2 + "> or rel <" + r + "> is invalid.");
            }

            // All of the input at this point is verified, perform the operation
            else
            {
               // Removes only the single link c1 -r-> c2 of the parsed link type.
               pNovaKb.removeORVLink(c1, r, c2, l._nLink);
            }
         }
         else if (pCom.command.type == DEL_LINKV)
         {
            Constituent c1 = null;
            Relation    r  = null;
            NovaKb.LinkType l = new NovaKb.LinkType(pCom.command.getParam(0));

            // Three tokens are link type, concept, relation; five are link type, the three
            // modifier tokens, relation. No target is given, because the whole value set for c1
            // and r is removed.
            switch (pCom.command.numParams())
            {
               case 3:
                  c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(1)));
                  r  = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(2)));

                  break;

               case 5:
                  c1 = NovaShell.RetrieveModifier(pCom.command.getParam(1),
                                                  pCom.command.getParam(2),
                                                  pCom.command.getParam(3));
                  r  = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(4)));

                  break;

               default:
                  pOs.println("\nAt least three parameters required... see help.");
                  continue;
            }

            if (c1 == null || r == null)
            {
               pOs.println("\nA constituent <" + c1 + "> or rel <" + r + "> is invalid.");
            }

            // All of the input at this point is verified, perform the operation
            else
            {
               // Unlike dellink, this form takes no target and drops every value linked from c1
               // through r for this link type.
               pNovaKb.removeORVLinkSet(c1, r, l._nLink);
            }
         }
         else if (pCom.command.type == DEL_LINKA)
         {
            Constituent c1 = null;
            NovaKb.LinkType l = new NovaKb.LinkType(pCom.command.getParam(0));

            // Two tokens name a concept and four name a modifier. All of its links of this link
            // type are removed.
            switch (pCom.command.numParams())
            {
               case 2:
                  c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(1)));
                  break;
               case 4:
                  c1 = NovaShell.RetrieveModifier(pCom.command.getParam(1),
                                                  pCom.command.getParam(2),
                                                  pCom.command.getParam(3));
                  break;
               default:
                  pOs.println("\nAt least two parameters required... see help.");
                  continue;
            }

            if (c1 == null)
            {
               pOs.println("\nThe constituent <" + c1 + "> is invalid.");
            }

            // All of the input at this point is verified, perform the operation
            else
            {
               pNovaKb.removeORVLinkSet(c1, l._nLink);
            }
         }

         // Is/does link exists commands
         //
         else if (pCom.command.type == IS_LINK ||
                  pCom.command.type == IS_RS_LINK ||
                  pCom.command.type == IS_TR_RS_LK ||
                  pCom.command.type == IS_IN_TRAN)
         {
            // All four query commands share this parsing, using the 4/6/8 layout of addlink. They
            // differ only in which NovaKb test runs below.
            Constituent c1 = null, c2 = null;
            Relation r = null;
            NovaKb.LinkType l = new NovaKb.LinkType(pCom.command.getParam(0));

            switch (pCom.command.numParams())
            {
               case 4:
                  c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(1)));
                  r  = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(2)));
                  c2 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(3)));
                  break;

               case 6:
                  c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(1)));
                  r  = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(2)));
                  c2 = NovaShell.RetrieveModifier(pCom.command.getParam(3),
                                                  pCom.command.getParam(4),
                                                  pCom.command.getParam(5));
                  break;

               case 8:
                  c1 = NovaShell.RetrieveModifier(pCom.command.getParam(1),
                                                  pCom.command.getParam(2),
                                                  pCom.command.getParam(3));
                  r  = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(4)));
                  c2 = NovaShell.RetrieveModifier(pCom.command.getParam(5),
                                                  pCom.command.getParam(6),
                                                  pCom.command.getParam(7));
                  break;

               default:
                  pOs.println("\nAt least four parameters required... see help.");
                  continue;
            }

            // An unresolved name leaves null, so no test runs for a missing constituent or
            // relation.
            if (c1 == null || c2 == null || r == null)
            {
               pOs.println("\nAt least one constituent <" + c1 + "," + c2 + "> or rel <" + r + "> is invalid.");
            }

            // All of the input at this point is verified, perform the operation
            else if (pCom.command.type == IS_LINK)
            {
               if (pNovaKb.isORVLink(c1, r, c2, l._nLink))
               {
                  pOs.println("\nLink exists");
               }
               else
               {
                  pOs.println("\nLink does not exist");
               }
            }

            // All of the input at this point is verified, perform the operation
            else if (pCom.command.type == IS_IN_TRAN)
            {
               if (pNovaKb.isInTransitiveLinkClosure(c1, r, c2, l._nLink, false))
               {
                  pOs.println("\nTransitive link exists");
               }
               else
               {
                  pOs.println("\nTransitive link does not exist");
               }
            }

            // All of the input at this point is verified, perform the operation
            else if (pCom.command.type == IS_TR_RS_LK)
            {
               if (pNovaKb.isInRSTransitiveLinkClosure(c1, r, c2, l._nLink, false))
               {
                  pOs.println("\nTransitive role hierarchy subsumed link exists");
               }
               else
               {
                  pOs.println("\nTransitive role hierarchy subsumed link does not exist");
               }
            }

            // All of the input at this point is verified, perform the operation
            else
            {
               // Reached only for isrslink, since the other three query types are handled above.
               if (pNovaKb.isRSORVLink(c1, r, c2, l._nLink))
               {
                  pOs.println("\nSubsumed link exists");
               }
               else
               {
                  pOs.println("\nSubsumed link does not exist");
               }
            }
         }

         // Get transitive link set commands
         //
         else if (pCom.command.type == LINK_TRAN ||
                  pCom.command.type == LINK_RS_TRAN)
         {
            Constituent c1 = null;
            Relation r = null;
            InfLevel il = null;
            NovaKb.LinkType l = new NovaKb.LinkType(pCom.command.getParam(0));
            Set s = null;

            // Four tokens are link type, concept, relation, level; six are link type, the three
            // modifier tokens, relation, level. No target is given, because the result lists every
            // constituent reached.
            switch (pCom.command.numParams())
            {
               case 4:
                  c1 = Concept.CastToConcept(Resource.GetResource(pCom.command.getParam(1)));
                  r  = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(2)));
                  il = new InfLevel(pCom.command.getParam(3));
                  break;

               case 6:
                  c1 = NovaShell.RetrieveModifier(pCom.command.getParam(1),
                                                  pCom.command.getParam(2),
                                                  pCom.command.getParam(3));
                  r  = Relation.CastToRelation(Resource.GetResource(pCom.command.getParam(4)));
                  il = new InfLevel(pCom.command.getParam(5));
                  break;

               default:
                  pOs.println("\nAt least three parameters required... see help.");
                  continue;
            }

            if (c1 == null || r == null)
            {
               pOs.println("\nA constituent <" + c1 + "> or rel <" + r + "> is invalid.");
            }

            // All of the input at this point is verified, perform the operation
            else
            {
               if (pCom.command.type == LINK_TRAN)
               {
                  // The level becomes a boolean that is true only for direct, so none and all both
                  // pass false.
                  s = pNovaKb.getTransitiveLinkClosure(c1, r, l._nLink, il._nLevel == InfLevel._DIRECT);
               }
               else
               {
                  s = pNovaKb.getRSTransitiveLinkClosure(c1, r, l._nLink, il._nLevel == InfLevel._DIRECT);
               }

               Constituent c;
               // Each member is printed with its toString, one per line, in the set's iteration
               // order.
               Iterator    i = s.iterator();

               pOs.println();

               while (i.hasNext())
               {
                  c = (Constituent)i.next();
                  pOs.println(c);
               }
            }
         }

         // Building Axioms / KBI command
         else if (pCom.command.type == KBI_ADDAX)
         {
            if (pCom.command.numParams() < 2)
            {
               pOs.println("\nTwo concepts required...");
            }
            else
            {
               // Names are passed straight to the kb interface, with none of the Resource lookups
               // the add* commands do.
               pNKI.addAxiom(pCom.command.getParam(0), pCom.command.getParam(1));
            }
         }
         else if (pCom.command.type == KBI_ADDR)
         {
            if (pCom.command.numParams() < 1)
            {
               pOs.println("\nOne relation required...");
            }
            else
            {
               pNKI.addRelation(pCom.command.getParam(0));
            }
         }
         else if (pCom.command.type == KBI_ADDRP)
         {
            if (pCom.command.numParams() < 2)
            {
               pOs.println("\nTwo relations required...");
            }
            else
            {
               pNKI.addRelation(pCom.command.getParam(0), pCom.command.getParam(1));
            }
         }
         else if (pCom.command.type == KBI_STARTS)
         {
            if (pCom.command.numParams() < 1)
            {
               pOs.println("\nConcept name required...");
            }
            else
            {
               // The shell keeps no state between kbistarts, kbiaddpri, kbiaddmod and kbifinishs;
               // any concept in progress is held by pNKI. A newkb in between replaces pNKI, so
               // later steps go to the new kb's interface.
               pNKI.startStructuredConcept(pCom.command.getParam(0));
            }
         }
         else if (pCom.command.type == KBI_ADDPRI)
         {
            if (pCom.command.numParams() < 1)
            {
               pOs.println("\nOne primary concept required...");
            }
            else
            {
               pNKI.addStructuredConceptPrimary(pCom.command.getParam(0));
            }
         }
         else if (pCom.command.type == KBI_ADDMOD)
         {
            if (pCom.command.numParams() < 2)
            {
               pOs.println("\n<rel,conc> required...");
            }
            else
            {
               pNKI.addStructuredConceptModifier(pCom.command.getParam(0), pCom.command.getParam(1));
            }
         }
         else if (pCom.command.type == KBI_FINISHS)
         {
            boolean          do_insert = true;
            long start, elapsed;
            NovaClassifier.ClassifyInfo info;

            if (pCom.command.numParams() > 1)
            {
               pOs.println("\nOptional parameter is [classify:t/f]...");
            }
            else
            {
               if (pCom.command.numParams() == 1)
               {
                  // Only the token f, in any case, turns insertion off. t, any other word, or no
                  // parameter keeps it on.
                  do_insert = !pCom.command.getParam(0).equalsIgnoreCase("f");
               }

               // Wall-clock time around finishStructuredConcept alone, so the reported
               // milliseconds exclude printing.
               start = System.currentTimeMillis();

               info = pNKI.finishStructuredConcept(do_insert);

               elapsed = System.currentTimeMillis() - start;

               // A null result prints nothing, not even the timing.
               if (info != null)
               {
                  pOs.println("\nClassified '" + info._conc + "' in " + elapsed + " ms.");
                  pOs.println("MSS: " + info._mss);
                  pOs.println("MGS: " + info._mgs);

                  if (!do_insert)
                  {
                     // When insertion is off, the classified concept is deleted after its MSS and
                     // MGS are reported, so it is not kept.
                     info._conc.deleteResource();
                  }
               }
            }
         }

         // Constituent hour-glass command
         else if (pCom.command.type == HOUR_GLASS)
         {
            if (pCom.command.numParams() < 1)
            {
               pOs.println("\n<Constituent> and optional <depth> required...");
            }
            else
            {
               Constituent c;

               // Any constituent can be named here, but only by its single resource name; the
               // three-token modifier form is not accepted.
               if ((c = Constituent.CastToConstituent(Resource.GetResource(pCom.command.getParam(0)))) == null)
               {
                  pOs.println("\nConstituent not found...");
               }
               else
               {
                  // Default depth. The same limit bounds both the ancestor half and the descendant
                  // half.
                  int depth = 5;

                  try
                  {
                     if (pCom.command.numParams() >= 2)
                     {
                        depth = Integer.parseInt(pCom.command.getParam(1));
                     }
                  }
                  catch (NumberFormatException e)
                  {
                     pOs.println("\nCould not determine depth...");
                     // A non-numeric depth abandons the command before anything is printed.
                     continue;
                  }

                  pOs.println();
                  // Prints ancestors first, then the constituent itself, then its descendants.
                  // displayHourGlassTop does not print c at depth 0, which is why the middle line
                  // is printed here.
                  displayHourGlassTop(c, null, 0, depth, "", false);
                  pOs.println(c.getPrettyString());
                  // A fresh set per command tracks repeated descendants. A TreeSet orders by
                  // natural ordering, so the constituents added to it must be mutually comparable.
                  displayHourGlassBottom(c, 0, depth, "", new TreeSet());
               }
            }
         }

         // Import/export commands
         else if (pCom.command.type == EXPORT_TEXT)
         {
            if (pCom.command.numParams() != 1)
            {
               pOs.println("\nfilename required...");
            }
            else
            {
               // The .tax suffix is always appended, for text and binary alike, so exptxt kb and
               // expbin kb both write kb.tax.
               String filename = pCom.command.getParam(0) + ".tax";
               // The file must be set on the taxonomy before each export or import, because those
               // calls take no file name.
               pMT.setIOFile(new File(filename));
               try
               {
                  // A RuntimeException from the export becomes a failure message instead of ending
                  // the shell.
                  pMT.exportToTextFile(null);
                  pOs.println("\nTaxonomy successfully exported to '" + filename + "'");
               }
               catch (RuntimeException e)
               {
                  pOs.println("\nTaxonomy could not be exported to '" + filename + "'");
               }
            }
         }
         else if (pCom.command.type == IMPORT_TEXT)
         {
            if (pCom.command.numParams() != 1)
            {
               pOs.println("\nfilename required...");
            }
            else
            {
               String filename = pCom.command.getParam(0) + ".tax";
               pMT.setIOFile(new File(filename));
               // No exception is caught around the import, so the success message appears whenever
               // importFromTextFile returns normally.
               pMT.importFromTextFile();
               pOs.println("\nTaxonomy successfully imported from '" + filename + "'");
            }
         }
         else if (pCom.command.type == EXPORT_BIN)
         {
            if (pCom.command.numParams() != 1)
            {
               pOs.println("\nfilename required...");
            }
            else
            {
               String filename = pCom.command.getParam(0) + ".tax";
               pMT.setIOFile(new File(filename));
               try
               {
                  pMT.exportToBinaryFile(null);
                  pOs.println("\nTaxonomy successfully exported to '" + filename + "'");
               }
               catch (RuntimeException e)
               {
                  pOs.println("\nTaxonomy could not be exported to '" + filename + "'");
               }
            }
         }
         else if (pCom.command.type == IMPORT_BIN)
         {
            if (pCom.command.numParams() != 1)
            {
               pOs.println("\nfilename required...");
            }
            else
            {
               String filename = pCom.command.getParam(0) + ".tax";
               pMT.setIOFile(new File(filename));
               pMT.importFromBinaryFile();
               pOs.println("\nTaxonomy successfully imported from '" + filename + "'");
            }
         }
         else if (pCom.command.type == MERGE_BIN)
         {
            if (pCom.command.numParams() != 1)
            {
               pOs.println("\nfilename required...");
            }
            else
            {
               String filename = pCom.command.getParam(0) + ".tax";
               pMT.setIOFile(new File(filename));
               // Uses the same .tax naming as impbin, but calls mergeFromBinaryFile on the current
               // taxonomy.
               pMT.mergeFromBinaryFile();
               pOs.println("\nTaxonomy successfully merged from '" + filename + "'");
            }
         }
      }
   }

   /**
    * Prints c's kind-of ancestors above it. For each parent it recurses before printing anything,
    * and prints c's own line only after all its parents. As a result the most distant ancestors
    * come out first and each line sits above its child. Recursion stops once cur_depth passes
    * max_depth. At depth 0 c is not printed because the caller prints it.
    */
   public void displayHourGlassTop(Constituent c, Constituent child, int cur_depth, int max_depth, String prefix, boolean more)
   {
      if (cur_depth <= max_depth)
      {
         // Parents are the values of c's _AIS_LINK links through Relation._KIND_OF.
         Iterator parents = ORV.GetValues(pNovaKb.getORVLinkSet(c, Relation._KIND_OF, NovaKb._AIS_LINK)).iterator();
         Constituent prev = null;

         while (parents.hasNext())
         {
            Constituent par = (Constituent)parents.next();
            String next_prefix;
            // The first parent gets four blank characters; each later parent gets " |  ", so a
            // vertical bar joins sibling branches. Every level adds four characters to prefix.
            if (prev != null)
            {
               next_prefix = prefix + " |  ";
               more = true;
            }
            else
            {
               next_prefix = prefix + "    ";
            }

            // cur_depth grows by one per level. With the default depth 5, ancestors up to five
            // levels above c are printed.
            displayHourGlassTop(par, c, cur_depth+1, max_depth, next_prefix, more);

            // A spacer bar line goes between sibling ancestors, but only below the top call and
            // while at least two levels remain. With max_depth 5 it appears for cur_depth 1 to 3.
            if (cur_depth > 0 && cur_depth + 1 < max_depth && prev != null)
            {
               pOs.println(prefix +" | ");
            }

            prev = par;
         }

         if (cur_depth > 0)
         {
            // The last three prefix characters are replaced by "|- ". At depth 1 through the first
            // parent, prefix is four spaces; substring(0,1) keeps one, so the line reads " |-
            // name". Depth 0 is excluded because its empty prefix would make the substring throw.
            pOs.println(prefix.substring(0, prefix.length()-3) + "|- " + c.getPrettyString());
         }
      }
   }

   /**
    * Prints c's kind-of descendants below it: one line per child, followed by that child's own
    * subtree. The printed set is shared across the whole walk, so a constituent reached through
    * several parents has its subtree shown only the first time, and later sightings are marked
    * [*]. cur_depth counts levels below the start.
    */
   public void displayHourGlassBottom(Constituent c, int cur_depth, int max_depth, String prefix, Set printed)
   {
      // Children come from the _AIS_LINK values through Relation._INV_KIND_OF.
      Iterator children = ORV.GetValues(pNovaKb.getORVLinkSet(c, Relation._INV_KIND_OF, NovaKb._AIS_LINK)).iterator();

      // Bottomed out
      if (children.hasNext() && cur_depth == max_depth)
      {
         // At the depth limit, the remaining children are summarized by one "|- ..." line plus a
         // spacer line instead of being listed.
         pOs.println(prefix + " |- ...\n" + prefix);
         return;
      }
      // Recurse down list
      else if (children.hasNext() && cur_depth != max_depth)
      {
         while (children.hasNext())
         {
            Constituent cld = (Constituent)children.next();

            // The [*] mark is decided before cld is added to the set, so it flags only children
            // shown earlier in this walk.
            pOs.println(prefix + " |- " + cld.getPrettyString() + (printed.contains(cld) ? " [*]" : ""));

            // Already printed children are elided, otherwise recurse
            if (printed.contains(cld) && ORV.GetValues(pNovaKb.getORVLinkSet(cld, Relation._INV_KIND_OF, NovaKb._AIS_LINK)).size() > 0)
            {
               // The vertical bar is kept when more siblings follow, so the ellipsis lines up
               // under the repeated child. A repeated child with no children of its own falls to
               // the else branch, where the recursive call prints only its prefix line.
               pOs.println(prefix + (children.hasNext() ? " |" : "  ") + "   |- ...");
            }
            else
            {
               printed.add(cld);

               // A child with siblings still to come gets " |  ", so the bar continues down past
               // its subtree; the last child gets four spaces. With prefix "" and two children,
               // the first subtree is indented by " |  " and the second by "    ".
               displayHourGlassBottom(cld, cur_depth+1, max_depth, (children.hasNext() ? prefix + " |  " : prefix + "    "), printed);
            }
         }
      }
      // Could not find any children
      else
      {
         // A leaf prints just the prefix, leaving a spacer line that carries any continuing bars.
         pOs.println(prefix);
      }
   }

   /**
    * Resolves the three-token modifier form used by the link, show and query commands, with
    * arguments in the order type, relation, concept. It returns null when any name does not
    * resolve to the expected kind, and otherwise whatever Modifier.GetModifier gives. Callers
    * treat null as not found.
    */
   public static Modifier RetrieveModifier(String stype, String srel, String sconc)
   {
      Modifier m = null;

      Relation r = Relation.CastToRelation(Resource.GetResource(srel));
      Concept c  = Concept.CastToConcept(Resource.GetResource(sconc));
      RelType rt = RelType.CastToRelType(Resource.GetResource(stype));

      if (r != null && c != null && rt != null)
      {
         m = Modifier.GetModifier(r, c, rt);
      }

      return m;
   }

   /**
    * Command ids returned by addCommand in the constructor. They are per instance, so each shell
    * compares pCom.command.type against its own registrations.
    */
   public int QUIT, NEW_KB, COMMENT;

   public int ADD_CONCEPT, ADD_RELATION, ADD_RELTYPE, ADD_RELOBJECT, ADD_LINK;

   public int LIST_CONCEPTS, LIST_RELATIONS, LIST_RELTYPES, LIST_RELOBJECTS;

   public int SHOW_CONST;

   public int DEL_LINK, DEL_LINKA, DEL_LINKV;

   public int IS_LINK, IS_RS_LINK, IS_IN_TRAN, IS_TR_RS_LK;
   public int LINK_TRAN, LINK_RS_TRAN;

   public int KBI_ADDAX;
   public int KBI_ADDR;
   public int KBI_ADDRP;
   public int KBI_STARTS;
   public int KBI_ADDPRI;
   public int KBI_ADDMOD;
   public int KBI_FINISHS;

   // HourGlass command
   public int HOUR_GLASS;

   // Import/export functions
   public int EXPORT_TEXT, IMPORT_TEXT, EXPORT_BIN, IMPORT_BIN, MERGE_BIN;

   public static final int MAX_INPUT = 4096;
   /**
    * Used by every constructor that is not given a prefs file, and read through
    * CommandInterface.initEnvVarsFromFile.
    */
   public static final String DEFAULT_PREFS_FILE = "prefs.txt";
   public static final int INDENT = 3;

   /**
    * Parses the detail-level word used by the list, show and closure commands. Ignoring case,
    * none/n, direct/d and all/a map to _NONE, _DIRECT and _ALL. Null or any other text keeps the
    * default _DIRECT, so "A" gives _ALL while "dir" gives _DIRECT only because it is unrecognized.
    */
   public static class InfLevel
   {
      public static final int _NONE   = 0;
      public static final int _DIRECT = 1;
      public static final int _ALL    = 2;

      public int _nLevel = _DIRECT;

      public InfLevel()
      {
      }

      public InfLevel(String s)
      {
         if (s != null)
         {
            if (s.equalsIgnoreCase("none") ||
                s.equalsIgnoreCase("n"))
            {
               _nLevel = _NONE;
            }
            else if (s.equalsIgnoreCase("direct") ||
                     s.equalsIgnoreCase("d"))
            {
               _nLevel = _DIRECT;
            }
            else if (s.equalsIgnoreCase("all") ||
                     s.equalsIgnoreCase("a"))
            {
               _nLevel = _ALL;
            }
         }
      }
   }
}
