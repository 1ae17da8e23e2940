/*
 * Toolbar push button that runs flattening in the debug view, enabled only while the view has a
 * model.
 */
package com.valtano.transform.editor.flattener.debug;

import com.valtano.transform.TransformPlugin;

import org.eclipse.jface.resource.ImageDescriptor;

public class FlattenAction extends DebugAction {

    private static final String LABEL = "Flatten";

    public FlattenAction(REMEditorDebugView view) {
        super(view, "", AS_PUSH_BUTTON);
        setToolTipText(LABEL);
        setEnabled(view.hasModel());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformPlugin
                .getImageDescriptor("com.valtano.transform.images.flattener.flatten");
    }

    @Override
    protected boolean getEnabledState() {
        return getView().hasModel();
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        // Generated columns are computed before flatten runs, so each press recomputes the column
        // count first and then flattens.
        getView().computeGeneratedColumns();
        getView().flatten();
    }
}
