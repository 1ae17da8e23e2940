package com.valtano.transform;

import java.beans.PropertyDescriptor;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.IStatus;

import com.valtano.base.BaseNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * Three-way merge of element trees of a structure, the ancestor structure being the reference:
 * {@link #compareSubTree} applies to the target tree what the other tree changed since the ancestor
 * (element properties, added and removed elements, matched by name), keeps what only the target
 * changed, and records each change the two sides made differently as a conflict (severity ERROR,
 * code {@link #CODE_CONFLICT}) in _results, keeping the target's version there.
 */
public class TransformCompareTreesContext
{
    /** The code of a conflict item (IStorageMerger.CONFLICT). */
    public static final int        CODE_CONFLICT = 1;

    /** Data of the caller, carried with the comparison. */
    public long                    _userData;
    /** False: the children of an element inheriting from another structure are left as they are. */
    public boolean                 _derivedUseAll;
    public StructNode              _ancestorStruct;
    /** The structure of the target tree. */
    public StructNode              _structNode;
    public ExecutionStatusInternal _results;
    /** Receives the identifying paths of the elements the merge added or removed. */
    public List<Object>            _exprFixupInfoList;

    public void compareSubTree(ElemNode other, ElemNode target)
    {
        ElemNode anc = null;
        if (_ancestorStruct != null)
            anc = target.getParentBaseNode() instanceof ElemNode ? _ancestorStruct.findElem(target.getIdentifyingPath())
                : _ancestorStruct.getRootElem();
        merge(other, target, anc);
    }

    protected void merge(ElemNode o, ElemNode t, ElemNode a)
    {
        ElemNode.ElemDiffs changed = a == null ? t.getDifferencesFrom(o) : o.getDifferencesFrom(a);
        if (changed != null) {
            for (ElemNode.ElemDiff d : changed._diffs) {
                Object vo = prop(o, d._field, false, null), vt = prop(t, d._field, false, null);
                if (a != null && Objects.equals(vt, prop(a, d._field, false, null)))
                    prop(t, d._field, true, vo);
                else if (!Objects.equals(vt, vo))
                    conflict(t, d._field + " is " + vt + " here and " + vo + " in the other version");
            }
        }
        if (!_derivedUseAll && t.hasInheritsFrom())
            return;
        ElemNode prev = null;
        for (int i = 0; i < o.getChildCount(); i++) {
            if (!(o.getChildAt(i) instanceof ElemNode))
                continue;
            ElemNode oc = (ElemNode)o.getChildAt(i);
            ElemNode tc = (ElemNode)t.findChildByName(oc.getName());
            ElemNode ac = a == null ? null : (ElemNode)a.findChildByName(oc.getName());
            if (tc != null)
                merge(oc, tc, ac);
            else if (ac == null) {
                tc = (ElemNode)oc.cloneNode(0);
                t.addChild(prev == null ? 0 : t.getIndex(prev) + 1, tc);
                fixup(tc);
            }
            else if (!same(oc, ac))
                conflict(t, oc.getName() + " was removed here and changed in the other version");
            if (tc != null)
                prev = tc;
        }
        for (int i = t.getChildCount() - 1; i >= 0; i--) {
            BaseNode tc = t.getChildAt(i);
            BaseNode ac = a == null ? null : a.findChildByName(tc.getName());
            if (!(tc instanceof ElemNode) || !(ac instanceof ElemNode) || o.findChildByName(tc.getName()) != null)
                continue;
            if (same((ElemNode)tc, (ElemNode)ac)) {
                fixup(tc);
                t.removeChild((ElemNode)tc);
            }
            else
                conflict(t, tc.getName() + " was changed here and removed in the other version");
        }
    }

    /** True when x and y have the same properties and the same descendants. */
    protected static boolean same(ElemNode x, ElemNode y)
    {
        if (x.getDifferencesFrom(y) != null || x.getChildCount() != y.getChildCount())
            return false;
        for (int i = 0; i < x.getChildCount(); i++) {
            BaseNode xc = x.getChildAt(i), yc = y.findChildByName(xc.getName());
            if (xc instanceof ElemNode && !(yc instanceof ElemNode && same((ElemNode)xc, (ElemNode)yc)))
                return false;
        }
        return true;
    }

    protected void fixup(BaseNode elem)
    {
        if (_exprFixupInfoList != null)
            _exprFixupInfoList.add(elem.getIdentifyingPath());
    }

    protected void conflict(ElemNode at, String text)
    {
        _results.addItem(IStatus.ERROR, CODE_CONFLICT, new Exception(at.getIdentifyingPath() + ": " + text));
    }

    /** Reads (or with set, writes) the bean property of an element. */
    protected static Object prop(ElemNode e, String name, boolean set, Object value)
    {
        try {
            PropertyDescriptor pd = new PropertyDescriptor(name, e.getClass());
            return set ? pd.getWriteMethod().invoke(e, value) : pd.getReadMethod().invoke(e);
        }
        catch (ReflectiveOperationException | java.beans.IntrospectionException ex) {
            throw new IllegalStateException(name, ex);
        }
    }
}
