/*
 * Tests whether an object is an IFile whose extension is exactly dsqlmap, case-sensitive;
 * non-files, a null file and a file with no extension all give false.
 */
package com.valtano.transform.editor.dsql;

import org.eclipse.core.resources.IFile;

public class DsqlMapFileUtils {
  public static final String DSQL_MAP_FILE_EXTENSION = "dsqlmap";

  public static boolean isDsqlMapFile(final Object element) {
    if (element instanceof IFile) {
      return isDsqlMap((IFile) element);
    }
    return false;
  }

  public static boolean isDsqlMap(IFile file) {
    final String fileExtension = file == null ? null : file.getFileExtension();
    return DSQL_MAP_FILE_EXTENSION.equals(fileExtension);
  }
}
