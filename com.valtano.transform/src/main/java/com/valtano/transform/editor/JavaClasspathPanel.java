/*
 * Builds an SWT panel for editing a list of classpath entry strings that the caller passes in and
 * the panel changes in place. Entries come from three places: workspace resources picked in a tree
 * dialog, stored as "resource:" plus a portable path, and jar files or folders picked in native
 * dialogs, stored as file URIs. Each add or remove writes to the shared list, rebuilds the visible
 * list from it, resets the Remove button and notifies the optional change listener. Title, message
 * and file button text are read only when createControl builds the widgets, so they must be set
 * before that call.
 */
package com.valtano.transform.editor;

import com.valtano.base.ResourceHelper;
import com.valtano.gui.NavigatorContentProvider;
import com.valtano.transform.rep.GuiMessages;

import java.io.File;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * GUI for java classpath editing.
 * 
 */
public class JavaClasspathPanel
{
    /**
     * Listener notified when the user changes the classpath through the
     * panel's buttons.
     * 
     */
    public interface ClasspathChangedListener
    {
        /**
         * Called after each add or remove made through this panel, once the list and its display
         * are already updated; setClasspathList does not call it.
         */
        void classPathChanged();
    }

    protected Button                _buttonClasspathAdd;
    protected Button                _buttonClasspathAddDir;
    protected Button                _buttonClasspathAddResource;
    protected Button                _buttonClasspathRemove;
    protected List                  _classpathComboList;
    /**
     * Held by reference, so adds and removes made here land directly in the caller's list;
     * refreshList treats null as empty.
     */
    protected java.util.List<String>        _classpaths;
    protected Composite                   _parent;
    /**
     * Starting directory for both the file and the directory dialog; null leaves each dialog at
     * its default.
     */
    protected String                _fileFilterPath;
    protected String                _fileButtonText;
    protected String                _fileFilter;

    // Message or null not to display
    protected String                _message;

    protected String                _title;

    /**
     * Optional; when null, changes happen without notification.
     */
    protected ClasspathChangedListener _classpathChangedListener;

    /**
     * Passed to ResourceHelper when workspace resources are turned into classpath entries.
     */
    protected IProject           _project;

    /**
     * Lets the resource dialog return several resources in one pick.
     */
    protected static final boolean  ALLOW_MULTIPLE = true;

    // Title and file text can be changed after the creation of the panel
    // but before createControl is used.
    public JavaClasspathPanel(Composite parent, IProject project,
            java.util.List<String> classpaths, String fileFilterPath, ClasspathChangedListener changedListener)
    {
        _project = project;
        _classpaths = classpaths;
        _parent = parent;
        _fileFilterPath = fileFilterPath;
        _classpathChangedListener = changedListener;
        _title = GuiMessages.JavaClasspathPanel_Classpath;
        _fileButtonText = GuiMessages.JavaClasspathPanel_ClasspathAdd;
        // Default filter restricts the file dialog to jar files; unlike the title, it is read on
        // each click, so setFileFilter still takes effect after createControl.
        _fileFilter = "*.jar";
    }

    /**
     * Set a new classpath list.
     * 
     * @param classpaths
     */
    public void setClasspathList(java.util.List classpaths)
    {
        // Before createControl this only stores the list, since refreshList returns early while
        // the widget is missing.
        _classpaths = classpaths;
        refreshList();
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public void setMessage(String message)
    {
        _message = message;
    }

    public void setFileButtonText(String text)
    {
        _fileButtonText = text;
    }

    public void setFileFilter(String text)
    {
        _fileFilter = text;
    }

    public void setProject(IProject project)
    {
        _project = project;
    }

    /**
     * Returns the selected tree elements, or null when the dialog is closed with anything other
     * than OK.
     */
    protected Object[] getResourceDialog(String title, String message, boolean allowMultiple)
    {

        ILabelProvider labelProvider = new NavigatorContentProvider(0);
        // The same navigator object serves as both label provider and tree content provider, so
        // the cast relies on it implementing both.
        ITreeContentProvider contentProvider = (ITreeContentProvider)labelProvider;

        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(_parent.getShell(), labelProvider,
                contentProvider);

        dialog.setAllowMultiple(allowMultiple);
        dialog.setTitle(title);
        // Rooting the tree at the workspace root lets the user pick from every project, not only
        // _project.
        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        dialog.setMessage(message);

        int result = dialog.open();
        if (result != Window.OK) {
            return null;
        }

        return dialog.getResult();
    }

    public void refreshList()
    {
        // Before createControl the widget does not exist yet.
        if (_classpathComboList == null) {
            return;
        }

        // Clearing and re-adding every entry keeps the widget order the same as _classpaths; it
        // also drops any selection.
        _classpathComboList.removeAll();
        if (_classpaths == null) {
            return;
        }
        int len = _classpaths.size();
        for (int i = 0; i < len; i++) {
            _classpathComboList.add(((String)_classpaths.get(i)).toString());
        }
    }

    /**
     * Removes only the first entry equal to uri. If the same entry was added twice and both copies
     * are selected, the selection holds the string twice, so two calls remove both.
     */
    protected void removeFromUriList(String uri)
    {
        for (Iterator iter = _classpaths.iterator(); iter.hasNext();) {
            Object item = iter.next();
            if (item.toString().equals(uri)) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * Remove is enabled only while at least one row is selected; after refreshList nothing is
     * selected, so this disables it.
     */
    protected void resetRemoveButton()
    {
        if (_classpathComboList.getSelection().length == 0) {
            _buttonClasspathRemove.setEnabled(false);
        }
        else {
            _buttonClasspathRemove.setEnabled(true);
        }
    }

    public Composite createControl(Composite parent)
    {
        Composite cpPanel = new Composite(parent, SWT.NONE);
        // Two columns: the list on the left and the buttons stacked on the right.
        cpPanel.setLayout(new GridLayout(2, false));
        cpPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        if (_title != null) {
            Label label = new Label(cpPanel, SWT.WRAP);
            label.setText(_title);
            // Spans both columns so the text sits above the list and the buttons.
            label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));
        }

        if (_message != null) {
            Label label = new Label(cpPanel, SWT.WRAP);
            label.setText(_message);
            label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));
        }

        // the java classpath list
        _classpathComboList = new List(cpPanel, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        // Vertical span of 4 matches the four buttons stacked beside the list.
        _classpathComboList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4));
        refreshList();

        // Add buttons
        _buttonClasspathAddResource = new Button(cpPanel, SWT.PUSH);
        _buttonClasspathAddResource.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1));
        _buttonClasspathAddResource.setText(GuiMessages.JavaClasspathPanel_AddResource);
        _buttonClasspathAddResource.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e)
            {
                Object[] objs = getResourceDialog(
                        GuiMessages.JavaClasspathPanel_SelectFileOrFolder,
                        GuiMessages.JavaClasspathPanel_SelectJarClasspath, ALLOW_MULTIPLE);
                // Cancelled dialog: nothing is added and no listener fires.
                if (objs == null) {
                    return;
                }

                addResourcesToClassPath(objs);
            }
        });

        _buttonClasspathAdd = new Button(cpPanel, SWT.PUSH);
        _buttonClasspathAdd.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1));
        _buttonClasspathAdd.setText(_fileButtonText);
        _buttonClasspathAdd.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e)
            {
                FileDialog fileDialog = new FileDialog(_parent.getShell(), SWT.OPEN);
                if (_fileFilterPath != null) {
                    fileDialog.setFilterPath(_fileFilterPath);
                }
                fileDialog.setFilterExtensions(new String[]{_fileFilter});
                String path = fileDialog.open();
                if (path == null) {
                    return;
                }
                // The file dialog returns one path, which is stored as a file URI.
                addJarOrClassFile(path);
            }
        });

        _buttonClasspathAddDir = new Button(cpPanel, SWT.PUSH);
        _buttonClasspathAddDir.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1));
        _buttonClasspathAddDir.setText(GuiMessages.JavaClasspathPanel_ClasspathAddDir);
        _buttonClasspathAddDir.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e)
            {
                DirectoryDialog dirDialog = new DirectoryDialog(_parent.getShell(), SWT.OPEN);
                if (_fileFilterPath != null) {
                    dirDialog.setFilterPath(_fileFilterPath);
                }
                String path = dirDialog.open();
                if (path == null) {
                    return;
                }
                addFolderToClassPath(path);
            }
        });

        _buttonClasspathRemove = new Button(cpPanel, SWT.PUSH);
        _buttonClasspathRemove.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1));
        _buttonClasspathRemove.setText(GuiMessages.JavaClasspathPanel_ClasspathRemove);
        // Starts disabled because the freshly filled list has no selection.
        _buttonClasspathRemove.setEnabled(false);
        _buttonClasspathRemove.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e)
            {
                // Selected strings are the displayed text, which equals the stored entries, so
                // removal matches by string.
                String[] urls = _classpathComboList.getSelection();
                for (String url : urls) {
                    removeFromUriList(url);
                }
                // Rebuilding clears the selection, so resetRemoveButton then disables Remove.
                refreshList();
                resetRemoveButton();

                if (_classpathChangedListener != null) {
                    _classpathChangedListener.classPathChanged();
                }

            }
        });

        // Add a listener to track selections and de-selections - for removes
        _classpathComboList.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e)
            {
                resetRemoveButton();
            }
        });
        // Also reacts to default selection (double-click or Enter) so the button state stays in
        // step.
        _classpathComboList.addListener(SWT.DefaultSelection, new Listener() {
            @Override
            public void handleEvent(Event e)
            {
                resetRemoveButton();
            }
        });

        return cpPanel;
    }

    public void addJarOrClassFile(String path)
    {
        File file = new File(path);
        // toURI makes the path absolute and toASCIIString percent-encodes it, so on Unix /lib/my
        // lib.jar is stored as file:/lib/my%20lib.jar.
        _classpaths.add(file.toURI().toASCIIString());
        refreshList();
        resetRemoveButton();

        if (_classpathChangedListener != null) {
            _classpathChangedListener.classPathChanged();
        }
    }

    public void addFolderToClassPath(String path)
    {
        // add ending separator
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File file = new File(path);
        // toURI ends the URI with a slash when the path names an existing directory, so
        // /data/classes is stored as file:/data/classes/.
        _classpaths.add(file.toURI().toASCIIString());
        refreshList();
        resetRemoveButton();

        if (_classpathChangedListener != null) {
            _classpathChangedListener.classPathChanged();
        }
    }

    public void addResourcesToClassPath(Object[] objs)
    {
        for (int i = 0; i < objs.length; i++) {
            // The cast relies on the resource dialog yielding only IResource elements.
            IResource res = (IResource)objs[i];

            // ResourceHelper builds the stored path from the resource and the panel's project.
            IPath path = ResourceHelper.writePathInProject(_project, res);

            // The "resource:" prefix sets workspace entries apart from file: URIs, and the
            // portable form uses forward slashes, so lib/a.jar becomes resource:lib/a.jar.
            _classpaths.add("resource:" + path.toPortableString());
        }
        // Refresh and notification happen once for the whole batch, not once per resource.
        refreshList();
        resetRemoveButton();

        if (_classpathChangedListener != null) {
            _classpathChangedListener.classPathChanged();
        }
    }
}
