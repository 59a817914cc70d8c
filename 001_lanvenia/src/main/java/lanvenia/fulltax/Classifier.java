/*
 * Classifies concepts of a Taxonomy into its S_KIND_OF hierarchy. computeHeuristics gives each
 * concept a <mod, cmad> pair from its linked concepts. mssPresortClassify sorts the non-primitive
 * concepts by that pair and classifies them in order, while classifyConcept handles a single
 * concept. Both find the most specific subsumers with conceptMSS and, where needed, the most
 * general subsumees with conceptMGS, then write the links through insertConcept or
 * insertConceptMSS. The two searches share the taxonomy's mark bits, clear them first, and use
 * <mod, cmad> to skip concepts that cannot qualify.
 */
package lanvenia.fulltax;

import lanvenia.util.NovaLog;

// The full taxonomy classifier object
public class Classifier {
    public static final boolean USE_R_LINK = false;
    
    public static final int EMPTY = 0;
    public static final int FULL = -1;
    public static final int SINGLE = 1;
    
    /**
     * MAX_MOD and MAX_CMAD are the bounds classifyConcept passes to conceptMGS, so only concepts
     * whose mod or cmad exceeds 1000 are skipped there.
     */
    public static final int MAX_MOD   = 1000;
    public static final int MAX_CMAD  = 1000;
    /**
     * Estimated child count above which conceptMGS checks a parent by lookup instead of marking
     * its whole closure.
     */
    public static final int MAX_DCHILD = 500;
    
    public Taxonomy tax = null;
    
    /**
     * Static counters, shared by every Classifier and never reset here, of children skipped
     * because their <mod, cmad> exceeded the bound.
     */
    public static int quick_mss_rejects = 0;
    public static int quick_mgs_rejects = 0;
    
    /**
     * Result of classifyConcept: the concept id with its subsumer and subsumee sets, both null
     * when the concept could not be classified.
     */
    public static class ClassifyInfo {
        public int conc;
        public IntSet mss, mgs;

        public ClassifyInfo(int c, IntSet ms, IntSet mg) {
            this.conc = c;
            this.mss  = ms;
            this.mgs  = mg;
        }

        public String toString() {
            return "{" + conc + " MSS: " + mss + " MGS: " + mgs + "}";
        }
    }
    
    /**
     * perfinit is static, so PerfMon.Init runs only for the first Classifier created, and later
     * ones write to the same PerfMon files.
     */
    public Classifier(Taxonomy t) {
        tax = t;
        
        if (!perfinit) {
            PerfMon.Init("perfmon.txt", "misc.txt");
            perfinit = true;
        }    
    }
    
    /**
     * Finalizes PerfMon if it was set up; perfinit stays true, so a Classifier created afterwards
     * will not call Init again.
     */
    public void reset() {
        if (perfinit) {
            PerfMon.Finalize();
        }
    }
    
    public String toString() { return "LanveNia Classifier v2.0"; }
    
    /**
     * Sets primitive and the <mod, cmad> heuristic of cid from its direct links. It reads the
     * stored pairs of the linked concepts, so those must already be computed. A concept with no
     * 4112 links is primitive.
     */
    public void computeHeuristics(int cid) { 
        Concept me = tax.getConcept(cid);

        int[] icons = tax.getDirectLinkValues(cid, 4112);
        me.primitive = (icons.length == 0);
        int modc = -1, cmadc = -1;
        
        if (!me.primitive) {
            int[] ocons = tax.getDirectLinkValues(cid, 16448);
            int max_mod = 0, max_cmad = 0;
                
            // Non-primitive case: mod is the largest of the 4112 concepts' mods and of the 16448
            // concepts' mods plus one, and cmad is the largest cmad among both. Example: 4112
            // links with mods 2 and 3 and one 16448 link with mod 3 give mod 4. With no links,
            // both stay 0.
            for (int i = 0; i < icons.length; i++) {
                Concept cons = tax.getConcept(icons[i]);

                int mod     = cons.mod;
                int cmad    = cons.cmad;
                
                if (max_mod <= mod) { max_mod = mod; modc = icons[i]; }
                if (max_cmad <= cmad) { max_cmad = cmad; cmadc = icons[i]; }
            }
            
            for (int i = 0; i < ocons.length; i++) {
                Concept cons = tax.getConcept(ocons[i]);
        
                int mod     = cons.mod + 1;
                int cmad    = cons.cmad;

                if (max_mod <= mod) { max_mod = mod; modc = ocons[i]; }
                if (max_cmad <= cmad) { max_cmad = cmad; cmadc = ocons[i];}
            }

            me.mod = max_mod;
            me.cmad = max_cmad;
        }
        else {
            // Primitive case: over the 5 links, mod is the largest mod and cmad is one more than
            // the largest cmad; with no such links the pair stays <0,0>.
            int[] amcons = tax.getDirectLinkValues(cid, 5);
            int max_mod = 0, max_cmad = 0;

            for (int i = 0; i < amcons.length; i++) {
                Concept cons = tax.getConcept(amcons[i]);
        
                int mod     = cons.mod;
                int cmad    = cons.cmad + 1;
        
                if (max_mod <= mod) { max_mod = mod; modc = amcons[i]; }
                if (max_cmad <= cmad) { max_cmad = cmad; cmadc = amcons[i]; }
            }
        
            me.mod = max_mod;
            me.cmad = max_cmad;
        }
    }

    public static boolean perfinit = false;
    
    /**
     * Formats a concept as <mod,cmad> 'name', or as an invalid-id message when the taxonomy has no
     * concept for cid.
     */
    public String concept2String(int cid) {
        Concept c = tax.getConcept(cid);
        String name = tax.getName(cid);
        
        if (c != null) {
            return new StringBuffer().append("<").append(c.mod).append(",").append(c.cmad).append("> '").append(name).append("'").toString();
        }
        else {
            return new StringBuffer().append("Invalid cid: ").append(cid).toString();
        }
    }

    /**
     * Debug dump, used for slow concepts: the concept line followed by its 4112 and 16448 linked
     * concepts, each list with its count.
     */
    public String conceptStruct2String(int cid) {
        StringBuffer sb = new StringBuffer();
        
        sb.append(concept2String(cid));

        int[] ip = tax.getDirectLinkValues(cid, 4112);
        sb.append(new StringBuffer().append("\n   - ip: (").append(ip.length).append("): { ").toString());
        for (int i = 0; i < ip.length; i++) { sb.append(new StringBuffer().append(concept2String(ip[i])).append(" ").toString()); }
        
        int[] op = tax.getDirectLinkValues(cid, 16448);
        sb.append(new StringBuffer().append("}\n   - op (").append(op.length).append("): { ").toString());
        for (int i = 0; i < op.length; i++) { sb.append(new StringBuffer().append(concept2String(op[i])).append(" ").toString()); }

        sb.append("}\n");
        
        return sb.toString();
    }
    
    // classifies by <mod, cmad> with no qualifiers
    public void mssPresortClassify(Concept[] concepts) {
        // Non-primitive concepts are packed into the front of sconcepts, so only indices below sz
        // are sorted and classified; primitive ones are left out.
        Concept[] sconcepts = new Concept[concepts.length];
        int sz = 0;

        for (int i = 0; i < concepts.length; i++) {
            Concept c = concepts[i];
            if (!c.primitive) { sconcepts[sz++] = c; }
        }

        QuickSortConceptArray(sconcepts, 0, sz - 1);
        
        // This first pass only writes partition statistics. ccount counts concepts since mod or
        // cmad last grew, and tcount counts all concepts so far.
        int last_mod = 0, last_cmad = 0;
        int ccount = 0;
        int tcount = 0;

        for (int i = 0; i < sz; i++) {
            Concept c = sconcepts[i];
            ccount++;
            tcount++;
            
            if (c.mod > last_mod || c.cmad > last_cmad) {
                PerfMon.WriteMiscData(new StringBuffer().append("Partition <").append(last_mod).append(",").append(last_cmad).append(">   size: ").append(ccount).append("   ends:").append(tcount).toString());
                ccount = 0;
            }
            last_mod = c.mod; last_cmad = c.cmad;
        }
        PerfMon.WriteMiscData(new StringBuffer().append("Partition <").append(last_mod).append(",").append(last_cmad).append(">: ").append(ccount).append("\n").toString());
        
        // The second pass classifies in ascending <mod, cmad> order. The last pair restarts at
        // <0,0> so that changes of group can be detected.
        ccount = 0; last_cmad = 0; last_mod = 0;
        for (int i = 0; i < sz; i++) {
            PerfMon.StartStructConcept();
            Concept c = sconcepts[i];
            
            // replace the refs with full links
            int[] ilinks = tax.getDirectLinkValues(c.id, Taxonomy.TMP_I_KIND_OF);
            int[] olinks = tax.getDirectLinkValues(c.id, Taxonomy.TMP_O_KIND_OF);

            // The temporary links must become I_KIND_OF and O_KIND_OF links, with their inverses,
            // before conceptMSS and conceptMGS run, because both read those link sets and return
            // an empty set when neither is present.
            for (int j = 0; j < ilinks.length; j++) {
                tax.addLink(c.id, Taxonomy.I_KIND_OF, ilinks[j]);
                tax.addLink(ilinks[j], Taxonomy.INV_I_KIND_OF, c.id);
                tax.removeLinkSet(c.id, Taxonomy.TMP_I_KIND_OF);
            }

            for (int j = 0; j < olinks.length; j++) {
                tax.addLink(c.id, Taxonomy.O_KIND_OF, olinks[j]);
                tax.addLink(olinks[j], Taxonomy.INV_O_KIND_OF, c.id);
                tax.removeLinkSet(c.id, Taxonomy.TMP_O_KIND_OF);
            }
            
            PerfMon.StartConcMSS();
            IntSet mss = conceptMSS(c.id);
            PerfMon.EndConcMSS();
            
            // Only a concept whose pair equals the previous one gets an MGS search, bounded by its
            // own pair. The first concept of each group, unless its pair is <0,0>, gets only its
            // MSS links.
            if (last_mod == c.mod && last_cmad == c.cmad) {
                PerfMon.StartConcMGS();
                IntSet mgs = conceptMGS(c.id, mss, c.mod, c.cmad);
                PerfMon.EndConcMGS();
                insertConcept(c.id, mss, mgs);
            }
            else {
                insertConceptMSS(c.id, mss);
            }
            
            last_mod = c.mod; last_cmad = c.cmad;
            ccount++;
            // Progress is logged every 1000 concepts, and any concept that took more than 10 ms is
            // dumped with conceptStruct2String.
            if (ccount % 1000 == 0) {
                NovaLog.log(Taxonomy.logTag, 0, "Classified " + ccount + " concepts");
            }
    
            PerfMon.EndStructConcept();
            if (PerfMon._elapsedSConc > 10L) {
                PerfMon.WriteMiscData(new StringBuffer().append(PerfMon._elapsedSConc).append("ms: ").append(conceptStruct2String(c.id)).toString());
            }
        }
    }
    
    //
    // The Quick Sort algorithm sorts "In Place".
    //             It makes use of recursion.
    //             Here p is the starting index, r is the ending index of
    //             the array.
    
    public void QuickSortConceptArray(Concept[] a, int p, int r) {
        // Ranges of fewer than two elements are already sorted. Partition returns q in [p, r-1],
        // so both halves are strictly smaller and the recursion ends.
        if (p < r) {
            int q = Partition(a,p,r);
            QuickSortConceptArray(a, p, q); /* recursively sort the lower 
                                               * half */
            QuickSortConceptArray (a, q+1, r); /* recursively sort the upper 
                                                  * half */
        }
    }
    
    // QuickSort 
    // This function takes the first element as pivot{a[p]}
    // and splits the range so that all elements up to the returned
    // index are not greater than the elements after it
    public int Partition(Concept[] a, int p, int r) {
        // The sort key packs mod above cmad, so it orders by mod and then by cmad as long as cmad
        // stays below 1024. Example: <2,5> gives 2053 and <3,0> gives 3072.
        int x = (a[p].mod << 10) + a[p].cmad;   //pivot element
        int i = p-1;
        int j = r+1;
        Concept c;
        
        // j stops at a key not above the pivot and i at a key not below it, so neither scan leaves
        // the range. Misplaced pairs are swapped until the scans cross.
        while (true){
            while (((a[--j].mod<<10) + a[j].cmad) > x);
            
            do  {
                i++;
            } while (((a[i].mod<<10) + a[i].cmad) < x);
            
            if (i<j) {
                // overlapping pointers, swap and do it again
                c = a[i]; a[i] = a[j]; a[j] = c;
             }
            else {
                return j;
            }
        }
    }

    
    /**
     * Classifies one concept with the wide MAX bounds and inserts it only when do_insert is set. A
     * concept with no 80 links is refused, and the result then carries null sets.
     */
    public ClassifyInfo classifyConcept(int cid, boolean do_insert) {
        PerfMon.StartStructConcept();
        int[] rootlinks = tax.getDirectLinkValues(cid, 80);
        if (rootlinks.length == 0) {
            NovaLog.error(Taxonomy.logTag, 1, "Cannot classify atomic concept id: " + cid);
            return new ClassifyInfo(cid, null, null);
        }
        
        PerfMon.StartConcMSS();
        IntSet conc_mss = conceptMSS(cid);
        PerfMon.EndConcMSS();
        
        PerfMon.StartConcMGS();
        IntSet conc_mgs = conceptMGS(cid, conc_mss, MAX_MOD, MAX_CMAD);
        PerfMon.EndConcMGS();
        
        if (do_insert) insertConcept(cid, conc_mss, conc_mgs);
        else {
            // don't use the links building the max graph if we're just
            // classifying
            tax.removeLinkSet(cid, Taxonomy.I_KIND_OF);
            tax.removeLinkSet(cid, Taxonomy.O_KIND_OF);
        }
        
        PerfMon.EndStructConcept();

        return new ClassifyInfo(cid, conc_mss, conc_mgs);
    }

    /**
     * Finds the most specific subsumers of cid. Mark 1 (subsumer) covers cid's 277 closure, mark 2
     * (omark) covers the 277 closures of its O_KIND_OF parents, and mark 4 (checked) flags
     * concepts already dequeued.
     */
    public IntSet conceptMSS(int cid) {
        Taxonomy.clearMarks(0);
        Concept   test_conc   = tax.getConcept(cid);
        int[]     s0          = tax.getDirectLinkValues(cid, Taxonomy.I_KIND_OF);
        int       subsumer    = 1;
        IntSet    s1          = tax.markTransClosureRTC(cid, 277, subsumer);
        int[]     s2          = tax.getDirectLinkValues(cid, Taxonomy.O_KIND_OF);
        
        // An unstructured concept, one with neither I_KIND_OF nor O_KIND_OF links, yields an empty
        // set after an error is logged.
        if (s0.length == 0 && s2.length == 0) {
            NovaLog.error(Taxonomy.logTag, 1, "Cannot perform MSS on unstructured concept: " + cid);
            return new IntSet();
        }
        
        int omark = subsumer << 1;
        for (int i = 0; i < s2.length; i++) {
            tax.markTransClosure(s2[i], 277, omark);
        }        
        int checked = omark << 1;
        
        // populate queue with PC(s_0, I-LINK)
        MinIntHeap queue = new MinIntHeap(s1.l, s1.count);
        if (s1.count > 1 && queue.min() == 0) {
            queue.removeMin();
        }
 
        IntSet  mss;
        int     qval;
        mss     = new IntSet();      
        // Each dequeued concept's 554 children are examined. A child already marked as a subsumer
        // counts as one. A child whose pair is within cid's also counts if every I_KIND_OF parent
        // has mark 1 and every O_KIND_OF parent has mark 2; it is then marked and queued. A
        // concept with no subsumer child goes into the result. Example: if X has children Y and Z
        // and only Y has all its parents marked, Y is queued and X is not added.
        while (!queue.isEmpty()) {
            qval = queue.removeMin();
                
            if (tax.containsMark(qval, checked)) { continue; }
            tax.addMark(qval, checked);
                
            boolean any_subsumer = false;
            int[]   s4 = tax.getDirectLinkValues(qval, 554);
                
            for (int i = 0; i < s4.length; i++) {
                int  cld    = s4[i];
                Concept cconc = tax.getConcept(cld);
                    
                if (tax.containsMark(cld, subsumer)) {
                    any_subsumer = true;
                }
                else if (cconc.mod <= test_conc.mod && cconc.cmad <= test_conc.cmad) {
                    boolean all_marked = true;
                    int[] iparents;
                    int[] oparents;
                    
                    iparents = tax.getDirectLinkValues(cld, Taxonomy.I_KIND_OF);
                    oparents = tax.getDirectLinkValues(cld, Taxonomy.O_KIND_OF);
                    
                    // A child with no parents of either kind is never a subsumer.
                    if (iparents.length > 0 || oparents.length > 0) {
                        for (int j = 0 ; j < iparents.length && all_marked; j++) {
                            all_marked = tax.containsMark(iparents[j], subsumer);
                        }
                        for (int j = 0 ; j < oparents.length && all_marked; j++) {
                            all_marked = tax.containsMark(oparents[j], omark);
                        }
                    }
                    else {
                        all_marked = false;
                    }
                    
                    if (all_marked) {
                        any_subsumer = true;
                        queue.insert(cld);
                        tax.addMark(cld, subsumer);
                    }
                }
                else {
                    quick_mss_rejects++;
                }
            }
            
            if (!any_subsumer) mss.add(qval);
        }
        
        // prune links here
        mss.removeAll(tax.getDirectLinkValues(cid, 21));
        
        return mss;
    }

    // finds the most general subsumees of the target cid
    public IntSet conceptMGS(int cid, IntSet mss, int low_mod, int low_cmad) {
        // The search starts from the parent or MSS member with the fewest estimated children. Only
        // concepts whose pair stays within low_mod and low_cmad are explored.
        Taxonomy.clearMarks(0);
        
        int [] iparents = tax.getDirectLinkValues(cid, Taxonomy.I_KIND_OF);
        int [] oparents = tax.getDirectLinkValues(cid, Taxonomy.O_KIND_OF);

        if (iparents.length == 0 && oparents.length == 0) {
            NovaLog.error(Taxonomy.logTag, 1, "Cannot perform MGS on unstructured concept: " + cid);
            return new IntSet();
        }
            
        boolean     oparent_seed;
        IntSet      lookup_oparent = new IntSet();
        boolean     lookup_iparent = false;
        
        int         minparent   = findMinChildren(mss, iparents, oparents); 
                
        // findMinChildren flags an O_KIND_OF parent by negating its id. The sign is removed here
        // and kept as oparent_seed.
        oparent_seed =  (minparent < 0);
        if (oparent_seed) {
            minparent = -minparent;
        }
            
        // check if look ups are needed
        lookup_iparent = oparents.length > 0 && iparents.length == 1 &&
            minparent != iparents[0] && tax.getEstimatedChildren(iparents[0]) > MAX_DCHILD;
            
        // mark 1 tracks seen concepts, the child marks start at 2
        int  seen      = 1;
        // Each marked parent's bounded 554 closure gets its own bit. Example: two iparents take 2
        // and 4, so ichildmarks is 6 and the first oparent gets 8.
        int  ichild    = seen<<1;
        int  ichildmarks = 0; 
        
        // mark iparent deltas
        if (! lookup_iparent) {
            // When lookup_iparent holds, the single iparent is not marked and ichildmarks stays 0;
            // candidates are checked against it with isValidPath instead.
            for (int j = 0; j < iparents.length; j++) {
                ichildmarks |= ichild;
                tax.markTransClosureAndBound(iparents[j], 554,
                                             ichild, low_mod, low_cmad);
                                          
                ichild<<=1;
            }
        }
            
        // mark oparent deltas
        int ochild = ichild;
        int ochildmarks = 0;
        
        // high-connectivity oparents other than the min parent are
        // handled by lookups instead of marking
        for (int j = 0; j < oparents.length; j++) {
            int op = oparents[j];
            
            // The minimum parent is always marked, however many children it has.
            if (minparent == op || tax.getEstimatedChildren(op) <= MAX_DCHILD) {
                ochildmarks |= ochild;
                tax.markTransClosureAndBound(op, 554,
                                             ochild, low_mod, low_cmad);
                ochild <<= 1;
            }
            else {
                lookup_oparent.add(op);
            }
        }
            
        // the bit value after the last marked oparent, used for the path lookups
        int path_mark = ochild;
            
        // seed the first queue
        MinIntHeap queue1 = new MinIntHeap();
        // queue1 visits concepts in ascending id order. With an oparent seed, the candidates are
        // each visited concept's INV_O_KIND_OF links, and its 554 children are always queued.
        // Otherwise the one-slot queue2 makes each visited concept its own candidate, and only
        // non-subsumees are expanded.
        queue1.insert(minparent);
            
        // special case of seeded single parents
        int[] queue2 = oparent_seed ? null : (new int[1]);
        IntSet mgs = new IntSet();
            
        while (!queue1.isEmpty()) {
            int q1val = queue1.removeMin();
                
            if (oparent_seed) {
                if (tax.containsMark(q1val, seen)) { continue; }
                tax.addMark(q1val, seen);
                queue2 = tax.getDirectLinkValues(q1val, Taxonomy.INV_O_KIND_OF);
            }
            else {
                queue2[0] = q1val;
            }
    
            for (int k = 0; k < queue2.length; k++) {
                boolean subsumee = false;
                int q2val = queue2[k];

                if (! tax.containsMark(q2val, seen)) {
                    tax.addMark(q2val, seen);
                    
                    if (tax.containsMark(q2val, ichildmarks)) {
                        // intersect oparents
                        int[] q2val_oparents = tax.getDirectLinkValues(q2val, Taxonomy.O_KIND_OF);
                        // The OR of the marks on the candidate's O_KIND_OF parents must hold every
                        // oparent bit. ORing with the complement of ochildmarks sets all other
                        // bits, so the result is -1 only in that case. Example: with ochildmarks
                        // 24 and allmarks 8, bit 16 stays clear and the candidate fails. When no
                        // oparent is marked, the test passes.
                        int allmarks = 0;
                            
                        for (int i = 0; i < q2val_oparents.length; i++) {
                            allmarks |= tax.getMark(q2val_oparents[i]);
                        }
                        
                        // every marked oparent must be reached
                        subsumee    = (allmarks | (~ochildmarks)) == -1;
                            
                        if (subsumee && lookup_iparent) {
                            // isValidPath and getReachableConcepts receive path_mark, the first
                            // bit above those used by the marked parents.
                            subsumee = tax.isValidPath(q2val, 277, iparents[0], path_mark);
                        }
                            
                        if (subsumee && lookup_oparent.count > 0) {
                            // do lookup of the unmarked oparents and
                            // compare the reachable ones to the original set
                            IntSet found = new IntSet();
                                
                            // The candidate passes only if the lookup concepts reachable from its
                            // own O_KIND_OF parents match lookup_oparent in count.
                            for (int m = 0; m < q2val_oparents.length; m++) {
                                found.addAll(tax.getReachableConcepts(q2val_oparents[m], 277, lookup_oparent, path_mark));
                            }
                            subsumee = found.count == lookup_oparent.count;
                        }
                    }

                    if (subsumee) {
                        mgs.add(q2val);
                    }
                    else if (!oparent_seed) {
                        // not a subsumee, so continue with its children
                        int[] children = tax.getDirectLinkValues(q2val, 554);
                        for (int i = 0; i < children.length; i++) {
                            Concept ccld = tax.getConcept(children[i]);
                                
                            if (ccld.mod <= low_mod && ccld.cmad <= low_cmad) {
                                queue1.insert(children[i]);
                            }
                            else {
                                quick_mgs_rejects++;
                            }
                        }
                    }
                }
            }
                
            if (oparent_seed) {
                // continue with q1val's children
                int[] children = tax.getDirectLinkValues(q1val, 554);
                    
                for (int i = 0; i < children.length; i++) {
                    Concept ccld = tax.getConcept(children[i]);
                        
                    if (ccld.mod <= low_mod && ccld.cmad <= low_cmad) {
                        queue1.insert(children[i]);
                    }
                    else {
                        quick_mgs_rejects++;
                    }
                }
            }
        }
                    
        // cid itself is dropped. Then any member that reaches another member by 277 links is
        // removed, with marks cleared for each member. Example: if A reaches B, A is removed and B
        // is kept.
        mgs.remove(cid);
            
        IntSet to_remove = new IntSet();
        for (int i = 0; i < mgs.count; i++) {
            Taxonomy.clearMarks(0);
            tax.markTransClosure(mgs.l[i], 277, seen);
            
            for (int j = 0; j < mgs.count; j++) {
                if (i != j && tax.containsMark(mgs.l[j], seen)) {
                    to_remove.add(mgs.l[i]);
                }
            }
        }
        
        mgs.removeAll(to_remove);
            
        return mgs;
    }

    /**
     * Picks the start of the MGS search. It begins with iparents[0], so at least one I_KIND_OF
     * parent is required, and switches to any O_KIND_OF parent or MSS member with strictly fewer
     * estimated children. An oparent winner is returned negated. Example: iparents[0] with 40
     * children and an oparent with 10 give the negated oparent, unless an MSS member has fewer
     * than 10.
     */
    public int findMinChildren(IntSet mss, int[] iparents, int[] oparents) {
        // find the min parent
        int minparent = iparents[0]; 
        int min = tax.getEstimatedChildren(iparents[0]);
            
        for (int i = 0; i < oparents.length; i++) {
            int children = tax.getEstimatedChildren(oparents[i]);
                
            if (children < min) {
                minparent = - oparents[i]; // use negative to flag
                min = children;
            }
        }
            
        for (int i = 0; i < mss.count; i++) {
            int children = tax.getEstimatedChildren(mss.l[i]);
                
            if (children < min) {
                minparent = mss.l[i];
                min = children;
            }
        }        
        return minparent;
    }
    
    /**
     * Links c below each MSS member in both directions, with no subsumee links and no pruning.
     */
    public void insertConceptMSS(int c, IntSet mss) {
        for (int i = 0; i < mss.count; i++) {
            int cmss = mss.l[i];
            tax.addLink(c,    Taxonomy.S_KIND_OF, cmss);
            tax.addLink(cmss, Taxonomy.INV_S_KIND_OF, c);
        }
    }
    
    /**
     * Places c between its subsumers and subsumees: S_KIND_OF links go from c to each MSS member
     * and from each MGS member to c, each with its inverse.
     */
    public void insertConcept(int c, IntSet mss, IntSet mgs) {
        for (int i = 0; i < mss.count; i++) {
            int cmss = mss.l[i];
            tax.addLink(c,    Taxonomy.S_KIND_OF, cmss);
            tax.addLink(cmss, Taxonomy.INV_S_KIND_OF, c);
        }
        for (int i = 0; i < mgs.count; i++) {
            int cmgs = mgs.l[i];
            tax.addLink(cmgs, Taxonomy.S_KIND_OF, c);
            tax.addLink(c,    Taxonomy.INV_S_KIND_OF, cmgs);
        }
        
        pruneSharedSLinks(mss, mgs);
    }
    
    /**
     * After insertConcept, removes each direct S_KIND_OF link, and its inverse, from an MGS member
     * to an MSS member, since that path now runs through c. Example: B S_KIND_OF A is removed once
     * c sits between them.
     */
    public void pruneSharedSLinks(IntSet mss, IntSet mgs) {
        for (int i = 0; i < mss.count; i++) {
            int c1 = mss.l[i];
            for (int j = 0; j < mgs.count; j++) {
                int c2 = mgs.l[j];
                tax.removeLink(c2,  Taxonomy.S_KIND_OF, c1);
                tax.removeLink(c1,  Taxonomy.INV_S_KIND_OF, c2);
            }
        }
    }
    
    public void pruneRedundantILinks(int cid, IntSet mgs) {
        NovaLog.error(Taxonomy.logTag, 0, "Prune redundant i-links not implemented!");
    }
}
