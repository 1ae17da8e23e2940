package com.valtano.gui;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseNode;
import com.valtano.base.IBaseTree;
import com.valtano.base.SelectedNodeAndTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * The actions of the current part: which part, tree, selection and nodes the node commands act on.
 * Each selection change (in a tree of an editor or view, or in the navigator) makes the selected
 * node current and lets its type's GUI handler enable the commands that apply to it.
 */
public class AppPartActions
{
    /** The node types' command handlers are installed once per workbench. */
    protected static boolean             _globalInitDone;

    protected AppEditorImpl              _editor;
    protected IWorkbenchPart             _currentPart;
    protected GuiTree                    _currentTree;
    protected ISelection                 _currentSelection = StructuredSelection.EMPTY;
    protected List<BaseNode>             _currentNodes = Collections.emptyList();
    protected final Map<IWorkbenchPart, IActionBars> _actionBars = new WeakHashMap<>();

    public AppPartActions(AppEditorImpl editor)
    {
        _editor = editor;
    }

    public static void resetTest()
    {
        _globalInitDone = false;
    }

    /** Installs the command handlers of the node types (once the node types exist). */
    public void globalInit()
    {
        if (_globalInitDone)
            return;
        _globalInitDone = true;
        BaseTypeNodeGuiHandler.globalInitAll(this);
    }

    /** part shows nodes: its action bars are updated when the commands change. */
    public void initPartActions(IWorkbenchPart part, IActionBars actionBars)
    {
        _actionBars.put(part, actionBars);
    }

    /**
     * The selection of part (its selected tree and node when it has them) is now current; a part
     * that is not the active one of its page (a view told of another part's activation) is not.
     */
    public void setupActions(IWorkbenchPart part)
    {
        if (part != null && part.getSite() != null && part.getSite().getPage().getActivePart() != part)
            return;
        GuiTree tree = null;
        BaseNode node = null;
        ISelection sel = null;
        if (part instanceof SelectedNodeAndTree) {
            IBaseTree t = ((SelectedNodeAndTree)part).getSelectedTree();
            tree = t instanceof GuiTree && ((GuiTree)t).isControlOkToUse() ? (GuiTree)t : null;
            node = ((SelectedNodeAndTree)part).getSelectedNode();
            if (tree != null)
                sel = tree.getTreeViewer().getSelection();
        }
        else if (part != null && part.getSite() != null) {
            ISelectionProvider sp = part.getSite().getSelectionProvider();
            sel = sp == null ? null : sp.getSelection();
        }
        List<BaseNode> nodes = nodesOf(sel);
        if (node == null && !nodes.isEmpty())
            node = nodes.get(0);
        else if (node != null && !nodes.contains(node))
            nodes = Collections.singletonList(node);
        setCurrent(part, tree, sel, nodes);
    }

    /** The navigator's selection is now current (files stand for their loaded main nodes). */
    public void setupActions(CommonNavigator cn, IStructuredSelection selection)
    {
        setCurrent(cn, null, selection, nodesOf(selection));
    }

    protected List<BaseNode> nodesOf(ISelection sel)
    {
        if (!(sel instanceof IStructuredSelection))
            return Collections.emptyList();
        AppRuntime rt = _editor.getRuntime();
        List<BaseNode> nodes = new ArrayList<>();
        for (Object o : ((IStructuredSelection)sel).toList()) {
            if (o instanceof BaseNode)
                nodes.add((BaseNode)o);
            else if (o instanceof IFile && rt != null && rt.isCached((IFile)o))
                nodes.add(rt.findMainNode((IFile)o));
        }
        return nodes;
    }

    protected void setCurrent(IWorkbenchPart part, GuiTree tree, ISelection sel, List<BaseNode> nodes)
    {
        _currentPart = part;
        _currentTree = tree;
        _currentSelection = sel == null ? StructuredSelection.EMPTY : sel;
        _currentNodes = nodes;
        BaseNode node = getCurrentNode();
        Object gh = node == null ? null : node.getBaseTypeNode().getGuiHandler();
        if (gh instanceof BaseTypeNodeGuiHandler)
            ((BaseTypeNodeGuiHandler)gh).nodeInit(this, node, tree, nodes.size() > 1);
        else
            BaseTypeNodeGuiHandler.resetAll();
        IActionBars bars = part == null ? null : _actionBars.get(part);
        if (bars != null)
            bars.updateActionBars();
    }

    /** A closed part is no longer current. */
    public void partClosed(IWorkbenchPart part)
    {
        _actionBars.remove(part);
        if (part == _currentPart)
            resetCurrentStuff();
    }

    /** Nothing is current (the commands are disabled). */
    public void resetCurrentStuff()
    {
        _currentPart = null;
        _currentTree = null;
        _currentSelection = StructuredSelection.EMPTY;
        _currentNodes = Collections.emptyList();
        if (_globalInitDone)
            BaseTypeNodeGuiHandler.resetAll();
    }

    public BaseNode getCurrentNode()
    {
        return _currentNodes.isEmpty() ? null : _currentNodes.get(0);
    }

    public List<BaseNode> getCurrentNodes()
    {
        return _currentNodes;
    }

    public GuiTree getCurrentTree()
    {
        return _currentTree;
    }

    public ISelection getCurrentSelection()
    {
        return _currentSelection;
    }

    public IWorkbenchPart getCurrentPart()
    {
        return _currentPart;
    }
}
