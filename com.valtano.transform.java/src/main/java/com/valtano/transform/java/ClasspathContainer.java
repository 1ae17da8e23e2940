package com.valtano.transform.java;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

/**
 * Specifies the classpath entries of our container
 */
public class ClasspathContainer implements IClasspathContainer {
	public static final String ID = "com.valtano.transform.java.runtimeClasspath/default";

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getClasspathEntries()
	 */
	public IClasspathEntry[] getClasspathEntries() {
		// getBundle returns null if the runtime API bundle is not installed, and the following
		// call would then fail.
		Bundle bundle = Platform
				.getBundle("org.talend.transform.runtime.api");
		URL entry = bundle.getEntry("/");

		try {
			// Path to the doc that is needed, this should be the root of where
			// the "index.html" is located
			// You can use either a "plugin/plugin_id/..." or "file/absolute
			// path/..." style URL
			IClasspathAttribute cpAttr = JavaCore.newClasspathAttribute(
					IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME,
					"platform:/plugin/com.valtano.transform.doc7/javadocs");

			// toFileURL may extract the bundle to a file location; for a directory bundle, its
			// compiled classes are taken from its bin folder.
			String path = FileLocator.toFileURL(entry).getPath();
			if (path.endsWith("/") && new java.io.File(path, "bin").isDirectory()) {
				path += "bin";
			}
			IClasspathEntry cpEntry = JavaCore.newLibraryEntry(new Path(path),
					null, null, null, new IClasspathAttribute[] { cpAttr }, false);

			return new IClasspathEntry[] { cpEntry };
		} catch (IOException e) {
			e.printStackTrace();
			// An empty array keeps the container valid but contributes no library when the bundle
			// cannot be resolved.
			return new IClasspathEntry[0];
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getDescription()
	 */
	public String getDescription() {
		return "ODT Runtime API";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getKind()
	 */
	public int getKind() {
		return IClasspathContainer.K_APPLICATION;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getPath()
	 */
	public IPath getPath() {
		return new Path(ClasspathContainer.ID);
	}
}
