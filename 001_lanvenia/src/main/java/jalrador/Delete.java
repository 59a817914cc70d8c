/*
 * Deletes documents from an index by key. It parses options, opens the key source, which is the
 * file given with -f or else standard input, and then opens the index through the partition
 * manager. Every non-blank trimmed line becomes a key, and all keys go to the manager in a single
 * deleteDocuments call before it is closed.
 */
package jalrador;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import lanvenia.indexer.PartitionManager;
import lanvenia.util.Getopt;
import lanvenia.util.NovaLog;

/** Delete a list of keys from an index.
 *
 */
public class Delete {
   public static void usage() {
      System.out.println("Usage: java Delete [options]\n"
                         +"Options:\n"
                         +" -d <index dir>   Directory containing index (Required)\n"
                         +" -f <key file>   Specify the file containing keys to delete from index\n"
                         +"\n"
                         +"If no file is specified, keys will be read from the \n"
                         +"standard input.");
   }

   public static void main(String args[]) throws IOException {
      // Each of d, f and l takes an argument; l names a lock directory that is passed to the
      // manager.
      String flags = "d:f:l:";
      String indexDir=null, inputFile=null;
      String entryType="AWord";
      String line;
      String lockDir=null;
      int c;

      Getopt gopt = new Getopt(args,flags);
      BufferedReader input;
      List keys = new ArrayList();

      if (args.length == 0) {
	      usage();
         return;
      }

      NovaLog log = NovaLog.getNovaLog();
      log.setStream(System.out);
      log.setStream(NovaLog.ERROR, System.err);
      log.setLevel(3);

      while ( (c=gopt.getopt()) != -1) {
	      switch (c) {
	      case 'd':
            indexDir = gopt.optArg;
            break;
	      case 'f':
            inputFile = gopt.optArg;
            break;
	      case 'l':
            lockDir = gopt.optArg;
            break;
         default:
            // Any other option prints usage and exits before the index is opened.
            log.warn("Delete",0,"Unknown option: "+(char) c);
            usage();
            return;
	      }
      }

      if (indexDir == null) {
         log.error("Delete",0,"An index directory must be specified!");
	      usage();
	      return;
      }

      // If the named file cannot be opened, the run ends before the index is touched.
      if (inputFile != null)
	      try {
	         input = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));
	      } catch (FileNotFoundException fnfe) {
            log.error("Delete",0,"Unable to open: "+inputFile);
            return;
	      } catch (IOException ioe) {
	         log.error("Delete",0,"Unable to open: "+inputFile);
            return;
         }
      else
         input = new BufferedReader(new InputStreamReader(System.in));

      PartitionManager m = PartitionManager.getManager(indexDir,entryType,true,lockDir);

      // All keys are gathered before any deletion, so nothing is deleted until the input ends.
      while ((line = input.readLine()) != null) {
         line = line.trim();
         if (line.length() > 0) {
            keys.add(line);
            log.log("",0,"Deleting: "+line);
         }
      }

      m.deleteDocuments(keys);
      m.close();
   }
}
