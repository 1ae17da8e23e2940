/*
 * Provides a form field that opens a tree dialog over the workspace so the user can pick a
 * database table file or one of its column elements, and then stores the choice as a path string.
 * putUpEditor first stores the runtime in _runtime, which the inner ContentProvider uses to
 * resolve files to main nodes, so the provider must only run after that assignment. The tree runs
 * from the workspace root to projects with a non-empty Databases folder, then to database spec
 * files, then to each database's single-table folder, and in column mode on to the root element's
 * children. The chosen node becomes a string through createTableString or
 * DatabaseColumnBaseNode.createColumnString and is passed to setValue.
 */
package com.valtano.transform.rep.db;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;
import com.valtano.gui.Form;
import com.valtano.gui.NavigatorContentProvider;
import com.valtano.gui.SelectionEditor;
import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.func.functions.DatabaseColumnBaseNode;
import com.valtano.transform.func.functions.DatabaseTableNode;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.DeletedDatabaseRepNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Lets the user select a database table or column from the workspace.
 */
public class DatabaseColumnEditor extends SelectionEditor
{
  /**
   * Countdown of validator calls still answered with OK severity instead of ERROR; putUpEditor
   * resets it to 2 each time the dialog is built, and every validate call decrements it.
   */
  protected int _firstTimes;

  /**
   * Current value as a path string, or null when nothing is chosen; putUpEditor also uses it to
   * find the initial selection when the dialog opens.
   */
  protected String _selected;

  /** Currently one of the TYPE constants */

  protected int _type;

  /**
   * Assigned only in putUpEditor; the content provider reads it to resolve files to main nodes.
   */
  protected RuntimeEngineInternal _runtime;

  /**
   * Hides a file under a Databases folder, or directly in a "Single Row Tables" folder, when
   * BaseTypeNode.possibleReposObject rejects its name, and hides a folder whose last path segment
   * BaseTypeNode.svnResource flags; every other element passes.
   */
  protected ViewerFilter _filter = new ViewerFilter() {
    @Override
    public boolean select(
        Viewer viewer,
        Object parentElement,
        Object element)
    {
      if (element instanceof IFile) {
        IFile file = (IFile) element;

        if (isDatabasesFile(file)
            || file.getParent().getName().equals(
                "Single Row Tables")) {

          if (!BaseTypeNode.possibleReposObject(file.getName())) {
            return false;
          }
        }
      }
      else if (element instanceof IFolder) {
        IFolder folder = (IFolder) element;
        if (BaseTypeNode.svnResource(folder.getFullPath().lastSegment())) {
          return false;
        }
      }
      return true;
    }
  };

  /**
   * Values for _type: table mode stops the tree at table files, while column mode expands them
   * into their column elements.
   */
  public static final int TYPE_TABLE = 1;

  public static final int TYPE_COLUMN = 2;

  public DatabaseColumnEditor(Composite parent, String title, Form form,
      int type)
  {
    super(parent, title, form);
    _type = type;
  }

  /**
   * Serves as both tree content and label provider for the dialog; it narrows the navigator view
   * to database content and falls back to the superclass for anything not matched below.
   */
  class ContentProvider extends NavigatorContentProvider
  {
    @Override
    public Object[] getChildren(Object parentElement)
    {
      try {
        // For the workspace, only return projects that have databases
        if (parentElement instanceof IWorkspaceRoot) {
          // A project is listed only when its Databases folder is accessible and has at least one
          // member, so projects without databases never appear.
          List<IProject> projectsWithDbs = new ArrayList<IProject>();

          IProject[] projects = ((IWorkspaceRoot) parentElement).getProjects();
          for (IProject element : projects) {

            IFolder dbFolder = ResourceHelper.getProjectFolder(
                element,
                "Databases",
                _runtime);
            if (dbFolder.isAccessible() && dbFolder.members().length > 0) {
              projectsWithDbs.add(element);
            }
          }
          return projectsWithDbs.toArray();
        }

        // Only look in the database folder for the project
        if (parentElement instanceof IProject) {
          // A project's children are the members of its Databases folder, not of the project root;
          // an inaccessible folder yields no children.
          IFolder databases = ResourceHelper.getProjectFolder(
              (IProject) parentElement,
              "Databases",
              _runtime);
          if (!databases.isAccessible()) {
            return new Object[0];
          }
          return filterTDMResources(databases.members());
        }
        if (parentElement instanceof IFile) {
          // Check if this is a database spec file - if so we are going
          // to change it over to the metastructure directory to
          // show them all the tables
          IFile file = (IFile) parentElement;
          if (isDatabasesFile(file)) {
            // A database spec file is expanded into the members of its single-table folder instead
            // of its own contents, so its tables appear under it.
            DatabaseNode dbNode = (DatabaseNode) _runtime.findMainNode(file);
            IFolder structFolder = dbNode.getSingleTablesFolder();

            if (structFolder.isAccessible()) {
              return structFolder.members();
            }
            return new Object[0];
          }

          // Check if this is a table - if so, show its columns when
          // selecting columns
          if (file.getParent().getName().equals(
              "Single Row Tables")) {
            // A table file under "Single Row Tables" is a leaf in table mode, while in column mode
            // its children are the children of its struct's root element; any other _type falls
            // through to the superclass.
            switch (_type) {
            case TYPE_TABLE:
              return new Object[0];
            case TYPE_COLUMN: {
              StructNode tableStruct = (StructNode) _runtime.findMainNode(file);
              ElemNode rootElem = tableStruct.getRootElem();
              return rootElem.childrenArray();
            }
            }
          }
        }
      }
      catch (CoreException ex) {
        Util.impossible(ex);
        return null;
      }

      return super.getChildren(parentElement);
    }

    @Override
    public boolean hasChildren(Object element)
    {
      // Builds the full child list only to test whether it is empty, so each query repeats the
      // getChildren work, including the Databases folder lookup for every project under the
      // workspace root.
      if (getChildren(element).length > 0) {
        return true;
      }
      return false;
    }

    @Override
    public Object[] getElements(Object inputElement)
    {
      // The dialog input is the workspace root, so the top-level elements are the filtered
      // projects from getChildren.
      return getChildren(inputElement);
    }

    /**
     * Needed to support selection of elements.
     */
    @Override
    public Object getParent(Object element)
    {
      // Parents mirror getChildren: a column element maps to its struct's resource, a table file
      // to its database resource, and a database file to its project, which lets the dialog reveal
      // an initial selection deep in the tree.
      if (element instanceof ElemNode) {
        return (((ElemNode) element).getStructNode().getResource());
      }

      if (element instanceof IFile) {
        // determine if this file is part of a struct
        IFile file = (IFile) element;
        BaseMainNode mainNode = _runtime.findMainNode(file);

        if (mainNode instanceof StructNode) {
          StructNode structNode = (StructNode) mainNode;
          // The rep returned for type 174 supplies the database whose resource is the table's
          // parent in the tree.
          DeletedDatabaseRepNode dbRepNode = (DeletedDatabaseRepNode) (Object) structNode
              .getRepByType(174);
          return (dbRepNode.getDatabase().getResource());
        }
        if (mainNode instanceof DatabaseNode) {
          return (file.getProject());
        }
      }

      return super.getParent(element);
    }
  }

  @Override
  protected void putUpEditor(Event event)
  {
    // The runtime must be fetched first, because the content provider built next reads _runtime.
    _runtime = (RuntimeEngineInternal) Editor.getOrCreateEditor().getRuntime();

    // One ContentProvider instance serves as both label and tree provider, and the cast depends on
    // NavigatorContentProvider implementing both interfaces.
    ILabelProvider lp = new ContentProvider();
    ITreeContentProvider cp = (ITreeContentProvider) lp;
    ElementTreeSelectionDialog ed = new ElementTreeSelectionDialog(
        _panel.getShell(),
        lp,
        cp);

    ed.setTitle(_title);
    ed.setInput(_runtime.getWorkspaceRoot());

    ed.addFilter(_filter);

    // Resets the grace count each time the dialog opens, so the first two validate calls report OK
    // severity even for an empty or wrong selection.
    _firstTimes = 2;

    ed.setValidator(new ISelectionStatusValidator() {
      @Override
      public IStatus validate(Object[] selection)
      {
        int severity;

        // For the first two times, just return an OK status in order
        // to prevent the dialog from
        // disabling the OK button because the current selection is ""
        if (_firstTimes-- > 0) {
          severity = IStatus.OK;
        }
        else {
          severity = IStatus.ERROR;
        }

        // Severity applies only to the failure messages; a single selection of the right kind
        // always returns OK.
        switch (_type) {
        case TYPE_TABLE:
          if (selection.length != 1 || !(selection[0] instanceof IFile)
              || !(_runtime.findMainNode((IFile) selection[0]) instanceof StructNode)) {
            return new Status(
                severity,
                "com.valtano.transform",
                GuiMessages.DatabaseColumnEditor_PleaseSelectTable);
          }
          break;
        case TYPE_COLUMN:
          if (selection.length != 1 || !(selection[0] instanceof ElemNode)) {
            return new Status(
                severity,
                "com.valtano.transform",
                GuiMessages.DatabaseColumnEditor_PleaseSelectColumn);
          }
          break;
        default:
          Util.impossible("Invalid type: " + _type);
          return null;
        }
        return new Status(IStatus.OK, "com.valtano.transform", "");
      }
    });

    // Only set the initial selection when there is a form
    if (_form != null) {
      switch (_type) {
      case TYPE_TABLE: {
        DatabaseTableNode lookNode = (DatabaseTableNode) _form.getObject();
        if (lookNode != null) {
          ed.setInitialSelection(lookNode.getIFileForTable(_selected));
        }
      }
        break;
      case TYPE_COLUMN: {
        DatabaseColumnBaseNode lookNode = (DatabaseColumnBaseNode) _form
            .getObject();
        if (lookNode != null) {
          ed.setInitialSelection(lookNode.getElemNodeForColumn(_selected));
        }
      }
        break;
      default:
        Util.impossible("Invalid type: " + _type);
      }
    }

    // Cancel leaves the current value untouched, while an OK with no result clears it to null.
    if (ed.open() == Window.CANCEL) {
      return;
    }

    Object[] result = ed.getResult();
    if (result == null || result.length == 0) {
      setValue(null);
      return;
    }
    // Only the first selected element is used.
    Object colOrTable = ed.getResult()[0];

    String columnPath = null;

    // Table mode yields the database path, a dot and the struct's name; column mode delegates to
    // DatabaseColumnBaseNode.createColumnString.
    switch (_type) {
    case TYPE_TABLE:
      columnPath = createTableString(_runtime, (IFile) colOrTable);
      break;
    case TYPE_COLUMN:
      columnPath = DatabaseColumnBaseNode
          .createColumnString((ElemNode) colOrTable);
      break;
    default:
      Util.impossible("Invalid type: " + _type);
    }

    setValue(columnPath);
  }

  @Override
  public void setValueSubclass(Object value)
  {
    // Returns early once the text widget is disposed, so _selected is not updated in that case
    // either.
    if (_textField.isDisposed()) {
      return;
    }

    _selected = (String) value;

    // A null value shows the click-to-select prompt in the field while _selected stays null.
    if (value != null) {
      _textField.setText(_selected);
    }
    else {
      _textField.setText(GuiMessages.DatabaseColumnEditor_ClickToSelect);
    }
  }

  @Override
  public Object getValue()
  {
    return _selected;
  }

  /**
   * Walks every ancestor, not just the direct parent, so a file at any depth below a folder named
   * Databases counts; for example, a file in /P/Databases/sub returns true.
   */
  public boolean isDatabasesFile(IFile file)
  {
    IContainer parent = file.getParent();
    while (parent != null) {
      if (parent.getName().equals("Databases")) {
        return true;
      }
      parent = parent.getParent();
    }

    return false;
  }

  /**
   * Example: a database resource at /P/Databases/db.x and the table orders give
   * "/P/Databases/db.x.orders", and toPortableString uses / separators on every platform.
   */
  public static String createTableString(
      DatabaseNode dbNode,
      String tableName)
  {
    return dbNode.getResource().getFullPath().toPortableString() + "."
        + tableName;
  }

  /**
   * Resolves the table file to its struct, finds its database through the rep of type 174, and
   * builds the string from that database and the struct's name rather than the file name.
   */
  public static String createTableString(
      RuntimeEngineInternal runtime,
      IFile tableStruct)
  {
    StructNode structNode = (StructNode) runtime.findMainNode(tableStruct);
    DeletedDatabaseRepNode dbRepNode = (DeletedDatabaseRepNode) (Object) structNode
        .getRepByType(174);
    return createTableString(dbRepNode.getDatabase(), structNode.getName());
  }
}
