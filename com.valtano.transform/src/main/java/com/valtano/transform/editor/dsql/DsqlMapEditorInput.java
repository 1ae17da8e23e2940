package com.valtano.transform.editor.dsql;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.part.FileEditorInput;

/**
 * File input that also carries whether the map should be synchronized with its structures when the
 * editor opens.
 */
public class DsqlMapEditorInput extends FileEditorInput {

  private final boolean _syncMapWithStructuresOnOpen;

  /**
   * Creates an editor input based on the given file resource.
   *
   * @param file
   *          the file resource
   */
  public DsqlMapEditorInput(IFile file, boolean syncMapWithStructuresOnOpen) {
    super(file);
    _syncMapWithStructuresOnOpen = syncMapWithStructuresOnOpen;
  }

  public boolean isSyncMapWithStructuresOnOpen() {
    return _syncMapWithStructuresOnOpen;
  }

}
