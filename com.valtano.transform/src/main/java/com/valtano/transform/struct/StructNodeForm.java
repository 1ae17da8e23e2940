package com.valtano.transform.struct;

import java.util.ArrayList;
import java.util.List;

import com.valtano.base.BaseNode;
import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;
import com.valtano.transform.editor.NodeEditors;

/**
 * The form of a structure (150): its default representation (one of its own), its sample folder,
 * the row element of record-based documents and whether only visible elements are shown.
 */
public class StructNodeForm extends AbstractForm implements Form
{
    public StructNodeForm()
    {
        _helpContext = "tdm_struct";
    }

    /** The representation choices are those of the structure shown. */
    public boolean needsCreatePanelOnSetObject()
    {
        return true;
    }

    public void setupPanel()
    {
        List<Object> reps = new ArrayList<>();
        if (_baseNode instanceof StructNode) {
            BaseNode header = ((StructNode)_baseNode).getHeader(StructNodeImpl.REPS_HEADER);
            for (int i = 0; i < header.getChildCount(); i++) {
                reps.add(header.getChildAt(i).getName());
                reps.add(header.getChildAt(i));
            }
        }
        addTitle(GuiMessages.StructNodeForm_DefaultRep);
        addFieldwNoFill(getFieldCombo("defaultRep", reps.toArray()), 10);

        addTitle(GuiMessages.StructNodeForm_DocumentFolder);
        addFieldw(getFieldEditor("documentFolder", NodeEditors.getDocumentFolderNodeEditor(_editor,
            _currentlyPopulatingPanel, GuiMessages.StructNodeForm_SelectDocumentFolder)), 10);
        addTitle("");
        addTitlew(GuiMessages.StructNodeForm_Sample_Explanation, 10);

        addTitle(GuiMessages.StructNodeForm_RowElem);
        addFieldw(getFieldEditor("rowElem", NodeEditors.getElemNodeEditor(_editor, this, _currentlyPopulatingPanel,
            false, GuiMessages.StructNodeForm_SelectRowElem)), 10);

        addTitle(GuiMessages.StructNodeForm_ShowOnlyVisible);
        addFieldw(getFieldComp("showOnlyVisibleElems", CHECKBOX), 10);
    }
}
