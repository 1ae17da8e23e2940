/*
 * Builds an SWT panel that shows and edits a caller-supplied list of classpath entry strings. The
 * constructor stores the list, project, filter path and listener, and the setters for title,
 * message and button text must run before createControl, which reads them once while building the
 * widgets. Three add buttons open a workspace tree dialog, a file dialog or a directory dialog,
 * and append either a "resource:" project path or a file URI to the shared list. The remove button
 * deletes the selected entries by string match. After each add or remove, the panel rebuilds the
 * visible list from the list contents, resets the remove button and notifies the listener if one
 * was given.
 */
package com.valtano.transform.rep.java;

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

public class JavaClasspathPanel
    {
    protected Button             _buttonClasspathAdd;

    protected Button             _buttonClasspathAddDir;

    protected Button             _buttonClasspathAddResource;

    protected Button             _buttonClasspathRemove;

    /**
     * SWT list widget, null until createControl runs, which is why refreshList checks it first.
     */
    protected List _classpathComboList;

    /**
     * Caller's list, changed in place by the add and remove methods, so the caller sees every edit
     * without a copy being handed back; entries are file URIs or "resource:" strings.
     */
    protected java.util.List<String>            _classpaths;

    protected Composite          _parent;

    // Stuff we need to set

    protected String             _fileFilterPath;

    protected String             _fileButtonText;

    /**
     * Passed as the only extension filter of the file dialog; read at each click, so a later
     * setFileFilter still takes effect.
     */
    protected String             _fileFilter;

    /**
     * Optional second label under the title; it stays null unless setMessage is called, and then
     * no label is created.
     */
    protected String             _message;

    protected String             _title;

    // Notified whenever the list of classpaths changes
    protected ClasspathChangedListener    _classpathChangedListener;

    /**
     * Project that ResourceHelper writes workspace resource paths against; read at add time, so
     * setProject affects later additions.
     */
    protected IProject                    _project;

    // We allow multiple files to be selected
    protected static final boolean ALLOW_MULTIPLE = true;

    /**
     * Only the title, file button text and filter get defaults here; the other button labels are
     * fixed in createControl.
     */
    public JavaClasspathPanel(Composite parent,
                              IProject project,
                              java.util.List<String> classpaths,
                              String fileFilterPath,
                              ClasspathChangedListener changedListener)
        {
        _project = project;
        _classpaths = classpaths;
        _parent = parent;
        _fileFilterPath = fileFilterPath;
        _classpathChangedListener = changedListener;

        // Set up reasonable defaults
        _title = GuiMessages.JavaImporterPropsPage_Classpath;
        _fileButtonText = GuiMessages.JavaImporterPropsPage_ClasspathAdd;
        _fileFilter = "*.jar";
        }

    /**
     * Called when the list of classpaths changes
     */
    public interface ClasspathChangedListener
        {
        public void classPathChanged();
        }

    /**
     * Replaces the list reference and redraws it if the widget exists, but does not notify the
     * listener.
     */
    public void setClasspathList(java.util.List classpaths)
        {
        _classpaths = classpaths;
        refreshList();
        }

    /**
     * Read only inside createControl, so calling this after the panel is built does not change the
     * shown label; the same holds for the message and the file button text.
     */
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
     * Return the objects that were selected.
     * 
     * @return null if cancel, otherwise the workspace resources selected in
     * the dialog.
     */
    protected Object[] getResourceDialog(String title,
                                         String message,
                                         boolean allowMultiple)
        {
        // The same object serves as label and content provider, so the cast requires
        // NavigatorContentProvider to implement ITreeContentProvider as well.
        ILabelProvider lp = new NavigatorContentProvider(0);

        ITreeContentProvider cp = (ITreeContentProvider) lp;

        ElementTreeSelectionDialog ed = new ElementTreeSelectionDialog(_parent.getShell(),
                                                                       lp,
                                                                       cp);

        ed.setAllowMultiple(allowMultiple);

        ed.setTitle(title);
        // The tree root is the whole workspace, so resources from any project can be picked, not
        // only from _project.
        ed.setInput(ResourcesPlugin.getWorkspace().getRoot());
        ed.setMessage(message);
        int result = ed.open();
        // Cancel or closing the dialog returns null, which the caller uses to skip adding
        // anything.
        if (result != Window.OK)
            return null;
        return ed.getResult();
        }

    /**
     * The list of classpaths has changed - refresh the list
     */
    public void refreshList()
        {
        // Could happen during construction
        if (_classpathComboList == null)
            return;

        // Clearing happens before the null check, so a missing classpath list shows as an empty
        // widget rather than stale items.
        _classpathComboList.removeAll();

        // May be performed before classpaths are set
        if (_classpaths == null)
            return;

        int len = _classpaths.size();
        for (int i = 0; i < len; i++)
            {
            // Items are shown by their toString text, and removeFromUriList matches on the same
            // text, so the displayed string is the key for removal.
            Object url = _classpaths.get(i);
            _classpathComboList.add(url.toString());
            }
        }

    /**
     * Removes only the first entry whose text equals uri; with the list [a, a], one call with "a"
     * leaves [a], while selecting both items passes "a" twice and removes both.
     */
    protected void removeFromUriList(String uri)
        {
        Iterator it = _classpaths.iterator();
        while (it.hasNext())
            {
            Object urlLook = it.next();
            if (urlLook.toString().equals(uri))
                {
                it.remove();
                break;
                }
            }
        }

    /**
     * Needs createControl to have run, since both widgets are used directly. After refreshList
     * rebuilds the items, nothing is selected, so adds and removes end with the button disabled.
     */
    protected void resetRemoveButton()
        {
        if (_classpathComboList.getSelection().length == 0)
            {
            _buttonClasspathRemove.setEnabled(false);
            }
        else
            {
            _buttonClasspathRemove.setEnabled(true);
            }
        }

    /**
     * @param parent
     *            The composite in which the classpath panel is created
     */
    public Composite createControl(Composite parent)
        {
        Composite cpPanel = new Composite(parent, SWT.NONE);
        // Two columns: the list fills the left one, and the four buttons stack in the right one.
        cpPanel.setLayout(new GridLayout(2, false));
        cpPanel.setLayoutData(new GridData(SWT.FILL,
                                           SWT.FILL,
                                           true,
                                           true));

        // The title and message labels span both columns so they sit above the list and the
        // buttons.
        if (_title != null)
            {
            Label label = new Label(cpPanel, SWT.WRAP);
            label.setText(_title);
            label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));
            }

        if (_message != null)
            {
            Label label = new Label(cpPanel, SWT.WRAP);
            label.setText(_message);
            label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));
            }

        _classpathComboList = new List(cpPanel, SWT.V_SCROLL
                | SWT.MULTI | SWT.BORDER);
        // The vertical span of 4 lets the list run beside all four buttons in the right column.
        _classpathComboList.setLayoutData(new GridData(SWT.FILL,
                                                       SWT.FILL,
                                                       true,
                                                       true,
                                                       1,
                                                       4));
        // Fills the new widget at once, because the list handed to the constructor may already
        // hold entries.
        refreshList();

        _buttonClasspathAddResource = new Button(cpPanel, SWT.PUSH);
        _buttonClasspathAddResource.setLayoutData(new GridData(SWT.FILL,
                                                               SWT.BEGINNING,
                                                               false,
                                                               false,
                                                               1,
                                                               1));
        _buttonClasspathAddResource.setText(GuiMessages.JavaImporterPropsPage_AddResource);
        _buttonClasspathAddResource.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event e)
                {
                    Object[] objs = getResourceDialog(GuiMessages.JavaImporterPropsPage_SelectFileOrFolder,
                                                      GuiMessages.JavaImporterPropsPage_SelectJarClasspath,
                                                      ALLOW_MULTIPLE);
                    if (objs == null)
                        return;

                    addResourcesToClassPath(objs);
                }
            });

        _buttonClasspathAdd = new Button(cpPanel, SWT.PUSH);
        _buttonClasspathAdd.setLayoutData(new GridData(SWT.FILL,
                                                       SWT.BEGINNING,
                                                       false,
                                                       false,
                                                       1,
                                                       1));
        _buttonClasspathAdd.setText(_fileButtonText);
        _buttonClasspathAdd.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event e)
                {
                    FileDialog fd = new FileDialog(_parent.getShell(),
                                                   SWT.OPEN);
                    if (_fileFilterPath != null)
                        fd.setFilterPath(_fileFilterPath);
                    // The file dialog is single-select, so each click adds at most one path.
                    fd.setFilterExtensions(new String[] { _fileFilter });
                    String path = fd.open();
                    if (path == null)
                        return;

                    addJarOrClassFile(path);
                }
            });

        _buttonClasspathAddDir = new Button(cpPanel, SWT.PUSH);
        _buttonClasspathAddDir.setLayoutData(new GridData(SWT.FILL,
                                                          SWT.BEGINNING,
                                                          false,
                                                          false,
                                                          1,
                                                          1));
        _buttonClasspathAddDir.setText(GuiMessages.JavaImporterPropsPage_ClasspathAddDir);
        _buttonClasspathAddDir.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event e)
                {
                    DirectoryDialog fd = new DirectoryDialog(_parent.getShell(),
                                                             SWT.OPEN);
                    if (_fileFilterPath != null)
                        fd.setFilterPath(_fileFilterPath);
                    String path = fd.open();
                    if (path == null)
                        return;

                    addFolderToClassPath(path);
                }
            });

        _buttonClasspathRemove = new Button(cpPanel, SWT.PUSH);
        _buttonClasspathRemove.setLayoutData(new GridData(SWT.FILL,
                                                          SWT.BEGINNING,
                                                          false,
                                                          false,
                                                          1,
                                                          1));
        _buttonClasspathRemove.setText(GuiMessages.JavaImporterPropsPage_ClasspathRemove);
        // Starts disabled because the freshly filled list has no selection.
        _buttonClasspathRemove.setEnabled(false);
        _buttonClasspathRemove.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event e)
                {
                    // The selected strings are taken before any removal, then the widget is
                    // rebuilt once after the loop.
                    String[] urls = _classpathComboList.getSelection();
                    for (String url : urls)
                        {
                        removeFromUriList(url);
                        }
                    refreshList();
                    resetRemoveButton();

                    if (_classpathChangedListener != null)
                        _classpathChangedListener.classPathChanged();
                    }
            });

        _classpathComboList.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event e)
                {
                    resetRemoveButton();
                    }
            });

        // Double-click or Enter also updates the remove button, the same as a plain selection.
        _classpathComboList.addListener(SWT.DefaultSelection, new Listener()
            {
                public void handleEvent(Event e)
                {
                    resetRemoveButton();
                    }
            });

        return cpPanel;
        }

    /**
     * No check for existence or duplicates is made. File.toURI makes the path absolute and
     * toASCIIString escapes characters, so "/tmp/a b.jar" becomes "file:/tmp/a%20b.jar".
     */
    public void addJarOrClassFile(String path)
        {
        File file = new File(path);

        _classpaths.add(file.toURI().toASCIIString());
        refreshList();
        resetRemoveButton();

        if (_classpathChangedListener != null)
            _classpathChangedListener.classPathChanged();
        }

    public void addFolderToClassPath(String path)
        {
        if (!path.endsWith(File.separator))
            path += File.separator;
        File file = new File(path);
        // File.toURI ends the URI with a slash when the path is an existing directory, marking the
        // entry as a folder.
        _classpaths.add(file.toURI().toASCIIString());
        refreshList();
        resetRemoveButton();
        if (_classpathChangedListener != null)
            _classpathChangedListener.classPathChanged();
        }

    public void addResourcesToClassPath(Object[] objs)
        {
        for (int i = 0; i < objs.length; i++)
            {
            // Each selected object must be an IResource, or the cast throws; the entry is the
            // "resource:" prefix plus the slash-separated portable path, so lib/x.jar gives
            // "resource:lib/x.jar".
            IResource res = (IResource) objs[i];
            IPath path = ResourceHelper.writePathInProject(_project, res);

            _classpaths.add("resource:"
                    + path.toPortableString());
            }
        // The refresh and the notification happen once for the whole batch, not once per resource.
        refreshList();
        resetRemoveButton();

        if (_classpathChangedListener != null)
            _classpathChangedListener.classPathChanged();
        }
    }
