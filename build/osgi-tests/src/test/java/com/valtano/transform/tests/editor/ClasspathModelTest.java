/*
 * Checks the round trip from a saved classpath entry list to the class loader of a test run.
 * Entries are stored in the project's properties through the runtime and read back as a list in
 * the same order. They are then turned into a URLClassLoader whose URLs follow that order. setUp
 * gives classpathTest the runtime's nature and opens the project properties for a fresh
 * RuntimeEngineImpl; tearDown deletes the project.
 */
package com.valtano.transform.tests.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.ResourceHelper;
import com.valtano.base.AppRuntimeImpl;
import com.valtano.transform.ClasspathModel;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.RuntimeEngineImpl;
import com.valtano.transform.tests.struct.StructModelTest;

/** A project's classpath is kept in its properties and gives the class loader of test runs. */
class ClasspathModelTest {

    IProject project;
    RuntimeEngineImpl runtime;

    @BeforeEach
    void setUp() throws Exception {
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("classpathTest");
        if (!project.exists())
            project.create(null);
        project.open(null);
        ResourceHelper.addProjectNature(project, AppRuntimeImpl.NATURE_ID);
        runtime = new RuntimeEngineImpl(new StructModelTest.Editor(), null);
        // The project properties are opened here, before any entry is saved or read.
        runtime.getProjectProperties().openWorkspace(runtime);
    }

    @AfterEach
    void tearDown() throws Exception {
        project.delete(true, null);
    }

    @Test
    void savedEntriesGiveTheRunClassLoader() throws Exception {
        project.getFolder("lib").create(true, true, null);
        // The space is encoded in the URI, so the entry is "file:/tmp/some%20lib.jar". It must
        // come back as the same string and as the same URL.
        String jar = new File("/tmp/some lib.jar").toURI().toASCIIString();
        // "resource:lib" names the project folder lib created above.
        ClasspathModel.saveClasspathList(runtime, project, Arrays.asList("resource:lib", jar));

        List<String> read = ClasspathModel.getClasspathList(runtime, project);
        assertEquals(Arrays.asList("resource:lib", jar), read);
        read.add("x");  // callers edit the list in place

        // A proxy that answers getRuntime with this runtime and returns null for every other
        // method. That is all getClassLoader needs here.
        MapExecutionContextInternal ec = (MapExecutionContextInternal)Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { MapExecutionContextInternal.class },
            (p, m, a) -> m.getName().equals("getRuntime") ? runtime : null);
        ClassLoader parent = getClass().getClassLoader();
        ClassLoader cl = ClasspathModel.getClassLoader(ec, project, parent);
        URL[] urls = ((URLClassLoader)cl).getURLs();
        // The resource entry resolves to the folder's location on disk, and it comes first because
        // it was saved first.
        assertEquals(project.getFolder("lib").getLocation().toFile().toURI().toURL(), urls[0]);
        assertEquals(new File("/tmp/some lib.jar").toURI().toURL(), urls[1]);
        assertSame(parent, cl.getParent());
        // The loader's jars are closed, since its URLs point at real files.
        ClasspathModel.closeClassLoader(cl);

        ClasspathModel.saveClasspathList(runtime, project, Arrays.asList());
        // An empty list yields the parent itself rather than a new loader.
        assertSame(parent, ClasspathModel.getClassLoader(ec, project, parent));
    }
}
