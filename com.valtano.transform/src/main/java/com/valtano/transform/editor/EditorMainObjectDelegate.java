/*
 * Runs the editor lifecycle for an EditorMainObject. init resolves the editor input to a main node
 * and checks its class, then builds an undo context, installs undo/redo handlers and a history
 * listener, and records the resource's modification stamp. partActivated puts in undo/redo
 * handlers made for this editor, compares stamps to catch outside changes, and shows or hides the
 * results view. Dirty state always comes from the main node through isDirty, doSave and
 * dirtyStateChanged. init must run first; close disposes the history for the undo context and
 * nulls the references, after which isDirty and doSave return early.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseMainNode;
import com.valtano.base.Environment;
import com.valtano.transform.editor.results.ResultsView;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.util.Util;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.operations.OperationHistoryActionHandler;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class separates EditorMainObject from the code that is
 * actually doing the work.
 */
public class EditorMainObjectDelegate
{
    private static final Logger _log              = LoggerFactory
                .getLogger(EditorMainObjectDelegate.class);

    protected EditorMainObject  _emo;

    protected Editor            _editor;

    protected IEditorSite       _editorSite;

    protected IEditorInput      _editorInput;

    protected IStatusLineManager _statusLine;

    /** Model undo context */
    protected IUndoContext      _undoContext;

    /** Used to tell if the file has been modified behind our back */
    long                        _modificationStamp;

    private IOperationHistoryListener  internalOperationHistoryListener;

    private ListenerList<IOperationHistoryListener> operationHistoryListeners;

    public EditorMainObjectDelegate(EditorMainObject emo)
    {
        _emo = emo;
        // Bound at construction rather than in init, so isDirty and doSave can test it for null
        // until close clears it.
        _editor = Editor.getOrCreateEditor();
    }

    public void init(IEditorSite site, IEditorInput input)
                throws PartInitException
    {
        _editorSite = site;
        _editorInput = input;

        // Registered before any check below, so the owning object is the site's selection provider
        // even when init then throws.
        _editorSite.setSelectionProvider(_emo);

        if (_editor.getRuntime().isClosed())
        {
            throw new PartInitException(GuiMessages.EditorMainObjectDelegate_0);
        }

        String errorFileName = null;
        if (input instanceof IFileEditorInput)
        {
            IFile file = ((IFileEditorInput)input).getFile();
            // A null result means the lookup failed; the runtime's last reason is reported,
            // attached as the cause when it is a Throwable and appended as text otherwise.
            BaseMainNode mainNode = _editor.getRuntime().findMainNode(file);
            if (mainNode == null)
            {
                // If there was an error finding the main node,
                // create an exception so we don't open the editor.
                Object reason = _editor.getRuntime().getLastFindMainNodeReason();
                if (reason instanceof Throwable)
                {
                    throw new PartInitException(
                                "Failed to find main node: " + file,
                                (Throwable)reason);
                }
                throw new PartInitException("Failed to find main node: " + file
                                            + ": " + reason);
            }
            _emo.setMainNode(mainNode);
            // Kept only for the no-main-node message further down; here the node was found, so
            // that message is normally not reached for file inputs.
            errorFileName = ((IFileEditorInput)input).getFile().toString();
        }
        else if (input instanceof IStorageEditorInput)
        {
            // Create the partition from storage
            IStorageEditorInput sei = (IStorageEditorInput)input;
            try
            {
                IStorage storage = sei.getStorage();
                // Set before the contents are read, so a later failure still has the storage path;
                // any exception in this block, including from getStorage, becomes a
                // PartInitException.
                errorFileName = storage.getFullPath().toString();
                _emo.setMainNode(_editor.getRuntime().materializeMainNode(
                            storage.getContents(), storage.getName(), null));
            }
            catch (Exception e)
            {
                throw new PartInitException(
                            "Error creating partition from storage", e);
            }
        }

        BaseMainNode mainNode = _emo.getMainNode();

        // Reached for inputs that are neither file nor storage inputs, since nothing set the main
        // node; errorFileName is then still null in the message.
        if (mainNode == null)
        {
            // There is no valid file associated with this editor
            throw new PartInitException(NLS.bind(
                        GuiMessages.EditorMainObject_AttemptToCreateEditorNoFile,
                        errorFileName));
        }

        Class expectedClass = _emo.getExpectedClass();
        // isAssignableFrom accepts the expected class or any subclass; for example, an editor
        // expecting NamespaceContainerNode also opens a subclass of it.
        if (!expectedClass.isAssignableFrom(mainNode.getClass()))
        {
            // The object out of the file is not the type we expect
            throw new PartInitException("Expected an object of: "
                        + expectedClass + " found: " + mainNode.getClass()
                        + " class of: " + mainNode);
        }

        // No matter what the data, the name of the top node appears
        // first in the undo/redo list
        _undoContext = new ObjectUndoContext(this,
                    mainNode.getBaseTypeNode().getName() + ": "
                                + mainNode.toString());
        // Match for the global versions
        ((ObjectUndoContext)_undoContext).addMatch(_editor.getGlobalUndoContext());

        // A handler already on the action bars is kept rather than replaced; partActivated later
        // replaces whichever handler is there with ones for this editor.
        IAction handler = getEditorSite().getActionBars().getGlobalActionHandler(
                ActionFactory.UNDO.getId());
        if (handler == null)
        {
            handler = new UndoActionHandler(site, _undoContext);
            getEditorSite().getActionBars().setGlobalActionHandler(
                    ActionFactory.UNDO.getId(),
                    handler);
        }

        handler = getEditorSite().getActionBars().getGlobalActionHandler(
                ActionFactory.REDO.getId());
        if (handler == null)
        {
            handler = new RedoActionHandler(site, _undoContext);
            getEditorSite().getActionBars().setGlobalActionHandler(
                    ActionFactory.REDO.getId(),
                    handler);
        }

        IOperationHistory operationHistory = _editor.getOperationHistory();
        // Only events for operations that carry this editor's context get through; done, undone
        // and redone refresh the action bars, and every matching event, of any type, is passed on
        // to the registered listeners.
        internalOperationHistoryListener = new IOperationHistoryListener() {
            public void historyNotification(final OperationHistoryEvent event)
            {
                if (hasCurrentUndoContext(event.getOperation()))
                {
                    if ((event.getEventType() == OperationHistoryEvent.UNDONE)
                        || (event.getEventType() == OperationHistoryEvent.REDONE)
                        || (event.getEventType() == OperationHistoryEvent.DONE))
                    {
                        updateActionBars();
                    }
                    notifyOperationHistoryListeners(event);
                }
            }
        };

        operationHistory.addOperationHistoryListener(internalOperationHistoryListener);

        try
        {
            // The dependency manager learns of the open before doOpen runs; a CoreException is
            // rethrown as a PartInitException with the same message and with the original as
            // cause.
            _editor.getDependencyManager().editorOpened(mainNode);
        }
        catch (CoreException e)
        {
            // Convert into a part init exception
            PartInitException pe = new PartInitException(e.getMessage());
            pe.initCause(e);
            throw pe;
        }

        mainNode.doOpen();

        // Set the opening modification stamp,
        // this is used to determine if the file
        // has been changed by some other
        // mechanism, eg, direct change of the
        // file in the file system
        if (mainNode.getResource() != null)
        {
            // With no resource the stamp stays 0, the same value partActivated uses for
            // resource-less nodes, so such nodes never trigger the changed-file question.
            _modificationStamp = mainNode.getResource().getModificationStamp();
        }

        _statusLine = site.getActionBars().getStatusLineManager();

        // Make sure dirty is set properly
        if (mainNode.isDirty())
        {
            // A node that is already dirty when opened fires the change at once, so the editor
            // shows dirty from the start instead of waiting for the first edit.
            dirtyStateChanged();
        }
    }

    /**
     * Update the action bars so the undo/redo actions reflect the
     * available operations.
     */
    protected void updateActionBars()
    {
        // asyncExec queues the update to run later on the display thread, so callers need not be
        // on that thread and do not wait for it.
        Display.getDefault().asyncExec(new Runnable() {
            public void run()
            {
                getEditorSite().getActionBars().updateActionBars();
            }
        });
    }

    /**
     * Determine if the current undo context exists in the supplied operation.
     * 
     * @param operation
     *            the operation to test.
     * @return true if the operation has the current undo context.
     */
    protected boolean hasCurrentUndoContext(
                IUndoableOperation operation)
    {

        // Contexts are compared by identity, so only the exact object built in init matches; the
        // global context added through addMatch does not count here.
        IUndoContext[] contexts = operation.getContexts();
        boolean currentUndoContext = false;
        for (IUndoContext context : contexts)
        {
            if (context == _undoContext)
            {
                currentUndoContext = true;
                return true;
            }
        }

        return currentUndoContext;
    }

    public void addOperationHistoryListener(
                IOperationHistoryListener listener)
    {
        // The list is created on first add and set back to null by close, so it can be absent both
        // before any listener is added and after close.
        if (operationHistoryListeners == null)
        {
            operationHistoryListeners = new ListenerList();
        }
        operationHistoryListeners.add(listener);
    }

    /**
     * Notify all listeners of an operation history change, passing them a
     * copy of the event.
     */
    protected void notifyOperationHistoryListeners(
                OperationHistoryEvent event)
    {
        if (operationHistoryListeners == null)
        {
            return;
        }
        // Make a copy of the event
        OperationHistoryEvent ev = new OperationHistoryEvent(
                    event.getEventType(),
                    event.getHistory(),
                    event.getOperation(),
                    event.getStatus());
        // Every listener gets the same copy, not the original event, and is called on whatever
        // thread delivered the history notification.
        for (Object listener : operationHistoryListeners.getListeners())
        {
            ((IOperationHistoryListener)listener).historyNotification(ev);
        }
    }

    public void removeOperationHistoryListener(
                IOperationHistoryListener listener)
    {
        if (operationHistoryListeners != null)
        {
            // Removing is a no-op when no listener was ever added or after close.
            operationHistoryListeners.remove(listener);
        }
    }

    public IEditorSite getEditorSite()
    {
        return _editorSite;
    }

    public IEditorInput getEditorInput()
    {
        return _editorInput;
    }

    public boolean isSaveAsAllowed()
    {
        return false;
    }

    /**
     * In our case we consider the main node to determine the dirty state of the
     * editor.
     */
    public boolean isDirty()
    {
        if (_editor == null)
        {
            return false;
        }

        // The editor-wide suppression flag overrides the node, so nothing looks dirty while it is
        // set, even if the node is.
        if ((_editor.isSuppressMarkingDirty()))
        {
            return false;
        }

        if (_emo.getMainNode() == null)
        {
            return false;
        }

        return _emo.getMainNode().isDirty();
    }

    public void doSaveAs()
    {
        // isSaveAsAllowed returns false, so this path goes straight to Util.impossible.
        Util.impossible("Save as not implemented");
    }

    /**
     * Do the <B>real save</B>.
     */
    public void doSave(IProgressMonitor monitor)
    {
        try
        {
            if (_editor == null)
            {
                // Closing
                return;
            }

            // The save is delegated entirely to the main node; the debug line prints the stored
            // stamp field.
            _emo.getMainNode().doSave(0, null, monitor);

            if (_log.isDebugEnabled())
            {
                _log.debug("saved: mod stamp: "
                            + _modificationStamp);
            }

            // Fired after a successful save so the editor picks up the node's new dirty state.
            _emo.fireDirtyChanged();
        }
        catch (Exception ex)
        {
            // In batch test mode a failed save is dropped silently; otherwise it is reported
            // through Util.impossible with the exception.
            if (Environment.isBatchTestMode())
            {
                return;
            }
            Util.impossible("Unexpected exception during save", ex);
        }
    }

    /**
     * The main node is telling us something about a state change.
     */
    public void dirtyStateChanged()
    {
        // Fire a dirty changed event.
        // This will result in updating the dirty state of the editor.
        if (_editor != null)
        {
            // The event is deferred through the editor's display queue; the runnable checks _emo
            // again because close may have nulled it before the runnable runs.
            _editor.displayAsyncExec(new Runnable() {
                public void run()
                {
                    // It sometimes is already closed by the time
                    // this actually runs in our thread.
                    if (_emo != null)
                    {
                        _emo.fireDirtyChanged();
                    }
                }
            });
        }
        else
        {
            // No editor, fire directly
            _emo.fireDirtyChanged();
        }
    }

    public void partActivated()
                throws CoreException
    {
        OperationHistoryActionHandler handler;
        // The cast assumes an OperationHistoryActionHandler, as installed by init. Editors of a kind
        // share their action bars, and a handler disposes itself when the part whose site made it
        // closes, so the active editor puts in handlers made with its own site, for its operations.
        handler = (OperationHistoryActionHandler)getEditorSite().getActionBars().getGlobalActionHandler(
                ActionFactory.UNDO.getId());
        if (handler != null)
        {
            handler.dispose();
        }
        getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(),
                new UndoActionHandler(getEditorSite(), _undoContext));

        handler = (OperationHistoryActionHandler)getEditorSite().getActionBars().getGlobalActionHandler(
                ActionFactory.REDO.getId());
        if (handler != null)
        {
            handler.dispose();
        }
        getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(),
                new RedoActionHandler(getEditorSite(), _undoContext));
        getEditorSite().getActionBars().updateActionBars();

        final BaseMainNode mainNode = _emo.getMainNode();
        if (mainNode == null)
        {
            return;
        }

        long stamp = 0;
        if (mainNode.getResource() != null)
        {
            stamp = mainNode.getResource().getModificationStamp();
        }

        // For example, a stamp of 5 saved at open and 7 now shows the question; yes reloads the
        // editor later, and no stores 7 so the question does not come back until the file changes
        // again.
        if (stamp != _modificationStamp)
        {
            // It has been modified out from under us,
            // the user is changing from a different mechanism

            if (_log.isDebugEnabled())
            {
                _log.debug("partActivated, mod stamp mismatch - expected: "
                            + _modificationStamp
                            + " got: "
                            + stamp);
            }

            String typeName = mainNode.getBaseTypeNode().getName();
            boolean ans = _editor.showQuestion(
                        NLS.bind(
                                    GuiMessages.EditorMainObject_SpaceChanged,
                                    typeName),
                        NLS.bind(
                                    GuiMessages.EditorMainObject_ChangedLocalFS,
                                    typeName));

            if (ans)
            {
                // Reload the editor, so the user can start
                // with a fresh partition
                IFile file = mainNode.getResource();
                // The editor is copied to a final local because the runnable runs later, when
                // _editor may already be null; the reload is handed this copy.
                final Editor e = _editor;
                e.displayAsyncExec(new Runnable() {
                    public void run()
                    {
                        // It sometimes is already closed by the time
                        // this actually runs in our thread.
                        if (_emo != null)
                        {
                            _emo.reloadEditor(e, mainNode, file);
                        }
                    }
                });
            }
            else
            {
                // They don't want to load it - make the stamps
                // match
                _modificationStamp = stamp;
            }
        }

        _editor.getDependencyManager().editorActivated(_emo.getMainNode());

        // If there are any exec status items to be displayed, make the
        // view active.
        ExecutionStatusInternal es = (ExecutionStatusInternal)_editor.getExecStatus(mainNode);
        // A non-empty execution status opens the results view, except when the last deactivated
        // results view held this same status object, compared by identity, so switching back does
        // not keep pulling focus from the editor.
        if ((es != null) && !es.isEmpty())
        {
            boolean showView = true;
            // But only if we didn't show it last time
            if (_editor.getLastResultsViewDeactivated() != null)
            {
                ResultsView rv = _editor.getLastResultsViewDeactivated();
                if (rv.getExecStatus() == es)
                {
                    showView = false;
                }
            }
            // Showing the view makes it the active view, thus
            // losing the focus of the editor
            if (showView)
            {
                _editor.showResultsView(es);
            }
        }
        else
        {
            // Hide anything if we have nothing to display
            _editor.displayAsyncExec(new Runnable() {
                public void run()
                {
                    // It sometimes is already closed by the time
                    // this actually runs in our thread.
                    if ((_editor != null))
                    {
                        // Hiding is deferred as well, and _editor is checked again because close
                        // may have run in the meantime.
                        _editor.hideResultsView();
                    }
                }
            });
        }
    }

    public void partDeactivated()
    {
        // Nothing to do yet
        return;
    }

    public Object getContextProvider()
    {

        return new IContextProvider() {
            public IContext getContext(
                        Object target)
            {
                // Without a help context the provider returns null and no help is offered;
                // otherwise the id passes through the capabilities' mangling before the help
                // lookup.
                if (_emo.getHelpContext() == null)
                {
                    // No help contexts specified, don't offer any
                    return null;
                }

                String contextId = _editor.getCapabilities().mangleHelpTopicId(
                            _emo.getHelpContext());

                return HelpSystem.getContext(contextId);
            }

            public int getContextChangeMask()
            {
                // NONE means the help context does not depend on the selection, so the target
                // argument is never used.
                return NONE;
            }

            public String getSearchExpression(
                        Object target)
            {
                return null;
            }
        };
    }

    /**
     * Update the modification stamp, useful if an external change has been made
     * that we know is OK
     */
    public void updateModificationStamp()
    {
        // Requires a main node that has a resource, since none of the chained calls is checked for
        // null; the current stamp is taken as the new baseline.
        _modificationStamp = _emo.getMainNode().getResource().getModificationStamp();
    }

    /**
     * The undo context for this editor.
     */
    public IUndoContext getUndoContext()
    {
        return _undoContext;
    }

    /**
     * Do the clean up
     */
    public void close()
    {
        try
        {
            // Leaving the editor, get rid of all the command history
            if (_editor != null)
            {
                // The internal listener is detached and the registered listeners are dropped
                // before the history is disposed.
                if (internalOperationHistoryListener != null)
                {
                    _editor.getOperationHistory().removeOperationHistoryListener(
                            internalOperationHistoryListener);
                    internalOperationHistoryListener = null;
                }

                if (operationHistoryListeners != null)
                {
                    operationHistoryListeners.clear();
                    operationHistoryListeners = null;
                }

                // The three true flags flush the undo and redo history for this editor's context
                // and the context itself.
                _editor.getOperationHistory().dispose(
                        _undoContext,
                        true,
                        true,
                        true);
            }
        }
        // This can occur while closing
        catch (AssertionFailedException ex)
        {
            // The failure is only logged, so the references below are still cleared even when
            // disposal fails.
            _log.warn(ex.getMessage(), ex);
        }

        // Get rid of all the references so we can be garbage collected.

        _undoContext = null;
        // Once this is null, isDirty returns false, doSave returns at once, and pending runnables
        // skip their work.
        _editor = null;
        _emo = null;
        _statusLine = null;
    }

    /**
     * Return the status line manager for the editor.
     */
    public IStatusLineManager getStatusLine()
    {
        return _statusLine;
    }

}
