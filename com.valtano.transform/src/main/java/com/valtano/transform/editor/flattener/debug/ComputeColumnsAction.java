/*
 * Toolbar push button that asks the debug view to compute the total number of generated columns,
 * enabled only while the view has a model.
 */
package com.valtano.transform.editor.flattener.debug;

import com.valtano.transform.TransformPlugin;

import org.eclipse.jface.resource.ImageDescriptor;

public class ComputeColumnsAction extends DebugAction {

    private static final String LABEL = "Compute total number of generated columns";

    /**
     * Enablement is read from the view here and again in getEnabledState, so both keep the same
     * hasModel condition.
     */
    public ComputeColumnsAction(REMEditorDebugView view) {
        super(view, "", AS_PUSH_BUTTON);
        setToolTipText(LABEL);
        setEnabled(view.hasModel());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformPlugin
                .getImageDescriptor("com.valtano.transform.images.flattener.computeColumns");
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
        getView().computeGeneratedColumns();
    }
}
