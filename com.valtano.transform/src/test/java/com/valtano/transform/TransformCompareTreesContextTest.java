/*
 * Builds a small structure, root r with children a to d, and makes independent target and other
 * copies through XML round trips. It then edits each copy and lets
 * TransformCompareTreesContext.compareSubTree merge other's changes into target, with anc as
 * common ancestor. The merged target is copied again and checked element by element. The status
 * items and expression fixups the context gathered are then counted. A second case has other
 * remove an element that target changed, and a last call checks that merging three unchanged
 * copies reports nothing.
 */
package com.valtano.transform;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.StructNodeImpl;
import com.valtano.transform.struct.StructTypes;

/** The three-way merge of structure versions, as StructStorageMerger drives it (materialized copies). */
class TransformCompareTreesContextTest
{
    /**
     * Each test instance gets its own runtime; the instance initializer registers the structure
     * node types before any getType lookup below.
     */
    AppRuntimeImpl runtime = new AppRuntimeImpl(null, null);
    { StructTypes.addTypes(runtime, runtime.getNodeTypeManager()); }

    ElemNode elem(ElemNode parent, String name)
    {
        // Creates a node of type 167 as an ElemNode, names it and, when a parent is given, adds it
        // to that parent at position -1.
        ElemNode e = (ElemNode)runtime.getType(167).createNode();
        e.setName(name);
        if (parent != null)
            parent.addChild(-1, e);
        return e;
    }

    StructNode copy(StructNode s) throws Exception
    {
        // Exports the node to XML and materializes it again under the name s.xml, giving a copy
        // that shares no node objects with its source, so edits on one copy stay out of the
        // others.
        StringWriter w = new StringWriter();
        s.exportToXml(w);
        return (StructNode)runtime.materializeMainNode(
            new ByteArrayInputStream(w.toString().getBytes(StandardCharsets.UTF_8)), "s.xml", null);
    }

    TransformCompareTreesContext merge(StructNode anc, StructNode target, StructNode other)
    {
        // Prepares a fresh context with derived use on, the ancestor, the target that receives the
        // merge, an empty status and an empty fixup list, then compares other's root element
        // against target's root.
        TransformCompareTreesContext c = new TransformCompareTreesContext();
        c._derivedUseAll = true;
        c._ancestorStruct = anc;
        c._structNode = target;
        c._results = new ExecutionStatusImpl(runtime);
        c._exprFixupInfoList = new ArrayList<>();
        c.compareSubTree(other.getRootElem(), target.getRootElem());
        return c;
    }

    @Test
    void keepsTheChangesOfBothSidesAndReportsConflicts() throws Exception
    {
        StructNodeImpl anc = (StructNodeImpl)runtime.getType(150).createNode();
        anc.setName("s");
        ElemNode root = elem(null, "r");
        anc.setRootElem(root);
        for (String n : new String[] { "a", "b", "c", "d" })
            elem(root, n);
        // target and other start as two equal, separate copies of anc; the edits below make them
        // differ from anc and from each other.
        StructNode target = copy(anc), other = copy(anc);

        ((ElemNode)target.findElem("a")).setMaxSize(10);          // target only
        target.getRootElem().removeChild((ElemNode)target.findElem("c"));
        ((ElemNode)other.findElem("b")).setOccurMaxTimes(-1);     // other only
        elem((ElemNode)other.findElem("b"), "b1");
        elem(other.getRootElem(), "e");
        ((ElemNode)target.findElem("d")).setMinSize(2);           // both, differently
        ((ElemNode)other.findElem("d")).setMinSize(3);

        // other is copied once more before the merge, and the merged target is copied again so the
        // checks run on a re-read version of what the merge left in target.
        TransformCompareTreesContext c = merge(anc, target, copy(other));
        StructNode m = copy(target);
        assertEquals(10, m.findElem("a").getMaxSize());
        assertEquals(-1, m.findElem("b").getOccurMaxTimes());
        assertNotNull(m.findElem("b/b1"));
        assertNull(m.findElem("c"));
        assertNotNull(m.findElem("e"));
        // d was changed on both sides, to 2 in target and 3 in other; target's 2 stays and this
        // clash is the single status item, carrying the conflict code.
        assertEquals(2, m.findElem("d").getMinSize());
        assertEquals(1, c._results.getStatusItems().size(), c._results.toString());
        assertEquals(TransformCompareTreesContext.CODE_CONFLICT, ((ExecutionStatusImpl)c._results).getCode());
        assertEquals(2, c._exprFixupInfoList.size()); // b1 and e added

        // other removes an element that target changed: kept, reported
        StructNode other2 = copy(anc);
        other2.getRootElem().removeChild((ElemNode)other2.findElem("a"));
        StructNode target2 = copy(anc);
        ((ElemNode)target2.findElem("a")).setMaxSize(5);
        // No final copy here: target2 is checked directly after the merge, and the kept element
        // must come with a status that is not OK.
        c = merge(anc, target2, other2);
        assertNotNull(target2.findElem("a"));
        assertFalse(((ExecutionStatusImpl)c._results).isOK());
        // With no edits on either side the merge must add no status item at all.
        assertTrue(merge(anc, copy(anc), copy(anc))._results.getStatusItems().isEmpty());
    }
}
