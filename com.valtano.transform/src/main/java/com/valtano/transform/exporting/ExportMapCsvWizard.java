/*
 * Exports mapper files as CSV through the shared map export wizard. Plain mapper files are turned
 * into CSV by their main node; DSQL map files are turned into CSV by DsqlMapCsvGenerator. The
 * output name drops the source extension and any ".dsqlmap" suffix, then adds ".csv". run opens
 * the wizard for one node and returns right away.
 */
package com.valtano.transform.exporting;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.GuiAppEditor;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.dsql.DsqlMapFileUtils;
import com.valtano.transform.runtime.monitor.StandardProgressMonitor;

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
import org.talend.transform.dsql.map.services.exporter.DsqlMapCsvGenerator;

public class ExportMapCsvWizard extends ExportMapWizard {
  public static final String SUFFIX_WITH_DSQL = ".dsqlmap";

  public static Wizard run(GuiAppEditor editor, BaseNode node) {
    ExportMapCsvWizard wizard = new ExportMapCsvWizard();
    wizard.showDialog(editor, node);
    return wizard;
  }

  @Override
  public String fixFilePath(IFile file) {
    String newPath = BaseTypeNode.removeExtensionStatic(file
        .getName());
    
    if (DsqlMapFileUtils.isDsqlMap(file) && newPath.endsWith(SUFFIX_WITH_DSQL)) {
      newPath = newPath.substring(0,newPath.length()-SUFFIX_WITH_DSQL.length());
    }
    
    newPath = newPath + ".csv";
    return newPath;
  }
  
  @Override
  public InputStream getFileContents(IFile file, IPath destinationPath, IProgressMonitor monitor) throws IOException, CoreException {
	// One unit of work: the plain branch reports it directly, while the DSQL branch hands the
	// SubMonitor to the generator.
	SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
	Editor e = Editor.getOrCreateEditor();
	StringWriter sw = new StringWriter();
	
	if (!DsqlMapFileUtils.isDsqlMap(file)) {
		// Old-fashion Mapper
	    BaseNode node = e.getRuntime().findMainNode(file);
	    // A file with no main node still produces a file, with empty content.
	    if (node != null) {
	      node.exportToCsv(sw);
	    }
	    subMonitor.worked(1);
	}else {
		// DSQL Mapper
	    DsqlMapCsvGenerator gen  = new DsqlMapCsvGenerator();
	    // The generator writes its CSV into the same StringWriter, resolved against the editor
	    // runtime's current project.
	    gen.generate(file, StandardProgressMonitor.convert(subMonitor), sw, e.getRuntime().getCurrentProject());
	}
	
    // Closing a StringWriter has no effect on its buffer, so its text is still read below.
    sw.close();
    subMonitor.done();
    if ((sw.toString().getBytes()) != null) {
        // The CSV text is encoded with the platform default charset.
        return new ByteArrayInputStream(sw.toString().getBytes());
    } else {
        return new ByteArrayInputStream(new byte[0]);
    } 
  }

  @Override
  public String getWindowTitleLabel() {
    return GuiMessages.ExportMapCsvWizard_ExportAsCSV;
  }

  @Override
  public String getPageTitleLabel() {
    return GuiMessages.ExportMapCsvWizard_ExportAsCSV;
  }

  @Override
  public String getPageDescriptionLabel() {
    return GuiMessages.ExportMapCsvWizard_2;
  }

  /**
   * CSV export has no extra options, so nothing is added, saved or restored.
   */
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
