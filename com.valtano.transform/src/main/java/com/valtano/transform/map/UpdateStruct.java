/*
 * Lets the user replace a map's input or output structure. run opens a resource selection dialog
 * on the workspace, starting at the current structure, and the dialog returns the chosen file
 * through setValue. setValue resolves the structure node for that file. Only when it differs from
 * the current one does it store the node on the map, mark the map modified and refresh every open
 * editor showing the map file.
 */
package com.valtano.transform.map;

import com.valtano.base.AppEditorHelper;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.ResourceSelectDialog;
import com.valtano.transform.TransformPlugin;
import com.valtano.transform.editor.EditorMainObject;
import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class UpdateStruct implements ResourceSelectDialog.SetValue {

    /**
     * Only OUTPUT_STRUCT is ever compared against, so any other structType, INPUT_STRUCT included,
     * selects the input side.
     */
    protected static final int INPUT_STRUCT = 0;
    protected static final int OUTPUT_STRUCT = 1;

    private MapNode mapNode;
    private int structType;

    public UpdateStruct(MapNode mapNode, int structType) {
        this.mapNode = mapNode;
        this.structType = structType;
    }

    public void run() {

        // The current structure is read so the dialog can start at its resource; getResource() is
        // called on it, so the chosen side must already have a structure.
        StructNode currentStructNode = structType == OUTPUT_STRUCT ? mapNode
                .getOutputStruct() : mapNode.getInputStruct();
        IWorkspaceRoot _rootNode = ResourcesPlugin.getWorkspace().getRoot();
        if (_rootNode == null) {
            return;
        }
        int options = 32;
        // The dialog is rooted at the workspace root and receives the Structures string and
        // options value 32; this object is passed as the callback, so the user's choice arrives in
        // setValue.
        ResourceSelectDialog.showDialog(Display.getDefault().getActiveShell(),
                structType == OUTPUT_STRUCT ? GuiMessages.MapNodeForm_SelectOutputStruct
                        : GuiMessages.MapNodeForm_SelectInputStruct,
                _rootNode, currentStructNode.getResource(), options,
                "Structures", this, true, false, //$NON-NLS-1$
                false);

    }

    public void setValue(Object value) {
        // The value is assumed to be an IFile, as the structure dialog supplies.
        IFile selectedFile = (IFile) value;
        GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();

        // The structure node behind the chosen file is resolved through the runtime, which reports
        // to the editor's modal progress monitor; the flag 256 is passed through unchanged.
        StructNode structNode = (StructNode) editor.getRuntime()
                .findMainNode(selectedFile, null,
                        editor.getModalProgressMonitor(), 256);
        StructNode currentStructNode = structType == OUTPUT_STRUCT ? mapNode
                .getOutputStruct() : mapNode.getInputStruct();
        // This is a reference comparison: picking the structure already in use leaves the map
        // unmodified and refreshes no editor.
        if (structNode != currentStructNode) {
            if (structType == OUTPUT_STRUCT) {
                mapNode.setOutputStruct(structNode);
            } else {
                mapNode.setInputStruct(structNode);
            }

            // Make sure the maps is updated
            mapNode.modified(0);

            // Only editor parts that are EditorMainObject instances are refreshed; other editors
            // on the same file are left as they are.
            ArrayList<IEditorPart> openedEditors = findOpenedEditor(
                    mapNode.getResource());
            for (IEditorPart iEditorPart : openedEditors) {
                if (iEditorPart instanceof EditorMainObject) {
                    EditorMainObject edMain = ((EditorMainObject) iEditorPart);
                    edMain.refresh();
                }
            }
        }

    }

    /**
     * Walks every page of the active workbench window and collects the editor parts whose file
     * input equals the given file. getEditor(false) does not restore an editor that has not been
     * created yet, so such a reference adds null to the list, which the instanceof test in
     * setValue then skips. References whose input throws PartInitException are passed over.
     */
    private ArrayList<IEditorPart> findOpenedEditor(IFile resource) {
        ArrayList<IEditorPart> result = new ArrayList<>();

        IWorkbenchPage[] pages = TransformPlugin.getDefault().getWorkbench()
                .getActiveWorkbenchWindow().getPages();
        for (IWorkbenchPage page : pages) {
            IEditorReference[] editorRefs = page.getEditorReferences();
            for (IEditorReference editorRef : editorRefs) {
                IEditorInput inputEd;
                try {
                    inputEd = editorRef.getEditorInput();
                    if (inputEd instanceof IFileEditorInput) {
                        IFileEditorInput fileInput = (IFileEditorInput) inputEd;
                        if (resource.equals(fileInput.getFile())) {
                            IEditorPart edPart = (IEditorPart) editorRef
                                    .getEditor(false);
                            result.add(edPart);
                        }
                    }
                } catch (PartInitException e) {
                }
            }
        }
        return result;
    }

}
