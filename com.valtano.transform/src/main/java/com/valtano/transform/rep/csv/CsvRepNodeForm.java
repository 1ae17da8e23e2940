/*
 * Builds the property panel for CSV representation nodes, one title and bound field per property,
 * in call order. Some rows depend on whether bit 0 of the form's field filter is set, read here as
 * importing: the writing-side header option is left out when importing, and the addOsdtTerminator
 * option is shown only then. A listener on the new-line type combo's value model keeps the newLine
 * text editable only while the chosen code is 1, the specified type. Quote modes come from
 * CsvQuoteMode labels and codes, and the panel ends with an encoding help link and the inherited
 * decimal sign handling section.
 */
package com.valtano.transform.rep.csv;

import com.valtano.gui.Form;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.adapterswt.ComboAdaptor;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.transform.rep.RepNodeForm;
import com.valtano.transform.runtime.StatusItemHelp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.io.csv.CsvQuoteMode;

public class CsvRepNodeForm extends RepNodeForm implements Form {
  

  /**
   * Class for panel information for CSV nodes.
   */
  public CsvRepNodeForm() {
    // Help context id for this panel, stored in the inherited _helpContext field.
    _helpContext = "tdm_rep_csv";
  }

  @Override
  public void setupPanel() {
    setupPanelSubclass();
  }
  
  @Override
  public void setupPanelSubclass() {
    // Tests bit 0 of the field filter; for example a filter of 3 gives true and a filter of 2
    // gives false.
    boolean importing = (getFieldFilter() & 1) != 0;
    
    // Pairs of label and new line type code
    Object newLineTypes[] = {
        CsvRepNode.NEW_LINE_PLATFORM_TYPE_LABEL, 0,
        CsvRepNode.NEW_LINE_WINDOWS_TYPE_LABEL, 2, 
        CsvRepNode.NEW_LINE_UNIX_TYPE_LABEL, 3, 
        CsvRepNode.NEW_LINE_MAC_TYPE_LABEL, 4,
        CsvRepNode.NEW_LINE_SPECIFIED_TYPE_LABEL, 1,
    };
    
    addTitle(GuiMessages.CsvRepNodeForm_NewlineType);
    // Uses the adaptor form rather than getFieldCombo so that its value model can be observed
    // below; the stored value is the numeric code, not the label.
    ComboAdaptor newLineTypeComboAdaptor = getFieldComboAdaptor("newLineType", newLineTypes);
    addFieldwNoFill( newLineTypeComboAdaptor.getComboWidget(), 10);
    
    addTitle(GuiMessages.CsvRepNodeForm_Newline);
    // Final so that the anonymous listener can reach it.
    final Control compNewLine = getFieldComp("newLine", 1);
    addFieldw(compNewLine, 10);

    // The new line text is only editable for the specified type
    newLineTypeComboAdaptor.getValueModel().addValueChangeListener( new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // Guards against the listener running after the text control has been disposed.
        if(compNewLine.isDisposed()){
          return;
        }
        if(compNewLine instanceof Text) {
           // Only code 1, the NEW_LINE_SPECIFIED_TYPE_LABEL entry, makes the text editable;
           // choosing the Windows entry (code 2), for example, makes it read-only. The cast
           // requires the model to hold Integer codes, as given in newLineTypes.
           if(((Integer)evt.getNewValue()).intValue() == Integer.valueOf(1).intValue()) {
             ((Text)compNewLine).setEditable(true);
           }else{
             ((Text)compNewLine).setEditable(false);
           }
        }
      }
    });
    
    addTitle(GuiMessages.CsvRepNodeForm_Delimiter);
    Control control = getFieldComp("delimiter", 1);
    addFieldw(control, 10);
    
    addTitle(GuiMessages.CsvRepNodeForm_SkipHeaderReading);
    control = getFieldComp("skipHeaderReading", 6);
    addFieldw(control, 10);
    // The header-writing option is offered only when not importing.
    if (!importing){
      addTitle(GuiMessages.CsvRepNodeForm_SkipHeaderWriting);
      control = getFieldComp("skipHeaderWriting", 6);
      addFieldw(control, 10);      
    }
    
    // addTitle returns the title control, so the tooltip describing the option is attached to the
    // label.
    control = addTitle(GuiMessages.CsvRepNodeForm_GenerateDefaultHeader);
    control.setToolTipText(GuiMessages.CsvRepNodeForm_GenerateDefaultHeaderDescription);
    control = getFieldComp("generateDefaultHeader", 6);
    addFieldw(control, 10);
    
    // Label and code pairs in the same layout as newLineTypes, taken from CsvQuoteMode so that the
    // combo's stored values are its codes.
    Object QuoteModes[] = {
        CsvQuoteMode.ALL.getLabel(), CsvQuoteMode.ALL.getCode(),
        CsvQuoteMode.MINIMAL.getLabel(), CsvQuoteMode.MINIMAL.getCode(),
        CsvQuoteMode.NON_NUMERIC.getLabel(), CsvQuoteMode.NON_NUMERIC.getCode(),
        CsvQuoteMode.NEVER.getLabel(), CsvQuoteMode.NEVER.getCode(),
        CsvQuoteMode.NONE.getLabel(), CsvQuoteMode.NONE.getCode(),
    };
    addTitle(GuiMessages.CsvRepNodeForm_QuoteMode);
    Control comp = getFieldCombo("quoteMode", QuoteModes);
    addFieldwNoFill(comp, 10);
    
    addTitle(GuiMessages.CsvRepNodeForm_QuoteCharacter);
    control = getFieldComp("quoteCharacter", 1);
    addFieldw(control, 10);
    addTitle(GuiMessages.CsvRepNodeForm_CommentStartCharacter);
    control = getFieldComp("commentStartCharacter", 1);
    addFieldw(control, 10);
    addTitle(GuiMessages.CsvRepNodeForm_EscapeCharacter);
    control = getFieldComp("escapeCharacter", 1);
    addFieldw(control, 10);
    addTitle(GuiMessages.CsvRepNodeForm_IgnoreSurroundingSpaces);
    control = getFieldComp("ignoreSurroundingSpaces", 6);
    addFieldw(control, 10);
    addTitle(GuiMessages.CsvRepNodeForm_IgnoreEmptyLines);
    control = getFieldComp("ignoreEmptyLines", 6);
    addFieldw(control, 10);
    addTitle(GuiMessages.CsvRepNodeForm_Trim);
    control = getFieldComp("trim", 6);
    addFieldw(control, 10);
    
    addTitle(GuiMessages.RepNodeForm_CharEncoding);
    addFieldwNoFill(getFieldCombo("encoding", GuiUtils.getEncodingsForCombo()), 10);
    
    // Offered only when importing.
    if(importing) {
      addTitle(GuiMessages.CsvRepNodeForm_AddOsdtTerminator);
      control = getFieldComp("addOsdtTerminator", 6);
      addFieldw(control, 10);
    }

    // An empty title takes the label position for the help link row.
    addTitle("");
    addFieldwNoFill(GuiUtils.getHelpLink(_currentlyPopulatingPanel, _editor, GuiMessages.RepNodeForm_0,
        StatusItemHelp.HELP_ENCODINGS), 10);

    // Inherited section, added last so that it follows the help link.
    addOuputDecimalImpliedSignHandling();
  }
  


}
