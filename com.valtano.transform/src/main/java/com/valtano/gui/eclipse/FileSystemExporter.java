package com.valtano.gui.eclipse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Writes workspace files to the file system for FileSystemExportOperation; subclasses change the
 * bytes written by getFileContents.
 */
public class FileSystemExporter
{
    /** Makes the folder and its parents. */
    public void createFolder(IPath destinationPath)
    {
        destinationPath.toFile().mkdirs();
    }

    /** Writes the content of file to destinationPath, making the folder it goes in when missing. */
    public void write(IFile file, IPath destinationPath) throws IOException, CoreException
    {
        File target = destinationPath.toFile();
        if (target.getParentFile() != null)
            target.getParentFile().mkdirs();
        try (InputStream in = getFileContents(file, destinationPath)) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The bytes to write for file: its own contents. */
    protected InputStream getFileContents(IFile file, IPath destinationPath) throws IOException, CoreException
    {
        return file.getContents();
    }
}
