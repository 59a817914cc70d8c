package com.garrefen.util;

/**
 * Place a breakpoint in your jsp by adding the following jsp page directive
 *
 *   <%@page import="com.garrefen.util.JspBreakpoint" %>
 *   <% JspBreakpoint dummy1 = new JspBreakpoint(); %>
 *
 */
public class JspBreakpoint
{
    public static final String code_id = "$Id: JspBreakpoint.java,v 1.5 2008/11/05 21:58:58 jdoe Exp $";

    int i = 0;

    public JspBreakpoint()
    {
        // Statements to set a breakpoint on
        int p = 0;
        // These assignments only give a debugger a line to stop on.
        p = i;
        i = p;
    }
}
