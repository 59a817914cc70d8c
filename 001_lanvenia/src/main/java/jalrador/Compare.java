/*
 * Checks that two single-partition indices hold the same data, stopping at the first difference it
 * logs. It requires equal document counts and one partition per index. When the term counts
 * differ, it lists the terms found in only one dictionary and stops. Otherwise a first pass over
 * both dictionaries checks that they list the same terms in the same order and maps document IDs
 * from the first index to the second. A second pass compares each term's postings through that map
 * and through a field-ID map built from field names, and every exit shuts down both managers.
 */
package jalrador;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.Entry;
import lanvenia.indexer.PartitionManager;
import lanvenia.indexer.PostingsIterator;
import lanvenia.util.NovaLog;

/** Compare two indices, based on lanvenia.indexer.* routines.
 *  This compares metadata first, then parses index data.
 *  We require that both indices being compared must have only one
 *  physical partition, or else an error is raised.
 */

public class Compare {
   public static void usage() {
      System.out.println("Usage: java Compare <index1> <index2>");
   }

   protected static NovaLog log = NovaLog.getNovaLog();
   protected static String logTag = "COMP";

   public static void main(String args[]) throws IOException {
      if (args.length < 2) {
         usage();
         return;
      }

      log.setStream(System.out);
      log.setStream(NovaLog.ERROR, System.err);
      log.setLevel(3);

      PartitionManager m1, m2;
      try {
         m1 = PartitionManager.getManager(args[0]);
      } catch (IOException ioe) {
	      log.error(logTag,0,"Error opening index: "+args[0],ioe);
	      return;
      }
      try {
         m2 = PartitionManager.getManager(args[1]);
      } catch (IOException ioe) {
	      log.error(logTag,0,"Error opening index: "+args[1],ioe);
         m1.shutdown();
	      return;
      }

      // The optional level is applied only after both indices open, so messages from opening use
      // level 3; negative or non-numeric values are ignored with a warning.
      if (args.length > 2) {
         try {
            int ll = Integer.parseInt(args[2]);
            if (ll >=0)
               log.setLevel(ll);
            else
               log.warn(logTag,0,"Bad log level: "+args[2]);
         } catch (NumberFormatException nfe) {
            log.warn(logTag,0,"Bad log level: "+args[2]);
         }
      }

      int N1 = m1.getNDocs();
      int N2 = m2.getNDocs();

      // Are N's equal?
      if (m1.getNDocs() != m2.getNDocs()) {
         log.error(logTag,0,"Indices contain different numbers of documents: "+N1+" vs "+N2);
         m1.shutdown();
         m2.shutdown();
         return;
      }

      log.log(logTag,0,"Partitions have: "+N1+" documents.");

      DiskPartition p1s[] = m1.getPartitionArray();
      DiskPartition p2s[] = m2.getPartitionArray();
      // The checks below read one dictionary and one set of postings from each index, so more than
      // one partition ends the run.
      if (p1s.length != 1) {
         log.error(logTag,0,"Index in "+args[0]+"must have a single partition");
         m1.shutdown();
         m2.shutdown();
         return;
      }
      if (p2s.length != 1) {
         log.error(logTag,0,"Index in "+args[1]+"must have a single partition");
         m1.shutdown();
         m2.shutdown();
         return;
      }
      DiskPartition p1 = p1s[0];
      DiskPartition p2 = p2s[0];

      // Are numbers of terms equal?
      if (p1.getNTerms() != p2.getNTerms()) {
         // When the counts differ, the terms are only listed rather than compared, and the run
         // ends after this report.
         log.error(logTag,0,"Dictionaries contain different numbers of terms: "+
                   p1.getNTerms()+" vs "+ p2.getNTerms());
         Iterator i,j;
         i = p1.getDictionaryIterator();
         j = p2.getDictionaryIterator();
         Map.Entry e1, e2;
         e1= i.hasNext() ? (Map.Entry) i.next() : null;
         e2= j.hasNext() ? (Map.Entry) j.next() : null;

         // Merge walk that assumes both iterators yield keys in ascending order: the smaller key
         // exists only on its own side and only that side advances, while equal keys advance both.
         // For example, p1 keys a, b, d against p2 keys a, c, d log p1 contains b, then p2
         // contains c.
         while(e1 != null && e2 != null) {
            int cmp= ((Comparable) e1.getKey()).compareTo(e2.getKey());
            if(cmp < 0) {
               log.log(logTag,0,"p1 contains: "+e1.getKey());
               e1= i.hasNext() ? (Map.Entry) i.next() : null;
               continue;
            } else if(cmp > 0) {
               log.log(logTag,0,"p2 contains: "+e2.getKey());
               e2= j.hasNext() ? (Map.Entry) j.next() : null;
               continue;
            }
            e1= i.hasNext() ? (Map.Entry) i.next() : null;
            e2= j.hasNext() ? (Map.Entry) j.next() : null;
         }
         // Whatever remains on one side after the other runs out exists only on that side.
         while(e1 != null) {
            log.log(logTag,0,"p1 contains: "+e1.getKey());
            e1= i.hasNext() ? (Map.Entry) i.next() : null;
         }
         while(e2 != null) {
            log.log(logTag,0,"p2 contains: "+e2.getKey());
            e2= j.hasNext() ? (Map.Entry) j.next() : null;
         }

         m1.shutdown();
         m2.shutdown();
         return;
      }

      // if we get here, we don't have to be very defensive:
      int dmap[] = new int[N1+1];
      String names[];
      ConceptInfo c1,c2;
      Entry e1,e2;
      PostingsIterator pi1,pi2;

      // Field IDs are matched by name, so the two partitions may number fields differently; a null
      // name leaves its fmap slot at zero.
      names = p1.getFieldNames();
      int fmap[] = new int[names.length]; // Maps p1 field IDs to p2 field IDs
      for (int i = 0; i < names.length; i++) {
         if (names[i] != null) {
            fmap[i] = p2.getFieldID(names[i]);
         }
      }

      boolean finished = false;
      int curr = 1;
      // Are dictionaries in a common order?  Do they have the same terms?
      // Do they have the same documents in the same order?
      Iterator i,j;
      Map.Entry e,f;
      i= p1.getDictionaryIterator();
      j= p2.getDictionaryIterator();

      // Terms are compared position by position, so any difference in order or content stops the
      // run here.
      while (i.hasNext()&j.hasNext()) {
         e= (Map.Entry) i.next();
         f= (Map.Entry) j.next();
         if (!e.getKey().equals(f.getKey())) {
            log.error(logTag,0,"Mismatched terms in dictionary: "+e.getKey()+" vs "+f.getKey());
            finished = true;
            break;
         }

         c1 = (ConceptInfo) e.getValue();
         c2 = (ConceptInfo) f.getValue();
         // A nonzero document ID marks a term that names a document, and both sides must agree.
         // dmap then records the p1 ID against the p2 ID so that postings can be matched even if
         // documents were numbered differently; it is indexed directly by p1 IDs up to N1.
         if (c1.getDocID() != 0) {
            if (c2.getDocID() == 0) {
               log.error(logTag,0,c1.getName()+" is a document "+
                         " in "+args[0]+", but not in "+args[1]);
               finished = true;
               break;
            }
            dmap[c1.getDocID()] = c2.getDocID();
         } else if (c2.getDocID() != 0) {
            log.error(logTag,0,c2.getName()+" is a document "+
                      " in "+args[1]+", but not in "+args[0]);
            finished = true;
            break;
         }
         // curr counts handled terms starting at 1, so a progress line appears every 10000 terms.
         if(curr % 10000 == 0) {
            log.log(logTag,0,"Initial dictionary check handled "+curr+" terms");
         }
         curr++;
      }

      if (finished) {
         m1.shutdown();
         m2.shutdown();
         return;
      }

      // Logs the final count unless the loop already did: with 30000 terms curr ends at 30001 and
      // 30000 % 10000 is 0, so nothing more is logged; with 25300 terms, 25300 is reported.
      if((curr - 1) % 10000 != 0) {
         log.log(logTag,0,"Initial dictionary check handled "+(curr - 1)+" terms");
      }
      curr = 1;

      // New iterators restart both dictionaries, and the second pass relies on the first having
      // confirmed the same term order.
      i= p1.getDictionaryIterator();
      j= p2.getDictionaryIterator();

      // For each term, does it have a common postings list?
      // With the exception of document IDs, are those equal?
      while (i.hasNext()&j.hasNext()) {
         c1= (ConceptInfo) ((Map.Entry) i.next()).getValue();
         c2= (ConceptInfo) ((Map.Entry) j.next()).getValue();
         e1= p1.getEntry(c1);
         e2= p2.getEntry(c2);
         // Each term must have postings in both partitions or in neither.
         if (e1 != null) {
            if (e2 != null) {
               pi1 = e1.iterator(null,null);
               if (pi1 == null) {
                  log.error(logTag,0,"Error getting entry for: "+c1.getName()+" from "+args[0]);
                  finished = true;
                  break;
               }
               pi2 = e2.iterator(null,null);
               if (pi2 == null) {
                  log.error(logTag,0,"Error getting entry for: "+c2.getName()+" from "+args[1]);
                  finished = true;
                  break;
               }

               int d,f1[],f2[],w1[],w2[];
               // Check docs in order
               while (pi1.next()) {
                  d = pi1.getDoc();
                  if (!pi2.findDoc(dmap[d])) {
                     log.error(logTag,0,"Unable to find document: "+dmap[d]+"(p1 ID: "+d+") in entry for "+c2.getName());
                     finished = true;
                     break;
                  }
                  if (pi1.getDocFreq() != pi2.getDocFreq()) {
                     log.error(logTag,0,"Term: "+c1.getName()+" document: "+d+
                               " (p2 ID: "+dmap[d]+") mismatched doc freqs "+
                               pi1.getDocFreq()+" vs "+pi2.getDocFreq());
                     finished = true;
                     break;
                  }
                  f1 = pi1.getFieldCounts();
                  f2 = pi2.getFieldCounts();
                  // Each p1 field ID is translated through fmap, so f2 is read at p2's field IDs.
                  for (int k = 0; k < f1.length; k++) {
                     if (f1[k] != f2[fmap[k]]) {
                        log.error(logTag,0,"Document: "+d+" (p2 ID: "+dmap[d]+") mismatched field counts for field ID "
                                  +k+"("+p1.getFieldName(k)+") "+f1[k]+" vs "+f2[fmap[k]]);
                        finished = true;
                        break;
                     }
                  }
                  // The break above leaves only the field loop, so this check carries the stop out
                  // of the postings loop.
                  if (finished)
                     break;
                  w1 = pi1.getWords();
                  w2 = pi2.getWords();
                  if (w1[0] != w2[0]) {
                     log.error(logTag,0,"Document: "+d+" (p2 ID: "+dmap[d]+") mismatched word counts "+ w1[0]+" vs "+w2[0]);
                     finished = true;
                     break;
                  }
               }
               if (finished)
                  break;
               if(curr % 10000 == 0) {
                  log.log(logTag,0,"Data check handled "+curr+" terms");
               }
            } else {
               log.error(logTag,0,"e2 non-null e2 null for: "+c1.getName());
               finished = true;
               break;
            }
         } else {
            // A term with no entry in either partition is passed over without error.
            if (e2 != null) {
               log.error(logTag,0,"e1 null e2 non-null for: "+c1.getName());
               finished = true;
               break;
            }
         }
         curr++;
      }
      // Success is logged only when no check failed; both managers are shut down either way.
      if (!finished)
         log.log(logTag,0,"Successful comparison");
      m1.shutdown();
      m2.shutdown();
   }
}
