/*
 * Builds the HL7v2 representation form as two titled 12-column sub-panels: reading options first,
 * then writing options. Every row pairs a 3-column title with a 9-column field. The reading panel
 * holds two radio buttons for one property, and the writing panel holds five one-character
 * delimiter and escape fields.
 */
package com.valtano.transform.rep.hl7v2;

import com.valtano.gui.Form;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.transform.rep.RepNodeForm;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Create panels for the HL7v2 representation GUI window.
 */
public class HL7V2RepNodeForm extends RepNodeForm implements Form
{
  public HL7V2RepNodeForm()
  {
    super();
    _helpContext = "tdm_rep_hl7v2"; //$NON-NLS-1$
  }

  @Override
  public void setupPanelSubclass()
  {
    Composite readPanel = addSubPanel(12, 12, GuiMessages.HL7V2RepNodeForm_readPanel);
    createReadingOptions(readPanel);

    // The write panel is added after the read panel, so it appears below it.
    Composite writePanel = addSubPanel(12, 12, GuiMessages.HL7V2RepNodeForm_writePanel);
    createWritingOptions(writePanel);
  }

  private void createWritingOptions(Composite writePanel)
  {
    // Title and field columns together fill the 12-column row
    int titleCols = 3;
    int fieldCols = 12 - titleCols;

    addTitlewFill(writePanel, GuiMessages.HL7V2RepNodeForm_FieldDelim, titleCols);
    addFieldw(getFieldComp(writePanel, "fieldDelim", 1), //$NON-NLS-1$
        fieldCols);

    addTitlewFill(writePanel, GuiMessages.HL7V2RepNodeForm_ComponentDelim, titleCols);
    addFieldw(getFieldComp(writePanel, "componentDelim", 1), //$NON-NLS-1$
        fieldCols);

    addTitlewFill(writePanel, GuiMessages.HL7V2RepNodeForm_SubComDelim, titleCols);
    addFieldw(getFieldComp(writePanel, "subComponentDelim", 1), //$NON-NLS-1$
        fieldCols);

    addTitlewFill(writePanel, GuiMessages.HL7V2RepNodeForm_RepDelim, titleCols);
    addFieldw(getFieldComp(writePanel, "repetitionDelim", 1), //$NON-NLS-1$
        fieldCols);

    addTitlewFill(writePanel, GuiMessages.HL7V2RepNodeForm_EscapeChar, titleCols);

    addFieldw(getFieldComp(writePanel, "escapeChar", 1), //$NON-NLS-1$
        fieldCols);
  }

  private void createReadingOptions(Composite readPanel)
  {
    // Title and field columns together fill the 12-column row
    int titleCols = 3;
    int fieldCols = 12 - titleCols;

    addTitlewFill(readPanel, GuiMessages.HL7V2RepNodeForm_discardOpt, titleCols);

    // Both radios are bound to the same reorderSegments property and differ only in the value
    // argument: this discard option uses false and the reorder option below uses true. Only one
    // can reflect the stored value.
    Button btnDiscard = getFieldRadio(readPanel, "reorderSegments", false); //$NON-NLS-1$

    addFieldw(btnDiscard, fieldCols);

    addTitlewFill(readPanel, GuiMessages.HL7V2RepNodeForm_reorderOpt, titleCols);

    Button btnReorder = getFieldRadio(readPanel, "reorderSegments", true); //$NON-NLS-1$

    addFieldw(btnReorder, fieldCols);
  }
}
