package com.garrefen.expression;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.Util;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An ExEnvironment gathers expressions that see each other's definitions,
 * such as all the expressions of a form, the functions of a library or an
 * XPRESS file. The nodes sit under one top-level block, so a reference or
 * call in one expression resolves to a defvar or defun in another. The
 * block is also what a state loads as a library.
 */
public class ExEnvironment {

    /** The top-level block holding the expressions. */
    private ExBlock     _block;
    /** Every node linked into this environment. */
    private List        _nodes;
    /** Whether the links are current. */
    private boolean     _resolved;

    public ExEnvironment() {
    }

    /**
     * Returns the top-level block, or null when nothing has been loaded or
     * linked.
     */
    public ExBlock getBlock() {
        return _block;
    }

    /**
     * Parses an XPRESS file into the top-level block. The document element
     * may be a single expression, a block, or the "expression" wrapper
     * around any number of them.
     *
     * @param path  Path of the file.
     */
    public void loadFile(String path) throws GarrefenException {
        String xml = Util.readFile(path);
        Document doc = XmlUtil.getDefault().parseString(xml, false);
        Element root = (doc != null) ? doc.getDocumentElement() : null;
        if (root == null) {
            throw new GarrefenException("No XPRESS expression in " + path);
        }

        ExBlock block = null;
        if (root.getTagName().equals(ExParser.WRAPPER_ELEMENT)) {
            block = new ExBlock();
            block.setChildren(ExParser.parseChildren(root, false));
        }
        else {
            ExNode node = ExParser.parseElement(root, true);
            if (node instanceof ExBlock) {
                block = (ExBlock)node;
            }
            else {
                block = new ExBlock();
                block.addChild(node);
            }
        }

        _block = block;
        _nodes = null;
        _block.postProcess();
        _resolved = true;
    }

    /**
     * Adds a node to the environment. A node without a parent becomes a
     * child of the top-level block; the names it uses are bound by the next
     * resolve. A node that has a parent stays where it is and is resolved
     * with its own tree. Null nodes and nodes already linked are ignored.
     */
    public void link(ExNode node) {
        if (node != null) {
            if (_nodes == null) {
                _nodes = new ArrayList();
            }
            for (int i = 0; i < _nodes.size(); i++) {
                if (_nodes.get(i) == node) {
                    return;
                }
            }
            _nodes.add(node);

            if (_block == null) {
                _block = new ExBlock();
            }
            if (node.getParent() == null) {
                _block.addChild(node);
            }
            node.setEnvironment(this);
            _resolved = false;
        }
    }

    /**
     * Binds references to their defvars and calls to their defuns across
     * all the nodes of the environment, and numbers the variables of each
     * scope.
     */
    public void resolve() throws GarrefenException {
        if (!_resolved && (_block != null)) {
            _block.postProcess();
            _resolved = true;
        }
    }

    /**
     * Drops the call links, so the next resolve binds every call again,
     * for instance after defuns were added or replaced.
     */
    public void unresolve() {
        if (_block != null) {
            unresolve(_block);
        }
        if (_nodes != null) {
            for (int i = 0; i < _nodes.size(); i++) {
                unresolve((ExNode)_nodes.get(i));
            }
        }
        _resolved = false;
    }

    private void unresolve(ExNode node) {
        if (node instanceof ExCall) {
            ((ExCall)node).unresolve();
        }
        ExNode[] children = node.getChildren();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                unresolve(children[i]);
            }
        }
    }
}
