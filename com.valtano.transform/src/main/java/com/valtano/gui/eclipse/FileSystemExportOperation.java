/*
 * Copies workspace resources into a file-system directory under a progress monitor. run collects
 * the resources, counts their files recursively so the monitor gets one unit per file, then export
 * walks containers: the exporter makes each folder and exportFile writes each file under the
 * destination extended by the resource's workspace parent path. The ALL and NO_ALL answers of the
 * overwrite query are remembered in _overwriteAll and _overwriteNone for the rest of the run. A
 * CoreException while listing members ends the run and is kept for getStatus, and a canceled
 * monitor ends it with InterruptedException.
 */
package com.valtano.gui.eclipse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.ui.dialogs.IOverwriteQuery;

/**
 * Exports workspace resources to a directory: each file goes to the destination plus its
 * workspace folder path, named by fixFilePath and written by the exporter. An existing file is
 * replaced only when overwriting is set or the overwrite query says so. Failures of single files
 * are collected in getStatus(); Cancel in the query stops the run.
 */
public class FileSystemExportOperation implements IRunnableWithProgress
{
    /**
     * Plugin id written into each status this operation makes.
     */
    public static final String   PLUGIN_ID = "com.valtano.transform";

    protected final IResource    _resource;
    protected final List<?>      _resources;
    protected final IPath        _path;
    protected final IOverwriteQuery _overwriteQuery;
    /**
     * setExporter can replace it to change the bytes written.
     */
    protected FileSystemExporter _exporter = new FileSystemExporter();
    /**
     * A null monitor until run, so getMonitor does not return null.
     */
    protected IProgressMonitor   _monitor  = new NullProgressMonitor();
    protected final List<IStatus> _errors  = new ArrayList<>();
    /**
     * Set by setOverwriteFiles or by an ALL answer; while true, existing files are replaced
     * without asking.
     */
    protected boolean            _overwriteAll;
    /**
     * Set by a NO_ALL answer; every later existing file is then skipped without asking.
     */
    protected boolean            _overwriteNone;

    /** Exports the resources of the list, or the members of res when the list is null. */
    public FileSystemExportOperation(IResource res, List<?> resources, String destinationPath,
        IOverwriteQuery overwriteQuery)
    {
        _resource = res;
        _resources = resources;
        _path = new Path(destinationPath);
        _overwriteQuery = overwriteQuery;
    }

    public void setOverwriteFiles(boolean overwrite)
    {
        _overwriteAll = overwrite;
    }

    public void setExporter(FileSystemExporter exporter)
    {
        _exporter = exporter;
    }

    public IProgressMonitor getMonitor()
    {
        return _monitor;
    }

    /** OK, or a multi-status with a child per file that could not be written. */
    public IStatus getStatus()
    {
        if (_errors.isEmpty())
            return Status.OK_STATUS;
        // IStatus.OK is the status code here; the severity comes from the children, ERROR for
        // write failures.
        return new MultiStatus(PLUGIN_ID, IStatus.OK, _errors.toArray(new IStatus[0]), "Problems occurred while exporting", null);
    }

    public void run(IProgressMonitor monitor) throws InterruptedException
    {
        _monitor = monitor == null ? new NullProgressMonitor() : monitor;
        List<IResource> list = new ArrayList<>();
        try {
            // The list must hold only IResource objects; without a list, _resource must be a
            // container.
            if (_resources != null)
                for (Object o : _resources)
                    list.add((IResource)o);
            else
                list.addAll(List.of(((IContainer)_resource).members()));
            // Counting first gives beginTask the total; inaccessible containers count 0 and export
            // skips them too.
            int count = 0;
            for (IResource r : list)
                count += countFiles(r);
            _monitor.beginTask("", count);
            for (IResource r : list)
                export(r, _path.append(r.getFullPath().removeLastSegments(1)));
        }
        catch (CoreException e) {
            // Ends the remaining exports; an InterruptedException is not caught and leaves after
            // done() in finally.
            _errors.add(e.getStatus());
        }
        finally {
            _monitor.done();
        }
    }

    protected int countFiles(IResource r) throws CoreException
    {
        if (!(r instanceof IContainer))
            return 1;
        if (!r.isAccessible())
            return 0;
        int n = 0;
        for (IResource m : ((IContainer)r).members())
            n += countFiles(m);
        return n;
    }

    protected void export(IResource r, IPath location) throws InterruptedException, CoreException
    {
        // Resources that are neither files nor accessible containers are skipped; folders are made
        // even when empty.
        if (r instanceof IFile)
            exportFile((IFile)r, location);
        else if (r instanceof IContainer && r.isAccessible()) {
            IPath dest = location.append(r.getName());
            _exporter.createFolder(dest);
            for (IResource m : ((IContainer)r).members())
                export(m, dest);
        }
    }

    /** The name of the file written for file. */
    protected String fixFilePath(IFile file)
    {
        return file.getName();
    }

    protected void exportFile(IFile file, IPath location) throws InterruptedException
    {
        IPath fullPath = location.append(fixFilePath(file));
        // The subtask shows the workspace path, not the target path.
        _monitor.subTask(file.getFullPath().toString());
        if (fullPath.toFile().exists() && !_overwriteAll) {
            // After NO_ALL the answer is NO without asking.
            String answer = _overwriteNone ? IOverwriteQuery.NO : _overwriteQuery.queryOverwrite(fullPath.toOSString());
            if (IOverwriteQuery.CANCEL.equals(answer))
                throw new InterruptedException();
            // YES writes this file; ALL writes it and every later one; NO skips it; NO_ALL skips
            // it and every later one; CANCEL has already stopped the run.
            _overwriteAll = IOverwriteQuery.ALL.equals(answer);
            _overwriteNone |= IOverwriteQuery.NO_ALL.equals(answer);
            if (!_overwriteAll && !IOverwriteQuery.YES.equals(answer)) {
                // A skipped file still uses its unit of work so the monitor reaches the total.
                _monitor.worked(1);
                return;
            }
        }
        try {
            _exporter.write(file, fullPath);
        }
        catch (IOException | CoreException | RuntimeException e) {
            // Runtime failures are recorded too, so one bad file does not stop the others.
            _errors.add(new Status(IStatus.ERROR, PLUGIN_ID, file.getFullPath() + ": " + e.getMessage(), e));
        }
        _monitor.worked(1);
        // Throws InterruptedException when the monitor was canceled, checked only after the
        // current file is written.
        ModalContext.checkCanceled(_monitor);
    }
}
