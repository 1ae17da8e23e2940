/*
 * A wizard page where the user either picks an existing node of one node type or chooses a
 * workspace folder, and for new nodes a name, from a tree of the workspace. The setters for style,
 * writes, repository type, filters and validator shape the controls only when called before
 * createControl, which decides which fields exist and which filters the tree gets. Typing in the
 * folder or name field, or selecting in the tree, updates _containerPath, _nodeName and
 * _pickedNode and then runs changed(). changed() validates, which sets the error message and page
 * completion from problem(), and lets a PrevPageTrackingWizard reset. showValues writes the state
 * back into the widgets with _updating set, so those writes don't loop back through the listeners.
 */
package com.valtano.gui.wizard;

import java.util.ArrayList;
import java.util.List;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.Messages;
import com.valtano.gui.eclipse.IPageInfos;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * The "where / which node" page of the wizards: a tree of the repository folders (and nodes) of
 * the workspace, with a folder field and, for new nodes, a name field. With {@link #SELECT} (and no
 * writes) an existing node of the page's type must be picked; otherwise a folder (and a name) is
 * chosen for a node to be made.
 */
public class NodePage extends WizardPage implements IPageInfos
{
    /** Style bits: a (possibly new) folder is the target; a name is entered; nodes are picked; a folder is chosen. */
    public static final int      NEW_FOLDER = 16, NAME = 32, SELECT = 64, FOLDER = 128;

    /**
     * The node type a picked node must have; it also supplies the runtime and the name shown in
     * the title and messages.
     */
    protected BaseTypeNode       _nodeType;
    /**
     * The ORed style bits; NAME, SELECT and FOLDER decide which fields are built and what
     * problem() checks.
     */
    protected int                _style;
    /**
     * The workbench selection; its first element gives the default folder and, when picking, the
     * file selected at start.
     */
    protected IStructuredSelection _selection;
    /**
     * With SELECT this turns picking into choosing a folder and name (hasName() true, needsPick()
     * false); problem() then also rejects read-only projects.
     */
    protected boolean            _allowWrites;
    /**
     * When false, a path needs at least two segments, so a bare project such as /P is refused.
     */
    protected boolean            _allowProjects = true;
    /**
     * When set, the default folder is this folder of the project, and the tree's repository filter
     * is limited to it.
     */
    protected String             _reposType;
    protected boolean            _dirOnly;
    /**
     * Extra tree filters; if any are given and _reposType is null, the default repository filter
     * is left out.
     */
    protected List<ViewerFilter> _filters = new ArrayList<>();
    protected IPageFileValidator _fileValidator;
    protected int                _minimumPathLength = 1;
    /**
     * Restored by validate() whenever problem() finds nothing.
     */
    protected String             _preferredMessage;
    protected IWizardImageHolder _imageHolder;

    /**
     * The folder the user chose, null until then; while null, getContainerFullPath() falls back to
     * defaultContainer().
     */
    protected IPath              _containerPath;
    /**
     * The raw name text, untrimmed; getResource() trims it and maps blank to null.
     */
    protected String             _nodeName;
    /**
     * Set only by treeSelected for a file of _nodeType while picking; every other change of folder
     * or name clears it.
     */
    protected BaseNode           _pickedNode;

    /**
     * Null until createControl; showValues, clearContent and displayFinishedImage return early
     * while it is null.
     */
    protected Composite          _panel;
    protected Text               _folderText;
    protected Text               _nameText;
    protected TreeViewer         _viewer;
    /**
     * True while showValues fills the widgets, so the modify and selection listeners ignore the
     * events those writes cause.
     */
    private boolean              _updating;
    /**
     * True only while canFlipToNextPage runs, so isNextPressed() can tell the dialog's button
     * check from a real press of Next.
     */
    private boolean              _checkingFlip;

    public NodePage(BaseTypeNode nodeType, int style)
    {
        this(nodeType, style, null);
    }

    /** @param nodeType the number of the node type, a type of the editor's runtime */
    public NodePage(int nodeType, int style, IStructuredSelection selection)
    {
        // Looks the type up by its number in the runtime of the current editor.
        this(AppEditorHelper.getEditor().getRuntime().getType(nodeType), style, selection);
    }

    public NodePage(BaseTypeNode nodeType, int style, IStructuredSelection selection)
    {
        super("NodePage"); //$NON-NLS-1$
        _nodeType = nodeType;
        _style = style;
        _selection = selection;
        // _allowWrites is still false here, so the title depends only on the NAME bit; a later
        // setAllowWrites leaves the title as it is.
        setTitle(NLS.bind(hasName() ? Messages.NodePage_NewTitle : Messages.NodePage_SelectTitle,
                nodeType.getName()));
    }

    protected AppRuntime getRuntime()
    {
        return _nodeType.getRuntime();
    }

    public boolean isFinishedPage()
    {
        return false;
    }

    public void setWizardImageHolder(IWizardImageHolder holder)
    {
        _imageHolder = holder;
    }

    public void setSelection(IStructuredSelection selection)
    {
        _selection = selection;
    }

    public IStructuredSelection getSelection()
    {
        return _selection;
    }

    /** New nodes may be written (a name may be given even when picking). */
    public void setAllowWrites(boolean allowWrites)
    {
        _allowWrites = allowWrites;
    }

    /** false: a project itself is no valid folder. */
    public void setAllowProjects(boolean allowProjects)
    {
        _allowProjects = allowProjects;
    }

    /** Shows only the repository folder reposType of each project (only folders with dirOnly). */
    public void setFilterReposType(String reposType, boolean dirOnly)
    {
        _reposType = reposType;
        _dirOnly = dirOnly;
    }

    public void setFilter(ViewerFilter filter)
    {
        _filters.add(filter);
    }

    public void setFileValidator(IPageFileValidator validator)
    {
        _fileValidator = validator;
    }

    /** The folder must have at least this many segments (2: a folder inside a project). */
    public void setMinimumPathLength(int length)
    {
        _minimumPathLength = length;
    }

    /** The message shown while the page has no error. */
    public void setPreferredMessage(String message)
    {
        _preferredMessage = message;
    }

    public void setToInitialMessage()
    {
        // The error is cleared first and the preferred message shown; validate() then sets an
        // error again if the values still have a problem.
        setErrorMessage(null);
        if (_preferredMessage != null)
            setMessage(_preferredMessage);
        validate();
    }

    protected boolean hasName()
    {
        // Example: SELECT alone gives no name field and needsPick() is true; SELECT with writes
        // allowed gives a name field and no pick is needed.
        return (_style & NAME) != 0 || (_style & SELECT) != 0 && _allowWrites;
    }

    /** An existing node must be picked. */
    protected boolean needsPick()
    {
        return (_style & SELECT) != 0 && !_allowWrites;
    }

    /** The chosen folder; by default the selected one (within the repository folder). */
    public IPath getContainerFullPath()
    {
        // Before any choice this follows the current selection, so the result can change when
        // setSelection is called.
        return _containerPath != null ? _containerPath : defaultContainer();
    }

    public void setContainerFullPath(IPath path)
    {
        _containerPath = path;
        // A pick belongs to the old location, so it is dropped before the new path is shown and
        // validated.
        _pickedNode = null;
        // reveal is true, so the tree selects the new folder; before createControl showValues does
        // nothing, but validate() still runs.
        showValues(true);
        validate();
    }

    /** The folder shown and chosen. */
    public void setResourceGroupPath(IPath path)
    {
        setContainerFullPath(path);
    }

    public void setNodeName(String name)
    {
        _nodeName = name;
        _pickedNode = null;
        // No reveal: the folder is unchanged, so the tree's selection is left alone.
        showValues(false);
        validate();
    }

    /** The name of the new node (without extension), null when none is given. */
    public String getResource()
    {
        // Example: "  " gives null, " orders " gives "orders".
        return _nodeName == null || _nodeName.trim().isEmpty() ? null : _nodeName.trim();
    }

    /** The node picked, or the existing node of the folder and name given. */
    public BaseNode getSelectedNode()
    {
        // A node picked in the tree wins over the folder and name.
        if (_pickedNode != null)
            return _pickedNode;
        IPath c = getContainerFullPath();
        // The root path has no segments and can't hold a file.
        if (c == null || c.segmentCount() < 1 || getResource() == null)
            return null;
        // Example: folder /P/models and name "orders" give /P/models/orders.EXTENSION; a node is
        // returned only if that file exists.
        IFile f = getRuntime().getWorkspaceRoot().getFile(
                c.append(getResource() + "." + BaseTypeNode.EXTENSION)); //$NON-NLS-1$
        return f.exists() ? getRuntime().findMainNode(f) : null;
    }

    protected IPath defaultContainer()
    {
        IWorkspaceRoot root = getRuntime().getWorkspaceRoot();
        IResource r = _selection == null || _selection.isEmpty() ? null
                : ResourceHelper.getResourceFromSelection(_selection.getFirstElement());
        // The selection's project comes first, then the runtime's current project.
        IProject p = r != null ? r.getProject() : getRuntime().getCurrentProject();
        // If neither gives a project, the first open project the runtime supports is used; once p
        // is set, the loop changes nothing more.
        for (IProject each : root.getProjects()) {
            if (p == null && each.isOpen() && getRuntime().isProjectSupported(each))
                p = each;
        }
        if (p == null)
            return null;
        // A selected file or folder gives its own folder, but only if it lies inside the
        // repository folder _reposType when that is set.
        if (r != null && !(r instanceof IProject)) {
            IContainer c = r instanceof IContainer ? (IContainer)r : r.getParent();
            if (_reposType == null || _reposType.equals(c.getProjectRelativePath().segment(0)))
                return c.getFullPath();
        }
        // Example: with _reposType "models", a selection /P/other/a.txt gives /P/models, and
        // /P/models/x/b gives /P/models/x.
        return _reposType == null ? p.getFullPath() : p.getFullPath().append(_reposType);
    }

    @Override
    public void createControl(Composite parent)
    {
        _panel = new Composite(parent, SWT.NONE);
        // Two columns: label and field per row, while the tree spans both.
        _panel.setLayout(new GridLayout(2, false));
        // The holder gets the panel before any child is added.
        if (_imageHolder != null)
            _imageHolder.addCurrentPanel(_panel);
        // Pure picking (SELECT without writes) has no folder field; the folder comes from the tree
        // alone.
        if ((_style & (FOLDER | NAME)) != 0 || _allowWrites) {
            new Label(_panel, SWT.NONE).setText(Messages.NodePage_Folder);
            _folderText = new Text(_panel, SWT.BORDER);
            _folderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            _folderText.addModifyListener(e -> {
                if (!_updating) {
                    String t = _folderText.getText().trim();
                    // Example: "P/models" becomes /P/models; an empty field gives null, so the
                    // default folder applies again.
                    _containerPath = t.isEmpty() ? null : new Path(t).makeAbsolute();
                    _pickedNode = null;
                    changed();
                }
            });
        }
        _viewer = new TreeViewer(_panel, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        gd.heightHint = 250;
        gd.widthHint = 400;
        _viewer.getControl().setLayoutData(gd);
        _viewer.setContentProvider(new WorkbenchContentProvider());
        _viewer.setLabelProvider(new WorkbenchLabelProvider());
        _viewer.setComparator(new ViewerComparator());
        // JFace shows an element only if every filter passes, so the custom filters narrow the
        // repository filter when both are present.
        if (_filters.isEmpty() || _reposType != null)
            _viewer.addFilter(GuiUtils.getReposObjectFilter(getRuntime(), _reposType, _dirOnly,
                    false));
        for (ViewerFilter f : _filters)
            _viewer.addFilter(f);
        // The tree starts at the workspace root, so its top items are the projects.
        _viewer.setInput(getRuntime().getWorkspaceRoot());
        _viewer.addSelectionChangedListener(e -> {
            if (!_updating)
                treeSelected(((IStructuredSelection)e.getSelection()).getFirstElement());
        });
        // The name row comes after the tree, so it sits below it in the grid.
        if (hasName()) {
            new Label(_panel, SWT.NONE).setText(Messages.NodePage_Name);
            _nameText = new Text(_panel, SWT.BORDER);
            _nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            _nameText.addModifyListener(e -> {
                if (!_updating) {
                    _nodeName = _nameText.getText();
                    _pickedNode = null;
                    changed();
                }
            });
        }
        setControl(_panel);
        IResource r = _selection == null || _selection.isEmpty() ? null
                : ResourceHelper.getResourceFromSelection(_selection.getFirstElement());
        // When picking and a file is selected, the tree selects it; the selection listener then
        // runs treeSelected, which may set _pickedNode.
        if (needsPick() && r instanceof IFile && _pickedNode == null && _containerPath == null)
            _viewer.setSelection(new StructuredSelection(r), true);
        // reveal is skipped when a node was picked above, so the tree keeps the file selected.
        showValues(true);
        validate();
    }

    /** The dialog may keep the size of an earlier, smaller page: it grows to show this one whole. */
    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        Shell shell = getShell();
        if (!visible || shell == null)
            return;
        Point size = shell.getSize();
        Point pref = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        // The height is capped by the display's client area.
        int max = shell.getDisplay().getClientArea().height;
        // Only the height grows and only when too small. Example: shell 500 high, preferred 620,
        // display 600 gives 600.
        if (pref.y > size.y)
            shell.setSize(size.x, Math.min(pref.y, max));
    }

    protected void treeSelected(Object element)
    {
        if (element instanceof IFile) {
            IFile f = (IFile)element;
            // A file sets the folder to its parent.
            _containerPath = f.getParent().getFullPath();
            _pickedNode = null;
            // Only a file of this page's type counts as a pick; any other file leaves _pickedNode
            // null, so problem() reports that a node must be selected.
            if (needsPick() && getRuntime().getResourceType(f) == _nodeType)
                _pickedNode = getRuntime().findMainNode(f);
            // The name field takes the file's name without extension.
            if (hasName())
                _nodeName = BaseTypeNode.getNameSansExtension(f);
        }
        else if (element instanceof IContainer) {
            _containerPath = ((IContainer)element).getFullPath();
            _pickedNode = null;
        }
        // No reveal, so the tree's selection the user just made isn't replaced.
        showValues(false);
        // Runs for any element, including null from an emptied selection, so the page is validated
        // again.
        changed();
    }

    /** Shows the folder and name in the fields (and the folder in the tree with reveal). */
    protected void showValues(boolean reveal)
    {
        // Before createControl, or after the page is disposed, there is nothing to fill.
        if (_panel == null || _panel.isDisposed())
            return;
        _updating = true;
        try {
            IPath c = getContainerFullPath();
            if (_folderText != null && !_folderText.isDisposed())
                _folderText.setText(c == null ? "" : c.toString()); //$NON-NLS-1$
            if (_nameText != null && !_nameText.isDisposed())
                _nameText.setText(_nodeName == null ? "" : _nodeName); //$NON-NLS-1$
            IResource res = c == null ? null : getRuntime().getWorkspaceRoot().findMember(c);
            // reveal is skipped while a node is picked, so the tree keeps the picked file selected
            // instead of its folder.
            if (reveal && _pickedNode == null && res != null && _viewer != null && !_viewer.getControl().isDisposed())
                _viewer.setSelection(new StructuredSelection(res), true);
        }
        finally {
            // Reset in finally, so an exception from setText can't leave the listeners muted.
            _updating = false;
        }
    }

    /** The user changed the location: validate, and let the wizard forget what depended on it. */
    protected void changed()
    {
        validate();
        if (getWizard() instanceof PrevPageTrackingWizard)
            ((PrevPageTrackingWizard)getWizard()).reset(this, getContainer() == null ? this
                    : getContainer().getCurrentPage());
    }

    protected void validate()
    {
        String problem = problem();
        setErrorMessage(problem);
        // The preferred message comes back only with no error; an error takes precedence.
        if (problem == null && _preferredMessage != null)
            setMessage(_preferredMessage);
        // The page is complete exactly when problem() finds nothing.
        setPageComplete(problem == null);
    }

    /** What is wrong with the page's values, null when nothing. */
    protected String problem()
    {
        // When picking, only whether a node is found matters; the folder and name checks below are
        // skipped.
        if (needsPick())
            return getSelectedNode() == null ? NLS.bind(Messages.NodePage_SelectNode,
                    _nodeType.getName()) : null;
        IPath c = getContainerFullPath();
        // Example: minimum 1 and no projects gives 2 segments, so /P fails and /P/models passes.
        if (c == null || c.segmentCount() < Math.max(_minimumPathLength, _allowProjects ? 1 : 2))
            return Messages.NodePage_SelectFolder;
        IWorkspaceRoot root = getRuntime().getWorkspaceRoot();
        // The first segment names the project; getProject gives a handle even for a missing
        // project, whose isOpen() is false.
        IProject p = root.getProject(c.segment(0));
        // Read-only projects are refused only when writes are allowed.
        if (!p.isOpen() || _allowWrites && ResourceHelper.isReadOnly(p))
            return NLS.bind(Messages.NodePage_NotWritable, p.getName());
        // A path that doesn't exist yet passes; one naming an existing file is refused.
        IResource existing = root.findMember(c);
        if (existing != null && !(existing instanceof IContainer))
            return Messages.NodePage_SelectFolder;
        // Pages without a name end here.
        if (!hasName())
            return null;
        if (getResource() == null)
            return Messages.NodePage_EnterName;
        String file = getResource() + "." + BaseTypeNode.EXTENSION; //$NON-NLS-1$
        // The workspace rules are applied to the full file name with extension, and their own
        // message is shown.
        IStatus status = root.getWorkspace().validateName(file, IResource.FILE);
        if (!status.isOK())
            return status.getMessage();
        IFile f = root.getFile(c.append(file));
        // An existing file is an error only with the NAME bit; with SELECT and writes allowed it
        // is accepted.
        if ((_style & NAME) != 0 && f.exists())
            return NLS.bind(Messages.NodePage_Exists, f.getFullPath());
        // The validator runs last, only on a name that passed the checks above.
        if (_fileValidator != null && !_fileValidator.validate(f))
            return _fileValidator.getErrorMessage();
        return null;
    }

    /** Empties the page (after an import, only the title is left). */
    public void clearContent()
    {
        if (_panel == null)
            return;
        for (Control c : _panel.getChildren())
            c.dispose();
        // Nulling the fields makes showValues skip the disposed widgets.
        _folderText = _nameText = null;
        _viewer = null;
        _pickedNode = null;
        _panel.layout(true);
        setErrorMessage(null);
        // The empty page counts as complete, so the wizard isn't blocked by it.
        setPageComplete(true);
    }

    /** Shows the mark of a finished job on the page. */
    public void displayFinishedImage()
    {
        if (_panel == null)
            return;
        Label l = new Label(_panel, SWT.NONE);
        l.setImage(_panel.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
        l.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 2, 1));
        // moveAbove(null) makes the label the panel's first child, so the layout puts it first.
        l.moveAbove(null);
        _panel.layout(true);
    }

    @Override
    public boolean canFlipToNextPage()
    {
        _checkingFlip = true;
        try {
            // getNextPage may be called inside this check; isNextPressed() returns false then.
            return super.canFlipToNextPage();
        }
        finally {
            _checkingFlip = false;
        }
    }

    public boolean isNextPressed()
    {
        // False only while canFlipToNextPage runs.
        return !_checkingFlip;
    }
}
