package com.valtano.transform.map;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.IBaseTree;
import com.valtano.base.NodeXml;
import com.valtano.base.PasteException;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.expr.ExprHolderSupport;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.expr.ExprParseException;
import com.valtano.transform.expr.ExprRefCommonNode;
import com.valtano.transform.expr.ExprText;
import com.valtano.transform.func.FuncNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.StructNodeImpl;
import com.valtano.transform.testsuite.TestCaseNode;

/**
 * One element of a map's input or output tree (type 200), bound by elemPath to an element of the
 * side's structure. Output elements hold the expressions that make them; their references to input
 * elements are the map's links, read from either end (getInputMapElemsWithExprs on the output,
 * getOutputElems on the input). An element may be an unrolled or split copy of a repeating
 * element, and a recursive element is only expanded on request.
 */
public class MapElemNode extends BaseNodeImpl implements RuntimeElemNode
{
    public static final int           UNROLLED = 1;
    public static final int           SPLIT    = 2;
    protected static final String     TESTCASES = "testcases";

    protected static int              _condValidateAllow;

    protected final ExprHolderSupport _exprSupport = new ExprHolderSupport(this);
    protected boolean                 _input;
    protected String                  _elemPath;
    protected int                     _unrollKind;
    protected boolean                 _recursiveExpanded;
    protected TestCaseNode            _testCaseRoot;

    public static void resetTest()
    {
        _condValidateAllow = 0;
    }

    /**
     * While allowed (dialogs that browse map trees), elements added to a structure since the map
     * was opened get their map elements when their parent's children are listed.
     */
    public static void startCondValidateAllow()
    {
        _condValidateAllow++;
    }

    public static void endCondValidateAllow()
    {
        _condValidateAllow--;
    }

    /** True for the input and output trees of a map editor (tree types 3 and 4). */
    public static boolean isMapElemTree(IBaseTree tree)
    {
        return tree != null && (tree.getType() == 3 || tree.getType() == 4)
               && tree.getRootNode() instanceof MapElemNode;
    }

    public ExprHolderSupport getExprSupport()
    {
        return _exprSupport;
    }

    public boolean isInput()
    {
        return _input;
    }

    public void setInput(boolean input)
    {
        _input = input;
    }

    public String getElemPath()
    {
        return _elemPath;
    }

    public void setElemPath(String elemPath)
    {
        _elemPath = elemPath;
    }

    public int getUnrollKind()
    {
        return _unrollKind;
    }

    public void setUnrollKind(int unrollKind)
    {
        _unrollKind = unrollKind;
    }

    public boolean isRecursiveExpanded()
    {
        return _recursiveExpanded;
    }

    public void setRecursiveExpanded(boolean expanded)
    {
        _recursiveExpanded = expanded;
    }

    public MapNode getMapNode()
    {
        return (MapNode)getMainNode();
    }

    public MapElemNode getParentMapElemNode()
    {
        return _parent instanceof MapElemNode ? (MapElemNode)_parent : null;
    }

    public StructNode getStructNode()
    {
        MapNode map = getMapNode();
        return map == null ? null : _input ? map.getInputStruct() : map.getOutputStruct();
    }

    /** The structure element of this map element, or null when it no longer exists. */
    public ElemNode getElemNode()
    {
        StructNode struct = getStructNode();
        return struct == null || _elemPath == null ? null : struct.findElem(_elemPath);
    }

    public ElemNode getElemNodeToUse(Object unused)
    {
        return getElemNode();
    }

    /**
     * The structure element whose children are shown read-only under this element: set for an
     * element whose structure element has children that are not mirrored (a recursive element
     * not expanded).
     */
    public ElemNode getElemNodeOfChildrenToShow()
    {
        ElemNode elem = getElemNode();
        return elem != null && getChildCount() == 0 && elem.getReadOnlyChildCount() > 0 ? elem : null;
    }

    /** The representations header of this side's structure. */
    public BaseNode getEffectiveRepHeader()
    {
        StructNode struct = getStructNode();
        return struct == null ? null : struct.getHeader(StructNodeImpl.REPS_HEADER);
    }

    public boolean isStructElemExists()
    {
        return getElemNode() != null;
    }

    public boolean isVisible()
    {
        ElemNode elem = getElemNode();
        return elem == null || elem.isVisible();
    }

    public int getChildCount()
    {
        if (_condValidateAllow > 0 && !_children.isEmpty())
            syncChildren(null);
        return super.getChildCount();
    }

    public List<MapElemNode> getVisibleChildren()
    {
        List<MapElemNode> list = new ArrayList<>();
        for (BaseNodeImpl c : _children) {
            if (((MapElemNode)c).isVisible())
                list.add((MapElemNode)c);
        }
        return list;
    }

    public List<MapElemNode> getMapElemChildren()
    {
        List<MapElemNode> list = new ArrayList<>();
        for (BaseNodeImpl c : _children)
            list.add((MapElemNode)c);
        return list;
    }

    // ---- building from the structure

    /** A new map element of the side input for elem, with its children (recursion stops). */
    public static MapElemNode create(BaseNode context, ElemNode elem, boolean input)
    {
        MapElemNode me = (MapElemNode)context.getRuntime().getType(200).createNode();
        me.setName(elem.getName());
        me._input = input;
        me._elemPath = elem.getIdentifyingPath();
        if (elem.getRecursiveInheritElem() == null)
            me.addElemChildren(elem, null);
        return me;
    }

    protected void addElemChildren(ElemNode elem, TreeActionComposite action)
    {
        for (int i = 0; i < elem.getReadOnlyChildCount(); i++) {
            MapElemNode c = create(this, (ElemNode)elem.getReadOnlyChildAt(i), _input);
            if (action == null)
                addChild(-1, c);
            else
                run(action, TreeAction.insertAction(this, c, -1));
        }
    }

    /** Adds the map elements of child structure elements that have none yet (recorded in action if given). */
    public void syncChildren(TreeActionComposite action)
    {
        ElemNode elem = getElemNode();
        if (elem == null || (elem.getRecursiveInheritElem() != null && !_recursiveExpanded))
            return;
        ElemNode shown = _recursiveExpanded ? elem.getRecursiveInheritElem() : elem;
        int index = 0;
        for (int i = 0; i < shown.getReadOnlyChildCount(); i++) {
            ElemNode ce = (ElemNode)shown.getReadOnlyChildAt(i);
            String path = ce.getIdentifyingPath();
            MapElemNode found = null;
            int at = index;
            for (int j = 0; j < _children.size(); j++) {
                MapElemNode c = (MapElemNode)_children.get(j);
                if (path.equals(c._elemPath)) {
                    if (found == null)
                        found = c;
                    at = j + 1;
                }
            }
            if (found == null) {
                MapElemNode c = create(this, ce, _input);
                if (action == null)
                    addChild(index, c);
                else
                    run(action, TreeAction.insertAction(this, c, index));
                index++;
            }
            else
                index = at;
        }
    }

    /** syncChildren for this element and every element below it. */
    public void syncTree(TreeActionComposite action)
    {
        syncChildren(action);
        for (BaseNodeImpl c : new ArrayList<>(_children))
            ((MapElemNode)c).syncTree(action);
    }

    protected static void run(TreeActionComposite action, TreeAction a)
    {
        action.add(a);
        a.doAction();
    }

    // ---- expressions

    public boolean isExprAllowedForUi(int index)
    {
        if (_input)
            return false;
        if (index == EXPR_LOOP) {
            ElemNode elem = getElemNode();
            return elem != null && elem.getOccurMaxTimes() != 1;
        }
        return index == EXPR_VALUE || index == EXPR_CONDITION;
    }

    public boolean isRemoveExprAllowed()
    {
        return !_input && _exprSupport.hasAnyExpr(this, true);
    }

    public String getRefText()
    {
        return (_input ? "in:" : "out:") + getIdentifyingPath();
    }

    public int getRefExprType()
    {
        return ExprNode.TYPE_MAPREF;
    }

    /** Resolves "in:Root/a/b" or "out:Root/a/b" in this element's map. */
    public ExprHolderNode findRefTarget(String refText)
    {
        MapNode map = getMapNode();
        if (map == null)
            return null;
        MapElemNode root;
        if (refText.startsWith("in:"))
            root = map.getInputMapElem();
        else if (refText.startsWith("out:"))
            root = map.getOutputMapElem();
        else
            return null;
        String path = refText.substring(refText.indexOf(':') + 1);
        BaseNode n = root == null ? null : root.findChildByPath(path);
        return n instanceof MapElemNode ? (MapElemNode)n : null;
    }

    /** The map element that a reference expression points at, or null. */
    static MapElemNode refTarget(ExprRefCommonNode ref)
    {
        ExprHolderNode n = ref.getReferencedNode();
        return n instanceof MapElemNode ? (MapElemNode)n : null;
    }

    static void collectRefs(BaseNode expr, List<ExprRefCommonNode> refs)
    {
        if (expr instanceof ExprRefCommonNode)
            refs.add((ExprRefCommonNode)expr);
        for (int i = 0; i < expr.getChildCount(); i++)
            collectRefs(expr.getChildAt(i), refs);
    }

    /** The references in slot index of this element's expression. */
    public List<ExprRefCommonNode> getRefs(int index)
    {
        List<ExprRefCommonNode> refs = new ArrayList<>();
        ExprNode expr = getExpr(index);
        if (expr != null)
            collectRefs(expr, refs);
        return refs;
    }

    /** Adds this element and its descendants to list. */
    public void addSubtree(List<MapElemNode> list)
    {
        list.add(this);
        for (BaseNodeImpl c : _children)
            ((MapElemNode)c).addSubtree(list);
    }

    protected boolean isSelfOrAncestorOf(MapElemNode node)
    {
        for (MapElemNode n = node; n != null; n = n.getParentMapElemNode()) {
            if (n == this)
                return true;
        }
        return false;
    }

    /** For an input element: per slot, the output elements whose expressions refer to it. */
    public List<?>[] getOutputElems()
    {
        List<?>[] result = new List<?>[EXPR_NAMES.length];
        for (int i = 0; i < result.length; i++) {
            List<MapElemRef> list = new ArrayList<>();
            addOutputPairs(list, i, false);
            result[i] = list;
        }
        return result;
    }

    /** Adds the links from output elements to this input element in slot index. */
    public void getOutputElemPairs(List<MapElemRef> list, int index)
    {
        addOutputPairs(list, index, false);
    }

    /** Adds the links from output elements to this input element or any of its descendants. */
    public void getOutputElemPairsForChildren(List<MapElemRef> list, int index)
    {
        addOutputPairs(list, index, true);
    }

    protected void addOutputPairs(List<MapElemRef> list, int index, boolean descendants)
    {
        MapNode map = getMapNode();
        if (map == null || map.getOutputMapElem() == null)
            return;
        List<MapElemNode> outputs = new ArrayList<>();
        map.getOutputMapElem().addSubtree(outputs);
        for (MapElemNode out : outputs) {
            for (ExprRefCommonNode ref : out.getRefs(index)) {
                MapElemNode in = refTarget(ref);
                if (in != null && (in == this || (descendants && isSelfOrAncestorOf(in))))
                    addRef(list, in, out);
            }
        }
    }

    protected static void addRef(Collection<MapElemRef> refs, MapElemNode in, MapElemNode out)
    {
        for (MapElemRef r : refs) {
            if (r._inputElem == in && r._outputElem == out) {
                r._count++;
                return;
            }
        }
        refs.add(new MapElemRef(in, out, 1));
    }

    /** For an output element: adds the links from its slot-index expression to input elements. */
    public void getInputMapElemsWithExprs(Collection<MapElemRef> refs, int index)
    {
        for (ExprRefCommonNode ref : getRefs(index)) {
            MapElemNode in = refTarget(ref);
            if (in != null && in.isInput())
                addRef(refs, in, this);
        }
    }

    /** Adds the links of the descendants of this output element (and its own with includeThis). */
    public void getInputMapElems(Collection<MapElemRef> refs, int index, boolean includeThis)
    {
        if (includeThis)
            getInputMapElemsWithExprs(refs, index);
        for (BaseNodeImpl c : _children)
            ((MapElemNode)c).getInputMapElems(refs, index, true);
    }

    /** True when the value of this element or a descendant is mapped (from either end). */
    public boolean isUsedOrAnyDescendentUsedValueExpr()
    {
        if (!_input) {
            List<MapElemNode> subtree = new ArrayList<>();
            addSubtree(subtree);
            for (MapElemNode n : subtree) {
                if (n._exprSupport.hasExpr(EXPR_VALUE))
                    return true;
            }
            return false;
        }
        List<MapElemRef> refs = new ArrayList<>();
        addOutputPairs(refs, EXPR_VALUE, true);
        return !refs.isEmpty();
    }

    /** 1: new in this map (its inherited element is missing), 2: expressions differ from inherited. */
    public int getIconType()
    {
        if (getMapNode() instanceof StandardMapNode && !((StandardMapNode)getMapNode()).getMapRefs().isEmpty()
            && isUnderAnchor() && getParentMapElem() == null)
            return 1;
        return isExprsSameAsInherited() ? 0 : 2;
    }

    // ---- drop and paste

    /**
     * Dropping an input element on an output element maps it: the output's value expression
     * becomes a reference to the input (or the reference goes into the first free argument of the
     * value expression). A function dropped gives a call.
     */
    public void uiDrop(IBaseTree tree, BaseNode source, int transferAction, int index, boolean select)
    {
        doPaste(tree, source, 0, index, null, null);
    }

    /** The element itself goes on the clipboard: pasted on an output element it is mapped there, as dropped. */
    public void doCopy()
    {
        _clipboard = this;
    }

    /** Paste Expressions, like a paste, is refused on input elements (see allowsPaste). */
    public void uiPasteExprs(IBaseTree tree)
    {
        allowsPaste(tree, this, TRANSFER_COPY);
        _exprSupport.uiPasteExprs(this);
    }

    /** An output element's row changes with its expressions: the input tree shows anew which elements are used. */
    public void treeCellModified()
    {
        super.treeCellModified();
        MapNode map = _input ? null : getMapNode();
        if (map != null && map.getInputMapElem() != null)
            map.getInputMapElem().treeCellModified();
    }

    /** Elements of the same map, functions and structure values may be dropped on output elements. */
    public boolean allowsPaste(IBaseTree tree, BaseNodeImpl source, int transferAction)
    {
        if (_input)
            throw new PasteException("Expressions belong to output elements");
        if (source instanceof MapElemNode && ((MapElemNode)source).getMapNode() != getMapNode())
            throw new PasteException("Cannot map an element of another map");
        if (!(source instanceof MapElemNode || source instanceof FuncNode || source instanceof ElemNode))
            throw new PasteException("Cannot paste " + source + " on a map element");
        return true;
    }

    public void doPaste(IBaseTree tree, BaseNode source, int flags, int index, Object unused,
                        TreeActionComposite action)
    {
        allowsPaste(tree, (BaseNodeImpl)source, TRANSFER_COPY);
        if (source instanceof MapElemNode || source instanceof FuncNode) {
            ExprNode expr = getExpr(EXPR_VALUE);
            if (expr != null && expr.getFunc() != null) {
                // into the call's argument: one edit that, done, undone or redone, shows at once in the Value tab
                // (no tree selects the new expression: it is no row of the map's trees, and selecting it there
                // would leave the element and write the Value tab's text, not yet refreshed, back)
                TreeActionComposite insert = new TreeActionComposite("Insert " + source.getName(), getEditor());
                insert.setPostActionRunnable(new TreeActionComposite.PostActionRunnable() {
                    protected void run(int what)
                    {
                        _exprSupport.refreshShown();
                    }
                });
                expr.doPaste(null, source, flags, -1, null, insert);
                if (action != null)
                    action.add(insert);
                insert.doAction();
                return;
            }
            ExprNode value = source instanceof FuncNode ? ExprNode.createCall(this, (FuncNode)source)
                : ExprNode.createRef(this, (MapElemNode)source);
            _exprSupport.setExpr(EXPR_VALUE, value, action);
            _exprSupport.refreshShown();
            return;
        }
        // a value of a structure element: map to that constant
        try {
            _exprSupport.setExpr(EXPR_VALUE, ExprText.parse(this, ExprText.quote(source.getName())), action);
        }
        catch (ExprParseException e) {
            throw new PasteException(e.getMessage());
        }
        _exprSupport.refreshShown();
    }

    // ---- moving references and invalid elements

    /** Points every reference to this input element (or below it) at the same place under target. */
    public void uiMoveExprRefs(MapElemNode target)
    {
        if (target == null || target == this)
            return;
        TreeActionComposite action = new TreeActionComposite("Move references", getEditor());
        List<MapElemNode> outputs = new ArrayList<>(), moved = new ArrayList<>();
        getMapNode().getOutputMapElem().addSubtree(outputs);
        String base = getIdentifyingPath();
        for (MapElemNode out : outputs) {
            for (int i = 0; i < EXPR_NAMES.length; i++) {
                for (ExprRefCommonNode ref : out.getRefs(i)) {
                    MapElemNode in = refTarget(ref);
                    if (in == null || !isSelfOrAncestorOf(in))
                        continue;
                    String rel = in.getIdentifyingPath().substring(base.length());
                    BaseNode to = rel.isEmpty() ? target : target.findChildByPath(target.getName() + rel);
                    if (to instanceof MapElemNode) {
                        run(action, TreeAction.propertyAction("Move reference", ref, "refText", ref.getRefText(),
                                                              ((MapElemNode)to).getRefText()));
                        moved.add(out);
                    }
                }
            }
        }
        // done, undone or redone: the rows, lines and Value tab show the references as they are now
        action.setPostActionRunnable(new TreeActionComposite.PostActionRunnable() {
            protected void run(int what)
            {
                for (MapElemNode out : moved) {
                    out.treeCellModified();
                    out._exprSupport.refreshShown();
                }
            }
        });
        action.doAction();
    }

    /** Deletes the elements at and below this one whose structure element is gone. */
    public void uiDeleteInvalidMapElems()
    {
        TreeActionComposite action = new TreeActionComposite("Delete invalid elements", getEditor());
        deleteInvalid(action);
        action.doAction();
    }

    protected void deleteInvalid(TreeActionComposite action)
    {
        if (!isStructElemExists() && getParentMapElemNode() != null) {
            doDelete(action);
            return;
        }
        for (BaseNodeImpl c : new ArrayList<>(_children))
            ((MapElemNode)c).deleteInvalid(action);
    }

    // ---- loops and recursion

    public boolean isUnrollOrSplitPossible()
    {
        ElemNode elem = getElemNode();
        return _unrollKind == 0 && getParentMapElemNode() != null && elem != null && elem.getOccurMaxTimes() != 1;
    }

    public boolean isUnrolledOrSplit()
    {
        return _unrollKind != 0;
    }

    public boolean isSplit()
    {
        return _unrollKind == SPLIT;
    }

    /** Adds after the last copy of this element a copy that stands for one occurrence of the loop. */
    public void uiUnrollLoop(IBaseTree tree)
    {
        addLoopCopy(tree, UNROLLED);
    }

    /** Adds after the last copy of this element a copy that loops separately. */
    public void uiSplitLoop(IBaseTree tree)
    {
        addLoopCopy(tree, SPLIT);
    }

    protected void addLoopCopy(IBaseTree tree, int kind)
    {
        ElemNode elem = getElemNode();
        MapElemNode parent = getParentMapElemNode();
        int copies = 0, last = 0;
        for (int i = 0; i < parent._children.size(); i++) {
            if (_elemPath.equals(((MapElemNode)parent._children.get(i))._elemPath)) {
                copies++;
                last = i;
            }
        }
        MapElemNode copy = create(this, elem, _input);
        copy.setName(getName() + "#" + (copies + 1));
        copy._unrollKind = kind;
        TreeAction insert = TreeAction.insertAction(parent, copy, last + 1);
        if (tree != null)
            insert.setSelectAfter(tree);
        insert.doAction();
    }

    /** True for an element whose structure element repeats an ancestor (expanded on request). */
    public boolean allowsRecursiveExpand()
    {
        ElemNode elem = getElemNode();
        return elem != null && elem.getRecursiveInheritElem() != null;
    }

    public void uiExpandRecursive(IBaseTree tree)
    {
        ElemNode elem = getElemNode();
        if (elem == null || elem.getRecursiveInheritElem() == null || _recursiveExpanded)
            return;
        TreeActionComposite action = new TreeActionComposite("Expand recursively", getEditor());
        run(action, TreeAction.propertyAction("Expand", this, "recursiveExpanded", false, true));
        addElemChildren(elem.getRecursiveInheritElem(), action);
        action.doAction();
        if (tree != null)
            tree.expandNode(this);
    }

    public void uiRemoveRecursiveChildren(IBaseTree tree)
    {
        TreeActionComposite action = new TreeActionComposite("Remove recursive children", getEditor());
        for (BaseNodeImpl c : new ArrayList<>(_children))
            c.doDelete(action);
        run(action, TreeAction.propertyAction("Collapse", this, "recursiveExpanded", true, false));
        action.doAction();
    }

    // ---- inheritance

    /** True when this element lies at or below the anchor of a parent map on its side. */
    protected boolean isUnderAnchor()
    {
        return findAnchorRef() != null;
    }

    protected MapRefNode findAnchorRef()
    {
        if (!(getMapNode() instanceof StandardMapNode))
            return null;
        for (MapRefNode ref : ((StandardMapNode)getMapNode()).getMapRefs()) {
            MapElemNode anchor = _input ? ref.getInputMapElem() : ref.getOutputMapElem();
            if (!ref.isReverseMapping() && anchor != null && anchor.isSelfOrAncestorOf(this))
                return ref;
        }
        return null;
    }

    /** The element of the parent map that this element inherits from, or null. */
    public MapElemNode getParentMapElem()
    {
        MapRefNode ref = findAnchorRef();
        MapNode parent = ref == null ? null : ref.getParentMap();
        if (parent == null)
            return null;
        MapElemNode anchor = _input ? ref.getInputMapElem() : ref.getOutputMapElem();
        MapElemNode parentRoot = _input ? parent.getInputMapElem() : parent.getOutputMapElem();
        if (parentRoot == null)
            return null;
        String rel = getIdentifyingPath().substring(anchor.getIdentifyingPath().length());
        BaseNode n = parentRoot.findChildByPath(parentRoot.getName() + rel);
        return n instanceof MapElemNode ? (MapElemNode)n : null;
    }

    /**
     * The text of the inherited expression of slot index, its references moved to this map, or
     * null when nothing is inherited.
     */
    public String getInheritedExprText(int index)
    {
        MapElemNode p = getParentMapElem();
        ExprNode expr = p == null ? null : p.getExpr(index);
        if (expr == null)
            return null;
        MapRefNode ref = findAnchorRef();
        return expr.exportAsExpression(e -> {
            MapElemNode t = refTarget((ExprRefCommonNode)e);
            if (t == null)
                return null;
            MapNode pm = t.getMapNode();
            MapElemNode pRoot = t.isInput() ? pm.getInputMapElem() : pm.getOutputMapElem();
            MapElemNode anchor = t.isInput() ? ref.getInputMapElem() : ref.getOutputMapElem();
            String rel = t.getIdentifyingPath().substring(pRoot.getIdentifyingPath().length());
            return (t.isInput() ? "in:" : "out:") + anchor.getIdentifyingPath() + rel;
        });
    }

    /** True when every slot holds the same expression as the inherited element (or none is inherited). */
    public boolean isExprsSameAsInherited()
    {
        if (getParentMapElem() == null)
            return true;
        for (int i = 0; i < EXPR_NAMES.length; i++) {
            String own = _exprSupport.getText(i);
            String inherited = getInheritedExprText(i);
            if (own == null ? inherited != null : !own.equals(inherited))
                return false;
        }
        return true;
    }

    /** Sets the expressions of this element (and, with children, its descendants) to the inherited ones. */
    public void uiRevertToParent(IBaseTree tree, boolean children)
    {
        TreeActionComposite action = new TreeActionComposite("Revert to inherited", getEditor());
        revertToParent(action, children);
        action.doAction();
    }

    public void revertToParent(TreeActionComposite action, boolean children)
    {
        if (getParentMapElem() != null) {
            for (int i = 0; i < EXPR_NAMES.length; i++) {
                String text = getInheritedExprText(i);
                try {
                    _exprSupport.setExpr(i, text == null ? null : ExprText.parse(this, text), action);
                }
                catch (ExprParseException e) {
                    throw new PasteException(e.getMessage());
                }
            }
        }
        if (children) {
            for (BaseNodeImpl c : new ArrayList<>(_children))
                ((MapElemNode)c).revertToParent(action, true);
        }
    }

    /** The root (type 263) of the test cases of this element, made on first use. */
    public TestCaseNode getTestCaseRoot()
    {
        if (_testCaseRoot == null) {
            _testCaseRoot = (TestCaseNode)getRuntime().getType(263).createNode();
            _testCaseRoot.setName("Test Cases");
        }
        _testCaseRoot.setExecuteElem(this);
        return _testCaseRoot;
    }

    // ---- file form

    protected void writeXml(Element el)
    {
        super.writeXml(el);
        _exprSupport.writeXml(el);
        if (_testCaseRoot != null && _testCaseRoot.getChildCount() > 0) {
            Element t = el.getOwnerDocument().createElement(TESTCASES);
            t.setTextContent(new String(NodeXml.toBytes(_testCaseRoot), StandardCharsets.UTF_8));
            el.appendChild(t);
        }
    }

    protected void readXml(Element el)
    {
        super.readXml(el);
        _exprSupport.readXml(el);
        for (Node c = el.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (TESTCASES.equals(c.getNodeName())) {
                try {
                    _testCaseRoot = (TestCaseNode)NodeXml.read(
                        new ByteArrayInputStream(c.getTextContent().getBytes(StandardCharsets.UTF_8)), getRuntime());
                }
                catch (Exception e) {
                    throw new IllegalArgumentException("Bad test cases of " + getName(), e);
                }
            }
        }
    }
}
