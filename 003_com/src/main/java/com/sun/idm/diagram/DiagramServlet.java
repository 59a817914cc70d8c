/*
 * Draws a Diagram as a PNG image in response to a request. Each Diagram node becomes a JGraph
 * cell, styled by its state, and each transition becomes an edge between ports on two cells. The
 * cells are laid out with the Sugiyama algorithm and drawn into an image. The image is written to
 * the response. buildScriptTag produces the HTML that points a page at this servlet's mapping, and
 * Diagram.generateHtml calls it.
 */
package com.sun.idm.diagram;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.servlet.ContentServlet;
import com.sun.idm.util.ImageUtil;
import com.sun.idm.xml.XMLStreamObject;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.xml.stream.XMLStreamException;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

/**
 * The <code>Servlet</code> used to handle the rendering requests.
 */
public class DiagramServlet
    extends ContentServlet<Diagram>
{

    public static final String code_id = "$Id: DiagramServlet.java,v 1.6 2008/11/05 21:58:04 devuser Exp $";

    private static final Trace TRACE = TraceManager.getTrace(DiagramServlet.class.getName());

    public static final String SERVLET_MAPPING = "servlet/diagramproducer";

    public static void buildScriptTag(XMLStreamObject content, Writer wrt)
        throws XMLStreamException
    {

        // Delegates with this servlet's mapping, so the generated tag requests content from this
        // servlet.
        ContentServlet.buildScriptTag(content, SERVLET_MAPPING, wrt);
    }

    public String getServletMapping() {
        return SERVLET_MAPPING;
    }

    /**
     * Supplies the empty Diagram that ContentServlet works with as this servlet's content type.
     */
    public Diagram newInstance() {
        return new Diagram();
    }

    public void render(Diagram content, HttpServletResponse response, String uri)
        throws IOException
    {

        final String METHOD = "render";

        TRACE.entry1(METHOD);

        // The graph is made read-only, gridless and white-backed before the model is set, so the
        // image shows only the diagram.
        JGraph graph = new JGraph();
        graph.setEditable(false);
        graph.setGridVisible(false);
        graph.setBackground(Color.white);
        graph.setModel(new DiagramGraphModel(content, uri));

        SugiyamaLayoutAlgorithm algo = new SugiyamaLayoutAlgorithm();
        // The layout is applied to the graph before it is drawn into the image.
        algo.perform(graph, true, new Point(160, 100));

        BufferedImage graphImage = ImageUtil.createImage(graph);
        // The content type is set before the response stream is opened and written.
        response.setContentType("image/png");
        OutputStream ous = response.getOutputStream();
        ImageIO.write(graphImage, "png", ous);

        TRACE.exit1(METHOD);
    }
    
    /**
     * Converts the nodes and transitions of a Diagram into JGraph cells, ports and edges, all
     * inserted into the model in one call.
     */
    static class DiagramGraphModel
        extends DefaultGraphModel
    {

        private static final String PATTERN = "<html><div style='text-align:center'><B>{0}</B></html>";
        private static final String ICON_FINISHED = "/images/alerts/success_medium.gif";

        public DiagramGraphModel(Diagram diagram, String iconURI) {

            List<DefaultGraphCell> graphElements  = new ArrayList<DefaultGraphCell>();
            Map<Node, DefaultGraphCell> nodeMap = new HashMap<Node, DefaultGraphCell>();

            for (Node n : diagram.getNodes()) {

                String label = MessageFormat.format(PATTERN, n.getName());
                final DefaultGraphCell cell = new DefaultGraphCell(label);

                Color bgColor = Color.WHITE;
                String iconURL = null;

                // FINISHED nodes get the success icon, loaded from under the given URI. WAITING
                // nodes get a light gray gradient. Any other state, including null, stays white
                // with no icon.
                if (Node.State.FINISHED.equals(n.getState())) {
                    iconURL = iconURI + ICON_FINISHED;
                } else if (Node.State.WAITING.equals(n.getState())) {
                    bgColor = Color.LIGHT_GRAY;
                }

                applyDefaultAttributes(cell, bgColor, iconURL);

                graphElements.add(cell);
                // The map lets the second pass find the cell of each transition's target node.
                nodeMap.put(n, cell);
            }

            ConnectionSet connectionSet  = new ConnectionSet();

            for (Map.Entry<Node, DefaultGraphCell> entry : nodeMap.entrySet()) {

                // One source port per node is shared by all of that node's outgoing edges, while
                // each transition adds a new target port on its target cell.
                DefaultPort sourcePort = new DefaultPort();

                DefaultGraphCell sourceCell = entry.getValue();
                sourceCell.add(sourcePort);
                graphElements.add(sourcePort);

                for (Transition t : entry.getKey().getTransitions()) {
                    DefaultPort targetPort = new DefaultPort();

                    // A transition's id is the index of its target in the diagram's node list, the
                    // same number addNode assigns.
                    Node targetNode = diagram.getNode(t.getId());
                    DefaultGraphCell targetCell = nodeMap.get(targetNode);
                    targetCell.add(targetPort);

                    DefaultEdge edge = new DefaultEdge();
                    applyDefaultEdgeAttributes(edge);

                    connectionSet.connect(edge, sourcePort, targetPort);

                    graphElements.add(edge);
                    graphElements.add(targetPort);
                }
            }

            // Cells, ports and edges are inserted together with their connections, so the edges
            // are wired to ports already in the model.
            insert(graphElements.toArray(),  null, connectionSet, null, null);
        }

        private void applyDefaultAttributes(DefaultGraphCell cell, Color gradientColor, String iconURL) {
            AttributeMap attrs = cell.getAttributes();
            ImageIcon icon = null;
            if (null != iconURL) {
                try {
                    // A malformed URL simply leaves the cell without an icon rather than failing
                    // the render.
                    icon = new ImageIcon(new URL(iconURL));
                } catch (MalformedURLException e) {
                    icon = null;
                }
            }
            if (null != icon) {
                GraphConstants.setIcon(attrs, icon);
            }
            GraphConstants.setBorder(attrs,  BorderFactory.createEtchedBorder());
            // Every cell starts with the same 150 by 75 bounds at the origin.
            GraphConstants.setBounds(attrs, new Rectangle(0, 0, 150, 75));
            GraphConstants.setHorizontalAlignment(attrs, SwingConstants.CENTER);
            GraphConstants.setGradientColor(attrs, gradientColor);
            GraphConstants.setOpaque(attrs, true);
        }   

        private void applyDefaultEdgeAttributes(DefaultEdge edge) {
            AttributeMap attrs = edge.getAttributes();
            GraphConstants.setLineEnd(attrs, 4);
            GraphConstants.setLineStyle(attrs, GraphConstants.STYLE_BEZIER);
            GraphConstants.setEndFill(attrs,  true);            
        }
    }
}
