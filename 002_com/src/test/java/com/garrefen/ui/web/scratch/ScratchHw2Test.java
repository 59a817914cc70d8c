package com.garrefen.ui.web.scratch;

import com.garrefen.object.*;
import com.garrefen.session.Session;
import com.garrefen.ui.web.WebPagesFixture;
import org.junit.Test;

public class ScratchHw2Test extends WebPagesFixture
{
    @Test
    public void scratch() throws Exception
    {
        TaskTemplate tt = new TaskTemplate();
        tt.setName("Weak passwords");
        tt.setDefinitionRef(new ObjectRef(Type.TASK_DEFINITION, "ResourceRiskAnalysis"));
        tt.setTaskType("Scanner");
        tt.setSubtype("SUBTYPE_REPORT_TASK");
        _repo.add(tt, "test");
        Session s = session();
        RepositoryResult rr = s.listObjects(Type.TASK_TEMPLATE, (AttributeCondition[])null);
        while (rr.hasNext()) { RepositoryResult.Row r = rr.next(); System.out.println("ALL " + r.getName() + " " + r.getAttributes()); }
        rr = s.listObjects(Type.TASK_TEMPLATE, new AttributeCondition[] { new AttributeCondition(Attribute.TASK_TYPE, AttributeCondition.Operator.EQUALS, "Scanner") });
        while (rr.hasNext()) System.out.println("TT " + rr.next().getName());
        rr = s.listObjects(Type.TASK_TEMPLATE, new AttributeCondition[] { new AttributeCondition(Attribute.SUBTYPE, AttributeCondition.Operator.EQUALS, "SUBTYPE_REPORT_TASK") });
        while (rr.hasNext()) System.out.println("ST " + rr.next().getName());
        System.out.println(s.getObject(Type.TASK_TEMPLATE, "Weak passwords").toXml());
    }
}
