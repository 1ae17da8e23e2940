package com.valtano.transform.importing;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.xml.sax.InputSource;

import com.valtano.base.AppEditor;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ImportExportBase;
import com.valtano.transform.EditorApi;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.StatusItemImpl;

/**
 * One import, driven by the ImportWizard page by page: the source is committed, then the options,
 * then the target folder; run() reads the input and creates the main nodes there. Each created
 * node is saved and reported to BaseTypeNode.getMainNodeListener(); cancelled() deletes them again.
 */
public abstract class Importer extends ImportExportBase
{
    /** Set-up applied to a fresh importer by the code that asks for it. */
    public interface ImporterSetup
    {
        void setup(Importer importer);
    }

    protected static final int         COMMIT_SOURCE = 1;
    protected static final int         COMMIT_PROPS  = 2;
    protected static final int         COMMIT_PATH   = 3;

    protected ImporterType             _type;
    protected EditorApi                _editorApi;
    protected ImportWizardRuntime      _wizard;
    protected InputSource              _inputSource;
    protected IPath                    _nodePath;
    protected String                   _nodeName;
    protected ExecutionStatusImpl      _status;
    protected final Deque<Integer>     _commits = new ArrayDeque<>();

    protected Importer(ImporterType type, EditorApi editorApi)
    {
        _type = type;
        _editorApi = editorApi;
        _status = new ExecutionStatusImpl(getRuntime());
    }

    public ImporterType getType()
    {
        return _type;
    }

    public EditorApi getEditorApi()
    {
        return _editorApi;
    }

    public RuntimeEngineInternal getRuntime()
    {
        return _editorApi.getRuntimeInternal();
    }

    public void setWizard(ImportWizardRuntime wizard)
    {
        _wizard = wizard;
    }

    public ImportWizardRuntime getWizard()
    {
        return _wizard;
    }

    /** The wizard has built its pages: problems of earlier attempts are forgotten. */
    public void wizardSetupDone()
    {
        _status.reset();
    }

    public ExecutionStatusInternal getExecutionStatus()
    {
        return _status;
    }

    public IStatus getIStatus()
    {
        return _status;
    }

    /**
     * Takes the input (its system id names the file, folder or URL); false, after telling the
     * user why, when it cannot be used.
     */
    public boolean sourceCommitted(InputSource source)
    {
        String problem = checkSource(source);
        if (problem != null) {
            showError(problem, null);
            return false;
        }
        _inputSource = source;
        commit(COMMIT_SOURCE);
        return true;
    }

    /** Why the source cannot be imported, or null. By default it must be a readable, non-empty file. */
    protected String checkSource(InputSource source)
    {
        File file = getFile(source);
        if (file == null)
            return "No file was selected.";
        if (file.isDirectory() && _type.isAllowFileDir())
            return null;
        if (!file.isFile() || !file.canRead())
            return "Cannot read " + file.getPath() + ".";
        if (file.length() == 0)
            return "The file " + file.getPath() + " is empty.";
        return null;
    }

    public InputSource getInputSource()
    {
        return _inputSource;
    }

    /**
     * The local file of a source's system id: a path, a file: URL, or the full path of a workspace
     * file (as the workspace-node pages give it); null when none.
     */
    protected File getFile(InputSource source)
    {
        if (source == null || source.getSystemId() == null || source.getSystemId().isEmpty())
            return null;
        String id = source.getSystemId();
        if (id.startsWith("file:"))
            return new File(java.net.URI.create(id));
        File file = new File(id);
        if (!file.exists() && getRuntime() != null && new org.eclipse.core.runtime.Path(id).segmentCount() > 1) {
            IFile ws = getRuntime().getWorkspaceRoot().getFile(new org.eclipse.core.runtime.Path(id));
            if (ws.getLocation() != null && ws.exists())
                return ws.getLocation().toFile();
        }
        return file;
    }

    public File getSourceFile()
    {
        return getFile(_inputSource);
    }

    /** The options of the properties pages are final (may be called again). */
    public void propertiesCommitted()
    {
        commit(COMMIT_PROPS);
    }

    /** The target: container is the folder, name the node name typed on the page (null: none). */
    public void nodePathCommitted(IPath container, String name)
    {
        _nodePath = container;
        // only the node file's own extension is dropped: "acct.schema" stays the name typed
        String n = name == null ? "" : name.trim();
        _nodeName = n.isEmpty() ? null : BaseTypeNode.possibleReposObject(n) ? BaseTypeNode.removeExtensionStatic(n) : n;
        commit(COMMIT_PATH);
    }

    public IPath getNodePath()
    {
        return _nodePath;
    }

    /** The name the user gave the node, else the suggested one. */
    public String getNodeName()
    {
        return _nodeName != null ? _nodeName : getSuggestedNodeName();
    }

    protected void commit(int what)
    {
        if (_commits.isEmpty() || _commits.peek() != what)
            _commits.push(what);
    }

    /** Steps back over the last commit (the user pressed Back). */
    public void undo()
    {
        Integer last = _commits.poll();
        if (last == null)
            return;
        if (last == COMMIT_SOURCE)
            _inputSource = null;
        else if (last == COMMIT_PATH) {
            _nodePath = null;
            _nodeName = null;
        }
    }

    /** True when the step the wizard is on has what it needs to go on. */
    public boolean approveNextPage()
    {
        return !_type.isAskFile() && _type.getWorkspaceNode() == null || _inputSource != null;
    }

    /** A node (or folder) name from the input: the file name without extension. */
    public String getSuggestedNodeName()
    {
        File file = getSourceFile();
        if (file == null)
            return null;
        return cleanName(BaseTypeNode.removeExtensionStatic(file.getName()));
    }

    /** name with characters that cannot stand in a node name replaced by '_'. */
    public static String cleanName(String name)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray())
            sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' ? c : '_');
        return sb.length() == 0 ? "_" : sb.toString();
    }

    /** Runs the import (a worker thread); the outcome is left in getIStatus(). */
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
        if (monitor == null)
            monitor = new NullProgressMonitor();
        _status.reset();
        _createdNodes.clear();
        try {
            if (_nodePath == null && _type.getSelectPathType() != 0)
                throw new IllegalStateException("No target folder was chosen.");
            doImport(monitor);
            if (monitor.isCanceled())
                throw new OperationCanceledException();
        }
        catch (OperationCanceledException e) {
            deleteCreatedNodes();
            _status.addItem(IStatus.CANCEL, StatusItemImpl.CODE_RUN_INFO, e);
        }
        catch (Exception e) {
            addError(e);
        }
        finally {
            monitor.done();
        }
    }

    /** Reads the input and creates the nodes under getNodePath(). */
    protected abstract void doImport(IProgressMonitor monitor) throws Exception;

    /**
     * Finish: the created node, when there is just one and it opens in an editor, is shown (a node
     * without one, a database, would be shown as its read-only properties dialog).
     */
    public void allCommitted()
    {
        AppEditor editor = getRuntime().getEditor();
        if (_createdNodes.size() == 1 && editor != null && _createdNodes.get(0).isAllowOpen())
            editor.showNode(_createdNodes.get(0), 0);
    }

    /** Cancel: what the import created is deleted. */
    public void cancelled()
    {
        deleteCreatedNodes();
    }

    protected void deleteCreatedNodes()
    {
        try {
            super.deleteCreatedNodes();
        }
        catch (CoreException e) {
            addError(e);
        }
    }

    /** A new, empty main node of the type named name (made valid) in folder; an existing node of that name is an error. */
    protected BaseMainNode createMainNode(int typeNumber, IPath folder, String name)
    {
        return createMainNode(getRuntime().getType(typeNumber), folder, cleanName(name));
    }

    /** Records e as an error of the import (its message is shown in the results). */
    public StatusItemImpl addError(Throwable e)
    {
        StatusItemImpl item = _status.addItem(IStatus.ERROR, StatusItemImpl.CODE_EXCEPTION, e, 0);
        if (_inputSource != null && _inputSource.getSystemId() != null)
            item.setLocation(0, 0, _inputSource.getSystemId(), null);
        return item;
    }

    /** Records a problem (severity IStatus.WARNING or ERROR) described by message. */
    public StatusItemImpl addProblem(int severity, String message)
    {
        return _status.addItem(severity, StatusItemImpl.CODE_EXCEPTION, new ImportException(message), 0);
    }

    protected void showError(String message, Throwable e)
    {
        AppEditor editor = getRuntime().getEditor();
        if (editor != null)
            editor.showError(message, e);
        else
            addProblem(IStatus.ERROR, message);
    }

    /** A problem in the input of an import. */
    public static class ImportException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public ImportException(String message)
        {
            super(message);
        }
    }
}
