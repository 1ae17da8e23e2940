/*
 * Imports node files that the program itself wrote, accepting only nodes of the type number given
 * at construction. doImport takes the chosen file, or every file under a chosen folder whose name
 * passes possibleReposObject, and parses each one with NodeXml. For each matching node it sets the
 * name and the workspace file under the target folder, mirroring sub-folders, then adds the node
 * to the runtime and reports it through nodeCreated. Unreadable files, files of the wrong type and
 * files whose target already exists are recorded in the status and skipped, and the loop goes on
 * with the rest.
 */
package com.valtano.transform.importing;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.NodeXml;
import com.valtano.transform.EditorApi;

/**
 * The "exp*" importers: node files as the program writes them (a main node of one type, e.g. a
 * structure exported to the file system), from a file or every ".xml" file of a folder and its
 * sub-folders, taken into the chosen folder under their file names and sub-folders.
 */
public class NodeFileImporter extends Importer
{
    /**
     * Type number that read nodes must have; nodes of any other type are rejected.
     */
    protected final int _nodeType;

    public NodeFileImporter(ImporterType type, EditorApi editorApi, int nodeType)
    {
        super(type, editorApi);
        _nodeType = nodeType;
    }

    /** The folder is taken as chosen: no sub-folder is suggested. */
    public String getSuggestedNodeName()
    {
        // With null, getNodeName gives only the name the user typed, so no sub-folder name is
        // proposed.
        return null;
    }

    protected void doImport(IProgressMonitor monitor) throws Exception
    {
        File src = getSourceFile();
        File[] files = { src };
        if (src.isDirectory()) {
            // Files.walk descends to all depths and the try block closes its stream; only regular
            // files that pass possibleReposObject are kept.
            try (Stream<Path> paths = Files.walk(src.toPath())) {
                files = paths.map(Path::toFile)
                    .filter(f -> f.isFile() && BaseTypeNode.possibleReposObject(f.getName())).toArray(File[]::new);
            }
        }
        BaseTypeNode type = getRuntime().getType(_nodeType);
        // The total is the number of files found, while worked(1) is called only after a node has
        // been imported.
        monitor.beginTask(getType().getName(), files.length);
        for (File f : files) {
            // Checked before each file; run then catches the exception and deletes the nodes
            // created so far.
            if (monitor.isCanceled())
                throw new OperationCanceledException();
            BaseNode node;
            try (InputStream in = new FileInputStream(f)) {
                node = NodeXml.read(in, getRuntime());
            }
            catch (Exception e) {
                // The error item gets the failing file's path as a description, then the next file
                // is tried.
                addError(e).addDescription(0, "file", f.getPath());
                continue;
            }
            if (node.getTypeNumber() != _nodeType) {
                // In a folder import a foreign file is only a warning; for a single chosen file it
                // is an error.
                addProblem(src.isDirectory() ? IStatus.WARNING : IStatus.ERROR,
                    f.getName() + " is not a " + type.getName() + " file; it was not imported.");
                continue;
            }
            String name = BaseTypeNode.removeExtensionStatic(f.getName());
            // Sub-folder relative to the source folder: source /exp and file /exp/a/b/x.xml give
            // "a/b"; a file directly in /exp, or a single-file import, gives "".
            String dir = src.isDirectory() ? src.toPath().relativize(f.getParentFile().toPath()).toString() : "";
            // Target is folder/dir/name with the node extension; appending the empty dir leaves
            // the path unchanged.
            IFile file = getRuntime().getWorkspaceRoot().getFile(getNodePath().append(dir).append(name + "." + BaseTypeNode.EXTENSION));
            // An existing node is never overwritten; the file is reported and skipped.
            if (file.exists()) {
                addProblem(IStatus.ERROR, file.getFullPath() + " already exists; " + f.getName() + " was not imported.");
                continue;
            }
            BaseMainNode main = (BaseMainNode)node;
            main.setName(name);
            main.setResource(file);
            // The node is added to the runtime before nodeCreated reports it.
            getRuntime().addMainNode(main);
            nodeCreated(main);
            monitor.worked(1);
        }
    }
}
