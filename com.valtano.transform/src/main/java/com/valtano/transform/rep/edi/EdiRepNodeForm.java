/*
 * Builds the settings form for an EDI representation: an EDI type combo, optional import options,
 * four delimiter fields, and one group of X12 fields and one of EDIFACT fields. Each group is made
 * through createGroup, which switches the current panel so the group's fields land inside it and
 * then restores the outer panel. Whether a group is shown is set once from the node's stored EDI
 * type and then again by the combo listener on each selection. Both groups go through
 * setVisibility, so hidden groups are also excluded from layout.
 */
package com.valtano.transform.rep.edi;

import com.valtano.gui.Form;
import com.valtano.gui.eclipse.GridData;
import com.valtano.gui.eclipse.GridLayout;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.transform.rep.RepNodeForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;

/**
 * Create panels for the EDI representation GUI window.
 */
public class EdiRepNodeForm extends RepNodeForm implements Form {
  /**
   * Assigned by setUpX12Group at the end of setupPanelSubclass; the combo listener reads it and so
   * relies on this method having completed before a selection is handled.
   */
  private Group _x12Group;
  private Group _edifactGroup;

  public EdiRepNodeForm() {
    super();
    _helpContext = "tdm_rep_edi"; //$NON-NLS-1$
  }

  @Override
  public void setupPanelSubclass() {

    addTitle(GuiMessages.EdiRepNodeForm_EdiType);
    // EDI_TYPES is read as pairs, so the listener below multiplies the combo index by 2 to reach
    // the type string; selection index 1 reads element 2.
    final Combo combo = (Combo)getFieldCombo("ediType", EdiRepNode.EDI_TYPES); //$NON-NLS-1$
    addFieldwNoFill(combo, 10);

    combo.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        String ediTypeStr = (String)EdiRepNode.EDI_TYPES[combo.getSelectionIndex() * 2];
        // Any selection other than X12 or EDIFACT hides both groups.
        if ("X12".equals(ediTypeStr)) { //$NON-NLS-1$
          setVisibility(_x12Group, true);
          setVisibility(_edifactGroup, false);
        }
        else if ("EDIFACT".equals(ediTypeStr)) { //$NON-NLS-1$
          setVisibility(_x12Group, false);
          setVisibility(_edifactGroup, true);
        }
        else {
          setVisibility(_x12Group, false);
          setVisibility(_edifactGroup, false);
        }
      }
    });

    // The import options group is added only while importing, and before the delimiter fields, so
    // it appears just under the type combo.
    if (isImporting()) {
      setUpGXmlGroup();
    }
    
    addTitle(GuiMessages.EdiRepNodeForm_SegmentDelim);
    addFieldw(getFieldComp("segmentDelim", 1), 10); //$NON-NLS-1$

    addTitle(GuiMessages.EdiRepNodeForm_ElementDelim);
    addFieldw(getFieldComp("elemDelim", 1), 10); //$NON-NLS-1$

    addTitle(GuiMessages.EdiRepNodeForm_CompositeSubElemDelim);
    addFieldw(getFieldComp("subElemDelim", 1), 10); //$NON-NLS-1$

    addTitle(GuiMessages.EdiRepNodeForm_RepDelim);
    addFieldw(getFieldComp("repetitionDelim", 1), 10); //$NON-NLS-1$

    // With no node (null), both groups start hidden until the user picks a type.
    EdiRepNode ediRepNode = (EdiRepNode)getObject();
    
    // The initial visibility comes from the stored type: X12 fields show only when getEdiType()
    // returns 2, and EDIFACT fields only when it returns 1.
    setUpX12Group(ediRepNode != null && ediRepNode.getEdiType() == 2);
    setUpEDIFACTGroup(ediRepNode != null && ediRepNode.getEdiType() == 1);
  }

  private void setUpX12Group(boolean visible) {

    Composite parent = getCurrentPanel();
    _x12Group = createGroup(parent, GuiMessages.EdiRepNodeForm_X12Label);

    // The title and field below are added to the group, not the form, and the parent panel is
    // restored before the visibility is set. Without the restore, any later fields would also go
    // into this group.
    setCurrentPanel(_x12Group);
    addTitle(GuiMessages.EdiRepNodeForm_TrackSections);
    Control ctrlTrackSections = getFieldComp("trackSections", 6); //$NON-NLS-1$
    addFieldw(ctrlTrackSections, 10);

    setCurrentPanel(parent);
    setVisibility(_x12Group, visible);
  }
  
  private void setUpEDIFACTGroup(boolean visible) {

    Composite parent = getCurrentPanel();
    _edifactGroup = createGroup(parent, GuiMessages.EdiRepNodeForm_EDIFACTLabel);

    // The same panel swap as in setUpX12Group applies here; all three EDIFACT fields belong to the
    // group, and the outer panel is restored afterwards.
    setCurrentPanel(_edifactGroup);
    addTitle(GuiMessages.EdiRepNodeForm_DecimalChar);
    Control decimalChar = getFieldComp("decimalChar", 1); //$NON-NLS-1$
    addFieldw(decimalChar, 10);

    addTitle(GuiMessages.EdiRepNodeForm_ReleaseChar);
    Control releaseChar = getFieldComp("releaseChar", 1); //$NON-NLS-1$
    addFieldw(releaseChar, 10);

    addTitle(GuiMessages.EdiRepNodeForm_IncludeUna);    
    Control ctrlEdifactIncludeUna = getFieldComp("edifactIncludeUna", 6); //$NON-NLS-1$
    addFieldw(ctrlEdifactIncludeUna, 10);

    setCurrentPanel(parent);
    setVisibility(_edifactGroup, visible);
  }

  private void setUpGXmlGroup() {

    // This group is never hidden, so no reference to it is kept.
    Composite parent = getCurrentPanel();
    Group group = createGroup(parent, GuiMessages.EdiRepNodeForm_ImportGXML);

    setCurrentPanel(group);

    addTitle(GuiMessages.EdiRepNodeForm_EdiElementNameConv);
    Control comp = getFieldCombo("ediXmlType", EdiRepNode.EDI_XML_TYPES); //$NON-NLS-1$
    addFieldwNoFill(comp, 10);

    addTitle(GuiMessages.EdiRepNodeForm_ImportIntoDir);
    addFieldw(getFieldComp("importDictionary", 6), 10); //$NON-NLS-1$

    addTitle(GuiMessages.EdiRepNodeForm_ImportCodes);
    addFieldw(getFieldComp("importCodes", 6), 10); //$NON-NLS-1$

    addTitle(GuiMessages.EdiRepNodeForm_ImportCodesIntoDir);
    addFieldw(getFieldComp("importCodesIntoDir", 6), 10); //$NON-NLS-1$

    addTitle(GuiMessages.EdiRepNodeForm_IgnoreExcluded);
    addFieldw(getFieldComp("ignoreExcluded", 6), 10); //$NON-NLS-1$

    setCurrentPanel(parent);    
  }
  
  /**
   * Gives each group its own 12-column grid and makes it span 12 columns of the parent, filling
   * horizontally but not growing vertically.
   */
  private Group createGroup(Composite parent, String text) {
    Group group = new Group(parent, SWT.NONE);
    group.setText(text);
    group.setLayout(new GridLayout(12, false));
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
    gd.horizontalSpan = 12;
    group.setLayoutData(gd);
    return group;
  }
  
  /**
   * Hiding alone would leave an empty gap. The exclude flag is set to the opposite of visible, and
   * the parent is packed so its size is recomputed. The layout data must be the GridData that
   * createGroup attached, or the cast fails.
   */
  private void setVisibility(Group group, boolean visible) {
    group.setVisible(visible);
    GridData gd = (GridData)group.getLayoutData();
    gd.exclude = !visible;
    group.getParent().pack();
  }
}
