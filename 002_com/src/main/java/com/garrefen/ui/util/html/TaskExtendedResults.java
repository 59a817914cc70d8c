package com.garrefen.ui.util.html;

import javax.servlet.http.HttpSession;

/**
 * The extended results of a task (a repository result listed a page at
 * a time) are kept in the HTTP session while they are browsed.
 */
public class TaskExtendedResults
{
    /**
     * Session attribute holding the repository result being browsed.
     */
    public static final String ATT_REPOSITORY_RESULT = "taskExtendedResults";

    /**
     * Forgets the kept result, so the next listing fetches it anew.
     */
    public static void clearRepositoryResult(HttpSession session)
    {
        if (session != null)
            session.removeAttribute(ATT_REPOSITORY_RESULT);
    }
}
