/*
 * Exports a structure as an Avro schema file ending in ".avsc". There are three options: export
 * the root element, include documentation, and an Avro namespace. createMoreOptions builds their
 * widgets, saveWidgetValues copies their values into fields, and createExporter reads only those
 * fields. A value entered in the dialog reaches the export only after saveWidgetValues has run.
 */
package com.valtano.transform.exporting;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.GuiAppEditor;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.struct.StructNode;
import com.valtano.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExportStructAvroWizard extends ExportStructWizard {

  protected Text _avroNamespaceText;

  /**
   * Stays null until saveWidgetValues runs; a blank or null value leaves the exporter's own
   * namespace setting untouched.
   */
  private String _avroNamespace;
  
  protected Button _exportRootElementCheckbox;

  /**
   * False until saveWidgetValues reads the checkbox.
   */
  private boolean _exportRootElement;
  
  protected Button _exportIncludeDocumentationCheckbox;

  /**
   * Defaults to true, so the documentation checkbox starts checked.
   */
  private boolean _exportIncludeDocumentationElement = true;

  public static Wizard run(GuiAppEditor editor, BaseNode node) {
    ExportStructAvroWizard wizard = new ExportStructAvroWizard();
    wizard.showDialog(editor, node);
    return wizard;
  }

  @Override
  public void createMoreOptions(Group optionsGroup) {
    Font font = optionsGroup.getFont();
    
    createExportRootElement(optionsGroup, font);
    createExportIncludeDocumentation(optionsGroup, font);
    createAvroNamespace(optionsGroup, font);
  }

  protected void createExportRootElement(Group optionsGroup, Font font) {
    _exportRootElementCheckbox = new Button(optionsGroup, SWT.CHECK|SWT.LEFT);
    _exportRootElementCheckbox.setText(GuiMessages.ExportAvroWizard_4_ExportRootElement);
    _exportRootElementCheckbox.setFont(font);
  }

  protected void createExportIncludeDocumentation(Group optionsGroup, Font font) {
    _exportIncludeDocumentationCheckbox = new Button(optionsGroup, SWT.CHECK|SWT.LEFT);
    _exportIncludeDocumentationCheckbox.setText(GuiMessages.ExportAvroWizard_6_IncludeDocumentationElement);
    _exportIncludeDocumentationCheckbox.setFont(font);
    // The checkbox shows the field's current value, which is true unless already saved otherwise.
    _exportIncludeDocumentationCheckbox.setSelection(_exportIncludeDocumentationElement);
  }

  protected void createAvroNamespace(Group optionsGroup, Font font) {
    Composite namespaceGroup = new Composite(optionsGroup, SWT.NONE);

    // Two columns put the label and the text field on one row.
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    namespaceGroup.setLayout(layout);
    namespaceGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
    namespaceGroup.setFont(font);

    Label namespaceLabel = new Label(namespaceGroup, SWT.NONE);
    namespaceLabel.setText(GuiMessages.ExportAvroWizard_3);
    namespaceLabel.setFont(font);

    _avroNamespaceText = new Text(namespaceGroup, SWT.SINGLE | SWT.BORDER);
    _avroNamespaceText.setFont(font);

    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    // A preferred width of 250 pixels for the namespace text field.
    data.widthHint = 250;
    _avroNamespaceText.setLayoutData(data);
  }

  @Override
  public InputStream getFileContents(IFile file, IPath destinationPath, IProgressMonitor monitor) throws IOException,
      CoreException {
    try {

      SubMonitor subMonitor = SubMonitor.convert(monitor, 1);

      Editor e = Editor.getOrCreateEditor();
      BaseNode node = e.getRuntime().findMainNode(file);

      // Only a StructNode is exported; a missing node or any other node type yields an empty file.
      if (node != null && node instanceof StructNode) {
        ExporterAvro exporter = createExporter((StructNode) node);
        String exported = exporter.exportStructure((StructNode) node).toString();

        subMonitor.worked(1);
        subMonitor.done();

        // The schema text is encoded explicitly as UTF-8.
        return new ByteArrayInputStream(exported.getBytes("UTF-8")); //$NON-NLS-1$
      } else {
        return new ByteArrayInputStream(new byte[0]);
      }
    } catch (ExporterAvroException e) {
      // Exporter failures are wrapped in IOException so they fit this method's declared
      // exceptions.
      throw new IOException(e);
    }
  }

  private ExporterAvro createExporter(StructNode node) throws IOException {
    // The exporter is chosen from the node's effective representation runtime.
    ExporterAvro exporter = ExporterAvroFactory.create(node.getEffectiveRepRuntime());
    if (StringUtils.isNotBlank(_avroNamespace)) {
      exporter.setAvroNamespace(_avroNamespace);
    }
    exporter.setExportRootElement(_exportRootElement);
    exporter.setIncludeDocumentation(_exportIncludeDocumentationElement);
    // The for-import flag is set from the same include-documentation value as the line above.
    exporter.setForImport(_exportIncludeDocumentationElement);
    return exporter;
  }

  @Override
  public String getWindowTitleLabel() {
    return GuiMessages.ExportAvroWizard_0;
  }

  @Override
  public String getPageTitleLabel() {
    return GuiMessages.ExportAvroWizard_1;
  }

  @Override
  public String getPageDescriptionLabel() {
    return GuiMessages.ExportAvroWizard_2;
  }

  @Override
  public void saveWidgetValues(IDialogSettings settings) {
    // Reads the widgets directly, so it must be called while they still exist.
    _avroNamespace = _avroNamespaceText.getText();
    _exportRootElement = _exportRootElementCheckbox.getSelection();
    _exportIncludeDocumentationElement = _exportIncludeDocumentationCheckbox.getSelection();
  }

  @Override
  public void restoreWidgetValues(IDialogSettings settings) {
  }
  
  @Override
  public String fixFilePath(IFile file) {
    String newPath = BaseTypeNode.removeExtensionStatic(file.getName());
    // Keeps the file name without its extension and adds ".avsc".
    newPath = newPath + ".avsc";
    return newPath;
  }
}
