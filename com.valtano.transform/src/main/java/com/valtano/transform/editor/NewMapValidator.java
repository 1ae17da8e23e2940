/*
 * Checks a proposed new map file against the other members of its folder. Validation fails when
 * the file or its parent is missing, when listing the members throws, or when a member other than
 * the git placeholders matches the new name once its extension is removed; in each case a message
 * is kept for getErrorMessage.
 */
package com.valtano.transform.editor;

import com.valtano.gui.wizard.IPageFileValidator;
import com.valtano.util.SystemUtils;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class NewMapValidator implements IPageFileValidator
{
  private String _errorMessage;

  public boolean validate(IFile file)
  {
    // Cleared first, so a successful call leaves no stale message from an earlier failure.
    _errorMessage = null;
    try {
      if (file == null) {
        _errorMessage = GuiMessages.NewMapValidator_FileIsNull;
        return false;
      }
      IContainer parent = file.getParent();
      if (parent == null) {
        _errorMessage = GuiMessages.NewMapValidator_FileWithNoParent;
        return false;
      }
      // The new name is compared as given, while each member's extension is stripped first; for
      // example, a member named order.map is compared as order.
      String name = file.getFullPath().lastSegment();
      for (IResource child : parent.members()) {
        String resName = child.getName();
    
        // Skip special files in git
        if (".gitignore".equals(resName) || ".gitkeep".equals(resName)) { //$NON-NLS-1$ //$NON-NLS-2$
          continue;
        }
        if (compareNames(name, getName(child))) {
          _errorMessage = GuiMessages.NewMapValidator_FileNameCollision;
          return false;
        }
      }
    }
    catch (CoreException e) {
      _errorMessage = e.getMessage();
      return false;
    }

    return true;
  }

  public String getErrorMessage()
  {
    return _errorMessage;
  }

  /**
   * This is an aid to determine if two names compare equal.
   * On Windows the comparison ignores case; elsewhere it is
   * case sensitive.
   */
  private boolean compareNames(String n1, String n2)
  {
    return SystemUtils.IS_OS_WINDOWS ? n1.equalsIgnoreCase(n2) : n1.equals(n2);
  }

  private String getName(IResource resource)
  {
    IPath path = resource.getFullPath();
    return path.removeFileExtension().lastSegment();
  }
}
