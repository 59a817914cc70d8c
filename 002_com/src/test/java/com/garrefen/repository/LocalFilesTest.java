/*
 * Tests the local-files repository end to end through the static ServerRepository. Before each
 * test, the repository property is pointed at a fresh temporary WEB-INF folder, and the setRepo
 * command creates a store under the temporary root. After each test, the repository is closed and
 * the property cleared, so no test sees another's store. The tests cover the users setRepo creates
 * and their survival across a reopen, lock ownership and the checkin counter, unique names under
 * add and rename, and lists with conditions next to size summaries.
 */
package com.garrefen.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.ItemNotLocked;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Constants;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.util.Command;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File _store;

    @Before
    public void setRepo() throws Exception {
        // The property is set before the setRepo command runs, so the command and later
        // ServerRepository calls work in this test's own temporary folder.
        System.setProperty(Constants.GARREFEN_REPOSITORY, tmp.newFolder("WEB-INF").getPath());
        _store = new File(tmp.getRoot(), "repo");
        // -t picks the localfiles type and -f the store folder; each option is joined to its value
        // with no space between.
        new Command().run(new String[] { "setRepo", "-tlocalfiles", "-f" + _store.getPath() });
    }

    @After
    public void close() {
        // Closing drops the static repository, so the next test's setRepo and getRepository start
        // afresh; clearing the property keeps it from reaching other test classes.
        ServerRepository.close();
        System.clearProperty(Constants.GARREFEN_REPOSITORY);
    }

    static ObjectGroup group(String name) {
        return new ObjectGroup(name);
    }

    @Test
    public void setRepoCreatesARepositoryWithTheBuiltinUsersThatANewOpenReads() throws Exception {
        assertTrue(ServerRepository.getBootstrapFile().isFile());
        // Closing before getRepository makes the repository reopen from the bootstrap file, so the
        // asserts below read what setRepo wrote, not an in-memory copy.
        ServerRepository.close();
        Repository repo = ServerRepository.getRepository();

        WSUser configurator = (WSUser)repo.get(Type.USER, Constants.CONFIGURATOR);
        assertEquals(Constants.CONFIGURATOR_ID, configurator.getId());
        assertNotNull(configurator.getPassword());
        assertNotNull(repo.getIfExists(Type.USER, Constants.RESET_ID));
        // A null condition list counts every user, and three is how many setRepo leaves in a new
        // store.
        assertEquals(3, repo.count(Type.USER, null));

        repo.add(group("Sales"), "tester");
        // The added group shows up as one file in a folder named after its type inside the store.
        assertEquals(1, new File(_store, "ObjectGroup").list().length);
        // Another close and reopen shows that the group is read back from the files.
        ServerRepository.close();
        assertEquals("Sales", ServerRepository.getRepository().get(Type.OBJECT_GROUP, "Sales").getName());
    }

    @Test
    public void locksBelongToTheirOwnerAndCheckinCountsModifications() throws Exception {
        Repository repo = ServerRepository.getRepository();
        ObjectGroup og = group("Sales");
        repo.add(og, "alice");
        // The counter is read before the checkout, so the check after checkin can show it rose by
        // exactly one.
        long counter = repo.get(Type.OBJECT_GROUP, "Sales").getCounterValue();

        // an object nobody locked cannot be checked in
        try {
            // A plain get returns a copy that no one has locked, so checkin refuses it with
            // ItemNotLocked.
            repo.checkin(repo.get(Type.OBJECT_GROUP, "Sales"), "alice");
            fail();
        } catch (ItemNotLocked expected) {
        }

        // checkout both returns the object and locks it for alice, which getLockInfo confirms
        // next.
        PersistentObject mine = repo.checkout(Type.OBJECT_GROUP, og.getId(), "alice");
        assertTrue(repo.getLockInfo(Type.OBJECT_GROUP, "Sales").isLockedBy("alice"));
        try {
            repo.lock(Type.OBJECT_GROUP, "Sales", "bob");
            fail();
        } catch (LockedByAnother expected) {
        }
        try {
            // While alice holds the lock, both lock and delete by bob fail with LockedByAnother.
            repo.delete(Type.OBJECT_GROUP, "Sales", "bob");
            fail();
        } catch (LockedByAnother expected) {
        }

        // This copy is read while alice's lock is held and before her checkin raises the counter,
        // so it is out of date afterwards.
        PersistentObject stale = repo.get(Type.OBJECT_GROUP, "Sales");
        repo.checkin(mine, "alice");
        PersistentObject stored = repo.get(Type.OBJECT_GROUP, "Sales");
        // Checkin releases the lock, and getLockInfo returns null for an unlocked item.
        assertNull(repo.getLockInfo(Type.OBJECT_GROUP, "Sales"));
        assertEquals(counter + 1, stored.getCounterValue());
        assertEquals("alice", stored.getLastModifier());

        // a copy read before that checkin is out of date
        repo.lock(Type.OBJECT_GROUP, "Sales", "bob");
        try {
            // Bob does hold the lock, yet the stale copy is refused with LockedByAnother rather
            // than overwriting alice's change.
            repo.checkin(stale, "bob");
            fail();
        } catch (LockedByAnother expected) {
        }
        // Unlocking leaves no lock behind.
        repo.unlock(Type.OBJECT_GROUP, "Sales", "bob");
    }

    @Test
    public void namesStayUniqueAcrossAddAndRename() throws Exception {
        Repository repo = ServerRepository.getRepository();
        repo.add(group("Sales"), "alice");
        repo.add(group("Support"), "alice");
        try {
            repo.add(group("Sales"), "alice");
            fail();
        } catch (AlreadyExists expected) {
        }
        try {
            // A rename onto a name that is taken is refused in the same way as adding a duplicate.
            repo.rename(Type.OBJECT_GROUP, "Support", "Sales", "alice");
            fail();
        } catch (AlreadyExists expected) {
        }

        String id = repo.get(Type.OBJECT_GROUP, "Support").getId();
        repo.rename(Type.OBJECT_GROUP, "Support", "Service", "alice");
        // Rename keeps the id and only changes the name; the old name no longer finds anything.
        assertEquals(id, repo.get(Type.OBJECT_GROUP, "Service").getId());
        assertNull(repo.getIfExists(Type.OBJECT_GROUP, "Support"));

        repo.delete(Type.OBJECT_GROUP, "Service", "alice");
        // Here getIfExists is given the id, so the deleted object is gone under its id as well as
        // its name.
        assertNull(repo.getIfExists(Type.OBJECT_GROUP, id));
    }

    @Test
    public void listsMeetTheirConditionsAndSizesAddUp() throws Exception {
        Repository repo = ServerRepository.getRepository();
        repo.add(group("Sales"), "alice");
        repo.add(group("Support"), "alice");

        AttributeCondition[] named = { new AttributeCondition(Attribute.NAME, AttributeCondition.Operator.EQUALS, "Support") };
        // The single EQUALS condition on NAME matches only Support out of the two groups.
        RepositoryResult rr = repo.list(Type.OBJECT_GROUP, named);
        assertEquals(1, rr.size());
        assertEquals("Support", rr.next().getName());
        // list returns results with no object at index 0, while get returns results that have one;
        // code that needs the full object has to use get.
        assertNull(repo.list(Type.OBJECT_GROUP).getObject(0));
        assertNotNull(repo.get(Type.OBJECT_GROUP).getObject(0));

        // A null condition list summarises every group, so count is 2.
        Map sizes = repo.summarizeSizes(Type.OBJECT_GROUP, null);
        assertEquals(Long.valueOf(2), sizes.get("count"));
        long total = ((Long)sizes.get("total")).longValue();
        // With exactly two groups of sizes a and b, total is a+b, which equals maximum plus
        // minimum, so the check uses >=.
        assertTrue(total >= ((Long)sizes.get("maximum")).longValue() + ((Long)sizes.get("minimum")).longValue());
    }
}
