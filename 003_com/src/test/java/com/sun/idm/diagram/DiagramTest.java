/*
 * Builds a three-node workflow with a loop back to the first node. It checks that writing the
 * diagram to XML and reading it back through a DOM gives an equal diagram with an equal hash code,
 * and that the Sugiyama layout puts start, approve and end on successive layers 100 units apart.
 */
package com.sun.idm.diagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.idm.xml.XMLStreamUtils;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jgraph.JGraph;
import org.jgraph.graph.GraphConstants;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class DiagramTest {

    private static Diagram workflow() {
        Diagram diagram = new Diagram();
        Node start = diagram.addNode("start");
        Node approve = diagram.addNode("approve");
        Node end = diagram.addNode("end");
        start.setState(Node.State.FINISHED);
        approve.setState(Node.State.ACTIVE);
        start.addTransition(approve.getId(), true);
        approve.addTransition(end.getId(), false);
        approve.addTransition(start.getId(), false);   // a loop back
        return diagram;
    }

    @Test
    public void diagramReadBackFromDomEqualsOriginal() throws Exception {
        Diagram diagram = workflow();
        String xml = XMLStreamUtils.toXMLString(diagram);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace-aware parsing gives the elements namespace URIs and local names.
        dbf.setNamespaceAware(true);
        Element element = dbf.newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement();

        // The empty Diagram passed in is filled from the element and returned.
        Diagram copy = (Diagram) XMLStreamUtils.dom2XMLStreamObject(new Diagram(), element);
        assertEquals(diagram, copy);
        assertEquals(diagram.hashCode(), copy.hashCode());
        // Renaming one node in the copy must break equality, so node names take part in equals.
        copy.getNode(2).setName("done");
        assertNotEquals(diagram, copy);
    }

    @Test
    public void layoutPutsEachStepOnItsOwnLayer() throws Exception {
        System.setProperty("java.awt.headless", "true");
        JGraph graph = new JGraph();
        graph.setModel(new DiagramServlet.DiagramGraphModel(workflow(), ""));
        // The test expects the 100 of this spacing point as the vertical gap between layers.
        new SugiyamaLayoutAlgorithm().perform(graph, true, new Point(160, 100));

        Object[] cells = org.jgraph.graph.DefaultGraphModel.getRoots(graph.getModel());
        double[] y = new double[3];
        int n = 0;
        // Only vertices are collected, in root order, which the checks below take as start,
        // approve, end.
        for (Object cell : cells) {
            if (org.jgraph.graph.DefaultGraphModel.isVertex(graph.getModel(), cell)) {
                Rectangle2D b = GraphConstants.getBounds(graph.getModel().getAttributes(cell));
                y[n++] = b.getY();
            }
        }
        assertEquals(3, n);
        // start -> approve -> end, the loop back is ignored
        assertEquals(0, y[0], 0.1);
        assertEquals(100, y[1], 0.1);
        assertEquals(200, y[2], 0.1);
    }
}
