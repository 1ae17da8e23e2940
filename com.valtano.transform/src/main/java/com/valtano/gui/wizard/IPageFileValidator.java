package com.valtano.gui.wizard;

import org.eclipse.core.resources.IFile;

/**
 * Checks the file a node page would create.
 */
public interface IPageFileValidator
{
    /**
     * @return false when the file may not be used; {@link #getErrorMessage()} then says why
     */
    boolean validate(IFile file);

    String getErrorMessage();
}
