package com.valtano.base;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The application (GUI or not) that the model reports to.
 */
public interface AppEditor
{
    /** Builds the custom body of a dialog; parent is the dialog's composite. */
    interface DialogBodyCreator
    {
        Object createDialogBody(Object parent);
    }

    AppRuntime getRuntime();

    /** Called by the runtime factory with the runtime it made for this editor. */
    void setRuntime(AppRuntime runtime);

    boolean hasCapability(int category, int bit);

    /** Calls nest; while any is open (for the given part bits) the GUI is not refreshed. */
    void suppressGuiUpdateBegin(int what);

    void suppressGuiUpdateEnd(int what);

    boolean isSuppressMarkingDirty();

    boolean isIgnoreUndoRedo();

    /** The history undoable actions are executed in. */
    IOperationHistory getOperationHistory();

    /** The undo context of the current editor, or null when undo is off. */
    IUndoContext getCurrentUndoContext();

    /** Told when a node's main node changes its dirty state. */
    void setDirty(BaseNode node, boolean isDirty);

    /** After node was written by the program itself: its open editor takes the file's new stamp. */
    void updateCurrentEditorModificationStamp(BaseMainNode node);

    void showNode(BaseNode node, int options);

    void showNode(IResource resource, int options);

    /** Opens (or brings to the front) the editor of node; showOptions as for showNode. */
    void setCurrentMainNode(BaseMainNode node, int showOptions);

    /** After node was created and initialised (New wizards, imports): the editors catch up. */
    void finishCreateNode(BaseNode node);

    void showWarning(String message);

    void showError(String message, Throwable ex);

    /** The monitor of the progress dialog showing now, or null. */
    IProgressMonitor getModalProgressMonitor();

    /** Uses formClass as the form of nodes of nodeClass (node classes that share one type). */
    void setFormClassForClass(Class nodeClass, Class formClass);

    /** The form class set for nodeClass or its nearest superclass, or null. */
    Class getFormClassForClass(Class nodeClass);
}
