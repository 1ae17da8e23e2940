/*
 * Installs the runtime API classpath container into a project when the requested container path
 * matches its identifier.
 */
package com.valtano.transform.java;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * For information about this plugin and its use see the class ClasspathContainer.
 */
public class ClasspathContainerInitializer extends org.eclipse.jdt.core.ClasspathContainerInitializer {

	public ClasspathContainerInitializer() { }

	public void initialize(IPath containerPath, IJavaProject project) throws CoreException {
		// Any path whose first segment is a prefix of ID matches, for example
		// "com.valtano.transform.java.runtimeClasspath".
		if (ClasspathContainer.ID.startsWith(containerPath.segment(0))) {
			IClasspathContainer container = new ClasspathContainer();
			// Binds a fresh container to this one project only.
			JavaCore.setClasspathContainer(containerPath, new IJavaProject[]{project}, new IClasspathContainer[] { container }, null);
		}
	}
}
