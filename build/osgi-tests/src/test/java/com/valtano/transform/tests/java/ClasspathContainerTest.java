/*
 * Makes a workspace project a Java project whose raw classpath holds only the runtime container.
 * It then resolves that container and checks for one entry whose folder holds the RuntimeFactory
 * class and whose Javadoc location reaches the matching HTML page. The project is deleted in
 * finally, so a failed assertion does not leave it behind.
 */
package com.valtano.transform.tests.java;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.jupiter.api.Test;

/** The runtime API container of com.valtano.transform.java (fragment.xml) on a Java project: the API classes and their Javadoc (doc7). */
class ClasspathContainerTest {

    @Test
    void containerGivesTheRuntimeApiAndItsJavadoc() throws Exception {
        IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("containerTest");
        // Reusing a project left over from an earlier run avoids the exception create throws for a
        // resource that already exists.
        if (!p.exists())
            p.create(null);
        p.open(null);
        try {
            IProjectDescription d = p.getDescription();
            d.setNatureIds(new String[] { JavaCore.NATURE_ID });
            p.setDescription(d, null);
            IJavaProject jp = JavaCore.create(p);
            Path id = new Path("com.valtano.transform.java.runtimeClasspath/default");
            jp.setRawClasspath(new IClasspathEntry[] { JavaCore.newContainerEntry(id) }, null);
            // The container is resolved with the same path as the raw entry, so these entries come
            // from whatever serves that container id.
            IClasspathEntry[] entries = JavaCore.getClasspathContainer(id, jp).getClasspathEntries();
            assertEquals(1, entries.length);
            assertTrue(new File(entries[0].getPath().toFile(), "org/talend/transform/runtime/api/RuntimeFactory.class").isFile(),
                entries[0].getPath().toString());
            // Only the first extra attribute is read, so the Javadoc location must come first; an
            // entry with no attributes fails with an index exception, not an assertion.
            IClasspathAttribute doc = entries[0].getExtraAttributes()[0];
            assertEquals(IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, doc.getName());
            // toFileURL turns the possibly bundle-relative URL into a file URL whose path
            // java.io.File can check.
            URL page = FileLocator.toFileURL(new URL(doc.getValue() + "/org/talend/transform/runtime/api/RuntimeFactory.html"));
            assertTrue(new File(page.getPath()).isFile(), page.toString());
        }
        finally {
            p.delete(true, null);
        }
    }
}
