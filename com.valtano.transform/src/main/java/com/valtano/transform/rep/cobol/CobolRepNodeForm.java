/*
 * Builds the property panel for COBOL representation nodes by appending a title and an input
 * widget for each node property, bound by property name. setupPanel and setupPanelSubclass both
 * run the same sequence of add methods, and that call order fixes the order of rows on the panel,
 * with separators placed before and after the trim-input row. Each add method pairs a GuiMessages
 * title with a field from the RepNodeForm helpers, so adding a property means writing one more
 * such method and calling it in setupPanelSubclass at the wanted position.
 */
package com.valtano.transform.rep.cobol;

import com.valtano.gui.Form;
import com.valtano.gui.GuiUtils;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.transform.rep.RepNodeForm;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Combo;

public class CobolRepNodeForm extends RepNodeForm implements Form {

  /**
   * Class for panel information for COBOL nodes.
   */
  public CobolRepNodeForm() {
    super();
    // Help context id for this panel, stored in the inherited _helpContext field.
    _helpContext = "tdm_rep_cobol";
  }

  @Override
  public void setupPanel() {
    // Delegates so that both entry points build the identical panel.
    setupPanelSubclass();
  }

  @Override
  public void setupPanelSubclass() {
    addCharEncoding();
    addByteOrder();
    addLargeOccursErrorThreshold();
    addPadDecimalsOnReadWithLeadingZeroes();
    addAllowSpacesForPackedDecimals();
    addAllowAnyCharForDisplayDecimals();
    addAllowAnyCharForZonedDecimals();
    addAllowAnyCharForPackedDecimals();
    addInputVariableBlockedFormat();
    addInputReplaceAllCRLFWithLF();
    addInputAcceptEarlyEndOfFile();
    addInputApplyDefaultChoiceStrategyToAllAlternatives();
    addSeparator();
    addXQueryTrimInput();
    addSeparator();
  }

  private void addCharEncoding() {
    addTitle(GuiMessages.RepNodeForm_CharEncoding);
    // Combo filled from the GuiUtils encoding list and bound to the encoding property.
    Combo combo = (Combo) getFieldCombo("encoding", GuiUtils.getEncodingsForCombo());
    addFieldwNoFill(combo, 10);
  }
  
  private void addByteOrder() {
    addTitle(GuiMessages.CobolRepNodeForm_ByteOrder);
    // Combo items alternate a display label with the value stored in the byteOrder property: the
    // big-endian label followed by ByteOrder.BIG_ENDIAN, then the little-endian label followed by
    // ByteOrder.LITTLE_ENDIAN, passed as one flat array.
    List<Object> output = new ArrayList<Object>();
    output.add(GuiMessages.CobolRepNodeForm_ByteOrderBigEndian);
    output.add(ByteOrder.BIG_ENDIAN);
    output.add(GuiMessages.CobolRepNodeForm_ByteOrderLittleEndian);
    output.add(ByteOrder.LITTLE_ENDIAN);
    Combo combo = (Combo) getFieldCombo("byteOrder", output.toArray());
    addFieldwNoFill(combo, 10);
  }

  private void addLargeOccursErrorThreshold() {
    addTitle(GuiMessages.CobolRepNodeForm_LargeOccursErrorThreshold);
    // Uses field kind 5, unlike the option rows below, which all use kind 6.
    addFieldw(getFieldComp("largeOccursErrorThreshold", 5), 10);
  }

  private void addPadDecimalsOnReadWithLeadingZeroes() {
    addTitle(GuiMessages.CobolRepNodeForm_PadDecimalsOnReadWithLeadingZeroes);
    // This row and the ones after it follow the same title-plus-field pattern with field kind 6,
    // differing only in message key and property name.
    addFieldw(getFieldComp("padDecimalsOnReadWithLeadingZeroes", 6), 10);
  }

  private void addAllowSpacesForPackedDecimals() {
    addTitle(GuiMessages.CobolRepNodeForm_AllowSpacesForPackedDecimals);
    addFieldw(getFieldComp("allowSpacesForPackedDecimals", 6), 10);
  }

  private void addAllowAnyCharForDisplayDecimals() {
    addTitle(GuiMessages.CobolRepNodeForm_AllowAnyCharForDisplayDecimals);
    addFieldw(getFieldComp("allowAnyCharForDisplayDecimals", 6), 10);
  }

  private void addAllowAnyCharForZonedDecimals() {
    addTitle(GuiMessages.CobolRepNodeForm_AllowAnyCharForZonedDecimals);
    addFieldw(getFieldComp("allowAnyCharForZonedDecimals", 6), 10);
  }

  private void addAllowAnyCharForPackedDecimals() {
    addTitle(GuiMessages.CobolRepNodeForm_AllowAnyCharForPackedDecimals);
    addFieldw(getFieldComp("allowAnyCharForPackedDecimals", 6), 10);
  }

  private void addInputVariableBlockedFormat() {
    addTitle(GuiMessages.CobolRepNodeForm_InputVariableBlockedFormat);
    addFieldw(getFieldComp("inputVariableBlockedFormat", 6), 10);
  }

  private void addInputReplaceAllCRLFWithLF() {
    addTitle(GuiMessages.CobolRepNodeForm_InputReplaceAllCRLFWithLF);
    addFieldw(getFieldComp("inputReplaceAllCRLFWithLF", 6), 10);
  }

  private void addInputAcceptEarlyEndOfFile() {
    addTitle(GuiMessages.CobolRepNodeForm_InputAcceptEarlyEndOfFile);
    addFieldw(getFieldComp("inputAcceptEarlyEndOfFile", 6), 10);
  }

  private void addInputApplyDefaultChoiceStrategyToAllAlternatives() {
    addTitle(GuiMessages.CobolRepNodeForm_InputApplyDefaultChoiceStrategyToAllAlternatives);
    addFieldw(getFieldComp("inputApplyDefaultChoiceStrategyToAllAlternatives", 6), 10);
  }
  
  private void addXQueryTrimInput() {
    // The title comes from the shared RepNodeForm messages rather than a COBOL-specific one, and
    // the separators around this row set it apart from the COBOL options.
    addTitle(GuiMessages.RepNodeForm_TrimInput);
    addFieldw(getFieldComp("trimInput", 6), 10);
  }
  
}
