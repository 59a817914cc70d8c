/*
 * Parses one small workflow and checks the messages WorkflowValidator reports at two severity
 * thresholds. The process has three faults: an owner expression referring to an undeclared
 * variable, a transition to a missing activity, and an activity with no incoming transition. The
 * second test checks that an action declared with application "provision" is read as a call to the
 * workflow services class.
 */
package com.garrefen.object;

import static org.junit.Assert.assertEquals;

import com.garrefen.msgcat.Message;
import com.garrefen.util.XmlObjectFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class WorkflowValidatorTest {

    /**
     * The "approve" activity's Owner refers to approver, which is not declared, and its only
     * transition leads to nowhere; no transition leads to "end".
     */
    private static final String PROCESS =
          "<WFProcess name='Create User'>\n"
        + "  <Variable name='user'/>\n"
        + "  <Variable name='WF_ACCOUNT_CREATED'/>\n"
        + "  <Activity name='start'>\n"
        + "    <Action name='create' application='provision'/>\n"
        + "    <Transition to='approve'/>\n"
        + "  </Activity>\n"
        + "  <Activity name='approve'>\n"
        + "    <ManualAction name='Approve'><Owner><ref>approver</ref></Owner></ManualAction>\n"
        + "    <Transition to='nowhere'/>\n"
        + "  </Activity>\n"
        + "  <Activity name='end'/>\n"
        + "</WFProcess>\n";

    /**
     * Turns each message into its id plus its parameter list, for example
     * WF_VALIDATION_TRANS_UNKNOWN_TARGET[nowhere], or the bare id when parameters are null. This
     * lets whole results be compared in order as string lists.
     */
    private List validate(WFProcess p, WorkflowValidator.Severity threshold) {
        List messages = new WorkflowValidator(new SimulatedLighthouseContext(), p, threshold).validate();
        List found = new ArrayList();
        for (int i = 0; i < messages.size(); i++) {
            Message m = ((WorkflowValidator.ValidationMessage)messages.get(i)).getMessage();
            Object[] params = m.getParameters();
            found.add(m.getId() + ((params == null) ? "" : Arrays.asList(params).toString()));
        }
        return found;
    }

    @Test
    public void workflowProblemsAreReported() throws Exception {
        WFProcess p = (WFProcess)XmlObjectFactory.create(PROCESS);
        assertEquals(Arrays.asList("WF_VALIDATION_UNRESOLVED_VARIABLE[approver]",
                                   "WF_VALIDATION_TRANS_UNKNOWN_TARGET[nowhere]",
                                   "WF_VALIDATION_NO_INBOUND"),
                     validate(p, WorkflowValidator.Severity.ALL));
        // At ERROR only the unknown target is reported, so the other two messages rank below error
        // severity.
        assertEquals(Arrays.asList("WF_VALIDATION_TRANS_UNKNOWN_TARGET[nowhere]"),
                     validate(p, WorkflowValidator.Severity.ERROR));
    }

    @Test
    public void theProvisionShortcutCallsTheWorkflowServices() throws Exception {
        WFProcess p = (WFProcess)XmlObjectFactory.create(PROCESS);
        // This is the first action of "start", which the XML declared only with
        // application='provision'.
        WFProcess.Action create = p.getActivities()[0].getActions()[0];
        assertEquals("com.garrefen.session.WorkflowServices", create.getApplication());
        // The shortcut is turned into an argument named op on the services application.
        assertEquals("provision", create.getArgument("op").getValue());
    }
}
