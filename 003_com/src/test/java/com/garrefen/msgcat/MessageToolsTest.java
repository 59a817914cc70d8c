/*
 * Runs the command-line message tools on temporary properties files. ConstantConverter turns a
 * catalog's keys into a Java interface and a header file, and MessageSyncUtil merges a translation
 * with its master catalog. The outputs are read back as text or through java.util.Properties.
 */
package com.garrefen.msgcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrefen.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MessageToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void constantConverterWritesAnInterfaceOfTheKeys() throws Exception {
        File props = tmp.newFile("Cat.properties");
        // A comment line and a trailing blank line surround the two entries the converter has to
        // find.
        Util.writeFile(props, "# header\nUI_ONE=One\nUI_TWO=Two {0}\n\n");
        File out = tmp.newFolder("out");
        // The arguments are the properties file, two output folders (the same folder here) and the
        // name of the type to write.
        ConstantConverter.main(new String[] { props.getPath(), out.getPath(), out.getPath(), "CatKeys" });
        String java = Util.readFile(new File(out, "CatKeys.java"));
        assertTrue(java, java.contains("public interface CatKeys {"));
        assertTrue(java, java.contains("public static final String UI_ONE=\"UI_ONE\";"));
        assertTrue(java, java.contains("public static final String UI_TWO=\"UI_TWO\";"));
        assertTrue(new File(out, "CatKeys.h").exists());
    }

    @Test
    public void messageSyncKeepsTranslationsAndMarksNewKeys() throws Exception {
        File master = tmp.newFile("master.properties");
        Util.writeFile(master, "# master\nA=Hello\nB=World\n");
        File subject = tmp.newFile("fr.properties");
        Util.writeFile(subject, "A=Bonjour\nOLD=gone\n");
        File result = new File(tmp.getRoot(), "result.properties");
        MessageSyncUtil.main(new String[] { master.getPath(), subject.getPath(), result.getPath() });
        // Master key B has no translation, so it is written as "[TRANSLATE] " followed by the
        // master text. OLD is not in the master and is dropped, and the header comment comes from
        // the master. Carriage returns are removed so the check holds with either line separator.
        assertEquals("# master\nA=Bonjour\nB=[TRANSLATE] World\n",
                     Util.readFile(result).replace("\r", ""));
    }

    @Test
    public void messageSyncKeepsTheTranslationOfAKeyWrittenWithSpaces() throws Exception {
        File master = tmp.newFile("master.properties");
        Util.writeFile(master, "A = Hello\n");
        File subject = tmp.newFile("fr.properties");
        Util.writeFile(subject, "A=Bonjour\n");
        File result = new File(tmp.getRoot(), "result.properties");
        MessageSyncUtil.main(new String[] { master.getPath(), subject.getPath(), result.getPath() });
        // The master's key text "A " is kept as written, and the translated value is set after the
        // '=', giving "A =Bonjour".
        assertEquals("A =Bonjour\n", Util.readFile(result).replace("\r", ""));
    }

    @Test
    public void messageSyncWritesTranslationsThatReadBackTheSame() throws Exception {
        File master = tmp.newFile("master.properties");
        Util.writeFile(master, "DIR=Folder\nSUMMER=Summer\n");
        File subject = tmp.newFile("fr.properties");
        // In the file these are a doubled backslash and Unicode escapes, which Properties reads as
        // C:\Dossiers and the characters the escapes name. The result must be escaped again so
        // that loading it gives the same strings.
        Util.writeFile(subject, "DIR=C:\\\\Dossiers\nSUMMER=\\u00c9t\\u00e9\n");
        File result = new File(tmp.getRoot(), "result.properties");
        MessageSyncUtil.main(new String[] { master.getPath(), subject.getPath(), result.getPath() });
        Properties back = new Properties();
        FileInputStream in = new FileInputStream(result);
        back.load(in);
        in.close();
        assertEquals("C:\\Dossiers", back.getProperty("DIR"));
        assertEquals("\u00c9t\u00e9", back.getProperty("SUMMER"));
    }

    @Test
    public void constantConverterSkipsContinuedValuesAndTrimsKeys() throws Exception {
        File props = tmp.newFile("Cont.properties");
        // The trailing backslash continues UI_LONG's value onto the next line, so "second=part"
        // belongs to that value and must not become a key. The spaces around UI_LONG are trimmed.
        Util.writeFile(props, "UI_LONG = first part \\\n    second=part\nUI_NEXT=Next\n");
        File out = tmp.newFolder("cont");
        ConstantConverter.main(new String[] { props.getPath(), out.getPath(), out.getPath(), "ContKeys" });
        String java = Util.readFile(new File(out, "ContKeys.java"));
        assertTrue(java, java.contains("public static final String UI_LONG=\"UI_LONG\";"));
        assertTrue(java, java.contains("public static final String UI_NEXT=\"UI_NEXT\";"));
        assertFalse(java, java.contains("second"));
    }
}
