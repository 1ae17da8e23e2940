/*
 * Builds the starting page layout for the editor perspective. The navigator always counts as one
 * view, and a capability check can add a second. With two, it creates a left folder holding the
 * navigator (or a data mapper view under Talend Studio), a right folder with a function view that
 * cannot be closed, and an empty bottom folder; with one, only a standalone navigator sits on the
 * left. Either way, the results and test-execution views get placeholders below the editor area.
 */
package com.valtano.transform.editor;

import com.valtano.base.Environment;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class EditorPerspectiveFactory implements IPerspectiveFactory {

    protected Editor _editor;

    /**
     * IPageLayout ratios of the split: 0.30 gives the left folder 30% of the width, 0.75 leaves
     * the editor 75% and the right folder 25%, and 0.66 leaves the bottom part 34%.
     */
    protected static final float LEFT_PANEL = 0.30f;

    protected static final float RIGHT_PANEL = 0.75f;

    protected static final float BOTTOM_PANEL = 0.66f;

    public void createInitialLayout(IPageLayout layout) {

        // The layout depends on the editor's capabilities, so the editor instance is fetched or
        // created first.
        _editor = Editor.getOrCreateEditor();

        // Determine what views are to show.
        int numViews = 1;
        if (_editor.hasCapability(12, 1)) {
            numViews++;
        }

        // Get the editor area.
        String editorArea = layout.getEditorArea();
        // The editor area stays visible, and every folder is placed relative to it.
        layout.setEditorAreaVisible(true);

        if (numViews > 1) {
            // Top left: Navigator view
            IFolderLayout topLeft =
                layout.createFolder("topLeft", IPageLayout.LEFT, LEFT_PANEL, //$NON-NLS-1$
                                    editorArea);

            if (Environment.isTalendStudio()) {
                topLeft.addView("org.talend.transform.views.DataMapperView");
            }
            else {
                topLeft.addView(_editor.getNavigatorViewId());
            }

            // Top right: function view
            IFolderLayout topRight =
                layout.createFolder("topRight", IPageLayout.RIGHT, RIGHT_PANEL, //$NON-NLS-1$
                                    editorArea);

            topRight.addView("com.valtano.transform.funcView");
            // The function view is pinned in place; users cannot close it.
            layout.getViewLayout("com.valtano.transform.funcView").setCloseable(false);

            // Bottom folder
            layout.createFolder("bottom", IPageLayout.BOTTOM, BOTTOM_PANEL, //$NON-NLS-1$
                                editorArea);
        }
        else {
            // Left: Navigator view only
            layout.addStandaloneView(_editor.getNavigatorViewId(),
                                     true,
                                     IPageLayout.LEFT,
                                     LEFT_PANEL,
                                     editorArea);
        }

        // Placeholders reserve a bottom position where these views appear when opened, without
        // opening them now.
        layout.addPlaceholder("com.valtano.transform.resultsView", IPageLayout.BOTTOM,
                              BOTTOM_PANEL, editorArea);
        layout.addPlaceholder("com.valtano.transform.testExecView", IPageLayout.BOTTOM,
                              BOTTOM_PANEL, editorArea);
    }

}
