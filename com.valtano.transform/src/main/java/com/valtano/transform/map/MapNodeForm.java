/*
 * Builds the property panel for a map node by stacking labelled editors for its input and output
 * structures, representations, visibility and validation flags, document storage, and the map that
 * follows. Each row is a title followed by a field component that is bound to a node property by
 * name and placed with addFieldw. Separators divide the groups, and the order of the calls sets
 * the order on screen. When _inputOnly is true, every output row and the next-map selector are
 * left out, so the panel shows only the input side.
 */
package com.valtano.transform.map;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;
import com.valtano.gui.eclipse.GridData;
import com.valtano.transform.editor.NodeEditors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

public class MapNodeForm extends AbstractForm implements Form {

    /**
     * Read only in setupPanel, so it must hold its final value before the panel is populated; when
     * true, five output rows and the next-map row are skipped.
     */
    protected boolean _inputOnly;

    private static final boolean UPDATE_ONLY = true;

    @Override
    public void setupPanel() {
        addTitle(GuiMessages.MapNodeForm_InputStruct);
        Control comp;

        // The string names the node property this editor is bound to; the output structure row
        // uses the same struct editor with its own prompt and the same final true argument.
        comp = getFieldEditor("inputStruct", //$NON-NLS-1$
                NodeEditors.getStructNodeEditor(_editor,
                        _currentlyPopulatingPanel,
                        GuiMessages.MapNodeForm_SelectInputStruct, true));
        addFieldw(comp, 10);

        if (!_inputOnly) {
            addTitle(GuiMessages.MapNodeForm_OutputStruct);
            comp = getFieldEditor("outputStruct", //$NON-NLS-1$ 
                    NodeEditors.getStructNodeEditor(_editor,
                            _currentlyPopulatingPanel,
                            GuiMessages.MapNodeForm_SelectOutputStruct, true));
            addFieldw(comp, 10);
        }

        addSeparator();

        addTitle(GuiMessages.MapNodeForm_InputRep);
        // The input and output representation editors differ only in their prompt and in the last
        // argument, 1 for input and 2 for output.
        comp = getFieldEditor("inputRep", //$NON-NLS-1$
                NodeEditors.getRepNodeEditor(_editor,
                        _currentlyPopulatingPanel,
                        GuiMessages.MapNodeForm_SelectInputRep,
                        1));
        addFieldw(comp, 10);

        if (!_inputOnly) {
            addTitle(GuiMessages.MapNodeForm_OutputRep);
            comp = getFieldEditor("outputRep", //$NON-NLS-1$
                    NodeEditors.getRepNodeEditor(_editor,
                            _currentlyPopulatingPanel,
                            GuiMessages.MapNodeForm_SelectOutputRep,
                            2));
            addFieldw(comp, 10);
        }

        addSeparator();

        addTitle(GuiMessages.MapNodeForm_InputShowVis);
        // Plain flag properties get their component from getFieldComp with the value 6, the same
        // for every such row here, while rows that pick another node go through getFieldEditor
        // with a NodeEditors editor.
        comp = getFieldComp(_currentlyPopulatingPanel,
                "inputShowOnlyVisibleElems", //$NON-NLS-1$
                6);
        addFieldw(comp, 10);

        if (!_inputOnly) {
            addTitle(GuiMessages.MapNodeForm_OutputShowVis);
            comp = getFieldComp(_currentlyPopulatingPanel,
                    "outputShowOnlyVisibleElems", //$NON-NLS-1$
                    6);
            addFieldw(comp, 10);
        }

        addSeparator();

        addTitle(GuiMessages.MapNodeForm_StructVal);
        comp = getFieldComp(_currentlyPopulatingPanel, "useStructValidation", //$NON-NLS-1$
                6);
        addFieldw(comp, 10);

        if (!_inputOnly) {
            addTitle(GuiMessages.MapNodeForm_OutputVal);
            comp = getFieldComp(_currentlyPopulatingPanel,
                    "useOutputValidation", //$NON-NLS-1$
                    6);
            addFieldw(comp, 10);
        }

        addSeparator();

        // The explanation is a filled title rather than a field, so it spans the row; the cast
        // assumes addTitlewFill gave it GridData, whose width hint of 300 sets its preferred
        // width.
        comp = addTitlewFill(
                GuiMessages.MapNodeForm_SampleExplaination, 12);

        GridData gd = (GridData)comp.getLayoutData();
        gd.widthHint = 300;

        addSeparator();

        // In the document storage group, the input pair of rows always appears, and the output
        // pair appears only when the panel is not input-only.
        addTitle(GuiMessages.MapNodeForm_StoreInput);
        comp = getFieldComp(_currentlyPopulatingPanel, "inputUseMapForDocs", //$NON-NLS-1$
                6);
        addFieldw(comp, 10);

        addTitle(GuiMessages.MapNodeForm_InputDocFolder);
        comp = getFieldEditor("inputDocFolder", //$NON-NLS-1$
                NodeEditors.getDocumentFolderNodeEditor(_editor, _currentlyPopulatingPanel,
                        GuiMessages.MapNodeForm_SelectInputDocFolder));
        addFieldw(comp, 10);

        if (!_inputOnly) {
            addTitle(GuiMessages.MapNodeForm_StoreOutput);
            comp = getFieldComp(_currentlyPopulatingPanel,
                    "outputUseMapForDocs", //$NON-NLS-1$
                    6);
            addFieldw(comp, 10);

            addTitle(GuiMessages.MapNodeForm_OutputDocFolder);
            comp = getFieldEditor("outputDocFolder", //$NON-NLS-1$
                    NodeEditors.getDocumentFolderNodeEditor(_editor, _currentlyPopulatingPanel,
                            GuiMessages.MapNodeForm_SelectOutputDocFolder));
            addFieldw(comp, 10);
        }

        addSeparator();

        if (!_inputOnly) {
            addTitle(GuiMessages.MapNodeForm_NextMap);

            // The next-map selector is filtered by StandardMapViewerFilter, so it offers only map
            // nodes and map files that are not in the recycle bin.
            comp = getFieldEditor("nextMap", //$NON-NLS-1$
                    NodeEditors.getMapNodeEditor(_editor,
                            _currentlyPopulatingPanel,
                            GuiMessages.MapNodeForm_SelectNextMap,
                            new StandardMapViewerFilter()));
            addFieldw(comp, 10);
        }

        addSeparator();

        addFieldw(comp, SWT.FILL);
    }

}
