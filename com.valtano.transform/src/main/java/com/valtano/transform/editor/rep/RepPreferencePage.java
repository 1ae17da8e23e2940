/*
 * Preference page with a single setting, the jsonSchemaBlacklistedRefs key, edited in a five-line
 * text field inside a titled group. Values are read and written through the editor's preference
 * store, which is set in the constructor before any field editor is created. The anonymous
 * StringFieldEditor adds a tooltip to the text control and widens it after the standard grid
 * layout.
 */
package com.valtano.transform.editor.rep;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.GuiMessages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class RepPreferencePage extends FieldEditorPreferencePage
    implements IWorkbenchPreferencePage {

  public RepPreferencePage() {
    super(FieldEditorPreferencePage.GRID);
    setPreferenceStore(Editor.getOrCreateEditor().getPreferenceStore());
  }

  @Override
  public void init(IWorkbench workbench) {
  }

  @Override
  protected void createFieldEditors() {
    createJsonSchemaGroup();
  }

  private void createJsonSchemaGroup() {
    Group group = new Group(getFieldEditorParent(), SWT.NONE);
    group.setText(GuiMessages.RepPreferencePage_JsonSchemaGroup);

    addMultilineTextField("com.valtano.transform.rep.jsonSchemaBlacklistedRefs",
        GuiMessages.RepPreferencePage_JsonSchemaBlacklistedRefs,
        GuiMessages.RepPreferencePage_JsonSchemaBlacklistedRefs_tooltip,
        group);
  }

  private void addMultilineTextField(String name, String labelText,
      final String toolTip, Composite parent) {
    // UNLIMITED leaves the width unset and 5 is the height in lines, which makes the text
    // multi-line; the value is validated when focus leaves the field.
    addField(new StringFieldEditor(name, labelText, StringFieldEditor.UNLIMITED,
        5, StringFieldEditor.VALIDATE_ON_FOCUS_LOST, parent) {

      @Override
      protected Text createTextWidget(Composite parent) {
        Text w = super.createTextWidget(parent);
        w.setToolTipText(toolTip);
        return w;
      }

      @Override
      protected void doFillIntoGrid(Composite parent, int numColumns) {
        super.doFillIntoGrid(parent, numColumns);
        final Text text = getTextControl();
        // The cast relies on super.doFillIntoGrid having given the text control GridData.
        final GridData layout = (GridData) text.getLayoutData();
        layout.widthHint = 400;
        layout.minimumWidth = 100;
      }
    });
  }

}
