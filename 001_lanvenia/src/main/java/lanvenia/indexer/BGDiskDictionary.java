/*
 * Gives a disk dictionary a bigram table so that wildcard patterns can be matched against its
 * terms. A dictionary opened from disk reads its bigram table in init. One built for dumping feeds
 * each term from addTerm into an in-memory bigram table, and close writes that table after the
 * superclass output. getMatching checks the bigram candidates against the pattern and scans every
 * term only when the pattern is all wildcards.
 */
package lanvenia.indexer;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import lanvenia.util.CharUtils;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

public class BGDiskDictionary extends DiskDictionary {
    protected DiskBiGramTable bigrams;
    protected MemoryBiGramTable mergeBiGrams;        
    
    protected BGDiskDictionary(File f, DiskPartition p,int type) 
        throws IOException {
        super (f,p,type);
    }
    
    protected BGDiskDictionary (int nTerms,File ph) throws IOException {
        super(nTerms,ph);
        mergeBiGrams = new MemoryBiGramTable();
    }
    
    protected int init (DataInput data) throws IOException {
        bigrams = new DiskBiGramTable(data);
        // A missing bigram array yields 0; otherwise the array length doubled is handed back to
        // the caller.
        return bigrams.bigrams == null ? 0 : bigrams.bigrams.length*2;
    }
    
    public void addTerm (ConceptInfo ci) throws IOException {
        super.addTerm(ci);
        mergeBiGrams.add (ci.name.toCharArray(), 0, ci.name.length(),
                          ci.id);
    }
    
    /**
     * Only a dictionary being dumped writes anything: the superclass output comes first, then the
     * bigram table is appended to the same file, which is synced before closing.
     */
    public void close () throws IOException {
        if (dumping) {
            super.close();
            mergeBiGrams.write (dict);
            dict.getFD().sync();
            dict.close();
        }        
    }                
    
    public ConceptInfo[] getMatching(String pattern, int maxTerms,
                                     long timeLimit) {
        char pat[] = pattern.toCharArray();
        int candidates[]= bigrams.getMatching(pat);
        long end = 0;
        if (timeLimit > 0)
            end=System.currentTimeMillis()+timeLimit;
        
        // if no bigram is matched, just go through all of the 
        // terms, unless it's all wildcards, in which case the
        // answer is clear.
        if (candidates==null) {            
            boolean allWild = true;            
            for (int i = 0; i < pat.length; i++) {
                char c = pat[i];
                if (c != '*' && c != '?')
                    allWild=false;
            }
            // A pattern with any literal character and no bigram hit returns null without scanning
            // the terms.
            if (!allWild) 
                return null;
            int len=0;
            char currTerm[] = new char[128];
            ArrayList matches = new ArrayList();            
            for (int i = 0; i < nEntries; i++) {
                int s = starts[i];
                int e = starts[i+1];                
                // Terms are front-coded: the first stored char is the shared-prefix length plus
                // one. For example, a stored 4 with suffix "ing" keeps three chars of the previous
                // term and gives a length of 6.
                int shared = terms[s++];
                // A zero prefix marker keeps the previous term and its length, with only its first
                // char uppercased.
                if (shared ==0)
                    currTerm[0] = CharUtils.toUpperCase[currTerm[0]];
                else {
                    shared--;
                    len = shared+e-s;
                    if (currTerm.length <=len)
                        currTerm = Util.expandChar(currTerm,len);
                    System.arraycopy(terms,s,currTerm,shared,e-s);
                }
                if (Util.match (pat,currTerm,true,len)) {
                    ConceptInfo ret = new ConceptInfo (i+1);
                    ret.name = new String(currTerm,0,len);
                    fillInfo (ret);
                    matches.add (ret);                
                    // A maxTerms of zero or less means no cap on the number of matches.
                    if (maxTerms > 0 && matches.size() >= maxTerms)
                        break;
                }
                   
                // The time limit is checked after each term, so one term may run past it; end
                // stays 0 when there is no limit.
                if (timeLimit > 0 && System.currentTimeMillis()> end) {
                    log.warn(logTag,3,"Time limit exceeded for wild card "+
                             "match: "+pattern);
                    break;
                }
            }
            if (matches.size()==0)
                return null;
            ConceptInfo ret[] = new ConceptInfo[matches.size()];
            ret = (ConceptInfo[]) matches.toArray(ret);
            return ret;
        }
        
        ArrayList matches = new ArrayList();
        for (int i = 0; i < candidates.length; i++) {
            // Only positive candidate values are treated as term ids for getTerm.
            if (candidates[i] > 0) {
                char matchTerm[] = getTerm (candidates[i]);
                if (Util.match (pat,matchTerm)) {
                    ConceptInfo ci = new ConceptInfo(candidates[i]);
                    ci.name = new String (matchTerm);
                    fillInfo (ci);
                    matches.add (ci);                
                    if (maxTerms > 0 && matches.size() >= maxTerms)
                        break;
                }
            }
            if (timeLimit > 0 && System.currentTimeMillis()> end) {
                log.warn(logTag,3,"Time limit exceeded for wild card match: "+
                         pattern);
                break;
            }                
        }
        if (matches.size()==0)
            return null;
        ConceptInfo ret[] = new ConceptInfo[matches.size()];
        ret = (ConceptInfo[]) matches.toArray(ret);
        return ret;
    }
    
    public void merge (DiskPartition[] parts,int idMap[][],
                       int maxID,RandomAccessFile out)
        throws IOException {
        DiskBiGramTable[] bgts=new DiskBiGramTable[parts.length];
        for (int i = 0; i  < parts.length; i++) {            
            // Each partition's dictionary must be a BGDiskDictionary, or the cast throws
            // ClassCastException.
            bgts[i]=((BGDiskDictionary)parts[i].dict).bigrams;
        }
        DiskBiGramTable.merge(bgts,idMap,out);     
    }    
}
