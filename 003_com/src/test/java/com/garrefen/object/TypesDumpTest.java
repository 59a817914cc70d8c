/*
 * Runs the main methods of AuthTypes, WorkItemTypes and UserUIConfig with System.out captured,
 * then checks what they print. The type dumps read XML written to a temporary file and print each
 * type with its subtypes, one line each. The UserUIConfig check parses the printed XML back into a
 * Configuration. capture puts the old System.out back in a finally block, so a failing main does
 * not leave later tests writing into a buffer.
 */
package com.garrefen.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TypesDumpTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Lets a static main of any class be passed as a method reference, such as AuthTypes::main.
     */
    private interface Main {
        void run(String[] args) throws Exception;
    }

    private String capture(Main main, String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Both the PrintStream and the later toString use UTF-8, so non-ASCII output survives the
        // round trip.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            main.run(args);
        }
        finally {
            System.setOut(out);
        }
        // Trimming drops the trailing line break, so the split in lines gives no empty last
        // element.
        return buf.toString("UTF-8").trim();
    }

    private List lines(Main main, String xml) throws Exception {
        File f = tmp.newFile();
        Util.writeFile(f.getPath(), xml);
        // Only the dump's own lines: the XML factory may warn first about classes it lacks.
        List all = Arrays.asList(capture(main, f.getPath()).split("\\r?\\n"));
        List dump = new ArrayList();
        for (int i = 0; i < all.size(); i++) {
            String line = (String)all.get(i);
            // Skips factory warnings and printed GarrefenException lines, so the dump lines stay
            // in order.
            if (!line.startsWith("XmlObjectFactory:") && !line.startsWith("com.garrefen.util.GarrefenException"))
                dump.add(line);
        }
        return dump;
    }

    @Test
    public void typeFilesAreDumpedWithTheirSubtypes() throws Exception {
        // A type with subtypes prints as "Name: subtypes", and then each subtype also appears
        // alone on its own line.
        assertEquals(Arrays.asList("UserAdmin: HelpDesk", "HelpDesk"),
                     lines(AuthTypes::main,
                           "<AuthTypes><AuthType name='UserAdmin' rights='View,Modify'/>"
                           + "<AuthType name='HelpDesk' extends='UserAdmin'/></AuthTypes>"));
        assertEquals(Arrays.asList("Approval: RoleApproval", "RoleApproval"),
                     lines(WorkItemTypes::main,
                           "<WorkItemTypes><WorkItemType name='Approval'/>"
                           + "<WorkItemType name='RoleApproval' extends='Approval'/></WorkItemTypes>"));
    }

    @Test
    public void defaultUserInterfaceConfigurationIsPrinted() throws Exception {
        // Given no arguments, main prints the default configuration as XML.
        String xml = capture(UserUIConfig::main);
        // Cuts everything printed before the XML declaration so the factory gets a well-formed
        // document.
        xml = xml.substring(xml.indexOf("<?xml"));
        Configuration config = (Configuration)XmlObjectFactory.create(xml);
        assertEquals("UserUIConfig", config.getName());
        assertTrue(config.getExtension() instanceof UserUIConfig);
    }
}
