/*
 * Navigator link helper that never supplies a selection of its own. When asked to find a selection
 * for an editor input, and the editor's current navigator has linking enabled, it tells the editor
 * to ignore the next selection from that navigator's viewer.
 */
package com.valtano.transform.editor;

import com.valtano.gui.NavigatorInfo;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.navigator.ILinkHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkHelper implements ILinkHelper
{
    private static final Logger _log = LoggerFactory
            .getLogger(LinkHelper.class);

    /**
     * Fetched at construction; if still null, findSelection retries with getEditor.
     */
    protected Editor _editor = Editor.getOrCreateEditor();

    public LinkHelper() {
    }

    public void activateEditor(IWorkbenchPage aPage,
            IStructuredSelection aSelection)
    {
        // Nothing to do, this plugin already active
    }

    public IStructuredSelection findSelection(IEditorInput anInput) {
        if (_editor == null) {
            _editor = Editor.getEditor();
        }

        // This can happen if the user goes from the transform to
        // the config wizard or otherwise transitions out of the transform
        // mode before the intialization is complete.
        if (_editor == null) {
            return null;
        }

        NavigatorInfo ni = _editor.getCurrentNavigatorInfo();
        if (ni == null) {
            return null;
        }

        if (ni._cn.isLinkingEnabled()) {
            // Ignoring this viewer's next selection stops the navigator's link-back from driving
            // the editor.
            _editor.ignoreNextSelection(ni._viewerId);
        }

        // Null means there is no selection to link to, in every case.
        return null;
    }

}
