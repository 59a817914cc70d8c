package com.sun.idm.diagram;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;

/**
 * A layered (Sugiyama-style) layout of the vertices of a JGraph: edges that
 * close a cycle are ignored, each vertex goes to the layer after the longest
 * path leading to it, the vertices of each layer are ordered by the mean
 * position of their neighbours in the layers above and below (a few sweeps
 * down and up), and layers are placed top to bottom, one grid step apart.
 */
public class SugiyamaLayoutAlgorithm {

    public static final String code_id = "$Id: SugiyamaLayoutAlgorithm.java,v 1.1 2026/12/17 devuser Exp $";

    /** Number of down-and-up ordering sweeps */
    private static final int SWEEPS = 4;

    public SugiyamaLayoutAlgorithm() {
    }

    /**
     * Moves the vertices of the graph to their layered positions.
     *
     * @param graph the graph
     * @param applyToAll true to lay out every vertex, false for the selected
     * ones only
     * @param spacing horizontal (x) and vertical (y) distance between the
     * top-left corners of neighbouring vertices
     */
    public void perform(JGraph graph, boolean applyToAll, Point spacing) {
        GraphModel model = graph.getModel();
        Object[] cells = applyToAll ? DefaultGraphModel.getRoots(model) : graph.getSelectionCells();
        List vertices = new ArrayList();
        for (int i = 0; cells != null && i < cells.length; i++) {
            if (DefaultGraphModel.isVertex(model, cells[i])) {
                vertices.add(cells[i]);
            }
        }
        if (vertices.isEmpty()) {
            return;
        }

        // successors of each vertex, in model order
        Map successors = new HashMap();
        Set vertexSet = new HashSet(vertices);
        for (int i = 0; i < vertices.size(); i++) {
            Object v = vertices.get(i);
            List next = new ArrayList();
            Object[] edges = DefaultGraphModel.getOutgoingEdges(model, v);
            for (int j = 0; edges != null && j < edges.length; j++) {
                Object target = DefaultGraphModel.getTargetVertex(model, edges[j]);
                if (target != null && target != v && vertexSet.contains(target)
                        && !next.contains(target)) {
                    next.add(target);
                }
            }
            successors.put(v, next);
        }

        List layers = assignLayers(vertices, removeCycles(vertices, successors));
        orderLayers(layers, successors);
        place(graph, layers, spacing);
    }

    /**
     * The successors without the edges that close a cycle (back edges of a
     * depth-first search started at each unvisited vertex in model order).
     */
    private static Map removeCycles(List vertices, Map successors) {
        Map acyclic = new HashMap();
        Set done = new HashSet();
        Set onPath = new HashSet();
        for (int i = 0; i < vertices.size(); i++) {
            visit(vertices.get(i), successors, acyclic, done, onPath);
        }
        return acyclic;
    }

    private static void visit(Object v, Map successors, Map acyclic, Set done, Set onPath) {
        if (done.contains(v)) {
            return;
        }
        onPath.add(v);
        List kept = new ArrayList();
        List next = (List) successors.get(v);
        for (int i = 0; i < next.size(); i++) {
            Object w = next.get(i);
            if (!onPath.contains(w)) {
                kept.add(w);
                visit(w, successors, acyclic, done, onPath);
            }
        }
        acyclic.put(v, kept);
        onPath.remove(v);
        done.add(v);
    }

    /**
     * Layer of each vertex: 0 for a vertex nothing leads to, else one more
     * than the deepest vertex leading to it.
     */
    private static List assignLayers(List vertices, Map acyclic) {
        Map indegree = new HashMap();
        for (int i = 0; i < vertices.size(); i++) {
            indegree.put(vertices.get(i), new int[1]);
        }
        for (int i = 0; i < vertices.size(); i++) {
            List next = (List) acyclic.get(vertices.get(i));
            for (int j = 0; j < next.size(); j++) {
                ((int[]) indegree.get(next.get(j)))[0]++;
            }
        }
        Map layerOf = new HashMap();
        List queue = new ArrayList();
        for (int i = 0; i < vertices.size(); i++) {
            Object v = vertices.get(i);
            if (((int[]) indegree.get(v))[0] == 0) {
                queue.add(v);
                layerOf.put(v, Integer.valueOf(0));
            }
        }
        // topological order: a vertex is placed once all its predecessors are
        for (int q = 0; q < queue.size(); q++) {
            Object v = queue.get(q);
            int layer = ((Integer) layerOf.get(v)).intValue();
            List next = (List) acyclic.get(v);
            for (int j = 0; j < next.size(); j++) {
                Object w = next.get(j);
                Integer current = (Integer) layerOf.get(w);
                if (current == null || current.intValue() < layer + 1) {
                    layerOf.put(w, Integer.valueOf(layer + 1));
                }
                if (--((int[]) indegree.get(w))[0] == 0) {
                    queue.add(w);
                }
            }
        }
        List layers = new ArrayList();
        for (int i = 0; i < vertices.size(); i++) {
            Object v = vertices.get(i);
            int layer = ((Integer) layerOf.get(v)).intValue();
            while (layers.size() <= layer) {
                layers.add(new ArrayList());
            }
            ((List) layers.get(layer)).add(v);
        }
        return layers;
    }

    /**
     * Orders each layer by the barycenter of the vertices' neighbours in the
     * previous layer (sweeping down) and in the next layer (sweeping up).
     */
    private static void orderLayers(List layers, Map successors) {
        Map predecessors = new HashMap();
        for (int l = 0; l < layers.size(); l++) {
            List layer = (List) layers.get(l);
            for (int i = 0; i < layer.size(); i++) {
                predecessors.put(layer.get(i), new ArrayList());
            }
        }
        for (int l = 0; l < layers.size(); l++) {
            List layer = (List) layers.get(l);
            for (int i = 0; i < layer.size(); i++) {
                Object v = layer.get(i);
                List next = (List) successors.get(v);
                for (int j = 0; j < next.size(); j++) {
                    ((List) predecessors.get(next.get(j))).add(v);
                }
            }
        }
        for (int sweep = 0; sweep < SWEEPS; sweep++) {
            for (int l = 1; l < layers.size(); l++) {
                sortByBarycenter((List) layers.get(l), (List) layers.get(l - 1), predecessors);
            }
            for (int l = layers.size() - 2; l >= 0; l--) {
                sortByBarycenter((List) layers.get(l), (List) layers.get(l + 1), successors);
            }
        }
    }

    private static void sortByBarycenter(List layer, List fixed, Map neighbours) {
        final Map position = new HashMap();
        for (int i = 0; i < fixed.size(); i++) {
            position.put(fixed.get(i), Integer.valueOf(i));
        }
        final Map barycenter = new HashMap();
        for (int i = 0; i < layer.size(); i++) {
            Object v = layer.get(i);
            List adjacent = (List) neighbours.get(v);
            double sum = 0;
            int count = 0;
            for (int j = 0; j < adjacent.size(); j++) {
                Integer p = (Integer) position.get(adjacent.get(j));
                if (p != null) {
                    sum += p.intValue();
                    count++;
                }
            }
            // a vertex without neighbours there keeps its place
            barycenter.put(v, Double.valueOf(count > 0 ? sum / count : i));
        }
        // stable sort: ties keep their current order
        Collections.sort(layer, new Comparator() {
            public int compare(Object a, Object b) {
                return ((Double) barycenter.get(a)).compareTo((Double) barycenter.get(b));
            }
        });
    }

    /**
     * Sets the bounds of each vertex: layers are centred on the widest one.
     */
    private static void place(JGraph graph, List layers, Point spacing) {
        int widest = 0;
        for (int l = 0; l < layers.size(); l++) {
            widest = Math.max(widest, ((List) layers.get(l)).size());
        }
        Map nested = new Hashtable();
        for (int l = 0; l < layers.size(); l++) {
            List layer = (List) layers.get(l);
            double offset = (widest - layer.size()) * spacing.x / 2.0;
            for (int i = 0; i < layer.size(); i++) {
                Object v = layer.get(i);
                Rectangle2D bounds = GraphConstants.getBounds(graph.getModel().getAttributes(v));
                double w = (bounds != null) ? bounds.getWidth() : 0;
                double h = (bounds != null) ? bounds.getHeight() : 0;
                AttributeMap attrs = new AttributeMap();
                GraphConstants.setBounds(attrs, new Rectangle2D.Double(offset + i * spacing.x,
                                                                       l * spacing.y, w, h));
                nested.put(v, attrs);
            }
        }
        graph.getGraphLayoutCache().edit(nested, null, null, null);
    }
}
