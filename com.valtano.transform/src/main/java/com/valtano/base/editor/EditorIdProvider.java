package com.valtano.base.editor;

import org.eclipse.core.resources.IFile;

/**
 * Contributed through EditorIdProviderExtensionManager.EXTENSION_POINT: names the Eclipse editor
 * for the files it knows.
 */
public interface EditorIdProvider
{
    /** The editor id for file, or null when the file is not this provider's. */
    String getEditorId(IFile file);
}
