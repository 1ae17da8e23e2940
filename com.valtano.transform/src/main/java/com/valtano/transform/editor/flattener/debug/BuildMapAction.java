/*
 * Toolbar push button that asks the debug view to build the flattening map; it is enabled only
 * while the view reports an output schema.
 */
package com.valtano.transform.editor.flattener.debug;

import com.valtano.transform.TransformPlugin;

import org.eclipse.jface.resource.ImageDescriptor;

public class BuildMapAction extends DebugAction {

    private static final String LABEL = "Build Flattening Map";

    /**
     * The text is empty so only the icon shows and the label is used as tooltip; the initial
     * enablement matches the hasOutputSchema test in getEnabledState.
     */
    public BuildMapAction(REMEditorDebugView view) {
        super(view, "", AS_PUSH_BUTTON);
        setToolTipText(LABEL);
        setEnabled(view.hasOutputSchema());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformPlugin
                .getImageDescriptor("com.valtano.transform.images.flattener.newFlatMap");
    }

    @Override
    protected boolean getEnabledState() {
        return getView().hasOutputSchema();
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        getView().buildMap();
    }
}
