/*
 * Runs WorkflowExecutor on a simulated context whose subclass keeps work items in a map, so that
 * they can be stored, fetched and deleted like repository objects. decide() runs the approval
 * process up to its manual action and checks the item it created. It then rebuilds the task from
 * its XML, completes the item with an APPROVAL value and runs the task on to the end. The two
 * approval tests check which branch set decision. A third test runs a nested process, in which a
 * subprocess calls Doubler on 21 and a rule tests the returned 42.
 */
package com.garrefen.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.IDFactory;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.Rule;
import com.garrefen.object.SimulatedLighthouseContext;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.object.WFProcess;
import com.garrefen.object.WorkItem;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The process engine on a simulated context: a case waits for its
 * approval work item, is stored, and goes on when the item is done.
 */
public class WorkflowExecutorTest {

    /**
     * start leads to Approve, whose manual action creates a work item owned by Configurator with
     * request=access. The first transition goes to Approved only when APPROVAL equals "true";
     * otherwise the unconditional one goes to Rejected. Each branch sets decision before ending.
     */
    static final String PROCESS =
          "<WFProcess name='Approval'>\n"
        + "  <Variable name='decision' value='none'/>\n"
        + "  <Activity name='start'>\n"
        + "    <Transition to='Approve'/>\n"
        + "  </Activity>\n"
        + "  <Activity name='Approve'>\n"
        + "    <ManualAction name='Ask'>\n"
        + "      <Owner name='Configurator'/>\n"
        + "      <Argument name='request' value='access'/>\n"
        + "    </ManualAction>\n"
        + "    <Transition to='Approved'>\n"
        + "      <eq><ref>APPROVAL</ref><s>true</s></eq>\n"
        + "    </Transition>\n"
        + "    <Transition to='Rejected'/>\n"
        + "  </Activity>\n"
        + "  <Activity name='Approved'>\n"
        + "    <Action name='mark'>\n"
        + "      <expression><set name='decision'><s>approved</s></set></expression>\n"
        + "    </Action>\n"
        + "    <Transition to='end'/>\n"
        + "  </Activity>\n"
        + "  <Activity name='Rejected'>\n"
        + "    <Action name='mark'>\n"
        + "      <expression><set name='decision'><s>rejected</s></set></expression>\n"
        + "    </Action>\n"
        + "    <Transition to='end'/>\n"
        + "  </Activity>\n"
        + "  <Activity name='end'/>\n"
        + "</WFProcess>\n";

    /**
     * A simulated context that keeps work items, as the repository does
     * (the object cache holds none).
     */
    static class Context extends SimulatedLighthouseContext {
        /**
         * Keyed by work item id; each value is a new object parsed from the item's XML, so later
         * changes to the caller's object are not seen until it is checked in again.
         */
        Map _items = new HashMap();

        /**
         * Objects that are not work items go to the superclass. A work item without an id is given
         * one from IDFactory before it is kept, and null is returned instead of a result.
         */
        public GarrefenResult checkinObject(PersistentObject obj, Map options) throws GarrefenException {
            if (!(obj instanceof WorkItem))
                return super.checkinObject(obj, options);
            if (obj.getId() == null)
                RepositoryProxy.setId(obj, IDFactory.generateID().toString());
            _items.put(obj.getId(), XmlObjectFactory.create(obj.toXml()));
            return null;
        }

        public PersistentObject getObjectIfExists(Object type, String id) throws GarrefenException {
            // A work item id that is not in the map gives null, which decide uses to see that a
            // finished item was deleted.
            return (type == Type.WORK_ITEM) ? (PersistentObject)_items.get(id) : super.getObjectIfExists(type, id);
        }

        public void deleteObject(Object type, String id, Map options) throws GarrefenException {
            if (type == Type.WORK_ITEM)
                _items.remove(id);
            else
                super.deleteObject(type, id, options);
        }
    }

    /** Runs the process up to its work item, completes the item and runs it on. */
    private TaskInstance decide(String approval) throws Exception {
        Context lh = new Context();
        TaskDefinition def = new TaskDefinition();
        def.setName("Approval");
        // The definition names WorkflowExecutor and carries the parsed process as its extension.
        def.setExecutor(WorkflowExecutor.class.getName());
        def.setExtension((WFProcess)XmlObjectFactory.create(PROCESS));
        lh.checkinObject(def, null);

        TaskInstance task = new TaskInstance();
        task.setName("approval 1");
        task.setDefinition(def);
        task.setOwner("Configurator");
        task.setCache(lh.getCache());
        lh.checkinObject(task, null);

        WorkflowExecutor ex = new WorkflowExecutor();
        // false: the process stopped at the manual action; getNewWorkItems then holds the ids of
        // the items that run created, and here there is exactly one.
        assertFalse(ex.run(lh, task));
        List ids = ex.getNewWorkItems();
        assertEquals(1, ids.size());
        String id = (String)ids.get(0);
        WorkItem item = (WorkItem)lh.getObjectIfExists(Type.WORK_ITEM, id);
        assertEquals("Configurator", item.getOwner());
        assertEquals("Approve", item.getActivityName());
        // The item carries the owner, the activity that waits on it and the action's argument.
        assertEquals("access", item.getVariable("request"));

        // the task goes to the repository and comes back with its case
        TaskInstance stored = (TaskInstance)XmlObjectFactory.create(task.toXml());
        // The copy made from the task's XML is given the context's cache as the original was.
        stored.setCache(lh.getCache());
        // With the item still incomplete, a run on the rebuilt task waits again and returns false.
        assertFalse(new WorkflowExecutor().run(lh, stored));

        // The decision goes on the item as APPROVAL, and it is checked in again so that the next
        // run reads the completed copy.
        item.setVariable("APPROVAL", approval);
        item.setComplete(true);
        lh.checkinObject(item, null);
        // true: the process reached end, and the completed item has been removed from the map.
        assertTrue(new WorkflowExecutor().run(lh, stored));
        assertNull(lh.getObjectIfExists(Type.WORK_ITEM, id));
        return stored;
    }

    /**
     * Outer's start calls the embedded Inner process with n=21 and copies Inner's doubled back as
     * answer. It moves to right only if rule IsFortyTwo holds for value=answer, and otherwise to
     * wrong. Inner's single action calls Doubler with n passed by reference.
     */
    static final String NESTED =
          "<WFProcess name='Outer'>\n"
        + "  <Activity name='start'>\n"
        + "    <Action name='sub' process='Inner'>\n"
        + "      <Argument name='n' value='21'/>\n"
        + "      <Return from='doubled' to='answer'/>\n"
        + "    </Action>\n"
        + "    <Transition to='right'>\n"
        + "      <rule name='IsFortyTwo'><argument name='value'><ref>answer</ref></argument></rule>\n"
        + "    </Transition>\n"
        + "    <Transition to='wrong'/>\n"
        + "  </Activity>\n"
        + "  <Activity name='right'>\n"
        + "    <Action name='say'><expression><set name='verdict'><s>right</s></set></expression></Action>\n"
        + "    <Transition to='end'/>\n"
        + "  </Activity>\n"
        + "  <Activity name='wrong'>\n"
        + "    <Action name='say'><expression><set name='verdict'><s>wrong</s></set></expression></Action>\n"
        + "    <Transition to='end'/>\n"
        + "  </Activity>\n"
        + "  <Activity name='end'/>\n"
        + "  <WFProcess name='Inner'>\n"
        + "    <Variable name='doubled'/>\n"
        + "    <Activity name='start'>\n"
        + "      <Action name='double' application='com.garrefen.workflow.WorkflowExecutorTest$Doubler'>\n"
        + "        <Argument name='n'><ref>n</ref></Argument>\n"
        + "      </Action>\n"
        + "      <Transition to='end'/>\n"
        + "    </Activity>\n"
        + "    <Activity name='end'/>\n"
        + "  </WFProcess>\n"
        + "</WFProcess>\n";

    /** An application that doubles its argument n into the variable doubled. */
    public static class Doubler implements WorkflowApplication {
        public void init() { }

        public void destroy() { }

        /**
         * Reads argument n, doubles it (21 gives "42") and stores it as a string in doubled; the
         * checked GarrefenException is rethrown unchecked, and no result is returned.
         */
        public GarrefenResult call(WorkflowContext context) {
            try {
                context.setVariable("doubled", String.valueOf(2 * Util.getInt(context.getArgument("n"))));
            } catch (GarrefenException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }
    }

    @Test
    public void subprocessApplicationAndRuleDecideTheTransition() throws Exception {
        Context lh = new Context();
        // The rule is checked in first so that the transition can resolve IsFortyTwo by name from
        // the context.
        lh.checkinObject((Rule)XmlObjectFactory.create(
            "<Rule name='IsFortyTwo'><eq><ref>value</ref><s>42</s></eq></Rule>"), null);
        TaskDefinition def = new TaskDefinition();
        def.setName("Outer");
        def.setExtension((WFProcess)XmlObjectFactory.create(NESTED));
        lh.checkinObject(def, null);
        TaskInstance task = new TaskInstance();
        task.setName("outer 1");
        task.setDefinition(def);
        task.setCache(lh.getCache());
        lh.checkinObject(task, null);

        // No manual action stops this process, so a single run reaches end and returns true;
        // answer holds Inner's "42", so the rule chose right.
        assertTrue(new WorkflowExecutor().run(lh, task));
        assertEquals("42", task.getVariable("answer"));
        assertEquals("right", task.getVariable("verdict"));
    }

    @Test
    public void approvedItemTakesTheApprovePath() throws Exception {
        // "true" meets the eq condition, so the Approved branch sets decision.
        assertEquals("approved", decide("true").getVariable("decision"));
    }

    @Test
    public void rejectedItemTakesTheRejectPath() throws Exception {
        // "false" fails the condition, so the unconditional transition leads to Rejected.
        assertEquals("rejected", decide("false").getVariable("decision"));
    }
}
