/*
 * Adds parent-map inheritance to the common map. The links are MapRefNode children of a single
 * MapRefHeaderNode that is created on first need. Every insertion goes through run, which adds
 * each TreeAction to the caller's composite and performs it at once, so the whole edit can be
 * undone as one. addParentMap anchors a parent and reverts the output anchor to it, while
 * addReverseParentMap swaps the structures and writes reversed value references.
 */
package com.valtano.transform.map;

import java.util.ArrayList;
import java.util.List;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.PasteException;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.expr.ExprRefCommonNode;

/**
 * The standard map (node class of type 190). Besides its two roots it may hold a map reference
 * header whose MapRefNodes name the maps it inherits from.
 */
public class StandardMapNodeImpl extends MapNodeImpl implements StandardMapNode
{
    public MapRefHeaderNode getMapRefHeader()
    {
        for (BaseNodeImpl c : _children) {
            if (c instanceof MapRefHeaderNode)
                return (MapRefHeaderNode)c;
        }
        return null;
    }

    public List<MapRefNode> getMapRefs()
    {
        List<MapRefNode> refs = new ArrayList<>();
        MapRefHeaderNode header = getMapRefHeader();
        // Every header child is cast to MapRefNode; without a header the list is empty.
        for (int i = 0; header != null && i < header.getChildCount(); i++)
            refs.add((MapRefNode)header.getChildAt(i));
        return refs;
    }

    protected MapRefNode addRef(StandardMapNode parent, TreeActionComposite action)
    {
        MapRefHeaderNode header = getMapRefHeader();
        if (header == null) {
            header = (MapRefHeaderNode)getRuntime().getType(201).createNode();
            header.setName("Parent maps");
            // The header insert is itself an undoable step, so undoing the edit also removes a
            // header created here.
            run(action, TreeAction.insertAction(this, header, -1));
        }
        MapRefNode ref = (MapRefNode)getRuntime().getType(202).createNode();
        ref.setParentMap(parent);
        run(action, TreeAction.insertAction(header, ref, -1));
        return ref;
    }

    /**
     * action must not be null; each step is added before it is performed so the composite holds it
     * even if it takes effect at once.
     */
    protected static void run(TreeActionComposite action, TreeAction a)
    {
        action.add(a);
        a.doAction();
    }

    public void addParentMap(StandardMapNode parent, MapElemNode inputElem, MapElemNode outputElem,
                             TreeActionComposite action)
    {
        if (parent == null || parent == this)
            throw new PasteException("A map cannot inherit from " + (parent == null ? "nothing" : "itself"));
        // All checks come before addRef, so a rejected parent or anchor leaves the map unchanged;
        // an anchor belongs here only when its getMapNode() is this map.
        if (inputElem == null || outputElem == null || inputElem.getMapNode() != this || outputElem.getMapNode() != this)
            throw new PasteException("The anchors must be elements of " + getName());
        MapRefNode ref = addRef(parent, action);
        ref.setInputMapElem(inputElem);
        ref.setOutputMapElem(outputElem);
        // Runs last, after the reference and both anchors are in place.
        outputElem.revertToParent(action, true);
    }

    /**
     * The reverse of parent: structures swapped, and each output element of parent whose value is
     * one input element gives the reverse mapping here.
     */
    public void addReverseParentMap(StandardMapNode parent, TreeActionComposite action)
    {
        if (parent == null)
            throw new PasteException("No map to reverse");
        // The structures are set before the reference is made so the anchors read afterwards are
        // the new roots. Example: if parent maps A to B, this map then maps B to A.
        run(action, TreeAction.propertyAction("Set input structure", this, "inputStruct", getInputStruct(),
                                              parent.getOutputStruct()));
        run(action, TreeAction.propertyAction("Set output structure", this, "outputStruct", getOutputStruct(),
                                              parent.getInputStruct()));
        MapRefNode ref = addRef(parent, action);
        ref.setReverseMapping(true);
        ref.setInputMapElem(getInputMapElem());
        ref.setOutputMapElem(getOutputMapElem());
        if (parent.getOutputMapElem() == null || getOutputMapElem() == null)
            return;
        List<MapElemNode> outputs = new ArrayList<>();
        parent.getOutputMapElem().addSubtree(outputs);
        for (MapElemNode pOut : outputs) {
            List<ExprRefCommonNode> refs = pOut.getRefs(ExprHolderNode.EXPR_VALUE);
            // Only plain copies are reversed: exactly one reference, and the value expression is
            // that reference itself. An output valued as a bare reference to input "Sum"
            // qualifies; "Sum * 2" holds one reference but is not it, so it is skipped.
            if (refs.size() != 1 || pOut.getExpr(ExprHolderNode.EXPR_VALUE) != refs.get(0))
                continue;
            MapElemNode pIn = MapElemNode.refTarget(refs.get(0));
            // Targets that cannot be resolved or that lie on the parent's output side are skipped.
            if (pIn == null || !pIn.isInput())
                continue;
            // Paths swap sides because the structures did: parent output "Total" valued as input
            // "Sum" gives this map's output "Sum" a reference to input "Total".
            BaseNode out = getOutputMapElem().findChildByPath(pIn.getIdentifyingPath());
            BaseNode in = getInputMapElem().findChildByPath(pOut.getIdentifyingPath());
            // Pairs whose paths are not both found here are skipped without a warning.
            if (out instanceof MapElemNode && in instanceof MapElemNode)
                ((MapElemNode)out).getExprSupport().setExpr(ExprHolderNode.EXPR_VALUE,
                                                            com.valtano.transform.expr.ExprNode.createRef(this, (MapElemNode)in),
                                                            action);
        }
    }
}
