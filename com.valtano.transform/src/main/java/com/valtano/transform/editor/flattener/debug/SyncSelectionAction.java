/*
 * Check box toggle that turns selection synchronization between REM and FSM on or off in the debug
 * view. The view owns the flag, and the action reads it back for both its check mark and its
 * tooltip. It is always enabled.
 */
package com.valtano.transform.editor.flattener.debug;

import com.valtano.transform.TransformPlugin;

import org.eclipse.jface.resource.ImageDescriptor;

public class SyncSelectionAction extends DebugAction {

    private static final String LABEL_SYNC = "Activate REM and FSM selection synchronization";
    private static final String LABEL_NOT_SYNC = "Deactivate REM and FSM selection synchronization";

    public SyncSelectionAction(REMEditorDebugView view) {
        // A check box style toggle; checked mirrors whether selection synchronization is on.
        super(view, "", AS_CHECK_BOX);
        setToolTipText(LABEL_SYNC);
        setEnabled(true);
        setChecked(view.isSelectionSynchronized());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformPlugin
                .getImageDescriptor("com.valtano.transform.images.flattener.sync");
    }

    protected boolean getCheckedState() {
        return getView().isSelectionSynchronized();
    }

    @Override
    protected boolean getEnabledState() {
        return true;
    }

    @Override
    protected String getToolTipLabel() {
        // The tooltip names what the next press does: with synchronization on it offers to
        // deactivate, with it off to activate.
        return getView().isSelectionSynchronized() ? LABEL_NOT_SYNC
                : LABEL_SYNC;
    }

    @Override
    public void run() {
        // Flips the view's flag, then reads it back so the check mark follows the view's actual
        // state.
        getView().setSelectionSynchronized(!getView().isSelectionSynchronized());
        setChecked(getCheckedState());
    }

    @Override
    public void update() {
        // Besides the inherited refresh, the check mark is re-read so the box matches the view's
        // flag after each update.
        super.update();
        setChecked(getCheckedState());
    }
}
