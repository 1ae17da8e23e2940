/*
 * Toolbar push button that triggers the debug view's monitoring test; it has no precondition, so
 * it is always enabled with a fixed tooltip.
 */
package com.valtano.transform.editor.flattener.debug;

import com.valtano.transform.TransformPlugin;

import org.eclipse.jface.resource.ImageDescriptor;

public class TestMonitoringAction extends DebugAction {

    private static final String LABEL = "Test Monitoring";

    public TestMonitoringAction(REMEditorDebugView view) {
        super(view, "", AS_PUSH_BUTTON);
        setToolTipText(LABEL);
        setEnabled(true);
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformPlugin
                .getImageDescriptor("com.valtano.transform.images.flattener.test.monitor");
    }

    @Override
    protected boolean getEnabledState() {
        return true;
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        // Delegates straight to the view's testMonitoring, since enablement never depends on the
        // view's state.
        getView().testMonitoring();
    }
}
