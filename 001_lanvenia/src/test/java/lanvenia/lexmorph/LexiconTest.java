package lanvenia.lexmorph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LexiconTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Entries written as a binary lexicon come back: core ones at once, the others on lookup. */
    @Test
    public void binaryLexiconRoundTrip() throws Exception {
        Lexicon lex = new Lexicon(1000, 100);
        lex.makeEntry("the cat=det core");
        lex.makeEntry("\"new york\" cat=city kindof=city note=\"big, old\"");
        lex.makeEntry("city cat=n");
        String base = new File(tmp.getRoot(), "small").getPath();
        assertEquals(3, lex.dumpLex(base));
        assertEquals(3, lex.dumpLexIndex(base));

        Lexicon back = new Lexicon(1000, 100);
        assertEquals(3, back.loadLexIndex(base));
        back.openBinLexRAF(base);
        back.loadCoreLex(base);
        assertEquals(1, back.reloadedWordEntries);
        Lexicon.Word ny = back.getWord("new york");
        assertEquals(2, back.reloadedWordEntries);
        assertEquals("city", ny.nonRootParents()[0].getWordString());
        assertEquals("big, old", ny.getdict(back.makeAtom("note")).getWordString());
        assertTrue(ny.isFormOfCat(back.makeCategory("city")));
        assertTrue(back.loadLexIndex(new File(tmp.getRoot(), "none").getPath()) <= 0);
    }

    /** A dump of a lexicon read from a binary one also writes the entries not looked up yet. */
    @Test
    public void dumpWritesEntriesNotLookedUp() throws Exception {
        Lexicon lex = new Lexicon(1000, 100);
        lex.makeEntry("the cat=det core");
        lex.makeEntry("city cat=n");
        String base = new File(tmp.getRoot(), "small").getPath();
        lex.dumpLex(base);
        lex.dumpLexIndex(base);

        Lexicon back = new Lexicon(1000, 100);
        back.loadLexIndex(base);
        back.openBinLexRAF(base);
        back.loadCoreLex(base);
        assertEquals(2, back.dumpLex(new File(tmp.getRoot(), "indexed").getPath()));
        Lexicon packed = new Lexicon(1000, 100);
        packed.loadPackedLex(base);
        assertEquals(2, packed.dumpLex(new File(tmp.getRoot(), "packed").getPath()));
    }

    /** A suffix rule applies only when the root it leads to has the category the rule asks for. */
    @Test
    public void morphologyNeedsKnownRootOfRightCategory() {
        Lexicon lex = new Lexicon(1000, 100);
        lex.makeEntry("city cat=n");
        lex.makeEntry("stop cat=v");
        lex.makeEntry("quick cat=adj");
        Morph_en m = new Morph_en();
        m.initialize(lex);

        WordToken t = new WordToken("Cities");
        m.morph(t);
        assertEquals("city", t.getWord().getDirectRoots()[0].getWordString());
        assertTrue(t.getWord().isFormOfCat(lex.makeCategory("npl")));

        assertEquals("stop", m.guess("stopping").getDirectRoots()[0].getWordString());
        // "quicks" would need a noun or verb root
        assertNull(m.guess("quicks"));
        WordToken u = new WordToken("zorbles");
        m.morph(u);
        assertNull(u.getWord());

        // the lexicon guesses the rest: a capitalized unknown word is taken as a name
        Lexicon.Word z = lex.getOrGuessWord("Zorble");
        assertTrue(z.isFormOfCat(lex.makeCategory("name")));
        assertEquals(1, lex.mapWordAttrp("guessed").length);
    }

    /** A lexicon in the folder named by lanvenia.dictionaries wins over the bundled one of that name. */
    @Test
    public void dictionaryFolderSettingOverridesBundled() throws Exception {
        java.io.FileWriter w = new java.io.FileWriter(new File(tmp.getRoot(), "repairDict.jlf"));
        w.write("# local repairs\nfrobnicate cat=v\n");
        w.close();
        String old = System.getProperty(Lexicon.DICT_DIR_PROPERTY);
        try {
            System.setProperty(Lexicon.DICT_DIR_PROPERTY, tmp.getRoot().getPath());
            Lexicon lex = new Lexicon(1000, 100);
            lex.loadFile(Lexicon.dictionaryPrefix() + "repairDict.jlf");
            lex.loadFile(Lexicon.dictionaryPrefix() + "ordinalsFixupDict.jlf");
            assertTrue(lex.getWord("frobnicate").hasWordEntry());
            assertNull(lex.getWord("univ"));
            assertTrue(lex.getWord("third").isFormOfCat(lex.makeCategory("ordinal")));
        } finally {
            if (old == null)
                System.clearProperty(Lexicon.DICT_DIR_PROPERTY);
            else
                System.setProperty(Lexicon.DICT_DIR_PROPERTY, old);
        }
    }
}
