/*
 * Tests BasicTaskManager, which holds queues and tasks by unique name. UpperCaseTask, a
 * BasicBodyTask, takes items from the "in" queue, passes each through processOperation, and puts
 * the result on "out". The first test wires it in order: queues, then the task, then its thread,
 * then startTasks. It shuts the task down afterwards. The second test checks that duplicate or
 * unknown names raise exceptions.
 */
package com.sun.idm.util.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BasicTaskManagerTest {

    /** Upper-cases each string from "in" and puts it on "out". */
    static class UpperCaseTask extends BasicBodyTask {
        UpperCaseTask(TaskManager manager) {
            // The queues named here are added to the manager before the task is built in the test.
            super("upper", manager, "in", "out");
        }

        protected Object processOperation(Object input) {
            // Any item that is not a String fails the cast with ClassCastException.
            return ((String) input).toUpperCase();
        }
    }

    @Test
    public void taskMovesItemsFromQueueToQueueUntilShutdown() throws Exception {
        BasicTaskManager manager = new BasicTaskManager();
        manager.addQueue(new BasicQueue("in", manager));
        manager.addQueue(new BasicQueue("out", manager));
        UpperCaseTask task = new UpperCaseTask(manager);
        manager.addTask(task);
        task.createTaskThread();
        manager.startTasks(new Task[] {task});

        Queue in = manager.getQueue("in");
        Queue out = manager.getQueue("out");
        in.enQueue("alpha");
        in.enQueue("beta");
        // deQueueWait blocks up to the given timeout, and items come out in the order they went
        // in.
        assertEquals("ALPHA", out.deQueueWait(5000));
        assertEquals("BETA", out.deQueueWait(5000));

        manager.shutdownTask(task);
        // After shutdownTask the manager no longer knows the name "upper".
        assertFalse(manager.taskExists("upper"));
    }

    @Test
    public void namesAreUnique() throws Exception {
        BasicTaskManager manager = new BasicTaskManager();
        manager.addQueue(new BasicQueue("in", manager));
        try {
            // A second queue with an existing name is refused with AlreadyExistsException, and the
            // first one stays.
            manager.addQueue(new BasicQueue("in", manager));
            fail("second queue named in");
        } catch (AlreadyExistsException expected) {
        }
        assertTrue(manager.queueExists("in"));
        try {
            // An unknown queue name raises ObjectNotFoundException rather than returning null.
            manager.getQueue("missing");
            fail("unknown queue found");
        } catch (ObjectNotFoundException expected) {
        }
    }
}
