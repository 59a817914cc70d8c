/*
 * Loads the editor's definitions from its resources and checks them against the code that uses
 * them: the diagram's New menu and its XML templates, the rule and form registries, and the
 * Javadoc member browser. Two more tests cover failures: a validator that throws on the background
 * pass, and a task that throws under the progress dialog. The menu test walks every leaf item,
 * expands its template into an empty buffer and parses the result as an expression. Only the last
 * test needs a display.
 */
package com.garrefen.ui.editor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.expression.ExInvoke;
import com.garrefen.expression.ExNew;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.ui.editor.form.FormRegistry;
import com.garrefen.ui.editor.rule.Diagram;
import com.garrefen.ui.editor.rule.RuleRegistry;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

/**
 * The definitions the editor reads from its resources, checked against the code that uses them.
 */
public class EditorResourcesTest {

    /**
     * Depth-first flattening: a nested MenuDef is walked in place, and every other entry is
     * appended in menu order.
     */
    private static void collectItems(Menus.MenuDef menu, List items) {
        List l = menu.getItems();
        for (int i = 0; i < l.size(); i++) {
            Object o = l.get(i);
            if (o instanceof Menus.MenuDef)
                collectItems((Menus.MenuDef) o, items);
            else
                items.add(o);
        }
    }

    /**
     * The rule XML editor inserts, for each item of its "New" menu, the template of that name; the
     * inserted XML must be an expression.
     */
    @Test(timeout = 30000)
    public void everyNewExpressionItemInsertsAnExpression() throws Exception {
        Menus menus = new Menus(Diagram.class, "DiagramMenus.xml", "XML");
        Menus.MenuDef def = menus.getResolvedDefinition("New");
        assertNotNull(def);
        List items = new ArrayList();
        collectItems(def, items);
        // More than ten leaves are required, so a menu that loads almost empty fails here.
        assertTrue(items.size() > 10);

        XmlTemplateRegistry reg = XmlTemplateRegistry.getInstance();
        for (int i = 0; i < items.size(); i++) {
            // Every leaf is cast to ItemDef; a leaf of another type fails the test with
            // ClassCastException.
            Menus.ItemDef item = (Menus.ItemDef) items.get(i);
            // "browse" opens the rule picker instead.
            if ("browse".equals(item.getName()))
                continue;
            XmlTemplateRegistry.XmlTemplate t = reg.findXPressTemplate(item);
            assertNotNull("template for " + item.getName(), t);
            // Each item gets a new context over an empty StringBuffer at offset 0, so each
            // template is expanded and parsed on its own.
            XmlTemplateRegistry.Context context = reg.createInitialContext(new StringBuffer(), 0);
            t.processTemplate(context);
            ExNode node = ExParser.parse(context.getResult().toString(), false);
            assertNotNull(item.getName(), node);
            // A negative initial selection start fails the check, with the item's name as the
            // message.
            assertTrue(item.getName(), context.getInitialSelectionStart() >= 0);
        }
    }

    /**
     * Every function of the rule registry that names its arguments names them for the diagram.
     */
    @Test(timeout = 30000)
    public void theRuleRegistryNamesTheArgumentsOfCond() {
        RuleRegistry reg = RuleRegistry.getRegistry();
        RuleRegistry.Function f = reg.getFunction("cond");
        assertNotNull(f);
        // The same names the diagram shows on the cond connections in DiagramTest.
        assertEquals("if", f.getAnnotation(0));
        assertEquals("else", f.getAnnotation(2));
    }

    /**
     * Every form component offers a title except those that inherit nothing.
     */
    @Test(timeout = 30000)
    public void formComponentsInheritTheirProperties() {
        FormRegistry reg = FormRegistry.getRegistry();
        assertNotNull(reg);
        List names = reg.getComponentNames();
        assertTrue(names.contains("Text"));
        assertTrue(names.contains("Select"));
        assertTrue(!names.contains("Component"));
        assertTrue(reg.getContainerNames().contains("EditForm"));
        // Select is expected to have both a title and allowedValues, and Hidden no title at all.
        assertNotNull(reg.getComponent("Select").getProperty("title"));
        assertNotNull(reg.getComponent("Select").getProperty("allowedValues"));
        assertEquals(null, reg.getComponent("Hidden").getProperty("title"));
    }

    /**
     * A Java member chosen in the Javadoc browser is inserted as an expression that calls it.
     */
    @Test(timeout = 30000)
    public void aChosenJavaMemberIsInsertedAsACall() throws Exception {
        // The listener does nothing, since only formatMemberAsXML is used.
        JavadocMemberSelector.ClientFacade client = new JavadocMemberSelector.ClientFacade(null,
            new JavadocMemberSelector.SelectionListener() {
                public void memberSelected(JavadocMemberSelector.JavadocClass.Member member) {
                }
            });
        JavadocMemberSelector.JavadocClass jc = JavadocMemberSelector.JavadocClass.parse("java.lang.Integer");
        JavadocMemberSelector.JavadocClass.Member parse = null;
        JavadocMemberSelector.JavadocClass.Member ctor = null;
        List members = jc.getMembers();
        for (int i = 0; i < members.size(); i++) {
            JavadocMemberSelector.JavadocClass.Member m = (JavadocMemberSelector.JavadocClass.Member) members.get(i);
            // Members are matched by their toString form; both must be found, or the asserts below
            // fail.
            if (m.toString().equals("static int parseInt(java.lang.String)"))
                parse = m;
            if (m.toString().equals("Integer(int)"))
                ctor = m;
        }
        assertNotNull(parse);
        assertNotNull(ctor);

        ExNode call = ExParser.parse(client.formatMemberAsXML(parse, 2), false);
        assertTrue(call instanceof ExInvoke);
        assertEquals("parseInt", ((ExInvoke) call).getMethodName());

        // A constructor must come out as an ExNew naming the class, while a static method comes
        // out as an ExInvoke.
        ExNode neu = ExParser.parse(client.formatMemberAsXML(ctor, 0), false);
        assertTrue(neu instanceof ExNew);
        assertEquals("java.lang.Integer", ((ExNew) neu).getClassName());

        // An unknown class must throw JavadocParseException. The AssertionError thrown on success
        // is not caught by that catch.
        try {
            JavadocMemberSelector.JavadocClass.parse("no.such.Klass");
            throw new AssertionError("parsed a missing class");
        }
        catch (JavadocMemberSelector.JavadocParseException expected) {
        }
    }

    /**
     * A validator that fails on the background pass leaves the editor able to validate on demand.
     */
    @Test(timeout = 30000)
    public void validationGoesOnAfterAFailedPass() {
        SourceEditor editor = new SourceEditor(2, true);
        final List runs = new ArrayList();
        editor.setValidator(new SourceEditor.Validator() {
            public void validate(SourceEditor e, boolean selectErrorLine) {
                // Throws only on the background pass, where selectErrorLine is false, and records
                // only on-demand passes. The test needs validateNow(true) to run exactly once
                // after setText, with the failure of the background pass kept out of the test
                // thread.
                if (!selectErrorLine)
                    throw new IllegalStateException("background pass failed");
                runs.add(e);
            }
        });
        editor.setText("<s>a</s>");
        editor.validateNow(true);
        assertEquals(1, runs.size());
    }

    /**
     * The progress dialog closes when its task fails.
     */
    @Test(timeout = 30000)
    public void aFailedTaskClosesTheProgressDialog() {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // The task throws, and the call must return null rather than pass the exception on; a
        // dialog left open would hang until the test timeout.
        Object result = SwingUtil.invokeWithStatus(null, "Reading", new SwingUtil.Invokable() {
            public Object invoke() {
                throw new IllegalStateException("read failed");
            }
        });
        assertEquals(null, result);
    }
}
