package com.valtano.transform.rep;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;
import com.valtano.gui.GuiUtils;
import com.valtano.transform.editor.NodeEditors;
import com.valtano.transform.runtime.StatusItemHelp;

/**
 * The base of the representation forms: the character encoding with a help link on encodings,
 * then the fields of the representation kind (setupPanelSubclass). Kinds add the shared sections:
 * the row element of record-based documents and the sign of decimals with implied positions.
 */
public class RepNodeForm extends AbstractForm implements Form
{
    public void setupPanel()
    {
        addTitle(GuiMessages.RepNodeForm_CharEncoding);
        addFieldwNoFill(getFieldCombo("encoding", GuiUtils.getEncodingsForCombo()), 10);
        addTitle("");
        addFieldwNoFill(GuiUtils.getHelpLink(_currentlyPopulatingPanel, _editor, GuiMessages.RepNodeForm_0,
                                             StatusItemHelp.HELP_ENCODINGS), 10);
        setupPanelSubclass();
        if (requireOuputDecimalImpliedSignHandling())
            addOuputDecimalImpliedSignHandling();
    }

    /** True when the form is shown by an import (field filter bit 1): import-only fields are offered. */
    public boolean isImporting()
    {
        return (getFieldFilter() & 1) != 0;
    }

    /** The fields of the representation kind; the base has none. */
    public void setupPanelSubclass()
    {
    }

    /** True when the kind writes decimals with implied positions, so setupPanel adds their sign field. */
    public boolean requireOuputDecimalImpliedSignHandling()
    {
        return false;
    }

    /** The row element of the structure: the element each record of a document is. */
    protected void addRowSelectionControl()
    {
        addTitle(com.valtano.transform.struct.GuiMessages.StructNodeForm_RowElem);
        addFieldw(getFieldEditor("rowElem", NodeEditors.getElemNodeEditor(_editor, this, _currentlyPopulatingPanel, false,
            com.valtano.transform.struct.GuiMessages.StructNodeForm_SelectRowElem)), 10);
    }

    /** Whether a negative decimal with implied positions is written with its sign. */
    protected void addOuputDecimalImpliedSignHandling()
    {
        addTitle(GuiMessages.RepNodeForm_OutputImpliedDecimalSign);
        addFieldw(getFieldComp("outputImpliedDecimalSign", CHECKBOX), 10);
    }
}
