/*
 * Builds a four-column grid showing how an element differs from the one it inherits from. It has a
 * bold title naming the second element, a heading row, then one row per ElemDiff: field name, this
 * value, inherited value and reason. getControl returns the composite.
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
 * Class for displaying a ElemDiffs using the display to show the differences when inheriting
 */
public class ElemDiffInheritPanel
{
  protected Composite _panel;

  public ElemDiffInheritPanel(Composite parent, ElemNode.ElemDiffs eDiffs)
  {
    _panel = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 4;
    _panel.setLayout(layout);

    Control control = GuiUtils.createBoldLabel(_panel, eDiffs._elem2Label + ": " + eDiffs._elem2.toString());
    GridData gridData = new GridData();
    // Spanning every column puts the title on a row of its own above the headings.
    gridData.horizontalSpan = layout.numColumns;
    control.setLayoutData(gridData);

    // Column headings

    Label label = new Label(_panel, SWT.WRAP);
    // A blank cell over the field-name column shifts the three headings onto the value and reason
    // columns.
    label.setText("");
    control = GuiUtils.createGreyLabel(_panel, GuiMessages.ElemDiffPanel_This);
    control = GuiUtils.createGreyLabel(_panel, GuiMessages.ElemDiffPanel_Inherited);
    control = GuiUtils.createGreyLabel(_panel, GuiMessages.ElemDiffPanel_Reason);

    // Each diff adds exactly four cells, one per column, keeping the rows aligned.
    for (ElemNode.ElemDiff diff : eDiffs._diffs)
    {
      // Field name
      control = GuiUtils.createGreyLabel(_panel, diff._field);
      gridData = new GridData();
      gridData.horizontalAlignment = GridData.END;
      gridData.verticalAlignment = GridData.BEGINNING;
      control.setLayoutData(gridData);

      label = new Label(_panel, SWT.WRAP);
      label.setText(diff._value1);
      label.setToolTipText(diff._value1);
      // Both value columns are held to a 200 width hint so long values wrap. Only the first value
      // gets a tooltip.
      gridData = new GridData();
      gridData.widthHint = 200;
      gridData.verticalAlignment = GridData.BEGINNING;
      label.setLayoutData(gridData);

      label = new Label(_panel, SWT.WRAP);
      label.setText(diff._value2);
      gridData = new GridData();
      gridData.widthHint = 200;
      gridData.verticalAlignment = GridData.BEGINNING;
      label.setLayoutData(gridData);

      label = new Label(_panel, SWT.WRAP);
      label.setText(diff._reason);
      // The reason has no width hint, so it takes its natural width.
      gridData = new GridData();
      gridData.verticalAlignment = GridData.BEGINNING;
      label.setLayoutData(gridData);
    }
  }

  public Composite getControl()
  {
    return _panel;
  }

}
