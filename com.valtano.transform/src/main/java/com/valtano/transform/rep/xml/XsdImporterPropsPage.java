/*
 * Lets the user pick how XSD folders are handled (prefix, tree or string), whether the import is
 * optimized, and which types to exclude. Each control starts from a value in an instance-scope
 * preferences node. createControl builds the three sections in order, and each section reads its
 * own saved value. pageCommitted copies the current choices into the importer given by
 * setImporter, then writes them back to the preferences and flushes them. setImporter must
 * therefore run before pageCommitted, since _importer is used there without a null check.
 */
package com.valtano.transform.rep.xml;

import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.importing.Importer;
import com.valtano.transform.importing.ImporterPropsPage;
import com.valtano.transform.rep.GuiMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.BackingStoreException;
import org.talend.transform.parser.xsd.XsdFolderHandlerType;

public class XsdImporterPropsPage extends WizardPage implements ImporterPropsPage {

  private IWizardImageHolder _wizardImageHolder;
  protected XsdImporter _importer;

  private Button _prefixButton;
  private Button _treeButton;
  private Button _stringButton;
  private static final String XSD_FOLDER_HANDLER_TYPE = "xsdFolderHandlerType";

  private Button _optimizedButton;
  private Text _excludeTypesText;
  private static final String XSD_OPTIMIZED = "xsdOptimized";
  private static final String XSD_EXCLUDED_TYPES = "xsdExcludedTypes";

  /**
   * One preferences node shared by every instance of this page, keyed by the XSD_* constants, so a
   * choice committed once becomes the starting value the next time the page is built.
   */
  private IEclipsePreferences _prefs = new InstanceScope()
      .getNode("com.valtano.transform.rep.xml.preferences");

  public XsdImporterPropsPage() {
    super(GuiMessages.XsdImporterPropsPage_XsdProps);

    setTitle(GuiMessages.XsdImporterPropsPage_EditXsdProps);
  }

  @Override
  public void createControl(Composite parent) {
    Composite container = new Composite(parent, SWT.NULL);
    container.setLayout(new GridLayout());
    container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // The image holder is optional; it only receives the container if setWizardImageHolder ran
    // before createControl.
    if (_wizardImageHolder != null) {
      _wizardImageHolder.addCurrentPanel(container);
    }

    createFolderHandlerType(container);
    createOptimized(container);
    createExcludeTypes(container);

    setControl(container);
  }

  private void createFolderHandlerType(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    Group group = new Group(composite, SWT.NONE);
    group.setText(GuiMessages.XsdImporterPropsPage_FolderHandlerType);
    group.setLayout(new GridLayout(1, false));
    group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    _prefixButton = new Button(group, SWT.RADIO);
    _prefixButton.setText(GuiMessages.XsdImporterPropsPage_PrefixFolder);
    _treeButton = new Button(group, SWT.RADIO);
    _treeButton.setText(GuiMessages.XsdImporterPropsPage_TreeFolder);
    _stringButton = new Button(group, SWT.RADIO);
    _stringButton.setText(GuiMessages.XsdImporterPropsPage_StringFolder);

    // With nothing saved, PREFIX is used. valueOf throws IllegalArgumentException if the stored
    // string is not the name of an XsdFolderHandlerType constant.
    String folderHandlerType = _prefs.get(XSD_FOLDER_HANDLER_TYPE, XsdFolderHandlerType.PREFIX.name());
    switch (XsdFolderHandlerType.valueOf(folderHandlerType)) {
    case PREFIX:
      _prefixButton.setSelection(true);
      break;
    case TREE:
      _treeButton.setSelection(true);
      break;
    case STRING:
      _stringButton.setSelection(true);
      break;
    // Reached only by a constant other than the three listed; such a value shows the tree option
    // as selected.
    default:
      _treeButton.setSelection(true);
    }

  }

  private void createOptimized(Composite container) {
    Composite composite = new Composite(container, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    _optimizedButton = new Button(composite, SWT.CHECK);
    _optimizedButton.setText(GuiMessages.XsdImporterPropsPage_Optimized);
    _optimizedButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

    // The checkbox starts checked when no preference has been saved.
    _optimizedButton.setSelection(_prefs.getBoolean(XSD_OPTIMIZED, true));
  }

  private void createExcludeTypes(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Group group = new Group(composite, SWT.NONE);
    group.setText(GuiMessages.XsdImporterPropsPage_ExcludeTypes);
    group.setLayout(new GridLayout(1, false));
    group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    _excludeTypesText = new Text(group, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    _excludeTypesText.setLayoutData(gridData);

    // The box is seeded with the raw saved text, so blank lines and spacing come back exactly as
    // they were typed.
    _excludeTypesText.setText(_prefs.get(XSD_EXCLUDED_TYPES, ""));
  }

  @Override
  public void setImporter(Importer importer) {
    // Throws ClassCastException if the importer is not an XsdImporter.
    _importer = (XsdImporter) importer;
  }

  @Override
  public void pageOpened() {
  }

  @Override
  public void pageCommitted() {
    try {
      // The importer is updated before the preferences are written, so a flush failure (rethrown
      // unchecked) leaves the importer already configured.
      _importer.setFolderHandlerType(getFolderHandlerType());
      _importer.setOptimized(isOptimized());
      _importer.setIgnoreTypes(getIgnoreTypes());

      // The raw text is stored rather than the parsed list, so it round-trips into
      // createExcludeTypes unchanged.
      _prefs.put(XSD_FOLDER_HANDLER_TYPE, getFolderHandlerType().name());
      _prefs.put(XSD_EXCLUDED_TYPES, _excludeTypesText.getText());
      _prefs.putBoolean(XSD_OPTIMIZED, isOptimized());
      _prefs.flush();
    } catch (BackingStoreException e) {
      throw new RuntimeException(e);
    }
  }

  private List<String> getIgnoreTypes() {
    List<String> ignoredTypes = new ArrayList<String>();
    // One type per line, split on "\n" only; trim removes a trailing "\r" and surrounding spaces,
    // and blank lines are dropped. For example, "A\n\n  B \n" gives ["A", "B"].
    String[] lines = _excludeTypesText.getText().split("\n");
    for (String line : lines) {
      if (line != null && line.trim().length() > 0) {
        ignoredTypes.add(line.trim());
      }
    }
    return ignoredTypes;
  }

  private XsdFolderHandlerType getFolderHandlerType() {
    // Tree is tested first, then string; if neither radio is selected, the result is PREFIX.
    return _treeButton.getSelection() ? XsdFolderHandlerType.TREE
        : _stringButton.getSelection() ? XsdFolderHandlerType.STRING : XsdFolderHandlerType.PREFIX;
  }

  private boolean isOptimized() {
    return _optimizedButton.getSelection();
  }

  @Override
  public void setWizardImageHolder(IWizardImageHolder wizardImageHolder) {
    _wizardImageHolder = wizardImageHolder;
  }
}
