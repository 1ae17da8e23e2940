/*
 * Concrete Java-class export wizard. It differs from its base only in using an XStream exporter
 * and in its own window title, page title and description texts.
 */
package com.valtano.transform.exporting;

import com.valtano.base.BaseNode;
import com.valtano.gui.GuiAppEditor;

import org.eclipse.jface.wizard.Wizard;

/**
 * Export a structure in the form of java classes
 */
public class ExportStructJavaXStreamWizard
    extends ExportStructJavaWizardBase
{

  /**
   * Builds a new wizard, shows its dialog for the given editor and node, and returns that wizard.
   */
  public static Wizard run(GuiAppEditor editor, BaseNode node)
  {
    ExportStructJavaXStreamWizard wizard = new ExportStructJavaXStreamWizard();
    wizard.showDialog(editor, node);
    return wizard;
  }

  @Override
  public ExporterJavaBase<?> createExporter()
  {
    // Called once per wizard through the base class's cached getExporter.
    return new ExporterJavaXStream();
  }

  @Override
  public String getWindowTitleLabel()
  {
    return GuiMessages.ExportJavaXStreamWizard_0;
  }


  @Override
  public String getPageTitleLabel()
  {
    return GuiMessages.ExportJavaXStreamWizard_1;
  }

  @Override
  public String getPageDescriptionLabel()
  {
    return GuiMessages.ExportJavaXStreamWizard_2;
  }

}
