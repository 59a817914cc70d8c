package lanvenia.lextax;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.HashSet;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.MemoryDictionary;
import lanvenia.indexer.PartitionManager;
import lanvenia.lexmorph.ATNPhraseExtractor;
import lanvenia.lexmorph.Lexicon;
import lanvenia.lexmorph.Phrase;
import lanvenia.lexmorph.Value;
import lanvenia.lexmorph.WordToken;
import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/**
 * The lexical taxonomy of a partition while it is built in memory. Each word indexed becomes a
 * Concept (keyed by the dictionary id of its lower case form) linked to the concepts of its
 * morphological roots (morph links) and of its kind-of parents in the lexicon, up to the top
 * concept 0 for words with no parent. A phrase becomes a kind of its head word. dump writes the
 * taxonomy file that DiskTaxonomy reads.
 */
public class MemoryTaxonomy extends Taxonomy {

    protected Lexicon lex;
    protected MemoryDictionary dict;
    protected PartitionManager manager;
    protected HashMap map;   // Integer id -> Concept
    protected Concept top;
    protected long bIU;      // bits in use by the link lists

    /**
     * @param lex the lexicon the words' parents come from
     * @param dict the dictionary of the partition, which gives the concept ids
     * @param manager the partition manager that names the taxonomy file, or null to dump to a
     *        given file
     */
    public MemoryTaxonomy(Lexicon lex, MemoryDictionary dict, PartitionManager manager) {
        this.lex = lex;
        this.dict = dict;
        this.manager = manager;
        map = new HashMap();
        top = new Concept(0);
        map.put(Integer.valueOf(0), top);
    }

    /**
     * Classifies the word of a token: the word a morphology stage attached, else the lexicon's
     * entry for the token. Phrases are classified under their head word; tokens the lexicon does
     * not know are skipped.
     */
    public void classify(WordToken t) {
        if (t instanceof Phrase) {
            classify((Phrase)t);
            return;
        }
        Lexicon.Word w = t.getWord();
        if (w == null)
            w = lex.getWord(t);
        if (w != null)
            classify(w, new HashSet(), t.getLCToken());
    }

    /**
     * Adds the concept of a word (under the given name) and, recursively, those of its roots and
     * parents; returns it, or null for a number. seen holds the words on the current path so a
     * cycle in the lexicon makes no loop of links.
     */
    protected Concept classify(Lexicon.Word w, HashSet seen, String name) {
        if (name.length() == 0 || Character.isDigit(name.charAt(0)))
            return null;
        Integer id = Integer.valueOf(dict.getInfo(name).getID());
        Concept c = (Concept)map.get(id);
        if (c != null)
            return c;
        c = new Concept(id.intValue());
        map.put(id, c);
        seen.add(w);

        int links = 0;
        links += link(c, w.getDirectRoots(), MORPH_PARENT, MORPH_CHILD, seen);
        links += link(c, w.nonRootParents(), KINDOF_PARENT, KINDOF_CHILD, seen);
        if (links == 0)
            addLink(c, top, KINDOF_PARENT, KINDOF_CHILD);
        seen.remove(w);
        return c;
    }

    protected int link(Concept c, Lexicon.Word[] parents, int up, int down, HashSet seen) {
        int n = 0;
        for (int i = 0; parents != null && i < parents.length; i++) {
            if (seen.contains(parents[i]))
                continue;
            Concept p = classify(parents[i], seen, parents[i].getWordString().toLowerCase());
            if (p != null && p != c) {
                addLink(c, p, up, down);
                n++;
            }
        }
        return n;
    }

    protected void addLink(Concept child, Concept parent, int up, int down) {
        bIU += child.add(up, parent.id);
        bIU += parent.add(down, child.id);
    }

    /** Makes a phrase a kind of its head word (the head of a noun phrase, the verb of a verb phrase...). */
    public void classify(Phrase p) {
        String name = p.getLCToken();
        Value head = head(p);
        if (head instanceof Phrase)
            head = head((Phrase)head);
        Integer id = Integer.valueOf(dict.getInfo(name).getID());
        Concept c = (Concept)map.get(id);
        if (c == null) {
            c = new Concept(id.intValue());
            map.put(id, c);
        }
        Concept h = null;
        if (head instanceof Lexicon.Word)
            h = classify((Lexicon.Word)head, new HashSet(), head.getWordString().toLowerCase());
        if (h != null && h != c)
            addLink(c, h, KINDOF_PARENT, KINDOF_CHILD);
        else
            addLink(c, top, KINDOF_PARENT, KINDOF_CHILD);
    }

    protected static Value head(Phrase p) {
        if (p instanceof ATNPhraseExtractor.NounPhrase)
            return ((ATNPhraseExtractor.NounPhrase)p).noun;
        if (p instanceof ATNPhraseExtractor.PrepPhrase)
            return ((ATNPhraseExtractor.PrepPhrase)p).object;
        if (p instanceof ATNPhraseExtractor.VerbPhrase)
            return ((ATNPhraseExtractor.VerbPhrase)p).verb;
        if (p instanceof ATNPhraseExtractor.AdjPhrase)
            return ((ATNPhraseExtractor.AdjPhrase)p).adjective;
        if (p instanceof ATNPhraseExtractor.AdvPhrase)
            return ((ATNPhraseExtractor.AdvPhrase)p).headadv;
        if (p instanceof ATNPhraseExtractor.PossPhrase)
            return ((ATNPhraseExtractor.PossPhrase)p).object;
        if (p instanceof ATNPhraseExtractor.CityPhrase)
            return ((ATNPhraseExtractor.CityPhrase)p).city;
        if (p instanceof ATNPhraseExtractor.PlaceNamePhrase)
            return ((ATNPhraseExtractor.PlaceNamePhrase)p).pname;
        if (p instanceof ATNPhraseExtractor.NamePhrase) {
            ATNPhraseExtractor.NamePhrase n = (ATNPhraseExtractor.NamePhrase)p;
            if (n.lastname != null)
                return n.lastname[n.lastname.length - 1];
            return n.firstname;
        }
        if (p instanceof ATNPhraseExtractor.DatePhrase)
            return ((ATNPhraseExtractor.DatePhrase)p).month;
        if (p instanceof ATNPhraseExtractor.TimePhrase)
            return ((ATNPhraseExtractor.TimePhrase)p).hour;
        return null;
    }

    /** Returns the number of bits the link lists use. */
    public long bitsInUse() {
        return bIU;
    }

    /**
     * Writes the taxonomy with its ids renumbered through idMap (old id to new id, as the
     * dictionary was renumbered when dumped), then starts over empty. The file is the one the
     * manager names for the partition, or dumpFile when there is no manager.
     * Layout: header (UTF), concept count (int), position of the tables (long), the encoded
     * concepts, then the ids (BitBuffer of ints, ascending) and their offsets (BitBuffer of longs).
     */
    public void dump(int partNumber, int[] idMap, File dumpFile) throws IOException {
        Concept[] cs = new Concept[map.size()];
        map.values().toArray(cs);
        for (int i = 0; i < cs.length; i++)
            cs[i].remapIDs(idMap);
        Util.sort(cs);

        if (manager != null)
            dumpFile = manager.makeTaxonomyFile(partNumber);
        RandomAccessFile out = new RandomAccessFile(dumpFile, "rw");
        try {
        out.setLength(0);
        out.writeUTF(header);
        out.writeInt(cs.length);
        long tablePos = out.getFilePointer();
        out.writeLong(0);

        BitBuffer block = new BitBuffer(1 << 18);
        int[] ids = new int[cs.length];
        long[] offs = new long[cs.length];
        long currOff = out.getFilePointer();
        for (int i = 0; i < cs.length; i++) {
            if (block.length() >= (1 << 18)) {
                block.write(out, false);
                block.clear();
            }
            ids[i] = cs[i].id;
            offs[i] = currOff;
            BitBuffer b = cs[i].encode();
            b.write(block);
            currOff += b.getWBytes();
        }
        if (block.length() > 0)
            block.write(out, false);

        currOff = out.getFilePointer();
        BitBuffer idB = new BitBuffer(ids.length * 32 + 32);
        BitBuffer offB = new BitBuffer(offs.length * 64 + 32);
        for (int i = 0; i < ids.length; i++) {
            idB.encodeInt(ids[i]);
            offB.encodeLong(offs[i]);
        }
        idB.write(out);
        offB.write(out);
        out.seek(tablePos);
        out.writeLong(currOff);
        out.getFD().sync();
        } finally {
            out.close();
        }
        NovaLog.log(logTag, 3, "Wrote taxonomy of " + cs.length + " concepts to " + dumpFile);

        map.clear();
        bIU = 0;
        top = new Concept(0);
        map.put(Integer.valueOf(0), top);
    }

    protected static String logTag = "MLT";
}
