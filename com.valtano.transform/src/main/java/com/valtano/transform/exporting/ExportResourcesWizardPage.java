/*
 * Builds the shared page of the resource export wizards and answers overwrite questions while the
 * export runs. The tree lists accessible projects that contain the wizard's parent folder, then
 * that folder and the folders and files the wizard accepts. Validation requires at least one fully
 * checked file and a non-blank destination. The destination history and the overwrite flag are
 * restored from dialog settings when the page is built and saved by finish, which also creates a
 * missing destination directory after asking. The wizard adds its own options to the options group
 * and saves and restores them alongside.
 */
package com.valtano.transform.exporting;

import com.valtano.base.BaseNode;
import com.valtano.gui.GuiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * The page of the export wizards: a checkable tree of the files under the wizard's parent folder
 * of each project, the destination directory (with its history), the overwrite option and the
 * wizard's own options. It also answers the export's overwrite questions.
 */
public class ExportResourcesWizardPage extends WizardPage implements IOverwriteQuery
{
    /**
     * Dialog settings keys for the destination history, most recent first, and for the overwrite
     * checkbox state.
     */
    protected static final String         STORE_DESTINATION_NAMES = "STORE_DESTINATION_NAMES";
    protected static final String         STORE_OVERWRITE         = "STORE_OVERWRITE";

    protected final String                _helpContextId;
    protected final IStructuredSelection  _selection;
    protected final ExportResourcesWizard _wizard;
    /**
     * These widgets stay null until createControl runs; getDestinationValue guards against that,
     * but the other accessors do not.
     */
    protected ContainerCheckedTreeViewer  _tree;
    protected Combo                       _destination;
    protected Button                      _overwrite;

    public ExportResourcesWizardPage(String pageName, String helpContextId, IStructuredSelection selection,
        ExportResourcesWizard wizard)
    {
        super(pageName);
        _helpContextId = helpContextId;
        _selection = selection;
        _wizard = wizard;
    }

    public void createControl(Composite parent)
    {
        Composite top = new Composite(parent, SWT.NONE);
        top.setLayout(new GridLayout());
        top.setFont(parent.getFont());

        _tree = new ContainerCheckedTreeViewer(top, SWT.BORDER);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 200;
        _tree.getControl().setLayoutData(data);
        _tree.setContentProvider(new ResourceContentProvider());
        _tree.setLabelProvider(new WorkbenchLabelProvider());
        // The workspace root is the input, and ResourceContentProvider filters its projects.
        _tree.setInput(ResourcesPlugin.getWorkspace().getRoot());
        // Every check change revalidates, so page completion follows the checked files.
        _tree.addCheckStateListener(e -> validate());

        Composite buttons = new Composite(top, SWT.NONE);
        buttons.setLayout(new GridLayout(2, true));
        addButton(buttons, GuiMessages.WizardTransferPage_selectAll, true);
        addButton(buttons, GuiMessages.WizardTransferPage_deselectAll, false);

        Composite dest = new Composite(top, SWT.NONE);
        dest.setLayout(new GridLayout(3, false));
        dest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(dest, SWT.NONE).setText(GuiMessages.FileExport_toDirectory);
        _destination = new Combo(dest, SWT.SINGLE | SWT.BORDER);
        _destination.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        _destination.addModifyListener(e -> validate());
        Button browse = new Button(dest, SWT.PUSH);
        browse.setText(GuiMessages.DataTransfer_browse);
        browse.addListener(SWT.Selection, e -> {
            DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SAVE | SWT.SHEET);
            dialog.setMessage(GuiMessages.FileExport_selectDestinationMessage);
            dialog.setText(GuiMessages.FileExport_selectDestinationTitle);
            // The dialog opens at the current destination text, which may be empty.
            dialog.setFilterPath(getDestinationValue());
            String dir = dialog.open();
            // A cancelled dialog returns null and leaves the destination unchanged; setting the
            // text fires the modify listener and so revalidates.
            if (dir != null)
                _destination.setText(dir);
        });

        Group options = new Group(top, SWT.NONE);
        options.setText(GuiMessages.WizardExportPage_options);
        options.setLayout(new GridLayout());
        options.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        _overwrite = new Button(options, SWT.CHECK | SWT.LEFT);
        _overwrite.setText(GuiMessages.ExportFile_overwriteExisting);
        // The wizard's own option widgets go into the same group, below the overwrite checkbox.
        _wizard.createMoreOptions(options);

        // Restoring comes before checkSelection and validate, so the saved destination counts in
        // the first validation.
        restoreWidgetValues();
        checkSelection();
        GuiUtils.setHelp(top, _helpContextId);
        setControl(top);
        validate();
        // The first validation sets page completion, but its error text is cleared so that an
        // untouched page shows no error.
        setErrorMessage(null);
    }

    protected void addButton(Composite parent, String text, boolean check)
    {
        Button b = new Button(parent, SWT.PUSH);
        b.setText(text);
        b.addListener(SWT.Selection, e -> {
            // Checks or clears each root project's whole subtree, then revalidates once for all of
            // them.
            for (Object p : ((ITreeContentProvider)_tree.getContentProvider()).getElements(_tree.getInput()))
                _tree.setSubtreeChecked(p, check);
            validate();
        });
    }

    /** Checks (and shows) the exportable resources of the starting selection. */
    protected void checkSelection()
    {
        if (_selection == null)
            return;
        for (Object o : _selection.toList()) {
            // A selected model node stands for its resource; any other object is ignored.
            IResource r = o instanceof BaseNode ? ((BaseNode)o).getResource() : o instanceof IResource ? (IResource)o : null;
            // Projects are skipped, so a selected project checks nothing; only resources the
            // wizard accepts are revealed and checked.
            if (r != null && r.getType() != IResource.PROJECT && _wizard.isExportable(r)) {
                _tree.reveal(r);
                _tree.setChecked(r, true);
            }
        }
    }

    protected void restoreWidgetValues()
    {
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            // The first stored name, the most recent one, becomes the current destination.
            String[] names = settings.getArray(STORE_DESTINATION_NAMES);
            if (names != null && names.length > 0) {
                _destination.setItems(names);
                _destination.setText(names[0]);
            }
            // getBoolean yields false when the key was never stored.
            _overwrite.setSelection(settings.getBoolean(STORE_OVERWRITE));
        }
        // The wizard is called even when settings is null and must handle that.
        _wizard.restoreWidgetValues(settings);
    }

    protected void saveWidgetValues()
    {
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            // The current destination goes first, then older names not already present, up to five
            // in all: with current b and history a, b, c the result is b, a, c.
            Set<String> names = new LinkedHashSet<>(List.of(getDestinationValue()));
            String[] old = settings.getArray(STORE_DESTINATION_NAMES);
            for (int i = 0; old != null && i < old.length && names.size() < 5; i++)
                names.add(old[i]);
            settings.put(STORE_DESTINATION_NAMES, names.toArray(new String[0]));
            settings.put(STORE_OVERWRITE, _overwrite.getSelection());
        }
        _wizard.saveWidgetValues(settings);
    }

    protected void validate()
    {
        // An empty set of checked files takes precedence over an empty destination, so only one
        // message shows at a time.
        String error = getWhiteCheckedResources().isEmpty() ? GuiMessages.FileExport_noneSelected
            : getDestinationValue().isEmpty() ? GuiMessages.FileExport_destinationEmpty : null;
        setErrorMessage(error);
        setPageComplete(error == null);
    }

    public String getDestinationValue()
    {
        // Before the controls exist, the destination reads as empty, which validate treats as an
        // error.
        return _destination == null ? "" : _destination.getText().trim();
    }

    /** The checked files (a checked folder checks every file under it). */
    public List<IResource> getWhiteCheckedResources()
    {
        Set<IResource> files = new LinkedHashSet<>();
        // Grayed elements are only partly checked and are skipped; each fully checked one
        // contributes every file beneath it.
        for (Object o : _tree.getCheckedElements())
            if (!_tree.getGrayed(o))
                addFiles(o, files);
        // The set drops a file reached both through a checked folder and through its own check
        // mark.
        return new ArrayList<>(files);
    }

    private void addFiles(Object o, Set<IResource> files)
    {
        // Descends through the tree's content provider, so the same parent folder and exportable
        // filters apply as in the tree.
        if (o instanceof IFile)
            files.add((IFile)o);
        else
            for (Object c : ((ITreeContentProvider)_tree.getContentProvider()).getChildren(o))
                addFiles(c, files);
    }

    public boolean isOverwriteExistingFilesCheckbox()
    {
        return _overwrite.getSelection();
    }

    /** Checks the page and makes the destination directory (after asking); false when the export cannot start. */
    public boolean finish()
    {
        validate();
        if (!isPageComplete())
            return false;
        // A destination that names an existing file is refused; a missing one is created with its
        // parents only after the user agrees, and declining keeps the wizard open.
        File dir = new File(getDestinationValue());
        if (dir.isFile()) {
            setErrorMessage(GuiMessages.FileExport_directoryExists);
            return false;
        }
        if (!dir.exists()) {
            if (!MessageDialog.openQuestion(getShell(), getTitle(), GuiMessages.DataTransfer_createTargetDirectory))
                return false;
            // mkdirs returns false on any failure, even when part of the path was already created.
            if (!dir.mkdirs()) {
                setErrorMessage(GuiMessages.DataTransfer_directoryCreationError);
                return false;
            }
        }
        // History and options are stored only for a run that can start.
        saveWidgetValues();
        return true;
    }

    /** Asks in the UI thread whether the file at pathString is to be replaced. */
    public String queryOverwrite(String pathString)
    {
        // answers is indexed by the dialog's button index, so its order must match labels.
        String[] answers = { YES, ALL, NO, NO_ALL, CANCEL };
        String[] labels = { IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.NO_LABEL,
            IDialogConstants.NO_TO_ALL_LABEL, IDialogConstants.CANCEL_LABEL };
        // Starts at 4, CANCEL, in case the dialog never sets it; the array lets the lambda write
        // the result.
        int[] choice = { 4 };
        // syncExec blocks the export thread until the user answers, because the dialog must open
        // in the UI thread.
        getContainer().getShell().getDisplay().syncExec(() -> choice[0] = new MessageDialog(getContainer().getShell(),
            GuiMessages.ExportResourcesWizardPage_OverwriteTitle, null,
            NLS.bind(GuiMessages.ExportResourcesWizardPage_OverwriteQuestion, pathString), MessageDialog.QUESTION, 0,
            labels).open());
        // A negative return, from closing the dialog without pressing a button, counts as cancel.
        return choice[0] < 0 ? CANCEL : answers[choice[0]];
    }

    /** Open projects holding the parent folder, then the exportable folders and files. */
    protected class ResourceContentProvider implements ITreeContentProvider
    {
        public Object[] getElements(Object input)
        {
            List<IResource> list = new ArrayList<>();
            for (IResource p : ((IWorkspaceRoot)input).getProjects())
                if (p.isAccessible() && p.getProject().getFolder(_wizard.getParentFolder()).exists())
                    list.add(p);
            return list.toArray();
        }

        public Object[] getChildren(Object parent)
        {
            if (parent instanceof IProject)
                return new Object[] { ((IProject)parent).getFolder(_wizard.getParentFolder()) };
            if (!(parent instanceof IContainer))
                return new Object[0];
            List<IResource> list = new ArrayList<>();
            try {
                for (IResource r : ((IContainer)parent).members())
                    if (r instanceof IContainer ? _wizard.isExportableFolder(r) : _wizard.isExportable(r))
                        list.add(r);
            }
            catch (CoreException e) {
                // an unreadable folder shows no children
            }
            return list.toArray();
        }

        public Object getParent(Object element)
        {
            // Every element is a resource, since only resources are returned as elements or
            // children.
            return ((IResource)element).getParent();
        }

        public boolean hasChildren(Object element)
        {
            // Computes the children to decide, so a folder with no exportable content shows no
            // expander.
            return element instanceof IContainer && getChildren(element).length > 0;
        }
    }
}
