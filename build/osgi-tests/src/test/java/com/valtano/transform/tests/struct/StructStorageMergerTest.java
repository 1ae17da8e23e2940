/*
 * Runs one three-way merge of a structure file through StructStorageMerger and checks that a
 * change from each side survives. Each version is an in-memory storage with the same outer node
 * pair. A runtime is created for the editor from getOrCreateEditor before merging, and the held
 * editor is put back afterwards so later tests see it unchanged.
 */
package com.valtano.transform.tests.struct;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.compare.StructStorageMerger;
import com.valtano.transform.runtime.RuntimeFactoryInternal;

/** The team framework's three-way merge of a structure file, through the storage merger plugin.xml declares. */
class StructStorageMergerTest {

    /**
     * Wraps elems in the same two enclosing nodes, so the three versions differ only in their
     * children. Each getContents call returns a new stream, so the merger can read a storage more
     * than once.
     */
    static IStorage storage(String elems) {
        String xml = "<node name=\"s\" type=\"150\"><node name=\"r\" type=\"167\">" + elems + "</node></node>";
        return new IStorage() {
            public InputStream getContents() { return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)); }
            public IPath getFullPath() { return new Path("/mergeTest/Structures/s.xml"); }
            public String getName() { return "s.xml"; }
            public boolean isReadOnly() { return true; }
            public <T> T getAdapter(Class<T> adapter) { return null; }
        };
    }

    @Test
    void mergedFileKeepsTheChangesOfBothSides() throws Exception {
        AppEditor previous = AppEditorHelper.getEditor();
        // Clears the held editor before the runtime is made; the finally block restores the
        // previous one even when an assertion fails.
        AppEditorHelper.setEditor(null);
        try {
            RuntimeFactoryInternal.createRuntime(Editor.getOrCreateEditor(), 0);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Arguments follow IStorageMerger: the ancestor holds a and b, the target adds maxSize
            // to a, and the other side adds e. A merge that keeps both edits must contain both.
            // The monitor is null.
            IStatus status = new StructStorageMerger().merge(out, "UTF-8",
                storage("<node name=\"a\" type=\"167\"/><node name=\"b\" type=\"167\"/>"),
                storage("<node name=\"a\" type=\"167\" maxSize=\"10\"/><node name=\"b\" type=\"167\"/>"),
                storage("<node name=\"a\" type=\"167\"/><node name=\"b\" type=\"167\"/><node name=\"e\" type=\"167\"/>"),
                null);
            String merged = out.toString(StandardCharsets.UTF_8);
            // The merged text or status is the assertion message, so a failure shows what was
            // written.
            assertTrue(status.isOK(), status.toString());
            assertTrue(merged.contains("maxSize=\"10\""), merged);
            assertTrue(merged.contains("name=\"e\""), merged);
        }
        finally {
            AppEditorHelper.setEditor(previous);
        }
    }
}
