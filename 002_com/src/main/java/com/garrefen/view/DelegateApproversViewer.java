package com.garrefen.view;

import com.garrefen.object.WorkItemType;

/**
 * The delegation of a user's approvals ("DelegateApprovers:<user>"): a
 * work item delegation for the type "approval".
 */
public class DelegateApproversViewer extends DelegateWorkItemsViewer {

    public static final String code_id =
        "$Id: DelegateApproversViewer.java,v 1.1 2026/12/17 devuser Exp $";

    protected String getWorkItemType() {
        return WorkItemType.APPROVAL;
    }
}
