/*
 * Eclipse search query that gathers the files of the chosen types in the chosen scope and records
 * hits in a SearchResult. run collects files through getScopeRoots and collectFiles, then loads
 * each file's main node and recurses with searchNode and searchExpr. A stack holding the file and
 * the nodes above the current one is passed into each SearchMatch. isHit and matches decide hits
 * from _propType, _matchType and _ignoreCase. readConfiguration and writeConfiguration keep the
 * options in the plugin's dialog settings.
 */
package com.valtano.transform.editor.search;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.TransformPlugin;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.GuiMessages;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.ui.IWorkingSet;

/**
 * A search over the main nodes (structures, maps ...) of the types chosen, in the scope chosen:
 * nodes whose name or description matches the value, map elements or expressions that refer to
 * what no longer exists, elements inheriting from a named structure. Each hit is a SearchMatch
 * in the SearchResult.
 */
public class SearchQuery implements ISearchQuery
{
    /** The result of the last search run, for the tests */
    public static SearchResult _testLastResult;

    protected Editor            _editor;
    /**
     * Created lazily by getSearchResult and reused by each rerun, which empties it first.
     */
    protected SearchResult      _result;

    /**
     * Only files whose resource type is in this set are searched, so an empty set finds nothing.
     */
    Set<BaseTypeNode>           _typesToSearch = new HashSet<BaseTypeNode>();
    String                      _searchValue;
    /** 1 whole value, 2 starts with, 3 contains */
    int                         _matchType     = 3;
    boolean                     _ignoreCase    = true;
    /** 1 name, 2 description, 3 invalid map elements, 4 invalid expressions, 5 inherits from structure */
    int                         _propType      = 1;
    /**
     * Also runs isHit on the expressions of expression holders and on their subtrees.
     */
    boolean                     _searchExprTree;
    /**
     * Walks an element's read-only children instead of its own children, and is passed into each
     * SearchMatch.
     */
    boolean                     _includeInheritedElems;
    /**
     * getScopeRoots treats any value it does not handle as the whole workspace.
     */
    int                         _scope         = ISearchPageContainer.WORKSPACE_SCOPE;
    /**
     * _selection, _workingSets and _projects are each read only for their own scope; _projects
     * holds project names.
     */
    ISelection                  _selection;
    IWorkingSet[]               _workingSets;
    String[]                    _projects;

    public static void resetTest()
    {
        // Clears the static result so a test sees only its own run.
        _testLastResult = null;
    }

    public SearchQuery(Editor editor)
    {
        _editor = editor;
    }

    protected IDialogSettings getSettings()
    {
        IDialogSettings s = TransformPlugin.getDefault().getDialogSettings();
        IDialogSettings section = s.getSection("SearchQuery");
        // Creates the section on first use, so callers never get null.
        return section != null ? section : s.addNewSection("SearchQuery");
    }

    /** The settings of the last search */
    public void readConfiguration()
    {
        IDialogSettings s = getSettings();
        // writeConfiguration always stores propType, so its absence means nothing was saved and
        // the field defaults stay.
        if (s.get("propType") == null) {
            return;
        }
        _searchValue = s.get("searchValue");
        _matchType = s.getInt("matchType");
        _ignoreCase = s.getBoolean("ignoreCase");
        _propType = s.getInt("propType");
        _searchExprTree = s.getBoolean("searchExprTree");
        _includeInheritedElems = s.getBoolean("includeInheritedElems");
        String[] types = s.getArray("types");
        if (types != null) {
            // The set is replaced only when types were saved, and a saved type number the runtime
            // no longer knows is dropped.
            _typesToSearch = new HashSet<BaseTypeNode>();
            for (String t : types) {
                BaseTypeNode type = _editor.getRuntime().getType(Integer.parseInt(t));
                if (type != null) {
                    _typesToSearch.add(type);
                }
            }
        }
    }

    public void writeConfiguration()
    {
        IDialogSettings s = getSettings();
        s.put("searchValue", _searchValue);
        s.put("matchType", _matchType);
        s.put("ignoreCase", _ignoreCase);
        s.put("propType", _propType);
        s.put("searchExprTree", _searchExprTree);
        s.put("includeInheritedElems", _includeInheritedElems);
        List<String> types = new ArrayList<>();
        for (BaseTypeNode type : _typesToSearch) {
            // Types are stored by number; readConfiguration turns them back into type nodes.
            types.add(Integer.toString(type.getTypeNumber()));
        }
        s.put("types", types.toArray(new String[0]));
    }

    public String getLabel()
    {
        return NLS.bind(GuiMessages.SearchQuery_SearchingFor, _searchValue);
    }

    public boolean canRerun()
    {
        return true;
    }

    public boolean canRunInBackground()
    {
        return true;
    }

    public ISearchResult getSearchResult()
    {
        if (_result == null) {
            _result = new SearchResult(this);
        }
        return _result;
    }

    public IStatus run(IProgressMonitor monitor)
    {
        SearchResult result = (SearchResult)getSearchResult();
        // Clears the earlier hits so a rerun starts fresh, and publishes the result for tests
        // before searching.
        result.removeAll();
        _testLastResult = result;

        List<IFile> files = new ArrayList<>();
        try {
            // All files are gathered before any node is loaded, so the progress total is known. A
            // CoreException from the walk ends the run with its status.
            for (IResource root : getScopeRoots()) {
                collectFiles(root, files);
            }
        }
        catch (CoreException e) {
            return e.getStatus();
        }

        monitor.beginTask(getLabel(), files.size());
        for (IFile file : files) {
            // Cancelling stops before the next file, and the hits found so far stay in the result.
            if (monitor.isCanceled()) {
                break;
            }
            monitor.subTask(NLS.bind(GuiMessages.SearchQuery_in, file.getFullPath().toString()));
            // A file the runtime cannot resolve to a main node is skipped but still counts as one
            // unit of work.
            BaseMainNode node = _editor.getRuntime().findMainNode(file);
            if (node != null) {
                Stack<Object> stack = new Stack<>();
                // The stack starts with the file; searchNode pushes and pops nodes so each match
                // records its path from the file down.
                stack.push(file);
                searchNode(node, stack, result);
            }
            monitor.worked(1);
        }
        monitor.done();
        return Status.OK_STATUS;
    }

    /** The resources the scope names */
    protected List<IResource> getScopeRoots()
    {
        List<IResource> roots = new ArrayList<>();
        switch (_scope) {
        case ISearchPageContainer.SELECTION_SCOPE:
            // A selection that is not structured gives no roots, so nothing is found.
            if (_selection instanceof IStructuredSelection) {
                for (Object o : ((IStructuredSelection)_selection).toList()) {
                    addRoot(roots, o);
                }
            }
            break;
        case ISearchPageContainer.WORKING_SET_SCOPE:
            if (_workingSets != null) {
                for (IWorkingSet ws : _workingSets) {
                    for (IAdaptable a : ws.getElements()) {
                        addRoot(roots, a);
                    }
                }
            }
            break;
        case ISearchPageContainer.SELECTED_PROJECTS_SCOPE:
            if (_projects != null) {
                for (String p : _projects) {
                    // getProject returns a handle even for a project that does not exist;
                    // collectFiles then skips it as inaccessible.
                    roots.add(_editor.getRuntime().getWorkspaceRoot().getProject(p));
                }
            }
            break;
        default:
            // Workspace scope and any unhandled scope value.
            roots.add(_editor.getRuntime().getWorkspaceRoot());
        }
        return roots;
    }

    protected void addRoot(List<IResource> roots, Object o)
    {
        // A node stands for its main node's file; one with no main node or no resource adds
        // nothing.
        if (o instanceof BaseNode) {
            BaseMainNode main = ((BaseNode)o).getMainNode();
            if (main != null && main.getResource() != null) {
                roots.add(main.getResource());
            }
        }
        else if (o instanceof IAdaptable) {
            // Other elements count only when they adapt to a resource.
            IResource r = ((IAdaptable)o).getAdapter(IResource.class);
            if (r != null) {
                roots.add(r);
            }
        }
    }

    /** The files under res of the types searched */
    protected void collectFiles(IResource res, final List<IFile> files) throws CoreException
    {
        // Closed projects and missing resources are skipped instead of failing in accept.
        if (!res.isAccessible()) {
            return;
        }
        res.accept(r -> {
            // Overlapping roots, such as a project and a folder inside it, would visit a file
            // twice, so the contains test keeps each file once.
            if (r instanceof IFile && !files.contains(r)) {
                BaseTypeNode type = _editor.getRuntime().getResourceType(r);
                if (type != null && _typesToSearch.contains(type)) {
                    files.add((IFile)r);
                }
            }
            // Returning true descends into every container.
            return true;
        });
    }

    /** Tests node, then its expressions (when asked) and its children */
    protected void searchNode(BaseNode node, Stack<Object> stack, SearchResult result)
    {
        // Pushed before the hit test so a match's stack includes the node itself, and popped at
        // the end so siblings get the right path.
        stack.push(node);
        if (isHit(node)) {
            result.addMatch(new SearchMatch(stack, node, _includeInheritedElems));
        }
        // Expressions are walked when expression matching is on, or when searching for invalid
        // expressions (4).
        if (node instanceof ExprHolderNode && (_searchExprTree || _propType == 4)) {
            ExprHolderNode holder = (ExprHolderNode)node;
            String[] names = holder.getExprNames();
            // names serves only as the count; expressions are fetched by index and null slots are
            // skipped.
            for (int i = 0; names != null && i < names.length; i++) {
                ExprNode expr = holder.getExpr(i);
                if (expr != null) {
                    searchExpr(expr, stack, result);
                }
            }
        }
        // With inherited elements asked for, an element's read-only children replace its own
        // children; other node kinds always use their own children.
        boolean inherited = _includeInheritedElems && node instanceof ElemNode;
        int count = inherited ? node.getReadOnlyChildCount() : node.getChildCount();
        for (int i = 0; i < count; i++) {
            searchNode(inherited ? node.getReadOnlyChildAt(i) : node.getChildAt(i), stack, result);
        }
        stack.pop();
    }

    protected void searchExpr(ExprNode expr, Stack<Object> stack, SearchResult result)
    {
        // For propType 4, only leaf expressions that need attention are hits, so a faulty subtree
        // is reported at its leaves. Otherwise an expression is a hit only when expression
        // matching is on and isHit passes. Expressions are never pushed, so a match's stack ends
        // at the holding node.
        boolean hit = (_propType == 4) ? (expr.needsAttention() > 0 && expr.getChildCount() == 0)
                                       : _searchExprTree && isHit(expr);
        if (hit) {
            result.addMatch(new SearchMatch(stack, expr, _includeInheritedElems));
        }
        for (int i = 0; i < expr.getChildCount(); i++) {
            searchExpr((ExprNode)expr.getChildAt(i), stack, result);
        }
    }

    /** Whether the node itself is a hit for the property searched */
    protected boolean isHit(BaseNode node)
    {
        switch (_propType) {
        case 1:
            return matches(node.getName());
        case 2:
            return matches(node.getDescription());
        case 3:
            // A hit when any expression of a non-expression holder needs attention. propType 4
            // falls to the default case here, because its hits come only from searchExpr.
            if (node instanceof ExprHolderNode && !(node instanceof ExprNode)) {
                ExprHolderNode holder = (ExprHolderNode)node;
                String[] names = holder.getExprNames();
                for (int i = 0; names != null && i < names.length; i++) {
                    ExprNode expr = holder.getExpr(i);
                    if (expr != null && expr.needsAttention() > 0) {
                        return true;
                    }
                }
            }
            return false;
        case 5:
            // Matches on the name of the structure the element inherits from. For example, "addr"
            // with contains and ignore case matches a structure named "HomeAddress".
            if (node instanceof ElemNode && ((ElemNode)node).hasInheritsFrom()) {
                StructNode from = ((ElemNode)node).getInheritsFrom();
                return from != null && matches(from.getName());
            }
            return false;
        default:
            return false;
        }
    }

    /** Whether text matches the search value as the match type and case say */
    protected boolean matches(String text)
    {
        // A null name or description, or no search value, never matches.
        if (text == null || _searchValue == null) {
            return false;
        }
        String value = _searchValue;
        // Both sides are lowercased with the default locale, so "Cust" then starts "customer".
        if (_ignoreCase) {
            text = text.toLowerCase();
            value = value.toLowerCase();
        }
        switch (_matchType) {
        case 1:
            return text.equals(value);
        case 2:
            return text.startsWith(value);
        // Match type 3 and any unknown value mean contains.
        default:
            return text.contains(value);
        }
    }
}
