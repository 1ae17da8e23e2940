package com.valtano.transform.editor.flattener.debug;

import com.valtano.transform.editor.action.UpdatableAction;

/**
 * Base class for the actions of the debug view.
 *
 * 
 */
public abstract class DebugAction extends UpdatableAction {

    /**
     * The view is fixed at construction; every subclass reads it through getView to query state
     * and run commands.
     */
    private REMEditorDebugView view;

    protected DebugAction(REMEditorDebugView view, String text, int style) {
        super(text, style);
        this.view = view;
    }

    protected REMEditorDebugView getView() {
        return view;
    }
}
