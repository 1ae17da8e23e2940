/*
 * Shows search results whose elements are workspace files or BaseNode objects in the Eclipse
 * search view, in either a table or a tree. When the framework builds the viewer, one of the
 * configure methods installs a content provider, label provider, position comparator and resource
 * drag support. The chosen content provider is also kept so that later result changes and clears
 * go to it. Actions are created once in the constructor and are shared by the context menu, the
 * toolbar and the workbench global handlers. Opening a match starts a workbench editor for the
 * file, or for the node's main node, and then reveals the target through Editor.
 */
package com.valtano.transform.editor.search;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.NavigatorContentProvider;
import com.valtano.gui.PositionViewerComparator;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.GuiMessages;
import com.valtano.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.internal.ui.CopyToClipboardAction;
import org.eclipse.search.internal.ui.SelectAllAction;
import org.eclipse.search.internal.ui.text.IFileSearchContentProvider;
import org.eclipse.search.internal.ui.text.NewTextSearchActionGroup;
import org.eclipse.search.ui.IContextMenuConstants;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.search.ui.text.Match;
import org.eclipse.search2.internal.ui.basic.views.RemoveAllMatchesAction;
import org.eclipse.search2.internal.ui.basic.views.RemoveMatchAction;
import org.eclipse.search2.internal.ui.basic.views.RemoveSelectedMatchesAction;
import org.eclipse.search2.internal.ui.basic.views.ShowNextResultAction;
import org.eclipse.search2.internal.ui.basic.views.ShowPreviousResultAction;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ResourceTransfer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eclipse search calls the overridden hooks below to set up the viewer, fill the menus and open
 * matches.
 */
public class SearchResultPage extends AbstractTextSearchViewPage
{
    static private final Logger _log = LoggerFactory
        .getLogger(SearchResultPage.class);

    private CopyToClipboardAction fCopyToClipboardAction;
    private Action fRemoveSelectedMatches;
    private Action fRemoveCurrentMatch;
    private Action fRemoveAllResultsAction;
    private Action fShowNextAction;
    private Action fShowPreviousAction;

    private SelectAllAction fSelectAllAction;
    private ActionGroup fActionGroup;

    /**
     * Stays null until configureTableViewer or configureTreeViewer runs, which is why
     * elementsChanged and clear check it first. Whichever configure method ran last sets it.
     */
    IFileSearchContentProvider          _contentProvider;
    protected List                      _elements;

    /**
     * Each constructor call overwrites this with the newest page, and resetTest sets it back to
     * null.
     */
    static public SearchResultPage _testSearchResultPage;

    static public void resetTest()
    {
        _testSearchResultPage = null;
    }

    /**
     * The same action instances are added to the context menu and the toolbar and registered as
     * global handlers, so they share one enabled state.
     */
    public SearchResultPage()
    {
        _testSearchResultPage = this;
        fRemoveAllResultsAction = new RemoveAllMatchesAction(this);
        fRemoveSelectedMatches = new RemoveSelectedMatchesAction(this);
        fRemoveCurrentMatch = new RemoveMatchAction(this);
        fShowNextAction = new ShowNextResultAction(this);
        fShowPreviousAction = new ShowPreviousResultAction(this);
        fCopyToClipboardAction = new CopyToClipboardAction();

        fSelectAllAction = new SelectAllAction();

        _elements = new ArrayList();
    }

    @Override
    public void setViewPart(ISearchResultViewPart part)
    {
        super.setViewPart(part);
        // A new group is built for each view part and is released in dispose().
        fActionGroup = new NewTextSearchActionGroup(part);
    }

    @Override
    protected void configureTableViewer(TableViewer viewer)
    {
        // Hash lookup makes the viewer map elements to items through equals/hashCode instead of a
        // linear scan, so result elements need consistent hashing.
        viewer.setUseHashlookup(true);
        SearchTableContentProvider cp = new SearchTableContentProvider(this);
        ILabelProvider lp = new NavigatorContentProvider(1);
        viewer.setContentProvider(cp);
        viewer.setLabelProvider(lp);

        viewer.setComparator(new PositionViewerComparator());

        // Kept for elementsChanged() and clear()
        _contentProvider = (IFileSearchContentProvider)viewer
            .getContentProvider();
        addDragAdapters(viewer);
    }

    @Override
    protected void configureTreeViewer(TreeViewer viewer)
    {
        viewer.setUseHashlookup(true);
        SearchTreeContentProvider cp = new SearchTreeContentProvider(this,
            viewer);
        ILabelProvider lp = new NavigatorContentProvider(0);
        viewer.setContentProvider(cp);
        viewer.setLabelProvider(lp);

        viewer.setComparator(new PositionViewerComparator());

        // Kept for elementsChanged() and clear()
        _contentProvider = (IFileSearchContentProvider)viewer
            .getContentProvider();
        addDragAdapters(viewer);
    }

    private void addDragAdapters(StructuredViewer viewer)
    {
        // Drags offer only ResourceTransfer with copy or link operations. The adapter, built on
        // the viewer, supplies the dragged data.
        Transfer[] transfers = new Transfer[] { ResourceTransfer.getInstance() };
        int ops = DND.DROP_COPY | DND.DROP_LINK;
        viewer.addDragSupport(ops, transfers, new NavigatorDragAdapter(viewer));
    }

    @Override
    protected void fillContextMenu(IMenuManager mgr)
    {
        final IStructuredSelection sel = (IStructuredSelection)getViewer()
            .getSelection();
        // Open is offered only when exactly one element is selected and it is an IFile or a
        // BaseNode. Multiple selections and other element types get no Open item.
        if (!sel.isEmpty()
            && sel.size() == 1
            && (sel.getFirstElement() instanceof IFile
                || sel.getFirstElement() instanceof BaseNode))
        {
            mgr.appendToGroup(IContextMenuConstants.GROUP_OPEN, new Action(GuiMessages.SearchResultPage_Open)
            {
                @Override
                public void run()
                {
                    // A file opens the same way as a file match; any other selection is a BaseNode.
                    Object element = sel.getFirstElement();
                    if (element instanceof IFile)
                    {
                        try
                        {
                            // Wraps the file in a match with zero offset and length, so it goes
                            // through showMatch with activate set to true and uses the same editor
                            // choice as a real file match.
                            showMatch(new Match(element, 0, 0));
                        }
                        catch (PartInitException e)
                        {
                            // Action.run cannot throw a checked exception, so an editor that fails
                            // to open is logged and the menu action just ends.
                            _log.error("Cannot open " + element, e);
                        }
                    }
                    else
                        Editor.getOrCreateEditor().showNode((BaseNode)element);
                }
            });
        }

        mgr.appendToGroup(IContextMenuConstants.GROUP_SHOW, fShowNextAction);
        mgr.appendToGroup(IContextMenuConstants.GROUP_SHOW, fShowPreviousAction);

        mgr.appendToGroup(IContextMenuConstants.GROUP_EDIT,
            fCopyToClipboardAction);

        // Remove-current appears only when there is a current match, and remove-selected only when
        // the selection holds removable matches. Remove-all is always added.
        if (getCurrentMatch() != null)
            mgr.appendToGroup(IContextMenuConstants.GROUP_REMOVE_MATCHES,
                fRemoveCurrentMatch);
        if (canRemoveMatchesWith(getViewer().getSelection()))
            mgr.appendToGroup(IContextMenuConstants.GROUP_REMOVE_MATCHES,
                fRemoveSelectedMatches);
        mgr.appendToGroup(IContextMenuConstants.GROUP_REMOVE_MATCHES,
            fRemoveAllResultsAction);
    }

    @Override
    protected void fillToolbar(IToolBarManager tbm)
    {
        tbm.appendToGroup(IContextMenuConstants.GROUP_SHOW, fShowNextAction);
        tbm.appendToGroup(IContextMenuConstants.GROUP_SHOW, fShowPreviousAction);

        tbm.appendToGroup(IContextMenuConstants.GROUP_REMOVE_MATCHES,
            fRemoveSelectedMatches);
        tbm.appendToGroup(IContextMenuConstants.GROUP_REMOVE_MATCHES,
            fRemoveAllResultsAction);

        // While this page is active, the workbench Next, Previous, Delete, Copy and Select All
        // commands go to the page's actions. Delete removes the selected matches.
        final IActionBars actionBars = getSite().getActionBars();
        if (actionBars != null)
        {
            actionBars.setGlobalActionHandler(ActionFactory.NEXT.getId(),
                fShowNextAction);
            actionBars.setGlobalActionHandler(ActionFactory.PREVIOUS.getId(),
                fShowPreviousAction);
            actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
                fRemoveSelectedMatches);
            actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(),
                fCopyToClipboardAction);
            actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(),
                fSelectAllAction);
        }
    }

    @Override
    protected void showMatch(Match match, int currentOffset, int currentLength,
        boolean activate) throws PartInitException
    {
        // The level check avoids building the message string when debug logging is off.
        if (_log.isDebugEnabled())
            _log.debug("showMatch: " + match);
        // A null match is ignored without opening anything.
        if (match == null)
            return;

        Object element = match.getElement();

        Editor editor = Editor.getOrCreateEditor();
        if (element instanceof IFile)
        {
            // The resource type decides the editor id. If the file has no type, IDE.openEditor
            // picks the workbench default editor for that file.
            BaseTypeNode nodeType = editor.getRuntime().getResourceType(
                (IResource)element);
            String editorId = null;
            if (nodeType != null)
            {
                editorId = nodeType.getEditorId();
                IDE.openEditor(editor.getWorkbenchPage(), (IFile)element,
                    editorId);
            }
            else
            {
                IDE.openEditor(editor.getWorkbenchPage(), (IFile)element);
            }
            // When activate is false the editor is opened but Editor.showNode is not called.
            if (activate)
                editor.showNode((IFile)element, 1);
        }
        else if (element instanceof BaseNode)
        {
            BaseNode node = (BaseNode)element;
            // A node is opened through its main node's resource, using the editor id that the main
            // node's type gives for it. Afterwards the original inner node, not the main node, is
            // the one shown.
            BaseNode mainNode = node.getMainNode();
            IDE.openEditor(editor.getWorkbenchPage(), mainNode.getResource(),
                mainNode.getBaseTypeNode().getEditorId(mainNode));
            if (activate)
                editor.showNode(node);
        }
        else
        {
            // Any element that is neither an IFile nor a BaseNode is passed to Util.impossible.
            Util.impossible("Unsupported element class: " + element);
        }
    }

    /**
     * Public shortcut used by the Open menu action. It passes zero offset and length and always
     * sets activate to true.
     */
    public void showMatch(Match match) throws PartInitException
    {
        showMatch(match, 0, 0, true);
    }

    @Override
    protected void elementsChanged(Object[] objects)
    {
        if (_contentProvider != null)
            _contentProvider.elementsChanged(objects);
    }

    /**
     * Makes the inherited protected getViewer callable from outside the page hierarchy.
     */
    public StructuredViewer getViewerPublic()
    {
        return super.getViewer();
    }

    @Override
    protected void clear()
    {
        if (_contentProvider != null)
            _contentProvider.clear();
    }

    @Override
    public void dispose()
    {
        // The action group is released before the base page tears down its own state.
        fActionGroup.dispose();
        super.dispose();
    }
}
