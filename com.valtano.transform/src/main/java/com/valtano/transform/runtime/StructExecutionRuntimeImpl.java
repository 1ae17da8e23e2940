/*
 * Reads a structure's sample document by the structure's effective representation and returns what
 * should be written back as output. compileShowElem chooses the element to show, and that choice
 * also becomes the default output root. produce always reads the whole document from the root.
 * When an element other than the root was chosen, it searches the read tree for that element's
 * data nodes and returns the first in document order. It notes a run-information item when there
 * are several.
 */
package com.valtano.transform.runtime;

import com.valtano.base.BaseNode;
import com.valtano.transform.runtime.rep.DataNode;
import com.valtano.transform.runtime.rep.ElemInfo;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeImpl;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a structure's values: reads its sample document by its representation and writes what
 * was read (of the element being shown) again as the output.
 */
public class StructExecutionRuntimeImpl extends MapOrStructRuntimeImpl
{
    protected final StructNode _struct;
    /**
     * Null until compileShowElem runs; a null then means the root is shown.
     */
    protected ElemNode         _showElem;

    public StructExecutionRuntimeImpl(RuntimeEngineInternal runtime, StructNode struct)
    {
        super(runtime);
        _struct = struct;
    }

    public String getName()
    {
        return _struct.getFullIdentifyingPath();
    }

    public void compileShowElem(MapExecutionContextInternal ec, BaseNode node, StructNode struct)
    {
        // Any node that is not an ElemNode, such as the structure itself, selects the root. struct
        // is dereferenced here, so it must not be null.
        _showElem = (node instanceof ElemNode) ? (ElemNode)node : struct.getRootElem();
        // These items only report the problem; produce then returns null for the same two cases
        // without adding items.
        if (struct.getRootElem() == null)
            ec.getExecutionStatusInternal().addItem(4, StatusItemImpl.CODE_RULE, null, 1).addNode(struct)
                .addDescription(4, null, "The structure has no root element");
        else if (struct.getEffectiveRep() == null)
            ec.getExecutionStatusInternal().addItem(4, StatusItemImpl.CODE_RULE, null, 1).addNode(struct)
                .addDescription(4, null, "The structure has no representation");
    }

    protected RepRuntime getDefaultOutputRep()
    {
        RepNode r = _struct.getEffectiveRep();
        return (r != null) ? r.getRepRuntime() : null;
    }

    protected BaseNode getDefaultOutputRoot()
    {
        // Falls back to the root when no element was chosen.
        return (_showElem != null) ? _showElem : _struct.getRootElem();
    }

    @Override
    protected DataNode produce(MapExecutionContextInternal ec)
    {
        // The same conditions compileShowElem reports, checked again here without a status item.
        if (_struct.getRootElem() == null || _struct.getEffectiveRep() == null)
            return null;
        RepRuntime rep = getDefaultOutputRep();
        ElemInfo root = RepRuntimeImpl.buildInfo(_struct.getRootElem());
        DataNode doc = MapInputReader.read(ec, _struct, rep, root);
        // With no chosen element, or the root chosen, the whole document is returned.
        if (doc == null || _showElem == null || _showElem == _struct.getRootElem())
            return doc;
        List<DataNode> found = new ArrayList<>();
        find(doc, _showElem, found);
        // An element that does not occur in the sample gives a null result.
        if (found.isEmpty())
            return null;
        if (found.size() > 1)
            ec.getExecutionStatusInternal().addItem(1, StatusItemImpl.CODE_RUN_INFO, null, 1)
                .addDescription(4, null, "Showing the first of " + found.size() + " occurrences").addNode(_showElem);
        return found.get(0);
    }

    private static void find(DataNode n, ElemNode elem, List<DataNode> found)
    {
        // Matches on identity of the element node behind each data node's info. Once a node
        // matches, its subtree is not searched, so nested occurrences inside a match are not
        // collected.
        if (n._info != null && n._info._node == elem)
        {
            found.add(n);
            return;
        }
        // Nodes without info are walked through. The depth-first order makes found.get(0) the
        // first occurrence in the document.
        for (DataNode c : n._children)
            find(c, elem, found);
    }
}
