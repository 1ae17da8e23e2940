/*
 * Abstract export wizard that writes a structure node out as Java classes. It adds two options to
 * the shared options group: a Java package name and a choice between two date-time radio buttons.
 * Listeners copy each option into a field, and those fields are saved to and restored from the
 * dialog settings. At export time, fixFileLocation moves each output file under the package's
 * folder path, and getFileContents passes both options and the structure to an exporter. Each
 * subclass chooses the exporter type in createExporter, and it is built once. The widgets must
 * exist before restoreWidgetValues runs, since it writes into them.
 */
package com.valtano.transform.exporting;

import com.valtano.base.BaseNode;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.struct.StructNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Export a structure in the form of java classes
 */
public abstract class ExportStructJavaWizardBase
    extends ExportStructWizard
{
  /**
   * Dialog-settings keys under which saveWidgetValues stores, and restoreWidgetValues reads back,
   * the package name and the date-time radio choice.
   */
  private static final String STORE_PACKAGE_ID = "STORE_PACKAGE";
  private static final String STORE_MAP_DATETIME_TO_LOCALDATETIME = "STORE_MAP_DATETIME_TO_LOCALDATETIME";

  /**
   * Built on first use by getExporter and then reused for every file this wizard instance exports.
   */
  protected ExporterJavaBase    _exporter;

  protected Text                _javaPackageNameText;
  /**
   * Mirror of the package text field, kept current by a Modify listener so the export reads a
   * plain string; stays null until the user types or a restore with settings runs.
   */
  private String                _javaPackageName;

  private Button                _mapDateTimeToOffsetDateTimeButton;
  private Button                _mapDateTimeTolocalDateTimeButton;
  /**
   * True only while the second radio button is selected; false is both the field default and the
   * restore fallback.
   */
  private boolean               _mapDateTimeTolocalDateTime;

  public ExportStructJavaWizardBase()
  {

  }

  @Override
  public void createMoreOptions(Group optionsGroup)
  {
    Font font = optionsGroup.getFont();
    // The package name row is laid out first, with the date-time radio group below it.
    createJavaPackageName(optionsGroup, font);
    createMapDateTimeToLocalTime(optionsGroup, font);
  }

  protected void createJavaPackageName(Group optionsGroup, Font font)
  {
    // Java package name
    Composite namespaceGroup = new Composite(optionsGroup, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    namespaceGroup.setLayout(layout);
    namespaceGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    namespaceGroup.setFont(font);

    Label namespaceLabel = new Label(namespaceGroup, SWT.NONE);
    namespaceLabel.setText(GuiMessages.ExportJavaWizard_3);
    namespaceLabel.setFont(font);

    _javaPackageNameText = new Text(namespaceGroup, SWT.SINGLE | SWT.BORDER);
    _javaPackageNameText.setFont(font);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    _javaPackageNameText.setLayoutData(data);
    // Fires on every edit, and also when restoreWidgetValues calls setText, so the field and the
    // widget cannot drift apart.
    _javaPackageNameText.addListener(SWT.Modify, new Listener()
    {
      @Override
      public void handleEvent(Event e)
      {
        _javaPackageName = _javaPackageNameText.getText();
      }
    });

  }

  protected void createMapDateTimeToLocalTime(Group optionsGroup, Font font)
  {
    // Date time handling group.
    Composite composite = new Composite(optionsGroup, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    Group group = new Group(composite, SWT.NONE);
    group.setText(GuiMessages.ExportJavaWizard_4);
    group.setLayout(new GridLayout(1, false));
    group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    _mapDateTimeToOffsetDateTimeButton =  new Button(group, SWT.RADIO);
    _mapDateTimeToOffsetDateTimeButton.setText(GuiMessages.ExportJavaWizard_6);

    _mapDateTimeTolocalDateTimeButton =  new Button(group, SWT.RADIO);
    _mapDateTimeTolocalDateTimeButton.setText(GuiMessages.ExportJavaWizard_5);

    // Only this button needs a listener, because SWT also sends a Selection event to the radio
    // button being deselected; picking the other button therefore sets the flag back to false.
    _mapDateTimeTolocalDateTimeButton.addListener(SWT.Selection, new Listener()
    {
      @Override
      public void handleEvent(Event e)
      {
        _mapDateTimeTolocalDateTime = _mapDateTimeTolocalDateTimeButton.getSelection();
      }
    });
  }

  /**
   * Save the package name and the date time mapping choice.
   */
  @Override
  public void saveWidgetValues(IDialogSettings settings)
  {
    // A null settings object saves nothing.
    if (settings != null)
    {
      settings.put(STORE_PACKAGE_ID,_javaPackageName);
      settings.put(STORE_MAP_DATETIME_TO_LOCALDATETIME, _mapDateTimeTolocalDateTime);
    }
  }

  @Override
  public void restoreWidgetValues(IDialogSettings settings)
  {
    if (settings != null)
    {
      // A missing entry leaves the text field blank and sets the field to an empty string; a
      // stored name is pushed into the text field, whose listener then sets the field again.
      _javaPackageName = settings.get(STORE_PACKAGE_ID);
      if (_javaPackageName != null)
        _javaPackageNameText.setText(_javaPackageName);
      else
        _javaPackageName = "";

      String mapDateTimeToLocalDateTime = settings.get(STORE_MAP_DATETIME_TO_LOCALDATETIME);
      // Boolean.valueOf accepts only true, in any letter case, so a missing entry or any other
      // value selects the first button; after a restore with settings, exactly one button is
      // selected.
      if (mapDateTimeToLocalDateTime != null && Boolean.valueOf(mapDateTimeToLocalDateTime))
      {
        _mapDateTimeTolocalDateTimeButton.setSelection(true);
        _mapDateTimeTolocalDateTime = true;
      }
      else
      {
        _mapDateTimeToOffsetDateTimeButton.setSelection(true);
        _mapDateTimeTolocalDateTime = false;
      }
    }
  }

  /**
   * Turns the dotted package into a slash-separated folder suffix, so com.acme.model gives
   * /com/acme/model; a null name gives an empty suffix instead of failing.
   */
  protected String getPackagePath()
  {
    if (_javaPackageName == null)
      return "";
    return "/" + _javaPackageName.replace(".", "/");
  }

  @Override
  public String fixFilePath(IFile file)
  {
    return getExporter().fixFilePath(file);
  }

  @Override
  public IPath fixFileLocation(IPath location, IPath destinationPath)
  {
    // If they have a package name, change the path to match
    return getExporter().fixFileLocation(location, destinationPath, getPackagePath());
  }

  @Override
  public InputStream getFileContents(IFile file, IPath destinationPath, IProgressMonitor monitor)
      throws IOException, CoreException
  {
    // Ensure that the directory path for the file exists
    IPath parentDir = destinationPath.removeLastSegments(1);
    // Creates every missing ancestor folder of the output file; folders that already exist are not
    // an error.
    new File(parentDir.toOSString()).mkdirs();

    // One unit of work, which the finally block reports whether the export succeeds or throws.
    SubMonitor subMonitor = SubMonitor.convert(monitor, 1);

    Editor editor = Editor.getOrCreateEditor();

    // Only a structure node is exported; if the file has no main node or it is another node type,
    // the code falls through to the empty stream.
    BaseNode node = editor.getRuntime().findMainNode(file);
    if (node != null && node instanceof StructNode)
    {
      try
      {
        // The current package name and date-time choice are applied on every call, because the one
        // cached exporter serves all files.
        return getExporter()
            .setPackageName(_javaPackageName)
            .setMapDateTimeTolocalDateTime(_mapDateTimeTolocalDateTime)
            .exportStructure((StructNode)node, subMonitor);
      }
      catch (Exception e)
      {
        // Any exception from the exporter, runtime ones included, reaches the caller as an
        // IOException with the original exception as its cause.
        throw new IOException(e);
      }
      finally
      {
        subMonitor.worked(1);
        subMonitor.done();
      }
    }

    // Empty content for a file whose main node is missing or is not a structure.
    return new ByteArrayInputStream(new byte[0]);
  }


  /**
   * Creates the exporter on the first call and returns that same instance afterwards, as long as
   * createExporter returned non-null.
   */
  private ExporterJavaBase getExporter()
  {
    if (_exporter == null)
    {
      _exporter = createExporter();
    }
    return _exporter;
  }


  /**
   * Factory hook for the concrete exporter; only getExporter calls it, and only while no exporter
   * is cached.
   */
  public abstract ExporterJavaBase<?> createExporter();

}
