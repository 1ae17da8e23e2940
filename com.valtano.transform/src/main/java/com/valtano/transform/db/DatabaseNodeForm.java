/*
 * Builds and drives the property panel for a database node. setupPanel lays out controls bound to
 * node properties by name and keeps the type-dependent ones in fields. When the database-type
 * combo changes, setupLabels retitles the name, user and schema rows and shows or hides the schema
 * group, and setupForType refills URL pattern, driver and dialect controls from a temporary node
 * set up by the type node. setupAdvancedPanel creates the driver and dialect controls that
 * setupForType writes, and the form counts as complete only while the working copy validates.
 */
package com.valtano.transform.db;

import com.valtano.base.BaseMainNode;
import com.valtano.base.ResourceHelper;
import com.valtano.gui.AbstractForm;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.NavigatorContentProvider;
import com.valtano.gui.ResourceEditor;
import com.valtano.gui.adapterswt.ComboAdaptor;
import com.valtano.gui.eclipse.GridData;
import com.valtano.gui.extensions.TDMExtensionManager;
import com.valtano.transform.editor.NodeEditors;
import com.valtano.transform.editor.TransformProjectPropertiesPage;
import com.valtano.transform.importing.ImportWizard;
import com.valtano.transform.util.TestExecPropertiesUtil;
import com.valtano.util.Util;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

public class DatabaseNodeForm extends AbstractForm {

  /**
   * Created with empty text in setupPanel; setupLabels sets it from name-description index 0 of
   * the current type.
   */
  Label _dbNameLabel;

  /**
   * Retitled by setupLabels from name-description index 3.
   */
  Label _userNameLabel;

  /**
   * Together with the description, value and separator below, one group that setupLabels shows or
   * hides as a unit.
   */
  Label _schemaLabel;

  Label _schemaLabelDesc;

  Text  _schemaValue;

  Control _schemaSeparator;

  /**
   * Created in setupAdvancedPanel and overwritten by setupForType whenever the type combo changes.
   */
  Combo _driverType;

  /**
   * Kept in a field so a type change can replace the pattern with the one the new type supplies.
   */
  Text  _urlPattern;

  /**
   * This and the two dialect fields are created in setupAdvancedPanel and refilled by
   * setupForType.
   */
  Text  _driverClassName;

  Text _hibernateDialect;
  
  Text _hibernateMetadataDialect;
  
  public DatabaseNodeForm() {
    // The same context id feeds the help link added at the end of setupPanel.
    _helpContext = "tdm_database_info_props";
  }

  /**
   * Set up the labels that are based on the database type, these will need to
   * change when the type changes.
   */
  protected void setupLabels(DatabaseTypeNode dbTypeNode, String dbTypeStr) {
    // Indexes 0 and 3 are used without a null check, so getNameDescription must return a value for
    // them for every type.
    DatabaseTypeNode.NameDescription nd = dbTypeNode.getNameDescription(0,
        dbTypeStr);
    _dbNameLabel.setText(nd._name);

    nd = dbTypeNode.getNameDescription(3, dbTypeStr);
    _userNameLabel.setText(nd._name);

    // A null result for index 2 means the type supplies no schema entry; then all four schema
    // controls are hidden instead of showing a blank label.
    nd = dbTypeNode.getNameDescription(2, dbTypeStr);

    if (nd != null) {
      GuiUtils.setControlVisible(_schemaLabel, true);
      GuiUtils.setControlVisible(_schemaLabelDesc, true);
      GuiUtils.setControlVisible(_schemaValue, true);
      GuiUtils.setControlVisible(_schemaSeparator, true);

      _schemaLabel.setText(nd._name);
    } else {
      GuiUtils.setControlVisible(_schemaLabel, false);
      GuiUtils.setControlVisible(_schemaLabelDesc, false);
      GuiUtils.setControlVisible(_schemaValue, false);
      GuiUtils.setControlVisible(_schemaSeparator, false);
    }

    // Reform the panel as lengths of label text have changed
    computePanelSize();
  }

  /**
   * Set up the fields that are based on the type
   */
  protected void setupForType(DatabaseTypeNode dbTypeNode, String dbTypeStr) {
    // Fetches the type node by the same id setupPanel uses, so the temporary node below is of the
    // matching type.
    DatabaseTypeNode nodeType = (DatabaseTypeNode)_editor.getRuntime().getType(
        240);
    // Create a temporary node with the correct information
    DatabaseNode databaseNode = (DatabaseNode)nodeType.createNode();
    // The type string is set before setupDatabaseNode so that call sees it; the values read back
    // below come from this temporary node, not from the working copy.
    databaseNode.setDatabaseType(dbTypeStr);
    dbTypeNode.setupDatabaseNode(databaseNode);

    // Set the values on the form from the temporary node
    setControlText(_urlPattern, databaseNode.getUrlPattern());
    // The int driver type is boxed so ComboAdaptor can match it against the DRIVER_TYPES table,
    // the same table the driver combo was built from.
    ComboAdaptor.setValue(_driverType, new Integer(databaseNode
        .getDriverType()), DatabaseNode.DRIVER_TYPES);
    setControlText(_driverClassName, databaseNode.getDriverClassName());
    setControlText(_hibernateDialect, databaseNode.getHibernateDialect());
    setControlText(_hibernateMetadataDialect, databaseNode.getHibernateMetadataDialect());
  }

  /**
   * Returns the chosen elements, or null when the dialog is not confirmed.
   */
  protected Object[] getResourceDialog(String title, String message) {
    // Display a resource dialog
    ILabelProvider lp = new NavigatorContentProvider(0);
    ITreeContentProvider cp = (ITreeContentProvider)lp;
    ElementTreeSelectionDialog ed = new ElementTreeSelectionDialog(
        _currentlyPopulatingPanel.getShell(), lp, cp);

    ed.setTitle(title);
    ed.setInput(ResourcesPlugin.getWorkspace().getRoot());
    ed.setMessage(message);

    // Anything that is not a project is rejected, including children of projects, so the tree
    // shows only writable projects with nothing below them.
    ViewerFilter filter = new ViewerFilter() {
      public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof IProject) {
          IProject proj = (IProject)element;

          if (ResourceHelper.isReadOnly(proj))
            return false;

          return true;
        }
        return false;
      }
    };
    ed.addFilter(filter);

    int result = ed.open();

    // JFace returns 0 for OK; cancel or closing the dialog gives null.
    if (result != 0)
      return null;

    return ed.getResult();
  }

  /**
   * Ignores which property changed and revalidates the whole working copy each time.
   */
  protected void propertyChange(String propName, Object value) {

    // The form is complete only when the working copy validates
    DatabaseNode dbNode = (DatabaseNode)getWorkingCopy();
    if (dbNode.validateObject())
      setComplete(true);
    else
      setComplete(false);
  }

  /**
   * Recomputes validation on every call instead of reading the flag set in propertyChange.
   */
  public boolean isComplete() {
    DatabaseNode dbNode = (DatabaseNode)getWorkingCopy();
    return dbNode.validateObject();
  }

  /**
   * Tries four sources in order: the node's own project, the base node's project, the first
   * element of the import wizard's selection, then the current project.
   */
  protected IProject getProject(DatabaseNode dbNode) {

    // Find the project that contains this database resource

    // First check if the database node has been added to the model
    IProject project = dbNode.getProjectNode();
    if (project != null)
      return project;

    // If we're importing a schema then the base node may have
    // been added to the model.
    if (_baseNode != null && _baseNode.getProjectNode() != null)
      project = _baseNode.getProjectNode();

    if (project != null)
      return project;

    // This is the import case, get the currently selected file, could be the
    // same project, could be a different one.
    ImportWizard wizard = (ImportWizard)_propertySheet.getPropsPage()
        .getWizard();
    IStructuredSelection sel = wizard.getSelection();
    IResource res = ResourceHelper.getResourceFromSelection(sel.getFirstElement());
    // If the first selected element maps to no resource, the current project from the extension
    // manager is used instead.
    return res != null ? res.getProject() : TDMExtensionManager.getInstance()
        .getCurrentProject();
  }

  @Override
  public void setupPanel() {
    // Get current name from the base node
    final DatabaseTypeNode dbTypeNode = (DatabaseTypeNode)_editor.getRuntime()
        .getType(240);
    // The type comes only from the base node; a null base node or a node without a type reaches
    // Util.impossible.
    String dbTypeStr = null;
    if (_baseNode != null) {
      DatabaseNode dbNode = (DatabaseNode)_baseNode;
      dbTypeStr = dbNode.getDatabaseType();
    }

    DatabaseTypeNode.getDatabaseNameFromType(dbTypeStr);
    if (dbTypeStr == null)
      Util.impossible("Database type must have been specified");

    // When importing the database type name is supplied

    // /
    // / DataBase Name
    // /

    if ((getFieldFilter() & 1) != 0) {
      addTitle(GuiMessages.DatabaseNodeForm_Name);
      addFieldw(getFieldComp("name", 1), 10);
      addTitlew(GuiMessages.DatabaseNodeForm_NameDesc, 12);
      addSeparator();
    }

    // /
    // / DataBase Type
    // /

    addTitle(GuiMessages.DatabaseNodeForm_DatabaseType);
    // The combo's entries come from DATABASE_TYPES, and the stored value is shown right after the
    // field is added.
    final Combo combo = (Combo)getFieldCombo("databaseType",
        DatabaseTypeNode.DATABASE_TYPES);
    addFieldw(combo, 10);
    ComboAdaptor.setValue(combo, dbTypeStr, DatabaseTypeNode.DATABASE_TYPES);

    combo.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // Change the text of the field name labels, this will need to be
        // changed when the database type type changes.
        String dbTypeStr = (String)DatabaseTypeNode.DATABASE_TYPES[combo
            .getSelectionIndex() * 2 + 1];

        // Change the labels based on the database type
        setupLabels(dbTypeNode, dbTypeStr);

        // Change the field values based on the database type
        setupForType(dbTypeNode, dbTypeStr);
      }
    });

    // Everything below this point is dependent on the databaseType
    // type and may change if the type is changed.

    // /
    // / Database name field
    // /

    _dbNameLabel = (Label)addTitle("");
    addFieldw(getFieldComp("databaseName", 1), 10);

    // /
    // / User field
    // /

    _userNameLabel = (Label)addTitle("");
    addFieldw(getFieldComp("userName", 1), 10);

    // /
    // / Password field
    // /

    addTitle(GuiMessages.DatabaseNodeForm_Password);
    addFieldw(getFieldComp("password", 3), 10);

    // /
    // / Port Number
    // /

    addTitle(GuiMessages.DatabaseNodeForm_HostPort);
    addFieldw(getFieldComp("hostPort", 1), 10);

    // /
    // / URL Pattern field
    // /

    addTitle(GuiMessages.DatabaseNodeForm_UrlPattern);
    _urlPattern = (Text)getFieldComp("urlPattern", 1);
    addFieldw(_urlPattern, 10);

    // /
    // / Schema Name
    // /

    _schemaSeparator = addSeparator();
    _schemaLabel = (Label)addTitle("");
    _schemaValue = (Text)getFieldComp("schema", 1);

    addFieldw(_schemaValue, 10);
    _schemaLabelDesc = (Label)addTitlew(
        GuiMessages.DatabaseNodeForm_SchemaDesc, 12);

    // Set up the labels that depend on the database type,
    // this will get the correct names for the dependent fields
    // like schema
    setupLabels(dbTypeNode, dbTypeStr);

    addSeparator();

    // /
    // / Validate test button
    // /

    Button validate = new Button(_currentlyPopulatingPanel, SWT.PUSH);
    addFieldwNoFill(validate, 2);

    validate.setText(GuiMessages.DatabaseNodeForm_TestConnection);
    validate.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // Tests the edited working copy, not the saved base node; only a successful check shows a
        // message here.
        DatabaseNode dbNode = (DatabaseNode)getWorkingCopy();
        if (dbNode.validateConnection(getProject(dbNode))) {
          _editor.showInfo(GuiMessages.DatabaseNodeForm_TestConnectionResults,
              GuiMessages.DatabaseNodeForm_ConnectionWorks);
        }
      }
    });

    // /
    // / Advanced Settings
    // /

    Button advancedButton = new Button(_currentlyPopulatingPanel, SWT.PUSH);
    // The empty title takes the spare horizontal width ahead of the advanced button in the same
    // row.
    Control t = addTitlewFill("", 8);
    ((GridData)t.getLayoutData()).grabExcessHorizontalSpace = true;
    addFieldwNoFill(advancedButton, 2, 16777224);
    setupAdvancedButton(advancedButton);

    // Set up the advanced panel which will be invoked when the advanced
    // button is pressed
    addAdvancedPanel();

    // /
    // / Structure directory
    // /

    if ((getFieldFilter() & 1) == 0) {
      addSeparator();

      addTitle(GuiMessages.DatabaseNodeForm_StructureFolder);

      ResourceEditor baseEditor = NodeEditors.getStructFolderNodeEditor(
          _editor, _currentlyPopulatingPanel,
          GuiMessages.DatabaseNodeForm_SelectStructureFolder);
      // Limits the structure editor to folders.
      baseEditor.setFilterDirOnly(true);
      Control comp = getFieldEditor("structDir", baseEditor);

      addFieldw(comp, 10);

      addSeparator();

      comp = addTitlewFill(
          GuiMessages.DatabaseNodeForm_ReloadNote,
          12);

      // Make sure this uses the whole width
      GridData gd = (GridData)comp.getLayoutData();
      gd.grabExcessHorizontalSpace = true;
    }

    ((DatabaseNode)_baseNode).setTestExecutionProperties(getExecutionProperties());

    // Add link to help
    addSeparator();
    // The help link uses the context id set in the constructor for both its label and its target.
    addFieldwNoFill(GuiUtils.getHelpLink(_currentlyPopulatingPanel, _editor,
        GuiUtils.getHelpLabel(_editor, _helpContext), _helpContext),
        10);

  }

  @Override
  public void setupAdvancedPanel() {
    addSeparator();

    // /
    // / Default PK
    // /

    addTitle(GuiMessages.DatabaseNodeForm_DefaultPrimKey);
    addFieldw(getFieldComp("defaultPrimaryKeyColumns", 5),
        10);
    Control comp = addTitlewFill(
        GuiMessages.DatabaseNodeForm_DefaultPrimKeyCols,
        12);

    // Make sure this uses the whole width
    GridData gd = (GridData)comp.getLayoutData();
    gd.grabExcessHorizontalSpace = true;

    addSeparator();

    // /
    // / Driver
    // /

    addTitle(GuiMessages.DatabaseNodeForm_DriverSelection);
    // Built from the same DRIVER_TYPES table that setupForType uses to set the selection.
    _driverType = (Combo)getFieldCombo("driverType", DatabaseNode.DRIVER_TYPES);
    addFieldw(_driverType, 10);

    addTitle(GuiMessages.DatabaseNodeForm_DriverClass);
    _driverClassName = (Text)getFieldComp("driverClassName", 1);
    addFieldw(_driverClassName, 10);

    addTitle(GuiMessages.DatabaseNodeForm_HibernateDialect);
    _hibernateDialect = (Text)getFieldComp("hibernateDialect", 1);
    addFieldw(_hibernateDialect, 10);

    addTitle(GuiMessages.DatabaseNodeForm_HibernateMetadataDialect);
    _hibernateMetadataDialect = (Text)getFieldComp("hibernateMetadataDialect", 1);
    addFieldw(_hibernateMetadataDialect, 10);
    
    Button classpath = new Button(_currentlyPopulatingPanel, SWT.PUSH);
    addFieldwNoFill(classpath, 2);
    classpath.setText(GuiMessages.DatabaseNodeForm_0);

    // Resolves the project from the base node rather than the working copy, using the same
    // fallback chain as the test button.
    classpath.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        TransformProjectPropertiesPage.showPropertiesDialog(_editor.getShell(),
            getProject((DatabaseNode)_baseNode));
      }
    });
    // A trailing empty title takes the leftover row width after the classpath button.
    comp = addTitlewFill("", 10);
    gd = (GridData)comp.getLayoutData();
    gd.grabExcessHorizontalSpace = true;
  }

  /**
   * Return the execution properties for the currently running test (if any) or
   * the project, this gets displayed in test mode on the database node.
   */
  private Map<String, Object> getExecutionProperties() {
    try {
      BaseMainNode mainNode = getObject().getMainNode();
      return TestExecPropertiesUtil.getTestExecutionProperties(mainNode,
          TestExecPropertiesUtil.getTestRunExecPropsFilename());
    } catch (Exception e) {
      // No properties are available
    }
    return null;
  }
}
