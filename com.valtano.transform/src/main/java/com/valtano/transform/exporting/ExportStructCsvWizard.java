/*
 * Exports a structure as CSV by having its main node write itself into a string. The output file
 * is the source name with its extension replaced by ".csv". There are no extra options, so nothing
 * is saved or restored, and run opens the wizard without blocking.
 */
package com.valtano.transform.exporting;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.GuiAppEditor;
import com.valtano.transform.editor.Editor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Group;

public class ExportStructCsvWizard extends ExportStructWizard {

  public static Wizard run(GuiAppEditor editor, BaseNode node) {
    ExportStructCsvWizard wizard = new ExportStructCsvWizard();
    wizard.showDialog(editor, node);
    return wizard;
  }

  @Override
  public String fixFilePath(IFile file) {
    String newPath = BaseTypeNode.removeExtensionStatic(file
        .getName());
    
    // Any extension removed from the name is replaced with ".csv".
    newPath = newPath + ".csv";
    return newPath;
  }
  
  @Override
  public InputStream getFileContents(IFile file, IPath destinationPath, IProgressMonitor monitor) throws IOException, CoreException {
    // One unit of work, reported only when a node is found and exported.
    SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
    Editor e = Editor.getOrCreateEditor();
    BaseNode node = e.getRuntime().findMainNode(file);
    // A file with no main node yields an empty output file instead of an error.
    if (node != null) {
      StringWriter sw = new StringWriter();
      node.exportToCsv(sw);
      sw.close();
      subMonitor.worked(1);
      subMonitor.done();
      // The CSV text is encoded with the platform default charset.
      return new ByteArrayInputStream(sw.toString().getBytes());
    } else {
      return new ByteArrayInputStream(new byte[0]);
    }
  }

  @Override
  public String getWindowTitleLabel() {
    return GuiMessages.ExportStructCsvWizard_ExportAsCSV;
  }

  @Override
  public String getPageTitleLabel() {
    return GuiMessages.ExportStructCsvWizard_ExportAsCSV;
  }

  @Override
  public String getPageDescriptionLabel() {
    return GuiMessages.ExportStructCsvWizard_2;
  }

  @Override
  public void createMoreOptions(Group optionsGroup) {
  }

  @Override
  public void saveWidgetValues(IDialogSettings settings) {
  }

  @Override
  public void restoreWidgetValues(IDialogSettings settings) {
  }
}
