package com.valtano.transform.exporting;

import com.valtano.gui.eclipse.FileSystemExporter;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * The exporter of the export wizards: the bytes written are made by the wizard from the node of
 * each file.
 */
public abstract class FileSystemExporterSubclass extends FileSystemExporter
{
    @Override
    protected abstract InputStream getFileContents(IFile file, IPath destinationPath) throws IOException, CoreException;
}
