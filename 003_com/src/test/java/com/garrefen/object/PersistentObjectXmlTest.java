/*
 * Checks that persistent objects of many kinds survive being written with XmlObjectFactory.toXml
 * and read back with create. Also checks how several of them behave once read: libraries and their
 * members, result tables and statuses, work item attributes, AttrParse parsing, repository result
 * paging, resource ordering, role attributes and task schedules. roundTrip is the shared check
 * that a read-back object has the same class and writes exactly the same XML.
 */
package com.garrefen.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garrefen.expression.ExCall;
import com.garrefen.expression.ExParser;
import com.garrefen.expression.ExReference;
import com.garrefen.expression.ExState;
import com.garrefen.expression.ExValueNode;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class PersistentObjectXmlTest {

    /**
     * The library holds three items, a rule, a function and a disabled nested library, and the
     * counts below rely on that.
     */
    private static final String LIBRARY =
          "<Configuration name='Helpers'>\n"
        + "  <Extension>\n"
        + "    <Library name='Helpers'>\n"
        + "      <Comments>shared helpers</Comments>\n"
        + "      <Rule name='greet'>\n"
        + "        <concat><s>Hello, </s><ref>who</ref></concat>\n"
        + "      </Rule>\n"
        + "      <defun name='twice'><defarg name='v'/><add><ref>v</ref><ref>v</ref></add></defun>\n"
        + "      <Library name='Nested' disabled='true'/>\n"
        + "    </Library>\n"
        + "  </Extension>\n"
        + "</Configuration>\n";

    /** Writes the object, reads it back and checks the second writing is the same. */
    private Object roundTrip(Object o) throws Exception {
        String xml = XmlObjectFactory.toXml(o);
        Object back = XmlObjectFactory.create(xml);
        assertSame(o.getClass(), back.getClass());
        // Comparing the two writings as text means the objects need no equals method, and any
        // field lost or altered in reading shows up as a difference.
        assertEquals(xml, XmlObjectFactory.toXml(back));
        return back;
    }

    @Test
    public void objectsComeBackUnchangedFromTheirXml() throws Exception {
        WSUser user = new WSUser();
        user.setName("jdoe");
        user.setEmail("jdoe@example.com");
        assertEquals("jdoe@example.com", ((WSUser)roundTrip(user)).getEmail());

        // authorize='true' must be kept on the rule when it is written again.
        Rule rule = (Rule)XmlObjectFactory.create("<Rule name='r' authorize='true'><s>x</s></Rule>");
        assertTrue(XmlObjectFactory.toXml(roundTrip(rule)).contains("authorize='true'"));

        Configuration config = (Configuration)XmlObjectFactory.create(LIBRARY);
        Library lib = (Library)((Configuration)roundTrip(config)).getExtension();
        assertEquals("shared helpers", lib.getComments());
        // Comments are not an item; the rule, the function and the nested library make up the
        // three.
        assertEquals(3, lib.getItems().size());
        assertTrue(((Library)lib.getObject("Nested")).isDisabled());

        WorkItem item = new WorkItem();
        item.setName("approve jdoe");
        item.setOwner("Configurator");
        item.setProcessName("Create User");
        item.setActivityName("Approve");
        item.setTaskRef(new ObjectRef(Type.TASK_INSTANCE, "#ID#T1", "Create jdoe"));
        item.setVariable("user", "jdoe");
        WorkItem itemBack = (WorkItem)roundTrip(item);
        assertEquals("Approve", itemBack.getActivityName());
        assertEquals("#ID#T1", itemBack.getTaskRef().getId());
        assertEquals("jdoe", itemBack.getVariable("user"));

        ResultTable table = new ResultTable("accounts");
        table.addColumn("name");
        ResultRecord row = new ResultRecord(ResultItem.Status.WARNING);
        row.addValue("jdoe");
        table.addRecord(row);
        GarrefenResult result = new GarrefenResult();
        result.addResult("table", table);
        GarrefenResult resultBack = (GarrefenResult)roundTrip(result);
        // getResultTable finds the table added under the name "table", and the WARNING status of
        // its row comes back with it.
        ResultTable tableBack = resultBack.getResultTable();
        assertEquals("accounts", tableBack.getName());
        assertEquals(Arrays.asList("name"), tableBack.getColumns());
        assertSame(ResultItem.Status.WARNING,
                   ((ResultRecord)tableBack.getRecords().get(0)).getStatus());

        // a result's fetch criteria (orderBy, startAfter, endBefore) too, as its main checks
        RepositoryResult.main(new String[0]);
    }

    @Test
    public void libraryMembersKnowTheirLibraryAndAreFoundByName() throws Exception {
        Configuration config = (Configuration)XmlObjectFactory.create(LIBRARY);
        Library lib = (Library)config.getExtension();
        // Reading links each part to its owner: the library knows its configuration and each item
        // knows its library.
        assertSame(config, lib.getContainer());

        Rule greet = (Rule)lib.getObject("greet");
        assertSame(lib, greet.getLibrary());
        assertNull(lib.getObject("nothing"));

        Rule other = new Rule();
        other.setName("greet");
        // Replacing moves the library link to the new rule and clears it on the old one, and a
        // lookup by name then finds the new rule.
        lib.replaceItem(greet, other);
        assertSame(other, lib.getObject("greet"));
        assertSame(lib, other.getLibrary());
        assertNull(greet.getLibrary());

        // After the removal only the function and the nested library are left, so nothing is found
        // under "greet".
        lib.removeItem(other);
        assertNull(lib.getObject("greet"));
        assertEquals(2, lib.getItems().size());
    }

    @Test
    public void aLibraryLendsItsFunctionsToAState() throws Exception {
        Library lib = (Library)((Configuration)XmlObjectFactory.create(LIBRARY)).getExtension();
        ExState state = new ExState();
        // loadLibrary makes the library's functions callable from the state, so twice(21) = 21 +
        // 21 = 42.
        state.loadLibrary(lib.getEnvironment());
        ExCall call = new ExCall();
        call.setName("twice");
        call.addChild(new ExValueNode(21));
        assertEquals(Integer.valueOf(42), call.evalToObject(state));

        // After a change the library's environment still holds the earlier functions.
        lib.addItem(ExParser.parse(XmlUtil.getDefault().parseString(
            "<defun name='half'><defarg name='v'/><div><ref>v</ref><i>2</i></div></defun>").getDocumentElement()));
        // A state loaded after the change sees both functions; half(21) gives 10 because the
        // division is on integers.
        ExState state2 = new ExState();
        state2.loadLibrary(lib.getEnvironment());
        assertEquals(Integer.valueOf(42), call.evalToObject(state2));
        call.setName("half");
        assertEquals(Integer.valueOf(10), call.evalToObject(state2));
    }

    @Test
    public void recordStatusesCountAsErrorsAndWarningsOfTheResult() throws Exception {
        GarrefenResult result = new GarrefenResult();
        // Both records go under the same name "row". A WARNING record sets only hasWarning, and an
        // ERROR record then sets hasError; no ResultTable was added, so getResultTable gives null.
        result.addResult("row", new ResultRecord(ResultItem.Status.WARNING));
        assertTrue(result.hasWarning());
        assertFalse(result.hasError());
        result.addResult("row", new ResultRecord(ResultItem.Status.ERROR));
        assertTrue(result.hasError());
        assertNull(result.getResultTable());
    }

    @Test
    public void aCompletedWorkItemIsDirty() throws Exception {
        WorkItem item = new WorkItem();
        item.setTaskRef(new ObjectRef(Type.TASK_INSTANCE, "#ID#T1", "case"));
        // TASKID is taken from the task reference's id; DIRTY is absent until the item is
        // completed, and then reads "true".
        WSAttributes attrs = item.getQueryableAttributes();
        assertEquals("#ID#T1", attrs.get(Attribute.TASKID).getValue());
        assertNull(attrs.get(Attribute.DIRTY));
        item.setComplete(true);
        assertEquals("true", item.getQueryableAttributes().get(Attribute.DIRTY).getValue());
    }

    @Test
    public void aReviewKeepsItsReviewErrorsInItsXml() throws Exception {
        AccessReview review = (AccessReview)XmlObjectFactory.create(
            "<AccessReview name='Q1' reviewName='Q1'><ReviewError phase='DELETE' message='not deleted'/></AccessReview>");
        String xml = XmlObjectFactory.toXml(roundTrip(review));
        assertTrue(xml, xml.contains("not deleted"));
    }

    @Test
    public void csvLinesSplitOnTheWholeDelimiterAndEachLineIsKept() throws Exception {
        // The delimiter is the whole string "; ", so "a; b" splits into columns a and b with no
        // leading space on b.
        AttrParse parser = (AttrParse)XmlObjectFactory.create(
            "<AttrParse name='csv'><collectCsvHeader delim='; '/><collectCsvLines/></AttrParse>");
        // The header line names the columns and is not a record. The two data lines make two
        // records, read back in line order with b = 2 and b = 4.
        Map records = parser.parse("a; b\n1; 2\n3; 4\n");
        assertEquals(2, records.size());
        Iterator it = records.values().iterator();
        assertEquals("2", ((Map)it.next()).get("b"));
        assertEquals("4", ((Map)it.next()).get("b"));
    }

    @Test
    public void aLoopReadsTheLastFieldOfTheDataOnce() throws Exception {
        // Each pass reads uid up to a comma, skips the comma, reads cn up to a newline and then
        // reads the line end. The last line, "asmith,Ann", has no newline, so cn ends at the end
        // of the data; both forms, with and without len='20', must read each cn exactly once.
        AttrParse limited = (AttrParse)XmlObjectFactory.create(
            "<AttrParse name='ids'><loop><AttrParse><str name='uid' term=','/><t>,</t>"
            + "<str name='cn' term='&#10;' len='20'/><eol/></AttrParse></loop></AttrParse>");
        assertEquals("{cn=[John, Ann], uid=[jdoe, asmith]}", limited.parse("jdoe,John\nasmith,Ann").toString());
        AttrParse open = (AttrParse)XmlObjectFactory.create(
            "<AttrParse name='ids'><loop><AttrParse><str name='uid' term=','/><t>,</t>"
            + "<str name='cn' term='&#10;'/><eol/></AttrParse></loop></AttrParse>");
        assertEquals("{cn=[John, Ann], uid=[jdoe, asmith]}", open.parse("jdoe,John\nasmith,Ann").toString());
    }

    @Test
    public void blanksAtTheEndOfDataAreNotReadAsAValue() throws Exception {
        AttrParse parser = (AttrParse)XmlObjectFactory.create(
            "<AttrParse name='ids'><loop><AttrParse><skipWhitespace/><str name='uid'/></AttrParse></loop></AttrParse>");
        // After "asmith" a newline and a space remain. skipWhitespace consumes them, and no empty
        // uid may be added after them.
        assertEquals("{uid=[jdoe, asmith]}", parser.parse("jdoe\nasmith\n ").toString());
    }

    /**
     * The timeout turns a parse that never ends into a failure.
     */
    @Test(expected = GarrefenException.class, timeout = 10000)
    public void aMultiLineValueCutShortByTheEndOfDataIsAParseError() throws Exception {
        AttrParse parser = (AttrParse)XmlObjectFactory.create(
            "<AttrParse name='ml'><t>x:</t><str name='a' len='6' multiLine='true'/></AttrParse>");
        // After "x:" only "abc" is left, three characters where len='6' asks for six, and that
        // must raise a GarrefenException.
        parser.parse("x:abc");
    }

    @Test
    public void aContainsAllConditionIsReadBackFromItsXml() throws Exception {
        AttributeCondition cond = new AttributeCondition("roles", AttributeCondition.Operator.CONTAINS_ALL,
                                                         Arrays.asList("a", "b"));
        // The CONTAINS_ALL operand is a list, and the constructor that reads XML must give back
        // the same two-element list.
        assertEquals(Arrays.asList("a", "b"), new AttributeCondition(cond.toXml()).getOperand());
    }

    @Test
    public void aResultWithOnlyAsynchInfoStaysAsynchronousInItsXml() throws Exception {
        GarrefenResult result = new GarrefenResult();
        GenericObject info = new GenericObject();
        info.put("requestId", "42");
        // Only the asynch info is set; the copy must still report itself as asynchronous and keep
        // requestId.
        result.setAsynchInfo(info);
        GarrefenResult back = (GarrefenResult)roundTrip(result);
        assertTrue(back.isAsynchronous());
        assertEquals("42", back.getAsynchInfo().get("requestId"));
    }

    @Test
    public void aLoginModuleWithoutControlFlagIsWrittenBack() throws Exception {
        LoginModGroup group = (LoginModGroup)XmlObjectFactory.create(
              "<LoginModGroup name='Plain'><LoginConfigEntryRefs>"
            + "<LoginConfigEntryRef name='com.garrefen.security.authn.WSIdPwdLoginModule'"
            + " authnResourceType='Lighthouse' authnResourceName='Lighthouse'/>"
            + "</LoginConfigEntryRefs></LoginModGroup>");
        // The entry has no controlFlag attribute, and writing and reading it again keeps the flag
        // null. This holds in a LoginModGroup and when nested inside an App of a LoginConfig.
        LoginModGroup.LoginConfigEntryRef ref = ((LoginModGroup)roundTrip(group)).getLoginConfigEntryRefs()[0];
        assertEquals("Lighthouse", ref.getAuthnResourceName());
        assertNull(ref.getControlFlag());

        LoginConfig config = (LoginConfig)XmlObjectFactory.create(
              "<LoginConfig name='Legacy'><Applications><App name='Console'><LoginConfigEntryRefs>"
            + "<LoginConfigEntryRef name='com.garrefen.security.authn.WSIdPwdLoginModule'"
            + " authnResourceType='Lighthouse' authnResourceName='Lighthouse'/>"
            + "</LoginConfigEntryRefs></App></Applications></LoginConfig>");
        assertNull(((LoginConfig)roundTrip(config)).getApp("Console").getLoginConfigEntryRefs()[0].getControlFlag());
    }

    @Test
    public void anExpressionSetOverAReferenceValueIsWritten() throws Exception {
        Property p = new Property();
        p.setName("title");
        p.setValue("$(first)");
        ExReference last = new ExReference();
        last.setName("last");
        p.setExpression(last);
        // The value text looks like a reference, "$(first)", yet the expression set afterwards, a
        // ref to last, must appear in the XML.
        assertTrue(p.toXml(), p.toXml().contains("<ref>last</ref>"));
    }

    @Test
    public void aMergeKeepsItsRowsWithinTheLimitAndARemovalSkipsNoRow() throws Exception {
        RepositoryResult source = new RepositoryResult();
        for (String name : new String[] {"a", "b", "c", "d", "e"})
            source.add(new RepositoryResult.Row(Type.TEST_ITEM, name, "#" + name, null));

        RepositoryResult merged = new RepositoryResult();
        // A limit of 3 caps the merged rows at three of the five, and appending with the same
        // limit adds nothing beyond it.
        merged.merge(source, 3, null);
        assertEquals(3, merged.getRowCount());
        merged.append(source, 3);
        assertEquals(3, merged.getRowCount());

        // the current row "c" goes with the range, so next() gives the row after the range
        source.resetIteration();
        source.next();
        source.next();
        source.next();
        source.remove(1, 2);
        // After three next() calls "c" is current. The next row must be "d", the first row after
        // the removed range, so the removal skips no row.
        assertEquals("d", source.next().getName());
    }

    @Test
    public void anAccountWithoutResourceComesBackFromItsQualifiedNameAndSortsBothWays() {
        ResourceInfo info = new ResourceInfo();
        info.setAccountId("jdoe");
        // An account id alone still makes a qualified name that parses back to that id, with no
        // resource name.
        ResourceInfo back = new ResourceInfo(info.getQualifiedName());
        assertEquals("jdoe", back.getAccountId());
        assertNull(back.getResourceName());

        ResourceInfo created = new ResourceInfo("AD");
        created.setAccountCreated(true);
        ResourceInfo planned = new ResourceInfo("AD");
        ResourceInfo.CompareResourceNameAndAccountId order =
            new ResourceInfo.CompareResourceNameAndAccountId();
        // Both accounts are on resource "AD" with no account id. The created one sorts first, and
        // checking both directions shows the comparator agrees with itself.
        assertTrue(order.compare(created, planned) < 0);
        assertTrue(order.compare(planned, created) > 0);
    }

    @Test
    public void aRoleRemovesOnlyItsOwnValueFromTheView() throws Exception {
        RoleAttribute ra = new RoleAttribute("AD", "group",
            RoleAttribute.AttributeRequirement.REQ_REMOVE, "Admins");
        GenericObject view = new GenericObject();
        view.put("group", "Users");
        // The view holds "Users". Passing "Admins" leaves it in place, while passing "users"
        // removes the entry even though its case differs.
        ra.setViewAttribute(view, "group", "Admins");
        assertEquals("Users", view.get("group"));
        ra.setViewAttribute(view, "group", "users");
        assertNull(view.get("group"));
    }

    @Test(timeout = 10000)
    public void aScheduleRunsAtItsDailyTimeAndIsWrittenWithoutAResultOption() throws Exception {
        TaskSchedule sched = new TaskSchedule();
        sched.setName("nightly");
        Calendar cal = Calendar.getInstance();
        cal.set(2020, Calendar.MARCH, 10, 3, 0, 0);
        sched.setDailyStartTime(cal.getTime());
        sched.setRepetitionCount(1);
        sched.setRepetitionUnit(TaskSchedule.RepetitionUnit.DAY);
        cal.set(Calendar.HOUR_OF_DAY, 14);
        // Starting from 14:00 on the day of the 03:00 start time, one repetition of one day lands
        // on the next day at 03:00, not at 14:00.
        cal.setTime(sched.addOneRepetition(cal.getTime()));
        assertEquals(11, cal.get(Calendar.DAY_OF_MONTH));
        assertEquals(3, cal.get(Calendar.HOUR_OF_DAY));

        // a count without a unit runs once more, now
        sched.setDailyStartTime(null);
        sched.setRepetitionUnit(null);
        // The start date lies far in the past, yet the next run must not fall before the time
        // taken just before the call.
        sched.setStartDate(new Date(1000));
        Date before = new Date();
        assertFalse(sched.getNextRepetitionDate().before(before));

        // The resultOption attribute is cut out of the XML. Reading it back must default to
        // DELETE, and writing that default again puts resultOption='delete' back.
        String xml = sched.toXml().replaceFirst(" resultOption='[a-z]*'", "");
        TaskSchedule back = (TaskSchedule)XmlObjectFactory.create(xml);
        assertSame(TaskSchedule.ResultOption.DELETE, back.getResultOption());
        assertTrue(back.toXml().contains("resultOption='delete'"));
    }
}
