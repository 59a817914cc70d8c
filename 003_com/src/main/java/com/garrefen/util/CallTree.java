/*
 * Keeps a process-wide registry of call nodes, keyed by method name, in the static _singleton.
 * recordCall and recordReturn create nodes on demand and link each caller and callee in both
 * directions. The query methods look nodes up without creating them and return null when nothing
 * is found. Statistics and name lists are read from a sorted snapshot taken by getNodes. clear
 * empties the registry and also clears CallStack's stacks. A tree built from XML holds its own
 * map, but toXml always writes the singleton's nodes.
 */
package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * CallTree represents method call data.
 */
public class CallTree extends AbstractXmlObject {
    public static final String code_id = "$Id: CallTree.java,v 1.4 2009/03/06 20:01:15 devuser1 Exp $";

    private static final String CLASS = "com.garrefen.util.CallTree";

    private static final com.sun.idm.logging.trace.Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Shared instance that every static method reads and writes; it is built with the
     * package-private constructor, so it starts with an empty map.
     */
    static CallTree _singleton = new CallTree();

    /**
     * Map from method name to CallNode, wrapped by Collections.synchronizedMap; clear(true)
     * replaces it with a fresh map.
     */
    private Map _nodes = newNodeMap();

    CallTree() {
    }

    /**
     * Records a call from caller to callee in the process-wide call tree.
     */
    public static void recordCall(String caller, String callee) {
        CallNode nodeCaller = null;
        CallNode nodeCallee = null;
        // A name with Util.length of zero gets no node, so a blank side leaves the other side's
        // node created but unlinked.
        if (Util.length(caller) > 0) {
            nodeCaller = getNode(caller, true);
        }
        if (Util.length(callee) > 0) {
            nodeCallee = getNode(callee, true);
        }
        // don't record the call if either the caller or callee is null or zero length
        if ((nodeCaller != null) && (nodeCallee != null) && (Util.length(callee) > 0) && (Util.length(caller) > 0)) {
            // The link is recorded in both directions so each node can later list the other
            // through listCalleeNames or listCallerNames.
            nodeCaller.recordCallee(callee);
            nodeCallee.recordCaller(caller);
        }
    }

    /**
     * Records the call first, so a return with no earlier recordCall still creates both nodes and
     * the link. The elapsed time and error flag are then charged to the callee for this caller. A
     * blank callee gives a null node, and nothing is charged.
     */
    public static void recordReturn(String caller, String callee, long elapsedTime, boolean isError) {
        recordCall(caller, callee);
        CallNode nodeCallee = getNode(callee, true);
        if (nodeCallee != null) {
            nodeCallee.recordReturn(caller, elapsedTime, isError);
        }
    }

    /**
     * Returns null, not an empty array, when no calls have been recorded; entries follow the
     * sorted order of getNodes.
     */
    public static CallStatistics[] getStatistics() {
        CallStatistics[] statsArray = null;
        CallNode[] nodeArray = getNodes();
        if ((nodeArray != null) && (nodeArray.length > 0)) {
            statsArray = new CallStatistics[nodeArray.length];
            for (int i = 0; i < nodeArray.length; i++) {
                CallNode node = nodeArray[i];
                CallStatistics cs = node.getAggregateStatistics();
                // add the cs to the array
                statsArray[i] = cs;
            }
        }
        return statsArray;
    }

    public static CallStatistics getStatistics(String methodName) {
        CallStatistics cs = null;
        // addIfMissing is false so that a query never adds an empty node for an unknown name.
        CallNode node = getNode(methodName, false);
        if (node != null) {
            cs = node.getAggregateStatistics();
        }
        return cs;
    }

    public static CallStatistics getStatistics(String methodName, String caller) {
        CallStatistics cs = null;
        CallNode node = getNode(methodName, false);
        if (node != null) {
            // Unlike the one-argument overload, this counts only the calls that came from the
            // given caller.
            cs = node.getCallerSpecificStatistics(caller);
        }
        return cs;
    }

    public static List listCallersOf(String methodName) {
        List callers = null;
        CallNode node = getNode(methodName, false);
        if (node != null) {
            callers = node.listCallerNames();
        }
        return callers;
    }

    public static List listCalledBy(String methodName) {
        List calledBy = null;
        CallNode node = getNode(methodName, false);
        if (node != null) {
            calledBy = node.listCalleeNames();
        }
        return calledBy;
    }

    /**
     * Returns null when the registry is empty; otherwise the names follow the sorted order of
     * getNodes.
     */
    public static synchronized List listMethodNames() {
        List methodNames = null;
        CallNode[] nodeArray = getNodes();
        if ((nodeArray != null) && (nodeArray.length > 0)) {
            methodNames = new ArrayList(nodeArray.length);
            for (int i = 0; i < nodeArray.length; i++) {
                CallNode node = nodeArray[i];
                methodNames.add(node.getMethodName());
            }
        }
        return methodNames;
    }

    /**
     * Copies the values while holding the map's own lock, so a concurrent put cannot change the
     * collection during toArray. The copy is sorted by CallNode's natural ordering, which gives
     * every reader a stable order.
     */
    private static CallNode[] getNodes() {
        CallNode[] nodeArray = null;
        synchronized (_singleton._nodes) {
            Collection nodeValues = _singleton._nodes.values();
            nodeArray = new CallNode[nodeValues.size()];
            nodeValues.toArray(nodeArray);
            Arrays.sort(nodeArray);
        }
        return nodeArray;
    }

    static void clear() {
        clear(false);
    }

    /**
     * With force false, the map is cleared only when it has entries. For example, 0 nodes leaves
     * it untouched. With force true, it is cleared and then replaced by a new synchronized map.
     * The method is static synchronized, so it shares the CallTree.class lock with getNode.
     */
    static synchronized void clear(boolean force) {
        final String METHOD = "clear";
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD, "force=" + force);
        }
        int numNodes = 0;
        // When force is true, numNodes stays 0, so the trace line shows 0 whatever the real size
        // is.
        if (!force && (_singleton._nodes != null)) {
            numNodes = _singleton._nodes.size();
        }
        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "numNodes=" + numNodes);
        }

        if (force || (numNodes > 0)) {
            _singleton._nodes.clear();
            if (force) {
                _singleton._nodes = newNodeMap();
            }
        }

        // Call stacks are cleared on every path, even when the node map was left as it was.
        CallStack.clearCallStacks();

        TRACE.exit1(METHOD);
    }

    private static Map newNodeMap() {
        return Collections.synchronizedMap(new HashMap());
    }

    /**
     * Holding the CallTree.class lock makes the get-then-put atomic for all callers of getNode, so
     * two threads cannot create two nodes for one name. A blank name returns null whatever
     * addIfMissing is.
     */
    static synchronized CallNode getNode(String methodName, boolean addIfMissing) {
        final String METHOD = "getNode";
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, "methodName=" + methodName + ", addIfMissing=" + addIfMissing);
        }
        CallNode node = null;
        if (Util.length(methodName) > 0) {
            node = (CallNode) _singleton._nodes.get(methodName);
            if ((node == null) && (addIfMissing)) {
                node = new CallNode(methodName);
                _singleton._nodes.put(methodName, node);
            }
        }
        TRACE.exit2(METHOD, node);
        return node;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // XML
    //
    ////////////////////////////////////////////////////////////////////////////

    public static final String ELEMENT = "CallTree";

    public String getElementName() {
        return ELEMENT;
    }

    /**
     * getElementsByTagName collects CallNode elements at any depth, in document order. If two
     * elements share a method name, the later one replaces the earlier.
     */
    public CallTree(Element e) throws GarrefenException {
        if (e != null) {
            NodeList callNodes = e.getElementsByTagName("CallNode");
            int len = callNodes.getLength();
            for (int i = 0; i < len; i++) {
                Element elCallNode = (Element) callNodes.item(i);
                CallNode cn = new CallNode(elCallNode);
                _nodes.put(cn.getMethodName(), cn);
            }
        }
    }

    /**
     * Replaces the nodes of this tree with those of a CallTree document
     * written by toXml.
     */
    public void fromXml(String xml) throws GarrefenException {
        Element e = XmlUtil.getDefault().parseString(xml).getDocumentElement();
        // The document is parsed into a separate tree first, so a parse or GarrefenException
        // failure leaves the current nodes unchanged.
        CallTree loaded = new CallTree(e);
        // Uses the same lock as the static synchronized methods, so no getNode or clear call sees
        // the map half replaced.
        synchronized (CallTree.class) {
            _nodes.clear();
            _nodes.putAll(loaded._nodes);
        }
    }

    /**
     * @see com.garrefen.util.AbstractXmlObject#toXml(java.lang.StringBuffer, int)
     */
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        CallNode[] nodeArray = getNodes();
        // An empty registry is written as a self-closed CallTree element with no children.
        if ((nodeArray == null) || (nodeArray.length == 0)) {
            XmlUtil.closeStartTagAndEndElement(b);
        } else {
            XmlUtil.closeStartTag(b);
            for (int i = 0; i < nodeArray.length; i++) {
                CallNode callNode = nodeArray[i];
                // Each node is written four columns deeper than the enclosing CallTree tags.
                callNode.toXml(b, indent + 4);
            }
            XmlUtil.addEndTag(b, indent, ELEMENT);
        }
    }

}
