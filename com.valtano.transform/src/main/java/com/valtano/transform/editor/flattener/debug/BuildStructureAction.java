/*
 * Toolbar push button that asks the debug view to build the flattened structure, enabled only
 * while the view has an output schema.
 */
package com.valtano.transform.editor.flattener.debug;

import com.valtano.transform.TransformPlugin;

import org.eclipse.jface.resource.ImageDescriptor;

public class BuildStructureAction extends DebugAction {

    private static final String LABEL = "Build Flattened Structure";

    /**
     * Initial enablement repeats the getEnabledState test so the button starts in the right state
     * before any refresh; the label only goes to the tooltip.
     */
    public BuildStructureAction(REMEditorDebugView view) {
        super(view, "", AS_PUSH_BUTTON);
        setToolTipText(LABEL);
        setEnabled(view.hasOutputSchema());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformPlugin
                .getImageDescriptor("com.valtano.transform.images.flattener.newFlatStruct");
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
        getView().buildStructure();
    }
}
