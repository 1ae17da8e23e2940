/*
 * Opens a workspace file in the workbench window's active page with the editor registered under
 * the RepositoryEditor id, wrapping the file as a FileEditorInput.
 */
package com.valtano.transform.doc;

import com.valtano.gui.GuiAppEditor;
import com.valtano.util.Util;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

public class DocGuiHelper
{
    public static void openEditor(GuiAppEditor editor, IFile docNode)
    {

        IEditorInput input = new FileEditorInput(docNode);

        try {
            editor.getWorkbenchWindow().getActivePage()
                .openEditor(input, 
                            "com.valtano.gui.RepositoryEditor");
        }
        catch (PartInitException x) {
            // A PartInitException goes to Util.impossible instead of being declared, so openEditor
            // has no checked exception for callers to handle.
            Util.impossible("Unexpected PartInit Exception", x);
        }
    }
}
