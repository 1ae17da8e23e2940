/*
 * Builds a three-column grid comparing two elements. A heading row holds a blank cell and the left
 * and right labels; below it, each ElemDiff fills one row with its field name and its two values.
 * getControl returns the composite for the caller to lay out.
 */
package com.valtano.transform.struct;

import com.valtano.gui.GuiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Class for displaying a ElemDiffs useing as a comparison between two elements
 */
public class ElemDiffComparePanel
{
  protected Composite _panel;

  public ElemDiffComparePanel(Composite parent, ElemNode.ElemDiffs eDiffs)
  {
    _panel = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 3;
    _panel.setLayout(layout);

    // Columns headings

    Label label = new Label(_panel, SWT.WRAP);
    // The blank first cell sits over the field-name column, so the two headings line up above the
    // value columns.
    label.setText("");

    Control control;
    control = GuiUtils.createGreyLabel(_panel, 
        com.valtano.transform.editor.GuiMessages.ElemDiffComparePanel_left_lbl);
    control = GuiUtils.createGreyLabel(_panel,
        com.valtano.transform.editor.GuiMessages.ElemDiffComparePanel_right_lbl);

    // Each diff adds exactly three cells, which keeps every row aligned with the three-column
    // layout; the field name is right-aligned against the values.
    for (ElemNode.ElemDiff diff : eDiffs._diffs)
    {
      // Field name
      control = GuiUtils.createGreyLabel(_panel, diff._field);
      GridData gridData = new GridData();
      gridData.horizontalAlignment = GridData.END;
      gridData.verticalAlignment = GridData.BEGINNING;
      control.setLayoutData(gridData);

      label = new Label(_panel, SWT.WRAP);
      label.setText(diff._value1);
      label.setToolTipText(diff._value1);
      gridData = new GridData();
      // The fixed width of 200 makes the wrapping labels wrap rather than grow. Only the left
      // value also gets a tooltip.
      gridData.widthHint = 200;
      gridData.verticalAlignment = GridData.BEGINNING;
      label.setLayoutData(gridData);

      label = new Label(_panel, SWT.WRAP);
      label.setText(diff._value2);
      gridData = new GridData();
      gridData.widthHint = 200;
      gridData.verticalAlignment = GridData.BEGINNING;
      label.setLayoutData(gridData);
    }

  }

  public Composite getControl()
  {
    return _panel;
  }

}
